/*
 * Plain activity whose custom action bar shows a "location service" title with its right button
 * hidden. It takes the user name/password string, user type and object id from the UserPref
 * singleton on first start, or from the saved bundle on recreation, and saves them back each time
 * state is saved. The left action-bar button finishes the activity.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.pref.UserPref;

public class SimpleActivityTemplate extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private UserPref mUserPref;
	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData(savedInstanceState);
		initViews();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mUserPref = UserPref.getInstance();
		// On recreation the values captured before destruction are used instead of re-reading
		// preferences, and a missing key yields "".
		if (savedInstanceState != null) {
			// 之前有销毁的状态
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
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
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The shared simple layout is reused, with its title text replaced and its right button
		// removed from the layout.
		View v = mInflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("位置服务");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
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
}
