/*
 * Turns magnetometer readings into a threshold counter with a live graph. onSensorChanged keeps
 * one sample per chosen period and can remove a running average. It hands the sample to
 * processSample, which smooths it, converts µT to Gauss if asked, counts crossings of a detection
 * level on the selected axis or the magnitude with a de-trigger distance, and writes 10000-slot
 * ring buffers. A worker thread started in onCreate runs computeLayout, createPaints and
 * loadBitmaps in that order, then sets loadingDone; until then the DrawView render thread shows a
 * loading screen, and afterwards it draws the graph, counter digits and bitmap buttons from the
 * shared fields each frame. onTouch hit-tests the same layout rectangles for buttons and graph
 * gestures, dialogs edit the settings that loadSettings restores in onCreate and saveSettings
 * stores in onPause, and ads start only after AdSettings reports initialization and consent is
 * resolved.
 */
package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.util.DisplayMetrics;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.google.ads.consent.ConsentForm;
import ads.AdSettings;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import ads.BannerRequest;
import ads.BannerSize;
import ads.BannerView;
import ads.BaseBannerView;
import java.net.MalformedURLException;
import java.net.URL;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import java.util.Locale;
import android.view.MotionEvent;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Receives both sensor events and touches, and shares its fields with the DrawView render thread,
 * which reads them every frame. The only coordination between the two is drawingInProgress and
 * drawEnabled, used when a graph gesture is committed.
 */
