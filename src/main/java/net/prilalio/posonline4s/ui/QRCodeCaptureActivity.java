/*
 * Takes a code string typed into a text field and returns it to the calling activity as the
 * "result" extra with RESULT_OK. A second button opens CarManManualInputIMEIActivity instead,
 * passing on the caller's "isFromUpdate" flag.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * Reads a device's QR code and hands the text back to the caller under "result". The camera is
 * a device this build has no part of, so the code's text is entered in a plain field. The
 * manual IMEI entry (CarManManualInputIMEIActivity) is offered as well.
 */
public class QRCodeCaptureActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private EditText et_code;
	/**
	 * Read from the caller's intent and only passed on to the manual IMEI screen.
	 */
	private boolean isFromUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		mContext = this;
		isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
		setupActionBar();
		et_code = (EditText) findViewById(R.id.qrcode_capture_text);
		findViewById(R.id.qrcode_capture_ok).setOnClickListener(this);
		findViewById(R.id.qrcode_capture_manual).setOnClickListener(this);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.qrcode_capture_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.qrcode_capture_ok:
			// Trimmed, so input that is only whitespace counts as empty.
			String text = et_code.getText().toString().trim();
			if (StringUtils.isEmpty(text)) {
				MyToast.getInstance(mContext).toastMsg(getString(R.string.qrcode_capture_empty));
				// The screen stays open so the user can correct the entry.
				return;
			}
			Intent data = new Intent();
			data.putExtra("result", text);
			// The result is set before finish() so the caller receives it with RESULT_OK.
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.qrcode_capture_manual:
			Intent intent = new Intent(mContext, CarManManualInputIMEIActivity.class);
			intent.putExtra("isFromUpdate", isFromUpdate);
			// Started with startActivity, not for a result, so this screen stays on the stack and
			// gets nothing back from the manual screen.
			startActivity(intent);
			break;
		default:
			break;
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
}
