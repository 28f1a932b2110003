/*
 * Looks up the MIME type of every object in QuickResults.allResults in the background and passes
 * it to QuickResults.changeImage for that row's icon. Found types are cached in
 * QuickResults.mimetypes, keyed by object URI, so rows already looked up cost no request. The
 * server address comes from the shared preferences that QuickResults exposes.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.content.Context;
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

class SetImagesQ extends AsyncTask<Void, Void, Void>{

	Context context;
	
	SetImagesQ(Context context){
		this.context=context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// If no host was ever saved, the string "NA" is used as the host. The port falls back to
		// "8888", and the scheme is "https" only when the "https_enable" box is ticked.
		String host = QuickResults.preferences.getString("host", "NA");
    	boolean protocol = QuickResults.preferences.getBoolean("https_enable",false);
     	String port  = QuickResults.preferences.getString("port", "8888");
     	ServletURLBean conf = new ServletURLBean(protocol?"https":"http",host,port);
		// The cancel check runs before each row, so a cancelled task starts no further requests,
		// though any request already under way still runs to its end.
		for (int i = 0 ; i < QuickResults.allResults.size(); i++) {
			if (isCancelled())
   				break;
			String objectURI = QuickResults.allResults.get(i).getObjectURI();
			// A cache miss triggers one request. A hit takes the else branch and reapplies the
			// cached type, so a new screen still gets its icons without any network traffic.
			if (QuickResults.mimetypes.get(objectURI) == null) {
				try {
					String mime = ContentViewerHandler.getGCubeObjectMimeType(conf,objectURI);
					// Cancelled during the request: the screen may have been recreated, and its
					// icons may not exist yet.
					if (isCancelled())
						break;
					if (mime != null) {
						QuickResults.changeImage(i,mime);
						QuickResults.mimetypes.put(objectURI, mime);
					} else {
						QuickResults.changeImage(i,"unknown/unknown");
						QuickResults.mimetypes.put(objectURI, "unknown/unknown");
					}
				} catch (ServletURLRetrievalException
						| PropertiesFileRetrievalException
						| UnauthorizedException | NotFoundException
						| BadRequestException | ContentInfoFailureException
						| XMLParsingException e) {
					// On a failure nothing is cached and no icon is changed, so the next run of
					// this task tries that object again.
					Log.d("SetImagesQ", e.toString());
				} 
			} else {
				QuickResults.changeImage(i,QuickResults.mimetypes.get(objectURI));
			}
		}
		return null;
	}

	
}
