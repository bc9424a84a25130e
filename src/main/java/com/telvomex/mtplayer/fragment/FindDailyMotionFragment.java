/*
 * Searches DailyMotion for the query held by FindActivity and lists the results a page at a time.
 * Unlike the YouTube searches, the page token is a page number kept as text. onActivityCreated and
 * goSearch set it to "1", and onScroll adds one before each further load. loadData sends the page
 * size, page number and query to DailyMotionParser off the main thread. loaded appends the rows
 * and marks the end with an empty token. Checked rows can be sent to DialogMyBoxFragment from the
 * options menu.
 */
package com.telvomex.mtplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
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
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.activity.FindActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.adapter.SearchListAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.DailyMotionParser;

public class FindDailyMotionFragment extends ListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
		
	public static String FRAGMENT_NAME = "find_dailymotion_fragment";
	
	MetubeApplication metube;

	SearchListAdapter arrayAdapter;
    AutoCompleteTextView searchEdit;
	SearchView searchView;
	
	View footerView = null;

	/**
	 * Page size for each request; loaded treats any other count as the last page.
	 */
	private static final String maxResults = "20";
	/**
	 * A page number kept as text; the empty string means there are no more pages.
	 */
	private String nextPageToken = "";
	
	/**
	 * Set while a request is out; only a non-empty page clears it, so a null reply or an empty
	 * page stops onScroll from loading.
	 */
	private boolean mLockListView;	
	// The page request last started; a new load cancels it, so a late page of an earlier
	// search is never added.
	private AsyncTask<DataInfo, Void, DataInfo> task;
	
	
	public static FindDailyMotionFragment newInstance(){
		return new FindDailyMotionFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		metube = (MetubeApplication)getActivity().getApplication();
		footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null);
		
		arrayAdapter = new SearchListAdapter(getActivity(), R.layout.search_playlist_row, new DataList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_dailymotion ,container, false);
		
		ListView listView = (ListView)v.findViewById(android.R.id.list);
		// A view made again, back from the back stack, gets a footer of its own while the old list
		// still holds the first.
		if (footerView.getParent() != null) footerView = inflater.inflate(R.layout.footer, null);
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
		// Page numbering starts at "1"; onScroll increments it before each further request. A view
		// made again, back from the back stack, loads the first page again in place of its rows.
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}
	
	private void initUi(){}
	
	private void goSearch(View view){
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}
	/**
	 * Restarts at page "1" with an empty list. The keyword is not read; loadData takes the query
	 * from FindActivity.
	 */
	public void goSearch(String keyword){
		nextPageToken = "1";
		arrayAdapter.clear();
		loadData();
	}
	/**
	 * Starts MetubePlayerActivity with the list as a Serializable extra under "list" and request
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
	 * Needs the main thread and an attached FindActivity, because of the cast and the
	 * AsyncTask.execute call.
	 */
	public void loadData(){
		mLockListView = true;
			
		DataInfo req = new DataInfo();
		// No API key or kind is set here; only the query, page number and page size are passed on.
		req.set("q", ((FindActivity)getActivity()).getQuery()); // required parameter is the search term.
		req.set("nextPageToken", nextPageToken);
		req.set("maxResults", maxResults); //num of items per page.

		if (task != null) task.cancel(false);
		task = new AsyncTask<DataInfo, Void, DataInfo>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				footerView.setVisibility(View.VISIBLE);
			}

			@Override
			protected DataInfo doInBackground(DataInfo... params) {
				DailyMotionParser parser = new DailyMotionParser();
				// The parser takes the three values as separate strings, in the order page size,
				// page number, query.
				return parser.getSearchList(params[0].getString("maxResults"), params[0].getString("nextPageToken"), params[0].getString("q"));
			}
			
			@Override
			protected void onPostExecute(DataInfo rs) {
				footerView.setVisibility(View.GONE);
				loaded(rs);
			}
			
		}.execute(req);
	}
	
	private void loaded(DataInfo data){
		if(data != null){
			// The page value from the reply replaces the counter, and onScroll increments that
			// value next.
			nextPageToken = data.getString("nextPageToken");
			DataList dataList = (DataList)data.get("items");
			if(dataList == null || dataList.size() == 0){
				
				// The reply can come after the fragment has left its activity, when getResources
				// would throw.
				if(getActivity() != null)
					Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				return;
			}
			mLockListView = false;
			arrayAdapter.addAll(dataList);
			arrayAdapter.notifyDataSetChanged();
			
			// For example, a page of 13 items sets the token to "", which the equals check in
			// onScroll treats as the end; a full page of 20 lets paging go on.
			if(dataList.size() != 20)  //모든 데이터 로딩 완료.
				nextPageToken = "";
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId() == R.id.query){
			String q = (String)parent.getItemAtPosition(position);
		}else{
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
		if(item.getItemId() == R.id.mybox_add_item){
			tryAddCart();
			result = true;
		}else{
			result =  super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void tryAddCart(){
		// Only rows checked in the adapter are offered; an empty selection shows a toast and opens
		// no dialog.
		DataList dataList = arrayAdapter.getCheckedList();
		if(dataList.size() == 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.cart_blank_alarm), Toast.LENGTH_SHORT).show();			
		}else{
			DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
			
			Bundle bundle = f.getArguments();
			if (bundle == null)
				bundle = new Bundle();
			
		    bundle.putSerializable("playlist_list", dataList);
		    f.setArguments(bundle);    
		    
		    ((BaseActivity) getActivity()).showDialog(f, DialogMyBoxFragment.FRAGMENT_NAME);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// With 41 items counted and 8 visible, count is 33, so a load is considered once the first
		// visible position reaches 33. It also needs a non-empty list, no request in flight, a
		// non-empty token and a footer.
		int count = totalItemCount - visibleItemCount;
		if(firstVisibleItem >= count && totalItemCount != 0  && mLockListView == false && nextPageToken.equals("") == false && getListView().getFooterViewsCount() != 0) {
		
			try{
				// The page goes up by one before loading, so "2" becomes "3". If the stored value
				// is not a number, the exception is swallowed before loadData and nothing loads.
				nextPageToken = (Integer.parseInt(nextPageToken)+1) + "";					
				loadData();
			}catch(Exception e){}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * A null or empty word keeps the current results and only shows a toast.
	 */
	public void loadSearch(String searchWord) {
		if(searchWord != null && searchWord.length() != 0)
			goSearch(searchWord);
		else
			Toast.makeText(getActivity(), "insert search keyword", Toast.LENGTH_SHORT).show();
	}
}
