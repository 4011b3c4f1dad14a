/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.util.Log;

public class AdLogger {
    public static void warn(String message) {
        Log.w("AdService", message);
    }
}
