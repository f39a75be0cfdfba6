package com.branoro.common.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.MD5Util;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers of the app: MD5 (hex), DES (for the server's login password) and MdCipher
 * (the local cipher the stored password goes through).
 */
public class AlgorithmUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class MD5 {

        public static String toMD5(String data) {
            return MD5Util.toMD5(data);
        }

        public static String getMd5(File file) {
            return MD5Util.getMd5(file);
        }
    }

    public static class DES {

        /**
         * DES/CBC/PKCS5Padding with the key's first 8 bytes as key and IV; Base64 output.
         */
        public static String encryptString(String key, String data) throws Exception {
            return encryptString(key, key.getBytes(UTF8), data);
        }

        public static String encryptString(String key, byte[] iv, String data) throws Exception {
            DESKeySpec keySpec = new DESKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec),
                    new IvParameterSpec(Arrays.copyOf(iv, 8)));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.DEFAULT);
        }
    }

    /**
     * AES/CBC with a random IV put before the cipher text, Base64 without line breaks. Empty input
     * stays as it is; text that does not decrypt gives "".
     */
    public static class MdCipher {

        private static final String SEED = "com.branoro.common.sdk.util.AlgorithmUtil.MdCipher";

        private static SecretKeySpec key() throws Exception {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(UTF8));
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        }

        public static String encryptString(String data) {
            if (TextUtils.isEmpty(data)) return data;
            try {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(data.getBytes(UTF8));
                byte[] out = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                MLog.e(e);
                return "";
            }
        }

        public static String decryptString(String data) {
            if (TextUtils.isEmpty(data)) return data;
            try {
                byte[] in = Base64.decode(data, Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
                return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
            } catch (Exception e) {
                MLog.e(e);
                return "";
            }
        }
    }
}
