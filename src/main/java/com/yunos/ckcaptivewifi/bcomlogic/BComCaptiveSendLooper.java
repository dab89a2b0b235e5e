/*
 * Repeatedly pushes an SSID and password over the current Wi-Fi network with Cooee.send, once per
 * second, while a shared CaptiveResponseReceiver listens for the device's UDP reply. Start checks
 * Wi-Fi connectivity, records the phone's IP address, starts the receiver with the last registered
 * listener and launches a SendThread. Stop clears the thread's loop flag. When the loop ends, the
 * thread stops the receiver and marks itself dead. A new start is refused while the previous
 * thread has not yet been marked dead.
 */
package com.yunos.ckcaptivewifi.bcomlogic;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.broadcom.cooee.Cooee;
import com.yunos.ckcaptivewifi.common.CaptiveResponseReceiver;
import com.yunos.ckcaptivewifi.common.ICaptiveSendLooper;
import com.yunos.ckcaptivewifi.common.IResponseReceiveListener;
import com.yunos.ckcaptivewifi.utils.CKLOG;

public class BComCaptiveSendLooper implements ICaptiveSendLooper {
	private Activity mContext = null;

	private SendThread mSendThread = null;

	private static BComCaptiveSendLooper mSingleLooper = null;

	private static final String LOGTAG = BComCaptiveSendLooper.class
			.getSimpleName();

	/**
	 * Phone's Wi-Fi IPv4 address as the int returned by WifiInfo.getIpAddress. It is captured at
	 * start and passed with every send.
	 */
	private int mNowIp;

	private String mSsidToSend;
	private String mPasswordToSend;

	private IResponseReceiveListener mResponseReceiveListener;

	private BComCaptiveSendLooper(Activity context) {
		mContext = context;
	}

	public static BComCaptiveSendLooper getBroadcastLooper(
			Activity context,
			IResponseReceiveListener responseReceiveListener) {
		if (null == mSingleLooper) {
			synchronized (BComCaptiveSendLooper.class) {
				if (null == mSingleLooper) {
					// The Activity from the first call is kept for the life of the singleton, and
					// later calls' context arguments are ignored.
					mSingleLooper = new BComCaptiveSendLooper(context);
				}
			}
		}

		// Assigned on every call, even when the instance already existed, so the last caller's
		// listener is the one the next start uses.
		mSingleLooper.mResponseReceiveListener = responseReceiveListener;
		return mSingleLooper;
	}

	@Override
	public int captiveStartBroadcastLooper(String ssid, String password) {
		// isDead only turns true at the very end of run, so after a stop request this still
		// refuses a new start until the current send and sleep finish.
		if (null != mSendThread && !mSendThread.isDead()) {
			CKLOG.Debug(LOGTAG, "startBroadcast being broadcast now !");
			return CAPTIVE_SENDUDP_ERR_BROADCASTING;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo(TYPE_WIFI) may return null on a device without Wi-Fi, and that case is
		// treated like a disconnected network.
		if (null == networkInfo || !networkInfo.isConnected()) {
			CKLOG.Error(LOGTAG, "wifi not connected!");
			return CAPTIVE_SENDUDP_ERR_WIFI_DISCONNECTED;
		}

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		mNowIp = info.getIpAddress();

		mSsidToSend = ssid;
		mPasswordToSend = password;

		// Owner and listener are set before the receiver starts, so a first successful reply can
		// stop this sender. The null parser means replies are passed on as plain trimmed text.
		CaptiveResponseReceiver responseReceiver = CaptiveResponseReceiver
				.getResponseReceiver(mContext);
		responseReceiver.setmOwnerSender(this);
		responseReceiver.startRespReceiveLooper(mResponseReceiveListener);
		responseReceiver.setResponseParser(null);

		mSendThread = new SendThread();
		mSendThread.start();

		CKLOG.Debug(LOGTAG, "start broadcast and receive");
		return CAPTIVE_SENDUDP_ERR_NOERR;
	}

	@Override
	public void captiveStopBroadcastLooper() {
		// Only signals the loop; the thread exits after its current sleep. The receiver is stopped
		// here at once and again when run finishes.
		if (null != mSendThread && !mSendThread.isDead()) {
			mSendThread.setLooping(false);
			CaptiveResponseReceiver responseReceiver = CaptiveResponseReceiver
					.getResponseReceiver(mContext);
			responseReceiver.stopRespReceiveLooper();
		} else {
			CKLOG.Info(LOGTAG, "the thread not running now");
		}
	}

	private class SendThread extends Thread {
		/**
		 * Both flags are volatile because one thread writes them and another reads them:
		 * misLooping is set by the caller and read by the send thread, and mDead is the reverse.
		 */
		private volatile boolean misLooping = false;
		private volatile boolean mDead = false;

		public SendThread() {
		}

		@Override
		public synchronized void start() {
			// The flag is set before the thread starts, so run never sees false on its first
			// check, which would end the loop before any send.
			misLooping = true;
			super.start();
		}

		public void setLooping(boolean looping) {
			misLooping = looping;
		}

		public boolean isDead() {
			return mDead;
		}

		@Override
		public void run() {
			while (misLooping) {
				Cooee.send(mSsidToSend, mPasswordToSend, mNowIp);
				CKLOG.Debug(LOGTAG, "Cooee.send over ssid " + mSsidToSend);
				CKLOG.Debug(LOGTAG, "Cooee.send over password");

				try {
					// One second between sends. An interrupt ends the loop the same way
					// setLooping(false) does.
					Thread.sleep(1000);
				} catch (java.lang.InterruptedException e) {
					CKLOG.Error(LOGTAG, "SendThread interrupted ", e);
					misLooping = false;
				}
			}

			CKLOG.Debug(LOGTAG, "SendThread loop ended");
			CaptiveResponseReceiver responseReceiver = CaptiveResponseReceiver
					.getResponseReceiver(mContext);
			responseReceiver.stopRespReceiveLooper();
			// Set last, after the receiver is stopped, so a new start only proceeds once this
			// thread's cleanup is done.
			mDead = true;
		}
	}
}
