/*
 * Hashes a string and renders the digest as lowercase hex, two characters per byte with the high
 * nibble first. md5 feeds the string's default-charset bytes to a MessageDigest and passes the
 * digest to toHex, which appends each byte through appendHexPair; a NoSuchAlgorithmException is
 * printed and yields null.
 */
package com.obrilor.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
    protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};
    
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.update(s.getBytes());
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int offset, int length) {
        StringBuffer sb = new StringBuffer(2 * length);

        int pos = length + offset;

        for (int i = offset; i < pos; ++i) {
            appendHexPair(bytes[i], sb);
        }

        return sb.toString();
    }
    
    /**
     * For byte -91 (0xA5), (bt & 240) >> 4 is 10, giving 'a', and bt & 15 is 5, so "a5" is
     * appended.
     */
    private static void appendHexPair(byte bt, StringBuffer sb) {
        char c0 = HEX_DIGITS[(bt & 240) >> 4]; // 取字节中高 4 位的数字转换
        char c1 = HEX_DIGITS[bt & 15]; // 取字节中低 4 位的数字转换
        sb.append(c0); // 先加高位
        sb.append(c1); // 后加低位
    }
}
