/*
 * Shows the car series of one brand as a list and passes the picked series on to the car type
 * screen. onCreate restores the brand and the update flag from the saved state or the launching
 * intent, then starts a worker thread that fetches the series for the brand id. The thread stores
 * its list or error text in activity fields and posts a code to mHandler. The handler runs on the
 * main thread, shows or dismisses the progress dialog, and then either binds the list or shows a
 * toast. Tapping a row sends the chosen series, the brand and, when set, the update flag to
 * CarManSelCarTypeActivity.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.bean.CarSeriers;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * 选择车系
 */

public class CarManSelCarSeriersActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_from;
	private ListView lv_list;

	private Context mContext;
	private UserPref mUserPref;
	private MyToast mToast;
	private LoadCarSeriersTask loadCarSeriersTask;
	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;
	private int mBrandId;
	private CarBrand mSelectedCarBrand;
	private ArrayList<CarSeriers> mCarSeriersList;
    /**
     * Passed on to the next screen, which uses it to choose between the update screen and the add
     * screen.
     */
    private boolean isFromUpdate;// 是否从修改信息界面进入

	private String mErrMsg;

	private MyAdapter mAdapter;

	private ProgressDialog progressDialog;
	/**
	 * Set first in onDestroy. Once it is true, the handler drops every message, so a late reply
	 * from the worker thread cannot touch the views of a finished activity.
	 */
	private boolean mDestroyed;

	// 0: 显示加载框, 200: 加载成功, 404: 加载失败
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mDestroyed) {
				return true;
			}
			switch (msg.what) {
			case 0:// 显示动画
				progressDialog = new ProgressDialog(mContext);

				progressDialog.setMessage("加载中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				break;

			case 200://请求成功
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Reads the list that the worker thread stored just before it posted 200, so the
				// adapter is only ever built after a successful fetch.
				mAdapter = new MyAdapter(mCarSeriersList);
				lv_list.setAdapter(mAdapter);
				break;
			case 404:// 失败

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// mErrMsg holds either the fixed network text (the API returned null) or the
				// server's Reason string.
				mToast.toastMsg(mErrMsg);
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_man_sel_car_seriers);

		// initData must run before initViews and before the task starts, because both read
		// mSelectedCarBrand and mBrandId, which it sets.
		initData(savedInstanceState);
		initViews();

		loadCarSeriersTask = new LoadCarSeriersTask(mBrandId);
		loadCarSeriersTask.start();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		mToast = MyToast.getInstance(mContext);
		// After recreation the values come from the bundle written in onSaveInstanceState, not
		// from the preferences or the intent.
		if (savedInstanceState != null) {// 非第一次执行
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mSelectedCarBrand = (CarBrand) savedInstanceState
					.getSerializable("mSelectedCarBrand");
			isFromUpdate = savedInstanceState.getBoolean(
					"isFromUpdate", false);
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();

			mSelectedCarBrand = (CarBrand) getIntent().getSerializableExtra(
					"mSelectedCarBrand");
			isFromUpdate = getIntent().getBooleanExtra(
					"isFromUpdate", false);
		}
		// A brand must come from one of the two sources, because its id is the only input to the
		// fetch.
		mBrandId = mSelectedCarBrand.getBrandId();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes under the same keys that initData reads back when the activity is recreated.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putSerializable("mSelectedCarBrand", mSelectedCarBrand);
		outState.putSerializable("isFromUpdate", isFromUpdate);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		tv_from = (TextView) findViewById(R.id.tv_from);
		lv_list = (ListView) findViewById(R.id.lv_list);
		// position indexes mCarSeriersList directly, because the adapter wraps that same list.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						CarManSelCarTypeActivity.class);
				// The extra is only added when true; the next screen reads a missing extra as
				// false.
				if(isFromUpdate){
					intent.putExtra(
							"isFromUpdate", true);
				}
				intent.putExtra("mSelectedCarSeriers",
						mCarSeriersList.get(position));
				intent.putExtra("mSelectedCarBrand", mSelectedCarBrand);
				startActivity(intent);
			}

		});

		tv_from.setText("品牌: " + mSelectedCarBrand.getBrandName());
	}

	// 初始化标题栏
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		// Replaces the standard title with a custom layout that fills the whole bar.
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("选择车系");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		// Finishes the screen for the left menu button id and ignores every other id.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:// 返回
			finish();
			break;
        default:
            break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call, so the analytics SDK can measure how long the screen is
		// in use.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The flag is set before pending messages are cleared, so a message the worker posts
		// afterwards is still ignored.
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取车系列表
	 */

	private class LoadCarSeriersTask extends Thread {
		private int brandId;

		public LoadCarSeriersTask(int brandId) {
			this.brandId = brandId;
		}

		@Override
		public void run() {
			// Code 0 is posted before the blocking network call, so the dialog shows while the
			// request runs.
			mHandler.sendEmptyMessage(0);// 显示动画

			// Runs off the main thread. A null bundle means no reply, a Result of 1 means success
			// with the series under List, and any other Result carries a Reason text.
			Bundle bundle = ObjectList.getCarSeriersList(brandId);
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else if (bundle.getInt("Result") == 1) {
				// The field is assigned before the 200 message is sent, so the handler sees the
				// new list.
				mCarSeriersList = (ArrayList<CarSeriers>) bundle
						.getSerializable("List");
				mHandler.sendEmptyMessage(200);// 获取数据成功
			} else {
				mErrMsg = bundle.getString("Reason");
				mHandler.sendEmptyMessage(404);
			}

		}

	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<CarSeriers> carSeriersList;

		public MyAdapter(ArrayList<CarSeriers> carSeriersList) {
			this.carSeriersList = carSeriersList;
		}

		@Override
		public int getCount() {
			return carSeriersList.size();
		}

		@Override
		public Object getItem(int index) {
			return carSeriersList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row id is just the list position.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Inflates and caches the text view only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_textview, null);
				holderView = new HolderView();
				holderView.itemTextView = (TextView) convertView
						.findViewById(R.id.tv_text);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.itemTextView.setText(carSeriersList.get(position)
					.getSeriesName());

			return convertView;
		}

		private class HolderView {
			TextView itemTextView;
		}

	}
}
