/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, exchanging ciphertext as
 * uppercase hex. encode turns UTF-8 text into ciphertext bytes and then hex; decode reverses this
 * through hexToBytes and decrypt. The key is the raw bytes of the given string, so AES accepts it
 * only at 16, 24 or 32 bytes; an empty key is replaced by DEFAULT_KEY. Failures inside the cipher
 * calls are printed and reported as an empty string.
 */
package com.obrilor.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Desc This AES encode and decode method is use ECB model
 */
public class CryptoUtil {

    private static final String TAG = "AESUtils";

    private static final String DEFAULT_KEY = "";

    /**
     * PKCS5 padding always adds 1 to 16 bytes: a 5-byte input becomes one 16-byte block, a 16-byte
     * input two blocks.
     */
    static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @param password 加密密码
     */
    private static byte[] encrypt(String content, String password) {
        try {
            // Key length picks the AES variant; any length other than 16, 24 or 32 bytes makes
            // init throw InvalidKeyException, caught below, so null is returned.
            byte[] keyBytes = toKeyBytes(password);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(byteContent);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // Reached after any caught failure; encode maps this null to an empty string.
        return null;
    }

    /**
     * 解密
     *
     * @param content 待解密内容
     * @param password 解密密钥
     */
    private static byte[] decrypt(byte[] content, String password) {
        try {
            byte[] keyBytes = toKeyBytes(password);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key or damaged input usually fails here with BadPaddingException; input
            // whose length is not a multiple of 16 gives IllegalBlockSizeException.
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将二进制转换成16进制
     */
    public static String bytesToHex(byte[] buf) {
        // Masking with 0xFF turns byte -1 into 255, giving "ff", uppercased to "FF"; single digits
        // are left-padded, so 0x0A gives "0A". Output is twice the input length.
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            strbuf.append(hex.toUpperCase());
        }
        return strbuf.toString();
    }

    /**
     * 将16进制转换为二进制
     */
    public static byte[] hexToBytes(String hexStr) {
        // Each byte takes two hex digits, so an odd trailing digit is dropped: "ABC" yields the
        // single byte 0xAB. Non-hex characters make parseInt throw NumberFormatException.
        if (hexStr.length() < 1) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            // high*16+low spans 0 to 255; the cast wraps values above 127, so 0xFF (255) becomes
            // -1 with the same bits.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * 密钥转byte
     */
    private static byte[] toKeyBytes(String password) {
        // encode and decode replace null keys with DEFAULT_KEY first, so they never reach the null
        // branch. getBytes uses the platform default charset.
        if (password != null) {
            return password.getBytes();
        } else {
            return new byte[24];
        }
    }

    /**
     * AES加密
     *
     * @param key 密钥
     * @param content 需要加密的内容
     */
    public static String encode(String content, String key) {
        // An empty result therefore cannot tell empty input from a failed encryption.
        if (TextUtils.isEmpty(content)) {
            Log.i(TAG, "encode, content: " + content);
            return "";
        }

        if (TextUtils.isEmpty(key)) {
            key = DEFAULT_KEY;
        }

        byte[] result = encrypt(content, key);
        if (result != null) {
            // Each 16-byte ciphertext block becomes 32 hex characters.
            return bytesToHex(result);
        }
        return "";
    }

    /**
     * AES解密
     *
     * @param content 密文
     * @param key 密钥
     */
    public static String decode(String content, String key) {
        if (TextUtils.isEmpty(content)) {
            Log.i(TAG, "decode, content: " + content);
            return "";
        }

        if (TextUtils.isEmpty(key)) {
            key = DEFAULT_KEY;
        }

        // A NumberFormatException from hexToBytes is not caught here and reaches the caller.
        byte[] con = hexToBytes(content);
        if (con != null) {
            byte[] result = decrypt(con, key);
            if (result != null) {
                return new String(result);
            }
        }
        return "";
    }

    /**
     * With empty content, encode returns an empty string at once, so decode also returns an empty
     * string and no cipher runs.
     */
    public static void runDemo() {
        String key = null;
        String content = "";
        String result = "";
        String unBinaryContent = "";

        result = CryptoUtil.encode(content, key);
        System.out.println("" + content);
        System.out.println("" + result);
        unBinaryContent = CryptoUtil.decode(result, key);
        System.out.println("" + unBinaryContent);
    }

    public static void main(String[] args) {
        runDemo();
    }
}
