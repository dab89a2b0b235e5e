/*
 * Repeatedly broadcasts an encrypted SSID and password message over UDP, once a second, until told
 * to stop. captiveStartBroadcastLooper packs the credentials through UdpBroadcastPacket into
 * mMessagePackeged and starts a SendThread. That thread opens a non-blocking broadcast
 * DatagramChannel, encodes the message once, and sends it to port 40012 at the address from the
 * system property, which defaults to 255.255.255.255. If a send fails while the target is still
 * that default address, the next pass switches to the subnet broadcast address derived from DHCP
 * info. captiveStopBroadcastLooper only clears the loop flag, and a new start is allowed only
 * after the thread has set mDead.
 */
package com.yunos.ckcaptivewifi.softaplogic;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.yunos.ckcaptivewifi.common.ICaptiveSendLooper;
import com.yunos.ckcaptivewifi.utils.CKLOG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class SoftAPPacketSendLooper implements ICaptiveSendLooper {

	/**
	 * Single shared instance; the Activity passed on the first call to getBroadcastLooper is kept
	 * for its whole life, and contexts passed later are ignored.
	 */
	private static SoftAPPacketSendLooper mSingleLooper = null;
	private static final String LOGTAG = SoftAPPacketSendLooper.class
			.getSimpleName();
	private static final int SOFTAP_SEND_UDP_PORT = 40012;
	
	/**
	 * The same key is used by SoftAPResponseReceiver to decrypt replies; desThenBase64Encrypt
	 * rejects any key that is not exactly 8 characters long.
	 */
	public static final String DES_CIPHER_KEY_DEFAULT = "yun!@idc";

	private String mMessagePackeged;
	private SendThread mSendThread = null;

	private Activity mContext;

	// 保存发送Datagram的socket
	private DatagramChannel mDatagramChannel;
	/**
	 * Lets a channel opened by an earlier SendThread be reused instead of opened again.
	 */
	private boolean mDatagramChannelInited = false;

	/**
	 * Broadcast target host name; it is also compared with socketAddress.getHostName() to decide
	 * whether to fall back to the DHCP-derived address.
	 */
	private String mDefaultBroadcastAddrName = System.getProperty("ckcaptivewifi.broadcast", "255.255.255.255");

	private SoftAPPacketSendLooper(Activity context) {
		mContext = context;
	}

	// 返回单例模式的broadcastLooper
	public static SoftAPPacketSendLooper getBroadcastLooper(Activity context) {
		if (null == mSingleLooper) {
			synchronized (SoftAPPacketSendLooper.class) {
				// Checked again inside the lock so that two threads racing on first use create
				// only one instance.
				if (null == mSingleLooper) {
					mSingleLooper = new SoftAPPacketSendLooper(context);
				}
			}
		}
		return mSingleLooper;
	}

	/**
	 * If DatagramChannel.open() itself throws, mDatagramChannel stays null and the send loop only
	 * logs "not inited" each second.
	 */
	private void initDatagramChannel() {
		if (mDatagramChannelInited) {
			CKLOG.Info(LOGTAG, "initDatagramChannel already!");
			return;
		}
		try {
			mDatagramChannel = DatagramChannel.open();
			mDatagramChannel.configureBlocking(false);
			mDatagramChannel.socket().setBroadcast(true);

			mDatagramChannelInited = true;
			CKLOG.Debug(LOGTAG, "DatagramChannel open and initialized!");
		} catch (IOException e) {
			CKLOG.Error(LOGTAG, "initDatagramChannel exception ", e);
			mDatagramChannelInited = false;
		}
	}

	private static String formatIpAddress(int ipAdress) {

		return (ipAdress & 0xFF) + "." + ((ipAdress >> 8) & 0xFF) + "."
				+ ((ipAdress >> 16) & 0xFF) + "." + (ipAdress >> 24 & 0xFF);
	}

	private InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			CKLOG.Debug(LOGTAG, "Could not get dhcp info");
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		CKLOG.Debug(LOGTAG, "broadcast address ip : " + formatIpAddress(broadcast));
		byte[] quads = new byte[4];
		// Taking the low byte first, as formatIpAddress does, puts quads in network order.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}

	@Override
	public int captiveStartBroadcastLooper(String ssid, String passwd) {
		// Returns -1 while a previous thread is still looping, -2 when packing fails (including a
		// key of the wrong length), and 0 after a new thread is started.
		if (mSendThread != null && !mSendThread.mDead) {
			CKLOG.Debug(LOGTAG, "startBroadcast being broadcast now !");
			return -1;
		} else {
			mMessagePackeged = UdpBroadcastPacket.packetBroadcastMessage(ssid,
					passwd, DES_CIPHER_KEY_DEFAULT);
			if (null != mMessagePackeged) {
				CKLOG.Debug(LOGTAG, "packaged messge : " + mMessagePackeged);
			} else {
				CKLOG.Info(LOGTAG, "startBroadcast message packaged failed!");
				return -2;
			}

			mSendThread = new SendThread();
			mSendThread.start();
		}

		return 0;
	}

	@Override
	public void captiveStopBroadcastLooper() {
		if (mSendThread != null && !mSendThread.mDead) {
			// The thread does not stop at once: it finishes any send in progress, sleeps up to a
			// second, then sees the flag and exits.
			mSendThread.misLooping = false;
		} else {
			CKLOG.Info(LOGTAG, "the thread not running now");
		}
	}

	private class SendThread extends Thread {

		private volatile boolean misLooping = false;
		private volatile boolean mDead = false;

		/**
		 * The flag is set before the thread runs, so run's first loop check sees true and a stop
		 * issued right after start is not overwritten.
		 */
		@Override
		public synchronized void start() {
			misLooping = true;
			super.start();
		}

		@Override
		public void run() {
			CKLOG.Debug(LOGTAG, "SendThread run in");

			initDatagramChannel();
			
			InetSocketAddress socketAddress = new InetSocketAddress(
					mDefaultBroadcastAddrName, SOFTAP_SEND_UDP_PORT);

			boolean needRegainBroadcastAddr = false;

			// 将传送字符串转化为Byte作为Bytebuffer传入
			ByteBuffer buf = null;
			try {
				byte[] messageBytes = mMessagePackeged.getBytes("UTF-8");
				// The buffer has one spare byte, but flip sets the limit to the message length, so
				// only the message bytes are sent.
				buf = ByteBuffer.allocate(messageBytes.length + 1);
				buf.put(messageBytes);
				buf.flip();
			} catch (UnsupportedEncodingException e1) {
				CKLOG.Error(LOGTAG, "", e1);
				return;
			}

			while (misLooping) {
				if (mDatagramChannel != null) {
					if (mMessagePackeged != null && mMessagePackeged.length() > 0) {

						IOException sendException = null;
						// The broadcast address is resolved again only once per failure; the flag
						// is cleared first so a failed lookup is not retried at once.
						if (needRegainBroadcastAddr) {
							needRegainBroadcastAddr = false;
							try {
								socketAddress = new InetSocketAddress(
										getBroadcastAddress(),
										SOFTAP_SEND_UDP_PORT);
								CKLOG.Debug(LOGTAG,"current got broadcast addr  : "+ socketAddress.getHostName());
							} catch (IOException e) {
								sendException = e;
							}
						}
						if (sendException == null) {
							try {
								// 每次发送前回到消息开头，重复发送完整内容
								buf.rewind();
								int sendedBytes = mDatagramChannel.send(buf, socketAddress);
								CKLOG.Debug(LOGTAG, "mDatagramChannel send bytes : "
									+ sendedBytes);
								
								CKLOG.Debug(LOGTAG, "mDatagramChannel send message : "
										+ mMessagePackeged);
							} catch (IOException e) {
								sendException = e;
							}
						}

						if (sendException != null) {
							CKLOG.Error(LOGTAG, "send message exception", sendException);

							String targetIpAddr = socketAddress.getHostName();
							CKLOG.Debug(LOGTAG, "current broadcast addr  : "
								+ targetIpAddr);

							// The fallback happens only while still on the default target; after
							// switching to the DHCP address, later failures are just logged and
							// the same address is retried.
							if (mDefaultBroadcastAddrName.equals(targetIpAddr)) {
								needRegainBroadcastAddr = true;
							}
						}

					} else {
						CKLOG.Info(LOGTAG, "none or empty mMessagePackeged!");
					}
				} else {
					CKLOG.Info(LOGTAG, "Datagramchannel not inited!");
				}

				try {
					// This sleep sets the resend rate of one packet per second; an interrupt ends
					// the loop as if stop had been called.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					CKLOG.Error(LOGTAG, "thread sleep interrupted ", e);
					misLooping = false;
				}
			}

			CKLOG.Debug(LOGTAG, "SendThread loop ended");
			// Set last, so start and stop treat the thread as running until run has fully
			// finished.
			mDead = true;
		}
	}
}
