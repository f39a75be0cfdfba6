/*
 * Declares recording (prepare, start, stop, amplitude, recorded file path) and playback with an
 * optional start/completion listener, plus output routing to speaker, headset or receiver; no
 * behaviour is defined here.
 */
package com.branoro.im.sdk.manager;

/**
 * 语音录制与播放
 */
public interface AudioManager {

    void ready();

    void start();

    void stop();

    void deleteOldFile();

    double getAmplitude();

    String getAudioFilePath();

    void play(String path);

    void play(String path, CompleteListener completeListener);

    void close();

    boolean isPlaying();

    void changeToSpeaker();

    void changeToHeadset();

    void changeToReceiver();

    int getPlayMode();

    interface CompleteListener {
        void onStart();

        void onComplete(boolean completed);
    }
}
