/* Stand-in for the mediation adapter class that only keys network extras in a banner request. */
package com.google.ads.mediation.admob;

/**
 * Empty here, while the SDK's adapter class holds the mediation adapter code.
 */
public class AdMobAdapter {
}
