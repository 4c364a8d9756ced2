/*
 * Map overlay that prepares text drawing state: a black anti-aliased text paint of size 24, a
 * translucent background paint and a reusable rectangle.
 */
package net.prilalio.posonline4s.widget;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.mapapi.map.Overlay;

public class CarInfoOverlay extends Overlay {
    private Paint mTextPaint = new Paint();
    private String mName;

    // Background paint of the text
    private Paint mTextBg;

    private Rect mTextRect;

    public CarInfoOverlay() {
        int color = Color.BLACK;
        mTextPaint.setColor(color);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(24);
        mTextBg = new Paint();
        // Alpha 0xaa is 170 of 255, so the background is about two-thirds opaque.
        mTextBg.setColor(Color.argb(0xaa, 0xaa, 0x96, 0xe1));
        mTextRect = new Rect();
    }

}
