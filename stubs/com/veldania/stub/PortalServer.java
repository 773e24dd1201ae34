/*
 * Stand-in for the portal server the app talks to (www.portal.example, uid.portal.example and
 * www.shop.example): an HTTP server on 127.0.0.1 that answers every URL of UrlConfig and the
 * product detail URL of ProductDetailActivity from one JSON data file (shape: stubs/portal-data.json),
 * computing the paging, the src/cid filters, the counts and the branch projections itself. Image
 * paths in the data are relative to the data file and are served as http://www.portal.example/img/<path>.
 * A run maps the three host names to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
 */
package com.veldania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
	public static final String IMG_URL = "http://www.portal.example/img/";
	/** How many of the first products and news the home page shows. */
	public static final int HOME_COUNT = 4;

	private static final String[] CONTACT = { "companyName", "realName", "mail", "postCode", "phone",
			"mobile", "fax", "linkAddress", "companyUrl", "mobileUrl", "vShangUrl", "weiXinID", "lng", "lat",
			"weiboUrl", "appName", "email" };
	private static final String[] BRANCH = { "name", "linkname", "email", "postcode", "tel", "mobile", "fax",
			"address", "lng", "lat", "url" };

	private final HttpServer server;
	private final Path dir;
	private final JSONObject data;

	private PortalServer(File dataFile, int port) throws IOException {
		dir = dataFile.getAbsoluteFile().toPath().normalize().getParent();
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(dataFile + ": " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Serves the data file on 127.0.0.1:80. */
	public static PortalServer start(File dataFile) throws IOException {
		return start(dataFile, 80);
	}

	public static PortalServer start(File dataFile, int port) throws IOException {
		return new PortalServer(dataFile, port);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/")) {
				Path f = dir.resolve(path.substring(5)).normalize();
				if (f.startsWith(dir) && Files.isRegularFile(f)) {
					body = Files.readAllBytes(f);
					type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
				} else {
					code = 404;
					body = new byte[0];
				}
			} else {
				String json = answer(path, query(ex.getRequestURI().getRawQuery()));
				if (json == null) {
					code = 404;
					json = "";
				}
				body = json.getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			code = 500;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				String v = i < 0 ? "" : kv.substring(i + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** The JSON text for a request, or null (404) for an unknown path or t/method. */
	private String answer(String path, Map<String, String> q) throws JSONException {
		switch (path) {
		case "/space/interface/ydcp_getSections.php":
			return categories(data.optJSONArray("categories")).toString();
		case "/space/interface/ydcp_homepagedata.php":
			return home().toString();
		case "/space/interface/searchInfosByKw.php":
			return newsPage(q).toString();
		case "/space/interface/getInfoById.php":
			return newsDetail(q.get("id")).toString();
		case "/space/interface/ydcp_getBranch.php":
			return branches(q);
		case "/soaweb/handler.aspx":
			return "people.get".equals(q.get("method")) ? contact().toString() : null;
		case "/np/mobile":
			switch (String.valueOf(q.get("t"))) {
			case "catelist":
				return productCategories().toString();
			case "list":
				return productPage(q).toString();
			case "detail":
				return productDetail(q.get("id")).toString();
			}
		}
		return null;
	}

	private JSONArray list(String key) {
		JSONArray a = data.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private JSONObject object(String key) {
		JSONObject o = data.optJSONObject(key);
		return o == null ? new JSONObject() : o;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.optString(k));
		}
		return o;
	}

	/** A data image path as the URL the server serves it under; empty stays empty. */
	private static String img(String path) {
		return path.isEmpty() ? "" : IMG_URL + path;
	}

	private JSONObject find(String key, String id) {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** Items of the list whose field equals value (all of them for an empty value). */
	private List<JSONObject> filter(String key, String field, String value) {
		List<JSONObject> res = new ArrayList<JSONObject>();
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && (value == null || value.isEmpty() || value.equals(o.optString(field)))) {
				res.add(o);
			}
		}
		return res;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The items of page (from 1) of the given size. */
	private static List<JSONObject> page(List<JSONObject> all, String page, String size) {
		int n = Math.max(1, number(size, 10));
		int from = (Math.max(1, number(page, 1)) - 1) * n;
		return from >= all.size() ? new ArrayList<JSONObject>() : all.subList(from, Math.min(all.size(), from + n));
	}

	private static JSONArray categories(JSONArray from) throws JSONException {
		JSONArray res = new JSONArray();
		for (int i = 0; from != null && i < from.length(); i++) {
			JSONObject c = from.getJSONObject(i);
			JSONObject o = pick(c, "id", "name", "src");
			o.put("type", c.optInt("type"));
			o.put("isdef", c.optInt("isdef"));
			o.put("child", categories(c.optJSONArray("child")));
			res.put(o);
		}
		return res;
	}

	private JSONObject productCategories() throws JSONException {
		JSONArray cates = new JSONArray();
		JSONArray a = list("productCategories");
		for (int i = 0; i < a.length(); i++) {
			cates.put(pick(a.getJSONObject(i), "id", "name"));
		}
		return new JSONObject().put("cates", cates);
	}

	private JSONObject home() throws JSONException {
		JSONArray products = new JSONArray();
		for (JSONObject p : page(filter("products", "cid", ""), "1", "" + HOME_COUNT)) {
			products.put(new JSONObject().put("infoID", p.optString("id")).put("title", p.optString("title"))
					.put("desc", p.optString("intro")).put("img", img(p.optString("imageurl"))));
		}
		JSONArray news = new JSONArray();
		for (JSONObject n : page(filter("news", "src", ""), "1", "" + HOME_COUNT)) {
			news.put(pick(n, "id", "tit", "desc").put("img", img(n.optString("iurl"))));
		}
		JSONArray sliders = new JSONArray();
		JSONArray a = list("sliders");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			JSONObject p = find("products", s.optString("id"));
			sliders.put(new JSONObject().put("infoID", s.optString("id"))
					.put("title", p == null ? "" : p.optString("title")).put("img", img(s.optString("img"))));
		}
		JSONArray guide = new JSONArray();
		a = list("guideImages");
		for (int i = 0; i < a.length(); i++) {
			JSONObject g = a.getJSONObject(i);
			guide.put(pick(g, "pos", "ver").put("url", img(g.optString("url"))));
		}
		JSONObject company = object("company");
		JSONObject d = new JSONObject().put("products", products).put("news", news).put("sliderImgs", sliders)
				.put("img", guide)
				.put("company", pick(company, "igid", "appName", "introduction").put("logo", img(company.optString("logo"))));
		return new JSONObject().put("data", d);
	}

	private JSONObject newsPage(Map<String, String> q) throws JSONException {
		List<JSONObject> all = filter("news", "src", q.get("src"));
		JSONArray info = new JSONArray();
		for (JSONObject n : page(all, q.get("p"), q.get("cn"))) {
			info.put(pick(n, "id", "tit", "desc").put("iurl", img(n.optString("iurl"))));
		}
		return new JSONObject().put("ttl", "" + all.size()).put("info", info);
	}

	private JSONObject newsDetail(String id) throws JSONException {
		JSONObject n = find("news", id);
		if (n == null) {
			return new JSONObject().put("status", "404");
		}
		return pick(n, "id", "tit", "desc", "ctime", "text").put("iurl", img(n.optString("iurl"))).put("status", "200");
	}

	private JSONObject productPage(Map<String, String> q) throws JSONException {
		List<JSONObject> all = filter("products", "cid", q.get("cid"));
		JSONArray products = new JSONArray();
		for (JSONObject p : page(all, q.get("pnum"), q.get("psize"))) {
			products.put(new JSONObject().put("infoid", p.optString("id")).put("title", p.optString("title"))
					.put("intro", p.optString("intro")).put("infotype", "8")
					.put("imageurl", img(p.optString("imageurl"))));
		}
		return new JSONObject().put("totalnum", "" + all.size()).put("products", products);
	}

	/** images and attrs go out as JSON text, which Product parses itself. */
	private JSONObject productDetail(String id) throws JSONException {
		JSONObject p = find("products", id);
		if (p == null) {
			return new JSONObject().put("errorCode", "0");
		}
		JSONArray images = new JSONArray();
		JSONArray a = p.optJSONArray("images");
		for (int i = 0; a != null && i < a.length(); i++) {
			String url = img(a.optString(i));
			images.put(new JSONObject().put("smallimg", url).put("sourceimg", url));
		}
		JSONArray attrs = new JSONArray();
		a = p.optJSONArray("attrs");
		for (int i = 0; a != null && i < a.length(); i++) {
			attrs.put(pick(a.getJSONObject(i), "name", "value"));
		}
		return new JSONObject().put("errorCode", "1").put("infoid", p.optString("id"))
				.put("title", p.optString("title")).put("intro", p.optString("intro")).put("infotype", "8")
				.put("imageurl", img(p.optString("imageurl"))).put("images", images.toString())
				.put("attrs", attrs.toString()).put("desc", p.optString("desc"));
	}

	private JSONObject contact() throws JSONException {
		JSONObject c = object("contact");
		return pick(c, CONTACT).put("logo", img(c.optString("logo")));
	}

	/** All branches; getscnt=1 their count, gettel=1 name and tel, getaddr=1 name, address, lat, lng. */
	private String branches(Map<String, String> q) throws JSONException {
		JSONArray a = list("branches");
		if ("1".equals(q.get("getscnt"))) {
			return new JSONObject().put("ttl", "" + a.length()).toString();
		}
		String[] keys = "1".equals(q.get("gettel")) ? new String[] { "name", "tel" }
				: "1".equals(q.get("getaddr")) ? new String[] { "name", "address", "lat", "lng" } : BRANCH;
		JSONArray res = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			res.put(pick(a.getJSONObject(i), keys));
		}
		return res.toString();
	}
}
