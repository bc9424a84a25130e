/*
 * Loads images for ImageViews on three worker threads and keeps each decoded bitmap in memory,
 * keyed by URL and requested size. loadBitmap answers from that map at once when it can. Otherwise
 * it records which URL the view now waits for, downloads through downloadBitmap and sets the
 * result back on the main thread, but only if the view still waits for that URL. downloadBitmap
 * can also be called directly and fetches on the calling thread, sharing the same cache.
 */
package com.telvomex.mtplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 이미지 로딩: fetches images off the main thread and keeps them in memory by URL.
 */
public enum BitmapManager {
	INSTANCE;

	public interface ImageDownloadListener {
		void downloaded(ImageView view, boolean isSuccess);
	}

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** The URL each view waits for; a recycled row asks for another URL and drops the old answer. */
	private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Posting through this handler keeps every ImageView and listener call on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(String url, ImageView view, int width, int height) {
		loadBitmap(url, view, width, height, null);
	}

	public void loadBitmap(final String url, final ImageView view, final int width, final int height,
			final ImageDownloadListener listener) {
		if (url == null || url.equals(""))
			return;
		Bitmap cached = cache.get(url + "@" + width + "x" + height);
		if (cached != null) {
			// A cache hit cancels any download still pending for this view, since its posted
			// result will no longer match.
			waiting.remove(view);
			view.setImageBitmap(cached);
			if (listener != null)
				listener.downloaded(view, true);
			return;
		}
		// Recording the URL before queuing lets a later request for the same view replace this
		// one.
		waiting.put(view, url);
		// Clears the previous picture so a reused row shows nothing while its own image loads.
		view.setImageDrawable(null);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Drops a stale answer, either because the view was reused for another URL
						// or because a cache hit removed its entry. The listener is not called in
						// that case.
						if (!url.equals(waiting.get(view)))
							return;
						waiting.remove(view);
						if (bitmap != null)
							view.setImageBitmap(bitmap);
						if (listener != null)
							listener.downloaded(view, bitmap != null);
					}
				});
			}
		});
	}

	/**
	 * Fetches on the calling thread; width and height above 0 scale the image. Null on failure.
	 */
	public Bitmap downloadBitmap(String url, int width, int height) {
		String key = url + "@" + width + "x" + height;
		Bitmap bitmap = cache.get(key);
		if (bitmap != null)
			return bitmap;
		try {
			InputStream in = new URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Scaling needs both sizes above 0; 0x0 keeps the decoded size under its own key.
			if (bitmap != null && width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// Only successful decodes are cached, so a failed URL is fetched again on the next
			// request.
			if (bitmap != null)
				cache.put(key, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
