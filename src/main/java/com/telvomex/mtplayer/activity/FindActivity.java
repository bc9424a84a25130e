/*
 * Runs a search screen whose query box offers autocomplete suggestions and whose spinner picks the
 * source: position 0 goes to FindYoutubeFragment, and any other position goes to
 * FindDailyMotionFragment. Both goSearch overloads follow the same rule. If a fragment of the
 * chosen kind is on screen, it gets the new query in place; if not, any old instance is removed
 * and a new one replaces the container contents. The doPlay methods turn a chosen result into an
 * ACTION_PLAY intent for a service in this package, and fetch playlist contents on a worker thread
 * first. Once initAd has loaded an interstitial ad, it is shown when a result with request code
 * 734 comes back.
 */
package com.telvomex.mtplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.adapter.YoutubeAutoCompleteAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.FindDailyMotionFragment;
import com.telvomex.mtplayer.fragment.FindYoutubeFragment;
import com.telvomex.mtplayer.player.YouTubeParser;

public class FindActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	MetubeApplication metube;
	/**
	 * Stays null until initAd runs, and onActivityResult checks for that before showing anything.
	 */
	InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication)getApplication();
		
		setContentView(R.layout.find_main);
		// May be null when the launching intent has no "query" extra; the same value fills the
		// text box and the first fragment.
		String query = getIntent().getStringExtra("query");
		EditText ed = (EditText)findViewById(R.id.query);
		ed.setText(query);
		ImageButton submitBtn = (ImageButton) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSearch();
				
			}
		});
		View closeBtn = findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		// Has the same view id as the EditText above, so the query box is one
		// AutoCompleteTextView. Suggestions come from YoutubeAutoCompleteAdapter, and a picked
		// suggestion goes to onItemClick.
		AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.query);
		autoCompView.setAdapter(new YoutubeAutoCompleteAdapter(this, R.layout.list_item));
		autoCompView.setOnItemClickListener(this);
		autoCompView.setOnEditorActionListener(new  TextView.OnEditorActionListener() {
			@Override
			public boolean  onEditorAction(TextView v, int actionId,  KeyEvent event) {
				// Fires for every editor action, not just search or enter, and a hardware Enter
				// key sends its down and up events; only the down event searches. Returning false
				// lets the IME go on with its default handling.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) goSearch();
				return false;
			}
		});
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.title_area);
		// Full width, with the height set to whatever getActionBarHeight reports.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getActionBarHeight());
		ll.setLayoutParams(lp);
		
		Spinner spinner = (Spinner)findViewById(R.id.media);
		
		Fragment f = FindYoutubeFragment.newInstance();
		// The first fragment is always the YouTube one, whatever the spinner shows, and it is
		// added with false where later searches pass true.
		replaceFragment(f , R.id.container, FindYoutubeFragment.FRAGMENT_NAME, false, "query", query);
	}
	/**
	 * Searches with a given string instead of the box text, so onItemClick can search the picked
	 * suggestion as is; the routing is otherwise identical to goSearch().
	 */
	private void goSearch(String query) {
		
		Spinner media = (Spinner)findViewById(R.id.media);

		// Only position 0 selects YouTube; every other position falls through to DailyMotion.
		if (media.getSelectedItemPosition() == 0) {
			Fragment f = getFragment(FindYoutubeFragment.FRAGMENT_NAME);
			// An instance is reused only while visible; one found by the same name but hidden is
			// removed before a fresh one is added.
			if (f != null && f.isVisible()) {
				((FindYoutubeFragment)f).searchQuery(query);
			} else {
				if (f != null) removeFragment(f);
				f = FindYoutubeFragment.newInstance();
				replaceFragment(f , R.id.container, FindYoutubeFragment.FRAGMENT_NAME, true, "query", query);
			}
		} else {
			Fragment f = getFragment(FindDailyMotionFragment.FRAGMENT_NAME);
			if (f != null && f.isVisible()) {
				((FindDailyMotionFragment)f).loadSearch(query);
			} else {
				if (f != null) removeFragment(f);
				f = FindDailyMotionFragment.newInstance();
				replaceFragment(f , R.id.container, FindDailyMotionFragment.FRAGMENT_NAME, true, "query", query);
			}
		}
	}
	/**
	 * Builds a new InterstitialAd on each call and starts loading it. show() only happens later,
	 * in onActivityResult, and only once isLoaded() is true, so a result arriving before loading
	 * ends shows nothing.
	 */
	public void initAd() {
		interstitial = new InterstitialAd(FindActivity.this);
		interstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id_full));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 734 triggers the ad; the result code and the data are ignored.
		if (requestCode == 734) {
			if( interstitial != null && interstitial.isLoaded()){
				interstitial.show();
			}
		}
	}
	/**
	 * Reads the query from the text box through getQuery, so it searches whatever is typed, empty
	 * text included.
	 */
	private void goSearch() {
		Spinner media = (Spinner)findViewById(R.id.media);
		String query = getQuery();
		if (media.getSelectedItemPosition() == 0) {
			Fragment f = getFragment(FindYoutubeFragment.FRAGMENT_NAME);
			if (f != null && f.isVisible()) {
				((FindYoutubeFragment)f).searchQuery(query);
			} else {
				if (f != null) removeFragment(f);
				f = FindYoutubeFragment.newInstance();
				replaceFragment(f , R.id.container, FindYoutubeFragment.FRAGMENT_NAME, true, "query", query);
			}
		} else {
			// Example: with the spinner at 1 and the DailyMotion fragment on screen,
			// loadSearch(query) refreshes it in place. If it was not visible, a new instance
			// replaces the container contents, with true as the fourth argument.
			Fragment f = getFragment(FindDailyMotionFragment.FRAGMENT_NAME);
			if (f != null && f.isVisible()) {
				((FindDailyMotionFragment)f).loadSearch(query);
				
			} else {
				if (f != null) removeFragment(f);
				f = FindDailyMotionFragment.newInstance();
				replaceFragment(f , R.id.container, FindDailyMotionFragment.FRAGMENT_NAME, true, "query", query);
			}
		}
	}
	public String getQuery() {
		EditText ed = (EditText)findViewById(R.id.query);
		return ed.getText().toString();
	}
	public String getCategory() {
		return "";
	}
	@Override
	public void doPlayBackground(final DataInfo header, final DataInfo data) {
		// A "kind" of "playlist" needs its videos fetched before playing; any other kind plays the
		// single item. The comparison is case-sensitive.
		if (data.getString("kind").equals("playlist")) {
			// Both YouTubeParser calls and startService run on this new thread, so the UI thread
			// does not wait for them.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Intent mplus = new Intent(getResources()
							.getString(R.string.ACTION_PLAY)).setPackage(getPackageName());
					Bundle bundle = new Bundle();
                    // The "items" entry of the playlist response is cast to DataList and handed to
                    // getVideoListSync before it is bundled.
                    DataList dlist = (DataList) YouTubeParser.getPlayListApi(
                            data.getString("playlistId"), MetubeApplication.DEV_KEY).get("items");
                    YouTubeParser.getVideoListSync(dlist, MetubeApplication.DEV_KEY);
					bundle.putSerializable("list", dlist);
					// Playback starts at index 0 of the list, which for a playlist is its first
					// item.
					bundle.putInt("selected", 0);
					bundle.putSerializable("info", header);
					
					mplus.putExtra("data", bundle);
					startService(mplus);
				}
			}).start();
		} else {
			// A single item becomes a one-element list with selected 0, so the service gets the
			// same bundle shape as for a playlist; setPackage keeps the intent within this app.
			Intent mplus = new Intent(getResources()
					.getString(R.string.ACTION_PLAY)).setPackage(getPackageName());
			Bundle bundle = new Bundle();
			DataList playList = new DataList();
			playList.add(data);
			bundle.putSerializable("list", playList);
			bundle.putInt("selected", 0);
			bundle.putSerializable("info", header);
			
			mplus.putExtra("data", bundle);
			startService(mplus);
		}
	}

	@Override
	public void doPlayPopup(final DataInfo header, final DataInfo data) {
		if (data.getString("kind").equals("playlist")) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Intent mplus = new Intent(getResources()
							.getString(R.string.ACTION_PLAY)).setPackage(getPackageName());
					Bundle bundle = new Bundle();
                    DataList dlist = (DataList) YouTubeParser.getPlayListApi(
                            data.getString("playlistId"), MetubeApplication.DEV_KEY).get("items");
                    YouTubeParser.getVideoListSync(dlist, MetubeApplication.DEV_KEY);
					bundle.putSerializable("list", dlist);
					bundle.putInt("selected", 0);
					bundle.putSerializable("info", header);
					// isFloat true is the only key that differs from the doPlayBackground bundle.
					bundle.putBoolean("isFloat", true);
					mplus.putExtra("data", bundle);
					startService(mplus);
				}
			}).start();
		} else {
			Intent mplus = new Intent(getResources()
					.getString(R.string.ACTION_PLAY)).setPackage(getPackageName());
			Bundle bundle = new Bundle();
			DataList playList = new DataList();
			playList.add(data);
			bundle.putSerializable("list", playList);
			bundle.putInt("selected", 0);
			bundle.putBoolean("isFloat", true);
			bundle.putSerializable("info", header);
			
			mplus.putExtra("data", bundle);
			startService(mplus);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Suggestion items are Strings; the cast throws if the adapter returns any other type.
		String item = (String) adapterView.getItemAtPosition(position);
		goSearch(item);
	}
}
