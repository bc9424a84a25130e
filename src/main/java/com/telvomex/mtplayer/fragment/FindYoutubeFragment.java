package com.telvomex.mtplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvomex.mtplayer.R;

/**
 * YouTube search results in two tabs, videos and playlists, each a child fragment.
 */
public class FindYoutubeFragment extends Fragment {

	public static String FRAGMENT_NAME = "find_youtube";

	public static FindYoutubeFragment newInstance() {
		return new FindYoutubeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.find_youtube, container, false);
		v.findViewById(R.id.tab_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(FIndYoutubeVideoFragment.newInstance(), FIndYoutubeVideoFragment.FRAGMENT_NAME);
			}
		});
		v.findViewById(R.id.tab_playlist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(FindYoutubePlayListFragment.newInstance(), FindYoutubePlayListFragment.FRAGMENT_NAME);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState == null)
			showTab(FIndYoutubeVideoFragment.newInstance(), FIndYoutubeVideoFragment.FRAGMENT_NAME);
	}

	private void showTab(Fragment f, String name) {
		getChildFragmentManager().beginTransaction().replace(R.id.tab_container, f, name).commit();
	}

	/**
	 * Searches the query in the tab that is shown.
	 */
	public void searchQuery(String query) {
		Fragment f = getChildFragmentManager().findFragmentById(R.id.tab_container);
		if (f instanceof FIndYoutubeVideoFragment)
			((FIndYoutubeVideoFragment) f).loadSearch(query);
		else if (f instanceof FindYoutubePlayListFragment)
			((FindYoutubePlayListFragment) f).loadSearch(query);
	}
}
