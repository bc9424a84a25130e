/*
 * Represents one Dailymotion video as a MediaInfo. load fills videos, a map from stream names to
 * URLs, from DailyMotionParser.extractEmbedded and marks the object valid. getItag and getUrl
 * choose a stream by network type and quality mode, so getUrl finds nothing until load has run.
 * getLength asks the server for a stream's content length.
 */
package com.telvomex.mtplayer.player;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DailyMotionInfo extends MediaInfo{  
	public static int QUALITY_AUTO = 0; 
	public static int QUALITY_LOW = 1; 
	public static int QUALITY_MEDIUM = 2; 
	public static int QUALITY_HIGH = 3;
	Map<String,String> videos;
	String vid;
	String title;
	int playTime;
	private boolean mIsValid = false;
	public DailyMotionInfo(String vid) {
		this.vid = vid;
		videos = new HashMap<String, String>();
	}
	
	@Override
	public String getItag(boolean isWifi, int mode) throws Exception {
		// Quality values come from YoutubeInfo; AUTO picks the standard stream on Wi-Fi and the
		// low one otherwise, LOW, MEDIUM and HIGH map to low, standard and HD, and any other mode
		// gives null.
		return mode == YoutubeInfo.QUALITY_AUTO ? (isWifi ? "stream_h264_url" : "stream_h264_ld_url") : 
		mode == YoutubeInfo.QUALITY_LOW ? "stream_h264_ld_url" : 
		mode == YoutubeInfo.QUALITY_MEDIUM ? "stream_h264_url" :
		mode == YoutubeInfo.QUALITY_HIGH ? "stream_h264_hd_url" : null;
	}
	
	@Override
	public String getUrl(String itag) {
		// Null when load has not run or the video has no stream under that name.
		return videos.get(itag);
	}
	
	@Override
	public long getLength(String sUrl) throws Exception {
		
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		// Connection and read each time out after 5000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpGet request = new HttpGet(sUrl);
		request.setHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.76 Safari/537.36 Mozilla/5.0 (Linux; U; Android 4.2.2; ko-kr; SHV-E300L Build/JDQ39) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		
		HttpResponse response = httpclient.execute(request);
		HttpEntity httpEntity = response.getEntity();
		
		// A full GET is sent for the length; HttpEntity reports a negative length when the
		// response gives none.
		return httpEntity.getContentLength();
	}
	
	@Override
	public String getVid() {
		return vid;
	}
	
	@Override
	public void load() throws Exception {
		videos = DailyMotionParser.extractEmbedded(vid);
		// Reached only when extractEmbedded returns, so an exception leaves the object invalid and
		// the earlier map in place.
		mIsValid = true;
	}
	
	public boolean isValid() {
		return mIsValid;
	}

	@Override
	public String getUrl(boolean isWifi, int mode) throws Exception {
		// Same choice as getItag, but returns the URL stored under that name.
		return mode == YoutubeInfo.QUALITY_AUTO ? (isWifi ? videos.get("stream_h264_url") 
				: videos.get("stream_h264_ld_url")) : 
			mode == YoutubeInfo.QUALITY_LOW ? videos.get("stream_h264_ld_url") : 
			mode == YoutubeInfo.QUALITY_MEDIUM ? videos.get("stream_h264_url") :
			mode == YoutubeInfo.QUALITY_HIGH ? videos.get("stream_h264_hd_url") : null;
	}
	
}
