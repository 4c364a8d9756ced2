/*
 * A menu screen whose buttons all close it; most also post a numbered message to a handler 200 ms
 * later. The handler either blanks the "zuijinchakan" entry in the "searchcarname" preferences or
 * sends a broadcast with action "android.intent.action.COMMAND" carrying an integer "order" extra.
 * Every broadcast reuses the one intent built in onCreate, so the handler depends on onCreate
 * having run first. A touch anywhere the buttons don't consume also just closes the screen, and
 * pause/resume are reported to the analytics agent.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

public class LeftDialogActivity extends Activity{
	private Intent boadcastIntent;
	private final String COMMAND_ACTION = "android.intent.action.COMMAND";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_dialogview);
		
		// Built once and reused for every broadcast; each putExtra overwrites the previous "order"
		// value, so only the latest order travels with each send.
		boadcastIntent = new Intent(COMMAND_ACTION);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the activity itself dismisses it without posting a message.
		finish();
		return true;
	}
	
	
	public void exitbutton0(View view) {
		finish();
	}
	
	public void mbdhbutton(View view) {
		finish();
		// finish runs first and the message is queued afterwards; the handler was created on the
		// main thread, so the message is still handled there after the activity starts closing.
		handler.sendEmptyMessageDelayed(1, 200);
	}
	
	public void zbssbutton(View view) {
		finish();
		handler.sendEmptyMessageDelayed(3, 200);
	}

	public void gjcxhbutton(View view) {
		finish();
		handler.sendEmptyMessageDelayed(2, 200);
	}
	
	public void exitbutton1(View v) {
		finish();
		handler.sendEmptyMessageDelayed(0, 200);
	}

	public void tjbbbutton(View view) {
		finish();
		handler.sendEmptyMessageDelayed(4, 200);
	}

	public void lxdtButton(View view) {
		finish();
		handler.sendEmptyMessageDelayed(5, 200);
	}

	public void xcjlButton(View view) {
		finish();
		handler.sendEmptyMessageDelayed(6, 200);
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Message codes map to broadcast orders as 1→1, 2→2, 3→8, 4→9, 5→10, 6→11, while 0
			// only edits preferences; for example, zbssbutton posts 3, which broadcasts order 8.
			switch (msg.what) {
			case 0:
				SharedPreferences sp = getSharedPreferences("searchcarname", MODE_PRIVATE);
		        SharedPreferences.Editor editor = sp.edit();
		        // The key is overwritten with an empty string rather than removed; commit writes
		        // it synchronously.
		        editor.putString("zuijinchakan","");
		        editor.commit();
				break;
			case 1:
				boadcastIntent.putExtra("order", 1);
				sendBroadcast(boadcastIntent);
				break;
			case 2:
				boadcastIntent.putExtra("order", 2);
				sendBroadcast(boadcastIntent);
				break;
			case 3:
				boadcastIntent.putExtra("order", 8);
				sendBroadcast(boadcastIntent);
				break;
			case 4:
				boadcastIntent.putExtra("order", 9);
				sendBroadcast(boadcastIntent);
				break;
			case 5:
				boadcastIntent.putExtra("order", 10);
				sendBroadcast(boadcastIntent);
				break;
			case 6:
				boadcastIntent.putExtra("order", 11);
				sendBroadcast(boadcastIntent);
				break;
			default:
				break;
			}
			
			return true;
		}
	});
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
