/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.ad.service.basic;

import android.app.Application;
import android.view.View;

import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.model.NativeAdSize;

public class GdtNativeAdService implements NativeAdService {
    public GdtNativeAdService(boolean debug, Application application, String appId) {
    }

    @Override
    public void preload(NativeAdSize adSize) {
    }

    @Override
    public void release(NativeAdSize adSize) {
    }

    @Override
    public View getAdView(NativeAdSize adSize, Listener listener) {
        if (listener != null) listener.onAdFailed();
        return null;
    }

    @Override
    public void loadAd(NativeAdSize adSize, Listener listener, int position) {
        if (listener != null) listener.onAdFailed();
    }
}
