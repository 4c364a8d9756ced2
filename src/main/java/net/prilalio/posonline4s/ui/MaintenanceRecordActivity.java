/*
 * Loads one vehicle's maintenance records from a server on a worker thread, then shows them in a
 * list with the total cost. The worker never touches views. It only posts numeric codes to
 * mHandler, which was built on the main thread and switches the progress dialog, error texts, list
 * visibility and pull-to-refresh state. The object id comes from the launching intent or the saved
 * state and is handed to each load. mIsPull2Refresh is set by the refresh listener and read by the
 * handler to decide whether loading shows a dialog or the refresh header.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.MaintenanceRerordItemObj;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.widget.Pull2RefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceRecordActivity extends BaseSlideBackActivity implements View.OnClickListener {
	private Intent forwardIntent;
	private Context mContext;
	private String mObjectId;
	/**
	 * Once a pull has started, the handler treats every later result as a refresh result, so it
	 * finishes the refresh header instead of using the progress dialog.
	 */
	private boolean mIsPull2Refresh = false;
	/**
	 * When true, the worker skips code 0, so no progress dialog is shown and the content is not
	 * hidden.
	 */
	private boolean isAddFinished = false;
	private TextView tv_errmsg;
	private LinearLayout ll_byjl_content;
	private Pull2RefreshView mPull2RefreshView;
	/**
	 * Written by the worker thread just before it posts code 200, and read on the main thread in
	 * getDataAndUpdateUI. The assignment must happen before that message is sent.
	 */
	private List<MaintenanceRerordItemObj> mByjlList;
	private ListView lv_by_record;
	private TextView tv_norecord;
	private TextView tv_total_expenditure;
	private TextView tv_by_nomore;
	private LinearLayout ll_by_data_list_wrapper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_recored);
		initData(savedInstanceState);
		initViews();
		// Code 101 makes the handler start a load thread on the main thread.
		if (isAddFinished) {
			mHandler.sendEmptyMessage(101);
		}
		new AsyncLoadInfo(mObjectId).start();
	}
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		// Saved state takes priority over the intent so that a re-created activity keeps the same
		// id. A missing saved id becomes "", which is still non-null and so is sent to the server.
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId", "");
			isAddFinished = savedInstanceState.getBoolean("isAddFinished");
		} else {
			Intent fromIntent = getIntent();
			isAddFinished = fromIntent.getBooleanExtra("isAddFinished", false);
			// getStringExtra returns null when the extra is absent, and a null id later leads to
			// code 1404.
			mObjectId = fromIntent.getStringExtra("mObjectId");
		}
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putBoolean("isAddFinished", isAddFinished);
		super.onSaveInstanceState(outState);
	}
	private void initViews() {
		setUpActionBar();
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		ll_byjl_content = (LinearLayout) findViewById(R.id.ll_byjl_content);

		tv_total_expenditure = (TextView) findViewById(R.id.tv_total_expenditure);

		lv_by_record = (ListView) findViewById(R.id.lv_by_record);
		tv_norecord = (TextView) findViewById(R.id.tv_by_norecord);
		ll_by_data_list_wrapper = (LinearLayout) findViewById(R.id.ll_by_data_list_wrapper);
		mPull2RefreshView = (Pull2RefreshView) findViewById(R.id.by_refreshable_view);
		tv_by_nomore = (TextView) findViewById(R.id.tv_by_nomore);

		// Each pull hides the "no more" label through code 100, waits one second, then starts a
		// fresh load with the same id.
		mPull2RefreshView.setOnRefreshListener(
				new Pull2RefreshView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						mIsPull2Refresh = true;

						mHandler.sendEmptyMessage(100);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						new AsyncLoadInfo(mObjectId).start();
					}
				}, 0);
	}
	private void setUpActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		TextView ab_title = (TextView) v.findViewById(R.id.ab_title);
		ab_title.setText("保养记录");
		TextView ab_menu_right_btn = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		ab_menu_right_btn.setText("添加记录");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}
	/**
	 * Builds one map per record, and SimpleAdapter binds the keys in from to the view ids in to by
	 * position. Each mMaintainCost must parse as a double. For example, costs "120" and "35.5"
	 * show as 120.00 and 35.50 with a total of 155.50.
	 */
	protected void getDataAndUpdateUI() {
		String[] from = new String[] { "tv_byjl_date", "tv_byjl_mileage", "tv_byjl_cost" };
		int[] to = new int[] { R.id.tv_byjl_date, R.id.tv_byjl_mileage, R.id.tv_byjl_cost };
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		double totalExpenditure = 0;
		DecimalFormat df = new DecimalFormat("#0.00");
		for (MaintenanceRerordItemObj byjlItemObj : mByjlList) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("tv_byjl_date", byjlItemObj.mMaintainDate);
			m.put("tv_byjl_mileage", byjlItemObj.mMaintainMile);
			m.put("tv_byjl_cost", df.format(Double.parseDouble(byjlItemObj.mMaintainCost)));
			totalExpenditure += Double.parseDouble(byjlItemObj.mMaintainCost);
			list.add(m);
		}
		tv_total_expenditure.setText(df.format(totalExpenditure));
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_item_maintenance_record, from, to);
		lv_by_record.setAdapter(adapter);
	}

	/**
	 * Message codes: 0 load started, 100 refresh started, 101 start a load, 200 success, 404
	 * unreadable reply, 1404 no object id, 2404 no response, 3404 server reports no data, 4404
	 * other server failure with the reason in obj.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Kept across messages so that a later code can dismiss the dialog opened by code 0. It is
		// null-checked because refresh loads and isAddFinished loads never create one.
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!mIsPull2Refresh) {
					ll_byjl_content.setVisibility(View.GONE);
					// The dialog can be cancelled with the back key but not by touching outside
					// it.
					progressDialog = ProgressDialog.show(mContext, "", "正在获取车辆保养记录", false, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				break;
			case 100:
				tv_by_nomore.setVisibility(View.GONE);
				break;
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				getDataAndUpdateUI();
				tv_errmsg.setVisibility(View.GONE);
				tv_norecord.setVisibility(View.GONE);
				lv_by_record.setVisibility(View.VISIBLE);
				ll_by_data_list_wrapper.setVisibility(View.VISIBLE);
				if (!mIsPull2Refresh) {
					ll_byjl_content.setVisibility(View.VISIBLE);
				} else {
					// During a refresh the content layout stays as it is, and only the header is
					// closed and the "no more" label shown.
					mPull2RefreshView.finishRefreshing();
					tv_by_nomore.setVisibility(View.VISIBLE);
				}
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				break;
			case 1404:
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				break;
			case 2404:
				UIHelper.ToastMessage(mContext, R.string.network_error);
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mIsPull2Refresh) {
					mPull2RefreshView.finishRefreshing();
				}
				break;
			case 101:
				new AsyncLoadInfo(mObjectId).start();			
				break;
			case 3404:
				// With no records, the list wrapper is hidden and the "no record" text shown
				// instead, whether or not this was a refresh.
				if (!mIsPull2Refresh) {
					ll_byjl_content.setVisibility(View.VISIBLE);
					ll_by_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					mPull2RefreshView.finishRefreshing();
					ll_by_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
				}
				break;
			case 4404:
				if (!mIsPull2Refresh) {
					// msg.obj holds the server's Reason string set in getCurCarByjlData.
					tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
					tv_errmsg.setVisibility(View.VISIBLE);
					ll_byjl_content.setVisibility(View.GONE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					mPull2RefreshView.finishRefreshing();
					tv_norecord.setText("请求失败，原因：" + msg.obj.toString());
					tv_norecord.setVisibility(View.VISIBLE);
					lv_by_record.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Runs the blocking network call off the main thread and reports back only through mHandler.
	 */
	public class AsyncLoadInfo extends Thread {
		String objectId;
		public AsyncLoadInfo(String objectId) {
			this.objectId=objectId;
		}
		@Override
		public void run() {
			Looper.prepare();
			if (!isAddFinished) {
				mHandler.sendEmptyMessage(0);
			}
			getCurCarByjlData(objectId);
			// quit() is requested before loop(), so loop() returns at once and the thread ends
			// after the request.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
	public void getCurCarByjlData(String objectId) {
		if (objectId != null) {
			// Only spaces are escaped. For example, id "A 1" yields "...fun=2&objectId=A%201"
			// after Network.PATH2.
			String url = new StringBuilder(String.valueOf(Network.PATH2)).append("MII/MaintenanceInfo.aspx?fun=2&objectId=").append(objectId).toString().replace(" ", "%20");
			InputStream inputStream = Network.getResponse(url);
			// A null stream from Network.getResponse is reported as a server request failure.
			if (inputStream == null) {
				mHandler.sendEmptyMessage(2404);
			} else {
				String jsonStr;
				try {
					jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
					if (jsonStr != null) {
						try {
							// The expected reply is
							// {"MG":{"Status":{"Result":…,"Reason":…},"Info":[…]}}. A missing key
							// throws JSONException, which becomes code 404.
							JSONObject mgValObj = new JSONObject(jsonStr).getJSONObject("MG");
							JSONObject statusValObj = mgValObj.getJSONObject("Status");
							// Result "0" means failure, and only the exact no-data Reason text
							// maps to 3404. Any other Result value is treated as success.
							if (statusValObj.getString("Result").equals("0")) {
								Message msg = new Message();
								msg.obj = statusValObj.getString("Reason");
								if (statusValObj.getString("Reason").equals("查不到相关数据")) {
									msg.what = 3404;
								} else {
									msg.what = 4404;
									Log.e("byjl_url", url);
									Log.e("byjl_jsonData", jsonStr);
								}
								mHandler.sendMessage(msg);								
							} else {
								JSONArray infoValObj = mgValObj.getJSONArray("Info");
								Gson gson = new Gson();
								// The TypeToken keeps the generic element type so that Gson builds
								// MaintenanceRerordItemObj instances rather than plain maps.
								Type listType = new TypeToken<LinkedList<MaintenanceRerordItemObj>>() {}.getType();
								mByjlList = gson.fromJson(infoValObj.toString(), listType);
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
		} else {
			mHandler.sendEmptyMessage(1404);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_right_btn:
			forwardIntent = new Intent(mContext, MaintenanceRecordAddActivity.class);
			forwardIntent.putExtra("mObjectId", mObjectId);
			startActivity(forwardIntent);
			finish();
			break;
		case R.id.ab_menu_left_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls are paired with the activity lifecycle to
		// time page sessions.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
