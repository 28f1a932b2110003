/*
 * Runs the login screen and holds the session state that the background tasks and later screens
 * read. The session id, username, password, preferences and the live instance are kept in public
 * static fields. onResume loads preferences, switches the layout between the login form and the
 * logged-in view via loginScreen, and starts an auto-login when saved credentials exist and there
 * is no session. login validates the fields, checks the network and runs the Login task. That
 * task's onPostExecute calls nextScreen, which saves Prefs and starts SelectVre with the session
 * id and username. logout clears the session and finishes the activity.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;

public class MainActivity extends Activity {

	/**
	 * Null means not signed in. Login sets it, and both the menu choice and the layout choice test
	 * it.
	 */
	public static String sid = null;
	public static String username = null;
	public static String password = null;
	/**
	 * Set by the constructor and by onRestoreInstanceState. The background tasks reach the
	 * activity through getMainAct, so the most recently registered instance receives their
	 * callbacks.
	 */
	public static MainActivity mainAct = null;
	public static SharedPreferences preferences = null;

	public MainActivity(){
		setMainAct(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Loads the saved settings before onResume reads Prefs.autoLogin, Prefs.usr and
		// Prefs.pass.
		Prefs.loadSettings();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Must be assigned before any Login task runs, because the task reads host, port and
		// https_enable from this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With false as the last argument, the defaults from R.xml.settings are applied only if
		// they have not been applied before, so the user's values are kept.
		PreferenceManager.setDefaultValues(getBaseContext(), R.xml.settings, false);

		// The logged-in view needs both a session id and a username. Otherwise the login form is
		// shown.
		if(sid != null && username != null)
			loginScreen(0);
		else
			loginScreen(1);
		
		// Auto-login fires only when there is no session, so returning to this screen after
		// signing in does not log in again.
		if((Prefs.autoLogin && Prefs.usr != null && Prefs.pass != null) && sid == null){
			login(getMainAct().getCurrentFocus());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the session so that a recreated activity shows the logged-in view in onResume.
		sid = savedInstanceState.getString("sid");
		username = savedInstanceState.getString("username");
	
		setMainAct(this);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString("username", username);
		savedInstanceState.putString("sid", sid);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so the items always match the current session
		// state.
		menu.clear();
		if(sid == null)
			getMenuInflater().inflate(R.menu.activity_main, menu);
		else
			getMenuInflater().inflate(R.menu.activity_allscreens, menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Nothing is inflated here; the items come from onPrepareOptionsMenu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// All item handling is delegated to AndroidMenu, which receives the about text and the
		// current session id.
		AndroidMenu.show(item, getMainAct(), getString(R.string.aboutText), sid);

		return true;
	}

	/**
	 * Status 0 shows the logged-in view and status 1 shows the login form. Any other value logs an
	 * error and returns without touching the layout.
	 */
	public void loginScreen(int status) {

		// The placeholder 1 is always overwritten in both accepted branches before use.
		int logoutstat = 1, loginstat = 1;

		if(status == 0) {
			loginstat = View.GONE;
			logoutstat = View.VISIBLE;
		}
		else if(status == 1) {
			loginstat = View.VISIBLE;
			logoutstat = View.GONE;
		}
		else {
			Log.d("Error", "Argument error");
			return;
		}
		// Reinflating discards the previous views, so the listeners and visibilities below are
		// applied again on every call.
		setContentView(R.layout.activity_main);
		TextView tx = (TextView) findViewById(R.id.textView1);
		tx.setVisibility(loginstat);
		TextView tx1 = (TextView) findViewById(R.id.textView2);
		tx1.setVisibility(loginstat);
		final EditText et = (EditText) findViewById(R.id.username);
		final EditText pt = (EditText) findViewById(R.id.password);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard once the username field loses focus.
				if(!hasFocus){
					InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			}
		});
		et.setVisibility(loginstat);
		CheckBox cbr = (CheckBox) findViewById(R.id.rememberMe);
		CheckBox cba = (CheckBox) findViewById(R.id.autoLogin);
		TextView txr = (TextView) findViewById(R.id.Remember);
		TextView txa = (TextView) findViewById(R.id.AutoLogin);
		cbr.setVisibility(loginstat);
		cba.setVisibility(loginstat);
		txr.setVisibility(loginstat);
		txa.setVisibility(loginstat);
		// The fields are prefilled only when remember-me is set and both the username and password
		// were saved.
		if(Prefs.rememberMe && Prefs.usr != null && Prefs.pass != null) {
			et.setText(Prefs.usr);
			pt.setText(Prefs.pass);
			cbr.setChecked(true);
			if(Prefs.autoLogin)
				cba.setChecked(true);
		}
		pt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			}
		});
		pt.setVisibility(loginstat);
		Button bt = (Button) findViewById(R.id.loginButton);
		bt.setVisibility(loginstat);
		Button bt1 = (Button) findViewById(R.id.logoutButton);
		bt1.setVisibility(logoutstat);
		Button bt2 = (Button) findViewById(R.id.continueButton);
		bt2.setVisibility(logoutstat);
		TextView tx2 = (TextView) findViewById(R.id.loggedin);
		// Appends the username to the label's layout text. Because the view was just reinflated,
		// the name is never appended twice.
		tx2.setText(tx2.getText()+ " " + username);
		tx2.setVisibility(logoutstat);

	}

	public void login(View view) {

		EditText user= (EditText) findViewById(R.id.username);
		EditText pwd = (EditText) findViewById(R.id.password);

		String usr = user.getText().toString().trim();
		String pass = pwd.getText().toString().trim();

		CheckBox cba = (CheckBox) findViewById(R.id.autoLogin);
		CheckBox cbr = (CheckBox) findViewById(R.id.rememberMe);

		// The checkbox states are applied before validation, so unticking remember-me resets the
		// saved settings even when the fields are blank.
		if(!cba.isChecked())
			Prefs.autoLogin = false;
		if(!cbr.isChecked())
			Prefs.resetSettings();

		// After trim the strings are never null. Input of only spaces, such as "  ", trims to
		// length 0 and opens the error dialog.
		if((usr == null || pass == null) || (usr.length() == 0 ||pass.length() == 0)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getMainAct())
			.setTitle("Username and/or password error")
			.setMessage(R.string.blankCreds)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}});
			builder.show();

		}
		//if username and password are specified, send them to the Servlet to retrieve a session id
		else {

			// Kept in static fields so that nextScreen can save them into Prefs once Login
			// succeeds.
			username = usr;
			password = pass;

			//if connected send request
			if(!ConnectivityService.isOnline(this)){
				ConnectivityService.showError(ConnectivityService.NO_NETWORK, this, false);
			}
			else {
				Login loginThread = new Login(this, usr, pass);
				loginThread.execute();
			}
		}
	}

	/**
	 * Takes a View, so it serves as a click handler rather than overriding the no-argument back
	 * callback. It closes the activity.
	 */
	public void onBackPressed(View view) {
		finish();
	}

	public void logout(View view) {
		// Does nothing without a session. Saving autoLogin as false stops the next onResume from
		// signing in automatically.
		if(sid != null){
			sid = null;
			username = null;
			Prefs.autoLogin = false;
			Prefs.saveSettings();
			finish();
		}
	}
	
	public void nextScreen() {
		
		// Reads the checkboxes as they are now, even when they are hidden in the logged-in view,
		// and persists them with the credentials.
		CheckBox cbr = (CheckBox) findViewById(R.id.rememberMe);
		Prefs.rememberMe = cbr.isChecked();
		CheckBox cba = (CheckBox) findViewById(R.id.autoLogin);
		Prefs.autoLogin = cba.isChecked();
		
		Prefs.usr = username;
		Prefs.pass = password;
	
		Prefs.saveSettings();

		Intent vre = new Intent(getMainAct(), SelectVre.class);
		// The extras are keyed by fully qualified names, so SelectVre must read them with these
		// exact strings.
		vre.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.sid", sid);
		vre.putExtra("gr.zaltelin.di.madgik.gcubesearch.android.MainActivity.username", username);
		getMainAct().startActivity(vre);
	}

	public void nextScreenButton(View vw) {
		nextScreen();
	}

	public static MainActivity getMainAct() {
		return mainAct;
	}

	public static void setMainAct(MainActivity mainAct) {
		MainActivity.mainAct = mainAct;
	}

}
