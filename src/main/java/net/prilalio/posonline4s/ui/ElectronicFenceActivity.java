/*
 * Lists the electronic fences for the user's vehicle and lets the user unbind one from the vehicle
 * or delete it. Loading and changes each run on a new thread that calls ObjectList and posts the
 * result to mHandler. The handler shows a progress dialog on message 0, fills the list on 1, and
 * on 2 shows the server's reason and reloads. A long press goes through chooseAction, then
 * confirm, then change. The add screen is opened with startActivityForResult, and the list is
 * reloaded only when that screen returns RESULT_OK.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.FenceParcelable;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * The electronic fences of the current vehicle. "添加" opens ElectronicFenceAddActivity; a long
 * press on a fence offers to unbind it from the vehicle or to delete it.
 */
public class ElectronicFenceActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the add screen's result.
	 */
	private static final int REQUEST_ADD_FENCE = 701;

	private Context mContext;
	private ObjectInfo mObjectInfo;
	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;
	/**
	 * Backs FenceAdapter and the long-press lookup; it changes only in showList, which runs on the
	 * main thread, so the list view and the data stay in step.
	 */
	private ArrayList<FenceParcelable> mFences = new ArrayList<FenceParcelable>();

	private ListView lv_fence;
	private TextView tv_empty;
	private FenceAdapter mAdapter;
	private ProgressDialog mProgressDialog;

	/**
	 * Message codes: 0 opens a progress dialog with msg.obj as text, 1 carries a fence list
	 * Bundle, 2 carries the Bundle returned by an unbind or delete.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cancelable but not by touching outside, so the back key can close it while the
				// worker thread keeps running.
				mProgressDialog = ProgressDialog.show(mContext, null, (String) msg.obj, true, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				dismissProgress();
				showList(msg.getData());
				break;
			case 2:
				dismissProgress();
				Bundle bundle = msg.getData();
				Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				// A Result of "0" leaves the list as it is; any other value, including a missing
				// one, fetches the list again from the server.
				if (!"0".equals(bundle.getString("Result"))) {
					loadFences();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_fence);
		mContext = this;
		UserPref userPref = UserPref.getInstance();
		mUserAndPwd = userPref.getUserNameAndPassword();
		mUserType = userPref.getUserType();
		mObjectId = userPref.getUserObjectid();
		// Not read here; it is only passed on to the add screen.
		mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra("mObjectInfo");
		initViews();
		loadFences();
	}

	private void initViews() {
		setupActionBar();
		lv_fence = (ListView) findViewById(R.id.electronic_fence_list);
		tv_empty = (TextView) findViewById(R.id.electronic_fence_empty);
		mAdapter = new FenceAdapter();
		lv_fence.setAdapter(mAdapter);
		lv_fence.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mFences directly, which holds because the adapter's count
				// and items come from the same list.
				chooseAction(mFences.get(position));
				return true;
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.electronic_fence_title);
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText(R.string.electronic_fence_add);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	private void loadFences() {
		new Thread() {
			public void run() {
				// Sent from the worker thread; the dialog itself is created on the main thread by
				// the handler.
				mHandler.obtainMessage(0, getString(R.string.electronic_fence_loading)).sendToTarget();
				// A blocking server call, which is why it runs off the main thread; the Bundle is
				// handed to showList unchanged.
				Bundle bundle = ObjectList.getAreaFenceList(mUserType, mObjectId, mUserAndPwd);
				Message msg = mHandler.obtainMessage(1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showList(Bundle bundle) {
		mFences.clear();
		// On Result "0" the server's Reason becomes the empty-state text; otherwise a missing
		// "fenceList" is treated as no fences.
		if ("0".equals(bundle.getString("Result"))) {
			tv_empty.setText(bundle.getString("Reason"));
		} else {
			ArrayList<FenceParcelable> list = bundle.getParcelableArrayList("fenceList");
			if (list != null) {
				mFences.addAll(list);
			}
			tv_empty.setText(R.string.electronic_fence_empty);
		}
		mAdapter.notifyDataSetChanged();
		// The empty text is shown whenever the list ends up empty, in either branch.
		tv_empty.setVisibility(mFences.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void chooseAction(final FenceParcelable fence) {
		String[] items = { getString(R.string.electronic_fence_unbind), getString(R.string.electronic_fence_delete) };
		new AlertDialog.Builder(mContext).setTitle(fence.areaname)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// `which` is the index into items, so 0 means unbind and 1 means delete.
						confirm(fence, which == 1);
					}
				}).show();
	}

	private void confirm(final FenceParcelable fence, final boolean delete) {
		// The fence name fills the placeholder in whichever confirmation string is chosen.
		String question = getString(delete ? R.string.electronic_fence_delete_confirm
				: R.string.electronic_fence_unbind_confirm, fence.areaname);
		new AlertDialog.Builder(mContext).setTitle(R.string.electronic_fence_tip).setMessage(question)
				.setNegativeButton(R.string.electronic_fence_cancel, null)
				.setPositiveButton(R.string.electronic_fence_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						change(fence.areaid, delete);
					}
				}).show();
	}

	private void change(final String areaid, final boolean delete) {
		new Thread() {
			public void run() {
				mHandler.obtainMessage(0, getString(R.string.electronic_fence_submitting)).sendToTarget();
				// Delete identifies the fence only by areaid; the other call also passes
				// mObjectId, so it acts on this vehicle's link to the fence.
				Bundle bundle = delete ? ObjectList.deleteFence(mUserAndPwd, mUserType, areaid)
						: ObjectList.jiechuBinding(mUserAndPwd, mUserType, mObjectId, areaid);
				Message msg = mHandler.obtainMessage(2);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void dismissProgress() {
		// The dialog may never have been shown or may already be closed; onDestroy also calls this
		// so no dialog is left open on a finished activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			Intent intent = new Intent(mContext, ElectronicFenceAddActivity.class);
			intent.putExtra("mObjectInfo", mObjectInfo);
			intent.putExtra("userType", mUserType);
			startActivityForResult(intent, REQUEST_ADD_FENCE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add screen leaves the list untouched.
		if (requestCode == REQUEST_ADD_FENCE && resultCode == RESULT_OK) {
			loadFences();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	private class FenceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFences.size();
		}

		@Override
		public Object getItem(int position) {
			return mFences.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; nothing here relies on stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are refilled in full below, so no field keeps a value from a previous
			// fence.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_electronic_fence, parent, false);
			}
			FenceParcelable f = mFences.get(position);
			((TextView) convertView.findViewById(R.id.electronic_fence_name)).setText(f.areaname);
			((TextView) convertView.findViewById(R.id.electronic_fence_radius))
					.setText(getString(R.string.electronic_fence_radius_value, f.radius));
			((TextView) convertView.findViewById(R.id.electronic_fence_alarm)).setText(f.alarmtype);
			((TextView) convertView.findViewById(R.id.electronic_fence_address)).setText(f.address);
			((TextView) convertView.findViewById(R.id.electronic_fence_date)).setText(f.createdate);
			return convertView;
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
