/*
 * Extracts every entry of a zip archive into a target folder, creating the folder and each entry's
 * parent folders as needed. The String overload only wraps its paths in File objects. The File
 * overload resolves each entry against the folder and checks its canonical path before writing
 * anything, then copies the entry's bytes through one shared 8 KB buffer. An entry that fails the
 * check stops extraction with an IOException, and entries already written stay in place.
 */
package com.branoro.common.sdk.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a folder (created when missing). Entries that would land outside the
 * folder are refused.
 */
public class ZipUtils {

    public static void unZipFile(String zipFile, String folderPath) throws IOException {
        unZipFile(new File(zipFile), new File(folderPath));
    }

    public static void unZipFile(File zipFile, File folder) throws IOException {
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can't create " + folder);
        }
        // The trailing separator makes the prefix test exact: with folder /data/out, an entry
        // resolving to /data/outside/x fails because it doesn't start with /data/out/.
        String root = folder.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(folder, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(os);
                }
            }
        } finally {
            zf.close();
        }
    }
}
