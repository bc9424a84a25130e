package com.telvomex.mtplayer.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.adapter.MyBoxAddAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.YouTubeParser;

import java.util.List;

public class DialogMyBoxFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
	public static String FRAGMENT_NAME = "dialgo_mybox";
	
    View  footerView = null;
    
	MetubeApplication metube;
	
    DataList playlistList;
    MyBoxAddAdapter arrayAdapter;
    
	/**
	 * newInstance 객체 생성
	 */
	public static DialogMyBoxFragment newInstance( )
	{
		return new DialogMyBoxFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication)getActivity().getApplication();
		playlistList = new DataList( (List)getArguments().getSerializable( "playlist_list" ));
		
		int style = STYLE_NORMAL;
		int theme = 0;
		setStyle(style, theme);
	}

	/**
	 * 프레그먼트 레이아웃
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_mybox, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getDialog().setTitle( getResources().getString(R.string.list_select));
		
		ListView lv = (ListView) getView().findViewById(android.R.id.list);
	    
		arrayAdapter = new MyBoxAddAdapter( getActivity(), R.layout.dialog_mybox_row,metube.dbHandler.myboxList());
		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(this);
	}
	
	/**
     * A callback that will be invoked when a child view is clicked.
     *
     * @param parent The view group that is the parent of the view that was clicked.
     * @param view The view that was clicked.
     * @param position The position of the view in the adapter.
     * @param id The row ID of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	Adapter adapter = parent.getAdapter();
    	DataInfo data = (DataInfo) adapter.getItem(position);

    	if( data != null)
    		trySave( data );
	}
	
	/**
	 * 재생목록 저장
	 */
	private void trySave(DataInfo data)
	{
		doSave( data, playlistList);
	}

	/**
	 * 저장하기 처리 
	 * @param selectedList
	 */
	private void doSave(final DataInfo mybox, final DataList selectedList)
	{
        if (getActivity() == null)
        	return;
		
		AsyncTask<Void, Void, DataList> task = new AsyncTask<Void, Void, DataList>() {
			
			@Override
			protected DataList doInBackground(Void... params) {
				
				DataList dataList = new DataList();
				
				// Only a single selected playlist is expanded into its videos; with several
				// selected items, playlists are saved as they are.
				if( selectedList.size()==1)
				{
					DataInfo data = selectedList.get(0);
					
					// 재생목록 하나만 선택된 경우 재생목록의 영상들을 가져온다
					if( data.getString("kind").equals("playlist") )
					{
						// This network work runs on the AsyncTask background thread.
						DataList videos = (DataList) YouTubeParser.getPlayListApi( data.getString("playlistId"), MetubeApplication.DEV_KEY ).get("items");
						
						YouTubeParser.getVideoListSync(videos, MetubeApplication.DEV_KEY);
						
						dataList = videos;
					}else
						dataList = selectedList;
				}else
					dataList = selectedList;
				
				for( int i = 0 ; i < dataList.size() ; i++)
				{
					DataInfo data = dataList.get(i);
					
					try
					{
						// orderseq is a millisecond timestamp, less one for each later item, so
						// items saved together keep distinct values in their order (the list
						// reads orderseq descending) and a drag can swap them.
						data.set("orderseq", System.currentTimeMillis() - i);
					}catch(Exception ex)
					{
						ex.printStackTrace();
						// A null result makes onPostExecute show the failure toast and save
						// nothing.
						dataList = null;
						break;
					}					
				}
				
				return dataList;
			}
			
			@Override
			protected void onPostExecute(DataList result) {
				// getActivity() is not checked here, so this runs against a detached fragment if
				// the dialog was closed meanwhile.
				if( result == null )
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.fail_select_info), Toast.LENGTH_SHORT).show();
				}else
				{
					String mybox_id = mybox.getString("mybox_id");
					
					// The insert runs on the main thread in onPostExecute.
					metube.dbHandler.playlistInsert(mybox_id, result);
					
					if ( getActivity() != null )
						Toast.makeText(getActivity(), getResources().getString(R.string.sucess_cart), Toast.LENGTH_SHORT).show();								
				}
				
				remove();
			}
		};
		
		task.execute();
	}
	
	/**
	 * Remove the dialog from the screen.
	 */
	private void remove() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager()
			.beginTransaction().remove(this).commit();
		}
	}
}
