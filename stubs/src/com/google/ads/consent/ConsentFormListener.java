/*
 * Stand-in for the consent SDK's form listener, in the form the app calls it: c() when the form
 * has loaded, d() when it is shown.
 */
package com.google.ads.consent;

/**
 * An interface here, unlike the SDK's abstract listener class, so every implementer must define
 * all four methods.
 */
public interface ConsentFormListener {
	void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

	void onConsentFormError(String error);

	void c();

	void d();
}
