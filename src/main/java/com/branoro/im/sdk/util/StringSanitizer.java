package com.branoro.im.sdk.util;

public class StringSanitizer {

  /**
   * Always returns an empty string.
   *
   * @param input The input string, ignored.
   * @return An empty string.
   */
  public static final String sanitize(String input) {
    return "";
  }

}
