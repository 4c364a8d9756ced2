/*
 * Shows a list of message-notification switches for the signed-in user, fetches their current
 * on/off state in the background, and posts the changed state when the screen is left. onCreate
 * builds placeholder rows, then AyncGetMsgSwitchStatus fetches a Bundle whose "Entity" loadData
 * turns into rows and into two status objects: the fetched original and an editable clone. Each
 * switch's listener writes into the clone by row index. exit compares the clone with the original
 * and only then runs PostMsgSwitchSettingsTask, which finishes the activity whatever the result.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.MsgSwitchStatus;
import net.prilalio.posonline4s.common.DimenUtils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.SwitchButton;

public class MessageReminderSwitchActivity extends BaseSlideBackActivity implements View.OnClickListener {

    private Context mContext;
    private ListView lv_message;
    private String[] mMsgItemTitle;
    private TypedArray mMsgItemIcon;
    private MsgAdapter mMsgAdapter;
    /**
     * Rows shared with MsgAdapter: the adapter keeps this same list object, so loadData refills it
     * in place rather than replacing it. Being static, it is reassigned by each new instance in
     * initData.
     */
    public static ArrayList<HashMap<String, Object>> alist;
    private AyncGetMsgSwitchStatus ayncGetMsgSwitchStatus;
    private PostMsgSwitchSettingsTask postMsgSwitchSettingsTask;
    private String mUserToken;
    private String mUserId;
    /**
     * Set again by each task before its network call: "getparam" for the fetch, "set" for the
     * post.
     */
    private String mAction = "getparam";
    private Bundle mBundle;
    /**
     * Fetched state, kept unchanged so exit can tell whether anything was toggled.
     */
    private MsgSwitchStatus mMsgSwitchStatus;
    /**
     * Clone of mMsgSwitchStatus that the switches edit; stays null until a fetch succeeds, which
     * leaves toggles unrecorded before then.
     */
    private MsgSwitchStatus mMsgSwitchStatusModifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reminder);

        // Must run before initViews, because the adapter is built over the rows that initData
        // creates.
        initData(savedInstanceState);
        initViews();
        ayncGetMsgSwitchStatus = new AyncGetMsgSwitchStatus();
        ayncGetMsgSwitchStatus.execute((Void) null);
    }

    private void initData(Bundle savedInstanceState) {
        mContext = this;
        mMsgItemTitle = getResources().getStringArray(R.array.msgItemTitle);
        mMsgItemIcon = getResources().obtainTypedArray(R.array.msgItemIcon);

        // Placeholder rows with title and icon but no "msgItemSwitch" key, so getView draws every
        // switch off until loadData replaces them.
        alist = new ArrayList<>();
        for (int i = 0; i < mMsgItemTitle.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("msgItemTitle", mMsgItemTitle[i]);
            map.put("msgItemIcon", mMsgItemIcon.getDrawable(i));
            map.put("unreadMsgCount", 0);
            alist.add(map);
        }
        // A restored activity reuses the saved credentials; a fresh one reads them from UserPref.
        if (savedInstanceState != null) {
            mUserToken = savedInstanceState.getString("mUserToken", "");
            mUserId = savedInstanceState.getString("mUserId", "");
        } else {
            UserPref userPref = UserPref.getInstance();
            mUserToken = userPref.getUserToken();
            mUserId = userPref.getUserID();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mUserToken", mUserToken);
        outState.putString("mUserId", mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ayncGetMsgSwitchStatus != null) {
            // Cancelling before completion keeps onPostExecute from running, so loadData never
            // reads icons from the typed array after it is recycled on the next line.
            ayncGetMsgSwitchStatus.cancel(false);
        }
        mMsgItemIcon.recycle();
    }

    private void initViews() {
        setupActionBar();
        lv_message = (ListView) findViewById(R.id.lv_message);
        mMsgAdapter = new MsgAdapter(alist, this);
        lv_message.setAdapter(mMsgAdapter);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) v.findViewById(R.id.ab_title)).setText("消息设置");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    public class MsgAdapter extends BaseAdapter {

        public int msgco;
        private ArrayList<HashMap<String, Object>> list;
        private Context context;
        private int padding;

        public MsgAdapter(ArrayList<HashMap<String, Object>> list, Context mcontext) {
            this.list = list;
            this.context = mcontext;
            // Converts 12 dp into pixels once, applied to every row's four sides in getView.
            padding = DimenUtils.dip2px(mContext, 12);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message_switch, null);
                viewHolder = new ViewHolder();
                viewHolder.rl_message = convertView.findViewById(R.id.rl_message);
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
                viewHolder.iv_switch = (SwitchButton) convertView.findViewById(R.id.iv_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the last row gets the bottom-card background; with ten rows, position 9 matches
            // the second test and positions 0 to 8 get the middle background.
            if (position == 0) {
                viewHolder.rl_message.setBackgroundResource(R.drawable.selector_item_card_middle_bg);
            } else if (position == list.size() - 1) {
                viewHolder.rl_message.setBackgroundResource(R.drawable.selector_item_card_bottom_bg);
            } else {
                viewHolder.rl_message.setBackgroundResource(R.drawable.selector_item_card_middle_bg);
            }

            viewHolder.rl_message.setPadding(padding, padding, padding, padding);
            viewHolder.tv_context.setText(list.get(position).get("msgItemTitle")
                    .toString());
            viewHolder.iv_icon.setImageDrawable((Drawable) list.get(position).get("msgItemIcon"));

            // Rows without a switch key, such as the placeholders, reset the switch to off so a
            // recycled view does not keep the previous row's state.
            if (list.get(position).containsKey("msgItemSwitch")) {
                viewHolder.iv_switch.setSwitch((Boolean) list.get(position).get("msgItemSwitch"));
            }else {
                viewHolder.iv_switch.setSwitch(false);
            }

            viewHolder.rl_message.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Assumes the SwitchButton is the third child of the row's RelativeLayout, so
                    // reordering that layout breaks tapping on the row.
                    SwitchButton switchButton = (SwitchButton) ((RelativeLayout)v).getChildAt(2);
                    switchButton.toggleSwitch();
                }
            });

            // The position travels in the tag because this listener is reinstalled whenever the
            // view is recycled, and onSwitch reads the row from the switch it receives.
            viewHolder.iv_switch.setTag(position);
            viewHolder.iv_switch.setOnSwitchListener(new SwitchButton.OnSwitchListener() {

                @Override
                public boolean onSwitch(SwitchButton v, boolean switchStatus) {
                    int pos = (int) v.getTag();
                    int status = switchStatus ? 1 : 0;
                    // Index decides the field: turning off row 3 stores false in that row and sets
                    // the clone's low-power value to 0; rows past 9 change only the row map.
                    if (mMsgSwitchStatusModifier != null) {
                        list.get(pos).put("msgItemSwitch", switchStatus);
                        switch (pos) {
                            case 0:
                                mMsgSwitchStatusModifier.setStartmsg(status);
                                break;
                            case 1:
                                mMsgSwitchStatusModifier.setOfflinemsg(status);
                                break;
                            case 2:
                                mMsgSwitchStatusModifier.setObdmsg(status);
                                break;
                            case 3:
                                mMsgSwitchStatusModifier.setLowpowermsg(status);
                                break;
                            case 4:
                                mMsgSwitchStatusModifier.setAreamsg(status);
                                break;
                            case 5:
                                mMsgSwitchStatusModifier.setShockmsg(status);
                                break;
                            case 6:
                                mMsgSwitchStatusModifier.setOthermsg(status);
                                break;
                            case 7:
                                mMsgSwitchStatusModifier.setFourservicemsg(status);
                                break;
                            case 8:
                                mMsgSwitchStatusModifier.setNotifiermsg(status);
                                break;
                            case 9:
                                mMsgSwitchStatusModifier.setSysmsg(status);
                                break;
                        }
                    }
                    // Always accepts the toggle, even when no state has been loaded and nothing
                    // was recorded.
                    return true;
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public View rl_message;
            public ImageView iv_icon;
            public TextView tv_context;
            public SwitchButton iv_switch;
        }
    }

    private void loadData() {
        alist.clear();
        // Does nothing while no fetch result exists; once one does, the list is cleared and
        // refilled with real switch values.
        if (mBundle != null) {
            mMsgSwitchStatus = (MsgSwitchStatus) mBundle.getSerializable("Entity");
            // The clone is what the user edits; the original stays untouched for the comparison in
            // exit.
            mMsgSwitchStatusModifier = (MsgSwitchStatus) mMsgSwitchStatus.clone();

            for (int i = 0; i < mMsgItemTitle.length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("msgItemTitle", mMsgItemTitle[i]);
                map.put("msgItemIcon", mMsgItemIcon.getDrawable(i));
                switch (i) {
                    case 0:
                        // The server uses 1 for on; any other value, including 0, shows the switch
                        // off.
                        map.put("msgItemSwitch", mMsgSwitchStatus.getStartmsg() == 1 ? true : false);
                        break;
                    case 1:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getOfflinemsg() == 1 ? true : false);
                        break;
                    case 2:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getObdmsg() == 1 ? true : false);
                        break;
                    case 3:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getLowpowermsg() == 1 ? true : false);
                        break;
                    case 4:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getAreamsg() == 1 ? true : false);
                        break;
                    case 5:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getShockmsg() == 1 ? true : false);
                        break;
                    case 6:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getOthermsg() == 1 ? true : false);
                        break;
                    case 7:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getFourservicemsg() == 1 ? true : false);
                        break;
                    case 8:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getNotifiermsg() == 1 ? true : false);
                        break;
                    case 9:
                        map.put("msgItemSwitch", mMsgSwitchStatus.getSysmsg() == 1 ? true : false);
                        break;
                    default:
                        map.put("msgItemSwitch", false);
                        break;
                }
                alist.add(map);
            }
            // Needed because the list was changed in place behind the adapter.
            mMsgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows when returning from a stopped state; guarded because the adapter is
        // only set in initViews.
        if (mMsgAdapter != null) {
            mMsgAdapter.notifyDataSetChanged();
        }
    }

    private void exit() {
        // Posts only when a fetch succeeded and the clone no longer equals the original by
        // MsgSwitchStatus.equals; in that case the post task finishes the activity itself, so
        // finish is not called here.
        if (mMsgSwitchStatusModifier != null && !mMsgSwitchStatusModifier.equals(mMsgSwitchStatus)) {
            postMsgSwitchSettingsTask = new PostMsgSwitchSettingsTask();
            postMsgSwitchSettingsTask.execute((Void) null);
        } else {
            finish();
            // Plays the slide-out animation that the post task also uses when it finishes.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn:
                exit();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /*
     * 统计sdk
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class AyncGetMsgSwitchStatus extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            mAction = "getparam";
            mBundle = ObjectList.getMsgSwitchStatus(mUserToken, mUserId, mAction);
            // A non-zero "Result" counts as success; a missing key defaults to 0 and counts as
            // failure.
            return mBundle.getInt("Result", 0) == 0 ? false : true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // loadData runs here on the UI thread because it touches the adapter; on failure the
            // placeholder rows stay and all switches stay off.
            if (result) {
                loadData();
            }
        }
    }

    private class PostMsgSwitchSettingsTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and cancellable by the back key, but setCanceledOnTouchOutside keeps a
            // tap outside from dismissing it.
            progressDialog = ProgressDialog.show(mContext, "", "", true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mAction = "set";
            if (mMsgSwitchStatusModifier != null) {
                // Reuses mBundle, so the fetch result is overwritten by the post result.
                mBundle = ObjectList.postMsgSwitchStatus(mUserToken, mUserId, mAction, mMsgSwitchStatusModifier);
            }
            // The ternary tests the whole && expression, so failure means only a non-null Bundle
            // whose "Result" is 0 or absent; a null Bundle counts as success.
            return mBundle != null && mBundle.getInt("Result", 0) == 0 ? false : true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Checked before dismissing because the dialog may already have been cancelled with
            // the back key.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result) {
                Toast.makeText(mContext, "设置成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "设置失败！", Toast.LENGTH_SHORT).show();
            }
            // The screen closes after either toast, so a failed post is not retried and the local
            // edits are lost.
            MessageReminderSwitchActivity.this.finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }
}
