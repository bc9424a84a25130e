package com.telvomex.mtplayer.player;

import android.net.Uri;

import com.telvomex.mtplayer.util.Util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Holds the stream URLs of one YouTube video, keyed by itag, once load() has filled them.
 */
public class YoutubeInfo extends MediaInfo {
	public static final int QUALITY_AUTO = 0;
	public static final int QUALITY_LOW = 1;
	public static final int QUALITY_MEDIUM = 2;
	public static final int QUALITY_HIGH = 3;

	private String vid;
	private Map<String, String> videos = new HashMap<String, String>();

	/**
	 * @param url the watch URL, e.g. http://www.youtube.com/watch?v=VIDEO_ID
	 */
	public YoutubeInfo(String url) {
		// A URL without a "v" query parameter leaves vid null, and load() then asks for
		// video_id=null.
		vid = Uri.parse(url).getQueryParameter("v");
	}

	@Override
	public String getVid() {
		return vid;
	}

	/**
	 * Reads the video info: url_encoded_fmt_stream_map lists, comma separated, one encoded
	 * "itag=..&url=.." per stream. An unknown video answers status=fail.
	 */
	@Override
	public void load() throws Exception {
		// Util.hostUrl keeps the path and query but may swap the scheme and host when the
		// "metube.api" property is set.
		HttpGet request = new HttpGet(Util.hostUrl("http://www.youtube.com/get_video_info?video_id=" + vid));
		Map<String, String> info = parseQuery(EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity()));
		// The status is checked first because a failed answer has no url_encoded_fmt_stream_map to
		// split.
		if (!"ok".equals(info.get("status")))
			throw new Exception("video " + vid + ": " + info.get("reason"));
		for (String stream : info.get("url_encoded_fmt_stream_map").split(",")) {
			Map<String, String> fmt = parseQuery(stream);
			// A later stream with the same itag replaces an earlier one. A stream without an itag
			// is stored under the null key.
			videos.put(fmt.get("itag"), fmt.get("url"));
		}
	}

	private static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.trim().split("&")) {
			int eq = pair.indexOf('=');
			// A pair with no '=' or an empty key is dropped. Each value is URL-decoded once, and a
			// repeated key keeps its last value.
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/**
	 * itag 36 is the small 3gp stream, 18 the medium mp4 and 22 the 720p mp4; auto takes the
	 * medium one on Wi-Fi and the small one otherwise.
	 */
	@Override
	public String getItag(boolean isWifi, int mode) {
		return mode == QUALITY_AUTO ? (isWifi ? "18" : "36") :
			mode == QUALITY_LOW ? "36" :
			mode == QUALITY_MEDIUM ? "18" :
			mode == QUALITY_HIGH ? "22" : null;
	}

	@Override
	public String getUrl(String itag) {
		return videos.get(itag);
	}

	@Override
	public String getUrl(boolean isWifi, int mode) {
		// Null until load() has filled the map, or when the video has no stream for that itag.
		return getUrl(getItag(isWifi, mode));
	}
}
