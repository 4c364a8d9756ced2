/*
 * Shows a road book as a web page in a WebView, with a bottom toolbar that changes depending on
 * whether the book is published, and sends publish, delete, like, collect and uncollect requests.
 * Book data comes from the saved instance state or from the launching intent. initData must run
 * before initViews, because the preview URL and the action bar layout depend on it. Worker threads
 * reach the UI only through mHandler message codes, sharing mPostAction, errReason and
 * mRoadBookStatus with it. JsInterface lets page script open a native photo viewer.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.RoadBookStatus;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.pref.UserTipPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * @Description: 路书预览页
 */
public class RoadBookPreviewActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout rl_toolbar_wrapper;
	private LinearLayout ll_unpublished_toolbar;
	private TextView tv_up_toolbar_edit;
	private TextView tv_up_toolbar_del;
	private LinearLayout ll_published_toolbar;
	private TextView tv_pd_toolbar_comment;
	private TextView tv_pd_toolbar_nice;
	private TextView tv_pd_toolbar_collect;
	private TextView tv_pd_toolbar_del;

	/**
	 * Bottom dialog built once in initViews; both of its entries route their clicks to this
	 * activity's onClick.
	 */
	private View mPopupView;
	private Dialog mPopupDialog;
	private WebView wv_rdb_preview;

	/**
	 * Null when the caller passed only an isbn; in that case the toolbar stays hidden and no user
	 * state is loaded.
	 */
	private RoadBookList.RoadBook mBookData;
	private Intent goIntent;
	private String mAuthor;
	/**
	 * Must be exactly the URL passed to loadUrl, because onPageFinished compares against it to
	 * decide whether the toolbar is shown.
	 */
	private String previewUrl;
	private MyToast mToast;

	/**
	 * A query-string fragment that is appended to the preview URL; its first key=value pair is
	 * compared with the author in initData.
	 */
	private String mUserAndPwd;// 解析出的用户名和密码
	private String mIsbn;// 接收来着其他页面的路书数据
	private String previewIsbn;// 上一个页面传过来的路书标识
	private String mUserId;
	private RoadBookStatus mRoadBookStatus;
	private boolean isPublished;// 是否已发表
	private boolean isFromRoadBookCreate;// 是否来自路书撰写
	private boolean mIsFromMyRoadbook;// 是否来自我的路书
	private int mCommentCount;// 路书评论数量
	private ProgressBar pb_rdb_preview_pbar;
	private String errReason;
	private Animation mScaleAnim;
	private Animation mShiningAnim;
	/**
	 * The processing flags block repeated taps while a request is in flight. onClick sets them
	 * true, and handler code 200 or 404 clears them.
	 */
	private boolean isNiced = false;// 是否已赞
	private boolean isNiceProcessing = false;// 是否正在赞
	private boolean isCollected = false;// 是否已收藏
	private boolean isCollectPorcessing = false;// 是否正在收藏
	private boolean isCollectCancleProcessing = false;// 是否正在取消收藏
	private PostRoadbookUserstate postRoadbookUserstate;
	/**
	 * Holds the most recently started action, so that handler code 200 knows which toolbar update
	 * or dialog to apply.
	 */
	private String mPostAction;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Kept inside the handler so that a later code (2000, 200 or 404) can dismiss the dialog
		// opened by code 0 or 100.
		ProgressDialog progressDialog;

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Status loaded. The counts and icons are applied only for published books. A flag
				// value of 1 marks the book as already liked or collected, which then blocks the
				// matching button in onClick.
				case 2000:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (isPublished) {
						tv_pd_toolbar_comment.setText("评论(" + mRoadBookStatus.getComment() + ")");
						if (mRoadBookStatus.getIsnice() == 1) {
							tv_pd_toolbar_nice.setCompoundDrawablesWithIntrinsicBounds(null,
									getResources().getDrawable(R.drawable.ic_roadbook_nice_done), null, null);
							tv_pd_toolbar_nice.setText("赞(" + mRoadBookStatus.getNice() + ")");
							isNiced = true;
						} else {
							tv_pd_toolbar_nice.setCompoundDrawablesWithIntrinsicBounds(null,
									getResources().getDrawable(R.drawable.ic_roadbook_nice), null, null);
							tv_pd_toolbar_nice.setText("赞(" + mRoadBookStatus.getNice() + ")");
						}
						if (mRoadBookStatus.getIscollect() == 1) {
							tv_pd_toolbar_collect.setCompoundDrawablesWithIntrinsicBounds(null,
									getResources().getDrawable(R.drawable.ic_roadbook_collect_done), null, null);
							tv_pd_toolbar_collect.setText("已收藏");
							isCollected = true;
						} else {
							tv_pd_toolbar_collect.setCompoundDrawablesWithIntrinsicBounds(null,
									getResources().getDrawable(R.drawable.ic_roadbook_collect), null, null);
							tv_pd_toolbar_collect.setText("收藏");
						}
					}
					break;
				case 0:
					// Not indeterminate and cancelable, so the user can dismiss it with back
					// before the load finishes.
					progressDialog = ProgressDialog.show(mContext, "", "正在加载...", false, true);
					break;
				case 100:
					progressDialog = ProgressDialog.show(mContext, "", "正在发表您的大作...", false, true);
					break;
				case 200:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Display only: the shown count is the loaded count plus one. For example, a
					// status nice of 5 becomes "赞(6)", while mRoadBookStatus itself keeps 5.
					if (mPostAction.equals(ACTION_NICE)) {
						tv_pd_toolbar_nice.clearAnimation();
						tv_pd_toolbar_nice.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.ic_roadbook_nice_done), null, null);
						tv_pd_toolbar_nice.startAnimation(mScaleAnim);
						tv_pd_toolbar_nice.setText("赞(" + (mRoadBookStatus.getNice() + 1) + ")");
						isNiceProcessing = false;
						isNiced = true;
					} else if (mPostAction.equals(ACTION_COLLECT)) {
						tv_pd_toolbar_collect.clearAnimation();
						tv_pd_toolbar_collect.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.ic_roadbook_collect_done), null, null);
						tv_pd_toolbar_collect.startAnimation(mScaleAnim);
						tv_pd_toolbar_collect.setText("已收藏");
						isCollectPorcessing = false;
						isCollected = true;
					} else if (mPostAction.equals(ACTION_UNCOLLECT)) {
						tv_pd_toolbar_collect.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.drawable.ic_roadbook_collect), null, null);
						tv_pd_toolbar_collect.setText("收藏");
						isCollectCancleProcessing = false;
						isCollected = false;
					} else if (mPostAction.equals(ACTION_DEL)) {
						new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("路书删除成功!")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyRoadBookActivity.isNeedUpdate = true;
										finish();
										dialog.dismiss();
									}
								}).create().show();
					} else if (mPostAction.equals(ACTION_PUBLISH)) {
						// The stored preference chooses between a dialog and a toast. The "不再提示"
						// button only saves the preference, so later successes take the toast
						// branch that finishes right away.
						boolean public_sccess_dont_alert = UserTipPref.getInstance().getPUBLISH_SCCESS_DONT_ALERT();
						if (!public_sccess_dont_alert) {
							new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("路书发表成功，感谢您的分享!")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MyRoadBookActivity.isNeedUpdate = true;
											finish();
											dialog.dismiss();
										}
									}).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											UserTipPref.getInstance().beginTransaction().setPUBLISH_SCCESS_DONT_ALERT(true).commit();
											dialog.dismiss();
										}
									}).create().show();
						} else {
							mToast.toastMsg("路书发表成功，感谢您的分享!");
							MyRoadBookActivity.isNeedUpdate = true;
							finish();
						}
					}
					break;
				// Shared failure path for both worker threads. It shows errReason, stops any
				// shining animation, and resets every processing flag so the buttons respond
				// again. isNiced and isCollected are left unchanged.
				case 404:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					UIHelper.ToastMessage(mContext, errReason);
					tv_pd_toolbar_nice.clearAnimation();
					tv_pd_toolbar_collect.clearAnimation();
					isNiceProcessing = false;
					isCollectPorcessing = false;
					isCollectCancleProcessing = false;
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Sent to the server as the action argument and compared in handler code 200; both sides
	 * depend on these exact strings.
	 */
	private final String ACTION_PUBLISH = "publish";
	private final String ACTION_DEL = "del";
	private final String ACTION_NICE = "nice";
	private final String ACTION_COMMENT = "comment";
	private final String ACTION_COLLECT = "collect";
	private final String ACTION_UNCOLLECT = "uncollect";

	/**
	 * @Description: 发表、赞、评论、收藏、删除，异步任务
	 */
	private class PostRoadbookUserstate extends Thread {
		private String mUserId;
		private String mIsbn;
		private String mAction;

		public PostRoadbookUserstate(String userId, String isbn, String action) {
			this.mUserId = userId;
			this.mIsbn = isbn;
			this.mAction = action;
		}

		@Override
		public void run() {
			// Only a publish shows a progress dialog. Like and collect rely on the button
			// animation instead.
			if (mAction.equals(ACTION_PUBLISH))
				mHandler.sendEmptyMessage(100);

			// Blocking network call, which is why it runs on this thread and not on the main
			// thread. A null bundle goes straight to 404 without setting errReason. Otherwise
			// Result 1 means success, and any other value takes Reason or the fallback text.
			Bundle bundle = ObjectList.postRoadbookUserState(mUserId, mIsbn, mAction);
			if (bundle == null)
				mHandler.sendEmptyMessage(404);
			else {
				int result = bundle.getInt("Result", 0);
				if (result == 1) {
					mHandler.sendEmptyMessage(200);
				} else {
					errReason = bundle.getString("Reason", "网络不给力啊!");
					mHandler.sendEmptyMessage(404);
				}
			}
		}
	}

	/**
	 * @Description: 获取路书用户状态，异步任务
	 */
	private class LoadRoadBookUserState extends Thread {
		private String userId, isbn;

		public LoadRoadBookUserState(String userId, String isbn) {
			this.userId = userId;
			this.isbn = isbn;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.getRoadbookUserState(userId, isbn);
			boolean requestSuccess = bundle.getBoolean("RequestSuccess", false);
			if (requestSuccess) {
				// Assigned before code 2000 is sent, so the handler never reads a status that is
				// not yet set.
				mRoadBookStatus = (RoadBookStatus) bundle.getSerializable("Entity");
				mHandler.sendEmptyMessage(2000);
			} else {
				errReason = bundle.getString("Reason", "网络不给力啊!");
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initData fills isPublished, mBookData and previewUrl, and initViews
		// reads all of them when it builds the action bar and loads the page.
		super.onCreate(savedInstanceState);
		GlobalLog.D("RoadBookPreviewActivity onCreate");
		setContentView(R.layout.activity_roadbook_preview);
		initData(savedInstanceState);
		initViews();
		if (mBookData != null) {
			LoadRoadBookUserState loadRoadBookUserState = new LoadRoadBookUserState(mUserId, mIsbn);
			loadRoadBookUserState.start();
		}
	}

	/**
	 * After recreation, every value comes from the saved bundle. On a fresh start, the book data
	 * and flags come from intent extras, and the credentials and user id come from UserPref.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mToast = MyToast.getInstance(mContext);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		// 数据
		if (savedInstanceState != null) {// Activity被意外销毁时被调用
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mBookData = (RoadBookList.RoadBook) savedInstanceState.getSerializable("bookData");
			previewIsbn = savedInstanceState.getString("previewIsbn", "");
			isPublished = savedInstanceState.getBoolean("isPublished", false);
			isFromRoadBookCreate = savedInstanceState.getBoolean("isFromRoadBookCreate", false);
			mUserId = savedInstanceState.getString("mUserId", "");
		} else {
			mBookData = (RoadBookList.RoadBook) getIntent().getSerializableExtra("bookData");
			previewIsbn = getIntent().getStringExtra("isbn");
			isPublished = getIntent().getBooleanExtra("isPublished", false);
			isFromRoadBookCreate = getIntent().getBooleanExtra("isFromRoadBookCreate", false);
			mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			mUserId = UserPref.getInstance().getUserID();
		}
		if (mBookData != null) {
			mAuthor = mBookData.getAuthor();
			mIsbn = mBookData.getIsbn();
			mCommentCount = mBookData.getCommentCount();
			// Takes the value of the first query pair. For example, "name=u1&pwd=x" splits on "&"
			// to "name=u1", then on "=" to "u1", which is compared with the author.
			mIsFromMyRoadbook = mUserAndPwd.split("&")[0].split("=")[1].equals(mAuthor);// 解析出的用户名和我的路书保持一致
		} else {
			// Without book data, the isbn extra is used; the author and comment count keep their
			// defaults.
			mIsbn = previewIsbn;
		}
		// Builds PATH2 + "roadbook/preview.aspx?" + the credential pairs + "&isbn=" + the isbn.
		// The share URL built below leaves the credentials out.
		previewUrl = String.format("%sroadbook/preview.aspx?%s&isbn=%s", Network.PATH2, mUserAndPwd, mIsbn);

		mScaleAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_icon_scale);
		mShiningAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_icon_shining);
		// UMeng
		String shareUrl = String.format("%sroadbook/preview.aspx?isbn=%s", Network.PATH2, mIsbn);
		String msgText = "嗨，小伙伴们，我正在通过" + "#" + getString(com.rockerhieu.emojicon.R.string.app_name) + "#" + "分享路书，速度来围观呀" + shareUrl;
		// Gives the title, text, logo image, URL and message to setUMShareConfig.
		// mUMController.openShare opens this share content from the right action-bar button when
		// the book is published.
		setUMShareConfig("安全自由行-路书分享", "安全自由行-带你去旅行", new UMImage(mContext, R.drawable.ic_share_logo), shareUrl, msgText);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the reads in initData's restore branch; a renamed key would
		// restore its default value instead.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putSerializable("bookData", mBookData);
		outState.putString("previewIsbn", previewIsbn);
		outState.putBoolean("isPublished", isPublished);
		outState.putBoolean("isFromRoadBookCreate", isFromRoadBookCreate);
		outState.putString("mUserId", mUserId);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setupActionBar();
		rl_toolbar_wrapper = (RelativeLayout) findViewById(R.id.rl_toolbar_wrapper);
		// Hidden until the preview page finishes loading; onPageFinished then decides which
		// toolbar to show.
		rl_toolbar_wrapper.setVisibility(View.GONE);
		// 未发表路书
		ll_unpublished_toolbar = (LinearLayout) findViewById(R.id.ll_unpublished_toolbar);
		tv_up_toolbar_edit = (TextView) findViewById(R.id.tv_up_toolbar_edit);
		tv_up_toolbar_del = (TextView) findViewById(R.id.tv_up_toolbar_del);
		// 已发表路书
		ll_published_toolbar = (LinearLayout) findViewById(R.id.ll_published_toolbar);
		tv_pd_toolbar_comment = (TextView) findViewById(R.id.tv_pd_toolbar_comment);
		tv_pd_toolbar_nice = (TextView) findViewById(R.id.tv_pd_toolbar_nice);
		tv_pd_toolbar_collect = (TextView) findViewById(R.id.tv_pd_toolbar_collect);
		tv_pd_toolbar_del = (TextView) findViewById(R.id.tv_pd_toolbar_del);
		// 点击更多弹出的对话框
		mPopupView = getLayoutInflater().inflate(R.layout.dialog_roadbook_more_layout, null);
		mPopupView.findViewById(R.id.tv_continue_edit).setOnClickListener(this);
		mPopupView.findViewById(R.id.tv_delete_roadbook).setOnClickListener(this);
		mPopupDialog = new Dialog(mContext, R.style.dialogUpdateTheme);
		mPopupDialog.setCancelable(true);
		mPopupDialog.setCanceledOnTouchOutside(true);
		// Full width with wrapped height, anchored to the bottom of the window.
		mPopupDialog.setContentView(mPopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPopupDialog.getWindow().setGravity(Gravity.BOTTOM);

		pb_rdb_preview_pbar = (ProgressBar) findViewById(R.id.pb_rdb_preview_pbar);
		wv_rdb_preview = (WebView) findViewById(R.id.wv_rdb_preview);

		wv_rdb_preview.getSettings().setJavaScriptEnabled(true);
		// Script in the page calls nativeObj.showImage, which reaches JsInterface.
		wv_rdb_preview.addJavascriptInterface(new JsInterface(), "nativeObj");
		wv_rdb_preview.getSettings().setLoadsImagesAutomatically(true);
		wv_rdb_preview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				pb_rdb_preview_pbar.setVisibility(View.VISIBLE);
				return true;
			}

			public void onPageFinished(android.webkit.WebView view, String url) {
				// The toolbar appears only on the preview page itself and only when book data
				// exists. Navigating to any other page hides it, and going back to the preview
				// shows it again.
				if (url.equals(previewUrl)) {
					if (mBookData != null) {
						if (isPublished) {
							ll_published_toolbar.setVisibility(View.VISIBLE);
							ll_unpublished_toolbar.setVisibility(View.GONE);
						} else {
							ll_unpublished_toolbar.setVisibility(View.VISIBLE);
							ll_published_toolbar.setVisibility(View.GONE);
						}
						rl_toolbar_wrapper.setVisibility(View.VISIBLE);
					} else {
						rl_toolbar_wrapper.setVisibility(View.GONE);
					}
				} else {
					rl_toolbar_wrapper.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a value of exactly 100 hides the bar.
				if (newProgress >= 100) {
					if (newProgress == 100)
						pb_rdb_preview_pbar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		wv_rdb_preview.setWebChromeClient(wvcc);
		wv_rdb_preview.loadUrl(previewUrl);
	}

	/**
	 * Chooses one of three headers. A published book gets a share icon. An unpublished book with
	 * data gets a "发表" text button. A preview without data gets a title only, with the right
	 * button hidden. The right button is an ImageView in one layout and a TextView in the other.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View v;
		if (isPublished) {
			v = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_simple2_layout, null);
			((TextView) v.findViewById(R.id.ab_title)).setText("路书查看-已发表");
			((ImageView) v.findViewById(R.id.ab_menu_right_btn)).setImageResource(R.drawable.icon_share_bg);
		} else {
			v = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_simple_layout, null);
			if (mBookData != null) {
				((TextView) v.findViewById(R.id.ab_title)).setText("路书查看-未发表");
				((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("发表");
			} else {
				((TextView) v.findViewById(R.id.ab_title)).setText("路书预览");
				((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
			}
		}
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 点击返回上一页面而不是退出浏览器
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first. Only when there is no history does the
		// activity handle back and close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_rdb_preview.canGoBack()) {
			wv_rdb_preview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ab_menu_left_btn:
				finish();
				break;
			case R.id.ab_menu_right_btn:
				// On a published book this button shares. Otherwise it publishes, after an
				// optional confirm dialog. Choosing "不再提示" in that dialog saves the preference
				// without publishing.
				if (isPublished) {
					mUMController.openShare((Activity) mContext, false);
				} else {
					boolean public_rdb_dont_alert = UserTipPref.getInstance().getPUBLISH_RDB_DONT_ALERT();
					if (!public_rdb_dont_alert) {
						AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
								.setMessage("发表您的大作，将被会跟多人查看得到，您可能会增加很多粉丝哦").setPositiveButton("确定发表", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mPostAction = ACTION_PUBLISH;
										postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
										postRoadbookUserstate.start();
										dialog.dismiss();
									}
								}).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										UserTipPref.getInstance().beginTransaction().setPUBLISH_RDB_DONT_ALERT(true).commit();
										dialog.dismiss();
									}
								}).create();
						alertDialog.show();
					} else {
						mPostAction = ACTION_PUBLISH;
						postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
						postRoadbookUserstate.start();
					}
				}
				break;
			case R.id.tv_up_toolbar_edit:
				// The book is passed under the key "mBookData", unlike the "bookData" key used
				// when opening the comment page.
				goIntent = new Intent(mContext, RoadBookCreateActivity.class);
				goIntent.putExtra("mBookData", mBookData);
				GlobalLog.D("toolbar_edit mBookData.objectid=" + mBookData.getObjectID());
				startActivity(goIntent);
				mPopupDialog.dismiss();
				break;
			// Both delete buttons share one confirm dialog. The delete request starts only after
			// the user confirms.
			case R.id.tv_up_toolbar_del:
			case R.id.tv_pd_toolbar_del:
				new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("您确定删除路书？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPostAction = ACTION_DEL;
						postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
						postRoadbookUserstate.start();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.tv_pd_toolbar_comment:
				// Passes the isbn, author and full book data to the comment page, which slides in
				// from the bottom.
				goIntent = new Intent(mContext, RoadBookCommentV2Activity.class);
				goIntent.putExtra("isbn", mIsbn);
				goIntent.putExtra("author", mAuthor);
				goIntent.putExtra("bookData", mBookData);
				startActivity(goIntent);
				overridePendingTransition(R.anim.slide_in_bottom, 0);
				break;
			case R.id.tv_pd_toolbar_nice:
				// Ignored once the book is liked or while a like is in flight; there is no path
				// that removes a like.
				if (!isNiced && !isNiceProcessing) {
					tv_pd_toolbar_nice.startAnimation(mShiningAnim);
					mPostAction = ACTION_NICE;
					postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
					postRoadbookUserstate.start();
					isNiceProcessing = true;
				}
				break;
			case R.id.tv_pd_toolbar_collect:
				// Toggles collect. A collected book asks for confirmation before uncollecting.
				// Otherwise the collect request starts at once, with the shining animation running
				// until code 200 or 404 arrives.
				if (isCollected) {// 取消收藏
					if (!isCollectCancleProcessing) {// 正在执行取消收藏操作，不能多次点
						new AlertDialog.Builder(mContext).setMessage("真的要删除吗？以后见不到我咯").setPositiveButton("好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPostAction = ACTION_UNCOLLECT;
								postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
								postRoadbookUserstate.start();
								isCollectCancleProcessing = true;
								dialog.dismiss();
							}
						}).setNegativeButton("点错了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}

				} else {// 收藏
					if (!isCollectPorcessing) {// 正在执行收藏操作，不能多次点
						tv_pd_toolbar_collect.startAnimation(mShiningAnim);
						mPostAction = ACTION_COLLECT;
						postRoadbookUserstate = new PostRoadbookUserstate(mUserId, mIsbn, mPostAction);
						postRoadbookUserstate.start();
						isCollectPorcessing = true;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity's own lifecycle calls.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * @Description: js和android交互
	 */
	class JsInterface {
		@JavascriptInterface
		public void showImage(int curPos, String imgURLs) {
			// The URLs arrive as one comma-separated string. For example, showImage(1,
			// "a.jpg,b.jpg") passes two URLs and opens the viewer at index 1. An empty string
			// yields one empty entry.
			String[] imgURLArr = imgURLs.split(",");
			Intent intent = new Intent(mContext, PhotoViewerActivity.class);
			intent.putExtra("imgURLs", imgURLArr);
			intent.putExtra("curPos", curPos);
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, 0);
		}
	}
}
