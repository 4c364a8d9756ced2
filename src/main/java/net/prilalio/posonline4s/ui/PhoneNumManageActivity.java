/*
 * Edits two 11-digit phone numbers for the current target and submits them together. onCreate
 * prefills both inputs from the shared LocationServiceActivity.mObject and records whether the
 * Intent carries a "yjsf" extra. onClickSubmit validates the inputs and starts a SetThread. That
 * thread sends two ObjectList.setOrder commands, "AA" with the first number and "SIM" with the
 * second, and posts both results in one message. The handler copies back into mObject each number
 * whose command succeeded, and closes the screen only when both succeed.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;

public class PhoneNumManageActivity extends BaseSlideBackActivity implements
		View.OnClickListener {
	/** 监护手机号码输入框 */
	private EditText et_jhphonenumber;
	/** 流量卡号码输入框 */
	private EditText et_acphonenumber;
	/** 传递过来的对象信息 */
	private ObjectInfo mObjectInfo;
	SetThread setThread;

	private Context mContext;
	/**
	 * Set in onCreate when the Intent extras contain "yjsf"; it decides whether a fully successful
	 * submit returns RESULT_OK to the caller.
	 */
	boolean isYjsf=false;
	private Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			// 在这里可以进行UI操作
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在设置...",
						false, true);
				// Touching outside may cancel the dialog. Cancelling only hides it, and the worker
				// thread still posts message 1.
				progressDialog.setCanceledOnTouchOutside(true);
				break;
			case 1:
				if (progressDialog != null)
					progressDialog.dismiss();
				Bundle bundle = msg.getData();

				// Both commands succeeded. The values stored in the shared object are read from
				// the inputs at this moment, not taken from what the thread sent.
				if (bundle.getString("jResult").equals("1")
						&& bundle.getString("lResult").equals("1")) {
					Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();

					LocationServiceActivity.mObject.Num = et_jhphonenumber
							.getText().toString();
					LocationServiceActivity.mObject.SIM = et_acphonenumber
							.getText().toString();
					if(isYjsf){
						isYjsf=false;
						Intent intent=getIntent();
						setResult(RESULT_OK, intent);
						finish();
					}else{
						finish();
					}
				} else if (bundle.getString("jResult").equals("1")
						&& !bundle.getString("lResult").equals("1")) {
					LocationServiceActivity.mObject.Num = et_jhphonenumber
							.getText().toString();
					Toast.makeText(mContext, bundle.getString("jReason") + "\r\n"
							+ bundle.getString("lReason"), Toast.LENGTH_SHORT)
							.show();
				} else if (!bundle.getString("jResult").equals("1")
						&& bundle.getString("lResult").equals("1")) {
					LocationServiceActivity.mObject.SIM = et_acphonenumber
							.getText().toString();
					Toast.makeText(mContext, bundle.getString("jReason") + "\r\n"
							+ bundle.getString("lReason"), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, bundle.getString("jReason") + "\r\n"
							+ bundle.getString("lReason"), Toast.LENGTH_SHORT)
							.show();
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
		setContentView(R.layout.activity_phonemanage);
		initData(savedInstanceState);
		initViews();
		if (LocationServiceActivity.mObject != null) {
			// Only the first comma-separated part of Num is prefilled, so a Num of "A,B" shows
			// just "A".
			et_jhphonenumber.setText(LocationServiceActivity.mObject.Num.split(",")[0]);
			et_acphonenumber.setText(LocationServiceActivity.mObject.SIM);
		} else {
			ShowToast(getString(R.string.can_not_get_target_pos));
		}
		// Only the presence of the "yjsf" key matters; its value is never read.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			if(b.containsKey("yjsf")){
				isYjsf=true;
			}
		}
		
	}

	/**
	 * mObjectInfo supplies the object id that onClickSubmit sends, while the prefilled numbers
	 * come from LocationServiceActivity.mObject.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			mObjectInfo = (ObjectInfo) savedInstanceState
					.getSerializable("mObjectInfo");
		} else {
			mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra(
					"mObjectInfo");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mObjectInfo", mObjectInfo);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		et_jhphonenumber = (EditText) findViewById(R.id.et_jhphonenumber);
		et_acphonenumber = (EditText) findViewById(R.id.et_acphonenumber);

	}

	private void ShowToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks run in order and stop at the first failure: missing shared object (which also closes
	 * the screen), empty first number, first number not 11 characters long, empty second number,
	 * second number not 11 characters long. Only length is checked, so any 11 characters pass.
	 */
	public void onClickSubmit(View v) {
		if (LocationServiceActivity.mObject == null) {
			ShowToast(getString(R.string.can_not_get_target_pos));
			finish();
		} else if (et_jhphonenumber.getText().toString().equals("")) {
			ShowToast("监护人号码不能为空");
		} else if (et_jhphonenumber.getText().toString().length() != 11) {
			ShowToast("请输入11位手机号码");
		} else if (et_acphonenumber.getText().toString().equals("")) {
			ShowToast("流量卡号码不能为空");
		} else if (et_acphonenumber.getText().toString().length() != 11) {
			ShowToast("请输入11位手机号码");
		} else {
			setThread = new SetThread(mObjectInfo.getObjectid(),
					et_jhphonenumber.getText().toString(), et_acphonenumber
							.getText().toString());
			setThread.start();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);// 设置不显示icon
		actionBar.setDisplayShowCustomEnabled(true);// 显示自定义的view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.actionbar_simple_layout, null, false);
		TextView tv_ab_title = (TextView) v.findViewById(R.id.ab_title);
		tv_ab_title.setText("号码管理");

		/* 右侧按钮 */
		View rButton = v.findViewById(R.id.ab_menu_right_btn);
		// Hidden because this screen has no refresh action.
		rButton.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}
	
	@Override
	public void onClick(View v) {
		// Only the left button is handled here, and it closes the screen.
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break; 
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Carries both numbers and the object id into the worker thread, so the input fields are not
	 * read off the UI thread.
	 */
	private class SetThread extends Thread {

		String objectid;
		String jhrpvalue;
		String llkpvalue;

		public SetThread(String objectid, String jhrpvalue, String llkpvalue) {
			super();
			this.objectid = objectid;
			this.jhrpvalue = jhrpvalue;
			this.llkpvalue = llkpvalue;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			Message msg = new Message();
			msg.what = 1;
			// Both commands run one after the other on this thread. The second is sent even if the
			// first fails, so each outcome is reported separately.
			Bundle bundle = ObjectList.setOrder(objectid, "AA", jhrpvalue,
					MainActivity.isUserType);
			Bundle bundle1 = ObjectList.setOrder(objectid, "SIM", llkpvalue,
					MainActivity.isUserType);
			// Result and Reason are renamed with j and l prefixes so that both outcomes travel in
			// one message for the handler to compare.
			Bundle rbundle = new Bundle();
			rbundle.putString("jResult", bundle.getString("Result"));
			rbundle.putString("jReason", bundle.getString("Reason"));
			rbundle.putString("lResult", bundle1.getString("Result"));
			rbundle.putString("lReason", bundle1.getString("Reason"));
			msg.setData(rbundle);
			mHandler.sendMessage(msg);

		}
	}
}
