/*
 * Opens screens of the LifeKit app using implicit action intents pinned with setPackage, so only
 * activities in that package can resolve them. Any data a screen needs goes in as an intent extra,
 * under the constant keys declared here. Each launcher catches every exception, such as the app
 * being absent or the action not being declared, and only prints the stack trace. Callers
 * therefore get no signal when a launch fails.
 */
package com.meizu.lifekit.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LifeKitLauncher {
    public static final String LIFEKIT_PACKAGE_NAME = "com.meizu.lifekit";
    public static final String CURRENT_DIRECTORY = "current_directory";
    public static final String LIFEKIT_MAIN_ACTION = "com.meizu.lifekit.host.MAIN";
    public static final String LIFEKIT_USER_GUIDE_ACTION = "com.meizu.lifekit.host.UserGuide";
    public static final String LIFEKIT_PHOTO_PREVIEW_ACTION = "com.meizu.lifekit.host.PhotoPreview";
    public static final String LIFEKIT_WIFI_CONFIG_ACTION = "com.meizu.lifekit.host.WifiConfig";
    public final static String PICK_DEVICE_FINISH_MYSELF_ACTION = "action.finish_myself_action";
    public final static String GUIDE_URL_ADDR = "address";

    public static void startLifeKitActivity(Context context) {
        try {
            Intent intent = new Intent(LIFEKIT_MAIN_ACTION);
            intent.setPackage(LIFEKIT_PACKAGE_NAME);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address is sent under the extra key "address" (GUIDE_URL_ADDR).
     */
    public static void startUserGuideActivity(Context context, String address) {
        try {
            Intent intent = new Intent(LIFEKIT_USER_GUIDE_ACTION);
            intent.setPackage(LIFEKIT_PACKAGE_NAME);
            intent.putExtra(GUIDE_URL_ADDR,address);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory is sent under the extra key "current_directory".
     */
    public static void startPhotoPreviewActivity(Context context, String currentDir) {
        try {
            Intent intent = new Intent(LIFEKIT_PHOTO_PREVIEW_ACTION);
            intent.setPackage(LIFEKIT_PACKAGE_NAME);
            intent.putExtra(CURRENT_DIRECTORY, currentDir);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an Activity so the result comes back to its onActivityResult with requestCode. The
     * product id uses the literal extra key "detail_product_id", which has no constant.
     */
    public static void startWifiConfigForResult(Activity context, int requestCode, int detailProductId) {
        try {
            Intent intent = new Intent(LIFEKIT_WIFI_CONFIG_ACTION);
            intent.setPackage(LIFEKIT_PACKAGE_NAME);
            intent.putExtra("detail_product_id", detailProductId);
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
