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

//this class is a background task that retrieves the mime type of each result
//object (cached in Results.mimetypes) and updates its image; it stops when cancelled

class SetImages extends AsyncTask<Void,Void,Void> {
	Context context = null;
	SetImages(Context context) {
		this.context = context;
	}
	

	@Override
	protected Void doInBackground(Void... par) {
		
		// The defaults "NA", false and "8888" apply only when the preferences hold no value.
		// https_enable picks the URL scheme.
		String host = Results.preferences.getString("host","NA");
		boolean protocol = Results.preferences.getBoolean("https_enable",false);
		String port = Results.preferences.getString("port", "8888");
		ServletURLBean conf;
		if(protocol)
			conf = new ServletURLBean("https",host,port);
		else
			conf = new ServletURLBean("http",host,port);
		// Cancellation is checked once per result, so a request already running finishes, but its
		// answer is dropped. The size is read again on every pass.
		for(int i=0; i<Results.allResults.size() && !isCancelled(); i++) {
			String objectURI = Results.allResults.get(i).getObjectURI();
			// On a cache hit the image is still updated but no request is made.
			if(Results.mimetypes.get(objectURI)==null) {
				try {
					String mime = ContentViewerHandler.getGCubeObjectMimeType(conf, objectURI,Results.username,Results.sid);
					// Cancelled during the request: the screen may have been recreated, and its
					// icons may not exist yet.
					if(isCancelled())
						break;
					if(mime!=null) {
						Results.changeImage(i, mime);
						Results.mimetypes.put(objectURI,mime);
					} else {
						// A null mime type is cached as "unknown/unknown", so that object is not
						// asked for again.
						Results.changeImage(i, "unknown/unknown");
						Results.mimetypes.put(objectURI, "unknown/unknown");
					}
				} catch (ServletURLRetrievalException e) {
					Log.d("ServletUrlException", e.toString());
				} catch (PropertiesFileRetrievalException e) {
					Log.d("PropertiesFileRetrievalException", e.toString());
				} catch (UnauthorizedException e) {
					Log.d("UnauthorizedExceptionException", e.toString());
				} catch (NotFoundException e) {
					Log.d("NotFoundException", e.toString());
				} catch (BadRequestException e) {
					Log.d("BadRequestException", e.toString());
				} catch (ContentInfoFailureException e) {
					Log.d("ContentInfoFailureException", e.toString());
				} catch (XMLParsingException e) {
					Log.d("XMLParsingException", e.toString());
				}
			} else
				Results.changeImage(i, Results.mimetypes.get(objectURI));

		}
		return null;
	}
}
