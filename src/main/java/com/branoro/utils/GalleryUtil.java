/*
 * Puts images into shared storage and has the media scanner index them. A Bitmap is written as a
 * timestamped JPEG under URL.DOWNLOAD_FILES_PATH, inserted into MediaStore and broadcast. A source
 * file is copied into DCIM; with an overlay, it is instead loaded by Glide, layered under the
 * overlay, rendered by drawableToBitmap and saved by BitmapUtil. Failures are printed or logged
 * and turn into a null return.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryUtil {

    /***
     * 保存bitmap到图库
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        //生成路径
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(root, URL.DOWNLOAD_FILES_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //文件名为时间
        String fileName = "mcexport" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fileName);

        // A failed write is printed and the method returns null without registering the file.
        FileOutputStream fos = null;
        try {
            //保存图片
            fos = new FileOutputStream(file);
            // Quality 100 is the top JPEG setting. JPEG holds no alpha, so any transparency in the
            // bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // Closing inside the try routes a close error to the IOException branch. The close in
            // finally then repeats it, which FileOutputStream treats as a no-op once closed.
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        //保存图片后发送广播通知更新数据库
        try {
            // 其次把文件插入到系统图库
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            // A MediaStore insert failure is only printed; the scan broadcast still runs and the
            // path is still returned.
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath())));
        return file.getAbsolutePath();
    }


    @Nullable
    public static String saveImageToGallery(Context context, String sourceFile) {
        return saveImageToGallery(context, sourceFile, null);
    }

    @Nullable
    public static String saveImageToGallery(Context context, String sourceFile, Drawable overlay) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            MideaImageInfo imageInfo = MideaImageInfo.getImageInfo(sourceFile);
            // The extension comes from the type MideaImageInfo reports for sourceFile, not from
            // its name.
            String fileName = System.currentTimeMillis() + "." + imageInfo.type.name().toLowerCase();
            //保存文件路径
            String targetFile = dir.getAbsolutePath() + File.separator + fileName;
            //有叠加图层且不是gif
            if (overlay != null && !sourceFile.endsWith("gif")) {
                // Glide loads asynchronously, so this call returns at once and targetFile is
                // returned before the file is written. A failure in that later write is not caught
                // by this try.
                saveDrawableToGallery(context, sourceFile, overlay, targetFile);
            } else { //直接复制文件过去
                com.branoro.utils.FileUtil.copyFile(sourceFile, targetFile);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetFile))));
            }
            return targetFile;
        } catch (Exception e) {
            // Any exception, including an IOException from copyFile, is logged and yields null.
            MLog.e(e);
        }
        return null;
    }

    private static void saveDrawableToGallery(Context context, String sourceFile, final Drawable overlay, final String dest) {
        Glide.with(context).load(sourceFile).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation transition) {
                saveResource((GlideDrawable) resource, transition);
            }

            public void saveResource(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                CommonApplication.getApp().doInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = resource;
                        if (overlay != null) {
                            // LayerDrawable paints layers in array order, so the overlay is drawn
                            // over the loaded image.
                            Drawable[] drawables = new Drawable[]{resource, overlay};
                            drawable = new LayerDrawable(drawables);
                        }
                        // The bitmap takes the drawable's intrinsic size, which for a
                        // LayerDrawable is the largest of its layers.
                        BitmapUtil.saveBitmap(drawableToBitmap(drawable), dest);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dest))));
                    }
                });
            }
        });
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving memory for opaque
        // drawables. A drawable with no intrinsic size reports -1, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Drawables paint into their bounds, so with the default empty bounds nothing would be
        // drawn.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
