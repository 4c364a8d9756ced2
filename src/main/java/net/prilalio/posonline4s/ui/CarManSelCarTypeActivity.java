/*
 * Shows the car types of one series as a list and sends the picked type to either the update
 * screen or the add screen. Setup matches the series screen. The series and brand come from the
 * saved state or the intent, and a worker thread fetches the types for the series id. The thread
 * then posts 0, 200 or 404 to mHandler, which controls the dialog, binds the list or toasts the
 * error. A click forwards the brand, the series and the chosen type, and clears the selection
 * screens above the target if it is already in the task.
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

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.bean.CarSeriers;
import net.prilalio.posonline4s.bean.CarType;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * 选择车型
 */
public class CarManSelCarTypeActivity extends BaseActivity implements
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
	/**
	 * Taken from the selected series in initData and handed to the fetch task as its only input.
	 */
	private int mSeriersId;
    private boolean isFromUpdate;// 是否从修改信息界面进入
	private CarSeriers mSelectedCarSeriers;
	private CarBrand mSelectedCarBrand;
	/**
	 * Written by the worker thread before it posts 200, and indexed by list position on click.
	 */
	private ArrayList<CarType> mCarTypeList;//车型列表
	private String mErrMsg;

	private MyAdapter mAdapter;
	/**
	 * Mirrors the dialog that the handler creates, so onDestroy can dismiss it.
	 */
	private ProgressDialog mProgressDialog;

	// 0: 显示加载框, 200: 加载成功, 404: 加载失败
	private Handler mHandler = new Handler(new Handler.Callback() {
		// The callback keeps its own dialog reference for dismissing it on 200 or 404; case 0 also
		// copies it into mProgressDialog.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示动画
				progressDialog = new ProgressDialog(mContext);

				progressDialog.setMessage("加载中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				mProgressDialog = progressDialog;
				break;

			case 200://请求成功
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Reads mCarTypeList, which the worker thread set just before it posted 200.
				mAdapter = new MyAdapter(mCarTypeList);
				lv_list.setAdapter(mAdapter);
				break;
			case 404:// 失败

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mToast.toastMsg(mErrMsg);

				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the series screen's layout, which supplies the tv_from header and the lv_list
		// list.
		setContentView(R.layout.activity_car_man_sel_car_seriers);

		initData(savedInstanceState);
		initViews();

		loadCarSeriersTask = new LoadCarSeriersTask(mSeriersId);
		loadCarSeriersTask.start();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		mToast = MyToast.getInstance(mContext);
		// After recreation the values come from the bundle written in onSaveInstanceState instead
		// of from the preferences and the intent.
		if (savedInstanceState != null) {// 非第一次执行
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mSelectedCarSeriers = (CarSeriers) savedInstanceState
					.getSerializable("mSelectedCarSeriers");
			mSelectedCarBrand = (CarBrand) savedInstanceState
					.getSerializable("mSelectedCarBrand");
			isFromUpdate = savedInstanceState.getBoolean("isFromUpdate", false);
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();

			mSelectedCarSeriers = (CarSeriers) getIntent()
					.getSerializableExtra("mSelectedCarSeriers");
			mSelectedCarBrand = (CarBrand) getIntent()
					.getSerializableExtra("mSelectedCarBrand");
			isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
		}
		// Requires a series from either source, because the fetch is keyed only on its id.
		mSeriersId = mSelectedCarSeriers.getSeriesId();
	}

	@Override
	protected void onDestroy() {
		// Clears messages the worker already posted so none is handled after destruction, then
		// dismisses the dialog if it is still showing.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putSerializable("mSelectedCarSeriers", mSelectedCarSeriers);
		outState.putSerializable("mSelectedCarBrand", mSelectedCarBrand);
		// Uses the same keys and types that initData reads back.
		outState.putBoolean("isFromUpdate", isFromUpdate);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		tv_from = (TextView) findViewById(R.id.tv_from);
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A single Intent field is reused across clicks, but it is reassigned on each click.
			Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag received from the series screen picks the target: true goes to the
				// update screen and false goes to the add screen.
				if (isFromUpdate) {
					intent = new Intent(mContext,
							CarManUpdateInfoActivity.class);
				} else {
					intent = new Intent(mContext, CarManAddCarActivity.class);
				}

				intent.putExtra("mSelectedCarBrand", mSelectedCarBrand);
				intent.putExtra("mSelectedCarSeriers", mSelectedCarSeriers);
				intent.putExtra("mSelectedCarType", mCarTypeList.get(position));
				// If the target screen is already in the task, every activity above it is closed,
				// including both selection screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

		// The header shows the series that this list was fetched for.
		tv_from.setText("车系: " + mSelectedCarSeriers.getSeriesName());
	}

	// 初始化标题栏
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("选择车型");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:// 返回
			finish();
			break;
        default:
            break;
		}
	}

	/**
	 * 获取车型列表
	 */

	private class LoadCarSeriersTask extends Thread {
		private int seriersId;

		public LoadCarSeriersTask(int seriersId) {
			this.seriersId = seriersId;
		}

		@Override
		public void run() {
			// Code 0 is posted before the blocking call, so the dialog is visible while the
			// request runs.
			mHandler.sendEmptyMessage(0);// 显示动画

			// A null bundle means no reply, a Result of 1 means the types are under List, and any
			// other Result carries a Reason message for the toast.
			Bundle bundle = ObjectList.getCarTypeList(seriersId);
			if (bundle == null) {
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else if (bundle.getInt("Result") == 1) {
				mCarTypeList = (ArrayList<CarType>) bundle
						.getSerializable("List");
				mHandler.sendEmptyMessage(200);// 获取数据成功
			} else {
				// The error text is stored before 404 is sent, so the handler toasts the current
				// reason.
				mErrMsg = bundle.getString("Reason");
				mHandler.sendEmptyMessage(404);
			}

		}

	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<CarType> carTypeInfo;

		public MyAdapter(ArrayList<CarType> carTypeInfo) {
			this.carTypeInfo = carTypeInfo;
		}

		@Override
		public int getCount() {
			return carTypeInfo.size();
		}

		@Override
		public Object getItem(int index) {
			return carTypeInfo.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row id is just the position.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Inflates and caches the text view only for a new row; recycled rows reuse the holder
			// kept in their tag.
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
			holderView.itemTextView.setText(carTypeInfo.get(position)
					.getTypeName());

			return convertView;
		}

		private class HolderView {
			TextView itemTextView;
		}

	}
}
