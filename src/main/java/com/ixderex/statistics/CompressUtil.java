/*
 * Helpers for statistics payloads: GZIP compression of a stream or a byte array, and conversion of
 * bytes to a lowercase hex string.
 */
package com.ixderex.statistics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {
    /**
     * 用GZIP压缩输入流的数据，并写入输出流
     * 
     * @param ins
     *            原始InputStream类型数据
     * @param out
     *            压缩后数据写入的输出流
     * @throws IOException
     */
    public static void gzipStream(InputStream ins, OutputStream out) throws IOException {
        GZIPOutputStream gzout = new GZIPOutputStream(out);
        byte[] buf = new byte[10240];
        int len;

        // Copies in chunks of up to 10240 bytes until read returns -1 at end of input.
        while ((len = ins.read(buf, 0, 10240)) != -1) {
            // 将InputStream的字节内容用gzout输出流写出
            gzout.write(buf, 0, len);
        }
        // finish writes the GZIP trailer, and close then also closes out; ins is left open.
        gzout.finish();
        gzout.close();
    }

    /**
     * 对字节数据进行GZIP压缩
     * 
     * @param bytes
     *            原始数据
     * @return 返回压缩后的数据
     * @throws IOException
     */
    public static byte[] gzipBytes(byte[] bytes) throws IOException {

        ByteArrayInputStream ins = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressUtil.gzipStream(ins, out);
        // Taken only after gzipStream has finished, so the array holds the full GZIP data, trailer
        // included.
        byte[] ret = out.toByteArray();
        out.flush();
        out.close();
        ins.close();
        return ret;
    }

    /**
     * 将字节数组转为十六进制字符串，数组为空时返回null
     */
    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff".
            String result = Integer.toHexString(src[i] & 0xFF);
            // Values below 16 give a single digit and need a leading zero: 10 gives "a", written
            // as "0a".
            if (result.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(result);
        }
        return stringBuilder.toString();
    }
}
