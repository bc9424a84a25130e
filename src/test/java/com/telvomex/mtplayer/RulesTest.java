/*
 * Exercises the lower layers directly, without the hosted screens: the database handler's
 * counting, numbering, ordering and upgrade, ArrangeFragment joining downloaded pieces, conversion
 * of JSON, maps and lists into DataInfo and DataList, and the Util helpers. Each test works from
 * the application context in the field. video builds rows with a title, an orderseq and a
 * play_time of 100. piece writes a numbered run of bytes to a cache file named after the vid and
 * its start offset.
 */
package com.telvomex.mtplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.player.ArrangeFragment;
import com.telvomex.mtplayer.player.FileCache;
import com.telvomex.mtplayer.sqlite.DatabaseHandler;
import com.telvomex.mtplayer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the database, joining download pieces, data conversions, Util. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * The fixed play_time of 100 makes three playlist rows add up to 300.
	 */
	DataInfo video(String vid, String orderseq) {
		DataInfo data = new DataInfo("vid", vid);
		data.set("title", vid);
		data.set("orderseq", orderseq);
		data.set("play_time", 100);
		return data;
	}

	@Test
	public void databaseCountsHitsNumbersBoxesAndOrdersPlaylists() {
		DatabaseHandler db = new DatabaseHandler(context);
		db.hitHistory(video("a", ""));
		db.hitHistory(video("a", ""));
		db.hitHistory(video("b", ""));
		// Two hits on a and one on b put a first, with a hit count of 2.
		assertEquals("a", db.getHitHistory().get(0).getString("vid"));
		assertEquals("2", db.getHitHistory().get(0).getString("hit"));

		// A fresh database already holds one box, so the first insert gets 2; after box 2 is
		// deleted the next insert gets 3, not 2 again.
		assertEquals(2, db.myboxInsert("one"));
		db.myboxDelete("2");
		assertEquals(3, db.myboxInsert("two"));

		DataList rows = new DataList(Arrays.asList(video("x", "10"), video("y", "30"), video("z", "20")));
		db.playlistInsert("3", rows);
		db.playlistInsert("3", new DataList(Arrays.asList(video("x", "99"))));
		DataList list = db.playlistList("3");
		// Rows come highest orderseq first: y 30, z 20, x 10; the second insert of x adds no row
		// and leaves x last, so the count stays 3.
		assertEquals(Arrays.asList("y", "z", "x"),
				Arrays.asList(list.get(0).getString("vid"), list.get(1).getString("vid"), list.get(2).getString("vid")));
		assertEquals("3", db.playlistCount("3").getString("cnt"));
		assertEquals("300", db.playlistCount("3").getString("play_time"));
		// Only playlist 3 has rows, so the all-playlist count has one entry and playlist 1 is
		// empty.
		assertEquals(1, db.playlistCount().size());
		assertTrue(db.playlistCount("1").isEmpty());

		// downloads are listed by their orderseq, which a drop rewrites, not by when they came
		db.downloadedInsert(video("old", ""));
		db.downloadedInsert(video("new", ""));
		// old gets an earlier reg_date yet still leads, because its orderseq 2 is higher than
		// new's 1.
		db.getWritableDatabase().execSQL("update downloadedlist set reg_date=? where vid=?", new Object[] { "20140101000000", "old" });
		db.downloadedUpdate("old", "2");
		db.downloadedUpdate("new", "1");
		assertEquals("old", db.downloadedList().get(0).getString("vid"));

		DataInfo artist = new DataInfo("artist_sq", "5");
		artist.set("name_ko", "a5");
		db.artistInsert(artist);
		assertEquals("a5", db.artistSelect("5").getString("name_ko"));
		assertEquals(1, db.artistList().size());
		DataInfo club = new DataInfo("club_sq", "3");
		club.set("name", "c3");
		db.clubInsert(club);
		assertEquals("c3", db.clubSelect("3").getString("name"));
		db.clubMemberInsert("3", "1", "", "me");
		assertTrue(db.isJoinClub("3"));
		db.recommendInsert("youtube", "7");
		assertEquals("7", db.recommendSelect("youtube", "7").getString("sq"));
	}

	@Test
	public void anOlderDatabaseIsMadeAnew() {
		// Creates the metube database at version 1 with a one-column downloadedlist table; the
		// handler then gives the fresh contents of one box and no downloads.
		SQLiteDatabase old = context.openOrCreateDatabase("metube", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE table downloadedlist (vid text)");
		old.setVersion(1);
		old.close();
		DatabaseHandler db = new DatabaseHandler(context);
		assertEquals(1, db.myboxList().size());
		assertEquals(0, db.downloadedList().size());
	}

	/**
	 * Byte i holds from + i, truncated to a byte, so pieces at different offsets fit one
	 * continuous run: bytes(100, 50) equals the last fifty bytes of bytes(0, 150).
	 */
	byte[] bytes(int from, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (from + i);
		}
		return b;
	}

	File piece(String vid, int start, int length) throws Exception {
		// Pieces live in the vid's cache home, named vid_start, where ArrangeFragment reads them.
		File f = new File(new FileCache(context, vid).getCacheHome(), vid + "_" + start);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes(start, length));
		out.close();
		return f;
	}

	@Test
	public void piecesAreJoinedOverlapsCutAndAGapRefused() throws Exception {
		// Adjacent pieces 0 to 99 and 100 to 149 join into the full 150 bytes.
		piece("v1", 0, 100);
		piece("v1", 100, 50);
		new ArrangeFragment(context, "v1", 150).doArrange();
		assertArrayEquals(bytes(0, 150), Files.readAllBytes(new FileCache(context, "v1").getOriginFile().toPath()));

		// A 120-byte first piece overlaps the next one; the shared bytes 100 to 119 appear once in
		// the joined 150.
		piece("v2", 0, 120);
		piece("v2", 100, 50);
		new ArrangeFragment(context, "v2", 150).doArrange();
		assertArrayEquals(bytes(0, 150), Files.readAllBytes(new FileCache(context, "v2").getOriginFile().toPath()));

		// Bytes 80 to 99 are missing, so no origin file is built and the first piece is removed.
		File first = piece("v3", 0, 80);
		piece("v3", 100, 50);
		new ArrangeFragment(context, "v3", 150).doArrange();
		assertFalse(new FileCache(context, "v3").getOriginFile().exists());
		assertFalse(first.exists());
	}

	@Test
	public void jsonAndBundleValuesBecomeDataInfoAndDataList() throws Exception {
		// A nested object becomes a DataInfo, an array a DataList, and a JSON null stays as a key
		// that is present but blank.
		DataInfo info = new DataInfo(new JSONObject("{\"a\":{\"b\":1},\"l\":[{\"c\":\"d\"}],\"n\":null}"));
		assertEquals(1, ((DataInfo) info.get("a")).getInt("b"));
		assertEquals("d", ((DataList) info.get("l")).get(0).getString("c"));
		assertTrue(info.containsKey("n") && info.isBlank("n"));

		Map<String, Object> plain = new HashMap<String, Object>();
		plain.put("vid", "v");
		// Plain maps and DataInfo rows can be mixed in one DataList, and a null list gives an
		// empty one.
		DataList fromBundle = new DataList(Arrays.asList(plain, video("w", "")));
		assertEquals("v", fromBundle.get(0).getString("vid"));
		assertEquals("w", fromBundle.get(1).getString("vid"));
		assertTrue(new DataList((java.util.List) null).isEmpty());
		assertEquals("e", new DataList(new JSONArray("[{\"vid\":\"e\"}]")).get(0).getString("vid"));
		assertEquals("{\"vid\":\"v\"}", new DataInfo(plain).toJSONString());
	}

	@Test
	public void utilDurationsTimesDatesBase62AndHosts() {
		// PT1H2M3S is 3600 + 120 + 3 = 3723 seconds; a day counts 86400, so P1DT1S is 86401.
		assertEquals(3723, Util.parseYTDuration("PT1H2M3S".toCharArray()));
		assertEquals(45, Util.parseYTDuration("PT45S".toCharArray()));
		assertEquals(86401, Util.parseYTDuration("P1DT1S".toCharArray()));
		// Times drop the hour part when it is zero, 65 giving 1:05 and 3725 giving 1:02:05, and a
		// negative count shows 0:00.
		assertEquals("1:05", Util.getTimeString(context, 65));
		assertEquals("1:02:05", Util.getTimeString(context, 3725));
		assertEquals("0:00", Util.getTimeString(context, -1));
		assertEquals("2014.03.02", Util.getDateString("yyyyMMddHHmmss", "20140302101500", "yyyy.MM.dd"));
		assertEquals("", Util.getDateString("yyyyMMddHHmmss", "", "yyyy.MM.dd"));
		assertEquals(Util.getDate("20140302", "yyyyMMdd"),
				Util.getDate("2014-03-02", "yyyy-MM-dd"));
		// Base 62 digits reach Z at 61, so 62 carries over to 10; a leading zero in the decimal
		// input is ignored.
		assertEquals("Z", Util.getdecTo62("61"));
		assertEquals("10", Util.getdecTo62("62"));
		assertEquals("1", Util.getdecTo62("01"));
		// With metube.api set, hostUrl swaps the scheme and host for that base and keeps the path
		// and query; once it is cleared, URLs pass through unchanged.
		System.setProperty("metube.api", "http://127.0.0.1:1");
		assertEquals("http://127.0.0.1:1/complete/search?q=a", Util.hostUrl("http://suggestqueries.google.com/complete/search?q=a"));
		System.clearProperty("metube.api");
		assertEquals("http://a.b/c", Util.hostUrl("http://a.b/c"));
	}
}
