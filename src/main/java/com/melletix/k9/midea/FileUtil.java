/*
 * Maps file extensions to drawable icons and provides string helpers that split a file name or
 * path into its extension, its base name or its last path segment, plus a formatter for byte
 * counts. The static table is filled once when the class loads. It is then only read, by
 * getFileIcon, which setIcon uses after getExtFromFilename has pulled the extension out of a name.
 * Lookups lowercase the extension, so keys must be stored in lowercase. An empty or unknown
 * extension falls back to the unknown-file icon.
 */
package com.melletix.k9.midea;

import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melletix.k9.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;

public class FileUtil {

    /**
     * Keys are extensions without the dot, and several keys share one drawable: doc, docx, rtf,
     * dot, wps and wpt all map to the word icon. Putting the same key twice keeps only the last
     * value.
     */
    private static final Map<String, Integer> sFileExtToIcons = new ArrayMap<>();

    static {
        sFileExtToIcons.put("txt", R.drawable.mc_file_txt);
        sFileExtToIcons.put("log", R.drawable.mc_file_txt);

        sFileExtToIcons.put("doc", R.drawable.mc_file_word);
        sFileExtToIcons.put("docx",  R.drawable.mc_file_word);
        sFileExtToIcons.put("rtf",  R.drawable.mc_file_word);
        sFileExtToIcons.put("dot",  R.drawable.mc_file_word);

        sFileExtToIcons.put("xls", R.drawable.mc_file_excel);
        sFileExtToIcons.put("xlsx",  R.drawable.mc_file_excel);
        sFileExtToIcons.put("xlt",  R.drawable.mc_file_excel);

        sFileExtToIcons.put("dps",  R.drawable.mc_file_ppt);
        sFileExtToIcons.put("ppt",  R.drawable.mc_file_ppt);
        sFileExtToIcons.put("pptx",  R.drawable.mc_file_ppt);
        sFileExtToIcons.put("pot",  R.drawable.mc_file_ppt);
        sFileExtToIcons.put("pps",  R.drawable.mc_file_ppt);

        // These extensions reuse the word and excel icons rather than having drawables of their
        // own.
        sFileExtToIcons.put("wps",  R.drawable.mc_file_word);
        sFileExtToIcons.put("wpt",  R.drawable.mc_file_word);
        sFileExtToIcons.put("et",  R.drawable.mc_file_excel);
        sFileExtToIcons.put("ett",  R.drawable.mc_file_excel);

        sFileExtToIcons.put("rar",  R.drawable.mc_file_rar);
        sFileExtToIcons.put("zip",  R.drawable.mc_file_zip);
        sFileExtToIcons.put("7z",  R.drawable.mc_file_7z);
        sFileExtToIcons.put("gz",  R.drawable.mc_file_gzip);
        sFileExtToIcons.put("tar",  R.drawable.mc_file_tar);

        sFileExtToIcons.put("bmp",  R.drawable.mc_file_img);
        sFileExtToIcons.put("jpg",  R.drawable.mc_file_img);
        sFileExtToIcons.put("jpeg",  R.drawable.mc_file_img);
        sFileExtToIcons.put("png",  R.drawable.mc_file_img);
        sFileExtToIcons.put("gif",  R.drawable.mc_file_img);

        sFileExtToIcons.put("wmv",  R.drawable.mc_file_video);
        sFileExtToIcons.put("rm",  R.drawable.mc_file_video);
        sFileExtToIcons.put("rmvb",  R.drawable.mc_file_video);
        sFileExtToIcons.put("avi",  R.drawable.mc_file_video);
        sFileExtToIcons.put("mpg",  R.drawable.mc_file_video);
        sFileExtToIcons.put("mpeg",  R.drawable.mc_file_video);
        sFileExtToIcons.put("mp4",  R.drawable.mc_file_video);
        sFileExtToIcons.put("3gp",  R.drawable.mc_file_video);
        sFileExtToIcons.put("m4v",  R.drawable.mc_file_video);
        sFileExtToIcons.put("mkv",  R.drawable.mc_file_video);
        sFileExtToIcons.put("mov",  R.drawable.mc_file_video);

        sFileExtToIcons.put("wav",  R.drawable.mc_file_music);
        sFileExtToIcons.put("mp3",  R.drawable.mc_file_music);
        sFileExtToIcons.put("wma",  R.drawable.mc_file_music);
        sFileExtToIcons.put("mid",  R.drawable.mc_file_music);
        sFileExtToIcons.put("midi",  R.drawable.mc_file_music);
        sFileExtToIcons.put("amr",  R.drawable.mc_file_music);
        sFileExtToIcons.put("amb",  R.drawable.mc_file_music);
        sFileExtToIcons.put("aac",  R.drawable.mc_file_music);
        sFileExtToIcons.put("ogg",  R.drawable.mc_file_music);
        sFileExtToIcons.put("3gpp",  R.drawable.mc_file_music);

        sFileExtToIcons.put("psd",  R.drawable.mc_file_ps);
        sFileExtToIcons.put("ai",  R.drawable.mc_file_ai);
        sFileExtToIcons.put("pdf",  R.drawable.mc_file_pdf);
        sFileExtToIcons.put("apk",  R.drawable.mc_file_apk);
        sFileExtToIcons.put("exe",  R.drawable.mc_file_exe);

        sFileExtToIcons.put("html",  R.drawable.mc_file_html);
        sFileExtToIcons.put("htm",  R.drawable.mc_file_html);

    }

