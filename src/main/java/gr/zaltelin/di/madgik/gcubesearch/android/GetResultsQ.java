/*
 * Runs the quick search for the QuickResults screen in the background, in the same sequence as the
 * Results search task. onPreExecute pins the orientation and shows a progress dialog.
 * doInBackground builds the servlet address from preferences and calls submitGenericSearch with
 * only the search terms and page size, with no collections, username or session id. Hits go into
 * the static QuickResults.allResults, and "OK" is returned only when the list is non-empty.
 * onPostExecute closes the dialog, refreshes QuickResults on success and releases the orientation.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetResultsQ extends AsyncTask<Object, Void, String> {
	
	Context context;
	/**
	 * Created in onPreExecute and dismissed both in the failure paths of doInBackground and in
	 * onPostExecute.
	 */
	ProgressDialog mDialog;
	
	GetResultsQ(Context context) {
		this.context = context;
	}
	
	protected void onPreExecute()   {
	    super.onPreExecute();   
	    
	    // The orientation current at start is held until onPostExecute resets it to unspecified.
	    if(QuickResults.getResultsAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			QuickResults.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {			
			QuickResults.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
	    mDialog = new ProgressDialog(context);
	    mDialog.setMessage("Please wait...");
	    mDialog.show();
	    }
	
	@Override
	protected String doInBackground(Object... params) {
	  
		String host = QuickResults.preferences.getString("host", "NA");
		boolean protocol = QuickResults.preferences.getBoolean("https_enable", false);
		String port = QuickResults.preferences.getString("port", "8888");
		// Parsed from a string preference with default "10". Non-numeric text throws
		// NumberFormatException, which is not among the caught exceptions.
		int numRes = Integer.parseInt(QuickResults.preferences.getString("numRes", "10"));
		
		// For example, https_enable false with the default port builds an http address on port
		// 8888.
		ServletURLBean conf = new ServletURLBean(protocol ? "https" : "http", host, port);
		
		try {
				// QuickResults.searchterms must be filled before the task is executed; it is the
				// only query input.
				QuickResults.allResults = SearchHandler.submitGenericSearch(conf, QuickResults.searchterms, numRes);

			// A null or empty list shows error code 20 on the UI thread and falls through to
			// return null, so no refresh happens.
			if(QuickResults.allResults == null || QuickResults.allResults.size() == 0){
				mDialog.dismiss();
				QuickResults.getResultsAct().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ConnectivityService.showError(20, QuickResults.getResultsAct(), true);
					}}
					);
			}
			else
				return "OK";
			
		} catch (ServletURLRetrievalException e) {
			// Every exception branch closes the dialog, shows the matching ConnectivityService
			// code and returns null. Unlike the Results task, none of them log.
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, QuickResults.getResultsAct(), true);
		} catch (UnauthorizedException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, QuickResults.getResultsAct(), true);
		} catch (NotFoundException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.NOT_FOUND, QuickResults.getResultsAct(), true);
		} catch (BadRequestException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.BAD_REQUEST, QuickResults.getResultsAct(), true);
		} catch (PropertiesFileRetrievalException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, QuickResults.getResultsAct(), true);
		} catch (SearchFailureException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.SEARCH_FAIL, QuickResults.getResultsAct(), true);
		} catch (XMLParsingException e) {
			mDialog.dismiss();
			ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, QuickResults.getResultsAct(), true);
		}
		// Null here tells onPostExecute that there is nothing to show.
		return null; 
	}
	  
  @Override
  protected void onPostExecute(String result) {
      super.onPostExecute(result);
      mDialog.dismiss();
      // Only "OK" triggers the refresh. The orientation is set to unspecified in both cases by the
      // line below the branch.
      if (result != null)
			QuickResults.refresh();
      else
			QuickResults.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      
      QuickResults.getResultsAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }



}
