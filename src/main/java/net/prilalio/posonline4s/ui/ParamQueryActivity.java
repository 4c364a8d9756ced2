/*
 * Shows the parameter settings of one target device, fetched over the network on a worker thread.
 * onCreate restores the object id and user type, binds the text views, and starts a GetSetCSThread
 * if the id is non-empty. That thread posts message 0 to show a progress dialog, calls
 * ObjectList.getSetCS, then posts message 1 with the returned Bundle. The handler dismisses the
 * dialog and either toasts the Reason or hands the Bundle to setValue, which formats every field
 * into its view. The action bar's right button repeats the same fetch.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.common.StringUtils;

public class ParamQueryActivity extends BaseSlideBackActivity implements
		View.OnClickListener {

	private TextView tv_sbid, tv_rjbbh, tv_jrym, tv_jrip, tv_jrdk, tv_apn,
			tv_csbjkg, tv_zdsfkg, tv_ddbjkg, tv_jtkg, tv_dxtzkg, tv_obdljzt,
			tv_jhrhm, tv_xhqd, tv_byxhfsts, tv_bygprsll, tv_accxhsrkg,
			tv_accxhsrzt, tv_dwhcjg;
	/**
	 * Holds the most recently started fetch thread; each start replaces the reference and does not
	 * stop an earlier thread.
	 */
	GetSetCSThread getSetCSThread;
	private Context mContext;
	private String mObjectId; // 目标id
	private String mUserType;
	/**
	 * Bound to the thread that creates the activity, so the worker thread only posts messages here
	 * and every view update happens inside handleMessage.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// Kept across messages so the dialog shown for message 0 can be dismissed when message 1
		// arrives.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			// 在这里可以进行UI操作
			switch (msg.what) {
			case 0:
				// The last argument true lets the back key cancel the dialog; cancelling only
				// hides it, and the thread still posts its result.
				progressDialog = ProgressDialog.show(mContext, null,
						"正在获取数据...", true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				if (progressDialog != null)
					progressDialog.dismiss();
				Bundle bundle = msg.getData();
				// A Result of "0" means the query failed: the Reason is shown and the views keep
				// their previous text. Any other Result value falls through to setValue.
				if (bundle.getString("Result").equals("0")) {
					Toast.makeText(mContext, bundle.getString("Reason"),
							Toast.LENGTH_SHORT).show();
					return true;
				}
				setValue(bundle);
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
		setContentView(R.layout.activity_param_query);
		// initData must run before the id check below because mObjectId is only assigned there.
		initData(savedInstanceState);
		initViews();
		if (!StringUtils.isEmpty(mObjectId)) {
			getSetCSThread = new GetSetCSThread();
			getSetCSThread.start();
		} else {
			Toast.makeText(mContext, getString(R.string.can_not_get_target_pos),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Saved state is read first so a recreated activity keeps the same id and user type; otherwise
	 * both come from the launching Intent's extras.
	 */
	public void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId");
			mUserType = savedInstanceState.getString("mUserType");
		} else {
			Intent fromIntent = getIntent();
			mObjectId = fromIntent.getStringExtra("mObjectId");
			mUserType = fromIntent.getStringExtra("mUserType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the ones initData reads back on recreation.
		outState.putString("mObjectId", mObjectId);
		outState.putString("mUserType", mUserType);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setUpActionBar();
		tv_sbid = ((TextView) this.findViewById(R.id.tv_sbid));
		tv_rjbbh = ((TextView) this.findViewById(R.id.tv_rjbbh));
		tv_jrym = ((TextView) this.findViewById(R.id.tv_jrym));
		tv_jrip = ((TextView) this.findViewById(R.id.tv_jrip));
		tv_jrdk = ((TextView) this.findViewById(R.id.tv_jrdk));
		tv_apn = ((TextView) this.findViewById(R.id.tv_apn));
		tv_csbjkg = ((TextView) this.findViewById(R.id.tv_csbjkg));
		tv_zdsfkg = ((TextView) this.findViewById(R.id.tv_zdsfkg));
		tv_ddbjkg = ((TextView) this.findViewById(R.id.tv_ddbjkg));
		tv_jtkg = ((TextView) this.findViewById(R.id.tv_jtkg));
		tv_dxtzkg = ((TextView) this.findViewById(R.id.tv_dxtzkg));
		tv_obdljzt = ((TextView) this.findViewById(R.id.tv_obdljzt));

		tv_jhrhm = ((TextView) this.findViewById(R.id.tv_jhrhm));

		tv_xhqd = ((TextView) this.findViewById(R.id.tv_xhqd));

		tv_byxhfsts = ((TextView) this.findViewById(R.id.tv_byxhfsts));

		tv_bygprsll = ((TextView) this.findViewById(R.id.tv_bygprsll));

		tv_accxhsrkg = ((TextView) this.findViewById(R.id.tv_accxhsrkg));

		tv_accxhsrzt = ((TextView) this.findViewById(R.id.tv_accxhsrzt));

		tv_dwhcjg = ((TextView) this.findViewById(R.id.tv_dwhcjg));

	}

	/**
	 * Replaces the default action bar with a custom layout that fills its width and height; its
	 * right button is the one onClick matches by id to refetch.
	 */
	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);// 设置不显示icon
		actionBar.setDisplayShowCustomEnabled(true);// 显示自定义的view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.actionbar_simple_layout, null, false);
		TextView tv_ab_title = (TextView) v.findViewById(R.id.ab_title);
		tv_ab_title.setText("参数查询");
		TextView ab_menu_right_btn = (TextView) v
				.findViewById(R.id.ab_menu_right_btn);
		ab_menu_right_btn.setText("刷新");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Each plain text field shows "--" when its value is the empty string. Each switch field is
	 * rendered as coloured HTML, with one colour for on, valid or connected and another for off.
	 * Every key is read through getString(...).equals, so each key has to be present in the
	 * bundle.
	 */
	private void setValue(Bundle bundle) {
		tv_sbid.setText(bundle.getString("IMEI").equals("") ? "--" : bundle
				.getString("IMEI"));
		tv_rjbbh.setText(bundle.getString("V").equals("") ? "--" : bundle
				.getString("V"));
		tv_jrym.setText(bundle.getString("DOMAIN").equals("") ? "--" : bundle
				.getString("DOMAIN"));
		tv_jrip.setText(bundle.getString("IP").equals("") ? "--" : bundle
				.getString("IP"));
		tv_jrdk.setText(bundle.getString("PORT").equals("") ? "--" : bundle
				.getString("PORT"));
		tv_apn.setText(bundle.getString("APN").equals("") ? "--" : bundle
				.getString("APN"));

		try {
			// A speed of 40 or more shows on with the threshold appended as a float, e.g. "60"
			// gives "(…60.0km/h)". A value of 39.5, or one that does not parse, shows off.
			float speed = Float.parseFloat(bundle.getString("Speed"));
			if (speed >= 40)
				tv_csbjkg
						.setText(Html
								.fromHtml("<font color=#1274F8>开</font><font color=#FF0220>(超速阀值"
										+ speed + "km/h)</font>"));
			else
				tv_csbjkg.setText(Html.fromHtml("<font color=#494848>关</font>"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			tv_csbjkg.setText(Html.fromHtml("<font color=#494848>关</font>"));
			// 尚未定义显示为：关
		}

		try {
			// SF values 3, 4 and 5 show on with low, medium and high vibration sensitivity
			// respectively. Any other integer, or a value that does not parse, shows off.
			int zdsf = Integer.parseInt(bundle.getString("SF"));
			if (zdsf == 3)
				tv_zdsfkg
						.setText(Html
								.fromHtml("<font color=#1274F8>开</font><font color=#FF0220>(震动灵敏度-[</font><font color=#FF0220>低</font><font color=#FF0220>])</font>"));
			else if (zdsf == 4)
				tv_zdsfkg
						.setText(Html
								.fromHtml("<font color=#1274F8>开</font><font color=#FF0220>(震动灵敏度-[</font><font color=#FF0220>中</font><font color=#FF0220>])</font>"));
			else if (zdsf == 5)
				tv_zdsfkg
						.setText(Html
								.fromHtml("<font color=#1274F8>开</font><font color=#FF0220>(震动灵敏度-[</font><font color=#FF0220>高</font><font color=#FF0220>])</font>"));
			else
				tv_zdsfkg.setText(Html.fromHtml("<font color=#494848>关</font>"));

		} catch (NumberFormatException e) {
			e.printStackTrace();
			tv_zdsfkg.setText(Html.fromHtml("<font color=#494848>关</font>"));
			// 尚未定义显示为：关
		}

		// 低电报警1=开启
		if (bundle.getString("BB").equals("1"))
			tv_ddbjkg.setText(Html.fromHtml("<font color=#1274F8>开</font>"));
		else
			tv_ddbjkg.setText(Html.fromHtml("<font color=#494848>关</font>"));

		// 警铃开关1=开
		if (bundle.getString("JT").equals("1"))
			tv_jtkg.setText(Html.fromHtml("<font color=#1274F8>开</font>"));
		else
			tv_jtkg.setText(Html.fromHtml("<font color=#494848>关</font>"));

		// 短信通知0=开1=关
		if (bundle.getString("CLOSE").equals("0"))
			tv_dxtzkg.setText(Html.fromHtml("<font color=#1274F8>开</font>"));
		else
			tv_dxtzkg.setText(Html.fromHtml("<font color=#494848>关</font>"));

		// OBD连接状态0=未连接1=连接
		if (bundle.getString("OBD").equals("1"))
			tv_obdljzt.setText(Html.fromHtml("<font color=#1274F8>连接</font>"));
		else
			tv_obdljzt.setText(Html
					.fromHtml("<font color=#494848>未连接</font>"));

		tv_jhrhm.setText(bundle.getString("NUM").equals("") ? "--" : bundle
				.getString("NUM"));
		tv_xhqd.setText(bundle.getString("CSQ").equals("") ? "--" : bundle
				.getString("CSQ"));
		tv_byxhfsts
				.setText(bundle.getString("SMS").equals("") ? "--" : bundle
						.getString("SMS"));
		tv_bygprsll.setText(bundle.getString("GPRS").equals("") ? "--" : bundle
				.getString("GPRS"));
		// P-ACC is shown as valid or invalid and ACC as on or off; each is on only for the exact
		// string "1".
		if (bundle.getString("P-ACC").equals("1"))
			tv_accxhsrkg
					.setText(Html.fromHtml("<font color=#1274F8>有效</font>"));
		else
			tv_accxhsrkg.setText(Html
					.fromHtml("<font color=#494848>无效</font>"));
		if (bundle.getString("ACC").equals("1"))
			tv_accxhsrzt.setText(Html.fromHtml("<font color=#1274F8>开</font>"));
		else
			tv_accxhsrzt.setText(Html.fromHtml("<font color=#494848>关</font>"));

		tv_dwhcjg.setText(bundle.getString("T").equals("") ? "--" : bundle
				.getString("T"));

	}

	/**
	 * Keeps the blocking query off the UI thread. The Bundle returned by getSetCS is passed
	 * through unchanged as the data of message 1.
	 */
	private class GetSetCSThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.getSetCS(mUserType, mObjectId);
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * The left button closes the screen. The right button starts a new fetch under the same
	 * empty-id check as onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			if (!StringUtils.isEmpty(mObjectId)) {
				getSetCSThread = new GetSetCSThread();
				getSetCSThread.start();
			} else {
				Toast
						.makeText(mContext,
								getString(R.string.can_not_get_target_pos),
								Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so that the analytics session covers only the time this screen is
		// in the foreground.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
