/*
 * Draws a gauge of three concentric circles: an outer white ring, a faint middle track and a
 * translucent white inner disc. A progress arc on the middle track grows step by step toward a
 * target percentage and shifts from red to green. All geometry is fixed once in init. Each onDraw
 * draws one step, writes count, colour and a finished flag into a shared Bundle, and posts message
 * 2 to mHandler, which forwards that Bundle to the caller's Handler as message 3.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.common.DimenUtils;

public class MyRingView2 extends View {
    /** 通过获得宽的两倍再加上自己想要的边距来设置圆 */
    private float        outterRingRadio;                                        // 设置圆环的半径

    private float        outterRingWidth;                                       // 设置外圈圆环宽度

    private float        middleRingWidth;                                       // 设置中圈圆环宽度

    /** 绘图画笔 */
    private Paint        outterPaint;

    private Paint        middlePaint;

    private Paint        gradePaint;

    private Paint        innerPaint;

    private int          middleStrokeWidth;                                     // 中圈画笔宽度

    private int          outterStrokeWidth;                                     // 外圈画笔宽度

    private float        arcDegree       = 1;                                   // 当前角度

    private Paint        mPaint;

    private int          blankWidth;                                            // 圆圈内间隙宽度

    private int          endAngle        = 0;

    private int          mGrade;
    private int          bGrede          = 0;

    RectF                rect;

    RectF                middleRect;

    RectF                outterRect;

    RectF                innerRect;

    private Handler      handler;
    private Message      msg;

    private int          greenColorIndex = 0;

    private int          redColorIndex   = 255;

    private int          center;

    private Bundle       bundle;

    private Context      mContext;

    public MyRingView2(Context context) {
        this(context, null);
    }

    public MyRingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);

    }

    public void startUpdate(int grade, Handler handler) {
        this.handler = handler;
        mGrade = grade;
        // Target sweep in degrees, used only for the reset test below. If the arc has already
        // reached it, the animation restarts from 1 degree and full red.
        endAngle = (int) ((grade / 100.0) * 360);
        invalidate();

        if (arcDegree >= endAngle) {
            arcDegree = 1;
            bGrede = 0;
            greenColorIndex = 0;
            redColorIndex = 255;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);

        outterStrokeWidth = DimenUtils.dip2px(context, 3);
        middleStrokeWidth = DimenUtils.dip2px(context, 6);
        blankWidth = DimenUtils.dip2px(context, 5);

        outterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outterPaint.setStyle(Paint.Style.STROKE);
        outterPaint.setStrokeWidth(outterStrokeWidth);
        outterPaint.setARGB(128, 255, 255, 255);

        middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        middlePaint.setStyle(Paint.Style.STROKE);
        middlePaint.setStrokeWidth(middleStrokeWidth);
        middlePaint.setARGB(30, 0, 0, 0);

        gradePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradePaint.setStyle(Paint.Style.STROKE);
        gradePaint.setStrokeWidth(middleStrokeWidth);
        // Only the starting colour; onDraw sets gradePaint's colour again before each progress
        // arc.
        gradePaint.setARGB(255, redColorIndex, greenColorIndex, 0);

        // 内部填充颜色
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setARGB(204, 255, 255, 255);
        innerPaint.setStyle(Paint.Style.FILL);

        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.myRingAttr);
        try {
            // 取得xml中的属性值
            outterRingRadio = ta.getDimension(0, DimenUtils.dip2px(context, 50));
            outterRingWidth = ta.getDimension(1, DimenUtils.dip2px(context, 3));
            middleRingWidth = ta.getDimension(2, DimenUtils.dip2px(context, 6));
        } finally {
            ta.recycle();
        }

        // Circle centre on both axes; onMeasure makes the view twice this wide and high, so the
        // circles sit in its middle. For example, an outer radius of 100 px and a 10 px gap give
        // centre 110 and a 220 px view.
        center = (int) (outterRingRadio + blankWidth);

        // 设置外圈圆环
        outterRect = new RectF(center - outterRingRadio, center - outterRingRadio, center + outterRingRadio, center
                + outterRingRadio);

        // 设置中圈圆环
        int middleRingRadio = (int) (outterRingRadio - outterRingWidth);
        // The middle radius is the outer radius less the outer ring width, truncated to int, e.g.
        // 100 − 6 gives 94.
        middleRect = new RectF(center - middleRingRadio, center - middleRingRadio, center + middleRingRadio, center
                + middleRingRadio);

        // 设置内圈圆环
        int innerRingRadio = (int) (outterRingRadio - outterRingWidth - middleRingWidth + DimenUtils
                .dip2px(context, 3));
        // The inner radius also subtracts the middle ring width and adds back a small margin, e.g.
        // 100 − 6 − 12 + 6 gives 88.
        innerRect = new RectF(center - innerRingRadio, center - innerRingRadio, center + innerRingRadio, center
                + innerRingRadio);

        bundle = new Bundle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在onMeasure方法中必须使用setMeasuredDimension(int, int)来计量视图的主要尺寸
        setMeasuredDimension((int) ((outterRingRadio + blankWidth) * 2), (int) ((outterRingRadio + blankWidth) * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The backgrounds are drawn first so the progress arc lands on top of the middle track.
        // The inner disc uses a fill paint, so its full sweep paints a solid circle.
        canvas.drawArc(outterRect, 0, 360, false, outterPaint); // 背景外圈
        canvas.drawArc(middleRect, 0, 360, false, middlePaint); // 背景中圈
        canvas.drawArc(innerRect, 0, 360, false, innerPaint); // 内填充

        // 绘制进度部分
        gradePaint.setARGB(255, redColorIndex, greenColorIndex, 0);
        // Uses middleRect and the middle stroke width, so the arc lies exactly on the track.
        canvas.drawArc(middleRect, 0, arcDegree, false, gradePaint); // 进度弧

        // Runs mGrade + 1 steps; the stored colour is the one just drawn, packed by Color.rgb.
        if (bGrede <= mGrade) {
            bundle.putInt("grade", bGrede);
            int rgbColor = Color.rgb(redColorIndex, greenColorIndex, 0);
            bundle.putInt("color", rgbColor);
            bundle.putBoolean("isFinished", false);
            // Posts to this view's own handler, not the caller's, so a null caller Handler only
            // drops the update.
            mHandler.sendEmptyMessage(2);

            // 重绘
            invalidate();
            if (redColorIndex > 0)
                redColorIndex -= 2;

            if (greenColorIndex < 255)
                greenColorIndex += 2;

            arcDegree += 3.6;
            bGrede++;
        } else {
            // grade and color keep the values from the last step, so after a normal run the
            // finished message carries grade mGrade and its last colour.
            bundle.putBoolean("isFinished", true);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view. The Bundle is shared and not copied here, so the caller gets whatever it holds
     * when this message is handled.
     */
    public Handler mHandler = new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    if (msg.what == 2 && handler != null) {
                                        Message msg2 = handler.obtainMessage();
                                        msg2.what = 3;
                                        msg2.setData(bundle);
                                        handler.sendMessage(msg2);
                                    }
                                };
                            };
}
