/*
 * Checks SearchAdView's measuring and layout on a medium-density screen, where one dp is one
 * pixel, first with a child view and then with only an ad size.
 */
package com.google.android.gms.ads.search;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class SearchAdViewTest {
    private final SearchAdView adView = new SearchAdView(RuntimeEnvironment.getApplication());
    /**
     * An UNSPECIFIED spec makes resolveSize return the wanted size unchanged, so the measured size
     * is exactly what onMeasure worked out.
     */
    private static final int ANY = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    @Test
    public void measuresToItsChildAndCentresIt() {
        View child = new View(RuntimeEnvironment.getApplication());
        child.setMinimumWidth(320);
        child.setMinimumHeight(50);
        adView.addView(child);
        adView.measure(ANY, ANY);
        assertEquals(320, adView.getMeasuredWidth());
        assertEquals(50, adView.getMeasuredHeight());
        adView.layout(0, 0, 400, 100);
        // Centring a 320 by 50 child in a 400 by 100 box: (400 - 320) / 2 = 40 and (100 - 50) / 2
        // = 25.
        assertEquals(40, child.getLeft());
        assertEquals(25, child.getTop());
    }

    @Test
    public void withoutAChildMeasuresToItsAdSizeOrToNothing() {
        // With no child and no ad size set yet, both sides fall back to the suggested minimums,
        // which are 0 here.
        adView.measure(ANY, ANY);
        assertEquals(0, adView.getMeasuredWidth());
        assertEquals(0, adView.getMeasuredHeight());

        AdListener listener = new AdListener() { };
        adView.setAdListener(listener);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        assertEquals(listener, adView.getAdListener());
        assertEquals("ca-app-pub-0000000000000000/0000000000", adView.getAdUnitId());
        adView.measure(ANY, ANY);
        // Without a child the ad size decides: a banner is 320 by 50 dp, which at this density is
        // 320 by 50 pixels.
        assertEquals(320, adView.getMeasuredWidth());
        assertEquals(50, adView.getMeasuredHeight());
    }
}
