/*
 * Wraps SQLite for the ad cache table and offers ContentProvider-style delete, insert and query
 * keyed by content URI. A process-wide instance opens a writable database as soon as it is built,
 * and every operation goes through that one field. If the open failed or the URI does not match
 * the table pattern, operations return 0, -1 or null instead of throwing. A version change drops
 * the table and creates it again, discarding cached rows.
 */
package com.ixderex.aliad.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixderex.aliad.cache.AdContract.CacheTable;
import com.ixderex.utils.LogUtil;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = CacheDatabaseHelper.class.getSimpleName();

	/**
	 * CACHE matches TingAd/Cache and CACHE_ID matches TingAd/Cache/<number>. Only CACHE is
	 * handled, so an id URI deletes 0 rows, inserts -1 and queries null.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final int CACHE = 4;
	private static final int CACHE_ID = 5;

	static {
		URI_MATCHER.addURI("TingAd",
				CacheTable.TABLE, CACHE);
		URI_MATCHER.addURI("TingAd",
				CacheTable.TABLE + "/#", CACHE_ID);
	}

	private SQLiteDatabase database = null;
	private Context context;
	
	private static CacheDatabaseHelper sInstance = null;
	
	/**
	 * The name and version of the first call decide the instance; later arguments are ignored.
	 */
	public static CacheDatabaseHelper getInstance(Context context, String name, int version) {
		if (sInstance != null)
			return sInstance;
		synchronized (CacheDatabaseHelper.class) {
			sInstance = new CacheDatabaseHelper(context, name, version);
		}
		return sInstance;
	}
	
	/**
	 * Opens the database at once, so onCreate or onUpgrade runs inside construction through
	 * getWritableDatabase.
	 */
	CacheDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
		openDatabase();
	}

	/**
	 * Rethrows SQLException so the open fails instead of leaving a database without the table.
	 */
	private void createTable(SQLiteDatabase db) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(CacheTable.TABLE).append("(");
			sb.append(CacheTable._ID).append(" INTEGER PRIMARY KEY,");
			sb.append(CacheTable.AID).append(" INTEGER,");
			sb.append(CacheTable.DING_XIANG_IMG).append(" TEXT,");
			sb.append(CacheTable.DING_XIANG_VIDEO).append(" TEXT,");
			sb.append(CacheTable.BIG_IMG).append(" TEXT,");
			sb.append(CacheTable.SMALL_IMG).append(" TEXT,");
			sb.append(CacheTable.VIDEO).append(" TEXT,");
			sb.append(CacheTable.URL).append(" TEXT,");
			sb.append(CacheTable.CLICK_URL).append(" TEXT,");
			sb.append(CacheTable.IMPRESSION_URL).append(" TEXT,");
			sb.append(CacheTable.PAUSE_URL).append(" TEXT,");
			sb.append(CacheTable.EVENT_URL).append(" TEXT,");
			sb.append(CacheTable.DOWNLOAD_URL).append(" TEXT,");
			sb.append(CacheTable.START_TIME).append(" LONG,");
			sb.append(CacheTable.END_TIME).append(" LONG,");
			sb.append(CacheTable.ATYPE).append(" INTEGER,");

			sb.append(CacheTable.DISPLAY_TIME).append(" INTEGER,"); // 广告显示时间

			sb.append(CacheTable.ENABLE_CLICK).append(" INTEGER,");

			sb.append(CacheTable.ENABLE_SKIP).append(" INTEGER");
			sb.append(CacheTable.ENABLE_SKIP).append(" INTEGER");
			sb.append(");");
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't create table in downloads database");
			throw e;
		}
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS ");
			sb.append(CacheTable.TABLE);
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
			throw e;
		}
	}

	/**
	 * Runs the selection over the whole table; a null selection deletes every row. Returns the
	 * number of rows removed.
	 */
	public int delete(Uri uri, String selection, String[] selectionsArgs) {
		int delRows = 0;
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" + uri);
		if (database != null && database.isOpen()) {
			switch (table) {
			case CACHE:
				delRows = database.delete(CacheTable.TABLE, selection,
						selectionsArgs);
				break;
			default:
				break;
			}
		}
		return delRows;
	}

	/**
	 * @return the new row's id, or -1
	 */
	public long insert(Uri uri, ContentValues values) {
		long id = -1;
		LogUtil.d(TAG, "+++insert,uri:" + uri);
		if (database != null && database.isOpen() && URI_MATCHER.match(uri) == CACHE) {
			id = database.insert(CacheTable.TABLE, null, values);
		}
		return id;
	}

	/**
	 * Returns null when the database is not open or the URI does not match; otherwise the cursor
	 * is wrapped so it can be handed across processes.
	 */
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		int table = URI_MATCHER.match(url);
		LogUtil.d(TAG, "+++query,url:" + url + ",table:" + table);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		if (database != null && database.isOpen()) {
			switch (table) {
			case CACHE:
				if (sortOrder == null || sortOrder.length() == 0) {
					sortOrder = CacheTable.DEFAULT_SORT_ORDER;
				}
				qb.setTables(CacheTable.TABLE);
				if (selectionArgs != null) {
					for (String arg : selectionArgs) {
						LogUtil.d(TAG, "query string selectionArgs: " + arg);
					}
				}
				ret = qb.query(database, projectionIn, selection, selectionArgs,
						null, null, sortOrder, null);
				if (ret != null) {
					// expose the result as a CrossProcessCursor
					ret = new CrossProcessCursorWrapper(ret);
				}
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * On failure the field is null and every operation becomes a no-op returning its default;
	 * calling this again retries the open.
	 */
	public void openDatabase() {
		try {
			database = this.getWritableDatabase();
			LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
		} catch (IllegalStateException ised) {
			database = null;
		} catch (SQLiteException e) {
			database = null;
		}
	}

	/**
	 * The instance stays in place after closing, so operations return defaults until openDatabase
	 * is called again.
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				database.close();
				LogUtil.e(TAG, "closeDataBase error");
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldV
				+ ",toVersion:" + newV);
		dropTable(db);
		createTable(db);
	}
	
	/**
	 * Delegates the window methods to the wrapped cursor; the cast in the constructor throws
	 * ClassCastException if that cursor is not a CrossProcessCursor.
	 */
	private class CrossProcessCursorWrapper extends CursorWrapper implements
			CrossProcessCursor {
		private CrossProcessCursor crossProcessCursor;

		public CrossProcessCursorWrapper(Cursor cursor) {
			super(cursor);
			crossProcessCursor = (CrossProcessCursor) cursor;
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			crossProcessCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return crossProcessCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return crossProcessCursor.onMove(oldPosition, newPosition);
		}
	}

}
