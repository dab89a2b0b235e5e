/*
 * Keeps an in-memory map of download records loaded from the content provider, queues pending
 * downloads and runs them on a small thread pool, and turns worker messages into database updates
 * and controller callbacks. Construction starts two background threads: one trims old records and
 * deletes their temp files, and the other fills mDownloadEntryMap from the provider. startDownload
 * hands a DownloadThread to the pool and raises mRunningThreadNum. The worker reports back through
 * mHandler, whose finish and error branches release the slot with cancelDownloadThread and call
 * chooseToStart to launch the next queued entry. Finished files go through the media scanner, and
 * onScanCompleted matches each result back to its download by file path through mScanFileList.
 */
package com.ixderex.music.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.helper.MediaScanner;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The manager enables you manage the threads downloading files.<br>
 */
class DownloadThreadManager implements MediaScanner.MediaScannerListener {

    private static final String TAG = "DownloadThreadManager";

    /**
     * FIFO of entries waiting for a free slot; chooseToStart polls its head, and pause or delete
     * pull an entry out before it runs.
     */
    private LinkedBlockingQueue<DownloadEntry> mPendingQueue = new LinkedBlockingQueue<DownloadEntry>();
    /**
     * Records keyed by generalEntryKey, e.g. "42#128". The TreeMap orders values by that string
     * key, not by time added, so "100#128" sorts before "42#128".
     */
    private Map<String, DownloadEntry> mDownloadEntryMap = Collections.synchronizedMap(new TreeMap<String, DownloadEntry>());

    private static final int DEFAULT_CORE_POOL_SIZE = 1; // running downloads in the same time;
    private static final int DEFAULT_MAX_POOL_SIZE = 1; // running downloads in the same time;
    private static final int DEFAULT_THREAD_PRIORITY = 1;

    private static final int USER_BEHAVIOR_NONE = 0;
    private static final int USER_BEHAVIOR_CONTINUE = 1;
    private static final int USER_BEHAVIOR_PAUSE = 2;

    private LinkedBlockingQueue<Runnable> mRunningThread = new LinkedBlockingQueue<Runnable>();

