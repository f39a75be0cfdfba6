/*
 * Checks the app's three crypto helpers against plain JCE and known digests. MdCipher must
 * round-trip any text through MapSDK's stored password and degrade to null or "" on input it did
 * not produce. The DES output must decrypt with a standard DES/CBC cipher built from the same key.
 * MD5 of a string and of a file with the same bytes must match. Robolectric supplies a working
 * android.util.Base64 for the JVM run.
 */
package com.branoro.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import com.branoro.map.sdk.MapSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stored password goes through MdCipher: ConnectApplication keeps
 * MdCipher.encryptString(password) in MapSDK, and the settings, card and mail screens hand
 * MdCipher.decryptString(MapSDK.getPassword()) on. The login password sent to the platform is
 * DES-encrypted with the app key, and signatures and package checks are MD5 hex.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlgorithmUtilTest {

    @Test
    public void storedPasswordRoundTrip() {
        // Mixed Latin accents, CJK and spaces make the round trip test the character encoding, not
        // just ASCII.
        String password = "pässwörd-123 密码";
        String stored = AlgorithmUtil.MdCipher.encryptString(password);
        // The stored form must not carry the plain password inside it.
        assertFalse(stored.contains(password));
        MapSDK.setPassword(stored);
        assertEquals(password, AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword()));
    }

    @Test
    public void emptyOrForeignStoredPassword() {
        // Null comes back as null and empty as empty. A well-formed Base64 value that MdCipher did
        // not produce yields "" rather than an exception.
        assertNull(AlgorithmUtil.MdCipher.decryptString(null));
        assertEquals("", AlgorithmUtil.MdCipher.decryptString(""));
        assertEquals("", AlgorithmUtil.MdCipher.decryptString("bm90IGEgY2lwaGVyIHRleHQgYXQgYWxs"));
    }

    @Test
    public void desPasswordDecryptsWithTheAppKey() throws Exception {
        String key = "appkey-0001";
        String sent = AlgorithmUtil.DES.encryptString(key, "secret");
        // The 11-byte key is cut to its first 8 bytes, which serve as both the DES key and the CBC
        // IV. A key under 8 bytes would be zero-padded by copyOf.
        byte[] key8 = Arrays.copyOf(key.getBytes("UTF-8"), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key8)),
                new IvParameterSpec(key8));
        // The output is Base64 (DEFAULT flags) of the ciphertext, then decoded as UTF-8.
        assertEquals("secret", new String(cipher.doFinal(Base64.decode(sent, Base64.DEFAULT)), "UTF-8"));
    }

    @Test
    public void md5OfTextAndFile() throws Exception {
        // This is the standard MD5 digest of "abc", as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AlgorithmUtil.MD5.toMD5("abc"));
        File file = File.createTempFile("md5", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        // The file holds the same three UTF-8 bytes, so its digest must equal the string's.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AlgorithmUtil.MD5.getMd5(file));
    }
}
