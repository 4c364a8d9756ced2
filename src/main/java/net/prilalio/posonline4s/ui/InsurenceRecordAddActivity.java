/*
 * Lets the user add an insurance record for one device by picking a company from a popup list,
 * picking a date from a date dialog and typing an amount. The finish button starts an
 * AsyncUploadInfo thread that checks the fields, sends them as a GET query to the backend and
 * reads the JSON reply. Each outcome is sent as a numeric code to mHandler, which runs on the main
 * thread, manages the progress dialog and shows a toast or the error text. On success it opens
 * InsurenceRecordActivity for the same device and closes this screen.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.InsuranceCompanyObj;
import net.prilalio.posonline4s.common.DimenUtils;
import net.prilalio.posonline4s.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class InsurenceRecordAddActivity extends BaseSlideBackActivity
		implements
			OnClickListener {
	private Button btn_add_bxgs;// 保险公司
	private Button btn_add_bxtime;// 保险时间
	private EditText et_bxmoney;// 保险金额
	private Context mContext;
	private Dialog mdialog;
	private PopupWindow mPopupWindow;
	private View popupView;
	private ListView lv_bxgs_list;
	/**
	 * Read from the saved state when the activity is recreated, otherwise from the launching
	 * intent, where it can be null; a null id is reported by the upload as code 1404.
	 */
	private String mObjectId;// 设备的id
	private Calendar calendar;
	private Intent forwardIntent;
	private TextView tv_errmsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurence_add);
		initData(savedInstanceState);// 初始化数据
		initViews();
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {
			mObjectId = getIntent().getStringExtra("mObjectId");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the id lets initData restore it after recreation, before the intent is consulted.
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setUpActionBar();
		btn_add_bxtime = (Button) findViewById(R.id.btn_add_bxtime);
		btn_add_bxgs = (Button) findViewById(R.id.btn_add_bxgs);
		et_bxmoney = (EditText) findViewById(R.id.et_bxmoney);
		tv_errmsg = (TextView) findViewById(R.id.tv_bxadd_errmsg);
		btn_add_bxgs.setOnClickListener(this);
		btn_add_bxtime.setOnClickListener(this);
		List<String> list = new ArrayList<String>();// 创建一个保险公司名称列表为listview做数据源使用
		// The company list is held statically by InsurenceActivity; when it is null the popup list
		// is simply empty. The abbreviated names shown here are matched back to ids in
		// addCurCarBxjlData, so both loops must use mNameAbbr.
		for (InsuranceCompanyObj insureCompany : InsurenceActivity.mInsureCompanies != null ? InsurenceActivity.mInsureCompanies : new ArrayList<InsuranceCompanyObj>()) {
			list.add(insureCompany.mNameAbbr);
		}
		popupView = LayoutInflater.from(this).inflate(
				R.layout.list_insurence_company, null);
		lv_bxgs_list = (ListView) popupView
				.findViewById(R.id.lv_bxtx_bxgs_list);
		lv_bxgs_list.setAdapter(new ArrayAdapter(this,
				R.layout.list_item_insurence_company, list));
		// Width is fixed at 170 dp converted to pixels; the final true makes the popup focusable
		// so it takes input while shown.
		mPopupWindow = new PopupWindow(popupView, DimenUtils.dip2px(this, 170),
				LayoutParams.WRAP_CONTENT, true);// 弹出选择保险公司
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A touch that reaches the popup's content view itself closes the popup and is consumed.
		mPopupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						return true;
					}
				});
		lv_bxgs_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int pos, long id) {
				// 将选中的保险公司名称显示到按钮上
				CharSequence txt = ((TextView) clickedView).getText();
				// The chosen label becomes the button text, which the upload later reads back as
				// the company name.
				btn_add_bxgs.setText(txt);
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}

			}
		});
	}

	/**
	 * 设定ActionBar的布局
	 */
	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("添加记录");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("完成");
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog; any other id returns null. Activity.showDialog keeps a dialog
		// once created, so its initial date is the date when it was first built.
		mdialog = null;
		switch (id) {
			case 0 :
				calendar = Calendar.getInstance();// 获取系统时间
				mdialog = new DatePickerDialog(this, new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so one is added, and a month or day below 10
						// gets a leading zero to match the yyyy-MM-dd pattern parsed on upload;
						// for example monthOfYear 2 and dayOfMonth 5 give year + "-03-05".
						if (monthOfYear + 1 > 9) {// 判断是否是一位数
							if (dayOfMonth > 9) {
								btn_add_bxtime.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							} else {
								btn_add_bxtime.setText(year + "-"
										+ (monthOfYear + 1) + "-0"
										+ dayOfMonth);
							}
						} else {
							if (dayOfMonth > 9) {
								btn_add_bxtime.setText(year + "-0"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							} else {
								btn_add_bxtime.setText(year + "-0"
										+ (monthOfYear + 1) + "-0"
										+ dayOfMonth);
							}
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));

				break;

		}
		return mdialog;
	}

	/**
	 * Created on the main thread while the activity is constructed, so messages sent from the
	 * upload thread are handled there. Codes: 0 opens the progress dialog, 200 is success, 502
	 * incomplete input, 503 a future date, 1404 no device id, 2404 no server response, 4404 a
	 * backend failure with its reason in msg.obj, 404 an unreadable reply.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Shared across messages: code 0 creates it, and every other handled code dismisses it if
		// it exists.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 502 :
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					Toast.makeText(mContext, "您还未填写必要信息",
							Toast.LENGTH_SHORT).show();
					break;
				case 503 :
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					Toast.makeText(mContext, "记录日期不能晚于当前日期",
							Toast.LENGTH_SHORT).show();
					break;
				case 0 :
					progressDialog = ProgressDialog.show(mContext, "",
							"正在添加记录", false, true);
					progressDialog.setCanceledOnTouchOutside(false);
					break;
				case 200 :
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Passes the same device id back with isAddFinished set, then closes this
					// screen.
					forwardIntent = new Intent(mContext,
							InsurenceRecordActivity.class);
					forwardIntent.putExtra("isAddFinished", true);
					forwardIntent.putExtra("mObjectId", mObjectId);
					startActivity(forwardIntent);
					finish();
					Toast.makeText(mContext, "保险记录添加成功",
							Toast.LENGTH_SHORT).show();
					break;
				/**
				 * 设备id为空的返回码（1404）
				 */
				case 1404 :
					tv_errmsg.setText("设备信息有误,请求失败");
					tv_errmsg.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;

				case 2404 :// 服务器请求失败
					tv_errmsg.setText("服务器请求失败");
					tv_errmsg.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					break;
				case 4404 :// 失败原因，业务逻辑错误，由后台返回
					tv_errmsg.setText("请求失败，原因："
							+ msg.obj.toString());
					tv_errmsg.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					break;
				case 404 :
					tv_errmsg.setText("解析失败");
					tv_errmsg.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
			}
			return true;
		}

	});

	/**
	 * 添加当前车辆的保险记录
	 * 
	 * @param objectId
	 */
	@SuppressLint("SimpleDateFormat")
	public void addCurCarBxjlData(String objectId) {
		// Runs on the AsyncUploadInfo thread and reports each outcome it detects as a code to
		// mHandler instead of touching the dialogs directly.
		if (objectId != null) {// 判空
			String company = btn_add_bxgs.getText().toString();// 获取保险公司名称
			String time = btn_add_bxtime.getText().toString();// 获取保险日期
			String cost = et_bxmoney.getText().toString();// 获取保险费用
			if (!company.equals("") && !time.equals("") && !cost.equals("")) {
				// 利用一个SimpleDateFormat格式化时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try {
					userPickDate = sdf.parse(time);
					// Today is formatted and parsed again to drop the time of day, so a record
					// dated today compares equal and is accepted; text that fails to parse is
					// reported as incomplete input (502).
					today = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(502);
					return;
				}
				if (!userPickDate.after(today)) {// 日期是否晚于当前日期
					// Stays 0 when no company name matches; if names repeat, the last match wins.
					int companyid = 0;// 保险公司的id
					for (InsuranceCompanyObj insureCompany : InsurenceActivity.mInsureCompanies != null ? InsurenceActivity.mInsureCompanies : new ArrayList<InsuranceCompanyObj>()) {
						if (insureCompany.mNameAbbr.equals(company)) {
							companyid = Integer.parseInt(insureCompany.mID);
						}
					}

					// Values are appended as typed; the next line escapes spaces.
					String url = Network.PATH2
							+ "MII/InsureInfo.aspx?fun=4&objectid=" + objectId
							+ "&companyid=" + companyid + "&time=" + time
							+ "&cost=" + cost;
					url = url.replace(" ", "%20");// 将空格替换为%20
					InputStream inputStream = Network.getResponse(url);

					// A null stream is treated as a network failure: a toast here and code 2404
					// for the error text.
					if (inputStream == null) {
						UIHelper.ToastMessage(mContext,
								R.string.network_error);
						mHandler.sendEmptyMessage(2404);
						return;
					}

					String jsonStr;
					try {
						jsonStr = ObjectList.inputStreamTOString(inputStream,
								"UTF-8");
						Log.e("mrr_url", url);
						Log.e("mrr_jsonStr", jsonStr);
						if (jsonStr != null) {
							try {
								JSONObject jsonObj = new JSONObject(jsonStr);// 将这个json字符串转换成json对象

								JSONObject mgValObj = jsonObj
										.getJSONObject("MG");
								JSONObject statusValObj = mgValObj
										.getJSONObject("Status");
								String resultVal = statusValObj
										.getString("Result");
								// 判断返回客户端的结果（Result）的值，若等于0则请求失败，若为其他值，则请求成功
								if (resultVal.equals("0")) {// 从后台获取该数据失败，给出失败原因
									Message msg = new Message();
									msg.what = 4404;
									// The backend's reason text is shown after the prefix in the
									// 4404 handler.
									msg.obj = statusValObj.getString("Reason");

									mHandler.sendMessage(msg);// 给主线程发送消息
									Log.e("Byjl_url", url);
									Log.e("Byjl_jsonData", jsonStr);
									return;
								} else {// 请求成功
									mHandler.sendEmptyMessage(200);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("myerr", "JSON解析错误");
								mHandler.sendEmptyMessage(404);
								return;
							}
						}
						// Reached only when the stream yields a null string, which is reported
						// like a parse failure.
						mHandler.sendEmptyMessage(404);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(404);
						return;
					}
				} else {// 日期晚于当前日期，添加失败
					mHandler.sendEmptyMessage(503);
				}

			} else {// 数据填写不完整，添加失败
				mHandler.sendEmptyMessage(502);
			}
		} else {// 设备id为空，添加失败
			mHandler.sendEmptyMessage(1404);
		}
	}

	public class AsyncUploadInfo extends Thread {
		String objectId;

		public AsyncUploadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Gives this thread a looper so calls that need one on the current thread can run
			// here; code 0 is sent before the request so the progress dialog appears first.
			Looper.prepare();// 初始化消息循环通道
			mHandler.sendEmptyMessage(0);
			addCurCarBxjlData(objectId);

			Looper.myLooper().quit();
			Looper.loop();// 执行消息循环
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 判断控件的id
			case R.id.ab_menu_right_btn :
				// Each press starts a new thread, keeping the network call off the main thread.
				new AsyncUploadInfo(mObjectId).start();
				break;
			case R.id.ab_menu_left_btn : {
				finish();
				break;
			}
			case R.id.btn_add_bxgs : {
				// Shows the company popup just below the button, shifted one pixel left and ten
				// pixels up.
				mPopupWindow.showAsDropDown(v, -1, -10);
				break;
			}
			case R.id.btn_add_bxtime : {
				showDialog(0);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
