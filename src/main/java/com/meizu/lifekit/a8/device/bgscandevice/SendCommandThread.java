/*
 * Runs NetUtil.SendMSearchMessage on its own named thread at default priority; ScanDeviceInBg
 * starts it right after ReceivedThread, both share one NetUtil, and any exception is printed and
 * ends the thread.
 */
package com.meizu.lifekit.a8.device.bgscandevice;

import android.os.Process;

import com.meizu.lifekit.a8.device.ssdp.NetUtil;

public class SendCommandThread extends Thread {

    public NetUtil mNetUtil;

    public SendCommandThread(String threadName, NetUtil netUtil) {
        super(threadName);
        mNetUtil = netUtil;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        try {
            if (mNetUtil != null) {
                mNetUtil.SendMSearchMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
