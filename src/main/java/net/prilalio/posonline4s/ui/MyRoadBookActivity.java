/*
 * Shows a paged road book list with pull-down refresh and automatic loading at the bottom. Each
 * load runs on a LoadRoadBooks thread that calls ObjectList.getRoadbookList and leaves its result
 * in tmpBookList or errReason. It then posts a code to mHandler, which merges the page into
 * bookList, the list the adapter displays. mPage, isPullUp and isFirst are read and written by
 * both the refresh callbacks and the handler. initData must run before initViews, because the
 * adapter is built from bookList and UserPref.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.ListViewRoadBookAdapter;
import net.prilalio.posonline4s.widget.PullToRefreshBase;
import net.prilalio.posonline4s.widget.PullToRefreshListView;

/**
 * 我的路书页面
 */
public class MyRoadBookActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader mImageLoader; // 图片加载器
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_rdb_list;// 路书列表
	private SimpleDateFormat mDateFormat; // 格式化时间
	private Context mContext;
	private UserPref mUserPref;
	private RoadBookList bookList; // 路书列表数据
	private ListViewRoadBookAdapter adapter; // 路书列表适配器
	private RoadBookList tmpBookList;//临时存储加载到的RoadBook
	private String mUserAndPwd; // 用户信息
	private String mUserId;
	private String loginedUserName;
	/**
	 * Page numbers start at 1. Pull-down resets to 1, loading at the bottom adds one, and a failed
	 * append takes one back.
	 */
	private int mPage; // 当前页数
	private int mRecords;// 每页的记录数
	private LoadRoadBooks loadRoadBooks;
	private String errReason;// 错误信息

	/**
	 * Static, so other screens can ask for a reload; it is read and cleared on the next onResume.
	 */
	public static boolean isNeedUpdate; // 是否需要更新数据
	private boolean isFirst = true; // 是否是第一次加载数据
	private boolean isPullUp = false;// 是否执行上拉加载
	private static final boolean GET_MY_ROADBOOK = false; // 是否只取我的路书

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalLog.D("MyRoadBookActivity oncreat.");
		setContentView(R.layout.activity_my_roadbook);
		initData(savedInstanceState);
		initViews();
	}

	/** 初始化数据 */
	@SuppressLint("SimpleDateFormat")
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		mImageLoader = ImageLoader.getInstance();
		bookList = new RoadBookList();
		mPage = 1;
		mRecords = 10;
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		isNeedUpdate = false;
		if (savedInstanceState != null) {// 从意外销毁恢复时调用
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserId = savedInstanceState.getString("mUserId", "");
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserId = mUserPref.getUserID();
		}
		// The saved string must have "=" in its first "&"-separated part; "name=u1&pwd=p" gives
		// "u1", while a string with no "=" throws ArrayIndexOutOfBoundsException.
		loginedUserName = mUserAndPwd.split("&")[0].split("=")[1];
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the credentials so initData can restore them from the Bundle instead of UserPref
		// after the process is recreated.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserId", mUserId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟统计，打开Activity
		// Only the first resume starts a load with isFirst true, which makes the worker post code
		// 0 so a blocking progress dialog appears; clearing the flag stops later resumes from
		// loading again.
		if (isFirst) {
			isPullUp = false;
			loadRoadBooks = new LoadRoadBooks(true, mPage, mRecords);
			loadRoadBooks.start();
			isFirst = false;
		} else if (isNeedUpdate) {
			// 创建或更新了路书之后更新界面
			mPullRefreshListView.doPullRefreshing(true, 200);
			// Cleared so that returning again without a new change does not reload.
			isNeedUpdate = false;
		}
	}

	/** 初始化UI */
	private void initViews() {
		setupActionBar();
		// 下拉刷新
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_rdb_list);
		lv_rdb_list = mPullRefreshListView.getRefreshableView();
		lv_rdb_list.setVerticalScrollBarEnabled(false);// 去掉竖向ScrollBar
		lv_rdb_list.setDivider(null);// 去掉列表项之间的分割线
		mPullRefreshListView.setPullRefreshEnabled(true);// 开启下滑刷新,默认开启
		mPullRefreshListView.setPullLoadEnabled(false);// 上拉加载不可用
		mPullRefreshListView.setScrollLoadEnabled(true);// 滚动到底自动加载可用
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always starts again from page 1 with isPullUp false, so the handler
				// replaces the list instead of appending.
				mPage = 1;
				isPullUp = false;
				loadRoadBooks = new LoadRoadBooks(isFirst, mPage, mRecords);
				loadRoadBooks.start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page moves forward before loading, and isPullUp makes the handler append; on
				// failure case 404 moves it back.
				mPage++;
				isPullUp = true;
				loadRoadBooks = new LoadRoadBooks(isFirst, mPage, mRecords);
				loadRoadBooks.start();
			}
		});
		// The adapter keeps this bookList instance, and the handler changes it in place, so
		// bookList must not be reassigned.
		adapter = new ListViewRoadBookAdapter(mContext, bookList, mImageLoader, mUserPref.getUserAvaterURL());
		lv_rdb_list.setAdapter(adapter);
	}

	/** 初始化ActionBar */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple2_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("我的路书");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 刷新完毕
	 */
	private void refreshComplete() {
		if (mPullRefreshListView != null) {
			// 更新刷新时间
			String label = formatDateTime(System.currentTimeMillis());
			mPullRefreshListView.setLastUpdatedLabel(label);
			// 停止刷新
			mPullRefreshListView.onPullDownRefreshComplete();
			// Both the header and footer indicators are stopped, because the same path ends a
			// pull-down and a bottom load.
			mPullRefreshListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * 格式化 时间
	 */
	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of the 1970 epoch.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onDestroy() {
		if (mImageLoader != null) {
			// 清理内存缓存
			mImageLoader.clearMemoryCache();
		}
		super.onDestroy();
	}

	// Handler更新UI
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Set only by code 0, the first load. For the end codes, a showing dialog means the first
		// load finished, so the dialog is dismissed instead of the pull indicators.
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 正在加载
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// A refresh replaces the data and a bottom load appends: two pages of 10 give 20
				// rows, and a pull-down after that leaves 10.
				if (!isPullUp) {
					bookList.clear();
				}
				bookList.addAll(tmpBookList);
				adapter.notifyDataSetChanged();
				// After a page is loaded, scrolling to the bottom may load another page.
				mPullRefreshListView.setHasMoreData(true);
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// Undoes the increment from onPullUpToRefresh so the next scroll asks for the same
				// page again; the guard keeps mPage at 1 or above.
				if (isPullUp && mPage > 1) {
					mPage--;
				}
				UIHelper.ToastMessage(mContext, errReason);
				break;
			case 3200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// Code 3200 comes from result code 30012 and stops bottom loading until a later
				// successful load turns it on again.
				mPullRefreshListView.setHasMoreData(false);
				break;
			}
		};
	};

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ab_menu_left_btn: // 返回
			finish();
			break;
		case R.id.ab_menu_right_btn: // 创建路书
			startActivity(new Intent(mContext, RoadBookCreateActivity.class));
			break;
		}
	}

	/**
	 * 加载当前账号创建的路书
	 * 
	 * @param isFrist
	 *            是否第一次加载
	 * @param page
	 *            当前页面
	 * @param records
	 *            分页记录数
	 */
	private class LoadRoadBooks extends Thread {
		/**
		 * These fields hide the activity's own mPage and mRecords, so the request uses the values
		 * captured when the thread was created.
		 */
		private int mPage;
		private int mRecords;
		private boolean mIsFirst;

		public LoadRoadBooks(boolean isFrist, int page, int records) {
			mIsFirst = isFirst;
			mPage = page;
			mRecords = records;
		}

		@Override
		public void run() {
			Looper.prepare();
			if (mIsFirst) {
				// 开始从服务器加载初始化的数据显示进度条
				mHandler.sendEmptyMessage(0);
			}
			Bundle bundle = null;
			try {
				// An AppException leaves bundle null, which leads to the generic error message
				// below.
				bundle = ObjectList.getRoadbookList(mUserAndPwd, mUserId, mPage, mRecords,GET_MY_ROADBOOK);
			} catch (AppException e) {
				e.printStackTrace();
			}
			// 获取线程结果
			if (bundle != null) {
				int resultcode = bundle.getInt("resultcode");// 获取接口码
				if (resultcode == 200) {
					// tmpBookList is written before code 200 is posted, because the handler reads
					// it there.
					tmpBookList = (RoadBookList) bundle.getSerializable("roadBookList");
					mHandler.sendEmptyMessage(200);
				} else if (resultcode == 30012) {
					mHandler.sendEmptyMessage(3200);
				} else {
					// errReason is set before code 404 is posted so the toast shows this reason.
					errReason = bundle.getString("reason");
					mHandler.sendEmptyMessage(404);
				}
			} else {
				errReason = "服务器返回信息有误";
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计，结束Activity
	}
}
