/*
 * Shows an overlay popup with the progress of one download, built from the map passed in the
 * "data" argument. onCreate binds DownloadService, and once it connects synchData reads the cached
 * file length and, if needed, fetches the total size from the database. A one-second timer repeats
 * synchData and updateUi. A delayed handler and the close button both remove the popup, and the go
 * button leads to the main screen. onDestroy unbinds the same connection that onCreate bound.
 */
package com.telvomex.mtplayer.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.DownloadService;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

import java.io.File;
import java.util.Map;

public class DownloadingInfoFragment extends Fragment {

	public static String FRAGMENT_NAME = "downloading_info";

	MetubeApplication metube;

	int mNum;
	DataInfo mData;
	FileCacheManager cacheManager;
	/**
	 * Set only when the service connects.
	 */
	DownloadService mService = null;
	/**
	 * Last job list read from the service; it is kept and reused while the service is not
	 * connected.
	 */
	DataList jobList = null;
	
	public static DownloadingInfoFragment newInstance(int num) {
		return new DownloadingInfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		metube = (MetubeApplication) getActivity().getApplication();
		cacheManager = new FileCacheManager(getActivity());
		
		conn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
				mService = binder.getService();
				synchData();
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running, for as long as this binding
		// lasts.
		Intent intent = new Intent(getActivity(), DownloadService.class);
		getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (timer != null) {
			timer.cancel();
			timer.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unbindService(conn);
	}
	
	/**
	 * Matches by vid against the service's current job list, or against the last list fetched if
	 * the service is not connected.
	 */
	private boolean isJob(String vid) {
		if (mService != null) {
			jobList = mService.getJobList();
		}
		if (jobList != null) {
			for (int i=0; i<jobList.size(); i++) {
				DataInfo data = jobList.get(i);
				if (data.getString("vid").equals(vid)) {
					return true;
				}
			}
		}
		return false;
	}

	ServiceConnection conn;
	
	/**
	 * downloaded_size is refreshed on every call, but file_size is fetched from the database only
	 * once and stored as text.
	 */
	private void synchData() {
		File f = cacheManager.getFile(mData.getString("vid"));
		mData.set("downloaded_size", f.length());
		if (! mData.containsKey("file_size")) {
			 DataInfo data = metube.dbHandler.downloadedSelect(mData.getString("vid"));
			 mData.set("file_size", data.getString("file_size"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.downloading_info, container, false);

		// Returning true takes every touch, so taps on the popup never reach the views beneath it.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The caller must put a Serializable map under "data" in the arguments; mData is built
		// here, after onCreate.
		mData = new DataInfo((Map) getArguments().getSerializable("data"));
		
		getView().findViewById(R.id.go_btn).setOnClickListener(new ButtonClickListener());
		
		ImageButton closeBtn = (ImageButton) getView().findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new ButtonClickListener());
		
        // The handler is created on the main thread, so the removal runs there 10,000 ms later
        // whether or not the popup was already closed.
        new Handler().postDelayed(new Runnable() {
			public void run() {
	               //=============================
	               // 10초 후에 팝업 사라지게 처리.
	               //=============================
				remove();
			}
		}, 10 * 1000);

		// Created once; onStop cancels it and onStart cancels and restarts it for a full three
		// hours.
		if (timer == null) {
			// Refreshes progress every second for up to three hours; onStop cancels it and onStart
			// starts it again.
			timer = new CountDownTimer(3 * 60 * 60 * 1000, 1 * 1000) {
				public void onTick(long millisUntilFinished) {
					synchData();
					updateUi();
				}
				public void onFinish() {
					
				}
			};
			timer.start();
		}
	}

	CountDownTimer timer = null;
	
	private void updateUi() {
		ImageView thumbnail = (ImageView) getView().findViewById(R.id.thumbnail);
		TextView title = (TextView) getView().findViewById(R.id.title);
		TextView file_size = (TextView) getView().findViewById(R.id.file_size);
		ProgressBar progress1 = (ProgressBar) getView().findViewById(R.id.progress1);
			
		// The thumbnail is requested again on every tick, along with the title.
		BitmapManager.INSTANCE.loadBitmap(Util.getImageUrl(mData.getString("thumbnail")), thumbnail, 0, 0);
		title.setText(mData.getString("title"));
		// A zero size shows 0 progress instead of dividing by zero.
		if (mData.getLong("file_size") == 0) {
			progress1.setProgress(0);
		} else {
			// For example, 2,500,000 of 10,000,000 bytes gives 100 * 2,500,000 / 10,000,000 = 25.
			// The multiply is done in long before dividing, so large sizes do not overflow int.
			progress1.setProgress((int) (100 * mData.getLong("downloaded_size") / mData.getLong("file_size")));
		}
		file_size.setText(mData.getNumber("downloaded_size"));
	}
	
	private void remove() {
		// Skips removal once detached or finishing, since a transaction then cannot be committed;
		// after the activity has saved its state the removal is committed without being saved.
		if (getActivity() != null && !getActivity().isFinishing()) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			ft.remove(this).commitAllowingStateLoss();
		}
	}
	
	private class ButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_btn:
				// From the player or main screen, MainActivity is started with CLEAR_TOP and
				// SINGLE_TOP, so a running instance comes back to the front and the screens above
				// it close. isMove is set on the application object before that.
				if (getActivity() instanceof MetubePlayerActivity || getActivity() instanceof MainActivity) {
					metube.isMove = true;
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
				} else {
		            Intent output = new Intent();
		            // From any other screen, the main screen that started it receives the "dlf"
		            // action through the result.
		            output.putExtra("action", "dlf");
		            getActivity().setResult(Activity.RESULT_OK, output);
		            getActivity().finish();
				}
				break;
			case R.id.close_btn:
				remove();
				break;
			}
		}

	}
}
