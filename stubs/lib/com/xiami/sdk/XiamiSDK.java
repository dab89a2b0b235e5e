/*
 * Stand-in for the Xiami music SDK (com.xiami.sdk, outside code that can't be had): the one call
 * the app makes, xiamiSDKRequest(method, params), answered from the stand-in catalogue
 * xiami-catalogue.json on the class path (stubs/data). A reply is the SDK's envelope
 * {"state":0,"data":...}; an id the catalogue lacks gives state 1 and no data. Lists are paged by
 * "page" (from 1) and "limit" (20 unless given); searches match "key" in names, ignoring case. A
 * song's listen_file is sent as the Base64 of its address, which Encryptor.decryptUrl undoes.
 * An unknown method or a missing id throws ResponseErrorException; a missing catalogue throws
 * IOException.
 */
package com.xiami.sdk;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiami.core.exceptions.AuthExpiredException;
import com.xiami.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class XiamiSDK {
    private static final String CATALOGUE = "/xiami-catalogue.json";
    private static final int DEFAULT_LIMIT = 20;
    private static JsonObject sCatalogue;

    /**
     * This stub ignores the context, app key and secret, and no later request depends on them,
     * unlike the real SDK, which needs its key and secret to authenticate calls to the service.
     */
    public XiamiSDK(Context context, String appKey, String appSecret) {
    }

    public String xiamiSDKRequest(String method, HashMap<String, Object> params)
            throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        JsonObject c = catalogue();
        JsonElement data;
        switch (method) {
            case "recommend.daily-songs":
                data = paged("songs", songs(filter(c, "songs", "available", "true")), params);
                break;
            case "rank.promotion-albums": {
                String type = string(params, "type", "all");
                List<JsonObject> albums = "all".equals(type) ? all(c, "albums") : filter(c, "albums", "language", type);
                albums.sort((a, b) -> b.get("gmt_publish").getAsString().compareTo(a.get("gmt_publish").getAsString()));
                data = paged("albums", withArtists(albums), params);
                break;
            }
            case "mobile.sdk-image":
                data = c.get("banners");
                break;
            case "collect.recommend":
                data = paged("collects", collects(all(c, "collects")), params);
                break;
            case "collect.recommend-tags": {
                Set<String> tags = new LinkedHashSet<>();
                for (JsonObject collect : all(c, "collects")) {
                    for (JsonElement tag : collect.getAsJsonArray("tags")) {
                        tags.add(tag.getAsString());
                    }
                }
                JsonObject result = new JsonObject();
                result.add("tags", toArray(tags));
                data = result;
                break;
            }
            case "collect.detail": {
                JsonObject collect = find(c, "collects", "list_id", required(params, "list_id"));
                data = collect == null ? null : withSongs(collects(list(collect)).get(0).getAsJsonObject(),
                        byIds(c, collect.getAsJsonArray("song_ids")), params);
                break;
            }
            case "album.detail": {
                JsonObject album = find(c, "albums", "album_id", required(params, "album_id"));
                data = album == null ? null : withSongs(withArtists(list(album)).get(0).getAsJsonObject(),
                        filter(c, "songs", "album_id", album.get("album_id").getAsString()), params);
                break;
            }
            case "artist.detail":
                data = find(c, "artists", "artist_id", required(params, "artist_id"));
                break;
            case "artist.hot-songs":
                data = paged("songs", songs(filter(c, "songs", "artist_id", required(params, "artist_id"))), params);
                break;
            case "artist.albums":
                data = paged("albums", withArtists(filter(c, "albums", "artist_id", required(params, "artist_id"))), params);
                break;
            case "song.detail": {
                JsonObject song = find(c, "songs", "song_id", required(params, "song_id"));
                data = song == null ? null : songs(list(song)).get(0);
                break;
            }
            case "search.all": {
                String key = required(params, "key");
                JsonObject result = new JsonObject();
                HashMap<String, Object> firstPage = new HashMap<>();
                firstPage.put("limit", params.get("limit"));
                addSearch(result, "songs", "song_count", songs(search(c, "songs", "song_name", key)), firstPage);
                addSearch(result, "albums", "album_count", withArtists(search(c, "albums", "album_name", key)), firstPage);
                addSearch(result, "collects", "collect_count", collects(search(c, "collects", "collect_name", key)), firstPage);
                addSearch(result, "artists", "artist_count", toArray(search(c, "artists", "artist_name", key)), firstPage);
                data = result;
                break;
            }
            case "search.songs":
                data = paged("songs", songs(search(c, "songs", "song_name", required(params, "key"))), params);
                break;
            case "search.albums":
                data = paged("albums", withArtists(search(c, "albums", "album_name", required(params, "key"))), params);
                break;
            case "search.collects":
                data = paged("collects", collects(search(c, "collects", "collect_name", required(params, "key"))), params);
                break;
            case "search.artists":
                data = paged("artists", toArray(search(c, "artists", "artist_name", required(params, "key"))), params);
                break;
            case "radio.categories": {
                JsonObject result = new JsonObject();
                result.add("categories", c.get("radio_categories"));
                data = result;
                break;
            }
            case "radio.list": {
                List<JsonObject> radios = new ArrayList<>();
                for (JsonObject radio : filter(c, "radios", "category_id", required(params, "category_id"))) {
                    JsonObject copy = radio.deepCopy();
                    copy.remove("song_ids");
                    radios.add(copy);
                }
                data = paged("radios", toArray(radios), params);
                break;
            }
            case "radio.detail": {
                JsonObject radio = find(c, "radios", "radio_id", required(params, "radio_id"));
                data = radio == null ? null : withSongs(radio.deepCopy(), byIds(c, radio.getAsJsonArray("song_ids")), params);
                break;
            }
            case "rank.list": {
                List<JsonObject> ranks = new ArrayList<>();
                for (JsonObject rank : all(c, "ranks")) {
                    JsonObject copy = rank.deepCopy();
                    copy.remove("song_ids");
                    ranks.add(copy);
                }
                JsonObject result = new JsonObject();
                result.add("ranks", toArray(ranks));
                data = result;
                break;
            }
            case "rank.detail": {
                JsonObject rank = find(c, "ranks", "type", required(params, "type"));
                if (rank == null) {
                    data = null;
                } else {
                    JsonObject result = rank.deepCopy();
                    result.add("sign_id", rank.get("type"));
                    data = withSongs(result, byIds(c, rank.getAsJsonArray("song_ids")), params);
                }
                break;
            }
            default:
                throw new ResponseErrorException("unknown method " + method);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("state", data == null ? 1 : 0);
        reply.add("data", data);
        return reply.toString();
    }

    private static synchronized JsonObject catalogue() throws IOException {
        if (sCatalogue == null) {
            InputStream in = XiamiSDK.class.getResourceAsStream(CATALOGUE);
            if (in == null) {
                throw new IOException("no catalogue " + CATALOGUE);
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                sCatalogue = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        return sCatalogue;
    }

    private static String required(HashMap<String, Object> params, String name) throws ResponseErrorException {
        Object value = params.get(name);
        if (value == null || value.toString().isEmpty()) {
            throw new ResponseErrorException("missing parameter " + name);
        }
        return value.toString();
    }

    private static String string(HashMap<String, Object> params, String name, String fallback) {
        Object value = params.get(name);
        return value == null ? fallback : value.toString();
    }

    private static int number(HashMap<String, Object> params, String name, int fallback) {
        Object value = params.get(name);
        try {
            return value == null ? fallback : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<JsonObject> all(JsonObject c, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : c.getAsJsonArray(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static List<JsonObject> filter(JsonObject c, String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : all(c, table)) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonObject find(JsonObject c, String table, String field, String value) {
        List<JsonObject> rows = filter(c, table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<JsonObject> search(JsonObject c, String table, String field, String key) {
        List<JsonObject> rows = new ArrayList<>();
        String needle = key.toLowerCase(Locale.ROOT);
        for (JsonObject row : all(c, table)) {
            if (row.get(field).getAsString().toLowerCase(Locale.ROOT).contains(needle) || tagged(row, needle)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A collect is found by its tags as well as its name. */
    private static boolean tagged(JsonObject row, String needle) {
        if (row.has("tags")) {
            for (JsonElement tag : row.getAsJsonArray("tags")) {
                if (tag.getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JsonObject> byIds(JsonObject c, JsonArray ids) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject song = find(c, "songs", "song_id", id.getAsString());
            if (song != null) {
                rows.add(song);
            }
        }
        return rows;
    }

    private static List<JsonObject> list(JsonObject row) {
        List<JsonObject> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }

    private static JsonArray toArray(Iterable<?> items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            if (item instanceof JsonElement) {
                array.add((JsonElement) item);
            } else {
                array.add(item.toString());
            }
        }
        return array;
    }

    /**
     * Songs as the SDK gives them: with their album and artist names and logos, the encoded
     * listen_file and the permission block.
     */
    private static JsonArray songs(List<JsonObject> rows) throws IOException {
        JsonObject c = catalogue();
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject song = row.deepCopy();
            JsonObject album = find(c, "albums", "album_id", row.get("album_id").getAsString());
            JsonObject artist = find(c, "artists", "artist_id", row.get("artist_id").getAsString());
            if (album != null) {
                song.add("album_name", album.get("album_name"));
                song.add("album_logo", album.get("album_logo"));
            }
            if (artist != null) {
                song.add("artist_name", artist.get("artist_name"));
                song.add("artist_logo", artist.get("artist_logo"));
            }
            song.addProperty("listen_file", Base64.getEncoder().encodeToString(
                    row.get("listen_file").getAsString().getBytes(StandardCharsets.UTF_8)));
            JsonObject permission = new JsonObject();
            permission.add("available", song.remove("available"));
            song.add("permission", permission);
            array.add(song);
        }
        return array;
    }

    private static JsonArray withArtists(List<JsonObject> albums) throws IOException {
        JsonObject c = catalogue();
        JsonArray array = new JsonArray();
        for (JsonObject row : albums) {
            JsonObject album = row.deepCopy();
            JsonObject artist = find(c, "artists", "artist_id", row.get("artist_id").getAsString());
            if (artist != null) {
                album.add("artist_name", artist.get("artist_name"));
            }
            array.add(album);
        }
        return array;
    }

    private static JsonArray collects(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject collect = row.deepCopy();
            collect.addProperty("songs_count", collect.remove("song_ids").getAsJsonArray().size());
            array.add(collect);
        }
        return array;
    }

    private static JsonObject withSongs(JsonObject owner, List<JsonObject> songs, HashMap<String, Object> params)
            throws IOException {
        owner.remove("song_ids");
        owner.add("songs", page(songs(songs), params));
        owner.addProperty("songs_count", songs.size());
        return owner;
    }

    private static JsonArray page(JsonArray rows, HashMap<String, Object> params) {
        int limit = Math.max(1, number(params, "limit", DEFAULT_LIMIT));
        int start = (Math.max(1, number(params, "page", 1)) - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static JsonObject paged(String name, JsonArray rows, HashMap<String, Object> params) {
        JsonObject result = new JsonObject();
        JsonArray page = page(rows, params);
        result.add(name, page);
        result.addProperty("total", rows.size());
        int limit = Math.max(1, number(params, "limit", DEFAULT_LIMIT));
        result.addProperty("more", Math.max(1, number(params, "page", 1)) * limit < rows.size());
        return result;
    }

    private static void addSearch(JsonObject result, String name, String countName, JsonArray rows,
                                  HashMap<String, Object> params) {
        result.add(name, page(rows, params));
        result.addProperty(countName, rows.size());
    }
}
