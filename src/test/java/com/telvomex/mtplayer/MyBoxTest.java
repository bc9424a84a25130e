/*
 * Tests the My box feature through the UI and the database together. The first test adds, renames
 * and deletes boxes, including the blank-name check. The second adds a search result's playlist to
 * a box, then reorders, deletes, swipes away and plays the box's rows. After each UI action it
 * compares the shown list with dbHandler's stored playlist.
 */
package com.telvomex.mtplayer;

import static com.telvomex.mtplayer.AppHost.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.telvomex.mtplayer.activity.FindActivity;
import com.telvomex.mtplayer.activity.MainActivity;
import com.telvomex.mtplayer.activity.MetubePlayerActivity;
import com.telvomex.mtplayer.activity.MyBoxPlayListActivity;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.fragment.DialogBoxAdd;
import com.telvomex.mtplayer.fragment.DialogMyBoxFragment;
import com.telvomex.mtplayer.fragment.FindYoutubeFragment;
import com.telvomex.mtplayer.fragment.MyBoxFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyBoxTest extends HostedCase {

	MainActivity main;
	ListView boxes;

	/** The main screen's My box page. */
	void openMyBox() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The page's list is looked up before the switch; page() waits until the pager has created
		// it.
		boxes = page(main, 1);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// The box rows load asynchronously, so at least one must be shown before use.
		host.waitFor(() -> items(boxes).size() > 0);
	}

	void saveBoxName(String name) throws Exception {
		// Add and Rename both open the same name dialog under DialogBoxAdd's fragment name.
		host.waitFor(() -> main.getFragment(DialogBoxAdd.FRAGMENT_NAME) != null);
		DialogFragment dialog = (DialogFragment) main.getFragment(DialogBoxAdd.FRAGMENT_NAME);
		((EditText) dialog.getView().findViewById(R.id.name)).setText(name);
		dialog.getView().findViewById(R.id.ok_btn).performClick();
		// A condition that is true at once still runs one pass of services and looper, letting the
		// save complete.
		host.waitFor(() -> true);
	}

	@Test
	public void boxesAreAddedRenamedDeletedAndCounted() throws Exception {
		openMyBox();
		assertEquals("Recent list", items(boxes).get(0).getString("name"));
		assertEquals("Playlist", items(boxes).get(1).getString("name"));

		shadowOf(main).clickMenuItem(R.id.mybox_add_item);
		// A name of spaces only must be refused with the blank-name toast and add no box.
		saveBoxName("   ");
		assertEquals(main.getString(R.string.box_blank_alrm), ShadowToast.getTextOfLatestToast());
		saveBoxName("Songs");
		assertEquals(3, items(boxes).size());
		assertEquals("Songs", items(boxes).get(2).getString("name"));
		// A new box starts with a count of "0".
		assertEquals("0", items(boxes).get(2).getString("cnt"));

		host.shownRow(boxes, 2).findViewById(R.id.menu_btn).performClick();
		host.clickPopupItem("Rename");
		saveBoxName("Tunes");
		((MyBoxFragment) main.getFragment("android:switcher:" + R.id.pager + ":1")).firstLoad();
		assertEquals("Tunes", items(boxes).get(2).getString("name"));

		host.shownRow(boxes, 2).findViewById(R.id.menu_btn).performClick();
		host.clickPopupItem("Delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the deletion posted by the confirm button before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, items(boxes).size());
		// The database keeps one box while the page shows two rows.
		assertEquals(1, ((MetubeApplication) main.getApplication()).dbHandler.myboxList().size());
	}

	@Test
	public void searchRowsGoIntoABoxAndTheBoxListIsEditedReorderedAndPlayed() throws Exception {
		final FindActivity find = Robolectric.buildActivity(FindActivity.class,
				new Intent().putExtra("query", "piano")).setup().get();
		// The playlist tab fills a child fragment; its list exists only once that fragment's view
		// is made.
		find.getFragment(FindYoutubeFragment.FRAGMENT_NAME).getView().findViewById(R.id.tab_playlist).performClick();
		host.waitFor(() -> find.getFragment(FindYoutubeFragment.FRAGMENT_NAME).getChildFragmentManager()
				.findFragmentById(R.id.tab_container).getView() != null);
		final ListView playlists = (ListView) find.getFragment(FindYoutubeFragment.FRAGMENT_NAME)
				.getChildFragmentManager().findFragmentById(R.id.tab_container).getView().findViewById(android.R.id.list);
		host.waitFor(() -> items(playlists).size() == 1);
		host.shownRow(playlists, 0).findViewById(R.id.menu_btn).performClick();
		// Adding a playlist row stores its videos; choosing item 0 in the box dialog puts them
		// into box "1".
		host.clickPopupItem("Add to My box");
		host.waitFor(() -> find.getFragment(DialogMyBoxFragment.FRAGMENT_NAME) != null
				&& find.getFragment(DialogMyBoxFragment.FRAGMENT_NAME).getView() != null);
		ListView choice = (ListView) find.getFragment(DialogMyBoxFragment.FRAGMENT_NAME).getView()
				.findViewById(android.R.id.list);
		choice.performItemClick(null, 0, 0);
		final MetubeApplication metube = (MetubeApplication) find.getApplication();
		// The playlist's three videos must all be stored, and the box's count must agree.
		host.waitFor(() -> metube.dbHandler.playlistList("1").size() == 3);
		assertEquals("3", metube.dbHandler.playlistCount("1").getString("cnt"));

		openMyBox();
		// the box's thumbnail leaves room for its name, count and menu
		assertTrue(host.shownRow(boxes, 1).findViewById(R.id.click_area).getWidth() > 0);
		assertTrue(host.shownRow(boxes, 1).findViewById(R.id.menu_btn).getWidth() > 0);
		host.shownRow(boxes, 1).findViewById(R.id.click_area).performClick();
		MyBoxPlayListActivity box = host.startedActivity(MyBoxPlayListActivity.class);
		final ListView list = (ListView) box.findViewById(android.R.id.list);
		host.waitFor(() -> items(list).size() == 3);

		// a row dragged over the others: the stored order follows the shown one
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(list)).drop(0, 2);
		for (int i = 0; i < 3; i++) {
			assertEquals(items(list).get(i).getString("vid"), metube.dbHandler.playlistList("1").get(i).getString("vid"));
		}

		shadowOf(box).clickMenuItem(4233);
		// The first menu click must bring up the checkbox area.
		assertEquals(android.view.View.VISIBLE, box.findViewById(R.id.checkbox_area).getVisibility());
		host.shownRow(list, 0).findViewById(R.id.checkbox).performClick();
		String deleted = items(list).get(0).getString("vid");
		shadowOf(box).clickMenuItem(4231);
		// Deleting the checked first row must remove it from both the list and the box.
		host.waitFor(() -> items(list).size() == 2);
		assertEquals(2, metube.dbHandler.playlistList("1").size());
		assertEquals(false, items(list).get(0).getString("vid").equals(deleted));

		DataList before = metube.dbHandler.playlistList("1");
		((DragSortListView.DropListener) drop.get(list)).drop(0, 1);
		DataList after = metube.dbHandler.playlistList("1");
		assertEquals(before.get(0).getString("vid"), after.get(1).getString("vid"));
		assertEquals(before.get(1).getString("vid"), after.get(0).getString("vid"));

		shadowOf(box).clickMenuItem(4232);
		shadowOf(box).clickMenuItem(4230);
		// The player is started with the box's rows in their new stored order and the box's name
		// as header.
		Intent player = shadowOf(box).getNextStartedActivity();
		assertEquals(MetubePlayerActivity.class.getName(), player.getComponent().getClassName());
		Bundle played = player.getBundleExtra("data");
		assertEquals(after.get(0).getString("vid"), ((DataList) played.getSerializable("list")).get(0).getString("vid"));
		assertEquals("Playlist", ((DataInfo) played.getSerializable("info")).getString("title"));
		Robolectric.buildActivity(MetubePlayerActivity.class, player).setup();
		host.waitFor(() -> host.videoService().isPlaying());
		// The player's source must be the stub server's media path for the first stored row.
		assertEquals(AppHost.baseUrl() + "/media/" + after.get(0).getString("vid") + "/36",
				shadowOf(host.videoService().getMediaPlayer()).getSourceUri().toString());

		// a row swiped away leaves the list and the box
		Field remove = DragSortListView.class.getDeclaredField("mRemoveListener");
		remove.setAccessible(true);
		((DragSortListView.RemoveListener) remove.get(list)).remove(0);
		assertEquals(1, items(list).size());
		// Swiping away the row must leave one row in both the list and the box.
		assertEquals(1, metube.dbHandler.playlistList("1").size());
	}
}
