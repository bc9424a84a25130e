package com.telvomex.mtplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.DownloadService;
import com.telvomex.mtplayer.player.VideoService;
import com.telvomex.stubserver.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the system's part that Robolectric leaves out: the stub server stands in for the network
 * (the "metube.api" setting points the app at it), started and bound services are created and
 * handed their intents, and MediaPlayer gets a media info for any data source, as a decoder would,
 * prepared after 100 ms of looper time.
 */
public class AppHost {
	public static final int MEDIA_DURATION = 60000;

	private static StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId = 0;

	public AppHost() throws Exception {
		// One stub server serves every test in the JVM. The lock keeps two hosts from starting two
		// servers.
		synchronized (AppHost.class) {
			if (server == null)
				server = StubServer.start();
		}
		// This is set on every construction because Util.hostUrl reads the property on each call.
		System.setProperty("metube.api", server.baseUrl());
		// Every data source gets a duration of MEDIA_DURATION ms and is prepared 100 ms after it
		// is set.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 100));
		// The services are created and registered before any activity binds, so bindService hands
		// out the instance that service() returns.
		bind(VideoService.class);
		bind(DownloadService.class);
	}

	public static String baseUrl() {
		return server.baseUrl();
	}

	private void bind(Class<? extends Service> cls) {
		Intent intent = new Intent(app, cls);
		// onBind runs once here, and its binder answers every later bind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service(cls.getName()).onBind(intent));
	}

	/** The running instance of a service of this app, created on first use. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(String className) {
		ServiceController<? extends Service> controller = services.get(className);
		if (controller == null) {
			try {
				// The service is only created. Start intents reach it through runServices.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(className, controller);
		}
		return (T) controller.get();
	}

	public VideoService videoService() {
		return service(VideoService.class.getName());
	}

	/** The activity the app started last, built and resumed as the system would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T startedActivity(Class<T> cls) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each started activity can be claimed
		// once.
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + intent);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The data rows a list shows, its header and footer rows left out. */
	public static DataList items(ListView list) {
		DataList items = new DataList();
		// A list with no adapter gives an empty DataList. Header and footer rows fail the DataInfo
		// test and are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DataInfo)
				items.add(list.getAdapter().getItem(i));
		}
		return items;
	}

	/** Row i of a list as the list would draw it, its listeners bound. */
	public static View row(ListView list, int i) {
		// A new view is built each time, with a null convertView. It is not the child shown on
		// screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** Row i of a list as laid out on the screen, once the list has drawn it. */
	public View shownRow(final ListView list, final int i) throws Exception {
		// An adapter position becomes a child index by subtracting the first visible position.
		waitFor(() -> list.getChildAt(i - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Clicks the item with this title in the popup menu shown last. */
	public void clickPopupItem(String title) throws Exception {
		ListView list = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
				list.performItemClick(null, i, i);
				// One looper step and one service pass let the click's effects land.
				waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	static View find(View view, Class<?> cls) {
		if (cls.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Destroys the services, as the system does when the app ends. A player thread still loading
	 * may race the service's own release (its Wi-Fi lock), which is no concern of the test.
	 */
	public void close() {
		for (ServiceController<? extends Service> controller : services.values()) {
			try {
				// A failure is printed, not thrown, so the remaining services are still destroyed
				// and the test result stands.
				controller.destroy();
			} catch (RuntimeException e) {
				System.out.println("closing " + controller.get() + ": " + e);
			}
		}
	}

	/** Hands every recorded startService intent to the service the manifest resolves it to. */
	public void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			ComponentName component = intent.getComponent();
			// An explicit component wins. Otherwise the service is found from the manifest by the
			// intent's action.
			String name = component != null ? component.getClassName() : info.serviceInfo.name;
			// Each delivery gets a new startId, counting from 1 across all services of this host.
			service(name).onStartCommand(intent, 0, ++startId);
		}
	}

	/**
	 * Runs the main looper (its clock 10 ms a step) and the services until the condition holds, for
	 * at most 15 seconds.
	 */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			runServices();
			// Looper time moves 10 ms per step while real time sleeps 20 ms, so background threads
			// and the stub server can answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			// The condition is checked after the step, so even a condition that is already true
			// runs the services and the looper once.
			Thread.sleep(20);
		}
	}
}
