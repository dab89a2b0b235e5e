/*
 * Entry point that joins OAuthHelper with a stored Context and the app key and secret from
 * SDKEngine. validateOAuth is the main check. If the stored token still has time left it returns
 * true. Otherwise it clears the stored tokens and requests a new one synchronously. Authorization
 * and refresh also come in async forms that report through listeners.
 */
package com.ixderex.music.oauth;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;
import com.ixderex.utils.LogUtil;

@Keep
public class OAuthManager {

    private Context context;

    private static OAuthManager instance;

    private OAuthManager(Context context) {
        this.context = context;
    }

    /**
     * Once an instance exists, later calls return it and ignore their context, so the first
     * context passed is the one kept.
     */
    public static OAuthManager getInstance(Context context) {
        if (instance != null)
            return instance;
        synchronized (OAuthManager.class) {
            instance = new OAuthManager(context);
        }
        return instance;
    }

    public void authorize(OAuthInterface.onAuthorizeFinishListener listener) {
        OAuthHelper.authorizeAsync(context, SDKEngine.getInstance().getAppkey(), SDKEngine.getInstance().getSecretKey(),
        		null, listener);
    }
    
    public int authorizeSync() {
        try {
            // Runs the network request on the calling thread and turns any OAuthException into its
            // code.
            OAuthHelper.requestClientCredentialsToken(context, SDKEngine.getInstance().getAppkey(), SDKEngine.getInstance().getSecretKey(), (String) null);
            return OAuthException.SUCCESS;
        } catch (OAuthException e) {
            return e.getErrorCode();
        }
    }
    

    public void refreshToken(OAuthInterface.onRefreshTokenFinishListener listener) {
        OAuthHelper.refreshTokenAsync(context, SDKEngine.getInstance().getAppkey(),
        		SDKEngine.getInstance().getSecretKey(), listener);
    }

    public long validate(){
        return OAuthHelper.getTokenRemainingTime();
    }

    /**
     * @return true Oauth验证成功
     */
    public synchronized boolean validateOAuth(Context context) {
        LogUtil.d("validateOAuth");
        long tokenRemainingTime = validate();
        // Only a strictly positive remaining time counts; 0 or -1 leads to reauthorization.
        if (tokenRemainingTime > 0) {
            LogUtil.d("已授权");
            return true;
        } else {
            // Clearing first makes the new token the only stored row, which is the row loadToken
            // reads.
            OAuthHelper.clearToken();
            int status = authorizeSync();
            LogUtil.d("Authorize status=" + status);
            if (status == OAuthException.SUCCESS) {
                OAuthHelper.getToken().getAccessToken();
                LogUtil.d("授权成功");
                return true;
            } else {
                LogUtil.e("授权失败，请重试!");
                return false;
            }
        }
    }
}
