/*
 * Lists the user's boxes, with each row showing an icon or thumbnail, a name and a track count; a
 * row whose "mybox_id" is "-1" stands for the recent-play history. Tapping a row's thumbnail or
 * click area opens HistoryPlayListActivity for the history row and MyBoxPlayListActivity with the
 * row for any other. The menu button offers play, rename and delete. The context is cast to
 * Activity and BaseActivity, and its Application to MetubeApplication, whose dbHandler supplies
 * the tracks to play and performs deletes.
 */
package com.telvomex.mtplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.activity.HistoryPlayListActivity;
import com.telvomex.mtplayer.activity.MyBoxPlayListActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.DialogBoxAdd;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

/**
 * 
 * 배경 및 용도 : 보관함 목록 아답터<br> 
 * 
 */
public class MyBoxAdapter extends ArrayAdapter<DataInfo> {
	DataList list;
	DataList countList;
	Context context;
	LayoutInflater inflater;
	int layout;
	MetubeApplication metube;
	
	public MyBoxAdapter (Context context, int layout, DataList list)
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
	public View getView(int i, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if(v == null) {
			v = inflater.inflate(layout, parent, false);
			
			holder = new ViewHolder();
			holder.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
			holder.name = (TextView)v.findViewById(R.id.name);
			holder.info = (TextView)v.findViewById(R.id.info);
			holder.menu_btn = (ImageButton)v.findViewById(R.id.menu_btn);
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)v.getTag();
		}
		
		final DataInfo data = list.get(i);
		String strImg  = data.getString("thumbnail");

		// Position 0 always gets the list icon, and every other row without a thumbnail gets the
		// folder icon, both at 30 by 22 dp. A thumbnail resets the size to MATCH_PARENT first,
		// because a recycled view may still carry the small dp size.
		if(i == 0)
		{
			holder.thumbnail.setImageResource(R.drawable.icon_list);
			holder.thumbnail.getLayoutParams().width = (int)Util.dpToPx(30, context);
			holder.thumbnail.getLayoutParams().height = (int)Util.dpToPx(22, context);
		}
		else if(strImg.equals(""))
		{
			holder.thumbnail.setImageResource(R.drawable.icon_folder);
			holder.thumbnail.getLayoutParams().width = (int)Util.dpToPx(30, context);
			holder.thumbnail.getLayoutParams().height = (int)Util.dpToPx(22, context);
		}
		else
		{
			holder.thumbnail.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.thumbnail.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			BitmapManager.INSTANCE.loadBitmap(strImg, holder.thumbnail, 0, 0);
		}
		
		// The history row gets empty info text, which also clears a recycled row. Other rows show
		// the count and its label, plus " - " and the formatted time when "play_time" is 0 or
		// more.
		if(data.getString("mybox_id").equals("-1"))
		{
			holder.info.setText("");
		}
		else if(data.getLong("play_time") > -1)
		{
			holder.info.setText(data.getNumber("cnt")+" "+context.getResources().getString(R.string.sing_cnt_lbl)+" - "+Util.getTimeString(context, data.getLong("play_time")));
		}
		else
		{
			holder.info.setText(data.getNumber("cnt")+" "+context.getResources().getString(R.string.sing_cnt_lbl));
		}
		
		holder.name.setText(data.getString("name"));
		
		// Listeners are set again on every bind and capture this row's data, so a recycled view
		// never opens the row it showed before.
		holder.thumbnail.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if(data.getString("mybox_id").equals("-1"))
				{
					((BaseActivity)context).startActivity(HistoryPlayListActivity.class);
				}
				else
				{
					((BaseActivity)context).startActivity(MyBoxPlayListActivity.class, "mybox", data);
				}
			}
		});
		
		v.findViewById(R.id.click_area).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if(data.getString("mybox_id").equals("-1"))
				{
					((BaseActivity)context).startActivity(HistoryPlayListActivity.class);
				}
				else
				{
					((BaseActivity)context).startActivity(MyBoxPlayListActivity.class, "mybox", data);
				}
			}
		});
		
		holder.menu_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				PopupMenu popup = new PopupMenu(context, v);
				popup.getMenuInflater().inflate(R.menu.popup_mybox, popup.getMenu());
				
				// The history row cannot be renamed or deleted, so those two menu items are hidden
				// for it.
				if(data.getString("mybox_id").equals("-1"))
				{
					popup.getMenu().findItem(R.id.item_rename).setVisible(false);
					popup.getMenu().findItem(R.id.item_delete).setVisible(false);
				}

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {

						if(item.getItemId() == R.id.item_play)
						{
							// Playback gets a clone marked with "where" 2 and titled by the box
							// name, and it always starts at index 0.
							DataInfo info = data.clone();
							info.set("where", 2);
							info.set("title", data.getString("name"));
							
							if(data.getString("mybox_id").equals("-1")) // 최근재생목록인 경우
							{
								info.set("title", "Recent List");
								((BaseActivity)context).doPlayMplus(info, 0, metube.dbHandler.getRecentHistory());
							}
							else
							{
								// Loads this box's tracks from the database; an empty box shows a
								// toast and does not start playback.
								DataList list = metube.dbHandler.playlistList(data.getString("mybox_id"));
								
								if( list.size() > 0)
								{
									((BaseActivity)context).doPlayMplus(info, 0, list);
								}else
									Toast.makeText(context,"No playlists!!",Toast.LENGTH_SHORT).show();
							}
						}
						else if(item.getItemId() == R.id.item_rename)
						{
							DialogBoxAdd add = DialogBoxAdd.newInstance();
							((BaseActivity)context).showDialog(add, DialogBoxAdd.FRAGMENT_NAME, "mybox", data);
						}
						else if(item.getItemId() == R.id.item_delete)
						{
							tryDelete(data);
						}
						
						return false;
					}
				});

				popup.show();
			}
		});
		
		return v;
	}
	
	/**
	 * Asks for confirmation in a dialog that back or outside taps cannot cancel. On OK the box is
	 * deleted from the database, then removed from the shared list, and the view is refreshed.
	 */
	private void tryDelete(final DataInfo data)
	{
		new AlertDialog.Builder(context)
			.setTitle("Alert")
			.setMessage(context.getResources().getString(R.string.mybox_alert_delete))
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
	                	
			    	// The database delete runs first, so the row leaves the list only after that
			    	// call has returned.
			    	metube.dbHandler.myboxDelete(data.getString("mybox_id") );
			    	remove(data);
			    	notifyDataSetChanged();
			    }
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    }
			})                    
			.setCancelable(false)
			.create().show();
	}
	
	private static class ViewHolder
	{
		public ImageView thumbnail;
		public TextView name;
		public TextView info;
		public ImageButton menu_btn;
		
	}
	
	/**
	 * Finds the countList row whose "mybox_id" matches id and returns its field called name as
	 * text, or "0" when no row matches.
	 */
	public String getCount(String id, String name)
	{
		for(int i=0; i < countList.size(); i++)
		{
			DataInfo data = countList.get(i);
			
			if(data.getString("mybox_id").equals(id))
			{
				return data.getString(name);
			}
		}
		
		return "0";
	}
}
