package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.privilin.posonline4s.baidu.R;

import java.text.DecimalFormat;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.ui.ObjectListActivity;

/**
 * Shows a car's info popup in ObjectListActivity and looks up its street address.
 */
public class Marker2 {

	private ObjectListActivity mContext;
	private String pos = "";
	/**
	 * Entries 4 and 5 are read as longitude and latitude in decimal text.
	 */
	private String car_info[];
	private TextView car_location;
	/**
	 * The handler is bound to the looper of the thread that creates Marker2. Address text from the
	 * worker thread is applied there.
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
	 * The context must be an ObjectListActivity, or this cast throws ClassCastException.
	 */
	public Marker2(Drawable marker, Context context, String car_info[], MapView zmapView) {
		this.mContext = (ObjectListActivity) context;
		this.car_info = car_info;
	};

	public Marker2(Drawable marker, CarTapHandler carTapHandler, MapView zmapView) {
	}


	// 点击时若信息框已显示则将其隐藏
	protected boolean onTap(int i) {
		boolean isRemove = true;
		// 0 equals View.VISIBLE.
		if ((int) mContext.mypopView.getVisibility() == 0) {
			mContext.mypopView.setVisibility(View.GONE);
			isRemove = false;
		}

				return isRemove;
	}

	private GetAddressInfo getAddressInfo;

	// 弹出信息框，坐标变化或无缓存地址时在后台线程重新查询地址
	public void showInfo() {
		mContext.mypopView.setVisibility(View.VISIBLE);
		car_location = (TextView) mContext.findViewById(R.id.car_location_info2);
		DecimalFormat df = new DecimalFormat("#.######");
		// Shows the raw coordinates, up to six decimals each, until an address arrives.
		// parseDouble throws on non-numeric entries.
		car_location.setText(df.format(Double.parseDouble(car_info[4])).toString() + df.format(Double.parseDouble(car_info[5])).toString());
		if (mContext.mypopView.getVisibility() == 0) {
			rLon = Double.parseDouble(car_info[4]);
			rLat = Double.parseDouble(car_info[5]);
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
            // The coordinates are treated as GPS and converted before the lookup.
            converter.coord(new LatLng(rLat, rLon));
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng desLatLng = converter.convert();
			// This runs on the worker thread. Only a non-empty address is posted to the handler.
			pos = ObjectList.getAddrDescByCoordinate(String.valueOf(desLatLng.latitude),String.valueOf(desLatLng.longitude));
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
