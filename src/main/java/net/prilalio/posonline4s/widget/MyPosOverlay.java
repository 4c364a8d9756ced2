/*
 * Map overlay for the user's position popup. setShowText stores the text and builds a new
 * anti-aliased black Paint with text size 18 on each call.
 */
package net.prilalio.posonline4s.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;

public class MyPosOverlay extends Overlay {

    private static final int TEXTSIZE = 18;

    private MapView mMapView;

    private Paint mPaint;
    private Bitmap mPopup;
    private String mShowText;
    private MyPosOverlay pThis;

    public MyPosOverlay(Resources resource, MapView mapView) {
        mMapView = mapView;
        pThis = this;
    }

    /**
     * MyPosTapHandler calls this twice per tap: first with empty text, then with the address it
     * fetches.
     */
    public void setShowText(String showText) {
        mShowText = showText;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TEXTSIZE);
        mPaint.setColor(0xFF000000);
    }

    /**
     * Any message, whatever its contents, only invalidates the map view.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mMapView.invalidate();
        }
    };
}
