/*
 * Builds the app's concrete ad services on top of BaseAdServiceFactory. createAdServices fills the
 * inherited service fields and one private service for AdProvider.Tuia. initAdSizes then clamps
 * the screen width, publishes the shared NativeAdSize values into NativeAdManager's static fields
 * and preloads them. It uses nativeAdService, so it relies on createAdServices having run first.
 * getAdService answers from the base lookup and falls back to the private Tuia service.
 */
package com.lordavia.common.ads;

import android.app.Application;

import com.lordavia.ad.service.basic.CentralAdService;
import com.lordavia.ad.service.basic.GdtAdService;
import com.lordavia.ad.service.basic.GdtBannerAdService;
import com.lordavia.ad.service.basic.GdtNativeAdService;
import com.lordavia.ad.service.basic.GdtSplashAdService;
import com.lordavia.ad.service.tuiaad.TuiaAdService;
import com.lordavia.ad.service.tuiaad.TuiaPageAdService;
import com.lordavia.common.service.NativeAdManager;
import com.lordavia.core.service.AdLogger;
import com.lordavia.core.service.AdService;
import com.lordavia.core.service.BaseAdServiceFactory;
import com.lordavia.core.service.model.NativeAdSize;
import com.lordavia.core.service.provider.AdProvider;

public class AdServiceFactory extends BaseAdServiceFactory {

    /**
     * Serves both as the key passed to GdtAdService and as the position id of the splash and
     * footer native sizes in initAdSizes.
     */
    public static final String blankKey = "";

    private static final String appId = "YOUR_GDT_APP_ID";

    private static final String emptySecret = "";

    /**
     * Position id for the banner size, which the feed and card slots also share; secondBannerPosId
     * below feeds only the interstitial size.
     */
    private static final String bannerPosId = "YOUR_BANNER_POS_ID";

    private static final String emptyPosId = "";

    private static final String splashPosId = "YOUR_SPLASH_POS_ID";
    private static final String secondBannerPosId = "YOUR_SECOND_BANNER_POS_ID";

    private static final String pageId = "YOUR_TUIA_PAGE_ID";

    private static final String tuiaAppKey = "YOUR_TUIA_APP_KEY";
    private static final String tuiaSecretKey = "YOUR_TUIA_APP_SECRET";
    private static final String activityUrl = "https://engine.lvehaisen.com/index/activity";
    private static final String imageUrl = "https://engine.lvehaisen.com/index/image";


    /**
     * Held here instead of in an inherited field, so only this class's getAdService override can
     * return it, and only for AdProvider.Tuia.
     */
    private AdService tuiaAdService;

    public AdServiceFactory(Application application) {
        super(application);
    }

    @Override
    protected void createAdServices() {
        // Every assignment except tuiaAdService fills a field inherited from BaseAdServiceFactory;
        // all the GDT services share appId.
        gdtAdService = new GdtAdService(application, appId, blankKey);
        centralAdService = new CentralAdService();
        gdtBannerAdService = new GdtBannerAdService(false, application, appId);
        nativeAdService = new GdtNativeAdService(false, application, appId);
        splashAdService = new GdtSplashAdService(appId, splashPosId);

        //推啊
        this.tuiaAdService = new TuiaAdService(application, tuiaAppKey, tuiaSecretKey, activityUrl, imageUrl, false);
        tuiaPageAdService = new TuiaPageAdService(application, pageId);
    }

    @Override
    protected void initAdSizes() {
        // The pixel width is clamped to 280..1200: 1440 becomes 1200, 240 becomes 280, and 1080 is
        // kept as is.
        int baseWidth = application.getResources().getDisplayMetrics().widthPixels;

        // 宽度限制在 280 到 1200 之间
        if (baseWidth < 280) {
            baseWidth = 280;
        }
        if (baseWidth > 1200) {
            baseWidth = 1200;
        }

        // The splash and footer sizes use fixed dimensions instead of the clamped width, and each
        // is preloaded as soon as it is created.
        NativeAdManager.splashAdSize = new NativeAdSize(blankKey, NativeAdSize.Type.TYPE_GDTUnion, 285, 305);    //开屏
        nativeAdService.preload(NativeAdManager.splashAdSize);
        NativeAdManager.footerAdSize = new NativeAdSize(blankKey, NativeAdSize.Type.TYPE_GDTUnion, 280, 250);    //小卡片
        nativeAdService.preload(NativeAdManager.footerAdSize);

        NativeAdManager.bannerAdSize = new NativeAdSize(bannerPosId, NativeAdSize.Type.TYPE_GDTUnion, baseWidth, 100);
        // Feed and card point at the same object as bannerAdSize. NativeAdManager compares sizes
        // by reference, so all three get the banner's exemption from the no-ad expiry check, and
        // one preload covers all three.
        NativeAdManager.feedAdSize = NativeAdManager.bannerAdSize;
        NativeAdManager.cardAdSize = NativeAdManager.bannerAdSize;          //大卡片
        nativeAdService.preload(NativeAdManager.cardAdSize);
        // A separate object with the second position id, the clamped width and height 100;
        // BottomExitDialog requests this size.
        NativeAdManager.interstitialAdSize = new NativeAdSize(secondBannerPosId, NativeAdSize.Type.TYPE_GDTUnion, baseWidth, 100);
        nativeAdService.preload(NativeAdManager.interstitialAdSize);
    }

    @Override
    public AdService getAdService(AdProvider type) {
        // The base lookup wins; Tuia is consulted only when the base returns null, and any other
        // provider is logged and yields null.
        AdService adService = super.getAdService(type);
        if (adService != null) return adService;

        if (type == AdProvider.Tuia) {
            return tuiaAdService;
        } else {
            AdLogger.warn(type + "unsupported in this AdserviceFactory");
        }
        return null;
    }
}
