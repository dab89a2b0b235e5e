/*
 * Fetches focus-image content from the remote service: image lists for a category, the station
 * image list, the menu of focus categories and a single category node. Each *Sync method builds a
 * header map (category id or code, offset, length), turns the cache flag into an expiry with
 * DataAcquirer.getCacheTime, and returns what DataAcquirer.acquire yields for an ApiEndpoints URL.
 * Each *Async method runs the matching *Sync method in a Job on DataRequestThreadPool and passes
 * the result to one FocusListener method in onPostRun. The class holds no state apart from its
 * shared instance.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.FocusCategory;
import com.ixderex.music.model.FocusCategoryList;
import com.ixderex.music.model.FocusList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The public code constants are categorycode values: CATEGORY_STATION is built into the station
 * request, and CATEGORY_MENU is there for callers to pass in.
 */
@Keep
public class FocusManager {

    /**
     * 焦点菜单分类
     */
    public static final String CATEGORY_MENU = "Group_KV";

    /**
     * 电台的焦点图
     */
    public static final String CATEGORY_STATION = "NL_KV_Newest";
    /**
     * Created once, under a class lock with a second null check inside it.
     */
    private static FocusManager instance;

    /**
     * The context is ignored; instances hold no per-context state.
     */
    protected FocusManager(Context context) {
    }

