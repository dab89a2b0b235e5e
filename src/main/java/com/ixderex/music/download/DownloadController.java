/*
 * Coordinates song downloads keyed by song id and bitrate: it writes download rows through the
 * ContentResolver, fetches song and file details on a background pool, hands ready entries to a
 * DownloadThreadManager queue and reports status and progress to one listener per song. A new
 * download goes from addDownload to newDownload, then getMusicAsync, then onGetMusicImp, which
 * either inserts a row (prepareDownload) or fills in an existing one (updatePrepareDownload)
 * before queuing the entry and calling chooseToStart. Pause, resume, delete and trim act on the
 * same rows and the same thread manager. setThreadManager must run before any add, get or resume
 * call, because those dereference mThreadManager without a null check. The context, the listener
 * map and the thread manager are shared by every caller of the single instance.
 */
package com.ixderex.music.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.HashMap;
import com.ixderex.music.download.db.DBConfig;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.onlinedata.MusicManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DownloadController 该类主要是负责 Download 的操作，主要的操作是向 Thread Manger 发送
 * 消息，此类中包含对数据库的操作，此类也是供
 * DownloadManager 调用的，所有下载的操作都要经过此类，此类无法对外开放。所以这里只用包权限限制。
 * 可以更改相应的可见范围
 * 
 */
class DownloadController {
    
    /**
     * 没有下载
     */
    public static final int DOWNLOAD_STATE_UNDOWNLOADED = -1;
    /**
     * 正在下载
     */
    public static final int DOWNLOAD_STATE_DOWNLOADING = 0;
    /**
     * 已经下载
     */
    public static final int DOWNLOAD_STATE_DOWNLOADED = 1;
    /**
     * Static so the static updateDownloadStatus overloads can reach the ContentResolver; it holds
     * the context passed to the first getInstance call, and later calls with another context do
     * not replace it.
     */
    private static Context mContext;
    private static final String TAG = "DownloadController";
    //保持一个实例
    private static DownloadController mInstance = null;
    
    
    //用于保存一个listener

    private HashMap<Long, DownloadManager.DownloadProgressListener> mDownloadListeners = new HashMap<Long, DownloadManager.DownloadProgressListener>();
    /**
     * Non-null only between registerReceiver and unregisterReceiver, which is how both methods
     * avoid registering or unregistering twice.
     */
    private DownloadReceiver mDownloadReceiver;
    /**
     * Stays null until setThreadManager runs; pause, resume, delete and setMaxDownloadingSize
     * check for null, but the add and get paths do not.
     */
    private DownloadThreadManager mThreadManager = null;
    
    /**
     * Private so instances come only from getInstance; it just stores the context in the static
     * field.
     */
    private DownloadController(Context context){
        mContext = context;
    }
    
    /**
     * 获取DownloadController的实例
     * @param context
     * @return
     */
    protected synchronized static DownloadController getInstance(Context context){
        // Synchronized so two threads calling at once cannot each build an instance; the context
        // argument is ignored once an instance exists.
        if (mInstance == null)
            mInstance = new DownloadController(context);
        return mInstance;
    }
    
    /**
     * 异步获取music 对象
     * @param newEntry
     * @param songId
     * @param bitrate
     * @param urlDigest
     * @param isExist
     */
    private void getMusicAsync(final DownloadEntry newEntry,final long songId, final String bitrate, final String urlDigest,final boolean isExist) {
    	
    	// Runs the lookup as a Job on DatabaseThreadPool; the anonymous Job's music field carries
    	// the result from run to onPostRun, which passes it with the entry and the isExist flag to
    	// onGetMusicImp.
    	DatabaseThreadPool.submit(new Job() {
			Music music;
			@Override
			protected void run() {
				MusicManager musicManager = OnlineManagerEngine.getInstance(mContext).getMusicManager(mContext);
				music = musicManager.getMusicSync(songId, bitrate);
				// A missing or unavailable song is turned into null so onGetMusicImp reports
				// status 500; the file details are fetched only for an available song, using the
				// bitrate the server returned.
				if (music == null || !music.isAvailable()) {
					music = null;
				}else{
					music.mMusicFile = musicManager.getMusicFileSync(music, urlDigest, music.bitrate);
				}
			}

			@Override
			public void onPostRun() {
				// isExist picks the row path later: true means a row already exists and is
				// updated, false means prepareDownload inserts one.
				onGetMusicImp(newEntry,music, isExist);
			}

		});
    }
    
