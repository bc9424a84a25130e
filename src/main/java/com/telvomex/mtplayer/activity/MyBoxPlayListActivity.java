/*
 * Hosts MyBoxPlayListFragment for one saved box, passed in as the "mybox" intent extra, and titles
 * the action bar with the box name in white. The back key and the home button close the screen as
 * in the history list: back with RESULT_OK, home with no result. doPlay builds a header for the
 * box, marks it with where 2, and hands it to doPlayMplus along with the list and the start
 * position. The background and popup callbacks do nothing.
 */
package com.telvomex.mtplayer.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.MyBoxPlayListFragment;

import java.util.Map;

public class MyBoxPlayListActivity extends BaseActivity {
	MetubeApplication meube;
	DataInfo mybox;
	View footerView = null;
	private boolean mLockListView;
	int main = 943233;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the logo and setting a transparent icon leaves only the up arrow and the title
		// visible.
		getSupportActionBar().setLogo(null);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FrameLayout mainView = new FrameLayout(this);
		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutparams);		
		mainView.setId(main);
		setContentView(mainView);
		
		// Unchecked cast, so a non-Map extra throws ClassCastException here. mybox must be set
		// before the fragment is added and before the title is read from it.
		mybox = new DataInfo((Map<String, Object>) getIntent().getSerializableExtra("mybox"));
		super.replaceFragment(MyBoxPlayListFragment.newInstance() , main, MyBoxPlayListFragment.FRAGMENT_NAME, false, "mybox", mybox);
		// The name is placed inside a font tag and parsed with Html.fromHtml to color the title
		// white.
		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ffffff\">"+ mybox.getString("name")+"</font>"));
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
			finish();
			break;
			
		default:
			  return super.onOptionsItemSelected(item);
			 
		}
		return true;
	}

	public void doPlay(DataList list, DataInfo data, int position) {
		DataInfo header;
		// A mybox_id of -1 marks a box with no database row, so an empty header is built and its
		// title is the name this box was opened with; otherwise the box row is read by the item's
		// own mybox_id.
		if (mybox.getInt("mybox_id") == -1) {
			header = new DataInfo("");
			header.set("title", mybox.getString("name"));
		} else {
			// The row is looked up by the clicked item's mybox_id, and its "name" is copied to
			// "title", so both branches give doPlayMplus a title.
			header = metube.dbHandler.myboxSelect(data
					.getString("mybox_id"));
			header.set("title", header.getString("name"));
		}
		// Example: a box with mybox_id -1 named Favorites yields a header holding only title
		// Favorites and where 2.
		header.set("where", 2);
		doPlayMplus(header, position,  list);
	}
}
