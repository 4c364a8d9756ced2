/*
 * Lets a logged-in user change their password and then sends them back to the login screen. The
 * stored credentials string, user type and object id are read from UserPref on a fresh start, or
 * from the saved-instance bundle after recreation. onClick checks the three fields and the old
 * password's MD5 against the stored string, then starts UpdatePwdThread. That thread posts what=0
 * to the main-thread handler to show a progress dialog and calls ObjectList.updatePwd off the UI
 * thread. It then posts what=1 with the result Bundle, and the handler handles success or failure.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.pref.UserPref;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener{

	

	private Context mContext ;
	
	private EditText et_yumima, et_xmima, et_cfxmima ;
	private Button btn_submit ;
	
	private UserPref mUserPref ;
	/**
	 * mUserAndPwd is an '='-separated string; onClick compares its third part with the MD5 of the
	 * old password, and the whole string is passed to ObjectList.updatePwd along with mUserType.
	 */
	private String mUserAndPwd, mUserType, mObjectId ;
	private Animation shakeAnim ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		
		initData(savedInstanceState);
		initViews();
		
	}

	/**
	 * Must run before initViews and before any click, because onClick and UpdatePwdThread read the
	 * fields filled here.
	 */
	private void initData(Bundle savedInstanceState){
		mContext = this ;
		mUserPref	= UserPref.getInstance();
		
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x) ;
		
		//获取用户名和密码
		if (savedInstanceState != null) {
			// Missing keys default to an empty string, which onClick treats as expired credentials
			// and answers by opening LoginActivity.
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
		}else{//savedInstanceState == null 
			mUserAndPwd = mUserPref.getUserNameAndPassword() ;
			mUserType =  mUserPref.getUserType();
			mObjectId =  mUserPref.getUserObjectid();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match those read back in initData so that a recreated activity keeps the same
		// credentials.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType) ;
		outState.putString("mObjectId", mObjectId) ;
		super.onSaveInstanceState(outState);
	}
	private void initViews(){
		setupActionBar();
		et_yumima = (EditText) findViewById(R.id.et_yumima);
		et_xmima = (EditText) findViewById(R.id.et_xmima);
		et_cfxmima = (EditText) findViewById(R.id.et_cfxmima);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	private void setupActionBar() {
		ActionBar mActionBar = getActionBar() ;
		mActionBar.setDisplayShowHomeEnabled(false); // 去掉程序图符
		mActionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mCustomeView = mInflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) mCustomeView.findViewById(R.id.ab_title))
				.setText("修改密码");

		((TextView) mCustomeView.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		mActionBar.setCustomView(mCustomeView, layout);
		
	}
	/**
	 * Built when the field is initialised, so it is bound to the main thread's Looper;
	 * UpdatePwdThread can post to it and the dialog and toast calls still run on the UI thread.
	 * The progressDialog field is shared between the two message cases.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog ;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Sent at the start of UpdatePwdThread.run, before the network call blocks.
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "修改中...", true, true) ;
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			// Carries the Bundle returned by ObjectList.updatePwd; "Result" equal to "1" means
			// success, and anything else shows the "Reason" string.
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss() ;
				}
				Bundle bundle = msg.getData() ;
				if (bundle.getString("Result").equals("1")) { //修改密码成功
					showToastByString("修改成功，请重新登录") ;
					PrefUser curUser = mUserPref.getCurUser();
					// The new password is read again from the field when the result arrives, not
					// from the value sent to the server.
					curUser.setPassword(et_xmima.getText().toString()) ;
					mUserPref.beginTransaction().setUserPassword(curUser).commit() ;
					try {
						// Clears the plain-text password column of the local User row keyed by
						// user name; a SQLException is only printed, and the login redirect still
						// happens.
						Dao<User, String> userDaoUser = User.getDao(PosOnlineApp.getHelper()) ;
						User user = userDaoUser.queryForId(curUser.getUserName()) ;
						user.setUserPwdPlain("") ;
						userDaoUser.update(user) ;
					} catch (SQLException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(mContext, LoginActivity.class) ;
					// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
					// login screen cannot return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
					startActivity(intent) ;
				} else {
					showToastByString(bundle.getString("Reason")) ;
				}
				break ;
			}
			return true;
		}
	});
	
	private void showToastByString(String message){
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn :
			finish() ;
			break ;

		case R.id.btn_submit :
			// Checks run in order: old, new and confirm fields not empty, new equals confirm,
			// stored credentials present, then old password hash; the first failure shakes a
			// field, shows a toast and breaks out.
			if (et_yumima.getText().toString().equals("")) {
				showToastByString("原密码不能为空!") ;
				et_yumima.startAnimation(shakeAnim) ;
				et_yumima.requestFocus() ;
				break ;
			}
			if (et_xmima.getText().toString().equals("")) {
				showToastByString("新密码不能为空!") ;
				et_xmima.startAnimation(shakeAnim) ;
				et_xmima.requestFocus() ;
				break ;
			}
			if (et_cfxmima.getText().toString().equals("")) {
				showToastByString("重复新密码不能为空!") ;
				et_cfxmima.startAnimation(shakeAnim) ;
				et_cfxmima.requestFocus() ;
				break ;
			}
			if (!et_cfxmima.getText().toString().equals(et_xmima.getText().toString())) {
				showToastByString("两次输入的密码不一致！") ;
				et_xmima.requestFocus() ;
				et_xmima.startAnimation(shakeAnim) ;
				et_cfxmima.startAnimation(shakeAnim) ;
				break ;
			}	
			
			Intent intent = new Intent(mContext, LoginActivity.class) ;
			// Stored credentials are needed to verify the old password locally; without them the
			// user is sent to LoginActivity and this screen closes.
			if (mUserAndPwd == null || mUserAndPwd.equals("")) {
				showToastByString("用户名和密码已经失效，请退出帐号重新登录") ;
				startActivity(intent) ;
				finish() ;
				break ;
			}	
			// For example "a=b=c".split("=") gives three parts, so user[2] is "c"; fewer than
			// three parts is treated as expired credentials.
			String[] user = mUserAndPwd.split("=") ;
			if (user == null|| user.length <= 2) {
				showToastByString("用户名和密码已经失效，请退出帐号重新登录") ;
				startActivity(intent) ;
				finish() ;
				break ;
			}	
			String pwd = user[2] ;
			// The old password is checked locally by comparing its MD5 with the stored third part,
			// so the server is only called when the hashes match.
			if (!pwd.equals(ObjectList.MD5Encode(et_yumima.getText().toString()))) {
				showToastByString("旧密码输入错误，请重新输入!") ;
				et_yumima.startAnimation(shakeAnim) ;
				et_yumima.requestFocus() ;
				break ;
			}
			
			// The new password is captured now and handed to the thread, so the network call does
			// not read the EditText off the UI thread.
			UpdatePwdThread updatePwdThread = new UpdatePwdThread(et_xmima.getText().toString()) ;
			updatePwdThread.start() ;
			break ;

		default:
			break;
		}
	}
	
	
	/**
	 * Carries out the update off the UI thread and reports back only through handler messages 0
	 * and 1.
	 */
	private class UpdatePwdThread extends Thread{

		String newPwd ;
		
		
		public UpdatePwdThread(String newPwd) {
			super();
			this.newPwd = newPwd;
		}


		@Override
		public void run() {
			handler.sendEmptyMessage(0) ;
			Bundle bundle = ObjectList.updatePwd(mUserAndPwd, newPwd, mUserType) ;
			
			Message msg = new Message() ;
			msg.what = 1 ;
			msg.setData(bundle) ;
			handler.sendMessage(msg) ;
		}
		
	}
	
	
	 @Override
	    protected void onPause() {
	      super.onPause();
	      // The MobclickAgent pause and resume calls are paired in the lifecycle so analytics can
	      // measure time spent on this screen.
	      MobclickAgent.onPause(this);
	    }
	    @Override
	    protected void onResume() {
	      super.onResume();
	      MobclickAgent.onResume(this);
	    }
}
