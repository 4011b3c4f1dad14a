/*
 * Routes native ad calls to one of two services fetched once from MyApp's factory. Sizes of the
 * two Facebook types go to the Facebook service, and all others go to the Default service. The
 * public static size slots are shared state that AdServiceFactory.initAdSizes fills. getAdView and
 * loadAd check ad removal and the no-ad period before routing, while preload and release route
 * directly.
 */
package com.lordavia.common.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.common.MyApp;
import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.model.NativeAdSize;
import com.lordavia.core.service.provider.AdProvider;

public class NativeAdManager implements NativeAdService {

    /**
     * These mutable slots stay null until they are assigned; getAdView and loadAd treat a null
     * size as no ad, but preload and release need a non-null size.
     */
    public static NativeAdSize tallAdSize;          //长广告
    public static NativeAdSize cardAdSize;          //大卡片
    public static NativeAdSize splashAdSize;        //开屏
    public static NativeAdSize bannerAdSize;
    public static NativeAdSize feedAdSize;
    public static NativeAdSize interstitialAdSize;  //全屏
    public static NativeAdSize footerAdSize;        //小卡片
    private static NativeAdManager instance;
    private NativeAdService defaultService;
    private NativeAdService facebookService;

    private NativeAdManager() {
        // Either service may be null; every method then skips that branch without error.
        defaultService = MyApp.getAdServiceFactory().getNativeAdService(AdProvider.Default);
        facebookService = MyApp.getAdServiceFactory().getNativeAdService(AdProvider.Facebook);
    }

    public static final synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }


    @Override
    public void preload(NativeAdSize adSize) {
        // A Facebook-type size never falls back to the Default service: it is dropped when
        // facebookService is null.
        if (adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_ALL || adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_SMALL) {
            if (facebookService != null) {
                facebookService.preload(adSize);
            }
        } else if (defaultService != null) {
            defaultService.preload(adSize);
        }
    }

    @Override
    public void release(NativeAdSize adSize) {
        if (adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_ALL || adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_SMALL) {
            if (facebookService != null) {
                facebookService.release(adSize);
            }
        } else if (defaultService != null) {
            defaultService.release(adSize);
        }
    }


    @Override
    public View getAdView(final NativeAdSize adSize, NativeAdService.Listener listener) {
        if (adSize == null) return null;

        Context context = MyApp.getContext();
        SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if (isBuyRemoveAd) return null;

        long endDate = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        // The exemption is a reference comparison with bannerAdSize. Because feedAdSize and
        // cardAdSize alias that object, they also bypass the no-ad period, though not the purchase
        // check. With an expiry ahead, cardAdSize still returns an ad view, while
        // interstitialAdSize returns null.
        if (adSize != bannerAdSize && endDate != -1 && System.currentTimeMillis() < endDate) return null;


        if (adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_ALL || adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_SMALL) {
            if (facebookService != null) {
                return facebookService.getAdView(adSize, listener);
            }
        } else if (defaultService != null) {
            return defaultService.getAdView(adSize, listener);
        }
        // Reached when the chosen service is null.
        return null;
    }

    @Override
    public void loadAd(final NativeAdSize adSize, NativeAdService.Listener listener, int position) {
        // Same gates as getAdView, but it returns without notifying listener.
        if (adSize == null) return;

        Context context = MyApp.getContext();
        SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if (isBuyRemoveAd) return;
        long endDate = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (adSize != bannerAdSize && endDate != -1 && System.currentTimeMillis() < endDate) return;


        if (adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_ALL || adSize.getType() == NativeAdSize.Type.TYPE_FACEBOOK_SMALL) {
            if (facebookService != null) {
                facebookService.loadAd(adSize, listener, position);
            }
        } else if (defaultService != null) {
            // position is passed through unchanged to the chosen service.
            defaultService.loadAd(adSize, listener, position);
        }
    }
}
