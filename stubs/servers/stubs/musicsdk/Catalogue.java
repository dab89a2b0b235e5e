package stubs.musicsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the music SDK's content catalogue: songs, albums, artists, lyrics and the category
 * tree (song lists, charts, radio, banners, topics, hot words, music packs), read from
 * stubs/data/musicsdk-catalogue.json. It answers lookups, searches and lists and renders each
 * record in the JSON shapes the SDK's model classes parse.
 */
final class Catalogue {
    static final String[] SIZES = {"240X240", "320X320", "600X600", "1000X1000", "NXN"};

    final JSONObject data;
    final Map<Integer, JSONObject> songs = new LinkedHashMap<>();
    final Map<Integer, JSONObject> albums = new LinkedHashMap<>();
    final Map<Integer, JSONObject> artists = new LinkedHashMap<>();
    final Map<Integer, JSONObject> nodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> mNodesByCode = new HashMap<>();

    Catalogue(JSONObject data) {
        this.data = data;
        index(data.optJSONArray("songs"), songs);
        index(data.optJSONArray("albums"), albums);
        index(data.optJSONArray("artists"), artists);
        index(data.optJSONArray("categories"), nodes);
        for (JSONObject node : nodes.values()) {
            if (node.has("code")) {
                mNodesByCode.put(node.optString("code"), node);
            }
        }
    }

