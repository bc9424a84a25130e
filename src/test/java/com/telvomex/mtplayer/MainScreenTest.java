/*
 * Exercises the main screen's pager: launching from the splash screen with its three pages filled,
 * and the Go button of the downloading-info panel switching to the Downloaded page. That panel is
 * reached both from the search screen, which returns a result, and from the player, which starts
 * the main screen again.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.telvomex.mtplayer.activity.FindActivity;
import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.activity.SplashActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.fragment.DownloadingInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends HostedCase {

	@Test
	public void launcherOpensTheMainScreenWithItsPagesFilled() throws Exception {
		// The splash screen starts MainActivity, which startedActivity takes from the recorded
		// starts.
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = host.startedActivity(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("Popular", pager.getAdapter().getPageTitle(0));
		assertEquals("My box", pager.getAdapter().getPageTitle(1));
		assertEquals("Downloaded", pager.getAdapter().getPageTitle(2));

		final ListView popular = page(main, 0);
		// The stub server's popular feed yields 10 data rows on this page.
		host.waitFor(() -> items(popular).size() == 10);
		pager.setCurrentItem(1);
		assertEquals("Recent list", items(page(main, 1)).get(0).getString("name"));
		// My box shows the recent list plus one stored box.
		assertEquals(2, items(page(main, 1)).size());
	}

	@Test
	public void goOnTheDownloadingInfoLandsOnTheDownloadedPage() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Waiting for page 2 makes sure the pager has created its fragments before the page
		// switch.
		page(main, 2);
		DataInfo row = new DataInfo("vid", "vidPiano001");
		row.set("title", "Quiet Piano Evening");

		shadowOf(main).clickMenuItem(R.id.search_item);
		// Peeking leaves the intent queued, so startedActivity below can still take it; the intent
		// is kept to match the result to its request.
		Intent findIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		FindActivity find = host.startedActivity(FindActivity.class);
		find.showDownloadingInfo(row);
		host.waitFor(() -> find.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		find.getFragment(DownloadingInfoFragment.FRAGMENT_NAME).getView().findViewById(R.id.go_btn).performClick();
		// Go must finish the search screen so its result goes back.
		assertTrue(find.isFinishing());
		controller.pause();
		shadowOf(main).receiveResult(findIntent, Activity.RESULT_OK, shadowOf(find).getResultIntent());
		// Pausing, delivering the result and resuming mimic the return from the search screen; the
		// pager must land on page 2.
		controller.resume();
		assertEquals(2, pager.getCurrentItem());

		// Resetting to page 0 makes the second check depend on the player path alone.
		pager.setCurrentItem(0);
		controller.pause();
		MetubePlayerActivity player = Robolectric.buildActivity(MetubePlayerActivity.class).setup().get();
		player.showDownloadingInfo(row);
		host.waitFor(() -> player.getFragment(DownloadingInfoFragment.FRAGMENT_NAME) != null);
		player.getFragment(DownloadingInfoFragment.FRAGMENT_NAME).getView().findViewById(R.id.go_btn).performClick();
		// From the player, Go must start MainActivity; resuming the existing main screen stands in
		// for the system bringing it forward.
		assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		controller.resume();
		assertEquals(2, pager.getCurrentItem());
	}
}
