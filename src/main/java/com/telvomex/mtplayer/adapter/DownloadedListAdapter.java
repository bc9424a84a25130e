/*
 * Shows downloaded videos as list rows and keeps each row's download state in line with the files
 * in the cache and the jobs of a bound DownloadService. The constructor binds to the service, and
 * once it connects, synchData reclassifies every row from its cache file length and the service's
 * job list. addAll classifies new rows right away and marks them as waiting while the service is
 * not yet bound. getView draws each row from its status value and wires the delete, retry and play
 * actions, which update the database, the service and the shared list. The owner must call unbind
 * when it is done with the adapter.
 */
package com.telvomex.mtplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.FileCacheManager;
import com.telvomex.mtplayer.player.DownloadJob;
import com.telvomex.mtplayer.player.DownloadService;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class DownloadedListAdapter extends ArrayAdapter<DataInfo> {
	ListView listView;
	/**
	 * Null until onServiceConnected runs, so every use checks it first.
	 */
	DownloadService mService;
	int list_mode = 0;
	/**
	 * Last job list fetched from the service; isJob keeps using it whenever the service reference
	 * is null.
	 */
	DataList jobList = null;
	Context context;
	MetubeApplication metube;
	LayoutInflater inflater;
	int layout;
	DataList list;
	/**
	 * Collects rows taken out through remove(int) so the owner can read them with getRemoveList.
	 */
	DataList removeList;
	FileCacheManager cacheManager;
	ServiceConnection conn;

	public DownloadedListAdapter(Context context, int layout,
			DataList list, int list_mode) {
		super(context, layout, list);
		
		this.context = context;
		metube = (MetubeApplication)((Activity)context).getApplication();
		this.listView = listView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
		this.list = list;
		this.list_mode = list_mode;
		
		removeList = new DataList();  // remove data list 

		cacheManager = new FileCacheManager(context);
		
		// Binding is asynchronous, so rows loaded before the connection arrives carry status -1
		// from addAll until synchData reclassifies them here.
		conn = new ServiceConnection() {  
            public void onServiceDisconnected(ComponentName name) {  
            }  
          
            public void onServiceConnected(ComponentName name, IBinder service) {  
                DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;  
                mService = binder.getService();  
                
                synchData();
            }  
        };
        
        Intent intent = new Intent(context, DownloadService.class);  
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);  // connect to DownloadService
	}

	/**
	 * Releases the binding made in the constructor; the owner calls this when it is destroyed.
	 */
	public void unbind() {
		context.unbindService(conn);
	}
	
	/**
	 * Returns true when a job in the service's list has the given vid, comparing each job's vid
	 * with equals; with no service and no earlier job list it returns false.
	 */
	private boolean isJob(String vid) {
		boolean ret = false;
		if(mService != null) {
			// Refetched on every call so a job started or finished since the last check is seen.
			jobList = mService.getJobList();
		}
		if(jobList != null) { 
			for(int i=0; i<jobList.size(); i++) {
				DataInfo data = jobList.get(i);
				if(data.getString("vid").equals(vid)) {
					ret = true;
					break;
				}
			}
			
			return ret;
		}
		return ret;
	}

	/**
	 * Must be called before any checkbox is tapped, because the checkbox handler in getView asks
	 * listView for the row position.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * Indexes apply in sequence: dst counts in the list after src is taken out, so for [A, B, C]
	 * move(0, 2) gives [B, C, A]. The adapter is not notified.
	 */
	public void move(int src, int dst) {
		DataInfo obj = (DataInfo) this.list.remove(src);
		this.list.add(dst, obj);
	}
	
	public DataList getRemoveList() {
		return this.removeList;
	}
	public void remove(int i) {
		DataInfo obj = (DataInfo) this.list.remove(i);
		removeList.add(obj);
	}
	
	public DataList getDataList() {
		return this.list;
	}
	
	/**
	 * Returns copies of the rows whose is_checked is "1", so changing them does not touch the rows
	 * shown; every row needs an is_checked value because equals is called on it.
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
	 * Status rule: 1 when the cache file length equals file_size, 2 when the vid has a job in the
	 * service, otherwise 0. For example, file_size 1000 with 400 bytes cached and a running job
	 * gives downloaded_size 400 and status 2. A missing file reads as length 0.
	 */
	private void synchData() {
		if(list != null) {
			for(int i=0; i<list.size(); i++) {
				DataInfo data = list.get(i);
				File file = cacheManager.getFile(data.getString("vid"));
				data.set("downloaded_size", file.length());

				if(data.getLong("file_size") == file.length()) { // Complete
					data.set("status", 1);
				} else if(isJob(data.getString("vid"))) {  // is Job ? 
					data.set("status", 2);
				} else {  // not Complete
					data.set("status", 0);
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Classifies each item like synchData before adding it, with one extra case: while the service
	 * is unbound, a row that is not complete gets -1 because its job state cannot be known yet.
	 */
	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends DataInfo> collection) {
			for (DataInfo item : collection) {
				File file = cacheManager.getFile(item.getString("vid"));
				item.set("downloaded_size", file.length());
				
				if(item.getLong("file_size") == file.length()) { // Complete
					item.set("status", 1);
				} else if(mService != null && isJob(item.getString("vid"))) {  // is Job ?
					item.set("status", 2);
				} else if(mService == null) { // wait
					item.set("status", -1);
				} else {  // not Complete
					item.set("status", 0);
				}		
				
				add(item);
			}
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public DataInfo getItem(int position) {
		// Out-of-range positions give null instead of an exception.
		if(position < 0 || list.size() <= position) return null;
		return list.get(position);
	}

	/**
	 * Views are recycled, so each call sets everything shown and rebinds every listener for the
	 * row at position i; a listener left from an earlier bind would act on another row's data.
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
			holder.file_size = (TextView) v.findViewById(R.id.file_size); 
			holder.progress1 = (ProgressBar) v.findViewById(R.id.progress1);
			holder.cancel_btn = (ImageButton) v.findViewById(R.id.cancel_btn);
			holder.retry_btn = (Button) v.findViewById(R.id.retry_btn);
			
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
				// The position is looked up from the view at click time instead of using i, so the
				// right row is changed even after the list has shifted.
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
		
		// x button click
		holder.cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryDelete(data);
			}
		});
		
		// processing interface render
		if(data.getInt("status") == 1) { // download complete
			// Each branch sets both the progress bar and the retry area, because a recycled view
			// may still show them from a row in another state.
			holder.progress1.setVisibility(View.GONE);
			v.findViewById(R.id.retry_area).setVisibility(View.GONE);
			
			holder.file_size.setText(FileUtils.byteCountToDisplaySize(data.getLong("file_size")) + "(Complete)");  
		} else if(data.getInt("status") == 2) {  // downloading
			holder.progress1.setVisibility(View.VISIBLE);
			v.findViewById(R.id.retry_area).setVisibility(View.GONE);
			
			if(data.getLong("file_size") == 0) {
				holder.progress1.setProgress(0);
			} else {
				// The percent is computed in long arithmetic before the int cast, so 250 of 1000
				// bytes gives 25; the branch above keeps a file_size of 0 out of the division.
				holder.progress1.setProgress((int)(100 * data.getLong("downloaded_size") / data.getLong("file_size")));
			}
			holder.file_size.setText(data.getNumber("downloaded_size"));  
		} else if(data.getInt("status") == 0) {  // not Complete
			holder.progress1.setVisibility(View.VISIBLE);
			v.findViewById(R.id.retry_area).setVisibility(View.VISIBLE);
			
			holder.file_size.setText(FileUtils.byteCountToDisplaySize(data.getLong("file_size")));
			
			// Retry hides the button's parent area at once; tryDownload then starts the job and
			// sets status 2, so the next redraw shows the progress layout.
			holder.retry_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ViewGroup)v.getParent()).setVisibility(View.GONE);
					
					tryDownload(data);
				}
			});
			
		}
		
		// The title and the thumbnail both play this row.
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryPlay(i, data);
			}
		});	

		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryPlay(i, data);
			}
		});			
				
				
		return v;
	}
	
	/**
	 * Ignores data and reads the downloaded list from the database afresh; i indexes that list, so
	 * the right video plays only while it is in the same order as this adapter's list. The context
	 * must be a BaseActivity.
	 */
	private void tryPlay(int i, final DataInfo data) {
		DataInfo where_info = new DataInfo("where", "3");
		DataList playlist = this.metube.dbHandler.downloadedList();
		((BaseActivity)this.context).doPlayMplus(where_info, i, playlist);
	}	
	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, so the user must choose cancel
	 * or OK.
	 */
	private void tryDelete(final DataInfo data) {
		new AlertDialog.Builder(this.context)
		.setTitle(this.context.getResources().getString(R.string.delete_lbl))
		.setMessage(this.context.getResources().getString(R.string.delete_alarm))
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// delete DB
				metube.dbHandler.downloadedDelete(data.getString("vid"));
				
				// stop job DW 	
				DownloadJob dj = mService != null ? mService.downloadManager.getJob(data.getString("vid")) : null;
				// The download job is stopped before its cache file is deleted, so the job cannot
				// keep writing to that file; until the service is bound no job can be reached here.
				if(dj != null) dj.interrupt(); // delete the proccess
				
				// remove cache file 
				FileCacheManager cacheManager = new FileCacheManager(context);
				boolean result = cacheManager.delete(data.getString("vid"));

				System.out.println("delete==>"+result);
				// With a DataInfo argument this resolves to ArrayAdapter's remove(Object), not
				// remove(int) above, so the row is not added to removeList.
				remove(data);  // delete from list
				notifyDataSetChanged();								
			}
		}).setCancelable(false).create().show();			
	}
	
	/**
	 * Skips rows already complete (1) or downloading (2), so no second start is sent for the same
	 * video.
	 */
	private void tryDownload(final DataInfo data) {
		if(data.getInt("status") == 1 || data.getInt("status") == 2) {
			return;
		}
				
		Intent intent = new Intent(context, DownloadService.class); 
		intent.putExtra("method", "start");
		Bundle bundle = new Bundle();
		// The row goes to the service as a Serializable inside a Bundle under "data", with the
		// method extra set to start.
		bundle.putSerializable("data", data);
		intent.putExtra("data", bundle);
		context.startService(intent);  // startService

		// Processing interface change (Update)
		data.set("status", 2);   // Downloading
			
		return;
	}
	
	/**
	 * Caches a row's child views in its tag so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public CheckBox checkbox;
		public TextView file_size;
		public TextView play_time;
		public ImageView thumbnail;
		public TextView title;
		public ProgressBar progress1;
		public ImageButton cancel_btn;
		public Button retry_btn;
		
	}
}
