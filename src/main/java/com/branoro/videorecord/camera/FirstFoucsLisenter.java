package com.branoro.videorecord.camera;

/**
 * Told once the preview runs, to set the first focus.
 */
public interface FirstFoucsLisenter {
  void onFouce();
}
