/*
 * Finds devices on the local network in two ways and passes each found IP to
 * MeizuA8Utils.checkOrUpdateIp. The first is SSDP through one shared NetUtil: its send and receive
 * loops run on SendCommandThread and ReceivedThread, and each found location arrives in
 * mSsdpCallBack. The second is NSD discovery of the _mzlink._tcp. service type, whose matching
 * hits are resolved by MyResolveListener. The singleton takes a multicast lock when it is built.
 * startListen starts both threads and discovery just once. stopListen tells NetUtil to stop,
 * releases the lock and stops discovery.
 */
package com.meizu.lifekit.a8.device.bgscandevice;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meizu.lifekit.a8.device.ssdp.NetUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.ixderex.utils.LogUtil;

import java.net.InetAddress;

public class ScanDeviceInBg {
    private static final String TAG = ScanDeviceInBg.class.getSimpleName();
    /**
     * Single shared instance built by getInstance; it keeps the Context of the first caller for
     * its whole life.
     */
    private static ScanDeviceInBg sInstance;
    public static final String SERVICE_TYPE = "_mzlink._tcp.";
    /**
     * Name filter for NSD results: a service named exactly this is taken as this machine and
     * skipped, while a name that only contains it, such as "Speak-2", is resolved.
     */
    public String mServiceName = "Speak";
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private WifiManager.MulticastLock mMulticastLock;
    private NetUtil mNetUtil;
    private NsdManager mNsdManager;
    /**
     * Last resolved NSD service, set by MyResolveListener and cleared by onServiceLost only when
     * the lost object is that same instance.
     */
    private NsdServiceInfo mService;
    private SendCommandThread mSendCommandThread;
    private Context mContext;
    private ReceivedThread mReceivedThread;

    private NetUtil.SsdpCallBack mSsdpCallBack;

    /**
     * Order matters here: NetUtil is built with the SSDP callback before the two threads, which
     * both capture it. The multicast lock is taken here, so it is held from construction until
     * stopListen, even if startListen is never called.
     */
    private ScanDeviceInBg(Context context) {
        LogUtil.e(TAG, "ScanDeviceInBg");
        mContext = context;
        mNsdManager = (NsdManager) this.mContext.getSystemService(Context.NSD_SERVICE);
        mSsdpCallBack = new NetUtil.SsdpCallBack() {
            // Synchronized on the callback object, so concurrent finds reach checkOrUpdateIp one
            // at a time.
            @Override
            public synchronized void onFindNewDevice(String  location) {
                int index = location.indexOf(":");
                String ip = location.substring(0, index);
                com.ixderex.utils.LogUtil.e(ScanDeviceInBg.TAG, "匹配 onFindNewDevice " + ip);
                MeizuA8Utils.checkOrUpdateIp(ip);
            }
        };
        mNetUtil = new NetUtil(mSsdpCallBack);
        allowMulticast();
        mSendCommandThread = new SendCommandThread(TAG, mNetUtil);
        mReceivedThread = new ReceivedThread(TAG, mNetUtil);
        initializedDiscoveryListener();
    }

    public static ScanDeviceInBg getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (sInstance == null) {
            synchronized (ScanDeviceInBg.class) {
                sInstance = new ScanDeviceInBg(context);
            }
        }
        return sInstance;
    }

    private void initializedDiscoveryListener() {
        this.mDiscoveryListener = new NsdManager.DiscoveryListener() {
            public void onDiscoveryStarted(String serviceType) {
                Log.d(ScanDeviceInBg.TAG, "Service discovery started");
            }

            public void onDiscoveryStopped(String serviceType) {
                Log.i(ScanDeviceInBg.TAG, "Discovery stopped : " + serviceType);
            }

            // Resolved only when the type equals SERVICE_TYPE and the name contains mServiceName
            // without equalling it; any other name of the right type is dropped without a log
            // line.
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                if (!serviceInfo.getServiceType().equals("_mzlink._tcp.")) {
                    Log.d(ScanDeviceInBg.TAG, "Unknown Service Type: " + serviceInfo.getServiceType());

                } else if (serviceInfo.getServiceName().equals(mServiceName)) {
                    Log.d(ScanDeviceInBg.TAG, " Same machine : " + mServiceName);
                } else if (serviceInfo.getServiceName().contains(mServiceName)) {
                    ScanDeviceInBg.this.mNsdManager.resolveService(serviceInfo,
                            new ScanDeviceInBg.MyResolveListener());
                    Log.d(ScanDeviceInBg.TAG, "onServiceFound = " + serviceInfo);
                }
            }

            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d(ScanDeviceInBg.TAG, "service lost " + serviceInfo);
                // Compares by reference, so an NsdServiceInfo with equal content that is a
                // different object leaves mService set.
                if (ScanDeviceInBg.this.mService == serviceInfo) {
                    ScanDeviceInBg.this.mService = null;
                }
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(ScanDeviceInBg.TAG, "Discovery failed : Error code : " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(ScanDeviceInBg.TAG, "Discovery failed : Error code : " + errorCode);
            }
        };
    }

    private void discoverServices() {
        this.mNsdManager.discoverServices("_mzlink._tcp.", NsdManager.PROTOCOL_DNS_SD, this.mDiscoveryListener);
    }

    private void stopDiscovery() {
        this.mNsdManager.stopServiceDiscovery(this.mDiscoveryListener);
    }

    private void allowMulticast() {
        this.mMulticastLock = ((WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE))
                .createMulticastLock("multicastLock");
        // With reference counting, each acquire needs its own release; the single acquire here is
        // balanced by the release in stopListen.
        this.mMulticastLock.setReferenceCounted(true);
        this.mMulticastLock.acquire();
    }

    /**
     * The threads can be started only once; a second call, even after stopListen, does nothing.
     */
    public void startListen() {
        // Thread.start throws IllegalThreadStateException on a thread that has left the NEW state.
        // Both threads are started together, so checking the receive thread alone guards both
        // starts and the discovery call.
        if (this.mReceivedThread.getState() != Thread.State.NEW) {
            return;
        }
        this.mReceivedThread.start();
        this.mSendCommandThread.start();
        discoverServices();
    }

    public void stopListen() {
        // NetUtil is told to stop only the loops whose threads are still running; a thread that
        // already ended, for example after an exception in run, is skipped.
        if (this.mSendCommandThread.isAlive()) {
            this.mNetUtil.stopSendMsg(false);
        }
        if (this.mReceivedThread.isAlive()) {
            this.mNetUtil.stopReceiveMesssge(false);
        }
        this.mMulticastLock.release();
        stopDiscovery();
    }

    /**
     * Resolves the hits passed on by onServiceFound; a failed resolve is ignored, so that device
     * gets no IP update from NSD.
     */
    private class MyResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {

        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            // The resolved name is checked against mServiceName again, so an exact match found
            // here is only logged.
            if (serviceInfo.getServiceName().equals(ScanDeviceInBg.this.mServiceName)) {
                Log.d(ScanDeviceInBg.TAG, "Same IP.");
            } else {
                // Stored so that onServiceLost can clear it when the same object is reported lost.
                ScanDeviceInBg.this.mService = serviceInfo;
                InetAddress host = ScanDeviceInBg.this.mService.getHost();
                String ip = host.toString();
                // InetAddress.toString() starts with "/" before the address
                ip = ip.substring(1, ip.length());
                LogUtil.e(TAG, "onServiceResolved 设备IP==" + ip);
                MeizuA8Utils.checkOrUpdateIp(ip);
            }
        }
    }

}
