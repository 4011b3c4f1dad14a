/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.ad.service.tuiaad;

import android.app.Application;

import com.lordavia.core.service.AdService;

public class TuiaPageAdService implements AdService {
    public TuiaPageAdService(Application application, String pageId) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void load(boolean forceReload) {
    }
}
