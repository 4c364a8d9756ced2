/*
 * Holds drawing fields for a navigation overlay; calDirection only stores the given index in
 * StartIn.
 */
package net.prilalio.posonline4s.widget;

import android.graphics.Paint;

import com.baidu.mapapi.map.MapView;

public class MyNavigateOverlay {
    Paint paint;

    double direction;
    static int DWidth = 20;
    static int DHeight = 29;

    int step, total;
    int StartIn;

    public void calDirection(int dIndex, MapView mapView) {
        StartIn = dIndex;
    }
}
