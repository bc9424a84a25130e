/*
 * Shows the rows of one box playlist, held in the "mybox" argument map, in a drag-sortable list
 * whose rows are read from and written back through the application's database handler. A box
 * whose mybox_id is -1 takes its rows from the map's own "list" instead of the database. Drags
 * rewrite orderseq values, and swipe removals delete rows. An options menu switches MODE between a
 * play view (0) and an edit view (1) with checkboxes for bulk delete. The adapter starts empty in
 * onCreate and is filled only when onActivityCreated calls firstLoad, after the view and its
 * listeners exist.
 */
package com.telvomex.mtplayer.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.adapter.MyBoxPlayListAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;
import java.util.Map;

public class MyBoxPlayListFragment extends ListFragment
	implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	public static String FRAGMENT_NAME = "box_music_list";
	/**
	 * Holds the rows shown; each row is a DataInfo keyed by strings such as mybox_id, vid,
	 * orderseq, is_checked and is_checkable.
	 */
	MyBoxPlayListAdapter arrayAdapter;
	DataInfo mybox;
	MetubeApplication metube;
	/**
	 * 0 is the play view and 1 the edit view; it decides which menu items appear and the
	 * is_checkable flag written onto every row.
	 */
	int MODE = 0;

	public static MyBoxPlayListFragment newInstance() {
        return new MyBoxPlayListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry a "mybox" Map, since both getArguments and the cast are used
        // without a check.
        mybox = new DataInfo((Map)getArguments().getSerializable("mybox"));
        metube = (MetubeApplication)getActivity().getApplication();
        // The adapter starts with an empty list; rows arrive only through reloaded.
        arrayAdapter = new MyBoxPlayListAdapter(getActivity(), R.layout.mybox_playlist_row, new DataList(), MODE);

        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        		.inflate(R.layout.footer, null);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	return inflater.inflate(
                R.layout.mybox_playlist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(arrayAdapter);

        ((DragSortListView) getListView()).setDropListener(onDrop);
        ((DragSortListView) getListView()).setRemoveListener(onRemove);
        getListView().setOnItemClickListener(this);

    	arrayAdapter.setListView(getListView());
    	// The header checkbox sets is_checked on every row to its own checked state.
    	getView().findViewById(R.id.all_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allChecked(((CheckBox)v).isChecked());
			}
		});

    	// Runs last, so the adapter is attached before any rows are added.
    	firstLoad();
    }

    private void firstLoad(){
    	// reloaded only appends, so the adapter is emptied first or the previous rows would stay.
    	arrayAdapter.clear();
    	// Example: a box with mybox_id 7 queries the database, while one with -1 wraps its
    	// argument list.
    	if(mybox.getInt("mybox_id") != -1) loadDataInfo();
    	else reloaded(new DataList((List<DataInfo>)mybox.get("list")));
    }

    private void allChecked(boolean isChecked){
    	for(int i=0; i < arrayAdapter.getCount(); ++i){
			DataInfo data = arrayAdapter.getItem(i);
			// Flags are stored as the strings "1" and "0", the same form used for is_checkable.
			data.set("is_checked", isChecked ? "1" : "0");
		}
		arrayAdapter.notifyDataSetChanged();
    }

    // Moves the item in the list; every row between the two positions then takes the stored
    // order of the place it lands on, in the row and in the database.
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping an item on its own position would write the rows with their own orderseq,
			// so it is skipped.
			if (from != to) {
				// Example: dragging from 1 to 3 saves the orderseq of rows 1 to 3, say a, b, c;
				// after the move the row now at 1 (formerly at 2) gets a, and the dragged row, now
				// at 3, gets c, so each position keeps its value.
				int low = Math.min(from, to);
				String[] orderseq = new String[Math.abs(to - from) + 1];
				for (int i = 0; i < orderseq.length; i++) {
					orderseq[i] = arrayAdapter.getItem(low + i).getString("orderseq");
				}

				arrayAdapter.move(from, to);
				for (int i = 0; i < orderseq.length; i++) {
					DataInfo row = arrayAdapter.getItem(low + i);
					row.set("orderseq", orderseq[i]);
					// Each shifted row is written with its mybox_id and vid as the key, so the
					// stored order follows the list.
					metube.dbHandler.playListUpdate(
							row.getString("mybox_id"),
							row.getString("vid"),
							orderseq[i]);
				}
				arrayAdapter.notifyDataSetChanged();
			}
		}
	};
		
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The stored row is deleted and the item taken out of the adapter.
			DataInfo targetObj = arrayAdapter.getItem(which);
			metube.dbHandler.playlistDelete(
					targetObj.getString("mybox_id"),
					targetObj.getString("vid"));
			// The row was read by position before this removal, since afterwards the position
			// points at the next item.
			arrayAdapter.remove(which);
			arrayAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Does nothing before onCreate has built the adapter; with isCommit false the list view is not
	 * refreshed until the next notify.
	 */
	public void clear(boolean isCommit){
		if(arrayAdapter != null){
			arrayAdapter.clear();
			if(isCommit) arrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * True from the start of a database load until reloaded adds its rows; onScroll starts no load
	 * while it is set.
	 */
	private boolean mLockListView;
	View footerView = null;

	private void loadDataInfo(){
		mLockListView = true;

		Runnable runnable = new Runnable(){

			@Override
			public void run() {

				// The database query runs inside the posted runnable, so it executes on the UI
				// thread; the background thread only posts it, and not once the fragment has
				// detached.
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloaded(metube.dbHandler.playlistList(mybox.getString("mybox_id")));
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();	
	}
	public void loadData(){
		loadDataInfo();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void reloaded(DataList dataList){

		// A detached fragment drops the rows and leaves mLockListView unchanged.
		if(super.getActivity() == null) return;

		for(int i=0; i < dataList.size(); ++i){
			DataInfo datainfo = dataList.get(i);
			// Rows loaded while in edit mode get checkboxes at once, matching what showMode sets.
			datainfo.set("is_checkable", (MODE == 1) ? "1" : "0");
		}
		// Rows are appended to whatever the adapter holds; firstLoad clears it beforehand.
		arrayAdapter.addAll(dataList);
		arrayAdapter.notifyDataSetChanged();
		mLockListView = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private void play(int selectPosition){
		DataList result = arrayAdapter.getDataList();
		if(result.size() > 0){
			// The title is set on the clone rather than on mybox, and the clone is passed with the
			// whole list and the start position.
			DataInfo data = mybox.clone();
			data.set("title", data.getString("name"));
			((BaseActivity)getActivity()).doPlayMplus(data, selectPosition, result);
		}
	}

	final int MENU_PLAY = 4230;
	final int MENU_EDIT_MODE = 4233;
	final int MENU_LIST_MODE = 4232;
	final int MENU_DELETE = 4231;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// showMode invalidates the menu so this runs again, and each MODE shows its own two items.
		if(MODE == 0){
			menu.add(0, MENU_EDIT_MODE, 0, getResources().getString(R.string.menu_playlist_edit));	
			menu.add(0, MENU_PLAY, 0, getResources().getString(R.string.menu_playlist_play));
		}else{
			menu.add(0, MENU_LIST_MODE, 0, getResources().getString(R.string.menu_playlist_cancel));
			menu.add(0, MENU_DELETE, 0, getResources().getString(R.string.menu_playlist_remove));
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == MENU_EDIT_MODE){
			MODE = 1;
			showMode();
		}else if(item.getItemId() == MENU_PLAY){
			tryPlay();
		}else if(item.getItemId() == MENU_LIST_MODE){
			MODE = 0;
			showMode();
		}else if(item.getItemId() == MENU_DELETE){
			tryDelete();
		}
		// Every item falls through to the superclass result, handled or not.
		return super.onOptionsItemSelected(item);
	}
	private void tryPlay(){
		// Playback always starts from the first row.
		play(0);
	}
	private void tryDelete(){
		// Only rows whose checkbox is ticked are deleted; with none, the box_delete_desc toast is
		// shown and nothing changes.
		DataList list = arrayAdapter.getCheckedList();
		if(list.size() == 0){
			Toast.makeText(getActivity(), getResources().getString(R.string.box_delete_desc), Toast.LENGTH_SHORT).show();
			return;
		}
		for(int i=0; i < list.size(); ++i){
			DataInfo data = list.get(i);
			metube.dbHandler.playlistDelete(data.getString("mybox_id"),
					data.getString("vid"));
		}
		// A box without a database row reloads from its argument list, so the rows leave it too.
		if(mybox.getInt("mybox_id") == -1) ((List<DataInfo>)mybox.get("list")).removeAll(list);
		Toast.makeText(getActivity(), getResources().getString(R.string.box_delete_ok), Toast.LENGTH_SHORT).show();
		// The list is rebuilt from scratch, from the database or from the trimmed argument list.
		firstLoad();
	}
	private void showMode(){
		// The checkbox area shows only in edit mode.
		if(MODE == 0) getView().findViewById(R.id.checkbox_area).setVisibility(View.GONE);
		else getView().findViewById(R.id.checkbox_area).setVisibility(View.VISIBLE);
		for(int i=0; i < arrayAdapter.getCount(); ++i){
			DataInfo data = arrayAdapter.getItem(i);
			data.set("is_checkable", (MODE == 1) ? "1" : "0");
		}
		arrayAdapter.notifyDataSetChanged();

		((BaseActivity)getActivity()).supportInvalidateOptionsMenu();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 30 rows with 10 visible give lastItem 20, so the end is reached once the first
		// visible row is 20 or later.
		int lastItem = totalItemCount - visibleItemCount;

		if(firstVisibleItem >= lastItem){
			if(totalItemCount == 0) return;

			// No load starts while one is running or when the list has no footer.
			if(mLockListView || getListView().getFooterViewsCount() == 0) return;
			loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
