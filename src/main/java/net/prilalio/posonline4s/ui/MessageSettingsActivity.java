/*
 * Shows a screen with two switches, do-not-disturb and text-to-speech, and keeps them in step with
 * local preferences and a server. On create, the query credentials and the last-saved flags come
 * from the saved bundle or the preference singletons. A worker thread then fetches the server's
 * night flag and posts it to mHandler, which updates the switch and the baseline. On leaving, the
 * TTS choice is stored locally, and a changed do-not-disturb choice is sent to the server by
 * another worker before the activity finishes. Worker threads never touch views; every UI change
 * goes through mHandler on the main thread.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingsActivity extends BaseActivity implements
		View.OnClickListener {

	private SettingsPref mSettingsPref;
	private UserPref mUserPref;
	private SwitchButton mDoNotDisturbBtn;
	private SwitchButton mTTSBtn;
	/**
	 * Server night flag, written by the loading thread before it posts MSG_TO_DISMISS_DIALOG and
	 * read by the handler on the main thread.
	 */
	private boolean mNightFlag;

	/**
	 * Query-string fragment with the user's name and password, appended right after
	 * "Setting.aspx?" in both requests.
	 */
	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;
	/**
	 * Baseline values of the switches as last persisted; exit compares the live switches against
	 * them to decide what to save or sync.
	 */
	private boolean isDoNotDisturbLastSaved;
	private boolean mTTSSwitchLastSaved;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_message);
		initData(savedInstanceState);
		initViews();
		loadData();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mSettingsPref = SettingsPref.getInstance();
		mUserPref = UserPref.getInstance();

		// A restored bundle wins over the preferences, so a recreated screen keeps the values it
		// had, including a baseline already replaced by the server flag. Missing keys fall back to
		// "" or false.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");

			isDoNotDisturbLastSaved = savedInstanceState.getBoolean(
					"isDoNotDisturbLastSaved", false);
			mTTSSwitchLastSaved = savedInstanceState.getBoolean(
					"mTTSSwitchLastSaved", false);

		} else {
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();

			isDoNotDisturbLastSaved = mSettingsPref.getDoNoDisturb();
			mTTSSwitchLastSaved = mSettingsPref.getTTSSwitch();
		}

		// Every "Pwd" becomes "passwd", e.g. "...&Pwd=x" becomes "...&passwd=x". The replacement
		// does not match its own output, so running it again after a restore changes nothing.
		mUserAndPwd = mUserAndPwd.replace("Pwd", "passwd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);

		outState.putBoolean("isDoNotDisturbLastSaved",
				isDoNotDisturbLastSaved);
		outState.putBoolean("mTTSSwitchLastSaved", mTTSSwitchLastSaved);

		super.onSaveInstanceState(outState);
	}

	private void initViews() {

		setupActionBar();

		mDoNotDisturbBtn = (SwitchButton) findViewById(R.id.sb_do_not_disturb);
		mTTSBtn = (SwitchButton) findViewById(R.id.sb_tts);

	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("消息推送设置");

		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void loadData() {
		// Only TTS is set here; the do-not-disturb switch waits for the server reply handled in
		// MSG_TO_DISMISS_DIALOG.
		mTTSBtn.setSwitch(mTTSSwitchLastSaved);

		new AsyncLoadPushMsgSettingInfo().start();
	}

	public class AsyncLoadPushMsgSettingInfo extends Thread {

		@Override
		public void run() {
			// The looper is prepared and quit before loop runs, so loop returns at once and the
			// thread ends after the request; results reach the UI only through mHandler.
			Looper.prepare();
			mHandler.sendEmptyMessage(MSG_TO_SHOW_DIALOG);

			getCurUserPushMsgSetting(mUserAndPwd);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Message codes read from msg.what by mHandler; they only need to be distinct.
	 */
	private static final int MSG_TO_SHOW_DIALOG = 0;
	private static final int MSG_TO_DISMISS_DIALOG = 200;
	private static final int MSG_TO_FINISH_SELF = 300;

	private static final int MSG_CANNOT_CONNECT_SERVER = 2404;
	private static final int MSG_CURRENT_NO_INFO = 404;
	private static final int MSG_REQUEST_FAILED = 4404;

	/**
	 * Built with no Looper argument while the activity is constructed, so it runs on the main
	 * thread. progressDialog lives in the callback and is shared by the show case and every
	 * dismissing case.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_TO_SHOW_DIALOG:
				progressDialog = ProgressDialog.show(
						MessageSettingsActivity.this.mContext, "", null, false,
						true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case MSG_TO_DISMISS_DIALOG:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The server value becomes both the stored preference and the new baseline, so
				// exit syncs only if the user then changes the switch.
				mSettingsPref.beginTransaction().setDoNoDisturb(mNightFlag)
						.commit();
				isDoNotDisturbLastSaved = mNightFlag;
				mDoNotDisturbBtn.setSwitch(mNightFlag);

				break;
			case MSG_TO_FINISH_SELF:
				// Reached only after the server accepted the new value, so the local preference is
				// written only then.
				mSettingsPref.beginTransaction()
						.setDoNoDisturb(mDoNotDisturbBtn.isSwitchOn()).commit();
				MessageSettingsActivity.this.finish();
				break;

			case MSG_CURRENT_NO_INFO:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Error cases dismiss the dialog and show a toast but leave the activity open, so
				// the user can try leaving again.
				Toast.makeText(mContext, "未设置成功", Toast.LENGTH_SHORT).show();
				break;

			case MSG_CANNOT_CONNECT_SERVER:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "无法连接服务器，未设置成功",
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_REQUEST_FAILED:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// msg.obj holds the server's Reason string from the Status entry.
				Toast.makeText(mContext,
						"请求错误，原因：" + msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			}

			return true;
		}
	});

	public void getCurUserPushMsgSetting(String userAndPwd) {

		// Only spaces are escaped to %20; other characters in the credentials go into the URL as
		// they are.
		String url = Network.PATH2 + "Setting.aspx?" + userAndPwd
				+ "&action=getpush" ;
		url = url.replace(" ", "%20");
		InputStream is = Network.getResponse(url);

		// credentials are kept out of the log
		Log.d("url", Network.PATH2 + "Setting.aspx?action=getpush");

		if (is == null) {
			mHandler.sendEmptyMessage(MSG_CANNOT_CONNECT_SERVER);
		} else {
			try {
				String jsonStr = ObjectList.inputStreamTOString(is, "UTF-8");
				if (jsonStr != null) {
					try {
						// Expected reply:
						// {"MG":[{"Status":[{"Result":..,"Reason":..}]},{"Info":[{"NightFlag":..}]}]}.
						// A missing key throws JSONException. A missing array entry makes opt
						// return null and then throws NullPointerException, which the outer catch
						// takes. Both paths end in MSG_CURRENT_NO_INFO.
						JSONObject jsonObj = new JSONObject(jsonStr);
						JSONArray jsonArray = jsonObj.getJSONArray("MG");

						JSONObject jsonObject = (JSONObject) jsonArray.opt(0);
						JSONArray jsonArray2 = (JSONArray) jsonObject
								.get("Status");
						JSONObject jsonObject4 = (JSONObject) jsonArray2.opt(0);
						String result = jsonObject4.getString("Result");
						// Result "0" means the server rejected the request; any other value counts
						// as success.
						if (result.equals("0")) {
							Message msg = new Message();
							msg.what = MSG_REQUEST_FAILED;
							msg.obj = jsonObject4.getString("Reason");
							mHandler.sendMessage(msg);
							return;
						} else {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(1);
							JSONArray jsonArray3 = jsonObject2
									.getJSONArray("Info");
							JSONObject jsonObject3 = (JSONObject) jsonArray3
									.opt(0);
							// Only the exact text "1" turns the flag on; "0" or anything else
							// leaves it off.
							mNightFlag = jsonObject3.getString("NightFlag")
									.equals("1");

							Log.d("mNightFlag", mNightFlag + "");

							mHandler.sendEmptyMessage(MSG_TO_DISMISS_DIALOG);
						}
					} catch (JSONException je) {
						je.printStackTrace();
						Log.e("myerr", "JSON解析错误");
						mHandler.sendEmptyMessage(MSG_CURRENT_NO_INFO);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_CURRENT_NO_INFO);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_CURRENT_NO_INFO);
			}

		}
	}

	public void setCurUserPushMsgSetting(String userAndPwd) {
		// The switch maps to the night parameter: on sends night=1, off sends night=0.
		boolean nightMute = mDoNotDisturbBtn.isSwitchOn();
		String night;
		if (nightMute) {
			night = "1";
		} else {
			night = "0";
		}
		String url = Network.PATH2 + "Setting.aspx?" + userAndPwd
				+ "&action=setpush&night=" + night ;
		url = url.replace(" ", "%20");
		InputStream is = Network.getResponse(url);

		// credentials are kept out of the log
		Log.d("url", Network.PATH2 + "Setting.aspx?action=setpush&night="
				+ night);

		if (is == null) {
			mHandler.sendEmptyMessage(MSG_CANNOT_CONNECT_SERVER);
		} else {
			try {
				String jsonStr = ObjectList.inputStreamTOString(is, "UTF-8");
				if (jsonStr != null) {
					try {
						JSONObject jsonOBj = new JSONObject(jsonStr);
						JSONArray jsonArray = jsonOBj.getJSONArray("MG");
						JSONObject jsonObject = (JSONObject) jsonArray.opt(0);
						JSONArray jsonArray2 = (JSONArray) jsonObject
								.get("Status");
						JSONObject jsonObject2 = (JSONObject) jsonArray2.opt(0);
						String result = jsonObject2.getString("Result");

						if (result.equals("0")) {
							Message msg = new Message();
							msg.what = MSG_REQUEST_FAILED;
							msg.obj = jsonObject2.getString("Reason");
							mHandler.sendMessage(msg);
							return;
						} else {
							// On success the handler stores the switch value and finishes the
							// activity.
							mHandler.sendEmptyMessage(MSG_TO_FINISH_SELF);
						}
					} catch (JSONException je) {
						je.printStackTrace();
						Log.e("myerr", "JSON解析错误");
						mHandler.sendEmptyMessage(MSG_CURRENT_NO_INFO);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_CURRENT_NO_INFO);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_CURRENT_NO_INFO);
			}
		}
	}

	public class SyncingSettingsToServer extends Thread {

		@Override
		public void run() {
			Looper.prepare();
			mHandler.sendEmptyMessage(MSG_TO_SHOW_DIALOG);

			setCurUserPushMsgSetting(mUserAndPwd);

			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private void exit() {
		// TTS is a local-only setting, written only when it differs from the baseline.
		if (mTTSSwitchLastSaved != mTTSBtn.isSwitchOn()) {
			mSettingsPref.beginTransaction().setTTSSwitch(mTTSBtn.isSwitchOn())
					.commit();
		}

		// A changed do-not-disturb value must reach the server first, and the activity finishes
		// only once MSG_TO_FINISH_SELF arrives. If the value is unchanged, the activity finishes
		// at once.
		if (mDoNotDisturbBtn.isSwitchOn() != isDoNotDisturbLastSaved) {
			new SyncingSettingsToServer().start();
		} else {
			finish();
		}
	}

	/**
	 * Back goes through exit so the choices are saved or synced instead of the activity closing
	 * directly.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Tapping a settings row toggles its switch; the left action bar button leaves the same way as
	 * back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			exit();
			break;
		case R.id.rl_do_not_disturb:
			mDoNotDisturbBtn.toggleSwitch();
			break;
		case R.id.rl_tts:
			mTTSBtn.toggleSwitch();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
