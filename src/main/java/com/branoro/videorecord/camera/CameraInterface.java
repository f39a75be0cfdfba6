package com.branoro.videorecord.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The camera of the record screen (one instance): opens the back or front camera, runs the
 * portrait preview, focuses, takes pictures and records video with MediaRecorder into the save
 * path.
 */
public class CameraInterface {

  private static final String TAG = "CameraInterface";

  public interface CamOpenOverCallback {
    void cameraHasOpened();

    void cameraSwitchSuccess();
  }

  public interface FocusCallback {
    void focusSuccess();
  }

  public interface TakePictureCallback {
    void captureResult(Bitmap bitmap, boolean isVertical);
  }

  public interface StopRecordCallback {
    void recordResult(String url, Bitmap firstFrame);
  }

  public interface ErrorCallback {
    void onError();
  }

  private static CameraInterface instance;

  private Camera camera;
  private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
  private SurfaceHolder holder;
  private float screenProp;
  private boolean previewing;
  private MediaRecorder mediaRecorder;
  private boolean recording;
  private String saveVideoPath = "";
  private String videoFile;
  private CamOpenOverCallback attached;

  public static synchronized CameraInterface getInstance() {
    if (instance == null) {
      instance = new CameraInterface();
    }
    return instance;
  }

  private CameraInterface() {
  }

  public void attach(CamOpenOverCallback callback) {
    attached = callback;
  }

  public void detach(CamOpenOverCallback callback) {
    if (attached == callback) {
      attached = null;
    }
  }

  public void setSaveVideoPath(String saveVideoPath) {
    this.saveVideoPath = saveVideoPath;
    File file = new File(saveVideoPath);
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  public synchronized void openCamera(CamOpenOverCallback callback) {
    if (camera == null) {
      try {
        camera = Camera.open(cameraId);
      } catch (RuntimeException e) {
        Log.e(TAG, "open camera failed", e);
        return;
      }
    }
    if (callback != null) {
      callback.cameraHasOpened();
    }
  }

  public synchronized void switchCamera(CamOpenOverCallback callback) {
    cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    releaseCamera();
    try {
      camera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      Log.e(TAG, "open camera failed", e);
      return;
    }
    if (holder != null) {
      startPreview(holder, screenProp, null);
    }
    if (callback != null) {
      callback.cameraSwitchSuccess();
    }
  }

  /**
   * screenProp is the screen's height over its width; the preview size closest to it is used.
   */
  public synchronized void startPreview(SurfaceHolder holder, float screenProp, FirstFoucsLisenter lisenter) {
    this.holder = holder;
    this.screenProp = screenProp;
    if (camera == null) {
      return;
    }
    if (previewing) {
      camera.stopPreview();
    }
    try {
      Camera.Parameters parameters = camera.getParameters();
      Camera.Size previewSize = closest(parameters.getSupportedPreviewSizes(), screenProp);
      if (previewSize != null) {
        parameters.setPreviewSize(previewSize.width, previewSize.height);
      }
      Camera.Size pictureSize = closest(parameters.getSupportedPictureSizes(), screenProp);
      if (pictureSize != null) {
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
      }
      camera.setParameters(parameters);
      camera.setPreviewDisplay(holder);
      camera.setDisplayOrientation(90);
      camera.startPreview();
      previewing = true;
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "start preview failed", e);
      return;
    }
    if (lisenter != null) {
      lisenter.onFouce();
    }
  }

  private static Camera.Size closest(List<Camera.Size> sizes, float prop) {
    Camera.Size best = null;
    if (sizes != null) {
      for (Camera.Size size : sizes) {
        // sizes are landscape: width over height
        float diff = Math.abs((float) size.width / size.height - prop);
        if (best == null || diff < Math.abs((float) best.width / best.height - prop)
            || (diff == Math.abs((float) best.width / best.height - prop) && size.width > best.width)) {
          best = size;
        }
      }
    }
    return best;
  }

  public synchronized void releaseCamera() {
    if (camera != null) {
      if (recording) {
        stopRecorder();
      }
      camera.setPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
      camera.release();
      camera = null;
    }
  }

  public void focus(Context context, float x, float y, final FocusCallback callback) {
    Camera c = camera;
    if (c == null || recording) {
      return;
    }
    try {
      c.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          if (success && callback != null) {
            callback.focusSuccess();
          }
        }
      });
    } catch (RuntimeException e) {
      Log.w(TAG, "focus failed", e);
    }
  }

  public void takePicture(final TakePictureCallback callback) {
    Camera c = camera;
    if (c == null) {
      return;
    }
    final int id = cameraId;
    c.takePicture(null, null, new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
          Log.w(TAG, "camera gave no picture");
          return;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(id == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
        if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          matrix.postScale(-1, 1);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (callback != null) {
          callback.captureResult(bitmap, true);
        }
      }
    });
  }

  public synchronized void startRecord(Surface surface, ErrorCallback callback) {
    if (camera == null || recording) {
      return;
    }
    try {
      Camera.Size size = camera.getParameters().getPreviewSize();
      camera.unlock();
      mediaRecorder = new MediaRecorder();
      mediaRecorder.setCamera(camera);
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      if (size != null) {
        mediaRecorder.setVideoSize(size.width, size.height);
      }
      mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
      mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
      mediaRecorder.setPreviewDisplay(surface);
      videoFile = saveVideoPath + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
      mediaRecorder.setOutputFile(videoFile);
      mediaRecorder.prepare();
      mediaRecorder.start();
      recording = true;
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "start record failed", e);
      if (mediaRecorder != null) {
        mediaRecorder.release();
        mediaRecorder = null;
      }
      camera.lock();
      if (callback != null) {
        callback.onError();
      }
    }
  }

  /**
   * isShort: the recording was too short and is thrown away (no url).
   */
  public void stopRecord(boolean isShort, StopRecordCallback callback) {
    String file;
    synchronized (this) {
      if (!recording) {
        return;
      }
      stopRecorder();
      file = videoFile;
    }
    if (isShort) {
      new File(file).delete();
      if (callback != null) {
        callback.recordResult(null, null);
      }
      return;
    }
    Bitmap firstFrame = null;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(file);
      firstFrame = retriever.getFrameAtTime();
    } catch (RuntimeException e) {
      Log.w(TAG, "no first frame", e);
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
      }
    }
    if (callback != null) {
      callback.recordResult(file, firstFrame);
    }
  }

  private void stopRecorder() {
    try {
      mediaRecorder.stop();
    } catch (RuntimeException e) {
      Log.w(TAG, "stop record failed", e);
    }
    mediaRecorder.reset();
    mediaRecorder.release();
    mediaRecorder = null;
    recording = false;
    if (camera != null) {
      camera.lock();
    }
  }
}
