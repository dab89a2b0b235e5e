package com.meizu.lifekit.a8;

import android.app.Activity;

import org.litepal.LitePalApplication;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The application: sets up the LitePal database (assets/litepal.xml), keeps the screens that ask
 * to be finished together (settings, update) and gives the app context to code that has none.
 */
public class A8Application extends LitePalApplication {
    private static A8Application sInstance;
    /** Held weakly, so a screen closed without finishActivity is not kept alive here. */
    private final Set<Activity> mActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static A8Application getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Finishes every screen added with addActivity.
     */
    public void finishActivity() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
