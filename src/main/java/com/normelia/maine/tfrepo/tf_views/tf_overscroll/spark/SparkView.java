/*
 * Header view for an overscroll layout that shows a picture made of line segments, one
 * `SparkAnimation` per segment. setLines (or setPath) builds the sparks and the content size, and
 * onMeasure turns that size into the view height and the drawing offsets. While the user pulls,
 * onPositionChange stores a 0..1 progress, and onDraw flies each spark in from a random drift
 * position, one slightly after another. onBegin starts loading: the Ticker then starts each
 * spark's fade in turn, and onDraw keeps invalidating so the fades advance. onReset stops this and
 * picks new drift values.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;

import com.normelia.maine.tfrepo.tf_views.tf_overscroll.RefreshHeader;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TFOverScrollLayout;
import com.normelia.maine.tfrepo.tf_views.tf_overscroll.TouchTracker;

import java.util.ArrayList;

public class SparkView extends View implements RefreshHeader {

    private float density = 0;
    public ArrayList<SparkAnimation> sparks = new ArrayList<>();
    private int strokeWidth = -1, travelOffset = -1;
    private float scale = 1.0f;
    private int maxDrift = -1;
    private float stagger = 0.7f, progress = 0;
    private int contentHeight, contentWidth, offsetX, offsetY;
    private float finalAlpha = 0.4f, startAlphaStep = 1.0f, endAlphaStep = 0.4f;
    /**
     * loadingAniDuration and animDuration are divided by the spark count in Ticker; sparkDuration
     * is the length of each spark's fade.
     */
    private int loadingAniDuration = 1000, animDuration = 1000, sparkDuration = 400;
    private Transformation transformation = new Transformation();
    private boolean running = false;
    private Ticker ticker = new Ticker();
    private int color;

    public SparkView(Context c) {
        super(c);
        color = Color.WHITE;
        contentHeight = contentWidth = 0;
        offsetX = offsetY = 0;
        initMetrics(c);
    }

    private void initMetrics(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // travelOffset starts at 40dp but onMeasure replaces it with the top offset, and maxDrift
        // is half the screen width in pixels.
        strokeWidth = dpToPx(1f);
        travelOffset = dpToPx(40f);
        maxDrift = metrics.widthPixels / 2;
    }

    private void setProgress(float p) {
        progress = p;
    }

    public int getLoadingAniDuration() {
        return loadingAniDuration;
    }

    public void setLoadingAniDuration(int loadingAniDuration) {
        this.loadingAniDuration = loadingAniDuration;
        // Both values are kept equal so Ticker's slot count equals the number of sparks.
        this.animDuration = loadingAniDuration;
    }

    public SparkView setSparkColor(int c) {
        color = c;
        // The color is also kept in the field, so sparks built later by setLines pick it up.
        for (int i = 0; i < sparks.size(); i++) {
            sparks.get(i).setColor(c);
        }

        return this;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Height is forced to exactly the line content plus 10dp (and padding) above and below;
        // the width spec is left as given.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(getTopOffset() + contentHeight + getBottomOffset(), MeasureSpec.EXACTLY));
        // Centers the content horizontally, e.g. width 1080 and content 400 gives offsetX 340.
        offsetX = (getMeasuredWidth() - contentWidth) / 2;
        offsetY = getTopOffset();
        travelOffset = getTopOffset();
    }

    private int getTopOffset() {
        return getPaddingTop() + dpToPx(10);
    }

    private int getBottomOffset() {
        return getPaddingBottom() + dpToPx(10);
    }

    public void setPath(String svg) {
        setPath(svg, 25);
    }

    public void setPath(String svg, int precision) {
        // precision is treated as a percentage, so the default 25 passes 0.25 to the parser.
        setLines(PathLineParser.parseLines(svg, precision * 0.01f, 14));
    }

    public float getScale() {
        return scale;
    }

    /**
     * Only affects sparks built by a later setLines call, since scale is applied to coordinates
     * there.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLines(ArrayList<float[]> list) {
        // Layout is requested only when replacing existing sparks; on the first call the view is
        // presumably not yet measured with this content.
        boolean requestLayout = sparks.size() > 0;
        sparks.clear();
        float x = 0, y = 0;
        for (int i = 0; i < list.size(); i++) {
            float[] vals = list.get(i);
            // Coordinates come in dp, are converted to pixels and then scaled; the largest x and y
            // seen become the content width and height, rounded up.
            PointF p1 = new PointF(dpToPx(vals[0]) * scale, dpToPx(vals[1]) * scale);
            PointF p2 = new PointF(dpToPx(vals[2]) * scale, dpToPx(vals[3]) * scale);

            x = Math.max(x, p1.x);
            x = Math.max(x, p2.x);
            y = Math.max(y, p1.y);
            y = Math.max(y, p2.y);

            SparkAnimation s = new SparkAnimation(i, p1, p2, this.color, strokeWidth);
            s.randomizeDrift(maxDrift);
            sparks.add(s);
        }
        contentWidth = (int) Math.ceil(x);
        contentHeight = (int) Math.ceil(y);

        if (requestLayout) {
            requestLayout();
        }
    }

    private void startLoading() {
        running = true;
        ticker.start();
        // Invalidating starts the onDraw loop, which keeps calling invalidate while running is
        // true.
        invalidate();
    }

    private void stopLoading() {
        running = false;
        ticker.stop();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        float p = progress;
        // restoreToCount at the end also unwinds the per-spark save made before a spark is skipped
        // with continue.
        int count = c.save();
        int total = sparks.size();
        for (int i = 0; i < total; i++) {
            c.save();
            SparkAnimation a = sparks.get(i);
            float x = a.center.x + offsetX;
            float y = a.center.y + offsetY;

            float offset = 0;
            if (running) {
                // Advancing the spark's animation to the drawing time runs its
                // applyTransformation, which sets the paint alpha used by draw below.
                a.getTransformation(getDrawingTime(), transformation);

                c.translate(x, y);
            } else {
                // At zero pull nothing is drawn, and each spark gets a fresh drift for the next
                // pull.
                if (p == 0) {
                    a.randomizeDrift(maxDrift);
                    continue;
                }
                // Each spark starts a little later than the previous one and flies in
                // from its drift position, rotating and growing until it settles.
                float singleUnit = (1f - stagger) / total;
                float startPos = singleUnit * i;
                float stopPos = 1f - stagger - startPos;
                if (p == 1f || p >= 1f - stopPos) {
                    c.translate(x, y);
                    a.setAlpha(finalAlpha);
                } else {
                    if (p <= startPos) {
                        offset = 0;
                    } else {
                        // At p = 0.41 for i = 2, offset is 0.5: half the drift and half of
                        // travelOffset remain, the spark is turned 180 degrees, drawn at half size
                        // and at alpha 0.2.
                        offset = Math.min(1, (p - startPos) / stagger);
                    }
                    float dX = a.drift * (1 - offset);
                    float dY = -travelOffset * (1 - offset);
                    Matrix m = new Matrix();
                    // Rotation and scale act about the origin, which is the spark's midpoint
                    // because its line is stored relative to it; the translate comes last so it
                    // moves the already turned line into place.
                    m.postRotate(360f * offset);
                    m.postScale(offset, offset);
                    m.postTranslate(x + dX, y + dY);
                    a.setAlpha(offset * finalAlpha);
                    c.concat(m);
                }
            }
            a.draw(c);
            c.restore();
        }

        if (running) {
            invalidate();
        }

        c.restoreToCount(count);
    }

    private int dpToPx(float dp) {
        return (int) ((dp * density) + 0.5f);
    }

    @Override
    public void onReset(TFOverScrollLayout host) {
        stopLoading();
        for (int i = 0; i < sparks.size(); i++) {
            sparks.get(i).randomizeDrift(maxDrift);
        }
    }

    @Override
    public void onPrepare(TFOverScrollLayout host) {
    }

    @Override
    public void onBegin(TFOverScrollLayout host) {
        startLoading();
    }

    @Override
    public void onPositionChange(TFOverScrollLayout host, boolean isInProcess, TFOverScrollLayout.PtrState state, TouchTracker lastPos) {
        // The pull ratio is capped at 1 so the fly-in math never goes past the settled state.
        setProgress(Math.min(1, lastPos.getOffsetRatio()));
        invalidate();
    }

    // Starts the fade of the sparks one after another while loading.
    private class Ticker implements Runnable {
        /**
         * frame counts ticks since start; slots is how many ticks fit in one animDuration; rounds
         * is how many passes over the slot range can overlap.
         */
        private int frame = 0, slots = 0, rounds = 0, interval = 0;
        private boolean running = true;

        private void start() {
            this.running = true;
            this.frame = 0;
            // Needs at least one spark and interval of at least 1 ms, since both are divisors.
            // With 1000 ms and 20 sparks, interval is 50 ms, slots is 20 and rounds is 2.
            interval = loadingAniDuration / sparks.size();
            slots = animDuration / interval;
            rounds = (sparks.size() / slots) + 1;
            run();
        }

        @Override
        public void run() {
            // On each tick one spark per round may start its fade. On frame 3 only spark 3 starts,
            // because index 23 is past the frame. From frame 20 on, the second round also reaches
            // indices up to the frame, which wrap back onto the spark list.
            int count = frame % slots;
            for (int i = 0; i < rounds; i++) {
                int mod = slots * i;
                int frameIndex = mod + count;
                if (frameIndex <= frame) {
                    int sparkIndex = frameIndex % sparks.size();
                    SparkAnimation anim = sparks.get(sparkIndex);
                    anim.setFillAfter(false);
                    anim.setFillEnabled(true);
                    anim.setFillBefore(false);
                    anim.setDuration(sparkDuration);
                    anim.startFade(startAlphaStep, endAlphaStep);
                }
            }
            frame++;
            if (running) {
                // Reposts itself every interval ms until stop clears the flag; the flag is this
                // class's own, separate from the view's running.
                SparkView.this.postDelayed(this, interval);
            }
        }

        private void stop() {
            this.running = false;
            SparkView.this.removeCallbacks(this);
        }
    }
}
