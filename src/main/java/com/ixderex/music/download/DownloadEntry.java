/*
 * Holds the state of one track download: ids, URL and digest, track metadata, save location, byte
 * counts, status and the worker thread. Fields are package-private and are filled by the
 * constructors or update() from this package, while outside code reads them through the public
 * getters. update() leaves bitrate, version, file type, full path, the HD and lossless flags, the
 * notification field and the thread fields as they were. mDownloadStatus holds the DownloadStatus
 * codes that DownloadManager tests when it pauses or resumes downloads in bulk.
 */
package com.ixderex.music.download;

import com.ixderex.music.model.Music;

public class DownloadEntry {
    int mId;

    public long getAddedTime() {
        return mAddedTime;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    /* 歌手头像 */
    public String getArtistAvatar() {
        return mArtistAvatar;
    }

    public String getBitrate() {
        return bitrate;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * Only the no-argument constructor sets this, to -1; the full constructor and update() never
     * set it, so it stays 0 after them.
     */
    int mFileType;

    public int getFileType() {
        return mFileType;
    }

    /**
     * Backs getFullPath; no constructor or update() sets it, so it stays null until package code
     * assigns it.
     */
    String mData;

    public String getFullPath() {
        return mData;
    }

    public int getId() {
        return mId;
    }

    public String getLyricUrl() {
        return mLyricUrl;
    }

    public long getMusicId() {
        return mMusicId;
    }

    public String getMusicVersion() {
        return mMusicVersion;
    }

    public String getPostFix() {
        return mPostFix;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public String getUrl() {
        return mUrl;
    }

    String mUrl;

    /* URL 的摘要 */
    String mUrlDigest;

    /* 歌曲 ID */
    long mMusicId;

    /**
     * DownloadManager passes this with mMusicId to its pause, resume and delete calls; update()
     * never changes it.
     */
    String bitrate;

    /* 歌曲版本 */
    String mMusicVersion;

    Music mMusic;

    /* 歌曲名 */
    String mTrackTitle;

    public String getTrackTitle() {
        return mTrackTitle;
    }

    /* 专辑名 */
    String mAlbum;

    /* 歌手名 */
    String mArtist;

    /* 歌手头像 */
    String mArtistAvatar;

    /* 歌词地址 */
    String mLyricUrl;

    /* 保存位置 */
    String mSavePath;

    /* 文件名称 */
    String mFileName;

    /* 音乐文件保存名称 */
    String mSaveName;

    /* 文件后缀名 */
    String mPostFix;

    /* 文件已经存在于 file system */
    boolean isExist;

    long mAddedTime;
    long mLastMod;
    int mVisibility;
    int mUserAction;
    int mDownloadStatus;
    long mTotalBytes;
    long mCurrentBytes;
    boolean mMediaScanned;

    /**
     * Set by this initializer, so every instance starts at NOTIFIED_STATUS_NONE (700), whichever
     * constructor built it.
     */
    int mNotifiedStatus = DownloadStatus.NOTIFIED_STATUS_NONE;

    boolean mIsHD;
    boolean mIsLossless;

    /**
     * volatile so that a write from one thread is seen by other threads reading the flag without
     * locks.
     */
    volatile boolean mHasActiveThread = false;
    DownloadThread mDownloadThread = null;

    boolean isPending = false;
    boolean isRunning = false;

    public boolean isHD() {
        return mIsHD;
    }

    public boolean isLossless() {
        return mIsLossless;
    }

    /**
     * mFileType is set to -1 here, unlike the full constructor, which leaves it at 0.
     */
    DownloadEntry() {
        mFileType = -1;
    }

    /**
     * The control argument is stored in mUserAction; music version, file type and full path have
     * no parameter here and keep their defaults.
     */
    DownloadEntry(int id, String url, String urlDigest, String trackTitle,
                  String artist, String album,
                  String artistAvatar, String lyricUrl,
                  String savePath, String fileName, String saveName, String postFix, long addedTime, long lastMod,
                  int visibility, int control, int status, long totalBytes,
                  long currentBytes, boolean mediaScanned, long musicId,
                  String bitrate) {
        this.mId = id;
        mUrl = url;
        mUrlDigest = urlDigest;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mArtistAvatar = artistAvatar;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedTime;
        mVisibility = visibility;
        mUserAction = control;
        mDownloadStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScanned;
        mMusicId = musicId;
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: mSingerImg prints mArtistAvatar, mControl
        // prints mUserAction, mStatus prints mDownloadStatus, mSongId prints mMusicId and
        // mSongVersion prints mMusicVersion. bitrate, mFileType and the HD and lossless flags are
        // not printed.
        return "DownloadInfo [mId=" + mId + ", mUrl=" + mUrl + ", mUrlDigest="
                + mUrlDigest + ", mTrackTitle=" + mTrackTitle + ", mAlbum="
                + mAlbum + ", mArtist=" + mArtist + ", mSingerImg="
                + mArtistAvatar + ", mLyricUrl=" + mLyricUrl
                + ", mFileName=" + mFileName + ", mSavePath=" + mSavePath
                + ", mSaveName=" + mSaveName + ", mPostFix=" + mPostFix
                + ", isExist=" + isExist + ", mAddedTime=" + mAddedTime + ", mLastMod=" + mLastMod
                + ", mVisibility=" + mVisibility + ", mControl=" + mUserAction + ", mStatus="
                + mDownloadStatus + ", mTotalBytes=" + mTotalBytes + ", mCurrentBytes=" + mCurrentBytes
                + ", mMediaScanned=" + mMediaScanned + ", mHasActiveThread="
                + mHasActiveThread + ", mData=" + mData + ", mSongId=" + mMusicId
                + ", mSongVersion=" + mMusicVersion + ", mDownloadThread=" + mDownloadThread + "]";
    }

    /**
     * Sets the same fields as the full constructor except bitrate, which has no parameter here, so
     * a changed bitrate must be written to the field separately.
     */
    void update(int id, String url, String urlDigest, String trackTitle,
                String artist, String album, String artistAvatar, String lyricUrl,
                String savePath, String fileName, String saveName, String postFix,
                long addedTime, long lastMod, int visibility, int control, int status,
                long totalBytes, long currentBytes, boolean mediaScanned, long musicId)
    {
        mId = id;
        mTrackTitle = trackTitle;
        mArtist = artist;
        mAlbum = album;
        mArtistAvatar = artistAvatar;
        mLyricUrl = lyricUrl;
        mSavePath = savePath;
        mFileName = fileName;
        mSaveName = saveName;
        mPostFix = postFix;
        mLastMod = lastMod;
        mAddedTime = addedTime;
        mVisibility = visibility;
        mUserAction = control;
        mDownloadStatus = status;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mMediaScanned = mediaScanned;
        mUrl = url;
        mUrlDigest = urlDigest;
        mMusicId = musicId;
    }
}
