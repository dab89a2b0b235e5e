/*
 * Passes the dark-icon choice for the given activity's window on to SystemBarTintManager.
 */
package com.meizu.lifekit.a8;

import android.app.Activity;

import com.meizu.lifekit.baseComponent.SystemBarTintManager;

/**
 * 设置状态栏图标的深浅
 */
public class StatusbarColorUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        SystemBarTintManager.FlymeSetStatusBarLightMode(activity.getWindow(), dark);
    }
}
