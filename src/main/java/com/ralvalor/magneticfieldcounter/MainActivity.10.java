package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

/**
 * Activity that hosts the counter screen; the fields below hold layout positions, bitmaps and
 * state that the DrawView render loop reads every frame.
 */
public class MainActivity extends Activity implements View.OnTouchListener, SensorEventListener {
	float calibrateLeft;
	float calibrateTop;
	float gridX;
	float gridY;
	float elapsedLabelX;
	float overlayLedX;
	float metricOnLeft;
	float overlayLedY;
	float metricOnTop;
	float elapsedLabelY;
	float fieldValueX;
	float leftArrowX;
	float metricOffLeft;
	float fieldValueY;
	float leftArrowY;
	float metricOffTop;
	float readingsLabelX;
	Bitmap backgroundBitmap;
	float readingsLabelY;
	Bitmap overlayLedBitmap;
	Bitmap overlayLedPressedBitmap;
	float rightArrowX;
	float rangeLowX;
	Bitmap leftArrowBitmap;
	float rightArrowY;
	float rangeLowY;
	Bitmap leftArrowPressedBitmap;
	Bitmap rightArrowBitmap;
	Bitmap rightArrowPressedBitmap;
	float pauseLeft;
	float rangeHighX;
	Bitmap pauseBitmap;
	float pauseTop;
	float rangeHighY;
	Bitmap resumeBitmap;
	Bitmap minusBitmap;
	long startTime;
	Bitmap minusPressedBitmap;
	float decLeft;
	float readingsDecLeft;
	Bitmap plusBitmap;
	float decTop;
	float readingsDecTop;
	Bitmap plusPressedBitmap;
	Bitmap acBitmap;
	Bitmap acPressedBitmap;
	float incLeft;
	float readingsIncLeft;
	Bitmap dcBitmap;
	float incTop;
	float readingsIncTop;
	Bitmap dcPressedBitmap;
	float frequencyLabelX;
	Bitmap axis0Bitmap;
	float frequencyLabelY;
	Bitmap axis0PressedBitmap;
	float acLeft;
	Paint disabledPaint;
	Bitmap axis1Bitmap;
	Paint graphPaint;
	float acTop;
	Paint elapsedLabelPaint;
	Bitmap axis1PressedBitmap;
	boolean overlayLedPressed;
	Paint elapsedValuePaint;
	Bitmap axis2Bitmap;
	float scaleFactor;
	long overlayLedPressTime;
	float marginX;
	float marginY;
	Paint frequencyLabelPaint;
	Bitmap axis2PressedBitmap;
	boolean leftArrowPressed;
	float dcLeft;
	Paint infoTextPaint;
	Bitmap axis3Bitmap;
	long leftArrowPressTime;
	float dcTop;
	Bitmap axis3PressedBitmap;
	boolean rightArrowPressed;
	Bitmap calibrateBitmap;
	long rightArrowPressTime;
	Bitmap calibratePressedBitmap;
	boolean decPressed;
	float axis0X;
	Bitmap metricOnBitmap;
	long decTime;
	float axis0Y;
	Bitmap metricOnPressedBitmap;
	boolean incPressed;
	Bitmap metricOffBitmap;
	long incTime;
	Bitmap metricOffPressedBitmap;
	boolean rangeLowPressed;
	float axis1X;
	Canvas canvas;
	long rangeLowPressTime;
	float axis1Y;
	float graphX;
	boolean rangeHighPressed;
	float graphY;
	long rangeHighPressTime;
	float graphScale;
	boolean readingsDecPressed;
	float axis2X;
	long readingsDecTime;
	float axis2Y;
	long frameTime;
	boolean readingsIncPressed;
	long lastFrameTime;
	long initMillis;
	long readingsIncTime;
	boolean calibratePressed;
	float axis3X;
	Bitmap graphBitmap;
	long calibrateTime;
	float axis3Y;
	float screenWidth;
	float backgroundY;
	float screenHeight;
	float backgroundX;
	boolean firstLaunch = true;
	boolean started = false;
	boolean soundOn = true;
	boolean showAccValues = true;
	boolean acCoupling = false;
	boolean useGauss = false;
	int selectedAxis = 2;
	boolean metricOn = true;
	float detectionLevel = 10.0F;
	boolean sensorFound = false;
	int sampleCount = 0;
	Boolean initialized;
	Boolean resourcesLoaded = initialized = Boolean.FALSE;
	int loadedBitmapCount = 0;
	/**
	 * Denominator for loading progress: each loaded bitmap advances the loading arc by 360/46
	 * degrees.
	 */
	int totalBitmapCount = 46;
	int frequencyIndex = 6;
	/**
	 * Twelve entries, so frequencyIndex must stay in 0..11; the render loop greys out minus at 0
	 * and plus at 11 to match.
	 */
	String[] frequencyLabels = {"0.5 Hz", "1 Hz", "2 Hz", "5 Hz", "10 Hz", "20 Hz", "50 Hz", "100 Hz", "200 Hz", "500 Hz", "1 kHz",
			"2 kHz"};
	long countValue = 0L;
	int readingCount = 0;
	boolean hasGraphBitmap = false;
	/**
	 * Minimum time the loading screen stays up, even once every bitmap is loaded.
	 */
	int loadingMillis = 800;
	boolean showLoading = true;
	float elapsedSeconds = 0.0F;
	long pausedDuration = 0L;
	boolean paused = false;

