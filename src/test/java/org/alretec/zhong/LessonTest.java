/*
 * Robolectric tests of the lesson screen for lesson 2, which is written to the "settings"
 * preferences before each test. start builds the activity. showTab switches tabs and then drains
 * the main looper, so the tab's views are laid out before a test touches them. event builds
 * multi-finger touch events and ink draws a slate into a bitmap to count its dark pixels; together
 * they check that strokes land on the slates and that wiping clears only the slate of the tab
 * shown. The lookup test drives the lookup item of the floating text action mode with forward,
 * backward and empty selections.
 */
package org.alretec.zhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lesson 2 on the lesson screen. Robolectric's own tab shadows skip the real tab code, so the
 * pass-through shadows below let Android's TabActivity and TabHost run as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = {LessonTest.Tabs.class, LessonTest.TabHostShadow.class, LessonTest.TabSpecShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest {
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {}

	LessonActivity activity;

	@Before
	public void saveLesson() {
		// commit() writes synchronously, so the lesson is stored before start() creates the
		// activity that reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("lesson", 2).commit();
	}

	void start() {
		activity = Robolectric.setupActivity(LessonActivity.class);
	}

	void showTab(int tab) {
		activity.getTabHost().setCurrentTab(tab);
		// Idling runs the work the tab switch posted, so the new tab's views are attached and have
		// a size before the test uses them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Each float[] is one finger as {x, y}, and its index becomes its pointer id, so the second
	// array is pointer 1. The down time is set 250 ms before the event time.
	static MotionEvent event(int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for(int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// After the coordinates come meta state, button state, x and y precision 1, device id,
		// edge flags, source and flags, all 0 except the precisions.
		return MotionEvent.obtain(now - 250, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Black pixels drawn on the slate within 8 pixels of column x. */
	static int ink(View slate, int x) {
		// The slate must already be laid out: createBitmap throws on a zero width or height.
		// Columns x − 8 to x + 8 must lie inside the bitmap, or getPixel throws.
		Bitmap bitmap = Bitmap.createBitmap(slate.getWidth(), slate.getHeight(), Bitmap.Config.ARGB_8888);
		slate.draw(new Canvas(bitmap));
		int ink = 0;
		for(int y = 0; y < bitmap.getHeight(); y++)
			for(int i = x - 8; i <= x + 8; i++)
				if((bitmap.getPixel(i, y) & 0xffffff) == 0) ink++;
		return ink;
	}

	@Test
	public void lessonScreenShowsTitleTasksWordsAndRules() {
		start();

		// Lesson 2 is the one MapTest expects to be labelled "Numbers".
		assertEquals("Numbers", activity.getActionBar().getTitle());
		assertEquals(3, activity.getTabWidget().getTabCount());
		assertTrue(((TextView) activity.findViewById(R.id.exercise)).getText().toString().contains("Count aloud: 一, 二, 三"));
		assertEquals(4, ((ListView) activity.findViewById(R.id.lesson_words)).getAdapter().getCount());
		assertTrue(((TextView) activity.findViewById(R.id.pronunciation_text)).getText().toString().startsWith("Pinyin writes"));
	}

	@Test
	public void slatesTakeStrokesOfOneAndTwoFingersAndWipeSlateClearsTheTabShown() {
		start();
		View exerciseSlate = activity.findViewById(R.id.writingslate_ex);
		// One stroke from (20, 20) to (120, 60). Column 70 lies halfway along it, so ink there
		// shows a line along the path, not only dots at the ends.
		exerciseSlate.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {20, 20}));
		exerciseSlate.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[] {120, 60}));
		exerciseSlate.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[] {120, 60}));
		assertTrue(ink(exerciseSlate, 70) > 0);

		showTab(1);
		View lessonSlate = activity.findViewById(R.id.writingslate);
		lessonSlate.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[] {20, 20}));
		// POINTER_DOWN with index 1 shifted into the action marks the second finger, at x 200,
		// going down while the first stays at x 20. Both fingers then move down to y 100.
		lessonSlate.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new float[] {20, 20}, new float[] {200, 20}));
		lessonSlate.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[] {20, 100}, new float[] {200, 100}));
		lessonSlate.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new float[] {20, 100}, new float[] {200, 100}));
		lessonSlate.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[] {20, 100}));
		// The ink total after two fingers is kept to show that the first wipe below, done on
		// another tab, leaves this slate unchanged.
		int twoFingers = ink(lessonSlate, 20) + ink(lessonSlate, 200);
		assertTrue(ink(lessonSlate, 20) > 0 && ink(lessonSlate, 200) > 0);

		showTab(2);
		// Tab 2 is shown here, so wiping is expected to clear neither slate.
		shadowOf((android.app.Activity) activity).clickMenuItem(R.id.action_wipeslate);
		showTab(1);
		assertEquals(twoFingers, ink(lessonSlate, 20) + ink(lessonSlate, 200));

		showTab(0);
		// With tab 0 shown, only the exercise slate is cleared; the lesson slate keeps its two
		// strokes.
		shadowOf((android.app.Activity) activity).clickMenuItem(R.id.action_wipeslate);
		assertEquals(0, ink(exerciseSlate, 70));
		showTab(1);
		assertEquals(twoFingers, ink(lessonSlate, 20) + ink(lessonSlate, 200));
	}

	@Test
	public void lookupOfSelectedTextOpensTheDictionary() {
		start();
		TextView exercise = (TextView) activity.findViewById(R.id.exercise);
		String text = exercise.getText().toString();
		// The selection starts one character before 三 and spans three characters, yet the lookup
		// below expects only "三" as the word.
		int start = text.indexOf("三") - 1;
		Selection.setSelection((Spannable) exercise.getText(), start, start + 3);

		// The callback adds no menu items, so the single item counted below comes from the lesson
		// screen's handling of the text's action mode, not from this callback.
		ActionMode mode = exercise.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode mode) {}
		}, ActionMode.TYPE_FLOATING);
		assertEquals(1, mode.getMenu().size());
		mode.getMenu().performIdentifierAction(R.id.action_lookup, 0);

		Intent intent = shadowOf((android.app.Activity) activity).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("三", intent.getStringExtra("org.alretec.zhong.LookupWord"));

		// selected backwards, then nothing selected
		Selection.setSelection((Spannable) exercise.getText(), start + 3, start);
		// A selection whose anchor comes after its end still looks up the same word.
		mode.getMenu().performIdentifierAction(R.id.action_lookup, 0);
		assertEquals("三", shadowOf((android.app.Activity) activity).getNextStartedActivity().getStringExtra("org.alretec.zhong.LookupWord"));
		Selection.removeSelection((Spannable) exercise.getText());
		mode.getMenu().performIdentifierAction(R.id.action_lookup, 0);
		// With no selection, no activity is started.
		assertNull(shadowOf((android.app.Activity) activity).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "de")
	public void germanLocaleShowsGermanTasks() {
		start();
		assertTrue(((TextView) activity.findViewById(R.id.exercise)).getText().toString().contains("Zähle laut"));
	}
}
