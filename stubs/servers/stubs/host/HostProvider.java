package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the LifeKit host app's two content providers (the host is another program, not part
 * of this app; LifeKitHost.install registers this class under both authorities). It keeps what it
 * is sent in an in-memory database and answers queries from that:
 * - com.meizu.lifekit.host.DataProvider/{HomeCard,Device}: one table each, queried, updated and
 *   deleted with the caller's projection and selection;
 * - com.meizu.lifekit.multiprefers.PREFFERENCE_AUTHORITY/file/key/type: a query answers the key's
 *   value in column 0 (no row when unset), an insert stores every key of its values in the file (a
 *   null value removes the key), a delete clears the file.
 */
public class HostProvider extends ContentProvider {
    public static final String PREFS_AUTHORITY = "com.meizu.lifekit.multiprefers.PREFFERENCE_AUTHORITY";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE HomeCard (deviceMac TEXT, deviceType INTEGER, deviceCategory INTEGER)");
        mDb.execSQL("CREATE TABLE Device (name TEXT, nickname TEXT, productType INTEGER, connectType INTEGER,"
                + " detailProductId INTEGER, detailTypeId INTEGER, zoneType INTEGER, mac TEXT, removeflag INTEGER,"
                + " status INTEGER, lock INTEGER, initDate TEXT)");
        mDb.execSQL("CREATE TABLE Prefs (file TEXT, key TEXT, value, PRIMARY KEY (file, key))");
        return true;
    }

    private static boolean isPrefs(Uri uri) {
        return PREFS_AUTHORITY.equals(uri.getAuthority());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (isPrefs(uri)) {
            return mDb.rawQuery("SELECT value FROM Prefs WHERE file=? AND key=?", new String[]{path.get(0), path.get(1)});
        }
        return mDb.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (!isPrefs(uri)) {
            return ContentUris.withAppendedId(uri, mDb.insert(path.get(0), null, values));
        }
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (entry.getValue() == null) {
                mDb.execSQL("DELETE FROM Prefs WHERE file=? AND key=?", new Object[]{path.get(0), entry.getKey()});
            } else {
                mDb.execSQL("INSERT OR REPLACE INTO Prefs VALUES (?, ?, ?)", new Object[]{path.get(0), entry.getKey(), entry.getValue()});
            }
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isPrefs(uri)) {
            insert(uri, values);
            return values.size();
        }
        return mDb.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        if (isPrefs(uri)) {
            return mDb.delete("Prefs", "file=?", new String[]{table});
        }
        return mDb.delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
