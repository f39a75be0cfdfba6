/*
 * Runs a full-screen capture screen that previews the camera on a VideoView surface, takes a
 * picture or records a video from RecordButton events, and then offers confirm or cancel. Every
 * camera operation goes through the CameraInterface singleton. The camera opens on a background
 * thread from surfaceCreated, and again from onResume after a pause; cameraHasOpened then starts
 * the preview. CAMERA_STATE moves from STATE_IDLE to STATE_RUNNING during a capture, to STATE_WAIT
 * while a result is shown, and back to STATE_IDLE on cancel. Confirm instead saves the result and
 * finishes with RESULT_PICTURE or RESULT_RECORD and the DATA_ extras.
 */
package com.branoro.videorecord.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.branoro.videorecord.BaseActivity;
import com.branoro.videorecord.R;
import com.branoro.videorecord.camera.CameraInterface;
import com.branoro.videorecord.camera.CameraFileUtil;
import com.branoro.videorecord.camera.FirstFoucsLisenter;
import com.branoro.videorecord.util.DeviceUtil;
import com.branoro.videorecord.widget.RecordButton;
import com.branoro.videorecord.widget.TypeButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity
    implements SurfaceHolder.Callback, CameraInterface.CamOpenOverCallback,
    RecordButton.CaptureLisenter {
  /**
   * Extra keys put on the result intent: the picture path, the video path and the playback
   * duration in milliseconds.
   */
  public static final String DATA_PICTURE = "data_picture";
  public static final String DATA_VIDEO = "data_video";
  public static final String DATA_DURATION = "data_duration";

  /**
   * Intent extra read in initDatas and handed to RecordButton.setDuration; 10 is used when it is
   * absent.
   */
  public static final String RECORD_TIME_LIMIT = "record_time_limit";

  private static final String TAG = "CameraActivity";

  public static final int REQUEST_RECORD = 18232;
  /**
   * Result codes passed to setResult by captureSuccess and recordSuccess.
   */
  public static final int RESULT_PICTURE = 102;
  public static final int RESULT_RECORD = 101;

  private VideoView mVideoView;
  /* 拍照按钮 */
  private RecordButton mRecordButton;
  /* 录制时提示 */
  private TextView mRecordTips;
  /* 切换摄像头 */
  private CheckBox mSwitchCamera;
  /* 确认 */
  private TypeButton mConfirm;
  /* 取消 */
  private TypeButton mCancel;
  /* 照片预览 */
  private ImageView mPhoto;
  /* 对焦 */
  private ImageView mImgRecordFocusing;
  /* 对焦动画 */
  private Animation mFocusAnimation;

  /* 窗口宽高 */
  private int mWindowHeight;
  private int mWindowWidth;
  /* 对焦框区域宽度 */
  private int mFocusWidth;
  /* 播放逻辑 */
  private MediaPlayer mMediaPlayer;

  /**
   * CAMERA_STATE stays at -1 until initDatas sets STATE_IDLE.
   */
  private static final int STATE_IDLE = 0x00000010;
  private static final int STATE_RUNNING = 0x00000020;
  private static final int STATE_WAIT = 0x00000030;
  private int CAMERA_STATE = -1;

  /**
   * Set when a picture arrives or a recording starts, and cleared when a result is discarded or a
   * recording fails or is too short; switchCamera is ignored while it is true.
   */
  private boolean isBorrow;

  /**
   * Set by onPause so that onResume reopens the camera only after a pause; the first open comes
   * from surfaceCreated.
   */
  private boolean onlyPause = false;

  /**
   * Set when a switch starts and cleared by cameraSwitchSuccess, so taps during a switch are
   * ignored.
   */
  private boolean switching;

  private boolean forbiddenSwitch;

  /**
   * Set while a too-short recording waits for its delayed stop and cleared in the stop callback.
   */
  private boolean stopping;

  //照片
  private Bitmap captureBitmap;
  //视频文件路径
  private String videoUrl;
  private Bitmap firstFrame;

  /**
   * Prevents a second takePicture call before the first callback arrives.
   */
  private boolean takePictureing;
  /**
   * Either TYPE_PICTURE or TYPE_VIDEO once a result exists; handlerPictureOrVideo uses it to
   * choose between discarding or saving a bitmap and a video file.
   */
  private int type;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_camera);
    // initViews must run first because initDatas calls mRecordButton.setDuration.
    initViews();
    initDatas();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mMediaPlayer != null) {
      // Resumes looping playback of a recorded video under review.
      mMediaPlayer.start();
    }
    CameraInterface.getInstance().attach(this);
    if (onlyPause) {
      // Reopens the camera off the UI thread; cameraHasOpened then restarts the preview.
      new Thread() {
        @Override
        public void run() {
          CameraInterface.getInstance().openCamera(CameraActivity.this);
        }
      }.start();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mMediaPlayer != null) {
      mMediaPlayer.pause();
    }
    // Releases the camera on every pause and marks that onResume must reopen it.
    onlyPause = true;
    CameraInterface.getInstance().detach(this);
    CameraInterface.getInstance().releaseCamera();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (mMediaPlayer != null) {
      mMediaPlayer.pause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
    }
  }

  private void initDatas() {
    //允许的最长录制时间
    int duration = getIntent().getIntExtra(RECORD_TIME_LIMIT, 10);
    mRecordButton.setDuration(duration);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    mWindowWidth = dm.widthPixels;
    mWindowHeight = dm.heightPixels;
    // Converts 64 dp to pixels; for example, at density 3.0 the focus box is 192 px wide.
    mFocusWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
        getResources().getDisplayMetrics());

    // Builds the video directory the same way CameraFileUtil.getSaveDir does, except that on other
    // devices it always uses DCIM/videorecord, even when DCIM does not exist.
    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    if (DeviceUtil.isSdcardExtDevice()) {
      if (file.exists()) {
        CameraInterface.getInstance().setSaveVideoPath(file.getPath() + File.separator + "videorecord");
      } else {
        CameraInterface.getInstance()
            .setSaveVideoPath(file.getPath().replace("/sdcard/", "/sdcard-ext/") + File.separator + "videorecord");
      }
    } else {
      CameraInterface.getInstance().setSaveVideoPath(file + File.separator + "videorecord");
    }
    CAMERA_STATE = STATE_IDLE;
  }

  private void initViews() {
    mRecordButton = (RecordButton) findViewById(R.id.record_button);
    mRecordTips = (TextView) findViewById(R.id.record_tips);
    mSwitchCamera = (CheckBox) findViewById(R.id.record_camera_switcher);
    mConfirm = (TypeButton) findViewById(R.id.confirm_button);
    mCancel = (TypeButton) findViewById(R.id.cancel_button);
    mVideoView = (VideoView) findViewById(R.id.video_view);
    mPhoto = (ImageView) findViewById(R.id.photo);
    mImgRecordFocusing = (ImageView) findViewById(R.id.img_record_focusing);
    mRecordButton.setCaptureLisenter(this);
    // Touches on the preview run tap-to-focus through checkCameraFocus.
    mVideoView.setOnTouchListener(onVideoViewTouchListener);
    // Receives surfaceCreated, which triggers the first camera open.
    mVideoView.getHolder().addCallback(this);
    // The switch control is only shown when isSupportFrontCamera finds exactly two cameras.
    if (isSupportFrontCamera()) {
      mSwitchCamera.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switchCamera();
        }
      });
    } else {
      mSwitchCamera.setVisibility(View.GONE);
    }
    mConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirm();
      }
    });
    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });
  }

  private View.OnTouchListener onVideoViewTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      boolean result = false;
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          if (checkCameraFocus(motionEvent)) {
            result = true;
          }
          break;
      }
      // Every touch event is reported as handled, whatever checkCameraFocus returned.
      result = true;
      return result;
    }
  };

  @SuppressLint("NewApi")
  @TargetApi(9)
  public boolean isSupportFrontCamera() {
    // getNumberOfCameras needs API 9, so the Gingerbread check runs first and short-circuits.
    return DeviceUtil.hasGingerbread() && Camera.getNumberOfCameras()==2;
  }

  private void switchCamera() {
    if (!isBorrow && !switching && !forbiddenSwitch) {
      switching = true;
      new Thread() {
        @Override
        public void run() {
          // Runs on a worker thread; cameraSwitchSuccess clears switching when it is done.
          CameraInterface.getInstance()
              .switchCamera(CameraActivity.this);
        }
      }.start();
    }
  }

  private void cancel() {
    // Only acts while a picture or video is waiting for a decision.
    if (CAMERA_STATE == STATE_WAIT) {
      if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
      }
      handlerPictureOrVideo(type, false, 0);
    }
  }

  private void confirm() {
    if (CAMERA_STATE == STATE_WAIT) {
      int duration = 0;
      if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
        // Duration in milliseconds from the playing video; it stays 0 for pictures or when nothing
        // is playing.
        duration = mMediaPlayer.getDuration();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
      }
      handlerPictureOrVideo(type, true, duration);
    }
  }

  private void handlerPictureOrVideo(int type, boolean flag, int duration) {
    // Does nothing when type is -1, before any switch branch is taken.
    if (type == -1) {
      return;
    }
    switch (type) {
      case TYPE_PICTURE:
        mPhoto.setVisibility(View.GONE);
        if (flag && captureBitmap != null) {
          // Saves the picture and finishes; the return skips the reset to the idle screen below.
          captureSuccess(captureBitmap);
          return;
        } else {
          if (captureBitmap != null) {
            // recycle frees the pixel memory, so the bitmap must not be drawn after this.
            captureBitmap.recycle();
          }
          captureBitmap = null;
        }
        break;
      case TYPE_VIDEO:
        if (flag) {
          recordSuccess(videoUrl, firstFrame, duration);
          return;
        } else {
          //如果不保存,就删除录制的文件
          File file = new File(videoUrl);
          if (file.exists()) {
            file.delete();
          }
          // Makes the VideoView fill its parent again, undoing any height set by
          // updateVideoViewSize.
          RelativeLayout.LayoutParams params =
              new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT);
          mVideoView.setLayoutParams(params);
          // Reopens the camera directly on this thread, unlike the background opens elsewhere.
          CameraInterface.getInstance().openCamera(this);
        }
        break;
      default:
        //do nothing
        break;
    }
    // Returns to the idle layout: the record controls are shown again and the confirm and cancel
    // buttons are hidden.
    isBorrow = false;
    CAMERA_STATE = STATE_IDLE;
    mSwitchCamera.setVisibility(View.VISIBLE);
    mRecordTips.setVisibility(View.VISIBLE);
    mConfirm.setVisibility(View.GONE);
    mCancel.setVisibility(View.GONE);
    mRecordButton.setVisibility(View.VISIBLE);
    // Refocuses on the centre of the screen for the next capture.
    handleFocus(mWindowWidth / 2, mWindowHeight / 2);
  }

  private void handleFocus(final float x, final float y) {
    // Asks CameraInterface to focus at the given screen point; the success callback does nothing.
    CameraInterface.getInstance()
        .focus(this, x, y,
            new CameraInterface.FocusCallback() {
              @Override
              public void focusSuccess() {
              }
            });
  }

  /**
   * <p>
   * 录像成功后调用
   * </p>
   *
   * @param url 视频地址
   * @param firstFrame 首帧图片
   * @param duration 录像时长
   */
  private void recordSuccess(String url, Bitmap firstFrame, int duration) {
    // Saves the first frame as a JPEG; the path is empty when there is no frame or the save fails.
    String path = firstFrame == null ? "" : CameraFileUtil.savePicture("videorecord", firstFrame);
    Intent intent = new Intent();
    intent.putExtra(DATA_DURATION, duration);
    intent.putExtra(DATA_PICTURE, path);
    intent.putExtra(DATA_VIDEO, url);
    setResult(RESULT_RECORD, intent);
    finish();
  }

  /**
   * <p>
   * 拍照成功后调用
   * </p>
   *
   * @param bitmap 拍到的图片
   */
  private void captureSuccess(Bitmap bitmap) {
    // The path is empty if savePicture failed, and the activity finishes either way.
    String path = CameraFileUtil.savePicture("videorecord", bitmap);
    Intent intent = new Intent();
    intent.putExtra(DATA_PICTURE, path);
    setResult(RESULT_PICTURE, intent);
    finish();
  }

  public void updateVideoViewSize(float videoWidth, float videoHeight) {
    // Only landscape videos are resized. Example: a 1920x1080 video on a 1080 px wide window gets
    // a height of 1080/1920*1080 = 607 px, centred. Portrait and square videos keep their current
    // layout.
    if (videoWidth > videoHeight) {
      int height = (int) ((videoHeight / videoWidth) * mWindowWidth);
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              height);
      params.gravity = Gravity.CENTER;
      mVideoView.setLayoutParams(params);
    }
  }

  public void startTypeBtnAnimator() {
    //RecordButton不可见
    mRecordButton.setVisibility(View.GONE);
    mCancel.setVisibility(View.VISIBLE);
    mConfirm.setVisibility(View.VISIBLE);
    // The buttons stay unclickable during the 200 ms slide, so a tap cannot confirm or cancel
    // mid-animation.
    mCancel.setClickable(false);
    mConfirm.setClickable(false);
    //TypeButton动画
    ObjectAnimator animator_cancel =
        ObjectAnimator.ofFloat(mCancel, "translationX", 0, -mWindowWidth / 4);
    animator_cancel.setDuration(200);
    animator_cancel.start();
    ObjectAnimator animator_confirm =
        ObjectAnimator.ofFloat(mConfirm, "translationX", 0, mWindowWidth / 4);
    animator_confirm.setDuration(200);
    animator_confirm.start();
    // Both animators have the same duration, so the end of the confirm animator re-enables both
    // buttons.
    animator_confirm.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mCancel.setClickable(true);
        mConfirm.setClickable(true);
      }
    });
  }

  private static final int TYPE_PICTURE = 0x1;
  private static final int TYPE_VIDEO = 0x2;

  @Override
  public void takePictures() {
    // Only starts from the idle state when no picture is already pending.
    if (CAMERA_STATE == STATE_IDLE
        && !takePictureing) {
      CAMERA_STATE = STATE_RUNNING;
      takePictureing = true;
      mRecordTips.setVisibility(View.INVISIBLE);
      mSwitchCamera.setVisibility(View.GONE);
      CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
        @Override
        public void captureResult(Bitmap bitmap, boolean isVertical) {
          captureBitmap = bitmap;
          // Releases the camera once the frame is delivered; openCamera at the end of this
          // callback brings it back.
          CameraInterface.getInstance().releaseCamera();
          type = TYPE_PICTURE;
          isBorrow = true;
          //实现TypeButton的动画
          CAMERA_STATE = STATE_WAIT;
          // Vertical captures are stretched to fill the ImageView; others are scaled to fit inside
          // it while keeping their aspect ratio.
          if (isVertical) {
            mPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
          } else {
            mPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
          }
          mPhoto.setImageBitmap(bitmap);
          mPhoto.setVisibility(View.VISIBLE);
          startTypeBtnAnimator();
          takePictureing = false;
          CameraInterface.getInstance().openCamera(CameraActivity.this);
        }
      });
    }
  }

  @Override
  public void recordShort(long time) {
    // Runs when recording is in progress or no delayed stop is pending. It shows a too-short toast
    // and then stops recording without entering review.
    if (CAMERA_STATE == STATE_RUNNING
        || !stopping) {
      stopping = true;
      mSwitchCamera.setVisibility(View.VISIBLE);
      mRecordTips.setVisibility(View.VISIBLE);
      Toast.makeText(CameraActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
      //录制满1.5秒后再停止录制
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          CameraInterface.getInstance().stopRecord(true, new CameraInterface.StopRecordCallback() {
            @Override
            public void recordResult(String url, Bitmap firstFrame) {
              Log.i(TAG, "Record Stopping ...");
              // The callback discards the result and returns straight to STATE_IDLE.
              CAMERA_STATE = STATE_IDLE;
              stopping = false;
              isBorrow = false;
            }
          });
        }
      }, 1500 - time);
    }
  }

  @Override
  public void recordStart() {
    // Runs when idle or when no delayed stop is pending; isBorrow blocks camera switching for the
    // whole recording.
    if (CAMERA_STATE == STATE_IDLE
        || !stopping) {
      isBorrow = true;
      CAMERA_STATE = STATE_RUNNING;
      CameraInterface.getInstance()
          .startRecord(mVideoView.getHolder().getSurface(), new CameraInterface.ErrorCallback() {
            @Override
            public void onError() {
              Log.i(TAG, "startRecorder error");
              mRecordTips.setVisibility(View.INVISIBLE);
              mSwitchCamera.setVisibility(View.GONE);
              // A failed start moves to STATE_WAIT and clears the flags.
              CAMERA_STATE = STATE_WAIT;
              stopping = false;
              isBorrow = false;
            }
          });
    }
  }

  @Override
  public void recordEnd(long time) {
    // The stop callback stores the video path, first frame and type for confirm or cancel.
    CameraInterface.getInstance().stopRecord(false, new CameraInterface.StopRecordCallback() {
      @Override
      public void recordResult(final String url, final Bitmap firstFrame) {
        CAMERA_STATE = STATE_WAIT;
        videoUrl = url;
        type = TYPE_VIDEO;
        CameraActivity.this.firstFrame = firstFrame;
        //播放结果显示
        new Thread(new Runnable() {
          @Override
          @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
          public void run() {
            try {
              // Reuses an existing player after reset instead of creating another.
              if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
              } else {
                mMediaPlayer.reset();
              }
              Log.i(TAG, "URL = " + url);
              mMediaPlayer.setDataSource(url);
              // Plays the recording on the VideoView surface that showed the preview.
              mMediaPlayer.setSurface(mVideoView.getHolder().getSurface());
              mMediaPlayer.setVideoScalingMode(
                  MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
              mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
              mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                }
              });
              mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                  mMediaPlayer.start();
                }
              });
              // Loops until confirm or cancel stops and releases the player.
              mMediaPlayer.setLooping(true);
              mMediaPlayer.prepare();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }).start();
      }
    });
    // These run right after stopRecord is called, without waiting for its callback.
    mRecordTips.setVisibility(View.INVISIBLE);
    mSwitchCamera.setVisibility(View.GONE);
    startTypeBtnAnimator();
  }

  @Override
  public void recordZoom(float zoom) {
  }

  @Override
  public void recordError() {
  }

  @SuppressLint("NewApi") @TargetApi(14)
  private boolean checkCameraFocus(MotionEvent event) {
    boolean result = false;
    mImgRecordFocusing.setVisibility(View.GONE);
    float viewX = event.getX();
    float viewY = event.getY();

    float touchMajor = event.getTouchMajor();
    float touchMinor = event.getTouchMinor();

    Rect touchRect = new Rect(
        (int) (viewX - touchMajor / 2),
        (int) (viewY - touchMinor / 2),
        (int) (viewX + touchMajor / 2),
        (int) (viewY + touchMinor / 2));

    //如果超出了 限定区域值。
    if (touchRect.right > mWindowWidth) {
      touchRect.right = mWindowWidth;
    }
    if (touchRect.bottom > mWindowHeight) {
      touchRect.bottom = mWindowHeight;
    }
    if (touchRect.left < 0) {
      touchRect.left = 0;
    }
    if (touchRect.top < 0) {
      touchRect.top = 0;
    }
    // A touch with zero size gives an empty rectangle, so no indicator is shown and the result is
    // false.
    if (touchRect.left < touchRect.right && touchRect.top < touchRect.bottom) {
      List<Camera.Area> focusAreas = new ArrayList<>();
      focusAreas.add(new Camera.Area(touchRect, 1000));

      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) mImgRecordFocusing.getLayoutParams();
      // Keeps the whole indicator on screen. Example: with mFocusWidth 192 and rectangle left 0,
      // left becomes -96 and is clamped to 0; near the right edge it is clamped to mWindowWidth -
      // 192.
      int left = touchRect.left - mFocusWidth / 2;
      int top = touchRect.top - mFocusWidth / 2;
      if (left < 0) {
        left = 0;
      } else if (left + mFocusWidth > mWindowWidth) {
        left = mWindowWidth - mFocusWidth;
      }

      if (top < 0) {
        top = 0;
      } else if (top + mFocusWidth > mWindowHeight) {
        top = mWindowHeight - mFocusWidth;
      }

      layoutParams.leftMargin = left;
      layoutParams.topMargin = top;

      mImgRecordFocusing.setLayoutParams(layoutParams);
      mImgRecordFocusing.setVisibility(View.VISIBLE);
      // The animation is loaded once and reused; its end listener hides the indicator again.
      if (mFocusAnimation == null) {
        mFocusAnimation = AnimationUtils.loadAnimation(this, R.anim.record_focus);
        mFocusAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            mImgRecordFocusing.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
      }

      mImgRecordFocusing.startAnimation(mFocusAnimation);

      // Focuses at the raw touch point rather than the clipped rectangle.
      handleFocus(viewX, viewY);

      result = true;
    }

    return result;
  }

  //========================== 相机配置 Callback-START

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Opens the camera off the UI thread; CameraInterface then calls cameraHasOpened.
    new Thread() {
      @Override
      public void run() {
        CameraInterface.getInstance().openCamera(CameraActivity.this);
      }
    }.start();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  @Override
  public void cameraHasOpened() {
    // Passes the window's height-to-width ratio (for example, 1920/1080 ≈ 1.78) to startPreview
    // and focuses on the screen centre when the first-focus callback fires.
    CameraInterface.getInstance().startPreview(mVideoView.getHolder(), (float) mWindowHeight / (float) mWindowWidth,
        new FirstFoucsLisenter() {
          @Override
          public void onFouce() {
            handleFocus((float) mWindowWidth / (float) 2, (float) mWindowHeight / (float) 2);
          }
        });
  }

  @Override
  public void cameraSwitchSuccess() {
    // Lets switchCamera accept the next tap.
    switching = false;
  }
  //========================== 相机配置 Callback-END
}
