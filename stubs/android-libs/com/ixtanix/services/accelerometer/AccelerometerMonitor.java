// Stand-in for AccelerometerMonitor of the ixtanix device-risk SDK (com.ixtanix.services), whose
// source is not in the tree and which no package registry serves; written from its caller
// MMEManager, which fills in the sensor manager and registers the listener. Keeps the latest
// accelerometer reading.
package com.ixtanix.services.accelerometer;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerMonitor {
    public SensorManager sensorManager;
    public SensorEventListener sensorListener;
    /** Latest x, y, z acceleration in m/s², and when it was read (event time in ns). */
    public final float[] lastValues = new float[3];
    public long lastTimestamp;

    public class AccelerationListener implements SensorEventListener {
        final Application application;

        public AccelerationListener(final Application application) {
            this.application = application;
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, lastValues, 0, 3);
                lastTimestamp = event.timestamp;
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }
    }
}
