/*
 * Reads and writes typed preference values across processes by turning every access into a content
 * URI built from a file name, a key and a type tag. Each getter queries the content resolver with
 * such a URI and reads column 0 of the first row, falling back to the caller's default. Writes are
 * buffered in an Editor and sent in one insert by apply or commit, while clear deletes straight
 * away.
 */
package com.meizu.lifekit.multiprefers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MultiprocSharedPreferences {
    private Context context;
    private String name;

    /**
     * getDefaultSharedPreferences uses this constructor, so every instance it makes works on the
     * file named "default".
     */
    protected MultiprocSharedPreferences(Context ctx) {
        this.context = ctx;
        this.name = "default";
    }

    public MultiprocSharedPreferences(Context ctx, String name) {
        this.context = ctx;
        this.name = name;
    }

    /**
     * Each call returns a fresh Editor with an empty buffer, so puts on one Editor are not seen by
     * another.
     */
    public Editor edit() {
        return new Editor(context, name, this);
    }

    /**
     * The getters differ only in the type tag ("string", "long", "float", "boolean", "integer");
     * the helper they call also closes the cursor.
     */
    public String getString(String key, String defValue) {
        Uri uri = getContentUri(context, name, key, "string");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return getStringValue(cursor, defValue);
    }

    public long getLong(String key, long defValue){
        Uri uri = getContentUri(context, name, key, "long");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return getLongValue(cursor, defValue);
    }

    public float getFloat(String key, float defValue) {
        Uri uri = getContentUri(context, name, key, "float");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return getFloatValue(cursor, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Uri uri = getContentUri(context, name, key, "boolean");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return getBooleanValue(cursor, defValue);
    }

    public int getInt(String key, int defValue) {
        Uri uri = getContentUri(context, name, key, "integer");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        return getIntValue(cursor, defValue);
    }

    /**
     * A null cursor returns the default without being closed; an empty cursor also yields the
     * default but is closed; otherwise column 0 of the first row is returned.
     */
    private static String getStringValue(Cursor cursor, String defValue) {
        String val = defValue;
        if (cursor == null) {
            return val;
        }
        if (cursor.moveToFirst()) {
            val = cursor.getString(0);
        }
        cursor.close();
        return val;
    }

    private static boolean getBooleanValue(Cursor cursor, boolean defValue) {
        boolean val = defValue;
        if (cursor == null) {
            return val;
        }
        if (cursor.moveToFirst()) {
            // An integer of 1 or 5 reads as true, while 0 or any negative number reads as false.
            val = cursor.getInt(0) > 0 ? true : false;
        }
        cursor.close();
        return val;
    }

    private static int getIntValue(Cursor cursor, int defValue) {
        int val = defValue;
        if (cursor == null) {
            return val;
        }
        if (cursor.moveToFirst()) {
            val = cursor.getInt(0);
        }
        cursor.close();
        return val;
    }

    private static long getLongValue(Cursor cursor, long defValue) {
        long val = defValue;
        if (cursor == null) {
            return val;
        }
        if (cursor.moveToFirst()) {
            val = cursor.getLong(0);
        }
        cursor.close();
        return val;
    }

    private static float getFloatValue(Cursor cursor, float defValue) {
        float val = defValue;
        if (cursor == null) {
            return val;
        }
        if (cursor.moveToFirst()) {
            val = cursor.getFloat(0);
        }
        cursor.close();
        return val;
    }

    public static MultiprocSharedPreferences getDefaultSharedPreferences(Context ctx) {
        return new MultiprocSharedPreferences(ctx);
    }

    public static MultiprocSharedPreferences getSharedPreferences(Context ctx, String name) {
        return new MultiprocSharedPreferences(ctx, name);
    }

    public static class Editor {
        Context context;
        private String name;
        private MultiprocSharedPreferences preferences;
        /**
         * Holds every put and remove until apply; it is never emptied, so a later apply on the
         * same Editor sends these entries again.
         */
        private ContentValues values = new ContentValues();

        public Editor(Context ctx, String name, MultiprocSharedPreferences preferences) {
            this.context = ctx;
            this.name = name;
            this.preferences = preferences;
        }

        /**
         * The URI carries the literal strings "key" and "type"; the real keys travel inside
         * values, so one insert carries all buffered entries.
         */
        public void apply() {
            Uri uri = preferences.getContentUri(context, name, "key", "type");
            context.getContentResolver().insert(uri, values);
        }

        /**
         * Same as apply; no result of the insert is reported.
         */
        public void commit() {
            apply();
        }

        public Editor putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Editor putLong(String key, long value){
            values.put(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public Editor putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public Editor putFloat(String key, float value) {
            values.put(key, value);
            return this;
        }

        /**
         * Buffers the key with a null value, which goes out with the next apply; it returns void,
         * so it cannot be chained.
         */
        public void remove(String key) {
            values.putNull(key);
        }

        /**
         * Deletes at once and leaves the buffer alone, so pending puts still go out on the next
         * apply.
         */
        public void clear() {
            Uri uri = preferences.getContentUri(context, name, "key", "type");
            context.getContentResolver().delete(uri, null, null);
        }
    }

    public Uri getContentUri(Context ctx, String name, String key, String type) {
        return PreferencesProvider.getContentUri(ctx, name, key, type);
    }
}
