/*
 * Shows HistoryPlayListFragment in a full-screen FrameLayout built in code, and hands it the
 * "mybox" map from the launching intent wrapped in a DataInfo. Analytics tracking starts in
 * onStart and stops in onStop. The back key closes the screen with RESULT_OK, while the action-bar
 * home button closes it without setting a result. Both playback callbacks are empty here.
 */
package com.telvomex.mtplayer.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.fragment.HistoryPlayListFragment;

import java.util.Map;

public class HistoryPlayListActivity extends BaseActivity {
	MetubeApplication meube;
	DataInfo mybox;
	View footerView = null;
	private boolean mLockListView;
	/**
	 * Id given to the container built in code, so replaceFragment can target it.
	 */
	int main = 1232;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FrameLayout mainView = new FrameLayout(this);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutparams);		
		mainView.setId(main);
		setContentView(mainView);
		
		// The extra must be a Map; any other serializable type throws ClassCastException here, and
		// the key and value types are not checked.
		mybox = new DataInfo((Map<String, Object>) getIntent().getSerializableExtra("mybox"));
		
		super.replaceFragment(HistoryPlayListFragment.newInstance() , main, HistoryPlayListFragment.FRAGMENT_NAME, false, "mybox", mybox);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		
	}

	
	public void showEdit() {
	}
	
	@Override
	public void doPlayBackground(DataInfo header, DataInfo data) {
		
	}

	@Override
	public void doPlayPopup(DataInfo header, DataInfo data) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Set before finish so the caller receives RESULT_OK. Returning true consumes the key,
			// so the superclass handling does not also run.
			setResult(RESULT_OK);
			finish();
		    return true; 
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {

		case android.R.id.home:
			// No setResult here, so the caller gets the default RESULT_CANCELED.
			finish();
			break;
			
		default:
			  return super.onOptionsItemSelected(item);
			 
		}
		return true;
	}
}
