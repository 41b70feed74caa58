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

public class MainActivity extends Activity
		implements View.OnTouchListener, SensorEventListener {

	static boolean adsReady;
	static boolean adsEnabled;
	static int consentState = -1;
	static boolean licenseValid = true;
	static boolean adsLoaded;
	static boolean adsReady2;
	/**
	 * These are static, so they outlive any one activity instance and keep their values across
	 * recreation within the same process.
	 */
	static boolean adLayoutAdded;
	static boolean adAttached;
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
	FieldSurfaceView fieldView;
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

	boolean adsAllowed = true;
	boolean stateFlag7 = false;
	boolean stateFlag8 = true;
	boolean stateFlag9 = false;
	boolean stateFlag10 = false;
	boolean stateFlag11 = false;
	boolean adsSuppressed = false;
	boolean adsRemoved = false;
	boolean keepScreenOn = true;
	boolean stateFlag12 = false;
	long sampleCount = 0L;
	float offset = 0.0f;
	boolean stateFlag13 = true;
	boolean stateFlag14 = true;
	boolean stateFlag15 = true;
	boolean stateFlag16 = false;
	boolean useGauss = false;
	long timeMark20 = 0L;
	boolean drawX = true;
	boolean drawY = true;
	boolean countingActive = true;
	boolean drawR = true;
	boolean drawEnabled = true;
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
	 * This starts at 10 and is kept between -1000000 and 1000000 when not in gauss, and between
	 * -10000 and 10000 in gauss.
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

	boolean detectionLevelTemp = false;

	// Variables for sound
	int clickDownSoundId = 0;
	int clickSoundId = 0;
	int errorSoundId = 0;
	float startVolume = 1.0f;
	float clickVolume = 1.0f;
	/**
	 * The error sound plays at a fixed 0.15 volume. It is quieter than the clicks, which use
	 * clickVolume.
	 */
	float errorVolume = 0.15f;
	boolean soundEnabled = true;

	Boolean boxedFlag;
	/**
	 * Both fields start as Boolean.FALSE. The chained assignment sets boxedFlag first, then copies
	 * it.
	 */
	Boolean boxedFlagCopy = boxedFlag = Boolean.FALSE;
	int loadedBitmapCount = 0;
	int sampleLimit = 46;
	/**
	 * The default index 6 selects "50 Hz", whose period is 1e9 / 50 = 20000000 ns, the same value
	 * as defaultInterval. The labels and periods must stay the same length, 12, with any index
	 * between 0 and 11.
	 */
	int frequencyIndex = 6;
	String[] frequencyLabels = {"0.5 Hz", "1 Hz", "2 Hz", "5 Hz", "10 Hz", "20 Hz", "50 Hz", "100 Hz", "200 Hz",
			"500 Hz", "1 kHz", "2 kHz"};
	// Periods in nanoseconds matching frequencyLabels
	int[] frequencyPeriods = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000,
			10000000, 5000000, 2000000, 1000000, 500000};
	/**
	 * This equals frequencyPeriods[6]. Keep the two in step if the default frequency changes.
	 */
	int defaultInterval = 20000000;
	float metric180 = 0.0f;
	float metric181 = 0.0f;
	float metric182 = 0.0f;
	float metric183 = 0.0f;
	int currentIndex = 0;
	int option5 = 0;
	int bufferLength = 200;
	int windowSize = 200;
	long countValue = 0L;
	boolean countActive = false;
	long lastCountStart = 0L;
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
	 * Up to 20 touch pointers can be tracked at once in these parallel arrays.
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
	 * The no-argument Handler binds to the looper of the thread that builds the activity.
	 * Runnables posted here therefore run on that thread, which is where view changes must happen.
	 */
	final Handler mainHandler = new Handler();
	// Polls until ads are loaded, then checks consent
	Runnable adsWaitRunnable = new Runnable() {
		@Override
		public void run() {
			if (adsLoaded) {
				// This runs only once adsLoaded is set. Until then the runnable reposts itself
				// every 250 ms with no limit on the number of tries.
				checkConsent();
			}
			else mainHandler.postDelayed(adsWaitRunnable, 250);
		}
	};
	Runnable addViewRunnable = new Runnable() {

		@Override
		public void run() {
			if (!adsSuppressed && !adsRemoved) {
				if (!adLayoutAdded) {
					createAdLayout();
				}
				// This rereads adLayoutAdded right after createAdLayout, so the layout can be
				// attached in the same run. adAttached keeps the same view from being added to a
				// parent twice, which addView rejects with an exception.
				if (adLayoutAdded && !adAttached) {
					adContainer.addView(adContainer2);
					adAttached = true;
				}
			}
		}
	};
	final Handler uiHandler = new Handler();
	Runnable copyCountRunnable = new Runnable() {
		@Override
		public void run() {

			// The text always begins with "Count = " followed by the current count, so an empty
			// string never reaches the clipboard from here.
			clipboardText = "Count = " + String.valueOf(countValue);
			if (clipboardText.length() < 1) {
				clipboardText = " ";
			}
			// "clipboard" is the value of Context.CLIPBOARD_SERVICE.
			ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
			ClipData clip = ClipData.newPlainText("Counter Value", clipboardText);
			clipboard.setPrimaryClip(clip);
			Toast toast = Toast.makeText(MainActivity.this, "\"" + clipboardText
					+ "\" copied to clipboard", Toast.LENGTH_SHORT);
			// The toast is shown at the top centre rather than in its default position.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	};
	Runnable stepDownRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			boolean canDecrease = false;
			if (useGauss) {
				// The limit test is made before the step, so a press already at the limit plays
				// the error sound and stops repeating. A press just inside it still steps and is
				// clamped. For example, -9999.99 G steps to -10000.01 and is clamped to -10000,
				// and the next run stops.
				canDecrease = !(detectionLevel <= -10000.0f);
				// The double step is narrowed back to float by the compound assignment. 0.02 G
				// equals 2 µT, which matches the 2.0 step used in the other unit.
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
				// The runnable reposts itself every 100 ms for as long as stepping is still
				// possible. The same timing is used by the other three repeat runnables.
				uiHandler.postDelayed(stepDownRepeatRunnable, 100);
				rangeLowFlashTime = System.currentTimeMillis();
				rangeLowCenterFlash = true;
				// A sound id of 0 is treated as not loaded, so nothing plays. The click plays at
				// 1.5x rate with no looping.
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
	Runnable stepUpRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			boolean canIncrease = false;
			if (useGauss) {
				// This mirrors the decrease case. Both unit limits are the same field strength,
				// since 10000 G equals 1000000 µT.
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
				rangeHighFlashTime = System.currentTimeMillis();
				rangeHighCenterFlash = true;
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
	Runnable countDownRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			// This keeps deTriggerReadings from going below zero. At 0 only the error sound plays
			// and the repeat stops.
			if (deTriggerReadings > 0) {
				deTriggerReadings--;
				uiHandler.postDelayed(countDownRepeatRunnable, 100);
				countDownFlashTime = System.currentTimeMillis();
				reading8Done = true;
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
	Runnable countUpRepeatRunnable = new Runnable() {
		@Override
		public void run() {
			// The count is capped at 100000. At 99999 it steps once more to 100000 and reposts,
			// and the next run plays the error sound and stops.
			if (deTriggerReadings < 100000) {
				uiHandler.postDelayed(countUpRepeatRunnable, 100);
				centerFlashTime = System.currentTimeMillis();
				centerFlash = true;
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
		adsReady2 = true;
		// A short 20 ms delay lets the ad layout be attached on a later pass of the main looper
		// instead of inside this call.
		mainHandler.postDelayed(addViewRunnable, 20);
	}
}
