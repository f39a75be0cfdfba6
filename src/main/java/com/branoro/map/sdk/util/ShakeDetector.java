/*
 * Listens to the default accelerometer between start and stop and calls the listener's OnShake
 * when the change between two accepted readings is large enough. A reading is ignored when it
 * arrives less than 70 ms after the last accepted one. Each accepted reading becomes the new
 * baseline, whether or not it counts as a shake. destroy stops listening and drops the listener
 * and the sensor manager, and after that start returns without registering.
 */
package com.branoro.map.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：the accelerometer reports a shake when the change of acceleration between two
 * readings passes a threshold.
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * Speed (change of acceleration per 100 ms) that counts as a shake.
     */
    private static final int SPEED_SHRESHOLD = 2000;
    private static final int UPTATE_INTERVAL_TIME = 70;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;

    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    public void start() {
        if (mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public void destroy() {
        stop();
        mOnShakeListener = null;
        mSensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first reading passes this check and is compared
        // against a baseline of 0,0,0. The huge interval then keeps its speed near zero.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // The change vector's length is divided by the elapsed ms and scaled by 10000. For
        // example, a change of 3 on each axis gives a length of about 5.2, and over 70 ms that is
        // about 742, which is below 2000. Over 70 ms, a length of 14 or more reaches 2000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        // A shake is still measured with no listener set, but then nothing is notified.
        if (speed >= SPEED_SHRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.OnShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void OnShake();
    }
}
