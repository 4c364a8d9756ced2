/*
 * Clips the normal ImageView drawing to a circle centred in the view, with a radius of half the
 * smaller side; e.g. a 100×80 view gets radius 40 centred at (50, 40).
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn clipped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The path is rebuilt on every draw, so size changes need no extra handling, and the one
        // Path object is reused.
        mClipPath.reset();
        mClipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after this view's content.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
