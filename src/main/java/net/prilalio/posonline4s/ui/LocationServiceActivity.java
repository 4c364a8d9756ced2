/*
 * Runs the map screen for one tracked vehicle. It draws the vehicle's last reported position,
 * heading and status on a Baidu map next to the phone's own location, and lets the user send
 * device settings or open related screens. Vehicle data lives in the static mObject. Background
 * threads and an AsyncTask refresh it through UpdatePos, then pass control to the main thread
 * through three Handlers: mUpdateHanlder redraws the car, while mHandler and handler close
 * progress dialogs and report results. A one-second countdown runs only between onResume and
 * onPause and starts each timed refresh. Menu choices arrive as a broadcast carrying an int
 * "order", and most device settings go out through SetThread.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.Network2;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.api.UpdatePos;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.CarInfoOverlay;
import net.prilalio.posonline4s.widget.CarMarker;
import net.prilalio.posonline4s.widget.CarTapHandler;
import net.prilalio.posonline4s.widget.Marker4;
import net.prilalio.posonline4s.widget.MyNavigateOverlay;
import net.prilalio.posonline4s.widget.MyPosOverlay;
import net.prilalio.posonline4s.widget.MyPosTapHandler;
import net.prilalio.posonline4s.widget.PoiOverlaySearchShowInMap;
import net.prilalio.posonline4s.widget.PopupOverlay;

/**
 * 位置服务页面的Activity
 */
