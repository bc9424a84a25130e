/*
 * Fetches a list of popular videos, optionally for one video category, through YouTubeParser on an
 * AsyncTask and shows them as checkable rows. onCreate reads the category and row count from the
 * arguments, and onCreateView adds a loading footer. onActivityCreated then attaches the adapter
 * and starts loadData. loaded fills the adapter and, for the default category, stretches the list
 * to its full content height. The options menu sends the checked rows to a DialogMyBoxFragment,
 * and playVideo starts MetubePlayerActivity with a list of rows.
 */
package com.telvomex.mtplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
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
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.adapter.SearchListAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.YouTubeParser;

public class PopularFragment extends ListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	public static String FRAGMENT_NAME = "search_fragment";

	
    public static PopularFragment newInstance() {
        return new PopularFragment();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        System.out.println("onResume" + mVideoCategoryId);
    }

    /**
     * Page size that loaded compares against to decide whether more pages may follow.
     */
    private static final String maxResults = "20";
    
    SearchListAdapter arrayAdapter;
    MetubeApplication metube;
    
    String mVideoCategoryId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no arguments the category is empty and 10 rows are asked for; with arguments
        // lacking list_count, the field's initial 50 is kept.
        if(getArguments() == null){
            mVideoCategoryId = "";
            mListCount = 10;
        }else{
            Bundle b = getArguments();
            if(b == null){
                mVideoCategoryId = "";
                mListCount = 10;
            }else{
                mVideoCategoryId = b.getString("videoCategoryId");
                mListCount =  b.getInt("list_count", mListCount);
            }
        }

        // A null category becomes empty, since later code calls equals on it and passes it to the
        // parser.
        if(mVideoCategoryId == null){
            mVideoCategoryId = "";
        }

        setHasOptionsMenu(true);
        metube = (MetubeApplication)getActivity().getApplication();
        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        		.inflate(R.layout.footer, null);
        arrayAdapter = new SearchListAdapter(getActivity(), R.layout.search_playlist_row, new DataList(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.popular_fragment, container, false);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        // The footer is added here, before onActivityCreated sets the adapter.
        listView.addFooterView(footerView);

	    return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        getListView().setAdapter(arrayAdapter);

        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(this);
        // Fetching starts only once the adapter and scroll listener are in place.
        loadData();
    }

    public void setListViewHeightBasedOnChildren() {

    	// Skipped when the fragment isn't shown, so its list isn't measured then.
    	if(!isVisible()) return;

    	ListView listView = getListView();
    	int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
    	View item = null;
    	int totalHeight = 0;
        for (int i=0; i < arrayAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so one view is reused to
            // measure every row.
            item = arrayAdapter.getView(i, item, listView);
            if (i == 0) item.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));

            item.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px with a 2 px divider give 300 + 4 + 50 = 354 px, so the
        // list shows every row without scrolling inside itself.
        params.height = totalHeight + (listView.getDividerHeight() * (arrayAdapter.getCount() - 1))
                + 50;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    public void playVideo(DataList result){

        Intent intent = new Intent(getActivity(), MetubePlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", result);

		intent.putExtras(bundle);
		// 35 is the request code passed with the player activity.
		startActivityForResult(intent, 35);
    }

    public void playVideo(DataInfo data){
        DataList dataList = new DataList();
        dataList.add(data);
        playVideo(dataList);
    }


    int mListCount = 50;
    private String nextPageToken = "";
    
    YouTubeParser youTubeParser = new YouTubeParser();

	View footerView = null;
    public void loadData(){
    	// Fetching happens only while the adapter is empty; once rows are shown, later calls,
    	// including those from onScroll, return here.
    	if(arrayAdapter.getCount() > 0) return;

    	// YouTube 에 등록된 인기 동영상 load

		mLockListView = true;
    	
		final DataInfo req = new DataInfo();
		
		new AsyncTask<DataInfo, Void, DataInfo>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The footer shows as a loading row until the result comes back on the UI thread.
				footerView.setVisibility(View.VISIBLE);
			}

			@Override
			protected DataInfo doInBackground(DataInfo... params) {
				// Runs off the UI thread; mListCount is sent as a string, with the category, the
				// app's country and the developer key.
				return youTubeParser.getVideoList(mListCount+"", mVideoCategoryId, metube.getCountry(), MetubeApplication.DEV_KEY);
			}

			@Override
			protected void onPostExecute(DataInfo result) {
				footerView.setVisibility(View.GONE);
				loaded(result);
			}
		}.execute(req);
    }
    
    private boolean mLockListView;
    
    private void loaded(DataInfo data){
    	// A null result leaves the footer hidden and mLockListView set, so scrolling starts no new
    	// load.
    	if(data == null) return;
    	nextPageToken = data.getString("nextPageToken");

        DataList result = (DataList)data.get("items");

    	// An empty page also returns before the lock is cleared, after a no-more-data toast if the
    	// fragment is still attached.
    	if(result == null || result.size() == 0){
			if(getActivity() != null)
				Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            return;
        }
		mLockListView = false;
        // Rows are passed through YouTubeParser.wrapper before the adapter sees them.
        YouTubeParser.wrapper(result);
    	arrayAdapter.addAll(result);
    	arrayAdapter.notifyDataSetChanged();

    	// A page whose size differs from 20 marks the last page: for example 10 rows set
    	// nextPageToken to null, and onScroll then asks for nothing more.
    	if(result.size() != Integer.valueOf(maxResults)) nextPageToken = null;
    	
    	// Only the default, uncategorised list is stretched to its content height.
    	if(mVideoCategoryId.equals("")) setListViewHeightBasedOnChildren();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if(parent.getId() == R.id.query){
			String content = (String) parent.getItemAtPosition(position);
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
    	// Only the add-to-box item is consumed; others go to the superclass.
    	if(item.getItemId() == R.id.mybox_add_item){
    		tryAddCart();
    		result =  true;
    	}
        return (result) ? true : super.onOptionsItemSelected(item);
	}
	
    private void tryAddCart(){
		DataList result = arrayAdapter.getCheckedList();

		int count = result.size();
		if(count == 0){
        	Toast.makeText(getActivity(), getResources().getString(R.string.cart_blank_alarm), Toast.LENGTH_SHORT).show();
        	return;
        }
    	
		DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();

		// Any arguments newInstance set are kept, and the checked rows are added under
		// playlist_list.
		Bundle data = f.getArguments();
		if(data == null) data = new Bundle();
		data.putSerializable("playlist_list", result);
		f.setArguments(data);
		((BaseActivity)getActivity()).showDialog(f, DialogMyBoxFragment.FRAGMENT_NAME);
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Example: 20 rows with 8 visible give lastItem 12, so the end is reached once the first
		// visible row is 12 or later.
		int lastItem = totalItemCount - visibleItemCount;
		if(firstVisibleItem >= lastItem){
			// Each guard blocks a load: an empty list, a load in progress, no further page, or no
			// footer.
			if(totalItemCount == 0 || mLockListView) return;
			if(nextPageToken == null) return;
			if(getListView().getFooterViewsCount() == 0) return;
			
			loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
