/*
 * Reads the body of an HttpURLConnection into a String decoded as UTF-8. toString checks the
 * Content-Encoding header and sends the connection either to a plain reader or to a
 * GZIP-decompressing one. zipToString instead buffers the whole body, opens it as a zip archive
 * and returns the text of its first entry. Each reader copies through a 1024-char buffer into a
 * StringWriter and closes the stream in a finally block, so the stream is closed even when reading
 * fails.
 */
package com.ixderex.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * 对HttpUrlConnectionEntity进行处理的工具包。
 * 
 */
public class EntityUtil {
	/**
	 * 解压缩流方式。
	 * 
	 * @param connection
	 *            HTTP实体类，不允许为空。
	 * @return 字符串数据。
	 */
	private static String gzipedToString(HttpURLConnection connection)
			throws IOException {
		if (connection == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		// Constructing GZIPInputStream reads the gzip header at once, so a body that is not gzip
		// fails here with an IOException, before the try block starts.
		GZIPInputStream gzinIn = new GZIPInputStream(
				connection.getInputStream());

		StringWriter writer = new StringWriter();
		BufferedReader reader = null;
		char[] buffer = new char[1024];
		try {
			reader = new BufferedReader(new InputStreamReader(gzinIn, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// Closing the gzip stream also closes the connection stream that it wraps.
			gzinIn.close();
		}
		return writer.toString();
	}

	/**
	 * 判断是否是GZIP压缩流。
	 * 
	 * @param connection
	 *            HTTP实体类，允许为空。
	 * @return 如果是GZIP流返回true；否则返回false。
	 */
	public static boolean isGZIPed(HttpURLConnection connection) {
		if (connection != null) {
			String content_encoding = connection.getContentEncoding();
			// This is a substring test, so a value such as "x-gzip" also counts; the comparison is
			// case-sensitive.
			if (content_encoding != null && content_encoding.contains("gzip")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 字符流方式。
	 * 
	 * @param connection
	 *            HTTP实体类，不允许为空。
	 * @return 字符串数据。
	 */
	private static String streamToString(HttpURLConnection connection)
			throws IOException {
		if (connection == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}
		InputStream in = connection.getInputStream();
		StringWriter writer = new StringWriter();
		BufferedReader reader = null;
		char[] buffer = new char[1024];
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return writer.toString();
	}

	/**
	 * 将HttpURLConnectionEntity转换为字符串，自动判断是否为GZIP流。
	 * 
	 * @param connection
	 *            HTTP实体类。
	 * @return 字符串数据；connection为空时返回null。
	 * @throws IOException
	 *             解压缩或者获取字符串失败后抛出异常。
	 */
	public static String toString(final HttpURLConnection connection)
			throws IOException {
		if (connection == null) {
			return null;
		}
		// A null connection returns null above, whereas the private readers would throw
		// IllegalArgumentException for it.
		return isGZIPed(connection) ? gzipedToString(connection)
				: streamToString(connection);
	}

	/**
	 * 解压缩流方式。
	 * 
	 * @param connection
	 *            HTTP实体类，不允许为空。
	 * @return 字符串数据。
	 */
	public static String zipToString(HttpURLConnection connection)
			throws IOException {
		if (connection == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		InputStream is = connection.getInputStream();

		StringWriter writer = new StringWriter();
		BufferedReader reader = null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int length = 0;
			byte[] buff = new byte[1024];
			// The loop stops on a read of zero or -1, and the whole compressed body is held in
			// memory before unzipping.
			while ((length = is.read(buff)) > 0) {
				out.write(buff, 0, length);
			}
		} finally {
			is.close();
		}

		// The archive is parsed from the in-memory copy, so the connection stream is already
		// closed at this point.
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(
				out.toByteArray()));

		try {
			// 只读取第一个压缩条目
			if (null != zin.getNextEntry()) {

				char[] buffer = new char[1024];
				reader = new BufferedReader(new InputStreamReader(zin, "UTF-8"));
				int n;
				// Reading from zin ends at the end of the current entry, which is why later
				// entries are never decoded.
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			}
		} finally {

			zin.close();
			out.close();
		}
		return writer.toString();
	}

}
