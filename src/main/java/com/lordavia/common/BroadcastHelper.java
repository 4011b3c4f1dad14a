/*
 * Registers one receiver for both local actions at once through the application context, so the
 * receiver must check each intent's action to tell them apart.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's local broadcasts: a list refresh and ad removal.
 */
public class BroadcastHelper {
    public static final String ACTION_REFRESH = "com.lordavia.bass.ACTION_REFRESH";
    public static final String ACTION_AD_REMOVED = "com.lordavia.bass.ACTION_AD_REMOVED";

    public static void register(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_REFRESH);
        filter.addAction(ACTION_AD_REMOVED);
        // Local broadcasts stay inside this process. Each register needs a matching unregister, or
        // the receiver stays registered after its screen is gone.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
    }
}
