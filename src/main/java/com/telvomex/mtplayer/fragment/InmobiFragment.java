/*
 * Shows a list fragment that sets up the InMobi SDK and requests one native ad when created.
 * onCreate initializes the SDK with debug logging, builds an empty adapter and starts the ad
 * request; the listener field receives the result and prints either the ad content or the error
 * code. onActivityCreated binds the adapter and click listener to the list view. loaded appends an
 * "items" DataList to the adapter after YouTubeParser.wrapper processes it, and shows a
 * no-more-data toast when that list is missing or empty.
 */
package com.telvomex.mtplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.adapter.InmobiAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.YouTubeParser;

public class InmobiFragment extends ListFragment implements OnItemClickListener {
	public static String FRAGMENT_NAME = "inmobi_fragment";
	MetubeApplication		metube;
	InmobiAdapter		arrayAdapter;	
	
    public static InmobiFragment newInstance() {
      return new InmobiFragment();
    }

    @Override
	public void onResume() {
		super.onResume();
	}    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		InMobi.initialize(getActivity(), "YOUR_INMOBI_APP_ID");
		
		
		metube = (MetubeApplication)getActivity().getApplication();		
		arrayAdapter = new InmobiAdapter(getActivity(), R.layout.inmobi_row, new DataList());
		
		// The listener field is already assigned here, because field initializers run before
		// onCreate.
		nativeAd = new IMNative("YOUR_INMOBI_APP_ID", listener);
		nativeAd.loadAd();		
	}

	/**
	 * Assigned in onCreate; null until then.
	 */
	public IMNative nativeAd = null;
	/**
	 * Callbacks for the native ad request started in onCreate; both write only to standard output.
	 */
	IMNativeListener  listener = new IMNativeListener() {
	        @Override
	        public void onNativeRequestSucceeded(IMNative nativeAd) {
	            // the native object is ready; its content is available through getContent()
	    	  System.out.println("inmobi" + nativeAd.getContent());
	        }
	        @Override
	        public void onNativeRequestFailed(IMErrorCode errorCode) {
	        	System.out.println( "inmobi NativeRequest Failed - Error Code" + errorCode.toString());
	        }
	    };
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.inmobi_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        // Sets the adapter on the ListView directly rather than through setListAdapter, so
        // ListFragment's own adapter reference stays null and getListAdapter returns null.
        getListView().setAdapter(arrayAdapter);
        getListView().setOnItemClickListener(this);
		
		loadData();
	}
		

	public void loadData() {
		System.out.println("load data");
		
	}
	    	
	  
	/**
	 * Does nothing for a null result. Processed rows are appended after any rows already in the
	 * adapter. The toast is skipped when the fragment is detached, but the early return happens
	 * either way.
	 */
	private void loaded(DataInfo data) {
				if(data!= null) {
			
			// The cast expects "items" to hold a DataList; any other type throws
			// ClassCastException.
			DataList	dataList		= (DataList) data.get("items");
			
			if( dataList == null || dataList.size() == 0) {
				
				if(getActivity() != null)
					Toast.makeText(getActivity(), getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				
				return;
			}

			YouTubeParser.wrapper(dataList);
			
			
			arrayAdapter.addAll(dataList);
			arrayAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tells a list whose id is R.id.query, whose items are Strings, apart from the main list
		// backed by the adapter.
		if(parent.getId() == R.id.query) {
			
			String item = (String) parent.getItemAtPosition(position);
			
		} else {			
			arrayAdapter.getItem(position);
		}
		
	}
	
}