    /**
     * 处理添加下载事件
     * @param fileName
     * @param songId
     * @param bitrate
     * @param urlDigest
     */
    private void newDownload(String fileName, final long songId, final String bitrate, final String urlDigest){
    	
    	// Builds an in-memory entry without writing to the database; the row is inserted only
    	// after the song details arrive, in prepareDownload.
    	final DownloadEntry newEntry = new DownloadEntry();
    	newEntry.mMusicId = songId;
    	// mIsHD is set only for the exact bitrate string "MP3-320K-FTD"; any other string,
    	// including a different case, leaves it false, and a null bitrate throws here.
    	newEntry.mIsHD = bitrate.equals("MP3-320K-FTD");
    	newEntry.bitrate = bitrate;
    	newEntry.mFileName = fileName;
    	newEntry.mUrlDigest = urlDigest;
    	
		// false tells onGetMusicImp that no row exists yet, so prepareDownload inserts one.
		getMusicAsync(newEntry, songId, bitrate, urlDigest,false);
    	
    }
    
    /**
     * 先把下载记录写入数据库，再异步获取 music 对象
     * @param fileName
     * @param songId
     * @param trackTitle
     * @param artist
     * @param album
     * @param bitrate
     * @param urlDigest
     */
    private void newDownload(String fileName, long songId, String trackTitle, String artist,
    		String album, String bitrate, String urlDigest){
    	// Unlike the four-argument overload, this one inserts a row with status 191 before
    	// anything is fetched, so the caller's title, artist and album are stored and listeners
    	// hear of the download at once.
    	LogUtil.d(TAG, Thread.currentThread().getName() + " newDownload");
    	final DownloadEntry newEntry = new DownloadEntry();
    	newEntry.mMusicId = songId;
    	newEntry.mIsHD = bitrate.equals("MP3-320K-FTD");
    	newEntry.bitrate = bitrate;
    	newEntry.mFileName = fileName;
    	final long currentTime = System.currentTimeMillis();
    	ContentValues values = new ContentValues();
    	values.put("url_md", urlDigest);
    	values.put("album", album);
    	values.put("artist", artist);
    	values.put("track_title", trackTitle);
    	values.put("added_time", currentTime);
    	values.put("last_mod", currentTime);
    	values.put("status", 191);
    	values.put("visibility", 1);
    	values.put("song_id", songId);
    	values.put("bitrate", bitrate);
    	// The ContentResolver returns null when the insert fails; that case is reported as status
    	// 491 and nothing is fetched or queued.
    	final Uri uri = mContext.getContentResolver().insert(DBConfig.DownloadItemColumns.getContentUri(), values);
    	if (uri == null) {
    		LogUtil.d(TAG, "newDownload error songId : " + songId + " row id : " + uri);
    		onDownloadDataChanged(newEntry, 491);
    	} else {
    		long rowId = ContentUris.parseId(uri);
    		LogUtil.d(TAG, "newDownload songId : " + songId + " row idxxx : " + rowId);
    		// update copies the new row id into the entry, which is how updatePrepareDownload
    		// later finds the row by _id.
    		if (newEntry != null) {
    			newEntry.update((int)rowId, null, urlDigest, trackTitle, artist, album,
    					null, null, null, fileName, null, null, currentTime, currentTime, 1, 0, 191, 0L, 0L, false, songId);
    		}
    		// The entry is put in the thread manager's map before the details arrive, so a repeat
    		// addDownload for the same song and bitrate finds it and takes the 191 branch instead
    		// of inserting a second row.
    		mThreadManager.addToDownloadEntryMap(newEntry);
    		onDownloadDataChanged(newEntry, 191);
    		// true because the row now exists, so onGetMusicImp updates it through
    		// updatePrepareDownload instead of inserting.
    		getMusicAsync(newEntry, songId, bitrate, urlDigest, true);
    	}
    }
    