    protected static FocusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FocusManager.class) {
                if (instance == null) {
                    instance = new FocusManager(context);
                }
            }
        }

        return instance;
    }


    /**
     * The list arrives through onGetFocusList after getFocusListSync finishes on
     * DataRequestThreadPool; the other two FocusListener methods are not called.
     */
    public void getFocusListAsync(Context context, final String categoryIdOrCode, final boolean cache, final FocusListener listener) {
        final Context context2 = context;
        DataRequestThreadPool.submit(new Job() {
            FocusList focusList;

            @Override
            protected void run() {
                focusList = getFocusListSync(context2, categoryIdOrCode, cache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFocusList(focusList);
                }

            }
        });
    }


    /**
     * Fetches the fixed station list through the two-argument getFocusListSync and reports it the
     * same way.
     */
    public void getFocusListAsync(Context context, final boolean cache, final FocusListener listener) {
        final Context context2 = context;
        DataRequestThreadPool.submit(new Job() {
            FocusList focusList;

            @Override
            protected void run() {
                focusList = getFocusListSync(context2, cache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFocusList(focusList);
                }

            }
        });
    }

    /**
     * 获得焦点图列表
     *
     * @param categoryIdOrCode 焦点图分类id或分类code
     */
    public FocusList getFocusListSync(Context context, String categoryIdOrCode, boolean cache) {
        FocusList result = new FocusList();

        Map<String, String> customHeader = new HashMap<String, String>();
        // Picks the header from the argument's form: "123" is sent as categoryid and "Group_KV" as
        // categorycode. Empty input is not checked here.
        if (TextUtil.isNumeric(categoryIdOrCode)) {
            customHeader.put("categoryid", categoryIdOrCode);
        } else {
            customHeader.put("categorycode", categoryIdOrCode);
        }
        customHeader.put("offset", "0");
        // The length comes from MusicHelper.getPageSize(0) and the offset is fixed at 0, so only
        // the first page is fetched.
        customHeader.put("length", String.valueOf(MusicHelper.getPageSize(0)));
        DataAcquirer<FocusList> dataAcquirer = new DataAcquirer<FocusList>();
        // The cache flag becomes an expiry that is passed to acquire with the request.
        long expiryTime = DataAcquirer.getCacheTime(cache);
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryKvItemUrl, customHeader, result, expiryTime);
    }

    /**
     * 获得电台焦点图列表
     */

    public FocusList getFocusListSync(Context context, boolean cache) {
        FocusList result = new FocusList();

        Map<String, String> customHeader = new HashMap<String, String>();
        customHeader.put("categorycode", CATEGORY_STATION);
        customHeader.put("offset", "0");
        // A fixed first page of 20 images, unlike the category variant, whose length follows
        // MusicHelper.getPageSize(0).
        customHeader.put("length", "20");
        DataAcquirer<FocusList> dataAcquirer = new DataAcquirer<FocusList>();
        long expiryTime = DataAcquirer.getCacheTime(cache);
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryKvItemUrl, customHeader, result, expiryTime);
    }

    /**
     * Callers implement all three methods, although each async call triggers only one of them.
     */
    @Keep
    public interface FocusListener {

        /**
         * 焦点菜单结果
         */
        void onGetFocusCategory(FocusCategoryList focusCategoryList);

        /**
         * 焦点图结果
         */
        void onGetFocusList(FocusList focusList);

        /**
         * 焦点图菜单节点结果
         */
        void onGetFocusNode(FocusCategory category);
    }

    /**
     * 获取焦点图菜单列表
     */
    public FocusCategoryList getFocusCategorySync(Context context, String categoryCode, boolean cache) {
        FocusCategoryList result = new FocusCategoryList();

        Map<String, String> customHeader = new HashMap<String, String>();
        // The code is sent as given, without the id-or-code check used by the other queries, and
        // up to 100 entries are requested from categoryMenuUrl.
        customHeader.put("categorycode", categoryCode);
        customHeader.put("offset", "0");
        customHeader.put("length", "100");
        DataAcquirer<FocusCategoryList> dataAcquirer = new DataAcquirer<FocusCategoryList>();
        long expiryTime = DataAcquirer.getCacheTime(cache);
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryMenuUrl, customHeader, result, expiryTime);
    }

    public void getFocusCategoryAsync(Context context, final String code, final boolean cache, final FocusListener listener) {
        final Context context2 = context;
        // Reports through onGetFocusCategory only.
        DataRequestThreadPool.submit(new Job() {
            FocusCategoryList categoryList;

            @Override
            protected void run() {
                categoryList = getFocusCategorySync(context2, code, cache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFocusCategory(categoryList);
                }
            }
        });
    }

    /**
     * 取得焦点图菜单节点(分类)
     *
     * @param categoryIdOrCode 焦点图分类id或分类code
     */
    public void getFocusNodeAsync(Context context, final String categoryIdOrCode, final boolean cache, final FocusListener listener) {
        final Context context2 = context;
        // Reports through onGetFocusNode only.
        DataRequestThreadPool.submit(new Job() {
            FocusCategory category;

            @Override
            protected void run() {
                category = getFocusNodeSync(context2, categoryIdOrCode, cache);


            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFocusNode(category);
                }

            }
        });
    }


    /**
     * 取得焦点图菜单节点(分类)
     *
     * @param categoryIdOrCode 焦点图分类id或分类code
     */
    public FocusCategory getFocusNodeSync(Context context, String categoryIdOrCode, boolean cache) {
        FocusCategory result = new FocusCategory();
        // An empty argument returns error code -904 at once, without a request.
        if (TextUtil.isEmpty(categoryIdOrCode)) {
            result.setErrorCode(-904);
            return result;
        }

        Map<String, String> customHeader = new HashMap<String, String>();
        if (TextUtil.isNumeric(categoryIdOrCode)) {
            customHeader.put("categoryid", categoryIdOrCode);
        } else {
            customHeader.put("categorycode", categoryIdOrCode);
        }
        customHeader.put("offset", "0");
        // Requests the first 100 entries from categoryNodeListUrl; id or code is chosen the same
        // way as in getFocusListSync.
        customHeader.put("length", "100");
        DataAcquirer<FocusCategory> dataAcquirer = new DataAcquirer<FocusCategory>();
        long expiryTime = DataAcquirer.getCacheTime(cache);
        return dataAcquirer.acquire(context, ApiEndpoints.getInstance().categoryNodeListUrl, customHeader, result, expiryTime);
    }

}
