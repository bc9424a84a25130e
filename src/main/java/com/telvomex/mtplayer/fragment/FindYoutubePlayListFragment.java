/*
 * Searches YouTube for playlists matching the query from FindActivity and shows them in a paged
 * list; each request asks for kind "playlist". onActivityCreated attaches the adapter and
 * listeners and loads the first page. Each loadData call runs YouTubeParser in a background task
 * and hands the reply to loaded. loaded appends the page, keeps the reply's token for the next
 * call and unlocks scrolling. onScroll asks for the next page near the end of the list, while
 * goSearch starts over. Checked rows go to DialogMyBoxFragment from the options menu.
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

public class FindYoutubePlayListFragment extends ListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
		
	public static String FRAGMENT_NAME = "find_youtube_playlist";
	
	MetubeApplication metube;

	SearchListAdapter arrayAdapter;
	SearchView searchView;
	View footerView = null;

	/**
	 * Must match the literal 20 in loaded, which treats any other page size as the end of the
	 * results.
	 */
	private static final String maxResults = "20";
	/**
	 * Empty asks for the first page; null, set after a short page, stops further loads.
	 */
	private String nextPageToken = "";
	
	/**
	 * True from the start of each load until a non-empty page arrives; while it is true, onScroll
	 * does nothing.
	 */
	private boolean mLockListView;
	// The page request last started; a new load cancels it, so a late page of an earlier
	// search is never added.
	private AsyncTask<DataInfo, Void, DataInfo> task;
	
	
	public static FindYoutubePlayListFragment newInstance(){
		return new FindYoutubePlayListFragment();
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
		View v = inflater.inflate(R.layout.find_youtube_playlist ,container, false);
		
		ListView listView = (ListView)v.findViewById(android.R.id.list);
		// Attached before the adapter is set; onScroll requires at least one footer to be present
		// before loading. A view made again gets a footer of its own while the old list still
		// holds the first.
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
		loadData();
	}
	
	private void initUi(){}
	
	private void goSearch(View view){
		nextPageToken = "";
		arrayAdapter.clear();
		loadData();
	}
	/**
	 * A new search drops the current rows and token; the argument is ignored, and the query is
	 * read from FindActivity inside loadData.
	 */
	public void goSearch(String keyword){
		nextPageToken = "";
		arrayAdapter.clear();
		loadData();
	}
	/**
	 * The list travels to MetubePlayerActivity as a Serializable extra under "list", with request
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
	 * Call only on the main thread while attached to a FindActivity; the activity is cast and
	 * AsyncTask.execute requires the UI thread.
	 */
	public void loadData(){
		mLockListView = true;
			
		DataInfo req = new DataInfo();
		req.set("key", MetubeApplication.DEV_KEY); // required Api key application id
		req.set("q", ((FindActivity)getActivity()).getQuery()); // required parameter is the search term.
		req.set("nextPageToken", nextPageToken); //page
		req.set("maxResults", maxResults); //num of items per page.
		// The kind value is the only request field that differs from the video search.
		req.set("kind", "playlist"); // [video,playlist]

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
				// Hiding the footer comes first, so it also goes away for an empty or null reply.
				footerView.setVisibility(View.GONE);
				loaded(rs);
			}
			
		}.execute(req);
	}
	
	private void loaded(DataInfo data){
		// A null reply leaves the token and the lock unchanged, so no further page is requested by
		// scrolling.
		if(data != null){
			nextPageToken = data.getString("nextPageToken");
			DataList dataList = (DataList)data.get("items");
			if(dataList == null || dataList.size() == 0) {
				
				// getResources throws once the fragment is detached, and a late reply can arrive
				// after that.
				if(getActivity() != null)
					Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				
				return;
			}
			mLockListView = false;
			
			YouTubeParser.wrapper(dataList); //아이템 변조
			
			arrayAdapter.addAll(dataList);
			arrayAdapter.notifyDataSetChanged();
			
			// For example, a page of 7 items sets the token to null and paging stops; only a full
			// page of 20 keeps the token from the reply.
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
	
	private void tryAddCart(){
		// The adapter supplies the checked rows; with none checked, only a toast appears.
		DataList dataList = arrayAdapter.getCheckedList();
		if(dataList.size() == 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.cart_blank_alarm), Toast.LENGTH_SHORT).show();			
		}else{
			DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
			
			// Any arguments that newInstance already set are kept, and the list is added beside
			// them.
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
		// With 61 items counted and 10 visible, count is 51, so the next page loads once the first
		// visible position is 51 or more, provided the list is not empty or locked, the token is
		// not null and the footer is attached.
		int count = totalItemCount - visibleItemCount;
		
		if(firstVisibleItem >= count && totalItemCount != 0  && mLockListView == false && nextPageToken != null && getListView().getFooterViewsCount() != 0) {
			loadData();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * Only a non-empty word resets the results; otherwise a toast asks for a keyword.
	 */
	public void loadSearch(String searchWord) {
		if(searchWord != null && searchWord.length() != 0)
			goSearch(searchWord);
		else
			Toast.makeText(getActivity(), "insert search keyword", Toast.LENGTH_SHORT).show();
	}
	

}
