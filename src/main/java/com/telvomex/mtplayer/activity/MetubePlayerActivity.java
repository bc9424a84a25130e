/*
 * Runs a playlist player screen whose playback lives in a bound VideoService. At start the
 * activity reads a list and header from the launching intent, or, if there is none, takes over
 * what the service already holds. It then binds the service, and on connection either resumes the
 * service's list or releases its player and starts the new list. Playback events come back as
 * broadcasts on the SEND_VIDEO_MESSAGE action and go to VideoReceiver, which is registered only
 * between onResume and onPause; it updates the loading bar, the playing row, the title and the
 * layout. The surface from the SurfaceView callbacks goes to the service through setScreen
 * whenever it changes, and the activity also serves as the controller's MediaPlayerControl by
 * forwarding its calls to the service.
 */
package com.telvomex.mtplayer.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.adapter.MetubePlayerListAdapter;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.DialogMyBoxFragment;
import com.telvomex.mtplayer.player.VideoControllerView;
import com.telvomex.mtplayer.player.VideoService;
import com.telvomex.mtplayer.player.YoutubeInfo;

import java.util.List;
import java.util.Map;

/**
 * Implements surface callbacks, controller playback control, playlist row clicks and button clicks
 * in one class, all routed to the single service held in mService.
 */
public class MetubePlayerActivity extends BaseActivity implements SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl,
    AdapterView.OnItemClickListener, View.OnClickListener {

    MetubeApplication metube;

    private VideoView mVideoView;
    /**
     * mPreview is the layout's SurfaceView; holder is its holder, on which this activity registers
     * itself so the surface lifecycle callbacks fire.
     */
    private SurfaceView mPreview;
    private SurfaceHolder holder;

    /**
     * Everything outside the video container; hidden in the landscape layout and shown in
     * portrait.
     */
    private View otherViews;
    /**
     * True when the configuration is landscape; selects the doLayout branch and is what
     * isFullScreen reports.
     */
    private boolean fullscreen;
    /**
     * While true, orientation is forced to landscape, doLayout and configuration changes leave the
     * layout alone, keys are swallowed and touches only show or hide the lock button.
     */
    private boolean isScreenLock = false;
    ImageView musicImg;
    ProgressBar loadingBar;
    ImageButton mLockBtn;

    /**
     * Video size from the last onVideoSizeChanged broadcast; stays -1 until then, so getPortHeight
     * uses its screen-based fallback.
     */
    int videoWidth = -1;
    int videoHeight = -1;
    /**
     * Last buffering percentage broadcast by the service, returned to the controller by
     * getBufferPercentage.
     */
    int bufferPercent = 0;
    /**
     * Index of the row last played, set by row clicks and by onPrepared when a row's vid matches;
     * used to scroll the list.
     */
    private int currentPos = 100000;
    /**
     * The live holder tracked by the surface callbacks: null before surfaceCreated and after
     * surfaceDestroyed, and passed as is to setScreen.
     */
    SurfaceHolder surfaceHolder = null;

    /**
     * The same connection object is used to bind and unbind, so it has to be created before
     * doBindService runs.
     */
    ServiceConnection conn;

    /**
     * Matches the broadcast action named by the SEND_VIDEO_MESSAGE string resource; built once in
     * onCreate and reused on every registration.
     */
    private IntentFilter filter;
    /**
     * Replaced by a new instance on each onResume and unregistered in onPause.
     */
    VideoReceiver videoReceiver;

    /**
     * Assigned only in onServiceConnected, so it is null until the binding completes; most callers
     * check it first.
     */
    public VideoService mService;

    /**
     * Playback overlay; its media player and anchor view are set only when playback is ready or
     * when relaying.
     */
    VideoControllerView controller;

    /**
     * One of 0, 1 or 2, matching the three icons in setRepeat; sent to the service whenever the
     * user cycles it.
     */
    private int repeatMode = 0;

    /**
     * Static, so the header outlives a single instance of this activity. It is replaced from the
     * intent in initData or from the service in relayPlay, and its int 'where' drives the title
     * and which popup items are hidden.
     */
    private static DataInfo mHeader = new DataInfo();
    /**
     * Milliseconds to seek to after the next prepare: set by restart, applied and reset to -1 in
     * onPrepared, and ignored when 0 or less.
     */
    private int mSeekTo = -1;

    private Menu mMenu;

    /**
     * Backs the playlist ListView; its rows carry the 'is_play' flag that marks the playing item.
     */
    MetubePlayerListAdapter arrayAdapter;

    /**
     * List taken from the intent, each item stamped with its index under 'order'; firstSelected is
     * the index to start from, 0 by default.
     */
    DataList dataList;
    int firstSelected = 0;

    /**
     * isRelay is true when the intent carries no data bundle, so this screen attaches to whatever
     * the service already plays; mBound tracks whether the connection is currently up.
     */
    boolean isRelay = false;
    boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        metube = (MetubeApplication) getApplication();

        // Built here because onResume, which registers the receiver with it, always runs after
        // onCreate.
        filter = new IntentFilter(getResources().getString(R.string.SEND_VIDEO_MESSAGE));
        actionBar.setLogo(null);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.metube_player);

        mPreview = (SurfaceView) findViewById(R.id.surface);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        musicImg = (ImageView) findViewById(R.id.music_img);
        otherViews = findViewById(R.id.other_views);

        findViewById(R.id.repeat_btn).setOnClickListener(this);
        findViewById(R.id.shuffle_btn).setOnClickListener(this);
        findViewById(R.id.toggleVideo).setOnClickListener(this);
        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.lock_btn).setOnClickListener(this);

        mLockBtn = (ImageButton) findViewById(R.id.lock_btn);

        holder = mPreview.getHolder();
        holder.addCallback(this);

        // Created now but wired to this activity and its anchor view only once playback is ready.
        controller = new VideoControllerView(this);
        // Must run before binding because it decides isRelay and fills dataList and mHeader, which
        // onServiceConnected reads.
        initData();

        // Starts empty; startPlay or relayPlay fill it after the service connects, so the list is
        // blank until then.
        arrayAdapter = new MetubePlayerListAdapter(getListView(), this, R.layout.player_search_row,
            new DataList());

        getListView().setOnItemClickListener(this);

        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBound = false;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                System.out.println("=============================onServiceConnected");
                VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
                mService = binder.getService();
                mBound = true;
                if (isRelay) {
                    // resume what the service is already playing
                    relayPlay();
                } else {
                    // For a new list, the service's current player is released first, so the
                    // previous item stops before startPlay loads the new one.
                    mService.releaseMediaPlayer();
                    startPlay();
                }
            }
        };

        // Binds through the application context (see doBindService), so the binding is not tied to
        // this activity's own context.
        doBindService();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The first layout follows the current orientation; later changes arrive through
        // onConfigurationChanged.
        fullscreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        doLayout();

    }

    /**
     * Rebuilds the screen from the service's state instead of the intent. It fills the list from
     * the service's playlist, marks and scrolls to its current index, hands over the surface, and
     * copies the repeat mode, shuffle flag and header. The loading bar is hidden because no new
     * load is started here.
     */
    private void relayPlay() {
        getListView().setAdapter(arrayAdapter);

        loadingBar.setVisibility(View.GONE);

        initMusicMode();

        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));

        arrayAdapter.addAll(mService.getPlayList());

        // Guarded so that an empty service playlist neither scrolls nor marks a row.
        if (mService.getPlayList().size() > 0) {
            getListView().smoothScrollToPosition(mService.getCurrentPos());
            setSelected(mService.getCurrentPos());
        }

        // Hands the surface over again in case it was created before the service connected, when
        // setScreen could not pass it on.
        setScreen(surfaceHolder);

        setRepeat(mService.getRepeatMode());
        setShuffle(mService.getShuffle());

        mHeader = mService.getHeader();
        // A 'where' of 0 leaves the title as it is; 3 swaps in a fixed offline title before it is
        // shown.
        if (mHeader.getInt("where") != 0) {
            ActionBar actionBar = getSupportActionBar();
            if (mHeader.getInt("where") == 3) {
                mHeader.set("title", "Offline play");
            }

            setTitle(mHeader.getString("title"));
        }

    }

    /**
     * Wraps the title in a white font tag and renders it through Html.fromHtml for the action bar.
     */
    private void setTitle(String title) {
        getSupportActionBar().setTitle(
            Html.fromHtml("<font color=\"#ffffff\">" + title + "</font>"));
    }

    /**
     * Loads the intent's list into the adapter, shows the loading bar and starts playback off the
     * UI thread; a later onPrepared or error broadcast hides the bar.
     */
    private void startPlay() {
        getListView().setAdapter(arrayAdapter);

        arrayAdapter.addAll(dataList);
        arrayAdapter.notifyDataSetChanged();
        loadingBar.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                mService.setHeader(mHeader);
                System.out.println("get header==>" + mService.getHeader());
                mService.doPlay(arrayAdapter.getList(), firstSelected, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();

    }

    /**
     * Shows the music image in music mode and hides it otherwise; called when playback is ready or
     * when relaying.
     */
    private void initMusicMode() {
        if (isMusicMode()) {
            musicImg.setVisibility(View.VISIBLE);
        }
        else {
            musicImg.setVisibility(View.GONE);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the result arrives asynchronously in
     * conn.onServiceConnected.
     */
    void doBindService() {
        getApplicationContext().bindService(new Intent(getApplicationContext(), VideoService.class),
            conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only while mBound is true and then clears the flag, so a second call does nothing.
     */
    void doUnbindService() {
        if (mBound) {
            getApplicationContext().unbindService(conn);
            mBound = false;
        }
    }

    /**
     * Dispatches the five control buttons registered in onCreate by their view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.menu_btn:
                showPopupMenu(v);
                break;

            case R.id.lock_btn:
                toggleScreenLock();
                break;
            case R.id.shuffle_btn:
                shuffle(((ToggleButton) v).isChecked());
                break;
            case R.id.repeat_btn:
                repeat(v);
                break;
            case R.id.toggleVideo:
                toggleVideo();
                break;
        }
    }

    /**
     * Locking forces landscape and shows the lock icon; unlocking returns orientation to the
     * sensor. The flag also freezes layout changes (see doLayout and onConfigurationChanged).
     */
    private void toggleScreenLock() {
        if (isScreenLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            isScreenLock = false;
            mLockBtn.setImageResource(R.drawable.icon_unlock);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isScreenLock = true;
            mLockBtn.setImageResource(R.drawable.icon_lock);
        }
    }

    /**
     * Builds the overflow popup, hiding items by header 'where': 2 hides the box item and 3 hides
     * the offline item. The offline and box actions use the service's current item, so mService
     * must be bound.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        if (mHeader.getInt("where") == 2) {
            popup.getMenu().findItem(R.id.item_mybox).setVisible(false);
        }
        if (mHeader.getInt("where") == 3) {
            popup.getMenu().findItem(R.id.item_offline).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.item_background) {
                    doHome();
                }
                else if (item.getItemId() == R.id.item_popup) {
                    doFloat();
                }
                else if (item.getItemId() == R.id.item_offline) {
                    DataInfo data = mService.getCurrent();
                    doPlayOffline(data);

                }
                else if (item.getItemId() == R.id.item_mybox) {
                    DataInfo data = mService.getCurrent();
                    tryAddToMybox(data);
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });

        popup.show(); // showing popup menu
    }

    /**
     * Starts the service's playback and then opens the home screen, so playback goes on with this
     * activity in the background.
     */
    private void doHome() {

        mService.start();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

    }

    private void doFloat() {
        mService.doFloat();
    }

    /**
     * Re-prepares the current item from where it is now. It saves the position into mSeekTo,
     * releases the player and replays on a new thread, and onPrepared then seeks back. Example: at
     * 42000 ms, mSeekTo becomes 42000, the next onPrepared seeks there and resets it to -1.
     * Nothing happens without a service.
     */
    private void restart() {

        if (mService != null) {
            mSeekTo = getCurrentPosition();
            mService.releaseMediaPlayer();

            new Thread() {

                @Override
                public void run() {
                    mService.doPlay();
                }

            }.start();
        }
    }

    /**
     * A checked toggle means video, so music mode is its inverse; the restart reloads the item in
     * the new mode at the same position.
     */
    private void toggleVideo() {
        boolean isVideo = ((ToggleButton) findViewById(R.id.toggleVideo)).isChecked();
        setMusicMode(!isVideo);
        restart();
    }

    private void mode() {
        Intent intent = new Intent(this, PreferencesActivity.class);
        startActivity(intent);
    }

    /**
     * An empty playlist only shows a toast. Otherwise the whole adapter list is put into the
     * dialog's arguments as a serializable under 'playlist_list', reusing any bundle newInstance
     * already set.
     */
    private void tryAddCart() {
        DataList dataList = arrayAdapter.getList();

        if (dataList.size() == 0) {
            Toast.makeText(this,
                getResources().getString(R.string.add_cart_alarm),
                Toast.LENGTH_SHORT).show();

        }
        else {
            DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
            Bundle bundle = f.getArguments();
            if (bundle == null)
                bundle = new Bundle();

            bundle.putSerializable("playlist_list", dataList);

            f.setArguments(bundle);
            showDialog(f, DialogMyBoxFragment.FRAGMENT_NAME);
        }

    }

    /**
     * Each tap advances the mode and then sends it to the service; from mode 2, (2 + 1) % 3 = 0
     * wraps back to the first icon.
     */
    private void repeat(View v) {
        ImageButton button = (ImageButton) v;

        // cycle through the three repeat modes
        setRepeat((repeatMode + 1) % 3);

        mService.setRepeatMode(repeatMode);
    }

    /**
     * Stores the mode and picks the button background for 0, 1 or 2; any other value is stored but
     * keeps the old background.
     */
    private void setRepeat(int mode) {
        ImageButton btn = (ImageButton) findViewById(R.id.repeat_btn);

        repeatMode = mode;

        if (repeatMode == 0) {
            btn.setBackgroundResource(R.drawable.icon_repeat_all);

        }
        else if (repeatMode == 1) {
            btn.setBackgroundResource(R.drawable.icon_once_all);

        }
        else if (repeatMode == 2) {
            btn.setBackgroundResource(R.drawable.icon_repeat_one);

        }
    }

    /**
     * Only sets the toggle's checked state; it does not call shuffle, so the list order is left
     * untouched.
     */
    private void setShuffle(boolean shuffle) {
        ToggleButton tb = (ToggleButton) findViewById(R.id.shuffle_btn);
        tb.setChecked(shuffle);
    }

    /**
     * A checked button turns shuffle on and an unchecked one turns it off, as setShuffle shows the
     * service's state.
     */
    private void shuffle(boolean isShuffle) {
        boolean enable;
        if (isShuffle) {
            enable = true;
        }
        else {
            enable = false;
        }

        // Shuffling passes the selected item to startSort, and unshuffling passes null. Afterwards
        // the adapter's selected index, taken from the reordered list, becomes the service's
        // current position before the flag is sent.
        if (enable) {
            DataInfo data = arrayAdapter.getSelectedItem();
            arrayAdapter.startSort(true, data);
        }
        else {
            arrayAdapter.startSort(false, null);
        }
        int selectedIndex = arrayAdapter.getSelectedIndex();
        mService.setCurrentPos(selectedIndex);

        mService.setShuffle(enable);

        arrayAdapter.notifyDataSetChanged();
    }

    public void goTestActivity(View v) {

        Intent intent = new Intent(this, TestActivity.class);
        startActivity(intent);
    }

    /**
     * Start and stop are reported to the analytics tracker.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Enable or disable a view including all its descendants.
     * 
     * @param view The view to enable or disable.
     * @param enabled Determines if this view must be enabled or disabled.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Handles the timer, mode and Up items here and passes the rest to the superclass. Up finishes
     * the screen and, when relaying, also launches MainActivity in a new task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.sleeping_timer_item) {

            showSetTimer();
        }
        else if (item.getItemId() == R.id.mode_item) {

            // The item title always names the mode a tap would switch to, matching
            // onCreateOptionsMenu.
            if (isMusicMode()) {

                setMusicMode(false);
                item.setTitle(getResources().getString(R.string.change_music));

            }
            else {
                setMusicMode(true);
                item.setTitle(getResources().getString(R.string.change_video));
            }

            // The restart reloads the current item in the new mode at its saved position.
            restart();
        }
        else if (item.getItemId() == android.R.id.home) {
            finish();
            if (isRelay) {
                Intent startMain = new Intent(this, MainActivity.class);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
            // Returns true without calling the superclass, so Up counts as handled here.
            return result;
        }
        result = super.onOptionsItemSelected(item);
        return result;

    }

    /**
     * The mode item's title offers the other mode: in music mode it shows the change-to-video
     * string, otherwise change-to-music.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.metube_player, menu);
        mMenu = menu;

        MenuItem modeItem = menu.findItem(R.id.mode_item);
        if (isMusicMode()) {
            modeItem.setTitle(getResources().getString(R.string.change_video));
        }
        else {
            modeItem.setTitle(getResources().getString(R.string.change_music));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets 'is_play' to '1' on row pos and clears it on every other row, then redraws; a pos
     * outside the list clears all rows.
     */
    public void setSelected(int pos) {
        for (int i = 0; i < arrayAdapter.getCount(); i++) {
            DataInfo data = arrayAdapter.getItem(i);
            if (i == pos) {
                data.set("is_play", "1");
            }
            else {
                data.set("is_play", "");
            }
        }
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Registers a new receiver each time, so broadcasts are handled only while resumed. If the
     * service's player is already playing, the loading bar is hidden and the surface is handed
     * back without waiting for a broadcast.
     */
    @Override
    protected void onResume() {

        super.onResume();

        videoReceiver = new VideoReceiver();
        registerReceiver(videoReceiver, filter);

        if (mService != null) {
            if (mService.getMediaPlayer() != null && mService.getMediaPlayer().isPlaying()) {
                loadingBar.setVisibility(View.GONE);
                setScreen(surfaceHolder);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbound through the application context that doBindService bound it with. Wrapped
            // in try because the connection may never have been bound; unbinding an unknown
            // connection throws IllegalArgumentException.
            getApplicationContext().unbindService(conn);
        } catch (Exception e) {
        }

    }

    /**
     * Pairs with the registration in onResume; broadcasts sent while paused are not handled by
     * this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoReceiver != null) {
            unregisterReceiver(videoReceiver);
        }

    }

    /**
     * While locked, every key returns false before the superclass sees it, so Back does not reach
     * its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isScreenLock) {
            return false;
        }
        // release the surface held by the service before leaving
        if (keyCode == KeyEvent.KEYCODE_BACK && mService != null) {
            mService.setSurfaceHolder(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles playback events from the service, told apart by the 'method' extra; every event is
     * ignored until the service is bound.
     */
    class VideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mService != null) {
                String method = intent.getStringExtra("method");

                if ("onPrepared".equals(method)) {

                    loadingBar.setVisibility(View.GONE);

                    // Applies a position saved by restart once the new player is prepared; values
                    // of 0 or less skip the seek.
                    if (mSeekTo > 0) {
                        seekTo(mSeekTo);
                        mSeekTo = -1;
                    }

                    initMusicMode();

                    // The controller is first attached here, once there is a prepared player
                    // behind this activity's control methods.
                    controller.setMediaPlayer(MetubePlayerActivity.this);
                    controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));

                    if (controller != null) {
                        // Local items hide the controller's fullscreen button and all others show
                        // it.
                        boolean isLocal = intent.getBooleanExtra("isLocal", false);
                        if (isLocal) {
                            controller.hideFullscreenButton();
                        }
                        else {
                            controller.showFullscreenButton();
                        }
                    }

                    setScreen(surfaceHolder);

                    // The playing item arrives as a serialized map under the 'data' extra.
                    DataInfo data = new DataInfo((Map<String, Object>) intent
                        .getSerializableExtra("data"));

                    ActionBar actionBar = getSupportActionBar();
                    // Only a header with 'where' 0 takes its title from the playing item; other
                    // headers keep their own title.
                    if (mHeader.getInt("where") == 0) {
                        setTitle(data.getString("title"));
                    }

                    // Finds the playing row by its 'vid' string, marks it and clears the rest. If
                    // no row matches, currentPos keeps its old value and the list scrolls there.
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < arrayAdapter.getCount(); i++) {
                            DataInfo row = arrayAdapter.getItem(i);
                            if (row.getString("vid")
                                .equals(data.getString("vid"))) {
                                currentPos = i;
                                row.set("is_play", "1");
                            }
                            else {
                                row.set("is_play", "");
                            }
                        }
                        getListView().smoothScrollToPosition(currentPos);
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
                else if ("onBufferingUpdate".equals(method)) {
                    // Kept for getBufferPercentage; a missing extra reads as 0.
                    bufferPercent = intent.getIntExtra("percent", 0);
                }
                else if ("onCompletion".equals(method)) {
                    // nothing to do on completion
                }

                else if ("onVideoSizeChanged".equals(method)) {
                    int width = intent.getIntExtra("width", 0);
                    int height = intent.getIntExtra("height", 0);

                    // The new size changes the portrait height from getPortHeight, so the layout
                    // is redone.
                    videoWidth = width;
                    videoHeight = height;

                    doLayout();

                    System.out.println(width + ":" + height);
                }
                else if ("onInfo".equals(method)) {
                    int what = intent.getIntExtra("what", 0);
                    // The loading bar is shown while the player buffers and hidden when buffering
                    // ends.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        loadingBar.setVisibility(View.GONE);
                    }

                }
                else if ("onError".equals(method)) {
                    int what = intent.getIntExtra("what", 0);
                    int extra = intent.getIntExtra("extra", 0);

                }
                else if ("error".equals(method)) {
                    int what = intent.getIntExtra("what", 0);
                    // Only error code 0 is reported, as a not-found toast that also clears the
                    // loading bar; other codes change nothing here.
                    if (what == 0) {
                        Toast.makeText(MetubePlayerActivity.this,
                            getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT)
                            .show();
                        loadingBar.setVisibility(View.GONE);

                    }

                }
                else if ("start".equals(method)) {
                    // The service signals a new load; the bar stays up until onPrepared, buffering
                    // end or error hides it.
                    loadingBar.setVisibility(View.VISIBLE);

                }

            }
        }

    }

    /**
     * Releases the service's player if bound; row clicks call it before asking for the new index.
     */
    private void stopPlayer() {
        if (mService != null) {
            mService.releaseMediaPlayer();
        }
    }

    /**
     * Each change replaces the tracked holder and re-sends it, so the service always gets the
     * current surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder newHolder, int format, int width, int height) {
        System.out.println("surfaceChanged");
        surfaceHolder = newHolder;

        setScreen(surfaceHolder);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

        System.out.println("surfaceDestroyed");
        // Passing null tells the service that the surface it had is gone.
        surfaceHolder = null;
        setScreen(surfaceHolder);

    }

    // Hands the current surface to the service while in video mode.
    private void setScreen(SurfaceHolder sh) {
        System.out.println("sh ===============" + mHeader);
        // Calls made before binding do nothing, which is why relayPlay and onPrepared pass the
        // surface again later; in music mode the surface is never handed over.
        if (!isMusicMode() && mBound && mService != null)
            mService.setSurfaceHolder(sh);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
        surfaceHolder = holder;

        setScreen(surfaceHolder);
    }

    /**
     * Reads the launch bundle: the header map under 'info', the list under 'list' and the start
     * index under 'selected'. Without a bundle, the screen relays the service's current playback
     * instead. The title comes from the header unless its 'where' is 0, in which case it comes
     * from the first item.
     */
    private void initData() {
        dataList = new DataList();

        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            mHeader = new DataInfo(
                (Map<String, Object>) bundle.getSerializable("info"));

            dataList = new DataList(
                (List<Map<String, Object>>) bundle.getSerializable("list"));

            // Stamps each item with its position; a three-item list gets orders 0, 1 and 2.
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).set("order", i);
            }
            firstSelected = bundle.getInt("selected", 0);

            isRelay = false;

            if (mHeader.getInt("where") != 0) {

                ActionBar actionBar = getSupportActionBar();
                if (mHeader.getInt("where") == 3)
                    mHeader.set("title", "Offline play");
                setTitle(mHeader.getString("title"));

            }
            else {
                if (dataList.size() > 0) {
                    DataInfo data = dataList.get(0);
                    setTitle(data.getString("title"));
                }
            }
        }
        else {
            isRelay = true;
        }

    }

    /**
     * Looked up on each call from the layout by the platform list id.
     */
    private ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    /**
     * Does nothing while locked. Landscape fills the window with the video container, hides the
     * other views and the action bar, and sets the fullscreen window flag. Portrait gives the
     * container full width and the height from getPortHeight, and shows the other views and the
     * action bar.
     */
    public void doLayout() {
        if (!isScreenLock) {
            if (fullscreen) {
                FrameLayout layout = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
                LayoutParams lp = layout.getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(lp);
                otherViews.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                hideMenu();
            }
            else {
                FrameLayout layout = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
                LayoutParams lp = layout.getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = getPortHeight();
                layout.setLayoutParams(lp);
                otherViews.setVisibility(View.VISIBLE);
                showMenu();
            }
        }
    }

    /**
     * Uses Display.getSize from API level 13 on, and the older width and height getters before it.
     */
    @Override
    @SuppressLint("NewApi")
    public android.graphics.Point getScreenSize() {
        android.graphics.Point size = new android.graphics.Point();
        Display display = getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size);
        }
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Scales the video to the screen width while keeping its aspect ratio: a 1280x720 video on a
     * 1080-wide screen gives 720 * 1080 / 1280 = 607. Before the size is known it uses width
     * squared over height, so a 1080x1920 screen also gives 1080 * 1080 / 1920 = 607. Integer
     * division drops the fraction.
     */
    private int getPortHeight() {
        Point size = getScreenSize();
        int screenWidth = size.x;
        int screenHeight = size.y;
        if (videoWidth > 0)
            return videoHeight * screenWidth / videoWidth;

        return screenWidth * screenWidth / screenHeight;
    }

    /**
     * Ignored while locked, so the forced landscape layout stays in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isScreenLock) {
            fullscreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            doLayout();
        }
    }

    /**
     * A touch down toggles the controller and, in landscape, shows the lock button with it for
     * five seconds. While locked, the controller is left alone and the touch only toggles the lock
     * button, which again hides after five seconds. Touch downs return false and other actions
     * return true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) {

            if (!isScreenLock) {
                if (controller.isShowing()) {
                    controller.hide();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mLockBtn.setVisibility(View.GONE);
                    }
                }
                else {
                    controller.show();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mLockBtn.setVisibility(View.VISIBLE);
                        mLockBtn.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mLockBtn.setVisibility(View.GONE);
                            }
                        }, 5000);
                    }
                }
            }
            else {
                if (mLockBtn.getVisibility() == View.GONE) {
                    mLockBtn.setVisibility(View.VISIBLE);
                    mLockBtn.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mLockBtn.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
                else {
                    mLockBtn.setVisibility(View.GONE);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The controller is always allowed to pause and to seek either way.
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

    /**
     * Reads the service player's position in milliseconds, or 0 when there is no player.
     */
    @Override
    public int getCurrentPosition() {

        return (mService.getMediaPlayer() == null) ? 0 :
            mService.getMediaPlayer().getCurrentPosition();
    }

    /**
     * Duration and playing state fall back to 0 and false when the service or its player is
     * missing.
     */
    @Override
    public int getDuration() {
        return (mService != null && mService.getMediaPlayer() != null) ?
            mService.getMediaPlayer().getDuration() :
            0;
    }

    @Override
    public boolean isPlaying() {
        return (mService != null && mService.getMediaPlayer() != null) ?
            mService.getMediaPlayer().isPlaying() :
            false;
    }

    /**
     * Pausing goes through the service rather than to the player directly.
     */
    @Override
    public void pause() {
        if (mService != null)
            mService.pause();
    }

    /**
     * Seeks the service's player directly and is ignored without a player.
     */
    @Override
    public void seekTo(int i) {
        if (mService != null && mService.getMediaPlayer() != null)
            mService.getMediaPlayer().seekTo(i);
    }

    /**
     * Start does not resume in place: it runs restart, which saves the position, re-prepares the
     * item and seeks back once it is prepared.
     */
    @Override
    public void start() {
        if (mService != null)
            restart();
    }

    @Override
    public boolean isFullScreen() {
        return fullscreen;
    }

    /**
     * Opens a popup to choose playback quality instead of changing the layout; it is anchored
     * below the view with id fullscreen. The four rows map to auto, low, medium and high, the
     * stored choice is greyed, and picking a row dismisses the popup and applies that quality.
     */
    @Override
    public void toggleFullScreen() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.video_quality, null);

        final PopupWindow pw = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setFocusable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside dismisses the popup and is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        layout.findViewById(R.id.id1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                updateQuality(YoutubeInfo.QUALITY_AUTO);
            }
        });

        layout.findViewById(R.id.id2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                updateQuality(YoutubeInfo.QUALITY_LOW);
            }
        });

        layout.findViewById(R.id.id3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                updateQuality(YoutubeInfo.QUALITY_MEDIUM);
            }
        });

        layout.findViewById(R.id.id4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                updateQuality(YoutubeInfo.QUALITY_HIGH);
            }
        });

        // Only a stored value equal to one of the four constants gets highlighted.
        int quality = getQuality();
        if (quality == YoutubeInfo.QUALITY_AUTO)
            layout.findViewById(R.id.id1).setBackgroundColor(Color.GRAY);
        else if (quality == YoutubeInfo.QUALITY_LOW)
            layout.findViewById(R.id.id2).setBackgroundColor(Color.GRAY);
        else if (quality == YoutubeInfo.QUALITY_MEDIUM)
            layout.findViewById(R.id.id3).setBackgroundColor(Color.GRAY);
        else if (quality == YoutubeInfo.QUALITY_HIGH)
            layout.findViewById(R.id.id4).setBackgroundColor(Color.GRAY);

        pw.showAsDropDown(findViewById(R.id.fullscreen));
    }

    /**
     * Quality is kept as a string preference and parsed here; an unset value reads as '0'.
     */
    private int getQuality() {
        return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this)
            .getString("quality", "0"));
    }

    /**
     * Saves the choice with a synchronous commit before restart, so it is already stored when the
     * current item is replayed from its saved position.
     */
    private void updateQuality(int quality) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("quality", "" + quality);
        editor.commit();

        restart();
    }

    /**
     * Marks the clicked row, shows loading, releases the current player and asks the service to
     * play that index on a new thread; onPrepared later hides the bar and confirms the row by vid.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataInfo data = (DataInfo) parent.getAdapter().getItem(position);
        currentPos = position;

        if (data != null) {
            setSelected(currentPos);
            loadingBar.setVisibility(View.VISIBLE);
            stopPlayer();
            new Thread() {
                @Override
                public void run() {
                    mService.doPlay(currentPos);
                }
            }.start();
        }

    }

    public void channelToggle(boolean isBookmark) {

    }

    /**
     * Both action bar methods check for null, because getSupportActionBar returns null when the
     * activity has no action bar.
     */
    @Override
    public void hideMenu() {
    	if(getSupportActionBar() != null){
            getSupportActionBar().hide();
    	}
    }

    @Override
    public void showMenu() {
    	if(getSupportActionBar() != null){
            getSupportActionBar().show();	
    	}
    }

    @Override
    public void doPlayBackground(DataInfo header, DataInfo data) {

    }

    @Override
    public void doPlayPopup(DataInfo header, DataInfo data) {

    }

}
