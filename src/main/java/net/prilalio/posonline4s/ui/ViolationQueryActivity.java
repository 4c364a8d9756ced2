/*
 * Collects a vehicle's plate prefix, plate number, frame number and engine number, checks them and
 * runs a traffic-violation query. Values come from the launching Intent on a fresh start or from
 * the saved bundle after recreation, and are used to prefill the fields. The plate prefix is
 * picked from a bottom dialog of buttons. On a valid submit, CheckWZThread posts what=0 to the
 * main-thread handler to show progress. It then calls ObjectList.getWZCXList and posts what=1 with
 * the result, which the handler forwards with mObjectId to ViolationQueryResultActivity.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.prilalio.posonline4s.api.ObjectList;

/**
 * 描述：违章查询
 */
public class ViolationQueryActivity extends BaseSlideBackActivity implements View.OnClickListener{

	private Context mContext ;
	/**
	 * Filled once by initData; mObjectId is sent with the query and also passed on to the result
	 * screen, and the three codes are used only to prefill the inputs.
	 */
	private String mObjectId, mCarPlateCode, mCarFrameCode, mCarEngineCode ;
	
	private TextView tv_add_car_belong_key ;
	private Intent forwardIntent ;
	private Button btn_check ;
	
	private EditText	et_carnum, et_cjnum, et_fdjnum ;		//车牌，车架，发动机
	
