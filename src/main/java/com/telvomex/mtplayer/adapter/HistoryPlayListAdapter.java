/*
 * Shows play history rows with a thumbnail, title, play time and an optional selection checkbox,
 * backed by a DataList that the owner reads back. Selection lives in each row's is_checked field:
 * the checkbox handler writes it and getCheckedList copies out the rows marked "1". remove(int)
 * moves rows into a separate removeList and move reorders in place, so the owner can apply edits
 * later. setListView must be called before checkboxes are used, since the handler needs the
 * ListView to find the row position.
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
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

import java.util.Collection;

public class HistoryPlayListAdapter extends ArrayAdapter<DataInfo> {
	int list_mode = 0;
	Context context;
	MetubeApplication metube;
	LayoutInflater inflater;
	int layout;
	DataList list;
	DataList removeList;
	ListView listView;

	/**
	 * The context must be an Activity whose application is MetubeApplication, since it is cast to
	 * both.
	 */
	public HistoryPlayListAdapter(Context context, int layout, DataList list, int list_mode) {
		super(context, layout, list);
		
		this.context = context;
		metube = (MetubeApplication)((Activity)context).getApplication();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.list = list;
		this.list_mode = list_mode;
		
		removeList = new DataList();  // remove data list 
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * dst counts in the list after removal: for [A, B, C], move(2, 0) gives [C, A, B]. No redraw
	 * is triggered.
	 */
	public void move(int src, int dst) {
		DataInfo obj = (DataInfo) this.list.remove(src);
		this.list.add(dst, obj);
	}
	
	public DataList getRemoveList() {
		return this.removeList;
	}
	/**
	 * The row is kept in removeList instead of dropped, so getRemoveList returns every row taken
	 * out this way.
	 */
	public void remove(int i) {
		DataInfo obj = (DataInfo) this.list.remove(i);
		removeList.add(obj);
	}
	
	public DataList getDataList() {
		return this.list;
	}
	
	/**
	 * Copies the rows with is_checked "1"; each row must hold is_checked, because equals is called
	 * on it.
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

	/**
	 * On Honeycomb and later this uses the built-in bulk add; on older versions it adds items one
	 * by one.
	 */
	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends DataInfo> collection) {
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
		// Out-of-range positions give null.
		if(position < 0 || list.size() <= position) return null;
		return list.get(position);
	}

	/**
	 * Recycled views keep their holder in the tag; everything shown, including the checkbox state
	 * and listener, is set again on each call.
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

		DataInfo data = list.get(i);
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
				// The position comes from the view at click time, not from i.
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
		
		return v;
	}
	
	private static class ViewHolder {
		public CheckBox checkbox;
		public TextView play_time;
		public ImageView thumbnail;
		public TextView title;
	}
}
