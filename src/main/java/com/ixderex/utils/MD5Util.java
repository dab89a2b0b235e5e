/*
 * Computes hashes used as signatures and identifiers: an HMAC-SHA1 over a string with a string
 * key, both encoded with Config.ENCODING, and MD5 digests of a string or a byte array rendered as
 * lowercase hex.
 */
package com.ixderex.utils;

import com.ixderex.music.Config;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5Util {
	public static byte[] HmacSha1(String data, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		byte[] keyBytes = key.getBytes(Config.ENCODING);
		SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(secretKey);
		// Returns the raw 20-byte MAC, not hex, and leaves any text encoding to the caller.
		return mac.doFinal(data.getBytes(Config.ENCODING));
	}

	public static String encode(String pwd) {
		StringBuilder sbuf = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Encodes with the platform default charset rather than Config.ENCODING as HmacSha1
			// does.
			md.update(pwd.getBytes());
			byte[] byteArray = md.digest();
			for (int i = 0; i < byteArray.length; ++i) {
				// Masking with 0xff makes the byte unsigned, and one-digit results get a leading
				// zero, so byte 0x0a becomes "0a" and a successful digest always gives 32 hex
				// chars.
				String strResult = Integer.toHexString(byteArray[i] & 0xff);
				sbuf.append(strResult.length() == 1 ? "0" : "");
				sbuf.append(strResult);
			}
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the error is logged and an empty string is returned instead
			// of an exception.
			LogUtil.e("md5s", e.getMessage());
		}
		return sbuf.toString();
	}

	public static String encode(byte[] data) {
		StringBuilder sbuf = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] byteArray = md.digest();
			for (int i = 0; i < byteArray.length; ++i) {
				String strResult = Integer.toHexString(byteArray[i] & 0xff);
				sbuf.append(strResult.length() == 1 ? "0" : "");
				sbuf.append(strResult);
			}
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("md5s", e.getMessage());
		}
		return sbuf.toString();
	}
}