    static Catalogue load() throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream("/musicsdk-catalogue.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new Catalogue(new JSONObject(out.toString(StandardCharsets.UTF_8.name())));
        } catch (JSONException e) {
            throw new IOException("musicsdk-catalogue.json", e);
        }
    }

    private static void index(JSONArray array, Map<Integer, JSONObject> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.put(array.optJSONObject(i).optInt("id"), array.optJSONObject(i));
        }
    }

    // ---------------------------------------------------------------- lookups and lists

    /** A node by its numeric id, else by its code. */
    JSONObject node(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        return idOrCode.matches("\\d+") ? nodes.get(Integer.parseInt(idOrCode)) : mNodesByCode.get(idOrCode);
    }

    List<JSONObject> children(JSONObject node) {
        return byIds(node.optJSONArray("children"), nodes);
    }

    /** The node's songs: its own list, or all songs of its genre/artist sorted by "sort". */
    List<JSONObject> songsOf(JSONObject node) {
        if (node.has("songs")) {
            return byIds(node.optJSONArray("songs"), songs);
        }
        if (!node.has("sort")) {
            return new ArrayList<>();
        }
        List<JSONObject> result = where(songs, song ->
                (!node.has("genre") || node.optString("genre").equals(song.optString("genre")))
                && (!node.has("artist") || contains(song.optJSONArray("artists"), node.optInt("artist"))));
        result.sort("newest".equals(node.optString("sort"))
                ? Comparator.comparing((JSONObject s) -> album(s).optString("releasedate")).reversed()
                : Comparator.comparingInt((JSONObject s) -> -s.optInt("listens")));
        return result;
    }

    List<JSONObject> albumsOf(JSONObject node) {
        List<JSONObject> result = new ArrayList<>(albums.values());
        result.sort("newest".equals(node.optString("albumSort"))
                ? Comparator.comparing((JSONObject a) -> a.optString("releasedate")).reversed()
                : Comparator.comparingInt((JSONObject a) -> -listens(songsOfAlbum(a.optInt("id")))));
        return result;
    }

    List<JSONObject> artistsOf(JSONObject node) {
        List<JSONObject> result = new ArrayList<>(artists.values());
        result.sort("newest".equals(node.optString("artistSort"))
                ? Comparator.comparing((JSONObject a) -> latestRelease(a.optInt("id"))).reversed()
                : Comparator.comparingInt((JSONObject a) -> -listens(songsOfArtist(a.optInt("id")))));
        return result;
    }

    static List<JSONObject> where(Map<Integer, JSONObject> records, Predicate<JSONObject> test) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject record : records.values()) {
            if (test.test(record)) {
                result.add(record);
            }
        }
        return result;
    }

    List<JSONObject> songsOfAlbum(int albumId) {
        return where(songs, song -> song.optInt("album") == albumId);
    }

    List<JSONObject> songsOfArtist(int artistId) {
        return where(songs, song -> contains(song.optJSONArray("artists"), artistId));
    }

    List<JSONObject> albumsOfArtist(int artistId) {
        return where(albums, album -> contains(album.optJSONArray("artists"), artistId));
    }

    JSONObject album(JSONObject song) {
        JSONObject album = albums.get(song.optInt("album"));
        return album == null ? new JSONObject() : album;
    }

    boolean isLossless(int songId) {
        return contains(data.optJSONArray("lossless"), songId);
    }

    String lyric(int songId) {
        JSONObject lyrics = data.optJSONObject("lyrics");
        return lyrics == null ? null : lyrics.optString(String.valueOf(songId), null);
    }

    /** Records with any id in a comma separated list, in the list's order. */
    static List<JSONObject> byIds(String ids, Map<Integer, JSONObject> from) {
        List<JSONObject> result = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JSONObject record = id.trim().matches("\\d+") ? from.get(Integer.parseInt(id.trim())) : null;
            if (record != null) {
                result.add(record);
            }
        }
        return result;
    }

    private static List<JSONObject> byIds(JSONArray ids, Map<Integer, JSONObject> from) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject record = from.get(ids.optInt(i));
            if (record != null) {
                result.add(record);
            }
        }
        return result;
    }

    static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static int listens(List<JSONObject> songs) {
        int sum = 0;
        for (JSONObject song : songs) {
            sum += song.optInt("listens");
        }
        return sum;
    }

    private String latestRelease(int artistId) {
        String latest = "";
        for (JSONObject album : albumsOfArtist(artistId)) {
            latest = album.optString("releasedate").compareTo(latest) > 0 ? album.optString("releasedate") : latest;
        }
        return latest;
    }

    String artistNames(JSONObject record) {
        StringBuilder names = new StringBuilder();
        for (JSONObject artist : byIds(record.optJSONArray("artists"), artists)) {
            names.append(names.length() == 0 ? "" : ",").append(artist.optString("name"));
        }
        return names.toString();
    }

    // ---------------------------------------------------------------- search

    /** The keyword, lower case without spaces, is found in any of the texts. */
    static boolean matches(String keyword, String... texts) {
        String key = keyword == null ? "" : keyword.replace(" ", "").toLowerCase(Locale.ROOT);
        for (String text : texts) {
            if (text != null && !key.isEmpty() && text.replace(" ", "").toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    List<JSONObject> searchSongs(String keyword) {
        return where(songs, song -> matches(keyword, song.optString("name"), song.optString("pinyin"),
                artistNames(song), album(song).optString("name")));
    }

    List<JSONObject> searchAlbums(String keyword) {
        return where(albums, album -> matches(keyword, album.optString("name"), album.optString("pinyin"),
                artistNames(album)));
    }

    List<JSONObject> searchArtists(String keyword) {
        return where(artists, artist -> matches(keyword, artist.optString("name"), artist.optString("pinyin")));
    }

    List<JSONObject> searchStations(String keyword) {
        return where(nodes, node -> "STATION".equals(node.optString("type")) && node.has("songs")
                && matches(keyword, node.optString("name"), node.optString("tag"), node.optString("description")));
    }

    // ---------------------------------------------------------------- rendering

    static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray array(Collection<?> values) {
        return new JSONArray(values);
    }

    /** One page of a list: offset and length, or start and rows. */
    static <T> List<T> page(List<T> list, Map<String, String> params) {
        int offset = number(params.getOrDefault("offset", params.get("start")), 0);
        int length = number(params.getOrDefault("length", params.get("rows")), list.size());
        offset = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + Math.max(length, 0))));
    }

    static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Image paths on the image host, one per size, e.g. album/201-JPG-600X600-ALBUM.jpg. */
    static JSONArray imagePathMap(String folder, int id, String... kinds) {
        JSONArray map = new JSONArray();
        for (String kind : kinds) {
            for (String size : SIZES) {
                String key = "JPG-" + size + "-" + kind;
                map.put(obj("key", key, "value", folder + "/" + id + "-" + key + ".jpg"));
            }
        }
        return map;
    }

    /** The flat "Attribute" form of the same image paths that search results carry. */
    private static JSONObject attribute(JSONArray imagePathMap, Object... more) {
        JSONObject attribute = obj(more);
        for (int i = 0; i < imagePathMap.length(); i++) {
            put(attribute, imagePathMap.optJSONObject(i).optString("key"), imagePathMap.optJSONObject(i).optString("value"));
        }
        return attribute;
    }

    JSONArray bitrates(JSONObject song) {
        JSONArray bitrates = new JSONArray().put("MP3-128K-FTD").put("MP3-320K-FTD");
        return isLossless(song.optInt("id")) ? bitrates.put("FLAC-1000K-FTD") : bitrates;
    }

    /** A song in both the content shape (itemID, dataInfo, album, artists) and the search shape. */
    JSONObject song(JSONObject song) {
        int id = song.optInt("id");
        JSONObject album = album(song);
        JSONArray images = imagePathMap("album", album.optInt("id"), "ALBUM");
        List<JSONObject> singers = byIds(song.optJSONArray("artists"), artists);
        JSONArray artistRefs = new JSONArray();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JSONObject artist : singers) {
            artistRefs.put(obj("artistID", artist.optInt("id"), "name", artist.optString("name"),
                    "artistname", artist.optString("name"),
                    "imagePathMap", imagePathMap("artist", artist.optInt("id"), "ARTIST")));
            ids.add(String.valueOf(artist.optInt("id")));
            names.add(artist.optString("name"));
        }
        String region = singers.isEmpty() ? "" : singers.get(0).optString("region");
        String duration = String.valueOf(song.optInt("duration"));
        JSONObject dataInfo = obj("name", song.optString("name"), "duration", duration,
                "exclusivity", song.optInt("exclusivity"), "genre", song.optString("genre"), "version", "",
                "label", region, "description", "", "priceCode", "", "side", 1,
                "tracknumber", songsOfAlbum(album.optInt("id")).indexOf(song) + 1, "statusid", 1,
                "bitrates", bitrates(song));
        return obj("itemID", id, "dataInfo", dataInfo, "datainfo", dataInfo, "artists", artistRefs,
                "album", obj("albumID", album.optInt("id"), "name", album.optString("name"), "languagetype", "",
                        "releasedate", album.optString("releasedate"), "imagePathMap", images),
                "hasPermission", song.optInt("exclusivity") != 100 && song.optInt("exclusivity") != 1111,
                "ItemID", String.valueOf(id), "Name", song.optString("name"), "Rating", song.optInt("listens"),
                "Exclusivity", song.optInt("exclusivity"), "version", "", "priceCode", "",
                "Attribute", obj("label", region, "Description", "", "Duration", duration),
                "ArtistID", array(ids), "ArtistName", array(names), "AlbumID", String.valueOf(album.optInt("id")),
                "AlbumName", album.optString("name"), "Bitrate", bitrates(song));
    }

    JSONArray songs(List<JSONObject> list) {
        JSONArray result = new JSONArray();
        for (JSONObject song : list) {
            result.put(song(song));
        }
        return result;
    }

    /** An album in the content shape and the search shape; with its songs when asked. */
    JSONObject album(JSONObject album, boolean withSongs) {
        int id = album.optInt("id");
        JSONArray images = imagePathMap("album", id, "ALBUM");
        JSONArray artistRefs = new JSONArray();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JSONObject artist : byIds(album.optJSONArray("artists"), artists)) {
            artistRefs.put(obj("artistID", artist.optInt("id"), "artistname", artist.optString("name"),
                    "name", artist.optString("name")));
            ids.add(String.valueOf(artist.optInt("id")));
            names.add(artist.optString("name"));
        }
        List<JSONObject> tracks = songsOfAlbum(id);
        JSONObject result = obj("albumID", String.valueOf(id), "name", album.optString("name"),
                "releasedate", album.optString("releasedate"), "totaltrack", tracks.size(),
                "description", album.optString("description"), "version", "",
                "albumPriceCode", String.valueOf(album.optInt("price")), "imagePathMap", images,
                "cpInfo", new JSONArray().put(obj("cpGroupName", album.optString("company"))), "artists", artistRefs,
                "AlbumID", String.valueOf(id), "Name", album.optString("name"),
                "ReleaseDate", album.optString("releasedate"), "AlbumPriceCode", String.valueOf(album.optInt("price")),
                "ArtistID", array(ids), "ArtistName", array(names),
                "Attribute", attribute(images, "description", album.optString("description")));
        return withSongs ? put(result, "songlist", songs(tracks)) : result;
    }

    JSONArray albums(List<JSONObject> list) {
        JSONArray result = new JSONArray();
        for (JSONObject album : list) {
            result.put(album(album, false));
        }
        return result;
    }

    /** An artist in the content shape and the search shape. */
    JSONObject artist(JSONObject artist) {
        int id = artist.optInt("id");
        JSONArray images = imagePathMap("artist", id, "ARTIST");
        String itemCount = String.valueOf(songsOfArtist(id).size());
        String albumCount = String.valueOf(albumsOfArtist(id).size());
        return obj("artistID", String.valueOf(id), "name", artist.optString("name"), "region", artist.optString("region"),
                "gender", artist.optString("gender"), "description", artist.optString("description"),
                "birthday", artist.optString("birthday"), "itemcount", itemCount, "albumcount", albumCount,
                "pinyinname", artist.optString("pinyin"), "imagePathMap", images,
                "ArtistID", String.valueOf(id), "Name", artist.optString("name"), "Gender", artist.optString("gender"),
                "RegionCode", artist.optString("region"),
                "Attribute", attribute(images, "Description", artist.optString("description"), "AlbumCount", albumCount,
                        "ItemCount", itemCount, "Birthday", artist.optString("birthday")));
    }

    JSONArray artists(List<JSONObject> list) {
        JSONArray result = new JSONArray();
        for (JSONObject artist : list) {
            result.put(artist(artist));
        }
        return result;
    }

    /** The A-Z list of the artists-by-area file: one entry per artist in its own short form. */
    JSONObject singer(JSONObject artist) {
        return obj("singer_id", String.valueOf(artist.optInt("id")), "singer_mid", "S" + artist.optInt("id"),
                "singer_name", artist.optString("name"), "area_id", artist.optString("region"), "country",
                artist.optString("region"), "pinyin_name", artist.optString("pinyin"), "other_name", "");
    }

    /**
     * A category node (menu, genre, station, chart, radio channel, topic, pack) with the fields
     * every node model reads. Its songs and children are added by the callers that list them.
     */
    JSONObject node(JSONObject node) {
        int id = node.optInt("id");
        int total = node.has("children") ? children(node).size() : songsOf(node).size();
        JSONArray images = imagePathMap("station", id, "STATION", "GENRE", "NODELIST", "GROUP", "KV");
        return obj("categoryID", id, "categoryCode", node.optString("code", String.valueOf(id)),
                "categoryType", node.optString("type"), "name", node.optString("name"), "categoryName", node.optString("name"),
                "description", node.optString("description"), "tag", node.optString("tag"),
                "author", node.optString("author"), "listenCount", node.optInt("listens"),
                "favorivateCount", node.optInt("favourites"), "likeCount", node.optInt("likes"),
                "modifydate", node.optString("modifydate"), "modifyDate", node.optString("modifydate"),
                "rank", node.optInt("rank"), "total", total, "havemore", 0, "subCount", children(node).size(),
                "price", node.optDouble("price", 0), "unitPrice", node.optDouble("unitPrice", 0),
                "periodOfValidity", node.optInt("periodOfValidity"), "imagePathMap", images,
                "StationID", String.valueOf(id), "Name", node.optString("name"),
                "Description", node.optString("description"), "ModifyDate", node.optString("modifydate"),
                "Author", node.optString("author"), "Attribute", attribute(images),
                "ServiceFlag", new JSONArray().put("AT"));
    }

    /** A node with its children, each carrying its own children as "stations" and "nodeLists". */
    JSONObject nodeWithChildren(JSONObject node, List<JSONObject> children, int depth) {
        JSONArray rendered = new JSONArray();
        for (JSONObject child : children) {
            rendered.put(depth > 1 ? nodeWithChildren(child, children(child), depth - 1) : node(child));
        }
        return put(put(node(node), "stations", rendered), "nodeLists", rendered);
    }

    /** A banner or hot-word entry; a song entry carries the song. */
    JSONObject kv(JSONObject kv) {
        JSONObject result = obj("contentType", kv.optString("contentType"), "contentID", kv.optInt("contentID"),
                "name", kv.optString("name"), "description", kv.optString("description"),
                "imagePathMap", imagePathMap("kv", kv.optInt("contentID"), "KV"));
        JSONObject song = "CT_SONG".equals(kv.optString("contentType")) ? songs.get(kv.optInt("contentID")) : null;
        return song == null ? result : put(result, "item", song(song));
    }
}
