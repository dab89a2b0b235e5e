/*
 * Exposes the download table to other components as a content provider. It forwards each query,
 * insert, delete and update to the shared DBHelper, which does the URI matching and the change
 * notification.
 */
package com.ixderex.music.download.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixderex.utils.LogUtil;

@Keep
public class DownloadContentProvider extends ContentProvider {
    private static final String TAG = DownloadContentProvider.class.getSimpleName();

    /**
     * Set in onCreate; the other methods use it without a null check, so they depend on onCreate
     * having run first.
     */
    DBHelper dbHelper;

    @Override
    public boolean onCreate() {
        LogUtil.d(TAG, "+++DownloadDatabaseHelper DownloadContentProvider onCreate");
        // getInstance may return a helper whose database failed to open; its data methods then
        // return null or zero.
        if(dbHelper == null){
            dbHelper = DBHelper.getInstance(getContext());
        }
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " query");
        return dbHelper.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " insert");
        return dbHelper.insert(uri, contentValues);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " delete");
        // The selection string and its arguments pass straight through as where and whereArgs.
        return dbHelper.delete(uri, s, strings);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        LogUtil.d(TAG, Thread.currentThread().getName() + " update");
        return dbHelper.update(uri, contentValues, s, strings);

    }
}
