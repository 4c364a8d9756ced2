/*
 * Fetches a vehicle's recorded points for a time window on a background thread, draws them as a
 * line on a Baidu map and moves a car marker along them every half second. The window comes either
 * from the "sTime"/"eTime" extras or from a chosen day, which the user can change by tapping the
 * range text. GetPlayBackThread posts MSG_LOADING and then MSG_LOADED or MSG_FAILED to mHandler,
 * and on the main thread the handler stores the points and summary and calls showTrack. mIndex and
 * isPlaying are shared by the stepper runnable, the play button and the seek bar. showPoint is the
 * one place that moves the marker and refills the info panel through PlayBacTarckMarker.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.prilalio.posonline4s.api.PlayBack;
import net.prilalio.posonline4s.bean.EventPoint;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.PlayBackData;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.PlayBacTarckMarker;

/**
 * 轨迹回放: loads a vehicle's track for a time range (one trip from the trip screens, or a chosen
 * day from the map menu), draws it and steps the car marker along it.
 */
public class PlayBackTrackActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_LOADING = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_FAILED = 3;
	/**
	 * Delay between playback steps, and before the first step after play(). At 500 ms, a 121-point
	 * track takes 120 steps, which is about one minute.
	 */
	private static final long STEP_MILLIS = 500;

	// 信息面板, filled by PlayBacTarckMarker
	public View popView;
	public TextView car_name;
	public TextView car_times;
	public TextView tv_adress;
	public TextView tv_status;
	public TextView tv_huifangjindu;
	public TextView tv_pmeliage;
	public TextView tv_dqmeliage;
	public TextView tv_gpsflag;
	public TextView tv_sudu;
	public CheckBox cb_isOpenAdress;
	/**
	 * Set from the "isHuiFang" extra, which defaults to false.
	 */
	public boolean is_HuiFang;

	private Context mContext;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tv_time_range;
	private TextView tv_summary;
	private Button btn_play;
	private SeekBar sb_progress;
	private ProgressDialog mProgressDialog;

	private String mObjectId;
	private String mObjectName;
	private String mStartTime; // yyyy-MM-dd HH:mm:ss
	private String mEndTime;
	/**
	 * Non-null only in day mode. onClick checks it to decide whether tapping the range opens the
	 * day picker, so a trip replay keeps its fixed range.
	 */
	private Calendar mDay; // the chosen day when not replaying one trip

	/**
	 * Always replaced as a whole, never changed in place: clearTrack assigns a new empty list and
	 * MSG_LOADED swaps in the worker's list. Every index must therefore be checked against the
	 * current size.
	 */
	private ArrayList<PlayBackData> mPoints = new ArrayList<PlayBackData>();
	/**
	 * Result bundle from PlayBack.getPlayBackListJson. showTrack reads TotalMileage, TotalTimes
	 * and AveSpeed from it for the summary line.
	 */
	private Bundle mSum;
	/**
	 * Written by the loader thread just before it posts MSG_FAILED, and read by the handler for
	 * the toast.
	 */
	private String mReason;
	private PlayBacTarckMarker mTrackMarker;
	private Bitmap mCarBitmap;
	private Marker mCarMarker;
	private Overlay mLine;
	/**
	 * Index into mPoints of the point on screen. Because the seek bar max is size - 1, the seek
	 * bar progress always equals this index.
	 */
	private int mIndex;
	private boolean isPlaying;
	/**
	 * The loader thread can still post after onDestroy has emptied the queue. This flag makes the
	 * handler drop such late messages instead of touching the views of a finished activity.
	 */
	private boolean mDestroyed;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mDestroyed) {
				return;
			}
			switch (msg.what) {
			case MSG_LOADING:
				// The dialog is cancelable, so the user can close it with back. The load keeps
				// running, and MSG_LOADED still draws the track.
				mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.playback_loading), false, true);
				break;
			case MSG_LOADED:
				dismissProgress();
				// msg.obj carries the worker's own list. The message's data Bundle is the raw API
				// result, kept for the summary.
				mPoints = (ArrayList<PlayBackData>) msg.obj;
				mSum = msg.getData();
				showTrack();
				break;
			case MSG_FAILED:
				dismissProgress();
				Toast.makeText(mContext, mReason, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Self-rescheduling timer: each run advances one point and posts itself again. At the last
	 * point it calls pause(), which shows that point with an address lookup.
	 */
	private Runnable mStepper = new Runnable() {
		@Override
		public void run() {
			// Covers a run that was already dequeued when pause() cleared the flag.
			if (!isPlaying) {
				return;
			}
			// With a single point the test is 0 < 0, which is false, so playback stops at once.
			if (mIndex < mPoints.size() - 1) {
				mIndex++;
				showPoint(mIndex, false);
				mHandler.postDelayed(this, STEP_MILLIS);
			} else {
				pause();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_track);
		// Order matters. initData sets the times and name that initViews shows. load calls
		// clearTrack, which touches sb_progress, tv_summary and popView, so initViews must run
		// first.
		initData();
		initViews();
		load();
	}

	private void initData() {
		mContext = this;
		Intent intent = getIntent();
		is_HuiFang = intent.getBooleanExtra("isHuiFang", false);
		mObjectId = intent.getStringExtra("ObjectId");
		if (mObjectId == null || mObjectId.length() == 0) {
			// With no ObjectId extra, or an empty one, the logged-in user's own object id is used.
			mObjectId = UserPref.getInstance().getUserObjectid();
		}
		mObjectName = intent.getStringExtra("mObjectName");
		if (mObjectName == null) {
			// the car on the map this screen is opened from, else the one picked in the list
			ObjectData shown = LocationServiceActivity.mObject != null ? LocationServiceActivity.mObject
					: MainActivity.mObject;
			mObjectName = shown != null ? shown.mObjectName : "";
		}
		String sTime = intent.getStringExtra("sTime");
		String eTime = intent.getStringExtra("eTime");
		// Both extras are needed. If only one is present, the screen falls back to day mode for
		// today.
		if (sTime != null && eTime != null) {
			// A trip: "yyyy-MM-dd_H:mm[:ss]" from the trip screens
			mStartTime = toQueryTime(sTime);
			mEndTime = toQueryTime(eTime);
		} else {
			mDay = Calendar.getInstance();
			setDayRange();
		}
	}

	private void initViews() {
		setupActionBar();
		popView = findViewById(R.id.playback_pop);
		car_name = (TextView) findViewById(R.id.car_name);
		car_times = (TextView) findViewById(R.id.car_times);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_huifangjindu = (TextView) findViewById(R.id.tv_huifangjindu);
		tv_pmeliage = (TextView) findViewById(R.id.tv_pmeliage);
		tv_dqmeliage = (TextView) findViewById(R.id.tv_dqmeliage);
		tv_gpsflag = (TextView) findViewById(R.id.tv_gpsflag);
		tv_sudu = (TextView) findViewById(R.id.tv_sudu);
		cb_isOpenAdress = (CheckBox) findViewById(R.id.cb_isOpenAdress);
		tv_time_range = (TextView) findViewById(R.id.playback_time_range);
		tv_summary = (TextView) findViewById(R.id.playback_summary);
		btn_play = (Button) findViewById(R.id.playback_play_btn);
		sb_progress = (SeekBar) findViewById(R.id.playback_seekbar);
		// In trip mode this shows the converted trip times. In day mode, pickDay refreshes it
		// after each new day.
		tv_time_range.setText(mStartTime + " ~ " + mEndTime);

		mMapView = (MapView) findViewById(R.id.playback_map);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
		mCarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.c00);
		// Initial panel values in the same 11-slot order that showPoint fills: name, status,
		// receive time, GPS time, speed, lon, lat, progress, mileage, GPS flag and direction.
		String[] emptyInfo = { mObjectName, "", "", "", "", "0", "0", "", "", "", "0" };
		mTrackMarker = new PlayBacTarckMarker(getResources().getDrawable(R.drawable.c00), null, this, emptyInfo,
				mMapView);

		sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user move playback. showPoint's own setProgress calls arrive
				// with fromUser false, so they don't loop back. After clearTrack the list is
				// empty, so a drag during a reload is ignored.
				if (fromUser && progress < mPoints.size()) {
					mIndex = progress;
					// While stopped, the dragged point is treated as final and gets an address
					// lookup. While playing, the stepper simply continues from the new index.
					showPoint(mIndex, !isPlaying);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.playback_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	/** "2024-05-01_7:05" or "2024-05-01_07:05:09" to "2024-05-01 07:05:00" / "2024-05-01 07:05:09". */
	private static String toQueryTime(String time) {
		String[] dayAndTime = time.split("_");
		// Hours, minutes and seconds stay 0 where they are missing or not numeric. For example,
		// "2024-05-01_7:05" splits into the day and "7:05", which gives [7, 5, 0].
		int[] hms = new int[3];
		if (dayAndTime.length > 1) {
			String[] parts = dayAndTime[1].split(":");
			for (int i = 0; i < parts.length && i < 3; i++) {
				try {
					hms[i] = Integer.parseInt(parts[i].trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// Pads to two digits, so the example becomes "2024-05-01 07:05:00". Input without "_" is
		// taken whole as the day, with time 00:00:00.
		return String.format(Locale.US, "%s %02d:%02d:%02d", dayAndTime[0], hms[0], hms[1], hms[2]);
	}

	/** The chosen day from 00:00:00, up to now for today. */
	private void setDayRange() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		mStartTime = day.format(mDay.getTime()) + " 00:00:00";
		Calendar now = Calendar.getInstance();
		// Compares the formatted days, so time of day is ignored. For today, the range ends at the
		// current moment.
		if (day.format(now.getTime()).equals(day.format(mDay.getTime()))) {
			mEndTime = full.format(now.getTime());
		} else {
			// A past day ends at 23:59:59.
			mEndTime = day.format(mDay.getTime()) + " 23:59:59";
		}
	}

	private void load() {
		// Stops the stepper before clearTrack replaces mPoints, then removes the old line and
		// marker so they are not drawn over by the new range.
		pause();
		clearTrack();
		new GetPlayBackThread(mObjectId, mStartTime, mEndTime).start();
	}

	private class GetPlayBackThread extends Thread {
		private String objectId, sTime, eTime;

		GetPlayBackThread(String objectId, String sTime, String eTime) {
			this.objectId = objectId;
			this.sTime = sTime;
			this.eTime = eTime;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_LOADING);
			ArrayList<PlayBackData> points = new ArrayList<PlayBackData>();
			// The call fills points itself and returns the status bundle. The event list passed in
			// is not read afterwards.
			Bundle bundle = PlayBack.getPlayBackListJson(objectId, sTime, eTime, 1, points,
					new ArrayList<EventPoint>());
			// A Result of "0" is a failure with the server's Reason. A success with no points also
			// fails, with a local message, so showTrack always gets at least one point.
			if ("0".equals(bundle.getString("Result"))) {
				mReason = bundle.getString("Reason");
				mHandler.sendEmptyMessage(MSG_FAILED);
			} else if (points.isEmpty()) {
				mReason = getString(R.string.playback_no_data);
				mHandler.sendEmptyMessage(MSG_FAILED);
			} else {
				Message msg = mHandler.obtainMessage(MSG_LOADED, points);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Draws the whole track, puts the car on its first point and starts playing. */
	private void showTrack() {
		List<LatLng> line = new ArrayList<LatLng>();
		// Points whose coordinates don't parse are left out of the line but still count for
		// playback and progress.
		for (PlayBackData p : mPoints) {
			LatLng ll = toLatLng(p);
			if (ll != null) {
				line.add(ll);
			}
		}
		// A polyline needs at least two points.
		if (line.size() > 1) {
			mLine = mBaiduMap.addOverlay(new PolylineOptions().width(5).color(0xAA118EE9).points(line));
		}
		if (mSum != null && mSum.getString("TotalMileage") != null) {
			tv_summary.setText(getString(R.string.playback_summary, mSum.getString("TotalMileage"),
					mSum.getString("TotalTimes"), mSum.getString("AveSpeed")));
		} else {
			tv_summary.setText("");
		}
		try {
			// The first point's Mileage becomes the marker's start mileage. Text that is not a
			// number counts as 0.
			mTrackMarker.startMeliage = Double.parseDouble(mPoints.get(0).Mileage);
		} catch (NumberFormatException e) {
			mTrackMarker.startMeliage = 0;
		}
		sb_progress.setMax(mPoints.size() - 1);
		mIndex = 0;
		// A lone point can't be played, so it is shown as final, with an address lookup, straight
		// away.
		showPoint(0, mPoints.size() == 1);
		if (line.size() > 0) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.target(line.get(0)).zoom(15).build()));
		}
		// Playback starts on its own for two or more points.
		if (mPoints.size() > 1) {
			play();
		}
	}

	private void clearTrack() {
		if (mLine != null) {
			mLine.remove();
			mLine = null;
		}
		if (mCarMarker != null) {
			mCarMarker.remove();
			mCarMarker = null;
		}
		mPoints = new ArrayList<PlayBackData>();
		mIndex = 0;
		// Resets the progress and summary, and hides the panel, so nothing from the previous range
		// stays visible during the load.
		sb_progress.setProgress(0);
		tv_summary.setText("");
		popView.setVisibility(View.GONE);
	}

	private static LatLng toLatLng(PlayBackData p) {
		try {
			// Lat and Lon arrive as strings. A null result lets callers leave the marker and
			// camera where they are.
			return new LatLng(Double.parseDouble(p.Lat), Double.parseDouble(p.Lon));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Moves the car to point i and fills the panel; isLast lets the panel look up the address. */
	private void showPoint(int i, boolean isLast) {
		PlayBackData p = mPoints.get(i);
		LatLng ll = toLatLng(p);
		if (ll != null) {
			// The marker is created on first use and only moved after that. clearTrack nulls it,
			// so a new load creates it again.
			if (mCarMarker == null) {
				mCarMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(ll)
						.icon(BitmapDescriptorFactory.fromBitmap(mCarBitmap)).anchor(0.5f, 0.5f).zIndex(9));
			} else {
				mCarMarker.setPosition(ll);
			}
			// The camera follows the car on every step.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		}
		sb_progress.setProgress(i);
		// A GPSFlag containing "30" is labelled "[GPS]". Any other value gets the base_station
		// text.
		String gpsFlag = p.GPSFlag.contains("30") ? "[GPS]" : getString(R.string.base_station);
		// Same slot order as the initial panel array. The progress slot is one-based: index 4 of
		// 10 points gives "5/10". An unparseable point shows 0 for both coordinates.
		String[] carInfo = { mObjectName, p.Status, p.RevTime, p.GPSTime, p.Speed + "km/h",
				ll != null ? p.Lon : "0", ll != null ? p.Lat : "0", (i + 1) + "/" + mPoints.size(),
				p.Mileage, gpsFlag, p.Direct };
		mTrackMarker.update(carInfo, isLast);
	}

	private void play() {
		if (mPoints.isEmpty()) {
			return;
		}
		// At or past the last point, play starts again from the first.
		if (mIndex >= mPoints.size() - 1) {
			mIndex = 0;
			showPoint(0, false);
		}
		isPlaying = true;
		btn_play.setText(R.string.playback_pause);
		// Removing before posting means repeated play calls never leave two stepper chains running
		// at double speed.
		mHandler.removeCallbacks(mStepper);
		mHandler.postDelayed(mStepper, STEP_MILLIS);
	}

	private void pause() {
		// Only a real change from playing to stopped triggers the final showPoint with an address
		// lookup. Calls from load or onPause while already stopped leave the panel alone.
		boolean wasPlaying = isPlaying;
		isPlaying = false;
		mHandler.removeCallbacks(mStepper);
		if (btn_play != null) {
			btn_play.setText(R.string.playback_play);
		}
		if (wasPlaying && !mPoints.isEmpty()) {
			showPoint(mIndex, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.playback_play_btn:
			if (isPlaying) {
				pause();
			} else {
				play();
			}
			break;
		case R.id.playback_time_range:
			// Trip replays have no mDay, so their range can't be changed here.
			if (mDay != null) {
				pickDay();
			}
			break;
		}
	}

	private void pickDay() {
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, dayOfMonth);
				// picked keeps the current time of day, so today is not "after now". Any later day
				// is rejected.
				if (picked.after(Calendar.getInstance())) {
					Toast.makeText(mContext, R.string.playback_future_date, Toast.LENGTH_SHORT).show();
					return;
				}
				mDay = picked;
				// Recomputes the range, updates the label, then reloads. load pauses playback and
				// clears the old track.
				setDayRange();
				tv_time_range.setText(mStartTime + " ~ " + mEndTime);
				load();
			}
		}, mDay.get(Calendar.YEAR), mDay.get(Calendar.MONTH), mDay.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mMapView.onPause();
		// Leaving the screen stops the stepper. If it was playing, the current point also gets its
		// address lookup.
		pause();
	}

	@Override
	protected void onDestroy() {
		// Set before the queue is cleared, so any message the loader thread sends later is
		// ignored. Clearing the queue also stops the stepper.
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		dismissProgress();
		super.onDestroy();
		mMapView.onDestroy();
	}
}