    /**
     * 从文件名中，获取拓展名
     */
    public static String getExtFromFilename(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        // lastIndexOf picks the final dot, so "archive.tar.gz" gives "gz". A name that ends with a
        // dot, such as "a.", gives an empty string.
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1, filename.length());
        }
        return "";
    }

    public static String getNameFromFilename(String filename){
        // There is no null or empty check here, so a null filename throws. A name without a dot
        // gives "" rather than the whole name: "README" gives "", while "a.b.txt" gives "a.b".
        int dotPosition = filename.lastIndexOf('.');
        if ( dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return "";
    }

    /**
     * 从路径中，获取文件名
     */
    public static String getFileNameFromPath(String filepath) {
        // Splits on the platform separator, so "/sdcard/x.pdf" gives "x.pdf". A path with no
        // separator returns "" instead of itself, and a path that ends in a separator also gives
        // "".
        int pos = filepath.lastIndexOf( File.separator);
        if (pos != -1) {
            return filepath.substring(pos + 1, filepath.length());
        }
        return "";
    }


    public void setIcon(String url, ImageView iv) {
        // 根据文件名，获取文件拓展名
        String ext = getExtFromFilename(url);

        // 根据不同文件格式，获得图标id
        int iconId = getFileIcon(ext);
        iv.setImageResource(iconId);

    }

    /**
     * 根据文件拓展名，获取图标
     */
    @DrawableRes
    public static int getFileIcon(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return R.drawable.mc_file_unknown;
        }
        // Lowercasing lets "JPG" and "jpg" hit the same entry. toLowerCase uses the default
        // locale.
        Integer result = sFileExtToIcons.get(ext.toLowerCase());
        return result == null ? R.drawable.mc_file_unknown : result;
    }

    /**
     * 获取文件的拓展名
     *
     * @param filename 文件名
     * @return 返回拓展名
     */
    public static String getExtensionName(String filename) {
        // Unlike getExtFromFilename, this returns a null, empty, dotless or dot-terminated name
        // unchanged. "notes" gives "notes" and "a." gives "a.", while "a.txt" gives "txt".
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 获取文件名,去除扩展名
     *
     * @param filename 文件名
     * @return 返回不包含拓展名的文件名
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Returns everything before the last dot, so "a.tar.gz" gives "a.tar" and ".hidden"
            // gives "". Null, empty and dotless names come back unchanged.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
    /**
     * The thresholds are powers of 1024. The size is divided by the unit of its band and printed
     * with exactly two decimals: 1023 gives 1023.00B, 1536 gives 1.50K and 1048576 gives 1.00M.
     * Negative sizes fall into the bytes branch. DecimalFormat rounds half-even by default and
     * uses the default locale's decimal separator.
     */
    public static String FormatFileSize(long fileS) {//转换文件大小
        String fileSizeString;
        DecimalFormat df = new DecimalFormat("0.00");
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
