/*
 * Fetches the search status for a list of collections on behalf of the SelectCollections screen.
 * The collections, username and session id come in through the constructor rather than from static
 * fields. The servlet address is still built from SelectCollections.preferences. onPreExecute pins
 * the orientation and shows a progress dialog. doInBackground stores the status in the static
 * SelectCollections.searchStatus and returns "OK". onPostExecute then hands that value to
 * popupStatus and releases the orientation.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchStatusFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;

class GetSearchStatus extends AsyncTask<Object, Void, String> {
	
	Context context;
	/**
	 * Passed unchanged to SearchHandler.getSearchStatus together with username and sid.
	 */
	ArrayList<String> collectionsID;
	String username;
	String sid;

	/**
	 * Created in onPreExecute. It is closed in each exception branch and again in onPostExecute.
	 */
	ProgressDialog mDialog;
	
	GetSearchStatus(Context context, ArrayList<String> collectionsID, String username, String sid) {
		this.context = context;
		this.username = username;
		this.sid = sid;
		this.collectionsID = collectionsID; 
	}
	
	
	protected void onPreExecute()   {
	    super.onPreExecute();  
	    
	    // Pins the current orientation until onPostExecute sets it back to unspecified.
	    if(SelectCollections.getCollectionsAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {			
			SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		
		String host = SelectCollections.preferences.getString("host", "NA");
		boolean protocol = SelectCollections.preferences.getBoolean("https_enable", false);
		String port = SelectCollections.preferences.getString("port", "8888");
		
		// Unlike the search tasks, no page size is read. Only the scheme, host and port are needed
		// here.
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http", host, port);
		
		try {
			// The status is written to a static field before returning, so onPostExecute reads it
			// from there rather than from the result string.
			SelectCollections.searchStatus = SearchHandler.getSearchStatus(conf, collectionsID, username, sid);
			// "OK" depends only on getSearchStatus returning without an exception. A null status
			// still counts as success and is passed to popupStatus.
			return "OK";
		} catch (PropertiesFileRetrievalException e) {
			mDialog.dismiss();
			Log.d("PropertiesFileRetrievalException",e.toString());

			// Each exception closes the dialog and shows its ConnectivityService code. The
			// properties-file, not-found, XML-parsing and status-failure cases are also logged.
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, SelectCollections.getCollectionsAct(), true);
		} catch (ServletURLRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, SelectCollections.getCollectionsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, SelectCollections.getCollectionsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			Log.d("NotFoundException", e.toString());
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, SelectCollections.getCollectionsAct(), true);
			// Returns null directly, which is the same result as falling through to the final
			// return.
			return null;
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.BAD_REQUEST, SelectCollections.getCollectionsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			Log.d("XMLParsingException", e.toString());
			ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, SelectCollections.getCollectionsAct(), true);
			return null;
		} catch (SearchStatusFailureException e) {
			mDialog.dismiss();
			Log.d("SearchStatusFailureException", e.toString());
			// A status failure is reported with the numeric code 13.
			ConnectivityService.showError(13, SelectCollections.getCollectionsAct(), true);
		}
		return null;  
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		mDialog.dismiss();
		// On null, no popup is shown; the error has already been reported in doInBackground.
		if(result!=null)
			SelectCollections.getCollectionsAct().popupStatus(SelectCollections.searchStatus);
		SelectCollections.getCollectionsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
