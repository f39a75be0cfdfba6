/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without cipher padding, zero-filling the
 * plaintext up to a whole number of 16-byte blocks, and produces MD5 hex digests. encrypt and
 * decrypt take their key text from MIMClient.concatWithResString, while the WithKey variants use
 * the static aesKey field. encryptToBase64 and decryptFromBase64 wrap the WithKey pair for
 * strings: UTF-8 encode, encrypt, then Base64 without line breaks, and the reverse with trailing
 * zero bytes stripped.
 */
package com.branoro.im.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.R;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * One AES block of IV shared by every encrypt and decrypt call, so a ciphertext decrypts only
     * with this same IV and the same key.
     */
    private static final byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static String aesKey;

    /**
     * AES加密
     *
     * @param source 待加密内容(byte)
     * @return byte
     * @throws Exception
     */
    public static byte[] encrypt(byte[] source) throws Exception {
        // The key text is a literal joined with a string resource through MIMClient, and its UTF-8
        // bytes must be 16, 24 or 32 long or cipher init throws.
        return encryptAes(source, MIMClient.getInstance().concatWithResString("Q06HU5bm", R.string.e_m_k_h));
    }

    /**
     * AES解密
     *
     * @param source 待解密内容(byte)
     * @return byte
     * @throws Exception e
     */
    public static byte[] decrypt(byte[] source) throws Exception {
        return decryptAes(source, MIMClient.getInstance().concatWithResString("Q06HU5bm", R.string.e_m_k_h));
    }


    /**
     * AES加密（使用aesKey）
     *
     * @param source 待加密内容(byte)
     * @return byte
     * @throws Exception
     */
    public static byte[] encryptWithKey(byte[] source) throws Exception {
        return encryptAes(source, aesKey);
    }

    /**
     * AES解密（使用aesKey）
     *
     * @param encrypted 待解密内容(byte)
     * @return byte
     * @throws Exception e
     */
    public static byte[] decryptWithKey(byte[] encrypted) throws Exception {
        return decryptAes(encrypted, aesKey);
    }

    /**
     * AES加密（补零到16字节整数倍）
     *
     * @param source 待加密内容
     * @param key    密码
     * @return 返回加密后的数据
     */
    private static byte[] encryptAes(byte[] source, String key) throws Exception {
        // The UTF-8 bytes of the key text are used as is, with no hashing, so the string's byte
        // length decides the AES key size.
        byte[] raw = key.getBytes("UTF-8");
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        IvParameterSpec ivspec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivspec);

        int plainTextLength = source.length;
        // This always adds at least one zero byte: 5 bytes become 16, 16 bytes become 32, and
        // empty input becomes one zero block, because NoPadding rejects partial blocks.
        byte[] plainText = new byte[((plainTextLength / 16) + 1) * 16];
        System.arraycopy(source, 0, plainText, 0, plainTextLength);

        return cipher.doFinal(plainText);
    }

    /**
     * AES解密
     *
     * @param encrypted 待解密内容(byte)
     * @param key       密码
     * @return 返回解密后的数据
     */
    private static byte[] decryptAes(byte[] encrypted, String key) throws Exception {
        byte[] raw = key.getBytes("UTF-8");
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivspec);
        // No fill is removed here, so the result keeps the zeros added by encryptAes, and input
        // that is not a multiple of 16 bytes makes doFinal throw.
        return cipher.doFinal(encrypted);
    }


    /**
     * Hashes msg in the platform-default encoding and returns 32 lowercase hex characters, or null
     * if digesting throws.
     */
    public static synchronized String md5(String msg) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(msg.getBytes());
            byte[] md5 = digest.digest();
            return toHex(md5);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // 0x0A gives "a", which is padded to "0a", so each byte yields exactly two characters.
            String temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                //得到一位的进行补0操作
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    public static String md5Short(String msg) {
        msg = md5(msg);
        // A null digest from md5 yields an empty string instead of null.
        if (!TextUtils.isEmpty(msg)) {
            //取中间16位
            msg = msg.substring(8, 24);
        } else {
            msg = "";
        }

        return msg;
    }

    public static String md5Full(String msg) {
        return md5(msg);
    }

    public static String encryptToBase64(String data) {
        // Any failure, such as an encryption error, returns the empty string instead of throwing.
        String result = "";
        try {
            byte[] bytes = encryptWithKey(data.getBytes("UTF-8"));
            byte[] temp = Base64.encode(bytes, Base64.NO_WRAP);
            result = new String(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decryptFromBase64(String data) {
        // Invalid Base64 or a key or decryption error returns the empty string.
        String result = "";
        try {
            byte[] bytes = decryptWithKey(Base64.decode(data, Base64.NO_WRAP));
            int len = bytes.length;
            // Strips trailing zero bytes so the fill added by encryptAes is removed before the
            // text is decoded.
            while (len > 0 && bytes[len - 1] == 0) {
                len--;
            }
            result = new String(bytes, 0, len, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
