/*
 * Converts between ints and big-endian byte arrays and turns bytes into binary text.
 */
package com.branoro.im.sdk.util;

/**
 * 字节位数转换工具类
 *
 */
public class ByteUtils {

    /**
     * 整形转换为byte数组 高位在前，低位在后
     */
    public static byte[] intToBytes(int num) {
        byte[] tmpBuf = new byte[4];
        tmpBuf[0] = (byte) ((num >> 24) & 0xff);
        tmpBuf[1] = (byte) ((num >> 16) & 0xff);
        tmpBuf[2] = (byte) ((num >> 8) & 0xff);
        tmpBuf[3] = (byte) (num & 0xff);
        return tmpBuf;
    }

    /***
     * byte数组转Java int 整形 高位在前，低位在后（最多取前4个字节）
     */
    public static int bytesToInt(byte[] values) {
        int ret = 0;
        int count = 4;
        // Fewer than four bytes are read whole as a shorter big-endian number, more than four use
        // only the first four, and an empty array gives 0; {0x01, 0x02} gives (0x01 << 8) + 0x02 =
        // 258.
        if (values.length <= 4) {
            count = values.length;
        }
        for (int i = 0; i < count; i++) {
            ret += (values[i] & 0xff) << ((count - 1 - i) * 8);
        }
        return ret;
    }

    /***
     * byte转二进制码
     */
    public static String bytesToBinaryString(byte[] values) {
        String str = "";
        String temp = "";
        for (byte value : values) {
            // Setting bit 8 forces nine digits, so substring(1) keeps exactly eight with leading
            // zeros: 5 becomes 100000101, then 00000101.
            temp = Integer.toBinaryString((value & 0xff) | 0x100).substring(1);
            str += temp;
        }
        return str;
    }
}
