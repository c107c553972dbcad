package com.studio.mhunter.flutter.admob;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.studio.mhunter.flutter.YoutubeListAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state here is static, so the process holds one banner view, one interstitial and one
 * native-ad list at a time. Each Init or Load call replaces the previous instance.
 */
public class AdmobUtils {

    /**
     * The tag is taken from the list adapter's class name, so these logs appear under that
     * adapter's tag.
     */
    private static final String TAG = YoutubeListAdapter.class.getSimpleName();

    private static final String ADMOB_INIT_ID = "YOUR_ADMOB_APP_ID";
    private static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    private static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private static final String ADMOB_NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    private static InterstitialAd mInterstitialAd;
    private static AdView mAdView;

    /**
     * Each retry flag is set to false after the first failed load and never set back in this
     * class. Each ad type therefore gets at most one retry per process.
     */
    private static boolean mTryAgainBanner = true;
    private static boolean mTryAgainInterstitial = true;

    /**
     * When this is false, banner loads and native ad loading are skipped, and neither
     * interstitials nor native ads are shown or inserted.
     */
    public static boolean showAds = true;

    private static ArrayList<NativeAd> mNativeAds = new ArrayList<>();
    private static boolean failLoadNativAds;


    /**
     * Call this once before any of the load methods below.
     */
    public static void InitAddMob(Context context) {
        MobileAds.initialize(context, ADMOB_INIT_ID);
    }

    /**
     * The view is added to the layout and its listener attached before the first request, so a
     * failure of that first load already triggers the single retry.
     */
    public static void InitBannerAd(Context context, LinearLayout layout) {
        Log.i(TAG, "Try Loading Banner Ad");
        mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(ADMOB_BANNER_ID);
        layout.addView(mAdView);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e(TAG, "onAdFailedToLoad");
                // Try Again
                if (mTryAgainBanner) {
                    AdRequest adRequestBanner = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    mAdView.loadAd(adRequestBanner);

                    mTryAgainBanner = false;
                }

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.i(TAG, "onAdClosed");
            }
        });

        LoadBannerAd();
    }

    /**
     * InitBannerAd must have run first, because mAdView is null until then.
     */
    public static void LoadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        if (showAds) mAdView.loadAd(adRequest);
        else Log.e(TAG, "Cant Load Banner Player is Runing.");
    }

    public static void DestroyBannerAd() {
        if (null != mAdView) mAdView.destroy();
    }

    /**
     * A new InterstitialAd is built on every call. onAdClosed calls this method again with the
     * same delay and context, so each close schedules the next ad load.
     */
    public static void LoadInterstitialAd(final int seconds, final Context context) {
        Log.i(TAG, "Try Loading Interstitia Ad");
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_AD_UNIT_ID);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e(TAG, "onAdFailedToLoad");
                // Try Again
                if (mTryAgainInterstitial) {
                    AdRequest adRequestInstitial = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
                    mInterstitialAd.loadAd(adRequestInstitial);

                    mTryAgainInterstitial = false;
                }

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.i(TAG, "onAdClosed");
                LoadInterstitialAd(seconds, context);
            }
        });

        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one. The Timer thread only posts the load back to that thread.
        final Handler handler = new Handler();
        final Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs this one task; cancelling it here ends its thread.
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequestInstitial = new AdRequest.Builder()
                                .addTestDevice("YOUR_TEST_DEVICE_ID")
                                .build();
                        mInterstitialAd.loadAd(adRequestInstitial);
                    }
                });
            }
        };

        // Loads the ad once, after the given delay.
        timer.schedule(timerTask, seconds * 1000);
    }

    /**
     * LoadInterstitialAd must have been called first, because mInterstitialAd is null until then.
     */
    public static void ShowInterstitialAd() {
        if (mInterstitialAd.isLoaded() && showAds) {
            mInterstitialAd.show();
        } else {
            Log.e(TAG, "The Interstitial wasn't loaded yet.");
        }
    }

    /**
     * Ads are loaded one at a time, and each success requests the next. The list is reset first so
     * only this batch gets inserted.
     */
    public static void loadNativeAd(final int numberOfAds, final ArrayList<Object> mItemList,
                                    final YoutubeListAdapter mAdapter, final Context context) {

        mNativeAds = new ArrayList<>();

        if (showAds) loadNativeAd(0, numberOfAds, mItemList, mAdapter, context);
    }

    public static void loadNativeAd(final int nativeAdCount, final int numberOfAds,
                                    final ArrayList<Object> mItemList, final YoutubeListAdapter mAdapter, final Context context) {

        // A count of zero ends the chain here at once. insertAdsInMenuItems then returns on the
        // empty list before it divides by numberOfAds.
        if (nativeAdCount >= numberOfAds) {
            insertAdsInMenuItems(numberOfAds, mItemList, mAdapter);
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, ADMOB_NATIVE_AD_UNIT_ID);

        // App-install and content ads both count toward numberOfAds.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                mNativeAds.add(appInstallAd);
                loadNativeAd(nativeAdCount + 1, numberOfAds, mItemList, mAdapter, context);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                mNativeAds.add(contentAd);
                loadNativeAd(nativeAdCount + 1, numberOfAds, mItemList, mAdapter, context);
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries only once over all loads.
                Log.e(TAG, "The previous native ad failed to load. Attempting to"
                        + " load another.");
                // This flag is never reset, so the whole process gets one retry, at the same
                // count. After a second failure the chain stops and nothing is inserted.
                if (!failLoadNativAds) {
                    loadNativeAd(nativeAdCount, numberOfAds, mItemList, mAdapter, context);
                    failLoadNativAds = true;
                }
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    private static void insertAdsInMenuItems(final int numberOfAds, ArrayList<Object> mItemList,
                                             final YoutubeListAdapter mAdapter) {
        // Nothing is inserted and the adapter is not notified if no ad loaded or ads were turned
        // off.
        if (mNativeAds.size() <= 0 || !showAds) {
            return;
        }

        // With 20 items and 4 ads, offset is 6 and the ads land at indices 2, 8, 14 and 20 of the
        // growing list, with five items between each pair. An index past the end of a short list
        // puts the ad at the end.
        int offset = (mItemList.size() / numberOfAds) + 1;
        int index = 2;
        for (int i = 0; i < numberOfAds; i++) {
            // Ads are inserted only when a full set loaded. A partial set inserts none, but the
            // adapter is still notified.
            if (mNativeAds.size() >= numberOfAds) {
                NativeAd ad = mNativeAds.get(i);
                mItemList.add(Math.min(index, mItemList.size()), ad);
                index = index + offset;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

}
