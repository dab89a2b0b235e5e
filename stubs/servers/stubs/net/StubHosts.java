/*
 * Binds both servers only on the first register call, on whatever address the placeholder host
 * name resolves to. From then on every request goes through dispatch, which drops any port from
 * the Host header and looks up the handler under the class lock. Dispatch always closes the
 * exchange: an unknown host gets 404, and an exception from a handler gets 500.
 */
package stubs.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in web front for the servers the code names by placeholder host names (vendor servers,
 * the music SDK's servers, ad servers, ...). It listens on this machine's ports 80 and 443 at the
 * address stubs/hosts (given as -Djdk.net.hosts.file) maps those names to, 127.0.0.1, and hands
 * every request to the handler registered for its Host header. HTTPS uses the stand-in
 * certificate in stubs/data/stubs-tls.p12, which runs trust through stubs/data/stubs-trust.p12.
 */
public final class StubHosts {
    private static final Map<String, HttpHandler> HANDLERS = new HashMap<>();
    private static HttpServer sHttp;
    private static HttpsServer sHttps;

    private StubHosts() {
    }

    /** Registers (or replaces) the handler for one host name and makes sure the front runs. */
    public static synchronized void register(String host, HttpHandler handler) throws IOException {
        HANDLERS.put(host.toLowerCase(Locale.ROOT), handler);
        start();
    }

    private static synchronized void start() throws IOException {
        if (sHttp != null) {
            return;
        }
        // the address the hosts file gives the stand-ins' names (127.0.0.1 in stubs/hosts)
        InetAddress loopback = InetAddress.getByName("api.vendor.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubHosts::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-hosts");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        sHttp = http;
        sHttps = https;
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = StubHosts.class.getResourceAsStream("/stubs-tls.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "stubpass".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("stand-in certificate", e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        HttpHandler handler;
        synchronized (StubHosts.class) {
            handler = HANDLERS.get(host);
        }
        try {
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException | IOException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Reads the request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends a whole reply. */
    public static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        reply(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
