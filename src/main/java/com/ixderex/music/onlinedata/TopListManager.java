/*
 * Fetches ranking list data: the list of ranking categories, the songs on one page of a ranking,
 * and ranking descriptions. Each Sync method builds a parameter map and passes it to DataAcquirer,
 * together with a URL from ApiEndpoints and an empty result object, then returns what acquire
 * gives back. Invalid input skips the request and sets error code -904 on the empty result. Each
 * Async method wraps the matching Sync call in a Job submitted to DataRequestThreadPool and hands
 * the result to a TopListListener in onPostRun. One shared instance is kept in a static field.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.model.ToplistCategoryList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

@Keep
public class TopListManager {

	/**
	 * Fixed category codes sent as the categorycode parameter: the deprecated description request
	 * uses the station code, and the category request uses the menu code.
	 */
	private static final String CATEGORY_STATION = "Genre_RankList";
	private static final String CATEGORY_MENU = "Group_RankList";

	public static final String EXTRA_TYPE_HOT_SONGS = "8";

	public static final String EXTRA_TYPE_KTV_SONGS = "30";

	public static final String EXTRA_TYPE_BALLADRY_SONGS = "29";

	public static final String EXTRA_TYPE_DARK_HORSE_SONGS = "10";

	public static final String EXTRA_TYPE_FILM_SONGS = "31";

	public static final String EXTRA_TYPE_ORIGINALITY_SONGS = "27";

	public static final String EXTRA_TYPE_WESTEN_SONGS = "28";

	public static final String EXTRA_TYPE_SHARE_SONGS = "26";
	
	public static final String EXTRA_TYPE_OLD_SONGS = "210";
	
	public static final String EXTRA_TYPE_CANTONESE_SONGS = "209";
	
	public static final String EXTRA_TYPE_NETWORK_SONGS = "211";

	private static TopListManager instance;

	@Keep
	public interface TopListListener {

		void onGetToplistCategory(ToplistCategoryList toplistCategoryList);

		void onGetTopList(MusicList musicList);

		void onGetDescriptionList(TopListDescriptionList descriptionList);
	}

	protected TopListManager(Context context) {
		super();
	}

	/**
	 * Lazy singleton with a second null check inside the class lock, so concurrent first calls
	 * create only one instance; only the context of the call that constructs it reaches the
	 * constructor.
	 */
	protected static TopListManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (TopListManager.class) {
			if (instance == null) {
				instance = new TopListManager(context);
			}
		}

		return instance;
	}

	public void getToplistCategoryAsync(final Context context,
			final boolean enableCache, final TopListListener listener) {
		// run performs the blocking request on DataRequestThreadPool, and onPostRun then reads the
		// field run stored, so it relies on Job calling run first. With a null listener the result
		// is dropped.
		DataRequestThreadPool.submit(new Job() {

			ToplistCategoryList result;

			@Override
			protected void run() {
				result = getToplistCategorySync(context, enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetToplistCategory(result);
				}
			}

		});
	}

	public void getTopListAsync(final Context context, final String toplistId,
			final int count, final int size, final boolean enableCache,
			final TopListListener listener) {
		DataRequestThreadPool.submit(new Job() {

			MusicList result;

			@Override
			protected void run() {
				result = getTopListSync(context, toplistId, count, size,
						enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetTopList(result);
				}
			}

		});
	}

	/**
	 * Deprecated variant that always requests the fixed station code instead of a caller-given id.
	 */
	@Deprecated
	public void getTopListDescAsync(final Context context, final int count,
			final boolean enableCache, final TopListListener listener) {
		DataRequestThreadPool.submit(new Job() {

			TopListDescriptionList result;

			@Override
			protected void run() {
				result = getTopListDescSync(context, count, enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetDescriptionList(result);
				}
			}

		});
	}

	public void getTopListDescAsync(final Context context,
			final String toplistId, final int count,
			final boolean enableCache, final TopListListener listener) {
		DataRequestThreadPool.submit(new Job() {

			TopListDescriptionList result;

			@Override
			protected void run() {
				result = getTopListDescSync(context, toplistId, count,
						enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetDescriptionList(result);
				}
			}

		});
	}

	/**
	 * Requests the menu category with a fixed window of offset 0 and length 100, so one call asks
	 * for at most 100 entries; DataAcquirer.getCacheTime turns enableCache into a cache time.
	 */
	public ToplistCategoryList getToplistCategorySync(Context context,
			boolean enableCache) {
		ToplistCategoryList result = new ToplistCategoryList();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("categorycode", CATEGORY_MENU);
		requestParams.put("offset", "0");
		requestParams.put("length", "100");
		DataAcquirer<ToplistCategoryList> dataAcquirer = new DataAcquirer<ToplistCategoryList>();
		result = dataAcquirer.acquire(context,
				ApiEndpoints.getInstance().categoryMenuUrl, requestParams,
				result, DataAcquirer.getCacheTime(enableCache));
		return result;
	}

	public MusicList getTopListSync(Context context, String toplistId,
			int count, int size, boolean enableCache) {
		// The type is set before the input check, so even the error result carries the requested
		// id.
		MusicList result = new MusicList();
		result.setType(toplistId);
		// count is a 1-based page number; an empty id or a count below 1 skips the request.
		if (!TextUtil.isEmpty(toplistId) && count > 0) {
			size = MusicHelper.getPageSize(size);
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("categoryid", toplistId);
			// The offset is the start of the page: with count 3 and a page size of 20 after
			// getPageSize, offset is 40 and length is 20. For very large count the product
			// overflows int.
			requestParams.put("offset", String.valueOf((count - 1) * size));
			requestParams.put("length", String.valueOf(size));
			DataAcquirer<MusicList> dataAcquirer = new DataAcquirer<MusicList>();
			result = dataAcquirer.acquire(context,
					ApiEndpoints.getInstance().categoryItemUrl, requestParams,
					result, DataAcquirer.getCacheTime(enableCache));
		} else {
			// -904 marks rejected input; no network call is made on this path.
			result.setErrorCode(-904);
		}
		return result;
	}

	/**
	 * @deprecated Use {@link #getTopListDescSync(Context, String, int, boolean)
	 *             getTopListDescSync(Context, String, int, boolean)} instead.
	 */
	@Deprecated
	public TopListDescriptionList getTopListDescSync(Context context,
			int count, boolean enableCache) {
		TopListDescriptionList result = new TopListDescriptionList();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("categorycode", CATEGORY_STATION);
		requestParams.put("offset", "0");
		requestParams.put("length", "100");
		// count travels as the size parameter, while length stays at 100.
		requestParams.put("size", String.valueOf(count));
		DataAcquirer<TopListDescriptionList> dataAcquirer = new DataAcquirer<TopListDescriptionList>();
		result = dataAcquirer.acquire(context,
				ApiEndpoints.getInstance().categoryStationItemUrl,
				requestParams, result, DataAcquirer.getCacheTime(enableCache));
		return result;
	}

	public TopListDescriptionList getTopListDescSync(Context context,
			String toplistId, int count, boolean enableCache) {
		TopListDescriptionList result = new TopListDescriptionList();
		if (TextUtil.isEmpty(toplistId)) {
			result.setErrorCode(-904);
		} else {
			Map<String, String> requestParams = new HashMap<String, String>();
			// A purely numeric id is sent as categoryid and anything else as categorycode: "123"
			// goes out as categoryid, "Genre_RankList" as categorycode.
			if (TextUtil.isNumeric(toplistId)) {
				requestParams.put("categoryid", toplistId);
			} else {
				requestParams.put("categorycode", toplistId);
			}
			requestParams.put("offset", "0");
			requestParams.put("length", "100");
			requestParams.put("size", String.valueOf(count));
			DataAcquirer<TopListDescriptionList> dataAcquirer = new DataAcquirer<TopListDescriptionList>();
			result = dataAcquirer.acquire(context,
					ApiEndpoints.getInstance().categoryStationItemUrl,
					requestParams, result, DataAcquirer.getCacheTime(enableCache));
		}
		return result;
	}

}
