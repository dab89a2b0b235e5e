/*
 * Sends HTTP requests described by a RequestInfo through one shared Volley RequestQueue and hands
 * the decoded reply, or an error message, to a RequestListener. getInstance lazily builds the
 * single wrapper and its queue. uploadData and queryDataFromServer each wrap the RequestInfo's
 * method, url, headers and body in a StringRequest and add it to that queue. The two differ only
 * in that uploadData declares its body as text/json, and both decode replies through parseUtf8.
 */
package com.meizu.lifekit.utils.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.utils.LogUtil;

import java.nio.charset.Charset;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class LifeKitServerWrapper
{
    private static final String   ERROR              = "Error:";
    private static final String   RESPONSE           = "Response:";
    private static final String   TAG                = "LifeKitServerWrapper";
    /**
     * volatile so a thread taking the unlocked fast path in getInstance sees a fully constructed
     * wrapper.
     */
    private static volatile LifeKitServerWrapper mInstance;
    private RequestQueue          mRequestQueue;

    /**
     * URL_CHECK_FLYME_TOKEN ends in an empty token= parameter, so the token value must be appended
     * to it.
     */
    public static final String    FLYME_HOST_URL = "https://open-api.flyme.cn";

    /**
     * 检测flyme account token有效性
     */
    public static final String    URL_CHECK_FLYME_TOKEN = FLYME_HOST_URL + "/oauth/check_token?token=";

    private LifeKitServerWrapper(Context context)
    {
        // Volley.newRequestQueue creates and starts the queue with its network and cache threads;
        // every request from this wrapper shares it.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static LifeKitServerWrapper getInstance(Context context)
    {
        if (mInstance == null)
        {
            synchronized (LifeKitServerWrapper.class)
            {
                if (mInstance == null)
                {
                    // Falls back to the given context only when getApplicationContext returns
                    // null.
                    Context applicationContext = context.getApplicationContext() != null
                            ? context.getApplicationContext() : context;
                    mInstance = new LifeKitServerWrapper(applicationContext);
                }
            }
        }
        return mInstance;
    }

    public void uploadData(final RequestInfo requestInfo, final RequestListener listener)
    {
        // A null or empty url skips the request entirely, so the listener is never called.
        if (!TextUtils.isEmpty(requestInfo.url))
        {
            LogUtil.w(TAG, "url" + requestInfo.url);
            StringRequest stringRequest = new StringRequest(requestInfo.method, requestInfo.url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    LogUtil.w(TAG, "Upload Data:" + RESPONSE + response);
                    if(null != listener)
                    {
                        listener.onSuccess(response);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Log.e(TAG, "Upload Data:" + ERROR + error.getMessage());
                    if(null != listener)
                    {
                        // Failures reach the listener as "Error:" plus Volley's message, which
                        // reads "Error:null" when the error carries no message.
                        listener.onError(ERROR + error.getMessage());
                    }
                }
            })
            {
                @Override
                public String getBodyContentType()
                {
                    // Replaces Volley's default form-urlencoded body type; queryDataFromServer
                    // does not, so its bodies go out under that default.
                    return "text/json";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    LogUtil.w(TAG, "getHeaders" + requestInfo.header);
                    // A null header map falls back to Volley's default, an empty map.
                    return requestInfo.header != null ? requestInfo.header : super.getHeaders();
                }

                @Override
                public byte[] getBody() throws AuthFailureError
                {
                    LogUtil.w(TAG, "getBody" + requestInfo.body);
                    // Volley asks for the body only for methods that send one, and getByte needs a
                    // non-null body string then.
                    return ServerHelper.getByte(requestInfo.body);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    return parseUtf8(response);
                }
            };

            // Only queued here; the method returns before the request is sent, and the listener
            // fires later.
            mRequestQueue.add(stringRequest);
        }
    }

    public void queryDataFromServer(final RequestInfo requestInfo, final RequestListener listener)
    {
        // Same rules as uploadData: an empty url sends nothing and calls no listener.
        if (!TextUtils.isEmpty(requestInfo.url))
        {
            LogUtil.w(TAG, "url" + requestInfo.url);
            StringRequest queryRequest = new StringRequest(requestInfo.method, requestInfo.url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    LogUtil.w(TAG, "queryDataFromServer " + RESPONSE + response);
                    if(null != listener)
                    {
                        listener.onSuccess(response);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Log.e(TAG, "queryDataFromServer " + ERROR + error.getMessage());
                    if(null != listener)
                    {
                        listener.onError(ERROR + error.getMessage());
                    }
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    LogUtil.w(TAG, "getHeaders" + requestInfo.header);
                    return requestInfo.header != null ? requestInfo.header : super.getHeaders();
                }

                @Override
                public byte[] getBody() throws AuthFailureError
                {
                    LogUtil.w(TAG, "getBody" + requestInfo.body);
                    return ServerHelper.getByte(requestInfo.body);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    return parseUtf8(response);
                }
            };

            mRequestQueue.add(queryRequest);
        }
    }

    /**
     * A reply that names no charset (the speaker answers plain text/html) is decoded as UTF-8.
     */
    private static Response<String> parseUtf8(NetworkResponse response)
    {
        // Reads the charset parameter of Content-Type, e.g. "text/json; charset=GBK" yields GBK,
        // while "text/html" without one yields UTF-8 rather than Volley's ISO-8859-1 default.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        // parseCacheHeaders turns the reply's caching headers into a cache entry the queue can
        // reuse.
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    public RequestQueue getRequestQueue()
    {
        return mRequestQueue;
    }
}
