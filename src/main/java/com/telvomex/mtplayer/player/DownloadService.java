package com.telvomex.mtplayer.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the offline downloads: "method" = "start" with the download row in the "data" bundle
 * starts a DownloadJob unless one already runs for that vid.
 */
public class DownloadService extends Service {

	public class LocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * The running jobs by vid.
	 */
	public class DownloadManager {
		private final Map<String, DownloadJob> jobs = new LinkedHashMap<String, DownloadJob>();

		public synchronized DownloadJob getJob(String vid) {
			return jobs.get(vid);
		}

		synchronized void start(DataInfo data) {
			String vid = data.getString("vid");
			if (jobs.containsKey(vid))
				return;
			DownloadJob job = new DownloadJob(DownloadService.this, data);
			jobs.put(vid, job);
			job.start();
		}

		synchronized void finished(DownloadJob job) {
			jobs.values().remove(job);
		}

		synchronized DataList getJobList() {
			DataList list = new DataList();
			for (DownloadJob job : jobs.values()) {
				list.add(job.getData());
			}
			return list;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	public DownloadManager downloadManager = new DownloadManager();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "start".equals(intent.getStringExtra("method"))) {
			Bundle bundle = intent.getBundleExtra("data");
			downloadManager.start(new DataInfo((Map) bundle.getSerializable("data")));
		}
		return START_NOT_STICKY;
	}

	public DataList getJobList() {
		return downloadManager.getJobList();
	}
}
