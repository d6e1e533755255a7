/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and writes the 20-byte digest as 40 hex
 * characters; both checked exceptions are rethrown as IllegalStateException.
 */
package com.dortezo.android.common.normal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * sha1加密，结果为小写十六进制串
 */
public class SHA1 {

	public String Digest(String val) {
		try {
			byte[] md = MessageDigest.getInstance("SHA-1").digest(val.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (byte b : md) {
				// The mask passes an int from 0 to 255, so %02x yields exactly two digits for each
				// byte.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
