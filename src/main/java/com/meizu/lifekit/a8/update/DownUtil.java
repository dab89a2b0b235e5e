package com.meizu.lifekit.a8.update;

import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用更新的网络请求：查询服务器上的应用版本信息，下载安装包
 */
public class DownUtil {
    /**
     * 安装包的下载目录
     */
    public static final String URL_REEMAN = Environment.getExternalStorageDirectory().getPath() + "/A8/update";

    private final OkHttpClient mClient = new OkHttpClient();

    public void getInfo(String url, Callback callback) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * 下载到filePath，进度、成功和失败都在网络线程上交给listener
     */
    public void download(String url, final String filePath, final DownListener listener) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.downFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    listener.downFailed("HTTP " + response.code());
                    response.close();
                    return;
                }
                listener.downStart();
                long max = response.body().contentLength();
                long progress = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(filePath)) {
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                        progress += count;
                        listener.downProgress((int) max, progress);
                    }
                } catch (IOException e) {
                    listener.downFailed(e.getMessage());
                    return;
                }
                listener.downSuccess(filePath);
            }
        });
    }
}
