package com.telvomex.mtplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.telvomex.mtplayer.R;

/**
 * Turns media button presses and "audio becoming noisy" (headphones unplugged) into the player
 * service's actions.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int action = 0;
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			action = R.string.ACTION_PAUSE;
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				action = R.string.ACTION_TOGGLE;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				action = R.string.ACTION_START;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				action = R.string.ACTION_PAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				action = R.string.ACTION_STOP;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				action = R.string.ACTION_SKIP;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				action = R.string.ACTION_REWIND;
				break;
			}
		}
		if (action != 0)
			context.startService(new Intent(context.getString(action)).setPackage(context.getPackageName()));
	}
}
