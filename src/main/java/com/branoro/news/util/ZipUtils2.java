/*
 * Extracts every entry of a zip archive into a directory. Both unzip overloads open the archive
 * and pass each entry to extractEntry; any failure prints its trace and returns false, and the
 * ZipFile is closed in finally, where an error from close itself is thrown. extractEntry refuses
 * names that resolve outside the target, creates directories as needed, and copies file bytes with
 * IoUtils.copy.
 */
package com.branoro.news.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils2 {

    /**
     * Passes the target's absolute path on; files written before a failing entry stay on disk.
     */
    public static boolean unzip(File zipFile,
                                File targetDirectory) throws Exception {
        ZipFile zfile = null;  
        try {
            zfile = new ZipFile(zipFile);  
            Enumeration<?> zList = zfile.entries();
            while(zList.hasMoreElements()){
                ZipEntry ze = (ZipEntry) zList.nextElement();
                extractEntry(zfile, ze, targetDirectory.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if(zfile != null)
                zfile.close();
        }
        return true;
    }
    
    /**
     * Works like the File overload but takes plain paths; the target string is used as given.
     */
    public static boolean unzip(String zipFile,
    							String targetDirectory) throws Exception {
    	File zFile = new File(zipFile);
    	ZipFile  zfile=null;
        try {
        	zfile = new ZipFile(zFile);  
        	Enumeration<?> zList = zfile.entries();
	        while(zList.hasMoreElements()){  
	            ZipEntry ze = (ZipEntry) zList.nextElement();
	            extractEntry(zfile, ze, targetDirectory);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }finally {
			if(zfile!=null){
				zfile.close();
			}
		}
        return true;
    }

    private static void extractEntry(ZipFile zfile, ZipEntry ze,
                                     String targetDirectory) throws IOException {
        // reject entries whose path leaves the target directory
        File entryFile = new File(targetDirectory, ze.getName());
        // The appended separator means that a sibling such as "out2" does not pass the prefix
        // check for "out".
        if (!entryFile.getCanonicalPath().startsWith(new File(targetDirectory).getCanonicalPath() + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + ze.getName());
        }
        if (ze.isDirectory()) {
            ensureDir(new File(targetDirectory, ze.getName()));
        } else {
            File target = new File(targetDirectory, ze.getName());
            // An archive may hold no separate directory entries, so the parent is created on
            // demand.
            if (!target.getParentFile().exists()) {
                ensureDir(target.getParentFile());
            }
            BufferedInputStream is = new BufferedInputStream(zfile.getInputStream(ze));
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(target));
            try {
                IoUtils.copy(is, os);
            } finally {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
    }

    /**
     * Throws when the directory is missing and cannot be created; an existing one is accepted.
     */
    private static void ensureDir(File f) {
        if (!f.exists() && !f.mkdirs()) {
            throw new RuntimeException("Can not create dir " + f);
        }
    }
}
