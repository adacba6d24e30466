package com.google.android.gms.internal;

import android.util.Log;

/**
 * Stand-in for the ad service's internal logger, which no served version holds.
 */
public final class ud {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
