package stubs.aiting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.net.StubHosts;

/**
 * Replacement for the "Aiting" music API (http://y.tunes.example/open/api/v2/..., the endpoints
 * AitingApi declares but the unused searchById), answering from stubs/data/aiting-catalogue.json.
 * Every reply is the API's envelope {"message","code","value"}: code 200 is success, 404 an id the
 * catalogue lacks, 401 a play address request whose signature does not match.
 * Songs, singers and albums come from one content provider (the catalogue's "cp"): their ids are
 * the app's compound ids (IdUtil: cp id in the top 16 bits, the provider's own id in the low 48).
 * Lists are paged by an offset "start" and "limit"; the search by "page" (from 1) and "limit".
 * The play address request is signed as AitingHttpMethods signs it (MD5 over the sorted
 * parameters, wrapped in the API's prefix and suffix).
 */
public final class AitingServer {
    public static final String HOST = "y.tunes.example";
    private static final String API = "/open/api/v2/";

    private static AitingServer sServer;

    private final JsonObject mData;
    private final long mCp;

    private AitingServer(JsonObject data) {
        mData = data;
        mCp = data.get("cp").getAsLong();
    }

    /** Starts the stand-in once on the shared web front. */
    public static synchronized AitingServer start() throws IOException {
        if (sServer == null) {
            try (InputStream in = AitingServer.class.getResourceAsStream("/aiting-catalogue.json")) {
                sServer = new AitingServer(JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            StubHosts.register(HOST, sServer::handle);
        }
        return sServer;
    }

    /** The compound id the API gives a song, singer or album of the provider. */
    public long id(long cpEntityId) {
        return (mCp << 48) | cpEntityId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange);
        if (!path.startsWith(API)) {
            StubHosts.reply(exchange, 404, "text/plain", "no such api");
            return;
        }
        String[] p = path.substring(API.length()).split("/");
        JsonElement value;
        switch (p[0] + "/" + p[1]) {
            case "song/getAudioInfo":
                if (!signed(p[2], q)) {
                    reply(exchange, 401, "bad sign", null);
                    return;
                }
                value = audio(p[2], p[4]);
                break;
            case "system/getHotsearchWord.do":
                value = hotWords();
                break;
            case "search/vsearch.do":
                value = search(q.get("q"), q.get("search_Types"), number(q.get("page"), 1), number(q.get("limit"), 20));
                break;
            case "album/songlist":
                value = page(songs(where("songs", "albumId", entity(p[2]))), number(p[3], 0), number(p[4], 20));
                break;
            case "album/detail":
                value = album(find("albums", entity(p[2])));
                break;
            case "songList/detail":
                value = songList(find("songLists", Long.parseLong(p[2])));
                break;
            case "songList/songs":
                value = page(songs(songsOf(find("songLists", Long.parseLong(p[2])))), number(p[3], 0), number(p[4], 20));
                break;
            case "singer/albums.do":
                value = page(albums(where("albums", "singerId", entity(q.get("id")))), number(q.get("start"), 0), number(q.get("limit"), 20));
                break;
            case "singer/detailSinger.do":
                value = singer(find("singers", entity(q.get("singerId"))));
                break;
            case "singer/hotsongs.do":
                value = page(songs(hot(singerSongs(entity(q.get("id"))))), number(q.get("start"), 0), number(q.get("limit"), 20));
                break;
            case "category/getCategoryRes.do":
                value = category(find("categories", Long.parseLong(q.get("categoryId"))),
                        number(q.get("start"), 0), number(q.get("limit"), 20));
                break;
            // The search by id is not served here, so its path, like any unknown one, gets a
            // plain-text 404 outside the envelope.
            default:
                StubHosts.reply(exchange, 404, "text/plain", "no such api");
                return;
        }
        reply(exchange, value == null ? 404 : 200, value == null ? "not found" : null, value);
    }

    private static void reply(HttpExchange exchange, int code, String message, JsonElement value) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        reply.addProperty("code", code);
        reply.add("value", value);
        StubHosts.reply(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    /** The signature AitingHttpMethods puts on a play address request, over the song's own address. */
    private static boolean signed(String songId, Map<String, String> q) {
        String url = q.getOrDefault("_musiccodeurl", "");
        return md5("ACME" + url + "@" + q.get("stamp") + "MUSIC").equals(q.get("sign")) && url.contains("/" + songId + "/");
    }

    private JsonElement audio(String songId, String quality) {
        JsonObject song = find("songs", entity(songId));
        if (song == null) {
            return null;
        }
        JsonObject address = new JsonObject();
        address.addProperty("url", "http://" + HOST + "/audio/" + song.get("id").getAsLong() + "_" + quality + ".mp3");
        address.addProperty("quality", number(quality, 0));
        JsonArray value = new JsonArray();
        value.add(address);
        return value;
    }

    private JsonElement hotWords() {
        List<JsonObject> words = all("hotWords");
        words.sort((a, b) -> b.get("hits").getAsInt() - a.get("hits").getAsInt());
        JsonArray value = new JsonArray();
        for (JsonObject word : words) {
            value.add(word.get("word"));
        }
        return value;
    }

    /** search_Types: [3] songs, [1] singers, [2] albums, [7] song lists; a result's valueType is that number. */
    private JsonElement search(String key, String types, int page, int limit) {
        String needle = key == null ? "" : key.toLowerCase(Locale.ROOT);
        int type = number(types == null ? "" : types.replaceAll("\\D", ""), 3);
        List<JsonObject> found = new ArrayList<>();
        String table = type == 1 ? "singers" : type == 2 ? "albums" : type == 7 ? "songLists" : "songs";
        for (JsonObject row : all(table)) {
            String singer = row.has("singerId") ? find("singers", row.get("singerId").getAsLong()).get("name").getAsString()
                    : row.has("albumId") ? singerOf(row).get("name").getAsString() : "";
            if (row.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                    || singer.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(row);
            }
        }
        String content = type == 1 ? "singerContent" : type == 2 ? "albumContent" : type == 7 ? "songListContent" : "songContent";
        JsonArray results = new JsonArray();
        int from = (Math.max(page, 1) - 1) * limit;
        for (int i = from; i < found.size() && i < from + limit; i++) {
            JsonObject row = found.get(i);
            JsonObject result = new JsonObject();
            result.addProperty("valueType", type);
            result.add(content, type == 1 ? singerContent(row) : type == 2 ? album(row) : type == 7 ? songList(row) : song(row));
            results.add(result);
        }
        JsonObject value = new JsonObject();
        value.addProperty("isMore", from + limit < found.size());
        value.add("results", results);
        return value;
    }

    private JsonObject category(JsonObject category, int start, int limit) {
        if (category == null) {
            return null;
        }
        JsonArray songs = songs(songsOf(category));
        JsonObject value = new JsonObject();
        value.add("categoryType", category.get("type"));
        value.addProperty("resultNum", songs.size());
        value.add("resultObj", page(songs, start, limit));
        return value;
    }

    private JsonObject song(JsonObject row) {
        JsonObject album = find("albums", row.get("albumId").getAsLong());
        JsonObject singer = singerOf(row);
        JsonObject song = images(album.get("image").getAsString());
        song.addProperty("id", id(row.get("id").getAsLong()));
        song.add("name", row.get("name"));
        song.addProperty("singerId", id(singer.get("id").getAsLong()));
        song.add("cpSingerId", singer.get("id"));
        song.add("singerName", singer.get("name"));
        song.addProperty("albumId", id(album.get("id").getAsLong()));
        song.add("albumName", album.get("name"));
        song.add("hotIndex", row.get("hotIndex"));
        song.addProperty("feeMode", 0);
        song.addProperty("cpId", mCp);
        song.add("cpSongId", row.get("id"));
        song.add("time", row.get("time"));
        return song;
    }

    private JsonObject album(JsonObject row) {
        if (row == null) {
            return null;
        }
        JsonObject singer = find("singers", row.get("singerId").getAsLong());
        JsonObject album = images(row.get("image").getAsString());
        album.addProperty("id", id(row.get("id").getAsLong()));
        album.add("name", row.get("name"));
        album.addProperty("singerId", id(singer.get("id").getAsLong()));
        album.add("singerName", singer.get("name"));
        album.addProperty("songNum", where("songs", "albumId", row.get("id").getAsLong()).size());
        album.add("publishDate", row.get("publishDate"));
        album.add("company", row.get("company"));
        album.addProperty("cpId", mCp);
        return album;
    }

    private JsonObject singer(JsonObject row) {
        if (row == null) {
            return null;
        }
        long id = row.get("id").getAsLong();
        JsonObject singer = new JsonObject();
        singer.addProperty("id", id(id));
        singer.add("name", row.get("name"));
        singer.add("middleImageUrl", row.get("image"));
        singer.add("description", row.get("description"));
        singer.addProperty("songNum", singerSongs(id).size());
        singer.addProperty("albumNum", where("albums", "singerId", id).size());
        singer.addProperty("cpId", mCp);
        return singer;
    }

    /** A singer as the search gives it: the counts are named songCount and albumCount there. */
    private JsonObject singerContent(JsonObject row) {
        JsonObject singer = singer(row);
        singer.add("songCount", singer.remove("songNum"));
        singer.add("albumCount", singer.remove("albumNum"));
        return singer;
    }

    private JsonObject songList(JsonObject row) {
        if (row == null) {
            return null;
        }
        String cover = row.get("cover").getAsString();
        JsonObject list = new JsonObject();
        list.add("songListId", row.get("id"));
        list.add("name", row.get("name"));
        list.add("nickName", row.get("nickName"));
        list.addProperty("coverUrl", cover);
        list.addProperty("bigCoverUrl", cover + "?size=640");
        list.addProperty("midCoverUrl", cover + "?size=300");
        list.addProperty("smallCoverUrl", cover + "?size=120");
        list.addProperty("songCount", row.getAsJsonArray("songs").size());
        list.add("hot", row.get("hot"));
        return list;
    }

    private static JsonObject images(String image) {
        JsonObject object = new JsonObject();
        object.addProperty("smallImageUrl", image + "?size=120");
        object.addProperty("middleImageUrl", image + "?size=300");
        object.addProperty("bigImageUrl", image + "?size=640");
        return object;
    }

    private JsonArray songs(List<JsonObject> rows) {
        JsonArray songs = new JsonArray();
        for (JsonObject row : rows) {
            songs.add(song(row));
        }
        return songs;
    }

    private JsonArray albums(List<JsonObject> rows) {
        JsonArray albums = new JsonArray();
        for (JsonObject row : rows) {
            albums.add(album(row));
        }
        return albums;
    }

    private List<JsonObject> songsOf(JsonObject owner) {
        List<JsonObject> songs = new ArrayList<>();
        if (owner != null) {
            for (JsonElement id : owner.getAsJsonArray("songs")) {
                songs.add(find("songs", id.getAsLong()));
            }
        }
        return songs;
    }

    private List<JsonObject> singerSongs(long singerId) {
        List<JsonObject> songs = new ArrayList<>();
        for (JsonObject song : all("songs")) {
            if (singerOf(song).get("id").getAsLong() == singerId) {
                songs.add(song);
            }
        }
        return songs;
    }

    private static List<JsonObject> hot(List<JsonObject> songs) {
        songs.sort((a, b) -> b.get("hotIndex").getAsInt() - a.get("hotIndex").getAsInt());
        return songs;
    }

    private JsonObject singerOf(JsonObject song) {
        return find("singers", find("albums", song.get("albumId").getAsLong()).get("singerId").getAsLong());
    }

    /** start is an offset into the list. */
    private static JsonArray page(JsonArray rows, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && i < Math.max(start, 0) + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : mData.getAsJsonArray(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private List<JsonObject> where(String table, String field, long value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : all(table)) {
            if (row.get(field).getAsLong() == value) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject find(String table, long id) {
        List<JsonObject> rows = where(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The provider's own id in a compound id; an id of another provider matches nothing. */
    private long entity(String compound) {
        long id = Long.parseLong(compound);
        return (id >>> 48) == mCp ? id & ((1L << 48) - 1) : -1;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
