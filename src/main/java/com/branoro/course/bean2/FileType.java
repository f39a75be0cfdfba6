package com.branoro.course.bean2;

/**
 * Kind of a downloaded course file, by its first bytes.
 */
public enum FileType {
    ZIP
}
