/*
 * Helpers a file picker uses to classify, format, list and query files. A static table maps
 * lowercase extensions to icon drawables, and two MIME type sets feed WHERE clauses for MediaStore
 * queries. Directory listings read the file system directly and sort by time, name or size, while
 * queryFiles asks MediaStore for one category by combining getContentUri, buildSelection and
 * getSortOrder into a single ContentResolver query. The extension helpers split a path at its last
 * dot.
 */
package com.branoro.filepicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.branoro.filepicker.R;
import com.branoro.filepicker.type.FileCategory;
import com.branoro.filepicker.type.SortField;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileUtils {

    public static final String TAG = "FilePicker";

    /**
     * Every key is lowercase and getFileIcon lowercases its argument before the lookup, so "JPG"
     * and "jpg" get the same icon. Entries are written once in the static block and only read
     * afterwards.
     */
    private static final Map<String, Integer> EXTENSION_ICONS =
            new ArrayMap<>();

    /**
     * Filled once in the static block; buildSelection turns each set into an OR list of mime_type
     * comparisons.
     */
    private static HashSet<String> DOCUMENT_MIME_TYPES;
    private static HashSet<String> ARCHIVE_MIME_TYPES;

    static {
        {
            //Text

            EXTENSION_ICONS.put("txt", R.drawable.mc_file_txt);
            EXTENSION_ICONS.put("log", R.drawable.mc_file_txt);

            //Doc
            EXTENSION_ICONS.put("doc", R.drawable.mc_file_word);
            EXTENSION_ICONS.put("docx", R.drawable.mc_file_word);
            EXTENSION_ICONS.put("rtf", R.drawable.mc_file_word);
            EXTENSION_ICONS.put("dot", R.drawable.mc_file_word);
            //Xls
            EXTENSION_ICONS.put("xls", R.drawable.mc_file_excel);
            EXTENSION_ICONS.put("xlsx", R.drawable.mc_file_excel);
            EXTENSION_ICONS.put("xlt", R.drawable.mc_file_excel);
            //Ppt
            EXTENSION_ICONS.put("dps", R.drawable.mc_file_ppt);
            EXTENSION_ICONS.put("ppt", R.drawable.mc_file_ppt);
            EXTENSION_ICONS.put("pptx", R.drawable.mc_file_ppt);
            EXTENSION_ICONS.put("pot", R.drawable.mc_file_ppt);
            EXTENSION_ICONS.put("pps", R.drawable.mc_file_ppt);
            //Wps
            EXTENSION_ICONS.put("wps", R.drawable.mc_file_word);
            EXTENSION_ICONS.put("wpt", R.drawable.mc_file_word);
            //et
            EXTENSION_ICONS.put("et", R.drawable.mc_file_excel);
            EXTENSION_ICONS.put("ett", R.drawable.mc_file_excel);
            //Archive
            EXTENSION_ICONS.put("rar", R.drawable.mc_file_rar);
            EXTENSION_ICONS.put("zip", R.drawable.mc_file_zip);
            EXTENSION_ICONS.put("7z", R.drawable.mc_file_7z);
            EXTENSION_ICONS.put("gz", R.drawable.mc_file_gzip);
            EXTENSION_ICONS.put("tar", R.drawable.mc_file_tar);

            //picture
            EXTENSION_ICONS.put("bmp", R.drawable.mc_file_img);
            EXTENSION_ICONS.put("jpg", R.drawable.mc_file_img);
            EXTENSION_ICONS.put("jpeg", R.drawable.mc_file_img);
            EXTENSION_ICONS.put("png", R.drawable.mc_file_img);
            EXTENSION_ICONS.put("gif", R.drawable.mc_file_img);

            //video
            EXTENSION_ICONS.put("wmv", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("rm", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("rmvb", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("avi", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("mpg", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("mpeg", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("mp4", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("3gp", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("m4v", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("mkv", R.drawable.mc_file_video);
            EXTENSION_ICONS.put("mov", R.drawable.mc_file_video);
            //Music
            EXTENSION_ICONS.put("wav", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("mp3", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("wma", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("mid", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("midi", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("amr", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("amb", R.drawable.mc_file_music);

            EXTENSION_ICONS.put("aac", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("ogg", R.drawable.mc_file_music);
            EXTENSION_ICONS.put("3gpp", R.drawable.mc_file_music);

            EXTENSION_ICONS.put("psd", R.drawable.mc_file_ps);
            EXTENSION_ICONS.put("ai", R.drawable.mc_file_ai);
            EXTENSION_ICONS.put("pdf", R.drawable.mc_file_pdf);
            EXTENSION_ICONS.put("apk", R.drawable.mc_file_apk);
            EXTENSION_ICONS.put("exe", R.drawable.mc_file_exe);

            EXTENSION_ICONS.put("html", R.drawable.mc_file_html);
            EXTENSION_ICONS.put("htm", R.drawable.mc_file_html);



            // Double-brace initialisation creates an anonymous HashSet subclass whose initialiser
            // calls add; the set's iteration order is not fixed.
            DOCUMENT_MIME_TYPES = new HashSet<String>() {
                {
                    add("text/plain");//txt
                    add("application/pdf");//pdf
                    add("application/msword");
                    add("application/vnd.ms-excel");
                    add("application/vnd.ms-powerpoint");
                    add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");

                }
            };

            ARCHIVE_MIME_TYPES = new HashSet<String>() {
                {
                    add("application/vnd.android.package-archive");//apk
                    add("application/zip");//zip
                    add("application/x-rar-compressed");//rar
                    add("application/x-tar");//tar
                }
            };
        }

    }

    /**
     * Returns the text after the last dot, or an empty string for null, empty or dotless input.
     * "a/b.tar.gz" gives "gz"; "name." gives an empty string because the substring starts at the
     * end; a dot in a folder name also counts, so "dir.x/file" gives "x/file".
     */
    public static String getExtension(String data) {
        String extension="";
        if (TextUtils.isEmpty(data)){
            return extension;
        }
        int i = data.lastIndexOf('.');
        if (i != -1) {
             extension = data.substring(i + 1, data.length());
        }
        return extension;
    }

    @DrawableRes
    public static int getFileIcon(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return R.drawable.mc_file_unknown;
        }
        Integer resId = EXTENSION_ICONS.get(extension.toLowerCase());
        if (resId == null) {
            resId = R.drawable.mc_file_unknown;
        }
        return resId;
    }

    /**
     * Unlike getExtension, returns its input unchanged when there is no usable extension: null
     * stays null, "file" stays "file", and "name." stays "name." because the i < length - 1 check
     * rejects a trailing dot.
     */
    public static String trimToExtension(String data) {
        if (data!=null&&data.length()>0){
            int i = data.lastIndexOf('.');
            if (i > -1 && i < (data.length() - 1)) {
                return data.substring(i + 1);
            }
        }
        return data;
    }

    /**
     * Divides by powers of 1024 and uses the largest unit the size reaches, with two decimals:
     * 1536 gives 1536 / 1024 = 1.5, printed "1.50K", and 3 * 1048576 prints "3.00M". Sizes under
     * 1024 keep B but still get decimals, so 512 prints "512.00B", while 0 is special-cased as
     * "0B". Anything from 1073741824 up stays in G.
     */
    public static String formatFileSize(long size) {
        String[] units = new String[]{"B", "K", "M", "G"};
        DecimalFormat df = new DecimalFormat("#.00");
        int unitIndex = 0;
        if (size < 1024) {
            return size == 0 ? "0" + units[unitIndex] : df.format(size) + units[unitIndex];
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + units[unitIndex + 1];
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + units[unitIndex + 2];
        } else {
            return df.format(size / 1073741824.0) + units[unitIndex + 3];
        }
    }


    /**
     * Oldest first, by ascending lastModified. The result is a fixed-size list backed by the
     * sorted array, so add and remove throw UnsupportedOperationException.
     */
    public static List<File> listFilesSortedByTime(final String path, final boolean all) {
        File[] validFiles = listFiles(path, all);

        Arrays.sort(validFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return compareByTime(o1, o2);
            }

            private int compareByTime(File o1, File o2) {
                // The difference is reduced to its sign rather than cast to int, because a
                // millisecond difference can exceed the int range and wrap.
                long diff = o1.lastModified() - o2.lastModified();
                return diff > 0 ? 1 : diff == 0 ? 0 : -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        return Arrays.asList(validFiles);
    }

    /**
     * Directories come before files; within each group names compare with String.compareTo, which
     * is case-sensitive, so "B" sorts before "a". Sorting the Arrays.asList view sorts the backing
     * array in place.
     */
    public static List<File> listFilesSortedByName(final String path, boolean all) {
        File[] validFiles = listFiles(path, all);

        List<File> result = Arrays.asList(validFiles);
        Collections.sort(result, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                return compareByName(o1, o2);
            }

            private int compareByName(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                return o1.getName().compareTo(o2.getName());
            }

        });

        return result;
    }

    /**
     * Smallest first by File.length; like the other listings, the returned list cannot grow or
     * shrink.
     */
    public static List<File> listFilesSortedBySize(final String path, boolean all) {
        File[] validFiles = listFiles(path, all);

        List<File> result = Arrays.asList(validFiles);
        Collections.sort(result, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                return compareBySize(o1, o2);
            }

            private int compareBySize(File f1, File f2) {
                // size
                long diff = f1.length() - f2.length();
                return diff > 0 ? 1 : diff == 0 ? 0 : -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        return result;
    }

    // listFiles with FileFilter;
    private static File[] listFiles(String path, final boolean all) {
        File currentDir = new File(path);
        // Hidden entries are dropped unless all is true. File.listFiles returns null when the path
        // is not a readable directory, and that case becomes an empty array, so the sort methods
        // get an empty list instead of throwing.
        File[] validFiles = currentDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                return all || !f.isHidden();
            }

        });
        return validFiles == null ? new File[0] : validFiles;
    }

    /**
     * 获取扫描URI
     */
    private static Uri getContentUri(FileCategory category) {
        // DOCUMENT, APK, THEME and OTHERS search the whole external Files table with the selection
        // from buildSelection. Any other category gets null here and queryFiles returns null.
        Uri contentUri = null;
        switch (category) {
            case APK:
            case THEME:
            case OTHERS:
            case DOCUMENT:
                contentUri = MediaStore.Files.getContentUri("external");
                break;
            // Audio, video and pictures each use their own MediaStore table; of these only AUDIO
            // also gets a selection from buildSelection.
            case AUDIO:
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case PICTURE:
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                break;
        }
        return contentUri;
    }

    /**
     * 获取排序规则
     */
    private static String getSortOrder(SortField sortField) {
        // A sort field with no case leaves null, which lets the provider use its default order.
        // TIME sorts newest first while the others ascend, and TYPE groups by MIME type, then by
        // title inside each type.
        String sortOrder = null;
        switch (sortField) {
            case NAME:
                sortOrder = android.provider.MediaStore.Files.FileColumns.TITLE + " asc";
                break;
            case SIZE:
                sortOrder = android.provider.MediaStore.Files.FileColumns.SIZE + " asc";
                break;
            case TYPE:
                sortOrder = android.provider.MediaStore.Files.FileColumns.MIME_TYPE + " asc, " +
                        android.provider.MediaStore.Files.FileColumns.TITLE + " asc";
                break;
            case TIME:
                sortOrder = android.provider.MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
                break;
        }
        return sortOrder;
    }

    /**
     * 扫描制定数据
     */
    public static Cursor queryFiles(Context context, FileCategory category, SortField sortField) {
        // Returns null when the category has no content URI; otherwise returns whatever the
        // ContentResolver gives, which can also be null. The caller owns the open cursor and must
        // close it. The projected columns are id, path, size and modification date, in that order.
        Cursor ret = null;
        Uri contentUri = getContentUri(category);
        String selection = buildSelection(category);
        String sortOrder = getSortOrder(sortField);

        if (contentUri != null) {
            String[] projection = new String[]{
                    android.provider.MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    android.provider.MediaStore.Files.FileColumns.SIZE,
                    android.provider.MediaStore.Files.FileColumns.DATE_MODIFIED};
            ret = context.getContentResolver().query(contentUri, projection, selection, null,
                    sortOrder);
        }

        return ret;
    }

    /**
     * Wraps each type as (mime_type=='type') followed by " OR ", then cuts the text just after the
     * last closing parenthesis to drop the trailing " OR ". For types a and b the result is
     * "(mime_type=='a') OR (mime_type=='b')", in whatever order the set iterates.
     */
    private static String buildMimeSelection(HashSet<String> mimeTypes) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = mimeTypes.iterator();
        while (iterator.hasNext()) {
            sb.append("(" + android.provider.MediaStore.Files.FileColumns.MIME_TYPE + "=='" + iterator.next()
                    + "')" + " OR ");
        }
        return sb.substring(0, sb.lastIndexOf(")") + 1);
    }

    /**
     * 构造过滤条件
     */
    private static String buildSelection(FileCategory category) {
        // PICTURE, VIDEO and any category without a case get null, meaning no WHERE clause and
        // every row at the chosen URI. DOCUMENT and OTHERS match the two MIME type sets.
        String selection = null;
        switch (category) {
            case APK:
                // A leading % with no trailing % matches only the end of the path, and SQLite's
                // LIKE ignores ASCII case by default, so ".APK" also matches.
                selection = MediaStore.Files.FileColumns.DATA + " LIKE '%" + ".apk" + "'";
                break;
            case THEME:
                selection = MediaStore.Files.FileColumns.DATA + " LIKE '%" + ".mtz" + "'";
                break;
            case AUDIO:
                // Keeps every audio row whose path does not contain VendorFileRec anywhere.
                selection = MediaStore.Files.FileColumns.DATA + " NOT LIKE '%VendorFileRec%'";
                break;
            case DOCUMENT:
                selection = buildMimeSelection(DOCUMENT_MIME_TYPES);
                break;
            case OTHERS:
                selection = buildMimeSelection(ARCHIVE_MIME_TYPES);
                break;
            case PICTURE:
                break;
            case VIDEO:
                break;
            default:
                break;
        }
        return selection;
    }


}
