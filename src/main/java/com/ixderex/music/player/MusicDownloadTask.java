/*
 * Downloads one song over HTTP into a temp file on whatever thread runs it, and reports start,
 * progress, completion, failure or cancellation to a listener. run() admits one pass at a time,
 * trims the cache folder and then calls download(). download() opens the connection, either
 * resumes with a Range request from the bytes already written or starts over, and streams 10 KB
 * chunks to the file at the current byte offset. The cancel and stop flags are checked between
 * every blocking step, and a stopped task's temp file is deleted when the pass ends.
 */
package com.ixderex.music.player;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cancel.Cancelable;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class MusicDownloadTask implements Cancelable, Runnable {
    private static final int KB = 1024;

    public static final String TAG_RANGE = "RANGE";

    /**
     * Callbacks are made on the thread running run(); after a cancel, progress, completion and
     * most failures are no longer reported.
     */
    public interface MusicDownloadTaskListener {
        void taskStarted(MusicDownloadTask task);

        void taskCompleted(MusicDownloadTask task, Object result);

        void taskProgress(MusicDownloadTask task, long progress, long max);

        void taskFailed(MusicDownloadTask task, Throwable e);

        void taskCancelled(MusicDownloadTask task, Object object);
    }

    private static final String TAG = MusicDownloadTask.class.getSimpleName();
    /**
     * Passed to FileUtil.removeOldFiles together with the cache path when the cache folder is
     * trimmed.
     */
    private static final String TAG_SUFFIX = ".player_cache";
    private static final int BUFFER_SIZE = 10 * KB;

    /**
     * Set only by resume(); a download resumes only when this is set, the temp file exists and
     * some bytes are already counted.
     */
    private boolean mIsResume;                // 是否为复播状态

    /**
     * Equals bytes already held plus this response's length, e.g. resuming at 3000 with a
     * Content-Length of 7000 gives 10000.
     */
    private long mSongSize;                    // 文件总大小
    private long mContentSize;                // 每一次底层请求返回的文件长度
    /**
     * Bytes written so far; it is also the write offset and the Range start, and it carries over
     * between runs of the same instance.
     */
    private long mDownloadSize;

    // 远端请求的url
    private String mDownloadUrl;

    private int resetNum = 0;

    private Context mContext;

    /**
     * Set only by stopTask() and never cleared, so a stopped task cannot run again.
     */
    protected boolean mIsStopped; // 是否停止了
    protected boolean mIsCanceled; // 是否取消了
    /**
     * Set in download()'s finally once the written byte count reaches the song size.
     */
    protected boolean mIsFinished;
    /**
     * Guards run() against a second concurrent pass of the same task.
     */
    protected boolean mIsRunning;

    private String mTempFile;
    private String mName;

    protected MusicDownloadTaskListener listener;

    protected int priority;
    protected long timeStamp;

    public MusicDownloadTask(Context context, String downloadUrl, String tempFile, MusicDownloadTaskListener listener) {
        mContext = context;
        mIsResume = false;

        this.priority = 0; // 默认
        this.mDownloadUrl = downloadUrl;
        this.listener = listener;
        this.mTempFile = tempFile;
        mIsCanceled = false;
    }

    /**
     * Measures the configured cache directory and, when it exceeds the maximum, calls
     * removeOldFiles with half that maximum; the configuration comes from the SDK engine's
     * context, not mContext.
     */
    private void checkCacheFolder() {
        Configuration config = Configuration.getInstance(SDKEngine.getInstance().getContext());
        long cacheSize = FileUtil.getDirLength(config.getCachePath());
        if (config.getMaxCacheSize() < cacheSize) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", checkCacheFolder");
            FileUtil.removeOldFiles(config.getCachePath(), config.getMaxCacheSize() / 2, TAG_SUFFIX);
        }
    }

    private void download() throws IOException {
        File file = new File(mTempFile);
        File parentFile = file.getParentFile();
        // The parent directory must exist before RandomAccessFile can create the temp file.
        FileUtil.createNewDirectory(parentFile);

        if (isCancel()) {
            return;
        }

        LogUtil.v(TAG, Thread.currentThread().getName() + ", download() ---> begin");

        HttpURLConnection cn = HttpClientHelper.openGetConnection(mContext, mDownloadUrl);
        if (isCancel()) {
            return;
        }
        // "bytes=N-" asks for everything from offset N, e.g. "bytes=3000-". Only a fresh start
        // deletes the old file and fires taskStarted; a resume does not.
        if (file.exists() && mIsResume && mDownloadSize > 0) {// 暂停
            String range = "bytes=" + mDownloadSize + "-";
            cn.addRequestProperty("Range", range);
            LogUtil.d(TAG,Thread.currentThread().getName() + ", download range:" + range);
        } else { // 从头开始
            if (file.exists()) {
                file.delete();
            }
            if (listener != null) {
                listener.taskStarted(this);
            }
        }

        InputStream is = null;
        RandomAccessFile os = null;
        try {
            if (isCancel()) {
                return;
            }
            int expectedStatus = cn.getResponseCode();
            if (isCancel()) {
                return;
            }
            // A 200 reply to a Range request carries the whole file, so the partial file and the
            // offset are dropped and writing restarts at zero; a 206 keeps the offset.
            if (expectedStatus == HttpURLConnection.HTTP_OK && mDownloadSize > 0) {
                mDownloadSize = 0;
                file.delete();
            }
            long songLen = cn.getContentLength();
            // getContentLength() returns -1 when the length is unknown. Marking the task cancelled
            // makes run() refuse it afterwards and mutes later callbacks.
            if (songLen <= 0) {
                if (listener != null) {
                    listener.taskFailed(this, new Throwable("HttpContentLength = 0"));
                }
                mIsCanceled = true;
                return;
            }
            mContentSize = songLen;
            mSongSize = mDownloadSize + mContentSize;
            LogUtil.i(TAG,Thread.currentThread().getName() + ", song file size:" + mSongSize);
            if (isCancel()) {
                return;
            }
            // Because the length check comes first, a 403 or 405 without a positive Content-Length
            // is reported as the length failure instead.
            if (expectedStatus == 403) {// 获取错误的url，无法得到音乐内容
                if (listener != null) {
                    listener.taskFailed(this,new Throwable("get forbidden url,can't get content!!"));
                }
                mIsCanceled = true;
                return;
            }
            if (expectedStatus == 405) {// 获取错误的url，无法得到音乐内容
                if (listener != null) {
                    listener.taskFailed(this, new Throwable("get unvailable url,can't get content!!"));
                }
                mIsCanceled = true;
                return;
            }
            if (isCancel()) {
                return;
            }
            is = cn.getInputStream();
            if (isCancel()) {
                return;
            }
            // Not preallocated: the file holds only the bytes that arrived, so a cancelled task's
            // leftover is shorter than the song and the player's cache check does not take it
            // as complete.
            os = new RandomAccessFile(mTempFile, "rw");

            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            long current = 0;
            // The normal exit is read() returning -1 at end of stream, which fires taskCompleted.
            while (!isCancel() && mSongSize >= mDownloadSize) {
                count = is.read(buffer);
                if (isCancel()) {
                    return;
                }
                if (count >= 0) {
                    // Seeking to the running byte count makes resumed data land right after the
                    // bytes kept from the earlier pass.
                    os.seek(mDownloadSize);
                    os.write(buffer, 0, count);

                    mDownloadSize += count;
                    long now = System.currentTimeMillis();
                    // Progress is sent at most about once per second, plus once on reaching the
                    // full size; since current starts at 0, the first chunk always reports.
                    if (mDownloadSize >= mSongSize || (now - current > 1000)) {
                        if (!isCancel()) {
                            if (listener != null) {
                                listener.taskProgress(this, mDownloadSize, mSongSize);
                            }
                        }
                        current = now;
                    }
                } else {
                    if (!isCancel()) {
                        if (listener != null) {
                            listener.taskCompleted(this, null);
                        }
                    }
                    break;
                }
            }
            LogUtil.i(TAG, Thread.currentThread().getName() + ", MusicDownloadTask while end");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            onError(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(e);
        } catch (IOException e) {
            e.printStackTrace();
            onError(e);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        } finally {
            try {
                if (cn != null) {
                    cn.disconnect();
                }
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Finished is judged by byte count once the size is known, so this also holds after
            // an early return once enough bytes were written.
            if (mSongSize > 0 && mDownloadSize >= mSongSize) {
                mIsFinished = true;
            }
            // stopTask() discards the partial file, while cancelTask() keeps it so resume() can
            // continue from it.
            if (isStopped()) {// 取消播放时清空temp文件
                FileUtil.deleteFile(mTempFile);
            }
        }
        LogUtil.v(TAG,Thread.currentThread().getName() + ", download() ---> end");
    }

    /**
     * Reports a failure only while the task is not cancelled.
     */
    private void onError(Throwable e) {
        if (!isCancel()) {
            if (listener != null) {
                listener.taskFailed(this, e);
            }
        }
    }

    /**
     * Only raises the cancel flag. download() sees it at its next check, and the temp file and
     * byte count stay in place for resume().
     */
    public boolean cancelTask() {
        LogUtil.i(TAG,
                Thread.currentThread().getName() + ", " + getName() + ", cancelTask");
        mIsCanceled = true;
        return true;
    }

    public String getFilename() {
        return mTempFile;
    }

    public String getName() {
        return mName;
    }

    /**
     * Logs each positive check, so a cancelled download logs at every poll point it passes.
     */
    @Override
    public boolean isCancel() {
        if (mIsCanceled == true) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", canceled");
        }
        return mIsCanceled;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public boolean isStopped() {
        if (mIsStopped == true) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", stoped");
        }
        return mIsStopped;
    }

    /**
     * Clears the cancel flag and enables a Range resume; run() must then be called again, and a
     * stopped task stays refused.
     */
    public void resume() {
        mIsResume = true;
        mIsCanceled = false;
    }

    @Override
    public void run() {
        LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName() + ", 启动缓冲线程");

        // The lock is the class object, so the check-and-set is serialized across all instances.
        // Finished, cancelled or stopped tasks are refused until the matching flag is cleared.
        synchronized (MusicDownloadTask.class) {
            if (mIsRunning || mIsFinished || mIsCanceled || mIsStopped) {
                return;
            } else {
                mIsRunning = true;
            }
        }

        if (TextUtil.isEmpty(mDownloadUrl)) {
            if (!mIsCanceled) {
                if (listener != null) {
                    listener.taskFailed(this, new Exception(" url is null "));
                }
            }
        } else {
            checkCacheFolder();
            try {
                mIsFinished = false;
                download();
            } catch (Throwable e) {
                if (listener != null) {
                    if (mIsCanceled) {
                        listener.taskCancelled(this, e);
                    } else {
                        listener.taskFailed(this, e);
                    }
                }
            }
            // Reset only on the non-empty URL branch, so after an empty URL the flag stays set and
            // later run() calls return at once.
            mIsRunning = false;
        }
    }

    public void setListener(MusicDownloadTaskListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Clears the cancel flag without setting resume, so the next run takes the start-over branch.
     */
    public void startTask() {
        mIsCanceled = false;
    }

    /**
     * Raises both flags, so the loop exits at its next check, the finally block deletes the temp
     * file, and run() refuses this task from then on.
     */
    public boolean stopTask() {
        LogUtil.i(TAG,
                Thread.currentThread().getName() + ", " + getName() + ", stopTask");
        mIsCanceled = true;
        mIsStopped = true;
        return true;
    }
}
