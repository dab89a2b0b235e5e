package stubs.vendor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.net.StubHosts;

/**
 * Replacement for the vendor's update servers the app names by placeholder hosts, answering from
 * stubs/data/vendor.json (firmware releases, app releases):
 * - GET https://{speaker-config.example, speaker.vendor.example, update-server.example}
 *   /WifiSpeaker/getCfg?currentVersion=N&...: the newest firmware as JSON (versionCode, version,
 *   packageSize, updateDetail, ...), which the app hands unchanged to the speaker's /Upgrade, when
 *   it is newer than N; else "没有可用的升级配置信息".
 * - GET https://api.vendor.example/api/smart/component/getGravityFirmVer and .../getGravityAppVer:
 *   {"code":200,"data":{"data":{"vercode":..,...}}} for the newest firmware / app release.
 * - GET https://res.vendor.example/apk/Gravity.apk: the newest app release's package (its "size"
 *   bytes).
 */
public final class VendorServers {
    private static final String NO_UPDATE = "没有可用的升级配置信息";

    private VendorServers() {
    }

    /** Registers every vendor host on the shared stand-in web front. */
    public static void start() throws IOException {
        for (String host : new String[]{"speaker-config.example", "speaker.vendor.example", "update-server.example"}) {
            StubHosts.register(host, VendorServers::config);
        }
        StubHosts.register("api.vendor.example", VendorServers::api);
        StubHosts.register("res.vendor.example", VendorServers::resources);
    }

    private static void config(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/WifiSpeaker/getCfg")) {
            StubHosts.reply(exchange, 404, "text/plain", "no such path");
            return;
        }
        String current = query(exchange).get("currentVersion");
        if (current == null || !current.matches("\\d+")) {
            StubHosts.reply(exchange, 400, "text/plain", "currentVersion?");
            return;
        }
        JsonObject newest = newest("firmware", "versionCode");
        boolean newer = newest.get("versionCode").getAsInt() > Integer.parseInt(current);
        StubHosts.reply(exchange, 200, "text/plain; charset=utf-8", newer ? newest.toString() : NO_UPDATE);
    }

    private static void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject release;
        if (path.equals("/api/smart/component/getGravityFirmVer")) {
            JsonObject firmware = newest("firmware", "versionCode");
            release = new JsonObject();
            release.addProperty("vercode", firmware.get("versionCode").getAsInt());
            release.addProperty("version", firmware.get("version").getAsString());
            release.addProperty("update", firmware.get("update").getAsBoolean());
        } else if (path.equals("/api/smart/component/getGravityAppVer")) {
            release = newest("app", "vercode");
            release.remove("size");
        } else {
            StubHosts.reply(exchange, 404, "application/json", "{\"code\":404,\"msg\":\"no such api\"}");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("data", release);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        StubHosts.reply(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    private static void resources(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/apk/Gravity.apk")) {
            StubHosts.reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        JsonObject app = newest("app", "vercode");
        byte[] apk = new byte[app.get("size").getAsInt()];
        byte[] stamp = (app.get("version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        // The body only repeats the newest app release's version string and a newline until it
        // reaches the recorded size. Unlike a real Android package, which is a ZIP archive, these
        // bytes cannot be installed. For version 2.1 and size 10 this gives "2.1\n2.1\n2.",
        // cutting the last copy short.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = stamp[i % stamp.length];
        }
        StubHosts.reply(exchange, 200, "application/vnd.android.package-archive", apk);
    }

    /** The release with the highest version in one list of the data file. */
    private static JsonObject newest(String list, String versionField) throws IOException {
        JsonObject best = null;
        for (JsonElement release : data().getAsJsonArray(list)) {
            JsonObject candidate = release.getAsJsonObject();
            if (best == null || candidate.get(versionField).getAsInt() > best.get(versionField).getAsInt()) {
                best = candidate;
            }
        }
        return best;
    }

    private static JsonObject data() throws IOException {
        try (InputStream in = VendorServers.class.getResourceAsStream("/vendor.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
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
