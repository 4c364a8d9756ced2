/*
 * Shows and edits account and display settings. initData loads the account fields and three
 * display preferences, either from the saved bundle or, on a fresh start, from the UserPref and
 * SettingsPref singletons. initViews renders these values and wires the two choice dialogs.
 * Refresh-interval and page-size choices are written to SettingsPref as soon as an option is
 * tapped. The satellite switch is written only by exit(), and only when it differs from the value
 * loaded at start. Logout empties the stored password in both UserPref and the ORMLite user table,
 * stops push, flags the logout in LoadPref, and restarts at LoginActivity in a cleared task.
 */
package net.prilalio.posonline4s.ui;

import java.sql.SQLException;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.privilin.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.CircleImageView;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;
import net.prilalio.posonline4s.widget.SwitchButton;

public class SettingsActivity extends BaseSlideBackActivity implements View.OnClickListener {
	private String mUserAndPwd;
	private String mUserType;
	private String mUserName;
	private String mUserAlias;
	private String mUserLevel;
	private String mObjectId;
	private String mUserAvaterURL;
	private CircleImageView mAvatar;
	private TextView mAccountName;
	private TextView mAccountLevel;
	private TextView mMapRefreshInterval;
	private TextView mListItemCount;
	private Context mContext;

	private UserPref mUserPref;
	private SettingsPref mSettingsPref;

