/*
 * Encrypts and decrypts text with AES in CBC mode: each call builds a fresh Cipher from the key
 * and IV strings' UTF-8 bytes, runs it once over the whole input, and converts between raw bytes
 * and Base64. The class holds no state, so calls are independent and need no set-up order.
 */
package com.branoro.web.crypto.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for web pages: key and iv are given as text, cipher text travels as Base64.
 */
public class AesCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * PKCS5 padding rounds the output up to the next full 16-byte block, so 5 bytes of data become
     * 16 bytes and 24 Base64 characters; NO_WRAP keeps the result on one line.
     */
    public static String encrypt(String key, String iv, String data) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(UTF8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String iv, String data) throws Exception {
        // DEFAULT decoding accepts Base64 with or without line breaks; wrong padding or a
        // different key or IV makes doFinal throw.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(out, UTF8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 UTF-8 bytes (AES-128, 192 or 256) and the IV to
        // exactly 16, otherwise init throws; a 16-character ASCII key gives AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }
}