    /**
     * 
     * @param newEntry
     * @param music
     * @param exist
     */
	private void onGetMusicImp(final DownloadEntry newEntry,Music music, boolean exist){
    	// Checks run in order and each failure reports its own status then returns: null song
    	// gives 500, error code 22465 gives 1100, 22466 gives 1001, and 22009 gives 602 only when
    	// the requested bitrate is "MP3-320K-FTD". With error code 22009 at any other bitrate the
    	// method goes on to the isValid check.
    	if (music == null) {
            LogUtil.d(TAG, "onGet music is null ");
            onDownloadDataChanged(newEntry, 500);
            return;
        } else if (music.getErrorCode() == 22465) {
            onDownloadDataChanged(newEntry, 1100);
            return;
        } else if (music.getErrorCode() == 22466){
        	onDownloadDataChanged(newEntry, 1001);
            return;
        }else if (newEntry.bitrate.equals("MP3-320K-FTD") && music.getErrorCode() == 22009) {
        	LogUtil.d(TAG, "sorry, you don't have the authority to download  the lossless music");
        	onDownloadDataChanged(newEntry, 602);
        	return;
		}
    	// Reached only when none of the error codes above matched; an invalid song also reports
    	// 500.
    	if (!music.isValid()) {
            LogUtil.d(TAG, "music.id is null ");  
            onDownloadDataChanged(newEntry, 500);
            return;
        }

    	newEntry.mMusic = music;
    	newEntry.mFileType = music.mExclusivity;
        MusicFile musicFile = music.mMusicFile;
        // Without a file link there is nothing to fetch, so the entry gets 500 and is not queued.
        if (musicFile == null || TextUtil.isEmpty(musicFile.mFileLink)) {
            onDownloadDataChanged(newEntry, 500);
        } else {
            newEntry.mUrl = musicFile.mFileLink;
            // The size text is parsed as a long; a null or non-numeric value throws
            // NumberFormatException here.
            newEntry.mTotalBytes = Long.parseLong(musicFile.mFileSize);
            newEntry.mPostFix = musicFile.mFileExt;
            // Both branches queue the entry, send 190 and call chooseToStart only when the row
            // write succeeded; the insert branch also adds the entry to the thread manager's map,
            // which the update branch's entry is already in.
            if(exist){
            	if (updatePrepareDownload(newEntry)) {
                	mThreadManager.addPendingEntry(newEntry);
                    onDownloadDataChanged(newEntry, 190);
                    mThreadManager.chooseToStart();
                }
            }else{
            	if (prepareDownload(newEntry)) {
            		mThreadManager.addToDownloadEntryMap(newEntry);
                	mThreadManager.addPendingEntry(newEntry);
                    onDownloadDataChanged(newEntry, 190);
                    mThreadManager.chooseToStart();
                }
            }
        }
    }
    
    /**
     *  把将要下载的对象数据库
     * @param newEntry
     * @return
     */
    private boolean prepareDownload(DownloadEntry newEntry){
    	
    	LogUtil.d(TAG, Thread.currentThread().getName()+" prepareDownload");
		
		// Returns false without writing when the song is missing, when the thread manager already
		// holds an entry for this song and bitrate, when a row with the same song and bitrate
		// exists, or when the insert fails.
		final Music music = newEntry.mMusic;
		
    	if (music == null){
    		return false;
    	}
    	
    	// The song id comes from the fetched song's mId; text that does not parse as a long throws
    	// here.
    	final long songId = Long.parseLong(music.mId);
    	final String bitrate = music.bitrate;
    	DownloadEntry entry = mThreadManager.getDownloadEntry(songId, bitrate);
    	if (entry != null) {
    		return false;
		}
		final String url = newEntry.mUrl;
		final String trackTitle = music.mTitle;
		final String savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
		final String artist = music.mArtist;
		final String album = music.mAlbumTitle;
		final String picBig = music.mPicBig;
		final String lyricUrl = "";
		String fileName;
    	// When the caller gave no file name, one is generated from id, artist, album, title and
    	// bitrate; the stored save_name is the MD5Util encoding of whichever name is used.
    	if (TextUtil.isEmpty(newEntry.mFileName)) {
    		fileName = MusicHelper.generateFileName(String.valueOf(songId), artist, album, trackTitle, bitrate, null);
    		
		}else{
			fileName = newEntry.mFileName;
		}
		final String saveName = MD5Util.encode(fileName);
		newEntry.mFileName = fileName;
		final long currentTime = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("url_md", newEntry.mUrlDigest);
		values.put("album", album);
		values.put("artist", artist);
		values.put("singer_img", picBig);
		values.put("track_title", trackTitle);
		values.put("lyric_url", lyricUrl);
		values.put("save_path", savePath);
		values.put("save_name", saveName);
		values.put("file_name", fileName);
		values.put("added_time", currentTime);
		values.put("last_mod", currentTime);
		values.put("status", 190);
		values.put("visibility", 1);
		values.put("song_id", songId);
		values.put("bitrate", bitrate);
		values.put("file_type", music.mExclusivity);
		LogUtil.e(TAG, "FileType:" + music.mExclusivity);
		// A file type of 11 forces the postfix to "cache", replacing the extension taken from the
		// file details.
		if(11 == music.mExclusivity){
			newEntry.mPostFix = "cache";
		}
		values.put("postfix", newEntry.mPostFix);
		//select query, if this song is exist, don't download.
		Cursor selCur = mContext.getContentResolver().query(
				DBConfig.DownloadItemColumns.getContentUri(),
				null,
				"song_id=? and bitrate=?", new String[]{String.valueOf(newEntry.mMusicId),bitrate}, "added_time DESC");
		// The query uses the entry's mMusicId with the song's bitrate; any match, even one with a
		// different status, blocks the insert, and the cursor is closed on both paths.
		if(null != selCur && selCur.getCount() > 0){
			selCur.close();
			selCur = null;
			return false;
		}else{
			if(null != selCur){
				selCur.close();
				selCur = null;
			}
		}
		// The insert happens only after the duplicate query; it writes status 190 directly, unlike
		// the 191 row written by the seven-argument newDownload.
		final Uri uri = mContext.getContentResolver().insert(DBConfig.DownloadItemColumns.getContentUri(), values);
        
        if (uri == null) {
            LogUtil.d(TAG, "prepareDownload error songId : " + songId + " row id : " + uri);
            onDownloadDataChanged(newEntry, 491);
            return false;
        } else {
    		long rowId = ContentUris.parseId(uri);
    		LogUtil.d(TAG, "prepareDownload songId : " + songId + " row idxxx : " + rowId);
    		if (newEntry != null) {
				newEntry.update((int)rowId, url, newEntry.mUrlDigest, trackTitle, artist, album, 
						picBig, lyricUrl, savePath, fileName, saveName, newEntry.mPostFix, currentTime, currentTime, 1, 0, 190, 0L, 0L, false, songId);
			}
            return true;
        }
    }
    
