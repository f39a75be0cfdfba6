/*
 * Helpers for file names, icons, sizes and file-system work on plain path strings. Name helpers
 * split at the last '.' or the last separator. getFileIcon looks up a lowercased extension in the
 * static extensionIcons table, and setIcon joins the two for an ImageView. deleteFile and
 * getAllSize walk a folder tree depth first through listFiles, and moveFile falls back on copyFile
 * when a rename fails.
 */
package com.branoro.utils;

import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.branoro.wrap.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

public class FileUtil {

    /**
     * Keys are all lowercase, so lookups must lowercase first, as getFileIcon does. Several
     * extensions share one drawable, and any extension not listed gets mc_file_unknown.
     */
    private static final Map<String, Integer> extensionIcons = new ArrayMap<>();
    static {
        extensionIcons.put("txt", R.drawable.mc_file_txt);
        extensionIcons.put("log", R.drawable.mc_file_txt);
        extensionIcons.put("doc", R.drawable.mc_file_word);
        extensionIcons.put("docx", R.drawable.mc_file_word);
        extensionIcons.put("rtf", R.drawable.mc_file_word);
        extensionIcons.put("dot", R.drawable.mc_file_word);
        extensionIcons.put("xls", R.drawable.mc_file_excel);
        extensionIcons.put("xlsx", R.drawable.mc_file_excel);
        extensionIcons.put("xlt", R.drawable.mc_file_excel);
        extensionIcons.put("dps", R.drawable.mc_file_ppt);
        extensionIcons.put("ppt", R.drawable.mc_file_ppt);
        extensionIcons.put("pptx", R.drawable.mc_file_ppt);
        extensionIcons.put("pot", R.drawable.mc_file_ppt);
        extensionIcons.put("pps", R.drawable.mc_file_ppt);
        extensionIcons.put("wps", R.drawable.mc_file_word);
        extensionIcons.put("wpt", R.drawable.mc_file_word);
        extensionIcons.put("et", R.drawable.mc_file_excel);
        extensionIcons.put("ett", R.drawable.mc_file_excel);
        extensionIcons.put("rar", R.drawable.mc_file_rar);
        extensionIcons.put("zip", R.drawable.mc_file_zip);
        extensionIcons.put("7z", R.drawable.mc_file_7z);
        extensionIcons.put("gz", R.drawable.mc_file_gzip);
        extensionIcons.put("tar", R.drawable.mc_file_tar);
        extensionIcons.put("bmp", R.drawable.mc_file_img);
        extensionIcons.put("jpg", R.drawable.mc_file_img);
        extensionIcons.put("jpeg", R.drawable.mc_file_img);
        extensionIcons.put("png", R.drawable.mc_file_img);
        extensionIcons.put("gif", R.drawable.mc_file_img);
        extensionIcons.put("wmv", R.drawable.mc_file_video);
        extensionIcons.put("rm", R.drawable.mc_file_video);
        extensionIcons.put("rmvb", R.drawable.mc_file_video);
        extensionIcons.put("avi", R.drawable.mc_file_video);
        extensionIcons.put("mpg", R.drawable.mc_file_video);
        extensionIcons.put("mpeg", R.drawable.mc_file_video);
        extensionIcons.put("mp4", R.drawable.mc_file_video);
        extensionIcons.put("3gp", R.drawable.mc_file_video);
        extensionIcons.put("m4v", R.drawable.mc_file_video);
        extensionIcons.put("mkv", R.drawable.mc_file_video);
        extensionIcons.put("mov", R.drawable.mc_file_video);
        extensionIcons.put("wav", R.drawable.mc_file_music);
        extensionIcons.put("mp3", R.drawable.mc_file_music);
        extensionIcons.put("wma", R.drawable.mc_file_music);
        extensionIcons.put("mid", R.drawable.mc_file_music);
        extensionIcons.put("midi", R.drawable.mc_file_music);
        extensionIcons.put("amr", R.drawable.mc_file_music);
        extensionIcons.put("amb", R.drawable.mc_file_music);
        extensionIcons.put("aac", R.drawable.mc_file_music);
        extensionIcons.put("ogg", R.drawable.mc_file_music);
        extensionIcons.put("3gpp", R.drawable.mc_file_music);
        extensionIcons.put("psd", R.drawable.mc_file_ps);
        extensionIcons.put("ai", R.drawable.mc_file_ai);
        extensionIcons.put("pdf", R.drawable.mc_file_pdf);
        extensionIcons.put("apk", R.drawable.mc_file_apk);
        extensionIcons.put("exe", R.drawable.mc_file_exe);
        extensionIcons.put("html",R.drawable.mc_file_html);
        extensionIcons.put("htm",R.drawable.mc_file_html);
    }

