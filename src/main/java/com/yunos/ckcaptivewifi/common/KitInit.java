/*
 * Sets up UTAnalytics with the application, its instance and a request-signing key pair, then
 * reports success to the callback. The work runs on the calling thread, and onSuccess is always
 * called once afterwards.
 */
package com.yunos.ckcaptivewifi.common;

import android.app.Application;

import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.yunos.ckcaptivewifi.utils.CallCloudCallback;

public class KitInit {
	private static Application mApp;

	public static void asyncInit(Application app, CallCloudCallback callCloudCB) {
		mApp = app;

		// 初始化UT统计
		UTAnalytics.getInstance().setContext(mApp);
		UTAnalytics.getInstance().setAppApplicationInstance(mApp);
		UTAnalytics.getInstance().setRequestAuthentication(
				new UTBaseRequestAuthentication("YOUR_APP_KEY",
						"YOUR_APP_SECRET"));

		callCloudCB.onSuccess("Success");
	}
}