public class MainActivity extends Activity
		implements View.OnTouchListener, SensorEventListener {

	/**
	 * Set by initAds once the request configuration is in place; createAdLayout builds nothing
	 * until it is true. These ad flags are static, so they keep their values if the activity is
	 * created again in the same process.
	 */
	static boolean adsReady;
	static boolean adsEnabled;
	/**
	 * -1 at start, 0 when the consent form must be shown, 1 for personalized and 2 for
	 * non-personalized ads. checkConsent and chooseAdMode branch on it, and the revoke button in
	 * settings sets it back to 0.
	 */
	static int consentState = -1;
	/**
	 * Only read by showSettingsDialog, where together with adsLoaded and adsAllowed it decides
	 * whether the revoke button is visible.
	 */
	static boolean licenseValid = true;
	/**
	 * Set from the AdSettings.initialize callback; adsWaitRunnable polls it every 250 ms and moves
	 * on to checkConsent once it is true.
	 */
	static boolean adsLoaded;
	static boolean adsReady2;
	/**
	 * True once createAdLayout has built adContainer2. The revoke button clears it and drops the
	 * layout, so a new one is built after consent has been asked again.
	 */
	static boolean adLayoutAdded;
	/**
	 * Tracks whether adContainer2 is currently a child of adContainer. The ad view is removed
	 * before a dialog opens and added back only once when the dialog closes.
	 */
	static boolean adAttached;
	/**
	 * Root view set by onCreate. It holds fieldView and, when attached, the ad layout placed over
	 * the header strip that computeLayout reserves.
	 */
	static FrameLayout adContainer;

	// Average magnetic field values
	double averageZ;
	float metric1;
	float metric2;
	float metric3;
	float metric4;
	Bitmap bitmap1;
	float metric5;
	long timeMark1;
	float metric6;
	float metric7;
	float metric8;
	Bitmap bitmap2;
	float metric9;
	float metric10;
	float metric11;
	float metric12;
	Bitmap bitmap3;
	float metric13;
	float metric14;
	float metric15;
	float metric16;
	Bitmap bitmap4;
	float metric17;
	float metric18;
	float metric19;
	float metric20;
	Bitmap bitmap5;
	float metric21;
	float metric22;
	float metric23;
	Bitmap bitmap6;
	float metric24;
	float metric25;
	float metric26;
	Bitmap bitmap7;
	float metric27;
	float metric28;
	float metric29;
	Bitmap bitmap8;
	float metric30;
	float metric31;
	float metric32;
	Bitmap bitmap9;
	float metric33;
	float metric34;
	float metric35;
	Bitmap bitmap10;
	float metric36;
	float metric37;
	float metric38;
	float metric39;
	Bitmap bitmap11;
	int option1;
	float metric40;
	float metric41;
	float metric42;
	float metric43;
	float metric44;
	Bitmap bitmap12;
	float metric45;
	float metric46;
	float metric47;
	float metric48;
	float metric49;
	Bitmap bitmap13;
	float metric50;
	float metric51;
	float metric52;
	float metric53;
	float metric54;
	Bitmap bitmap14;
	// Magnetic field values
	float prevX;
	float metric55;
	float metric56;
	float metric57;
	float metric58;
	float metric59;
	Bitmap bitmap15;
	float prevY;
	float metric60;
	float metric61;
	float metric62;
	float metric63;
	float metric64;
	Bitmap bitmap16;
	float metric65;
	float prevZ;
	float metric66;
	float metric67;
	float metric68;
	float metric69;
	float metric70;
	Bitmap bitmap17;
	float metric71;
	long timeMark2;
	float metric72;
	float metric73;
	float metric74;
	float metric75;
	float metric76;
	Bitmap bitmap18;
	float metric77;
	float metric78;
	float metric79;
	float metric80;
	float metric81;
	float metric82;
	Bitmap bitmap19;
	long timeMark3;
	float metric83;
	Paint axisPaint;
	long timeMark4;
	float metric84;
	float metric85;
	float metric86;
	Bitmap bitmap20;
	long timeMark5;
	float metric87;
	Paint paint1;
	float metric88;
	float metric89;
	float metric90;
	Bitmap bitmap21;
	long timeMark6;
	Paint paint2;
	float metric91;
	float metric92;
	float metric93;
	Bitmap bitmap22;
	long timeMark7;
	float metric94;
	Paint paint3;
	float metric95;
	float metric96;
	Paint paint4;
	Bitmap bitmap23;
	int option2;
	float metric97;
	Paint paint5;
	float metric98;
	float metric99;
	Paint paint6;
	Bitmap bitmap24;
	long timeMark8;
	float metric100;
	Paint paint7;
	float metric101;
	float metric102;
	Paint paint8;
	Bitmap bitmap25;
	long timeMark9;
	float metric103;
	Paint paint9;
	float metric104;
	float metric105;
	Paint paint10;
	Bitmap bitmap26;
	float metric106;
	Paint paint11;
	float metric107;
	float metric108;
	Paint paint12;
	Bitmap bitmap27;
	float metric109;
	Paint paint13;
	float metric110;
	float metric111;
	Paint paint14;
	Bitmap bitmap28;
	float metric112;
	Paint paint15;
	float metric113;
	float metric114;
	Paint paint16;
	Bitmap bitmap29;
	float metric115;
	Paint paint17;
	float metric116;
	float metric117;
	Paint paint18;
	Bitmap bitmap30;
	float metric118;
	Paint paint19;
	boolean stateFlag1;
	float metric119;
	float metric120;
	Paint paint20;
	Bitmap bitmap31;
	float metric121;
	long timeMark10;
	float metric122;
	float metric123;
	Paint paint21;
	Bitmap bitmap32;
	RelativeLayout adContainer2;
	SoundPool soundPool;
	float metric124;
	boolean stateFlag2;
	float metric125;
	float metric126;
	Paint paint22;
	Bitmap bitmap33;
	float metric127;
	long timeMark11;
	float metric128;
	float metric129;
	Paint paint23;
	Bitmap bitmap34;
	boolean stateFlag3;
	float metric130;
	float metric131;
	Paint paint24;
	Bitmap bitmap35;
	long timeMark12;
	float metric132;
	float metric133;
	Paint paint25;
	Bitmap bitmap36;
	boolean stateFlag4;
	float metric134;
	float metric135;
	Paint paint26;
	Bitmap bitmap37;
	long timeMark13;
	float metric136;
	float metric137;
	Paint paint27;
	Bitmap bitmap38;
	int option3;
	boolean stateFlag5;
	float metric138;
	float metric139;
	Paint paint28;
	Bitmap bitmap39;
	long timeMark14;
	float metric140;
	float metric141;
	Paint paint29;
	Bitmap bitmap40;
	Sensor magneticSensor;
	SharedPreferences preferences;
	boolean rangeLowCenterFlash;
	float metric142;
	float metric143;
	Paint paint30;
	SensorManager sensorManager;
	Canvas canvas;
	long rangeLowFlashTime;
	float metric144;
	float metric145;
	Paint paint31;
	float metric146;
	DrawView fieldView;
	float metric147;
	boolean rangeHighCenterFlash;
	float metric148;
	float metric149;
	Paint paint32;
	float metric150;
	Thread workerThread;
	float metric151;
	long rangeHighFlashTime;
	float metric152;
	float metric153;
	Paint paint33;
	int option4;
	float metric154;
	boolean reading8Done;
	float metric155;
	float metric156;
	Paint paint34;
	String sensorName;
	float metric157;
	long countDownFlashTime;
	float metric158;
	float metric159;
	Paint paint35;
	private ConsentForm consentForm;
	float metric160;
	long timeMark15;
	boolean centerFlash;
	float metric161;
	float metric162;
	Paint paint36;
	String sensorVendor;
	long timeMark16;
	long timeMark17;
	long centerFlashTime;
	float metric163;
	float metric164;
	Paint paint37;
	boolean stateFlag6;
	float metric165;
	float metric166;
	Paint paint38;
	long timeMark18;
	Bitmap bitmap41;
	long timeMark19;
	float metric167;
	float metric168;
	Paint paint39;
	/**
	 * Exponential running averages of the raw readings in µT. They are seeded with the first
	 * reading after a reset and move 1% toward each accepted reading; AC coupling subtracts them.
	 */
	double averageX;
	float metric169;
	float metric170;
	float metric171;
	float metric172;
	Bitmap bitmap42;
	double averageY;
	float metric173;
	float metric174;
	float metric175;
	float metric176;
	Bitmap bitmap43;

	/**
	 * Checked by the info and settings dismiss listeners before they rebuild or reattach the ad
	 * layout.
	 */
	boolean adsAllowed = true;
	boolean stateFlag7 = false;
	boolean stateFlag8 = true;
	boolean stateFlag9 = false;
	boolean stateFlag10 = false;
	boolean stateFlag11 = false;
	boolean adsSuppressed = false;
	boolean adsRemoved = false;
	/**
	 * Mirrors the FLAG_KEEP_SCREEN_ON window flag. onCreate applies it from the stored setting,
	 * and the settings checkbox adds or clears the flag as soon as it changes.
	 */
	boolean keepScreenOn = true;
	boolean stateFlag12 = false;
	/**
	 * Number of samples processSample has taken since the last reset. At zero it makes the next
	 * sample reseed the averages and extremes; it also gates smoothing, measures the de-trigger
	 * distance and limits how many ring slots drawFrame reads.
	 */
	long sampleCount = 0L;
	float offset = 0.0f;
	boolean stateFlag13 = true;
	boolean stateFlag14 = true;
	boolean stateFlag15 = true;
	boolean stateFlag16 = false;
	/**
	 * When true, every stored and displayed field value is in Gauss (µT times 0.01), and the
	 * detection level limits become ±10000 instead of ±1000000. scaleForUnits converts the stored
	 * values when it changes.
	 */
	boolean useGauss = false;
	long timeMark20 = 0L;
	/**
	 * Trace visibility flags for X, Y, Z and magnitude. Selecting an axis by touch or in the
	 * detection dialog turns its flag on, and the column toggles refuse to hide the selected axis.
	 */
	boolean drawX = true;
	boolean drawY = true;
	boolean drawZ = true;
	boolean drawR = true;
	/**
	 * Cleared by the touch handler while it commits a graph gesture; drawFrame skips all graph
	 * drawing while it is false.
	 */
	boolean drawEnabled = true;
	/**
	 * Axis whose value is counted: 0 X, 1 Y, 2 Z, 3 magnitude, so the default 2 counts on Z. Any
	 * other value makes processSample test 0.
	 */
	int selectedAxis = 2;
	boolean stateFlag17 = true;
	// Smoothed magnetic field values
	float filteredX = 0.0f;
	float filteredY = 0.0f;
	float filteredZ = 0.0f;
	boolean stateFlag18 = false;
	float metric177 = 0.0f;
	float metric178 = 0.0f;
	float metric179 = 0.0f;
	long lastDisplayTime = 0L;
	boolean stateFlag19 = false;
	/**
	 * Counting threshold in the current unit. The buttons step it by 2 µT or 0.02 Gauss and keep
	 * it within ±1000000 µT or ±10000 Gauss.
	 */
	float detectionLevel = 10.0f;
	float minX = 0.0f;
	float minY = 0.0f;
	float minZ = 0.0f;
	float maxX = 0.0f;
	float maxY = 0.0f;
	float maxZ = 0.0f;
	float minR = 0.0f;
	float minS = 0.0f;
	float minMagnitude = 0.0f;
	float maxR = 0.0f;
	float maxS = 0.0f;
	float maxMagnitude = 0.0f;
	float lastX = 0.0f;
	float lastY = 0.0f;
	float lastZ = 0.0f;
	float lastMagnitude = 0.0f;
	float lastR = 0.0f;
	float lastS = 0.0f;

	// Magnetic field values array
	float[] historyX = new float[10000];
	float[] historyY = new float[10000];
	float[] historyZ = new float[10000];
	float[] historyMagnitude = new float[10000];
	float[] timeDeltas = new float[10000];
	/**
	 * Next slot of the 10000-entry history rings and of the mark arrays. processSample writes
	 * there and advances it modulo 10000, so the newest sample sits at writeIndex - 1, wrapping to
	 * 9999.
	 */
	int writeIndex = 0;

	// Arrays for magnetic field values
	float[] recentX = new float[100];
	float[] recentY = new float[100];
	float[] recentZ = new float[100];

	// Arrays for the timestamps of the samples
	long[] recentEventTimes = new long[100];
	long[] recentSystemTimes = new long[100];

	// Index for the arrays
	int recentIndex = 0;

	/**
	 * True while drawFrame runs on the render thread. The touch handler sleeps in 1 ms steps until
	 * it is false before it rewrites the view-window fields.
	 */
	boolean drawingInProgress = false;

	// Variables for sound
	int clickDownSoundId = 0;
	/**
	 * SoundPool ids stay 0 until load returns an id, and every play call checks for 0 and for
	 * soundEnabled first.
	 */
	int clickSoundId = 0;
	int errorSoundId = 0;
	float startVolume = 1.0f;
	float clickVolume = 1.0f;
	/**
	 * Lower volume for the error sound played when a button is pressed at its limit.
	 */
	float errorVolume = 0.15f;
	boolean soundEnabled = true;

	Boolean boxedFlag;
	Boolean boxedFlagCopy = boxedFlag = Boolean.FALSE;
	/**
	 * Progress counter for the loading arc. The worker thread adds 3 around layout and paint setup
	 * and loadBitmaps adds 43, for a total equal to totalBitmapCount, 46.
	 */
	int loadedBitmapCount = 0;
	int sampleLimit = 46;
	/**
	 * Index into frequencyLabels and frequencyPeriods, from 0 to 11. The default 6 is 50 Hz, a
	 * 20000000 ns period, which matches the initial value of defaultInterval.
	 */
	int frequencyIndex = 6;
	String[] frequencyLabels = {"0.5 Hz", "1 Hz", "2 Hz", "5 Hz", "10 Hz", "20 Hz", "50 Hz", "100 Hz", "200 Hz",
			"500 Hz", "1 kHz", "2 kHz"};
	// Periods in nanoseconds matching frequencyLabels
	int[] frequencyPeriods = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000,
			10000000, 5000000, 2000000, 1000000, 500000};
	/**
	 * Sampling period in sensor-time nanoseconds. It is set from frequencyPeriods[frequencyIndex]
	 * in onCreate and on each frequency button press.
	 */
	int defaultInterval = 20000000;
	float metric180 = 0.0f;
	float metric181 = 0.0f;
	float metric182 = 0.0f;
	float metric183 = 0.0f;
	/**
	 * How many samples back from the newest the right edge of the graph sits. drawFrame recomputes
	 * it each frame and resets it to 0 unless calibrating is set.
	 */
	int currentIndex = 0;
	int option5 = 0;
	/**
	 * Window width in samples at the start of a graph gesture. drawFrame multiplies it by the
	 * pinch scale into windowSize, and the touch handler copies windowSize back here when a
	 * gesture ends.
	 */
	int bufferLength = 200;
	/**
	 * Number of samples spread across the graph width; drawFrame clamps it to 10 through 2000.
	 */
	int windowSize = 200;
	/**
	 * The counter shown by the digit bitmaps. resetData sets it to 0, it is stored as
	 * CounterCount, and settings can edit it up to 90000000.
	 */
	long countValue = 0L;
	/**
	 * True from the sample that crosses the level until the value returns across it after the
	 * de-trigger distance; no new count can start while it is set.
	 */
	boolean countActive = false;
	/**
	 * sampleCount at the moment the current count started, the reference point for the de-trigger
	 * distance.
	 */
	long lastCountStart = 0L;
	/**
	 * Number of samples after a count during which a return across the level is ignored, from 0 to
	 * 100000.
	 */
	int deTriggerReadings = 0;
	boolean stateFlag20 = true;
	boolean stateFlag21 = false;
	boolean stateFlag22 = false;
	int maxGraphHeight = 800;
	boolean graphVisible = true;
	boolean stateFlag23 = false;
	String clipboardText = "";
	boolean stateFlag24 = false;
	boolean stateFlag25 = false;
	boolean stateFlag26 = false;
	boolean stateFlag27 = false;
	/**
	 * Touch state indexed by pointer ID, with 20 slots. pointerOnGraph and fingerNumbers further
	 * down use the same indexing.
	 */
	boolean[] pointerActive = new boolean[20];
	int[] pointerIds = new int[20];
	boolean[] pointerHandled = new boolean[20];
	int[] pointerTargets = new int[20];
	int activePointerCount = 0;
	float metric184 = 0.0f;
	long timeMark21 = 0L;
	long timeMark22 = 0L;
	boolean stateFlag28 = true;
	float[] bufferValues = new float[10000];
	boolean[] bufferFlags = new boolean[10000];
	boolean[] bufferMarks = new boolean[10000];
	int[] bufferCounts = new int[10000];
	boolean stateFlag29 = false;
	boolean stateFlag30 = false;
	boolean stateFlag31 = false;
	boolean stateFlag32 = false;
	boolean stateFlag33 = false;

	/**
	 * Carries the ad startup chain: the adsWaitRunnable polling and the delayed addViewRunnable.
	 */
	final Handler mainHandler = new Handler();
	// Polls until ads are loaded, then checks consent
	Runnable adsWaitRunnable = new Runnable() {
		@Override
		public void run() {
			if (adsLoaded) {
				// checkConsent is reached only once, because the runnable stops reposting itself
				// as soon as adsLoaded is true.
				checkConsent();
			}
			else mainHandler.postDelayed(adsWaitRunnable, 250);
		}
	};
	/**
	 * Posted 20 ms after initAds. It builds and attaches the ad layout only while no info or
	 * settings dialog is open, and it does not repost; with a dialog open, that dialog's dismiss
	 * listener does the same work instead.
	 */
	Runnable addViewRunnable = new Runnable() {

		@Override
		public void run() {
			if (!infoDialogShowing && !settingsDialogShowing) {
				if (!adLayoutAdded) {
					createAdLayout();
				}
				if (adLayoutAdded && !adAttached) {
					adContainer.addView(adContainer2);
					adAttached = true;
				}
			}
		}
	};
	/**
	 * Carries the press-and-hold repeats and the delayed copy. The touch handler posts them and
	 * removes them on release, slide-off or cancel.
	 */
	final Handler uiHandler = new Handler();
	/**
	 * Runs 1000 ms after a press on the counter digits unless the finger lifts or slides off
	 * first. It puts the count text on the clipboard and confirms with a toast at the top of the
	 * screen.
	 */
	Runnable copyCountRunnable = new Runnable() {
		@Override
		public void run() {

			clipboardText = "Count = " + String.valueOf(countValue);
			if (clipboardText.length() < 1) {
				clipboardText = " ";
			}
			ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
			ClipData clip = ClipData.newPlainText("Counter Value", clipboardText);
			clipboard.setPrimaryClip(clip);
			Toast toast = Toast.makeText(MainActivity.this, "\"" + clipboardText
					+ "\" copied to clipboard", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	};
	/**
	 * First posted 500 ms after the level-down button is pressed, then reposts itself every 100 ms
	 * while the finger stays on the button. canDecrease is judged before the step, so the step
	 * that reaches the limit still reposts, and the next run plays the error sound and ends the
	 * chain. For example, at -9999.99 Gauss one step clamps to -10000 and the run after that
	 * stops.
	 */
	Runnable stepDownRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			boolean canDecrease = false;
			if (useGauss) {
				canDecrease = !(detectionLevel <= -10000.0f);
				detectionLevel -= 0.02;
				if (detectionLevel < -10000.0f) {
					detectionLevel = -10000.0f;
				}
			} else {
				canDecrease = !(detectionLevel <= -1000000.0f);
				detectionLevel -= 2.0;
				if (detectionLevel < -1000000.0f) {
					detectionLevel = -1000000.0f;
				}
			}
			if (canDecrease) {
				uiHandler.postDelayed(stepDownRepeatRunnable, 100);
				// Refreshing the press time keeps the button drawn pressed, because the frame loop
				// releases it 250 ms after the last step.
				levelDownTime = System.currentTimeMillis();
				levelDownPressed = true;
				if (clickSoundId != 0 && soundEnabled) {
					soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
			} else {
				if (errorSoundId != 0 && soundEnabled) {
					soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1.0f);
				}
			}
		}
	};
	/**
	 * Mirror of the step-down repeat. It steps up by 0.02 Gauss or 2 µT every 100 ms, clamps at
	 * 10000 Gauss or 1000000 µT, and stops with the error sound once the level was already at the
	 * limit.
	 */
	Runnable stepUpRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			boolean canIncrease = false;
			if (useGauss) {
				canIncrease = !(detectionLevel >= 10000.0f);
				detectionLevel += 0.02;
				if (detectionLevel > 10000.0f) {
					detectionLevel = 10000.0f;
				}
			} else {
				canIncrease = !(detectionLevel >= 1000000.0f);
				detectionLevel += 2.0;
				if (detectionLevel > 1000000.0f) {
					detectionLevel = 1000000.0f;
				}
			}
			if (canIncrease) {
				uiHandler.postDelayed(stepUpRepeatRunnable, 100);
				levelUpTime = System.currentTimeMillis();
				levelUpPressed = true;
				if (clickSoundId != 0 && soundEnabled) {
					soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
			} else {
				if (errorSoundId != 0 && soundEnabled) {
					soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1.0f);
				}
			}
		}
	};
	/**
	 * Repeats the readings minus button every 100 ms while it is held. At 0 it plays the error
	 * sound and does not repost, so 0 is the floor.
	 */
	Runnable countDownRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (deTriggerReadings > 0) {
				deTriggerReadings--;
				uiHandler.postDelayed(countDownRepeatRunnable, 100);
				countDownTime = System.currentTimeMillis();
				readingsDecPressed = true;
				if (clickSoundId != 0 && soundEnabled) {
					soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
			} else {
				if (errorSoundId != 0 && soundEnabled) {
					soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1.0f);
				}
			}
		}
	};
	/**
	 * Repeats the readings plus button every 100 ms. The check comes before the increment, so the
	 * value stops at 100000.
	 */
	Runnable countUpRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (deTriggerReadings < 100000) {
				uiHandler.postDelayed(countUpRepeatRunnable, 100);
				countUpTime = System.currentTimeMillis();
				readingsIncPressed = true;
				deTriggerReadings++;
				if (clickSoundId != 0 && soundEnabled) {
					soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
			} else {
				if (errorSoundId != 0 && soundEnabled) {
					soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1.0f);
				}
			}
		}
	};

	// Limits ad content to the "G" rating before showing ads
	private void initAds() {
		AdSettings.setRequestConfiguration(
				AdSettings.getRequestConfiguration().toBuilder().setMaxAdContentRating("G").build());
		adsReady = true;
		// The attach goes through addViewRunnable, which does nothing while a dialog is open.
		mainHandler.postDelayed(addViewRunnable, 20);
	}

	/**
	 * Order matters here. Screen metrics are read before startWorkerThread because computeLayout
	 * on the worker thread sizes everything from them, and resetData runs before loadSettings so
	 * the stored CounterCount replaces the zero that resetData writes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		densityDpi = metrics.densityDpi;
		resetData();
		loadSettings();
		// The sampling period follows the restored speed index rather than the field default.
		defaultInterval = frequencyPeriods[frequencyIndex];
		if (keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Up to four sounds can overlap on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		clickDownSoundId = soundPool.load(this, R.raw.click_down, 1);
		clickSoundId = soundPool.load(this, R.raw.click, 1);
		errorSoundId = soundPool.load(this, R.raw.error, 1);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Without a magnetic sensor no listener is registered, and the info dialog reports the
		// sensor as not detected.
		sensorAvailable = magneticSensor != null;
		readSensorInfo();
		// The render view is created before its layout exists; its thread shows the loading screen
		// until the worker thread sets loadingDone.
		fieldView = new DrawView();
		fieldView.setOnTouchListener(this);
		adContainer = new FrameLayout(this);
		adContainer.addView(fieldView);
		setContentView(adContainer);
		// Layout, paints and bitmaps are prepared off the UI thread, and onTouch ignores touches
		// until this work has finished.
		startWorkerThread();
		// Start time for the loading arc, which takes at least 800 ms to sweep.
		initMillis = System.currentTimeMillis();
		// The callback only raises adsLoaded; adsWaitRunnable, posted next, notices the flag and
		// continues with consent.
		AdSettings.initialize(this, new Runnable() {
			@Override
			public void run() {
				adsLoaded = true;
			}
		});
		mainHandler.post(adsWaitRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers at the fastest rate the sensor offers; onSensorChanged then thins events down
		// to the chosen period.
		if (sensorAvailable) sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
		// Starts a new render thread each time the activity resumes.
		fieldView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pause() blocks until the render thread leaves its loop, and settings are saved on every
		// pause.
		sensorManager.unregisterListener(this);
		fieldView.pause();
		saveSettings();
	}

	// Takes one sample every defaultInterval ns of sensor time; AC coupling removes the running average.
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events are dropped while paused and while less than one period has passed since the last
		// scheduled sample. With a 20 ms period and the last sample scheduled at 20 ms, an event
		// at 30 ms is dropped, an event at 41 ms is taken and moves the schedule to 40 ms, and one
		// at 65 ms, two periods or more late, restarts the schedule at 65 ms. lastSampleTime
		// starts at 0, so the first event always restarts it.
		if (paused || event.timestamp - lastSampleTime < defaultInterval) return;
		// stays on the period's schedule; after a gap of two periods or more it starts again from this event
		lastSampleTime = event.timestamp - lastSampleTime < 2L * defaultInterval ? lastSampleTime + defaultInterval : event.timestamp;
		// After a reset sampleCount is 0, so the averages restart from the current reading instead
		// of drifting in from old values.
		if (sampleCount == 0L) {
			averageX = event.values[0];
			averageY = event.values[1];
			averageZ = event.values[2];
		}
		// Each accepted reading pulls the average 1% of the way toward it, a time constant of
		// about 100 samples, or 2 s at 50 Hz. The averages stay in µT because they are taken
		// before processSample converts to Gauss.
		averageX += (event.values[0] - averageX) * 0.01;
		averageY += (event.values[1] - averageY) * 0.01;
		averageZ += (event.values[2] - averageZ) * 0.01;
		fieldX = event.values[0];
		fieldY = event.values[1];
		fieldZ = event.values[2];
		// AC coupling keeps only the deviation from the running average, so a steady field reads
		// near zero.
		if (acCoupling) {
			fieldX -= averageX;
			fieldY -= averageY;
			fieldZ -= averageZ;
		}
		eventTime = event.timestamp;
		// The first timestamp after a reset anchors timeDeltas and the sample-rate estimate.
		if (!timestampsValid) {
			firstTimestamp = eventTime;
			timestampsValid = true;
		}
		processSample();
		// processSample has already counted this sample, so sampleCount - 1 intervals span the
		// time since the first one; 51 samples over 1000000000 ns give 50 Hz.
		if (eventTime > firstTimestamp) sampleRate = (sampleCount - 1) * 1e9f / (eventTime - firstTimestamp);
	}

    /**
     * Screen density from onCreate; computeLayout turns it into the graph margin, 11 px per 160
     * dpi.
     */
    float densityDpi;
    /**
     * Size of the 960 by 1600 design area on screen. computeLayout keeps its aspect, so
     * bgWidth/960 equals bgHeight/1600 and every design coordinate scales by the same factor.
     */
    float backgroundWidth;
    float lowerRowThirdButtonX;
    float iconHeight;
    float headerLeft;
    float backgroundHeight;
    float lowerRowThirdButtonY;
    float iconLeft;
    float headerBottom;
    float topLeftButtonWidth;
    float bottomRowThirdButtonWidth;
    float iconTop;
    float headerRight;
    float topLeftButtonHeight;
    float bottomRowThirdButtonHeight;
    float elapsedTextX;
    float headerTop;
    float topLeftButtonX;
    float bottomRowThirdButtonX;
    float elapsedTextY;
    float topLeftButtonY;
    float bottomRowThirdButtonY;
    float elapsedTextLowerY;
    float topRightButtonWidth;
    float bottomRowFourthButtonWidth;
    float elapsedTextSize;
    float topRightButtonHeight;
    float bottomRowFourthButtonHeight;
    float noteTextX;
    float topRightButtonX;
    float bottomRowFourthButtonX;
    float noteTextY;
    float topRightButtonY;
    float bottomRowFourthButtonY;
    float smallTextX;
    float centerLeftButtonWidth;
    float lowerRowFirstButtonWidth;
    float smallTextY;
    float plotLeft;
    float centerLeftButtonHeight;
    float lowerRowFirstButtonHeight;
    float smallTextSize;
    float innerPlotTop;
    float centerLeftButtonX;
    float lowerRowFirstButtonX;
    /**
     * Display panel inside the background, where the graph, bars and value labels are drawn;
     * computeLayout sets it as fractions of the background.
     */
    float displayTop;
    float plotWidth;
    float centerLeftButtonY;
    float lowerRowFirstButtonY;
    float displayLeft;
    float innerPlotHeight;
    float centerRightButtonWidth;
    float lowerRowSecondButtonWidth;
    float displayWidth;
    float plotTop;
    float centerRightButtonHeight;
    float lowerRowSecondButtonHeight;
    float displayHeight;
    float traceTop;
    float centerRightButtonX;
    float lowerRowSecondButtonX;
    /**
     * Graph rectangle used both for drawing and for touch hit-tests. computeLayout sets a first
     * value from the display margin, and drawFrame replaces graphTop and graphHeight each frame
     * with the trace or plot rectangle.
     */
    float graphTop;
    float plotHeight;
    float centerRightButtonY;
    float lowerRowSecondButtonY;
    float graphLeft;
    float traceHeight;
    float upperRowFirstButtonWidth;
    float bottomRowFirstButtonWidth;
    float graphWidth;
    Paint darkRedPaint;
    float upperRowFirstButtonHeight;
    float bottomRowFirstButtonHeight;
    float graphHeight;
    Paint darkGreenPaint;
    float upperRowFirstButtonX;
    float bottomRowFirstButtonX;
    float graphBottom;
    Paint darkBluePaint;
    float upperRowFirstButtonY;
    float bottomRowFirstButtonY;
    float displayMargin;
    float xValueX;
    Paint darkYellowPaint;
    float upperRowSecondButtonWidth;
    float bottomRowSecondButtonWidth;
    Paint bxLabelPaint;
    float yValueX;
    Paint darkMagentaPaint;
    float upperRowSecondButtonHeight;
    float bottomRowSecondButtonHeight;
    Paint byLabelPaint;
    float zValueX;
    Paint darkCyanPaint;
    float upperRowSecondButtonX;
    float bottomRowSecondButtonX;
    Paint bzLabelPaint;
    float magValueX;
    Paint gridPaint;
    float upperRowSecondButtonY;
    float bottomRowSecondButtonY;
    Paint bMagLabelPaint;
    float xValueY;
    float upperRowThirdButtonWidth;
    float infoTextX;
    Paint dimPaint;
    float yValueY;
    Paint axisLabelPaint;
    float upperRowThirdButtonHeight;
    float infoTextY;
    Paint orangeOutlinePaint;
    float zValueY;
    Paint whiteLabelPaint;
    float upperRowThirdButtonX;
    float infoTextSize;
    Paint highlightPaint;
    float magValueY;
    Paint fillPaint;
    float upperRowThirdButtonY;
    float buttonWidth;
    Paint elapsedLabelPaint;
    float dimensionTextSize;
    Paint graphPaint;
    float upperRowFourthButtonWidth;
    float buttonHeight;
    Paint elapsedValuePaint;
    float frequencyTextScale;
    float upperRowFourthButtonHeight;
    float buttonTop;
    Paint frequencyLabelPaint;
    float axisLabelLeft;
    float upperRowFourthButtonX;
    float buttonFrameTop;
    Paint smallTextPaint;
    float axisLabelRight;
    float upperRowFourthButtonY;
    float buttonFrameHeight;
    Paint cyanLinePaint;
    float middleRowFirstButtonWidth;
    float buttonFrameWidth;
    Paint alarmPaint;
    float middleRowFirstButtonHeight;
    float xButtonLeft;
    Paint paintBxUnselected;
    float middleRowFirstButtonX;
    float xColumnLeft;
    Paint paintBxSelected;
    float middleRowFirstButtonY;
    float yButtonLeft;
    Paint paintByUnselected;
    float middleRowSecondButtonWidth;
    float yColumnLeft;
    Paint paintBySelected;
    float middleRowSecondButtonHeight;
    float zButtonLeft;
    Paint paintBzUnselected;
    float middleRowSecondButtonX;
    float zColumnLeft;
    Paint paintBzSelected;
    float middleRowSecondButtonY;
    float magButtonLeft;
    Paint magHighlightPaint;
    float quarterScreenWidth;
    float middleRowThirdButtonWidth;
    float magColumnLeft;
    Paint magLinePaintAlt;
    float thirtyPercentScreenWidth;
    float middleRowThirdButtonHeight;
    float selectionOffset;
    Paint needlePaint;
    float halfScreenWidth;
    float middleRowThirdButtonX;
    float currentSelectionOffset;
    Paint paintDimText;
    float centerScreenX;
    float middleRowThirdButtonY;
    float xColumnCenter;
    Paint paintBxText;
    float middleRowFourthButtonWidth;
    float columnLabelY;
    Paint paintByText;
    float middleRowFourthButtonHeight;
    float barTextSize;
    Paint paintBzText;
    float middleRowFourthButtonX;
    float yColumnCenter;
    Paint paintBMagText;
    float middleRowFourthButtonY;
    float zColumnCenter;
    Paint borderPaint;
    float screenWidth;
    /**
     * Top of the design area on screen: just below the header when the height limits the fit, or
     * centred in the space below the header when the width does.
     */
    float contentTopY;
    float lowerRowThirdButtonWidth;
    float magColumnCenter;
    float screenHeight;
    /**
     * Left edge of the design area; it is nonzero only when the height limits the fit and the area
     * is centred horizontally.
     */
    float backgroundX;
    float lowerRowThirdButtonHeight;
    float iconWidth;

    /**
     * When true, the value labels are drawn and the graph uses the shorter trace rectangle beneath
     * them.
     */
    boolean showAccValues = true;
    /**
     * Set by the AC button and cleared by the DC button; onSensorChanged subtracts the running
     * averages while it is set.
     */
    boolean acCoupling = false;

    /**
     * Text sizes here come from elapsedTextSize, infoTextSize, smallTextSize, dimensionTextSize,
     * barTextSize and frequencyTextScale, which computeLayout sets. Call computeLayout first, or
     * every text paint gets a size of 0.
     */
    private void createPaints() {

        elapsedLabelPaint = new Paint();
        elapsedLabelPaint.setColor(Color.argb(180, 200, 200, 200));
        elapsedLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        elapsedLabelPaint.setTextSize(elapsedTextSize);
        elapsedLabelPaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.rgb(100, 100, 100));

        elapsedValuePaint = new Paint();
        elapsedValuePaint.setColor(Color.rgb(200, 200, 175));
        elapsedValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        elapsedValuePaint.setTextSize(elapsedTextSize);
        elapsedValuePaint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.rgb(50, 50, 50));

        // Stroke for the detection level line in drawFrame.
        orangeOutlinePaint = new Paint();
        orangeOutlinePaint.setColor(Color.rgb(253, 184, 31));
        orangeOutlinePaint.setStyle(Paint.Style.STROKE);
        orangeOutlinePaint.setStrokeWidth(2);

        // Its alpha of 110 fades the button bitmaps drawn through it, which marks buttons that are
        // at their limit.
        disabledPaint = new Paint();
        disabledPaint.setColor(Color.argb(110, 255, 255, 255));

        frequencyLabelPaint = new Paint();
        frequencyLabelPaint.setColor(Color.rgb(32, 28, 2));
        frequencyLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        frequencyLabelPaint.setTextSize(infoTextSize);
        frequencyLabelPaint.setStrokeWidth(1);

        smallTextPaint = new Paint();
        smallTextPaint.setColor(Color.rgb(32, 28, 2));
        smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        smallTextPaint.setTextSize(smallTextSize);
        smallTextPaint.setStrokeWidth(1);

        cyanLinePaint = new Paint();
        cyanLinePaint.setColor(Color.rgb(55, 170, 200));
        cyanLinePaint.setStyle(Paint.Style.STROKE);
        cyanLinePaint.setStrokeWidth(3);

        // Bright and dim outline pairs for each axis. drawFrame draws overlay segments outside a
        // count with the bright one and segments inside an active count with the dim one, and
        // drawBars outlines the selected bar with the bright one.
        paintBxSelected = new Paint();
        paintBxSelected.setColor(Color.rgb(255, 90, 90));
        paintBxSelected.setStyle(Paint.Style.STROKE);

        paintBxSelected.setStrokeWidth(3);
        paintBxUnselected = new Paint();
        paintBxUnselected.setColor(Color.rgb(155, 90, 90));
        paintBxUnselected.setStyle(Paint.Style.STROKE);

        paintBxUnselected.setStrokeWidth(3);
        paintBySelected = new Paint();
        paintBySelected.setColor(Color.rgb(90, 255, 90));
        paintBySelected.setStyle(Paint.Style.STROKE);

        paintBySelected.setStrokeWidth(3);
        paintByUnselected = new Paint();
        paintByUnselected.setColor(Color.rgb(90, 155, 90));
        paintByUnselected.setStyle(Paint.Style.STROKE);

        paintByUnselected.setStrokeWidth(3);
        paintBzSelected = new Paint();
        paintBzSelected.setColor(Color.rgb(90, 90, 255));
        paintBzSelected.setStyle(Paint.Style.STROKE);

        paintBzSelected.setStrokeWidth(3);
        paintBzUnselected = new Paint();
        paintBzUnselected.setColor(Color.rgb(90, 90, 155));
        paintBzUnselected.setStyle(Paint.Style.STROKE);

        paintBzUnselected.setStrokeWidth(3);
        magLinePaintAlt = new Paint();
        magLinePaintAlt.setColor(Color.rgb(255, 255, 90));
        magLinePaintAlt.setStyle(Paint.Style.STROKE);

        magLinePaintAlt.setStrokeWidth(3);
        magHighlightPaint = new Paint();
        magHighlightPaint.setColor(Color.rgb(155, 155, 90));
        magHighlightPaint.setStyle(Paint.Style.STROKE);

        magHighlightPaint.setStrokeWidth(3);
        // Fill for the circles drawFrame places where a count started.
        alarmPaint = new Paint();
        alarmPaint.setColor(Color.rgb(255, 50, 55));
        alarmPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        alarmPaint.setStrokeWidth(2);

        // Grey fill for the bars of hidden axes in drawBars.
        needlePaint = new Paint();
        needlePaint.setColor(Color.rgb(90, 90, 90));
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setStrokeWidth(1);

        // borderPaint is created again further down with a 2 px grey stroke, and that later paint
        // is the one drawFrame uses for the graph frame.
        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(140, 140, 140));
        borderPaint.setStrokeWidth(1);
        borderPaint.setStyle(Paint.Style.STROKE);

        // Value label paint for hidden axes; the four paints that follow colour the labels of
        // visible axes.
        dimPaint = new Paint();
        dimPaint.setStrokeWidth(1);
        dimPaint.setColor(Color.rgb(100, 100, 100));
        dimPaint.setTextSize((int) dimensionTextSize);
        dimPaint.setTextAlign(Paint.Align.CENTER);

        bxLabelPaint = new Paint();
        bxLabelPaint.setStrokeWidth(1);
        bxLabelPaint.setColor(Color.rgb(255, 100, 100));
        bxLabelPaint.setTextSize((int) dimensionTextSize);
        bxLabelPaint.setTextAlign(Paint.Align.CENTER);

        byLabelPaint = new Paint();
        byLabelPaint.setStrokeWidth(1);
        byLabelPaint.setColor(Color.rgb(100, 255, 100));
        byLabelPaint.setTextSize((int) dimensionTextSize);
        byLabelPaint.setTextAlign(Paint.Align.CENTER);

        bzLabelPaint = new Paint();
        bzLabelPaint.setStrokeWidth(1);
        bzLabelPaint.setColor(Color.rgb(100, 100, 255));
        bzLabelPaint.setTextSize((int) dimensionTextSize);
        bzLabelPaint.setTextAlign(Paint.Align.CENTER);

        bMagLabelPaint = new Paint();
        bMagLabelPaint.setStrokeWidth(1);
        bMagLabelPaint.setColor(Color.rgb(255, 255, 100));
        bMagLabelPaint.setTextSize((int) dimensionTextSize);
        bMagLabelPaint.setTextAlign(Paint.Align.CENTER);

        paintBxText = new Paint();
        paintBxText.setStrokeWidth(1);
        paintBxText.setColor(Color.rgb(255, 100, 100));
        // barTextSize is the text size of the bar labels. It is 5.5% of the display
        // height, the same as dimensionTextSize.
        paintBxText.setTextSize((int) barTextSize);
        paintBxText.setTextAlign(Paint.Align.CENTER);

        paintByText = new Paint();
        paintByText.setStrokeWidth(1);
        paintByText.setColor(Color.rgb(100, 255, 100));
        paintByText.setTextSize((int) barTextSize);
        paintByText.setTextAlign(Paint.Align.CENTER);

        paintBzText = new Paint();
        paintBzText.setStrokeWidth(1);
        paintBzText.setColor(Color.rgb(100, 100, 255));
        paintBzText.setTextSize((int) barTextSize);
        paintBzText.setTextAlign(Paint.Align.CENTER);

        paintBMagText = new Paint();
        paintBMagText.setStrokeWidth(1);
        paintBMagText.setColor(Color.rgb(255, 255, 100));
        paintBMagText.setTextSize((int) barTextSize);
        paintBMagText.setTextAlign(Paint.Align.CENTER);

        // Near-black text for the bar names of hidden axes, drawn over the grey bar.
        paintDimText = new Paint();
        paintDimText.setStrokeWidth(1);
        paintDimText.setColor(Color.rgb(20, 20, 20));
        paintDimText.setTextSize((int) barTextSize);
        paintDimText.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(100, 100, 100));

        // Fill and trace colours for each axis: drawBars fills bars with them and drawFrame draws
        // the traces with them.
        darkRedPaint = new Paint();
        darkRedPaint.setStrokeWidth(2);
        darkRedPaint.setColor(Color.rgb(150, 50, 50));

        darkGreenPaint = new Paint();
        darkGreenPaint.setStrokeWidth(2);
        darkGreenPaint.setColor(Color.rgb(50, 150, 50));

        darkBluePaint = new Paint();
        darkBluePaint.setStrokeWidth(2);
        darkBluePaint.setColor(Color.rgb(50, 50, 150));

        darkYellowPaint = new Paint();
        darkYellowPaint.setStrokeWidth(2);
        darkYellowPaint.setColor(Color.rgb(150, 150, 50));

        darkMagentaPaint = new Paint();
        darkMagentaPaint.setStrokeWidth(2);
        darkMagentaPaint.setColor(Color.rgb(150, 50, 150));

        darkCyanPaint = new Paint();
        darkCyanPaint.setStrokeWidth(2);
        darkCyanPaint.setColor(Color.rgb(50, 150, 150));

        // Horizontal grid lines; axisPaint below marks the zero line.
        gridPaint = new Paint();
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(Color.rgb(80, 80, 80));

        graphPaint = new Paint();
        graphPaint.setStrokeWidth(1);
        graphPaint.setColor(Color.rgb(100, 30, 70));

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(1);
        axisPaint.setColor(Color.rgb(235, 235, 235));

        // Paint for the grid value labels; whiteLabelPaint draws the unit text at the top left of
        // the graph.
        axisLabelPaint = new Paint();
        axisLabelPaint.setStrokeWidth(1);
        axisLabelPaint.setColor(Color.rgb(225, 225, 225));
        axisLabelPaint.setTextSize((int) frequencyTextScale);

        whiteLabelPaint = new Paint();
        whiteLabelPaint.setStrokeWidth(1);
        whiteLabelPaint.setColor(Color.rgb(255, 255, 255));
        whiteLabelPaint.setTextSize((int) frequencyTextScale);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.rgb(255, 140, 190));
        fillPaint.setTextSize((int) frequencyTextScale);

    }

    // Fits a 960x1600 design area below the header, then places every element relative to it.
    private void computeLayout() {
        // Worked example for a 1080 by 1920 screen. The header is ceil(1080/320*50)+2 = 171 px and
        // content starts at 176.4, leaving 1743.6 px. Since 1743.6/1600 = 1.09 is below 1080/960 =
        // 1.125, the height limits the fit, the area is 1046.2 by 1743.6 px, and it is centred
        // with backgroundX = 16.9.
        float width = screenWidth;
        headerLeft = 0.0f;
        headerTop = 0.0f;
        headerRight = width;
        // The header strip keeps a 320 by 50 proportion of the screen width plus 2 px, and
        // createAdLayout sizes the ad layout to this height.
        float headerHeight = headerBottom = (float) Math.ceil(width / 320.0f * 50.0f) + 2.0f;

        float contentTop = headerHeight + width * 0.005f;
        float availableHeight = screenHeight - contentTop;
        float scale = availableHeight / 1600.0f;
        // The smaller of the two scale factors wins, so the whole design area fits without
        // distortion.
        if (scale < width / 960.0f) {
            contentTopY = contentTop;
            backgroundHeight = availableHeight;
            backgroundWidth = scale * 960.0f;
            backgroundX = (width - backgroundWidth) * 0.5f;
        } else {
            backgroundX = 0.0f;
            backgroundWidth = width;
            backgroundHeight = width / 960.0f * 1600.0f;
            contentTopY = (availableHeight - backgroundHeight) * 0.5f + contentTop;
        }

        float left = backgroundX;
        float bgWidth = backgroundWidth;
        // Display panel edges are truncated to whole pixels.
        float dispLeft = (int) (0.15208334f * bgWidth + left);
        displayLeft = dispLeft;
        float top = contentTopY;
        float bgHeight = backgroundHeight;
        float dispTop = (int) (0.305f * bgHeight + top);
        displayTop = dispTop;
        float dispWidth = (int) (0.6979167f * bgWidth);
        displayWidth = dispWidth;
        float dispHeight = (int) (0.3375f * bgHeight);
        displayHeight = dispHeight;

        // Density-scaled margin around the graph
        float margin = (int) (densityDpi / 160.0f * 11.0f);
        displayMargin = margin;
        // The graph is inset 2.5 margins from the left and 1 margin from the top, and is 3 margins
        // smaller in each direction; at 480 dpi the margin is 33 px.
        graphLeft = 2.5f * margin + dispLeft;
        graphWidth = dispWidth - margin * 3.0f;
        graphTop = 1.0f * margin + dispTop;
        graphHeight = dispHeight - margin * 3.0f;
        graphBottom = graphTop + graphHeight;

        // From here on, positions are design coordinates, x out of 960 and y out of 1600 of the
        // design area, offset by its top-left corner.
        elapsedLabelX = bgWidth / 960.0f * 480.0f + left;
        elapsedLabelY = bgHeight / 1600.0f * 412.0f + top;
        elapsedTextSize = bgHeight / 1600.0f * 35.0f;
        elapsedTextLowerY = bgHeight / 1600.0f * 435.0f + top;
        infoTextX = bgWidth / 960.0f * 222.0f + left;
        infoTextY = bgHeight / 1600.0f * 1132.0f + top;
        infoTextSize = bgHeight / 1600.0f * 34.0f;
        noteTextX = bgWidth / 960.0f * 310.0f + left;
        noteTextY = bgHeight / 1600.0f * 1352.0f + top;
        smallTextX = bgWidth / 960.0f * 254.0f + left;
        smallTextY = bgHeight / 1600.0f * 1470.0f + top;
        smallTextSize = bgHeight / 1600.0f * 30.0f;

        // Square icon buttons in the top corners, 100 design units wide.
        settingsHeight = settingsWidth = (int) (bgWidth / 960.0f * 100.0f);
        settingsTop = bgHeight / 1600.0f * 70.0f + top;
        settingsLeft = bgWidth / 960.0f * 104.0f + left;
        infoHeight = infoWidth = (int) (bgWidth / 960.0f * 100.0f);
        infoTop = bgHeight / 1600.0f * 70.0f + top;
        infoLeft = bgWidth / 960.0f * 758.0f + left;

        // The reset and pause buttons share one row, and onTouch hit-tests these same rectangles.
        zeroWidth = (int) (bgWidth / 960.0f * 150.0f);
        zeroHeight = (int) (bgHeight / 1600.0f * 100.0f);
        resetTop = bgHeight / 1600.0f * 370.0f + top;
        resetLeft = bgWidth / 960.0f * 122.0f + left;
        pauseWidth = (int) (bgWidth / 960.0f * 150.0f);
        pauseHeight = (int) (bgHeight / 1600.0f * 100.0f);
        pauseTop = bgHeight / 1600.0f * 370.0f + top;
        pauseLeft = bgWidth / 960.0f * 690.0f + left;

        // Frequency minus and plus, then the AC and DC buttons, all on one row and each 120 by 90
        // design units.
        decWidth = (int) (bgWidth / 960.0f * 120.0f);
        decHeight = (int) (bgHeight / 1600.0f * 90.0f);
        decTop = bgHeight / 1600.0f * 1074.0f + top;
        decLeft = bgWidth / 960.0f * 285.0f + left;
        incWidth = (int) (bgWidth / 960.0f * 120.0f);
        incHeight = (int) (bgHeight / 1600.0f * 90.0f);
        incTop = bgHeight / 1600.0f * 1074.0f + top;
        incLeft = bgWidth / 960.0f * 405.0f + left;
        acWidth = (int) (bgWidth / 960.0f * 120.0f);
        acHeight = (int) (bgHeight / 1600.0f * 90.0f);
        acTop = bgHeight / 1600.0f * 1074.0f + top;
        acLeft = bgWidth / 960.0f * 575.0f + left;
        dcWidth = (int) (bgWidth / 960.0f * 120.0f);
        dcHeight = (int) (bgHeight / 1600.0f * 90.0f);
        dcTop = bgHeight / 1600.0f * 1074.0f + top;
        dcLeft = bgWidth / 960.0f * 695.0f + left;

        // Axis selector buttons, 110 by 90 units and spaced 110 units apart.
        bxWidth = (int) (bgWidth / 960.0f * 110.0f);
        bxHeight = (int) (bgHeight / 1600.0f * 90.0f);
        axis0Y = bgHeight / 1600.0f * 1204.0f + top;
        axis0X = bgWidth / 960.0f * 375.0f + left;
        byWidth = (int) (bgWidth / 960.0f * 110.0f);
        byHeight = (int) (bgHeight / 1600.0f * 90.0f);
        axis1Y = bgHeight / 1600.0f * 1204.0f + top;
        axis1X = bgWidth / 960.0f * 485.0f + left;
        bzWidth = (int) (bgWidth / 960.0f * 110.0f);
        bzHeight = (int) (bgHeight / 1600.0f * 90.0f);
        axis2Y = bgHeight / 1600.0f * 1204.0f + top;
        axis2X = bgWidth / 960.0f * 595.0f + left;
        bmagWidth = (int) (bgWidth / 960.0f * 110.0f);
        bmagHeight = (int) (bgHeight / 1600.0f * 90.0f);
        axis3Y = bgHeight / 1600.0f * 1204.0f + top;
        axis3X = bgWidth / 960.0f * 705.0f + left;

        // Detection level minus and plus, then the edit button that opens the detection dialog.
        levelDownWidth = (int) (bgWidth / 960.0f * 120.0f);
        levelDownHeight = (int) (bgHeight / 1600.0f * 90.0f);
        levelDownTop = bgHeight / 1600.0f * 1294.0f + top;
        levelDownLeft = bgWidth / 960.0f * 455.0f + left;
        levelUpWidth = (int) (bgWidth / 960.0f * 120.0f);
        levelUpHeight = (int) (bgHeight / 1600.0f * 90.0f);
        levelUpTop = bgHeight / 1600.0f * 1294.0f + top;
        levelUpLeft = bgWidth / 960.0f * 575.0f + left;
        calibrateWidth = (int) (bgWidth / 960.0f * 120.0f);
        calibrateHeight = (int) (bgHeight / 1600.0f * 90.0f);
        calibrateTop = bgHeight / 1600.0f * 1294.0f + top;
        calibrateLeft = bgWidth / 960.0f * 695.0f + left;

        // Readings minus and plus at 120 by 90, then the rise and fall buttons at 110 by 90. The
        // minus and plus bitmaps are loaded at the frequency buttons' size, which is the same.
        countDownWidth = (int) (bgWidth / 960.0f * 120.0f);
        countDownHeight = (int) (bgHeight / 1600.0f * 90.0f);
        readingsDecTop = bgHeight / 1600.0f * 1414.0f + top;
        readingsDecLeft = bgWidth / 960.0f * 345.0f + left;
        countUpWidth = (int) (bgWidth / 960.0f * 120.0f);
        countUpHeight = (int) (bgHeight / 1600.0f * 90.0f);
        readingsIncTop = bgHeight / 1600.0f * 1414.0f + top;
        readingsIncLeft = bgWidth / 960.0f * 465.0f + left;
        riseWidth = (int) (bgWidth / 960.0f * 110.0f);
        riseHeight = (int) (bgHeight / 1600.0f * 90.0f);
        riseTop = bgHeight / 1600.0f * 1414.0f + top;
        riseLeft = bgWidth / 960.0f * 595.0f + left;
        fallWidth = (int) (bgWidth / 960.0f * 110.0f);
        fallHeight = (int) (bgHeight / 1600.0f * 90.0f);
        fallTop = bgHeight / 1600.0f * 1414.0f + top;
        fallLeft = bgWidth / 960.0f * 705.0f + left;

        // Screen-relative values for the splash: loadBitmaps scales it to a square half the screen
        // width, and the loading screen draws it a quarter width from the left, so it is centred
        // horizontally.
        quarterScreenWidth = 0.25f * width;
        halfScreenWidth = width * 0.5f;
        thirtyPercentScreenWidth = 0.3f * width;
        centerScreenX = width * 0.5f;

        // Each digit cell is 78 design units wide and 200/120 of that tall. iconLeft is the
        // counter's right edge because drawNumber draws leftwards from it, and iconTop centres the
        // digits on design row 280.
        digitSpacing = (int) (bgWidth / 960.0f * 78.0f);
        float iconHeightPx = digitHeight = (int) (digitSpacing / 120.0f * 200.0f);
        iconLeft = (int) (left + bgWidth / 960.0f * 800.0f);
        iconTop = (int) (top + bgHeight / 1600.0f * 280.0f - iconHeightPx * 0.5f);

        // Two candidate graph areas: the plot rectangle fills most of the display, while the trace
        // rectangle starts lower to leave room for the value labels. drawFrame picks one according
        // to showAccValues.
        float plotLeftPx = plotLeft = 0.155f * dispWidth + dispLeft;
        plotTop = 0.13f * dispHeight + dispTop;
        plotHeight = 0.83f * dispHeight;
        plotWidth = 0.815f * dispWidth;
        traceTop = 0.2f * dispHeight + dispTop;
        traceHeight = 0.755f * dispHeight;

        // The bars and the touch toggles over them sit in a thin strip at the top of the display
        // panel.
        barHeight = dispHeight * 0.07f;
        toggleHeight = 0.09f * dispHeight;
        barTop = 0.015f * dispHeight + dispTop;
        toggleTop = dispHeight * 0.005f + dispTop;
        float buttonWidthPx = 0.13f * dispWidth;
        barWidth = buttonWidthPx;
        toggleWidth = 0.15f * dispWidth;
        labelY = dispHeight * 0.07f + dispTop;

        // Four equally spaced columns, each with a button inset from its left edge
        float columnSpacing = 0.225f * dispWidth;
        // Column lefts fall at 14.2%, 36.7%, 59.2% and 81.7% of display width. Each bar is inset
        // 2% and is 13% wide, so the last bar ends at 96.7%.
        float xColumn = 0.142f * dispWidth + dispLeft;
        float xButton = barXBx = dispWidth * 0.02f + xColumn;
        xColumnLeft = xColumn;
        float yColumn = xColumn + columnSpacing;
        float yButton = barXBy = dispWidth * 0.02f + yColumn;
        yColumnLeft = yColumn;
        float zColumn = yColumn + columnSpacing;
        float zButton = barXBz = dispWidth * 0.02f + zColumn;
        zColumnLeft = zColumn;
        float magColumn = zColumn + columnSpacing;
        float magButton = barXBMag = 0.02f * dispWidth + magColumn;
        magColumnLeft = magColumn;

        // toggleExtraHeight takes the value showAccValues has when this runs: the full offset
        // (7% of display width) when true, 0 when false.
        float offset = selectionOffset = 0.07f * dispWidth;
        if (showAccValues) {
            toggleExtraHeight = offset;
        } else {
            toggleExtraHeight = 0.0f;
        }
        // barTextSize and dimensionTextSize are cast to whole pixels; on a 588 px tall display
        // both come to 32.
        barTextSize = (int) (0.055f * dispHeight);

        // Bar names and value labels are centred on each bar, matching the centred text alignment
        // their paints set.
        float xCenter = labelXBx = xButton + buttonWidthPx * 0.5f;
        float yCenter = labelXBy = yButton + buttonWidthPx * 0.5f;
        float zCenter = labelXBz = zButton + buttonWidthPx * 0.5f;
        float magCenter = labelXBMag = magButton + buttonWidthPx * 0.5f;
        xLabelPosX = xCenter;
        yLabelPosX = yCenter;
        zLabelPosX = zCenter;
        rLabelPosX = magCenter;

        // The four value labels share one baseline at 15.5% of display height.
        float valueRowY = dispTop + 0.155f * dispHeight;
        zLabelPosY = valueRowY;
        yLabelPosY = valueRowY;
        xLabelPosY = valueRowY;
        rLabelPosY = valueRowY;

        dimensionTextSize = (int) (0.055f * dispHeight);
        frequencyTextScale = dispHeight * 0.045f;
        // Grid labels end 1% of display width left of the plot's left edge, and drawFrame
        // right-aligns them there by measuring each text.
        labelRightX = plotLeftPx - 0.01f * dispWidth;
        axisLabelRight = dispLeft + dispWidth * 0.92f;
    }

