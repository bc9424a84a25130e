/*
 * Shows a PopularFragment with the arguments videoCategoryId "10" and list_count 20, inside a
 * FrameLayout built in code, with a second full-size frame stacked above it. Playing an item sends
 * the ACTION_PLAY intent to a service in this package. The intent carries a one-item list, start
 * index 0 and the header as "info"; the popup path adds isFloat true.
 */
package com.telvomex.mtplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.PopularFragment;

public class PopularMusicActivity extends BaseActivity {
	/**
	 * Container id for the fragment; PopularVideoActivity uses the same value.
	 */
	int main = 4232;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		FrameLayout mainView = new FrameLayout(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(lp);		
		mainView.setId(main);
		setContentView(mainView);
		// BaseActivity.showDownloadingInfo places its fragment in R.id.main, over the list.
		FrameLayout over = new FrameLayout(this);
		over.setId(R.id.main);
		// addContentView adds this frame after mainView, so it sits above mainView in the content
		// area.
		addContentView(over, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		PopularFragment f = PopularFragment.newInstance();	
		Bundle args = new Bundle();
		// The arguments are set before replaceFragment adds the fragment, so it can read them when
		// it starts.
		args.putString("videoCategoryId", "10");
		args.putInt("list_count", 20);
		f.setArguments(args);
		// Uses the four-argument replaceFragment, since the values already travel through
		// setArguments.
		super.replaceFragment(f, main, PopularFragment.FRAGMENT_NAME, false);
	}

	@Override
	public void doPlayBackground(DataInfo header, DataInfo data) {
		Intent mplus = new Intent(getResources().getString(R.string.ACTION_PLAY)).setPackage(getPackageName());

		Bundle bundle = new Bundle();
		DataList playList = new DataList();
		playList.add(data);
		
		bundle.putSerializable("list", playList);
		bundle.putInt("selected", 0);
		bundle.putSerializable("info", header);
		
		mplus.putExtra("data", bundle);
		
		startService(mplus);
	}

	@Override
	public void doPlayPopup(DataInfo header, DataInfo data) {
		Intent mplus = new Intent(getResources().getString(R.string.ACTION_PLAY)).setPackage(getPackageName());

		Bundle bundle = new Bundle();
		DataList playList = new DataList();
		playList.add(data);

		bundle.putSerializable("list", playList);
		bundle.putInt("selected", 0);
		bundle.putSerializable("info", header);
		// The only key that differs from the doPlayBackground bundle.
		bundle.putBoolean("isFloat", true);		
		
		mplus.putExtra("data", bundle);
		
		startService(mplus);
	}
}
