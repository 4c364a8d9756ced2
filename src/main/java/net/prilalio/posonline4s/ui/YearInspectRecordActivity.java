/*
 * Loads one vehicle's inspection records from the server on a worker thread and shows each
 * record's date and cost in a list, with a formatted total and pull-to-refresh. AsyncLoadInfo runs
 * getCurCarNjlData, which changes no views itself but posts integer codes to mHandler; the handler
 * runs on the main looper and switches views and the progress dialog. The worker and the handler
 * share mNjjlList, which is assigned before code 200 is posted. mIsPull2Refresh picks the branch
 * for each result: a full-screen dialog path or a refresh-view path.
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
import net.prilalio.posonline4s.bean.YearInspectRecordItemObj;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.widget.Pull2RefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆年检记录Activity
 * 包含年检记录的信息显示界面及下拉刷新功能模块
 */
public class YearInspectRecordActivity extends BaseSlideBackActivity implements View.OnClickListener {
	private ListView lv_nj_record;
	/**
	 * Written by the worker thread from the parsed "Info" array and read by getDataAndUpdateUI on
	 * the main thread after message 200.
	 */
	private List<YearInspectRecordItemObj> mNjjlList;
	private TextView tv_njfy_zzc,tv_norecord,tv_errmsg;
	private String mObjectId;
	private LinearLayout ll_njjl_content,ll_nj_data_list_wrapper;
	private Context mContext;
	private Pull2RefreshView mPull2RefreshView;
	/**
	 * Set to true on the first pull and never cleared here, so every later result, including a
	 * reload after the add screen, takes the refresh branches in mHandler.
	 */
	private boolean mIsPull2Refresh = false;
	private TextView tv_nj_nomore;
	private boolean isAddFinished; // 判断是否有新增年检记录，根据此flag来获取新数据来更新对应UI
	private Intent forwardIntent;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year_inspect_record);
		initData(savedInstanceState);
		initViews();
		if(isAddFinished)
		mHandler.sendEmptyMessage(101);
		new AsyncLoadInfo(mObjectId).start();
	}

	/**
	 * A saved bundle wins over the launching intent. A missing intent extra leaves mObjectId null,
	 * which getCurCarNjlData reports as code 1404. The bundle read defaults to an empty string
	 * instead.
	 */
	public void initData(Bundle savedInstanceState) {
		mContext = YearInspectRecordActivity.this;
		if(savedInstanceState!=null){
			mObjectId = savedInstanceState.getString("mObjectId","");
			isAddFinished = savedInstanceState.getBoolean("isAddFinished");
		}else{
			Intent fromIntent = getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");
			isAddFinished = fromIntent.getBooleanExtra("isAddFinished", false);
		}
		
	}

	/**
	 * Keeps the vehicle id and the added-record flag, so a recreated activity reloads the same
	 * vehicle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mObjectId", mObjectId);
		outState.putBoolean("isAddFinished", isAddFinished);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		//初始化ActionBar
		setUpActionBar();
		//初始化内容部分
		tv_njfy_zzc = (TextView) findViewById(R.id.tv_njfy_zzc);
		lv_nj_record = (ListView) findViewById(R.id.lv_nj_record);
		tv_norecord = (TextView) findViewById(R.id.tv_nj_norecord);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		ll_njjl_content = (LinearLayout) findViewById(R.id.ll_njjl_content);
		ll_nj_data_list_wrapper = (LinearLayout) findViewById(R.id.ll_nj_data_list_wrapper);
		mPull2RefreshView = (Pull2RefreshView)findViewById(R.id.nj_refreshable_view);
		// 设置下拉刷新
		tv_nj_nomore = (TextView) findViewById(R.id.tv_nj_nomore);
		mPull2RefreshView.setOnRefreshListener(new Pull2RefreshView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Must be set before any message is posted, so the handler finishes the refresh
				// view instead of showing a dialog.
				mIsPull2Refresh = true;
				// Code 100 hides the "no more" footer. Code 200 shows it again after a successful
				// refresh.
				mHandler.sendEmptyMessage(100);
				// Pauses the thread that calls onRefresh for one second before the load starts.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				new AsyncLoadInfo(mObjectId).start();
			}
		}, 1);
	}
	
	private void setUpActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView)v.findViewById(R.id.ab_title)).setText("年检记录");
		((TextView)v.findViewById(R.id.ab_menu_right_btn)).setText("添加记录");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	public class AsyncLoadInfo extends Thread {
		String objectId;

		public AsyncLoadInfo(String objectId) {
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Gives the worker thread its own looper before getCurCarNjlData runs, for any code
			// there that needs one on the calling thread.
			Looper.prepare(); // 必须
			/*
			 * 不是从添加界面跳转过来时，才发送显示加载对话框的消息
			 */
			if (!isAddFinished) {
				// Code 0 opens the blocking progress dialog, but only when the screen was not
				// opened from the add screen.
				mHandler.sendEmptyMessage(0);
			}
			//在此执行从网络加载数据的代码
			getCurCarNjlData(objectId);
			// quit() is called before loop(), so loop() returns at once and the thread ends right
			// after the load.
			Looper.myLooper().quit();
			Looper.loop(); // 必须
		}
	}
	// 从网络获取当前车辆的年检记录
	public void getCurCarNjlData(String objectId) {
		// A null id skips the request and posts code 1404.
		if (objectId != null) {
			String url = Network.PATH2 + "MII/InspectionInfo.aspx?fun=1&objectId="
					+ objectId;
			// 将url中的空格替换为%20
			url = url.replace(" ", "%20");
			InputStream inputStream = Network.getResponse(url);
			if (inputStream == null) {
				UIHelper.ToastMessage(mContext, R.string.network_error);
				mHandler.sendEmptyMessage(2404);
			} else {
				try {
					String jsonData = ObjectList.inputStreamTOString(inputStream,
							"UTF-8");
					if (jsonData != null) {
						try {
							// The reply has the shape
							// {"MG":{"Status":{"Result","Reason"},"Info":[...]}}. A missing key
							// throws JSONException, which becomes code 404.
							JSONObject jsonObject = new JSONObject(jsonData);
							JSONObject jsonObject2 = jsonObject.getJSONObject("MG");
							JSONObject jsonObject3 = jsonObject2
									.getJSONObject("Status");
							// A Result of "0" means failure. The exact "no records" reason becomes
							// code 3404 and shows the empty state. Any other reason becomes code
							// 4404 and carries the reason text in msg.obj.
							if (jsonObject3.getString("Result").equals("0")) {
								Message msg = new Message();
								msg.obj = jsonObject3.getString("Reason");
								if(jsonObject3.getString("Reason").equals("查不到年检记录!")){
									msg.what = 3404;
								}else{
									msg.what = 4404;
									Log.e("njjl_url", url);
									Log.e("njjl_jsonData", jsonData); 
								}
								mHandler.sendMessage(msg);
							} else {
								JSONArray jsonArray = jsonObject2.getJSONArray("Info");
								Gson gson = new Gson();
								Type listType = new TypeToken<LinkedList<YearInspectRecordItemObj>>() {}.getType();
								// Gson maps each element of "Info" to a YearInspectRecordItemObj,
								// held in a LinkedList.
								mNjjlList = gson.fromJson(jsonArray.toString(), listType);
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
		}else {
			mHandler.sendEmptyMessage(1404);
		}
	}

	/**
	 * 
	 * 此处通过Handler控制更新UI的操作，避免在异步线程中直接对UI进行操作引发的错误
	 * 
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		// Kept across messages: code 0 creates the dialog and later result codes dismiss it. It
		// stays null if no code 0 was handled.
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100: //隐藏没有更多数据的提示
				tv_nj_nomore.setVisibility(View.GONE);
				break;
			case 101: //从添加界面跳转过来时重新加载数据
				new AsyncLoadInfo(mObjectId).start();
				break;
			case 0: //显示正在获取年检信息对话框
				if (!mIsPull2Refresh)
				{
					ll_njjl_content.setVisibility(View.GONE);
					// The dialog can be cancelled with the back key but not by touching outside
					// it.
					progressDialog = ProgressDialog.show(YearInspectRecordActivity.this, "", "正在获取车辆年检记录", false, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				break;
			// Rebuilds the adapter, then clears earlier error and empty-state views, because a
			// prior 3404 or 4404 may have hidden the list.
			case 200: // 数据获取成功并完成解析
				if (progressDialog != null)
					progressDialog.dismiss();
				getDataAndUpdateUI();
				tv_errmsg.setVisibility(View.GONE);
				tv_norecord.setVisibility(View.GONE);
				lv_nj_record.setVisibility(View.VISIBLE);
				ll_nj_data_list_wrapper.setVisibility(View.VISIBLE);
				if (!mIsPull2Refresh)
				{
					//显示年检记录列表界面
					ll_njjl_content.setVisibility(View.VISIBLE);
				} else {
					// 刷新列表
					mPull2RefreshView.finishRefreshing();
					tv_nj_nomore.setVisibility(View.VISIBLE);
				}
				break;
			// Codes 1404, 2404 and 404 all show tv_errmsg, close whichever loading indicator is
			// active, and differ only in their text.
			case 1404: //设备信息有误，objectId为空
				tv_errmsg.setText("设备信息有误,请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				if (mIsPull2Refresh)
					mPull2RefreshView.finishRefreshing();
				break;
			case 2404: //对服务器的请求发生错误,如因网络问题服务器未响应
				tv_errmsg.setText("服务器请求失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				if (mIsPull2Refresh)
					mPull2RefreshView.finishRefreshing();
				break;
			case 404:
				tv_errmsg.setText("解析失败");
				tv_errmsg.setVisibility(View.VISIBLE);
				if (progressDialog != null)
					progressDialog.dismiss();
				if (mIsPull2Refresh)
					mPull2RefreshView.finishRefreshing();
				break;
			case 4404: //获取列表时，请求失败
				// On first load the reason replaces the whole content area. On refresh it is shown
				// in the empty-state text and the list is hidden.
				if (!mIsPull2Refresh)
				{
					tv_errmsg.setText("请求失败，原因："+msg.obj.toString());
					tv_errmsg.setVisibility(View.VISIBLE);
					//隐藏内容区域
					ll_njjl_content.setVisibility(View.GONE);
					if (progressDialog != null)
						progressDialog.dismiss();
				}else {
					mPull2RefreshView.finishRefreshing(); //下拉刷新结束
					tv_norecord.setText("请求失败，原因："+msg.obj.toString());
					tv_norecord.setVisibility(View.VISIBLE);
					lv_nj_record.setVisibility(View.GONE); //将列表隐藏
				}
				break;
			case 3404: //没有相关记录时
				if (!mIsPull2Refresh)
				{
					ll_njjl_content.setVisibility(View.VISIBLE);
					// Hides the list wrapper so that only the "no records" text stays visible.
					ll_nj_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
					if (progressDialog != null)
						progressDialog.dismiss();
				}else {
					mPull2RefreshView.finishRefreshing();
					ll_nj_data_list_wrapper.setVisibility(View.GONE);
					tv_norecord.setVisibility(View.VISIBLE);
				}
				break;
			}
			return true;
		}
	});

	/**
	 * 将年检记录数据及支出总额显示到UI上
	 */
	protected void getDataAndUpdateUI() {
		String[] from = { "tv_njjl_date", "tv_njjl_cost" };
		int[] to = { R.id.tv_njjl_date, R.id.tv_njjl_cost };
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		YearInspectRecordItemObj njjlItemObj;
		Map<String, String> m;
		double totleExpenditure = 0; //记录年检支出总额
		// "#0.00" always prints two decimals and at least one integer digit, so 0.5 is shown as
		// "0.50".
		DecimalFormat df = new DecimalFormat("#0.00"); //金额取两位小数
		// Worked example: costs "300" and "120.5" give rows "300.00" and "120.50", and the total
		// 420.5 is shown as "420.50". A cost that is not a number makes Double.parseDouble throw
		// here on the main thread.
		for (int i = 0; i < mNjjlList.size(); i++)
		{
			m = new HashMap<String, String>();
			njjlItemObj = mNjjlList.get(i);
			m.put("tv_njjl_date", njjlItemObj.mInspectionDate);
			m.put("tv_njjl_cost", df.format(Double.parseDouble(njjlItemObj.mInspectionCost)));
			totleExpenditure += Double.parseDouble(njjlItemObj.mInspectionCost);
			list.add(m);
		}
		tv_njfy_zzc.setText(df.format(totleExpenditure));
		// Each map key in from fills the view id at the same index in to, in each row of
		// list_item_year_inspect_record.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_item_year_inspect_record,
				from, to);
		lv_nj_record.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ab_menu_left_btn:
				finish();
				break; 
			case R.id.ab_menu_right_btn:
				// Opens the add screen for the same vehicle and closes this one, so the list is
				// rebuilt when this activity is started again.
				forwardIntent = new Intent(mContext, YearInspectAddActivity.class);
				forwardIntent.putExtra("mObjectId", mObjectId);
				startActivity(forwardIntent);
				finish();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports this page's pause and resume to Umeng analytics so its sessions are timed.
		MobclickAgent.onPause(YearInspectRecordActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(YearInspectRecordActivity.this);
	}
}
