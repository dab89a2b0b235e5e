/*
 * Stand-in for the request signer of Alibaba's UT analytics SDK (see com.ut.mini.UTAnalytics):
 * plain; it holds the app key and secret it is given.
 */
package com.ut.mini.core.sign;

public class UTBaseRequestAuthentication {
    private final String mAppKey;
    private final String mAppSecret;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }
}
