package com.telvomex.mtplayer.player;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat with the audio manager.
 */
public class RemoteControlHelper {
	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
		audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
		audioManager.unregisterRemoteControlClient(client.getActualRemoteControlClient());
	}
}
