/*
 * Builds the common XML envelope sent with statistics requests: a root element holding the member
 * id, device ids, version tags, a fixed client type of 11, the app key, the SDK version, the OS
 * release, the encoded phone model and the mobile country and network codes, with the caller's
 * fragment after them. Every value is read again from the SDKEngine singleton and DeviceInfo on
 * each call. The only shared state is a static flag that lets one built envelope be logged.
 */
package com.ixderex.statistics;

import com.ixderex.music.SDKEngine;
import com.ixderex.tmead.request.DeviceInfo;
import com.ixderex.tmead.request.EncodeUtil;

public class CommonXmlBuilder {
	/**
	 * Starts true and is cleared after the first envelope that gets as far as the log step, so
	 * later builds are not logged; reads and writes are not synchronized.
	 */
	private static boolean firstRunLogged = true;
	
	/**
	 * Passes 0 as v, so cv fills both version tags.
	 */
	public static String buildRequestXml(String xml, int cv) {
		return buildRequestXml(xml, cv, 0);
	}
	
	/**
	 * If <code>v</code> is 0, <code>cv</code> is written to both the
	 * <code>v</code> and <code>cv</code> tags, else <code>v</code> is.
	 */
	public static String buildRequestXml(String xml, int cv, int v) {
		// If any step below throws, the exception is logged and whatever has been appended so far
		// is still returned, so the result can end before the closing root tag.
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			buffer.append("<root>");
			buffer.append("<uid>");
			buffer.append(SDKEngine.getInstance().getMemberId());
			buffer.append("</uid>");
			buffer.append("<udid>");
			buffer.append(DeviceInfo.getUdid(SDKEngine.getInstance().getContext()));
			buffer.append("</udid>");
			buffer.append("<OpenUDID>");
			buffer.append(DeviceInfo.getUdid(SDKEngine.getInstance().getContext()));
			buffer.append("</OpenUDID>");
			buffer.append("<OpenUDID2>");
			buffer.append(DeviceInfo.getOpenUdid2(SDKEngine.getInstance().getContext()));
			buffer.append("</OpenUDID2>");
			buffer.append("<v>");
			// For example cv=5, v=0 gives <v>5</v><cv>5</cv>, while cv=5, v=7 gives 7 in both
			// tags.
			if (v == 0) buffer.append(cv);
			else buffer.append(v);
			buffer.append("</v>");
			buffer.append("<cv>");
			if (v == 0) buffer.append(cv);
			else buffer.append(v);
			buffer.append("</cv>");
			buffer.append("<ct>");
			buffer.append(11);
			buffer.append("</ct>");
			buffer.append("<sub_ct>");
			buffer.append(SDKEngine.getInstance().getAppkey());
			buffer.append("</sub_ct>");
			buffer.append("<sub_ver>");
			buffer.append(SDKEngine.getInstance().getSDKVersion());
			buffer.append("</sub_ver>");
			buffer.append("<os_ver>");
			buffer.append(android.os.Build.VERSION.RELEASE);
			buffer.append("</os_ver>");
			buffer.append("<phonetype>");
			buffer.append(EncodeUtil.encode(android.os.Build.MODEL));
			buffer.append("</phonetype>");
			buffer.append("<mcc>");
			String mcc = DeviceInfo.getMcc(SDKEngine.getInstance().getContext());
			// A null code becomes an empty element, because appending a null String would write
			// the text "null".
			buffer.append(mcc == null ? "" : mcc);
			buffer.append("</mcc>");
			buffer.append("<mnc>");
			String mnc = DeviceInfo.getMnc(SDKEngine.getInstance().getContext());
			buffer.append(mnc == null ? "" : mnc);
			buffer.append("</mnc>");
			// The fragment is appended as given, without escaping, so it must already be
			// well-formed XML placed inside root; null adds nothing.
			if (xml != null) {
				buffer.append(xml);
			}
			buffer.append("</root>");
			// Sits after the closing tag, so an exception earlier in the build leaves the flag set
			// and a later call logs instead.
			if (CommonXmlBuilder.firstRunLogged) {
				StatisticsLog.logInfo("XmlProtocolConfig", "common request args : " + buffer);
				CommonXmlBuilder.firstRunLogged = false;
			}
		} catch (Exception e) {
			StatisticsLog.logException("XmlProtocolConfig", e);
		}
		return buffer.toString();
	}

}
