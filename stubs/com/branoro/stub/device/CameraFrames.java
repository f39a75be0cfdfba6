// Stand-in for the camera sensor: turns a picture (Bitmap or image file) held in front of the camera
// into the preview frames a camera delivers (NV21: a width x height luminance plane, then the
// interleaved V/U plane at half resolution), e.g. for Camera.PreviewCallback.onPreviewFrame.
package com.branoro.stub.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class CameraFrames {

    private CameraFrames() {
    }

    /** A frame of width x height showing the picture in the middle of a white scene. */
    public static byte[] nv21(Bitmap picture, int width, int height) {
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int[] argb = new int[pw * ph];
        picture.getPixels(argb, 0, pw, 0, 0, pw, ph);
        int left = (width - pw) / 2;
        int top = (height - ph) / 2;
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int px = x - left;
                int py = y - top;
                int c = (px >= 0 && py >= 0 && px < pw && py < ph) ? argb[py * pw + px] : 0xFFFFFFFF;
                int a = (c >>> 24) & 0xff;
                // transparent parts of the picture show the white scene behind them
                int r = ((c >> 16) & 0xff) * a / 255 + 255 - a;
                int g = ((c >> 8) & 0xff) * a / 255 + 255 - a;
                int b = (c & 0xff) * a / 255 + 255 - a;
                frame[y * width + x] = (byte) Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }

    /** A frame of width x height showing the image file. */
    public static byte[] nv21(String imageFile, int width, int height) {
        Bitmap picture = BitmapFactory.decodeFile(imageFile);
        if (picture == null) {
            throw new IllegalArgumentException("not an image: " + imageFile);
        }
        return nv21(picture, width, height);
    }
}
