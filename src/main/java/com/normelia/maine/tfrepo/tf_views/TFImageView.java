/*
 * Image view that lets the user pan with one finger, pinch to zoom with two, double-tap to toggle
 * between 2x and a centered fit, and single-tap to notify a TapHandler. Each touch goes to the
 * single-tap detector first, then to the double-tap detector, and only if neither consumes it to
 * the pan and zoom state machine in onTouch. The shown image matrix is rebuilt from a snapshot
 * taken at gesture start. After each move its translation is clamped by the four translate-bound
 * helpers. centerImage depends on layout having run, because it does nothing while the view width
 * is zero.
 */
package com.normelia.maine.tfrepo.tf_views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.normelia.maine.tfrepo.util.Logger;

public class TFImageView extends ImageView implements View.OnTouchListener {

    private GestureDetector tapDetector = null;
    private GestureDetector doubleTapDetector = null;

    private TapHandler tapHandler = null;

    private float imageWidth = 0.0f;
    private float imageHeight = 0.0f;


    /**
     * Matrix currently shown; centerImage replaces it with a new instance rather than editing it.
     */
    Matrix matrix = new Matrix();

    /**
     * Snapshot of matrix at the start of a pan or pinch; moves rebuild matrix from it so offsets
     * do not pile up from event to event.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Holds the candidate result of a pinch step until it passes the scale limits.
     */
    Matrix tempMatrix = new Matrix();

    /**
     * 0 means idle, 1 means panning with one finger, 2 means pinching with two.
     */
    int touchMode = 0;
    /**
     * Finger position at ACTION_DOWN; a pan offset is the distance moved from here.
     */
    PointF lastPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch began; a pinch starts only when this exceeds 5 pixels.
     */
    float startDistance = 1f;

    public TFImageView(Context context) {
        super(context);
        init(context);
    }

