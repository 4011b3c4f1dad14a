/*
 * Draws expanding, fading circles. While running, a ticker that re-posts itself adds a Ripple
 * every interval ms. onDraw paints each ripple with a radius and alpha taken from its age, and
 * drops it once it is older than duration. The paint, interpolator, radii and timing fields are
 * shared by the ticker, onDraw and the inner Ripple class. onDraw keeps invalidating itself every
 * 10 ms while any ripple remains, so the animation ends on its own once the list is empty. start()
 * begins ticking and schedules reset() 500 ms later.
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

//圆形水波
public class MyWaveView extends View {
    private long duration = 500;//每个波纹发散的时间 ms
    private int interval = 200;//添加波纹速度 ms
    /**
     * Radius every ripple starts from; it stays 0 unless setInitialRadius is called.
     */
    private float initialRadius;
    private float maxRadius;
    /**
     * Fraction of the smaller view side used as the diameter in onSizeChanged. For example, a 400
     * by 300 view with 0.85 gives maxRadius 300 * 0.85 / 2 = 127.5.
     */
    private float maxRadiusRate = 0.85f;
    /**
     * Live ripples in creation order. addWave appends to it and onDraw removes expired ones.
     */
    private List<Ripple> waves = new ArrayList<>();
    private boolean running;
    private Interpolator interpolator;
    private Paint paint;
    /**
     * Set by setMaxRadius, so a later size change does not overwrite an explicitly given radius.
     */
    private boolean hasMaxRadius;
    /**
     * Time the last ripple was added. It starts at 0, so the first addWave call always adds a
     * ripple.
     */
    private long lastWaveTime;

    /**
     * Adds a ripple and re-posts itself on the view every interval ms, stopping once running is
     * false.
     */
    private Runnable waveTicker = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addWave();
                postDelayed(waveTicker, interval);
            }
        }
    };

    public MyWaveView(Context context) {
        super(context);
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public MyWaveView(Context context, AttributeSet attr) {
        super(context, attr);
        interpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Also sets the stroke width to 10 px, which only shows for stroked styles.
     */
    public void setStyle(Paint.Style style) {
        paint.setStrokeWidth(10);
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses half the smaller side times maxRadiusRate unless a fixed radius was set.
        if (!hasMaxRadius) {
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    /**
     * Read only at the next onSizeChanged, so it must be called before layout to take effect.
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!running) {
            running = true;
            // Adds the first ripple at once. The posted reset then stops ticking and clears the
            // ripples 500 ms after start.
            waveTicker.run();
            // 记得这里有硬编码
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 500);
        }
    }

    public void stop() {
        running = false;
    }

    /**
     * Unlike stop, which only ends ticking and lets existing ripples finish, this clears them and
     * redraws an empty view.
     */
    public void reset() {
        running = false;
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Removes expired ripples through the iterator, so the list can shrink while it is being
        // walked.
        for (Iterator<Ripple> it = waves.iterator(); it.hasNext(); ) {
            Ripple ripple = it.next();
            float radius = ripple.getRadius();
            /*水波纹显示时间是否超过预定值*/
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.setAlpha(ripple.getAlpha());
                // 记得这里有硬编码
                canvas.drawCircle(this.getWidth()/2 - 30, this.getHeight()/2, radius, paint);
            } else {
                it.remove();
            }
        }

        // Schedules the next frame only while ripples remain, so drawing stops once the list
        // empties.
        if (waves.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        this.hasMaxRadius = true;
    }

    /**
     * Writes the same field as setInterval.
     */
    public void setSpeed(int speed) {
        this.interval = speed;
    }

    private void addWave() {
        //保证添加波纹的间隔
        long now = System.currentTimeMillis();
        // Skips the add when the ticker fires sooner than interval after the last ripple.
        if (now - lastWaveTime < interval) return;

        Ripple ripple = new Ripple();
        waves.add(ripple);
        invalidate();
        lastWaveTime = now;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    /**
     * A single ripple. Only its creation time is stored; radius and alpha are computed from the
     * current time on every draw.
     */
    private class Ripple {
        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            // Age divided by duration, running from 0 at creation to 1 at expiry. With the linear
            // interpolator, 250 ms into 500 gives 0.5 and alpha (1 - 0.5) * 255 = 127.
            float normalizedTime = (float) (System.currentTimeMillis() - startTime) * 1f / duration;
            // 透明度消失变快（注意：（1f - ） 相比 0f 来说是变化的主力）
            return (int) (((1f - interpolator.getInterpolation(normalizedTime)) * 255));
        }

        float getRadius() {
            // Uses the same fraction. For example, initialRadius 0, maxRadius 100 and fraction 0.5
            // give radius 50.
            float normalizedTime = (float) (System.currentTimeMillis() - startTime) * 1f / duration;
            // 倒置恰好由内到外扩散（关键看传递的initialRadius和maxRadius）
            return initialRadius + ( (maxRadius - initialRadius) * interpolator.getInterpolation(normalizedTime));
        }

    }
}
