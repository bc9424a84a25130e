/*
 * Lists the user's local boxes from the database, with a recent-playlist entry on top, and lets
 * the user add a box through a dialog or delete one after confirming. onCreate builds the adapter
 * from the raw box list; firstLoad rebuilds it, adding each box's track count, total play time and
 * thumbnail from playlistCount. The fragment acts as the JobCompleteListener for the add dialog,
 * and complete, also called after a delete, empties the adapter without a refresh and reloads it.
 * The options menu supplies the add item that opens the dialog.
 */
package com.telvomex.mtplayer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.activity.BaseActivity.JobCompleteListener;
import com.telvomex.mtplayer.adapter.MyBoxAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;

public class MyBoxFragment extends ListFragment implements OnItemClickListener, JobCompleteListener {
	public static String FRAGMENT_NAME = "mybox";
	MetubeApplication		metube;
	MyBoxAdapter	arrayAdapter;

	
    public static MyBoxFragment newInstance() {
      return new MyBoxFragment();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		super.setHasOptionsMenu(true);
		
		metube = (MetubeApplication)getActivity().getApplication();		
		// The first list shown is the raw box rows, without the counts and the recent entry that
		// firstLoad adds.
		DataList	dataList		= metube.dbHandler.myboxList();
		arrayAdapter = new MyBoxAdapter(super.getActivity(), R.layout.mybox_row, dataList);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mybox, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        setListAdapter(arrayAdapter);
        getListView().setOnItemClickListener(this);		
		
	}	

	/**
	 * Rebuilds the list from scratch: each box row gets its play_time, cnt and thumbnail from one
	 * count query, then the recent entry is put in front.
	 */
	public void firstLoad() {
		arrayAdapter.clear();
		
		int totalCnt = 0;
		
		long totalPlayTime = 0;
		
		DataList dataList = metube.dbHandler.myboxList();
		
		for(int i=0; i<dataList.size(); i++) {
			DataInfo data = dataList.get(i);
			
			
			// One count query per box, so database calls grow with the number of boxes.
			DataInfo stat = metube.dbHandler.playlistCount( data.getString("mybox_id") );
			
			long playTime = stat.getLong("play_time");
			int cnt = stat.getInt("cnt");
			
			// A negative count from the query is clamped to 0 before it is stored and summed.
			if(cnt < 0) cnt = 0;
			
			data.set("play_time", playTime);			
			data.set("cnt", cnt);
			data.set("thumbnail", stat.getString("thumbnail"));			
			
			totalCnt += cnt;
			totalPlayTime += playTime;
		}
		
		DataInfo recentInfo = new DataInfo();
		recentInfo.set("mybox_id", "-1");
		recentInfo.set("name", getResources().getString(R.string.recent_playlist));
		dataList.add(0, recentInfo);
		
		arrayAdapter.addAll(dataList);
		arrayAdapter.notifyDataSetChanged();
	}

	
	/**
	 * With isCommit false the adapter is emptied without a refresh; a null adapter, before
	 * onCreate, is ignored.
	 */
	public void clear(boolean isCommit) {
		if(arrayAdapter != null) {
			arrayAdapter.clear();
			if(!isCommit) return;
			arrayAdapter.notifyDataSetChanged();		
		}
	}
		
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);		
	}	
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataInfo data = (DataInfo) parent.getAdapter().getItem(position);
	}



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {    
    		super.setUserVisibleHint(isVisibleToUser);
    } 
    
    
	/********************************************************************* 
	 * Dialog 
	 *********************************************************************/	    
    
    private void showBoxAdd() {
		// Registering this fragment makes the dialog call complete when its job finishes, which
		// reloads the list.
		DialogBoxAdd f = DialogBoxAdd.newInstance();
		f.setJobListener(this);
				
		// prepare data
		DataInfo data = new DataInfo("name", createBoxName());
		
		((BaseActivity)getActivity()).showDialog(f, DialogBoxAdd.FRAGMENT_NAME, "mybox", data);		    	
    }
    
    /**
     * Appends " 0" and the current row count to the label, a count that includes the recent row
     * once firstLoad has run; e.g. 3 rows give the label plus " 03", and 12 rows give " 012".
     */
    private String createBoxName() {
    		return new StringBuilder(String.valueOf( getResources().getString(R.string.playlist_lbl)) ).append(" 0").append(arrayAdapter.getCount()).toString();
    }    
    
    
	/**
	 * Only the box whose id is "0" is kept from deletion, and the user gets an explanatory toast
	 * instead; any other id goes to myboxDelete.
	 */
	private void doBoxDelete(int position) {
		DataInfo data = arrayAdapter.getItem(position);
		if(data != null) {
			if(!data.getString("mybox_id").equals("0")) {
				metube.dbHandler.myboxDelete( data.getString("mybox_id") );
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.mybox_delete_desc), Toast.LENGTH_SHORT).show();
			}
		}
    }    
    
    
    /**
     * The box is deleted only on OK, and complete(null) then reloads the list so it disappears;
     * Cancel just dismisses the dialog.
     */
    private void alertDelete(final int position) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	 	alert.setTitle(getResources().getString(R.string.delete_lbl))
	 		 .setMessage(getResources().getString(R.string.delete_alarm))
	 		 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	 
	 			//when the ok button is clicked
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	 				dialog.dismiss();
	 				
	 				doBoxDelete(position);
	 				complete(null);
	 				
	 			}
	 			 
	 		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	 			 
	             //when the cancel button is clicked
	             public void onClick(DialogInterface dialog, int which) {
	             	dialog.dismiss();
	             }
	         }).create().show();      	    

    }    
    
	/********************************************************************* 
	 * Dialog 
	 *********************************************************************/	    
  
    
	@Override
	public void complete(DataInfo data) {
		// clear(false) skips a refresh because firstLoad refreshes once it has refilled the
		// adapter.
		clear(false);
		firstLoad();		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.mybox,	menu);		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		
		// Every item, the add item included, still falls through to the base handler, whose result
		// is returned.
		if( itemId == R.id.mybox_add_item) {
			showBoxAdd();					
		}

		return super.onOptionsItemSelected(item);
	}    
	    	    
}
