/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.app.Application;

import com.lordavia.core.service.provider.AdProvider;

/** Holds the services a subclass creates and hands out the Default provider's; other providers have none. */
public abstract class BaseAdServiceFactory {
    protected final Application application;
    protected AdService gdtAdService;
    protected AdService centralAdService;
    protected AdService tuiaPageAdService;
    protected BannerAdService gdtBannerAdService;
    protected NativeAdService nativeAdService;
    protected SplashAdService splashAdService;

    public BaseAdServiceFactory(Application application) {
        this.application = application;
        createAdServices();
        initAdSizes();
    }

    protected abstract void createAdServices();

    protected abstract void initAdSizes();

    public AdService getAdService(AdProvider type) {
        return type == AdProvider.Default ? gdtAdService : null;
    }

    public BannerAdService getBannerAdService(AdProvider type) {
        return type == AdProvider.Default ? gdtBannerAdService : null;
    }

    public SplashAdService getSplashAdService(AdProvider type) {
        return type == AdProvider.Default ? splashAdService : null;
    }

    public NativeAdService getNativeAdService(AdProvider type) {
        return type == AdProvider.Default ? nativeAdService : null;
    }

    public PopupAdService getPopupAdService(AdProvider type) {
        return type == AdProvider.Default && centralAdService instanceof PopupAdService ? (PopupAdService) centralAdService : null;
    }

    public InterstitialAdService getInterstitialAdService(AdProvider type) {
        return type == AdProvider.Default && centralAdService instanceof InterstitialAdService ? (InterstitialAdService) centralAdService : null;
    }
}
