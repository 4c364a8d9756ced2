/*
 * Shows one recorded trip on three tabs: a trip summary filled from a parcelable passed in the
 * launching intent, car-condition line charts, and a driving-analysis panel with a score ring,
 * stars, two bar charts and a count table. onCreate runs initData, then initViews, then
 * displayUIwithData, and that order matters because each step reads what the one before set up.
 * Choosing the car-condition or driving-analysis tab starts a worker thread that queries
 * ObjectList, stores the results in fields and posts message codes to mHandler. mHandler then runs
 * on the UI thread and calls loadData, setChart or updateDateToUI to draw them. The share button
 * works the same way, through GetShareUrlTask and mGetShareUrlHandler, and ends by opening the
 * share panel with the fetched URL.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.OBDInfoFromSingleTravel;
import net.prilalio.posonline4s.bean.OBDParcelable;
import net.prilalio.posonline4s.bean.SingleTripDriveAnalyseDataObj;
import net.prilalio.posonline4s.bean.TravelRecordsInfoParecable;
import net.prilalio.posonline4s.common.AChart;
import net.prilalio.posonline4s.common.AsyncImageLoader;
import net.prilalio.posonline4s.common.AsyncImageLoader.ImageCallback;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyRingView2;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Inherits setUMShareConfig and mUMController from BaseSlideBackActivity and uses them for
 * sharing. The class is itself the click listener for the play button, and its onClick switch also
 * covers the two action-bar button ids.
 */
