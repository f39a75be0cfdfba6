/*
 * Encrypts and decrypts short texts with RSA and PKCS#1 v1.5 padding, always using a public key
 * rebuilt from Base64 X.509 bytes on every call. Plain text is UTF-8 and cipher text is Base64 in
 * both directions, and no state is kept between calls.
 */
package com.branoro.web.crypto.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with a Base64 X.509 public key: encrypts for the server and opens what the server's private
 * key signed. Texts travel as Base64.
 */
public class RsaCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String publicKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
        // PKCS#1 padding takes 11 bytes of each block, so a 2048-bit key takes at most 245 bytes
        // of UTF-8 input and always yields 256 bytes, which is 344 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String decrypt(String publicKey, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey(publicKey));
        // Decoding errors, a key that does not match or bad padding all surface as the thrown
        // Exception.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
    }

    private static PublicKey publicKey(String base64) throws Exception {
        // The string must be the Base64 of a DER SubjectPublicKeyInfo structure, not a PEM block
        // with header lines, or generatePublic throws.
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
