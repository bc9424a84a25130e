/*
 * Robolectric tests that drive the app's activities and broadcasts and check three outcomes. The
 * settings chosen in PreferencesActivity decide which stream the background VideoService plays.
 * The server's notice dialog appears on one start and not after it has been closed. A pushed
 * notice and the alarm each post a notification. Every test waits through host.waitFor for the
 * loading, playback or posting it depends on before it asserts.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.PopularVideoActivity;
import com.telvomex.mtplayer.activity.PreferencesActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.fragment.DialogNoticeFragment;
import com.telvomex.mtplayer.player.VideoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsAndNoticeTest extends HostedCase {
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsChangeWhatThePlayerReads() throws Exception {
		// The preferences must be changed before PopularVideoActivity is built, since the test
		// expects the later player calls to see them.
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		((ListPreference) settings.findPreference("quality")).setValue("3");
		((CheckBoxPreference) settings.findPreference("music_mode")).setChecked(true);

		final PopularVideoActivity popular = Robolectric.buildActivity(PopularVideoActivity.class).setup().get();
		final ListView list = (ListView) popular.findViewById(android.R.id.list);
		// The list fills asynchronously, and playing needs its first row.
		host.waitFor(() -> items(list).size() > 0);
		assertTrue(popular.isMusicMode());
		popular.doPlayBackground(new DataInfo("where", "0"), items(list).get(0));
		final VideoService service = host.videoService();
		host.waitFor(() -> service.isPlaying());
		// The source must end in a video id and format 22, which is the stream expected for
		// quality "3".
		assertTrue(shadowOf(service.getMediaPlayer()).getSourceUri().toString().endsWith("/vidCatPlay1/22"));
	}

	@Test
	public void theServerNoticeShowsOncePerVersion() throws Exception {
		final MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.waitFor(() -> first.getFragment(DialogNoticeFragment.FRAGMENT_NAME) != null);
		DialogFragment notice = (DialogFragment) first.getFragment(DialogNoticeFragment.FRAGMENT_NAME);
		assertEquals("New version is out", ((TextView) notice.getView().findViewById(R.id.text)).getText().toString());
		notice.getView().findViewById(R.id.close_btn).performClick();
		// Closing the dialog stores "1" under "alarm3" in the application data, and the second
		// start below is expected to see it and skip the notice.
		assertEquals("1", ((MetubeApplication) first.getApplication()).getData("alarm3"));

		final MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView popular = (ListView) second.findViewById(android.R.id.list);
		// Waiting for all 10 popular rows gives the start-up requests time to finish, so an absent
		// dialog is not just a late one.
		host.waitFor(() -> items(popular).size() == 10);
		assertNull(second.getFragment(DialogNoticeFragment.FRAGMENT_NAME));
	}

	/**
	 * Returns the first posted notification whose title extra equals title, or null if there is
	 * none; title must not be null.
	 */
	static Notification titled(NotificationManager nm, String title) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		}
		return null;
	}

	@Test
	public void aPushedNoticeAndTheAlarmBecomeNotifications() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The C2DM receive action carries a JSON "data" extra whose "notice" command supplies the
		// notification's title and content.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data",
				"{\"command\":\"notice\",\"data\":{\"action\":\"\",\"title\":\"Hello\",\"bigText\":\"All new\","
						+ "\"content\":\"New videos\",\"uri\":\"\"}}"));
		host.waitFor(() -> titled(nm, "Hello") != null);
		assertEquals("New videos", titled(nm, "Hello").extras.getString(Notification.EXTRA_TEXT));

		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		host.waitFor(() -> titled(nm, "Youtube video player") != null);
		// The alarm's notification must be the one posted under id 456.
		assertEquals(titled(nm, "Youtube video player"), shadowOf(nm).getNotification(456));
	}
}
