/*
 * A singleton around the Default splash service, fetched once from MyApp's factory. When there is
 * no service, show reports failure to the listener if one is given. An ActivitySplashAdService
 * receives the Activity behind the container's context plus SplashParams built from the app name.
 * Any other service is handed the container directly.
 */
package com.lordavia.common.service;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.lordavia.bass.R;
import com.lordavia.common.MyApp;
import com.lordavia.core.service.SplashAdService;
import com.lordavia.core.service.model.SplashParams;
import com.lordavia.core.service.provider.AdProvider;
import com.lordavia.core.service.support.ActivitySplashAdService;

public class SplashAdLoader implements SplashAdService {
    private static SplashAdLoader instance;
    private SplashAdService splashService;

    private SplashAdLoader() {
        splashService = MyApp.getAdServiceFactory().getSplashAdService(AdProvider.Default);
    }

    public static final synchronized SplashAdLoader getInstance() {
        if (instance == null) {
            instance = new SplashAdLoader();
        }
        return instance;
    }


    @Override
    public void show(ViewGroup adViewContainer, SplashAdService.Listener listener) {
        if (splashService == null) {
            if (listener != null) {
                listener.onAdFailed("no splash ad service");
            }
        } else {
            if (splashService instanceof ActivitySplashAdService) {
                // The skip text is the app_name string; the second SplashParams value is empty.
                String textForSkip = adViewContainer.getContext().getString(R.string.app_name);
                SplashParams params = new SplashParams(textForSkip, "");
                // This can be null when the context chain holds no Activity, and it is passed on
                // as is.
                Activity activity = findActivity(adViewContainer.getContext());
                ((ActivitySplashAdService) splashService).show(activity, listener, params);
            } else {
                splashService.show(adViewContainer, listener);
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity: a ContextThemeWrapper around an
     * activity yields that activity after one step. An application context ends on a base that is
     * not a wrapper, which yields null.
     */
    private Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
