package com.telvomex.mtplayer.player;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The streams of one video: load() fetches them, then a stream is picked by itag or by quality.
 */
public abstract class MediaInfo {

	public abstract void load() throws Exception;

	public abstract String getVid();

	public abstract String getUrl(boolean isWifi, int mode) throws Exception;

	public abstract String getUrl(String itag);

	public abstract String getItag(boolean isWifi, int mode) throws Exception;

	/**
	 * The stream's Content-Length; the body is not read.
	 */
	public long getLength(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return Long.parseLong(conn.getHeaderField("Content-Length"));
		} finally {
			conn.disconnect();
		}
	}
}
