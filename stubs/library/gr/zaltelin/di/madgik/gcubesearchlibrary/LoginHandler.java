// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README):
// sessions and virtual research environments (VREs) on the search servlet.
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class LoginHandler {

	/** Signs the user in and returns the new session id. */
	public static String signIn(ServletURLBean conf, String username, String password)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException, PropertiesFileRetrievalException {
		try {
			return ServletClient.get(new ServletURLRetrievalException("Sign-in failed"), conf, "/signin",
					"username", username, "password", password).getTextContent();
		} catch (BadRequestException e) {
			throw new UnauthorizedException(e.getMessage());
		} catch (XMLParsingException e) {
			throw new ServletURLRetrievalException(e.getMessage());
		}
	}

	/** Ends the session. */
	public static void signOut(ServletURLBean conf, String sid) throws ServletURLRetrievalException,
			PropertiesFileRetrievalException, UnauthorizedException, NotFoundException, BadRequestException, XMLParsingException {
		ServletClient.get(new ServletURLRetrievalException("Sign-out failed"), conf, "/signout", "sid", sid);
	}

	/** The full paths of the user's VREs, such as /gcube/devsec/devVRE. */
	public static ArrayList<String> getVres(ServletURLBean conf, String username, String sid) throws ServletURLRetrievalException,
			PropertiesFileRetrievalException, UnauthorizedException, NotFoundException, BadRequestException, XMLParsingException {
		Element root = ServletClient.get(new ServletURLRetrievalException("VRE retrieval failed"), conf, "/vres",
				"username", username, "sid", sid);
		ArrayList<String> vres = new ArrayList<String>();
		for (Element vre : ServletClient.elements(root, "vre"))
			vres.add(vre.getTextContent());
		return vres;
	}

	/** Makes vre the VRE whose collections the session searches. */
	public static void setVre(ServletURLBean conf, String username, String sid, String vre) throws ServletURLRetrievalException,
			PropertiesFileRetrievalException, UnauthorizedException, NotFoundException, BadRequestException, XMLParsingException {
		ServletClient.get(new ServletURLRetrievalException("Setting the VRE failed"), conf, "/setvre",
				"username", username, "sid", sid, "vre", vre);
	}
}
