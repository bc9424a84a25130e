/*
 * Drives the search screen. list() finds the list of whichever result fragment is showing, either
 * the DailyMotion fragment or the child in the YouTube fragment's tab container, and returns null
 * until a fragment of the wanted class has a view. search() builds on that: it sets the query,
 * submits and waits for rows. One test walks YouTube videos, a playlist opened as a box,
 * DailyMotion results and parsing, and going back between them; the other checks title suggestions
 * and the empty-query toast.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvomex.mtplayer.activity.FindActivity;
import com.telvomex.mtplayer.activity.MyBoxPlayListActivity;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.FIndYoutubeVideoFragment;
import com.telvomex.mtplayer.fragment.FindDailyMotionFragment;
import com.telvomex.mtplayer.fragment.FindYoutubeFragment;
import com.telvomex.mtplayer.fragment.FindYoutubePlayListFragment;
import com.telvomex.mtplayer.fragment.LoadingFragment;
import com.telvomex.mtplayer.player.DailyMotionParser;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends HostedCase {
	FindActivity find;

	@Before
	public void setUp() throws Exception {
		find = Robolectric.buildActivity(FindActivity.class).setup().get();
	}

	ListView list(Class<?> fragment) {
		FindYoutubeFragment youtube = (FindYoutubeFragment) find.getFragment(FindYoutubeFragment.FRAGMENT_NAME);
		android.support.v4.app.Fragment f = fragment == FindDailyMotionFragment.class
				? find.getFragment(FindDailyMotionFragment.FRAGMENT_NAME)
				: youtube.getChildFragmentManager().findFragmentById(R.id.tab_container);
		// The class check keeps a fragment of another tab, still in the container, from being
		// taken for the wanted one.
		return f != null && f.getClass() == fragment && f.getView() != null
				? (ListView) f.getView().findViewById(android.R.id.list) : null;
	}

	DataList search(String query, final Class<?> fragment) throws Exception {
		((AutoCompleteTextView) find.findViewById(R.id.query)).setText(query);
		find.findViewById(R.id.submit_btn).performClick();
		host.waitFor(() -> list(fragment) != null && items(list(fragment)).size() > 0);
		return items(list(fragment));
	}

	@Test
	public void searchesYoutubeVideosPlaylistsAndDailyMotion() throws Exception {
		// The screen fills its video tab with twelve rows before any search.
		host.waitFor(() -> list(FIndYoutubeVideoFragment.class) != null
				&& items(list(FIndYoutubeVideoFragment.class)).size() == 12);
		// a search started while another still loads shows only its own rows
		((AutoCompleteTextView) find.findViewById(R.id.query)).setText("guitar");
		find.findViewById(R.id.submit_btn).performClick();
		DataList videos = search("piano", FIndYoutubeVideoFragment.class);
		// Only the three piano rows remain, none from the guitar search submitted just before.
		assertEquals(3, videos.size());
		assertTrue(videos.get(0).getString("duration").startsWith("PT"));

		// Switching to the playlist tab shows the single piano playlist with its item count of 3.
		find.getFragment(FindYoutubeFragment.FRAGMENT_NAME).getView().findViewById(R.id.tab_playlist).performClick();
		host.waitFor(() -> list(FindYoutubePlayListFragment.class) != null
				&& items(list(FindYoutubePlayListFragment.class)).size() > 0);
		DataList playlists = items(list(FindYoutubePlayListFragment.class));
		assertEquals(1, playlists.size());
		assertEquals("PLpiano0001", playlists.get(0).getString("playlistId"));
		assertEquals("3", playlists.get(0).getString("item_count"));
		// With no playlist checked, Add to My box refuses.
		shadowOf(find).clickMenuItem(R.id.mybox_add_item);
		assertEquals(find.getString(R.string.cart_blank_alarm), ShadowToast.getTextOfLatestToast());
		host.shownRow(list(FindYoutubePlayListFragment.class), 0).findViewById(R.id.click_area).performClick();
		// Opening the playlist starts the box screen and leaves no loading panel behind.
		host.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		assertNull(find.getFragment(LoadingFragment.FRAGMENT_NAME));
		MyBoxPlayListActivity boxActivity = host.startedActivity(MyBoxPlayListActivity.class);
		ListView box = (ListView) boxActivity.findViewById(android.R.id.list);
		assertEquals(3, items(box).size());
		assertEquals("vidPiano001", items(box).get(0).getString("vid"));
		// rows deleted from this box, which has no database row, stay deleted
		shadowOf(boxActivity).clickMenuItem(4233);
		// Row 0 is checked between the two menu clicks, and the box drops to two rows.
		host.shownRow(box, 0).findViewById(R.id.checkbox).performClick();
		shadowOf(boxActivity).clickMenuItem(4231);
		assertEquals(2, items(box).size());

		((Spinner) find.findViewById(R.id.media)).setSelection(1);
		// Spinner position 1 sends the search to DailyMotion, whose single row carries its media
		// name.
		DataList dailymotion = search("piano", FindDailyMotionFragment.class);
		assertEquals(1, dailymotion.size());
		assertEquals("x2dm001", dailymotion.get(0).getString("vid"));
		assertEquals("dailymotion", dailymotion.get(0).getString("media"));
		View row = AppHost.row(list(FindDailyMotionFragment.class), 0);
		// The row shows its duration as minutes and seconds, and its author line holds the date
		// and view count.
		assertEquals("4:05", ((TextView) row.findViewById(R.id.play_time)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.author)).getText().toString().matches("   Date:2014-06-\\d\\d  Views: .+"));
		// a video without HD streams still gives its standard stream
		assertNull(DailyMotionParser.extractEmbedded("x2dm002").get("stream_h264_hd_url"));
		// The standard h264 stream URL comes from the host's base address.
		assertEquals(AppHost.baseUrl() + "/media/x2dm002/h264", DailyMotionParser.getPlayUrl("x2dm002").toString());

		// back from a YouTube search, the DailyMotion page shows its rows once
		((Spinner) find.findViewById(R.id.media)).setSelection(0);
		search("piano", FIndYoutubeVideoFragment.class);
		find.onBackPressed();
		// After back, the wait also needs the adapter's last view to be hidden; exactly one row
		// then shows the rows were not added twice.
		host.waitFor(() -> {
			ListView dm = list(FindDailyMotionFragment.class);
			return dm != null && items(dm).size() > 0
					&& dm.getAdapter().getView(dm.getAdapter().getCount() - 1, null, dm).getVisibility() == View.GONE;
		});
		assertEquals(1, items(list(FindDailyMotionFragment.class)).size());
	}

	@Test
	public void suggestsTitlesAndRefusesAnEmptySearch() throws Exception {
		final AutoCompleteTextView query = (AutoCompleteTextView) find.findViewById(R.id.query);
		// the filter's worker part leaves the rows the list shows until they are published
		Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		filtering.invoke(((Filterable) query.getAdapter()).getFilter(), "gui");
		assertEquals(0, query.getAdapter().getCount());
		((Filterable) query.getAdapter()).getFilter().filter("gui");
		host.waitFor(() -> query.getAdapter().getCount() > 0);
		// A real filter call publishes two suggestions, the first containing guitar.
		assertEquals(2, query.getAdapter().getCount());
		assertTrue(query.getAdapter().getItem(0).toString().contains("guitar"));

		host.waitFor(() -> list(FIndYoutubeVideoFragment.class) != null);
		// An empty query is refused with a toast and no search.
		query.setText("");
		find.findViewById(R.id.submit_btn).performClick();
		assertEquals("insert search keyword", ShadowToast.getTextOfLatestToast());
	}
}
