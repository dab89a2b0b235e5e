/*
 * Stores token rows (access and refresh token, secret, expiry and time added) in one SQLite table,
 * and serves insert, query and delete for content URIs matched against it. getInstance hands out a
 * shared helper whose constructor opens a writable database at once. Every data method first
 * checks that this database is non-null and open, and otherwise returns an empty result. Schema
 * upgrades carry existing rows through a temporary table. Closing the database clears the shared
 * instance, so the next getInstance call builds a fresh helper.
 */
package com.ixderex.music.oauth.token;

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

import com.ixderex.music.oauth.token.TokenContract.TokenColumns;
import com.ixderex.utils.LogUtil;

public class TokenDatabaseHelper extends SQLiteOpenHelper
{
	private static final String TAG = "TokenDatabaseHelper";
	/**
	 * Shared helper. It is replaced whenever it is null or its database failed to open, and it is
	 * cleared by closeDatabase.
	 */
	private static TokenDatabaseHelper instance = null;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		// Code 4 is the whole table and code 5 a single row by id. The data methods only act on
		// code 4, so a row URI makes delete return 0 and makes query or insert return null.
		uriMatcher.addURI("Ultimate.Music.Oauth", "ultimate_token", 4);
		uriMatcher.addURI("Ultimate.Music.Oauth", "ultimate_token/#", 5);
	}
	
	private Context context;
	/**
	 * Writable handle set by openDatabase. It stays null when opening fails, and every data method
	 * checks for that before use.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * Version 3 is passed to SQLiteOpenHelper, so opening a database file with a lower version
	 * runs onUpgrade. Opening here, not lazily, lets getInstance detect a failed open through a
	 * null database field.
	 */
	TokenDatabaseHelper(Context context)
	{
		super(context, "UltimateTokenDB.db", null, 3);		
                this.context = context;
                this.database = null;
		openDatabase();
	}
	
	/**
	 * Builds a new helper when none exists or when the existing one holds no database, so a failed
	 * open is retried on the next call. Otherwise the same instance is returned.
	 */
	public static TokenDatabaseHelper getInstance(Context context)
	{
	    LogUtil.d(TAG, "+++DatabaseHelper getInstance!!!");
		if(instance == null || instance.database == null)
		{
			 synchronized(TokenDatabaseHelper.class) 
			 {
				 LogUtil.d(TAG, "+++DatabaseHelper new DBHelper!!!");
				 instance = new TokenDatabaseHelper(context);
			 }
		}
		else
		{
		    LogUtil.d(TAG, "+++DatabaseHelper return instance!!!");
		}
		return instance;
	}    
    
    @Override
    public void onCreate(SQLiteDatabase db) 
    {
    	LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
    	createTable(db);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) 
	{
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + fromVersion + ",toVersion:" + toVersion);
		try
		{
	         // Keeps existing rows across versions: the old table is renamed aside, a fresh table
	         // is created under the original name, the rows are copied over by column name, and
	         // only then is the temporary table dropped. The order matters because the copy needs
	         // both tables, and dropping earlier would lose the data. Any SQLException rethrown by
	         // the steps is caught below and only printed.
	         renameTable(db);
	         createTable(db);
	         insertTableData(db);
	         dropTable(db);
		}
		catch(Exception  e)
        {
        	e.printStackTrace();
        }
	}
	
	private void createTable(SQLiteDatabase db)
    {
    	
    	LogUtil.d(TAG, "++++create table in token database");
    	
        StringBuilder sql = new StringBuilder();
    	
        try
        {
            // IF NOT EXISTS lets the statement succeed when the table is already there.
            sql.append("CREATE TABLE IF NOT EXISTS ").append("ultimate_token")
            		.append(" (");
 
            sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,");
            sql.append("access_token").append(" TEXT,");
            sql.append("refresh_token").append(" TEXT,");
            sql.append("token_secret").append(" TEXT,");
            sql.append("expires_in").append(" LONG,");
            sql.append("added_time").append(" LONG");
            sql.append(");");
                
            db.execSQL(sql.toString());
        }
        catch (SQLException e) 
        {
        	LogUtil.d(TAG, "++++couldn't create table in token database");
            // Rethrown after logging. From onCreate it reaches the catch in openDatabase; from
            // onUpgrade it reaches the catch there.
            throw e;
        }
    }
	
    private void renameTable(SQLiteDatabase db)
    {
        
    	LogUtil.d(TAG, "++++rename table in token database");
        
        try
        {
            StringBuilder sql = new StringBuilder();
            // Frees the name ultimate_token for createTable while keeping the old rows in
            // temp_table.
            sql.append("ALTER TABLE ").append("ultimate_token").append(" ")
            	.append("RENAME TO temp_table;");
            
            db.execSQL(sql.toString());
        }
        catch (SQLException e) 
        {
        	LogUtil.d(TAG, "++++couldn't rename table in token database");
            throw e;
        }
    }
    
    private void dropTable(SQLiteDatabase db)
    {
        
    	LogUtil.d(TAG, "++++drop table in token database");
        
        try
        {
            StringBuilder sql = new StringBuilder();
            sql.append("DROP TABLE IF EXISTS temp_table;");
            
            db.execSQL(sql.toString());
        }
        catch (SQLException e) 
        {
        	LogUtil.d(TAG, "++++couldn't drop table in token database");
            throw e;
        }
    }
	
    private void insertTableData(SQLiteDatabase db)
    {
    	LogUtil.d(TAG, "++++insert table in token database");
        
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append(BaseColumns._ID).append(",");
            sb.append("access_token").append(",");
            sb.append("refresh_token").append(",");
            sb.append("token_secret").append(",");
            sb.append("expires_in").append(",");
            sb.append("added_time");

            StringBuilder sql = new StringBuilder();
            
            String names = sb.toString();
            // Produces INSERT INTO ultimate_token (cols) SELECT cols FROM temp_table with the same
            // six columns on both sides, including _id, so row ids survive the upgrade.
            sql.append("INSERT INTO ").append("ultimate_token")
            	.append(" (").append(names).append(") ")
            	.append("SELECT ").append(names)
            	.append(" FROM temp_table;");
            
            db.execSQL(sql.toString());
        }
        catch (SQLException e) 
        {
        	LogUtil.d(TAG, "++++couldn't insert table in token database");
            throw e;
        }
    }
    
    /**
     * Closes the handle and clears the shared instance, so getInstance creates a new helper next
     * time. If close throws, it is tried once more and the instance is left in place.
     */
    public void closeDatabase()
	{
        if (database != null)
        {
            try {
            	LogUtil.e(TAG, "closeDataBase");
                database.close();
                instance = null;
            }
            catch(Exception ex) 
            {
            	LogUtil.e(TAG, "closeDataBase error");
                database.close();
                ex.printStackTrace();
            }
        }
	}
	
	@Override
    protected void finalize() throws Throwable 
	{
        super.finalize();
        // Closes the database when the garbage collector finalizes the helper.
        closeDatabase();
    }

	/**
	 * Deletes the token rows matching where and whereArgs and returns how many were removed. It
	 * returns 0 when the database is missing or closed, or when the URI is not the table URI.
	 */
	public int delete(Uri uri, String where, String[] whereArgs) 
	{
		int count = 0;
        int table = uriMatcher.match(uri);
        
        LogUtil.d(TAG, "+++delete,uri:" + uri + ", where:" + where);
        
        if (database == null || database.isOpen() == false)
        {
        	return 0;
        }
 
        switch (table) 
        {        
            case 4:
            	count = database.delete("ultimate_token", where, whereArgs);
                break;
        }  
        return count;
	}
	
	public Cursor query(Uri url,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder)
	{
		
		Cursor cursor = null;
		int table = uriMatcher.match(url);
		
		LogUtil.d(TAG, "+++query,url:" + url + ",table:" + table);
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// A missing or closed database, or a URI other than the table URI, makes query return
		// null.
		if (database == null || database.isOpen() == false)
        {
        	return cursor;
        }
		
		switch(table)
    	{    		
    		case 4:
    			
    			String orderBy;
    			
    			// With no sort order given, rows come newest first by added_time, so the first row
    			// is the most recently added token.
    			if (TextUtils.isEmpty(sortOrder)) 
    	        {
    	            orderBy = "added_time DESC";
    	        }
    			else
    			{
    				orderBy = sortOrder;
    			}

    			qb.setTables("ultimate_token");
    			
    			if(selectionArgs != null)
    			{
    				for(String s : selectionArgs)
    				{
    					LogUtil.d(TAG, "query string selectionArgs: " + s);
    				}
    			}
    		
    			// No grouping, having clause or limit is applied.
    			cursor = qb.query(database, projection, selection, selectionArgs, null, null, orderBy, null);

    			if(cursor != null)
    			{
    				// Wrapped so the result also presents itself as a CrossProcessCursor.
    				cursor = new TokenCursor(cursor);
    			}
    			
    			break;
    			
        }  
		
		return cursor;
	}
	
	public Uri insert(Uri uri, ContentValues values) 
	{
		return insertInternal(uri, values);
	} 
	
	/**
	 * Returns the new row's URI. It returns null when the database is unavailable, the URI is not
	 * the table URI, the insert fails, or any exception is thrown; exceptions are printed and
	 * swallowed.
	 */
	private Uri insertInternal(Uri uri, ContentValues values) 
	{
		
		    int table;
	        long rowID;
	        Uri newUri = null;
	        
	        try
	        {
	        table  = uriMatcher.match(uri);
	        
	        LogUtil.d(TAG, "+++insertInternal,uri:" + uri + ",match:" + table);
	        
	        if (database == null)
	        {
	        	LogUtil.d(TAG, "+++insertInternal, Database is null");
	        	return newUri;
	        }
	        
	        if (database.isOpen() == false)
	        {
	        	LogUtil.d(TAG, "+++insertInternal, Database is not open");
	        	return newUri;
	        }
	        
	        switch(table)
	        {
	            case 4:
	            	
	            	// SQLiteDatabase.insert returns -1 on failure, and the rowID > 0 test below
	            	// turns that into a null result.
	            	rowID = database.insert("ultimate_token", "", values);
	            	
	            	LogUtil.d(TAG, "+++insertInternal, rowId=" + rowID);
	            	
	            	if (rowID > 0)
	    	        {
	    	            newUri = Uri.parse(TokenColumns.getContentUri() + "/" + rowID);
	    	            LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUri);
	    	        }
	            	break;  
	            	
	        }
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
			
			return newUri;
	}
	
    /**
     * getWritableDatabase creates or upgrades the file through onCreate or onUpgrade as needed. If
     * it throws, database stays null and the data methods return empty results.
     */
    private void openDatabase()
    {
        if (database == null)
        {
            try
            {
            	LogUtil.d(TAG, "+++DatabaseHelper open database!!!");
                database = getWritableDatabase();
            }
            catch(Exception ex)
            {
                LogUtil.d(TAG, "+++DatabaseHelper open exception!!!");
                ex.printStackTrace();
                // try to get write database failed, we do not use it
                database = null;
            }
        }
    }	
    
    /**
     * Forwards the CrossProcessCursor calls to the query's cursor, while CursorWrapper forwards
     * all the rest.
     */
    private class TokenCursor extends CursorWrapper implements CrossProcessCursor 
    {
        private CrossProcessCursor cursor;

        public TokenCursor(Cursor cursor) 
        {
            super(cursor);
            // The wrapped cursor must implement CrossProcessCursor, or this cast throws
            // ClassCastException.
            this.cursor = (CrossProcessCursor)cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window)
        {
            cursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() 
        {
            return cursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) 
        {
            return cursor.onMove(oldPosition, newPosition);
        }
    } 	

    
    
}
