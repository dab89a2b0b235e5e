package stubs.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the stand-in LifeKit host app (package com.meizu.lifekit) beside the app under
 * Robolectric: its providers (HostProvider) and its screens (HostActivity). Without it, the host
 * counts as not installed.
 */
public final class LifeKitHost {
    public static final String PACKAGE = "com.meizu.lifekit";

    private LifeKitHost() {
    }

    public static void install(Context context) {
        Robolectric.setupContentProvider(HostProvider.class, "com.meizu.lifekit.host.DataProvider");
        Robolectric.setupContentProvider(HostProvider.class, HostProvider.PREFS_AUTHORITY);
        ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
        ComponentName screens = new ComponentName(PACKAGE, HostActivity.class.getName());
        pm.addActivityIfNotPresent(screens);
        IntentFilter filter = new IntentFilter();
        for (String screen : new String[]{"MAIN", "UserGuide", "PhotoPreview", "WifiConfig"}) {
            filter.addAction("com.meizu.lifekit.host." + screen);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(screens, filter);
    }
}
