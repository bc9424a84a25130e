/*
 * Gives the app's activities shared helpers: screen metrics, alerts, fragment and dialog
 * transactions, intent launches carrying one Serializable extra, and a single tracked progress
 * dialog. A popup action menu sends one DataInfo item to play-in-popup, play-in-background,
 * download-for-offline or add-to-box. The offline path runs tryOffline on an AsyncTask: it
 * resolves a stream URL, checks the configured cache capacity, stores the item in the download
 * table and starts DownloadService, and then the UI thread shows progress or a toast. A duration
 * picker (TimePickerFragment with RangeTimePickerDialog) feeds mStartTimeListener, which stores an
 * end time and sends the timer length to a service.
 */
package com.telvomex.mtplayer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.DialogMyBoxFragment;
import com.telvomex.mtplayer.fragment.DialogTimer;
import com.telvomex.mtplayer.fragment.DownloadingInfoFragment;
import com.telvomex.mtplayer.fragment.FileCacheManager;
import com.telvomex.mtplayer.fragment.LoadingFragment;
import com.telvomex.mtplayer.player.DailyMotionInfo;
import com.telvomex.mtplayer.player.DownloadService;
import com.telvomex.mtplayer.player.MediaInfo;
import com.telvomex.mtplayer.player.YoutubeInfo;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses must implement doPlayPopup and doPlayBackground, which the action menu calls; every
 * other helper is shared as is.
 */
public abstract class BaseActivity extends ActionBarActivity  {
	/**
	 * Set by openImageIntent to the timestamped file the camera app is asked to write, so the
	 * activity result can locate the photo.
	 */
	public File mCaptureFile;
	public Uri outputFileUri;
	public static final int REQUEST_CODE_MESSAGE_WRITE = 0x0055;
		
	/**
	 * TimePickerFragment
	 */
	public static class TimePickerFragment extends DialogFragment {
		/**
		 * Both fields are plain instance state set through the setters and not stored in the
		 * arguments, so they must be set before the dialog is created.
		 */
		TimePickerDialog.OnTimeSetListener mTimerPickerListener;
		/**
		 * Absolute end time in epoch milliseconds; zero means no running timer.
		 */
		long endlessTime;
		public void setListener(TimePickerDialog.OnTimeSetListener listener) {
			this.mTimerPickerListener = listener;
		}
		public void setEndlessTime(long endlessTime) {
			this.endlessTime = endlessTime;
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Start the picker at the time remaining until endlessTime
			int hour=0, minute=0;
			if (endlessTime > 0) {
				long currTime = System.currentTimeMillis();
				// If endlessTime is zero or already in the past, the picker opens at 00:00. Otherwise the
				// remaining time is split into hours and minutes. For example, 95 minutes left
				// gives hour 1 and minute 35. Remaining hours are not wrapped at 24.
				if (endlessTime - currTime > 0) {
					long remainTime = endlessTime - currTime;
					minute = (int) ((remainTime/(60*1000)) % 60);
					hour   = (int) (remainTime/(60*60*1000));
				}
			}
			
			// Opens in 24-hour mode because the picked value is a duration (hours and minutes from
			// now), not a clock time.
			return new RangeTimePickerDialog(getActivity(), mTimerPickerListener, hour, minute, true);
		}
		/**
		 * Does nothing; the picked time reaches mTimerPickerListener, which is passed to the
		 * dialog.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		}
	}
	
	
	/**
	 * Keeps the picker inside an optional min/max range by snapping any out-of-range change back
	 * to the last accepted value.
	 */
	private static class RangeTimePickerDialog extends TimePickerDialog implements OnTimeChangedListener {

		/**
		 * The defaults, -1 for the minimum and 25 for the maximum, lie outside 0..23, so every
		 * hour passes until setMin or setMax narrows the range.
		 */
		private int minHour  = -1;
		private int minMinute= -1;
		private int maxHour  = 25;
		private int maxMinute= 25;
		/**
		 * Last accepted value, which the picker is reset to when a change is rejected.
		 */
		private int currentHour   = 0;
		private int currentMinute = 0;
		/**
		 * Only its hour and minute fields are set, as a carrier for formatting the title.
		 */
		private Calendar calendar = Calendar.getInstance();
		private DateFormat dateFormat;