    /**
     * The pool defaults to one thread, so downloads run one at a time unless setMaxDownloadingSize
     * raises the limit; extra submissions wait in the unbounded mRunningThread queue.
     */
    private ThreadPoolExecutor downloadThreadPool = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 0L, TimeUnit.SECONDS, mRunningThread, new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread ret = new Thread(r);
            ret.setPriority(DEFAULT_THREAD_PRIORITY);// 降低线程优先级
            return ret;
        }
    });
    private MediaScannerConnection mMediaScannerConnection;

    /**
     * Counts entries that own a DownloadThread; raised in startDownload, lowered in
     * cancelDownloadThread and compared with mMaxSize in chooseToStart.
     */
    private AtomicInteger mRunningThreadNum = new AtomicInteger(); // number of running threads.
    /**
     * Upper bound checked by chooseToStart; setMaxDownloadingSize keeps it equal to the pool size.
     */
    private int mMaxSize = DEFAULT_MAX_POOL_SIZE;
    private Context mContext;
    private DownloadController mDownloadController;
    BuildListThread mBuildListThread = null;
    TempDataCleaner mTempDataCleaner;
    /**
     * Created lazily on the first finished download; maps a file path to its entry so
     * onScanCompleted can find which download a scanned path belongs to.
     */
    private Map<String, DownloadEntry> mScanFileList;
    private int mUserBehavior = USER_BEHAVIOR_NONE;

    /**
     * Built with the constructing thread's Looper, so worker messages are handled on that thread
     * one at a time; arg1 carries the id, arg2 the status and obj the DownloadEntry.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int id = msg.arg1;
            int status = msg.arg2;
            DownloadEntry downloadInfo = null;
            // A payload of another type leaves downloadInfo null; the finish and error branches
            // dereference it, so they depend on the worker sending a DownloadEntry.
            try {
                downloadInfo = (DownloadEntry) msg.obj;
            } catch (ClassCastException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "ClassCastException DownloadInfo : " + e.getMessage());
                downloadInfo = null;
            }
            switch (msg.what) {
            case 101: // data changed
                LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_DATA_CHANGED,");
                break;
            case 103:// 更新进度不写数据库
                LogUtil.d(TAG, "++ handle DOWNLOAD_MESSAGE_PROGRESS_CHANGED,downloadId:" + id);

                if (null != mDownloadController) {
                    mDownloadController.onDownloadProgressChanged(downloadInfo);
                }

                break;
            case 104: // download finished
                LogUtil.d(TAG, " handle DOWNLOAD_MESSAGE_PROGRESS_FINISH id : " + downloadInfo.mMusicId + ", mData=" + downloadInfo.mData);
                // Releasing the slot first lets chooseToStart at the end of this branch see the
                // lower running count and start the next pending entry.
                cancelDownloadThread(downloadInfo);

                if (null != mDownloadController) {
                    // For music id 42 and bitrate 128 the row filter becomes song_id = 42 AND
                    // bitrate = "128"; current_bytes is written as the total because the file is
                    // complete, and status 200 marks it finished.
                    String selection = "song_id" + " = " + downloadInfo.mMusicId;
                    String bitrateSelect = "bitrate" + " = \"" + downloadInfo.bitrate + "\"";

                    ContentValues tempData = new ContentValues();
                    tempData.put("current_bytes", downloadInfo.mTotalBytes);
                    tempData.put("total_bytes", downloadInfo.mTotalBytes);
                    tempData.put("_data", downloadInfo.mData);
                    tempData.put("postfix", downloadInfo.mPostFix);
                    tempData.put("status", 200);
                    DownloadController.updateDownloadStatus(tempData, selection + " AND " + bitrateSelect);

                    // scanFile returns true for every non-null entry, so each finished file is
                    // recorded under its path for onScanCompleted to look up.
                    if (scanFile(downloadInfo)) {
                        if (null == mScanFileList) {
                            mScanFileList = new HashMap<String, DownloadEntry>();
                        }
                        mScanFileList.put(downloadInfo.mData, downloadInfo);
                    }
                    mDownloadController.onDownloadDataChanged(downloadInfo, downloadInfo.getDownloadStatus());
                    mDownloadController.onDownloadProgressChanged(downloadInfo);
                }

                chooseToStart();
                downloadInfo = (DownloadEntry) msg.obj;
                break;
            case 107: // download error
                LogUtil.d(TAG, " handle DOWNLOAD_MESSAGE_ERROR id:" + id + ", status=" + status);
                // The slot is released on error too and, as in the finish case, the next pending
                // download is started below.
                cancelDownloadThread(downloadInfo);
                if (null != mDownloadController)
                    mDownloadController.onDownloadDataChanged(downloadInfo, status);
                // Unlike the finish branch, the bytes actually downloaded so far and the status
                // from arg2 are stored, so the row keeps its partial progress.
                String selection = "song_id" + " = " + downloadInfo.mMusicId;
                String bitrateSelect = "bitrate" + " = \"" + downloadInfo.bitrate + "\"";

                ContentValues tempData = new ContentValues();
                tempData.put("status", status);
                tempData.put("current_bytes", downloadInfo.mCurrentBytes);
                tempData.put("total_bytes", downloadInfo.mTotalBytes);
                tempData.put("_data", downloadInfo.mData);
                tempData.put("postfix", downloadInfo.mPostFix);
                DownloadController.updateDownloadStatus(tempData, selection + " AND " + bitrateSelect);
                chooseToStart();
                downloadInfo = (DownloadEntry) msg.obj;
                break;
            default:
                break;
            }
            return true;
        }
    });

    /**
     * Must be constructed on a thread with a Looper because mHandler is created with the field
     * initializers. The constructor returns before either background thread finishes, so the map
     * may still be empty at first; getDownloadEntry then falls back to the provider.
     */
    protected DownloadThreadManager(Context context) {
        this.mContext = context;
        this.mDownloadController = DownloadController.getInstance(mContext);

        // trim the database and clear the temp files of trimmed records.
        if (mTempDataCleaner == null) {
            mTempDataCleaner = new TempDataCleaner();
            mTempDataCleaner.start();
        }

        buildListFromDB();

    }

    /**
     * Guarded by this so only one BuildListThread is created; that thread checks that it is the
     * recorded instance before clearing the map.
     */
    private void buildListFromDB() {
        synchronized (this) {
            if (mBuildListThread == null) {
                mBuildListThread = new BuildListThread();
                mBuildListThread.start();
            }
        }
    }

    /**
     * Marks the entry idle and, only when it still holds a worker, cancels that worker and frees
     * its slot. Calling it twice decrements only once because the thread reference is cleared.
     */
    private void cancelDownloadThread(final DownloadEntry downloadInfo) {
        downloadInfo.mHasActiveThread = false;
        if (downloadInfo.mDownloadThread != null) {
            downloadInfo.mDownloadThread.cancelTask();
            downloadInfo.mDownloadThread = null;
            mRunningThreadNum.decrementAndGet();
            // The clamp keeps the count from going negative, so chooseToStart's comparison with
            // mMaxSize stays meaningful.
            if (mRunningThreadNum.get() < 0) {
                mRunningThreadNum.set(0);
            }
        }
    }

    /**
     * Joins id and bitrate with '#', e.g. 42 and "320" give "42#320", so one song can have one
     * record per bitrate.
     */
    private String generalEntryKey(long songId, String bitrate) {
        return String.valueOf(songId) + "#" + bitrate;
    }

    /**
     * Builds an entry from the cursor's current row; getColumnIndexOrThrow throws if any listed
     * column is absent. The scanned column counts as true only when it holds exactly 1.
     */
    private DownloadEntry getDownloadEntry(final Cursor cursor) {
        if (cursor == null)
            return null;
        DownloadEntry downloadInfo = new DownloadEntry(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor
                .getColumnIndexOrThrow("url")), cursor.getString(cursor.getColumnIndexOrThrow("url_md")), cursor
                .getString(cursor.getColumnIndexOrThrow("track_title")), cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                cursor.getString(cursor.getColumnIndexOrThrow("album")), cursor.getString(cursor.getColumnIndexOrThrow("singer_img")),
                cursor.getString(cursor.getColumnIndexOrThrow("lyric_url")), cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
                cursor.getString(cursor.getColumnIndexOrThrow("file_name")), cursor.getString(cursor.getColumnIndexOrThrow("save_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("postfix")), cursor.getLong(cursor.getColumnIndexOrThrow("added_time")),
                cursor.getLong(cursor.getColumnIndexOrThrow("last_mod")), cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
                cursor.getInt(cursor.getColumnIndexOrThrow("control")), cursor.getInt(cursor.getColumnIndexOrThrow("status")),
                cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes")), cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes")),
                (1 == cursor.getInt(cursor.getColumnIndexOrThrow("scanned"))),
                cursor.getLong(cursor.getColumnIndexOrThrow("song_id")), cursor.getString(cursor.getColumnIndexOrThrow("bitrate")));
        downloadInfo.mHasActiveThread = false;
        downloadInfo.mFileType = cursor.getInt(cursor.getColumnIndexOrThrow("file_type"));
        downloadInfo.mData = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

        return downloadInfo;
    }

    private void removeDownloadInfo(final DownloadEntry downloadInfo) {
        LogUtil.i(TAG, "removeDownloadInfo songId=" + downloadInfo.getMusicId());
    }

    /**
     * Clears the pending flag even if the entry was not queued; the queue's remove matches by
     * equals.
     */
    private void removePendingEntry(final DownloadEntry downloadEntry) {
        if (downloadEntry != null) {
            downloadEntry.isPending = false;
            mPendingQueue.remove(downloadEntry);
        }
    }

    /**
     * Rebuilds the partial file path as directory, separator, name and ".temp". For save path
     * "/sdcard/music" and save name "song" the file is "/sdcard/music/song.temp"; with no save
     * name the file name is used.
     */
    private void removeTempFile(final DownloadEntry downloadInfo) {

        String filename = downloadInfo.mFileName;
        String savepath = downloadInfo.mSavePath;
        final String savename = downloadInfo.mSaveName;
        // An empty save path falls back to the download directory from preferences, then to
        // DownloadHelper.DEFAULT_DL_SUBDIR if that is null.
        if (TextUtil.isEmpty(savepath)) {
            LogUtil.d(TAG, "++savepath is null");
            savepath = PreferencesHelper.getPreferences(mContext).getDownloadDirectory();
            if (savepath == null) {
                savepath = DownloadHelper.DEFAULT_DL_SUBDIR;
            }
        }
        if (!TextUtil.isEmpty(savename)) {
            filename = savename;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(savepath);
        builder.append(File.separator);
        builder.append(filename);
        builder.append(".temp");
        final String tempFile = builder.toString();

        LogUtil.d(TAG, "+++savePath:" + savepath + " tempFile = " + tempFile);

        // delete the temp file asynchronously on the low priority pool.
        Job removeTempAsyn = new Job() {

            @Override
            protected void run() {
                FileUtil.deleteFile(tempFile);
            }

        };
        removeTempAsyn.setName("delete temp file job ");
        MinPriorityThreadPool.submit(removeTempAsyn);
    }

    /**
     * Scans mData as audio/mpeg with this manager as listener and flags the entry scanned; returns
     * false only for a null entry. Locked on this, so scans are started one at a time.
     */
    private boolean scanFile(final DownloadEntry downloadInfo) {
        synchronized (this) {
            if (downloadInfo == null)
                return false;
            String filePath = downloadInfo.mData;
            LogUtil.d(TAG, "+++begin scanning file " + filePath);
            MediaScanner mediaScanner = new MediaScanner(mContext);
            mediaScanner.setMediaScannerListener(this);
            mediaScanner.scanFile(filePath, "audio/mpeg");
            downloadInfo.mMediaScanned = true;
            LogUtil.d(TAG, "+++end scanning file " + filePath);
            return true;
        }
    }

    /**
     * Status 192 is stored in the provider and reported before the worker exists. The running
     * count goes up before submission, so the next chooseToStart sees the slot as taken.
     */
    private void startDownload(final DownloadEntry downloadInfo) {
        LogUtil.d(TAG, "in startDownload mRunningThread = " + mRunningThreadNum + " mPendingList.size =  " + mPendingQueue.size());
        downloadInfo.mDownloadStatus = 192; // running
        downloadInfo.mUserAction = 0;
        downloadInfo.mLastMod = System.currentTimeMillis();
        DownloadController.updateDownloadStatus(downloadInfo.mMusicId, downloadInfo.bitrate, downloadInfo.mDownloadStatus, downloadInfo.mLastMod);
        mDownloadController.onDownloadDataChanged(downloadInfo, 192);
        mRunningThreadNum.incrementAndGet();
        DownloadThread downloadThread = new DownloadThread(mContext, downloadInfo, mHandler);
        downloadInfo.mDownloadThread = downloadThread;
        downloadInfo.mHasActiveThread = true;
        downloadThreadPool.submit(downloadThread);
    }

    private ArrayList<String> trimDatabase() {
        return mDownloadController.trim(30);
    }

    /**
     * isPending is set even when the entry is not queued. An entry is skipped if it is already
     * queued or if any queued entry has the same music id, whatever its bitrate; e.g. with 42 at
     * "128" queued, 42 at "320" is not added.
     */
    protected void addPendingEntry(DownloadEntry downloadEntry) {
        // try to add pending info
        downloadEntry.isPending = true;
        if (!mPendingQueue.contains(downloadEntry)) {
            boolean isAdded = false;
            Iterator<DownloadEntry> iterator = mPendingQueue.iterator();
            while (iterator.hasNext()) {
                DownloadEntry item = iterator.next();
                if (item.mMusicId == downloadEntry.mMusicId) {
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                mPendingQueue.offer(downloadEntry);
            }
        }
    }

    /**
     * Replaces any entry already stored under the same id and bitrate key.
     */
    protected void addToDownloadEntryMap(DownloadEntry downloadEntry) {
        String key = generalEntryKey(downloadEntry.mMusicId, downloadEntry.bitrate);
        mDownloadEntryMap.put(key, downloadEntry);
        LogUtil.i(TAG, "addToDownloadEntryMap DownloadEntryMapSize::" + mDownloadEntryMap.size() + "， musicId::" + downloadEntry.mMusicId);
    }

    /**
     * Locked on mContext, the same lock BuildListThread holds while loading, so it waits while a
     * build is in progress. Starts at most one entry per call; e.g. with mMaxSize 1 and one
     * download running, nothing is started.
     */
    protected void chooseToStart() {

        synchronized (mContext) {
            LogUtil.d(TAG, "in chooseToStart,running thread:" + mRunningThreadNum + " mMaxSize = " + mMaxSize);
            if (mRunningThreadNum.get() < mMaxSize) {
                if (mPendingQueue.size() != 0) {
                    // start pending ones
                    DownloadEntry infoToStart = mPendingQueue.poll();
                    LogUtil.d(TAG, "pendingInfo = " + infoToStart);
                    startDownload(infoToStart);
                }
            }
        }
    }

    /**
     * The thread is cancelled and the entry dropped from the queue before chooseToStart, so the
     * freed slot cannot be handed back to the deleted entry. With delRecord false the entry stays
     * in the map, now marked 490.
     */
    protected void deleteDownload(long musicId, String bitrate, boolean delRecord) {
        DownloadEntry downloadInfo = getDownloadEntry(musicId, bitrate);
        if (downloadInfo != null) {
            downloadInfo.mDownloadStatus = 490; // deleted
            downloadInfo.mUserAction = 4;
            cancelDownloadThread(downloadInfo);
            if (delRecord) {
                removeDownloadEntry(musicId, bitrate);
            }
            removePendingEntry(downloadInfo);
            removeTempFile(downloadInfo);
            chooseToStart();
            mDownloadController.onDownloadDataChanged(downloadInfo, 490);
        }

    }

    /**
     * Returns a snapshot list of the map's values in key order, or null instead of an empty list
     * when there are no records.
     */
    protected List<DownloadEntry> getAllDownloadEntryInfo() {
        List<DownloadEntry> infoList = new ArrayList<DownloadEntry>();
        infoList.addAll(mDownloadEntryMap.values());
        if (infoList.isEmpty())
            return null;
        return infoList;
    }

    /**
     * Loads every provider row, newest added first, into mDownloadEntryMap. Because rows are put
     * in that order, when two rows share a key the one added earlier overwrites the newer one. A
     * null cursor leaves the map as it was.
     */
    public void getAllDownloadEntryInfoSync() {
        synchronized (mContext) {
            Cursor cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null, null, null, "added_time" + " DESC");

            if (cursor == null) {
                LogUtil.d(TAG, "+++update thread get null cursor!!");
                return;
            }
            cursor.moveToFirst();
            boolean isAfterLast = cursor.isAfterLast();
            LogUtil.d(TAG, "isAfterLast : " + isAfterLast);
            LogUtil.d(TAG, "cursor.getCount() : " + cursor.getCount());
            while (!isAfterLast) {
                DownloadEntry downloadInfo = getDownloadEntry(cursor);
                if (downloadInfo != null) {
                    addToDownloadEntryMap(downloadInfo);
                }

                cursor.moveToNext();
                isAfterLast = cursor.isAfterLast();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * When the map is empty, the provider is queried directly and a fresh entry is returned
     * without being added to the map. Otherwise only the map is consulted, so a record missing
     * from a non-empty map yields null.
     */
    protected DownloadEntry getDownloadEntry(long musicId, String bitrate) {
        DownloadEntry downloadEntry = null;
        String key = generalEntryKey(musicId, bitrate);
        LogUtil.d(TAG, "getDownloadEntry=========== musicId=" + musicId + ", bitrate=" + bitrate);
        if (mDownloadEntryMap == null || mDownloadEntryMap.size() == 0) {
            String selection = "song_id" + "=? and " + "bitrate" + "=?";
            Cursor cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(), null, selection, new String[] { String.valueOf(musicId), bitrate },
                    "added_time" + " DESC");
            if (cursor != null) {
                // Of several matching rows, the one added most recently is used.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    downloadEntry = getDownloadEntry(cursor);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            downloadEntry = mDownloadEntryMap.get(key);
        }
        return downloadEntry;
    }

    protected void onMediaScannerConnected() {
        mMediaScannerConnection.connect();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtil.d(TAG, "+++onScanCompleted,uri:" + uri);
        DownloadEntry downloadInfo = null;
        if (null != mScanFileList && mScanFileList.size() > 0) {
            Iterator<DownloadEntry> iterator = mScanFileList.values().iterator();
            while (iterator.hasNext()) {
                DownloadEntry entry = iterator.next();
                String filePath = entry.mData;
                if (filePath != null && filePath.equals(path)) {
                    downloadInfo = entry;
                    break;
                }
            }
        }

        // 获取到download信息，直接更新
        if (downloadInfo != null && uri != null) {
            LogUtil.e(TAG, "FilePath:" + path);
            ContentValues updateData = new ContentValues();
            updateData.put("title", downloadInfo.mTrackTitle);
            int count = mContext.getContentResolver().update(uri, updateData, null, null);
            if (count > 0) {
                LogUtil.d(TAG, "ScanFile update success");
            }
            // removeDownloadInfo only logs here.
            removeDownloadInfo(downloadInfo);
            mDownloadController.onScanCompleted(downloadInfo);
            LogUtil.d(TAG, "downloadInfo.isExist>> " + downloadInfo.isExist);
        } else {
            LogUtil.d(TAG, "+++onScanCompleted, downloadInfo == null || uri == null ");
            mDownloadController.onScanCompleted(downloadInfo);
        }
    }

    /**
     * Returns false and reports 189 when there is no entry, or 210 when the status is neither
     * running (192) nor pending (190). A pending entry is taken out of the queue so it is not
     * started later; the status becomes 193 and the freed slot goes to the next pending entry.
     */
    protected boolean pauseDownload(long musicId, String bitrate) {
        DownloadEntry downloadInfo = getDownloadEntry(musicId, bitrate);

        if (downloadInfo == null) {
            LogUtil.d(TAG, "the music(id=" + musicId + ")  hasn't been download yet, so you can't do the pause operation");
            mDownloadController.onDownloadDataChanged(downloadInfo, 189);
            return false;
        }
        int status = downloadInfo.getDownloadStatus();
        LogUtil.d(TAG, "in pause status = " + status);
        // only running (192) or pending (190) downloads can be paused
        if (status == 192 || status == 190) {
            if (status == 190) {
                removePendingEntry(downloadInfo);
            }
            downloadInfo.mUserAction = 1;
            downloadInfo.mDownloadStatus = 193; // paused
            cancelDownloadThread(downloadInfo);
            // the downloadthread can be produced
            // again.
            chooseToStart();
        } else {
            LogUtil.d(TAG, "the invalidate status of the  music(id=" + musicId + ")");
            mDownloadController.onDownloadDataChanged(downloadInfo, 210);
            return false;
        }
        return true;
    }

    protected void removeDownloadEntry(long musicId, String bitrate) {
        LogUtil.i(TAG, "removeDownloadEntry musicId::" + musicId);
        String key = generalEntryKey(musicId, bitrate);
        mDownloadEntryMap.remove(key);
    }

    /**
     * Returns false and reports 189 when no entry exists, or 211 when the status is 200 or 201.
     * For any other status it releases the entry's worker, if any, and returns true; nothing here
     * queues the entry or changes its status.
     */
    protected boolean resumeDownload(long musicId, String bitrate) {
        DownloadEntry downloadEntry = getDownloadEntry(musicId, bitrate);

        if (downloadEntry == null) {
            LogUtil.i(TAG, "the entry(id=" + musicId + ") for resumeDownload is null");
            mDownloadController.onDownloadDataChanged(downloadEntry, 189);
            return false;
        }
        int status = downloadEntry.getDownloadStatus();

        LogUtil.i(TAG, "in resume status = " + status);

        // finished downloads (200, 201) cannot be resumed
        if (status != 200 && status != 201) {
            cancelDownloadThread(downloadEntry);

        } else {
            LogUtil.i(TAG, "the invalidate status of the  music(id=" + musicId + ")");
            mDownloadController.onDownloadDataChanged(downloadEntry, 211);
            return false;
        }
        return true;
    }

    /**
     * Values below 1 are rejected. The limit is applied to mMaxSize and to both pool sizes.
     * Raising it does not start queued entries by itself; that waits for the next chooseToStart.
     */
    protected void setMaxDownloadingSize(final int maxSize) {
        if (maxSize < 1) {
            throw new IllegalArgumentException("the maxSize must greatter than zero");
        }
        this.mMaxSize = maxSize;
        downloadThreadPool.setCorePoolSize(maxSize);
        downloadThreadPool.setMaximumPoolSize(maxSize);
    }

    /**
     * Holds mContext while clearing and reloading the map, so chooseToStart waits, and runs at
     * background priority. Throws if it is not the instance recorded in mBuildListThread.
     */
    private class BuildListThread extends Thread {
        public BuildListThread() {
            super(TAG);
        }

        @Override
        public void run() {
            synchronized (mContext) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                LogUtil.d(TAG, "+++buildListThread run begin!!");
                if (mBuildListThread != this) {
                    throw new IllegalStateException("++multiple BuildThreads in DownloadThreadManager");
                }

                mDownloadEntryMap.clear();
                getAllDownloadEntryInfoSync();
                LogUtil.d(TAG, "+++buildListThread run end!!");
            }
        }
    }

    /**
     * Passes 30 to the controller's trim, then hands the returned paths to FileUtil.clearFiles
     * with "temp" to delete leftover partial files. Runs without any lock, alongside
     * BuildListThread.
     */
    private class TempDataCleaner extends Thread {
        @Override
        public void run() {
            ArrayList<String> tempFiles = null;
            tempFiles = trimDatabase();
            // remove temp files which is trimmed from database;
            FileUtil.clearFiles(tempFiles, "temp");
        }
    }

}
