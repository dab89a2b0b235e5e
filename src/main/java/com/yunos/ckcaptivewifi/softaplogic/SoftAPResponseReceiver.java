/*
 * Connects the shared CaptiveResponseReceiver to the SoftAP flow. It registers the singleton
 * broadcast looper as owner sender and installs a parser that Base64-decodes and DES-decrypts each
 * reply with the same default key used for sending. It returns null when no receiver is available.
 */
package com.yunos.ckcaptivewifi.softaplogic;

import android.app.Activity;

import com.yunos.ckcaptivewifi.common.CaptiveResponseReceiver;

public class SoftAPResponseReceiver{
	public static CaptiveResponseReceiver getSoftAPResponseReceiver(Activity context){
		CaptiveResponseReceiver responseReceiver =  CaptiveResponseReceiver.getResponseReceiver(context);
		if (null != responseReceiver){
			responseReceiver.setmOwnerSender(SoftAPPacketSendLooper.getBroadcastLooper(context));
			responseReceiver.setResponseParser (new CaptiveResponseReceiver.IResponseParser(){
				@Override
				public String parseResp(String contentStr) {
					return UdpBroadcastPacket.desThenBase64Decrypt(contentStr, SoftAPPacketSendLooper.DES_CIPHER_KEY_DEFAULT);
				}
			});
			
		}
		return responseReceiver;
	}
}
