/*
 * Shows a short menu of text rows, each taking its label from the row's title and, for the first
 * three positions, a fixed icon on the left. The adapter reads from the DataList it was given and
 * reuses row views through a one-field holder.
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
import android.widget.ListView;
import android.widget.TextView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;

import java.util.Collection;

public class MenuListAdapter extends ArrayAdapter<DataInfo> {
	ListView listView;
	int list_mode = 0;
	Context context;
	MetubeApplication metube;
	LayoutInflater inflater;
	int layout;
	DataList list;

	/**
	 * The context must be an Activity, since the application is read from it.
	 */
	public MenuListAdapter(Context context, int layout, DataList list) {
		super(context, layout, list);
		
		this.context = context;
		metube = (MetubeApplication)((Activity)context).getApplication();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.list = list;
	}
	
	public int getCount() {
		return list.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends DataInfo> collection) {
		// Bulk add on Honeycomb and later, one add at a time before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		
			super.addAll(collection);
		} else {
			for (DataInfo item : collection) {
				add(item);
			}
		}		
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public DataInfo getItem(int position) {
		// Returns null outside the list instead of throwing.
		if(position < 0 || list.size() <= position) return null;
		return list.get(position);
	}

	@SuppressLint("NewApi")
	public View getView(final int i, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;

		if (convertView == null) {
			v = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.menu_item = (TextView) v.findViewById(R.id.menu_item);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		final DataInfo data = list.get(i);		
		holder.menu_item.setText(data.getString("title"));
		// The icon depends on the position only, not on the row data: 0 gets the setup icon, 1
		// support and 2 share, so reordering the list changes the labels but not the icons.
		if(i == 0) {
			holder.menu_item.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_setup), null, null, null);
		} else if(i == 1) {
			holder.menu_item.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_support), null, null, null);
		} else if(i == 2) {
			holder.menu_item.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.icon_share), null, null, null);
		}
		return v;
	}
	
	/**
	 * Holds the label view so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView menu_item;
	}
}
