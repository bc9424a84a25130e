/*
 * Shows the user's recent play history as a list and hands a tapped row, together with the whole
 * list, to the hosting activity for playback. onCreate reads the "mybox" argument, builds the
 * adapter and fills it from the database's recent history before any view exists;
 * onActivityCreated then attaches that adapter and the click listener to the list view. Rows are
 * DataInfo records whose "is_checked" and "is_checkable" flags the adapter reads, and MODE decides
 * whether rows are checkable. Deleting checked rows removes them from the database by box id and
 * video id, then empties and reloads the list, while saving a box posts its sequence number to a
 * server and copies its JSON content into a new local box.
 */
package com.telvomex.mtplayer.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.adapter.HistoryPlayListAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.Util;

import java.util.Map;

import org.json.JSONArray;

public class HistoryPlayListFragment extends ListFragment implements OnItemClickListener, OnScrollListener{
	public static String FRAGMENT_NAME = "open_box_play_list";
	MetubeApplication			metube;
	HistoryPlayListAdapter		arrayAdapter;

	/**
	 * 0 hides the checkbox area and marks every row not checkable; 1 shows it and marks every row
	 * checkable (see showMode and reloaded).
	 */
	int MODE = 0;
	/**
	 * Inflated with no parent in onCreate, so its root layout params are not applied until it is
	 * attached to a list; onScroll only loads more while the list has a footer.
	 */
	View footerView = null;
	
    public static HistoryPlayListFragment newInstance() {
      return new HistoryPlayListFragment();
    }

    /**
     * Box record rebuilt from the Map passed as the "mybox" argument; tryAddCart reads its
     * openBoxSq, title and content keys.
     */
    DataInfo mybox;

    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must carry a serializable Map under "mybox"; if no arguments were set it
		// returns null and this line throws a NullPointerException.
		mybox = new DataInfo( (Map) getArguments().getSerializable("mybox") );
		