    /***
     * update downloadStatus
     * @param songId
     * @param bitrate
     * @param status
     * @param currentMills
     */
    protected static void updateDownloadStatus(long songId,
    		final String bitrate,int status, long currentMills){
    	// The song id is joined into the where clause as a number, while the bitrate is bound as a
    	// selection argument, so song_id = 42 and bitrate "128" match only that one row set.
    	final String where1 = " = " + songId;
		final ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("last_mod", currentMills);
		final String where = "song_id" + where1
				+ " AND bitrate = ?";
		updateDownloadStatus(values, where, new String[]{bitrate});
    }
    
    /**
     * update DownloadInfo
     * @param values
     * @param where
     */
    protected static void updateDownloadStatus(final ContentValues values,final String where){
    	// Passes null selection arguments, so the caller's where clause must not contain ?
    	// placeholders.
    	updateDownloadStatus(values, where, null);
    }
    
    private static void updateDownloadStatus(final ContentValues values, final String where, final String[] whereArgs){
    	// last_mod is stamped here, so the value the caller put in, such as currentMills, is
    	// replaced by the time of submission.
    	values.put("last_mod", System.currentTimeMillis());
    	Job job = new Job() {
			@Override
			protected void run() {
				mContext.getContentResolver().update(DBConfig.DownloadItemColumns.getContentUri(), values, where, whereArgs);
			}

		};
		// The update runs on DataRequestThreadPool, so this returns before the row changes;
		// callers that notify listeners right after are ahead of the database.
		DataRequestThreadPool.submit(job);
    }
    
