/*
 * string2MD5 hashes the UTF-8 bytes of text and writes each of the 16 digest bytes as two hex
 * digits.
 */
package com.elriza.entity;

import java.security.MessageDigest;

/**
 * 32位小写MD5
 */
public class MD5String32 {

	public static String string2MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking turns a negative byte such as -1 into 255, which prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
