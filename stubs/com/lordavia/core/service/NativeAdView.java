/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

public interface NativeAdView {
    interface AdEventListener {
        void onAdClicked();

        void onAdShown();

        void onAdClosed();
    }

    void setAdEventListener(AdEventListener listener);
}
