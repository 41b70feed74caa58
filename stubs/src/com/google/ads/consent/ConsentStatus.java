package com.google.ads.consent;

/** Stand-in for the consent SDK's answer: which ads the person agreed to. */
public enum ConsentStatus {
	UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
