package com.studio.mhunter.flutter.admob;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.studio.mhunter.flutter.R;

/**
 * The item view must be a NativeAppInstallAdView containing the appinstall_* ids, or the cast and
 * lookups fail. Asset views are registered once per holder.
 */
public class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAppInstallAdViewHolder(View itemView) {
        super(itemView);

        NativeAppInstallAdView adView = (NativeAppInstallAdView) itemView;

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        adView.setMediaView(mediaView);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
    }

}
