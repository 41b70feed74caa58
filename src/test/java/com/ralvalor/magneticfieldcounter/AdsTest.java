/*
 * Robolectric tests of the ad banner. Each test sets MainActivity's static consent state before
 * start(), lets the main looper run, and reads the banner's text through banner(). The ad flags
 * are static and outlive each activity, so AppTest.resetProcess clears them before every test.
 */
package com.ralvalor.magneticfieldcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsTest extends AppTest {
	/** The banner's text in the header, or null when no banner is shown. */
	String banner() {
		// Looks for adContainer2 among the shared static container's children. If it is not
		// attached, the result is null; if its first column has no children, the result is the
		// empty string.
		for (int i = 0; i < MainActivity.adContainer.getChildCount(); i++) {
			View child = MainActivity.adContainer.getChildAt(i);
			if (child == app.adContainer2) {
				ViewGroup column = (ViewGroup) app.adContainer2.getChildAt(0);
				return column.getChildCount() == 0 ? "" : ((TextView) column.getChildAt(0)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void noBannerUntilConsentIsGiven() {
		start();
		idle(1000);
		// Ads load without consent, but the consentState of -1 set in resetProcess keeps the
		// banner out of the header.
		assertTrue(MainActivity.adsLoaded);
		assertNull(banner());
	}

	@Test
	public void consentPicksTheBannerAndRevokeAsksAgain() {
		MainActivity.consentState = 1;
		start();
		idle(1000);
		assertEquals("Ad banner (personalized)", banner());
		// A Y of 0 means the banner is laid out at the top edge of its parent.
		assertEquals(0f, app.adContainer2.getY(), 0f);

		tap(app.settingsLeft, app.settingsTop, app.settingsWidth, app.settingsHeight);
		AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.revoke).getVisibility());
		// Revoking sets consentState to 0 and shows the consent form. Its negative button leads to
		// state 2, which the banner shows as non-personalized once the settings close.
		settings.findViewById(R.id.revoke).performClick();
		idle(0);
		assertEquals(0, MainActivity.consentState);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals(2, MainActivity.consentState);
		settings.dismiss();
		idle(100);
		assertEquals("Ad banner (non-personalized)", banner());
	}

	@Test
	public void dialogsTakeTheBannerDownAndPutItBack() {
		MainActivity.consentState = 2;
		start();
		idle(1000);
		assertEquals("Ad banner (non-personalized)", banner());
		tap(app.infoLeft, app.infoTop, app.infoWidth, app.infoHeight);
		assertNull(banner());
		assertFalse(MainActivity.adAttached);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		idle(0);
		assertEquals("Ad banner (non-personalized)", banner());
	}
}
