/*
 * Runs the home screen for one tracked vehicle. It reads the user and device from saved state or
 * preferences, asks the server for home-page data, parses the reply on a worker thread and hands
 * the result to a main-thread Handler that fills the reminder rings, tiles and header pager.
 * Alongside this it starts location updates that feed the weather page, polls the unread-message
 * count, registers the JPush alias and tag, and sends device commands through SetThread, whose
 * replies mSetHandler interprets. After each successful refresh it also checks for a newer app
 * version, downloads it, and offers to install it only if its package name and signature match
 * this app. initData must run before initViews and loadData, because they read the token, object
 * id and inflater it sets.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.devspark.appmsg.AppMsg;
import com.privilin.posonline4s.baidu.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.adapter.HomePagerAdapter;
import net.prilalio.posonline4s.api.Network2;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.api.UpdatePos;
import net.prilalio.posonline4s.bean.AdvInfo;
import net.prilalio.posonline4s.bean.HomePageRefresh;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.UnreadMsgCount;
import net.prilalio.posonline4s.bean.Weather;
import net.prilalio.posonline4s.common.DoubleClickExitHelper;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.FastMenuAnimUtil;
import net.prilalio.posonline4s.util.FastMenuAnimUtil.OnClickDispacher;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.AsyncImageView;
import net.prilalio.posonline4s.widget.FlipperIndicatorDotView;
import net.prilalio.posonline4s.widget.MyAppMsg;
import net.prilalio.posonline4s.widget.MyToast;
import net.prilalio.posonline4s.widget.RingProgressBar;
import net.prilalio.posonline4s.widget.RoundedRectangleBitmapDisplayer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Home activity shown inside the sliding-menu base class. It acts as the click listener for the
 * reminder areas and tiles, and as the pull-to-refresh listener, so one onClick switch and
 * onRefreshStarted serve the whole screen.
 */
public class MainActivity extends BaseSlideMenuActivity implements OnClickListener, OnRefreshListener {

    private Context mContext;
    private UserPref mUserPref;
    private View mContentView;
    private LayoutInflater mInflater;
    private FragmentManager mFragmentMan;
    /**
     * Static handle to the location client owned by the Application object. initLocation fetches
     * and configures it, and onDestroy stops it.
     */
    private static LocationClient mLocClient;
    private AyncGetTotalMessage ayncGetTotalMessage;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    private UpdateObjectDataTask updateObjectDataTask;
    public static boolean isNetWorkZhengChang = true;
    /**
     * Passed as the last argument of ObjectList.setOrder in every SetThread. It stays "1" unless
     * other code changes it.
     */
    public static String isUserType = "1";
    private String mUserType;
    private String mUserAndPwd;
    private String mObjectId;
    private PrefUser mCurUser;
    /**
     * Static device snapshot read by the listening flow in onClick and by mSetHandler. Its JT and
     * SIM values decide which command is sent next and which toast wording is shown, and its SIM
     * field is updated after a successful SIM command.
     */
    public static ObjectData mObject;
    private String mUserToken; // 登入成功返回的Token
    private String mUserID; // 登入成功返回的UserID
    /**
     * Filled only on a fresh start, not when state is restored. It is compared with mUserID to
     * detect that a different account logged in.
     */
    private String mLastLoginedUserId; // 上次登入的user ID值
    private boolean isRequest = false;
    /**
     * Only the first loadData call hides the content and shows the full-screen loading animation.
     * Later calls rely on the pull-to-refresh indicator instead.
     */
    private boolean isUpdateFirst = true; // 是否首次加载首页数据

    private MyToast mToast;
    private AppMsg mAppMsg;
    private ProgressDialog progressDialog;
    private ObjectInfo mObjectInfo;
    private UnreadMsgCount mUnreadMsgCount;

    // 首页滚动广告
    private ArrayList<AdvInfo> adList;
    /**
     * Page count used as the modulus in onPageSelected. loadViewPager replaces it with 2 plus the
     * number of ads; for example, 3 ads give 5.
     */
    private static int countviewpager = 3; // 页卡总数

    /** Actionbar快捷菜单 */
    private ImageView mFastmenuBtn; // 快捷按钮
    private ImageView mUserCenterBtn;// 用户中心按钮
    private PopupWindow mFastMenuPopWindow; // 快捷菜单扇形容器窗口
    private ViewGroup mFastGroupView; // 存放动画子菜单的ViewGroup
    private FastMenuAnimUtil mFastMenuAnimUtil;// 快捷菜单执行动画逻辑处理类
    private ItemOnClickDispatcher mItemOnClickDispatcher;
    private PullToRefreshLayout mPullToRefreshLayout;
    private LinearLayout mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private LinearLayout mHomeContent;
    private RelativeLayout mHomeTopVPager;
    private ViewPager mViewPager; // 首页顶部区域切换页面
    private View mObjectView;// 设备基本信息
    private View mWeatherView;// 天气视图
    private View mParamQuery;
    private FlipperIndicatorDotView mPageIndicator; // 首页顶部区域切换页面下方小圆点显示当前页面

    private AsyncImageView mCarLogo;
    private TextView mCarBrand;
    private TextView mCarStatus;
    private TextView mCarName;
    private TextView mCarType;
    private TextView mCarModelYear;
    private TextView mCarMileage;
    private TextView mCarOil;
    // 我的车天气
    private LinearLayout mWeaterDataArea;
    private TextView mWeaterCity;
    private TextView mWeaterBasicInfo;
    private TextView mWeaterDate;
    private TextView mWeaterCarIndex;
    private TextView mWeaterDressAdvise;
    private AsyncImageView mWeatherIcon;
    private TextView mWeatherTemperature;// 温度
    private RelativeLayout mMaintainClickArea;
    private RingProgressBar mMaintainBar;
    private TextView mMaintainTxt;
    private RelativeLayout mYearInspectClickArea; // 年检处理
    private RingProgressBar mYearInspectBar;// 年检处理
    private TextView mYearInspectTxt;// 年检天数处理
    private RelativeLayout mInsuranceClickArea;// 保险处理
    private RingProgressBar mInsuranceBar;// 保险处理
    private TextView mInsuranceTxt;// 保险处理
    private TextView mNotificationBar;

    /** 违章定制 */
    private ImageView mViolationIcon; // 违章图标
    private RelativeLayout mViolationClickArea; // 违章点击区域
    private RingProgressBar mViolationBar;// 违章进度条
    private TextView mViolationTxt;// 违章文字
    private TextView mViolationUnit; // 违章单位

    private LinearLayout mLocServiceGoto;// 定位服务 到达地址
    private LinearLayout mTravelGoto;// 行程Bar
    private LinearLayout mCarConditionGoto;// 车况到达
    private LinearLayout mDriveAnalyseGoto;// 驾驶行为到达

    private TextView mTravelInfo;// 行程信息

    private TextView mCarAddress;// 车的地址
    private TextView mCarConditionInfo;// 车况数量
    private TextView mDriveAnalyseInfo;// 驾驶行为数量

    /**
     * Resource-id table of 11 rows by 4 columns, filled by initCarArray.
     */
    public static int[][] mCarIcon = new int[11][4];

    private Bundle mBundle;

    // 快捷按钮布局
    private View popJTview;
    private PopupWindow popJTWindow;
    private EditText et_llknum;
    private Button btn_jiantingkai;
    private ImageView iv_yclose;

    private GetSoftVersion getSoftVersion;
    private String errMsg; // 后台信息

    private TextView tv_maintain_unit;

    /**
     * Request codes matched in onActivityResult. A returning message list reloads the unread
     * count, and a returning object list reloads the whole home page for the newly chosen device.
     */
    private final int REQUEST_MSGCOUNT = 900; // 启动消息列表消息请求码
    private final int REQUEST_OBJECT_LIST = 909;// 启动对象列表请求码
    private ProgressDialog mProgressDialog;
    /**
     * Action that refreshReceiver is registered for in onResume. Receiving it reloads the device
     * currently stored in preferences.
     */
    private final String ACTION_REFRESH = "action.refresh";
    private String mJpushTag;
    private String mJpushAlias;
    /**
     * Preference key built in subMsgJpushToServer as "JPush_" plus the user id. The success
     * handler stores the "alias$tag" pair under it, and later launches read it back.
     */
    private String mUserJpushKey;

    /**
     * Passes the drawer title resource to the sliding-menu base class.
     */
    public MainActivity() {
        super(R.string.drawer_home);
    }

