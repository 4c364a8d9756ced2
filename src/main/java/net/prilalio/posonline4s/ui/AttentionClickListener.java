/*
 * Asks the user to confirm following or unfollowing the list row at the position given at
 * construction. The row's "IsAttention" value picks the dialog: "0" offers to follow, any other
 * value offers to unfollow. On confirmation it starts the adapter's add or cancel thread with the
 * row's "ObjectID" and the same position.
 */
package net.prilalio.posonline4s.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

//关注监听器
class AttentionClickListener implements View.OnClickListener {
	private final int position;
	final ObjectListActivity.BaseAdaterCar adapter;

	AttentionClickListener(ObjectListActivity.BaseAdaterCar adapter, int p) {
		this.adapter = adapter;
		this.position = p;
	}

	@Override
	public void onClick(View v) {
		// A stale position past the end of the adapter's list makes the click do nothing.
		if (adapter.arrayMap.size() > position) {

			Object isAtte = ((HashMap) adapter.arrayMap.get(position)).get("IsAttention");
			if (isAtte.equals("0")) {

				new AlertDialog.Builder(adapter.mcontext)
						.setTitle("操作提示")
						.setMessage("是否将该设备加入我关注的目标")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The thread is an inner class of the adapter, so it is
										// created through this adapter instance. The row is read
										// again when the user confirms, not when the dialog opens.
										ObjectListActivity.BaseAdaterCar.AddAttentionThread addAttentionThread = adapter.new AddAttentionThread(
												((HashMap) adapter.arrayMap.get(position))
														.get("ObjectID")
														.toString(), position);
										addAttentionThread.start();
									}
								}).setNegativeButton("取消", null).create()
						.show();

			} else {
				new AlertDialog.Builder(adapter.mcontext)
						.setTitle("操作提示")
						.setMessage("是否取消关注该设备")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Mirrors the follow branch, but starts the cancel thread
										// for the same ObjectID and position.
										ObjectListActivity.BaseAdaterCar.CancelAttentionThread cAttentionThread = adapter.new CancelAttentionThread(
												((HashMap) adapter.arrayMap.get(position))
														.get("ObjectID")
														.toString(), position);
										cAttentionThread.start();
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
		}
	}
}
