/*
 * Drives a per-member recommendation radio: creates it from seed artists, track names or track
 * ids, then fetches look-ahead tracks, reports listening events and tunes it. Creation stores the
 * returned playlist id in preferences under the member id plus "_user_radio". Look-ahead, event
 * reporting and tuning read that stored id and send nothing unless it is positive, so
 * gnCreateRadio must first have succeeded for the member. Plain recommendations need no playlist.
 * Each ...Sync call builds parameters for DataAcquirer, and each ...Async wrapper runs it as a Job
 * on DataRequestThreadPool and reports to a RecommendManagerListener.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.RecommendCreateRadio;
import com.ixderex.music.model.RecommendMusic;
import com.ixderex.music.model.RecommendRegister;
import com.ixderex.music.model.RecommendReportEvent;
import com.ixderex.music.model.RecommendTuningRadio;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

// recommend manager
@Keep
public class RecommendManager {
    public static final String EVENT_ARTIST_DISLIKE = "artist_dislike";

    public static final String EVENT_ARTIST_LIKE = "artist_like";
    public static final String EVENT_TRACK_DISLIKE = "track_dislike";
    public static final String EVENT_TRACK_LIKE = "track_like";
    public static final String EVENT_TRACK_PLAYED = "track_played";
    public static final String EVENT_TRACK_SKIPPED = "track_skipped";
    /**
     * Suffix appended to the member id to form the preferences key that holds that member's radio
     * playlist id.
     */
    private static final String USER_RADIO = "_user_radio";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static RecommendManager instance;
    /**
     * Context captured on first creation and used for preferences and every request.
     */
    private Context mContext;

    private RecommendManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the existing instance without locking. Otherwise it creates the instance under the
     * class lock with a second null check; context arguments after the first creation are ignored.
     */
    protected static RecommendManager getInstance(Context context) {
        if (instance != null) return instance;
        synchronized (RecommendManager.class) {
            if (instance == null) {
                instance = new RecommendManager(context);
            }
        }
        return instance;
    }

    /**
     * Returns true at once if a positive playlist id is already stored for the member, so new
     * seeds never replace an existing radio. Otherwise it registers the member, asks for a
     * 25-track radio from the seeds, stores the returned playlist id and returns the response's
     * availability. Null seeds are left out of the request, but an empty string is still sent.
     */
    private boolean gnCreateRadio(String artists, String tracks, String trackIds) {
        PreferencesHelper preferencesHelper = PreferencesHelper.getPreferences(mContext);
        String userId = SDKEngine.getInstance().getMemberId();
        int playlistId = preferencesHelper.getInt(userId + USER_RADIO);
        boolean available = false;
        if (playlistId > 0) {
            available = true;
        } else {
            // Registration runs first and its response is ignored; only the create request decides
            // the return value.
            gnRegisterUser(userId);
            HashMap<String, String> params = new HashMap<>();
            params.put("memberid", userId);
            params.put("length", "25");
            if (artists != null) {
                params.put("artists", artists);
            }
            if (tracks != null) {
                params.put("tracks", tracks);
            }
            if (trackIds != null) {
                params.put("trackids", trackIds);
            }
            RecommendCreateRadio recommendCreateRadio = new DataAcquirer<RecommendCreateRadio>().acquire(
                    mContext, ApiEndpoints.getInstance().createRadioUrl,
                    params, new RecommendCreateRadio(), DataAcquirer.getCacheTime(false));
            // The id is stored even when it is not positive, and then the next call tries to
            // create again, since only ids above 0 count as existing.
            preferencesHelper.setInt(userId + USER_RADIO, recommendCreateRadio.playlistId);
            available = recommendCreateRadio.isAvailable();
        }
        return available;
    }

    /**
     * Registers the member with the recommendation service; the response object is discarded.
     */
    private void gnRegisterUser(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", userId);
        new DataAcquirer<RecommendRegister>().acquire(mContext,
                ApiEndpoints.getInstance().registerUserUrl, params, new RecommendRegister(), DataAcquirer.getCacheTime(false));
    }

    /**
     * Joins up to num non-empty strings with commas, skipping null or empty entries; {"a", "",
     * "b", "c"} with num 2 gives "a,b". A null array returns null, so gnCreateRadio omits that
     * parameter. An array with no usable entries returns "".
     */
    private String joinStrs(String[] strs, int num) {
        if (strs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String str : strs) {
            if (!TextUtil.isEmpty(str)) {
                sb.append(str).append(",");
                i++;
            }
            if (i >= num) {
                break;
            }
        }
        // nothing appended: no trailing comma to strip
        if (sb.length() == 0) {
            return "";
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Runs gnCreateRadioByIdSync on the request pool and reports the boolean through
     * onCreateRadio.
     */
    public void gnCreateRadioByIdAsync(final String[] artistIds, final String[] ids, final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            boolean created;

            @Override
            protected void run() {
                created = gnCreateRadioByIdSync(artistIds, ids);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onCreateRadio(created);
                }
            }
        });
    }

    /**
     * Needs at least one non-empty array; otherwise it returns false without a request. The first
     * two usable entries of each array are sent, artistName as artists and ids as trackids, and
     * tracks is omitted.
     */
    public boolean gnCreateRadioByIdSync(String[] artistName, String[] ids) {
        if (!CollectionUtil.isEmpty(artistName) || !CollectionUtil.isEmpty(ids)) {
            return gnCreateRadio(joinStrs(artistName, 2), null, joinStrs(ids, 2));
        }
        return false;
    }

    /**
     * Runs gnCreateRadioByNameSync on the request pool; the result arrives through onCreateRadio.
     */
    public void gnCreateRadioByNameAsync(final String[] artistName, final String[] name, final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            boolean created;

            @Override
            protected void run() {
                created = gnCreateRadioByNameSync(artistName, name);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onCreateRadio(created);
                }
            }
        });
    }

    /**
     * Works like gnCreateRadioByIdSync, but the second array is sent as track names (tracks) and
     * trackids is omitted.
     */
    public boolean gnCreateRadioByNameSync(String[] artistName, String[] name) {
        if (!CollectionUtil.isEmpty(artistName) || !CollectionUtil.isEmpty(name)) {
            return gnCreateRadio(joinStrs(artistName, 2), joinStrs(name, 2), null);
        }
        return false;
    }

    /**
     * Runs gnLookAheadSync on the request pool and passes the result to onLookAhead.
     */
    public void gnLookAheadAsync(final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RecommendMusic result;

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onLookAhead(result);
                }
            }

            @Override
            protected void run() {
                result = gnLookAheadSync();
            }
        });
    }

    /**
     * Fetches the next 25 tracks of the member's stored radio. With no positive stored playlist
     * id, no request is made and an empty RecommendMusic is returned.
     */
    public RecommendMusic gnLookAheadSync() {
        PreferencesHelper preferencesHelper = PreferencesHelper.getPreferences(mContext);
        RecommendMusic result = new RecommendMusic();
        int playlistId = preferencesHelper.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);
        if (playlistId > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("memberid", SDKEngine.getInstance().getMemberId());
            params.put("playlistid", String.valueOf(playlistId));
            params.put("length", "25");
            result = new DataAcquirer<RecommendMusic>().acquire(mContext, ApiEndpoints.getInstance().lookAheadUrl,
                    params, result, DataAcquirer.getCacheTime(false));
        }
        return result;
    }

    /**
     * Runs gnRecommandSync on the request pool; the result goes through onLookAhead, because the
     * listener has no separate recommendation callback.
     */
    public void gnRecommandAsync(final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RecommendMusic result;

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onLookAhead(result);
                }
            }

            @Override
            protected void run() {
                result = gnRecommandSync();
            }
        });
    }

    /**
     * Requests 25 general recommendations for the member; unlike the radio calls, it needs no
     * stored playlist id.
     */
    public RecommendMusic gnRecommandSync() {
        RecommendMusic result = new RecommendMusic();
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("length", "25");
        result = new DataAcquirer<RecommendMusic>().acquire(mContext, ApiEndpoints.getInstance().recommendUrl,
                params, result, DataAcquirer.getCacheTime(false));
        return result;
    }

    /**
     * Runs gnReportEventSync on the request pool and passes only the result's isAvailable() to
     * onReportEvent.
     */
    public void gnReportEventAsync(final String eventType, final String[] eventData, final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RecommendReportEvent recommendReportEvent;

            @Override
            protected void run() {
                recommendReportEvent = gnReportEventSync(eventType, eventData);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onReportEvent(recommendReportEvent.isAvailable());
                }
            }
        });
    }

    /**
     * Reports a listening event on the member's radio. An empty event type, empty data or no
     * positive stored playlist id returns a fresh result with no request. At most the first 10
     * non-empty data entries are sent, joined with commas.
     */
    public RecommendReportEvent gnReportEventSync(String eventType, String[] eventData) {
        RecommendReportEvent result = new RecommendReportEvent();
        if (TextUtil.isEmpty(eventType) || CollectionUtil.isEmpty(eventData)) {
            return result;
        }
        int playlistId = PreferencesHelper.getPreferences(mContext)
                .getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);

        if (playlistId > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("memberid", SDKEngine.getInstance().getMemberId());
            params.put("playlistid", String.valueOf(playlistId));
            params.put("eventtype", eventType);
            params.put("eventdata", joinStrs(eventData, 10));
            result = new DataAcquirer<RecommendReportEvent>().acquire(mContext, ApiEndpoints.getInstance().reportEventUrl,
                    params, result, DataAcquirer.getCacheTime(false));
        }
        return result;
    }

    /**
     * Runs gnTuningRadioSync on the request pool and passes the result's isAvailable() to
     * onTuningRadio.
     */
    public void gnTuningRadioAsync(final int popularity, final int similarity, final RecommendManagerListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RecommendTuningRadio recommendTuningRadio;

            @Override
            protected void run() {
                recommendTuningRadio = gnTuningRadioSync(popularity, similarity);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onTuningRadio(recommendTuningRadio.isAvailable());
                }
            }
        });
    }

    /**
     * Retunes the stored radio's popularity and similarity; no request is made without a positive
     * stored playlist id.
     */
    public RecommendTuningRadio gnTuningRadioSync(int popularity, int similarity) {
        PreferencesHelper preferencesHelper = PreferencesHelper.getPreferences(mContext);
        RecommendTuningRadio result = new RecommendTuningRadio();
        int playlistId = preferencesHelper.getInt(SDKEngine.getInstance().getMemberId() + USER_RADIO);
        if (playlistId > 0) {

            // Both values are clamped to 0..1000 before sending, so popularity 1500 becomes 1000
            // and similarity -5 becomes 0.
            if (popularity < 0) popularity = 0;
            if (popularity > 1000) popularity = 1000;
            if (similarity < 0) similarity = 0;
            if (similarity > 1000) similarity = 1000;

            HashMap<String, String> params = new HashMap<>();
            params.put("memberid", SDKEngine.getInstance().getMemberId());
            params.put("playlistid", String.valueOf(playlistId));
            params.put("popularity", String.valueOf(popularity));
            params.put("similarity", String.valueOf(similarity));
            result = new DataAcquirer<RecommendTuningRadio>().acquire(mContext, ApiEndpoints.getInstance().tuningRadioUrl,
                    params, result, DataAcquirer.getCacheTime(false));
        }
        return result;
    }

    /**
     * Callbacks for the async methods: both create variants use onCreateRadio, and both look-ahead
     * and general recommendations use onLookAhead.
     */
    @Keep
    public interface RecommendManagerListener {

        void onCreateRadio(boolean success);

        void onLookAhead(RecommendMusic result);

        void onReportEvent(boolean success);

        void onTuningRadio(boolean success);

    }

}
