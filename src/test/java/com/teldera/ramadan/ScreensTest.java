/*
 * Robolectric tests that drive screens from the main activity. One feeds fake sensor readings to
 * the compass screen, checks its heading text and dial rotation, then checks that pausing removes
 * its listener. The other clicks each text button and checks the matching string-array entry.
 */
package com.teldera.ramadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void compassFollowsTheSensorsWhileShown() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before the app launches, so the compass screen can find them when
        // it registers its listeners.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        MainActivity main = App.launch();
        main.findViewById(R.id.compass_show).performClick();
        // The compass screen is built from the intent that the click started, and setup runs it
        // through create, start and resume.
        ActivityController<CompassShow> compass = Robolectric.buildActivity(CompassShow.class, shadowOf(main).getNextStartedActivity()).setup();

        // Lying flat, with magnetic north off to the device's left: it faces east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        // The field's only horizontal part is x = -30, which points to the device's left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-30, 0, -40}).build());
        assertEquals("90°", App.text(compass.get(), R.id.heading));
        // The dial turns against the heading: a heading of 90° gives a rotation of -90, within
        // 0.01.
        assertEquals(-90f, compass.get().findViewById(R.id.compass).getRotation(), 0.01f);

        compass.pause();
        assertFalse(sensors.hasListener(compass.get()));
    }

    @Test
    public void eachTextButtonOpensItsText() {
        MainActivity main = App.launch();
        String[] texts = main.getResources().getStringArray(R.array.niyot_text);
        // Button i is checked against entry i of niyot_text, so this order must match the array's
        // order.
        int[] buttons = {R.id.rujar_niyot, R.id.iftarer_dua, R.id.subidha};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Activity niyot = App.next(main);
            assertEquals(texts[i], App.text(niyot, R.id.niyot_text));
        }
    }
}
