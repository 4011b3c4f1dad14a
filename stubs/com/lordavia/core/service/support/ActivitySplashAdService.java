/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service.support;

import android.app.Activity;

import com.lordavia.core.service.SplashAdService;
import com.lordavia.core.service.model.SplashParams;

public interface ActivitySplashAdService extends SplashAdService {
    void show(Activity activity, Listener listener, SplashParams params);
}
