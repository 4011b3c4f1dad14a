/*
 * Keeps the application instance as a static context, a shared cached thread pool and a lazily
 * built ad service factory, and derives feature flags from BuildConfig. getContext and
 * getAdServiceFactory depend on onCreate having run; before that, both see a null instance. Most
 * flags come down to two build-time facts: whether the application id is the pro id, and whether
 * the flavour is the channel one. Several flags are fixed at false.
 */
package com.lordavia.common;

import android.app.Application;
import android.content.Context;

import com.lordavia.bass.BuildConfig;
import com.lordavia.common.ads.AdServiceFactory;
import com.lordavia.common.service.AdProxyService;
import com.lordavia.core.service.BaseAdServiceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: its context, a worker pool, the ad service factory and the channel flags,
 * which follow BuildConfig (flavour and application id).
 */
public class MyApp extends Application {
    private static MyApp instance;
    /**
     * A cached pool reuses idle threads and creates new ones as needed, with no upper bound. It is
     * never shut down here, so it lasts as long as the process.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static BaseAdServiceFactory adServiceFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Synchronized so that concurrent first calls build a single factory. The factory is built on
     * first use from whatever instance holds at that moment, so a call before onCreate builds it
     * with null.
     */
    public static synchronized BaseAdServiceFactory getAdServiceFactory() {
        if (adServiceFactory == null) {
            adServiceFactory = new AdServiceFactory(instance);
        }
        return adServiceFactory;
    }

    public static boolean isXiaomiChannel() {
        return "xiaomi".equals(BuildConfig.FLAVOR);
    }

    public static boolean usesXiaomiAdLayout() {
        return isXiaomiChannel();
    }

    public static boolean isProVersion() {
        // Pro is decided at build time: true only when the application id equals
        // PRO_APPLICATION_ID. The ad-free, quick-start, promotion and permission-init flags all
        // follow from it.
        return BuildConfig.PRO_APPLICATION_ID.equals(BuildConfig.APPLICATION_ID);
    }

    public static boolean isPro() {
        return isProVersion();
    }

    public static boolean isAdFree() {
        return isProVersion();
    }

    public static boolean isPromotion() {
        return !isProVersion();
    }

    public static boolean isBannerClosable() {
        return isXiaomiChannel();
    }

    public static boolean isPageSwitchAdDisabled() {
        return isAdFree();
    }

    public static boolean shouldShowExitAd() {
        return !isAdFree();
    }

    public static boolean isCommentEnabled() {
        return !isXiaomiChannel();
    }

    public static boolean isStoreHidden() {
        return isXiaomiChannel();
    }

    public static boolean isFullScreenAd() {
        return false;
    }

    public static boolean isPermissionFree() {
        return false;
    }

    public static boolean isStorageOnlyBuild() {
        return false;
    }

    public static boolean isNoPhoneStateBuild() {
        return false;
    }

    public static boolean isSkipAdWait() {
        return false;
    }

    public static boolean isQuickStart() {
        return isProVersion();
    }

    public static boolean needsPermissionInit() {
        return !isAdFree();
    }

    /** Starts the ad SDK once the permissions it needs are granted. */
    public static void initAfterPermission() {
        AdProxyService.getInstance().load(false);
    }
}
