/*
 * Checks both popular lists against the host's data. The video list comes back with twelve rows
 * led by vidCatPlay1, with its watch URL and a play_time of 45, and its Add to My box menu refuses
 * while no row is checked. The music list holds exactly five known vids.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.telvomex.mtplayer.activity.PopularMusicActivity;
import com.telvomex.mtplayer.activity.PopularVideoActivity;
import com.telvomex.mtplayer.data.DataList;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PopularTest extends HostedCase {

	@Test
	public void popularVideosAreMostViewedFirstAndMusicOnlyCategory10() throws Exception {
		PopularVideoActivity popular = Robolectric.buildActivity(PopularVideoActivity.class).setup().get();
		final ListView videos = (ListView) popular.findViewById(android.R.id.list);
		host.waitFor(() -> items(videos).size() > 0);
		// its menu's "Add to My box" asks for checked rows
		shadowOf(popular).clickMenuItem(R.id.mybox_add_item);
		// With no row checked the menu item only shows the blank-cart toast.
		assertEquals(popular.getString(R.string.cart_blank_alarm), ShadowToast.getTextOfLatestToast());
		DataList rows = items(videos);
		assertEquals(12, rows.size());
		assertEquals("vidCatPlay1", rows.get(0).getString("vid"));
		assertEquals("http://www.youtube.com/watch?v=vidCatPlay1", rows.get(0).getString("url"));
		assertEquals(45, rows.get(0).getLong("play_time"));

		final ListView music = (ListView) Robolectric.buildActivity(PopularMusicActivity.class).setup().get()
				.findViewById(android.R.id.list);
		host.waitFor(() -> items(music).size() > 0);
		// Collected into a set, the music vids are checked for membership only, not order.
		HashSet<String> vids = new HashSet<String>();
		for (int i = 0; i < items(music).size(); i++) {
			vids.add(items(music).get(i).getString("vid"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("vidPiano001", "vidGuitar01", "vidRainSnd1", "vidGuitar02",
				"vidDrumBea1")), vids);
	}
}
