/*
 * A singleton around the Default interstitial service. It counts page switches in the PRE_DEFAULT
 * preferences and shows an interstitial once every pageSwitchThreshold switches. The other methods
 * pick the ActivityInterstitialAdService or SimpleInterstitialAdService form of each call with
 * instanceof. The preferences and the service are fetched once in the constructor, so MyApp's
 * context and factory must be ready first.
 */
package com.lordavia.common.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.core.service.ActivityInterstitialAdService;
import com.lordavia.core.service.InterstitialAdService;
import com.lordavia.core.service.SimpleInterstitialAdService;
import com.lordavia.core.service.provider.AdProvider;

public class PageSwitchAdManager implements InterstitialAdService {
    /**
     * This is public, mutable shared state. A negative value turns counting off, 0 shows an ad on
     * every switch, and 12 shows one on every twelfth switch.
     */
    public static int pageSwitchThreshold = 12;
    private static PageSwitchAdManager instance;
    private SharedPreferences prefs;
    private InterstitialAdService defaultService;

    private PageSwitchAdManager() {
        prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        defaultService = MyApp.getAdServiceFactory().getInterstitialAdService(AdProvider.Default);
    }

    public static final synchronized PageSwitchAdManager getInstance() {
        if (instance == null) {
            instance = new PageSwitchAdManager();
        }
        return instance;
    }


    /**
     * Acts only for the activity form, and skips the purchase and no-ad checks that
     * showAdIfAllowed applies.
     */
    public void showAdOnActivity(Activity activity) {
        if (defaultService instanceof ActivityInterstitialAdService) {
            ((ActivityInterstitialAdService) defaultService).showOnActivity(activity);
        }
    }

    /**
     * 显示可获取的广告
     *
     * @param activity
     */
    public void showAdIfAllowed(Activity activity) {
        // 看是否有广告去除
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if (isBuyRemoveAd) return;

        long endDate = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        // Same rule as the banner and native managers: a purchase or a future expiry time
        // suppresses the ad.
        if (endDate != -1 && System.currentTimeMillis() < endDate) return;

        if (defaultService != null) {
            // Any service that is not the activity form is cast to SimpleInterstitialAdService, so
            // the Default service has to implement one of the two interfaces.
            if (defaultService instanceof ActivityInterstitialAdService) {
                ((ActivityInterstitialAdService) defaultService).show(activity);
            } else {
                ((SimpleInterstitialAdService) defaultService).show();
            }
        }
    }

    /**
     * Called only from onPageSwitch when AdProxyService reports ready. A null activity skips the
     * activity form but not the simple form.
     */
    private void showFallbackAd(Activity activity) {
        // 看是否有广告去除
        boolean isBuyRemoveAd = prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
        if (isBuyRemoveAd) return;

        long endDate = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (endDate != -1 && System.currentTimeMillis() < endDate) return;

        if (defaultService != null) {
            if (defaultService instanceof ActivityInterstitialAdService) {
                if (activity != null) {
                    ((ActivityInterstitialAdService) defaultService).showFallback(activity);
                }
            } else {
                ((SimpleInterstitialAdService) defaultService).showFallback();
            }
        }
    }

    /**
     * 关闭广告
     */
    public boolean closeAd(Activity activity) {
        if (defaultService != null) {
            if (defaultService instanceof ActivityInterstitialAdService) {
                ((ActivityInterstitialAdService) defaultService).close(activity);
            } else {
                ((SimpleInterstitialAdService) defaultService).close();
            }
        }
        // The result is always false, whatever the service did.
        return false;
    }

    /**
     * 加载广告
     *
     * @param activity
     * @param listener
     */
    public void loadAd(Activity activity, InterstitialAdService.Listener listener) {
        // No purchase or no-ad check is made here, so loading goes ahead even when showing would
        // be suppressed.
        if (defaultService != null) {
            if (defaultService instanceof ActivityInterstitialAdService) {
                ((ActivityInterstitialAdService) defaultService).load(activity, listener);
            } else {
                ((SimpleInterstitialAdService) defaultService).load(listener);
            }
        }
    }

    /**
     * 显示已加载的广告
     *
     * @param listener
     */
    public void showLoadedAd(Activity activity, InterstitialAdService.Listener listener) {
        // Shows an already loaded ad rather than loading one. The activity path does not use
        // listener.
        if (defaultService != null) {
            if (defaultService instanceof ActivityInterstitialAdService) {
                ((ActivityInterstitialAdService) defaultService).showLoadedAd(activity);
            } else {
                ((SimpleInterstitialAdService) defaultService).showLoadedAd(listener);
            }
        }
    }

    public void onPageSwitch(BaseActivity activity) {
        // Both early exits leave the stored counter as it was.
        if (MyApp.isPageSwitchAdDisabled()) {
            return;
        }
        if (pageSwitchThreshold < 0) return;

        // An unset counter reads as 1, so call n reads n. With threshold 12, calls 1 to 11 store 2
        // to 12, call 12 reads 12, shows an ad and stores 1, and the next ad comes 12 calls later.
        int count = prefs.getInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
        SharedPreferences.Editor edit = prefs.edit();

        if (count >= pageSwitchThreshold) {
            // Whichever show path is taken, its purchase and no-ad checks can suppress the ad, yet
            // the counter is still reset below.
            if (AdProxyService.getInstance().isReady()) {
                showFallbackAd(activity);
            } else {
                showAdIfAllowed(activity);
            }
            edit.putInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
        } else {
            edit.putInt("KEY_SHOW_PAGE_SWITCH_AD", count + 1);
        }
        // apply writes to disk in the background, but later getInt calls in the same process
        // already see the new value.
        edit.apply();
    }

}
