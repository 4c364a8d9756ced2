/*
 * Draws mCount dots of radius 3 dp with 8 dp gaps between them, centred both ways, with the dot at
 * mSelection in white and the rest in translucent grey. setCount and setSeletion change the state
 * and invalidate. onMeasure asks for exactly the row's width and one dot's height, plus padding.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the selected page is drawn solid
 * white and the others grey.
 */
public class FlipperIndicatorDotView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mCount;
    private int mSelection;

    public FlipperIndicatorDotView(Context context) {
        this(context, null);
    }

    public FlipperIndicatorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
    }

    public void setCount(int count) {
        mCount = count;
        // Selection falls back to the first dot when it would lie past the new count; e.g. count 3
        // with selection 4 resets to 0.
        if (mSelection >= count) {
            mSelection = 0;
        }
        invalidate();
    }

    public void setSeletion(int position) {
        // Out-of-range positions are ignored and the old selection stays; with mCount 0, every
        // position is ignored.
        if (position >= 0 && position < mCount) {
            mSelection = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. 4 dots at density 2 give radius 6 and spacing 16, so 4*12 + 3*16 = 96 px plus
        // padding.
        int w = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
        // Starts at the first dot's centre, with the row centred in the full view width, not
        // counting padding.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? 0xffffffff : 0x88999999);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
