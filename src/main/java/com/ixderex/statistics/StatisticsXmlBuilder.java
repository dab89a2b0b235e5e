/*
 * Builds one statistics record as a single text line: the SDK version number, then an <item
 * cmd="N" .../> element with attributes, ended by "\r\n". The cmd constructor starts the element
 * and adds common attributes such as time, network type, device details and user identifiers.
 * Callers add more attributes with addValue and finish with an EndBuildXml method; all except
 * EndBuildXmlNotPush close the element and pass a copy to StatisticsManager.pushLog. The builder
 * is Parcelable and carries its text and cmd.
 */
package com.ixderex.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.tmead.util.DeviceInfo;
import com.ixderex.tmead.util.Encryptor;
import com.ixderex.tmead.util.StringUtil;

public class StatisticsXmlBuilder implements Parcelable {
	private StringBuffer xmlBuffer = null;
	private int cmd = 0;

	public StatisticsXmlBuilder() {
		xmlBuffer = new StringBuffer();
	}

	public StatisticsXmlBuilder(int cmd) {
		xmlBuffer = new StringBuffer();
		StartBuildXml(cmd);
		this.cmd = cmd;
		// optime is in seconds, while the timestamp added last is in milliseconds.
		addValue("optime", System.currentTimeMillis() / 1000);
		addValue("nettype", NetworkType.getCurrentNetworkType());
		addValue("os", DeviceInfo.getOsVersion());
		addValue("model", StringUtil.encode(DeviceInfo.getModel()));
		addValue("mcc", DeviceInfo.getMcc(SDKEngine.getInstance().getContext()));
		addValue("oauth_token", HttpClientHelper.getOAuthToken());
		addValue("did", HttpClientHelper.getDeviceId());
		addValue("ua", HttpClientHelper.getDeviceInfo());
		addValue("uid", SDKEngine.getInstance().getMemberId());
		addValue("imei", DeviceInfo.getImei(SDKEngine.getInstance().getContext()));
		addValue("timestamp", System.currentTimeMillis());
	}

	public StatisticsXmlBuilder(Parcel in) {
		readFromParcel(in);

	}

	public static final Parcelable.Creator<StatisticsXmlBuilder> CREATOR = new Parcelable.Creator<StatisticsXmlBuilder>() {
		@Override
		public StatisticsXmlBuilder createFromParcel(Parcel in) {
			return new StatisticsXmlBuilder(in);
		}

		@Override
		public StatisticsXmlBuilder[] newArray(int size) {
			return new StatisticsXmlBuilder[size];
		}
	};

	private void pushLog(boolean force) {
		pushLog(force, false);
	}

	/**
	 * Exceptions raised while pushing are printed and swallowed, so ending a record never throws
	 * to the caller.
	 */
	private void pushLog(boolean force, boolean isboot) {
		try {
			if (null == xmlBuffer.toString()) {
				StatisticsLog.logError("StaticsXmlBuilder",
						"[pushLog][logInfo: null]");
			} else {
				StatisticsLog.logError("StaticsXmlBuilder",
						"[pushLog][logInfo: not null]");

				StringBuffer sb = new StringBuffer(xmlBuffer.toString());

				StatisticsManager.getInstance().pushLog(sb, force);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the element and queues it without asking for an immediate upload.
	 */
	public void EndBuildXml() {

		xmlBuffer.append("/>");
		xmlBuffer.append("\r\n");
		if (cmd == 70) {
			StatisticsLog.logDebug("StaticsXmlBuilder", "cmd = " + cmd + "   "
					+ xmlBuffer.toString());
		}
		pushLog(false);
	}

	/**
	 * With force set to true, StatisticsManager uploads at once when the network and external
	 * storage allow it.
	 */
	public void EndBuildXml(boolean force) {

		xmlBuffer.append("/>");
		xmlBuffer.append("\r\n");
		if (cmd == 70) {
			StatisticsLog.logDebug("StaticsXmlBuilder", "cmd = " + cmd + "   "
					+ xmlBuffer.toString());
		}
		pushLog(force);
	}

	public void EndBuildXmlNotPush() {
		xmlBuffer.append("/>");
		xmlBuffer.append("\r\n");
	}

	/**
	 * Writes the SDK version as a bare number, which StatisticsManager.parseCmd later reads to
	 * group records. For example, version 3 and cmd 12 give 3<item cmd="12".
	 */
	public void StartBuildXml(int cmd) {
		int xmlVersion = SDKEngine.getInstance().getSDKVersion();
		xmlBuffer.append(xmlVersion);
		xmlBuffer.append("<item").append(" cmd=\"" + cmd + "\"");
	}

	/**
	 * Numbers need no escaping, and an empty key adds nothing.
	 */
	public void addValue(String key, long value) {
		if (StringUtil.isEmpty(key)) {
			return;
		}
		xmlBuffer.append(" " + key + "=\"" + value + "\"");
	}

	/**
	 * A null value becomes an empty attribute. For example, x<"y" is stored as x&lt;&quot;y&quot;.
	 */
	public void addValue(String key, String value) {
		if (StringUtil.isEmpty(key)) {
			return;
		}
		if (value == null) {
			value = "";
		}
		// '&' first, so the entities added after it are not escaped again.
		value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		xmlBuffer.append(" " + key + "=\"" + value + "\"");
	}

	/**
	 * Unlike the two-argument form, this one does not escape the value. When the value is
	 * non-empty and encrypt is set, the Encryptor output is decoded as UTF-8, or with the platform
	 * charset if that attempt throws.
	 */
	public void addValue(String key, String value, boolean encrypt) {
		if (StringUtil.isEmpty(key)) {
			return;
		}
		if (value == null) {
			value = "";
		}
		if (value.length() > 0 && encrypt) {
			try {
				byte[] tmpValue = value.getBytes("UTF-8");
				byte[] data = Encryptor.encrypt(tmpValue);
				value = new String(data, "UTF-8");
			} catch (Exception e) {
				byte[] tmpValue = value.getBytes();
				byte[] data = Encryptor.encrypt(tmpValue);
				value = new String(data);
			}
			xmlBuffer.append(" " + key + "=\"" + value + "\"");
		} else {
			xmlBuffer.append(" " + key + "=\"" + value + "\"");
		}
	}

	/**
	 * After this, getString returns an empty string.
	 */
	public void clear() {
		xmlBuffer = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getString() {
		if (xmlBuffer != null) {
			return xmlBuffer.toString();
		} else {
			return "";
		}
	}

	public StringBuffer getStringBuffer() {
		return xmlBuffer;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them: the text first, then cmd.
	 */
	public void readFromParcel(Parcel in) {
		xmlBuffer = new StringBuffer(in.readString());
		cmd = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xmlBuffer.toString());
		dest.writeInt(cmd);
	}
}
