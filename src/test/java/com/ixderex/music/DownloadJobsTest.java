/*
 * Drives one download of song 307 through DownloadManager, from start to delete. The listener
 * records every status change and the latest byte count. storedStatus polls the content provider's
 * row to tell when the pause and the completion reached the database. The server's count of Range
 * requests shows that the resume went on from a partial file. The finished file is compared with
 * what the entry's url serves, and after deletion both the row and the entry must be gone.
 */
package com.ixderex.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.ixderex.music.download.DownloadEntry;
import com.ixderex.music.download.DownloadManager;
import com.ixderex.music.download.DownloadStatus;
import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.onlinedata.MusicManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** Downloading a song: progress, pause, resume with Range, the provider's rows, delete. */
public class DownloadJobsTest extends OnlineTestBase {
    /**
     * Rows are keyed by song id and bitrate, so every pause, resume, lookup and delete uses this
     * same bitrate.
     */
    private static final String BITRATE = DownloadManager.DEFAULT_DOWNLOAD_BITRATE;

    /** The provider's status for a song, or -1 without a row. */
    private int storedStatus(long songId) {
        // A null projection returns all columns; try-with-resources closes the cursor on every
        // path.
        try (Cursor row = app.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null,
                "song_id=? AND bitrate=?", new String[]{String.valueOf(songId), BITRATE}, null)) {
            // -1 is returned when no row exists, which is how the delete is checked.
            return row.moveToFirst() ? row.getInt(row.getColumnIndexOrThrow("status")) : -1;
        }
    }

    @Test
    public void aSongDownloadsWithProgressPausesResumesWithRangeAndIsDeleted() throws Exception {
        // The media is reported mounted, and the save directory gets 1000 blocks of count, free
        // and available space, so storage checks find room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saveDir = new File(app.getFilesDir(), "songs");
        ShadowStatFs.registerStats(saveDir, 1000, 1000, 1000);
        DownloadManager downloads = DownloadManager.getInstance(app);
        downloads.setSavePath(saveDir.getPath());
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        AtomicLong progress = new AtomicLong();
        downloads.addDownloadListener(307, new DownloadManager.DownloadProgressListener() {
            @Override
            public void onDownloadStatusChanged(long musicId, String fileName, int status) {
                statuses.add(status);
            }

            @Override
            public void onDownloadProgressChanged(long musicId, String fileName, long currentByte, long totalByte) {
                progress.set(currentByte);
            }

            @Override
            public void onScanCompleted(long musicId, String fileName) {
            }
        });
        // The Range count is taken first, so the later assertion sees exactly the requests this
        // download adds.
        int ranged = server.requests("Range");

        downloads.addDownload(307, MusicManager.TYPE_DOWNLOAD, "Harbour Lights");
        // Waiting for some bytes makes the pause land mid-download, leaving a partial file to
        // resume from.
        await(() -> progress.get() > 0);
        downloads.pauseDownload(307, BITRATE);
        await(() -> storedStatus(307) == DownloadStatus.STATUS_RUNNING_PAUSED);
        Thread.sleep(200);
        downloads.resumeDownload(307, BITRATE);
        await(() -> storedStatus(307) == DownloadStatus.STATUS_SUCCESS);

        DownloadEntry entry = downloads.getDownloadEntryInfo(307, BITRATE);
        assertEquals("Harbour Lights", entry.getTrackTitle());
        // The list must match exactly, in order, from the first status to the last.
        assertEquals(List.of(191, 190, 192, 193, 190, 192, 200), statuses);
        // Exactly one new ranged request: the resume.
        assertEquals(ranged + 1, server.requests("Range"));
        // A fresh fetch of the same url must equal the saved file byte for byte.
        try (InputStream served = new URL(entry.getUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(entry.getFullPath()).toPath()));
        }
        // After completion the file is handed to the media scanner with its full path and the
        // audio/mpeg type.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(entry.getFullPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("audio/mpeg"));

        downloads.deleteDownload(307, BITRATE);
        // Deleting removes the provider row, so storedStatus gives -1 and the entry lookup gives
        // null.
        assertEquals(-1, storedStatus(307));
        assertNull(downloads.getDownloadEntryInfo(307, BITRATE));
    }
}
