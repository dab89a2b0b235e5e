/*
 * Fetches artist data from the online music service: single artists, artist lists by chart code,
 * style, region, sex or name prefix, and an artist's songs and albums. Most Sync methods build a
 * parameter map, pass it with an endpoint from ApiEndpoints to a new DataAcquirer, and return the
 * filled model. In the paged methods, a page of 0 or below skips the request and returns an empty
 * model with error code -904. Each asynchronous method wraps the matching Sync call in a Job
 * submitted to DataRequestThreadPool, keeps the result in a field of the job, and passes it to the
 * listener in onPostRun when a listener was given. The shared instance comes from getInstance.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.utils.RegionAndSexUtil;
import com.ixderex.utils.TextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取歌手信息
 */
@Keep
public class ArtistManager {

	public static final String AREA_TYPE_CHINA = "1"; // 中国

	public static final String AREA_TYPE_HONGKONGANDTAIWAN = "2";// 港台

	public static final String AREA_TYPE_EUROPE = "3"; // 欧美

	public static final String AREA_TYPE_JAPANANDKOREA = "4"; // 日韩

	public static final String AREA_TYPE_OTHER = "5";

	/**
	 * Chart code that getHotArtistList and getLosslessArtistList both pass as categorycode through
	 * getArtistListImp.
	 */
	private static final String HOT_ARTIST = "NL_Artist_HotAll";

	// 新歌手排行榜 NL_Artist_Newest
	private static final String NEW_ARTIST = "NL_Artist_Newest";

	public static final String SEX_TYPE_MAN = "1"; // 男歌手

	public static final String SEX_TYPE_WOMAN = "2"; // 女歌手

	public static final String SEX_TYPE_COMBINATION = "3"; // 组合

	public static final String SEX_TYPE_OTHER = "4";

	/**
	 * Shared instance created lazily by getInstance, and only read or written there.
	 */
	private static ArtistManager instance;

	protected ArtistManager(Context context) {
	}

