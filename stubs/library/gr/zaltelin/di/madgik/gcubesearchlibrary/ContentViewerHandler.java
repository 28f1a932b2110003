// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README):
// the mime type and the content URL of a result's object on the search servlet.
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.net.MalformedURLException;
import java.net.URL;

public class ContentViewerHandler {

	public static String getGCubeObjectMimeType(ServletURLBean conf, String objectURI) throws ServletURLRetrievalException,
			PropertiesFileRetrievalException, UnauthorizedException, NotFoundException, BadRequestException,
			ContentInfoFailureException, XMLParsingException {
		return getGCubeObjectMimeType(conf, objectURI, null, null);
	}

	public static String getGCubeObjectMimeType(ServletURLBean conf, String objectURI, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException, NotFoundException,
			BadRequestException, ContentInfoFailureException, XMLParsingException {
		return ServletClient.get(new ContentInfoFailureException("Content info failed"), conf, "/mimetype",
				"uri", objectURI, "username", username, "sid", sid).getTextContent();
	}

	public static String getGCubeObjectContentURL(ServletURLBean conf, String objectURI)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException {
		return getGCubeObjectContentURL(conf, objectURI, null, null);
	}

	/** The URL of the object's content on the servlet; it makes no request. */
	public static String getGCubeObjectContentURL(ServletURLBean conf, String objectURI, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException {
		String url = ServletClient.url(conf, "/content/" + ServletClient.encode(objectURI), "username", username, "sid", sid);
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			throw new ServletURLRetrievalException(url + ": " + e);
		}
		return url;
	}
}
