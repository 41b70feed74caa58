package com.ralvalor.magneticfieldcounter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import ads.BannerRequest;
import ads.BannerSize;
import ads.BannerView;
import ads.BaseBannerView;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends Activity implements View.OnTouchListener, SensorEventListener {

//adMob and consent
static boolean personalizedAdsAllowed;
static boolean nonPersonalizedAdsAllowed;
static int consentState = -1;  //consentState Not Defined, 1=ConsentStatus.PERSONALIZED, 2=NON_PERSONALIZED, 0=Ask Again
static boolean consentEnabled = true;
static boolean adsReady;
static boolean adLayoutAdded;

float adTopMargin, adHeight;
int rotation;
float fieldQ, fieldR, fieldS; //magnitude, R, S
long eventTime, startTime, firstTimestamp;
float minDelta;
float frequencyTextScale;
long lastSampleTime;
Paint backgroundPaint;
RelativeLayout adContainer2;
SoundPool soundPool;
boolean layoutDone;
int rotationDegrees;
Sensor magneticSensor;
SharedPreferences preferences;
float maxRange, resolution;
Thread workerThread;
int sensorVersion;
String sensorVendor;
private ConsentForm consentForm;
float sensorPower;
String sensorName;
long lastEventMillis;
float screenWidth, screenHeight;

boolean running = true;
boolean paused = false;
boolean showAds = true;
boolean testAds = false;
boolean menuShown = false;
boolean settingsShown = false;
boolean infoShown = false;
boolean keepScreenOn = true;
boolean sensorAvailable = false;
long sampleCount2 = 0L;
float offset = 0.0F;

boolean beepOnCount = true;
boolean showAccValues = true;
boolean smoothing = true;

boolean acCoupling = false, useGauss = false;
long sampleCount = 0L;
boolean drawX = true, drawY = true, drawZ = true, drawR = true, drawEnabled = true;
int selectedAxis = 2; //0=X 1=Y 2=Z 3=R  Where the pin is for counting
boolean risingEdge = true; //true for rising, false for falling

float offsetN = 0.0F, offsetO = 0.0F, offsetP = 0.0F;
boolean timestampsValid = false;

float detectionLevel = 10f;

float minX = 0f, minY = 0f, minZ = 0f, maxX = 0f, maxY = 0f, maxZ = 0f, minR = 0f, minS = 0f, minMagnitude = 0f, maxR = 0f, maxS = 0f, maxMagnitude = 0f;
float lastX2 = 0f, lastY2 = 0f, lastZ2 = 0f, lastMagnitude = 0f, lastR = 0f, lastS = 0f;
float[] historyX = new float[10000], historyY = new float[10000], historyZ = new float[10000], historyMagnitude = new float[10000],
		timeDeltas = new float[10000];
int writeIndex = 0;
/**
 * Ring of 100 entries, of which smoothing reads only the newest five.
 */
float[] recentX = new float[100], recentY = new float[100], recentZ = new float[100];
int recentIndex = 0;

boolean detectionLevelTemp = false;
int clickSoundId = 0;
float clickVolume = 1.0f;
boolean soundEnabled = true;

Boolean loadingDone = initialized = Boolean.FALSE;
int loadedBitmapCount = 0;

int frequencyIndex = 6;
float currentValueA = 0f, currentValueB = 0f, calibratedX = 0f, calibratedY = 0f;

int bufferLength = 200;
long countValue = 0L;
boolean countActive = false;
long lastCountStart = 0L;
int deTriggerReadings = 0;
boolean armed = true;
boolean countPaused = false;
float baseline = 0f;
long lastUpdateTime = 0L, pausedDuration = 0L;
boolean autoscale = true;
float[] triggerValues = new float[10000];
boolean[] countMarks = new boolean[10000], activeMarks = new boolean[10000];
int[] axisHistory = new int[10000];
boolean dirty = false;
boolean calibrating = false;

	private void loadSettings() {
		// Mode 0 is MODE_PRIVATE. Keys here must match saveSettings exactly, or a saved value is
		// never read back.
		preferences = getSharedPreferences("prefs", 0);
		SharedPreferences.Editor editor = preferences.edit();
		// Missing keys are first written with the current field defaults, so the reads below
		// always find a stored value.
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
		if (!preferences.contains("CounterCount"))
			editor.putLong("CounterCount", countValue);
		if (!preferences.contains("Speed"))
			editor.putInt("Speed", frequencyIndex);

		if (!preferences.contains("deTriggerReadings"))
			editor.putInt("deTriggerReadings", deTriggerReadings);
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
		// commit writes synchronously, so the reads that follow see the defaults.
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

	private void startWorkerThread() {
		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// loadedBitmapCount is bumped as a progress step before each stage, and
				// loadingDone is set only after all three stages return.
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

	private void processSample() {
		//array for smoothing
		recentX[recentIndex] = offsetN;
		recentY[recentIndex] = offsetO;
		recentZ[recentIndex] = offsetP;
		recentIndex = (recentIndex + 1) % 100;

		//smoothing: weighted average of the last five readings
		if (smoothing && sampleCount > 4) {
			offsetN = offsetO = offsetP = 0;
			int idx = recentIndex;
			for (int i = 0; i < 5; i++) {
				idx = (idx - 1 + 100) % 100;
				offsetN += recentX[idx] * (5 - i);
				offsetO += recentY[idx] * (5 - i);
				offsetP += recentZ[idx] * (5 - i);
			}
			offsetN /= 15f;
			offsetO /= 15f;
			offsetP /= 15f;
		}
		if (useGauss) {
			offsetN *= 0.01f;
			offsetO *= 0.01f;
			offsetP *= 0.01f;
		}
		fieldQ = (float) Math.sqrt(offsetN * offsetN + offsetO * offsetO + offsetP * offsetP);
		// Always read the currently selected axis for counting
		float sel;
		if (selectedAxis == 0) sel = offsetN;
		else if (selectedAxis == 1) sel = offsetO;
		else if (selectedAxis == 2) sel = offsetP;
		else if (selectedAxis == 3) sel = fieldQ;
		else sel = 0;
		if (countActive) {
			// de-trigger
			if (sampleCount - lastCountStart > deTriggerReadings) armed = true;
			// value back across the trigger level
			if (armed && (!risingEdge && sel > detectionLevel || risingEdge && sel < detectionLevel)) {
				countPaused = true;
			}
			if (countPaused) countActive = false;
			else activeMarks[writeIndex] = true;
		}
		// Runs in the same sample that just ended a count, so a value still past the level could
		// count again at once. This is where the else branch clears both marks.
		if (!countActive) {
			if (risingEdge && sel > detectionLevel || !risingEdge && sel < detectionLevel) {
				countValue++;
				countActive = true;
				armed = false;
				countPaused = false;
				// countMarks flags only the sample where a count starts. activeMarks flags every
				// sample while the count stays active.
				countMarks[writeIndex] = true;
				activeMarks[writeIndex] = true;
				lastCountStart = sampleCount;
				if (beepOnCount && clickSoundId != 0 && soundEnabled) {
					soundPool.play(clickSoundId, clickVolume, clickVolume, 0, 0, 2);
				}
			} else { // not counting
				countMarks[writeIndex] = false;
				activeMarks[writeIndex] = false;
			}
		} else {
			countMarks[writeIndex] = false;
		}

		axisHistory[writeIndex]=selectedAxis;
		triggerValues[writeIndex]=sel;
		dirty = false;
		historyX[writeIndex] = offsetN;
		historyY[writeIndex] = offsetO;
		historyZ[writeIndex] = offsetP;
		historyMagnitude[writeIndex] = fieldQ;
		if (timestampsValid) {
			// Scaled by 1e-9, so a difference of 2,500,000,000 is stored as 2.5.
			timeDeltas[writeIndex] = (eventTime - firstTimestamp) * 1e-9f;
		} else {
			timeDeltas[writeIndex] = 0;
		}
		// circular buffer
		writeIndex = (writeIndex + 1) % 10000;
		lastX2 = offsetN;
		lastY2 = offsetO;
		lastZ2 = offsetP;
		lastMagnitude = fieldQ;
		lastR = fieldR;
		lastS = fieldS;
		// The first sample after resetData (sampleCount 0) seeds every min and max, so old ranges
		// never leak into a new run.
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
	 * Only state 0 shows the form. Any other value, including the initial -1, goes straight to
	 * chooseAdMode.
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
		// With consent enabled and a state other than 1 or 2, such as -1, neither flag is set and
		// initAds is not called.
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
			personalizedAdsAllowed = true;
			initAds();
		}
	}

	private void readSensorInfo() {
		// Without a sensor these fields keep their previous values.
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
	 * Rescales stored data into the units now selected by useGauss (x0.01 to gauss, x100 back). It
	 * must run exactly once per change of useGauss, or the history is scaled twice. Example: 50
	 * becomes 0.5 in gauss.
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
		// Only slots written so far are scaled. After 10000 samples the buffer has wrapped and
		// every slot holds data.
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
		currentValueA = (float) (currentValueA * dsc);
		currentValueB = (float) (currentValueB * dsc);
		// The calibrated values follow the rescaled values only when autoscale is off or
		// calibration is running. Otherwise they are left as they are.
		if(!autoscale || calibrating){
			calibratedX = currentValueA;
			calibratedY = currentValueB;
		}

	}

	/** Show a consent form to the user.
	 */
	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("http://www.privacy-site.example/privacy_policy/pp28.html");
		} catch (MalformedURLException e) {
		}
		consentForm = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Any status other than PERSONALIZED, unknown included, is treated as
						// non-personalized.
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
						// The form is only shown while the activity is not finishing. A
						// BadTokenException is logged and not rethrown.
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

	final void resetData() {
		countValue = 0;
		sampleCount2 = 0L;
		startTime = System.currentTimeMillis();
		lastUpdateTime = startTime;
		pausedDuration = 0L;
		sampleCount = 0L;
		timestampsValid = false;
		// Only count and trigger data are cleared here. The X/Y/Z history is overwritten as new
		// samples arrive from slot 0.
		for (int n = 0; n < 10000; n++) {
			triggerValues[n] = 0.0f;
			countMarks[n] = false;
			activeMarks[n] = false;
			// -1 marks a slot as never written, since 0 to 3 are valid axes.
			axisHistory[n] = -1; // -1 so we know never used
		}
		writeIndex = 0;
		baseline = 0f;
	}
	private void createAdLayout(){
		if(adsReady && showAds) {
			adContainer2 = new RelativeLayout(this);
			int topp = (int) adTopMargin;
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int) screenWidth, (int) adHeight);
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
					// "npa" = "1" requests non-personalized ads, which test ads always use.
					extras.putString("npa", "1");//non-personalized ad request
					BannerRequest adRequestB = new BannerRequest.Builder().addNetworkExtras(AdMobAdapter.class, extras).build();
					adViewB.loadRequest(adRequestB);
					bottomLayout.addView(adViewB);
				}
				else {
					// Non-personalized is checked first, so it wins if both flags are set. If
					// neither is set, the empty layout is still added and adLayoutAdded becomes
					// true.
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
			adLayoutAdded = true;
		}

	}}
