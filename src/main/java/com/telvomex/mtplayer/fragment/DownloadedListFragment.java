/*
 * Lists downloaded videos that it fetches from the database, storing the on-disk length of each
 * cached file in the row as "downloaded_size". While the fragment is started, a one-second timer
 * repeats that file check and marks a row finished once its length equals its stored size.
 * Drag-sort drops rewrite the stored order of the rows that move, and swipe removals delete the
 * database row. A header checkbox checks or unchecks every row. firstLoad clears the adapter
 * before reloading because reloaded appends rather than replaces.
 */
package com.telvomex.mtplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.adapter.DownloadedListAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;

public class DownloadedListFragment extends ListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static String FRAGMENT_NAME = "downloaded_list";

	MetubeApplication metube;

	DownloadedListAdapter arrayAdapter;

	/**
	 * 0 hides the checkbox area and marks rows not checkable; any other value shows it, and only 1
	 * marks rows checkable (see showMode).
	 */
	int MODE = 0;	
	
	View footerView = null;

	/**
	 * True from the start of a load until reloaded runs while attached; onScroll starts no load
	 * while it is set.
	 */
	private boolean mLockListView;

	/**
	 * Moves the row in the adapter, and every row between the two positions takes the stored
	 * orderseq of the place it lands on, in the row and in the database, so list order and
	 * stored order agree.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		// For example, rows 1..3 holding orderseq "10","20","30" and a drop from 1 to 3: after the
		// move, positions 1, 2 and 3 get "10", "20" and "30" again, so the dragged row takes "30".
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				int low = Math.min(from, to);
				String[] orderseq = new String[Math.abs(to - from) + 1];
				for (int i = 0; i < orderseq.length; i++) {
					orderseq[i] = arrayAdapter.getItem(low + i).getString("orderseq");
				}
				arrayAdapter.move(from, to);
				for (int i = 0; i < orderseq.length; i++) {
					DataInfo row = arrayAdapter.getItem(low + i);
					row.set("orderseq", orderseq[i]);
					metube.dbHandler.downloadedUpdate(row.getString("vid"), orderseq[i]);
				}
				arrayAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Deletes the database row of the removed item and takes the row out of the adapter.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			DataInfo targetObj = arrayAdapter.getItem(which);
			metube.dbHandler.downloadedDelete(targetObj.getString("vid"));
			arrayAdapter.remove(which);
			arrayAdapter.notifyDataSetChanged();
		}
	};

	public static DownloadedListFragment newInstance() {
		return new DownloadedListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication) getActivity().getApplication();
		arrayAdapter = new DownloadedListAdapter(getActivity(), R.layout.downloaded_list_row, new DataList(), 0);
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer, null);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.downloaded_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps an adapter that is already set when the activity is created again, so its rows are
		// not replaced.
		if (getListAdapter() == null)
			setListAdapter(arrayAdapter);
		
		((DragSortListView) getListView()).setDropListener(onDrop);
		((DragSortListView) getListView()).setRemoveListener(onRemove);
        getListView().setOnItemClickListener(this);
        // Gives the adapter the list view it draws into; onDestroy releases it through unbind.
        arrayAdapter.setListView(getListView());

        getView().findViewById(R.id.all_check).setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) {
        		// The checkbox's new state is copied onto every row, not only the visible ones.
        		allChecked(((CheckBox) v).isChecked());
			}
		});
        
        // Refresh downloaded sizes every second while the list is shown
        if (timer == null) {
        	// Ticks once a second for up to three hours, i.e. 10,800 ticks, refreshing sizes;
        	// onStop cancels it, onStart starts it again and onActivityCreated makes one only once.
        	timer = new CountDownTimer(3 * 60 * 60 * 1000, 1 * 1000) {
        		public void onTick(long millisUntilFinished) {
        			synchFileSize();
        		}
        		public void onFinish() {
        		}
        	};
        	timer.start();
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		// The timer is null until onActivityCreated first runs. Cancelling before start restarts
		// the full three-hour window instead of starting a second run.
		if (timer != null) {
			timer.cancel();
			timer.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with setListView in onActivityCreated.
		arrayAdapter.unbind();
	}

	public void firstLoad() {
		arrayAdapter.clear();
		loadDataInfo();
	}

	
	private void allChecked(boolean checked) {
		for (int i=0; i<arrayAdapter.getCount(); i++) {
			DataInfo data = arrayAdapter.getItem(i);
			data.set("is_checked", checked ? "1" : "0");
		}
		arrayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Pass false to empty the rows without redrawing, leaving the redraw to the caller. The
	 * adapter is null before onCreate.
	 */
	public void clear(boolean isCommit) {
		if (arrayAdapter != null) {
			arrayAdapter.clear();
			if (isCommit)
				arrayAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Only a reloaded call that runs while attached clears the lock. If the fragment has detached
	 * first, the lock stays set.
	 */
	private void loadDataInfo() {
		mLockListView = true;
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() { 
				// Nothing is loaded once the fragment has detached before the thread ran.
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The database query itself runs inside this UI-thread runnable; the
						// worker thread only posts it.
						reloaded(metube.dbHandler.downloadedList());
					}
				});
			}
		};
		new Thread(runnable).start();
	}

	public void loadData() {
		loadDataInfo();
	}
 
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Returns true when any row changed. For example, a stored file_size of 5000 with a 3000-byte
	 * file is still in progress and redraws. A 5000-byte file whose status is not 1 gets status 1
	 * and redraws. Once the file is full size and status is 1, no redraw happens.
	 */
	private boolean synchFileSize() {
		boolean ret = false;
		DataList dataList = arrayAdapter.getDataList();
		FileCacheManager cacheManager = new FileCacheManager(getActivity());
		for (int i=0; i < dataList.size(); i++) {
			DataInfo data = dataList.get(i);
			File f = cacheManager.getFile(data.getString("vid"));
			data.set("downloaded_size", f.length());
			if (f.length() != data.getLong("file_size")) {
				ret = true;
			} else 
			if (data.getInt("status") != 1) {
				data.set("status", 1);
				ret = true;
			}
		}
		if (ret)
			arrayAdapter.notifyDataSetChanged();
		
		return ret;
	}
	
	CountDownTimer timer = null;

	public void reloaded(DataList dataList) {

		// Results that arrive after detach are dropped, and the lock stays set.
		if (super.getActivity() != null) { 
			FileCacheManager cacheManager = new FileCacheManager(getActivity());
			for (int i=0; i < dataList.size(); i++) {
				DataInfo data = dataList.get(i);
				data.set("downloaded_size", cacheManager.getFile(data.getString("vid")).length());
			}
			
			// Appends to the current rows; callers that want a fresh list clear first, as
			// firstLoad does.
			arrayAdapter.addAll(dataList);
			arrayAdapter.notifyDataSetChanged();

			mLockListView = false;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Reads through the view's own adapter so the position matches what the list shows; a null
    	// item does nothing.
    	DataInfo data = (DataInfo) parent.getAdapter().getItem(position);
        if (data != null) {
        	play(position);
        }
    }

	private void play(int selected) {
		DataList list = arrayAdapter.getDataList();
	}

	private void tryPlay() {
		play(0);
	}

	/**
	 * Deletes each checked row with playlistDelete, keyed by its mybox_id and vid, and then
	 * rebuilds the list. With nothing checked, it only shows a hint.
	 */
	private void tryDelete() {
		DataList dataList = arrayAdapter.getCheckedList();
		if (dataList.size() != 0) {
			for (int i=0; i<dataList.size(); i++) {
				DataInfo data = dataList.get(i);
				metube.dbHandler.playlistDelete(data.getString("mybox_id"), data.getString("vid"));
			}
			Toast.makeText(getActivity(), getResources().getString(R.string.box_delete_ok), Toast.LENGTH_SHORT).show();
			firstLoad();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.box_delete_desc), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rows get "is_checkable" "1" only in mode 1; the options menu is rebuilt so it can match the
	 * mode.
	 */
	private void showMode() {
		if (MODE == 0) {
			getView().findViewById(R.id.checkbox_area).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
		}
		for (int i=0; i<arrayAdapter.getCount(); i++) {
			DataInfo data = arrayAdapter.getItem(i);
			data.set("is_checkable", MODE == 1 ? "1" : "0");
		}
		arrayAdapter.notifyDataSetChanged();
		((BaseActivity) getActivity()).supportInvalidateOptionsMenu();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    // For example, first 10 with 5 visible out of 15 gives 15 >= 15, so a load starts if none
	    // is pending and a footer is attached. An empty list never triggers one.
	    int lastInScreen = firstVisibleItem + visibleItemCount;
	    if (lastInScreen >= totalItemCount && totalItemCount != 0) {
	        if (!mLockListView && getListView().getFooterViewsCount() != 0) {
	        	loadData();
	        }
	    }		
	}
	
	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
	 }
	 
}
