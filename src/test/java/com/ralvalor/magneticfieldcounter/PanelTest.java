/*
 * Drawing and gesture tests for the panel. They grab frames, count pixels of exact colours in
 * regions worked out from the activity's layout fields, and swap in a recording Canvas to read the
 * value labels. They also build multi-pointer MotionEvents to drag and pinch the graph. Frames are
 * taken only after showLoading clears; otherwise the loading screen would be counted.
 */
package com.ralvalor.magneticfieldcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PanelTest extends AppTest {
	static int count(Bitmap b, int color, float left, float top, float right, float bottom) {
		int n = 0;
		// Counts exact matches in a box that is half-open on the right and bottom, with edges
		// truncated to whole pixels, so anti-aliased pixels are missed.
		for (int x = (int) left; x < (int) right; x++)
			for (int y = (int) top; y < (int) bottom; y++)
				if (b.getPixel(x, y) == color) n++;
		return n;
	}

	@Test
	public void startShowsTheLoadingScreenThenThePanel() {
		// Launched without visible(), so the first frames can be caught while loading.
		launch(true);
		while (DisplayShadow.frames == 0) sleep(1);
		app.fieldView.pause();
		// showLoading is cleared only while a loading frame is drawn, so this frame is one
		assertTrue(app.showLoading || DisplayShadow.frames == 1);
		Bitmap loading = DisplayShadow.screen.copy(Bitmap.Config.ARGB_8888, false);
		app.fieldView.resume();
		controller.visible();
		float arcX = app.screenWidth / 2, arcY = app.screenHeight * 0.7f, r = 0.2f * app.screenWidth;
		// the arc starts at 0 degrees: its first tick runs from 0.7 to 1.0 of the radius
		assertTrue(count(loading, Color.BLACK, arcX + 0.75f * r, arcY - 1, arcX + 0.95f * r, arcY + 2) < 3 * (int) (0.2f * r));
		int panel = Color.rgb(201, 194, 164);
		assertEquals(0, count(loading, panel, 0, app.screenHeight * 0.9f, app.screenWidth, app.screenHeight * 0.92f));

		while (app.showLoading) sleep(5);
		assertTrue(System.currentTimeMillis() - app.initMillis >= 800);
		assertEquals(Boolean.TRUE, app.loadingDone);
		Bitmap shown = frame();
		assertTrue(count(shown, panel, 0, app.screenHeight * 0.9f, app.screenWidth, app.screenHeight * 0.92f) > 1000);
		// the counter's rightmost digit shows 0, the seven before it are blank
		int digit = Color.rgb(92, 240, 122);
		assertTrue(count(shown, digit, app.iconLeft - app.digitSpacing, app.iconTop, app.iconLeft, app.iconTop + app.digitHeight) > 50);
		// The seven digit cells from 8 to 1 spacings left of the icon hold no lit pixel.
		assertEquals(0, count(shown, digit, app.iconLeft - 8 * app.digitSpacing, app.iconTop, app.iconLeft - app.digitSpacing, app.iconTop + app.digitHeight));
	}

	@Test
	public void readingsFillTheHistoryAndTheGraphWithLevelMarksAndReadouts() {
		start();
		feedZ(20, -40);
		feedZ(20, 30);
		assertEquals(40, app.sampleCount);
		assertEquals(20f, app.historyX[39], 0.001f);
		assertEquals(5f, app.historyY[39], 0.001f);
		assertEquals(30f, app.historyZ[39], 0.001f);
		// Reading 40 sits at index 39, and its magnitude is sqrt(400 + 25 + 900) ≈ 36.4.
		assertEquals((float) Math.sqrt(20 * 20 + 5 * 5 + 30 * 30), app.historyMagnitude[39], 0.001f);
		while (app.showLoading) sleep(5);
		Bitmap shown = frame();
		// With autoscale on, the range has widened to hold both -40 and the latest magnitude.
		assertTrue(app.currentValueA <= -40 && app.currentValueB >= app.historyMagnitude[39]);
		float left = app.graphLeft, right = app.graphLeft + app.graphWidth;
		float top = app.graphTop, bottom = app.graphTop + app.graphHeight;
		assertTrue(count(shown, Color.rgb(253, 184, 31), left, top, right, bottom) > app.graphWidth / 2);
		assertTrue(count(shown, Color.rgb(90, 90, 155), left, top, right, bottom) > 0);
		assertTrue(count(shown, Color.rgb(255, 50, 55), left, top, right, bottom) > 0);
		int readout = Color.rgb(255, 100, 100);
		float rowTop = app.xLabelPosY - app.dimensionTextSize, rowBottom = app.xLabelPosY + 2;
		assertTrue(count(shown, readout, 0, rowTop, app.screenWidth, rowBottom) > 20);
		app.showAccValues = false;
		assertEquals(0, count(frame(), readout, 0, rowTop, app.screenWidth, rowBottom));
	}

	@Test
	public void readoutsShortenLargeValuesAndShowMilliTesla() throws Exception {
		start();
		// The draw loop is paused so that only the calls below reach the recording canvas.
		app.fieldView.pause();
		final List<String> texts = new ArrayList<>();
		app.canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		Method drawLabel = MainActivity.DrawView.class.getDeclaredMethod("drawLabel", String.class);
		drawLabel.setAccessible(true);
		// With no readings, drawLabel draws only "R="; once sampleCount is 1, each call adds only
		// the value, as the expected list shows.
		drawLabel.invoke(app.fieldView, "R");
		app.sampleCount = 1;
		for (float value : new float[] {56.78f, 1234.9f, 12345f, 123456f, 1234567f}) {
			app.lastMagnitude = value;
			drawLabel.invoke(app.fieldView, "R");
		}
		app.useGauss = true;
		for (float value : new float[] {5.4321f, 12.3456f, 123.456f, 1234.5f}) {
			app.lastMagnitude = value;
			drawLabel.invoke(app.fieldView, "R");
		}
		// In uT, 1234.9 is cut to 1234 and 12345 becomes 12.35 mT; in Gauss, 5.4321 becomes 5.432
		// and there is no mT form.
		assertEquals(List.of("R=", "56.8", "1234", "12.35 mT", "123.5 mT", "1234 mT", "5.432", "12.35", "123.5", "1234"), texts);
	}

	void touches(int action, float... xy) {
		touches(action, 0, xy);
	}

	/** A touch event with pointer ids firstId, firstId + 1, ... at the given points. */
	void touches(int action, int firstId, float... xy) {
		// Coordinates come in x, y pairs; an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = firstId + i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Pointer ids start at firstId, so a later event can leave out a pointer that has lifted.
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		app.onTouch(app.fieldView, event);
		event.recycle();
	}

	@Test
	public void oneFingerDragsTheValueAxisTwoZoomAndTheViewStaysWithAutoscaleOff() {
		start();
		feedZ(20, -40);
		feedZ(20, 30);
		while (app.showLoading) sleep(5);
		frame();
		app.autoscale = false;
		float low = app.currentValueA, span = app.currentValueB - app.currentValueA;
		float x = app.graphLeft + app.graphWidth / 2, y = app.graphTop + app.graphHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + app.graphHeight / 4);
		frame();
		// A drag down of a quarter of the graph height moves the range down by a quarter span,
		// checked to within 1%.
		assertEquals(low - span / 4, app.currentValueA, span / 100);
		touch(MotionEvent.ACTION_UP, x, y + app.graphHeight / 4);
		frame();
		assertEquals(low - span / 4, app.currentValueA, span / 100);

		float d = app.graphWidth / 8;
		touches(MotionEvent.ACTION_DOWN, x - d, y);
		touches(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - d, y, x + d, y);
		touches(MotionEvent.ACTION_MOVE, x - 2 * d, y, x + 2 * d, y);
		frame();
		// Doubling the fingers' distance, from graphWidth/4 to graphWidth/2 apart, sets the window
		// to 400 readings.
		assertEquals(400, app.windowSize);
		touches(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 2 * d, y, x + 2 * d, y);
		frame();
		assertEquals(400, app.bufferLength);
		assertEquals(400, app.windowSize);

		// a finger off the graph lifts while two others pinch on it: each keeps its own place
		float off = app.graphLeft / 2;
		touches(MotionEvent.ACTION_DOWN, off, y);
		touches(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), off, y, x - d, y);
		touches(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), off, y, x - d, y, x + d, y);
		// Pointer index 0, the finger off the graph, lifts; the following MOVE carries only ids 1
		// and 2.
		touches(MotionEvent.ACTION_POINTER_UP, off, y, x - d, y, x + d, y);
		touches(MotionEvent.ACTION_MOVE, 1, x - 2 * d, y, x + 2 * d, y);
		frame();
		// The pinch doubles the distance again, taking the window from 400 to 800.
		assertEquals(800, app.windowSize);
	}
}
