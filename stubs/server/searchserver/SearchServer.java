// Stand-in for the search servlet that the app's library talks to, which can't be had (see README).
// It answers in XML from data.xml beside it: sign-in and sessions, VREs, collections, search status,
// searches, and the mime type and content of the records' objects.
// Run: java stubs/server/searchserver/SearchServer.java [port]   (default 8888, the app's default)
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchServer {
	public static final String DATA = "stubs/server/searchserver/data.xml";
	static final String ANY_FIELD = "allIndexes";

	private final Element data;
	private final HttpServer server;
	/** session id -> user name */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** session id -> the path of the VRE chosen for it */
	private final Map<String, String> vres = new ConcurrentHashMap<>();

	/** An answer that isn't 200: its HTTP status. */
	static class Status extends Exception {
		final int code;

		Status(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	public SearchServer(int port) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA)).getDocumentElement();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		SearchServer server = new SearchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
		System.out.println("Search servlet stand-in on http://127.0.0.1:" + server.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/content/")) {
				// /content/{uri}[/name]: the record's content
				Element record = content(path.split("/")[2], query);
				String text = record.getTextContent();
				if (record.getAttribute("encoding").equals("base64"))
					body = Base64.getMimeDecoder().decode(text);
				else
					body = text.replace("{base}", "http://" + exchange.getRequestHeaders().getFirst("Host"))
							.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", record.getAttribute("mime"));
				exchange.getResponseHeaders().set("content_name", record.getAttribute("file"));
			} else {
				body = answer(path, query).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			}
		} catch (Status e) {
			status = e.code;
			body = new byte[0];
		} catch (RuntimeException e) {
			status = 500;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, List<String>> query) throws Status {
		switch (path) {
		case "/signin": {
			Element user = user(one(query, "username"));
			if (user == null || !user.getAttribute("password").equals(one(query, "password")))
				throw new Status(401);
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, user.getAttribute("name"));
			return "<sid>" + sid + "</sid>";
		}
		case "/signout":
			session(query);
			vres.remove(one(query, "sid"));
			sessions.remove(one(query, "sid"));
			return "<ok/>";
		case "/vres": {
			StringBuilder xml = new StringBuilder("<vres>");
			for (Element vre : children(user(session(query)), "vre"))
				xml.append("<vre>").append(escape(vre.getTextContent())).append("</vre>");
			return xml.append("</vres>").toString();
		}
		case "/setvre": {
			String vre = one(query, "vre");
			boolean member = children(user(session(query)), "vre").stream().anyMatch(v -> v.getTextContent().equals(vre));
			if (!member)
				throw new Status(404);
			vres.put(one(query, "sid"), vre);
			return "<ok/>";
		}
		case "/collections": {
			StringBuilder xml = new StringBuilder("<groups>");
			for (Element group : children(chosenVre(query), "group")) {
				xml.append("<group name=\"").append(escape(group.getAttribute("name"))).append("\">");
				for (Element collection : children(group, "collection"))
					xml.append("<collection id=\"").append(escape(collection.getAttribute("id")))
							.append("\" name=\"").append(escape(collection.getAttribute("name"))).append("\"/>");
				xml.append("</group>");
			}
			return xml.append("</groups>").toString();
		}
		case "/status":
			return status(chosenCollections(query));
		case "/search":
			return search(chosenCollections(query), query);
		case "/generic":
			return search(children(data, "collection"), query);
		case "/mimetype":
			return "<mimetype>" + escape(content(one(query, "uri"), query).getAttribute("mime")) + "</mimetype>";
		default:
			throw new Status(404);
		}
	}

	/** Full text if every collection has it; the fields they share, with allIndexes before them. */
	private String status(List<Element> collections) {
		boolean fullText = collections.stream().allMatch(c -> c.getAttribute("fulltext").equals("true"));
		List<Element> common = new ArrayList<>(children(collections.get(0), "field"));
		for (Element collection : collections)
			common.removeIf(f -> children(collection, "field").stream().noneMatch(g -> g.getAttribute("id").equals(f.getAttribute("id"))));
		StringBuilder xml = new StringBuilder("<status fulltext=\"" + fullText + "\">");
		if (!common.isEmpty())
			xml.append("<field id=\"" + ANY_FIELD + "\" name=\"" + ANY_FIELD + "\"/>");
		for (Element field : common)
			xml.append("<field id=\"").append(escape(field.getAttribute("id"))).append("\" name=\"")
					.append(escape(field.getAttribute("name"))).append("\"/>");
		return xml.append("</status>").toString();
	}

	/**
	 * With terms, the records in which every term is in some field; with field and term pairs, the
	 * records that hold each term in its field (allIndexes: in any field). At most max of them.
	 */
	private String search(List<Element> collections, Map<String, List<String>> query) throws Status {
		List<String[]> criteria = new ArrayList<>();
		List<String> fields = query.getOrDefault("field", List.of());
		List<String> terms = query.getOrDefault("term", List.of());
		if (fields.size() != terms.size())
			throw new Status(400);
		for (int i = 0; i < fields.size(); i++)
			criteria.add(new String[] { fields.get(i), terms.get(i) });
		if (query.containsKey("terms"))
			for (String term : one(query, "terms").trim().split("\\s+"))
				criteria.add(new String[] { ANY_FIELD, term });
		if (criteria.isEmpty())
			throw new Status(400);
		int max;
		try {
			max = Integer.parseInt(one(query, "max"));
		} catch (NumberFormatException e) {
			throw new Status(400);
		}
		StringBuilder xml = new StringBuilder("<results>");
		for (Element collection : collections) {
			List<Element> recordFields = children(collection, "field");
			for (Element record : children(collection, "record")) {
				if (max == 0)
					return xml.append("</results>").toString();
				if (recordFields.isEmpty() || !criteria.stream().allMatch(c -> matches(record, recordFields, c[0], c[1])))
					continue;
				max--;
				xml.append("<result uri=\"").append(escape(record.getAttribute("uri"))).append("\">");
				for (Element field : recordFields)
					if (record.hasAttribute(field.getAttribute("id")))
						xml.append("<field name=\"").append(escape(field.getAttribute("name"))).append("\">")
								.append(escape(record.getAttribute(field.getAttribute("id")))).append("</field>");
				xml.append("</result>");
			}
		}
		return xml.append("</results>").toString();
	}

	private static boolean matches(Element record, List<Element> fields, String field, String term) {
		String wanted = term.toLowerCase(Locale.ROOT);
		return fields.stream().map(f -> f.getAttribute("id"))
				.filter(id -> field.equals(ANY_FIELD) || field.equals(id))
				.anyMatch(id -> record.getAttribute(id).toLowerCase(Locale.ROOT).contains(wanted));
	}

	/** The record of the object; anyone may ask, but a session that is given must be a live one. */
	private Element content(String uri, Map<String, List<String>> query) throws Status {
		if (query.containsKey("sid"))
			session(query);
		String wanted = URLDecoder.decode(uri, StandardCharsets.UTF_8);
		for (Element record : children(data, "record"))
			if (record.getAttribute("uri").equals(wanted))
				return record;
		throw new Status(404);
	}

	/** The user name of the live session that the query names. */
	private String session(Map<String, List<String>> query) throws Status {
		String user = sessions.get(String.valueOf(one(query, "sid")));
		if (user == null || (query.containsKey("username") && !user.equals(one(query, "username"))))
			throw new Status(401);
		return user;
	}

	private Element chosenVre(Map<String, List<String>> query) throws Status {
		session(query);
		String path = vres.get(one(query, "sid"));
		if (path == null)
			throw new Status(400);
		for (Element vre : children(data, "vre"))
			if (vre.getAttribute("path").equals(path))
				return vre;
		throw new Status(404);
	}

	/** The collections of the chosen VRE that the query names. */
	private List<Element> chosenCollections(Map<String, List<String>> query) throws Status {
		Element vre = chosenVre(query);
		String ids = one(query, "collections");
		if (ids == null || ids.isEmpty())
			throw new Status(400);
		List<Element> chosen = new ArrayList<>();
		for (String id : ids.split(",")) {
			Element collection = children(vre, "collection").stream().filter(c -> c.getAttribute("id").equals(id))
					.findFirst().orElseThrow(() -> new Status(404));
			chosen.add(collection);
		}
		return chosen;
	}

	private Element user(String name) {
		for (Element user : children(data, "user"))
			if (user.getAttribute("name").equals(name))
				return user;
		return null;
	}

	private static List<Element> children(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> ret = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			ret.add((Element) nodes.item(i));
		return ret;
	}

	private static String one(Map<String, List<String>> query, String name) {
		List<String> values = query.get(name);
		return values == null ? null : values.get(0);
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> query = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] nameValue = Arrays.copyOf(pair.split("=", 2), 2);
				query.computeIfAbsent(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
						.add(nameValue[1] == null ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		return query;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