    /**
     * 处理 更新下载事件
     * @param newEntry
     */
    private boolean updatePrepareDownload(  DownloadEntry newEntry){
		
		// Updates the row already inserted by the seven-argument newDownload or held by a
		// restarted entry, matching it only by the entry's _id; the song id and bitrate columns
		// are rewritten from the fetched song.
		final Music music = newEntry.mMusic;
		
    	if (music == null){
    		return false;
    	}
    	
    	// getId returns the row id that update stored in the entry earlier; added_time is not in
    	// the values, so the original added time is kept.
    	final String where = "_id = " + newEntry.getId();
    	final long songId = Long.parseLong(music.mId);
		final String bitrate = music.bitrate;
		final String url = newEntry.mUrl;
		final String trackTitle = music.mTitle;
		final String savePath = DownloadHelper.DEFAULT_DL_SUBDIR;
		final String artist = music.mArtist;
		final String album = music.mAlbumTitle;
		final String picBig = music.mPicBig;
		final String lyricUrl = "";
		String fileName;
    	if (TextUtil.isEmpty(newEntry.mFileName)) {
    		fileName = MusicHelper.generateFileName(String.valueOf(songId), artist, album, trackTitle, bitrate, null);
    		
		}else{
			fileName = newEntry.mFileName;
		}
		final String saveName = MD5Util.encode(fileName);
		LogUtil.d("SongFileName", "fileName : " + fileName);
		newEntry.mFileName = fileName;
		final long currentTime = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("url_md", newEntry.mUrlDigest);
		values.put("album", album);
		values.put("artist", artist);
		values.put("singer_img", picBig);
		values.put("track_title", trackTitle);
		values.put("lyric_url", lyricUrl);
		values.put("save_path", savePath);
		values.put("save_name", saveName);
		values.put("file_name", fileName);
		values.put("last_mod", currentTime);
		values.put("status", 190);
		values.put("visibility", 1);
		values.put("song_id", songId);
		values.put("bitrate", bitrate);
		values.put("file_type", music.mExclusivity);
		LogUtil.e(TAG, "FileType:" + music.mExclusivity);
		if(11 == music.mExclusivity){
			newEntry.mPostFix = "cache";
		}
		values.put("postfix", newEntry.mPostFix);
        	final int rows = mContext.getContentResolver().update(DBConfig.DownloadItemColumns.getContentUri(), values,
        			where, null);
        	// Zero rows means no row had this _id, which is reported as status 491 and keeps the
        	// entry out of the queue.
        	if (rows >0) {
        		final long id = newEntry.getId();
        		LogUtil.d(TAG, "prepareDownload songId : " + songId + " row idxxx : " + id);
        		if (newEntry != null) {
    				newEntry.update((int)id, url, newEntry.mUrlDigest, trackTitle, artist, album, 
    						picBig, lyricUrl, savePath, fileName, saveName, newEntry.mPostFix, currentTime, currentTime, 1, 0, 190, 0L, 0L, false, songId);
    			}
	        	return true;
	        }else{
	        	LogUtil.d(TAG, "updatePrepareDownload error songId : " + songId + " rows: " + (rows));
	        	onDownloadDataChanged(newEntry, 491);
	        	return false;
	        }
    }
    
    /**
     * 
     * @param songId
     * @param bitrate
     * @param urlDigest
     */
    protected synchronized void addDownload(long songId, String bitrate, String urlDigest){
    	addDownload(null, songId, bitrate, urlDigest);
    }

	/**
	 * 
	 * @param fileName
	 * @param songId
	 * @param bitrate
	 * @param urlDigest
	 */
    protected synchronized void addDownload(String fileName, long songId, String bitrate, String urlDigest){
		
		// An existing entry for this song and bitrate decides the action by its status; only when
		// none exists does a new download start.
		DownloadEntry entry = getDownloadEntry(songId, bitrate);
		if (entry != null) {
			LogUtil.d(TAG," mDownloadStatus = " + entry.mDownloadStatus);
			switch (entry.mDownloadStatus)
			{
			// Status 189 is only logged; the entry is neither queued nor reported.
			case 189:
                LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
                break;
			// Status 191 means the details fetch has not finished, so it is fetched again with
			// exist true to update the existing row.
			case 191:
				// re-get info, have a attempt
				getMusicAsync(entry, songId, bitrate, urlDigest,true);
				break;
			// No break: a 190 entry that is not pending falls through to the 192 running check and
			// then into default, which queues it again.
			case 190:
				if (entry.isPending) {
					LogUtil.d(TAG, "the entry id= (" + songId + ")is pending ");
					return;
				}
			case 192:
				if (entry.isRunning) {
					LogUtil.d(TAG, "the entry id= (" + songId + ")is running ");
					return;
				}
			// default is reached by any status without its own case and by the two fall-throughs;
			// it marks the row 190 asynchronously, reports 190 and queues the entry.
			default:
				updateDownloadStatus(songId, bitrate, 
						190, System.currentTimeMillis());
				onDownloadDataChanged(entry, 190);
				mThreadManager.addPendingEntry(entry);
				mThreadManager.chooseToStart();
				break;
			// For 200 and 201 the file path is savePath, a separator, fileName, a dot and the
			// postfix, for example dir/song.mp3; if that file is gone the row and entry are
			// deleted, with file deletion, and the download starts over, otherwise listeners get
			// 201.
			case 200:
			case 201:
				StringBuilder builder = new StringBuilder();
				builder.append(entry.getSavePath())
				.append(File.separator).append(entry.getFileName())
				.append(".").append(entry.getPostFix());
				String name = builder.toString();
				LogUtil.d(TAG,"name = "+ name + "bitrate = " + entry.bitrate);
				File file = new File(name);
				if (!file.exists()) {
					//直接下载
					deleteDownload(songId,entry.bitrate);
					newDownload(fileName,songId, bitrate, urlDigest);
				}else {
					onDownloadDataChanged(entry, 201);
				}
			    
			    break;
			}
			return;
		}
		newDownload(fileName, songId, bitrate, urlDigest);
	}
    
