/*
 * Runs phone-number sign-up: the user asks for an SMS code, then submits number, code and
 * password, and on success the screen logs in with the same credentials, stores the returned user
 * locally, fetches profile details and opens SetUserInfoActivity. ApiClient calls report back
 * through the listener methods this class implements, and the shared reqCode field records which
 * request is in flight so onReqStart, onResponse and onErrorResponse know how to react. The order
 * is register, then handleLogin, then handler message 2000 calling getUserInfo, whose text
 * response always ends in handler message 200. A static MyCountDown locks the code button for 60
 * seconds after a code is sent.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.sql.SQLException;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.PhoneUtils;
import net.prilalio.posonline4s.widget.EditTextView;
import net.prilalio.posonline4s.widget.MyToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ApiClient listener interfaces itself, so one instance receives the start, success
 * and error callbacks for every request it makes.
 */
public class RegisterActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>, 
		ApiClient.onReqStartListener, View.OnClickListener {

	private EditTextView et_tel_num;
	private EditText et_verify_code;
	private EditText et_pwd;
	private CheckBox cb_see_pwd;
	/**
	 * Static and shared with MyCountDown, which relabels and enables them while counting; they
	 * always point at the views of the most recently created instance.
	 */
	public static RelativeLayout rl_btn_get_verify_code;
	public static TextView tv_btn_get_verify_code;
	private ProgressBar pbar_loading;

	/**
	 * Created only when still null in initData, so the same timer is reused when the activity is
	 * recreated.
	 */
	public static MyCountDown mCountDown;

	private ProgressDialog mProgressDialog;
	/**
	 * Static so initViews can prefill the number field after recreation; set by
	 * handleReqVerifyCode and handleRegister and reused for login, the local user lookup and the
	 * LoginActivity extra.
	 */
	private static String mTelNum;
	/**
	 * The typed password and its MD5 digest; the digest is sent to both register and login, and
	 * both values are stored on the saved User.
	 */
	private String mOriginalPwd;
	private String mEncodedPwd;

	/**
	 * Starts at -1, which matches no branch; each request sets it before calling ApiClient, and
	 * onResponse interprets every response by its current value.
	 */
	private int reqCode = -1;
	private final int REQ_REGISTER = 909;
	private final int REQ_VIRIFY_CODE = 808;
	private final int REQ_LOGIN = 999;
	/**
	 * Filled only when the profile response parses with resultcode 200; it decides whether handler
	 * message 200 writes profile fields to preferences.
	 */
	private UserInfo mUserInfo;
	/**
	 * Set from the login response and passed to getUserInfo and to SetUserInfoActivity.
	 */
	private String mUserToken;
	private String mUserID;
	private UserPref mUserPref;

	ConnectivityManager mConnectivityManager;
	Context mContext;
	MyToast mToast;


	/**
	 * Every outcome, including failure and parse exceptions, posts message 200, so the flow always
	 * continues to SetUserInfoActivity; only a successful parse sets mUserInfo.
	 */
	private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responsedString, Throwable throwable) {
			mHandler.sendEmptyMessage(200);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responsedString) {
			try {
				// UserInfo.parse returns a Bundle carrying an int under "resultcode" and the
				// parsed object under "entity".
				Bundle bundle = UserInfo.parse(responsedString);

				int resultcode = bundle.getInt("resultcode");
				if (resultcode == 200) {
					mUserInfo = (UserInfo) bundle.getSerializable("entity");
					mHandler.sendEmptyMessage(200);
				} else {
					mHandler.sendEmptyMessage(200);
				}
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(200);
			} catch (AppException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(200);
			}
		}
	};
	
	/**
	 * Built during activity construction with the no-looper constructor, so messages run on the
	 * main thread where dialogs and startActivity may be used.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Separate from mProgressDialog and only assigned by message 0; the null checks below
		// cover the case where message 0 never ran.
		ProgressDialog progressDialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在登录...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			// Ends the flow: saves any fetched profile fields, then replaces this screen with
			// SetUserInfoActivity.
			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (mUserInfo != null) {
					// 保存用户配置
					mUserPref.beginTransaction();
					mUserPref.setUserAlias(mUserInfo.getAlias());
					mUserPref.setUserLevel(mUserInfo.getLevel());
					mUserPref.setUserAvaterURL(mUserInfo.getPhoto());
					mUserPref.commit();
				}
				
				Intent intent = new Intent(mContext, SetUserInfoActivity.class);
				intent.putExtra("isFromRegister", true);
				// mUserID was set by the login branch of onResponse before message 2000 led here.
				intent.putExtra("userId", mUserID);
				startActivity(intent);
				finish();
				
				break;
			// Posted by the login branch of onResponse once the user has been stored and the token
			// set.
			case 2000:
				if (progressDialog != null) {
					progressDialog.setMessage("正在获取用户信息...");
				}
				getUserInfo();
				
				break;
				
			// Only closes the local dialog and leaves the screen as it is.
			case 404:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}

	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mToast = MyToast.getInstance(mContext);
		setContentView();
		initData(savedInstanceState);
		initViews();
	}

	public void setContentView() {
		setContentView(R.layout.activity_register);
	}

	/**
	 * The ProgressDialog made here is shared by the register and login steps; the countdown runs
	 * 60000 ms with a tick each 1000 ms, so the label counts from about 60 down to 1.
	 */
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
		mUserPref = UserPref.getInstance();

		if (mCountDown == null) {
			mCountDown = new MyCountDown(60000, 1 * 1000);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this instance for ApiClient callbacks every time the screen comes to the
		// foreground.
		ApiClient.setListeners(this, this, this);
	}

	/**
	 * Replaces the default action bar with a custom layout titled for registration and hides its
	 * right-hand button.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("注册");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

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
		// Pressing Done on the keyboard submits the form; returning true consumes every editor
		// action, not only Done.
		et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handleRegister();
				}

				return true;
			}
		});

		cb_see_pwd = (CheckBox) findViewById(R.id.cb_see_pwd);
		// Checked shows the password in plain text, unchecked masks it; refocusing keeps the
		// cursor in the field after the toggle.
		cb_see_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				SoftInputUtils.requestFocus(mContext, et_pwd);
			}
		});
	}

	/**
	 * Validates phone, code, then password in that order; the first failure shows a toast, focuses
	 * its field and returns without sending anything.
	 */
	private void handleRegister() {
		mTelNum = et_tel_num.getText().toString();
		String verifyCode = et_verify_code.getText().toString();
		mOriginalPwd = et_pwd.getText().toString();

		if (!PhoneUtils.validatePhoneNum(mTelNum, et_tel_num)) {
			return;
		}

		if (!isVerifyCodeValid(verifyCode)) {
			return;
		}

		if (StringUtils.isEmpty(mOriginalPwd)) {
			mToast.toastMsg(R.string.account_check_info_password_error_null);
			SoftInputUtils.requestFocus(mContext, et_pwd);
			return;
		}

		// Length must be 6 to 20 characters inclusive, so "abc12" (5) and a 21-character password
		// are both rejected.
		if (mOriginalPwd.length() < 6 || mOriginalPwd.length() > 20) {
			mToast.toastMsg(R.string.account_check_info_password_error);
			SoftInputUtils.requestFocus(mContext, et_pwd);
			return;
		}
		
		mEncodedPwd = CryptoUtils.MD5Encode(mOriginalPwd);

		// Set before the call so onReqStart shows the registration dialog and onResponse takes the
		// register branch.
		reqCode = REQ_REGISTER;
		ApiClient.userRegister(mTelNum, verifyCode, mEncodedPwd);
	}

	/**
	 * Accepts exactly six characters of any kind: "12345" and "1234567" both get the error toast,
	 * and the content is not checked for digits.
	 */
	private boolean isVerifyCodeValid(String verifyCode) {
		if (StringUtils.isEmpty(verifyCode)) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
		} else if (verifyCode.length() > 6 || verifyCode.length() < 6) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Only the number is validated; it is kept in mTelNum for later steps.
	 */
	private void handleReqVerifyCode(String phoneNumber) {
		if (!PhoneUtils.validatePhoneNum(phoneNumber, et_tel_num)) {
			return;
		}

		mTelNum = phoneNumber;

		reqCode = REQ_VIRIFY_CODE;
		ApiClient.reqVerifyCode(phoneNumber, 0);
	}

	/**
	 * A code request swaps the button label for a spinner and disables the button; a register
	 * request shows the shared dialog, which stays up through login because nothing here handles
	 * REQ_LOGIN.
	 */
	@Override
	public void onReqStart() {
		if (reqCode == REQ_VIRIFY_CODE) {
			pbar_loading.setVisibility(View.VISIBLE);
			tv_btn_get_verify_code.setVisibility(View.GONE);
			rl_btn_get_verify_code.setEnabled(false);
			rl_btn_get_verify_code.setClickable(false);
		} else if (reqCode == REQ_REGISTER) {
			mProgressDialog.setMessage(getText(R.string.regist_loading).toString());
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.d("response", response.toString());
		
		if (reqCode == REQ_VIRIFY_CODE) { // 请求验证码回调
			pbar_loading.setVisibility(View.GONE);
			tv_btn_get_verify_code.setVisibility(View.VISIBLE);
			rl_btn_get_verify_code.setEnabled(true);
			rl_btn_get_verify_code.setClickable(true);

			try {
				// 验证码获取成功
				if (response.has("error")) {
					// The code request compares "error" as a string, while the register and login
					// branches read it with getInt.
					if (response.getString("error").equals("0")) {
						mToast.toastMsg(String.format(getString(R.string.regist_num_result_success), 
								et_tel_num.getText().toString()));
						// 验证码重发倒计时
						if (mCountDown != null) {
							mCountDown.start();
						}

						// 账号已存在
					} else if (response.getString("error").equals("50001")) {
						// Offers to go to LoginActivity with the typed number; CLEAR_TOP with
						// NEW_TASK reuses an existing LoginActivity in the task and clears
						// activities above it.
						if (mProgressDialog != null&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						new AlertDialog.Builder(mContext)
								.setTitle(R.string.prompt)
								.setMessage(R.string.hint_already_registered)
								.setPositiveButton(R.string.login,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent(mContext, LoginActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("telNum", mTelNum);
												startActivity(intent);
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create().show();
						// 输入错误
					} else if (response.getString("error").equals("50002")) {
						// Shows the server's "reason" text; confirming clears the number field and
						// focuses it for re-entry.
						new AlertDialog.Builder(mContext)
								.setTitle(R.string.prompt)
								.setMessage(response.getString("reason"))
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												et_tel_num.setText("");
												SoftInputUtils.requestFocus(mContext, et_tel_num);
											}
										}).create().show();
					} else {
						// Any other code shows the server's "reason" as a toast.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mToast.toastMsg(response.has("error") ? response.getString("reason").toString() :
								getText(R.string.bad_network).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (reqCode == REQ_REGISTER) { // 注册回调
			try {
				if (response.has("error")) {
					// Success keeps the progress dialog open and logs in with the same number and
					// digest.
					if (response.getInt("error") == 0) { // 注册成功，向服务器请求登录
						
						handleLogin();
						
					} else if (response.getInt("error") == 2) { // 账号已存在
						if (mProgressDialog != null&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						new AlertDialog.Builder(mContext)
								.setTitle(R.string.prompt)
								.setMessage(R.string.hint_already_registered)
								.setPositiveButton(R.string.login, 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent(mContext, LoginActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("telNum", mTelNum);
												startActivity(intent);
											}
										})
								.setNegativeButton(R.string.cancel,                    
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mToast.toastMsg(response.has("error") ? response
								.getString("reason").toString() :
								getText(R.string.bad_network).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (reqCode == REQ_LOGIN) { // 登录回调
			try {
				if (response.has("error")) {
					// On login success the user is stored in the database and in preferences
					// before the profile fetch starts.
					if (response.getInt("error") == 0) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}

						// 保存用户数据
						JSONObject joResult = response.getJSONObject("result");
						// The "result" object is mapped onto User, then both password forms are
						// attached so they are stored with it.
						User user = JSON.parseObject(joResult.toString(), User.class);
						user.setUserPwd(mEncodedPwd);
						user.setUserPwdPlain(mOriginalPwd);
						mUserToken = user.getAuthToken();
						mUserID = user.getUserId()+"";
						
						Dao<User, String> userDaoUser = User.getDao(PosOnlineApp.getHelper());

						// Looks up a row whose ID is the typed phone number, updating it if found
						// and creating it otherwise.
						if (userDaoUser.queryForId(mTelNum) != null) {
							userDaoUser.update(user);
						} else {
							userDaoUser.createIfNotExists(user);
						}

						// 保存到本地
						String userAndPwd = ("UserName=" + user.getUserMobile() 
								+ "&Pwd=" + user.getUserPwd())
								.replace(" ", "%20");

						// The pair string joins mobile and digest with spaces encoded, e.g. a
						// mobile of "a b" becomes "UserName=a%20b&Pwd=" followed by the digest.
						mUserPref.beginTransaction();
						mUserPref.setUserNameAndPassword(userAndPwd);
						mUserPref.setUserId(mUserID);

						// The new PrefUser holds the plain password, is made the current user,
						// added to the saved list, and auto-login is switched on.
						PrefUser newUser = new PrefUser();
						newUser.setUserName(user.getUserMobile());
						newUser.setPassword(user.getUserPwdPlain());
						mUserPref.setAllowAutoLogin(true);
						mUserPref.setCurUser(newUser);
						mUserPref.addUser(newUser);
						mUserPref.setUserToken(user.getAuthToken());
						mUserPref.setUserType("1");
						mUserPref.commit();

						// Records the mobile number as the last login user in the separate
						// LoadPref store.
						LoadPref.getInstance().beginTransaction()
						.setLastLoginUserId(user.getUserMobile())
						.commit();

						// 记住Token
						ApiClient.setToken(user.getAuthToken());

						// 获取用户信息
						mHandler.sendEmptyMessage(2000);

					} else {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mToast.toastMsg(response.has("error") ? response
								.getString("reason").toString() :
								getText(R.string.bad_network).toString());
					}
				}
			} catch (JSONException e) {
				// Parse and database exceptions only print a stack trace; dialogs and screen stay
				// as they are.
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the app-wide context with the ID and token from login; the reply goes to
	 * textHttpResponseHandler.
	 */
	protected void getUserInfo() {
		OApiClient.getUserInfo(PosOnlineApp.pThis, mUserID, mUserToken, textHttpResponseHandler);
	}

	/**
	 * Resets both the dialog and the code button whatever request failed, then shows the server
	 * error toast.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		pbar_loading.setVisibility(View.GONE);
		tv_btn_get_verify_code.setVisibility(View.VISIBLE);
        rl_btn_get_verify_code.setEnabled(true);
        rl_btn_get_verify_code.setClickable(true);
        mToast.toastMsg(getText(R.string.server_error).toString());
	}

	/**
	 * reqCode must change before the call so the response is read by the login branch.
	 */
	private void handleLogin() {
		reqCode = REQ_LOGIN;
		ApiClient.login(mTelNum, mEncodedPwd);
	}

	/**
	 * Touches that no child view consumes hide the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputUtils.hideSoftInput(mContext);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Dispatches by view ID; the code button reads the number field at click time.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_btn_get_verify_code:
			handleReqVerifyCode(et_tel_num.getText().toString());
			break;
		case R.id.tv_btn_reg:
			SoftInputUtils.hideSoftInput(mContext);
			handleRegister();
			break;
		case R.id.ab_menu_left_btn:
			finish();
			break;
		}
	}

	/**
	 * 重发倒计时
	 */
	private class MyCountDown extends CountDownTimer {

		/**
		 * millisInFuture is the total lock time and countDownInterval the tick spacing, both in
		 * milliseconds.
		 */
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, e.g. 45300 ms gives 45, and keeps the button disabled on
			// every tick.
			tv_btn_get_verify_code.setText(String.format(
					getText(R.string.resend_with_time).toString(),
					millisUntilFinished / 1000));
			tv_btn_get_verify_code.setTextColor(getResources().getColor(
					R.color.skin_main_txt_clr_light_grey));
			rl_btn_get_verify_code.setEnabled(false);
			rl_btn_get_verify_code.setClickable(false);
		}

		@Override
		public void onFinish() {
			// Restores the resend label and colour and re-enables the button.
			tv_btn_get_verify_code.setText(getText(R.string.resend));
			tv_btn_get_verify_code.setTextColor(getResources().getColor(
					R.color.skin_main_txt_clr_purple));
			rl_btn_get_verify_code.setEnabled(true);
			rl_btn_get_verify_code.setClickable(true);
		}
	}
}
