/*
 * Shows five monthly charts for one vehicle in a swipeable pager: fuel used, mileage, average fuel
 * per 100 km, fuel cost and fuel level. The month text in tv_time drives everything: getTime turns
 * it into a start and end date, a worker thread fetches that range through ObjectList, and
 * mHandler takes the result back on the UI thread. From there initOBD copies rows into obdlist, a
 * load method parses one field into the shared value and day arrays plus totals, and a chart
 * method hands those arrays to achartengine and adds the view to that page's container. Pages
 * refetch on refresh, month buttons, the date picker, or when a page is opened whose cached data
 * is missing or for another month.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.OBDParcelable;
import net.prilalio.posonline4s.bean.OBDTravelStatisticsInfo;
import net.prilalio.posonline4s.pref.UserPref;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Page index and request number differ by one: page 0 is fuel (request 1), 1 mileage (2), 2
 * average fuel (3), 3 cost (4), and page 4 is fuel level, which has its own worker.
 */
public class TravelChartActivity extends BaseSlideBackActivity
		implements OnClickListener {

	/**
	 * Vehicle name used in the action bar title and as the prefix of every chart's series title.
	 */
	private String mObjectName;
	/**
	 * Vehicle id passed to both server fetches; restored from saved state or the launching intent.
	 */
	private String ObjectId;
	/**
	 * nf formats totals in chart titles with up to two decimals; nf1 is the parser for the numeric
	 * strings the server returns.
	 */
	private NumberFormat nf, nf1;

	/**
	 * Shared scratch arrays: each load method reallocates them and the chart method called right
	 * after reads them, so a load and its chart must run back to back on the UI thread.
	 */
	public double OilConsumptionValue[];
	public double OilConsumptionTime[];
	/**
	 * Day numbers for the average-fuel chart only; the other bar and line charts use
	 * OilConsumptionTime.
	 */
	public double OilTime[];

	/**
	 * Date range each chart was last fetched for, set by the worker and compared in onPageSelected
	 * to decide whether a page needs refetching.
	 */
	String yhjltime[];
	String lctjtime[];
	String pjyhtime[];
	String zhyftime[];
	String rycltime[];

	/**
	 * Latest successful result, replaced by the handler from the worker that produced it and then
	 * copied into obdlist.
	 */
	private ArrayList<OBDTravelStatisticsInfo> arrayList;
	/**
	 * Rows the four daily charts are drawn from; an empty list gives an empty chart with zero
	 * totals.
	 */
	private ArrayList<OBDTravelStatisticsInfo> obdlist;
	/**
	 * Per-chart caches; null means that chart was never fetched successfully, which forces a fetch
	 * when its page is selected.
	 */
	private ArrayList<OBDTravelStatisticsInfo> yhjlList;
	private ArrayList<OBDTravelStatisticsInfo> lctjList;
	private ArrayList<OBDTravelStatisticsInfo> pjyhList;
	private ArrayList<OBDTravelStatisticsInfo> zyhfList;
	/**
	 * Fuel-level samples, filled by GetOBDOilStock and read by loadOilStockData.
	 */
	private ArrayList<OBDTravelStatisticsInfo> oilstockarrayList;

	/**
	 * One container per pager page; each draw first clears it, since every chart method adds a new
	 * chart view.
	 */
	private LinearLayout linearLayout_lichengquxian;
	private LinearLayout linearLayout_oilquxian;
	private LinearLayout linearLayout_pjyh;
	private LinearLayout linearLayout_zhyf;
	private LinearLayout linearLayout_oilstock;
	private LinearLayout linearLayout_zs;
	private LinearLayout linearLayout_fh;
	private Button btn_licheng;
	private Button btn_youhao;
	private Button btn_pjyh;
	private Button btn_zhyf;
	private Button btn_rycl;
	private Button btn_left;
	private Button btn_right;

	/**
	 * Totals and daily averages computed by the load methods and printed in the chart titles.
	 */
	private double countOil;
	private double countMeliage;
	private double avgMileofDay;
	private double avgOilOfDay;
	private double avgYhfofDay = 0;
	private double avgOil;
	private double zoilmoney;

	/**
	 * mMonth starts one-based in initData but setDateTime makes it zero-based, and the right-arrow
	 * handler sets it back to one-based, so read it only where its current meaning is known.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Current month, one-based, fixed at creation; it decides whether a chart stops at today and
	 * bounds month navigation.
	 */
	private int cmonth;
	/**
	 * Calendar of creation time; the right-arrow handler reads the current month from it.
	 */
	private Calendar c;
	/**
	 * Date dialog built by onCreateDialog, kept so showRQDialog can reach its DatePicker.
	 */
	private Dialog mdialog;
	private TextView tv_time;

	/**
	 * Server failure text written by a worker thread and shown in a toast by the handler.
	 */
	private String reason;
	private Context mContext;
	private ImageView animView;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	/**
	 * Besides driving the cursor animation, this chooses which request refresh and the month
	 * arrows start.
	 */
	private int currIndex = 0;// 当前页卡编号

	/**
	 * Holds each sample's position in the list, not a day of the month.
	 */
	private int[] oilStockValCount;// 燃油存量数据点的横坐标
	private double minOilStock;// 最低燃油存量
	private int fuelChargeTimes;// 加油次数

	private ViewPager viewPager;
	private List<View> views;

	/**
	 * Credentials string sent with the fuel-level request and kept across instance-state saves.
	 */
	private String mUserAndPwd;
	GetOBDDataList getOBDDataList;
	GetOBDOilStock getOBDOilStock;

	/**
	 * Height of the two extra layouts built in initViews.
	 */
	int height = 600;
	/**
	 * Left and right padding for every chart container.
	 */
	int leftandright = 5;
	int rightandright = 10;

	/** 处理从服务器获取数据的结果 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Dialog opened by message 0 and closed by messages 1 to 4; kept in the callback so a
		// later message can dismiss it.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			// Codes: 0 shows the wait dialog, 1 and 2 are success and server failure for the four
			// daily charts, 3 and 4 the same for fuel level.
			switch (msg.what) {

			// 界面显示提示框正在获取数据
			case 0:
				// Back can cancel the dialog, but with the next line a touch outside it cannot.
				progressDialog = ProgressDialog.show(mContext, "", "正在获取数据...",
						false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			// 获取数据服务器有返回，有返回值1
			case 1:
				// A result message may arrive without a dialog ever shown, so the reference is
				// checked first.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The message carries the worker itself, so its request number, date range and
				// list travel together.
				GetOBDDataList done = (GetOBDDataList) msg.obj;
				// A result fetched for a month other than the one now shown is not drawn.
				if (!done.time[0].equals(getTime()[0])) {
					break;
				}
				// initOBD must run after this assignment, because it copies from arrayList into
				// obdlist, which the load methods read.
				arrayList = done.arrayList;
				initOBD();
				int which = done.which;
				// The container is cleared before drawing, since each load method ends by adding
				// one more chart view.
				switch (which) {
				case 1:
					linearLayout_oilquxian.removeAllViews();
					loadOileData();
					break;
				case 2:
					linearLayout_lichengquxian.removeAllViews();
					loadMileageData();
					break;
				case 3:
					linearLayout_pjyh.removeAllViews();
					loadPjOileData();
					break;
				case 4:
					linearLayout_zhyf.removeAllViews();
					loadOilMoneyData();
					break;
				}

				break;

			// 获取数据服务器有返回，有返回值0
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// reason was set by the worker just before it posted this message.
				Toast.makeText(getApplicationContext(), reason,
						Toast.LENGTH_SHORT).show();

				// Clears the shared arrays and the handed-over result so the redraw below shows no
				// bars.
				OilConsumptionValue = new double[0];
				OilConsumptionTime = new double[0];
				if (arrayList != null)
					arrayList = null;
				// An empty, non-null obdlist makes the load method draw an empty chart; a null one
				// would make it post message 2 again.
				obdlist = new ArrayList<OBDTravelStatisticsInfo>();
				initOBD();
				// On failure the worker posts its request number as a boxed Integer.
				int whichd = (Integer) msg.obj;
				switch (whichd) {
				case 1:
					linearLayout_oilquxian.removeAllViews();
					loadOileData();
					break;
				case 2:
					linearLayout_lichengquxian.removeAllViews();
					loadMileageData();
					break;
				case 3:
					linearLayout_pjyh.removeAllViews();
					loadPjOileData();
					break;
				case 4:
					linearLayout_zhyf.removeAllViews();
					loadOilMoneyData();
					break;
				}
				break;

			// 获取数据成功
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Draws fuel level from the samples the worker just stored in oilstockarrayList.
				linearLayout_oilstock.removeAllViews();
				loadOilStockData();
				break;

			// 获取参量从服务器返回值0
			case 4:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The worker set oilstockarrayList to an empty list before reporting failure, so
				// the redraw below draws an empty chart instead of posting this message again.
				Toast.makeText(getApplicationContext(), reason,
						Toast.LENGTH_SHORT).show();
				linearLayout_oilstock.removeAllViews();
				loadOilStockData();
				break;

			}
			return true;
		}
	});

	/**
	 * Order matters: initData sets the vehicle and date fields that initViews and the month text
	 * depend on, and the first fetch reads that text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_chart);

		initData(savedInstanceState);
		initViews();
		// Builds a year-month label from the one-based mMonth; setDateTime below overwrites it
		// with the same month.
		StringBuilder time = new StringBuilder();
		time.append(mYear);
		if (mMonth < 10) {
			time.append("-0" + mMonth);
		} else {
			time.append("-" + mMonth);
		}
		tv_time.setText(time.toString());
		// After this call mYear, mMonth and mDay are reread, with mMonth now zero-based.
		setDateTime(tv_time);

		// Request 1 fills page 0, the page the pager opens on.
		getOBDDataList = new GetOBDDataList(1);
		getOBDDataList.start();
	}

	/**
	 * Sets the date fields and formatters, and takes the vehicle and credentials from saved state
	 * if present, otherwise from the intent and stored preferences.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;

		// Two fraction digits for the totals in chart titles.
		nf = NumberFormat.getNumberInstance(Locale.CHINA);
		nf.setMaximumFractionDigits(2);

		// Used with parse, which turns server strings into numbers before the load methods round
		// them to one decimal.
		nf1 = NumberFormat.getNumberInstance(Locale.CHINA);
		nf1.setMaximumFractionDigits(1);

		c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added to get the one-based month kept in
		// cmonth.
		mMonth = c.get(Calendar.MONTH) + 1;
		cmonth = mMonth;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// After recreation the saved values are used instead of the intent, so the credentials
		// read back are the ones saved, not the current preference.
		if (savedInstanceState != null) {
			mObjectName = savedInstanceState.getString("ObjectName");
			ObjectId = savedInstanceState.getString("ObjectId");
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd","");
		} else {
			Bundle bundle = getIntent().getExtras();
			mObjectName = bundle.getString("ObjectName");
			ObjectId = bundle.getString("ObjectId");
			// Without saved state the intent must carry extras; otherwise bundle is null here.
			mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("ObjectName", mObjectName);
		outState.putString("ObjectId", ObjectId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the five page containers, binds tab buttons, month arrows and the month text to their
	 * handlers, places the cursor, then attaches the pager.
	 */
	private void initViews() {
		setupActionBar();
		// The 40-pixel top padding leaves room above each chart inside the page.
		linearLayout_lichengquxian = new LinearLayout(this);
		linearLayout_lichengquxian.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout_lichengquxian.setPadding(leftandright, 40, rightandright,
				0);

		linearLayout_oilquxian = new LinearLayout(this);
		linearLayout_oilquxian.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout_oilquxian.setPadding(leftandright, 40, rightandright, 0);

		linearLayout_pjyh = new LinearLayout(this);
		linearLayout_pjyh.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout_pjyh.setPadding(leftandright, 40, rightandright, 0);

		linearLayout_zhyf = new LinearLayout(this);
		linearLayout_zhyf.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout_zhyf.setPadding(leftandright, 40, rightandright, 0);

		linearLayout_oilstock = new LinearLayout(this);
		linearLayout_oilstock.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout_oilstock.setPadding(leftandright, 40, rightandright, 0);

		linearLayout_zs = new LinearLayout(this);
		linearLayout_zs
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

		linearLayout_fh = new LinearLayout(this);
		linearLayout_fh
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));

		// Tab buttons, the month label and the arrows come from the inflated activity layout.
		btn_licheng = (Button) findViewById(R.id.btn_licheng);
		btn_youhao = (Button) findViewById(R.id.btn_youhao);
		btn_pjyh = (Button) findViewById(R.id.btn_pjyh);
		btn_zhyf = (Button) findViewById(R.id.btn_zhyf);
		btn_rycl = (Button) findViewById(R.id.btn_rycl);
		tv_time = (TextView) findViewById(R.id.tv_time);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);

		// Each tab jumps to a page; these indexes must match the order pages are added to views
		// below.
		btn_youhao.setOnClickListener(new MyOnClickListener(0));
		btn_licheng.setOnClickListener(new MyOnClickListener(1));
		btn_pjyh.setOnClickListener(new MyOnClickListener(2));
		btn_zhyf.setOnClickListener(new MyOnClickListener(3));
		btn_rycl.setOnClickListener(new MyOnClickListener(4));
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		tv_time.setOnClickListener(this);

		// Must run before the page-change listener is created, since that listener computes its
		// step from offset and bmpW.
		InitImageView();

		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Page order: fuel, mileage, average fuel, cost, fuel level, matching request numbers 1 to
		// 4 plus the fuel-level worker.
		views = new ArrayList<View>();
		views.add(linearLayout_oilquxian);
		views.add(linearLayout_lichengquxian);
		views.add(linearLayout_pjyh);
		views.add(linearLayout_zhyf);
		views.add(linearLayout_oilstock);
		// The adapter reuses these same container views as the pages, so charts added to them show
		// up in the pager.
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Replaces the default action bar with a custom view whose title names the vehicle.
	 */
	private void setupActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(
				R.layout.actionbar_right_refresh_layout, null);
		TextView abTitle = (TextView) v.findViewById(R.id.ab_title);
		// mObjectName must already be set, so initData has to run first.
		abTitle.setText("图表 - " + mObjectName);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		// Centers the cursor image under the first of five equal tabs.
		animView = (ImageView) findViewById(R.id.iv_obdform_cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.lovecarhudong_bg).getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// With a 1080-pixel screen and a 100-pixel image, each tab is 216 wide and the offset is
		// (216 - 100) / 2 = 58.
		offset = (screenW / 5 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		animView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 加载里程统计数据
	 */
	private void loadMileageData() {

		// 绘制里程统计数据
		if (obdlist != null) {
			// Parses each row's mileage into the shared arrays, totals it, and averages over days
			// with nonzero mileage before drawing.
			int count = obdlist.size();
			// Reallocated at the row count, so a slot whose field is skipped keeps the default 0
			// and is later dropped from the chart.
			OilConsumptionValue = new double[count];
			OilConsumptionTime = new double[count];
			countMeliage = 0;
			int mileDayCounter = 0;
			avgMileofDay = 0;
			double maxMeleage = 0;
			for (int i = 0; i < count; i++) {
				// Null, empty and "0" all give 0; only other values count as a driving day.
				if (obdlist.get(i).getMileage() != null) {
					if (!obdlist.get(i).getMileage().equals("")) {
						if (!obdlist.get(i).getMileage().equals("0")) {
							mileDayCounter++;
							try {
								// Parses, then rounds to one decimal: "12.36" becomes 12.36 * 10 =
								// 123.6, rounded to 124, divided by 10 gives 12.4.
								Number number = nf1
										.parse(obdlist.get(i).getMileage());
								double value = number.floatValue();
								OilConsumptionValue[i] = Math
										.round(value * 10) / 10.0;
								countMeliage += OilConsumptionValue[i];
								if (OilConsumptionValue[i] > maxMeleage) {
									maxMeleage = OilConsumptionValue[i];
								}
							} catch (ParseException e) {

								// The day was already counted before parsing, so an unparsable
								// value still adds to the day count but not to the total.
								e.printStackTrace();
							}
						}
					} else {
						OilConsumptionValue[i] = 0.00;
					}
				} else {
					OilConsumptionValue[i] = 0.00;
				}

				// Takes the day from the date part: split on space, then comma, then '-', and the
				// third piece, such as "07", becomes x = 7.0.
				if (obdlist.get(i).getTime() != null
						&& !obdlist.get(i).getTime().equals("")) {
					String[] date = obdlist.get(i).getTime().split(" ");
					if (date.length > 0) {
						String[] riqi = date[0].split(",");
						if (riqi.length > 0) {
							String[] nyr = riqi[0].split("-");
							if (nyr.length > 2) {
								try {
									OilConsumptionTime[i] = Double
											.parseDouble(nyr[2]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// Two days of 10.0 and 20.0 plus a "0" day give 30.0 / 2 = 15.0; no driving days gives
			// 0 instead of dividing by zero.
			avgMileofDay = mileDayCounter == 0 ? 0 : (countMeliage / mileDayCounter);
			// The largest value sets the top of the y axis.
			setMileageZheXian(maxMeleage);
		} else {
			// Reached only without data; message 2 with request 2 redraws the mileage page empty.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = 2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载油耗数据
	 */
	private void loadOileData() {
		// Same steps as the mileage loader, applied to fuel used; it fills countOil and
		// avgOilOfDay for the bar chart title.
		if (obdlist != null) {
			int count = obdlist.size();
			OilConsumptionValue = new double[count];
			OilConsumptionTime = new double[count];
			double maxOil = 0;
			int dayCounter = 0;
			countOil = 0;
			avgOilOfDay = 0;
			for (int i = 0; i < count; i++) {
				if (obdlist.get(i).getOil() != null) {
					if (!obdlist.get(i).getOil().equals("")) {
						// A "0" day is neither counted nor drawn, so the daily average covers only
						// days with fuel use.
						if (!obdlist.get(i).getOil().equals("0")) {
							dayCounter++;
							try {
								Number number = nf1
										.parse(obdlist.get(i).getOil());
								float value = number.floatValue();
								OilConsumptionValue[i] = Math
										.round(value * 10) / 10.0;
								countOil += OilConsumptionValue[i];
								if (OilConsumptionValue[i] > maxOil) {
									maxOil = OilConsumptionValue[i];
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					} else {
						OilConsumptionValue[i] = 0.00;
					}
				} else {
					OilConsumptionValue[i] = 0.00;
				}
				if (obdlist.get(i).getTime() != null
						&& !obdlist.get(i).getTime().equals("")) {
					String[] date = obdlist.get(i).getTime().split(" ");
					if (date.length > 0) {
						String[] riqi = date[0].split(",");
						if (riqi.length > 0) {
							String[] nyr = riqi[0].split("-");
							if (nyr.length > 2) {
								try {
									OilConsumptionTime[i] = Double
											.parseDouble(nyr[2]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// 日平均油耗
			avgOilOfDay = dayCounter == 0 ? 0 : (countOil / dayCounter);
			// 绘制柱状图
			setOilZheXian(maxOil);
		} else {
			// Message 2 with request 1 redraws the fuel page empty.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载平均油耗数据
	 */
	private void loadPjOileData() {
		// Unlike the other loaders, "0" is not skipped: every parsable value, zero included,
		// counts toward the average.
		if (obdlist != null) {
			int count = obdlist.size();
			OilConsumptionValue = new double[count];
			// Writes days into OilTime rather than OilConsumptionTime; setPjOilZheXian reads from
			// there.
			OilTime = new double[count];
			avgOil = 0;
			int cnt = 0;
			double total = 0;
			double maxAvg = 0;
			for (int i = 0; i < count; i++) {
				if (obdlist.get(i).getKm100oil() != null) {
					if (!obdlist.get(i).getKm100oil().equals("")) {
						try {
							Number number = nf1
									.parse(obdlist.get(i).getKm100oil());
							float value = number.floatValue();
							OilConsumptionValue[i] = Math.round(value * 10)
									/ 10.0;
							total += OilConsumptionValue[i];
							if (OilConsumptionValue[i] > maxAvg) {
								maxAvg = OilConsumptionValue[i];
							}
							// Counted only after a successful parse, so unparsable values do not
							// lower the average.
							cnt++;
						} catch (ParseException e) {

							e.printStackTrace();
						}

					} else {
						OilConsumptionValue[i] = 0.00;
					}
				} else {
					OilConsumptionValue[i] = 0.00;
				}
				if (obdlist.get(i).getTime() != null
						&& !obdlist.get(i).getTime().equals("")) {
					String[] date = obdlist.get(i).getTime().split(" ");
					if (date.length > 0) {
						String[] riqi = date[0].split(",");
						if (riqi.length > 0) {
							String[] nyr = riqi[0].split("-");
							if (nyr.length > 2) {
								try {
									OilTime[i] = Double.parseDouble(nyr[2]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// 平均油耗
			avgOil = cnt == 0 ? 0 : (total / cnt);
			// 绘制折线图
			setPjOilZheXian(maxAvg);
		} else {
			// Message 2 with request 3 redraws the average-fuel page empty.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = 3;
			mHandler.sendMessage(msg);
		}
	}

	/** 加载油耗费用数据 */
	private void loadOilMoneyData() {
		// Same steps as the fuel loader, applied to cost; it fills zoilmoney and avgYhfofDay.
		if (obdlist != null) {
			int count = obdlist.size();
			OilConsumptionValue = new double[count];
			OilConsumptionTime = new double[count];
			zoilmoney = 0;
			int zhyfDayCounter = 0;
			double maxZoil = 0;
			for (int i = 0; i < count; i++) {
				if (obdlist.get(i).getMoney() != null) {
					if (!obdlist.get(i).getMoney().equals("")) {
						if (!obdlist.get(i).getMoney().equals("0")) {
							zhyfDayCounter++;
							try {
								Number number = nf1
										.parse(obdlist.get(i).getMoney());
								float value = number.floatValue();
								OilConsumptionValue[i] = Math
										.round(value * 10) / 10.0;
								zoilmoney += OilConsumptionValue[i];
								if (OilConsumptionValue[i] > maxZoil)
									maxZoil = OilConsumptionValue[i];
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					} else {
						OilConsumptionValue[i] = 0.00;
					}
				} else {
					OilConsumptionValue[i] = 0.00;
				}
				if (obdlist.get(i).getTime() != null
						&& !obdlist.get(i).getTime().equals("")) {
					String[] date = obdlist.get(i).getTime().split(" ");
					if (date.length > 0) {
						String[] riqi = date[0].split(",");
						if (riqi.length > 0) {
							String[] nyr = riqi[0].split("-");
							if (nyr.length > 2) {
								try {
									OilConsumptionTime[i] = Double
											.parseDouble(nyr[2]);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// 日平均费用
			avgYhfofDay = zhyfDayCounter == 0 ? 0 : (zoilmoney / zhyfDayCounter);

			// 绘制柱状图
			setOilMoneyZheXian(maxZoil);
		} else {
			// Message 2 with request 4 redraws the cost page empty.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = 4;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 加载燃油存量数据
	 */
	private void loadOilStockData() {
		// Parses each fuel-level sample, tracks the lowest level, and counts refuels as jumps of
		// more than 20 between consecutive samples.
		if (oilstockarrayList != null) {
			int count = oilstockarrayList.size();
			OilConsumptionValue = new double[count];
			// Each sample's x is its index in the list, so points are evenly spaced whatever their
			// times.
			oilStockValCount = new int[count];
			fuelChargeTimes = 0;
			minOilStock = 0;
			for (int i = 0; i < count; i++) {
				if (oilstockarrayList.get(i).getP2FA() != null) {
					if (!oilstockarrayList.get(i).getP2FA().equals("")) {
						try {
							Number number = nf1
									.parse(oilstockarrayList.get(i).getP2FA());
							// Rounded to one decimal in the same way as the daily loaders.
							double d = number.floatValue();
							OilConsumptionValue[i] = Math.round(d * 10) / 10.0;
							// minOilStock is seeded only from the first entry, and only if that
							// entry parses. Otherwise it stays 0, as for a month with no samples.
							if (i == 0) {
								minOilStock = OilConsumptionValue[i];
							}
							if (OilConsumptionValue[i] < minOilStock) {
								minOilStock = OilConsumptionValue[i];
							}
							// Compared with the previous slot, which holds 0 if that sample failed
							// to parse: 15.0 followed by 60.0 rises by 45, which is over 20, so
							// one refuel is counted.
							if (i > 0 && i < count) {
								if (OilConsumptionValue[i]
										- OilConsumptionValue[i - 1] > 20) {
									fuelChargeTimes++;
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						OilConsumptionValue[i] = 0.00;
					}
				} else {
					OilConsumptionValue[i] = 0.00;
				}
				// The x index is set only when the sample has a creation time; otherwise it stays
				// 0.
				if (oilstockarrayList.get(i).getCreateTime() != null
						&& !oilstockarrayList.get(i).getCreateTime().equals("")) {
					oilStockValCount[i] = i;
				}
			}
			// Draws from OilConsumptionValue and oilStockValCount, which were just filled.
			setOilStock();

		} else {
			// Message 4 redraws the page; it is reached only without samples.
			mHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * 绘制里程柱状图
	 */
	private void setMileageZheXian(double yMax) {
		// Builds a one-series bar chart of daily mileage, its title giving the month, total and
		// daily average.
		String[] title = new String[] { mObjectName };
		int carnum_count = title.length;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		// Caps the series count at two; with one vehicle name there is one series.
		carnum_count = (carnum_count >= 2 ? 2 : carnum_count);
		String[] titles = new String[carnum_count];
		int[] colors = new int[carnum_count];
		PointStyle[] styles = new PointStyle[carnum_count];
		int month = 0;
		// The month comes from the label text, so it names the month fetched; an unparsable label
		// leaves 0 in the title.
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		titles[0] = title[0] + "的" + month + "月里程";
		colors[0] = Color.rgb(22, 181, 183);
		styles[0] = PointStyle.SQUARE;
		x.add(OilConsumptionTime);
		y.add(OilConsumptionValue);

		// Days with zero mileage are left out of the dataset, so they show no bar.
		XYMultipleSeriesDataset dataset = buildDatset(titles, x, y);
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);

		// Adds half again for headroom above the tallest bar: a maximum of 40.2 gives (int) 60.3 =
		// 60.
		int yYMax = (int) (yMax + yMax / 2.0);
		// mDay, today's date, becomes the right end of the x axis when the current month is shown.
		setChartSettingsZYhF(renderer, "总里程: " + nf.format(countMeliage)
				+ " km      日均里程: " + nf.format(avgMileofDay) + " km", "时间(日)", "里程（km）",
				Color.BLACK, Color.BLACK, mDay, yYMax);
		// Placed in the mileage page container, which the caller cleared.
		View chart = ChartFactory.getBarChartView(this, dataset, renderer,
				Type.DEFAULT);
		linearLayout_lichengquxian.addView(chart);
	}

	/**
	 * 绘制燃油存量折线图
	 */
	private void setOilStock() {

		// Builds a line chart of fuel level by sample order, titled with the lowest level and the
		// refuel count.
		String[] title = new String[] { mObjectName };
		int carnum_count = title.length;
		List<int[]> x = new ArrayList<int[]>();
		List<double[]> y = new ArrayList<double[]>();

		carnum_count = (carnum_count >= 2 ? 2 : carnum_count);
		String[] titles = new String[carnum_count];
		int[] colors = new int[carnum_count];
		PointStyle[] styles = new PointStyle[carnum_count];
		int month = 0;
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		titles[0] = title[0] + "的" + month + "月燃油存量";
		colors[0] = Color.argb(255, 0, 204, 0);
		styles[0] = PointStyle.SQUARE;
		// Uses sample indexes as x, so the int-array dataset builder below is needed.
		x.add(oilStockValCount);
		y.add(OilConsumptionValue);

		XYMultipleSeriesDataset dataset = buildDatsetRYCL(titles, x, y);
		XYMultipleSeriesRenderer renderer = buildRendererRYCL(colors, styles,
				true);
		// Fuel level is a percentage, so the y axis is fixed at 100 instead of being scaled from
		// the data.
		setChartSettingsRYCL(renderer, "最低燃油存量: " + nf.format(minOilStock)
				+ " %      加油次数: " + fuelChargeTimes, "时间(日)", "燃油存量（%）",
				Color.BLACK, Color.BLACK, mDay, 100);
		// The line joins only the nonzero samples the dataset keeps.
		View chart = ChartFactory.getLineChartView(this, dataset, renderer);
		linearLayout_oilstock.addView(chart);
	}

	/**
	 * 绘制油耗柱状图
	 */
	private void setOilZheXian(double yMax) {
		// Builds the daily fuel bar chart; the y axis is the largest day times 1.5, truncated.
		String[] title = new String[] { mObjectName };
		int carnum_count = title.length;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		carnum_count = (carnum_count >= 2 ? 2 : carnum_count);
		String[] titles = new String[carnum_count];
		int[] colors = new int[carnum_count];
		PointStyle[] styles = new PointStyle[carnum_count];
		int month = 0;
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		titles[0] = title[0] + "的" + month + "月油耗";
		colors[0] = Color.rgb(22, 181, 183);
		styles[0] = PointStyle.SQUARE;
		x.add(OilConsumptionTime);
		y.add(OilConsumptionValue);

		XYMultipleSeriesDataset dataset = buildDatset(titles, x, y);
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);
		// setChartSettingsYh sets the axes, the day labels and the values shown on each bar.
		setChartSettingsYh(renderer, "总油耗: " + nf.format(countOil)
				+ " L      日均油耗: " + nf.format(avgOilOfDay) + " L", "时间(日)",
				"油耗（L）", Color.BLACK, Color.BLACK, mDay,
				(int) (yMax + yMax / 2.0));
		View chart = ChartFactory.getBarChartView(this, dataset, renderer,
				Type.DEFAULT);

		linearLayout_oilquxian.addView(chart);
	}

	/**
	 * 绘制平均油耗折线图
	 */
	private void setPjOilZheXian(double yMax) {
		// Builds the average-fuel line chart; its title shows the mean per-100-km figure from
		// loadPjOileData.
		String[] title = new String[] { mObjectName };
		int carnum_count = title.length;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		carnum_count = (carnum_count >= 2 ? 2 : carnum_count);
		String[] titles = new String[carnum_count];
		int[] colors = new int[carnum_count];
		PointStyle[] styles = new PointStyle[carnum_count];
		int month = 0;
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		titles[0] = title[0] + "的" + month + "月平均油耗";
		colors[0] = Color.rgb(22, 181, 183);
		styles[0] = PointStyle.SQUARE;
		// OilTime pairs with OilConsumptionValue, both filled by loadPjOileData.
		x.add(OilTime);
		y.add(OilConsumptionValue);

		XYMultipleSeriesDataset dataset = buildDatset(titles, x, y);
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);
		setChartSettingsYh(renderer, "平均百公里油耗: " + nf.format(avgOil)
				+ " L/100Km", "时间(日)", "平均油耗（L/100Km）", Color.BLACK, Color.BLACK,
				mDay, (int) (yMax + yMax / 2.0));
		// A line chart is used here, though it shares axis settings with the fuel bar chart.
		View chart = ChartFactory.getLineChartView(this, dataset, renderer);
		linearLayout_pjyh.addView(chart);
	}

	/** 绘制总燃油费用柱状图 */
	private void setOilMoneyZheXian(double yMax) {
		// Builds the daily cost bar chart in orange; the title names no month.
		String[] title = new String[] { mObjectName };
		int carnum_count = title.length;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		carnum_count = (carnum_count >= 2 ? 2 : carnum_count);
		String[] titles = new String[carnum_count];
		int[] colors = new int[carnum_count];
		PointStyle[] styles = new PointStyle[carnum_count];

		// Unlike the other charts, the series title carries no month number.
		titles[0] = title[0] + "的总燃油费统计";
		colors[0] = Color.argb(255, 255, 102, 0);
		styles[0] = PointStyle.SQUARE;
		x.add(OilConsumptionTime);
		y.add(OilConsumptionValue);

		XYMultipleSeriesDataset dataset = buildDatset(titles, x, y);
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, true);

		int month = 0;
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		setChartSettingsZYhF(renderer, "总燃油费: " + nf.format(zoilmoney)
				+ " 元      日均燃油费: " + nf.format(avgYhfofDay) + " 元", "时间(日)",
				"油耗费（元）", Color.BLACK, Color.BLACK, mDay,
				(int) (yMax + yMax / 2.0));
		View chart = ChartFactory.getBarChartView(this, dataset, renderer,
				Type.DEFAULT);
		linearLayout_zhyf.addView(chart);

	}

	/**
	 * Sets titles, fixed y range 0 to ymax, no zoom or pan, values on points, and hand-made day
	 * labels along x.
	 */
	public void setChartSettingsYh(XYMultipleSeriesRenderer renderer,

			String title, String xTitle, String yTitle, int axesColor,
			int labelsColor, int xvalues, int ymax) {
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(20.0f);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setYLabels(8);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setXAxisMin(0);
		int month = 0;
		int xMax = 0;
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The month comparison ignores the year; a match ends the axis just past today, so today's
		// bar is not clipped.
		if (month == cmonth) {
			renderer.setXAxisMax(xvalues + 0.4);
			xMax = xvalues;
		} else {
			// Other months get their full length; February is always given 29 days.
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				renderer.setXAxisMax(31);
				xMax = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				renderer.setXAxisMax(30);
				xMax = 30;
				break;
			case 2:
				renderer.setXAxisMax(29);
				xMax = 29;
				break;
			}
		}
		renderer.setExternalZoomEnabled(false);
		renderer.setAntialiasing(true);
		renderer.setClickEnabled(true);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(ymax);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setShowGrid(true);
		renderer.setMargins(new int[] { 30, 40, 15, 5 });
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setBarSpacing(1);
		// Prints each point's value on the chart.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			renderer.getSeriesRendererAt(i).setDisplayChartValues(true);

		}
		// Turns off automatic x labels so the loop below sets one label per day.
		renderer.setXLabels(0);
		// More than 20 days labels every third day and blanks day 30, so 31 days shows 3, 6, ...,
		// 27; 11 to 20 days labels even days; 10 or fewer labels every day.
		for (int i = 0; i < xMax; i++) {
			if (xMax > 20) {
				if ((i + 1) % 3 == 0) {
					if (i + 1 == 30) {
						renderer.addXTextLabel(i + 1, "");
					} else {
						renderer.addXTextLabel(i + 1, "" + (i + 1));
					}

				} else {
					renderer.addXTextLabel(i + 1, "");
				}
			} else {
				if (xMax > 10 && xMax <= 20) {
					if ((i + 1) % 2 == 0) {
						if (i + 1 == 30) {
							renderer.addXTextLabel(i + 1, "");
						} else {
							renderer.addXTextLabel(i + 1, "" + (i + 1));
						}
					} else {
						renderer.addXTextLabel(i + 1, "");
					}
				} else {
					renderer.addXTextLabel(i + 1, i + 1 + "");

				}
			}
		}
	}

	/**
	 * Same as setChartSettingsYh, except the legend is not fitted, value labels are spaced 30 from
	 * the bars, and the current month can span the whole month.
	 */
	public void setChartSettingsZYhF(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, int axesColor,
			int labelsColor, int xvalues, int yMax) {
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(20.0f);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		// Keeps the legend at its default size instead of fitting it to the chart.
		renderer.setFitLegend(false);
		renderer.setYLabels(8);
		renderer.setXAxisMin(0);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setAntialiasing(true);
		int month = 0;
		int xMax = 0;
		try {
			month = Integer.parseInt(tv_time.getText().toString().split("-")[1]
					.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// For a month other than the current one, the axis covers that month's full length.
		if (month != cmonth) {
			switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				renderer.setXAxisMax(31);
				xMax = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				renderer.setXAxisMax(30);
				xMax = 30;
				break;
			case 2:
				renderer.setXAxisMax(29);
				xMax = 29;
				break;
			}
		} else {
			renderer.setXAxisMax(xvalues + 0.4);
			xMax = xvalues;

			// Both tests amount to day 20 or later: from then on the current month's axis widens
			// to the whole month, for example 31 days instead of ending at day 20.
			if (xvalues >= 10 && xvalues >= 20) {

				switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					renderer.setXAxisMax(31);
					xMax = 31;
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					renderer.setXAxisMax(30);
					xMax = 30;
					break;
				case 2:
					renderer.setXAxisMax(29);
					xMax = 29;
					break;
				}
			}
		}

		renderer.setExternalZoomEnabled(false);
		renderer.setClickEnabled(true);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setShowGrid(true);
		renderer.setMargins(new int[] { 30, 40, 15, 5 });
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setBarSpacing(1);
		// Sets how far each value label is drawn from its bar.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer
					.getSeriesRendererAt(i);

			seriesRenderer.setDisplayChartValues(true);

			seriesRenderer.setDisplayChartValuesDistance(30);
		}

		renderer.setXLabels(0);
		// Same labelling rule as in setChartSettingsYh: every third day past 20 days, every second
		// day from 11 to 20, otherwise every day.
		for (int i = 0; i < xMax; i++) {
			if (xMax > 20) {
				if ((i + 1) % 3 == 0) {
					if (i + 1 == 30) {
						renderer.addXTextLabel(i + 1, "");
					} else {
						renderer.addXTextLabel(i + 1, "" + (i + 1));
					}

				} else {
					renderer.addXTextLabel(i + 1, "");
				}
			} else {
				if (xMax > 10 && xMax <= 20) {
					if ((i + 1) % 2 == 0) {
						if (i + 1 == 30) {
							renderer.addXTextLabel(i + 1, "");
						} else {
							renderer.addXTextLabel(i + 1, "" + (i + 1));
						}
					} else {
						renderer.addXTextLabel(i + 1, "");
					}
				} else {
					renderer.addXTextLabel(i + 1, i + 1 + "");

				}
			}
		}
	}

	/**
	 * Axis setup for fuel level: x runs over sample positions with no labels, y from 0 to yMax.
	 */
	public void setChartSettingsRYCL(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, int axesColor,
			int labelsColor, int xvalues, int yMax) {
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(20.0f);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setFitLegend(false);
		renderer.setYLabels(8);
		renderer.setXAxisMin(0);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setAntialiasing(true);
		// The x axis ends just past the last sample index; oilStockValCount must be filled first.
		renderer.setXAxisMax(oilStockValCount.length + 0.4);
		// Sample positions are not days, so no x labels are drawn.
		renderer.setXLabels(0);
		renderer.setExternalZoomEnabled(false);
		renderer.setClickEnabled(true);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(yMax);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setAxisTitleTextSize(16);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setShowGrid(true);
		renderer.setMargins(new int[] { 30, 40, 15, 5 });
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setBarSpacing(1);

	}

	/**
	 * 图纸参数配置
	 * 
	 * @param colors
	 *            每条线的颜色
	 * @param styles
	 *            每个坐标点的样式
	 * @param fill
	 *            点是否为实心
	 * @return 图纸对象
	 */
	public XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, boolean fill) {
		// One series renderer per color, each with its point style and fill; colors and styles
		// must be the same length.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(fill);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	public XYMultipleSeriesRenderer buildRendererRYCL(int[] colors,
			PointStyle[] styles, boolean fill) {
		// Sets only color, so the fuel-level line keeps the library's default point style.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * 构件一个xy多组数据集
	 * 
	 * @param titles
	 *            数据集名称数组
	 * @param xValues
	 *            x轴坐标
	 * @param yValues
	 *            y轴坐标
	 * @return 返回数据集
	 */
	public XYMultipleSeriesDataset buildDatset(String[] titles,
			List xValues, List yValues) {
		// Pairs x and y arrays by index into one series per title; titles, xValues and yValues
		// must line up.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;

		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			// The raw lists are cast to double arrays, so callers must pass double[] entries.
			double[] xV = (double[]) xValues.get(i);
			double[] yV = (double[]) yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				// Zero y values are skipped, so days without data leave gaps rather than zero
				// bars.
				if (yV[k] != 0.0) {
					series.add(xV[k], yV[k]);
				}
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	public XYMultipleSeriesDataset buildDatsetRYCL(String[] titles,
			List xValues, List yValues) {
		// Same as buildDatset but with int[] x values, for the sample indexes of the fuel-level
		// chart.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;

		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			// Expects int arrays; passing double[] here throws a ClassCastException.
			int[] xV = (int[]) xValues.get(i);
			double[] yV = (double[]) yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				if (yV[k] != 0.0) {
					series.add(xV[k], yV[k]);
				}
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * 得到指定月份最后一天的日期
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private String getLastTime(int year, int month) {
		// Returns the last day of the given one-based month as yyyy-MM-dd.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so setting a one-based month selects the next month; day
		// 1 of it minus one day is the last day of the asked-for month, for example month 2 gives
		// the end of February.
		cal.set(Calendar.MONTH, month);
		// 下个月的第一天再减一天
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.DATE, -1);
		Date lastDate = cal.getTime();
		// Same yyyy-MM-dd form as the start date built in getTime.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDate.format(lastDate);
	}

	/**
	 * 得到当前所选月份的起止日期
	 * 
	 * @return
	 */
	public String[] getTime() {
		// Returns the start and end dates of the shown month; start is always day 01, and end is
		// today, the month's last day, or a literal day 31.
		String[] time = new String[2];
		// The label is expected as yyyy-MM, so this gives yyyy-MM-01.
		String starttime = tv_time.getText().toString() + "-01";
		// Default end used when parsing fails further down.
		String endtime = tv_time.getText().toString() + "-31";
		String[] str = tv_time.getText().toString().split("-");
		if (str.length > 1) {
			try {
				int yue = Integer.parseInt(str[1]);
				// Compares only the month with the current one; a match ends the range at today.
				if (yue == cmonth) {
					// Pads single-digit days so the date stays yyyy-MM-dd, for example day 7 gives
					// "-07".
					if (mDay > 9) {
						endtime = tv_time.getText().toString() + "-"
								+ mDay;
					} else {
						endtime = tv_time.getText().toString() + "-0"
								+ mDay;
					}
				} else {
					int year;
					try {
						year = Integer.parseInt(str[0]);
						// If the year does not parse, the end stays at day 31.
						endtime = getLastTime(year, yue);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			// With no '-' in the label, today's day is still appended as the end.
			if (mDay > 9) {
				endtime = tv_time.getText().toString() + "-"
						+ mDay;
			} else {
				endtime = tv_time.getText().toString() + "-0"
						+ mDay;
			}
		}
		time[0] = starttime;
		time[1] = endtime;
		return time;
	}

	/**
	 * 将获取到的数据复制到obdlist
	 */
	public void initOBD() {

		// With a null arrayList, obdlist keeps its previous contents.
		if (arrayList != null) {
			obdlist = new ArrayList<OBDTravelStatisticsInfo>();
			for (int i = 0; i < arrayList.size(); i++) {
				OBDTravelStatisticsInfo obdinfo = new OBDTravelStatisticsInfo();
				obdinfo.setTime(arrayList.get(i).time);
				obdinfo.setMileage(arrayList.get(i).Mileage);
				obdinfo.setOil(arrayList.get(i).oil);
				obdinfo.setKm100oil(arrayList.get(i).km100oil);
				obdinfo.setMoney(arrayList.get(i).money);
				obdlist.add(obdinfo);
			}
		}
	}

	private void setDateTime(TextView tv) {
		// Rereads today's date and writes the month label; mMonth becomes zero-based here.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Left zero-based; updateDateDisplay adds one when printing.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay(tv);
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay(TextView tv) {
		// Pads months below 10, so the label reads yyyy-MM, as getTime and the arrow handlers
		// expect.
		tv.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)));
	}

	/**
	 * Depth-first search of the view tree, returning the first DatePicker found or null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the month picker for id 0, starting at today; any other id returns null.
		mdialog = null;
		switch (id) {
		case 0:
			// Refreshes c so the picker opens at today's date.
			c = Calendar.getInstance();
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Checks the chosen month against a three-month window based on
							// cmonth, which is one-based while monthOfYear is zero-based: in the
							// same year with cmonth 5, March (index 2) passes since 3 > 3 is
							// false, and February (index 1) is rejected since 3 > 2.
							if (year + 1 == mYear) {
								if (cmonth > 2) {
									if (cmonth - 2 > monthOfYear + 1) {
										Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
												Toast.LENGTH_SHORT).show();
										return;
									}
								} else {
									if (cmonth + 12 - 2 > monthOfYear + 1) {
										Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							} else if (mYear == year) {
								if (cmonth > 2) {
									if (cmonth - 2 > monthOfYear + 1) {
										Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
												Toast.LENGTH_SHORT).show();
										return;
									}
								} else {
									if (monthOfYear > cmonth) {
										Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
							} else {
								Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Writes yyyy-MM; the day picked is not used.
							if (monthOfYear + 1 > 9) {
								tv_time.setText(year + "-" + (monthOfYear + 1));
							} else {
								tv_time.setText(year + "-0"
										+ (monthOfYear + 1));
							}
							// Reloads the page now shown, mapping page index to request type by +
							// 1; the fuel-level page loads its own way, as with the month buttons.
							if (viewPager.getCurrentItem() == 4) {
								getOBDOilStock = new GetOBDOilStock();
								getOBDOilStock.start();
							} else {
								getOBDDataList = new GetOBDDataList(viewPager
										.getCurrentItem() + 1);
								getOBDDataList.start();
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mdialog;
	}

	/**
	 * Shows the date dialog, then hides part of the picker's inner layout.
	 */
	private void showRQDialog() {
		showDialog(0);
		// mdialog is set by onCreateDialog during showDialog, so it is non-null here for id 0.
		DatePicker dp = findDatePicker((ViewGroup) mdialog.getWindow()
				.getDecorView());
		// Hides the child at index 2 of the picker's first nested group; nothing happens if no
		// picker is found.
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}
	}

	/**
	 * 获取后台数据
	 */
	private class GetOBDDataList extends Thread {
		/**
		 * Request number 1 to 4, matching pages 0 to 3.
		 */
		int which;
		/**
		 * Date range this worker fetched, read by the handler to drop results for a month no
		 * longer shown.
		 */
		String[] time;
		/** This worker's own result list, handed to the handler with its message. */
		ArrayList<OBDTravelStatisticsInfo> arrayList;

		public GetOBDDataList(int which) {
			this.which = which;
		}

		@Override
		public void run() {
			// Records the range both on this worker and in the chart's field, so onPageSelected
			// can tell later whether the page is current.
			switch (which) {
			case 1:
				time = yhjltime = getTime();
				break;
			case 2:
				time = lctjtime = getTime();
				break;
			case 3:
				time = pjyhtime = getTime();
				break;
			case 4:
				time = zhyftime = getTime();
				break;
			}

			// Shows the wait dialog on the UI thread before the blocking fetch.
			mHandler.sendEmptyMessage(0);

			// Blocking server call for the vehicle's daily rows in the range; it runs on this
			// thread, off the UI thread.
			Bundle bundle = ObjectList.getOilByObjectID(ObjectId, time[0],
					time[1]);
			if (bundle != null) {
				// Any Result other than "0" is read as success with an obdList of rows.
				if (!bundle.getString("Result").equals("0")) {
					ArrayList<OBDParcelable> mOBDInfoList = bundle
							.getParcelableArrayList("obdList");
					int count = mOBDInfoList.size();
					arrayList = new ArrayList<OBDTravelStatisticsInfo>();
					for (int i = 0; i < count; i++) {
						OBDTravelStatisticsInfo obdTongJiinfo = new OBDTravelStatisticsInfo();
						OBDParcelable obdParcelable = mOBDInfoList.get(i);
						obdTongJiinfo.setMileage(obdParcelable.Mileage);
						obdTongJiinfo.setOil(obdParcelable.Oil);
						obdTongJiinfo.setMoney(obdParcelable.OilMoney);
						obdTongJiinfo.setKm100oil(obdParcelable.KM100Oil);
						obdTongJiinfo.setTime(obdParcelable.Time);
						arrayList.add(obdTongJiinfo);
					}
					// Caches the rows per chart so that later page switches skip refetching.
					switch (which) {
					case 1:
						yhjlList = arrayList;
						break;
					case 2:
						lctjList = arrayList;
						break;
					case 3:
						pjyhList = arrayList;
						break;
					case 4:
						zyhfList = arrayList;
						break;
					}

					// Passes this worker so the handler can check its date range and request
					// number.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = this;
					mHandler.sendMessage(msg);
				} else {

					// Sets reason before posting, so the handler's toast shows it.
					reason = bundle.getString("Reason");
					Message msg = new Message();
					msg.what = 2;
					msg.obj = which;
					mHandler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Fetches fuel-level samples for the shown month, then posts message 3 on success or 4 on
	 * failure.
	 */
	private class GetOBDOilStock extends Thread {

		@Override
		public void run() {

			// The wait dialog is requested before the range is read and the fetch starts.
			mHandler.sendEmptyMessage(0);
			// Stored in the field, so onPageSelected can compare it with the month now shown.
			rycltime = getTime();
			Bundle bundle = ObjectList.getOilStockByObjectID(mUserAndPwd,
					ObjectId, rycltime[0], rycltime[1]);
			if (bundle != null) {
				// Set to a non-null empty list before the result check, so a failure still draws
				// an empty chart.
				oilstockarrayList = new ArrayList<OBDTravelStatisticsInfo>();
				if (!bundle.getString("Result").equals("0")) {
					ArrayList<OBDParcelable> mOBDInfoList = new ArrayList<OBDParcelable>();

					mOBDInfoList = bundle.getParcelableArrayList("oilstocklist");
					int count = mOBDInfoList.size();

					for (int i = 0; i < count; i++) {
						OBDParcelable obdParcelable = mOBDInfoList.get(i);
						OBDTravelStatisticsInfo obdTongJiinfo = new OBDTravelStatisticsInfo();
						// Samples without a creation time are dropped.
						if (!obdParcelable.CreateTime.equals("")) {
							obdTongJiinfo.setObjectID(obdParcelable.ObjectID);
							obdTongJiinfo.setP2FA(obdParcelable.P2FA);
							obdTongJiinfo
									.setCreateTime(obdParcelable.CreateTime);
							oilstockarrayList.add(obdTongJiinfo);
						}
					}
					// Posted only after the list is complete, so the handler sees every sample.
					mHandler.sendEmptyMessage(3);
				} else {
					// Message 4 shows this reason and redraws an empty chart.
					reason = bundle.getString("Reason");
					mHandler.sendEmptyMessage(4);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the action bar buttons, the month label and the month arrows.
		int id = v.getId();

		switch (id) {

		// The left action bar button closes the screen.
		case R.id.ab_menu_left_btn:
			finish();
			break;

		/**
		 * 上端的刷新的点击事件
		 */
		case R.id.ab_menu_right_btn:
			// Refetches the page now shown, using the page index plus one as the request number.
			if (currIndex == 0) {
				getOBDDataList = new GetOBDDataList(1);
				getOBDDataList.start();
			} else if (currIndex == 1) {
				getOBDDataList = new GetOBDDataList(2);
				getOBDDataList.start();
			} else if (currIndex == 2) {
				getOBDDataList = new GetOBDDataList(3);
				getOBDDataList.start();
			} else if (currIndex == 3) {
				getOBDDataList = new GetOBDDataList(4);
				getOBDDataList.start();
			} else if (currIndex == 4) {
				getOBDOilStock = new GetOBDOilStock();
				getOBDOilStock.start();
			}
			break;

		/**
		 * 弹出dialog
		 */
		case R.id.tv_time:
			showRQDialog();
			break;

		/**
		 * 减少月份触发事件
		 */
		case R.id.btn_left:
			// Moves the shown month back one, staying within the three months kept relative to
			// cmonth.
			String[] timelist = tv_time.getText().toString().split("-");
			int yue = mMonth;
			int year = mYear;

			if (timelist != null && timelist.length > 1) {
				try {
					yue = Integer.parseInt(timelist[1]);
					year = Integer.parseInt(timelist[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					yue = mMonth;
					year = mYear;
				}
			}
			// Month 1 wraps to 12 of the previous year.
			if (yue > 1) {
				yue--;
			} else {
				yue = 12;
				// Refuses to step before year 1.
				if (year > 0) {
					year--;
				} else {
					Toast.makeText(mContext, "选择的日期不能为公元前", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// With cmonth 5, stepping to 3 passes (3 > 3 is false) but stepping to 2 is refused (3
			// > 2); the year is not compared.
			if (cmonth >= 2) {
				if (cmonth - 2 > yue) {
					Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (cmonth + 12 - 2 > yue) {
					Toast.makeText(mContext, "亲，我们只保留了您三个月的数据哦!",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// Pads single-digit months to keep the yyyy-MM form.
			if (yue > 9) {
				tv_time.setText(year + "-" + yue);
			} else {
				tv_time.setText(year + "-0" + yue);
			}
			// Refetches the page now shown for the new month.
			if (currIndex == 0) {
				getOBDDataList = new GetOBDDataList(1);
				getOBDDataList.start();
			} else if (currIndex == 1) {
				getOBDDataList = new GetOBDDataList(2);
				getOBDDataList.start();
			} else if (currIndex == 2) {
				getOBDDataList = new GetOBDDataList(3);
				getOBDDataList.start();
			} else if (currIndex == 3) {
				getOBDDataList = new GetOBDDataList(4);
				getOBDDataList.start();
			} else if (currIndex == 4) {
				getOBDOilStock = new GetOBDOilStock();
				getOBDOilStock.start();
			}
			break;

		/**
		 * 添加月份触发事件
		 */
		case R.id.btn_right:
			// Moves the shown month forward one, refusing any month after the current one.
			int ryue = 0;
			int ryear = 0;
			String[] rtimelist = tv_time.getText().toString().split("-");
			// Resets mMonth to the one-based current month before the future check below.
			mMonth = c.get(Calendar.MONTH) + 1;
			if (rtimelist != null && rtimelist.length > 1) {
				try {
					ryue = Integer.parseInt(rtimelist[1]);
					ryear = Integer.parseInt(rtimelist[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ryue = mMonth;
					ryear = mYear;
				}
			}
			// Month 12 wraps to 1 of the next year.
			if (ryue < 12) {
				ryue++;
			} else {
				ryue = 1;
				ryear++;
			}
			// A later year is refused, and so is a later month in the current year; showing the
			// current month then pressing right is refused.
			if (ryear > mYear) {
				Toast.makeText(mContext, "亲，您想穿越到下个月么？", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (ryear == mYear) {
				if (ryue > mMonth) {
					Toast.makeText(mContext, "亲，您想穿越到下个月么？", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

			if (ryue > 9) {
				tv_time.setText(ryear + "-" + ryue);
			} else {
				tv_time.setText(ryear + "-0" + ryue);
			}
			if (currIndex == 0) {
				getOBDDataList = new GetOBDDataList(1);
				getOBDDataList.start();
			} else if (currIndex == 1) {
				getOBDDataList = new GetOBDDataList(2);
				getOBDDataList.start();
			} else if (currIndex == 2) {
				getOBDDataList = new GetOBDDataList(3);
				getOBDDataList.start();
			} else if (currIndex == 3) {
				getOBDDataList = new GetOBDDataList(4);
				getOBDDataList.start();
			} else if (currIndex == 4) {
				getOBDOilStock = new GetOBDOilStock();
				getOBDOilStock.start();
			}
			break;

		}

	}

	/**
	 * ViewPager的适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Shared with the activity, so pages are the same container objects the charts are drawn
		 * into.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when the pager drops it; the view and its chart stay in the
			// list.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// Adds the stored view and returns it as the page key.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page key is its own view, so identity comparison matches them.
			return arg0 == arg1;
		}

	}

	/**
	 * Button的点击事件
	 */
	private class MyOnClickListener implements OnClickListener {
		/**
		 * Page this tab selects, from 0 for fuel to 4 for fuel level.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * viewpager跳转到指定页卡
		 */
		@Override
		public void onClick(View v) {
			// Selecting a page calls onPageSelected, which may start a fetch.
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * viewpager里different view的监听事件
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * One tab's width: offset 58 and image width 100 give 58 * 2 + 100 = 216 on a 1080-pixel
		 * screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		/**
		 * 滚动状态改变时调用
		 */
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		/**
		 * 页面滚动时调用
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		/**
		 * 页面切换后调用
		 * index:当前页面的编号
		 */
		public void onPageSelected(int index) {
			// Slides the cursor from the old tab to the new one, for example from 0 to 432 when
			// moving from page 0 to page 2 with a 216 step.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* index, 0, 0);
			// Updated only after the start position is computed from the old value.
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			animView.startAnimation(animation);

			// Each page fetches if it has no cached rows, or if the range it last fetched starts
			// on another month than the one shown.
			if (currIndex == 0) {
				if (yhjlList == null) {
					getOBDDataList = new GetOBDDataList(1);
					getOBDDataList.start();
				} else {

					if (yhjltime != null && yhjltime.length > 0) {
						if (!yhjltime[0].equals(getTime()[0])) {
							getOBDDataList = new GetOBDDataList(1);
							getOBDDataList.start();
						}
					}

				}

			} else if (currIndex == 1) {
				if (lctjList == null) {
					getOBDDataList = new GetOBDDataList(2);
					getOBDDataList.start();
				} else {
					if (lctjtime != null && lctjtime.length > 0) {
						if (!lctjtime[0].equals(getTime()[0])) {
							getOBDDataList = new GetOBDDataList(2);
							getOBDDataList.start();
						}

					}
				}

			} else if (currIndex == 2) {
				if (pjyhList == null) {
					getOBDDataList = new GetOBDDataList(3);
					getOBDDataList.start();
				} else {
					if (pjyhtime != null && pjyhtime.length > 0) {
						if (!pjyhtime[0].equals(getTime()[0])) {

							getOBDDataList = new GetOBDDataList(3);
							getOBDDataList.start();
						}

					}
				}

			} else if (currIndex == 3) {
				if (zyhfList == null) {
					getOBDDataList = new GetOBDDataList(4);
					getOBDDataList.start();
				} else {
					if (zhyftime != null && zhyftime.length > 0) {
						if (!zhyftime[0].equals(getTime()[0])) {

							getOBDDataList = new GetOBDDataList(4);
							getOBDDataList.start();
						}

					}
				}

			} else if (currIndex == 4) {
				if (oilstockarrayList == null) {
					getOBDOilStock = new GetOBDOilStock();
					getOBDOilStock.start();
				} else {
					if (rycltime != null && rycltime.length > 0) {
						if (!rycltime[0].equals(getTime()[0])) {
							getOBDOilStock = new GetOBDOilStock();
							getOBDOilStock.start();
						}

					}
				}

			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume of this screen to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
