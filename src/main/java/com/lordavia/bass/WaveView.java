/*
 * Draws expanding, fading rings around a point just left of the view's center. start() sets
 * running and runs waveTicker, which adds a Wave and reposts itself every interval ms, while a
 * handler calls clear() 500 ms later to stop and empty the list. onDraw draws each wave younger
 * than duration, removes older ones, and redraws every 10 ms while any remain; each Wave derives
 * its radius and alpha from its elapsed fraction of duration through the interpolator.
 */
package com.lordavia.bass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    private float maxRadius;
    private float initialRadius;
    private long duration = 500L;
    private int interval = 200;
    private Interpolator interpolator = new LinearInterpolator();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxRadiusRate = 0.85f;
    private boolean hasMaxRadius;
    private List<Wave> waves = new ArrayList<Wave>();

    public WaveView(Context context) {
        super(context);

    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setStyle(Paint.Style style) {
        paint.setStrokeWidth(10);
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!hasMaxRadius) {
            // Unless setMaxRadius was called, maxRadius comes from the smaller side: 400 x 300 at
            // rate 0.85 gives 300 * 0.85 / 2 = 127.5. A later setMaxRadiusRate takes effect only
            // at the next size change.
            this.maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!running) {
            running = true;
            waveTicker.run();
            // The stop is fixed at 500 ms whatever duration and interval hold; with the default
            // 200 ms interval, waves start near 0, 200 and 400 ms. new Handler() binds to the
            // calling thread's Looper, so start() needs a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            }, 500);
        }

    }

    public void stop() {
        running = false;
    }

    public void clear() {
        running = false;
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Wave> iterator = waves.iterator();
        while (iterator.hasNext()) {
            Wave w = iterator.next();

            float radius = w.getRadius();
            if (System.currentTimeMillis() - w.startTime < duration) {
                paint.setAlpha(w.getAlpha());
                // the circle's center is shifted 30 px left of the view's center
                canvas.drawCircle((float) (getWidth() / 2 - 30), (float) (getHeight() / 2), radius, paint);

            } else {
                // Iterator.remove drops expired waves during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
        if (waves.size() > 0) {
            postInvalidateDelayed(10);
        }
    }


    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    public void setDuration(long millisecond) {
        this.duration = millisecond;
    }

    public void setWaveInterval(int ms) {
        this.interval = ms;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        hasMaxRadius = true;
    }

    public void setSpeed(int ms) {
        this.interval = ms;
    }
    private class Wave {

        private long startTime;

        Wave() {

            startTime = System.currentTimeMillis();
        }

        int getAlpha() {
            // Elapsed time over duration: 250 ms of 500 gives 0.5, so a linear interpolator yields
            // alpha 127 and a radius halfway from initialRadius to maxRadius.
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return (int) (255 * (1 - interpolator.getInterpolation(percent)));
        }

        float getRadius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }

    }

    private boolean running;

    private Runnable waveTicker = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addWave();
                postDelayed(waveTicker, interval);
            }
        }
    };

    private long lastWaveTime;

    private void addWave() {
        long now = System.currentTimeMillis();
        // Skips a wave that would follow the last one by less than interval; lastWaveTime starts
        // at 0, so the first wave always passes.
        if (now - lastWaveTime < interval) {
            return;
        }
        Wave wave = new Wave();
        waves.add(wave);
        invalidate();
        lastWaveTime = now;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;

        // A null interpolator falls back to linear.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
