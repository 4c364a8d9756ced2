/*
 * Draws an on/off switch entirely in onDraw from a single state flag, and turns each click into a
 * toggle that a listener may veto. toggleSwitch flips the state first, then asks the listener, and
 * flips it back when the listener returns false. setSwitch changes the state and redraws without
 * asking anyone.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a white knob at the
 * matching end. A tap toggles it. setSwitch sets the state without telling the listener.
 */
public class SwitchButton extends View {

    public interface OnSwitchListener {
        /** Called after a toggle; returning false puts the switch back. */
        boolean onSwitch(SwitchButton v, boolean switchStatus);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Pixels per dp, used for the default size and the knob's inset.
     */
    private final float mDensity;
    private boolean mSwitchOn;
    private OnSwitchListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        // Clickable so that taps reach performClick, which is where toggling happens.
        setClickable(true);
    }

    public void setSwitch(boolean on) {
        mSwitchOn = on;
        invalidate();
    }

    public boolean isSwitchOn() {
        return mSwitchOn;
    }

    public void toggleSwitch() {
        setSwitch(!mSwitchOn);
        // The listener sees the new state; for example, off becomes on, the listener returns
        // false, and the second setSwitch brings it back to off.
        if (mListener != null && !mListener.onSwitch(this, mSwitchOn)) {
            setSwitch(!mSwitchOn);
        }
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        toggleSwitch();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50 by 30 dp when the parent leaves the size open, for example 100 by 60 px at
        // density 2.
        setMeasuredDimension(resolveSize((int) (50 * mDensity), widthMeasureSpec),
                resolveSize((int) (30 * mDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height serves as both the track's corner radius and the knob's centre offset,
        // so the knob sits flush in whichever end matches the state.
        float r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mSwitchOn ? 0xff4cd964 : 0xffcccccc);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(0xffffffff);
        // The knob's radius is 2 dp smaller than r, leaving a rim of track around it.
        canvas.drawCircle(mSwitchOn ? w - r : r, r, r - 2 * mDensity, mPaint);
    }
}
