/*
 * Records microphone audio to AMR-NB files and plays audio files, with helpers that route playback
 * through the speaker, a headset or the earpiece. Recording runs ready, then start, then stop:
 * ready builds a configured recorder and picks a new file name, start prepares and begins it, and
 * stop releases it, after which ready must run again. Playback uses one MediaPlayer at a time:
 * play replaces any current player, and close releases it, reports to the completion listener and
 * drops the system audio manager. The routing methods therefore only act between play and close.
 */
package com.branoro.im.sdk.manager.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.im.sdk.manager.AudioManager;

import java.io.File;
import java.io.IOException;

public class MediaAudioManager implements AudioManager {

    private MediaRecorder recorder;

    private String fileName;

    /**
     * True only between a successful start and the following stop. It guards start, stop and
     * getAmplitude.
     */
    private boolean recording = false;

    /**
     * Becomes true only when the player reaches its natural end. close reports this value to the
     * listener.
     */
    private boolean playCompleted = false;

    private MediaPlayer player;

    private CompleteListener completeListener;

    private android.media.AudioManager systemAudioManager;

    @Override
    public void ready() {
        recording = false;
        File dirFile = new File(MIMSdkOption.defRecFileDir);
        // mkdir creates only the last directory, not missing parents.
        if (!dirFile.exists())
            dirFile.mkdir();
        fileName = generateFileName();
        // Any previous recorder is released before a new one is built, so repeated ready calls
        // leave one open recorder.
        if (recorder != null)
            recorder.release();
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then output file
        // and encoder.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(MIMSdkOption.defRecFileDir + "/" + fileName
                + ".amr");
        // Recording is capped at 30000 ms. When the cap is hit, the info listener calls stop,
        // which ends and releases the recorder.
        recorder.setMaxDuration(30 * 1000);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i2) {
                if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    System.out.println("已经达到最长录制时间");
                    stop();
                }
            }
        });
    }

    @Override
    public void start() {
        // Does nothing unless ready has built a recorder and no recording is running. On failure
        // the recorder is released and set to null, so ready must be called again.
        if (!recording && recorder != null) {
            try {
                recorder.prepare();
                recorder.start();
                recording = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
        }
    }

    @Override
    public void stop() {
        if (recording) {
            if (recorder != null) {
                try {
                    // Whether stop succeeds or throws, the recorder is released and cleared. The
                    // file name stays, but a new ready is needed to record again.
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    recording = false;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    recorder.release();
                    recorder = null;
                    recording = false;
                }
            }
        }
    }

    @Override
    public void deleteOldFile() {
        // Deletes the file named by the most recent ready call and clears the recording flag. The
        // recorder itself is left untouched.
        File file = new File(MIMSdkOption.defRecFileDir + "/" + fileName
                + ".amr");
        if (file.exists()) {
            file.delete();
        }
        recording = false;
    }

    @Override
    public double getAmplitude() {
        // Returns 0 when not recording; otherwise the peak amplitude MediaRecorder sampled since
        // the previous call.
        return recording == false ? 0 : recorder.getMaxAmplitude();
    }

    @Override
    public String getAudioFilePath() {
        return MIMSdkOption.defRecFileDir + "/" + fileName
                + ".amr";
    }


    @Override
    public void play(String path) {
        play(path,null);
    }

    @Override
    public void play(final String path, CompleteListener completeListener) {
        try {
            playCompleted = false;
            systemAudioManager = (android.media.AudioManager) MIMClient
                    .getContext().getSystemService(Context.AUDIO_SERVICE);
            if (completeListener != null) {
                this.completeListener = completeListener;
                // The listener gets onStart before the file is opened, so it still gets
                // onComplete(false) if opening fails.
                this.completeListener.onStart();
            }

            MLog.i("audioGGG : start:"+path);
            // A previous player is released here without going through close.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();

            player.setDataSource(new File(path).getAbsolutePath());
            // prepare is synchronous, so play blocks until the source is ready.
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On a natural end the flag is set first, so close reports true to the
                    // listener.
                    playCompleted = true;
                    MLog.i("audioGGG : end:"+path);
                    close();
                }
            });
        } catch (IOException e) {
            // An unreadable file releases any player and closes with playCompleted still false.
            MLog.i("audioGGG : Exception:"+path);
            MLog.e(e);
            if (player != null) {
                player.release();
                player = null;
            }
            close();
        }
    }

    @Override
    public void close() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (completeListener != null) {
            MLog.i("audioGGG : end:mCompleteListener!=null:");
            completeListener.onComplete(playCompleted);
            completeListener = null;
        }
        // Dropping the system manager makes the routing methods do nothing until the next play.
        if (systemAudioManager != null) {
            systemAudioManager = null;
        }
    }

    @Override
    public boolean isPlaying() {
        if (player != null) return player.isPlaying();
        return false;
    }

    @Override
    public void changeToSpeaker() {
        if (systemAudioManager != null) {
            // Speaker output: normal mode with speakerphone on.
            systemAudioManager.setMode(android.media.AudioManager.MODE_NORMAL);
            systemAudioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void changeToHeadset() {
        if (systemAudioManager != null) systemAudioManager.setSpeakerphoneOn(false);
    }

    @Override
    public void changeToReceiver() {
        if (systemAudioManager != null) {
            // Earpiece output: speakerphone off and in-communication mode.
            systemAudioManager.setSpeakerphoneOn(false);
            systemAudioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    @Override
    public int getPlayMode() {
        // Needs a prior play without a close; the system manager is null otherwise.
        return systemAudioManager.getMode();
    }


    private String generateFileName() {
        // A random 10 to 99 is added to the current milliseconds, not appended, e.g. 1000 ms and
        // 37 give the name "1037".
        int rannum = (int) (Math.random() * 90) + 10;
        return String.valueOf(System.currentTimeMillis()
                + rannum);
    }
}
