package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.activity.PopularVideoActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.fragment.DownloadingInfoFragment;
import com.telvomex.mtplayer.fragment.FileCacheManager;
import com.telvomex.mtplayer.player.VideoService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends HostedCase {
	PopularVideoActivity popular;
	ListView list;

	@Before
	public void setUp() throws Exception {
		popular = Robolectric.buildActivity(PopularVideoActivity.class).setup().get();
		list = (ListView) popular.findViewById(android.R.id.list);
		host.waitFor(() -> items(list).size() == 12);
	}

	@Test
	public void downloadCompletesThenPlaysFromTheFileAndIsDeleted() throws Exception {
		host.shownRow(list, 0).findViewById(R.id.menu_btn).performClick();
		host.clickPopupItem("Offline");
		host.waitFor(() -> popular.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		final MetubeApplication metube = (MetubeApplication) popular.getApplication();
		final DataInfo row = metube.dbHandler.downloadedSelect("vidCatPlay1");
		assertEquals("18", row.getString("itag"));
		final File file = new FileCacheManager(popular).getFile("vidCatPlay1");
		host.waitFor(() -> file.length() == row.getLong("file_size"));
		assertEquals(1, new FileCacheManager(popular).getHome().list().length);

		popular.getFragment(DownloadingInfoFragment.FRAGMENT_NAME).getView().findViewById(R.id.go_btn).performClick();
		assertTrue(popular.isFinishing());
		assertEquals("dlf", shadowOf(popular).getResultIntent().getStringExtra("action"));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		final ListView downloaded = page(main, 2);
		// over the main screen, "go" brings the main screen back on its downloaded page
		main.showDownloadingInfo(row);
		host.waitFor(() -> main.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		main.getFragment(DownloadingInfoFragment.FRAGMENT_NAME).getView().findViewById(R.id.go_btn).performClick();
		assertFalse(main.isFinishing());
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		controller.pause().newIntent(back).resume();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		host.waitFor(() -> items(downloaded).size() == 1 && items(downloaded).get(0).getInt("status") == 1);

		host.shownRow(downloaded, 0).findViewById(R.id.title).performClick();
		host.startedActivity(MetubePlayerActivity.class);
		final VideoService service = host.videoService();
		host.waitFor(() -> service.isPlaying());
		assertTrue(service.isLocal());

		host.shownRow(downloaded, 0).findViewById(R.id.cancel_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, items(downloaded).size());
		assertFalse(file.exists());
		assertEquals(0, metube.dbHandler.downloadedList().size());
	}

	@Test
	public void aFullCacheRefusesTheDownload() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(popular).edit().putString("cache_size", "0").commit();
		popular.doPlayOffline(items(list).get(0));
		host.waitFor(() -> "Disk capacity is full".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((MetubeApplication) popular.getApplication()).dbHandler.downloadedList().size());
	}
}
