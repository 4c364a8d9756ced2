/*
 * Lets the user pick an insurance company and a next expiry date for the object whose id arrives
 * in mObjectId, then sends that reminder to the server. On creation the id and any prefilled
 * values come from the saved state or the launching intent, and a worker thread downloads the
 * company list into the static mInsureCompanies. The worker threads never touch the dialogs or
 * popup themselves; they post result codes to mHandler, which runs on the main thread and shows
 * the progress dialog, toasts, the company popup or closes the screen. The submit thread reads the
 * two fields, checks them, turns the chosen name back into a company id through mInsureCompanies
 * and sends the request.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.HomePageRefresh;
import net.prilalio.posonline4s.bean.InsuranceCompanyObj;
import net.prilalio.posonline4s.common.DimenUtils;
import net.prilalio.posonline4s.common.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class InsurenceActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared across instances; it stays null until the download succeeds, and the
	 * submit path falls back to an empty list while it is null.
	 */
	public static List<InsuranceCompanyObj> mInsureCompanies;
	private Button btn_bxtx_submit;
	private EditText btn_bxgs;
	private EditText btn_bxdqtime;
	private ListView lv_bxgs_list;
	private Dialog mdialog;
	private Calendar calendar;
	private Intent forwardIntent;
	private PopupWindow mPopupWindow;
	private View popupView;
	private Context mContext;
	private String mObjectId;
	private String mNextInsureDate;
	private String mInsureCompanyName;

	/**
	 * Built while the activity is constructed on the main thread, so its callback runs on the main
	 * looper even when the worker threads send to it.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Created by code 0 and dismissed by every other handled code except 200 when it is still
		// null; it lives only inside this callback.
		private ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 200 is sent only after mInsureCompanies has been filled, which setDataAndUpdateUI
			// relies on.
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				setDataAndUpdateUI();
				break;
			// 解析失败
			case 404:
				Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Success: close this screen and post a refresh event under the
				// "refresh_home_page" tag for any home page subscriber.
				finish();
				EventBus.getDefault().post(new HomePageRefresh(), "refresh_home_page");
				Toast.makeText(InsurenceActivity.this, "保险提醒设置成功！", Toast.LENGTH_SHORT).show();
				break;
			case 502:
				// 提醒信息不完整
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(InsurenceActivity.this, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				// 提醒日期不能早于当前日期
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(InsurenceActivity.this, "提醒日期不能早于当前日期", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 出现进度条
				progressDialog = ProgressDialog.show(InsurenceActivity.this, "", "", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 2404:
				Toast.makeText(mContext, "服务器请求失败", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 4404:
				// For 4404, msg.obj holds the server's Reason string.
				Toast.makeText(mContext, "请求失败，原因：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurence);
		initData(savedInstanceState);
		initViews();
		new AsyncLoadInfo().start();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// Saved state takes priority over the intent; its lookups default to "", while missing
		// intent extras give null, which is why initViews checks both null and empty.
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mNextInsureDate = savedInstanceState.getString("mNextInsureDate", "");
			mInsureCompanyName = savedInstanceState.getString("mInsureCompanyName", "");
		} else {
			Intent fromIntent = getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");
			mNextInsureDate = fromIntent.getStringExtra("mNextInsureDate");
			mInsureCompanyName = fromIntent.getStringExtra("mInsureCompanyName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in initData.
		outState.putString("mObjectId", mObjectId);
		outState.putString("mNextInsureDate", mNextInsureDate);
		outState.putString("mInsureCompanyName", mInsureCompanyName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		setUpActionBar();
		btn_bxgs = (EditText) findViewById(R.id.btn_bxgs);
		btn_bxdqtime = (EditText) findViewById(R.id.btn_bxdqtime);
		btn_bxtx_submit = (Button) findViewById(R.id.btn_bxtx_submit);
		btn_bxdqtime.setOnClickListener(this);
		btn_bxgs.setOnClickListener(this);
		btn_bxtx_submit.setOnClickListener(this);
		// Only non-empty values are filled in, so the field hints stay visible for a new reminder.
		if (mInsureCompanyName != null && !mInsureCompanyName.equals("")) {
			btn_bxgs.setText(mInsureCompanyName);
		}
		if (mNextInsureDate != null && !mNextInsureDate.equals("")) {
			btn_bxdqtime.setText(mNextInsureDate);
		}
	}

	/**
	 * Replaces the default title with a custom view holding the "保险提醒" title and a "保险记录" text on
	 * the right.
	 */
	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		TextView tv_title = (TextView) v.findViewById(R.id.ab_title);
		TextView tv_rightTxt = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		tv_title.setText("保险提醒");
		tv_rightTxt.setText("保险记录");

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Must run on the main thread because it inflates views; each row text is a company's
	 * mNameAbbr, the same string that setCurCarBxData later matches to find the company id.
	 */
	protected void setDataAndUpdateUI() {
		List<String> list = new ArrayList<String>();
		for (InsuranceCompanyObj insureCompany : mInsureCompanies) {
			list.add(insureCompany.mNameAbbr);
		}
		popupView = LayoutInflater.from(this).inflate(R.layout.list_insurence_company, null);
		lv_bxgs_list = (ListView) popupView.findViewById(R.id.lv_bxtx_bxgs_list);
		lv_bxgs_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_insurence_company, list));

		// The popup is 150 dp wide and as tall as its content; it is created once the list
		// arrives, so before that onClick has nothing to show.
		mPopupWindow = new PopupWindow(popupView, DimenUtils.dip2px(this, 150), ActionBar.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// While the popup is showing, a touch on its content view dismisses it and is consumed.
		mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				return true;
			}
		});

		lv_bxgs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the chosen abbreviation into the company field; the id lookup happens
				// only at submit time.
				CharSequence txt = ((TextView) view).getText();
				btn_bxgs.setText(txt);
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 获取保险公司列表
	 * 
	 */
	public void getInsuranceCompanyData() {
		// Runs on the AsyncLoadInfo worker; fun=1 asks for the company list and spaces are escaped
		// as %20.
		String url = Network.PATH2 + "MII/InsureInfo.aspx?fun=1";
		url = url.replace(" ", "%20");
		InputStream inputStream = Network.getResponse(url);
		if (inputStream == null) {
			UIHelper.ToastMessage(mContext, R.string.network_error);
			mHandler.sendEmptyMessage(2404);
			return;
		}
		try {
			String jsonData = ObjectList.inputStreamTOString(inputStream, "UTF-8");
			if (jsonData != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonData);
					JSONObject mgValObj = jsonObj.getJSONObject("MG");
					JSONObject statusValObj = mgValObj.getJSONObject("Status");
					// The reply is expected as MG.Status.Result plus MG.Info; a Result of "0" is a
					// failure with MG.Status.Reason, and any other value counts as success.
					String resultVal = statusValObj.getString("Result");
					if (resultVal.equals("0")) {// 失败
						Message msg = new Message();
						msg.what = 4404;
						msg.obj = statusValObj.getString("Reason");
						mHandler.sendMessage(msg);
					} else {
						JSONArray infoValObj = mgValObj.getJSONArray("Info");
						Gson gson = new Gson();
						// Gson needs the TypeToken to keep the generic element type, so each Info
						// entry becomes an InsuranceCompanyObj.
						Type listType = new TypeToken<LinkedList<InsuranceCompanyObj>>() {
						}.getType();
						mInsureCompanies = gson.fromJson(infoValObj.toString(), listType);
						mHandler.sendEmptyMessage(200);
					}
				} catch (JSONException je) {
					je.printStackTrace();
					Log.e("myerr", "JSON解析错误");
					mHandler.sendEmptyMessage(404); // 通知Handler解析错误
				}
			} else {
				mHandler.sendEmptyMessage(404);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(404); // 通知Handler解析错误
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		mdialog = null;
		switch (id) {
		case 0:
			// Dialog id 0 is the expiry date picker; it opens on today's date.
			calendar = Calendar.getInstance();
			mdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					//判断月份和天数的长度，进行适当的月和天的补0
					if ((monthOfYear + 1) > 9) {
						if (dayOfMonth > 9) {
							btn_bxdqtime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}else {
							btn_bxdqtime.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
						}
					}else {
						if (dayOfMonth > 9) {
							btn_bxdqtime.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
						}else {
							btn_bxdqtime.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
						}
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mdialog;
	}

	/**
	 * 上传保险提醒信息
	 * 
	 */
	public void setCurCarBxData(final String objectId) {
		// Runs on the SyncDataToServer worker and reads the two fields directly.
		if (objectId != null) {
			String company = btn_bxgs.getText().toString(); // 保险公司
			String time = btn_bxdqtime.getText().toString(); // 到期时间
			if (!company.equals("") && !time.equals("")) {
				// An empty field or unparseable text both report 502.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try {
					userPickDate = sdf.parse(time);
					// Formatting and reparsing now drops the time of day, so today itself is not
					// before today and remains a valid reminder date.
					today = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(502);
					return;
				}
				if (userPickDate.before(today)) {
					mHandler.sendEmptyMessage(503);// 提醒日期不能早于当前日期
					return;
				}
				int companyid = 0;
				// Linear scan by abbreviation; if several match the last wins, and with no match
				// or no loaded list companyid stays 0.
				for (InsuranceCompanyObj insureCompany : mInsureCompanies != null ? mInsureCompanies : new ArrayList<InsuranceCompanyObj>()) {
					if (insureCompany.mNameAbbr.equals(company)) {
						companyid = Integer.parseInt(insureCompany.mID);
					}
				}
				// fun=3 stores the reminder; the date goes in exactly as typed in the field.
				String url = Network.PATH2 + "MII/InsureInfo.aspx?fun=3&objectid=" + objectId + "&companyId=" + companyid + "&time=" + time;
				url = url.replace(" ", "%20");
				InputStream inputStream = Network.getResponse(url);
				if (inputStream == null) {
					UIHelper.ToastMessage(mContext, R.string.network_error);
					mHandler.sendEmptyMessage(2404);
					return;
				}
				try {
					String jsonData = ObjectList.inputStreamTOString(inputStream, "UTF-8");
					if (jsonData != null) {
						try {
							JSONObject jsonObj = new JSONObject(jsonData);
							JSONObject mgValObj = jsonObj.getJSONObject("MG");
							JSONObject statusValObj = mgValObj.getJSONObject("Status");
							String resultVal = statusValObj.getString("Result");
							if (resultVal.equals("0")) {// 失败
								Message msg = new Message();
								msg.what = 4404;
								msg.obj = statusValObj.getString("Reason");
								mHandler.sendMessage(msg);
								// On a server-side failure the request URL and raw reply are
								// logged for tracing.
								Log.e("Byjlinfo_url", url);
								Log.e("Byjlinfo_jsonData", jsonData);
							} else {
								// 2200 makes the handler close the screen and refresh the home
								// page.
								mHandler.sendEmptyMessage(2200);
							}
						} catch (JSONException je) {
							je.printStackTrace();
							Log.e("myerr", "JSON解析错误");
							mHandler.sendEmptyMessage(404); // 通知Handler解析错误
						}
					}else {
						mHandler.sendEmptyMessage(404);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(404); // 通知Handler解析错误
				}
			} else {
				// 提醒信息不完整
				mHandler.sendEmptyMessage(502);
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			forwardIntent = new Intent(InsurenceActivity.this, InsurenceRecordActivity.class);
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			break;
		case R.id.btn_bxgs:
			// The company list opens only once the download has built the popup; the offsets move
			// it 1 px left and 10 px up from the field.
			if (mPopupWindow != null) {
				mPopupWindow.showAsDropDown(v, -1, -10);
			}
			break;
		case R.id.btn_bxdqtime:
			// Dialog id 0 is created by onCreateDialog and reused on later calls.
			showDialog(0);
			break;
		case R.id.btn_bxtx_submit:
			// Network work runs off the main thread, with results coming back through mHandler.
			new SyncDataToServer(mObjectId).start();
			break;
		}
	}

	/**
	 * 异步上传保险提醒数据
	 */
	public class SyncDataToServer extends Thread {
		String objectId;

		public SyncDataToServer(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Gives the worker a looper for calls that need one there; quitting before loop makes
			// loop return at once, so the thread ends after setCurCarBxData.
			Looper.prepare();
			setCurCarBxData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * 异步获取保险公司数据线程
	 */
	public class AsyncLoadInfo extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			// Sending 0 first puts the progress dialog up before the download starts, since the
			// handler runs on the main thread.
			mHandler.sendEmptyMessage(0);
			getInsuranceCompanyData();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session pause here and the resume in onResume are paired for every visible
		// period of the screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
