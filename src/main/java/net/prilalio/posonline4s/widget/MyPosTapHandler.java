/*
 * Shows the current-position popup when a tap message arrives, first with empty text, then fills
 * in an address looked up from the network. The handler adds the overlay and redraws, then posts a
 * delayed message that starts a background thread. That thread sends the stored location to a
 * lookup URL, reads the reply as the popup text and requests a redraw. setLocation must be called
 * before a tap is handled.
 */
package net.prilalio.posonline4s.widget;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.MapView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.prilalio.posonline4s.api.Network;

public class MyPosTapHandler extends CarTapHandler {

    private MyPosOverlay mMyPosOverlay;
    /**
     * The lookup thread reads this without a null check.
     */
    private Location mLocation;

    public MyPosTapHandler(MapView mapView, MyPosOverlay popup) {
        super(null, mapView, null);
        mMyPosOverlay = popup;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    private String mText;

    @Override
    public void handleMessage(Message msg) {
        mText = "";
        mMyPosOverlay.setShowText(mText);
        mOverlays.add(mMyPosOverlay);
        mMapView.invalidate();

        // Resolve the address of the current location on its own thread shortly after showing the
        // empty popup
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new Thread() {
                    @Override
                    public void run() {
                        // The pos parameter puts longitude before latitude, each formatted with
                        // %f.
                        String url = String.format(
                                Network.BASE + "MapTone/WebGIS/ILocation.aspx?pos=%f,%f",
                                mLocation.getLongitude(), mLocation.getLatitude());
                        InputStream inputStream = Network.getResponse(url);
                        String result = "";
                        try {
                            BufferedReader inStream = new BufferedReader(
                                    new InputStreamReader(inputStream, "GB2312"));
                            // Only the first reply line becomes the popup text; if reading throws,
                            // the text stays empty.
                            result = inStream.readLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Network.clean();
                        }

                        mText = result;
                        mMyPosOverlay.setShowText(mText);
                        // postInvalidate is used because this runs off the UI thread.
                        mMapView.postInvalidate();
                    }
                }.start();
                return true;
            }
        }).sendEmptyMessageDelayed(0, 200);
    }
}
