/*
 * Shows one vehicle's details in two groups: its last reported state, read at once from the static
 * LocationServiceActivity.mObject, and its registration record, fetched on a worker thread. The
 * worker stores the fetch result in mSheBeiData and posts message 1; the handler then closes the
 * progress dialog and fills the registration fields, or shows a failure toast. The object id comes
 * from the map object and falls back to the user's stored id; with neither, nothing is fetched.
 * Every field goes through setText, so an empty value shows as "--".
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.SheBeiData;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * Details of the vehicle shown on the map (LocationServiceActivity.mObject): its last reported
 * state, and the device's registration data fetched from the server.
 */
public class ObjectDetailActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/** Device type codes and their labels. */
	private static final String[][] TYPES = { { "1", "小轿车" }, { "3", "大货车" }, { "7", "中巴" },
			{ "9", "个人" }, { "15", "气泡" }, { "16", "个人（中性）" }, { "17", "摩托车/电动车" },
			{ "18", "宠物" }, { "19", "老人" }, { "20", "摩托车/电动车" }, { "21", "小货车" },
			{ "22", "泥土车" }, { "23", "挖掘机" } };

	/**
	 * Codes 17 and 20 share one label, and any code not listed gets the fallback label in
	 * typeLabel.
	 */
	private Context mContext;
	private String mObjectId;
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the worker thread and read by the handler only after message 1, which is sent
	 * after the assignment.
	 */
	private ArrayList<SheBeiData> mSheBeiData;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog = ProgressDialog.show(mContext, null,
						getString(R.string.object_detail_loading), true, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// A null or empty result counts as a failure; only the first record is shown.
				if (mSheBeiData != null && mSheBeiData.size() > 0) {
					showRegistration(mSheBeiData.get(0));
				} else {
					Toast.makeText(mContext, R.string.object_detail_load_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_detail);
		mContext = this;
		setupActionBar();
		// May be null when this screen is opened without a vehicle selected on the map, in which
		// case the state fields keep their layout values.
		ObjectData object = LocationServiceActivity.mObject;
		if (object != null) {
			showState(object);
			mObjectId = object.mObjectID;
		}
		// Covers both a missing map object and a map object with an empty id.
		if (StringUtils.isEmpty(mObjectId)) {
			mObjectId = UserPref.getInstance().getUserObjectid();
		}
		if (StringUtils.isEmpty(mObjectId)) {
			Toast.makeText(mContext, R.string.object_detail_no_object, Toast.LENGTH_SHORT).show();
			// Returning here skips the worker thread and the progress dialog; any state fields
			// already shown stay.
			return;
		}
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(0);
				// A blocking server call; its result is only read once message 1 reaches the
				// handler.
				mSheBeiData = new ObjectList((SheBeiData) null).getSheBeiData1(mObjectId);
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.object_detail_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void showState(ObjectData o) {
		setText(R.id.object_detail_name, o.mObjectName);
		setText(R.id.object_detail_status, o.mStatusDes);
		setText(R.id.object_detail_gps_time, o.mGPSTime);
		setText(R.id.object_detail_rcv_time, o.mRcvTime);
		// Longitude is passed before latitude to the format string.
		setText(R.id.object_detail_position, getString(R.string.object_detail_position_value, o.mLon, o.mLat));
		setText(R.id.object_detail_speed, getString(R.string.object_detail_speed_value, o.mSpeed));
		// Empty mileage is turned into "", which setText shows as "--" rather than as a unit
		// string with nothing in it.
		setText(R.id.object_detail_mileage, StringUtils.isEmpty(o.mMileage) ? ""
				: getString(R.string.object_detail_mileage_value, o.mMileage));
		setText(R.id.object_detail_sim, o.mSIM);
	}

	private void showRegistration(SheBeiData d) {
		setText(R.id.object_detail_user, d.belongUser);
		setText(R.id.object_detail_type, typeLabel(d.shebeiType));
		setText(R.id.object_detail_number, d.shebeiNumber);
		setText(R.id.object_detail_phone, d.shebeiPhone);
		setText(R.id.object_detail_create_time, d.createTime);
		setText(R.id.object_detail_over_time, d.overTime);
		setText(R.id.object_detail_contact, d.contactMan);
		setText(R.id.object_detail_contact_phone, d.contactPhone);
		setText(R.id.object_detail_remark, d.remark);
		// Without a map object the name field is empty, so the registered device name fills it;
		// with a map object the map name is kept.
		if (LocationServiceActivity.mObject == null) {
			setText(R.id.object_detail_name, d.shebeiName);
		}
	}

	private static String typeLabel(String code) {
		for (String[] t : TYPES) {
			// A null code matches nothing and falls through to the fallback label.
			if (t[0].equals(code)) {
				return t[1];
			}
		}
		return "其他";
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(StringUtils.isEmpty(text) ? "--" : text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_menu_left_btn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
