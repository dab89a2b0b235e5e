/*
 * Holds static layout values for a large and a small ad picture, plus the ad cache directory. Each
 * layout getter returns the value stored by its setter when that value is positive. Otherwise it
 * derives a default by scaling a pixel value meant for a base screen, 720x1080 unless changed, to
 * the screen size that init recorded. init must run before any default is read, because the screen
 * fields start at zero and every scaled default would then be 0. The cache directory lives in
 * private shared preferences, and a fixed external-storage path is used when none is stored.
 */
package com.ixderex.aliad;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

@Keep public class AdUtil {
    public static final boolean isAudioAds = true;

    private static final String TAG = AdUtil.class.getSimpleName();
    private static final String PREFERENCES_NAME = "AD_DATA";
    private static final String AD_CACHE_DIR = "AD_CACHE_DIR";

    private static int mScreenWidth;
    private static int mScreenHeight;

    private static int mBigWidth;
    private static int mBigHeight;
    private static int mBigTop;
    private static int mBigLeft;

    private static int mSmallHeight;
    private static int mSmallWidth;
    private static int mSmallLeft;
    private static int mSmallTop;

    /**
     * Base size that the default pixel values are written against; the scale methods divide by
     * these, so they must stay nonzero.
     */
    private static int mBaseWidth = 720;
    private static int mBaseHeight = 1080;

    private static final String DEF_CACHE_DIR = Environment.getExternalStorageDirectory().getPath()
        + File.separator + "97Ting" + File.separator + "AdCache";
    
    public static int getBigHeight() {
        // The default height is scaled by width, not height, so the default big picture keeps
        // equal sides; with a recorded width of 1080 it is 1080*600/720 = 900.
        return 0 < mBigHeight ? mBigHeight : scaleWidth(600);
    }

    public static int getBigLeft() {
        // Only a positive stored value wins, so an explicit left, top, width or height of 0 or
        // less cannot be kept and falls back to the scaled default.
        return 0 < mBigLeft ? mBigLeft : scaleWidth(0);
    }

    public static int getBigTop() {
        // A negative default places the picture partly above the top; with a height of 1920 it
        // gives 1920*-137/1080, which truncates to -243.
        return 0 < mBigTop ? mBigTop : scaleHeight(-137);
    }

    public static int getBigWidth() {
        return 0 < mBigWidth ? mBigWidth : scaleWidth(600);
    }

    public static String getCacheDir(Context context) {
        // Returns the directory saved by setCacheDir, or DEF_CACHE_DIR if none was ever saved.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(AD_CACHE_DIR, DEF_CACHE_DIR);
    }

    public static int getSmallHeight() {
        return 0 < mSmallHeight ? mSmallHeight : scaleWidth(300);
    }

    public static int getSmallLeft() {
        return 0 < mSmallLeft ? mSmallLeft : scaleWidth(30);
    }

    public static int getSmallTop() {
        return 0 < mSmallTop ? mSmallTop : scaleHeight(200);
    }

    public static int getSmallWidth() {
        return 0 < mSmallWidth ? mSmallWidth : scaleWidth(300);
    }

    /**
     * Records the default display's size in pixels; every scaled default depends on these two
     * fields.
     */
    public static void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
    }
    public static int scaleHeight(int val) {
        // Multiplies before dividing so that integer division truncates only once.
        return mScreenHeight * val / mBaseHeight;
    }

    public static int scaleWidth(int val) {
        return mScreenWidth * val / mBaseWidth;
    }

    public static void setBaseHeight(int baseHeight) {
        AdUtil.mBaseHeight = baseHeight;
    }

    public static void setBaseWidth(int baseWidth) {
        AdUtil.mBaseWidth = baseWidth;
    }

    public static void setBigHeight(int bigHeight) {
        AdUtil.mBigHeight = bigHeight;
    }

    public static void setBigLeft(int bigLeft) {
        AdUtil.mBigLeft = bigLeft;
    }

    public static void setBigTop(int bigTop) {
        AdUtil.mBigTop = bigTop;
    }

    public static void setBigWidth(int bigWidth) {
        AdUtil.mBigWidth = bigWidth;
    }

    public static void setCacheDir(Context context, String dir) {
        Log.i(TAG, "DIR :" + dir);
        // commit writes the preference before returning, so a later getCacheDir reads the new
        // directory.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
            edit().putString(AD_CACHE_DIR, dir).commit();
    }

    public static void setSmallHeight(int smallHeight) {
        AdUtil.mSmallHeight = smallHeight;
    }

    public static void setSmallLeft(int smallLeft) {
        AdUtil.mSmallLeft = smallLeft;
    }

    public static void setSmallTop(int smallTop) {
        AdUtil.mSmallTop = smallTop;
    }

    public static void setSmallWidth(int smallWidth) {
        AdUtil.mSmallWidth = smallWidth;
    }
}
