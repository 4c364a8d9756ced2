/*
 * Lists the cities offered by the Baidu offline map SDK and controls their downloads. The city
 * list is read once in onCreate. Each row's state is not stored but asked from the SDK in stateOf
 * whenever the row is drawn, so refreshing the adapter is enough to show progress. The SDK
 * listener triggers that refresh on download updates, and toggle picks start, pause or remove from
 * the city's current status. mOffline lives from onCreate to onDestroy.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Offline maps: the cities the map SDK offers, each with its download state. Tapping a city
 * starts, pauses or resumes its download; a downloaded city can be removed.
 */
public class OfflineMapActivity extends BaseSlideBackActivity implements View.OnClickListener {

	private Context mContext;
	private MKOfflineMap mOffline;
	/**
	 * Filled once in onCreate and never changed afterwards, so positions stay valid for the click
	 * listener.
	 */
	private ArrayList<MKOLSearchRecord> mCities = new ArrayList<MKOLSearchRecord>();
	private ListView lv_city;
	private TextView tv_empty;
	private CityAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		mContext = this;
		setupActionBar();
		lv_city = (ListView) findViewById(R.id.offline_map_list);
		tv_empty = (TextView) findViewById(R.id.offline_map_empty);
		mAdapter = new CityAdapter();
		lv_city.setAdapter(mAdapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mCities.get(position));
			}
		});

		mOffline = new MKOfflineMap();
		// The SDK is initialised with its listener before the city list is read or any download is
		// started.
		mOffline.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, int state) {
				// Only download-progress events refresh the list; other event types are ignored.
				if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
					// The listener may run off the main thread, so the adapter refresh is posted
					// to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		ArrayList<MKOLSearchRecord> cities = mOffline.getOfflineCityList();
		if (cities != null) {
			mCities.addAll(cities);
		}
		mAdapter.notifyDataSetChanged();
		// The empty text shows when the SDK returns no list or an empty one.
		tv_empty.setVisibility(mCities.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.offline_map_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void toggle(final MKOLSearchRecord city) {
		MKOLUpdateElement e = mOffline.getUpdateInfo(city.cityID);
		// No record yet, or a paused download, starts or resumes it; a running or queued download
		// is paused; any other status, such as finished, offers removal after confirmation.
		if (e == null || e.status == MKOLUpdateElement.SUSPENDED) {
			mOffline.start(city.cityID);
		} else if (e.status == MKOLUpdateElement.DOWNLOADING || e.status == MKOLUpdateElement.WAITING) {
			mOffline.pause(city.cityID);
		} else {
			new AlertDialog.Builder(mContext).setTitle(city.cityName)
					.setMessage(R.string.offline_map_remove_confirm)
					.setNegativeButton(R.string.offline_map_cancel, null)
					.setPositiveButton(R.string.offline_map_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mOffline.remove(city.cityID);
							// Refreshes after removal so the row falls back to the "none" state.
							mAdapter.notifyDataSetChanged();
						}
					}).show();
		}
		// Shows the new state at once for start and pause; in the removal branch the dialog is
		// still open, so the row is unchanged here.
		mAdapter.notifyDataSetChanged();
	}

	private String stateOf(MKOLSearchRecord city) {
		MKOLUpdateElement e = mOffline.getUpdateInfo(city.cityID);
		if (e == null) {
			return getString(R.string.offline_map_state_none);
		}
		if (e.status == MKOLUpdateElement.DOWNLOADING) {
			// e.ratio fills the progress placeholder of the state text; waiting and suspended show
			// it too.
			return getString(R.string.offline_map_state_downloading, e.ratio);
		} else if (e.status == MKOLUpdateElement.WAITING) {
			return getString(R.string.offline_map_state_waiting, e.ratio);
		} else if (e.status == MKOLUpdateElement.SUSPENDED) {
			return getString(R.string.offline_map_state_suspended, e.ratio);
		} else if (e.status == MKOLUpdateElement.FINISHED) {
			return getString(R.string.offline_map_state_finished);
		}
		// Any status not handled above is shown as an error.
		return getString(R.string.offline_map_state_error);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_menu_left_btn) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the SDK; mOffline must not be used after this call.
		mOffline.destroy();
		super.onDestroy();
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCities.size();
		}

		@Override
		public Object getItem(int position) {
			return mCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_offline_map, parent, false);
			}
			// city.size is divided by 1024 × 1024, so a size of 5242880 is passed to the size
			// string as 5.0.
			MKOLSearchRecord city = mCities.get(position);
			((TextView) convertView.findViewById(R.id.offline_map_city)).setText(city.cityName);
			((TextView) convertView.findViewById(R.id.offline_map_size)).setText(
					getString(R.string.offline_map_size_value, city.size / (1024f * 1024f)));
			((TextView) convertView.findViewById(R.id.offline_map_state)).setText(stateOf(city));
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
