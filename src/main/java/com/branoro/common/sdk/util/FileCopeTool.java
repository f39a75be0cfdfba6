package com.branoro.common.sdk.util;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets and the cordova files into place, and deletes files and folders.
 */
public class FileCopeTool {

    /** Copies an asset to outPath; false when it can't. */
    public static boolean copyAssetsFile(Context context, String assetName, String outPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File outFile = new File(outPath);
            if (outFile.getParentFile() != null) outFile.getParentFile().mkdirs();
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Gives an installed H5 module the cordova files (URL.CORDOVA_PATH) its pages load; files the
     * module ships itself are kept.
     */
    public static void copyFile(String identifier) throws java.io.IOException {
        copyTree(new File(URL.CORDOVA_PATH), new File(URL.getModulePath(identifier)));
    }

    private static void copyTree(File from, File to) throws java.io.IOException {
        File[] children = from.listFiles();
        if (children == null) return;
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyTree(child, target);
            } else if (!target.exists()) {
                FileUtil.copyFile(child.getAbsolutePath(), target.getAbsolutePath());
            }
        }
    }

    /** Deletes what the folder holds, keeping the folder. */
    public static void delAllFile(String path) {
        FileUtil.deleteFile(path, false);
    }

    /** Deletes the folder with what it holds. */
    public static void delFolder(String path) {
        FileUtil.deleteFile(path, true);
    }

    public static void deleteFile(String path) {
        FileUtil.deleteFile(path, true);
    }

    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).exists();
    }
}
