/*
 * Stand-in for the ad service's banner view (the ad service is not part of this project). It
 * fetches and draws no ad: the banner shows its plain background once an ad has been asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setVisibility(VISIBLE);
    }

    /**
     * Empty; the real view pauses refreshing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
