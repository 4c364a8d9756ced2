/*
 * Shows the tracked vehicle on a Baidu map with a translucent green circle whose radius follows a
 * vertical seek bar, and sends the chosen settings to the device as one "MG" order. The vehicle
 * comes from the saved state or from LocationServiceActivity.mObject. onCreate must run initData
 * first, because the map, views, marker and circle all read it. On the button, SetThread builds
 * nothing itself: it calls ObjectList.setOrder off the main thread and posts messages 3 and then 4
 * to mHandler. mHandler owns the progress dialog and finishes the activity with RESULT_OK when the
 * returned Result is not "0".
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.VerticalSeekBar;

public class FastSetGuardActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_sffw;
	private TextView tv_user;
	private TextView tv_dxtz;
	private TextView tv_dhtz;

	private CheckBox cb_dhtz;
	private CheckBox cb_dxtz;

	private String mUserType;

	RadioGroup group;
	/**
	 * Second field of the order value, set by the radio group; setCarLocation checks rb_lmdg,
	 * which fires the group listener and changes this to "5" whenever a vehicle is present.
	 */
	String lmd = "3";

	private VerticalSeekBar sb_seekbar;
	private Button btn_yjsf;
	private Context mContext; // 上下文对象

	SetThread setThread;
	/**
	 * The circle overlay and its options are created once, by the first addCustomElementsDemo
	 * call; later calls only change the radius.
	 */
	Circle mCircle;
	CircleOptions ooCircle;
	private ObjectInfo mObjectInfo;

	private ObjectData mObject;
	public UiSettings mUiSettings;

	private Bitmap mCarBitmap;
	private Drawable mCarDrawable;
	/**
	 * Circle centre, taken from the vehicle's latitude and longitude on the first draw and never
	 * updated afterwards.
	 */
	LatLng llCircle;

	public MapView mMapView;
	public BaiduMap mBaiduMap;
	public Marker mCarMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_defence);
		// Must come first: setCarLocation and addCustomElementsDemo return early or show a toast
		// when mObject is null.
		initData(savedInstanceState);
		initMapView();
		initViews(); // 初始化View
		setCarLocation();
		// initViews has normally already drawn the circle at 200 m through setProgress(3), so this
		// call only sets the radius to the same 200 again.
		addCustomElementsDemo(200);
	}

	/**
	 * 对地图进行初始化
	 */
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.sfMapView);
		mBaiduMap = mMapView.getMap();
		// 自定义UI
		mUiSettings = mBaiduMap.getUiSettings();
		// 自定义缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		// Starting zoom; setCarLocation later animates to zoom 16 centred on the vehicle.
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// After recreation the values come from the bundle written by onSaveInstanceState, so the
		// static LocationServiceActivity.mObject is not read again.
		if (savedInstanceState != null) {
			mObjectInfo = (ObjectInfo) savedInstanceState
					.getSerializable("mObjectInfo");
			mObject = (ObjectData) savedInstanceState.getSerializable("mObject");
			mUserType = savedInstanceState.getString("mUserType", "");
		} else {// 通过启动的Intent获取
			mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra(
					"mObjectInfo");
			mUserType = UserPref.getInstance().getUserType();
			mObject = LocationServiceActivity.mObject;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mObjectInfo", mObjectInfo);
		outState.putString("mUserType", mUserType);
		outState.putSerializable("mObject", mObject);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setupActionBar();
		mMapView = (MapView) findViewById(R.id.sfMapView);
		sb_seekbar = (VerticalSeekBar) findViewById(R.id.sb_seekbar);
		tv_sffw = (TextView) findViewById(R.id.tv_sffw);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_dxtz = (TextView) findViewById(R.id.tv_dxtz);
		tv_dhtz = (TextView) findViewById(R.id.tv_dhtz);
		cb_dxtz = (CheckBox) findViewById(R.id.cb_dxtz);
		cb_dhtz = (CheckBox) findViewById(R.id.cb_dhtz);
		group = (RadioGroup) findViewById(R.id.rg_group);
		btn_yjsf = (Button) findViewById(R.id.btn_yjsf);
		sb_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean arg2) {
				// Radius is 50 m per step plus 50, so progress 3 gives 200 m and progress 10 gives
				// 550 m.
				tv_sffw.setText("设防范围：" + (progress * 50 + 50) + "m");
				addCustomElementsDemo(progress * 50 + 50);
			}
		});
		// Moving from the default progress fires onProgressChanged, which sets the label to 200 m
		// and creates the circle, since the map already exists.
		sb_seekbar.setProgress(3);
		cb_dxtz.setOnClickListener(this);
		cb_dhtz.setOnClickListener(this);
		tv_dhtz.setOnClickListener(this);
		tv_dxtz.setOnClickListener(this);
		btn_yjsf.setOnClickListener(this);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
				// Ids not listed leave lmd at its current value.
				switch (radioButtonId) {
				case R.id.rb_close:
					lmd = "0";
					break;
				case R.id.rb_lmdd:
					lmd = "3";
					break;
				case R.id.rb_lmdz:
					lmd = "4";
					break;
				case R.id.rb_lmdg:
					lmd = "5";
					break;
				default:
					break;
				}
			}
		});
	}

	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Replaces the default title with a custom layout that has the right-hand button hidden.
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		TextView textviewTitle = (TextView) v.findViewById(R.id.ab_title);
		textviewTitle.setText("一键设防");

		TextView right_menu = (TextView) v
				.findViewById(R.id.ab_menu_right_btn);
		right_menu.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 设置车辆位置
	 */
	private void setCarLocation() {

		// Without vehicle data, only the "cannot get target position" toast is shown; no marker,
		// labels or icon are set.
		if (mObject != null) {
			((RadioButton) findViewById(R.id.rb_lmdg)).setChecked(true);
			// 初始化
			if (mObject.close.equals("-1")) {
				cb_dxtz.setEnabled(false);
			} else {
				if (mObject.Num.equals("")) {
					tv_dxtz.setText("未设置");
				} else {
					tv_dxtz.setText("(" + mObject.Num + ")");
				}
				cb_dxtz.setEnabled(true);
			}
			if (mObject.dh.equals("-1")) {
				cb_dhtz.setEnabled(false);
			} else {
				if (mObject.Num.equals("")) {
					tv_dhtz.setText("未设置");
				} else {
					tv_dhtz.setText("(" + mObject.Num + ")");
				}
				cb_dhtz.setEnabled(true);
			}
			tv_user.setText("当前车辆:" + mObject.mObjectName);
			try {
				// These parses only validate the coordinates: a NumberFormatException skips to the
				// outer catch, so no marker is drawn and the toast is shown.
				Double.parseDouble(mObject.mLat);
				Double.parseDouble(mObject.mLon);
				Bitmap temp = BitmapFactory.decodeResource(getResources(),
						R.drawable.w_car_icon);
				int isAlarm = 0;
				try {
					// An unparsable alarm value leaves isAlarm at 0, so the vehicle is treated as
					// not alarming.
					isAlarm = Integer.parseInt(mObject.misAlarm);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					int transType = 0;
					float speed = 0;
					try {
						// Both values share one try, so a bad transType also leaves speed at 0.
						transType = Integer.parseInt(mObject.mTransType);
						speed = Float.parseFloat(mObject.mSpeed);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Icon choice: transType 0 gives icon0; otherwise an alarm gives icon3, a
					// positive speed the moving icon, and anything else icon2. Example: transType
					// "1", alarm "0", speed "12.5" picks w_car_icon.
					if (transType == 0) {
						temp = BitmapFactory.decodeResource(getResources(),
								R.drawable.w_car_icon0);
					} else {
						if (isAlarm > 0) {
							// 报警的时候
							temp = BitmapFactory.decodeResource(getResources(),
									R.drawable.w_car_icon3);
						} else {
							if (speed > 0) {
								// 行驶状态
								temp = BitmapFactory.decodeResource(
										getResources(), R.drawable.w_car_icon);
							} else {
								// 静止状态
								temp = BitmapFactory.decodeResource(
										getResources(), R.drawable.w_car_icon2);
							}
						}
					}

				} catch (NumberFormatException e) {
					temp = BitmapFactory.decodeResource(getResources(),
							MainActivity.mCarIcon[4][0]);
					e.printStackTrace();
				}
				Matrix m = new Matrix();
				try {
					// Rotates the icon by mDirect degrees; an unparsable direction leaves it
					// unrotated.
					m.postRotate(Float.parseFloat(mObject.mDirect));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Frees the previous icon before it is replaced, so repeated calls do not keep old
				// bitmaps alive.
				if (mCarBitmap != null && mCarBitmap.isRecycled() == false) {
					mCarBitmap.recycle();
				}
				if (temp != null) {
					mCarBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
							temp.getHeight(), m, false);
				}
				// Bitmap.createBitmap may return the source itself when the matrix changes
				// nothing, so temp is recycled only when it is a different object from the bitmap
				// shown in the marker.
				if (temp != mCarBitmap) {
					temp.recycle();
				}
				DecimalFormat df = new DecimalFormat("#.##");
				mCarDrawable = new BitmapDrawable(mCarBitmap);

				// 转换为LatLng
				LatLng latlng = LatlngFactory.CreatefromString(mObject.mLat,
						mObject.mLon);
				if (latlng != null) {
					// The first call adds a draggable marker centred on the point, with zIndex 9;
					// later calls only move the existing marker.
					if (mCarMarker == null) {
						// 通过位置和车辆图标设置覆盖物
						BitmapDescriptor bdA = BitmapDescriptorFactory
								.fromBitmap(mCarBitmap);
						// 设置覆盖物的属性
						OverlayOptions ooA = new MarkerOptions().position(
								latlng).icon(bdA).zIndex(9).draggable(true)
								.anchor(0.5f, 0.5f);
						// 在地图上添加此图层的覆盖物，并返回此覆盖物对象Marker
						mCarMarker = (Marker) (mBaiduMap.addOverlay(ooA));
					} else {
						mCarMarker.setPosition(latlng);
					}
					Log.d("showmarker", "lat=" + latlng.latitude + ",lng="
							+ latlng.longitude);
					// 以车辆位置为中心设置地图状态
					MapStatus mMapStatus = new MapStatus.Builder().target(
							latlng).zoom(16).build();

					// Centres the map on the vehicle at zoom 16 with animation.
					MapStatusUpdate u = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					mBaiduMap.animateMapStatus(u);// 平移至中心
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.can_not_get_target_pos),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, getString(R.string.can_not_get_target_pos),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 到车辆位置
	 */
	private void toMyCarLocation() {
		// Pans without changing the zoom; it needs mObject to be non-null.
		LatLng latlng = LatlngFactory.CreatefromString(mObject.mLat,
				mObject.mLon);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);// 平移至中心
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		// Forwards the pause to the analytics agent and the map view, as the map lifecycle
		// requires.
		mMapView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
	}

	// 设置设防圆，howlong为半径，单位为米
	public void addCustomElementsDemo(int howlong) {
		// 没有车辆数据时无法确定圆心
		if (mObject == null) {
			// No vehicle means no centre for the circle, so nothing is drawn.
			return;
		}
		// 添加圆
		if (llCircle == null) {
			llCircle = LatlngFactory.CreatefromString(mObject.mLat,
					mObject.mLon);
		}
		// Guards against adding a second overlay; because of it, the centre and colour stay fixed
		// after the first call.
		if (ooCircle == null) {
			/**
			 * 主要是下面的4个参数，分别是 fillColor：填充颜色
			 * stroke：描边，就是边框线，控制它的颜色和宽度 center：圆心位置，就是圆圈的中心 radius：半径，以米为单位
			 */
			ooCircle = new CircleOptions().fillColor(0x5511bb11)
					.center(llCircle).stroke(new Stroke(1, 0x5511bb11))
					.radius(howlong);
			mCircle = (Circle) mBaiduMap.addOverlay(ooCircle);
		}
		// On the first call this repeats the radius given to the options; on later calls it is the
		// only change made.
		mCircle.setRadius(howlong);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 通知号码设置返回后刷新显示
		if (resultCode == RESULT_OK) {
			if (mObject.Num.equals("")) {
				tv_dxtz.setText("未设置");
				tv_dhtz.setText("未设置");
			} else {
				tv_dxtz.setText("("
						+ mObject.Num + ")");
				tv_dhtz.setText("("
						+ mObject.Num + ")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.tv_dxtz:
			// A CLOSE parameter of "-1" makes the label click do nothing; otherwise the number
			// manager opens with request code 1.
			if (mObjectInfo.getMdtparams().getCLOSE().equals("-1")) {

			} else {
				Intent intent = new Intent(mContext, PhoneNumManageActivity.class);
				intent.putExtra("mObjectInfo", mObjectInfo);
				intent.putExtra("yjsf", true);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.cb_dxtz:
			if (mObject.close.equals("-1")) {
				Toast.makeText(mContext, "设备不支持短信通知", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (mObject.Num.equals("")) {
					// The click has already toggled the box, so toggling again keeps its old state
					// until a number exists; then the number manager opens.
					cb_dxtz.setChecked(!cb_dxtz.isChecked());
					Toast.makeText(mContext, "请先设置短信通知号码",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							PhoneNumManageActivity.class);
					intent.putExtra("mObjectInfo", mObjectInfo);
					intent.putExtra("yjsf", true);
					startActivityForResult(intent, 1);
				}
			}
			break;
		case R.id.tv_dhtz:
			if (mObjectInfo.getMdtparams().getNUM().equals("-1")) {

			} else {
				Intent intent = new Intent(mContext, PhoneNumManageActivity.class);
				intent.putExtra("mObjectInfo", mObjectInfo);
				intent.putExtra("yjsf", true);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.cb_dhtz:
			// Unlike the SMS checkbox, the phone checkbox checks support through mObjectInfo's NUM
			// parameter rather than through a field of mObject.
			if (mObjectInfo.getMdtparams().getNUM().equals("-1")) {
				Toast.makeText(mContext, "设备不支持电话通知", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (mObject.Num.equals("")) {
					cb_dhtz.setChecked(!cb_dhtz.isChecked());
					Toast.makeText(mContext, "请先设置电话通知号码",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							PhoneNumManageActivity.class);
					intent.putExtra("mObjectInfo", mObjectInfo);
					intent.putExtra("yjsf", true);
					startActivityForResult(intent, 1);
				}
			}
			break;
		case R.id.btn_yjsf:
			String zdsf = "1";
			// Progress 0 is rejected even though the formula would give 50 m.
			if (sb_seekbar.getProgress() == 0) {
				Toast.makeText(mContext, "设防距离不能为0", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// 开始设置MDT
			setThread = new SetThread(mObject.mObjectID,
					"MG", zdsf + "," + lmd + ","
							+ (cb_dxtz.isChecked() ? "0" : "1") + ","
							+ (cb_dhtz.isChecked() ? "1" : "0") + ",1*"
							+ (sb_seekbar.getProgress() * 50 + 50) + "*"
							+ mObject.mLon + "*" + mObject.mLat);
			setThread.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Carries one order to ObjectList.setOrder away from the main thread and reports the outcome
	 * to mHandler.
	 */
	private class SetThread extends Thread {
		String objectid, pname, pvalue;

		public SetThread(String objectid, String pname, String pvalue) {
			this.objectid = objectid;
			this.pname = pname;
			this.pvalue = pvalue;
		}

		public void run() {
			// Sent first, so the dialog appears before the blocking call starts.
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			Bundle bundle = ObjectList.setOrder(objectid, pname, pvalue,
					mUserType);
			// An MG value whose first field is "1" maps to message 4, so every order from the
			// button here, which always starts with "1,", ends in case 4.
			if (pname.equals("MG")) {
				String[] values = pvalue.split(",");
				if (values.length > 1) {
					if (values[0].equals("1")) {
						msg.what = 4;
					} else {
						msg.what = 7;
					}
				} else {
					msg.what = 11;
				}
			} else {
				msg.what = 11;
			}

			// The bundle from setOrder travels with the message; the handler reads its "Result"
			// and "Reason" keys.
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Built when the activity is created on the main thread, so the callback runs there and may
	 * touch views. progressDialog is shared state across messages: case 3 creates it, and later
	 * cases dismiss it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0: // 关闭加载
				// Only this case clears the reference; cases 11, 7 and 4 dismiss the dialog but
				// keep it.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 11: // 关闭加载并提示结果
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle orderBundle = msg.getData();
				Toast.makeText(mContext, orderBundle.getString("Reason"),
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // 开启加载
				// Not indeterminate-only and cancellable, and a touch outside also closes it,
				// though the thread keeps running.
				progressDialog = ProgressDialog.show(mContext, "", "正在设置...",
						false, true);
				progressDialog.setCanceledOnTouchOutside(true);
				break;
			case 7:// 设置返回
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
					FastSetGuardActivity.this.setResult(RESULT_OK);
					finish();
				}
				break;
			case 4:// 设防设置返回
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A Result of "0" only shows the reason and keeps the screen open. Any other value
				// shows the reason, returns RESULT_OK and closes the activity.
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
					FastSetGuardActivity.this.setResult(RESULT_OK);
					finish();
				}
				break;
			}
			// Returning true marks every message, including unknown ones, as handled.
			return true;
		}
	});

}
