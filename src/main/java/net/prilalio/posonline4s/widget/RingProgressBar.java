/*
 * A view that draws a grey full circle, then an arc in the progress colour that starts at the top
 * and runs clockwise. The arc angle is 360 times progress divided by max. Setters may be called
 * from any thread because they redraw through postInvalidate.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, drawn clockwise from the top in the progress colour over a grey track, shows
 * progress out of max (365 unless set).
 */
public class RingProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;
    /**
     * Default progress colour, given as opaque ARGB.
     */
    private int mRoundProgressColor = 0xff33b5e5;
    private int mMax = 365;
    private int mProgress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4dp wide. The oval is inset by half of it so the ring is not clipped at
        // the view's edges.
        mRingWidth = 4 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRingWidth);
    }

    public synchronized void setMax(int max) {
        // Zero or negative values are ignored, so the division in onDraw never divides by 0.
        if (max > 0) {
            mMax = max;
            postInvalidate();
        }
    }

    public synchronized void setProgress(int progress) {
        // Clamped to [0, max] using the max in force at this call; for example, 400 with max 365
        // becomes 365.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    public void setRoundProgressColor(int color) {
        mRoundProgressColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mRingWidth / 2;
        // The ring fits the shorter side and is centred. In a 200 by 100 view with a 4px stroke,
        // the oval runs from 52,2 to 148,98.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - mRingWidth, top + size - mRingWidth);
        mPaint.setColor(0xffdddddd);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mRoundProgressColor);
        // -90 degrees is the top. With progress 73 of 365, the sweep is 72 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
