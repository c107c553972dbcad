// Stand-in for the Google Mobile Ads SDK. It serves no ad here.

package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
