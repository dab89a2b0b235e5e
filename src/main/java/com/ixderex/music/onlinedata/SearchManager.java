/*
 * Builds request parameter maps from a keyword, page and cache choice and fetches typed search
 * results through DataAcquirer, using endpoints read from ApiEndpoints. The results cover songs,
 * albums, artists, playlists, suggestions and hot keywords. Most synchronous methods validate
 * their input first and return an error-coded or null result without making a request when
 * validation fails. Paged methods convert a one-based page number into a zero-based offset. Each
 * asynchronous variant submits a Job to DataRequestThreadPool: the Job's run calls the matching
 * synchronous method and stores the result in a field, and onPostRun passes that field to the
 * listener. A single instance is shared, and it keeps the Context from the first getInstance call
 * for every request except the hot-keyword ones, which take a Context argument.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.Avatar;
import com.ixderex.music.model.HotKeyword;
import com.ixderex.music.model.HotKeywordList;
import com.ixderex.music.model.LrcPicList;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.SearchAlbumResult;
import com.ixderex.music.model.SearchArtistResult;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultByName;
import com.ixderex.music.model.SearchResultEx;
import com.ixderex.music.model.SearchSuggestion;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

@Keep
public class SearchManager
{
	/**
	 * String values that can be passed as searchType to the five-argument searchMusic, which
	 * forwards a non-empty value as the searchtype request parameter.
	 */
	public static final String SEARCHTYPE_ITEM = "ITEM";
	public static final String SEARCHTYPE_ALBUM = "ALBUM";
	public static final String SEARCHTYPE_ARTIST = "ARTIST";

	/**
	 * Values for the searchtarget request parameter of the aggregate searches; each overload
	 * without a target argument passes SEARCH_TARGET_ALL.
	 */
	public static final String SEARCH_TARGET_ALL = "All";
	public static final String SEARCH_TARGET_ITEM = "Item";
	public static final String SEARCH_TARGET_ALBUM = "Album";
	public static final String SEARCH_TARGET_ARITST = "Artist";

	/**
	 * The shared instance, created on the first getInstance call and not replaced by any later
	 * call.
	 */
	private static SearchManager instance;

	/**
	 * Context captured from the first getInstance call; every request method except
	 * getHotKeywordSync and getHotResultSync hands it to DataAcquirer.
	 */
	private Context mContext;
	private AlbumManager mAlbumManager;
	private ArtistManager mArtistManager;

	private String getAritst(ArtistList artists)
	{
		String artist = null;
		if(artists == null || CollectionUtil.isEmpty(artists.getItems()))
		{
			return artist;
		}

		StringBuilder sb = new StringBuilder();
		for(Artist a : artists.getItems())
		{
			sb.append(a.mName).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		artist = sb.toString();

		return artist;
	}

	private void getAlbum(Music music, AlbumList Albums)
	{
		if(Albums == null || CollectionUtil.isEmpty(Albums.getItems()))
		{
			return;
		}

		Album album = Albums.getItems().get(0);
		music.mAlbumTitle = album.mTitle;
		music.mPublishTime = album.mPublishTime;
		music.mUpdateDate = music.mPublishTime;

		music.mPicBig = album.mPicBig;
		music.mPicHuge = music.mPicBig;
		music.mPicPremium = music.mPicBig;
		music.mPicSmall = music.mPicBig;
	}

	private SearchManager()
	{
	}

	private SearchManager(Context context)
	{
		mContext = context;
		OnlineManagerEngine engine = OnlineManagerEngine.getInstance(mContext);
		mArtistManager = engine.getArtistManager(mContext);
		mAlbumManager = engine.getAlbumManager(mContext);
	}

	/**
	 * The fast path returns the existing instance without locking. Otherwise the class lock and
	 * the second null check let only one thread construct it. A Context passed to later calls is
	 * ignored, so the instance keeps the first caller's Context.
	 */
	protected static SearchManager getInstance(Context context)
	{
		if(instance != null)
		{
			return instance;
		}

		synchronized(SearchManager.class)
		{
			if(instance == null)
			{
				instance = new SearchManager(context);
			}
		}
		return instance;
	}

	private AlbumList searchAlbum(String albumId)
	{
		AlbumList albums = new AlbumList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("albumid", albumId);

		DataAcquirer<AlbumList> acquirer = new DataAcquirer<AlbumList>();
		return acquirer.acquire(mContext, ApiEndpoints.getInstance().albumInfoUrl, params, albums);
	}

	private ArtistList searchAritst(String artistId)
	{
		ArtistList artists = new ArtistList();
		Map<String, String> params = new HashMap<String, String>();
		params.put("artistid", artistId);

		DataAcquirer<ArtistList> acquirer = new DataAcquirer<ArtistList>();
		return acquirer.acquire(mContext, ApiEndpoints.getInstance().artistInfoUrl, params, artists);
	}

	/**
	 * 通过关键字进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchResultEx aggregateSearchExSync(String keyword, int pageNum, int pageSize, boolean useCache)
	{
		// Fills in SEARCH_TARGET_ALL as the searchtarget value and otherwise behaves exactly like
		// the five-argument overload.
		return aggregateSearchExSync(keyword, SEARCH_TARGET_ALL, pageNum, pageSize, useCache);
	}

	/**
	 * 通过关键字进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param userCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchResultEx aggregateSearchExSync(String keyword, String searchTarget, int pageNum, int pageSize,
			boolean userCache)
	{
		SearchResultEx searchResult = new SearchResultEx(keyword);
		// An empty keyword or a page number below 1 returns a result carrying error code -904, and
		// no request is made, so callers check the error code rather than testing for null.
		if(TextUtil.isEmpty(keyword) || pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		// start is the zero-based offset of the page's first row. If getPageSize gives 20, page 1
		// sends start 0 and page 3 sends start 40, each with rows 20.
		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));
		params.put("searchtarget", searchTarget);

		DataAcquirer<SearchResultEx> acquirer = new DataAcquirer<SearchResultEx>();
		// Sends the request to aggregateSearchExUrl; aggregateSearchSync builds identical
		// parameters and differs only by sending them to aggregateSearchUrl. The cache time comes
		// from DataAcquirer.getCacheTime(userCache), and the object acquire returns replaces the
		// keyword-only placeholder created above.
		searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().aggregateSearchExUrl, params,
				searchResult, DataAcquirer.getCacheTime(userCache));
		return searchResult;
	}

	/**
	 * 通过关键字异步进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void aggregateSearchExAsync(final String keyword, final int pageNum, final int pageSize,
			final boolean useCache, final SearchListener listener)
	{
		aggregateSearchExAsync(keyword, SEARCH_TARGET_ALL, pageNum, pageSize, useCache, listener);
	}

	/**
	 * 通过关键字异步进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void aggregateSearchExAsync(final String keyword, final String searchTarget, final int pageNum,
			final int pageSize, final boolean useCache, final SearchListener listener)
	{
		// run performs the blocking search and stores it in aggregateResult, which onPostRun then
		// passes to the listener. A null listener does not stop the request; the result is simply
		// not delivered.
		DataRequestThreadPool.submit(new Job()
		{
			SearchResultEx aggregateResult;

			protected void run()
			{
				aggregateResult = aggregateSearchExSync(keyword, searchTarget, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onAggregateSearch(aggregateResult);
			}
		});
	}

	/**
	 * 同步聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param userCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchResultEx aggregateSearchSync(String keyword, int pageNum, int pageSize, boolean userCache)
	{
		// Fills in SEARCH_TARGET_ALL and delegates, so the request goes to aggregateSearchUrl
		// rather than the Ex endpoint.
		return aggregateSearchSync(keyword, SEARCH_TARGET_ALL, pageNum, pageSize, userCache);
	}

	/**
	 * 通过关键字同步进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchResultEx aggregateSearchSync(String keyword, String searchTarget, int pageNum, int pageSize,
			boolean useCache)
	{
		SearchResultEx searchResult = new SearchResultEx(keyword);
		// Uses the same -904 early return for an empty keyword or a page below 1 as
		// aggregateSearchExSync.
		if(TextUtil.isEmpty(keyword) || pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));
		params.put("searchtarget", searchTarget);

		DataAcquirer<SearchResultEx> acquirer = new DataAcquirer<SearchResultEx>();
		// Same parameters and cache handling as the Ex variant; only the endpoint field read from
		// ApiEndpoints differs.
		searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().aggregateSearchUrl, params,
				searchResult, DataAcquirer.getCacheTime(useCache));
		return searchResult;
	}

	/**
	 * 通过关键字异步进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void aggregateSearchAsync(final String keyword, final int pageNum, final int pageSize,
			final boolean useCache, final SearchListener listener)
	{
		aggregateSearchAsync(keyword, SEARCH_TARGET_ALL, pageNum, pageSize, useCache, listener);
	}

	/**
	 * 通过关键字异步进行聚合搜索
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void aggregateSearchAsync(final String keyword, final String searchTarget, final int pageNum,
			final int pageSize, final boolean useCache, final SearchListener listener)
	{
		// Same Job pattern as aggregateSearchExAsync, but run calls aggregateSearchSync; both
		// report through onAggregateSearch, so a listener cannot tell which endpoint produced the
		// result.
		DataRequestThreadPool.submit(new Job()
		{
			SearchResultEx aggregateResult;

			protected void run()
			{
				aggregateResult = aggregateSearchSync(keyword, searchTarget, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onAggregateSearch(aggregateResult);
			}
		});
	}

	/**
	 * 根据输入关键字获取搜索建议
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @return
	 */
	public SearchSuggestion getSearchSuggestion(String keyword, int pageNum, int pageSize)
	{
		SearchSuggestion searchSuggestion = new SearchSuggestion();
		// An empty keyword or a page below 1 returns a suggestion object with error code -904, and
		// nothing is requested.
		if(TextUtil.isEmpty(keyword) || pageNum <= 0)
		{
			searchSuggestion.setErrorCode(-904);
			return searchSuggestion;
		}

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));

		DataAcquirer<SearchSuggestion> acquirer = new DataAcquirer<SearchSuggestion>();
		// No cache time is passed here, unlike the search methods, so suggestions use the acquire
		// overload that takes no value derived from a useCache flag.
		searchSuggestion = acquirer.acquire(mContext, ApiEndpoints.getInstance().aggregatePredictSearchUrl,
				params, searchSuggestion);
		return searchSuggestion;
	}

	/**
	 * 根据输入关键字异步获取搜索建议
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param pageNum
	 *            请求页数
	 * @param pageSize
	 *            每页请求数据大小
	 * @param listener
	 */
	public void getSearchSuggestionAsync(final String keyword, final int pageNum, final int pageSize,
			final SearchListener listener)
	{
		// The Job's run fetches suggestions for the requested page, and onPostRun passes them to
		// onGetSearchSuggestion when a listener is given.
		DataRequestThreadPool.submit(new Job()
		{
			SearchSuggestion searchSuggestion;

			protected void run()
			{
				searchSuggestion = getSearchSuggestion(keyword, pageNum, pageSize);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onGetSearchSuggestion(searchSuggestion);
			}
		});
	}

	/**
	 * 搜索曲目
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchResult searchMusic(String keyword, int pageNum, int pageSize, boolean useCache)
	{
		// The result object is built with the keyword exactly as passed, while the request below
		// sends a normalized copy.
		SearchResult searchResult = new SearchResult(keyword);
		if(TextUtil.isEmpty(keyword) || pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		// Spaces are removed and the text is lowercased before both the request and the endpoint
		// choice, so "Hello World" is sent as "helloworld".
		keyword = keyword.replace(" ", "");
		keyword = keyword.toLowerCase();

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));
		// itemtype is always FTD for song searches in this class.
		params.put("itemtype", "FTD");

		DataAcquirer<SearchResult> acquirer = new DataAcquirer<SearchResult>();

		// When TextUtil.isLetters accepts the normalized keyword, the request goes to
		// itemPinyinSearchUrl; otherwise it goes to itemSearchUrl. Both receive the same
		// parameters and cache time.
		if(TextUtil.isLetters(keyword))
		{
			searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().itemPinyinSearchUrl, params,
					searchResult, DataAcquirer.getCacheTime(useCache));
		}
		else
		{
			searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().itemSearchUrl, params,
					searchResult, DataAcquirer.getCacheTime(useCache));
		}
		return searchResult;
	}

	/**
	 * 按指定类型搜索曲目
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchResult searchMusic(String keyword, String searchType, int pageNum, int pageSize, boolean useCache)
	{
		// Follows the same validation, normalization, paging and endpoint choice as the
		// four-argument searchMusic, plus one optional parameter.
		SearchResult searchResult = new SearchResult(keyword);
		if(TextUtil.isEmpty(keyword) || pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		keyword = keyword.replace(" ", "");
		keyword = keyword.toLowerCase();

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));
		params.put("itemtype", "FTD");
		// searchtype is added only for a non-empty searchType, so null or an empty string produces
		// the same request as the overload without it.
		if(!TextUtil.isEmpty(searchType))
		{
			params.put("searchtype", searchType);
		}

		DataAcquirer<SearchResult> acquirer = new DataAcquirer<SearchResult>();

		if(TextUtil.isLetters(keyword))
		{
			searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().itemPinyinSearchUrl, params,
					searchResult, DataAcquirer.getCacheTime(useCache));
		}
		else
		{
			searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().itemSearchUrl, params,
					searchResult, DataAcquirer.getCacheTime(useCache));
		}
		return searchResult;
	}

	/**
	 * 根据曲目名和歌手名搜索一首歌
	 * 
	 * @param itemName
	 *            曲目名
	 * @param artistName
	 *            歌手名
	 * @param liteVersion
	 *            未使用
	 * @return
	 */
	public SearchResult searchMusic(String itemName, String artistName, String liteVersion)
	{
		// Returns null, not an error-coded object, when either the item name or the artist name is
		// empty.
		SearchResult searchResult = null;
		SearchResultByName result = new SearchResultByName();
		if(TextUtil.isEmpty(itemName) || TextUtil.isEmpty(artistName))
		{
			return searchResult;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("itemname", itemName);
		params.put("artistname", artistName);
		// Requests a single match starting at offset 0. liteversion is always sent as N, whatever
		// the liteVersion argument holds.
		params.put("offset", "0");
		params.put("length", "1");
		params.put("liteversion", "N");

		DataAcquirer<SearchResultByName> acquirer = new DataAcquirer<SearchResultByName>();
		// Uses a fixed cache time of 60 * 3 * 1000 = 180000 rather than a value from getCacheTime.
		// The SearchResultByName returned by acquire is handed back cast to SearchResult.
		result = acquirer.acquire(mContext, ApiEndpoints.getInstance().itemInfoByNameUrl, params, result, 60 * 3
				* 1000L);
		searchResult = (SearchResult) result;
		return searchResult;
	}

	/**
	 * 异步搜索曲目
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void searchMusicAsync(final String keyword, final int pageNum, final int pageSize, final boolean useCache,
			final SearchListener listener)
	{
		// The listener receives the requested pageNum and pageSize alongside the result, matching
		// the page parameters that searchMusic computed.
		DataRequestThreadPool.submit(new Job()
		{
			SearchResult musicResult;

			protected void run()
			{
				musicResult = searchMusic(keyword, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchMusic(pageNum, pageSize, musicResult);
			}
		});
	}

	/**
	 * 按照类型异步搜索曲目
	 * 
	 * @param keyword
	 *            关键字
	 * @param searchType
	 *            搜索类型
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void searchMusicAsync(final String keyword, final String searchType, final int pageNum, final int pageSize,
			final boolean useCache, final SearchListener listener)
	{
		// Same as the four-argument searchMusicAsync except that searchType is forwarded; both
		// report through onSearchMusic.
		DataRequestThreadPool.submit(new Job()
		{
			SearchResult musicResult;

			protected void run()
			{
				musicResult = searchMusic(keyword, searchType, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchMusic(pageNum, pageSize, musicResult);
			}
		});
	}

	/**
	 * 搜索专辑
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchAlbumResult searchAlbumSync(String keyword, int pageNum, int pageSize, boolean useCache)
	{
		// Only pageNum is checked here. The keyword is sent as passed, without the emptiness check
		// or the space removal and lowercasing that searchMusic applies.
		SearchAlbumResult searchResult = new SearchAlbumResult(keyword);
		if(pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));

		// When TextUtil.isLetters accepts the keyword, searchtype PYFC is added while the endpoint
		// stays albumSearchUrl, unlike searchMusic, which switches endpoint instead.
		if(TextUtil.isLetters(keyword))
		{
			params.put("searchtype", "PYFC");
		}

		DataAcquirer<SearchAlbumResult> acquirer = new DataAcquirer<SearchAlbumResult>();
		searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().albumSearchUrl, params, searchResult,
				DataAcquirer.getCacheTime(useCache));
		return searchResult;
	}

	/**
	 * 异步搜索专辑
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void searchAlbumAsync(final String keyword, final int pageNum, final int pageSize, final boolean useCache,
			final SearchListener listener)
	{
		// run stores the album page returned by searchAlbumSync, and onPostRun passes it to
		// onSearchAlbum together with the requested page numbers.
		DataRequestThreadPool.submit(new Job()
		{
			SearchAlbumResult albumResult;

			protected void run()
			{
				albumResult = searchAlbumSync(keyword, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchAlbum(pageNum, pageSize, albumResult);
			}
		});
	}

	/**
	 * 搜索专辑图片链接
	 * 
	 * @param keyword
	 *            关键字
	 * @param imageType
	 *            图片类型
	 * @return
	 */
	public String searchAlbumPictureSync(String keyword, String imageType)
	{
		if(TextUtil.isEmpty(keyword) && TextUtil.isEmpty(imageType))
		{
			return null;
		}

		// Requests only the first row from the album search endpoint and parses it as an Avatar.
		// The method returns that Avatar's mUrl, or null when acquire returns null.
		Avatar avatar = new Avatar();
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", "0");
		params.put("rows", "1");

		DataAcquirer<Avatar> acquirer = new DataAcquirer<Avatar>();
		avatar = acquirer.acquire(mContext, ApiEndpoints.getInstance().albumSearchUrl, params, avatar);
		if(avatar != null)
		{
			return avatar.mUrl;
		}
		return null;
	}

	/**
	 * 异步搜索专辑图片链接
	 * 
	 * @param keyword
	 *            关键字
	 * @param imageType
	 *            图片类型
	 * @param listener
	 */
	public void searchAlbumPictureAsync(final String keyword, final String imageType,
			final SearchListener.SearchAlbumPictureListener listener)
	{
		// Uses the single-method SearchAlbumPictureListener rather than SearchListener, and
		// delivers the possibly null picture URL from searchAlbumPictureSync.
		DataRequestThreadPool.submit(new Job()
		{
			String pic;

			protected void run()
			{
				pic = searchAlbumPictureSync(keyword, imageType);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchAlbumPicture(pic);
			}
		});
	}

	/**
	 * 搜索艺人
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchArtistResult searchArtistSync(String keyword, int pageNum, int pageSize, boolean useCache)
	{
		// Validates only pageNum and adds searchtype PYFC for keywords accepted by
		// TextUtil.isLetters, in the same way as searchAlbumSync, but sends the request to
		// artistSearchUrl.
		SearchArtistResult searchResult = new SearchArtistResult(keyword);
		if(pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));

		if(TextUtil.isLetters(keyword))
		{
			params.put("searchtype", "PYFC");
		}

		DataAcquirer<SearchArtistResult> acquirer = new DataAcquirer<SearchArtistResult>();
		searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().artistSearchUrl, params,
				searchResult, DataAcquirer.getCacheTime(useCache));
		return searchResult;
	}

	/**
	 * 异步搜索艺人
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void searchArtistAsync(final String keyword, final int pageNum, final int pageSize, final boolean useCache,
			final SearchListener listener)
	{
		// run stores the artist page, and onPostRun passes it to onSearchArtist with the requested
		// pageNum and pageSize.
		DataRequestThreadPool.submit(new Job()
		{
			SearchArtistResult artistResult;

			protected void run()
			{
				artistResult = searchArtistSync(keyword, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchArtist(pageNum, pageSize, artistResult);
			}
		});
	}

	/**
	 * 搜索歌手头像图片链接
	 * 
	 * @param keyword
	 *            关键字
	 */
	public String searchArtistAvatar(String keyword)
	{
		// An empty keyword returns null at once, without a request.
		if(TextUtil.isEmpty(keyword))
		{
			return null;
		}

		// Requests only the first row from artistSearchUrl and parses it as an Avatar, returning
		// its mUrl, or null when acquire returns null.
		Avatar avatar = new Avatar();
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", "0");
		params.put("rows", "1");

		DataAcquirer<Avatar> acquirer = new DataAcquirer<Avatar>();
		avatar = acquirer.acquire(mContext, ApiEndpoints.getInstance().artistSearchUrl, params, avatar);
		if(avatar != null)
		{
			return avatar.mUrl;
		}
		return null;
	}

	/**
	 * 异步搜索歌手头像图片链接
	 * 
	 * @param keyword
	 *            关键字
	 * @param listener
	 */
	public void searchArtistAvatarAsync(final String keyword, final SearchListener.SearchArtistAvatarListener listener)
	{
		// Delivers the avatar URL, possibly null, through the single-method
		// SearchArtistAvatarListener.
		DataRequestThreadPool.submit(new Job()
		{
			String avatarUrl;

			protected void run()
			{
				avatarUrl = searchArtistAvatar(keyword);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchArtistAvatar(avatarUrl);
			}
		});

	}

	/**
	 * 搜索歌单
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @return
	 */
	public SearchPlaylistResult searchPlaylistSync(String keyword, int pageNum, int pageSize, boolean useCache)
	{
		SearchPlaylistResult searchResult = new SearchPlaylistResult(keyword);
		// Only pageNum is validated, and no pinyin searchtype is added for playlist searches.
		if(pageNum <= 0)
		{
			searchResult.setErrorCode(-904);
			return searchResult;
		}

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchvalue", keyword);
		params.put("start", String.valueOf((pageNum - 1) * size));
		params.put("rows", String.valueOf(size));

		DataAcquirer<SearchPlaylistResult> acquirer = new DataAcquirer<SearchPlaylistResult>();
		searchResult = acquirer.acquire(mContext, ApiEndpoints.getInstance().playlistSearchUrl, params,
				searchResult, DataAcquirer.getCacheTime(useCache));
		return searchResult;
	}

	/**
	 * 异步搜索歌单
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNum
	 *            索取结果页数
	 * @param pageSize
	 *            每页结果数
	 * @param useCache
	 *            是否使用缓存
	 * @param listener
	 */
	public void searchPlaylistAsync(final String keyword, final int pageNum, final int pageSize, final boolean useCache,
			final SearchListener listener)
	{
		// run stores the playlist page, and onPostRun passes it to onSearchPlaylist with the
		// requested page numbers.
		DataRequestThreadPool.submit(new Job()
		{
			SearchPlaylistResult playlistResult;

			protected void run()
			{
				playlistResult = searchPlaylistSync(keyword, pageNum, pageSize, useCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onSearchPlaylist(pageNum, pageSize, playlistResult);
			}
		});
	}

	/**
	 * 获取搜索结果热词信息
	 * 
	 * @param context
	 * @param pageSize
	 * @param userCache
	 * @return
	 */
	public HotKeywordList getHotKeywordSync(Context context, int pageSize, boolean userCache)
	{
		// Uses the context argument rather than the stored one and takes no page number. It always
		// requests offset 0, with length set by getPageSize(pageSize), under the fixed category
		// code Genre_KV_Hot, and it has no validation branch.
		HotKeywordList hotKeywords = new HotKeywordList();

		Map<String, String> params = new HashMap<String, String>();
		params.put("categorycode", "Genre_KV_Hot");
		params.put("offset", "0");
		params.put("length", String.valueOf(MusicHelper.getPageSize(pageSize)));

		DataAcquirer<HotKeywordList> client = new DataAcquirer<HotKeywordList>();
		hotKeywords = client.acquire(context, ApiEndpoints.getInstance().categoryNodeListUrl, params, hotKeywords,
				DataAcquirer.getCacheTime(userCache));
		return hotKeywords;
	}

	/**
	 * 异步获取搜索结果热词信息
	 * 
	 * @param context
	 * @param pageSize
	 * @param userCache
	 * @param listener
	 */
	public void getHotKeywordAsync(final Context context, final int pageSize, final boolean userCache,
			final SearchListener listener)
	{
		// The listener receives the keyword list through onGetHotKeyword; the Context given here
		// is the one the request uses.
		DataRequestThreadPool.submit(new Job()
		{
			HotKeywordList hotKeywordList;

			protected void run()
			{
				hotKeywordList = getHotKeywordSync(context, pageSize, userCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onGetHotKeyword(hotKeywordList);
			}
		});
	}

	/**
	 * 获取热词对应搜索结果信息
	 * 
	 * @param context
	 * @param categoryId
	 * @param pageNum
	 * @param pageSize
	 * @param userCache
	 * @return
	 */
	public HotKeyword getHotResultSync(Context context, int categoryId, int pageNum, int pageSize, boolean userCache)
	{
		HotKeyword hotKeyword = new HotKeyword();
		// A page below 1 returns error -904. Paging uses offset and length instead of start and
		// rows, computed the same way: page 2 with size 20 gives offset 20.
		if(pageNum <= 0)
		{
			hotKeyword.setErrorCode(-904);
			return hotKeyword;
		}

		int size = MusicHelper.getPageSize(pageSize);
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryid", String.valueOf(categoryId));
		params.put("offset", String.valueOf((pageNum - 1) * size));
		params.put("length", String.valueOf(size));

		DataAcquirer<HotKeyword> client = new DataAcquirer<HotKeyword>();
		// After the category items arrive, the artist and album ids they carry are turned into
		// full lists through the engine's ArtistManager and AlbumManager. This call therefore
		// blocks on both of those lookups too before it returns.
		hotKeyword = client.acquire(context, ApiEndpoints.getInstance().categoryKvItemUrl, params, hotKeyword,
				DataAcquirer.getCacheTime(userCache));

		/* artist */
		hotKeyword.setArtists(OnlineManagerEngine.getInstance(context).getArtistManager(context)
				.getArtistListSync(context, hotKeyword.getArtistIds()));

		/* album */
		hotKeyword.setAlbums(OnlineManagerEngine.getInstance(context).getAlbumManager(context)
				.getAlbumListSync(context, hotKeyword.getAlbumIds()));

		return hotKeyword;
	}

	/**
	 * 异步获取热词搜索结果信息
	 * 
	 * @param context
	 * @param categoryId
	 * @param pageNum
	 * @param pageSize
	 * @param userCache
	 * @param listener
	 */
	public void getHotResultAsync(final Context context, final int categoryId, final int pageNum, final int pageSize,
			final boolean userCache, final SearchListener listener)
	{
		// run waits for the category items and the artist and album lists, and onPostRun passes
		// the combined HotKeyword to onGetHotResult.
		DataRequestThreadPool.submit(new Job()
		{
			HotKeyword hotKeyword;

			protected void run()
			{
				hotKeyword = getHotResultSync(context, categoryId, pageNum, pageSize, userCache);
			}

			public void onPostRun()
			{
				if(listener != null)
					listener.onGetHotResult(pageNum, pageSize, hotKeyword);
			}
		});
	}

	/**
	 * Callbacks for the asynchronous methods above. Each one is called from the onPostRun of the
	 * corresponding Job, and the paged callbacks also receive the requested pageNum and pageSize.
	 * Album picture and avatar results go through separate nested interfaces, each with one
	 * method.
	 */
	@Keep
	public interface SearchListener
	{
		public void onAggregateSearch(SearchResultEx aggregateSearch);

		public void onGetSearchSuggestion(SearchSuggestion searchSuggestion);

		public void onSearchMusic(int pageNum, int pageSize, SearchResult music);

		public void onSearchAlbum(int pageNum, int pageSize, SearchAlbumResult album);

		public void onSearchArtist(int pageNum, int pageSize, SearchArtistResult artist);

		public void onSearchPlaylist(int pageNum, int pageSize, SearchPlaylistResult playlist);

		public void onGetHotKeyword(HotKeywordList hotKeywordList);

		public void onGetHotResult(int pageNum, int pageSize, HotKeyword hotKeyword);
		
		public void onSearchLyric(String lyric);

		@Keep
		interface SearchAlbumPictureListener
		{
			public void onSearchAlbumPicture(String pic);
		}

		@Keep
		interface SearchArtistAvatarListener
		{
			public void onSearchArtistAvatar(String url);
		}
	}
	
	@Keep
	public interface LrcPicSearchListener
	{
		public void onGetLrcPicList(LrcPicList lrcPicList);
	}

}
