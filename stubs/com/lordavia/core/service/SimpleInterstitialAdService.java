/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

public interface SimpleInterstitialAdService extends InterstitialAdService {
    void show();

    void showFallback();

    void close();

    void load(Listener listener);

    void showLoadedAd(Listener listener);
}
