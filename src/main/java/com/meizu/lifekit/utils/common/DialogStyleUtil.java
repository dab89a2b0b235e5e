/*
 * Dims the activity's whole window to half alpha while a dialog is shown and restores full opacity
 * when called with false. The change lasts until the next call.
 */
package com.meizu.lifekit.utils.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dialog样式统一修改工具类
 */
public class DialogStyleUtil {
    private static final float SHOW_DIALOG_BG_ALPH = 0.5f;

    private static final float HIDE_DIALOG_BG_ALPH = 1.0f;

    /**
     * 改变背景透明度
     */
    public static void changeBackgroundAlpha(Activity activity, boolean isShowDialog) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = isShowDialog ? SHOW_DIALOG_BG_ALPH : HIDE_DIALOG_BG_ALPH;
        activity.getWindow().setAttributes(lp);
    }
}
