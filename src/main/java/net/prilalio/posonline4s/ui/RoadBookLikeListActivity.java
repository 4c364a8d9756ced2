/*
 * Shows a paged list of users who liked the item named by mIsbn, with avatar, nickname and
 * signature per row. onCreate starts a worker thread for page 1. After that, pulling down reloads
 * page 1 and replaces the list, and pulling up asks for the next page and appends it. The worker
 * calls ObjectList.getNiceList and writes its results into shared activity fields (tmpNiceList,
 * mCurPage, mTotalPage, mErrReason). It then posts code 0, 200 or 404 to mHandler, which updates
 * the adapter and the refresh widget on the main thread.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.PageInfo;
import net.prilalio.posonline4s.bean.RoadBookNice;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.CircleImageView;
import net.prilalio.posonline4s.widget.PullToRefreshBase;
import net.prilalio.posonline4s.widget.PullToRefreshListView;

@SuppressLint("SimpleDateFormat")
public class RoadBookLikeListActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;

	private String mUserAndPwd;
	private String mUserToken;
	/**
	 * Written by the worker thread just before it sends 404, and shown as a toast by the handler.
	 */
	private String mErrReason;

	private LikeUserAdapter mLikeUserAdapter;
	private ArrayList<RoadBookNice> mNiceList;
	/**
	 * Holds only the latest page returned by the worker; the handler merges it into mNiceList on
	 * code 200.
	 */
	private ArrayList<RoadBookNice> tmpNiceList;
	private PageInfo mNicePageInfo;

	/**
	 * mReqPage is the page the next task asks for; mReqRecords is the page size, set to 10 in
	 * initData.
	 */
	private int mReqPage, mReqRecords;
	/**
	 * mCurPage and mTotalPage come from the server's PageInfo and decide whether more data can be
	 * loaded.
	 */
	private int mCurPage;
	private int mTotalPage;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mAvatarOption;
	private SimpleDateFormat mDateFormat;
	private GetNiceListTask getNiceListTask;

	/** 刷新或是加载更多 true=加载更多 false=刷新 */
	private boolean isPullUp = false;
	/** 是否第一次进入服务 */
	private boolean mIsFirst = true;

	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;

	private String mIsbn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadbook_like_list);
		initData(savedInstanceState);
		initViews();
		// mIsFirst is true only here, so only the initial task passes true and shows the progress
		// dialog; every pull task built later receives false.
		if (mIsFirst) {
			getNiceListTask = new GetNiceListTask(mUserToken, mIsbn, mReqPage,
					mReqRecords, true);
			getNiceListTask.start();
			mIsFirst = false;
		}
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mImageLoader = ImageLoader.getInstance();
		mAvatarOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_placeholder)
				.showImageForEmptyUri(R.drawable.avatar_placeholder)
				.showImageOnFail(R.drawable.avatar_placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Used for the last-updated label, e.g. a refresh at 14:05 on 3 March shows "03-03 14:05".
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		mNiceList = new ArrayList<RoadBookNice>();
		this.mReqPage = 1;
		this.mReqRecords = 10;

		// A restored instance reads both values from the bundle, with "" as the default; a fresh
		// start reads prefs and the "mIsbn" intent extra. The token is always re-read from prefs.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mIsbn = savedInstanceState.getString("mIsbn", "");
		} else {
			mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			mIsbn = getIntent().getStringExtra("mIsbn");
		}
		mUserToken = UserPref.getInstance().getUserToken();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in initData.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mIsbn", mIsbn);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_like_list);
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 1 with isPullUp false makes the handler clear the
						// list before adding, so the page replaces old rows.
						if (mReqPage != 1) {
							mReqPage = 1;
						}
						isPullUp = false;
						getNiceListTask = new GetNiceListTask(mUserToken,
								mIsbn, mReqPage, mReqRecords, mIsFirst);
						getNiceListTask.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page advances only while below the total, so on the last page the
						// same page is requested again; e.g. total 3 with mReqPage 3 stays 3.
						if (mReqPage < mTotalPage)
							mReqPage++;
						isPullUp = true;
						getNiceListTask = new GetNiceListTask(mUserToken,
								mIsbn, mReqPage, mReqRecords, mIsFirst);
						getNiceListTask.start();
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);

		mLikeUserAdapter = new LikeUserAdapter(mContext, mNiceList);
		mListView.setAdapter(mLikeUserAdapter);
	}

	private void setupActionBar() {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_comment_layout, null);
		TextView titleTxtv = (TextView) v.findViewById(R.id.ab_title);
		titleTxtv.setText("赞");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread. Code 0 shows
	 * the dialog, 200 merges a loaded page, and 404 reports a failure.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在加载...",
						false, true);
				break;
			case 200: {
				// A showing dialog means this was the initial load, so it is only dismissed;
				// otherwise the load came from a pull, and refreshComplete releases the widget.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				if (!isPullUp) {
					mNiceList.clear();
				}
				mNiceList.addAll(tmpNiceList);
				mLikeUserAdapter.notifyDataSetChanged();
				// E.g. mCurPage 2 and mTotalPage 2 turn off loading more; mCurPage 1 of 2 keeps it
				// on.
				if (mCurPage >= mTotalPage) {
					mPullRefreshListView.setHasMoreData(false);
				} else {
					mPullRefreshListView.setHasMoreData(true);
				}
			}
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// Rolls back a failed load-more so the next pull asks for the same page again.
				// E.g. with mCurPage 2 and page 3 failing, mReqPage returns to 2, and the next
				// pull-up raises it to 3 again.
				if (isPullUp && mCurPage > 0) {
					mReqPage = mCurPage;
				}
				UIHelper.ToastMessage(mContext, mErrReason);
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * One thread per request. Its parameters are copied at construction, so later changes to
	 * mReqPage do not affect a request already running.
	 */
	private class GetNiceListTask extends Thread {
		private String userAndPwd;
		private String isbn;
		private int reqPage;
		private int reqRecords;
		private boolean isFirst;

		/**
		 * Callers pass mUserToken as the first argument.
		 */
		private GetNiceListTask(String userAndPwd, String isbn, int reqPage,
				int reqRecords, boolean isFirst) {
			super();
			this.userAndPwd = userAndPwd;
			this.isbn = isbn;
			this.reqPage = reqPage;
			this.reqRecords = reqRecords;
			this.isFirst = isFirst;
		}

		@Override
		public void run() {
			// only the first load shows the progress dialog
			if (isFirst) {
				mHandler.sendEmptyMessage(0);
			}

			Bundle bundle = ObjectList.getNiceList(userAndPwd, isbn, reqPage,
					reqRecords);
			// A null bundle is treated as a network failure and gets a fixed message.
			if (bundle == null) {
				mErrReason = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			} else {
				int result = bundle.getInt("Result");
				// Result 1 means success. The list and page fields are set before 200 is sent, so
				// the handler reads the new values when it handles the message.
				if (result == 1) {
					tmpNiceList = (ArrayList<RoadBookNice>) bundle
							.getSerializable("List");
					mNicePageInfo = (PageInfo) bundle
							.getSerializable("pageInfo");
					mTotalPage = mNicePageInfo.getPageCount();
					mCurPage = mNicePageInfo.getCurPage();
					mHandler.sendEmptyMessage(200);
				} else {
					mErrReason = bundle.getString("Reason",
							bundle.getString("Reason"));
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}

	/**
	 * Shares the same list instance as mNiceList, so changes the handler makes followed by
	 * notifyDataSetChanged show up directly.
	 */
	private class LikeUserAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<RoadBookNice> mList;

		public LikeUserAdapter(Context context, ArrayList<RoadBookNice> mList) {
			this.context = context;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when the list is cleared or reordered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once, and its child views are cached in the tag; recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_like_user, null);
				holder = new ViewHolder();
				holder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.head);
				holder.userNickName = (TextView) convertView
						.findViewById(R.id.title);
				holder.userSign = (TextView) convertView
						.findViewById(R.id.lastword);
				holder.focus = (TextView) convertView
						.findViewById(R.id.add);
				holder.cancle_focus = (TextView) convertView.findViewById(R.id.focus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RoadBookNice bookNice = mList.get(position);
			String userNickName = bookNice.getFromname();
			String signStr = bookNice.getFromSign();
			holder.userNickName.setText(userNickName);
			holder.userSign.setText(signStr);
			// resetViewBeforeLoading in mAvatarOption clears a recycled row's old avatar, and the
			// placeholder covers loading, an empty URI and failure.
			mImageLoader.displayImage(bookNice.getFromavatar(),
					holder.avatarView, mAvatarOption);
			return convertView;
		}

		private class ViewHolder {
			CircleImageView avatarView;
			TextView userNickName;
			TextView userSign;
			TextView focus;
			TextView cancle_focus;
		}
	}

	private String formatDateTime(long time) {
		// Zero yields an empty label instead of a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Ends both the pull-down and pull-up states, because the handler does not track which gesture
	 * started the load.
	 */
	private void refreshComplete() {
		if (mPullRefreshListView != null) {
			String label = formatDateTime(System.currentTimeMillis());
			// 更新显示的label
			mPullRefreshListView.setLastUpdatedLabel(label);
			// 解锁 onPullDownToRefresh
			mPullRefreshListView.onPullDownRefreshComplete();
			// 解锁 onPullUpToRefresh
			mPullRefreshListView.onPullUpRefreshComplete();
		}
	}

	private void exit() {
		// Finishes first, then sets the slide transition used for leaving this screen.
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first; exit then adds the slide-out animation.
		exit();
	}

	@Override
	public void onClick(View v) {
		// Only the action bar's left button is handled; other clicks do nothing.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Page tracking calls are paired here and in onResume.
		super.onPause();
		// umeng页面统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng页面统计
		MobclickAgent.onResume(this);
	}
}
