/*
 * Stand-in for the LitePal ORM library (org.litepal, not served by any registry we reach): a small
 * working replacement on Android SQLite with only the members this app calls. It is configured by
 * the app's src/main/assets/litepal.xml (dbname, version, mapped classes).
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * An Application that remembers its context for the database; apps extend it or call initialize.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Gives null before onCreate or initialize has run; LitePal itself throws a GlobalException.
     */
    public static Context getContext() {
        return sContext;
    }
}
