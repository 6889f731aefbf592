/*
 * encrypt runs DES in ECB mode with PKCS5 padding over the UTF-8 bytes of text and returns Base64
 * without line breaks.
 */
package com.elriza.entity;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * 登录令牌加密: DES (ECB, PKCS5), 结果为Base64文本
 */
public class DESUtil {

	public static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the first 8 key bytes and rejects shorter keys; that failure and any
			// other surface as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
