/*
 * Base for the app's Robolectric tests. It resets MainActivity's static ad state before each test,
 * launches the activity with or without a fake magnetometer, and tears it down afterwards. The
 * helpers then act as the sensor and the user would: feed() sends timed events, touch() and tap()
 * go through onTouch, idle() runs the main looper, and frame() copies a finished frame. start() or
 * launch() must run first, since every helper uses app and sensors.
 */
package com.ralvalor.magneticfieldcounter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts MainActivity as the app joins it, with a magnetometer and the host's display. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	ActivityController<MainActivity> controller;
	MainActivity app;
	SensorManager sensors;
	Sensor magnetometer;
	long timeMs;

	@Before
	public void resetProcess() {
		// These fields are static, so they outlive each activity and would carry ad state from one
		// test into the next without this reset.
		MainActivity.adsLoaded = false;
		MainActivity.adsReady = false;
		MainActivity.adLayoutAdded = false;
		MainActivity.adAttached = false;
		MainActivity.consentState = -1;
		MainActivity.personalizedAdsAllowed = false;
		MainActivity.nonPersonalizedAdsAllowed = false;
	}

	@After
	public void stop() {
		// Null when a test never started the app.
		if (controller != null) controller.pause().stop().destroy();
	}

	MainActivity start() {
		return start(true);
	}

	/** Builds and resumes the app, as setup() does but for making it visible, which can take long. */
	void launch(boolean withSensor) {
		// the first text drawn loads the fonts: done here, it keeps the first frames quick
		new Canvas(DisplayShadow.screen).drawText("Loading", 0, 0, new Paint());
		// Zeroed after the warm-up draw, so frame counts seen by tests start with this launch.
		DisplayShadow.frames = 0;
		controller = Robolectric.buildActivity(MainActivity.class);
		app = controller.get();
		sensors = app.getSystemService(SensorManager.class);
		magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The sensor is registered before create() runs, so the activity sees it from its first
		// lifecycle step. When it is left out, the info dialog reports Not Detected.
		if (withSensor) shadowOf(sensors).addSensor(magnetometer);
		controller.create().start().postCreate(null).resume();
	}

	MainActivity start(boolean withSensor) {
		launch(withSensor);
		controller.visible();
		long until = System.currentTimeMillis() + 20000;
		while (app.loadingDone != Boolean.TRUE && System.currentTimeMillis() < until) sleep(10);
		return app;
	}

	/** One magnetometer event 20 ms after the last one. */
	void feed(float x, float y, float z) {
		// Timestamps are in nanoseconds and 20 ms apart, which makes a 50 Hz stream; the third
		// call carries 60,000,000.
		timeMs += 20;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
				.setTimestamp(timeMs * 1000000L).setValues(new float[] {x, y, z}).build());
	}

	void feedZ(int count, float z) {
		// x = 20 and y = 5 stay fixed, so only Bz changes between calls.
		for (int i = 0; i < count; i++) feed(20, 5, z);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		app.onTouch(app.fieldView, event);
		event.recycle();
	}

	/** A tap at the middle of a button given by its left, top, width and height. */
	void tap(float left, float top, float width, float height) {
		// Both events land at the centre: left 100 and width 40 give x = 120.
		touch(MotionEvent.ACTION_DOWN, left + width / 2, top + height / 2);
		touch(MotionEvent.ACTION_UP, left + width / 2, top + height / 2);
		idle(0);
	}

	void idle(long ms) {
		// Advances the paused main looper by ms and runs what falls due; idle(0) runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	ShadowSoundPool sounds() {
		SoundPool pool = app.soundPool;
		return shadowOf(pool);
	}

	/** The next whole frame that DrawView shows. */
	Bitmap frame() {
		int seen = DisplayShadow.frames;
		while (DisplayShadow.frames < seen + 2) sleep(5);
		// Pausing the draw loop stops the screen bitmap from changing while it is copied.
		app.fieldView.pause();
		Bitmap copy = DisplayShadow.screen.copy(Bitmap.Config.ARGB_8888, false);
		app.fieldView.resume();
		return copy;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
