/*
 * Drives a point-of-interest popup on the location service screen. ShowInfo finds the popup's
 * child views, makes the popup and its progress bar visible, and wires two clicks. Tapping the
 * bubble image hides the popup again. The route button opens a progress dialog that is stored in
 * the activity's poiDialog field.
 */
package net.prilalio.posonline4s.widget;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.ui.LocationServiceActivity;

public class PoiOverlaySearchShowInMap{

    private LocationServiceActivity   mContext;

    private MapView mMapView;

    public ProgressBar pb_adress;

    private TextView tv_phone;

    private static int index = 0;

    private TextView tx_tishi;

    private TextView tv_location_info;
    public Button btn_pop_rout;
    View view;


    public PoiOverlaySearchShowInMap(LocationServiceActivity context, MapView mapView) {
        this.mContext = context;
        mMapView = mapView;
        this.view = view;
    }

    /**
     * Needs view to refer to the popup layout, because every lookup goes through it. Each call
     * finds the children again and replaces both listeners.
     */
    public void ShowInfo() {
        pb_adress = (ProgressBar) view.findViewById(R.id.pb_adress);
        tx_tishi = (TextView) view.findViewById(R.id.tx_tishi);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        btn_pop_rout = (Button) view.findViewById(R.id.btn_pop_rout);

        tv_location_info = (TextView) view.findViewById(R.id.tv_location_info);
        view.setVisibility(View.VISIBLE);
        pb_adress.setVisibility(View.VISIBLE);
        ImageView bubbleImage = (ImageView)view.findViewById(R.id.map_bubbleImage2);
        bubbleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        //路线
        btn_pop_rout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is indeterminate and can be cancelled with back, but the next line
                // stops a touch outside it from dismissing it.
                mContext.poiDialog= ProgressDialog.show(mContext, null, "正在搜索路线...", true, true);
                mContext.poiDialog.setCanceledOnTouchOutside(false);
            }
        });

    }

}
