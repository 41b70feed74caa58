package com.google.ads.mediation.admob;

/** Stand-in for the mediation adapter class that only keys network extras in a banner request. */
public class AdMobAdapter {
}
