/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini, served by no registry we reach): an
 * analytics service, so a plain stand-in with only the members the app calls. It keeps what it
 * was given and reports nothing.
 */
package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.UTBaseRequestAuthentication;

public class UTAnalytics {
    private static UTAnalytics sInstance;
    private Context mContext;
    private Application mApplication;
    private UTBaseRequestAuthentication mAuthentication;

    private UTAnalytics() {
    }

    public static synchronized UTAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new UTAnalytics();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setAppApplicationInstance(Application application) {
        mApplication = application;
    }

    public void setRequestAuthentication(UTBaseRequestAuthentication authentication) {
        mAuthentication = authentication;
    }
}
