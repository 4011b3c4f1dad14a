/*
 * Counts messages sent through sendNow and sendDelayed and calls onQueueDrained when the count
 * returns to zero, so a burst of sends gives one callback after the last of them is handled.
 * resetPending clears the count and every queued message together.
 */
package com.lordavia.bass;

import android.os.Handler;
import android.os.Message;

public abstract class PendingCountHandler extends Handler {

    private int pendingCount = 0;

    public final synchronized void incrementPending() {
        pendingCount++;
    }

    public final void sendNow() {
        sendDelayed(0);
    }

    public final void sendDelayed(long delay) {
        incrementPending();
        if (delay <= 0) {
            sendEmptyMessage(0);
        } else {
            sendEmptyMessageDelayed(0, delay);
        }
    }

    public final synchronized void resetPending() {
        pendingCount = 0;
        removeCallbacksAndMessages(null);
    }

    @Override
    public final synchronized void handleMessage(Message msg) {
        super.handleMessage(msg);
        pendingCount--;

        if (pendingCount < 0) {
            throw new IllegalStateException("count数异常");
        }
        if (pendingCount == 0) {
            onQueueDrained(msg);
        }
    }

    protected abstract void onQueueDrained(Message msg);
}
