/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.view.View;

import com.lordavia.core.service.model.NativeAdSize;

public interface NativeAdService {
    interface Listener {
        boolean onAdLoaded(View adView);

        void onAdsLoaded(View... adViews);

        void onAdFailed();
    }

    void preload(NativeAdSize adSize);

    void release(NativeAdSize adSize);

    View getAdView(NativeAdSize adSize, Listener listener);

    void loadAd(NativeAdSize adSize, Listener listener, int position);
}
