/*
 * Listens on UDP port 40010 for a device's reply and turns it into a result for an
 * IResponseReceiveListener. A single shared instance owns a HandlerThread. Starting posts a task
 * that binds an IPv4 AsyncUdpServer with broadcast enabled, then posts the server's loop onto that
 * same thread. Each datagram is trimmed, optionally passed through an IResponseParser, and
 * reported. The first successful result clears the listener and asks the owning sender, on the UI
 * thread, to stop broadcasting. Stopping only ends the UDP loop; the thread and the bound server
 * are kept for reuse.
 */
package com.yunos.ckcaptivewifi.common;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.yunos.ckcaptivewifi.utils.CKLOG;

import java.io.IOException;

public class CaptiveResponseReceiver implements AsyncUdpServer.Listener,
		ICaptiveRespReceiver {

	private final static String ReceiveRespThreadName = "ReceiveRespThread";
	// udp port used to listen to device response
	private final static int kUdpListenPort = 40010;
	private static CaptiveResponseReceiver mSingleReceiver = null;
	private final static String LOGTAG = "SoftAPResponseReceiver";
	private AsyncUdpServer mAsyncUdpServer = null;
	private HandlerThread mReceiveRespThread = null;
	private Handler mThreadHandler = null;

	private IResponseParser mResponseParser = null;

	private IResponseReceiveListener mResponseReceiveListener;

	private ICaptiveSendLooper mOwnerSender;

	private Activity mContext = null;

	private CaptiveResponseReceiver(Activity context) {
		mContext = context;
	}

	public void setmOwnerSender(ICaptiveSendLooper sender) {
		mOwnerSender = sender;
	}

	public void setResponseParser(IResponseParser parser) {
		mResponseParser = parser;
	}

	public static CaptiveResponseReceiver getResponseReceiver(Activity context) {
		if (null == mSingleReceiver) {
			synchronized (CaptiveResponseReceiver.class) {
				if (null == mSingleReceiver) {
					// Like the sender singleton, this keeps only the Activity from the first call.
					mSingleReceiver = new CaptiveResponseReceiver(context);
				}
			}
		}
		return mSingleReceiver;
	}

	private void initReceiveRespThread() {
		// Creates the HandlerThread and its Handler on first use, and later starts reuse both. So
		// the init task and the server loop run one after the other on this single thread.
		if (null == mReceiveRespThread) {
			synchronized (this) {
				mReceiveRespThread = new HandlerThread("ReceiveRespThreadName");
				mReceiveRespThread.start();
				if (null == mThreadHandler) {
					mThreadHandler = new Handler(
							mReceiveRespThread.getLooper());
				}
			}
		}
	}

	private void initAsyncUdpServer() throws IOException {
		// Binding happens once. After a stop the same bound server is reused, and its loop can be
		// posted again because isLooping has turned false.
		if (null == mAsyncUdpServer) {
			mAsyncUdpServer = AsyncUdpServer.initIPv4();
			mAsyncUdpServer.delegateListener(this);
			// The listener must be delegated before bindToPort, because binding attaches it to the
			// selection key that the server loop reads it from.
			mAsyncUdpServer.bindToPort(kUdpListenPort);
			mAsyncUdpServer.enableBroadcast();
		} else {
			CKLOG.Debug(LOGTAG, "mAsyncUdpServer inited already!");
		}
	}

	@Override
	public void startRespReceiveLooper(
			final IResponseReceiveListener listener) {
		mResponseReceiveListener = listener;
		initReceiveRespThread();

		Runnable initAsyncUdpServerRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					initAsyncUdpServer();
					// Runs on the handler thread, so it only gets here after any earlier server
					// loop posted to that thread has returned. The new loop is then queued behind
					// this task.
					if (mAsyncUdpServer != null
							&& !mAsyncUdpServer.isLooping()) {
						mThreadHandler.post(mAsyncUdpServer);
					} else {
						listener.onResponseResult(
								null,
								IResponseReceiveListener.CAPTIVE_RECEIVERESP_ERR_RUNNING);
					}
				} catch (IOException e) {
					// A bind failure, such as the port already being held by another socket, is
					// reported through the listener passed to this call.
					CKLOG.Error(LOGTAG, "initAsyncUdpServer had exception ", e);
					listener.onResponseResult(
							null,
							IResponseReceiveListener.CAPTIVE_RECEIVERESP_ERR_INITUDPSERVER_FAILED);
				}
			}
		};

		// Returns at once; all socket work happens later on the receive thread.
		mThreadHandler.post(initAsyncUdpServerRunnable);
	}

	@Override
	public void stopRespReceiveLooper() {
		if (null != mAsyncUdpServer) {
			// Only clears the loop flag. AsyncUdpServer.run notices it within its one-second
			// select timeout.
			mAsyncUdpServer.stop();
		}
	}

	public interface IResponseParser {
		public String parseResp(String encryptedContent);
	}

	@Override
	public void onDataReceived(AsyncUdpServer socket, byte[] data) {

		// The data array is always 1024 bytes padded with zeros, and trim is what strips that
		// unused tail. The bytes are decoded with the platform default charset.
		String resp = new String(data).trim();
		String finalResult = null;
		int errorcode = IResponseReceiveListener.CAPTIVE_RECEIVERESP_ERR_NOERR;
		
		// An all-blank datagram yields CAPTIVE_RECEIVERESP_ERR_COMMON_ERR. A parser returning null
		// yields CAPTIVE_RECEIVERESP_ERR_PARSERESP_FAILED. Both come with a null result; otherwise
		// the raw or parsed text goes out with NOERR.
		if (resp.length() > 0) {
			if (mResponseParser != null) {
				CKLOG.Debug(LOGTAG, "need parse resp");
				String rsp = mResponseParser.parseResp(resp);
				if (null != rsp) {
					finalResult = rsp;
				} else {
					errorcode = IResponseReceiveListener.CAPTIVE_RECEIVERESP_ERR_PARSERESP_FAILED;
				}
			} else {
				CKLOG.Debug(LOGTAG, "not need parse resp");
				finalResult = resp;
			}
		} else {
			 errorcode = IResponseReceiveListener.CAPTIVE_RECEIVERESP_ERR_COMMON_ERR;
		}

		// Errors are reported but keep the listener, so later datagrams can still deliver a
		// success.
		if (null != mResponseReceiveListener) {
			mResponseReceiveListener.onResponseResult(finalResult, errorcode);
			if (errorcode == IResponseReceiveListener.CAPTIVE_RECEIVERESP_ERR_NOERR) {
				CKLOG.Debug(LOGTAG, "mResponseReceiveListener succeed!");
				// Cleared after the first success, so further datagrams from the device reach no
				// listener.
				mResponseReceiveListener = null;
				if (null != mContext) {
					// captiveStopBroadcastLooper is run on the UI thread rather than on this
					// receive thread.
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (null != mOwnerSender) {
								mOwnerSender.captiveStopBroadcastLooper();
							}
						}
					});
				}
			}
		}
	}
}
