/*
 * Shows a driving-behaviour score breakdown for one vehicle. All figures come from the static
 * TravelDetailActivity.analyseDataObj, and the vehicle name comes from the launching intent or
 * from saved state. onCreate runs initData, initViews and updateDataToUI in that order, so the
 * name and every view reference exist before any data is written. The main grade and mHandler are
 * handed to a ring view, and mHandler's case 3 updates the grade text and reveals the ranking
 * comment once its bundle flags isFinished. The three economy-speed shares become ChartBean slices
 * drawn as an AChartEngine pie chart inside ll_econ_grade_chart.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.bean.ChartBean;
import net.prilalio.posonline4s.common.ShareUtil;
import net.prilalio.posonline4s.widget.MyRingView2;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class TravelDriveAnalyseDetailActivity extends BaseActivity implements OnClickListener
{
	
	private LinearLayout ll_econ_grade_chart;

	private ScrollView sv_dbxc_jsfx_detial_content;

	private TextView tv_envi_grade_val, tv_safe_grade_val,
			tv_econ_grade_val, tv_title,
			tv_grade_val, tv_short_comment;

	private TextView envi_grade_detail,
			safe_grade_detail;

	private Context mContext;
	private String mObjectName;

	private MyRingView2 myRingView;

	private ArrayList<ChartBean> chartData;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, normally the main thread. Every branch returns true, so no message falls through
	 * to handleMessage overrides.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		ProgressDialog progressDialog;
		
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// The dialog is cancelable by the back key (last argument true) but not by touches
				// outside it.
				progressDialog = ProgressDialog.show(mContext, "",
						"正在获取数据...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 3:
				// grade ring animation progress
				Bundle bundle = msg.getData();
				boolean isGradeAnimFinished = bundle
						.getBoolean("isFinished", false);
				// A finished message only reveals the comment and leaves the grade text as the
				// last progress message set it.
				if (isGradeAnimFinished)
				{
					//动画结束,可以作其他事情
					tv_short_comment.setVisibility(View.VISIBLE);
				}
				else
				{
					bundle = msg.getData();

					// A missing color yields 0, which as an ARGB int is fully transparent.
					int color = bundle.getInt("color", 0);
					tv_grade_val.setTextColor(color);
					// A missing grade shows as 0, and concatenating with "" turns the int into
					// display text.
					tv_grade_val
							.setText(msg.getData().getInt("grade") + "");
				}
				break;
			}

			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_drive_analyse_detail);
		
		initData(savedInstanceState);
		
		initViews();

		updateDataToUI();
	}
	
	
	/**
	 * A saved bundle takes priority over the intent. A bundle without the key gives an empty name,
	 * and no bundle with no extra leaves the name null.
	 */
	private void initData(Bundle savedInstanceState)
	{
		mContext = this;
		if (savedInstanceState != null)
		{
			mObjectName = savedInstanceState.getString("mObjectName", "");
		}
		else
		{
			mObjectName = getIntent().getStringExtra("mObjectName");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saving the name lets a recreated activity rebuild its title without re-reading the
		// intent.
		outState.putString("mObjectName", mObjectName);
		super.onSaveInstanceState(outState);
	}
	
	private void initViews()
	{
		// tv_title is only assigned inside setupActionBar, so this call must come before setText
		// or that line would throw NullPointerException.
		setupActionBar();

		tv_title.setText("得分详情 - " + mObjectName);

		sv_dbxc_jsfx_detial_content = (ScrollView) findViewById(R.id.sv_dbxc_jsfx_detial_content);

		tv_envi_grade_val = ((TextView) findViewById(R.id.tv_envi_grade_val));
		envi_grade_detail = ((TextView) findViewById(R.id.envi_grade_detail));

		tv_safe_grade_val = ((TextView) findViewById(R.id.tv_safe_grade_val));
		safe_grade_detail = ((TextView) findViewById(R.id.safe_grade_detail));

		tv_econ_grade_val = ((TextView) findViewById(R.id.tv_econ_grade_val));
		myRingView = ((MyRingView2) findViewById(R.id.mrv_dbxc_jsfx_grade_detail_myring));
		
		tv_grade_val = ((TextView) findViewById(R.id.tv_dbxc_jsfx_grade_detail_val));

		tv_short_comment = ((TextView) findViewById(R.id.tv_short_detail_comment));
		// Stays hidden until mHandler receives a message whose isFinished flag is true.
		tv_short_comment.setVisibility(View.GONE);
		
		ll_econ_grade_chart = (LinearLayout) findViewById(R.id.ll_econ_grade_chart);
	}
	
	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the match-parent layout params are supplied when
		// setCustomView attaches it.
		View v = inflator.inflate(R.layout.actionbar_simple2_layout, null);
		tv_title = (TextView) v.findViewById(R.id.ab_title);
		ImageView iv_share = (ImageView) v.findViewById(R.id.ab_menu_right_btn);
		iv_share.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_bg));

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}
	
	/**
	 * The environment and safety lists hold a score at index 0 and a description at index 1. The
	 * economy list holds its score at 0 and three speed shares at 1 to 3, so each list must have
	 * at least that many entries or get throws IndexOutOfBoundsException.
	 */
	private void updateDataToUI()
	{
		tv_envi_grade_val.setText(TravelDetailActivity.analyseDataObj
				.getEnvi_Grade().get(0));
		envi_grade_detail.setText(TravelDetailActivity.analyseDataObj
				.getEnvi_Grade().get(1));

		tv_safe_grade_val.setText(TravelDetailActivity.analyseDataObj
				.getSafe_Grade().get(0));
		safe_grade_detail.setText(TravelDetailActivity.analyseDataObj
				.getSafe_Grade().get(1));

		tv_econ_grade_val.setText(TravelDetailActivity.analyseDataObj
				.getEcon_Grade().get(0));

		String grade = TravelDetailActivity.analyseDataObj.getMain_Grade();
		// parseInt throws NumberFormatException if the main grade is not a plain whole number,
		// which aborts onCreate.
		int iGrade = Integer.parseInt(grade);
		myRingView.startUpdate(iGrade, mHandler);
		
		tv_short_comment.setText("超过"
				+ TravelDetailActivity.analyseDataObj.getRanking() + "%车主");			

		chartData = new ArrayList<ChartBean>();
		double lowSpeed, econSpeed, highSpeed;
		ArrayList<String> lst = TravelDetailActivity.analyseDataObj.getEcon_Grade();
		// For an economy list of "80","25","60","15", the slices are 25.0, 60.0 and 15.0, with
		// labels such as "低速- 25.0%  ". The double formatting always adds ".0" to whole numbers.
		lowSpeed = Double.parseDouble(lst.get(1));
		econSpeed = Double.parseDouble(lst.get(2));
		highSpeed = Double.parseDouble(lst.get(3));
		chartData.add(new ChartBean("低速- " + lowSpeed + "%  ", lowSpeed, getResources().getColor(R.color.dfxq_jjdf_slow_speed_txt_clr)));
		chartData.add(new ChartBean("经济速度- " + econSpeed + "%  ", econSpeed, getResources().getColor(R.color.dfxq_jjdf_econ_speed_txt_clr)));
		chartData.add(new ChartBean("高速-" + highSpeed + "%  ", highSpeed, getResources().getColor(R.color.dfxq_jjdf_high_speed_txt_clr)));

		GraphicalView graphicalView = getPieView(this, chartData);
		// Clearing first means a repeated call replaces the chart instead of stacking a second
		// one.
		ll_econ_grade_chart.removeAllViews();
		ll_econ_grade_chart.addView(graphicalView);		
	}
	
	/**
	 * Adds one series value and one SimpleSeriesRenderer per bean in list order, because the
	 * renderer at index i styles slice i.
	 */
	private GraphicalView getPieView(Context context, List<ChartBean> list) {
		final CategorySeries series = new CategorySeries("pie");
		final DefaultRenderer renderer = new DefaultRenderer();
		for (ChartBean b : list) {
			series.add(b.label, b.value);
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(b.color);
			r.setDisplayBoundingPoints(true);
			r.setChartValuesTextSize(18);
			r.setChartValuesTextAlign(Paint.Align.CENTER);
			renderer.addSeriesRenderer(r);
		}

		renderer.setShowLegend(true);
		renderer.setLegendTextSize(30);
		// With slice labels off, slices are told apart only by colour and the legend, whose text
		// already carries each percentage.
		renderer.setShowLabels(false);
		renderer.setLabelsColor(context.getResources().getColor(
				R.color.pie_chart_label_txt_clr));
		renderer.setLabelsTextSize(25);
		renderer.setMargins(new int[] { 20, 20, 10, 10 });
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false);
		renderer.setAntialiasing(true);
		// Click support must be on for getCurrentSeriesAndPoint to report which slice was touched.
		renderer.setClickEnabled(true);

		final GraphicalView view = ChartFactory.getPieChartView(context, series,
				renderer);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when the touch misses every slice, in which case nothing is repainted.
				SeriesSelection seriesSelection = view.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					for (int i = 0; i < series.getItemCount(); i++) {
						// Exactly one slice, the touched one, is highlighted. Value display is
						// switched on for all slices after the first successful click and stays
						// on.
						renderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
						renderer.getSeriesRendererAt(i).setDisplayChartValues(true);
					}
					view.repaint();
				}
			}
		});

		return view;
	}

	
	/**
	 * Handles the action-bar buttons. Share builds a fixed promotional message containing the app
	 * name and hands it to ShareUtil together with the scrollable score content view.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ab_menu_left_btn:
				finish();
				break;
			case R.id.ab_menu_right_btn:
			{
				String shareMsg = "我正在使用#"+getResources().getString(com.rockerhieu.emojicon.R.string.app_name)+"#分享我的行程驾驶行为分析报告，小伙伴们，你们的驾驶行为怎么样呢？一个好的驾驶行为就是安全和省钱的保障哦，快来分析一下您的驾驶行为吧, http://download.example/ @ExampleCorp";
				ShareUtil.shareMsg(mContext, shareMsg, true, true, sv_dbxc_jsfx_detial_content);
				break;
			}				
			default:
				break;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The analytics pause and resume calls are paired with the activity lifecycle so session
		// time is tracked.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
