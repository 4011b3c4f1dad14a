/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.content.Context;

public interface BannerAdService {
    enum AdSize { BANNER }

    ILordaViaBannerAdView getBannerView(Context context, AdSize adSize, String point);

    ILordaViaBannerAdView getBannerView(Context context, AdSize adSize, String point, boolean bannerClose);
}
