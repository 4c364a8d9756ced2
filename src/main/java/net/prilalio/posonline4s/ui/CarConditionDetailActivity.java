/*
 * Shows a summary of driving statistics and a table of vehicle-condition checks, and lets the user
 * share a screenshot of the screen. onCreate sets the default share content, binds the views and
 * the custom action bar, then fills everything from the static
 * DriveAnalyseActivity.mDriveBehaviorInfo, which must already be populated before this activity
 * starts. Tapping the action bar's right button captures the screen and opens the share panel with
 * that image. MobclickAgent is told of each pause and resume.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.scrshot.UMScrShotController.OnScreenshotListener;
import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.media.UMImage;

import net.prilalio.posonline4s.bean.DriveBehaviorInfo;
import net.prilalio.posonline4s.bean.VehicleConditionItemObj;

public class CarConditionDetailActivity extends BaseSlideBackActivity
		implements OnClickListener {

	private TextView tv_ck_xczs_val, tv_ck_xcsc_val, tv_ck_zhyl_val,
	        tv_ck_zlc_val, tv_ck_pjyh_val, tv_ck_pjss_val;
	private TableLayout tl_ssck_table;
	/**
	 * Static, so it holds the root layout of whichever instance last ran initViews, and other code
	 * can reach it without a reference to the activity.
	 */
	public static LinearLayout ll_ck_root;
	private Context mContext;
	private LinearLayout rl_ck_content_root;
	private String mShareMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_condition_detail);
		initData(savedInstanceState);
		initViews();
		loadDataAndUpdateUI(DriveAnalyseActivity.mDriveBehaviorInfo);
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		String targetUrl = "http://share.example";
		String title = "我正在使用【安全自由行】";
		String msgContext = "我正在通过@" + getString(R.string.app_name) + " 分享爱车的车况，很详细的哟，赶快来体验吧，APP下载请猛戳这里http://download.example/";
		// Default share content handed to the base class; the Weibo text is the general message
		// with the target link appended after it.
		String weiboShareText = msgContext + ", 小伙伴快来体验吧:"+targetUrl;
        setUMShareConfig(title, msgContext, new UMImage(mContext, R.drawable.ic_share_logo), targetUrl, weiboShareText);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		tv_ck_xczs_val = (TextView) findViewById(R.id.tv_ck_xczs_val);
		tv_ck_xcsc_val = (TextView) findViewById(R.id.tv_ck_xcsc_val);
		tv_ck_zhyl_val = (TextView) findViewById(R.id.tv_ck_zhyl_val);
		tv_ck_zlc_val = (TextView) findViewById(R.id.tv_ck_zlc_val);
		tv_ck_pjyh_val = (TextView) findViewById(R.id.tv_ck_pjyh_val);
		tv_ck_pjss_val = (TextView) findViewById(R.id.tv_ck_pjss_val);
		tl_ssck_table = (TableLayout) findViewById(R.id.tl_ssck_table);
		rl_ck_content_root = (LinearLayout) findViewById(R.id.rl_ck_content_root);
		ll_ck_root = (LinearLayout) findViewById(R.id.ll_ck_root);
	}

	/**
	 * Replaces the standard action bar with a custom view whose right button shows the share icon;
	 * the home icon is hidden so only the custom view appears.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple2_layout, null);
		TextView title = (TextView) v.findViewById(R.id.ab_title);
		title.setText("车况");
		ImageView btn_right = (ImageView) v.findViewById(R.id.ab_menu_right_btn);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_share_bg);
		btn_right.setImageDrawable(drawable);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	public void loadDataAndUpdateUI(DriveBehaviorInfo driveBehaviorInfo) {
		// The content stays hidden while the dialog is up and becomes visible again only after the
		// labels and table have been filled.
		rl_ck_content_root.setVisibility(View.GONE);
		ProgressDialog progressDialog = ProgressDialog.show(mContext, "",
		        "正在获取车况信息", false, true);
		progressDialog.setCanceledOnTouchOutside(false);

		tv_ck_xczs_val.setText(driveBehaviorInfo.mTotal_Counts);
		tv_ck_xcsc_val.setText(driveBehaviorInfo.mTotal_Times);
		tv_ck_zhyl_val.setText(driveBehaviorInfo.mTotal_Oil);
		tv_ck_zlc_val.setText(driveBehaviorInfo.mTotal_Mileage);
		tv_ck_pjyh_val.setText(driveBehaviorInfo.mTotal_AvgOil);
		tv_ck_pjss_val.setText(driveBehaviorInfo.mTotal_AvgSpeed);

		// mCount holds the row count as text, so it must parse as an integer and must not exceed
		// mList's size, or parseInt or get throws.
		int cnt =
		        Integer.parseInt(driveBehaviorInfo.mVehicleCondition.mCount);
		// Rows are inserted from position 1, after the table's first existing child, so with cnt =
		// 3 they land at positions 1, 2 and 3 in list order.
		int index = 1;
		VehicleConditionItemObj itemObj;
		int table_data_cnt = 0;
		
		for (int i = 0; i < cnt; i++) {
			itemObj = driveBehaviorInfo.mVehicleCondition.mList.get(i);
			table_data_cnt++;
			View view = getLayoutInflater().inflate(R.layout.jsfx_table_row,
			        null);
			TextView tv_jcz_item_name = (TextView) view.findViewById(R.id.tv_jcz_item_name);//检测值（左1）
			TextView tv_dqz_item_val = (TextView) view.findViewById(R.id.tv_dqz_item_val); //当前值（左2）
			TextView tv_ckfw_item_range = (TextView) view.findViewById(R.id.tv_ckfw_item_range); //参考范围
			// Status "1" turns the current value red; any other status keeps the layout's default
			// color, and a null status would throw on equals.
			tv_jcz_item_name.setText(itemObj.mItem);
			tv_dqz_item_val.setText(itemObj.mValue);
			//根据状态显示当前字体色
			if(itemObj.getmStatus().equals("1")){
				tv_dqz_item_val.setTextColor(getResources().getColor(R.color.jcsj_red));
			}
			
			tv_ckfw_item_range.setText(itemObj.mRef);
			tl_ssck_table.addView(view, index);
			index++;
		}

		// After the loop table_data_cnt equals cnt when cnt is positive and stays 0 otherwise, so
		// a count of 0 or below (for example -1, which skips the loop) hides the table and shows
		// the error text instead.
		if (cnt == 0 || table_data_cnt == 0) {
			tl_ssck_table.setVisibility(View.GONE);
			findViewById(R.id.tv_ck_table_errmsg).setVisibility(View.VISIBLE);
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		rl_ck_content_root.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			// Only a non-null bitmap leads to sharing: it replaces the default share image, the
			// text is reset to the fixed message, and the share panel opens on this activity.
			mShakeController.takeScrShot(
					(Activity) mContext,
					new UMAppAdapter(
							(Activity) mContext),
					new OnScreenshotListener() {

						@Override
						public void onComplete(Bitmap bmp) {
							if (bmp != null) {
								mUMController.setShareImage(new UMImage(
										mContext, bmp));
								mUMController
										.setShareContent(
												"我正在通过@"+getString(R.string.app_name)+" 分享爱车的车况，很详细的哟，赶快来体验吧，APP下载请猛戳这里http://download.example/");

								mUMController
										.openShare(
												(Activity) mContext,
												false);
							}
						}
					});

		default:
			break;
		}
	}

	/**
	 * Pause and resume are both reported to MobclickAgent so its session tracking sees matching
	 * pairs.
	 */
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
	
	
}
