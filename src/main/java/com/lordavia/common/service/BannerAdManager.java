/*
 * A singleton in front of the Default banner service, fetched once from MyApp's factory. Each
 * banner request first checks the PRE_DEFAULT preferences and returns null if ad removal was
 * bought or a no-ad period is still running. Otherwise it delegates to the service, or returns
 * null when there is none.
 */
package com.lordavia.common.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;
import com.lordavia.core.service.BannerAdService;
import com.lordavia.core.service.ILordaViaBannerAdView;
import com.lordavia.core.service.provider.AdProvider;

public class BannerAdManager implements BannerAdService {
    private static BannerAdManager instance;
    private BannerAdService bannerService;

    private BannerAdManager() {
        bannerService = MyApp.getAdServiceFactory().getBannerAdService(AdProvider.Default);
    }

    public static final synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    @Override
    public ILordaViaBannerAdView getBannerView(Context context, BannerAdService.AdSize adSize, String point) {
        // The short form takes the closable setting from MyApp.isBannerClosable.
        return getBannerView(context, adSize, point, MyApp.isBannerClosable());
    }

    @Override
    public ILordaViaBannerAdView getBannerView(Context context, BannerAdService.AdSize adSize, String point, boolean bannerClose) {
        SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // 看是否有广告去除
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if (isBuyRemoveAd) return null;

        long endDate = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        // endDate is an epoch time in milliseconds and -1 means none. With an expiry one hour
        // ahead, every request returns null until that moment has passed.
        if (endDate != -1 && System.currentTimeMillis() < endDate) return null;

        if (bannerService == null) return null;
        return bannerService.getBannerView(context, adSize, point, bannerClose);
    }
}
