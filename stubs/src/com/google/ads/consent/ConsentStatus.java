/* Stand-in for the consent SDK's answer: which ads the person agreed to. */
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
