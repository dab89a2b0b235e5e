/*
 * Reacts to connectivity broadcasts on the shared DownloadManager. It pauses every download when
 * no network is connected, and on reconnect resumes them all only when the manager's continue flag
 * is set.
 */
package com.ixderex.music.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixderex.utils.LogUtil;
import com.ixderex.utils.NetworkUtil;

/**
 * Connectivity changes: downloads are paused when the network goes, and resumed when it comes
 * back if DownloadManager is set to continue downloads.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager manager = DownloadManager.getInstance(context);
        // Pausing does not depend on the continue flag; a connected network with the flag off
        // leaves downloads as they are.
        if (!NetworkUtil.isNetworkConnected(context)) {
            LogUtil.d(TAG, "network lost, pausing downloads");
            manager.pauseAllDownload();
        } else if (manager.isContinueDownload()) {
            LogUtil.d(TAG, "network back, resuming downloads");
            manager.resumeAllDownload();
        }
    }
}