    public TFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        // The MATRIX scale type is what makes ImageView draw with setImageMatrix.
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);

        //setup gesture detector
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no handler the tap is not consumed, so the event goes on to the double-tap
                // detector.
                if (tapHandler != null)
                {
                    return tapHandler.onSingleTap();
                }

                return false;
            }
        });
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                float[] values = new float[9];
                matrix.getValues(values);

                // Below 2x, jump to 2x; setScale replaces the whole matrix, so any translation is
                // reset to zero. At 2x or above, return to the centered fit.
                if (values[Matrix.MSCALE_X] < 2.0f) {
                    matrix.setScale(2.0f, 2.0f);
                    setImageMatrix(matrix);
                } else {
                    centerImage();
                }
                return true;
            }
        });

    }

    public void setSingleTapHandler(TapHandler handler) {
        tapHandler = handler;
    }

    public static abstract class TapHandler {
        public abstract boolean onSingleTap();
    }

    /**
     * Scales the image to minScale and centers it. For example, a 1000x500 view with a 470x220
     * image gives minScale min(940/470, 440/220) = 2, a 940x440 image, and offsets (30, 30).
     */
    public void centerImage() {
        computeFitScale();

        // Before layout the view has no size, so the current matrix is kept.
        if (getWidth() == 0){
            return;
        }

        // A fresh matrix discards any pan or zoom the user applied.
        matrix = new Matrix();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate((getWidth() - (minScale * imageWidth))/2.0f, (getHeight() - (minScale * imageHeight))/2.0f);
        setImageMatrix(matrix);
    }

    /**
     * Lower zoom bound for pinches and the scale centerImage uses; stays 0.2 until computeFitScale
     * runs with a nonzero view size.
     */
    float minScale = 0.2f;
    /**
     * A pinch step is kept only if its scale stays strictly below this value.
     */
    final float maxScale = 2.0f;

    /**
     * The fit scale leaves 30 pixels of margin on each side (60 in total) and takes the smaller
     * factor so the whole image fits.
     */
    private void computeFitScale() {
        Drawable d = getDrawable();
        if (d != null){
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();

            float width = getWidth();
            float height = getHeight();

            float widthScaleFactor = (width - 60.f) / imageWidth;
            float heightScaleFactor = (height - 60.f) / imageHeight;

            Logger.log("ViewWidth: " + getWidth(), "ViewHeight: " + getHeight());
            Logger.log("width: " + imageWidth, "height: " + imageHeight);


            // A zero-size view keeps the previous minScale, though the image size fields are still
            // updated.
            if (!(width == 0 || height == 0)) {
                minScale = Math.min(widthScaleFactor, heightScaleFactor);
            }

        }

    }
    /**
     * Upper bound on the X offset. An image wider than the view may start no further right than 30
     * pixels. A narrower one may move right until 30 pixels remain at the right edge. For example,
     * a 1000-wide view gives [30, 470] for a 500-wide image and [-530, 30] for a 1500-wide one.
     */
    private float maxTranslateX(float scale) {
        float currentWidth = imageWidth * scale;
        if (currentWidth > getWidth()) {
            return 30.f;
        }
        return getWidth() - (currentWidth + 30.f);
    }

    /**
     * Lower bound on the X offset, the other end of the ranges shown for maxTranslateX.
     */
    private float minTranslateX(float scale) {
        float currentWidth = imageWidth * scale;
        if (currentWidth > getWidth()) {
            return (getWidth() - (currentWidth + 30.f));
        } else {
            return 30.f;
        }
    }

    /**
     * Same bounds as the X versions, applied to height and the Y offset.
     */
    private float maxTranslateY(float scale) {
        float currentHeight = imageHeight * scale;
        if (currentHeight > getHeight()) {
            return 30.f;
        }
        return getHeight() - (currentHeight + 30.f);
    }

    private float minTranslateY(float scale) {
        float currentHeight = imageHeight * scale;
        if (currentHeight > getHeight()) {
            return (getHeight() - (currentHeight + 30.f));
        }
        return 30.f;
    }


    /**
     * Returns true in every case, so the view keeps getting the rest of each gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // An event consumed by the single-tap detector never reaches the double-tap detector or
        // the pan and zoom code.
        if (!tapDetector.onTouchEvent(event)) {
            if (!doubleTapDetector.onTouchEvent(event)) {

                ImageView view = (ImageView) v;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // 1 finger begin
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        lastPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        break;

                    // multiple points begin
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger closer than 5 pixels to the first leaves the mode
                        // unchanged.
                        startDistance = spacing(event);
                        if (startDistance > 5f) {
                            savedMatrix.set(matrix);
                            computeMidPoint(midPoint, event);
                            touchMode = 2;
                        }
                        break;

                    // multiple / 1 point end
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Any finger lifting ends the gesture, and the remaining finger does not
                        // resume panning until a new ACTION_DOWN.
                        touchMode = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // pan (move image)
                        if (touchMode == 1) {
                            // The pan is the saved matrix plus the total offset moved since
                            // ACTION_DOWN.
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                        }
                        // pinch to zoom
                        else if (touchMode == 2) {
                            float endDistance = spacing(event);
                            if (endDistance > 5f) {
                                tempMatrix.set(savedMatrix);
                                // Each step is limited to 0.95–1.05. For example, fingers moving
                                // from 200 to 300 pixels apart give 1.5, cut to 1.05. Accepted
                                // steps replace savedMatrix while startDistance stays fixed, so
                                // holding the fingers apart keeps compounding the zoom on every
                                // move event.
                                float scale = endDistance / startDistance;
                                if (scale < 1.0f) {
                                    scale = Math.max(scale, 0.95f);
                                } else {
                                    scale = Math.min(scale, 1.05f);
                                }
                                tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                float[] values = new float[9];
                                tempMatrix.getValues(values);
                                Logger.log("min:" + minScale, "value: " + values[Matrix.MSCALE_X]);
                                Logger.log("wtf", (values[Matrix.MSCALE_X] > minScale) ? "true" : "false");

                                // Both limits are strict; a step that would reach either one falls
                                // back to the last accepted matrix.
                                if (values[Matrix.MSCALE_X] < maxScale && values[Matrix.MSCALE_X] > minScale) {
                                    Logger.log("temp", tempMatrix.toString());
                                    savedMatrix.set(tempMatrix);
                                    matrix.set(tempMatrix);
                                } else {
                                    Logger.log("savedMatrix", savedMatrix.toString());
                                    matrix.set(savedMatrix);
                                }

                            }
                        }

                        // Clamping runs on every move, even when touchMode is 0.
                        float scale;

                        float[] values = new float[9];
                        matrix.getValues(values);
                        scale = values[Matrix.MSCALE_X];

                        float deltaX = 0.f, deltaY = 0.f;

                        // The upper bound is checked first, so when the two bounds cross (image
                        // just under the view size) the upper bound wins.
                        if (values[Matrix.MTRANS_X] >= maxTranslateX(scale)) {
                            deltaX = maxTranslateX(scale) - values[Matrix.MTRANS_X];
                        } else if (values[Matrix.MTRANS_X] <= minTranslateX(scale)) {
                            deltaX = minTranslateX(scale) - values[Matrix.MTRANS_X];
                        }

                        if (values[Matrix.MTRANS_Y] >= maxTranslateY(scale)) {
                            deltaY = maxTranslateY(scale) - values[Matrix.MTRANS_Y];
                        } else if (values[Matrix.MTRANS_Y] <= minTranslateY(scale)) {
                            deltaY = minTranslateY(scale) - values[Matrix.MTRANS_Y];
                        }

                        // Only the translation is corrected; scale is left as it is.
                        matrix.postTranslate(deltaX, deltaY);


                }
                // v is this view, because init registers the view as its own touch listener.
                view.setImageMatrix(matrix);
            }
        }


        return true;
    }

    /**
     * Distance between pointers 0 and 1, so at least two pointers must be down; (0,0) and (3,4)
     * give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Pivot point for pinch scaling, halfway between the first two pointers.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
