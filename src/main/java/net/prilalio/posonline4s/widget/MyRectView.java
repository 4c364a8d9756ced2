/*
 * Draws a horizontal progress bar that fills step by step toward a target percentage, shifting
 * from red to green under a faint track. Its width comes from the screen width and its height from
 * a layout attribute. startUpdate supplies the target, a Handler and a message code. Each onDraw
 * then draws one step, reports the step count to that Handler and asks for the next frame, until a
 * final message ends the run.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.privilin.posonline4s.baidu.R;

/**
 * @desc: 自定义一个View used to Show the Rectangle painted with 
 * Paint and 
 * Rect
 */
public class MyRectView extends View {

    /**
     * Bar width in px. The value read from the attribute is replaced by the screen-based width
     * from getAdaptiveRectWidth.
     */
    private float              mRectWidth      ;
    private float              mRectHeight;
    private Paint              mPaint;

    private int                mGrade;
    private int bGrede = 0;
    private int                mWhat;

    private Bundle             bundle;
    private Message msg;
    private Handler handler;

    private Rect r;
    private Rect r2;

    private int totalWidth;
    private float progressWidth = 1;

    private int redColorIndex =255;
    private int greenColorIndex = 0;

    private final Context mContext;

    public MyRectView(Context context){
        this(context, null);
    }

    public MyRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // init runs before the attributes are read, so its rectangles start at zero size; onDraw
        // sets both again before drawing.
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myRect);
        mRectWidth = a.getDimension(0, 140);
        mRectHeight = a.getDimension(1, 10);
        a.recycle();
        mRectWidth = getAdaptiveRectWidth(mContext, mRectWidth, 2.2857144f);
    }
    
    public void startUpdate(int grade, Handler handler, int what){
        this.handler = handler;
        this.mGrade = grade;
        mWhat = what;
        // Target fill width as a share of the bar, e.g. grade 50 on a 533 px bar gives 266 px.
        totalWidth = (int) ((grade / 100.0)*mRectWidth);
        invalidate();

        // Called on the UI thread, invalidate only schedules a draw, so this reset of a finished
        // run still applies before the next frame.
        if (progressWidth >= totalWidth) {
            progressWidth = 1;
            bGrede = 0;
            redColorIndex = 255;
            greenColorIndex = 0;
        }
    }

    /**
     * 初始化并处理宽高适配问题
     * @param context
     * @param sourceRectWidth
     *     资源中预设的宽
     * @param sourceRectWidthFactor
     *     屏幕宽除以矩形宽
     * @return 适配后的宽（px）
     */
    private float getAdaptiveRectWidth(Context context, float sourceRectWidth, double sourceRectWidthFactor) {
        // 获得屏幕的宽高信息
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // 将屏幕的宽（px）转换为dip（dp）
        float screenWidth_dip = px2dip(context, screenWidth);
        // Screen width in dp divided by the factor, then converted back to px. For example, a 480
        // px screen at density 1.5 is 320 dp; 320 / 2.2857144 is about 140 dp, which is 210 px.
        // Screens wider than 480 px get 20 dp more.
        float mRectWidth_dip = (float) (screenWidth_dip / sourceRectWidthFactor);
        // 将mRectWidth_dip（dp）转换为px以用于setMeasuredDimension进行实际的布局
        int rectWidth = dip2px(context, mRectWidth_dip);
        if (screenWidth > 480) {
            rectWidth = rectWidth + dip2px(context, 20);
        }
        return rectWidth;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bundle = new Bundle();
        r = new Rect();
        r.set(0, 0, (int) progressWidth, (int) mRectHeight);
        r2 = new Rect();
        r2.set(0, 0, (int) mRectWidth, (int) mRectHeight);
    }

    /**
     * Ignores the parent's measure specs and always takes exactly mRectWidth by mRectHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在onMeasure方法中必须使用setMeasuredDimension(int, int)来计量视图的主要尺寸
        setMeasuredDimension((int) mRectWidth, (int) mRectHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setARGB(255, redColorIndex, greenColorIndex, 0);
        r.set(0, 0, (int) progressWidth, (int) mRectHeight);
        canvas.drawRect(r, mPaint);
        // background rectangle
        mPaint.setARGB(30, 0, 0, 0);
        r2.set(0, 0, (int) mRectWidth, (int) mRectHeight);
        canvas.drawRect(r2, mPaint);

        // handler is only set by startUpdate, so that must be called before the view is first
        // drawn.
        msg = handler.obtainMessage();
        msg.what = mWhat;
        // Runs mGrade + 1 steps (counts 0 to mGrade), and the same Bundle instance is attached to
        // every message. Each step sends the count under "grade" with the caller's code, asks for
        // another frame, moves the colour 2 units from red toward green and widens the fill by one
        // hundredth of the bar.
        if (bGrede <= mGrade) {
            bundle.putInt("grade", bGrede);
            msg.setData(bundle);

            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            invalidate();
            if (redColorIndex > 0)
                redColorIndex -= 2;

            if (greenColorIndex < 255)
                greenColorIndex += 2;

            progressWidth += mRectWidth / 100.0f;
            bGrede++;
        } else {
            // After the last step, every further draw sends code 303 with the target grade and
            // requests no new frame.
            msg.what = 303;
            bundle.putInt("grade", mGrade);
            msg.setData(bundle);

            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest whole number, e.g.
        // 1080 px at density 3 gives 360.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
