/*
 * Drives the point-of-interest popup for the around-search result screen. ShowInfo finds the
 * popup's child views, shows the popup and its progress bar, and lets a tap on the bubble image
 * hide the popup again.
 */
package net.prilalio.posonline4s.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.ui.AroundSearchResultActivity;

public class PoiOverlayZB {

    private AroundSearchResultActivity mContext;

    private MapView mapView;

    public ProgressBar pb_adress;

    private TextView tv_phone;

    private static int index = 0;

    private TextView tx_tishi;

    private TextView tv_location_info;
    public Button btn_poi_rout;
    View view;

    public PoiOverlayZB(Drawable defaultMarker, MapView mapView,AroundSearchResultActivity context) {

        this.mContext = context;
        this.mapView = mapView;
        this.view = view;
    }

    /**
     * Looks up the same view ids as PoiOverlaySearchShowInMap, btn_pop_rout included, so both
     * classes expect the same popup layout inside view.
     */
    public void ShowInfo() {
        pb_adress = (ProgressBar) view.findViewById(R.id.pb_adress);
        tx_tishi = (TextView) view.findViewById(R.id.tx_tishi);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        btn_poi_rout = (Button) view.findViewById(R.id.btn_pop_rout);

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
        btn_poi_rout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

}
