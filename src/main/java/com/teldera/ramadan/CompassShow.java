/*
 * Turns accelerometer and magnetic-field readings into a compass heading. Both sensors are
 * registered in onResume and unregistered in onPause, so readings arrive only while the screen is
 * in front. Each event updates one of two stored vectors. Once Android can build a rotation matrix
 * from them, the azimuth is shown in whole degrees and the image is turned the other way.
 */
package com.teldera.ramadan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the device's heading from its sensors, in degrees and by turning the compass image.
 */
public class CompassShow extends AppCompatActivity implements SensorEventListener {

    private SensorManager sensorManager;
    private ImageView compass;
    private TextView heading;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_show);
        compass = findViewById(R.id.compass);
        heading = findViewById(R.id.heading);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only these two sensor types are registered, so any event that isn't the accelerometer's
        // is taken as magnetic.
        System.arraycopy(event.values, 0, event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : geomagnetic, 0, 3);
        float[] rotation = new float[9];
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // The azimuth runs from -π to π radians; adding 360 before the modulo maps negatives
            // into 0 to 359, so -90.4° rounds to -90 and shows as 270.
            int degrees = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
            heading.setText(degrees + "°");
            compass.setRotation(-degrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
