/*
 * Public entry point for track downloads: one shared instance checks arguments and forwards add,
 * delete, pause, resume, query and listener calls to DownloadController. A request whose music id
 * fails Music.isValidId, or whose bitrate is empty where one is checked, is dropped after logging
 * and no error is returned. Listeners are wrapped so that their callbacks are posted to
 * SDKEngine's handler. Bulk pause and resume read the current entry list and act on each entry
 * according to its DownloadStatus code.
 */
package com.ixderex.music.download;

import android.content.Context;
import android.text.TextUtils;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.model.Music;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.List;

public class DownloadManager {
    public static final String DEFAULT_DOWNLOAD_BITRATE = "MP3-128K-FTD";
    public static final String LOSSLESS_DOWNLOAD_BITRATE = "MP3-320K-FTD";
    /**
     * Built by the first getInstance call; the Context passed then is the only one this class
     * hands to the controller.
     */
    private static DownloadManager instance = null;
    /**
     * Static, so one value is shared by every reference to this class.
     */
    private static boolean continueDownload = false;
    private DownloadController mDownloadController;
    private static String TAG = DownloadManager.class.getSimpleName();

    /**
     * setThreadManager runs straight after the controller is fetched, before any request can reach
     * the controller through this instance.
     */
    protected DownloadManager(Context context) {
        mDownloadController = DownloadController.getInstance(context);
        mDownloadController.setThreadManager();
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null)
            instance = new DownloadManager(context);

