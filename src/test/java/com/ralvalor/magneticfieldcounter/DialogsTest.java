/*
 * Tests of the app's dialogs, driven through Robolectric's latest AlertDialog. Helpers open the
 * detection and settings dialogs by tapping their panel buttons, type into EditTexts and press
 * dialog buttons, idling the looper so each click's effects have run. The tests check activity
 * fields and toast texts, which fix the validation messages and ranges. One test restarts the
 * activity to show that the settings persist.
 */
package com.ralvalor.magneticfieldcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTest {
	AlertDialog dialog() {
		// A dialog opened from another becomes the latest, so callers that need the outer one keep
		// their own reference.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(0);
	}

	void click(int id) {
		dialog().findViewById(id).performClick();
		idle(0);
	}

	void set(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	AlertDialog openDetection() {
		tap(app.calibrateLeft, app.calibrateTop, app.calibrateWidth, app.calibrateHeight);
		return dialog();
	}

	/** Enters a level and a re-count distance in the detection dialog and presses OK. */
	void detect(String level, String readings) {
		openDetection();
		set(R.id.editText1, level);
		set(R.id.editText3, readings);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	AlertDialog openSettings() {
		tap(app.settingsLeft, app.settingsTop, app.settingsWidth, app.settingsHeight);
		return dialog();
	}

	@Test
	public void editButtonOpensTheDetectionDialogAndOkAppliesIt() {
		start();
		// The German locale is in force only while the dialog is built, yet the default level
		// still shows with a point, as 10.000.
		Locale.setDefault(Locale.GERMANY);
		AlertDialog dialog = openDetection();
		Locale.setDefault(Locale.US);
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton_z)).isChecked());
		assertEquals("10.000", ((EditText) dialog.findViewById(R.id.editText1)).getText().toString());
		click(R.id.radioButton_y);
		click(R.id.radioButton_fall);
		set(R.id.editText1, "-25.5");
		set(R.id.editText3, "7");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, app.selectedAxis);
		assertFalse(app.risingEdge);
		assertEquals(-25.5f, app.detectionLevel, 0.001f);
		assertEquals(7, app.deTriggerReadings);
	}

	@Test
	public void detectionDialogRejectsBadLevelsAndKeepsTheOldOne() {
		start();
		// Each bad level shows its own toast and leaves the level at 10: an empty entry, 1,000,002
		// in uT, and -10,000.5 once the unit is Gauss.
		detect("", "0");
		assertEquals("Could not covert detection level to a number!", ShadowToast.getTextOfLatestToast());
		detect("1000002", "0");
		assertEquals("Count detection level must be between -1000000 and 1000000 µT2", ShadowToast.getTextOfLatestToast());
		app.useGauss = true;
		detect("-10000.5", "0");
		assertEquals("Count detection level must be between -10000 and 10000 Gauss", ShadowToast.getTextOfLatestToast());
		assertEquals(10f, app.detectionLevel, 0.001f);
		// 10,000, the Gauss limit itself, is accepted.
		detect("10000", "0");
		assertEquals(10000f, app.detectionLevel, 0.001f);
	}

	@Test
	public void detectionDialogRejectsBadRecountDistances() {
		start();
		app.deTriggerReadings = 3;
		// Negative, above 100,000 and fractional distances are each refused with their own toast,
		// and the 3 is kept.
		detect("10", "-1");
		assertEquals("no re-count distance value can not be negative!", ShadowToast.getTextOfLatestToast());
		detect("10", "100001");
		assertEquals("no re-count distance value too high!", ShadowToast.getTextOfLatestToast());
		detect("10", "2.5");
		assertEquals("Could not no re-count distance to a number! ", ShadowToast.getTextOfLatestToast());
		assertEquals(3, app.deTriggerReadings);
		detect("10", "100000");
		assertEquals(100000, app.deTriggerReadings);
	}

	@Test
	public void detectionDialogCancelKeepsEverything() {
		start();
		AlertDialog dialog = openDetection();
		click(R.id.radioButton_x);
		click(R.id.radioButton_fall);
		set(R.id.editText1, "50");
		set(R.id.editText3, "9");
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Cancel leaves the axis on Z, rising edges, level 10 and distance 0, the values each had
		// at start.
		assertEquals(2, app.selectedAxis);
		assertTrue(app.risingEdge);
		assertEquals(10f, app.detectionLevel, 0.001f);
		assertEquals(0, app.deTriggerReadings);
	}

	@Test
	public void settingsDoneAppliesTheBoxesAndKeepsThemAcrossARestart() {
		start();
		AlertDialog dialog = openSettings();
		for (int id : new int[] {R.id.checkBoxAutoscale, R.id.checkBoxShowAccValues, R.id.checkBoxSmooth,
				R.id.checkBoxStayAwake, R.id.checkBoxBeepOnCount, R.id.checkBoxSoundOn}) {
			assertTrue(((CheckBox) dialog.findViewById(id)).isChecked());
			click(id);
		}
		assertFalse(dialog.findViewById(R.id.checkBoxBeepOnCount).isEnabled());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(app.autoscale || app.showAccValues || app.smoothing || app.keepScreenOn || app.beepOnCount || app.soundEnabled);
		assertFalse(app.settingsDialogShowing);
		// The rate index and the count are set directly, so the restart below shows that they are
		// kept as well as the boxes.
		app.frequencyIndex = 3;
		app.countValue = 77;

		controller.pause().stop().destroy();
		start();
		assertFalse(app.autoscale || app.showAccValues || app.smoothing || app.keepScreenOn || app.beepOnCount || app.soundEnabled);
		assertEquals(3, app.frequencyIndex);
		// Index 3 comes back with a 200,000,000 interval, so the interval follows from the
		// restored index.
		assertEquals(200000000, app.defaultInterval);
		assertEquals(77, app.countValue);
	}

	@Test
	public void firstSettingsButtonPutsTheDefaultsBack() {
		start();
		AlertDialog dialog = openSettings();
		click(R.id.checkBoxSmooth);
		click(R.id.checkBoxSoundOn);
		click(R.id.radioButton_g);
		// button1 is the defaults button: it rechecks the boxes and uT before Done applies them.
		click(R.id.button1);
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxSmooth)).isChecked());
		assertTrue(((CheckBox) dialog.findViewById(R.id.checkBoxSoundOn)).isChecked());
		assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton_uT)).isChecked());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.smoothing && app.soundEnabled);
		assertFalse(app.useGauss);
	}

	@Test
	public void gaussConvertsTheLevelAndTheHistoryAndBack() {
		start();
		feedZ(10, -40);
		AlertDialog dialog = openSettings();
		click(R.id.radioButton_g);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.useGauss);
		// Switching to Gauss divides the level and the stored readings by 100: 10 becomes 0.1, and
		// -40 becomes -0.4 in both historyZ and lastZ2.
		assertEquals(0.1f, app.detectionLevel, 0.0001f);
		assertEquals(-0.4f, app.historyZ[5], 0.0001f);
		assertEquals(-0.4f, app.lastZ2, 0.0001f);
		feedZ(10, -40);
		assertEquals(-0.4f, app.historyZ[15], 0.0001f);
		dialog = openSettings();
		click(R.id.radioButton_uT);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(10f, app.detectionLevel, 0.001f);
		// Back in uT, the level and the history are multiplied by 100 again.
		assertEquals(-40f, app.historyZ[15], 0.001f);
	}

	@Test
	public void setCounterAcceptsZeroTo90000000() {
		start();
		AlertDialog settings = openSettings();
		List<String> toasts = new ArrayList<>();
		// The set-counter dialog is opened from the settings dialog, which stays open; that is why
		// it is held in a variable and its button is clicked directly.
		for (String entry : new String[] {"abc", "-1", "90000001", "1234"}) {
			settings.findViewById(R.id.button3).performClick();
			set(R.id.editText1, entry);
			click(dialog(), AlertDialog.BUTTON_POSITIVE);
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		// The valid 1234 shows no toast, so the fourth entry repeats the third's latest toast.
		assertEquals(List.of("Could not covert to a number! (too high?)", "Counter Value can not be negative!",
				"Counter Value too high!", "Counter Value too high!"), toasts);
		assertEquals(1234, app.countValue);
		settings.findViewById(R.id.button3).performClick();
		set(R.id.editText1, "5");
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1234, app.countValue);
	}

	@Test
	public void countDetectionButtonOpensTheDetectionDialogInTheUnitPicked() {
		start();
		openSettings();
		click(R.id.radioButton_g);
		// Gauss is picked but Done is never pressed, yet the detection dialog already uses it: the
		// level of 10 shows as 0.10000 and useGauss is set.
		click(R.id.button3b);
		TextView label = dialog().findViewById(R.id.textView1);
		assertEquals("Count detection level (Gauss)", label.getText().toString());
		assertEquals("0.10000", ((EditText) dialog().findViewById(R.id.editText1)).getText().toString());
		assertTrue(app.useGauss);
	}

	@Test
	public void infoShowsTheSensorTheRateTheLinksAndTheGuide() throws Exception {
		start();
		// Twelve events 20 ms apart give the info dialog enough readings to report about 50 Hz.
		feedZ(12, 0);
		tap(app.infoLeft, app.infoTop, app.infoWidth, app.infoHeight);
		assertTrue(app.infoDialogShowing);
		View content = shadowOf(dialog()).getView();
		List<String> texts = new ArrayList<>();
		WebView guide = collect(content, texts);
		assertTrue(texts.contains("Detected"));
		assertTrue(texts.contains("  Resolution = " + app.resolution + " µT"));
		assertTrue(texts.contains(" Currently sampling at approx. 50.00 Hz"));
		assertEquals("file:///android_asset/index_magneticfieldcounter.html", shadowOf(guide).getLastLoadedUrl());
		assertTrue(new String(app.getAssets().open("index_magneticfieldcounter.html").readAllBytes()).contains("Magnetic Field Counter"));
		// Each link is a TextView whose click starts an activity with a URL, read back from the
		// activity shadow.
		clickText(content, "Tap here for Privacy Policy");
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals("http://www.sampledev.example/privacy_policy/pp28.html", link.getDataString());
		clickText(content, "    Tap here for more apps from Sampledev");
		assertEquals("market://search?q=pub:sampledev", shadowOf(app).getNextStartedActivity().getDataString());
		dialog().dismiss();
		idle(0);
		assertFalse(app.infoDialogShowing);
	}

	@Test
	public void infoSaysNotDetectedWithoutASensor() {
		start(false);
		tap(app.infoLeft, app.infoTop, app.infoWidth, app.infoHeight);
		List<String> texts = new ArrayList<>();
		collect(shadowOf(dialog()).getView(), texts);
		assertTrue(texts.contains("Not Detected"));
	}

	static WebView collect(View view, List<String> texts) {
		// Stops at a WebView without looking inside it or adding it to texts.
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		WebView found = null;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView w = collect(group.getChildAt(i), texts);
				// Keeps the last WebView found among the children; null when the tree holds none.
				if (w != null) found = w;
			}
		}
		return found;
	}

	static void clickText(View view, String text) {
		// Clicks every matching TextView and keeps searching, so duplicate texts are all clicked.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) view.performClick();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) clickText(group.getChildAt(i), text);
		}
	}
}
