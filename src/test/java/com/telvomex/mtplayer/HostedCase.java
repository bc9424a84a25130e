package com.telvomex.mtplayer;

import android.widget.ListView;

import com.telvomex.mtplayer.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app in Robolectric with the system's part played by AppHost. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedCase {
	AppHost host;

	@Before
	public void startHost() throws Exception {
		// Each test gets a new host; the stub server inside it is shared.
		host = new AppHost();
	}

	@After
	public void closeHost() {
		host.close();
	}

	/** The list of the main screen's page i, once the pager has made it. */
	ListView page(final MainActivity main, final int i) throws Exception {
		// FragmentPagerAdapter tags a page as "android:switcher:<pager id>:<position>". The page
		// exists only once the pager has made it.
		host.waitFor(() -> main.getFragment("android:switcher:" + R.id.pager + ":" + i) != null);
		return (ListView) main.getFragment("android:switcher:" + R.id.pager + ":" + i).getView()
				.findViewById(android.R.id.list);
	}
}
