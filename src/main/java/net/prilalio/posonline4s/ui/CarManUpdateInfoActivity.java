/*
 * Lets the user edit one existing vehicle record and send the change to the server as XML.
 * onCreate takes the car from the saved state or the launching intent, or fetches it on a worker
 * thread when neither has one, and then fills the form. Brand, series, type and device id arrive
 * later through onNewIntent and are shown in onResume; the device id can also come from a QR scan
 * result. On submit the form is checked, written out by writeXml and posted on a second worker
 * thread. Both threads report only through mHandler, using message codes, and the handler updates
 * dialogs and views on the main thread.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.bean.CarInfo;
import net.prilalio.posonline4s.bean.CarSeriers;
import net.prilalio.posonline4s.bean.CarType;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

import org.xmlpull.v1.XmlSerializer;

public class CarManUpdateInfoActivity extends BaseSlideBackActivity implements OnClickListener {

	private Context mContext;
	private UserPref mUserPref;
	private MyToast mToast;
	private String mUserToken;
	private String mUserType;
	private String mUserAndPwd;
	/**
	 * Object id taken from UserPref (or from saved state); it is the key for the server fetch and
	 * the last fallback for the objectid element in writeXml.
	 */
	private String mObjectId;
	private String mErrMsg;

	/**
	 * Brand, series and type are picked in another screen and delivered through onNewIntent; they
	 * replace the displayed type only once all three are non-null.
	 */
	private CarBrand mSelectedCarBrand;
	private CarSeriers mSelectedCarSeriers;
	private CarType mSelectedCarType;

	/**
	 * Car passed in by the launching intent; when null the record is fetched instead and stored in
	 * mTargetCarInfo, so code reading car data checks this field first and mTargetCarInfo second.
	 */
	private CarInfo mSelectedCar;
	private CarInfo mTargetCarInfo;

	/**
	 * Bottom sheet of buttons for the first character of the plate; it is built once in initViews
	 * and toggled by the prefix label.
	 */
	private Dialog mPopupDialog;
	private View mPopupView;

	/**
	 * Request code that onActivityResult matches to recognise the QR scan result.
	 */
	private final int REQUEST_QRCODE = 0x322;
	/**
	 * Device id delivered through onNewIntent; onResume copies it into the device field when it is
	 * not empty.
	 */
	private String IMEI;

	private GetCarInfoTask mGetCarInfoTask;

	private RelativeLayout rl_seleted_car_info;
	private TextView add_car_type_name_tv;
	private TextView tv_car_brand_seriers;
	private TextView tv_car_type;

	private EditText add_car_num_et;
	private TextView tv_add_car_belong_key;
	private TextView tv_device_qrcode;
	private TextView tv_car_brought_date;
	private EditText add_car_framecode_et;
	private EditText add_car_engcode_et;
	/**
	 * Shared by the picker and its listener, so the picker reopens on the last chosen date, or on
	 * today if none was chosen.
	 */
	private Calendar cal; // 日历类
	private DatePickerDialog.OnDateSetListener dateSetListener; // 设置日期监听类

	/**
	 * Broadcast after a successful update, but only when the car was fetched from the server.
	 */
	private final String ACTION_REFRESH = "action.refresh";

	private UpdateCarInfoTask updateCarInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_man_update_car_info);

		initData(savedInstanceState);
		initViews();

		// With no car handed in, the form stays empty until the fetch thread posts message 2000.
		if (mSelectedCar == null) {
			mGetCarInfoTask = new GetCarInfoTask(mObjectId, mUserToken);
			mGetCarInfoTask.start();
		} else {
			updateDataOnUI();
		}
	}

	/**
	 * Restored state takes priority over UserPref and the intent extra, so a recreated screen
	 * keeps the car it was opened with.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		cal = Calendar.getInstance();
		mToast = MyToast.getInstance(mContext);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mUserToken = savedInstanceState.getString("mUserToken", "");
			mSelectedCar = (CarInfo) savedInstanceState
					.getSerializable("mSelectedCar");
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();
			mUserToken = mUserPref.getUserToken();
			mSelectedCar = (CarInfo) getIntent().getSerializableExtra(
					"mSelectedCar");
		}
	}

	/**
	 * Only the credentials and the passed-in car are kept. A fetched car, new brand, series and
	 * type picks, and the device id are not saved, so when no car was passed in the record is
	 * fetched again after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserToken", mUserToken);
		outState.putSerializable("mSelectedCar", mSelectedCar);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Each extra replaces the stored value only when it is present, so an intent carrying just the
	 * IMEI leaves an earlier brand pick untouched. Because onResume runs after this, the new
	 * values appear on screen there.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CarBrand selectedCarBrand = (CarBrand) intent
				.getSerializableExtra("mSelectedCarBrand");
		if ((mSelectedCarBrand == null && selectedCarBrand != null)) {
			mSelectedCarBrand = selectedCarBrand;
		} else if (mSelectedCarBrand != null && selectedCarBrand != null
				&& !mSelectedCarBrand.equals(selectedCarBrand)) {
			mSelectedCarBrand = selectedCarBrand;
		}

		CarSeriers selectedCarSeriers = (CarSeriers) intent
				.getSerializableExtra("mSelectedCarSeriers");
		if (mSelectedCarSeriers == null && selectedCarSeriers != null) {
			mSelectedCarSeriers = selectedCarSeriers;
		} else if (mSelectedCarSeriers != null && selectedCarSeriers != null
				&& !mSelectedCarSeriers.equals(selectedCarSeriers)) {
			mSelectedCarSeriers = selectedCarSeriers;
		}

		CarType selectedCarType = (CarType) intent
				.getSerializableExtra("mSelectedCarType");
		if (mSelectedCarType == null && selectedCarType != null) {
			mSelectedCarType = selectedCarType;
		} else if (mSelectedCarType != null && selectedCarType != null
				&& !mSelectedCarType.equals(selectedCarType)) {
			mSelectedCarType = selectedCarType;
		}

		String imei = intent.getStringExtra("IMEI");
		if (IMEI == null && imei != null) {
			IMEI = imei;
		} else if (IMEI != null && imei != null && !IMEI.equals(imei)) {
			IMEI = imei;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// A partial pick, such as a brand without a type, leaves the previous type display
		// unchanged.
		if (mSelectedCarBrand != null && mSelectedCarSeriers != null
				&& mSelectedCarType != null) {
			add_car_type_name_tv.setVisibility(View.GONE);

			tv_car_brand_seriers.setText(mSelectedCarBrand.getBrandName()
					+ " - " + mSelectedCarSeriers.getSeriesName());
			tv_car_type.setText(mSelectedCarType.getTypeName());

			rl_seleted_car_info.setVisibility(View.VISIBLE);
		}

		// An empty IMEI would otherwise blank a device id already loaded from the car record or
		// from a scan.
		if (IMEI != null && !IMEI.equals("")) {
			tv_device_qrcode.setText(IMEI);
		}
	}

	/**
	 * Must run before any data is shown, because updateDataOnUI and onResume write into the views
	 * looked up here.
	 */
	private void initViews() {
		setupActionBar();

		add_car_type_name_tv = (TextView) findViewById(R.id.add_car_type_name_tv);
		rl_seleted_car_info = (RelativeLayout) findViewById(R.id.rl_seleted_car_info);
		tv_car_brand_seriers = (TextView) findViewById(R.id.tv_car_brand_seriers);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);

		// The placeholder shows until a car is loaded or a full brand, series and type pick
		// exists; either case swaps these two views.
		add_car_type_name_tv.setVisibility(View.VISIBLE);
		rl_seleted_car_info.setVisibility(View.GONE);

		tv_add_car_belong_key = (TextView) findViewById(R.id.tv_add_car_belong_key);
		tv_add_car_belong_key.setOnClickListener(this);

		add_car_num_et = (EditText) findViewById(R.id.add_car_num_et);
		// Keeps the keyboard from opening by itself when the screen appears.
		hideSoftInput(this);
		tv_device_qrcode = (TextView) findViewById(R.id.tv_device_qrcode);
		tv_car_brought_date = (TextView) findViewById(R.id.tv_car_brought_date);
		add_car_framecode_et = (EditText) findViewById(R.id.add_car_framecode_et);
		add_car_engcode_et = (EditText) findViewById(R.id.add_car_engcode_et);

		// Writes the picked date into cal and shows it as yyyy-MM-dd. For example, year 2020,
		// monthOfYear 0 and day 5 display as 2020-01-05, because Calendar months start at zero.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				tv_car_brought_date.setText(new SimpleDateFormat("yyyy-MM-dd")
						.format(cal.getTime()));
			}
		};

		mPopupView = getLayoutInflater().inflate(
				R.layout.widget_add_car_belong_dialog, null);
		mPopupView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(
				this);

		mPopupDialog = new Dialog(mContext, R.style.dialogUpdateTheme);
		mPopupDialog.setCanceledOnTouchOutside(false);
		mPopupDialog.setCancelable(true);
		// This later call overrides the false set two lines above, so a touch outside the dialog
		// closes it.
		mPopupDialog.setCanceledOnTouchOutside(true);
		mPopupDialog.addContentView(mPopupView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopupDialog.getWindow().setGravity(Gravity.BOTTOM);

		// every clickable button in the popup sets the plate prefix
		for (int i = 0; i < ((LinearLayout) mPopupView).getChildCount(); i++) {
			View firstLevelChildView = ((LinearLayout) mPopupView)
					.getChildAt(i);
			if (firstLevelChildView instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) firstLevelChildView)
						.getChildCount(); j++) {
					View btnView = ((LinearLayout) firstLevelChildView)
							.getChildAt(j);
					if (btnView instanceof Button && btnView.isClickable()) {
						btnView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								tv_add_car_belong_key.setText(((Button) v)
										.getText());
								mPopupDialog.dismiss();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Replaces the action bar with a custom layout that holds the title text and hides the
	 * right-hand button.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("修改车辆信息");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * exit calls finish again after the default back handling so the slide-down animation is
	 * applied.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	private void exit() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	/**
	 * Handles clicks on the screen's controls and on the popup's cancel button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.add_car_bind_device_ll:
			{
				Intent intent = new Intent(mContext, QRCodeCaptureActivity.class);
				intent.putExtra("isFromUpdate", true);
				startActivityForResult(intent, REQUEST_QRCODE);
			}
			break;
		case R.id.add_car_type_name_rl:
			Intent intent1 = new Intent(mContext, CarManSelCarBrandActivity.class);
			intent1.putExtra("isFromUpdate", true);
			startActivity(intent1);
			break;
		case R.id.tv_add_car_belong_key:
			// Tapping the prefix label a second time closes the open dialog.
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			} else {
				mPopupDialog.show();
			}
			break;
		case R.id.add_car_brought_date:
			showDatePickerDialog();
			break;
		case R.id.btn_finish:
			updateCarInfo();
			break;
		case R.id.dialog_cancel_btn:
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each check that fails shows a toast and stops the method, and most of them also focus the
	 * bad field. Only when every check passes is the progress dialog opened and the XML built and
	 * posted on a worker thread.
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateCarInfo() {
		// Passes when brand, series and type are all picked, or when neither known car record has
		// an empty type code. For example, a passed-in car whose type code is "" with no new pick
		// gets the brand toast.
		if (!((mSelectedCarBrand != null && mSelectedCarSeriers != null && mSelectedCarType != null)
				|| ((mSelectedCar == null || !mSelectedCar.getTypeCode().equals(""))
						&& (mTargetCarInfo == null || !mTargetCarInfo
								.getTypeCode().equals(""))))) {
			mToast.toastMsg("请选择汽车品牌!");
			return;
		}

		if (add_car_num_et.getText().toString().trim().equals("")) {
			mToast.toastMsg("请填写车牌号码!");
			add_car_num_et.requestFocus();
			return;
		}

		// Frame and engine numbers are optional, but a non-empty value needs at least six
		// characters, so "AB123" is rejected and an empty field passes.
		if (!add_car_framecode_et.getText().toString().equals("")
				&& add_car_framecode_et.getText().toString().length() < 6) {
			mToast.toastMsg("车架号码长度不够，请重新输入!");
			add_car_framecode_et.requestFocus();
			return;
		}

		if (!add_car_engcode_et.getText().toString().equals("")
				&& add_car_engcode_et.getText().toString().length() < 6) {
			mToast.toastMsg("发动机号码长度不够，请重新输入!");
			add_car_engcode_et.requestFocus();
			return;
		}

		// Compares against the current moment, so a date of today parses to midnight and passes
		// while tomorrow is rejected. Text that does not parse is only logged and the submission
		// goes on.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (!tv_car_brought_date.getText().toString().equals("")
					&& sdf.parse(tv_car_brought_date.getText().toString())
							.after(new Date())) {
				mToast.toastMsg("购买时间不能晚于当前日期，请重新输入!");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Message 0 opens the progress dialog that the result handlers for 200 and 404 dismiss.
		mHandler.sendEmptyMessage(0);
		String xmlData = writeXml();
		updateCarInfoTask = new UpdateCarInfoTask(xmlData);
		updateCarInfoTask.start();
	}

	/**
	 * Builds a root element with token, action "update" and one vehicle entry. If the serializer
	 * throws, the exception is logged and the partial text written so far is returned.
	 */
	private String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "root");

			{
				serializer.startTag(null, "token");
				serializer.text(mUserToken);
				serializer.endTag(null, "token");

				serializer.startTag(null, "action");
				serializer.text("update");
				serializer.endTag(null, "action");

				serializer.startTag(null, "vehicles");
				{
					serializer.startTag(null, "vehicle");
					{
						serializer.startTag(null, "objectid");
						// Prefers the passed-in car, then the fetched car, then the object id from
						// UserPref.
						serializer
								.text(mSelectedCar != null ? mSelectedCar
										.getObjectID() : mTargetCarInfo != null ? mTargetCarInfo
										.getObjectID() : mObjectId);
						serializer.endTag(null, "objectid");

						serializer.startTag(null, "typecode");
						// A newly picked type wins over the stored car's type; "000" is sent only
						// when there is no type and no car at all.
						serializer
								.text(mSelectedCarType != null ? mSelectedCarType
										.getTypeCode() : mSelectedCar != null ? mSelectedCar
										.getTypeCode() : mTargetCarInfo != null ? mTargetCarInfo
										.getTypeCode() : "000");
						serializer.endTag(null, "typecode");
						serializer.startTag(null, "name");
						// Joins the prefix and the number back into one plate, reversing the split
						// done in updateDataOnUI.
						serializer.text(tv_add_car_belong_key.getText()
								+ add_car_num_et.getText().toString());
						serializer.endTag(null, "name");

						serializer.startTag(null, "careframeNo");
						// Empty optional fields are sent as a single space rather than as an empty
						// element.
						serializer.text((add_car_framecode_et.getText()
								.toString().equals("")) ? " "
								: add_car_framecode_et.getText().toString());
						serializer.endTag(null, "careframeNo");
						serializer.startTag(null, "engineNo");
						serializer.text((add_car_engcode_et.getText()
								.toString().equals("")) ? " "
								: add_car_engcode_et.getText().toString());
						serializer.endTag(null, "engineNo");
						serializer.startTag(null, "buydate");
						serializer.text((tv_car_brought_date.getText()
								.toString().equals("")) ? " "
								: tv_car_brought_date.getText().toString());
						serializer.endTag(null, "buydate");
						serializer.startTag(null, "deviceId");
						serializer.text((tv_device_qrcode.getText().toString()
								.equals("")) ? " " : tv_device_qrcode.getText()
								.toString());
						serializer.endTag(null, "deviceId");
					}
					serializer.endTag(null, "vehicle");
				}
				serializer.endTag(null, "vehicles");
			}
			serializer.endTag(null, "root");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Empty if the serializer failed before writing anything.
		return writer.toString();
	}

	/**
	 * Called from onCreate for a passed-in car and from message 2000 for a fetched one; the
	 * passed-in car wins if both are set.
	 */
	protected void updateDataOnUI() {
		add_car_type_name_tv.setVisibility(View.GONE);
		rl_seleted_car_info.setVisibility(View.VISIBLE);

		if (mSelectedCar != null) {
			tv_car_brand_seriers.setText(mSelectedCar.getBrandName() + " - "
					+ mSelectedCar.getSeriesName());
			tv_car_type.setText(mSelectedCar.getTypeName());
			// The plate is split after its first character, so "XA12345" shows "X" on the prefix
			// label and "A12345" in the number field. An empty plate would make substring(0, 1)
			// throw.
			tv_add_car_belong_key.setText(mSelectedCar.getVehicleNum()
					.substring(0, 1));
			add_car_num_et.setText(mSelectedCar.getVehicleNum().substring(1));
			tv_device_qrcode.setText(mSelectedCar.getDeviceIMEI());
			add_car_framecode_et.setText(mSelectedCar.getCjh());
			add_car_engcode_et.setText(mSelectedCar.getFdjh());
			tv_car_brought_date.setText(mSelectedCar.getBuyDate());
		} else if (mTargetCarInfo != null) {
			tv_car_brand_seriers.setText(mTargetCarInfo.getBrandName() + " - "
					+ mTargetCarInfo.getSeriesName());
			tv_car_type.setText(mTargetCarInfo.getTypeName());
			tv_add_car_belong_key.setText(mTargetCarInfo.getVehicleNum()
					.substring(0, 1));
			add_car_num_et.setText(mTargetCarInfo.getVehicleNum().substring(1));
			tv_device_qrcode.setText(mTargetCarInfo.getDeviceIMEI());
			add_car_framecode_et.setText(mTargetCarInfo.getCjh());
			add_car_engcode_et.setText(mTargetCarInfo.getFdjh());
			tv_car_brought_date.setText(mTargetCarInfo.getBuyDate());
		}
	}

	/**
	 * Opens a date picker whose result goes to dateSetListener.
	 */
	public void showDatePickerDialog() {
		// 创建一个DatePickerDialog实例，并把它显示出来
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(mContext, dateSetListener, year, month, day)
				.show();
	}

	/**
	 * A successful scan puts the scanned text from the "result" extra into the device field,
	 * overwriting any loaded id; a cancelled scan leaves the field unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_QRCODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				tv_device_qrcode.setText(bundle.getString("result"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the window to keep the soft keyboard hidden.
	 */
	public static void hideSoftInput(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Fetches one car by object id on a background thread. It writes mTargetCarInfo or mErrMsg
	 * before posting the message, so the handler reads them only after they are set.
	 */
	private class GetCarInfoTask extends Thread {
		private String objectId;
		private String userToken;

		private GetCarInfoTask(String objectId, String usetToken) {
			this.objectId = objectId;
			this.userToken = usetToken;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(100);
			Bundle bundle = ObjectList.getCarInfoByObjectId(objectId, userToken);
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else if (bundle.getInt("Result", 1) == 1) {
				mTargetCarInfo = (CarInfo) bundle.getSerializable("Entity");
				mHandler.sendEmptyMessage(2000);
			} else {
				mErrMsg = bundle.getString("Reason", "网络不给力啊!");
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	/**
	 * Posts the XML on a background thread and reports 200 or 404 to mHandler.
	 */
	private class UpdateCarInfoTask extends Thread {
		private String xmlData;

		public UpdateCarInfoTask(String xmlData) {
			this.xmlData = xmlData;
		}

		@Override
		public void run() {
			Bundle bundle = ObjectList.postCarInfo(xmlData);
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else if (bundle.getInt("Result") == 1) {
				mHandler.sendEmptyMessage(200);
			} else {
				mErrMsg = bundle.getString("Reason");
				mHandler.sendEmptyMessage(404);
			}
		}

	}

	/**
	 * Built during construction on the main thread, so messages are handled there. The codes are 0
	 * and 1000 to open a progress dialog, 200 for a saved update, 404 for an error with mErrMsg,
	 * 2000 for a loaded car, and 100 is ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// One dialog reference shared by the show and dismiss cases; a second show replaces the
		// reference without closing the first dialog.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "提交中...");
				break;
			case 100:
				break;
			// Sets RESULT_OK so the caller can tell the edit succeeded, then closes this screen.
			case 200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mToast.toastMsg("修改成功!");
				final Intent i = new Intent(mContext, CarManagementActivity.class);
				i.putExtra("DONE", true);
				setResult(Activity.RESULT_OK, new Intent());
				exit();
				// Only a fetched car triggers the refresh broadcast; a car handed in by the caller
				// does not.
				if (mTargetCarInfo != null) {
					sendBroadcast(new Intent(ACTION_REFRESH));
				}
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mToast.toastMsg(mErrMsg);
				break;
			case 1000:
				progressDialog = ProgressDialog.show(mContext, "", "数据加载中...");
				break;
			case 2000:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				updateDataOnUI();
				break;
			default:
				break;
			}
			return true;
		}
	});

}
