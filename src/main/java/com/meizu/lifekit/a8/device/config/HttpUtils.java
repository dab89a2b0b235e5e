/*
 * Wraps the HTTP calls of the device-config code. The asynchronous GET and POST helpers check the
 * URL with HttpUrl.parse and enqueue the request on the shared OkHttpClient from OkHttpUtils, so
 * CallBack methods run on an OkHttp worker thread rather than the caller's. doGet and doPost block
 * on HttpURLConnection with 5000 ms connect and read timeouts and return the body as a string.
 * doReverseGetAsyn starts a thread that keeps a GET open and hands each received line to the
 * CallBack until the stream ends or fails.
 */
package com.meizu.lifekit.a8.device.config;

import android.text.TextUtils;
import android.util.Log;

import com.meizu.lifekit.a8.OkHttpUtils;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {
    /**
     * Used as both connect and read timeout by doGet, doPost and doReverseGet; the OkHttp methods
     * use whatever timeouts the shared client has.
     */
    private static final int TIMEOUT_IN_MILLIONS = 5000;

    public interface CallBack {
        /**
         * 服务器节点访问完成后方法。
         */
        void onRequestComplete(String result);
        /**
         * Receives the failed request and its IOException; doReverseGet does not send through
         * OkHttp, so it builds a fresh Request from its URL to pass here.
         */
        void onRequestFail(Request request, IOException e);
    }
    public static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Content type of the body that doPostAsyn sends; params go out as given, so the caller must
     * form-encode them first.
     */
    public static final MediaType MEDIA_TYPE_APPLICATION
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * get 方式异步访问http 请求。
     * @param urlStr
     *            地址+参数。
     * @param callBack
     *            回调。
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        // A null or empty URL, or one HttpUrl.parse rejects (for example one without an http or
        // https scheme), returns without ever calling callBack.
        if (TextUtils.isEmpty(urlStr)){
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsyn urlStr is null");
            return;
        }
        com.squareup.okhttp.HttpUrl parsed = com.squareup.okhttp.HttpUrl.parse(urlStr);
        if (parsed == null) {
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsyn parsed is null");
            return;
        }

        // Only a weak reference is kept, so if the caller drops its CallBack, for example when a
        // screen closes, the result is discarded instead of keeping that object alive until the
        // call ends.
        final WeakReference<CallBack> weakReferenceCallback = new WeakReference<CallBack>(callBack);
        final Request request = new Request.Builder().url(urlStr).build();

        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (weakReferenceCallback.get() != null) {
                    weakReferenceCallback.get().onRequestFail(request, e);
                }
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                LogUtil.d(TAG, "weakReferenceCallback.get() == " + weakReferenceCallback.get());
                if (weakReferenceCallback.get() != null) {
                    // Any HTTP status counts as a response here: body().string() reads the whole
                    // body, so a 404 page also reaches onRequestComplete.
                    weakReferenceCallback.get().onRequestComplete(response.body().string());
                }
            }
        });
    }
    
    
    
    /**
     * get 方式异步访问http 请求。
     * @param urlStr
     *            地址+参数。
     * @param callBack
     *            回调。
     */
    public static void doGetAsynEx(final String urlStr, final CallBack callBack) {
        if (TextUtils.isEmpty(urlStr)){
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsyn urlStr is null");
            return;
        }
        com.squareup.okhttp.HttpUrl parsed = com.squareup.okhttp.HttpUrl.parse(urlStr);
        if (parsed == null) {
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsyn parsed is null");
            return;
        }

        // Same checks as doGetAsyn, but callBack is held strongly and called without a null check,
        // so it stays reachable until the call finishes and must not be null.
        final Request request = new Request.Builder().url(urlStr).build();

        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callBack.onRequestFail(request, e);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                callBack.onRequestComplete(response.body().string());
            }
        });
    }

    
    /**
     * 使用GET方式访问网络(异步)
     * @param url 网络地址
     * @param callBack 访问结果回调接口
     */
    public static void doGetAsynCallback(final String url, final CallBack callBack){
    	if (TextUtils.isEmpty(url)){
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsynCallback url is null");
            return;
        }
        com.squareup.okhttp.HttpUrl parsed = com.squareup.okhttp.HttpUrl.parse(url);
        if (parsed == null) {
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsynCallback parsed is null");
            return;
        }
        
        // Same as doGetAsynEx except that a null callBack is allowed, which turns this into a GET
        // whose result is dropped.
        final Request request = new Request.Builder().url(url).build();

        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            	if (callBack != null){
            		callBack.onRequestFail(request, e);
            	}
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
            	LogUtil.d(TAG, "callBack == " + callBack);
                if (callBack != null) {
                	callBack.onRequestComplete(response.body().string());
                }
            }
        });
    }

    /**
     * 使用POST方式访问网络(异步)
     * 
     * @param urlStr 地址
     * @param params post的参数。例如 wd="大神"&language="java"
     * @param callBack 访问结果回调接口
     * @throws Exception
     */
    public static void doPostAsyn(final String urlStr, final String params, final CallBack callBack) throws Exception {
        if (TextUtils.isEmpty(urlStr)){
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsynCallback urlStr is null");
            return;
        }
        com.squareup.okhttp.HttpUrl parsed = com.squareup.okhttp.HttpUrl.parse(urlStr);
        if (parsed == null) {
            LogUtil.e(TAG, "IllegalArgumentException : doGetAsynCallback parsed is null");
            return;
        }

        final WeakReference<CallBack> weakReferenceCallback = new WeakReference<CallBack>(callBack);
        final Request request = new Request.Builder().url(urlStr).post(RequestBody.create(MEDIA_TYPE_APPLICATION, params)).build();

        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // The callbacks below use callBack directly rather than through the weak reference, so it
        // stays reachable until the call ends; a null callBack just drops the result.
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            	if (callBack != null){
            		callBack.onRequestFail(request, e);
            	}
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                if (callBack != null) {
                	callBack.onRequestComplete(response.body().string());
                }
            }
        });
    }

    /**
     * get 方式访问网络，用于Http 通道访问服务器
     */
    public static String doGet(String urlStr) {
        // Blocks the calling thread, which on Android must not be the main thread. It returns the
        // body decoded with the platform default charset, or null for a non-200 status, a
        // malformed URL or an I/O error.
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        Log.d(TAG, "urlStr = " + urlStr);
        try {
            url = new URL(urlStr);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("connection", "Keep-Alive"); // 维持长连接
            url.getQuery();
            // getResponseCode sends the request; any code but 200, including another 2xx such as
            // 204, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "conn.getResponseCode() == " + conn.getResponseCode());
                return null;
            }

            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buf = new byte[128];

            // Each read takes at most 128 bytes, so a 300-byte body could arrive as reads of 128,
            // 128 and 44 bytes; read returns -1 at end of stream.
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            return baos.toString();
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "MalformedURLException = " + e.getMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException = " + e.getMessage());
        } finally {
            // Each resource is closed only if it was opened; an IOException while closing is only
            // logged and does not change the value already being returned.
            try {
                if (is != null)
                    is.close();

                if (baos != null)
                    baos.close();

                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                LogUtil.e(TAG, "new IOException = " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Blocking form POST that joins the response lines with no separator, so lines "a" and "b"
     * give "ab". On any error it returns what was read so far, which is "" if the failure came
     * before reading.
     */
    public static String doPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            conn = (HttpURLConnection) realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            // 获取URLConnection对象对应的输出流

            // 发送请求参数
            if (param != null && !param.trim().equals("")) {
                // The body is written only when param is non-blank, and it is sent exactly as
                // given.
                out = new PrintWriter(conn.getOutputStream());
                out.print(param);
                out.flush();
            }
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // getInputStream above completes the request; HttpURLConnection throws an IOException
            // there for a 4xx or 5xx status, which leaves result as "".
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (MalformedURLException e){
            LogUtil.e(TAG, "MalformedURLException doPost = " + e.getMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException = " + e.getMessage());
        }finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "final IOException " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * 使用 Get 方式访问，不断地监听服务端消息
     */
    public static void doReverseGetAsyn(String urlString, final CallBack callBack) {
        final String urlStr = urlString;
        // Each call starts a new unnamed thread that is not kept, so it cannot be stopped from
        // here; callBack runs on that thread, not the caller's.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                doReverseGet(urlStr, callBack);
            }
        };
        mThread.start();
    }

    /**
     * callBack gets each line, without its line terminator, as a separate onRequestComplete call
     * as soon as it arrives, so a server that writes one message per line is heard message by
     * message.
     */
    private static void doReverseGet(String urlStr, CallBack callBack) {
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader in = null;
        try {
            url = new URL(urlStr);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("connection", "Keep-Alive"); // 维持长连接
            url.getQuery();
            // A status other than 200 throws an IOException, which is reported to callBack and
            // ends the thread.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(" responseCode is not 200 ... ");

            is = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(is));
            String results = null;
            // The loop exits at end of stream, when readLine returns null; the 5000 ms read
            // timeout ends it through an IOException.
            while ((results = in.readLine()) != null) {
                if (results != null) {
                    callBack.onRequestComplete(results);
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it is caught here first and
            // only printed; callBack never hears of a bad URL.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Reached for a non-200 status, a read timeout or a dropped connection; callBack must
            // not be null here either.
            callBack.onRequestFail(new Request.Builder().url(urlStr).build(), e);
        } finally {
            try {
                // Closing the BufferedReader also closes the stream it wraps, so is is closed
                // directly only when the reader was never created.
                if (in != null) {
                    in.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "final IOException " + e.getMessage());
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
