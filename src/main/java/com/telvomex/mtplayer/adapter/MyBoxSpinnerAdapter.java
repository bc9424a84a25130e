/*
 * Feeds box rows to a Spinner. The closed spinner uses this class's getView, which shows the
 * "name" field, while the drop-down list uses ArrayAdapter's own binding. The context must be an
 * Activity whose Application is a MetubeApplication.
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

public class MyBoxSpinnerAdapter extends ArrayAdapter<DataInfo> {
	DataList list;
	Context context;
	LayoutInflater inflater;
	int layout;
	MetubeApplication metube;
	
	public MyBoxSpinnerAdapter (Context context, int layout, DataList list)
	{
		// R.id.name is the TextView that ArrayAdapter fills in its default getView, which
		// getDropDownView relies on.
		super(context, layout, R.id.name, list);
		
		this.context = context;
		this.metube  = (MetubeApplication)((Activity)context).getApplication();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout   = layout;
		this.list     = list;
		
		// Only rows present at construction get setPreKey("name"); rows added later through addAll
		// or add do not.
		for(int i=0; i < list.size(); i++)
		{
			DataInfo data = list.get(i);
			data.setPreKey("name");
		}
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
	
	public View getDropDownView(final int i, View convertView, ViewGroup parent) {
		// ArrayAdapter's getView inflates the same layout and sets R.id.name to the item's
		// toString(), not to the "name" field that this class's getView reads.
		return super.getView(i, convertView, parent);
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
