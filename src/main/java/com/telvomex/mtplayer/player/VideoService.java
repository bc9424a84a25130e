/*
 * Plays a list of DataInfo rows in a bound, sticky Android service that owns the MediaPlayer, the
 * ongoing notification, the remote control client, a wifi lock and audio focus. The doPlay
 * overloads set the list and index, and doPlay() passes the current row to loadVideo. loadVideo
 * picks a cached file or a streaming URL, builds a new player and prepares it asynchronously;
 * onPrepared starts it and onCompletion moves on through nextPlay. Commands arrive as start
 * intents, as notification-button broadcasts and as direct calls through the binder or the
 * controller interface. Player events update an optional floating overlay window when one exists,
 * and otherwise go out as SEND_VIDEO_MESSAGE broadcasts.
 */
package com.telvomex.mtplayer.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.VideoView;

import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.FileCacheManager;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the MediaPlayer callbacks, it takes focus changes through MusicFocusable from
 * AudioFocusHelper and serves as the player for the overlay's VideoControllerView. Worker threads
 * and the main thread share currentPos, mDataList and mMediaPlayer, and only the methods marked
 * synchronized lock on this instance.
 */
public class VideoService extends Service
								implements VideoControllerView.MediaPlayerControl,
										   MediaPlayer.OnPreparedListener, 
										   MediaPlayer.OnBufferingUpdateListener,
										   MediaPlayer.OnCompletionListener, 
										   MediaPlayer.OnVideoSizeChangedListener, 
										   MediaPlayer.OnErrorListener, 
										   MediaPlayer.OnInfoListener, MusicFocusable
{
    /** Focus States */
    enum AudioFocus {
        /** focus state: no focus. */
        NoFocusNoDuck,
        /** focus state: no focus, duck (volume down) permitted. */
        NoFocusCanDuck,
        /** focus state: application has focus, audio may play normally. */
        Focused
    }
    /** media player state */
    enum State {
        Retrieving, // The media player is retrieving music
        Stopped,    // The media player is stopped and not prepared to play
        Preparing,  // The media player is preparing...
        Playing,    // The media player is playing
        Paused      // The media player is paused
    };
    
    /**
     * Stays null below Froyo, so every focus request and release first checks for null.
     */
    private AudioFocusHelper mAudioFocusHelper = null;
    /**
     * configAndStartMediaPlayer sets this level on both channels while focus is NoFocusCanDuck.
     */
    public static final float DUCK_VOLUME = 0.1f;
	/**
	 * Built once by setUpAsForeground. Until then updateNotification returns at once, so no
	 * notification is posted before the first loadVideo.
	 */
	Notification mNotification = null;
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    WifiManager.WifiLock mWifiLock;
    /**
     * Set to Playing by onPrepared and actionStart, to Paused by the pause paths, and to Stopped
     * by onError. It picks the notification's play/stop icon and decides whether regained focus
     * restarts playback.
     */
    State mState = State.Retrieving;
	NotificationManager mNotificationManager;
    Bitmap mDummyAlbumArt;
    AudioManager mAudioManager;
    RemoteControlClientCompat mRemoteControlClientCompat;
    

	/**
	 * Action of the broadcasts sent by the notification buttons. updateNotification limits each
	 * one to this package, and SwitchButtonListener receives them.
	 */
	public static String SWITCH_EVENT = "com.telvomex.metube.switch_event";
	
	/**
	 * These fields are read from string resources in onCreate, so they are null before it runs.
	 * onStartCommand compares each incoming action with them.
	 */
	public String ACTION_REWIND;
	public String ACTION_TOGGLE;
	public String ACTION_SKIP;
	public String ACTION_PLAY;
	public String ACTION_STOP;
	public String ACTION_PAUSE;
	public String ACTION_START;
	public String ACTION_CONFIG;
	public String ACTION_ALARM;
	
	/**
	 * Action of every status broadcast this service sends; getBroadcastIntent adds a "method"
	 * extra that names the event.
	 */
	public String SEND_VIDEO_MESSAGE;
	
	
	/**
	 * Hands bound clients the service object itself, so code in the same process calls its public
	 * methods directly.
	 */
	public class LocalBinder extends Binder {
		public VideoService getService() {
			return VideoService.this;
	    }
	}
	/**
	 * Target of media-button intents, both for the button receiver registration and for the remote
	 * control client's PendingIntent.
	 */
	ComponentName mMediaButtonReceiverComponent;
	private final IBinder mBinder = new LocalBinder(); 
	SwitchButtonListener switchButtonListener = null;
	MetubeApplication metube;
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		ACTION_REWIND = getResources().getString(R.string.ACTION_REWIND);
		ACTION_TOGGLE = getResources().getString(R.string.ACTION_TOGGLE);
		ACTION_SKIP   = getResources().getString(R.string.ACTION_SKIP);
		ACTION_PLAY   = getResources().getString(R.string.ACTION_PLAY);
		ACTION_STOP   = getResources().getString(R.string.ACTION_STOP);
		ACTION_PAUSE   = getResources().getString(R.string.ACTION_PAUSE);
		ACTION_START   = getResources().getString(R.string.ACTION_START);
		ACTION_CONFIG   = getResources().getString(R.string.ACTION_CONFIG);
		ACTION_ALARM   = getResources().getString(R.string.ACTION_ALARM);
		SEND_VIDEO_MESSAGE = getResources().getString(R.string.SEND_VIDEO_MESSAGE);
		metube = (MetubeApplication) getApplication();
		
		// Below Froyo there is no focus API, so the state is fixed at Focused and the helper stays
		// null.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } 
        else {
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
        }
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		// Created once here; loadVideo acquires it for each item and relaxResources lets it go.
		mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		mAudioManager     = (AudioManager)    getSystemService(Context.AUDIO_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } 
        else {
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus
        }
		mDummyAlbumArt        = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class); 

		switchButtonListener = new SwitchButtonListener();
		// From Tiramisu on, a runtime receiver must state whether it is exported. Not exported is
		// enough here because the button intents carry this package.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(switchButtonListener,  new IntentFilter(SWITCH_EVENT), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(switchButtonListener,  new IntentFilter(SWITCH_EVENT));
		}

	}
	
	
	
	/**
	 * loadVideo sets this to false when it reaches an error row and no row lacks an "error" key,
	 * and nextPlay then stops advancing. The next non-error load sets it back to true.
	 */
	boolean isNextPlay=true;
	private Timer mTimer;
	private TimerTask mTask;

	private DataList mDataList = new DataList();
	private DataInfo mHeader = new DataInfo("default", "1");
	/**
	 * In nextPlay, 0 wraps to index 0 and re-sorts the list after the last row, and 1 still moves
	 * forward but stops after the last row. Any other value replays the same index.
	 */
	private int mRepeatMode=0;  //0: RepeatAll, 1: RepeatOne
	private boolean mIsShuffle=false;
	/**
	 * With this large starting index, doPlay() returns at once for any list of up to 100000 rows
	 * until a real position is set.
	 */
	private int currentPos=100000;

	/**
	 * True when the current item is played from the file cache rather than streamed. The
	 * onPrepared broadcast carries it.
	 */
	private boolean mIsLocal=false;
	public int getRepeatMode(){
		return mRepeatMode;
	}
	public void setRepeatMode(int repeatMode){
		mRepeatMode=repeatMode;
	}
	

	
	public DataList getPlayList(){
		
		return mDataList;
	}

	/**
	 * A header with no entries is ignored, so the previous header stays.
	 */
	public void setHeader(DataInfo data){
		if (data.size() !=0 ) this.mHeader=data;
	}
	
	public DataInfo getHeader(){
		return this.mHeader;
	}
	public void setShuffle(boolean b){
		mIsShuffle=b;
	}
	public boolean getShuffle(){
		return mIsShuffle;
	}
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder holder;


	private SurfaceView mPreview;
	private VideoView mVideoView;
	ImageView musicImg;
	public MediaPlayer getMediaPlayer(){
		return mMediaPlayer;
	}
	/**
	 * Negative positions are dropped. A position past the end is stored, and doPlay() then returns
	 * without playing.
	 */
	public synchronized void doPlay(int PlayPos){
		if (PlayPos>=0) {
			currentPos=PlayPos;
			doPlay();
		}		
	}
	public String getCurrentTitle(){
		DataInfo data = getCurrent();
		return (data!=null)?data.getString("title"):"";
	}
	/**
	 * Returns null for a negative index, or when the list lookup throws, for example at an index
	 * past the end.
	 */
	public DataInfo getCurrent(){
	
		DataInfo temp=null;
		
		if(currentPos<0){
			temp=null;
		}else{
			try{
				temp= mDataList.get(getCurrentPos());
			}catch(Exception e){
				temp=null;
			}
		}
		return temp;
	}

	
	/**
	 * Orders rows by their integer "order" field for rearrange.
	 */
	class SortComp implements Comparator<DataInfo> {
		DataInfo top;
		boolean isShuffle;
		SortComp(DataInfo top, boolean isShuffle){
			this.isShuffle=isShuffle;
		}

		
		public int compare(DataInfo e1, DataInfo e2) {
			
            // A row identical by reference to top compares greater than any other row, which puts
            // it last.
            if(top!=null){
            	if(e1==top) return 1;
            	if(e2==top) return -1;
            }
            // Lower "order" values sort first, restoring the list's starting order; equal values
            // compare as equal, so rows without an "order" keep their places.
            return Integer.compare(e1.getInt("order"), e2.getInt("order"));
        }
    }
	
	/**
	 * Collections.sort is stable, so rows with equal "order" keep their relative places. For
	 * example, orders 2, 0, 1 become 0, 1, 2. nextPlay calls this only when repeat-all wraps.
	 */
	private void rearrange(){
		SortComp sortComp= new SortComp(null,mIsShuffle);
		Collections.sort(mDataList, sortComp);
	}

	

	private void doTogglePlay(){
		
		if (isPlaying()) actionPause();
		else actionStart();
	}
	
	private void doNextPlay(){
		actionSkip();
	}
	/**
	 * After more than 5000 ms of active playback this restarts the current item; otherwise it
	 * steps back one row. For example, playing at 7000 ms seeks to 0, while playing at 3000 ms, or
	 * paused at any point, loads the previous row.
	 */
	private void doPrevPlay(){
		
		if(isPlaying()&&mMediaPlayer.getCurrentPosition()>5000){
			mMediaPlayer.seekTo(0);
			
		}
		else{					
			 // prevPlay takes the service lock and runs the whole loadVideo sequence, so it runs
			 // on its own thread and not on the caller's.
			 new Thread(new Runnable( ) {
		         public void run(){
		        	 prevPlay();
		          }
		       }).start();
		}
	}
	
	/**
	 * At the first row the index is clamped to 0, so that row is loaded again.
	 */
	private synchronized void prevPlay(){
		

		currentPos--;
		if(currentPos<0){
			currentPos=0;
		}
		doPlay();
		
	}
	
	/**
	 * Example with three rows at index 2: in mode 0 the index becomes 3, wraps to 0, the list is
	 * re-sorted and row 0 plays. In mode 1 the index goes back to 2 and nothing is played.
	 */
	private synchronized void nextPlay(){
		if(this.isNextPlay){
			if(mRepeatMode==0){
				currentPos++;
				if(mDataList.size()<=currentPos){
					currentPos=0;
					rearrange();
				}
			}else if(mRepeatMode==1){
				currentPos++;
				if(mDataList.size()<=currentPos){
					currentPos--;
					return;
				}
			}
			doPlay();
		}
	}
	
	/**
	 * Marks only the current row with is_play "1" and clears the flag on every other row, so list
	 * views can highlight it. A row whose "error" is 1 is passed to loadVideo as an error and is
	 * not played. The history hit is still recorded for such rows.
	 */
	public synchronized void doPlay(){

		if(mDataList.size()<=currentPos) return;
		for(int i=0;i<mDataList.size();i++){
			DataInfo data= mDataList.get(i);
			if(i==currentPos){
				data.set("is_play", "1");
			}else{
				data.set("is_play", "");
			}
		}
		DataInfo data = mDataList.get(currentPos);
		boolean isError=(data.getInt("error")==1)?true:false;
		loadVideo( isError,  data);
		metube.dbHandler.hitHistory(data);// hit history;
		
	}
	
	/**
	 * Counts rows with no "error" key at all. A row holding an "error" key with any value is left
	 * out, even though doPlay treats only the value 1 as an error.
	 */
	private int getAvailCount(){
		int avail=0;
		for(int i=0;i<mDataList.size();i++){
			DataInfo data= mDataList.get(i);
			if(!data.containsKey("error"))
				avail++;
		}
		return avail;
	}

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}

	public int getCurrentPos() {
		return this.currentPos;
	}

	
	public boolean isLocal(){
		return this.mIsLocal;
	}
	
	/**
	 * Returns true once the new player is preparing. It returns false for an error row, or when
	 * any step throws; the exception is printed and the method stops at the failing step.
	 */
	public boolean loadVideo(boolean isError,DataInfo video) {			
				
		boolean returnValue=false;
		
		Uri uri = null;
		String yUrl = video.getString("url");

		// Nothing is played for an error row. If every row has an "error" key, auto-advance is
		// switched off so completions do not cycle through the list.
		if (isError) {
			if (getAvailCount() == 0) {
				this.isNextPlay = false;
			}

			returnValue = false;

		} else {
			isNextPlay = true;
			try {
				// Releases the previous player and the wifi lock and clears the notification
				// before the next player is built.
				relaxResources(false);
				
				// Without the overlay, a "start" broadcast tells listeners that a load has begun.
				if (_hudPageView == null) {
					Intent i = getBroadcastIntent("start");
					sendBroadcast(i);
				}

				FileCacheManager cacheManager = new FileCacheManager(this);

				// The cache is used only when the row's file_size matches the cached file's size
				// for that vid. For example, a stored size of 1048576 against a 524288-byte cached
				// file falls through to streaming.
				if (video.containsKey("file_size")
						&& video.getLong("file_size") == cacheManager
								.getFileSize(video.getString("vid"))) {
					
					File f = cacheManager.getFile(video.getString("vid"));
					uri = Uri.fromFile(f);
					mIsLocal=true;

				} else {
					MediaInfo mediaInfo = null;
					mIsLocal=false;
					// A media value of "dailymotion" resolves the stream from the vid; any other
					// value resolves it from the row's url.
					if (video.getString("media").equals("dailymotion")) {
						mediaInfo = new DailyMotionInfo(
								video.getString("vid"));
					} else {
						mediaInfo = new YoutubeInfo(yUrl);
					}
					SharedPreferences sharedPref = PreferenceManager
							.getDefaultSharedPreferences(this);

					mediaInfo.load();
					// The quality preference is stored as a string, default "0", and is parsed
					// here. A value that is not a number throws, and the catch below returns
					// false.
					String realStreaming = mediaInfo.getUrl(
							isWifiConnected(),
							Integer.valueOf(sharedPref.getString(
									"quality", "0")));
					uri = Uri.parse(realStreaming);
				}
		
				tryToGetAudioFocus(); 
				
				 
				// Each item gets a fresh player; the previous one was released above.
				mMediaPlayer = new MediaPlayer();
				
				if(mIsLocal){
				    File f = cacheManager.getFile(video.getString("vid"));
				    FileInputStream input = new FileInputStream(f);
				    // Local files are handed over as a file descriptor rather than a URI; the player
				    // keeps its own copy of the descriptor, so the stream is closed after.
				    mMediaPlayer.setDataSource(input.getFD());
				    input.close();
				    
				    
				}else{
					
					mMediaPlayer.setDataSource(VideoService.this, uri);
				}
				
				setUpAsForeground(video.getString("title"));
				
				// prepareAsync returns at once. Playback begins only in onPrepared, through
				// configAndStartMediaPlayer.
				mMediaPlayer.prepareAsync();   
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);		 
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnErrorListener(this);
			
				// On the first load only the media-button receiver is registered. On later loads
				// the previous client is unregistered instead, and a new client replaces it either
				// way.
				if (mRemoteControlClientCompat == null) {
					MediaButtonHelper.registerMediaButtonEventReceiverCompat(
							mAudioManager, mMediaButtonReceiverComponent);
				} else {
					RemoteControlHelper.unregisterRemoteControlClient(
							mAudioManager, mRemoteControlClientCompat);
				}
				mRemoteControlClientCompat = null;

				if (mRemoteControlClientCompat == null) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
					intent.setComponent(mMediaButtonReceiverComponent);
					// The client's PendingIntent sends ACTION_MEDIA_BUTTON to MusicIntentReceiver.
					mRemoteControlClientCompat = new RemoteControlClientCompat(
							PendingIntent.getBroadcast(this /*context*/,
									0 /*requestCode*/, intent /*intent*/, 0 /*flags*/));
					RemoteControlHelper.registerRemoteControlClient(mAudioManager,
							mRemoteControlClientCompat);
				}
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

				// These flags choose which transport keys remote and lock-screen controls offer.
				mRemoteControlClientCompat.setTransportControlFlags(
						RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
						RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
						RemoteControlClient.FLAG_KEY_MEDIA_REWIND |
						RemoteControlClient.FLAG_KEY_MEDIA_STOP |
						RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
						RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

				


				// The thumbnail becomes the artwork. Name fills both artist and album, and the
				// duration is written as 0.
				Bitmap back = BitmapManager.INSTANCE.downloadBitmap(video.getString("thumbnail"), 0, 0);
				mRemoteControlClientCompat.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, video.getString("name"))
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, video.getString("name"))
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, video.getString("title"))
				.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
						0

				)
				.putBitmap(
						RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK,
						back
						)
						.apply();
				
				
				updateNotification("");
				// The lock is held while the item plays and is let go in relaxResources.
				mWifiLock.acquire();
				returnValue = true;
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
				returnValue = false;
			}
		}
		return returnValue;
	}
	
	/**
	 * Drops foreground status and the notification, frees the player, and lets go of the wifi lock
	 * if it is held. Errors from reset or release are swallowed so the lock is still let go.
	 */
	public void relaxResources(boolean released) {
		stopForeground(true);
		mNotificationManager.cancel(NOTIFICATION_ID);
		 
		if (mMediaPlayer != null) {
			try{
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer=null;
			}catch(Exception e){
				
			}
		}
		
		// WifiLock is reference counted by default, and releasing one that is not held throws,
		// hence the isHeld check.
		if (mWifiLock.isHeld()) mWifiLock.release();

	}
	
	/**
	 * Focus is requested only when it is not already held. A refused request leaves the state
	 * unchanged.
	 */
	void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }
	/**
	 * The result goes to getUrl, so stream selection can depend on whether wifi is connected.
	 */
	private boolean isWifiConnected(){
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo.isConnected();
	}
	
	/**
	 * Replaces the whole playlist and plays the given position under the header, if one is given;
	 * the toZero flag is not used.
	 */
	public synchronized boolean doPlay(DataList playList, int position, boolean toZero,DataInfo header){
		if (header != null) setHeader(header);
		mDataList = playList;
		currentPos = position;
		doPlay();
		return true;
	}
	public boolean doPlay(DataList playList, int position,boolean toZero){
		return doPlay(playList, position, toZero,null);
	}
	/**
	 * Starts from the first row.
	 */
	public boolean doPlay(DataList playList, boolean toZero){
		return doPlay(playList, 0, toZero);
	}
	
	/**
	 * Stops, then frees the player, but leaves the notification and the wifi lock alone, unlike
	 * relaxResources.
	 */
	public void releaseMediaPlayer(){
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		System.out.println("startCommand");
		if(intent!=null){
			String action = intent.getAction();
			if(action!=null){
				if(action.equals(ACTION_REWIND)){
					actionRewind();
				} else if(action.equals(ACTION_TOGGLE)) {
					actionToggle();
				
				}else if(action.equals(ACTION_PLAY)) {
					actionPlay(intent);
				}else if(action.equals(ACTION_STOP)) {
					actionStop();
				}else if(action.equals(ACTION_PAUSE)) {
					actionPause();
				} else if(action.equals(ACTION_SKIP)) {
					actionSkip();
				}else if(action.equals(ACTION_START)) {
					actionStart();
				}else if(action.equals(ACTION_CONFIG)) {
					// The delay is in milliseconds. A missing extra gives 0, which runs the stop
					// task right away.
					long time = intent.getLongExtra("timer",0);
					setTimer(time);
				}else if(action.equals(ACTION_ALARM)) {
					
				}
			}
		}
		return START_STICKY;
	}
        
	private void actionRewind( ) {
		doPrevPlay();
	}
	
	private void actionToggle( )   {
		
		if(isPlaying()){
			actionPause();
		}else{
			actionStart();
		}
	}	
	/**
	 * Stops the current player on the caller's thread, then advances on a worker thread, as
	 * nextPlay does the loading.
	 */
	private void actionSkip()   {
		actionStop();
		new Thread(new Runnable() {
			public void run() {
				nextPlay();
			}
		}).start();
	}

	/**
	 * Only one sleep timer exists at a time; a new call cancels the pending one. When it fires,
	 * relaxResources runs on the timer's thread and frees playback. A negative time makes schedule
	 * throw.
	 */
	public void setTimer(long time){
		System.out.println("timer time:"+time);

	    if(mTimer!=null){
	    	mTimer.cancel();
	    }
	    mTimer = new Timer();
	    mTask = new TimerTask(){ 

			    @Override 
			   public void run() { 
				   System.out.println("timer start");
				   relaxResources(true);
			   } 
	    }; 
	    mTimer.schedule(mTask, time); 

	}

	/**
	 * Expects a "data" bundle holding a serializable "list", an optional "selected" index
	 * defaulting to 0, an "info" map and an optional "isFloat" flag. The overlay is built on this
	 * thread before the worker starts loading, so onPrepared finds it.
	 */
	private void actionPlay(Intent intent)  {
    		  Bundle bundle = intent.getBundleExtra("data");
    		  final DataList list = new DataList((List) bundle.getSerializable("list"));
    		  final int selected = bundle.getInt("selected",0);
    		  final DataInfo headerInfo = new DataInfo((Map) bundle.getSerializable("info"));
    		  boolean isFloat = bundle.getBoolean("isFloat",false);
    		  if(isFloat) floatInit();
    		  
			  new Thread(new Runnable() {
					public void run() {
						doPlay(list,selected,true,headerInfo);
					}
			  }).start();
			  if(mRemoteControlClientCompat!=null){
				  mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			  }
	          
	          
	}
	  
	/**
	 * mState changes only when a player exists; the notification is refreshed either way.
	 */
	private void actionStart()   {
		if (mMediaPlayer != null) {
			mState=State.Playing;
			mMediaPlayer.start();
		}
		if(mRemoteControlClientCompat!=null){
			 mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		}

		updateNotification("");
	} 
	private void actionPause()   {
		if (mMediaPlayer != null) {
			mState=State.Paused;
			mMediaPlayer.pause();
		}
		if(mRemoteControlClientCompat!=null){
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

		}
		updateNotification("");
	}
	private void actionStop() {
	 	  if (mMediaPlayer != null) {
	 		mMediaPlayer.stop();
	 	  }
		if(mRemoteControlClientCompat!=null){			
			 mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
		}
		
		updateNotification("");
	}
	 

	/**
	 * Playback position to restore, set by start() and doFloat. onPrepared seeks to it once and
	 * resets it to -1, and values of 0 or less mean no seek. For example, 42000 resumes at 42 s.
	 */
	private int mSeekTo=-1;
	/**
	 * Ignored while the overlay is shown, since the overlay's own surface is used then.
	 */
	public void setSurfaceHolder(SurfaceHolder pholder) {
		
		if(_hudPageView==null){
			this.holder=pholder;
			try{
				if (mMediaPlayer != null) mMediaPlayer.setDisplay(pholder);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Receivers tell events apart by the "method" extra: "start", "onPrepared",
	 * "onBufferingUpdate", "onCompletion", "onVideoSizeChanged", "onInfo" or "onError".
	 */
	private Intent getBroadcastIntent(String method){
		Intent i = new Intent(SEND_VIDEO_MESSAGE);
        i.putExtra("method",method);
        return i;
	}
	
	/**
	 * Posts the row to the "log" endpoint on a background thread; the response is not used.
	 */
	public void log(DataInfo post){
		
		
		new AsyncTask<DataInfo, Void, DataInfo>() {
	        @Override protected DataInfo doInBackground(DataInfo... params) {
	        	return metube.doPost(Util.getBaseUrl("log"),params[0]);
	        }
	        @Override protected void onPostExecute(DataInfo result) {
	           
	        }
		}.execute(post);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mState = State.Playing;
		configAndStartMediaPlayer();
		
		if(mSeekTo>0){
			if(getMediaPlayer()!=null)
				getMediaPlayer().seekTo(mSeekTo);
			mSeekTo=-1;
		}
		if(_hudPageView!=null){
			if (getMediaPlayer() != null) {
				controller.setMediaPlayer(this);
				controller.setAnchorView((FrameLayout) _hudPageView
						.findViewById(R.id.videoSurfaceContainer));
				getMediaPlayer().setDisplay(holder);
			}
			loadingBar.setVisibility(View.GONE);
		}else{
		
			Intent i =getBroadcastIntent("onPrepared");
			try{
				i.putExtra("data", mDataList.get(currentPos));
				i.putExtra("isLocal", mIsLocal);
			}catch(Exception ex){}
			sendBroadcast(i);
		}
		updateNotification("");
	}
	
	private int bufferPercent=0;
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// With the overlay, the percent is kept for getBufferPercentage; otherwise it is
		// broadcast.
		if(_hudPageView!=null){
			bufferPercent = percent;	
		}else{
			Intent i = getBroadcastIntent("onBufferingUpdate");
			i.putExtra("percent",percent);
			sendBroadcast(i);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("onCompletion");
		
		new Thread(new Runnable() {
			public void run() {
				nextPlay();
			}
		}).start();
		Intent i = getBroadcastIntent("onCompletion");
		sendBroadcast(i);
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if(_hudPageView==null){
			Intent i =getBroadcastIntent("onVideoSizeChanged");
			i.putExtra("width",width);
			i.putExtra("height",height);
			sendBroadcast(i);
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(_hudPageView!=null){
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				loadingBar.setVisibility(View.VISIBLE);
		    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
		    	loadingBar.setVisibility(View.GONE);
		    }
		}else{
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
					|| what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

				Intent i = getBroadcastIntent("onInfo");
				i.putExtra("what", what);
				i.putExtra("extra", extra);
				sendBroadcast(i);
			}
		}
	    return false;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		System.out.println("onError what:"+what+", extra:"+extra);
		mState = State.Stopped;
		relaxResources(true);
        giveUpAudioFocus();
		if(_hudPageView==null){
			Intent i = getBroadcastIntent("onError");
			i.putExtra("what", what);
			i.putExtra("extra", extra);
			sendBroadcast(i);
		}
		
		return false;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Service is being killed, so make sure we release our resources
		
		stopForeground(true);
		relaxResources(true);
        giveUpAudioFocus();
        if (mTimer != null) mTimer.cancel();
        if (_hudPageView != null && _winMgr != null) {
        	_winMgr.removeView(_hudPageView);
        	_hudPageView = null;
        }
        
        if(switchButtonListener!=null){
        	unregisterReceiver(switchButtonListener);
        }        
	}

	
	/** Abandons the audio focus if we hold it. */
    void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;

    }
	/**
	 * Returns false only when there is no player. Without focus a playing player is paused; with
	 * ducking allowed the volume drops to DUCK_VOLUME; with full focus it is 1.0. In both of the
	 * latter cases a stopped player is started.
	 */
	public boolean configAndStartMediaPlayer() {
        if (mMediaPlayer == null) return false;
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            if (mMediaPlayer.isPlaying()) {
            	mState = State.Paused;
                mMediaPlayer.pause();
            }
        } 
        else {
            if (mAudioFocus == AudioFocus.NoFocusCanDuck) mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // we'll be relatively quiet
            else mMediaPlayer.setVolume(1.0f, 1.0f);
            if (!mMediaPlayer.isPlaying()) mMediaPlayer.start();
        }
        return true;
	}
	
	@Override
    public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;
        // restart media player with new focus settings
        if (mState == State.Playing) configAndStartMediaPlayer();
        
    }
	@Override
    public void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // start/restart player if playing
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) configAndStartMediaPlayer();
    }
  
	/**
	 * Shared by startForeground, notify and cancel, so all three act on the same notification.
	 */
	final int NOTIFICATION_ID = 1;
	/**
	 * Rebuilds the whole custom view on each call from the current row and state. The four button
	 * PendingIntents share one action and differ only in extras, which PendingIntent matching
	 * ignores, so the separate request codes 1 to 4 keep them distinct.
	 */
	void updateNotification(String text) {
	 	
		if (mNotification == null) return;

		
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
		        new Intent(getApplicationContext(), MetubePlayerActivity.class),
		        PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.audio_notification);
		
		Intent switchIntent = new Intent(VideoService.SWITCH_EVENT);
		switchIntent.setPackage(getPackageName());
		switchIntent.putExtra("action", "action");
		
		contentView.setTextViewText(R.id.an_title, getCurrentTitle());
		contentView.setOnClickPendingIntent(R.id.an_logo, pi);
		contentView.setOnClickPendingIntent(R.id.an_title, pi);
		if(mState==State.Playing) {
			contentView.setImageViewResource(R.id.an_play, R.drawable.icon_stop);
		}else {
			contentView.setImageViewResource(R.id.an_play, R.drawable.icon_play);
		}
		// Uses the row's "play_time" when it is not empty; otherwise the player's duration while
		// it is playing; otherwise 0.
		long playtime =0;
		DataInfo info = getCurrent() ;
		if(info!=null){
			if(!info.getString("play_time").equals("")){
				playtime = info.getLong("play_time");
			}else if (isPlaying()){
				playtime = getMediaPlayer().getDuration();
			}
		}
		contentView.setTextViewText(R.id.play_time, Util.getTimeString(this,playtime));
		
		Intent exitIntent = new Intent(VideoService.SWITCH_EVENT);
		exitIntent.setPackage(getPackageName());
		exitIntent.putExtra("action", "exit");
		PendingIntent pendingExitIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, exitIntent, 0);
		contentView.setOnClickPendingIntent(R.id.an_stop, pendingExitIntent);
		
		Intent toggleIntent = new Intent(VideoService.SWITCH_EVENT);
		toggleIntent.setPackage(getPackageName());
		toggleIntent.putExtra("action", "toggle");
		contentView.setOnClickPendingIntent(R.id.an_play,
				PendingIntent.getBroadcast(getApplicationContext(), 2,
						toggleIntent, 0));

		Intent prevIntent = new Intent(VideoService.SWITCH_EVENT);
		prevIntent.setPackage(getPackageName());
		prevIntent.putExtra("action", "prev");
		contentView.setOnClickPendingIntent(R.id.an_previous,
				PendingIntent.getBroadcast(getApplicationContext(), 3,
						prevIntent, 0));
		
		Intent nextIntent = new Intent(VideoService.SWITCH_EVENT);
		nextIntent.setPackage(getPackageName());
		nextIntent.putExtra("action", "next");
		contentView.setOnClickPendingIntent(R.id.an_next,
				PendingIntent.getBroadcast(getApplicationContext(), 4,
						nextIntent, 0));
		
		mNotification.contentView = contentView;
		mNotification.contentIntent = pi;
		
		
	    try {
	    	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
        
	}
	/**
	 * Only the first call builds the notification and makes the service foreground; later calls do
	 * nothing.
	 */
	void setUpAsForeground(String text) {
		
		if (mNotification == null) {
			mNotification = new Notification();
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotification.flags |= Notification.FLAG_NO_CLEAR;
			
			updateNotification(text);
			
	        startForeground(NOTIFICATION_ID, mNotification);

	    }
	}
	
	/**
	 * Handles the notification's exit, prev, toggle and next buttons by the "action" extra. Exit
	 * frees playback and focus; the others act and then refresh the notification.
	 */
	class SwitchButtonListener extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getStringExtra("action");
			System.out.println("SwitchButtonListener.onReceive:" + action);
		    if("exit".equals(action)){
		    	releaseMediaPlayer();
		    	relaxResources(true);
		    	giveUpAudioFocus();
		    }else if("prev".equals(action)){
		    	doPrevPlay();
		    	updateNotification("");
		    }else if("toggle".equals(action)){
		    	 
		    	doTogglePlay();
		    	updateNotification("");
		    }else if("next".equals(action)){
		    	doNextPlay();
		    	updateNotification("");
		    }
		}
	}

	/**
	 * getSize exists from Honeycomb on; older versions read the width and height directly.
	 */
	@SuppressLint("NewApi")
	public Point getScreenSize(WindowManager wm){
		Point sizePoint = new Point();
		Display d= wm.getDefaultDisplay();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			d.getSize(sizePoint);
		} else {
			sizePoint.x = d.getWidth(); 
			sizePoint.y = d.getHeight(); 
		}	
		
		return sizePoint;
	}
	
	/**
	 * Builds the floating player window at 70% of the screen width, with height three quarters of
	 * that. For example, a 1080-pixel width gives 756 by 567. Its surface, spinner, controller,
	 * exit button and touch handling are wired to this service.
	 */
	private void floatInit(){
		System.out.println("float init");
		_layOutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point sizePoint = getScreenSize(_winMgr);
		int width=sizePoint.x*7/10;
		int height=width*3/4;
		// create layout param object
		_layOutParams = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// center the floating window on the screen
		_layOutParams.gravity = Gravity.CENTER;

		// add the custom layout to the
		// window through inflation
		_hudPageView = _layOutInflater.inflate(R.layout.service_player, null);

		
		mPreview = (SurfaceView) _hudPageView.findViewById(R.id.surface);
		loadingBar = (ProgressBar) _hudPageView.findViewById(R.id.loading);
		if(isPlaying()){
			loadingBar.setVisibility(View.GONE);
		}else{
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		musicImg =  (ImageView) _hudPageView.findViewById(R.id.music_img);

		// The callbacks keep the player's display in step with the surface. When the surface is
		// destroyed the holder becomes null and setDisplay(null) detaches the video.
		holder = mPreview.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder surfaceholder, int format,
					int width, int height) {
				holder = surfaceholder;
				setScreen();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceholder) {
				holder = null;

				setScreen();
			}

			@Override
			public void surfaceCreated(SurfaceHolder surfaceholder) {
				setScreen();
			}
		});

		controller = new VideoControllerView(this);
		controller.setMediaPlayer(this);
		controller.setAnchorView((FrameLayout) _hudPageView
				.findViewById(R.id.videoSurfaceContainer));

		
        // Closing the overlay frees the player and removes the window, but the service keeps
        // running.
        _hudPageView.findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				releaseMediaPlayer();
				if (_hudPageView != null && _winMgr!=null) {
					_winMgr.removeView(_hudPageView);
					_hudPageView = null;
				}
				
			}

        });
        _winMgr.addView(_hudPageView, _layOutParams);
        // The detector must exist before the touch listener is set, because onTouch feeds every
        // event to it.
        SGD = new ScaleGestureDetector(this, new ScaleListener());
        _hudPageView.setOnTouchListener(recButtonOnTouchListener);
	}
	
	
	VideoControllerView    controller;
    ProgressBar            loadingBar;
	/**
	 * A non-null value means overlay mode; the callbacks check it to choose between updating the
	 * window and broadcasting.
	 */
	private View _hudPageView;
	private View _alarmView;

	private WindowManager _winMgr;

	private WindowManager.LayoutParams _layOutParams;
	private LayoutInflater _layOutInflater;
    /**
     * The overlay controller's capability checks all report true; the screen and menu hooks below
     * do nothing.
     */
    @Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	
	@Override
	public int getBufferPercentage() {
		return bufferPercent;
	}

	@Override
	public int getCurrentPosition() {
		return (getMediaPlayer()==null)?0:getMediaPlayer().getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return (getMediaPlayer()!=null)?getMediaPlayer().getDuration():0;
	}

	@Override
	public boolean isPlaying() {
		return (getMediaPlayer()!=null)?getMediaPlayer().isPlaying():false;
	}

	
    /**
     * Acts only in the Playing state, which is set only after a player exists.
     */
    @Override
	public void pause() {
		if (mState == State.Playing) {
            mState = State.Paused;
            mMediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int i) {
		if (getMediaPlayer() != null) {
			getMediaPlayer().seekTo(i);
		}
	}

	@Override
	public void start() {
		mSeekTo=getCurrentPosition();
		releaseMediaPlayer();
		new Thread(){
			public void run() {
				doPlay();
			};
		}.start();
	
	}
	@Override
	public boolean isFullScreen() {
		return false;
	}
	@Override
	public void toggleFullScreen() {
		
	}
	@Override
	public void hideMenu() {
		
	}

	@Override
	public void showMenu() {
		
	}

	/**
	 * Raw screen coordinates of the touch-down point and of the last event; onTouch uses them to
	 * drag the overlay.
	 */
	int recButtonFirstX;
	int recButtonFirstY;
	int recButtonLastX;
	int recButtonLastY;
	
	boolean touchconsumedbyMove = false;

	/**
	 * Down toggles the controller. Move drags the window by each event's delta once the total
	 * offset from the down point reaches 5 px on either axis with a single pointer. Totals use
	 * values from before the current event: down at (100,100), then moves to (103,101), (106,102)
	 * and (110,104); only the third moves the window, by (4,2). The return value is true only when
	 * that event moved the window.
	 */
	View.OnTouchListener recButtonOnTouchListener = new View.OnTouchListener() {
     	@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public boolean onTouch(View v, MotionEvent event) {
     		SGD.onTouchEvent(event);
     		
     		int totalDeltaX = recButtonLastX - recButtonFirstX;
     		int totalDeltaY = recButtonLastY - recButtonFirstY;
	        switch(event.getActionMasked()){
	
	            case MotionEvent.ACTION_DOWN:
	            	recButtonLastX = (int) event.getRawX();
	                recButtonLastY = (int) event.getRawY();
	                recButtonFirstX = recButtonLastX;
	                recButtonFirstY = recButtonLastY;

	                if(controller!=null){
	                	if(controller.isShowing()){
		                	controller.hide(); 
		                	
		                }else{
		                	controller.show();
		                }
	                }
	                break;
	
	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;
	
	            case MotionEvent.ACTION_POINTER_UP:
	                break;
	
	            case MotionEvent.ACTION_MOVE:
	            	 
		            int deltaX = (int) event.getRawX() - recButtonLastX;
	                int deltaY = (int) event.getRawY() - recButtonLastY;
	                recButtonLastX = (int) event.getRawX();
	                recButtonLastY = (int) event.getRawY();
	                if (Math.abs(totalDeltaX) >= 5 | Math.abs(totalDeltaY) >= 5) {
	                    if (event.getPointerCount() == 1) {
	                        _layOutParams.x += deltaX;
	                        _layOutParams.y += deltaY;
	                        touchconsumedbyMove=true;
	                        _winMgr.updateViewLayout(_hudPageView, _layOutParams);
	                    } else {
	                    	touchconsumedbyMove=false;
	                    }
	                }else{
	                	touchconsumedbyMove=false;
	                }
	               break;
	            default:
	                break;
	        }
	        return touchconsumedbyMove;
		}
    };
    /**
     * Points the player at the current holder, which is null after the surface is destroyed.
     */
    private void setScreen(){
		if(mMediaPlayer!=null){
			mMediaPlayer.setDisplay(holder);
		}
    }
    
    private ScaleGestureDetector SGD;
    /**
     * Each scale callback changes both sides by 10 px, whatever the factor's size, so repeated
     * callbacks can change the window's aspect ratio. Returning false leaves the event unconsumed,
     * so the detector keeps measuring from the earlier span.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
        	int width = _layOutParams.width;
			int height = _layOutParams.height;

        	if(detector.getScaleFactor()<1){
        		width-=10;
        		height-=10;
        	}else{
        		width+=10;
        		height+=10;
        	}
			_layOutParams.width = width;
			_layOutParams.height = height;
            _winMgr.updateViewLayout(_hudPageView, _layOutParams);
            return false;
        }
    }


	/**
	 * Switches playback into the overlay: saves the position if playing, frees the player, builds
	 * the window and reloads the current row on a worker thread. onPrepared then attaches the new
	 * surface and seeks back.
	 */
	public void doFloat() {
		if(isPlaying()){
			mSeekTo=getCurrentPosition();
			
		}
		releaseMediaPlayer();

		floatInit();
		
		new Thread(new Runnable() {
			public void run() {
				doPlay();
			}
		}).start();
		
	}
}
