/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.app.Activity;

public interface ActivityInterstitialAdService extends InterstitialAdService {
    void show(Activity activity);

    void showOnActivity(Activity activity);

    void showFallback(Activity activity);

    void close(Activity activity);

    void load(Activity activity, Listener listener);

    void showLoadedAd(Activity activity);
}