    /**
     * 
     * @param fileName
     * @param songId
     * @param trackTitle
     * @param artist
     * @param album
     * @param bitrate
     * @param urlDigest
     */
    protected synchronized void addDownload(String fileName, long songId,
    		String trackTitle, String artist, String album,String bitrate, String urlDigest){
    
    	// Same status handling as the four-argument addDownload; only a song with no entry takes
    	// the seven-argument newDownload.
    	DownloadEntry entry = getDownloadEntry(songId, bitrate);
		if (entry != null) {
			LogUtil.d(TAG," mDownloadStatus = " + entry.mDownloadStatus);
			switch (entry.mDownloadStatus)
			{
			case 189:
                LogUtil.d(TAG, "error in the status of STATUS_UNDOWNLOADED");
                break;
			case 191:
				// re-get info, have a attempt
				getMusicAsync(entry, songId, bitrate, urlDigest,true);
				break;
			case 190:
				if (entry.isPending) {
					LogUtil.d(TAG, "the entry id= (" + songId + ")is pending ");
					return;
				}
			case 192:
				if (entry.isRunning) {
					LogUtil.d(TAG, "the entry id= (" + songId + ")is running ");
					return;
				}
			default:
				updateDownloadStatus(songId, bitrate, 
						190, System.currentTimeMillis());
				onDownloadDataChanged(entry, 190);
				mThreadManager.addPendingEntry(entry);
				mThreadManager.chooseToStart();
				break;
			case 200:
			case 201:
				StringBuilder builder = new StringBuilder();
				builder.append(entry.getSavePath())
				.append(File.separator).append(entry.getFileName())
				.append(".").append(entry.getPostFix());
				String name = builder.toString();
				LogUtil.d(TAG,"name = "+ name + "bitrate = " + entry.bitrate);
				File file = new File(name);
				if (!file.exists()) {
					//直接下载
					deleteDownload(songId,entry.bitrate);
					// The restart uses the four-argument newDownload, so the caller's title,
					// artist and album are not written here; the row is inserted from the fetched
					// song in prepareDownload.
					newDownload(fileName,songId, bitrate, urlDigest);
				}else {
					onDownloadDataChanged(entry, 201);
				}
			    
			    break;
			}
			
			return;
		}
		newDownload(fileName,songId, trackTitle, artist, album, bitrate, urlDigest);
		
    }
    
    /**
     * Listeners are keyed by song id alone, so a listener hears events for every bitrate of that
     * song, and a second put for the same id replaces the first.
     */
    protected void addListener(long songId, DownloadManager.DownloadProgressListener listener){
    	
    	mDownloadListeners.put(songId, listener);
    }
    
    /**
     *  删除下载任务，同时删除文件，供外部调用
     */
    protected void deleteDownload(long songId, String bitrate){
    	
    	// Deletes the file as well as the row and entry.
    	deleteDownload(songId, bitrate, true);
    }
    
    /**
     * 删除下载任务
     * @param songId
     * @param bitrate
     * @param isDelFile
     */
    protected void deleteDownload(long songId, String bitrate, boolean isDelFile){
    	
		LogUtil.i(TAG, "deleteDownload songId=" + songId);
    	// The row is deleted at once on the calling thread, before the thread manager removes its
    	// entry; the bitrate is bound as a selection argument.
    	mContext.getContentResolver().delete(DBConfig.DownloadItemColumns.getContentUri(),
				"song_id = " + songId
				+ " AND bitrate = ?", new String[]{bitrate});
		if (mThreadManager!=null) {
			mThreadManager.deleteDownload(songId, bitrate, isDelFile);
		}
    }
    
    protected List<DownloadEntry> getAllDownloadEntryInfo(){
    	return mThreadManager.getAllDownloadEntryInfo();
    }
    
    /**
     * 获取所有的数据
     * @return
     */
    protected List<DownloadEntry> getAllDownloadEntryInfoSync() {

    	// Reloads the entries synchronously, then returns the thread manager's list.
    	mThreadManager.getAllDownloadEntryInfoSync();
    	return mThreadManager.getAllDownloadEntryInfo();
	}
    
