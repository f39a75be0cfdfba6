/*
 * A fixed set of file kinds, with OTHERS as the catch-all value.
 */
package com.branoro.filepicker.type;

public enum FileCategory {
  DOCUMENT, PICTURE, VIDEO, AUDIO, THEME, ZIP, APK, OTHERS
}
