/*
 * Shows a vehicle's trip statistics for four periods (one day, a week, a month and the whole
 * history) on four ViewPager pages that all inflate the same layout, with tab labels and a sliding
 * cursor above them. Every fetch runs on a new GetTravelInfo thread that calls
 * ObjectList.GetTravelInfo with the stored credentials, the object id and start/end date strings.
 * That thread then posts to mHandler on the main thread: message 0 when the fetch begins, 1 with a
 * static reason on failure, and 2 with the reply Bundle on success. The handler writes the Bundle
 * into the widgets of the page that currIndex names, so currIndex decides both what is requested
 * and where the result is shown. The previous/next arrows step from the current period using dqr
 * for days, dqzindex (days back, in steps of 7) for weeks and dqyindex (months back) for months,
 * and they refuse to move past the present.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.pref.UserPref;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 行车状态
 */
public class TravelActivity extends BaseSlideBackActivity implements View.OnClickListener, OnRefreshListener {
    private Context mContext;
    /** 当日按钮 */
    private TextView btn_today;
    /** 本周按钮 */
    private TextView btn_bweek;
    /** 本月按钮 */
    private TextView btn_bmonth;
    /** 全部按钮 */
    private TextView btn_all;
    /** 行车记录----日期 */
    private TextView tv_timekd;
    /** 日期下一天按钮 */
    private TextView tv_xcjl_date_next;
    /** 日期上一天按钮 */
    private TextView tv_xcjl_date_previous;
    /** 行车记录----第一页里更多 */
    private static TextView tv_travel_records_into;
    /** 行车记录----第二页里更多 */
    private static TextView tv_wtravel_records_into;
    /** 行车记录----第三页里更多 */
    private static TextView tv_mtravel_records_into;
    /** 行车记录----第四页里更多 */
    private static TextView tv_atravel_records_into;
    /** 跳转的 */
    private Intent goIntent;
    /** 视图列表 */
    private List<View> views;
    /** 布局 */
    private ViewPager ck_vPager;
    /** 光标view */
    private ImageView iv_obdform_cursor;
    /** 移动距离 */
    private int offset = 0;
    /** 光标宽度 */
    private int bmpW;
    /** 当前页下标 */
    public static int currIndex;
    /** 布局加载器 */
    private LayoutInflater layoutInflater;
    /**
     * Vehicle details taken from the starting Intent or from the saved Bundle; getCphm() supplies
     * the action bar title and the extras for the chart and records screens, and getActivetime()
     * supplies the start shown on the all page.
     */
    private ObjectInfo mObjectInfo;
    // 车牌号的objectID
    private String mObjectId;
    /**
     * Credentials string passed to ObjectList.GetTravelInfo on every fetch, read from the
     * background thread; it is written back to the saved Bundle so a recreated activity keeps it.
     */
    private static String mUserAndPwd;
    private UserPref mUserPref;

    // 第1页
    private static TextView tv_travel_records;
    private static TextView tv_travel_mileage;
    private static TextView tv_travel_duration;
    private static TextView tv_travel_oil;
    private static TextView tv_travel_oil_cost;
    private static TextView tv_travel_oil_avg_cost;
    private static TextView tv_travel_avg_speed;
    private static TextView tv_travel_avg_oil;
    private static TextView tv_travel_overspeed_times;
    private static TextView tv_travel_decelerate_times;
    private static TextView tv_travel_accelerate_times;
    private static TextView tv_travel_stopaccon_times;

    // 第2页
    private static TextView tv_wtravel_records;
    private static TextView tv_wtravel_mileage;
    private static TextView tv_wtravel_duration;
    private static TextView tv_wtravel_oil;
    private static TextView tv_wtravel_oil_cost;
    private static TextView tv_wtravel_oil_avg_cost;
    private static TextView tv_wtravel_avg_speed;
    private static TextView tv_wtravel_avg_oil;
    private static TextView tv_wtravel_overspeed_times;
    private static TextView tv_wtravel_decelerate_times;
    private static TextView tv_wtravel_accelerate_times;
    private static TextView tv_wtravel_stopaccon_times;

    // 第3页
    private static TextView tv_mtravel_records;
    private static TextView tv_mtravel_mileage;
    private static TextView tv_mtravel_duration;
    private static TextView tv_mtravel_oil;
    private static TextView tv_mtravel_oil_cost;
    private static TextView tv_mtravel_oil_avg_cost;
    private static TextView tv_mtravel_avg_speed;
    private static TextView tv_mtravel_avg_oil;
    private static TextView tv_mtravel_overspeed_times;
    private static TextView tv_mtravel_decelerate_times;
    private static TextView tv_mtravel_accelerate_times;
    private static TextView tv_mtravel_stopaccon_times;

    // 第4页
    private static TextView tv_atravel_records;
    private static TextView tv_atravel_mileage;
    private static TextView tv_atravel_duration;
    private static TextView tv_atravel_oil;
    private static TextView tv_atravel_oil_cost;
    private static TextView tv_atravel_oil_avg_cost;
    private static TextView tv_atravel_avg_speed;
    private static TextView tv_atravel_avg_oil;
    private static TextView tv_atravel_overspeed_times;
    private static TextView tv_atravel_decelerate_times;
    private static TextView tv_atravel_accelerate_times;
    private static TextView tv_atravel_stopaccon_times;

    /**
     * Day formatter with the pattern yyyy-MM-dd, created in initData before the first updateTime
     * call; it is static because the static getWeekOne also formats with it.
     */
    private static SimpleDateFormat df;
    // 今天日期
    private static String thisday;
    /**
     * Day currently shown on the day page, as yyyy-MM-dd. It starts as today and is overwritten by
     * the fetch thread with the start date of each successful request made while currIndex is 0;
     * the previous/next day arrows step from it.
     */
    private static String dqr = "";
    /**
     * How many days the week page has been moved back from the current week, always a multiple of
     * 7: 0 is the current week, 7 the week before, 14 the one before that. Reselecting or
     * refreshing the week page resets it to 0.
     */
    private static int dqzindex = 0;

    /** 是否首次加载页面 */
    private boolean isFirstLoadPager = true;
    /** 取得当前时间 */
    private static int year;
    /**
     * Month from updateTime, 1-based (January is 1), unlike Calendar.MONTH; it is zero-padded for
     * the next-day check but used unpadded in month start dates such as year-3-1.
     */
    private static int month;
    private int day;

    /**
     * True only between onCreate's first fetch and its reply. While it is set, a success message
     * fills the day page whatever currIndex is, and a failure message clears it.
     */
    private static boolean isFirst = false;

