/*
 * Checks two paths: host preferences read and written through AuthInfo, and Volley requests sent
 * by LifeKitServerWrapper to a local HTTP server that echoes what it received. The HTTP test polls
 * for both listener answers while idling the main looper, since Volley delivers its results there.
 */
package com.meizu.lifekit.utils.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.meizu.lifekit.host.multiprefers.HostPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.host.LifeKitHost;
import stubs.net.StubHosts;

/** Host login state through AuthInfo, and requests through LifeKitServerWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void hostTokenAndCookieReadThroughAuthInfo() {
        // Before install the token reads as an empty string, not null.
        assertEquals("", HostPreferencesUtil.getAccessToken(mApp));
        LifeKitHost.install(mApp);
        HostPreferencesUtil.saveAccessToken(mApp, "token-1");
        HostPreferencesUtil.saveServerCookie(mApp, "sid=42");
        AuthInfo auth = AuthInfo.getInstance();
        // reInit runs after the saves, so the token and cookie asserted next are the values just
        // saved.
        auth.reInit(mApp);
        assertEquals("token-1", auth.getXAccessToken());
        assertEquals("sid=42", auth.getCookie());
        auth.setCookie("sid=43");
        // setCookie writes through to the host preferences, not only to AuthInfo.
        assertEquals("sid=43", HostPreferencesUtil.getServerCookie(mApp));
    }

    @Test
    public void volleyRequestsAnswerTheirListener() throws Exception {
        // a local server that echoes the request; "/missing" is not found
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> StubHosts.reply(exchange,
                exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, "text/plain",
                exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + exchange.getRequestHeaders().getFirst("X-Access-Token") + " " + StubHosts.body(exchange)));
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        // Synchronized because the callbacks and the polling loop may run on different threads.
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        RequestListener listener = new RequestListener() {
            @Override
            public void onSuccess(String response) {
                answers.add(response);
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        };
        RequestInfo upload = new RequestInfo();
        upload.url = base + "/upload";
        upload.method = Request.Method.POST;
        upload.header = Collections.singletonMap("X-Access-Token", "token-1");
        upload.body = "{\"mac\":\"AA\"}";
        // No method is set, so the query uses RequestInfo's default.
        RequestInfo query = new RequestInfo();
        query.url = base + "/missing";
        LifeKitServerWrapper.getInstance(mApp).uploadData(upload, listener);
        LifeKitServerWrapper.getInstance(mApp).queryDataFromServer(query, listener);
        // Polls every 20 ms for up to 10 s; each idle() runs deliveries Volley has posted to the
        // main looper, which the paused Robolectric looper would otherwise hold back.
        for (long end = System.currentTimeMillis() + 10000; answers.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        // The echo shows the upload went out as POST with Content-Type text/json, the given token
        // header and the body unchanged.
        assertTrue(answers.toString(), answers.contains("POST text/json token-1 {\"mac\":\"AA\"}"));
        // The 404 reaches onError as "Error:null".
        assertTrue(answers.toString(), answers.contains("Error:null"));
    }
}