	/**
	 * SurfaceView drawn from its own thread while running is true.
	 */
	public class DrawView extends SurfaceView implements Runnable {

		Thread renderThread = null;

		boolean running = false;

		SurfaceHolder holder = getHolder();

		public DrawView() {
			super(MainActivity.this);
		}

		/**
		 * Renders either the loading screen or the main panel on each pass. Pressed highlights are
		 * cleared here by timeout, not on touch release.
		 */
		@Override public void run() {
			while (running) {

				// Locking a surface that is not valid yet would fail, so the frame is skipped.
				if (!holder.getSurface().isValid()) {
					continue;
				}

				frameTime = System.currentTimeMillis();

				// Short pause between frames
				if (lastFrameTime - frameTime < 10) {
					try { Thread.sleep(10); } catch (InterruptedException e) { }
					// Re-read after sleeping so the frame is drawn with the current time.
					frameTime = System.currentTimeMillis();
				}

				// Loading screen
				if (showLoading) {

					Paint paintGraph = new Paint();
					paintGraph.setColor(Color.argb(255, 250, 250, 250));
					float minAxis = (screenHeight < screenWidth) ? screenHeight : screenWidth;
					paintGraph.setTextSize(minAxis * 0.07F);
					paintGraph.setStrokeWidth(2);
					Paint paint = new Paint();
					Paint counterPaint = new Paint();
					counterPaint.setColor(Color.argb(255, 209, 149, 50));
					counterPaint.setStrokeWidth(5);

					Paint paintText = new Paint();
					paintText.setColor(Color.argb(255, 220, 220, 220));
					paintText.setTextSize(minAxis * 0.055F);
					paintText.setStrokeWidth(1);
					paintText.setStyle(Paint.Style.FILL_AND_STROKE);

					// lockCanvas can return null, for example while the surface is being torn
					// down; that frame is then skipped.
					canvas = holder.lockCanvas();

					if (canvas != null) {
						canvas.drawRGB(0, 0, 0);

						if (hasGraphBitmap == true) {
							canvas.drawBitmap(graphBitmap, graphX, graphY, null);
						}

						float arcRadius = 0.2F * minAxis;
						// Arc angle from load progress, for example 23 of 46 bitmaps gives 180
						// degrees.
						float rotAngle = (loadedBitmapCount * 360F / totalBitmapCount);
						float timeAngle = ((frameTime - initMillis) * 360F / loadingMillis);

						// The slower of load progress and elapsed time drives the arc, so it takes
						// at least loadingMillis to close. For example, at 400 of 800 ms the arc
						// stays at 180 degrees even if every bitmap is loaded.
						rotAngle = (timeAngle < rotAngle ? timeAngle : rotAngle);
						rotAngle = (rotAngle > 360 ? 360 : rotAngle);

						for (float angle = 0; angle < rotAngle; angle += 1) {
							float alphaStep = 150F * angle / 360F;
							int arcAlpha = (int) (50F + alphaStep);
							// Past 120 degrees, the start of the arc is brightened: alpha offset
							// 104 instead of 50. At rotAngle 240, the first 180 degrees are
							// brighter.
							if ((rotAngle > 120) && (angle < (rotAngle - 120) * 1.5F)) {
								arcAlpha = (int) (alphaStep + 104F);
							}
							counterPaint.setAlpha(arcAlpha);
							float radians = (float) (angle / 180F * Math.PI);
							float x = (float) (arcRadius * Math.cos(radians));
							float y = (float) (arcRadius * Math.sin(radians));
							// Radial tick from 0.7 to 1.0 of arcRadius, centred at half width and
							// 0.7 of height.
							canvas.drawLine((screenWidth * 0.5F) + x, (screenHeight * 0.7F) + y, x * 0.7F + (screenWidth * 0.5F), (screenHeight * 0.7F) + y * 0.7F, counterPaint);
						}

						float textWidth = paintGraph.measureText("Loading") * 0.5F;
						canvas.drawText("Loading", (screenWidth * 0.5F) - textWidth, screenHeight * 0.685F + minAxis * 0.04F, paintGraph);

						textWidth = paintText.measureText("Magnetic Field Counter") * 0.5F;
						canvas.drawText("Magnetic Field Counter", (screenWidth * 0.5F) - textWidth, (screenHeight * 0.1F) + minAxis * 0.04F, paintText);

						// Leaving the loading screen needs both the minimum time and loaded
						// resources; the main branch draws bitmaps that only exist after loading.
						if ((frameTime - initMillis > loadingMillis) && (resourcesLoaded == true)) {
							showLoading = false;
						}

						holder.unlockCanvasAndPost(canvas);
					}
					// Skip the main panel until loading is finished.
					continue;
				}

				canvas = holder.lockCanvas();
				if (canvas != null) {

					canvas.drawRGB(0, 0, 0);
					canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, null);

					if (paused != true) {
						// Paused time is subtracted. While paused, elapsedSeconds is not updated,
						// so the display freezes.
						elapsedSeconds = (System.currentTimeMillis() - startTime - pausedDuration) * 0.001f;
					}
					String cString = "  ";

					// Under 20 s one decimal is shown, from then on whole seconds rounded down:
					// 12.34 shows "12.3 s", 25.9 shows "25 s".
					if (elapsedSeconds < 20) { cString += (String.format(Locale.getDefault(), "%.1f", elapsedSeconds) + " s"); } else { cString += (String.valueOf((int) (Math.floor(elapsedSeconds))) + " s"); }

					// Half of the combined label and value width, so the pair is centred on
					// elapsedLabelX; the value starts right after the label.
					float leftBound = elapsedLabelPaint.measureText("Elapsed time = ") * 0.5F + elapsedValuePaint.measureText(cString) * 0.5F;
					float valueWidth = elapsedLabelPaint.measureText("Elapsed time = ");

					canvas.drawText("Elapsed time = ", (elapsedLabelX) - leftBound, elapsedLabelY, elapsedLabelPaint);
					canvas.drawText(cString, (elapsedLabelX) - leftBound + valueWidth, elapsedLabelY, elapsedValuePaint);
					drawFrame();

					if (showAccValues == true) {
						drawLabel("X");
						drawLabel("Y");
						drawLabel("Z");
						drawLabel("R");
					}

					drawBars();
					drawNumber(countValue, gridX, gridY, 8);

					if (overlayLedPressed != true) {
						canvas.drawBitmap(overlayLedBitmap, overlayLedX, overlayLedY, null);
					}
					else {
						canvas.drawBitmap(overlayLedPressedBitmap, overlayLedX, overlayLedY, null);

						// The press highlight lasts 1250 ms here and for the left arrow, 250 ms
						// for the right arrow and the plus/minus buttons, and 450 ms for
						// calibrate.
						if ((System.currentTimeMillis() - overlayLedPressTime) > 1250) { overlayLedPressed = false; }
					}

					if (leftArrowPressed != true) {
						canvas.drawBitmap(leftArrowBitmap, leftArrowX, leftArrowY, null);
					}
					else {
						canvas.drawBitmap(leftArrowPressedBitmap, leftArrowX, leftArrowY, null);

						if ((System.currentTimeMillis() - leftArrowPressTime) > 1250) { leftArrowPressed = false; }
					}

					if (rightArrowPressed != true) {
						canvas.drawBitmap(rightArrowBitmap, rightArrowX, rightArrowY, null);
					}
					else {
						canvas.drawBitmap(rightArrowPressedBitmap, rightArrowX, rightArrowY, null);

						if ((System.currentTimeMillis() - rightArrowPressTime) > 250) { rightArrowPressed = false; }
					}

					if (paused != true) { canvas.drawBitmap(pauseBitmap, pauseLeft, pauseTop, null); }
					else {
						canvas.drawBitmap(resumeBitmap, pauseLeft, pauseTop, null);
					}
					// Minus is drawn with disabledPaint at the lowest frequency, whether pressed
					// or not.
					if (decPressed == true) {
						if (frequencyIndex > 0) {
							canvas.drawBitmap(minusPressedBitmap, decLeft, decTop, null);
						}
						else {
							canvas.drawBitmap(minusPressedBitmap, decLeft, decTop, disabledPaint);
						}
						if ((System.currentTimeMillis() - decTime) > 250) { decPressed = false; }
					}
					else {
						if (frequencyIndex > 0) {
							canvas.drawBitmap(minusBitmap, decLeft, decTop, null);
						}
						else {
							canvas.drawBitmap(minusBitmap, decLeft, decTop, disabledPaint);
						}
					}

					if (incPressed == true) {
						if (frequencyIndex < 11) {
							canvas.drawBitmap(plusPressedBitmap, incLeft, incTop, null);
						}
						else {
							canvas.drawBitmap(plusPressedBitmap, incLeft, incTop, disabledPaint);
						}
						if ((System.currentTimeMillis() - incTime) > 250) { incPressed = false; }
					}
					else {
						if (frequencyIndex < 11) {
							canvas.drawBitmap(plusBitmap, incLeft, incTop, null);
						}
						else {
							canvas.drawBitmap(plusBitmap, incLeft, incTop, disabledPaint);
						}
					}

					// Exactly one of AC and DC is drawn pressed; the same holds for the metric
					// on/off pair.
					if (acCoupling == true) {
						canvas.drawBitmap(acPressedBitmap, acLeft, acTop, null);
						canvas.drawBitmap(dcBitmap, dcLeft, dcTop, null);
					}
					else {
						canvas.drawBitmap(acBitmap, acLeft, acTop, null);
						canvas.drawBitmap(dcPressedBitmap, dcLeft, dcTop, null);
					}

					// Only values 0 to 3 draw the axis buttons; any other selectedAxis leaves them
					// out.
					if (selectedAxis == 0) {
						canvas.drawBitmap(axis0PressedBitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1Bitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2Bitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3Bitmap, axis3X, axis3Y, null);
					}
					else if (selectedAxis == 1) {
						canvas.drawBitmap(axis0Bitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1PressedBitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2Bitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3Bitmap, axis3X, axis3Y, null);
					}
					else if (selectedAxis == 2) {
						canvas.drawBitmap(axis0Bitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1Bitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2PressedBitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3Bitmap, axis3X, axis3Y, null);
					}
					else if (selectedAxis == 3) {
						canvas.drawBitmap(axis0Bitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1Bitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2Bitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3PressedBitmap, axis3X, axis3Y, null);
					}

					if (rangeLowPressed == true) {
						canvas.drawBitmap(minusPressedBitmap, rangeLowX, rangeLowY, null);
						if ((System.currentTimeMillis() - rangeLowPressTime) > 250) { rangeLowPressed = false; }
					}
					else {
						// Limits are ±10000 Gauss or ±1e6 µT, the same field since 1 Gauss is 100
						// µT.
						if (!((useGauss == true) ? (detectionLevel <= -10000.0F) : (detectionLevel <= -1E06F))) {
							canvas.drawBitmap(minusBitmap, rangeLowX, rangeLowY, null);
						}
						else {
							canvas.drawBitmap(minusBitmap, rangeLowX, rangeLowY, disabledPaint);
						}
					}

					if (rangeHighPressed == true) {
						canvas.drawBitmap(plusPressedBitmap, rangeHighX, rangeHighY, null);
						if ((System.currentTimeMillis() - rangeHighPressTime) > 250) { rangeHighPressed = false; }
					}
					else {
						if (!((useGauss == true) ? (detectionLevel >= 10000.0F) : (detectionLevel >= 1E06F))) {
							canvas.drawBitmap(plusBitmap, rangeHighX, rangeHighY, null);
						}
						else {
							canvas.drawBitmap(plusBitmap, rangeHighX, rangeHighY, disabledPaint);
						}
					}

					if (calibratePressed == true) {
						canvas.drawBitmap(calibratePressedBitmap, calibrateLeft, calibrateTop, null);
						if ((System.currentTimeMillis() - calibrateTime) > 450) { calibratePressed = false; }
					}
					else {
						canvas.drawBitmap(calibrateBitmap, calibrateLeft, calibrateTop, null);
					}

					if (readingsDecPressed == true) {
						canvas.drawBitmap(minusPressedBitmap, readingsDecLeft, readingsDecTop, null);
						if ((System.currentTimeMillis() - readingsDecTime) > 250) { readingsDecPressed = false; }
					}
					else {
						// Minus is greyed at zero readings, plus above 100000.
						if (readingCount <= 0) {
							canvas.drawBitmap(minusBitmap, readingsDecLeft, readingsDecTop, disabledPaint);
						}
						else {
							canvas.drawBitmap(minusBitmap, readingsDecLeft, readingsDecTop, null);
						}
					}

					if (readingsIncPressed == true) {
						canvas.drawBitmap(plusPressedBitmap, readingsIncLeft, readingsIncTop, null);
						if ((System.currentTimeMillis() - readingsIncTime) > 250) { readingsIncPressed = false; }
					}
					else {
						if (readingCount > 100000) {
							canvas.drawBitmap(plusBitmap, readingsIncLeft, readingsIncTop, disabledPaint);
						}
						else {
							canvas.drawBitmap(plusBitmap, readingsIncLeft, readingsIncTop, null);
						}
					}

					if (metricOn == true) {
						canvas.drawBitmap(metricOnPressedBitmap, metricOnLeft, metricOnTop, null);
						canvas.drawBitmap(metricOffBitmap, metricOffLeft, metricOffTop, null);
					}
					else {
						canvas.drawBitmap(metricOnBitmap, metricOnLeft, metricOnTop, null);
						canvas.drawBitmap(metricOffPressedBitmap, metricOffLeft, metricOffTop, null);
					}

					// Indexes the array directly, so frequencyIndex outside 0..11 throws here.
					String frequencyText = frequencyLabels[frequencyIndex];
					canvas.drawText(frequencyText, (frequencyLabelX - frequencyLabelPaint.measureText(frequencyText) * 0.5F), frequencyLabelY, frequencyLabelPaint);
					String outputString;
					if (useGauss) {
						// Gauss gets three decimals, µT two. The default locale may use a comma as
						// the decimal separator.
						outputString = (String.format(Locale.getDefault(), "%.3f", detectionLevel) + " Gauss");
					}
					else {
						outputString = (String.format(Locale.getDefault(), "%.2f", detectionLevel) + " " + "\u00B5" + "T");
					}

					canvas.drawText(outputString, (fieldValueX - infoTextPaint.measureText(outputString) * 0.5F), fieldValueY, infoTextPaint);
					// Singular only for exactly one reading; zero reads "0 readings".
					if (readingCount == 1) { outputString = (String.valueOf(readingCount) + " reading"); }
					else { outputString = (String.valueOf(readingCount) + " readings"); }
					canvas.drawText(outputString, (readingsLabelX - infoTextPaint.measureText(outputString) * 0.5F), readingsLabelY, infoTextPaint);

					// Updated only after a main-panel frame, never during loading.
					lastFrameTime = frameTime;
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
