/*
 * Shows and changes a set of on/off and action settings for one tracked object, read from and
 * written back to the static LocationServiceActivity.mObject. initStatus maps each string field to
 * a row: "-1" hides the row, "1" checks or labels it, and any other value shows it unchecked. A
 * click picks the opposite value and calls setMethod, which starts a SetThread that calls
 * ObjectList.setOrder. The thread then reports through the handler: message 0 shows a progress
 * dialog, and message 1 dismisses it and either redraws through initStatus or reverts the
 * checkbox.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;

/**
 * 高级设置
 * 
 */
public class AdvancedSettingsActivity extends BaseSlideBackActivity implements
		View.OnClickListener {

	private TextView tv_accstatus;
	private TextView tv_bjkg;
	private TextView tv_ycdyandacc;

	private LinearLayout ll_hfyl;
	private LinearLayout ll_ycdyd;
	private LinearLayout ll_sfcssz;
	private LinearLayout ll_hmgl;
	private RelativeLayout rl_tcbjkg;
	private RelativeLayout rl_asbjkg;
	private RelativeLayout rl_ddbjkg;
	private RelativeLayout rl_bjdhtzkg;

	private View view1;
	private View view2;
	private View view3;

	private CheckBox cb_dianhuakaiguan;
	private CheckBox cb_tcbjkg;
	private CheckBox cb_asbjkg;
	private CheckBox cb_ddbjkg;

	private LinearLayout ll_accxhl;

	/**
	 * Read from the launching intent and only passed on to PhoneNumManageActivity.
	 */
	ObjectInfo mObjectInfo;
	/**
	 * Grey text colour applied to tv_accstatus when ACC is neither "-1" nor "1".
	 */
	ColorStateList csl;

	int speedLimit = 0;

	/**
	 * Each setMethod call replaces this reference with a newly started thread.
	 */
	SetThread setThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_activity);

		// The launching intent must carry extras holding "mObjectInfo", or getExtras() returns
		// null here.
		mObjectInfo = (ObjectInfo) getIntent().getExtras().get("mObjectInfo");

		csl = getResources().getColorStateList(R.color.text_grey_light_color);

		// Views must be looked up first, because setEvents and initStatus dereference these
		// fields.
		findViewId();
		setEvents();

		initStatus();
	}

	private void findViewId() {
		setupActionBar();
		cb_dianhuakaiguan = (CheckBox) findViewById(R.id.cb_dianhuakaiguan);
		cb_tcbjkg = (CheckBox) findViewById(R.id.cb_tcbjkg);
		cb_asbjkg = (CheckBox) findViewById(R.id.cb_asbjkg);
		cb_ddbjkg = (CheckBox) findViewById(R.id.cb_ddbjkg);
		ll_hmgl = (LinearLayout) findViewById(R.id.ll_hmgl);
		ll_sfcssz = (LinearLayout) findViewById(R.id.ll_sfcssz);

		tv_accstatus = (TextView) findViewById(R.id.tv_accstatus);
		tv_bjkg = (TextView) findViewById(R.id.tv_ddbjkg);
		tv_ycdyandacc = (TextView) findViewById(R.id.tv_ycdyandacc);

		rl_bjdhtzkg = (RelativeLayout) findViewById(R.id.rl_bjdhtzkg);
		rl_tcbjkg = (RelativeLayout) findViewById(R.id.rl_tcbjkg);
		rl_asbjkg = (RelativeLayout) findViewById(R.id.rl_asbjkg);
		rl_ddbjkg = (RelativeLayout) findViewById(R.id.rl_ddbjkg);

		ll_ycdyd = (LinearLayout) findViewById(R.id.ll_ycdyd);
		ll_hfyl = (LinearLayout) findViewById(R.id.ll_hfyl);
		ll_accxhl = (LinearLayout) findViewById(R.id.ll_accxhl);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
	}

	/**
	 * Replaces the default home icon and title with an inflated custom view whose right-hand
	 * button is hidden.
	 */
	private void setupActionBar() {
		ActionBar actionBar = (ActionBar) getActionBar();
		// 返回图标和标题不显示
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.actionbar_simple_layout, null);

		TextView tv_title = (TextView) view.findViewById(R.id.ab_title);
		tv_title.setText("高级设置");

		// 右侧不显示菜单按钮
		view.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, layout);
	}

	/**
	 * Runs at creation and after every successful setting, so it must derive each row only from
	 * the current mObject fields. When mObject is null, the layout keeps its XML defaults.
	 */
	private void initStatus() {
		if (LocationServiceActivity.mObject == null) {
			return;
		}

		// 未知项和隐藏项判断
		boolean isYCDYDOrACC = false;
		// Only "-1" hides both action rows; any other BB value shows them and counts toward the
		// shared section header.
		if (LocationServiceActivity.mObject.BB.equals("-1")) {
			ll_ycdyd.setVisibility(View.GONE);
			ll_hfyl.setVisibility(View.GONE);
		} else if (LocationServiceActivity.mObject.BB.equals("1")) {
			isYCDYDOrACC = true;
			ll_ycdyd.setVisibility(View.VISIBLE);
			ll_hfyl.setVisibility(View.VISIBLE);
		} else {
			isYCDYDOrACC = true;
			ll_ycdyd.setVisibility(View.VISIBLE);
			ll_hfyl.setVisibility(View.VISIBLE);
		}

		// Depends on the BB branch above: ll_accxhl uses the "below" background when ll_ycdyd is
		// shown and the "center" background otherwise.
		if (ll_ycdyd.getVisibility() == View.VISIBLE) {
			ll_accxhl.setBackgroundResource(R.drawable.selector_setting_blow_bg);
		} else {
			ll_accxhl.setBackgroundResource(R.drawable.selector_setting_center_bg);
		}

		// With ACC "0", the row shows in grey with "未接"; with "1", it reads "已接".
		if (LocationServiceActivity.mObject.ACC.equals("-1")) {
			ll_accxhl.setVisibility(View.GONE);
		} else if (LocationServiceActivity.mObject.ACC.equals("1")) {
			tv_accstatus.setText("已接");
			ll_accxhl.setVisibility(View.VISIBLE);
			isYCDYDOrACC = true;
		} else {
			tv_accstatus.setTextColor(csl);
			tv_accstatus.setText("未接");
			ll_accxhl.setVisibility(View.VISIBLE);
			isYCDYDOrACC = true;
		}

		// The header stays visible while at least one of the BB or ACC rows is visible.
		if (isYCDYDOrACC) {
			tv_ycdyandacc.setVisibility(View.VISIBLE);
		} else {
			tv_ycdyandacc.setVisibility(View.GONE);
		}

		// The four switch rows follow one pattern, and any visible row turns isBJKG on for the
		// tv_bjkg header.
		boolean isBJKG = false;
		if (LocationServiceActivity.mObject.dh.equals("-1")) {
			rl_bjdhtzkg.setVisibility(View.GONE);
		} else if (LocationServiceActivity.mObject.dh.equals("1")) {
			cb_dianhuakaiguan.setChecked(true);
			isBJKG = true;
			rl_bjdhtzkg.setVisibility(View.VISIBLE);
		} else {
			cb_dianhuakaiguan.setChecked(false);
			isBJKG = true;
			rl_bjdhtzkg.setVisibility(View.VISIBLE);
		}

		if (LocationServiceActivity.mObject.tc.equals("-1")) {
			rl_tcbjkg.setVisibility(View.GONE);
		} else if (LocationServiceActivity.mObject.tc.equals("1")) {
			cb_tcbjkg.setChecked(true);
			isBJKG = true;
			rl_tcbjkg.setVisibility(View.VISIBLE);
		} else {
			cb_tcbjkg.setChecked(false);
			isBJKG = true;
			rl_tcbjkg.setVisibility(View.VISIBLE);
		}

		if (LocationServiceActivity.mObject.as.equals("-1")) {
			rl_asbjkg.setVisibility(View.GONE);
		} else if (LocationServiceActivity.mObject.as.equals("1")) {
			cb_asbjkg.setChecked(true);
			isBJKG = true;
			rl_asbjkg.setVisibility(View.VISIBLE);
		} else {
			cb_asbjkg.setChecked(false);
			isBJKG = true;
			rl_asbjkg.setVisibility(View.VISIBLE);
		}

		if (LocationServiceActivity.mObject.DD.equals("-1")) {
			rl_ddbjkg.setVisibility(View.GONE);
		} else if (LocationServiceActivity.mObject.DD.equals("1")) {
			cb_ddbjkg.setChecked(true);
			isBJKG = true;
			rl_ddbjkg.setVisibility(View.VISIBLE);
		} else {
			cb_ddbjkg.setChecked(false);
			isBJKG = true;
			rl_ddbjkg.setVisibility(View.VISIBLE);
		}

		if (isBJKG) {
			tv_bjkg.setVisibility(View.VISIBLE);
		} else {
			tv_bjkg.setVisibility(View.GONE);
		}

		// 设置分割线
		if (rl_bjdhtzkg.getVisibility() == View.GONE) {
			view1.setVisibility(View.GONE);
		} else {
			view1.setVisibility(View.VISIBLE);
		}
		if (rl_bjdhtzkg.getVisibility() == View.GONE
				&& rl_tcbjkg.getVisibility() == View.GONE) {
			view2.setVisibility(View.GONE);
		} else {
			view2.setVisibility(View.VISIBLE);
		}
		if (rl_bjdhtzkg.getVisibility() == View.GONE
				&& rl_tcbjkg.getVisibility() == View.GONE
				&& rl_asbjkg.getVisibility() == View.GONE) {
			view3.setVisibility(View.GONE);
		} else {
			view3.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Checkboxes use click listeners rather than checked-change listeners, so the setChecked calls
	 * in initStatus and the handler send no request.
	 */
	private void setEvents() {
		ll_hmgl.setOnClickListener(this);
		ll_sfcssz.setOnClickListener(this);
		ll_ycdyd.setOnClickListener(this);
		ll_hfyl.setOnClickListener(this);
		ll_accxhl.setOnClickListener(this);
		cb_dianhuakaiguan.setOnClickListener(this);
		cb_tcbjkg.setOnClickListener(this);
		cb_asbjkg.setOnClickListener(this);
		cb_ddbjkg.setOnClickListener(this);
	}

	/**
	 * The object id is taken from the shared mObject at click time. A null mObject shows a toast,
	 * and no thread starts.
	 */
	private void setMethod(String pname, String pvalue) {

		if (LocationServiceActivity.mObject == null) {
			Toast.makeText(this, getString(R.string.can_not_get_target_pos),
					Toast.LENGTH_SHORT).show();
			return;
		}

		setThread = new SetThread(LocationServiceActivity.mObject.mObjectID,
				pname, pvalue);
		setThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ll_hmgl:// 号码管理
			Intent intent = new Intent(AdvancedSettingsActivity.this,
					PhoneNumManageActivity.class);
			intent.putExtra("mObjectInfo", mObjectInfo);
			startActivity(intent);
			break;
		// The new value comes from the cached field, not the checkbox. dh "1" sends "0", and
		// anything else sends "1"; a null mObject still reaches setMethod, which shows the toast.
		case R.id.cb_dianhuakaiguan:
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.dh.equals("1")) {
				setMethod("DH", "0");
			} else {
				setMethod("DH", "1");
			}
			break;
		case R.id.cb_tcbjkg:
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.tc.equals("1")) {
				setMethod("TC", "0");
			} else {
				setMethod("TC", "1");
			}
			break;
		case R.id.cb_asbjkg:
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.as.equals("1")) {
				setMethod("AS", "0");
			} else {
				setMethod("AS", "1");
			}
			break;
		case R.id.cb_ddbjkg:
			if (LocationServiceActivity.mObject != null && LocationServiceActivity.mObject.DD.equals("1")) {
				setMethod("DD", "0");
			} else {
				setMethod("DD", "1");
			}
			break;
		// BB "1" is only sent after the dialog chain in setYCDYD, not directly.
		case R.id.ll_ycdyd:
			if (LocationServiceActivity.mObject == null) {
				Toast.makeText(this, getString(R.string.can_not_get_target_pos),
						Toast.LENGTH_SHORT).show();
				return;
			}
			setYCDYD();
			break;
		case R.id.ll_hfyl:
			if (LocationServiceActivity.mObject == null) {
				Toast.makeText(this, getString(R.string.can_not_get_target_pos),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// BB "0" is sent at once, with no confirmation dialog.
			setMethod("BB", "0");
			break;
		case R.id.ll_accxhl:
			if (LocationServiceActivity.mObject == null) {
				Toast.makeText(this, getString(R.string.can_not_get_target_pos),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// ACC is toggled the same way as the switches: "1" sends "0", and anything else sends
			// "1".
			if (LocationServiceActivity.mObject.ACC.equals("1")) {
				setMethod("ACC", "0");
			} else {
				setMethod("ACC", "1");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * On confirm, setYCDYD3 is chosen only when speed is below 10 and both coordinates are
	 * non-empty; otherwise setYCDYD2 is chosen. If mSpeed does not parse, only the coordinates
	 * decide. Example: mSpeed "5.5", mLon "113.2", mLat "" leads to setYCDYD2.
	 */
	private void setYCDYD() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip))
				.setMessage(getString(R.string.cutoff_oil_warning_1))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if (Float
											.parseFloat(LocationServiceActivity.mObject.mSpeed) < 10
											&& !LocationServiceActivity.mObject.mLon
													.equals("")
											&& !LocationServiceActivity.mObject.mLat
													.equals("")) {
										setYCDYD3();
									} else {
										setYCDYD2();
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
									if (!LocationServiceActivity.mObject.mLon
											.equals("")
											&& !LocationServiceActivity.mObject.mLat
													.equals("")) {
										setYCDYD3();
									} else {
										setYCDYD2();
									}
								}

							}
						}).setNegativeButton(getString(R.string.cancle), null)
				.create().show();
	}

	/**
	 * Informational dialog only; confirming it sends nothing.
	 */
	private void setYCDYD2() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip))
				.setMessage(getString(R.string.cutoff_oil_warning_2))
				.setPositiveButton(getString(R.string.confirm), null).create()
				.show();
	}

	/**
	 * The object name fills the warning text, and only the positive button sends BB "1".
	 */
	private void setYCDYD3() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip))
				.setMessage(
						String.format(getString(R.string.cutoff_oil_warning_3),
								LocationServiceActivity.mObject.mObjectName))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setMethod("BB", "1");
							}
						}).setNegativeButton(getString(R.string.cancle), null)
				.create().show();
	}

	/**
	 * 设置线程
	 * 
	 */
	private class SetThread extends Thread {
		String objectid;
		String pname;
		String pvalue;

		public SetThread(String objectid, String pname, String pvalue) {
			this.objectid = objectid;
			this.pname = pname;
			this.pvalue = pvalue;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);

			Message msg = new Message();
			Bundle bundle = ObjectList.setOrder(this.objectid, this.pname,
					this.pvalue, MainActivity.isUserType);
			// pname is added so the handler knows which checkbox to revert on failure.
			bundle.putString("pname", this.pname);

			// The bundle must contain "Result". On "1", the matching field of the shared object is
			// updated before message 1 is sent, so initStatus in the handler reads the new value.
			if (bundle.getString("Result").equals("1")) {
				if (this.pname.equals("BB")) {
					LocationServiceActivity.mObject.BB = this.pvalue;
				} else if (this.pname.equals("ACC")) {
					LocationServiceActivity.mObject.ACC = this.pvalue;
				} else if (this.pname.equals("DH")) {
					LocationServiceActivity.mObject.dh = this.pvalue;
				} else if (this.pname.equals("TC")) {
					LocationServiceActivity.mObject.tc = this.pvalue;
				} else if (this.pname.equals("AS")) {
					LocationServiceActivity.mObject.as = this.pvalue;
				} else if (this.pname.equals("DD")) {
					LocationServiceActivity.mObject.DD = this.pvalue;
				} 
			}
			// Message 1 is sent on both success and failure, which always closes the progress
			// dialog.
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	// 处理接收到的的数据
	private Handler handler = new Handler(new Handler.Callback() {
		// Kept in the callback so message 1 can dismiss the dialog that message 0 opened.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is created with the activity, so these cases run on the main thread and
			// may touch views.
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(
						AdvancedSettingsActivity.this, "",
						getString(R.string.doing_setting));
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bundle = msg.getData();
				if (bundle.getString("Result").equals("1")) {
					Toast.makeText(AdvancedSettingsActivity.this,
							bundle.getString("Reason"), Toast.LENGTH_SHORT)
							.show();
					// Redraws every row from the fields that SetThread just updated.
					initStatus();
				} else {
					Toast.makeText(AdvancedSettingsActivity.this,
							bundle.getString("Reason"), Toast.LENGTH_SHORT)
							.show();

					// The click already flipped the checkbox before the request, so flipping it
					// again restores its earlier state. BB and ACC rows have no checkbox and need
					// no revert.
					if (bundle.getString("pname").equals("DH")) {
						cb_dianhuakaiguan
								.setChecked(cb_dianhuakaiguan.isChecked() ? false
										: true);
					} else if (bundle.getString("pname").equals("TC")) {
						cb_tcbjkg
								.setChecked(cb_tcbjkg.isChecked() ? false
										: true);
					} else if (bundle.getString("pname").equals("AS")) {
						cb_asbjkg
								.setChecked(cb_asbjkg.isChecked() ? false
										: true);
					} else if (bundle.getString("pname").equals("DD")) {
						cb_ddbjkg
								.setChecked(cb_ddbjkg.isChecked() ? false
										: true);
					} 
				}

				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
