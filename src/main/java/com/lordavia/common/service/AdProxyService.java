/*
 * A lazily created singleton that forwards isReady and load to the Default ad service, fetched
 * once from MyApp's factory. If that service is null, isReady reports false and load does nothing.
 */
package com.lordavia.common.service;

import com.lordavia.common.MyApp;
import com.lordavia.core.service.AdService;
import com.lordavia.core.service.provider.AdProvider;

public class AdProxyService implements AdService {
    private static AdProxyService instance;
    private AdService defaultService;

    private AdProxyService() {
        // Looked up only once, so the factory must already hold its services before the first
        // getInstance call.
        defaultService = MyApp.getAdServiceFactory().getAdService(AdProvider.Default);
    }

    public static final synchronized AdProxyService getInstance() {
        if (instance == null) {
            instance = new AdProxyService();
        }
        return instance;
    }

    @Override
    public boolean isReady() {
        if (defaultService != null) {
            return defaultService.isReady();
        }
        return false;
    }

    @Override
    public void load(boolean forceReload) {
        if (defaultService == null) return;
        defaultService.load(forceReload);
    }
}
