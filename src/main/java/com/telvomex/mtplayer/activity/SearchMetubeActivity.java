package com.telvomex.mtplayer.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.fragment.SearchMetubeFragment;

/**
 * Hosts SearchMetubeFragment and keeps its query, the intent's "query" extra at first.
 */
public class SearchMetubeActivity extends BaseActivity {
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		query = getIntent().getStringExtra("query");
		FrameLayout mainView = new FrameLayout(this);
		mainView.setId(R.id.main);
		setContentView(mainView);
		replaceFragment(SearchMetubeFragment.newInstance(), R.id.main, SearchMetubeFragment.FRAGMENT_NAME, false);
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public void doPlayBackground(DataInfo header, DataInfo data) {
	}

	@Override
	public void doPlayPopup(DataInfo header, DataInfo data) {
	}
}
