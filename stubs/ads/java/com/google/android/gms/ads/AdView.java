// Stand-in for the Google Mobile Ads SDK. It serves no ad here.

package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty view. Every load fails with no fill. */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main thread; never calls it directly. */
    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(adListener);
    }

    /** Does nothing. */
    public void destroy() {
    }
}
