/*
 * Shows one car on a Baidu map with a popup that lists its coordinates, then its street address.
 * Marker taps go through onTap and showInfo to toggle the popup. showInfo may start a
 * GetAddressInfo thread, which converts the coordinates, queries the address, stores it in pos and
 * posts it to the handler, which writes it into car_location. The static mLon and mLat hold the
 * last looked-up coordinates for all instances.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.privilin.posonline4s.baidu.R;

import java.text.DecimalFormat;

import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.ui.ObjectListActivity;

/**
 * Puts a car on ObjectListActivity's quick map and shows its info popup there with its street address.
 */
public class Marker2 {

	private ObjectListActivity mContext;
	private String pos = "";
	private String car_info[];
	private TextView car_location;
	private BaiduMap mMap;
	private Marker mMarker;
	/**
	 * Bound to the Looper of the constructing thread, so the address is written there and not on
	 * the worker; showInfo assigns car_location before starting any worker.
	 */
	private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		if(null != bundle){
			car_location.setText(bundle.getString("POS"));
		}
	};
	};

	/**
	 * 由于Marker2会有很多实例化对象同时引用Marker2的static字段mLon、mLat，所以用static声明，可使多个实例化对象间共享内存
	 */
	public static double mLon, mLat,rLon,rLat;

	/**
	 * The context must be an ObjectListActivity, or this cast throws ClassCastException. Puts the car
	 * alone on the map, centred, and a tap on it shows or hides the popup.
	 */
	public Marker2(Drawable marker, Context context, String car_info[], MapView zmapView) {
		this.mContext = (ObjectListActivity) context;
		this.car_info = car_info;
		mMap = zmapView.getMap();
		// Clearing removes every overlay, so this car is the only marker left.
		mMap.clear();
		// The drawable must be a BitmapDrawable for this cast; the 0.5 anchor centres the icon on
		// the position.
		mMarker = (Marker) mMap.addOverlay(new MarkerOptions().position(LatlngFactory.CreatefromString(car_info[5], car_info[4]))
				.icon(BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) marker).getBitmap())).anchor(0.5f, 0.5f));
		mMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mMarker.getPosition()));
		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker m) {
				if (onTap(0)) {
					showInfo();
				}
				// Returning true consumes the tap.
				return true;
			}
		});
	};

	public Marker2(Drawable marker, CarTapHandler carTapHandler, MapView zmapView) {
	}


	// 点击时若信息框已显示则将其隐藏
	protected boolean onTap(int i) {
		// Returns false after hiding the popup, and true when it was already hidden, so the caller
		// shows it only in that case.
		boolean isRemove = true;
		if (mContext.mypopView.getVisibility() == View.VISIBLE) {
			mContext.mypopView.setVisibility(View.GONE);
			mMap.hideInfoWindow();
			isRemove = false;
		}

				return isRemove;
	}

	private GetAddressInfo getAddressInfo;

	// 弹出信息框，坐标变化或无缓存地址时在后台线程重新查询地址
	public void showInfo() {
		mContext.mypopView.setVisibility(View.VISIBLE);
		mMap.showInfoWindow(new InfoWindow(mContext.mypopView, mMarker.getPosition(), -20));
		car_location = (TextView) mContext.findViewById(R.id.car_location_info2);
		DecimalFormat df = new DecimalFormat("#.######");
		// Each number keeps at most six decimals, so 120.1234567 becomes 120.123457, and the two
		// numbers are joined with no separator.
		car_location.setText(df.format(Double.parseDouble(car_info[4])).toString() + df.format(Double.parseDouble(car_info[5])).toString());
		if (mContext.mypopView.getVisibility() == View.VISIBLE) {
			rLon = Double.parseDouble(car_info[4]);
			rLat = Double.parseDouble(car_info[5]);
			// Counts as changed only when both coordinates differ from the shared last-lookup
			// values.
			if(rLon != mLon && rLat != mLat){
				mLon = rLon;
				mLat = rLat;
				getAddressInfo = new GetAddressInfo();
				getAddressInfo.start();
			}else{
				if(!pos.equals("")){
					car_location.setText(pos);
				}else{
					mLon = rLon;
					mLat = rLat;
					getAddressInfo = new GetAddressInfo();
					getAddressInfo.start();
				}
			}
		}
	}

	private class GetAddressInfo extends Thread {
		@Override
		public void run() {
			CoordinateConverter converter  = new CoordinateConverter();
            converter.coord(new LatLng(rLat, rLon));
            // The coordinates are treated as GPS and converted into the map's coordinate system
            // before the address query.
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng desLatLng = converter.convert();
			pos = ObjectList.getAddrDescByCoordinate(String.valueOf(desLatLng.latitude),String.valueOf(desLatLng.longitude));
			// An empty address posts nothing, so the coordinate text stays in place.
			if(!pos.equals("")){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("POS", pos);
			msg.setData(bundle);
			handler.sendMessage(msg);
			}
		}
	}

}