    /**
     * One pull-to-refresh container per page, each set up with this activity as listener; the
     * handler turns on, stops or completes only the one that matches currIndex.
     */
    private PullToRefreshLayout mPullToRefreshLayout_today;
    private PullToRefreshLayout mPullToRefreshLayout_week;
    private PullToRefreshLayout mPullToRefreshLayout_month;
    private PullToRefreshLayout mPullToRefreshLayout_all;

    public static boolean isHasCheKuangLoad = false;
    /**
     * Holds the most recently started fetch thread. Each request creates a new thread and replaces
     * this reference, and earlier threads keep running and still post their replies.
     */
    private GetTravelInfo getTravelInfo;
    /**
     * Set when a fetch is started by the pull gesture, so the handler's start message leaves the
     * spinner alone instead of turning it on again; the handler clears it on the next message it
     * handles.
     */
    private boolean isOnRefresh = false;
    /**
     * Number of months the month page has been moved back from the current month; 0 means the
     * current month, requested from its 1st up to today.
     */
    private int dqyindex = 0;
    /**
     * Failure text copied from the reply's Reason entry by the fetch thread just before it posts
     * message 1, which shows it as a toast.
     */
    private static String reason;

    /**
     * initData runs before initViews because the action bar title built there reads mObjectInfo.
     * With a non-empty object id, this sets isFirst and requests today's figures, with both start
     * and end set to today; otherwise it only shows a toast and makes no request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        initData(savedInstanceState);
        initViews();
        // currIndex is static and so outlives any single instance; setting it to 0 matches the
        // pager's first page before any reply is routed by it.
        currIndex = 0;
        if (!mObjectId.equals("")) {
            isFirst = true;
            updateTime();
            getTravelInfo = new GetTravelInfo(mObjectId, thisday, thisday);
            getTravelInfo.start();
        } else {
            isFirst = false;
            Toast.makeText(this, "未能获取车辆信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the shared formatter and today's date before anything reads them. On recreation it
     * takes the object id, credentials and vehicle info from the saved Bundle; on a fresh start it
     * takes them from UserPref and the starting Intent.
     */
    private void initData(Bundle savedInstanceState) {
        mContext = this;
        mUserPref = UserPref.getInstance();
        isHasCheKuangLoad = true;
        // df must exist before updateTime runs, because updateTime formats today with it.
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        updateTime();
        // The day page starts at today, so the first previous-day tap asks for yesterday.
        dqr = thisday;
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString("mObjectId", "");
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mObjectInfo = (ObjectInfo) savedInstanceState.getSerializable("mObjectInfo");
        } else {
            mObjectId = mUserPref.getUserObjectid();
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra("mObjectInfo");
        }
    }

    /**
     * Saves the same three keys that initData reads back, so a recreated activity requests data
     * for the same vehicle with the same credentials.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mObjectId", mObjectId);
        outState.putString("mUserAndPwd", mUserAndPwd);
        outState.putSerializable("mObjectInfo", mObjectInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes today's string and the year/month/day fields from the clock. Callers run it before
     * building a request or a bounds check, so a screen left open past midnight uses the new date.
     */
    private void updateTime() {
        Date date = new Date();
        thisday = df.format(date);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /** 控件初始化 */
    private void initViews() {
        // The cursor is set up before the page listener is built, because MyOnPageChangeListener
        // computes its step width from offset and bmpW when it is constructed.
        setupActionBar();
        btn_today = (TextView) findViewById(R.id.tv_btn_today);
        btn_bweek = (TextView) findViewById(R.id.tv_btn_week);
        btn_bmonth = (TextView) findViewById(R.id.tv_btn_month);
        btn_all = (TextView) findViewById(R.id.tv_btn_all);
        tv_timekd = (TextView) findViewById(R.id.tv_xcjl_date);
        tv_xcjl_date_previous = (TextView) findViewById(R.id.tv_xcjl_date_previous);
        tv_xcjl_date_next = (TextView) findViewById(R.id.tv_xcjl_date_next);
        ck_vPager = (ViewPager) findViewById(R.id.xchz_vPager);
        iv_obdform_cursor = (ImageView) findViewById(R.id.iv_obdform_cursor);
        InitCursorImageView();

        // 四个页卡使用同一个布局
        views = new ArrayList<View>();
        // All four pages inflate travel_info_item, so their child views share IDs. Each page's
        // widgets are therefore looked up on that page's own root view, never through the
        // activity.
        layoutInflater = getLayoutInflater();
        View view1 = layoutInflater.inflate(R.layout.travel_info_item, null);
        View view2 = layoutInflater.inflate(R.layout.travel_info_item, null);
        View view3 = layoutInflater.inflate(R.layout.travel_info_item, null);
        View view4 = layoutInflater.inflate(R.layout.travel_info_item, null);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        ck_vPager.setAdapter(new MyPagerAdapter(views));
        ck_vPager.setCurrentItem(0);
        ck_vPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Each page gets its own pull-to-refresh setup with this activity as listener, so
        // onRefreshStarted runs for all four pages and uses currIndex to decide what to reload.
        mPullToRefreshLayout_today = (PullToRefreshLayout) view1.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout_today);

        tv_travel_records = (TextView) view1.findViewById(R.id.tv_travel_num_val);
        tv_travel_mileage = (TextView) view1.findViewById(R.id.tv_travel_mile_val);
        tv_travel_duration = (TextView) view1.findViewById(R.id.tv_travel_time_val);
        tv_travel_oil = (TextView) view1.findViewById(R.id.tv_travel_oil_val);
        tv_travel_oil_cost = (TextView) view1.findViewById(R.id.tv_travel_oil_cost_val);
        tv_travel_oil_avg_cost = (TextView) view1.findViewById(R.id.tv_travel_oil_avg_cost_val);
        tv_travel_avg_speed = (TextView) view1.findViewById(R.id.tv_travel_avg_speed_val);
        tv_travel_avg_oil = (TextView) view1.findViewById(R.id.tv_travel_avg_oil_val);
        tv_travel_overspeed_times = (TextView) view1.findViewById(R.id.tv_travel_cnt_overspeed_val);
        tv_travel_decelerate_times = (TextView) view1.findViewById(R.id.tv_travel_cnt_decelerate_val);
        tv_travel_accelerate_times = (TextView) view1.findViewById(R.id.tv_travel_cnt_accelerate_val);
        tv_travel_stopaccon_times = (TextView) view1.findViewById(R.id.tv_travel_cnt_stopaccon_val);
        tv_travel_records_into = (TextView) view1.findViewById(R.id.tv_travel_records_into);

        mPullToRefreshLayout_week = (PullToRefreshLayout) view2.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout_week);

        tv_wtravel_records = (TextView) view2.findViewById(R.id.tv_travel_num_val);
        tv_wtravel_mileage = (TextView) view2.findViewById(R.id.tv_travel_mile_val);
        tv_wtravel_duration = (TextView) view2.findViewById(R.id.tv_travel_time_val);
        tv_wtravel_oil = (TextView) view2.findViewById(R.id.tv_travel_oil_val);
        tv_wtravel_oil_cost = (TextView) view2.findViewById(R.id.tv_travel_oil_cost_val);
        tv_wtravel_oil_avg_cost = (TextView) view2.findViewById(R.id.tv_travel_oil_avg_cost_val);
        tv_wtravel_avg_speed = (TextView) view2.findViewById(R.id.tv_travel_avg_speed_val);
        tv_wtravel_avg_oil = (TextView) view2.findViewById(R.id.tv_travel_avg_oil_val);
        tv_wtravel_overspeed_times = (TextView) view2.findViewById(R.id.tv_travel_cnt_overspeed_val);
        tv_wtravel_decelerate_times = (TextView) view2.findViewById(R.id.tv_travel_cnt_decelerate_val);
        tv_wtravel_accelerate_times = (TextView) view2.findViewById(R.id.tv_travel_cnt_accelerate_val);
        tv_wtravel_stopaccon_times = (TextView) view2.findViewById(R.id.tv_travel_cnt_stopaccon_val);
        tv_wtravel_records_into = (TextView) view2.findViewById(R.id.tv_travel_records_into);

        mPullToRefreshLayout_month = (PullToRefreshLayout) view3.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout_month);

        tv_mtravel_records = (TextView) view3.findViewById(R.id.tv_travel_num_val);
        tv_mtravel_mileage = (TextView) view3.findViewById(R.id.tv_travel_mile_val);
        tv_mtravel_duration = (TextView) view3.findViewById(R.id.tv_travel_time_val);
        tv_mtravel_oil = (TextView) view3.findViewById(R.id.tv_travel_oil_val);
        tv_mtravel_oil_cost = (TextView) view3.findViewById(R.id.tv_travel_oil_cost_val);
        tv_mtravel_oil_avg_cost = (TextView) view3.findViewById(R.id.tv_travel_oil_avg_cost_val);
        tv_mtravel_avg_speed = (TextView) view3.findViewById(R.id.tv_travel_avg_speed_val);
        tv_mtravel_avg_oil = (TextView) view3.findViewById(R.id.tv_travel_avg_oil_val);
        tv_mtravel_overspeed_times = (TextView) view3.findViewById(R.id.tv_travel_cnt_overspeed_val);
        tv_mtravel_decelerate_times = (TextView) view3.findViewById(R.id.tv_travel_cnt_decelerate_val);
        tv_mtravel_accelerate_times = (TextView) view3.findViewById(R.id.tv_travel_cnt_accelerate_val);
        tv_mtravel_stopaccon_times = (TextView) view3.findViewById(R.id.tv_travel_cnt_stopaccon_val);
        tv_mtravel_records_into = (TextView) view3.findViewById(R.id.tv_travel_records_into);

        mPullToRefreshLayout_all = (PullToRefreshLayout) view4.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout_all);

        tv_atravel_records = (TextView) view4.findViewById(R.id.tv_travel_num_val);
        tv_atravel_mileage = (TextView) view4.findViewById(R.id.tv_travel_mile_val);
        tv_atravel_duration = (TextView) view4.findViewById(R.id.tv_travel_time_val);
        tv_atravel_oil = (TextView) view4.findViewById(R.id.tv_travel_oil_val);
        tv_atravel_oil_cost = (TextView) view4.findViewById(R.id.tv_travel_oil_cost_val);
        tv_atravel_oil_avg_cost = (TextView) view4.findViewById(R.id.tv_travel_oil_avg_cost_val);
        tv_atravel_avg_speed = (TextView) view4.findViewById(R.id.tv_travel_avg_speed_val);
        tv_atravel_avg_oil = (TextView) view4.findViewById(R.id.tv_travel_avg_oil_val);
        tv_atravel_overspeed_times = (TextView) view4.findViewById(R.id.tv_travel_cnt_overspeed_val);
        tv_atravel_decelerate_times = (TextView) view4.findViewById(R.id.tv_travel_cnt_decelerate_val);
        tv_atravel_accelerate_times = (TextView) view4.findViewById(R.id.tv_travel_cnt_accelerate_val);
        tv_atravel_stopaccon_times = (TextView) view4.findViewById(R.id.tv_travel_cnt_stopaccon_val);
        tv_atravel_records_into = (TextView) view4.findViewById(R.id.tv_travel_records_into);

        // The four "more" links all carry the ID tv_travel_records_into, so one onClick case
        // handles a tap on any of them.
        btn_today.setOnClickListener(this);
        btn_bweek.setOnClickListener(this);
        btn_bmonth.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        tv_xcjl_date_previous.setOnClickListener(this);
        tv_xcjl_date_next.setOnClickListener(this);
        tv_timekd.setOnClickListener(this);
        tv_travel_records_into.setOnClickListener(this);
        tv_wtravel_records_into.setOnClickListener(this);
        tv_mtravel_records_into.setOnClickListener(this);
        tv_atravel_records_into.setOnClickListener(this);
    }

    /**
     * Replaces the action bar content with a custom view that holds the plate text from
     * mObjectInfo as title and a right-hand button labelled for charts; it must run after initData
     * has set mObjectInfo.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

        TextView tv_ab_title = (TextView) v.findViewById(R.id.ab_title);
        tv_ab_title.setText("行程 - " + mObjectInfo.getCphm());

        TextView ab_menu_right_btn = (TextView) v.findViewById(R.id.ab_menu_right_btn);
        ab_menu_right_btn.setText("图表");
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    /** 初始化动画 */
    private void InitCursorImageView() {
        // Centres the cursor image inside the first quarter of the screen width. For a
        // 1080-pixel-wide screen and a 120-pixel bitmap, each tab is 270 pixels wide and offset is
        // (270 - 120) / 2 = 75. The image matrix sets this starting position, and later moves are
        // added on top by translate animations.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.lovecarhudong_bg).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (screenW / 4 - bmpW) / (2);// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        iv_obdform_cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /** 添加滑动绑定数据 */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Serves the four prebuilt page views by position. Each view is returned as its own page
         * key, which isViewFromObject checks by identity.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Detaches the page view from the pager; the view stays in mListViews and instantiateItem
         * adds it back later.
         */
        @Override
        public void destroyItem(View parent, int pos, Object obj) {
            ((ViewPager) parent).removeView(mListViews.get(pos));

        }

        @Override
        public void finishUpdate(View parent) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Before any tab tap (isFirstLoadPager true), the page is simply added. After a tap, it is
         * first removed and then added at index 0, so a view still attached from earlier is not
         * added twice, which addView rejects by throwing. Any exception is printed and the view is
         * still returned as the key.
         */
        @Override
        public Object instantiateItem(View parent, int pos) {
            if (mListViews.size() < pos) {// 防止下标越界
                return null;
            }
            try {
                if (!isFirstLoadPager) {
                    ((ViewPager) parent).removeView(mListViews.get(pos));
                    ((ViewPager) parent).addView(mListViews.get(pos), 0);
                } else {
                    ((ViewPager) parent).addView(mListViews.get(pos), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mListViews.get(pos);
        }

        /**
         * Matches because instantiateItem returns the page view itself as the key object.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Nothing is saved; initViews rebuilds all four pages when the activity is recreated.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View parent) {
        }
    }

    /** 页卡切换 */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Width of one tab step, about a quarter of the screen width: with offset 75 and bmpW 120
         * it is 75 * 2 + 120 = 270. It is computed once, when the listener is created after
         * InitCursorImageView.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Slides the cursor to the new tab, highlights its label and requests that page's current
         * period: page 0 asks for today only, page 1 from getWeekOne to today, page 2 from the 1st
         * of this month, and page 3 from a fixed early date to today.
         */
        @Override
        public void onPageSelected(int index) {
            Animation animation = null;
            // Both ends are offsets from the cursor's laid-out place. Going from page 0 to page 2
            // with a 270-pixel step animates x from 0 to 540, and fillAfter keeps the cursor
            // there.
            animation = new TranslateAnimation(one * currIndex, one * index, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(400);
            iv_obdform_cursor.startAnimation(animation);
            // currIndex must change before changTextColor and the request below, because the
            // handler and setTime route each reply by it.
            currIndex = index;
            changTextColor(currIndex);
            if (currIndex == 0) {
                if (mObjectId == null) {
                    Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
                } else {
                    updateTime();
                    tv_xcjl_date_next.setVisibility(View.VISIBLE);
                    tv_xcjl_date_previous.setVisibility(View.VISIBLE);
                    getTravelInfo = new GetTravelInfo(mObjectId, thisday, thisday);
                    getTravelInfo.start();
                }
            } else if (currIndex == 1) {
                if (mObjectId == null) {
                    Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
                } else {
                    // Selecting the week page always returns it to the current week, so the
                    // back-step counter starts again at 0.
                    dqzindex = 0;
                    updateTime();
                    tv_xcjl_date_next.setVisibility(View.VISIBLE);
                    tv_xcjl_date_previous.setVisibility(View.VISIBLE);
                    getTravelInfo = new GetTravelInfo(mObjectId, getWeekOne(), thisday);
                    getTravelInfo.start();
                }
            } else if (currIndex == 2) {
                if (mObjectId == null) {
                    Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
                } else {
                    dqyindex = 0;
                    updateTime();
                    tv_xcjl_date_next.setVisibility(View.VISIBLE);
                    tv_xcjl_date_previous.setVisibility(View.VISIBLE);
                    // The month page starts at the 1st of the current month; the month is not
                    // zero-padded, so month 3 gives year-3-1.
                    getTravelInfo = new GetTravelInfo(mObjectId, year + "-" + month + "-1", thisday);
                    getTravelInfo.start();
                }
            } else if (currIndex == 3) {
                if (mObjectId == null) {
                    Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
                } else {
                    // The all page has no earlier or later period to step to, so both arrows are
                    // hidden.
                    tv_xcjl_date_next.setVisibility(View.GONE);
                    tv_xcjl_date_previous.setVisibility(View.GONE);
                    dqyindex = 0;
                    updateTime();
                    // A fixed early start date makes this request cover the whole history up to
                    // today.
                    getTravelInfo = new GetTravelInfo(mObjectId, "2001" + "-01-01", thisday);
                    getTravelInfo.start();
                }
            }

        }
    }

    /**
     * Returns the Sunday that starts the current week, because Calendar counts Sunday as day 1. On
     * a Sunday mondayPlus is 0 and today is returned; on a Wednesday (day 4) it is 1 - 4 = -3,
     * three days back.
     */
    private static String getWeekOne() {
        Calendar cd = Calendar.getInstance();
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        int mondayPlus;
        if (dayOfWeek == 1) {
            mondayPlus = 0;
        } else {
            mondayPlus = 1 - dayOfWeek;
        }

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        Date monday = currentDate.getTime();

        String preMonday = df.format(monday);
        return preMonday;
    }

    /** 更换文本TextView的颜色 */
    private void changTextColor(int index) {
        // Marks the selected tab in blue with fake bold text and resets the other three to gray;
        // an index outside 0–3 changes nothing.
        switch (index) {
        case 0:
            btn_today.setTextColor(Color.parseColor("#0086ee"));
            btn_today.getPaint().setFakeBoldText(true);
            btn_bweek.setTextColor(Color.parseColor("#828282"));
            btn_bweek.getPaint().setFakeBoldText(false);
            btn_bmonth.setTextColor(Color.parseColor("#828282"));
            btn_bmonth.getPaint().setFakeBoldText(false);
            btn_all.setTextColor(Color.parseColor("#828282"));
            btn_all.getPaint().setFakeBoldText(false);
            break;
        case 1:
            btn_bweek.setTextColor(Color.parseColor("#0086ee"));
            btn_bweek.getPaint().setFakeBoldText(true);
            btn_today.setTextColor(Color.parseColor("#828282"));
            btn_today.getPaint().setFakeBoldText(false);
            btn_bmonth.setTextColor(Color.parseColor("#828282"));
            btn_bmonth.getPaint().setFakeBoldText(false);
            btn_all.setTextColor(Color.parseColor("#828282"));
            btn_all.getPaint().setFakeBoldText(false);
            break;
        case 2:
            btn_bmonth.setTextColor(Color.parseColor("#0086ee"));
            btn_bmonth.getPaint().setFakeBoldText(true);
            btn_bweek.setTextColor(Color.parseColor("#828282"));
            btn_bweek.getPaint().setFakeBoldText(false);
            btn_today.setTextColor(Color.parseColor("#828282"));
            btn_today.getPaint().setFakeBoldText(false);
            btn_all.setTextColor(Color.parseColor("#828282"));
            btn_all.getPaint().setFakeBoldText(false);
            break;
        case 3:
            btn_all.setTextColor(Color.parseColor("#0086ee"));
            btn_all.getPaint().setFakeBoldText(true);
            btn_bweek.setTextColor(Color.parseColor("#828282"));
            btn_bweek.getPaint().setFakeBoldText(false);
            btn_bmonth.setTextColor(Color.parseColor("#828282"));
            btn_bmonth.getPaint().setFakeBoldText(false);
            btn_today.setTextColor(Color.parseColor("#828282"));
            btn_today.getPaint().setFakeBoldText(false);
            break;
        default:
            break;
        }
    }

    /** 显示查询的时间段 */
    private void setTime(Bundle msgdata) {
        // Writes the period of a successful reply into the date label, in a form that depends on
        // the current page. Only the text before the first space of stime and etime is used, and
        // each part must split into at least three dash-separated pieces, or the label keeps its
        // old text.
        if (msgdata != null) {
            if (msgdata.get("stime") != null) {
                // Day page: the label shows only the start date, rebuilt from its three pieces.
                if (currIndex % 4 == 0) {// 当天
                    String alltime = msgdata.get("stime").toString();
                    String[] stime = alltime.split(" ");
                    if (stime.length > 0) {
                        String[] nyr = stime[0].split("-");
                        if (nyr.length > 2) {
                            tv_timekd.setText(new StringBuilder().append(nyr[0]).append("-").append(nyr[1]).append("-")
                                    .append(nyr[2]).toString());
                        }
                    }
                } else if (currIndex % 4 == 1) {// 本周
                    // Week page: the label shows start~end, and it is set only once the end date
                    // has three pieces, so a malformed end leaves the old text.
                    String alls = msgdata.get("stime").toString();
                    String alle = msgdata.get("etime").toString();
                    String[] stime = alls.split(" ");
                    String[] etime = alle.split(" ");
                    String timekd = "";
                    if (stime.length > 0) {
                        String[] nyr = stime[0].split("-");
                        if (nyr.length > 2) {
                            timekd = new StringBuilder().append(nyr[0]).append("-").append(nyr[1]).append("-")
                                    .append(nyr[2]).toString();
                        }
                    }
                    if (etime.length > 0) {
                        String[] nyr = etime[0].split("-");
                        if (nyr.length > 2) {
                            timekd = new StringBuilder().append(timekd).append("~").append(nyr[0]).append("-")
                                    .append(nyr[1]).append("-").append(nyr[2]).toString();
                            tv_timekd.setText(timekd);
                        }
                    }
                } else if (currIndex % 4 == 2) {// 本月
                    String alls = msgdata.get("stime").toString();
                    String alle = msgdata.get("etime").toString();
                    String[] stime = alls.split(" ");
                    String[] etime = alle.split(" ");
                    String timekd = "";
                    if (stime.length > 0) {
                        String[] nyr = stime[0].split("-");
                        if (nyr.length > 2) {
                            timekd = new StringBuilder().append(nyr[0]).append("-").append(nyr[1]).append("-")
                                    .append(nyr[2]).toString();
                        }
                    }
                    if (etime.length > 0) {
                        String[] nyr = etime[0].split("-");
                        if (nyr.length > 2) {
                            // Only the day piece of the end date is appended, so a range from the
                            // 1st to the 15th reads start~15.
                            timekd = new StringBuilder().append(timekd).append("~").append(nyr[2]).toString();
                            tv_timekd.setText(timekd);
                        }
                    }
                } else if (currIndex % 4 == 3) {// 全部
                    // etime is parsed only to check that it has three pieces; the label shows the
                    // vehicle's getActivetime() followed by a fixed suffix meaning up to now.
                    String alle = msgdata.get("etime").toString();
                    String[] etime = alle.split(" ");
                    String timekd = "";
                    if (etime.length > 0) {
                        String[] nyr = etime[0].split("-");
                        if (nyr.length > 2) {
                            timekd = new StringBuilder().append(timekd).append(mObjectInfo.getActivetime())
                                    .append("~至今").toString();
                            tv_timekd.setText(timekd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles every tap by view ID. The four tab labels only switch pages, and onPageSelected then
     * makes the request. The arrows and the date label act according to currIndex.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Closes the activity when a view with this ID reaches this listener.
        case R.id.ab_menu_left_btn:
            finish();
            break;
        // Opens the chart screen with the plate text and the object id as extras; this reads
        // mObjectInfo, so mObjectInfo must be set.
        case R.id.ab_menu_right_btn:
            if (mObjectId != null) {
                Intent intent = new Intent();
                intent.setClass(mContext, TravelChartActivity.class);
                intent.putExtra("ObjectName", mObjectInfo.getCphm());
                intent.putExtra("ObjectId", mObjectId);
                startActivity(intent);
            } else {
                Toast.makeText(this, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.tv_btn_today:// 当日
            // Clearing isFirstLoadPager makes instantiateItem remove a page view before re-adding
            // it from now on.
            isFirstLoadPager = false;
            tv_xcjl_date_next.setVisibility(View.VISIBLE);
            tv_xcjl_date_previous.setVisibility(View.VISIBLE);
            ck_vPager.setCurrentItem(0);
            break;
        case R.id.tv_btn_week:// 本周
            isFirstLoadPager = false;
            tv_xcjl_date_next.setVisibility(View.VISIBLE);
            tv_xcjl_date_previous.setVisibility(View.VISIBLE);
            ck_vPager.setCurrentItem(1);
            break;
        case R.id.tv_btn_month:// 本月
            isFirstLoadPager = false;
            tv_xcjl_date_next.setVisibility(View.VISIBLE);
            tv_xcjl_date_previous.setVisibility(View.VISIBLE);
            ck_vPager.setCurrentItem(2);
            break;
        case R.id.tv_btn_all:// 全部
            isFirstLoadPager = false;
            tv_xcjl_date_next.setVisibility(View.GONE);
            tv_xcjl_date_previous.setVisibility(View.GONE);
            ck_vPager.setCurrentItem(3);
            break;
        case R.id.tv_xcjl_date_previous:// 上一天/周/月
            if (currIndex % 4 == 0) {// 当天
                updateTime();
                // Steps one day back from dqr. The fetch thread updates dqr only after a
                // successful reply, so each step starts from the last day actually loaded.
                String lefttime = getNearTime(dqr, 1, 0);
                getTravelInfo = new GetTravelInfo(mObjectId, lefttime, lefttime);
                getTravelInfo.start();
            } else if (currIndex % 4 == 1) {// 周
                Calendar now = Calendar.getInstance();
                // Each tap moves the week window another 7 days back: dqzindex 7 asks for last
                // week, 14 for the week before.
                dqzindex = dqzindex + 7;
                // getWeekStartAndEndDate moves the Calendar it is given, so a fresh one is created
                // for each call.
                Date[] date = getWeekStartAndEndDate(now, dqzindex);
                getTravelInfo = new GetTravelInfo(mObjectId, df.format(date[0]), df.format(date[1]));
                getTravelInfo.start();
            } else {// 月
                // Month and other pages: dqyindex counts back from the current month, and
                // getLastDay turns it into that month's first and last day.
                dqyindex++;
                String[] date = getLastDay(dqyindex);
                getTravelInfo = new GetTravelInfo(mObjectId, date[0], date[1]);
                getTravelInfo.start();
            }

            break;
        case R.id.tv_xcjl_date_next:// 下一天/周/月
            if (currIndex % 4 == 0) {// 当天
                // The candidate day is computed first, but the request is blocked if dqr is
                // already today. dqr is compared piece by piece with the zero-padded year, month
                // and day from the last updateTime; for month 3 and day 7 those pieces are 03 and
                // 07, matching df's yyyy-MM-dd output.
                String righttime = getNearTime(dqr, 1, 1);
                String[] time = dqr.split("-");
                if (time.length > 2) {
                    String _month = "";
                    if (month < 10) {
                        _month = "0" + month;
                    } else {
                        _month = month + "";
                    }
                    String _day = "";
                    if (day < 10) {
                        _day = "0" + day;
                    } else {
                        _day = day + "";
                    }
                    if (time[0].equals(year + "") && time[1].equals(_month) && time[2].equals(_day)) {
                        Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊", Toast.LENGTH_SHORT).show();
                        // This break leaves the whole switch, so no request is made.
                        break;
                    }
                }
                updateTime();
                if (righttime.equals(thisday)) {
                    getTravelInfo = new GetTravelInfo(mObjectId, righttime, righttime);
                    getTravelInfo.start();
                } else {
                    getTravelInfo = new GetTravelInfo(mObjectId, righttime, righttime);
                    getTravelInfo.start();
                }
            } else if (currIndex % 4 == 1) {// 周
                // dqzindex below 7 means the current week is already showing. At exactly 7 the
                // step returns to the current week, requested from its starting Sunday to today
                // instead of a full seven days; above 7 it moves one full week forward.
                if (dqzindex < 7) {
                    Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊", Toast.LENGTH_SHORT).show();
                } else if (dqzindex == 7) {
                    updateTime();
                    dqzindex = dqzindex - 7;
                    getTravelInfo = new GetTravelInfo(mObjectId, getWeekOne(), thisday);
                    getTravelInfo.start();
                } else {
                    Calendar now = Calendar.getInstance();
                    dqzindex = dqzindex - 7;
                    Date[] date = getWeekStartAndEndDate(now, dqzindex);
                    getTravelInfo = new GetTravelInfo(mObjectId, df.format(date[0]), df.format(date[1]));
                    getTravelInfo.start();
                }
            } else {// 月
                // Same rule for months: at 0 the current month is showing and cannot move forward,
                // 1 returns to the current month from its 1st to today, and higher values step one
                // full month forward.
                if (dqyindex < 1) {
                    Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊", Toast.LENGTH_SHORT).show();
                } else if (dqyindex == 1) {
                    dqyindex = 0;
                    updateTime();
                    getTravelInfo = new GetTravelInfo(mObjectId, year + "-" + month + "-1", thisday);
                    getTravelInfo.start();
                } else {
                    dqyindex--;
                    String[] date = getLastDay(dqyindex);
                    getTravelInfo = new GetTravelInfo(mObjectId, date[0], date[1]);
                    getTravelInfo.start();
                }
            }

            break;
        // Reached from the "more" link of any of the four pages, since they share this ID; opens
        // the records list for this vehicle.
        case R.id.tv_travel_records_into:
            goIntent = new Intent(mContext, TravelRecordsActivity.class);
            goIntent.putExtra("ObjectName", mObjectInfo.getCphm());
            goIntent.putExtra("ObjectId", mObjectId);
            startActivity(goIntent);
            break;
        case R.id.tv_xcjl_date:// 选择当天日期
            // The date picker is offered only on the day page.
            if (currIndex % 4 == 0) {
                showRQDialog();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens a date picker set to today and requests the picked day when it is not in the future.
     * The future test compares against year, month and day from the last updateTime, and
     * monthOfYear is 0-based, hence the + 1 below. When day is 7, picking the 8th of the current
     * month is refused.
     */
    private void showRQDialog() {
        Calendar c = Calendar.getInstance();
        final int thisYear = c.get(Calendar.YEAR);
        final int thisMonth = c.get(Calendar.MONTH);
        final int thisDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _year, int monthOfYear, int dayOfMonth) {
                // 选中的日期
                String pickedDay = df.format(new GregorianCalendar(_year, monthOfYear, dayOfMonth).getTime());
                // Years after the current one are refused; any earlier year goes straight to the
                // else branch and is requested.
                if (_year > year) {
                    Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊", Toast.LENGTH_SHORT).show();
                } else if (_year == year) {
                    if (monthOfYear + 1 > month) {
                        Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊", Toast.LENGTH_SHORT).show();
                    } else if (monthOfYear + 1 == month && dayOfMonth > day) {
                        Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊", Toast.LENGTH_SHORT).show();
                    } else {
                        getTravelInfo = new GetTravelInfo(mObjectId, pickedDay, pickedDay);
                        getTravelInfo.start();
                    }
                } else {
                    getTravelInfo = new GetTravelInfo(mObjectId, pickedDay, pickedDay);
                    getTravelInfo.start();
                }
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, thisYear, thisMonth, thisDay);
        datePickerDialog.show();
    }

    /**
     * Returns the yyyy-MM-dd day that is day days before time (type 0) or after it (any other
     * type). Calendar rolls over month and year boundaries, so one day before a month's 1st is the
     * previous month's last day. If time does not parse, the exception is printed and the current
     * moment is used instead. The day parameter hides the field of the same name in here.
     */
    @SuppressLint("SimpleDateFormat")
    private String getNearTime(String time, int day, int type) {
        String pattern = "yyyy-MM-dd";
        DateFormat fmt = new SimpleDateFormat(pattern);

        Date d = new Date();
        try {
            d = fmt.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        if (type == 0) {
            calendar.add(Calendar.DATE, -day);
        } else {
            calendar.add(Calendar.DATE, day);
        }
        d = calendar.getTime();
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d);
    }

    /**
     * Moves the given Calendar to the Sunday that starts its week and then n more days back, and
     * returns that day and the day 6 later. For a Wednesday (day 4) with n = 7 the first add is -4
     * + 1 - 7 = -10 days, which lands on the previous week's Sunday, and the result runs to that
     * Saturday. The caller's Calendar is left on the end date.
     */
    public Date[] getWeekStartAndEndDate(Calendar calendar, int n) {
        Date[] dates = new Date[2];
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_WEEK, -day_of_week + 1 - n);
        Date firstDateOfWeek = calendar.getTime();
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        Date lastDateOfWeek = calendar.getTime();
        dates[0] = firstDateOfWeek;
        dates[1] = lastDateOfWeek;
        return dates;
    }

    /**
     * 取得往前第n个月的首日和末日
     */
    public String[] getLastDay(int n) {
        // Goes n months back from now and returns that month's first and last day as
        // year-month-day strings with an unpadded month. With n = 1 in March of a leap year the
        // month becomes February and getActualMaximum gives 29, so the pair is year-2-01 and
        // year-2-29. Adding months may clamp the day of month, but only the year and month are
        // read.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));// 设置当前月
        calendar.add(Calendar.MONTH, -n);

        int endday = calendar.getActualMaximum(Calendar.DATE);// 月末
        String[] date = {
                new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1)
                        .append("-01").toString(),
                new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-").append(calendar.get(Calendar.MONTH) + 1)
                        .append("-").append(endday).toString() };
        return date;
    }

    /**
     * dqr and dqzindex are static and would otherwise carry this screen's position into its next
     * instance; all three navigation positions go back to the start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dqr = "";
        dqzindex = 0;
        dqyindex = 0;
    }

    /**
     * Reloads the current period of the page that is showing, with the same ranges onPageSelected
     * uses. isOnRefresh is set first so the handler does not toggle the spinner that the pull
     * gesture already shows.
     */
    @Override
    public void onRefreshStarted(View view) {
        isOnRefresh = true;
        if (currIndex == 0) {
            if (mObjectId == null) {
                Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
            } else {
                updateTime();
                getTravelInfo = new GetTravelInfo(mObjectId, thisday, thisday);
                getTravelInfo.start();
            }
        } else if (currIndex == 1) {
            if (mObjectId == null) {
                Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
            } else {
                dqzindex = 0;
                updateTime();
                getTravelInfo = new GetTravelInfo(mObjectId, getWeekOne(), thisday);
                getTravelInfo.start();
            }
        } else if (currIndex == 2) {
            if (mObjectId == null) {
                Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
            } else {
                dqyindex = 0;
                updateTime();
                getTravelInfo = new GetTravelInfo(mObjectId, year + "-" + month + "-1", thisday);
                getTravelInfo.start();
            }
        } else if (currIndex == 3) {
            if (mObjectId == null) {
                Toast.makeText(mContext, "未能获取到车辆信息", Toast.LENGTH_SHORT).show();
            } else {
                dqyindex = 0;
                updateTime();
                getTravelInfo = new GetTravelInfo(mObjectId, "2001" + "-01-01", thisday);
                getTravelInfo.start();
            }
        }
    }

    /**
     * Created in a field initializer while the activity is being constructed, so its callback runs
     * on the main thread, where widgets may be changed. Message 0 marks a fetch start, 1 a failure
     * and 2 a success carrying the reply Bundle; returning true marks each message as handled.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
            // Start: turns on the current page's spinner unless the fetch came from a pull, in
            // which case only the flag is cleared.
            case 0:
                if (isOnRefresh) {
                    isOnRefresh = false;
                } else {
                    if (currIndex == 0) {
                        mPullToRefreshLayout_today.setRefreshing(true);
                    } else if (currIndex == 1) {
                        mPullToRefreshLayout_week.setRefreshing(true);
                    } else if (currIndex == 2) {
                        mPullToRefreshLayout_month.setRefreshing(true);
                    } else if (currIndex == 3) {
                        mPullToRefreshLayout_all.setRefreshing(true);
                    }
                }
                break;
            // Failure: stops the current page's spinner unless a pull is pending, shows the reason
            // set by the fetch thread, and clears isFirst so the next success goes to the page
            // given by currIndex.
            case 1:
                if (isOnRefresh) {
                    isOnRefresh = false;
                } else {
                    if (currIndex == 0) {
                        mPullToRefreshLayout_today.setRefreshing(false);
                    } else if (currIndex == 1) {
                        mPullToRefreshLayout_week.setRefreshing(false);
                    } else if (currIndex == 2) {
                        mPullToRefreshLayout_month.setRefreshing(false);
                    } else if (currIndex == 3) {
                        mPullToRefreshLayout_all.setRefreshing(false);
                    }
                }
                Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                isFirst = false;
                break;
            case 2:
                // Success: the period label is updated first, then the figures.
                Bundle mdata = msg.getData();
                setTime(mdata);
                // The first reply after onCreate fills the day page whatever currIndex is. After
                // that, the page that currIndex names when the message is handled receives the
                // figures.
                if (isFirst) {
                    mPullToRefreshLayout_today.setRefreshComplete();
                    tv_travel_records.setText(mdata.getString("travel_records"));
                    tv_travel_mileage.setText(mdata.getString("travel_mileage"));
                    tv_travel_duration.setText(mdata.getString("travel_duration"));
                    tv_travel_oil.setText(mdata.getString("travel_oil"));
                    tv_travel_oil_cost.setText(mdata.getString("travel_oil_cost"));
                    tv_travel_oil_avg_cost.setText(mdata.getString("travel_avg_oil_cost"));
                    tv_travel_avg_speed.setText(mdata.getString("travel_avg_speed"));
                    tv_travel_avg_oil.setText(mdata.getString("travel_avg_oil"));
                    tv_travel_overspeed_times.setText(mdata.getString("travel_overspeed"));
                    tv_travel_decelerate_times.setText(mdata.getString("travel_slowdwon"));
                    tv_travel_accelerate_times.setText(mdata.getString("travel_speedup"));
                    tv_travel_stopaccon_times.setText(mdata.getString("travel_stop"));
                    isFirst = false;
                } else {
                    if (currIndex == 0) {// 当天
                        mPullToRefreshLayout_today.setRefreshComplete();
                        tv_travel_records.setText(mdata.getString("travel_records"));
                        tv_travel_mileage.setText(mdata.getString("travel_mileage"));
                        tv_travel_duration.setText(mdata.getString("travel_duration"));
                        tv_travel_oil.setText(mdata.getString("travel_oil"));
                        tv_travel_oil_cost.setText(mdata.getString("travel_oil_cost"));
                        tv_travel_oil_avg_cost.setText(mdata.getString("travel_avg_oil_cost"));
                        tv_travel_avg_speed.setText(mdata.getString("travel_avg_speed"));
                        tv_travel_avg_oil.setText(mdata.getString("travel_avg_oil"));
                        tv_travel_overspeed_times.setText(mdata.getString("travel_overspeed"));
                        tv_travel_decelerate_times.setText(mdata.getString("travel_slowdwon"));
                        tv_travel_accelerate_times.setText(mdata.getString("travel_speedup"));
                        tv_travel_stopaccon_times.setText(mdata.getString("travel_stop"));
                    } else if (currIndex == 1) {// 本周
                        mPullToRefreshLayout_week.setRefreshComplete();
                        tv_wtravel_records.setText(mdata.getString("travel_records"));
                        tv_wtravel_mileage.setText(mdata.getString("travel_mileage"));
                        tv_wtravel_duration.setText(mdata.getString("travel_duration"));
                        tv_wtravel_oil.setText(mdata.getString("travel_oil"));
                        tv_wtravel_oil_cost.setText(mdata.getString("travel_oil_cost"));
                        tv_wtravel_oil_avg_cost.setText(mdata.getString("travel_avg_oil_cost"));
                        tv_wtravel_avg_speed.setText(mdata.getString("travel_avg_speed"));
                        tv_wtravel_avg_oil.setText(mdata.getString("travel_avg_oil"));
                        tv_wtravel_overspeed_times.setText(mdata.getString("travel_overspeed"));
                        tv_wtravel_decelerate_times.setText(mdata.getString("travel_slowdwon"));
                        tv_wtravel_accelerate_times.setText(mdata.getString("travel_speedup"));
                        tv_wtravel_stopaccon_times.setText(mdata.getString("travel_stop"));
                    } else if (currIndex == 2) {// 本月
                        mPullToRefreshLayout_month.setRefreshComplete();
                        tv_mtravel_records.setText(mdata.getString("travel_records"));
                        tv_mtravel_mileage.setText(mdata.getString("travel_mileage"));
                        tv_mtravel_duration.setText(mdata.getString("travel_duration"));
                        tv_mtravel_oil.setText(mdata.getString("travel_oil"));
                        tv_mtravel_oil_cost.setText(mdata.getString("travel_oil_cost"));
                        tv_mtravel_oil_avg_cost.setText(mdata.getString("travel_avg_oil_cost"));
                        tv_mtravel_avg_speed.setText(mdata.getString("travel_avg_speed"));
                        tv_mtravel_avg_oil.setText(mdata.getString("travel_avg_oil"));
                        tv_mtravel_overspeed_times.setText(mdata.getString("travel_overspeed"));
                        tv_mtravel_decelerate_times.setText(mdata.getString("travel_slowdwon"));
                        tv_mtravel_accelerate_times.setText(mdata.getString("travel_speedup"));
                        tv_mtravel_stopaccon_times.setText(mdata.getString("travel_stop"));
                    } else if (currIndex == 3) {// 全部
                        mPullToRefreshLayout_all.setRefreshComplete();
                        tv_atravel_records.setText(mdata.getString("travel_records"));
                        tv_atravel_mileage.setText(mdata.getString("travel_mileage"));
                        tv_atravel_duration.setText(mdata.getString("travel_duration"));
                        tv_atravel_oil.setText(mdata.getString("travel_oil"));
                        tv_atravel_oil_cost.setText(mdata.getString("travel_oil_cost"));
                        tv_atravel_oil_avg_cost.setText(mdata.getString("travel_avg_oil_cost"));
                        tv_atravel_avg_speed.setText(mdata.getString("travel_avg_speed"));
                        tv_atravel_avg_oil.setText(mdata.getString("travel_avg_oil"));
                        tv_atravel_overspeed_times.setText(mdata.getString("travel_overspeed"));
                        tv_atravel_decelerate_times.setText(mdata.getString("travel_slowdwon"));
                        tv_atravel_accelerate_times.setText(mdata.getString("travel_speedup"));
                        tv_atravel_stopaccon_times.setText(mdata.getString("travel_stop"));
                    }
                }
                // The current page's refresh indicator is completed on every success, including
                // after the first-load branch above.
                if (currIndex == 0) {// 当天
                    mPullToRefreshLayout_today.setRefreshComplete();
                } else if (currIndex == 1) {// 本周
                    mPullToRefreshLayout_week.setRefreshComplete();
                } else if (currIndex == 2) {// 本月
                    mPullToRefreshLayout_month.setRefreshComplete();
                } else if (currIndex == 3) {// 全部
                    mPullToRefreshLayout_all.setRefreshComplete();
                }

                if (isOnRefresh) {
                    isOnRefresh = false;
                }
                break;
            default:
                break;
            }

            return true;
        }
    });

    /**
     * Background fetch for one period of one vehicle; a new instance is created and started for
     * each request, holding that request's start and end strings.
     */
    private class GetTravelInfo extends Thread {
        public String objectid;
        public String stime;
        public String etime;

        public GetTravelInfo(String objectid, String stime, String etime) {
            this.objectid = objectid;
            this.stime = stime;
            this.etime = etime;
        }

        @Override
        public void run() {
            // Posted before the request so the current page's spinner turns on while it is in
            // progress.
            mHandler.sendEmptyMessage(0);
            // The request is made on this background thread. The reply's Result entry decides the
            // outcome: the string 0 takes the failure path, and any other value is treated as
            // success.
            Bundle bundle = ObjectList.GetTravelInfo(mUserAndPwd, objectid, stime, etime);
            String flag = bundle.getString("Result");
            if (!flag.equals("0")) {
                Message msg = new Message();
                msg.what = 2;
                msg.setData(bundle);
                // dqr is recorded before the message is posted, and only while the day page is
                // current; it becomes the base for the next previous/next day step.
                if (currIndex % 4 == 0) {// 当天
                    dqr = stime;
                }
                mHandler.sendMessage(msg);
            } else {
                // reason is written before message 1 is sent, so the handler shows the new text.
                reason = bundle.getString("Reason");
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Reports the pause and resume of this screen to Umeng analytics, in pairs with onResume
     * below.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
