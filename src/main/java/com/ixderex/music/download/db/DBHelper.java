/*
 * Keeps downloaded-track records in a single SQLite table and serves insert, delete, query and
 * update calls routed by content URI. The constructor opens a writable database at once, which
 * makes the framework run onCreate or onUpgrade first. Each data method checks that the held
 * database is open before touching it. URIs are matched against two patterns, the whole table and
 * one row by numeric id; only update accepts the single-row pattern, and the other operations give
 * null or zero for it or for any unknown URI. Inserts that yield a row, and matched deletes and
 * updates, notify the content resolver so observers refresh. One shared instance is handed out
 * until its database fails to open or is closed.
 */
package com.ixderex.music.download.db;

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

import com.ixderex.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DownloadDatabaseHelper";
	private static final String DATABASE_NAME = "TingMp3DB.db";
	/**
	 * Raising this makes the framework call onUpgrade on the next open, which rebuilds the table
	 * and copies the rows across.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Shared helper from getInstance; closeDataBase sets it back to null so the next getInstance
	 * builds a fresh one.
	 */
	private static DBHelper instance = null;
	public static final String TABLE_DOWNLOAD = "download";
	/**
	 * Null when opening failed; the data methods then return null or zero without touching SQLite.
	 */
	private SQLiteDatabase mDatabase;
	private Context mContext;
	
	/**
	 * Codes returned by URI_MATCHER: the table path alone, or the table path followed by a numeric
	 * row id.
	 */
	public static final int DOWNLOAD_ITEMS = 4;
	public static final int DOWNLOAD_ITEM_ID = 5;
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI("Ultimate.Music.MP3", TABLE_DOWNLOAD, DOWNLOAD_ITEMS);
		// The "#" wildcard matches digits only, so download/12 gives DOWNLOAD_ITEM_ID while
		// download/abc gives no match.
		URI_MATCHER.addURI("Ultimate.Music.MP3", TABLE_DOWNLOAD + "/#", DOWNLOAD_ITEM_ID);
	}
	
	/**
	 * Builds and runs the CREATE TABLE statement; IF NOT EXISTS makes it do nothing when the table
	 * is already there. The column names must stay in step with the list in insertTabel, because
	 * the upgrade copies rows by those names. A SQL failure is logged and rethrown.
	 */
	private void createTable(SQLiteDatabase db) {
		 LogUtil.d(TAG, "++++create table in downloads database");
		try {
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE IF NOT EXISTS ") 
            				.append(TABLE_DOWNLOAD).append(" (");
            // INTEGER PRIMARY KEY makes _id SQLite's rowid alias, so the id that insert returns is
            // this column's value.
            sql.append("_id").append(" INTEGER PRIMARY KEY,");
            sql.append("_data").append(" TEXT,");
            sql.append("url").append(" TEXT,");
            sql.append("url_md").append(" TEXT,");
            sql.append("singer_img").append(" TEXT,");
            sql.append("lyric_url").append(" TEXT,");
            sql.append("track_title").append(" TEXT,");
            sql.append("artist").append(" TEXT,");
            sql.append("album").append(" TEXT,");
            sql.append("file_type").append(" INTEGER,");
            sql.append("postfix").append(" TEXT,");
            // LONG contains no "INT", so SQLite gives these columns NUMERIC affinity rather than
            // INTEGER.
            sql.append("total_bytes").append(" LONG,");
            sql.append("current_bytes").append(" LONG,");
            sql.append("save_path").append(" TEXT,");
            sql.append("save_name").append(" TEXT,");
            sql.append("file_name").append(" TEXT,");
            sql.append("visibility").append(" INTEGER,");
            sql.append("control").append(" INTEGER,");
            sql.append("status").append(" INTEGER,");
            sql.append("added_time").append(" LONG,");
            sql.append("last_mod").append(" LONG,");
            sql.append("scanned").append(" INTEGER,");
            sql.append("bitrate").append(" TEXT,");
            sql.append("song_id").append(" LONG");
            sql.append(");");
            db.execSQL(sql.toString());
            
        } catch (SQLException e) {
        	 LogUtil.d(TAG, "++++couldn't create table in downloads database");
            throw e;
        }
	}

	/**
	 * Package-private, so callers go through getInstance. A failed open here leaves mDatabase
	 * null, which getInstance treats as a reason to build again.
	 */
	DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION); 
        LogUtil.d(TAG, "+++DownloadDatabaseHelper DBHelper");
        mContext = context;
        mDatabase = null;
        openDataBase();
    }
	
	/**
	 * Returns the cached helper unless none exists or its database failed to open; in those cases
	 * a new helper, with a new open attempt, replaces it.
	 */
	protected static DBHelper getInstance(Context context) {
		LogUtil.d(TAG, "+++DownloadDatabaseHelper getInstance");
	  if (instance == null || instance.mDatabase == null) {
		  synchronized (DBHelper.class) {
			  instance = new DBHelper(context);
		  }
	  } else {
			LogUtil.d(TAG, "+++DownloadDatabaseHelper return instance");
	  }
	  return instance;
	}
	
	/**
	 * Called from inside getWritableDatabase when the database file has no version yet.
	 */
	@Override
    public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DownloadDatabaseHelper create new database!!!");
        createTable(db);
    }

	/**
	 * Rebuilds the table under the current schema: the old table is renamed to temp_table, a fresh
	 * table is created, every listed column is copied back, and temp_table is dropped. The rename
	 * must come first, since createTable's IF NOT EXISTS would skip creation while the old table
	 * kept its name. An exception from any step is printed and not passed up.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + oldV + ",toVersion:" + newV);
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
     * Copies all rows from temp_table with one INSERT ... SELECT over the same 24 columns; the old
     * table must have every one of them, or SQLite raises an error that is logged and rethrown.
     */
    private void insertTabel(SQLiteDatabase db) {
    	LogUtil.d(TAG, "++++insert table in downloads database");
		try {
		    StringBuilder fields = new StringBuilder();
		    // _id is copied as well, so existing row ids, and the item URIs built from them, keep
		    // pointing at the same rows.
		    fields.append("_id").append(",");
            fields.append("_data").append(",");
            fields.append("url").append(",");
            fields.append("url_md").append(",");
            fields.append("singer_img").append(",");
            fields.append("lyric_url").append(",");
            fields.append("track_title").append(",");
            fields.append("artist").append(",");
            fields.append("album").append(",");
            fields.append("file_type").append(",");
            fields.append("postfix").append(",");
            fields.append("total_bytes").append(",");
            fields.append("current_bytes").append(",");
            fields.append("save_path").append(",");
            fields.append("save_name").append(",");
            fields.append("file_name").append(",");
            fields.append("visibility").append(",");
            fields.append("control").append(",");
            fields.append("status").append(",");
            fields.append("added_time").append(",");
            fields.append("last_mod").append(",");
            fields.append("scanned").append(",");
            fields.append("bitrate").append(",");
            fields.append("song_id");
            String sql = "INSERT INTO " + TABLE_DOWNLOAD + " (" + fields.toString() 
            		+ ") SELECT " + fields.toString() + " FROM temp_table;";
            db.execSQL(sql);
        } catch (SQLException e) {
        	 LogUtil.d(TAG, "++++couldn't insert table in downloads database");
            throw e;
        }
	}

	/**
	 * Moves the existing table aside under the fixed name temp_table so that createTable can build
	 * the new one.
	 */
	private void renameTemp(SQLiteDatabase db) {
		 LogUtil.d(TAG, "++++rename table in downloads database");
		 try {
	            String sql = "ALTER TABLE " + TABLE_DOWNLOAD + " RENAME TO temp_table;";
	            db.execSQL(sql);
	      } catch (SQLException e) {
	    	  LogUtil.d(TAG, "++++couldn't rename table in downloads database");
	          throw e;
	      }
		
	}

	/**
	 * Removes the copy source once the rows have moved; IF EXISTS keeps it from failing when there
	 * is no temp_table.
	 */
	private void dropTemp(SQLiteDatabase db) {
    	 LogUtil.d(TAG, "++++drop table in downloads database");
		 try {
	            String sql = "DROP TABLE IF EXISTS temp_table;";
	            db.execSQL(sql);
	      } catch (SQLException e) {
	    	  LogUtil.d(TAG, "++++couldn't drop table in downloads database");
	          throw e;
	      }
	}
	
    /**
     * Drops the download table itself, along with all its rows.
     */
    private void dropTable(SQLiteDatabase db) {
    	LogUtil.d(TAG, "++++drop table in downloads database");
		 try {
	            String sql = "DROP TABLE IF EXISTS " + TABLE_DOWNLOAD + ";";
	            db.execSQL(sql);
	      } catch (SQLException e) {
	    	  LogUtil.d(TAG, "++++couldn't drop table in downloads database");
	          throw e;
	      }
	}

    /**
     * Inserts one row when the URI is the whole-table pattern and returns that row's URI, or null
     * otherwise. SQLiteDatabase.insert returns -1 on failure, so the id > 0 test keeps a failed
     * insert from producing a URI. For example, id 7 yields DBConfig's content URI followed by
     * "/7", and that row URI is notified. Exceptions are printed and give null.
     */
    private Uri insertInternal(Uri uri, ContentValues values) {
		Uri retUri = null;
		try {
			int match = URI_MATCHER.match(uri);
			LogUtil.d(TAG, "+++insertInternal," + "uri:" + uri + "," + "match:" + match);

			if (mDatabase == null) {
				LogUtil.d(TAG, "+++insertInternal, Database is null");
			} else if (!mDatabase.isOpen()) {
				LogUtil.d(TAG, "+++insertInternal, Database is not open");
			} else {
   			
				long id = 0;
				switch (match) {
				case DOWNLOAD_ITEMS:
					id = mDatabase.insert(TABLE_DOWNLOAD, "", values);
			    LogUtil.d(TAG, "+++insertInternal, " + "rowId=" + id);
					if (id > 0) {
						retUri = Uri.parse(DBConfig.DownloadItemColumns.getContentUri() + "/" + id);
						mContext.getContentResolver().notifyChange(retUri, null);
					LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + retUri);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retUri;
	}

	/**
	 * Adds a second notification on the URI the caller passed, so observers of the whole table
	 * hear of the new row as well as observers of the row itself. Nothing is notified when the
	 * insert produced no URI.
	 */
	protected Uri insert(Uri uri, ContentValues values) {
		Uri ret = insertInternal(uri, values);
		if (ret != null) {
			mContext.getContentResolver().notifyChange(uri, null);
		}

		return ret;
	}
	
	/**
	 * Deletes the rows matching where and whereArgs on the whole-table URI and returns the count;
	 * a row-id URI, an unknown URI or a closed database gives 0. The change is notified even when
	 * no row was removed.
	 */
	protected int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++delete," + "uri:" + uri + ", where:" + where);
		if (mDatabase != null && mDatabase.isOpen()) {
			switch(match) {
				case DOWNLOAD_ITEMS: {
					count = mDatabase.delete(TABLE_DOWNLOAD, where, whereArgs);
					mContext.getContentResolver().notifyChange(uri, null);
					break;
				}
			}
        }
		
		return count;
	}
	
	/**
	 * Runs a query on the whole-table URI and returns the cursor wrapped in ReadOnlyCursorWrapper;
	 * any other URI, or a closed database, returns null.
	 */
	protected Cursor query(Uri uri, String[] projection,String selection,String[] selectionArgs,  String sort) {
		Cursor ret = null;
		int table = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++query,url:" + uri + ",table:" + table);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		if (mDatabase != null && mDatabase.isOpen()) {
			switch(table) {
			case DOWNLOAD_ITEMS: {
                String orderBy = sort;
            	// Both a null and an empty sort fall back to newest first by added_time.
            	if(sort == null || sort.length() == 0){
            		orderBy = "added_time DESC";
            	}
                
                qb.setTables(TABLE_DOWNLOAD);
                if(selectionArgs != null) {
                	for(String temp : selectionArgs) {
                		LogUtil.d(TAG, "query string selectionArgs: " + temp);
                	}
                }
                Cursor c = qb.query(mDatabase, projection, selection,
                		selectionArgs, null, null, orderBy, null);
                if (c != null) {
                        // The wrapper casts the cursor to CrossProcessCursor, which the cursors
                        // SQLite returns implement.
                        ReadOnlyCursorWrapper ret2 = new ReadOnlyCursorWrapper(c);
                        c = ret2;
                }
            	ret = c;
				break;
			}
			}
		}

		return ret;
	}
	
	/**
	 * On the whole-table URI, rows matching where and whereArgs are updated. On a row URI, only
	 * the row whose _id is the last path segment is updated, and where and whereArgs are ignored.
	 * Empty values update nothing and give 0. Values must not be null, because its size is read.
	 * Both matched cases notify the URI even when the count is 0.
	 */
	protected int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		LogUtil.d(TAG, "+++update,uri:" + uri + ",match:" + match);
		if (mDatabase != null && mDatabase.isOpen()) {
            switch (match) {
                case DOWNLOAD_ITEMS: {
                	if (values.size() > 0) {
                		// Errors on the whole-table path are printed and reported as 0 rows.
                		try {
							count = mDatabase.update(TABLE_DOWNLOAD, values, where, whereArgs);
						} catch (Exception e) {
							count = 0;
							e.printStackTrace();
	                    }
                	} else {
                		count = 0;
                	}
                	mContext.getContentResolver().notifyChange(uri, null);
                    break;
                }
                case DOWNLOAD_ITEM_ID: {
                    // For .../download/7 the path segments are "download" and "7", so the clause
                    // becomes _id = 7. Parsing as a long lets only a number into the SQL, and the
                    // matcher has already required digits.
                    String mywhere = "_id" + " = " + Long.parseLong(uri.getPathSegments().get(1));
                	
                	if (values.size() > 0) {
						LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID," + "update ," + "mywhere:" + mywhere);
						count = mDatabase.update(TABLE_DOWNLOAD, values, mywhere, null);
					}
                	mContext.getContentResolver().notifyChange(uri, null);
                	break;
                }
                default:
                    LogUtil.d(TAG, "++unknown uri!");
                    break;
            }
        }
		return count;
	}
	
	/**
	 * Closes the held database through closeDataBase when the helper is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
	        super.finalize();
	        closeDataBase();
	 }

	/**
	 * Opens only when no database is held. A failure is printed and leaves mDatabase null, so
	 * later data calls return null or zero.
	 */
	protected void openDataBase() {
		if (mDatabase == null) {
			try {
				mDatabase = getWritableDatabase();
				LogUtil.d(TAG, "+++DownloadDatabaseHelper open database!!!");
			} catch (Exception e) {
				e.printStackTrace();
				mDatabase = null;
			}
		}
	}
	
	/**
	 * Closes the database and clears the shared instance, so that getInstance builds a new helper
	 * next time. mDatabase keeps the closed reference, which the isOpen checks in the data methods
	 * then reject.
	 */
	protected void closeDataBase() {
		if (mDatabase != null) {
			try {
				mDatabase.close();
				instance = null;
				LogUtil.e(TAG, "DownloadDatabaseHelper closeDataBase");
			} catch (Exception e) {
				mDatabase.close();
				LogUtil.e(TAG, "DownloadDatabaseHelper closeDataBase error");
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Forwards the three CrossProcessCursor methods to the wrapped cursor, on top of
     * CursorWrapper's own forwarding of the Cursor methods.
     */
    private class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        private CrossProcessCursor mCursor;
        public ReadOnlyCursorWrapper(Cursor cursor) {
                super(cursor);
                // The cast throws ClassCastException if the cursor passed in is not a
                // CrossProcessCursor.
                mCursor = (CrossProcessCursor)cursor;
        }

        public void fillWindow(int position, CursorWindow window) {
                mCursor.fillWindow(position, window);
        }

        public CursorWindow getWindow() {
                return mCursor.getWindow();
        }

        public boolean onMove(int oldPosition, int newPosition) {
                return mCursor.onMove(oldPosition, newPosition);
        }
}
}
