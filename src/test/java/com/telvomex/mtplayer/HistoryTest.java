/*
 * Checks the recent list end to end. Two rows are put into play history, the list is opened from
 * the My box page, and the second row is played. The test then expects that row to top the history
 * with its hit count raised.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.telvomex.mtplayer.activity.HistoryPlayListActivity;
import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.VideoService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryTest extends HostedCase {

	@Test
	public void recentListOpensFromMyBoxAndPlaysItsRows() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MetubeApplication metube = (MetubeApplication) main.getApplication();
		for (String vid : new String[] { "vidGuitar01", "vidRainSnd1" }) {
			DataInfo row = new DataInfo("vid", vid);
			row.set("title", vid);
			row.set("url", "http://www.youtube.com/watch?v=" + vid);
			// Each hitHistory call records one hit, so both rows start with one hit.
			metube.dbHandler.hitHistory(row);
		}
		// Page 1 is My box, whose first row is the recent list.
		ListView boxes = page(main, 1);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// shownRow waits until the pager has laid the row out, because clicking needs a real
		// on-screen view.
		host.shownRow(boxes, 0).findViewById(R.id.click_area).performClick();

		HistoryPlayListActivity history = host.startedActivity(HistoryPlayListActivity.class);
		ListView list = (ListView) history.findViewById(android.R.id.list);
		assertEquals(2, items(list).size());
		final String second = items(list).get(1).getString("vid");
		// Index 1 plays the second history row, not the first.
		list.performItemClick(null, 1, 1);

		MetubePlayerActivity player = host.startedActivity(MetubePlayerActivity.class);
		final VideoService service = host.videoService();
		host.waitFor(() -> service.isPlaying());
		assertEquals(second, service.getCurrent().getString("vid"));
		// The service's header names the list that playback came from.
		assertEquals("Recent PlayList", service.getHeader().getString("title"));
		host.waitFor(() -> {
			DataList rows = metube.dbHandler.getHitHistory();
			// Playing the row adds a second hit and moves it to the top of the history.
			return rows.get(0).getString("vid").equals(second) && rows.get(0).getString("hit").equals("2");
		});
		player.finish();
	}
}
