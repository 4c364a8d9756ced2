/*
 * Shows an alert-style AppMsg over the given activity that slides in from the left and out to the
 * right. Priority Integer.MAX_VALUE ranks it above other messages. The two overloads differ only
 * in taking literal text or a string resource id.
 */
package net.prilalio.posonline4s.widget;

import android.app.Activity;

import com.devspark.appmsg.AppMsg;

public class MyAppMsg {

	public static void showAlartMsg(Activity context, String msg) {
		AppMsg appMsg = AppMsg.makeText(context, msg, AppMsg.STYLE_ALERT)
				.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
		appMsg.setPriority(Integer.MAX_VALUE);
		appMsg.show();
	}

	public static void showAlartMsg(Activity context, int msgId) {
		AppMsg appMsg = AppMsg.makeText(context, msgId, AppMsg.STYLE_ALERT)
				.setAnimation(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
		appMsg.setPriority(Integer.MAX_VALUE);
		appMsg.show();
	}
	
}