//adMob and consent
static boolean personalizedAdsAllowed;
/**
 * Set by chooseAdMode from the consent state. createAdLayout tests the non-personalized flag
 * first, so if both flags are set the request carries the npa extra.
 */
static boolean nonPersonalizedAdsAllowed;
/**
 * When false, chooseAdMode ignores the consent state and requests personalized ads directly.
 */
static boolean consentEnabled = true;

float adTopMargin, adHeight;
int rotation;
float fieldMagnitude, fieldR, fieldS; //magnitude, R, S
long eventTime, startTime, firstTimestamp;
/**
 * Sensor-time slot of the last accepted sample, in ns. It starts at 0, so the first event restarts
 * the schedule.
 */
long lastSampleTime;
boolean layoutDone;
int rotationDegrees;
float maxRange, resolution;
int sensorVersion;
float sensorPower;
long lastEventMillis;

boolean running = true;
/**
 * Toggled by the pause button: onSensorChanged drops events and the elapsed time freezes while it
 * is set.
 */
boolean paused = false;
boolean showAds = true;
boolean testAds = false;
boolean menuShown = false;
boolean settingsShown = false;
boolean infoShown = false;
boolean sensorAvailable = false;
long sampleCount2 = 0L;

boolean beepOnCount = true;
boolean smoothing = true;
boolean risingEdge = true; //true for rising, false for falling

float fieldX = 0.0F, fieldY = 0.0F, fieldZ = 0.0F;
boolean timestampsValid = false;
float lastX2 = 0f, lastY2 = 0f, lastZ2 = 0f;

/**
 * Set last by the worker thread, after layout, paints and bitmaps exist. onTouch does nothing
 * before it, and the render loop keeps the loading screen until it is true and 800 ms have passed.
 */
Boolean loadingDone = initialized = Boolean.FALSE;
/**
 * currentValueA and currentValueB are the bottom and top of the value range drawn in the last
 * frame. calibratedX and calibratedY are the base range a gesture scales and shifts; autoscale
 * finds it, or a gesture commits it when it ends.
 */
float currentValueA = 0f, currentValueB = 0f, calibratedX = 0f, calibratedY = 0f;
/**
 * Becomes true once the de-trigger distance has passed after a count; only then can a return
 * across the level end the count.
 */
boolean armed = true;
/**
 * Set when an armed count sees the value back across the level; the same call then clears
 * countActive.
 */
boolean countPaused = false;
float baseline = 0f;
/**
 * Milliseconds spent paused since the last reset, subtracted from the elapsed time.
 */
long lastUpdateTime = 0L, pausedDuration = 0L;
/**
 * When true, drawFrame fits the value range to the visible samples each frame; when false, the
 * last committed range stays.
 */
boolean autoscale = true;
/**
 * Value of the counted axis at each ring slot. countMarks flags slots where a count started and
 * activeMarks flags slots inside a count, and drawFrame overlays all three on the traces.
 */
float[] triggerValues = new float[10000];
boolean[] countMarks = new boolean[10000], activeMarks = new boolean[10000];
int[] axisHistory = new int[10000];
boolean dirty = false;
/**
 * When set, a one-finger horizontal drag in drawFrame pans back through history instead of staying
 * at the newest samples, and autoscale is skipped.
 */
