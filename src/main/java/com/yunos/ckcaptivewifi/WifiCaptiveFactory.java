/*
 * Static entry points that hand out the captive Wi-Fi broadcast sender, the soft-AP sender and the
 * soft-AP response receiver through their interfaces, so callers need not know the concrete
 * classes. Each one delegates to a getter on the concrete class.
 */
package com.yunos.ckcaptivewifi;

import android.app.Activity;

import com.yunos.ckcaptivewifi.bcomlogic.BComCaptiveSendLooper;
import com.yunos.ckcaptivewifi.common.ICaptiveRespReceiver;
import com.yunos.ckcaptivewifi.common.ICaptiveSendLooper;
import com.yunos.ckcaptivewifi.common.IResponseReceiveListener;
import com.yunos.ckcaptivewifi.softaplogic.SoftAPPacketSendLooper;
import com.yunos.ckcaptivewifi.softaplogic.SoftAPResponseReceiver;

public class WifiCaptiveFactory {
	public static ICaptiveSendLooper createBComSender(Activity context,
			IResponseReceiveListener responseReceiveListener) {
		// Returns the shared looper, and the given listener replaces any earlier one set on it.
		return BComCaptiveSendLooper.getBroadcastLooper(context,
				responseReceiveListener);
	}

	public static ICaptiveSendLooper createSoftAPSender(Activity context) {
		return SoftAPPacketSendLooper.getBroadcastLooper(context);
	}

	public static ICaptiveRespReceiver createSoftAPRespReceiver(
			Activity context) {
		return SoftAPResponseReceiver.getSoftAPResponseReceiver(context);
	}
}
