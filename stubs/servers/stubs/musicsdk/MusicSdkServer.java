package stubs.musicsdk;

import static stubs.musicsdk.Catalogue.array;
import static stubs.musicsdk.Catalogue.byIds;
import static stubs.musicsdk.Catalogue.contains;
import static stubs.musicsdk.Catalogue.matches;
import static stubs.musicsdk.Catalogue.number;
import static stubs.musicsdk.Catalogue.obj;
import static stubs.musicsdk.Catalogue.page;
import static stubs.musicsdk.Catalogue.put;
import static stubs.musicsdk.Catalogue.where;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.net.StubHosts;

/**
 * Stand-in for the music SDK's REST servers (*.music-sdk.example): the OAuth token service, the
 * content service (ContentServiceWS: catalogue, search, sign-in, behaviour, favourites, user song
 * lists, recommendations), the stream/download link service, the order (billing) server, the
 * statistics server and the image/file host. Answers are computed from the catalogue
 * (stubs/data/musicsdk-catalogue.json) and the state the requests build up. Sign-in, VIP and
 * rights checks are kept: a pay-only song needs a paid order, and the order server never
 * completes one (it answers unpaid), so no request gets past them.
 */
public final class MusicSdkServer {
    static final String API = "api.music-sdk.example";
    static final String ORDER = "order.music-sdk.example";
    static final String STAT = "statist.music-sdk.example";
    static final String IMAGE = "image.music-sdk.example";
    private static final String FILE_BASE = "https://" + IMAGE;

    private static MusicSdkServer sServer;

    private final Catalogue mCatalogue;
    private final byte[] mCover;
    private final Map<String, Integer> mRequests = new ConcurrentHashMap<>();
    /** access token -> [client key, device, refresh token, token secret, expiry ms] */
    private final Map<String, String[]> mTokens = new HashMap<>();
    private final Map<String, JSONObject> mSessions = new HashMap<>();
    private final List<String[]> mBehaviours = new ArrayList<>();
    /** member -> object type -> object id -> time added */
    private final Map<String, Map<String, LinkedHashMap<String, Long>>> mFavourites = new HashMap<>();
    /** library -> song list id -> song list (name, description, songs, modifyDate) */
    private final Map<String, LinkedHashMap<Integer, JSONObject>> mSongLists = new HashMap<>();
    /** radio id -> seeds and dislikes */
    private final Map<Integer, Radio> mRadios = new HashMap<>();
    private final List<JSONObject> mOrders = new ArrayList<>();
    private final List<String> mReports = new ArrayList<>();
    private int mNextId = 5000;

    private static final class Radio {
        final String member;
        final Set<Integer> artists = new LinkedHashSet<>();
        final Set<Integer> songs = new LinkedHashSet<>();
        final Set<Integer> disliked = new HashSet<>();

        Radio(String member) {
            this.member = member;
        }
    }

    private MusicSdkServer(Catalogue catalogue, byte[] cover) {
        mCatalogue = catalogue;
        mCover = cover;
    }

    /** Starts the stand-in once (later calls return the running one) on the shared web front. */
    public static synchronized MusicSdkServer start() throws IOException {
        if (sServer == null) {
            byte[] cover;
            try (InputStream in = MusicSdkServer.class.getResourceAsStream("/musicsdk-cover.png")) {
                cover = in.readAllBytes();
            }
            MusicSdkServer server = new MusicSdkServer(Catalogue.load(), cover);
            for (String host : new String[]{API, ORDER, STAT, IMAGE}) {
                StubHosts.register(host, server::handle);
            }
            sServer = server;
        }
        return sServer;
    }

    /** How many requests reached an endpoint (its last path segment) so far. */
    public int requests(String endpoint) {
        return mRequests.getOrDefault(endpoint, 0);
    }

    /**
     * Sets a member's plan and its expiry ("yyyy-MM-dd HH:mm:ss") in the server's data: only a
     * test's own call does this (the order server never completes an order).
     */
    public synchronized void setPlan(String puid, int plan, String expiryDate) {
        put(put(member("puid", puid), "plan", plan), "expiryDate", expiryDate);
    }

