/*
 * Every call opens, in MODE_PRIVATE, the SharedPreferences file named by the first path segment,
 * so each name is a separate store. The key comes from the second segment. Values cross the
 * boundary as ContentValues and single-column cursors.
 */
package com.meizu.lifekit.multiprefers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Serves MultiprocSharedPreferences across processes: content://&lt;package&gt;.multiprefers/name/key/type.
 * A query answers one row whose column 0 holds the key's value (booleans as 1/0), or no row when
 * the key is not set; an insert writes every key of its values into the named store (a null value
 * removes the key); a delete clears the store.
 */
public class PreferencesProvider extends ContentProvider {

    public static Uri getContentUri(Context ctx, String name, String key, String type) {
        return Uri.parse("content://" + ctx.getPackageName() + ".multiprefers/" + name + "/" + key + "/" + type);
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; stores are opened on each call.
        return true;
    }

    private SharedPreferences prefs(Uri uri) {
        return getContext().getSharedPreferences(uri.getPathSegments().get(0), Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // getAll() returns the value whatever type it was stored as, so one lookup serves every
        // type.
        Object value = prefs(uri).getAll().get(segments.get(1));
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        if (value != null) {
            // Booleans become 1/0 because a cursor has no boolean column getter.
            cursor.addRow(new Object[]{value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = prefs(uri).edit();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Any other type is stored as its string; for example, a Double 1.5 becomes "1.5".
                editor.putString(key, value.toString());
            }
        }
        // apply updates the in-memory store at once and writes to disk in the background.
        editor.apply();
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SharedPreferences prefs = prefs(uri);
        // Counted before clearing, so a store with 3 keys returns 3 and an empty store returns 0.
        int count = prefs.getAll().size();
        prefs.edit().clear().apply();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        insert(uri, values);
        // Counts every entry in values, including null entries that removed keys.
        return values.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
