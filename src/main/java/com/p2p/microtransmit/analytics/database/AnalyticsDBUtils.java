/*
 * Keeps app-usage analytics in a local SQLite database and returns them grouped by day, through
 * one process-wide instance. Five tables hold page events, daily send counts, sent app info, user
 * logins and page stay times. Each table has write methods that either merge into a matching row
 * or insert a new one, and a getAll reader that scans the whole table. The readers delete and skip
 * rows more than seven days old, and all of them except the login reader stop at the first row
 * dated today or later, so they return only past days. Each database access sits in a catch that
 * prints the stack trace, so failures show up as null, -1, false or a partial result instead of an
 * exception.
 */
package com.p2p.microtransmit.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.p2p.microtransmit.analytics.vo.PageEventVo;
import com.p2p.microtransmit.analytics.vo.PageStayVo;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.analytics.vo.SendCountVo;
import com.p2p.microtransmit.analytics.vo.UserLoginVo;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsDBUtils {

	private static final String TAG = AnalyticsDBUtils.class.getSimpleName();
	
	/**
	 * Owns the one SQLiteOpenHelper that every method opens its database through, so all callers
	 * of the singleton share the database object the helper caches.
	 */
	private final SqilteHelper sqliteHelper;
	/**
	 * Set once by getInstance and never cleared, so the helper lives as long as the process.
	 */
	private static AnalyticsDBUtils mInstance;

	/**
	 * Builds the instance on first use with double-checked locking: the second null test inside
	 * the lock keeps two threads that both saw null from building two helpers. The application
	 * context is passed on, so an Activity handed in here is not held by the singleton.
	 */
	public static AnalyticsDBUtils getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AnalyticsDBUtils.class) {
				if (mInstance == null) {
					mInstance = new AnalyticsDBUtils(
							context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Opens statistic.db at schema version 2. The framework calls onCreate when the file is new
	 * and onUpgrade when the stored version is lower.
	 */
	class SqilteHelper extends SQLiteOpenHelper {
		
		public SqilteHelper(Context context) {
			super(context, "statistic.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Date columns are TEXT, and rows are found again only by exact string equality on
			// them, so a row is matched only when it was written in the same format as the value
			// it is compared with.
			String table_page_event_sql = "CREATE TABLE IF NOT EXISTS table_page_event("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "page_event_no INTEGER,"
					+ "page_event_count INTEGER,"
					+ "page_event_date TEXT" + ")";

			db.execSQL(table_page_event_sql);

			String table_send_count_sql = "CREATE TABLE IF NOT EXISTS table_send_count("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "send_count_audio INTEGER,"
					+ "send_count_vedio INTEGER,"
					+ "send_count_picture INTEGER,"
					+ "send_count_app INTEGER,"
					+ "send_count_date TEXT" + ")";

			db.execSQL(table_send_count_sql);

			String table_send_app_info_sql = "CREATE TABLE IF NOT EXISTS table_send_app_info("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "send_app_name TEXT,"
					+ "send_app_package TEXT,"
					+ "send_app_date TEXT" + ")";

			db.execSQL(table_send_app_info_sql);

			// Unlike the other tables, this one stores a full date-time string, and the readers
			// below take its first ten characters as the day.
			String tableUserLogin = "CREATE TABLE IF NOT EXISTS table_user_login("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_login_network INTEGER,"
					+ "user_login_datetime TEXT"
					+ ")";

			db.execSQL(tableUserLogin);

			String table_file_stay = "CREATE TABLE IF NOT EXISTS table_page_stay("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "page_stay_pagenum INTEGER,"
					+ "page_stay_ms INTEGER,"
					+ "page_stay_date TEXT"
					+ ")";

			db.execSQL(table_file_stay);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Only table_page_stay is created here, with IF NOT EXISTS, so an older database gains
			// that table while the other tables and their rows are left unchanged.
			String table_file_stay = "CREATE TABLE IF NOT EXISTS table_page_stay("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "page_stay_pagenum INTEGER,"
					+ "page_stay_ms INTEGER,"
					+ "page_stay_date TEXT"
					+ ")";

			db.execSQL(table_file_stay);
		}
		
	}

	/**
	 * Returns a map from day string to that day's stay rows, or null when the table is empty or
	 * the read fails before the first row. A day's rows are grouped only while they arrive one
	 * after another. A new list starts whenever the date differs from the previous row's, and a
	 * later run with the same date replaces the earlier list in the map.
	 */
	public Map<String,List<PageStayVo>> getAllPageStay() {
		Map<String,List<PageStayVo>> map = null;
		PageStayVo pageStayVo = null;
		String tempDate = "";
		Cursor cursor = null;
		List<PageStayVo> pageStayVoList = null;
		try {
			String columns[] = new String[] { "page_stay_pagenum",
					"page_stay_ms", "page_stay_date" };
			
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();

			cursor = sqLiteDatabase.query("table_page_stay", columns, null,
					null, null, null, null);

			// Without this check, an empty table would still produce an empty map. With it,
			// callers get null and must test for it.
			if (cursor != null && cursor.getCount() > 0) {
				map = new HashMap<String,List<PageStayVo>>();
				while (cursor.moveToNext()) {
					String stayDate = cursor.getString(cursor.getColumnIndex("page_stay_date"));
					// The millisecond difference is divided by 86,400,000 and truncated. A row
					// eight days back gives 691,200,000 / 86,400,000 = 8 and is deleted, while one
					// seven days back gives 7 and is kept.
					long diffDays = (AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(stayDate).getTime()) / (1000 * 60 * 60 * 24);
					if (diffDays > 7) {
						Log.i(TAG, "diffDays>7 delete loginDate");
						// deletePageStay removes every row carrying this date, not just the
						// current row.
						deletePageStay(stayDate);
						continue;
					}
					// Ends the whole loop at the first row dated today or later, so today's
					// still-growing totals are not returned. The query has no ORDER BY, so this
					// yields only past days only when rows are stored in date order.
					if (!AndroidUtils.parseCurrentDate(stayDate).before(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()))) {
						break;
					}
					if (!tempDate.equals(stayDate)) {
						pageStayVoList = new ArrayList<PageStayVo>();
						map.put(stayDate, pageStayVoList);
						tempDate = stayDate;
					}
					pageStayVo = new PageStayVo();
					pageStayVo.setPageNum(cursor.getInt(cursor
							.getColumnIndex("page_stay_pagenum")));
					pageStayVo.setStayMs(cursor.getLong(cursor
							.getColumnIndex("page_stay_ms")));
					pageStayVo.setStayDate(stayDate);
					
					pageStayVoList.add(pageStayVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Adds the stay time in temp to the stored row for the same page and date, or inserts a new
	 * row. queryPageStay must run first. It copies the row's _id into temp and folds the stored
	 * time into it, so the update writes the total. Example: 3000 ms stored plus 500 ms in temp
	 * leaves 3500 in both temp and the row. When nothing matches, temp's id is left as it was.
	 */
	public void storePageStay(PageStayVo temp) {
		queryPageStay(temp);
		if (temp.getId() > 0) {
			updateSPageStay(temp);
		} else {
			insertPageStay(temp);
		}
	}

	/**
	 * Changes temp instead of returning a result, and reads only the first matching row. Calling
	 * it twice on the same object adds the stored time twice. On a failure temp is left untouched,
	 * so storePageStay takes the insert path.
	 */
	public void queryPageStay(PageStayVo temp) {
		String columns[] = {"_id","page_stay_ms"};
		String selection = "page_stay_pagenum=? AND page_stay_date=?";
		// The page number is bound as a string. The column's INTEGER affinity makes SQLite compare
		// it as a number.
		String[] selectionArgs = { temp.getPageNum() + "" ,temp.getStayDate()};

		Cursor cursor = null;
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			cursor = sqLiteDatabase.query("table_page_stay", columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				temp.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));
				temp.setStayMs(temp.getStayMs()
						+ cursor.getLong(cursor
								.getColumnIndex("page_stay_ms")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Overwrites page_stay_ms of the row with temp's id using the value exactly as given. The sum
	 * must already be in temp, as storePageStay arranges through queryPageStay.
	 */
	public void updateSPageStay(PageStayVo temp) {

		ContentValues values = new ContentValues();
		values.put("page_stay_ms", temp.getStayMs());
		String[] whereArgs = new String[] { temp.getId() + "" };
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.update("table_page_stay", values, "_id=?", whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes no duplicate check. storePageStay calls it only when no row for that page and date was
	 * found.
	 */
	public void insertPageStay(PageStayVo temp) {

		ContentValues values = new ContentValues();
		values.put("page_stay_pagenum", temp.getPageNum());
		values.put("page_stay_ms", temp.getStayMs());
		values.put("page_stay_date", temp.getStayDate());
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.insert("table_page_stay", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes all stay rows of one day by exact match on the stored date string.
	 */
	public void deletePageStay(String date) {
		try {
			String sql = "DELETE FROM table_page_stay WHERE page_stay_date = ?";
		    sqliteHelper.getWritableDatabase().execSQL(sql, new Object[] { date });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups logins by day, taken from the first ten characters of each date-time. There is no
	 * stop at today, so today's logins are included. Returns null for an empty table. A stored
	 * value shorter than ten characters makes substring throw, and the catch then returns whatever
	 * map was built so far.
	 */
	public Map<String,List<UserLoginVo>> getAllUserLogin() {
		Map<String,List<UserLoginVo>> map = null;
		String tempDate = "";
		Cursor cursor = null;
		List<UserLoginVo> loginVoList = null;
		try {
			String columns[] = new String[] { "user_login_network",
					"user_login_datetime" };
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			cursor = sqLiteDatabase.query("table_user_login", columns, null,
					null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				map = new HashMap<String,List<UserLoginVo>>();
				while (cursor.moveToNext()) {
					String loginDateTime = cursor.getString(cursor
							.getColumnIndex("user_login_datetime"));
					// "yyyy-MM-dd".length() is 10, so characters 0 to 9 are kept. That is the date
					// part when values are stored as a date followed by a time.
					String loginDate = loginDateTime.substring(0, "yyyy-MM-dd".length());
					Log.i(TAG, "loginDate = "+loginDate + "|currentDate="+AndroidUtils.getCurrentDate()+"|diffDays="+(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(loginDate).getTime()) / (1000 * 60 * 60 * 24));
					long diffDays = (AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(loginDate).getTime()) / (1000 * 60 * 60 * 24);
					if (diffDays > 7) {
						Log.i(TAG, "diffDays>7 delete loginDate");
						// Only the day is passed in. deleteUserLogin therefore matches by prefix,
						// because the column also holds the time.
						deleteUserLogin(loginDate);
						continue;
					}
					if (!tempDate.equals(loginDate)) {
						loginVoList = new ArrayList<UserLoginVo>();
						map.put(loginDate, loginVoList);
						tempDate = loginDate;
					}
					UserLoginVo userLoginVo = new UserLoginVo();
					userLoginVo.setLoginDateTime(loginDateTime);
					userLoginVo.setLoginNetwork(cursor
							.getInt(cursor
									.getColumnIndex("user_login_network")));
					loginVoList.add(userLoginVo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return map;
	}

	/**
	 * Always inserts: each login is its own row, with no merging or duplicate check.
	 */
	public void storeUserLogin(UserLoginVo temp) {
		ContentValues values = new ContentValues();
		values.put("user_login_network", temp.getLoginNetwork());
		values.put("user_login_datetime", temp.getLoginDateTime());
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.insert("table_user_login", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteUserLogin(String date) {
		try {
			String sql = "DELETE FROM table_user_login WHERE user_login_datetime LIKE ?";
		    // Appending % turns the day into a LIKE prefix, so every login whose stored date-time
		    // starts with that day is removed.
		    sqliteHelper.getWritableDatabase().execSQL(sql, new Object[] { date + "%" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The finally block below closes only the cursor. The shared database stays open for any other
	 * method using the same helper at that moment.
	 */
	public Map<String,List<SendAppInfoVo>> getAllSendAppInfo() {
		Map<String,List<SendAppInfoVo>> map = null;
		String tempDate = "";
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;
		List<SendAppInfoVo> appInfoVoList = null;
		try {
			sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			String columns[] = new String[] { "send_app_name",
					"send_app_package", "send_app_date" };
			cursor = sqLiteDatabase.query("table_send_app_info", columns, null, null,
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				map = new HashMap<String,List<SendAppInfoVo>>();
				while (cursor.moveToNext()) {
					String sendAppDate = cursor.getString(cursor
							.getColumnIndex("send_app_date"));
					// Here the today check runs before the age check. An old row is always before
					// today, so both orders give the same result.
					if (!AndroidUtils.parseCurrentDate(sendAppDate).before(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()))) {
						Log.i(TAG, "sendAppDate = "+sendAppDate + "|currentDate"+AndroidUtils.getCurrentDate());
						break;
					}
					Log.i(TAG, "sendAppDate = "+sendAppDate + "|currentDate="+AndroidUtils.getCurrentDate()+"|diffDays="+(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(sendAppDate).getTime()) / (1000 * 60 * 60 * 24));
					long diffDays = (AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(sendAppDate).getTime()) / (1000 * 60 * 60 * 24);
					if (diffDays > 7) {
						Log.i(TAG, "diffDays>7 delete sendAppDate");
						deleteSendAppInfo(sendAppDate);
						continue;
					}
					// Grouping follows the same adjacency rule as getAllPageStay: a new run of an
					// already-seen date replaces that date's list.
					if (!tempDate.equals(sendAppDate)) {
						appInfoVoList = new ArrayList<SendAppInfoVo>();
						map.put(sendAppDate, appInfoVoList);
						tempDate = sendAppDate;
					}
					SendAppInfoVo sendAppInfo = new SendAppInfoVo();
					sendAppInfo.setAppName(cursor.getString(cursor
							.getColumnIndex("send_app_name")));
					sendAppInfo.setPackageName(cursor
							.getString(cursor
									.getColumnIndex("send_app_package")));
					sendAppInfo.setAppSendDate(sendAppDate);
					appInfoVoList.add(sendAppInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Inserts each item unless a row with the same name, package and date already exists, so an
	 * app sent several times in a day is stored once for that day. Items are checked one at a
	 * time. A repeat later in the same list finds the row its earlier copy just inserted and is
	 * skipped.
	 */
	public void storeSendAppInfo(List<SendAppInfoVo> appInfoList) {
		for (SendAppInfoVo item : appInfoList) {
			if (!existsSendAppInfo(item)) {
				insertSendAppInfo(item);
			}
		}
	}

	/**
	 * Returns true only when a row matches all three fields. Any exception returns false, so
	 * storeSendAppInfo then inserts.
	 */
	public boolean existsSendAppInfo(SendAppInfoVo appInfo) {
		Cursor cursor = null;
		try {
			String columns[] = new String[] { "send_app_name",
					"send_app_package", "send_app_date" };
			String selection = "send_app_name=? AND "
					+ "send_app_package=? AND send_app_date=?";
			String[] selectionArgs = { appInfo.getAppName(),
					appInfo.getPackageName(), appInfo.getAppSendDate() };
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			cursor = sqLiteDatabase.query("table_send_app_info", columns,
					selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Writes with no duplicate check of its own. Deduplication happens only through
	 * existsSendAppInfo in storeSendAppInfo.
	 */
	public void insertSendAppInfo(SendAppInfoVo appInfo) {
		ContentValues values = new ContentValues();
		values.put("send_app_name", appInfo.getAppName());
		values.put("send_app_package", appInfo.getPackageName());
		values.put("send_app_date", appInfo.getAppSendDate());
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase
					.insert("table_send_app_info",
							null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every sent-app row of that day, which getAllSendAppInfo uses for rows over seven
	 * days old.
	 */
	public void deleteSendAppInfo(String sendAppDate) {
		String whereCause = "send_app_date=?";
		String[] whereArgs = new String[] { sendAppDate };
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.delete("table_send_app_info", whereCause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one SendCountVo per stored row dated before today, as a flat list in cursor order
	 * with no grouping, or null for an empty table. Rows over seven days old are deleted and left
	 * out.
	 */
	public List<SendCountVo> getAllSendCount() {
		List<SendCountVo> sendCountVoList = null;
		Cursor cursor = null;
		SendCountVo sendCountVo = null;
		try {
			String columns[] = new String[] { "send_count_audio",
					"send_count_vedio", "send_count_picture",
					"send_count_app", "send_count_date" };
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			cursor = sqLiteDatabase.query("table_send_count", columns, null, null,
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				sendCountVoList = new ArrayList<SendCountVo>();
				while (cursor.moveToNext()) {
					String sendCountDate = cursor.getString(cursor.getColumnIndex("send_count_date"));
					
					if (!AndroidUtils.parseCurrentDate(sendCountDate).before(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()))) {
						Log.i(TAG, "sendCountDate = "+sendCountDate + "|currentDate"+AndroidUtils.getCurrentDate());
						break;
					}
					Log.i(TAG, "sendCountDate = "+sendCountDate + "|currentDate="+AndroidUtils.getCurrentDate()+"|diffDays="+(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(sendCountDate).getTime()) / (1000 * 60 * 60 * 24));
					long diffDays = (AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(sendCountDate).getTime()) / (1000 * 60 * 60 * 24);
					if (diffDays > 7) {
						Log.i(TAG, "diffDays>7 delete sendCountDate");
						deleteSendCountByDate(sendCountDate);
						continue;
					}
					sendCountVo = new SendCountVo();
					sendCountVo.setAppCount(cursor.getInt(cursor
							.getColumnIndex("send_count_app")));
					sendCountVo.setVedioCount(cursor.getInt(cursor
							.getColumnIndex("send_count_vedio")));
					sendCountVo.setPictureCount(cursor
							.getInt(cursor
									.getColumnIndex("send_count_picture")));
					sendCountVo.setAudioCount(cursor.getInt(cursor
							.getColumnIndex("send_count_audio")));
					sendCountVo.setSendDate(sendCountDate);
					sendCountVoList.add(sendCountVo);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sendCountVoList;
	}

	/**
	 * Adds the given counts to today's row field by field, or inserts them as a new row when today
	 * has none. Example: today holds 2 apps and 1 picture, and the input holds 3 apps and 0
	 * pictures, so the row becomes 5 apps and 1 picture. The insert stores the input's own
	 * sendDate, but the lookup and update match on getCurrentDate, so later calls merge into that
	 * row only when the input carried that value.
	 */
	public void storeSendCount(SendCountVo sendCountVo) {
		SendCountVo tempSendCount = getTodaySendCount();
		if (tempSendCount == null) {
			insertSendCount(sendCountVo);
		} else {
			tempSendCount.setAppCount(tempSendCount.getAppCount()
					+ sendCountVo.getAppCount());
			tempSendCount.setVedioCount(tempSendCount.getVedioCount()
					+ sendCountVo.getVedioCount());
			tempSendCount.setPictureCount(tempSendCount.getPictureCount()
					+ sendCountVo.getPictureCount());
			tempSendCount.setAudioCount(tempSendCount.getAudioCount()
					+ sendCountVo.getAudioCount());
			updateSendCount(tempSendCount);
		}
	}

	/**
	 * Rewrites all four counts and the date on the row dated today, whatever date temp holds. When
	 * today has no row, nothing changes.
	 */
	public void updateSendCount(SendCountVo temp) {

		ContentValues values = new ContentValues();
		values.put("send_count_app", temp.getAppCount());
		values.put("send_count_audio", temp.getAudioCount());
		values.put("send_count_vedio", temp.getVedioCount());
		values.put("send_count_picture", temp.getPictureCount());
		values.put("send_count_date", temp.getSendDate());
		String whereCause = "send_count_date=?";
		String[] whereArgs = new String[] { AndroidUtils.getCurrentDate() };
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.update("table_send_count", values, whereCause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes no check of its own. storeSendCount reaches it whenever getTodaySendCount returns
	 * null, and that also happens after a read error.
	 */
	public void insertSendCount(SendCountVo temp) {

		ContentValues values = new ContentValues();
		values.put("send_count_app", temp.getAppCount());
		values.put("send_count_audio", temp.getAudioCount());
		values.put("send_count_vedio", temp.getVedioCount());
		values.put("send_count_picture", temp.getPictureCount());
		values.put("send_count_date", temp.getSendDate());
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.insert("table_send_count", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row whose date equals getCurrentDate, or null when there is none or the
	 * read fails.
	 */
	public SendCountVo getTodaySendCount() {
		Cursor cursor = null;
		SendCountVo sendCountVo = null;
		try {
			String columns[] = new String[] { "send_count_audio",
					"send_count_vedio", "send_count_picture",
					"send_count_app", "send_count_date" };
			String selection = "send_count_date=?";
			String[] selectionArgs = { AndroidUtils.getCurrentDate() };
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			cursor = sqLiteDatabase.query("table_send_count", columns, selection,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					sendCountVo = new SendCountVo();
					sendCountVo.setAppCount(cursor.getInt(cursor
							.getColumnIndex("send_count_app")));
					sendCountVo.setVedioCount(cursor.getInt(cursor
							.getColumnIndex("send_count_vedio")));
					sendCountVo.setPictureCount(cursor
							.getInt(cursor
									.getColumnIndex("send_count_picture")));
					sendCountVo.setAudioCount(cursor.getInt(cursor
							.getColumnIndex("send_count_audio")));
					sendCountVo.setSendDate(cursor.getString(cursor
							.getColumnIndex("send_count_date")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sendCountVo;
	}
	
	/**
	 * Removes every send-count row of that day. getAllSendCount calls it for rows over seven days
	 * old.
	 */
	public void deleteSendCountByDate(String date) {
		String whereCause = "send_count_date=?";
		String[] whereArgs = new String[] { date };
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.delete("table_send_count", whereCause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取今天之前的页面事件记录，按日期分组，超过7天的记录会被删除
	 */
	public Map<String,List<PageEventVo>> getAllPageEvent() {
		Map<String,List<PageEventVo>> map = null;
		SQLiteDatabase sqLiteDatabase;
		Cursor cursor = null;
		List<PageEventVo> pageEventVoList = null;
		
		String tempDate = "";
		
		try {
			sqLiteDatabase = sqliteHelper
					.getReadableDatabase();

			String columns[] = new String[] { "page_event_no",
					"page_event_count", "page_event_date" };
			cursor = sqLiteDatabase.query("table_page_event", columns, null, null,
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				map = new HashMap<String,List<PageEventVo>>();
				while (cursor.moveToNext()) {
					int eventNo = cursor.getInt(cursor
							.getColumnIndex("page_event_no"));
					int eventCount = cursor.getInt(cursor
							.getColumnIndex("page_event_count"));
					String pageEventDate = cursor.getString(cursor.getColumnIndex("page_event_date"));
					// As in the other readers, the first row dated today or later ends the loop,
					// so today's counts, which storePageEvent keeps updating, are not returned.
					if (!AndroidUtils.parseCurrentDate(pageEventDate).before(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()))) {
						Log.i(TAG, "pageEventDate = "+pageEventDate + "|currentDate"+AndroidUtils.getCurrentDate());
						break;
					}
					Log.i(TAG, "pageEventDate = "+pageEventDate + "|currentDate="+AndroidUtils.getCurrentDate()+"|diffDays="+(AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(pageEventDate).getTime()) / (1000 * 60 * 60 * 24));
					long diffDays = (AndroidUtils.parseCurrentDate(AndroidUtils.getCurrentDate()).getTime() - AndroidUtils.parseCurrentDate(pageEventDate).getTime()) / (1000 * 60 * 60 * 24);
					if (diffDays > 7) {
						Log.i(TAG, "diffDays>7 delete pageEvent");
						deletePageEventByDate(pageEventDate);
						continue;
					}
					// Uses the same grouping rule as the other readers: a day's rows form one list
					// only while they are adjacent in the cursor.
					if (!tempDate.equals(pageEventDate)) {
						pageEventVoList = new ArrayList<PageEventVo>();
						map.put(pageEventDate, pageEventVoList);
						tempDate = pageEventDate;
					}
					PageEventVo pageEventVo = new PageEventVo();
					pageEventVo.setEventCount(eventCount);
					pageEventVo.setEventNo(eventNo);
					pageEventVo.setEventDate(pageEventDate);
					pageEventVoList.add(pageEventVo);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * 存储页面事件
	 * 
	 * @param map eventNo 到本次次数的映射
	 */
	public void storePageEvent(Map<String, Integer> map) {

		// For each event number, adds this batch's count to today's stored count, or inserts it
		// when today has no row. Example: 4 stored and 3 in the batch makes the update write 7.
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String eventNo = iterator.next();
			
			// Unboxing a null count throws NullPointerException, and this method does not catch
			// it.
			int eventCount = map.get(eventNo);
			int todayEventCount = getTodayEventCountByEventNo(eventNo);
			// -1 means no row for today. A read error also returns -1, so it leads to an insert as
			// well.
			if (todayEventCount == -1) {
				
				insertEvent(eventNo, eventCount);
			} else {
				
				updateEventCountByEventNo(eventNo, todayEventCount+eventCount);
			}
		}
	}

	/**
	 * 更新今天的页面事件次数
	 */
	public void updateEventCountByEventNo(String eventNo, int eventCount) {
		// Writes the given total, not an increment. The caller must already have added the stored
		// count.
		ContentValues values = new ContentValues();
		values.put("page_event_count", eventCount);
		String whereCause = "page_event_no=? AND "
				+ "page_event_date=?";
		String[] whereArgs = new String[] { eventNo,
				AndroidUtils.getCurrentDate() };
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.update("table_page_event", values, whereCause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入今天的页面事件
	 */
	public void insertEvent(String eventNo, int eventCount) {
		// eventNo is a string, but with the column's INTEGER affinity SQLite stores a numeric
		// string as an integer.
		ContentValues values = new ContentValues();
		values.put("page_event_no", eventNo);
		values.put("page_event_count", eventCount);
		values.put("page_event_date", AndroidUtils.getCurrentDate());
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.insert("table_page_event", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据eventNo返回今天的eventCount
	 * 
	 * @param eventNo
	 * @return 今天没有记录时返回 -1
	 */
	public int getTodayEventCountByEventNo(String eventNo) {
		// Reads only the first matching row. The cursor may be closed both in the branch and in
		// finally.
		Cursor cursor = null;
		String columns[] = new String[] { "page_event_count" };
		String selection = "page_event_no=? AND "
				+ "page_event_date=?";
		String[] selectionArgs = { eventNo, AndroidUtils.getCurrentDate() };
		int eventCount = -1;
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getReadableDatabase();
			cursor = sqLiteDatabase.query("table_page_event", columns,
					selection, selectionArgs, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					eventCount = cursor
							.getInt(cursor
									.getColumnIndex("page_event_count"));
				}
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return eventCount;
	}
	
	/**
	 * Removes all page-event rows of one day by exact match on the stored date string.
	 */
	public void deletePageEventByDate(String pageEventDate) {
		String whereCause = "page_event_date=?";
		String[] whereArgs = new String[] { pageEventDate };
		try {
			SQLiteDatabase sqLiteDatabase = sqliteHelper
					.getWritableDatabase();
			sqLiteDatabase.delete("table_page_event", whereCause,
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private, so getInstance is the only way in, and it passes the application context.
	 */
	private AnalyticsDBUtils(Context context) {
		this.sqliteHelper = new SqilteHelper(context);
	}
}
