/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

public interface InterstitialAdService {
    interface Listener {
        void onAdLoaded();

        void onAdFailed(String message);
    }
}
