/*
 * Shows one place taken from another screen's static list, and lets the user save it to or remove
 * it from a JSON array kept in the file, or dial its number. onCreate uses the "index" and "issc"
 * extras to choose the list and the row, which it keeps as mPoi. initViews fills the fields and
 * sets isCollected by looking the place up in the file. Each tap on the save button rereads the
 * file, rebuilds the array with the place removed or appended, and writes the whole array back.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.common.FileWriteReadCellection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One place: row "index" of the saved places (AroundSearchCollectActivitiy, "issc" true) or of
 * the search results (AroundSearchResultActivity). The place can be saved to or removed from
 * the saved places file, and its phone number dialled.
 */
public class AroundSearchPOIInfoActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/** The saved places, the same file AroundSearchCollectActivitiy reads. */
	private static final String FILE_NAME = "MyCellection.txt";

	private Context mContext;
	/**
	 * The row shown. Every read goes through valueOf(), so a missing key reads as "".
	 */
	private HashMap<String, Object> mPoi;
	private Button btn_collect;
	/**
	 * Whether the place is in the saved file. It is set from the file in initViews() and flipped
	 * only after a successful write.
	 */
	private boolean isCollected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_search_poi_info);
		mContext = this;
		// -1 when the extra is absent, which the range check below turns into the missing-place
		// toast.
		int index = getIntent().getIntExtra("index", -1);
		boolean issc = getIntent().getBooleanExtra("issc", false);
		ArrayList<HashMap<String, Object>> source = issc ? AroundSearchCollectActivitiy.arraylist
				: AroundSearchResultActivity.arraylist;
		setupActionBar();
		// Both lists are static and can be cleared or refilled after the tap, so the index is
		// checked against the current size. For example, index 5 on a list of 3 closes the screen
		// with a toast.
		if (source == null || index < 0 || index >= source.size()) {
			Toast.makeText(mContext, R.string.around_search_poi_info_missing, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mPoi = source.get(index);
		initViews();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.around_search_poi_info_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void initViews() {
		((TextView) findViewById(R.id.around_search_poi_info_name)).setText(valueOf("name"));
		((TextView) findViewById(R.id.around_search_poi_info_address)).setText(valueOf("adress"));
		String phone = valueOf("phoneNum");
		((TextView) findViewById(R.id.around_search_poi_info_phone)).setText(
				phone.length() == 0 ? getString(R.string.around_search_poi_info_no_phone) : phone);
		String howlong = valueOf("howlong");
		((TextView) findViewById(R.id.around_search_poi_info_distance)).setText(howlong.length() == 0 ? "--"
				: howlong);
		Button btn_call = (Button) findViewById(R.id.around_search_poi_info_call);
		btn_call.setEnabled(phone.length() > 0);
		btn_call.setOnClickListener(this);
		btn_collect = (Button) findViewById(R.id.around_search_poi_info_collect);
		btn_collect.setOnClickListener(this);
		// Read once for the label. toggleCollect() reads the file again rather than trusting this
		// flag.
		isCollected = indexInSaved(readSaved()) >= 0;
		showCollectState();
	}

	private String valueOf(String key) {
		Object value = mPoi.get(key);
		// Non-string values such as the int "lat" come back as their decimal text, for example
		// 31230400 becomes "31230400". These strings are what indexInSaved() compares with the
		// file.
		return value == null ? "" : value.toString();
	}

	private void showCollectState() {
		btn_collect.setText(isCollected ? R.string.around_search_poi_info_uncollect
				: R.string.around_search_poi_info_collect);
	}

	/** The saved places; an absent, empty or unreadable file gives an empty array. */
	private JSONArray readSaved() {
		String json = FileWriteReadCellection.readFile(this, FILE_NAME);
		if (json == null || json.trim().length() == 0) {
			return new JSONArray();
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** Where this place is in the saved places: the same uid, or the same name and position. */
	private int indexInSaved(JSONArray saved) {
		String uid = valueOf("uid");
		for (int i = 0; i < saved.length(); i++) {
			JSONObject o = saved.optJSONObject(i);
			if (o == null) {
				continue;
			}
			// Because ?: binds looser than &&, a place with a uid matches by uid alone, and one
			// without needs name, lat and lon all equal as strings.
			boolean same = uid.length() > 0 ? uid.equals(o.optString("uid")) : valueOf("name").equals(
					o.optString("name"))
					&& valueOf("lat").equals(o.optString("lat")) && valueOf("lon").equals(o.optString("lon"));
			if (same) {
				return i;
			}
		}
		return -1;
	}

	private void toggleCollect() {
		JSONArray saved = readSaved();
		int at = indexInSaved(saved);
		// Copies every entry except the one at index at. When at is -1 nothing is skipped and the
		// new entry is appended, so one tap either removes or adds, never both.
		JSONArray updated = new JSONArray();
		try {
			for (int i = 0; i < saved.length(); i++) {
				if (i != at) {
					updated.put(saved.get(i));
				}
			}
			if (at < 0) {
				JSONObject o = new JSONObject();
				o.put("name", valueOf("name"));
				o.put("adress", valueOf("adress"));
				o.put("uid", valueOf("uid"));
				o.put("phoneNum", valueOf("phoneNum"));
				// Stored as the same strings valueOf() returns, so the string comparison in
				// indexInSaved() finds this entry later.
				o.put("lat", valueOf("lat"));
				o.put("lon", valueOf("lon"));
				updated.put(o);
			}
		} catch (JSONException e) {
			Toast.makeText(mContext, R.string.zb_collect_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		if (FileWriteReadCellection.writeFile(this, FILE_NAME, updated.toString())) {
			// at < 0 means the place was just added. The flag and the button change only when
			// writeFile reports success, so a failed write leaves both as they were.
			isCollected = at < 0;
			showCollectState();
			Toast.makeText(mContext, isCollected ? R.string.around_search_poi_info_collected
					: R.string.around_search_poi_info_uncollected, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.zb_collect_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.around_search_poi_info_collect:
			toggleCollect();
			break;
		case R.id.around_search_poi_info_call:
			try {
				// ACTION_DIAL opens the dialler with the number filled in. It does not place the
				// call itself.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + valueOf("phoneNum"))));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.around_search_poi_info_no_dialer, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause() below so the analytics session covers the time the
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
