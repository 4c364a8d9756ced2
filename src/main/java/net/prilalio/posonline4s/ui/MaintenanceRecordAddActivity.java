/*
 * Collects a maintenance record (mileage, date, cost and a set of checked service items) for one
 * object and submits it to the server as a single GET request. The object id comes from the
 * launching intent and survives recreation through the saved-instance bundle. onClick handles the
 * right action bar button by starting an AsyncUploadInfo thread, which runs addCurCarByjlData to
 * validate the form and call the server. Every outcome is posted as a numeric code to mHandler,
 * which shows a progress dialog, a toast or the error text. On code 200 it opens
 * MaintenanceRecordActivity and finishes this screen.
 */
package net.prilalio.posonline4s.ui;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class MaintenanceRecordAddActivity extends BaseSlideBackActivity implements OnClickListener {

	private Context mContext;
	/**
	 * Id sent as objectId; when it is null, addCurCarByjlData posts code 1404 instead of sending
	 * anything.
	 */
	private String mObjectId;
	private EditText et_bymileage, et_bytime, et_bymoney;
	private TextView tv_errmsg;
	/**
	 * Holds the service item rows; each LinearLayout child is expected to keep its CheckBox at
	 * child index 1.
	 */
	private LinearLayout ll_tjjl_byxm;
	/**
	 * Read when the date dialog is built, so it sets the dialog's starting date.
	 */
	private Calendar c;
	private Dialog mdialog;
	private Intent forwardIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_add);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * Prefers the saved bundle over the intent so a recreated activity keeps the id it was opened
	 * with.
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
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setUpActionBar();

		et_bytime = (EditText) findViewById(R.id.et_bytime);
		tv_errmsg = (TextView) findViewById(R.id.tv_byadd_errmsg);
		ll_tjjl_byxm = (LinearLayout) findViewById(R.id.ll_tjjl_byxm);
		et_bytime = (EditText) findViewById(R.id.et_bytime);
		et_bymileage = (EditText) findViewById(R.id.et_bymileage);
		et_bymoney = (EditText) findViewById(R.id.et_bymoney);
		et_bytime.setOnClickListener(onClickListener);

		int cnt = ll_tjjl_byxm.getChildCount();
		for (int i = 0; i < cnt; i++) {
			if (ll_tjjl_byxm.getChildAt(i) instanceof LinearLayout) {
				// Makes the whole row a toggle for its CheckBox; the cast assumes child 1 of every
				// LinearLayout row is a CheckBox.
				ll_tjjl_byxm.getChildAt(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(1);
						if (cb.isChecked()) {
							cb.setChecked(false);
						} else {
							cb.setChecked(true);
						}
					}
				});
			}
		}
	}

	public void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionbarLayout = inflater.inflate(R.layout.actionbar_simple_layout, null);
		TextView abTitle = (TextView) actionbarLayout.findViewById(R.id.ab_title);
		abTitle.setText("添加记录");
		TextView abMenuRightBtn = (TextView) actionbarLayout.findViewById(R.id.ab_menu_right_btn);
		abMenuRightBtn.setText("完成");
		actionBar.setCustomView(actionbarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Built in a field initializer, so it is bound to the main thread's Looper; the worker thread
	 * posts codes here so all dialog, toast and view changes happen on the main thread.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Shared across messages: code 0 creates it and every later code dismisses it if it
		// exists.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在添加记录", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 200:
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				// Reopens the record list with isAddFinished set and the same object id, then
				// closes this form.
				forwardIntent = new Intent(mContext, MaintenanceRecordActivity.class);
				forwardIntent.putExtra("isAddFinished", true);
				forwardIntent.putExtra("mObjectId", mObjectId);
				startActivity(forwardIntent);
				finish();
				Toast.makeText(mContext, "保养记录添加成功", Toast.LENGTH_SHORT).show();
				break;
			case 501:
				if (null != progressDialog)
					progressDialog.dismiss();
				Toast.makeText(mContext, "至少选择一个保养项目", Toast.LENGTH_SHORT).show();
				break;
			case 502:
				if (null != progressDialog)
					progressDialog.dismiss();
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				if (null != progressDialog)
					progressDialog.dismiss();
				Toast.makeText(mContext, "记录日期不能晚于当前日期", Toast.LENGTH_SHORT).show();
				break;
			// Server and parsing failures go to tv_errmsg, which stays visible, rather than to a
			// short toast.
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (null != progressDialog)
					progressDialog.dismiss();
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (null != progressDialog)
					progressDialog.dismiss();
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (null != progressDialog)
					progressDialog.dismiss();
				break;
			case 4404:
				// msg.obj carries the server's Reason string, set in addCurCarByjlData when Result
				// is "0".
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (null != progressDialog)
					progressDialog.dismiss();
				break;
			}
			return true;
		}
	});

	/**
	 * Reports exactly one code per call: 1404 for a null id, 502 for an empty field or an
	 * unparsable date, 503 for a future date, 501 for no checked item, 2404 for no response, 404
	 * for unreadable JSON, 4404 for a server refusal, and 200 on success.
	 */
	public void addCurCarByjlData(String objectId) {
		if (null != objectId) {
			String mile = et_bymileage.getText().toString();
			String time = et_bytime.getText().toString();
			String cost = et_bymoney.getText().toString();
			String itemIds = "";
			// Item ids are 1-based positions among the LinearLayout rows.
			int index = 1;

			int cnt = ll_tjjl_byxm.getChildCount();
			for (int i = 0; i < cnt; i++) {
				if (ll_tjjl_byxm.getChildAt(i) instanceof LinearLayout) {
					if (((LinearLayout) ll_tjjl_byxm.getChildAt(i)).getChildAt(1) instanceof CheckBox) {
						if (((CheckBox) ((LinearLayout) ll_tjjl_byxm.getChildAt(i)).getChildAt(1)).isChecked()) {
							itemIds += index + ",";
						}
					}
					index++;
				}
			}

			if (!mile.equals("") && !time.equals("") && !cost.equals("")) {

				// 比较日期
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date userPickDate = null;
				Date today = null;
				try {
					userPickDate = sdf.parse(time);
					// Formatting and reparsing the current date drops the time of day, so both
					// dates are at midnight and picking today passes the after() check.
					today = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(502);
					return;
				}
				if (userPickDate.after(today)) {
					mHandler.sendEmptyMessage(503);
					return;
				}

				if (!itemIds.equals("")) {
					itemIds = itemIds.substring(0, itemIds.length() - 1);
					String url = Network.PATH2 + "MII/MaintenanceInfo.aspx?" + "fun=6&objectId=" + objectId + "&mile="
							+ mile + "&time=" + time + "&cost=" + cost + "&itemIds=" + itemIds;

					// Only spaces are escaped; the other values go into the query as typed.
					url = url.replace(" ", "%20");

					InputStream inputStream = Network.getResponse(url);

					// A null stream means the request failed, so the general network error toast
					// is shown together with code 2404.
					if (null == inputStream) {
						UIHelper.ToastMessage(mContext, R.string.network_error);
						mHandler.sendEmptyMessage(2404);
						return;
					}
					try {
						String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
						if (null != jsonStr) {
							try {
								// 解析获取到的文本数据
								JSONObject jsonObj = new JSONObject(jsonStr);
								JSONObject mgValObj = jsonObj.getJSONObject("MG");
								JSONObject statusValObj = mgValObj.getJSONObject("Status");
								String resultVal = statusValObj.getString("Result");
								// The response is expected as
								// {"MG":{"Status":{"Result":...,"Reason":...}}}; a missing key
								// throws JSONException and yields 404.
								if (resultVal.equals("0")) {
									Message msg = new Message();
									msg.what = 4404;
									msg.obj = statusValObj.getString("Reason");
									mHandler.sendMessage(msg);
									Log.e("Byjl_url", url);
									Log.e("Byjl_jsonData", jsonStr);
									return;
								}
								// Any Result other than "0" counts as success.
								mHandler.sendEmptyMessage(200);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("myerr", "JSON解析错误");
								mHandler.sendEmptyMessage(404);
								return;
							}
						} else {
							mHandler.sendEmptyMessage(404);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(404);
						return;
					}
				} else {
					mHandler.sendEmptyMessage(501);
					return;
				}
			} else {
				mHandler.sendEmptyMessage(502);
				return;
			}
		} else {
			mHandler.sendEmptyMessage(1404);
			return;
		}
	}

	View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.et_bytime:
				// showDialog calls onCreateDialog only the first time for id 0 and then reuses
				// that dialog, so its starting date is fixed when it is first opened.
				showDialog(0);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 0 returns null, so no dialog is shown.
		mdialog = null;
		switch (id) {
		case 0:
			c = Calendar.getInstance();
			// 生成日期对话框
			mdialog = new DatePickerDialog(MaintenanceRecordAddActivity.this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// 填充时间数据至EditText控件中
					if (monthOfYear + 1 > 9) {
						if (dayOfMonth > 9) {
							et_bytime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						} else {
							et_bytime.setText(year + "-" + (monthOfYear + 1) + "-" + "0" + dayOfMonth);
						}
					} else {
						if (dayOfMonth > 9) {
							et_bytime.setText(year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth);
						} else {
							et_bytime.setText(year + "-" + "0" + (monthOfYear + 1) + "-" + "0" + dayOfMonth);
						}
					}
				}

			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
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
		// The upload runs on its own thread because addCurCarByjlData makes a blocking network
		// call.
		case R.id.ab_menu_right_btn:
			new AsyncUploadInfo(mObjectId).start();
			break;
		}
	}

	public class AsyncUploadInfo extends Thread {
		String objectId;

		public AsyncUploadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Prepare a Looper so code run from addCurCarByjlData can make handlers on this worker
			// thread. Nothing is posted to it, so the loop is quit before it starts.
			Looper.prepare();
			// Posted before the upload starts, so the progress dialog is queued ahead of any
			// result code.
			mHandler.sendEmptyMessage(0);
			addCurCarByjlData(objectId);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
