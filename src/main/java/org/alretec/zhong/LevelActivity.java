/*
 * Builds a game level from the words of the lesson stored in the "settings" preferences. Each word
 * is placed along one line with its transcription and translation, followed by an exercise block.
 * A mushroom goes about halfway along, and a lawn of blocks runs under the whole level. The game
 * view is paused and resumed together with the activity.
 */
package org.alretec.zhong;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.Locale;

public class LevelActivity extends Activity {
	ZhongLevelView levelView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// get lesson number
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		int lesson = settings.getInt("lesson", 1);
		
		levelView = new ZhongLevelView(this);
		setContentView(levelView);
		
		// get words and add them to the levelview
		DatabaseHelper dbhelper = null;
		
		try {
			dbhelper = new DatabaseHelper(this, "database", null);

		    SQLiteDatabase db = dbhelper.getReadableDatabase();
		    
		    // get language
		    String language = "";
			if(Locale.getDefault().getLanguage().toLowerCase().equals("de")) {
				language = "_de";
			}
			
		    Cursor cursor;
		    cursor = db.rawQuery("select rowid as `_id`, `word`, `transcription`, `translation" + language + "` from `words` where `lesson` = '" + lesson + "'", null);
		    
		    // place words around the map
		    int x = 10;
		    if (cursor.moveToFirst()) {
		        do {
		        	// Passes the row's _id, the word, and a pair of transcription then
		        	// translation; the fixed 10 is the first coordinate, which all words share
		        	// with the exercise block.
		        	levelView.putWord(cursor.getInt(0), cursor.getString(1), 10, x, new String[] {cursor.getString(2), cursor.getString(3)});
	            	x += 10;
	            } while(cursor.moveToNext());
		    }
		    cursor.close();
		    
		    // place exercise block
		    levelView.putExercise(10, x);
		    
		    // place mushroom
		    levelView.putMushroom(12, x / 2 + 10);
		    
		    // create lawn
		    int max_y = 13;
		    // The lawn reaches 20 positions past the exercise block.
		    for(int lawn_x = 0; lawn_x < x + 20; ++lawn_x) {
		    	levelView.putBlock(max_y, lawn_x);
		    }
		} catch(Exception e) {
			Log.e("LevelActivity", "building the level failed", e);
		} finally {
		    if(dbhelper != null) {
		        dbhelper.close();
		    }
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		levelView.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		levelView.resume();
	}
}
