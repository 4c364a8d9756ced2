/*
 * Collects a device IMEI typed by the user and forwards it to the next step of the car flow. The
 * launch intent's isFromUpdate flag decides whether the IMEI goes to the update-info screen or the
 * add-car screen. On a fresh start, the user name/password, user type and object id are read from
 * UserPref; after recreation they come back from the saved bundle. onClick handles the left
 * action-bar button and the finish button.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

public class CarManManualInputIMEIActivity extends BaseActivity implements View.OnClickListener {

	private EditText				device_imei_et;
	private Context					mContext;
	private UserPref				mUserPref;
	private MyToast					mToast;

	private String					mUserAndPwd;
	private String					mUserType;
	private String					mObjectId;

	/**
	 * Chooses the target of the finish button: true sends the IMEI to CarManUpdateInfoActivity,
	 * false to CarManAddCarActivity.
	 */
	private boolean					isFromUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
			{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_man_manual_input_imei);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState)
	{
		mContext = this;
		mUserPref = UserPref.getInstance();
		mToast = MyToast.getInstance(mContext);
		// A non-null bundle means the activity is being recreated, so values come from the bundle
		// (defaults "" and false) instead of from preferences and the intent.
		if (savedInstanceState != null)
		{
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			isFromUpdate = savedInstanceState.getBoolean("isFromUpdate",
					false);
		} else
		{
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();
			isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The keys here must match the ones read back in initData, or the restore branch falls
		// back to its empty and false defaults.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putBoolean("isFromUpdate", isFromUpdate);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化界面布局
	 */
	private void initViews()
	{
		setupActionBar();
		device_imei_et = (EditText) findViewById(R.id.device_imei_et);
	}

	/**
	 * 设置ActionBar
	 */
	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);// 是否显示应用程序图标
		actionBar.setDisplayShowCustomEnabled(true);// 是否显示自定义视图
		// 加载自定义的ActionBar布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("设备绑定");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		android.app.ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.btn_finish:
			// Empty input stays on this screen: a toast asks for the IMEI and focus returns to the
			// field.
			if (StringUtils.isEmpty(device_imei_et.getText()))
			{
				mToast.toastMsg("请填写设备IEMI号码！");
				SoftInputUtils.requestFocus(mContext, device_imei_et);
			} else
			{
				Intent intent;
				if(isFromUpdate){
					intent = new Intent(mContext, CarManUpdateInfoActivity.class);
				}else{
					intent = new Intent(mContext, CarManAddCarActivity.class);
				}
				intent.putExtra("IMEI", device_imei_et.getText().toString());
				// With CLEAR_TOP, if the target activity is already in the task, the activities
				// above it (this one included) are finished, so the user returns to that screen
				// instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
