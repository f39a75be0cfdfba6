/*
 * Reads an image file's header to identify it as GIF, JPEG, PNG or BMP and extract its pixel width
 * and height. The factory method reads the first 40 bytes and branches on the leading signature
 * bytes. For JPEG it rescans the whole file for a frame header, and for Exif JPEGs it also checks
 * the orientation tag to decide whether width and height should be swapped.
 */
package com.branoro.common.sdk.util;

import android.media.ExifInterface;

import com.branoro.common.sdk.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MideaImageInfo {

    public enum IMG_TYPE {
        PNG, JPG, GIF, BMP, UN_KNOW
    }

    /**
     * Stays UN_KNOW with both dimensions 0 when no signature matches; an exception after the type
     * is set leaves that type with 0 dimensions.
     */
    public IMG_TYPE type;
    public int width;
    public int height;

    private MideaImageInfo() {
        type = IMG_TYPE.UN_KNOW;
    }

    public boolean isImg(){
        return type != IMG_TYPE.UN_KNOW;
    }

    /**
     * Never returns null and never throws, because every failure is caught and the partly filled
     * instance is returned.
     */
    public static MideaImageInfo getImageInfo(String path) {
        long time = System.currentTimeMillis();
        MideaImageInfo imageInfo = new MideaImageInfo();
        byte[] info = new byte[40];
        InputStream is = null;

        try {
            is = new FileInputStream(new File(path));
            is.read(info);
            // GIF
            if (info[0] == 'G' && info[1] == 'I' && info[2] == 'F') {
                imageInfo.type = IMG_TYPE.GIF;
                // The GIF logical screen size is little-endian; for example, bytes 0x40 0x01 give
                // 0x40 | (0x01 << 8) = 320.
                imageInfo.width = (info[6] & 0x00ff) | ((info[7] & 0xff) << 8);
                imageInfo.height = (info[8] & 0x00ff) | ((info[9] & 0xff) << 8);
            }

            //JPEG
            else if (info[0] == (byte) 0xff && info[1] == (byte) 0xd8) {
                // A JPEG whose bytes 6 to 9 are neither "JFIF" nor "Exif" keeps type UN_KNOW.
                if (info[6] == 'J' && info[7] == 'F' && info[8] == 'I' && info[9] == 'F') {
                    imageInfo.type = IMG_TYPE.JPG;
                    int[] size = getJPEGDimension(path);
                    imageInfo.width = size[0];
                    imageInfo.height = size[1];
                } else if (info[6] == 'E' && info[7] == 'x' && info[8] == 'i' && info[9] == 'f') {
                    imageInfo.type = IMG_TYPE.JPG;
                    // 通过EXIF判断是否存在旋转90度角的异常
                    boolean flag = getExifInfo(path);
                    int[] size = getJPEGDimension(path);
                    // Only orientations 90 and 270 reach this branch, so a frame stored as
                    // 4000x3000 is reported as 3000x4000.
                    if (flag) {
                        // 宽高互换
                        imageInfo.width = size[1];
                        imageInfo.height = size[0];
                    } else {
                        imageInfo.width = size[0];
                        imageInfo.height = size[1];
                    }
                }
            }
            //PNG
            else if (info[1] == 'P' && info[2] == 'N' && info[3] == 'G') {
                imageInfo.type = IMG_TYPE.PNG;
                // PNG stores the IHDR width in bytes 16 to 19 and the height in bytes 20 to 23,
                // both big-endian; for example, 00 00 01 E0 gives 480.
                imageInfo.width = byte2Int(info, 19);
                imageInfo.height = byte2Int(info, 23);
            }
            //BMP
            else if (info[0] == 'B' && info[1] == 'M') {
                imageInfo.type = IMG_TYPE.BMP;
                // BMP stores the width in bytes 18 to 21 and the signed height in bytes 22 to 25,
                // little-endian; for example, 80 02 00 00 gives 640.
                imageInfo.width = byte2Int(info, 21, true);
                // A negative BMP height marks rows stored top-down, so the absolute value is the
                // pixel count.
                imageInfo.height = Math.abs(byte2Int(info, 25, true));
            }
            MLog.i("MideaImageInfo getImageInfo cost:" + (System.currentTimeMillis() - time) + "ms," +
                    "type:" + imageInfo.type + ",width:" + imageInfo.width + ",height:" + imageInfo.height);
            return imageInfo;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageInfo;
    }

    private static int byte2Int(byte[] data, int low) {
        return byte2Int(data, low, false);
    }

    /**
     * Takes the index of the last of four bytes; with isSwitch false it reads big-endian, and with
     * isSwitch true data[high] becomes the most significant byte, which is a little-endian read.
     */
    private static int byte2Int(byte[] data, int high, boolean isSwitch) {
        int first = ((int) data[high] & 0xff);
        int second = ((int) data[high - 1] & 0xff);
        int three = ((int) data[high - 2] & 0xff);
        int four = ((int) data[high - 3] & 0xff);
        if (isSwitch) {
            return (first << 24) | (second << 16) | (three << 8) | four;
        }
        return (four << 24) | (three << 16) | (second << 8) | first;
    }

    /**
     * Gets the JPEG file size
     *
     * @param imgpath image path
     * @return width and height
     * @throws IOException IOException
     */
    private static int[] getJPEGDimension(final String imgpath) throws IOException {
        FileInputStream jpegInputStream = new FileInputStream(imgpath);
        // A missing SOI throws a RuntimeException, which the caller's catch (Exception) absorbs,
        // so the result keeps 0 dimensions.
        if ((jpegInputStream.read() != 255) || (jpegInputStream.read() != 216)) {
            throw new RuntimeException("SOI (Start Of Image) marker 0xff 0xd8 missing");
        }
        int[] dimens = new int[2];
        // Stops on any byte other than 0xFF, including end of file (-1), and in that case returns
        // {0, 0}.
        while (jpegInputStream.read() == 255) {
            int marker = jpegInputStream.read();
            // The segment length counts its own two bytes, which is why the skip below subtracts
            // 2; for example, a length of 16 skips 14 bytes.
            int len = jpegInputStream.read() << 8 | jpegInputStream.read();
            // Matches the SOFn frame markers and excludes 0xC4, 0xC8 and 0xCC, which share that
            // range but carry no frame size.
            if ((marker >= 0xC0) && (marker <= 0xCF) && (marker != 0xC4) &&
                    (marker != 0xC8) && (marker != 0xCC)) {
                // Skips the sample-precision byte; the frame header then stores the height before
                // the width.
                jpegInputStream.skip(1);
                dimens[1] = jpegInputStream.read() << 8 | jpegInputStream.read();
                dimens[0] = jpegInputStream.read() << 8 | jpegInputStream.read();
                break;
            }
            jpegInputStream.skip(len - 2);
        }
        jpegInputStream.close();
        return dimens;
    }

    /**
     * 获取exif信息
     *
     * @param imgpath 图片路径
     * @return 是否旋转
     */
    private static boolean getExifInfo(final String imgpath) {
        boolean isReverse = false;
        try {
            ExifInterface exif = new ExifInterface(imgpath);
            //读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Any other value, including the default ORIENTATION_UNDEFINED or a failure to read
            // the file, leaves the result false.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    isReverse = true;
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            MLog.e(e);
        }
        return isReverse;
    }
}
