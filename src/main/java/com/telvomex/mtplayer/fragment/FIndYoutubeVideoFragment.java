/*
 * Searches YouTube for videos matching the query held by FindActivity and shows the results in a
 * list that grows a page at a time. onActivityCreated attaches the adapter and listeners and loads
 * the first page. loadData builds a request from the current page token, runs YouTubeParser off
 * the main thread and passes the reply to loaded, which appends the rows, stores the next token
 * and unlocks the list. onScroll calls loadData again when the end of the list comes into view.
 * goSearch resets the token and rows, and the options menu sends checked rows to
 * DialogMyBoxFragment.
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
import com.telvomex.mtplayer.player.YouTubeParser;

public class FIndYoutubeVideoFragment extends ListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
		
	public static String FRAGMENT_NAME = "find_youtube_video";
	
	MetubeApplication metube;

	SearchListAdapter arrayAdapter;
	SearchView searchView;
	View footerView = null;

	/**
	 * Page size sent with each request; loaded treats any page that does not hold exactly 20 items
	 * as the last, so this value and that literal must stay equal.
	 */
	private static final String maxResults = "20";
	/**
	 * Empty for the first page; loaded replaces it with the token from each reply and sets it to
	 * null after a short page, which stops onScroll from asking for more.
	 */
	private String nextPageToken = "";
	
	/**
	 * Set by loadData and cleared only when loaded gets a non-empty page, so a null reply or an
	 * empty page leaves it set and onScroll starts no further load.
	 */
	private boolean mLockListView;
	// The page request last started; a new load cancels it, so a late page of an earlier
	// search is never added.
	private AsyncTask<DataInfo, Void, DataInfo> task;
	
	
	public static FIndYoutubeVideoFragment newInstance(){
		return new FIndYoutubeVideoFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		metube = (MetubeApplication)getActivity().getApplication();
		// The footer is a loading indicator; loadData shows and hides it, or the one onCreateView
		// makes for a view made again.
		footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null);
		
		// Starts empty; goSearch clears it and loaded appends each page, so the pages of one
		// search stay in order.
		arrayAdapter = new SearchListAdapter(getActivity(), R.layout.search_playlist_row, new DataList());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.find_youtube_video ,container, false);
		
		ListView listView = (ListView)v.findViewById(android.R.id.list);
		// The footer must be added before the adapter is set in onActivityCreated; onScroll only
		// loads more while a footer is attached. A view made again gets a footer of its own while
		// the old list still holds the first.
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
		// The first page loads as soon as the list exists, using the query FindActivity holds at
		// that moment.
		loadData();
	}
	
	private void initUi(){}
	
	private void goSearch(View view){
		nextPageToken = "";
		arrayAdapter.clear();
		loadData();
	}
	/**
	 * Starts a new search from the first page: the token goes back to empty and the old rows are
	 * dropped before loadData runs. The keyword argument is not read; loadData takes the query
	 * from FindActivity.
	 */
	public void goSearch(String keyword){
		nextPageToken = "";
		arrayAdapter.clear();
		loadData();
	}
	/**
	 * Hands the list to MetubePlayerActivity as a Serializable extra under "list", using request
	 * code 35.
	 */
	public void playVideo(DataList dataList) {
		Intent intent = new Intent(getActivity(), MetubePlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", dataList);
		intent.putExtras(bundle);
		startActivityForResult(intent, 35);
	}

	/**
	 * Plays a single item by wrapping it in a one-element list.
	 */
	public void playVideo(DataInfo data) {
		DataList dataList = new DataList();
		dataList.add(data);

		playVideo(dataList);
	}
	
	/**
	 * Must run on the main thread while the fragment is attached to a FindActivity, because it
	 * casts the activity and AsyncTask.execute requires the UI thread.
	 */
	public void loadData(){
		mLockListView = true;
			
		DataInfo req = new DataInfo();
		req.set("key", MetubeApplication.DEV_KEY); // required Api key application id
		req.set("q", ((FindActivity)getActivity()).getQuery()); // required parameter is the search term.
		req.set("nextPageToken", nextPageToken); //page
		req.set("maxResults", maxResults); //num of items per page.
		req.set("kind", "video"); // [video,playlist]

		if (task != null) task.cancel(false);
		task = new AsyncTask<DataInfo, Void, DataInfo>(){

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
			protected void onPostExecute(DataInfo rs) {
				// The footer is hidden before the reply is handled, so it also disappears when the
				// reply is empty or null.
				footerView.setVisibility(View.GONE);
				loaded(rs);
			}
			
		}.execute(req);
	}
	
	private void loaded(DataInfo data){
		// A null reply changes nothing: the token keeps its value and the list stays locked.
		if(data != null){
			nextPageToken = data.getString("nextPageToken");
			DataList dataList = (DataList)data.get("items");
			// An empty page ends paging for this search with a toast and leaves mLockListView set,
			// so further scrolling does not retry.
			if(dataList == null || dataList.size() == 0) {
				
				// The reply can arrive after the fragment has left its activity, and getResources
				// would then throw.
				if(getActivity() != null)
					Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				
				return;
			}
			mLockListView = false;
			
			YouTubeParser.wrapper(dataList); //아이템 변조
			
			arrayAdapter.addAll(dataList);
			arrayAdapter.notifyDataSetChanged();
			
			// For example, a page of 13 items sets the token to null, and the null check in
			// onScroll stops paging; a full page of 20 keeps the token from the reply for the next
			// call.
			if(dataList.size() != 20)  //모든 데이터 로딩 완료.
				nextPageToken = null;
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
	
	/**
	 * Sends the checked rows to DialogMyBoxFragment under "playlist_list"; when nothing is
	 * checked, the user only sees a toast.
	 */
	private void tryAddCart(){
		DataList dataList = arrayAdapter.getCheckedList();
		if(dataList.size() == 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.cart_blank_alarm), Toast.LENGTH_SHORT).show();			
		}else{
			DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
			
			// Reuses any arguments that newInstance has already set and adds the list to them.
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
		// With 41 items counted and 8 on screen, count is 33, so a load starts once the first
		// visible position reaches 33, that is, when the end of the list is in view. The other
		// checks skip an empty list, a request still in flight, a finished search and a list with
		// no footer.
		int count = totalItemCount - visibleItemCount;
		
		if(firstVisibleItem >= count && totalItemCount != 0  && mLockListView == false && nextPageToken != null && getListView().getFooterViewsCount() != 0) {
			loadData();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * Only a non-empty word starts a new search; otherwise the current rows and token stay and a
	 * toast asks for a keyword.
	 */
	public void loadSearch(String searchWord) {
		if(searchWord != null && searchWord.length() != 0)
			goSearch(searchWord);
		else
			Toast.makeText(getActivity(), "insert search keyword", Toast.LENGTH_SHORT).show();
	}
	
}
