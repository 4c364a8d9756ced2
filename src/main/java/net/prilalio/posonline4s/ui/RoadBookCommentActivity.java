/*
 * Shows a paged list of comments for the item whose isbn comes in the launching intent, and lets
 * the logged-in user post a comment or reply to someone in the list. Loading and posting run on
 * plain worker threads that call ObjectList. Those threads write their results into shared
 * activity fields (mTotalPage, mCurPage, tmpCommentList, errReason, testData) and then send a
 * numeric what-code to mHandler, which updates dialogs and the list on the main thread. A
 * successful post asks the list for a refresh, so page 1 is loaded again with the new comment.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.PullToRefreshBase;
import net.prilalio.posonline4s.widget.PullToRefreshListView;

import org.xmlpull.v1.XmlSerializer;

/**
 * 类的介绍:攻略评论列表界面
 */
public class RoadBookCommentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Credential string in the form key=value&key=value; the value of the first pair is the user
	 * name and the value of the second pair is the password.
	 */
	private String mUserAndPwd;
	private EditText dest_comm_edit;
	private Button dest_comm_submit;
	private String mIsbn;
	private String mAuthor;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private int mReqPage;
	private int mReqRecords;
	private CommentAdapter commentAdapter;
	private ArrayList<HashMap<String, Object>> commentList;
	private Context mContext;
	private LoadCommentTask loadCommentTask;
	private SimpleDateFormat mDateFormat;
	private int mTotalPage;
	/**
	 * True while a page is being appended by scrolling up, so the success handler knows whether to
	 * replace the list or extend it.
	 */
	private boolean isPullUp = false;
	private int mCurPage;
	private boolean mIsFirst = true;
	private String loginedUserName;// 登录的用户
	private InputMethodManager imm;
	private ArrayList<HashMap<String, Object>> tmpCommentList;
	private String errReason;
	private String selectedReUser;
	private SimpleDateFormat sdf;
	private PostCommentTask postCommentTask;
	/**
	 * Copy of the last posted comment, built with the same keys the adapter reads, so it can be
	 * shown in the list without waiting for the server.
	 */
	private HashMap<String, Object> testData;
	private boolean isForTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadbook_comment);
		initData(savedInstanceState);
		initViews();
		// mIsFirst is always true on a fresh onCreate, so the first load runs here.
		// LoadCommentTask.run reads the field itself rather than the constructor argument when
		// deciding whether to show the loading dialog.
		if (mIsFirst) {
			loadCommentTask = new LoadCommentTask(mUserAndPwd, mIsFirst, mIsbn,
					mReqPage, mReqRecords);
			loadCommentTask.start();
			mIsFirst = false;
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		hideSoftInput((Activity) mContext);
		// 设置评论数据
		commentList = new ArrayList<HashMap<String, Object>>();
		// Loading starts at page 1 with 10 records per page; pull-down always resets to page 1.
		mReqPage = 1;
		mReqRecords = 10;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// After recreation the values saved in onSaveInstanceState are used instead of the
		// preferences and the intent.
		if (null != savedInstanceState) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mIsbn = savedInstanceState.getString("mIsbn", "");
			mAuthor = savedInstanceState.getString("mAuthor", "");
		} else {
			mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			Intent fromIntent = getIntent();
			mIsbn = fromIntent.getStringExtra("isbn");
			mAuthor = fromIntent.getStringExtra("author");
		}
		// Takes the value of the first key=value pair: "u=alice&p=x" splits into "u=alice", then
		// into "alice". Input without '&' or '=' throws ArrayIndexOutOfBoundsException.
		loginedUserName = mUserAndPwd.split("&")[0].split("=")[1];// 获得当前用户的用户名
		// By default a new comment replies to the author. If the logged-in user is the author,
		// onClick refuses to post until a row is tapped to pick another user.
		selectedReUser = mAuthor;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the credentials, author and isbn survive recreation; the loaded comments and the
		// paging state are fetched again.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mAuthor", mAuthor);
		outState.putString("mIsbn", mIsbn);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		dest_comm_edit = (EditText) findViewById(R.id.dest_comm_edit);
		dest_comm_submit = (Button) findViewById(R.id.dest_comm_submit);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment_list);
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always restarts from page 1 and, through isPullUp = false,
						// makes the success handler replace the whole list.
						if (RoadBookCommentActivity.this.mReqPage != 1) {
							RoadBookCommentActivity.this.mReqPage = 1;
						}
						isPullUp = false;
						loadCommentTask = new LoadCommentTask(mUserAndPwd,
								mIsFirst, mIsbn, mReqPage, mReqRecords);
						loadCommentTask.start();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Requests the next page while one exists. On the last page the same page
						// is requested again: mReqPage 2 with mTotalPage 3 asks for page 3, and
						// mReqPage 3 asks for page 3 again.
						int nextPage = mReqPage;
						if (mReqPage < mTotalPage) {
							nextPage = mReqPage + 1;
						}
						isPullUp = true;
						loadCommentTask = new LoadCommentTask(mUserAndPwd,
								mIsFirst, mIsbn, nextPage, mReqRecords);
						loadCommentTask.start();
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(
				R.drawable.dotted_line_gray));

		// The adapter holds the same list instance as commentList, so clearing and filling
		// commentList and then calling notifyDataSetChanged is enough to redraw.
		commentAdapter = new CommentAdapter(commentList, loginedUserName);
		mListView.setAdapter(commentAdapter);

		dest_comm_submit.setOnClickListener(this);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("评论");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 停止刷新
	 */
	private void refreshComplete() {
		// Stops both the pull-down and the pull-up indicators, because the caller does not track
		// which one started the load, and stamps the current time as the last update.
		if (mPullRefreshListView != null) {
			String text = formatDateTime(System.currentTimeMillis());
			mPullRefreshListView.setLastUpdatedLabel(text);
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
		}
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a 1970 date.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	public static void hideSoftInput(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void exit() {
		// The zero enter animation and the slide-out exit animation apply to this screen's closing
		// transition.
		finish();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.dest_comm_submit:
			if (dest_comm_edit.getText().toString().equals("")) {
				Toast.makeText(mContext, "亲，您还没填评论内容呢",
						Toast.LENGTH_SHORT).show();
			} else if (selectedReUser.equals(loginedUserName)) {
				Toast.makeText(mContext, "亲，不能自己回复自己哦",
						Toast.LENGTH_SHORT).show();
			} else {
				postCommentTask = new PostCommentTask();
				postCommentTask.start();
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// One dialog reference is shared between codes 0 and 10. The 200, 404 and 2200 cases
		// dismiss it if it is still showing.
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "",
						"正在加载...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);// 不能取消
				progressDialog.setCancelable(false);// 不能被返回
				break;
			case 10:
				progressDialog = ProgressDialog.show(mContext, "", "",
						false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				break;
			case 200:
				// A showing dialog means this was the first load, which started no pull gesture.
				// Otherwise the pull indicators must be stopped.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				if (!isPullUp) {
					commentList.clear();
				}
				// Once a post has succeeded, isForTest stays true, so every later successful
				// pull-down load puts the last posted comment at the top.
				if (isForTest && !isPullUp) {
					tmpCommentList.add(0, testData);
				}
				commentList.addAll(tmpCommentList);
				commentAdapter.notifyDataSetChanged();
				// When the server's current page reaches the total, scroll loading is switched
				// off. For example, curPage 3 with totalPage 3 gives no more data.
				if (mCurPage >= mTotalPage)
					mPullRefreshListView.setHasMoreData(false);
				else {
					mPullRefreshListView.setHasMoreData(true);
				}
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				} else {
					refreshComplete();
				}
				// errReason was written by the worker thread before it sent 404.
				UIHelper.ToastMessage(mContext, errReason);
				break;
			case 2200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				isForTest = true;
				hideSoftInput((Activity) RoadBookCommentActivity.this.mContext);
				RoadBookCommentActivity.this.imm.hideSoftInputFromWindow(
						dest_comm_edit.getWindowToken(), 0); // 强制隐藏键盘
				dest_comm_edit.setText("");
				dest_comm_edit.setHint(getString(R.string.dest_comment_tips));
				// Clearing the text and resetting the hint returns the box to a plain comment. The
				// refresh request then reloads the list, now with isForTest set.
				mPullRefreshListView.doPullRefreshing(true, 300);
				break;
			}
		}
	};

	/**
	 * ListView适配器
	 */
	private class CommentAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> mData;
		private String loginedUserName;

		public CommentAdapter(ArrayList<HashMap<String, Object>> data,
				String loginedUserName) {
			mData = data;
			this.loginedUserName = loginedUserName;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 重用convertView
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_roadbook_comment, null);
				holder = new ViewHolder();
				holder.ll_roadbook_comment_item_area = (LinearLayout) convertView
						.findViewById(R.id.ll_roadbook_comment_item_area);

				holder.username = (TextView) convertView
						.findViewById(R.id.comment_username);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.comment_time);
				holder.rewho = (TextView) convertView
						.findViewById(R.id.name_reply_who);
				holder.comment = (TextView) convertView
						.findViewById(R.id.comment_content);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> itemData = mData.get(position);

			// Each row map must hold non-null username, createTime, reWho and comment entries;
			// toString on a missing one throws NullPointerException.
			final String username = itemData.get("username").toString();
			holder.username.setText(username);
			holder.createTime.setText(itemData.get("createTime").toString());

			String reWho = itemData.get("reWho").toString();

			// 根据是否是回复自己，显示不同的转态
			if (!reWho.equals(this.loginedUserName)) {
				holder.rewho.setVisibility(View.VISIBLE);
				holder.rewho.setText("回复" + reWho);
			} else {
				holder.rewho.setVisibility(View.GONE);
			}

			holder.comment.setText(itemData.get("comment").toString());
			holder.ll_roadbook_comment_item_area
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a row makes that row's author the reply target for the next
							// post; selectedReUser keeps that value until another row is tapped.
							selectedReUser = username;
							dest_comm_edit.setHint("回复" + username);
							dest_comm_edit.requestFocus();
							imm.showSoftInput(dest_comm_edit, InputMethodManager.SHOW_FORCED);
						}
					});
			return convertView;
		}

		private class ViewHolder {
			LinearLayout ll_roadbook_comment_item_area;
			TextView username;
			TextView createTime;
			TextView rewho;
			TextView comment;
		}
	}

	/** 加载评论列表的子线程类 **/
	private class LoadCommentTask extends Thread {
		private String userAndPwd;
		private String isbn;
		private int reqPage;
		private int reqRecords;

		/**
		 * The isFirst argument is not stored; run checks the activity's mIsFirst field at the
		 * moment it executes.
		 */
		public LoadCommentTask(String userAndPwd, boolean isFirst,
				String isbn2, int page, int records) {
			this.userAndPwd = userAndPwd;
			this.isbn = isbn2;
			this.reqPage = page;
			this.reqRecords = records;
		}

		public void run() {
			Looper.prepare();
			if (mIsFirst) {
				mHandler.sendEmptyMessage(0);
			}
			Bundle bundle = ObjectList.getRoadbookCommentList(userAndPwd, isbn,
					reqPage, reqRecords);
			// On success the shared fields are written before the 200 message is sent, so the
			// handler reads complete values. mReqPage advances only here, so a failed pull-up does
			// not skip a page.
			int resultCode = bundle.getInt("resultCode");
			if (resultCode == 200) {
				mTotalPage = bundle.getInt("totalPage");
				mCurPage = bundle.getInt("curPage");
				mReqPage = reqPage;
				// tmpCommentList is replaced on every successful load. The success handler may
				// insert testData into it before copying it into commentList.
				tmpCommentList = (ArrayList<HashMap<String, Object>>) bundle
						.getSerializable("commentList");
				mHandler.sendEmptyMessage(200);// 加载数据成功
			} else {
				errReason = bundle.getString("Reason",
						bundle.getString("Reason"));
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	private class PostCommentTask extends Thread {

		public PostCommentTask() {
		}

		public void run() {
			Looper.prepare();
			// Code 10 shows a dialog with an empty message while the post is in progress.
			mHandler.sendEmptyMessage(10);
			String xmldata = dataToXMl();
			Log.e("xmldata", xmldata);
			Bundle bundle = ObjectList.postComment(xmldata);
			int resultCode = bundle.getInt("resultCode");
			if (resultCode == 200) {
				mHandler.sendEmptyMessage(2200);// 评论成功
			} else {
				errReason = bundle.getString("Reason",
						bundle.getString("Reason"));
				mHandler.sendEmptyMessage(404);
			}
		}

		/**
		 * Builds the post body as a UTF-8 XML document whose root holds username, pwd, isbn,
		 * rewho, comment and createtime elements. It fills testData with the display fields at the
		 * same time. On a serializer exception the stack trace is printed and whatever was written
		 * so far is returned.
		 */
		public String dataToXMl() {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter sw = new StringWriter();
			testData = new HashMap<String, Object>();
			try {
				xmlSerializer.setOutput(sw);
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag(null, "root");
				xmlSerializer.startTag(null, "username");
				xmlSerializer.text(loginedUserName);
				testData.put("username", loginedUserName);
				xmlSerializer.endTag(null, "username");
				xmlSerializer.startTag(null, "pwd");
				// The password is the value of the second key=value pair in the credential string.
				xmlSerializer.text(mUserAndPwd.split("&")[1].split("=")[1]);
				xmlSerializer.endTag(null, "pwd");
				xmlSerializer.startTag(null, "isbn");
				xmlSerializer.text(mIsbn);
				testData.put("isbn", mIsbn);
				xmlSerializer.endTag(null, "isbn");
				xmlSerializer.startTag(null, "rewho");
				xmlSerializer.text(selectedReUser);
				testData.put("reWho", selectedReUser);
				xmlSerializer.endTag(null, "rewho");
				xmlSerializer.startTag(null, "comment");
				xmlSerializer.text(dest_comm_edit.getText().toString());
				testData.put("comment", dest_comm_edit.getText().toString());
				xmlSerializer.endTag(null, "comment");
				xmlSerializer.startTag(null, "createtime");
				// The same timestamp string goes into the XML and into testData, so the locally
				// shown comment matches what was sent.
				String str=sdf.format(new Date());
				xmlSerializer.text(str);
				testData.put("createTime", str);
				xmlSerializer.endTag(null, "createtime");
				xmlSerializer.endTag(null, "root");
				xmlSerializer.endDocument();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sw.toString();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics session for this screen is opened and
		// closed.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
