/*
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer, which no registry serves.
 * It only builds the intent for the YouTube app's player; the host decides whether anything answers it.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public class YouTubeStandalonePlayer {
	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
		Intent intent = new Intent("com.google.android.youtube.player.action.PLAY_VIDEO");
		intent.setPackage("com.google.android.youtube");
		intent.putExtra("developer_key", developerKey);
		intent.putExtra("video_id", videoId);
		return intent;
	}
}
