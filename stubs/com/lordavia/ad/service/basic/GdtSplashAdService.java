/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.ad.service.basic;

import android.view.ViewGroup;

import com.lordavia.core.service.SplashAdService;

public class GdtSplashAdService implements SplashAdService {
    public GdtSplashAdService(String appId, String posId) {
    }

    @Override
    public void show(ViewGroup adViewContainer, Listener listener) {
        if (listener != null) listener.onAdFailed("no splash ad");
    }
}
