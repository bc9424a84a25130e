/*
 * Keeps the app's local SQLite store: downloaded videos, playlists grouped into named boxes, a
 * play history with hit counts, and artist, club, joined-club and recommendation rows.
 * SQLiteOpenHelper runs onCreate to build the eight tables the first time the file is opened. When
 * DATABASE_VERSION is above the stored version, it runs onUpgrade, which drops the tables and
 * calls onCreate again. The query and write methods each open a handle, run one query or a short
 * run of statements, copy result rows into DataInfo maps keyed by column name, and close the
 * handle before returning, so no cursor or connection is shared between calls. Many methods
 * swallow exceptions, so a failed read returns an empty or partial result and a failed write does
 * nothing.
 */
package com.telvomex.mtplayer.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvomex.mtplayer.R;
import com.telvomex.mtplayer.data.DataInfo;
import com.telvomex.mtplayer.data.DataList;
import com.telvomex.mtplayer.util.Util;

/**
 * One instance can serve many calls: each method closes the handle it opened, and the next
 * getReadableDatabase or getWritableDatabase call opens the file again.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "metube";

	private Context context;

	/**
	 * The context is kept because onCreate reads a string resource for the default box.
	 */
	public DatabaseHandler(Context context) {
		// Passing null as the cursor factory keeps the default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 다운로드
		String createTableSql = "CREATE table downloadedlist (vid text "
				+ ",title TEXT " + ", thumbnail text" + ", orderseq INTEGER"
				+ ",reg_date text" + ", media text " + ",play_time integer "
				+ ",url text" + ",author text" + ",has_cc text"
				+ ",published_at text" + ",file_size text" + ",itag text " + "," +
				"PRIMARY KEY ( vid ))";

		// onCreate runs inside the helper's own transaction on first open, so a statement that
		// fails leaves no partial schema. vid is the primary key here, so a video appears at most
		// once in the download list.
		db.execSQL(createTableSql);
		// Backs the order by orderseq used by downloadedList.
		db.execSQL("CREATE index downloadedlist_idx1  ON downloadedlist (orderseq asc)");

		// 재생목록
		createTableSql = "CREATE table playlist (mybox_id integer not null"
				+ ",vid text "
				+ ",title TEXT "
				+ ", thumbnail text"
				+ ", orderseq INTEGER"
				+ ",reg_date text"
				+ ", media text "
				+ ",play_time integer "
				+ ",url text"
				+ ",author text"
				+ ",has_cc text"
				+ ",published_at text"
				+ "," 
				+ "PRIMARY KEY ( mybox_id,vid ))";

		// The composite key (mybox_id, vid) lets the same video sit in several boxes, but only
		// once in each box.
		db.execSQL(createTableSql);
		// Matches playlistList, which filters on mybox_id and then orders by orderseq.
		db.execSQL("CREATE index playlist_idx1  ON playlist (mybox_id asc,orderseq asc)");
		// Serves lookups by vid alone, as in isSavedPlaylist, which the first index cannot do
		// because it leads with mybox_id.
		db.execSQL("CREATE index playlist_idx2  ON playlist (vid asc)");

		// 감상기록
		createTableSql = "CREATE table history (title text"
				+ ",thumbnail text"
				+ ",vid text"
				+ ",url text"
				+ ",description text"
				+ ",hit integer"
				+ ",hit_date text"
				+ ",reg_date text"
				+ ",play_time integer"
				+ ",author text"
				+ ",has_cc text"
				+ ",published_at text"
				+ "," 
				+ "PRIMARY KEY ( vid ))";

		// vid is the key here as well. Because of that key, addHistory's insert fails for a video
		// already played, and hitHistory then takes the update path.
		db.execSQL(createTableSql);
		// Serves the newest-first order of getRecentHistory.
		db.execSQL("CREATE index history_idx1  ON history (hit_date ASC)");
		// Serves getHitHistory, which orders by hit.
		db.execSQL("CREATE index history_idx2  ON history (hit asc,hit_date ASC)");

		// 마이박스
		createTableSql = "CREATE table mybox (mybox_id INTEGER PRIMARY KEY AUTOINCREMENT not null"
				+ ", name text)";
		// AUTOINCREMENT ids are never handed out twice, so a box created after a deletion cannot
		// take the removed box's id.
		db.execSQL(createTableSql);
		// Backs the order by name in myboxList and myboxListCart.
		db.execSQL("CREATE index mybox_idx1  ON mybox (name ASC)");

		// 아티스트, 클럽, 가입한 클럽, 추천
		db.execSQL("CREATE table artist (artist_sq integer, name_ko text, name_eg text, birthday text"
				+ ", group_yn text, nation text, reg_date text, field text, field_sub text, company text"
				+ ", site text, nickname text, debut_date text, club_cnt integer, pf_img text"
				+ ", recom_cnt integer, remark_cnt integer, product_cnt integer)");
		// The artist table above and the club, myclub and recommend tables here have no primary
		// key or unique constraint. Inserting the same artist, club, joined club or recommendation
		// twice therefore stores two rows.
		db.execSQL("CREATE table club (club_sq text, pre_img text, name text, nickname text"
				+ ", reg_date text, artist_sq text, artist_name text)");
		db.execSQL("CREATE table myclub (club_sq text, grade text, reg_date text, name text)");
		db.execSQL("CREATE table recommend (service text, sq text)");

		// 내 재생목록 데이터 입력
		ContentValues values = new ContentValues();
		// This is the first insert into a fresh mybox table, so under AUTOINCREMENT it gets
		// mybox_id 1. Every new or rebuilt database starts with one box, named from the
		// playlist_lbl resource for the device's current locale.
		values.put("name", context.getResources().getString(R.string.playlist_lbl));
		db.insert("mybox", null, values);
	}

	/**
	 * Records one play of a video. addHistory tries to insert a new row with hit 1. Only when that
	 * insert reports failure, as it does when the vid already exists, is the existing row's count
	 * raised. Example: the first play inserts hit 1; the second and third plays update it to 2 and
	 * then 3, each refreshing hit_date while reg_date keeps the first play's stamp.
	 */
	public void hitHistory(DataInfo data) {
		if (!addHistory(data)) {
			updateHistory(data.getString("vid"));
		}
	}

	/**
	 * Adds one to hit and sets hit_date to the current stamp for the given vid. The stamp is
	 * placed into the SQL text and vid is bound as a parameter. If no row has that vid, the update
	 * changes nothing and raises no error.
	 */
	private void updateHistory(String vid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL("update history set hit=hit+1, hit_date='"
					+ Util.getDateString("yyyyMMddHHmmss") + "' where vid=?",
					new Object[] { vid });
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	// 선택한 감상기록 정보
	@SuppressWarnings("unused")
	private DataInfo getHistory(String vid) {
		DataInfo data = new DataInfo();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select title,thumbnail,vid,url,description,sort_order,reg_date,play_time from history where vid=?",
						new String[] { String.valueOf(vid) });
		try {
			if (mCursor.moveToFirst()) {
				data.set("title", mCursor.getString(0));
				data.set("thumbnail", mCursor.getString(1));
				data.set("vid", mCursor.getString(2));
				data.set("url", mCursor.getString(3));
				data.set("description", mCursor.getString(4));
				data.set("sort_order", mCursor.getString(5));
				data.set("reg_date", mCursor.getString(6));
				data.set("play_time", mCursor.getString(7));
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return data;
	}

	// 최근 감상기록
	public DataList getRecentHistory() {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		// hit_date comes from the yyyyMMddHHmmss pattern, whose fields run from year down to
		// second, so sorting the text descending puts the latest play first. LIMIT 0, 1000 skips
		// no rows and returns at most 1000.
		Cursor mCursor = db
				.rawQuery(
						"select title,thumbnail,vid,url,description,hit,hit_date,reg_date ,play_time from history  order by hit_date desc LIMIT 0, 1000",
						null);
		try {
			// moveToFirst is false on an empty table, so the list comes back empty. An exception
			// thrown mid-loop is swallowed, and the rows already added are still returned.
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("title", mCursor.getString(0));
					data.set("thumbnail", mCursor.getString(1));
					data.set("vid", mCursor.getString(2));
					data.set("url", mCursor.getString(3));
					data.set("description", mCursor.getString(4));
					// Integer columns such as hit and play_time are read with getString, so
					// callers get text; a hit of 3 arrives as "3".
					data.set("hit", mCursor.getString(5));
					data.set("hit_date", mCursor.getString(6));
					data.set("reg_date", mCursor.getString(7));
					data.set("play_time", mCursor.getString(8));
					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			// The cursor is closed before the database handle, and both are released whether or
			// not the loop threw.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return dataList;
	}

	// 자주 감상한 기록
	public DataList getHitHistory() {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Rows are ordered by hit alone, so videos with equal counts come back in no guaranteed
		// order; at most 1000 rows are returned.
		Cursor mCursor = db
				.rawQuery(
						"select title,thumbnail,vid,url,description,hit,hit_date,reg_date,play_time  from history order by hit desc LIMIT 0, 1000",
						null);
		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("title", mCursor.getString(0));
					data.set("thumbnail", mCursor.getString(1));
					data.set("vid", mCursor.getString(2));
					data.set("url", mCursor.getString(3));
					data.set("description", mCursor.getString(4));
					data.set("hit", mCursor.getString(5));
					data.set("hit_date", mCursor.getString(6));
					data.set("reg_date", mCursor.getString(7));
					data.set("play_time", mCursor.getString(8));
					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}
		return dataList;
	}
	
	// 감상기록 추가
	private boolean addHistory(DataInfo data) {
		boolean ret = true;
		long retval = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("title", data.getString("title"));
			values.put("thumbnail", data.getString("thumbnail"));
			values.put("vid", data.getString("vid"));
			values.put("url", data.getString("url"));
			values.put("description", data.getString("description"));
			// A new row always starts at one play; later plays are counted by updateHistory.
			values.put("hit", 1);
			// author, has_cc and published_at exist in the table but are not filled here, so
			// history rows keep them null.
			values.put("play_time", data.getString("play_time"));
			values.put("hit_date", Util.getDateString("yyyyMMddHHmmss"));
			values.put("reg_date", Util.getDateString("yyyyMMddHHmmss"));
			// SQLiteDatabase.insert returns the new rowid, or -1 on a constraint error instead of
			// throwing. A vid that is already present therefore leaves retval at -1, and so does
			// an exception thrown earlier in the block. Either case makes this method return
			// false.
			retval = db.insert("history", null, values);

		} catch (Exception e) {
		} finally {
			db.close();
		}

		if (retval == -1) {
			ret = false;
		}
		return ret;
	}

	// 내 재생목록 저장 여부
	public boolean isSavedPlaylist(String vid) {
		boolean ret = false;
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			db = this.getReadableDatabase();
			// Searches every box, not one: the result is true as soon as any playlist row has this
			// vid.
			mCursor = db.rawQuery(
					"select vid from playlist  where vid=?",
					new String[] { String.valueOf(vid) });
			if (mCursor.moveToFirst()) {
				ret = true;
			}

			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		} catch (Exception e) {

		} finally {
			db.close();
		}

		return ret;
	}

	/**
	 * Returns one summary per box that holds at least one video: its entry count and its summed
	 * play_time. Boxes with no playlist rows form no group and are absent from the list. Example:
	 * box 1 with play_time values 120 and 300 yields mybox_id "1", cnt "2" and play_time "420".
	 */
	public DataList playlistCount() {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT mybox_id,count(*) cnt,sum(play_time) play_time, max(vid) vid FROM playlist group by mybox_id",
						null);
		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("mybox_id", mCursor.getString(0));
					data.set("cnt", mCursor.getString(1));
					data.set("play_time", mCursor.getString(2));
					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return dataList;
	}

	/**
	 * Gives the same summary for a single box, plus min(thumbnail), the lowest thumbnail string in
	 * text order. The where and group by leave at most one row, so the loop sets the fields once.
	 * An empty or unknown box returns a DataInfo with no keys set. String.valueOf turns a null id
	 * into the text "null", which matches no box.
	 */
	public DataInfo playlistCount(final String myboxId) {
		DataInfo data = new DataInfo();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"SELECT mybox_id,count(*) cnt,sum(play_time) play_time, min(thumbnail) thumbnail FROM playlist where mybox_id=? group by mybox_id",
						new String[] { String.valueOf(myboxId) });
		try {
			if (mCursor.moveToFirst()) {
				do {
					data.set("mybox_id", mCursor.getString(0));
					data.set("cnt", mCursor.getString(1));
					data.set("play_time", mCursor.getString(2));
					data.set("thumbnail", mCursor.getString(3));

				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}
		return data;
	}

	// 선택한 아티스트 정보
	public DataInfo artistSelect(String artist_sq) {
		DataInfo data = new DataInfo();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select artist_sq,name_ko,name_eg,birthday,group_yn,nation,reg_date,field,field_sub,company,site,nickname,debut_date,club_cnt,pf_img,recom_cnt,remark_cnt,product_cnt from artist  where artist_sq=?",
						new String[] { String.valueOf(artist_sq) });

		// Unlike the history readers, this method catches no errors, so a failing query reaches
		// the caller. An unknown artist_sq leaves the returned DataInfo empty.
		if (mCursor.moveToFirst()) {
			data.set("artist_sq", mCursor.getString(0));
			data.set("name_ko", mCursor.getString(1));
			data.set("name_eg", mCursor.getString(2));
			data.set("birthday", mCursor.getString(3));
			data.set("group_yn", mCursor.getString(4));
			data.set("nation", mCursor.getString(5));
			data.set("reg_date", mCursor.getString(6));
			data.set("field", mCursor.getString(7));
			data.set("field_sub", mCursor.getString(8));
			data.set("company", mCursor.getString(9));
			data.set("site", mCursor.getString(10));
			data.set("nickname", mCursor.getString(11));
			data.set("debut_date", mCursor.getString(12));
			data.set("club_cnt", mCursor.getString(13));
			data.set("pf_img", mCursor.getString(14));
			data.set("recom_cnt", mCursor.getString(15));
			data.set("remark_cnt", mCursor.getString(16));
			data.set("product_cnt", mCursor.getString(17));
		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		db.close();

		return data;
	}

	// 아티스트 전체 리스트
	public DataList artistList() {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorted by name_ko in SQLite's default binary text order. Errors pass to the caller here
		// as well.
		Cursor mCursor = db
				.rawQuery(
						"select artist_sq,name_ko,name_eg,birthday,group_yn,nation,reg_date,field,field_sub,company,site,nickname,debut_date,club_cnt,pf_img,recom_cnt,remark_cnt,product_cnt from artist  order by name_ko asc",
						null);

		if (mCursor.moveToFirst()) {
			do {
				DataInfo data = new DataInfo();
				data.set("artist_sq", mCursor.getString(0));
				data.set("name_ko", mCursor.getString(1));
				data.set("name_eg", mCursor.getString(2));
				data.set("birthday", mCursor.getString(3));
				data.set("group_yn", mCursor.getString(4));
				data.set("nation", mCursor.getString(5));
				data.set("reg_date", mCursor.getString(6));
				data.set("field", mCursor.getString(7));
				data.set("field_sub", mCursor.getString(8));
				data.set("company", mCursor.getString(9));
				data.set("site", mCursor.getString(10));
				data.set("nickname", mCursor.getString(11));
				data.set("debut_date", mCursor.getString(12));
				data.set("club_cnt", mCursor.getString(13));
				data.set("pf_img", mCursor.getString(14));
				data.set("recom_cnt", mCursor.getString(15));
				data.set("remark_cnt", mCursor.getString(16));
				data.set("product_cnt", mCursor.getString(17));
				dataList.add(data);
			} while (mCursor.moveToNext());
		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		db.close();

		return dataList;
	}

	/**
	 * Inserts each entry through the single-row overload, so each row opens and closes its own
	 * handle with no surrounding transaction. A row that fails is logged and the rest still go in.
	 * A null list inserts nothing, because the loop condition tests for null before calling
	 * size().
	 */
	public void artistInsert(DataList dataList) {
		for (int i = 0; dataList != null && i < dataList.size(); i++) {
			DataInfo data = dataList.get(i);
			artistInsert(data);
		}
	}

	// 아티스트 등록
	public void artistInsert(DataInfo artist) {
		System.out.println(artist);
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// artist_sq and the four count fields are put through getInt; the other fields go
			// through getString.
			values.put("artist_sq", artist.getInt("artist_sq"));
			values.put("name_ko", artist.getString("name_ko"));
			values.put("name_eg", artist.getString("name_eg"));
			values.put("birthday", artist.getString("birthday"));
			values.put("group_yn", artist.getString("group_yn"));
			values.put("nation", artist.getString("nation"));
			values.put("reg_date", artist.getString("reg_date"));
			values.put("field", artist.getString("field"));
			values.put("field_sub", artist.getString("field_sub"));
			values.put("company", artist.getString("company"));
			values.put("site", artist.getString("site"));
			values.put("nickname", artist.getString("nickname"));
			values.put("debut_date", artist.getString("debut_date"));
			values.put("club_cnt", artist.getInt("club_cnt"));
			values.put("pf_img", artist.getString("pf_img"));
			values.put("recom_cnt", artist.getInt("recom_cnt"));
			values.put("remark_cnt", artist.getInt("remark_cnt"));
			values.put("product_cnt", artist.getInt("product_cnt"));
			// The artist table has no key, so calling this again for the same artist adds a second
			// row rather than replacing the first.
			db.insert("artist", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 재생목록 삭제
	public void playlistDelete(String mybox_id, String vid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Both key parts are bound, so only the entry in that one box is removed; the same
			// video in other boxes stays.
			db.execSQL("delete from playlist where mybox_id=?"
					+ " and vid=?", new Object[] { mybox_id, vid });
		} catch (Exception e) {
		} finally {
			db.close();
		}

	}

	// 다운로드목록 삭제
	public void downloadedDelete(String vid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Removes only the database row; no file is touched here.
			db.execSQL("delete from downloadedlist where  vid=?", new Object[] { vid });
		} catch (Exception e) {
		} finally {
			db.close();
		}

	}

	// 다운로드목록
	public DataList downloadedList() {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		// orderseq is the millisecond time set by downloadedInsert unless downloadedUpdate has
		// replaced it, so descending order lists the highest value first.
		Cursor mCursor = db
				.rawQuery(
						"select vid ,title, thumbnail , orderseq,reg_date, media ,play_time,url,author,has_cc,published_at ,file_size, itag from downloadedlist order by orderseq desc",
						null);

		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("vid", mCursor.getString(0));
					data.set("title", mCursor.getString(1));
					data.set("thumbnail", mCursor.getString(2));
					data.set("orderseq", mCursor.getString(3));
					data.set("reg_date", mCursor.getString(4));
					data.set("media", mCursor.getString(5));
					data.set("play_time", mCursor.getString(6));
					data.set("url", mCursor.getString(7));
					data.set("author", mCursor.getString(8));
					data.set("has_cc", mCursor.getString(9));
					data.set("published_at", mCursor.getString(10));
					data.set("file_size", mCursor.getString(11));
					data.set("itag", mCursor.getString(12));

					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return dataList;
	}

	// 다운로드목록 선택
	public DataInfo downloadedSelect(String vid) {
		DataInfo data = new DataInfo();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select vid ,title, thumbnail , orderseq,reg_date, media ,play_time,url,author,has_cc,published_at ,file_size, itag from downloadedlist where vid=?",
						new String[] { String.valueOf(vid) });

		// An unknown vid leaves the DataInfo empty. As in artistSelect, errors are not caught
		// here.
		if (mCursor.moveToFirst()) {
			data.set("vid", mCursor.getString(0));
			data.set("title", mCursor.getString(1));
			data.set("thumbnail", mCursor.getString(2));
			data.set("orderseq", mCursor.getString(3));
			data.set("reg_date", mCursor.getString(4));
			data.set("media", mCursor.getString(5));
			data.set("play_time", mCursor.getString(6));
			data.set("url", mCursor.getString(7));
			data.set("author", mCursor.getString(8));
			data.set("has_cc", mCursor.getString(9));
			data.set("published_at", mCursor.getString(10));
			data.set("file_size", mCursor.getString(11));
			data.set("itag", mCursor.getString(12));
		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		db.close();

		return data;
	}

	// 마이박스 선택
	public DataInfo myboxSelect(String mybox_id) {
		DataInfo data = new DataInfo();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"select mybox_id,name from mybox where mybox_id=?",
				new String[] { String.valueOf(mybox_id) });

		// Returns an empty DataInfo when no box has this id.
		if (mCursor.moveToFirst()) {
			data.set("mybox_id", mCursor.getString(0));
			data.set("name", mCursor.getString(1));

		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		db.close();

		return data;
	}

	// 재생목록
	public DataList playlistList(String myboxId) {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Highest orderseq first within the one box. An error mid-read returns the rows gathered
		// so far.
		Cursor mCursor = db
				.rawQuery(
						"select mybox_id ,vid ,title, thumbnail , orderseq,reg_date, media ,play_time,url,author,has_cc,published_at from playlist where mybox_id=? order by orderseq desc",
						new String[] { String.valueOf(myboxId) });

		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("mybox_id", mCursor.getString(0));
					data.set("vid", mCursor.getString(1));
					data.set("title", mCursor.getString(2));
					data.set("thumbnail", mCursor.getString(3));
					data.set("orderseq", mCursor.getString(4));
					data.set("reg_date", mCursor.getString(5));
					data.set("media", mCursor.getString(6));
					data.set("play_time", mCursor.getString(7));
					data.set("url", mCursor.getString(8));
					data.set("author", mCursor.getString(9));
					data.set("has_cc", mCursor.getString(10));
					data.set("published_at", mCursor.getString(11));
					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}
		return dataList;
	}

	/**
	 * Stamps each entry with the target box id and then inserts it through the single-row
	 * overload. An entry whose vid is already in that box breaks the (mybox_id, vid) key. insert
	 * returns -1 instead of throwing, so that entry is skipped silently and the rest are added.
	 */
	public void playlistInsert(String mybox_id, DataList dataList) {
		if (dataList != null)
			System.out.println(dataList.size());
		for (int i = 0; dataList != null && i < dataList.size(); i++) {
			DataInfo data = dataList.get(i);
			data.set("mybox_id", mybox_id);
			System.out.println(data);
			playlistInsert(data);
		}
	}

	// 재생목록 등록
	public void playlistInsert(DataInfo playlist) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("mybox_id", playlist.getString("mybox_id"));
			values.put("vid", playlist.getString("vid"));
			values.put("title", playlist.getString("title"));
			values.put("thumbnail", playlist.getString("thumbnail"));
			// orderseq and reg_date are taken from the caller, unlike downloadedInsert, which
			// generates both.
			values.put("orderseq", playlist.getString("orderseq"));
			values.put("reg_date", playlist.getString("reg_date"));
			values.put("media", playlist.getString("media"));
			values.put("play_time", playlist.getString("play_time"));
			values.put("url", playlist.getString("url"));
			values.put("author", playlist.getString("author"));
			values.put("has_cc", playlist.getString("has_cc"));
			values.put("published_at", playlist.getString("published_at"));
			db.insert("playlist", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 다운로목록 등록
	public void downloadedInsert(DataInfo video) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("vid", video.getString("vid"));
			values.put("title", video.getString("title"));
			values.put("thumbnail", video.getString("thumbnail"));
			// Milliseconds since the epoch make a later download sort above earlier ones in
			// downloadedList's descending order. A download saved 1000 ms after another gets an
			// orderseq 1000 larger.
			values.put("orderseq", System.currentTimeMillis());
			values.put("reg_date", Util.getDateString("yyyyMMddHHmmss"));
			
			values.put("media", video.getString("media"));
			values.put("play_time", video.getString("play_time"));
			values.put("url", video.getString("url"));
			values.put("author", video.getString("author"));
			values.put("has_cc", video.getString("has_cc"));
			values.put("published_at", video.getString("published_at"));
			values.put("file_size", video.getString("file_size"));
			values.put("itag", video.getString("itag"));
			
			// A vid already in the list breaks the primary key. insert returns -1 without
			// throwing, so the old row and its orderseq stay unchanged.
			db.insert("downloadedlist", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 다운로드 목록 정렬 정보 변경
	public void downloadedUpdate(String vid, String orderseq) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// orderseq arrives as text. Because the column was declared INTEGER, SQLite stores
			// numeric text such as "42" as the number 42, so it still sorts numerically.
			values.put("orderseq", orderseq);

			// An unknown vid updates zero rows without error.
			db.update("downloadedlist", values, "vid=?", new String[] { vid });

		} catch (Exception ex) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	// 다운로드 파일 정보 변경
	public void downloadedUpdate(String vid, String file_size, String itag) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Sets file size and itag together on the row for vid and leaves its sort order alone.
			values.put("file_size", file_size);
			values.put("itag", itag);
			
			db.update("downloadedlist", values, "vid=?", new String[] { vid });

		} catch (Exception ex) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 재생목록 정렬 정보 변경
	public void playListUpdate(String mybox_id, String vid, String orderseq) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("orderseq", orderseq);

			// Matches the full key, so only that box's copy of the video gets the new orderseq.
			db.update("playlist", values, "mybox_id=? and vid=?",
					new String[] { mybox_id, vid });

		} catch (Exception ex) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 마이박스 이름 변경
	public void myboxUpdate(String id, String name) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", name);

			// Only the name changes; the id, and the playlist rows filed under it, stay as they
			// were.
			db.update("mybox", values, "mybox_id=?", new String[] { id });

		} catch (Exception ex) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	// 마이박스 삭제
	public void myboxDelete(String mybox_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Playlist rows are deleted first and the box second, so once both statements succeed
			// no playlist row still carries the removed id.
			db.execSQL("delete from playlist where  mybox_id=?", new Object[] { mybox_id });
			db.execSQL("delete from mybox where mybox_id=?", new Object[] { mybox_id });
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	// 마이박스 생성
	public int myboxInsert(String name) {
		// Stays -1 when opening, inserting or querying throws.
		int ret = -1;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("name", name);
			db.insert("mybox", null, values);

			// With AUTOINCREMENT the new row gets an id above every id used before, so the maximum
			// read right after the insert is that new id. Example: with boxes 1 and 2 present, the
			// insert assigns 3 and 3 is returned.
			Cursor mCursor = db.rawQuery(
					"select max(mybox_id) rowid from mybox", null);

			if (mCursor.moveToFirst()) {
				ret = mCursor.getInt(0);
			}
			mCursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}

		return ret;
	}

	// 마이박스 목록
	public DataList myboxList() {
		// Sorted by name. Unlike playlistCount(), this includes boxes that hold no videos.
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select mybox_id,name from mybox order by name asc",
						null);

		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("mybox_id", mCursor.getString(0));
					data.set("name", mCursor.getString(1));
					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return dataList;
	}

	/**
	 * Runs the same query and builds the same mybox_id and name entries as myboxList.
	 */
	public DataList myboxListCart() {
		DataList dataList = new DataList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select mybox_id,name from mybox order by name asc",
						null);

		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("mybox_id", mCursor.getString(0));
					data.set("name", mCursor.getString(1));

					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return dataList;
	}

	// 추천 삭제
	public void recommendDelete(String service, String sq) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Deletes every row matching both service and sq, so duplicates left by repeated
			// recommendInsert calls are all removed at once.
			db.execSQL("delete from recommend where service=?"
					+ " and sq=?", new Object[] { service, sq });
		} catch (Exception e) {
		} finally {
			db.close();
		}

	}

	// 추천 정보
	public DataInfo recommendSelect(String service, String sq) {
		DataInfo data = new DataInfo();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db.rawQuery(
				"select service,sq from recommend  where service=?"
						+ " and sq=?",
				new String[] { String.valueOf(service), String.valueOf(sq) });

		// Fields are set only when a row exists, so callers can detect a missing pair by an empty
		// DataInfo.
		if (mCursor.moveToFirst()) {
			data.set("service", mCursor.getString(0));
			data.set("sq", mCursor.getString(1));
		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		db.close();

		return data;
	}

	// 추천 등록
	public void recommendInsert(String service, String sq) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("service", service);
			values.put("sq", sq);
			// recommend has no key, so each call adds a row even when the same pair is already
			// stored.
			db.insert("recommend", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Passes club_sq, grade, reg_date and name from each entry to the four-argument overload,
	 * which opens its own handle per row. A null list inserts nothing.
	 */
	public void clubMemberInsert(DataList dataList) {
		for (int i = 0; dataList != null && i < dataList.size(); i++) {
			DataInfo data = dataList.get(i);
			System.out.println(data);
			clubMemberInsert(data.getString("club_sq"),
					data.getString("grade"), data.getString("reg_date"),
					data.getString("name"));
		}
	}

	/**
	 * Ordered by club name. An error mid-read returns the rows gathered so far.
	 */
	public DataList clubList() {
		DataList dataList = new DataList();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select club_sq, pre_img,name, nickname, reg_date,artist_sq,artist_name from club  order by name asc",
						null);

		try {
			if (mCursor.moveToFirst()) {
				do {
					DataInfo data = new DataInfo();
					data.set("club_sq", mCursor.getString(0));
					data.set("pre_img", mCursor.getString(1));
					data.set("name", mCursor.getString(2));
					data.set("nickname", mCursor.getString(3));
					data.set("reg_date", mCursor.getString(4));
					data.set("artist_sq", mCursor.getString(5));
					data.set("artist_name", mCursor.getString(6));
					dataList.add(data);
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			db.close();
		}

		return dataList;
	}

	/**
	 * Returns an empty DataInfo for an unknown club_sq. Query errors are not caught and reach the
	 * caller.
	 */
	public DataInfo clubSelect(String club_sq) {
		DataInfo data = new DataInfo();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor mCursor = db
				.rawQuery(
						"select club_sq, pre_img,name, nickname, reg_date,artist_sq,artist_name from club  where club_sq=?",
						new String[] { String.valueOf(club_sq) });

		if (mCursor.moveToFirst()) {
			data.set("club_sq", mCursor.getString(0));
			data.set("pre_img", mCursor.getString(1));
			data.set("name", mCursor.getString(2));
			data.set("nickname", mCursor.getString(3));
			data.set("reg_date", mCursor.getString(4));
			data.set("artist_sq", mCursor.getString(5));
			data.set("artist_name", mCursor.getString(6));

		}

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		db.close();

		return data;
	}

	// 클럽 등록
	public void clubInsert(DataInfo data) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("club_sq", data.getString("club_sq"));
			values.put("pre_img", data.getString("pre_img"));
			values.put("name", data.getString("name"));
			values.put("nickname", data.getString("nickname"));
			values.put("reg_date", data.getString("reg_date"));
			values.put("artist_sq", data.getString("artist_sq"));
			values.put("artist_name", data.getString("artist_name"));

			// club has no key, so inserting the same club twice gives two rows, and clubList then
			// shows it twice.
			db.insert("club", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Adds one joined-club row, which isJoinClub later counts by club_sq. Repeat calls for the
	 * same club add further rows, and isJoinClub still reports that club as joined.
	 */
	public void clubMemberInsert(String club_sq, String grade, String reg_date,
			String name) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("club_sq", club_sq);
			values.put("grade", grade);
			values.put("reg_date", reg_date);
			values.put("name", name);

			db.insert("myclub", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Returns true when at least one myclub row has this club_sq. For example, two rows for the
	 * same club give a count of 2, which still means joined. getCount counts all rows matching the
	 * query.
	 */
	public boolean isJoinClub(String clubSq) {
		// Select All Query
		String countQuery = "SELECT  * FROM myclub where club_sq=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery,
				new String[] { String.valueOf(clubSq) });
		int rc = cursor.getCount();
		cursor.close();
		db.close();

		if (rc == 0) {
			return false;
		} else {
			return true;
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the stored version is lower than DATABASE_VERSION. The old and new
		// version numbers are not consulted, so every upgrade erases all downloads, playlists,
		// history, and artist, club and recommendation rows.
		System.out.println("drop table");

		// The old tables are dropped on the handle the framework passed in, and onCreate then
		// makes them again on it.
		for (String table : new String[] { "downloadedlist", "playlist", "history", "mybox", "artist",
				"club", "myclub", "recommend" }) {
			// The helper runs onUpgrade inside its own transaction, so the drops and the rebuild
			// commit together or not at all.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// onCreate adds the default box again, and it gets id 1, because dropping mybox also
		// removed its AUTOINCREMENT counter.
		onCreate(db);
	}

	public void init() {
	}

}
