/*
 * Covers SDK start-up, the client OAuth token and partner sign-in against the server. storeToken
 * writes a token row by hand with a chosen age, so expiry and unknown tokens can be set up without
 * the server. Each test then makes a search request and checks its error code, or the token the
 * helper holds. Failures reported through the SDK interface are counted in the base class's static
 * tokenInvalidCalls, and tests compare that count before and after a request.
 */
package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.BaseObject;
import com.ixderex.music.model.User;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.music.oauth.OAuthManager;
import com.ixderex.music.oauth.token.TokenContract;
import com.ixderex.music.oauth.token.TokenDatabaseHelper;
import com.ixderex.music.onlinedata.ApiEndpoints;

import org.junit.Test;

/** SDK start, the client OAuth token (get, refresh, expiry) and partner sign-in. */
public class OAuthAndLoginTest extends OnlineTestBase {

    /**
     * Earlier tokens are cleared so this row is the only token; its lifetime is 7200 s, and
     * added_time is in seconds since the epoch minus the age, e.g. an age of 3 × 3600 = 10800 s
     * puts it 3600 s past expiry.
     */
    private static void storeToken(String accessToken, long addedSecondsAgo) {
        OAuthHelper.clearToken();
        ContentValues values = new ContentValues();
        values.put("access_token", accessToken);
        values.put("refresh_token", "r-" + accessToken);
        values.put("token_secret", "s-" + accessToken);
        values.put("expires_in", 7200L);
        values.put("added_time", System.currentTimeMillis() / 1000 - addedSecondsAgo);
        TokenDatabaseHelper.getInstance(SDKEngine.getInstance().getContext())
                .insert(TokenContract.TokenColumns.getContentUri(), values);
    }

    @Test
    public void initUsesProductionHostsAndGetsATokenOnFirstUse() {
        // The device id comes back as the MAC passed to init.
        assertEquals(SPEAKER_MAC, DeviceId.getIMEI(app));
        assertTrue(ApiEndpoints.getInstance().accessTokenUrl.startsWith("https://api.music-sdk.example/"));
        // -1 means no token is held yet.
        assertEquals(-1, OAuthHelper.getTokenRemainingTime());

        assertTrue(OAuthManager.getInstance(app).validateOAuth(app));
        long remaining = OAuthHelper.getTokenRemainingTime();
        // The remaining time must be positive and at most 7200 − 1200 = 6000 s, so it is expected
        // to be reported 1200 s short of the token's lifetime.
        assertTrue(remaining > 0 && remaining <= 7200 - 1200);
    }

    @Test
    public void refreshGivesANewTokenThatServes() throws Exception {
        OAuthManager.getInstance(app).validateOAuth(app);
        String first = OAuthHelper.getToken().getAccessToken();
        Thread.sleep(1100); // the newest token by added_time (seconds) is the one in use

        OAuthHelper.requestClientRefreshToken(app, SDKEngine.getInstance().getAppkey(),
                SDKEngine.getInstance().getSecretKey());

        assertNotEquals(first, OAuthHelper.getToken().getAccessToken());
        // A search with the refreshed token succeeds.
        assertEquals(BaseObject.OK, engine.getSearchManager(app).searchMusic("tide", 1, 20, false).getErrorCode());
    }

    @Test
    public void anExpiredTokenIsReplacedBeforeTheRequest() {
        storeToken("stale", 3 * 3600);
        // A token 10800 s old with a 7200 s lifetime validates to zero or less.
        assertTrue(OAuthManager.getInstance(app).validate() <= 0);

        assertEquals(BaseObject.OK, engine.getSearchManager(app).searchMusic("tide", 1, 20, false).getErrorCode());
        // The stale token was replaced before the search was sent.
        assertNotEquals("stale", OAuthHelper.getToken().getAccessToken());
    }

    @Test
    public void aTokenTheServerDoesNotKnowIsReportedToTheApp() {
        storeToken("never-issued", 0);
        // The counter is static and never reset, so only the difference is checked.
        int calls = tokenInvalidCalls;

        assertEquals(BaseObject.ERROR_AUTHORIZATION_FAIL,
                engine.getSearchManager(app).searchMusic("tide", 1, 20, false).getErrorCode());
        // Exactly one invalid-token callback for the one failed request.
        assertEquals(calls + 1, tokenInvalidCalls);
    }

    @Test
    public void aWrongSecretGetsNoTokenAndNoData() {
        // The app is initialised again with a wrong secret; the existing interface is passed on,
        // so the callback count carries on.
        SDKEngine.getInstance().init(app, "YOUR_APP_KEY", "NOT_THE_SECRET", SPEAKER_MAC, SDKEngine.getInstance().getInterface());

        assertEquals(BaseObject.ERROR_OAUTH_ERROR,
                engine.getSearchManager(app).searchMusic("tide", 1, 20, false).getErrorCode());
    }

    @Test
    public void partnerLoginKeepsTheUserAndAnExpiredVipIsNoVip() throws Exception {
        User user = LoginManager.getInstance(app).loginByPartnerUID(app, "a8-lapsed-vip");

        assertEquals("M1002", user.getMemberId());
        assertTrue(SDKEngine.getInstance().isLogin());
        assertEquals("L1002", SDKEngine.getInstance().getUser().getLibraryID());
        // This member's plan has lapsed on the server, so the user is not a VIP.
        assertFalse(SDKEngine.getInstance().getUser().isVip());

        SDKEngine.getInstance().logoutUser();
        // The logout finishes on the main looper, so the test waits for the user to clear.
        await(() -> LoginManager.getInstance(app).getUser() == null);
        assertFalse(SDKEngine.getInstance().isLogin());
    }

    @Test
    public void anUnknownPartnerAccountIsNotSignedIn() {
        User user = LoginManager.getInstance(app).loginByPartnerUID(app, "nobody");

        // An unknown account still yields a user object, but with no member id.
        assertNull(user.getMemberId());
        assertFalse(SDKEngine.getInstance().isLogin());
    }
}
