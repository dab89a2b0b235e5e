/*
 * Manages the member's cloud library on a remote service. It covers favourite songs, albums,
 * artists and stations, plus the user's own songlists. Each operation builds a parameter map and
 * sends it through a new DataAcquirer to a URL read from ApiEndpoints. Most operations have a
 * blocking form that returns an error code or a model object, and a second form that wraps it in a
 * Job on DataRequestThreadPool and hands the result to a CloundInterface listener in onPostRun.
 * Member id and library id are read from SDKEngine on each call rather than stored, so the lazily
 * created singleton is the only static state besides constants. Several listing calls turn a
 * 1-based page into an offset, then send further detail requests and merge those results into the
 * listed items.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Songlist;
import com.ixderex.music.model.SonglistList;
import com.ixderex.music.model.VirtualObject;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The constructor is protected and ignores its Context. getInstance is the shown way to get the
 * shared object, and since the class keeps no per-instance fields, every method works only from
 * its arguments and from what SDKEngine reports at call time.
 */
@Keep
public class CloundManager {

	/**
	 * These strings are sent as the objtype parameter to the favourite add, delete, check and list
	 * endpoints, and each public wrapper fixes one of them.
	 */
	public static final String OBJ_TYPE_ALBUM = "album";
	public static final String OBJ_TYPE_ARTIST = "artist";
	/**
	 * The methods named with Playlist (addCloundPlaylist, isPlaylistInClound, getCloundPlaylist
	 * and the rest) all send this value.
	 */
	public static final String OBJ_TYPE_RADIO = "station";// 歌单
	public static final String OBJ_TYPE_MUSIC = "music";

	protected CloundManager(Context context) {
	}

	/**
	 * 云端管理实例
	 */
	private static CloundManager instance;

	/**
	 * The library id is read from the current SDKEngine user on every call, so a user change is
	 * seen by the next request. The context argument is not used.
	 */
	private String getLibrayId(Context context) {
		return SDKEngine.getInstance().getUser().getLibraryID();
	}

	/**
	 * This is lazy creation with double-checked locking. The unlocked test returns an existing
	 * instance at once, and the test is repeated inside the lock so that two threads passing the
	 * first test together still create only one object.
	 */
	protected static CloundManager getInstance(Context context) {
		if (instance != null)
			return instance;

		synchronized (CloundManager.class) {
			if (instance == null) {
				instance = new CloundManager(context);
			}
		}
		return instance;
	}

	/**
	 * Groups the callbacks used by the asynchronous methods. Add, delete and check callbacks get
	 * back the id that was passed in, together with the int the blocking method returned. List
	 * callbacks get the result object, which carries its own error code.
	 */
	@Keep
	public interface CloundInterface {
		@Keep
		public interface onCloundSongAddListener {
			/**
			 * 加入云端
			 * 
			 * @param id
			 *            songId
			 * @param errorCode
			 *            错误码
			 */
			public void onCloundSongAdd(String id,int errorCode);
		}

		@Keep
		public interface onGetCloundMusicListener {
			/**
			 * 获取云端音乐
			 * @param list MusicList
			 */
			public void onGetCloundMusic(MusicList list);
		}
		
		@Keep
		public interface onCloundSongDelListener {
			/**
			 * 删除云端
			 * 
			 * @param id
			 *            songId
			 * @param errorCode
			 *            错误码
			 */
			public void onCloundSongDel(String id,int errorCode);
		}

		@Keep
		public interface onAddSonglistListener {
			/**
			 * 添加歌单
			 * 
			 * @param id
			 *            新增歌单的songListId
			 * @param errorCode
			 *            错误码
			 */
			public void onAddSonglist(String id,int errorCode);
		}


		/**
		 * songId is passed back exactly as it was given to addSongToSonglist, including every
		 * comma-separated id.
		 */
		@Keep
		public interface onAddSongToSonglistListener {
			/**
			 * 添加到歌单
			 * @param destId destination songlist id
			 * @param songId song's id to add,id's format as：id1,id2...
			 * @param errorCode 错误码
			 */
			public void onAddSongToSonglist(String destId,String songId,int errorCode);
		}
		
		@Keep
		public interface onDelSonglistListener {
			/**
			 * delete Songlist 
			 * @param songListId songListId
			 * @param errorCode 错误码
			 */
			public void onDelSonglist(String songListId,int errorCode);
		}
		
		@Keep
		public interface onDelSongInSonglistListener {
			/**
			 * delete song in songlist
			 * @param songListId songListId
			 * @param songIds delete song in songlist,remove as：id1,id2...
			 * @param errorCode 错误码
			 */
			public void onDelSongInSonglist(String songListId,String songIds,int errorCode);
		}
		
		@Keep
		public interface onUpdateSonglistListener{
			/**
			 * update songlist's name
			 * @param songListId songlist id
			 * @param errorCode 错误码
			 */
			public void onUpdateSonglistName(String songListId,int errorCode);
		}
		
		@Keep
		public interface onGetPlaylistListListener {
			/**
			 * Get Songlist
			 * @param playlist
			 */
			public void onGetPlaylistList(SonglistList playlist);
		}
		
		@Keep
		public interface onGetCollectSongsListener {
			public void onGetCollectSongs(MusicList list);
		}

		@Keep
		public interface onCloundAlbumListener {
			/** 加入专辑
			 * @param id albumId
			 * @param errorCode 错误码 */
			public void onAddCloundAlbum(String id,int errorCode);
			
			/**	删除专辑
			 * @param id albumId
			 * @param errorCode 错误码 */
			public void onDelCloundAlbum(String id,int errorCode);
			
			public void onGetCloundAlbum(AlbumList list);
		}
		
		@Keep
		public interface onCloundArtistListener {
			/** 加入艺人	 */
			public void onAddCloundArtist(String id,int errorCode);
			
			/**	删除艺人	 */
			public void onDelCloundArtist(String id,int errorCode);

			public void onGetCloundArtist(ArtistList list);
		}
		
		@Keep
		public interface onCloundPlayListListener {
			/** 加入电台	 */
			public void onAddCloundPlayList(String id,int errorCode);
			
			/**	删除电台	 */
			public void onDelCloundPlayList(String id,int errorCode);
			
			/**	获取云端电台	 */
			public void onGetCloundPlayList(SonglistList list);
		}
		
		
		@Keep
		public interface onGetSonglistDetailListener{
			/**
			 * get songlist detail
			 * @param list songlist
			 * @param errorCode 错误码
			 */
			public void onGetSonglistDetail(Songlist list,int errorCode);
		}