    protected DownloadEntry getDownloadEntry(long songId, String bitrate){
    	return mThreadManager.getDownloadEntry(songId, bitrate);
    }
    
    
    protected void onDownloadDataChanged(DownloadEntry downloadInfo, int status){
    	
    	// A null entry is logged and ignored; otherwise only the listener for that song id is
    	// told, with the entry's bitrate.
    	if (downloadInfo == null) {
    		LogUtil.d(TAG, "onDownloadDataChanged downloadInfo == null");
			return;
		}
    	LogUtil.d(TAG, "onDownloadDataChanged songId=" + downloadInfo.mMusicId);
    	// Progress passes current and total bytes from the entry; total bytes comes from the file
    	// size parsed in onGetMusicImp.
    	DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
    	if (listener!=null) {
    		listener.onDownloadStatusChanged(downloadInfo.mMusicId, downloadInfo.bitrate, status);
		}
    }
    
    
    protected void onDownloadProgressChanged(DownloadEntry downloadInfo) {
    	if (downloadInfo == null) {
    		LogUtil.d(TAG, "onDownloadProgressChanged downloadInfo == null");
			return;
		}
    	DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
    	if (listener!=null) {
    		listener.onDownloadProgressChanged(downloadInfo.mMusicId, downloadInfo.bitrate, 
    				downloadInfo.mCurrentBytes, downloadInfo.mTotalBytes);
		}
    }
    
    protected void onScanCompleted(DownloadEntry downloadInfo) {
    	if (downloadInfo == null) {
    		LogUtil.d(TAG, "onScanCompleted downloadInfo == null");
			return;
		}
    	LogUtil.d(TAG, "onScanCompleted songId=" + downloadInfo.mMusicId);
    	DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(downloadInfo.mMusicId);
    	if (listener!=null) {
    		listener.onScanCompleted(downloadInfo.mMusicId, downloadInfo.bitrate);
		}
    }
    
    /**
     * 
     * @param songId
     * @param bitrate
     */
    protected void pauseDownload(long songId, String bitrate){
    	
    	// Nothing is written unless the thread manager reports that it paused the entry.
    	LogUtil.d(TAG, "pauseDownload songId : "+ songId + " bitrate = "+bitrate);
    	if (mThreadManager==null) {
			return;
    	}
    	
    	final boolean isPause = mThreadManager.pauseDownload(songId, bitrate);
    	if(!isPause)
    		return;
    	
    	final String where1 = " = " + songId;
    	
    	DownloadEntry entry = getDownloadEntry(songId, bitrate);
    	LogUtil.d(TAG, "entry.mCurrentBytes:" + entry.mCurrentBytes);
    	
		final ContentValues values = new ContentValues();
		values.put("status", 193);
        values.put("current_bytes", entry.mCurrentBytes);
		// The extra status = 192 clause changes a row to 193 only while it still holds 192, so a
		// row in another status is left as it is.
		final String where = "song_id" + where1
				+ " AND bitrate = ?"
				+ " AND status = 192";
		
    	updateDownloadStatus(values, where, new String[]{bitrate});
    	
    	// The listener gets 193 straight away, while the row update is still queued on the pool.
    	DownloadManager.DownloadProgressListener listener = mDownloadListeners.get(songId);
    	if (listener!=null) {
    		listener.onDownloadStatusChanged(songId, bitrate, 193);
		}
    }
    
