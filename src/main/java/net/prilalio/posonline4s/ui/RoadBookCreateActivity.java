/*
 * Loads the account's trips, with their shuoshuos, for a day range from ObjectList on a worker
 * thread, and shows the days that have trips in an expandable list. Saving turns the title, the
 * range and the adapter's selected trip and shuoshuo ids into an XML body, which SaveThread posts.
 * Both threads report back through mHandler, while the main thread owns the progress dialog and
 * the list. The default range is the last seven days. An edited road book replaces that range, and
 * its isbn is sent back with the save. Changing either date, or resuming with isNeedUpdate set,
 * reloads the list.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.TravelWithShuoShuo;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyExListRoadBookAdapter;

/**
 * 撰写路书: lists the trips (with their shuoshuos) of a date range and saves them as a road book
 * under a title. With extra "mBookData" it edits that road book.
 */
public class RoadBookCreateActivity extends BaseActivity implements View.OnClickListener {

	/** Set after a shuoshuo is posted, so the trips are reloaded on resume. */
	public static boolean isNeedUpdate;

	private static final int MSG_LOADING = 0;
	private static final int MSG_LOADED = 1;
	private static final int MSG_SAVING = 2;
	private static final int MSG_SAVED = 3;
	private static final int MSG_FAILED = 4;

	private Context mContext;
	private String mUserAndPwd;
	private String mObjectId;
	/**
	 * Empty for a new book. writeXml sends it as the isbn tag.
	 */
	private String mIsbn = "";
	/**
	 * Only the date part is used: both ends are formatted with mDayFormat before querying,
	 * comparing and saving.
	 */
	private Calendar mStart;
	private Calendar mEnd;
	private ArrayList<TravelWithShuoShuo> mTravelList = new ArrayList<TravelWithShuoShuo>();
	private MyExListRoadBookAdapter mAdapter;
	private String mReason;
	private ProgressDialog mProgressDialog;

	private EditText et_title;
	private TextView tv_stime;
	private TextView tv_etime;
	private TextView tv_empty;
	private ExpandableListView elv_travels;

	/**
	 * Used only on the main thread. load formats the dates before handing the strings to the
	 * worker.
	 */
	private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING:
				showProgress(R.string.roadbook_create_loading);
				break;
			case MSG_SAVING:
				showProgress(R.string.roadbook_create_saving);
				break;
			case MSG_LOADED:
				dismissProgress();
				showTravels((ArrayList<TravelWithShuoShuo>) msg.obj);
				break;
			case MSG_SAVED:
				dismissProgress();
				// Sets MyRoadBookActivity's static flag before this screen finishes.
				MyRoadBookActivity.isNeedUpdate = true;
				Toast.makeText(mContext, R.string.roadbook_create_saved, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MSG_FAILED:
				dismissProgress();
				Toast.makeText(mContext, mReason, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadbook_create);
		// Clears any flag left over from earlier, so the first onResume doesn't load a second time
		// on top of the load in onCreate.
		isNeedUpdate = false;
		mContext = this;
		UserPref userPref = UserPref.getInstance();
		mUserAndPwd = userPref.getUserNameAndPassword();
		mObjectId = userPref.getUserObjectid();
		mStart = Calendar.getInstance();
		// Six days back plus today makes seven days. Opened on the 10th, the range is the 4th to
		// the 10th.
		mStart.add(Calendar.DAY_OF_MONTH, -6);
		mEnd = Calendar.getInstance();

		RoadBookList.RoadBook book = (RoadBookList.RoadBook) getIntent().getSerializableExtra("mBookData");
		setupActionBar(book != null);
		et_title = (EditText) findViewById(R.id.roadbook_create_title_edit);
		tv_stime = (TextView) findViewById(R.id.roadbook_create_stime);
		tv_etime = (TextView) findViewById(R.id.roadbook_create_etime);
		tv_empty = (TextView) findViewById(R.id.roadbook_create_empty);
		elv_travels = (ExpandableListView) findViewById(R.id.roadbook_create_list);
		if (book != null) {
			mIsbn = book.getIsbn();
			et_title.setText(book.getTitle());
			// The book's ObjectID replaces the user's default only when it is positive.
			if (book.getObjectID() > 0) {
				mObjectId = String.valueOf(book.getObjectID());
			}
			mStart.setTime(book.getStime());
			mEnd.setTime(book.getEtime());
		}
		showRange();
		load();
	}

	private void setupActionBar(boolean isEdit) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(isEdit ? R.string.roadbook_create_title_edit
				: R.string.roadbook_create_title_new);
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText(R.string.roadbook_create_save);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	private void showRange() {
		tv_stime.setText(mDayFormat.format(mStart.getTime()));
		tv_etime.setText(mDayFormat.format(mEnd.getTime()));
	}

	private void load() {
		new QueryTravelThread(mObjectId, mDayFormat.format(mStart.getTime()), mDayFormat.format(mEnd.getTime()))
				.start();
	}

	private class QueryTravelThread extends Thread {
		private String objectId, sTime, eTime;

