/*
 * Loading dialog built from the loadingdialog layout, centred on screen without dimming;
 * setLoadText replaces its message.
 */
package net.prilalio.posonline4s.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context,R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		setContentView(layout);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
        // A dim amount of 0 leaves the screen behind at full brightness, and alpha 1 keeps the
        // dialog opaque.
        lp.dimAmount =0f;
        lp.alpha = 1f;
		getWindow().setAttributes(lp);

	}

	/**
	 * Works before or after show, since the text view is bound in the constructor.
	 */
	public void setLoadText(String contents) {
		loadtext.setText(contents);
	}

}
