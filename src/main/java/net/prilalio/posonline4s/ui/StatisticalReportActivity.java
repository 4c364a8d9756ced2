/*
 * Shows a statistics report page in a WebView under a custom action bar with pull-to-refresh. The
 * URL depends on the login type stored in UserPref: type "1" loads the user report with the saved
 * UserName/Pwd query string, and any other type loads the info page for the vehicle in
 * MainActivity.mObject. The refresh spinner starts before the first load, and the WebView client
 * stops it when a page finishes. Pulling down reloads the page, and the credentials and type
 * survive recreation through the saved instance state.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.pref.UserPref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 统计报表
 */
public class StatisticalReportActivity extends BaseSlideBackActivity implements View.OnClickListener, OnRefreshListener {
    private WebView mWebview;
    /**
     * Query string and login type; SplashActivity sets type "1" for a mobile login. Both decide
     * which URL is loaded.
     */
    private String mUserAndPwd, mUserType;
    /**
     * Makes the spinner show only for the load started in initViews.
     */
    private boolean isFirstLoad = true;
    private PullToRefreshLayout mPullToRefreshLayout;
    private UserPref mUserPref;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistical_report);

        initData(savedInstanceState);
        initViews();
    }

    /**
     * Saved state takes precedence over UserPref, so a recreated screen loads the same URL; a
     * missing key gives an empty string.
     */
    private void initData(Bundle savedInstanceState) {
        mUserPref = UserPref.getInstance();
        if (savedInstanceState != null) {
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mUserType = savedInstanceState.getString("mUserType", "");
        } else {
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mUserType = mUserPref.getUserType();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mUserAndPwd", mUserAndPwd);
        outState.putString("mUserType", mUserType);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        setupActionBar();
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        mWebview = (WebView) findViewById(R.id.webview);
        WebSettings webSetting = mWebview.getSettings();
        // JavaScript is enabled for the report pages, and zoom and its controls are turned off.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        mWebview.setScrollBarStyle(0);
        mWebview.setWebViewClient(new myWebViewClient());
        // The spinner is shown before loadUrl, and onPageFinished clears it.
        if (isFirstLoad) {
            mPullToRefreshLayout.setRefreshing(true);
            isFirstLoad = false;
        }

        // The first load uses Network.PATH2: type "1" appends the credential string, and any other
        // type appends the vehicle id from MainActivity.mObject.
        String url;
        if (mUserType.equals("1")) {
            url = Network.PATH2 + "UserReport/default.aspx?" + mUserAndPwd;
        } else {
            url = Network.PATH2 + "ObjectInfo.aspx?ObjectId=" + MainActivity.mObject.mObjectID;
        }
        mWebview.loadUrl(url);

    }

    private void setupActionBar() {
        ActionBar actionbar = getActionBar();
        // Disable the default and enable the custom
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.actionbar_simple_layout, null);

        ((TextView) v.findViewById(R.id.ab_title)).setText("统计报表");
        // 右按钮
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(v, layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn: // 返回
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Ends the pull-to-refresh spinner whenever a page finishes. Because shouldOverrideUrlLoading
     * returns false, links are loaded inside this WebView.
     */
    private class myWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            mPullToRefreshLayout.setRefreshComplete();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

    }

    /**
     * Reloads on pull with the same user-type test, but builds the URL from Network.PATH, and the
     * vehicle page sits under 4SService/.
     */
    @Override
    public void onRefreshStarted(View view) {
        if (mUserType.equals("1")) {
            mWebview.loadUrl(Network.PATH + "UserReport/default.aspx?" + mUserAndPwd);
        } else {
            mWebview.loadUrl(Network.PATH + "4SService/ObjectInfo.aspx?ObjectId=" + MainActivity.mObject.mObjectID);
        }
    }

    /**
     * Reports the pause to the analytics library; onResume makes the matching call.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
