/*
 * Shows a driving-behaviour report for the user's vehicle and lets the user open related screens
 * or share it. onCreate gets the object id and credential string, builds the views, and then
 * starts a worker thread that fetches and parses the report and posts integer codes to mHandler.
 * The handler shows a progress dialog on code 0, fills the screen through setDataToUpdateUI on
 * 200, and shows an error text on the failure codes. The parsed report is held in the static
 * mDriveBehaviorInfo, which must be set before code 200 is handled. The score widgets receive
 * mHandler and codes 3, 4 and 5, and the handler writes each grade they send into its label.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.scrshot.UMScrShotController;
import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sensor.beans.ShakeMsgType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.DriveBehaviorInfo;
import net.prilalio.posonline4s.bean.VehicleConditionItemObj;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyRectView;
import net.prilalio.posonline4s.widget.MyRingView;
import net.prilalio.posonline4s.widget.MyToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveAnalyseActivity extends BaseSlideBackActivity implements
		View.OnClickListener {
	/**
	 * Static, so it is shared by every instance and keeps its last value after the activity
	 * finishes. The worker thread writes it and setDataToUpdateUI reads it.
	 */
	public static DriveBehaviorInfo mDriveBehaviorInfo;
	private TextView tv_oil_grade;
	private TextView tv_safe_Grade;
	private TextView tv_vehicle_grade;
	private TextView tv_travel_totalMileage;
	private TextView tv_travel_avgOil;
	private TextView tv_travel_avgSpeed;
	private TextView tv_travel_totalTime;
	private TextView tv_travel_accelerate;
	private TextView tv_travel_decelerate;
	private TextView tv_travel_overSpeed;
	private TextView tv_travel_stopAccOn;
	private TextView tv_OBD_Powertrain;
	private TextView tv_OBD_Body;
	private TextView tv_OBD_Chassis;
	private TextView tv_OBD_Network;

	private TextView tv_grade_val;
	private ImageView iv_star_level1;
	private ImageView iv_star_level2;
	private ImageView iv_star_level3;
	private ImageView iv_star_level4;
	private ImageView iv_star_level5;
	private TextView tv_comment;
	private LinearLayout rl_content_root;
	private LinearLayout rl_clgz_sys_wrapper;
	private MyRingView myRingView;
	private TableLayout tl_table1;
	private Context mContext;
	private TextView tv_jsfx_errmsg;
	private ImageView btn_yhgl_into;
	private ImageView btn_aqgl_into;
	private ImageView btn_ckxx_into;
	private Intent goIntent;
	private MyRectView myrect_yh;
	private LinearLayout ll_yh_an_ck_frame;
	private MyRectView myrect_aq;
	private MyRectView myrect_ck;
	private int maxGrade;
	/**
	 * 用于提示没有故障码的自定义toast
	 */
	private MyToast mToast;
	public LinearLayout ll_this_is_root_view;
	/**
	 * Come either from UserPref or from the saved Bundle, and are handed to AsyncLoadInfo for the
	 * request.
	 */
	private String mObjectId;
	private String mUserAndPwd;
	/**
	 * Whole-number grades truncated from the report's strings; kept so that onClick can replay the
	 * bar and ring animations with the same values.
	 */
	private int mOil_Grade;
	private int mSafe_Grade;
	private int mVehicle_Grade;
	private int mainGrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_analysis);

		// Both init calls must run before the thread starts, because the handler's code 0 uses
		// mContext and rl_content_root.
		initData(savedInstanceState);
		initViews();

		new AsyncLoadInfo(mUserAndPwd, mObjectId).start();
		// mShakeController and mUMController are not declared here, so they are inherited fields.
		setShareConfig();

	}

	/**
	 * Builds one promotional text that serves as both the general and the Weibo message, and
	 * passes it with a title and the logo image to setUMShareConfig. It also sets the shake
	 * controller to share a platform screenshot with the same text.
	 */
	private void setShareConfig() {
		String weiboShareMsg = "我正在通过#" + getString(R.string.app_name)
				+ "# 分享爱车的驾驶分析报告，很详细的哟，赶快来体验吧，APP下载请猛戳这里http://d.app.example/";
		String shareMsg = weiboShareMsg;
		String shareTitle = "安全自由行-驾驶分析-分享";
		UMImage shareImage = new UMImage(mContext, R.drawable.ic_share_logo);
		setUMShareConfig(shareTitle, shareMsg, shareImage, "", weiboShareMsg);
		mShakeController.setShareContent(shareMsg);
		mShakeController.setShakeMsgType(ShakeMsgType.PLATFORM_SCRSHOT);
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 *            Activity的状态参数，如果曾经被强制销毁见Bundle会保存有状态数据。
	 */
	private void initData(Bundle savedInstanceState) {
		// mContext is used later by the toast, the progress dialog, the share calls and every
		// Intent in this class.
		mContext = this;
		// The toast is built once here with a fixed no-fault-code text and centred on screen. The
		// fault-system row listeners then reuse it whenever a row's count is "0".
		mToast = MyToast.getInstance(mContext);
		View toastView = getLayoutInflater().inflate(R.layout.toast_done, null);
		((TextView) toastView.findViewById(R.id.toasttext))
				.setText("该系统无故障码!");
		mToast.setView(toastView);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		/**
		 * 如果Bundle为空，则是第一次启动，从UserPref获取用户信息。
		 * 如果Bundle不为空，则是被销毁重新创建，从Bundle中获取用户信息
		 */
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			mObjectId = savedInstanceState.getString("mObjectId");
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd");
		} else {
			UserPref userPref = UserPref.getInstance();
			mObjectId = userPref.getUserObjectid();
			mUserAndPwd = userPref.getUserNameAndPassword();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving both values lets a recreated activity repeat the request without asking UserPref
		// again.
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		btn_yhgl_into = (ImageView) findViewById(R.id.btn_yhgl_into);
		btn_aqgl_into = (ImageView) findViewById(R.id.btn_aqgl_into);
		btn_ckxx_into = (ImageView) findViewById(R.id.btn_ckxx_into);
		rl_clgz_sys_wrapper = (LinearLayout) findViewById(R.id.rl_clgz_sys_wrapper);

		rl_content_root = (LinearLayout) findViewById(R.id.rl_jsxx_content_root);
		tv_jsfx_errmsg = (TextView) findViewById(R.id.tv_jsfx_errmsg);

		tv_grade_val = (TextView) findViewById(R.id.tv_grade_val);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_oil_grade = (TextView) findViewById(R.id.tv_yh_grade);
		tv_safe_Grade = (TextView) findViewById(R.id.tv_safety_grade);
		tv_vehicle_grade = (TextView) findViewById(R.id.tv_carcondition_grade);

		tv_travel_totalMileage = (TextView) findViewById(R.id.tv_zlc_val);
		tv_travel_avgOil = (TextView) findViewById(R.id.tv_pjyh_val);
		tv_travel_avgSpeed = (TextView) findViewById(R.id.tv_pjsd_val);
		tv_travel_totalTime = (TextView) findViewById(R.id.tv_xssc_val);
		tv_travel_accelerate = (TextView) findViewById(R.id.tv_jjs_val);
		tv_travel_decelerate = (TextView) findViewById(R.id.tv_jijiansu_val);
		tv_travel_overSpeed = (TextView) findViewById(R.id.tv_cs_val);

		tv_travel_stopAccOn = (TextView) findViewById(R.id.tv_tcwxs_val);
		tv_OBD_Powertrain = (TextView) findViewById(R.id.tv_xhxt_val);
		tv_OBD_Body = (TextView) findViewById(R.id.tv_csxt_val);
		tv_OBD_Chassis = (TextView) findViewById(R.id.tv_dpxt_val);

		tv_OBD_Network = (TextView) findViewById(R.id.tv_qtxt_val);

		tl_table1 = (TableLayout) findViewById(R.id.tl_table1);

		myRingView = (MyRingView) findViewById(R.id.myringview);
		myrect_yh = (MyRectView) findViewById(R.id.myrect_yh);
		myrect_aq = (MyRectView) findViewById(R.id.myrect_aq);
		myrect_ck = (MyRectView) findViewById(R.id.myrect_ck);
		ll_yh_an_ck_frame = (LinearLayout) findViewById(R.id.ll_yh_an_ck_frame);

		iv_star_level1 = (ImageView) findViewById(R.id.iv_star_level1);
		iv_star_level2 = (ImageView) findViewById(R.id.iv_star_level2);
		iv_star_level3 = (ImageView) findViewById(R.id.iv_star_level3);
		iv_star_level4 = (ImageView) findViewById(R.id.iv_star_level4);
		iv_star_level5 = (ImageView) findViewById(R.id.iv_star_level5);
		ll_this_is_root_view = (LinearLayout) findViewById(R.id.ll_this_is_root_view);

		btn_yhgl_into.setOnClickListener(this);
		btn_aqgl_into.setOnClickListener(this);
		btn_ckxx_into.setOnClickListener(this);

		myRingView.setOnClickListener(this);
		ll_yh_an_ck_frame.setOnClickListener(this);

		// 给每个异常part注册监听
		for (int i = 0; i < rl_clgz_sys_wrapper.getChildCount(); i++) {
			View v = rl_clgz_sys_wrapper.getChildAt(i);
			// The lookups below assume a row layout: child 0 is a LinearLayout whose first child
			// is the count TextView, and child 1 is the system-name TextView. Children that are
			// not RelativeLayouts do nothing when clicked.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v instanceof RelativeLayout) {
						/*
						 * 拿到异常系统的个数leftTextView.getText()
						 * .equals("0")这样就判断了是否存在异常
						 */
						TextView leftTextView = (TextView) ((LinearLayout) ((RelativeLayout) v)
								.getChildAt(0)).getChildAt(0);

						boolean isZero = leftTextView.getText().equals("0");
						if (isZero) {
							mToast.show();
						} else {
							// 拿到异常系统名称
							String sysName = (String) ((TextView) ((RelativeLayout) v)
									.getChildAt(1)).getText();
							// The clicked system's displayed name goes to FaultCodeAnalyzeActivity
							// as the "sysName" extra.
							Intent wintent = new Intent(mContext,
									FaultCodeAnalyzeActivity.class);
							wintent.putExtra("sysName", sysName);
							startActivity(wintent);

						}
					}

				}
			});

		}
	}

	/**
	 * Replaces the action bar with a custom view that shows a title. The right button gets the
	 * share icon but is set INVISIBLE, so it keeps its space in the layout without being seen.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple2_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("驾驶分析");
		((ImageView) v.findViewById(R.id.ab_menu_right_btn)).setImageDrawable(
				getResources().getDrawable(R.drawable.icon_share_bg));
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.INVISIBLE);

		// MATCH_PARENT in both directions makes the custom view fill the whole bar.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Runs on the worker thread, so it only reports results through mHandler. The code reads this
	 * response shape: {"MG":[{"Status":[{"Result":..,"Reason":..}]},{"Info":[{...report...}]}]}.
	 * There are four outcomes: 2404 when no stream comes back; 4404 with the Reason when Result is
	 * "0"; 200 after the report is stored; and 404 for a null string, a JSON error or any other
	 * exception.
	 */
	public void getCurCarDriveBehaviorData(String userAndpwd, String objectId) {
		String PATH2 = Network.PATH2;
		String url = PATH2 + "getDrivingBehaviorInfo.aspx?" + userAndpwd
				+ "&objectid=" + objectId;
		// Only spaces are escaped. For example, "a b" becomes "a%20b", and every other character
		// is passed through as it is.
		url = url.replace(" ", "%20");
		// 日志中不输出账号密码
		String logUrl = PATH2 + "getDrivingBehaviorInfo.aspx?objectid=" + objectId;
		InputStream inputStream = Network.getResponse(url);
		if (inputStream == null) {
			mHandler.sendEmptyMessage(2404);// 服务器请求失败
			Log.e("jsfx_url", logUrl);
		} else {
			try {
				String jsonStr = ObjectList.inputStreamTOString(inputStream,
						"UTF-8");
				if (jsonStr != null) {
					Log.d("url", logUrl);
					Log.d("jsonStr", jsonStr);
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						JSONArray mgArray = jsonObj.getJSONArray("MG");
						// opt returns null for a missing element. The next call would then throw a
						// NullPointerException, which the outer catch turns into code 404.
						JSONObject statusInfoOBj = (JSONObject) mgArray.opt(0);
						JSONArray statusArray = (JSONArray) statusInfoOBj
								.get("Status");

						JSONObject statusObj = (JSONObject) statusArray.opt(0);
						String resultVal = statusObj.getString("Result");
						// Only the string "0" counts as failure. Any other Result value goes on to
						// read the Info part.
						if (resultVal.equals("0")) {// 请求失败
							Message msg = new Message();
							msg.what = 4404;
							msg.obj = statusObj.getString("Reason");
							mHandler.sendMessage(msg);
							Log.e("jsfx_url", logUrl);
							Log.e("jsfx_jsonStr", jsonStr);
						} else {
							JSONObject infoObj = (JSONObject) mgArray.opt(1);

							JSONArray infoArray = infoObj.getJSONArray("Info");

							JSONObject infoValObj = (JSONObject) infoArray
									.opt(0);

							// Gson maps the first Info object onto DriveBehaviorInfo, and the
							// object's JSON text is re-serialised from the org.json tree first.
							Gson gson = new GsonBuilder().create();

							DriveBehaviorInfo driveBehaviorInfo = gson
									.fromJson(infoValObj.toString(),
											DriveBehaviorInfo.class);
							// Stored before code 200 is sent, so the handler finds the report when
							// setDataToUpdateUI reads it.
							mDriveBehaviorInfo = driveBehaviorInfo;
							mHandler.sendEmptyMessage(200);
						}

					} catch (JSONException je) {
						je.printStackTrace();
						Log.e("myerr", "JSON解析错误");
						mHandler.sendEmptyMessage(404);
					}

				} else {
					mHandler.sendEmptyMessage(404);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	/**
	 * Worker thread that does the blocking network request away from the main thread. It posts
	 * code 0 first, so the progress dialog appears before the download begins.
	 */
	public class AsyncLoadInfo extends Thread {
		private String userAndPwd;
		private String objectId;

		public AsyncLoadInfo(String userAndPwd, String objectId) {
			this.objectId = objectId;
			this.userAndPwd = userAndPwd;
		}

		@Override
		public void run() {
			Looper.prepare();
			mHandler.sendEmptyMessage(0);
			getCurCarDriveBehaviorData(userAndPwd, objectId);
			Looper.myLooper().quit();
			Looper.loop();

		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so the callback runs
	 * there and may touch views. Worker threads and score widgets reach the UI only by sending
	 * codes to it.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Null until code 0 arrives. It is kept in the callback object so that the later success
		// and error codes can dismiss the same dialog.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case 0:// 开始加载
				rl_content_root.setVisibility(View.GONE);
				// The last two arguments make the spinner non-indeterminate and cancellable with
				// Back. The next line still stops a touch outside the dialog from closing it.
				progressDialog = ProgressDialog.show(mContext, "",
						"正在获取驾驶行为信息", false, true);
				progressDialog.setCanceledOnTouchOutside(false);

				break;
			case 303:// 总分动画更新
				break;
			case 200:// 数据加载完毕
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The UI is filled while the content is still hidden, and made visible only
				// afterwards.
				setDataToUpdateUI();
				rl_content_root.setVisibility(View.VISIBLE);
				break;
			case 404:// 解析数据错误
				tv_jsfx_errmsg.setText("解析失败");

				tv_jsfx_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 1404:
				tv_jsfx_errmsg.setText("设备信息有误,请求失败");
				tv_jsfx_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			case 2404:// 服务器请求失败
				tv_jsfx_errmsg.setText("服务器请求失败");

				tv_jsfx_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 505:// 更新ui
				break;
			case 2:// 主动画
				// The score widgets must put their current value under the Bundle key "grade".
				tv_grade_val.setText(String.valueOf(msg.getData().getInt("grade")));
				break;
			case 3:// 油耗
				tv_oil_grade.setText(msg.getData().getInt("grade") + "分");
				break;
			case 4:// 安全
				tv_safe_Grade.setText(msg.getData().getInt("grade") + "分");
				break;
			case 5:// 车况
				tv_vehicle_grade.setText(msg.getData().getInt("grade") + "分");
				break;
			case 4404:
				// msg.obj carries the server's Reason string, which getCurCarDriveBehaviorData
				// attaches to code 4404.
				tv_jsfx_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_jsfx_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	});

	/**
	 * The grades arrive as numeric strings. Each is parsed as a double and then cast, which
	 * truncates; for example, "87.6" becomes 87. Each bar gets its own handler code so that its
	 * animated value reaches the matching label.
	 */
	protected void setDataToUpdateUI() {
		double oilGradeValue = Double.valueOf(mDriveBehaviorInfo.mOil_Grade);
		mOil_Grade = (int) oilGradeValue;
		// Code 3 routes this bar's updates to tv_oil_grade in the handler. Codes 4 and 5 below do
		// the same for the safety and condition labels.
		myrect_yh.startUpdate(mOil_Grade, mHandler, 3);

		double safeGradeValue = Double.valueOf(mDriveBehaviorInfo.mSafe_Grade);
		mSafe_Grade = (int) safeGradeValue;
		myrect_aq.startUpdate(mSafe_Grade, mHandler, 4);

		double vehicleGradeValue = Double
				.valueOf(mDriveBehaviorInfo.mVehicle_Grade);
		mVehicle_Grade = (int) vehicleGradeValue;
		myrect_ck.startUpdate(mVehicle_Grade, mHandler, 5);

		maxGrade = Math.max(mVehicle_Grade, Math.max(mOil_Grade, mSafe_Grade));
		double mainGradeValue = Double.valueOf(mDriveBehaviorInfo.mMain_Grade);
		mainGrade = (int) mainGradeValue;
		// No code is passed to the ring widget, so how its updates reach tv_grade_val depends on
		// MyRingView.
		myRingView.startUpdate(mainGrade, mHandler);

		setStartLevelStyle(mDriveBehaviorInfo.mStarLevel);

		tv_comment.setText(mDriveBehaviorInfo.mComment);

		tv_travel_totalMileage.setText(mDriveBehaviorInfo.mTravel_TotalMileage);
		tv_travel_avgOil.setText(mDriveBehaviorInfo.mTravel_AvgOil);
		tv_travel_avgSpeed.setText(mDriveBehaviorInfo.mTravel_AvgSpeed);
		tv_travel_totalTime.setText(mDriveBehaviorInfo.mTravel_TotalTime);
		tv_travel_accelerate.setText(mDriveBehaviorInfo.mTravel_Accelerate);
		tv_travel_decelerate.setText(mDriveBehaviorInfo.mTravel_Decelerate);
		tv_travel_overSpeed.setText(mDriveBehaviorInfo.mTravel_OverSpeed);

		tv_travel_stopAccOn.setText(mDriveBehaviorInfo.mTravel_StopAccOn);
		tv_OBD_Powertrain.setText(mDriveBehaviorInfo.mOBD_Powertrain);
		tv_OBD_Body.setText(mDriveBehaviorInfo.mOBD_Body);
		tv_OBD_Chassis.setText(mDriveBehaviorInfo.mOBD_Chassis);
		tv_OBD_Network.setText(mDriveBehaviorInfo.mOBD_NetWork);

		// mCount is trusted as the list length, and the loop reads exactly that many entries from
		// mList.
		int cnt = Integer
				.parseInt(mDriveBehaviorInfo.mVehicleCondition.mCount);

		// Rows are inserted starting at position 1, after the child already at the top of the
		// table. The index then advances so rows keep list order; for example, two matching items
		// land at positions 1 and 2.
		int index = 1;
		int table_data_cnt = 0;
		for (int i = 0; i < cnt; i++) {
			VehicleConditionItemObj itemObj = mDriveBehaviorInfo.mVehicleCondition.mList
					.get(i);
			// Only items whose status is "1" get a row, and their current value is shown in red.
			if (itemObj.getmStatus().equals("1")) {
				table_data_cnt++;
				LayoutInflater inflater = this.getLayoutInflater();
				View view = inflater.inflate(R.layout.jsfx_table_row, null);
				TextView tv_jcz_item_name = (TextView) view
						.findViewById(R.id.tv_jcz_item_name);
				TextView tv_dqz_item_val = (TextView) view
						.findViewById(R.id.tv_dqz_item_val);
				TextView tv_ckfw_item_range = (TextView) view
						.findViewById(R.id.tv_ckfw_item_range);
				tv_jcz_item_name.setText(itemObj.mItem);
				tv_dqz_item_val.setText(itemObj.mValue);
				tv_dqz_item_val.setTextColor(getResources().getColor(
						R.color.jcsj_red));
				tv_ckfw_item_range.setText(itemObj.mRef);
				tl_table1.addView(view, index);
				index++;
			}

		}
		// When no item matched, the whole table is hidden and the tv_table_errmsg text is shown in
		// its place.
		if (table_data_cnt == 0) {
			tl_table1.setVisibility(View.GONE);
			findViewById(R.id.tv_table_errmsg).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Parses the level and fills the first N star images with the star drawable for levels 2 to 5.
	 * For example, 3 fills stars one to three. Any other number leaves every image as it is in the
	 * layout, and a non-integer string throws NumberFormatException.
	 */
	private void setStartLevelStyle(String starLevel) {
		int level = Integer.parseInt(starLevel);
		switch (level) {
		case 5:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level3.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level4.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level5.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		case 4:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level3.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level4.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		case 3:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level3.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		case 2:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// exit() runs after the default Back handling so that the slide-down exit animation is
		// applied.
		super.onBackPressed();
		exit();
	}

	/**
	 * 返回退出activity的动画
	 */
	private void exit() {
		finish();
		// An enter animation of 0 gives no animation to the screen underneath, while this screen
		// slides out downward.
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	/**
	 * 保存画面为传入的文件路径
	 * 
	 * @param b
	 *            　要保存的画面
	 * @param strFileName
	 *            　文件路径
	 */
	public static void savePic(Bitmap b, String strFileName) {
		// The folder under external storage is created if missing, but the file is written to
		// strFileName, which need not lie inside that folder. Exceptions are printed and
		// swallowed, so the caller gets no sign of failure.
		try {
			/**
			 * 如果该目录不存在则创建该目录
			 */
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/安全自由行");
			if (!file.exists()) {
				file.mkdirs();
			}

			File filename = new File(strFileName);
			FileOutputStream fos = new FileOutputStream(filename);
			if (fos != null) {
				/**
				 * 以PNG格式写入文件
				 */
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the id of the clicked view. The share branch requests a screenshot and, once a
	 * bitmap arrives, sets it as the share image with the promotional text before opening the
	 * share panel. It also opens the panel right away without waiting for the screenshot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.ab_menu_right_btn:
			mShakeController.takeScrShot((Activity) mContext,
					new UMAppAdapter((Activity) mContext),
					new UMScrShotController.OnScreenshotListener() {

						@Override
						public void onComplete(Bitmap bmp) {
							if (bmp != null) { // 若获取屏幕截图成功，则设置分享内容
								mUMController.setShareImage(new UMImage(
										mContext, bmp));
								mUMController
										.setShareContent("我正在通过@"
												+ getString(R.string.app_name)
												+ " 分享爱车的驾驶分析报告，很详细的哟，赶快来体验吧，APP下载请猛戳这里http://d.app.example/");
								mUMController
										.openShare((Activity) mContext, false);
							}
						}
					});
			mUMController.openShare((Activity) mContext, false);
			break;

		case R.id.myringview:
			// Replays the ring animation with the stored main grade, which is still 0 until the
			// report has loaded.
			myRingView.startUpdate(mainGrade, mHandler);
			break;
		case R.id.ll_yh_an_ck_frame:
			// Replays all three bars with the same handler codes that setDataToUpdateUI uses.
			myrect_yh.startUpdate(mOil_Grade, mHandler, 3);
			myrect_aq.startUpdate(mSafe_Grade, mHandler, 4);
			myrect_ck.startUpdate(mVehicle_Grade, mHandler, 5);
			break;

		case R.id.btn_yhgl_into:
			goIntent = new Intent(mContext, StrategyActivity.class);
			// StrategyActivity receives 1 in the "what" extra from this button and 2 from the
			// btn_aqgl_into button below.
			goIntent.putExtra("what", 1);
			startActivity(goIntent);
			break;
		case R.id.btn_aqgl_into:
			goIntent = new Intent(mContext, StrategyActivity.class);
			goIntent.putExtra("what", 2);
			startActivity(goIntent);
			break;
		case R.id.btn_ckxx_into:
			startActivity(new Intent(mContext, CarConditionDetailActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent expects these onPause and onResume calls in pairs, one in each
		// lifecycle method.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
