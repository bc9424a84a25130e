package com.telvomex.mtplayer.player;

import android.content.Context;

import com.telvomex.mtplayer.fragment.FileCacheManager;

import java.io.File;

/**
 * The cache files of one video: its download pieces, named vid_<start offset>, and the origin file
 * they are joined into.
 */
public class FileCache extends FileCacheManager {
	private String vid;

	public FileCache(Context context, String vid) {
		super(context);
		this.vid = vid;
	}

	public File getCacheHome() {
		return getHome();
	}

	public File getOriginFile() {
		return getFile(vid);
	}
}
