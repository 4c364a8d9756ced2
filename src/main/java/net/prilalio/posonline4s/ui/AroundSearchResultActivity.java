/*
 * Runs one Baidu nearby POI search for the keyword around a chosen centre and shows the hits. It
 * publishes them in the static arraylist, which AroundSearchPOIInfoActivity reads by index.
 * onCreate picks the centre, initViews() clears the list and binds the adapter, and search()
 * starts the request. The listener posts to the UI thread, where showResult() refills arraylist
 * and the adapter reads it directly. The tapped list position is passed on as the index, so
 * arraylist must keep the order shown until the detail screen reads it.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.common.MapDistance;

/**
 * Places matching the keyword "value" around a point: the int "lat"/"lon" extras (degrees x 1e6)
 * when given, else the car (locationtype 1) or my own location (locationtype 2) from the map
 * screen. Tapping a place opens AroundSearchPOIInfoActivity on its index in arraylist.
 */
public class AroundSearchResultActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/**
	 * Search radius in metres.
	 */
	private static final int RADIUS = 5000;
	/**
	 * Only page 0 is requested, so at most this many places are ever shown.
	 */
	private static final int PAGE_CAPACITY = 20;

	/**
	 * The places found, with the same keys as AroundSearchCollectActivitiy.arraylist (name,
	 * adress, uid, phoneNum, lat, lon as int degrees x 1e6, howlong).
	 */
	public static ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();

	private Context mContext;
	private String mKeyword;
	private int mLocationType;
	private LatLng mCenter;
	private PoiSearch mPoiSearch;
	private ListView lv_result;
	private TextView tv_empty;
	private ResultAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_search_result);
		mContext = this;
		Intent from = getIntent();
		mKeyword = from.getStringExtra("value");
		mLocationType = from.getIntExtra("locationtype", 1);
		int lat = from.getIntExtra("lat", 0);
		int lon = from.getIntExtra("lon", 0);
		// The extras win only when either is non-zero, so a point at exactly 0,0 counts as absent.
		// For example, lat 31230400 becomes 31.2304 degrees.
		if (lat != 0 || lon != 0) {
			mCenter = new LatLng(lat / 1e6, lon / 1e6);
		} else if (mLocationType == 2) {
			// If this is null, search() shows the no-location text instead of searching.
			mCenter = LocationServiceActivity.mMylocLatLng;
		} else if (LocationServiceActivity.mObject != null) {
			// Any locationtype other than 2 falls back to the car's position, and stays null when
			// there is no car object.
			mCenter = LatlngFactory.CreatefromString(LocationServiceActivity.mObject.mLat,
					LocationServiceActivity.mObject.mLon);
		}
		initViews();
		search();
	}

	private void initViews() {
		setupActionBar();
		lv_result = (ListView) findViewById(R.id.around_search_result_list);
		tv_empty = (TextView) findViewById(R.id.around_search_result_empty);
		// Cleared before the adapter is bound, so rows from an earlier search never show while
		// this one loads.
		arraylist.clear();
		mAdapter = new ResultAdapter();
		lv_result.setAdapter(mAdapter);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, AroundSearchPOIInfoActivity.class);
				intent.putExtra("index", position);
				intent.putExtra("issc", false);
				startActivity(intent);
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(mKeyword);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void search() {
		// Without a centre or a keyword, no request is made and no dialog is shown.
		if (mCenter == null || mKeyword == null) {
			showEmpty(R.string.around_search_result_no_location);
			return;
		}
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(final PoiResult result) {
				// Posted to the UI thread because showResult() changes views and the list the
				// adapter reads.
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(result);
					}
				});
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		});
		// Back can cancel the dialog but a touch outside cannot. Cancelling only hides the dialog,
		// and the result still fills the list.
		mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.around_search_result_loading),
				true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(mKeyword).location(mCenter)
				.radius(RADIUS).pageNum(0).pageCapacity(PAGE_CAPACITY));
	}

	private void showResult(PoiResult result) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		arraylist.clear();
		// An error or a null hit list leaves arraylist empty, which leads to the empty text below.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null) {
			for (PoiInfo poi : result.getAllPoi()) {
				// Hits without a location are skipped, because lat, lon and the distance all need
				// it.
				if (poi.location == null) {
					continue;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", poi.name == null ? "" : poi.name);
				map.put("adress", poi.address == null ? "" : poi.address);
				map.put("uid", poi.uid == null ? "" : poi.uid);
				map.put("phoneNum", poi.phoneNum == null ? "" : poi.phoneNum);
				// Degrees times 1e6, rounded. For example, 31.2304 becomes 31230400, matching the
				// int extras this screen accepts.
				map.put("lat", (int) Math.round(poi.location.latitude * 1e6));
				map.put("lon", (int) Math.round(poi.location.longitude * 1e6));
				// Longitude comes before latitude for each point. The value is kept as returned
				// and formatted later by the from-me or from-car string.
				map.put("howlong", MapDistance.GetShortDistance(mCenter.longitude, mCenter.latitude,
						poi.location.longitude, poi.location.latitude));
				arraylist.add(map);
			}
		}
		// Called for every result, including an empty one, so the list never shows stale rows.
		mAdapter.notifyDataSetChanged();
		if (arraylist.isEmpty()) {
			showEmpty(R.string.around_search_result_empty);
		} else {
			tv_empty.setVisibility(View.GONE);
		}
	}

	private void showEmpty(int textId) {
		tv_empty.setText(textId);
		tv_empty.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_menu_left_btn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mPoiSearch != null) {
			// Releases the search made in search(). It is null when search() returned early.
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}

	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_around_search_result,
						parent, false);
			}
			// showResult() stores "" for a missing name or address, so the toString() calls below
			// never get null.
			HashMap<String, Object> poi = arraylist.get(position);
			((TextView) convertView.findViewById(R.id.around_search_result_name)).setText(poi.get("name").toString());
			((TextView) convertView.findViewById(R.id.around_search_result_address))
					.setText(poi.get("adress").toString());
			((TextView) convertView.findViewById(R.id.around_search_result_distance)).setText(getString(
					mLocationType == 2 ? R.string.around_search_result_from_me : R.string.around_search_result_from_car,
					poi.get("howlong")));
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
