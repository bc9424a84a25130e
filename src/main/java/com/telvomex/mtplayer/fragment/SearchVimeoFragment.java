/*
 * Shows a paged list of search results. Each search stores its query on the hosting
 * SearchMetubeActivity, clears the adapter and calls loadData. loadData builds a request DataInfo
 * from that query, the kind spinner and nextPageToken, and runs YouTubeParser.getSearchList on an
 * AsyncTask. loaded appends the returned rows and keeps the next token, and onScroll calls
 * loadData again when the list end comes into view. mLockListView and a null nextPageToken
 * together decide whether another page may be requested, and the host activity must be a
 * SearchMetubeActivity for the casts to hold.
 */
package com.telvomex.mtplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.activity.SearchMetubeActivity;
import com.telvomex.mtplayer.adapter.SearchListAdapter;
import com.telvomex.mtplayer.adapter.YoutubeAutoCompleteAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.YouTubeParser;

public class SearchVimeoFragment extends ListFragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	public static String FRAGMENT_NAME = "search_vimeo_fragment";
	/**
	 * Sent as the page size, and parsed again in loaded to tell a full page from the last one, so
	 * it must stay a decimal integer string.
	 */
	private static final String maxResults = "20";
	MetubeApplication metube;
	SearchView searchView;
	AutoCompleteTextView searchEdit;
	SearchListAdapter arrayAdapter;

	View footerView = null;
	/**
	 * Empty before the first search, "1" after each new search, then whatever the response
	 * carries; null means no more pages and stops onScroll.
	 */
	private String nextPageToken = "";
	/**
	 * True from the start of each request until a non-empty page arrives, and onScroll starts
	 * nothing while it is true; a null or empty result leaves it true until the next search.
	 */
	private boolean mLockListView;
	// The page request last started; a new load cancels it, so a late page of an earlier
	// search is never added.
	private AsyncTask<DataInfo, Void, DataInfo> task;


	public static SearchVimeoFragment newInstance() {
		return new SearchVimeoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		metube = (MetubeApplication) getActivity().getApplication();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		// The loading indicator; onCreateView makes a new one for a view made again while the old
		// list still holds this one.
		footerView = inflater.inflate(R.layout.footer, null);
		// Made once per fragment instance, so rows already loaded show again when
		// onActivityCreated sets this adapter on a recreated list.
		arrayAdapter = new SearchListAdapter(getActivity(), R.layout.search_playlist_row,
				new DataList());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View v = inflater.inflate(R.layout.search_metube, container,
				false);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		// onScroll only pages while the list has a footer view, so this line also enables paging.
		// A view made again gets a footer of its own while the old list still holds the first.
		if (footerView.getParent() != null) footerView = inflater.inflate(R.layout.footer, null);
		// Added before onActivityCreated calls setAdapter; older platform ListView versions accept
		// footers only before an adapter is set.
		listView.addFooterView(footerView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setAdapter(arrayAdapter);

		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(this);

		// initUi must come first because it wires searchEdit; the first loadData then sends
		// whatever query the activity already holds, with the token still empty.
		initUi();

		loadData();
	}

	private void initUi() {
		searchEdit = (AutoCompleteTextView) getView().findViewById(R.id.search_edit);
		String query = ((SearchMetubeActivity) getActivity()).getQuery();
		searchEdit.setText(query);
		searchEdit.setAdapter(new YoutubeAutoCompleteAdapter(getActivity(), R.layout.list_item));
		searchEdit.setOnItemClickListener(this);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key sends its down and up events; only the down event searches.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) goSearch(v);
				// Returning false leaves the event unconsumed, so the default editor action still
				// runs after the search.
				return false;
			}
		});
		// 퀴리 요청 버튼의 클릭 이벤트를 처리한다
		getView().findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearch(v);
			}
		});
	}

	/**
	 * The text is trimmed before it becomes the activity's query, and the adapter is emptied so
	 * the new results replace the old rows rather than append to them.
	 */
	private void goSearch(View view) {
		String query = searchEdit.getText().toString().trim();

		((SearchMetubeActivity) getActivity()).setQuery(query);
		// Resetting the token also clears a null left by the previous search's last page, so
		// onScroll can page again.
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}
	
	/**
	 * Same reset as the view version, but the caller's query is used untrimmed; loadSearch checks
	 * for an empty word before calling this.
	 */
	public void goSearch(String query) {
		((SearchMetubeActivity) getActivity()).setQuery(query);
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}


	
	public void playVideo(DataList dataList) {

		Intent intent = new Intent(getActivity(), MetubePlayerActivity.class);

		Bundle bundle = new Bundle();
		// The player gets the rows as one Serializable extra under "list"; the activity is started
		// for a result with request code 35.
		bundle.putSerializable("list", dataList);
		intent.putExtras(bundle);

		startActivityForResult(intent, 35);
	}
	
	public void playVideo(DataInfo data) {
		// A single item is wrapped in a one-element list so the player always receives a DataList.
		DataList dataList = new DataList(); 
		dataList.add(data);
		playVideo(dataList);
	}

	public void loadData() {
		mLockListView = true;
		DataInfo req = new DataInfo();
		req.set("key", MetubeApplication.DEV_KEY);
		req.set("q", ((SearchMetubeActivity) getActivity()).getQuery());
		req.set("nextPageToken", nextPageToken);
		req.set("maxResults", maxResults);

		Spinner kind = (Spinner) getView().findViewById(R.id.kind);
		// Position 0 of the kind spinner asks for videos; any other position asks for playlists.
		if (kind.getSelectedItemPosition() == 0)
			req.set("kind", "video");
		else
			req.set("kind", "playlist");

		// With false, a running doInBackground is not interrupted, but the platform calls
		// onCancelled instead of onPostExecute, so loaded never sees that result.
		if (task != null) task.cancel(false);
		task = new AsyncTask<DataInfo, Void, DataInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				footerView.setVisibility(View.VISIBLE);
			}
			@Override
			protected DataInfo doInBackground(DataInfo... params) {
				YouTubeParser parser = new YouTubeParser();

				return parser.getSearchList(params[0]);
			}

			@Override
			protected void onPostExecute(DataInfo result) {
				// Hidden before loaded runs, so the footer goes away even when the result is null
				// or empty.
				footerView.setVisibility(View.GONE); 
				loaded(result);
			}
		}.execute(req);
	}

	private void loaded(DataInfo data) {
		// A null result changes nothing here, so mLockListView stays true and scrolling starts no
		// further page until a new search.
		if (data != null) {
			// Taken even when the page is empty.
			nextPageToken = data.getString("nextPageToken");
			DataList dataList = (DataList)data.get("items");

			if (dataList == null || dataList.size() == 0) {
				// 일단은 없어요 출력
				if (getActivity() != null)
					Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
			} else {
				// Only a non-empty page unlocks paging.
				mLockListView = false;
				YouTubeParser.wrapper(dataList);
				arrayAdapter.addAll(dataList);
				arrayAdapter.notifyDataSetChanged();

				// A short page is treated as the last: with 20 requested, 13 rows set the token to
				// null, while exactly 20 rows keep the response's token, so one more request may
				// come back empty.
				if (dataList.size() != Integer.parseInt(maxResults)) {
					nextPageToken = null;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent.getId() == R.id.query) {
			String item = (String) parent.getItemAtPosition(position);
		} else {
			DataInfo dataInfo = arrayAdapter.getItem(position);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_metube, menu);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The add item is handled by tryAddCart and consumed; every other item goes to the
		// superclass.
		if (item.getItemId() == R.id.mybox_add_item) {
			tryAddCart();
			return true;
		} else {
			int id = item.getItemId();
			return super.onOptionsItemSelected(item);
		}
	}

	private void tryAddCart() {
		DataList dataList = arrayAdapter.getCheckedList();
		// With nothing checked, only a toast is shown and no dialog opens.
		if (dataList.size() == 0) {
			Toast.makeText(getActivity(), getResources().getString(R.string.cart_blank_alarm),
					Toast.LENGTH_SHORT).show();
		} else {
			DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
			// The checked rows are stored as "playlist_list" in the dialog's arguments, reusing
			// any bundle newInstance already set.
			Bundle bundle = f.getArguments();
			if (bundle == null)
				bundle = new Bundle();

			bundle.putSerializable("playlist_list", dataList);
			f.setArguments(bundle);
			((BaseActivity) getActivity()).showDialog(f, DialogMyBoxFragment.FRAGMENT_NAME);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// count is the number of items past the visible window, footer included; with 21 items (20
		// rows plus footer) and 8 visible, count is 13, so paging starts once item 13 is first on
		// screen.
		int count = totalItemCount - visibleItemCount;
		// The zero check keeps an empty list from triggering a load.
		if (firstVisibleItem >= count && totalItemCount != 0 && mLockListView == false
				&& nextPageToken != null) {
			if (getListView().getFooterViewsCount() != 0) {
				loadData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void loadSearch(String searchWord) {
		// Only null and zero length are rejected, so a word made of spaces is still searched.
		if( searchWord != null && searchWord.length() != 0 )
		{
			goSearch(searchWord);
		}
		else
		{
			Toast.makeText(getActivity(), "insert search keyword", Toast.LENGTH_SHORT).show();
		}
	}


}
