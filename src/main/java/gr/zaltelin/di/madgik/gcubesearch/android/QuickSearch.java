/*
 * Search entry screen: reads the typed terms and, when they are not blank, hands them trimmed to
 * QuickResults. The terms are also kept in a static field that is saved and restored with the
 * instance state. onResume uses that field to put the last submitted terms back into the text box.
 * A search status object arrives as an intent extra and is stored statically.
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
import android.widget.Toast;

import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;

public class QuickSearch extends Activity {

	public static String searchterms = null;
	public static QuickSearch searchAct = null;
	public static SharedPreferences preferences = null;
	/**
	 * Read from the launching intent in onCreate; it is null when the extra is absent.
	 */
	public static SearchStatusBean searchStatus = null;

	public QuickSearch() {
		setSearchAct(this);
	}

	public static QuickSearch getSearchAct() {
		return searchAct;
	}

	public static void setSearchAct(QuickSearch searchAct) {
		QuickSearch.searchAct = searchAct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Toast.makeText(this, getBaseContext().getResources().getString(R.string.credits),1000).show();
		Intent myIntent = getIntent();

		setContentView(R.layout.activity_quick_search);

		searchStatus = (SearchStatusBean) myIntent.getSerializableExtra("gr.zaltelin.di.madgik.gcubesearch.android.quick.searchStatus");

	}

	@Override
	protected void onResume() {

		super.onResume();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings,
				false);
		
		EditText terms = (EditText) findViewById(R.id.search_terms);
	    // Hides the soft keyboard whenever the text box loses focus.
	    terms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	      @Override
	      public void onFocusChange(View v, boolean hasFocus) {
	        if(!hasFocus)
	        {
	        	InputMethodManager keyboard = (InputMethodManager)
	        			getSystemService(Context.INPUT_METHOD_SERVICE);
	        	keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
	        }
	      }
	    });

		// Refills the box with the last submitted terms. Typing that was never submitted is not
		// kept in this field.
		if (searchterms != null)
			terms.setText(searchterms);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AndroidMenu.show(item, this, getString(R.string.aboutText), null);
		return true;

	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		setSearchAct(this);
		searchterms = savedInstanceState.getString("searchterms");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the current search terms
		super.onSaveInstanceState(savedInstanceState);
		// Saves the static field, which holds only the terms of the last submission.
		savedInstanceState.putString("searchterms", searchterms);

	}

	public void gotoMain(View vw) {
		
		// Hides the keyboard before leaving, so it does not stay open over the next screen.
		InputMethodManager keyboard = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(vw.getWindowToken(),0);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	public void gotoResults(View vw) {
		
		

		EditText terms = (EditText) findViewById(R.id.search_terms);
		// Empty or blank input shows a dialog and stays on this screen; the OK button only
		// dismisses it.
		if(terms.getText().toString().trim().length() == 0){
			new AlertDialog.Builder(this)
		    .setTitle("No search terms")
		    .setMessage(getBaseContext().getResources().getString(R.string.noTerms))
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		            }
		     })
		    .show();
		}
		else{
			InputMethodManager keyboard = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(vw.getWindowToken(),0);
			// Trimmed, so two spaces then cat becomes cat. The same value goes into both the
			// static field and the extra.
			searchterms = terms.getText().toString().trim();

			Intent intent = new Intent(this, QuickResults.class);
			// This key matches the one QuickResults reads in onCreate. No criteria extra is added,
			// so QuickResults gets null criteria.
			intent.putExtra(
					"gr.zaltelin.di.madgik.gcubesearch.android.quick.searchterms",
					searchterms);
			
			startActivity(intent);
		}

	}

}
