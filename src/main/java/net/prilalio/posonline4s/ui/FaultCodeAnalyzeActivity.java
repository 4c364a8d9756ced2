/*
 * Fetches the OBD fault codes for the user's device, either for one vehicle system or for all
 * systems, and lists each code with its description. onCreate first resolves the query type and
 * credentials, from saved state or from the intent and UserPref, and then builds the views. It
 * then starts a worker thread that downloads and parses the server JSON. The worker stores the
 * parsed result in mFaultCodeInfo and reports each outcome only as an integer code posted to
 * mHandler. mHandler runs on the main thread, toggles the progress dialog and the error text and,
 * on code 200, builds one row per fault code.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.scrshot.UMScrShotController;
import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.media.UMImage;

import java.io.InputStream;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.BDCodeItemObj;
import net.prilalio.posonline4s.bean.FaultCodeInfo;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultCodeAnalyzeActivity extends BaseSlideBackActivity implements
		View.OnClickListener {

	private Context mContext;
	private MyToast mToast;

	private LinearLayout rl_gzm_content_root;
	private TextView tv_gzm_errmsg;

	private LinearLayout rl_content_wrapper;

	private String mObjectId; // 设备id
	private String mUserAndPwd; // 用户名和密码

	private String mSysName;
	/**
	 * Sent as the type query parameter. A recognised sysName maps to p, b, c or u, and a missing
	 * sysName gives 'A'. An unrecognised name leaves this blank default.
	 */
	private char mType = ' '; // 查询的系统类型 //p,信号系统，b,车身系统，c,底盘系统，u,其他系统

	private FaultCodeInfo mFaultCodeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_code_analyze);

		initData(savedInstanceState);
		initViews();

		// initData and initViews must run first: the thread reads the fields set in initData, and
		// its first message makes the handler use rl_gzm_content_root, which initViews looks up.
		new AsyncLoadCarFaultInfo(mUserAndPwd, mObjectId, mType).start();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mToast = MyToast.getInstance(mContext);

		// 初始化modelShare
		mUMController.setShareContent("我正在通过@"
				+ getString(com.rockerhieu.emojicon.R.string.app_name)
				+ " 分享爱车的车抗，很详细的哟，赶快来体验吧，APP下载请猛戳这里"
				+ "http://d.app-download.example/");

		// Restored state takes precedence over the intent and UserPref, so a recreated activity
		// repeats the same query. Absent keys default to "", or to ' ' for the type.
		if (savedInstanceState != null) {
			mSysName = savedInstanceState.getString("mSysName", "");
			mType = savedInstanceState.getChar("mType", ' ');
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {

			mSysName = getIntent().getStringExtra("sysName");
			// A name that matches none of the four branches leaves mType at ' ', which the URL
			// encoding in getCurCarFaultData later sends as %20.
			if (mSysName != null) {
				if (mSysName.equals("信号系统")) {
					mType = 'p';
				} else if (mSysName.equals("车身系统")) {
					mType = 'b';
				} else if (mSysName.equals("底盘系统")) {
					mType = 'c';
				} else if (mSysName.equals("其他系统")) {
					mType = 'u';
				}
			} else {
				mType = 'A';
			}// A： 所有系统 p：信号系统 b：车身系统 c：底盘系统 u：其他

			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();
			mObjectId = userPref.getUserObjectid();
		}
	}

	/**
	 * Only the four query inputs are saved. The fetched fault data is not saved, so a recreated
	 * activity downloads it again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mSysName", mSysName);
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putChar("mType", mType);

		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		rl_gzm_content_root = (LinearLayout) findViewById(R.id.rl_gzm_content_root);
		tv_gzm_errmsg = (TextView) findViewById(R.id.tv_gzm_errmsg);
		rl_content_wrapper = (LinearLayout) findViewById(R.id.rl_content_wrapper);
	}

	/**
	 * Replaces the home icon with the shared simple action bar layout, titled for fault-code
	 * analysis, and hides its right-hand button.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View v = li.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("故障码解析");

		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Holds its own copies of the query inputs. run posts code 0 before the blocking network call,
	 * so the progress dialog appears first.
	 */
	public class AsyncLoadCarFaultInfo extends Thread {
		private String userAndPwd;
		private String objectId;
		private char type;

		public AsyncLoadCarFaultInfo(String userAndPwd, String objectId,
				char type) {
			this.userAndPwd = userAndPwd;
			this.objectId = objectId;
			this.type = type;

		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			getCurCarFaultData(userAndPwd, objectId, type);
		}
	}

	/**
	 * Runs on the worker thread. It builds the request from the credentials string, the device id
	 * and the type char, and replaces every space with %20, so a blank type becomes type=%20.
	 */
	public void getCurCarFaultData(String userAndPwd, String objectId,
			char type) {
		// 获取故障码信息
		InputStream inputStream = Network.getResponse((Network.PATH2 + "getOBDCode.aspx?"
				+ userAndPwd + "&objectid=" + objectId + "&type=" + type).replace(" ", "%20"));

		// A null stream is reported twice: as a toast and, through code 2404, as the
		// server-failure text.
		if (inputStream == null) {
			mToast.toastMsg(R.string.network_error);
			mHandler.sendEmptyMessage(2404);
		} else {
			try {
				String jsonStr = ObjectList.inputStreamTOString(inputStream,
						"UTF-8");
				if (jsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);

						// The expected shape is an MG array. MG[0] holds a Status array whose
						// first object carries Result and Reason, and MG[1] holds an Info array.
						JSONArray mgArray = jsonObj.getJSONArray("MG");
						JSONObject statusInfoOBj = (JSONObject) mgArray.opt(0);

						JSONArray statusArray = (JSONArray) statusInfoOBj
								.get("Status");
						JSONObject statusObj = (JSONObject) statusArray.opt(0);
						String resultVal = statusObj.getString("Result");
						// A Result of "0" means there is no data. The exact reason "无OBD故障码信息"
						// maps to 5404, the healthy-car message. Any other reason maps to 4404 and
						// is passed as the message object.
						if (resultVal.equals("0")) {
							Message msg = new Message();
							String reasonStr = statusObj.getString("Reason");
							if (reasonStr.equals("无OBD故障码信息")) {
								msg.what = 5404;
							} else {
								msg.what = 4404;
							}
							msg.obj = statusObj.getString("Reason");
							mHandler.sendMessage(msg);
						} else {
							// Any other Result counts as success. Info[0] is mapped by Gson onto
							// FaultCodeInfo, and it is stored before code 200 is posted because
							// the handler reads the field.
							JSONObject infoObj = (JSONObject) mgArray.opt(1);
							JSONArray infoArray = infoObj.getJSONArray("Info");
							JSONObject infoValObj = (JSONObject) infoArray
									.opt(0);

							Gson gson = new GsonBuilder().create();
							mFaultCodeInfo = gson.fromJson(
									infoValObj.toString(),
									FaultCodeInfo.class);

							mHandler.sendEmptyMessage(200);
						}

					} catch (JSONException je) {
						// Missing keys end here as 404. A missing array element or a wrong element
						// type raises a runtime exception instead, which reaches the outer catch
						// and also sends 404.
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
	 * Receives the worker's codes on the main thread. The dialog is kept in the callback so that
	 * the later result codes can dismiss the one that code 0 opened.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The content stays hidden while loading and is shown again only on code 200. On
				// the error codes only the message text becomes visible.
				rl_gzm_content_root.setVisibility(View.GONE);

				// The arguments mean no title, a determinate dialog, and cancelable with the back
				// key. Outside touches are then disabled so a stray tap does not close it.
				progressDialog = ProgressDialog.show(FaultCodeAnalyzeActivity.this, "", "正在获取故障码信息",
					false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			case 200:
				if (progressDialog != null)
					progressDialog.dismiss();
				setDataToUpdateUI();
				rl_gzm_content_root.setVisibility(View.VISIBLE);
				break;

			case 5404:
				tv_gzm_errmsg.setText("亲, 您的车很健康, 木有故障码哟!");
				tv_gzm_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;

			case 4404:
				tv_gzm_errmsg.setText("请求失败，错误原因："
						+ msg.obj.toString());
				tv_gzm_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;

			case 1404:
				tv_gzm_errmsg.setText("设备信息有误,请求失败");
				tv_gzm_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();

			case 2404:
				tv_gzm_errmsg.setText("服务器请求失败");
				tv_gzm_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;

			case 404:
				tv_gzm_errmsg.setText("解析失败");
				tv_gzm_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;

			default:
				break;
			}
			return true;
		}
	});

	/**
	 * The string mCount decides how many rows are built, and entries 0 to cnt-1 of mList are read,
	 * so the list must hold at least that many items. A count of zero hides the wrapper and shows
	 * the healthy message instead.
	 */
	protected void setDataToUpdateUI() {
		int cnt = Integer.parseInt(mFaultCodeInfo.mBDCode.mCount);
		int index = 0;
		if (cnt == 0) {
			rl_content_wrapper.setVisibility(View.GONE);
			tv_gzm_errmsg.setText("亲,您的车很健康,木有故障码哟!");
			tv_gzm_errmsg.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < cnt; i++) {
				BDCodeItemObj itemObj = mFaultCodeInfo.mBDCode.mList.get(i);
				// Each row is inflated without a parent and appended in list order. For example, a
				// count of 3 adds three rows, each showing a code and its Chinese description.
				View view = getLayoutInflater().inflate(
						R.layout.list_item_fault_code, null);
				TextView tv_gzm_item_title = (TextView) view
						.findViewById(R.id.tv_gzm_item_title);
				TextView tv_gzm_item_des = (TextView) view
						.findViewById(R.id.tv_gzm_item_des);
				tv_gzm_item_title.setText("故障码: " + itemObj.mCode);
				tv_gzm_item_des.setText("故障码描述：" + itemObj.mDesc_CN);

				rl_content_wrapper.addView(view);

				index++;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ab_menu_left_btn:
			finish();
			break;

		// Captures the screen, uses the bitmap as the share image, resets the share text and opens
		// the share panel. A null bitmap does nothing.
		case R.id.ab_menu_right_btn:
			// 截图分享
			mShakeController.takeScrShot((Activity) mContext,
					new UMAppAdapter((Activity) mContext),
					new UMScrShotController.OnScreenshotListener() {

						@Override
						public void onComplete(final Bitmap bmp) {
							if (bmp != null) {
								mUMController.setShareImage(new UMImage(
										mContext, bmp));
								mUMController.setShareContent("我正在通过@"
										+ getString(com.rockerhieu.emojicon.R.string.app_name)
										+ " 分享爱车的车抗，很详细的哟，赶快来体验吧，APP下载请猛戳这里"
										+ "http://d.app-download.example/");
								mUMController
										.openShare((Activity) mContext, false);
							}
						}
					});
			break;
		default:
			break;
		}

	}

	/**
	 * The MobclickAgent onPause and onResume calls pair up so that the analytics session covers
	 * only the time this activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
