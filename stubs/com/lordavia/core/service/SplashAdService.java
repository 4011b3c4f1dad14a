/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.view.ViewGroup;

public interface SplashAdService {
    interface Listener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String message);

        void onAdFinished();

        void onAdTick(long millisUntilFinished);
    }

    void show(ViewGroup adViewContainer, Listener listener);
}
