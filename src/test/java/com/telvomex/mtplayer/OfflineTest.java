/*
 * Drives the offline download flow under Robolectric, starting every test from the popular-video
 * screen whose list must hold its twelve rows before anything is touched. The first test downloads
 * row 0, checks the stored row and the finished file, and follows the info panel's go button from
 * both the popular and the main screen. It then plays the cached file and deletes it. The second
 * test writes four downloaded rows straight into the database and cache to exercise the main
 * screen's downloaded page, and the third sets a zero cache size and expects a refusal.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.activity.PopularVideoActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.fragment.DownloadingInfoFragment;
import com.telvomex.mtplayer.fragment.FileCacheManager;
import com.telvomex.mtplayer.player.DownloadService;
import com.telvomex.mtplayer.player.VideoService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends HostedCase {
	/**
	 * The popular screen built in setUp and its list view; each test reaches the popular rows
	 * through these two fields.
	 */
	PopularVideoActivity popular;
	ListView list;

	@Before
	public void setUp() throws Exception {
		popular = Robolectric.buildActivity(PopularVideoActivity.class).setup().get();
		list = (ListView) popular.findViewById(android.R.id.list);
		// The tests index rows 0 to 3, so the whole list of twelve must be loaded before they run.
		host.waitFor(() -> items(list).size() == 12);
	}

	@Test
	public void downloadCompletesThenPlaysFromTheFileAndIsDeleted() throws Exception {
		// The download is started through row 0's popup menu, the same path a tap on the row's
		// menu button takes.
		host.shownRow(list, 0).findViewById(R.id.menu_btn).performClick();
		host.clickPopupItem("Offline");
		// The downloading info panel appearing shows the download was registered.
		host.waitFor(() -> popular.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		final MetubeApplication metube = (MetubeApplication) popular.getApplication();
		// vidCatPlay1 is the vid of row 0, so its downloaded row exists by now and records the
		// itag of the stream that was chosen.
		final DataInfo row = metube.dbHandler.downloadedSelect("vidCatPlay1");
		assertEquals("18", row.getString("itag"));
		final File file = new FileCacheManager(popular).getFile("vidCatPlay1");
		// The download counts as done only when the cached file's length equals the file_size
		// stored with the row.
		host.waitFor(() -> file.length() == row.getLong("file_size"));
		// After completion the cache home holds just this one entry.
		assertEquals(1, new FileCacheManager(popular).getHome().list().length);

		// From the popular screen, go finishes that screen and leaves an action of dlf in its
		// result intent for the caller.
		popular.getFragment(DownloadingInfoFragment.FRAGMENT_NAME).getView().findViewById(R.id.go_btn).performClick();
		assertTrue(popular.isFinishing());
		assertEquals("dlf", shadowOf(popular).getResultIntent().getStringExtra("action"));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		// page(main, 2) gives the list on pager page 2, which the rest of the test uses as the
		// downloaded page.
		final ListView downloaded = page(main, 2);
		// over the main screen, "go" brings the main screen back on its downloaded page
		main.showDownloadingInfo(row);
		// The main screen does not finish on go; it starts itself again with an intent that the
		// next lines replay.
		host.waitFor(() -> main.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		main.getFragment(DownloadingInfoFragment.FRAGMENT_NAME).getView().findViewById(R.id.go_btn).performClick();
		assertFalse(main.isFinishing());
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Replaying the started intent through pause, newIntent and resume delivers it to the
		// running main screen, which then turns its pager to page 2.
		controller.pause().newIntent(back).resume();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		// The page must show the one downloaded row with status 1 before its title is tapped.
		host.waitFor(() -> items(downloaded).size() == 1 && items(downloaded).get(0).getInt("status") == 1);

		host.shownRow(downloaded, 0).findViewById(R.id.title).performClick();
		host.startedActivity(MetubePlayerActivity.class);
		final VideoService service = host.videoService();
		host.waitFor(() -> service.isPlaying());
		// isLocal shows the service plays the cached file rather than a network stream.
		assertTrue(service.isLocal());

		// Deleting asks for confirmation first; after the positive button, idling the main looper
		// runs the posted work so the list, file and database can be checked straight away.
		host.shownRow(downloaded, 0).findViewById(R.id.cancel_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, items(downloaded).size());
		assertFalse(file.exists());
		assertEquals(0, metube.dbHandler.downloadedList().size());
	}

	@Test
	public void theDownloadedPageReordersRemovesRefreshesAndDeletesItsRows() throws Exception {
		final MetubeApplication metube = (MetubeApplication) popular.getApplication();
		// the download service never binds, as before its connection is made
		shadowOf(metube).declareComponentUnbindable(new ComponentName(metube, DownloadService.class));
		// Each of the first four popular rows is stored as downloaded with file_size 10, an
		// orderseq equal to its index and a ten-byte cache file, so the file and the recorded size
		// agree.
		FileCacheManager cache = new FileCacheManager(popular);
		for (int i = 0; i < 4; i++) {
			DataInfo row = items(list).get(i);
			row.set("file_size", 10);
			metube.dbHandler.downloadedInsert(row);
			metube.dbHandler.downloadedUpdate(row.getString("vid"), String.valueOf(i));
			FileUtils.writeByteArrayToFile(cache.getFile(row.getString("vid")), new byte[10]);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		final ListView downloaded = page(main, 2);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Selecting page 2 shows the downloaded page; four rows confirm all the seeded rows are
		// listed.
		host.waitFor(() -> items(downloaded).size() == 4);

		// a row dragged over others: the stored order follows the shown one; a swiped row goes
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(downloaded)).drop(0, 2);
		for (int i = 0; i < 4; i++) {
			assertEquals(items(downloaded).get(i).getString("vid"), metube.dbHandler.downloadedList().get(i).getString("vid"));
		}
		Field remove = DragSortListView.class.getDeclaredField("mRemoveListener");
		remove.setAccessible(true);
		((DragSortListView.RemoveListener) remove.get(downloaded)).remove(0);
		// The swiped row leaves both the shown list and the database.
		assertEquals(3, items(downloaded).size());
		assertEquals(3, metube.dbHandler.downloadedList().size());

		// the panel's timed removal comes after the screen saved its state, and unbinds it
		main.showDownloadingInfo(items(downloaded).get(0));
		host.waitFor(() -> main.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		// Unbinds counted so far, so the check below can charge exactly one more to the panel's
		// removal.
		int unbound = shadowOf(metube).getUnboundServiceConnections().size();
		controller.pause().saveInstanceState(new Bundle()).stop();
		// Ten seconds of simulated time lets the panel's timed removal fire while the screen is
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(main.getFragment(DownloadingInfoFragment.FRAGMENT_NAME));
		assertEquals(unbound + 1, shadowOf(metube).getUnboundServiceConnections().size());

		// back on screen, the sizes are refreshed again
		controller.restart().resume();
		// Resuming reloads the page with the three remaining rows.
		host.waitFor(() -> items(downloaded).size() == 3);
		final File grown = cache.getFile(items(downloaded).get(0).getString("vid"));
		// Rewriting the first row's file with fifteen bytes, more than the recorded ten, shows the
		// resumed page reads sizes from disk again.
		FileUtils.writeByteArrayToFile(grown, new byte[15]);
		host.waitFor(() -> items(downloaded).get(0).getLong("downloaded_size") == 15);

		host.shownRow(downloaded, 0).findViewById(R.id.cancel_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirmed deletion drops one row, leaving two, and removes the grown file.
		assertEquals(2, items(downloaded).size());
		assertFalse(grown.exists());
	}

	@Test
	public void aFullCacheRefusesTheDownload() throws Exception {
		// A cache_size of 0 leaves no room, so the download must be refused with the full-disk
		// toast and no downloaded row.
		PreferenceManager.getDefaultSharedPreferences(popular).edit().putString("cache_size", "0").commit();
		popular.doPlayOffline(items(list).get(0));
		host.waitFor(() -> "Disk capacity is full".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((MetubeApplication) popular.getApplication()).dbHandler.downloadedList().size());
	}
}
