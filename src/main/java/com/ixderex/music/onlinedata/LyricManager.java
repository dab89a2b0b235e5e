/*
 * Finds, downloads, caches and parses song lyric files. A download builds a file name from song
 * id, title and artist and reuses a matching .lrc file in the target folder if one exists.
 * Otherwise it resolves a lyric URL through one or two API lookups and writes the fetched text as
 * UTF-8. The outcome goes into a mutable LyricStatus holder as one of the listener's codes. Async
 * requests wrap this in a Job on the lyric thread pool, and each new request cancels the one held
 * in the shared job field. Parsing runs on an AsyncTask that passes the file to Lyric.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.InstantThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.LyricThreadPool;
import com.ixderex.music.model.LrcPic;
import com.ixderex.music.model.LrcPicList;
import com.ixderex.music.model.Lyric;
import com.ixderex.music.model.LyricLink;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.music.player.Configuration;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class LyricManager {

    private static final String TAG = LyricManager.class.getSimpleName();
    /**
     * Shared instance created by getInstance; release sets it back to null so the next getInstance
     * builds a new one with the context it is given.
     */
    private static LyricManager instance;
    private Context mContext;
    private static final String LYRIC_SEP = "-";
    /**
     * Serves both as the extension of saved lyric files and as the filter used when trimming or
     * clearing the cache folder.
     */
    private static final String TAG_SUFFIX = ".lrc";
    /**
     * Holds only the newest async download; each getLyricFileAsync call cancels the one stored
     * here before replacing it.
     */
    private Job mGetLyricJob;
    public static final int MESSAGE_GET_LAYRIC_SUCCESS = 100;

    /**
     * Newest parse task, kept so cancelParseLyricFile can stop it.
     */
    ParseLyricTask mParserLyricThread;

    private class ParseLyricTask extends AsyncTask<Void, Void, Void> {

        private String lyricPath;
        private Lyric lyric;
        /**
         * Held weakly so a pending task does not keep the handler alive; if it has been collected,
         * the task returns without reporting anything.
         */
        WeakReference<Lyric.ParserHandler> parserHandler;

        public ParseLyricTask(String path, Lyric.ParserHandler handler) {
            lyricPath = path;
            parserHandler = new WeakReference<Lyric.ParserHandler>(handler);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (parserHandler == null) {
                LogUtil.i(TAG, "ParserLyric mParserHandler is null");
                return null;
            }

            Lyric.ParserHandler parserHandler_ = parserHandler.get();
            if (parserHandler_ == null) {
                LogUtil.i(TAG, "ParserLyric parserHandler is null");
                return null;
            }

            // An empty path is reported to the handler as error code 2 before any File is created;
            // the two catch blocks below report the same code.
            if (TextUtil.isEmpty(lyricPath)) {
                LogUtil.i(TAG, "ParserLyric mLyricPath is null");
                parserHandler_.onError(2);
                return null;
            }

            File file = null;
            try {
                LogUtil.i(TAG, "ParserLyric LyricPath::" + lyricPath);
                file = new File(lyricPath);
            } catch (NullPointerException e) {
                parserHandler_.onError(2);
                return null;
            } catch (Exception e) {
                parserHandler_.onError(2);
                return null;
            }
            // Skips parsing when the task was cancelled before this point; Lyric receives the weak
            // reference, not the strong local handler.
            if (!this.isCancelled()) {
                LogUtil.i(TAG, "ParserLyric Lyric init");
                lyric = new Lyric(parserHandler);
                lyric.setLyricPath(lyricPath);
                lyric.init(file);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // cancelParseLyricFile calls this directly, so it first asks the task to cancel
            // itself, then drops the parsed data; cleanup happens only if a Lyric was already
            // created.
            cancel(true);
            if (lyric != null) {
                lyricPath = null;
                parserHandler = null;
                lyric.clear();
                lyric = null;
            }
        }

    }

    /**
     * Blocks for the whole lookup and download and returns the saved lyric file path, or null; the
     * status is collected in a throwaway holder and not exposed.
     */
    public String getLyricFileSync(int songId, String itemName, String artistName,
            String albumName) {
        return downloadLyricSync(songId, itemName, artistName, albumName, new LyricStatus());
    }

    @Deprecated
    public String getLyricFileSync(String itemName, String artistName,
            String albumName) {
        // Song id 0 makes downloadLyricSync find the song by title and artist instead of by id.
        return downloadLyricSync(0, itemName, artistName, albumName, new LyricStatus());
    }

    public Job getLyricFileAsync(int songId, String itemName, String artistName, String albumName,
                                 LyricDownloadListener lyricDownloadListener) {
        if (mGetLyricJob != null) {
            mGetLyricJob.cancel();
        }

        mGetLyricJob = new LyricDownloadJob(lyricDownloadListener) {
            private LyricStatus status = new LyricStatus();
            private String lyricContent;

            @Override
            public void onPostRun() {
                // The listener is cleared after the first delivery, so a repeated onPostRun cannot
                // report twice and the job stops referencing the caller.
                if (!isCancel() && this.listener != null) {
                    this.listener.onDownloaded(status.getStatus(), lyricContent, itemName, artistName);
                    this.listener = null;
                }
            }

            @Override
            public void run() {
                // The result is stored in a field of the job so onPostRun can hand it to the
                // listener together with the status.
                if (!isCancel()) {
                    lyricContent = downloadLyricSync(songId, itemName, artistName, albumName, status);
                }

            }
        };

        LyricThreadPool.submits(mGetLyricJob);
        return mGetLyricJob;
    }

    /**
     * 下载歌词文件
     */
    @Deprecated
    public Job getLyricFileAsync(final String itemName, final String artistName,
                                 final String albumName, final LyricDownloadListener lyricDownloadListener) {

        if (mGetLyricJob != null) {
            mGetLyricJob.cancel();
        }

        mGetLyricJob = new Job() {
            private LyricStatus status = new LyricStatus();
            private String lyricContent;

            @Override
            public void onPostRun() {
                // Unlike the id-based variant, this listener is captured rather than stored in a
                // field, so it is never cleared after delivery.
                if (!isCancel() && lyricDownloadListener != null) {
                    lyricDownloadListener.onDownloaded(status.getStatus(), lyricContent, itemName, artistName);
                }
            }

            @Override
            public void run() {
                if (!isCancel()) {
                    lyricContent = downloadLyricSync(0, itemName, artistName, albumName, status);
                }

            }
        };

        LyricThreadPool.submits(mGetLyricJob);
        return mGetLyricJob;
    }

    /**
     * Mutable holder that lets downloadLyricSync report a status code next to its path result; -1
     * means nothing has been set yet.
     */
    class LyricStatus {
        private int status = -1;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Returns the absolute path of the lyric file, or null. The albumName argument is used as the
     * target directory, falling back to the configured cache path when empty. Status starts at
     * DOWNLOAD_FAIL and only becomes SUCCESS when a path results; an empty title skips everything
     * and returns null.
     */
    final String downloadLyricSync(long songId, String itemName, String artistName, String albumName, LyricStatus lyricStatus) {
        String lyricPath = null;
        LogUtil.d(TAG, "download lyric itemId:" + songId + ", musicTitle:" + itemName + ", artist:" + artistName + ", dirPath:" + albumName);
        if (lyricStatus != null) {
            lyricStatus.setStatus(LyricDownloadListener.STATUS_DOWNLOAD_FAIL);
        }
        if (!TextUtil.isEmpty(itemName)) {
            String dirPath = albumName;
            if (TextUtil.isEmpty(dirPath)) {
                dirPath = Configuration.getInstance(mContext).getCachePath();
            }
            // Failure to create the folder is only logged; the later write then fails and leaves
            // the path null.
            try {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For id 42, title "Song" and artist "Band" the file becomes dirPath/42-Song-Band.lrc
            // after name filtering.
            String fileName = buildLyricName(songId, itemName, artistName);
            if (!TextUtil.isEmpty(fileName)) {
                StringBuilder builder = new StringBuilder(dirPath);
                builder.append(File.separator).append(fileName)
                        .append(TAG_SUFFIX);

                File saveFile = new File(builder.toString());

                // 如果文件存在
                if (saveFile.exists()) {
                    LogUtil.d(TAG, "lyric file exists");
                    lyricPath = saveFile.getAbsolutePath();
                }
                // Runs on every call that has a file name, hit or miss, before a new file is
                // written.
                checkCacheFolder(dirPath);

                // 文件不存在时，下载歌词
                if (TextUtil.isEmpty(lyricPath)) {
                    String lyricDownloadUrl = null;
                    // A positive id needs one lookup; otherwise the song is first found by name
                    // and then its id is used for a second lookup.
                    if (songId > 0) {
                        lyricDownloadUrl = getLyricUrlSync(songId);
                    } else {
                        lyricDownloadUrl = getLyricUrlSync(itemName, artistName);
                    }
                    LogUtil.d(TAG, "download lyric url:" + lyricDownloadUrl);
                    if (TextUtil.isEmpty(lyricDownloadUrl)) {
                        lyricStatus.setStatus(LyricDownloadListener.STATUS_INVALID_URL);
                        return lyricPath;
                    }

                    // CertificateException and KeyStoreException both map to the network error
                    // code; any other failure keeps the status set earlier.
                    try {
                        lyricPath = downloadLyricile(saveFile, lyricDownloadUrl, lyricStatus);
                    } catch (IOException e) {
                        lyricStatus.setStatus(LyricDownloadListener.STATUS_IO_ERROR);
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        lyricStatus.setStatus(LyricDownloadListener.STATUS_NOSUCH_ERROR);
                        e.printStackTrace();
                    } catch (KeyManagementException e) {
                        lyricStatus.setStatus(LyricDownloadListener.STATUS_KEY_ERROR);
                        e.printStackTrace();
                    } catch (CertificateException e) {
                        lyricStatus.setStatus(LyricDownloadListener.STATUS_NETWORK_ERROR);
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        lyricStatus.setStatus(LyricDownloadListener.STATUS_NETWORK_ERROR);
                        e.printStackTrace();
                    }
                }

                // A reused cached file also counts as success here.
                if (lyricStatus != null && !TextUtil.isEmpty(lyricPath)) {
                    lyricStatus.setStatus(LyricDownloadListener.STATUS_SUCCESS);
                }
            }
        }
        return lyricPath;
    }


    /**
     * Parts are joined with "-" and empty ones are skipped; with id 0 the name starts with the
     * separator, so "Song" by "Band" gives "-Song-Band" before FileUtil.filterFileName.
     */
    private static String buildLyricName(long songId,
                                         String itemName, String artistName) {
        StringBuilder builder = new StringBuilder();
        if (songId > 0) {
            builder.append(songId);
        }

        if (!TextUtil.isEmpty(itemName)) {
            builder.append(LYRIC_SEP);
            builder.append(itemName);
        }

        if (!TextUtil.isEmpty(artistName)) {
            builder.append(LYRIC_SEP);
            builder.append(artistName);
        }

        return FileUtil.filterFileName(builder.toString());
    }

    /**
     * Once created, the existing instance is returned and the context passed here is ignored until
     * release.
     */
    protected static LyricManager getInstance(Context context) {
        if (LyricManager.instance != null) {
            return LyricManager.instance;
        } else {
            synchronized (LyricManager.class) {
                LyricManager.instance = new LyricManager(context);
                return LyricManager.instance;
            }
        }
    }

    private LyricManager() {
    }

    private LyricManager(Context context) {
        mContext = context;
    }

    /**
     * Only acts when the folder length exceeds the configured maximum; for a 10 MB maximum and a
     * 12 MB folder, removeOldFiles is called with 5 MB and limited to .lrc files.
     */
    private void checkCacheFolder(String dirPath) {
        Configuration config = Configuration.getInstance(mContext);
        long length = FileUtil.getDirLength(dirPath);
        if (config.getMaxCacheSize() < length) {
            LogUtil.i(TAG, Thread.currentThread().getName()
                    + ", checkCacheFolder");
            FileUtil.removeOldFiles(dirPath, config.getMaxCacheSize() / 2,
                    TAG_SUFFIX);
        }
    }

    /**
     * Asks for a single match (offset 0, length 1) with a 30-minute cache (1,800,000 ms), then
     * resolves the link using the first item's song id.
     */
    private String getLyricUrlSync(String itemName, String artistName) {
        if (TextUtil.isEmpty(itemName)) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("itemname", itemName);
        params.put("artistname", artistName);
        params.put("offset", "0");
        params.put("length", "1");
        params.put("liteversion", "N");

        DataAcquirer<LrcPicList> acquirer = new DataAcquirer<LrcPicList>();
        String url = ApiEndpoints.getInstance().itemByNameUrl;
        long cacheDuration = 30 * 60 * 1000;
        LrcPicList list = acquirer.acquire(mContext, url, params,
                new LrcPicList(), cacheDuration);
        List<LrcPic> lrcList = list.getItems();
        if (lrcList != null) {
            LrcPic lrc = lrcList.get(0);
            if (lrc != null) {
                String lyricDownloadUrl = null;
                // The song id string must be numeric; Long.parseLong throws otherwise, and nothing
                // in this class catches that exception.
                lyricDownloadUrl = getLyricUrlSync(Long.parseLong(lrc.getSongID()));
                return lyricDownloadUrl;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * 获取歌词URL
     */
    protected String getLyricUrlSync(long songId) {
        String lyricLink = null;
        if (songId > 0) {
            DataAcquirer<LyricLink> acquirer = new DataAcquirer<LyricLink>();
            StringBuilder urlbuilder = new StringBuilder(ApiEndpoints
                    .getInstance().lyricUrl);
            urlbuilder.append(songId);
            String url = urlbuilder.toString();
            LyricLink link = acquirer.acquire(mContext, url, null,
                    new LyricLink());
            lyricLink = link.mLyricLink;
        }

        return lyricLink;

    }

    /**
     * 下载歌词
     */
    private String downloadLyricile(File file, String lyricUrl,
                                    LyricStatus lyricStatus) throws IOException, NoSuchAlgorithmException,
            KeyManagementException, CertificateException, KeyStoreException {
        String lyricPath = null;
        LogUtil.d(TAG, "download lyric savePath:" + file.getAbsolutePath()
                + ", lyricUrl:" + lyricUrl);
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            LogUtil.d(TAG, "network not connected");
            lyricStatus.setStatus(LyricDownloadListener.STATUS_NETWORK_ERROR);
            return null;
        }

        String content = HttpClientHelper.readContent(
                HttpClientHelper.openGetConnection(mContext, lyricUrl), null);
        if (TextUtil.isEmpty(content)) {
            LogUtil.d(TAG, "download lyric content is null");
            return null;
        }

        OutputStreamWriter writer = null;

        try {
            // createNewFile is a no-op for an existing file; the FileOutputStream then truncates
            // it anyway.
            file.createNewFile();
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            writer.flush();
            writer.close();
            lyricPath = file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.d(TAG, "download lyric exception:" + e.getMessage());
            if (file.exists()) {
                file.delete();
            }
        }

        return lyricPath;
    }

    /**
     * Only the newest task is remembered; execute passes two null params that doInBackground
     * ignores.
     */
    public void parseLyricFile(String path, Lyric.ParserHandler handler) {
        LogUtil.i(TAG, "ParserLyric parseLyricFile");
        mParserLyricThread = new ParseLyricTask(path, handler);
        mParserLyricThread.execute(null, null);
    }

    public void cancelParseLyricFile() {

        if (mParserLyricThread != null) {
            // Calls the task's onCancelled directly so the parsed lyric is cleared right away
            // instead of waiting for AsyncTask's own cancellation callback.
            mParserLyricThread.onCancelled();
            mParserLyricThread = null;
        }

    }

    /**
     * 清除缓存文件夹
     */
    public void clearCacheFolder(final String dirPath) {
        final String dir = TextUtil.isEmpty(dirPath) ? Configuration
                .getInstance(mContext).getCachePath() : dirPath;
        InstantThreadPool.submit(new Job() {

            @Override
            protected void run() {
                long dirLength = FileUtil.getDirLength(dir, TAG_SUFFIX);
                FileUtil.removeOldFiles(dir, dirLength, TAG_SUFFIX);
            }
        });
    }

    /**
     * Stops parsing and closes the lyric thread pool, which is reached statically; clearing the
     * instance makes the next getInstance build a new manager.
     */
    public void release() {
        cancelParseLyricFile();
        LyricThreadPool.close();
        LyricManager.instance = null;
    }

    /**
     * Keeps the listener in a field so onPostRun can clear it after delivery.
     */
    abstract class LyricDownloadJob extends Job {
        LyricDownloadListener listener;

        public LyricDownloadJob(LyricDownloadListener listener) {
            this.listener = listener;
        }
    }


    /**
     * Codes set by downloadLyricSync; network and I/O outcomes both use the value 4.
     */
    @Keep
    public interface LyricDownloadListener {
        public static final int STATUS_SUCCESS = 1;
        public static final int STATUS_INVALID_URL = 2;
        public static final int STATUS_DOWNLOAD_FAIL = 3;
        public static final int STATUS_NETWORK_ERROR = 4;
        public static final int STATUS_IO_ERROR = 4;
        public static final int STATUS_NOSUCH_ERROR = 5;
        public static final int STATUS_KEY_ERROR = 6;

        /**
         * lyricSavePath is the absolute path of the saved file, or null when no file resulted.
         */
        public void onDownloaded(int downLoadStatus, String lyricSavePath,
                                 String itemName, String artistName);
    }
}
