/*
 * Holds one shared access token and server cookie: reInit loads both through HostPreferencesUtil,
 * and each setter updates its field and saves it back. reInit must run first, since it stores the
 * application context that the setters pass on; until then both getters return null.
 */
package com.meizu.lifekit.utils.server;

import android.content.Context;

import com.meizu.lifekit.host.multiprefers.HostPreferencesUtil;

public class AuthInfo
{
    private static AuthInfo mInstance;

    Context          mContext;

    private String   mXAccessToken;
    private String   mCookie;

    private AuthInfo()
    {
    }

    public static AuthInfo getInstance()
    {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from each creating an instance.
        if (mInstance == null)
            synchronized (AuthInfo.class)
            {
                if (mInstance == null) mInstance = new AuthInfo();
            }
        return mInstance;
    }

    private void init(Context context)
    {
        this.mContext = context.getApplicationContext();

        this.mXAccessToken = HostPreferencesUtil.getAccessToken(context);
        this.mCookie = HostPreferencesUtil.getServerCookie(context);
    }

    public void reInit(Context context)
    {
        init(context);
    }

    public String getXAccessToken()
    {
        return mXAccessToken;
    }

    public void setXAccessToken(String mXAccessToken)
    {
        this.mXAccessToken = mXAccessToken;
        HostPreferencesUtil.saveAccessToken(mContext, mXAccessToken);
    }

    public String getCookie()
    {
        return mCookie;
    }

    public void setCookie(String mCookie)
    {
        this.mCookie = mCookie;
        HostPreferencesUtil.saveServerCookie(mContext, mCookie);
    }
}
