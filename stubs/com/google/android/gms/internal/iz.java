package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ad service's internal ad manager, which no served version holds: it keeps the
 * listener, the sizes and the unit id that the ad view sets and gives them back.
 */
public class iz {
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public void a(AdListener adListener) {
        listener = adListener;
    }

    public void a(AdSize[] adSizes) {
        sizes = adSizes;
    }

    public void a(String unitId) {
        adUnitId = unitId;
    }

    public AdListener b() {
        return listener;
    }

    public AdSize c() {
        return sizes == null || sizes.length == 0 ? null : sizes[0];
    }

    public String e() {
        return adUnitId;
    }
}
