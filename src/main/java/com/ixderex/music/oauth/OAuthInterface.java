/*
 * Callback types through which asynchronous authorization and token refresh report an
 * OAuthException code, or SUCCESS when no OAuthException was caught.
 */
package com.ixderex.music.oauth;

import android.support.annotation.Keep;

@Keep
public interface OAuthInterface {
    @Keep
    public interface onAuthorizeFinishListener {
        public void onAuthorizeFinish(int errCode);
    }
    @Keep
    public interface onRefreshTokenFinishListener{
        public void onRefreshTokenFinish(int errorCode);
    }
}
