/*
 * Checks the player service and screen: play() opens the popular list, taps a row and waits until
 * that row is the one playing. The other helpers read a row's vid, let the current media run to
 * its end in simulated time, and read the media player's source URI. The tests cover moving
 * through the list with history, the three repeat modes and shuffle, and the stream being reloaded
 * when quality or music mode changes.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.activity.PopularVideoActivity;
import com.telvomex.mtplayer.player.VideoService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlayerTest extends HostedCase {
	/**
	 * The host's video service, fetched in setUp and shared by every check in a test.
	 */
	VideoService service;
	MetubePlayerActivity player;
	ListView list;

	@Before
	public void setUp() throws Exception {
		service = host.videoService();
	}

	/** Plays row i of the popular videos in the player screen, as a tap on the row does. */
	void play(int i) throws Exception {
		final ListView popular = (ListView) Robolectric.buildActivity(PopularVideoActivity.class).setup().get()
				.findViewById(android.R.id.list);
		host.waitFor(() -> items(popular).size() == 12);
		AppHost.row(popular, i).findViewById(R.id.click_area).performClick();
		player = host.startedActivity(MetubePlayerActivity.class);
		list = (ListView) player.findViewById(android.R.id.list);
		waitPlaying(i);
	}

	/** Waits until the service plays row i and the screen marks it. */
	void waitPlaying(final int i) throws Exception {
		// The service's position and playing state and the row's is_play flag must all agree
		// before the wait ends, so the service and the screen are both known to have caught up.
		host.waitFor(() -> service.getCurrentPos() == i && service.isPlaying()
				&& items(list).get(i).getString("is_play").equals("1"));
	}

	String vid(int i) {
		return items(list).get(i).getString("vid");
	}

	void complete() {
		// Idling the main looper for MEDIA_DURATION lets the current media reach its end, so
		// completion handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION));
	}

	String stream() {
		return shadowOf(service.getMediaPlayer()).getSourceUri().toString();
	}

	@Test
	public void playsTheListAndRecordsHistoryThenNextAndPrevious() throws Exception {
		play(0);
		// Row 0 starts on a media URL under the host's base address, and its vid becomes the
		// newest history entry.
		assertEquals(AppHost.baseUrl() + "/media/vidCatPlay1/36", stream());
		assertEquals("vidCatPlay1", ((MetubeApplication) player.getApplication()).dbHandler.getRecentHistory()
				.get(0).getString("vid"));

		complete();
		// On completion the service moves on to row 1, which then heads the history.
		waitPlaying(1);
		assertEquals(vid(1), ((MetubeApplication) player.getApplication()).dbHandler.getRecentHistory()
				.get(0).getString("vid"));

		// The rewind action sent to the service goes back from row 1 to row 0.
		player.startService(new Intent(player.getString(R.string.ACTION_REWIND)).setPackage(player.getPackageName()));
		waitPlaying(0);
	}

	@Test
	public void repeatModesDecideWhatFollowsTheLastRowAndShuffleKeepsTheCurrentRow() throws Exception {
		// Row 11 is the last of twelve, so each repeat mode shows what it does at the end of the
		// list.
		play(11);
		View repeat = player.findViewById(R.id.repeat_btn);
		repeat.performClick();
		assertEquals(1, service.getRepeatMode());
		// In mode 1 completion of the last row stops playback and the position stays at 11.
		complete();
		host.waitFor(() -> !service.isPlaying());
		assertEquals(11, service.getCurrentPos());

		repeat.performClick();
		assertEquals(2, service.getRepeatMode());
		// Mode 2 replays row 11 after completion, once playback is restarted.
		service.start();
		waitPlaying(11);
		complete();
		waitPlaying(11);

		repeat.performClick();
		assertEquals(0, service.getRepeatMode());
		// Mode 0 wraps from the last row back to row 0.
		complete();
		host.waitFor(() -> service.getCurrentPos() == 0 && service.isPlaying());
		assertEquals("vidCatPlay1", service.getCurrent().getString("vid"));

		String current = service.getCurrent().getString("vid");
		player.findViewById(R.id.shuffle_btn).performClick();
		assertTrue(service.getShuffle());
		// Turning shuffle on keeps the current row playing and puts it at position 0.
		assertEquals(current, service.getCurrent().getString("vid"));
		// the current row leads the shuffled list, so the shuffled rows play after it
		assertEquals(0, service.getCurrentPos());
	}

	@Test
	public void qualityAndMusicModeReloadTheStream() throws Exception {
		play(0);
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		player.findViewById(R.id.fullscreen).performClick();
		// The quality choice sits in a popup window; picking id4 stores quality 3 and the stream
		// reloads with a URL ending in 22.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id4).performClick();
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(player).getString("quality", ""));
		host.waitFor(() -> service.isPlaying() && stream().endsWith("/22"));

		// The toggle turns on music_mode, and playback resumes with the music image shown while a
		// media player remains.
		player.findViewById(R.id.toggleVideo).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(player).getBoolean("music_mode", false));
		host.waitFor(() -> service.isPlaying() && player.findViewById(R.id.music_img).getVisibility() == View.VISIBLE);
		assertFalse(player.findViewById(R.id.music_img).getVisibility() != View.VISIBLE);
		assertNotEquals(null, service.getMediaPlayer());
	}
}
