/*
 * Simple search screen, reached with the session id, username, chosen collection ids and a search
 * status passed as intent extras. These values live in static fields, so the advanced search,
 * results and menu code all share one copy. The terms typed here are trimmed, checked for
 * emptiness and sent to Results along with the session data. The same session data plus the search
 * status is passed to AdvancedSearch. The static searchterms field refills the text box on resume
 * until the user leaves with Back.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

import java.util.ArrayList;

public class SimpleSearch extends Activity {

	/**
	 * These statics are shared by every instance and outlive any single one. Each new intent or
	 * restored state overwrites them.
	 */
	public static String sid=null;
	public static String username=null;
	public static ArrayList<String> collectionsid = new ArrayList<String>();
	public static String searchterms=null;
	public static SimpleSearch searchAct = null;
	public static SharedPreferences preferences = null;
	public static SearchStatusBean  searchStatus= null;
	
	public static SimpleSearch getSearchAct() {
		return searchAct;
	}

	public static void setSearchAct(SimpleSearch searchAct) {
		SimpleSearch.searchAct = searchAct;
	}
	
	/**
	 * Registering in the constructor makes searchAct point at the newest instance even before
	 * onCreate runs.
	 */
	public SimpleSearch() {
		super();
		searchAct=this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_search);
		// Extra keys carry the SelectCollections prefix, so only intents built with those exact
		// keys supply values. A missing extra leaves the field null.
		Intent myIntent = getIntent();
		username = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.username");
		sid = myIntent.getStringExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.sid");
		collectionsid = myIntent.getStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.collectionsid");
		searchStatus = (SearchStatusBean) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.SelectCollections.searchStatus");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are fetched again on every resume. Passing false to setDefaultValues writes
		// the XML defaults only the first time, so user edits are kept.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);
		EditText terms = (EditText) findViewById(R.id.search_terms);
		// Losing focus on the terms box hides the soft keyboard for that window.
		terms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		           InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        }
		    }
		});
		// The text is restored only when an earlier gotoResults or saved state left terms behind.
		// onBackPressed clears them to null.
		if (searchterms != null)
			terms.setText(searchterms);
		
	}
	 
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_allscreens, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is handled by AndroidMenu.show with the about text and current session
		// id, and the selection is always reported as consumed.
		AndroidMenu.show(item, this, getString(R.string.aboutText), sid);
		return true;
	}
	
	/**
	 * On restore this instance becomes searchAct again, and the session fields are reloaded from
	 * the keys written in onSaveInstanceState.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setSearchAct(this);
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
		searchterms = savedInstanceState.getString("searchterms");
		collectionsid = savedInstanceState.getStringArrayList("collectionsid");
		
		
	}
	
	/**
	 * The keys here must match those read in onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
		savedInstanceState.putString("searchterms", searchterms);
		savedInstanceState.putStringArrayList("collectionsid",collectionsid);
	}
	
	/**
	 * The keyboard is hidden before switching, and the session data and search status are
	 * forwarded under SimpleSearch-prefixed keys.
	 */
	public void gotoAdvanced(View vw){
		InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(vw.getWindowToken(), 0);
		Intent intent = new Intent(this, AdvancedSearch.class);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
		intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
		intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchStatus",searchStatus );
		startActivity(intent);
	}
	/**
	 * For example, input of "  " trims to length 0 and only shows the OK dialog. Input of " cats "
	 * is stored as "cats" and passed on to Results.
	 */
	public void gotoResults(View vw){
		EditText terms = (EditText) findViewById(R.id.search_terms);
		if (terms.getText().toString().trim().length() == 0) {
			new AlertDialog.Builder(this)
		    .setTitle("No search terms")
		    .setMessage(getBaseContext().getResources().getString(R.string.noTerms))
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		    .show();
		} else {
			InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        keyboard.hideSoftInputFromWindow(vw.getWindowToken(), 0);
			// Storing the trimmed text in the static field lets onResume put it back when the user
			// returns from Results.
			searchterms = terms.getText().toString().trim();
			Intent intent = new Intent(this, Results.class);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.sid", sid);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.username", username);
			intent.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.searchterms", searchterms);
			intent.putStringArrayListExtra("gr.zaltelin.di.madgik.gcubesearch.android.SimpleSearch.collectionsid", collectionsid);
			startActivity(intent);
		
		}
	}
	
	public void backtoGroups(View vw){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		// Clearing the terms before finishing means the next visit starts with an empty box.
		searchterms=null;
		finish();
	}
	
}
