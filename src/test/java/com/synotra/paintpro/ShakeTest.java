/*
 * Tests shake handling with accelerometer readings sent through Robolectric's SensorManager
 * shadow. A shake clears the drawing only after kids mode is switched on. ShakeDetector ignores
 * rest and tilt and counts each shake once. addAccelerometer runs before each test, so the sensor
 * is registered before the activity or detector is created.
 */
package com.synotra.paintpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class ShakeTest extends PaintProHarness {
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	@Before
	public void addAccelerometer() {
		mSensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(mSensorManager).addSensor(mAccelerometer);
	}

	private void sense(long millis, float x, float y, float z) {
		// Timestamps are in nanoseconds, so 40 ms becomes 40,000,000.
		shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(mAccelerometer).setValues(new float[] { x, y, z })
				.setTimestamp(millis * 1000000L).build());
	}

	/** A shake: strong readings back and forth within a fifth of a second. */
	private void shake(long millis) {
		// Readings come at 0, 40, …, 200 ms after millis, with x alternating 35 and -35.
		for (int i = 0; i < 6; i++)
			sense(millis + 40 * i, i % 2 == 0 ? 35 : -35, 9.8f, 0);
	}

	@Test
	public void shakeWipesTheDrawingOnlyInKidsMode() {
		launch();
		stroke(100);
		shake(1000);
		// The stroke at y 100 crosses (150, 100), which stays red after a shake outside kids mode.
		assertEquals(Color.RED, pixel(150, 100));

		click(R.id.kids);
		shake(3000);
		assertNotEquals(Color.RED, pixel(150, 100));
		// (10, 10) is off the stroke, so equality means the point now shows background.
		assertEquals(pixel(10, 10), pixel(150, 100));
	}

	@Test
	public void restAndTiltAreNoShakeAndOneShakeCountsOnce() {
		final int[] shakes = { 0 };
		new ShakeDetector(RuntimeEnvironment.getApplication()).setOnShakeListener(new ShakeDetector.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		for (int i = 0; i < 20; i++)
			sense(100 * i, 0, 0, SensorManager.GRAVITY_EARTH);
		// 6.9 on y and z gives a magnitude of about 9.76, close to gravity, so this is a tilt
		// rather than a shake.
		sense(2100, 0, 6.9f, 6.9f);
		assertEquals(0, shakes[0]);

		shake(3000);
		assertEquals(1, shakes[0]);
		// A second shake two seconds later counts again, so each run of six readings counts
		// exactly once.
		shake(5000);
		assertEquals(2, shakes[0]);
	}
}
