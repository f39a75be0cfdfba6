/*
 * Fields a file list can be sorted by; the picker menu uses NAME, SIZE and TIME.
 */
package com.branoro.filepicker.type;

public enum SortField {
  NAME, TIME, SIZE, TYPE
}
