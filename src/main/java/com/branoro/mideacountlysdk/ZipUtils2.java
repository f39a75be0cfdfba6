/*
 * Packs a file or directory tree into a zip archive, and extracts an archive into a directory,
 * using java.util.zip with a 1024-byte copy buffer. zip builds the file list first; writeZipEntry
 * then names each entry through getEntryName and streams its bytes. unzip walks the archive's
 * entries, checks each target with isInside and places files through createOutputFile. An
 * IOException surfaces wrapped in a RuntimeException, and streams are closed through
 * IoUtils.closeQuietly.
 */
package com.branoro.mideacountlysdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils2 {
    /**
     * Chunk size for every read-and-write copy loop in this class.
     */
    public static final int BUFFER_SIZE = 1024;

    public ZipUtils2() {
    }

    /**
     * A single file becomes one entry named after the file. For a directory, each regular file
     * becomes an entry relative to the root, without the root's own name. Empty directories add no
     * entry. The archive is created only after the file list is built, so a source that does not
     * exist or cannot be listed fails with FileNotFoundException and leaves no archive.
     */
    public static void zip(String sourceFilePath, String zipFilePath) {
        File sourceFile = new File(sourceFilePath);
        File zipFile = new File(zipFilePath);
        ZipOutputStream zos = null;
        try {
            if (sourceFile.isFile()) {
                zos = new ZipOutputStream(new FileOutputStream(zipFile));
                writeZipEntry(sourceFilePath, sourceFile, zos);
            } else {
                List<File> files = listFilesRecursive(sourceFile);
                zos = new ZipOutputStream(new FileOutputStream(zipFile));
                for (int i = 0; i < files.size(); ++i) {
                    File file = files.get(i);
                    writeZipEntry(sourceFilePath, file, zos);
                }
            }
            // Closed here as well as in finally, so an error while finishing the archive is thrown
            // as a RuntimeException; the later quiet close matters only on failure paths.
            zos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(zos);
        }
    }

    private static void writeZipEntry(String srcPath, File file, ZipOutputStream zos)
            throws IOException, FileNotFoundException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipEntry zipEntry = new ZipEntry(getEntryName(srcPath, file));
        zipEntry.setSize(file.length());
        zipEntry.setTime(file.lastModified());
        // putNextEntry also finishes any entry still open, so the loop in zip needs no closeEntry
        // between files.
        zos.putNextEntry(zipEntry);
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            int readLen;
            while ((readLen = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                zos.write(buffer, 0, readLen);
            }
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Depth-first: files are added in the order listFiles gives, which is not defined, and each
     * subdirectory's files are inserted at its position. A root that is not a readable directory
     * gives null from listFiles and ends with FileNotFoundException.
     */
    private static List<File> listFilesRecursive(File root) throws IOException {
        List<File> fileList = new ArrayList();
        File[] files = root.listFiles();
        if (files == null) {
            throw new FileNotFoundException(root.getPath());
        }

        for (int i = 0; i < files.length; ++i) {
            if (files[i].isFile()) {
                fileList.add(files[i]);
            }

            if (files[i].isDirectory()) {
                fileList.addAll(listFilesRecursive(files[i]));
            }
        }

        return fileList;
    }

    private static String getEntryName(String rootPath, File file) {
        File rootFile = new File(rootPath);
        String entryName = file.getName();
        // Walks up the parents, prefixing each name, until it reaches the root: for root
        // /data/logs and file /data/logs/a/b.txt the name becomes a/b.txt. When the file is the
        // root itself, as in a single-file zip, only its own name is used.
        if (!file.equals(rootFile)) {
            while ((file = file.getParentFile()) != null) {
                if (file.equals(rootFile)) {
                    break;
                }

                entryName = file.getName() + "/" + entryName;
            }
        }

        return entryName;
    }

    public static void unzip(String destDir, String zipFilePath) {
        InputStream input = null;
        OutputStream output = null;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(zipFilePath);
            Enumeration entries = zipFile.entries();
            byte[] buffer = new byte[BUFFER_SIZE];

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (!entry.isDirectory()) {
                    // A name such as ../x resolves outside destDir, so the whole unzip stops with
                    // an exception; files extracted before that entry stay on disk.
                    if (!isInside(destDir, new File(destDir, entry.getName()))) {
                        throw new IOException("Entry is outside of the target dir: " + entry.getName());
                    }
                    output = new BufferedOutputStream(new FileOutputStream(createOutputFile(destDir, entry.getName())));
                    input = new BufferedInputStream(zipFile.getInputStream(entry));

                    int readLen;
                    while ((readLen = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        output.write(buffer, 0, readLen);
                    }
                    // Each entry's streams are closed before the next entry reuses the variables;
                    // the finally block closes them again, which matters only when a copy failed
                    // midway.
                    IoUtils.closeQuietly(input);
                    IoUtils.closeQuietly(output);
                } else {
                    File dir = new File(destDir, entry.getName());
                    // Directory entries that fall outside destDir are skipped without an error,
                    // and mkdir creates only the last path level.
                    if (isInside(destDir, dir)) {
                        dir.mkdir();
                    }
                }
            }

            zipFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean isInside(String destDir, File target) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator suffix keeps sibling names from matching: with base /data/out, the path
        // /data/out2/x does not start with /data/out/ and is rejected.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static File createOutputFile(String destDir, String zipEntryName) {
        String[] subDirs = zipEntryName.split("/");
        File file = new File(destDir);
        File result;
        // For a name like a/b/c.txt, the loop builds destDir/a/b, mkdirs creates any missing
        // levels, and the result is destDir/a/b/c.txt; a name with no slash maps straight under
        // destDir.
        if (subDirs.length > 1) {
            for (int i = 0; i < subDirs.length - 1; ++i) {
                file = new File(file, subDirs[i]);
            }

            if (!file.exists()) {
                file.mkdirs();
            }

            result = new File(file, subDirs[subDirs.length - 1]);
        } else {
            result = new File(file, subDirs[subDirs.length - 1]);
        }

        return result;
    }
}
