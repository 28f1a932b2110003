/*
 * Signs in with a user id and password in the background and returns the session id, which becomes
 * MainActivity.sid. onPreExecute clears the old session id, pins the orientation and shows a
 * progress dialog. doInBackground builds the servlet address from MainActivity.preferences and
 * calls LoginHandler.signIn. onPostExecute stores the result and calls nextScreen when it is not
 * null. Errors are reported with false as the last argument to showError, whereas the search tasks
 * pass true.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class Login extends AsyncTask<Object, Void, String> {
	
	Context context;
	ProgressDialog mDialog;
	String userid;
	/**
	 * Sent in the sign-in request as given. The caller has already trimmed it.
	 */
	String password;
	
	Login(Context context, String userid, String pass) {
		this.context = context;
		this.userid = userid;
		this.password = pass;
	}
	
	protected void onPreExecute()   {
		// Clearing the session first means that a failed attempt leaves sid null, so the check in
		// onPostExecute reflects only this attempt.
		MainActivity.sid = null;
		super.onPreExecute();
		
		if(MainActivity.getMainAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {			
			MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
		}
	  
	@Override
	protected String doInBackground(Object... params) {
		// Stays null when any of the caught exceptions occurs, so the task then returns null and
		// nextScreen is not called.
		String sid = null;		  
		String host = MainActivity.preferences.getString("host", "NA");
		boolean protocol = MainActivity.preferences.getBoolean("https_enable", false);
		String port = MainActivity.preferences.getString("port", "8888");
			
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http", host, port);
		Log.d("Configuration -- ", conf.getProtocol()+"://"+conf.getHost()+":"+conf.getPort());

		try {
			sid = LoginHandler.signIn(conf, userid, password);
			// Only fills the static username from the saved Prefs.usr when none has been set and
			// auto-login is on.
			if(MainActivity.username == null && Prefs.autoLogin)
				MainActivity.username = Prefs.usr;
			
		} catch (ServletURLRetrievalException e) {
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, MainActivity.getMainAct(), false);
		} catch (UnauthorizedException e) {
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, MainActivity.getMainAct(), false);
		} catch (NotFoundException e) {
			Log.d("NotFoundException",e.toString());
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, MainActivity.getMainAct(), false);
		} catch (PropertiesFileRetrievalException e) {
			Log.d("PropertiesFileRetrievalException",e.toString());
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, MainActivity.getMainAct(), false);
		}

		return sid;
		}
	  
	  @Override
	  protected void onPostExecute(String result) {
	      super.onPostExecute(result);
	      mDialog.dismiss();
	      // The result is copied into the shared static field. A non-null value moves on to
	      // nextScreen, which passes it to the next activity.
	      MainActivity.sid = result;
	      if(MainActivity.sid != null)
	    	  MainActivity.getMainAct().nextScreen();
	      
	      
	      // Runs on both success and failure, so the orientation pin from onPreExecute is always
	      // released.
	      MainActivity.getMainAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	      
	      }
	  
}
