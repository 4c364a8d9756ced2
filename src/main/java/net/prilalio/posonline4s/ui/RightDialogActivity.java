/*
 * Shows a dialog of device control commands and decides which ones can be used from the order
 * status of the selected target, LocationServiceActivity.mObject. onCreate starts a background
 * HandlerThread, and its runnable fetches the status through ObjectList.getOrderStatus. Progress
 * and the result come back as messages 7 and 8 to the main-thread handler, which relabels and
 * enables the buttons. Each button click finishes the dialog and posts a delayed message, and the
 * handler turns that message into an "android.intent.action.COMMAND" broadcast carrying an "order"
 * code.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * 控制指令列表对话框
 *
 */
public class RightDialogActivity extends Activity{

	private Button btn_sforchengfan; //设防、撤防：SF == -1 禁用；半径 >0 撤防；否则设防
	private Button btn_jt; //监听：JT == 1 关闭；JT == 0 打开；其他值禁用
	private Button btn_dx; //短信：close == 1 打开；close == 0 关闭；其他值禁用
	private Button btn_cs; //超速：SpeedFZ == -1 禁用；SpeedFZ >= 40 关闭；否则打开

	private ProgressBar pb_loading;
	/**
	 * One intent is reused by every broadcast, so extras set by an earlier message stay on it
	 * unless they are overwritten.
	 */
	Intent intent = new Intent("android.intent.action.COMMAND");
	
