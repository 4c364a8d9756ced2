/*
 * Shows nearby-search category buttons and, on a tap, opens AroundSearchResultActivity with the
 * keyword for that button. initData builds one reusable result Intent and puts the locationtype
 * extra on it once. onClick then overwrites its value extra with a keyword taken from one of six
 * string arrays. startIntent adds lon and lat, copied from the Intent that launched this screen,
 * just before starting it. locationtype survives recreation through the saved-instance Bundle,
 * while lon and lat are reread from the launching Intent on every tap, and the same coordinates go
 * to AroundSearchCollectActivitiy from the right action-bar button.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

public class AroundSearchActivity extends BaseSlideBackActivity implements View.OnClickListener{
	/**
	 * Set to this in initData and used as the explicit Context when onClick builds the
	 * collection-screen Intent.
	 */
	private Context mContext;
	/**
	 * One result Intent is reused for every category tap: each tap replaces its value extra,
	 * locationtype is put once, and lon and lat are put again before each start.
	 */
	private Intent intent;

	/**
	 * In each keyword array the first entry belongs to the group's heading button and later
	 * entries follow that group's buttons in initViews. onClick picks entries by fixed index, so
	 * reordering an array changes which keyword a button sends.
	 */
	private String[] qcfwList = { "汽车服务", "加油站", "停车场", "服务区", "汽车美容店",
			"汽车租赁", "4S店" };
	private String[] msList = { "美食", "中餐", "小吃快餐", "自助餐", "西餐", "火锅", "肯德基" };
	private String[] jdList = { "酒店", "星级酒店", "快捷酒店", "青年旅社", "旅馆", "招待所" };
	private String[] xxylList = { "休闲娱乐", "电影院", "KTV", "咖啡馆", "酒吧", "网吧", "商城",
			"丽人", "洗浴" };
	private String[] shfwList = { "生活服务", "超市", "药店", "ATM", "银行", "医院", "厕所" };
	private String[] jtList = { "交通", "公交站", "加油站", "停车场", "长途汽车站", "火车站",
			"火车票代售点" };
	
	/**
	 * Stays 1 when neither the saved state nor the launching extras carry a locationtype key.
	 */
	int locationtype=1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aroundsearch);
        // initData runs first so the intent field exists before initViews attaches the listeners
        // that write into it.
        initData(savedInstanceState);
        initViews();
    }


	private void initData(Bundle savedInstanceState)
	{		
		mContext = this;
		intent=new Intent();
		intent.setClass(this, AroundSearchResultActivity.class);
		
		// After recreation the saved value is used. Otherwise the launching Intent is expected to
		// carry an extras Bundle, which is read directly.
		if(savedInstanceState!=null){ 
			locationtype=savedInstanceState.getInt("locationtype", 1);
		}else{
			locationtype=getIntent().getExtras().getInt("locationtype", 1);
		}
		// Put only here; later taps change just value, lon and lat, so this extra travels with
		// every search started from this screen.
		intent.putExtra("locationtype", locationtype);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		// Only locationtype is saved; lon and lat are not needed here because startIntent reads
		// them from getIntent(), which Android keeps when it recreates the activity.
		outState.putInt("locationtype", locationtype);
        super.onSaveInstanceState(outState);
    }

	private void initViews()
	{
		setupActionBar();
		
		// Every category button shares this activity as its listener and onClick tells them apart
		// by view id, so a new button needs both a line here and a matching case there.
		findViewById(R.id.btn_qcfw).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_jyz).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_tcc).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_fwq).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_qcmrd).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_qczl).setOnClickListener(this);
		findViewById(R.id.btn_qcfw_ssd).setOnClickListener(this);
		
		findViewById(R.id.btn_ms).setOnClickListener(this);
		findViewById(R.id.btn_ms_zc).setOnClickListener(this);
		findViewById(R.id.btn_ms_xckc).setOnClickListener(this);
		findViewById(R.id.btn_ms_zzc).setOnClickListener(this);
		findViewById(R.id.btn_ms_xic).setOnClickListener(this);
		findViewById(R.id.btn_ms_huog).setOnClickListener(this);
		findViewById(R.id.btn_ms_kdj).setOnClickListener(this);
		
		findViewById(R.id.btn_jd).setOnClickListener(this);
		findViewById(R.id.btn_jd_xjjd).setOnClickListener(this);
		findViewById(R.id.btn_jd_kjjd).setOnClickListener(this);
		findViewById(R.id.btn_jd_qnls).setOnClickListener(this);
		findViewById(R.id.btn_jd_xc).setOnClickListener(this);
		findViewById(R.id.btn_jd_zds).setOnClickListener(this);
		
		findViewById(R.id.btn_xxyl).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_dyy).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_ktv).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_kfg).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_jb).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_wb).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_sc).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_lr).setOnClickListener(this);
		findViewById(R.id.btn_xxyl_xy).setOnClickListener(this);
		
		findViewById(R.id.btn_shfw).setOnClickListener(this);
		findViewById(R.id.btn_shfw_cs).setOnClickListener(this);
		findViewById(R.id.btn_shfw_yd).setOnClickListener(this);
		findViewById(R.id.btn_shfw_atm).setOnClickListener(this);
		findViewById(R.id.btn_shfw_yh).setOnClickListener(this);
		findViewById(R.id.btn_shfw_yy).setOnClickListener(this);
		findViewById(R.id.btn_shfw_cesuo).setOnClickListener(this);
		
		findViewById(R.id.btn_jt).setOnClickListener(this);
		findViewById(R.id.btn_jt_gjz).setOnClickListener(this);
		findViewById(R.id.btn_jt_jyz).setOnClickListener(this);
		findViewById(R.id.btn_jt_tcc).setOnClickListener(this);
		findViewById(R.id.btn_jt_ctqcz).setOnClickListener(this);
		findViewById(R.id.btn_jt_hcz).setOnClickListener(this);
		findViewById(R.id.btn_jt_hcpdsd).setOnClickListener(this);	
	}

	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		// Hides the app icon and puts in a custom view that fills the bar, with the screen title
		// and a right-hand button labelled for the collection screen.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("周边搜索");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("收藏");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on view id. The two action-bar ids either close the screen or open the
		// collection list, each category id stores one keyword and then calls startIntent, and
		// unknown ids do nothing.
		switch (v.getId())
		{
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			// Forwards the launching screen's lon and lat so the collection screen measures
			// distances from the same point; Bundle.getInt yields 0 for an absent key.
			Intent intent2 = new Intent(mContext,
					AroundSearchCollectActivitiy.class);
			Bundle bundle = getIntent().getExtras();
			intent2.putExtra("lon", bundle.getInt("lon"));
			intent2.putExtra("lat", bundle.getInt("lat"));
			startActivity(intent2);
			break;
		case R.id.btn_qcfw:
			intent.putExtra("value", qcfwList[0]);
			startIntent();
			break;
		case R.id.btn_qcfw_jyz:
			intent.putExtra("value", qcfwList[1]);
			startIntent();
			break;
		case R.id.btn_qcfw_tcc:
			intent.putExtra("value", qcfwList[2]);
			startIntent();
			break;
		case R.id.btn_qcfw_fwq:
			// This is the only case that alters its keyword: qcfwList[3] is sent with a fixed
			// prefix string in front rather than on its own.
			intent.putExtra("value", "高速公路"+qcfwList[3]);
			startIntent();
			break;
		case R.id.btn_qcfw_qcmrd:
			intent.putExtra("value", qcfwList[4]);
			startIntent();
			break;
		case R.id.btn_qcfw_qczl:
			intent.putExtra("value", qcfwList[5]);
			startIntent();
			break;
		case R.id.btn_qcfw_ssd:
			intent.putExtra("value", qcfwList[6]);
			startIntent();
			break;
	
		case R.id.btn_xxyl:
			intent.putExtra("value", xxylList[0]);
			startIntent();
			break;
		
		case R.id.btn_xxyl_dyy:
			intent.putExtra("value", xxylList[1]);
			startIntent();
			break;
		case R.id.btn_xxyl_ktv:
			intent.putExtra("value", xxylList[2]);
			startIntent();
			break;
		case R.id.btn_xxyl_kfg:
			intent.putExtra("value", xxylList[3]);
			startIntent();
			break;
		case R.id.btn_xxyl_jb:
			intent.putExtra("value", xxylList[4]);
			startIntent();
			break;
		case R.id.btn_xxyl_wb:
			intent.putExtra("value", xxylList[5]);
			startIntent();
			break;
		case R.id.btn_xxyl_sc:
			intent.putExtra("value", xxylList[6]);
			startIntent();
			break;
		case R.id.btn_xxyl_lr:
			intent.putExtra("value", xxylList[7]);
			startIntent();
			break;
		case R.id.btn_xxyl_xy:
			// xxylList has nine entries, so index 8 is its last; the leisure group is the only one
			// with more than seven buttons.
			intent.putExtra("value", xxylList[8]);
			startIntent();
			break;
			
		case R.id.btn_jd:
			intent.putExtra("value", jdList[0]);
			startIntent();
			break;
		case R.id.btn_jd_xjjd:
			intent.putExtra("value", jdList[1]);
			startIntent();
			break;
		case R.id.btn_jd_kjjd:
			intent.putExtra("value", jdList[2]);
			startIntent();
			break;
		case R.id.btn_jd_qnls:
			intent.putExtra("value", jdList[3]);
			startIntent();
			break;
		case R.id.btn_jd_xc:
			intent.putExtra("value", jdList[4]);
			startIntent();
			break;
		case R.id.btn_jd_zds:
			// jdList has six entries, so index 5 is its last; the hotel group has the fewest
			// buttons of the six groups.
			intent.putExtra("value", jdList[5]);
			startIntent();
			break;
		
		case R.id.btn_shfw:
			intent.putExtra("value", shfwList[0]);
			startIntent();
			break;
		case R.id.btn_shfw_cs:
			intent.putExtra("value", shfwList[1]);
			startIntent();
			break;
		case R.id.btn_shfw_yd:
			intent.putExtra("value", shfwList[2]);
			startIntent();
			break;
		case R.id.btn_shfw_atm:
			intent.putExtra("value", shfwList[3]);
			startIntent();
			break;
		case R.id.btn_shfw_yh:
			intent.putExtra("value", shfwList[4]);
			startIntent();
			break;
		case R.id.btn_shfw_yy:
			intent.putExtra("value", shfwList[5]);
			startIntent();
			break;
		case R.id.btn_shfw_cesuo:
			intent.putExtra("value", shfwList[6]);
			startIntent();
			break;
			
		case R.id.btn_ms:
			intent.putExtra("value", msList[0]);
			startIntent();
			break;
		case R.id.btn_ms_zc:
			intent.putExtra("value", msList[1]);
			startIntent();
			break;
		case R.id.btn_ms_xckc:
			intent.putExtra("value", msList[2]);
			startIntent();
			break;
		case R.id.btn_ms_zzc:
			intent.putExtra("value", msList[3]);
			startIntent();
			break;
		case R.id.btn_ms_xic:
			intent.putExtra("value", msList[4]);
			startIntent();
			break;
		case R.id.btn_ms_huog:
			intent.putExtra("value", msList[5]);
			startIntent();
			break;
		case R.id.btn_ms_kdj:
			intent.putExtra("value", msList[6]);
			startIntent();
			break;
			
		case R.id.btn_jt:
			intent.putExtra("value", jtList[0]);
			startIntent();
			break;
		case R.id.btn_jt_gjz:
			intent.putExtra("value", jtList[1]);
			startIntent();
			break;
		case R.id.btn_jt_jyz:
			// jtList[2] and jtList[3] hold the same strings as qcfwList[1] and qcfwList[2], so
			// these buttons send the same keyword as their counterparts in the first group.
			intent.putExtra("value", jtList[2]);
			startIntent();
			break;
		case R.id.btn_jt_tcc:
			intent.putExtra("value", jtList[3]);
			startIntent();
			break;
		case R.id.btn_jt_ctqcz:
			intent.putExtra("value", jtList[4]);
			startIntent();
			break;
		case R.id.btn_jt_hcz:
			intent.putExtra("value", jtList[5]);
			startIntent();
			break;
		case R.id.btn_jt_hcpdsd:
			intent.putExtra("value", jtList[6]);
			startIntent();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Because the same Intent object is reused, the previous tap's value is replaced rather than
	 * added to. lon and lat are read as ints from the launching extras on every call.
	 */
	private void startIntent(){
		Bundle bundle=getIntent().getExtras();
		intent.putExtra("lon", bundle.getInt("lon"));
		intent.putExtra("lat", bundle.getInt("lat"));
		startActivity(intent);		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume to bracket the Umeng analytics session
		// for this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
