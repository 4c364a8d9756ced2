/*
 * Shows an introduction web page whose address is first fetched from the server. onCreate loads
 * the token and app info, sets up the WebView and pull-to-refresh, and calls loadUrl. While
 * mIntroURL is unknown, GetIntroURLTask fetches it on a background thread. The task stores either
 * mIntroURL or mErrReason, then posts 200 or 404 to mHandler on the main thread. The handler loads
 * the page, or ends the refresh and shows the reason. Later pulls fetch the address again only if
 * it is still missing; otherwise they reload the page.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 应用简介（介绍接口）
 */
public class IntroduceActivity extends BaseSlideBackActivity implements
		OnClickListener, OnRefreshListener {

	private Context mContext;
	private PullToRefreshLayout mPullToRefreshLayout;
	private WebView mWebView;
	private Bundle mRetBundle;
	/**
	 * Comes from restored state if there is any, otherwise from UserPref. It is sent with the URL
	 * request.
	 */
	private String mUserToken;// 用户token，用于服务器进行身份校验
	private String mAppName;// 应用名（统计相关）
	private String mAppVer;// 版本号（统计相关）
	private GetIntroURLTask getIntroURLTask;
	private String mIntroURL;
	private String mErrReason;// 错误原因
	private MyToast mToast;

	/**
	 * Created without a Looper, so it runs on the main thread. Only code 404 ends the refresh
	 * here; on 200, onPageFinished ends it once the page has loaded.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 200 :
					if (mIntroURL != null) {
						mWebView.loadUrl(mIntroURL);
					}
					break;

				case 404 :
					mPullToRefreshLayout.setRefreshComplete();
					if (mToast == null) {
						mToast = MyToast.getInstance(mContext);
					}
					mToast.toastMsg(mErrReason);
					break;
			}
			return true;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_introduce);
		initData(savedInstanceState);
		initViews();
		loadUrl();
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// 应用名
		mAppName = "rcx";
		// 版本号取版本名的主版本号
		mAppVer = Utils.getVersionName(mContext).split("[.]")[0];

		if (savedInstanceState != null) {
			mUserToken = savedInstanceState.getString("mUserToken", "");
		} else {
			UserPref userPref = UserPref.getInstance();
			mUserToken = userPref.getUserToken();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserToken", mUserToken);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setupActionBar();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new SampleWebViewClient());

		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true); // 支持缩放
		mWebView.getSettings().setBuiltInZoomControls(true);// 启用内置缩放
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);
	}

	/**
	 * 设定ActionBar的布局
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("功能介绍");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * ActionBar-PullToRefresh的刷新事件
	 * 
	 * @param view
	 */
	@Override
	public void onRefreshStarted(View view) {
		if (mIntroURL == null) {
			// A fresh task is made on every pull, because a finished Thread cannot be started
			// again.
			getIntroURLTask = new GetIntroURLTask();
			getIntroURLTask.start();
		} else {
			mWebView.reload();
		}
	}

	/**
	 * 加载URL
	 */
	private void loadUrl() {
		// The refresh indicator is shown at once and stays until onPageFinished or a 404 ends it.
		mPullToRefreshLayout.setRefreshing(true);
		if (mIntroURL != null) {
			mWebView.loadUrl(mIntroURL);
		} else {
			// A Thread can be started only once. onCreate reaches this with no task yet, so a new
			// one is made here.
			if (getIntroURLTask == null) {
				getIntroURLTask = new GetIntroURLTask();
			}
			getIntroURLTask.start();
		}
	}

	private class SampleWebViewClient extends android.webkit.WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load followed links itself instead of handing them
			// to another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mPullToRefreshLayout.isRefreshing()) {
				mPullToRefreshLayout.setRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 判断控件的id
			case R.id.ab_menu_left_btn : {
				finish();
				break;
			}
		}
	}

	/**
	 * 获取应用简介URL
	 */
	private class GetIntroURLTask extends Thread {
		@Override
		public void run() {
			// Runs on the worker thread and blocks until the server answers. The fields it sets
			// are read later by mHandler on the main thread.
			mRetBundle = ObjectList.getIntroURL(mUserToken, mAppName, mAppVer);// 调用接口从后台取数据
			if (mRetBundle == null) {// 获取信息失败
				mErrReason = "Oops...网络开了个小差，请稍后尝试下拉刷新！";
				mHandler.sendEmptyMessage(404);
				return;
			} else {
				// A missing Result defaults to 0 and is handled as a failure. Only 1 counts as
				// success.
				int result = mRetBundle.getInt("Result", 0);
				if (result == 1) {// 请求成功
					mIntroURL = mRetBundle.getString("introURL");
					mHandler.sendEmptyMessage(200);
				} else {// 请求失败
					mErrReason = mRetBundle.getString("Reason");
					mHandler.sendEmptyMessage(404);
					return;
				}
			}
		}
	}

}
