package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MainActivity extends Activity implements View.OnTouchListener, SensorEventListener {
	/**
	 * These are static, so they outlive any single instance of this activity within the process.
	 */
	static boolean adLayoutAdded;
	static boolean adAttached;
	static FrameLayout adContainer;
	float calibrateLeft;
	float digitHeight;
	float calibrateTop;
	float counterRight;
	float settingsWidth;
	float metricOnWidth;
	float counterTop;
	float settingsHeight;
	float metricOnHeight;
	float settingsLeft;
	float metricOnLeft;
	float settingsTop;
	float metricOnTop;
	float infoWidth;
	float metricOffWidth;
	float infoHeight;
	float metricOffHeight;
	float infoLeft;
	float metricOffLeft;
	float infoTop;
	float metricOffTop;
	float finger1X;
	float resetWidth;
	float levelDownWidth;
	float graphLeft;
	float finger1Y;
	float resetHeight;
	float levelDownHeight;
	float graphTop;
	float finger2X;
	float resetLeft;
	float levelDownLeft;
	float graphWidth;
	float finger2Y;
	float resetTop;
	float levelDownTop;
	float graphHeight;
	float finger1StartX;
	float pauseWidth;
	float levelUpWidth;
	float finger1StartY;
	float pauseHeight;
	float levelUpHeight;
	float finger2StartX;
	float pauseLeft;
	float levelUpLeft;
	float finger2StartY;
	float pauseTop;
	float levelUpTop;
	float decWidth;
	float countDownWidth;
	float decHeight;
	float countDownHeight;
	float decLeft;
	float countDownLeft;
	float decTop;
	float countDownTop;
	float incWidth;
	float countUpWidth;
	float incHeight;
	float countUpHeight;
	float incLeft;
	float countUpLeft;
	float incTop;
	float countUpTop;
	float acOnWidth;
	float acOnHeight;
	float acOnLeft;
	Paint textPaint;
	float acOnTop;
	float textScale;
	boolean settingsPressed;
	float acOffWidth;
	float textSize;
	long settingsTime;
	float acOffHeight;
	float lineWidth;
	Paint linePaint;
	Bitmap graphBitmap;
	RelativeLayout adContainer2;
	SoundPool soundPool;
	boolean infoPressed;
	float acOffLeft;
	float toggleTop;
	long infoTime;
	float acOffTop;
	float toggleHeight;
	boolean resetPressed;
	float axisXWidth;
	float toggleWidth;
	long resetTime;
	float axisXHeight;
	boolean decPressed;
	float axisXLeft;
	float toggleXLeft;
	long decTime;
	float axisXTop;
	boolean incPressed;
	float axisYWidth;
	float toggleYLeft;
	long incTime;
	float axisYHeight;
	boolean levelDownPressed;
	float axisYLeft;
	float toggleZLeft;
	long levelDownTime;
	float axisYTop;
	boolean levelUpPressed;
	float axisZWidth;
	float toggleMagLeft;
	long levelUpTime;
	float axisZHeight;
	boolean countDownPressed;
	float axisZLeft;
	float toggleExtraHeight;
	long countDownTime;
	float axisZTop;
	boolean countUpPressed;
	float axisMagWidth;
	long countUpTime;
	float axisMagHeight;
	boolean calibratePressed;
	float axisMagLeft;
	long startTime;
	long calibrateTime;
	float axisMagTop;
	float density;
	float calibrateWidth;
	float calibrateHeight;
	float digitWidth;
	boolean infoBlocked = false;
	boolean settingsBlocked = false;
	boolean firstRun = true;
	boolean acCoupling = false;
	boolean useGauss = false;
	boolean drawX = true;
	boolean drawY = true;
	boolean drawZ = true;
	boolean drawMagnitude = true;
	boolean drawEnabled = true;
	/**
	 * 0 is X, 1 is Y, 2 is Z and 3 is magnitude.
	 */
	int selectedAxis = 2;
	boolean metricOn = true;
	float detectionLevel = 10.0f;
	boolean drawingInProgress = false;
	int clickDownSoundId = 0;
	int clickSoundId = 0;
	int errorSoundId = 0;
	float startVolume = 1f;
	float clickVolume = 1f;
	float errorVolume = 0.15f;
	boolean soundEnabled = true;
	/**
	 * onTouch unboxes this, so it must be assigned before the first touch reaches the view.
	 */
	Boolean graphVisible;
	int textLength = 46;
	int frequencyIndex = 6;
	/**
	 * The table runs from longest to shortest period, indices 0 to 11. The guards on dec and inc
	 * keep frequencyIndex inside it.
	 */
	int[] frequencyPeriods = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000, 10000000, 5000000, 2000000,
			1000000, 500000};
	/**
	 * This matches frequencyPeriods[6], the starting frequencyIndex, and the two must stay in
	 * step. Example: one inc gives index 7 and 10000000.
	 */
	int defaultInterval = 20000000;
	float graphPanX = 0.0f;
	float graphPanY = 0.0f;
	float savedPanX = 0.0f;
	float savedPanY = 0.0f;
	int graphShift = 0;
	int savedShift = 0;
	int savedZoom = 200;
	int graphZoom = 200;
	boolean axisChanged = false;
	int countValue = 0;
	boolean rescalePending = true;
	boolean rescaleDone = false;
	boolean copyPending = false;
	boolean levelDownRepeating = false;
	boolean levelUpRepeating = false;
	boolean countDownRepeating = false;
	boolean countUpRepeating = false;
	boolean[] pointerActive = new boolean[20];
	int[] pointerIndices = new int[20];
	boolean[] pointerOnGraph = new boolean[20];
	int[] fingerNumbers = new int[20];
	int activePointerCount = 0;
	long pauseStartTime = 0L;
	long pausedDuration = 0L;
	boolean paused = false;
	final Handler uiHandler = new Handler();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the graph is hidden, touches are consumed and ignored.
		if (graphVisible) {
			int pointerCount = event.getPointerCount();
			int action = event.getActionMasked();
			int pointerIndex = event.getActionIndex();
			int pointerID = event.getPointerId(pointerIndex);
			// Touch state arrays hold 20 slots, so at most 20 are walked. Slots are keyed by
			// pointer ID, and pointerIndices holds the index each ID had when it went down.
			int maxPointers = pointerCount > 20 ? 20 : pointerCount;

			// Multitouch for zooming on graph
			for (int i = 0; i < maxPointers; i++) {
				if (pointerActive[i]) {
					float newX = event.getX(pointerIndices[i]);
					float newY = event.getY(pointerIndices[i]);
					if (!pointerOnGraph[i]) {
						pointerActive[i] = false;
					} else {
						if (newY > graphTop && newY < graphTop + graphHeight && newX > graphLeft && newX < graphLeft + graphWidth) {
							if (fingerNumbers[i] == 1) { // 1st finger
								finger1X = newX;
								finger1Y = newY;
								continue;
							}
							// 2nd finger
							finger2X = newX;
							finger2Y = newY;
							continue;
						}
						// finger has left the graph: end the gesture
						pointerActive[i] = false;
						// Waits for any frame being drawn to finish, then holds drawing off while
						// the current pan, zoom and shift are stored as the base the next gesture
						// starts from. This blocks the touch thread in 1 ms sleeps until
						// drawingInProgress clears.
						while (drawingInProgress) {
							try {
								Thread.sleep(1L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						drawEnabled = false;
						savedPanX = graphPanX;
						savedPanY = graphPanY;
						savedZoom = graphZoom;
						savedShift = graphShift;
						activePointerCount = 0;
						// Ending the gesture releases every graph finger, not just this one, so a
						// remaining finger cannot carry on half a pinch with a stale partner.
						// activePointerCount returns to 0, so the next finger on the graph becomes
						// finger 1.
						for (int n = 0; n < 20; n++) {
							if (pointerActive[n] && pointerOnGraph[n]) pointerActive[n] = false;
						}
						drawEnabled = true;
					}
				}
			}

			// Buttons act on press, not release. Each check is a separate if, so overlapping
			// regions would all fire. Edges are exclusive, so a press on a border pixel misses.
			if (action == MotionEvent.ACTION_DOWN) { // first finger
				pointerActive[pointerID] = false;
				pointerOnGraph[pointerID] = false;
				pointerIndices[pointerID] = pointerIndex;
				float newX = event.getX(pointerIndex);
				float newY = event.getY(pointerIndex);
				if (newY > graphTop && newY < graphTop + graphHeight && newX > graphLeft && newX < graphLeft + graphWidth) {
					pointerActive[pointerID] = true;
					pointerOnGraph[pointerID] = true;
					activePointerCount = 1;
					fingerNumbers[pointerID] = 1;
					finger1StartX = finger1X = newX; // original finger-press position (at point of contact)
					finger1StartY = finger1Y = newY;
				}

				if (newX > settingsLeft && newX < settingsLeft + settingsWidth && newY > settingsTop && newY < settingsTop + settingsHeight && !settingsBlocked) {
					// The ad view is taken down before a dialog opens, and the flag is cleared so
					// it is not removed twice.
					if (adLayoutAdded && adAttached) {
						adContainer.removeView(adContainer2);
						adAttached = false;
					}
					settingsTime = System.currentTimeMillis();
					settingsPressed = true;
					// SoundPool.play takes left and right volume, priority, loop count and
					// playback rate. Clicks use rate 1.5, and an id of 0 means the sound is not
					// loaded.
					if (clickDownSoundId != 0 && soundEnabled) soundPool.play(clickDownSoundId, startVolume, startVolume, 0, 0, 1f);
					showSettingsDialog();
				}
				if (newX > infoLeft && newX < infoLeft + infoWidth && newY > infoTop && newY < infoTop + infoHeight && !infoBlocked) {
					infoTime = System.currentTimeMillis();
					infoPressed = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					if (adLayoutAdded && adAttached) {
						adContainer.removeView(adContainer2);
						adAttached = false;
					}
					showInfoDialog();
				}
				if (newX > resetLeft && newX < resetLeft + resetWidth && newY > resetTop && newY < resetTop + resetHeight) {
					resetTime = System.currentTimeMillis();
					resetPressed = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					resetData();
				}
				if (newX > pauseLeft && newX < pauseLeft + pauseWidth && newY > pauseTop && newY < pauseTop + pauseHeight) {
					paused = !paused;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					// pausedDuration sums every paused span. Example: paused at 10000 ms and
					// resumed at 13000 ms adds 3000.
					if (paused) pauseStartTime = System.currentTimeMillis();
					else pausedDuration += System.currentTimeMillis() - pauseStartTime;
				}
				if (newX > decLeft && newX < decLeft + decWidth && newY > decTop && newY < decTop + decHeight && frequencyIndex > 0) {
					decTime = System.currentTimeMillis();
					decPressed = true;
					defaultInterval = frequencyPeriods[--frequencyIndex];
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > incLeft && newX < incLeft + incWidth && newY > incTop && newY < incTop + incHeight && frequencyIndex < 11) {
					incTime = System.currentTimeMillis();
					incPressed = true;
					defaultInterval = frequencyPeriods[++frequencyIndex];
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > acOnLeft && newX < acOnLeft + acOnWidth && newY > acOnTop && newY < acOnTop + acOnHeight) {
					acCoupling = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > acOffLeft && newX < acOffLeft + acOffWidth && newY > acOffTop && newY < acOffTop + acOffHeight) {
					acCoupling = false;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axisXLeft && newX < axisXLeft + axisXWidth && newY > axisXTop && newY < axisXTop + axisXHeight) { // X axis
					// Only a change of axis requests a rescale. The selected trace is always
					// forced visible.
					if (selectedAxis != 0) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 0; drawX = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axisYLeft && newX < axisYLeft + axisYWidth && newY > axisYTop && newY < axisYTop + axisYHeight) { // Y axis
					if (selectedAxis != 1) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 1; drawY = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axisZLeft && newX < axisZLeft + axisZWidth && newY > axisZTop && newY < axisZTop + axisZHeight) { // Z axis
					if (selectedAxis != 2) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 2; drawZ = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axisMagLeft && newX < axisMagLeft + axisMagWidth && newY > axisMagTop && newY < axisMagTop + axisMagHeight) { // magnitude
					if (selectedAxis != 3) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 3; drawMagnitude = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				// The step is 2.0 with limit ±1e6, or 0.02 with limit ±10000 when useGauss is set.
				// Both the step and the limit differ by a factor of 100 between the modes. ok is
				// taken before stepping, so a press already at the limit plays the error sound,
				// and the value is clamped back. Example: 10.0 becomes 8.0.
				if (newX > levelDownLeft && newX < levelDownLeft + levelDownWidth && newY > levelDownTop && newY < levelDownTop + levelDownHeight) { // -
					boolean ok;
					if (useGauss) {
						ok = detectionLevel > -10000;
						if ((detectionLevel -= 0.02) < -10000) detectionLevel = -10000;
					} else {
						ok = detectionLevel > -1e6f;
						if ((detectionLevel -= 2.0) < -1e6f) detectionLevel = -1e6f;
					}
					if (ok) {
						// After 500 ms the repeat runnable takes over. Up, cancel, or moving off
						// the button removes it.
						levelDownRepeating = true; uiHandler.postDelayed(stepDownRepeatRunnable, 500); levelDownTime = System.currentTimeMillis();
						levelDownPressed = true;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > levelUpLeft && newX < levelUpLeft + levelUpWidth && newY > levelUpTop && newY < levelUpTop + levelUpHeight) { // +
					boolean ok;
					if (useGauss) {
						ok = detectionLevel < 10000;
						if ((detectionLevel += 0.02) > 10000) detectionLevel = 10000;
					} else {
						ok = detectionLevel < 1e6f;
						if ((detectionLevel += 2.0) > 1e6f) detectionLevel = 1e6f;
					}
					if (ok) {
						levelUpRepeating = true; uiHandler.postDelayed(stepUpRepeatRunnable, 500); levelUpTime = System.currentTimeMillis();
						levelUpPressed = true;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > calibrateLeft && newX < calibrateLeft + calibrateWidth && newY > calibrateTop && newY < calibrateTop + calibrateHeight) {
					calibrateTime = System.currentTimeMillis(); calibratePressed = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					showDetectionDialog(useGauss);
				}
				if (newX > countDownLeft && newX < countDownLeft + countDownWidth && newY > countDownTop && newY < countDownTop + countDownHeight) { // -
					// The count stays between 0 and 100000, and a press at either end plays the
					// error sound.
					if (countValue > 0) {
						countValue--;
						countDownRepeating = true; uiHandler.postDelayed(countDownRepeatRunnable, 500); countDownTime = System.currentTimeMillis();
						countDownPressed = true;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > countUpLeft && newX < countUpLeft + countUpWidth && newY > countUpTop && newY < countUpTop + countUpHeight) { // +
					if (countValue < 100000) {
						countUpRepeating = true; uiHandler.postDelayed(countUpRepeatRunnable, 500); countUpTime = System.currentTimeMillis(); countUpPressed = true;
						countValue++;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > metricOnLeft && newX < metricOnLeft + metricOnWidth && newY > metricOnTop && newY < metricOnTop + metricOnHeight) {
					metricOn = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > metricOffLeft && newX < metricOffLeft + metricOffWidth && newY > metricOffTop && newY < metricOffTop + metricOffHeight) {
					metricOn = false;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				// visibility toggles of the traces that are not the selected axis
				if (newX > toggleXLeft && newX < toggleXLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 0) {
						drawX = !drawX;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > toggleYLeft && newX < toggleYLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 1) {
						drawY = !drawY;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > toggleZLeft && newX < toggleZLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 2) {
						drawZ = !drawZ;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > toggleMagLeft && newX < toggleMagLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 3) {
						drawMagnitude = !drawMagnitude;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				// holding on the counter digits
				if (newY >= counterTop && newY < counterTop + digitHeight && newX >= counterRight - digitWidth * 8.0f && newX < counterRight) {
					copyPending = true; uiHandler.postDelayed(copyCountRunnable, 1000);
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
				if (copyPending) {
					copyPending = false;
					uiHandler.removeCallbacks(copyCountRunnable);
				}
				if (levelDownRepeating) {
					levelDownRepeating = false;
					uiHandler.removeCallbacks(stepDownRepeatRunnable);
				}
				if (levelUpRepeating) {
					levelUpRepeating = false;
					uiHandler.removeCallbacks(stepUpRepeatRunnable);
				}
				if (countDownRepeating) {
					countDownRepeating = false;
					uiHandler.removeCallbacks(countDownRepeatRunnable);
				}
				if (countUpRepeating) {
					countUpRepeating = false;
					uiHandler.removeCallbacks(countUpRepeatRunnable);
				}
				// Lifting one graph finger ends the gesture for both, after the same snapshot of
				// pan, zoom and shift as when a finger slides off the graph.
				if (pointerActive[pointerID]) {
					if (pointerOnGraph[pointerID]) {
						while (drawingInProgress) {
							try {
								Thread.sleep(1L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						drawEnabled = false;
						savedPanX = graphPanX;
						savedPanY = graphPanY;
						savedZoom = graphZoom;
						savedShift = graphShift;
						activePointerCount = 0;
						for (int i = 0; i < 20; i++) {
							if (pointerActive[i] && pointerOnGraph[i]) pointerActive[i] = false;
						}
						drawEnabled = true;
					}
					pointerActive[pointerID] = false;
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				// For ACTION_MOVE the action index is always 0, so these are the first pointer's
				// coordinates. The repeat buttons below stop only when that pointer leaves them.
				float newX = event.getX(pointerIndex);
				float newY = event.getY(pointerIndex);
				// stop repeating buttons once the finger slides off them
				if (copyPending) {
					copyPending = false;
					uiHandler.removeCallbacks(copyCountRunnable);
				}
				if (levelDownRepeating) {
					if (!(newX > levelDownLeft && newX < levelDownLeft + levelDownWidth && newY > levelDownTop && newY < levelDownTop + levelDownHeight)) {
						levelDownRepeating = false;
						uiHandler.removeCallbacks(stepDownRepeatRunnable);
					}
				}
				if (levelUpRepeating) {
					if (!(newX > levelUpLeft && newX < levelUpLeft + levelUpWidth && newY > levelUpTop && newY < levelUpTop + levelUpHeight)) {
						levelUpRepeating = false;
						uiHandler.removeCallbacks(stepUpRepeatRunnable);
					}
				}
				if (countDownRepeating) {
					if (!(newX > countDownLeft && newX < countDownLeft + countDownWidth && newY > countDownTop && newY < countDownTop + countDownHeight)) {
						countDownRepeating = false;
						uiHandler.removeCallbacks(countDownRepeatRunnable);
					}
				}
				if (countUpRepeating) {
					if (newX > countUpLeft && newX < countUpLeft + countUpWidth && newY > countUpTop && newY < countUpTop + countUpHeight) {
						return true;
					}
					countUpRepeating = false;
					uiHandler.removeCallbacks(countUpRepeatRunnable);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				if (copyPending) {
					copyPending = false;
					uiHandler.removeCallbacks(copyCountRunnable);
				}
				if (levelDownRepeating) {
					levelDownRepeating = false;
					uiHandler.removeCallbacks(stepDownRepeatRunnable);
				}
				if (levelUpRepeating) {
					levelUpRepeating = false;
					uiHandler.removeCallbacks(stepUpRepeatRunnable);
				}
				if (countDownRepeating) {
					countDownRepeating = false;
					uiHandler.removeCallbacks(countDownRepeatRunnable);
				}
				if (countUpRepeating) {
					countUpRepeating = false;
					uiHandler.removeCallbacks(countUpRepeatRunnable);
				}
				// Unlike lifting a finger, a cancel drops the graph gesture without storing pan
				// and zoom. The saved base stays at the last completed gesture.
				if (pointerActive[pointerID]) {
					if (pointerOnGraph[pointerID]) {
						activePointerCount = 0;
						for (int i = 0; i < 20; i++) {
							if (pointerActive[i] && pointerOnGraph[i]) pointerActive[i] = false;
						}
					}
					pointerActive[pointerID] = false;
				}
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) { // further fingers
				pointerActive[pointerID] = false;
				pointerOnGraph[pointerID] = false;
				pointerIndices[pointerID] = pointerIndex;
				float newX = event.getX(pointerIndex);
				float newY = event.getY(pointerIndex);
				if (newY > graphTop && newY < graphTop + graphHeight && newX > graphLeft && newX < graphLeft + graphWidth) {
					// At most two fingers take part on the graph and a third is ignored. If the
					// first finger landed outside the graph, this one becomes finger 1.
					if (activePointerCount < 2) {
						pointerActive[pointerID] = true;
						pointerOnGraph[pointerID] = true;
						activePointerCount++;
						fingerNumbers[pointerID] = activePointerCount;
						if (activePointerCount == 1) {
							finger1StartX = finger1X = newX;
							finger1StartY = finger1Y = newY;
						} else {
							finger2StartX = finger2X = newX;
							finger2StartY = finger2Y = newY;
						}
					} else {
						pointerActive[pointerID] = false;
					}
				}
			}
		}

		// Always consuming the event keeps the rest of the gesture coming to this listener.
		return true;
	}
}
