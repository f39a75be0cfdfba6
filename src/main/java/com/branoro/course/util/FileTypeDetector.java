package com.branoro.course.util;

import com.branoro.course.bean2.FileType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's kind from its magic number; null when unknown or unreadable.
 */
public class FileTypeDetector {

    public static FileType detectFileType(String path) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            if (in.read(head) < 4) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // "PK\3\4": a zip (SCORM course package)
        if (head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
            return FileType.ZIP;
        }
        return null;
    }
}
