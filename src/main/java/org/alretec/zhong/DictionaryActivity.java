/*
 * Shows dictionary entries for a word passed in the launching intent and marks the matching words
 * as looked up. With a positive entry id it lists that one row with its explanation; otherwise it
 * lists every word that contains the lookup text, with the explanation left blank. German locales
 * read the _de translation and explanation columns. The lookup lowers the progress of the matching
 * words and sets their looked_up flag, which MainActivity reads on its next start.
 */
package org.alretec.zhong;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

import java.util.Locale;

public class DictionaryActivity extends ListActivity {
	ImageButton alretecAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// get lookup word
		Intent intent = getIntent();
		String word = intent.getStringExtra("org.alretec.zhong.LookupWord");
		// Defaults to 0 when the extra is absent, which selects the substring search below.
		int id = intent.getIntExtra("org.alretec.zhong.LookupEntry", 0);
		
		setContentView(R.layout.dictionary);
		
		DatabaseHelper dbhelper = null;
		
		try {
			dbhelper = new DatabaseHelper(this, "database", null);
			
		    SQLiteDatabase db = dbhelper.getReadableDatabase();
		    
		    String language = "";
			if(Locale.getDefault().getLanguage().toLowerCase().equals("de")) {
				language = "_de";
			}
			
			String query;
			String[] args = null;
			if(id > 0) {
				// rowid is renamed _id because SimpleCursorAdapter needs a column of that name.
				query = "select rowid as `_id`, `word`, `transcription`, `translation" + language + "`, `explanation" + language + "` from `words` where `_id` = '" + id + "' limit 1";
			} else {
				// The empty string is aliased to the explanation column name so that the adapter's
				// column list below finds that column in either branch. Ordering by length puts
				// the shortest hits first: looking up "ab" lists "ab" before "cab" and "abcd".
				query = "select rowid as `_id`, `word`, `transcription`, `translation" + language + "`, '' as `explanation" + language + "` from `words` where `word` like ? order by length(`word`) asc";
				args = new String[] {"%" + word + "%"};
			}
			
		    Cursor cursor = db.rawQuery(query, args);
			
		    // create cursor matrix
		    String[] fromColumns = new String[] {"word", "transcription", "translation" + language, "explanation" + language};
		    int[] toViews = new int[] {R.id.word, R.id.transcription, R.id.translation, R.id.explanation};
	
		    // set adapter
		    SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.word, cursor, fromColumns, toViews, 0);
		    
		    setListAdapter(adapter);
		    
		    // set progress indicator that word has been looked up
		    dbhelper.rawUpdateQuery("update `words` set `progress` = 0.5*`progress`, `looked_up` = 1 where `word` like ?", new String[] {"%" + word + "%"});
		} catch(Exception e) {
			Log.e("DictionaryActivity", "reading the dictionary failed", e);
		} finally {
		    if(dbhelper != null) {
		        dbhelper.close();
		    }
		}
		
		alretecAdView = (ImageButton) findViewById(R.id.dict_alretec_ad);
	}
	
    public void gotoAlretec(View view) {
    	String url = getResources().getString(R.string.alretecURL);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
