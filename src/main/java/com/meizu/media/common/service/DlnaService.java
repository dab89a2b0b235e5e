/*
 * Runs a DLNA/UPnP server through a native library inside an Android bound service and gives
 * clients access to it over binder. Client calls arrive on ServiceStub, which either calls the
 * native methods directly or posts start and stop requests to ServiceHandler. Native code reports
 * events through postEventFromNative, which turns each one into a handler message, so they are
 * handled one at a time on the handler's thread. The static serviceState moves STOPPED, STARTING,
 * RUNNING on start and RUNNING, STOPPING, STOPPED on stop, and through isAvailable it gates most
 * stub calls. Action results are matched to callbacks by the cookie that call() stores in
 * mCallbackPool, and device-list changes reach registered listeners through DlnaListenerProxy.
 */
package com.meizu.media.common.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.media.common.utils.DlnaDevice;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DlnaService extends Service {
	private static final String TAG = "DlnaService";
	
	/**
	 * Lifecycle states of the native server, kept in serviceState; STARTING and STOPPING mark a
	 * start or stop that has not finished yet.
	 */
	private static final int STOPPED = 0;
	private static final int STARTING = 1;
	private static final int RUNNING = 2;
	private static final int STOPPING = 3;
	
	/**
	 * Event codes sent by native code; for ACTION_RESULT, arg1 carries the error code, arg2 the
	 * cookie and obj the reply XML as bytes.
	 */
	private static final int DEVICES_CHANGED = 100;
	private static final int ACTION_RESULT = 101;
	
	/**
	 * Codes for messages that drive the server lifecycle; SERVICE_PLAY is handled with the media
	 * URL as bytes in obj.
	 */
	private static final int SERVICE_START = 200;
	private static final int SERVICE_STOP = 201;
	private static final int SERVICE_STOPPED = 202;
	private static final int SERVICE_PLAY = 210;
	
	/**
	 * Static, so it is shared by every instance and is read from binder threads and the stop
	 * thread as well as the handler; each handler case checks it before acting.
	 */
	private static int serviceState = STOPPED;
	
	private ServiceStub mServiceStub = null;
	private ServiceHandler mServiceHandler = null;
	/**
	 * Pending action callbacks keyed by the positive cookie that upnpCallAction returns; call()
	 * fills it on binder threads and ACTION_RESULT empties it on the handler thread, so every
	 * access locks the map.
	 */
	private HashMap<Integer, IDlnaCallback> mCallbackPool = new HashMap<Integer, IDlnaCallback>();
	/**
	 * Static so the static stub class can reach it; it is null after onDestroy, and each user
	 * checks for that.
	 */
	private static DlnaListenerProxy mListener = null;
	private static Context sContext = null;
	
	static {
		// Loaded when the class initializes, before any native method below can run.
		System.loadLibrary("dlna_jni");
	}
	
	/* This must be called by native code */
	private static void postEventFromNative(Object dlnaService_ref, int what,
			int arg1, int arg2, Object obj) {
		// dlnaService_ref is the WeakReference passed to upnpStartServer; if the service has been
		// collected, the event is dropped.
		if (dlnaService_ref == null)
			return;
		
		DlnaService ds = (DlnaService) ((WeakReference) dlnaService_ref).get();
		if (ds == null) {
			return;
		}
		
		Handler handler = ds.getHandler();
		if (handler != null) {
			synchronized (handler) {
				// The event is queued rather than handled here, so native callbacks are processed
				// on the handler's thread in the order they arrive.
				Message m = handler.obtainMessage(what, arg1, arg2, obj);
				handler.sendMessage(m);
			}
		}
	}
	
	private Handler getHandler() {
		return mServiceHandler;
	}
	
	private void restartServiceLater(int delay) {
		// Replaces any queued start with a single start after delay milliseconds, so repeated
		// calls only push the restart later.
		Message m = getHandler().obtainMessage(SERVICE_START, 0, 0, null);
		getHandler().removeMessages(SERVICE_START);
		getHandler().sendMessageDelayed(m, delay);
	}
	
	/**
	 * Maps each direct child element of the XML root to the text of its first child. For example,
	 * <r><Result>ok</Result><Empty/></r> gives {Result=ok}, because Empty has no child and the
	 * resulting exception skips it. Null input gives an empty map, and XML that fails to parse
	 * gives whatever was built before the failure.
	 */
	private static Map<String, String> getActionResultDom(byte[] xmlBuf) {
		Map<String, String> retMap = new HashMap<String, String>();
		if (xmlBuf == null)
			return retMap;

		try {
			ByteArrayInputStream is = new ByteArrayInputStream(xmlBuf);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// Rejects documents that declare a DOCTYPE when the parser supports this feature;
				// when it does not, parsing goes ahead without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			Document document = db.parse(is);
			Element rootElement = document.getDocumentElement();
			NodeList childList = rootElement.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				Node node = childList.item(i);
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					try {
						String key = node.getNodeName();
						String value = node.getFirstChild().getNodeValue();
						retMap.put(key, value);
					} catch (Exception e) {
						continue;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "DOM parser xml exception:" + e);
		}
		return retMap;
	}
	
	// ==============================================
	// jni interface
	private native int upnpStartServer(Object dlnaService_ref,
			String sdkVersion);
	private native void upnpStopServer();

	private native void upnpScan();

	private native String upnpPathToURL(String path);

	private native Map upnpListDevice(int deviceType);

	private native void upnpRemoveDevice(String name);

	private final native int upnpCallAction(String devName, String serviceName,
			String function, String[] args);

	private final native void upnpSetRenderer(String name);

	private native Map upnpListService(String deviceName);

	private native Map upnpGetFileMeta(String path);

	private native String upnpSetOnlineMusic(String url, int contentType,
			String headers);
	
	/**
	 * 判断Wifi是否连接
	 * 
	 * @return true Wifi已连接，false Wifi未连接
	 **/
	private boolean isWifiConnected(Context context) {
		// Returns false when the context, the connectivity manager or the Wi-Fi network info is
		// missing, so any gap counts as not connected.
		boolean ret = false;
		if (context == null) {
			Log.e(TAG, "context is null");
		}
		else {
			ConnectivityManager manager = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			
			if (manager == null) {
				Log.e(TAG, "manager is null");
			}
			else {
				NetworkInfo networkinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkinfo == null) {
					Log.e(TAG, "networkinfo is null");
				}
				else {
					Log.d(TAG, "network state: " + networkinfo.getDetailedState());
					ret = networkinfo.isConnected();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * 播放视频
	 **/
	private void playVideo(String filePath) {
		Uri uri = Uri.parse(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because startActivity is called from a Service context, which has no task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "video/mp4");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Couldn't view video " + uri, ex);
		}
	}

	/**
	 * 播放图片
	 **/
	private void playPhoto(String filePath) {
		// Uses a review action with the type image/jpeg whatever the real extension is, so png and
		// bmp files are sent the same way.
		String REVIEW_ACTION = "com.android.camera.action.REVIEW";
		Uri uri = Uri.parse(filePath);
		Intent intent = new Intent(REVIEW_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("Camera", "Photo");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Couldn't view photo " + uri, ex);
		}
	}
	
	/**
	 * 播放音频
	 **/
	private void playMusic(String filePath) {
		Uri uri = Uri.parse(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "audio/mp3");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e(TAG, "Couldn't play music" + uri, ex);
		}
	}
	
	/**********************************************************
	 * Service implementation
	 **/

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onbind, return stub");
		return mServiceStub;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "onCreate()");
		
		// Created on the thread that runs onCreate, so every message, native events included, is
		// handled on that thread's looper.
		mServiceHandler = new ServiceHandler();
		mServiceStub = new ServiceStub(this);
		mListener = new DlnaListenerProxy();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");

		// The stop is only queued here. mListener is cleared just below, before the handler runs,
		// so SERVICE_STOP then finds no listener and skips its notification.
		Message m = getHandler().obtainMessage(SERVICE_STOP, 0, 0, null);
		getHandler().sendMessage(m);
		mListener.kill();
		mListener = null;

		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "onStart()");
	}
	
	/**********************************************************
	 * Service Handler
	 **/
	
	private final class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEVICES_CHANGED:
			{
				if (mListener != null) {
					Log.d(TAG, "notify device changed");
					mListener.onDevicesChanged();
				}
			}
			break;
			
			case ACTION_RESULT:
			{
				byte[] data = (byte[]) msg.obj;
				int errCode = msg.arg1;
				int cookie = msg.arg2;
				Map<String, String> result = getActionResultDom(data);
				String errMsg = "<NULL>";
				Iterator<String> it = result.keySet().iterator();
				String s;
				while (it.hasNext()) {
					s = it.next();
					// Matches a key that contains errordesc, ignoring case, anywhere after its
					// first character; for example, u:errorDescription with text Bad gives errMsg
					// Bad. If no key matches, errMsg stays <NULL>.
					if (s.toLowerCase().indexOf("errordesc") > 0) {
						errMsg = result.get(s);
						break;
					}	
				}

				IDlnaCallback callback;
				synchronized (mCallbackPool) {
					// Removing the entry makes each callback fire at most once; a cookie with no
					// stored callback, or one already used, is ignored.
					callback = mCallbackPool.remove(cookie);
				}
				if (callback != null) {
					try {
						// While the server is not RUNNING, the error code is replaced by 0 before
						// it is reported.
						if (serviceState == DlnaService.RUNNING) {
							callback.onResult(errCode, errMsg, result);
						}
						else {
							Log.w(TAG, "[bugcheck];no upnp server no device, report errCode " + errCode + " as " + 0);
							callback.onResult(0, errMsg, result);
						}
					} catch (RemoteException e) {
						/* do nothing. */
					}
				}
			}
			break;
			
			case SERVICE_START:
			{
				// A start only proceeds from STOPPED; a request during STARTING or RUNNING is
				// ignored, and one during STOPPING is dropped rather than retried.
				if (serviceState == STARTING || serviceState == RUNNING) {
					;
				}
				else if (serviceState == STOPPING) {
					Log.d(TAG, "dlnasvc stopping, drop this start.");
				}
				else {
					if (isWifiConnected(sContext) == true) {
						Log.d(TAG, "dlnasvc starting !!!");
						serviceState = STARTING;
						// Runs synchronously on the handler thread; a negative return means
						// failure and sends the state back to STOPPED, while any other value, zero
						// included, means RUNNING.
						int port = upnpStartServer(
								new WeakReference<DlnaService>(
										DlnaService.this),
								"meizu mobile");
						if (port < 0) {
							serviceState = STOPPED;
							Log.d(TAG, "dlnasvc start fail, set state to STOPPED.");
						} else {
							serviceState = RUNNING;
							Log.d(TAG, "dlnasvc started. ");
						}
					}
					else {
						Log.d(TAG, "wifi network not connected, drop this start.");
					}
				}
			}
			break;
			
			case SERVICE_STOP:
			{
				if (serviceState == STOPPING || serviceState == STOPPED) {
					;
				} else {
					Log.d(TAG, "dlnasvc stoping !!!");

					serviceState = STOPPING;

					// upnpStopServer runs on its own thread so the handler keeps working
					// meanwhile; STOPPING stays set until it returns, so starts posted in between
					// are dropped.
					new Thread() {
						@Override
						public void run() {
							Log.d(TAG, "dlnasvc stop thread run...");
							upnpStopServer();
							serviceState = STOPPED;
							Log.i(TAG, "dlnasvc stoped. ");
							// Posting SERVICE_STOPPED sends a second device-change notice from the
							// handler thread once the native server has actually stopped.
							Message m = getHandler().obtainMessage(SERVICE_STOPPED, 0, 0, null);
							getHandler().sendMessage(m);
						}
					}.start();
					
					// Listeners are told once here, while stopping, and again when SERVICE_STOPPED
					// is handled.
					if (mListener != null) {
						mListener.onDevicesChanged();
					}
				}
			}
			break;
			
			case SERVICE_STOPPED:
			{
				Log.d(TAG, "dlnasvc stop complete, notify app device changed.");
				if (mListener != null) {
					mListener.onDevicesChanged();
				}
			}
			break;
			
			case SERVICE_PLAY:
			{
				if (msg.obj != null) {
					String url = new String((byte[]) msg.obj);
					// Picks the player from the last three characters of the URL: a.flac gives lac
					// and plays as music, a.png opens as a photo, and anything unmatched, such as
					// a.mkv, goes to the video player.
					String ext = url.substring(url.length() - 3, url.length()); // 获得url后缀
					if (ext.equals("jpg") || ext.equals("png")
							|| ext.equals("bmp")) {
						playPhoto(url);
					} else if (ext.equals("mp3") || ext.equals("ape")
							|| ext.equals("lac") || ext.equals("wav")) {
						playMusic(url);
					} else {
						playVideo(url);
					}
				}
			}
			break;
			
			default:
				super.handleMessage(msg);
			}
		}
	};

	// --------------------------------------------------- 
	public void onDlnaServiceState(int nrClient) {
		if (nrClient > 0) {
			int id = 0;
			startForeground(id, null);
		} else {
			stopForeground(false);
		}
	}
	
	/**
	 * @param context any context
	 */
	public static void setInitParams(Context context) {
		sContext = context;
	}
	
	/**
	 * @param context any context
	 */
	public static void createInstance(Context context) {
		// Stores the context that getService later uses to bind again; binding only starts when no
		// service proxy is held.
		sContext = context;
		if (sService == null) {
			sSvcConn = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
						IBinder iservice) {
					Log.d(TAG, "dlna service connected !");
					sService = IDlnaService.Stub.asInterface(iservice);
				}

				public void onServiceDisconnected(ComponentName className) {
					Log.d(TAG, "service disconnected !!!");
					// Cleared when the service's process goes away, so the next getService call
					// binds again.
					sService = null;
				}
			};
			Intent intent = new Intent(context, DlnaService.class);
			boolean b = context.bindService(intent, sSvcConn,
					Context.BIND_AUTO_CREATE);
			if (b) {
				Log.d(TAG, "BINDING service OK!");
			} else {
				Log.e(TAG, "BINDING service ERROR!");
			}
		}
	}
	
	/**
	 * Binds on demand through the context stored by setInitParams or createInstance. sService is
	 * only set once onServiceConnected runs, so a call made right after binding starts can still
	 * return null.
	 */
	public static IDlnaService getService() {
		if (sService == null) {
			synchronized(DlnaService.class) {
				if (sContext != null) {
					createInstance(sContext);
				}
			}
		}
		return sService;
	}

	private static IDlnaService sService = null;

	private static ServiceConnection sSvcConn = null;

	private static class ServiceStub extends IDlnaService.Stub {
		/**
		 * Weak, so the binder stub does not keep the service object alive.
		 */
		WeakReference<DlnaService> mService;

		public ServiceStub(DlnaService service) {
			mService = new WeakReference<DlnaService>(service);
		}

		public boolean isAvailable() {
			// True only while the server is RUNNING and Wi-Fi is connected; otherwise the guarded
			// methods below return null, an empty list or an error code.
			return serviceState == DlnaService.RUNNING && mService.get().isWifiConnected(sContext);
		}

		public String getLocalFileURL(String path) {
			return isAvailable() ? mService.get().upnpPathToURL(path) : null;
		}

		public java.util.Map getFileMeta(String path) {
			return isAvailable() ? mService.get().upnpGetFileMeta(path) : null;
		}

		public java.util.Map getPlayerList() {
			return null;
		}

		public java.util.Map getPlayerService(String deviceUuid) {
			return isAvailable() ? mService.get().upnpListService(deviceUuid) : null;
		}

		public void addListener(IDlnaServiceListener listener) {
			if (mListener != null)
				mListener.register(listener);
		}

		public void removeListener(IDlnaServiceListener listener) {
			if (mListener != null)
				mListener.unregister(listener);
		}
		
		public void stop() {
			// Stop is always queued, even when the server is not running; the handler ignores it
			// in STOPPED or STOPPING.
			Handler handler = mService.get().getHandler();
			Message m = handler.obtainMessage(SERVICE_STOP, 0, 0, null);
			handler.sendMessage(m);
		}

		public void scan() {
			DlnaService service = mService.get();
			if (service == null)
				return;
			// When the server is unavailable, this posts a start instead of scanning, and the scan
			// is not run once the start completes.
			if (isAvailable()) {
				service.upnpScan();
			}
			else {
				Handler handler = service.getHandler();
				Message m = handler.obtainMessage(SERVICE_START, 0, 0, null);
				handler.sendMessage(m);
			}
		}

		public void removeDevice(String deviceName) {
			if (isAvailable()) {
				DlnaService service = mService.get();
				service.upnpRemoveDevice(deviceName);
			}
		}

		public List<DlnaDevice> getRendererList() {
			List<DlnaDevice> devices = new ArrayList<DlnaDevice>();
			if (isAvailable()) {
				@SuppressWarnings("unchecked")
				Map<String, String> devsMap = mService.get().upnpListDevice(2);
				Iterator<Map.Entry<String, String>> iter = devsMap.entrySet().iterator();
				Map.Entry<String, String> entry;
				while (iter.hasNext()) {
					entry = iter.next();
					devices.add(new DlnaDevice(2, entry.getKey(), entry.getValue()));
				}
			}
			return devices;
		}

		/**
		 * Returns -1004 for a null device name, -1005 when the server is unavailable, a negative
		 * native result unchanged, and 0 otherwise. A positive native result is a cookie: a result
		 * of 7, for example, stores the callback under 7 for ACTION_RESULT to find later.
		 */
		public int call(String deviceName, String serviceName,
				String apiName, String[] params, IDlnaCallback callback) {
			int ret = 0;
			if (deviceName == null) {
				return -1004;
			}
			else if (isAvailable() == false) {
				return -1005;
			}
			else {
				ret = mService.get().upnpCallAction(deviceName, serviceName,
						apiName, params);
				if (ret > 0) {
					// Without a callback, nothing is stored and the later result is dropped when
					// it arrives.
					if (callback != null) {
						HashMap<Integer, IDlnaCallback> pool = mService.get().mCallbackPool;
						synchronized (pool) {
							pool.put(ret, callback);
						}
					}
				}
				else if (ret == 0) {
					// A zero cookie cannot be matched later, so no callback is stored, yet the
					// call still returns 0.
					Log.w(TAG, "upnp action cookie ERROR !");
				}
				else {
					return ret;
				}
			}
			
			return 0;
		}

		public String setOnlineMusicURL(String url, int contentType, String headers) {
			return isAvailable() ? mService.get().upnpSetOnlineMusic(url, contentType, headers) : null;
		}
	}

	// ---------------------------------------------------

	private static class DlnaListenerProxy {
		/**
		 * RemoteCallbackList drops listeners whose process dies and compares them by their binder.
		 */
		private RemoteCallbackList<IDlnaServiceListener> mListeners = null;

		public DlnaListenerProxy() {
			mListeners = new RemoteCallbackList<IDlnaServiceListener>();
		}

		public void register(IDlnaServiceListener listener) {
			if (listener != null) {
				mListeners.register(listener);
				try {
					// A new listener is told at once, so it can fetch the current device list
					// without waiting for the next change; any error from that call is ignored.
					listener.onDevicesChanged();
				} catch (Exception e) {

				}
			}
		}
		
		public void unregister(IDlnaServiceListener listener) {
			if (listener != null) {
				mListeners.unregister(listener);
			}
		}

		public void kill() {
			mListeners.kill();
			// After kill, the proxy cannot broadcast; onDestroy clears mListener right after, so
			// callers' null checks skip it.
			mListeners = null;
		}
		
		public void onDevicesChanged() {
			// Locked so that two broadcasts never overlap, because beginBroadcast calls cannot be
			// nested. The first RemoteException ends the loop, and finishBroadcast still runs
			// after it.
			synchronized (this) {
				int N = mListeners.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						mListeners.getBroadcastItem(i).onDevicesChanged();
					} catch (RemoteException e) {
						e.printStackTrace();
						break;
					}
				}
				mListeners.finishBroadcast();
			}
		}
	}
}
