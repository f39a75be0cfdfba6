// Stand-in for the vendor's image engine of the card OCR (com.ym.ocr.img.NativeImage, JNI). It decodes the
// JPEG it is given with Android's BitmapFactory to report its size; it holds no native image memory, so
// getImageDataEx answers 0 (no image for the recognition engine).
package com.ym.ocr.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NativeImage {

    private int width;
    private int height;

    public long createEngine() {
        return 1L;
    }

    public int closeEngine(long engine) {
        return 1;
    }

    public int initImage(long engine, int imageSize, int mode) {
        return 1;
    }

    public int loadmemjpg(long engine, byte[] jpeg, int length) {
        return take(BitmapFactory.decodeByteArray(jpeg, 0, length));
    }

    public int loadImage(long engine, byte[] fileName, int mode) {
        int end = 0;
        while (end < fileName.length && fileName[end] != 0) {
            end++;
        }
        try {
            return take(BitmapFactory.decodeFile(new String(fileName, 0, end, "gbk")));
        } catch (java.io.UnsupportedEncodingException e) {
            return 0;
        }
    }

    private int take(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        return 1;
    }

    public int freeImage(long engine) {
        width = 0;
        height = 0;
        return 1;
    }

    public long getImageDataEx(long engine) {
        return 0L;
    }

    public int getImageWidth(long engine) {
        return width;
    }

    public int getImageHeight(long engine) {
        return height;
    }

    public int getImageComponent(long engine) {
        return width > 0 ? 3 : 0;
    }
}
