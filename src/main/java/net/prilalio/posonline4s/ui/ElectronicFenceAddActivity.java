/*
 * Lets the user mark a circular alarm fence on a Baidu map and register it for the tracked object.
 * The map opens at zoom 15, centred on the position held in LocationServiceActivity.mObject.
 * Tapping the pin opens a popup with a generated name, a radius seek bar and three alarm-type
 * choices, and draws a translucent circle at the current map centre whose radius follows the bar.
 * Pressing OK starts a worker thread that creates the fence on the server and binds the returned
 * area id to the object. The thread reports back through the handler, which shows a progress
 * dialog and, unless the result is "0", finishes with RESULT_OK.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.pref.UserPref;

public class ElectronicFenceAddActivity extends BaseActivity implements
		View.OnClickListener {

	private PosOnlineApp app;
	public UiSettings mUiSettings;
	public MapView mMapView;
	public BaiduMap mBaiduMap;
	private String mUserAndPwd;
	private UserPref mUserPref;
	private ImageView iv_tuding;
	private Button btn_suoxiao;
	private Button btn_fangda;
	private String mObjectId;
	private int maxZoomLevel;
	private int minZoomLevel;
	private ObjectInfo mObjectInfo;
	private String mUserType;

	private PopupWindow popupWindow;// 点击弹出的popupwindow
	private View view;// 点击弹出的popupwindow对应的视图
	private LinearLayout ll_popview;
	private EditText et_wlname;
	private TextView tv_banjing;// 显示区域半径
	private SeekBar sb_radius;// 拖动条
	private Button btn_jwlbj;
	private Button btn_cwlbj;
	private Button btn_jcwlbj;
	private LinearLayout ll_jwlbj;// 进围栏报警
	private LinearLayout ll_cwlbj;// 出围栏报警
	private LinearLayout ll_jcwlbj;// 进出围栏报警
	private Button btn_ok;
	private Button btn_cancel;
	/**
	 * Alarm type sent to the binding call as a string: 0 for entering, 1 for leaving, 2 for both;
	 * it defaults to 1.
	 */
	private int type = 1;// 实现三个按钮的单选效果
	/**
	 * Filled from the map's current centre each time addCustomElementsDemo runs, and stays null
	 * until then; AddFence sends this point as the fence centre.
	 */
	LatLng cLatLng;// 制图圆点的坐标
	/**
	 * 200 corresponds to seek bar progress 4, because the bar moves in steps of 50.
	 */
	private int radius = 200;// 默认区域半径

	Circle mCircle;// 制图圆点
	CircleOptions ooCircle;// 绘制圆点

	private double lon;// 经度
	private double lat;// 纬度
	/**
	 * Set in initData; these bounds keep a view dragged by ImgBtnOnTouchListener on screen.
	 */
	private int screenHeight;// 屏幕高度
	private int screenWidth;// 屏幕宽度
	private Context mContext;
	private SimpleDateFormat sdf;
	private static final String Tag = "Draft";
	private float lastX;
	private float lastY;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PosOnlineApp) getApplication();
		setContentView(R.layout.electronicfence_activity);
		// initMapView must run before showCarCenter, which needs mBaiduMap. initData must run
		// before initViews, whose popup width uses screenWidth.
		initMapView();
		initData(savedInstanceState);
		initViews();
		showCarCenter();

	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mv_electronicfence);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);

		mMapView.showZoomControls(false);
	}

	@SuppressLint("SimpleDateFormat")
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		sdf = new SimpleDateFormat("yyMMddHHmmss");

		// 这个主要是为了防止被系统回收后，导致变量被清空
		if (savedInstanceState != null) {
			// After recreation, the user, object and type come back from the bundle instead of the
			// intent, with empty strings when a key is absent.
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectInfo = (ObjectInfo) savedInstanceState
					.getSerializable("mObjectInfo");
		}

		else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mObjectId = mUserPref.getUserObjectid();
			mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra(
					"mObjectInfo");
			// getExtras is dereferenced directly, so the launching intent must carry extras; the
			// type arrives under the key userType.
			mUserType = getIntent().getExtras().getString("userType");
		}

		// 记录屏幕宽高，当图标在屏幕中运动时，不能超出屏幕宽高度范围
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;// 不包含导航栏的屏幕宽度
		// 70 raw pixels are subtracted whatever the screen density.
		screenHeight = dm.heightPixels - 70;// 不包含状态栏和标题栏的屏幕高度
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putSerializable("mObjectInfo", mObjectInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initViews() {
		setupActionBar();
		mMapView = (MapView) findViewById(R.id.mv_electronicfence);

		iv_tuding = (ImageView) findViewById(R.id.iv_tuding);// 绘图按钮
		btn_suoxiao = (Button) findViewById(R.id.btn_suoxiao);// 缩小
		btn_fangda = (Button) findViewById(R.id.btn_fangda);// 放大

		view = LayoutInflater.from(this).inflate(R.layout.fence_popview, null);
		et_wlname = (EditText) view.findViewById(R.id.et_wlname);// 输入框
		tv_banjing = (TextView) view.findViewById(R.id.tv_banjing);// 显示区域半径
		sb_radius = (SeekBar) view.findViewById(R.id.sb_radius);// 拖动条
		// 200 / 50 = 4, so the bar starts at the default radius.
		sb_radius.setProgress(radius / 50);// 设置拖动条的位置
		btn_jwlbj = (Button) view.findViewById(R.id.btn_jwlbj);
		btn_cwlbj = (Button) view.findViewById(R.id.btn_cwlbj);
		btn_jcwlbj = (Button) view.findViewById(R.id.btn_jcwlbj);
		ll_jwlbj = (LinearLayout) view.findViewById(R.id.ll_jwlbj);
		ll_cwlbj = (LinearLayout) view.findViewById(R.id.ll_cwlbj);
		ll_jcwlbj = (LinearLayout) view.findViewById(R.id.ll_jcwlbj);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);// 确定
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);// 取消
		ll_popview = (LinearLayout) view.findViewById(R.id.ll_popview);// popview的布局
																		// 用于消费事件

		popupWindow = new PopupWindow(view, screenWidth - 40,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		iv_tuding.setOnClickListener(this);
		ll_popview.setOnClickListener(this);
		ll_jwlbj.setOnClickListener(this);
		ll_cwlbj.setOnClickListener(this);
		ll_jcwlbj.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_fangda.setOnClickListener(this);
		btn_suoxiao.setOnClickListener(this);
		sb_radius.setOnSeekBarChangeListener(onSeekBarChangeListener);

		// 触摸popupwindow的内容视图时关闭popupwindow
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						return true;
					}
				});
	}

	public void setupActionBar() {

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title))
				.setText("添加电子围栏");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void moveToLocation(LatLng latlng) {
		// A null point leaves the map where it is.
		if (latlng != null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
			mBaiduMap.animateMapStatus(u);
		}
	}

	private void showCarCenter() {
		// Reads the shared static object filled by LocationServiceActivity, so that object must be
		// set before this screen opens.
		LatLng pt2 = LatlngFactory.CreatefromString(
				LocationServiceActivity.mObject.mLat,
				LocationServiceActivity.mObject.mLon);
		moveToLocation(pt2);
	}

	/**
	 * 设置mapview
	 * 
	 * @param mapView
	 */
	public void setMapView(MapView mapView) {
		this.mMapView = mapView;
	}

	/**
	 * 刷新放大缩小按钮的状态
	 * 
	 * @param level
	 */
	public void refreshZoomButtonStatus(int level) {
		// mMapView must be set first, whether through setMapView or through initMapView.
		if (mMapView == null) {
			throw new NullPointerException(
					"you can call setMapView(MapView mapView) at first");
		}

		// Between the limits, both buttons are re-enabled if needed; at the minimum only zoom-out
		// is disabled, and at the maximum only zoom-in. For example, with limits 3 and 19, level 3
		// greys out the zoom-out button.
		if (level > minZoomLevel && level < maxZoomLevel) {
			if (!btn_suoxiao.isEnabled()) {
				btn_suoxiao.setEnabled(true);
				btn_suoxiao.setBackgroundResource(R.drawable.btn_map_xiao_bg);
			}
			if (!btn_fangda.isEnabled()) {
				btn_fangda.setEnabled(true);
				btn_fangda.setBackgroundResource(R.drawable.btn_map_da_bg);
			}
		}

		else if (level == minZoomLevel) {
			btn_suoxiao.setEnabled(false);
			btn_suoxiao.setBackgroundResource(R.drawable.map_xiao_disable);
		} else if (level == maxZoomLevel) {
			btn_fangda.setEnabled(false);
			btn_fangda.setBackgroundResource(R.drawable.map_da_disable);
		}
	}

	public void addCustomElementsDemo(LatLng p, int howlong) {
		// 当点位偏移时动态获取中心点
		MapStatus mapStatus = mBaiduMap.getMapStatus();
		// The centre is taken from the map's current target rather than from the argument, so the
		// circle follows any panning since the last call.
		cLatLng = mapStatus.target;

		// The overlay is added only once; every later call moves and resizes the same Circle.
		if (ooCircle == null) {
			ooCircle = new CircleOptions().fillColor(0x5511BB11)
					.center(cLatLng).stroke(new Stroke(1, 0x5511BB11))
					.radius(howlong);
			mCircle = (Circle) mBaiduMap.addOverlay(ooCircle);
		}
		mCircle.setCenter(cLatLng);
		mCircle.setRadius(howlong);
	}

	/**
	 * 通过反射获取状态栏的高度
	 * 
	 * @param context
	 * @return
	 */
	public int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		java.lang.reflect.Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Reads the status bar dimension id from the platform's internal resource class by
			// reflection; any failure is printed and the method returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	protected void onPause() {
		// The map view has to follow the activity's pause, resume and destroy, alongside the
		// analytics session calls.
		MobclickAgent.onPause(this);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.iv_tuding:
			// Opens the popup, names the fence from the current time as a 12-digit year-to-second
			// stamp, and draws the circle at the map centre.
			popupWindow.showAtLocation(iv_tuding, Gravity.CENTER, 0, 0);
			et_wlname.setText("围栏-" + sdf.format(new Date()));
			// Radius is progress × 50, for example progress 4 gives 200; unlike onProgressChanged,
			// progress 0 here gives 0.
			addCustomElementsDemo(cLatLng, sb_radius.getProgress() * 50);
			break;
		case R.id.btn_fangda:
			// Zooms one level in or out from the current zoom, with animation.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1));
			break;
		case R.id.btn_suoxiao:
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1));
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.ll_jwlbj:
			// Each of the three rows sets type and highlights only its own button in blue, which
			// gives a single-choice effect.
			type = 0;// 进围栏报警
			btn_jwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
			btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.ll_cwlbj:
			type = 1;// 出围栏报警
			btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_cwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
			btn_jcwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			break;
		case R.id.ll_jcwlbj:
			type = 2;// 进出围栏报警
			btn_jwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_cwlbj.setBackgroundColor(Color.rgb(255, 255, 255));
			btn_jcwlbj.setBackgroundColor(Color.rgb(0, 186, 255));
			break;
		case R.id.btn_ok:
			// The radius is parsed from the label text that onProgressChanged writes, not taken
			// from the radius field.
			AddFence addFence = new AddFence(mUserType, mObjectId,
					et_wlname.getText().toString(), lon, lat,
					Integer.parseInt(tv_banjing.getText().toString()));
			addFence.start();
			break;
		}
	}

	// 创建电子围栏线程
	private class AddFence extends Thread {

		String logintype;
		String name;
		int radius;

		public AddFence(String logintype, String objectid, String name,
				double lon, double lat, int radius) {
			this.logintype = logintype;
			this.name = name;
			this.radius = radius;
		}

		@Override
		public void run() {
			// Message 0 shows the progress dialog on the handler's thread while this thread makes
			// the network calls.
			handler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.createFence(mUserAndPwd, logintype,
					name, cLatLng.longitude, cLatLng.latitude, radius);
			// Only Result "1" leads to binding the returned areaid to the object with the chosen
			// type. Both branches then send message 1 with the latest bundle, so the reply judged
			// is the binding's when binding happened.
			if (bundle.getString("Result").equals("1")) {
				// 创建成功后把围栏绑定到车辆
				bundle = ObjectList.binding(mUserAndPwd, logintype, mObjectId,
						bundle.getString("areaid"), type + "");
				Message msg = new Message();
				msg.what = 1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Drags the touched view with the finger and clamps it to the screen. For example, a move that
	 * would put left at -10 sets left to 0 and right to the view's width. Returning false lets
	 * other listeners still receive the event.
	 */
	class ImgBtnOnTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			Log.v(Tag, "onTouch" + action);
			switch (action) {
			// 当手指按下的时候
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();// 记录手指按下时在屏幕中的X坐标
				lastY = event.getRawY();// 记录手指按下时在屏幕中的Y坐标
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - lastX;// 获取手指滑动的X轴上的偏移量
				float dy = event.getRawY() - lastY;// 获取手指滑动的Y轴上的偏移量

				float left = v.getLeft() + dx;
				float top = v.getTop() + dy;
				float right = v.getRight() + dx;
				float bottom = v.getBottom() + dy;

				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}
				if (right > screenWidth) {
					right = screenWidth;
					left = right - v.getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
				}
				if (bottom > screenHeight) {
					bottom = screenHeight;
					top = bottom - v.getHeight();
				}

				// 更新view在屏幕中的位置
				v.layout((int) left, (int) top, (int) right, (int) bottom);

				lastX = event.getRawX();// 记录当前手指在屏幕中的X坐标
				lastY = event.getRawY();// 记录当前手指在屏幕中的Y坐标

				break;
			case MotionEvent.ACTION_UP:
				break;
			}

			return false;
		}
	}

	/**
	 * Built as a field while the activity is constructed, so its messages are handled on the main
	 * thread, where the dialog and toasts must run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		ProgressDialog progressDialog;

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "",
						getString(R.string.creating), true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Bundle bundle = msg.getData();
				// Result "0" only shows the reason and keeps the screen open; any other value
				// shows the reason, returns RESULT_OK with the launching intent and finishes.
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
					Intent intent = getIntent();
					ElectronicFenceAddActivity.this.setResult(RESULT_OK,
							intent);
					finish();

				}
				break;
			}
			return true;
		}
	});
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 0 and 1 both map to 50, so the radius is never below 50; otherwise it is
			// progress × 50, for example 7 gives 350. Each change updates the label and redraws
			// the circle.
			if (progress == 0 || progress == 1) {
				radius = 50;
			} else {
				radius = progress * 50;
			}
			tv_banjing.setText(radius + "");
			addCustomElementsDemo(cLatLng, radius);
		}
	};

}
