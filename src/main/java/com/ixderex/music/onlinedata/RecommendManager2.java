/*
 * Wraps the recommendation web calls (similar or private radio, daily picks, radio creation and
 * event reporting) behind a lazily created singleton. Each Sync method builds a parameter map from
 * the current member id and, where relevant, a playlist id kept in preferences, then hands it to
 * DataAcquirer with the matching ApiEndpoints URL. Each Async method submits a Job whose run()
 * calls the Sync counterpart and whose onPostRun() passes the stored result to the listener.
 * Within this class only tirCreateRadioSync writes the per-member playlist id, so until it has
 * stored a positive id, both radio calls return error 22005 without any request.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.model.RecommendCreateRadio;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.model.RecommendReportEvent;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

@Keep
public class RecommendManager2 {
    private static final String TAG = RecommendManager2.class.getSimpleName();
    /**
     * Codes sent as the actiontype parameter by tirReportEventSync; the aliases share values, so
     * RED_HEART and COLLECT both send 4, and DUSTBIN and DELETE both send 6.
     */
    public static final int ACTION_BROWSE = 1;
    public static final int ACTION_PLAY = 2;
    public static final int ACTION_DOWNLOAD = 3;
    public static final int ACTION_COLLECT = 4;
    public static final int ACTION_RED_HEART = ACTION_COLLECT;
    public static final int ACTION_NEXT = 5;
    public static final int ACTION_DELETE = 6;
    public static final int ACTION_DUSTBIN = ACTION_DELETE;
    public static final int ACTION_CANCEL_COLLECT = 7;
    public static final int ACTION_CANCEL_RED_HEART = ACTION_CANCEL_COLLECT;

    // Preference key suffix; the full key is prefixed with the member id
    private static final String USER_RADIO = "tir_user_radio";

    /**
     * Created once; the Context of the first getInstance call is kept for the life of the process,
     * and Context arguments of later calls are ignored.
     */
    private static RecommendManager2 instance;

    private Context mContext;

    private RecommendManager2(Context c) {
        mContext = c;
    }

    /**
     * The null check is repeated inside the class lock so that two threads racing on the first
     * call still end up with one shared instance.
     */
    protected static RecommendManager2 getInstance(Context c) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (RecommendManager2.class) {
                if (instance == null) {
                    instance = new RecommendManager2(c);
                }

                return instance;
            }
        }
    }

    /**
     * The result goes to onPrivateRadio, the same callback tirPrivateRadioAsync uses, so a
     * listener shared by both calls cannot tell which request answered.
     */
    public void tirAlikeRadioAsync(final int categoryId, final int length,
                                   final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            // Written by run() on the pool thread and read by onPostRun(), so it depends on the
            // Job calling run() before onPostRun().
            RecommendMusic result;

            @Override
            protected void run() {
                (result) = tirAlikeRadioSync(categoryId, length);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPrivateRadio(result);
                }
            }
        });
    }

    /**
     * The playlist id is read under the member id followed by "tir_user_radio", e.g. member "123"
     * gives key "123tir_user_radio"; a stored value of zero or below yields error 22005 and no
     * network request.
     */
    public RecommendMusic tirAlikeRadioSync(int categoryId, int length) {
        RecommendMusic result = new RecommendMusic();
        final PreferencesHelper preferences = PreferencesHelper.getPreferences(mContext);
        final String userRadio = SDKEngine.getInstance().getMemberId() + USER_RADIO;
        int playlistId = preferences.getInt(userRadio);

        if (playlistId <= 0) {
            result.setErrorCode(22005);
            result.setErrorDescription("PlaylistId is not exists");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("memberid", SDKEngine.getInstance().getMemberId());

            // A categoryId of zero or below leaves out cid entirely; tirPrivateRadioSync relies on
            // this by passing -1.
            if (categoryId > 0) {
                params.put("cid", String.valueOf(categoryId));
            }

            params.put("playlistid", String.valueOf(playlistId));
            params.put("length", String.valueOf(length));

            DataAcquirer<RecommendMusic> acquirer = new DataAcquirer<RecommendMusic>();

            // The prefilled result is handed to acquire and then replaced by whatever acquire
            // returns.
            result = acquirer.acquire(mContext, ApiEndpoints.getInstance().tirGuessRadioUrl, params, result,
                    DataAcquirer.getCacheTime(false));
        }

        return result;
    }


    public void tirCreateRadioAsync(final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            boolean result;

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onCreateRadio(result);
                }
            }

            @Override
            protected void run() {
                result = tirCreateRadioSync();
            }
        });
    }

    /**
     * Returns false without a request when no user is logged in, and true without a request when a
     * positive playlist id is already stored for this member.
     */
    public boolean tirCreateRadioSync() {
        boolean result = false;

        final PreferencesHelper preferences = PreferencesHelper.getPreferences(mContext);
        final String memberId = SDKEngine.getInstance().getMemberId();
        final String userRadio = memberId + USER_RADIO;

        if (SDKEngine.getInstance().isLogin()) {
            if (preferences.getInt(userRadio) > 0) {
                result = true;
            } else {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("memberid", memberId);

                DataAcquirer<RecommendCreateRadio> acquirer = new DataAcquirer<RecommendCreateRadio>();

                RecommendCreateRadio createRadio = acquirer.acquire(mContext, ApiEndpoints.getInstance().tirCreateRadioUrl,
                        params, new RecommendCreateRadio(), DataAcquirer.getCacheTime(false));
                // The returned playlistId is stored even when isAvailable() is false; if it is
                // zero or below, the next call sees no stored radio and requests creation again.
                preferences.setInt(userRadio, createRadio.playlistId);
                result = createRadio.isAvailable();
            }
        }

        return result;
    }

    public void tirDailyRcmdAsync(final int length, final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RecommendMusic result;

            @Override
            protected void run() {
                (result) = tirDailyRcmdSync(length);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onDailyRcmd(result);
                }
            }
        });
    }

    /**
     * Needs no stored playlist id, unlike the radio calls, and sends only the member id and
     * length.
     */
    public RecommendMusic tirDailyRcmdSync(int length) {
        RecommendMusic result = new RecommendMusic();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("length", String.valueOf(length));

        DataAcquirer<RecommendMusic> acquirer = new DataAcquirer<RecommendMusic>();

        result = acquirer.acquire(mContext, ApiEndpoints.getInstance().tirDailyRecommendUrl, params, result,
                DataAcquirer.getCacheTime(false));

        return result;
    }

    public void tirPrivateRadioAsync(final int length, final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RecommendMusic result;

            @Override
            protected void run() {
                (result) = tirPrivateRadioSync(length);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onPrivateRadio(result);
                }
            }
        });
    }

    /**
     * Same request as tirAlikeRadioSync, minus the category filter.
     */
    public RecommendMusic tirPrivateRadioSync(int length) {
        return tirAlikeRadioSync(-1, length);
    }

    public void tirReportEventAsync(final String sceneId, final String[] itemIds, final int actionType,
                                   final String traceId, final RecommendManagerListener listener) {
        // Event reports use MinPriorityThreadPool, while the fetch and create calls go through
        // DataRequestThreadPool.
        MinPriorityThreadPool.submit(new Job() {
            RecommendReportEvent result;

            @Override
            protected void run() {
                (result) = tirReportEventSync(sceneId, itemIds, actionType, traceId);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onReportEvent(result);
                }
            }
        });
    }

    /**
     * An empty sceneId or a null or empty itemIds array sets error 22005 and returns without a
     * request; the playlist id is sent only when a positive one is stored.
     */
    public RecommendReportEvent tirReportEventSync(String sceneId, String[] itemIds, int actionType,
                                                   String traceId) {
        RecommendReportEvent result = new RecommendReportEvent();
        HashMap<String, String> params = new HashMap<String, String>();


        if (TextUtil.isEmpty(sceneId)) {
            result.setErrorCode(22005);
            result.setErrorDescription("sceneid is not exists");
        } else {
            params.put("sceneid", String.valueOf(sceneId));
            final PreferencesHelper preferences = PreferencesHelper.getPreferences(mContext);

            params.put("memberid", SDKEngine.getInstance().getMemberId());

            int playlistId = preferences.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);

            if (playlistId > 0) {
                params.put("playlistid", String.valueOf(playlistId));
            }

            if (itemIds != null && itemIds.length != 0) {
                StringBuilder sb = new StringBuilder();

                // Each id gets a leading separator, e.g. {"a","b"} builds ";a;b", and deleting
                // index 0 gives "a;b"; the array is known to be non-empty here, so that first
                // character always exists.
                for (String s : itemIds) {
                    sb.append(";").append(s);
                }

                sb.deleteCharAt(0);

                params.put("itemids", sb.toString());
                params.put("actiontype", String.valueOf(actionType));

                // String.valueOf turns a null traceId into the text "null" rather than leaving the
                // parameter out.
                params.put("traceid", String.valueOf(traceId));

                DataAcquirer<RecommendReportEvent> acquirer = new DataAcquirer<RecommendReportEvent>();

                result = acquirer.acquire(mContext, ApiEndpoints.getInstance().tirReportEventUrl, params, result,
                        DataAcquirer.getCacheTime(false));
            } else {
                result.setErrorCode(22005);
                result.setErrorDescription("ItemIds is null");
            }
        }

        return result;
    }

    /**
     * Callbacks are called from each Job's onPostRun(); every Async method calls exactly one of
     * them and only when a listener was passed.
     */
    @Keep
    public interface RecommendManagerListener {
        void onPrivateRadio(RecommendMusic rcmdMusic);

        void onDailyRcmd(RecommendMusic rcmdMusic);

        void onCreateRadio(boolean isCreate);

        void onReportEvent(RecommendReportEvent reportEvent);
    }
}
