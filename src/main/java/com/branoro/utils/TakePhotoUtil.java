/*
 * A photo flow is driven through activity results: pick from the gallery or capture with the
 * camera, then crop. The capture and crop steps share one temp file path, USER_TEMP_FILE. The
 * gallery and camera launchers start their activities with the request codes below and set the
 * static mIsTakingPhoto flag. startCropImage passes the same path to the crop screen as
 * "image-path" and then clears the flag. The camera path first asks for the CAMERA permission and
 * starts capture only once it is granted. The calling activity has to tell the results apart by
 * these request codes in onActivityResult.
 */
package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.melletix.k9.R;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoUtil {

    /** 图片临时文件存放地址 **/
    public static String USER_TEMP_FILE = URL.PACKAGE_PATH + "/images/user_image_temp.jpg";

    /**
     * These three codes are distinct from each other and from the chat request codes 10 to 17.
     */
    public static final int REQUEST_CODE_GALLERY = 4097;
    public static final int REQUEST_CODE_TAKE_PICTURE = 4098;
    public static final int REQUEST_CODE_CROP_IMAGE = 4099;
    public static boolean mIsTakingPhoto = false;

    static {
        // Runs once at class load and creates the parent directories and an empty file; an
        // IOException is only printed, and the class still loads.
        File file = new File(USER_TEMP_FILE);
        if (!file.exists()) {
            File parent = file.getParentFile();
            parent.mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1; writing only bytesRead bytes keeps a
        // short final chunk from repeating stale buffer data, and neither stream is flushed or
        // closed here.
        byte[] buffer = new byte[1024];
        int bytesRead = 0;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * get photo from gallery
     *
     * @param activity
     */
    public static void takeGallery(Activity activity) {
        // Any exception, such as no app handling ACTION_PICK, is logged, and the flag stays
        // unchanged because it is set only after the launch returns.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent,
                    REQUEST_CODE_GALLERY);
            mIsTakingPhoto = true;
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * take photo from camera
     *
     * @param activity
     */
    public static void takePicture(Activity activity) {
        // Held in a final local so the anonymous subscriber below can call the activity when the
        // permission result arrives.
        final Activity temp = activity;
        RxPermissionsUtils.request(activity, Manifest.permission.CAMERA)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        // The emitted value is cast to Boolean as the grant result; any other type
                        // would throw ClassCastException.
                        launchCamera((Boolean) object);
                    }

                    public void launchCamera(Boolean result) throws Exception {
                        if (result) {
                            // Creates the temp file again, with the same steps as the static
                            // block, in case it was deleted after class load.
                            File file = new File(USER_TEMP_FILE);
                            if (!file.exists()) {
                                File parent = file.getParentFile();
                                parent.mkdirs();
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri imageUri = Uri.fromFile(new File(USER_TEMP_FILE));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                intent.putExtra("return-data", true);
                                temp.startActivityForResult(intent,
                                        REQUEST_CODE_TAKE_PICTURE);
                                // Set only when startActivityForResult did not throw
                                // ActivityNotFoundException.
                                mIsTakingPhoto = true;
                            } catch (ActivityNotFoundException e) {
                                MLog.e(e);
                            }
                        } else {
                            // On denial, only a short toast is shown; no activity starts and the
                            // flag keeps its value.
                            Toast.makeText(temp.getApplicationContext(), R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 启动裁剪头像页面，使用默认裁剪参数（输出120x120）
     *
     * @param activity
     */
    public static void startCropImage(final Activity activity) {
        // false selects the 2:2 ratio with a fixed 120x120 output.
        startCropImage(activity, false);
    }

    /**
     * 启动裁剪头像页面
     *
     * @param activity
     * @param isAspectX (true : 按长宽比1:1剪裁, false : 按2:2剪裁并输出120x120)
     */
    public static void startCropImage(final Activity activity,
                                      Boolean isAspectX) {
        Intent intent = buildCropImage(isAspectX);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        // Cleared here, so isTakingPhoto reads true from a successful pick or capture launch until
        // the crop is started.
        mIsTakingPhoto = false;
    }

    protected static final String cropImageActivity = URL.APP_PACKAGE_NAME+".CropImageActivity";

    public static Intent buildCropImage(boolean isAspectX) {
        // The one-string constructor sets this value as the intent action, so the crop screen is
        // found through a matching intent filter, not by class.
        Intent intent = new Intent(cropImageActivity);
        intent.putExtra("image-path", USER_TEMP_FILE);
        intent.putExtra("scale", true);
        if (isAspectX) {
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            // 2:2 reduces to the same square ratio as 1:1; what this branch adds is the fixed
            // 120x120 output size.
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 2);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
        }
        return intent;
    }

    /**
     * The flag is static, so one value is shared by every activity in the process.
     */
    public static boolean isTakingPhoto() {
        return mIsTakingPhoto;
    }

    public static void setIsTakingPhoto(boolean isTakingPhoto) {
        TakePhotoUtil.mIsTakingPhoto = isTakingPhoto;
    }


}
