/*
 * A view group that hosts one child and forwards its ad listener, ad size and ad unit ID to the
 * zzab object it builds over itself in the constructor. Measuring takes the size of the first
 * visible child, or the ad size in pixels when there is no such child. Layout then centers that
 * child in the space this view is given.
 */
package com.google.android.gms.ads.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.internal.client.zzab;
import com.google.android.gms.ads.internal.util.client.zzb;
import com.google.android.gms.internal.zzhb;

@zzhb
public final class SearchAdView extends ViewGroup {

    /**
     * Set in the only constructor, so it is never null once the view exists; every getter and
     * setter here delegates to it.
     */
    private zzab adManager;

    public AdListener getAdListener() {
        return adManager.getAdListener();
    }

    public AdSize getAdSize() {

        return adManager.getAdSize();
    }

    public String getAdUnitId() {
        return adManager.getAdUnitId();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first child is placed; a GONE child is left unpositioned.
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Center the child inside this container
            int childLeft = (r - l - measuredWidth) / 2;
            // Worked example: with l=0, r=300 and a child 200 wide, childLeft is (300-0-200)/2 =
            // 50. Coordinates are relative to this view, which is why l and t are subtracted. A
            // child wider than the view gets a negative offset.
            int childTop = (b - t - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height = 0;
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            // The parent's specs are passed on unchanged, so the child's measured size becomes
            // this view's wanted size.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        } else {
            AdSize adSize;
            // A NullPointerException from the size lookup is logged and treated as having no size,
            // so measuring still completes.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                zzb.zzb("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                // With neither a child nor a size, both sides stay 0 and only the suggested
                // minimums count.
                width = 0;
            }
        }
        // Each side is raised to its suggested minimum, then fitted to the spec by resolveSize. A
        // wanted width of 320 gives 300 under AT_MOST 300, 400 under EXACTLY 400, and 320 under
        // UNSPECIFIED.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        adManager.setAdListener(adListener);
    }

    public void setAdSize(AdSize adSize) {
        // The single size is handed to setAdSizes.
        adManager.setAdSizes(adSize);
    }

    public void setAdUnitId(String adUnitId) {
        adManager.setAdUnitId(adUnitId);
    }

    public SearchAdView(Context context) {
        super(context);
        adManager = new zzab(this);
    }
}
