/*
 * Collects a feedback text of at most 200 trimmed characters and submits it with the stored
 * credentials, the app version and the app name. A TextWatcher keeps a remaining-character counter
 * up to date while the user types. The submit button validates the text and then starts
 * SumbitThread. The thread posts 0 to show a progress dialog, calls ObjectList.submitAdvice, and
 * posts 1 carrying the returned Bundle. The handler dismisses the dialog and then either toasts
 * success and closes the screen, or toasts the server's Reason.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.pref.UserPref;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private EditText et_feedback;

	private Button btn_sb_info;

	private TextView tv_textsize;

	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;

	SumbitThread sumbitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initData(savedInstanceState);
		initViews();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// Restored state is preferred over UserPref, and absent keys default to "".
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {
			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();
			mUserType = userPref.getUserType();
			mObjectId = userPref.getUserObjectid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);

		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		btn_sb_info = (Button) findViewById(R.id.btn_sb_info);
		tv_textsize = (TextView) findViewById(R.id.tv_textsize);
		btn_sb_info.setOnClickListener(this);
		et_feedback.addTextChangedListener(watcher);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View v = li.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("意见反馈");

		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * All three callbacks recompute the counter. beforeTextChanged still sees the old text, so the
	 * afterTextChanged call is the one that leaves the final value.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			textCountSet();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			textCountSet();
		}

		@Override
		public void afterTextChanged(Editable s) {
			textCountSet();
		}
	};

	/**
	 * Counts trimmed text, so leading and trailing whitespace is free. For example, 150 characters
	 * shows "50" in grey, and 230 shows "已超出30个字" in red.
	 */
	private void textCountSet() {
		String textContent = et_feedback.getText().toString().trim();
		int currentLength = textContent.length();
		if (currentLength <= 200) {
			tv_textsize.setTextColor(Color.rgb(103, 103, 103));
			tv_textsize.setText(String.valueOf(200 - textContent.length()));
		} else {
			tv_textsize.setTextColor(Color.RED);
			tv_textsize.setText("已超出"
					+ String.valueOf(currentLength - 200) + "个字");
		}
	}

	/**
	 * Code 1 dismisses the dialog that code 0 created. Both codes are posted from the same thread
	 * to this handler, so code 0 is always handled first. The Bundle must contain Result for the
	 * comparison.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		private ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在提交...",
						true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				progressDialog.dismiss();
				Bundle bundle = msg.getData();
				if (bundle.getString("Result").equals("1")) {
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Looks up this app's own package with flags 0 and returns its versionName, which is sent with
	 * the feedback.
	 */
	private String BanbenNum() {
		// 获得包管理器
		PackageManager packageManager = getPackageManager();
		// 包信息
		PackageInfo packInfo = null;
		try {
			// 返回包参数信息
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.btn_sb_info: // 提交意见
			// Empty text is refused, and more than 200 trimmed characters produces the overflow
			// toast. Only text that passes both checks starts a new submit thread.
			if (et_feedback.getText().toString().equals("")) {
				Toast.makeText(mContext, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			} else if (et_feedback.getText().toString().trim().length() > 200) {
				Toast.makeText(
						mContext,
						"已超出"
								+ ((et_feedback.getText().toString().trim()
										.length()) - 200) + "个字",
						Toast.LENGTH_SHORT).show();
			} else {
				sumbitThread = new SumbitThread();
				sumbitThread.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the untrimmed feedback text at submit time and passes an empty string as the second
	 * argument to submitAdvice. The resulting Bundle goes to the handler as message 1.
	 */
	private class SumbitThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.submitAdvice(mUserAndPwd, "",
					BanbenNum(), mContext.getString(com.rockerhieu.emojicon.R.string.app_name), et_feedback
							.getText().toString());
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

}