	/**
	 * One dialog is reused for both choice lists; onClick swaps its content view before each show.
	 */
	private Dialog mDialog;
	private LinearLayout mMapRefreshIntervalDialogView, mListItemCountDialogView;
	private TextView mLastMapIntervalVal, mLastListItemCountVal;
	/**
	 * These are the values last written to SettingsPref; they feed the row labels and the dialog
	 * headers, and survive recreation through onSaveInstanceState.
	 */
	private int mMapRefreshIntervalSaved, mListItemCountSaved;
	private SwitchButton mMapSatelliteSwitchBtn;
	/**
	 * This is the switch state as loaded at start; exit() compares the live switch against it to
	 * decide whether to write.
	 */
	private boolean mMapSatelliteLastSaved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * This must run before initViews, which reads these fields. On recreation the bundle is used
	 * instead of the preferences, and the defaults 10, 30 and false apply only when a key is
	 * absent.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mDialog = new Dialog(mContext);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);

		mUserPref = UserPref.getInstance();
		mSettingsPref = SettingsPref.getInstance();
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mUserName = savedInstanceState.getString("mUserName", "");
			mUserAvaterURL = savedInstanceState.getString("mUserAvaterURL", "");
			mUserLevel = savedInstanceState.getString("mUserLevel", "");
			mUserAlias = savedInstanceState.getString("mUserAlias", "");
			mListItemCountSaved = savedInstanceState.getInt("mListItemCountSaved", 10);
			mMapRefreshIntervalSaved = savedInstanceState.getInt("mMapRefreshIntervalSaved", 30);
			mMapSatelliteLastSaved = savedInstanceState.getBoolean("mMapSatelliteLastSaved", false);
		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();
			// This relies on UserPref holding a current user, since getCurUser() is dereferenced
			// directly.
			mUserName = mUserPref.getCurUser().getUserName();
			mUserAlias = mUserPref.getUserAlias();
			mUserLevel = mUserPref.getUserLevel();
			mUserAvaterURL = mUserPref.getUserAvaterURL();
			mListItemCountSaved = mSettingsPref.getPageSize();
			mMapRefreshIntervalSaved = mSettingsPref.getRefreshTimeInterval();
			mMapSatelliteLastSaved = mSettingsPref.isMapSatellite();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match those read in initData. The satellite entry stores the loaded value, not
		// the live switch, so a restored screen still compares against what the preferences held
		// at start.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserName", mUserName);
		outState.putString("mUserAvaterURL", mUserAvaterURL);
		outState.putString("mUserAlias", mUserAlias);
		outState.putString("mUserLevel", mUserLevel);
		outState.putInt("mListItemCountSaved", mListItemCountSaved);
		outState.putInt("mMapRefreshIntervalSaved", mMapRefreshIntervalSaved);
		outState.putBoolean("mMapSatelliteLastSaved", mMapSatelliteLastSaved);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();

		mAvatar = (CircleImageView) findViewById(R.id.user_avatar);
		mAccountName = (TextView) findViewById(R.id.tv_nickname);
		mAccountLevel = (TextView) findViewById(R.id.tv_level);

		// Caching is off in both memory and disk, so the avatar is fetched on every open; the
		// placeholder covers loading, an empty URL and a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_placeholder)
				.showImageForEmptyUri(R.drawable.avatar_placeholder).showImageOnFail(R.drawable.avatar_placeholder)
				.cacheInMemory(false).cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(mUserAvaterURL, mAvatar, options);
		mAccountName.setText(mUserAlias);
		mAccountLevel.setText("我的等级: " + mUserLevel);
		((TextView) findViewById(R.id.btn_logout)).setText(String.format("注销登陆(账号:%s)", mUserName));

		mMapRefreshInterval = ((TextView) findViewById(R.id.tv_map_refresh_interval));
		mListItemCount = ((TextView) findViewById(R.id.tv_list_item_count));

		mMapRefreshInterval.setText(new StringBuilder(String.valueOf(mMapRefreshIntervalSaved)).append("秒").toString());
		mListItemCount.setText(new StringBuilder(String.valueOf(mListItemCountSaved)).append("行").toString());

		mMapSatelliteSwitchBtn = (SwitchButton) findViewById(R.id.sb_map_satellite);
		mMapSatelliteSwitchBtn.setSwitch(mMapSatelliteLastSaved);

		// Both dialog layouts are inflated once here and reused for every open.
		mMapRefreshIntervalDialogView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_map_refresh_interval, null);
		mLastMapIntervalVal = (TextView) mMapRefreshIntervalDialogView.findViewById(R.id.tv_last_info);

		mListItemCountDialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_list_item_count, null);
		mLastListItemCountVal = (TextView) mListItemCountDialogView.findViewById(R.id.tv_last_info);

		// The loop starts at index 1, so the first child never gets a listener. Each later
		// TextView child is an option whose text must parse as an integer.
		for (int i = 1; i < mMapRefreshIntervalDialogView.getChildCount(); i++) {
			View childView = mMapRefreshIntervalDialogView.getChildAt(i);
			if (childView instanceof TextView) {
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The option's label is the value itself. For example, a child reading
						// "60" stores 60 and the row then shows 60 with the seconds suffix. A
						// non-numeric label would throw NumberFormatException.
						int mapInterval = Integer.parseInt(((TextView) v).getText().toString());
						// The choice is committed immediately, unlike the satellite switch, which
						// waits for exit().
						mSettingsPref.beginTransaction().setRefreshTimeInterval(mapInterval).commit();
						mMapRefreshIntervalSaved = mapInterval;
						mMapRefreshInterval.setText(new StringBuilder(String.valueOf(mMapRefreshIntervalSaved))
								.append("秒").toString());
						mDialog.dismiss();
					}
				});
			}
		}
		for (int i = 1; i < mListItemCountDialogView.getChildCount(); i++) {
			View childView = mListItemCountDialogView.getChildAt(i);
			if (childView instanceof TextView) {
				childView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int listItemCount = Integer.parseInt(((TextView) v).getText().toString());
						mSettingsPref.beginTransaction().setPageSize(listItemCount).commit();
						mListItemCountSaved = listItemCount;
						mListItemCount.setText(new StringBuilder(String.valueOf(mListItemCountSaved)).append("行")
								.toString());
						mDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * This replaces the stock bar with a custom title view and hides the right button; onClick
	 * maps the left button's id to exit().
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("设置");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void exit() {
		// The switch is written only when it changed. For example, if it was loaded as false and
		// is now on, true is committed; otherwise nothing is written. The screen then closes.
		if (mMapSatelliteLastSaved != mMapSatelliteSwitchBtn.isSwitchOn()) {
			mSettingsPref.beginTransaction().setMapSatellite(mMapSatelliteSwitchBtn.isSwitchOn()).commit();
		}
		finish();
	}

	/**
	 * exit() runs after the default back handling so that a changed satellite switch is still
	 * saved when leaving by Back.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	@Override
	public void onClick(View v) {
		// This intent is used only by the device-name row and the logout confirmation; the other
		// rows build their own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.rl_map_refresh_interval:
			// The header is refreshed on each open because the dialog view is reused and must show
			// the latest saved value.
			mLastMapIntervalVal.setText("当前地图刷新时间间隔为" + mMapRefreshIntervalSaved + "秒");
			mDialog.setContentView(mMapRefreshIntervalDialogView);
			mDialog.setTitle("设置地图刷新时间间隔");
			mDialog.show();
			break;
		case R.id.rl_list_item_count:
			mDialog.setContentView(mListItemCountDialogView);
			mLastListItemCountVal.setText("当前列表显示行为" + mListItemCountSaved + "行");
			mDialog.setTitle("设置列表显示行数");
			mDialog.show();
			break;
		case R.id.rl_msg_notification:
			startActivity(new Intent(mContext, MessageSettingsActivity.class));
			break;
		case R.id.rl_change_pwd:
			startActivity(new Intent(mContext, UpdatePasswordActivity.class));
			break;
		case R.id.rl_change_object_name:
			intent.setClass(mContext, UpdateDeviceNameActivity.class);
			// This activity's launch extras are forwarded unchanged to the device-name screen.
			intent.putExtras(getIntent());
			startActivity(intent);
			break;
		case R.id.rl_clear_cache:
			Toast.makeText(mContext, "暂不可用！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_about:
			startActivity(new Intent(mContext, AboutActivity.class));
			break;
		case R.id.btn_logout:
			TextView alertText = (TextView) getLayoutInflater().inflate(R.layout.layout_alert_dialog_view, null);
			alertText.setText("确定退出当前登录账号?");
			// 退出当前登录账号
			new SimpleDialogBuilder(mContext).setTitle("温馨提示").setContentView(alertText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The password is emptied in the preference copy and then in the
							// database row keyed by user name; the user name itself is kept.
							PrefUser prefUser = mUserPref.getCurUser();
							prefUser.setPassword("");
							mUserPref.beginTransaction().setUserPassword(prefUser).commit();
							// A database failure is only printed, and logout continues either way.
							try {
								Dao<User, String> userDao = User.getDao(PosOnlineApp.getHelper());
								User user = userDao.queryForId(prefUser.getUserName());
								user.setUserPwdPlain("");
								userDao.update(user);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							if (!JPushInterface.isPushStopped(mContext)) {
								JPushInterface.stopPush(mContext);
							}
							// Records in LoadPref that the last exit was a logout, before the task
							// is cleared.
							LoadPref.getInstance().beginTransaction().setLastFromLogout(true).commit();
							intent.setClass(mContext, LoginActivity.class);
							// NEW_TASK combined with CLEAR_TASK removes this activity and the rest
							// of its task, so Back from the login screen cannot return here.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dface, int which) {
							dface.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The paired MobclickAgent calls in onPause and onResume mark this screen's session for
		// analytics.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
