/*
 * Adds an annual inspection record for one vehicle: the user fills a date and a cost, and the
 * upload runs on a background thread. The thread validates the input, sends it as query parameters
 * to the server and reads a JSON status back. Each outcome is reported to mHandler as a numeric
 * code. Because mHandler is built on the UI thread, it shows the progress dialog, toasts and error
 * text there, or on success opens YearInspectRecordActivity and closes this screen. The vehicle id
 * survives activity recreation through the saved instance state.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加当前车辆年检信息
 */

public class YearInspectAddActivity extends BaseSlideBackActivity implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Vehicle id read in initData; it is passed to the upload thread and forwarded to the record
	 * list on success.
	 */
	private String mObjectId; // 默认选中车辆objectId
	private Intent forwardIntent; // 跳转返回
	private EditText et_njtime; // 年检时间
	private EditText et_njmoney; // 年检花费
	/**
	 * Read once when the date dialog is first built; it seeds the picker with the current date.
	 */
	private Calendar c;
	private TextView tv_errmsg; // 错误
	private Dialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_inspect_add);
		initData(savedInstanceState);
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
			// On recreation the saved id wins over the intent extra; a missing key yields an empty
			// string rather than null.
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {
			mObjectId = getIntent().getStringExtra("mObjectId");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so initData can restore the same vehicle after the activity is recreated.
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {

		setUpActionBar();

		et_njtime = (EditText) findViewById(R.id.et_njtime);
		et_njmoney = (EditText) findViewById(R.id.et_njmoney);
		tv_errmsg = (TextView) findViewById(R.id.tv_nj_errmsg);
		et_njtime.setOnClickListener(this);
	}

	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("添加记录");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("完成");

		// MATCH_PARENT in both directions lets the inflated title bar fill the whole action bar.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 处理添加年检记录的结果
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Shared across messages: created on code 0 and dismissed by every result code, so it
		// disappears once the upload reports back.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			// Codes: 0 starts the upload, 502 means missing or unparsable input, 503 a future
			// date, 200 success, 404 a parse failure, 1404 no vehicle id, 2404 no server response,
			// and 4404 a server refusal.
			switch (msg.what) {
			case 502:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT)
						.show();
				break;
			case 503:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(mContext, "记录日期不能晚于当前日期",

				Toast.LENGTH_SHORT).show();
				break;
			case 200:
				if (progressDialog != null)
					progressDialog.dismiss();
				// The record list is told the add finished and which vehicle to show, then this
				// screen finishes so back does not return to the form.
				forwardIntent = new Intent(mContext,
						YearInspectRecordActivity.class);
				forwardIntent.putExtra("isAddFinished", true);
				forwardIntent.putExtra("mObjectId", mObjectId);
				startActivity(forwardIntent);
				finish();
				Toast.makeText(mContext, "年检记录添加成功", Toast.LENGTH_SHORT).show();
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;

			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 4404:
				// For 4404, msg.obj holds the Reason string taken from the server's Status object.
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			// Code 0 is the first message the upload thread sends, before any validation, so the
			// dialog shows while the request runs.
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在添加记录",
						false, true);
				progressDialog.setCanceledOnTouchOutside(false);
			default:
				break;

			}
			return true;
		}
	});

	@SuppressLint("SimpleDateFormat")
	public void addCurCarNjjlData(String objectId) {
		// Runs on the upload thread; every path ends by sending exactly one result code to
		// mHandler.
		if (objectId != null) {
			String time = et_njtime.getText().toString();
			String cost = et_njmoney.getText().toString();

			if (!time.equals("") && !cost.equals("")) {
				// 判断记录时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try {
					userPickDate = sdf.parse(time);
					// Formatting now and parsing it back drops the time of day, so today's date
					// compares equal and is accepted instead of counting as later.
					today = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(502);
					return;
				}

				// Only strictly later dates are rejected; with today set to midnight, picking
				// today passes.
				if (userPickDate.after(today)) {
					mHandler.sendEmptyMessage(503);
				} else {
					// Time and cost go into the query string as typed; only spaces are escaped to
					// %20 below.
					String url = Network.PATH2
							+ "MII/InspectionInfo.aspx?fun=3&objectId="
							+ objectId + "&time=" + time + "&cost=" + cost;
					// 加%20
					url = url.replace(" ", "%20");

					InputStream inputStream = Network.getResponse(url);

					// A null stream is treated as no server response: a network-error toast plus
					// code 2404.
					if (inputStream == null) {
						UIHelper.ToastMessage(mContext, R.string.network_error);
						mHandler.sendEmptyMessage(2404);
					} else {

						try {
							String jsonStr = ObjectList.inputStreamTOString(
									inputStream, "UTF-8");

							Log.e("mrr_url", url);
							Log.e("mrr_jsonStr", jsonStr);

							if (jsonStr != null) {
								try {
									JSONObject jsonObj = new JSONObject(jsonStr);
									JSONObject mgValObj = jsonObj
											.getJSONObject("MG");

									JSONObject statusValObj = mgValObj
											.getJSONObject("Status");
									String resultVal = statusValObj
											.getString("Result");

									// The server reports failure with Result "0" and gives a
									// Reason; any other Result value counts as success.
									if (resultVal.equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = statusValObj
												.getString("Reason");

										mHandler.sendMessage(msg);

										Log.e("Byjl_url", url);
										Log.e("Byjl_jsonData", jsonStr);

									} else {
										mHandler.sendEmptyMessage(200);
									}
								} catch (JSONException je) {
									je.printStackTrace();
									Log.e("myerr", "JSON解析错误");
									mHandler.sendEmptyMessage(404);
								}
							} else {
								// A null string from the stream conversion is reported the same
								// way as malformed JSON.
								mHandler.sendEmptyMessage(404);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(404);
						}
					}
				}

			} else {
				mHandler.sendEmptyMessage(502);
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {// 展开日期选择对话框
		mdialog = null;
		switch (id) {
		case 0:
			// showDialog creates a dialog once per id and reuses it, so this calendar value is
			// taken at first use.
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so one is added, and month and day are
							// zero-padded to match the yyyy-MM-dd parse; for example month index 2
							// and day 5 give "-03-05" after the year.
							if ((monthOfYear + 1) > 9) {
								if (dayOfMonth > 9)
									et_njtime
											.setText(year + "-"
													+ (monthOfYear + 1) + "-"
													+ dayOfMonth);
								else
									et_njtime.setText(year + "-"
											+ (monthOfYear + 1) + "-0"
											+ dayOfMonth);
							} else {
								if (dayOfMonth > 9)
									et_njtime.setText(year + "-0"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
								else
									et_njtime.setText(year + "-0"
											+ (monthOfYear + 1) + "-0"
											+ dayOfMonth);
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;

		default:
			break;
		}
		return mdialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			// Each tap starts a new thread carrying the current vehicle id; the network call must
			// stay off the UI thread.
			new AsyncUploadInfo(mObjectId).start();
			break;
		case R.id.et_njtime:
			showDialog(0);
			break;
		default:
			break;
		}

	}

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

	public class AsyncUploadInfo extends Thread {
		public AsyncUploadInfo(String objectId) {
			this.objectId = objectId;
		}

		String objectId;

		@Override
		public void run() {
			// Prepares a looper for this thread; since quit is called before loop, loop returns at
			// once and the thread ends after the upload.
			Looper.prepare(); // 为当前线程准备消息队列
			mHandler.sendEmptyMessage(0);
			addCurCarNjjlData(objectId);
			Looper.myLooper().quit();
			Looper.loop();// 不断轮询消息队列
		}
	}
}
