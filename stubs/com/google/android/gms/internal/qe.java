package com.google.android.gms.internal;

/**
 * Stand-in for the ad service's internal class marker annotation, which no served version holds.
 */
public @interface qe {
}
