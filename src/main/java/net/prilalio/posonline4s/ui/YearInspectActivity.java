/*
 * Lets the user pick a date and submit it to a server as the reminder date for one object id. The
 * date picker writes a yyyy-MM-dd string into the text field. Submit starts a worker thread that
 * checks the date, calls the server and reads its JSON reply. Each outcome is sent as a code to
 * mHandler, which runs on the main thread and updates the progress dialog, toasts and error text.
 * The object id and any preset date come from the launching intent, or from saved state after the
 * activity is recreated.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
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
import android.view.View.OnClickListener;
import android.widget.Button;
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
import net.prilalio.posonline4s.bean.HomePageRefresh;
import net.prilalio.posonline4s.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class YearInspectActivity extends BaseSlideBackActivity implements
		OnClickListener {
	private EditText btn_njdqtime;
	private Button btn_nj_submit;
	private Calendar c;
	private Dialog mdialog;
	private TextView tv_errmsg;
	private String mObjectId, mNextInspectDate;
	private Intent forwardIntent;
	private Context mContext;

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity,
	 * the main thread, and worker messages are handled there. The progressDialog field lives in
	 * the callback so that code 101 can create it and later codes can dismiss it.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				progressDialog = ProgressDialog.show(mContext, "", "", false,
						true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// After the screen closes, an event tagged "refresh_home_page" is posted so that
				// subscribers under that tag can reload.
				finish();
				EventBus.getDefault().post(new HomePageRefresh(),
						"refresh_home_page");
				Toast.makeText(mContext, "年检提醒设置成功！", Toast.LENGTH_SHORT).show();
				break;
			case 502:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT)
						.show();
				break;
			case 503:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "提醒日期不能早于当前日期",
						Toast.LENGTH_SHORT).show();
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2404:
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 4404:
				// msg.obj holds the server's Reason string, which setCurCarNjData puts in the
				// message.
				tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}

			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_inspect);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * Saved state takes priority over the intent. A missing bundle key gives "", while a missing
	 * intent extra gives null, so later checks must handle both.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mNextInspectDate = savedInstanceState.getString("mNextInspectDate",
					"");
		} else {
			Intent fromIntent = getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");
			mNextInspectDate = fromIntent.getStringExtra("mNextInspectDate");
		}
	}

	/**
	 * Both values are saved so that initData can restore them when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putString("mNextInspectDate", mNextInspectDate);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setUpActionBar();
		btn_njdqtime = (EditText) findViewById(R.id.btn_njdqtime);
		btn_nj_submit = (Button) findViewById(R.id.btn_nj_submit);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		// The field is prefilled only when a preset date exists. Otherwise it stays empty, and
		// submitting yields code 502.
		if (mNextInspectDate != null && !mNextInspectDate.equals("")) {
			btn_njdqtime.setText(mNextInspectDate);
		}
		btn_njdqtime.setOnClickListener(YearInspectActivity.this);
		btn_nj_submit.setOnClickListener(YearInspectActivity.this);
	}

	/**
	 * Replaces the default action bar title with an inflated custom view that fills the bar.
	 */
	@SuppressLint("InflateParams") private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.actionbar_simple_layout, null);

		TextView tv = (TextView) v.findViewById(R.id.ab_title);
		tv.setText("年检提醒");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("年检记录");
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Only id 0 builds a dialog, and other ids return null. Managed dialogs are created once per
	 * id and then reused, so the picker opens on the day it was first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		mdialog = null;
		switch (id) {
		case 0:
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Zero-pads month and day so that the text matches yyyy-MM-dd. For
							// example, monthOfYear 2 and dayOfMonth 5 give "-03-05", and
							// monthOfYear 10 and dayOfMonth 12 give "-11-12".
							if (monthOfYear + 1 > 9) {
								if (dayOfMonth > 9) {
									btn_njdqtime.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ (dayOfMonth));
								} else {
									btn_njdqtime.setText(year + "-"
											+ (monthOfYear + 1) + "-0"
											+ (dayOfMonth));
								}
							} else {
								if (dayOfMonth > 9) {
									btn_njdqtime.setText(year + "-0"
											+ (monthOfYear + 1) + "-"
											+ (dayOfMonth));
								} else {
									btn_njdqtime.setText(year + "-0"
											+ (monthOfYear + 1) + "-0"
											+ (dayOfMonth));
								}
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

	/**
	 * Runs on the background thread and blocks on the network call. It reports every outcome only
	 * through mHandler: a null objectId gives 1404 and an empty or unreadable date gives 502.
	 */
	public void setCurCarNjData(String objectId) {
		if (objectId != null) {
			if (btn_njdqtime.getText().toString().equals("")) {
				mHandler.sendEmptyMessage(502);
			} else {
				// Today is formatted and parsed again with the same pattern, so d2 is today at
				// midnight and the comparison looks only at the day. Picking today passes, because
				// it is not before d2.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = null;
				Date d2 = null;
				try {
					d1 = sdf.parse(btn_njdqtime.getText().toString());
					d2 = sdf.parse(sdf.format(new Date()));
				} catch (ParseException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(502);
					return;
				}
				if (d1.before(d2)) {
					mHandler.sendEmptyMessage(503);
				} else {
					String url = Network.PATH2
							+ "MII/InspectionInfo.aspx?fun=2&objectId="
							+ objectId + "&time="
							+ btn_njdqtime.getText().toString();
					// Only spaces are percent-encoded here, and the rest of the query is sent as
					// it is.
					url = url.replace(" ", "%20");
					InputStream inputStream = Network.getResponse(url);
					if (inputStream == null) {
						// This toast is made on the worker thread. That works because run() called
						// Looper.prepare first.
						UIHelper.ToastMessage(mContext, R.string.network_error);
						mHandler.sendEmptyMessage(2404);
					} else {
						try {
							String jsonStr = ObjectList.inputStreamTOString(
									inputStream, "UTF-8");
							Log.e("merr_url", url);
							Log.e("merr_jsonStr", jsonStr);
							if (jsonStr != null) {
								try {
									JSONObject jsonObject = new JSONObject(
											jsonStr);
									JSONObject MG = jsonObject
											.getJSONObject("MG");
									JSONObject Status = MG
											.getJSONObject("Status");
									// A Result of "0" counts as failure and its Reason is shown.
									// Any other value counts as success.
									if (Status.getString("Result").equals("0")) {
										Message msg = new Message();
										msg.what = 4404;
										msg.obj = Status.getString("Reason");
										mHandler.sendMessage(msg);
										Log.e("Byjlinfo_url", url);
										Log.e("Byjlinfo_jsonData", jsonStr);
									} else {
										mHandler.sendEmptyMessage(200);
									}
								} catch (JSONException e) {
									e.printStackTrace();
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
			}
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the date field, the submit button and the action bar buttons by view
		// id.
		switch (v.getId()) {
		case R.id.btn_njdqtime:
			showDialog(0);
			break;
		case R.id.btn_nj_submit:
			// Each click starts a new thread, so repeated taps send the request more than once.
			Thread sd = new SyncDataToServer(mObjectId);
			sd.start();
			break;
		case R.id.ab_menu_right_btn:
			forwardIntent = new Intent(YearInspectActivity.this,
					YearInspectRecordActivity.class);
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			break;
		case R.id.ab_menu_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A worker thread that runs one submit. It posts 101 to show progress, then runs
	 * setCurCarNjData synchronously.
	 */
	public class SyncDataToServer extends Thread {
		String objectId;

		public SyncDataToServer(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Prepares a Looper because Toast needs one on the calling thread, and setCurCarNjData
			// can show a toast from here.
			Looper.prepare();
			mHandler.sendEmptyMessage(101);
			setCurCarNjData(this.objectId);
			// quit is called before loop, so loop returns at once instead of blocking, and the
			// thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Ends the analytics session for this screen. It pairs with the onResume call below.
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
