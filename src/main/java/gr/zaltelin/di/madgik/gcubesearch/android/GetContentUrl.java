/*
 * Resolves where an object's content can be downloaded and what type it has, then opens the Save
 * screen. onPreExecute locks the orientation and shows a progress dialog. doInBackground asks
 * ContentViewerHandler first for the MIME type and then for the content URL, follows a meta
 * refresh found in text content, and writes contentUrl, mimeType, mimeTypeUrl and filePath into
 * DetailedResult's static fields. On success, onPostExecute calls DetailedResult.nextScreen(),
 * which passes those fields to Save. DetailedResult.getDetailedAct() and
 * DetailedResult.preferences must be set before execute().
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import gr.zaltelin.di.madgik.gcubesearchlibrary.ContentViewerHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GetContentUrl  extends AsyncTask<Object, Void, String> {
	String sid;
	String username;
	String objectURI;
	Context context;
	ProgressDialog mDialog;
	
	GetContentUrl(Context context,String username,String objectURI,String sid){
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
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Please wait...");
		mDialog.show();
		
	}
	
	@Override
	protected String doInBackground(Object... params) {
		
		
		String host=DetailedResult.preferences.getString("host","NA");
		boolean protocol=DetailedResult.preferences.getBoolean("https_enable", false);
		String port=DetailedResult.preferences.getString("port", "8888");
		
		ServletURLBean conf=new ServletURLBean(protocol?"https":"http",host,port);
		
		
		
		String mimeType,urlToParse;
		try {
			// Both a user name and a session id select the authenticated lookup; if either is
			// null, the call without credentials is used, and the same rule picks the content URL
			// call below.
			if((username!=null)&&(sid!=null))
				mimeType=ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI, username, sid);
			else
				mimeType=ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI);
		} catch (ServletURLRetrievalException e) {ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, DetailedResult.getDetailedAct(), false);return null;} 
		catch (PropertiesFileRetrievalException e) {ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, DetailedResult.getDetailedAct(), false);return null;}
		catch (UnauthorizedException e) {ConnectivityService.showError(ConnectivityService.UNAUTHORIZED, DetailedResult.getDetailedAct(), false);return null;} 
		catch (NotFoundException e) {ConnectivityService.showError(ConnectivityService.NOT_FOUND, DetailedResult.getDetailedAct(), false);return null;} 
		catch (BadRequestException e) {ConnectivityService.showError(ConnectivityService.BAD_REQUEST, DetailedResult.getDetailedAct(), false);return null;}
		catch (ContentInfoFailureException e) {ConnectivityService.showError(6, DetailedResult.getDetailedAct(), false);return null;} 
		catch (XMLParsingException e) {ConnectivityService.showError(ConnectivityService.XML_PARSING_FAIL, DetailedResult.getDetailedAct(), false);return null;}
		try {
			if((username!=null)&&(sid!=null))
				urlToParse=ContentViewerHandler.getGCubeObjectContentURL(conf, objectURI, username, sid);
			else
				urlToParse=ContentViewerHandler.getGCubeObjectContentURL(conf, objectURI);
		} catch (ServletURLRetrievalException e) {ConnectivityService.showError(ConnectivityService.SERVLET_URL_RETRIEVAL, DetailedResult.getDetailedAct(), false);return null;}
		catch (PropertiesFileRetrievalException e) {Log.d("PropertiesFileRetrievalException",e.toString());ConnectivityService.showError(ConnectivityService.PROPERTIES_FILE_RETRIEVAL, DetailedResult.getDetailedAct(), false);return null;}	
		// Stays null unless a meta refresh target is found, and decides below which URL and type
		// get stored.
		String link=null;
		// text content may be a page with a meta refresh pointing to the real content
		if(mimeType.indexOf("text")!=-1){
			try{
				URL url = new URL(urlToParse);
				StringBuilder html = new StringBuilder();
				// Lines are joined without separators, so the pattern below sees the whole page as
				// one string.
				BufferedReader input = new BufferedReader(new InputStreamReader(url.openStream()));
				String htmlLine;
				while ((htmlLine = input.readLine()) != null){
					html.append(htmlLine);
				}
				input.close();
				
				// Matches digits followed by ";url=" and captures everything after it to the end
				// of the page; for a page holding content="0;url=a/b.pdf"> the group is a/b.pdf">
				// and splitting on the double quote leaves a/b.pdf.
				Pattern exp = Pattern.compile("\\d+\\;url\\=(.*)");
				Matcher matcher = exp.matcher(html.toString());
				if(matcher.find()){
					String []tmp=matcher.group(1).split("\"");
					if((tmp.length!=0))
						link=tmp[0];
				}
			}
			catch(Exception ex){Log.d("Error on meta refresh : ",ex.toString());}
		}	
		// Keeps the type reported by the service even when a redirect link replaces mimeType
		// below.
		DetailedResult.mimeTypeUrl=mimeType;
		// Without a redirect the service URL is used, and getFilePath reads its content_name
		// header and appends the extension for the reported type.
		if(link==null){
			DetailedResult.contentUrl=urlToParse;
			DetailedResult.mimeType=mimeType;	
			DetailedResult.filePath=DetailedResult.getFilePath(mimeType,urlToParse);
		}
		else{
			DetailedResult.contentUrl=link;			
			// With a redirect the type is guessed from the link's extension, e.g. a/b.pdf gives
			// pdf and then application/pdf, and getFilePath takes the file name from the link's
			// last segment without adding an extension.
			DetailedResult.mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(link));
			DetailedResult.filePath=DetailedResult.getFilePath(DetailedResult.MIME_FROM_LINK,link);
		}
		// An unknown type becomes an empty string, which also stops DetailedResult.onResume from
		// starting another GetMimeType lookup, since it does so only while mimeType is null.
		if(DetailedResult.mimeType==null)
			DetailedResult.mimeType="";
			
		
		return "OK";
	}
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		mDialog.dismiss();
		// null means an error was already shown in doInBackground, so the Save screen opens only
		// on success.
		if(result!=null){
			DetailedResult.nextScreen();
		}
		// Releases the orientation lock from onPreExecute whether or not the lookup succeeded.
		DetailedResult.getDetailedAct().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}
}
