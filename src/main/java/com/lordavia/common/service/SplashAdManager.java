/*
 * Wraps the Default popup ad service, despite the class name. show always delegates.
 * showSplashSometimes passes only a random third of calls. showBannerInMenu builds a small padded
 * container, sets it as a menu item's action view and runs the random path into it.
 */
package com.lordavia.common.service;

import android.content.Context;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.common.MyApp;
import com.lordavia.core.service.PopupAdListener;
import com.lordavia.core.service.PopupAdService;
import com.lordavia.core.service.provider.AdProvider;
import com.lordavia.bass.utils.DensityUtils;

import java.util.Random;

/**
 * Singleton around the Default popup ad service. A missing service is reported through
 * listener.onFailed when a listener is given.
 */
public class SplashAdManager implements PopupAdService {
    private static SplashAdManager instance;
    private PopupAdService popupService;
    /**
     * Created once and reused by every call on the singleton.
     */
    private Random random;

    private SplashAdManager() {
        popupService = MyApp.getAdServiceFactory().getPopupAdService(AdProvider.Default);
        random = new Random();
    }

    public static final synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }


    @Override
    public void show(ViewGroup adViewContainer, PopupAdListener listener) {
        if (popupService == null) {
            if (listener != null) {
                listener.onFailed("no splash ad service");
            }
        } else {
            popupService.show(adViewContainer, listener);
        }
    }

    public void showSplashSometimes(ViewGroup adViewContainer, PopupAdListener listener) {
        //3分之一的出现几率
        if (random.nextInt(3) != 1) return;

        // nextInt(3) gives 0, 1 or 2, and only 1 gets here, so about one call in three shows. The
        // other two return without calling the listener at all.
        if (popupService == null) {
            if (listener != null) {
                listener.onFailed("no splash ad service");
            }
        } else {
            popupService.show(adViewContainer, listener);
        }
    }

    //广告在menu中显示, adViewContainer的大小初始化，之后再填充内容
    public void showBannerInMenu(MenuItem menuItem, Context context, PopupAdListener listener) {
        RelativeLayout adViewContainer = new RelativeLayout(context);
        // The 50dp by 40dp size and the 5dp side padding are converted to pixels for this context
        // through DensityUtils.dpToPx.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 40));
        adViewContainer.setPadding(DensityUtils.dpToPx(context, 5), 0, DensityUtils.dpToPx(context, 5), 0);
        adViewContainer.setLayoutParams(layoutParams);
        // The container is attached to the menu before the request, so the popup service fills a
        // view that is already in place.
        menuItem.setActionView(adViewContainer);
        // getInstance returns this same singleton, so the one-in-three draw applies here;
        // otherwise the menu item keeps the empty container.
        getInstance().showSplashSometimes(adViewContainer, listener);
    }
}
