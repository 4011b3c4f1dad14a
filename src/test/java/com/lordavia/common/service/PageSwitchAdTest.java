/*
 * Checks the page-switch counter kept in the PRE_DEFAULT preferences. Each ToneActivity created
 * and destroyed advances KEY_SHOW_PAGE_SWITCH_AD, and on the twelfth the manager asks for an
 * interstitial and sets the counter back to 1. Ad requests are counted from log lines under the
 * AdService tag. Before each test the manager singleton is cleared by reflection.
 */
package com.lordavia.common.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.bass.ToneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Every screen opened counts a page switch; the 12th asks for an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class PageSwitchAdTest {

    @Before
    public void freshManager() throws Exception {
        // the singleton keeps the preferences of the application it first met
        java.lang.reflect.Field instance = PageSwitchAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Null is passed as the receiver because the field is static.
        instance.set(null, null);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
    }

    private int interstitialRequests() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdService")) {
            // Only messages with this prefix count, so other lines under the tag are ignored.
            if (item.msg.startsWith("interstitial requested")) n++;
        }
        return n;
    }

    private void openScreens(int count) {
        for (int i = 0; i < count; i++) {
            Robolectric.buildActivity(ToneActivity.class).create().destroy();
        }
    }

    @Test
    public void twelfthScreenAsksForInterstitialAndResetsCounter() {
        openScreens(11);
        // The counter reads as 1 when unset, so eleven screens bring it to 12.
        assertEquals(12, prefs().getInt("KEY_SHOW_PAGE_SWITCH_AD", 1));
        assertEquals(0, interstitialRequests());
        openScreens(1);
        assertEquals(1, interstitialRequests());
        // The twelfth screen both requests the ad and resets the counter.
        assertEquals(1, prefs().getInt("KEY_SHOW_PAGE_SWITCH_AD", 1));
    }

    @Test
    public void boughtRemovalOrNoAdPeriodSkipsTheAdButStillResets() {
        // Presetting 12 makes the next screen the twelfth, first with ad removal bought.
        prefs().edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).putInt("KEY_SHOW_PAGE_SWITCH_AD", 12).commit();
        openScreens(1);
        // Removal is no longer bought, but a no-ad period runs until a minute from now.
        prefs().edit().putBoolean("KEY_IS_BUY_REMOVE_AD", false).putInt("KEY_SHOW_PAGE_SWITCH_AD", 12)
                .putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + 60_000).commit();
        openScreens(1);
        assertEquals(0, interstitialRequests());
        // Both skipped screens still reset the counter.
        assertEquals(1, prefs().getInt("KEY_SHOW_PAGE_SWITCH_AD", 1));
    }
}
