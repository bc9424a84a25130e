package com.telvomex.mtplayer.player;

import ch.boye.httpclientandroidlib.client.utils.URIBuilder;

import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * YouTube Data API v3: search, popular videos, playlist items and video details as DataInfo rows.
 */
public class YouTubeParser {

	private static final String API = "https://www.googleapis.com/youtube/v3/";

	/**
	 * req holds key, q, nextPageToken, maxResults and kind (video or playlist). On any failure the
	 * error is printed and the result has no "items".
	 */
	public DataInfo getSearchList(DataInfo req) {
		DataInfo ret = new DataInfo();
		try {
			String kind = req.getString("kind");
			JSONObject obj = get("search", req.getString("key"), "part", "snippet", "q", req.getString("q"),
					"type", kind, "maxResults", req.getString("maxResults"), "pageToken", req.getString("nextPageToken"));
			JSONArray array = obj.getJSONArray("items");
			DataList dataList = new DataList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				JSONObject id = item.getJSONObject("id");
				DataInfo data = row(item.getJSONObject("snippet"), id.optString("videoId"));
				if (kind.equals("playlist")) {
					data.set("kind", "playlist");
					data.set("playlistId", id.getString("playlistId"));
				}
				dataList.add(data);
			}
			if (kind.equals("playlist")) {
				setItemCount(dataList, join(dataList, "playlistId"), req.getString("key"));
			} else {
				getVideoListSync(dataList, req.getString("key"));
			}
			ret.put("items", dataList);
			ret.set("nextPageToken", obj.optString("nextPageToken"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * The most popular videos of the region, of one category when videoCategoryId is not empty.
	 */
	public DataInfo getVideoList(String maxResults, String videoCategoryId, String regionCode, String key) {
		DataInfo ret = new DataInfo();
		try {
			JSONObject obj = get("videos", key, "part", "snippet,contentDetails,statistics", "chart", "mostPopular",
					"maxResults", maxResults, "regionCode", regionCode, "videoCategoryId", videoCategoryId);
			DataList dataList = new DataList();
			JSONArray array = obj.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				DataInfo data = row(item.getJSONObject("snippet"), item.getString("id"));
				setDetails(data, item);
				dataList.add(data);
			}
			ret.put("items", dataList);
			ret.set("nextPageToken", obj.optString("nextPageToken"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * The videos of a playlist under "items"; the list is empty when the request fails.
	 */
	public static DataInfo getPlayListApi(String playlistId, String key) {
		DataInfo ret = new DataInfo();
		DataList dataList = new DataList();
		ret.put("items", dataList);
		try {
			JSONArray array = get("playlistItems", key, "part", "snippet", "maxResults", "50", "playlistId", playlistId)
					.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject snippet = array.getJSONObject(i).getJSONObject("snippet");
				DataInfo data = row(snippet, snippet.getJSONObject("resourceId").getString("videoId"));
				data.set("playlistId", playlistId);
				dataList.add(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Fills every video of the list, found by its vid, with duration, play_time (seconds) and
	 * view_count.
	 */
	public static void getVideoListSync(DataList list, String key) {
		if (list == null || list.size() == 0)
			return;
		try {
			JSONArray array = get("videos", key, "part", "contentDetails,statistics", "id", join(list, "vid"))
					.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getString("vid").equals(item.getString("id")))
						setDetails(list.get(j), item);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static DataList wrapper(DataList dataList) {
		return DailyMotionParser.wrapper(dataList);
	}

	private static void setItemCount(DataList list, String playlistIds, String key) throws Exception {
		if (playlistIds.equals(""))
			return;
		JSONArray array = get("playlists", key, "part", "contentDetails", "id", playlistIds).getJSONArray("items");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getString("playlistId").equals(item.getString("id")))
					list.get(j).set("item_count", item.getJSONObject("contentDetails").getInt("itemCount"));
			}
		}
	}

	/**
	 * The rows' values of one key, comma separated, as the API takes ids.
	 */
	private static String join(DataList list, String key) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			ids.append(i == 0 ? "" : ",").append(list.get(i).getString(key));
		}
		return ids.toString();
	}

	private static DataInfo row(JSONObject snippet, String vid) throws Exception {
		DataInfo data = new DataInfo();
		data.set("vid", vid);
		data.set("kind", "video");
		data.set("title", snippet.getString("title"));
		data.set("author", snippet.optString("channelTitle"));
		data.set("published_at", snippet.optString("publishedAt"));
		data.set("thumbnail", snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url"));
		return DailyMotionParser.wrapper(data);
	}

	private static void setDetails(DataInfo data, JSONObject video) throws Exception {
		String duration = video.getJSONObject("contentDetails").getString("duration");
		data.set("duration", duration);
		data.set("play_time", Util.parseYTDuration(duration.toCharArray()));
		data.set("view_count", video.getJSONObject("statistics").getString("viewCount"));
	}

	/**
	 * GET of one API resource with the key and the given name, value pairs, empty values left out;
	 * an error status throws.
	 */
	private static JSONObject get(String resource, String key, String... params) throws Exception {
		URIBuilder builder = new URIBuilder(Util.hostUrl(API + resource)).addParameter("key", key);
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null && !params[i + 1].equals(""))
				builder.addParameter(params[i], params[i + 1]);
		}
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(builder.build()));
		String contents = EntityUtils.toString(response.getEntity(), "utf-8");
		if (response.getStatusLine().getStatusCode() != 200)
			throw new Exception(resource + ": " + contents);
		return new JSONObject(contents);
	}
}
