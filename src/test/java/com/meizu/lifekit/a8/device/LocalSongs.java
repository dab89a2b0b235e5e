/*
 * Stands in for the platform's audio media provider in Robolectric tests, backed by one in-memory
 * SQLite table. install registers it under the media store authority, so the app's resolver
 * queries reach that table. put writes a small temp file, builds a row of song columns and inserts
 * it through the application's resolver, which lands in insert here. put therefore relies on
 * install having run first.
 */
package com.meizu.lifekit.a8.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: the platform's media provider for audio (MediaStore.Audio.Media), on an in-memory
 * SQLite table that answers the app's queries, and audio files put into it.
 */
public class LocalSongs extends ContentProvider {
    /**
     * Created in onCreate. SQLiteDatabase.create(null) keeps it in memory only, so each provider
     * instance starts with an empty audio table.
     */
    private SQLiteDatabase mDb;

    /** Installs the media provider in this test's application. */
    public static void install() {
        // Robolectric builds the provider, calls onCreate and registers it for the authority;
        // later resolver calls on media store URIs reach this class.
        Robolectric.setupContentProvider(LocalSongs.class, MediaStore.AUTHORITY);
    }

    /** Writes a small file and adds it to the media store as a song; returns its path. */
    public static String put(String title, String artist, int durationMs) throws IOException {
        // A fresh temp file per call gives every song its own _data path, even when two titles are
        // the same; deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        // The content is the ID3 prefix followed by the title: a non-empty file whose bytes differ
        // per title, not playable audio.
        Files.write(file.toPath(), ("ID3" + title).getBytes("UTF-8"));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        // keyFor gives the media store's sort key for the title, stored in title_key.
        values.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(title));
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The artist's hash code serves as its id, so songs by the same artist share one
        // artist_id; artist must not be null.
        values.put(MediaStore.Audio.Media.ARTIST_ID, artist.hashCode());
        // Derived from the artist, e.g. "Tide" gives the album "Tide live".
        values.put(MediaStore.Audio.Media.ALBUM, artist + " live");
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The insert goes through the resolver to insert below; its returned URI is dropped and
        // the caller gets the file path.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        // The columns mirror the values put fills in; _id is the row id SQLite assigns.
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT, "
                + "artist_id INTEGER, album TEXT, duration INTEGER, _data TEXT, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored, so every query, whatever its path, reads the audio table; there is
        // no grouping, and a null projection returns every column.
        return mDb.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's new row id is appended to the requested URI, e.g. the first insert on the
        // external audio URI yields that URI ending in /1.
        return ContentUris.withAppendedId(uri, mDb.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Songs are only added and read here; delete and update always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
