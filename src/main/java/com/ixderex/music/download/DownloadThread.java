/*
 * Downloads one entry's URL into a ".temp" file, then turns that file into the final file once the
 * stream ends. If a partial temp file exists and is shorter than the known total, the download
 * resumes with a Range request. run drives the whole process. It resolves the paths and checks the
 * response code. For a fresh download it creates the save file through generateSaveFile and
 * records the total through updateDatabase. It then copies the body in 10 KB chunks until
 * mIsCancel is set, sending progress (103), errors (107) and completion (104) through
 * sendDownloadMessage. At the end, downloadSuccess either renames the temp file or hands it to
 * CacheManager. The DownloadEntry is shared state: run and the cache callbacks write its byte
 * counts, status and data path. A partial wake lock, the connection and the output stream are held
 * for the run and released in its finally block.
 */
package com.ixderex.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.utils.FileUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * This class do the actual work of downloading the file.
 */
class DownloadThread implements Runnable {

    private static final String TAG = "DownloadThread";

    private Context mContext;
    /**
     * Source of the URL, paths and names for the run, and the target of its progress, status and
     * mData updates; its mId becomes arg1 of every message.
     */
    private DownloadEntry mDownloadEntry;
    /**
     * May be null, in which case sendDownloadMessage sends nothing.
     */
    private Handler mHandler;
    /**
     * Checked before each read in run; once set, the loop stops with status holding the last byte
     * count rather than -1, so neither downloadSuccess nor the 104 message runs.
     */
    boolean mIsCancel;

    protected DownloadThread(Context context, DownloadEntry downEntry, Handler handler) {
        this.mContext = context;
        this.mDownloadEntry = downEntry;
        this.mHandler = handler;
    }

    /**
     * Result of generateSaveFile: an empty mFileName marks failure and mStatus holds the error
     * code, while success carries an open append stream and status 0.
     */
    class DownloadFileInfo {
        String mFileName;
        FileOutputStream mStream;
        int mStatus;

        public DownloadFileInfo(String fileName, FileOutputStream stream, int status) {
            mFileName = fileName;
            mStream = stream;
            mStatus = status;
        }
    }

    public void cancelTask() {
    	// Only sets the flag; a read already in progress finishes before the loop sees it.
    	mIsCancel = true;
    }

