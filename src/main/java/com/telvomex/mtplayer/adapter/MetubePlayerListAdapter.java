/*
 * Binds a DataList of track rows to a ListView, where each row shows a title, a thumbnail, the
 * play time with the author, and a highlight when its "is_play" is "1". The same DataList is
 * handed to ArrayAdapter, so the base class's sort and add, and this class's remove, move and
 * insert, all work on one shared list. Callers read back the checked rows, the playing row and the
 * rows removed by index. They reorder through startSort, which sets the fields that the comparator
 * reads just before it sorts.
 */
package com.telvomex.mtplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * 배경 및 용도 : ArrayAdapter의 custom  <br> 
 * 
 *
 */
public class MetubePlayerListAdapter extends ArrayAdapter<DataInfo> {
	LayoutInflater inflater;
	int layout;
	Activity activity;
	ListView listView;
	DataList list;
	DataList removeList;

	private boolean isShuffle;
	/**
	 * The row that PlayOrderComparator forces first. It is matched by identity, so it must be the
	 * object held in list, such as the one getSelectedItem returns, and not a clone.
	 */
	private DataInfo top = null;
	
	public MetubePlayerListAdapter (ListView listView, Activity context, int layout
			, DataList list)
	{
		super(context, layout, list);
		this.activity = context;
		this.listView = listView;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.list = list;
		removeList = new DataList();
	}
	
	@Override
    public int getCount() {
        return list.size();
    }
	
	/**
	 * Returns item.clone() of each row whose "is_checked" is "1", in list order, or an empty
	 * DataList when no row matches.
	 */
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
	
	/**
	 * Returns the first row whose "is_play" is "1" as the stored object itself, or null when no
	 * row is playing.
	 */
	public DataInfo getSelectedItem()
	{
		DataInfo item = null;
		
		for (int i = 0; i < list.size(); i++) {
			item = list.get(i);

			if (item.getString("is_play").equals("1")) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Index of the first row with "is_play" "1", or -1 when none; pairs with getSelectedItem.
	 */
	public int getSelectedIndex()
	{
		for (int i = 0; i < list.size(); i++) {
			DataInfo item = list.get(i);

			if (item.getString("is_play").equals("1")) {
				return i;
			}
		}
		
		return -1;
	}
	
	@SuppressLint("NewApi")
	@Override
    public void addAll(java.util.Collection<? extends DataInfo> collection)
	{
		// ArrayAdapter.addAll exists only from Honeycomb on, so older versions add the rows one at
		// a time through add.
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
	
	public DataList getList()
	{
		return list;
	}
	
	public DataList getRemoveList()
	{
		return removeList;
	}
	
	/**
	 * Keeps the removed row in removeList so the caller can act on deleted rows later; the view is
	 * not notified here.
	 */
	public void remove(int index) {
		Object remove = list.remove(index);
		removeList.add(remove);
	}
	
	/**
	 * toIdx counts in the list after the removal: [A,B,C,D] with move(0,2) gives [B,C,A,D]. No
	 * notify is sent, so the caller must refresh the view.
	 */
	public void move(int fromIdx, int toIdx)
	{
		Object remove = list.remove(fromIdx);
		list.add(toIdx, remove);
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public void insert(DataInfo object, int index)
	{
		list.add(index, object);
	}
	
	/**
	 * Unlike remove(int), this does not record the row in removeList.
	 */
	@Override
	public void remove(DataInfo object) {
		list.remove(object);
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
	public View getView(int i, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		// A new row is inflated once and its child views are cached in a ViewHolder tag; recycled
		// rows reuse that holder and skip the lookups.
		if(v == null) {
			v = inflater.inflate(layout, parent, false);
			
			holder = new ViewHolder();
			holder.title = (TextView)v.findViewById(R.id.title);
			holder.info = (TextView)v.findViewById(R.id.info);
			holder.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
			holder.menu_btn = (ImageButton)v.findViewById(R.id.menu_btn);

			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		
		final DataInfo data = list.get(i);

		holder.title.setText(data.getString("title"));
		
		// 이미지로딩
		String strImg = data.getString("thumbnail");

		// An empty thumbnail string skips loading and clears the image a recycled row still shows.
		if(!strImg.equals(""))
		{
			BitmapManager.INSTANCE.loadBitmap(strImg, holder.thumbnail, 0, 0);
		}
		else
		{
			holder.thumbnail.setImageDrawable(null);
		}
		
		
		holder.info.setText(Util.getTimeString(this.activity, data.getLong("play_time")) + "  " + data.getString("author"));
		setCheckedStyle(v, data.getString("is_play").equals("1")); // 현재 재생중인 곡에 색표시
		
		return v;
	}
	
	private void setCheckedStyle(View v, boolean is_checked)
	{
		// Both branches set a colour, so a recycled row never keeps the highlight of the row it
		// showed before.
		if( is_checked )
		{
			v.setBackgroundColor(Color.parseColor("#fffbd6"));
		}
		else
		{
			v.setBackgroundColor(Color.parseColor("#f8f8f8"));
		}
	}
	
	private static class ViewHolder
	{
		public CheckBox checkBox;
		public TextView title;
		public TextView info;
		public ImageView thumbnail;
		public ImageButton menu_btn;
		
	}
	
	
	// sort
	// ------------------------------------------------------------
    public void startSort( boolean is_shuffle, DataInfo top )
    {
    	// PlayOrderComparator reads these fields during the sort below, so they must be set first.
    	isShuffle = is_shuffle;
    	this.top = top;
    	// A shuffle mixes the list first; the stable sort below then only brings the top item up.
    	if( is_shuffle ) Collections.shuffle(list);
    	super.sort(new PlayOrderComparator());
    }

	private class PlayOrderComparator implements Comparator<DataInfo>
	{
		public PlayOrderComparator(){ };
		public int compare(DataInfo v1, DataInfo v2) {
			
			if( top != null )
			{
				// The top item always compares as smaller, so it is sorted to the start of the list
				// and the shuffled rows play after it.
				if( v1 == top ) return -1;
				else if( v2 == top ) return 1;
			}
			
			if( isShuffle )
			{
				// The rows are already shuffled, so all others compare as equal and keep that order.
				return 0;
			}
			else
			{
				// Rows that are not top go in ascending "order": orders 3,1,2 sort to 1,2,3, and
				// if the row with order 3 is top the result is 3,1,2.
				int o1 = v1.getInt("order");
				int o2 = v2.getInt("order");
				
		        return o1 - o2;
			}
			
		}
	}
}
