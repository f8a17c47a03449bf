/*
 * Shows the lesson map and starts a lesson's level. Each time the activity becomes visible it
 * reads the saved lesson number and may credit learning progress for that lesson's exercises. It
 * then adds one map node per lesson, with the node's position, title, parent, average word
 * progress, and a highlight colour for the current lesson. startLesson stores the chosen lesson in
 * the "settings" preferences, which LevelActivity and LessonActivity read, and opens the level.
 */
package org.alretec.zhong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class MainActivity extends Activity {
	public MapView mapView;
	private int lesson = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		mapView = (MapView) findViewById(R.id.mapview);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// get current lesson
		try {
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			lesson = settings.getInt("lesson", 1);
		} catch(Exception e) {
		}
		
		// open lessons database
		DatabaseHelper dbhelper = null;
		Cursor cursor = null;

		try {			
			dbhelper = new DatabaseHelper(this, "database", null);

		    SQLiteDatabase db = dbhelper.getReadableDatabase();
		    
		    // get language
		    String language = "";
			if(Locale.getDefault().getLanguage().toLowerCase().equals("de")) {
				language = "_de";
			}
			
			// check whether any word has been looked up
			cursor = db.rawQuery("select 1 from `words` where `looked_up` limit 1", null);
			
			if(cursor != null && cursor.moveToFirst()) {
				// increment progress (weighted) of every word mentioned in the current lesson's exercises that was not looked up, reset lookup
				dbhelper.rawUpdateQuery("update `words` set `progress` = 0.5*(`progress`+1) where exists(select 1 from `exercises` where `lesson` = '" + lesson + "' and `task" + language + "` like '%'||`word`||'%') and not `looked_up`", null);
				// The flags are cleared afterwards so that the same lookups do not trigger
				// crediting again on the next start.
				dbhelper.rawUpdateQuery("update `words` set `looked_up` = 0", null);
			}
			cursor.close();
			
		    // now get lessons and progress
			cursor = db.rawQuery("select _id, `title" + language + "`, (select sum(`progress`) from `words` where `words`.`lesson` = `lessons`._id) / (select count(*) from `words` where `words`.`lesson` = `lessons`._id) as `progress`, `x`, `y`, `parent` from `lessons` where _id < 1000 order by _id asc", null);
		    
		    // place nodes on the map
		    if (cursor.moveToFirst()) {
		        do {
		        	// Column order is id, x, y, title, progress, parent; the current lesson gets
		        	// the highlight colour and all others white.
		        	mapView.addNode(cursor.getInt(0), cursor.getFloat(3), cursor.getFloat(4), cursor.getString(1), cursor.getFloat(2),
		        					cursor.getInt(5), (cursor.getInt(0) == lesson ? Color.rgb(250, 184, 25) : Color.WHITE));
	            } while(cursor.moveToNext());
		    }
		} catch(Exception e) {
			Log.e("MainActivity", "reading the lessons failed", e);
		} finally {
		    if(cursor != null) {
		        cursor.close();
		    }
		    if(dbhelper != null) {
		        dbhelper.close();
		    }
		}
		
		// Redraws the map with the nodes just added.
		mapView.invalidate();
	}
	
	/**
	 * The value read from preferences in the last onStart.
	 */
	public int currentLesson() {
		return lesson;
	}
	
	public void startLesson(int lesson) {
		// save current lesson
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lesson", lesson);
        // commit writes the value before returning, so the level started next reads the new
        // lesson.
        editor.commit();
        
        // start level
		Intent intent = new Intent(this, LevelActivity.class);
		startActivity(intent);
	}
}
