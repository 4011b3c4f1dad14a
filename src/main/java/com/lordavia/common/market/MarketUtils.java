/*
 * Builds market: URIs and starts a VIEW intent for them. When no installed app handles the scheme,
 * it shows a short toast instead.
 */
package com.lordavia.common.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens the app market: this app's page to rate it, another app's page, or the maker's apps.
 */
public class MarketUtils {
    public static void rateApp(Activity activity) {
        // Uses the running app's package name, so each build opens its own page.
        openAppPage(activity, activity.getPackageName());
    }

    public static void openAppPage(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName);
    }

    public static void showMoreApps(Activity activity) {
        // A publisher search rather than a single details page.
        open(activity, "market://search?q=pub:lordavia");
    }

    private static void open(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means nothing can open a market: link. The user just sees
            // the toast and the screen stays.
            Toast.makeText(activity, "no market", Toast.LENGTH_SHORT).show();
        }
    }
}