    /**
     * 获取到文件后缀名
     *
     * @param filename 文件名
     * @return 后缀名
     */
    public static String getExtFromFilename(String filename) {
        // Null and empty input return "". A name with no dot, or with a trailing dot as in "a.",
        // also gives "". "a.tar.gz" gives "gz" because the last dot wins.
        String ext = "";
        if (TextUtils.isEmpty(filename)) return ext;
        int pos = filename.lastIndexOf('.');
        if (pos != -1)
            ext = filename.substring(pos + 1, filename.length());
        return ext;
    }

    /**
     * 从文件名得到文件名(不包括扩展名)
     *
     * @param filename 文件名
     * @return 文件名(不包括扩展名)
     */
    public static String getNameFromFilename(String filename) {
        String name = "";
        // Unlike getFileNameNoEx, a name with no dot yields "" rather than the name itself, and
        // "a.b.c" yields "a.b". A null filename throws NullPointerException, since there is no
        // empty check.
        int pos = filename.lastIndexOf('.');
        if (pos != -1) {
            name = filename.substring(0, pos);
        }
        return name;
    }

    /**
     * 从路径中获取文件名称
     * @param path 文件路径
     * @return 文件名称
     */
    public static String getFileNameFromPath(String path) {
        String name = "";
        // "/sdcard/x.txt" gives "x.txt", but a bare "x.txt" with no separator gives "", as does a
        // path ending in the separator.
        int pos = path.lastIndexOf(File.separator);
        if (pos != -1) {
            name = path.substring(pos + 1, path.length());
        }
        return name;
    }

    public void setIcon(String path, android.widget.ImageView imageView) {
        // The whole path is passed in, so "/sdcard/a.PDF" gives "PDF", which getFileIcon
        // lowercases to the pdf icon. A dot only in a folder name, as in "/a.b/file", yields
        // "b/file" and the unknown icon.
        String ext = getExtFromFilename(path);
        int type = getFileIcon(ext);
        imageView.setImageResource(type);
    }