	/**
	 * Pages through the artists of one chart code with a 1-based page: if MusicHelper.getPageSize
	 * gives 20 for the level, page 3 sends offset 40 and length 20. useCache becomes a cache time
	 * through DataAcquirer.getCacheTime, which is passed on to acquire. A page of 0 or below
	 * returns a fresh list with error code -904 and makes no request.
	 */
	private ArtistList getArtistListImp(Context context, String code, int page, int pageSizeLevel, boolean lossless, boolean useCache) {
		ArtistList list = new ArtistList();
		if (page > 0) {
			int pageSize = MusicHelper.getPageSize(pageSizeLevel);
			Map<String, String> params = new HashMap<String, String>();
			params.put("categorycode", code);
			params.put("offset", String.valueOf((page - 1) * pageSize));
			params.put("length", String.valueOf(pageSize));
			DataAcquirer<ArtistList> dataAcquirer = new DataAcquirer<ArtistList>();
			long cacheTime = DataAcquirer.getCacheTime(useCache);
			list = dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryArtistUrl, params, list, cacheTime);
		} else {
			list.setErrorCode(-904);
		}
		return list;
	}

	/**
	 * Filtered artist query shared by the region overloads. It takes a raw pageSize, not a level,
	 * so page 2 with pageSize 50 gives offset 50 and length 50. An empty name or sex adds no
	 * prefix or gender. RegionAndSexUtil turns sex and areas into request values.
	 */
	private ArtistList getArtistListSync(Context context, int page, int pageSize, boolean useCache, String artistName, String sex, String... areas) {
		ArtistList list = new ArtistList();
		if (page > 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("offset", String.valueOf((page - 1) * pageSize));
			params.put("length", String.valueOf(pageSize));
			if (!TextUtil.isEmpty(artistName)) {
				params.put("prefix", artistName);
			}
			if (!TextUtil.isEmpty(sex)) {
				params.put("gender", RegionAndSexUtil.getSex(sex));
			}
			// Only null skips the region; an empty array is still handed to
			// RegionAndSexUtil.getArea.
			if (areas != null) {
				params.put("region", RegionAndSexUtil.getArea(areas));
			}
			// Here useCache picks the liteversion value instead of a cache time: true sends "Y"
			// and false sends "N". This call to acquire passes no cache time.
			params.put("liteversion", useCache ? "Y" : "N");
			list = new DataAcquirer<ArtistList>().acquire(context, ApiEndpoints.getInstance().artistInfoFilteredUrl, params, list);
		} else {
			list.setErrorCode(-904);
		}
		return list;
	}

	/**
	 * Pages through one artist's songs with the same 1-based offset rule as the list methods. The
	 * lossless flag only picks the subitemtype: 320K when true, 128K when false.
	 */
	private MusicList getArtistMusicListImp(Context context, int id, int page, int pageSizeLevel, boolean lossless) {
		MusicList list = new MusicList();
		if (page > 0) {
			String idStr = String.valueOf(id);
			int pageSize = MusicHelper.getPageSize(pageSizeLevel);
			Map<String, String> params = new HashMap<String, String>();
			params.put("artistid", idStr);
			params.put("offset", String.valueOf((page - 1) * pageSize));
			params.put("length", String.valueOf(pageSize));
			if (lossless) {
				params.put("subitemtype", "MP3-320K-FTD");
			} else {
				params.put("subitemtype", "MP3-128K-FTD");
			}
			DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
			list = dataAcquirer.acquire(context, ApiEndpoints.getInstance().artistItemPagedUrl, params, list);
		} else {
			list.setErrorCode(-904);
		}
		return list;
	}

	/**
	 * Works like getArtistListImp against the same categoryArtistUrl, but filters by categoryid, a
	 * style id, instead of a chart code.
	 */
	private ArtistList getHotArtistListSync(Context context, String categoryId, int page, int pageSizeLevel, boolean useCache) {
		ArtistList list = new ArtistList();
		if (page > 0) {
			int pageSize = MusicHelper.getPageSize(pageSizeLevel);
			Map<String, String> params = new HashMap<String, String>();
			params.put("categoryid", String.valueOf(categoryId));
			params.put("offset", String.valueOf((page - 1) * pageSize));
			params.put("length", String.valueOf(pageSize));
			DataAcquirer<ArtistList> dataAcquirer = new DataAcquirer<ArtistList>();
			long cacheTime = DataAcquirer.getCacheTime(useCache);
			list = dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryArtistUrl, params, list, cacheTime);
		} else {
			list.setErrorCode(-904);
		}
		return list;
	}

	/**
	 * The first check avoids taking the lock once the instance exists. The second check, made
	 * under the class lock, keeps two threads that both saw null from creating two instances. Only
	 * the first caller's context reaches the constructor; later contexts have no effect.
	 */
	protected static ArtistManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (ArtistManager.class) {
			if (instance == null) {
				instance = new ArtistManager(context);
			}
			return instance;
		}
	}

	/**
	 * Reads the first page of an album's songs at 128K, with offset fixed at 0 and length equal to
	 * the page size for the level. Zero is an accepted id here; only a negative albumId gives
	 * -904.
	 */
	private MusicList getMusicList(Context context, long albumId, int pageSizeLevel) {
		MusicList list = new MusicList();
		if (albumId >= 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("albumid", String.valueOf(albumId));
			params.put("subitemtype", "MP3-128K-FTD");
			params.put("offset", "0");
			params.put("length", String.valueOf(MusicHelper.getPageSize(pageSizeLevel)));
			DataAcquirer<MusicList> musicListAcquirer = new DataAcquirer<MusicList>();
			list = musicListAcquirer.acquire(context, ApiEndpoints.getInstance().albumItemPagedUrl, params, list);
		} else {
			list.setErrorCode(-904);
		}
		return list;
	}

	/**
	 * 获取歌手所出的专辑列表
	 * 
	 * @param context 上下文环境
	 * @param artistId 歌手唯一标识
	 * @param page 当前页面
	 * @param pageSizeLevel 页面显示级别
	 * @param listener {@link ArtistListener}
	 */
	public void getArtistAlbumListAsync(final Context context, final int artistId, final int page, final int pageSizeLevel, final ArtistListener listener) {
		// The job's field carries the result from run to onPostRun. With a null listener the list
		// is still fetched but not delivered.
		Job job = new Job() {
			AlbumList artistAlbumList;

			@Override
			protected void run() {
				artistAlbumList = getArtistAlbumListSync(context, artistId, page, pageSizeLevel);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistAlbumList(page, pageSizeLevel, artistAlbumList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取歌手所出的专辑列表
	 * 
	 * @param context 上下文环境
	 * @param id 歌手唯一标识
	 * @param page 当前页
	 * @param pageSizeLevel
	 * @return
	 */
	public AlbumList getArtistAlbumListSync(Context context, int id, int page, int pageSizeLevel) {
		// Page 1 with a page size of 20 sends offset 0 and length 20. itemtype is always FTD, and
		// a non-positive page gives -904 without a request.
		AlbumList list = new AlbumList();
		if (page > 0) {
			int pageSize = MusicHelper.getPageSize(pageSizeLevel);
			Map<String, String> params = new HashMap<String, String>();
			params.put("artistid", String.valueOf(id));
			params.put("itemtype", "FTD");
			params.put("offset", String.valueOf((page - 1) * pageSize));
			params.put("length", String.valueOf(pageSize));
			list = new DataAcquirer<AlbumList>().acquire(context, ApiEndpoints.getInstance().artistAlbumUrl, params, list);
		} else {
			list.setErrorCode(-904);
		}
		return list;
	}

	/**
	 * 根据歌手uid获取歌手信息
	 * 
	 * @param context 上下文环境
	 * @param artistId 歌手唯一标识
	 * @return
	 */
	public Job getArtistAsync(final Context context, final int artistId, final ArtistListener listener) {
		// The submitted job is returned so the caller keeps a handle to it. The listener receives
		// whatever getArtistSync produced, including the -904 Artist for a negative id.
		Job job = new Job() {
			Artist artist;

			@Override
			protected void run() {
				artist = getArtistSync(context, artistId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtist(artist);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	/**
	 * 通过歌手index查询歌手
	 * 
	 * @param context 上下文环境
	 * @param artistIndex 歌手index
	 * @param listener OnGetArtistListListener
	 */
	public void getArtistListAsync(final Context context, final String artistIndex, final ArtistListener.OnGetArtistListListener listener) {
		// list stays null when artistIndex is null, and the listener is then called with null.
		Job job = new Job() {
			List<Artist> list;

			@Override
			protected void run() {
				list = getArtistListSync(context, artistIndex);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistList(list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取指定地区的歌手列表
	 * 
	 * @param context 上下文环境
	 * @param page 当前页
	 * @param pageSize 页面大小
	 * @param listener {@link ArtistListener.AreaArtistListener}
	 * @param areas 地区，多个地区可以同时
	 */
	public void getArtistListInArea(final Context context, final int page, final int pageSize, final String artistName, final String sex, final String[] areas, final ArtistListener.AreaArtistListener listener) {
		// page and pageSize are passed back to the listener unchanged. This overload always sends
		// liteversion "N".
		Job job = new Job() {
			ArtistList list;

			@Override
			protected void run() {
				list = getArtistListSync(context, page, pageSize, false, artistName, sex, areas);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistInArea(page, pageSize, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取指定地区的歌手列表
	 * 
	 * @param context 上下文对象
	 * @param listener {@link ArtistListener.AreaArtistListener}
	 * @param sex {@link ArtistCode#GENDER_TYPE_ALL GENDER_TYPE_ALL}
	 *            {@link ArtistCode#GENDER_TYPE_MAN GENDER_TYPE_MAN}
	 *            {@link ArtistCode#GENDER_TYPE_WOMAN GENDER_TYPE_WOMAN}
	 *            {@link ArtistCode#GENDER_TYPE_GROUP GENDER_TYPE_GROUP}
	 * @param areas {@link ArtistCode#AREA_TYPE_ALL AREA_TYPE_ALL}
	 *            {@link ArtistCode#AREA_TYPE_CHINESE AREA_TYPE_CHINESE}
	 *            {@link ArtistCode#AREA_TYPE_KOREAN AREA_TYPE_KOREAN}
	 *            {@link ArtistCode#AREA_TYPE_JAPANESE AREA_TYPE_JAPANESE}
	 *            {@link ArtistCode#AREA_TYPE_ENGLISH AREA_TYPE_ENGLISH}
	 *            {@link ArtistCode#AREA_TYPE_OTHER AREA_TYPE_OTHER}
	 *            {@link ArtistCode#AREA_TYPE_HK_TW AREA_TYPE_HK_TW}
	 *            {@link ArtistCode#AREA_TYPE_JP_KR AREA_TYPE_JP_KR}
	 * @param maxCount 请求歌手数量
	 */
	public void getArtistListInArea(final Context context, final String sex, final String[] areas, int maxCount, final ArtistListener.AreaArtistListener listener) {
		// A maxCount of 0 or below falls back to 1000, so 0 requests page 1 with length 1000 and
		// reports pageSize 1000. No name prefix is sent, and useCache true makes liteversion "Y".
		Job job = new Job() {
			ArtistList artistList;
			@Override
			protected void run() {
				artistList = getArtistListSync(context, 1, maxCount > 0 ? maxCount : 1000, true, null, sex, areas);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistInArea(1, maxCount > 0 ? maxCount : 1000, artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取指定地区的歌手列表
	 * 
	 * @param sexType
	 * @param areaType
	 * @param genreType
	 */
	public void getArtistListInAreaAsync(final String sexType, final String areaType, final String genreType, final ArtistListener.AreaArtistListener listener) {
		// The listener always gets page 1 and pageSize 1000, because the archive request has no
		// paging.
		Job job = new Job() {
			ArtistList artistList;

			@Override
			protected void run() {
				artistList = getArtistListInAreaSync(sexType, areaType, genreType);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistInArea(1, 1000, artistList);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取指定地区的歌手列表
	 * 
	 * @param context 上下文环境
	 * @param page 当前页
	 * @param pageSize 页面大小
	 * @param areas 地区代码，如1代表中国
	 * @return
	 */
	public ArtistList getArtistListInAreaSync(Context context, int page, int pageSize, String artistName, String sex, String[] areas) {
		// Always passes useCache false, so the request carries liteversion "N".
		ArtistList list = getArtistListSync(context, page, pageSize, false, artistName, sex, areas);
		return list;
	}

	/**
	 * 获取指定地区的歌手列表
	 * 
	 * @param sexType
	 * @param areaType
	 * @param genreType
	 * @return
	 */
	public ArtistList getArtistListInAreaSync(final String sexType, final String areaType, final String genreType) {
		// Downloads a compressed artist archive for the sex, area and genre codes through
		// HttpClientHelper.executeZipRequest, using SDKEngine's context rather than a caller's.
		// The outcome is written into the list's error code: 50000 after parsing, -800 when
		// TextUtil.isEmpty reports the body empty, -907 for an IOException and 1901 for a
		// JSONException. Any other exception propagates to the caller.
		ArtistList list = new ArtistList();
		String url = ApiEndpoints.getInstance().buildArtistsZipUrl(sexType, areaType, genreType);
		try {
			String mArtistJson = HttpClientHelper.executeZipRequest(SDKEngine.getInstance().getContext(), url);
			if (!TextUtil.isEmpty(mArtistJson)) {
				JSONObject obj = new JSONObject(mArtistJson);
				list.parseJson(obj);
				// 50000 is set only after parseJson returns, so a JSONException thrown during
				// parsing leaves 1901 instead.
				list.setErrorCode(50000);
			} else {
				list.setErrorCode(-800);
				list.setErrorDescription("没有数据");
			}
		} catch (IOException e) {
			list.setErrorCode(-907);
			list.setErrorDescription("网络访问错误");
		} catch (JSONException e) {
			list.setErrorCode(1901);
			list.setErrorDescription("JSON解析错误");
		}
		return list;
	}

	/**
	 * 通过歌手index查询歌手
	 * 
	 * @param context 上下文环境
	 * @param artist 歌手index
	 * @return
	 */
	public List<Artist> getArtistListSync(Context context, String artist) {
		// Returns null for a null index. Otherwise it returns the items of the ArtistList fetched
		// from artistInfoAltUrl with the index sent as artistid, whatever error code that list
		// carries.
		List<Artist> artistList = null;
		if (artist == null) {
			return artistList;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("artistid", String.valueOf(artist));
		ArtistList pagedArtist = new DataAcquirer<ArtistList>().acquire(context, ApiEndpoints.getInstance().artistInfoAltUrl, params, new ArtistList());
		artistList = pagedArtist.getItems();
		return artistList;
	}

	/**
	 * Lossless variant: same paging as getArtistMusicList, only the subitemtype differs.
	 */
	public MusicList getArtistLosslessMusicList(Context context, int id, int page, int pageSizeLevel) {
		return getArtistMusicListImp(context, id, page, pageSizeLevel, true);
	}

	/**
	 * 获取歌手唱的无损歌曲列表
	 * 
	 * @param context 上下文环境
	 * @param id 歌手唯一标识
	 * @param page 当前页
	 * @param pageSizeLevel 页面大小级别
	 * @param listener {@link ArtistListener}
	 */
	public Job getArtistLosslessMusicListAsync(final Context context, final int id, final int page, final int pageSizeLevel, final ArtistListener listener) {
		// Like getArtistAsync, this returns the submitted job to the caller.
		Job job = new Job() {
			MusicList list;

			@Override
			protected void run() {
				list = getArtistLosslessMusicList(context, id, page, pageSizeLevel);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistMusicList(page, pageSizeLevel, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
		return job;
	}

	public MusicList getArtistMusicList(Context context, int id, int page, int pageSizeLevel) {
		return getArtistMusicListImp(context, id, page, pageSizeLevel, false);
	}

	/**
	 * 获取歌手唱的歌曲列表
	 * 
	 * @param context
	 * @param id
	 * @param page
	 * @param pageSizeLevel
	 */
	public void getArtistMusicListAsync(final Context context, final int id, final int page, final int pageSizeLevel, final ArtistListener listener) {
		Job job = new Job() {
			MusicList list;

			@Override
			protected void run() {
				list = getArtistMusicList(context, id, page, pageSizeLevel);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetArtistMusicList(page, pageSizeLevel, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 根据歌手uid获取歌手信息
	 * 
	 * @param context 上下文环境
	 * @param artistId 歌手唯一标识
	 * @return
	 */
	public Artist getArtistSync(Context context, int artistId) {
		// Zero and positive ids make a request; a negative id returns an empty Artist with -904.
		// This uses the same artistInfoAltUrl endpoint that getArtistListSync queries by index.
		Artist artist = new Artist();
		if (artistId >= 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("artistid", String.valueOf(artistId));
			DataAcquirer<Artist> artistAcquirer = new DataAcquirer<Artist>();
			artist = artistAcquirer.acquire(context, ApiEndpoints.getInstance().artistInfoAltUrl, params, artist);
		} else {
			artist.setErrorCode(-904);
		}
		return artist;
	}

	public ArtistList getHotArtistList(Context context, int page, int pageSizeLevel, boolean useCache) {
		return getArtistListImp(context, HOT_ARTIST, page, pageSizeLevel, false, useCache);
	}

	/**
	 * 获取热门歌手列表
	 * 
	 * @param context 上下文环境
	 * @param page 当前页面
	 * @param pageSizeLevel 页面大小
	 * @param listener {@link ArtistListener}
	 */
	public void getHotArtistListAsync(final Context context, final int page, final int pageSizeLevel, final boolean useCache, final ArtistListener listener) {
		Job job = new Job() {
			ArtistList list;

			@Override
			protected void run() {
				list = getHotArtistList(context, page, pageSizeLevel, useCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotArtistList(page, pageSizeLevel, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 获取指定风格的歌手列表
	 * 
	 * @param context 上下文环境
	 * @param styleId 风格代码
	 * @param page 当前页
	 * @param pageSizeLevel
	 */
	public void getHotArtistListAsync(final Context context, final String styleId, final int page, final int pageSizeLevel, final boolean useCache, final ArtistListener listener) {
		// Style overload: it goes through getHotArtistListSync with categoryid instead of a chart
		// code, but reports through the same onGetHotArtistList callback.
		Job job = new Job() {
			ArtistList list;

			@Override
			protected void run() {
				list = getHotArtistListSync(context, styleId, page, pageSizeLevel, useCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotArtistList(page, pageSizeLevel, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public ArtistList getLosslessArtistList(Context context, int page, int pageSizeLevel, boolean useCache) {
		return getArtistListImp(context, HOT_ARTIST, page, pageSizeLevel, true, useCache);
	}

	/**
	 * 获取唱过无损歌曲的歌手列表
	 * 
	 * @param context 上下文环境
	 * @param page 当前页面
	 * @param pageSizeLevel 页面大小
	 * @param listener {@link ArtistListener}
	 */
	public void getLosslessArtistListAsync(final Context context, final int page, final int pageSizeLevel, final boolean useCache, final ArtistListener listener) {
		// Results go to onGetHotArtistList, the only ArtistListener callback that takes an
		// ArtistList.
		Job job = new Job() {
			ArtistList list;

			@Override
			protected void run() {
				list = getLosslessArtistList(context, page, pageSizeLevel, useCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotArtistList(page, pageSizeLevel, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	public ArtistList getNewArtistList(Context context, int page, int pageSizeLevel, boolean useCache) {
		return getArtistListImp(context, NEW_ARTIST, page, pageSizeLevel, false, useCache);
	}

	/**
	 * 获取新歌手排行榜
	 * 
	 * @param context 上下文环境
	 * @param page 当前页面
	 * @param pageSizeLevel 页面大小
	 * @param listener {@link ArtistListener}
	 */
	public void getNewArtistListAsync(final Context context, final int page, final int pageSizeLevel, final boolean useCache, final ArtistListener listener) {
		// Like the lossless list, the new-artist chart is delivered through onGetHotArtistList.
		Job job = new Job() {
			ArtistList list;

			@Override
			protected void run() {
				list = getNewArtistList(context, page, pageSizeLevel, useCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetHotArtistList(page, pageSizeLevel, list);
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}

	/**
	 * 歌手资料Code码
	 */
	@Keep
	public class ArtistCode {

		/** 性别类型 */
		public static final String GENDER_TYPE_ALL = "0";

		public static final String GENDER_TYPE_MAN = "1";

		public static final String GENDER_TYPE_WOMAN = "2";

		public static final String GENDER_TYPE_GROUP = "3";

		/** 地区类型 */
		public static final String AREA_TYPE_ALL = "0";

		/**
		 * These area codes are numbered differently from the outer AREA_TYPE_ constants: here 2 is
		 * KOREAN, while outer AREA_TYPE_HONGKONGANDTAIWAN is also 2.
		 */
		public static final String AREA_TYPE_CHINESE = "1";

		public static final String AREA_TYPE_KOREAN = "2";

		public static final String AREA_TYPE_JAPANESE = "3";

		public static final String AREA_TYPE_ENGLISH = "4";

		public static final String AREA_TYPE_OTHER = "5";

		public static final String AREA_TYPE_HK_TW = "6";

		public static final String AREA_TYPE_JP_KR = "7";

		/** 风格ID */
		public static final String GENRE_TYPE_ALL = "0";

		public static final String GENRE_TYPE_POPULAR = "1"; // 流行

		public static final String GENRE_TYPE_HIP_HOP = "2"; // 嘻哈

		public static final String GENRE_TYPE_ROCK = "3"; // 摇滚

		public static final String GENRE_TYPE_ELECTRONICS = "4"; // 电子

		public static final String GENRE_TYPE_BALLAD = "5"; // 民谣

		public static final String GENRE_TYPE_RB = "6"; // R&B

		public static final String GENRE_TYPE_FOLK_SONG = "7"; // 民歌

		public static final String GENRE_TYPE_LIGHT_MUSIC = "8"; // 轻音乐

		public static final String GENRE_TYPE_SIR = "9"; // 戏曲

		public static final String GENRE_TYPE_CLASSICAL = "10"; // 古典

		public static final String GENRE_TYPE_RURAL = "11"; // 乡村

		public static final String GENRE_TYPE_BLUES = "12"; // 蓝调

	}

	/**
	 * 歌手相关接口
	 */
	@Keep
	public interface ArtistListener {
		/**
		 * One listener type serves several asynchronous methods, and each method calls exactly one
		 * of these callbacks. The paged callbacks receive page and pageSizeLevel as the caller
		 * passed them.
		 */
		void onGetArtist(Artist artist);

		void onGetArtistAlbumList(int page, int pageSizeLevel, AlbumList list);

		void onGetArtistMusicList(int page, int pageSizeLevel, MusicList list);

		void onGetHotArtistList(int page, int pageSizeLevel, ArtistList list);

		@Keep
		public interface AreaArtistListener {
			/**
			 * page and pageSize are the values the request used; the maxCount and archive
			 * overloads report page 1.
			 */
			void onGetArtistInArea(int page, int pageSize, ArtistList list);
		}

		@Keep
		public interface OnGetArtistListListener {
			/**
			 * Receives null when getArtistListAsync was given a null index.
			 */
			void onGetArtistList(List<Artist> artistList);
		}
	}
}
