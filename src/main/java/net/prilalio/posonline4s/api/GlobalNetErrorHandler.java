/*
 * Volley error listener that each screen builds with its own context and progress dialog; on any
 * request failure it closes that dialog if it is showing and shows a short toast, whatever the
 * kind of error.
 */
package net.prilalio.posonline4s.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.widget.MGProgressDialog;

/**
 * The Volley error listener shared by screens: closes the screen's progress dialog and tells the
 * user the network request failed.
 */
public class GlobalNetErrorHandler implements Response.ErrorListener {

	private final Context mContext;
	private final MGProgressDialog mProgressDialog;

	private GlobalNetErrorHandler(Context context, MGProgressDialog progressDialog) {
		mContext = context;
		mProgressDialog = progressDialog;
	}

	/** user is the signed-in user (or null); the message does not depend on it. */
	public static Response.ErrorListener getInstance(Context context, PrefUser user, MGProgressDialog progressDialog) {
		// A new instance on every call, because each one binds a different context and dialog.
		return new GlobalNetErrorHandler(context, progressDialog);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The check avoids dismissing a dialog that was never shown or is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Toast.makeText(mContext, R.string.bad_network, Toast.LENGTH_SHORT).show();
	}
}
