/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.ad.service.basic;

import android.view.ViewGroup;

import com.lordavia.core.service.AdLogger;
import com.lordavia.core.service.AdService;
import com.lordavia.core.service.PopupAdListener;
import com.lordavia.core.service.PopupAdService;
import com.lordavia.core.service.SimpleInterstitialAdService;

/** Popup and interstitial slots: each request is logged and answered with no ad. */
public class CentralAdService implements AdService, PopupAdService, SimpleInterstitialAdService {
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void load(boolean forceReload) {
    }

    @Override
    public void show(ViewGroup adViewContainer, PopupAdListener listener) {
        if (listener != null) listener.onFailed("no popup ad");
    }

    @Override
    public void show() {
        AdLogger.warn("interstitial requested: no ad");
    }

    @Override
    public void showFallback() {
        AdLogger.warn("fallback interstitial requested: no ad");
    }

    @Override
    public void close() {
    }

    @Override
    public void load(Listener listener) {
        if (listener != null) listener.onAdFailed("no interstitial ad");
    }

    @Override
    public void showLoadedAd(Listener listener) {
        if (listener != null) listener.onAdFailed("no interstitial ad");
    }
}
