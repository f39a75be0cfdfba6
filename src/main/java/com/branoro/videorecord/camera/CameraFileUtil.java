/*
 * Works out a directory for saved pictures on external storage once, caches it in a static field,
 * and writes bitmaps into it as JPEG files. getSaveDir builds the path under the public DCIM
 * folder. On devices that DeviceUtil reports as sdcard-ext, it substitutes that mount point. It
 * falls back to the storage root when DCIM is missing. savePicture sets the folder name before
 * resolving the directory, so only the name given before the first resolution takes effect.
 * isSdCardMounted compares the external storage state with the mounted state.
 */
package com.branoro.videorecord.camera;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.branoro.videorecord.util.DeviceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFileUtil {

  private static final String TAG                = "FileUtil";
  /**
   * Read once when the class loads and used only as the fallback root in getSaveDir.
   */
  private static final File   externalStorageDir = Environment.getExternalStorageDirectory();

  /**
   * An empty value means the directory is not resolved yet; after the first getSaveDir call it
   * holds the path and is returned as is.
   */
  private static String saveDir   = "";
  private static String folderName = "videorecord";

  /**
   * Computes the path only while saveDir is empty, so later changes to folderName or storage do
   * not move the directory.
   */
  private static String getSaveDir() {
    String path = saveDir;
    if (TextUtils.isEmpty(path)) {
      File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
      if (DeviceUtil.isSdcardExtDevice()) {
        if (file.exists()) {
          path = file.getPath() + File.separator + folderName;
        } else {
          // Example: if DCIM resolves to /sdcard/DCIM and does not exist, the path becomes
          // /sdcard-ext/DCIM/videorecord; a path without "/sdcard/" is left unchanged.
          path = file.getPath().replace("/sdcard/", "/sdcard-ext/") + File.separator + folderName;
        }
      } else {
        if (file.exists()) {
          path = file.getPath() + File.separator + folderName;
        } else {
          path = externalStorageDir.getAbsolutePath() + File.separator + folderName;
        }
      }
      // The path is cached before the directory is created, so later calls skip both the existence
      // check and mkdirs.
      saveDir = path;
      File mydir = new File(path);
      if (!mydir.exists()) {
        // mkdirs also creates any missing parent folders.
        mydir.mkdirs();
      }
    }
    return saveDir;
  }

  public static String savePicture(String folderName, Bitmap bitmap) {
        // Changes the shared static name, which only matters if the directory has not been
        // resolved yet.
        CameraFileUtil.folderName = folderName;
        String picSaveDir = getSaveDir();
        long dataTake = System.currentTimeMillis();
        // The name is picture_ plus the current milliseconds, so two saves in the same millisecond
        // target the same file.
        String filePath = picSaveDir + File.separator + "picture_" + dataTake + ".jpg";
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
          fos = new FileOutputStream(filePath);
          bos = new BufferedOutputStream(fos);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
          bos.flush();
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
          // On a write error the caller gets an empty string instead of a path.
          filePath = "";
        } finally {
          // Closes the stream again if an exception skipped the close inside the try block.
          try {
            if (bos != null) {
              bos.close();
            }
          } catch (IOException ignored) {
          }
        }
        return filePath;
      }

  /**
   * <p>
   * 检查SD卡是否被挂载
   */
  public static boolean isSdCardMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }

}
