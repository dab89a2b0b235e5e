/*
 * Builds and encrypts the credential message that is broadcast to the device.
 * packetBroadcastMessage puts a tag, the ssid, the password, an empty extra object and a version
 * into JSON. When a key is given, desThenBase64Encrypt zero-pads the text to 8-byte blocks,
 * encrypts it with DES/ECB without cipher padding and Base64-encodes the result.
 * desThenBase64Decrypt reverses these steps and strips the trailing zero bytes. Every failure path
 * logs and returns null instead of throwing.
 */
package com.yunos.ckcaptivewifi.softaplogic;

import android.util.Base64;

import com.yunos.ckcaptivewifi.utils.CKLOG;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpBroadcastPacket {
	private static final String LOGTAG = UdpBroadcastPacket.class
			.getSimpleName();

	private static final String SOFTAP_BROADCAST_PACK_TAG = "captivenetwork";

	public static final int DES_CIPHER_KEY_SIZE = 8;

	public static byte[] encryptUsingDES(String tobeEncrypted,
			String desCipherKey) {

		byte[] contentBytes = tobeEncrypted.getBytes();
		int realSize = contentBytes.length;
		// Rounds up to a whole 8-byte block, which the NoPadding cipher needs; for example 13
		// becomes (13+7)&~7 = 16 with three zero bytes appended, and 16 stays 16.
		int alignedSize = (realSize + 7) & (~7);
		CKLOG.Info(LOGTAG, "encrypt real size : " + realSize + "  aligned size : "
				+ alignedSize);
		byte[] byteOrg = new byte[alignedSize];
		System.arraycopy(contentBytes, 0, byteOrg, 0, realSize);

		// ！！！中间写为NoPadding，在前面自行实现Padding
		try {
			SecureRandom sr = new SecureRandom();
			// DESKeySpec uses the first 8 key bytes; a shorter key throws InvalidKeyException,
			// which is logged, and null is returned.
			DESKeySpec dks = new DESKeySpec(desCipherKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

			return cipher.doFinal(byteOrg);
		} catch (InvalidKeyException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (NoSuchAlgorithmException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (InvalidKeySpecException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (NoSuchPaddingException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (IllegalBlockSizeException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (BadPaddingException e) {
			CKLOG.Error(LOGTAG, "", e);
		}

		return null;
	}

	/**
	 * The input must be a multiple of 8 bytes, otherwise IllegalBlockSizeException is logged and
	 * null is returned; the output still holds the zero padding, which the caller strips.
	 */
	public static byte[] decryptUsingDES(byte[] tobeDecrypted, String desCipherKey) {
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(desCipherKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

			return cipher.doFinal(tobeDecrypted);
		} catch (InvalidKeyException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (NoSuchAlgorithmException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (InvalidKeySpecException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (NoSuchPaddingException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (IllegalBlockSizeException e) {
			CKLOG.Error(LOGTAG, "", e);
		} catch (BadPaddingException e) {
			CKLOG.Error(LOGTAG, "", e);
		}

		return null;
	}

	public static String desThenBase64Encrypt(String packetStr,
			String desCipherKey) {
		String strEncrypted = null;
		// The length check counts characters, and only an exact length of 8 proceeds; any other
		// length returns null.
		if (desCipherKey.length() != DES_CIPHER_KEY_SIZE) {
			CKLOG.Error(LOGTAG, "Error size of cipherKey, size should be "+ DES_CIPHER_KEY_SIZE + " long");
		} else {
			byte[] ecryptedByte = encryptUsingDES(packetStr, desCipherKey);
			if (null != ecryptedByte) {
				// Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the
				// packet text contains line breaks.
				strEncrypted = new String(Base64.encode(ecryptedByte,
						Base64.DEFAULT));
			} else {
				CKLOG.Error(LOGTAG, "encryptUsingDES failed");
			}
		}
		return strEncrypted;
	}

	public static String desThenBase64Decrypt(String receivedStr,
			String desCipherKey) {
		String strClear = null;
		if (desCipherKey.length() != DES_CIPHER_KEY_SIZE) {
			CKLOG.Error(LOGTAG, "Error size of cipherKey, size should be "+ DES_CIPHER_KEY_SIZE + " long");
		} else {
			byte[] decodedByte = null;
			try {
				// Malformed Base64 throws IllegalArgumentException and yields null without any
				// decryption.
				decodedByte = Base64.decode(receivedStr, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				CKLOG.Error(LOGTAG, "decode base 64 but exception ", e);
				return null;
			}
			byte[] deEcryptedByte = decryptUsingDES(decodedByte, desCipherKey);
			if (null != deEcryptedByte) {
				strClear = new String(deEcryptedByte);
				// Removes the zero padding added by encryptUsingDES; for example, 16 decrypted
				// bytes ending in three zeros give back the original 13-character text.
				strClear = strClear.replaceAll("\\x00+$", "");// 去除末尾多余的空字符
				strClear.trim();
			} else {
				CKLOG.Error(LOGTAG, "decryptUsingDES failed");
			}
		}
		return strClear;
	}

	// 将SSID和密码打包成UDP广播包，返回打包后的设置字符串
	public static String packetBroadcastMessage(String ssid, String passwd,
			String desCipherKey) {

		final String crt_version = "1.0";
		JSONObject setMessageJson = new JSONObject();
		String packetStr = null;
		try {
			setMessageJson.put("tag", SOFTAP_BROADCAST_PACK_TAG);
			setMessageJson.put("ssid", ssid);
			setMessageJson.put("password", passwd);
			JSONObject jsonObjExtra = new JSONObject();
			setMessageJson.put("extra", jsonObjExtra);
			setMessageJson.put("version", crt_version);

			// A null key sends plain JSON; a non-null key of the wrong length makes packetStr
			// null.
			if (desCipherKey != null) {
				// 如果设置了加密密钥，则对设置字符串加密
				packetStr = desThenBase64Encrypt(setMessageJson.toString(),
						desCipherKey);
			} else {
				packetStr = setMessageJson.toString();
			}
		} catch (JSONException e) {
			CKLOG.Error(LOGTAG, "", e);
		}
		return packetStr;
	}

}
