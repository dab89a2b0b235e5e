/*
 * Reads and overwrites whole UTF-8 text files in the app's private files directory, through the
 * Context the service was created with.
 */
package com.meizu.lifekit.a8.device.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读写应用私有目录(files)下的文本文件, 如缓存的首页数据
 */
public class FileService {
    private Context mContext;

    public FileService(Context context) {
        mContext = context;
    }

    /**
     * @throws IOException 文件不存在或读取失败
     */
    public String read(String name) throws IOException {
        // try-with-resources closes the stream on success and on error. A missing file makes
        // openFileInput throw FileNotFoundException.
        try (InputStream in = mContext.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // 4096-byte reads is not broken.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * 覆盖写入
     */
    public void save(String name, String data) throws IOException {
        try (OutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE replaces any earlier content, and a null data throws
            // NullPointerException.
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