		/**
		 * The int delivered here comes from isInClound. It is the isFavSong value of the response,
		 * or -904 when the id was empty, not a response error code.
		 */
		@Keep
		public interface isCloundSongListener {
			/**
			 * check song in clound?
			 * 
			 * @param songId
			 *            song id
			 * @param errorCode
			 *            查询结果
			 */
			public void isCloundSong(String songId, int errorCode);
		}
		
		/**
		 * Like isCloundSong, this receives isFavSong or -904 rather than an error code.
		 */
		@Keep
		public interface isCloundAlbumListener {
			public void isCloundAlbum(String albumId, int errorCode);
		}
		
		/**
		 * Receives the isFavSong value for the artist id, or -904 for an empty id.
		 */
		@Keep
		public interface isCloundArtistListener {
			public void isCloundArtist(String ArttistId, int errorCode);
		}
		
		/**
		 * Receives the isFavSong value for the station id, or -904 for an empty id.
		 */
		@Keep
		public interface isCloundPlaylistListener {
			public void isCloundPlaylist(String playlistId, int errorCode);
		}
	}

	/**
	 * private method 歌曲，专辑，艺人，电台加入云端接口统一<br>
	 * request params :<br>
	 * 1.<b>memberid</b><br>
	 * 2.<b>libid</b> "-1"<br>
	 * 3.<b>objtype</b> music：歌曲。album：专辑。artist：艺人。station：电台<br>
	 * 4.<b>objids</b><br>
	 * 
	 * @param context
	 * @param id
	 * @param type
	 * @return ErrorCode
	 */
	private int addClound(Context context, String id, String type) {
		// An empty id returns -904 and sends no request. Otherwise a single request carries the id
		// string unchanged as objids, so one call can name several ids if the caller joins them.
		VirtualObject result = new VirtualObject();
		if (TextUtil.isEmpty(id)) {
			result.setErrorCode(-904);
			return result.getErrorCode();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("libid", "-1");
		params.put("objtype", type);
		params.put("objids", id);

		String url = ApiEndpoints.getInstance().addFavouriteUrl;
		// 不需要做缓存
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		// Only the error code of the returned object is used, so any other response fields are
		// dropped.
		result = encor.acquire(context, url, params, result, 0L, 3);
		return result.getErrorCode();
	}

	/**
	 * delete behavior public method<br>
	 * 
	 * @see #addClound(Context, String, String)
	 * @param context
	 * @param id
	 * @param caType
	 * @return ErrorCode
	 */
	private int delClound(Context context, String id, String caType) {
		// Works like addClound but uses deleteFavouriteUrl. It has the same -904 guard for an
		// empty id and sends the same memberid, objtype, objids and libid parameters.
		VirtualObject object = new VirtualObject();
		if (TextUtil.isEmpty(id)) {
			object.setErrorCode(-904);
			return object.getErrorCode();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", caType);
		params.put("objids", id);
		params.put("libid", "-1");
		String url = ApiEndpoints.getInstance().deleteFavouriteUrl;

		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		object = encor.acquire(context, url, params, object, 0L, 3);
		return object.getErrorCode();
	}

	// 歌曲loop
	private int requestLoop(Context context,String[] ids, String url,HashMap<String, String> params, VirtualObject object) {
		// Sends one request per id, reusing one params map. Only the error code of the last
		// request is returned, and earlier results are only logged: for ids {a, b} where a gives
		// -1 and b gives 0, the method returns 0. An empty array sends nothing and returns 0.
		final String TAG = "addCloundSong&delCloundSong";
		int count = ids.length;
		int errorCode = 0;

		for (int i = 0; i < count; i++) {
			String songId = ids[i];
			// The shared map is changed in place, so after the loop objId still holds the last id.
			params.put("objId", songId);

			// 不需要缓存
			DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
			object = encor.acquire(context, url, params, object, 0L, 3);
			errorCode = object.getErrorCode();
			LogUtil.d(
					TAG, "Song id:" + songId + ",result:"
							+ errorCode);
		}
		return errorCode;
	}
	
	/**
	 * 加入电台到个人云端库里
	 * @param context
	 * @param id 电台ID
	 * @return ErrorCode
	 */
	public int addCloundPlaylist(Context context,String id){
		// Adds a station favourite with objtype "station" and returns addClound's code, which is
		// -904 for an empty id.
		return addClound(context, id, OBJ_TYPE_RADIO);
	}

	// 异步加入电台
	public void addCloundPlaylistAsyn(final Context context, final String id, final CloundInterface.onCloundPlayListListener listener) {
		// Returns as soon as the job is submitted. The job's result field carries the code
		// computed in run over to onPostRun, where a non-null listener receives it with the id.
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = addCloundPlaylist(context, id);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onAddCloundPlayList(id, result);
				}
			}
		});
	}
	
	// 加入云端专辑
	public int addCloundAlbum(Context context,String id){
		return addClound(context, id, OBJ_TYPE_ALBUM);
	}

	// 异步加入云端专辑
	public void addCloundAlbumAsyn(final Context context, final String albumId, final CloundInterface.onCloundAlbumListener listener) {
		// Same job pattern: run computes the code, and onPostRun reports it through
		// onAddCloundAlbum if a listener was given.
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = addCloundAlbum(context, albumId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onAddCloundAlbum(albumId, result);
				}
			}
		});
	}
	
	// 加入云端艺人
	public int addCloundArtist(Context context,String id){
		// Adds an artist favourite with objtype "artist"; an empty id gives -904.
		return addClound(context, id, OBJ_TYPE_ARTIST);
	}

	// 异步加入云端艺人
	public void addCloundArtistAsyn(final Context context, final String artistId, final CloundInterface.onCloundArtistListener listener) {
		// Reports through onAddCloundArtist of the shared artist listener, which also carries the
		// delete and list callbacks.
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = addCloundArtist(context, artistId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onAddCloundArtist(artistId, result);
				}
			}
		});
	}

	/**
	 * 获取指定页码的歌单，并为每个歌单请求其歌曲
	 * 
	 * @param context
	 * @param page
	 * @param pageSize
	 * @param checkNetworkState
	 * @return SonglistList
	 */
	public SonglistList getPlaylistList(Context context, int page, int pageSize,
			boolean checkNetworkState) {
		SonglistList result = new SonglistList();
		// Pages start at 1, so page 0 or below returns -904 before any request.
		if (page <= 0) {
			result.setErrorCode(-904);
			return result;
		}
		// The 1-based page becomes an offset: with page 3 and MusicHelper.getPageSize returning
		// 20, page becomes 2 and offset 40.
		page--;
		int length = MusicHelper.getPageSize(pageSize);
		int offset = page * length;

		// 请求时读取libraryId
		String libraryId = SDKEngine.getInstance().getUser().getLibraryID();
		// -1000 marks a user with no library id, and nothing is requested.
		if (TextUtil.isEmpty(libraryId)) {
			result.setErrorCode(-1000);
			return result;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("offset", String.valueOf(offset));
		params.put("length", String.valueOf(length));

		DataAcquirer<SonglistList> encor = new DataAcquirer<SonglistList>();
		// The long argument is 10000L when checkNetworkState is true and 0L otherwise. The other
		// listing calls in this class make the same choice.
		SonglistList list = encor.acquire(context,
				ApiEndpoints.getInstance().playListByLibraryUrl, params, result,
				checkNetworkState ? 10000L : 0L,3);

		// Every songlist on the page is fetched again for its songs, one request each. The songs
		// are pulled through the deprecated getSonglistDetail, which resets any length of 50 or
		// more to 20. So a list that reports 60 songs gets only its first 20 attached here.
		// An empty library, or a failed request, has no songlists.
		int size = list.songlists == null ? 0 : list.songlists.size();
		for (int i = 0; i < size; i++) {
			Songlist songlist = list.songlists.get(i);
			int songcount = songlist.getCount();
			// A count of 0 is replaced by 30, which getSonglistDetail keeps because it lies in
			// 1..49. Left at 0, the detail request would have fallen back to a length of 20.
			if (songcount == 0) {
				songcount = 30;
			}
			// Passing 1 as the page means each detail request starts at item 0.
			Songlist catagory = getSonglistDetail(context,
					songlist.getSonglistId(), 1, songcount,
					checkNetworkState);
			// The detail's error code is not checked; its songs field is copied onto the listed
			// songlist as it is.
			songlist.songs = catagory.songs;
		}

		return list;
	}

	/**
	 * 异步获取指定的歌单
	 * 
	 * @param context
	 * @param page
	 * @param pageSize
	 * @param checkNetworkState
	 * @param listener
	 */
	public void getPlaylistList(final Context context, final int page,
			final int pageSize, final boolean checkNetworkState,
			final CloundInterface.onGetPlaylistListListener listener) {
		// The result field holds the page computed in run until onPostRun passes it to
		// onGetPlaylistList, whatever error code it carries.
		DataRequestThreadPool.submit(new Job() {
			SonglistList result;

			@Override
			protected void run() {
				result = getPlaylistList(context, page, pageSize,
						checkNetworkState);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetPlaylistList(result);
				}
			}
		});
	}

	/**
	 * 按目录id获取歌单详情<br>
	 * 页码小于1时按1处理，每页大小不在(0,50)范围内时按20处理
	 * 
	 * @param context
	 * @param songListId 目录id
	 * @param offset 页码
	 * @param length 每页大小
	 * @param checkNetworkState
	 * @return Songlist
	 */
	@Deprecated
	public Songlist getSonglistDetail(final Context context,
			final String songListId, int offset, int length,
			boolean checkNetworkState) {
		Songlist result = new Songlist();
		// The offset parameter is taken as a 1-based page. An empty id, or a page of 0 or below,
		// returns -904.
		if (TextUtil.isEmpty(songListId) || offset <= 0) {
			result.setErrorCode(-904);
			return result;
		}

		// 请求时读取libraryId
		String libraryId = SDKEngine.getInstance().getUser().getLibraryID();
		if (TextUtil.isEmpty(libraryId)) {
			result.setErrorCode(-1000);
			return result;
		}
		if (offset < 1)
			offset = 1;
		// Example: page 3 with length 60. The length is reset to 20, the page index becomes 2, and
		// the offset sent is 40.
		if (length <= 0 || length >= 50)
			length = 20;

		int page = offset - 1;
		offset = page * length;

		// 请求数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("categoryid", songListId);
		params.put("offset", String.valueOf(offset));
		params.put("length", String.valueOf(length));

		DataAcquirer<Songlist> encor = new DataAcquirer<Songlist>();
		// This uses the five-argument acquire, with the cache time from DataAcquirer.getCacheTime,
		// against categoryItemUrl keyed by categoryid. That differs from the playlistid/libraryid
		// request in getSonglistDetailSync.
		return encor.acquire(context,
				ApiEndpoints.getInstance().categoryItemUrl, params, result,
				DataAcquirer.getCacheTime(checkNetworkState));
	}
	
	/**	歌单详情获取<br>
		 * @param songListId 歌单id 
		 * @param page 页码
		 * @param pageSize 每页大小
		 * @param checkNetworkState 是否使用缓存
		 * @return 返回歌单
		 */
	public Songlist getSonglistDetailSync(String songListId,int page,int pageSize,boolean checkNetworkState){
		// The Context comes from SDKEngine instead of a parameter. The guards are the same as the
		// deprecated form, but the page size goes through MusicHelper.getPageSize instead of the
		// 1..49 rule.
		Context context = SDKEngine.getInstance().getContext();
		Songlist result = new Songlist();
		if(TextUtil.isEmpty(songListId) || page <= 0){
			result.setErrorCode(-904);
			return result;
		}
		
		// 请求时读取libraryId
		String libraryId = SDKEngine.getInstance().getUser().getLibraryID();
		if (TextUtil.isEmpty(libraryId)) {
			result.setErrorCode(-1000);
			return result;
		}
		pageSize = MusicHelper.getPageSize(pageSize);
		page = page -1;
		// Page 2 with a normalised size of 20 gives offset 20.
		int offset = page * pageSize; 
		
		// 请求数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("playlistid", songListId);
		params.put("libraryid", libraryId);
		params.put("offset", String.valueOf(offset));
		params.put("length", String.valueOf(pageSize));
		
		DataAcquirer<Songlist> encor = new DataAcquirer<Songlist>();
		return encor.acquire(context,
				ApiEndpoints.getInstance().playListItemUrl, params, result,
				checkNetworkState ? 10000L : 0L,3);
	}
	
	/**	异步获取歌单详情	 
	 * @param songListId 歌单id
	 * @param page 页码
	 * @param pageSize 每页大小
	 * @param checkNetworkState 是否使用缓存
	 * @param listener */
	public void getSonglistDetailAsync(final String songListId, final int page, final int pageSize,final boolean checkNetworkState,final CloundInterface.onGetSonglistDetailListener listener){
		// onPostRun passes the songlist together with its own error code, so listeners need not
		// read it from the object.
		DataRequestThreadPool.submit(new Job() {
			Songlist result;
			
			@Override
			protected void run() {
				result = getSonglistDetailSync(songListId, page, pageSize, checkNetworkState);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetSonglistDetail(result,result.getErrorCode());
				}
			}
		});
	}

	/**
	 * 异步获取歌单详情
	 * 
	 * @param context
	 * @param songListId
	 * @param page
	 * @param pageSize
	 * @param checkNetworkState
	 * @param listener
	 */
	@Deprecated
	public void getSonglistDetail(final Context context,final String songListId,final int page,final int pageSize, final boolean checkNetworkState,final CloundInterface.onGetSonglistDetailListener listener) {
		// The deprecated detail request runs on the pool. The listener receives the songlist and
		// the songlist's error code.
		DataRequestThreadPool.submit(new Job() {
			Songlist result;

			@Override
			protected void run() {
				result = getSonglistDetail(context, songListId, page, pageSize,
						checkNetworkState);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetSonglistDetail(result,result.getErrorCode());
				}
			}
		});
	}

	// 查找对象是否存在云端
	private int isInClound(Context context, String id, String type) {
		// Returns the isFavSong value of the response, not its error code. The exception is an
		// empty id, which returns -904 without a request. id and isFavSong are set on the object
		// before it is handed to acquire.
		VirtualObject result = new VirtualObject();
		result.id = id; // 记录
		result.isFavSong = 0;
		if (TextUtil.isEmpty(id)) {
			result.setErrorCode(-904);
			return result.getErrorCode();
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objids", id);
		// This request uses the key libids, while add and delete send libid.
		params.put("libids", "-1");
		params.put("objtype", type);

		String url = ApiEndpoints.getInstance().isFavouriteUrl;
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		result = encor.acquire(context, url, params, result,0L);
		return result.isFavSong;
	}

	/**
	 * check song if is in clound?<br>
	 * 
	 * @param context context
	 * @param songIds
	 * @return 参数为空时返回错误码，否则返回查询结果
	 */
	public int isSongInClound(Context context, String songIds) {
		// The argument goes straight into objids, so it may hold several ids joined by commas.
		return isInClound(context, songIds, OBJ_TYPE_MUSIC);
	}

	/**
	 * 获取用户云端中的歌曲，并补全歌曲详情<br>
	 * 
	 * @param context
	 * @param pageNo 页码
	 * @param pageSize 每页大小
	 * @param checkNetworkState 是否使用缓存
	 * @return MusicList
	 */
	public MusicList getCloundSongs(Context context,int pageNo,int pageSize,
			final boolean checkNetworkState){
		MusicList result = new MusicList(); //返回对象

		// pageNo starts at 1. A pageSize of 0 passes the check and is sent as 0, because this path
		// does not normalise it through MusicHelper.
		if(pageNo < 1 || pageSize < 0){
			result.setErrorCode(-904);
			return result;
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", OBJ_TYPE_MUSIC);
		params.put("time", "0");
		pageNo = pageNo - 1;
		// pageNo 2 with pageSize 15 becomes index 1 and offset 15.
		int offset = pageSize * pageNo;
		
		params.put("offset", String.valueOf(offset));
		params.put("length", String.valueOf(pageSize));
		
		String url = ApiEndpoints.getInstance().getFavouriteUrl;
		DataAcquirer<MusicList> encor = new DataAcquirer<MusicList>();
		result = encor.acquire(context,url,params,result,checkNetworkState ? 10000L : 0L,3);

		// 拼接歌曲id，请求歌曲详情
		StringBuilder builder = new StringBuilder();
		// Builds one comma-joined id string so that all details on the page come back in a single
		// getItemInfoEx call.
		if (result.mItems != null) {
			int size = result.mItems.size();
			for (int i = 0; i < size; i++) {
				Music music = result.mItems.get(i);
				if (!TextUtil.isEmpty(music.mId)) {
					builder.append(",").append(music.mId);
				}
			}
			if (builder.length() > 0) {
				// Drops the leading comma. Items with ids a, empty and b give ",a,b" and then
				// "a,b". When no item has an id, an empty string is sent.
				builder.deleteCharAt(0);
			}
		}
		MusicList details = OnlineManagerEngine.getInstance(context).getMusicManager(context)
				.getItemInfoEx(context, builder.toString());
		// Each listed song is replaced by the detail with the same mId. The listed mCloudDate is
		// copied onto the detail first, because the detail response does not hold the favourite
		// date. Songs with no matching detail stay as listed. Every lookup scans all details, so
		// the cost grows with items times details.
		if (details.getItems() != null) {
			// 用详情替换列表中的歌曲，保留收藏时间
			int size = result.mItems.size();
			for (int i = 0; i < size; i++) {
				Music music = result.mItems.get(i);
				int detailSize = details.getItems().size();
				for (int j = 0; j < detailSize; j++) {
					Music detail = (Music) details.getItems().get(j);
					if (music.mId.equals(detail.mId)) {
						detail.mCloudDate = music.mCloudDate;
						result.mItems.set(i, detail);
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取用户云端中的歌曲
	 * 
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param checkNetworkState
	 * @param listener
	 */
	public void getCloundSongs(final Context context,final int pageNo,final int pageSize,final boolean checkNetworkState,final CloundInterface.onGetCloundMusicListener listener){
		// A non-null listener receives the whole MusicList in onPostRun, including one that
		// carries -904.
		DataRequestThreadPool.submit(new Job() {
			MusicList result;
			
			@Override
			protected void run() {
				result = getCloundSongs(context, pageNo, pageSize, checkNetworkState);
			}
			
			@Override
			public void onPostRun() {
				if(listener != null)
					listener.onGetCloundMusic(result);
			}
		});
	}
	
	// 获取云端歌曲（不补全歌曲详情）
	public MusicList getCloundSongsForIsInCloud(Context context, int pageNo,
			int pageSize, final boolean checkNetworkState) {
		// Sends the same request as getCloundSongs but skips the detail step, so items hold only
		// the fields the favourite list returns.
		MusicList result = new MusicList(); // 返回对象
		MusicList tempResult = new MusicList();
		if (pageNo < 1 || pageSize < 0) {
			result.setErrorCode(-904);
			return result;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", OBJ_TYPE_MUSIC);
		params.put("time", "0");

		// 页码
		pageNo = pageNo - 1;
		// Example: pageNo 3 with pageSize 10 gives offset 20.
		int offset = pageSize * pageNo;

		params.put("offset", String.valueOf(offset));
		params.put("length", String.valueOf(pageSize));

		String url = ApiEndpoints.getInstance().getFavouriteUrl;
		DataAcquirer<MusicList> encor = new DataAcquirer<MusicList>();
		result = encor.acquire(context, url, params, result,
				checkNetworkState ? 10000L : 0L,3);

		return result;
	}

	/**
	 * Delegates unchanged to getCloundSongs, detail merge included.
	 */
	@Deprecated
	public MusicList getCollectSongs(Context context, int pageno,int pagesize, boolean checkNetworkState) {
		return getCloundSongs(context, pageno, pagesize, checkNetworkState);
	}

	/**
	 * 异步获取云端歌曲
	 * 
	 * @param context
	 * @param pageno
	 * @param pagesize
	 * @param checkNetworkState
	 * @param listener
	 */
	@Deprecated
	public void getCollectSongsSync(final Context context, final int pageno,
			final int pagesize, final boolean checkNetworkState,
			final CloundInterface.onGetCollectSongsListener listener) {
		// Despite its name, this submits a job and returns at once. The result reaches
		// onGetCollectSongs in onPostRun.
		DataRequestThreadPool.submit(new Job() {
			MusicList result;

			@Override
			protected void run() {
				result = getCollectSongs(context, pageno, pagesize,
						checkNetworkState);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetCollectSongs(result);
				}
			}
		});
	}

	// 获取歌单信息，逐个请求歌单详情并保留收藏时间
	private SonglistList getPlaylistInfo(SonglistList list, String libId,Context context, boolean checkNetworkState) {
		// Null or empty input is returned untouched. Otherwise each listed songlist is fetched
		// again by id for its first page of 20 songs, and only details that report isAvailable are
		// kept, so the returned page can be shorter than the listed one.
		if (list != null && !CollectionUtil.isEmpty(list.songlists)) {
			List<Songlist> items = new ArrayList<Songlist>();
			int size = list.songlists.size();
			for (int i = 0; i < size; i++) {
				// Each call to the deprecated getSonglistDetail sends one request, so a page of n
				// songlists costs n further requests.
				Songlist listItem = getSonglistDetail(context, list.songlists.get(i).getSonglistId(), 1, 20, true);
				if(listItem.isAvailable())
					items.add(listItem);
			}
			
			// The detail objects replace the listed ones, so each detail gets the mCloudDate of
			// the listed entry with the same songlist id.
			for (Songlist songlist : items) {
				for (Songlist tempItem : list.songlists) {
					
					if(songlist.getSonglistId().equals(tempItem.getSonglistId())){
						songlist.mCloudDate = tempItem.mCloudDate;
						break;
					}
				}
			}
			// The same list object is returned, now holding the kept details in their original
			// order.
			list.songlists = items;
		}

		return list;
	}

	/**
	 * 新增歌单<br>
	 * 需要参数  String -> length <= 50<br>
	 * request params:<br>
	 * 	<value>1.<i>playlistname</i> 歌单名称</value><br>
	 * 	<value>2.<i>libraryid</i></value><br>
	 * 	<value>3.<i>description</i> 描述</value><br>
	 * 	<value>4.<i>type</i> 目前填0</value><br>
	 * 	<value>5.<i>shared</i>0不共享，1共享</value><br>
	 * 	<value>6.<i>rating</i></value><br>
	 * response <<i>VirtualObject</i>>:<br>
	 * 	<value>songlistId:新增歌单ID</value><br>
	 * @param context Context
	 * @param songListName 歌单名称
	 * @return VirtualObject
	 */
	public VirtualObject addSonglist(Context context, String songListName) {
		// The name must be 1 to 50 characters, else -904 is returned. A user without a library id
		// gets -1000.
		VirtualObject object = new VirtualObject();

		if (TextUtil.isEmpty(songListName) || songListName.length() > 50) {
			object.setErrorCode(-904);
			return object;
		}
		
		String libraryId = SDKEngine.getInstance().getUser().getLibraryID();
		if(TextUtil.isEmpty(libraryId)){
			object.setErrorCode(-1000);
			return object;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("playlistname", songListName);
		params.put("libraryid", libraryId);
		// The name is also sent as the description. type, shared and rating are fixed at 0, 0 and
		// 1.
		params.put("description", songListName);
		params.put("type", String.valueOf(0));
		params.put("shared", String.valueOf(0)); // 0:private 1:public
		params.put("rating", String.valueOf(1));

		String url = ApiEndpoints.getInstance().addPlayListUrl;
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		// The whole response object is returned so that the caller can read songListId. The
		// asynchronous form passes that id on.
		return encor.acquire(context, url, params, object, 0L,3);
	}

	/**
	 * 异步新增歌单
	 * 
	 * @param context
	 * @param songListName
	 * @param listener
	 */
	public void addSonglist(final Context context, final String songListName,final CloundInterface.onAddSonglistListener listener) {
		// onPostRun passes result.songListId and the result's error code to onAddSonglist.
		DataRequestThreadPool.submit(new Job() {
			VirtualObject result;

			@Override
			protected void run() {
				result = addSonglist(context, songListName);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onAddSonglist(result.songListId,result.getErrorCode());
				}
			}
		});
	}
	
	/**
	 * 添加歌曲到歌单<br>
	 * request params:<br>
	 * 	<value>1.<i>libraryid</i></value><br>  当前的库
	 * 	<value>2.<i>playlistid</i></value><br> 歌单ID
	 * 	<value>3.<i>playlistitem</i></value><br> playlistItem : id1,id2
	 * @param context Context 
	 * @param songListId 目标歌单id
	 * @param songIds 歌曲id.最多100个
	 * @return ErrorCode
	 * */
	public int addSongToSonglist(Context context,String songListId,String songIds){
		VirtualObject result = new VirtualObject();
		// Ids are counted by splitting on commas: "a,b,c" counts 3. Trailing empty parts are
		// dropped by String.split, so "a,b," counts 2. More than 100 gives -904.
		if(TextUtil.isEmpty(songListId) || TextUtil.isEmpty(songIds) || songIds.split(",").length > 100){
			result.setErrorCode(-904);
			return result.getErrorCode();
		}
		
		// Missing library id gives -1000 after the argument checks, so bad arguments are reported
		// first.
		String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)){
			result.setErrorCode(-1000);
			return result.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("playlistid", songListId);
		params.put("playlistitem", songIds);
		
		String url = ApiEndpoints.getInstance().addPlayListItemsUrl;
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		// The id string goes unchanged as playlistitem in one request, and only the error code is
		// returned.
		result = encor.acquire(context, url, params, result, 0L,3);
		return result.getErrorCode();
	}
	
	/**	异步添加歌曲到歌单 
	 * @param context Context
	 * @param songListId 目标歌单id
	 * @param songIds 歌曲id.最多100个
	 * @param listener onAddSongToSonglistListener
	 * @see #addSongToSonglist(Context, String, String)*/
	public void addSongToSonglist(final Context context,final String songListId, 
			final String songIds,final CloundInterface.onAddSongToSonglistListener listener){
		// The listener gets back both the target id and the same comma-joined song ids, with the
		// code from run.
		DataRequestThreadPool.submit(new Job() {
			int result;
			
			@Override
			protected void run() {
				result = addSongToSonglist(context, songListId, songIds);
			}
			
			@Override
			public void onPostRun() {
				if(listener != null)
					listener.onAddSongToSonglist(songListId, songIds, result);
			}
		});
	}
	
	/** delete song in songlist<br>
	 * 只能以列表的形式（id,id，id）删除20个以内<br>
	 * @param context
	 * @param songListId
	 * @param songIds
	 * @return ErrorCode
	 * */
	public int delSongInSonglist(Context context,String songListId,String songIds){
		VirtualObject result = new VirtualObject();
		// The limit here is 20 parts. Inner empty parts still count, so "a,,b" counts 3.
		if(TextUtil.isEmpty(songListId) || TextUtil.isEmpty(songIds) || songIds.split(",").length > 20){
			result.setErrorCode(-904);
			return result.getErrorCode();
		}
		
		String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)){
			result.setErrorCode(-1000);
			return result.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("playlistid", songListId);
		params.put("playlistitem", songIds);
		
		String url = ApiEndpoints.getInstance().deletePlayListItemsUrl;
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		// Sends the ids in one request to deletePlayListItemsUrl and returns only the error code.
		result = encor.acquire(context, url, params, result, 0L,3);
		return result.getErrorCode();
	}
	
	/**	异步删除自建歌单里的歌曲<br>
	 * @param context Context
	 * @param songListId 歌单id
	 * @param songIds 歌曲id
	 * @param listener onDelSongInSonglistListener
	 * @see #delSongInSonglist(Context, String, String)
	 * */
	public void delSongInSonglist(final Context context,final String songListId,final String songIds,final CloundInterface.onDelSongInSonglistListener listener){
		// The listener receives the songlist id, the id string as given and the code computed in
		// run.
		DataRequestThreadPool.submit(new Job() {
			int result;
			
			@Override
			protected void run() {
				result = delSongInSonglist(context, songListId, songIds);
			}
			
			@Override
			public void onPostRun() {
				if(listener != null){
					listener.onDelSongInSonglist(songListId, songIds, result);
				}
			}
		});
	}

	/**	删除歌单	<br>
	 *request params<p> 
	 *	<value>1.<b>libraryid</b> 当前库ID</value> 
	 *	<value>2.<b>playlistid</b> 歌单ID</value> 
	 *</p>
	 * @param context
	 * @param songListId
	 * @return ErrorCode
	 */
	public int delSonglist(Context context, String songListId) {
		// An empty id gives -904 and a missing library id gives -1000. Otherwise only libraryid
		// and playlistid are sent.
		VirtualObject object = new VirtualObject();
		if (TextUtil.isEmpty(songListId)) {
			object.setErrorCode(-904);
			return object.getErrorCode();
		}
		
		String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)){
			object.setErrorCode(-1000);
			return object.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("libraryid", libraryId);
		params.put("playlistid", songListId);

		String url = ApiEndpoints.getInstance().deletePlayListUrl;
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		object = encor.acquire(context, url, params, object, 0L, 3);
		return object.getErrorCode();
	}

	/**	异步删除歌单 <br>
	 * @param context Context
	 * @param songListId 歌单ID
	 * @param listener onDelSonglistListener
	 * @see #delSonglist(Context, String)*/
	public void delSonglist(final Context context,final String songListId,final CloundInterface.onDelSonglistListener listener){
		// Submits the blocking delete and reports its code through onDelSonglist if a listener is
		// present.
		DataRequestThreadPool.submit(new Job() {
			int result;
			
			@Override
			protected void run() {
				result = delSonglist(context, songListId);
			}
			
			@Override
			public void onPostRun() {
				if(listener != null)
					listener.onDelSonglist(songListId, result);
			}
		});
	}
	
	/**	修改歌单名称<br>
	 * 名称长度不超过30<br>
	 * @param context Context
	 * @param songListId songlist id
	 * @param newName Name
	 * @return ErrorCode*/
	public int updateSonglist(Context context,String songListId,String newName){
		// The new name is limited to 30 characters here, while creation allows 50. Longer or empty
		// names give -904.
		VirtualObject object = new VirtualObject();
		if (TextUtil.isEmpty(songListId) || TextUtil.isEmpty(newName) 
				|| newName.length() > 30) {
			object.setErrorCode(-904);
			return object.getErrorCode();
		}
		
		String libraryId = getLibrayId(context);
		if(TextUtil.isEmpty(libraryId)){
			object.setErrorCode(-1000);
			return object.getErrorCode();
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("playlistid", songListId);
		params.put("libraryid", libraryId);
		// shared, type and rating are sent again with the same fixed values addSonglist uses,
		// alongside the new name.
		params.put("shared", String.valueOf(0));
		params.put("type", String.valueOf(0));
		params.put("rating", String.valueOf(1));
		params.put("name", newName);
		
		String url = ApiEndpoints.getInstance().updatePlayListUrl;
		DataAcquirer<VirtualObject> encor = new DataAcquirer<VirtualObject>();
		return encor.acquire(context, url, params, object, 0L, 3).getErrorCode();
	}
	
	/**	异步修改歌单名称<br>
	 * @param context Context
	 * @param songListId
	 * @param newName
	 * @param listener onUpdateSonglistListener*/
	public void updateSonglist(final Context context,final String songListId,final String newName,
			final CloundInterface.onUpdateSonglistListener listener){
		// onPostRun calls onUpdateSonglistName with the songlist id and the code from run.
		DataRequestThreadPool.submit(new Job() {
			int result;
			
			@Override
			protected void run() {
				result = updateSonglist(context, songListId, newName);
			}
			
			@Override
			public void onPostRun() {
				if(listener != null){
					listener.onUpdateSonglistName(songListId, result);
				}
			}
		});
	}
	
	/**
	 * 查看歌曲是否在云端
	 * 
	 * @param context
	 * @param songId
	 * @param listener
	 */
	public void isSongInClound(final Context context, final String songId,final CloundInterface.isCloundSongListener listener) {
		// The listener's second argument is the isFavSong value, or -904 for an empty id.
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = isSongInClound(context, songId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.isCloundSong(songId, result);
				}
			}
		});
	}

	// 专辑是否加入云端
	public int isAlbumInClound(Context context, String albumId) {
		// Checks with objtype "album" and returns isFavSong, or -904 for an empty id.
		return isInClound(context, albumId, OBJ_TYPE_ALBUM);
	}

	// 异步判断专辑是否在云端
	public void isAlbumInClound(final Context context, final String albumId, final CloundInterface.isCloundAlbumListener listener) {
		// The value computed in run reaches isCloundAlbum through the Job's result field.
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = isAlbumInClound(context, albumId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.isCloundAlbum(albumId, result);
				}
			}
		});
	}

	// 艺人是否加入云端
	public int isArtistInClound(Context context, String artistId) {
		// Checks with objtype "artist" and returns isFavSong, or -904 for an empty id.
		return isInClound(context, artistId, OBJ_TYPE_ARTIST);
	}

	// 异步判断艺人是否在云端
	public void isArtistInClound(final Context context, final String artistId, final CloundInterface.isCloundArtistListener listener) {
		// Reports the artist check through isCloundArtist when a listener is given.
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = isArtistInClound(context, artistId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.isCloundArtist(artistId, result);
				}
			}
		});
	}

	/** 电台是否加入云端
	 * @param context Context
	 * @param playId 电台Id
	 * @return 参数为空时返回错误码，否则返回查询结果
	 */
	public int isPlaylistInClound(Context context, String playId) {
		// Checks with objtype "station".
		return isInClound(context, playId, OBJ_TYPE_RADIO);
	}

	/**
	 * 异步判断是否在云端(电台)<br>
	 * @param context Context
	 * @param playId playId <br>
	 * @param listener isCloundPlaylistListener
	 * @see #isPlaylistInClound(Context, String)
	 */
	public void isPlaylistInClound(final Context context, final String playId,final CloundInterface.isCloundPlaylistListener listener) {
		// The station check runs on the pool and its value goes to isCloundPlaylist.
		DataRequestThreadPool.submit(new Job() {
			int result;
			
			@Override protected void run() { 
				result = isPlaylistInClound(context, playId);
			}
			
			@Override
			public void onPostRun() { 
				if (listener != null) { 
					listener.isCloundPlaylist(playId, result); } } }); }
	
	/**	获取专辑收藏 接口 
	 * @param context Context
	 * @param page 第几页数据
	 * @param pageSize 每页数据的大小
	 * @param checkNetworkState 是否使用缓存
	 * @return AlbumList*/
	public AlbumList getCloundAlbum(Context context,int page,int pageSize,boolean checkNetworkState){
		AlbumList result = new AlbumList();
		// page starts at 1. A negative pageSize gives -904, while 0 is sent as is.
		if(page < 1 || pageSize < 0){
			result.setErrorCode(-904);
			return result;
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", OBJ_TYPE_ALBUM);
		params.put("time", "0");
		
		// page 3 with pageSize 10 gives offset 20.
		int size = (page-1) * pageSize;
		params.put("offset", String.valueOf(size));
		params.put("length", String.valueOf(pageSize));
		
		String url = ApiEndpoints.getInstance().getFavouriteAlt2Url;
		DataAcquirer<AlbumList> encor = new DataAcquirer<AlbumList>();
		// A new AlbumList is handed to acquire, so the object created above is returned only on
		// the -904 path.
		result = encor.acquire(context, url, params, new AlbumList(), checkNetworkState ? 10000L : 0L,3);
		
		if(result.getItems() != null){
			StringBuilder builder = new StringBuilder();
			
			// Each id is written with a leading comma, and the first comma is then removed: ids 7
			// and 9 become ",7,9" and then "7,9".
			for (Album album : result.getItems()) {
				builder.append("," + album.mAlbumId);
			}
			
			builder = builder.deleteCharAt(0);
			
			// One request fetches full details for every album on the page.
			List<Album> albums = OnlineManagerEngine.getInstance(context).getAlbumManager(context).getAlbumListSync(context, builder.toString());
			
			if(albums != null){
				// 用专辑详情替换列表，保留收藏时间
				for (Album tempItem : albums) {
					// Each detail takes the mCloudDate of the listed album with the same id, since
					// the detail objects replace the listed ones.
					for (Album packageItem : result.getItems()) {
						
						if(packageItem.mAlbumId.equals(tempItem.mAlbumId)){
							tempItem.mCloudDate = packageItem.mCloudDate;
							break;
						}
					}
				}
				// Items and count now follow the detail list. Listed albums the detail call did
				// not return are dropped, and the count is set to the number that came back.
				result.setItems(albums);
				result.setCount(albums.size());
			}
		}
		return result;
	}
	
	// 异步获取专辑收藏 接口 
	public void getCloundAlbumAsyn(final Context context,final int page,final int pageSize,final boolean checkNetworkState,final CloundInterface.onCloundAlbumListener listener){
		DataRequestThreadPool.submit(new Job() {
			AlbumList result = null;
			@Override
			protected void run() {
				result = getCloundAlbum(context, page, pageSize, checkNetworkState);
			}
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetCloundAlbum(result);
				}
			}
		});
	}
	
	// 获取艺人收藏
	public ArtistList getCloundArtist(Context context,int page,int pageSize,boolean checkNetworkState){
		// Same guards and offset rule as getCloundAlbum, against getFavouriteAlt3Url with objtype
		// "artist".
		ArtistList result = new ArtistList();
		if(page < 1 || pageSize < 0){
			result.setErrorCode(-904);
			return result;
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", OBJ_TYPE_ARTIST);
		params.put("time", "0");
		
		int size = (page-1) * pageSize;
		params.put("offset", String.valueOf(size));
		params.put("length", String.valueOf(pageSize));
		
		String url = ApiEndpoints.getInstance().getFavouriteAlt3Url;
		DataAcquirer<ArtistList> encor = new DataAcquirer<ArtistList>();
		result = encor.acquire(context, url, params, new ArtistList(), checkNetworkState ? 10000L : 0L,3);
		
		
		if(result.getItems() != null){
			StringBuilder builder = new StringBuilder();
			
			for (Artist artist : result.getItems()) {
				builder.append("," + artist.mArtistId);
			}
			// Removes the leading comma of the joined artist ids before the detail call.
			builder = builder.deleteCharAt(0);
			
			List<Artist> temp = OnlineManagerEngine.getInstance(context).getArtistManager(context).getArtistListSync(context, builder.toString());
			
			// Only the items are replaced. Unlike the album path, mCloudDate is not copied and
			// setCount is not called.
			if(temp != null)
				result.setItems(temp);
		}
		
		return result;
	}
	
	// 异步获取艺人收藏
	public void getCloundArtistAsyn(final Context context,final int page,final int pageSize,final boolean checkNetworkState,final CloundInterface.onCloundArtistListener listener){
		// The ArtistList from run goes to onGetCloundArtist on the shared artist listener.
		DataRequestThreadPool.submit(new Job() {
			ArtistList result = null;
			
			@Override
			protected void run() {
				result = getCloundArtist(context, page, pageSize, checkNetworkState);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetCloundArtist(result);
				}
			}
		});
	}
	
	/**	获取电台收藏
	 * @param context
	 * @param page
	 * @param pageSize
	 * @param checkNetworkState
	 * @return SonglistList
	 */
	public SonglistList getCloundPlaylist(Context context,int page,int pageSize,boolean checkNetworkState){
		SonglistList result = new SonglistList();
		// Same guards and offset rule as the other favourite lists, against getFavouriteAltUrl
		// with objtype "station".
		if(page < 1 || pageSize < 0){
			result.setErrorCode(-904);
			return result;
		}
		
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("memberid", SDKEngine.getInstance().getMemberId());
		params.put("objtype", OBJ_TYPE_RADIO);
		params.put("time", "0");
		
		int size = (page-1) * pageSize;
		params.put("offset", String.valueOf(size));
		params.put("length", String.valueOf(pageSize));
		
		String url = ApiEndpoints.getInstance().getFavouriteAltUrl;
		DataAcquirer<SonglistList> encor = new DataAcquirer<SonglistList>();
		result = encor.acquire(context, url, params, result, checkNetworkState ? 10000L : 0L,3);
		
		// The library id is read here and passed on, and getPlaylistInfo then replaces each listed
		// station with its detail.
		String libId = SDKEngine.getInstance().getUser().getLibraryID();
		
		return getPlaylistInfo(result, libId, context, checkNetworkState);
	}
	
	// 异步获取电台收藏
	public void getCloundPlaylistAsyn(final Context context,final int page,final int pageSize,final boolean checkNetworkState,final CloundInterface.onCloundPlayListListener listener){
		// The processed SonglistList reaches onGetCloundPlayList in onPostRun.
		DataRequestThreadPool.submit(new Job() {
			SonglistList result = null;
			
			@Override
			protected void run() {
				result = getCloundPlaylist(context, page, pageSize, checkNetworkState);
			}
			
			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetCloundPlayList(result);
				}
			}
		});
	}
	
	// 加入云端歌曲
	public int addCloundSong(Context context, String songId) {
		// Adds a song favourite with objtype "music"; an empty id gives -904.
		return addClound(context, songId, OBJ_TYPE_MUSIC);
	}

	/**
	 * Runs addCloundSong on the pool and reports the code through onCloundSongAdd.
	 */
	public void addCloundSong(final Context context,final String songId,final CloundInterface.onCloundSongAddListener listener) {
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = addCloundSong(context, songId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onCloundSongAdd(songId, result);
				}
			}
		});
	}

	// 删除云端指定歌曲
	public int delCloundSong(Context context, String songId) {
		// Removes a song favourite with objtype "music" through delClound.
		return delClound(context, songId, OBJ_TYPE_MUSIC);
	}

	// 删除云端歌曲异步实现,触发任务，马上返回，回调onCloundSongDel 获取RESULT
	public void delCloundSong(final Context context,final String songId, final CloundInterface.onCloundSongDelListener listener) {
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = delCloundSong(context, songId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onCloundSongDel(songId, result);
				}
			}
		});
	}
	
	//删除云端专辑
	public int delCloundAlbum(Context context,String albumId){
		// Removes an album favourite; an empty id gives -904.
		return delClound(context, albumId, OBJ_TYPE_ALBUM);
	}
	
	/**
	 * Reports through onDelCloundAlbum, the same listener type the album add and list calls use.
	 */
	public void delCloundAlbumAsyn(final Context context, final String albumId, final CloundInterface.onCloundAlbumListener listener) {
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = delCloundAlbum(context, albumId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onDelCloundAlbum(albumId, result);
				}
			}
		});
	}
	
	//删除云端艺人
	public int delCloundArtist(Context context,String artistId){
		// Removes an artist favourite through delClound with objtype "artist".
		return delClound(context, artistId, OBJ_TYPE_ARTIST);
	}
	
	/**
	 * The code from run goes to onDelCloundArtist when a listener is given.
	 */
	public void delCloundArtistAsyn(final Context context,final String artistId, final CloundInterface.onCloundArtistListener listener) {
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = delCloundArtist(context, artistId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onDelCloundArtist(artistId, result);
				}
			}
		});
	}
	
	//删除云端电台
	public int delCloundPlaylist(Context context,String playListId){
		// Removes a station favourite with objtype "station".
		return delClound(context, playListId, OBJ_TYPE_RADIO);
	}
	
	/**
	 * Reports the delete through onDelCloundPlayList with the id that was passed in.
	 */
	public void delCloundPlaylistAsyn(final Context context, final String playListId, final CloundInterface.onCloundPlayListListener listener) {
		DataRequestThreadPool.submit(new Job() {
			int result;

			@Override
			protected void run() {
				result = delCloundPlaylist(context, playListId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onDelCloundPlayList(playListId, result);
				}
			}
		});
	}
}
