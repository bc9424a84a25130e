// Stand-in for the network services the app calls (YouTube Data API v3 and video info, the search-suggestion service, DailyMotion's API and embed page, the app's own notice server, media and thumbnail files); used by the tests and the start command only.
package com.telvomex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** In-process HTTP server answering, from stubs/catalogue.json, the requests the app makes to its network services. */
@SuppressWarnings("unchecked") // json-simple's JSONObject and JSONArray are raw collections
public final class StubServer {
	private static final Pattern ISO_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final String CURSOR = "CURSOR";
	/** The media formats served, in pairs of equal size: a stream's length is its item's size times (index / 2 + 1). */
	private static final List<String> FORMATS = Arrays.asList("36", "h264_ld", "18", "h264", "22", "h264_hd", "h264_hd1080");

	private final HttpServer http;
	private final ExecutorService pool;
	/** Catalogue entries by id, in catalogue order. */
	private final Map<String, JSONObject> videoById, playlistById, dmById;
	private final JSONObject notice;
	private final byte[] thumbnail;

	/** A request the server refuses, answered as an error JSON with the given status. */
	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private StubServer(JSONObject catalogue, byte[] thumbnail) throws IOException {
		this.videoById = byId(catalogue.get("youtube"));
		this.playlistById = byId(catalogue.get("playlists"));
		this.dmById = byId(catalogue.get("dailymotion"));
		this.notice = (JSONObject) catalogue.get("notice");
		this.thumbnail = thumbnail;
		this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Loads stubs/catalogue.json and stubs/thumbnail.png from the working directory and starts serving on a free port. */
	public static StubServer start() throws IOException {
		File stubs = new File(System.getProperty("user.dir"), "stubs");
		JSONObject catalogue;
		try (Reader in = Files.newBufferedReader(new File(stubs, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
			catalogue = (JSONObject) new JSONParser().parse(in);
		} catch (ParseException e) {
			throw new IOException("bad stubs/catalogue.json: " + e, e);
		}
		StubServer server = new StubServer(catalogue, Files.readAllBytes(new File(stubs, "thumbnail.png").toPath()));
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private static Map<String, JSONObject> byId(Object array) {
		Map<String, JSONObject> index = new LinkedHashMap<String, JSONObject>();
		for (Object item : (List<Object>) array) {
			index.put(str((JSONObject) item, "id"), (JSONObject) item);
		}
		return index;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			try {
				route(ex, path, q);
			} catch (Refusal r) {
				sendJson(ex, r.code, error(r.code, r.getMessage()));
			} catch (RuntimeException e) {
				sendJson(ex, 500, error(500, "stub server failure: " + e));
			}
		} catch (IOException e) {
			// The client hung up (possibly after reading only the headers); nothing to do.
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		if (path.endsWith("/notice")) {
			if (!"POST".equals(ex.getRequestMethod())) {
				throw new Refusal(405, "notice expects POST");
			}
			byte[] buffer = new byte[4096];
			while (ex.getRequestBody().read(buffer) >= 0) {
				// drain the form body; the notice does not depend on it
			}
			sendJson(ex, 200, notice);
		} else if (path.startsWith("/youtube/v3/")) {
			// Any non-empty key is accepted, whereas the real YouTube Data API rejects keys it
			// does not recognise.
			if (q.get("key") == null || q.get("key").isEmpty()) {
				throw new Refusal(403, "The request is missing a valid API key.");
			}
			String endpoint = path.substring("/youtube/v3/".length());
			sendJson(ex, 200, endpoint.equals("search") ? search(q) : endpoint.equals("videos") ? videoList(q)
					: endpoint.equals("playlistItems") ? playlistItems(q) : endpoint.equals("playlists") ? playlistList(q)
					: refuse(404, "no such endpoint: " + path));
		} else if (path.equals("/get_video_info")) {
			send(ex, 200, "text/plain; charset=UTF-8", videoInfo(q.get("video_id")).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/complete/search")) {
			send(ex, 200, "text/javascript; charset=UTF-8", suggestions(q.get("q")).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/videos")) {
			sendJson(ex, 200, dailymotionList(q));
		} else if (path.startsWith("/embed/video/") && dmById.containsKey(path.substring("/embed/video/".length()))) {
			send(ex, 200, "text/html; charset=UTF-8", embedPage(path.substring("/embed/video/".length())).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/media/")) {
			media(ex, path.substring("/media/".length()));
		} else if (path.startsWith("/thumb/")) {
			// Every id gets the same PNG, whereas the real services serve each video's own
			// thumbnail.
			send(ex, 200, "image/png", thumbnail);
		} else {
			throw new Refusal(404, "not found: " + path);
		}
	}

	// ---- YouTube Data API v3 ----

	private JSONObject search(Map<String, String> q) {
		boolean wantPlaylists = "playlist".equals(q.get("type"));
		// Matching is only by title words, and parameters other than q, type, maxResults and
		// pageToken are ignored, unlike the real search, which also honours options such as order.
		List<JSONObject> rows = titled((wantPlaylists ? playlistById : videoById).values(), q.get("q"));
		JSONObject answer = obj("kind", "youtube#searchListResponse");
		JSONArray items = new JSONArray();
		for (JSONObject row : page(rows, q, answer)) {
			String id = str(row, "id");
			JSONObject snippet = snippet(row, id);
			// The real API returns a description in search snippets; here it is always empty.
			snippet.put("description", "");
			items.add(obj("kind", "youtube#searchResult", "snippet", snippet, "id", wantPlaylists
					? obj("kind", "youtube#playlist", "playlistId", id) : obj("kind", "youtube#video", "videoId", id)));
		}
		answer.put("pageInfo", obj("totalResults", rows.size(), "resultsPerPage", items.size()));
		answer.put("items", items);
		return answer;
	}

	private JSONObject videoList(Map<String, String> q) {
		JSONObject answer = obj("kind", "youtube#videoListResponse");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (q.get("id") != null) {
			for (String id : q.get("id").split(",")) {
				if (videoById.containsKey(id.trim())) {
					rows.add(videoById.get(id.trim()));
				}
			}
		} else if ("mostPopular".equals(q.get("chart"))) {
			String category = q.get("videoCategoryId");
			for (JSONObject v : videoById.values()) {
				if (category == null || category.isEmpty() || category.equals(str(v, "categoryId"))) {
					rows.add(v);
				}
			}
			rows.sort((a, b) -> Long.compare(num(b, "viewCount"), num(a, "viewCount")));
			rows = page(rows, q, answer);
		} else {
			throw new Refusal(400, "videos needs id or chart=mostPopular");
		}
		JSONArray items = new JSONArray();
		for (JSONObject v : rows) {
			JSONObject snippet = snippet(v, str(v, "id"));
			snippet.put("categoryId", str(v, "categoryId"));
			items.add(obj("kind", "youtube#video", "id", str(v, "id"), "snippet", snippet,
					"contentDetails", obj("duration", str(v, "duration")),
					"statistics", obj("viewCount", String.valueOf(num(v, "viewCount")))));
		}
		answer.put("items", items);
		return answer;
	}

	private JSONObject playlistItems(Map<String, String> q) {
		JSONObject playlist = playlistById.get(q.get("playlistId"));
		if (playlist == null) {
			throw new Refusal(404, "playlist not found: " + q.get("playlistId"));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object id : (List<?>) playlist.get("videos")) {
			rows.add(videoById.get(id));
		}
		int offset = offset(q.get("pageToken"));
		JSONObject answer = obj("kind", "youtube#playlistItemListResponse");
		List<JSONObject> slice = page(rows, q, answer);
		JSONArray items = new JSONArray();
		for (int i = 0; i < slice.size(); i++) {
			JSONObject v = slice.get(i);
			JSONObject snippet = snippet(v, str(v, "id"));
			snippet.put("channelTitle", str(playlist, "channel"));
			snippet.put("playlistId", str(playlist, "id"));
			snippet.put("position", offset + i);
			snippet.put("resourceId", obj("kind", "youtube#video", "videoId", str(v, "id")));
			items.add(obj("kind", "youtube#playlistItem", "snippet", snippet));
		}
		answer.put("items", items);
		return answer;
	}

	private JSONObject playlistList(Map<String, String> q) {
		JSONArray items = new JSONArray();
		for (String id : (q.get("id") == null ? "" : q.get("id")).split(",")) {
			JSONObject p = playlistById.get(id.trim());
			if (p != null) {
				items.add(obj("kind", "youtube#playlist", "id", str(p, "id"), "snippet", snippet(p, str(p, "id")),
						"contentDetails", obj("itemCount", ((List<?>) p.get("videos")).size())));
			}
		}
		return obj("kind", "youtube#playlistListResponse", "items", items);
	}

	/** Snippet fields shared by videos and playlists: publishedAt, title, channelTitle and the thumbnail. */
	private JSONObject snippet(JSONObject row, String thumbId) {
		return obj("publishedAt", str(row, "publishedAt"), "title", str(row, "title"), "channelTitle", str(row, "channel"),
				"thumbnails", obj("default", obj("url", thumbUrl(thumbId))));
	}

	/** Cuts one page out of rows per maxResults/pageToken and records nextPageToken in answer while rows remain. */
	private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> q, JSONObject answer) {
		int max = intParam(q, "maxResults", 5);
		if (max < 0 || max > 50) {
			throw new Refusal(400, "maxResults must be between 0 and 50");
		}
		int from = Math.min(offset(q.get("pageToken")), rows.size());
		int to = Math.min(from + max, rows.size());
		if (max > 0 && to < rows.size()) {
			// Tokens are CURSOR followed by the next row offset, so a first page of 5 yields
			// CURSOR5. The YouTube API hands out opaque tokens instead, so only tokens made here
			// are accepted back by offset.
			answer.put("nextPageToken", CURSOR + to);
		}
		return rows.subList(from, to);
	}

	private static int offset(String pageToken) {
		if (pageToken == null || pageToken.isEmpty()) {
			return 0;
		}
		if (!pageToken.matches(CURSOR + "\\d{1,9}")) {
			throw new Refusal(400, "invalid pageToken: " + pageToken);
		}
		return Integer.parseInt(pageToken.substring(CURSOR.length()));
	}

	// ---- YouTube video info and search suggestions ----

	private String videoInfo(String id) throws UnsupportedEncodingException {
		JSONObject v = id == null ? null : videoById.get(id);
		if (v == null) {
			return "status=fail&errorcode=150&reason=" + enc("video not found");
		}
		String[][] formats = {{"36", "video/3gpp", "small"}, {"18", "video/mp4", "medium"}, {"22", "video/mp4", "hd720"}};
		List<String> map = new ArrayList<String>();
		for (String[] f : formats) {
			map.add("itag=" + f[0] + "&url=" + enc(baseUrl() + "/media/" + id + "/" + f[0]) + "&type=" + enc(f[1]) + "&quality=" + f[2]);
		}
		return "status=ok&video_id=" + enc(id) + "&title=" + enc(str(v, "title")) + "&length_seconds="
				+ seconds(str(v, "duration")) + "&url_encoded_fmt_stream_map=" + enc(String.join(",", map));
	}

	private String suggestions(String q) {
		String prefix = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
		JSONArray list = new JSONArray();
		for (JSONObject v : videoById.values()) {
			String title = str(v, "title").toLowerCase(Locale.ROOT);
			boolean hit = title.startsWith(prefix);
			for (String word : title.split("\\s+")) {
				hit |= word.startsWith(prefix);
			}
			if (!prefix.isEmpty() && hit && list.size() < 10) {
				list.add(Arrays.asList(title, 0));
			}
		}
		return "window.google.ac.h([" + JSONValue.toJSONString(q == null ? "" : q) + "," + list.toJSONString() + ",{\"k\":1}])";
	}

	// ---- DailyMotion ----

	private JSONObject dailymotionList(Map<String, String> q) {
		int limit = intParam(q, "limit", 10);
		int page = intParam(q, "page", 1);
		if (limit < 1 || page < 1) {
			throw new Refusal(400, "limit and page must be positive");
		}
		List<JSONObject> rows = titled(dmById.values(), q.get("search"));
		if ("rated".equals(q.get("sort"))) {
			rows.sort((a, b) -> Long.compare(num(b, "views"), num(a, "views")));
		}
		JSONArray list = new JSONArray();
		long from = (long) (page - 1) * limit;
		for (long i = from; i < Math.min(from + limit, rows.size()); i++) {
			JSONObject v = rows.get((int) i);
			list.add(obj("id", str(v, "id"), "title", str(v, "title"), "duration", num(v, "duration"),
					"owner.username", str(v, "owner"), "thumbnail_120_url", thumbUrl(str(v, "id")),
					"created_time", num(v, "created"), "views_total", num(v, "views")));
		}
		return obj("page", page, "limit", limit, "explicit", false, "total", rows.size(),
				"has_more", from + limit < rows.size(), "list", list);
	}

	private String embedPage(String id) {
		JSONObject v = dmById.get(id);
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("title", str(v, "title"));
		// "formats" in the catalogue limits the streams a video has; without it it has all four
		JSONArray formats = (JSONArray) v.get("formats");
		for (String format : new String[] {"h264", "h264_ld", "h264_hd", "h264_hd1080"}) {
			if (formats == null || formats.contains(format))
				info.put("stream_" + format + "_url", baseUrl() + "/media/" + id + "/" + format);
		}
		// The page holds only the title and the info object with stream URLs, far less than the
		// real embed page, so only a reader of info's stream_*_url keys finds what it needs.
		return "<!DOCTYPE html>\n<html><head><title>" + str(v, "title").replace("<", "&lt;") + "</title></head><body>\n<script>\n"
				+ "var info = " + JSONValue.toJSONString(info) + ",\n    config = {};\n</script>\n</body></html>\n";
	}

	// ---- media and thumbnails ----

	private void media(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		String id = slash < 0 ? rest : rest.substring(0, slash);
		String format = slash < 0 ? "" : rest.substring(slash + 1);
		JSONObject item = videoById.containsKey(id) ? videoById.get(id) : dmById.get(id);
		if (item == null || !FORMATS.contains(format)) {
			throw new Refusal(404, "no such media: " + rest);
		}
		// A stream's length comes from the item's catalogue size and its format. For example, "22"
		// is at index 4, so 4 / 2 + 1 = 3, and a size of 1000 gives 3000 bytes.
		long length = num(item, "size") * (FORMATS.indexOf(format) / 2 + 1);
		long start = 0, end = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				end = Math.min(Long.parseLong(m.group(2)), length - 1);
			}
			if (start >= length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				throw new Refusal(416, "range not satisfiable: " + range);
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		byte[] body = new byte[(int) (end - start + 1)];
		// The body is a repeatable byte pattern seeded from id and format rather than playable
		// video. Because byte n is always (n * 31 + hash), any range request returns the same
		// bytes as the same slice of a full download.
		int hash = (id + "/" + format).hashCode();
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) ((start + i) * 31 + hash);
		}
		send(ex, code, "video/mp4", body);
	}

	private String thumbUrl(String id) {
		return baseUrl() + "/thumb/" + id + ".png";
	}

	// ---- helpers ----

	/** The rows whose title holds every word of query, case-insensitively (all rows for an empty query). */
	private static List<JSONObject> titled(Collection<JSONObject> rows, String query) {
		String[] words = (query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			boolean all = true;
			for (String word : words) {
				all &= str(row, "title").toLowerCase(Locale.ROOT).contains(word);
			}
			if (all) {
				hits.add(row);
			}
		}
		return hits;
	}

	private static long seconds(String iso) {
		Matcher m = ISO_DURATION.matcher(iso);
		if (!m.matches()) {
			throw new IllegalStateException("bad duration in catalogue: " + iso);
		}
		long total = 0;
		for (int g = 1; g <= 3; g++) {
			total = total * 60 + (m.group(g) == null ? 0 : Long.parseLong(m.group(g)));
		}
		return total;
	}

	private static int intParam(Map<String, String> q, String name, int fallback) {
		String value = q.get(name);
		if (value == null || value.isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(400, "invalid " + name + ": " + value);
		}
	}

	/** A JSON object from alternating keys and values. */
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static String str(JSONObject o, String key) {
		return String.valueOf(o.get(key));
	}

	private static long num(JSONObject o, String key) {
		return ((Number) o.get(key)).longValue();
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static JSONObject error(int code, String message) {
		return obj("error", obj("code", code, "message", message));
	}

	/** Throws a Refusal; typed so that it can end a chain of conditional expressions. */
	private static JSONObject refuse(int code, String message) {
		throw new Refusal(code, message);
	}

	private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** Sends body with an exact Content-Length; a HEAD request gets the same headers and no body. */
	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
