/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 upper-case hex
 * characters, or null for null input.
 */
package net.prilalio.posonline4s.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 upper-case hex digits, the same form as ObjectList.MD5Encode, so the
 * password hash stored at login matches the one the password change compares against.
 */
public class CryptoUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String MD5Encode(String origin) {
		if (origin == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// High nibble first; the mask after the shift drops the sign bits Java copies in
				// for negative bytes, e.g. byte 0xA7 (-89) gives 'A' then '7'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these catches should not run;
			// they are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
