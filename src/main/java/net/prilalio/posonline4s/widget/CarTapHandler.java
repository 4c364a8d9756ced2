/*
 * Builds four popup text lines for one vehicle (name, mileage to two decimals, status and a
 * location label), adds the popup to the map's overlays and redraws. It then queues a second
 * message for 200 ms later, whose handler starts a worker thread that fetches a place description
 * for the vehicle's longitude and latitude. The first line of that reply is appended to the fourth
 * text, so `mTexts` is shared between the handler and the worker thread.
 */
package net.prilalio.posonline4s.widget;

import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.privilin.posonline4s.baidu.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.common.Utils;

public class CarTapHandler extends Handler {

    private ObjectData mObjectData;

    protected MapView mMapView;

    private PopupOverlay mPopup;

    protected List<Overlay> mOverlays;

    private String[] mTexts;

    public CarTapHandler(ObjectData mObjectData, MapView mMapView, PopupOverlay mPopup) {
        this.mObjectData = mObjectData;
        this.mMapView = mMapView;
        this.mPopup = mPopup;
    }

    @Override
    public void handleMessage(Message msg) {
        mTexts = new String[4];

        mTexts[0] = String.format(Utils.getString(R.string.formatmb), mObjectData.mObjectName);

        DecimalFormat formater = new DecimalFormat("0.00");
        // Throws NumberFormatException if the mileage text is not a number; for example "1234.5"
        // is shown as "1234.50" by the pattern above.
        double mileageNum = Double.parseDouble(mObjectData.mMileage);
        mTexts[1] = String.format(Utils.getString(R.string.formatlc), formater.format(mileageNum));
        mTexts[2] = String.format(Utils.getString(R.string.formatzt), mObjectData.mStatusDes);
        mTexts[3] = Utils.getString(R.string.formatwz);

        mOverlays.add(mPopup);
        mMapView.invalidate();

        // The lookup starts 200 ms later on its own thread, after the popup is already drawn with
        // the bare label.
        Handler mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                new Thread() {
                    @Override
                    public void run() {
                        String jwd = String.format(Network.BASE + "MapTone/WebGIS/ILocation.aspx?pos=%s,%s",
                                mObjectData.mLon, mObjectData.mLat);
                        InputStream stream = Network.getResponse(jwd);
                        String desc = "";
                        try {
                            // The reply is decoded as GB2312 and only its first line is kept; on
                            // any failure `desc` stays empty and the label is left bare.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "GB2312"));
                            desc = reader.readLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether or not reading succeeded.
                            Network.clean();
                        }
                        mTexts[3] += desc;
                        // postInvalidate is used because this runs off the UI thread, where
                        // invalidate may not be called.
                        mMapView.postInvalidate();
                    }
                }.start();
                return true;
            }
        });
        mHandler.sendEmptyMessageDelayed(0, 200);
    }

}
