/*
 * Drives VideoService's background and popup playback through the same entry points the app uses:
 * PopularVideoActivity's menu actions, switch broadcasts, media buttons, the sleep-timer dialog
 * and a play intent. Each test runs the service and main looper through AppHost.waitFor until the
 * expected player state appears.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telvomex.mtplayer.activity.PopularVideoActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.VideoService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class BackgroundPlayTest extends HostedCase {
	VideoService service;
	PopularVideoActivity popular;
	DataInfo row;
	DataList rows;
	DataInfo header;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The service was already created and bound by AppHost, so the activity talks to this same
		// instance.
		service = host.videoService();
		popular = Robolectric.buildActivity(PopularVideoActivity.class).setup().get();
		final ListView list = (ListView) popular.findViewById(android.R.id.list);
		// The popular list fills from the stub server; 12 data rows must arrive before any row is
		// used.
		host.waitFor(() -> items(list).size() == 12);
		rows = items(list);
		row = rows.get(0);
		// the header the row's menu builds
		header = new DataInfo("title", row.getString("title"));
		// Built to match the header that the row's menu builds, so getHeader can be compared by
		// title.
		header.set("where", 0);
	}

	void switchButton(String action) {
		// Limited to this package so only the app's own receiver handles the switch action.
		app.sendBroadcast(new Intent(VideoService.SWITCH_EVENT).setPackage(app.getPackageName()).putExtra("action", action));
	}

	@Test
	public void backgroundPlayIsDrivenByNotificationAndMediaButtonsUntilTheSleepTimer() throws Exception {
		popular.doPlayBackground(header, row);
		host.waitFor(() -> service.isPlaying());
		assertEquals(row.getString("title"), service.getHeader().getString("title"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Background play must post exactly one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		switchButton("toggle");
		host.waitFor(() -> !service.isPlaying());
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// A play/pause key-down resumes the paused player just as the toggle paused it.
		app.sendBroadcast(button);
		host.waitFor(() -> service.isPlaying());
		// the notification's play button shows "stop" again
		ImageView play = (ImageView) shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, null)
				.findViewById(R.id.an_play);
		assertEquals(R.drawable.icon_stop, shadowOf(play.getDrawable()).getCreatedFromResId());

		popular.showSetTimer();
		host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		RadioGroup times = (RadioGroup) dialog.findViewById(R.id.time_grop);
		// Child 1 of the radio group is the choice that the config intent below reports as 30
		// minutes (1800000 ms).
		times.getChildAt(1).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted click so the config intent is recorded as a started service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent config = shadowOf((android.app.Application) app).getNextStartedService();
		assertEquals(app.getString(R.string.ACTION_CONFIG), config.getAction());
		assertEquals(30 * 60 * 1000L, config.getLongExtra("timer", 0));
		// the half hour passes at once
		service.onStartCommand(config.putExtra("timer", 10L), 0, 1);
		host.waitFor(() -> service.getMediaPlayer() == null);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void repeatAllGoesFromTheLastRowBackToTheFirst() throws Exception {
		Bundle bundle = new Bundle();
		// Three rows with the last one selected, so a finished track has to wrap around.
		bundle.putSerializable("list", new DataList(rows.subList(0, 3)));
		bundle.putInt("selected", 2);
		bundle.putSerializable("info", header);
		app.startService(new Intent(app.getString(R.string.ACTION_PLAY)).setPackage(app.getPackageName())
				.putExtra("data", bundle));
		host.waitFor(() -> service.isPlaying() && service.getCurrentPos() == 2);
		// Advances looper time by the full media length so the shadow player completes the track
		// at position 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.MEDIA_DURATION));
		host.waitFor(() -> service.isPlaying() && service.getCurrentPos() == 0);
		// Position 0 is the first row, the same one the other tests play.
		assertEquals(row.getString("vid"), service.getCurrent().getString("vid"));
	}

	@Test
	public void popupPlayOpensTheFloatingWindowAndItsCloseButtonStopsIt() throws Exception {
		popular.doPlayPopup(header, row);
		// Hands the popup intent to the service, which adds its floating window.
		host.runServices();
		ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		View window = null;
		for (View v : wm.getViews()) {
			// Several views may be attached; the popup is the one holding the exit button.
			if (v.findViewById(R.id.exitBtn) != null)
				window = v;
		}
		host.waitFor(() -> service.isPlaying());
		// The loading indicator must be hidden once playing starts.
		assertEquals(View.GONE, window.findViewById(R.id.loading).getVisibility());

		window.findViewById(R.id.exitBtn).performClick();
		// The close button works synchronously: the player is released and the window removed with
		// no looper run.
		assertNull(service.getMediaPlayer());
		assertFalse(wm.getViews().contains(window));
	}
}
