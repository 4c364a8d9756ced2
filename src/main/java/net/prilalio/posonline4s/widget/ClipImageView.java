/*
 * Shows a bitmap with the MATRIX scale type, and mMatrix holds all pan and zoom. A new bitmap or a
 * layout change marks the picture for refitting. fitToClipSquare then resets the matrix so the
 * picture covers the square, and touch gestures post translations and scales onto it. clip() maps
 * the square back through the inverted matrix into bitmap pixels and crops. The square is the view
 * width minus ClipView.BORDERDISTANCE on each side, centred vertically.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under a ClipView: it starts scaled to cover the ClipView's centred square, can be
 * dragged and pinched, and clip() cuts out the part of the picture inside that square.
 */
public class ClipImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    /**
     * Set when a new bitmap or a layout change calls for a refit, and cleared once the fit runs,
     * so later layouts keep the user's pan and zoom.
     */
    private boolean mNeedsFit;
    private float mLastX;
    private float mLastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus, so the point between the fingers stays in place.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        mNeedsFit = true;
        // Does nothing if the view has no width yet; onLayout then does the fit, because mNeedsFit
        // stays set.
        fitToClipSquare();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mNeedsFit = true;
        }
        fitToClipSquare();
    }

    /** Scales the picture to cover the clip square and centres it on the square. */
    private void fitToClipSquare() {
        // Before the first layout the width is 0 and there is no square to fit, so the fit waits.
        if (!mNeedsFit || mBitmap == null || getWidth() == 0) {
            return;
        }
        mNeedsFit = false;
        float side = clipSide();
        // Scaling the shorter side to the square makes the picture cover it fully; e.g. a 1000×500
        // bitmap and a 400 px square give scale 0.8, so the picture becomes 800×400.
        float scale = side / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centring in the view also centres on the square: its borders are equal left and right,
        // and clip() places its top at half the spare height.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                (getHeight() - mBitmap.getHeight() * scale) / 2);
        setImageMatrix(mMatrix);
    }

    private float clipSide() {
        return getWidth() - 2 * ClipView.BORDERDISTANCE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so a pinch is recognised while the drag
        // code below also runs.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Drags only with one finger and no pinch in progress, so a pinch does not also pan.
            if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                setImageMatrix(mMatrix);
            }
            // Updated during pinches too, so the first drag after one moves only by the step since
            // the last event.
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        default:
            break;
        }
        // Consumes every touch, so the rest of the gesture keeps coming to this view.
        return true;
    }

    /** The part of the picture inside the clip square (the centre square before layout). */
    public Bitmap clip() {
        if (mBitmap == null) {
            return null;
        }
        RectF rect;
        // With no layout yet, or borders wider than the view, the crop falls back to the bitmap's
        // centred square; e.g. 800×600 gives the rectangle from (100, 0) to (700, 600).
        if (getWidth() == 0 || clipSide() <= 0) {
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            rect = new RectF((mBitmap.getWidth() - side) / 2f, (mBitmap.getHeight() - side) / 2f,
                    (mBitmap.getWidth() + side) / 2f, (mBitmap.getHeight() + side) / 2f);
        } else {
            float side = clipSide();
            float top = (getHeight() - side) / 2;
            rect = new RectF(ClipView.BORDERDISTANCE, top, ClipView.BORDERDISTANCE + side, top + side);
            // The square is in view coordinates, and the inverted image matrix maps it to bitmap
            // pixels; e.g. with scale 0.8 and no offset, a 400 px square at (40, 100) becomes a
            // 500 px square at (50, 125).
            Matrix inverse = new Matrix();
            mMatrix.invert(inverse);
            inverse.mapRect(rect);
        }
        // Clamped to the bitmap, so a square that reaches past the picture's edge after a drag or
        // zoom-out crops only the part that exists.
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(rect.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(rect.bottom));
        // When nothing overlaps, e.g. the picture is dragged fully out of the square, the whole
        // bitmap is returned instead of a crop.
        if (right <= left || bottom <= top) {
            return mBitmap;
        }
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }
}