    /**
     * 根据文件后缀，选择文件类型图标（后缀不区分大小写）
     * @param ext  文件后缀
     * @return 文件类型图标
     */
    @DrawableRes
    public static int getFileIcon(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return R.drawable.mc_file_unknown;
        }
        Integer value = extensionIcons.get(ext.toLowerCase());
        return (value == null) ? R.drawable.mc_file_unknown : value;
    }

    // 获取文件扩展名
    public static String getExtensionName(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int i = fileName.lastIndexOf('.');

            // The second test skips a trailing dot. So "a.", "noext", null and "" all come back
            // unchanged: callers get the input itself, not "", when there is no extension.
            if ((i > -1) && (i < (fileName.length() - 1))) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    // 获取不带扩展名的文件名
    public static String getFileNameNoEx(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int i = fileName.lastIndexOf('.');

            // For a found index, i < length always holds, so any dot counts: "a." gives "a" and
            // ".bashrc" gives "". A name with no dot, null or "" is returned unchanged.
            if ((i > -1) && (i < (fileName.length()))) {
                return fileName.substring(0, i);
            }
        }
        return fileName;
    }

    /**
     * 格式化单位
     */
    public static String formatFileSize(long size) {
        // Always two decimals. So 1536 gives "1.50K" and 0 gives "0.00B".
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        // Thresholds are powers of 1024: 1048576 is 1024 squared and 1073741824 is 1024 cubed. So
        // 5242880 bytes shows as "5.00M".
        if (size < 1024){
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576){
            fileSizeString = df.format((double) size / 1024) + "K";
        }else if (size < 1073741824){
            fileSizeString = df.format((double) size / 1048576) + "M";
        }else{
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static String convertFileSize(long size) {
        return formatFileSize(size);
    }

    /** The app's cache folder: external when an SD card is present, else internal. */
    public static File getCachePath(android.content.Context context) {
        // getExternalCacheDir can return null even when storage reports mounted, so the internal
        // cache is the fallback in both cases.
        File dir = isExistSDCard() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    public static boolean isExistSDCard() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        deleteFile(path, true);
    }

    /** Deletes a file or a folder's content; the folder itself only when deleteRoot. */
    public static void deleteFile(String path, boolean deleteRoot) {
        if (!TextUtils.isEmpty(path)) deleteFile(new File(path), deleteRoot);
    }

    private static void deleteFile(File file, boolean deleteRoot) {
        // listFiles is null for a plain file or an unreadable folder. Children go first because a
        // folder must be empty before delete can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        // With deleteRoot false, a folder is emptied but kept, and a plain file is left alone.
        // Delete results are not checked, so nothing is reported.
        if (deleteRoot) file.delete();
    }

    /** Bytes held by a file or by everything under a folder. */
    public static long getAllSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getAllSize(new File(path));
    }

    private static long getAllSize(File file) {
        File[] children = file.listFiles();
        // A plain file counts its length. An empty folder sums to 0, and so does an unreadable
        // folder, whose listFiles is null but which is not a file.
        if (children == null) return file.isFile() ? file.length() : 0;
        long size = 0;
        for (File child : children) {
            size += getAllSize(child);
        }
        return size;
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /** Free bytes on the volume that holds path (or its nearest existing parent). */
    public static long getAvailableSize(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) file = file.getParentFile();
        return file == null ? 0 : file.getUsableSpace();
    }

    public static String getFileNameWithExt(String path) {
        return new File(path).getName();
    }

    /** name, or "name(n).ext" with the first n no file (nor its ".download") in dir takes. */
    public static String getDownloadFileName(String dir, String name) {
        // The extension is whatever getFileNameNoEx cut off, dot included: "report.pdf" gives base
        // "report" and ext ".pdf", while "noext" gives ext "".
        String base = getFileNameNoEx(name);
        String ext = name.equals(base) ? "" : name.substring(base.length());
        String candidate = name;
        // Both the name and its ".download" sibling must be absent. If report.pdf exists and
        // report(1).pdf.download exists, i reaches 2 and "report(2).pdf" is returned.
        for (int i = 1; new File(dir, candidate).exists() || new File(dir, candidate + ".download").exists(); i++) {
            candidate = base + "(" + i + ")" + ext;
        }
        return candidate;
    }

    public static void moveFile(String from, String to) throws java.io.IOException {
        File src = new File(from);
        File dest = new File(to);
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        // renameTo fails across volumes, for example. In that case the bytes are copied, the
        // source is deleted, and the delete result is ignored.
        if (!src.renameTo(dest)) {
            copyFile(from, to);
            src.delete();
        }
    }

    public static void copyFile(String from, String to) throws java.io.IOException {
        // The nested try blocks close out before in, and still close in when opening the output
        // throws. FileOutputStream replaces any existing file at to.
        java.io.InputStream in = new java.io.FileInputStream(from);
        try {
            java.io.OutputStream out = new java.io.FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
