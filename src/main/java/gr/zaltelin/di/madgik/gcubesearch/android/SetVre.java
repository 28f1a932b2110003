/*
 * Background task that tells the servlet which VRE the user picked in SelectVre's spinner, then
 * moves on through SelectVre.nextScreen. The selection is read into vre on the UI thread in
 * onPreExecute, so later spinner changes do not affect the request. doInBackground calls
 * LoginHandler.setVre with SelectVre's username and sid, and onPostExecute continues only on
 * success. The task depends on GetVre having filled SelectVre.list_vres in the same order as the
 * spinner items.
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
 * Sets the VRE chosen in SelectVre's spinner for the session, then goes to SelectCollections.
 */
class SetVre extends AsyncTask<Object, Void, String> {
	Context context;
	ProgressDialog mDialog;
	/**
	 * Full VRE path captured at start, in the form CollectionsTest passes to setVre, such as
	 * "/gcube/devsec/devVRE".
	 */
	String vre;

	SetVre(Context context){
		this.context=context;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// the spinner positions follow list_vres, so the position picks the full VRE path
		vre=SelectVre.list_vres.get(SelectVre.spin.getSelectedItemPosition());
		// lock the current orientation while the task runs
		if(SelectVre.getvreAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Shown on the UI thread before the request. The failure paths dismiss it early, and
		// onPostExecute dismisses it again.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Uses the same preference keys and defaults as GetVre and logoutThread.
		String host=SelectVre.preferences.getString("host","NA");
		boolean protocol=SelectVre.preferences.getBoolean("https_enable", false);
		String port=SelectVre.preferences.getString("port", "8888");

		ServletURLBean conf=new ServletURLBean(protocol?"https":"http",host,port);

		try {
			// Returns nothing, so success is known only because no exception was thrown.
			LoginHandler.setVre(conf, SelectVre.username, SelectVre.sid, vre);
			// The non-null result is what onPostExecute checks.
			return "OK";
		} catch (PropertiesFileRetrievalException e) {mDialog.dismiss(); Log.d("PropertiesFileRetrievalException",e.toString()); ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, SelectVre.getvreAct(), false);}
		catch (ServletURLRetrievalException e) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectVre.getvreAct(), false);}
		catch (UnauthorizedException e) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectVre.getvreAct(), false);}
		catch (NotFoundException e) {mDialog.dismiss(); Log.d("NotFoundException",e.toString()); ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectVre.getvreAct(), false);}
		catch (BadRequestException e) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.BAD_REQUEST, SelectVre.getvreAct(), false);}
		catch (XMLParsingException e) {mDialog.dismiss(); Log.d("XMLParsingException",e.toString()); ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, SelectVre.getvreAct(), false);}
		// After a caught failure, the error dialog is already requested, and SelectVre stays open
		// because close is false.
		return null;
	}

	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		mDialog.dismiss();
		// Unlocked before navigating, so the orientation lock never outlives the request, even on
		// success.
		SelectVre.getvreAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// On failure, the user stays on SelectVre and can choose again.
		if(result!=null)
			SelectVre.nextScreen();
	}
}
