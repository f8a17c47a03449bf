/*
 * Shows the current lesson in three tabs: exercise tasks, the lesson's word list and pronunciation
 * rules. The lesson number comes from the "settings" preferences written by
 * MainActivity.startLesson. That number, together with the locale's column suffix, selects the
 * lesson title, the words and the exercise tasks from the database. The options menu clears the
 * writing slate of the visible tab. The text-selection action mode is reduced to a single lookup
 * item that opens DictionaryActivity for the text selected in the exercise tab.
 */
package org.alretec.zhong;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

public class LessonActivity extends TabActivity {
	TabHost tabs = null;
	/**
	 * Used until the stored preference is read; the preference lookup also falls back to 1 when no
	 * value was saved.
	 */
	private int lesson = 1;
	private String language = "";
	/**
	 * Kept as a field because the action-mode lookup reads its selection long after onCreate.
	 */
	TextView exerciseTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tabs = getTabHost();
		// The layout is inflated into the tab host's content area so that the ids given to
		// setContent below can be found there.
		LayoutInflater.from(this).inflate(R.layout.lesson, tabs.getTabContentView(), true);

		tabs.addTab(tabs.newTabSpec("exercise_tab")
				.setIndicator(getString(R.string.exercise), null)
	            .setContent(R.id.exercise_view));
		tabs.addTab(tabs.newTabSpec("lesson_tab")
				.setIndicator(getString(R.string.lesson), null)
	            .setContent(R.id.lesson_view));
		tabs.addTab(tabs.newTabSpec("pronunciation_tab")
				.setIndicator(getString(R.string.pronunciation_rules), null)
	            .setContent(R.id.pronunciation_view));
		
		TextView pronunciation_text = (TextView) findViewById(R.id.pronunciation_text);
		pronunciation_text.setText(Html.fromHtml(getString(R.string.pronunciation_rules_text)));
		
		// get lesson
		try {
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			lesson = settings.getInt("lesson", 1);
		} catch(Exception e) {
		}
		
		// get language
		if(Locale.getDefault().getLanguage().toLowerCase().equals("de")) {
			language = "_de";
		}
		
		// open database
		DatabaseHelper dbhelper = null;
		
		try {			
			dbhelper = new DatabaseHelper(this, "database", null);

		    SQLiteDatabase db = dbhelper.getReadableDatabase();
		    
		    // set title
		    Cursor cursor = db.rawQuery("select `title" + language + "` from `lessons` where `_id` = '" + String.valueOf(lesson) + "' limit 1", null);
		    if(cursor != null && cursor.moveToFirst()) {
		        getActionBar().setTitle(cursor.getString(0));
		    }
		    cursor.close();
		    
		    // get words
		    cursor = db.rawQuery("select rowid as `_id`, `word`, `transcription`, `translation" + language + "`, `explanation" + language + "` from `words` where `lesson` = '" + String.valueOf(lesson) + "'", null);
			ListView words = (ListView) findViewById(R.id.lesson_words);

		    // create cursor matrix
		    String[] fromColumns = new String[] {"word", "transcription", "translation" + language, "explanation" + language};
		    int[] toViews = new int[] {R.id.word, R.id.transcription, R.id.translation, R.id.explanation};
	
		    // set adapter
		    SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.word, cursor, fromColumns, toViews, 0);
			words.setAdapter(adapter);
			
			// get exercise tasks
			exerciseTextView = (TextView) findViewById(R.id.exercise);
			cursor = db.rawQuery("select `task" + language + "` from `exercises` where `lesson` = '" + String.valueOf(lesson) + "'", null);
			String tasks = "";
			if(cursor != null && cursor.moveToFirst()) {
				do {
					// Each task becomes one HTML paragraph: tasks "A" and "B" give
					// "<p>A</p><p>B</p>", and a lesson without tasks shows an empty text.
					tasks += "<p>" + cursor.getString(0) + "</p>";
				} while(cursor.moveToNext());
			}
			cursor.close();
			exerciseTextView.setText(Html.fromHtml(tasks));
			
		} catch(Exception e) {
			Log.e("LessonActivity", "reading the lesson failed", e);
		} finally {
		    if(dbhelper != null) {
		        dbhelper.close();
		    }
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lesson_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.action_wipeslate:
	    	WritingSlate slate = null;
	    	// Only the lesson and exercise tabs have a slate; on the pronunciation tab slate stays
	    	// null and the item is consumed without effect.
	    	if(getTabHost().getCurrentTabTag() == "lesson_tab") {
		    	slate = (WritingSlate) findViewById(R.id.writingslate);
	    	} else if(getTabHost().getCurrentTabTag() == "exercise_tab") {
		    	slate = (WritingSlate) findViewById(R.id.writingslate_ex);
	    	}
	    	
	    	if(slate != null) {
	    		slate.wipeSlate();
	    	}
	    	
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		// Text selection asks for a floating mode; the lookup menu goes in the action bar instead.
		return onWindowStartingActionMode(callback);
	}
	
	@Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        ActionMode mode = super.onWindowStartingActionMode(callback);
        
        // The default items are removed so that lookup is the only action offered.
        mode.getMenu().clear();
        
        mode.setTitle("");
        
        mode.getMenuInflater().inflate(R.menu.actionmode_menu, mode.getMenu());
        
        mode.getMenu().findItem(R.id.action_lookup).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        	@Override
        	public boolean onMenuItemClick(MenuItem item) {
        		// The selection is taken from the exercise text and sent trimmed without an entry
        		// id, so the dictionary runs its substring search.
        		// A backwards selection starts after its end; with none in the exercise text there
        		// is nothing to look up.
        		int startSelection = Math.min(exerciseTextView.getSelectionStart(), exerciseTextView.getSelectionEnd());
        		int endSelection = Math.max(exerciseTextView.getSelectionStart(), exerciseTextView.getSelectionEnd());
        		if(startSelection < 0) {
        			return false;
        		}
        		
        		CharSequence selected_text = exerciseTextView.getText().subSequence(startSelection, endSelection);
        		
        		Intent intent = new Intent(LessonActivity.this, DictionaryActivity.class);
            	intent.putExtra("org.alretec.zhong.LookupWord", selected_text.toString().trim());
				startActivity(intent);
        		
        		return false;
        	}
        });
        
        return mode;
    }
}
