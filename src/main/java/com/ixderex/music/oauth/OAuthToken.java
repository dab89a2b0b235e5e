/*
 * Holds the fields of one OAuth token, parsed from a server reply or read back from the token
 * database. Getters are public. Most setters are protected, so only this package or subclasses
 * fill them in, while setSaveTime is public. Both time fields start at -1, which
 * getTokenRemainingTime treats as missing.
 */
package com.ixderex.music.oauth;

import android.support.annotation.Keep;

@Keep
public class OAuthToken {

    private String mAccessToken;
    private String mClientId;
    private String mClientSecret;
    /**
     * Lifetime in seconds, taken from expires_in; -1 until set.
     */
    private long   mExpiresTime = -1;
    private String mRefreshToken;
    /**
     * Seconds since the epoch when the token was stored, read from added_time; -1 for a token not
     * loaded from the database.
     */
    private long    mSaveTime   = -1;
    private String  mScope;
    private String  mSessionKey;
    private String  mSessionSecret;
    private String mTokenSecret;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    
    public long getSaveTime() {
        return mSaveTime;
    }

    public String getScope() {
        return mScope;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public String getSessionSecret() {
        return mSessionSecret;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }

    protected void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    protected void setClientId(String clientId) {
        mClientId = clientId;
    }

    protected void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret;
    }

    protected void setExpiresTime(long expires) {
        mExpiresTime = expires;
    }

    protected void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }

    protected void setScope(String scope) {
        mScope = scope;
    }

    protected void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    protected void setSessionSecret(String sessionSecret) {
        mSessionSecret = sessionSecret;
    }

    protected void setTokenSecret(String tokenSecret) {
        mTokenSecret = tokenSecret;
    }

    /**
     * The output shows the token and secret values as they are, without masking, and leaves out
     * the client id, client secret and save time.
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("expired_Time: " + mExpiresTime)
                .append("\n").append("token_secret: " + mTokenSecret)
                .append("\n").append("access_token: " + mAccessToken).append("\n")
                .append("refresh_token: " + mRefreshToken).append("\n")
                .append("session_secret: " + mSessionSecret).append("\n")
                .append("session_key: " + mSessionKey).append("\n")
                .append("scope: " + mScope);

        return string.toString();
    }

}