		// The application object holds the shared database handler used for every history read and
		// write in this class.
		metube = (MetubeApplication)getActivity().getApplication();		
		arrayAdapter = new HistoryPlayListAdapter(getActivity(), R.layout.history_playlist_row, new DataList(), 0);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer, null);
		
		
		setHasOptionsMenu(true);
		
		// A failure reading history is swallowed, leaving the list empty rather than stopping
		// fragment creation.
		try {
			
			DataList	dataList		= metube.dbHandler.getRecentHistory();
			arrayAdapter.addAll(dataList);
			
		} catch (Exception e) {
		}
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.history_playlist, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        // The adapter built in onCreate can be attached only now, once the list view exists;
        // setListView gives the adapter a handle to that same view.
        setListAdapter(arrayAdapter);
        getListView().setOnItemClickListener(this);		
		arrayAdapter.setListView(getListView());
	}	

	/**
	 * Empties the adapter before reloading so deleted rows do not linger.
	 */
	private void firstLoad() {
		arrayAdapter.clear();
		loadDataInfo();
	}
	
	/**
	 * Sets every row's is_checked flag to the string "1" or "0", then refreshes the list once
	 * after the loop rather than per row.
	 */
	private void allChecked(boolean checked) {
		for(int i=0; i<arrayAdapter.getCount(); i++) {
			DataInfo data = arrayAdapter.getItem(i);
			data.set("is_checked", checked ? "1" : "0" );
		}
		
		arrayAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * With isCommit false the adapter is emptied without a refresh, for callers that refill it and
	 * refresh afterwards; before onCreate the adapter is null and the call does nothing.
	 */
	public void clear(boolean isCommit) {
		if(arrayAdapter != null) {
			arrayAdapter.clear();
			if(!isCommit) return;
			arrayAdapter.notifyDataSetChanged();		
		}
	}
	
	
	/**
	 * Set true when a load starts and back to false once reloaded has added a page; while true,
	 * onScroll starts no further load.
	 */
	private boolean mLockListView;
	
	/**
	 * Marks a load as pending before the worker thread starts, so scroll events arriving meanwhile
	 * do not trigger a second load.
	 */
	private void loadDataInfo() {
		mLockListView = true;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
		        getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		            }
		        });
			}
		}; Thread mythread = new Thread(runnable); mythread.start();				
	}
	
	public void loadData() {
		loadDataInfo();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}	
	
	/**
	 * Appends a loaded page: each new row gets is_checkable matching MODE, as showMode does for
	 * existing rows, then the list refreshes and loading is unlocked. If the fragment is detached,
	 * nothing is added and the lock stays set.
	 */
	public void reloaded(DataList dataList) {
		if( super.getActivity() != null ) {
			
			// default is single check 
			for(int i=0; i<dataList.size(); i++) {
				DataInfo data = dataList.get(i);
				data.set("is_checkable", (MODE== 1) ? "1" : "0" );
			}			
			
			arrayAdapter.addAll(dataList);
			arrayAdapter.notifyDataSetChanged();
			
			mLockListView = false;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reading through the parent's adapter keeps position aligned with any header or footer
		// rows; a null item, such as a footer added without data, is not played.
		DataInfo data = (DataInfo) parent.getAdapter().getItem(position);
		if(data != null) {
			play(position);
		}
	}


	/**
	 * Passes the whole adapter list plus the tapped index, so playback can move on through the
	 * rest of the history; nothing happens when the list is empty.
	 */
	private void play(int selected) {
		DataList	dataList		= arrayAdapter.getDataList();
		if( dataList.size() > 0) {
			
			DataInfo	header			= new DataInfo();
			header.set("title", "Recent PlayList");
			header.set("where", 2);
			
			((BaseActivity)getActivity()).doPlayMplus(header, selected, dataList);
		}

	}	
	
	/**
	 * Starts playback from the first row.
	 */
	private void tryPlay() {
		play(0);
	}	

	/**
	 * Each checked row is deleted by its mybox_id and vid pair, then firstLoad reloads the list;
	 * with nothing checked, a hint toast is shown instead.
	 */
	private void tryDelete() {
		
		// get removable candidate list
		DataList checkedList = arrayAdapter.getCheckedList();
		
		// verify
		if(checkedList.size() != 0) {			
			
			// remove selected list
			for(int i=0; i<checkedList.size(); i++) {
				DataInfo data = checkedList.get(i);
				metube.dbHandler.playlistDelete( data.getString("mybox_id"), data.getString("vid") );
			}
			
			Toast.makeText(getActivity(), getResources().getString(R.string.box_delete_ok), Toast.LENGTH_SHORT).show();
			
			firstLoad();
			
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.box_delete_desc), Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * The progress dialog opens on the UI thread, the POST runs in doInBackground, and
	 * onPostExecute, back on the UI thread, creates a local box named after the title and inserts
	 * the parsed content rows under the new id. A JSON or insert error is printed and skipped, but
	 * the dialog still closes because that call follows the try block.
	 */
	private void tryAddCart() {
		
		((BaseActivity)getActivity()).showProgressDialog();

		
        new AsyncTask<Void, Void, Void>(){

        		@Override
        		protected Void doInBackground(Void... params) {
        			// The request carries only the box's openBoxSq value.
        			DataInfo req = new DataInfo("openBoxSq", mybox.getString("openBoxSq"));
        			
        			metube.doPost( Util.getBaseUrl("openbox_download"), req);

        			return null;
        		}
        		
        		@Override
        		protected void onPostExecute(Void result) {
            		
        			int mybox_id = metube.dbHandler.myboxInsert(mybox.getString("title"));
        			System.out.println(mybox_id);
        			
        			try {
        	        		// content must be a JSON array string; each element becomes one row of
        	        		// the new box.
        	        		DataList	dataList		= new DataList(new JSONArray(mybox.getString("content")));

        	       		metube.dbHandler.playlistInsert("" + mybox_id, dataList);
        	       		
        	    			Toast.makeText(getActivity(), "Selected item is saved sucessfully.", Toast.LENGTH_SHORT).show();

        			} catch(Exception ex) {
        				ex.printStackTrace();
        			}
        			
        			((BaseActivity)getActivity()).closeProgressDialog();
        		}     			
        		
        }.execute();
		
	}

	
	/**
	 * Toggles the checkbox area by MODE and rewrites is_checkable on every current row so the
	 * adapter redraws them to match, then asks the activity to rebuild its options menu.
	 */
	private void showMode() {		
		
		
		// default is single check 
		if(MODE == 0) {
			getView().findViewById(R.id.checkbox_area).setVisibility(View.GONE);			
		} else {
			getView().findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
		}
		
		for(int i=0; i<arrayAdapter.getCount(); i++) {
			DataInfo data = arrayAdapter.getItem(i);
			data.set("is_checkable", (MODE== 1) ? "1" : "0" );
		}
		arrayAdapter.notifyDataSetChanged();
			
		((BaseActivity) getActivity()).supportInvalidateOptionsMenu();		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// count is the number of rows above the last full screen; e.g. 20 total and 8 visible
		// gives 12, so once the first visible index reaches 12 the end is in view. A load also
		// needs a non-empty list, no pending load and at least one footer on the list.
		int count = totalItemCount - visibleItemCount;
		       
		// mLockListView blocks further loading while a load is pending
		if(firstVisibleItem >= count && totalItemCount != 0 && !mLockListView
				&& getListView().getFooterViewsCount() != 0) {
	    	        loadData(); 
		}
	} 
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}	
	
}
