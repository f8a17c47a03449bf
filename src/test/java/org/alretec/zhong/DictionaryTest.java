/*
 * Robolectric tests that open the dictionary screen with an intent extra and check what it shows:
 * the rows its list adapter renders, the empty text when nothing matches, the intent sent by the
 * ad button, and a German translation. lookup starts a fully set-up activity for one extra, and
 * field renders a single adapter row to read one of its text views. The word-lookup test writes
 * the shared `words` table before the lookup and reads it back after it, using MapTest.progress.
 */
package org.alretec.zhong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Integer values use the int putExtra overload and any other value is cast to String. The
	 * activity therefore gets an int extra for entry ids and a string extra for words, and any
	 * other type throws ClassCastException.
	 */
	DictionaryActivity lookup(String extra, Object value) {
		Intent intent = new Intent(context, DictionaryActivity.class);
		if(value instanceof Integer) intent.putExtra(extra, (Integer) value);
		else intent.putExtra(extra, (String) value);
		// setup() runs the activity through create, start and resume, so the list is already
		// filled when it is returned.
		return Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
	}

	static String field(DictionaryActivity activity, int row, int id) {
		// A null convertView makes the adapter inflate a fresh row on every call. row must be
		// below getCount.
		View view = activity.getListAdapter().getView(row, null, activity.getListView());
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void entryByIdShowsItsRow() {
		DictionaryActivity activity = lookup("org.alretec.zhong.LookupEntry", 3);

		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals("再见", field(activity, 0, R.id.word));
		assertEquals("zàijiàn", field(activity, 0, R.id.transcription));
		assertEquals("goodbye", field(activity, 0, R.id.translation));
		// HTML, shown as text
		assertEquals("再 again + 见 see", field(activity, 0, R.id.explanation));
	}

	@Test
	public void wordLookupListsMatchesShortestFirstAndHalvesTheirProgress() {
		SQLiteDatabase db = new DatabaseHelper(context, "database", null).getWritableDatabase();
		// Setting every progress to 0.8 first makes the change visible: matched words drop to 0.8
		// / 2 = 0.4, while 我, which does not contain 你, keeps 0.8.
		db.execSQL("update `words` set `progress` = 0.8");

		DictionaryActivity activity = lookup("org.alretec.zhong.LookupWord", "你");

		// Both 你 and 你好 contain 你. The next two asserts expect the one-character word in row 0 and
		// the longer one after it.
		assertEquals(2, activity.getListAdapter().getCount());
		assertEquals("你", field(activity, 0, R.id.word));
		assertEquals("你好", field(activity, 1, R.id.word));
		assertEquals(0.4f, MapTest.progress(db, "你"), 1e-6f);
		assertEquals(0.4f, MapTest.progress(db, "你好"), 1e-6f);
		assertEquals(0.8f, MapTest.progress(db, "我"), 1e-6f);
		// Only the two matched rows have the `looked_up` flag set by the lookup.
		assertEquals(2, db.rawQuery("select 1 from `words` where `looked_up`", null).getCount());
	}

	@Test
	public void noMatchShowsTheEmptyText() {
		DictionaryActivity activity = lookup("org.alretec.zhong.LookupWord", "猫");

		TextView empty = (TextView) activity.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("no dictionary entry found", empty.getText().toString());
	}

	@Test
	public void adButtonOpensTheWebAddress() {
		DictionaryActivity activity = lookup("org.alretec.zhong.LookupEntry", 1);

		activity.findViewById(R.id.dict_alretec_ad).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.alretecURL), intent.getDataString());
	}

	@Test
	@Config(qualifiers = "de")
	public void germanLocaleShowsGermanTranslation() {
		// The "de" qualifier switches the resource locale, so the same entry 3 is expected to give
		// its German text.
		assertEquals("auf Wiedersehen", field(lookup("org.alretec.zhong.LookupEntry", 3), 0, R.id.translation));
	}
}
