/*
 * Stores user account records in one SQLite table and serves insert, query, update and delete
 * requests addressed by content URIs that the matcher maps to the table or to a single row.
 * getInstance hands out a shared helper whose constructor opens a writable database. Every data
 * method returns null or 0 while that database is missing or closed. A version change rebuilds the
 * table by renaming it to temp_table, creating a fresh one, copying the rows back and dropping the
 * copy. Query results come back wrapped in a cursor that forwards the cross-process calls to the
 * underlying cursor.
 */
package com.ixderex.music.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixderex.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper{
	
	private static final String TAG = "UserDatabaseHelper";

	private static final String DATABASE_NAME = "UltimateUserDB.db";
	/**
	 * Opening a database stored under a lower version makes the base helper call onUpgrade with
	 * the old and new numbers.
	 */
	private static final int DATABASE_VERSION = 3;
	public static final String TABLE_USER = "ultimate_user";
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	public static final int USER_ITEMS = 4;
	public static final int USER_ITEM_ID = 5;

	/**
	 * Stays null if opening failed, which is why each data method checks it before touching the
	 * database.
	 */
	private SQLiteDatabase mDatabase;
	private Context mContext;
	
	private static DBHelper instance = null;

	static {
		URI_MATCHER.addURI(DBConfig.UserItemColumns.AUTHORITY, TABLE_USER, USER_ITEMS);
		URI_MATCHER.addURI(DBConfig.UserItemColumns.AUTHORITY, TABLE_USER + "/#", USER_ITEM_ID);
	}

	/**
	 * Opening here, not on first use, means onCreate or onUpgrade runs inside the constructor.
	 */
	DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mDatabase = null;
		openDataBase();
	}
	
	private void createTable(SQLiteDatabase db){
		LogUtil.d(TAG, "++++create table in users database");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_USER).append(" (");
			sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,");
			sb.append(DBConfig.UserItemColumns.PUID).append(" TEXT,");
			sb.append(DBConfig.UserItemColumns.NICKNAME).append(" TEXT,");
			sb.append(DBConfig.UserItemColumns.MEMBERID).append(" TEXT,");
			sb.append(DBConfig.UserItemColumns.LIBRARYID).append(" TEXT,");
			sb.append(DBConfig.UserItemColumns.SUBSCRIPTIONPLANID).append(" INTEGER,");
			sb.append(DBConfig.UserItemColumns.VIPENDTIME).append(" TEXT,");
			sb.append(DBConfig.UserItemColumns.SPACETOTAL).append(" INTEGER,");
			sb.append(DBConfig.UserItemColumns.SPACEUSED).append(" INTEGER,");
			// LONG is not one of SQLite's integer type names, so this column gets NUMERIC
			// affinity; query sorts on it by default.
			sb.append(DBConfig.UserItemColumns.ADDEDTIME).append(" LONG");
			sb.append(");");
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't create table in users database");
			// Rethrown so a failed create aborts the open; openDataBase then catches it and leaves
			// mDatabase null.
			throw e;
		}
	}
	
	private void dropTable(SQLiteDatabase db){
		LogUtil.d(TAG, "++++drop table in users database");
		try {
			String sql = "DROP TABLE IF EXISTS " + TABLE_USER + ";";
			db.execSQL(sql);
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't drop table in users database");
			throw e;
		}
	}
	
	/**
	 * Removes the copy left by renameTemp once insertTabel has moved its rows into the new table.
	 */
	private void dropTemp(SQLiteDatabase db){
		LogUtil.d(TAG, "++++drop table in users database");
		try {
			String sql = "DROP TABLE IF EXISTS " + "temp_table" + ";";
			db.execSQL(sql);
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't drop table in users database");
			throw e;
		}
	}
	
	/**
	 * Reuses the helper only when it exists and its database opened. Otherwise a new helper is
	 * built, so a failed open is retried on the next call; when an instance is reused, the context
	 * argument is ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if (instance != null && instance.mDatabase != null) {
			return instance;
		}
		synchronized (DBHelper.class) {
			instance = new DBHelper(context);
		}
		return instance;
	}
	
	private Uri insertInternal(Uri url, ContentValues values){
		Uri newUrl = null;
		try{
			int table = URI_MATCHER.match(url);
			LogUtil.d(TAG, "+++insertInternal,uri:" + url + ",match:" + table);
			if(mDatabase == null){
				LogUtil.d(TAG, "+++insertInternal, Database is null");
				return null;
			}
			if(!mDatabase.isOpen()){
				LogUtil.d(TAG, "+++insertInternal, Database is not open");
				return null;
			}
			
			switch (table) {
			case USER_ITEMS:
				long rowId = mDatabase.insert(TABLE_USER, "", values);
				LogUtil.d(TAG, "+++insertInternal, rowId=" + rowId);
				if(rowId > 0){
					newUrl = Uri.parse(DBConfig.UserItemColumns.getContentUri() + "/" + rowId);
					LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUrl);
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return newUrl;
	}
	
	/**
	 * Copies every row from temp_table into the freshly created table, listing the same columns on
	 * both sides so _id values carry over unchanged. If temp_table lacks one of these columns, the
	 * SELECT fails and the exception reaches onUpgrade.
	 */
	private void insertTabel(SQLiteDatabase db){
		LogUtil.d(TAG, "++++insert table in users database");
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append(BaseColumns._ID).append(",");
			sb.append(DBConfig.UserItemColumns.PUID).append(",");
			sb.append(DBConfig.UserItemColumns.NICKNAME).append(",");
			sb.append(DBConfig.UserItemColumns.MEMBERID).append(",");
			sb.append(DBConfig.UserItemColumns.LIBRARYID).append(",");
			sb.append(DBConfig.UserItemColumns.SUBSCRIPTIONPLANID).append(",");
			sb.append(DBConfig.UserItemColumns.VIPENDTIME).append(",");
			sb.append(DBConfig.UserItemColumns.SPACETOTAL).append(",");
			sb.append(DBConfig.UserItemColumns.SPACEUSED).append(",");
			sb.append(DBConfig.UserItemColumns.ADDEDTIME);
			String columns = sb.toString();
			
			sb = new StringBuilder();
			sb.append("INSERT INTO ").append(TABLE_USER).append(" (").append(columns).append(")");
			sb.append(" SELECT ").append(columns).append(" FROM ").append("temp_table").append(";");
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't insert table in users database");
			throw e;
		}
	}
	
	/**
	 * getWritableDatabase creates or upgrades the file as needed; any failure is printed and
	 * leaves mDatabase null.
	 */
	private void openDataBase(){
		if(mDatabase == null){
			try{
				mDatabase = getWritableDatabase();
				LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
			}catch(Exception e){
				e.printStackTrace();
				mDatabase = null;
			}			
		}
		
	}
	
	/**
	 * Must run first in an upgrade: it frees the table name so createTable builds the new schema
	 * instead of skipping it because of IF NOT EXISTS.
	 */
	private void renameTemp(SQLiteDatabase db){
		LogUtil.d(TAG, "++++rename table in users database");
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(TABLE_USER).append(" RENAME TO ").append("temp_table");
			sb.append(";");
			db.execSQL(sb.toString());
		} catch (SQLException e) {
			LogUtil.d(TAG, "++++couldn't rename table in users database");
			throw e;
		}
	}
	
	/**
	 * Clears the shared instance so the next getInstance builds a new helper. mDatabase itself is
	 * not reset, so calls on this object afterwards see a closed database and return null or 0.
	 */
	public void closeDataBase(){
		if(mDatabase != null){
			try{	
				mDatabase.close();
				
				instance = null;
				LogUtil.e(TAG, "closeDataBase");
			}catch(Exception e){
				mDatabase.close();
				LogUtil.e(TAG, "closeDataBase error");
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Deletes only for USER_ITEMS with the caller's where clause; a row URI deletes nothing and
	 * returns 0.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete,uri:" + uri + ", where:" + where);
		if(mDatabase == null){
			return 0;
		}
		if(!mDatabase.isOpen()){
			return 0;
		}
		switch (table) {
		case USER_ITEMS:
			count = mDatabase.delete(TABLE_USER, where, whereArgs);
			break;
		}
		return count;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		closeDataBase();
	}
	
	public Uri insert(Uri uri, ContentValues values) {
		return insertInternal(uri, values);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + fromVersion + ",toVersion:" + toVersion);
		try {
			renameTemp(db);
			createTable(db);
			insertTabel(db);
			dropTemp(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Answers only USER_ITEMS URIs; row URIs and unmatched URIs return null, as does a missing or
	 * closed database.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + table);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		String groupBy = null;
		String having = null;
		
		if(mDatabase == null){
			return null;
		}
		if(!mDatabase.isOpen()){
			return null;
		}
		
		switch (table) {
		case USER_ITEMS:
			String orderBy;
			// With no sort order given, rows come back newest first by added_time.
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = DBConfig.UserItemColumns.ADDEDTIME + " DESC";
			} else {
				orderBy = sortOrder;
			}
			qb.setTables(TABLE_USER);
			
			if (selectionArgs != null) {
				int N = selectionArgs.length;
				for (int i = 0; i < N; i++) {
					LogUtil.d(TAG, "query string selectionArgs: " + selectionArgs[i]);
				}
			}
			// The where clause and arguments are passed straight through; no grouping, having or
			// limit is applied.
			ret = qb.query(mDatabase, projection, selection, selectionArgs, groupBy, having, orderBy, null);
			if (ret != null) {
				ReadOnlyCursorWrapper r = new ReadOnlyCursorWrapper(ret);
				ret = r;
			}
			break;
		}

		return ret;
	}
	
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + table);
		if(mDatabase == null){
			return 0;
		}
		if(!mDatabase.isOpen()){
			return 0;
		}
		
		switch (table) {
		case USER_ITEMS:
			try{
				// An empty ContentValues skips the update and returns 0; only this branch catches
				// update exceptions.
				count = values.size() > 0 ? mDatabase.update(TABLE_USER, values, where, whereArgs) : 0;
			}catch(Exception e){
				e.printStackTrace();
			}			
			break;
		case USER_ITEM_ID:
			long id = Long.parseLong(uri.getPathSegments().get(1));
			String mywhere = BaseColumns._ID + " = " + id;
			if (values.size() > 0) {
				LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + mywhere);
				count = mDatabase.update(TABLE_USER, values, mywhere, null);
			}
			break;
		default:
			LogUtil.d(TAG, "++unknown uri!");
			break;
		}
		return count;
	}
	
	/**
	 * Casts the wrapped cursor to CrossProcessCursor in the constructor, so a cursor without that
	 * interface throws ClassCastException there. fillWindow, getWindow and onMove go straight to
	 * it.
	 */
	private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor) cursor;
        }
       
        @Override
        public void fillWindow(int position, CursorWindow window) {
            mCursor.fillWindow(position, window);
        }
       
        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }
       
        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return mCursor.onMove(oldPosition, newPosition);
        }
    }
}
