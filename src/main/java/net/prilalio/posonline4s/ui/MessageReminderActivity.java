package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.bean.UnreadMsgCount;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.UserPref;

/**
 * The message box of the current vehicle: the message kinds with their unread counts, and the
 * messages of a chosen kind, page by page. Reading a kind marks its messages read on the
 * server, so the screen then answers RESULT_OK and the caller (request 900) refreshes its count.
 */
public class MessageReminderActivity extends BaseSlideBackActivity implements View.OnClickListener {

	/** List actions in the order of R.array.msgItemTitle. */
	private static final String[] ACTIONS = { "getstart", "getonline", "getobd", "getpower",
			"getarea_ex", "getshake", "getother", "get4s", "getnotifier", "getsys" };
	private static final int PAGE_SIZE = 20;

	private Context mContext;
	private String mUserToken;
	private String mObjectId;
	private String[] mKindTitles;
	private TypedArray mKindIcons;
	private int[] mUnread = new int[ACTIONS.length];

	/** -1 while the kinds are shown, else the index of the kind whose messages are shown. */
	private int mKind = -1;
	private int mPage = 1;
	private int mPageCount = 1;
	private ArrayList<MessageParcelable> mMessages = new ArrayList<MessageParcelable>();

	private TextView tv_title;
	private ListView lv_list;
	private TextView tv_empty;
	private TextView tv_more;
	private KindAdapter mKindAdapter;
	private MsgAdapter mMsgAdapter;
	private ProgressDialog mProgressDialog;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog = ProgressDialog.show(mContext, null,
						getString(R.string.message_reminder_loading), true, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				dismissProgress();
				showCounts(msg.getData());
				break;
			case 2:
				dismissProgress();
				showMessages(msg.getData(), msg.arg1);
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
		setContentView(R.layout.activity_message_reminder_list);
		mContext = this;
		UserPref userPref = UserPref.getInstance();
		mUserToken = userPref.getUserToken();
		mObjectId = userPref.getUserObjectid();
		mKindTitles = getResources().getStringArray(R.array.msgItemTitle);
		mKindIcons = getResources().obtainTypedArray(R.array.msgItemIcon);
		initViews();
		showKinds();
	}

	private void initViews() {
		setupActionBar();
		lv_list = (ListView) findViewById(R.id.message_reminder_list);
		tv_empty = (TextView) findViewById(R.id.message_reminder_empty);
		tv_more = (TextView) LayoutInflater.from(this).inflate(R.layout.list_item_message_reminder_more, lv_list, false);
		tv_more.setOnClickListener(this);
		lv_list.addFooterView(tv_more, null, false);
		mKindAdapter = new KindAdapter();
		mMsgAdapter = new MsgAdapter();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mKind == -1 && position < ACTIONS.length) {
					mKind = position;
					mPage = 1;
					mMessages.clear();
					tv_title.setText(mKindTitles[position]);
					lv_list.setAdapter(mMsgAdapter);
					loadMessages();
				}
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		tv_title = (TextView) v.findViewById(R.id.ab_title);
		tv_title.setText(R.string.message_reminder_title);
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText(R.string.message_reminder_settings);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/** Back to the kinds, with fresh unread counts. */
	private void showKinds() {
		mKind = -1;
		tv_title.setText(R.string.message_reminder_title);
		tv_more.setVisibility(View.GONE);
		tv_empty.setVisibility(View.GONE);
		lv_list.setAdapter(mKindAdapter);
		if (StringUtils.isEmpty(mObjectId)) {
			tv_empty.setText(R.string.message_reminder_no_object);
			tv_empty.setVisibility(View.VISIBLE);
			return;
		}
		new Thread() {
			public void run() {
				Bundle bundle = ObjectList.getTotalMessageV4(mUserToken, "unread", mObjectId);
				Message msg = mHandler.obtainMessage(1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showCounts(Bundle bundle) {
		if (mKind != -1) {
			return;
		}
		if (bundle.getInt("Result") != 1) {
			Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
			return;
		}
		UnreadMsgCount c = (UnreadMsgCount) bundle.getSerializable("Entity");
		int[] counts = { c.getStartMsgCount(), c.getOfflineMsgCount(), c.getObdMsgCount(),
				c.getLowPowerMsg(), c.getAreaMsgCount(), c.getShockMsgCount(), c.getOtherMsgCount(),
				c.getFourServiceMsgCount(), c.getNotifierMsgCount(), c.getSysMsgCount() };
		mUnread = counts;
		mKindAdapter.notifyDataSetChanged();
	}

	private void loadMessages() {
		final int kind = mKind;
		final int page = mPage;
		if (StringUtils.isEmpty(mObjectId)) {
			return;
		}
		mHandler.sendEmptyMessage(0);
		new Thread() {
			public void run() {
				Bundle bundle = ObjectList.getMessageListV4(mUserToken, mObjectId, ACTIONS[kind], "all",
						page, PAGE_SIZE);
				Message msg = mHandler.obtainMessage(2, kind, page);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void showMessages(Bundle bundle, int kind) {
		if (kind != mKind) {
			return;
		}
		if (bundle.getInt("Result") != 1) {
			Toast.makeText(mContext, bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<MessageParcelable> list = bundle.getParcelableArrayList("List");
			if (list != null) {
				mMessages.addAll(list);
			}
			try {
				mPageCount = Integer.parseInt(bundle.getString("PCount"));
			} catch (NumberFormatException e) {
				mPageCount = mPage;
			}
			// The server marks the listed messages read: the caller must recount.
			setResult(RESULT_OK);
		}
		mMsgAdapter.notifyDataSetChanged();
		tv_more.setVisibility(mPage < mPageCount ? View.VISIBLE : View.GONE);
		tv_empty.setText(R.string.message_reminder_empty);
		tv_empty.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			onBackPressed();
			break;
		case R.id.ab_menu_right_btn:
			startActivity(new Intent(mContext, MessageReminderSwitchActivity.class));
			break;
		case R.id.message_reminder_more:
			if (mKind != -1 && mPage < mPageCount) {
				mPage++;
				loadMessages();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (mKind != -1) {
			showKinds();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		mKindIcons.recycle();
		super.onDestroy();
	}

	private class KindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ACTIONS.length;
		}

		@Override
		public Object getItem(int position) {
			return mKindTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || convertView.findViewById(R.id.message_reminder_kind_name) == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_message_reminder_kind,
						parent, false);
			}
			((ImageView) convertView.findViewById(R.id.message_reminder_kind_icon))
					.setImageDrawable(mKindIcons.getDrawable(position));
			((TextView) convertView.findViewById(R.id.message_reminder_kind_name)).setText(mKindTitles[position]);
			TextView count = (TextView) convertView.findViewById(R.id.message_reminder_kind_count);
			count.setText(String.valueOf(mUnread[position]));
			count.setVisibility(mUnread[position] > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || convertView.findViewById(R.id.message_reminder_msg_title) == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_message_reminder_msg,
						parent, false);
			}
			MessageParcelable m = mMessages.get(position);
			((TextView) convertView.findViewById(R.id.message_reminder_msg_title)).setText(m.titile);
			((TextView) convertView.findViewById(R.id.message_reminder_msg_content)).setText(m.msgContent);
			((TextView) convertView.findViewById(R.id.message_reminder_msg_time)).setText(m.msgTime);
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
