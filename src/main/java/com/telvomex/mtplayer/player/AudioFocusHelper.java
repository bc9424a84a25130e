package com.telvomex.mtplayer.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. This class deals with everything related to audio
 * focus: it can request and abandon focus, and will intercept focus change events and deliver them
 * to a MusicFocusable interface.
 *
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Routes system audio focus changes to the MusicFocusable given at construction; a null
     * focusable makes every change a no-op.
     */
    AudioManager mAM;
    MusicFocusable mFocusable;

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
		mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				      AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
		if (null == mFocusable) return;
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
		    mFocusable.onGainedAudioFocus();
		    break;
		case AudioManager.AUDIOFOCUS_LOSS:
		// Permanent and transient loss are both reported as loss without ducking; only the
		// can-duck loss passes true.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		    mFocusable.onLostAudioFocus(false);
		    break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		    mFocusable.onLostAudioFocus(true);
		    break;
		default:
		}
    }
}