    /**
     * 接受网络连接更改的监听
     */
    protected void registerReceiver(){
    	// Listens for connectivity changes; the null check keeps a second call from registering a
    	// second receiver.
    	if (mDownloadReceiver == null) {    		
    		mDownloadReceiver = new DownloadReceiver();
    		mContext.registerReceiver(mDownloadReceiver,
    			    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    	}
    }
    
    /**
	 * Remove the listener for a certain song
	 * 
	 * @param songId
	 *            the id of the song
	 */
    protected void removeListener(long songId){
    	mDownloadListeners.remove(songId);
    }
    
    /**
     * resume download
     * @param songId
     * @param bitrate
     */
    protected void resumeDownload(long songId, String bitrate){

    	// Nothing changes unless the thread manager reports that it resumed the entry.
    	if(mThreadManager==null){
    		return;
    	}
    	
    	boolean isResume = mThreadManager.resumeDownload(songId, bitrate);
    	
    	if (!isResume) 
    		return;
    	
    	DownloadEntry entry = getDownloadEntry(songId, bitrate);
    	// An entry that already has a URL is queued straight away with status 190; one without a
    	// URL is set to 191 and its details are fetched again with exist true, so
    	// updatePrepareDownload fills in its row.
    	if (!TextUtil.isEmpty(entry.mUrl)) {
    		LogUtil.i(TAG, "resumeDownload, addPendingEntry");
        	updateDownloadStatus(songId, bitrate, 190, System.currentTimeMillis());
        	onDownloadDataChanged(entry, 190);
        	mThreadManager.addPendingEntry(entry);			
			mThreadManager.chooseToStart();
		}else {
			LogUtil.i(TAG, "resumeDownload, getMusicAsync");
			updateDownloadStatus(songId, bitrate, 191, System.currentTimeMillis());
			onDownloadDataChanged(entry, 191);

			getMusicAsync(entry, songId, bitrate, entry.mUrlDigest,true);
			
		}	
    }
    
    protected void setMaxDownloadingSize(int size){
    	if (null != mThreadManager) {
			mThreadManager.setMaxDownloadingSize(size);
		}
    }
    
    /**
     * 清理数据库
     * @param maxSize
     * @return
     */
    protected ArrayList<String> trim(final int maxSize){
    	ArrayList<String> files = new ArrayList<String>();
    	// Only rows with status 200 or above are counted, sorted by last_mod ascending, so the
    	// oldest come first.
    	final Cursor cursor = mContext.getContentResolver().query(DBConfig.DownloadItemColumns.getContentUri(),
    			new String[]{"_id", "_data"}, 
    			"status >= 200", null, "last_mod");
    	if (cursor == null) {
			LogUtil.d(TAG, "++++null cursor in trimDatabase ");
			return null;
		}
    	LogUtil.d(TAG, "++++trim cursor.getCount() : " + cursor.getCount());
    	List<Long> oversizeIDs = new ArrayList<Long>();
    	if (cursor.moveToFirst()) {
    		// oversize is how many completed rows exceed maxSize; for 7 rows and maxSize 5 it is
    		// 2, so the two oldest ids and _data paths are collected. At or below maxSize it is
    		// zero or negative, the loop does not run and nothing is deleted.
    		final int oversize = cursor.getCount() -  maxSize;
    		final int columnIndexId = cursor.getColumnIndexOrThrow("_id");
    		final int columnIndexData = cursor.getColumnIndexOrThrow("_data");
    		int countLimit = oversize;
    		while(countLimit>0){
    			final long id = cursor.getLong(columnIndexId);
    			oversizeIDs.add(id);
    			files.add(cursor.getString(columnIndexData));
    			// Collection also stops once as many ids as maxSize are gathered or the cursor
    			// runs out.
    			if(oversizeIDs.size() >= maxSize || !cursor.moveToNext()){
    				break;
    			}
    			countLimit--;
    		}
    	}
    	if (cursor != null) {
    		cursor.close();
		}
    	LogUtil.d(TAG, "+++trimDatabase,delete size;"+ oversizeIDs.size());
    	final StringBuilder sb = new StringBuilder();
    	// The ids are joined into one IN clause, for example _id IN(3,8), and deleted in a single
    	// call.
    	if (oversizeIDs.size() > 0) {
    		sb.append("_id").append(" IN(");
    		for (int i = 0; i < oversizeIDs.size(); i++) {
    			sb.append(oversizeIDs.get(i));
    			if (i != oversizeIDs.size()-1) {
					sb.append(",");
				}
    		}
    		sb.append(")");
    		LogUtil.d(TAG, "+++trimDatabase,sql:"+ sb.toString());
    		mContext.getContentResolver().delete(DBConfig.DownloadItemColumns.getContentUri(), sb.toString(), null);
		}
    	// Returns the _data paths of the removed rows; the files themselves are not deleted here.
    	// The result is empty when nothing was over the limit and null when the query returned no
    	// cursor.
    	return files;
    }
    
    
    /**
     * 移除接受网络网络的监听
     */
    protected void unregisterReceiver(){
    	// Setting the field back to null lets registerReceiver register again later.
    	if (mDownloadReceiver != null) {
    		mContext.unregisterReceiver(mDownloadReceiver);
    		mDownloadReceiver = null;
    	}
    }
    
    /**
     * Creates the thread manager only once; later calls keep the existing one.
     */
    void setThreadManager(){
    	if(mThreadManager==null){
    		mThreadManager = new DownloadThreadManager(mContext);
    	}
    }

}
