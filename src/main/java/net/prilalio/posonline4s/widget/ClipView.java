/*
 * Draws a crop frame over whatever lies beneath it. The frame is a square window inset 50 pixels
 * from the left and right edges and centred vertically, with a semi-transparent black mask around
 * it and a white outline. Every draw recomputes the geometry from the current width and height, so
 * the frame follows size changes without any stored state.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View
{

    // 以50像素作为内矩形的左边和右边间距
    public static final int BORDERDISTANCE = 50;

    private Paint mPaint;

    public ClipView(Context context)
    {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 获取控件宽度
        int width = getWidth();

        // 获取控件高度
        int height = getHeight();

        // 获取内框边长
        int borderlength = width - 50 * 2;

        // 绘制遮盖层
        mPaint.setColor(0xaa000000);

        // 画出截图框以上部分的遮盖层
        canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
        // 画出截图框以下部分的遮盖层
        canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
        // 画出截图框左边部分的遮盖层
        canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2,
            mPaint);
        // 画出截图框右边部分的遮盖层
        canvas.drawRect(borderlength + BORDERDISTANCE, (height - borderlength) / 2, width,
            (height + borderlength) / 2, mPaint);

        // 绘制截图框的白边
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(2);

        // 上横线
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE,
            (height - borderlength) / 2, mPaint);
        // 下横线
        canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width - BORDERDISTANCE,
            (height + borderlength) / 2, mPaint);
        // 左竖线
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, BORDERDISTANCE,
            (height + borderlength) / 2, mPaint);
        // 右竖线
        canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE,
            (height + borderlength) / 2, mPaint);

    }

}
