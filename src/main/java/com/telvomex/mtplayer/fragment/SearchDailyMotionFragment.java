/*
 * Runs a search for the query held by the hosting SearchMetubeActivity, fetches numbered pages of
 * results through DailyMotionParser on a background task, and appends them to a SearchListAdapter
 * while a loading footer is shown. A search from the edit box, its button or loadSearch stores the
 * query in the activity, sets the page token to "1", clears the list and calls loadData. Scrolling
 * to the end adds one to the page number and calls loadData again. nextPageToken and mLockListView
 * are shared by loadData, loaded and onScroll and decide whether another page may be requested.
 * Checked rows can be passed to a DialogMyBoxFragment from the options menu.
 */
package com.telvomex.mtplayer.fragment;

import android.app.Activity;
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
import com.telvomex.mtplayer.player.DailyMotionParser;

public class SearchDailyMotionFragment extends ListFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static String FRAGMENT_NAME = "search_dailymotion_fragment";
	
	MetubeApplication metube;

	SearchView searchView;
	AutoCompleteTextView searchEdit;

	SearchListAdapter arrayAdapter;
	
	View footerView = null;
	
	/**
	 * Page number as a decimal string; "" means there is no further page, and onScroll checks for
	 * that. It starts empty, so scrolling never loads anything before a first search.
	 */
	private String nextPageToken = "";
	
	/**
	 * Set true when a request starts and cleared only when a page with items arrives. A null or
	 * empty response therefore leaves paging stopped until the next search, which calls loadData
	 * directly and is not gated by this flag.
	 */
	private boolean mLockListView;
	// The page request last started; a new load cancels it, so a late page of an earlier
	// search is never added.
	private AsyncTask<DataInfo, Void, DataInfo> task;
	/**
	 * Page size sent to the parser; loaded also compares each page's item count with it to detect
	 * the last page.
	 */
	private static final String maxResults = "20";

	public static SearchDailyMotionFragment newInstance() {
		return new SearchDailyMotionFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		metube = (MetubeApplication) getActivity().getApplication();

		// Inflated once with no parent. It is shown while a request runs and hidden when it
		// returns, and onScroll pages only while the list has a footer.
		footerView = ((LayoutInflater) getActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer,
				null);

		arrayAdapter = new SearchListAdapter(getActivity(),
				R.layout.search_playlist_row, new DataList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_dailymotion, container, false);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		// The footer is added here, before onActivityCreated sets the adapter, because older
		// ListView versions accept footers only before setAdapter.
		listView.addFooterView(footerView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setAdapter(arrayAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(this);

		initUi();
	}
	
	private void initUi() {
		searchEdit = (AutoCompleteTextView) getView().findViewById(R.id.search_edit);
		// The query lives in the activity, so the box is refilled from it; no search starts here.
		String query = ((SearchMetubeActivity) getActivity()).getQuery();
		searchEdit.setText(query);
		searchEdit.setAdapter(new YoutubeAutoCompleteAdapter(getActivity(),
				R.layout.list_item));
		searchEdit.setOnItemClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the editor's default handling of the action run after the
				// search. A hardware Enter key sends its down and up events; only the down event
				// searches.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) goSearch(v);
				return false;
			}
		});

		getView().findViewById(R.id.search_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goSearch(v);
					}
				});
	}
	
	/**
	 * The trimmed text is used even when empty. Page "1" restarts from the first page, and
	 * clearing the adapter drops the old results before new ones arrive.
	 */
	private void goSearch(View view) {
		String query = searchEdit.getText().toString().trim();
		((SearchMetubeActivity) getActivity()).setQuery(query);
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}
	
	/**
	 * Unlike the view variant, the query is stored as given, with no trimming.
	 */
	public void goSearch(String query) {
		((SearchMetubeActivity) getActivity()).setQuery(query);
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}
	
	/**
	 * The list travels as the serializable extra "list", and the player is started with request
	 * code 35.
	 */
	public void playVideo(DataList dataList) {

		Intent intent = new Intent(getActivity(), MetubePlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", dataList);
		intent.putExtras(bundle);

		startActivityForResult(intent, 35);
	}
	
	public void playVideo(DataInfo data) {
		DataList dataList = new DataList();
		dataList.add(data);
		playVideo(dataList);
	}
	
	/**
	 * Builds the request from the activity's query, the current page and the page size. Setting
	 * the lock first keeps the scroll callbacks that follow from starting a second request.
	 */
	public void loadData() {

		mLockListView = true;

		DataInfo req = new DataInfo();
		req.set("q", ((SearchMetubeActivity) getActivity()).getQuery());
		req.set("nextPageToken", nextPageToken);
		req.set("maxResults", this.maxResults);

		// cancel(false) does not interrupt a running doInBackground, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so its result is dropped.
		if (task != null) task.cancel(false);
		task = new AsyncTask<DataInfo, Void, DataInfo>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				footerView.setVisibility(View.VISIBLE);
			}

			@Override
			protected DataInfo doInBackground(DataInfo... params) {

				DailyMotionParser parser = new DailyMotionParser();
				// Runs off the UI thread and passes page size, page number and query as strings.
				return parser.getSearchList(params[0].getString("maxResults"), params[0].getString("nextPageToken"), params[0].getString("q"));
			}

			@Override
			protected void onPostExecute(DataInfo result) {
				// onPostExecute runs on the UI thread, so the footer and the adapter can be
				// updated here.
				footerView.setVisibility(View.GONE);
				loaded(result);
			}
		}.execute(new DataInfo[] { req });
	}

	/**
	 * A null result changes nothing. An empty page shows a toast and leaves the lock set. A full
	 * page is appended, unlocks scrolling and keeps the returned token. A short page is appended
	 * but clears the token, so no later page is asked for.
	 */
	private void loaded(DataInfo data) {
		if(data != null) {
			// The response's token replaces the local page number; onScroll later parses it as an
			// integer.
			nextPageToken = data.getString("nextPageToken");
			DataList dataList = (DataList) data.get("items");
			if (dataList == null || dataList.size() == 0) {
				if (getActivity() != null) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.no_more_data),
									Toast.LENGTH_SHORT).show();
				}
			} else {
				mLockListView = false;
				arrayAdapter.addAll(dataList);
				arrayAdapter.notifyDataSetChanged();
				// Example: with a page size of 20, a page of 20 keeps the token and a page of 13
				// sets it to "", so onScroll stops paging.
				if (dataList.size() != Integer.parseInt(maxResults)) {
					nextPageToken = "";
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.query) {
			String query = (String) parent.getItemAtPosition(position);
		} else {
			arrayAdapter.getItem(position);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_metube, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == R.id.mybox_add_item) {
			tryAddCart();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Sends the rows checked in the adapter to a DialogMyBoxFragment under "playlist_list". With
	 * nothing checked it shows a toast instead.
	 */
	private void tryAddCart() {
		DataList dataList = arrayAdapter.getCheckedList();
		if (dataList.size() == 0) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.cart_blank_alarm),
					Toast.LENGTH_SHORT).show();
		} else {

			DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();

			Bundle bundle = f.getArguments();
			// Any arguments newInstance may have set are kept; a new bundle is made only when
			// there are none.
			if (bundle == null) {
				bundle = new Bundle();
			}

			bundle.putSerializable("playlist_list", dataList);

			f.setArguments(bundle);

			((BaseActivity) getActivity()).showDialog(f,
					DialogMyBoxFragment.FRAGMENT_NAME);
		}
	}
	
	/**
	 * Loads the next page once the last rows are in view, and only when the list is non-empty,
	 * unlocked, has a page token and still has its footer. Example: with 21 rows (20 results plus
	 * the footer) and 8 visible, it fires once firstVisibleItem reaches 13.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		int position = totalItemCount - visibleItemCount;
		
		if (firstVisibleItem >= position && 
				totalItemCount != 0 && mLockListView == false && !nextPageToken.equals("") && getListView().getFooterViewsCount() != 0) {
			
			// Example: token "2" becomes "3". A parse failure is caught and ignored, so no request
			// starts.
			try {
				
				// the page token is a page number here; advance to the next page
				int npage = Integer.parseInt(nextPageToken) + 1;
				nextPageToken = npage + "";
				
				loadData();
				
			} catch(Exception e) {
				
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Public entry point: a null or empty word only shows a toast and leaves the list as it is.
	 */
	public void loadSearch(String searchWord) {

		if (searchWord == null || searchWord.length() == 0) {
			Toast.makeText(getActivity(), "insert search keyword", Toast.LENGTH_SHORT).show();	
			return;
		}

		goSearch(searchWord);
	}
}
