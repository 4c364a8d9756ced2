/*
 * Runs on the UI thread and turns message codes from the follow and unfollow threads into progress
 * dialogs, toasts and list updates. Codes 16 and 18 open a progress dialog. Codes 17 and 20 close
 * it and show ObjectListActivity.result. Codes 19 and 21 close it, set row adapter.postionitems of
 * ObjectListActivity.mListItem to "0" (unfollowed) or "1" (followed), then toast and refresh the
 * shared adapter.
 */
package net.prilalio.posonline4s.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import net.prilalio.posonline4s.common.Utils;

//关注取消关注的处理回调
class AttentionHandlerCallback implements Handler.Callback {
	/**
	 * Shared between the message that opens the dialog and the one that closes it, so a start code
	 * must arrive before its end code for the dismiss to act.
	 */
	ProgressDialog progressDialog;
	final ObjectListActivity.BaseAdaterCar adapter;

	AttentionHandlerCallback(ObjectListActivity.BaseAdaterCar adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 16) {
			// The dialog may be cancelled with the back key, but a touch outside it does not close
			// it.
			progressDialog = ProgressDialog.show(adapter.mcontext, "",
					"正在提交数据...", false, true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (msg.what == 17) {
			// The null check lets an end code arrive without an earlier start code.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Utils.showToast(ObjectListActivity.result);
		} else if (msg.what == 18) {
			progressDialog = ProgressDialog.show(adapter.mcontext, "",
					"正在取消关注...", false, true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (msg.what == 19) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The size check skips the update when the stored position no longer exists, for
			// example after the list shrank.
			if (ObjectListActivity.mListItem.size() > adapter.postionitems) {
				ObjectListActivity.mListItem.get(adapter.postionitems)
						.put("IsAttention", "0");
				// The row flag is written even when there is no adapter to refresh; only the toast
				// and redraw depend on it.
				if (ObjectListActivity.baseAdaterCar != null) {
					Toast.makeText(adapter.mcontext, ObjectListActivity.result, Toast.LENGTH_SHORT).show();
					ObjectListActivity.baseAdaterCar.notifyDataSetChanged();
				}
			}
		} else if (msg.what == 20) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(adapter.mcontext, ObjectListActivity.result, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 21) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (ObjectListActivity.mListItem.size() > adapter.postionitems) {
				ObjectListActivity.mListItem.get(adapter.postionitems).put("IsAttention", "1");
				if (ObjectListActivity.baseAdaterCar != null) {
					Toast.makeText(adapter.mcontext, ObjectListActivity.result, Toast.LENGTH_SHORT).show();
					ObjectListActivity.baseAdaterCar.notifyDataSetChanged();
				}
			}
		}
		// Every code, including unknown ones, counts as handled, so the Handler's own
		// handleMessage is never reached.
		return true;
	}
}
