/*
 * Backs the "my position" popup of a LocationServiceActivity: onTap and showInfo show or hide the
 * activity's myposView, and showInfo fills its text and wires its route and nearby-search buttons.
 * Both need an instance built with the context constructor, since only that one sets mContext. The
 * static fields are shared by all instances: showInfo copies rLon/rLat into mLon/mLat, and onTap
 * resets mLon/mLat to 0. GetAddr is a separate static helper that reverse-geocodes coordinates
 * over HTTP and reads a CSV reply.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.privilin.posonline4s.baidu.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import net.prilalio.posonline4s.ui.AroundSearchActivity;
import net.prilalio.posonline4s.ui.LocationServiceActivity;

public class Marker4 {

	private LocationServiceActivity mContext;
	public int mAccuracy = 0;
	private Button btn_pop_rout;
	private Button btn_pop_search;
	private TextView tv_pop_content;
	private String pos = "";

	public static double mLon = 0;
	public static double mLat = 0;

	/**
	 * 路线类型
	 */
	public static int routstype = -1;

	/**
	 * 当前位置
	 */
	public static double rLon = 0;
	public static double rLat = 0;

	public Marker4(Drawable defaultMarker, CarTapHandler ctx, MapView mMapView) {

	}

	public Marker4(Drawable defaultMarker, Context ctx, String[] mData,
			MapView mMapView) {
		// The cast throws ClassCastException unless ctx is a LocationServiceActivity.
		mContext = (LocationServiceActivity) ctx;

	}

	/**
	 * Returns false after hiding a visible popup. Otherwise it clears mLon/mLat to 0 and returns
	 * true.
	 */
	protected boolean onTap(int index) {
		if (mContext.myposView.getVisibility() == View.VISIBLE) {
			mContext.myposView.setVisibility(View.GONE);

			return false;
		} else {
			mLon = 0;
			mLat = 0;
			return true;
		}

	}

	/**
	 * Blocks on network I/O. Returns null on a malformed URL or an I/O failure. Returns "" when
	 * the reply is empty, its status is not 200, or it has fewer than three fields.
	 */
	public static String GetAddr(String lat, String lng) {
		String addr = "";
		String urlstr = "http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q="
				+ lat + "," + lng;
		java.net.URL url;
		try {
			url = new java.net.URL(urlstr);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		java.net.URLConnection conn;
		try {
			conn = url.openConnection();
			if (conn != null) {
				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				// CSV response: the first field is the status code, the third is taken as the address
				String result = br.readLine();
				if (result != null) {
					System.out.println(result);
					String[] st = result.split(",");
					if ((st.length > 2) && ("200".equals(st[0]))) {
						addr = st[2];
						// For example, the reply line "200,8,A/B" splits into st[2] = "A/B", which
						// becomes "AB".
						addr = addr.replace("/", "");
					} else {
						addr = "";
					}
				}
				isr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			addr = null;
		}
		return addr;
	}

	/**
	 * With flag true the popup toggles, and with flag false it is always shown. The views are
	 * looked up again on every call.
	 */
	public void showInfo(boolean flag) {
		if (flag) {
			if (mContext.myposView.getVisibility() == View.VISIBLE) {
				mContext.myposView.setVisibility(View.GONE);
			} else {
				mContext.myposView.setVisibility(View.VISIBLE);
			}
		} else {
			mContext.myposView.setVisibility(View.VISIBLE);
		}
		btn_pop_rout = (Button) mContext.findViewById(R.id.btn_pop_rout);
		btn_pop_search = (Button) mContext.findViewById(R.id.btn_pop_search);
		tv_pop_content = (TextView) mContext.findViewById(R.id.tv_pop_content);
		// For example, mAccuracy 35 adds a second line with 35 meters, while 0 shows only the
		// title.
		if (mAccuracy != 0) {
			tv_pop_content.setText("我的位置" + "\r\n" + "精确到" + mAccuracy + "米");
		} else {
			tv_pop_content.setText("我的位置");

		}

		/*
		 * 更新当前位置
		 */
		if ((rLon != mLon) && (rLat != mLat)) {
			// The stored position is replaced only when both coordinates differ from rLon/rLat.
			mLon = rLon;
			mLat = rLat;
		} else {
			pos.equals("");
		}

		btn_pop_rout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.xcdh();
			}
		});

		btn_pop_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is flagged before AroundSearchActivity starts with locationtype 1.
				mContext.isMyLoaction = true;
				Intent intent = new Intent(mContext, AroundSearchActivity.class);
				intent.putExtra("locationtype", 1);
				mContext.startActivity(intent);
			}
		});
	}

}
