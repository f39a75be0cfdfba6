/*
 * Computes lower-case hex MD5 digests. toMD5 pairs encode with toHex, and getMd5(String) uses
 * bytesToHex. getMd5(File) digests a read-only memory map of the file. Both getMd5 overloads are
 * static synchronized and share the class lock, and on a caught exception they print it and return
 * null.
 */
package com.branoro.commonui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {

    public static String toMD5(String data) {
        return toHex(encode(data));
    }

    private static byte[] encode(String pass) {
        byte[] buff = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md.update(pass.getBytes());
            buff = md.digest();
            return buff;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }

    private static String toHex(byte[] buff) {
        StringBuffer sb = new StringBuffer(buff.length * 2);
        for (int i = 0; i < buff.length; i++) {
            // Writes the high nibble and then the low nibble; forDigit gives lower-case digits, so
            // byte 0x0A becomes "0a".
            sb.append(Character.forDigit((buff[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit(buff[i] & 0x0f, 16));
        }
        return sb.toString();
    }

    /**
     * 获取字符串MD5后的值
     *
     * @param str
     * @return
     */
    public synchronized static String getMd5(String str) {
        String md5Str = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] bytes = md5.digest();
            md5Str = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF drops sign extension, so byte -1 becomes "ff". A single digit is
            // padded, so 0x05 becomes "05".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
        }
        return ret.toString();
    }

    /**
     * 获取文件的md5
     *
     * @param file
     * @return
     */
    public synchronized static String getMd5(File file) {
        String md5Str = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Maps the file's whole length at once; an empty file maps zero bytes and gets the
            // digest of empty input.
            MappedByteBuffer byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            byte[] bytes = md5.digest();
            md5Str = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return md5Str;
    }
}
