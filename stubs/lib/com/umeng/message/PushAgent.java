/*
 * Stand-in for Umeng's push SDK (com.umeng.message, not served by any registry we reach): a push
 * service, so a plain stand-in with only the members the app calls. It records that the app
 * started and delivers no pushes.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;
    private boolean mStarted;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
        mStarted = true;
    }
}