boolean calibrating = false;

	/**
	 * First writes the current field values under any key that is missing, then reads every key
	 * back. A first run therefore stores the defaults, and later runs restore the saved values.
	 */
	private void loadSettings() {
		// Private preferences file; saveSettings writes through the same object.
		preferences = getSharedPreferences("prefs", 0);
		SharedPreferences.Editor editor = preferences.edit();
		if (!preferences.contains("ACcoupling"))
			editor.putBoolean("ACcoupling", acCoupling);
		if (!preferences.contains("gaussUnits"))
			editor.putBoolean("gaussUnits", useGauss);
		if (!preferences.contains("drawX"))
			editor.putBoolean("drawX", drawX);
		if (!preferences.contains("drawY"))
			editor.putBoolean("drawY", drawY);
		if (!preferences.contains("drawZ"))
			editor.putBoolean("drawZ", drawZ);
		if (!preferences.contains("drawR"))
			editor.putBoolean("drawR", drawR);
		if (!preferences.contains("stayAwake"))
			editor.putBoolean("stayAwake",keepScreenOn);
		if (!preferences.contains("soundOn"))
			editor.putBoolean("soundOn", soundEnabled);
		if (!preferences.contains("DetectUnit"))
			editor.putInt("DetectUnit", selectedAxis);
		if (!preferences.contains("Rise"))//true for rising, false for falling
			editor.putBoolean("Rise", risingEdge);
		// resetData has already set countValue to 0, so on a first run the stored count starts at
		// 0.
		if (!preferences.contains("CounterCount"))
			editor.putLong("CounterCount", countValue);
		if (!preferences.contains("Speed"))
			editor.putInt("Speed", frequencyIndex);

		if (!preferences.contains("deTriggerReadings"))
			editor.putInt("deTriggerReadings", deTriggerReadings);
		// The level is stored in whatever unit gaussUnits says, so the two keys are read back
		// together.
		if (!preferences.contains("TriggerXYZR_Value"))
			editor.putFloat("TriggerXYZR_Value", detectionLevel);
		// Settings
		if (!preferences.contains("Smoothing"))//true for smoothing
			editor.putBoolean("Smoothing", smoothing);
		if (!preferences.contains("BeepOnCount"))
			editor.putBoolean("BeepOnCount", beepOnCount);
		if (!preferences.contains("ShowAccValues"))
			editor.putBoolean("ShowAccValues", showAccValues);
		if (!preferences.contains("autoscale"))
			editor.putBoolean("autoscale", autoscale);
		// commit writes synchronously, so the reads below see the defaults just stored.
		editor.commit();

		acCoupling = preferences.getBoolean("ACcoupling",acCoupling);
		useGauss = preferences.getBoolean("gaussUnits", useGauss);
		drawX = preferences.getBoolean("drawX", drawX);
		drawY = preferences.getBoolean("drawY", drawY);
		drawZ = preferences.getBoolean("drawZ", drawZ);
		drawR = preferences.getBoolean("drawR", drawR);
		keepScreenOn = preferences.getBoolean("stayAwake", keepScreenOn);
		soundEnabled = preferences.getBoolean("soundOn", soundEnabled);
		selectedAxis = preferences.getInt("DetectUnit", selectedAxis);
		risingEdge = preferences.getBoolean("Rise", risingEdge);
		countValue = preferences.getLong("CounterCount", countValue);
		frequencyIndex = preferences.getInt("Speed", frequencyIndex);
		// Settings
		deTriggerReadings = preferences.getInt("deTriggerReadings", deTriggerReadings);
		detectionLevel = preferences.getFloat("TriggerXYZR_Value", detectionLevel);
		smoothing = preferences.getBoolean("Smoothing", smoothing);
		beepOnCount = preferences.getBoolean("BeepOnCount", beepOnCount);
		showAccValues = preferences.getBoolean("ShowAccValues", showAccValues);
		autoscale = preferences.getBoolean("autoscale", autoscale);
	}

	/**
	 * Runs computeLayout, createPaints and loadBitmaps in that order on a background thread,
	 * because the paints need the text sizes from layout and the bitmaps need its target sizes.
	 * Each step bumps loadedBitmapCount so the loading arc advances, and loadingDone is set only
	 * after all three have finished.
	 */
	private void startWorkerThread() {
		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadedBitmapCount++;
				computeLayout();
				loadedBitmapCount++;
				createPaints();
				loadedBitmapCount++;
				loadBitmaps();
				loadingDone = true;
			}
		});
		workerThread.start();
	}

	/**
	 * Runs once for each accepted sample. It smooths, converts units, computes the magnitude, runs
	 * the edge counter on the selected axis, writes every ring array at writeIndex, and updates
	 * the last values and extremes. sampleCount is incremented at the end, so every test in here
	 * sees the count before this sample.
	 */
	private void processSample() {
		//array for smoothing
		recentX[recentIndex] = fieldX;
		recentY[recentIndex] = fieldY;
		recentZ[recentIndex] = fieldZ;
		// The 100-slot smoothing ring holds readings before unit conversion, in µT, so smoothing
		// works the same whatever unit is chosen.
		recentIndex = (recentIndex + 1) % 100;

		//smoothing: weighted average of the last five readings
		if (smoothing && sampleCount > 4) {
			// Weights 5, 4, 3, 2 and 1 from the newest back sum to 15; four readings of 10
			// followed by a newest 25 give (125+40+30+20+10)/15 = 15. Requiring sampleCount above
			// 4 makes the five newest slots all come from after the last reset.
			fieldX = fieldY = fieldZ = 0;
			// recentIndex now points one past the newest slot, so each step moves one slot back
			// with wrap-around.
			int idx = recentIndex;
			for (int i = 0; i < 5; i++) {
				idx = (idx - 1 + 100) % 100;
				fieldX += recentX[idx] * (5 - i);
				fieldY += recentY[idx] * (5 - i);
				fieldZ += recentZ[idx] * (5 - i);
			}
			fieldX /= 15f;
			fieldY /= 15f;
			fieldZ /= 15f;
		}
		// 1 Gauss is 100 µT, so Gauss values are µT times 0.01.
		if (useGauss) {
			fieldX *= 0.01f;
			fieldY *= 0.01f;
			fieldZ *= 0.01f;
		}
		fieldMagnitude = (float) Math.sqrt(fieldX * fieldX + fieldY * fieldY + fieldZ * fieldZ);
		// Always read the currently selected axis for counting
		float sel;
		// sel is the value the counter tests; a selectedAxis outside 0 to 3 makes it 0.
		if (selectedAxis == 0) sel = fieldX;
		else if (selectedAxis == 1) sel = fieldY;
		else if (selectedAxis == 2) sel = fieldZ;
		else if (selectedAxis == 3) sel = fieldMagnitude;
		else sel = 0;
		// Worked trace for a rising edge at level 10 with deTriggerReadings 3. A reading of 12
		// after 5 starts a count at sample n. Readings below 10 at n+1 to n+3 are ignored because
		// armed stays false. From n+4 a reading below 10 ends the count, and only a later reading
		// above 10 counts again.
		if (countActive) {
			// de-trigger
			if (sampleCount - lastCountStart > deTriggerReadings) armed = true;
			// value back across the trigger level
			if (armed && (!risingEdge && sel > detectionLevel || risingEdge && sel < detectionLevel)) {
				countPaused = true;
			}
			// When the count ends here, the block below runs in the same call; sel is then on the
			// far side of the level, so it cannot start a new count on this sample.
			if (countPaused) countActive = false;
			else activeMarks[writeIndex] = true;
		}
		if (!countActive) {
			if (risingEdge && sel > detectionLevel || !risingEdge && sel < detectionLevel) {
				// A count starts on the sample that crosses the level in the chosen direction.
				// countMarks flags only this slot, which drawFrame circles.
				countValue++;
				countActive = true;
				armed = false;
				countPaused = false;
				countMarks[writeIndex] = true;
				activeMarks[writeIndex] = true;
				lastCountStart = sampleCount;
				// The count beep plays at double rate, and only when both beepOnCount and
				// soundEnabled are on.
				if (beepOnCount && clickSoundId != 0 && soundEnabled) {
					soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 2);
				}
			} else { // not counting
				countMarks[writeIndex] = false;
				activeMarks[writeIndex] = false;
			}
		} else {
			// While a count continues, only its start slot carries a count mark.
			countMarks[writeIndex] = false;
		}

		// Each slot records which axis was counted, so drawFrame can break the overlay where the
		// selected axis changed.
		bufferIds[writeIndex]=selectedAxis;
		triggerValues[writeIndex]=sel;
		dirty = false;
		historyX[writeIndex] = fieldX;
		historyY[writeIndex] = fieldY;
		historyZ[writeIndex] = fieldZ;
		historyMagnitude[writeIndex] = fieldMagnitude;
		// timeDeltas holds seconds since the first timestamp after the reset.
		if (timestampsValid) {
			timeDeltas[writeIndex] = (eventTime - firstTimestamp) * 1e-9f;
		} else {
			timeDeltas[writeIndex] = 0;
		}
		// circular buffer
		writeIndex = (writeIndex + 1) % 10000;
		// These last values feed the value labels, and scaleForUnits converts them when the unit
		// changes.
		lastX2 = fieldX;
		lastY2 = fieldY;
		lastZ2 = fieldZ;
		lastMagnitude = fieldMagnitude;
		lastR = fieldR;
		lastS = fieldS;
		// On the first sample after a reset the extremes start at that sample; after that each one
		// only widens.
		if (sampleCount == 0L) {
			maxX = minX = lastX2;
			maxY = minY = lastY2;
			maxZ = minZ = lastZ2;
			maxMagnitude = minMagnitude = lastMagnitude;
			maxR = minR = lastR;
			maxS = minS = lastS;
		} else {
			if (lastX2 < minX) {
				minX = lastX2;
			}
			if (lastY2 < minY) {
				minY = lastY2;
			}
			if (lastZ2 < minZ) {
				minZ = lastZ2;
			}
			if (lastMagnitude < minMagnitude) {
				minMagnitude = lastMagnitude;
			}
			if (lastX2 > maxX) {
				maxX = lastX2;
			}
			if (lastY2 > maxY) {
				maxY = lastY2;
			}
			if (lastZ2 > maxZ) {
				maxZ = lastZ2;
			}
			if (lastMagnitude > maxMagnitude) {
				maxMagnitude = lastMagnitude;
			}
		}
		sampleCount++;

			}
	/**
	 * Writes every persisted setting, including the current count and the level in the current
	 * unit. It is called from onPause and from the settings dialog's Done button.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ACcoupling",acCoupling);
		editor.putBoolean("gaussUnits", useGauss);
		editor.putBoolean("drawX", drawX);
		editor.putBoolean("drawY", drawY);
		editor.putBoolean("drawZ", drawZ);
		editor.putBoolean("drawR", drawR);
		editor.putBoolean("stayAwake",keepScreenOn);
		editor.putBoolean("soundOn", soundEnabled);
		editor.putInt("DetectUnit", selectedAxis);
		editor.putBoolean("Rise", risingEdge);//true for rising, false for falling
		editor.putLong("CounterCount", countValue);
		editor.putInt("Speed", frequencyIndex);

		editor.putInt("deTriggerReadings", deTriggerReadings);
		editor.putFloat("TriggerXYZR_Value", detectionLevel);
		editor.putBoolean("Smoothing", smoothing);
		editor.putBoolean("BeepOnCount", beepOnCount);
		editor.putBoolean("ShowAccValues", showAccValues);
		editor.putBoolean("autoscale", autoscale);
		// Commit the edits!
		editor.commit();
	}
	/**
	 * Reached from adsWaitRunnable once ads are initialized, and from the settings revoke button.
	 * State 0 shows the consent form, whose close handler then calls chooseAdMode; any other state
	 * goes to chooseAdMode directly.
	 */
	private void checkConsent() {
		boolean consentNeeded = consentState == 0;
		if(consentNeeded){
			showConsentForm();
		}
		if(!consentNeeded){
			chooseAdMode();
		}
	}

	/** Chooses personalized or non-personalized ads from the consent state.
	 * */
	private void chooseAdMode() {
		// With consent handling on, only states 1 and 2 start ads. With the starting state -1
		// neither branch runs and no ads are requested.
		if (consentEnabled) {
			if (consentState == 1) { //consentState == 1 Personalized Ads
				personalizedAdsAllowed = true;
				initAds();
			}
			else if (consentState == 2) { //consentState == 2 NonPersonalized Ads
				nonPersonalizedAdsAllowed = true;
				initAds();
			}
		}
		else {
			// Without consent handling, personalized ads are assumed.
			personalizedAdsAllowed = true;
			initAds();
		}
	}

	/**
	 * Copies the sensor's descriptive values once, in onCreate, for the info dialog. With no
	 * sensor they stay null or 0, and the dialog does not show them.
	 */
	private void readSensorInfo() {
		if (sensorAvailable) {
			sensorName = magneticSensor.getName();
			sensorVendor = magneticSensor.getVendor();
			sensorVersion = magneticSensor.getVersion();
			resolution = magneticSensor.getResolution();
			maxRange = magneticSensor.getMaximumRange();
			sensorPower = magneticSensor.getPower();
		}
	}

	/**
	 * Called right after useGauss changes, from the settings Done handler and from the detection
	 * settings button. It multiplies everything stored in display units by 0.01 when switching to
	 * Gauss or by 100 when switching back, so 50 µT becomes 0.5 Gauss. The running averages and
	 * the smoothing ring stay in µT and need no change.
	 */
	private void scaleForUnits() {
		//change units
		float sc;
		double dsc;
		if (useGauss) {
			sc = 0.01f;
			dsc = 0.01;
		} else {
			sc = 100f;
			dsc = 100F;
		}
		// Slots are written from index 0 after a reset, so the first sampleCount + 1 slots cover
		// all written data until the ring wraps; after that all 10000 slots are converted.
		int n = 10000;
		if (sampleCount < 10000L)
			n = (int) sampleCount + 1;
		for (int i = 0; i < n; i++) {
			historyX[i] = historyX[i] * sc;
			historyY[i] = historyY[i] * sc;
			historyZ[i] = historyZ[i] * sc;
			historyMagnitude[i] = historyMagnitude[i] * sc;
			triggerValues[i] = triggerValues[i] * sc;
		}
		lastX2 = (float) (lastX2 * dsc);
		lastY2 = (float) (lastY2 * dsc);
		lastZ2 = (float) (lastZ2 * dsc);
		lastMagnitude = (float) (lastMagnitude * dsc);
		lastR = (float) (lastR * dsc);
		lastS = (float) (lastS * dsc);
		// The drawn range is converted too. The base range follows only when autoscale will not
		// refit it, so a manual zoom keeps the same physical window.
		currentValueA = (float) (currentValueA * dsc);
		currentValueB = (float) (currentValueB * dsc);
		if(!autoscale || calibrating){
			calibratedX = currentValueA;
			calibratedY = currentValueB;
		}

	}

	/** Show a consent form to the user.
	 */
	private void showConsentForm() {
		// If the URL literal fails to parse, the builder receives null.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("http://www.privacy-site.example/privacy_policy/pp28.html");
		} catch (MalformedURLException e) {
		}
		// The listener maps a closed form to state 1 for personalized consent and 2 for anything
		// else, then continues with chooseAdMode. A load error sets state 0 and starts no ads.
		consentForm = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						if (consentStatus.equals(ConsentStatus.PERSONALIZED)) { //ConsentStatus.PERSONALIZED ShowPersonalizedAds
							consentState = 1;
							chooseAdMode();
						} else { // ConsentStatus.NON_PERSONALIZED ShowNonPersonalizedAds
							consentState = 2;
							chooseAdMode();
						}
					}

					@Override
					public void onConsentFormError(String error) {
// Consent form failed to load.
						consentState = 0;
					}

					@Override
					public void c() {
						// Skipped while the activity is finishing; a BadTokenException from the
						// call is only printed.
						if (!isFinishing()) {
							try {
								consentForm.n();
							} catch (WindowManager.BadTokenException e) {
								e.printStackTrace();
							}
						}
					}


					@Override
					public void d() {
					}
				})
				.j()
				.i()
				.g();

		consentForm.m();

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the counter, timers and per-slot marks, and sets sampleCount to 0, which makes the
	 * next sample reseed the running averages, extremes and first timestamp. The history value
	 * arrays are left as they are; drawFrame never reads more slots than sampleCount, so the old
	 * values stay hidden.
	 */
	final void resetData() {
		countValue = 0;
		sampleCount2 = 0L;
		startTime = System.currentTimeMillis();
		lastUpdateTime = startTime;
		pausedDuration = 0L;
		sampleCount = 0L;
		timestampsValid = false;
		// A slot id of -1 matches none of the axis ids 0 to 3 that drawFrame draws, so reset slots
		// add nothing to the overlay.
		for (int n = 0; n < 10000; n++) {
			triggerValues[n] = 0.0f;
			countMarks[n] = false;
			activeMarks[n] = false;
			bufferIds[n] = -1; // -1 so we know never used
		}
		// Writing restarts at slot 0, which scaleForUnits relies on when it converts only the
		// first sampleCount + 1 slots.
		writeIndex = 0;
		baseline = 0f;
	}
	/**
	 * Builds a RelativeLayout holding one standard banner inside a vertical LinearLayout, sized to
	 * the screen width and the header height at the top. It needs both adsReady and showAds. Test
	 * ads use the test unit with the npa extra; otherwise the non-personalized flag is checked
	 * before the personalized one. If neither flag is set, the empty layout is still built and
	 * marked added.
	 */
	private void createAdLayout(){
		if(adsReady && showAds) {
			adContainer2 = new RelativeLayout(this);
			int topp = (int) headerTop;
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) screenWidth, (int) headerBottom);
			adParams.leftMargin = 0;
			adParams.topMargin = topp;
			LinearLayout bottomLayout = new LinearLayout(this);
			bottomLayout.setOrientation(LinearLayout.VERTICAL);
			if (showAds) {
				final BaseBannerView adViewB = new BannerView(this);
				adViewB.setAdSize(BannerSize.STANDARD);
				if (testAds){ //testAds Testing Ads
					adViewB.setAdUnitId("ca-app-pub-3940256099942544/6300978111"); //TEST BANNER
					Bundle extras = new Bundle();
					extras.putString("npa", "1");//non-personalized ad request
					BannerRequest adRequestB = new BannerRequest.Builder().addNetworkExtras(AdMobAdapter.class, extras).build();
					adViewB.loadRequest(adRequestB);
					bottomLayout.addView(adViewB);
				}
				else {
					if (nonPersonalizedAdsAllowed) {// Non-personalized ads
						Bundle extras = new Bundle();
					extras.putString("npa", "1");//non-personalized ad request
						BannerRequest adRequestB = new BannerRequest.Builder().addNetworkExtras(AdMobAdapter.class, extras).build();
						adViewB.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); //REAL BANNER
						adViewB.loadRequest(adRequestB);
						bottomLayout.addView(adViewB);
					} else if (personalizedAdsAllowed) { // Personalized ads
						adViewB.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); //REAL BANNER
						BannerRequest adRequestB = new BannerRequest.Builder().build();
						adViewB.loadRequest(adRequestB);
						bottomLayout.addView(adViewB);
					}
				}
			}
			adContainer2.addView(bottomLayout, adParams);
			// Callers attach adContainer2 to adContainer only after this flag is set.
			adLayoutAdded = true;
		}

	}
    /**
     * Height of a counter digit bitmap, 200/120 of digitSpacing.
     */
    float digitHeight;
    Bitmap digit1Bitmap;
    Bitmap digit2Bitmap;
    float settingsWidth;
    float riseWidth;
    Bitmap digit3Bitmap;
    float settingsHeight;
    float riseHeight;
    Bitmap digit4Bitmap;
    Bitmap digit5Bitmap;
    Bitmap digit6Bitmap;
    float infoWidth;
    float fallWidth;
    Bitmap digit7Bitmap;
    float infoHeight;
    float fallHeight;
    Bitmap digit8Bitmap;
    Bitmap digit9Bitmap;
    Bitmap backgroundBitmap;
    float zeroWidth;
    Bitmap settingsBitmap;
    // axis picked in the detection dialog, applied to selectedAxis on OK
    int dataIndex;
    float zeroHeight;
    Bitmap settingsHlBitmap;
    Bitmap infoBitmap;
    Bitmap infoHlBitmap;
    float pauseWidth;
    Bitmap zeroBitmap;
    float pauseHeight;
    Bitmap zeroHlBitmap;
    Bitmap pauseBitmap;
    float scaleRatio;
    Bitmap pauseHlBitmap;
    float decWidth;
    Bitmap leftBitmap;
    float decHeight;
    Bitmap leftHlBitmap;
    Bitmap rightBitmap;
    Bitmap rightHlBitmap;
    float incWidth;
    Bitmap acBitmap;
    float incHeight;
    Bitmap acPressedBitmap;
    Bitmap dcBitmap;
    Bitmap dcHlBitmap;
    float acWidth;
    Bitmap bxBitmap;
    float acHeight;
    Bitmap bxHlBitmap;
    Bitmap byBitmap;
    Bitmap byHlBitmap;
    float readingValue;
    float dcWidth;
    Bitmap bzBitmap;
    float dcHeight;
    Bitmap bzHlBitmap;
    Bitmap bmagBitmap;
    Bitmap bmagHlBitmap;
    boolean stateFlag;
    float bxWidth;
    float offsetValue;
    Paint drawPaint;
    Bitmap editBitmap;
    float bxHeight;
    Bitmap editHlBitmap;
    Bitmap riseBitmap;
    Bitmap riseHlBitmap;
    float byWidth;
    Bitmap fallBitmap;
    float byHeight;
    Bitmap fallHlBitmap;
    float bzWidth;
    float bzHeight;
    float splashWidth;
    float splashHeight;
    float bmagWidth;
    float bmagHeight;
    Bitmap splashBitmap;
    float calibrateWidth;
    Bitmap digitNBitmap;
    float calibrateHeight;
    float digitSpacing;
    Bitmap digit0Bitmap;
    boolean primaryEnabled = true;
    boolean secondaryEnabled = true;
    // true counts on a rising edge, false on a falling edge
    boolean flagMTrue = true;
    boolean extraEnabled = false;
    long counterValue = 0L;
    boolean graphReady = false;

    /**
     * Edits the counted axis, the edge direction, the detection level and the de-trigger distance.
     * The gauss argument decides the label, the number of decimals and the allowed range, and
     * callers pass the unit already in effect. Nothing changes until OK; a field that fails to
     * parse or is out of range keeps its old value and shows a toast, while the other fields still
     * apply.
     */
    private void showDetectionDialog(boolean gauss) {
        LayoutInflater factory = LayoutInflater.from(MainActivity.this);
        final View textEntryView = factory.inflate(R.layout.edit_detection_values, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setView(textEntryView);

        TextView levelLabel = (TextView) textEntryView
                .findViewById(R.id.textView1);

        final EditText input1 = (EditText) textEntryView
                .findViewById(R.id.editText1);

        final EditText input3 = (EditText) textEntryView
                .findViewById(R.id.editText3);

        final RadioGroup rg = (RadioGroup) textEntryView
                .findViewById(R.id.rg1);

        final RadioButton rbX = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_x);

        final RadioButton rbY = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_y);

        final RadioButton rbZ = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_z);

        final RadioButton rbR = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_r);

        final RadioGroup rg2 = (RadioGroup) textEntryView
                .findViewById(R.id.radiogroup2);

        final RadioButton rbup = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_rise);


        final RadioButton rbDown = (RadioButton) textEntryView
                .findViewById(R.id.radioButton_fall);

        if (risingEdge) {
            rbup.setChecked(true);
        } else {
            rbDown.setChecked(true);
        }

                // dataIndex holds the radio choice until OK, so Cancel leaves selectedAxis
                // unchanged.
                dataIndex = selectedAxis;

                if (gauss) {
                    levelLabel.setText("Count detection level (Gauss)");
                } else {
                    levelLabel.setText("Count detection level (µT)");
                }
                if (gauss) {
                    // Five decimals in Gauss and three in µT. Locale.US keeps a dot as the decimal
                    // separator, so Float.valueOf can parse the text back.
                    input1.setText(String.format(Locale.US, "%.5f", detectionLevel));
                } else {
                    input1.setText(String.format(Locale.US, "%.3f", detectionLevel));
                }
                input3.setText(String.valueOf(deTriggerReadings));


        // With sounds off, the click sound of every control in the dialog is disabled as well.
        if(soundEnabled==false) {
            rbup.setSoundEffectsEnabled(false);
            rbDown.setSoundEffectsEnabled(false);
            input1.setSoundEffectsEnabled(false);
            input3.setSoundEffectsEnabled(false);
            rbX.setSoundEffectsEnabled(false);
            rbY.setSoundEffectsEnabled(false);
            rbZ.setSoundEffectsEnabled(false);
            rbR.setSoundEffectsEnabled(false);
        }
        if (dataIndex == 0) {
            rbX.setChecked(true);
        } else if (dataIndex == 1) {
            rbY.setChecked(true);
        } else if (dataIndex == 2) {
            rbZ.setChecked(true);
        } else if (dataIndex== 3) {
            rbR.setChecked(true);
        }
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                // The chosen axis is made visible, as selecting it by touch does.
                selectedAxis = dataIndex;
                if(selectedAxis==0){
                    drawX=true;
                }
                if(selectedAxis==1){
                    drawY=true;
                }
                if(selectedAxis==2){
                    drawZ=true;
                }
                if(selectedAxis==3){
                    drawR=true;
                } if(rbup.isChecked()){
                    risingEdge=true;
                } if(rbDown.isChecked()){
                    risingEdge=false;
                }
                try{
                    String text = input1.getText().toString();
                    // Float.valueOf throws NumberFormatException for empty or non-numeric text,
                    // which is caught below.
                    Float f = Float.valueOf(text);
                    boolean yes = true;

                    if(gauss) {
                        // These limits match the ones the level plus and minus buttons keep.
                        if (f > 10000 || f < -10000) {
                            Toast toast = Toast.makeText(MainActivity.this, "Count detection level must be between -10000 and 10000 Gauss", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            yes = false;
                        }
                    } else {
                        if (f > 1000000 || f < -1000000) {
                            Toast toast = Toast.makeText(MainActivity.this, "Count detection level must be between -1000000 and 1000000 µT2", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            yes = false;
                        }
                    }
                    if(yes) {
                        detectionLevel = f;
                    }
                }catch(NumberFormatException nfe){
                    nfe.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this, "Could not covert detection level to a number!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                try{
                    String text = input3.getText().toString();
                    Integer readings = Integer.valueOf(text);
                    boolean yes = true;

                    // The de-trigger distance must stay between 0 and 100000 readings, the same
                    // bounds its buttons keep.
                    if(readings < 0){
                        Toast toast = Toast.makeText(MainActivity.this, "no re-count distance value can not be negative!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        yes = false;
                    }
                    if(readings > 100000){
                        Toast toast = Toast.makeText(MainActivity.this, "no re-count distance value too high!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        yes = false;
                    }
                    if(yes){
                        deTriggerReadings = readings;
                    }
                }catch(NumberFormatException nfe){
                    nfe.printStackTrace();
                    Toast toast = Toast.makeText(MainActivity.this, "Could not no re-count distance to a number! ", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        alertDialog.show();
        // getButton returns the buttons only once the dialog has been shown, so their sounds are
        // switched off after show.
        if(soundEnabled==false){
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            okButton.setSoundEffectsEnabled(false);
            cancelButton.setSoundEffectsEnabled(false);
        }
        // The listener only tracks the checked radio button in dataIndex; the label text it sets
        // does not depend on the choice.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (rbX.isChecked()) {
                dataIndex = 0;
            } else if (rbY.isChecked()) {
                dataIndex = 1;
            } else if (rbZ.isChecked()) {
                dataIndex = 2;
            } else if (rbR.isChecked()) {
                dataIndex = 3;
            }
                if (gauss) {
                    levelLabel.setText("Count detection level (Gauss)");
                } else {
                    levelLabel.setText("Count detection level (µT)");
                }
            }
        });
    }


    /**
     * Runs on the worker thread after computeLayout. Each bitmap is decoded without density
     * scaling, then scaled with filtering to its computed on-screen size, and each step adds 1 to
     * loadedBitmapCount for the loading arc.
     */
    public void loadBitmaps(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inTargetDensity = 320;

        splashBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.splash, options);
        splashBitmap = Bitmap.createScaledBitmap(splashBitmap, (int) this.halfScreenWidth, (int) this.centerScreenX, true);
        loadedBitmapCount++;
        // graphReady lets the loading screen draw the splash as soon as it exists.
        graphReady = true;

        digitNBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n, options);
        // The digit bitmaps, including the blank one drawNumber uses for unused leading positions,
        // share one cell size.
        digitNBitmap = Bitmap.createScaledBitmap(digitNBitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit0Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n0, options);
        digit0Bitmap = Bitmap.createScaledBitmap(digit0Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n1, options);
        digit1Bitmap = Bitmap.createScaledBitmap(digit1Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n2, options);
        digit2Bitmap = Bitmap.createScaledBitmap(digit2Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n3, options);
        digit3Bitmap = Bitmap.createScaledBitmap(digit3Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit4Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n4, options);
        digit4Bitmap = Bitmap.createScaledBitmap(digit4Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit5Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n5, options);
        digit5Bitmap = Bitmap.createScaledBitmap(digit5Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;

        digit6Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n6, options);
        digit6Bitmap = Bitmap.createScaledBitmap(digit6Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;

        digit7Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n7, options);
        digit7Bitmap = Bitmap.createScaledBitmap(digit7Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit8Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n8, options);
        digit8Bitmap = Bitmap.createScaledBitmap(digit8Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        digit9Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.n9, options);
        digit9Bitmap = Bitmap.createScaledBitmap(digit9Bitmap, (int) this.digitSpacing, (int) this.digitHeight, true);
        loadedBitmapCount++;
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background, options);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) this.backgroundWidth, (int) this.backgroundHeight, true);
        loadedBitmapCount++;
        settingsBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.settings, options);
        settingsBitmap = Bitmap.createScaledBitmap(settingsBitmap, (int) this.settingsWidth, (int) this.settingsHeight, true);
        loadedBitmapCount++;

        settingsHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.settings_hl, options);
        settingsHlBitmap = Bitmap.createScaledBitmap(settingsHlBitmap, (int) this.settingsWidth, (int) this.settingsHeight, true);
        loadedBitmapCount++;

        infoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.info1, options);
        infoBitmap = Bitmap.createScaledBitmap(infoBitmap, (int) this.infoWidth, (int) this.infoHeight, true);
        loadedBitmapCount++;
        infoHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.info1_hl, options);
        infoHlBitmap = Bitmap.createScaledBitmap(infoHlBitmap, (int) this.infoWidth, (int) this.infoHeight, true);
        loadedBitmapCount++;
        zeroBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zero, options);
        zeroBitmap = Bitmap.createScaledBitmap(zeroBitmap, (int) this.zeroWidth, (int) this.zeroHeight, true);
        loadedBitmapCount++;
        zeroHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zero_hl, options);
        zeroHlBitmap = Bitmap.createScaledBitmap(zeroHlBitmap, (int) this.zeroWidth, (int) this.zeroHeight, true);
        loadedBitmapCount++;
        pauseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause, options);
        pauseBitmap = Bitmap.createScaledBitmap(pauseBitmap, (int) this.pauseWidth, (int) this.pauseHeight, true);
        loadedBitmapCount++;
        pauseHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pause_hl, options);
        pauseHlBitmap = Bitmap.createScaledBitmap(pauseHlBitmap, (int) this.pauseWidth, (int) this.pauseHeight, true);
        loadedBitmapCount++;
        // The minus and plus bitmaps are sized by the frequency buttons, and the frame loop reuses
        // them for the level and readings buttons, which have the same size.
        minusBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.left, options);
        minusBitmap = Bitmap.createScaledBitmap(minusBitmap, (int) this.decWidth, (int) this.decHeight, true);
        loadedBitmapCount++;
        minusPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.left_hl, options);
        minusPressedBitmap = Bitmap.createScaledBitmap(minusPressedBitmap, (int) this.decWidth, (int) this.decHeight, true);
        loadedBitmapCount++;
        plusBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.right, options);
        plusBitmap = Bitmap.createScaledBitmap(plusBitmap, (int) this.incWidth, (int) this.incHeight, true);
        loadedBitmapCount++;
        plusPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.right_hl, options);
        plusPressedBitmap = Bitmap.createScaledBitmap(plusPressedBitmap, (int) this.incWidth, (int) this.incHeight, true);
        loadedBitmapCount++;
        acBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ac, options);
        acBitmap = Bitmap.createScaledBitmap(acBitmap, (int) this.acWidth, (int) this.acHeight, true);
        loadedBitmapCount++;
        dcBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dc, options);
        dcBitmap = Bitmap.createScaledBitmap(dcBitmap, (int) this.dcWidth, (int) this.dcHeight, true);
        loadedBitmapCount++;
        // axis0Bitmap to axis3Bitmap are the plain axis buttons; the highlighted versions loaded
        // below mark the selected axis.
        axis0Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bx, options);
        axis0Bitmap = Bitmap.createScaledBitmap(axis0Bitmap, (int) this.bxWidth, (int) this.bxHeight, true);
        loadedBitmapCount++;
        axis1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.by, options);
        axis1Bitmap = Bitmap.createScaledBitmap(axis1Bitmap, (int) this.byWidth, (int) this.byHeight, true);
        loadedBitmapCount++;
        axis2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bz, options);
        axis2Bitmap = Bitmap.createScaledBitmap(axis2Bitmap, (int) this.bzWidth, (int) this.bzHeight, true);
        loadedBitmapCount++;
        axis3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bmag, options);
        axis3Bitmap = Bitmap.createScaledBitmap(axis3Bitmap, (int) this.bmagWidth, (int) this.bmagHeight, true);
        loadedBitmapCount++;
        editBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit, options);
        editBitmap = Bitmap.createScaledBitmap(editBitmap, (int) this.calibrateWidth, (int) this.calibrateHeight, true);
        loadedBitmapCount++;
        riseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.rise, options);
        riseBitmap = Bitmap.createScaledBitmap(riseBitmap, (int) this.riseWidth, (int) this.riseHeight, true);
        loadedBitmapCount++;
        fallBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fall, options);
        fallBitmap = Bitmap.createScaledBitmap(fallBitmap, (int) this.fallWidth, (int) this.fallHeight, true);
        loadedBitmapCount++;
        acPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ac_hl, options);
        acPressedBitmap = Bitmap.createScaledBitmap(acPressedBitmap, (int) this.acWidth, (int) this.acHeight, true);
        loadedBitmapCount++;
        dcHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dc_hl, options);
        dcHlBitmap = Bitmap.createScaledBitmap(dcHlBitmap, (int) this.dcWidth, (int) this.dcHeight, true);
        loadedBitmapCount++;
        bxHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bx_hl, options);
        bxHlBitmap = Bitmap.createScaledBitmap(bxHlBitmap, (int) this.bxWidth, (int) this.bxHeight, true);
        loadedBitmapCount++;
        byHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.by_hl, options);
        byHlBitmap = Bitmap.createScaledBitmap(byHlBitmap, (int) this.byWidth, (int) this.byHeight, true);
        loadedBitmapCount++;
        bzHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bz_hl, options);
        bzHlBitmap = Bitmap.createScaledBitmap(bzHlBitmap, (int) this.bzWidth, (int) this.bzHeight, true);
        loadedBitmapCount++;
        bmagHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bmag_hl, options);
        bmagHlBitmap = Bitmap.createScaledBitmap(bmagHlBitmap, (int) this.bmagWidth, (int) this.bmagHeight, true);
        loadedBitmapCount++;
        editHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_hl, options);
        editHlBitmap = Bitmap.createScaledBitmap(editHlBitmap, (int) this.calibrateWidth, (int) this.calibrateHeight, true);
        loadedBitmapCount++;
        riseHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.rise_hl, options);
        riseHlBitmap = Bitmap.createScaledBitmap(riseHlBitmap, (int) this.riseWidth, (int) this.riseHeight, true);
        loadedBitmapCount++;
        fallHlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fall_hl, options);
        fallHlBitmap = Bitmap.createScaledBitmap(fallHlBitmap, (int) this.fallWidth, (int) this.fallHeight, true);
        loadedBitmapCount++;


    }
	RelativeLayout adLayout;
	/**
	 * Set while the info dialog is open. The touch handler will not open a second one, and
	 * addViewRunnable holds back the ad view.
	 */
	boolean infoDialogShowing=false;	
	boolean settingsDialogShowing=false;
	Paint textPaint;
	float graphScale;

	boolean smoothEnabled=true;
	boolean sensorDetected=false;
	long sampleStartTime;
	/**
	 * Estimated accepted sample rate in Hz, updated by onSensorChanged and shown in the info
	 * dialog.
	 */
	float sampleRate=0.0f;
	int historyLength=200;

	/**
	 * Store flags that decide which link the more-apps text opens.
	 */
	boolean marketVersion=true;
	boolean amazonVersion=false;
	
	/**
	 * Builds a scrollable dialog in code. It holds a title and two link texts, the sensor details
	 * in the current unit, the measured sampling rate once more than 10 samples exist, and a
	 * bundled HTML guide in a WebView. The touch handler detaches the ad view before calling this,
	 * and the dismiss listener attaches it again.
	 */
	public void showInfoDialog() {

		infoDialogShowing=true;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		ScrollView scrollView=new ScrollView(this);
		
		LinearLayout linearLayout=new LinearLayout(this);		
		
		TextView statTextView[]=new TextView[2];//our display lines...TextViews
		statTextView[0]=new TextView(this);

		final TextView textViewAppLink=new TextView(this);

		TextView textViewPPLink=new TextView(this);
		
		TextView t=new TextView(this);
		
		WebView w;

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout linearLayoutA=new LinearLayout(this);
		linearLayoutA.setOrientation(LinearLayout.HORIZONTAL);
		statTextView[0].setText("Info");
		statTextView[0].setTextSize(20);
		statTextView[0].setPadding(4, 10, 4, 2);
		linearLayoutA.addView(statTextView[0]);
		textViewAppLink.setText("    Tap here for more apps from Sampledev");
		textViewAppLink.setTextColor(Color.rgb(30, 170, 250));
		textViewAppLink.setTextSize(12);
		textViewAppLink.setPadding(4, 10, 4, 8);
		linearLayoutA.addView(textViewAppLink);
		textViewAppLink.setOnClickListener(new View.OnClickListener(){      
			@Override
			public void onClick(View v) {
				// The link text changes colour once tapped.
				textViewAppLink.setTextColor(Color.rgb(120, 100, 220));
				if(marketVersion) {//market version of the app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:sampledev"));
					startActivity(intent);
				}
				if(amazonVersion) {//amazon kindle version of the app
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?asin=YOUR_ASIN&showAll=1"));
					startActivity(intent);
				}
			}});
		linearLayout.addView(linearLayoutA);
		textViewPPLink.setText("Tap here for Privacy Policy");

		textViewPPLink.setTextColor(Color.rgb(30, 170, 250));
		textViewPPLink.setTextSize(12);

		textViewPPLink.setPadding(4, 24, 4, 28);
		textViewPPLink.setOnClickListener(new View.OnClickListener(){      
			@Override
			public void onClick(View v) {
				textViewPPLink.setTextColor(Color.rgb(120, 100, 220));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sampledev.example/privacy_policy/pp28.html"));
				startActivity(intent);
			}});
		linearLayout.addView(textViewPPLink);

		LinearLayout linearLayoutB=new LinearLayout(this);
		linearLayoutB.setOrientation(LinearLayout.HORIZONTAL);
		t.setText(" Magnetic Sensor:  ");
		t.setTextColor(Color.rgb(255, 200, 50));
		t.setTextSize(14);
		linearLayoutB.addView(t);
		if(!sensorAvailable) {
			t=new TextView(this);
			t.setText("Not Detected");
			t.setTextColor(Color.rgb(150, 150, 150));
			t.setTextSize(14);
			linearLayoutB.addView(t);
			linearLayout.addView(linearLayoutB);
		}
		else{
			t=new TextView(this);
			t.setText("Detected");
			t.setTextColor(Color.rgb(250, 250, 250));
			t.setTextSize(14);
			linearLayoutB.addView(t);
			linearLayout.addView(linearLayoutB);
			t=new TextView(this);
			t.setText("  Name = "+sensorName);
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			t=new TextView(this);
			t.setText("  Vendor = "+sensorVendor);
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			t=new TextView(this);
			t.setText("  Version = "+String.valueOf(sensorVersion));
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);			
			t=new TextView(this);
			// Resolution and range come from the sensor in µT and are divided by 100 for Gauss.
			if(useGauss)
				t.setText("  Resolution = "+String.valueOf((resolution)/100.0f)+" Gauss");

			else
				t.setText("  Resolution = "+String.valueOf((resolution))+" \u00B5T");
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			t=new TextView(this);
			if(useGauss)
				t.setText("  Max Range = "+String.valueOf((maxRange)/100.0f)+" Gauss");
			else
				t.setText("  Max Range = "+String.valueOf((maxRange))+" \u00B5T");
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);			
			t=new TextView(this);
			t.setText("  Power = "+String.valueOf(sensorPower)+" mW");
			t.setTextColor(Color.rgb(2, 150, 250));
			t.setTextSize(12);
			linearLayout.addView(t);
			// The rate is shown only after more than 10 samples, so the estimate rests on several
			// intervals.
			if(sampleCount>10){
				t=new TextView(this);

				t.setText(" Currently sampling at approx. "+
						String.format(Locale.getDefault(), "%.2f", sampleRate)+" Hz");
				t.setTextColor(Color.rgb(50, 200, 250));
				t.setTextSize(12);
				t.setPadding(4, 18, 4, 8);
				linearLayout.addView(t);
			}			
		}
		t=new TextView(this);
		t.setText("   ");
		t.setTextSize(12);		
		linearLayout.addView(t);
		t=new TextView(this);

		t.setText("A brief guide to this app follows:");
		t.setTextSize(12);
		t.setPadding(4, 8, 4, 8);		
		linearLayout.addView(t);
		w=new WebView(this);
		linearLayout.addView(w);
		scrollView.addView(linearLayout);
		// The guide page is loaded from the app's assets.
		w.loadUrl("file:///android_asset/index_magneticfieldcounter.html");
		alertDialogBuilder.setView(scrollView);
		Dialog d=alertDialogBuilder.create();
		d.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Does what addViewRunnable does: the ad layout is built if needed and attached
				// once, now that no info dialog covers it.
				infoDialogShowing=false;
				if(adsAllowed) {
					if(!adLayoutAdded) createAdLayout();
					if(adLayoutAdded&&!adAttached) {
						adContainer.addView(adContainer2);
						adAttached=true;
					}
				}
			}});
		d.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		d.show();
	}
	
	/**
	 * Shows the settings layout at 95% of the screen. Done copies every checkbox into its field,
	 * converts the detection level and stored data if the unit changed, and saves. The other
	 * buttons act at once: counter edit, detection settings and revoke consent, and the keep-awake
	 * and sound checkboxes take effect before Done.
	 */
	public void showSettingsDialog() {
		settingsDialogShowing=true;
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		View promptView = layoutInflaterAndroid.inflate(R.layout.settings, null);
		android.app.AlertDialog.Builder alertDialogBuilder
		= new android.app.AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);
		final CheckBox checkBoxAutoscale=(CheckBox)promptView.findViewById(R.id.checkBoxAutoscale);
		final CheckBox checkBoxShowAccValues=(CheckBox)promptView.findViewById(R.id.checkBoxShowAccValues);
		final CheckBox checkBoxSmooth=(CheckBox)promptView.findViewById(R.id.checkBoxSmooth);
		final CheckBox checkBoxStayAwake=(CheckBox)promptView.findViewById(R.id.checkBoxStayAwake);
		final CheckBox checkBoxSoundOn=(CheckBox)promptView.findViewById(R.id.checkBoxSoundOn);
		final CheckBox checkBoxBeepOnCount=(CheckBox)promptView.findViewById(R.id.checkBoxBeepOnCount);
		final Button button1=(Button)promptView.findViewById(R.id.button1);
		final Button button3=(Button)promptView.findViewById(R.id.button3);
		final Button button3b=(Button)promptView.findViewById(R.id.button3b);		
		final RadioGroup radioGroup1=(RadioGroup)promptView.findViewById(R.id.radiogroup1);
		final RadioButton uT=(RadioButton)promptView.findViewById(R.id.radioButton_uT);
		final RadioButton g=(RadioButton)promptView.findViewById(R.id.radioButton_g);
		final Button revoke=(Button)promptView.findViewById(R.id.revoke);
		// Revoke is offered only once ads have loaded.
		if(adsLoaded&&licenseValid&&adsAllowed) revoke.setVisibility(View.VISIBLE);
		else revoke.setVisibility(View.INVISIBLE);
		if(autoscale) checkBoxAutoscale.setChecked(true);
		else checkBoxAutoscale.setChecked(false);
		if(showAccValues) checkBoxShowAccValues.setChecked(true);
		else checkBoxShowAccValues.setChecked(false);
		if(smoothing) checkBoxSmooth.setChecked(true);
		else checkBoxSmooth.setChecked(false);
		if(keepScreenOn) checkBoxStayAwake.setChecked(true);
		else checkBoxStayAwake.setChecked(false);
		if(soundEnabled) checkBoxSoundOn.setChecked(true);
		else checkBoxSoundOn.setChecked(false);
		if(beepOnCount) checkBoxBeepOnCount.setChecked(true);
		else checkBoxBeepOnCount.setChecked(false);
		// Beep-on-count can only be changed while sound is on.
		checkBoxBeepOnCount.setEnabled(soundEnabled);
		if(useGauss) g.setChecked(true);
		else uT.setChecked(true);
		if(!soundEnabled){
			checkBoxAutoscale.setSoundEffectsEnabled(false);
			checkBoxShowAccValues.setSoundEffectsEnabled(false);
			checkBoxSmooth.setSoundEffectsEnabled(false);
			checkBoxStayAwake.setSoundEffectsEnabled(false);
			checkBoxSoundOn.setSoundEffectsEnabled(false);
			checkBoxBeepOnCount.setSoundEffectsEnabled(false);
			button1.setSoundEffectsEnabled(false);
			button3.setSoundEffectsEnabled(false);
			button3b.setSoundEffectsEnabled(false);
			uT.setSoundEffectsEnabled(false);
			g.setSoundEffectsEnabled(false);
			revoke.setSoundEffectsEnabled(false);
		}
		alertDialogBuilder
		.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				boolean uTIsChecked, gaussIsChecked;				
				showAccValues=checkBoxShowAccValues.isChecked();
				smoothing=checkBoxSmooth.isChecked();
				keepScreenOn=checkBoxStayAwake.isChecked();
				soundEnabled=checkBoxSoundOn.isChecked();
				autoscale=checkBoxAutoscale.isChecked();
				beepOnCount=checkBoxBeepOnCount.isChecked();				
				uTIsChecked=uT.isChecked();
				gaussIsChecked=g.isChecked();
				// Converting the level keeps the same physical threshold: 250 µT becomes 2.5 Gauss
				// and back again 250 µT, each clamped to the new unit's range.
				if(gaussIsChecked!=useGauss) {//if scale changed convert value
					useGauss=gaussIsChecked;
					if(useGauss) {
						detectionLevel/=100.0;
						if(detectionLevel<-10000.0f) detectionLevel=-10000.0f;
						if(detectionLevel>10000.0f) detectionLevel=10000.0f;
					}
					else {
						detectionLevel*=100.0;
						if(detectionLevel<-1000000.0f) detectionLevel=-1000000.0f;
						if(detectionLevel>1000000.0f) detectionLevel=1000000.0f;
					}
					// scaleForUnits reads the new useGauss, so it must run after the flag is
					// updated.
					scaleForUnits();
				}
				saveSettings();
			}
		});
		android.app.AlertDialog alertD = alertDialogBuilder.create();
		alertD.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0) {
				// The same ad reattach as in the info dialog's dismiss listener.
				settingsDialogShowing=false;
				if(adsAllowed) {
					if(!adLayoutAdded) createAdLayout();
					if(adLayoutAdded&&!adAttached) {
						adContainer.addView(adContainer2);
						adAttached=true;
					}
				}
			}});
		alertD.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		alertD.show();
		if(!soundEnabled) {
			Button b = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setSoundEffectsEnabled(false);
		}
		// The window size is set after show, from a copy of the current attributes, to 95% of each
		// screen dimension and centred.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(alertD.getWindow().getAttributes());
		wmlp.width=(int)((screenWidth)*0.95f);
		wmlp.height=(int)((screenHeight)*0.95f);

		wmlp.x=0;
		wmlp.y=0;
		wmlp.gravity=Gravity.CENTER;
		alertD.getWindow().setAttributes(wmlp);
		// button1 is handled by SettingsClickListener, which receives the activity, the checkboxes
		// and the µT button.
		SettingsClickListener sL=new SettingsClickListener(this,
				checkBoxBeepOnCount,checkBoxShowAccValues,checkBoxSmooth,checkBoxStayAwake,
				checkBoxSoundOn, checkBoxAutoscale, uT);

		button1.setOnClickListener(sL);
		// button3 opens a small dialog that edits the counter value.
		button3.setOnClickListener(new View.OnClickListener(){      
			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflaterAndroid = LayoutInflater.from(MainActivity.this);
				View promptView = layoutInflaterAndroid.inflate(R.layout.edit_counter_values, null);
				android.app.AlertDialog.Builder alertDialogBuilder
				= new android.app.AlertDialog.Builder(MainActivity.this);
				alertDialogBuilder.setView(promptView);
				final EditText editText1=(EditText)promptView.findViewById(R.id.editText1);
				editText1.setText(String.valueOf(countValue));
				if(!soundEnabled) editText1.setSoundEffectsEnabled(false);
				alertDialogBuilder
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						boolean flag;
						// n starts as the current count and flag tracks whether the input is
						// valid. A parse failure, a negative value or one above 90000000 leaves
						// countValue unchanged. Integer.valueOf also fails above the int range,
						// which the toast text hints at.
						int n=(int)countValue;
						flag=true;
						try{
							n=Integer.valueOf(editText1.getText().toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
							flag=false;
							Toast toast=Toast.makeText(MainActivity.this, "Could not covert to a number! (too high?)",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} 
						if(flag){
							if(n<0) {
								Toast toast=Toast.makeText(MainActivity.this,
										"Counter Value can not be negative!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								flag=false;
							}
							if(n>90000000) {
								Toast toast=Toast.makeText(MainActivity.this,"Counter Value too high!", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								flag=false;
							}
							if(flag) countValue=n;
						}
					}
				});
				android.app.AlertDialog alertD = alertDialogBuilder.create();
				alertD.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				alertD.show();
				if(!soundEnabled) {
					Button b = alertD.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setSoundEffectsEnabled(false);
					b=alertD.getButton(AlertDialog.BUTTON_NEGATIVE);
					b.setSoundEffectsEnabled(false);
				}
			}});
		// Applies a unit change immediately, with the same conversion as Done, so the detection
		// dialog opens in the chosen unit. Because useGauss then already matches the radio button,
		// Done does not convert a second time.
		View.OnClickListener vL1=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean uTIsChecked, gaussIsChecked;
				uTIsChecked=uT.isChecked();
				gaussIsChecked=g.isChecked();
				if(gaussIsChecked!=useGauss) {
					useGauss=gaussIsChecked;
					if(useGauss) {
						detectionLevel/=100.0;
						if(detectionLevel<-10000.0f) detectionLevel=-10000.0f;
						if(detectionLevel>10000.0f) detectionLevel=10000.0f;
					}
					else {
						detectionLevel*=100.0;
						if(detectionLevel<-1000000.0f) detectionLevel=-1000000.0f;
						if(detectionLevel>1000000.0f) detectionLevel=1000000.0f;
					}
					scaleForUnits();
				}
				showDetectionDialog(gaussIsChecked);
			}};
		button3b.setOnClickListener(vL1);
		// Keep-awake takes effect at once by setting or clearing the window flag.
		checkBoxStayAwake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				keepScreenOn=isChecked;
				if(keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}});
		// Switching sound updates every control's click sound and enables or disables
		// beep-on-count at once.
		CompoundButton.OnCheckedChangeListener soundOnCheckedChangeListener =
				new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				soundEnabled=isChecked;
				checkBoxBeepOnCount.setEnabled(isChecked);
				checkBoxAutoscale.setSoundEffectsEnabled(soundEnabled);
				checkBoxShowAccValues.setSoundEffectsEnabled(soundEnabled);
				checkBoxSmooth.setSoundEffectsEnabled(soundEnabled);
				checkBoxStayAwake.setSoundEffectsEnabled(soundEnabled);
				checkBoxSoundOn.setSoundEffectsEnabled(soundEnabled);
				checkBoxBeepOnCount.setSoundEffectsEnabled(soundEnabled);
				button1.setSoundEffectsEnabled(soundEnabled);
				button3.setSoundEffectsEnabled(soundEnabled);
				button3b.setSoundEffectsEnabled(soundEnabled);
				uT.setSoundEffectsEnabled(soundEnabled);
				g.setSoundEffectsEnabled(soundEnabled);
				revoke.setSoundEffectsEnabled(soundEnabled);
			}};
			checkBoxSoundOn.setOnCheckedChangeListener(soundOnCheckedChangeListener);
			// Revoke removes and drops the ad layout, then asks for consent again. After the form
			// closes, chooseAdMode starts ads, addViewRunnable holds back while settings is open,
			// and the settings dismiss listener builds and attaches the new layout.
			revoke.setOnClickListener(new View.OnClickListener(){      
				@Override
				public void onClick(View v) {
					if(adLayoutAdded){
						if(adAttached) {
							adContainer.removeView(adContainer2);//remove the ad view from layout
							adAttached=false;
						}
						adLayoutAdded=false;
						adContainer2=null;
					}
					consentState=0;// reset so consent is asked again
					checkConsent();
				}});
	}
	float calibrateLeft;
	float calibrateTop;
	float counterRight;
	float metricOnWidth;
	float counterTop;
	float metricOnHeight;
	float settingsLeft;
	float riseLeft;
	float settingsTop;
	float riseTop;
	float metricOffWidth;
	float metricOffHeight;
	float infoLeft;
	float fallLeft;
	float infoTop;
	float fallTop;
	/**
	 * Current and starting positions of the two graph fingers; drawFrame derives the pinch scales
	 * and drag offsets from them.
	 */
	float finger1X;
	float resetWidth;
	float levelDownWidth;
	float finger1Y;
	float resetHeight;
	float levelDownHeight;
	float finger2X;
	float resetLeft;
	float levelDownLeft;
	float finger2Y;
	float resetTop;
	float levelDownTop;
	float finger1StartX;
	float levelUpWidth;
	float finger1StartY;
	float levelUpHeight;
	float finger2StartX;
	float pauseLeft;
	float levelUpLeft;
	float finger2StartY;
	float pauseTop;
	float levelUpTop;
	float countDownWidth;
	float countDownHeight;
	float decLeft;
	float countDownLeft;
	float decTop;
	float countDownTop;
	float countUpWidth;
	float countUpHeight;
	float incLeft;
	float countUpLeft;
	float incTop;
	float countUpTop;
	float acOnWidth;
	float acOnHeight;
	float acOnLeft;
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
	/**
	 * Extra height added to the column toggle hit areas so that they also cover the value labels
	 * when those are shown.
	 */
	float toggleExtraHeight;
	long countDownTime;
	float axisZTop;
	boolean countUpPressed;
	float axisMagWidth;
	long countUpTime;
	float axisMagHeight;
	boolean calibratePressed;
	float axisMagLeft;
	long calibrateTime;
	float axisMagTop;
	float density;
	float digitWidth;
	boolean infoBlocked = false;
	boolean settingsBlocked = false;
	boolean firstRun = true;
	boolean drawMagnitude = true;
	boolean metricOn = true;
	int textLength = 46;
	float graphPanX = 0.0f;
	float graphPanY = 0.0f;
	float savedPanX = 0.0f;
	float savedPanY = 0.0f;
	int graphShift = 0;
	int savedShift = 0;
	int savedZoom = 200;
	int graphZoom = 200;
	boolean axisChanged = false;
	boolean rescalePending = true;
	boolean rescaleDone = false;
	/**
	 * True while copyCountRunnable is waiting to run; release, slide-off or cancel removes it.
	 */
	boolean copyPending = false;
	/**
	 * Each repeating flag records that its runnable is posted, so release, slide-off and cancel
	 * remove only what is pending.
	 */
	boolean levelDownRepeating = false;
	boolean levelUpRepeating = false;
	boolean countDownRepeating = false;
	boolean countUpRepeating = false;
	int[] pointerIndices = new int[20];
	boolean[] pointerOnGraph = new boolean[20];
	int[] fingerNumbers = new int[20];
	/**
	 * Time the pause button paused sampling; on resume the difference is added to pausedDuration.
	 */
	long pauseStartTime = 0L;

	/**
	 * Handles every touch on the surface. Pointers that land on the graph drive one-finger drags
	 * and two-finger pinches that drawFrame applies live, and when such a gesture ends the
	 * resulting view is committed as the new base. Only ACTION_DOWN is hit-tested against the
	 * button rectangles from computeLayout, so a second finger presses no button. Release,
	 * slide-off and cancel stop pending repeats and the delayed copy.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Until the worker thread finishes, the rectangles are not set, so touches are consumed
		// and ignored.
		if (loadingDone) {
			int pointerCount = event.getPointerCount();
			int action = event.getActionMasked();
			int pointerIndex = event.getActionIndex();
			int pointerID = event.getPointerId(pointerIndex);
			// Touch state arrays hold 20 slots, so at most 20 are walked. Slots are keyed by
			// pointer ID; each pointer is read at the index it has in this event.
			int maxPointers = pointerCount > 20 ? 20 : pointerCount;

			// Multitouch for zooming on graph
			for (int p = 0; p < maxPointers; p++) {
				int i = event.getPointerId(p);
				if (pointerActive[i]) {
					float newX = event.getX(p);
					float newY = event.getY(p);
					// A pointer that did not start on the graph is dropped here.
					if (!pointerOnGraph[i]) {
						pointerActive[i] = false;
					} else {
						// Inside the graph the pointer only updates its finger position;
						// fingerNumbers decides whether it is the first or the second finger.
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
						// Waits for any frame in progress so drawFrame never sees a half-committed
						// view.
						while (drawingInProgress) {
							try {
								Thread.sleep(1L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						drawEnabled = false;
						// Committing the view: the range and window of the finished gesture become
						// the base. With no active fingers, drawFrame then applies scale 1 and
						// offset 0 to that base, so the picture stays where the gesture left it.
						calibratedX = currentValueA;
						calibratedY = currentValueB;
						bufferLength = windowSize;
						savedShift = currentIndex;
						activePointerCount = 0;
						for (int n = 0; n < 20; n++) {
							if (pointerActive[n] && pointerOnGraph[n]) pointerActive[n] = false;
						}
						drawEnabled = true;
					}
				}
			}

			// On ACTION_DOWN, a finger on the graph becomes finger 1 of a drag.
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

				if (newX > settingsLeft && newX < settingsLeft + settingsWidth && newY > settingsTop && newY < settingsTop + settingsHeight && !settingsDialogShowing) {
					// The ad view is taken off before the dialog opens, and the dialog's dismiss
					// listener puts it back.
					if (adLayoutAdded && adAttached) {
						adContainer.removeView(adContainer2);
						adAttached = false;
					}
					settingsTime = System.currentTimeMillis();
					settingsPressed = true;
					if (clickDownSoundId != 0 && soundEnabled) soundPool.play(clickDownSoundId, startVolume, startVolume, 0, 0, 1f);
					showSettingsDialog();
				}
				if (newX > infoLeft && newX < infoLeft + infoWidth && newY > infoTop && newY < infoTop + infoHeight && !infoDialogShowing) {
					infoTime = System.currentTimeMillis();
					infoPressed = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					if (adLayoutAdded && adAttached) {
						adContainer.removeView(adContainer2);
						adAttached = false;
					}
					showInfoDialog();
				}
				if (newX > resetLeft && newX < resetLeft + zeroWidth && newY > resetTop && newY < resetTop + zeroHeight) {
					resetTime = System.currentTimeMillis();
					resetPressed = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					// Reset clears the counter and history but keeps the settings.
					resetData();
				}
				if (newX > pauseLeft && newX < pauseLeft + pauseWidth && newY > pauseTop && newY < pauseTop + pauseHeight) {
					// Pausing records the start time and resuming adds the paused span. Pausing
					// from 10 s to 15 s adds 5000 ms, and the elapsed time resumes at 10 s.
					paused = !paused;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					if (paused) pauseStartTime = System.currentTimeMillis();
					else pausedDuration += System.currentTimeMillis() - pauseStartTime;
				}
				// A lower index means a longer period: from index 6, 50 Hz with a 20 ms period,
				// minus goes to 20 Hz and 50 ms. Index 0 is the floor.
				if (newX > decLeft && newX < decLeft + decWidth && newY > decTop && newY < decTop + decHeight && frequencyIndex > 0) {
					decTime = System.currentTimeMillis();
					decPressed = true;
					defaultInterval = frequencyPeriods[--frequencyIndex];
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				// Plus stops at index 11, 2 kHz.
				if (newX > incLeft && newX < incLeft + incWidth && newY > incTop && newY < incTop + incHeight && frequencyIndex < 11) {
					incTime = System.currentTimeMillis();
					incPressed = true;
					defaultInterval = frequencyPeriods[++frequencyIndex];
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > acLeft && newX < acLeft + acWidth && newY > acTop && newY < acTop + acHeight) {
					acCoupling = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > dcLeft && newX < dcLeft + dcWidth && newY > dcTop && newY < dcTop + dcHeight) {
					acCoupling = false;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axis0X && newX < axis0X + bxWidth && newY > axis0Y && newY < axis0Y + bxHeight) { // X axis
					// Selecting a different axis sets the change flags, and the selected trace is
					// made visible.
					if (selectedAxis != 0) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 0; drawX = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axis1X && newX < axis1X + byWidth && newY > axis1Y && newY < axis1Y + byHeight) { // Y axis
					if (selectedAxis != 1) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 1; drawY = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axis2X && newX < axis2X + bzWidth && newY > axis2Y && newY < axis2Y + bzHeight) { // Z axis
					if (selectedAxis != 2) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 2; drawZ = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > axis3X && newX < axis3X + bmagWidth && newY > axis3Y && newY < axis3Y + bmagHeight) { // magnitude
					if (selectedAxis != 3) {
						axisChanged = true; rescalePending = true; rescaleDone = false;
					}
					selectedAxis = 3; drawR = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				// One step happens at once. ok is judged before the step, so a press at the limit
				// still clamps but plays the error sound and starts no repeat; otherwise the
				// repeat begins 500 ms later.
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
					// The edit button opens the detection dialog in the current unit.
					showDetectionDialog(useGauss);
				}
				// The readings buttons step by 1 at once and repeat after 500 ms, staying within 0
				// to 100000.
				if (newX > readingsDecLeft && newX < readingsDecLeft + countDownWidth && newY > readingsDecTop && newY < readingsDecTop + countDownHeight) { // -
					if (deTriggerReadings > 0) {
						deTriggerReadings--;
						countDownRepeating = true; uiHandler.postDelayed(countDownRepeatRunnable, 500); countDownTime = System.currentTimeMillis();
						readingsDecPressed = true;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > readingsIncLeft && newX < readingsIncLeft + countUpWidth && newY > readingsIncTop && newY < readingsIncTop + countUpHeight) { // +
					if (deTriggerReadings < 100000) {
						countUpRepeating = true; uiHandler.postDelayed(countUpRepeatRunnable, 500); countUpTime = System.currentTimeMillis(); readingsIncPressed = true;
						deTriggerReadings++;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > riseLeft && newX < riseLeft + riseWidth && newY > riseTop && newY < riseTop + riseHeight) {
					risingEdge = true;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				if (newX > fallLeft && newX < fallLeft + fallWidth && newY > fallTop && newY < fallTop + fallHeight) {
					risingEdge = false;
					if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
				}
				// visibility toggles of the traces that are not the selected axis
				if (newX > xColumnLeft && newX < xColumnLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					// Tapping a column toggles that trace, except for the counted axis, which
					// cannot be hidden and answers with the error sound.
					if (selectedAxis != 0) {
						drawX = !drawX;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > yColumnLeft && newX < yColumnLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 1) {
						drawY = !drawY;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > zColumnLeft && newX < zColumnLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 2) {
						drawZ = !drawZ;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				if (newX > magColumnLeft && newX < magColumnLeft + toggleWidth && newY > toggleTop && newY < toggleTop + toggleHeight + toggleExtraHeight) {
					if (selectedAxis != 3) {
						drawR = !drawR;
						if (clickSoundId != 0 && soundEnabled) soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 1.5f);
					} else if (errorSoundId != 0 && soundEnabled) soundPool.play(errorSoundId, errorVolume, errorVolume, 0, 0, 1f);
				}
				// holding on the counter digits
				if (newY >= iconTop && newY < iconTop + digitHeight && newX >= iconLeft - digitSpacing * 8.0f && newX < iconLeft) {
					// The copy fires only if the finger stays for 1000 ms. The hit area spans the
					// eight digit cells to the left of iconLeft.
					copyPending = true; uiHandler.postDelayed(copyCountRunnable, 1000);
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
				// Any finger lifting cancels every pending repeat and copy, whichever finger
				// started them.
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
				// Lifting a graph finger commits the view, just as leaving the graph does.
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
						calibratedX = currentValueA;
						calibratedY = currentValueB;
						bufferLength = windowSize;
						savedShift = currentIndex;
						activePointerCount = 0;
						for (int i = 0; i < 20; i++) {
							if (pointerActive[i] && pointerOnGraph[i]) pointerActive[i] = false;
						}
						drawEnabled = true;
					}
					pointerActive[pointerID] = false;
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				// For a move event the action index is 0, so these are the first pointer's
				// coordinates.
				float newX = event.getX(pointerIndex);
				float newY = event.getY(pointerIndex);
				// stop repeating buttons and the pending copy once the finger slides off them
				if (copyPending) {
					if (!(newY >= iconTop && newY < iconTop + digitHeight && newX >= iconLeft - digitSpacing * 8.0f && newX < iconLeft)) {
						copyPending = false;
						uiHandler.removeCallbacks(copyCountRunnable);
					}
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
					if (!(newX > readingsDecLeft && newX < readingsDecLeft + countDownWidth && newY > readingsDecTop && newY < readingsDecTop + countDownHeight)) {
						countDownRepeating = false;
						uiHandler.removeCallbacks(countDownRepeatRunnable);
					}
				}
				if (countUpRepeating) {
					if (newX > readingsIncLeft && newX < readingsIncLeft + countUpWidth && newY > readingsIncTop && newY < readingsIncTop + countUpHeight) {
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
				// Cancel drops the graph fingers without committing, so with no active fingers
				// drawFrame shows the base from before the gesture.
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
				// ACTION_POINTER_DOWN only serves the graph: up to two fingers there are numbered
				// in arrival order, and a finger that arrives while two are active is ignored.
				pointerActive[pointerID] = false;
				pointerOnGraph[pointerID] = false;
				pointerIndices[pointerID] = pointerIndex;
				float newX = event.getX(pointerIndex);
				float newY = event.getY(pointerIndex);
				if (newY > graphTop && newY < graphTop + graphHeight && newX > graphLeft && newX < graphLeft + graphWidth) {
					if (activePointerCount < 2) {
						pointerActive[pointerID] = true;
						pointerOnGraph[pointerID] = true;
						activePointerCount++;
						fingerNumbers[pointerID] = activePointerCount;
						// If the first finger landed off the graph, a second finger on it becomes
						// finger 1 and starts a drag.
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

		// Returning true keeps the later events of the gesture coming to this listener.
		return true;
	}
  Paint dividerPaintW;
  Paint dividerPaintT;
  Paint dividerPaintU;
  Paint dividerPaintV;

  float labelXBx;
  float labelY;
  float labelXBy;
  float labelXBz;
  float labelXBMag;
  float barTop;
  float barWidth;
  float barXBx;
  float barXBy;
  float barXBz;
  float barXBMag;
  float barHeight;

  /**
   * Accuracy changes are ignored; the method exists because SensorEventListener requires it.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor,
                                int accuracy)
  {
  }
    float touchStartX1;
    float touchStartY1;
    float touchStartX2;
    float touchStartY2;
    float touchX1;
    float graphTopNoValues;
    float touchY1;
    float graphTopWithValues;
    float touchX2;
    float graphHeightNoValues;
    float touchY2;
    float graphHeightWithValues;

    Paint tracePaintX;
    Paint tracePaintY;
    Paint tracePaintZ;
    Paint tracePaintMagnitude;
    Paint detectionLevelPaint;
    Paint unitLabelPaint;
    Bitmap bitmapBuffer;
    float labelRightX;
    float startX;
    float startY;
    Paint highlightPaintX;
    Paint highlightPaintY;
    Paint highlightPaintZ;
    float autoScrollOffset;
    float scrollOffset;
    float drawRadius;
    Boolean booleanHolder;
    int viewStartIndex = 0;
    boolean graphReady2 = false;

    float[] eventValues = new float[10000];
    boolean[] eventAlarmFlags = new boolean[10000];
    boolean[] eventHighlightFlags = new boolean[10000];
    /**
     * Also holds 3 for magnitude and -1 for slots cleared by resetData.
     */
    int[] bufferIds = new int[10000];  // 0= mag sensor x axis    1= mag sensor y axis    2= mag sensor z axis

    boolean autoScale = true;
    boolean adsAllowed2 = true, featureEnabled = false;
    // Text positions of the X, Y, Z and R value labels.
    float xLabelPosX, yLabelPosX, zLabelPosX, rLabelPosX;
    float xLabelPosY, yLabelPosY, zLabelPosY, rLabelPosY, nextRowY;
	float gridX;
	float gridY;
	float elapsedLabelX;
	float elapsedLabelY;
	float fieldValueX;
	float fieldValueY;
	float readingsLabelX;
	float readingsLabelY;
	Bitmap overlayLedBitmap;
	Bitmap overlayLedPressedBitmap;
	Bitmap leftArrowBitmap;
	Bitmap leftArrowPressedBitmap;
	Bitmap rightArrowBitmap;
	Bitmap rightArrowPressedBitmap;
	Bitmap resumeBitmap;
	Bitmap minusBitmap;
	Bitmap minusPressedBitmap;
	float readingsDecLeft;
	Bitmap plusBitmap;
	float readingsDecTop;
	Bitmap plusPressedBitmap;
	float readingsIncLeft;
	float readingsIncTop;
	Bitmap dcPressedBitmap;
	float frequencyLabelX;
	Bitmap axis0Bitmap;
	float frequencyLabelY;
	Bitmap axis0PressedBitmap;
	float acLeft;
	Paint disabledPaint;
	Bitmap axis1Bitmap;
	float acTop;
	Bitmap axis1PressedBitmap;
	Bitmap axis2Bitmap;
	float scaleFactor;
	long overlayLedPressTime;
	float marginX;
	float marginY;
	Bitmap axis2PressedBitmap;
	float dcLeft;
	Paint infoTextPaint;
	Bitmap axis3Bitmap;
	long leftArrowPressTime;
	float dcTop;
	Bitmap axis3PressedBitmap;
	Bitmap calibrateBitmap;
	long rightArrowPressTime;
	Bitmap calibratePressedBitmap;
	float axis0X;
	Bitmap metricOnBitmap;
	float axis0Y;
	Bitmap metricOnPressedBitmap;
	Bitmap metricOffBitmap;
	Bitmap metricOffPressedBitmap;
	float axis1X;
	long rangeLowPressTime;
	float axis1Y;
	float graphX;
	float graphY;
	long rangeHighPressTime;
	boolean readingsDecPressed;
	float axis2X;
	long readingsDecTime;
	float axis2Y;
	long frameTime;
	boolean readingsIncPressed;
	long lastFrameTime;
	long initMillis;
	long readingsIncTime;
	float axis3X;
	float axis3Y;
	float backgroundY;
	boolean firstLaunch = true;
	boolean started = false;
	boolean soundOn = true;
	boolean sensorFound = false;
	Boolean initialized;
	Boolean resourcesLoaded = initialized = Boolean.FALSE;
	/**
	 * Matches the 46 increments of loadedBitmapCount, so the arc completes when loading does.
	 */
	int totalBitmapCount = 46;
	int readingCount = 0;
	boolean hasGraphBitmap = false;
	/**
	 * Minimum time the loading arc takes to sweep 360 degrees.
	 */
	int loadingMillis = 800;
	boolean showLoading = true;
	/**
	 * Last computed elapsed time. It is not updated while paused, so the display freezes.
	 */
	float elapsedSeconds = 0.0F;

  public class DrawView extends SurfaceView implements
                                           Runnable
  {
    /**
     * A new thread is created on each resume and joined by pause.
     */
    Thread renderThread = null;
    /**
     * Loop flag of the render thread; pause clears it and waits for the loop to end.
     */
    boolean running = false;
    SurfaceHolder holder = getHolder();

    public DrawView(Context context)
    {
      super(context);
      this.holder = this.getHolder();

    }

    // Draws the axis selector bars: disabled axes are greyed out, the selected axis is highlighted.
    private void drawBars()
    {

      // A visible trace's bar is filled in its axis colour with its name; a hidden one is grey
      // with dark text. The selected axis also gets a bright outline drawn over the fill.
      if (drawX)
      {
        canvas.drawRect(barXBx,
                        barTop,
                        barXBx + barWidth,
                        barTop + barHeight,
                        darkRedPaint
                       );
        canvas.drawText("Bx",
                        labelXBx,
                        labelY,
                        paintBxText
                       );
        if (selectedAxis == 0)
        {
          canvas.drawRect(barXBx,
                          barTop,
                          barXBx + barWidth,
                          barTop + barHeight,
                          paintBxSelected
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBx,
                        barTop,
                        barXBx + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("Bx",
                        labelXBx,
                        labelY,
                        paintDimText
                       );
      }

      if (drawY)
      {
        canvas.drawRect(barXBy,
                        barTop,
                        barXBy + barWidth,
                        barTop + barHeight,
                        darkGreenPaint
                       );
        canvas.drawText("By",
                        labelXBy,
                        labelY,
                        paintByText
                       );
        if (selectedAxis == 1)
        {
          canvas.drawRect(barXBy,
                          barTop,
                          barXBy + barWidth,
                          barTop + barHeight,
                          paintBySelected
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBy,
                        barTop,
                        barXBy + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("By",
                        labelXBy,
                        labelY,
                        paintDimText
                       );
      }

      // The Bz bar follows drawZ, as the Z trace and label do.
      if (drawZ)
      {

        canvas.drawRect(barXBz,
                        barTop,
                        barXBz + barWidth,
                        barTop + barHeight,
                        darkBluePaint
                       );
        canvas.drawText("Bz",
                        labelXBz,
                        labelY,
                        paintBzText
                       );
        if (selectedAxis == 2)
        {
          canvas.drawRect(barXBz,
                          barTop,
                          barXBz + barWidth,
                          barTop + barHeight,
                          paintBzSelected
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBz,
                        barTop,
                        barXBz + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("Bz",
                        labelXBz,
                        labelY,
                        paintDimText
                       );
      }

      // The |B| bar follows drawR, and its highlight uses magLinePaintAlt.
      if (drawR)
      {
        canvas.drawRect(barXBMag,
                        barTop,
                        barXBMag + barWidth,
                        barTop + barHeight,
                        darkYellowPaint
                       );
        canvas.drawText("|B|",
                        labelXBMag,
                        labelY,
                        paintBMagText
                       );
        if (selectedAxis == 3)
        {
          canvas.drawRect(barXBMag,
                          barTop,
                          barXBMag + barWidth,
                          barTop + barHeight,
                          magLinePaintAlt
                         );
        }
      }
      else
      {
        canvas.drawRect(barXBMag,
                        barTop,
                        barXBMag + barWidth,
                        barTop + barHeight,
                        needlePaint
                       );
        canvas.drawText("|B|",
                        labelXBMag,
                        labelY,
                        paintDimText
                       );
      }
    }
        /**
         * Draws the graph for one frame on the render thread. It chooses the graph rectangle,
         * applies the live gesture to the base range and window, and autoscales if enabled, then
         * draws the grid, labels, zero line, frame, traces, detection line and count overlay.
         * writeIndex and sampleCount are read once at the start, so samples added during the frame
         * do not shift its indexes.
         */
        private void drawFrame() {
            int startpointer = writeIndex;
            long tempSampleCount = sampleCount;

            // While the touch handler commits a gesture, nothing is drawn into the graph; the
            // background drawn earlier in the frame shows instead.
            if (drawEnabled)  // pause
            {
                drawingInProgress = true;

                // graphTop and graphHeight are rewritten each frame, and onTouch uses the same
                // fields to hit-test the graph.
                if(showAccValues==true)
                {
                    graphTop=traceTop;
                    graphHeight=traceHeight;
                    toggleExtraHeight=selectionOffset;
                }
                else
                {
                    graphTop=plotTop;
                    graphHeight=plotHeight;
                    toggleExtraHeight=0;
                }
                float graphBottom=graphTop+graphHeight;

                float scaleX=1.0F;
                float scaleY=1.0F;
                float offsetX=0.0F;
                float offsetY=0.0F;
                // Gestures take effect only once there are at least two samples.
                if(tempSampleCount > 1 )
                {
                    if (activePointerCount == 2) {
                        // pinch: vertical spread zooms the value axis, horizontal spread the time axis
                        float a = Math.abs(finger2Y-finger1Y);
                        float b = Math.abs(finger2StartY - finger1StartY);
                        // Spreads below 20 px vertically or 30 px horizontally are raised to those
                        // minimums, so a near-zero start spread cannot give a huge ratio.
                        // Spreading from 100 px to 200 px vertically gives scaleY 2, which doubles
                        // the value range shown; spreading horizontally likewise raises the number
                        // of samples shown.
                        if (a < 20) a = 20;
                        if (b < 20) b = 20;
                        scaleY = a / b;

                        float c = Math.abs(finger2X - finger1X);
                        if (c < 30) c = 30;
                        float d = Math.abs(finger2StartX - finger1StartX);
                        if (d < 30) d = 30;
                        scaleX = (c) / (d);
                    }

                    if (activePointerCount == 1) {
                        // drag: vertical moves the value axis, horizontal moves through the history
                        offsetX = (finger1StartY - finger1Y)/graphHeight;
                        offsetY = (finger1StartX - finger1X)/graphWidth;
                    }
                }
                // For example, a window of 200 samples pinched to scaleX 1.5 shows 300; the result
                // is kept between 10 and 2000.
                windowSize = (int)((float)bufferLength*(scaleX));

                if(windowSize>2000)
                {
                    windowSize = 2000;
                }
                if(windowSize<10)
                {
                    windowSize = 10;
                }

                if (calibrating==true)
                {
                    // A leftward drag across the whole graph moves back one window into history.
                    // The clamps keep the window inside the recorded samples and inside the ring.
                    currentIndex = savedShift + (int)((float)offsetY * (float)windowSize);

                    if (currentIndex + windowSize > tempSampleCount)
                    {
                        currentIndex = (int)(tempSampleCount - windowSize);
                    }
                    if (currentIndex + windowSize > 10000)
                    {
                        currentIndex = 10000 - windowSize;
                    }
                    if (currentIndex < 0)
                    {
                        currentIndex = 0;
                    }
                }
                else
                {
                    // Without calibrating, the graph ends at the newest sample.
                    currentIndex = 0;
                    savedShift = 0;
                }

                // Samples drawn: the window, but no more than the ring holds or than have been
                // recorded.
                int maxRingBufferSize = windowSize;
                if(maxRingBufferSize>10000)
                {
                    maxRingBufferSize=10000;
                }

                if(tempSampleCount<maxRingBufferSize)
                {
                    maxRingBufferSize=(int)(tempSampleCount);
                }

                // Pixels per sample. The newest sample sits at graphLeft + gridWidth times the
                // number drawn, so until the window fills, the traces grow from the left instead
                // of reaching the right edge.
                float gridWidth = graphWidth / (float)(windowSize);
                float space = graphTop + graphHeight;   // baseline


                if(tempSampleCount>0) {
                    if (drawX || drawY || drawZ || drawR) {

                        // find max and min
                        if (autoscale == true && calibrating == false)    // auto scale y axis
                        {
                            // Index of the newest visible sample: one before writeIndex, moved
                            // back by currentIndex and wrapped into the 10000-slot ring.
                            int max1Index = startpointer - 1 - currentIndex;
                            if (max1Index < 0) {
                                max1Index = max1Index + 10000;
                            }
                            // The range starts from the newest value of the last visible trace in
                            // X, Y, Z, magnitude order, then widens over every visible trace and
                            // sample, so calibratedX ends as the minimum and calibratedY as the
                            // maximum.
                            if(drawX==true)calibratedX=calibratedY=historyX[max1Index];
                            if(drawY==true)calibratedX=calibratedY=historyY[max1Index];
                            if(drawZ==true)calibratedX=calibratedY=historyZ[max1Index];
                            if(drawR==true)calibratedX=calibratedY=historyMagnitude[max1Index];

                            for (int i = 0; i < maxRingBufferSize; i++)//traverse in reverse
                            {
                                if(drawX==true)
                                {
                                    if(historyX[max1Index]<calibratedX)calibratedX=historyX[max1Index];
                                    if(historyX[max1Index]>calibratedY)calibratedY=historyX[max1Index];
                                }
                                if(drawY==true)
                                {
                                    if(historyY[max1Index]<calibratedX)calibratedX=historyY[max1Index];
                                    if(historyY[max1Index]>calibratedY)calibratedY=historyY[max1Index];
                                }
                                if(drawZ==true)
                                {
                                    if(historyZ[max1Index]<calibratedX)calibratedX=historyZ[max1Index];
                                    if(historyZ[max1Index]>calibratedY)calibratedY=historyZ[max1Index];
                                }
                                if(drawR==true)
                                {
                                    if(historyMagnitude[max1Index]<calibratedX)calibratedX=historyMagnitude[max1Index];
                                    if(historyMagnitude[max1Index]>calibratedY)calibratedY=historyMagnitude[max1Index];
                                }

                                max1Index= max1Index-1;
                                if (max1Index < 0) {
                                    max1Index = max1Index + 10000;
                                }
                            }

                            if(useGauss==true)
                            {
                                // A span below 0.02 Gauss is widened evenly around the data: 0.5
                                // to 0.51 becomes 0.495 to 0.515.
                                if(calibratedY - calibratedX < 0.02)    // keep a minimum visible range
                                {
                                    float halfRange=(0.02F-(calibratedY - calibratedX))/2;
                                    calibratedX = calibratedX-halfRange;
                                    calibratedY= calibratedY+halfRange;
                                }

                                // clamp border
                                if (calibratedX < -20000)
                                {
                                    calibratedX = -20000;
                                }
                                if (calibratedY > 20000)
                                {
                                    calibratedY = 20000;
                                }
                            }
                            else
                            {
                                // Likewise in µT, a flat trace at 48 gives a range of 47 to 49.
                                if(calibratedY - calibratedX < 2)    // keep a minimum visible range
                                {
                                    float halfRange=(2-(calibratedY - calibratedX))/2;
                                    calibratedX = calibratedX-halfRange;
                                    calibratedY= calibratedY+halfRange;
                                }

                                // clamp border
                                if (calibratedX < -2000*1000)
                                {
                                    calibratedX = -2000*1000;
                                }
                                if (calibratedY > 2000*1000)
                                {
                                    calibratedY = 2000*1000;
                                }
                            }
                        }


                        // The base range is scaled about its middle and shifted by offsetX times
                        // its span: a base of 40 to 60 with scaleY 1 and offsetX 0.1 gives 42 to
                        // 62.
                        float middle3=(calibratedY - calibratedX)*0.5F+calibratedX;
                        float lowerSideValue3 =(calibratedY - calibratedX)*offsetX+middle3-(middle3-calibratedX)*scaleY;
                        float upperSideValue3=(calibratedY - calibratedX)*offsetX+middle3+(calibratedY-middle3)*scaleY;

                        currentValueA=lowerSideValue3;
                        currentValueB=upperSideValue3;

                        // If the window runs past a limit, it is moved back inside with its scaled
                        // span kept instead of being cut.
                        if(useGauss==true)
                        {
                            // clamp border
                            if(currentValueA<-20000)
                            {
                                currentValueA= -20000;
                                currentValueB= -20000+(calibratedY - calibratedX)*scaleY;
                            }
                            if(currentValueB>20000)
                            {
                                currentValueB= 20000;
                                currentValueA= 20000-(calibratedY - calibratedX)*scaleY;
                            }
                        }
                        else
                        {
                            // clamp border
                            if(currentValueA<-2000*1000)
                            {
                                currentValueA= -2000*1000;
                                currentValueB= -2000*1000+(calibratedY - calibratedX)*scaleY;
                            }
                            if(currentValueB>2000*1000)
                            {
                                currentValueB= 2000*1000;
                                currentValueA= 2000*1000-(calibratedY - calibratedX)*scaleY;
                            }
                        }

                        // After scaling the span must still be at least 0.02 Gauss or 2 µT; the
                        // hard clamp after this may cut the widened range again at the limits.
                        if(useGauss==true)
                        {
                            if (currentValueB - currentValueA < 0.02)    // keep a minimum visible range
                            {
                                float halfRange=(0.02F-(currentValueB - currentValueA))/2;
                                currentValueA = currentValueA-halfRange;
                                currentValueB= currentValueB+halfRange;
                            }

                            // clamp border
                            if (currentValueA < -20000)
                            {
                                currentValueA = -20000;
                            }
                            if (currentValueB > 20000)
                            {
                                currentValueB = 20000;
                            }
                        }
                        else
                        {
                            if (currentValueB - currentValueA < 2)    // keep a minimum visible range
                            {
                                float halfRange=(2-(currentValueB - currentValueA))/2;
                                currentValueA = currentValueA-halfRange;
                                currentValueB= currentValueB+halfRange;
                            }

                            // clamp border
                            if (currentValueA < -2000*1000)
                            {
                                currentValueA = -2000*1000;
                            }
                            if (currentValueB > 2000*1000)
                            {
                                currentValueB = 2000*1000;
                            }
                        }

                    }
                }

                if (drawX == true || drawY == true || drawZ == true || drawR == true)
                {
                    // Pixels per unit. A value v is drawn at space - (v - currentValueA) *
                    // gridBgBk, so the bottom edge of the graph is currentValueA.
                    float gridBgBk = graphHeight / (currentValueB - currentValueA);

                    float currentLLevel3;

                    // draw scale
                    float gridLevelInterval;

                    // The first grid line is the lower edge rounded up to a whole µT or to a
                    // hundredth of a Gauss.
                    if (useGauss == true) {
                        currentLLevel3=(float)Math.ceil(currentValueA * 100)/100;
                        gridLevelInterval=0.01F;
                    }
                    else
                    {
                        currentLLevel3=(float)Math.ceil(currentValueA);
                        gridLevelInterval=1;
                    }

                    // widen the grid step so that the number of grid lines stays small
                    float averageGridLevel=(currentValueB-currentValueA);
                    // The step grows in a 1, 2, 5 pattern according to how many base steps the
                    // range holds, which keeps the grid to about a dozen lines or fewer. A 120 µT
                    // range holds 120 base steps, more than 100 but not more than 250, so the step
                    // is 20 µT.
                    if(averageGridLevel / gridLevelInterval >10)
                    {
                        if(averageGridLevel / gridLevelInterval >25)
                        {
                            if(averageGridLevel / gridLevelInterval >50)
                            {
                                if(averageGridLevel / gridLevelInterval >100)
                                {
                                    if(averageGridLevel / gridLevelInterval >250)
                                    {
                                        if(averageGridLevel / gridLevelInterval >500)
                                        {
                                            if(averageGridLevel / gridLevelInterval >1000)
                                            {
                                                if(averageGridLevel / gridLevelInterval >2500)
                                                {
                                                    if(averageGridLevel / gridLevelInterval >5000)
                                                    {
                                                        if(averageGridLevel / gridLevelInterval >10000)
                                                        {
                                                            if(averageGridLevel / gridLevelInterval >25000)
                                                            {
                                                                if(averageGridLevel / gridLevelInterval >50000)
                                                                {
                                                                    if(averageGridLevel / gridLevelInterval >100000)
                                                                    {
                                                                        if(averageGridLevel / gridLevelInterval >250000)
                                                                        {
                                                                            if(averageGridLevel / gridLevelInterval >500000)
                                                                            {
                                                                                if(averageGridLevel / gridLevelInterval >1000000)
                                                                                {
                                                                                    gridLevelInterval=gridLevelInterval*200000;
                                                                                }
                                                                                else gridLevelInterval=gridLevelInterval*100000;
                                                                            }
                                                                            else
                                                                            {
                                                                                gridLevelInterval=gridLevelInterval*50000;
                                                                            }
                                                                        }
                                                                        else
                                                                        {
                                                                            gridLevelInterval=gridLevelInterval*20000;
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        gridLevelInterval=gridLevelInterval*10000;
                                                                    }
                                                                }
                                                                else
                                                                {
                                                                    gridLevelInterval=gridLevelInterval*5000;
                                                                }
                                                            }
                                                            else
                                                            {
                                                                gridLevelInterval=gridLevelInterval*2000;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            gridLevelInterval=gridLevelInterval*1000;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        gridLevelInterval=gridLevelInterval*500;
                                                    }
                                                }
                                                else
                                                {
                                                    gridLevelInterval=gridLevelInterval*200;
                                                }
                                            }
                                            else
                                            {
                                                gridLevelInterval=gridLevelInterval*100;
                                            }
                                        }
                                        else
                                        {
                                            gridLevelInterval=gridLevelInterval*50;
                                        }
                                    }
                                    else
                                    {
                                        gridLevelInterval=gridLevelInterval*20;
                                    }
                                }
                                else
                                {
                                    gridLevelInterval=gridLevelInterval*10;
                                }
                            }
                            else
                            {
                                gridLevelInterval=gridLevelInterval*5;
                            }
                        }
                        else
                        {
                            gridLevelInterval=gridLevelInterval*2;
                        }
                    }

                    float lastGridL=graphLeft+graphWidth-1;
                    // no labels near the top, where the unit text is drawn
                    float textLimit=currentValueB-(currentValueB-currentValueA)*0.065F;
                    // Lines start at the rounded-up lower edge and continue by the step, so with a
                    // 20 µT step starting from 3.4 they fall at 4, 24, 44 and so on, not at
                    // multiples of 20.
                    while (currentLLevel3 < currentValueB) {
                        float lineY = space - (currentLLevel3 - currentValueA) * gridBgBk;

                        String displayText;
                        if (useGauss == true) {
                            if (Math.abs(currentLLevel3) >= 1000) {
                                // Grid labels use fewer decimals as their size grows.
                                displayText = String.valueOf((int) (currentLLevel3));
                            } else if (Math.abs(currentLLevel3) >= 100) {
                                displayText = String.format(Locale.US, "%.1f", currentLLevel3);
                            } else if (Math.abs(currentLLevel3) >= 10) {
                                displayText = String.format(Locale.US, "%.2f", currentLLevel3);
                            } else {
                                displayText = String.format(Locale.US, "%.3f", currentLLevel3);
                            }

                        } else {
                            if (Math.abs(currentLLevel3) >= 100) {
                                displayText = String.valueOf((int) (currentLLevel3));
                            } else {
                                displayText = String.format(Locale.US, "%.1f", currentLLevel3);
                            }
                        }

                        float startXOffset = labelRightX - axisLabelPaint.measureText(displayText);

                        canvas.drawLine(graphLeft, lineY, lastGridL, lineY, gridPaint);

                        // Labels in the top 6.5% of the range are left out, which leaves room for
                        // the unit text drawn there.
                        if (currentLLevel3 < textLimit) {
                            canvas.drawText(displayText, startXOffset, lineY + frequencyTextScale * 0.2f, axisLabelPaint);
                        }

                        currentLLevel3=currentLLevel3+gridLevelInterval;
                    }

                    // unit label
                    String unitText;
                    if(useGauss==true)
                    {
                        unitText="Gauss";
                    }
                    else
                    {
                        unitText="\u00b5T";
                    }
                    float unitXOffset = labelRightX - whiteLabelPaint.measureText(unitText);
                    canvas.drawText(unitText, unitXOffset, graphTop + frequencyTextScale * 0.3f, whiteLabelPaint);


                    // A brighter line marks zero when the range spans it.
                    if (currentValueA < 0 && currentValueB > 0)  // 0 level is shown
                    {
                        float zeroLineY = space - (0-currentValueA) * gridBgBk;
                        canvas.drawLine(graphLeft, zeroLineY, lastGridL, zeroLineY, axisPaint);
                    }

                }

                // frame
                canvas.drawRect(
                        graphLeft -1,
                        graphTop -1,
                        graphLeft+graphWidth+1,
                        graphTop+graphHeight+2,
                        borderPaint);


                // Each visible trace walks back from the newest visible slot, wrapping through the
                // ring, and joins consecutive samples from right to left. Points outside the value
                // range are pinned to the graph's top or bottom edge.
                if(tempSampleCount>0)
                {
                    if(drawX==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyX[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyX[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,darkRedPaint);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }

                    if(drawY==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyY[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyY[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,darkGreenPaint);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }


                    if(drawZ==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyZ[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyZ[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,darkBluePaint);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }

                    if(drawR==true)
                    {
                        float gridBgBk = (graphHeight)/(currentValueB-currentValueA) ;
                        float graderL=graphLeft + gridWidth *(float)(maxRingBufferSize);
                        int index=startpointer-1-currentIndex;
                        if(index<0)
                        {
                            index=10000+index;
                        }
                        float tempKTemp=space-(historyMagnitude[index]-0-currentValueA)*gridBgBk;
                        if(tempKTemp<graphTop)tempKTemp=graphTop;
                        if(tempKTemp>graphBottom)tempKTemp=graphBottom;

                        for(int i=1;i<maxRingBufferSize;i++)
                        {
                            float tempL=(float)(graderL- gridWidth);
                            index=index-1;
                            if(index<0)
                            {
                                index=10000+index;
                            }
                            float tempK=space-(historyMagnitude[index]-0-currentValueA)*gridBgBk;
                            if(tempK<graphTop)tempK=graphTop;
                            if(tempK>graphBottom)tempK=graphBottom;
                            canvas.drawLine(graderL ,tempKTemp,tempL,tempK,darkYellowPaint);
                            graderL=tempL;
                            tempKTemp=tempK;

                        }


                    }
                }


                // detection level line
                float gridBgBk = (graphHeight)/(currentValueB-currentValueA);
                // The orange line appears only when the detection level falls inside the shown
                // range.
                float levelLineY = space - (detectionLevel-currentValueA) * gridBgBk;
                if(levelLineY>=graphTop&&levelLineY<=graphBottom)
                {
                    float lastGridLN=graphLeft+graphWidth-1;
                    canvas.drawLine(graphLeft, levelLineY, lastGridLN, levelLineY, orangeOutlinePaint);
                }


                // marked events over the traces
                if (tempSampleCount > 0)
                {
                    // The overlay redraws the counted-axis values over the traces. Segments with
                    // both ends inside a count use the dim outline and the rest use the bright
                    // one, and a red circle marks each slot where a count began.
                    float gridBgBkLB = graphHeight / (currentValueB - currentValueA);
                    float graderL = graphLeft + gridWidth *(float) maxRingBufferSize;

                    int index = startpointer - 1 - currentIndex;
                    if (index < 0) {
                        index = index + 10000;
                    }
                    float level2 = space - (triggerValues[index] - (currentValueA)) * gridBgBkLB;
                    boolean state2 = activeMarks[index];
                    int id = bufferIds[index];

                    if (level2 < graphTop) level2 = graphTop;
                    if (level2 > graphBottom) level2 = graphBottom;

                    for (int i = 1; i < maxRingBufferSize; i++) {
                        float tempL = (float) (graderL - gridWidth);
                        index--;
                        if (index < 0) {
                            index = index + 10000;
                        }

                        float level3 = space - (triggerValues[index] - (currentValueA)) * gridBgBkLB;
                        if (level3 < graphTop) level3 = graphTop;
                        if (level3 > graphBottom) level3 = graphBottom;

                        // compare the id
                        int id2 = bufferIds[index];
                        boolean state3 = activeMarks[index];

                        // only connect points of the same axis
                        if (id == id2) {
                            // A segment is drawn only if that axis's trace is visible. Slots reset
                            // to -1 match each other but no axis, so they draw nothing.
                            if (state2 == true && state3 == true) {
                                if (id == 0 && drawX == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBxUnselected);
                                }  // x axis
                                if (id == 1 && drawY == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintByUnselected);
                                }  // y axis
                                if (id == 2 && drawZ == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBzUnselected);
                                }  // z axis
                                if (id == 3 && drawR == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, magHighlightPaint);
                                }  // magnitude

                            } else {
                                if (id == 0 && drawX == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBxSelected);
                                }  // x axis
                                if (id == 1 && drawY == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBySelected);
                                }  // y axis
                                if (id == 2 && drawZ == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, paintBzSelected);
                                }  // z axis
                                if (id == 3 && drawR == true) {
                                    canvas.drawLine(graderL, level2, tempL, level3, magLinePaintAlt);
                                }  // magnitude
                            }
                        }


                        // The circle sits on the older end of the segment, at that slot's
                        // position.
                        if (countMarks[index] == true)  // point marks an alarm
                        {
                            if (id2 == 0 && drawX == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }
                            if (id2 == 1 && drawY == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }
                            if (id2 == 2 && drawZ == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }
                            if (id2 == 3 && drawR == true) {
                                canvas.drawCircle(tempL, level3, 5, alarmPaint);
                            }

                        }

                        // The older point becomes the newer end of the next segment.
                        graderL = tempL;
                        id = id2;
                        state2 = state3;
                        level2 = level3;

                    }


                }

            }

            // Cleared whether or not the graph was drawn.
            drawingInProgress=false;
        }


        /**
         * Pause rendering by stopping the render thread.
         */
        public void pause() {
            // join makes onPause wait until the loop has returned, so no frame is drawn after the
            // pause.
            running = false;
            try {
                renderThread.join();
            } catch (InterruptedException e) { e.printStackTrace(); }
        }
        /** Resume rendering by starting a new render thread. */
        public void resume() {
            // A new Thread is created each time, because a finished thread cannot be started
            // again.
            running = true;
            renderThread = new Thread(this);
            renderThread.start();
        }

        /**
         * Draws amountOfDigits digit bitmaps right to left, ending at tx, one digitSpacing per
         * digit. Once the number is used up, later positions get the blank bitmap, except that
         * zero itself shows a single 0. For 305 in 8 cells, the right three show 5, 0 and 3 and
         * the left five are blank; digits beyond amountOfDigits are not drawn.
         */
        private void drawNumber(long number,float tx,float ty,int amountOfDigits) {
            int num = 0;

            float xPlo=digitSpacing;
            // Starting one cell left of tx makes tx the right edge of the rightmost digit.
            tx -= xPlo;

            for (int fa = 0; fa < amountOfDigits; fa++) {
                if (number == 0) {
                    if (fa == 0) {
                        num = 0;
                    } else {
                        num = -1;
                    }
                } else {
                    // The '% 10' operation isolates the last digit of the number.
                    // This digit is then drawn using bitmaps.
                    num = (int) (number % 10);
                    // Subtracting the digit first makes the division exact, and the number != 0
                    // test keeps a used-up number at 0 so the remaining cells go blank.
                    number -= num;
                    // The number is then divided by 10 and the process repeated.
                    if (number != 0)
                        number /= 10;
                }

                // Based on the value of "num" the program now draws the corresponding
                // bitmap. If no digit exists in that location, the blank digit bitmap is drawn.
                // The if statement compares "num" to each digit, before drawing the
                // corresponding bitmap.

                if (num == -1) {
                    canvas.drawBitmap(digitNBitmap, tx,ty, null);
                }
                if (num == 0) {
                    canvas.drawBitmap(digit0Bitmap, tx,ty, null);
                }
                if (num == 1) {
                    canvas.drawBitmap(digit1Bitmap, tx,ty, null);
                }
                if (num == 2) {
                    canvas.drawBitmap(digit2Bitmap, tx,ty, null);
                }
                if (num == 3) {
                    canvas.drawBitmap(digit3Bitmap, tx,ty, null);
                }
                if (num == 4) {
                    canvas.drawBitmap(digit4Bitmap, tx,ty, null);
                }
                if (num == 5) {
                    canvas.drawBitmap(digit5Bitmap, tx,ty, null);
                }
                if (num == 6) {
                    canvas.drawBitmap(digit6Bitmap, tx,ty, null);
                }
                if (num == 7) {
                    canvas.drawBitmap(digit7Bitmap, tx,ty, null);
                }
                if (num == 8) {
                    canvas.drawBitmap(digit8Bitmap, tx,ty, null);
                }
                if (num == 9) {
                    canvas.drawBitmap(digit9Bitmap, tx,ty, null);
                }
                tx -= xPlo;
            }
        }

        // Draws a text label (e.g., "X=" or "R=" and its value) for each axis or magnitude.
        // The label shown depends on which sensor axis (X, Y, Z) or magnitude (R) is being drawn.
        private void drawLabel(String label) {
            // Variables to hold the specific value and text prefix for the given axis or magnitude.
            float val = 0;
            // Callers pass string literals, and equal literals are the same interned object in
            // Java, so the == comparisons below match them.
            String st = "";

            // Assign the corresponding sensor value and label prefix based on which axis it is.
            if (label == "X") {val = lastX2;st = "X=";} // If 'label' is "X", set value to the last X sensor reading.
            if (label == "Y") {val = lastY2;st = "Y=";} // If 'label' is "Y", set value to the last Y sensor reading.
            if (label == "Z") {val = lastZ2;st = "Z=";} // If 'label' is "Z", set value to the last Z sensor reading.
            if (label == "R") {val = lastMagnitude;st = "R=";} // If 'label' is "R", set value to the last calculated magnitude.

            // Once samples exist, replace the prefix with the value, using fewer decimals for larger values
            if (sampleCount > 0) {
                // In Gauss, 1234.5 shows as 1234 and 0.5 as 0.500.
                if (useGauss) {
                    if (Math.abs(val) >= 1000) {
                        st = String.valueOf((int) val);
                    } else if (Math.abs(val) >= 100) {
                        st = (String.format(Locale.US, "%.1f", val));
                    } else if (Math.abs(val) >= 10) {
                        st = String.format(Locale.US, "%.2f", val);
                    } else {
                        st = (String.format(Locale.US, "%.3f", val));
                    }
                } else {
                    // In µT, values from 10000 up switch to mT, so 25000 shows as 25.00 mT and
                    // 150000 as 150.0 mT; values from 1000 to 9999 show as whole µT with no unit
                    // text.
                    if (Math.abs(val) >= 1000000) {
                        st = String.valueOf((int) (float) (val * 0.001)) + " mT";
                    } else if (Math.abs(val) >= 100000) {
                        st = String.format(Locale.US, "%.1f", (float) (val * 0.001)) + " mT";
                    } else if (Math.abs(val) >= 10000) {
                        st = String.format(Locale.US, "%.2f", (float) (val * 0.001)) + " mT";
                    } else if (Math.abs(val) >= 1000) {
                        st = String.valueOf((int) val);
                    } else {
                        st = (String.format(Locale.US, "%.1f", val));
                    }
                }
            }

            // If the label is "X", draw the text label with the X paint if X-axis visualization is enabled;
            // otherwise, draw it with the dimmed paint.
            if (label == "X") {
                if (drawX) { // If the X-axis is enabled for drawing, use its specific paint.
                    canvas.drawText(st, xLabelPosX, xLabelPosY, bxLabelPaint);
                } else {// If the X-axis is not enabled for drawing, use dimPaint.
                    canvas.drawText(st, xLabelPosX, xLabelPosY, dimPaint);
                }
            }

            // If the label is "Y", draw the text label if Y-axis visualization is enabled.
            if (label == "Y") {
                if (drawY) {// If the Y-axis is enabled, use its specific paint.
                    canvas.drawText(st, yLabelPosX, yLabelPosY, byLabelPaint);
                } else { // Otherwise, use dimPaint.
                    canvas.drawText(st, yLabelPosX, yLabelPosY, dimPaint);
                }
            }

            // If the label is "Z", draw the text label if Z-axis visualization is enabled.
            if (label == "Z") {
                if (drawZ) {// If the Z-axis is enabled, use its specific paint.
                    canvas.drawText(st, zLabelPosX, zLabelPosY, bzLabelPaint);
                } else {// Otherwise, use dimPaint.
                    canvas.drawText(st, zLabelPosX, zLabelPosY, dimPaint);
                }
            }

            // If the label is "R" (magnitude), draw the text label if magnitude visualization is enabled.
            if (label == "R") {
                if (drawR) { // If the magnitude is enabled, use its specific paint.
                    canvas.drawText(st, rLabelPosX, rLabelPosY, bMagLabelPaint);
                } else {// Otherwise, use dimPaint.
                    canvas.drawText(st, rLabelPosX, rLabelPosY, dimPaint);
                }
            }
        }

		/**
		 * The constructor onCreate uses, built with the activity as its context.
		 */
		public DrawView() {
			super(MainActivity.this);
		}

		/**
		 * Render loop. It shows the loading screen until loading is done and 800 ms have passed;
		 * after that each frame draws the background, elapsed time, graph, value labels, bars,
		 * counter and buttons, and times out the press highlights. Frames are spaced roughly 10 ms
		 * apart or more.
		 */
		@Override public void run() {
			while (running) {

				// Without a valid surface the loop retries at once.
				if (!holder.getSurface().isValid()) {
					continue;
				}

				frameTime = System.currentTimeMillis();

				// Short pause between frames
				if (frameTime - lastFrameTime < 10) {
					// A 10 ms sleep follows any frame that starts within 10 ms of the previous
					// one.
					try { Thread.sleep(10); } catch (InterruptedException e) { }
					frameTime = System.currentTimeMillis();
				}

				// Loading screen
				if (showLoading) {

					// The loading screen paints are built anew for each loading frame.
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

					canvas = holder.lockCanvas();

					if (canvas != null) {
						canvas.drawRGB(0, 0, 0);

						if (graphReady == true) {
							canvas.drawBitmap(splashBitmap, quarterScreenWidth, thirtyPercentScreenWidth, null);
						}

						float arcRadius = 0.2F * minAxis;
						// The arc shows the smaller of loading progress and elapsed time over 800
						// ms. With 23 of 46 steps done after 200 ms, progress allows 180 degrees
						// but time only 90, so 90 degrees are drawn.
						float rotAngle = (loadedBitmapCount * 360F / totalBitmapCount);
						float timeAngle = ((frameTime - initMillis) * 360F / loadingMillis);

						rotAngle = (timeAngle < rotAngle ? timeAngle : rotAngle);
						rotAngle = (rotAngle > 360 ? 360 : rotAngle);

						for (float angle = 0; angle < rotAngle; angle += 1) {
							// Alpha rises from 50 to 200 along the arc. Once the arc passes 120
							// degrees, its first (rotAngle - 120) * 1.5 degrees get 54 more,
							// brightening the start of the arc.
							float alphaStep = 150F * angle / 360F;
							int arcAlpha = (int) (50F + alphaStep);
							if ((rotAngle > 120) && (angle < (rotAngle - 120) * 1.5F)) {
								arcAlpha = (int) (alphaStep + 104F);
							}
							counterPaint.setAlpha(arcAlpha);
							float radians = (float) (angle / 180F * Math.PI);
							float x = (float) (arcRadius * Math.cos(radians));
							float y = (float) (arcRadius * Math.sin(radians));
							// Each degree draws a short radial spoke from 70% to 100% of the
							// radius, centred horizontally at 70% of the screen height.
							canvas.drawLine((screenWidth * 0.5F) + x, (screenHeight * 0.7F) + y, x * 0.7F + (screenWidth * 0.5F), (screenHeight * 0.7F) + y * 0.7F, counterPaint);
						}

						float textWidth = paintGraph.measureText("Loading") * 0.5F;
						canvas.drawText("Loading", (screenWidth * 0.5F) - textWidth, screenHeight * 0.685F + minAxis * 0.04F, paintGraph);

						textWidth = paintText.measureText("Magnetic Field Counter") * 0.5F;
						canvas.drawText("Magnetic Field Counter", (screenWidth * 0.5F) - textWidth, (screenHeight * 0.1F) + minAxis * 0.04F, paintText);

						// Rendering leaves the loading screen only when the minimum time has
						// passed and the worker thread has finished.
						if ((frameTime - initMillis > loadingMillis) && (loadingDone == true)) {
							showLoading = false;
						}

						holder.unlockCanvasAndPost(canvas);
					}
					continue;
				}

				canvas = holder.lockCanvas();
				if (canvas != null) {

					canvas.drawRGB(0, 0, 0);
					canvas.drawBitmap(backgroundBitmap, backgroundX, contentTopY, null);

					// Elapsed time excludes paused spans and is not updated while paused.
					if (paused != true) {
						elapsedSeconds = (System.currentTimeMillis() - startTime - pausedDuration) * 0.001f;
					}
					String cString = "  ";

					// Under 20 s one decimal is shown; after that, whole seconds.
					if (elapsedSeconds < 20) { cString += (String.format(Locale.getDefault(), "%.1f", elapsedSeconds) + " s"); } else { cString += (String.valueOf((int) (Math.floor(elapsedSeconds))) + " s"); }

					// leftBound is half the combined width of label and value, so the pair is
					// centred on elapsedLabelX.
					float leftBound = elapsedLabelPaint.measureText("Elapsed time = ") * 0.5F + elapsedValuePaint.measureText(cString) * 0.5F;
					float valueWidth = elapsedLabelPaint.measureText("Elapsed time = ");

					canvas.drawText("Elapsed time = ", (elapsedLabelX) - leftBound, elapsedLabelY, elapsedLabelPaint);
					canvas.drawText(cString, (elapsedLabelX) - leftBound + valueWidth, elapsedLabelY, elapsedValuePaint);
					// The graph is drawn first, so labels, bars and buttons draw over it.
					drawFrame();

					if (showAccValues == true) {
						drawLabel("X");
						drawLabel("Y");
						drawLabel("Z");
						drawLabel("R");
					}

					drawBars();
					// Eight digit cells, with the right edge at iconLeft.
					drawNumber(countValue, iconLeft, iconTop, 8);

					if (settingsPressed != true) {
						canvas.drawBitmap(settingsBitmap, settingsLeft, settingsTop, null);
					}
					else {
						canvas.drawBitmap(settingsHlBitmap, settingsLeft, settingsTop, null);

						// The press highlight lasts 1250 ms here and for info, 250 ms for reset and the
						// plus/minus buttons, and 450 ms for edit.
						if ((System.currentTimeMillis() - settingsTime) > 1250) { settingsPressed = false; }
					}

					if (infoPressed != true) {
						canvas.drawBitmap(infoBitmap, infoLeft, infoTop, null);
					}
					else {
						canvas.drawBitmap(infoHlBitmap, infoLeft, infoTop, null);

						if ((System.currentTimeMillis() - infoTime) > 1250) { infoPressed = false; }
					}

					if (resetPressed != true) {
						canvas.drawBitmap(zeroBitmap, resetLeft, resetTop, null);
					}
					else {
						canvas.drawBitmap(zeroHlBitmap, resetLeft, resetTop, null);

						if ((System.currentTimeMillis() - resetTime) > 250) { resetPressed = false; }
					}

					if (paused != true) { canvas.drawBitmap(pauseBitmap, pauseLeft, pauseTop, null); }
					else {
						canvas.drawBitmap(pauseHlBitmap, pauseLeft, pauseTop, null);
					}
					// The frequency buttons fade at index 0 or 11, the ends of the period table.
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

					// Exactly one of AC and DC is drawn pressed; the same holds for the rise/fall pair.
					if (acCoupling == true) {
						canvas.drawBitmap(acPressedBitmap, acLeft, acTop, null);
						canvas.drawBitmap(dcBitmap, dcLeft, dcTop, null);
					}
					else {
						canvas.drawBitmap(acBitmap, acLeft, acTop, null);
						canvas.drawBitmap(dcHlBitmap, dcLeft, dcTop, null);
					}

					// The selected axis button is drawn with its highlighted bitmap and the other
					// three plain.
					if (selectedAxis == 0) {
						canvas.drawBitmap(bxHlBitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1Bitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2Bitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3Bitmap, axis3X, axis3Y, null);
					}
					else if (selectedAxis == 1) {
						canvas.drawBitmap(axis0Bitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(byHlBitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2Bitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3Bitmap, axis3X, axis3Y, null);
					}
					else if (selectedAxis == 2) {
						canvas.drawBitmap(axis0Bitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1Bitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(bzHlBitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(axis3Bitmap, axis3X, axis3Y, null);
					}
					else if (selectedAxis == 3) {
						canvas.drawBitmap(axis0Bitmap, axis0X, axis0Y, null);
						canvas.drawBitmap(axis1Bitmap, axis1X, axis1Y, null);
						canvas.drawBitmap(axis2Bitmap, axis2X, axis2Y, null);
						canvas.drawBitmap(bmagHlBitmap, axis3X, axis3Y, null);
					}

					if (levelDownPressed == true) {
						canvas.drawBitmap(minusPressedBitmap, levelDownLeft, levelDownTop, null);
						if ((System.currentTimeMillis() - levelDownTime) > 250) { levelDownPressed = false; }
					}
					else {
						// The level buttons fade once the level sits at the limit for the current
						// unit.
						if (!((useGauss == true) ? (detectionLevel <= -10000.0F) : (detectionLevel <= -1E06F))) {
							canvas.drawBitmap(minusBitmap, levelDownLeft, levelDownTop, null);
						}
						else {
							canvas.drawBitmap(minusBitmap, levelDownLeft, levelDownTop, disabledPaint);
						}
					}

					if (levelUpPressed == true) {
						canvas.drawBitmap(plusPressedBitmap, levelUpLeft, levelUpTop, null);
						if ((System.currentTimeMillis() - levelUpTime) > 250) { levelUpPressed = false; }
					}
					else {
						if (!((useGauss == true) ? (detectionLevel >= 10000.0F) : (detectionLevel >= 1E06F))) {
							canvas.drawBitmap(plusBitmap, levelUpLeft, levelUpTop, null);
						}
						else {
							canvas.drawBitmap(plusBitmap, levelUpLeft, levelUpTop, disabledPaint);
						}
					}

					if (calibratePressed == true) {
						canvas.drawBitmap(editHlBitmap, calibrateLeft, calibrateTop, null);
						if ((System.currentTimeMillis() - calibrateTime) > 450) { calibratePressed = false; }
					}
					else {
						canvas.drawBitmap(editBitmap, calibrateLeft, calibrateTop, null);
					}

					if (readingsDecPressed == true) {
						canvas.drawBitmap(minusPressedBitmap, readingsDecLeft, readingsDecTop, null);
						if ((System.currentTimeMillis() - countDownTime) > 250) { readingsDecPressed = false; }
					}
					else {
						// Readings minus fades at 0, the lowest distance allowed.
						if (deTriggerReadings <= 0) {
							canvas.drawBitmap(minusBitmap, readingsDecLeft, readingsDecTop, disabledPaint);
						}
						else {
							canvas.drawBitmap(minusBitmap, readingsDecLeft, readingsDecTop, null);
						}
					}

					if (readingsIncPressed == true) {
						canvas.drawBitmap(plusPressedBitmap, readingsIncLeft, readingsIncTop, null);
						if ((System.currentTimeMillis() - countUpTime) > 250) { readingsIncPressed = false; }
					}
					else {
						if (deTriggerReadings > 100000) {
							canvas.drawBitmap(plusBitmap, readingsIncLeft, readingsIncTop, disabledPaint);
						}
						else {
							canvas.drawBitmap(plusBitmap, readingsIncLeft, readingsIncTop, null);
						}
					}

					if (risingEdge == true) {
						canvas.drawBitmap(riseHlBitmap, riseLeft, riseTop, null);
						canvas.drawBitmap(fallBitmap, fallLeft, fallTop, null);
					}
					else {
						canvas.drawBitmap(riseBitmap, riseLeft, riseTop, null);
						canvas.drawBitmap(fallHlBitmap, fallLeft, fallTop, null);
					}

					// Bottom text: the sampling rate label, the detection level with its unit, and
					// the de-trigger distance, each centred on its x position.
					String frequencyText = frequencyLabels[frequencyIndex];
					canvas.drawText(frequencyText, (infoTextX - frequencyLabelPaint.measureText(frequencyText) * 0.5F), infoTextY, frequencyLabelPaint);
					String outputString;
					if (useGauss) {
						outputString = (String.format(Locale.getDefault(), "%.3f", detectionLevel) + " Gauss");
					}
					else {
						outputString = (String.format(Locale.getDefault(), "%.2f", detectionLevel) + " " + "\u00B5" + "T");
					}

					canvas.drawText(outputString, (noteTextX - smallTextPaint.measureText(outputString) * 0.5F), noteTextY, smallTextPaint);
					// Singular wording for exactly 1 reading.
					if (deTriggerReadings == 1) { outputString = (String.valueOf(deTriggerReadings) + " reading"); }
					else { outputString = (String.valueOf(deTriggerReadings) + " readings"); }
					canvas.drawText(outputString, (smallTextX - smallTextPaint.measureText(outputString) * 0.5F), smallTextY, smallTextPaint);

					// lastFrameTime is updated only after a frame is posted; it feeds the 10 ms
					// spacing check.
					lastFrameTime = frameTime;
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}// end of draw view
}