   /**
    * Inflated once in initViews and reused each time the prefix view is tapped.
    */
   private View mPopupView;					//选择车牌的弹出窗口
   private Dialog mPopupDialog;
   
	
   /**
    * Its label carries a clickable span that opens UseAgreementActivity.
    */
   private CheckBox cbox_yhxy ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_violation_query) ;
		
		initData(savedInstanceState);
		initViews();
	}

	
	/**
	 * Intent extras may be absent and leave these fields null, which is why initViews checks for
	 * null before prefilling.
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this ;
		if (savedInstanceState != null) {
			mObjectId = savedInstanceState.getString("mObjectId", "") ;
			mCarPlateCode = savedInstanceState.getString("mCarPlateCode", "") ;
			mCarFrameCode = savedInstanceState.getString("mCarFrameCode", "") ;
			mCarEngineCode = savedInstanceState.getString("mCarEngineCode", "") ;
		}else{
			Intent fromIntent = getIntent() ;
			mObjectId = fromIntent.getStringExtra("mObjectId") ;
			mCarPlateCode = fromIntent.getStringExtra("mCarPlateCode") ;
			mCarFrameCode = fromIntent.getStringExtra("mCarFrameCode") ;
			mCarEngineCode = fromIntent.getStringExtra("mCarEngineCode") ;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the values received at launch, not the current contents of the EditTexts; the keys
		// match those read in initData.
		outState.putString("mObjectId", mObjectId);
		outState.putString("mCarPlateCode", mCarPlateCode);
		outState.putString("mCarFrameCode", mCarFrameCode);
		outState.putString("mCarEngineCode", mCarEngineCode);
		super.onSaveInstanceState(outState);
	}
	private void initViews() {
		setUpActionBar() ;
		btn_check = (Button) findViewById(R.id.btn_check) ;
		btn_check.setOnClickListener(this) ;
		
		et_carnum 	= (EditText) findViewById(R.id.add_car_num_et); 
      	et_cjnum 	= (EditText) findViewById(R.id.car_frame_num_et); 
      	et_fdjnum  	= (EditText) findViewById(R.id.car_eng_num_et); 
				
      	tv_add_car_belong_key = (TextView) findViewById(R.id.tv_add_car_belong_key) ;
      	tv_add_car_belong_key.setOnClickListener(this) ;
      	//选择车牌号的弹出窗口
      	mPopupView = getLayoutInflater().inflate(R.layout.widget_add_car_belong_dialog, null);
      	// The cancel button goes through this activity's onClick, case dialog_cancel_btn.
      	mPopupView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this) ;
      	mPopupDialog = new Dialog(mContext, R.style.dialogUpdateTheme); 
        mPopupDialog.setCanceledOnTouchOutside(false);    
        mPopupDialog.setCancelable(true);
        // This call overrides the setCanceledOnTouchOutside(false) made two lines earlier, so a
        // tap outside the dialog cancels it.
        mPopupDialog.setCanceledOnTouchOutside(true);
        mPopupDialog.addContentView(mPopupView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows the dialog at the bottom of the screen.
        mPopupDialog.getWindow().setGravity(Gravity.BOTTOM);
        
        // Walks only one level of nested LinearLayouts under the popup root, which must itself be
        // a LinearLayout for the cast. Every clickable Button found gets a listener that copies
        // its label into the prefix view and closes the dialog. Buttons nested deeper are not
        // wired.
        for (int i = 0; i < ((LinearLayout)mPopupView).getChildCount(); i++) {
        	View firstLevelChildView = ((LinearLayout)mPopupView).getChildAt(i);
        	if (firstLevelChildView instanceof LinearLayout) {
        		for (int j = 0; j < ((LinearLayout)firstLevelChildView).getChildCount(); j++) {
        			View btnView = ((LinearLayout)firstLevelChildView).getChildAt(j);
        			if (btnView instanceof Button && btnView.isClickable()) {
						btnView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tv_add_car_belong_key.setText(((Button)v).getText()) ;
								mPopupDialog.dismiss() ;
							}
						}) ;
					}
				}
			}
        }
        
        
        cbox_yhxy = (CheckBox) findViewById(R.id.cb_yhxy) ;
        String plainTxt = "已经阅读并同意" ;
        String clickableTxt = "<软件服务使用协议>" ;
        SpannableString sp = new SpannableString(plainTxt+ clickableTxt);
        ClickableSpan clickableSpan = new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				cbox_yhxy.toggle() ;
				startActivity(new Intent(mContext, UseAgreementActivity.class)) ;
			}
		} ;
        // The span runs from the end of plainTxt to the end of the whole string, so only the
        // bracketed agreement title is a link. With 7 plain characters and 10 link characters it
        // covers indices 7 to 17.
        sp.setSpan(clickableSpan, plainTxt.length(), plainTxt.length()+clickableTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbox_yhxy.setText(sp) ;
        
        cbox_yhxy.setLinkTextColor(Color.parseColor("#ff3a95db")) ;
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan, and
        // the link would do nothing.
        cbox_yhxy.setMovementMethod(LinkMovementMethod.getInstance()) ;
        
        
        
        // The first character of the plate code is the prefix and the rest is the number. For
        // example "PAB123" puts "P" in the prefix view and "AB123" in the number field.
        if (mCarPlateCode != null && !mCarPlateCode.trim().equals("")) {
        	tv_add_car_belong_key.setText(mCarPlateCode.substring(0, 1)) ;
        	et_carnum.setText(mCarPlateCode.substring(1)) ;
		}
        if (mCarFrameCode != null && !mCarFrameCode.equals("")) {
			et_cjnum.setText(mCarFrameCode) ;
		}
        if (mCarEngineCode != null && !mCarEngineCode.equals("")) {
			et_fdjnum.setText(mCarEngineCode) ;
		}
	}

	private void setUpActionBar() {
		ActionBar mActionBar = getActionBar() ;
		mActionBar.setDisplayShowHomeEnabled(false); // 去掉程序图符
		mActionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mCustomeView = mInflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) mCustomeView.findViewById(R.id.ab_title))
				.setText("违章查询");

		mCustomeView.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		mActionBar.setCustomView(mCustomeView, layout);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ab_menu_left_btn :
			finish() ;
			break ;
			
			
			
			
		case R.id.tv_add_car_belong_key:
            // Tapping the prefix view toggles the picker dialog.
            if (mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            } else {
            	mPopupDialog.show();
            }
			break ;
			
		case R.id.btn_check :
			if (et_carnum.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "车牌号码不能为空", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// matches() requires the whole input to fit, so it must be exactly six characters:
				// a letter followed by five letters or digits. "A12345" passes, while "A1234" or
				// "A 2345" fail because the input is not trimmed first.
				Pattern pattern = Pattern.compile("[a-zA-Z]{1}[a-zA-Z0-9]{5}");
				Matcher matcher = pattern.matcher(et_carnum.getText().toString());
				if (!matcher.matches()) {
					Toast.makeText(mContext, "车牌号码不合法，请重新输入", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (et_cjnum.getText().toString().equals("")) {
				Toast.makeText(mContext, "车架号不能为空", Toast.LENGTH_SHORT).show() ;
				break ;
			}
			if (et_fdjnum.getText().toString().equals("")) {
				Toast.makeText(mContext, "发动机号不能为空", Toast.LENGTH_SHORT).show() ;
				break ;
			}
			
			// Reached only after the plate, frame and engine checks pass.
			CheckWZThread checkWZThread = new CheckWZThread() ;
			checkWZThread.start() ;
			
			break ;
			
			
		case R.id.dialog_cancel_btn :
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
			break ;
			
		default:
			break;
		}
	}
	/**
	 * Built on the main thread when the field is initialised; case 0 shows the progress dialog and
	 * case 1 dismisses it and moves to the result screen.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog ;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "正在查询...", true, true) ;
				progressDialog.setCanceledOnTouchOutside(false) ;
				break ;
				
			case 1 :
				if (progressDialog != null) {
					progressDialog.dismiss() ;
				}
				Bundle bundle = msg.getData() ;
				// Every key of the result Bundle is copied as an extra, and mObjectId is added so
				// the result screen can refer to the same record.
				forwardIntent = new Intent(mContext, ViolationQueryResultActivity.class) ;
				forwardIntent.putExtras(bundle) ;
				forwardIntent.putExtra("mObjectId", mObjectId) ;
				startActivity(forwardIntent) ;
				break ;
			}
			return true;
		}
	});
	
	/**
	 * Runs the blocking query off the UI thread and talks to the UI only through handler messages
	 * 0 and 1.
	 */
	private class CheckWZThread extends Thread{

		@Override
		public void run() {
			handler.sendEmptyMessage(0) ;
			// The plate sent is the prefix plus the number, both with spaces removed. For example
			// a prefix "P" and number "AB 123" give "PAB123".
			Bundle wzcxList = ObjectList.getWZCXList(mObjectId, tv_add_car_belong_key.getText().toString().replace(" ", "") + et_carnum.getText().toString().replace(" ", "")
					, et_cjnum.getText().toString(), et_fdjnum.getText().toString()) ;
			Message msg = new Message() ;
			msg.what = 1 ;
			msg.setData(wzcxList) ;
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
