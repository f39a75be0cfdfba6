/*
 * Plain mutable holder with a getter and setter per field and no checks; unset fields read as
 * null, or 0 for duration.
 */
package com.branoro.videorecord.model;

import android.graphics.Bitmap;

/**
 * An encoded video: its file, length in milliseconds and first frame.
 */
public class VideoEncodeResult {

  private String path;
  private int duration;
  private Bitmap bitmap;

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
