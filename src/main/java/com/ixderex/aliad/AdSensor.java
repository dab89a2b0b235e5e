/*
 * Detects a shake from accelerometer readings and calls the client back after two strong readings.
 * registerListener attaches a new listener with its own shake counter; strong readings count only
 * while allowShake accepts them, and once the counter reaches 2 the callback fires on the next
 * event that is not counted. unregisterListener detaches the listener and clears the timestamp so
 * the next registration starts a fresh window.
 */
package com.ixderex.aliad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.util.Log;

@Keep
public class AdSensor {
    @SuppressWarnings("unused")
    private static final String TAG = AdSensor.class.getSimpleName();
    private SensorManager mSensorManager;
    private SensorEventListener mListener;
    /**
     * Window in milliseconds, measured with uptimeMillis, during which strong readings are
     * counted.
     */
    private static final long INTERVAL_TIME = 2000L;
    private long mLastSensorChangedTime = 0L;

    @Keep
    public interface OnSensorEventListener {
        void onSensorChanged();
    }

    public AdSensor() {

    }

    /**
     * The first call after a reset records the time and returns true; later calls return true
     * within 2000 ms of that time and false afterwards. The stored time never moves forward, so
     * readings at 0 and 1500 ms count and one at 2500 ms does not, until reset runs.
     */
    private boolean allowShake() {
        boolean flag = true;
        long curTime = SystemClock.uptimeMillis();
        if (0L == mLastSensorChangedTime) {
            mLastSensorChangedTime = curTime;
        } else if (curTime - mLastSensorChangedTime >= INTERVAL_TIME) {
            flag = false;
        }
        return flag;
    }

    private void reset() {
        this.mLastSensorChangedTime = 0L;
    }

    @SuppressLint("NewApi")
    public void registerListener(Context context, final OnSensorEventListener sensorListener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensorAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 注册加速度传感器事件监听器
        mListener = new SensorEventListener() {

            private int shakeCount = 0; // 摇晃次数

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                float[] values = sensorEvent.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];

                // Values are in m/s²; z at rest already reads about 9.8 from gravity, which is why
                // its threshold is 15 against 11 for x and y.
                if (((x >= 11.0F) || (x <= -11.0F) || (y >= 11.0F) || (y <= -11.0F) || (z >= 15.0F) || (z <= -15.0F)) && allowShake()) {
                    Log.e(TAG, "2s 后再次允许摇动");
                    shakeCount++;
                }
                // 摇动次数达到2次后通知监听器
                else if (shakeCount >= 2 && sensorListener != null) {
                    shakeCount = 0;
                    sensorListener.onSensorChanged();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }

        };
        mSensorManager.registerListener(mListener, sensorAcc, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @SuppressLint("NewApi")
    public void unregisterListener(Context context) {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
        reset();
    }
}
