/*
 * Binds a DataList of search results to list rows, picking one of two row layouts by whether an
 * item's kind is video; an item with no kind key counts as a video. getView fills in the title,
 * thumbnail and a time or count line, then wires the thumbnail, the row's click area and its menu
 * button to handlers that call back into the hosting BaseActivity. For a non-video item, a click
 * fetches its playlist entries on a background AsyncTask, stores them on the item, then opens the
 * playlist screen. A video click plays the item directly. The context must be an Activity that is
 * a BaseActivity, and YouTube playback also needs it to be a FindActivity.
 */
package com.telvomex.mtplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.telvomex.mtplayer.MetubeApplication;
import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.activity.BaseActivity;
import com.telvomex.mtplayer.activity.FindActivity;
import com.telvomex.mtplayer.activity.MyBoxPlayListActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.DialogMyBoxFragment;
import com.telvomex.mtplayer.player.DownloadService;
import com.telvomex.mtplayer.player.YouTubeParser;
import com.telvomex.mtplayer.util.BitmapManager;
import com.telvomex.mtplayer.util.Util;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class SearchListAdapter extends ArrayAdapter<DataInfo> {
    LayoutInflater inflater;
    int layout;
    Context mContext;
    MetubeApplication metube;
    DataList list;
    /**
     * When true, a video click hands the whole list and the clicked position to doPlayMplus
     * instead of playing one video.
     */
    boolean mIsAll = false;

    /**
     * Same as the four-argument constructor with isAll false.
     */
    public SearchListAdapter(Context context, int textViewResourceId, DataList list) {
        this(context, textViewResourceId, list, false);
    }
    public SearchListAdapter(Context context, int textViewResourceId, DataList list, boolean isAll) {
        super(context, textViewResourceId , list);
        mIsAll = isAll;
        this.mContext = context;
        // This cast throws ClassCastException unless context is an Activity.
        metube = (MetubeApplication) ((Activity)context).getApplication();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = textViewResourceId;
        // This is the same list object ArrayAdapter received above, so super.add and super.addAll
        // change it and getCount sees the change.
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public int getViewTypeCount() {
        // Two view types match the two row layouts that getView inflates.
        return 2;
    }

    @SuppressLint("NewApi")
    @Override
    public void addAll(Collection<? extends DataInfo> collection) {
        // ArrayAdapter.addAll exists from API 11; older devices add items one at a time, which
        // notifies after each item.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.addAll(collection);
        else{
            for(DataInfo e: collection)
                add(e);
        }
    }

    /**
     * Returns a clone of each entry whose is_checked is "1", in list order, or an empty list when
     * none is checked.
     */
    public DataList getCheckedList(){
        DataList dataList = new DataList();
        for(int i = 0; i < list.size(); i++){
            DataInfo data =  list.get(i);
            if(data.getString("is_checked").equals("1")){
                dataList.add(data.clone());
            }
        }
        return dataList;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public DataInfo getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        if(position >= 0 && list.size() > position)
            return list.get(position);
        return null;
    }
    /**
     * Caches a row's child views so rebinding skips findViewById; kind is compared with the item's
     * kind to decide whether the row can be reused.
     */
    private static class ViewHolder {
        public TextView title;
        public String kind = "";
        public TextView author;
        public TextView view_count;
        public TextView play_time;
        public LinearLayout img_container;
        public ImageView thumbnail;
        public TextView published_at;
        public ImageButton menu_btn;

    }
    private int lastPosition = -1;
    @SuppressLint("NewApi")
    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View v = convertView;
        //Setting ViewHolder
        final DataInfo data = list.get(i);
        ViewHolder tag = null;

        // A recycled row is reused only if its holder's kind equals the item's kind, because the
        // two kinds use different layouts; otherwise a fresh row is inflated below.
        if (convertView != null) {
            tag = (ViewHolder) convertView.getTag();
            if (!tag.kind.equals(data.getString("kind"))) {
                v = null;
            }
        }

        if (v == null) {
            tag = new ViewHolder();

            if (data.containsKey("kind") && !data.getString("kind").equals("video")) {
                v = inflater.inflate(R.layout.search_playlist_row, parent, false);

            } else {
                v = inflater.inflate(R.layout.search_video_row, parent, false);
            }

            tag.img_container = (LinearLayout) v.findViewById(R.id.img_container);
            tag.thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            tag.title = (TextView) v.findViewById(R.id.title);
            tag.play_time = (TextView) v.findViewById(R.id.play_time);
            tag.author = (TextView) v.findViewById(R.id.author);

            tag.menu_btn = (ImageButton) v.findViewById(R.id.menu_btn);

            v.setTag(tag);



        } else {
            tag = (ViewHolder) v.getTag();
        }
        //Set Data


        if (data.containsKey("kind") && !data.getString("kind").equals("video")) {

            // For non-video rows, the image box spans nearly the full screen width at 4:3 (see
            // getPhotoSize).
            tag.title.setText(data.getString("title"));
            String imgUrl = data.getString("thumbnail");
            Point ps = getPhotoSize();
            tag.img_container.getLayoutParams().width = ps.x;
            tag.img_container.getLayoutParams().height = ps.y;

            // After a successful download the ImageView is resized to the same size, so the image
            // fills its container.
            BitmapManager.INSTANCE.loadBitmap(imgUrl, tag.thumbnail, ps.x, ps.y,
                    new BitmapManager.ImageDownloadListener() {
                        @Override
                        public void downloaded(ImageView thumbnail, boolean isSuccess) {
                            if (isSuccess) {
                                Point ps = getPhotoSize();
                                thumbnail.getLayoutParams().width = ps.x;
                                thumbnail.getLayoutParams().height = ps.y;
                            }
                        }
                    });

        } else {
            tag.title.setText(data.getString("title"));
            String imgUrl = data.getString("thumbnail");

            // Video rows use a fixed 80 by 60 dp thumbnail, converted to pixels for this screen;
            // at density 2.0 that is 160 by 120 pixels.
            BitmapManager.INSTANCE.loadBitmap(imgUrl, tag.thumbnail, 0, 0);

            Resources r = mContext.getResources();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
            float py = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());

            tag.thumbnail.getLayoutParams().width = (int) px;
            tag.thumbnail.getLayoutParams().height = (int) py;
        }
        try {
            // The pattern only accepts timestamps ending in a literal .000Z. A parse failure, or
            // any other throw, jumps to the catch, so for either kind play_time and author keep
            // whatever a recycled row showed before.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'").parse(data.getString("published_at"));

            if (data.containsKey("kind") && !data.getString("kind").equals("video")) {
                tag.play_time.setText(data.getNumber("item_count") + " videos");

            } else {
                // The parsed duration is stored back on the item as play_time, so later readers of
                // the item see the numeric length.
                long duration = Util.parseYTDuration(data.getString("duration").toCharArray());
                tag.play_time.setText(Util.getTimeString(mContext, duration));
                data.set("play_time", duration);
                tag.author.setText("   Date:" + Util.getDateString("yyyy-MM-dd", date.getTime()) + "  Views: " + data.getNumber("view_count"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tag.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a non-video item: show a progress dialog, fetch the playlist's entries and
                // then their video details off the UI thread, and open the playlist screen when
                // done.
                if (data.containsKey("kind") && !data.getString("kind").equals("video")) {
                    ((BaseActivity) mContext).showProgressDialog();
                    new AsyncTask<DataInfo, Void, DataInfo>() {
                        @Override
                        protected DataInfo doInBackground(DataInfo... params) {
                            // Runs on a worker thread; both calls block on the network and use the
                            // key from MetubeApplication.
                            DataList dlist = (DataList) YouTubeParser.getPlayListApi(data.getString("playlistId"), MetubeApplication.DEV_KEY).get("items");
                            YouTubeParser.getVideoListSync(dlist, MetubeApplication.DEV_KEY);

                            // The fetched items travel on a copy; the adapter's own item is
                            // only changed on the UI thread, which reads it.
                            DataInfo result = data.clone();
                            result.put("items", dlist);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(DataInfo result) {
                            // Keeps the fetched items on the adapter's item, where the menu
                            // button's non-video branch later reads them.
                            if (result != null) data.put("items", result.get("items"));
                            if (result != null) {
                                // The extras for MyBoxPlayListActivity are the title as name,
                                // where 1, and the fetched list; the progress dialog is closed
                                // either way.
                                DataInfo data = new DataInfo();
                                data.set("name", result.getString("title"));
                                data.set("where", 1);
                                data.put("list", result.get("items"));
                                ((BaseActivity) mContext).startActivity(MyBoxPlayListActivity.class, "mybox", data);
                            }
                            ((BaseActivity) mContext).closeProgressDialog();
                        }

                    }.execute(data);
                } else if (mIsAll) {
                    // Plays from the clicked position through the whole adapter list, using a copy
                    // of the item with where 0 and title popular as the header.
                    DataInfo header = data.clone();
                    header.set("where", 0);
                    header.set("title", "popular");
                    ((BaseActivity) getContext()).doPlayMplus(header,i,list);

                } else {
                    // Items whose media is dailymotion play through doPlayMplus. Others open the
                    // YouTube standalone player on vid, and the context must then also be a
                    // FindActivity for initAd.
                    if (data.getString("media").equals("dailymotion")) {
                        ((BaseActivity) getContext()).doPlayMplus(data);
                    } else {
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) mContext, "YOUR_YOUTUBE_API_KEY", data.getString("vid"));
                        (((Activity) mContext)).startActivityForResult(intent, 734);
                        ((FindActivity) getContext()).initAd();
                    }

                }
            }
        });

        // The row's click area behaves exactly like the thumbnail.
        v.findViewById(R.id.click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.containsKey("kind") && !data.getString("kind").equals("video")) {
                    ((BaseActivity) mContext).showProgressDialog();
                    new AsyncTask<DataInfo, Void, DataInfo>() {
                        @Override
                        protected DataInfo doInBackground(DataInfo... params) {
                            DataList dlist = (DataList) YouTubeParser.getPlayListApi(data.getString("playlistId"), MetubeApplication.DEV_KEY).get("items");
                            YouTubeParser.getVideoListSync(dlist, MetubeApplication.DEV_KEY);

                            DataInfo result = data.clone();
                            result.put("items", dlist);
                            return result;
                        }

                        @Override
                        protected void onPostExecute(DataInfo result) {
                            if (result != null) data.put("items", result.get("items"));
                            if (result != null) {
                                DataInfo data = new DataInfo();
                                data.set("name", result.getString("title"));
                                data.set("where", 1);
                                data.put("list", result.get("items"));
                                ((BaseActivity) mContext).startActivity(MyBoxPlayListActivity.class, "mybox", data);
                            }
                            ((BaseActivity) mContext).closeProgressDialog();
                        }

                    }.execute(data);
                } else if (mIsAll) {
                    DataInfo header = data.clone();
                    header.set("where", 0);
                    header.set("title", "popular");
                    ((BaseActivity) getContext()).doPlayMplus(header,i,list);

                } else {
                    if (data.getString("media").equals("dailymotion")) {
                        ((BaseActivity) getContext()).doPlayMplus(data);
                    } else {
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) mContext, "YOUR_YOUTUBE_API_KEY", data.getString("vid"));
                        (((Activity) mContext)).startActivityForResult(intent, 734);
                        ((FindActivity) getContext()).initAd();
                    }

                }
            }
        });
        tag.menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same popup menu; the branch only changes the header
                // passed to background and popup play.
                if (data.containsKey("kind") && !data.getString("kind").equals("video")) {
                    final DataInfo header = new DataInfo();
                    header.set("where", 1);
                    header.set("title", data.getString("title"));
                    // items comes from the playlist fetch that a thumbnail or click-area tap
                    // stores on the item in onPostExecute.
                    header.set("items", data.get("items"));

                    PopupMenu popup = new PopupMenu(mContext, v);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {


                                    if (item.getItemId() == R.id.item_background) {
                                        ((BaseActivity) mContext).doPlayBackground(header, data);
                                    } else if (item.getItemId() == R.id.item_popup) {
                                        ((BaseActivity) mContext).doPlayPopup(header, data);
                                    } else if (item.getItemId() == R.id.item_offline) {
                                        ((BaseActivity) mContext).doPlayOffline(data);
                                    } else if (item.getItemId() == R.id.item_mybox) {
                                        ((BaseActivity) mContext).tryAddToMybox(data);
                                    }
                                    // Returning false reports the menu click as not consumed.
                                    return false;
                                }
                            }
                    );
                    // Offline play is hidden for non-video entries.
                    popup.getMenu().findItem(R.id.item_offline).setVisible(false);
                    popup.show();

                } else {
                    // The video header carries the title with where 0, the same where value used
                    // for single-video play in the mIsAll branch.
                    final DataInfo header = new DataInfo("title", data.getString("title"));
                    header.set("where", 0);

                    PopupMenu popup = new PopupMenu(mContext, v);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.item_background) {
                                        ((BaseActivity) mContext).doPlayBackground(header, data);
                                    } else if (item.getItemId() == R.id.item_popup) {
                                        ((BaseActivity) mContext).doPlayPopup(header, data);
                                    } else if (item.getItemId() == R.id.item_offline) {
                                        ((BaseActivity) mContext).doPlayOffline(data);
                                    } else if (item.getItemId() == R.id.item_mybox) {
                                        ((BaseActivity) mContext).tryAddToMybox(data);
                                    }
                                    return false;
                                }
                            }
                    );
                    popup.show();
                }

            }
        });
        return v;
    }


    private void tryDelete(DataInfo data) {
    }

    /**
     * Asks DownloadService to start fetching url, tagging its progress with id.
     */
    private void download(int id, String url) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("method", "start");
        intent.putExtra("progress_id", id);
        intent.putExtra("url", url);
        mContext.startService(intent);
    }

    /**
     * Shows the my-box dialog with a one-item list under playlist_list, keeping any arguments
     * newInstance already set.
     */
    private void tryAddCart(DataInfo data) {
        DialogMyBoxFragment f = DialogMyBoxFragment.newInstance();
        Bundle bundle = f.getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        DataList dataList = new DataList();
        dataList.add(data);
        bundle.putSerializable("playlist_list", dataList);
        f.setArguments(bundle);

        ((BaseActivity) mContext).showDialog(f, DialogMyBoxFragment.FRAGMENT_NAME);
    }

    /**
     * Sets the size for non-video thumbnails: the screen width minus 40 pixels, with a height of
     * three quarters of that. A 1080-pixel-wide screen gives 1040 by 780.
     */
    Point getPhotoSize() {
        Point p = new Point();
        p.x = ((BaseActivity) mContext).getScreenSize().x - 40;
        p.y = p.x * 3 / 4;

        return p;
    }

}
