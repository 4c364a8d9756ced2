/*
 * An image view for full-screen photos. Every touch goes to a pinch detector and a double-tap
 * detector. Pinching multiplies the view's own scaleX and scaleY, and a double tap sets them back
 * to 1. setZoom keeps the zoom between 1x and 4x.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen photo: fitted to the view, pinched to zoom (1x to 4x), double-tapped to go back
 * to 1x.
 */
public class PhotoView extends ImageView {
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        // Each scale step multiplies the current zoom by the detector's factor. At 2x, a factor of
        // 1.5 asks for 3x, and a factor of 3 is held at 4x.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(1f);
                return true;
            }
        });
    }

    /**
     * The same value goes to both axes, so the picture keeps its aspect ratio. Scaling is done on
     * the view's scale, not on the image matrix.
     */
    private void setZoom(float zoom) {
        // Clamps the zoom to the range [1, 4]. A request of 0.5 gives 1, and 6 gives 4.
        float z = Math.max(1f, Math.min(zoom, 4f));
        setScaleX(z);
        setScaleY(z);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always true, so the view keeps the whole gesture stream and both detectors see every
        // event from down to up.
        return true;
    }
}
