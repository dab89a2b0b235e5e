/*
 * Obtains, stores and checks OAuth tokens for the SDK through static methods. A request method
 * builds signed parameters and posts them through HttpClientHelper. parseTokenResponse turns the
 * JSON reply into an OAuthToken, and saveToken inserts it into the token database together with
 * the current time. getToken reads the first stored row back, and getTokenRemainingTime uses its
 * saved time to work out how long the token stays usable. The Async variants run the same work on
 * DataRequestThreadPool and report an error code to a listener in onPostRun.
 */
package com.ixderex.music.oauth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Keep;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.music.onlinedata.ApiEndpoints;
import com.ixderex.music.oauth.token.TokenContract;
import com.ixderex.music.oauth.token.TokenDatabaseHelper;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthHelper {

    private static final String TAG               = OAuthHelper.class.getSimpleName();

    @Keep
    public static final String PUBLIC_AUTHORITY = "ting_public_client_credentials_token";
    
    @Keep
    public static String REDIRECT_URI = "bdconnect://success";

    /**
     * 获取accessToken的剩余有效时间(秒)，无效时返回-1
     */
    public static long getTokenRemainingTime() {
        // -1 means no usable token: no access token, missing times, or a clock earlier than the
        // save time.
        long remainTime = -1;
        OAuthToken accessToken = getToken();
        if (!TextUtil.isEmpty(accessToken.getAccessToken())) {
            long saveTime = accessToken.getSaveTime();
            long expiresTime = accessToken.getExpiresTime();
            long currentTime = System.currentTimeMillis() / 1000;
            LogUtil.w("AccessToken: saveTime=" + saveTime + ", " + " expireTime=" + expiresTime + ", currentTime=" + currentTime);
            // -1 is the OAuthToken default, which is what remains when the table had no row.
            if (saveTime == -1 || expiresTime == -1)
                return -1;
            if (currentTime >= saveTime) {
                // Example: saved at 1000, expires_in 7200, now 3000 gives 7200 - 1200 + 1000 -
                // 3000 = 4000 seconds; inside the last 20 minutes the result turns negative.
                remainTime = expiresTime - 1200 + saveTime - currentTime; // 预留20分钟
            }
        }
        return remainTime;
    }

    private static OAuthToken parseTokenResponse(String response) throws OAuthException {
        // An empty or null response skips parsing and returns null.
        if (!TextUtil.isEmpty(response)) {
            OAuthToken token = new OAuthToken();
            try {
                JSONObject json = new JSONObject(response);
                // Any header status other than "00" is thrown with the status string as the error
                // name, so a status outside the known names maps to ERROR_UNKNOWN.
                if (json.has("responseHeader")){
                    JSONObject responseHeader = json.optJSONObject("responseHeader");
                    String errorCode = responseHeader.optString("status");
                    if (!"00".equals(errorCode)){
                        throw new OAuthException(errorCode, responseHeader.optString("errorinfo"));
                    }
                }
                // Two reply shapes are accepted: fields nested under response.docs, which also
                // carry token_secret, or flat top-level fields without token_secret.
                if(json.has("response")){
                    JSONObject jsonInfo = json.optJSONObject("response");
                    // A response object without docs returns a token left at its defaults, with a
                    // null access token.
                    if (jsonInfo.has("docs")){
                        JSONObject docs = jsonInfo.optJSONObject("docs");
                        token.setExpiresTime(docs.optLong("expires_in"));
                        token.setAccessToken(docs.optString("access_token"));
                        token.setRefreshToken(docs.optString("refresh_token"));
                        token.setTokenSecret(docs.optString("token_secret"));
                    }
                }else {
                    token.setExpiresTime(json.optLong("expires_in"));
                    token.setAccessToken(json.optString("access_token"));
                    token.setRefreshToken(json.optString("refresh_token"));
                }
                return token;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is reported as ERROR_INVALID_RESQ instead of surfacing the
                // JSONException.
                throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
            } catch (NumberFormatException e) {
                // This path falls through to return null.
                e.printStackTrace();
            }
        }

        return null;
    }

    public static void requestClientRefreshToken(Context context, String appKey ,String secretKey) throws OAuthException {
        LogUtil.d("OAuthHelper", "requestClientRefreshToken appkey : " + appKey);
        String json = null;
        try {
            // Every IOException from the request is reported as ERROR_CERTIFICATE_ERROR, whatever
            // its cause.
            json = requestRefreshTokenResponse(context,appKey,secretKey);
        } catch (IOException e) {
            throw new OAuthException(OAuthException.ERROR_CERTIFICATE_ERROR, e.getMessage());
        }
        // An empty result also covers the case where the request was never sent, because the ids
        // or the stored refresh token or secret were empty.
        if (TextUtil.isEmpty(json)) {
            LogUtil.d("OAuthHelper", "getRefreshTokenResult json is empty.");
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        }
        OAuthToken token = parseTokenResponse(json);
        // The client id and secret are set on the token, but saveToken writes neither to the
        // database.
        token.setClientId(appKey);
        token.setClientSecret(secretKey);
        saveToken(token);
    }

    public static void refreshTokenAsync(final Context context, final String appKey, final String secretKey, final OAuthInterface.onRefreshTokenFinishListener listener) {
        DataRequestThreadPool.submit(new Job() {
            // Stays SUCCESS unless run catches an OAuthException; other exceptions are not
            // converted into a code here.
            private int errorCode = OAuthException.SUCCESS;

            @Override
            protected void run() {
                try {
                    requestClientRefreshToken(context, appKey, secretKey);
                } catch (OAuthException e) {
                    errorCode = e.getErrorCode();
                }
            }

            @Override
            public void onPostRun() {
                // The listener is optional and receives only the numeric code.
                if (listener != null)
                    listener.onRefreshTokenFinish(errorCode);
            }
        });
    }

    public static void requestClientCredentialsToken(Context context, String appKey, String secretKey, String scope) throws OAuthException {
        LogUtil.d("OAuthHelper", "requestClientCredentialsToken appkey : " + appKey);
        String json = null;
        try {
            json = requestClientCredentialsResponse(context, appKey, secretKey, scope);
        } catch (IOException e) {
            throw new OAuthException(OAuthException.ERROR_CERTIFICATE_ERROR, e.getMessage());
        }
        if (TextUtil.isEmpty(json)) {
            LogUtil.d("OAuthHelper", "getClientCredentialsToken json is empty.");
            throw new OAuthException(OAuthException.ERROR_INVALID_RESQ, "invalid_request");
        }

        OAuthToken token = parseTokenResponse(json);
        token.setClientId(appKey);
        token.setClientSecret(secretKey);
        saveToken(token);
    }

    /**
     * 用去异步请求客户端Oauth2.0验证
     */
    public static void authorizeAsync(final Context context, final String appKey, final String appSecret, final String scope, final OAuthInterface.onAuthorizeFinishListener listener) {
        DataRequestThreadPool.submit(new Job() {
            // Same pattern as the refresh job: SUCCESS unless an OAuthException is caught in run.
            private int errorCode = OAuthException.SUCCESS;

            @Override
            public void run() {
                try {
                    requestClientCredentialsToken(context, appKey, appSecret, scope);
                } catch (OAuthException e) {
                    errorCode = e.getErrorCode();
                }
            }

            @Override
            public void onPostRun() {
                if (listener != null)
                    listener.onAuthorizeFinish(errorCode);
            }
        });
    }

    /**
     * 数据库写操作
     */
    private static void saveToken(OAuthToken token) {
        // A null token is ignored without any error.
        if (token != null) {
            LogUtil.i(TAG, "saveToken");
            ContentValues values = new ContentValues();
            values.put("access_token", token.getAccessToken());
            values.put("refresh_token", token.getRefreshToken());
            values.put("token_secret", token.getTokenSecret());
            values.put("expires_in", token.getExpiresTime());
            // Seconds since the epoch, the same unit getTokenRemainingTime compares against.
            long timestamp = System.currentTimeMillis() / 1000;
            values.put("added_time", timestamp);
            // Each save inserts a new row rather than updating one, while loadToken reads only the
            // first row the query returns.
            TokenDatabaseHelper.getInstance(SDKEngine.getInstance().getContext()).insert(TokenContract.TokenColumns.getContentUri(), values);
        }
    }

    /**
     * 通过http方式获取token,请求服务器 获得refreshToken
     */
    private static String requestRefreshTokenResponse(Context context, String clientId,
            String clientSecret) throws IOException {
        String reponse = null;

        if (!TextUtil.isEmpty(clientId) && !TextUtil.isEmpty(clientSecret)) {
            // Each getToken call queries the database again.
            String refreshToken = getToken().getRefreshToken();

            String tokenSecret = getToken().getTokenSecret();
            if(!TextUtil.isEmpty(refreshToken)  && !TextUtil.isEmpty(tokenSecret)){

                // The signature is the upper-case MD5 of clientId, refreshToken, tokenSecret and
                // clientSecret joined with no separators.
                String signature = SignatureHelper.buildSignatureFromParts(clientId, refreshToken,
                        tokenSecret, clientSecret);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("oauth_consumer_key", clientId);
                params.put("oauth_consumer_sig", signature);
                params.put("refresh_token", refreshToken);
                params.put("token_secret", tokenSecret);
                reponse = HttpClientHelper.executeRequest(context,
                        ApiEndpoints.getInstance().refreshTokenUrl, params);
            }
        }

        return reponse;
    }


    /**
     * 通过http方式获取token,请求服务器 获取 AccessToken
     */
    private static String requestClientCredentialsResponse(Context context, String clientId,
            String clientSecret, String scope) throws IOException {

        String reponse = null;
        if (!TextUtil.isEmpty(clientId) && !TextUtil.isEmpty(clientSecret)) {
            // The credential parameters include the device identifier from DeviceId.getIMEI.
            HashMap<String, String> params = SignatureHelper.buildCredentialParams(context, clientId,
                    clientSecret);
            reponse = HttpClientHelper.executeRequest(context,
                    ApiEndpoints.getInstance().accessTokenUrl,
                    params);
        }
        
        return reponse;
    }

    /**
     * 清空Oauth2.0验证信息
     */
    public static void clearToken() {
        LogUtil.i(TAG, "clearToken");
        // Null selection arguments delete every stored token row.
        TokenDatabaseHelper.getInstance(SDKEngine.getInstance()
                .getContext())
                .delete(TokenContract.TokenColumns.getContentUri(), null, null);
    }

    /**
     * 数据库读操作
     */
    private static OAuthToken loadToken() {
        OAuthToken oAuthToken = new OAuthToken();
        Cursor cursor = null;
        try {
            cursor = TokenDatabaseHelper.getInstance(SDKEngine.getInstance().getContext()).query(TokenContract.TokenColumns.getContentUri(), null, null, null, null);
            // With an empty table, the returned token keeps its defaults: null strings and -1
            // times.
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is read, even if several were inserted.
                cursor.moveToFirst();
                oAuthToken.setAccessToken(cursor.getString(cursor.getColumnIndexOrThrow("access_token")));
                oAuthToken.setRefreshToken(cursor.getString(cursor.getColumnIndexOrThrow("refresh_token")));

                oAuthToken.setTokenSecret(cursor.getString(cursor.getColumnIndexOrThrow("token_secret")));

                oAuthToken.setExpiresTime(cursor.getLong(cursor.getColumnIndexOrThrow("expires_in")));
                oAuthToken.setSaveTime(cursor.getLong(cursor.getColumnIndexOrThrow("added_time")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oAuthToken;
    }
    
    @Keep
    public static OAuthToken getToken(){
        return loadToken();
    }
    
    /***********************************
     * Signature Helper
     ***********************************/

    private static class SignatureHelper {

        private static String buildSignature(String clientId, String deviceIdentifier,
                String clientSecret) {
            // Example: id "a", device "1", secret "s" hash the string "aAndroidClient1s", and the
            // hex digest is then upper-cased.
            String string = clientId + "AndroidClient" + deviceIdentifier + clientSecret;
            return MD5Util.encode(string).toUpperCase();
        }
        private static String buildSignatureFromParts(String clientId, String refreshToken,
                String tokenSecret, String clientSecret) {
            String string = clientId + refreshToken + tokenSecret + clientSecret;
            return MD5Util.encode(string).toUpperCase();
        }

        private static HashMap<String, String> buildCredentialParams(Context context, String clientId,
                String clientSecret) {
            String CLIENT_ID = "AndroidClient";
            String deviceIdentifier = DeviceId.getIMEI(context);
            String signature = buildSignature(clientId, deviceIdentifier, clientSecret);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("oauth_consumer_key", clientId);
            params.put("oauth_consumer_sig", signature);
            // "clientid" carries the fixed "AndroidClient" and "clientsecret" carries the device
            // identifier, so the app secret is sent only inside the signature.
            params.put("clientid", CLIENT_ID);
            params.put("clientsecret", deviceIdentifier);
            return params;
        }
    }

}
