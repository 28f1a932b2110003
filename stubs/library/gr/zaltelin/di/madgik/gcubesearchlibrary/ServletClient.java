// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README):
// sends the library's requests to the search servlet and reads its XML answers.
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

final class ServletClient {

	private ServletClient() {
	}

	/** The servlet's address; without a host or a port there is nothing to ask. */
	static String base(ServletURLBean conf) throws PropertiesFileRetrievalException {
		if (conf.getHost() == null || conf.getHost().length() == 0 || conf.getPort() == null || conf.getPort().length() == 0)
			throw new PropertiesFileRetrievalException("No servlet host or port");
		return conf.getProtocol() + "://" + conf.getHost() + ":" + conf.getPort();
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The URL of path with the given name, value pairs as its query; pairs with a null value are left out. */
	static String url(ServletURLBean conf, String path, String... params) throws PropertiesFileRetrievalException {
		StringBuilder url = new StringBuilder(base(conf)).append(path);
		char separator = '?';
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] == null)
				continue;
			url.append(separator).append(params[i]).append('=').append(encode(params[i + 1]));
			separator = '&';
		}
		return url.toString();
	}

	/**
	 * Asks the servlet and returns the root of its XML answer. HTTP 400, 401 and 404 throw their
	 * exceptions, any other failure status throws failure.
	 */
	static <E extends Exception> Element get(E failure, ServletURLBean conf, String path, String... params)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException,
			NotFoundException, BadRequestException, XMLParsingException, E {
		String url = url(conf, path, params);
		HttpURLConnection connection;
		int status;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			status = connection.getResponseCode();
		} catch (IOException e) {
			throw new ServletURLRetrievalException(url + ": " + e);
		}
		switch (status) {
		case HttpURLConnection.HTTP_OK:
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			throw new BadRequestException(url);
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new UnauthorizedException(url);
		case HttpURLConnection.HTTP_NOT_FOUND:
			throw new NotFoundException(url);
		default:
			throw failure;
		}
		try (InputStream in = connection.getInputStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw new ServletURLRetrievalException(url + ": " + e);
		} catch (ParserConfigurationException | SAXException e) {
			throw new XMLParsingException(url + ": " + e);
		}
	}

	static List<Element> elements(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> ret = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
			ret.add((Element) nodes.item(i));
		return ret;
	}
}
