// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README):
// collections, their search status and the searches, on the search servlet.
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchStatusFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.SearchStatusBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class SearchHandler {

	/** The collections of the session's VRE, by group name. */
	public static HashMap<String, List<CollectionBean>> getCollections(ServletURLBean conf, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException, NotFoundException,
			BadRequestException, XMLParsingException, CollectionsRetrievalFailureException {
		Element root = ServletClient.get(new CollectionsRetrievalFailureException("Collections retrieval failed"), conf,
				"/collections", "username", username, "sid", sid);
		HashMap<String, List<CollectionBean>> groups = new HashMap<String, List<CollectionBean>>();
		for (Element group : ServletClient.elements(root, "group")) {
			List<CollectionBean> collections = new ArrayList<CollectionBean>();
			for (Element collection : ServletClient.elements(group, "collection"))
				collections.add(new CollectionBean(collection.getAttribute("id"), collection.getAttribute("name")));
			groups.put(group.getAttribute("name"), collections);
		}
		return groups;
	}

	/** How the collections can be searched together, or null when they can't be searched. */
	public static SearchStatusBean getSearchStatus(ServletURLBean conf, List<String> collectionIds, String username, String sid)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException, NotFoundException,
			BadRequestException, XMLParsingException, SearchStatusFailureException {
		Element root = ServletClient.get(new SearchStatusFailureException("Search status failed"), conf, "/status",
				"username", username, "sid", sid, "collections", String.join(",", collectionIds));
		ArrayList<FieldBean> fields = new ArrayList<FieldBean>();
		for (Element field : ServletClient.elements(root, "field"))
			fields.add(new FieldBean(field.getAttribute("id"), field.getAttribute("name")));
		boolean fullText = Boolean.parseBoolean(root.getAttribute("fulltext"));
		if (!fullText && fields.isEmpty())
			return null;
		return new SearchStatusBean(fullText, fields);
	}

	/** Results of the collections in which every term is found. */
	public static List<ResultBean> submitFullTextSearch(ServletURLBean conf, String terms, List<String> collectionIds,
			String username, String sid, int max) throws ServletURLRetrievalException, PropertiesFileRetrievalException,
			UnauthorizedException, NotFoundException, BadRequestException, XMLParsingException, SearchFailureException {
		return search(conf, "/search", "username", username, "sid", sid, "collections", String.join(",", collectionIds),
				"terms", terms, "max", String.valueOf(max));
	}

	/** Results of the collections that meet every criterion. */
	public static List<ResultBean> submitAdvancedSearch(ServletURLBean conf, List<CriterionBean> criteria,
			List<String> collectionIds, String username, String sid, int max) throws ServletURLRetrievalException,
			PropertiesFileRetrievalException, UnauthorizedException, NotFoundException, BadRequestException,
			XMLParsingException, SearchFailureException {
		List<String> params = new ArrayList<String>(Arrays.asList("username", username, "sid", sid, "collections",
				String.join(",", collectionIds), "max", String.valueOf(max)));
		for (CriterionBean criterion : criteria) {
			params.add("field");
			params.add(criterion.getFieldId());
			params.add("term");
			params.add(criterion.getTerm());
		}
		return search(conf, "/search", params.toArray(new String[0]));
	}

	/** A full-text search in all collections, with no sign-in. */
	public static List<ResultBean> submitGenericSearch(ServletURLBean conf, String terms, int max)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException, NotFoundException,
			BadRequestException, XMLParsingException, SearchFailureException {
		return search(conf, "/generic", "terms", terms, "max", String.valueOf(max));
	}

	private static List<ResultBean> search(ServletURLBean conf, String path, String... params)
			throws ServletURLRetrievalException, PropertiesFileRetrievalException, UnauthorizedException, NotFoundException,
			BadRequestException, XMLParsingException, SearchFailureException {
		Element root = ServletClient.get(new SearchFailureException("Search failed"), conf, path, params);
		List<ResultBean> results = new ArrayList<ResultBean>();
		for (Element result : ServletClient.elements(root, "result")) {
			ArrayList<FieldBean> record = new ArrayList<FieldBean>();
			for (Element field : ServletClient.elements(result, "field"))
				record.add(new FieldBean(field.getTextContent(), field.getAttribute("name")));
			results.add(new ResultBean(result.getAttribute("uri"), record));
		}
		return results;
	}
}