    /** The statistics records received so far. */
    public synchronized List<String> reports() {
        return new ArrayList<>(mReports);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        mRequests.merge(endpoint, 1, Integer::sum);
        if (IMAGE.equals(host)) {
            serveFile(exchange, path);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(StubHosts.body(exchange), params);
        String token = exchange.getRequestHeaders().getFirst("oauth_token");
        JSONObject reply;
        synchronized (this) {
            if (path.contains("/OAuth/")) {
                reply = oauth(endpoint, params);
            } else if (!isLive(token)) {
                reply = ORDER.equals(host) || STAT.equals(host) ? obj("code", 110, "msg", "invalid access_token")
                        : obj("error_code", 110, "error_msg", "invalid access_token");
            } else if (ORDER.equals(host)) {
                reply = order(endpoint, params, exchange.getRequestHeaders().getFirst("uid"));
            } else if (STAT.equals(host)) {
                reply = report(params.get("reportData"));
            } else {
                reply = content(endpoint, params, token);
            }
        }
        StubHosts.reply(exchange, 200, "application/json;charset=UTF-8", reply.toString());
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject header(String status, String info) {
        return obj("status", status, "errorinfo", info);
    }

    /** A successful content reply; numFound counts the whole list, not just the page. */
    private static JSONObject ok(Object docs, int numFound) {
        return obj("responseHeader", header("0", ""), "response", obj("numFound", numFound, "docs", docs));
    }

    private static JSONObject ok(Object docs) {
        return ok(docs, docs instanceof JSONArray ? ((JSONArray) docs).length() : 1);
    }

    private static JSONObject noData(String info) {
        return obj("responseHeader", header("1002", info));
    }

    private static JSONObject refused(int code, String message) {
        return obj("error_code", code, "error_msg", message);
    }

    private static JSONObject paged(JSONObject docs, int total, Map<String, String> params) {
        int end = number(params.getOrDefault("offset", params.get("start")), 0)
                + number(params.getOrDefault("length", params.get("rows")), total);
        return put(put(docs, "total", total), "havemore", end < total ? 1 : 0);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    // ---------------------------------------------------------------- OAuth

    private boolean isLive(String token) {
        String[] entry = token == null ? null : mTokens.get(token);
        return entry != null && Long.parseLong(entry[4]) > System.currentTimeMillis();
    }

    private String secretOf(String key) {
        JSONArray clients = mCatalogue.data.optJSONArray("clients");
        for (int i = 0; clients != null && i < clients.length(); i++) {
            if (clients.optJSONObject(i).optString("key").equals(key)) {
                return clients.optJSONObject(i).optString("secret");
            }
        }
        return null;
    }

    private JSONObject oauth(String endpoint, Map<String, String> params) {
        String key = params.get("oauth_consumer_key");
        String secret = secretOf(key);
        String sig = params.getOrDefault("oauth_consumer_sig", "");
        String device;
        if ("getAccessTokenSig".equals(endpoint)) {
            device = params.get("clientsecret");
            if (secret == null || !md5(key + params.get("clientid") + device + secret).equalsIgnoreCase(sig)) {
                return obj("responseHeader", header("104", "incorrect signature"));
            }
        } else if ("refreshAccessTokenSig".equals(endpoint)) {
            String[] old = null;
            for (String[] entry : mTokens.values()) {
                if (entry[2].equals(params.get("refresh_token")) && entry[3].equals(params.get("token_secret"))) {
                    old = entry;
                }
            }
            if (old == null || secret == null || !md5(key + old[2] + old[3] + secret).equalsIgnoreCase(sig)) {
                return obj("responseHeader", header("110", "invalid refresh token"));
            }
            // a refresh token is good for one refresh; the old access token runs until it expires
            old[2] = "";
            device = old[1];
        } else {
            return obj("responseHeader", header("404", "no such service"));
        }
        long lifetime = mCatalogue.data.optLong("tokenLifetime", 7200);
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        String tokenSecret = md5(access + refresh).substring(0, 16);
        mTokens.put(access, new String[]{key, device, refresh, tokenSecret,
                String.valueOf(System.currentTimeMillis() + lifetime * 1000)});
        return obj("responseHeader", header("00", ""), "response", obj("docs", obj("access_token", access,
                "refresh_token", refresh, "token_secret", tokenSecret, "expires_in", lifetime)));
    }

    // ---------------------------------------------------------------- content service

    private JSONObject content(String endpoint, Map<String, String> params, String token) {
        String keyword = params.get("searchvalue");
        switch (endpoint) {
            case "getCategoryMenu":
            case "getCategoryStation":
            case "getCategoryStationItem":
            case "getCategoryItem":
            case "getCategoryNodelist":
            case "getCategoryKVItem":
            case "getCategoryAlbum":
            case "getCategoryArtist":
            case "getMusicpacks":
            case "getSubMusicpacks":
            case "getSubMusicpackItems":
                return category(endpoint, params);
            case "getCategoryStationEx": {
                JSONArray stations = new JSONArray();
                for (JSONObject node : byIds(params.get("categoryid"), mCatalogue.nodes)) {
                    stations.put(mCatalogue.node(node));
                }
                return ok(new JSONArray().put(obj("stations", stations)));
            }
            case "getCategoryStationGenre":
                return stationTags(params.get("stationids"));
            case "getCategoryRmdRadio": {
                List<JSONObject> songs = mCatalogue.songsOf(obj("sort", "hottest"));
                return ok(paged(put(obj("categoryID", 0, "name", "Recommended", "description", "Most played now"),
                        "stationItems", mCatalogue.songs(page(songs, params))), songs.size(), params));
            }
            case "getCategoryGroup": {
                List<JSONObject> groups = new ArrayList<>();
                for (JSONObject node : mCatalogue.nodes.values()) {
                    if (node.optString("type").equals(params.get("categorytype"))) {
                        groups.add(mCatalogue.node(node));
                    }
                }
                return ok(array(page(groups, params)), groups.size());
            }
            case "searchItem":
            case "searchItemPinyin":
                return list(mCatalogue.searchSongs(keyword), params, "song");
            case "searchAlbum":
                return list(mCatalogue.searchAlbums(keyword), params, "album");
            case "searchAlbumByArtist":
                return list(where(mCatalogue.albums, album -> matches(params.get("albumname"), album.optString("name"))
                        && matches(params.get("artistname"), mCatalogue.artistNames(album))), params, "album");
            case "searchArtist":
                return list(mCatalogue.searchArtists(keyword), params, "artist");
            case "searchPlaylist":
                return list(mCatalogue.searchStations(keyword), params, "node");
            case "aggregateSearch":
            case "aggregateSearchEx":
                return aggregate(keyword, params);
            case "predictAggregateSearch":
            case "predictsearchItem":
                return suggestions(keyword);
            case "getItemInfo":
            case "getItemInfoEx": {
                List<JSONObject> songs = byIds(params.get("itemid"), mCatalogue.songs);
                return songs.isEmpty() ? noData("no such song") : list(songs, params, "song");
            }
            case "getItemInfoByName": {
                String artist = params.getOrDefault("artistname", "");
                return list(where(mCatalogue.songs, song -> matches(params.get("itemname"), song.optString("name"))
                        && (artist.isEmpty() || matches(artist, mCatalogue.artistNames(song)))), params, "song");
            }
            case "getAlbumItemBySubItemTypePaged":
                return list(withBitrate(mCatalogue.songsOfAlbum(number(params.get("albumid"), 0)), params), params, "song");
            case "getArtistItemBySubItemTypePaged":
                return list(withBitrate(mCatalogue.songsOfArtist(number(params.get("artistid"), 0)), params), params, "song");
            case "getAlbumInfo": {
                JSONArray docs = new JSONArray();
                for (JSONObject album : byIds(params.get("albumid"), mCatalogue.albums)) {
                    docs.put(mCatalogue.album(album, true));
                }
                return docs.length() == 0 ? noData("no such album") : ok(docs);
            }
            case "getArtistAlbum":
                return list(mCatalogue.albumsOfArtist(number(params.get("artistid"), 0)), params, "album");
            case "getArtistInfo":
                return list(byIds(params.get("artistid"), mCatalogue.artists), params, "artist");
            case "getArtistInfoFiltered":
                return list(filterArtists(params), params, "artist");
            case "getLyricURL": {
                int id = number(params.get("itemid"), 0);
                return mCatalogue.lyric(id) == null ? noData("no lyric")
                        : ok(obj("url", FILE_BASE + "/lyric/" + id + ".lrc"));
            }
            case "shareSong": {
                JSONObject song = mCatalogue.songs.get(number(params.get("itemid"), 0));
                if (song == null) {
                    return noData("no such song");
                }
                String message = params.getOrDefault("message", "");
                return ok(obj("itemID", String.valueOf(song.optInt("id")), "name", song.optString("name"),
                        "description", message.isEmpty() ? mCatalogue.artistNames(song) : message,
                        "itemURL", FILE_BASE + "/share/" + song.optInt("id") + ".html",
                        "playerURL", FILE_BASE + "/music/" + song.optInt("id") + "-MP3-128K-FTD.mp3",
                        "imagePathMap", Catalogue.imagePathMap("album", song.optInt("album"), "ALBUM")));
            }
            case "confirmDownload":
                return confirmDownload(params);
            case "getSubMusicpackItemUrl":
                // A pack's songs are given only against a paid pack order; no order is ever paid.
                return refused(22465, "music pack not paid");
            case "userLogingByPartnerUID":
                return login(member("puid", params.get("PUID")), params.get("DeviceCode"),
                        md5(token + params.get("PUID") + params.get("DeviceCode")).equalsIgnoreCase(params.get("PKey")));
            case "userLoginByLXTicket":
                return login(member("ticket", params.get("lpsust")), params.get("devicecode"), true);
            case "logout":
                mSessions.remove(params.get("memberid"));
                return ok(new JSONObject());
            case "addBehavior":
            case "addLike":
                return behaviour("addLike".equals(endpoint) ? "like" : params.get("type"), params);
            case "getBehavior":
                return behaviours(params);
            case "addFavourite":
            case "deleteFavourite":
            case "isFavourite":
            case "getFavourite":
                return favourite(endpoint, params);
            case "getPlayListByLibraryID":
            case "getPlayListItem":
            case "addPlayList":
            case "deletePlayList":
            case "updatePlayListInfo":
            case "addItemsToPlayList":
            case "deletePlayListItems":
                return songList(endpoint, params);
            default:
                return recommend(endpoint, params);
        }
    }

    /** A search-style list: numFound is the whole count, docs one page of it. */
    private JSONObject list(List<JSONObject> records, Map<String, String> params, String kind) {
        JSONArray docs = new JSONArray();
        for (JSONObject record : page(records, params)) {
            docs.put(render(record, kind));
        }
        return ok(docs, records.size());
    }

    private JSONObject render(JSONObject record, String kind) {
        switch (kind) {
            case "song":
                return mCatalogue.song(record);
            case "album":
                return mCatalogue.album(record, false);
            case "artist":
                return mCatalogue.artist(record);
            default:
                return mCatalogue.node(record);
        }
    }

    private List<JSONObject> withBitrate(List<JSONObject> songs, Map<String, String> params) {
        String bitrate = params.get("subitemtype");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject song : songs) {
            if (bitrate == null || mCatalogue.bitrates(song).toString().contains("\"" + bitrate + "\"")) {
                result.add(song);
            }
        }
        return result;
    }

    private JSONObject category(String endpoint, Map<String, String> params) {
        JSONObject node = mCatalogue.node(params.containsKey("categoryid") ? params.get("categoryid")
                : params.get("categorycode"));
        if (node == null) {
            return "getCategoryItem".equals(endpoint) ? songListAsStation(number(params.get("categoryid"), 0), params)
                    : noData("no such category");
        }
        List<JSONObject> children = mCatalogue.children(node);
        switch (endpoint) {
            case "getCategoryMenu":
            case "getMusicpacks": {
                JSONArray docs = new JSONArray();
                for (JSONObject child : page(children, params)) {
                    docs.put(mCatalogue.nodeWithChildren(child, mCatalogue.children(child), 2));
                }
                return ok(docs, children.size());
            }
            case "getCategoryStation": {
                String tag = params.get("tag");
                List<JSONObject> stations = new ArrayList<>();
                for (JSONObject child : children) {
                    if (tag == null || tag.isEmpty() || tag.equals(child.optString("tag"))) {
                        stations.add(child);
                    }
                }
                return ok(paged(mCatalogue.nodeWithChildren(node, page(stations, params), 1), stations.size(), params));
            }
            case "getCategoryStationItem": {
                JSONArray stations = new JSONArray();
                for (JSONObject child : page(children, params)) {
                    List<JSONObject> songs = mCatalogue.songsOf(child);
                    int size = number(params.get("size"), songs.size());
                    stations.put(put(mCatalogue.node(child), "stationItems",
                            mCatalogue.songs(songs.subList(0, Math.min(size, songs.size())))));
                }
                return ok(put(mCatalogue.node(node), "stations", stations));
            }
            case "getCategoryItem": {
                List<JSONObject> songs = mCatalogue.songsOf(node);
                return ok(paged(put(mCatalogue.node(node), "stationItems", mCatalogue.songs(page(songs, params))),
                        songs.size(), params), songs.size());
            }
            case "getCategoryNodelist":
                return ok(mCatalogue.nodeWithChildren(node, page(children, params), 1));
            case "getCategoryKVItem": {
                JSONArray kvs = node.optJSONArray("kvs");
                List<JSONObject> items = new ArrayList<>();
                for (int i = 0; kvs != null && i < kvs.length(); i++) {
                    items.add(mCatalogue.kv(kvs.optJSONObject(i)));
                }
                return ok(paged(put(mCatalogue.node(node), "kvs", array(page(items, params))), items.size(), params));
            }
            case "getCategoryAlbum": {
                List<JSONObject> albums = mCatalogue.albumsOf(node);
                return ok(paged(obj("albums", mCatalogue.albums(page(albums, params))), albums.size(), params));
            }
            case "getCategoryArtist": {
                List<JSONObject> artists = mCatalogue.artistsOf(node);
                return ok(paged(obj("artists", mCatalogue.artists(page(artists, params))), artists.size(), params));
            }
            case "getSubMusicpacks": {
                JSONArray docs = new JSONArray();
                for (JSONObject child : page(children, params)) {
                    docs.put(mCatalogue.nodeWithChildren(child, mCatalogue.children(child), 1));
                }
                return ok(docs, children.size());
            }
            default: { // getSubMusicpackItems: each sub pack (or the pack itself) with its songs
                List<JSONObject> packs = children.isEmpty() ? List.of(node) : children;
                JSONArray docs = new JSONArray();
                for (JSONObject pack : page(packs, params)) {
                    docs.put(put(mCatalogue.node(pack), "stationItems", mCatalogue.songs(mCatalogue.songsOf(pack))));
                }
                return ok(docs, packs.size());
            }
        }
    }

    /** Each station with the genres (parent nodes) it is filed under. */
    private JSONObject stationTags(String stationIds) {
        JSONArray docs = new JSONArray();
        for (JSONObject station : byIds(stationIds, mCatalogue.nodes)) {
            JSONArray tags = new JSONArray();
            for (JSONObject parent : mCatalogue.nodes.values()) {
                if ("GENRE".equals(parent.optString("type"))
                        && contains(parent.optJSONArray("children"), station.optInt("id"))) {
                    tags.put(obj("categoryID", parent.optInt("id"), "categoryCode", parent.optString("code"),
                            "categoryName", parent.optString("name")));
                }
            }
            docs.put(put(put(mCatalogue.node(station), "stationid", station.optInt("id")), "tags", tags));
        }
        return ok(docs);
    }

    private JSONObject aggregate(String keyword, Map<String, String> params) {
        String target = params.getOrDefault("searchtarget", "All");
        boolean all = "All".equals(target);
        List<JSONObject> songs = all || "Item".equals(target) ? mCatalogue.searchSongs(keyword) : List.of();
        List<JSONObject> albums = all || "Album".equals(target) ? mCatalogue.searchAlbums(keyword) : List.of();
        List<JSONObject> artists = all || "Artist".equals(target) ? mCatalogue.searchArtists(keyword) : List.of();
        return ok(obj("Items", mCatalogue.songs(page(songs, params)), "itemNumFound", songs.size(),
                "Albums", mCatalogue.albums(page(albums, params)), "albumNumFound", albums.size(),
                "Artists", mCatalogue.artists(page(artists, params)), "artistNumFound", artists.size()),
                songs.size() + albums.size() + artists.size());
    }

    /** Names that contain the keyword, each with its play count, as search facets. */
    private JSONObject suggestions(String keyword) {
        JSONObject items = new JSONObject();
        JSONObject artists = new JSONObject();
        JSONObject albums = new JSONObject();
        for (JSONObject song : mCatalogue.searchSongs(keyword)) {
            put(items, song.optString("name"), song.optInt("listens"));
        }
        for (JSONObject artist : mCatalogue.searchArtists(keyword)) {
            put(artists, artist.optString("name"), mCatalogue.songsOfArtist(artist.optInt("id")).size());
        }
        for (JSONObject album : mCatalogue.searchAlbums(keyword)) {
            put(albums, album.optString("name"), mCatalogue.songsOfAlbum(album.optInt("id")).size());
        }
        return obj("responseHeader", header("0", ""), "facet_counts", obj("facet_fields", obj(
                "item_name_auto", items, "artist_name_auto", artists, "album_name_auto", albums)));
    }

    /** Artists by name prefix, sex (MALE/FEMALE/GROUP) and regions (e.g. "TW,HK"). */
    private List<JSONObject> filterArtists(Map<String, String> params) {
        String prefix = params.getOrDefault("prefix", "").toLowerCase(Locale.ROOT);
        String gender = params.get("gender");
        String regions = params.get("region");
        return where(mCatalogue.artists, artist -> (artist.optString("name").toLowerCase(Locale.ROOT).startsWith(prefix)
                || artist.optString("pinyin").startsWith(prefix))
                && (gender == null || gender.equals(artist.optString("gender")))
                && (regions == null || List.of(regions.split(",")).contains(artist.optString("region"))));
    }

    // ---------------------------------------------------------------- rights, stream and download links

    private JSONObject member(String key, String value) {
        JSONArray members = mCatalogue.data.optJSONArray("members");
        for (int i = 0; value != null && members != null && i < members.length(); i++) {
            if (value.equals(members.optJSONObject(i).optString(key))) {
                return members.optJSONObject(i);
            }
        }
        return null;
    }

    /** A VIP plan (above 2) whose expiry date is still ahead. */
    private boolean isVip(JSONObject member) {
        String expiry = member == null ? "" : member.optString("expiryDate");
        return member != null && member.optInt("plan") > 2 && !expiry.isEmpty() && expiry.compareTo(now()) > 0;
    }

    private boolean hasPaidOrder(String member, int songId) {
        for (JSONObject order : mOrders) {
            if (order.optString("userid").equals(member) && order.optInt("code") == 1
                    && List.of(order.optString("songids").split(",")).contains(String.valueOf(songId))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject confirmDownload(Map<String, String> params) {
        JSONObject song = mCatalogue.songs.get(number(params.get("itemid"), 0));
        String bitrate = params.getOrDefault("subitemtype", "MP3-128K-FTD");
        // only a member signed in here counts: a member id alone is not taken on trust
        JSONObject member = mSessions.get(params.get("memberid"));
        if (song == null) {
            return noData("no such song");
        }
        if (!mCatalogue.bitrates(song).toString().contains("\"" + bitrate + "\"")) {
            return refused(22005, "bitrate not offered");
        }
        int exclusivity = song.optInt("exclusivity");
        if (exclusivity == 1111 && !hasPaidOrder(member == null ? "" : member.optString("puid"), song.optInt("id"))) {
            return refused(22465, "song not paid");
        }
        if ((exclusivity == 100 || bitrate.startsWith("FLAC") || (exclusivity == 1 || exclusivity == 11)
                && !("MP3-128K-FTD".equals(bitrate) && "Streaming".equals(params.get("dltype")))) && !isVip(member)) {
            return refused(22466, "VIP only");
        }
        if (exclusivity == 1000 && !"Streaming".equals(params.get("dltype"))) {
            return refused(22466, "streaming only");
        }
        String ext = bitrate.startsWith("FLAC") ? "flac" : "mp3";
        return ok(obj("url", FILE_BASE + "/music/" + song.optInt("id") + "-" + bitrate + "." + ext,
                "fileSize", audio(song.optInt("duration")).length, "fileExtension", ext,
                "preload", "256.0", "is_udition_url", "0", "show_link", ""));
    }

    // ---------------------------------------------------------------- sign-in

    private JSONObject login(JSONObject member, String device, boolean keyMatches) {
        if (member == null) {
            return obj("responseHeader", header("1001", "no such partner account"));
        }
        if (!keyMatches || device == null || device.isEmpty()) {
            return refused(104, "incorrect PKey");
        }
        mSessions.put(member.optString("memberID"), member);
        return ok(obj("member", obj("memberID", member.optString("memberID"), "nickname", member.optString("nickname"),
                        "libraryID", member.optString("libraryID")),
                "subscriptionPlans", new JSONArray().put(obj("subscriptionplanID", member.optInt("plan"),
                        "expiryDate", member.optString("expiryDate"), "condition", obj("PlanProfile", obj("Downloading",
                                obj("MonthlyDLLimitCount", String.valueOf(member.optInt("monthlyDL")))))))));
    }

    // ---------------------------------------------------------------- behaviour and favourites

    private JSONObject behaviour(String type, Map<String, String> params) {
        if (params.get("objid") == null || params.get("objid").isEmpty()) {
            return refused(22005, "objid missing");
        }
        mBehaviours.add(new String[]{params.get("memberid"), type, params.get("objtype"), params.get("objid"),
                String.valueOf(System.currentTimeMillis())});
        return ok(obj("object_id", params.get("objid")));
    }

    /** Newest first; time "5" limits to starttime..endtime (ms). */
    private JSONObject behaviours(Map<String, String> params) {
        long start = Long.parseLong(params.getOrDefault("starttime", "0"));
        long end = Long.parseLong(params.getOrDefault("endtime", "0"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = mBehaviours.size() - 1; i >= 0; i--) {
            String[] b = mBehaviours.get(i);
            long time = Long.parseLong(b[4]);
            if (b[0].equals(params.get("memberid")) && b[1].equals(params.get("type")) && b[2].equals(params.get("objtype"))
                    && (!"5".equals(params.get("time")) || (time >= start && time <= end))) {
                found.add(obj("object_id", b[3], "object_type", b[2], "dateline", b[4]));
            }
        }
        return ok(obj("paginator", obj("total_result", String.valueOf(found.size())),
                "behavior_list", array(page(found, params))));
    }

    private JSONObject favourite(String endpoint, Map<String, String> params) {
        String type = params.get("objtype");
        LinkedHashMap<String, Long> saved = mFavourites.computeIfAbsent(params.get("memberid"), m -> new HashMap<>())
                .computeIfAbsent(type, t -> new LinkedHashMap<>());
        String[] ids = params.getOrDefault("objids", "").split(",");
        switch (endpoint) {
            case "addFavourite":
                for (String id : ids) {
                    if (entity(type, id) == null) {
                        return obj("code", 0, "error", "no such " + type + " " + id);
                    }
                    saved.put(id, System.currentTimeMillis());
                }
                return obj("code", 1);
            case "deleteFavourite":
                for (String id : ids) {
                    saved.remove(id);
                }
                return obj("code", 1);
            case "isFavourite": {
                JSONArray list = new JSONArray();
                for (String id : ids) {
                    list.put(obj("object_id", id, "collected", saved.containsKey(id) ? "1" : "0"));
                }
                return obj("object_list", list);
            }
            default: {
                List<String> newest = new ArrayList<>(saved.keySet());
                java.util.Collections.reverse(newest);
                JSONArray list = new JSONArray();
                for (String id : page(newest, params)) {
                    JSONObject entity = entity(type, id);
                    put(put(put(entity, "object_type", type), "object_id", id), "dateline", String.valueOf(saved.get(id)));
                    list.put("station".equals(type) ? put(entity, "totalSong", entity.optInt("total")) : entity);
                }
                return ok(obj("favourite_list", list, "paginator", obj("total_result", newest.size())), newest.size());
            }
        }
    }

    private JSONObject entity(String type, String id) {
        int key = number(id, 0);
        JSONObject record;
        switch (type == null ? "" : type) {
            case "music":
                record = mCatalogue.songs.get(key);
                return record == null ? null : mCatalogue.song(record);
            case "album":
                record = mCatalogue.albums.get(key);
                return record == null ? null : mCatalogue.album(record, false);
            case "artist":
                record = mCatalogue.artists.get(key);
                return record == null ? null : mCatalogue.artist(record);
            case "station":
                record = mCatalogue.nodes.get(key);
                return record == null ? null : mCatalogue.node(record);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- user song lists

    private JSONObject songList(String endpoint, Map<String, String> params) {
        String library = params.get("libraryid");
        if (member("libraryID", library) == null) {
            return obj("responseHeader", header("22005", "no such library"));
        }
        LinkedHashMap<Integer, JSONObject> lists = mSongLists.computeIfAbsent(library, l -> new LinkedHashMap<>());
        if ("getPlayListByLibraryID".equals(endpoint)) {
            JSONArray docs = new JSONArray();
            for (JSONObject list : page(new ArrayList<>(lists.values()), params)) {
                docs.put(summary(list));
            }
            return ok(docs, lists.size());
        }
        if ("addPlayList".equals(endpoint)) {
            int id = ++mNextId;
            lists.put(id, obj("playlistID", id, "name", params.getOrDefault("playlistname", ""),
                    "description", params.getOrDefault("description", ""), "songs", new JSONArray(), "modifyDate", now()));
            return ok(obj("playlistID", id));
        }
        int id = number(params.get("playlistid"), 0);
        JSONObject list = lists.get(id);
        if (list == null) {
            return obj("responseHeader", header("22005", "no such song list"));
        }
        List<Integer> songs = new ArrayList<>();
        for (int i = 0; i < list.optJSONArray("songs").length(); i++) {
            songs.add(list.optJSONArray("songs").optInt(i));
        }
        switch (endpoint) {
            case "getPlayListItem": {
                List<JSONObject> items = new ArrayList<>();
                for (int song : songs) {
                    items.add(mCatalogue.songs.get(song));
                }
                return ok(obj("playlist", summary(list), "playlistItems", mCatalogue.songs(page(items, params))),
                        items.size());
            }
            case "deletePlayList":
                lists.remove(id);
                return ok(obj("playlistID", id));
            case "updatePlayListInfo":
                put(list, "name", params.getOrDefault("name", list.optString("name")));
                break;
            case "addItemsToPlayList":
                for (JSONObject song : byIds(params.get("playlistitem"), mCatalogue.songs)) {
                    if (!songs.contains(song.optInt("id"))) {
                        songs.add(song.optInt("id"));
                    }
                }
                break;
            default: // deletePlayListItems
                for (String song : params.getOrDefault("playlistitem", "").split(",")) {
                    songs.remove(Integer.valueOf(number(song, 0)));
                }
        }
        put(put(list, "songs", array(songs)), "modifyDate", now());
        return ok(obj("playlistID", id));
    }

    /** A member's song list read as a station (a library's lists share the station ids). */
    private JSONObject songListAsStation(int id, Map<String, String> params) {
        for (LinkedHashMap<Integer, JSONObject> lists : mSongLists.values()) {
            JSONObject list = lists.get(id);
            if (list != null) {
                List<JSONObject> songs = byIds(list.optJSONArray("songs").toString().replaceAll("[\\[\\] ]", ""),
                        mCatalogue.songs);
                return ok(paged(obj("categoryID", id, "name", list.optString("name"), "description",
                        list.optString("description"), "modifydate", list.optString("modifyDate"),
                        "stationItems", mCatalogue.songs(page(songs, params))), songs.size(), params), songs.size());
            }
        }
        return noData("no such category");
    }

    private static JSONObject summary(JSONObject list) {
        return obj("playlistID", list.optInt("playlistID"), "name", list.optString("name"),
                "description", list.optString("description"), "totalSong", list.optJSONArray("songs").length(),
                "modifyDate", list.optString("modifyDate"), "tag", "");
    }

    // ---------------------------------------------------------------- recommendation

    private JSONObject recommend(String endpoint, Map<String, String> params) {
        String member = params.get("memberid");
        int length = number(params.get("length"), 25);
        Radio radio = mRadios.get(number(params.get("playlistid"), 0));
        switch (endpoint) {
            case "gnRegisterUser":
                return ok(obj("memberid", member));
            case "gnCreateRadio":
            case "TirCreateRadio": {
                Radio created = new Radio(member);
                for (String name : params.getOrDefault("artists", "").split(",")) {
                    for (JSONObject artist : mCatalogue.artists.values()) {
                        if (artist.optString("name").equalsIgnoreCase(name.trim())) {
                            created.artists.add(artist.optInt("id"));
                        }
                    }
                }
                for (JSONObject song : mCatalogue.songs.values()) {
                    if (List.of(params.getOrDefault("tracks", "").split(",")).contains(song.optString("name"))) {
                        created.songs.add(song.optInt("id"));
                    }
                }
                for (JSONObject song : byIds(params.get("trackids"), mCatalogue.songs)) {
                    created.songs.add(song.optInt("id"));
                }
                int id = ++mNextId;
                mRadios.put(id, created);
                return ok(obj("playListID", id));
            }
            case "gnRecommand":
            case "TirDailyRcmdSongList":
                return ok(obj("items", mCatalogue.songs(ranked(null, member, length)), "sceneid", "daily",
                        "traceid", UUID.randomUUID().toString()));
            case "TirReportEvent":
            case "gnReportEvent":
            case "gnTuningRadio":
            case "gnLookAhead":
            case "TirGuessYouRadio":
                break;
            default:
                return obj("responseHeader", header("404", "no such service"));
        }
        if (radio == null || !radio.member.equals(member)) {
            return obj("responseHeader", header("22005", "no such radio"));
        }
        switch (endpoint) {
            case "gnLookAhead":
                return ok(obj("stationItems", mCatalogue.songs(ranked(radio, member, length))));
            case "TirGuessYouRadio": {
                JSONObject category = mCatalogue.node(params.get("cid"));
                List<JSONObject> songs = category != null ? mCatalogue.songsOf(category) : ranked(radio, member, length);
                JSONArray items = new JSONArray();
                for (JSONObject song : songs.subList(0, Math.min(length, songs.size()))) {
                    items.put(obj("itemid", song.optInt("id"), "itemname", song.optString("name"),
                            "artistname", mCatalogue.artistNames(song)));
                }
                return ok(obj("radioItems", items, "sceneid", "guess", "traceid", UUID.randomUUID().toString()));
            }
            case "gnTuningRadio":
                return ok(obj("playListID", params.get("playlistid")));
            default: { // report events: likes seed the radio, dislikes and deletions leave it
                String event = params.getOrDefault("eventtype", params.getOrDefault("actiontype", ""));
                List<JSONObject> songs = byIds(params.getOrDefault("eventdata", params.get("itemids")), mCatalogue.songs);
                for (JSONObject song : songs) {
                    if (event.equals("track_dislike") || event.equals("6")) {
                        radio.disliked.add(song.optInt("id"));
                    } else if (event.equals("track_like") || event.equals("4")) {
                        radio.songs.add(song.optInt("id"));
                    }
                }
                return ok(obj("eventtype", event));
            }
        }
    }

    /**
     * Songs ranked for a radio (its seed artists first, then the seeds' genres) or, without one,
     * by play count; among equals, songs the member has not listened to yet come first. Disliked
     * songs are left out.
     */
    private List<JSONObject> ranked(Radio radio, String member, int length) {
        Set<Integer> artists = new HashSet<>();
        Set<String> genres = new HashSet<>();
        if (radio != null) {
            artists.addAll(radio.artists);
            for (JSONObject seed : byIds(radio.songs.toString().replaceAll("[\\[\\] ]", ""), mCatalogue.songs)) {
                genres.add(seed.optString("genre"));
                for (int i = 0; i < seed.optJSONArray("artists").length(); i++) {
                    artists.add(seed.optJSONArray("artists").optInt(i));
                }
            }
        }
        Set<String> heard = new HashSet<>();
        for (String[] b : mBehaviours) {
            if (b[0].equals(member) && "3".equals(b[1])) {
                heard.add(b[3]);
            }
        }
        List<JSONObject> songs = where(mCatalogue.songs, song -> radio == null || !radio.disliked.contains(song.optInt("id")));
        songs.sort(Comparator.comparingInt((JSONObject s) -> {
            int score = heard.contains(String.valueOf(s.optInt("id"))) ? 0 : 1;
            for (int i = 0; i < s.optJSONArray("artists").length(); i++) {
                score += artists.contains(s.optJSONArray("artists").optInt(i)) ? 4 : 0;
            }
            return -(score + (genres.contains(s.optString("genre")) ? 2 : 0));
        }).thenComparingInt(s -> -s.optInt("listens")));
        return songs.subList(0, Math.min(length, songs.size()));
    }

    // ---------------------------------------------------------------- orders (billing: answers unpaid)

    private JSONObject order(String endpoint, Map<String, String> params, String uid) {
        switch (endpoint) {
            case "getMemberOrder":
            case "placeMusicpackOrder": {
                JSONObject order = obj("orderid", "O" + (++mNextId), "txid", UUID.randomUUID().toString(),
                        "userid", params.getOrDefault("userid", uid), "productid", params.getOrDefault("productid", ""),
                        "songids", params.getOrDefault("songids", ""), "albumid", params.getOrDefault("albumid", ""),
                        "unitprice", number(params.get("unitprice"), 0), "quantity", number(params.get("quantity"), 1),
                        "totalprice", number(params.get("totalprice"), 0), "orderdate", now(), "createdate", now(),
                        // placed and waiting for a payment that never comes
                        "code", 0, "status", "WAIT");
                if ("placeMusicpackOrder".equals(endpoint)) {
                    put(put(put(order, "cttype", "CT_MUSICKV"), "memberId", uid), "nodelistid", params.get("nodelistid"));
                    put(put(order, "genreid", params.get("genreid")), "nodeids", params.getOrDefault("nodeids", ""));
                }
                mOrders.add(order);
                return obj("code", 0, "data", obj("docs", obj("txid", order.optString("txid"),
                        "createdate", order.optString("createdate"))));
            }
            case "getCSPurchaseHistory":
            case "getMusicpacksByPurchaseHistory": {
                JSONArray docs = new JSONArray();
                for (JSONObject order : mOrders) {
                    boolean pack = "CT_MUSICKV".equals(order.optString("cttype"));
                    if (pack == "getMusicpacksByPurchaseHistory".equals(endpoint)
                            && (pack ? order.optString("memberId").equals(uid)
                            : order.optString("userid").equals(params.get("userid")))
                            && matchesOrder(order, params)) {
                        docs.put(order);
                    }
                }
                return obj("code", 0, "data", obj("docs", docs));
            }
            default:
                return obj("code", 404, "msg", "no such service");
        }
    }

    private static boolean matchesOrder(JSONObject order, Map<String, String> params) {
        String orderId = params.get("orderid");
        return (orderId == null || orderId.isEmpty() || orderId.equals(order.optString("orderid")))
                && (!params.containsKey("songid") || List.of(order.optString("songids").split(","))
                .contains(params.get("songid")))
                && (!params.containsKey("albumid") || params.get("albumid").equals(order.optString("albumid")));
    }

    // ---------------------------------------------------------------- statistics

    /** reportData is the hex of the gzipped report XML; each <item .../> is one record. */
    private JSONObject report(String reportData) {
        try {
            byte[] zipped = new byte[reportData.length() / 2];
            for (int i = 0; i < zipped.length; i++) {
                zipped[i] = (byte) Integer.parseInt(reportData.substring(2 * i, 2 * i + 2), 16);
            }
            String xml;
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int count = 0;
            for (String part : xml.split("<item")) {
                if (count++ > 0) {
                    mReports.add("<item" + part.substring(0, part.indexOf("/>") + 2));
                }
            }
            return obj("code", count > 1 ? 0 : 1);
        } catch (IOException | RuntimeException e) {
            return obj("code", 1, "msg", "bad report: " + e);
        }
    }

    // ---------------------------------------------------------------- image and file host

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        String name = parts[parts.length - 1];
        int id = number(name.replaceAll("^(\\d+).*", "$1"), 0);
        JSONObject song = mCatalogue.songs.get(id);
        switch (parts[0]) {
            case "lyric": {
                String lyric = mCatalogue.lyric(id);
                if (lyric != null) {
                    StubHosts.reply(exchange, 200, "text/plain;charset=UTF-8", lyric);
                    return;
                }
                break;
            }
            case "music":
                if (song != null) {
                    sendAudio(exchange, name.endsWith(".flac") ? "audio/flac" : "audio/mpeg",
                            audio(song.optInt("duration")));
                    return;
                }
                break;
            case "share":
                if (song != null) {
                    StubHosts.reply(exchange, 200, "text/html;charset=UTF-8", "<html><body><h1>" + song.optString("name")
                            + "</h1><p>" + mCatalogue.artistNames(song) + "</p></body></html>");
                    return;
                }
                break;
            case "singer":
                if (name.matches("artists_\\d+_\\d+_\\d+\\.zip")) {
                    StubHosts.reply(exchange, 200, "application/zip", artistsZip(name.split("[_.]")));
                    return;
                }
                break;
            default:
                if (name.endsWith(".jpg")) {
                    StubHosts.reply(exchange, 200, "image/png", mCover);
                    return;
                }
        }
        StubHosts.reply(exchange, 404, "text/plain", "not found: " + path);
    }

    /**
     * Sends a song file the way a CDN does: from the first byte of a "Range: bytes=N-" header on
     * (206, counted as "Range"), else whole; in 4 KB pieces at about 100 KB/s, so a download runs
     * long enough to be paused.
     */
    private void sendAudio(HttpExchange exchange, String type, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : number(range.replaceAll("^bytes=(\\d+)-.*$", "$1"), 0);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (from >= data.length) {
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (from > 0) {
            mRequests.merge("Range", 1, Integer::sum);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < data.length; at += 4096) {
                out.write(data, at, Math.min(4096, data.length - at));
                out.flush();
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), about one frame per 26 ms of the song, at most 4 s. */
    public static byte[] audio(int seconds) {
        int frames = Math.min(seconds, 4) * 38;
        byte[] data = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            data[f * 417] = (byte) 0xFF;
            data[f * 417 + 1] = (byte) 0xFB;
            data[f * 417 + 2] = (byte) 0x90;
            data[f * 417 + 3] = (byte) 0x64;
        }
        return data;
    }

    /**
     * The artists-by-area file: a zip holding one JSON list of the artists of an area (1 China,
     * 2 Korea, 3 Japan, 4 Europe/America, 5 other, 6 Hong Kong/Taiwan, 7 Japan/Korea; 0 all), genre
     * (0 all) and sex (1 male, 2 female, 3 group; 0 all), the three most played first as "hotlist".
     */
    private byte[] artistsZip(String[] parts) throws IOException {
        String area = parts[1];
        String genre = parts[2];
        String sex = parts[3];
        String[] regions = {"", "MAN", "KR", "JP", "US,INT", "OTHER", "HK,TW", "JP,KR"};
        String[] sexes = {"", "MALE", "FEMALE", "GROUP"};
        int a = number(area, 0);
        int s = number(sex, 0);
        List<JSONObject> found = where(mCatalogue.artists, artist ->
                (a == 0 || a < regions.length && List.of(regions[a].split(",")).contains(artist.optString("region")))
                && ("0".equals(genre) || genre.equals(String.valueOf(artist.optInt("genre"))))
                && (s == 0 || s < sexes.length && sexes[s].equals(artist.optString("gender"))));
        List<JSONObject> singers = new ArrayList<>();
        for (JSONObject artist : found) {
            singers.add(mCatalogue.singer(artist));
        }
        found.sort(Comparator.comparingInt(artist -> -mCatalogue.songsOfArtist(artist.optInt("id")).stream()
                .mapToInt(song -> song.optInt("listens")).sum()));
        List<JSONObject> hot = new ArrayList<>();
        for (JSONObject artist : found.subList(0, Math.min(3, found.size()))) {
            hot.add(mCatalogue.singer(artist));
        }
        JSONObject list = obj("area", a, "genre", number(genre, 0), "sex", s,
                "hotlist", array(hot), "singerlist", array(singers));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("artists.json"));
            zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
