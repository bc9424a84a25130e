/*
 * Shows each DataInfo's "name" in a single TextView per row, inflating a row once and reusing its
 * cached ViewHolder when the list recycles it. The context must be an Activity whose Application
 * is a MetubeApplication, because the constructor casts both.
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
import android.widget.TextView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;

public class MyBoxAddAdapter extends ArrayAdapter<DataInfo> {
	DataList list;
	Context context;
	LayoutInflater inflater;
	int layout;
	MetubeApplication metube;
	
	public MyBoxAddAdapter (Context context, int layout, DataList list)
	{
		super(context, layout, list);
		
		this.context = context;
		this.metube  = (MetubeApplication)((Activity)context).getApplication();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout   = layout;
		this.list     = list;
	}
	
	@Override
    public int getCount() {
        return list.size();
    }
	
	@SuppressLint("NewApi")
	@Override
    public void addAll(java.util.Collection<? extends DataInfo> collection)
	{
		// ArrayAdapter.addAll needs Honeycomb or later, so older versions fall back to adding rows
		// one by one.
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
		// Ids are positions, so they shift when rows are added or removed.
		return i;
	}
	
	@Override
	public DataInfo getItem(int i) {
		// Positions outside the list return null rather than throwing.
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
		
		if(v == null) {
			v = inflater.inflate(layout, parent, false);
			
			holder = new ViewHolder();
			holder.name = (TextView)v.findViewById(R.id.name);
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		
		final DataInfo data = list.get(i);
		
		holder.name.setText(data.getString("name"));
		
		return v;
	}
	
	private static class ViewHolder
	{
		public TextView name;
	}
}
