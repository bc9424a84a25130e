/*
 * Shows rows with a thumbnail, title, play time and an optional checkbox, and plays a row when its
 * click area or thumbnail is tapped by handing the list, the row and its position to the hosting
 * MyBoxPlayListActivity. Selection is kept in each row's is_checked field, written by the checkbox
 * handler and read back as copies by getCheckedList. remove(int) moves rows to removeList, and
 * move reorders in place without redrawing. setListView must be called before a checkbox is
 * tapped, because the handler asks the ListView for the row's position.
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

import java.util.Collection;

public class InmobiAdapter extends ArrayAdapter<DataInfo> {
	
	ListView listView;
	int list_mode = 0;
	Context context;
	MetubeApplication metube;
	LayoutInflater inflater;
	int layout;
	DataList list;
	DataList removeList;
	
	/**
	 * The context must be an Activity whose application is MetubeApplication; play taps also need
	 * it to be a MyBoxPlayListActivity.
	 */
	public InmobiAdapter(Context context, int layout, DataList list) {
		super(context, layout, list);
		
		this.context = context;
		metube = (MetubeApplication)((Activity)context).getApplication();
		this.listView = listView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.list = list;
		
		removeList = new DataList();  // remove data list 
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * dst is counted after src is removed, so for [A, B, C] move(0, 1) gives [B, A, C].
	 */
	public void move(int src, int dst) {
		DataInfo obj = (DataInfo) this.list.remove(src);
		this.list.add(dst, obj);
	}
	
	public DataList getRemoveList() {
		return this.removeList;
	}
	/**
	 * The removed row is kept in removeList so the owner can act on it later.
	 */
	public void remove(int i) {
		DataInfo obj = (DataInfo) this.list.remove(i);
		removeList.add(obj);
	}
	
	public DataList getDataList() {
		return this.list;
	}
	
	/**
	 * Returns copies of the rows marked "1"; each row must have an is_checked value.
	 */
	public DataList getCheckedList() {
		DataList ret = new DataList();
		for(int i=0; i<list.size(); i++) {
			DataInfo data = list.get(i);
			if(data.getString("is_checked").equals("1")) {
				ret.add(data.clone());
			}
		}
		
		return ret;
	}
	
	public int getCount() {
		return list.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends DataInfo> collection) {
		// Bulk add on Honeycomb and later, single adds before it.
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
		// Null for positions outside the list.
		if(position < 0 || list.size() <= position) return null;
		return list.get(position);
	}

	/**
	 * Recycled rows are fully rebound, listeners included, because data and i are captured anew on
	 * each call.
	 */
	@SuppressLint("NewApi")
	public View getView(final int i, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;

		if (convertView == null) {
			v = inflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			holder.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.play_time = (TextView) v.findViewById(R.id.play_time);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		final DataInfo data = list.get(i);
		holder.play_time.setText(Util.getTimeString(context, data.getLong("play_time")));
		
		holder.checkbox.setChecked(data.getString("is_checked").equals("1"));
		if(data.getString("is_checkable").equals("1")) {
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the view's current position rather than the captured i.
				int i = listView.getPositionForView(v);

				if (i != ListView.INVALID_POSITION) {
					DataInfo data = getItem(i);
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						data.set("is_checked", "1");
					} else {
						data.set("is_checked", "0");
					}
					notifyDataSetChanged();
				}
			}
		});
		
		BitmapManager.INSTANCE.loadBitmap(Util.getImageUrl(data.getString("thumbnail")), holder.thumbnail, 0, 0);
				
		holder.title.setText(data.getString("title"));
		
		// Both tap targets play the same row, passing the adapter's whole list along with the row
		// and i.
		v.findViewById(R.id.click_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyBoxPlayListActivity)context).doPlay(list, data, i);
			}
		});
		
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyBoxPlayListActivity)context).doPlay(list, data, i);
			}
		});
		
		
		return v;
	}
	
	private static class ViewHolder {
		public CheckBox checkbox;
		public TextView play_time;
		public ImageView thumbnail;
		public TextView title;
	}
}
