/*
 * Fetches the list of collections for the SelectCollections screen on a background thread and
 * hands it back to that screen. onPreExecute locks the screen orientation and shows a progress
 * dialog. doInBackground builds the service address from the shared preferences and stores the
 * result straight into SelectCollections.collections. onPostExecute redraws the screen on success
 * and unlocks the orientation. SelectCollections.getCollectionsAct() and
 * SelectCollections.preferences must already be set before execute() is called, since these steps
 * read them.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetCollections extends AsyncTask<Object, Void, String> {
	String sid;
	String username;
	Context context;
	ProgressDialog mDialog;
	
	GetCollections(Context context,String username,String sid){
		this.context=context;
		this.username=username;
		this.sid=sid;
	}
	
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// lock the current orientation while the task runs
		if(SelectCollections.getCollectionsAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
		
	}
	
	@Override
	protected String doInBackground(Object... params) {
		
		// Reads the saved server settings; with nothing saved this yields host "NA", plain http
		// and port "8888".
		String host=SelectCollections.preferences.getString("host","NA");
		boolean protocol=SelectCollections.preferences.getBoolean("https_enable", false);
		String port=SelectCollections.preferences.getString("port", "8888");
		
		ServletURLBean conf=new ServletURLBean(protocol?"https":"http",host,port);
		
		try {
			// The list is written into the shared static field from the background thread, so
			// SelectCollections.refresh() in onPostExecute only reads it after this method has
			// returned.
			SelectCollections.collections=SearchHandler.getCollections(conf, username, sid);
			// A null or empty list counts as a failure: the dialog is closed, error 17 is shown
			// and null is returned so no refresh happens.
			if((SelectCollections.collections==null)||(SelectCollections.collections.size()==0)){
				mDialog.dismiss(); 
				ConnectivityService.showError(17, SelectCollections.getCollectionsAct(), true);
				return null;
			}
			return "OK";
		} catch (PropertiesFileRetrievalException e) {mDialog.dismiss(); Log.d("PropertiesFileRetrievalException",e.toString());ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, SelectCollections.getCollectionsAct(), true);}
		catch (ServletURLRetrievalException e1) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectCollections.getCollectionsAct(), true);}
		catch (UnauthorizedException e1) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectCollections.getCollectionsAct(), true);}
		catch (NotFoundException e1) {mDialog.dismiss(); Log.d("NotFoundException",e1.toString()); ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectCollections.getCollectionsAct(), true);}
		catch (BadRequestException e1) {mDialog.dismiss(); ConnectivityService.showError(ConnectivityService.BAD_REQUEST, SelectCollections.getCollectionsAct(), true);}
		catch (XMLParsingException e) {mDialog.dismiss(); Log.d("XMLParsingException",e.toString()); ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, SelectCollections.getCollectionsAct(), true);}
		catch (CollectionsRetrievalFailureException e) {mDialog.dismiss();Log.d("CollectionsRetrievalFailureException",e.toString()); ConnectivityService.showError(12, SelectCollections.getCollectionsAct(), true);}
		// Reached only after one of the listed exceptions, whose handler has already closed the
		// dialog and shown its error, so null just tells onPostExecute to skip the refresh.
		return null;
		
	}
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		// Closes the dialog on every path, including those where doInBackground already closed it.
		mDialog.dismiss();
		// Only the "OK" string from doInBackground is non-null, so this branch runs only when a
		// non-empty list was stored.
		if(result!=null){
			SelectCollections.refresh();
		}
		else{
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		// Releases the lock set in onPreExecute on every path.
		SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}
}
