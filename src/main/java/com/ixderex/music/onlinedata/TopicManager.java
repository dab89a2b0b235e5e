/*
 * Fetches topic data: topic categories, pages of topics in the default or a given topic category,
 * and the items of a single topic. It follows the same pattern as TopListManager. Sync methods
 * build parameters for DataAcquirer against ApiEndpoints URLs and return its result, or on bad
 * input an empty result with error code -904. Async methods run the Sync methods in a Job on
 * DataRequestThreadPool and report to a TopicListener.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Topic;
import com.ixderex.music.model.TopicCategoryList;
import com.ixderex.music.model.TopicList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

@Keep
public class TopicManager {

	/**
	 * Fixed codes: the station code names the default topic category that getTopicListSync pages
	 * when no id is given, and the menu code names the category listing.
	 */
	private static final String CATEGORY_STATION = "Genre_Subject";
	private static final String CATEGORY_MENU = "Group_Subject";

	private static TopicManager instance;

	@Keep
	public interface TopicListener {

		void onGetTopicList(TopicList topicList);

		void onGetTopic(Topic topic);

		void onGetTopicCategory(TopicCategoryList topicCategoryList);
	}

	protected TopicManager(Context context) {
		super();
	}

	/**
	 * Double-checked lazy creation under the class lock; later calls return the stored instance
	 * whatever context they pass.
	 */
	protected static TopicManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		}

		synchronized (TopicManager.class) {
			if (instance == null) {
				instance = new TopicManager(context);
			}
		}

		return instance;
	}

	public void getTopicCategoryAsync(final Context context,
			final boolean enableCache, final TopicListener listener) {
		// onPostRun delivers the field that run filled; with a null listener the fetched result is
		// discarded.
		DataRequestThreadPool.submit(new Job() {

			TopicCategoryList result;

			@Override
			protected void run() {
				result = getTopicCategorySync(context, enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetTopicCategory(result);
				}
			}

		});
	}

	public void getTopicListAsync(final Context context, final int count,
			final int size, final boolean enableCache,
			final TopicListener listener) {
		DataRequestThreadPool.submit(new Job() {

			TopicList result;

			@Override
			protected void run() {
				result = getTopicListSync(context, count, size, enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetTopicList(result);
				}
			}

		});
	}

	public void getTopicAsync(final Context context, final String topicId,
			final boolean enableCache, final TopicListener listener) {
		DataRequestThreadPool.submit(new Job() {

			Topic result;

			@Override
			protected void run() {
				result = getTopicSync(context, topicId, enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetTopic(result);
				}
			}

		});
	}

	public void getTopicListAsync(final Context context, final String topicId,
			final int count, final int size, final boolean enableCache,
			final TopicListener listener) {
		DataRequestThreadPool.submit(new Job() {

			TopicList result;

			@Override
			protected void run() {
				result = getTopicListSync(context, topicId, count, size,
						enableCache);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onGetTopicList(result);
				}
			}

		});
	}

	public TopicCategoryList getTopicCategorySync(Context context,
			boolean enableCache) {
		TopicCategoryList result = new TopicCategoryList();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("categorycode", CATEGORY_MENU);
		requestParams.put("offset", "0");
		// Length comes from getPageSize(0), the default that helper gives for 0, rather than the
		// fixed 100 used by getTopicSync.
		requestParams.put("length", String.valueOf(MusicHelper.getPageSize(0)));
		DataAcquirer<TopicCategoryList> dataAcquirer = new DataAcquirer<TopicCategoryList>();
		result = dataAcquirer.acquire(context,
				ApiEndpoints.getInstance().categoryMenuUrl, requestParams,
				result, DataAcquirer.getCacheTime(enableCache));
		return result;
	}

	public TopicList getTopicListSync(Context context, int count, int size,
			boolean enableCache) {
		TopicList result = new TopicList();
		// count is a 1-based page number; zero or a negative value is rejected with -904 before
		// any request.
		if (count <= 0) {
			result.setErrorCode(-904);
		} else {
			size = MusicHelper.getPageSize(size);
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("categorycode", CATEGORY_STATION);
			// With count 2 and a page size of 10, offset is 10 and length is 10, which is the
			// second page.
			requestParams.put("offset", String.valueOf((count - 1) * size));
			requestParams.put("length", String.valueOf(size));
			DataAcquirer<TopicList> dataAcquirer = new DataAcquirer<TopicList>();
			result = dataAcquirer.acquire(context,
					ApiEndpoints.getInstance().categoryStationUrl,
					requestParams, result, DataAcquirer.getCacheTime(enableCache));
		}
		return result;
	}

	public TopicList getTopicListSync(Context context, String topicId,
			int count, int size, boolean enableCache) {
		TopicList result = new TopicList();
		if (!TextUtil.isEmpty(topicId) && count > 0) {
			size = MusicHelper.getPageSize(size);
			Map<String, String> requestParams = new HashMap<String, String>();
			// Numeric ids go out as categoryid and other strings as categorycode, so a code such
			// as Genre_Subject also works as topicId.
			if (TextUtil.isNumeric(topicId)) {
				requestParams.put("categoryid", topicId);
			} else {
				requestParams.put("categorycode", topicId);
			}
			requestParams.put("offset", String.valueOf((count - 1) * size));
			requestParams.put("length", String.valueOf(size));
			DataAcquirer<TopicList> dataAcquirer = new DataAcquirer<TopicList>();
			result = dataAcquirer.acquire(context,
					ApiEndpoints.getInstance().categoryStationUrl,
					requestParams, result, DataAcquirer.getCacheTime(enableCache));
		} else {
			result.setErrorCode(-904);
		}
		return result;
	}

	public Topic getTopicSync(Context context, String topicId,
			boolean enableCache) {
		Topic result = new Topic();
		if (TextUtil.isEmpty(topicId)) {
			result.setErrorCode(-904);
		} else {
			Map<String, String> requestParams = new HashMap<String, String>();
			// Unlike the list method, this always sends the id as categoryid, with no numeric
			// check, and uses a fixed window of 100 items from offset 0.
			requestParams.put("categoryid", topicId);
			requestParams.put("offset", "0");
			requestParams.put("length", "100");
			DataAcquirer<Topic> dataAcquirer = new DataAcquirer<Topic>();
			result = dataAcquirer.acquire(context,
					ApiEndpoints.getInstance().categoryItemUrl, requestParams,
					result, DataAcquirer.getCacheTime(enableCache));
		}
		return result;
	}

}