    /**
     * The order matters: initData sets the context, inflater, token and object id; initViews then
     * needs the inflater; and loadData needs both the views and the ids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(mContentView);

        initData(savedInstanceState);
        initViews();

        loadData();

        // regetMessageTotal updates mUserCenterBtn, which setUpActionBar assigned inside
        // initViews.
        regetMessageTotal();
        initLocation();

        /* 创建本地APP存储文件夹和不让系统相册扫描该文件夹 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only when external storage is mounted, this creates the app folder named after the
            // app_name string and puts an empty .nomedia file in it, so Android's media scanner
            // does not index its contents. createNewFile does nothing if the file already exists.
            String appFileFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(com.rockerhieu.emojicon.R.string.app_name) + "/";
            File fileP = new File(appFileFolder);
            if (!fileP.exists()) {
                fileP.mkdirs();
            }
            String noMediaFilePath = appFileFolder + ".nomedia";
            File file =new File(noMediaFilePath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Uses mCurUser and mUserID from initData to subscribe to push messages or to re-register
        // a cached alias and tag.
        subMsgJpushToServer();
    }

    /**
     * Loads session values from the saved Bundle when the activity is being recreated, and from
     * UserPref otherwise. It then records the current user as the last logged-in one.
     */
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        mFragmentMan = getFragmentManager();
        mInflater = getLayoutInflater();
        mUserPref = UserPref.getInstance();
        mToast = MyToast.getInstance(mContext);
        // Prepares one alert-style AppMsg with empty text, slide animations and the highest
        // priority.
        mAppMsg = AppMsg.makeText((Activity)mContext, "", AppMsg.STYLE_ALERT);
        mAppMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        mAppMsg.setPriority(Integer.MAX_VALUE);// 设置最大优先级

        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        // Registers for EventBus delivery, such as the "refresh_home_page" event. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // On recreation mLastLoginedUserId is not restored, so the account-switch check below is
        // skipped.
        if (savedInstanceState != null) {
            mUserType = savedInstanceState.getString("mUserType", "");
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mObjectId = savedInstanceState.getString("mObjectId", "");
            mCurUser = (PrefUser)savedInstanceState.getSerializable("mCurUser");
            mUserToken = savedInstanceState.getString("mToken");
            mUserID = savedInstanceState.getString("mUserID");
        } else {
            mUserType = mUserPref.getUserType();
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mObjectId = mUserPref.getUserObjectid();
            mCurUser = mUserPref.getCurUser();
            mUserID = mUserPref.getUserID();
            mUserToken = mUserPref.getUserToken();
            mLastLoginedUserId = mUserPref.getLastLoginedUserId();
        }

        // 账号与上次登录的不同，表明用户更换了新的账号
        if (!StringUtils.isEmpty(mLastLoginedUserId) && !mLastLoginedUserId.equals(mUserID)) {
            // For example, if the last stored id is "A" and mUserID is "B", the object list is
            // flagged for reload. If nothing is stored, no flag is set.
            ObjectListActivity.update = true;
        }

