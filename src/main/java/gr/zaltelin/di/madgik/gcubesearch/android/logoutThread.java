/*
 * Background task that ends a server session by id. It builds the servlet address from
 * AndroidMenu's shared preferences and calls LoginHandler.signOut. It has no onPreExecute or
 * onPostExecute, so nothing is shown to the user. Each listed library failure is caught and
 * written to the debug log, and the task's result is always null.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.LoginHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * Signs the session out on the servlet after AndroidMenu.logout has closed the screens, so failures
 * go to the log only.
 */
class logoutThread extends AsyncTask<Object, Void, Void> {
	/**
	 * Session id captured at construction, so clearing the app's static sid afterwards does not
	 * change which session is signed out.
	 */
	String sid;

	logoutThread(Activity act, String sid){
		this.sid=sid;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Requires AndroidMenu.preferences to be set before execute. The keys and defaults match
		// GetVre and SetVre.
		String host=AndroidMenu.preferences.getString("host","NA");
		boolean protocol=AndroidMenu.preferences.getBoolean("https_enable", false);
		String port=AndroidMenu.preferences.getString("port", "8888");

		ServletURLBean conf=new ServletURLBean(protocol?"https":"http",host,port);

		try {
			// Each caught type is logged under its own class name as the tag. Exceptions of any
			// other type escape the task.
			LoginHandler.signOut(conf, sid);
		} catch (ServletURLRetrievalException e) {Log.d("ServletURLRetrievalException",e.toString());}
		catch (PropertiesFileRetrievalException e) {Log.d("PropertiesFileRetrievalException",e.toString());}
		catch (UnauthorizedException e) {Log.d("UnauthorizedException",e.toString());}
		catch (NotFoundException e) {Log.d("NotFoundException",e.toString());}
		catch (BadRequestException e) {Log.d("BadRequestException",e.toString());}
		catch (XMLParsingException e) {Log.d("XMLParsingException",e.toString());}
		return null;
	}
}
