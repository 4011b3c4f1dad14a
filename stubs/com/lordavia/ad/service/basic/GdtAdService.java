/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.ad.service.basic;

import android.app.Application;

import com.lordavia.core.service.AdLogger;
import com.lordavia.core.service.AdService;

public class GdtAdService implements AdService {
    public GdtAdService(Application application, String appId, String key) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void load(boolean forceReload) {
        AdLogger.warn("no ad SDK: nothing to load");
    }
}
