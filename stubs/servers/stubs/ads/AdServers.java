package stubs.ads;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.musicsdk.MusicSdkServer;
import stubs.net.StubHosts;

/**
 * Plain stand-in for the ad servers the SDK names (ad services are not rebuilt): the Ali creative
 * server oa-mssp.data.aliyun.com (fetch_creative answers JSONP with the creatives of the asked ad
 * slot; it serves their picture and audio files and takes tracking hits) and the operations ad CGI
 * c.adapi.example (ct. in test mode), which answers the ads of the asked type as JSON. The ads are
 * in stubs/data/ads.json.
 */
public final class AdServers {
    static final String ALI = "oa-mssp.data.aliyun.com";
    private static final Pattern TAG = Pattern.compile("<(cid|musicadtype)>([^<]*)</");

    private static AdServers sServers;

    private final JSONObject mAds;
    private final byte[] mPicture;
    private final Map<String, Integer> mHits = new ConcurrentHashMap<>();

    private AdServers(JSONObject ads, byte[] picture) {
        mAds = ads;
        mPicture = picture;
    }

    /** Starts the stand-ins once (later calls return the running ones) on the shared web front. */
    public static synchronized AdServers start() throws IOException {
        if (sServers == null) {
            try (InputStream ads = AdServers.class.getResourceAsStream("/ads.json");
                 InputStream picture = AdServers.class.getResourceAsStream("/musicsdk-cover.png")) {
                sServers = new AdServers(new JSONObject(new String(ads.readAllBytes(), StandardCharsets.UTF_8)),
                        picture.readAllBytes());
            } catch (JSONException e) {
                throw new IOException("ads.json", e);
            }
            for (String host : new String[]{ALI, "c.adapi.example", "ct.adapi.example"}) {
                StubHosts.register(host, sServers::handle);
            }
        }
        return sServers;
    }

    /** How many requests reached a first path segment so far ("fetch_creative", "imp", "pv", "ck", ...). */
    public int hits(String segment) {
        return mHits.getOrDefault(segment, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String segment = path.replaceFirst("^/([^/]*).*$", "$1");
        mHits.merge(segment, 1, Integer::sum);
        if (!ALI.equals(host)) {
            StubHosts.reply(exchange, 200, "application/json;charset=UTF-8", operations(StubHosts.body(exchange)).toString());
        } else if ("fetch_creative".equals(segment)) {
            String query = exchange.getRequestURI().getRawQuery();
            StubHosts.reply(exchange, 200, "application/javascript;charset=UTF-8",
                    param(query, "cb") + "(" + creatives(new JSONObject(param(query, "bidrequest"))) + ")");
        } else if ("creative".equals(segment)) {
            if (path.endsWith(".mp3")) {
                StubHosts.reply(exchange, 200, "audio/mpeg", MusicSdkServer.audio(4));
            } else {
                StubHosts.reply(exchange, 200, "image/png", mPicture);
            }
        } else {
            StubHosts.reply(exchange, 200, "text/plain", "");
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The creatives of the bid request's ad slot; return_code 1 for a slot with none. */
    private JSONObject creatives(JSONObject bidRequest) throws JSONException {
        String slot = bidRequest.optJSONObject("ext").optString("adslot_id");
        JSONArray found = mAds.optJSONObject("creatives").optJSONArray(slot);
        JSONArray creatives = new JSONArray();
        for (int i = 0; found != null && i < found.length(); i++) {
            JSONObject creative = new JSONObject(found.optJSONObject(i).toString());
            creative.put("auction_id", UUID.randomUUID().toString());
            creatives.put(creative);
        }
        return new JSONObject().put("return_code", creatives.length() > 0 ? "0" : "1")
                .put("media_ad_id", "000000000").put("direct_creatives_info", creatives);
    }

    /** The ads of the body's musicadtype; only the ad command (cid 205361871) is known. */
    private JSONObject operations(String body) throws JSONException {
        String cid = "";
        String type = "";
        for (Matcher m = TAG.matcher(body); m.find(); ) {
            if ("cid".equals(m.group(1))) {
                cid = m.group(2);
            } else {
                type = m.group(2);
            }
        }
        if (!"205361871".equals(cid)) {
            return new JSONObject().put("code", 1).put("msg", "unknown command");
        }
        JSONArray ads = mAds.optJSONObject("operations").optJSONArray(type);
        return new JSONObject().put("code", 0).put("msg", "ok")
                .put("data", new JSONObject().put("ad_list", ads == null ? new JSONArray() : ads));
    }
}