		public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
			currentHour   = hourOfDay;
			currentMinute = minute;
			dateFormat = new SimpleDateFormat("HH:mm");
			// This prompt stays as the title until the first time change replaces it with the
			// HH:mm value.
			setTitle("How long keep the playing music?");
			// hook the inner picker so that the range limits are enforced
			try {
				// getClass() is RangeTimePickerDialog, so its superclass is TimePickerDialog,
				// which holds the private mTimePicker field read here by reflection.
				Class<?> superclass = getClass().getSuperclass();
				Field mTimePickerField = superclass
						.getDeclaredField("mTimePicker");
				mTimePickerField.setAccessible(true);
				TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);
				// If the field cannot be found or read, the exception is swallowed and
				// onTimeChanged is never registered, so the range is not enforced.
				mTimePicker.setOnTimeChangedListener(this);
			} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			}
		}	

		public void setMin(int hour, int minute) {
			minHour = hour;
			minMinute = minute;
		}

		public void setMax(int hour, int minute) {
			maxHour = hour;
			maxMinute = minute;
		}

		@Override
		public void onTimeChanged(TimePicker timePicker, int hourOfDay,
				int minute) {
			boolean validTime = true;
			// The bounds are compared as (hour, minute) pairs. For example, with setMin(0, 5), a
			// change to 0:03 fails because the hours are equal and 3 < 5.
			if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute)) {
				validTime = false;
			}
			if (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute)) {
				validTime = false;
			}
		
			if (validTime) {
				currentHour = hourOfDay;
				currentMinute = minute;
			}
		
			// Called even for valid changes; for a rejected change it moves the picker back to the
			// stored currentHour and currentMinute.
			updateTime(currentHour, currentMinute);
			updateDialogTitle(timePicker, currentHour, currentMinute);
		}

		/**
		 * Update the title of this dialog to show the time that's currently set
		 * 
		 * @param timePicker
		 * @param hourOfDay
		 * @param minute
		 */
		private void updateDialogTitle(TimePicker timePicker, int hourOfDay,
				int minute) {
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			// Formats as zero-padded 24-hour time, so hour 1 and minute 35 give the title "01:35".
			String title = dateFormat.format(calendar.getTime());
			setTitle(title);
		}
	}	
	
	
	
	Menu mMenu = null;
	/**
	 * Holds the progress dialog most recently shown, so closeProgressDialog can dismiss it.
	 */
	LoadingFragment loadingFragment=null;
	/**
	 * The application object, cast in onCreate; tryOffline uses its dbHandler and the timer
	 * listener uses its saveData.
	 */
	MetubeApplication metube;
	/** init */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metube = (MetubeApplication) getApplication();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setLogo(getResources().getDrawable(R.drawable.metube_title));
			// Clears the title text so only the logo is shown in the action bar.
			actionBar.setTitle(null);			
		}
	}

	// for action bar size
	public int getActionBarHeight() {
		// Fallback height in pixels, used when the theme does not resolve actionBarSize.
		int actionBarHeight = 10;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
		{
		    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}		
		return actionBarHeight;
	}
	
	/**
	 * interface
	 */
	public interface JobCompleteListener {
		void complete(DataInfo data);
	}
	
	/**
	 * open image capture camera/gallery chooser
	 * @param f
	 * @param where
	 */
	public void openImageIntent(Fragment f, int where) {
		// Determine Uri of camera image to save.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The shared Pictures directory plus a "metube" subfolder; mkdir below creates only that
		// last folder.
		final String _path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separatorChar + "metube";
		final File dir = new File(_path);
		if(!dir.exists()) {
			dir.mkdir();
		}
		// Each call creates a new timestamp-named target file. mCaptureFile and outputFileUri keep
		// the latest one so the result handler can find the camera photo.
		mCaptureFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		outputFileUri = Uri.fromFile(mCaptureFile);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	
		final PackageManager packageManager = getPackageManager();
		// Adds one explicit intent for each activity that can handle image capture, so every
		// camera app appears next to the gallery entry in the chooser.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			cameraIntents.add(intent);
		}
	
		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
	
		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Warning: Please notice your bad photo.");
	
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
	
		// Launched through the fragment, so the result comes back to that fragment's
		// onActivityResult with request code where.
		f.startActivityForResult(chooserIntent, where);
	}

	/**
	 * Alert Helper Method
	 * @param title
	 * @param message
	 */
	public void alert(String title, String message) {
		alert(title, message, false);
	}
	
	/**
	 * Alert Helper Method 
	 * @param title
	 * @param message
	 * @param isFinish
	 */
	public void alert(String title, String message, final boolean isFinish) {
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With isFinish the OK button also closes this activity; the dialog cannot be
				// cancelled, so OK is the only way out.
				if (isFinish) {
					finish();
				}
			}
		}).setCancelable(false).create().show();
	}
	
	/**
	 * remove fragment
	 * @param f
	 */
	public void removeFragment(Fragment f) {
		// A null fragment is ignored rather than sent to the transaction.
		if (f != null)
			getSupportFragmentManager()
			.beginTransaction()
			.remove(f)
			.commit();
	}
	
	public void showDialog(DialogFragment sdf, String name, String dataName, Object data) {
		// Existing arguments are kept and extended, so values the dialog factory already set
		// survive; data that is not Serializable is left out.
		Bundle bundle = sdf.getArguments();
		if (bundle == null)
			bundle = new Bundle();
		if (data !=  null) {
			if (data instanceof Serializable) {
				bundle.putSerializable(dataName, (Serializable) data);
			}
		}
		sdf.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Not added to the back stack; name becomes the tag that getFragment can look up.
		sdf.show(ft, name);
	}
	
	public void showDialog(DialogFragment sdf, String name) {
		showDialog(sdf, name, null, null);
	}	
	
	public void replaceFragment(Fragment f, int target, String fragmentName, boolean isBack) {
		replaceFragment(f, target, fragmentName, isBack, null, null);
	}

	public void replaceFragment(Fragment f, int target, String fragmentName, boolean isBack, String dataName, Object data) {
		// The new bundle replaces any existing arguments on f, but only when data is non-null and
		// Serializable; otherwise f keeps its arguments.
		if (data != null) {
			if (data instanceof Serializable) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(dataName, (Serializable) data);
				f.setArguments(bundle);
			}
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// With isBack, pressing Back undoes this replace; the back-stack entry and the tag share
		// fragmentName.
		if (isBack) {
			ft.addToBackStack(fragmentName);
		}
		ft.replace(target, f, fragmentName)
		.commit();
	}
	
	public void startActivityForResult(Class c, String name, Object data, int requestCode) {
		Intent intent = new Intent(this, c);
		// The extra is added only when there is a key and the value is Serializable; otherwise the
		// intent carries no extra.
		if (name != null && data instanceof Serializable) {
			intent.putExtra(name, (Serializable) data);
		}
		startActivityForResult(intent, requestCode);
	}
	
	
	public void startActivity(Intent intent, String name, Object data) {
		// In the else branch data is cast to String, so when name is null or data is not
		// Serializable, data must be a String or null.
		if (name != null && data instanceof Serializable) {
			intent.putExtra(name, (Serializable) data);
		} else {
			intent.putExtra(name, (String) data);
		}
		startActivity(intent);
	}
	
	public void startActivity(Class c, String name, Object data) {
		Intent intent = new Intent(this, c);
		if (name != null && data instanceof Serializable) {
			intent.putExtra(name, (Serializable) data);
		} else {
			intent.putExtra(name, (String) data);
		}
		startActivity(intent);
	}

	public void startActivity(Class c) {
		// Passes a null key and null data, which goes through the String branch above.
		startActivity(c, null, null);
	}
	
	public void showProgressDialog(String message, boolean isCancelable) {
		// Dismisses any earlier dialog first so only one loading dialog, the one in
		// loadingFragment, is tracked at a time.
		closeProgressDialog();
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
		// The unnamed back-stack entry means Back also removes the loading dialog when it is
		// cancelable.
		ft.addToBackStack(null);
		loadingFragment = LoadingFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putBoolean("cancelable", isCancelable);
		loadingFragment.setArguments(bundle);
		// The cancelable flag is applied directly and also passed in the arguments under
		// "cancelable".
		loadingFragment.setCancelable(isCancelable);
		loadingFragment.show(ft, LoadingFragment.FRAGMENT_NAME);
	}
	
	public void showProgressDialog() {
		showProgressDialog("Loading...", false);
	}
	
	public void showProgressDialog(String message) {
		showProgressDialog(message, false);
	}
	
	public void showProgressDialog(boolean isCancelable) {
		showProgressDialog("Loading...", isCancelable);
	}	
	
	
	protected String getFragmentName(int viewId,int index) {
		// Builds a tag of the form "android:switcher:<viewId>:<index>", e.g. viewId 7 and index 2
		// give "android:switcher:7:2", to look up a pager fragment with getFragment.
		return "android:switcher:" + viewId + ":" + index;
	}
	
	public void closeProgressDialog() {
		try {
			// Any exception from dismiss is ignored, and the field keeps the dismissed fragment; a
			// later dismiss is also wrapped in this try.
			if (loadingFragment != null)
				loadingFragment.dismiss();
		} catch (Exception e) {
			
		}
	}
	
	public Fragment getFragment(String tag) {
		FragmentManager fm = super.getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}
	
	@SuppressLint("NewApi")
	public Point getScreenSize() {
		Point size = new Point();
		Display d = getWindowManager().getDefaultDisplay();
		// From API 13 the size comes from getSize; older devices use the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
			d.getSize(size);
		} else {
		    size.x = d.getWidth();
		    size.y = d.getHeight();
		}
		return size;
	}

	/**
	 * show action menu
	 * @param v
	 * @param header
	 * @param data
	 */
	public void showActionMenu(View v, final DataInfo header, final DataInfo data) {
		View layout = getLayoutInflater().inflate(R.layout.popup_menu, null);		
		// Focusable with a transparent background, so the popup takes input and can be dismissed
		// by touches outside it.
		final PopupWindow pw = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		// Touches outside the popup close it and are consumed; all other touches pass through to
		// the menu views.
		pw.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});
		// Each of the four entries dismisses the popup before running its action, so a new screen
		// or dialog does not open beneath it.
		layout.findViewById(R.id.id1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				doPlayPopup(header, data);
			}
		});
		layout.findViewById(R.id.id2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				doPlayBackground(header, data);				
			}
		});
		layout.findViewById(R.id.id3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				doPlayOffline(data);
			}
		});
		layout.findViewById(R.id.id4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				tryAddToMybox(data);
			}
		});
		// Anchored below the view that was tapped.
		pw.showAsDropDown(v);
	}
	public abstract void doPlayPopup(final DataInfo header, final DataInfo data);
	public abstract void doPlayBackground(final DataInfo header, final DataInfo data);
	
	/**
	 * do play offline
	 * @param data
	 */
	public void doPlayOffline(final DataInfo data) {
		// tryOffline does network and database work, so it runs in doInBackground, and the result
		// is handled in onPostExecute on the UI thread.
		AsyncTask<DataInfo, Void, Integer> task = new AsyncTask<DataInfo, Void, Integer>() {
			@Override
			protected Integer doInBackground(DataInfo... params) {
				return tryOffline(params[0]);
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Result codes come from tryOffline: 1 shows the download screen, 2 means the
				// cache is full, and anything else is a failure.
				if (result == 1) {
					showDownloadingInfo(data);
				} else if (result == 2) {
					Toast.makeText(BaseActivity.this, "Disk capacity is full", Toast.LENGTH_SHORT).show();
				}  else {
					Toast.makeText(BaseActivity.this, "Fail !!!", Toast.LENGTH_SHORT).show();
				}
			}			
		};
		task.execute(data);
	}
	
	/**
	 * show downloading info
	 * @param data
	 */
	public void showDownloadingInfo(DataInfo data) {
 		// The item goes in the arguments under "data" for the fragment to show.
 		DownloadingInfoFragment sf = DownloadingInfoFragment.newInstance(2);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		sf.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        
    	// The player activity hosts the fragment in its other_views container, while other
    	// activities use main; the replace is not added to the back stack.
    	if (this instanceof MetubePlayerActivity) {
    		ft.replace(R.id.other_views, sf, DownloadingInfoFragment.FRAGMENT_NAME)
    		.commit();
    	} else {
    		ft.replace(R.id.main, sf, DownloadingInfoFragment.FRAGMENT_NAME)
    		.commit();
    	}
	}
	
	/**
	 * Queues the item for download.
	 * @param data
	 * @return 1 on success, 2 if the cache is full, 3 on failure
	 */
	private int tryOffline(DataInfo data) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is in megabytes, and the 1024L factor makes the product a long. The
		// default "4096" gives 4096 × 1024 × 1024 = 4,294,967,296 bytes, which would overflow an
		// int.
		final long capacity = Integer.valueOf(prefs.getString("cache_size", "4096"))*1024L*1024L;
		final FileCacheManager fc = new FileCacheManager(this);
		System.out.println("capacity=>" + capacity);
		int result=3;
		String streamingUrl = data.getString("url");
		MediaInfo mediaInfo = null;
		// A "dailymotion" item is resolved by its vid, and any other media value by its url; an
		// item without "media" fails here, outside the try block.
		if (data.getString("media").equals("dailymotion")) {
			mediaInfo = new DailyMotionInfo(data.getString("vid"));
		} else {
			mediaInfo = new YoutubeInfo(streamingUrl);
		}
		try {
			mediaInfo.load();
			mediaInfo.getVid();
			
			// find a appropriate download url
			String realStreaming = mediaInfo.getUrl(true, Integer.valueOf(prefs.getString("quality", "0")));
			long contentLen = mediaInfo.getLength(realStreaming);
			// Rejected when what is already cached plus this stream would exceed capacity. For
			// example, 4,000 MB cached plus a 200 MB stream exceeds the default 4,096 MB, so the
			// result is 2.
			if (((fc.getCachedSize()+contentLen) > capacity)) {
				result = 2;
			} else {
				// The size and itag are written into the item before it is inserted, so the stored
				// row carries them.
				data.set("file_size", contentLen + "");
				data.set("itag", mediaInfo.getItag(true, Integer.valueOf(prefs.getString("quality", "0")))+"");
				metube.dbHandler.downloadedInsert(data);
				DataInfo stored = metube.dbHandler.downloadedSelect(data.getString("vid"));
				// The service gets the row read back from the database, not the caller's object;
				// if the lookup returns null no download starts, yet the result is still 1.
				if (stored != null) {
					Intent intent = new Intent(this, DownloadService.class);
					intent.putExtra("method", "start");
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", stored);
					intent.putExtra("data", bundle);
					startService(intent);
				}
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 3;
		}		
		return result;
	}
	
	public void doPlayMplus(DataInfo header, int selected, DataInfo data, boolean isFloat) {
		// Wraps a single item in a one-element list so every play path ends in the list-based
		// overload.
		DataList playList = new DataList();
		playList.add(data);
		doPlayMplus(header, selected, playList, isFloat);
	}
	
	public void doPlayMplus(DataInfo data) {
		// top info
		DataInfo header = new DataInfo();
		header.set("title", data.getString("title"));
		header.set("where", 0);
		doPlayMplus(header, 0, data, false);
	}
	
	public void doPlayMplus(DataInfo header, DataInfo data) {
		doPlayMplus(header, 0, data, false);
	}
	
	public void doPlayMplus(DataInfo header, int selected,	DataList playList) {
		doPlayMplus(header, selected, playList, false);
	}

	public void doPlayMplus(DataInfo header, int selected,	DataList playList, boolean isFloat) {
		// The list, selected index and header are put into one bundle under the "data" extra of
		// the player intent.
		Intent intent = new Intent(this, MetubePlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", playList);
		bundle.putInt("selected", selected);
		bundle.putSerializable("info", header);
		bundle.putBoolean("isFloat", true);
		intent.putExtra("data", bundle);
		startActivity(intent);
	}
	
	/**
	 * showSetTimer
	 */
	public void showSetTimer() {		
		DialogTimer timerDialog = DialogTimer.newInstance();
		showDialog(timerDialog, DialogTimer.FRAGMENT_NAME);
	}
	
	/**
	 * 
	 * @param data
	 */
	public void tryAddToMybox(DataInfo data) {
		DataList dataList = new DataList();
		dataList.add(data);
		DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
		// Reuses any arguments from newInstance and adds the one-item list under "playlist_list".
		Bundle bundle = f.getArguments();
		if (bundle == null)
			bundle = new Bundle();
		bundle.putSerializable("playlist_list", dataList);
		f.setArguments(bundle);
		showDialog(f, DialogMyBoxFragment.FRAGMENT_NAME);
	}
	
	/**
	 * private method - sendTimer
	 * @param timer
	 */
	private void sendTimer(long timer) {
		// The action string comes from a resource and setPackage limits the intent to this app, so
		// startService reaches only this app's service.
		Intent intent = new Intent(getResources().getString(
				R.string.ACTION_CONFIG)).setPackage(getPackageName());
		intent.putExtra("timer", timer);
		startService(intent);
	}	
	
	// musicmode 설정상태 판별
	public boolean isMusicMode() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false when the preference has never been written.
		return prefs.getBoolean("music_mode", false);
	}
	
	/**
	 * music mode 설정 value를 변경
	 * @param musicMode
	 */
	public void setMusicMode(boolean musicMode) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("music_mode", musicMode);
		// commit writes synchronously, so a following isMusicMode call sees the new value.
		editor.commit();
	}
	
	private OnTimeSetListener mStartTimeListener = new OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour,	int minute) {
			// The picked hours and minutes are a duration added to now. At 22:10, picking 1:30
			// gives an end time of 23:40, and Calendar.add carries past midnight into the next
			// day.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR_OF_DAY, hour);
			cal.add(Calendar.MINUTE, minute);
			metube.saveData("endlessTime", cal.getTimeInMillis() + "");
			// Sends the same duration in milliseconds: 1:30 gives 3,600,000 + 1,800,000 =
			// 5,400,000.
			sendTimer(((hour*1000*60*60) + (minute*1000*60)));
		}
	};
	
}
