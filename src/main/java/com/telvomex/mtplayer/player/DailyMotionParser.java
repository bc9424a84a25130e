/*
 * Reads from Dailymotion over HTTP. getSearchList fetches one page of the video search API and
 * turns each JSON entry into a DataInfo row. It returns the rows under "items" and the page number
 * under "nextPageToken". extractEmbedded fetches a video's embed page, parses the JSON object that
 * follows "var info = " and keeps four stream URLs by name, and getPlayUrl returns the standard
 * one.
 */
package com.telvomex.mtplayer.player;

import android.net.Uri;

import ch.boye.httpclientandroidlib.client.utils.URIBuilder;

import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.Util;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMotionParser {
	
	public DataInfo getSearchList( String maxResults, String pageToken, String q ) {
		
		DataInfo ret = new DataInfo();
		// Any network or JSON failure is printed, and ret comes back holding only what was set
		// before it, possibly no items and no token.
		try {
			HttpClient client = new DefaultHttpClient();
			
			// fields limits the response to what the loop reads; limit is the page size and page
			// is the token, with results sorted by rating.
			URI uri = new URIBuilder(Util.hostUrl("https://api.dailymotion.com/videos?"))
					.addParameter("fields", "duration,id,owner.username,thumbnail_120_url,title,created_time,views_total")
					.addParameter("limit", maxResults)
					.addParameter("sort", "rated")
					.addParameter("page", pageToken)
					.addParameter("search", q)
					.build();
			System.out.println(uri.toString());
			
			HttpGet request = new HttpGet( uri );
			HttpResponse response = client.execute( request );
			
			String contents = EntityUtils.toString(response.getEntity(), "utf-8");
			JSONObject obj = new JSONObject(contents);
			JSONArray array = (JSONArray)obj.get("list");
			
			DataList dataList = new DataList();
			
			for(int i = 0; i < array.length(); i++) {
				JSONObject item = (JSONObject)array.get(i);
				DataInfo data = new DataInfo();
				
				data.set("vid", item.get("id"));
				data.set("thumbnail", item.get("thumbnail_120_url"));
				data.set("title", item.get("title"));
				data.set("kind", "video");
				data.set("play_time", item.get("duration"));
				data.set("author", item.get("owner.username"));
				data.set("media", "dailymotion");
				// Duration is stored twice: raw seconds as play_time and in ISO 8601 style as
				// duration, so 125 becomes PT125S.
				data.set("duration", "PT" + item.get("duration") + "S");
				// created_time is multiplied by 1000, turning seconds into milliseconds before
				// formatting.
				data.set("published_at", Util.getDateString("yyyy-MM-dd'T'HH:mm:ss.000'Z'", item.getLong("created_time") * 1000));
				data.put("view_count", item.get("views_total"));
				dataList.add(data);
				
			}
			
			wrapper(dataList);
			
			ret.put("items", dataList);	
			
			// The page number the response reports is stored as text under nextPageToken.
			ret.set("nextPageToken", obj.get("page").toString());
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Changes the rows in place and returns the same list.
	 */
	public static DataList wrapper( DataList dataList ) {
		
		for (int i = 0; i < dataList.size(); i++) {
			DataInfo data = dataList.get(i);
			wrapper(data);
		}
		
		return dataList;
	}
	
	public static DataInfo wrapper( DataInfo data ) {
		
		String vid = data.getString("vid");
		
		// Only rows whose url is empty get one built from vid; any other url is kept.
		if( data.getString("url").equals("") ) {
			data.set("url", "http://www.youtube.com/watch?v=" + vid);
		}
		
		return data;
	}

	/**
	 * Network and parse failures propagate to the caller; the map holds the raw values returned by
	 * opt.
	 */
	public static Map extractEmbedded(String id) throws Exception{
		Map video = new HashMap();
		
		String embedUrl = Util.hostUrl(String.format("http://www.dailymotion.com/embed/video/%s", id));
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(embedUrl);
		HttpResponse response = client.execute(request);
		String content = EntityUtils.toString(response.getEntity());
		
		// the stream urls sit in the "var info = {...}," object of the embed page
		String key = "var info = ";
		int start_len = key.length();
		
		int start = content.indexOf(key);
		int val_start = start + start_len;
		// The object must end at a comma followed by a newline; if either marker is missing,
		// substring or the JSON parse throws.
		int val_end = content.indexOf(",\n", val_start + 1);
		String infoJson = content.substring(val_start, val_end);
		
		JSONObject obj = new JSONObject(infoJson);
		
		// A stream the video lacks, such as HD, is kept as null.
		video.put("stream_h264_url", obj.opt("stream_h264_url"));
		video.put("stream_h264_ld_url", obj.opt("stream_h264_ld_url"));
		video.put("stream_h264_hd_url", obj.opt("stream_h264_hd_url"));
		video.put("stream_h264_hd1080_url", obj.opt("stream_h264_hd1080_url"));
		
		return video;
	}
	
	public static Uri getPlayUrl(String id) throws Exception{
		
		// The streams are keyed by their names; the standard one is played.
		Map<String, String> videos = extractEmbedded(id);
		
		// Each call fetches the embed page again; nothing is cached between calls.
		return Uri.parse(videos.get("stream_h264_url"));
	}
}
