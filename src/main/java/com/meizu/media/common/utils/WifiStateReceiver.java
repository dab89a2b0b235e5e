/*
 * Watches Wi-Fi network state broadcasts. When the state moves into CONNECTED or DISCONNECTED from
 * a different last-seen state, it starts a thread that waits for the DLNA service and stops it.
 * mLastState is static, so it is shared by every receiver instance in the process, and a repeated
 * broadcast of the same state does nothing. Intermediate states leave mLastState unchanged. Both
 * branches call switchDlnaService(false).
 */
package com.meizu.media.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meizu.media.common.service.DlnaService;
import com.meizu.media.common.service.IDlnaService;

public class WifiStateReceiver extends BroadcastReceiver {
    private static final String TAG = "dlna_wifi";
    private static NetworkInfo.DetailedState mLastState = DetailedState.IDLE;

    /**
     * Polls DlnaService.getService every 500 ms until it returns non-null, waiting with no limit.
     * With on true, only the log line runs.
     */
    private void switchDlnaService(final boolean on) {
        new Thread() {
            @Override
            public void run() {
                IDlnaService ds = DlnaService.getService();
                while (ds == null) {
                    ds = DlnaService.getService();
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
                try {
                    if (!on)
                        ds.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "DLNA Service switch " + (on ? "on" : "off"));
            }
        }.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            DetailedState mState = info.getDetailedState();
            Log.d(TAG, "wifi last state " + mLastState + " now state " + mState);
            // The sequence CONNECTED, CONNECTING, CONNECTED stops the service once, because
            // CONNECTING never updates mLastState.
            if (DetailedState.CONNECTED == mState && mLastState != mState) {
                mLastState = mState;
                Log.d(TAG, "wifi connected, stop service .................");
                switchDlnaService(false);
            } else if (DetailedState.DISCONNECTED == mState && mLastState != mState) {
                mLastState = mState;
                Log.d(TAG, "wifi disconnected, stop service .................");
                switchDlnaService(false);
            }
        }
    }
}