        return instance;
    }

    public void openDownloadDB(Context context) {
    }

    public void closeDownloadDB(Context context) {
    }

    public void registerReceiver() {
        mDownloadController.registerReceiver();
    }

    public void unregisterReceiver() {
        mDownloadController.unregisterReceiver();
    }

    /**
     * 设置文件下载路径
     *
     * @param dirPath 有效路径字符串
     */
    public void setSavePath(String dirPath) {
        DownloadHelper.setDirPath(dirPath);
    }

    /**
     * Downloads at the default bitrate; urlDigest is the link type asked of the server (e.g.
     * MusicManager.TYPE_DOWNLOAD) and trackName the title shown until the server's arrives.
     */
    public void addDownload(long musicId, String urlDigest, String trackName) {
        LogUtil.d(TAG, "in addDownload musicId = " + musicId + " urlDigest = " + urlDigest);
        if (Music.isValidId(musicId)) {
            mDownloadController.addDownload(null, musicId, trackName, null, null, DEFAULT_DOWNLOAD_BITRATE, urlDigest);
        }
    }

    /**
     * Passes fileName, musicId, bitrate and url to the controller's four-argument form; unlike
     * delete, pause and resume, an empty bitrate is not rejected here.
     */
    public void addDownload(String url, long musicId, String bitrate, String fileName) {
        LogUtil.d(TAG, "in addDownload musicId = " + musicId + " bitrate = " + bitrate);
        if (Music.isValidId(musicId)) {
            mDownloadController.addDownload(fileName, musicId, bitrate, url);
        }
    }

    /**
     * The controller has no place for the artist's avatar; the server's picture is stored.
     */
    public void addDownload(String url, long musicId, String fileName, String artist, String album, String bitrate, String artistAvatar) {
        LogUtil.d(TAG, "in addDownload musicId = " + musicId + " bitrate = " + bitrate);
        if (Music.isValidId(musicId)) {
            // The third argument, where the first overload passes its track name, is null here.
            mDownloadController.addDownload(fileName, musicId, null, artist, album, bitrate, url);
        }
    }

    /**
     * 删除下载歌曲
     */
    public void deleteDownload(long musicId, String bitrate) {
        LogUtil.d(TAG, "in deleteDownload musicId = " + musicId + " bitrate = " + bitrate);
        // Both checks must pass; if the id is invalid or the bitrate is empty, the call does
        // nothing.
        if (Music.isValidId(musicId) && !TextUtil.isEmpty(bitrate)) {
            mDownloadController.deleteDownload(musicId, bitrate);
        }
    }

    public void pauseDownload(long musicId, String bitrate) {
        LogUtil.d(TAG, "in pauseDownload musicId = " + musicId + " bitrate = " + bitrate);
        if (Music.isValidId(musicId) && !TextUtil.isEmpty(bitrate)) {
            mDownloadController.pauseDownload(musicId, bitrate);
        }
    }

    public void resumeDownload(long musicId, String bitrate) {
        LogUtil.d(TAG, "in resumeDownload musicId = " + musicId + " bitrate = " + bitrate);
        if (Music.isValidId(musicId) && !TextUtil.isEmpty(bitrate)) {
            mDownloadController.resumeDownload(musicId, bitrate);

        }
    }

    public void addDownloadListener(long musicId, DownloadProgressListener listener) {
        LogUtil.d(TAG, "in addListener musicId =" + musicId);
        // A null listener is dropped; any other listener is wrapped so that each callback is
        // posted to SDKEngine's handler before it reaches the caller.
        if (Music.isValidId(musicId) && listener != null)
            mDownloadController.addListener(musicId, new HandlerDownloadProgressListener(listener));
    }

    public void deleteDownloadListener(long musicId) {
        LogUtil.d(TAG, "in deleteDownloadListener musicId =" + musicId);
        // Removal is by musicId alone, so it covers whatever listener is registered under that id.
        if (Music.isValidId(musicId))
            mDownloadController.removeListener(musicId);
    }

    /**
     * 获取所有下载项
     */
    public List<DownloadEntry> getAllDownloadEntryInfo() {
        return mDownloadController.getAllDownloadEntryInfo();
    }

    public List<DownloadEntry> getAllDownloadEntryInfoSync() {
        return mDownloadController.getAllDownloadEntryInfoSync();
    }

    /**
     * version goes where the other methods pass a bitrate; the method returns null when the id is
     * invalid or version is empty.
     */
    public DownloadEntry getDownloadEntryInfo(long songId, String version) {
        LogUtil.d(TAG, "in getDownloadEntryInfo musicId = " + songId + "bitrate:" + version);
        DownloadEntry entry = null;
        if (Music.isValidId(songId) && !TextUtils.isEmpty(version)) {
            entry = mDownloadController.getDownloadEntry(songId, version);
        }

        return entry;
    }

    public void resumeAllDownload() {
        // If the list is null, nothing is resumed.
        List<DownloadEntry> allDownloadEntryInfo = getAllDownloadEntryInfo();
        if (allDownloadEntryInfo != null) {
            for (DownloadEntry entry : allDownloadEntryInfo) {
                int downloadStatus = entry.getDownloadStatus();
                // SUCCESS (200), ALREADY_EXIST (201) and CANCELED (490) are skipped; paused,
                // pending, running and error states all go to resumeDownload.
                if (DownloadStatus.STATUS_SUCCESS != downloadStatus
                        && DownloadStatus.STATUS_ALREADY_EXIST != downloadStatus
                        && DownloadStatus.STATUS_CANCELED != downloadStatus)
                    resumeDownload(entry.getMusicId(), entry.getBitrate());
            }
        }
    }

    public void pauseAllDownload() {
        List<DownloadEntry> allDownloadEntryInfo = getAllDownloadEntryInfo();
        if (allDownloadEntryInfo != null) {
            for (DownloadEntry entry : allDownloadEntryInfo) {
                int downloadStatus = entry.getDownloadStatus();
                // Only PENDING (190) and RUNNING (192) entries are paused, so for example
                // RUNNING_PAUSED (193) or an error state is left alone.
                if (downloadStatus == DownloadStatus.STATUS_PENDING
                        || downloadStatus == DownloadStatus.STATUS_RUNNING)
                    pauseDownload(entry.getMusicId(), entry.getBitrate());
            }
        }
    }


    /**
     * 下载管理接口
     */
    public interface DownloadProgressListener {
        void onDownloadStatusChanged(long musicId, String fileName, int status);

        void onDownloadProgressChanged(long musicId, String fileName, long currentByte, long totalByte);

        void onScanCompleted(long musicId, String fileName);
    }

    /**
     * Each callback copies its arguments into final parameters that a Runnable captures, so the
     * listener gets the values from the moment of the report.
     */
    private class HandlerDownloadProgressListener implements DownloadProgressListener {
        DownloadProgressListener listener;

        public HandlerDownloadProgressListener(DownloadProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadProgressChanged(final long musicId, final String fileName, final long currentByte, final long totalByte) {
            LogUtil.d(TAG, "HandlerDownloadProgressListener onDownloadProgressChanged");
            // post returns at once and the listener runs later; one handler runs its posts in
            // order, so callbacks arrive in the order they were reported.
            SDKEngine.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onDownloadProgressChanged(musicId, fileName, currentByte, totalByte);
                }
            });
        }

        @Override
        public void onDownloadStatusChanged(final long musicId, final String fileName, final int status) {
            LogUtil.d(TAG, "HandlerDownloadProgressListener onDownloadStatusChanged");
            SDKEngine.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onDownloadStatusChanged(musicId, fileName, status);
                }
            });
        }

        @Override
        public void onScanCompleted(final long musicId, final String fileName) {
            LogUtil.d(TAG, "HandlerDownloadProgressListener onScanCompleted");
            SDKEngine.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onScanCompleted(musicId, fileName);
                }
            });
        }
    }

    public void setMaxDownloadingSize(int size) {
        // The size is passed on unchanged; no range check is made here, so 0 or a negative value
        // reaches the controller.
        if (mDownloadController != null) {
            mDownloadController.setMaxDownloadingSize(size);
        }
    }

    public boolean isContinueDownload() {
        return continueDownload;
    }

    public void setCotinueDownload(boolean continueDownload) {
        DownloadManager.continueDownload = continueDownload;
    }

}
