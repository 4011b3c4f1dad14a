/* Stand-in for the maker's analytics SDK (not available here): writes events to the Android log only. */
package com.lordavia.core.service.analytics;

import android.util.Log;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        Log.i("Analytics", "event " + category + "/" + action + "/" + label);
    }

    public void trackPage(String page) {
        Log.i("Analytics", "page " + page);
    }

    public void onPageStart(String page) {
        Log.i("Analytics", "page start " + page);
    }
}
