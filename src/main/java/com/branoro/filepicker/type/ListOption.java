/*
 * Constants naming list orderings by name, time or size, plus a hidden-files option.
 */
package com.branoro.filepicker.type;

public enum ListOption {
  ORDER_NAME, ORDER_TIME, ORDER_SIZE, HIDDEN
}