	/**
	 * Set only when message 8 arrives with Result "1". loadZLStatus reads it to let commands
	 * through.
	 */
	public boolean isGetOrderStaus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_dialogview);
		btn_sforchengfan = (Button) findViewById(R.id.btn_sforchengfan);
		btn_jt = (Button) findViewById(R.id.btn_jt);
		btn_dx = (Button) findViewById(R.id.btn_dx);
		btn_cs = (Button) findViewById(R.id.btn_cs);
		
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		// With no target, no background thread is started, so isGetOrderStaus stays false and
		// every gated button is refused.
		if (LocationServiceActivity.mObject != null) {
			HandlerThread handlerThread = new HandlerThread("getOrderStaus");
			handlerThread.start();
			mHandler = new Handler(handlerThread.getLooper());
			mHandler.post(runnable);
		} else {
            Utils.showToast(R.string.can_not_get_target_pos);
		}

	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // mHandler is null when onCreate skipped the fetch. Quitting its looper ends the
        // background thread. The main-thread handler is not cleared, so a broadcast already queued
        // still fires after the dialog closes.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.getLooper().quit();
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	//点击界面消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no button consumes closes the dialog. Returning true marks the event as
		// handled.
		finish();
		return true;
	}

	public void exitbutton0(View v) {
		finish();
	}

	public void hmszbutton(View v) {
		// The dialog closes first. The broadcast is sent 200 ms later by the main-thread handler,
		// which outlives the activity.
		if(loadZLStatus()){
			finish();
			handler.sendEmptyMessageDelayed(0, 200);
		}
	}

	// 监听监控
	public void jtbutton(View v) {
		if(loadZLStatus()){
			finish();
			handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	// 设防,撤防
	public void sfbutton(View v) {
		if(loadZLStatus()){
			finish();
			handler.sendEmptyMessageDelayed(2, 200);
		}
	}

	public void wzsbbutton(View v) {
		if(loadZLStatus()){
			finish();	
			handler.sendEmptyMessageDelayed(3, 200);
		}
	}

	/**
	 * No loadZLStatus check is made here, so this command is broadcast even while offline or
	 * before the status has loaded. The same holds for cscxbutton and lcjzbutton.
	 */
	public void dzwlbutton(View v) {
		finish();
		handler.sendEmptyMessageDelayed(4, 200);
	}

	// 超速设置
	public void csbutton(View v) {
		if(loadZLStatus()){
			finish();	
			handler.sendEmptyMessageDelayed(5, 200);
		}
	}

	// 短信设置
	public void dxbutton(View v) {
		if(loadZLStatus()){
			finish();
			handler.sendEmptyMessageDelayed(6, 200);
		}
	}
	
	public void cscxbutton(View v) {
		finish();
		handler.sendEmptyMessageDelayed(9, 200);
	}
	
	public void lcjzbutton(View v) {
		// The order of these two steps has no effect because the send is delayed 200 ms either
		// way.
		handler.sendEmptyMessageDelayed(10, 200);
		finish();
	}
	
	
	/**
	 * 返回 命令状态是否加载完成，加载完成返回true
	 */
	private boolean loadZLStatus(){
		// The checks run in order and only the first failing one shows a toast. True means a
		// target exists, it is not offline, and the status fetch succeeded.
		boolean isLoadCgOrder = false;
		// A null mObject blocks the commands. A transport type of "0" is treated as offline, and the
		// toast says so.
		if(LocationServiceActivity.mObject == null){
			Utils.showToast(R.string.can_not_get_target_pos);
		}else if(LocationServiceActivity.mObject.mTransType.equals("0")){
			Toast.makeText(this, "当前设备处于离线状态，无法操作指令菜单.", Toast.LENGTH_SHORT).show();
		}else if(!isGetOrderStaus){
			Toast.makeText(this, "指令状态未加载成功，请稍后...", Toast.LENGTH_SHORT).show();
		}else{
			isLoadCgOrder = true;
		}
		return isLoadCgOrder;
	}
	
	
	private Handler mHandler;
	/**
	 * Runs on the HandlerThread. It asks the main thread to show the spinner, makes the blocking
	 * status request, and then posts the result bundle as message 8.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 获取指令状态
        	handler.sendEmptyMessage(7);
            Bundle bundle = ObjectList.getOrderStatus(UserPref.getInstance().getUserType(), LocationServiceActivity.mObject);
            
            Message msg = new Message();
            msg.what = 8;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };
	/**
	 * Created on the main thread, so UI work in this callback is done there. Messages 0–6, 9 and
	 * 10 become broadcasts with order codes 3–7, 13, 14, 16 and 17. Only the first five of these
	 * also add "isloadcg".
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				intent.putExtra("order", 3);
				intent.putExtra("isloadcg", isGetOrderStaus);
				sendBroadcast(intent);
				break;
			case 1:
				intent.putExtra("order", 4);
				intent.putExtra("isloadcg", isGetOrderStaus);
				sendBroadcast(intent);
				break;
			case 2:
				intent.putExtra("order", 5);
				intent.putExtra("isloadcg", isGetOrderStaus);
				sendBroadcast(intent);
				break;
			case 3:
				intent.putExtra("order", 6);
				intent.putExtra("isloadcg", isGetOrderStaus);
				sendBroadcast(intent);
				break;
			case 4:
				intent.putExtra("order", 7);
				intent.putExtra("isloadcg", isGetOrderStaus);
				sendBroadcast(intent);
				break;
			case 5:
				intent.putExtra("order", 13);
				sendBroadcast(intent);
				break;
			case 6:
				intent.putExtra("order", 14);
				sendBroadcast(intent);
				break;
			case 9:
				intent.putExtra("order", 16);
				sendBroadcast(intent);
				break;
				
			case 10:
				intent.putExtra("order", 17);
				sendBroadcast(intent);
				break;
			case 7:
				pb_loading.setVisibility(View.VISIBLE);
				break;
			case 8:
				pb_loading.setVisibility(View.GONE);
				Bundle bundle = msg.getData();
				// Any Result other than "1" clears the loaded flag and shows the server's Reason
				// text instead.
				if(bundle.getString("Result").equals("1")){
					isGetOrderStaus = true;
					//设防、撤防 
					try {
						// The radius is parsed before SF is checked. For example, radius "abc"
						// jumps to the catch and shows an enabled set-defence button even when SF
						// is "-1". With SF "0" and radius "500", the button shows cancel-defence.
						int banjin = Integer.parseInt(LocationServiceActivity.mObject.mDefenseRadius) ;
						if(LocationServiceActivity.mObject.SF.equals("-1")){
							btn_sforchengfan.setEnabled(false); 
						}else{
							if(banjin>0){
								btn_sforchengfan.setText(getString(R.string.cancel_defence));
								btn_sforchengfan.setEnabled(true); 
							}else{
								btn_sforchengfan.setText(getString(R.string.setup_defence));
								btn_sforchengfan.setEnabled(true); 
							}
						}
					} catch (NumberFormatException e1) {
						btn_sforchengfan.setText(getString(R.string.setup_defence));
						btn_sforchengfan.setEnabled(true); 
						e1.printStackTrace();
					}
					
					//监听
					if(LocationServiceActivity.mObject.JT.equals("1")){
						btn_jt.setText(getString(R.string.rightdialog_monitor_close));
						btn_jt.setEnabled(true); 
					}else if(LocationServiceActivity.mObject.JT.equals("0")){
						btn_jt.setText(getString(R.string.rightdialog_monitor_open));
						btn_jt.setEnabled(true); 
					}else if(LocationServiceActivity.mObject.JT.equals("")){
						btn_jt.setText(getString(R.string.rightdialog_monitor));
						btn_jt.setEnabled(true); 
					}else{
						btn_jt.setEnabled(false); 
					}
					
					if(LocationServiceActivity.mObject.SpeedFZ.equals("-1")){
						btn_cs.setEnabled(false); 
					}else{
						btn_cs.setEnabled(true); 
						//超速
						try {
							// A threshold of 60 shows a grey "60km/h" line above the close label.
							// A value of 30, or text that does not parse, shows the open label.
							int cs  = Integer.parseInt(LocationServiceActivity.mObject.SpeedFZ);
							if(cs>=40){
								btn_cs.setText(Html.fromHtml("<font color='#999898'>"+cs+"km/h</font><br>"+getString(R.string.rightdialog_over_speed_close)));
							}
							else {
								btn_cs.setText(getString(R.string.rightdialog_over_speed_open));
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							btn_cs.setText(getString(R.string.rightdialog_over_speed_open));
						}
					}
					
					//短信
					if(LocationServiceActivity.mObject.close.equals("1")){
						btn_dx.setText(getString(R.string.rightdialog_sms_open));
						btn_dx.setEnabled(true); 
					}else if(LocationServiceActivity.mObject.close.equals("0")){
						btn_dx.setText(getString(R.string.rightdialog_sms_close));
						btn_dx.setEnabled(true); 
					}else if(LocationServiceActivity.mObject.close.equals("")){
						btn_dx.setText(getString(R.string.rightdialog_sms));
						btn_dx.setEnabled(true); 
					}else{
						btn_dx.setEnabled(false); 
					}
					
				}else{
					isGetOrderStaus = false;
					Toast.makeText(RightDialogActivity.this, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			return true;
		}
	});


}
