/*
 * Turns a string's UTF-8 bytes into an MD5 digest and writes it as 32 lowercase hex digits.
 */
package com.sg.obterix;

import java.security.MessageDigest;

/**
 * 字符串的MD5摘要
 */
public class MD5 {
	private String text;

	public MD5(String text) {
		this.text = text;
	}

	/**
	 * 小写十六进制的MD5
	 */
	public String asHex() throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff gives a value from 0 to 255, so %02x writes every byte as exactly two
			// digits, for example 0x0a as 0a.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
