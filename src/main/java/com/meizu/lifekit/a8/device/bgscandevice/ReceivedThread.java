/*
 * Runs NetUtil.receiveResponseMessage on its own named thread at default priority, so replies are
 * received while SendCommandThread sends searches through the same NetUtil; an exception is
 * printed and ends the thread.
 */
package com.meizu.lifekit.a8.device.bgscandevice;

import android.os.Process;

import com.meizu.lifekit.a8.device.ssdp.NetUtil;

public class ReceivedThread extends Thread {
    private NetUtil mNetUtil;

    public ReceivedThread(String threadName, NetUtil netUtil) {
        super(threadName);
        mNetUtil = netUtil;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        try {
            if (mNetUtil != null) {
                mNetUtil.receiveResponseMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
