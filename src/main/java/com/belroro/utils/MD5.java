package com.belroro.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，32位小写
 */
public class MD5 {

	public static String getMD5(String s) throws NoSuchAlgorithmException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// & 0xff stops negative bytes sign-extending; %02x keeps leading zeros, so byte 0x0a
			// gives "0a" and output is always 32 chars.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
