/*
 * Computes a CRC-16 over one or more byte ranges: update folds bytes into the shared register,
 * getValue or getCrcBytes reads it, and reset must come before each new packet.
 */
package com.branoro.im.sdk.util;

/**
 * CRC-16/MODBUS (多项式 0xA001 反向, 初值 0xFFFF), 网络包的校验位
 */
public class Crc16 {

    private int value = 0xFFFF;

    public void reset() {
        value = 0xFFFF;
    }

    public void update(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Masking with 0xFF keeps negative bytes from sign-extending into the upper bits.
            value ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((value & 0x0001) != 0) {
                    value = (value >> 1) ^ 0xA001;
                } else {
                    value = value >> 1;
                }
            }
        }
    }

    public int getValue() {
        return value & 0xFFFF;
    }

    /**
     * 低位在前: [0]=低8位, [1]=高8位; 包中按 [1],[0] 写入
     */
    public byte[] getCrcBytes() {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }
}
