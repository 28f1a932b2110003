/*
 * Runs a search in the background for the Results screen and stores the hits in the static
 * Results.allResults. onPreExecute pins the screen orientation and shows a progress dialog.
 * doInBackground builds the servlet address from shared preferences and runs a full-text or an
 * advanced search, depending on the activity's simpleSearch flag. It returns "OK" only when at
 * least one result came back. onPostExecute closes the dialog, calls Results.refresh on success
 * and releases the orientation pin. The search terms, criteria, collections, username and session
 * id are read from static fields of Results, so they must be set before execute is called.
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
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetResults extends AsyncTask<Object, Void, String> {
	
	/**
	 * Used only to build the progress dialog.
	 */
	Context context;
	/**
	 * Created in onPreExecute. It is dismissed on every path of doInBackground that ends without
	 * results, and again in onPostExecute.
	 */
	ProgressDialog mDialog;
	
	GetResults(Context context) {
		this.context = context;
	}
	
	
	protected void onPreExecute()   {
	    super.onPreExecute();  
	    
	    // Pins whichever orientation the screen has now. onPostExecute sets it back to
	    // unspecified, so the pin lasts only while the task runs.
	    if(Results.getResultsAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {			
			Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	    mDialog = new ProgressDialog(context);
	    mDialog.setMessage("Please wait...");
	    mDialog.show();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		
	  
		String host = Results.preferences.getString("host", "NA");
		boolean protocol = Results.preferences.getBoolean("https_enable", false);
		String port = Results.preferences.getString("port", "8888");
		// The page size is stored as a string preference and defaults to "10". A non-numeric value
		// throws NumberFormatException, which none of the catch blocks below handle.
		int numRes = Integer.parseInt(Results.preferences.getString("numRes", "10"));
		
		// The https_enable flag picks the scheme: true with the default port gives https on port
		// 8888, and false gives http. The host default is "NA".
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http", host, port);

		
		try {
			
			// With simpleSearch set, the free-text searchterms are sent. Otherwise the structured
			// criteria are sent. Both calls share the same collections, username, session id and
			// page size.
			if(Results.getResultsAct().simpleSearch) {
				Results.allResults = SearchHandler.submitFullTextSearch(conf, Results.searchterms, Results.collectionsid, Results.username, Results.sid, numRes);
				Log.d("Search thread: ", "submitFullTextSearch");
			}
			else{
				Results.allResults = SearchHandler.submitAdvancedSearch(conf, Results.criteria, Results.collectionsid, Results.username, Results.sid, numRes);
				Log.d("Search thread: ", "submitAdvancedSearch");
			}

			// A null list and an empty list both count as no results. The dialog is closed, error
			// code 20 is shown on the UI thread, and control falls through to return null.
			if(Results.allResults == null || Results.allResults.size() == 0){
				mDialog.dismiss();
				Results.getResultsAct().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConnectivityService.showError(20, Results.getResultsAct(), true);
					}}
					);
			}
			else
				return "OK";
			
		} catch (ServletURLRetrievalException e) {
			// Each library exception maps to its own ConnectivityService code. Every branch closes
			// the dialog and ends in return null, so onPostExecute skips the refresh.
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, Results.getResultsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, Results.getResultsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			Log.d("NotFoundException", e.toString());
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, Results.getResultsAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.BAD_REQUEST, Results.getResultsAct(), true);
		} catch (PropertiesFileRetrievalException e) {
			mDialog.dismiss();
			Log.d("PropertiesFileRetrievalException",e.toString());
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, Results.getResultsAct(), true);
		} catch (SearchFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SEARCH_FAIL, Results.getResultsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			Log.d("XMLParsingException", e.toString());
			ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, Results.getResultsAct(), true);
		}
		// Reached for both an empty result and any caught exception; "OK" is the only non-null
		// value this method returns.
		return null; 
	}
	  
  @Override
  protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // On the success path this is the only dismiss. On the failure paths the dialog was already
      // dismissed in doInBackground.
      mDialog.dismiss();
      if (result != null)
			Results.refresh();
      else
			Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      // Runs whatever the result, so the orientation is always released after the task.
      Results.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }

}
