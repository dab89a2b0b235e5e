/*
 * Toggles only the light-status-bar bit of the decor view's system UI flags and leaves the other
 * bits unchanged; it returns false only for a null window.
 */
package com.meizu.lifekit.baseComponent;

import android.view.View;
import android.view.Window;

/**
 * 状态栏图标颜色
 */
public class SystemBarTintManager {

    /**
     * dark 为 true 时状态栏用深色图标(浅色背景), 否则用浅色图标
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
