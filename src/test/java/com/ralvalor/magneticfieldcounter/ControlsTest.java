/*
 * Robolectric tests of the panel's buttons. Each test taps a button's area through AppTest.tap,
 * which goes to MainActivity.onTouch, and then checks the activity's fields, the sounds the
 * SoundPool shadow recorded, or pixels of a grabbed frame. The expected values set the controls'
 * rules: the ends of the rate table, the level's step, repeat and limits, and the range of the
 * re-count distance.
 */
package com.ralvalor.magneticfieldcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ControlsTest extends AppTest {
	@Test
	public void rateButtonsSetTheSamplingRateAndGreyAtTheEnds() {
		start();
		tap(app.incLeft, app.incTop, app.incWidth, app.incHeight);
		// So the rate starts at index 6. Indices run from 0 to 11, with intervals from
		// 2,000,000,000 down to 500,000.
		assertEquals(7, app.frequencyIndex);
		assertEquals(10000000, app.defaultInterval);
		for (int i = 0; i < 3; i++) tap(app.decLeft, app.decTop, app.decWidth, app.decHeight);
		assertEquals(4, app.frequencyIndex);
		// 10 Hz takes one reading in five of the 50 Hz events
		long readings = app.sampleCount;
		feedZ(50, 0);
		assertEquals(readings + 10, app.sampleCount);
		// 20 Hz from 50 Hz events: the 50 ms period is not a whole number of 20 ms events
		tap(app.incLeft, app.incTop, app.incWidth, app.incHeight);
		readings = app.sampleCount;
		feedZ(50, 0);
		// A delta of 1 accepts 19 to 21 readings, because which events are taken depends on where
		// the 50 ms periods fall.
		assertEquals(readings + 20, app.sampleCount, 1);

		// Six taps from index 4 would reach -2; the index stops at 0 instead.
		for (int i = 0; i < 6; i++) tap(app.decLeft, app.decTop, app.decWidth, app.decHeight);
		assertEquals(0, app.frequencyIndex);
		assertEquals(2000000000, app.defaultInterval);
		while (app.showLoading || app.decPressed) sleep(5);
		Bitmap shown = frame();
		int x = (int) (app.decWidth / 5), y = (int) (app.decHeight / 5);
		// Each button is sampled a fifth of the way in. At index 0 the decrease button must look
		// different from the increase button, which can still be used.
		assertNotEquals(shown.getPixel((int) app.decLeft + x, (int) app.decTop + y), shown.getPixel((int) app.incLeft + x, (int) app.incTop + y));
		// Twelve taps from 0 would reach 12; the top index is 11.
		for (int i = 0; i < 12; i++) tap(app.incLeft, app.incTop, app.incWidth, app.incHeight);
		assertEquals(11, app.frequencyIndex);
		assertEquals(500000, app.defaultInterval);
	}

	@Test
	public void acCouplingTakesTheRunningAverageOff() {
		start();
		tap(app.acLeft, app.acTop, app.acWidth, app.acHeight);
		assertTrue(app.acCoupling);
		feedZ(10, -40);
		// With AC coupling the running average is taken off, so a steady -40 ends at 0.
		assertEquals(0f, app.lastZ2, 0.001f);
		tap(app.dcLeft, app.dcTop, app.dcWidth, app.dcHeight);
		assertFalse(app.acCoupling);
		feedZ(10, -40);
		assertEquals(-40f, app.lastZ2, 0.001f);
	}

	@Test
	public void axisButtonsPickTheCountedAxisAndBarsHideTheOthers() {
		start();
		tap(app.axis0X, app.axis0Y, app.bxWidth, app.bxHeight);
		assertEquals(0, app.selectedAxis);
		// Bx goes from 0 to 30 while By and Bz stay put, so the one count can only come from the
		// selected X axis crossing the level of 10.
		for (int i = 0; i < 10; i++) feed(0, 5, 30);
		for (int i = 0; i < 10; i++) feed(30, 5, 30);
		assertEquals(1, app.countValue);

		float barHeight = app.toggleHeight + app.toggleExtraHeight;
		tap(app.zColumnLeft, app.toggleTop, app.toggleWidth, barHeight);
		assertFalse(app.drawZ);
		tap(app.magColumnLeft, app.toggleTop, app.toggleWidth, barHeight);
		assertFalse(app.drawR);
		tap(app.magColumnLeft, app.toggleTop, app.toggleWidth, barHeight);
		assertTrue(app.drawR);
		sounds().clearPlayed();
		// Bx is the counted axis, so its trace cannot be hidden: drawX stays true and the error
		// sound plays.
		tap(app.xColumnLeft, app.toggleTop, app.toggleWidth, barHeight);
		assertTrue(app.drawX);
		assertTrue(sounds().wasResourcePlayed(R.raw.error));

		// a hidden trace greys its bar: Bz is hidden, |B| is shown
		while (app.showLoading) sleep(5);
		Bitmap shown = frame();
		int grey = android.graphics.Color.rgb(90, 90, 90);
		// Samples are taken 3 px in from each bar's left edge at mid-height.
		assertEquals(grey, shown.getPixel((int) app.barXBz + 3, (int) (app.barTop + app.barHeight / 2)));
		assertNotEquals(grey, shown.getPixel((int) app.barXBMag + 3, (int) (app.barTop + app.barHeight / 2)));

		tap(app.axis2X, app.axis2Y, app.bzWidth, app.bzHeight);
		assertEquals(2, app.selectedAxis);
		assertTrue(app.drawZ);
	}

	@Test
	public void levelStepsTwoMicroTeslaAndRepeatsWhileHeld() {
		start();
		float x = app.levelUpLeft + app.levelUpWidth / 2, y = app.levelUpTop + app.levelUpHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The level starts at 10, and a press steps it straight away to 12.
		assertEquals(12f, app.detectionLevel, 0.001f);
		idle(500);
		assertEquals(14f, app.detectionLevel, 0.001f);
		idle(200);
		// After 500 ms the repeat starts, then two more steps come in the next 200 ms: one step
		// about every 100 ms.
		assertEquals(18f, app.detectionLevel, 0.001f);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(500);
		assertEquals(18f, app.detectionLevel, 0.001f);
		tap(app.levelDownLeft, app.levelDownTop, app.levelDownWidth, app.levelDownHeight);
		assertEquals(16f, app.detectionLevel, 0.001f);
	}

	@Test
	public void levelStopsAtItsLimitsInBothUnits() {
		start();
		app.detectionLevel = 999999f;
		tap(app.levelUpLeft, app.levelUpTop, app.levelUpWidth, app.levelUpHeight);
		// 999,999 + 2 would pass 1,000,000, so the level is clamped at the limit.
		assertEquals(1000000f, app.detectionLevel, 0.001f);
		sounds().clearPlayed();
		tap(app.levelUpLeft, app.levelUpTop, app.levelUpWidth, app.levelUpHeight);
		assertEquals(1000000f, app.detectionLevel, 0.001f);
		assertTrue(sounds().wasResourcePlayed(R.raw.error));
		while (app.showLoading || app.levelUpPressed) sleep(5);
		Bitmap shown = frame();
		int dx = (int) (app.levelUpWidth / 5), dy = (int) (app.levelUpHeight / 5);
		assertNotEquals(shown.getPixel((int) app.levelUpLeft + dx, (int) app.levelUpTop + dy), shown.getPixel((int) app.levelDownLeft + dx, (int) app.levelDownTop + dy));

		app.useGauss = true;
		app.detectionLevel = -9999.99f;
		tap(app.levelDownLeft, app.levelDownTop, app.levelDownWidth, app.levelDownHeight);
		// The Gauss range is ±10,000, so -9,999.99 stepped down is clamped to -10,000.
		assertEquals(-10000f, app.detectionLevel, 0.001f);
		// held at the limit, the repeat stops with the error sound
		float x = app.levelDownLeft + app.levelDownWidth / 2, y = app.levelDownTop + app.levelDownHeight / 2;
		app.detectionLevel = -9999.97f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(1000);
		assertEquals(-10000f, app.detectionLevel, 0.001f);
		app.detectionLevel = 0f;
		idle(500);
		// Once clamped, the repeat has stopped: a level set back to 0 stays there.
		assertEquals(0f, app.detectionLevel, 0.001f);
	}

	@Test
	public void readingsStepRepeatWhileHeldAndStayWithinLimits() {
		start();
		tap(app.readingsIncLeft, app.readingsIncTop, app.countUpWidth, app.countUpHeight);
		assertEquals(1, app.deTriggerReadings);
		float x = app.readingsIncLeft + app.countUpWidth / 2, y = app.readingsIncTop + app.countUpHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(700);
		touch(MotionEvent.ACTION_UP, x, y);
		// A 700 ms hold adds four: one on the press and repeats at about 500, 600 and 700 ms.
		assertEquals(5, app.deTriggerReadings);
		for (int i = 0; i < 6; i++) tap(app.readingsDecLeft, app.readingsDecTop, app.countDownWidth, app.countDownHeight);
		// Six taps from 5 stop at 0, and the sixth plays the error sound.
		assertEquals(0, app.deTriggerReadings);
		assertTrue(sounds().wasResourcePlayed(R.raw.error));
		app.deTriggerReadings = 100000;
		tap(app.readingsIncLeft, app.readingsIncTop, app.countUpWidth, app.countUpHeight);
		// 100,000 is the upper limit, so a further tap changes nothing.
		assertEquals(100000, app.deTriggerReadings);
	}

	@Test
	public void fallButtonCountsFallingCrossings() {
		start();
		tap(app.fallLeft, app.fallTop, app.fallWidth, app.fallHeight);
		assertFalse(app.risingEdge);
		feedZ(10, 30);
		feedZ(10, -40);
		feedZ(10, 30);
		// With falling edges, only the drop from 30 to -40 through the level of 10 counts; the
		// rises are ignored.
		assertEquals(1, app.countValue);
		tap(app.riseLeft, app.riseTop, app.riseWidth, app.riseHeight);
		assertTrue(app.risingEdge);
	}

	@Test
	public void resetStartsCounterTimeAndHistoryAgain() {
		start();
		feedZ(10, -40);
		feedZ(10, 30);
		long started = app.startTime;
		// The sleep ensures the new startTime is strictly later than the old one.
		sleep(5);
		tap(app.resetLeft, app.resetTop, app.zeroWidth, app.zeroHeight);
		assertEquals(0, app.countValue);
		assertEquals(0, app.sampleCount);
		assertEquals(0, app.writeIndex);
		assertTrue(app.startTime > started);
	}

	@Test
	public void pauseStopsTheElapsedTime() {
		start();
		tap(app.pauseLeft, app.pauseTop, app.pauseWidth, app.pauseHeight);
		assertTrue(app.paused);
		sleep(300);
		tap(app.pauseLeft, app.pauseTop, app.pauseWidth, app.pauseHeight);
		assertFalse(app.paused);
		assertTrue(app.pausedDuration >= 300);
	}

	@Test
	public void holdingTheCounterDigitsCopiesTheCount() {
		start();
		app.countValue = 42;
		// The vertical middle of the rightmost counter digit, one digit spacing left of the icon.
		float x = app.iconLeft - app.digitSpacing, y = app.iconTop + app.digitHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(500);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(1000);
		ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
		assertFalse(clipboard.hasPrimaryClip());
		touch(MotionEvent.ACTION_DOWN, x, y);
		// After a still hold of 500 ms copied nothing, a one-second hold with a two-pixel move
		// copies the count.
		touch(MotionEvent.ACTION_MOVE, x + 2, y + 2);
		idle(1000);
		assertEquals("Count = 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("\"Count = 42\" copied to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soundsPlayOnlyWithSoundOn() {
		start();
		tap(app.settingsLeft, app.settingsTop, app.settingsWidth, app.settingsHeight);
		assertTrue(sounds().wasResourcePlayed(R.raw.click_down));
		app.settingsDialogShowing = false;
		tap(app.incLeft, app.incTop, app.incWidth, app.incHeight);
		assertTrue(sounds().wasResourcePlayed(R.raw.click));
		app.soundEnabled = false;
		sounds().clearPlayed();
		// With sound off, these cases stay silent: taps past the top rate, a decrease at 0
		// readings, and a count. Each of them would otherwise click or play the error sound.
		for (int i = 0; i < 12; i++) tap(app.incLeft, app.incTop, app.incWidth, app.incHeight);
		tap(app.readingsDecLeft, app.readingsDecTop, app.countDownWidth, app.countDownHeight);
		feedZ(10, -40);
		feedZ(10, 30);
		assertFalse(sounds().wasResourcePlayed(R.raw.click));
		assertFalse(sounds().wasResourcePlayed(R.raw.error));
	}
}