        // Always overwrites the stored last-user id with the current one, so the next fresh start
        // compares against this login.
        mUserPref.beginTransaction().setLastLoginedUserId(mUserID).commit();
    }

    /**
     * Writes the same keys that initData reads back. The token goes under "mToken", not
     * "mUserToken", and the last-user id is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mUserType", mUserType);
        outState.putString("mUserAndPwd", mUserAndPwd);
        outState.putString("mObjectId", mObjectId);
        outState.putSerializable("mCurUser", mCurUser);
        outState.putString("mUserID", mUserID);
        outState.putString("mToken", mUserToken);

        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up every home view once and wires its click handler. It also builds three detached
     * view trees: the fast-menu fan, the car-info page and the weather page, plus the listening
     * popup.
     */
    public void initViews() {
        setUpActionBar();

        mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.ptr_layout);
        // Every child of the layout can start a pull gesture. The listener is this activity, so a
        // pull calls onRefreshStarted.
        ActionBarPullToRefresh.from((Activity)mContext).allChildrenArePullable().listener(this)
            .setup(mPullToRefreshLayout);

        /** 快捷菜单 */
        mFastGroupView = (ViewGroup)mInflater.inflate(R.layout.layout_fastmenu, null);

        // Full-screen popup for the fast menu. Being focusable and outside-touchable lets a touch
        // outside it close it.
        mFastMenuPopWindow = new PopupWindow(mFastGroupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFastMenuPopWindow.setFocusable(true);
        mFastMenuPopWindow.setOutsideTouchable(true);

        mItemOnClickDispatcher = new ItemOnClickDispatcher(mContext);
        mFastMenuAnimUtil = new FastMenuAnimUtil(mContext, mFastGroupView, mItemOnClickDispatcher);

        // Looks up the same button that setUpActionBar just assigned, so the action bar's custom
        // view must already be set. The button is hidden, so toggleFastMenu is reached only if
        // something makes it visible.
        mFastmenuBtn = (ImageView)getActionBar().getCustomView().findViewById(R.id.menu_btn_fastmenu);
        mFastmenuBtn.setVisibility(View.GONE); // 隐藏快捷菜单
        mFastmenuBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFastMenu(v);
            }

        });

        mLoadingView = (LinearLayout)findViewById(R.id.ll_loading);
        // The drawable of iv_loading must be an AnimationDrawable. loadData starts it, and the
        // failure path and updateViewData stop it.
        mLoadingAnim = (AnimationDrawable)((ImageView)findViewById(R.id.iv_loading)).getDrawable();

        mHomeContent = (LinearLayout)findViewById(R.id.ll_home_content);
        mHomeTopVPager = (RelativeLayout)findViewById(R.id.rl_home_top_vPager);
        mViewPager = (ViewPager)findViewById(R.id.vPager);

        mMaintainClickArea = (RelativeLayout)findViewById(R.id.maintain_reminder_onclick_area);
        mMaintainBar = (RingProgressBar)findViewById(R.id.carservice_maintain_reminder_pbar);
        mMaintainTxt = (TextView)findViewById(R.id.carservice_maintain_reminder_val);
        mMaintainClickArea.setOnClickListener(this);

        tv_maintain_unit = (TextView)findViewById(R.id.tv_maintain_unit);

        mYearInspectClickArea = (RelativeLayout)findViewById(R.id.yearinspect_reminder_onclick_area);// 年检处理
        mYearInspectBar = (RingProgressBar)findViewById(R.id.carservice_yearinspect_reminder_pbar);// 年检处理
        mYearInspectTxt = (TextView)findViewById(R.id.carservice_yearinspect_reminder_val);// 年检天数处理
        mYearInspectClickArea.setOnClickListener(this);

        mInsuranceClickArea = (RelativeLayout)findViewById(R.id.insurance_reminder_onclick_area);// 保险处理
        mInsuranceBar = (RingProgressBar)findViewById(R.id.carservice_insurance_reminder_pbar);// 保险处理
        mInsuranceTxt = (TextView)findViewById(R.id.carservice_insurance_reminder_val);// 保险处理
        mInsuranceClickArea.setOnClickListener(this);

        mViolationClickArea = (RelativeLayout)findViewById(R.id.insurance_violation_onclick_area); // 违章处理
        mViolationBar = (RingProgressBar)findViewById(R.id.carservice_violation_reminder_pbar);// 违章处理
        mViolationIcon = (ImageView)findViewById(R.id.carservice_violation_icon); // 违章图标
        mViolationTxt = (TextView)findViewById(R.id.carservice_violation_reminder_val);// 违章天数处理
        mViolationUnit = (TextView)findViewById(R.id.carservice_violation_reminder_unit); // 违章单位
        mViolationClickArea.setOnClickListener(this);

        mNotificationBar = (TextView)findViewById(R.id.home_notice_bar_content);

        /** 车行三大块 */
        mLocServiceGoto = (LinearLayout)findViewById(R.id.ll_loc_service_into);// 定位服务到达
        mCarAddress = (TextView)findViewById(R.id.car_address_info);// 车的地址
        mLocServiceGoto.setOnClickListener(this);

        mTravelGoto = (LinearLayout)findViewById(R.id.ll_travel_into);// 行程到达
        mTravelInfo = (TextView)findViewById(R.id.travel_info);// 行程描述
        mTravelGoto.setOnClickListener(this);

        mCarConditionGoto = (LinearLayout)findViewById(R.id.ll_carcondition_into);// 车况到达
        mCarConditionInfo = (TextView)findViewById(R.id.carcondition_info);// 车况数量
        mCarConditionGoto.setOnClickListener(this);

        mDriveAnalyseGoto = (LinearLayout)findViewById(R.id.drive_analyse_into);// 驾驶行为到达
        mDriveAnalyseInfo = (TextView)findViewById(R.id.drive_analyse_info);// 驾驶行为数量
        mDriveAnalyseGoto.setOnClickListener(this);

        // 天气设备视图,作为滚动显示的第二页
        mWeatherView = mInflater.inflate(R.layout.home_weather_info, null);
        // This page is inflated once and reused by every loadViewPager call. Its fields stay valid
        // across refreshes.
        mWeaterDataArea = (LinearLayout)mWeatherView.findViewById(R.id.ll_weather);
        mWeatherIcon = (AsyncImageView)mWeatherView.findViewById(R.id.iv_weather_icon);
        mWeatherTemperature = (TextView)mWeatherView.findViewById(R.id.tv_temperature);
        mWeaterCity = (TextView)mWeatherView.findViewById(R.id.tv_city);
        mWeaterBasicInfo = (TextView)mWeatherView.findViewById(R.id.tv_weather_basic_info);
        mWeaterDate = (TextView)mWeatherView.findViewById(R.id.tv_date);
        mWeaterCarIndex = (TextView)mWeatherView.findViewById(R.id.tv_car_index);
        mWeaterDressAdvise = (TextView)mWeatherView.findViewById(R.id.tv_dress_advise);

        // 车辆信息视图,作为滚动显示的第一页
        mObjectView = mInflater.inflate(R.layout.home_car_info, null);
        // Also reused as page 0 of the pager. Tapping the logo reaches onClick's car_logo case.
        mCarLogo = (AsyncImageView)mObjectView.findViewById(R.id.car_logo);
        mCarLogo.setOnClickListener(this);

        mCarBrand = (TextView)mObjectView.findViewById(R.id.car_brand);
        mCarStatus = (TextView)mObjectView.findViewById(R.id.car_status);
        mCarName = (TextView)mObjectView.findViewById(R.id.object_name);
        mCarType = (TextView)mObjectView.findViewById(R.id.object_car_type);
        mCarModelYear = (TextView)mObjectView.findViewById(R.id.car_model_year);
        mCarMileage = (TextView)mObjectView.findViewById(R.id.object_mileage);
        mCarOil = (TextView)mObjectView.findViewById(R.id.object_oil);

        // 监听布局
        popJTview = mInflater.inflate(R.layout.dialog_listen, null);
        et_llknum = (EditText)popJTview.findViewById(R.id.et_llknum);
        btn_jiantingkai = (Button)popJTview.findViewById(R.id.btn_jiantingkai);
        iv_yclose = (ImageView)popJTview.findViewById(R.id.iv_yclose);

        // Popup width is the screen width minus 60 pixels and height is a fixed 400 pixels. For
        // example, a 1080-pixel-wide screen gives 1020 by 400.
        popJTWindow = new PopupWindow(popJTview, getWindowManager().getDefaultDisplay().getWidth() - 60, 400);
        popJTWindow.setAnimationStyle(R.style.MyPopwindowCenter);
        popJTWindow.setFocusable(true);
        popJTWindow.setOutsideTouchable(true);

        // Opening the side menu resets the user-center icon to the plain version, clearing the
        // unread marker that AyncGetTotalMessage may have set.
        getSlidingMenu().setOnOpenedListener(new OnOpenedListener() {

            @Override
            public void onOpened() {
                mUserCenterBtn.setImageResource(R.drawable.ic_action_person_center);// 还原个人中心图标

            }
        });

    }

    /**
     * 刷新首页数据
     */
    @Subcriber(tag = "refresh_home_page")
    private void refreshHomePageData(HomePageRefresh data) {
        // Invoked by EventBus for posts tagged "refresh_home_page". The payload is ignored, and
        // the page is reloaded for the current mObjectId.
        loadData();
    }

    /**
     * 加载首页数据
     */
    public void loadData() {
        // Success hands the raw text to parseResponseJson. Failure ends the loading and refresh
        // indicators and shows the network alert, while keeping whatever content was already
        // shown.
        TextHttpResponseHandler httpResponseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                parseResponseJson(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mLoadingAnim.stop();
                mLoadingView.setVisibility(View.GONE);
                MyAppMsg.showAlartMsg((Activity)mContext, R.string.network_error_tips);
                if (mPullToRefreshLayout.isRefreshing()) {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }
        };

        // Only when both the object id and the token are empty does this send the user to
        // LoginActivity and close this screen. If either one is present, the request goes ahead.
        if (StringUtils.isEmpty(mObjectId) && StringUtils.isEmpty(mUserToken)) {
            mToast.toastMsg(R.string.userinfo_error_relogin_tip);
            startActivity(new Intent(mContext, LoginActivity.class));
            ((Activity)mContext).finish();
            ((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
        } else {
            // First load only: hides the content and runs the loading animation until
            // updateViewData or a failure path hides it.
            if (isUpdateFirst) {
                mLoadingView.setVisibility(View.VISIBLE);
                mHomeContent.setVisibility(View.GONE);
                mLoadingAnim.start();
                isUpdateFirst = false;
            }
            // Set by refresh after a device switch, so the pull-to-refresh spinner shows while the
            // new device loads. It is cleared so a later plain reload does not show it.
            if (isObjectChanged) {
                mPullToRefreshLayout.setRefreshing(true);
                isObjectChanged = false;
            }
            // The reply is delivered to httpResponseHandler above. PosOnlineApp.pThis is the
            // application instance used as the context.
            OApiClient.getHomePageInfo(PosOnlineApp.pThis, mObjectId, mUserToken, httpResponseHandler);
        }
    }

    /**
     * 首页点击事件
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each tile case forwards either the whole mObjectInfo or selected fields of it to its
        // screen. mObjectInfo comes from the last successful parseResponseJson, and on first load
        // the content holding these areas is shown only after that parse.
        Intent forwardIntent = new Intent();
        switch (v.getId()) {
            case R.id.menu_btn_user_center:
                getSlidingMenu().showMenu();
                break;
            case R.id.ll_loc_service_into:
                forwardIntent.setClass(mContext, LocationServiceActivity.class);
                mBundle = new Bundle();
                mBundle.putSerializable("mObjectInfo", mObjectInfo);
                forwardIntent.putExtras(mBundle);
                startActivity(forwardIntent);
                break;

            case R.id.ll_travel_into:
                forwardIntent.setClass(mContext, TravelActivity.class);
                mBundle = new Bundle();
                mBundle.putSerializable("mObjectInfo", mObjectInfo);
                forwardIntent.putExtras(mBundle);
                startActivity(forwardIntent);
                break;

            case R.id.ll_carcondition_into:
                forwardIntent.setClass(mContext, CarConditionActivity.class);
                mBundle = new Bundle();
                mBundle.putSerializable("mObjectInfo", mObjectInfo);
                forwardIntent.putExtras(mBundle);
                startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_in_down, R.anim.slide_remain);
                break;
            case R.id.drive_analyse_into:
                forwardIntent.setClass(mContext, DriveAnalyseActivity.class);
                mBundle = new Bundle();
                mBundle.putSerializable("mObjectInfo", mObjectInfo);
                forwardIntent.putExtras(mBundle);
                startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_in_down, R.anim.slide_remain);
                break;
            // The reminder areas pass the device id plus dates or mileage taken from the current
            // mObjectInfo as separate extras, rather than the whole object.
            case R.id.insurance_reminder_onclick_area:
                forwardIntent.setClass(mContext, InsurenceActivity.class);
                forwardIntent.putExtra("mObjectId", mObjectId);
                forwardIntent.putExtra("mNextInsureDate", mObjectInfo.getNextInsureDate());
                forwardIntent.putExtra("mInsureCompanyName", mObjectInfo.getInsureCompanyName());

                mContext.startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.maintain_reminder_onclick_area:
                forwardIntent.setClass(mContext, MaintenanceActivity.class);
                forwardIntent.putExtra("mObjectId", mObjectId);
                forwardIntent.putExtra("mNextMaintainMileage", mObjectInfo.getNextMaintainMileage());
                forwardIntent.putExtra("mNextMaintainDate", mObjectInfo.getNextMaintainDate());

                mContext.startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.insurance_violation_onclick_area:
                forwardIntent.setClass(mContext, ViolationQueryActivity.class);
                forwardIntent.putExtra("mObjectId", mObjectInfo.getObjectid());
                forwardIntent.putExtra("mCarPlateCode", mObjectInfo.getCphm());
                forwardIntent.putExtra("mCarFrameCode", mObjectInfo.getCjh());
                forwardIntent.putExtra("mCarEngineCode", mObjectInfo.getFdjh());

                mContext.startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.yearinspect_reminder_onclick_area:
                forwardIntent.setClass(mContext, YearInspectActivity.class);
                forwardIntent.putExtra("mObjectId", mObjectId);
                forwardIntent.putExtra("mNextInspectDate", mObjectInfo.getNextInspecDate());
                mContext.startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.iv_yclose:
                if (popJTWindow.isShowing()) {
                    popJTWindow.dismiss();
                }
                break;
            case R.id.monitor:// 监听车况
                // If JT is "1", this sends JT=0. Otherwise it opens the number popup pre-filled
                // with the device SIM. In both cases control continues into the number check
                // below.
                if (mObject.JT.equals("1")) {
                    setThread = new SetThread(mObject.mObjectID, "JT", "0");
                    setThread.start();
                } else {
                    popJTWindow.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
                    et_llknum.setText(mObject.SIM);
                }
                // 不中断，继续执行下方的号码校验
            case R.id.btn_jiantingkai:
                // Rejects empty input and any length other than 11. For example, "1380013800" has
                // 10 characters and gets the length toast. The popup is dismissed only after the
                // check passes.
                if (et_llknum.getText().toString().equals("")) {
                    Utils.showToast("流量卡号码不能为空");
                } else if (et_llknum.getText().toString().length() != 11) {
                    Utils.showToast("请输入11位手机号码");
                } else {
                    if (popJTWindow.isShowing()) {
                        popJTWindow.dismiss();
                    }
                    if (mObject != null) {
                        // A different number is sent as a SIM command first; mSetHandler case 13
                        // stores it on success and then sends JT=1. If the number matches, JT=1 is
                        // sent directly.
                        if (!mObject.SIM.equals(et_llknum.getText().toString())) {
                            setThread = new SetThread(mObject.mObjectID, "SIM", et_llknum.getText().toString());
                            setThread.start();
                        } else {
                            setThread = new SetThread(mObject.mObjectID, "JT", "1");
                            setThread.start();
                        }
                    } else {
                        Utils.showToast(R.string.can_not_get_target_pos);
                    }
                }
                break;
            case R.id.car_logo:
                forwardIntent.setClass(mContext, CarManUpdateInfoActivity.class);
                mContext.startActivity(forwardIntent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_in_down, R.anim.slide_remain);
                break;
        }
    }

    /**
     * 解析首页数据
     */
    @SuppressLint("HandlerLeak")
    public void parseResponseJson(final String responseString) {
        // Built on the thread that calls this method. It receives what=1 with the parsed
        // ObjectInfo, or what=0 with an error text from the worker below.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    mObjectInfo = (ObjectInfo)msg.obj;

                    // 添加默认车牌号
                    ((MainActivity)mContext).setObjectName(mObjectInfo.getCphm());

                    // Clears queued AppMsg alerts, such as an earlier network-error alert, before
                    // showing fresh data.
                    AppMsg.cancelAll();
                    updateViewData(mObjectInfo);
                } else if (msg.what == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    mLoadingAnim.stop();
                    mLoadingView.setVisibility(View.GONE);
                    mToast.toastMsg(msg.obj.toString());
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshComplete();
                    }
                }
                return true;
            }
        });
        // ObjectInfo.parse runs off the main thread. A resultcode of 200 sends the "entity" value;
        // any other code sends "reason"; a null bundle or an AppException sends a fixed
        // server-error text, so the Handler always gets a message.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Bundle homeDataBundle = ObjectInfo.parse(responseString);
                    if (homeDataBundle != null) {
                        if (homeDataBundle.getInt("resultcode") == 200) {
                            msg.what = 1;
                            msg.obj = homeDataBundle.get("entity");
                        } else {
                            msg.what = 0;
                            msg.obj = homeDataBundle.get("reason");
                        }
                    } else {
                        msg.what = 0;
                        msg.obj = "服务器返回错误";
                    }
                    handler.sendMessage(msg);
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = 0;
                    msg.obj = "服务器返回错误";
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 更新视图数据
     *
     * @param homePageInfo
     */
    public void updateViewData(ObjectInfo homePageInfo) {
        // Fills the screen from one ObjectInfo in this order: pager, four reminder rings, tile
        // texts, car header, and finally showing content and ending the refresh. It then starts
        // the device-data preload and the version check, so both run after every successful load.
        int remainDays;
        int remainMileage;
        int progress;
        int color;

        loadViewPager(homePageInfo);

        // 更新 “保养” 剩余里程或者剩余天数
        String remainDaysStr = homePageInfo.getXcby();
        remainMileage = homePageInfo.getXcbykm();
        // If the remaining mileage is below the threshold, the maintenance ring counts kilometres
        // with the threshold as max. Otherwise it counts days out of 365. For example, threshold
        // 5000 and 1200 km remaining give a ring of 1200/5000 labelled "1200 km".
        mRamainMileageThreshold = homePageInfo.getBytl();
        if (remainMileage < mRamainMileageThreshold) {
            mMaintainBar.setMax(mRamainMileageThreshold);

            progress = remainMileage;
            color = getpBarColorByRemainMilage(mContext, progress, mRamainMileageThreshold);
            mMaintainBar.setRoundProgressColor(color);
            // Zero or negative mileage fills the ring completely. The colour helper returns red
            // for that case, giving a full red circle.
            if (progress <= 0) {
                mMaintainBar.setProgress(mRamainMileageThreshold);
            } else {
                mMaintainBar.setProgress(progress);
            }
            mMaintainBar.invalidate();
            mMaintainTxt.setTextColor(color);
            mMaintainTxt.setText(remainMileage + "");
            tv_maintain_unit.setText("km");
        } else {
            mMaintainBar.setMax(365);
            // The text "--" stands for no value. It gives a full red ring labelled "0" and leaves
            // the unit text as it was. Otherwise the days are parsed: 400 days shows "400" in
            // green with the ring capped at 365, and -5 days gives a full red ring.
            if (!remainDaysStr.contains("--")) {
                remainDays = Integer.parseInt(remainDaysStr);
                progress = remainDays > 365 ? 365 : remainDays;
                color = getpBarColorByRemainDays(mContext, remainDays);

                mMaintainBar.setRoundProgressColor(color);
                if (progress <= 0) {
                    mMaintainBar.setProgress(365);
                } else {
                    mMaintainBar.setProgress(progress);
                }
                mMaintainBar.invalidate();
                mMaintainTxt.setTextColor(color);
                mMaintainTxt.setText(String.valueOf(remainDays));
                tv_maintain_unit.setText("天");
            } else {
                mMaintainBar.setRoundProgressColor(getResources().getColor(R.color.progress_red));
                mMaintainBar.setProgress(365);
                mMaintainBar.invalidate();
                mMaintainTxt.setTextColor(getResources().getColor(R.color.progress_red));
                mMaintainTxt.setText("0");
            }
        }

        // 更新 “年检” 剩余天数
        String remainDaysStr1 = homePageInfo.getXcnj();
        // Same rules as the day-based maintenance ring, applied to the Xcnj value.
        if (!remainDaysStr1.contains("--")) {
            remainDays = Integer.parseInt(remainDaysStr1);
            progress = remainDays > 365 ? 365 : remainDays;
            color = getpBarColorByRemainDays(mContext, remainDays);

            mYearInspectBar.setRoundProgressColor(color);
            if (progress <= 0) {
                mYearInspectBar.setProgress(365);
            } else {
                mYearInspectBar.setProgress(progress);
            }
            mYearInspectBar.invalidate();
            mYearInspectTxt.setText(String.valueOf(remainDays));
            mYearInspectTxt.setTextColor(color);
        } else {
            mYearInspectBar.setProgress(365);
            mYearInspectBar.setRoundProgressColor(getResources().getColor(R.color.progress_red));
            mYearInspectBar.invalidate();
            mYearInspectTxt.setTextColor(getResources().getColor(R.color.progress_red));
            mYearInspectTxt.setText("0");
        }

        // 更新 “保险” 剩余天数
        String remainDaysStr2 = homePageInfo.getXcbx();
        // Same day rules for the Xcbx value, except that only negative values fill the ring. For
        // example, 0 days gives an empty ring coloured red by the helper.
        if (!remainDaysStr2.contains("--")) {
            remainDays = Integer.parseInt(remainDaysStr2);
            progress = remainDays > 365 ? 365 : remainDays;
            color = getpBarColorByRemainDays(mContext, remainDays);

            mInsuranceBar.setRoundProgressColor(color);
            // Negative days force a full ring. A value of 0 keeps progress 0.
            if (progress < 0) {
                mInsuranceBar.setProgress(365);
            } else {
                mInsuranceBar.setProgress(progress);
            }
            mInsuranceBar.invalidate();
            mInsuranceTxt.setTextColor(color);
            mInsuranceTxt.setText(String.valueOf(remainDays));
        } else {
            mInsuranceBar.setRoundProgressColor(getResources().getColor(R.color.progress_red));
            mInsuranceBar.setProgress(365);
            mInsuranceBar.invalidate();
            mInsuranceTxt.setTextColor(getResources().getColor(R.color.progress_red));
            mInsuranceTxt.setText("0");
        }

        // 更新 “违章” 条数
        String wzcxStr = homePageInfo.getWzcx();
        // The violation ring is always full, and only its colour and the labels change.
        mViolationBar.setProgress(365);
        if (!wzcxStr.contains("--")) {
            int wzcx = Integer.parseInt(wzcxStr);
            // -1 shows the icon and hides the count. 0 shows "0" in blue, and a positive count
            // such as 3 shows "3" in red. The "--" branch below shows the icon in blue.
            if (wzcx == -1) {
                mViolationIcon.setVisibility(View.VISIBLE);
                mViolationTxt.setVisibility(View.GONE);
                mViolationUnit.setVisibility(View.GONE);
            } else if (wzcx >= 0) {
                if (wzcx == 0) {
                    mViolationBar.setRoundProgressColor(getResources().getColor(R.color.progress_blue));
                    mViolationBar.invalidate();
                    mViolationTxt.setTextColor(getResources().getColor(R.color.progress_blue));
                    mViolationTxt.setVisibility(View.VISIBLE);
                } else if (wzcx > 0) {
                    mViolationBar.setRoundProgressColor(mContext.getResources().getColor(R.color.progress_red));
                    mViolationBar.invalidate();
                    mViolationTxt.setTextColor(getResources().getColor(R.color.progress_red));
                }
                mViolationTxt.setText(String.valueOf(wzcx));
                mViolationUnit.setVisibility(View.VISIBLE);
                mViolationIcon.setVisibility(View.GONE);
            }
        } else {
            mViolationBar.setRoundProgressColor(mContext.getResources().getColor(R.color.progress_blue));
            mViolationBar.invalidate();
            mViolationTxt.setTextColor(getResources().getColor(R.color.progress_blue));
            mViolationIcon.setVisibility(View.VISIBLE);
            mViolationTxt.setVisibility(View.GONE);
            mViolationUnit.setVisibility(View.GONE);
        }

        // 更新 “车行” 信息
        mCarAddress.setText(homePageInfo.getCurpos());// 车的地址信息
        mTravelInfo.setText(homePageInfo.getXc());// 行程信息
        mCarConditionInfo.setText(homePageInfo.getCk());// 车况信息
        mDriveAnalyseInfo.setText(homePageInfo.getJsfx());// 驾驶行为

        // 隐藏加载提示视图
        mLoadingAnim.stop();
        mLoadingView.setVisibility(View.GONE);

        mCarLogo.setImage(homePageInfo.getClbs(), R.drawable.img_holder, new RoundedRectangleBitmapDisplayer(5));
        mCarBrand.setText(homePageInfo.getClxl());
        mCarStatus.setText(homePageInfo.getStatus());

        int transType = homePageInfo.getTranstype();
        int alarmflag = homePageInfo.getAlarmflag();
        int acc = homePageInfo.getAcc();
        String status = homePageInfo.getStatus();
        mCarStatus.setText(status);
        mCarName.setText(homePageInfo.getCphm());

        // Status colour: transType 0 is grey. Otherwise a positive alarmflag is red, acc 1 is blue
        // and acc 0 is green. Any other acc keeps the previous colour.
        if (transType == 0) {
            mCarStatus.setTextColor(Color.parseColor("#7b7b7b")); // 离线
        } else {
            if (alarmflag > 0) {
                mCarStatus.setTextColor(Color.parseColor("#ff0000"));// 报警
            } else {// 在线
                if (acc == 1) {// ACC打开
                    mCarStatus.setTextColor(Color.parseColor("#2942c0"));
                } else if (acc == 0) {// ACC 关闭
                    mCarStatus.setTextColor(Color.parseColor("#82ff4b"));
                }
            }
        }

        mCarType.setText(homePageInfo.getClxh());
        mCarModelYear.setText(homePageInfo.getClnf());
        mCarMileage.setText(homePageInfo.getTotal_mil() + " km");
        mCarOil.setText(homePageInfo.getTotal_oil() + " L/100km");

        mHomeContent.setVisibility(View.VISIBLE);

        mPullToRefreshLayout.setRefreshComplete();

        /********************* 信息预加载******************************/
        LocationServiceActivity.mObject = new ObjectData();
        // Replaces the shared LocationServiceActivity.mObject with a fresh object for the current
        // device before the background update fills it. Other screens that read this static see
        // the new instance.
        LocationServiceActivity.mObject.mObjectID = mObjectId;
        updateObjectDataTask = new UpdateObjectDataTask();
        updateObjectDataTask.start();

        // --------- 获取当前版本号 ---- 检测更新--------------------------------------------
        current_version = Utils.getVersionName(mContext);
        // current_version must be set before checkUpdate, because mDownLoadHandler case 3 parses
        // it when the version reply arrives.
        checkUpdate();
    }

    /**
     * 装载滚动切换
     *
     * @param homePageInfo
     */
    public void loadViewPager(ObjectInfo homePageInfo) {
        // Builds a new page list on each call: the car page, the weather page, then one inflated
        // page per ad. For example, 2 ads give 4 pages, 4 indicator dots and countviewpager = 4.
        adList = homePageInfo.getAdvlist();
        int adCounts = adList.size();

        // 绑定数据
        ArrayList<View> pageViews = new ArrayList<View>();
        pageViews.add(mObjectView);
        pageViews.add(mWeatherView);
        for (int i = 0; i < adCounts; i++) {
            AdvInfo curAd = adList.get(i);
            View adView = mInflater.inflate(R.layout.home_ad_info, null);
            AsyncImageView adImgView = (AsyncImageView)adView.findViewById(R.id.ad_img);
            adImgView.setImage(curAd.getImgurl(), R.drawable.img_ooops, new RoundedRectangleBitmapDisplayer(0));
            adImgView.setScaleType(ScaleType.FIT_XY);
            pageViews.add(adView);
        }

        // Updated before the listener is attached, so onPageSelected always takes its modulus over
        // the current page count.
        countviewpager = pageViews.size();

        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(mContext, pageViews, homePageInfo);
        mViewPager.setAdapter(homePagerAdapter);

        // Looked up on each call and given the same count as the adapter, so there is one dot per
        // page.
        mPageIndicator = (FlipperIndicatorDotView)findViewById(R.id.vPager_Indicator);
        mPageIndicator.setCount(pageViews.size());
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Keeps the dot indicator on the selected page and decides how far a swipe may open the side
     * menu.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mPageIndicator.setSeletion(position);
            // Page 0 lets a swipe anywhere open the sliding menu. Other pages allow only an edge
            // swipe, so horizontal drags move the pager instead. For example, selecting page 2 of
            // 5 sets margin mode.
            position = position % countviewpager;
            currIndex = position;
            switch (position) {
                case 0:
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    break;
                default:
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    break;
            }
        }
    }

    /**
     * 根据剩余天数获取进度条颜色
     *
     * @param context
     * @param remainDays
     * @return
     */
    public int getpBarColorByRemainDays(Context context, int remainDays) {
        // Colour bands by days remaining: 0 or less is red, 1 to 29 is yellow, 30 to 364 is blue,
        // and 365 or more is green. For example, 15 gives yellow and 100 gives blue.
        int color = 0;
        if (remainDays <= 0) {
            color = context.getResources().getColor(R.color.progress_red);
        } else if (remainDays < 30 && remainDays > 0) {
            color = context.getResources().getColor(R.color.progress_yellow);
        } else if (remainDays >= 30 && remainDays < 365) {
            color = context.getResources().getColor(R.color.progress_blue);
        } else if (remainDays >= 365) {
            color = context.getResources().getColor(R.color.progress_green);
        }
        return color;
    }

    /** 里程阈值 **/
    private int mRamainMileageThreshold;

    /**
     * 根据剩余里程，获取进度条颜色
     *
     * @param context
     * @param remainMilage
     * @param mileageThreshold
     * @return
     */
    public int getpBarColorByRemainMilage(Context context, int remainMilage, int mileageThreshold) {
        // Colour bands are based on thirds of the threshold. With a threshold of 6000, 0 or less
        // is red, 1500 and 3000 are yellow, and 5000 is blue. updateViewData calls this only when
        // the remaining mileage is below the threshold.
        int color = 0;

        if (remainMilage <= 0) {
            color = context.getResources().getColor(R.color.progress_red);
        } else if (remainMilage > 0 && remainMilage < mileageThreshold / 3) {
            color = context.getResources().getColor(R.color.progress_yellow);
        } else if (remainMilage > mileageThreshold / 3 && remainMilage < mileageThreshold * 2 / 3) {
            color = context.getResources().getColor(R.color.progress_yellow);
        } else if (remainMilage > mileageThreshold * 2 / 3) {
            color = context.getResources().getColor(R.color.progress_blue);
        } else if (remainMilage >= mileageThreshold) {
            color = context.getResources().getColor(R.color.progress_green);
        }

        return color;
    }

    /**
     * Stores the fix for asyncGetWeather. A null location leaves the weather page unchanged.
     */
    private void getWeather(BDLocation location) {
        if (location != null) {
            myLocation = location;
            asyncGetWeather();
        }
    }

    /**
     * 获取天气信息
     */
    @SuppressLint("HandlerLeak")
    private void asyncGetWeather() {
        // The weather area stays hidden from request until a parsed Weather arrives. A missing
        // entity, a non-200 code or a transport failure keeps it hidden and shows a toast; an
        // AppException only prints its trace.
        TextHttpResponseHandler httpResponseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("responseString", responseString);
                    Bundle bundle = Weather.pearse(responseString);
                    if (bundle.getInt("resultcode") == 200) {
                        Weather weather = (Weather)bundle.get("entity");
                        if (weather != null) {
                            // The weather id picks an icon from assets through
                            // getImageFromAssetsFile.
                            mWeatherIcon.setImageBitmap(getImageFromAssetsFile(weather.getToday().getWeather_id()));
                            mWeatherTemperature.setText(weather.getToday().getTemperature());
                            mWeaterCity.setText(weather.getToday().getCity());
                            mWeaterBasicInfo.setText(weather.getToday().getWeather());
                            mWeaterDate.setText(weather.getToday().getDate_y() + " " + weather.getToday().getWeek());
                            mWeaterCarIndex.setText(weather.getToday().getWash_index() + "洗车");
                            mWeaterDressAdvise.setText(weather.getToday().getDressing_advice());

                            // Searched in the activity's view tree rather than in mWeatherView, so
                            // it can be null when that page is not attached. The null check covers
                            // this.
                            TextView pm25 = (TextView)findViewById(R.id.tv_weather_pm25);
                            if (pm25 != null) {
                                pm25.setText("PM2.5 " + weather.getToday().getPm25());// 空气质量
                            }
                            mWeaterDataArea.setVisibility(View.VISIBLE);
                        } else {
                            mWeaterDataArea.setVisibility(View.GONE);
                            mToast.toastMsg(R.string.get_weather_failed);
                        }
                    } else {
                        mWeaterDataArea.setVisibility(View.GONE);
                        mToast.toastMsg(R.string.get_weather_failed);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mWeaterDataArea.setVisibility(View.GONE);
                mToast.toastMsg(R.string.get_weather_failed);
            }
        };
        if (myLocation != null) {
            // 首先用请求位置获取定位位置
            double mLat = myLocation.getLatitude();
            // A live fix is used first. The request passes longitude before latitude.
            double mLng = myLocation.getLongitude();

            mWeaterDataArea.setVisibility(View.GONE);
            OApiClient.getWeather(PosOnlineApp.pThis, mUserToken, mLng, mLat, 0, httpResponseHandler);
            // 保存到本地
            if (mUserPref == null) {
                mUserPref = UserPref.getInstance();
            }

            // Saves this fix under "lastLat" and "lastLng" as the fallback for later runs without
            // a location.
            mUserPref.beginTransaction();
            mUserPref.setUserJpushInfo("lastLat", String.valueOf(mLat));
            mUserPref.setUserJpushInfo("lastLng", String.valueOf(mLng));
            mUserPref.commit();
        } else {
            // 再用上次保存的值，都还为空再认为获取定位失败
            if (mUserPref == null) {
                mUserPref = UserPref.getInstance();
            }
            // Falls back to the last saved coordinates. A value that does not parse as a double is
            // caught, and no weather request is sent.
            try {
                double mLat = Double.parseDouble(mUserPref.getUserJpushInfo("lastLat"));
                double mLng = Double.parseDouble(mUserPref.getUserJpushInfo("lastLng"));
                mWeaterDataArea.setVisibility(View.GONE);
                OApiClient.getWeather(PosOnlineApp.pThis, mUserToken, mLng, mLat, 0, httpResponseHandler);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Returns null if the asset cannot be opened or decoded, so the icon is then cleared.
     */
    private Bitmap getImageFromAssetsFile(String weatherIconFilename) {
        if (weatherIconFilename.equals("-1")) {
            weatherIconFilename = "00";
        }
        // For example, id "01" at 20:00 becomes "weather-icon/night/01.png". Id "-1" is first
        // mapped to "00".
        weatherIconFilename = "weather-icon/" + (isNight() ? "night/" : "day/") + weatherIconFilename + ".png";

        Bitmap bitmap;
        InputStream inputStream;
        AssetManager assetManager = getResources().getAssets();
        try {
            inputStream = assetManager.open(weatherIconFilename);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private boolean isNight() {
        boolean isNight = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        try {
            // Formatting the current time and parsing it back puts it on the same base day as the
            // 18:00:00 constant. The comparison then looks only at time of day: 18:30 is night,
            // while 06:00 and 17:59 are not.
            Date now = sdf.parse(sdf.format(new Date()));
            Date night = sdf.parse("18:00:00");
            if (now.after(night)) {
                isNight = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isNight;
    }

    /**
     * Set by refresh and cleared by loadData after it turns the refresh spinner on.
     */
    private boolean isObjectChanged = false;
    private boolean isFirstLoc = true;// 是否首次定位

    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 横线图片宽度

    private void initLocation() {
        // Location results reach this screen through handlerWeather registered with the
        // Application.
        PosOnlineApp.setHandler(handlerWeather);
        mLocClient = ((PosOnlineApp)((Activity)mContext).getApplication()).mLocClient;
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        // Requests GPS, a street address and bd09ll coordinates, with a fix every 60000 ms. A
        // first fix is also requested right away.
        option.setScanSpan(60 * 1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        isRequest = true;
        mLocClient.requestLocation();
    }

    /**
     * Accepts every message without acting on it. The 404 sent when push subscription fails ends
     * here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * Any message re-reads the Application's latest location and refreshes the weather.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerWeather = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (PosOnlineApp.myLocation != null) {
                getWeather(PosOnlineApp.myLocation);
            }
            return true;
        }
    });

    /**
     * Handles the server reply to the push subscription request. The reply is expected as
     * {"MG":[{"Status":[{"Result":..,"Reason":..}]}]}, and all fields are read from the first
     * array entries.
     */
    private TextHttpResponseHandler subJpushResponseHandler = new TextHttpResponseHandler() {
        public void onSuccess(int statusCode1, Header[] headers, String responseString) {
            // Dots are removed from the version name, so "1.2.1" becomes "121". The tag is the
            // shared prefix plus that number, and the alias is the prefix plus the user id.
            String appverWithoutPoint = Utils.getVersionName(mContext).replace(".", ""); // 去掉点号后的版本号,形如121或者114 不是1.2.1
            String jPushPreStr = mContext.getResources().getString(R.string.jpush_pre_str); // 推送统一前缀
            String alias = jPushPreStr + mUserID;
            String tag = jPushPreStr + appverWithoutPoint;

            GlobalLog.D("responseString=" + responseString);
            try {
                if (responseString != null && !responseString.equals("")) {
                    try {
                        JSONArray Mgarray = ((JSONObject)new JSONTokener(responseString.toString()).nextValue())
                            .getJSONArray("MG");
                        JSONObject Mgobject = (JSONObject)Mgarray.opt(0);
                        JSONObject StatusObject = (JSONObject)Mgobject.getJSONArray("Status").opt(0);

                        // A Result of "0" with the exact already-subscribed reason is treated as
                        // success. Any other "0" reason is only logged.
                        if (StatusObject.getString("Result").equals("0")) {
                            if (StatusObject.getString("Reason").equals("订阅信息请求无效,或许原先已经订阅过!")) {
                                if (alias.equals("") || tag.equals("")) {
                                    Log.e("激光推送注册", "推送注册失败");
                                } else {
                                    mUserPref.beginTransaction();
                                    mUserPref.setUserJpushInfo(mUserJpushKey, alias.concat("$").concat(tag));
                                    mUserPref.commit();

                                    reg2JPushSDK(alias, tag);
                                }
                            } else {
                                Log.e("激光推送注册", StatusObject.getString("Reason"));
                            }
                        } else {
                            // Caches "alias$tag" under mUserJpushKey so later launches skip the
                            // server call, then registers both with the JPush SDK.
                            if (!alias.equals("") && !tag.equals("")) { // 把用户ID和版本信息绑定
                                mUserPref.beginTransaction();
                                mUserPref.setUserJpushInfo(mUserJpushKey, alias.concat("$").concat(tag));
                                mUserPref.commit();

                                reg2JPushSDK(alias, tag);
                            } else {
                                Log.e("激光推送注册", "推送注册失败");
                            }
                        }
                    } catch (JSONException e) {
                        // 在此处捕获JSON解析的异常
                        e.printStackTrace();
                        Log.d("JPUSH注册", "JSON解析异常");
                    }
                } else {
                    Log.d("JPUSH注册", "服务器返回错误");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("JPUSH注册", "JSON转字符串异常");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Records the failure text and notifies mHandler, which takes no further action.
            errMsg = "无法连接服务器";
            mHandler.sendEmptyMessage(404);
        }
    };

    /**
     * Resumes a stopped push service, then either subscribes through the server when no cached
     * pair exists, or re-registers the cached alias and tag.
     */
    public void subMsgJpushToServer() {
        if (JPushInterface.isPushStopped(mContext)) {
            JPushInterface.resumePush(mContext);
        }

        mUserJpushKey = "JPush_" + mUserID;
        String userJPushRegInfo = mUserPref.getUserJpushInfo(mUserJpushKey);

        GlobalLog.D("userJPushRegInfo=" + userJPushRegInfo);
        if (StringUtils.isEmpty(userJPushRegInfo)) {
            OApiClient.regJPushSrvToServer(mContext, mCurUser.getUserName(), mCurUser.getPassword(),
                subJpushResponseHandler);
        } else {
            // The pattern escapes '$' because split takes a regular expression. For example,
            // "pA$p121" gives alias "pA" and tag "p121". Values cached by subJpushResponseHandler
            // always contain that separator.
            String[] jpushInfo = userJPushRegInfo.split("\\$");
            GlobalLog.D("jpushInfo.len=" + jpushInfo.length);

            mJpushAlias = jpushInfo[0];
            mJpushTag = jpushInfo[1];

            reg2JPushSDK(mJpushAlias, mJpushTag);
        }
    }

    /** 注册JPush */
    public void reg2JPushSDK(String alias, String tag) {
        // Registers one alias and a one-element tag set. A callback code of 0 means success and
        // also resumes push if it had stopped.
        Set<String> tagSet = new HashSet<String>();
        tagSet.add(tag);

        JPushInterface.setAliasAndTags(PosOnlineApp.pThis.getApplicationContext(), alias, tagSet,
            new TagAliasCallback() {

                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    if (code == 0) {
                        if (JPushInterface.isPushStopped(mContext)) {
                            JPushInterface.resumePush(mContext);
                        }
                        Log.d("JPUSH注册", "APP的JPUSH注册成功" + ", alias和tag分别为：" + alias + ", " + tags.iterator().next());
                    } else {
                        Log.d("JPUSH注册", "JPUSH注册异常 responseCode = " + code);
                    }
                }
            });
    }

    /**
     * Holds the most recently started command thread. Each new command replaces it.
     */
    private SetThread setThread;
    /**
     * Receives the progress and result messages of SetThread and of the command chains. The
     * progress dialog field is shared by all cases, so each result case dismisses whichever dialog
     * case 3 or another case last showed.
     */
    private Handler mSetHandler = new Handler(new Handler.Callback() {
            ProgressDialog progressDialog;

            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        break;
                    case 1:
                        // Cases 1, 3, 5 and 10 each replace the dialog field with a new dialog.
                        // Case 3 is sent at the start of every SetThread.
                        progressDialog = ProgressDialog.show(mContext, getResources()
                            .getString(R.string.please_hold_on), getResources()
                            .getString(R.string.getting_object_data), false, true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        break;
                    case 3:
                        progressDialog = ProgressDialog.show(mContext, "",
                            getResources().getString(R.string.doing_setting), false, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                        break;

                    case 6:
                        String loadFileSize = bundle.getString("size");
                        if (progressDialog != null) {
                            progressDialog.setMessage(getString(R.string.downloading_new_version) + "(" + loadFileSize
                                + "%)");
                        }
                        break;
                    case 9:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 10:
                        progressDialog = ProgressDialog.show(mContext, getString(R.string.tip),
                            getString(R.string.downloading_new_version), true, true);
                        break;
                    case 5:
                        progressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.unlocking),
                            false, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                        break;
                    case 11:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        bundle = msg.getData();
                        // Result "1" means the server accepted the command, and the toast wording
                        // follows mObject.close. Any other result shows the server's Reason.
                        if (bundle.getString("Result").equals("1")) {
                            if (mObject.close.equals("1")) {
                                Utils.showToast("短信通知已打开!");
                            } else {
                                Utils.showToast("短信通知已关闭!");
                            }
                        } else {
                            Utils.showToast(bundle.getString("Reason"));
                        }
                        break;
                    case 12:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        bundle = msg.getData();
                        // When AA succeeds, the chain continues by sending CLOSE=0, whose reply
                        // arrives as case 11.
                        if (bundle.getString("Result").equals("1")) {
                            setThread = new SetThread(mObject.mObjectID, "CLOSE", "0");
                            setThread.start();
                        } else {
                            Utils.showToast(bundle.getString("Reason"));
                        }
                        break;
                    case 13:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        bundle = msg.getData();
                        if (bundle.getString("Result").equals("1")) {
                            // The new SIM is stored locally only after the server accepts it, and
                            // listening is then enabled with JT=1, whose reply arrives as case 17.
                            mObject.SIM = et_llknum.getText().toString();
                            setThread = new SetThread(mObject.mObjectID, "JT", "1");
                            setThread.start();
                        } else {
                            Utils.showToast(bundle.getString("Reason"));
                        }
                        break;
                    case 17:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        bundle = msg.getData();
                        if (bundle.getString("Result").equals("1")) {// 向服务器发送指令成功
                            // The wording is chosen from mObject.JT as it stands when the reply
                            // arrives. JT "1" reads as listening closed.
                            if (mObject.JT.equals("1")) {
                                Utils.showToast("监听已关闭!");
                            } else {
                                Utils.showToast("监听已打开!");
                            }
                        } else {
                            Utils.showToast(bundle.getString("Reason"));
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    /**
     * 向设备下发设置指令，结果交给 mSetHandler 处理
     */
    private class SetThread extends Thread {
        /**
         * Command target, parameter name and value. The name both selects the server setting and
         * decides the result code posted in run.
         */
        String objectid;
        String pname;
        String pvalue;

        public SetThread(String objectid, String pname, String pvalue) {
            this.objectid = objectid;
            this.pname = pname;
            this.pvalue = pvalue;
        }

        /**
         * The "doing setting" dialog is posted before the blocking server call, so it appears
         * while the request is running.
         */
        public void run() {
            mSetHandler.sendEmptyMessage(3);

            Message msg = new Message();
            Bundle bundle;
            // Blocking network call made on this worker thread. Its Bundle becomes the data of the
            // result message.
            bundle = ObjectList.setOrder(objectid, pname, pvalue, isUserType);

            // Maps the parameter name to a result code. MG with a comma list whose first item is
            // "1" gives 4, with another first item gives 7, and with a single value gives 11. AA
            // gives 12, SIM 13, CLOSE 11 and JT 17. For example, ("MG", "1,5") gives 4, and any
            // other name leaves code 0.
            if (pname.equals("MG")) {
                String value[] = pvalue.split(",");
                if (value.length > 1) {
                    if (value[0].equals("1")) {
                        msg.what = 4;
                    } else {
                        msg.what = 7;
                    }
                } else {
                    msg.what = 11;
                }
            } else if (pname.equals("AA")) {
                msg.what = 12;
            } else if (pname.equals("SIM")) {
                msg.what = 13;
            } else if (pname.equals("CLOSE")) {
                msg.what = 11;
            } else if (pname.equals("JT")) {
                msg.what = 17;
            }

            msg.setData(bundle);
            mSetHandler.sendMessage(msg);
        }
    }

    /**
     * Written by AyncGetTotalMessage on its background thread and read in its onPostExecute.
     */
    public Bundle bundle = null;
    /**
     * Message filter sent with every unread-count request.
     */
    private String mAction = "unread";
    private BDLocation myLocation;

    /**
     * Stops location updates and signals any running download to end before unregistering the
     * listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLocClient != null) {
            mLocClient.stop();
        }
        ifTrue = false;
        // A count above 100 fails the download loop's count <= 100 test, so the loop ends after
        // its current chunk. The thread is also interrupted.
        count = 101;
        if (loadVersion != null) {
            loadVersion.interrupt();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That is caught, so teardown continues to the EventBus call.
        if (refreshReceiver != null) {
            try {
                unregisterReceiver(refreshReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /** 获取未读消息个数 */
    private class AyncGetTotalMessage extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fetches the unread count off the main thread. A null bundle or a Result of 0 yields
         * false, and the icon and badge are then left unchanged.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            bundle = ObjectList.getTotalMessageV4(mUserToken, mAction, mObjectId);
            // 获取数据失败
            return (bundle == null || bundle.getInt("Result", 0) == 0) ? false : true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                mUnreadMsgCount = (UnreadMsgCount)bundle.getSerializable("Entity");
                // Any non-zero total shows the badge icon, and zero restores the plain icon. The
                // same total goes to the side-menu counter.
                if (mUnreadMsgCount.getUnreadMsgTotalCount() != 0) {
                    mUserCenterBtn.setImageResource(R.drawable.ic_action_person_center_has_msg);
                } else {
                    mUserCenterBtn.setImageResource(R.drawable.ic_action_person_center);
                }
                // 设置侧边栏消息条目数
                setMsgCountTips(mUnreadMsgCount.getUnreadMsgTotalCount());
            }

        }
    }

    /**
     * Fills the shared LocationServiceActivity.mObject in the background. Callers replace that
     * object with one for the current device before starting it, except onRefreshStarted, which
     * reuses the existing one.
     */
    private class UpdateObjectDataTask extends Thread {
        @Override
        public void run() {
            UpdatePos.UpdataObjectData(LocationServiceActivity.mObject);
        }
    }

    // 产生载车图片的索引
    public static void initCarArray() {
        // Rows 0 to 9 take 40 consecutive resource ids starting at c00, and row 10 takes 4
        // starting at cc00. This relies on those drawable ids being consecutive. For example,
        // mCarIcon[1][2] is c00 + 6.
        int baseRes = R.drawable.c00;
        for (int i = 0; i < 11; i++) {
            if (i == 10) {
                int nitu = R.drawable.cc00;
                for (int j = 0; j < 4; j++) {
                    mCarIcon[i][j] = nitu++;
                }
            } else {
                for (int j = 0; j < 4; j++) {
                    mCarIcon[i][j] = baseRes++;
                }
            }
        }
    }

    /**
     * 配置ActionBar
     */
    private void setUpActionBar() {
        // Replaces the standard action bar with a full-width custom layout holding the fast-menu
        // and user-center buttons. Title, logo and home icon are turned off.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        View v =
            ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.actionbar_home_layout, null);
        // Assigned here from the custom view, before initViews looks the same button up again.
        mFastmenuBtn = (ImageView)v.findViewById(R.id.menu_btn_fastmenu);
        mUserCenterBtn = (ImageView)v.findViewById(R.id.menu_btn_user_center);

        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open fast menu, or else lets DoubleClickExitHelper decide, which exits on
        // a second press. Menu toggles the side menu. Every other key also returns true, so it is
        // consumed here and never passed to the base class.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /** 双击退出 */
            if (mFastMenuAnimUtil.isOpen) {// 如果快捷菜单对打开状态则关闭
                mFastMenuAnimUtil.close();
                mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
            } else {
                flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().showContent();
            } else {
                getSlidingMenu().showMenu();
            }
        }

        return flag;
    }

    /**
     * 获取消息提醒总数
     */
    public void regetMessageTotal() {
        // Only null is rejected. An empty id still starts the request.
        if (mObjectId != null) {
            ayncGetTotalMessage = new AyncGetTotalMessage();
            ayncGetTotalMessage.execute((Void)null);
        } else {
            Toast.makeText(mContext, "没有可用的设备信息!\n请选择一个可用设备或者更换登录帐号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下拉刷新
     *
     * @param view
     */
    @Override
    public void onRefreshStarted(View view) {// 同步刷新数据
        // A pull reloads the home data and unread count and refreshes the shared device object at
        // the same time. The pull indicator is cleared by updateViewData or by a failure path.
        loadData();
        regetMessageTotal();
        // 并且立刻刷新设备数据
        updateObjectDataTask = new UpdateObjectDataTask();
        updateObjectDataTask.start();
    }

    /**
     * 切换设备后刷新首页数据
     */
    public void refresh(String userObjectId) {
        // Switches to another device: the reload uses the new id with the spinner on, and the
        // shared device object and unread count are replaced. It is called from onActivityResult
        // and from refreshReceiver.
        mObjectId = userObjectId;
        isObjectChanged = true;

        loadData();

        LocationServiceActivity.mObject = new ObjectData();
        LocationServiceActivity.mObject.mObjectID = mObjectId;
        updateObjectDataTask = new UpdateObjectDataTask();
        updateObjectDataTask.start();
        regetMessageTotal();
    }

    /**
     * Actionbar快捷按钮点击事件处理
     *
     * @param v
     */
    private void toggleFastMenu(View v) {
        // Ignores taps while an open or close animation is running, so the popup and the menu
        // state cannot get out of step.
        if (mFastMenuAnimUtil != null && !mFastMenuAnimUtil.isDoingAnim) { // 动画不处于进行中状态,才能动画
            if (mFastMenuAnimUtil.isOpen) {
                mFastMenuAnimUtil.close();
                mFastMenuPopWindow.dismiss();// 关闭PopupWindow窗口

                mFastmenuBtn.startAnimation(createHintSwitchAnimation(false)); // 快捷菜单按钮箭头动画
            } else {
                // The popup is shown centred and then as a drop-down at the button, before the fan
                // animation opens.
                mFastMenuPopWindow.showAtLocation(mFastmenuBtn, Gravity.CENTER, 0, 0);
                mFastMenuPopWindow.showAsDropDown(mFastmenuBtn);
                mFastMenuAnimUtil.open();

                mFastmenuBtn.startAnimation(createHintSwitchAnimation(true)); // 快捷菜单按钮箭头动画
            }
        }
    }

    /**
     * 快捷菜单点击响应分发类实现
     */
    private class ItemOnClickDispatcher implements OnClickDispacher {
        /**
         * Every menu item, known or not, only plays the arrow's collapse animation. No action is
         * started from here.
         */
        @SuppressWarnings("unused")
        private Context context;

        public ItemOnClickDispatcher(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {

                case R.id.onekey_lockup: // 一键上锁
                    mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
                    break;
                case R.id.efence: // 电子围栏
                    mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
                    break;

                case R.id.monitor: // 实时监听
                    mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
                    break;

                case R.id.onekey_checkup: // 车辆体检
                    mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
                    break;
                case R.id.param_query: // 参数查询
                    mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
                    break;
                default:
                    mFastmenuBtn.startAnimation(createHintSwitchAnimation(false));
                    break;
            }
        }

    }

    /**
     * 箭头切换动画
     */
    private Animation createHintSwitchAnimation(boolean expanded) {
        // Expanding rotates the arrow from 90 to 45 degrees, and collapsing from 45 to 90, around
        // its centre over 400 ms. fillAfter keeps the end angle after the animation.
        Animation animation = new RotateAnimation(expanded ? 90 : 45, expanded ? 45 : 90, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK. A device change closes the side menu and reloads using the
        // object id now stored in preferences.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MSGCOUNT:// 刷新消息数
                    regetMessageTotal();
                    break;
                case REQUEST_OBJECT_LIST:// 返回刷新数据
                    getSlidingMenu().showContent();
                    refresh(mUserPref.getUserObjectid());
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Umeng analytics session start, paired with onPause.
        super.onResume();
        MobclickAgent.onResume(this);

        /* 注册刷新广播 */
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH);
        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED accepts the refresh action only from this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }
    }

    /** 收到刷新广播后重新加载当前设备数据 */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Reloads with the device id currently in preferences, not mObjectId, so a change made on
        // another screen is picked up.
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh(mUserPref.getUserObjectid());
        }
    };

    private boolean isLoaded = false; // 是否获取到新版本信息
    private String result = ""; // 版本检查返回信息
    private DecimalFormat df; // 下载百分比
    private String current_version; // 当前版本号
    private String[] versionInfo; // 升级包信息 0:版本号1:下载地址2:版本发布时间3:版本描述
    private String URL;
    /**
     * Completion flag handed to isInstall. onDestroy clears it.
     */
    boolean ifTrue = false; // 是否下载完成安装包
    String fileName; // 文件
    /**
     * Reset to 0 when a download starts. The download loop runs only while it is at most 100.
     */
    double count; // 下载进度条百分比控制

    // ------------------------------------------------------------------------------------------------------------
    // 版本更新有新版本时，提示更新
    // ------------------------------------------------------------------------------------------------------------
    private void douwnload() {
        // Starts the download only when external storage is mounted. Otherwise it shows a toast.
        if (ExistSDCard()) {
            loadVersion = new Thread(downloadRunnable);
            loadVersion.start(); // 线程启动
        } else {
            Toast.makeText(mContext, "未检测到sd卡，请插入sd卡后再进行更新", Toast.LENGTH_SHORT).show();
        }
    }

    // 后台检查版本更新，有版本更新时，提示用户下载
    private void checkUpdate() {
        // Runs after every successful home load, so the update prompt can appear more than once
        // per session.
        getSoftVersion = new GetSoftVersion();// 调接口获取版本信息
        getSoftVersion.start();
    }

    // 线程检测版本更新
    private class GetSoftVersion extends Thread {
        @Override
        public void run() {
            // Blocking version query on this thread. Its answer reaches the UI through
            // mDownLoadHandler.
            mDownLoadHandler.sendEmptyMessage(0);
            Bundle bundle = Network2.getSoftVersion(Network2.VersionType);
            if (bundle != null) {
                // A result such as "error:timeout" is reduced to "timeout" and toasted through
                // case 4. A result of "0" stores the reason without any message.
                if (bundle.getString("Result").startsWith("error:")) {
                    result = bundle.getString("Result").substring(6);
                    mDownLoadHandler.sendEmptyMessage(4);
                } else if (bundle.getString("Result").equals("0")) {
                    isLoaded = false;
                    result = bundle.getString("Reason");
                } else { // 获取到版本信息，提示更新
                    versionInfo = bundle.getStringArray("versionInfo");
                    // Any other result carries the version array, whose index 1 is the download
                    // address. Case 3 then compares version numbers.
                    URL = versionInfo[1];
                    mDownLoadHandler.sendEmptyMessage(3);
                    isLoaded = true;
                }
            }
        }
    }

    // 判断sd卡是否存在
    private boolean ExistSDCard() {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the download dialog, the update prompt, error toasts and percentage updates on the
     * main thread, for both GetSoftVersion and downloadRunnable.
     */
    private Handler mDownLoadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        mProgressDialog = ProgressDialog.show(mContext, "温馨提示", "正在下载新版...", false, true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        break;
                    case 3:
                        // Versions are compared as integers with the dots removed. For example,
                        // current "1.2.1" gives 121 and server "1.3.0" gives 130, so the dialog
                        // offers the update; equal or lower numbers show nothing.
                        int curVerNum = Integer.parseInt(current_version.replace(".", ""));
                        int targetVerNum = Integer.parseInt(versionInfo[0].replace(".", ""));
                        if (targetVerNum > curVerNum) { // 有新版本,提示更新
                            new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("最新版本号：" + versionInfo[0]
                                + "\n" + "发布时间：" + versionInfo[2] + "\n" + "新版特性：" + versionInfo[3])
                                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        douwnload();
                                    }
                                }).show();
                        }
                        break;
                    case 4:
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        String loadFileSize = msg.getData().getString("size");
                        if (mProgressDialog != null) {
                            mProgressDialog.setMessage("正在下载新版本..." + "(" + loadFileSize + "%)");
                        }
                        break;
                    case 8:
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    /**
     * Download thread started by douwnload and interrupted in onDestroy.
     */
    private Thread loadVersion;
    private File file; // 下载完成后的文件存放路径

    // 新版本下载
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Gives this worker thread a message queue so the Toast and the dialogs built in
            // isInstall can be created on it. Looper.loop in finally then keeps the thread alive
            // to serve them.
            Looper.prepare();
            mDownLoadHandler.sendEmptyMessage(2);
            ifTrue = false;
            df = new DecimalFormat("#.#");
            // For example, app name "X" and version "1.3.0" give "X_V1.3.0_<current millis>.apk".
            // The time part keeps each download under a new name.
            fileName =
                getString(com.rockerhieu.emojicon.R.string.app_name) + "_V" + versionInfo[0] + "_" + System.currentTimeMillis() + ".apk";
            // 创建下载目录
            File tmpFile = new File("//sdcard//" + getString(com.rockerhieu.emojicon.R.string.app_name) + "//download");
            // Creates only the last folder level. Its parent is the app folder that onCreate
            // creates.
            if (!tmpFile.exists()) {
                tmpFile.mkdir();
            }
            file = new File(tmpFile.getAbsolutePath() + "//" + fileName);

            URL url = null;
            try {
                url = new URL(URL);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    InputStream inputStream = conn.getInputStream();
                    // Total byte size from the server, used as the denominator for the percentage.
                    int length = conn.getContentLength();
                    int countLoadFile = 0;
                    int j = 0;
                    FileOutputStream fos = new FileOutputStream(file);
                    int numRead = 0;

                    byte[] buf = new byte[1024];

                    conn.connect();
                    count = 0;

                    // Any response code of 400 or above skips the copy loop. The code below still
                    // marks the download as finished.
                    if (conn.getResponseCode() >= 400) {
                        Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        // Copies up to 1024 bytes per read until read returns 0 or less, or until
                        // onDestroy sets count above 100.
                        while (count <= 100 && inputStream != null) {
                            numRead = inputStream.read(buf);
                            if (numRead <= 0) {
                                break;
                            } else {
                                fos.write(buf, 0, numRead);
                                countLoadFile += numRead;
                                j++;
                                // A progress message is sent every 100 reads, about every 100 KB
                                // when reads are full.
                                if (j == 100) {
                                    j = 0;
                                    Message msg = new Message();
                                    msg.what = 6;
                                    Bundle bundle = new Bundle();
                                    // For example, 102400 of 2000000 bytes is 5.12 percent, which
                                    // the "#.#" format shows as "5.1".
                                    float value = ((float)countLoadFile / (float)(length)) * 100;
                                    bundle.putString("size", df.format(value));
                                    msg.setData(bundle);
                                    mDownLoadHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                    conn.disconnect();
                    fos.close();
                    inputStream.close();
                    ifTrue = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ifTrue = false;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ifTrue = false;
            } finally {
                // Runs on success and on failure alike: the dialog is dismissed, then the outcome
                // is passed to isInstall.
                mDownLoadHandler.sendEmptyMessage(8);
                isInstall(ifTrue);
                Looper.loop();
            }
        }
    };

    @SuppressLint("ShowToast")
    private void isInstall(boolean isTrue) {
        // 判断下载的apk是否存在 如果不存在 提示重新下载 如果存在询问是否进行安装
        boolean verified = isTrue && isSignedLikeThisApp(file);
        // The install prompt appears only when the copy finished and the archive's package name
        // and signatures match this app. A failure notice is shown instead, unless the activity is
        // finishing.
        if (!((Activity)mContext).isFinishing() & verified) {
            new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("下载完成，已保存为" + file.getAbsolutePath() + "，是否安装?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The signature is checked again when the user confirms, right before the
                        // file is opened.
                        if (isSignedLikeThisApp(file)) {
                            openFile(file);
                        } else {
                            Toast.makeText(mContext, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        } else if (!((Activity)mContext).isFinishing()) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("下载失败，请重新下载")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        }
    }

    // 安装包须与当前应用包名及签名一致
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Requires a parsable archive with at least one signature, the same package name as
            // this app, and a signature array equal element by element to the installed one. Any
            // exception counts as a mismatch.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                && getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, own.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 打开下载到SD卡中的安装包
    public void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // Hands the file Uri to the system with the package-archive MIME type so an installer
        // opens it. The new-task flag allows starting it from any context.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Ends the Umeng analytics session started in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
