/*
 * Handles the options menu for the app's screens. show sends the chosen item to settings, logout
 * or an About dialog. logout closes every tracked screen and then starts a logoutThread with the
 * session id. All members are static, so callers never need an instance.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

public class AndroidMenu {


	/**
	 * Set only when an instance is constructed; show and logout do not use it.
	 */
	static public AndroidMenu thisact=null;
	
	static public SharedPreferences preferences = null;
	static public AndroidMenu getThisAct() { return thisact;}
	
	
	public AndroidMenu() {
		super();
		thisact=this;
	}
	
	
	
	/**
	 * Returns true for every item, including ids it does not handle, which then do nothing. The
	 * About text is rendered as HTML.
	 */
	static public boolean show(MenuItem item, Activity act,String About, String sid){
		preferences = PreferenceManager.getDefaultSharedPreferences(act.getBaseContext());
    	PreferenceManager.setDefaultValues(act.getBaseContext(), R.xml.settings, false);
    	switch(item.getItemId()){
	    	case R.id.menu_settings:
	    		Intent i = new Intent(act, ShowSettingsActivity.class);
	            act.startActivity(i);
	    		break;
	    	case R.id.menu_logout:
				logout(sid,act);
	    		break;
			case R.id.menu_about:
				AlertDialog d = new AlertDialog.Builder(act)
				.setTitle("About").setMessage(Html.fromHtml(About))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						//Do nothing
					}
				}).create();
				
		        // The dialog's message TextView exists only after show(), so link handling is
		        // attached afterwards, which makes links in the About text clickable.
		        d.show();
		        ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		        
				break;
    	}
		return true;
	}
	
	
	
	/**
	 * Calls onBackPressed on each screen whose static getter returns non-null, then MainActivity's
	 * logout, and last starts the logoutThread.
	 */
	static public void logout(String sid,Activity act){
		preferences = PreferenceManager.getDefaultSharedPreferences(act.getBaseContext()); 
    	PreferenceManager.setDefaultValues(act.getBaseContext(), R.xml.settings, false);
		/**
		 * Calling backPressed in every activity*/
		if(Save.getSaveAct()!=null)
			Save.getSaveAct().onBackPressed();	
		if(DetailedResult.getDetailedAct()!=null)
			DetailedResult.getDetailedAct().onBackPressed();
		if(Results.getResultsAct()!=null)
			Results.getResultsAct().onBackPressed();
		if(SimpleSearch.getSearchAct()!=null)
			SimpleSearch.getSearchAct().onBackPressed();
		if(AdvancedSearch.getAdvancedAct()!=null)
			AdvancedSearch.getAdvancedAct().onBackPressed();
		if(SelectCollections.getCollectionsAct()!=null)
			SelectCollections.getCollectionsAct().onBackPressed();
		if(SelectVre.getvreAct()!=null)
			SelectVre.getvreAct().onBackPressed();
		/**
		 * In the login activity logout is called instead of onBackPressed.
		 * We call it only if it exists*/
		if(MainActivity.getMainAct()!=null)
			MainActivity.getMainAct().logout(null);
		logoutThread gt = new logoutThread(act,sid);
		gt.execute();
	}
}
