/*
 * Fetches online radio, channel, category and favourite-song data. Each request builds a parameter
 * map and passes it, with an endpoint from ApiEndpoints, to DataAcquirer, which returns the filled
 * model. Each public ...Sync method makes the blocking request. The matching ...Async method wraps
 * it in a Job submitted to DataRequestThreadPool: run stores the result in a field and onPostRun
 * hands it to the listener. Invalid input and failures come back as error codes set on the
 * returned model, not as exceptions. One shared instance, created by getInstance, supplies the
 * Context used by most requests.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.helper.MusicHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Channel;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.Radio;
import com.ixderex.music.model.RadioList;
import com.ixderex.music.model.ServRadio;
import com.ixderex.music.model.VirtualObject;
import com.ixderex.utils.CollectionUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// radio manager
@Keep
public class RadioManager {
    /**
     * Category codes exposed to callers; RADIO_PUBLIC_CHANNEL and RADIO_ARTIST_CHANNEL hold the
     * same values that getRadioListSync sends as literals.
     */
    public static final String CATEGORY_MENU = "Group_Radio";
    public static final String RADIO_ARTIST_CHANNEL = "Genre_Radio_Artist";
    /**
     * Action codes that radioAction compares case-insensitively to choose add-favourite,
     * remove-favourite or play-next handling.
     */
    public static final String RADIO_PLAYACTION_ADDFAVORIVATE = "4"; // 加喜欢
    public static final String RADIO_PLAYACTION_CANCELFAVORIVATE = "5"; // 取消喜欢
    public static final String RADIO_PLAYACTION_PLAY_NEXT = "2"; // next play
    public static final String RADIO_PUBLIC_CHANNEL = "Genre_Radio_Public";
    /**
     * Single shared instance, set once by getInstance.
     */
    private static RadioManager instance;
    private final String SERV_NAME = "private";
    /**
     * Context captured when the instance is first created; later getInstance calls do not replace
     * it.
     */
    private Context mContext;

    private RadioManager() {
    }

    private RadioManager(Context context) {
        this.mContext = context;
    }

    /**
     * Adds the given id to the member's favourites with library id -1. The userid argument is sent
     * as objids, and radioAction passes a music id here. An empty id returns error -904 without
     * any request. The trailing 3 goes to the same DataAcquirer overload that delCloundSong uses.
     */
    private VirtualObject addCloundSong(Context context, String userid, String type) {
        VirtualObject object = new VirtualObject();
        if (TextUtil.isEmpty(userid)) {
            object.setErrorCode(-904);
            return object;
        }
        // normal request
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("libid", "-1");
        params.put("objtype", type);
        params.put("objids", userid);
        object = new DataAcquirer<VirtualObject>().acquire(context, ApiEndpoints.getInstance().addFavouriteUrl,
                params, object, DataAcquirer.getCacheTime(false), 3);
        return object;
    }

    /**
     * Mirrors addCloundSong against the delete-favourite endpoint, with the same parameters and
     * the same -904 early return for an empty id.
     */
    private VirtualObject delCloundSong(Context context, String userid, String type) {
        VirtualObject object = new VirtualObject();
        if (TextUtil.isEmpty(userid)) {
            object.setErrorCode(-904);
            return object;
        }
        // normal request
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("objtype", type);
        params.put("objids", userid);
        params.put("libid", "-1");
        object = new DataAcquirer<VirtualObject>().acquire(context, ApiEndpoints.getInstance().deleteFavouriteUrl,
                params, object, DataAcquirer.getCacheTime(false), 3);
        return object;
    }

    /**
     * Builds the favourite radio from the member's first 1000 favourite songs (page 1, no cache)
     * through getCloundSongs. If the current user has no library id, it returns error -1000 and
     * makes no request. Only the item list is copied into the ServRadio; the song list's error
     * code is not carried over.
     */
    private ServRadio getFavorivateRadio(Context context) {
        ServRadio result = new ServRadio();
        boolean valid = isValid(context);
        if (!valid) {
            result.setErrorCode(-1000);
            return result;
        }
        MusicList list = getCloundSongs(mContext, 1, 1000, false);
        result.setItems(list.mItems);
        return result;
    }

    /**
     * Returns the existing instance without locking. Otherwise it creates the instance under the
     * class lock, and the second null check makes two racing first callers share one object. The
     * context argument only matters on that first creation.
     */
    protected static RadioManager getInstance(Context context) {
        if (instance != null) return instance;
        synchronized (RadioManager.class) {
            if (instance == null) instance = new RadioManager(context);
        }
        return instance;
    }

    /**
     * Requests the first 20 recommended radio entries, identified by the device IMEI read from the
     * given context. The fresh ServRadio is passed to DataAcquirer as the object to fill.
     */
    private ServRadio getServRadio(Context context, boolean useCache) {
        ServRadio result = new ServRadio();
        String uid = DeviceId.getIMEI(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("offset", "0");
        params.put("length", "20");
        result = new DataAcquirer<ServRadio>().acquire(mContext, ApiEndpoints.getInstance().categoryRecommendRadioUrl,
                params, result, DataAcquirer.getCacheTime(useCache));
        return result;
    }

    /**
     * A user counts as valid when the current SDK user has a non-empty library id; the context
     * argument is not used.
     */
    private boolean isValid(Context context) {
        String logininfo = SDKEngine.getInstance().getUser().getLibraryID();
        return !TextUtil.isEmpty(logininfo);
    }

    /**
     * Dispatches a play action: "4" adds musicid to favourites, "5" removes it, and "2" sets code
     * 50000 directly without a request. Whenever the resulting code is 50000, from any branch, the
     * favourite radio is loaded into the result. The result's code and description are then
     * overwritten with the action's, so type "2" returns the favourite items with code 50000. Any
     * other type keeps a fresh VirtualObject's defaults.
     */
    private ServRadio radioAction(Context context, String musicid, String type) {
        ServRadio result = new ServRadio();
        boolean valid = isValid(context);
        if (!valid) {
            result.setErrorCode(-1000);
            return result;
        }
        VirtualObject virtual = new VirtualObject();
        if (RADIO_PLAYACTION_ADDFAVORIVATE.equalsIgnoreCase(type)) {
            virtual = addCloundSong(context, musicid, "music");
        } else if (RADIO_PLAYACTION_CANCELFAVORIVATE.equalsIgnoreCase(type)) {
            virtual = delCloundSong(context, musicid, "music");
        } else if (RADIO_PLAYACTION_PLAY_NEXT.equalsIgnoreCase(type)) {
            virtual.setErrorCode(50000);
        }
        if (virtual.getErrorCode() == 50000) {
            result = getFavorivateRadio(context);
        }
        result.setErrorCode(virtual.getErrorCode());
        result.setErrorDescription(virtual.getErrorDescription());
        return result;
    }

    /**
     * Runs getArtistChannelSync on the request pool and delivers the Channel through
     * onGetArtistChannel; a null listener drops the result.
     */
    @Deprecated
    public void getArtistChannelAsync(final long id, final int pageType, final int pageNo, final boolean useCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel channel;

            @Override
            protected void run() {
                channel = getArtistChannelSync(id, pageType, pageNo, useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetArtistChannel(channel);
                }
            }
        });
    }

    /**
     * Sends the same request as getChannelSync (same endpoint, categoryid, offset and length);
     * only the argument order differs.
     */
    @Deprecated
    public Channel getArtistChannelSync(long id, int pageType, int pageNo, boolean useCache) {
        Channel result = new Channel();
        if (pageNo <= 0) {
            result.setErrorCode(-904);
            result.setErrorDescription("pageNo error,make sure >= 1");
            return result;
        }
        int pageSize = MusicHelper.getPageSize(pageType);
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", String.valueOf(id));
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        result = new DataAcquirer<Channel>().acquire(mContext, ApiEndpoints.getInstance().categoryItemUrl,
                params, result, DataAcquirer.getCacheTime(useCache));
        return result;
    }

    /**
     * Submits getChannelSync to DataRequestThreadPool. run stores the Channel in a field and
     * onPostRun reads it back, so delivery relies on the pool calling onPostRun after run. A null
     * listener simply drops the result.
     */
    public void getChannelAsync(final int id, final int pageNo, final int pageType, final boolean useCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel channel;

            @Override
            protected void run() {
                channel = getChannelSync(id, pageNo, pageType, useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetChannel(channel);
                }
            }
        });
    }

    /**
     * Fetches one page of a category's items. pageNo starts at 1; zero or a negative value gives
     * error -904 without a request. The page size comes from the page type, and offset = (pageNo -
     * 1) * pageSize, so pageNo 3 with size 20 requests offset 40, length 20.
     */
    public Channel getChannelSync(int id, int pageNo, int pageType, boolean useCache) {
        Channel result = new Channel();
        if (pageNo <= 0) {
            result.setErrorCode(-904);
            result.setErrorDescription("pageNo error,make sure >= 1");
            return result;
        }
        int pageSize = MusicHelper.getPageSize(pageType);
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", String.valueOf(id));
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        result = new DataAcquirer<Channel>().acquire(mContext, ApiEndpoints.getInstance().categoryItemUrl,
                params, result, DataAcquirer.getCacheTime(useCache));
        return result;
    }

    /**
     * Loads one page of the member's favourite songs, then resolves them in a second request. The
     * ids are joined with commas and passed to getItemInfo, and the returned list is
     * getItemInfo's, not the favourite list. pageNo below 1 or a negative pageSize gives error
     * -904 without a request; pageSize 0 is accepted.
     */
    public MusicList getCloundSongs(Context context, int pageNo, int pageSize, boolean useCache) {
        MusicList list = new MusicList();
        MusicList reall = new MusicList();
        if (pageNo < 1 || pageSize < 0) {
            list.setErrorCode(-904);
            return list;
        }
        // normal request
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", SDKEngine.getInstance().getMemberId());
        params.put("objtype", "music");
        params.put("time", "0");
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        list = new DataAcquirer<MusicList>().acquire(context, ApiEndpoints.getInstance().getFavouriteUrl,
                params, list, DataAcquirer.getCacheTime(useCache));
        List<Music> musics = list.mItems;
        StringBuilder ids = new StringBuilder();
        // Builds the id string and skips entries with an empty id; for example ids "a", "b", "c"
        // become "a,b,c". If the favourite list is null or yields no ids, the string is empty and
        // getItemInfo reports -800.
        if (musics != null)
            for (int i = 0; i < musics.size(); i++) {
                Music tempmusic = musics.get(i);
                String id = tempmusic.mId;
                if (!TextUtil.isEmpty(id)) {
                    ids.append(id);
                } else {
                    continue;
                }
                if (i == musics.size() - 1) {
                    break;
                }
                ids.append(",");
            }
        reall = getItemInfo(context, ids.toString());
        return reall;
    }

    /**
     * Runs getFavorivateRadio on the request pool and passes the ServRadio to
     * onGetFavorivateRadio.
     */
    public void getFavorivateRadioAsync(final Context context, final ServRadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            ServRadio favoriteRadio;

            @Override
            protected void run() {
                favoriteRadio = getFavorivateRadio(context);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetFavorivateRadio(favoriteRadio);
                }
            }
        });
    }

    /**
     * Looks up full item info for a comma-separated id list. An empty or null id string returns
     * error -800 with description "no data" and makes no request. Otherwise the fixed value 3L is
     * passed where other calls pass getCacheTime(...).
     */
    public MusicList getItemInfo(Context context, String songid) {
        MusicList list = new MusicList();
        if (TextUtils.isEmpty(songid)) {
            list.setErrorCode(-800);
            list.setErrorDescription("no data");
            return list;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("itemid", songid);
        list = new DataAcquirer<MusicList>().acquire(context, ApiEndpoints.getInstance().itemInfoUrl,
                params, list, 3L);
        return list;
    }

    /**
     * Runs getPublicChannelSync on the request pool and delivers the Channel through
     * onGetPublicChannel.
     */
    @Deprecated
    public void getPublicChannelAsync(final long id, final int pageType, final int pageNo, final boolean useCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel channel;

            @Override
            protected void run() {
                channel = getPublicChannelSync(id, pageType, pageNo, useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetPublicChannel(channel);
                }
            }
        });
    }

    /**
     * Sends the same request as getChannelSync: categoryid, paged offset and length against
     * categoryItemUrl, with error -904 for pageNo below 1.
     */
    @Deprecated
    public Channel getPublicChannelSync(long id, int pageType, int pageNo, boolean useCache) {
        Channel result = new Channel();
        if (pageNo <= 0) {
            result.setErrorCode(-904);
            result.setErrorDescription("pageNo error,make sure >= 1");
            return result;
        }
        int pageSize = MusicHelper.getPageSize(pageType);
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", String.valueOf(id));
        params.put("offset", String.valueOf((pageNo - 1) * pageSize));
        params.put("length", String.valueOf(pageSize));
        result = new DataAcquirer<Channel>().acquire(mContext, ApiEndpoints.getInstance().categoryItemUrl,
                params, result, DataAcquirer.getCacheTime(useCache));
        return result;
    }

    /**
     * Runs getRadioSync on the request pool and delivers the Radio through onGetRadio.
     */
    public void getRadioAsync(final String id, final boolean useCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Radio radio;

            @Override
            protected void run() {
                radio = getRadioSync(id, useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetRadio(radio);
                }
            }
        });
    }

    /**
     * Runs getRadioCategorySync on the request pool; the list arrives through onGetRadioList, the
     * same callback that getRadioListAsync uses.
     */
    public void getRadioCategoryAsync(final String categoryCode, final boolean useCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RadioList radioList;

            @Override
            protected void run() {
                radioList = getRadioCategorySync(categoryCode, useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetRadioList(radioList);
                }
            }
        });
    }

    /**
     * Fetches up to 100 menu entries for the given category code from offset 0; the code is sent
     * as given, with no empty check.
     */
    public RadioList getRadioCategorySync(String categoryCode, boolean useCache) {
        RadioList result = new RadioList();
        HashMap<String, String> params = new HashMap<>();
        params.put("categorycode", categoryCode);
        params.put("offset", "0");
        params.put("length", "100");
        result = new DataAcquirer<RadioList>().acquire(mContext, ApiEndpoints.getInstance().categoryMenuUrl,
                params, result, DataAcquirer.getCacheTime(useCache));
        return result;
    }

    /**
     * Runs getRadioListSync on the request pool and delivers the list through onGetRadioList.
     */
    @Deprecated
    public void getRadioListAsync(final boolean useCache, final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RadioList radioList;

            @Override
            protected void run() {
                radioList = getRadioListSync(useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetRadioList(radioList);
                }
            }
        });
    }

    /**
     * Combines two station requests, public then artist, into one RadioList. Each Radio is kept
     * only if it is non-null and has items, so the list holds zero, one or two entries.
     */
    @Deprecated
    public RadioList getRadioListSync(boolean useCache) {
        List<Radio> radios = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("categorycode", "Genre_Radio_Public");
        params.put("offset", "0");
        params.put("length", "100");
        Radio publicRadio = new DataAcquirer<Radio>().acquire(mContext, ApiEndpoints.getInstance().categoryStationUrl,
                params, new Radio(), DataAcquirer.getCacheTime(useCache));
        if (publicRadio != null && !CollectionUtil.isEmpty(publicRadio.mItems)) {
            radios.add(publicRadio);
        }

        // The params map is reused: only categorycode is overwritten, and offset 0 and length 100
        // carry over from the first request.
        params.put("categorycode", "Genre_Radio_Artist");
        Radio artistRadio = new DataAcquirer<Radio>().acquire(mContext, ApiEndpoints.getInstance().categoryStationUrl,
                params, new Radio(), DataAcquirer.getCacheTime(useCache));
        if (artistRadio != null && !CollectionUtil.isEmpty(artistRadio.mItems)) {
            radios.add(artistRadio);
        }
        RadioList radioList = new RadioList();
        // The list's code is set here, not taken from either response: 50000 when at least one
        // radio was kept, -800 when none was.
        if (!CollectionUtil.isEmpty(radios)) {
            radioList.setErrorCode(50000);
        } else {
            radioList.setErrorCode(-800);
        }
        radioList.setItems(radios);
        return radioList;
    }

    /**
     * Fetches up to 100 stations for a category. A numeric id is sent as categoryid and anything
     * else as categorycode: "12" becomes categoryid=12, while "Genre_Radio_Public" becomes
     * categorycode. An empty id returns error -904 without a request.
     */
    public Radio getRadioSync(String id, boolean useCache) {
        Radio result = new Radio();
        if (TextUtil.isEmpty(id)) {
            result.setErrorCode(-904);
            return result;
        }

        HashMap<String, String> params = new HashMap<>();
        if (TextUtil.isNumeric(id)) {
            params.put("categoryid", id);
        } else {
            params.put("categorycode", id);
        }
        params.put("offset", "0");
        params.put("length", "100");
        result = new DataAcquirer<Radio>().acquire(mContext, ApiEndpoints.getInstance().categoryStationUrl,
                params, result, DataAcquirer.getCacheTime(useCache));
        return result;
    }

    /**
     * Runs getServRadio on the request pool with the given context and delivers the result through
     * onGetServRadio.
     */
    public void getServRadioAsync(final Context context, final boolean useCache, final ServRadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            ServRadio servRadio;

            @Override
            protected void run() {
                servRadio = getServRadio(context, useCache);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onGetServRadio(servRadio);
                }
            }
        });
    }

    /**
     * @param context
     * @param musicid
     * @param type    2: next play 4：加喜欢 5：取消喜欢
     * @param listener
     */
    public void radioPlayAction(final Context context, final String musicid, final String type, final ServRadioListener listener) {
        // Runs radioAction on the request pool; onRadioAction receives a ServRadio whose error
        // code comes from the action, not from the favourite-list load.
        DataRequestThreadPool.submit(new Job() {
            ServRadio servRadio;

            @Override
            protected void run() {
                servRadio = radioAction(context, musicid, type);
            }

            @Override
            public void onPostRun() {
                if (listener != null) {
                    listener.onRadioAction(servRadio);
                }
            }
        });
    }

    /**
     * Callbacks for the async methods that return a ServRadio: favourite radio, recommended radio
     * and play actions.
     */
    @Keep
    public interface ServRadioListener {

        void onGetFavorivateRadio(ServRadio favoriteRadio);

        void onGetServRadio(ServRadio servRadio);

        void onRadioAction(ServRadio servRadio);

    }

    /**
     * Callbacks for the channel, radio and radio-list async methods; onGetRadioList serves both
     * getRadioCategoryAsync and getRadioListAsync.
     */
    @Keep
    public interface RadioListener {
        void onGetArtistChannel(Channel channel);

        void onGetChannel(Channel channel);

        void onGetPublicChannel(Channel channel);

        void onGetRadio(Radio radio);

        void onGetRadioList(RadioList radioList);
    }

}
