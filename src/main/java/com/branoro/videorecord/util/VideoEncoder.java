/*
 * Transcodes a video file to H.264 video with AAC audio at a reduced size by building an ffmpeg
 * command line and running it through a native adapter, after first reading a representative frame
 * and the duration. There are two entry points that share doEncode: encode runs it on an AsyncTask
 * and reports through Handler messages to one static listener, while observeEncode wraps it in an
 * Observable and reports through the emitter. Only whether the emitter is null decides which
 * reporting path a run takes. The handler, listener and task are static and shared by all calls,
 * so a new task-based encode first clears messages still queued from an earlier one.
 */
package com.branoro.videorecord.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.branoro.videorecord.model.VideoEncodeResult;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class VideoEncoder {
    /**
     * Created during static initialisation; the no-argument Handler constructor binds to the
     * looper of the thread that loads this class, so listener callbacks run on that thread.
     */
    private static EncodeHandler handler = new EncodeHandler();
    /**
     * Shared by every task-based encode and replaced only when a non-null listener is passed, so a
     * later encode that passes null reuses the previous listener.
     */
    private static VideoEncodeListener listener;
    private static EncodeTask task;

    private static final int MSG_ENCODE_START = 0x0001;
    private static final int MSG_ENCODE_DONE = 0x0002;
    private static final int MSG_RESULT = 0x0003;
    private static final int MSG_ERROR = 0x0004;

    /**
     * Returns at once; the outcome reaches the listener through handler messages rather than a
     * return value.
     */
    public static void encode(String inputFile, String outputFile, VideoEncodeListener encodeListener) {
        if (encodeListener != null) {
            listener = encodeListener;
        }
        // Discards start, result and error messages still queued from an earlier encode, so they
        // do not reach the listener set for this one.
        handler.removeMessages(MSG_ENCODE_DONE);
        handler.removeMessages(MSG_RESULT);
        handler.removeMessages(MSG_ENCODE_START);
        handler.removeMessages(MSG_ERROR);
        // An AsyncTask can only be executed once, so each encode gets its own task
        task = new EncodeTask();
        task.execute(inputFile, outputFile);
    }

    /**
     * Each failure path reports and returns: with an emitter it calls onError, otherwise it sends
     * MSG_ERROR; the emitter also decides whether MSG_ENCODE_START is sent.
     */
    private static void doEncode(String inputFile, String outputFile, ObservableEmitter<VideoEncodeResult> emitter) {
        File file = new File(inputFile);
        // A missing input fails before any media objects are created, so there is nothing to
        // release.
        if (!file.exists()) {
            if (emitter != null) {
                emitter.onError(new VideoEncodeException());
            } else {
                handler.sendEmptyMessage(MSG_ERROR);
            }
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaPlayer player = new MediaPlayer();
        try {

            retriever.setDataSource(inputFile);


            // This representative frame supplies both the output dimensions and the thumbnail
            // bitmap in the result.
            Bitmap bitmap = retriever.getFrameAtTime();

            player.setDataSource(inputFile);
            // prepare() is synchronous, and a file it cannot read makes it throw, which lands in
            // the catch block below.
            player.prepare();

            // Duration in milliseconds; a value of zero or below is treated as a failure.
            int duration = player.getDuration();

            if (duration <= 0) {
                if (emitter != null) {
                    emitter.onError(new VideoEncodeException());
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                return;
            }
            if (bitmap == null) {

                if (emitter != null) {
                    emitter.onError(new VideoEncodeException());
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                return;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (width <= 0 || height <= 0) {
                if (emitter != null) {
                    emitter.onError(new VideoEncodeException());
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                return;
            }

            // Both sides are positive at this point, so gcd never divides by zero; for a 1920x1080
            // frame it returns 120.
            int gcd = gcd(width, height);


            String format = buildSizeString(width, height);
            // Both strings put the height-derived value first: for a 1920x1080 frame the size is
            // "202x360" and the aspect "9:16".
            String aspect = (height / gcd) + ":" + (width / gcd);

            // Re-encodes the video with libx264 at CRF 25 using the ultrafast preset, and the
            // audio as 44.1 kHz stereo AAC at 96 kbit/s; -y overwrites an existing output file.
            String script = "ffmpeg -y" + " -i " + inputFile + " -strict -2 -vcodec libx264 -preset ultrafast " +
                    "-crf 25 -acodec aac -ar 44100 -ac 2 -b:a 96k -s " + format + " -aspect " + aspect +
                    " " + outputFile;

            boolean success = false;

            // Only the task path announces the start; the Observable path gives no start signal.
            if (emitter == null) {
                handler.sendEmptyMessage(MSG_ENCODE_START);
            }

            // Blocks until ffmpeg finishes; a return of 0 counts as success and any other value as
            // failure.
            int i = UtilityAdapter.FFmpegRun("", script);
            success = i == 0;
            if (success) {
                VideoEncodeResult result = new VideoEncodeResult();
                result.setDuration(duration);
                result.setPath(outputFile);
                result.setBitmap(bitmap);
                if (emitter != null) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    // The result travels in msg.obj and is handed to listener.onComplete on the
                    // handler's thread.
                    Message message = new Message();
                    message.what = MSG_RESULT;
                    message.obj = result;
                    handler.sendMessage(message);

                }
            } else {
                if (emitter != null) {
                    emitter.onError(new VideoEncodeException());
                } else {
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }

        } catch (Exception e) {
            // Any exception from the data sources, prepare or ffmpeg is reported the same way as
            // the checks above, without its details.
            if (emitter != null) {
                emitter.onError(new VideoEncodeException());
            } else {
                handler.sendEmptyMessage(MSG_ERROR);
            }
        } finally {
            // The finally block runs on every path, including the early returns inside the try;
            // the retriever's release is wrapped because it can declare IOException.
            try { retriever.release(); } catch (java.io.IOException e) { }
            player.release();
        }
    }

    /**
     * The Observable is cold: nothing runs until subscription, and each subscription runs a fresh
     * encode on the subscribing thread, emitting one result and completing, or emitting an error;
     * the static listener and handler are not involved.
     */
    public static Observable<VideoEncodeResult> observeEncode(String inputFile, String outputFile) {
        return Observable.create(new ObservableOnSubscribe<VideoEncodeResult>() {
            @Override
            public void subscribe(ObservableEmitter<VideoEncodeResult> e) throws Exception {
                doEncode(inputFile, outputFile, e);
            }
        });
    }

    /**
     * Caps the width at 360 and scales the height by the same ratio, truncating; narrower frames
     * keep their size. It returns height first, so 1280x720 gives "202x360" and 240x320 gives
     * "320x240".
     */
    private static String buildSizeString(int width, int height) {
        if (width >= 360) {
            int outputWidth = 360;
            int outputHeight = (int) ((float) outputWidth * (height * 1.0f / width));
            return outputHeight + "x" + outputWidth;
        } else {
            int outputWidth = width;
            int outputHeight = height;
            return outputHeight + "x" + outputWidth;
        }
    }

    /**
     * Uses Euclid's algorithm: the smaller side goes into a, then b % a repeats until it reaches
     * zero, and both sides must be positive. For 1920 and 1080: 1920%1080=840, 1080%840=240,
     * 840%240=120, 240%120=0, giving 120.
     */
    private static int gcd(int width, int height) {
        int a = width;
        int b = height;
        if (a >= b) {
            a = height;
            b = width;
        }
        int mod = b % a;
        while (mod != 0) {
            b = a;
            a = mod;
            mod = b % a;
        }
        return a;
    }

    /**
     * Turns queued messages into listener calls on the looper thread; when the listener is null,
     * each message does nothing.
     */
    static class EncodeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENCODE_START:
                    if (listener != null) {
                        listener.onStart();
                    }
                    // MSG_ENCODE_DONE has no case below, so this message reaches no listener.
                    sendEmptyMessage(MSG_ENCODE_DONE);
                    break;
                case MSG_RESULT:
                    // If the cast or onComplete throws, the handler queues an error message, so
                    // onError can follow an onComplete that threw.
                    try {
                        VideoEncodeResult result = (VideoEncodeResult) msg.obj;
                        if (listener != null) {
                            listener.onComplete(result);
                        }
                    } catch (Exception e) {
                        sendEmptyMessage(MSG_ERROR);
                    }
                    break;
                case MSG_ERROR:
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs doEncode off the main thread with a null emitter, which selects the Handler path; it
     * expects the input path first and the output path second.
     */
    static class EncodeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            doEncode(strings[0], strings[1], null);
            return null;
        }

    }
}
