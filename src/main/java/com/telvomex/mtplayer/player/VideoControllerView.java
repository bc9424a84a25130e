package com.telvomex.mtplayer.player;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.util.Util;

/**
 * Playback controls laid over the bottom of an anchor view: play/pause, rewind, forward, a seek
 * bar with position and duration, and the fullscreen button. show() hides them again after a few
 * seconds.
 */
public class VideoControllerView extends FrameLayout {

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isFullScreen();

		void toggleFullScreen();

		void hideMenu();

		void showMenu();
	}

	private static final int TIMEOUT = 3000;

	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private boolean mShowing;
	private ImageButton mPauseButton;
	private View mFullscreenButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private final Handler mHandler = new Handler();

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mShowing)
				mHandler.postDelayed(this, 1000);
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
		mPauseButton = (ImageButton) v.findViewById(R.id.pause);
		mFullscreenButton = v.findViewById(R.id.fullscreen);
		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
		mEndTime = (TextView) v.findViewById(R.id.time);
		mProgress.setMax(1000);

		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null)
					return;
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
				show();
			}
		});
		v.findViewById(R.id.rew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null && mPlayer.canSeekBackward())
					seekBy(-5000);
			}
		});
		v.findViewById(R.id.ffwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null && mPlayer.canSeekForward())
					seekBy(15000);
			}
		});
		mFullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null)
					mPlayer.toggleFullScreen();
			}
		});
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null)
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				mHandler.removeCallbacks(mFadeOut);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				show();
			}
		});
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	/**
	 * The controls sit at the bottom of the anchor once shown.
	 */
	public void setAnchorView(ViewGroup view) {
		if (mShowing && mAnchor != view)
			hide();
		mAnchor = view;
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		if (mAnchor == null || mPlayer == null)
			return;
		if (!mShowing) {
			mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			mShowing = true;
			if (mPlayer.isFullScreen())
				mPlayer.showMenu();
		}
		mHandler.removeCallbacks(mShowProgress);
		mHandler.post(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		mHandler.postDelayed(mFadeOut, TIMEOUT);
	}

	public void hide() {
		if (!mShowing)
			return;
		mHandler.removeCallbacks(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		mAnchor.removeView(this);
		mShowing = false;
		if (mPlayer != null && mPlayer.isFullScreen())
			mPlayer.hideMenu();
	}

	public void hideFullscreenButton() {
		mFullscreenButton.setVisibility(View.GONE);
	}

	public void showFullscreenButton() {
		mFullscreenButton.setVisibility(View.VISIBLE);
	}

	private void seekBy(int millis) {
		mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + millis));
		show();
	}

	private void updateProgress() {
		if (mPlayer == null)
			return;
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0)
			mProgress.setProgress((int) (1000L * position / duration));
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mCurrentTime.setText(Util.getTimeString(getContext(), position / 1000));
		mEndTime.setText(Util.getTimeString(getContext(), duration / 1000));
		mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.icon_stop : R.drawable.icon_play);
	}
}