public class LocationServiceActivity extends BaseActivity implements
		OnClickListener, BaiduMap.OnMarkerClickListener,
		BaiduMap.OnMyLocationClickListener {
	/**
	 * Vehicle record shared by this screen's threads, handlers and listeners, and reachable from
	 * other classes through the class name. onCreate replaces it with a fresh ObjectData each time
	 * the screen is created, and onResume sends the user to LoginActivity if it has become null.
	 */
	public static ObjectData mObject;
	private ObjectInfo mObjectInfo;
	/**
	 * Mirrors the saved map-type preference. setupViews and onResume set it from SettingsPref, and
	 * choosing the 3D mode clears it.
	 */
	public static boolean mSatellite = false; // 卫星地图标志
	public static String CarID = ""; // 当前车的ID
	public static String current_version = ""; // 当前版本号
	public static File file;
	public static String huifang_jindu;
	public static boolean show_iv_return_shouye;
	public PosOnlineApp app;

	public Marker mCarMarker;
	public Marker mCarMarkerInfo;
	public TextView car_name, car_times, car_speed_info, car_meliage_info,
			car_location;
	public InfoWindow mCarInfoview;
	public ImageView iv_shebeiinfo;
	public ProgressBar my_progressBar;
	public TextView tv_pop_content;
	Intent forwardIntent;
	private Resources mResources;
	private int width;
	private Drawable mCarDrawable;
	private Bitmap mCarBitmap;
	private Intent goIntent;
	private PopupWindow pop;
	private Button btn_quxiao;
	private LayoutInflater mInflater;
	private PopupOverlay mPopupOverlay;
	public BaiduMap mBaiduMap;
	public UiSettings mUiSettings;
	public MapView mMapView;
	private PopupWindow popJTWindow, popDXWindow, popBJWindow, popLCJZWindow;
	/**
	 * Request code for FastSetGuardActivity. It shares the value 3 with the POI-search branch in
	 * onActivityResult, so only the result code tells the two apart.
	 */
	public static final int REQUSTCARZBSS = 3;
	private Button btn_jiache, btn_buxing, btn_gongjiao, btn_baidudaohang;
	private static final int SFLONG = 200;
	private MyNavigateOverlay gOverlay;
	private List<Overlay> glist;
	public View popView, myAdressposView, myposView;
	private View wzfxView;
	public ProgressDialog poiDialog;
	private CarInfoOverlay mCarInfoOverlay;
	private MyPosOverlay mMyPosOverlay;
	private CarTapHandler mCarTapHandler;
	private MyPosTapHandler mMyPosTapHandler;
	private Marker4 mMyPosMark;
	private CarMarker mCarMark;
	private SettingsPref mSettingsPref;
	private View popview;
	private Button btn_suoxiao, btn_fangda, btn_menu;
	private Button btn_zhiling;
	private ImageView iv_zxwz, siv_3dtu, iv_weixingtu, iv_pingmian,
			iv_myloaction, iv_lukuang, iv_gjyc, iv_wzfx, iv_mapControll;
	public ImageView iv_gsm, iv_gps, iv_power;
	private Button btn_ckxx, btn_tjfz, btn_cancel, btn_share;
	private CheckBox cb_ckxx, cb_tjfz;
	private LinearLayout ll_jishi;
	private TextView tv_shuaixintime;
	public TextView tv_gps;
	private String mObjectId; // 车辆id
	public static UpdatePos mUpdatePos = new UpdatePos();
	private MyNavigateOverlay overlay;
	private UpdateLocationThread1 updateLocationThread1;
	private View popJTview, popDXview, popBJview, popLCJZview;
	private Button btn_jiantingkai, btn_qrdx, btn_sd, btn_qrbj, btn_qrbjLCJZ,
			btn_sdLCJZ;
	private ImageView iv_yclose, iv_DXclose, iv_BJclose, iv_LCJZclose;
	private Context mContext;
	private Location mCurLocation;
	private MyLocationConfiguration.LocationMode mCurrentMode;

	private EditText et_llknum, et_jhrnum, et_csbjfz, et_csbjfzLCJZ,
			et_csbjfz_lcjz;
	MKOfflineMap mOffline;
	private String reason = "";
	private int currentZoom = 16;
	private PoiOverlaySearchShowInMap poiOverlay;
	private boolean is3Dtu = false;
	public static LatLng mMylocLatLng;
	/**
	 * Both flags hold the server's "1" or "0". An empty string means the state is not yet known or
	 * the last query failed, and the toolbar buttons then query again instead of toggling.
	 */
	private String TrackHideFlag = "";
	private String ShareFlag = "";
	private String[] mCommonds;
	private boolean isFirstLoadCar = true;
	boolean isPoisearch = false;
	public boolean isMyLocationShow = false;
	InfoWindow myLoactionInfoWindow;
	Dialog wzfxbundler;

	/**
	 * Sleep between passes of UpdateLocationThread's loop, in milliseconds: 30 * 1000 = 30 s.
	 * mRefreshInterval, by contrast, is counted in seconds.
	 */
	private static int mUpdateTime = 30 * 1000; // 刷新定时间隔时间，单位：毫秒
	private int mRefreshInterval = 30;

	// 显示刷新时间的handler，主要用于刷新时间显示
	private Handler updateTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (this) {
				switch (msg.what) {
				case 0:
					if (mRefreshInterval > 0)
						mRefreshInterval--;
					tv_shuaixintime.setText(mRefreshInterval + "");
					break;
				case 1: // 恢复
					ll_jishi.setVisibility(View.VISIBLE);
					mRefreshInterval = mSettingsPref.getRefreshTimeInterval();
					tv_shuaixintime.setText(mSettingsPref
							.getRefreshTimeInterval() + "");
					break;
				case 2: // 暂停
					break;
				}
			}
		}
	};
	SetThread setThread;
	private String newPos = "";
	private DecimalFormat df = new DecimalFormat("#.######"); // 保留6位小数
	private String mUserType;
	private String mUserId;
	private String mUserAndPwd;
	private UserPref mUserPref;
	/**
	 * Seconds left before the next timed fetch. refreshTimeRunnable counts it down, and
	 * RefreshLocationDesc resets it to mRefreshInterval + 1 after each fetch.
	 */
	int mRefreshcount = 30;

	/***
	 * 定位SDK监听函数
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public boolean isMyLoaction = true;
	UpdateLocationThread2 updateLocationThread2;
	GetGjycWzfxThread getGjycWzfxThread;
	private String mCity;
	/**
	 * Overspeed threshold choices shown in the list dialog. The picked string is copied verbatim
	 * into et_csbjfz.
	 */
	String[] csbj = new String[] { "60", "70", "80", "90", "100", "110",
			"120" };
	/**
	 * Eleven rows of four drawable ids, filled by initCarArray from consecutive resource ids.
	 */
	public static int[][] mCarIcon = new int[11][4]; // 存放图标资源id

	/**
	 * Index order matters to updateCarMark: 0 is used when there is no positioning, 1 when moving,
	 * 2 when stopped, and 3 when an alarm is set.
	 */
	public static int[] myCarIcon = new int[] { R.drawable.w_car_icon0,
			R.drawable.w_car_icon, R.drawable.w_car_icon2,
			R.drawable.w_car_icon3 };
	private boolean open_lukuang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PosOnlineApp) getApplication();


		setContentView(R.layout.activity_location_service);

		// initData must run first. initViews sizes its popups from width and inflates through
		// mInflater, and setupViews reads mSettingsPref; all three are set there.
		// initLocationClient comes after initMapView because it needs mBaiduMap.
		initData(savedInstanceState);
		// 初始化地图
		initMapView();

		initViews();

		setupViews();

		initLocationClient();

		/** 初始化我的位置标签 **/
		String[] car_info = { getString(R.string.my_cur_pos) };
		mMyPosMark = new Marker4(getResources()
				.getDrawable(R.drawable.kong_bg), this, car_info, mMapView);

		// Clearing the shared record here makes the following if-branch run on every creation. A
		// new ObjectData is built carrying only the saved object id, handler message 6 shows the
		// loading dialog, and UpdateLocationThread2 fetches the data and then sends message 7 to
		// close that dialog.
		mObject = null;

		if (mObject == null) {
			GlobalLog.D("mObject is null start Thread2");
			mObject = new ObjectData();

			if (mObjectId != null) {
				mObject.mObjectID = mObjectId;
			}
			handler.sendEmptyMessage(6);
			updateLocationThread2 = new UpdateLocationThread2();
			updateLocationThread2.start();
		} else {
			GlobalLog.D("mObject exsit start Thread1");
			init();
			// 弹框
			try {
				clat = Double.parseDouble(mObject.mLat);
				clon = Double.parseDouble(mObject.mLon);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A coordinate sum below 1.0 is treated as no fix. For example, "0" and "0", or
			// strings that failed to parse, leave both at 0 and show the invalid-location toast.
			if (clat + clon < 1.0) {
				Utils.showToast(R.string.device_location_invalid);
			}
		}

		// Asks the server for the track-hiding and sharing flags so handler message 11 can set the
		// two toolbar icons before the user touches them.
		getGjycWzfxThread = new GetGjycWzfxThread("get", "1", "", "", "");
		getGjycWzfxThread.start();

		IntentFilter intentFilter = new IntentFilter("android.intent.action.COMMAND");
		// Context.RECEIVER_NOT_EXPORTED exists from API 33. On those versions the receiver is
		// registered so that only broadcasts from this app reach it; older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);
		}

	}

	/**
	 * Chooses between two sources. A restored bundle means the process was reclaimed in the
	 * background, and the values saved by onSaveInstanceState are read back. Otherwise the user
	 * and object come from UserPref and the vehicle info from the launching intent. The saved
	 * vehicle info uses the key "mObject", while the intent uses "mObjectInfo".
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mInflater = getLayoutInflater();
		mResources = getResources();
		DisplayMetrics dm = mResources.getDisplayMetrics();
		width = dm.widthPixels;
		mUserPref = UserPref.getInstance();
		mSettingsPref = SettingsPref.getInstance();
		forwardIntent = new Intent();
		if (savedInstanceState != null) { // 切换到后台，内存优化回收页面后重新打开
			mUserType = savedInstanceState.getString("mUserType");
			mUserId = savedInstanceState.getString("mUserId");
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd");
			mObjectId = savedInstanceState.getString("mObjectId");
			mRefreshInterval = savedInstanceState.getInt("mRefreshInterval");
			mObjectInfo = (ObjectInfo) savedInstanceState
					.getSerializable("mObject");
		} else {
			mUserType = mUserPref.getUserType();
			mUserId = mUserPref.getUserID();
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mObjectId = mUserPref.getUserObjectid();
			mRefreshInterval = mSettingsPref.getRefreshTimeInterval();
			mObjectInfo = (ObjectInfo) (getIntent().getExtras()
					.getSerializable("mObjectInfo"));
		}
		// The countdown starts from whichever interval was just chosen, so a restored screen
		// continues with its saved interval.
		mRefreshcount = mRefreshInterval;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 切换到后台，内存优化后页面回收重新打开时保存用户和车辆对象
		outState.putInt("mRefreshInterval", mRefreshInterval);
		outState.putSerializable("mObject", mObjectInfo);
		outState.putString("mUserId", mUserId);
		outState.putString("mUserType", mUserType);
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * 初始化mapview
	 */
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// Starts at zoom 15 and hides the map's own zoom controls, because btn_fangda and
		// btn_suoxiao drive zooming. Rotation gestures are turned off, and this activity receives
		// marker and my-location clicks.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setOnMyLocationClickListener(this);
		mUiSettings.setRotateGesturesEnabled(false);
	}

	private void initViews() {
		setupActionBar();
		myAdressposView = mInflater.inflate(R.layout.explore_popview, null);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_zhiling = (Button) findViewById(R.id.btn_zhiling);
		btn_suoxiao = (Button) findViewById(R.id.btn_suoxiao);
		btn_fangda = (Button) findViewById(R.id.btn_fangda);
		iv_mapControll = (ImageView) findViewById(R.id.iv_mapControll);

		mbdhView = mInflater.inflate(R.layout.popview_navi, null);
		btn_jiache = (Button) mbdhView.findViewById(R.id.btn_jiache);
		btn_buxing = (Button) mbdhView.findViewById(R.id.btn_buxing);
		btn_gongjiao = (Button) mbdhView.findViewById(R.id.btn_gongjiao);
		btn_baidudaohang = (Button) mbdhView
				.findViewById(R.id.btn_baidu_auto_navi);
		btn_quxiao = (Button) mbdhView.findViewById(R.id.btn_quxiao);

		wzfxView = mInflater.inflate(R.layout.popview_loc_share, null);
		btn_ckxx = (Button) wzfxView.findViewById(R.id.btn_ckxx);
		cb_ckxx = (CheckBox) wzfxView.findViewById(R.id.cb_ckxx);
		btn_tjfz = (Button) wzfxView.findViewById(R.id.btn_tjfz);
		cb_tjfz = (CheckBox) wzfxView.findViewById(R.id.cb_tjfz);
		btn_share = (Button) wzfxView.findViewById(R.id.btn_share);
		btn_cancel = (Button) wzfxView.findViewById(R.id.btn_cancel);

		popview = mInflater.inflate(R.layout.map_controllview, null);
		iv_lukuang = (ImageView) findViewById(R.id.iv_lukuang);
		iv_gjyc = (ImageView) findViewById(R.id.iv_gjyc);
		iv_wzfx = (ImageView) findViewById(R.id.iv_wzfx);
		siv_3dtu = (ImageView) popview.findViewById(R.id.siv_3dtu);
		iv_weixingtu = (ImageView) popview.findViewById(R.id.iv_weixingtu);
		iv_pingmian = (ImageView) popview.findViewById(R.id.iv_pingmian);
		// The map-type popup spans the full screen width. Being focusable and outside-touchable,
		// it closes when the user taps elsewhere.
		pop = new PopupWindow(popview, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.mapPopview_anim);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		ll_jishi = (LinearLayout) findViewById(R.id.ll_jishi);
		tv_shuaixintime = (TextView) findViewById(R.id.tv_shuaixintime);

		iv_myloaction = (ImageView) findViewById(R.id.iv_myloaction);

		iv_zxwz = (ImageView) findViewById(R.id.zxwz);

		// 监听
		popJTview = mInflater.inflate(R.layout.monitor_dialog, null);
		et_llknum = (EditText) popJTview.findViewById(R.id.et_llknum);
		btn_jiantingkai = (Button) popJTview.findViewById(R.id.btn_jiantingkai);
		iv_yclose = (ImageView) popJTview.findViewById(R.id.iv_yclose);

		popJTWindow = new PopupWindow(this);
		// The command popups are 60 px narrower than the screen. The monitoring popup also has a
		// fixed height of 400 px, while the others wrap their content.
		popJTWindow = new PopupWindow(popJTview, width - 60, 400);
		popJTWindow.setAnimationStyle(R.style.MyPopwindowCenter);
		popJTWindow.setFocusable(true);
		popJTWindow.setOutsideTouchable(true);

		// 短信
		popDXview = mInflater.inflate(R.layout.right_duanxin_dialog, null);
		popDXWindow = new PopupWindow(popDXview, width - 60,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popDXWindow.setAnimationStyle(R.style.MyPopwindowCenter);
		popDXWindow.setFocusable(true);
		iv_DXclose = (ImageView) popDXview.findViewById(R.id.iv_dxclose);
		et_jhrnum = (EditText) popDXview.findViewById(R.id.et_jhrnum);
		btn_qrdx = (Button) popDXview.findViewById(R.id.btn_qrdx);

		// 超速报警
		popBJview = mInflater.inflate(R.layout.right_csbj_dialog, null);
		popBJWindow = new PopupWindow(popBJview, width - 60,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popBJWindow.setAnimationStyle(R.style.MyPopwindowCenter);
		popBJWindow.setFocusable(true);
		iv_BJclose = (ImageView) popBJview.findViewById(R.id.iv_BJclose);
		et_csbjfz = (EditText) popBJview.findViewById(R.id.et_csbjfz);
		btn_sd = (Button) popBJview.findViewById(R.id.btn_sd);
		btn_qrbj = (Button) popBJview.findViewById(R.id.btn_qrbj);

		// 里程校准
		popLCJZview = mInflater.inflate(R.layout.right_csbj_dialog, null);

		// Mileage calibration inflates its own copy of the overspeed layout, so its fields are
		// separate from et_csbjfz and btn_qrbj. Below, the title and note are replaced, the
		// threshold picker button and field are hidden, and the km field is shown instead.
		popLCJZWindow = new PopupWindow(popLCJZview, width - 60,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popLCJZWindow.setAnimationStyle(R.style.MyPopwindowCenter);
		popLCJZWindow.setFocusable(true);
		iv_LCJZclose = (ImageView) popLCJZview.findViewById(R.id.iv_BJclose);
		et_csbjfzLCJZ = (EditText) popLCJZview.findViewById(R.id.et_csbjfz);
		et_csbjfz_lcjz = (EditText) popLCJZview
				.findViewById(R.id.et_csbjfz_lcjz);
		btn_sdLCJZ = (Button) popLCJZview.findViewById(R.id.btn_sd);
		btn_qrbjLCJZ = (Button) popLCJZview.findViewById(R.id.btn_qrbj);

		((TextView) popLCJZview.findViewById(R.id.et_lcjz_title))
				.setText("里程校准");
		((TextView) popLCJZview.findViewById(R.id.et_lcjz_note))
				.setText("校准里程(km)");
		btn_sdLCJZ.setVisibility(View.INVISIBLE);
		et_csbjfz_lcjz.setVisibility(View.VISIBLE);
		et_csbjfzLCJZ.setVisibility(View.GONE);
		et_csbjfzLCJZ.endBatchEdit();

		iv_LCJZclose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popLCJZWindow.dismiss();
			}
		});

		btn_qrbjLCJZ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Confirming only echoes the entered km value in a toast and closes the popup; no
				// order is sent from here.
				String kmText = et_csbjfz_lcjz.getText().toString();
				Toast.makeText(mContext, "校准里程:" + kmText, Toast.LENGTH_SHORT)
						.show();

				popLCJZWindow.dismiss();

			}
		});

	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		// Replaces the default action bar content with a custom layout, titled 位置服务, with its
		// right-hand button hidden.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// 加载自定义导航栏布局
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("位置服务");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		// Activity-level click handler. Only the action bar's left button is handled, and it
		// closes the screen.
		switch (v.getId()) {
			case R.id.ab_menu_left_btn:
				finish();
				break;
			default:
				break;
		}
	}

	private void initWzfxDialog() {
		// The share dialog is built once and reused. Its window is 60 px narrower than the screen
		// and wraps its height, matching the navigation dialog in xcdh.
		if (wzfxbundler == null) {
			wzfxbundler = new Dialog(mContext, R.style.dialog);
			wzfxbundler.setContentView(wzfxView);
			Window dialogWindow = wzfxbundler.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width - 60; // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialogWindow.setAttributes(lp);
		}

		wzfxbundler.show();

	}

	private void initOffineMap() {
		mOffline = new MKOfflineMap();
		mOffline.init(new MKOfflineMapListener() {

			@Override
			public void onGetOfflineMapState(int type, int state) {
				// For download updates, the state value is passed to getUpdateInfo. New installs
				// and version notices are only logged.
				switch (type) {
					case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
						mOffline.getUpdateInfo(state);
					}

						break;
					case MKOfflineMap.TYPE_NEW_OFFLINE:
						// 有新离线地图安装
						Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
						break;
					case MKOfflineMap.TYPE_VER_UPDATE:
						// 版本更新提示
						Log.d("OfflineDemo", String.format("new offlinemap ver"));
						break;
				}
			}
		});
	}

	/**
	 * 刷新地图缩放控件状态
	 * 
	 * @param level
	 */
	public void refreshZoomButtonStatus(int level) {
		// Throws when the map view is absent. A level strictly between minZoomLevel and
		// maxZoomLevel re-enables both buttons. Reaching a bound disables only the button that
		// would go past it: level == maxZoomLevel greys out btn_fangda and leaves btn_suoxiao as
		// it was.
		if (mMapView == null) {
			throw new NullPointerException(
					"you can call setMapView(MapView mapView) at first");
		}
		if (level > minZoomLevel && level < maxZoomLevel) {
			if (btn_suoxiao.isEnabled() == false) {
				btn_suoxiao.setEnabled(true);
				btn_suoxiao.setBackgroundResource(R.drawable.btn_map_xiao_bg);
			}
			if (btn_fangda.isEnabled() == false) {
				btn_fangda.setEnabled(true);
				btn_fangda.setBackgroundResource(R.drawable.btn_map_da_bg);
			}
		} else if (level == minZoomLevel) {
			btn_suoxiao.setEnabled(false);
			btn_suoxiao.setBackgroundResource(R.drawable.map_xiao_disable);
		} else if (level == maxZoomLevel) {
			btn_fangda.setEnabled(false);
			btn_fangda.setBackgroundResource(R.drawable.map_da_disable);
		}
	}

	private void init() {
		// Six command labels. Slot 0 depends on the defence radius: an empty string, "0" or
		// unparsable text gives setup_defence, while a nonzero value such as "500" gives
		// cancel_defence. Slots 1 to 5 are fixed.
		mCommonds = new String[6];
		if (mObject != null) {
			if (mObject.mDefenseRadius.equals("")) {
				mCommonds[0] = Utils.getString(R.string.setup_defence);
			} else {
				int mDefenseRadius = 0;
				try {
					mDefenseRadius = Integer.parseInt(mObject.mDefenseRadius);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (mDefenseRadius == 0) {
					mCommonds[0] = Utils.getString(R.string.setup_defence);
				} else {
					mCommonds[0] = Utils.getString(R.string.cancel_defence);
				}
			}
		}
		mCommonds[1] = Utils.getString(R.string.single_call);
		mCommonds[2] = Utils.getString(R.string.pos_report);
		mCommonds[3] = Utils.getString(R.string.timing_pos_report);
		mCommonds[4] = Utils.getString(R.string.cancel_alarm);
		mCommonds[5] = Utils.getString(R.string.cutoff_oil_elec);

		// The tap handlers and overlay must exist before updateCarMark, because the CarMarker
		// built there receives mCarTapHandler.
		mMyPosOverlay = new MyPosOverlay(mResources, mMapView);
		mCarTapHandler = new CarTapHandler(mObject, mMapView, mPopupOverlay);
		mMyPosTapHandler = new MyPosTapHandler(mMapView, mMyPosOverlay);

		updateCarMark(mObject.mDirect);
		// initPopview must come before setCarValue. setCarValue writes into tv_gps, iv_gsm and
		// iv_power, which live inside popView.
		initPopview(false);

		initmyPosView();

		if (mCommonds[0].equals(Utils.getString(R.string.cancel_defence))) {
			mCarMark.showMark();
		} else {
			mCarMark.showMark();
		}
		setCarValue();
		if (mCarMark != null) {
			mCarMark.showInfo();
		}
	}

	private void setCarValue() {
		if (popView == null) {
			initPopview(false);
		}
		if (mObject != null) {

			yjbonum = mObject.SIM;
			// The SIM and guardian number are pre-filled into the monitoring and SMS popups so the
			// user edits the current values.
			et_llknum.setText(yjbonum);
			tv_gps.setText(mObject.GPSSignal);
			// split drops trailing empty strings, so a Num made only of commas, such as ",,",
			// yields an empty array; the length check keeps index 0 from failing then.
			if (mObject.Num.split(",").length > 0) {
				et_jhrnum.setText(mObject.Num.split(",")[0]);
			}
			// A missing, empty or "0" speed threshold shows 100 in the overspeed field instead.
			if (mObject.SpeedFZ != null && !mObject.SpeedFZ.equals("")
					&& !mObject.SpeedFZ.equals("0")) {
				et_csbjfz.setText(mObject.SpeedFZ);
			} else {
				et_csbjfz.setText("100");
			}
			// GSM level to icon. Empty or unparsable input stays 0 and, like 1, shows icon_gsm1.
			// Levels 2, 3 and 4 get their own icons, and anything else, such as 5 or a negative
			// number, shows icon_gsm5.
			int gsm = 0;
			if (!mObject.GSMSignal.equals("")) {
				try {
					gsm = Integer.parseInt(mObject.GSMSignal);

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (gsm == 0 || gsm == 1) {
				iv_gsm.setImageResource(R.drawable.icon_gsm1);
			} else if (gsm == 2) {
				iv_gsm.setImageResource(R.drawable.icon_gsm2);
			} else if (gsm == 3) {
				iv_gsm.setImageResource(R.drawable.icon_gsm3);
			} else if (gsm == 4) {
				iv_gsm.setImageResource(R.drawable.icon_gsm4);
			} else {
				iv_gsm.setImageResource(R.drawable.icon_gsm5);
			}

			// Voltage bands in steps of six: 0–6 → icon_power1, 7–12 → icon_power2, 13–18 →
			// icon_power3, 19–24 → icon_power4. For example, "15" shows icon_power3. Negative
			// values, values above 24 and the unparsable case all show icon_power5, except that an
			// empty or unparsable string stays 0 and lands in the first band.
			int power = 0;
			if (!mObject.Voltage.equals("")) {
				try {
					power = Integer.parseInt(mObject.Voltage);

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (power >= 0 && power <= 6) {
				iv_power.setImageResource(R.drawable.icon_power1);
			} else if (power > 6 && power <= 12) {
				iv_power.setImageResource(R.drawable.icon_power2);
			} else if (power > 12 && power <= 18) {
				iv_power.setImageResource(R.drawable.icon_power3);
			} else if (power > 18 && power <= 24) {
				iv_power.setImageResource(R.drawable.icon_power4);
			} else {
				iv_power.setImageResource(R.drawable.icon_power5);
			}

		}

	}

	private void setupViews() {

		// Only the icons and mSatellite follow the preference here. The map type itself is applied
		// in onResume, which repeats this block and also calls setMapType.
		boolean autoStart = mSettingsPref.isMapSatellite();
		if (autoStart) {
			iv_pingmian
					.setImageResource(R.drawable.main_map_mode_plain_normal);
			iv_weixingtu
					.setImageResource(R.drawable.main_map_mode_satellite_selected);
			siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_normal);
			mSatellite = true;

		} else {
			iv_pingmian
					.setImageResource(R.drawable.main_map_mode_plain_selected);
			iv_weixingtu
					.setImageResource(R.drawable.main_map_mode_satellite_normal);
			mSatellite = false;
			siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_normal);
		}

		btn_suoxiao.setOnClickListener(onClickListener);
		btn_fangda.setOnClickListener(onClickListener);
		btn_menu.setOnClickListener(onClickListener);
		btn_zhiling.setOnClickListener(onClickListener);

		// The three map-type icons have their own listeners, and each closes the popup after
		// switching, so the shared onClickListener never sees siv_3dtu.
		siv_3dtu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				set3DMap();
				pop.dismiss();
			}

		});

		iv_gjyc.setOnClickListener(onClickListener);
		iv_wzfx.setOnClickListener(onClickListener);
		btn_ckxx.setOnClickListener(wzfxclick);
		btn_tjfz.setOnClickListener(wzfxclick);
		btn_share.setOnClickListener(wzfxclick);
		btn_cancel.setOnClickListener(wzfxclick);

		iv_weixingtu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSatelliteMap();
				pop.dismiss();
			}
		});
		iv_pingmian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setNormalMap();
				pop.dismiss();
			}
		});

		iv_lukuang.setOnClickListener(onClickListener);
		// Opens the map-type popup below the control icon, and only when it is not already
		// showing.
		iv_mapControll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!pop.isShowing()) {
					pop.showAsDropDown(v, 0, 0);
				}

			}
		});

		// Touches that reach the popup's content view itself, outside the mode icons that handle
		// their own clicks, close the popup and are consumed.
		pop.getContentView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				return true;
			}
		});

		// Centres on the car, then refreshes the car's info window so it shows beside the marker.
		iv_zxwz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToCarPosition();
				if (mCarMark != null) {
					mCarMark.infoWindowRefresh();
				}
			}
		});

		// Builds the my-location bubble if needed, centres on the last fix, then shows the bubble.
		// showMyLocationView does nothing until a fix has set mMylocLatLng.
		iv_myloaction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toMyLocation();
				showMyLocationView();
			}
		});

		popJTWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popJTWindow.isShowing()) {
					popJTWindow.dismiss();
				}
				return true;
			}
		});

		initmSearch();

		// One listener instance serves all buttons of the monitoring, SMS and overspeed popups and
		// dispatches on view id.
		BMenuOnClickListner bClickListner = new BMenuOnClickListner();

		btn_jiantingkai.setOnClickListener(bClickListner);
		iv_yclose.setOnClickListener(bClickListner);

		iv_BJclose.setOnClickListener(bClickListner);
		btn_qrbj.setOnClickListener(bClickListner);
		btn_sd.setOnClickListener(bClickListner);
		et_csbjfz.setOnClickListener(bClickListner);
		iv_DXclose.setOnClickListener(bClickListner);
		btn_qrdx.setOnClickListener(bClickListner);

	}

	private void initPopview(boolean show) {

		// Each call inflates a fresh popView and rebinds every field to it. Values written earlier
		// through tv_gps, iv_gsm or iv_power stay on the old views.
		popView = mInflater.inflate(R.layout.popview, null);
		popView.setVisibility(View.INVISIBLE);
		car_name = (TextView) popView.findViewById(R.id.car_name);
		car_times = (TextView) popView.findViewById(R.id.car_times_info);
		car_speed_info = (TextView) popView.findViewById(R.id.car_speed_info);
		car_meliage_info = (TextView) popView
				.findViewById(R.id.car_meliage_info);
		iv_shebeiinfo = (ImageView) popView.findViewById(R.id.iv_shebeiinfo);
		my_progressBar = (ProgressBar) popView.findViewById(R.id.my_progressBar);
		car_location = (TextView) popView.findViewById(R.id.car_location_info);
		tv_gps = (TextView) popView.findViewById(R.id.tv_gps);
		iv_gsm = (ImageView) popView.findViewById(R.id.iv_gsm);
		iv_gps = (ImageView) popView.findViewById(R.id.iv_gps);
		iv_power = (ImageView) popView.findViewById(R.id.iv_power);

	}

	private void initmyPosView() {
		myAdressposView.setVisibility(View.GONE);
	}

	private void initMyLocationView() {

		// Inflated once. The search button opens AroundSearchActivity with locationtype 2, centred
		// on the phone's last fix, and the route button opens the navigation chooser.
		if (myposView == null) {
			myposView = mInflater.inflate(R.layout.mylocation_popview, null);
			tv_pop_content = (TextView) myposView
					.findViewById(R.id.tv_pop_content);
			myposView.findViewById(R.id.btn_pop_search).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									AroundSearchActivity.class);
							intent.putExtra("locationtype", 2);
							putCenter(intent, mMylocLatLng);
							startActivity(intent);

						}
					});

			myposView.findViewById(R.id.btn_pop_rout).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							xcdh();
						}
					});

			myposView.setVisibility(View.GONE);
		}

	}

	public void dismissMyLocationView() {
		// hideInfoWindow removes whichever info window the map is showing, not only the
		// my-location one.
		mBaiduMap.hideInfoWindow();
		isMyLocationShow = false;
	}

	public void showMyLocationView() {
		// Needs both the inflated view and a first location fix. The car's info window is closed
		// first, and the bubble sits 20 px above the point.
		if (myposView != null && mMylocLatLng != null) {
			myposView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			myLoactionInfoWindow = new InfoWindow(myposView, mMylocLatLng, -20);
			tv_pop_content.setText("我的位置");
			if (mCarMark != null) {
				mCarMark.dismiss();
			}

			mBaiduMap.showInfoWindow(myLoactionInfoWindow);
			isMyLocationShow = true;
		}
	}

	private void toMyCarLocation() {
		// isFirstLoadCar is set to true just before it is tested, so this always starts a one-shot
		// UpdateLocationThread1. On success, mUpdateHanlder message 1 redraws the car through
		// initCarView.
		isMyLoaction = true;

		if (myposView != null) {
			myposView.setVisibility(View.GONE);
		}
		if (myAdressposView != null
				&& myAdressposView.getVisibility() == View.VISIBLE) {
			myAdressposView.setVisibility(View.GONE);
		}

		if (overlay != null) {

		}

		isFirstLoadCar = true;
		if (isFirstLoadCar) {
			tv_shuaixintime.setText(mRefreshInterval + "");
			updateLocationThread1 = new UpdateLocationThread1();
			updateLocationThread1.start();
		} else {
			updateLocationThread2 = new UpdateLocationThread2();
			updateLocationThread2.start();
		}

	}

	private void toMyLocation() {
		// Clears isMyLoaction, makes sure the my-location bubble exists, then centres on the
		// phone.
		isMyLoaction = false;
		initMyLocationView();
		moveToMyPosition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		MobclickAgent.onPause(this);

		// Stopping the countdown here, together with mResumed = false, also stops an in-flight
		// RefreshLocationDesc from rescheduling it in onPostExecute.
		mRefreshTimeHandler.removeCallbacks(refreshTimeRunnable);
		mResumed = false;
		Log.d("tag", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mMapView != null) {
			mMapView.onResume();
		}

		mResumed = true;
		// The countdown starts one second after the screen becomes visible again, continuing from
		// the current mRefreshcount.
		mRefreshTimeHandler.postDelayed(refreshTimeRunnable, 1000);
		Log.d("tag", "onResume");
		MobclickAgent.onResume(this);

		boolean autoStart = mSettingsPref.isMapSatellite();
		if (autoStart) {
			iv_pingmian
					.setImageResource(R.drawable.main_map_mode_plain_normal);
			iv_weixingtu
					.setImageResource(R.drawable.main_map_mode_satellite_selected);
			siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_normal);
			mSatellite = true;
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		} else {
			iv_pingmian
					.setImageResource(R.drawable.main_map_mode_plain_selected);
			iv_weixingtu
					.setImageResource(R.drawable.main_map_mode_satellite_normal);
			mSatellite = false;
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_normal);
		}
		// If the shared record has been cleared while the screen was away, the user is sent to log
		// in and this screen closes.
		if (mObject == null) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 更新车辆的定位图标
	 * 
	 * @param direct
	 */
	private void updateCarMark(String direct) {

		// An empty or unparsable alarm value counts as 0, which means no alarm.
		int isAlarm = 0;
		try {
			isAlarm = Integer.parseInt(mObject.misAlarm);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		Bitmap temp = BitmapFactory.decodeResource(mResources,
				R.drawable.w_car_icon);
		int transType = 0;
		float speed = 0;
		// Any parse failure leaves transType and speed at 0, so the "no positioning" icon is
		// chosen. Order decides precedence: no positioning beats alarm, alarm beats moving. For
		// example, transType 1, alarm 0 and speed 35.5 picks myCarIcon[1]; the same with alarm 2
		// picks myCarIcon[3].
		try {
			try {
				transType = Integer.parseInt(mObject.mTransType);
				speed = Float.parseFloat(mObject.mSpeed);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (transType == 0) { // 没有GPS和定位
				temp = BitmapFactory.decodeResource(mResources, myCarIcon[0]);
			} else if (isAlarm > 0) { // 报警
				temp = BitmapFactory.decodeResource(mResources, myCarIcon[3]);

			} else if (speed > 0) { // 行驶
				temp = BitmapFactory.decodeResource(mResources, myCarIcon[1]);
			} else { // 停车
				temp = BitmapFactory.decodeResource(mResources, myCarIcon[2]);
			}
		} catch (NumberFormatException e) {
			temp = BitmapFactory.decodeResource(mResources,
					MainActivity.mCarIcon[4][0]);
			e.printStackTrace();
		}

		// The icon is rotated by the heading in degrees. An unparsable direct leaves the matrix as
		// identity and the icon upright.
		Matrix m = new Matrix();
		try {
			m.postRotate(Float.parseFloat(direct));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The previous rotated bitmap is recycled before being replaced, since each refresh
		// decodes a new one.
		if (null != mCarBitmap) {
			if (!mCarBitmap.isRecycled()) {
				mCarBitmap.recycle();
			}
		}
		if (temp != null) {
			mCarBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), m, false);
		}
		// Bitmap.createBitmap may hand back the source bitmap itself, for example with an identity
		// matrix over the full size. In that case temp is the live bitmap and must not be
		// recycled.
		if (temp != mCarBitmap) {
			temp.recycle();
		}
		DecimalFormat df = new DecimalFormat("#.##");

		mCarDrawable = new BitmapDrawable(mCarBitmap);
		// Without an alarm description, the status line uses getGPSFlag(). With one, the alarm
		// text is prefixed and the raw mGPSFlag field is used. Both arrays hold name, status, GPS
		// time, receive time, speed, lon, lat and mileage in that order.
		if (mObject.mAlarmDesc.equals("")) {
			if (!"".equals(mObject.mMileage)) {
				try {
					double mileage = Double.parseDouble(mObject.mMileage);
					df.format(mileage);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			String[] car_info = {
					mObject.mObjectName,
					mObject.mStatusDes.replaceFirst(",", "") + " ",
					mObject.mGPSTime + ", " + mObject.getGPSFlag(),
					mObject.mRcvTime + "," + getString(R.string.locate) + ":"
							+ mObject.getGPSFlag(), mObject.mSpeed + " km/h",
					mObject.mLon, mObject.mLat, mObject.mMileage };

			if (null != mCarBitmap) {
				mCarMark = new CarMarker(mCarBitmap, mCarTapHandler, this,
						car_info, mMapView);
			}
		} else {
			if (!"".equals(mObject.mMileage)) {
				try {
					double mileage = Double.parseDouble(mObject.mMileage);
					df.format(mileage);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

			String[] car_info = {
					mObject.mObjectName,
					mObject.mAlarmDesc + " " + mObject.mStatusDes,
					mObject.mGPSTime + "," + mObject.mGPSFlag,
					mObject.mRcvTime + "," + getString(R.string.locate) + ":"
							+ mObject.mGPSFlag, mObject.mSpeed + " km/h",
					mObject.mLon, mObject.mLat, mObject.mMileage };

			if (null != mCarBitmap) {
				mCarMark = new CarMarker(mCarBitmap, mCarTapHandler, this,
						car_info, mMapView);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map's location layer and the client are stopped here. isLocationClientStop then
		// makes MyLocationListenner drop any fix that still arrives.
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient.stop();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mLocClient != null) {
			mLocClient.stop();
		}
		isLocationClientStop = true;

		// Clears the static list state of the list screens so they reload from their first page
		// next time.
		MyAttentionListActivity.sCurPage = 0;
		MyAttentionListActivity.sArrayList = null;
		MyAttentionListActivity.objectCountAttentionlist = null;
		MyAttentionListActivity.sMaxCount = 0;

		ObjectListActivity.mListItem = null;
		ObjectListActivity.objectlist = null;

		// Stores the last viewed object id in the "user" preferences, under a key built from the
		// stored user type. Type "1" (the default) prefixes "USERID", and type "2" prefixes
		// "mUserObjectId", e.g. "u7_USEROBJECTID".
		if (mObject != null) {

			SharedPreferences sp = PosOnlineApp.pThis
					.getSharedPreferences("user", 0);
			SharedPreferences.Editor editor = sp.edit();
			if (!mObject.mObjectID.equals("")) {

				String usertype = sp.getString("usertype", "1");
				String objectidKey = "";
				if (usertype.equals("1")) {
					String pre_userid = sp.getString("USERID", "");
					objectidKey = pre_userid + "_" + "USEROBJECTID";
				} else if (usertype.equals("2")) {
					String mUserObjectId = sp.getString("mUserObjectId", "");
					objectidKey = mUserObjectId + "_" + "USEROBJECTID";
				}

				editor.putString(objectidKey, mObject.mObjectID);
				editor.commit();
			}
		}
	}

	private void initCarView() {
		if (mObject != null) {
			// Any flag containing "30" becomes "[GPS]"; everything else becomes the base-station
			// label. The field is overwritten in place, so this expects the raw flag from a fresh
			// fetch: a second pass over the same data no longer finds "30".
			if (mObject.mGPSFlag.contains("30")) { // [GPS]
				mObject.mGPSFlag = "[GPS]";
			} else { // [基站]
				mObject.mGPSFlag = Utils.getString(R.string.base_station);
			}
			updateCarMark(mObject.mDirect);

			mCarMark.showMark();

			// A positive defence radius draws the circle and connecting line. Zero or unparsable
			// text hides them.
			int radius = 0;
			try {
				radius = Integer.parseInt(mObject.mDefenseRadius);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (radius > 0) {
				addCustomElementsDemo(radius);

			} else {
				removeCustomElements();

			}
			setCarValue();
			mCarMark.showInfo();

		}

	}

	/**
	 * 车辆图标移到中心位置
	 */
	public void moveToCarPosition() {
		// Nothing moves when CreatefromString returns null for the stored coordinate strings.
		LatLng latlng = LatlngFactory.CreatefromString(mObject.mLat,
				mObject.mLon);
		if (latlng != null) {
			moveTo(latlng);
		}
	}

	public void moveToMyPosition() {
		// Reads the data last given to setMyLocationData by MyLocationListenner. Before the first
		// fix it is null and only a log line is written.
		MyLocationData laotion = mBaiduMap.getLocationData();
		if (laotion != null) {
			moveTo(new LatLng(laotion.latitude, laotion.longitude));
		} else {
			GlobalLog.D("my laotion is null");
		}
	}

	public void moveTo(LatLng latlng) {
		if (latlng != null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1 and 3 carry a chosen place name. A non-empty name shows the loading
		// dialog; code 1 clears isMyLoaction and code 3 sets it.
		if (requestCode == 1 && resultCode == 1) {
			isPoisearch = true;
			// 目的地
			String poiname = data.getExtras().getString("POINAME");

			if (!"".equals(poiname)) {
				poiDialog = ProgressDialog.show(LocationServiceActivity.this,
						null, getString(R.string.loading_data), true, true);
				poiDialog.setCanceledOnTouchOutside(false);
				isMyLoaction = false;
			}
		} else if (requestCode == 3 && resultCode == 1) {
			isPoisearch = true;
			// 目的地
			String poiname = data.getExtras().getString("POINAME");

			if (!"".equals(poiname)) {
				poiDialog = ProgressDialog.show(LocationServiceActivity.this,
						null, getString(R.string.loading_data), true, true);
				poiDialog.setCanceledOnTouchOutside(false);

				isMyLoaction = true;
			}
		} else if (requestCode == 2 && resultCode == 0) {
			if (ObjectListActivityGroup.isClickList) {
				updateCarView();
			}
		} else if (requestCode == REQUSTCARZBSS && resultCode == -1) {
			toMyCarLocation();
		}
	}

	private void updateCarView() {
		if (mCarMark != null) {
			// Clears the mark's cached address text before a new fetch, so the next display does
			// not reuse the old text.
			mCarMark.newPos = "";
		}
		if (myAdressposView != null
				&& myAdressposView.getVisibility() == View.VISIBLE) {
			myAdressposView.setVisibility(View.GONE);
		}

		if (overlay != null) {

		}

		// Both branches do the same thing: show handler's loading dialog (message 6) and start
		// UpdateLocationThread2, whose message 7 closes it.
		isFirstLoadCar = true;

		if (isFirstLoadCar) {
			handler.sendEmptyMessage(6);
			updateLocationThread2 = new UpdateLocationThread2();
			updateLocationThread2.start();
		} else {
			handler.sendEmptyMessage(6);
			updateLocationThread2 = new UpdateLocationThread2();
			updateLocationThread2.start();
		}

	}

	private void initmSearch() {
	}

	/**
	 * 设置为普通地图
	 */
	private void setNormalMap() {
		if (mBaiduMap.getMapType() != BaiduMap.MAP_TYPE_NORMAL) {

			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		}
		// Resets any 3D tilt to a flat view while keeping the current centre and zoom.
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus())
				.overlook(0f).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);

		iv_pingmian.setImageResource(R.drawable.main_map_mode_plain_selected);
		iv_weixingtu
				.setImageResource(R.drawable.main_map_mode_satellite_normal);
		siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_normal);
	}

	/**
	 * 设置为卫星地图
	 */
	private void setSatelliteMap() {
		if (mBaiduMap.getMapType() != BaiduMap.MAP_TYPE_SATELLITE) {

			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

		}
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus())
				.overlook(0f).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);

		iv_pingmian.setImageResource(R.drawable.main_map_mode_plain_normal);
		iv_weixingtu
				.setImageResource(R.drawable.main_map_mode_satellite_selected);
		siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_normal);
	}

	/**
	 * 设置为3d地图
	 */
	private void set3DMap() {
		if (mBaiduMap.getMapType() != BaiduMap.MAP_TYPE_NORMAL) {

			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		}
		MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus())
				.overlook(-40f).zoom(18f).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u);

		iv_pingmian.setImageResource(R.drawable.main_map_mode_plain_normal);
		iv_weixingtu
				.setImageResource(R.drawable.main_map_mode_satellite_normal);
		siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_selected);
	}

	/**
	 * 缩小地图
	 */
	private void zoomIn() {

		// Lowers the zoom level by one, so the map shows a wider area; for example, 16 becomes 15.
		// btn_suoxiao calls this.
		perfomZoom(mBaiduMap.getMapStatus().zoom - 1);

	}

	/**
	 * 放大地图
	 */
	private void zoomOut() {
		// Raises the zoom level by one; for example, 15 becomes 16. btn_fangda calls this.
		float zoom = mBaiduMap.getMapStatus().zoom;
		perfomZoom(zoom + 1);
	}

	private void perfomZoom(float zoom) {
		try {
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoom);
			mBaiduMap.animateMapStatus(u);
		} catch (NumberFormatException e) {

			Toast.makeText(LocationServiceActivity.this, "请输入正确的缩放级别",
					Toast.LENGTH_SHORT).show();

		}

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || isLocationClientStop)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Kept in a static field so the my-location bubble, route planning and nearby search
			// all read the same last fix.
			mMylocLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			if (isRequest || isFirstLoc) {
				isRequest = false;

			}

			// Only a non-empty city replaces mCity, so a fix without city data keeps the previous
			// value for route planning.
			if (location.getCity() != null && !location.getCity().equals("")) {
				mCity = location.getCity();
			}
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * isRequest and isFirstLoc are cleared after the first fix. isLocationClientStop is set once,
	 * in onDestroy.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	boolean isLocationClientStop = false;
	LocationClient mLocClient;

	private void initLocationClient() {
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Requests GPS and bd09ll coordinates with a fix every 10 * 1000 ms = 10 s. The location
		// layer uses NORMAL mode with direction shown and the default icon, since null is passed.
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10 * 1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

	}

	/**
	 * 地图zoom
	 */
	private int minZoomLevel;
	private int maxZoomLevel;

	/**
	 * 初始化自带图标
	 */
	public static void initCarArray() {
		// Rows 0 to 9 take forty consecutive ids starting at c00, four per row, and row 10 takes
		// four starting at cc00. For example, mCarIcon[2][1] = c00 + 9. The scheme relies on those
		// drawables having consecutive ids.
		int resource = R.drawable.c00;
		for (int i = 0; i < 11; i++) {
			if (i == 10) {
				int res = R.drawable.cc00;
				for (int j = 0; j < 4; j++) {
					mCarIcon[i][j] = res++;
				}
			} else {
				for (int j = 0; j < 4; j++) {
					mCarIcon[i][j] = resource++;
				}
			}
		}
	}

	private View mbdhView;
	Dialog bundler;

	public void xcdh() {
		// Nothing opens without a vehicle record. Listeners are rebound on every call, while the
		// dialog is built once, 60 px narrower than the screen, and reused.
		if (mObject != null) {
			btn_jiache.setOnClickListener(mbdhclick);
			btn_buxing.setOnClickListener(mbdhclick);
			btn_gongjiao.setOnClickListener(mbdhclick);
			btn_baidudaohang.setOnClickListener(mbdhclick);
			btn_quxiao.setOnClickListener(mbdhclick);
			if (bundler == null) {
			bundler = new Dialog(mContext, R.style.dialog);
			bundler.setContentView(mbdhView);
			Window dialogWindow = bundler.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = width - 60; // 宽度
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialogWindow.setAttributes(lp);
			}
			bundler.show();
		}
	}

	private void gjsz() {
		// Reuses the shared forwardIntent, replacing its target class and vehicle extra each time.
		forwardIntent.setClass(mContext, AdvancedSettingsActivity.class);
		forwardIntent.putExtra("mObjectInfo", mObjectInfo);
		startActivity(forwardIntent);
	}

	private void zbss() {
		Intent intent = new Intent(mContext, AroundSearchActivity.class);
		// locationtype 1 centres the nearby search on the car, while the my-location bubble sends
		// 2 with the phone's fix.
		intent.putExtra("locationtype", 1);
		putCenter(intent, LatlngFactory.CreatefromString(mObject.mLat, mObject.mLon));
		startActivity(intent);
	}

	/** Hands the search's start on as the int "lat"/"lon" extras (degrees × 1,000,000) that 周边 passes to its saved places. */
	private static void putCenter(Intent intent, LatLng p) {
		// A null point adds no extras at all. For example, latitude 39.908712 becomes
		// Math.round(39908712.0) = 39908712. Since |latitude| ≤ 90 and |longitude| ≤ 180, the
		// products stay well inside int range.
		if (p != null) {
			intent.putExtra("lat", (int) Math.round(p.latitude * 1e6));
			intent.putExtra("lon", (int) Math.round(p.longitude * 1e6));
		}
	}

	OnClickListener mbdhclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Driving, walking and transit each open a cancellable "planning route" dialog.
			// Walking also looks up an address for the car's coordinates and toasts a failure when
			// that address or mCity is empty. Transit checks only mCity. Every choice, including
			// the Baidu app option, closes the chooser afterwards.
			switch (v.getId()) {
				case R.id.btn_jiache:
					poiDialog = ProgressDialog.show(LocationServiceActivity.this,
							null, getString(R.string.planning_route), true, true);
					poiDialog.setCanceledOnTouchOutside(true);
					break;
				case R.id.btn_buxing:
					poiDialog = ProgressDialog.show(LocationServiceActivity.this,
							null, getString(R.string.planning_route), true, true);
					poiDialog.setCanceledOnTouchOutside(true);

					String mCity = LocationServiceActivity.this.mCity;
					String mStartPoint = Network2.getAddressByLatLngDB(Double
							.parseDouble(LocationServiceActivity.mObject.mLat),
							Double.parseDouble(LocationServiceActivity.mObject.mLon));

					if ("".equals(mCity) || "".equals(mStartPoint)) {
						Toast.makeText(mContext,
								getString(R.string.planning_route_failed),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_gongjiao:
					poiDialog = ProgressDialog.show(LocationServiceActivity.this,
							null, getString(R.string.planning_route), true, true);
					poiDialog.setCanceledOnTouchOutside(true);

					String mCity1 = LocationServiceActivity.this.mCity;
					if ("".equals(mCity1)) {
						Toast.makeText(mContext,
								getString(R.string.planning_route_failed),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_baidu_auto_navi:
					startNavi(null);
					break;

				default:
					break;
			}
			if (bundler != null) {
				bundler.dismiss();
			}
		}
	};

	public void addCustomElementsDemo(int howlong) {

		// The radius is read from mObject.getDefenseRadius(). The circle is centred on the stored
		// defence point (mDeLat, mDeLon), not on the car. It is created once, and later calls
		// change only its radius and visibility.
		int radius = mObject.getDefenseRadius();

		if (radius > 0) {
			LatLng carlat = LatlngFactory.CreatefromString(mObject.mDeLat,
					mObject.mDeLon);
			if (carlat != null) {

				if (mCarCirle == null) {
					CircleOptions ooCircle = new CircleOptions()
							.fillColor(0x5511BB11).center(carlat)
							.stroke(new Stroke(1, 0x5511BB11))
							.radius(radius);
					mCarCirle = (Circle) mBaiduMap.addOverlay(ooCircle);
				}
				mCarCirle.setRadius(radius);
				mCarCirle.setVisible(true);

				// Draws a line from the defence centre to the car's current position, so the
				// distance between them is visible.
				addLineElements(carlat,
						LatlngFactory.CreatefromString(mObject.mLat, mObject.mLon));

			}
		} else {
			removeCustomElements();
		}
	}

	/**
	 * 在地图上画出两点之间的连线
	 */
	public OverlayOptions addLineElements(LatLng pt1, LatLng pt2) {
		// Returns null and leaves any existing line in place when either point is missing.
		// Otherwise the old line is removed first, so at most one line is drawn.
		OverlayOptions ooPolyline = null;
		if (pt1 != null && pt2 != null) {
			if (mLine != null) {
				mLine.remove();
			}
			List<LatLng> points = new ArrayList<LatLng>();
			points.add(pt1);
			points.add(pt2);
			ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000)
					.points(points);
			mLine = mBaiduMap.addOverlay(ooPolyline);
		}
		return ooPolyline;
	}

	/**
	 * 隐藏设防圆圈并删除连线
	 */
	public void removeCustomElements() {
		// The circle is only hidden so addCustomElementsDemo can reuse it, while the line is
		// removed from the map.
		if (mCarCirle != null) {
			mCarCirle.setVisible(false);
		}
		if (mLine != null) {
			mLine.remove();
		}
	}

	public static void startNavi(Context context, LatLng pt1, LatLng pt2) {

		// 构建 导航参数
		NaviPara para = new NaviPara();
		// Opens the Baidu Maps app with fixed start and end labels. If the app is missing or too
		// old, BaiduMapAppNotSupportNaviException leads to a dialog offering getLatestBaiduMapApp.
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束";

		try {

			BaiduMapNavigation.openBaiduMapNavi(para, context);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BaiduMapNavigation.getLatestBaiduMapApp(context);
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			builder.create().show();

		}
	}

	public void startNavi(View view) {
		if (mBaiduMap != null) {
			// Callers pass a null view. Navigation runs from the phone's last fix to the car's
			// stored position, and nothing happens before the first fix.
			MyLocationData mylocation = mBaiduMap.getLocationData();
			if (mylocation != null) {
				LatLng pt1 = LatlngFactory.CreatefromDouble(mylocation.latitude,
						mylocation.longitude);
				LatLng pt2 = LatlngFactory.CreatefromString(mObject.mLat,
						mObject.mLon);
				// 构建 导航参数
				NaviPara para = new NaviPara();
				para.startPoint = pt1;
				para.startName = "从这里开始";
				para.endPoint = pt2;
				para.endName = "到这里结束";

				try {

					BaiduMapNavigation.openBaiduMapNavi(para, this);

				} catch (BaiduMapAppNotSupportNaviException e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LocationServiceActivity.this);
					builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									BaiduMapNavigation
											.getLatestBaiduMapApp(LocationServiceActivity.this);
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});

					builder.create().show();

				}

			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Tapping the car marker toggles its info window. Returning true consumes every marker
		// click, so the map does nothing further with it.
		if (marker.equals(mCarMarker)) {

			if (mCarMark.isShowing()) {
				mCarMark.dismiss();
			} else {
				mCarMark.infoWindowRefresh();
			}

		}
		return true;

	}

	/** 接收菜单指令的广播 **/
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without extras is ignored. A bundle without "order" reads as 0, which
			// matches no branch.
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			if (bundle.getInt("order") == 1) {
				startNavi(null);
			} else if (bundle.getInt("order") == 2) {
				startActivity(new Intent(mContext, PlayBackTrackActivity.class));
			} else if (bundle.getInt("order") == 3) {
				gjsz();
			} else if (bundle.getInt("order") == 4) {
				// 监听
				if (mObject.JT.equals("1")) {
					setThread = new SetThread(mObject.mObjectID, "JT", "0");
					setThread.start();
				} else {
					popJTWindow.showAtLocation(btn_zhiling, Gravity.CENTER, 0,
							0);
					et_llknum.setText(mObject.SIM);
				}

			} else if (bundle.getInt("order") == 5) {
				// 设置启动防线
				int banjin = 0;
				try {
					// Order 5, defence: a positive radius sends MG with "0,,1,0,3". SetThread then
					// sees value[0] "0" and reports through mHandler message 7, which on success
					// hides the circle and refetches. A zero or unparsable radius opens
					// FastSetGuardActivity for a result instead.
					banjin = Integer.parseInt(mObject.mDefenseRadius);
					if (banjin > 0) {
						setThread = new SetThread(mObject.mObjectID, "MG",
								"0" + "," + "" + "," + "1" + "," + "0" + ","
										+ "3");
						setThread.start();
					} else {

						Intent sfIntent = new Intent(mContext,
								FastSetGuardActivity.class);
						sfIntent.putExtra("mObjectInfo", mObjectInfo);
						startActivityForResult(sfIntent, REQUSTCARZBSS);
					}
				} catch (NumberFormatException e) {
					Intent sfIntent = new Intent(mContext,
							FastSetGuardActivity.class);
					sfIntent.putExtra("mObjectInfo", mObjectInfo);
					startActivityForResult(sfIntent, REQUSTCARZBSS);
					e.printStackTrace();
				}

			} else if (bundle.getInt("order") == 20) {
				// 主动刷新车辆位置信息
				updateCarView();
			} else if (bundle.getInt("order") == 7) {
				// 电子围栏
				goIntent = new Intent(mContext, ElectronicFenceActivity.class);
				goIntent.putExtra("mObjectInfo", mObjectInfo);
				startActivity(goIntent);
			} else if (bundle.getInt("order") == 8) {
				// 周边搜索
				zbss();
			} else if (bundle.getInt("order") == 9) {

				startActivity(new Intent(mContext,
						StatisticalReportActivity.class));
			} else if (bundle.getInt("order") == 10) {
				startActivity(new Intent(mContext, OfflineMapActivity.class));
			} else if (bundle.getInt("order") == 11) {
				// 行程记录
				Intent xcjl = new Intent(mContext, TravelRecordsActivity.class);
				xcjl.putExtra("ObjectName", mObjectInfo.getCphm());
				xcjl.putExtra("ShowInMap", false);
				startActivity(xcjl);
			} else if (bundle.getInt("order") == 13) {
				// 超速报警
				try {
					// Order 13, overspeed: a stored threshold of 40 or more sends AH6 "0"
					// directly. A lower or unparsable threshold opens the threshold popup.
					if (Integer.parseInt((mObject.SpeedFZ)) >= 40) {
						setThread = new SetThread(mObject.mObjectID, "AH6", "0");
						setThread.start();
					} else {

						popBJWindow.showAtLocation(btn_zhiling, Gravity.CENTER,
								0, 0);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					popBJWindow.showAtLocation(btn_zhiling, Gravity.CENTER, 0,
							0);
				}

			} else if (bundle.getInt("order") == 14) {
				// 短信告警

				if (mObject.close.equals("1")) {
					popDXWindow.showAtLocation(btn_zhiling, Gravity.CENTER, 0,
							0);
					et_jhrnum.setText(mObject.Num.split(",")[0]);
				} else {
					setThread = new SetThread(mObject.mObjectID, "CLOSE", "1");
					setThread.start();
				}

			} else if (bundle.getInt("order") == 15) {

			} else if (bundle.getInt("order") == 16) {
				forwardIntent = new Intent(mContext, ParamQueryActivity.class);
				forwardIntent.putExtra("mObjectId", mObject.mObjectID);
				forwardIntent.putExtra("mUserType", mUserType);
				startActivity(forwardIntent);

			} else if (bundle.getInt("order") == 17) {

				popLCJZWindow.showAtLocation(btn_zhiling, Gravity.CENTER, 0, 0);

			}

		}
	};

	OnClickListener wzfxclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The two text buttons toggle their checkboxes. Share sends opt "1", VehPosFlag "1"
			// and each checkbox as "1" or "0".
			switch (v.getId()) {
			case R.id.btn_ckxx:
				if (cb_ckxx.isChecked()) {
					cb_ckxx.setChecked(false);
				} else {
					cb_ckxx.setChecked(true);
				}
				break;
			case R.id.btn_tjfz:
				if (cb_tjfz.isChecked()) {
					cb_tjfz.setChecked(false);
				} else {
					cb_tjfz.setChecked(true);
				}
				break;
			case R.id.btn_share:
				if (wzfxbundler != null) {
					wzfxbundler.dismiss();
				}
				getGjycWzfxThread = new GetGjycWzfxThread("share", "1",
						"1",
						cb_ckxx.isChecked() ? "1" : "0",
						cb_tjfz.isChecked() ? "1" : "0");
				getGjycWzfxThread.start();

				break;
			case R.id.btn_cancel:
				if (wzfxbundler != null) {
					wzfxbundler.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_lukuang:
				// Traffic is toggled from the local open_lukuang flag, which starts false each
				// time the screen is created.
				if (!open_lukuang) {
					mBaiduMap.setTrafficEnabled(true);

					iv_lukuang
							.setImageResource(R.drawable.map_lukuang_open);
					open_lukuang = true;
				} else {
					mBaiduMap.setTrafficEnabled(false);

					iv_lukuang
							.setImageResource(R.drawable.map_lukuang_close);
					open_lukuang = false;
				}

				break;
			case R.id.iv_gjyc:
				// With track hiding known to be "1", this asks to turn it off; with "0", to turn
				// it on. With an unknown state it re-queries, and the icons update when handler
				// message 11 arrives.
				if (TrackHideFlag.equals("1")) {
					// 关闭
					getGjycWzfxThread = new GetGjycWzfxThread("track", "0",
							"", "", "");
					getGjycWzfxThread.start();

				} else if (TrackHideFlag.equals("0")) {
					// 打开
					getGjycWzfxThread = new GetGjycWzfxThread("track", "1",
							"", "", "");
					getGjycWzfxThread.start();

				} else {
					Toast.makeText(mContext, "未检测到隐藏轨迹是否打开，正在检测,请稍候...",
							Toast.LENGTH_SHORT).show();
					getGjycWzfxThread = new GetGjycWzfxThread("get", "1",
							"", "", "");
					getGjycWzfxThread.start();

				}
				break;
			case R.id.iv_wzfx:
				// A known "0" opens the share-options dialog. Unknown re-queries. Any other value
				// sends share opt "0" with all three flags "0".
				if (ShareFlag.equals("0")) {
					initWzfxDialog();

				} else if (ShareFlag.equals("")) {
					Toast.makeText(mContext, "未检测到位置分享是否打开，正在检测,请稍候...",
							Toast.LENGTH_SHORT).show();
					getGjycWzfxThread = new GetGjycWzfxThread("get", "1",
							"", "", "");
					getGjycWzfxThread.start();

				} else {
					// 关闭位置分享
					getGjycWzfxThread = new GetGjycWzfxThread("share", "0",
							"0", "0", "0");
					getGjycWzfxThread.start();
				}
				break;
			case R.id.btn_suoxiao:
				zoomIn();
				break;
			case R.id.btn_fangda:
				zoomOut();
				break;
			case R.id.btn_menu:
				Intent intent = new Intent(mContext, LeftDialogActivity.class);
				startActivity(intent);

				break;
			case R.id.btn_zhiling:
				Intent rintent = new Intent(mContext,
						RightDialogActivity.class);
				startActivity(rintent);
				break;
			case R.id.siv_3dtu:
				if (!is3Dtu) {
					is3Dtu = true;
					iv_pingmian
							.setImageResource(R.drawable.main_map_mode_plain_normal);
					iv_weixingtu
							.setImageResource(R.drawable.main_map_mode_satellite_normal);
					mSatellite = false;
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					siv_3dtu.setImageResource(R.drawable.main_map_mode_3d_selected);

				}

			default:
				break;
			}

		}
	};
	Circle mCarCirle;
	Overlay mLine;
	private String yjbonum = "";

	/**
	 * 监听事件
	 */
	class BMenuOnClickListner implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// One listener for the buttons of the monitoring, SMS and overspeed popups,
			// dispatching on view id.
			switch (view.getId()) {
			case R.id.iv_yclose:
				// 关闭
				if (popJTWindow.isShowing()) {
					popJTWindow.dismiss();
				}
				break;
			case R.id.btn_jiantingkai:
				// Only the length is checked: exactly 11 characters. A changed SIM goes out first
				// as "SIM", and mHandler message 13 stores it and then sends JT "1". An unchanged
				// SIM sends JT "1" at once.
				if (et_llknum.getText().toString().equals("")) {
					Utils.showToast("流量卡号码不能为空");
				} else if (et_llknum.getText().toString().length() != 11) {
					Utils.showToast("请输入11位手机号码");
				} else {

					if (popJTWindow.isShowing()) {
						popJTWindow.dismiss();
					}
					if (mObject != null) {
						if (!mObject.SIM
								.equals(et_llknum.getText().toString())) {
							setThread = new SetThread(mObject.mObjectID, "SIM",
									et_llknum.getText().toString());
							setThread.start();
						} else {
							setThread = new SetThread(mObject.mObjectID, "JT",
									"1");
							setThread.start();
						}

					} else {
						Utils.showToast(R.string.can_not_get_target_pos);
					}
				}

				break;

			case R.id.iv_BJclose:
				if (popBJWindow.isShowing()) {
					popBJWindow.dismiss();
				}
				break;

			case R.id.et_csbjfz:
			case R.id.btn_sd:

				// The threshold field takes no typing: the keyboard is hidden, the input type
				// cleared, and a list dialog writes the picked csbj entry into the field.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						et_csbjfz.getWindowToken(), 0);
				et_csbjfz
						.setInputType(InputType.TYPE_NULL); // disable
																// soft
																// input
				new AlertDialog.Builder(mContext)
						.setTitle("超速报警阀值(Km/h)")
						.setItems(csbj,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										et_csbjfz
												.setText(csbj[which]);
										et_csbjfz.setTextColor(Color.WHITE);
									}
								})
						.setNegativeButton("取消", null)
						.create().show();

				break;
			case R.id.btn_qrbj:
				if (popBJWindow.isShowing()) {
					popBJWindow.dismiss();
				}
				if (mObject != null) {
					// AH6 matches none of SetThread's names, so its message stays what 0, and
					// mHandler only closes the progress dialog.
					setThread = new SetThread(mObject.mObjectID, "AH6",
							et_csbjfz.getText().toString());
					setThread.start();
				} else {
					Utils.showToast(R.string.can_not_get_target_pos);
				}

				break;
			case R.id.iv_dxclose:
				// 关闭
				if (popDXWindow.isShowing()) {
					popDXWindow.dismiss();
				}
				break;
			case R.id.btn_qrdx:
				if (et_jhrnum.getText().toString().equals("")) {
					Utils.showToast("监护人号码不能为空");
				} else if (et_jhrnum.getText().toString().length() != 11) {
					Utils.showToast("请输入11位手机号码");
				} else {
					if (popDXWindow.isShowing()) {
						popDXWindow.dismiss();
					}
					if (mObject != null) {
						// As with the SIM, a changed guardian number goes out as "AA" first, and
						// mHandler message 12 follows with CLOSE "0". An unchanged number sends
						// CLOSE "0" directly.
						if (!mObject.Num.split(",")[0].equals(et_jhrnum
								.getText().toString())) {
							setThread = new SetThread(mObject.mObjectID, "AA",
									et_jhrnum.getText().toString());
							setThread.start();
						} else {
							setThread = new SetThread(mObject.mObjectID,
									"CLOSE", "0");
							setThread.start();
						}

					} else {
						Utils.showToast(R.string.can_not_get_target_pos);
					}
				}
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 单次刷新车辆位置的线程
	 */
	private class UpdateLocationThread1 extends Thread {
		public UpdateLocationThread1() {

		}

		@Override
		public void run() {
			// One fetch. Only a fetch reporting success triggers a redraw, through mUpdateHanlder
			// message 1 and initCarView.
			if (UpdatePos.UpdataObjectData(mObject)) {
				// 发送主线程消息
				mUpdateHanlder.sendEmptyMessage(1);
			}

		}
	}

	private class UpdateLocationThread2 extends Thread {
		@Override
		public void run() {


			// Success leads to message 2, which runs init, centres on the car and draws the
			// defence elements.
			if (UpdatePos.UpdataObjectData(mObject)) {
				// 发送主线程消息
				mUpdateHanlder.sendEmptyMessage(2);
			}
			// Sent whether or not the fetch succeeded, so the loading dialog from handler message
			// 6 always closes.
			handler.sendEmptyMessage(7);


		}
	}

	/**
	 * 消息接收Handler
	 */
	private Handler mUpdateHanlder = new Handler(new Handler.Callback() {

		// Created while the activity is built on the main thread, so every branch runs there and
		// may touch views and overlays. Message 1 redraws the car from fresh data, and message 2
		// rebuilds the whole car view after the first load.
		@Override
		public boolean handleMessage(Message msg) {
			GlobalLog.D("mUpdateHanlder handleMessage what = " + msg.what);
			if (msg.what == 0) {
				if (mObject.mGPSFlag.contains("30")) { // [GPS]
					mObject.mGPSFlag = "[GPS]";
				} else { // [基站]
					mObject.mGPSFlag = Utils.getString(R.string.base_station);
				}
				updateCarMark(mObject.mDirect);
			} else if (msg.what == 1) {
				initCarView();
			} else if (msg.what == 2) {
				if (mObject != null) {
					init();
				}
				moveToCarPosition();
				addCustomElementsDemo(SFLONG);
			}

			return true;
		}
	});
	/**
	 * Parsed coordinates used for the near-zero check in onCreate; they stay 0 if parsing fails.
	 */
	private double clat = 0;
	private double clon = 0;

	/**
	 * UpdateLocationThread 位置信息更新线程
	 */
	private class UpdateLocationThread extends Thread {
		/**
		 * mStop ends the loop after the current pass. suspendFlag parks the thread in wait() until
		 * myresume notifies it.
		 */
		public boolean mStop; // 线程是否停止
		public boolean mRunOnce = false;
		public boolean suspendFlag = false;

		public UpdateLocationThread(boolean runOnce) {
			mRunOnce = runOnce;
		}

		/**
		 * Also tells updateTime (message 2) to hold the countdown display.
		 */
		public synchronized void mysuspend() {
			suspendFlag = true;
			updateTime.sendEmptyMessage(2);
		}

		public synchronized void myresume() {
			// notify wakes the thread waiting in run(), and updateTime message 1 restarts the
			// displayed countdown from the configured interval.
			suspendFlag = false;
			notify();
			updateTime.sendEmptyMessage(1);
		}

		@Override
		public void run() {
			while (!mStop) {
				while (suspendFlag) {
					try {
						synchronized (this) {
							wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (UpdatePos.UpdataObjectData(mObject)) {
					// 发送主线程消息
					mUpdateHanlder.sendEmptyMessage(1);
				}
				try {
					// Sleeps mUpdateTime (30 s) between fetches, whether or not the last fetch
					// succeeded.
					sleep(mUpdateTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * 定时更新为设备的参数数据
	 * 
	 */

	public class RefreshLocationDesc extends
			AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// Runs the fetch off the main thread. A successful result is redrawn through
			// mUpdateHanlder message 1.
			if (UpdatePos.UpdataObjectData(mObject)) {
				// 发送主线程消息
				mUpdateHanlder.sendEmptyMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Adding 1 offsets the decrement the runnable makes before displaying. With an
			// interval of 30, the next ticks show 30 down to 0, and the fetch starts at 0. The
			// countdown is rescheduled only while the screen is resumed.
			mRefreshcount = mRefreshInterval + 1;
			if (mResumed) {
				mRefreshTimeHandler.postDelayed(refreshTimeRunnable, 1000);
			}
		}

	}

	private Handler mRefreshTimeHandler = new Handler();
	private boolean mResumed = false;
	private Runnable refreshTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// Counts one second per run. At zero it starts RefreshLocationDesc instead of
			// rescheduling, so the next countdown begins only after that fetch finishes.
			mRefreshcount--;
			if (tv_shuaixintime != null) {
				tv_shuaixintime.setText("" + mRefreshcount);
			}
			if (mRefreshcount <= 0) {
				new RefreshLocationDesc()
						.execute(0);
			} else {
				mRefreshTimeHandler.postDelayed(this, 1000);
			}
			Log.d("tag", "refreshTimeRunnable:mRefreshcount=" + mRefreshcount);
		}
	};

	/**
	 * 消息接收Handler
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// This dialog belongs to mHandler alone and is separate from the one inside handler.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {

			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;

			case 1:
				progressDialog = ProgressDialog.show(mContext, getResources()
						.getString(R.string.waiting), getResources().getString(
						R.string.getting_object_data), false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 2:
				init();
				break;

			case 3: // 显示进度条
				progressDialog = ProgressDialog.show(mContext, "",
						getResources().getString(R.string.doing_setting), false,
						true);
				progressDialog.setCanceledOnTouchOutside(true);
				break;
			case 4: // 设防
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Message 4 follows an MG order whose first field is "1". A Result of "0" shows
				// the server's Reason; anything else draws the defence elements and refetches the
				// car.
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					addCustomElementsDemo(SFLONG);
					toMyCarLocation();
				}

				break;
			case 5:
				progressDialog = ProgressDialog.show(mContext, "",
						getResources().getString(R.string.canceling_defence),
						false, true);
				progressDialog.setCanceledOnTouchOutside(true);
				break;
			case 6: // 显示正在加载进度
				String loadFileSize = bundle.getString("size");
				if (progressDialog != null) {
					// Only updates the text of a dialog that is already showing, appending the
					// percentage from "size", e.g. "(45%)".
					progressDialog.setMessage(getString(R.string.settingup_defence)
							+ "(" + loadFileSize + "%)");
				}

				break;

			case 7: // 撤防
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Message 7 follows an MG order whose first field is not "1". On success the
				// circle is hidden and the line removed before the refetch.
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					removeCustomElements();
					toMyCarLocation();
				}

				break;

			case 9: // 取消对话框
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				break;

			case 10: // 下载新版本弹出等待框
				progressDialog = ProgressDialog.show(mContext,
						getString(R.string.tip),
						getString(R.string.downloading_new_version), true, true);

				break;

			case 11: // 短信通知
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle orderBundle = msg.getData();

				if (orderBundle.getString("Result").equals("1")) {
					if (mObject.close.equals("1")) {
						Utils.showToast("短信通知已打开!");
					} else {
						Utils.showToast("短信通知已关闭!");
					}

				} else {
					Utils.showToast(orderBundle.getString("Reason"));
				}
				break;

			case 12: // 短信号码
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle aaBundle = msg.getData();
				if (aaBundle.getString("Result").equals("1")) {

					// Message 12 follows the AA order. Once the guardian number is stored, CLOSE
					// "0" is sent as the second step.
					setThread = new SetThread(mObject.mObjectID, "CLOSE", "0");
					setThread.start();

				} else {
					Utils.showToast(aaBundle.getString("Reason"));
				}
				break;

			case 13: // 流量卡号码
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle jtBundle = msg.getData();
				if (jtBundle.getString("Result").equals("1")) {
					// Message 13 follows the SIM order. The new SIM is copied into the shared
					// record before JT "1" is sent as the second step.
					mObject.SIM = et_llknum.getText().toString();

					setThread = new SetThread(mObject.mObjectID, "JT", "1");
					setThread.start();

				} else {

					Utils.showToast(jtBundle.getString("Reason"));
				}
				break;
			case 17: // 监听，打开关闭
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle orderBundle2 = msg.getData();

				if (orderBundle2.getString("Result").equals("1")) {
					if (mObject.JT.equals("1")) {
						Utils.showToast("监听已关闭!");
					} else {
						Utils.showToast("监听已打开!");
					}

				} else {
					Utils.showToast(orderBundle2.getString("Reason"));
				}
				break;

			default:
				break;
			}

			return true;

		}
	});

	/**
	 * Sends one device setting off the main thread: it shows mHandler's progress dialog (message
	 * 3), calls ObjectList.setOrder, and chooses the result message from the setting name.
	 */
	private class SetThread extends Thread {
		String objectid;
		String pname;
		String pvalue;

		public SetThread(String objectid, String pname, String pvalue) {
			this.objectid = objectid;
			this.pname = pname;
			this.pvalue = pvalue;
		}

		public void run() {
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			Bundle bundle = ObjectList.setOrder(objectid, pname, pvalue,
					mUserType);
			// MG with a comma list picks 4 when the first field is "1" and 7 otherwise; e.g.
			// "0,,1,0,3" splits into five parts starting with "0" and gives 7. MG without a comma,
			// and CLOSE, give 11. AA gives 12, SIM 13 and JT 17. Other names leave what at 0.
			if (pname.equals("MG")) {
				String[] value = pvalue.split(",");
				if (value.length > 1) {
					if (value[0].equals("1")) {
						msg.what = 4;
					} else {
						msg.what = 7;
					}
				} else {

					msg.what = 11;
				}
			} else if (pname.equals("AA")) {
				// 短信号码
				msg.what = 12;
			} else if (pname.equals("SIM")) {
				// 流量卡号码
				msg.what = 13;
			} else if (pname.equals("CLOSE")) {
				msg.what = 11;
			} else if (pname.equals("JT")) {
				// 监听
				msg.what = 17;
			}
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 查询或设置隐藏轨迹、位置分享状态的线程
	 */
	private class GetGjycWzfxThread extends Thread {
		String action;
		String opt;
		String VehPosFlag;
		String VehConditionFlag;
		String VehExamineFlag;

		public GetGjycWzfxThread(String action, String opt, String VehPosFlag,
				String VehConditionFlag, String VehExamineFlag) {
			this.action = action;
			this.opt = opt;
			this.VehPosFlag = VehPosFlag;
			this.VehConditionFlag = VehConditionFlag;
			this.VehExamineFlag = VehExamineFlag;
		}

		/**
		 * "get" reads both flags in one call. For "track" and "share", a waiting dialog is shown
		 * first through handler message 9. Turning sharing on uses setWzfxGet with the three
		 * option flags; every other change goes through GjycWzfxGet with opt.
		 */
		public void run() {
			Message msg = new Message();
			Bundle bundle;
			Bundle msgBundle = new Bundle();
			if (action.equals("get")) {
				bundle = ObjectList.GjycWzfxGet(mUserType, action,
						mObject.mObjectID, opt);
			} else {
				if (action.equals("track")) {
					if (opt.equals("1")) {
						msgBundle.putString("message", "正在打开隐藏轨迹");
					} else {
						msgBundle.putString("message", "正在关闭隐藏轨迹");
					}
					msg.what = 9;
					msg.setData(msgBundle);
					handler.sendMessage(msg);
					bundle = ObjectList.GjycWzfxGet(mUserType, action,
							mObject.mObjectID, opt);
				} else {
					if (opt.equals("1")) {
						msgBundle.putString("message", "正在打开位置分享");
					} else {
						msgBundle.putString("message", "正在关闭位置分享");
					}
					msg.what = 9;
					msg.setData(msgBundle);
					handler.sendMessage(msg);

					if (opt.equals("1")) {
						bundle = ObjectList.setWzfxGet(mUserType,
								mObject.mObjectID, VehPosFlag,
								VehConditionFlag, VehExamineFlag);
					} else {
						bundle = ObjectList.GjycWzfxGet(mUserType, action,
								mObject.mObjectID, opt);
					}
				}

			}

			// A successful "get" stores both flags as returned. A failure clears them to "", which
			// makes the toolbar buttons re-query. Message 11 then only refreshes the icons.
			if (action.equals("get")) {
				if (bundle.getString("Result").equals("1")) {
					TrackHideFlag = bundle.getString("TrackHideFlag");
					ShareFlag = bundle.getString("ShareFlag");
				} else {
					TrackHideFlag = "";
					ShareFlag = "";
				}
				handler.sendEmptyMessage(11);

			} else {

				Message msg1 = new Message();
				// Track hiding flips its stored flag only on success and reports through message
				// 12. Sharing stores "0" or "1" to match opt on success and reports through
				// message 10. Either way the server bundle, with its Reason, goes along.
				if (action.equals("track")) {
					msg1.what = 12;
					if (bundle.getString("Result").equals("1")) {
						if (TrackHideFlag.equals("1")) {
							TrackHideFlag = "0";
						} else {
							TrackHideFlag = "1";
						}
					}
				} else {
					msg1.what = 10;
					if (bundle.getString("Result").equals("1")) {
						if (opt.equals("0")) {
							ShareFlag = "0";
						} else {
							ShareFlag = "1";
						}
					}
				}

				msg1.setData(bundle);
				handler.sendMessage(msg1);
			}

			// Drops the activity's reference when the request finishes.
			getGjycWzfxThread = null;
		};
	}

	private Handler handler = new Handler(new Handler.Callback() {
		// Separate from mHandler's dialog. Messages 6 and 9 open this one, and 7, 10 and 12 close
		// it.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "",
						getString(R.string.doing_setting), true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
				break;

			case 2:// 结果

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Messages 2, 3 and 5 report a sent command. Each success restarts the countdown
				// display and starts a one-shot UpdateLocationThread1, so the map shows the
				// device's new state.
				if (bundle.getString("monitorBoor").equals("1")) {
					Toast.makeText(mContext,
							getString(R.string.send_command_success),
							Toast.LENGTH_SHORT).show();
					isFirstLoadCar = true;
					tv_shuaixintime.setText(mRefreshInterval + "");
					updateLocationThread1 = new UpdateLocationThread1();
					updateLocationThread1.start();

				} else {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: // 防盗

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (bundle.getString("defense").equals("1")) {
					Toast.makeText(mContext,
							getString(R.string.send_command_success),
							Toast.LENGTH_SHORT).show();
					isFirstLoadCar = true;
					tv_shuaixintime.setText(mRefreshInterval + "");
					updateLocationThread1 = new UpdateLocationThread1();
					updateLocationThread1.start();

				} else {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 4:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Toast.makeText(mContext,
						getString(R.string.send_command_success),
						Toast.LENGTH_SHORT).show();

				break;
			case 5:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Toast.makeText(mContext,
						getString(R.string.send_command_success),
						Toast.LENGTH_SHORT).show();
				isFirstLoadCar = true;
				tv_shuaixintime.setText(mRefreshInterval + "");
				updateLocationThread1 = new UpdateLocationThread1();
				updateLocationThread1.start();

				break;

			case 6:
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...",
						true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 7:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 8: // 用户名或密码错误

				Toast.makeText(mContext,
						getString(R.string.username_or_pwd_invalid),
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				// 弹出等待框

				progressDialog = ProgressDialog.show(mContext, "",
						bundle.getString("message"), true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			case 10:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// After a sharing change, the icons follow the stored flags. Sharing now "0" shows
				// the server's Reason; otherwise a fixed "opened" toast appears.
				if (TrackHideFlag.equals("1")) {
					iv_gjyc.setImageResource(R.drawable.icon_gjyc_pressed);
				} else {
					iv_gjyc.setImageResource(R.drawable.btn_gjyc_bg);
				}
				if (ShareFlag.equals("0")) {

					iv_wzfx.setImageResource(R.drawable.btn_wzfx_bg);
					Toast.makeText(mContext, msg.getData().getString("Reason"),
							Toast.LENGTH_SHORT).show();
				} else {
					iv_wzfx.setImageResource(R.drawable.icon_wzfx_pressed);
					Toast.makeText(mContext, "位置分享已打开", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case 11:

				if (TrackHideFlag.equals("1")) {
					iv_gjyc.setImageResource(R.drawable.icon_gjyc_pressed);
				} else {
					iv_gjyc.setImageResource(R.drawable.btn_gjyc_bg);
				}
				if (ShareFlag.equals("0")) {

					iv_wzfx.setImageResource(R.drawable.btn_wzfx_bg);
				} else {
					iv_wzfx.setImageResource(R.drawable.icon_wzfx_pressed);
				}

				break;

			case 12:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (TrackHideFlag.equals("1")) {
					iv_gjyc.setImageResource(R.drawable.icon_gjyc_pressed);
				} else {
					iv_gjyc.setImageResource(R.drawable.btn_gjyc_bg);
				}
				if (ShareFlag.equals("0")) {

					iv_wzfx.setImageResource(R.drawable.btn_wzfx_bg);
				} else {
					iv_wzfx.setImageResource(R.drawable.icon_wzfx_pressed);
				}
				// After a track-hiding change, both icons are refreshed and the server's Reason is
				// shown whether or not the change succeeded.
				Toast.makeText(mContext, msg.getData().getString("Reason"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public boolean onMyLocationClick() {
		// Tapping the blue location dot toggles the my-location bubble. Returning true marks the
		// click as handled.
		if (isMyLocationShow) {
			dismissMyLocationView();
		} else {
			showMyLocationView();
		}
		return true;
	}

}
