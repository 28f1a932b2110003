/*
 * Background task that asks the search servlet for the VREs of SelectVre's signed-in user, stores
 * them in SelectVre.list_vres and then calls SelectVre.refresh. onPreExecute locks the orientation
 * and shows a progress dialog on the UI thread. doInBackground builds the servlet address from
 * shared preferences and calls LoginHandler.getVres. onPostExecute dismisses the dialog and
 * unlocks the orientation. The task reads SelectVre's static preferences, username and sid, so
 * SelectVre must set them before execute is called.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
 * Loads the VREs of SelectVre's user into SelectVre.list_vres, then fills the spinner.
 */
class GetVre extends AsyncTask<Object, Void, String> {
	/**
	 * Owner of the progress dialog.
	 */
	Context context;
	ProgressDialog mDialog;

	GetVre(Context context){
		this.context=context;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// lock the current orientation while the task runs
		if(SelectVre.getvreAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Created on the UI thread before the work starts. Both the failure paths and
		// onPostExecute dismiss it.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Defaults are host "NA" when unset, plain http and port "8888". The tests override host
		// and port with the local server's.
		String host=SelectVre.preferences.getString("host","NA");
		boolean protocol=SelectVre.preferences.getBoolean("https_enable", false);
		String port=SelectVre.preferences.getString("port", "8888");

		ServletURLBean conf=new ServletURLBean(protocol?"https":"http",host,port);

		try {
			// Replaces the whole shared list. The spinner and SetVre index into it by position.
			SelectVre.list_vres=LoginHandler.getVres(conf, SelectVre.username, SelectVre.sid);
			// Any non-null value signals success to onPostExecute; the text itself is never read.
			return "OK";
		} catch (PropertiesFileRetrievalException e) {mDialog.dismiss(); Log.d("PropertiesFileRetrievalException",e.toString()); ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, SelectVre.getvreAct(), false);}
		catch (ServletURLRetrievalException e) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectVre.getvreAct(), false);}
		catch (UnauthorizedException e) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectVre.getvreAct(), false);}
		catch (NotFoundException e) {mDialog.dismiss(); Log.d("NotFoundException",e.toString()); ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectVre.getvreAct(), false);}
		catch (BadRequestException e) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.BAD_REQUEST, SelectVre.getvreAct(), false);}
		catch (XMLParsingException e) {mDialog.dismiss(); Log.d("XMLParsingException",e.toString()); ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, SelectVre.getvreAct(), false);}
		// Reached only after a caught failure, once the error dialog has been requested. The null
		// result makes onPostExecute skip the refresh. Exception types not caught here propagate
		// out of the task.
		return null;
	}

	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		// Dismissed again even when a failure path already dismissed it. On success, this is the
		// only dismissal.
		mDialog.dismiss();
		if(result!=null)
			SelectVre.refresh();
		// Unlocks the orientation on both outcomes, after any refresh.
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