public class TravelDetailActivity extends BaseSlideBackActivity implements
		OnClickListener {

	private Context mContext;
	private UserPref mUserPref;

	private Intent intent;

	/**
	 * Object id from the intent extra "ObjectId". It is sent with both data queries and with the
	 * share-URL request.
	 */
	private String mObjectId;
	private String mObjectName;
	/**
	 * Average speed as text, from the extra "avgSpeed". The trip tab shows it, and loadData(3)
	 * uses it as the car-condition average speed instead of averaging the speed samples.
	 */
	private String mPJSD;
	/**
	 * Combined credential string passed to the ObjectList queries. It is kept across recreation
	 * through onSaveInstanceState.
	 */
	private String mUserAndPwd;
	private Bundle xcjlBundle;
	/**
	 * A new thread object is created each time the car-condition tab needs data; this field only
	 * holds the latest one.
	 */
	private GetOBDDataList getOBDDataList;
	/**
	 * Replaced by a new thread every time the driving-analysis tab is selected.
	 */
	private GetSingleTripDriveAnalyseData getSingleTripDriveAnalyseData;

	// ActionBar 标题
	private TextView tv_title;

	/* 数据展示面板相关 */
	// 行程
	private TextView tv_xcjl_errmsg;
	/**
	 * This is the same layout id used as the content of the trip tab, so hiding it hides the whole
	 * trip panel.
	 */
	private LinearLayout ll_xcjl_view_root;
	private TextView tv_cs_num;// 超速
	private TextView tv_jjias_num;// 急加速
	private TextView tv_jjians_num;// 急减速
	private TextView tv_tcwxh_num;// 停车未熄火
	private TextView tv_xcjl_time;// 起止时间
	private TextView tv_xclc_val;// 行程里程
	private TextView tv_xchs_val;// 行程耗时
	private TextView tv_xcyh_val;// 行程油耗
	private TextView tv_pjsd_val;// 平均速度
	private TextView tv_pjyh_val;// 平均油耗
	private TextView tv_zgss_val;// 最高速度

	// 车况
	private TextView tv_pjdpdy_val;// 平均电瓶电压
	private TextView tv_pjcs_val;// 平均车速
	private TextView tv_lqypjwd_val;// 冷却液平均温度
	private TextView tv_fdjpjzs_val;// 发动机平均转速

	private ImageView iv_xcjl_play;
	/**
	 * The four sample lists stay null until GetOBDDataList succeeds. If any of them is null when
	 * the car-condition tab is chosen, the data is fetched again.
	 */
	private ArrayList<OBDInfoFromSingleTravel> dpdyList;
	private ArrayList<OBDInfoFromSingleTravel> csList;
	private ArrayList<OBDInfoFromSingleTravel> swList;
	private ArrayList<OBDInfoFromSingleTravel> zsList;
	private TextView tv_tab_dpdy;
	private TextView tv_tab_cs;
	private TextView tv_tab_sw;
	private TextView tv_tab_zs;

	// 驾驶分析
	public static boolean isHasCheKuangLoad = false;
	/* 驾驶分析视图 */
	private RelativeLayout rl_dbxc_jsfx_grade;// 单行程驾驶分析评分
	/**
	 * Score dial. It receives mHandler, and mHandler's message 3 updates the grade text while the
	 * dial animates.
	 */
	private MyRingView2 myRingView;// 单行程驾驶分析评分表盘
	private TextView tv_grade_val;// 单行程驾驶分析评分值
	/**
	 * Ranking line. It stays hidden until a message 3 with "isFinished" set arrives.
	 */
	private TextView tv_short_comment;
	private TextView tv_dbxc_jsfx_comment; // 评语
	private TableLayout tl_dbxc_jsfx_table;

	private ImageView iv_star_level1;
	private ImageView iv_star_level2;
	private ImageView iv_star_level3;
	private ImageView iv_star_level4;
	private ImageView iv_star_level5;

	private LinearLayout ll_bglyh_chart;
	private LinearLayout ll_dbxc_jsfx_pjsd_chart;
	/**
	 * Static analysis result read by updateDateToUI and by loadData(6) and loadData(7). The
	 * analysis thread posts success only when this is non-null.
	 */
	public static SingleTripDriveAnalyseDataObj analyseDataObj;
	/**
	 * Error text written by the worker threads and shown in a toast by mHandler's messages 2 and
	 * 404.
	 */
	private String reason;
	/* -------------------车况模块------------------ */
	private LinearLayout ll_dianpindianya;
	private LinearLayout ll_chesu;
	private LinearLayout ll_shuiwen;
	private LinearLayout ll_zhuansu;
	// 车况各项平均值
	private double avgVoltage, avgSpeed, avgTemperature;
	private int avgEngineSpeed;

	/**
	 * The four chart pages in pager order: voltage, speed, water temperature, engine speed.
	 * Positions 0 to 3 match the indices used by setCarConditionHeadTabStatus.
	 */
	private List<View> views;
	private ViewPager viewPager;
	/**
	 * Pager position of the car-condition chart on screen. It is kept in step by
	 * MyOnPageChangeListener.
	 */
	private int currIndex = 0;// 当前页面
	/**
	 * Grey-tinted drawable of the trip snapshot image. The play button's touch listener clears and
	 * restores its filter to give a pressed effect.
	 */
	private Drawable drawable;
	private String shareTitle;
	private String shareMsgContext;
	private String shareWeiboText;
	/**
	 * Share target URL. It starts from the value set in initData and is replaced by the URL
	 * fetched in GetShareUrlTask before the share panel opens.
	 */
	private String shareTargetUrl;
	private GetShareUrlTask getShareUrlTask;
	/**
	 * Written on the share worker thread and read in mGetShareUrlHandler after message 404.
	 */
	private String mErrMsg;
	private String mShareUrl;

	/**
	 * initData must run first: setupActionBar reads mObjectName, and initViews reads
	 * xsjlInfoParecable in loadImage. displayUIwithData needs the views that initViews finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_detail);
		initData(savedInstanceState);
		initViews();
		displayUIwithData();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		intent = getIntent();
		mObjectId = intent.getStringExtra("ObjectId");
		time = intent.getStringExtra("time");
		// Trip summary record. When it is null, displayUIwithData shows an error in place of the
		// trip panel.
		xsjlInfoParecable = (TravelRecordsInfoParecable) intent
				.getParcelableExtra("xsjlInfoParecable");

		mPJSD = intent.getStringExtra("avgSpeed");
		// The default keeps Double.parseDouble in displayUIwithData and loadData(3) from failing
		// when the extra is absent.
		if (mPJSD == null) {
			mPJSD = "0.0";
		}

		// After recreation, the name and credentials come from the saved bundle. Every other value
		// is read from the intent again.
		if (savedInstanceState != null) {
			mObjectName = savedInstanceState.getString("mObjectName", "");
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
		} else {
			// On a fresh launch the name comes from the intent and the credentials come from
			// UserPref.
			mObjectName = getIntent().getStringExtra("mObjectName");
			mUserAndPwd = mUserPref.getUserNameAndPassword();
		}

		shareTargetUrl = "http://share.example";
		shareTitle = "分享我的行程";
		shareMsgContext = "我正在通过#安全自由行#分享我的行程信息。这一路，车车状况表现的非常好，啦啦啦！";
		// The Weibo text is the message, a short prompt, the target URL and a mention joined
		// together. mGetShareUrlHandler rebuilds it the same way once the real URL is known.
		shareWeiboText = shareMsgContext + "赶紧戳点进去看看:"
				+ shareTargetUrl + ", @安全自由行";

		// Registers a share configuration at once, so one exists before any URL is fetched.
		// Message 200 of mGetShareUrlHandler registers it again with the fetched URL.
		setUMShareConfig(shareTitle, shareMsgContext, new UMImage(mContext,
				R.drawable.ic_share_logo), shareTargetUrl, shareWeiboText);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only these two values are saved. The keys must match the ones read back in initData.
		outState.putString("mObjectName", mObjectName);
		outState.putString("mUserAndPwd", mUserAndPwd);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		tv_xcjl_errmsg = (TextView) findViewById(R.id.tv_xcjl_errmsg);
		ll_xcjl_view_root = (LinearLayout) findViewById(R.id.ll_xcjl_view_xc);

		tv_cs_num = (TextView) findViewById(R.id.tv_cs_num);
		tv_jjias_num = (TextView) findViewById(R.id.tv_jjias_num);
		tv_jjians_num = (TextView) findViewById(R.id.tv_jjians_num);
		tv_tcwxh_num = (TextView) findViewById(R.id.tv_tcwxh_num);
		tv_xcjl_time = (TextView) findViewById(R.id.tv_xcjl_time);
		tv_xclc_val = (TextView) findViewById(R.id.tv_xclc_val);
		tv_xchs_val = (TextView) findViewById(R.id.tv_xchs_val);
		tv_xcyh_val = (TextView) findViewById(R.id.tv_xcyh_val);
		tv_pjsd_val = (TextView) findViewById(R.id.tv_xcjl_pjsd_val);
		tv_pjyh_val = (TextView) findViewById(R.id.tv_pjyh_val);
		tv_zgss_val = (TextView) findViewById(R.id.tv_zgss_val);

		// 驾驶分析
		myRingView = (MyRingView2) findViewById(R.id.mrv_dbxc_jsfx_myring);
		// Grade text, set digit by digit from message 3 while the ring animates.
		tv_grade_val = (TextView) findViewById(R.id.tv_dbxc_jsfx_grade_val);
		tv_short_comment = (TextView) findViewById(R.id.tv_short_comment);
		// Hidden at start. Message 3 shows it once the grade animation reports that it has
		// finished.
		tv_short_comment.setVisibility(View.GONE);
		tv_dbxc_jsfx_comment = (TextView) findViewById(R.id.tv_dbxc_jsfx_comment);
		iv_star_level1 = (ImageView) findViewById(R.id.iv_db_star_level1);
		iv_star_level2 = (ImageView) findViewById(R.id.iv_db_star_level2);
		iv_star_level3 = (ImageView) findViewById(R.id.iv_db_star_level3);
		iv_star_level4 = (ImageView) findViewById(R.id.iv_db_star_level4);
		iv_star_level5 = (ImageView) findViewById(R.id.iv_db_star_level5);
		ll_bglyh_chart = (LinearLayout) findViewById(R.id.ll_bglyh_chart);
		ll_dbxc_jsfx_pjsd_chart = (LinearLayout) findViewById(R.id.ll_dbxc_jsfx_pjsd_chart);
		tl_dbxc_jsfx_table = (TableLayout) findViewById(R.id.tl_dbxc_jsfx_table);
		rl_dbxc_jsfx_grade = (RelativeLayout) findViewById(R.id.rl_dbxc_jsfx_grade);
		// Tapping the score area opens the analysis detail screen, passing only the vehicle name.
		rl_dbxc_jsfx_grade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转驾驶分析界面
				Intent intent = new Intent(mContext,
						TravelDriveAnalyseDetailActivity.class);
				intent.putExtra("mObjectName", mObjectName);
				startActivity(intent);

			}
		});

		// 行程回放按钮
		iv_xcjl_play = (ImageView) findViewById(R.id.iv_xcjl_play);
		// The play button has both listeners. The touch listener returns false, so taps still
		// reach onClick as the playback case.
		iv_xcjl_play.setOnClickListener(this);
		// The effect goes on the snapshot drawable, not on the button: press down removes the grey
		// multiply filter and release puts it back. If the image has not loaded yet, drawable is
		// null and nothing changes.
		iv_xcjl_play.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 按下时去除灰色滤镜，抬起后恢复
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (drawable != null) {
						drawable.clearColorFilter();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (drawable != null) {
						drawable.setColorFilter(Color.LTGRAY,
								PorterDuff.Mode.MULTIPLY);
					}
				}
				return false;
			}
		});

		// TabHost 初始化
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout tabView = (LinearLayout) inflater.inflate(
				R.layout.tabbar_travel_records, null);
		final RelativeLayout rl_tab_xc = (RelativeLayout) tabView
				.findViewById(R.id.rl_tab_xc);
		final RelativeLayout rl_tab_ck = (RelativeLayout) tabView
				.findViewById(R.id.rl_tab_ck);
		final RelativeLayout rl_tab_jsfx = (RelativeLayout) tabView
				.findViewById(R.id.rl_tab_drive_analyse);
		// The three indicators are taken out of the inflated tab bar because Android refuses to
		// add a view that already has a parent. Without this, setIndicator would fail when the
		// TabHost attaches them.
		tabView.removeAllViews();

		TabHost tabHost = (TabHost) findViewById(R.id.th_xcjl_tabhost);
		// A TabHost found with findViewById must have setup() called before any tab is added.
		tabHost.setup();
		// These tag strings are also compared in onTabChanged and passed to setCurrentTabByTag, so
		// all three places must use the same text.
		TabSpec ts1 = tabHost.newTabSpec("行程");
		ts1.setContent(R.id.ll_xcjl_view_xc);
		ts1.setIndicator(rl_tab_xc);
		tabHost.addTab(ts1);

		TabSpec ts2 = tabHost.newTabSpec("车况");
		ts2.setContent(R.id.ll_xcjl_view_ck);
		ts2.setIndicator(rl_tab_ck);
		tabHost.addTab(ts2);

		TabSpec ts3 = tabHost.newTabSpec("驾驶分析");
		ts3.setContent(R.id.ll_xcjl_view_jsfx);
		ts3.setIndicator(rl_tab_jsfx);
		tabHost.addTab(ts3);

		/* --------------------车况-------------------- */
		// 汇总视图
		tv_pjdpdy_val = (TextView) findViewById(R.id.tv_pjdpdy_val);
		tv_pjcs_val = (TextView) findViewById(R.id.tv_pjcs_val);
		tv_lqypjwd_val = (TextView) findViewById(R.id.tv_lqypjwd_val);
		tv_fdjpjzs_val = (TextView) findViewById(R.id.tv_fdjpjzs_val);

		tv_tab_dpdy = (TextView) findViewById(R.id.tv_tab_dpdy);
		tv_tab_cs = (TextView) findViewById(R.id.tv_tab_cs);
		tv_tab_sw = (TextView) findViewById(R.id.tv_tab_sw);
		tv_tab_zs = (TextView) findViewById(R.id.tv_tab_zs);

		// The first tab is chosen before the change listener exists, so the trip-tab styling is
		// applied by hand below rather than by onTabChanged.
		tabHost.setCurrentTabByTag("行程");
		TextView tv_tab_xc_name = (TextView) rl_tab_xc
				.findViewById(R.id.tv_tab_xc_name);
		TextView tv_tab_ck_name = (TextView) rl_tab_ck
				.findViewById(R.id.tv_tab_ck_name);
		TextView tv_tab_drive_analyse_name = (TextView) rl_tab_jsfx
				.findViewById(R.id.tv_tab_drive_analyse_name);

		ImageView iv_tab_xc_icon = (ImageView) rl_tab_xc
				.findViewById(R.id.iv_tab_xc_icon);
		ImageView iv_tab_ck_icon = (ImageView) rl_tab_ck
				.findViewById(R.id.iv_tab_ck_icon);
		ImageView iv_tab_drive_analyse_icon = (ImageView) rl_tab_jsfx
				.findViewById(R.id.iv_tab_drive_analyse_icon);

		iv_tab_xc_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.xcjl_xc_icon_pressed));
		iv_tab_ck_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.xcjl_ck_icon_nor));
		iv_tab_drive_analyse_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.xcjl_jsfx_icon_nor));

		tv_tab_xc_name.setTextColor(getResources().getColor(
				R.color.tab_txt_pressed));
		tv_tab_ck_name.setTextColor(getResources().getColor(
				R.color.tab_txt_nor));
		tv_tab_drive_analyse_name.setTextColor(getResources().getColor(
				R.color.tab_txt_nor));

		rl_tab_xc.setBackgroundColor(getResources().getColor(
				R.color.tab_bg_pressed));
		rl_tab_ck.setBackgroundColor(getResources()
				.getColor(R.color.tab_bg_nor));
		rl_tab_jsfx.setBackgroundColor(getResources().getColor(
				R.color.tab_bg_nor));

		// Each branch restyles all three indicators (background, icon, text colour) so only the
		// chosen tab looks pressed. It also updates the action-bar title to "tab name - vehicle
		// name".
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("行程")) {
					tv_title.setText("行程 - " + mObjectName);
					rl_tab_xc.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_pressed));
					rl_tab_ck.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_nor));
					rl_tab_jsfx.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_nor));

					((ImageView) rl_tab_xc.findViewById(R.id.iv_tab_xc_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_xc_icon_pressed));
					((ImageView) rl_tab_ck.findViewById(R.id.iv_tab_ck_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_ck_icon_nor));
					((ImageView) rl_tab_jsfx
							.findViewById(R.id.iv_tab_drive_analyse_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_jsfx_icon_nor));

					((TextView) rl_tab_xc.findViewById(R.id.tv_tab_xc_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_pressed));
					((TextView) rl_tab_ck.findViewById(R.id.tv_tab_ck_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_nor));
					((TextView) rl_tab_jsfx
							.findViewById(R.id.tv_tab_drive_analyse_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_nor));
				} else if (tabId.equals("车况")) {
					tv_title.setText("车况 - " + mObjectName);
					rl_tab_ck.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_pressed));
					rl_tab_xc.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_nor));
					rl_tab_jsfx.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_nor));

					((ImageView) rl_tab_ck.findViewById(R.id.iv_tab_ck_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_ck_icon_pressed));
					((ImageView) rl_tab_xc.findViewById(R.id.iv_tab_xc_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_xc_icon_nor));
					((ImageView) rl_tab_jsfx
							.findViewById(R.id.iv_tab_drive_analyse_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_jsfx_icon_nor));

					((TextView) rl_tab_ck.findViewById(R.id.tv_tab_ck_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_pressed));
					((TextView) rl_tab_xc.findViewById(R.id.tv_tab_xc_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_nor));
					((TextView) rl_tab_jsfx
							.findViewById(R.id.tv_tab_drive_analyse_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_nor));

					// 任一车况数据未加载时重新获取
					if (dpdyList == null || csList == null || swList == null
							|| zsList == null) {
						// Resets the car-condition header to its first item before the fetch, so
						// the highlight matches the voltage page.
						setCarConditionHeadTabStatus(0);
						getOBDDataList = new GetOBDDataList();
						getOBDDataList.start();
					}
				} else if (tabId.equals("驾驶分析")) {
					tv_title.setText("驾驶分析 - " + mObjectName);
					rl_tab_jsfx.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_pressed));
					rl_tab_ck.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_nor));
					rl_tab_xc.setBackgroundColor(getResources().getColor(
							R.color.tab_bg_nor));

					((ImageView) rl_tab_jsfx
							.findViewById(R.id.iv_tab_drive_analyse_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_jsfx_icon_pressed));
					((ImageView) rl_tab_ck.findViewById(R.id.iv_tab_ck_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_ck_icon_nor));
					((ImageView) rl_tab_xc.findViewById(R.id.iv_tab_xc_icon))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.xcjl_xc_icon_nor));

					((TextView) rl_tab_jsfx
							.findViewById(R.id.tv_tab_drive_analyse_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_pressed));
					((TextView) rl_tab_ck.findViewById(R.id.tv_tab_ck_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_nor));
					((TextView) rl_tab_xc.findViewById(R.id.tv_tab_xc_name))
							.setTextColor(getResources().getColor(
									R.color.tab_txt_nor));

					// Unlike the car-condition tab, this starts a new query every time the tab is
					// selected, whether or not data is already loaded.
					getSingleTripDriveAnalyseData = new GetSingleTripDriveAnalyseData();
					getSingleTripDriveAnalyseData.start();
				}
			}
		});

		// Padding for the four chart pages. Only a 5-pixel top inset is applied.
		int left = 0;
		int top = 5;
		int right = 0;
		int buttom = 0;

		// 电瓶电压
		ll_dianpindianya = new LinearLayout(this);
		// The pages are created in code and fill the pager. setChart adds a chart view to each
		// one.
		ll_dianpindianya.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll_dianpindianya.setPadding(left, top, right, buttom);
		// 车速
		ll_chesu = new LinearLayout(this);
		ll_chesu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ll_chesu.setPadding(left, top, right, buttom);
		// 水温
		ll_shuiwen = new LinearLayout(this);
		ll_shuiwen.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ll_shuiwen.setPadding(left, top, right, buttom);
		// 转速
		ll_zhuansu = new LinearLayout(this);
		ll_zhuansu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ll_zhuansu.setPadding(left, top, right, buttom);
		// The order of adds sets the pager order and must match the chart types 2 to 5 in
		// loadData.
		views = new ArrayList<View>();
		views.add(ll_dianpindianya);
		views.add(ll_chesu);
		views.add(ll_shuiwen);
		views.add(ll_zhuansu);

		viewPager = (ViewPager) findViewById(R.id.vp_ck_vPager);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 初始化滑动指示tabs
		LinearLayout ll_ck_tabs = (LinearLayout) findViewById(R.id.ll_ck_tabs);
		// The index given to each listener is the child's position among all children of
		// ll_ck_tabs, not among TextViews only. The header's TextViews must therefore sit at
		// positions 0 to 3 in pager order.
		for (int i = 0; i < ll_ck_tabs.getChildCount(); i++) {
			View v = ll_ck_tabs.getChildAt(i);
			if (v instanceof TextView) {
				v.setOnClickListener(new MyOnClickListener(i));
			}
		}

		ImageView iv_xcjl_img = (ImageView) findViewById(R.id.iv_xcjl_img);
		// Loads the trip snapshot from the parcelable's StaticImg. This needs xsjlInfoParecable to
		// be non-null at this point.
		loadImage(iv_xcjl_img, xsjlInfoParecable.StaticImg);

		// Start and end times from the intent form the query range for both worker threads. They
		// are separate from the locals of the same names in displayUIwithData.
		sTime = intent.getStringExtra("sTime");
		eTime = intent.getStringExtra("eTime");

	}

	private void setupActionBar() {
		// 自定义Actionbar
		ActionBar actionBar = getActionBar();
		// Hides the home icon and shows a custom layout that holds the title and a right-hand
		// share icon.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple2_layout, null);
		tv_title = (TextView) v.findViewById(R.id.ab_title);
		// Reads mObjectName, so initData must already have run.
		tv_title.setText("行程 - " + mObjectName);
		((ImageView) v.findViewById(R.id.ab_menu_right_btn))
				.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_share_bg));
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/* 控制子线程加载图片 */
	private void loadImage(ImageView img, String imageurl) {

		// The callback needs a final reference to the target view.
		final ImageView imageView = img;

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

		// isCompress is set through the class name, so it is static and affects every
		// AsyncImageLoader, not only this one.
		AsyncImageLoader.isCompress = true;

		// A non-null return is used at once. On null, a loading background is shown and the
		// callback sets the image when it arrives.
		Bitmap cachedImage = asyncImageLoader.loadDrawable(mContext, imageurl,
				new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = imageView;
						if (imageViewByTag != null && imageDrawable != null) {
							// The bitmap becomes the view's background, tinted light grey with
							// MULTIPLY so it looks dimmed. It is kept in the drawable field so the
							// play button can lift the tint.
							drawable = new BitmapDrawable(imageDrawable);
							// 变成灰色
							drawable.setColorFilter(Color.LTGRAY,
									PorterDuff.Mode.MULTIPLY);
							imageViewByTag.setBackgroundDrawable(drawable);
						}
					}
				});

		if (cachedImage == null) {

			imageView.setBackgroundResource(R.drawable.loading_bg);

		} else {
			drawable = new BitmapDrawable(cachedImage);
			// 变成灰色
			drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
			imageView.setBackgroundDrawable(drawable);

		}

	}

	private void displayUIwithData() {

		// With no trip record, the trip panel is hidden and the "Reason" string from xcjlBundle is
		// shown in its place.
		if (xsjlInfoParecable == null) {
			ll_xcjl_view_root.setVisibility(View.GONE);
			tv_xcjl_errmsg.setText(xcjlBundle.getString("Reason"));
			tv_xcjl_errmsg.setVisibility(View.VISIBLE);
		} else {

			// Each event count is green only when the text equals "0" exactly; any other text,
			// even "00", is red.
			tv_cs_num.setText(xsjlInfoParecable.OverSpeed);
			if (xsjlInfoParecable.OverSpeed.equals("0")) {
				tv_cs_num.setTextColor(getResources().getColor(R.color.GREEN));
			} else {
				tv_cs_num.setTextColor(getResources().getColor(R.color.RED));
			}
			tv_jjias_num.setText(xsjlInfoParecable.Celerate);
			if (xsjlInfoParecable.Celerate.equals("0")) {
				tv_jjias_num.setTextColor(getResources().getColor(R.color.GREEN));
			} else {
				tv_jjias_num.setTextColor(getResources().getColor(R.color.RED));
			}
			tv_jjians_num.setText(xsjlInfoParecable.Decelerate);
			if (xsjlInfoParecable.Decelerate.equals("0")) {
				tv_jjians_num.setTextColor(getResources()
						.getColor(R.color.GREEN));
			} else {
				tv_jjians_num.setTextColor(getResources().getColor(R.color.RED));
			}
			tv_tcwxh_num.setText(xsjlInfoParecable.StopACC);
			if (xsjlInfoParecable.StopACC.equals("0")) {
				tv_tcwxh_num.setTextColor(getResources().getColor(R.color.GREEN));
			} else {
				tv_tcwxh_num.setTextColor(getResources().getColor(R.color.RED));
			}
			String sTime = xsjlInfoParecable.StartTime;
			String eTime = xsjlInfoParecable.StopTime;

			// parse reads only the leading date part and ignores the rest. If the end date is
			// later, both full strings are shown with their seconds cut off. Otherwise only the
			// time parts are shown: "08:05:30" and "09:40:12" become "08:05 ~ 09:40". The code
			// assumes each string has a space and a ':'.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINESE);
			try {
				Date sdTime = sdf.parse(sTime);
				Date edTime = sdf.parse(eTime);
				if (edTime.after(sdTime)) {
					tv_xcjl_time.setText(sTime.substring(0,
							sTime.lastIndexOf(":"))
							+ " ~ "
							+ eTime.substring(0, eTime.lastIndexOf(":")));
				} else {
					tv_xcjl_time.setText(sTime.split(" ")[1].substring(0,
							sTime.split(" ")[1].lastIndexOf(":"))
							+ " ~ "
							+ eTime.split(" ")[1].substring(0, eTime.split(" ")[1].lastIndexOf(":")));
				}
			} catch (ParseException e) {
				// On a parse failure the time label keeps its layout text; the error is only
				// logged.
				e.printStackTrace();
				Log.e("NewXcjlActivity", "日期解析错误");
			}

			// Shows at most two decimals and drops trailing zeros. The default locale sets the
			// separators.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);

			// The raw mileage is divided by 1000 before display, for example "25600" gives 25.6.
			double dTravelMileage = Double.parseDouble(xsjlInfoParecable.TravelMileage) / 1000;
			tv_xclc_val.setText(nf.format(dTravelMileage));

			String totalTime = xsjlInfoParecable.TotalTime;
			// TotalTime is read as hours, ':', minutes, then one trailing character that gets cut
			// off. "1:5x" gives hour 1 and minute 5, and because the minute text is one digit it
			// is shown as "1:05". "2:35x" is shown as "2:35".
			String[] tTime = totalTime.split(":");
			int hour = Integer.parseInt(tTime[0]);
			int minute = Integer.parseInt(tTime[1].substring(0, tTime[1]
					.length() - 1));
			if (tTime[1].substring(0, tTime[1].length() - 1).length() == 1) {
				tv_xchs_val.setText(hour + ":0" + minute);
			} else {
				tv_xchs_val.setText(totalTime.substring(0,
						totalTime.length() - 1));
			}

			// Fuel is scaled by 1000, the same way as mileage.
			double dTravelOil = Double.parseDouble(xsjlInfoParecable.TravelOil) / 1000;
			tv_xcyh_val.setText(nf.format(dTravelOil));

			NumberFormat nf2 = NumberFormat.getInstance();
			nf2.setMaximumFractionDigits(2);
			// Fixed two decimals, so "42.5" is shown as "42.50".
			nf2.setMinimumFractionDigits(2);

			tv_pjsd_val.setText(nf2.format(Double.parseDouble(mPJSD)));
			// Consumption per hundred is fuel × 100 / mileage, for example 2.4 and 30 give 8.
			tv_pjyh_val.setText(nf.format((dTravelOil * 100 / dTravelMileage)));

			double dMaxSpeed = 0;
			// An empty maximum-speed string is shown as 0.
			if (!xsjlInfoParecable.MaxSpeed.equals("")) {
				dMaxSpeed = Double.parseDouble(xsjlInfoParecable.MaxSpeed);
			}

			tv_zgss_val.setText(nf.format(dMaxSpeed));

		}

	}

	/**
	 * 
	 * 车况板块tab标签状态更新
	 * 
	 * @param currIndex
	 */
	private void setCarConditionHeadTabStatus(int currIndex) {
		// Highlights header item 0 to 3 (voltage, speed, temperature, engine speed) and resets the
		// other three. Any other index changes nothing. The parameter hides the field of the same
		// name.
		if (currIndex == 0) {
			tv_tab_dpdy.setTextColor(getResources().getColor(
					R.color.tab_txt_pressed));
			tv_tab_dpdy.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_pressed));
			tv_tab_dpdy.getPaint().setFakeBoldText(true);

			tv_tab_cs.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_cs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_cs.getPaint().setFakeBoldText(false);

			tv_tab_sw.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_sw.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_sw.getPaint().setFakeBoldText(false);

			tv_tab_zs.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_zs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_zs.getPaint().setFakeBoldText(false);
		} else if (currIndex == 1) {
			tv_tab_cs.setTextColor(getResources().getColor(
					R.color.tab_txt_pressed));
			tv_tab_cs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_pressed));
			tv_tab_cs.getPaint().setFakeBoldText(true);

			tv_tab_dpdy.setTextColor(getResources()
					.getColor(R.color.tab_txt_nor));
			tv_tab_dpdy.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_dpdy.getPaint().setFakeBoldText(false);

			tv_tab_sw.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_sw.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_sw.getPaint().setFakeBoldText(false);

			tv_tab_zs.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_zs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_zs.getPaint().setFakeBoldText(false);
		} else if (currIndex == 2) {
			tv_tab_sw.setTextColor(getResources().getColor(
					R.color.tab_txt_pressed));
			tv_tab_sw.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_pressed));
			tv_tab_sw.getPaint().setFakeBoldText(true);

			tv_tab_dpdy.setTextColor(getResources().getColor(
					R.color.tab_txt_nor));
			tv_tab_dpdy.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_dpdy.getPaint().setFakeBoldText(false);

			tv_tab_cs.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_cs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_cs.getPaint().setFakeBoldText(false);

			tv_tab_zs.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_zs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_zs.getPaint().setFakeBoldText(false);
		} else if (currIndex == 3) {

			tv_tab_zs.setTextColor(getResources().getColor(
					R.color.tab_txt_pressed));
			tv_tab_zs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_pressed));
			tv_tab_zs.getPaint().setFakeBoldText(true);

			tv_tab_dpdy.setTextColor(getResources().getColor(
					R.color.tab_txt_nor));
			tv_tab_dpdy.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_dpdy.getPaint().setFakeBoldText(false);

			tv_tab_cs.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_cs.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_cs.getPaint().setFakeBoldText(false);

			tv_tab_sw.setTextColor(getResources().getColor(R.color.tab_txt_nor));
			tv_tab_sw.setBackgroundColor(getResources().getColor(
					R.color.tab_bg_nor));
			tv_tab_sw.getPaint().setFakeBoldText(false);
		}
	}

	/**
	 * Turns one data source into a y-value array, its min, max and count, then calls setChart.
	 * Types 2 to 5 read the car-condition lists and also set the matching average field. Types 6
	 * and 7 read analyseDataObj. A null source posts an error message instead of drawing.
	 */
	private void loadData(int type) {
		ArrayList<OBDInfoFromSingleTravel> tmpList = null;
		double[] yValues;
		double yMaxVal = 0;
		double yMinVal = 0;
		int counter = 0;
		double totalVal = 0;
		int num = 0;

		switch (type) {
		case 2:// 电压
			tmpList = dpdyList;
			if (tmpList != null) {
				num = tmpList.size();
				yValues = new double[num];
				avgVoltage = 0;
				for (int i = 0; i < num; i++) {
					// Empty samples are skipped for the count, total, min and max. For example
					// ["12.6","13.1","12.9"] gives counter 3, total 38.6, min 12.6 and max 13.1.
					if (!tmpList.get(i).getDpdyVoltage().equals("")) {
						counter++;
						yValues[i] = Double
								.parseDouble(tmpList.get(i).getDpdyVoltage());
						totalVal += yValues[i];

						if (i == 0) {
							yMinVal = yValues[i];
							yMaxVal = yMinVal;
						}

						if (yValues[i] > yMaxVal) {
							yMaxVal = yValues[i];
						}

						if (yValues[i] < yMinVal) {
							yMinVal = yValues[i];
						}
					}
				}

				// The mean is taken over the non-empty samples only: 38.6 / 3 ≈ 12.87 in the
				// example above.
				avgVoltage = totalVal / counter;

				setChart(yValues, yMaxVal, yMinVal, counter, type);

			} else {
				// Message 2 closes the progress dialog and shows reason in a toast.
				mHandler.sendEmptyMessage(2);
			}

			break;
		case 3:// 车速
			tmpList = csList;
			if (tmpList != null) {
				num = tmpList.size();
				yValues = new double[num];
				avgSpeed = 0;
				for (int i = 0; i < num; i++) {
					if (!tmpList.get(i).getCsSpeed().equals("")) {
						counter++;
						yValues[i] = Double
								.parseDouble(tmpList.get(i).getCsSpeed());
						totalVal += yValues[i];

						if (i == 0) {
							yMinVal = yValues[i];
							yMaxVal = yMinVal;
						}

						if (yValues[i] > yMaxVal) {
							yMaxVal = yValues[i];
						}

						if (yValues[i] < yMinVal) {
							yMinVal = yValues[i];
						}
					}
				}

				// The speed samples are charted, but the average shown is the trip's own mPJSD
				// value, not the sample mean.
				avgSpeed = Double.parseDouble(mPJSD);
				setChart(yValues, yMaxVal, yMinVal, counter, type);
			} else {
				mHandler.sendEmptyMessage(2);
			}
			break;
		case 4:// 水温
			tmpList = swList;
			if (tmpList != null) {
				num = tmpList.size();
				yValues = new double[num];
				avgTemperature = 0;
				for (int i = 0; i < num; i++) {
					if (!tmpList.get(i).getSwTemperature().equals("")) {
						counter++;
						yValues[i] = Double.parseDouble(tmpList.get(i)
								.getSwTemperature());
						totalVal += yValues[i];
						if (i == 0) {
							yMinVal = yValues[i];
							yMaxVal = yMinVal;
						}

						if (yValues[i] > yMaxVal) {
							yMaxVal = yValues[i];
						}

						if (yValues[i] < yMinVal) {
							yMinVal = yValues[i];
						}
					}
				}

				avgTemperature = totalVal / counter;

				setChart(yValues, yMaxVal, yMinVal, counter, type);
			} else {
				mHandler.sendEmptyMessage(2);
			}
			break;
		case 5://转速
			tmpList = zsList;
			if (tmpList != null) {
				num = tmpList.size();
				yValues = new double[num];
				avgEngineSpeed = 0;
				for (int i = 0; i < num; i++) {
					if (!tmpList.get(i).getZsEngineSpeed().equals("")) {
						counter++;
						yValues[i] = Double.parseDouble(tmpList.get(i)
								.getZsEngineSpeed());
						totalVal += yValues[i];

						if (i == 0) {
							yMinVal = yValues[i];
							yMaxVal = yMinVal;
						}

						if (yValues[i] > yMaxVal) {
							yMaxVal = yValues[i];
						}

						if (yValues[i] < yMinVal) {
							yMinVal = yValues[i];
						}
					}
				}

				// The cast drops the fraction, so a mean of 2450.7 is shown as 2450.
				avgEngineSpeed = (int) (totalVal / counter);

				setChart(yValues, yMaxVal, yMinVal, counter, type);
			} else {
				mHandler.sendEmptyMessage(2);
			}
			break;
		case 6://百公里油耗
			// Every entry is used with no empty check. In setChart the bars are labelled by
			// position as this trip, average, lowest and highest.
			ArrayList<Double> avgOilLst = analyseDataObj.getAvgOil();
			if (avgOilLst != null) {
				num = avgOilLst.size();
				yValues = new double[num];
				for (int i = 0; i < num; i++) {
					counter++;
					yValues[i] = avgOilLst.get(i);

					if (i == 0) {
						yMinVal = yValues[i];
						yMaxVal = yMinVal;
					}

					if (yValues[i] > yMaxVal) {
						yMaxVal = yValues[i];
					}

					if (yValues[i] < yMinVal) {
						yMinVal = yValues[i];
					}
				}

				setChart(yValues, yMaxVal, yMinVal, counter, type);
			} else {
				// 返回数据错误！
				mHandler.sendEmptyMessage(404);
			}
			break;
		case 7:// 平均速度
			ArrayList<Double> avgSpeedLst = analyseDataObj.getAvgSpeed();
			if (avgSpeedLst != null) {
				num = avgSpeedLst.size();
				yValues = new double[num];
				for (int i = 0; i < num; i++) {
					counter++;
					yValues[i] = avgSpeedLst.get(i);

					if (i == 0) {
						yMinVal = yValues[i];
						yMaxVal = yMinVal;
					}

					if (yValues[i] > yMaxVal) {
						yMaxVal = yValues[i];
					}

					if (yValues[i] < yMinVal) {
						yMinVal = yValues[i];
					}
				}
				setChart(yValues, yMaxVal, yMinVal, counter, type);
			} else {
				// 返回数据错误！
				mHandler.sendEmptyMessage(404);
			}

			break;
		}

	}

	/**
	 * Runs on the UI thread after message 200 and draws the whole driving-analysis tab from
	 * analyseDataObj: score, ranking, stars, comment, two bar charts and the event table.
	 */
	protected void updateDateToUI() {

		// 得分渐变扫描
		String grade = analyseDataObj.getMain_Grade();

		// The grade string is parsed as a float and rounded to the nearest integer, for example
		// "86.6" becomes 87.
		int iGrade = Math.round(Float.parseFloat(grade));

		// The ring animates toward iGrade. Progress reaches the screen through mHandler's message
		// 3, which carries "grade", "color" and "isFinished".
		myRingView.startUpdate(iGrade, mHandler);

		// 排名
		tv_short_comment.setText("超过" + analyseDataObj.getRanking() + "%车主");
		// 设置星级样式
		setStartLevelStyle(analyseDataObj.getStarLevel());
		// 设置评语
		tv_dbxc_jsfx_comment.setText(analyseDataObj.getComment());

		// 百公里油耗柱状图
		ll_bglyh_chart.removeAllViews();
		// setChart adds a new view to a container on each call, so the old chart must be removed
		// first.
		ll_dbxc_jsfx_pjsd_chart.removeAllViews();
		loadData(6);

		// 平均速度柱状图
		loadData(7);

		// 超速，急加速，急减速，停车未熄火
		ArrayList<Integer> overSpeedTimes = analyseDataObj.getOverSpeed();
		ArrayList<Integer> accelerateTimes = analyseDataObj.getAccelerate();
		ArrayList<Integer> decelerateTimes = analyseDataObj.getDecelerate();
		ArrayList<Integer> stopAccOnTimes = analyseDataObj.getStopAccOn();

		// The list order sets the table columns: over-speed, acceleration, deceleration,
		// stop-with-engine-on map to columns 1 to 4.
		ArrayList<ArrayList<Integer>> columnDataLst = new ArrayList<ArrayList<Integer>>();
		columnDataLst.add(overSpeedTimes);
		columnDataLst.add(accelerateTimes);
		columnDataLst.add(decelerateTimes);
		columnDataLst.add(stopAccOnTimes);

		// Fills rows 1 to 4 and columns 1 to 4; row 0 and column 0 are not touched. Each of the
		// four lists must have at least four entries. For example, an over-speed list [2,1,0,3]
		// fills column 1 top to bottom with 2, 1, 0, 3.
		for (int column = 1; column < 5; column++) {
			for (int i = 0; i < 4; i++) {
				TableRow tableRow = (TableRow) tl_dbxc_jsfx_table
						.getChildAt(i + 1);
				TextView textView = (TextView) tableRow.getChildAt(column);
				textView.setText(columnDataLst.get(column - 1).get(i) + "");
			}
		}

	}

	/**
	 * 设置星级级别和样式
	 * 
	 * @param starLevel
	 */
	private void setStartLevelStyle(String starLevel) {
		// A level n from 2 to 5 sets the first n stars to the star drawable. Level 1, and any
		// other number, leaves every star image unchanged. Text that is not an integer throws
		// NumberFormatException.
		int level = Integer.parseInt(starLevel);
		switch (level) {
		case 1:

			break;
		case 2:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		case 3:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level3.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;

		case 4:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level3.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level4.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		case 5:
			iv_star_level1.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level2.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level3.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level4.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			iv_star_level5.setImageDrawable(getResources().getDrawable(
					R.drawable.star));
			break;
		default:
			break;
		}

	}

	/**
	 * Builds one achartengine series from x positions 0 to counter-1 and the given y values. Types
	 * 6 and 7 become labelled bar charts; the other types become circle-point line charts. The y
	 * axis runs from yMinVal to yMaxVal. The chart is added to the container that belongs to the
	 * type.
	 */
	private void setChart(double[] yValues, double yMaxVal, double yMinVal,
			int counter, int type) {

		// The title is the series name, picked by type. Unknown types keep the voltage title.
		String[] titles = new String[] { "电瓶电压" };
		switch (type) {
		case 2:
			titles = new String[] { "电瓶电压" };
			break;
		case 3:
			titles = new String[] { "车速" };
			break;
		case 4:
			titles = new String[] { "水温" };
			break;
		case 5:
			titles = new String[] { "转速" };
			break;
		case 6:
			titles = new String[] { "百公里油耗" };
			break;
		case 7:
			titles = new String[] { "平均速度" };
			break;
		default:
			break;
		}

		// The x values are just indices, so counter 4 gives {0, 1, 2, 3}.
		double[] xVal = new double[counter];

		for (int i = 0; i < counter; i++) {
			xVal[i] = i;
		}

		List<double[]> xList = new ArrayList<double[]>();
		List<double[]> yList = new ArrayList<double[]>();
		// titles always holds one entry here, so each list gets one array and the dataset has one
		// series.
		for (int i = 0; i < titles.length; i++) {
			xList.add(xVal);
			yList.add(yValues);
		}

		GraphicalView chart;
		// Bar charts take four fixed category labels and a per-type bar colour.
		// AChart.buildRendererForBarChart receives the x range 0 to counter-1 and the y range.
		if (type == 6 || type == 7) {
			String[] xTextLabels = new String[] { "本次", "平均", "最低", "最高" };
			int[] colors;
			if (type == 6) {
				colors = new int[] { getResources()
						.getColor(R.color.bglyh_bar_clr) };
			} else {
				colors = new int[] { getResources()
						.getColor(R.color.pjsd_bar_clr) };
			}
			XYMultipleSeriesRenderer renderer = AChart.buildRendererForBarChart(
					this, "", "", "", 0, counter - 1, yMinVal,
					yMaxVal,
					getResources().getColor(R.color.bar_txt_clr), getResources()
							.getColor(R.color.bar_txt_clr), colors, xTextLabels);

			XYMultipleSeriesDataset dataset = AChart.buildDataset(titles, xList,
					yList);
			// 注意返回的chart为柱状图
			chart = ChartFactory.getBarChartView(this, dataset, renderer,
					BarChart.Type.DEFAULT);
		} else {
			// Line charts use the tab's pressed text colour and circle markers. setChartSettings
			// applies the axis ranges and light-grey label colours.
			int[] colors = new int[] { getResources().getColor(
					R.color.tab_txt_pressed) };
			PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };

			XYMultipleSeriesRenderer renderer = AChart.buildRenderer(colors,
					styles);

			AChart.setChartSettings(renderer, "", "", "", 0, counter - 1,
					yMinVal, yMaxVal, Color.LTGRAY, Color.LTGRAY);

			XYMultipleSeriesDataset dataset = AChart.buildDataset(titles, xList,
					yList);
			chart = ChartFactory.getLineChartView(this, dataset, renderer);

		}

		// Each call appends a new chart to the container. Message 1 clears the four car-condition
		// containers and updateDateToUI the two bar-chart containers before redrawing them.
		switch (type) {
		// Types 2 to 5 go to the pager pages and types 6 and 7 to the analysis containers. Other
		// types build a chart that is not shown.
		case 2:
			ll_dianpindianya.addView(chart);
			break;
		case 3:
			ll_chesu.addView(chart);
			break;
		case 4:
			ll_shuiwen.addView(chart);
			break;
		case 5:
			ll_zhuansu.addView(chart);
			break;
		case 6:
			ll_bglyh_chart.addView(chart);
			break;
		case 7:
			ll_dbxc_jsfx_pjsd_chart.addView(chart);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the app folder under external storage if it is absent, but writes the bitmap to
	 * strFileName exactly as given. PNG is lossless, so the quality value 90 has no effect.
	 */
	public static void savePic(Bitmap b, String strFileName) {

		FileOutputStream fos;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/安全自由行");
			if (!file.exists()) {
				file.mkdirs();
			}
			File filename = new File(strFileName);
			fos = new FileOutputStream(filename);

			// fos is always non-null once the constructor returns; a failed open throws
			// FileNotFoundException and lands in the catch block.
			if (null != fos) {

				b.compress(Bitmap.CompressFormat.PNG, 90, fos);

				fos.flush();

				fos.close();

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button id ends the activity.
		case R.id.ab_menu_left_btn:// 返回
			finish();
			break;
		case R.id.ab_menu_right_btn:
			// TravelID is parsed to an int for the request, and a non-numeric value throws.
			getShareUrlTask = new GetShareUrlTask(mObjectId,
					Integer.parseInt(xsjlInfoParecable.TravelID));
			getShareUrlTask.start();
			break;
		case R.id.iv_xcjl_play:// 行程播放
			// Copies the launching intent with all its extras, including the trip times and the
			// parcelable, and only changes the target class, so playback gets the same trip data.
			Intent _intent = new Intent(intent);
			_intent.setClass(mContext, PlayBackTrackActivity.class);
			startActivity(_intent);
			break;
		}
	}

	/**
	 * Serves the four fixed chart pages. Each page view is its own key object, which is why
	 * isViewFromObject can compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is added to the container and returned as the page key, so
			// destroyItem can remove it by position.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Jumps the pager to a fixed page; the header highlight then updates through onPageSelected.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int curIndex) {
			// Stores the new position and moves the header highlight. Positions above 3 only
			// update currIndex.
			currIndex = curIndex;
			if (currIndex == 0) {
				setCarConditionHeadTabStatus(0);
			} else if (currIndex == 1) {
				setCarConditionHeadTabStatus(1);
			} else if (currIndex == 2) {
				setCarConditionHeadTabStatus(2);
			} else if (currIndex == 3) {
				setCarConditionHeadTabStatus(3);
			}
		}

	}

	/**
	 * 车况界面——数据分析（电瓶电压，车速，转速，水温）
	 */
	private class GetOBDDataList extends Thread {

		/**
		 * Runs off the UI thread. Message 0 shows the progress dialog, then the query runs for the
		 * sTime to eTime range. If the bundle is null, no further message is posted.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList
					.getOBDInfoForSingleTravel(mUserAndPwd, mObjectId, sTime,
							eTime);
			if (bundle != null) {
				// Any Result other than "0" is handled as success.
				if (!bundle.getString("Result").equals("0")) {
					// OK
					ArrayList<OBDParcelable> dpdyOBDInfoList = bundle
							.getParcelableArrayList("singleTravelCKlist");
					ArrayList<OBDParcelable> csOBDInfoList = bundle
							.getParcelableArrayList("singleTravelCKlist");
					ArrayList<OBDParcelable> swOBDInfoList = bundle
							.getParcelableArrayList("singleTravelCKlist");

					ArrayList<OBDParcelable> zsOBDInfoList = bundle
							.getParcelableArrayList("singleTravelCKlist");

					// Each record adds one entry to each of the four lists, taken from a different
					// field: P42AB for voltage, PODA for speed, P05A for temperature and P0CAB for
					// engine speed. The lists are written on this thread and read on the UI thread
					// once message 1 is handled.
					dpdyList = new ArrayList<OBDInfoFromSingleTravel>();
					for (int i = 0; i < dpdyOBDInfoList.size(); i++) {
						OBDInfoFromSingleTravel obdInfoFromSIngleTravel = new OBDInfoFromSingleTravel();
						OBDParcelable sOBDParcelable = dpdyOBDInfoList.get(i);
						obdInfoFromSIngleTravel
								.setDpdyVoltage(sOBDParcelable.P42AB);
						dpdyList.add(obdInfoFromSIngleTravel);
					}

					csList = new ArrayList<OBDInfoFromSingleTravel>();
					for (int i = 0; i < csOBDInfoList.size(); i++) {
						OBDInfoFromSingleTravel obdInfoFromSIngleTravel = new OBDInfoFromSingleTravel();
						OBDParcelable sOBDParcelable = csOBDInfoList.get(i);
						obdInfoFromSIngleTravel.setCsSpeed(sOBDParcelable.PODA);
						csList.add(obdInfoFromSIngleTravel);
					}

					swList = new ArrayList<OBDInfoFromSingleTravel>();
					for (int i = 0; i < swOBDInfoList.size(); i++) {
						OBDInfoFromSingleTravel obdInfoFromSIngleTravel = new OBDInfoFromSingleTravel();
						OBDParcelable sOBDParcelable = swOBDInfoList.get(i);
						obdInfoFromSIngleTravel
								.setSwTemperature(sOBDParcelable.P05A);
						swList.add(obdInfoFromSIngleTravel);
					}

					zsList = new ArrayList<OBDInfoFromSingleTravel>();
					for (int i = 0; i < zsOBDInfoList.size(); i++) {
						OBDInfoFromSingleTravel obdInfoFromSIngleTravel = new OBDInfoFromSingleTravel();
						OBDParcelable sOBDParcelable = zsOBDInfoList.get(i);
						obdInfoFromSIngleTravel
								.setZsEngineSpeed(sOBDParcelable.P0CAB);
						zsList.add(obdInfoFromSIngleTravel);
					}

					// Message 1 makes mHandler redraw the four charts and the averages.
					mHandler.sendEmptyMessage(1);
				} else {
					// A Result of "0" shows the server's reason in a toast through message 2.
					reason = bundle.getString("Reason");
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	private class GetShareUrlTask extends Thread {

		private int travelId;
		private String objectId;

		public GetShareUrlTask(String objectId, int travelId) {
			this.objectId = objectId;
			this.travelId = travelId;
		}

		@Override
		public void run() {
			// Shows the dialog first; every path after the request ends with 200 or 404, and both
			// close the dialog.
			mGetShareUrlHandler.sendEmptyMessage(0);
			Bundle result = ObjectList.getShareUrl(objectId, travelId);
			if (result == null) {
				mErrMsg = "获取分享内容失败, 请检查网络设置!";
				mGetShareUrlHandler.sendEmptyMessage(404);
				return;
			}
			// Only Result 1 counts as success here. Any other value, or no response at all, sets
			// mErrMsg and posts 404.
			if (result.getInt("Result") == 1) {
				mShareUrl = result.getString("url");
				mGetShareUrlHandler.sendEmptyMessage(200);
			} else {
				mErrMsg = result.getString("Reason");
				mGetShareUrlHandler.sendEmptyMessage(404);
			}
		}

	}

	/**
	 * 
	 * 单行程驾驶分析数据获取
	 * 
	 */
	public class GetSingleTripDriveAnalyseData extends Thread {

		@Override
		public void run() {
			// Message 0 shows the dialog; the query uses the same credentials, object id and time
			// range as the car-condition fetch.
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList
					.getDriveAnalyseDataForSingleTrip(mUserAndPwd, mObjectId,
							sTime, eTime);
			// Success needs resultcode "200" and a non-null analyseDataObj. Every other outcome
			// posts 404 with the bundle's reason, or null when there is no bundle.
			if (bundle != null
					&& bundle.getString("resultcode").equals("200")) {

				if (analyseDataObj != null) {
					mHandler.sendEmptyMessage(200);
				} else {
					reason = bundle.getString("Reason");
					mHandler.sendEmptyMessage(404);
				}
			} else {
				reason = bundle == null ? null : bundle.getString("Reason");
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	/**
	 * Query range, filled from the "sTime" and "eTime" extras at the end of initViews.
	 */
	private String sTime;
	private String eTime;
	/**
	 * Trip summary from the "xsjlInfoParecable" extra. Its TravelID also feeds the share request.
	 */
	private TravelRecordsInfoParecable xsjlInfoParecable;
	private String time;

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session for this screen; it pairs with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Created while the activity is built on the main thread, so its messages run on the UI
	 * thread. The callback object keeps one dialog reference across messages 0, 200 and 404.
	 */
	private Handler mGetShareUrlHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在获取分享内容...");
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Rebuilds the share text around the fetched URL and registers the configuration
				// again, so the panel opened next uses the new link.
				shareTargetUrl = mShareUrl;
				shareWeiboText = shareMsgContext + "赶紧戳点进去看看:"
						+ shareTargetUrl + ", @安全自由行";

				setUMShareConfig(shareTitle, shareMsgContext, new UMImage(
						mContext, R.drawable.ic_share_logo), shareTargetUrl,
						shareWeiboText);

				// mContext is this activity, so the cast holds; false is passed as the second
				// argument.
				mUMController.openShare((Activity) mContext, false);
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * UI-thread side of both data threads. Codes: 0 show dialog; 1 draw car-condition charts; 2
	 * car-condition error; 3 grade animation step; 200 analysis ready; 404 analysis error.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog can be closed with Back but not by a touch outside it.
				progressDialog = ProgressDialog.show(mContext, "", "正在获取数据...",
						false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:// 车况数据获取成功

				// Each page is emptied before loadData adds a new chart, so reloading does not
				// stack charts.
				if (dpdyList != null) {
					ll_dianpindianya.removeAllViews();
					loadData(2);
				}
				if (csList != null) {
					ll_chesu.removeAllViews();
					loadData(3);
				}
				if (swList != null) {
					ll_shuiwen.removeAllViews();
					loadData(4);
				}
				if (zsList != null) {
					ll_zhuansu.removeAllViews();
					loadData(5);
				}
				// The averages are written only inside this check, that is, after message 0 has
				// created a dialog; both threads post message 0 before their query.
				if (progressDialog != null) {
					progressDialog.dismiss();
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
					tv_pjdpdy_val
							.setText(nf.format(avgVoltage) + " " + "V");
					tv_pjcs_val.setText(nf.format(avgSpeed) + " " + "km/h");
					// Lowering the maximum to 1 also lowers the minimum of 2 set above, so the
					// temperature shows exactly one decimal: 90 becomes "90.0".
					nf.setMaximumFractionDigits(1);
					tv_lqypjwd_val.setText(nf.format(avgTemperature) + " "
							+ "℃");// 摄氏度
					// The engine-speed average is already an int and is shown without formatting.
					tv_fdjpjzs_val.setText(avgEngineSpeed + " " + "rpm");
				}
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), reason,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 评分动画进度更新
				// Unfinished steps carry "grade" and "color" for the number label. The finished
				// step only reveals the ranking line.
				Bundle bundle = msg.getData();
				boolean isGradeAnimFinished = bundle.getBoolean("isFinished",
						false);
				if (isGradeAnimFinished) {
					tv_short_comment.setVisibility(View.VISIBLE);
				} else {
					int color = bundle.getInt("color", 0);
					tv_grade_val.setTextColor(color);
					tv_grade_val.setText(msg.getData().getInt("grade") + "");
				}
				break;
			case 200:// 获取单行程驾驶分析数据成功
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// updateDateToUI reads analyseDataObj and redraws the analysis tab.
				updateDateToUI();
				break;
			case 404:// 获取单行程驾驶分析数据失败
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return true;
		}
	});
}
