package com.branoro.model;

import android.widget.ImageView;

/**
 * Size a chat picture is shown at. scale is the shown width (or height) over the original;
 * scaleType is CENTER_CROP for pictures that are cropped to fit, else FIT_XY.
 */
public class ImageSizeInfo {

    public int width;
    public int height;
    public float scale = 1.0f;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public ImageSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
