/*
 * Starts the app from the splash screen and takes the MainActivity it launches. It waits for the
 * first page's list, then steps through every ViewPager page, printing the page title and one line
 * per row. Finally it returns to page 0 and draws the window into a PNG.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.SplashActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app as Android would, in Robolectric, on the stub
 * server; prints what the main screen shows and saves a screenshot to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends HostedCase {
	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + AppHost.baseUrl());
		Robolectric.buildActivity(SplashActivity.class).setup();
		final MainActivity main = host.startedActivity(MainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		page(main, 2);
		final ListView popular = page(main, 0);
		// Rows load asynchronously, so the walk below starts only once page 0 has data.
		host.waitFor(() -> items(popular).size() > 0);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			host.waitFor(() -> true);
			System.out.println("== " + pager.getAdapter().getPageTitle(i));
			DataList rows = items(page(main, i));
			for (int r = 0; r < rows.size(); r++) {
				DataInfo row = rows.get(r);
				// Rows with a "name" key print name and count; all other rows print title, author
				// and view count.
				System.out.println("  " + (row.containsKey("name") ? row.getString("name") + "  " + row.getString("cnt")
						: row.getString("title") + "  " + row.getString("author") + "  " + row.getString("view_count")));
			}
		}
		pager.setCurrentItem(0);
		host.waitFor(() -> true);

		View root = main.getWindow().getDecorView();
		// The decor view must already have been laid out, since createBitmap rejects a zero width
		// or height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target directory must already exist, or FileOutputStream throws.
		File file = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
