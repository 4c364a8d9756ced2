/*
 * Lets the user rename the vehicle tied to the logged-in account. Credentials, user type and
 * object id come from the UserPref singleton or from saved state, and the current name comes from
 * the intent. The finish button validates the input, then starts an UpdataObjectName thread. That
 * thread calls ObjectList.UpdateSBMValue off the main thread and reports back through handler: 0
 * shows a progress dialog, 1 shows the server's reason, and 2 confirms the change and closes the
 * activity.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.pref.UserPref;

public class UpdateDeviceNameActivity extends BaseSlideBackActivity implements OnClickListener
{
	private Context mContext;
	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;
	private String mObjectName;

	private EditText et_cobjectname, et_nobjectname;
	private Button btn_finish;

	/**
	 * A new worker thread is created for every valid tap on the finish button.
	 */
	UpdataObjectName updataObjectName;

	/**
	 * The worker writes this field before posting message 1, so the handler can read the server's
	 * failure reason when it toasts.
	 */
	String reason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_device_name);

		initData(savedInstanceState);

		initViews();

		// A null name leaves the current-name field blank, and submission is later refused.
		if (mObjectName != null)
		{
			et_cobjectname.setText(mObjectName);
		}
	}

	private void initData(Bundle savedInstanceState)
	{
		mContext = this;

		if (savedInstanceState != null)
		{
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			mObjectName = savedInstanceState.getString("mObjectName", "");
		}
		else
		{
			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();
			mUserType = userPref.getUserType();
			mObjectId = userPref.getUserObjectid();
			mObjectName = getIntent().getStringExtra("mObjectName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putString("mObjectName", mObjectName);
		super.onSaveInstanceState(outState);
	}

	private void initViews()
	{
		setupActionBar();

		et_cobjectname = (EditText) findViewById(R.id.et_cobjectname);
		et_nobjectname = (EditText) findViewById(R.id.et_nobjectname);

		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);	
	}

	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		TextView tv_title = (TextView) v.findViewById(R.id.ab_title);
		tv_title.setText("修改设备名称");
		TextView tvOk = (TextView) v.findViewById(R.id.ab_menu_right_btn);
		// The right action-bar button is hidden, so only the layout's finish button submits.
		tvOk.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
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
				// Only a completely empty entry is rejected; a name made of spaces passes.
				if (et_nobjectname.getText().toString().equals(""))
				{
					Toast.makeText(UpdateDeviceNameActivity.this, "设备名不能为空",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A null name means neither the intent nor saved state supplied one.
					if (mObjectName == null)
					{
						Toast.makeText(UpdateDeviceNameActivity.this,
								"未能获取到车辆信息", Toast.LENGTH_SHORT).show();
					}
					else
					{
						updataObjectName = new UpdataObjectName();
						updataObjectName.start();
					}
				}
				break;

			default:
				break;
		}
	}

	private Handler handler = new Handler(new Handler.Callback()
	{
		ProgressDialog progressDialog;
		
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// This three-argument form shows a dialog that the back key cannot cancel.
					progressDialog = ProgressDialog.show(mContext, "", "正在提交数据...");
					progressDialog.setCanceledOnTouchOutside(false);
					break;
				case 1:
					// The null check covers a result message arriving before message 0 has shown a
					// dialog.
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					Toast.makeText(UpdateDeviceNameActivity.this, reason,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					
					Toast.makeText(UpdateDeviceNameActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					
					finish();
					break;
				default:
					break;
			}

			return true;
		}
	});

	private class UpdataObjectName extends Thread
	{
		@Override
		public void run()
		{
			handler.sendEmptyMessage(0);
			
			Bundle bundle = ObjectList.UpdateSBMValue(
					mObjectId, et_nobjectname
							.getText().toString());
			Message msg = new Message();

			// A Result of "0" signals failure with a Reason. Any other value is treated as
			// success.
			if (bundle.getString("Result").equals("0"))
			{
				reason = bundle.getString("Reason");
				msg.what = 1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			else
			{
				msg.what = 2;
				msg.setData(bundle);
				handler.sendMessage(msg);
				// Runs after message 2 is posted, so the saved instance state records the new name
				// if the activity is saved before it finishes.
				mObjectName = et_nobjectname
						.getText().toString();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
