/*
 * Test helper that sends synthetic touches through an activity's own dispatch at the centre of a
 * view's window position, and presses keys found by resource name.
 */
package com.lordavia.bass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touches given to a screen as its window gets them, at the middle of where a view is drawn. */
public final class Touch {

    /**
     * The event goes to the activity rather than the view, so hit testing and any intercepting
     * parents act as they would for a real finger.
     */
    public static void at(Activity activity, View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put on key stnN and lifted. */
    public static void key(Activity activity, int n) {
        // The key id is looked up by name at run time; for an unknown n, getIdentifier returns 0.
        View key = activity.findViewById(activity.getResources().getIdentifier("stn" + n, "id", activity.getPackageName()));
        at(activity, key, MotionEvent.ACTION_DOWN);
        at(activity, key, MotionEvent.ACTION_UP);
        // Idling after the lift runs whatever the press posted, so callers see its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
