/*
 * Shows a box's tracks as rows with a checkbox, thumbnail, title and play time. Each row's
 * checkbox state is kept in its "is_checked" field, so getCheckedList can return clones of the
 * ticked rows. The checkbox appears only for rows whose "is_checkable" is "1". Tapping a row's
 * click area or thumbnail calls doPlay on the context, which must therefore be a
 * MyBoxPlayListActivity. Checkbox clicks find their row through listView, so setListView must be
 * called before any checkbox is tapped.
 */
package com.telvomex.mtplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.MyBoxPlayListActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

/**
 * 
 * 배경 및 용도 : 보관함 listview adapter  <br> 
 * 
 */
public class MyBoxPlayListAdapter extends ArrayAdapter<DataInfo> {
	int layout;
	Context context;
	ListView listView;
	
	MetubeApplication metube;
	DataList list;
	DataList removeList;
	LayoutInflater inflater;
	int list_mode = 0;
	
	
	public MyBoxPlayListAdapter (Context context, int layout, DataList list, int list_mode)
	{
		super(context, layout, list);
		this.context = context;
		this.metube = (MetubeApplication)((Activity)context).getApplication();
		this.listView = listView;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.list = list;
		this.list_mode = list_mode;
		removeList = new DataList();
	}
	
	public void setListView( ListView listView )
	{
		this.listView = listView;
	}
	
	public void move(int fromIdx, int toIdx)
	{
		// toIdx refers to the list after the removal: [A,B,C] with move(2,0) gives [C,A,B].
		Object remove = list.remove(fromIdx);
		list.add(toIdx, remove);
	}
	
	public DataList getRemoveList()
	{
		return removeList;
	}
	
	/**
	 * Keeps the removed row in removeList for the caller; neither this method nor move notifies
	 * the view.
	 */
	public void remove(int index) {
		Object remove = list.remove(index);
		removeList.add(remove);
	}
	
	public DataList getDataList()
	{
		return list;
	}
	
	public DataList getCheckedList()
	{
		DataList checkedList = new DataList();

		for (int i = 0; i < list.size(); i++) {
			DataInfo item = list.get(i);
			
			if (item.getString("is_checked").equals("1")) {
				checkedList.add(item.clone());
			}
		}
		
		return checkedList;
	}
	
	@Override
    public int getCount() {
        return list.size();
    }
	
	@SuppressLint("NewApi")
	@Override
    public void addAll(java.util.Collection<? extends DataInfo> collection)
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			super.addAll(collection);
		}
		else
		{
			for (DataInfo element : collection) {
				this.add(element);
			}
		}
    }
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public DataInfo getItem(int i) {
		DataInfo item = null;
		
		if( i >= 0 && list.size() > i )
		{
			item = list.get(i);			
		}
		
		return item;
	}
	
	@SuppressLint("NewApi")
	public View getView(final int i, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if(v == null) {
			v = inflater.inflate(layout, parent, false);
			
			holder = new ViewHolder();
			
			holder.checkbox = (CheckBox)v.findViewById(R.id.checkbox);
			holder.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
			holder.title = (TextView)v.findViewById(R.id.title);
			holder.play_time = (TextView)v.findViewById(R.id.play_time);
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		
		final DataInfo data = list.get(i);
		
		holder.play_time.setText(Util.getTimeString(context, data.getLong("play_time")));
		// Checked state and visibility are set on every bind, so a recycled checkbox never shows
		// the previous row's tick.
		holder.checkbox.setChecked(data.getString("is_checked").equals("1"));

		if( data.getString("is_checkable").equals("1") )
			holder.checkbox.setVisibility(View.VISIBLE);
		else 
			holder.checkbox.setVisibility(View.GONE);
		
		holder.checkbox.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The row is found from the clicked view at click time, not from i.
				// INVALID_POSITION, returned when the view is no longer in the list, leaves the
				// data unchanged.
				int pos = listView.getPositionForView(v);
				if(pos != ListView.INVALID_POSITION)
				{
					DataInfo item = getItem(pos);
					if( ((CheckBox)v).isChecked() )
					{
						item.set("is_checked", "1");
					}
					else
					{
						item.set("is_checked", "0");
					}
					
					// Redraws the rows so their checkboxes match the stored "is_checked" values.
					notifyDataSetChanged();
				}
			}
		});
		
		// The stored thumbnail value is passed through Util.getImageUrl before loading.
		BitmapManager.INSTANCE.loadBitmap(Util.getImageUrl(data.getString("thumbnail")), holder.thumbnail, 0, 0);
		
		holder.title.setText(data.getString("title"));

		// Both the click area and the thumbnail start playback of the whole list at this row's
		// position i, which was captured when the row was bound.
		v.findViewById(R.id.click_area).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				((MyBoxPlayListActivity)context).doPlay(list, data, i);
			}
		});
		
		holder.thumbnail.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				((MyBoxPlayListActivity)context).doPlay(list, data, i);
			}
		});
		
		return v;
	}
	
	private static class ViewHolder
	{
		public CheckBox checkbox;
		public ImageView thumbnail;
		public TextView title;
		public TextView play_time;
	}
}
