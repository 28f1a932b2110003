/*
 * Looks up an object's MIME type in the background so DetailedResult can replace its placeholder
 * icon. onPreExecute locks the orientation without showing a dialog. doInBackground returns the
 * type from ContentViewerHandler, or null after logging any listed failure. onPostExecute updates
 * the icon and stores the result in DetailedResult.mimeType. DetailedResult.onResume starts this
 * task only while mimeType is null, after setting the preferences it reads.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.ContentViewerHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

class GetMimeType  extends AsyncTask<Object, Void, String> {
	String sid;
	String username;
	String objectURI;
	Context context;
	ProgressDialog mDialog;
	
	GetMimeType(Context context,String username,String objectURI,String sid){
		this.context=context;
		this.username=username;
		this.objectURI=objectURI;
		this.sid=sid;
	}
	
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// lock the current orientation while the task runs
		if(DetailedResult.getDetailedAct().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else 
			DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
	}
	
	@Override
	protected String doInBackground(Object... params) {
		
		String host=DetailedResult.preferences.getString("host","NA");
		boolean protocol=DetailedResult.preferences.getBoolean("https_enable", false);
		String port=DetailedResult.preferences.getString("port", "8888");
		
		ServletURLBean conf=new ServletURLBean(protocol?"https":"http",host,port);
		
				
		try {
			// Credentials are sent only when both user name and session id are non-null.
			if((username!=null)&&(sid!=null))
				return ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI, username, sid);
			else
				return ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI);
		} catch (ServletURLRetrievalException e) {Log.d("ServletURLRetrievalException",e.toString());} 
		catch (PropertiesFileRetrievalException e) {Log.d("PropertiesFileRetrievalException",e.toString());}
		catch (UnauthorizedException e) {Log.d("UnauthorizedException",e.toString());} 
		catch (NotFoundException e) {Log.d("NotFoundException",e.toString());} 
		catch (BadRequestException e) {Log.d("BadRequestException",e.toString());}
		catch (ContentInfoFailureException e) {Log.d("ContentInfoFailureException",e.toString());} 
		catch (XMLParsingException e) {Log.d("XMLParsingException",e.toString());}
		// Failures are only logged, not shown to the user, so the screen keeps its unknown icon.
		return null;
	}
	/**
	 * A task cancelled by DetailedResult.onBackPressed does not reach this method, since AsyncTask
	 * calls onCancelled instead.
	 */
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		if(result!=null){
			// changeImage posts the icon change to the UI thread of the registered DetailedResult.
			DetailedResult.changeImage(result);
		}
		// Stored even when null, so a later onResume of DetailedResult starts another lookup.
		DetailedResult.mimeType=result;
		// Releases the orientation lock set in onPreExecute.
		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}
}
