/*
 * Lets the user pick a point of interest on a Baidu map, fill in its name, address, type and
 * description, and return it to the caller as a POIInfo in the result intent. onCreate wires the
 * map, reads any existing POIInfo from saved state or the launching intent, starts a location
 * request and a background fetch of POI types. The first location fix moves the map, either to the
 * device or to the edited POI. A map move the user started ends in a reverse geocode whose POI
 * list fills the location list, and tapping a row recenters the map and records that POI. The
 * drawer icon switches between map and list and the detail form, and the done button validates the
 * form before building the result; two shared flags tell the map listener which moves came from
 * code and which from the user.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.adapter.CommonAdapter;
import net.prilalio.posonline4s.adapter.ViewHolder;
import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.POIInfo;
import net.prilalio.posonline4s.bean.POIType;
import net.prilalio.posonline4s.common.ImeUtils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.HorizontalListView;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * One onClick serves the locate button, the drawer icon and the action-bar ids, while the geocoder
 * callbacks deliver reverse-geocode results into the location list.
 */
public class ShuoShuoAddPOIActivity extends BaseActivity implements
		OnClickListener, OnGetGeoCoderResultListener {

	private Context mContext;
	// UI
	public BaiduMap mBaiduMap;
	public MapView mMapView;
	public UiSettings mUiSettings;
	private RelativeLayout rl_shuoshuo_poi_map_frame;
	private ImageView iv_poi_loc_list_drawer;
	private ImageView shuoshuo_poi_map_loc_btn;
	private EditText shuoshuo_poi_name_val;
	private EditText shuoshuo_poi_loc_val;
	private EditText shuoshuo_poi_describe_val;

	private ScrollView sl_poi_detail_val_frame;
	private ListView lv_poi_loc_list;
	private HorizontalListView hlv_listview;
	private ProgressBar pbar;

	// Config
	private PosOnlineApp app;
	private UserPref mUserPref;
	private int screenWidth, screenHeight;
	// Data
	private POIInfo mPoiInfo;
	/**
	 * The POI type chosen in the horizontal list; it is set by a tap or by updateUI matching an
	 * edited POI's tag, and the done button refuses to finish while it is null.
	 */
	private POIType mSelectedItem;
	/**
	 * Written on the GetPOITypeTask thread and read by updateUI only after message 200 reaches the
	 * main-thread handler.
	 */
	private ArrayList<POIType> mPoiTypes;
	private String mUserToken;
	private MyToast mToast;
	private GetPOITypeTask getPOITypeTask;
	/**
	 * Set by the task thread before it sends message 404, so the handler toasts the matching text.
	 */
	private String mErrMsg;
	private PoiInfo selectedMKPoiInfo;
	private String selectedPoiName;
	private String selectedPoiAddr;
	
	 /**
	  * Device position from the first location fix; it stays null until then, and the locate
	  * button moves the map to it.
	  */
	 LatLng mMylocLatLng;
	 /**
	  * Point written into the result. Each reverse geocode sets it to its first POI and a row tap
	  * overwrites it; if it stays null, an edited POI keeps its old coordinates.
	  */
	 LatLng seletedPoiPoint;
	// UI Data
	private boolean isRequest = false;
	private boolean isFirstLoc = true;
	/**
	 * Rows shared with the adapter; each map holds "title", "lr" (the second text line) and
	 * "MKPoiInfo" (the geocoder PoiInfo).
	 */
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	private PoiLocationAdapter adapter;
	/**
	 * poiData holds the tapped row's name and address, and defaultPoiData holds the fallback used
	 * when no row was tapped.
	 */
	private HashMap<String, Object> poiData;
	private HashMap<String, Object> defaultPoiData;
	private boolean isItemClicked;
	/**
	 * Row that gets the selector icon; every new search resets it to 0, so the first row starts
	 * out marked.
	 */
	private int curPos = 0;
	private boolean isMapDraged = false;
	/**
	 * True while map and list are both showing, false while only the form shows; the drawer icon
	 * flips it.
	 */
	private boolean isDrawerDownAlready = true ;
	
	boolean onMapStatusChange = false;
	boolean onMapStatusChangeisMove = false;
	// Baidu Service
	/** 百度SDK反向地理编码 */
	GeoCoder mSearch = null;
	private LocationClient mLocClient;
	MyLocationListenner myListener = new MyLocationListenner();
	private LocationClientOption option;
	
	/**
	 * The order matters: the map must exist before the location fix can move it, and
	 * loadPoiDataOnUI needs both mPoiInfo from initData and the fields found in initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = PosOnlineApp.pThis;
		setContentView(R.layout.activity_shuoshuo_add_poi);
		initMapView();
		initData(savedInstanceState);
		initViews();
		if (mPoiInfo != null) {
			loadPoiDataOnUI();
		}
		initLocationClient();
		initPoiSearch();
	}

	/**
	 * Data
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		mToast = MyToast.getInstance(mContext);
		poiData = new HashMap<String, Object>();
		defaultPoiData = new HashMap<String, Object>();
		if (savedInstanceState != null) {
			mPoiInfo = (POIInfo) savedInstanceState.getSerializable("mPoiInfo");
			mUserToken = savedInstanceState.getString("mUserToken", "");
		} else {
			mPoiInfo = (POIInfo) getIntent().getSerializableExtra("mPoiInfo");
			mUserToken = mUserPref.getUserToken();
		}

		loadCurLocMap();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones initData reads back.
		outState.putSerializable("mPoiInfo", mPoiInfo);
		outState.putString("mUserToken", mUserToken);
		super.onSaveInstanceState(outState);
	}

	/**
	 * MAP
	 */
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.shuoshuo_poi_map);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		mMapView.showZoomControls(false);
		
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
				Log.d("Start", "isMove="+onMapStatusChangeisMove+",Change="+onMapStatusChange);
				// A list-row tap (or an edited POI's first fix) sets onMapStatusChangeisMove before its move, so
				// this start consumes that flag instead of marking a user change. That keeps a
				// programmatic move from triggering a new reverse geocode, which would rebuild the
				// list under the row just chosen.
				if(onMapStatusChangeisMove){
					onMapStatusChangeisMove = false;
				}else{
					onMapStatusChange = true;
				}
					
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				Log.d("Finish", "isMove="+onMapStatusChangeisMove+",Change="+onMapStatusChange);
				 // On a user-driven move, this searches around the new centre and re-enables the
				 // locate button, because the map has left the device position.
				 if(onMapStatusChange){
					onMapStatusChange = false;
				 	startSearchAtLatLng(status.target);	
					shuoshuo_poi_map_loc_btn.setImageDrawable(getResources().getDrawable(
							R.drawable.poi_mylocation_btn_icon_normal));
					shuoshuo_poi_map_loc_btn.setEnabled(true);
				 }
			}
			@Override
			public void onMapStatusChange(MapStatus status) {}
		});
	}

	private void initPoiSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Init Location Service
	 */
	private void initLocationClient() {
		mBaiduMap.setMyLocationEnabled(false);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("Location","onReceiveLocation");
			if (location == null)
				return;
			// Only the first fix, or one after requestLocClick, moves the map; later fixes just
			// stop the client.
			if(isRequest || isFirstLoc){
				isRequest = false;
				isFirstLoc = false;
				Log.d("Location","onReceiveLocation start first search.");
				mMylocLatLng = LatlngFactory.CreatefromDouble(location.getLatitude(), location.getLongitude());
				// An edited POI keeps its point and form: the map opens on it and searches nothing around it.
				onMapStatusChangeisMove = mPoiInfo != null;
				moveTo(mPoiInfo != null ? LatlngFactory.CreatefromDouble(mPoiInfo.getLat(), mPoiInfo.getLng()) : mMylocLatLng);
			}
			mLocClient.stop();
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * A null point is ignored; results arrive asynchronously in onGetReverseGeoCodeResult.
	 */
	private void startSearchAtLatLng(LatLng latlng){
		if(latlng != null){
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
		}
	}
	
	private void loadCurLocMap() {

	}

	/**
	 * Views
	 */
	private void initViews() {
		setupActionBar();
		hideSoftInput(this);
		isItemClicked = false;
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Map 
        rl_shuoshuo_poi_map_frame = (RelativeLayout) findViewById(R.id.rl_shuoshuo_poi_map_frame);
        shuoshuo_poi_map_loc_btn = (ImageView) findViewById(R.id.shuoshuo_poi_map_loc_btn);
        lv_poi_loc_list = (ListView) findViewById(R.id.lv_poi_loc_list);
        iv_poi_loc_list_drawer = (ImageView) findViewById(R.id.iv_poi_loc_list_drawer);
      
        // POIInfo
		shuoshuo_poi_name_val = (EditText) findViewById(R.id.shuoshuo_poi_name_val);
		shuoshuo_poi_loc_val = (EditText) findViewById(R.id.shuoshuo_poi_loc_val);
		hlv_listview = (HorizontalListView) findViewById(R.id.hlv_listview);
		pbar = (ProgressBar) findViewById(R.id.pbar);
		if (getPOITypeTask == null) {
			getPOITypeTask = new GetPOITypeTask();
		}
		// Progress and the result come back through mPOITypeHandler messages 0, 200 and 404.
		getPOITypeTask.start();
		
		shuoshuo_poi_describe_val = (EditText) findViewById(R.id.shuoshuo_poi_describe_val);
		sl_poi_detail_val_frame = (ScrollView) findViewById(R.id.sl_poi_detail_val_frame);
		
		list = new ArrayList<Map<String, Object>>();
		adapter = new PoiLocationAdapter(mContext, list);
		lv_poi_loc_list.setAdapter(adapter);
		lv_poi_loc_list.setItemsCanFocus(false);
		lv_poi_loc_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_poi_loc_list.requestFocus();
		// 添加监听器
		lv_poi_loc_list.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapterView, View v, int pos,
					long id) {
				// The row's MKPoiInfo supplies the point that becomes seletedPoiPoint in the
				// result, plus the name and address the drawer later copies into the form.
				curPos = pos;
				// Setting curPos and then notifying redraws the rows so that the selector icon
				// moves to the tapped one.
				adapter.notifyDataSetChanged();
				HashMap<String, Object> selectedData = (HashMap<String, Object>) adapterView
						.getItemAtPosition(pos);
				selectedMKPoiInfo = (PoiInfo) selectedData
						.get("MKPoiInfo");
				LatLng geoPoint = selectedMKPoiInfo.location;
				onMapStatusChangeisMove = true;
				moveTo(geoPoint);
				selectedPoiName = selectedMKPoiInfo.name;
				selectedPoiAddr = selectedMKPoiInfo.address;
				poiData.put("selectedPoiName", selectedPoiName);
				poiData.put("selectedPoiAddr", selectedPoiAddr);
				seletedPoiPoint = selectedMKPoiInfo.location;
				// The map is now away from the device position, so the locate button becomes
				// usable again.
				shuoshuo_poi_map_loc_btn
				.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.poi_mylocation_btn_icon_normal));
				shuoshuo_poi_map_loc_btn.setEnabled(true);
				isItemClicked = true;
			}
		});
		shuoshuo_poi_map_loc_btn.setOnClickListener(this);
		iv_poi_loc_list_drawer.setOnClickListener(this);
	}

	/**
	 * Replaces the default bar with a custom view that has a title and a right-hand text button.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		TextView barTitle = (TextView) v.findViewById(R.id.ab_title);
		barTitle.setText("添加兴趣点");
		TextView barBtnRight = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		barBtnRight.setText("完成");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * UI
	 */
	private void updateUI() {
		hlv_listview.setAdapter(new CommonAdapter<POIType>(mContext,
				mPoiTypes, R.layout.item_poi_type) {
			@Override
			public void convert(final ViewHolder holder, POIType item) {
				holder.setImageByUrl(R.id.tv_poi_type_item_icon, item.getUrl());
				holder.setText(R.id.tv_poi_type_item_name, item.getName());
				holder.getView(R.id.rl_poi_type_item_content).setTag(item);
				if (mSelectedItem == null ? (mPoiInfo != null
						&& Integer.parseInt(mPoiInfo.getTag()) == item.getId())
						: mSelectedItem.getId() == item.getId()) {
					((CheckBox) holder
							.getView(R.id.cb_poi_type_item_checkbox))
							.setChecked(true);
					mSelectedItem = item;
				}
				holder.getView(R.id.rl_poi_type_item_content).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Unchecks every visible row's checkbox (child 1 of each
								// RelativeLayout) and then toggles this one. Tapping an already
								// checked row therefore unchecks it and toggles it back, so it
								// stays checked; the tag set in convert supplies the type.
								HorizontalListView vParent = (HorizontalListView) v.getParent();
								for (int i = 0; i < vParent.getChildCount(); i++) {
									View childView = vParent.getChildAt(i);
									if (((CheckBox) ((RelativeLayout)childView)
											.getChildAt(1))
											.isChecked()) {
										((CheckBox) ((RelativeLayout)childView)
												.getChildAt(1))
												.setChecked(false);
									}
								}
								((CheckBox) holder
										.getView(R.id.cb_poi_type_item_checkbox))
										.toggle();
								mSelectedItem = (POIType) v.getTag();
							}
						});
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ImeUtils.isShouldHideInput(v, ev)) {
				if (ImeUtils.hideInputMethod(this, v)) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Also seeds defaultPoiData, so closing the list without tapping a row restores the edited
	 * name and address.
	 */
	private void loadPoiDataOnUI() {
		if (mPoiInfo != null) {
			shuoshuo_poi_name_val.setText(mPoiInfo.getName());
			shuoshuo_poi_loc_val.setText(mPoiInfo.getAddress());
			shuoshuo_poi_describe_val.setText(mPoiInfo.getComment());
			defaultPoiData.put("selectedPoiName", mPoiInfo.getName());
			defaultPoiData.put("selectedPoiAddr", mPoiInfo.getAddress());
		}
	}

	/**
	 * Only sets the flag that lets the next location fix recenter the map.
	 */
	public void requestLocClick() {
		isRequest = true;
	}

	public static void hideSoftInput(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onPause() {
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
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** ================================
	 * 	  Inner Class
	 ================================ */

	/**
	 * 获取POI类型列表
	 */
	private class GetPOITypeTask extends Thread {
		@Override
		public void run() {
			mPOITypeHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.getPOITypeList(mUserToken);
			if (bundle != null) {
				int result = bundle.getInt("Result");
				if (result == 1) {
					mPoiTypes = (ArrayList<POIType>) bundle.getSerializable("List");
					mPOITypeHandler.sendEmptyMessage(200);
				} else {
					mErrMsg = bundle.getString("Reason");
					mPOITypeHandler.sendEmptyMessage(404);
				}
			} else {
				mErrMsg = "POI类型获取失败，请检查网络连接!";
				mPOITypeHandler.sendEmptyMessage(404);
			}

		}
	}

	/**
	 * Built on the main thread as a field initializer, so its callbacks run on the UI thread and
	 * may touch the views.
	 */
	private Handler mPOITypeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hlv_listview.setVisibility(View.GONE);
				pbar.setVisibility(View.VISIBLE);
				break;
			case 200:
				pbar.setVisibility(View.GONE);
				updateUI();
				hlv_listview.setVisibility(View.VISIBLE);
				break;
			// On failure the list is shown again without an adapter update, and the toast explains
			// why.
			case 404:
				mToast.toastMsg(mErrMsg);
				pbar.setVisibility(View.GONE);
				hlv_listview.setVisibility(View.VISIBLE);
				break;
			}
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		Intent backIntent;
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			if (shuoshuo_poi_name_val.getText().toString().trim().equals("")) {
				mToast.toastMsg("名称不能为空!");
				break;
			} else if (shuoshuo_poi_loc_val.getText().toString().trim()
					.equals("")) {
				mToast.toastMsg("位置不能为空!");
				break;
			} else if (mSelectedItem == null) {
				mToast.toastMsg("请选择一个POI类型!");
				break;
			} else if (shuoshuo_poi_describe_val.getText().toString().trim()
					.equals("")) {
				mToast.toastMsg("请填写个描述!");
				break;
			}
			// A new POIInfo is created when adding. When editing, the same object is reused, so
			// fields not set here keep their old values.
			if (mPoiInfo == null) {
				mPoiInfo = new POIInfo();
			}
			mPoiInfo.setName(shuoshuo_poi_name_val.getText().toString());
			mPoiInfo.setAddress(shuoshuo_poi_loc_val.getText().toString());
			// The tag stores the type id as a decimal string, which updateUI parses back when
			// editing.
			mPoiInfo.setTag(mSelectedItem.getId() + "");
			mPoiInfo.setUrl(mSelectedItem.getUrl());
			mPoiInfo.setComment(shuoshuo_poi_describe_val.getText().toString());
			if (seletedPoiPoint != null) {
				mPoiInfo.setLng(seletedPoiPoint.longitude);
				mPoiInfo.setLat(seletedPoiPoint.latitude);
			}
			backIntent = new Intent(mContext, ShuoShuoActivity.class);
			backIntent.putExtra("mPoiInfo", mPoiInfo);
			setResult(Activity.RESULT_OK, backIntent);
			finish();
			break;
		case R.id.shuoshuo_poi_map_loc_btn:
			// This move is not flagged, so the map listener treats it as a user move: when it
			// finishes, it searches around the device position and re-enables the button.
			moveTo(mMylocLatLng);
			shuoshuo_poi_map_loc_btn.setImageDrawable(getResources().getDrawable(
                    R.drawable.poi_mylocation_btn_icon_disable));
			shuoshuo_poi_map_loc_btn.setEnabled(false);
			break;
		case R.id.iv_poi_loc_list_drawer:
			// With the list open, this copies the tapped row, or the default (the first POI, or the
			// edited POI itself) when none was tapped, into the name and address fields, then shows the form.
			if (lv_poi_loc_list.getVisibility() == View.VISIBLE) {
                String _selectedPoiName;
                String _selectedPoiAddr;
                if (isItemClicked) {
                    _selectedPoiName = (String) poiData
                            .get("selectedPoiName");
                    _selectedPoiAddr = (String) poiData
                            .get("selectedPoiAddr");
                } else {
                    _selectedPoiName = (String) defaultPoiData
                            .get("selectedPoiName");
                    _selectedPoiAddr = (String) defaultPoiData
                            .get("selectedPoiAddr");
                }
                shuoshuo_poi_name_val
                        .setText(_selectedPoiName);
                shuoshuo_poi_loc_val
                        .setText(_selectedPoiAddr);
                lv_poi_loc_list.setVisibility(View.GONE);
				sl_poi_detail_val_frame.setVisibility(View.VISIBLE);
            } else {
            	// When the form is showing, a map frame hidden earlier is shown again first;
            	// otherwise the icon toggles between form only and map plus list.
            	if(rl_shuoshuo_poi_map_frame.getVisibility() == View.GONE){
            		rl_shuoshuo_poi_map_frame.setVisibility(View.VISIBLE);
            	}else{
            		if(isDrawerDownAlready){
            			lv_poi_loc_list.setVisibility(View.GONE);
                		rl_shuoshuo_poi_map_frame.setVisibility(View.GONE);
                		sl_poi_detail_val_frame.setVisibility(View.VISIBLE);
                		isDrawerDownAlready = false;
            		}else{
        				rl_shuoshuo_poi_map_frame.setVisibility(View.VISIBLE);
            			lv_poi_loc_list.setVisibility(View.VISIBLE);
            			
                		sl_poi_detail_val_frame.setVisibility(View.GONE);
            			isDrawerDownAlready = true;
            		}
            	}
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds one row's views; it is created again for every row rather than reused.
	 */
	class Holder {
		TextView textView1;
		TextView textView2;
		LinearLayout linearLayout;
	}
	
	/**
	 * Each getView call inflates a fresh row and a selector image, and the image is attached only
	 * to the row at curPos.
	 */
	class PoiLocationAdapter extends BaseAdapter {
		
		private Context mContext;
		public List<Map<String, Object>> mList;

		public PoiLocationAdapter(Context context,
				List<Map<String, Object>> list) {
			this.mContext = context;
			this.mList = list;
		}

		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		public Map<String, Object> getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mList == null || getCount() == 0)
				return null;
			View selector = LayoutInflater.from(mContext).inflate(
					R.layout.selector_shuoshuo_poi_loc, null);
			ImageView iv_poi_selector = (ImageView) selector
					.findViewById(R.id.iv_poi_selector);
			Holder holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shuoshuo_poi_location, null);
			holder.textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_poi_loc_selecte_frame);
			Map<String, Object> map = mList.get(position);
			String title = map.get("title").toString();
			holder.textView1.setText(title);
			holder.textView2.setText(map.get("lr").toString());
			// The child-count check keeps the selector from being added twice to the same frame.
			if (position == curPos && holder.linearLayout.getChildCount() == 0) {
				holder.linearLayout.addView(iv_poi_selector);
			}
			return convertView;
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	/**
	 * Animates the centre to the point while keeping the zoom; this fires the map-status
	 * callbacks.
	 */
	private void moveTo(LatLng latlng){
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(update);	
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result.getPoiList() == null || result.getPoiList().size() == 0) {
			return;
		}
		String strInfo = result.getAddress();
		Log.d("strInfo", strInfo);
		isMapDraged = true;
		if (isMapDraged) {
            // A new search discards the previous rows and any tap, and marks row 0 again.
            list.clear();
            isItemClicked = false;
            curPos = 0;
            isMapDraged = false;
        }
		

		if (result == null || list == null)
			return;
		// After the clear this holds for every result, so each search gets its address row first.
		if (list.size() <= 0) {
			map = new HashMap<String, Object>();
			map.put("title", "[位置]");
			map.put("lr", strInfo);
			map.put("MKPoiInfo", result.getPoiList().get(0));
			list.add(map);
			defaultPoiData.put("selectedPoiName", result.getPoiList()
					.get(0).name);
			defaultPoiData.put("selectedPoiAddr",
					result.getPoiList().get(0).address);
			seletedPoiPoint = result.getPoiList().get(0).location;
		}
		for (int i = 1; i < result.getPoiList().size(); i++) {
			map = new HashMap<String, Object>();
			map.put("title", result.getPoiList().get(i).name);
			map.put("lr", result.getPoiList().get(i).address);
			map.put("MKPoiInfo", result.getPoiList().get(i));
			list.add(map);
		}
		// The list is refreshed through the handler, which also swaps the form for the list.
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Shows the list, hides the form, points the adapter at the rebuilt list and redraws it.
	 */
	Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(lv_poi_loc_list.getVisibility() == View.GONE){
					lv_poi_loc_list.setVisibility(View.VISIBLE);
					}
				if(sl_poi_detail_val_frame.getVisibility() == View.VISIBLE)
					sl_poi_detail_val_frame.setVisibility(View.GONE);
				adapter.mList = list;
				adapter.notifyDataSetChanged();
				break;
			}
			return true;
		}
	});
}
