/*
 * Displays a traffic-violation query result that arrives as a Bundle, either from the launching
 * intent or from saved state. onCreate loads that bundle, builds a custom action bar, then either
 * fills the list through loadWZ or shows a fallback message. onSaveInstanceState stores the same
 * bundle under "bundle", so a recreated activity rebuilds the same screen without the caller
 * sending it again. Analytics pause and resume calls bracket each visible period.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.bean.ViolationQueryParcelable;

public class ViolationQueryResultActivity extends BaseSlideBackActivity
		implements OnClickListener {

	/**
	 * Query result read by loadWZ: "Result" picks success or failure, "Reason" holds the failure
	 * text and "wzcxlist" holds the violation parcels.
	 */
	private Bundle bundle;
	private Context mContext;
	private TextView tv_nowz;
	private ListView lv_wzcx;
	private ArrayList<HashMap<String, Object>> arraylist;
	private ArrayList<ViolationQueryParcelable> wzcxData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation_query_result);
		initData(savedInstanceState);
		initViews();
		// The bundle is null only when there is no saved state and the intent carried no extras;
		// then a fixed message replaces the list.
		if (bundle != null) {
			loadWZ();
		} else {
			tv_nowz.setText("未能获取到数据");
			tv_nowz.setVisibility(View.VISIBLE);
			lv_wzcx.setVisibility(View.GONE);
		}
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// Saved state is checked first because after recreation it holds the bundle first taken
		// from the intent, stored by onSaveInstanceState.
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		} else {
			bundle = getIntent().getExtras();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBundle("bundle", bundle);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setUpActionBar();
		tv_nowz = (TextView) findViewById(R.id.tv_nowz);
		lv_wzcx = (ListView) findViewById(R.id.lv_wzcx);
	}

	/**
	 * The bar layout is inflated with a null root, so its size comes only from the MATCH_PARENT
	 * params passed to setCustomView; the right button is hidden because this screen has no second
	 * action.
	 */
	@SuppressLint("InflateParams") private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.actionbar_simple_layout, null);

		TextView tv = (TextView) v.findViewById(R.id.ab_title);
		tv.setText("查询结果");
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void loadWZ() {
		// Only the exact string "1" counts as success; any other value shows the server's "Reason"
		// text instead of the list.
		if (bundle.getString("Result").equals("1")) {
			tv_nowz.setVisibility(View.GONE);
			lv_wzcx.setVisibility(View.VISIBLE);
			arraylist = new ArrayList<>();
			wzcxData = bundle.getParcelableArrayList("wzcxlist");
			// Each parcel becomes one map row; penalty, reason and location get a fixed label
			// prefix, so a penalty of 200 is shown as that label followed by "200", while car code
			// and time stay raw.
			for (int i = 0; i < wzcxData.size(); i++) {
				HashMap<String, Object> map = new HashMap<>();
				ViolationQueryParcelable data = wzcxData.get(i);
				map.put("carCode", data.carCode);
				map.put("peccancyTime", data.peccancyTime);
				map.put("penalty", "罚款金额:" + data.penalty);
				map.put("peccancyReason", "违章原因:" + data.peccancyReason);
				map.put("peccancyLocation", "违章地点:" + data.peccancyLocation);
				arraylist.add(map);
			}

			// The key array and the view-id array pair up by position, so carCode fills
			// tv_objectname and peccancyLocation fills tv_wzadress; reordering one array without
			// the other swaps the shown fields.
			SimpleAdapter adapter = new SimpleAdapter(mContext, arraylist,
					R.layout.list_violation_result, new String[] { "carCode",
							"peccancyTime", "penalty", "peccancyReason",
							"peccancyLocation" }, new int[] {
							R.id.tv_objectname, R.id.tv_time, R.id.tv_penalty,
							R.id.tv_peccancyReason, R.id.tv_wzadress });
			lv_wzcx.setAdapter(adapter);
		} else {
			tv_nowz.setText(bundle.getString("Reason"));
			tv_nowz.setVisibility(View.VISIBLE);
			lv_wzcx.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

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
