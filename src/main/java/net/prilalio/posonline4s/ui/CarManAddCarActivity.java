/*
 * Collects a new vehicle's details and registers it with the server: the plate prefix and number,
 * optional frame and engine codes, a purchase date, the brand, series and type chosen on another
 * screen, and a device IMEI read from a QR code. The brand, series, type and IMEI arrive through
 * onNewIntent, and onResume shows the selected car. A scanned IMEI is checked by verifyDeviceIMEI,
 * which on success stores the server's objectid and fills the IMEI field. handleAddCar validates
 * the input, sends handler message 0 to show progress, builds XML with writeXml and runs
 * AddNewCarTask on a worker thread. That thread answers through mHandler with 200 or 404. On
 * success, a session opened from login saves the objectid and starts the main screen in a new
 * task; otherwise the screen returns RESULT_OK and closes.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.GlobalNetErrorHandler;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.bean.CarSeriers;
import net.prilalio.posonline4s.bean.CarType;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.MGProgressDialog;
import net.prilalio.posonline4s.widget.MyToast;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class CarManAddCarActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * True when the screen was opened right after login. It decides whether leaving asks for
	 * confirmation and where a successful add leads, and it is kept across recreation through the
	 * saved instance state.
	 */
	private boolean isFromLogin = false;
	private UserPref mUserPref;
	private Context mContext;
	private Dialog mPopupDialog;
	private View mPopupView;
	private LayoutInflater mInflater;
	/** 品牌 */
	private CarBrand mSelectedCarBrand;
	/** 车系 */
	private CarSeriers mSelectedCarSeriers;
	/** 车型 */
	private CarType mSelectedCarType;
	/** 所属关键字 */
	private TextView tv_add_car_belong_key;
	/** 预留提示信息 */
	private TextView add_car_type_name_tv;
	/** 选择的车辆品牌车系车型信息 */
	private RelativeLayout rl_seleted_car_info;
	/** 显示车辆信息 品牌车系 */
	private TextView tv_car_brand_seriers;
	/** 显示车辆信息 型号 */
	private TextView tv_car_type;
	/** 车牌号码 */
	private EditText add_car_num_et;
	/** 车架号码 ，发动机号码 */
	private EditText add_car_framecode_et, add_car_engcode_et;
	/** 车辆购买时间 */
	private TextView tv_car_brought_date;
	/** 设备IMEI号码 */
	private TextView tv_device_qrcode;
	/**
	 * The last IMEI received through onNewIntent, used only to start verification. The value
	 * actually submitted is the text of tv_device_qrcode, which is set only after the server
	 * accepts the device.
	 */
	private String IMEI;
	/** 日期选择器相关 */
	private Calendar cal;
	/**
	 * Writes the picked date back into cal, so the next picker opens on the previous choice.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private MyToast mToast;
	private MGProgressDialog mProgressDialog;
	/**
	 * The server's objectid for the verified device. It stays 0 until a validation response with
	 * error 0 and a result arrives, then goes into the XML and, after login, into the preferences.
	 */
	private int mObjectId;

	/**
	 * Request codes that tell the QR scanner's result apart from the car type selector's.
	 */
	private final int REQUEST_CAR_TYPE = 801, REQUEST_QRCODE = 802;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_man_add_car);
		// initData must run first because initViews uses mContext and mInflater, which it sets.
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * Credentials are cached in fields so onSaveInstanceState can keep them. Of these, only
	 * mUserToken is sent, inside the XML.
	 */
	private String mUserAndPwd;
	private String mUserType;
	private String mUserToken;

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		cal = Calendar.getInstance();
		mToast = MyToast.getInstance(mContext);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mInflater = getLayoutInflater();
		// A recreated activity restores its values from the bundle, with empty strings as
		// defaults. A fresh start reads them from UserPref and takes isFromLogin from the
		// launching intent, defaulting to false.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mUserToken = savedInstanceState.getString("mUserToken", "");
			isFromLogin = savedInstanceState.getBoolean("isFromLogin");
		} else {
			// 获取用户名和密码
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			// 获取用户类型
			mUserType = mUserPref.getUserType();
			mUserToken = mUserPref.getUserToken();
			isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
		}
	}

	/**
	 * 当前Activity 保存临时状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mUserToken", mUserToken);
		outState.putBoolean("isFromLogin", isFromLogin);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each extra replaces the current selection only when it is present and differs from it,
		// so a missing extra keeps the earlier choice. For example, an intent carrying only a new
		// series keeps the brand and type already picked.
		CarBrand selectedCarBrand = (CarBrand) intent.getSerializableExtra("mSelectedCarBrand");
		if (mSelectedCarBrand == null && selectedCarBrand != null) {
			mSelectedCarBrand = selectedCarBrand;
		} else if (mSelectedCarBrand != null && selectedCarBrand != null && !mSelectedCarBrand.equals(selectedCarBrand)) {
			mSelectedCarBrand = selectedCarBrand;
		}

		CarSeriers selectedCarSeriers = (CarSeriers) intent.getSerializableExtra("mSelectedCarSeriers");
		if (mSelectedCarSeriers == null && selectedCarSeriers != null) {
			mSelectedCarSeriers = selectedCarSeriers;
		} else if (mSelectedCarSeriers != null && selectedCarSeriers != null && !mSelectedCarSeriers.equals(selectedCarSeriers)) {
			mSelectedCarSeriers = selectedCarSeriers;
		}

		CarType selectedCarType = (CarType) intent.getSerializableExtra("mSelectedCarType");
		if (mSelectedCarType == null && selectedCarType != null) {
			mSelectedCarType = selectedCarType;
		} else if (mSelectedCarType != null && selectedCarType != null && !mSelectedCarType.equals(selectedCarType)) {
			mSelectedCarType = selectedCarType;
		}

		String imei = intent.getStringExtra("IMEI");
		if (IMEI == null && imei != null) {
			IMEI = imei;
		} else if (IMEI != null && imei != null && !IMEI.equals(imei)) {
			IMEI = imei;
		}
		// Verification runs whenever the intent carries an IMEI, even one equal to the current
		// value.
		if (imei != null) {
			verifyDeviceIMEI(IMEI);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The summary replaces the placeholder only once brand, series and type are all set; until
		// then the placeholder shown by initViews stays visible.
		if (mSelectedCarBrand != null && mSelectedCarSeriers != null && mSelectedCarType != null) {
			add_car_type_name_tv.setVisibility(View.GONE);
			tv_car_brand_seriers.setText(mSelectedCarBrand.getBrandName() + " - " + mSelectedCarSeriers.getSeriesName());
			tv_car_type.setText(mSelectedCarType.getTypeName());
			rl_seleted_car_info.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		setupActionBar();
		add_car_type_name_tv = (TextView) findViewById(R.id.add_car_type_name_tv);
		rl_seleted_car_info = (RelativeLayout) findViewById(R.id.rl_seleted_car_info);
		tv_car_brand_seriers = (TextView) findViewById(R.id.tv_car_brand_seriers);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);

		// Initial state: the selection hint is visible and the car summary is hidden, until
		// onResume has a full selection.
		add_car_type_name_tv.setVisibility(View.VISIBLE);
		rl_seleted_car_info.setVisibility(View.GONE);
		tv_add_car_belong_key = (TextView) findViewById(R.id.tv_add_car_belong_key);
		tv_add_car_belong_key.setOnClickListener(this);
		add_car_num_et = (EditText) findViewById(R.id.add_car_num_et);
		// 隐藏软键盘
		hideSoftInput(this);
		tv_device_qrcode = (TextView) findViewById(R.id.tv_device_qrcode);
		tv_car_brought_date = (TextView) findViewById(R.id.tv_car_brought_date);
		add_car_framecode_et = (EditText) findViewById(R.id.add_car_framecode_et);
		add_car_engcode_et = (EditText) findViewById(R.id.add_car_engcode_et);

		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker and Calendar both count months from zero, so monthOfYear is stored
				// unchanged. The label is formatted as yyyy-MM-dd, and that label is later sent as
				// buydate.
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				tv_car_brought_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
			}
		};

		// A bottom-aligned dialog offers the prefixes for the plate, and its cancel button is
		// routed to this activity's onClick.
		mPopupView = mInflater.inflate(R.layout.widget_add_car_belong_dialog, null);
		mPopupView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
		mPopupDialog = new Dialog(mContext, R.style.dialogUpdateTheme);
		// setCanceledOnTouchOutside is called twice and the later true wins, so a touch outside or
		// the back key closes the dialog.
		mPopupDialog.setCanceledOnTouchOutside(false);
		mPopupDialog.setCancelable(true);
		mPopupDialog.setCanceledOnTouchOutside(true);
		mPopupDialog.setContentView(mPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopupDialog.getWindow().setGravity(Gravity.BOTTOM);

		/** 遍历第一层 */
		for (int i = 0; i < ((LinearLayout) mPopupView).getChildCount(); i++) {
			View firstLevelChildView = ((LinearLayout) mPopupView).getChildAt(i);
			if (firstLevelChildView instanceof LinearLayout) {
				/* 遍历第二层 */
				for (int j = 0; j < ((LinearLayout) firstLevelChildView).getChildCount(); j++) {
					View btnView = ((LinearLayout) firstLevelChildView).getChildAt(j);
					if (btnView instanceof Button) {
						if (btnView.isClickable()) {
							((Button) btnView).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tv_add_car_belong_key.setText(((Button) v).getText());
									mPopupDialog.dismiss();
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * description: ActionBar初始化
	 */
	private void setupActionBar() {
		// getActionBar returns the activity's action bar; the custom title view replaces the home
		// icon and the right menu button is hidden.
		final ActionBar actionBar = getActionBar();
		// 不显示Home图标
		actionBar.setDisplayShowHomeEnabled(false);
		// 使用自定义布局
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = flater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("添加车辆");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onBackPressed() {
		// Back goes through exit so that the login case can ask for confirmation.
		exit();
	}

	private void exit() {
		// After login, leaving without a car is confirmed in a dialog. Confirming finishes this
		// screen and opens LoginActivity, while the negative button only closes the dialog.
		// Otherwise the screen closes at once with a slide-down animation.
		if (isFromLogin) {
			TextView alertText = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
			alertText.setText("您还没有添加车辆，无法正常使用各功能，确定要退出吗?");
			new SimpleDialogBuilder(mContext).setTitle("温馨提示").setContentView(alertText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					startActivity(new Intent(mContext, LoginActivity.class));
					overridePendingTransition(0, R.anim.slide_out_down);
				}
			}).setNegativeButton(R.string.add_car_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else {
			finish();
			overridePendingTransition(0, R.anim.slide_out_down);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id. Tapping the plate-prefix label toggles the prefix dialog,
		// so a second tap closes it.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			// exit
			exit();
			break;
		case R.id.add_car_bind_device_ll:
			startActivityForResult(new Intent(mContext, QRCodeCaptureActivity.class), REQUEST_QRCODE);
			break;
		case R.id.add_car_type_name_rl:
			// 跳往车类型选择界面
			startActivityForResult(new Intent(mContext, CarManSelCarBrandActivity.class), REQUEST_CAR_TYPE);
			break;
		case R.id.tv_add_car_belong_key:
			// 所属关键字选择
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			} else {
				mPopupDialog.show();
			}
			break;
		case R.id.add_car_brought_date:
			// 车辆购买时间选择
			showDatePickerDialog();
			break;
		case R.id.btn_finish:
			// 提交添加车辆的资料
			handleAddCar();
			break;
		case R.id.dialog_cancel_btn:
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * description: 处理添加车辆请求
	 */
	@SuppressLint("SimpleDateFormat")
	private void handleAddCar() {
		// Checks run in order and the first failure shows a toast and stops. Frame and engine
		// codes are optional, but if entered they need at least 6 characters: "12345" is rejected
		// and an empty field passes.
		if (mSelectedCarBrand == null || mSelectedCarSeriers == null || mSelectedCarType == null) {
			mToast.toastMsg("请选择汽车品牌!");
			return;
		}
		if (add_car_num_et.getText().toString().trim().equals("")) {
			mToast.toastMsg("请填写车牌号码!");
			add_car_num_et.requestFocus();
			return;
		}
		// The IMEI label is filled only by a successful verifyDeviceIMEI, so this check also
		// requires a device the server accepted.
		if (StringUtils.isEmpty(tv_device_qrcode.getText())) {
			mToast.toastMsg("请填写设备IMEI号码!");
			return;
		}

		if (!add_car_framecode_et.getText().toString().equals("") && add_car_framecode_et.getText().toString().length() < 6) {
			mToast.toastMsg("车架号码长度不够，请重新输入!");
			add_car_framecode_et.requestFocus();
			return;
		}
		if (!add_car_engcode_et.getText().toString().equals("") && add_car_engcode_et.getText().toString().length() < 6) {
			mToast.toastMsg("发动机号码长度不够，请重新输入!");
			add_car_engcode_et.requestFocus();
			return;
		}
		// Message 0 shows the progress dialog before the thread starts. The XML is built here on
		// the UI thread because it reads the views, and only the finished string is handed to the
		// worker.
		mHandler.sendEmptyMessage(0);
		String xmlData = writeXml();
		addNewCarTask = new AddNewCarTask(xmlData);
		addNewCarTask.start();
	}

	/**
	 * Posts the vehicle off the main thread. It sets mErrMsg before sending 404, so the handler
	 * shows the message for that failure.
	 */
	private class AddNewCarTask extends Thread {
		private String xmlData;

		public AddNewCarTask(String xmlData) {
			this.xmlData = xmlData;
		}

		@Override
		public void run() {
			// A null bundle is treated as a network failure, Result 1 as success, and any other
			// Result reports the server's Reason.
			Bundle bundle = ObjectList.postCarInfo(xmlData);
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else {
				if (bundle.getInt("Result") == 1) {
					mHandler.sendEmptyMessage(200);
				} else {
					mErrMsg = bundle.getString("Reason");
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}

	private AddNewCarTask addNewCarTask;
	private String mErrMsg;

	/**
	 * Builds a UTF-8 standalone document with root holding userid, token and action "add", plus
	 * one vehicle element. Empty optional fields are sent as a single space. On a serializer
	 * exception the stack trace is printed and whatever text was written so far is returned.
	 */
	private String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "root");

			serializer.startTag(null, "userid");
			serializer.text(mUserPref.getUserID());
			serializer.endTag(null, "userid");

			serializer.startTag(null, "token");
			serializer.text(mUserToken);
			serializer.endTag(null, "token");

			serializer.startTag(null, "action");
			serializer.text("add");
			serializer.endTag(null, "action");

			serializer.startTag(null, "vehicles");
			serializer.startTag(null, "vehicle");

			serializer.startTag(null, "objectid");
			// Sent as a decimal string; it is 0 if no device has been verified.
			serializer.text(mObjectId + "");
			serializer.endTag(null, "objectid");

			serializer.startTag(null, "typecode");
			serializer.text(mSelectedCarType.getTypeCode());
			serializer.endTag(null, "typecode");

			serializer.startTag(null, "name");
			// The name is the selected prefix followed by the plate text, so prefix "A" and plate
			// "12345" give "A12345".
			serializer.text(tv_add_car_belong_key.getText() + add_car_num_et.getText().toString());
			serializer.endTag(null, "name");

			serializer.startTag(null, "careframeNo");
			serializer.text(add_car_framecode_et.getText().toString().equals("") ? " " : add_car_framecode_et.getText().toString());
			serializer.endTag(null, "careframeNo");

			serializer.startTag(null, "engineNo");
			serializer.text(add_car_engcode_et.getText().toString().equals("") ? " " : add_car_engcode_et.getText().toString());
			serializer.endTag(null, "engineNo");

			serializer.startTag(null, "buydate");
			// 车辆购买日期有可能没设置
			serializer.text(tv_car_brought_date.getText().toString().equals("") ? " " : tv_car_brought_date.getText().toString());
			serializer.endTag(null, "buydate");

			serializer.startTag(null, "imei");
			serializer.text(tv_device_qrcode.getText().toString().equals("") ? " " : tv_device_qrcode.getText().toString());
			serializer.endTag(null, "imei");

			serializer.endTag(null, "vehicle");
			serializer.endTag(null, "vehicles");
			serializer.endTag(null, "root");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * description: 选择车辆购买时间
	 */
	public void showDatePickerDialog() {
		// The picker opens on cal, which starts at the current time and then holds the last chosen
		// date.
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(mContext, dateSetListener, year, month, day);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_QRCODE:
			if (resultCode == RESULT_OK) {
				// The scanner returns the decoded text in the "result" extra, and that text is
				// verified as an IMEI.
				verifyDeviceIMEI(data.getExtras().getString("result"));
			}
			break;
		}
	}

	/**
	 * description: 显示提交进度并处理添加车辆的结果
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Holds the dialog created on message 0 so that 200 and 404 can dismiss it. It is separate
		// from mProgressDialog, which is used only for device verification.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mToast.toastMsg("添加成功!");
				// After login, the objectid is saved and MainActivity starts in a cleared new
				// task. Otherwise the caller receives RESULT_OK with an empty intent, and exit
				// simply finishes because isFromLogin is false.
				Intent intent = new Intent();
				if (isFromLogin) {
					// 记录当前用户的Objectid
					mUserPref.beginTransaction().setUserObjectid(mObjectId + "").commit();
					intent.setClass(mContext, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
				} else {
					intent.setClass(mContext, CarManagementActivity.class);
					intent.putExtra("DONE", true);
					setResult(RESULT_OK, new Intent());
					exit();
				}
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mToast.toastMsg(mErrMsg);
				break;
			case 0:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在提交...");
				progressDialog.show();
				break;
			}
			return true;
		}
	});

	/**
	 * description: 根据二维码返回值判断该设备是否已被绑定
	 */
	private void verifyDeviceIMEI(final String imei) {
		GlobalLog.D("verifyDeviceIMEI = " + imei);
		// Calls validateDevice with three callbacks: the start callback shows mProgressDialog, the
		// response listener reads the result, and network errors go to the global handler, which
		// is given the same dialog.
		ApiClient.validateDevice(imei, new ApiClient.onReqStartListener() {
			@Override
			public void onReqStart() {
				Log.d("onReqStart", "verifyDeviceIMEI onReqStart");
				mProgressDialog.setMessage(getText(R.string.verify_device_status_loading).toString()).show();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("response", "response=" + response.toString());
				mProgressDialog.dismiss();
				try {
					// Error 0 with a result stores the objectid and shows the IMEI. Any other
					// answer clears the field, so handleAddCar then rejects the submission. Codes
					// 30001 and 30002 show the reason in a dialog and other codes show it as a
					// toast, but only when both error and reason are present.
					if (response.has("error") && response.getInt("error") == 0) {
						if (response.has("result")) {
							mObjectId = response.getJSONObject("result").getInt("objectid");
							tv_device_qrcode.setText(imei);
						}
					} else {
						tv_device_qrcode.setText("");
						if (response.has("error") && response.has("reason")) {
							if (response.getInt("error") == 30001 || response.getInt("error") == 30002) {
								TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
								alertTextView.setText(response.getString("reason"));
								new SimpleDialogBuilder(mContext).setContentView(alertTextView).setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
							} else {
								mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, GlobalNetErrorHandler.getInstance(mContext, null, mProgressDialog));
	}

	public static void hideSoftInput(Activity mActivity) {
		// ALWAYS_HIDDEN keeps the keyboard closed when the window gains focus, and
		// ADJUST_UNSPECIFIED leaves resizing to the system.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
	}

	@Override
	protected void onPause() {
		// onResume and onPause report the screen to MobclickAgent in pairs, so each resume is
		// matched by a pause.
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
