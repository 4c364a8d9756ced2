/*
 * Shows a pushed message's title and text from the launching intent's JPush extras. The
 * custom-message keys are used first, and the notification keys are the fallback.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows a pushed message opened from its notification (MyReceiver): the custom message's
 * title and text, or a JPush notification's title and alert.
 */
public class PushMsgDetailActivity extends BaseSlideBackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg_detail);
		setupActionBar();
		Bundle extras = getIntent().getExtras();
		String title = null;
		String message = null;
		if (extras != null) {
			title = extras.getString(JPushInterface.EXTRA_TITLE);
			// A notification carries its title under a different key. If neither key is present,
			// the title is shown blank.
			if (title == null) {
				title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			}
			message = extras.getString(JPushInterface.EXTRA_MESSAGE);
			// Falls back to the notification's alert text. If neither exists, the
			// push_msg_detail_empty string is shown.
			if (message == null) {
				message = extras.getString(JPushInterface.EXTRA_ALERT);
			}
		}
		((TextView) findViewById(R.id.push_msg_detail_title)).setText(title == null ? "" : title);
		((TextView) findViewById(R.id.push_msg_detail_content)).setText(
				message == null ? getString(R.string.push_msg_detail_empty) : message);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.push_msg_detail_title);
		// Only the left action bar button is handled, and it closes the screen.
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_menu_left_btn) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
