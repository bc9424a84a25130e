package com.telvomex.mtplayer.player;

import com.telvomex.mtplayer.data.DataInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one video into the cache: the stream for the row's itag is fetched from where the
 * pieces on disk end (HTTP Range) into a new piece, and the pieces are joined once complete.
 * interrupt() stops it, leaving the pieces for a later retry.
 */
public class DownloadJob extends Thread {
	private DownloadService service;
	private DataInfo data;

	public DownloadJob(DownloadService service, DataInfo data) {
		this.service = service;
		this.data = data;
	}

	public DataInfo getData() {
		return data;
	}

	@Override
	public void run() {
		String vid = data.getString("vid");
		long length = data.getLong("file_size");
		FileCache fileCache = new FileCache(service, vid);
		try {
			MediaInfo mi = data.getString("media").equals("dailymotion")
					? new DailyMotionInfo(vid) : new YoutubeInfo(data.getString("url"));
			mi.load();
			long start = getDownloadedEnd(fileCache.getCacheHome(), vid);
			if (start < length) {
				HttpGet request = new HttpGet(mi.getUrl(data.getString("itag")));
				request.setHeader("Range", "bytes=" + start + "-");
				HttpResponse response = new DefaultHttpClient().execute(request);
				InputStream in = response.getEntity().getContent();
				FileOutputStream out = new FileOutputStream(new File(fileCache.getCacheHome(), vid + "_" + start));
				try {
					byte[] buffer = new byte[8 * 1024];
					for (int n; !isInterrupted() && (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						start += n;
					}
				} finally {
					out.close();
					request.abort();
				}
			}
			if (start >= length)
				new ArrangeFragment(service, vid, length).doArrange();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			service.downloadManager.finished(this);
		}
	}

	/**
	 * The offset where the pieces already on disk end, 0 when there are none.
	 */
	private static long getDownloadedEnd(File home, String vid) {
		long end = 0;
		File[] pieces = home.listFiles();
		for (int i = 0; pieces != null && i < pieces.length; i++) {
			String name = pieces[i].getName();
			if (name.startsWith(vid + "_"))
				end = Math.max(end, Long.parseLong(name.substring(vid.length() + 1)) + pieces[i].length());
		}
		return end;
	}
}
