/*
 * Login screen: prefills phone and password from the local ORMLite User table and the last-login
 * id, validates both fields, MD5-hashes the password and calls ApiClient.login with this activity
 * as start, response and error listener. A response with error 0 saves the user to the database
 * and UserPref, sets the API token, then posts 2000 to mHandler, which fetches user info through
 * OApiClient. Every outcome of that fetch posts 200, which stores alias, level and photo when they
 * arrived and opens either the add-vehicle screen or the main screen. reqCode gates both the
 * progress dialog and response handling.
 */
package net.prilalio.posonline4s.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
import net.prilalio.posonline4s.util.VersionUtils;
import net.prilalio.posonline4s.widget.MGProgressDialog;
import net.prilalio.posonline4s.widget.MyAutoCompleteTextView;
import net.prilalio.posonline4s.widget.MyToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 登陆界面
 */
public class LoginActivity extends BaseActivity implements Response.ErrorListener,
		Response.Listener<JSONObject>, ApiClient.onReqStartListener {
	public Context mContext;
	private EditText et_pwd;
	private Button mLogin;
	/**网络请求标识*/
	private int reqCode = -1;
	/**
	 * handleLogin writes this into reqCode before sending; onReqStart and onResponse act only
	 * while reqCode equals it.
	 */
	private final int REQ_LOGIN = 999;

	
	private String mTelNum;/** 登陆手机号*/  
	private String mOriginalPwd;/** 登陆密码*/  
	private String mEncodedPwd;/** 加密后的密码*/  
	private String mUserToken;/** 用户Toke*/
	private String mMobileIMEI;/** 手机串码*/ 	

	private UserPref mUserPref;/** userPref，用来保存获取的userinfo**/
	private UserInfo mUserInfo;/** 接口返回的用户基本信息**/
	private String mUserID;/** 用户ID*/
	private Intent forwardIntent;/** 设置页面跳转的Intent **/
	/**
	 * Set only in onResponse when neither a stored vehicle id nor the server's list supplies one;
	 * read by the 200 message to choose the next screen.
	 */
	private boolean isNoObject; /*是否有车辆*/
	
	private String platform = "Android";/**平台标识*/

	/**自定义属性*/
	public static int mPageSize = 10;
	
	private Animation shakeAnim;
	private MGProgressDialog mProgressDialog;/** 界面正中的进度对话框*/
	
	/**
	 * Codes for mHandler: onResponse posts 2000 to start the user-info fetch, and every outcome of
	 * that fetch posts 200 to finish login.
	 */
	private final static int LOAD_ALIAS_SUCCESS_PAGE_SYS = 0x0000;
	private final static int AHTUA_SUCCESS_LOADINGGONE = 2000;
	private final static int ALL_SUCCESS = 200;
	private final static int BAD_NETWORK = 404;
	
	private MyAutoCompleteTextView actv_tel_num;/** 手机号输入框*/
	
	private ArrayList<String> mUserNameList;/** 数据库中的用户手机号集合 */
	private List<User> mUserList;/** 数据库中的用户集合 */

	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login_new);
        
        initData(savedInstanceState);
        initViews();
    }
    
	/** 初始化数据*/  
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		// This device id is sent with every login request.
		mMobileIMEI = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		mProgressDialog = new MGProgressDialog(mContext);
		// Not cancelable, so the user cannot dismiss it while the login request is running.
		mProgressDialog.setCancelable(false);
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mUserPref = UserPref.getInstance();
    }

	/** 初始化UI*/  
	private void initViews() {
        actv_tel_num = (MyAutoCompleteTextView) findViewById(R.id.input_username);
        actv_tel_num.setSelection(actv_tel_num.getText().length());
        	
    	try {
			// If this query throws, mUserList stays null, no dropdown adapter is set, and the
			// dropdown button does nothing.
			mUserList = User.getDao(PosOnlineApp.getHelper()).queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	if (mUserList != null) {
			// Built in the same order as mUserList, so an index into one addresses the same user
			// in the other; the item click listener relies on this.
			mUserNameList = new ArrayList<String>();
			for (User mUser : mUserList) {
				mUserNameList.add(mUser.getUserMobile());
			}
			actv_tel_num.setAdapter(new ArrayAdapter<String>(
					this, android.R.layout.simple_dropdown_item_1line, mUserNameList));
    	}
    	
    	actv_tel_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				String userName = (String) parent.getItemAtPosition(pos);
				if (mUserNameList != null && mUserNameList.contains(userName)) {
					// indexOf returns the first match, so if two stored users share a mobile, the
					// first one's password is used; picking the second entry gives index 1 and
					// fills the password from mUserList.get(1).
					int userPos = mUserNameList
							.indexOf(userName);
					if (mUserList != null)
						et_pwd.setText(StringUtils.isEmpty(mUserList.get(userPos).getUserPwdPlain()) ? "" : mUserList.get(userPos).getUserPwdPlain());
				}
			}
		});

        findViewById(R.id.account_select_dropdown_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mUserList != null && mUserNameList != null) {
							actv_tel_num.showDropDown();
						}
					}
				});
        
        et_pwd = (EditText) findViewById(R.id.input_password);
        
        mLogin = (Button) findViewById(R.id.login_btn);
        
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_see_pwd);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 // Toggles only how the field draws its text; the stored text is unchanged.
				 if(isChecked){  
		                //如果选中，显示密码  
					 et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
		            }else{  
		                //否则隐藏密码  
		            	et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		            }  
				 // Returns focus to the password field after the checkbox takes it.
				 SoftInputUtils.requestFocus(mContext, et_pwd);
			}
		});
        
        // 底部注册按钮
        findViewById(R.id.home_bn_regist).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RegisterActivity.class);
                // Request code 1 is matched in onActivityResult to fill in the newly registered
                // account.
                startActivityForResult(intent, 1);
    			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
            }
        });
        
        // 底部忘记密码按钮
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FindPwdActivity.class));
            }
        });
        
        et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is acted on; any other action still returns true and is
				// consumed, while an empty field returns false after shaking it.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (actv_tel_num.getText().toString().equals("")) {
						actv_tel_num.startAnimation(shakeAnim);
						return false;
					} else if (et_pwd.getText().toString().equals("")) {
						et_pwd.startAnimation(shakeAnim);
						return false;
					} else {
						// The keyboard is hidden here before logging in; the login button path
						// does not hide it.
						SoftInputUtils.hideSoftInput(mContext);
						handleLogin();
					}
					
				}
				return true;
			}
		});
        
        mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actv_tel_num.getText().toString().equals("")) {
					actv_tel_num.startAnimation(shakeAnim);
				} else if (et_pwd.getText().toString().equals("")) {
					et_pwd.startAnimation(shakeAnim);
				} else {
					handleLogin();
				}
			}
		});
        
        // The last-login id is saved as the user's mobile, and queryForId uses it as the User key,
        // so it prefills both phone and plain password.
        String lastLoginedUserId = LoadPref.getInstance().getLastLoginUserId();
        if (!StringUtils.isEmpty(lastLoginedUserId)) {
			try {
				User lastLoginedUser = User.getDao(PosOnlineApp.getHelper())
						.queryForId(lastLoginedUserId);
				if (lastLoginedUser != null) {
					actv_tel_num.setText(lastLoginedUser.getUserMobile());
					actv_tel_num.setSelection(actv_tel_num.getText().length());
					et_pwd.setText(lastLoginedUser.getUserPwdPlain());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
        
    }
    
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Pushes are stopped only when they are still running and the user leaves with Back.
    	if (!JPushInterface.isPushStopped(mContext)) {
			JPushInterface.stopPush(mContext);
		}
    }
    
    /** 处理登录逻辑*/
    private void handleLogin() {
        // 获取输入的信息
        mTelNum = actv_tel_num.getText().toString();/** 登陆手机号*/  
		mOriginalPwd = et_pwd.getText().toString();/** 登陆密码*/  

        // 检查提取的信息
        if (StringUtils.isEmpty(actv_tel_num.getText())) {
            MyToast.getInstance(mContext).toastMsg(R.string.account_check_info_act_error_null);
            SoftInputUtils.requestFocus(mContext, actv_tel_num);
            return;
        }

        if (mOriginalPwd.length() == 0) {
            MyToast.getInstance(mContext).toastMsg(R.string.account_check_info_password_error_null);
            SoftInputUtils.requestFocus(mContext, et_pwd);
            return;
        }

        // The MD5 digest, not the typed password, is sent to the server and later stored as
        // userPwd.
        mEncodedPwd = CryptoUtils.MD5Encode(mOriginalPwd);/**加密后的密码*/

        reqCode = REQ_LOGIN;

        // 发起登录请求
        ApiClient.setListeners(this, this, this);
        ApiClient.login(mTelNum, mEncodedPwd, mMobileIMEI, mContext.getPackageName(), VersionUtils.getVersionNameStr(), platform);
    }
    
    /** 网络访问开始监听*/
	@Override
	public void onReqStart() {
		// The dialog is shown only for the login request and only if it isn't already visible.
		if (reqCode == REQ_LOGIN) {
			mProgressDialog.setMessage(getText(R.string.login_loading).toString());
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

    
    /** 网络访问结束监听*/
    @Override
    public void onResponse(JSONObject jsonObject) {
    	int reqCode = this.reqCode;
    	try {
			// Responses without an "error" key are ignored.
			if (reqCode == REQ_LOGIN && jsonObject.has("error")) {
				if (jsonObject.getInt("error") == 0) {// 登录成功
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					
					JSONObject jasonObject = jsonObject.getJSONObject("result");
					
					User mUser = JSON.parseObject(jasonObject.toString(), User.class);
					mUser.setUserPwd(mEncodedPwd);
					mUser.setUserPwdPlain(mOriginalPwd);
					
					// objectId holds a JSON array of strings whose first entry becomes the default
					// vehicle id; for example, ["12","15"] gives 12, and an empty array leaves -1.
					List<String> objectList = JSON.parseArray(mUser.getObjectId(),
							String.class);
					int defaultObjectid = -1;
					if (objectList.size() > 0) {
						defaultObjectid = Integer.parseInt(objectList
								.get(0));
					}
					
					mUserToken = mUser.getAuthToken();/** 用户Toke*/
					mUserID = mUser.getUserId()+"";/** 用户ID*/ 

					Dao<User, String> userDao = User
							.getDao(PosOnlineApp.getHelper());
					// The mobile number is the row key, so an existing row is updated and a new
					// one is created otherwise.
					if (userDao.queryForId(mTelNum) != null) {
						userDao.update(mUser);
					} else
						userDao.createIfNotExists(mUser);
					
					// Only spaces are escaped: a mobile "138 00" becomes "UserName=138%2000&Pwd="
					// followed by the digest, and other characters stay as they are.
					String account = "UserName=" + mUser.getUserMobile()
							+ "&Pwd=" + mUser.getUserPwd();
					account = account.replace(" ", "%20");
					
					// Every setter up to the commit below is part of one transaction.
					mUserPref.beginTransaction();
					mUserPref.setUserNameAndPassword(account);
					// 存储车辆id
					String objectkey = mUserID;
					// A vehicle id already stored for this user id wins over the server's list;
					// with none stored and an empty list, isNoObject is set and no id is saved.
					String objectid = mUserPref
							.getUserLastObjectId(objectkey);
					if (objectid.equals("")) {
						if (defaultObjectid == -1) {
							isNoObject = true;
						} else {
							mUserPref.setUserObjectid(defaultObjectid + "");
						}
					} else {
						mUserPref.setUserObjectid(objectid);
					}
					mUserPref.setUserId(mUserID);
					PrefUser user = new PrefUser();
					user.setUserName(mUser.getUserMobile());
					user.setPassword(mUser.getUserPwdPlain());
					mUserPref.setAllowAutoLogin(true);
					mUserPref.setCurUser(user);
					mUserPref.addUser(user);
					mUserPref.setUserToken(mUser.getAuthToken());
					mUserPref.setUserType("1");
					mUserPref.setUserHoldId(mUser.getHoldid());
					mUserPref.commit();
					
					LoadPref.getInstance().beginTransaction()
					.setLastLoginUserId(mUser.getUserMobile()).commit();
					
					// Later ApiClient calls carry this token.
					ApiClient.setToken(mUser.getAuthToken());
					// 2000 is AHTUA_SUCCESS_LOADINGGONE, which starts the user-info fetch; the
					// MGProgressDialog was already dismissed above.
					mHandler.sendEmptyMessage(2000);
					
				} else {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// 登录失败 输入错误
					MyToast.getInstance(mContext).toastMsg(
							jsonObject.has("error") ? jsonObject.getString("reason")
									.toString() : getText(R.string.bad_network).toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /** 网络访问出错监听*/
    @Override
    public void onErrorResponse(VolleyError volleyError) {
    	// Network or server failures only dismiss the dialog and show the bad-network message; no
    	// state is changed.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    	}
    	MyToast.getInstance(mContext).toastMsg(getText(R.string.bad_network).toString());
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegisterActivity signals success with result code 1 and a "UserName" extra; the phone is
		// filled and any old password cleared.
		if (requestCode == 1 && resultCode == 1) {
			// 注册成功跳转回到登录，并把用户账号填上
			actv_tel_num.setText(data.getExtras().get("UserName").toString());

			et_pwd.setText("");
		}

	}

    // ***************************** 请求用户信息 ******************************
    protected void getUserInfo() {
    	// mUserID and mUserToken are set in onResponse before message 2000 leads here.
    	OApiClient.getUserInfo(PosOnlineApp.pThis, mUserID, mUserToken, textHttpResponseHandler);
    }

	/** 解析用户信息接口返回的数据 */
	private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responsedString, Throwable throwable) {
			// A failed fetch still posts 200, so login continues without the extra profile data.
			mHandler.sendEmptyMessage(ALL_SUCCESS);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responsedString) {
			try {
				Bundle data = UserInfo.parse(responsedString);
				int resultcode = data.getInt("resultcode");
				// Only resultcode 200 stores mUserInfo; every path, including parse exceptions,
				// posts ALL_SUCCESS so navigation always happens.
				if (resultcode == 200) {
					mUserInfo = (UserInfo) data.getSerializable("entity");
					mHandler.sendEmptyMessage(ALL_SUCCESS);
				} else
					mHandler.sendEmptyMessage(ALL_SUCCESS);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ALL_SUCCESS);
			} catch (AppException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ALL_SUCCESS);
			}
		}
	};

	/** 将获取到的用户信息存入本地*/
	private Handler mHandler = new Handler(new Handler.Callback() {
	// The handler's own ProgressDialog, separate from the activity's MGProgressDialog; it exists
	// only after a LOAD_ALIAS_SUCCESS_PAGE_SYS message, hence the null checks.
	ProgressDialog mProgressDialog;
		@Override
		public boolean handleMessage(Message msg) {
	        switch (msg.what) {
			case BAD_NETWORK:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
	            break;
	        case LOAD_ALIAS_SUCCESS_PAGE_SYS:
	        	mProgressDialog = ProgressDialog.show(mContext, "", "\u6b63\u5728\u767b\u5f55...", false, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
	        	break;
	         
	        case ALL_SUCCESS:
	        	if (mProgressDialog != null) {
					mProgressDialog.dismiss(); // 关闭ProgressDialog
				}
	        	// mUserInfo is null when the fetch failed or returned another code, and the stored
	        	// alias, level and avatar then keep their earlier values.
	        	if (mUserInfo != null) {
					mUserPref.beginTransaction();
					mUserPref.setUserAlias(mUserInfo.getAlias());
					mUserPref.setUserLevel(mUserInfo.getLevel());
					mUserPref.setUserAvaterURL(mUserInfo.getPhoto());
					mUserPref.commit();
				}
	        	
	        	// With no vehicle, the user goes to add one, flagged as coming from login, and
	        	// this screen is finished.
	        	if (isNoObject) {
	        		MyToast.getInstance(mContext).toastMsg("您还没有车辆，请添加车辆!");
	        		forwardIntent = new Intent(mContext, CarManAddCarActivity.class);
					forwardIntent.putExtra("isFromLogin", true);
					startActivity(forwardIntent);
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
				} else {
					// NEW_TASK with CLEAR_TASK removes the existing task, this activity included,
					// so no finish call is needed on this path.
					forwardIntent = new Intent(mContext, MainActivity.class);
					forwardIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(forwardIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
				}
	            break; 
	            
	        case AHTUA_SUCCESS_LOADINGGONE:
	        	if (mProgressDialog != null) {
					// The message changes only if the handler's dialog was created earlier.
					mProgressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u7528\u6237\u4fe1\u606f");
				}
	        	// The fetch's handler posts ALL_SUCCESS when it completes.
	        	getUserInfo();
	            break;
	            
	        default:
	            break;
	        }
	        return true;
	    }
	});

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press on an area no view consumes hides the keyboard; the event is still passed to the
		// default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoftInputUtils.hideSoftInput(mContext);
		}
		return super.onTouchEvent(event);
	}

}