		QueryTravelThread(String objectId, String sTime, String eTime) {
			this.objectId = objectId;
			this.sTime = sTime;
			this.eTime = eTime;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_LOADING);
			Bundle bundle = ObjectList.queryTravelWithShuoshuoByDate2(mUserAndPwd, objectId, sTime, eTime);
			// Result is read as an int here. A missing "List" becomes an empty list, so
			// showTravels still runs and shows the empty message.
			if (bundle.getInt("Result") == 1) {
				ArrayList<TravelWithShuoShuo> list = (ArrayList<TravelWithShuoShuo>) bundle.getSerializable("List");
				Message msg = mHandler.obtainMessage(MSG_LOADED,
						list != null ? list : new ArrayList<TravelWithShuoShuo>());
				mHandler.sendMessage(msg);
			} else {
				mReason = bundle.getString("Reason");
				mHandler.sendEmptyMessage(MSG_FAILED);
			}
		}
	}

	/** Shows the days that have trips, all expanded. */
	private void showTravels(ArrayList<TravelWithShuoShuo> loaded) {
		ArrayList<TravelWithShuoShuo> days = new ArrayList<TravelWithShuoShuo>();
		for (TravelWithShuoShuo day : loaded) {
			// Days with a null or empty trip list are dropped. The group indexes expanded below
			// are therefore exactly the days shown.
			if (day.getTravel() != null && !day.getTravel().isEmpty()) {
				days.add(day);
			}
		}
		mTravelList = days;
		mAdapter = new MyExListRoadBookAdapter(mContext, mTravelList);
		elv_travels.setAdapter(mAdapter);
		for (int i = 0; i < mTravelList.size(); i++) {
			elv_travels.expandGroup(i);
		}
		if (mTravelList.isEmpty()) {
			tv_empty.setText(R.string.roadbook_create_empty);
			tv_empty.setVisibility(View.VISIBLE);
		} else {
			tv_empty.setVisibility(View.GONE);
		}
	}

	private void save() {
		String title = et_title.getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(mContext, R.string.roadbook_create_no_title, Toast.LENGTH_SHORT).show();
			return;
		}
		// mAdapter is null until the first load finishes, which counts as no trips. So when the
		// check passes, mAdapter is non-null for getSayIds.
		String travelIds = mAdapter != null ? mAdapter.getTravelIds() : "";
		if (travelIds.length() == 0) {
			Toast.makeText(mContext, R.string.roadbook_create_no_travel, Toast.LENGTH_SHORT).show();
			return;
		}
		String xml = writeXml(title, travelIds, mAdapter.getSayIds());
		new SaveThread(xml).start();
	}

	/**
	 * The body of roadbook/save.aspx: the account, the vehicle, the isbn (empty for a new book),
	 * the title, the date range and the trips it holds.
	 */
	private String writeXml(String title, String travelIds, String sayIds) {
		// mUserAndPwd is split at '&', and each part's value is taken after its first '='. For
		// example, "user=tom&pwd=abc" gives "tom" and "abc". A missing part gives "".
		String[] cred = mUserAndPwd.split("&");
		String username = cred.length > 0 && cred[0].contains("=") ? cred[0].substring(cred[0].indexOf('=') + 1) : "";
		String pwd = cred.length > 1 && cred[1].contains("=") ? cred[1].substring(cred[1].indexOf('=') + 1) : "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Written with UTF-8 encoding and standalone="yes".
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "root");
			addTag(serializer, "username", username);
			addTag(serializer, "pwd", pwd);
			addTag(serializer, "objectid", mObjectId);
			addTag(serializer, "isbn", mIsbn);
			addTag(serializer, "title", title);
			addTag(serializer, "stime", mDayFormat.format(mStart.getTime()));
			addTag(serializer, "etime", mDayFormat.format(mEnd.getTime()));
			addTag(serializer, "travelids", travelIds);
			addTag(serializer, "sayids", sayIds);
			addTag(serializer, "createtime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			serializer.endTag(null, "root");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	private static void addTag(XmlSerializer serializer, String name, String text) throws Exception {
		serializer.startTag(null, name);
		// A null value, such as a missing object id, becomes an empty element.
		serializer.text(text == null ? "" : text);
		serializer.endTag(null, name);
	}

	private class SaveThread extends Thread {
		private String xml;

		SaveThread(String xml) {
			this.xml = xml;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SAVING);
			Bundle bundle = ObjectList.postRoadbook(xml);
			// Result is an int on a reply and the text "0" on a failed request.
			if ("1".equals(String.valueOf(bundle.get("Result")))) {
				mHandler.sendEmptyMessage(MSG_SAVED);
			} else {
				mReason = bundle.getString("Reason");
				mHandler.sendEmptyMessage(MSG_FAILED);
			}
		}
	}

	private void pickDate(final boolean isStart) {
		Calendar c = isStart ? mStart : mEnd;
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, dayOfMonth);
				Calendar start = isStart ? picked : mStart;
				Calendar end = isStart ? mEnd : picked;
				// Compares zero-padded "yyyy-MM-dd" strings, which sort the same way the dates do:
				// "2024-05-09" is before "2024-05-10". The time of day in picked is ignored, and
				// equal days are allowed.
				if (mDayFormat.format(start.getTime()).compareTo(mDayFormat.format(end.getTime())) > 0) {
					Toast.makeText(mContext, R.string.roadbook_create_bad_range, Toast.LENGTH_SHORT).show();
					return;
				}
				if (isStart) {
					mStart = picked;
				} else {
					mEnd = picked;
				}
				showRange();
				load();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showProgress(int textId) {
		// Dismisses any open dialog first, so the loading and saving dialogs never stack.
		dismissProgress();
		mProgressDialog = ProgressDialog.show(mContext, "", getString(textId), false, true);
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			save();
			break;
		case R.id.roadbook_create_stime:
			pickDate(true);
			break;
		case R.id.roadbook_create_etime:
			pickDate(false);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (isNeedUpdate) {
			// The flag is cleared before load so that one request causes exactly one reload.
			isNeedUpdate = false;
			load();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so that queued load or save results are not handled after this
		// point.
		mHandler.removeCallbacksAndMessages(null);
		dismissProgress();
		super.onDestroy();
	}
}
