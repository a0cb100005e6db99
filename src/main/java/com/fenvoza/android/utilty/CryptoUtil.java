/*
 * Encrypts and decrypts text with DESede, using the key's UTF-8 bytes directly as key material and
 * Base64 without line breaks for the cipher text. Neither method throws. Any failure, such as a
 * key of an unsupported length, malformed Base64 or bad padding, gives "".
 */
package com.fenvoza.android.utilty;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * DESede with a 24-character key; the cipher text is Base64.
 */
public class CryptoUtil {
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	public static String encrypt(String key, String plain) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// encrypt logs the failure before returning "", while decrypt returns "" without
			// logging.
			e.printStackTrace();
			return "";
		}
	}

	/** "" when the text was not made with this key. */
	public static String decrypt(String key, String cipherText) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
			return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
