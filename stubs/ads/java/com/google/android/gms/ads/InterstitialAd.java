// Stand-in for the Google Mobile Ads SDK. It serves no ad here.

package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so isLoaded() is always false and show() does nothing. */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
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

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
