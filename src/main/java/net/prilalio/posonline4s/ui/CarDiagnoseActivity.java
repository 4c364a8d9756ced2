/*
 * Shows the vehicle's latest check. onCreate fills the summary line from the VOC extra, then
 * starts GetVehicleCheckThread with the saved token and object id. The thread asks
 * ObjectList.GetVehicleCheck and reports back to mHandler by message code: 0 opens the progress
 * dialog, 200 fills the detail views, and 404 shows the server's reason. The thread stores
 * mVehicleCheck or mReason before sending, so the handler always reads them after they are set.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.VOC;
import net.prilalio.posonline4s.bean.VehicleCheck;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * 体检详情: the summary of the last check that the car-condition screen passes ("mVOC"), then
 * the check itself (grade, comment, fault codes per system) from the server.
 */
public class CarDiagnoseActivity extends BaseActivity implements View.OnClickListener {

	/** vehicleCheck.aspx action: the vehicle's last check. */
	private static final String ACTION_LAST = "last";

	private Context mContext;
	private VOC mVOC;
	private String mObjectId;
	private String mUserToken;
	private String mReason;
	private VehicleCheck mVehicleCheck;
	private ProgressDialog mProgressDialog;

	private TextView tv_errmsg;
	private View ll_detail;

	/**
	 * Created with the activity on the main thread, so handleMessage() runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Back can cancel the dialog, but the thread keeps going and its result is still
				// shown.
				mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.car_diagnose_loading), false, true);
				break;
			// These are local message codes only: 200 means an entity arrived, and 404 means any
			// other reply.
			case 200:
				dismissProgress();
				showCheck();
				break;
			case 404:
				dismissProgress();
				// A reply without "Reason" gives null here, which shows as an empty error line.
				tv_errmsg.setText(mReason);
				tv_errmsg.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_diagnose);
		mContext = this;
		mVOC = (VOC) getIntent().getSerializableExtra("mVOC");
		UserPref userPref = UserPref.getInstance();
		mObjectId = userPref.getUserObjectid();
		mUserToken = userPref.getUserToken();
		setupActionBar();
		tv_errmsg = (TextView) findViewById(R.id.car_diagnose_errmsg);
		ll_detail = findViewById(R.id.car_diagnose_detail);
		// Without the extra, the summary line keeps its layout text, and the server check still
		// loads.
		if (mVOC != null) {
			((TextView) findViewById(R.id.car_diagnose_last)).setText(getString(R.string.car_diagnose_last,
					mVOC.getPIDUpdateTime(), mVOC.getMain_Grade(), mVOC.getBDCount()));
		}
		new GetVehicleCheckThread(mUserToken, mObjectId).start();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.car_diagnose_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	private class GetVehicleCheckThread extends Thread {
		private String token, objectId;

		GetVehicleCheckThread(String token, String objectId) {
			this.token = token;
			this.objectId = objectId;
		}

		@Override
		public void run() {
			// Sent from the worker thread so the dialog is built on the UI thread by the handler.
			mHandler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.GetVehicleCheck(token, objectId, ACTION_LAST);
			// Needs both Result 1 and a non-null entity. Result 1 without an entity goes to the
			// error branch with whatever Reason came back.
			if (bundle.getInt("Result") == 1 && bundle.getSerializable("entity") != null) {
				mVehicleCheck = (VehicleCheck) bundle.getSerializable("entity");
				mHandler.sendEmptyMessage(200);
			} else {
				mReason = bundle.getString("Reason");
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showCheck() {
		ll_detail.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.car_diagnose_grade)).setText(getString(R.string.car_diagnose_grade,
				mVehicleCheck.getGrade()));
		((TextView) findViewById(R.id.car_diagnose_date)).setText(getString(R.string.car_diagnose_date,
				mVehicleCheck.getCheckDate()));
		((TextView) findViewById(R.id.car_diagnose_desc)).setText(mVehicleCheck.getCheckDesc());
		showCodes(R.id.car_diagnose_p_codes, R.string.car_diagnose_p, mVehicleCheck.getPCode());
		showCodes(R.id.car_diagnose_c_codes, R.string.car_diagnose_c, mVehicleCheck.getCCode());
		showCodes(R.id.car_diagnose_b_codes, R.string.car_diagnose_b, mVehicleCheck.getBCode());
		showCodes(R.id.car_diagnose_u_codes, R.string.car_diagnose_u, mVehicleCheck.getUCode());
		((TextView) findViewById(R.id.car_diagnose_pid_count)).setText(getString(R.string.car_diagnose_pid_count,
				mVehicleCheck.getPIDCount()));
	}

	/**
	 * A null list counts as none. For example, ["A1","B2"] gives count 2 and the text "A1 B2".
	 */
	private void showCodes(int viewId, int systemName, ArrayList<String> codes) {
		if (codes == null) {
			codes = new ArrayList<String>();
		}
		((TextView) findViewById(viewId)).setText(getString(R.string.car_diagnose_codes, getString(systemName),
				codes.size(), TextUtils.join(" ", codes)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_menu_left_btn) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops messages still queued, then closes any dialog so its window is not left behind.
		mHandler.removeCallbacksAndMessages(null);
		dismissProgress();
		super.onDestroy();
	}
}
