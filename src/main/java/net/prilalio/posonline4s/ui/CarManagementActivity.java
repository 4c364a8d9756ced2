/*
 * Lists the user's cars page by page, deletes one after a confirm dialog, and reloads after the
 * add or edit screen returns RESULT_OK. Short worker threads do the network calls and post to
 * mHandler. what 0 opens a progress dialog with the text in obj, 1 delivers a list page with its
 * page number in arg1, and 2 delivers a delete result. mCars changes only on the UI thread in
 * showList(), and the adapter reads it. mPage and mPageCount decide whether the "more" footer
 * shows.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CarInfo;
import net.prilalio.posonline4s.bean.PageInfo;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * The user's cars (side menu "车辆管理"): tap one to edit it in CarManUpdateInfoActivity, long
 * press to delete it, "添加" to add one in CarManAddCarActivity.
 */
public class CarManagementActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/**
	 * Both request codes lead to a reload when the screen returns RESULT_OK.
	 */
	private static final int REQUEST_ADD_CAR = 601, REQUEST_UPDATE_CAR = 602;
	private static final int PAGE_SIZE = 20;

	private Context mContext;
	private String mUserToken;
	private String mUserId;
	/**
	 * 1-based number of the last page asked for.
	 */
	private int mPage = 1;
	/**
	 * Total pages the server reported. It is 1 until the first reply, so the footer stays hidden.
	 */
	private int mPageCount = 1;
	private ArrayList<CarInfo> mCars = new ArrayList<CarInfo>();

	private ListView lv_car;
	private TextView tv_empty;
	private TextView tv_more;
	private CarAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog = ProgressDialog.show(mContext, null, (String) msg.obj, true, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				dismissProgress();
				// arg1 is the page that was requested, not the current mPage, so each reply is
				// applied as the page it answers.
				showList(msg.getData(), msg.arg1);
				break;
			case 2:
				dismissProgress();
				Bundle bundle = msg.getData();
				if (bundle.getInt("Result") == 1) {
					Toast.makeText(mContext, R.string.car_management_deleted, Toast.LENGTH_SHORT).show();
					// After a delete the list restarts from page 1, so list positions line up with
					// mCars again.
					reload();
				} else {
					Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_car_management);
		mContext = this;
		UserPref userPref = UserPref.getInstance();
		mUserToken = userPref.getUserToken();
		mUserId = userPref.getUserID();
		initViews();
		reload();
	}

	private void initViews() {
		setupActionBar();
		lv_car = (ListView) findViewById(R.id.car_management_list);
		tv_empty = (TextView) findViewById(R.id.car_management_empty);
		tv_more = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_car_management_more, lv_car, false);
		tv_more.setOnClickListener(this);
		// Not selectable, so taps on the footer never reach the item listeners, and their
		// positions always fall inside mCars. It is added before setAdapter(), which older
		// ListView versions require.
		lv_car.addFooterView(tv_more, null, false);
		mAdapter = new CarAdapter();
		lv_car.setAdapter(mAdapter);
		lv_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, CarManUpdateInfoActivity.class);
				intent.putExtra("mSelectedCar", mCars.get(position));
				startActivityForResult(intent, REQUEST_UPDATE_CAR);
			}
		});
		lv_car.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(mCars.get(position));
				return true;
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.car_management_title);
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText(R.string.car_management_add);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void reload() {
		// mCars is not cleared here; showList() clears it when the page 1 reply arrives, so the
		// old rows stay until then.
		mPage = 1;
		loadPage();
	}

	private void loadPage() {
		// Copied so the request and its reply keep the page asked for even if mPage changes
		// meanwhile.
		final int page = mPage;
		new Thread() {
			public void run() {
				mHandler.obtainMessage(0, getString(R.string.car_management_loading)).sendToTarget();
				Bundle bundle = ObjectList.getVehicleList(mUserToken, mUserId, "list", page, PAGE_SIZE);
				Message msg = mHandler.obtainMessage(1, page, 0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private void showList(Bundle bundle, int page) {
		// Page 1 replaces the list and later pages append. For example, page 2 adds up to
		// PAGE_SIZE more rows.
		if (page == 1) {
			mCars.clear();
		}
		if (bundle.getInt("Result") == 1) {
			ArrayList<CarInfo> list = (ArrayList<CarInfo>) bundle.getSerializable("List");
			if (list != null) {
				mCars.addAll(list);
			}
			PageInfo pageInfo = (PageInfo) bundle.getSerializable("PageInfo");
			// A missing PageInfo sets the count to this page, which hides the footer.
			mPageCount = pageInfo == null ? page : pageInfo.getPageCount();
			tv_empty.setText(R.string.car_management_empty);
		} else {
			// On failure, paging stops at this page, and the server's reason becomes the empty
			// text shown when no rows exist.
			mPageCount = page;
			tv_empty.setText(bundle.getString("Reason"));
		}
		mAdapter.notifyDataSetChanged();
		// For example, mPage 2 with mPageCount 3 shows the footer, and it hides once page 3 is the
		// current page.
		tv_more.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
		tv_empty.setVisibility(mCars.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void confirmDelete(final CarInfo car) {
		new AlertDialog.Builder(mContext).setTitle(R.string.car_management_tip)
				.setMessage(getString(R.string.car_management_delete_confirm, car.getVehicleNum()))
				.setNegativeButton(R.string.car_management_cancel, null)
				.setPositiveButton(R.string.car_management_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(car.getObjectID());
					}
				}).show();
	}

	private void delete(final String objectId) {
		new Thread() {
			public void run() {
				mHandler.obtainMessage(0, getString(R.string.car_management_submitting)).sendToTarget();
				Bundle bundle = ObjectList.delVehicle(mUserToken, "del", objectId);
				Message msg = mHandler.obtainMessage(2);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			startActivityForResult(new Intent(mContext, CarManAddCarActivity.class), REQUEST_ADD_CAR);
			break;
		case R.id.car_management_more:
			if (mPage < mPageCount) {
				// Incremented first, so loadPage() asks for the next page.
				mPage++;
				loadPage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens and other request codes leave the list as it is.
		if ((requestCode == REQUEST_ADD_CAR || requestCode == REQUEST_UPDATE_CAR) && resultCode == RESULT_OK) {
			reload();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	private class CarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCars.size();
		}

		@Override
		public Object getItem(int position) {
			return mCars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_car_management, parent, false);
			}
			CarInfo car = mCars.get(position);
			((TextView) convertView.findViewById(R.id.car_management_num)).setText(car.getVehicleNum());
			((TextView) convertView.findViewById(R.id.car_management_brand)).setText(
					car.getBrandName() + " - " + car.getSeriesName() + " " + car.getTypeName());
			((TextView) convertView.findViewById(R.id.car_management_imei))
					.setText(getString(R.string.car_management_imei_value, car.getDeviceIMEI()));
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
