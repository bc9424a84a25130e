package com.telvomex.mtplayer.player;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Thin wrapper over the platform's RemoteControlClient (lock screen and media button controls).
 */
public class RemoteControlClientCompat {

	public class MetadataEditorCompat {
		public static final int METADATA_KEY_ARTWORK = RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK;

		private final RemoteControlClient.MetadataEditor mEditor;

		MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
			mEditor = editor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			mEditor.putString(key, value);
			return this;
		}

		public MetadataEditorCompat putLong(int key, long value) {
			mEditor.putLong(key, value);
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			mEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mEditor.apply();
		}
	}

	private final RemoteControlClient mClient;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mClient = new RemoteControlClient(pendingIntent);
	}

	public RemoteControlClient getActualRemoteControlClient() {
		return mClient;
	}

	public void setPlaybackState(int state) {
		mClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int flags) {
		mClient.setTransportControlFlags(flags);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(mClient.editMetadata(startEmpty));
	}
}
