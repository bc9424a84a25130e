/*
 * Shows the same kind of screen as the popular music one, but without a category argument, so
 * PopularFragment receives only list_count 20. The home button closes this screen and then opens
 * SplashActivity. Both play callbacks hand one item to the play service through an ACTION_PLAY
 * intent limited to this package, and the popup case adds isFloat true.
 */
package com.telvomex.mtplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.PopularFragment;

public class PopularVideoActivity extends BaseActivity {
	int main = 4232;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FrameLayout mainView = new FrameLayout(this);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutparams);
		mainView.setId(main);
		setContentView(mainView);
		// BaseActivity.showDownloadingInfo places its fragment in R.id.main, over the list.
		FrameLayout over = new FrameLayout(this);
		over.setId(R.id.main);
		addContentView(over, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		PopularFragment f = PopularFragment.newInstance();
		Bundle args = new Bundle();
		// No videoCategoryId is set here, unlike the music screen.
		args.putInt("list_count", 20);
		f.setArguments(args);
		super.replaceFragment(f, main, PopularFragment.FRAGMENT_NAME, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			// finish only schedules the close, so the lines after it still run and SplashActivity
			// is started.
			Intent intent = new Intent(PopularVideoActivity.this, SplashActivity.class);
			startActivity(intent);

			break;

		default:
			return super.onOptionsItemSelected(item);

		}
		// true marks the home item as handled; every other item goes to the superclass.
		return true;
	}

	@Override
	public void doPlayBackground(DataInfo header, DataInfo data) {
		Intent mplus = new Intent(getResources()
				.getString(R.string.ACTION_PLAY)).setPackage(getPackageName());

		Bundle bundle = new Bundle();
		DataList playList = new DataList();
		playList.add(data);

		// A one-element list with selected 0 plays that item, and the header travels as "info".
		bundle.putSerializable("list", playList);
		bundle.putInt("selected", 0);
		bundle.putSerializable("info", header);

		mplus.putExtra("data", bundle);

		startService(mplus);

	}

	@Override
	public void doPlayPopup(DataInfo header, DataInfo data) {
		Intent mplus = new Intent(getResources()
				.getString(R.string.ACTION_PLAY)).setPackage(getPackageName());

		Bundle bundle = new Bundle();
		DataList playList = new DataList();
		playList.add(data);

		bundle.putSerializable("list", playList);
		bundle.putInt("selected", 0);
		bundle.putSerializable("info", header);
		// isFloat true is the only key that sets the popup request apart from background play.
		bundle.putBoolean("isFloat", true);

		mplus.putExtra("data", bundle);

		startService(mplus);
	}
}
