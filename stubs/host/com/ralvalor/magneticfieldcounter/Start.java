/*
 * Starts the app in Robolectric, its host here: plays stubs/host/field.csv (time ms, x, y, z in
 * uT) to the magnetometer, writes the last frame to target/screen.png and prints the count.
 * Run: mvn -q test -Dtest=Start
 */
package com.ralvalor.magneticfieldcounter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity app = controller.get();
		SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Robolectric's sensor manager lists no sensors until one is added, unlike a device with a
		// magnetometer, so it is added before setup() runs the activity's lifecycle.
		shadowOf(sensors).addSensor(magnetometer);
		controller.setup();
		try (BufferedReader csv = new BufferedReader(new FileReader("stubs/host/field.csv"))) {
			csv.readLine();
			for (String line; (line = csv.readLine()) != null; ) {
				String[] v = line.split(",");
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(magnetometer)
						.setTimestamp(Long.parseLong(v[0]) * 1000000L)
						.setValues(new float[] {Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])})
						.build());
			}
		}
		while (app.loadingDone != Boolean.TRUE || System.currentTimeMillis() - app.initMillis < 1500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		int seen = DisplayShadow.frames;
		while (DisplayShadow.frames < seen + 3) Thread.sleep(20);
		controller.pause();
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			DisplayShadow.screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Count = " + app.countValue + " after " + app.sampleCount + " readings");
	}
}
