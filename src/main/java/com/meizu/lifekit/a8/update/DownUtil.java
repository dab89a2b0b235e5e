/*
 * Wraps one shared OkHttpClient for update traffic. getInfo queues a plain GET, and downFile
 * builds on it to stream the response body into a file while reporting to a DownListener.
 * downStart is called synchronously before the request; downProgress, then downFailed or
 * downSuccess, follow from the OkHttp callback thread.
 */
package com.meizu.lifekit.a8.update;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 应用升级的网络部分: 取服务器上的版本信息, 把安装包下载到 URL_REEMAN 目录下
 */
public class DownUtil {
    private static final String TAG = DownUtil.class.getSimpleName();
    /**
     * 安装包的下载目录
     */
    public static final String URL_REEMAN = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lifekit_a8";
    /**
     * All instances share this client, so every request reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * 异步 GET url, 结果交给 callback (在网络线程上)
     */
    public void getInfo(String url, Callback callback) {
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * 异步下载 url 到文件 path, 开始, 进度, 成功与失败都经 listener 报告 (进度与结果在网络线程上)
     */
    public void downFile(String url, final String path, final DownListener listener) {
        // This runs before the request is queued, so any elapsed time measured from it includes
        // connecting.
        listener.downStart();
        getInfo(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.downFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closes the body on every path, including the early return for a non-2xx reply.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        listener.downFailed("HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length, and the listener
                    // receives that value unchanged.
                    int max = (int) body.contentLength();
                    long progress = 0;
                    byte[] buffer = new byte[8192];
                    // The file opens only after the status check, so a failed HTTP reply leaves an
                    // existing file at path untouched; otherwise FileOutputStream truncates it.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(path))) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            progress += len;
                            // Reported after every read of up to 8192 bytes, so the listener gets
                            // many calls per percent.
                            listener.downProgress(max, progress);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download " + path + " failed: " + e.getMessage());
                    listener.downFailed(e.getMessage());
                    // Returning here stops downSuccess from following a failure.
                    return;
                }
                listener.downSuccess(path);
            }
        });
    }
}
