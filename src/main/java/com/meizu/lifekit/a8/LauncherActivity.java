/*
 * Shows a full-screen splash layout, then after half a second opens the device configuration
 * screen and closes itself. onCreate posts one delayed message to a Handler created on the main
 * thread. When the message arrives, the Handler starts the next activity and finishes this one.
 */
package com.meizu.lifekit.a8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;

import java.lang.ref.WeakReference;

public class LauncherActivity extends Activity {
    public static final int MSG_FINISH_LAUNCHERACTIVITY = 500;
    MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);

        mHandler = new MyHandler(this);
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 500);
    }

    /**
     * Static, and holds the activity only through a weak reference, so the pending delayed message
     * does not keep a closed activity alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<LauncherActivity> mWeakReference;

        private MyHandler(LauncherActivity launcherActivity) {
            mWeakReference = new WeakReference<>(launcherActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_LAUNCHERACTIVITY:
                    if (mWeakReference != null) {
                        LauncherActivity activity = mWeakReference.get();
                        // If the activity has already been garbage-collected, the message does
                        // nothing and no screen is opened.
                        if (activity != null) {
                            Intent intent =new Intent(activity, MeizuA8ConfigActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
