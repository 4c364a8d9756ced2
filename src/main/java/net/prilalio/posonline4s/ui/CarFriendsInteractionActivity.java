/*
 * Shows a screen that has only a custom action bar, while keeping the current user's login string,
 * user type and object id. Those values come from the saved instance state when the activity is
 * recreated and from the UserPref singleton on a fresh start. onSaveInstanceState writes them back
 * under the same keys for the next restore.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.pref.UserPref;

public class CarFriendsInteractionActivity extends BaseActivity implements OnClickListener  {
	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_service);
		initData(savedInstanceState);
		initViews();
	}
	
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			// Keys missing from the bundle fall back to an empty string rather than null.
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
		}else{
			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();
			mUserType = userPref.getUserType();
			mObjectId = userPref.getUserObjectid();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in initData, or a recreated activity gets empty
		// strings.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}
	
	private void initViews() {
		setupActionBar();
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		TextView title = (TextView) v.findViewById(R.id.ab_title);
		title.setText("位置服务");
		TextView button_right = (TextView) v
				.findViewById(R.id.ab_menu_right_btn);
		// The right button is hidden, so this screen's bar offers no action on that side.
		button_right.setVisibility(View.GONE);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}
	
	@Override
	public void onClick(View v) {
		// Only the left action bar button is handled, and it closes the screen; every other view
		// id is ignored.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
