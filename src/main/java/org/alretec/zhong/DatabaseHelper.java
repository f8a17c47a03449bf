/*
 * Builds and maintains the app's SQLite database from a raw resource script. onCreate drops the
 * lessons, words and exercises tables and then runs the script, so the same method serves a fresh
 * install and a rebuild. onUpgrade copies each word's learning progress into a side table,
 * rebuilds through onCreate, and writes progress back onto rows with the same word and
 * transcription. onDowngrade rebuilds without keeping progress. rawUpdateQuery lets activities run
 * write statements through a cursor.
 */
package org.alretec.zhong;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The three-argument constructor, which all activities use, passes this version; raising it
	 * sends an existing database through onUpgrade, lowering it through onDowngrade.
	 */
	final static int VERSION = 4;
	
	/**
	 * Kept so onCreate can open the raw script resource.
	 */
	Context context;
	
	public DatabaseHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
	    super(c, name, factory, version);
	    context = c;
	}
	
	public DatabaseHelper(Context c, String name, SQLiteDatabase.CursorFactory factory) {
	    super(c, name, factory, VERSION);
	    context = c;
	}
	
	private void create_tables(SQLiteDatabase db) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("drop table if exists `lessons`");
		db.execSQL("drop table if exists `words`");
		db.execSQL("drop table if exists `exercises`");
		
	    // read from template db
	    try {
	        BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.sqldatabase)));
	        String sqlcommand;
	        
	        // Each line of the script goes to execSQL on its own, so a statement must fit on one
	        // line and a line may hold only one statement.
	        while((sqlcommand = in.readLine()) != null) {
	        	db.execSQL(sqlcommand);
	        }
	        
	        in.close();
        } catch (Exception e) {
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// backup word progress
			db.execSQL("drop table if exists `progress_backup`");
			db.execSQL("create table `progress_backup` (`word` text, `transcription` text, `progress` float default 0.0)");
			// The backup is keyed by word and transcription because onCreate replaces every words
			// row and the old row ids are not kept.
			db.execSQL("insert into `progress_backup` (`word`, `transcription`, `progress`) select `word`, `transcription`, `progress` from `words`");
			
			// recreate data
			onCreate(db);

			// restore word progress
			raw_update_query("update `words` set `progress` = (select `progress` from `progress_backup` where `progress_backup`.`word` = `words`.`word` and `progress_backup`.`transcription` = `words`.`transcription` limit 1)", null, db);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * rawQuery prepares the statement but runs it only when the cursor is stepped, so moveToFirst
	 * is what actually applies an update; the cursor is then closed without reading any row.
	 */
	private void raw_update_query(String sql, String[] selectionArgs, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();
		cursor.close();
	}
	
	public void rawUpdateQuery(String sql, String[] selectionArgs) {
	    SQLiteDatabase db = getReadableDatabase();
	    raw_update_query(sql, selectionArgs, db);
	}
	
}
