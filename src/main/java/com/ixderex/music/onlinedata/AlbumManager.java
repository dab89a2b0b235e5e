/*
 * Fetches album data from a remote API: album details with their tracks, paged album lists by
 * category code, category menus and node lists, and albums searched by name and artist. Each Sync
 * method checks its input, fills a parameter map and passes it, with an endpoint from
 * ApiEndpoints, to a new DataAcquirer whose return value becomes the result. Invalid input returns
 * the empty result object with error code -904 and makes no request. Each Async method wraps the
 * matching Sync call in a Job submitted to DataRequestThreadPool. The Job keeps the result in a
 * field and hands it in onPostRun to the listener, if one was given.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumCategory;
import com.ixderex.music.model.AlbumCategoryList;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class AlbumManager {

	/**
	 * Lazily created shared instance; see getInstance.
	 */
	private static AlbumManager instance = null;
	/**
	 * Category codes sent as categorycode for the hot and the newest album lists.
	 */
	public static final String HOT_ALBUM = "NL_Album_Hotest";
	public static final String NEWEST_ALBUM = "NL_Album_Newest";

	protected AlbumManager(Context context) {
	}

	/**
	 * Double-checked creation: the unlocked check skips the lock once an instance exists, and the
	 * check inside the lock stops two threads that both saw null from each creating one. The
	 * context is not kept by the constructor.
	 */
	protected static AlbumManager getInstance(Context context) {

		if (instance != null) {
			return instance;
		}
		synchronized (AlbumManager.class) {
			if (instance == null) {
				instance = new AlbumManager(context);
			}
		}

		return instance;
	}

	/**
	 * Fetches an album's tracks in one request from offset 0. The length comes from
	 * MusicHelper.getPageSize applied to the album's total count. The lossless flag only changes
	 * the requested subitemtype, MP3-320K-FTD instead of MP3-128K-FTD. A negative id returns an
	 * empty list carrying error code -904.
	 */
	private MusicList getMusicList(Context context, long albumId,
			int totalCount, boolean isLossless) {
		MusicList musicList = new MusicList();

		if (albumId < 0) {
			musicList.setErrorCode(-904);
			return musicList;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", String.valueOf(albumId));
		params.put("offset", "0");

		int pageSize = MusicHelper.getPageSize(totalCount);
		params.put("length", String.valueOf(pageSize));
		if (isLossless) {
			params.put("subitemtype", "MP3-320K-FTD");
		} else {
			params.put("subitemtype", "MP3-128K-FTD");
		}
		DataAcquirer<MusicList> requester = new DataAcquirer<MusicList>();
		// The object acquire returns replaces the local list and is what the caller receives.
		musicList = requester.acquire(context, ApiEndpoints.getInstance()
				.albumItemPagedUrl, params, musicList);

		return musicList;
	}

	/**
	 * Fetches album details and tracks at the standard bitrate.
	 */
	public Album getAlbum(Context context, long albumId) {
		return getAlbumImp(context, albumId, false, true);
	}

	/**
	 * The album set in run is read by onPostRun, which passes it to the listener if the listener
	 * is non-null.
	 */
	public void getAlbumAsync(final Context context, final long albumId,
			final AlbumListener listener) {
		Job job = new Job() {

			Album album;

			@Override
			protected void run() {
				album = getAlbum(context, albumId);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbum(album);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public void getAlbumByArtistAsync(final Context context,
			final String itemName, final String albumName,
			final String artistName, final int page, final int pageSizeType,
			final boolean allowCache,
			final AlbumListener.onGetAlbumByArtistListener listener) {
		Job job = new Job() {

			SearchAlbumResult result;

			@Override
			protected void run() {
				result = getAlbumByArtistSync(context, itemName, albumName,
						artistName, page, pageSizeType, allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumList(page, pageSizeType, result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Searches albums by name and artist, one page at a time. An empty album or artist name, or a
	 * page below 1, yields error -904 with no request. itemName is sent as given and is not
	 * checked. Pages start at 1: start is (page - 1) times the page size, so page 3 with a page
	 * size of 20 asks for 20 rows from row 40.
	 */
	public SearchAlbumResult getAlbumByArtistSync(final Context context,
			final String itemName, final String albumName,
			final String artistName, final int page, final int pageSizeType,
			final boolean allowCache) {

		SearchAlbumResult result = new SearchAlbumResult(albumName);

		if (TextUtil.isEmpty(albumName) || TextUtil.isEmpty(artistName)
				|| page <= 0) {
			result.setErrorCode(-904);
			return result;
		} else {
			int pageSize = MusicHelper.getPageSize(pageSizeType);

			Map<String, String> params = new HashMap<String, String>();
			params.put("itemname", itemName);
			params.put("albumname", albumName);
			params.put("artistname", artistName);
			params.put("start", String.valueOf((page - 1) * pageSize));
			params.put("rows", String.valueOf(pageSize));

			DataAcquirer<SearchAlbumResult> requester = new DataAcquirer<SearchAlbumResult>();
			// DataAcquirer.getCacheTime turns allowCache into the cache time passed along with the
			// request.
			result = requester.acquire(context, ApiEndpoints.getInstance()
					.albumByArtistSearchUrl, params, result, DataAcquirer
					.getCacheTime(allowCache));
		}
		return result;
	}

	public void getAlbumCategoryAsync(final Context context,
			final String categoryCode, final boolean allowCache,
			final AlbumListener.onGetAlbumCategoryListener listener) {
		Job job = new Job() {

			AlbumCategoryList result;

			@Override
			protected void run() {
				result = getAlbumCategorySync(context, categoryCode, allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumCategory(result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Requests up to 100 category menu entries from offset 0. The category code is sent without
	 * being checked.
	 */
	public AlbumCategoryList getAlbumCategorySync(Context context,
			String categoryCode, boolean allowCache) {
		AlbumCategoryList albumCategory = new AlbumCategoryList();

		Map<String, String> params = new HashMap<String, String>();
		params.put("categorycode", categoryCode);
		params.put("offset", "0");
		params.put("length", "100");

		DataAcquirer<AlbumCategoryList> requester = new DataAcquirer<AlbumCategoryList>();
		albumCategory = requester.acquire(context, ApiEndpoints.getInstance()
				.categoryMenuUrl, params, albumCategory,
				DataAcquirer.getCacheTime(allowCache));

		return albumCategory;
	}

	/**
	 * Fetches album info for the id. If asked, it then fetches the tracks with a second request
	 * sized by the album's reported total count and stores them in album.mItems. Afterwards it
	 * reports the album id through listenAlbumAsync, even when the info request came back with an
	 * error. A negative id returns at once with error -904 and reports nothing.
	 */
	protected Album getAlbumImp(Context context, long albumId,
			boolean isLossless, boolean isNeedFetchTracks) {
		Album album = new Album();

		if (albumId < 0) {
			album.setErrorCode(-904);
			return album;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", String.valueOf(albumId));

		DataAcquirer<Album> requester = new DataAcquirer<Album>();
		album = requester.acquire(context, ApiEndpoints.getInstance()
				.albumInfoAltUrl, params, album);
		// The info request has to come first, because its total count decides how many tracks are
		// requested.
		if (isNeedFetchTracks) {
			MusicList musicList = getMusicList(context, albumId,
					album.getTotalCount(), isLossless);
			album.mItems = musicList.getItems();
		}

		OnlineManagerEngine.getInstance(context).getBehaviorManager(context)
				.listenAlbumAsync(context, album.mAlbumId);

		return album;
	}

	/**
	 * Requests a page of the HOT_ALBUM category.
	 */
	public AlbumList getAlbumList(Context context, int page, int pageSizeType,
			boolean allowCache) {
		return getAlbumListSync(context, AlbumManager.HOT_ALBUM, page,
				pageSizeType, allowCache);
	}

	public void getAlbumListAsync(final Context context, final int page,
			final int pageSizeType, final boolean allowCache,
			final AlbumListener listener) {
		Job job = new Job() {

			AlbumList result;

			@Override
			protected void run() {
				result = getAlbumList(context, page, pageSizeType, allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumList(page, pageSizeType, result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Same as the other paged list overload, but for any category code.
	 */
	public void getAlbumListAsync(final Context context,
			final String categoryCode, final int page, final int pageSizeType,
			final boolean allowCache, final AlbumListener listener) {
		Job job = new Job() {

			AlbumList result;

			@Override
			protected void run() {
				result = getAlbumListSync(context, categoryCode, page,
						pageSizeType, allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumList(page, pageSizeType, result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * The category string is passed on as the album id string of getAlbumListSync(Context,
	 * String).
	 */
	public void getAlbumListAsync(final Context context, final String category,
			final AlbumListener.onGetAlbumListListener listener) {
		Job job = new Job() {

			List<Album> result;

			@Override
			protected void run() {
				result = getAlbumListSync(context, category);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumList(result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Pages through the albums of a category code. A page below 1 sets error -904 and makes no
	 * request. The offset is (page - 1) times the page size, so page 2 with size 20 gives offset
	 * 20 and length 20.
	 */
	public AlbumList getAlbumListSync(Context context, String categoryCode,
			int page, int pageSizeType, boolean allowCache) {

		AlbumList albumList = new AlbumList();

		if (page <= 0) {
			albumList.setErrorCode(-904);
		} else {

			int pageSize = MusicHelper.getPageSize(pageSizeType);

			Map<String, String> params = new HashMap<String, String>();
			params.put("categorycode", categoryCode);
			params.put("offset", String.valueOf((page - 1) * pageSize));
			params.put("length", String.valueOf(pageSize));

			DataAcquirer<AlbumList> requester = new DataAcquirer<AlbumList>();
			albumList = requester.acquire(context, ApiEndpoints.getInstance()
					.categoryAlbumUrl, params, albumList, DataAcquirer
					.getCacheTime(allowCache));
		}

		return albumList;
	}

	/**
	 * Looks up albums by an id string, sent as albumid to the same endpoint getAlbumImp uses, and
	 * returns only the item list. A null id string returns null, not an empty list.
	 */
	public List<Album> getAlbumListSync(Context context, String albumIds) {

		AlbumList albumList = new AlbumList();

		if (albumIds == null) {
			return null;
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("albumid", String.valueOf(albumIds));

			DataAcquirer<AlbumList> requester = new DataAcquirer<AlbumList>();
			albumList = requester.acquire(context, ApiEndpoints.getInstance()
					.albumInfoAltUrl, params, albumList);
		}

		return albumList.getItems();
	}

	public void getAlbumNodelistAsync(final Context context,
			final String categoryCode, final boolean allowCache,
			final AlbumListener.onGetAlbumNodelistListener listener) {
		Job job = new Job() {

			AlbumCategory result;

			@Override
			protected void run() {
				result = getAlbumNodelistSync(context, categoryCode, allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumNodelist(result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * An empty code yields error -904. A code that TextUtil.isNumeric accepts is sent as
	 * categoryid and any other code as categorycode, so "12" goes out as categoryid=12. Up to 100
	 * nodes are requested from offset 0.
	 */
	public AlbumCategory getAlbumNodelistSync(Context context,
			String categoryCode, boolean allowCache) {
		AlbumCategory albumCategory = new AlbumCategory();

		if (TextUtil.isEmpty(categoryCode)) {
			albumCategory.setErrorCode(-904);
			return albumCategory;
		}

		Map<String, String> params = new HashMap<String, String>();
		if (TextUtil.isNumeric(categoryCode)) {
			params.put("categoryid", categoryCode);
		} else {
			params.put("categorycode", categoryCode);
		}
		params.put("offset", "0");
		params.put("length", "100");

		DataAcquirer<AlbumCategory> requester = new DataAcquirer<AlbumCategory>();
		albumCategory = requester.acquire(context, ApiEndpoints.getInstance()
				.categoryNodeListUrl, params, albumCategory,
				DataAcquirer.getCacheTime(allowCache));

		return albumCategory;
	}

	/**
	 * Same as getAlbum, but the track request asks for the 320K variant.
	 */
	public Album getLosslessAlbum(Context context, long albumId) {
		return getAlbumImp(context, albumId, true, true);
	}

	public void getLosslessAlbumAsync(final Context context,
			final long albumId, final AlbumListener listener) {
		Job job = new Job() {

			Album album;

			@Override
			protected void run() {
				album = getLosslessAlbum(context, albumId);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbum(album);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Sends the HOT_ALBUM category code, making the same request as getAlbumList.
	 */
	public AlbumList getLosslessAlbumList(Context context, int page,
			int pageSizeType, boolean allowCache) {
		return getAlbumListSync(context, AlbumManager.HOT_ALBUM, page,
				pageSizeType, allowCache);
	}

	public void getLosslessAlbumListAsync(final Context context,
			final int page, final int pageSizeType, final boolean allowCache,
			final AlbumListener listener) {
		Job job = new Job() {

			AlbumList result;

			@Override
			protected void run() {
				result = getLosslessAlbumList(context, page, pageSizeType,
						allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetAlbumList(page, pageSizeType, result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * The listener comes before allowCache in this signature, unlike the other list methods, and
	 * the result goes to onGetNewAlbumList.
	 */
	public void getNewAlbumListAsync(final Context context, final int page,
			final int pageSizeType, final AlbumListener listener,
			final boolean allowCache) {
		Job job = new Job() {

			AlbumList result;

			@Override
			protected void run() {
				result = getNewAlbumListSync(context, page, pageSizeType,
						allowCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null)
					listener.onGetNewAlbumList(page, pageSizeType, result);
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * Requests a page of the NEWEST_ALBUM category.
	 */
	public AlbumList getNewAlbumListSync(Context context, int page,
			int pageSizeType, boolean allowCache) {

		return getAlbumListSync(context, AlbumManager.NEWEST_ALBUM, page,
				pageSizeType, allowCache);
	}

	/**
	 * Callbacks for the Async methods. Only getNewAlbumListAsync calls onGetNewAlbumList, the
	 * other paged list methods call onGetAlbumList, and the single-album methods call onGetAlbum.
	 * Each nested interface serves the one Async method that takes it.
	 */
	@Keep
	public interface AlbumListener {
		/**
		 * page and pageSizeType are the values the request was made with.
		 */
		public void onGetNewAlbumList(int page, int pageSizeType,
				AlbumList albumList);

		public void onGetAlbumList(int page, int pageSizeType,
				AlbumList albumList);

		public void onGetAlbum(Album album);

		@Keep
		public interface onGetAlbumListListener {
			public void onGetAlbumList(List<Album> albumList);
		}

		@Keep
		public interface onGetAlbumCategoryListener {
			public void onGetAlbumCategory(AlbumCategoryList albumCategory);
		}

		@Keep
		public interface onGetAlbumNodelistListener {
			public void onGetAlbumNodelist(AlbumCategory albumNodeList);
		}

		@Keep
		public interface onGetAlbumByArtistListener {
			public void onGetAlbumList(int page, int pageSizeType,
					SearchAlbumResult result);
		}
	}

}
