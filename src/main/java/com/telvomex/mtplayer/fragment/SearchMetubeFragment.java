/*
 * Searches videos or playlists, chosen by the kind spinner, through YouTubeParser on a background
 * task, for the query held by the hosting SearchMetubeActivity. The first page is requested as
 * soon as the activity is created. Each search from the edit box, its button or loadSearch stores
 * the query, clears the list, resets the page token and loads again. Each response supplies the
 * token for the next page, which onScroll passes back unchanged when the end of the list comes
 * into view. nextPageToken and mLockListView are shared by loadData, loaded and onScroll and
 * decide whether another page may be requested.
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

public class SearchMetubeFragment extends ListFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static String FRAGMENT_NAME = "search_fragment";
	
	MetubeApplication metube;

	SearchView searchView;
	AutoCompleteTextView searchEdit;

	SearchListAdapter arrayAdapter;
	
	View footerView = null;
	
	/**
	 * "" requests the first page; otherwise it holds the token string returned by the last
	 * response. null means there is no further page, and onScroll checks for that.
	 */
	private String nextPageToken = "";
	
	/**
	 * Set when a request starts and cleared only when a page with items arrives, so a null or
	 * empty response stops scroll paging until the next search.
	 */
	private boolean mLockListView;
	// The page request last started; a new load cancels it, so a late page of an earlier
	// search is never added.
	private AsyncTask<DataInfo, Void, DataInfo> task;
	/**
	 * Page size sent in the request; loaded also compares each page's item count with it to detect
	 * the last page.
	 */
	private static final String maxResults = "20";

	public static SearchMetubeFragment newInstance() {


		return new SearchMetubeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		
		metube = (MetubeApplication) getActivity().getApplication();

		// Inflated once with no parent; it is visible only while a request is running.
		footerView = ((LayoutInflater) getActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer,
				null);

		arrayAdapter = new SearchListAdapter(getActivity(),
				R.layout.search_playlist_row, new DataList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_metube, container, false);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		// Added before onActivityCreated sets the adapter, because older ListView versions accept
		// footers only before setAdapter.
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
		// Loads the first page at once for the query the activity holds. It comes after initUi,
		// and loadData reads the spinner from getView(), so the view must already exist.
		loadData();
	}

	private void initUi() {
		searchEdit = (AutoCompleteTextView) getView().findViewById(
				R.id.search_edit);
		String query = ((SearchMetubeActivity) getActivity()).getQuery();
		searchEdit.setText(query);
		searchEdit.setAdapter(new YoutubeAutoCompleteAdapter(getActivity(),
				R.layout.list_item));
		searchEdit.setOnItemClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the default editor action run as well. A hardware Enter key
				// sends its down and up events; only the down event searches.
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
	 * An empty token asks for the first page, and clearing the adapter drops the previous results.
	 */
	private void goSearch(View view) {
		String query = searchEdit.getText().toString().trim();
		((SearchMetubeActivity) getActivity()).setQuery(query);
		nextPageToken = "";
		arrayAdapter.clear();
		loadData();
	}
	
	/**
	 * Stores the query as given, with no trimming; loadSearch filters out empty words.
	 */
	public void goSearch(String query) {
		((SearchMetubeActivity) getActivity()).setQuery(query);
		nextPageToken = "";
		arrayAdapter.clear();
		loadData();
	}
	
	public void playVideo(DataList dataList) {

		Intent intent = new Intent(getActivity(), MetubePlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", dataList);
		intent.putExtras(bundle);

		startActivityForResult(intent, 35);
	}
	
	/**
	 * Wraps a single item in a one-element list for the player.
	 */
	public void playVideo(DataInfo data) {
		DataList dataList = new DataList();
		dataList.add(data);
		playVideo(dataList);
	}
	
	/**
	 * Builds a request with the developer key, the query, the current token, the page size and the
	 * kind. Setting the lock first blocks scroll-triggered loads until a page arrives.
	 */
	public void loadData() {

		mLockListView = true;

		DataInfo req = new DataInfo();
		req.set("key", MetubeApplication.DEV_KEY);
		req.set("q", ((SearchMetubeActivity) getActivity()).getQuery());
		req.set("nextPageToken", nextPageToken);
		req.set("maxResults", this.maxResults);
		
		
		// Read on every load, including scroll pages. Position 0 searches videos, and any other
		// position searches playlists.
		Spinner spinner = (Spinner) getView().findViewById(R.id.kind);
		if (spinner.getSelectedItemPosition() == 0) {
			
			req.set("kind", "video");
		} else {
			req.set("kind", "playlist");
		}

		// cancel(false) lets a running background call finish, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so a stale result is dropped.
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
				// Runs off the UI thread and hands the whole request to the parser.
				return parser.getSearchList(params[0]);
			}

			@Override
			protected void onPostExecute(DataInfo result) {
				footerView.setVisibility(View.GONE);
				loaded(result);
			}
		}.execute(new DataInfo[] { req });
	}

	/**
	 * A null result changes nothing. An empty page shows a toast and keeps scrolling locked.
	 * Otherwise the items are appended, scrolling is unlocked and the returned token is kept
	 * unless the page is short.
	 */
	private void loaded(DataInfo data) {
		if(data != null) {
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
				YouTubeParser.wrapper(dataList);
				
				arrayAdapter.addAll(dataList);
				arrayAdapter.notifyDataSetChanged();
				// Example: a page of 20 keeps the returned token; a page of 7 sets it to null, so
				// onScroll stops paging.
				if (dataList.size() != Integer.parseInt(maxResults)) {
					nextPageToken = null;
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
			int itemId = item.getItemId();
			
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Passes the checked rows to a DialogMyBoxFragment under "playlist_list"; with none checked it
	 * shows a toast instead.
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
			// Arguments from newInstance are kept; a new bundle is made only when there are none.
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
	 * Requests the next page once the last rows are in view, passing the stored token back
	 * unchanged. Example: with 21 rows and 8 visible, it fires once firstVisibleItem reaches 13,
	 * if the list is unlocked and the token is not null.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		int position = totalItemCount - visibleItemCount;
		
		if (firstVisibleItem >= position && 
				totalItemCount != 0 && mLockListView == false && nextPageToken != null && getListView().getFooterViewsCount() != 0) {
			loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Public entry point: a null or empty word shows a toast and leaves the list untouched.
	 */
	public void loadSearch(String searchWord) {

		if (searchWord == null || searchWord.length() == 0) {
			Toast.makeText(getActivity(), "insert search keyword", Toast.LENGTH_SHORT).show();	
			return;
		}

		goSearch(searchWord);
	}
}
