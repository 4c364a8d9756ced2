/*
 * Lets a user reset a password by typing a phone number, requesting an SMS verification code for
 * it, and then submitting that code with a new password. Both network calls go through ApiClient,
 * with this activity registered as its start, success and error listener. onReqStart, onResponse
 * and onErrorResponse therefore read reqCode to tell the two requests apart, so reqCode must be
 * set before each call. A code that is sent starts a shared 60-second countdown that locks the
 * resend button, and a password change that succeeds opens LoginActivity in a fresh task.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.PhoneUtils;
import net.prilalio.posonline4s.widget.EditTextView;
import net.prilalio.posonline4s.widget.MGProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：找回密码-设置新密码
 */
public class SetNewPwd2Activity extends BaseActivity2 implements Response.ErrorListener, Response.Listener<JSONObject>,
        ApiClient.onReqStartListener {
	// 请求码
	private int reqCode = -1;
	private final int REQ_SET_NEW_PWD = 909;
	private final int REQ_VIRIFY_CODE = 808;

	public static boolean isAlreadySendMsg = false;

	private MGProgressDialog mProgressDialog;
	private EditText et_pwd;
	private EditTextView et_tel_num;
	private EditText et_verify_code;
	private CheckBox cb_see_pwd;
	public static RelativeLayout rl_btn_get_verify_code;
	public static TextView tv_btn_get_verify_code;
	private ProgressBar pbar_loading;

	/**
	 * Holds the number passed in, or the one last used to request a code. The password request
	 * sends this value, not the field's current text, so editing the field after requesting a code
	 * does not change the number submitted.
	 */
	private static String mTelNum;
	private String mEncodedPwd;

	/**
	 * Created only while null and kept static, so a countdown already running carries on into a
	 * new instance of this screen. Its ticks write to whichever button views initViews stored
	 * last.
	 */
	public static MyCountDown mCountDown;

	private class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Shows the whole seconds left through integer division, e.g. 45300 ms gives 45, and keeps
		 * the button greyed and disabled on every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			tv_btn_get_verify_code.setText(String.format(getText(R.string.resend_with_time).toString(),
					millisUntilFinished / 1000));
			tv_btn_get_verify_code.setTextColor(getResources()
					.getColor(R.color.skin_main_txt_clr_light_grey));
			rl_btn_get_verify_code.setEnabled(false);
			rl_btn_get_verify_code.setClickable(false);
		}

		/**
		 * After 60 seconds, restores the resend label and colour and unlocks the button.
		 */
		@Override
		public void onFinish() {
			tv_btn_get_verify_code.setText(getText(R.string.resend));
			tv_btn_get_verify_code.setTextColor(getResources()
					.getColor(R.color.skin_main_txt_clr_purple));
			rl_btn_get_verify_code.setEnabled(true);
			rl_btn_get_verify_code.setClickable(true);
		}
	}

	private int mUID;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_set_new_pwd2);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		ApiClient.setListeners(this, this, this);
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(true);

		// Runs for 60 * 1000 = 60000 ms with one tick every 1000 ms. A timer left over from an
		// earlier instance is reused, not replaced.
		if (mCountDown == null) {
			mCountDown = new MyCountDown(60 * 1000, 1000);
		}

		// After recreation the bundle takes precedence over the intent. A missing number reads as
		// empty text from the bundle but as null from the intent, and a missing uid is 0 either
		// way.
		if (savedInstanceState != null) {
			mTelNum = savedInstanceState.getString("mobile", "");
			mUID = savedInstanceState.getInt("uid", 0);
		} else {
			mTelNum = getIntent().getStringExtra("mobile");
			mUID = getIntent().getIntExtra("uid", 0);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mobile", mTelNum);
		outState.putInt("uid", mUID);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		setupActionBar();
		et_tel_num = (EditTextView) findViewById(R.id.et_tel_num);
		if (mTelNum != null) {
			et_tel_num.setText(mTelNum);
		}
		rl_btn_get_verify_code = (RelativeLayout) findViewById(R.id.rl_btn_get_verify_code);
		tv_btn_get_verify_code = (TextView) findViewById(R.id.tv_btn_get_verify_code);
		pbar_loading = (ProgressBar) findViewById(R.id.pbar_loading);
		pbar_loading.setVisibility(View.GONE);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// The keyboard's done action submits the form. Returning true consumes every editor
		// action, so no default handling runs.
		et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handleSetNewPwd();
				}
				return true;
			}
		});
		cb_see_pwd = (CheckBox) findViewById(R.id.cb_see_pwd);
		cb_see_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text and unchecked masks it again; focus
				// returns to the field in both cases.
				if (isChecked) {
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				SoftInputUtils.requestFocus(mContext, et_pwd);
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		TextView tv_title = (TextView) v.findViewById(R.id.ab_title);
		tv_title.setText("设置新密码");

		TextView tv_right_btn = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		tv_right_btn.setVisibility(View.GONE);// 右侧按钮隐藏

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:// header:back
			this.finish();
			break;
		case R.id.rl_btn_get_verify_code:// 获取验证码
			handleReqVerifyCode(et_tel_num.getText().toString());
			break;
		case R.id.tv_btn_confirm:// 确认
			handleSetNewPwd();
			break;
		}
	}

	private void handleReqVerifyCode(String phoneNumber) {
		// The request goes out only when PhoneUtils accepts the number. mTelNum is updated at the
		// same moment, so the success toast and the later password request use this number.
		if (PhoneUtils.validatePhoneNum(phoneNumber, et_tel_num)) {
			mTelNum = phoneNumber;
			// Set before the call so that onReqStart and the response callbacks treat the request
			// as the code request.
			reqCode = REQ_VIRIFY_CODE;
			ApiClient.reqVerifyCode(phoneNumber, 1);// 获取验证码
		}
	}

	private void handleSetNewPwd() {
		String verifyCode = et_verify_code.getText().toString();
		String originalPwd = et_pwd.getText().toString();
		// Checks run in order: the code, then an empty password, then the password length. Any
		// failure shows a toast and moves focus, and nothing is sent.
		if (isVerifyCodeValid(verifyCode)) {
			if (StringUtils.isEmpty(originalPwd)) {
				mToast.toastMsg(R.string.account_check_info_password_error_null);
				SoftInputUtils.requestFocus(mContext, et_pwd);
			} else if (originalPwd.length() >= 6 && originalPwd.length() <= 20) {
				// Only the result of CryptoUtils.MD5Encode is sent, never the typed text.
				mEncodedPwd = CryptoUtils.MD5Encode((originalPwd));
				reqCode = REQ_SET_NEW_PWD;
				ApiClient.setNewPwd(mUID, mTelNum, verifyCode, mEncodedPwd);
			} else {
				mToast.toastMsg(R.string.account_check_info_password_error);
				SoftInputUtils.requestFocus(mContext, et_pwd);
			}
		}
	}

	/**
	 * Passes only exactly six characters. An empty code gets its own message, any other length
	 * such as 5 or 7 gets the format message, and the characters themselves are not checked.
	 */
	private boolean isVerifyCodeValid(String verifyCode) {
		boolean isValid = false;
		if (StringUtils.isEmpty(verifyCode)) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
		} else if (verifyCode.length() > 6 || verifyCode.length() < 6) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Runs for a failure of either request, so it closes the submit dialog and also restores the
	 * code button before showing a generic server error.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		pbar_loading.setVisibility(View.GONE);// 隐藏progressbar
		tv_btn_get_verify_code.setVisibility(View.VISIBLE);// 显示获取验证码
		rl_btn_get_verify_code.setEnabled(true);
		rl_btn_get_verify_code.setClickable(true);
		mToast.toastMsg(getText(R.string.server_error).toString());
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.d("response", response.toString());
		// The button is restored before parsing, so it becomes usable even when the body cannot be
		// read. A successful send then relocks it through the countdown.
		if (reqCode == REQ_VIRIFY_CODE) { // 验证码
			pbar_loading.setVisibility(View.GONE);// 隐藏progressbar
			tv_btn_get_verify_code.setVisibility(View.VISIBLE);// 显示获取验证码
			rl_btn_get_verify_code.setEnabled(true);
			rl_btn_get_verify_code.setClickable(true);
			try {
				if (response.has("error")) {
					// Compares "error" as text. A response without an "error" key shows nothing
					// and leaves the countdown stopped.
					if (response.getString("error").equals("0")) {
						mToast.toastMsg(String.format(getString(R.string.regist_num_result_success),
								mTelNum));
						if (mCountDown != null) {
							mCountDown.start();
						}
					} else {
						// An error value of "20003" is passed over silently. Any other value shows
						// the server's "reason" text; if "reason" is missing, the JSONException is
						// only printed and no message appears.
						if (!response.getString("error").equals("20003")) {// 返回20003时不弹出提示
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mToast.toastMsg(response.has("error") ? response.getString("reason")
									.toString()
									: getText(R.string.bad_network).toString());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (reqCode == REQ_SET_NEW_PWD) { // 提交新密码
			try {
				if (response.has("error")) {
					// Reads "error" as an int here, so 0 means the password was set.
					if (response.getInt("error") == 0) {// 密码设置成功
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("mobile", mTelNum);
						// FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK empties
						// the current task, so pressing back on the login screen cannot return to
						// this flow.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					} else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mToast.toastMsg(response.has("error") ? response.getString("reason")
								.toString()
								: getText(R.string.bad_network).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The code request swaps the button label for the spinner and locks the button. The password
	 * request shows the progress dialog, but only if it is not already showing.
	 */
	@Override
	public void onReqStart() {
		if (reqCode == REQ_VIRIFY_CODE) {
			pbar_loading.setVisibility(View.VISIBLE);// 显示progressbar
			tv_btn_get_verify_code.setVisibility(View.GONE);// 隐藏获取验证码
			rl_btn_get_verify_code.setEnabled(false);
			rl_btn_get_verify_code.setClickable(false);
		} else if (reqCode == REQ_SET_NEW_PWD) {
			mProgressDialog.setMessage(R.string.submit_waiting);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
}
