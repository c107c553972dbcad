/*
 * Binds the headline, image and call-to-action sub-views of a native content ad row to the ad view
 * that holds them, so the ad SDK knows which view shows each asset.
 */
package com.studio.mhunter.flutter.admob;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.studio.mhunter.flutter.R;

public class NativeContentAdViewHolder extends RecyclerView.ViewHolder {

    public NativeContentAdViewHolder(View itemView) {
        super(itemView);

        // The row's root view must be a NativeContentAdView, or this cast throws.
        NativeContentAdView adView = (NativeContentAdView) itemView;

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
    }

}
