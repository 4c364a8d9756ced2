/*
 * Draws a circular progress arc that sweeps clockwise from the 3 o'clock position toward a target
 * percentage, shifting from red to green over a faint full circle. startUpdate stores the target
 * and the Handler. Each onDraw draws one step, posts the step count as message 2 and asks for the
 * next frame. Once the count passes the target, it posts message 505 instead.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.privilin.posonline4s.baidu.R;

public class MyRingView extends View {
    /** 通过获得宽的两倍再加上自己想要的边距来设置圆 */
    private float        mRingRadio;                                            // 设置圆环的半径
    private float        mRingWidth;                                            // 设置圆环宽度

    private float        arcDegree       = 1;                                   // 当前角度
    private Paint        mPaint;

    private int          endAngle        = 0;

    private int          mGrade;
    private int          bGrede          = 0;
    private Bundle       bundle;

    RectF                rect;

    private Handler      handler;
    private Message      msg;

    private int          greenColorIndex = 0;
    private int          redColorIndex   = 255;

    private int          center;

    private final Context mContext;

    public MyRingView(Context context) {
        this(context, null);
    }

    public MyRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // init runs before the radius and width are read and before center is known, so the
        // rectangle it builds is recomputed in every onDraw.
        init();

        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.myRing);
        try {
            mRingRadio = ta.getDimension(0, 40);
            mRingWidth = ta.getDimension(1, 2);
        } finally {
            ta.recycle();
        }
    }

    public void startUpdate(int grade, Handler handler) {
        this.handler = handler;
        mGrade = grade;
        // Target sweep in degrees, e.g. grade 75 gives 270; it is only used to decide whether to
        // reset.
        endAngle = (int) ((grade / 100.0) * 360);
        invalidate();

        if (arcDegree >= endAngle) {
            arcDegree = 1;
            bGrede = 0;
            greenColorIndex = 0;
            redColorIndex = 255;
        }
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        bundle = new Bundle();

        rect = new RectF(center - ((mRingRadio + 1) + mRingWidth / 2),
                center - ((mRingRadio + 1) + mRingWidth / 2), center + ((mRingRadio + 1) + mRingWidth / 2),
                center + ((mRingRadio + 1) + mRingWidth / 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square whose side is twice the truncated sum of radius, ring width and 12; the defaults
        // 40 and 2 give 108 px.
        setMeasuredDimension(((int) (mRingRadio + mRingWidth + 12)) * 2, ((int) (mRingRadio + mRingWidth + 12)) * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounding square has a half-side of radius + 1 + half the ring width around the
        // view's middle. With the defaults and a 108 px view, that is 12 to 96 on both axes. The
        // stroke is a fixed 15 px whatever the ring-width attribute says.
        center = getWidth() / 2;
        // 圆环半径为mRingRadio，rect为圆环的外接正方形
        // arcDegree起始点为0，终点为360
        rect.set(center - ((mRingRadio + 1) + mRingWidth / 2), center - ((mRingRadio + 1) + mRingWidth / 2), center
                + ((mRingRadio + 1) + mRingWidth / 2), center + ((mRingRadio + 1) + mRingWidth / 2));
        // 设置画笔一的笔触宽度
        mPaint.setStrokeWidth(15);
        // 绘制进度部分
        mPaint.setARGB(255, redColorIndex, greenColorIndex, 0);
        canvas.drawArc(rect, 0, arcDegree, false, mPaint); // 进度弧
        // 背景色，为方便进度条的大小的参考，慢放时更明显
        mPaint.setARGB(30, 0, 0, 0);
        // 绘制圆
        canvas.drawArc(rect, 0, 360, true, mPaint); // 背景弧

        // handler is null until startUpdate is called, so that must happen before the first draw.
        msg = handler.obtainMessage();
        msg.what = 2;
        if (bGrede <= mGrade) {
            bundle.putInt("grade", bGrede);
            msg.setData(bundle);

            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 重绘
            invalidate();
            if (redColorIndex > 0)
                redColorIndex -= 2;

            if (greenColorIndex < 255)
                greenColorIndex += 2;

            // 3.6 degrees per step, so each grade point adds one hundredth of the circle and grade
            // 100 reaches 360.
            arcDegree += 3.6;
            bGrede++;
        } else {
            msg.what = 505;
            // For a grade of 0 or more, bGrede has by now counted one past mGrade, e.g. 51 for a
            // grade of 50.
            bundle.putInt("grade", bGrede);
            msg.setData(bundle);

            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
