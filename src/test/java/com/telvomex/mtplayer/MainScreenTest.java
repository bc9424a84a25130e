package com.telvomex.mtplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void launcherOpensMainScreenWithPopularRows() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(com.telvomex.mtplayer.R.id.pager);
		host.waitFor(() -> pager.getChildCount() > 1);
		final ListView popular = (ListView) pager.getChildAt(1).findViewById(android.R.id.list);
		host.waitFor(() -> popular.getAdapter() != null && popular.getAdapter().getCount() > 1);
		System.out.println(popular.getAdapter().getCount());
	}
}
