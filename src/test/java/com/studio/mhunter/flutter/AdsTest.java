package com.studio.mhunter.flutter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.studio.mhunter.flutter.admob.AdmobUtils;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad stand-in reports each load's no-fill as one task on the main looper, so the tasks run
 * until the looper is empty count the loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Static retry flags outlive a test; start each as a fresh process would.
        flag("mTryAgainBanner", true);
        flag("mTryAgainInterstitial", true);
        flag("failLoadNativAds", false);
        AdmobUtils.showAds = true;
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bannerAndInterstitialRetryOnceThenStop() throws Exception {
        LinearLayout slot = new LinearLayout(ctx);
        AdmobUtils.InitBannerAd(ctx, slot);
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertEquals(2, runTasks()); // the load's no-fill, then the retry's
        assertFalse(flag("mTryAgainBanner", null));
        // One retry per process: a later banner gets none.
        AdmobUtils.InitBannerAd(ctx, new LinearLayout(ctx));
        assertEquals(1, runTasks());

        AdmobUtils.LoadInterstitialAd(0, ctx);
        ShadowLooper looper = shadowOf(getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        while (looper.isIdle() && System.currentTimeMillis() < end) Thread.sleep(5); // the timer's post
        assertEquals(3, runTasks()); // the delayed load, its no-fill, the retry's no-fill
        assertFalse(flag("mTryAgainInterstitial", null));
        AdmobUtils.ShowInterstitialAd();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(looper.isIdle());
    }

    @Test
    public void nativeAdsRetryOnceAndInsertNothing() throws Exception {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            items.add(new YoutubeVideo("v" + i, "t", "", "c", "u", "03:25", "1 views", i + 1, null, ctx));
        }
        YoutubeListAdapter adapter = new YoutubeListAdapter(items, YoutubeListAdapter.TYPE_VIDEOS, null, null, ctx);
        final boolean[] notified = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0] = true;
            }
        });
        AdmobUtils.loadNativeAd(2, items, adapter, ctx);
        assertEquals(2, runTasks());
        assertTrue(flag("failLoadNativAds", null));
        assertEquals(6, items.size());
        assertFalse(notified[0]);
    }

    /** Runs the main looper's tasks one by one until it is empty (at most 10) and counts them. */
    private static int runTasks() {
        ShadowLooper looper = shadowOf(getMainLooper());
        int n = 0;
        while (!looper.isIdle() && n < 10) {
            looper.runOneTask();
            n++;
        }
        return n;
    }

    /** Sets the AdmobUtils flag unless value is null; returns its value. */
    private static boolean flag(String name, Boolean value) throws Exception {
        Field field = AdmobUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        if (value != null) field.setBoolean(null, value);
        return field.getBoolean(null);
    }
}