    /**
     * Creates the file to save the data in under savePath and opens an appending stream to it.
     * If the file already exists, a timestamp suffix is added to the name.
     * On failure the returned info has an empty file name and an error status.
     *
     * @return info with the path to the file, its stream and the status
     */
    private DownloadFileInfo generateSaveFile(String savePath, String fileName,
            String postfix, long totalLength) {

        LogUtil.d(TAG, "+++generateSaveFile,savePath:" + savePath
                + ",saveName:" + fileName + ",postFix:" + postfix);

        // Without mounted external storage, it returns 499 before touching the disk.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.d(TAG, "+++download aborted - no external storage");
            return new DownloadFileInfo("", null, 499);
        }
        File baseDir = new File(savePath);
        // mkdir creates only the last directory level, so a missing parent leads to the 492 branch
        // below.
        if (baseDir.isDirectory() || baseDir.mkdir()) {
            StatFs stat = new StatFs(savePath);
            // Four blocks are held back, and the 4L keeps the product in long arithmetic. Example:
            // 4096-byte blocks with 1004 available gives 4096 * 1000 = 4,096,000 bytes, so a
            // totalLength of 5,000,000 returns 498. A totalLength of -1 always passes.
            if (stat.getBlockSize()
                    * (stat.getAvailableBlocks() - 4L) < totalLength) {
                LogUtil.d(TAG, "+++download aborted - not enough free space");
                return new DownloadFileInfo("", null, 498);
            }
            String fullFilename = baseDir.getPath() + File.separator + fileName + postfix;
            FileOutputStream out = null;
            File newFile = new File(fullFilename);
            // An existing file is left alone and the new name gets "-" plus the current
            // milliseconds, for example "abc.temp-123456". That file is created by the stream
            // opened below, so the returned path may no longer end in ".temp".
            if (newFile.exists()) {
                Long timeStamp = System.currentTimeMillis();
                fullFilename = fullFilename + "-" + timeStamp;
            } else {
                try {
                    newFile.createNewFile();
                } catch (IOException e) {
                    LogUtil.d(TAG, "file error: newFile.createNewFile");
                    return new DownloadFileInfo("", null, 492);
                }
            }
            try {
                // Opened in append mode, so bytes already at this path are kept and new data
                // follows them.
                out = new FileOutputStream(fullFilename, true);
            } catch (Exception e) {
                LogUtil.d(TAG, "file error: FileOutputStream error");
                return new DownloadFileInfo("", null, 492);
            }
            return new DownloadFileInfo(fullFilename, out, 0);
        } else {
            LogUtil.d(TAG, "file error :  can't create base directory " + baseDir.getPath());
            return new DownloadFileInfo("", null, 492);
        }
    }

    /**
     * Keeps the CPU running while the screen is off; the caller owns the lock and must release it,
     * which run does in its finally block.
     */
    private PowerManager.WakeLock requireWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "DownloadHelper");
        lock.acquire();
        return lock;
    }

    /**
     * Message layout: what is the event code, arg1 the entry id, arg2 the status and obj the entry
     * itself.
     */
    private void sendDownloadMessage(int what, int status) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what);
            msg.arg1 = mDownloadEntry.mId;
            msg.arg2 = status;
            msg.obj = mDownloadEntry;
            LogUtil.d(TAG, "sendDownloadMessage :  what = " + what + " status = " + status);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs the download process.
     */
    public void run() {
        mDownloadEntry.isRunning = true;
        // Counts bytes present in the temp file, including those kept from an earlier partial
        // download when resuming.
        int downloadedLength = 0;
        long contentLength = 0;
        long lastNotifyTime = 0;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        PowerManager.WakeLock wakeLock = null;
        HttpURLConnection conn = null;
        FileOutputStream out = null;
        InputStream input = null;
        String tempPath = "";
        int status = 0;
        boolean continuingDownload = false;
        Uri downloadUri = ContentUris.withAppendedId(DBConfig.DownloadItemColumns
                .getContentUri(), mDownloadEntry.mId);

        LogUtil.d(TAG, "+++DownloadThread,run,id:" + mDownloadEntry.mMusicId);

        try {
            // One 10 KB buffer is reused for every read.
            byte data[] = new byte[10 * 1024];
            // Open connection and initialize streams
            wakeLock = requireWakeLock();
            String realFileName = mDownloadEntry.mFileName;
            String realSavePath = mDownloadEntry.mSavePath;
            String realSaveName = mDownloadEntry.mSaveName;
            String realPostFix = mDownloadEntry.mPostFix;

            // downloadSuccess uses the same fallback directory, so the temp file and the final
            // file end up side by side.
            if (TextUtil.isEmpty(realSavePath)) {
                realSavePath = DownloadHelper.DEFAULT_DL_SUBDIR;
                LogUtil.d(TAG, "savepath is null,use the default save path :" + realSavePath);
            }
            if (TextUtil.isEmpty(realSaveName)) {
                realSaveName = realFileName;
            }
            // The temp path is savePath/saveName.temp, for example "music/abc.temp".
            StringBuilder tempBuilder = new StringBuilder();
            tempBuilder.append(realSavePath).append(File.separator)
                    .append(realSaveName).append(".temp");

            tempPath = tempBuilder.toString();
            LogUtil.d(TAG, "check temp file :" + tempPath);
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                long fileLength = tempFile.length();
                LogUtil.d(TAG, "tempFile exist and the fileLength:" + fileLength + "， downloadLength:"
                                + mDownloadEntry.mTotalBytes);
                // Resume only when the total is known and the temp file is shorter. For a total of
                // 5000 and a 2000-byte temp file, it resumes from 2000. A 5000-byte temp file, or
                // a total of -1, deletes the file and restarts.
                if (mDownloadEntry.mTotalBytes != -1 && fileLength < mDownloadEntry.mTotalBytes) {
                    continuingDownload = true;
                    contentLength = mDownloadEntry.mTotalBytes;
                    downloadedLength = (int) fileLength;
                    // Append mode makes the new bytes follow the ones already on disk.
                    out = new FileOutputStream(tempPath, true);
                } else {
                    tempFile.delete();
                }
            } else {
                LogUtil.d(TAG, "tempFile is  not exist,");
                // On a fresh start this creates the whole directory chain, so the single-level
                // mkdir in generateSaveFile finds the directory already there.
                File parent = tempFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }

            String url = mDownloadEntry.mUrl;
            conn = HttpClientHelper.openGetConnection(mContext, url);
            if (continuingDownload) {
                // The header must be added before getResponseCode sends the request. For
                // downloadedLength 2000 it asks for "bytes=2000-", meaning everything from byte
                // 2000 on.
                conn.addRequestProperty("RANGE", "bytes=" + downloadedLength + "-");
            }

            int responseCode = conn.getResponseCode();
            LogUtil.d(TAG, "http response,statusCode:" + responseCode);

            // consider HttpStatus.SC_OK(200) and SC_PARTIAL_CONTENT(206) ok
            if ((!continuingDownload && responseCode != 200)
                    || (continuingDownload && responseCode != 206)) {
                LogUtil.d(TAG, "+++http error " + responseCode + " for " + url);
                // When DownloadHelper.isStatusError rejects the code, a 200 on a resume becomes
                // 412 and any other code becomes 494.
                if (!DownloadHelper.isStatusError(responseCode)) {
                    if (continuingDownload && responseCode == 200) {
                        responseCode = 412;
                    } else {
                        responseCode = 494;
                    }
                }
                status = responseCode;
                mDownloadEntry.mDownloadStatus = status;
                sendDownloadMessage(107, status);
                return;
            } else {
                LogUtil.d(TAG, "+++received response for " + url + ",continuingDownload:" + continuingDownload);
                if (!continuingDownload) {
                    // getContentLength gives -1 when the length is unknown. That value passes the
                    // free-space check and is stored as the total, which later prevents a resume.
                    contentLength = conn.getContentLength();
                    DownloadFileInfo fileInfo = generateSaveFile(realSavePath, realSaveName,
                            ".temp", contentLength);

                    if (TextUtil.isEmpty(fileInfo.mFileName)) {
                        status = fileInfo.mStatus;
                        LogUtil.d(TAG, "error: generateSaveFile,error,status:" + status);
                        sendDownloadMessage(107, status);
                        return;
                    }
                    // The path returned by generateSaveFile replaces the computed temp path, since
                    // it may carry a timestamp suffix.
                    tempPath = fileInfo.mFileName;
                    out = fileInfo.mStream;
                    LogUtil.d(TAG, "writing " + url + " to " + tempPath);
                    // Stores the final name, postfix and total on this entry's provider row and on
                    // the entry, which is what lets a later run decide whether to resume.
                    updateDatabase(realFileName, realPostFix, downloadUri,
                            String.valueOf(contentLength));
                }

                input = conn.getInputStream();
                // status doubles as the read count, so after the loop it is -1 only when the
                // stream ended without a cancel.
                while (!mIsCancel && (status = input.read(data)) != -1) {
                    try {
                        // Opens the temp file for appending if neither the resume branch nor
                        // generateSaveFile supplied a stream.
                        if (out == null) {
                            out = new FileOutputStream(tempPath, true);
                        }
                        out.write(data, 0, status);
                        downloadedLength += status;
                    } catch (IOException ex) {
                        LogUtil.d(TAG, "write file error,ex:" + ex.toString());
                        // A write failure reports 492, or 498 when the exception message is the
                        // no-space text, and ends the run.
                        status = 492;
                        String err = ex.getMessage();
                        if ("No space left on device".equals(err)) {
                            status = 498;
                        }
                        sendDownloadMessage(107, status);
                        return;
                    }
                    long time = System.currentTimeMillis();
                    // avoid for to many download msg.
                    if (downloadedLength >= contentLength
                            || (time - lastNotifyTime) > 1000L) {
                        LogUtil.d(TAG, "download process notify," + "downloaded "
                                + downloadedLength + ", contentLength:" + contentLength);
                        mDownloadEntry.mCurrentBytes = downloadedLength;

                        sendDownloadMessage(103,
                                mDownloadEntry.getDownloadStatus());
                        lastNotifyTime = time;
                    }
                }
                // the stream reached its end without a cancel
                if (status == -1) {
                    // downloadSuccess produces the final file first, then the behavior manager is
                    // told of the download with the music id and bitrate.
                    downloadSuccess(realPostFix, tempPath, downloadedLength);

                    LogUtil.i(TAG, "BehaviorManager downloadedMusicSync:" + mDownloadEntry.mMusicId);
                    OnlineManagerEngine.getInstance(mContext)
                            .getBehaviorManager(mContext)
                            .downloadedMusicSync(mContext,
                                    mDownloadEntry.mMusicId + "", mDownloadEntry.bitrate);
                }

                LogUtil.d(TAG, "download thread has complete for path = "
                        + mDownloadEntry.mData);
                LogUtil.d(TAG, "download thread has complete  id = ("
                        + mDownloadEntry.mMusicId
                        + "), currentbytes: " + mDownloadEntry.mCurrentBytes + ", mTotalBytes："
                        + mDownloadEntry.mTotalBytes);
                // 104 goes out only when the stream reached its end and the current count has
                // reached the total; the last
                // progress update sets mCurrentBytes, and downloadSuccess may raise both values to
                // the downloaded length.
                if (status == -1 && mDownloadEntry.mCurrentBytes >= mDownloadEntry.mTotalBytes) {
                    // With a total of 5000 and a last progress update of 5000, this sends 104 with
                    // status 200. A total of -1 lets any count pass.
                    sendDownloadMessage(104, 200);
                }
                return;
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException and InterruptedIOException are subclasses of IOException, so
            // these handlers must come before the generic one. Each maps its failure to its own
            // status and reports 107.
            LogUtil.d(TAG, "file error : FileNotFoundException for " + tempPath + " : "
                        + ex);
            ex.printStackTrace();
            status = 492;
            mDownloadEntry.mDownloadStatus = status;
            sendDownloadMessage(107, status);
            return;
        } catch (InterruptedIOException ex) {
            LogUtil.d(TAG, "error : ConnectTimeoutException : " + ex);
            ex.printStackTrace();
            // Socket timeouts arrive as InterruptedIOException, since SocketTimeoutException
            // extends it, and are reported as 502.
            status = 502;
            mDownloadEntry.mDownloadStatus = status;
            sendDownloadMessage(107, status);
            return;
        } catch (IOException ex) {
            LogUtil.d(TAG, " IOException : " + mDownloadEntry.mMusicId + "  ex : " + ex);
            ex.printStackTrace();
            status = 495;
            mDownloadEntry.mDownloadStatus = status;
            sendDownloadMessage(107, status);
            return;
        } catch (RuntimeException ex) {
            LogUtil.d(TAG, "+++Exception for id " + mDownloadEntry.mMusicId + ",ex:" + ex);
            ex.printStackTrace();
            // Any unchecked exception, such as a NumberFormatException from updateDatabase, is
            // reported as 491.
            status = 491;
            mDownloadEntry.mDownloadStatus = status;
            sendDownloadMessage(107, status);
            return;
        } finally {
            // Runs after every return above, including the error paths, so the running flags are
            // cleared and the lock, connection and file stream are released in all cases.
            mDownloadEntry.isRunning = false;
            mDownloadEntry.mHasActiveThread = false;
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // A close failure is only logged; the result already reported stands.
                LogUtil.d(TAG, "+++Exception when closing the file after download : " + ex);
            }
        }
    }

    /**
     * 更新数据库信息
     */
    private int updateDatabase(String fileName, String postFix, Uri downloadUri, String totalBytes) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("_data", fileName);
        contentvalues.put("postfix", postFix);
        // The total arrives as text and is parsed as an int, for example "5000" to 5000 or "-1" to
        // -1. A null gives -1, and non-numeric text throws, which run reports as 491.
        int newTotalBytes = -1;
        if (totalBytes != null) {
            newTotalBytes = Integer.parseInt(totalBytes);
        }
        contentvalues.put("total_bytes", newTotalBytes);
        // The row URI names this entry's id, so no selection is needed and only that row changes.
        mContext.getContentResolver().update(downloadUri, contentvalues, null, null);
        mDownloadEntry.mTotalBytes = newTotalBytes;
        return newTotalBytes;
    }

    /**
     * 下载完成之后的操作
     */
    private void downloadSuccess(String postFix, String tempPath, final int downloadedLength) {
        // The final name uses mFileName with a dot added before the postfix, for example
        // "music/abc" plus "mp3" gives "music/abc.mp3". The temp name was built from mSaveName
        // instead.
        String realFileName = (TextUtil.isEmpty(mDownloadEntry.mSavePath)
                ? DownloadHelper.DEFAULT_DL_SUBDIR : mDownloadEntry.mSavePath)
                + File.separator + mDownloadEntry.mFileName
                + "." + postFix;
        File tempFile = new File(tempPath);
        File realFile = new File(realFileName);
        LogUtil.d(TAG, "+++success,rename temp:" + tempPath + ",to real:" + realFileName
                + ", FileType:" + mDownloadEntry.mFileType);

        // If the final file already exists, the temp file is discarded and the entry is still
        // marked done with the existing path.
        if (realFile.exists()) {
            tempFile.delete();
        } else {
            // Type 11 hands both paths to CacheManager.getFile and returns without touching the
            // entry here. onComplete then deletes the source and fills in the counts, path and
            // status 200, while onError deletes both files and reports 107 with the given status.
            if (11 == mDownloadEntry.mFileType) {
                CacheManager.getInstance().getFile(mDownloadEntry.getMusicId(), tempPath, realFileName,
                        new CacheManager.CreateFileCallback() {
                            @Override
                            public void onStart(String sourceFileName, String targetFileName) {
                                LogUtil.d("onStart encode file");
                            }

                            @Override
                            public void onError(int status, String sourceFileName, String targetFileName) {
                                LogUtil.d("onError encode file");
                                FileUtil.deleteFile(sourceFileName);
                                FileUtil.deleteFile(targetFileName);
                                mDownloadEntry.mDownloadStatus = status;
                                sendDownloadMessage(
                                        107, status);
                            }

                            @Override
                            public void onComplete(String sourceFileName, String targetFileName) {
                                LogUtil.d("onComplete encode file");
                                FileUtil.deleteFile(sourceFileName);
                                mDownloadEntry.mTotalBytes = downloadedLength;
                                mDownloadEntry.mCurrentBytes = downloadedLength;
                                mDownloadEntry.mData = realFileName;
                                mDownloadEntry.mDownloadStatus = 200;
                            }
                        });
                return;
            } else {
                // Other types have the temp file renamed to the final name.
                tempFile.renameTo(realFile);
            }
        }
        // Marks the entry complete with the downloaded length as both counts, which is what lets
        // the 104 check in run pass.
        mDownloadEntry.mTotalBytes = downloadedLength;
        mDownloadEntry.mCurrentBytes = downloadedLength;
        mDownloadEntry.mData = realFileName;
        mDownloadEntry.mDownloadStatus = 200;
    }

}
