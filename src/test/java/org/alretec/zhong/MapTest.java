/*
 * Tests of the lesson map on the main screen. Its nodes, keyed by lesson id, are read from
 * MapView's private `nodes` map by reflection, and single-finger touch events tap and drag the
 * view. The current lesson is written to the "settings" preferences, and the static progress
 * helper reads a word's progress from the `words` table; DictionaryTest uses it too. The tests
 * cover node labels, parents, colours and progress, tapping a node, scroll limits, crediting words
 * after a dictionary lookup, and the upgrade from database version 3 to 4.
 */
package org.alretec.zhong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapTest {
	static final int ORANGE = Color.rgb(250, 184, 25);
	Context context = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	static Map<Integer, MapView.Node> nodes(MainActivity activity) throws Exception {
		// The lookup depends on the field name "nodes"; if the field is renamed, getDeclaredField
		// throws NoSuchFieldException.
		Field field = MapView.class.getDeclaredField("nodes");
		field.setAccessible(true);
		return (Map<Integer, MapView.Node>) field.get(activity.mapView);
	}

	static void touch(MapView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void saveLesson(int lesson) {
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("lesson", lesson).commit();
	}

	static float progress(SQLiteDatabase db, String word) {
		// The word must have a row. With none, moveToFirst returns false, the cursor stays before
		// the first row, and getFloat fails.
		Cursor cursor = db.rawQuery("select `progress` from `words` where `word` = ?", new String[] {word});
		cursor.moveToFirst();
		float progress = cursor.getFloat(0);
		cursor.close();
		return progress;
	}

	@Test
	public void startShowsEveryLessonAsNodeWithTheSavedOneOrange() throws Exception {
		saveLesson(2);
		Map<Integer, MapView.Node> nodes = nodes(Robolectric.setupActivity(MainActivity.class));

		assertEquals(4, nodes.size());
		assertEquals("Greetings", nodes.get(1).label);
		assertEquals("Numbers", nodes.get(2).label);
		assertEquals(1, nodes.get(2).parent);
		assertEquals(2, nodes.get(4).parent);
		// The saved lesson 2 is expected in orange and the other lessons in opaque white.
		assertEquals(ORANGE, nodes.get(2).color);
		assertEquals(0xffffffff, nodes.get(1).color);
		assertEquals(0f, nodes.get(3).progress, 0f);
	}

	@Test
	public void tapOnNodeSavesLessonAndStartsLevel() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RectF rect = nodes(activity).get(3).rect();

		// A down and an up at the same point form a tap at the centre of node 3's rectangle.
		touch(activity.mapView, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(activity.mapView, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());

		assertEquals(3, activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("lesson", 0));
		assertEquals(LevelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dragScrollsWithinTheMapsLimits() {
		MapView map = Robolectric.setupActivity(MainActivity.class).mapView;
		// an 800×1000 map in a 480 wide view scrolls at most 160 to either side
		touch(map, MotionEvent.ACTION_DOWN, 300, 300);
		touch(map, MotionEvent.ACTION_MOVE, 200, 250);
		assertEquals(100, map.getScrollX());
		assertEquals(50, map.getScrollY());
		touch(map, MotionEvent.ACTION_MOVE, 100, 250);
		assertEquals(100, map.getScrollX());
		touch(map, MotionEvent.ACTION_MOVE, 150, 250);
		assertEquals(50, map.getScrollX());
	}

	@Test
	public void lookupCreditsTheOtherExerciseWordsOnNextStart() throws Exception {
		saveLesson(1);
		// Only looking up 再见 while lesson 1 is saved; the credit is expected on the next start of
		// the main screen.
		Robolectric.buildActivity(DictionaryActivity.class,
				new Intent(context, DictionaryActivity.class).putExtra("org.alretec.zhong.LookupWord", "再见")).setup();

		Map<Integer, MapView.Node> nodes = nodes(Robolectric.setupActivity(MainActivity.class));

		SQLiteDatabase db = new DatabaseHelper(context, "database", null).getReadableDatabase();
		assertEquals(0.5f, progress(db, "你好"), 0f);
		assertEquals(0.5f, progress(db, "谢谢"), 0f);
		assertEquals(0f, progress(db, "再见"), 0f);
		assertEquals(0f, progress(db, "我"), 0f);
		assertEquals(0f, progress(db, "一"), 0f);
		// After crediting, no row keeps its `looked_up` flag.
		assertEquals(0, db.rawQuery("select 1 from `words` where `looked_up`", null).getCount());
		// 你好, 谢谢 and 你 (in 你好) of five words
		assertEquals(0.3f, nodes.get(1).progress, 1e-6f);

		// without a new lookup nothing more is credited
		Robolectric.setupActivity(MainActivity.class);
		// A second start with no new lookup leaves 你好 at 0.5.
		assertEquals(0.5f, progress(db, "你好"), 0f);
	}

	@Test
	public void upgradeRebuildsTheLessonsAndKeepsProgress() throws Exception {
		// The four-argument constructor opens the database at version 3. Starting MainActivity
		// then opens it at version 4, and this test expects that to upgrade it.
		SQLiteDatabase old = new DatabaseHelper(context, "database", null, 3).getWritableDatabase();
		old.execSQL("update `words` set `progress` = 0.8 where `word` = '你好'");
		old.execSQL("update `lessons` set `title` = 'Old' where `_id` = 1");
		old.execSQL("insert into `words` (`word`, `transcription`, `lesson`) values ('旧', 'jiù', 1)");
		old.close();

		Map<Integer, MapView.Node> nodes = nodes(Robolectric.setupActivity(MainActivity.class));

		assertEquals("Greetings", nodes.get(1).label);
		// 你好's kept 0.8 shared over five words gives 0.8 / 5 = 0.16. The renamed title and the
		// extra word 旧 do not survive the rebuild.
		assertEquals(0.8f / 5, nodes.get(1).progress, 1e-6f);
		SQLiteDatabase db = new DatabaseHelper(context, "database", null).getReadableDatabase();
		assertEquals(4, db.getVersion());
		assertEquals(0.8f, progress(db, "你好"), 1e-6f);
		assertEquals(0, db.rawQuery("select 1 from `words` where `word` = '旧'", null).getCount());
	}
}
