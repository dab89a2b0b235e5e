/*
 * Stand-in for the Ximalaya open SDK's request entry (com.ximalaya.ting.android.opensdk, outside
 * code that can't be had): the requests the app makes, answered from the stand-in catalogue
 * ximalaya-catalogue.json on the class path (stubs/data), with the open API's parameter names.
 * Lists are paged by "page" (from 1) and the default page size (setDefaultPagesize, 20 at
 * first); searches match "q" in titles, ignoring case. Callbacks arrive on the main thread; a
 * missing or bad parameter gives onError(100), an unknown id onError(404), a missing catalogue
 * onError(500).
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankAlbumList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankTrackList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CommonRequest {
    private static final String CATALOGUE = "/ximalaya-catalogue.json";
    private static final int BAD_PARAMETER = 100;
    private static final int NOT_FOUND = 404;
    private static final int NO_CATALOGUE = 500;
    private static final Gson GSON = new Gson();
    private static CommonRequest sInstance;
    private static JsonObject sCatalogue;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile int mDefaultPagesize = 20;
    private Context mContext;
    private String mAppSecret;
    private Config mConfig;

    public static synchronized CommonRequest getInstanse() {
        if (sInstance == null) {
            sInstance = new CommonRequest();
        }
        return sInstance;
    }

    /**
     * The context and secret are only stored here and nothing in this stub reads them, unlike the
     * real SDK, which needs its app secret to authenticate requests to the open platform.
     */
    public void init(Context context, String appSecret) {
        mContext = context;
        mAppSecret = appSecret;
    }

    /**
     * The config is stored and never applied in this stub, because no HTTP request is made.
     */
    public void setHttpConfig(Config config) {
        mConfig = config;
    }

    public void setDefaultPagesize(int pageSize) {
        mDefaultPagesize = pageSize;
    }

    public static void getDiscoveryBannerList(Map<String, String> params, IDataCallBack<DiscoveryBannerList> callback) {
        answer(callback, () -> {
            JsonObject result = new JsonObject();
            result.add("bannerList", table("banners"));
            return GSON.fromJson(result, DiscoveryBannerList.class);
        });
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callback) {
        answer(callback, () -> {
            JsonObject result = new JsonObject();
            result.add("categories", table("categories"));
            return GSON.fromJson(result, CategoryList.class);
        });
    }

    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callback) {
        answer(callback, () -> {
            JsonObject result = new JsonObject();
            result.add("tagList", toArray(rows("tags", "categoryId", required(params, "category_id"))));
            return GSON.fromJson(result, TagList.class);
        });
    }

    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callback) {
        answer(callback, () -> {
            String categoryId = required(params, "category_id");
            String tag = params.get("tag_name");
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject album : rows("albums", "categoryId", categoryId)) {
                if (tag == null || tag.isEmpty() || tags(album).contains(tag)) {
                    albums.add(album(album));
                }
            }
            JsonObject result = paged("albums", albums, params, getInstanse().mDefaultPagesize);
            result.addProperty("categoryId", categoryId);
            result.addProperty("tagName", tag);
            return GSON.fromJson(result, AlbumList.class);
        });
    }

    /**
     * The most played albums; like_count, when given, is the page size.
     */
    public static void getGuessLikeAlbum(Map<String, String> params, IDataCallBack<GussLikeAlbumList> callback) {
        answer(callback, () -> {
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject album : rows("albums", null, null)) {
                albums.add(album(album));
            }
            albums.sort((a, b) -> Long.compare(b.get("playCount").getAsLong(), a.get("playCount").getAsLong()));
            int size = number(params, "like_count", getInstanse().mDefaultPagesize);
            return GSON.fromJson(paged("albumList", albums, params, size), GussLikeAlbumList.class);
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
        answer(callback, () -> {
            JsonObject album = row("albums", "id", required(params, "album_id"));
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonObject track : rows("tracks", "albumId", album.get("id").getAsString())) {
                tracks.add(track(track));
            }
            JsonObject result = paged("tracks", tracks, params, getInstanse().mDefaultPagesize);
            result.add("albumId", album.get("id"));
            for (String field : new String[]{"albumTitle", "coverUrlSmall", "coverUrlMiddle", "coverUrlLarge"}) {
                result.add(field, album.get(field));
            }
            return GSON.fromJson(result, TrackList.class);
        });
    }

    public static void getBatchTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callback) {
        answer(callback, () -> {
            List<JsonObject> tracks = new ArrayList<>();
            for (String id : required(params, "ids").split(",")) {
                tracks.add(track(row("tracks", "dataId", id.trim())));
            }
            return GSON.fromJson(paged("tracks", tracks, params, Math.max(1, tracks.size())), BatchTrackList.class);
        });
    }

    /**
     * radio_type 1 national, 2 provincial (province_code required), 3 network.
     */
    public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
        answer(callback, () -> {
            String type = required(params, "radio_type");
            List<JsonObject> radios = rows("radios", "radioType", type);
            if ("2".equals(type)) {
                radios = filter(radios, "provinceCode", required(params, "province_code"));
            }
            return GSON.fromJson(paged("radios", radios, params, getInstanse().mDefaultPagesize), RadioList.class);
        });
    }

    public static void getSearchedRadios(Map<String, String> params, IDataCallBack<RadioList> callback) {
        answer(callback, () -> {
            List<JsonObject> radios = search(rows("radios", null, null), "radioName", required(params, "q"));
            return GSON.fromJson(paged("radios", radios, params, getInstanse().mDefaultPagesize), RadioList.class);
        });
    }

    public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callback) {
        answer(callback, () -> {
            JsonObject result = new JsonObject();
            result.add("provinceList", table("provinces"));
            return GSON.fromJson(result, ProvinceList.class);
        });
    }

    public static void getSchedules(Map<String, String> params, IDataCallBack<ScheduleList> callback) {
        answer(callback, () -> {
            List<JsonObject> schedules = rows("schedules", "radioId", row("radios", "id", required(params, "radio_id"))
                    .get("id").getAsString());
            schedules.sort((a, b) -> a.get("startTime").getAsString().compareTo(b.get("startTime").getAsString()));
            JsonObject result = new JsonObject();
            result.add("scheduleList", toArray(schedules));
            return GSON.fromJson(result, ScheduleList.class);
        });
    }

    public static void getRankList(Map<String, String> params, IDataCallBack<RankList> callback) {
        answer(callback, () -> {
            List<JsonObject> ranks = new ArrayList<>();
            for (JsonObject rank : rows("ranks", "rankType", required(params, "rank_type"))) {
                JsonObject copy = rank.deepCopy();
                copy.remove("ids");
                ranks.add(copy);
            }
            JsonObject result = new JsonObject();
            result.add("rankList", toArray(ranks));
            return GSON.fromJson(result, RankList.class);
        });
    }

    public static void getRankAlbumList(Map<String, String> params, IDataCallBack<RankAlbumList> callback) {
        answer(callback, () -> {
            List<JsonObject> albums = new ArrayList<>();
            for (JsonElement id : rank(params, "album").getAsJsonArray("ids")) {
                albums.add(album(row("albums", "id", id.getAsString())));
            }
            return GSON.fromJson(paged("albums", albums, params, getInstanse().mDefaultPagesize), RankAlbumList.class);
        });
    }

    public static void getRankTrackList(Map<String, String> params, IDataCallBack<RankTrackList> callback) {
        answer(callback, () -> {
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonElement id : rank(params, "track").getAsJsonArray("ids")) {
                tracks.add(track(row("tracks", "dataId", id.getAsString())));
            }
            return GSON.fromJson(paged("tracks", tracks, params, getInstanse().mDefaultPagesize), RankTrackList.class);
        });
    }

    /**
     * The most searched words first; top is how many.
     */
    public static void getHotWords(Map<String, String> params, IDataCallBack<HotWordList> callback) {
        answer(callback, () -> {
            List<JsonObject> words = rows("hotWords", null, null);
            words.sort((a, b) -> Integer.compare(b.get("degree").getAsInt(), a.get("degree").getAsInt()));
            int top = number(params, "top", words.size());
            JsonObject result = new JsonObject();
            result.add("hotWordList", toArray(words.subList(0, Math.max(0, Math.min(top, words.size())))));
            return GSON.fromJson(result, HotWordList.class);
        });
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callback) {
        answer(callback, () -> {
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject album : search(inCategory(params), "albumTitle", required(params, "q"))) {
                albums.add(album(album));
            }
            return GSON.fromJson(paged("albums", albums, params, getInstanse().mDefaultPagesize), SearchAlbumList.class);
        });
    }

    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callback) {
        answer(callback, () -> {
            String q = required(params, "q");
            List<String> albumIds = new ArrayList<>();
            for (JsonObject album : inCategory(params)) {
                albumIds.add(album.get("id").getAsString());
            }
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonObject track : search(rows("tracks", null, null), "trackTitle", q)) {
                if (albumIds.contains(track.get("albumId").getAsString())) {
                    tracks.add(track(track));
                }
            }
            return GSON.fromJson(paged("tracks", tracks, params, getInstanse().mDefaultPagesize), SearchTrackList.class);
        });
    }

    public static void getComlumnDetail(Map<String, String> params, IDataCallBack<ColumnDetail> callback) {
        answer(callback, () -> {
            JsonObject column = row("columns", "id", required(params, "id"));
            boolean albums = column.get("columnContentType").getAsInt() == 1;
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement id : column.getAsJsonArray("ids")) {
                items.add(albums ? album(row("albums", "id", id.getAsString()))
                        : track(row("tracks", "dataId", id.getAsString())));
            }
            JsonObject result = paged(albums ? "albumList" : "trackList", items, params, getInstanse().mDefaultPagesize);
            for (String field : new String[]{"id", "title", "columnContentType"}) {
                result.add(field, column.get(field));
            }
            return GSON.fromJson(result, albums ? ColumnDetailAlbum.class : ColumnDetailTrack.class);
        });
    }

    private interface Request<T> {
        T run() throws RequestException;
    }

    private static class RequestException extends Exception {
        final int mCode;

        RequestException(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    /**
     * The catalogue lookup runs at once on the calling thread, and only the callback is posted to
     * the main thread, unlike the real SDK, which performs the request over the network.
     */
    private static <T> void answer(final IDataCallBack<T> callback, Request<T> request) {
        Runnable reply;
        try {
            final T result = request.run();
            reply = () -> callback.onSuccess(result);
        } catch (final RequestException e) {
            reply = () -> callback.onError(e.mCode, e.getMessage());
        }
        getInstanse().mMainHandler.post(reply);
    }

    private static synchronized JsonObject catalogue() throws RequestException {
        if (sCatalogue == null) {
            InputStream in = CommonRequest.class.getResourceAsStream(CATALOGUE);
            if (in == null) {
                throw new RequestException(NO_CATALOGUE, "no catalogue " + CATALOGUE);
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                sCatalogue = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                throw new RequestException(NO_CATALOGUE, e.toString());
            }
        }
        return sCatalogue;
    }

    private static JsonArray table(String name) throws RequestException {
        return catalogue().getAsJsonArray(name);
    }

    /**
     * The rows of a table whose field equals value; all rows when field is null.
     */
    private static List<JsonObject> rows(String name, String field, String value) throws RequestException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(name)) {
            rows.add(row.getAsJsonObject());
        }
        return field == null ? rows : filter(rows, field, value);
    }

    private static List<JsonObject> filter(List<JsonObject> rows, String field, String value) {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                matches.add(row);
            }
        }
        return matches;
    }

    private static JsonObject row(String name, String field, String value) throws RequestException {
        List<JsonObject> rows = rows(name, field, value);
        if (rows.isEmpty()) {
            throw new RequestException(NOT_FOUND, name + " " + value + " not found");
        }
        return rows.get(0);
    }

    private static List<JsonObject> search(List<JsonObject> rows, String field, String q) {
        String needle = q.toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.get(field).getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(row);
            }
        }
        return matches;
    }

    /**
     * Albums of category_id; all albums when it is missing or 0.
     */
    private static List<JsonObject> inCategory(Map<String, String> params) throws RequestException {
        String categoryId = params.get("category_id");
        return categoryId == null || "0".equals(categoryId) ? rows("albums", null, null)
                : rows("albums", "categoryId", categoryId);
    }

    private static JsonObject rank(Map<String, String> params, String contentType) throws RequestException {
        JsonObject rank = row("ranks", "rankKey", required(params, "rank_key"));
        if (!contentType.equals(rank.get("rankContentType").getAsString())) {
            throw new RequestException(BAD_PARAMETER, "rank " + rank.get("rankKey").getAsString() + " holds no " + contentType);
        }
        return rank;
    }

    private static List<String> tags(JsonObject album) {
        return Arrays.asList(album.get("tagNames").getAsString().split(","));
    }

    private static JsonObject album(JsonObject row) throws RequestException {
        JsonObject album = row.deepCopy();
        album.addProperty("includeTrackCount", rows("tracks", "albumId", row.get("id").getAsString()).size());
        return album;
    }

    /**
     * A track with its album (and the album's covers and announcer where it has none of its own).
     */
    private static JsonObject track(JsonObject row) throws RequestException {
        JsonObject track = row.deepCopy();
        JsonObject album = row("albums", "id", track.remove("albumId").getAsString());
        JsonObject subordinated = new JsonObject();
        subordinated.add("id", album.get("id"));
        subordinated.add("albumTitle", album.get("albumTitle"));
        subordinated.add("coverUrlSmall", album.get("coverUrlSmall"));
        track.add("subordinatedAlbum", subordinated);
        for (String field : new String[]{"coverUrlSmall", "coverUrlMiddle", "coverUrlLarge", "announcer"}) {
            if (!track.has(field)) {
                track.add(field, album.get(field));
            }
        }
        return track;
    }

    private static String required(Map<String, String> params, String name) throws RequestException {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new RequestException(BAD_PARAMETER, "parameter " + name + " is required");
        }
        return value.trim();
    }

    private static int number(Map<String, String> params, String name, int fallback) throws RequestException {
        String value = params.get(name);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new RequestException(BAD_PARAMETER, "parameter " + name + " is not a number");
        }
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static JsonObject paged(String name, List<JsonObject> rows, Map<String, String> params, int pageSize)
            throws RequestException {
        int size = Math.max(1, pageSize);
        int page = Math.max(1, number(params, "page", 1));
        int from = Math.min(rows.size(), (page - 1) * size);
        JsonObject result = new JsonObject();
        result.add(name, toArray(rows.subList(from, Math.min(rows.size(), from + size))));
        result.addProperty("totalCount", rows.size());
        result.addProperty("totalPage", (rows.size() + size - 1) / size);
        result.addProperty("currentPage", page);
        return result;
    }
}
