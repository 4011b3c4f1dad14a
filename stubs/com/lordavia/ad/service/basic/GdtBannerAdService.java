/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.ad.service.basic;

import android.app.Application;
import android.content.Context;

import com.lordavia.core.service.BannerAdService;
import com.lordavia.core.service.ILordaViaBannerAdView;

public class GdtBannerAdService implements BannerAdService {
    public GdtBannerAdService(boolean debug, Application application, String appId) {
    }

    @Override
    public ILordaViaBannerAdView getBannerView(Context context, AdSize adSize, String point) {
        return null;
    }

    @Override
    public ILordaViaBannerAdView getBannerView(Context context, AdSize adSize, String point, boolean bannerClose) {
        return null;
    }
}
