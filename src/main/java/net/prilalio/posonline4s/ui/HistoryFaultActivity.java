/*
 * Shows a vehicle's fault history in two tabs, fault info ("obd") and abnormal data ("pid"), each
 * an expandable list grouped by day. A GetDataTask thread calls ObjectList.GetHistoryFaultData and
 * reports to mHandler with message 0 (started), 404 (failed, text in mReason) or 200 (succeeded,
 * carrying the task). On the main thread the handler drives a progress dialog, keeps only results
 * from the task that is still mGetDataTask, and calls updateViews. updateViews binds a new adapter
 * to the list that matches mAction. Changing tabs sets mAction and starts a new task, while token,
 * object id and page size come from saved state or preferences.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.HistoryObdByDay;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * 历史故障：故障信息与异常数据两个标签页
 */
public class HistoryFaultActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Assigned in initData and used by the handler for the progress dialog.
     */
    private Context mContext;
    private ActionBar mActionBar;
    private Handler mHandler;
    /**
     * Written by the worker thread just before it sends 404, and read by the handler to build the
     * toast.
     */
    private String mReason;
    private ArrayList<HistoryObdByDay> mHistoryObdList;
    private ExpandableListView mObdList;
    private ExpandableListView mPidList;
    private MyToast mToast;
    private String mObjectId;
    private String mUserToken;
    private int mPageSize;
    /**
     * Always the most recently started task; the handler compares incoming results against it to
     * drop results from older tasks.
     */
    private GetDataTask mGetDataTask;
    /**
     * These strings are sent as the request's action and are also compared in updateViews to
     * choose which list to fill.
     */
    private final String ACTION_OBD = "obd";
    private final String ACTION_PID = "pid";

    /**
     * Set to 1 in initData and never changed in this class, so every load asks for the first page.
     */
    private int mPage;

    private String mAction;

    private MyExListViewAdapter myExListViewAdapter;

    public HistoryFaultActivity()
    {
        // Built in the constructor, which runs on the main thread, so the callback runs there and
        // may touch views and dialogs.
        mHandler = new Handler(new Handler.Callback()
        {
            // Kept on the callback so the dialog created by message 0 can be dismissed by a later
            // 404 or 200.
            ProgressDialog progressDialog;

            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case 0:// 开始加载数据
                    // Cancelable, so the user can close the dialog by touching outside or pressing
                    // back; the fetch thread keeps running.
                    progressDialog = ProgressDialog.show(mContext, "", "加载中...", false, true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setCancelable(true);
                    break;
                case 404:// 加载失败
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    mToast.toastMsg(mReason);
                    break;
                case 200:// 加载成功，页面更新功能
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    // Stale results are dropped by identity: if the user switches tabs before the
                    // first fetch ends, mGetDataTask already points to the new task, so the older
                    // result does not match and is ignored. Failure messages carry no task and are
                    // always shown.
                    if (msg.obj == mGetDataTask)
                    {
                        mHistoryObdList = ((GetDataTask) msg.obj).result;
                        updateViews();
                    }
                    break;
                }

                return true;
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_fault);
        initData(savedInstanceState);
        initViews();
        // The first load starts after initViews so the lists exist when a result arrives; mAction
        // is "obd" at this point, matching the tab shown first.
        mGetDataTask = new GetDataTask(mUserToken, mObjectId, mAction, mPage, mPageSize);
        mGetDataTask.start();
    }

    /**
     * Saved state takes priority over preferences. When keys are missing from the bundle, "" and a
     * page size of 10 are used.
     */
    private void initData(Bundle savedInstanceState)
    {
        // 初始化Context
        mContext = this;
        mToast = MyToast.getInstance(mContext);

        // 初始化加载的内容是故障信息

        mAction = ACTION_OBD;
        mPage = 1;
        // 初始化用户标识信息
        if (savedInstanceState != null)
        {
            // Stored as is and sent with every request.
            mObjectId = savedInstanceState.getString("mObjectId", "");// 获取用户对象ID-任意车辆的对象ID
            mUserToken = savedInstanceState.getString("mUserToken", ""); // 获取用户token
            mPageSize = savedInstanceState.getInt("mPageSize", 10);
        }
        else
        {
            UserPref userPref = UserPref.getInstance();
            mObjectId = userPref.getUserObjectid(); // 获取用户对象ID-任意车辆的对象ID
            mUserToken = userPref.getUserToken(); // 获取用户token
            mPageSize = SettingsPref.getInstance().getPageSize();
        }
    }

    /**
     * The identity fields are put into the bundle before super, so a recreated activity reads them
     * in initData instead of the preferences.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // 保存用户标识信息
        outState.putString("mObjectId", mObjectId);
        outState.putString("mUserToken", mUserToken);
        outState.putInt("mPageSize", mPageSize);
        super.onSaveInstanceState(outState);
    }

    private void initViews()
    {
        setupActionBar(); // mActionBar的初始化

        mObdList = (ExpandableListView) findViewById(R.id.elv_fault_info);
        mPidList = (ExpandableListView) findViewById(R.id.elv_abnor_data);
        // The tab TextViews are inflated from a helper layout and then detached by removeAllViews,
        // because a view that still has a parent cannot be given to the TabHost as an indicator.
        LinearLayout tabView = (LinearLayout) getLayoutInflater().inflate(R.layout.tabbar_history_fault, null);
        final TextView tv_tab_fault_info = (TextView) tabView.findViewById(R.id.tv_tab_fault_info);
        final TextView tv_tab_abnor_data = (TextView) tabView.findViewById(R.id.tv_tab_abnor_data);
        tabView.removeAllViews();
        TabHost tabHost = (TabHost) findViewById(R.id.th_tabhost);
        // setup must come before addTab when the TabHost comes from findViewById rather than from
        // a TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("故障信息").setContent(R.id.elv_fault_info).setIndicator(tv_tab_fault_info));
        tabHost.addTab(tabHost.newTabSpec("异常数据").setContent(R.id.elv_abnor_data).setIndicator(tv_tab_abnor_data));
        // Selected before the change listener is attached, so this does not start a second load;
        // onCreate starts the first one.
        tabHost.setCurrentTabByTag("故障信息");
        // Tab切换监听:加载故障或数据
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {

            @Override
            public void onTabChanged(String tabTag)
            {
                // The tags must equal those given to newTabSpec. Each switch refetches from the
                // server, and nothing is cached between tabs.
                if (tabTag.equals("故障信息"))
                {
                    tv_tab_fault_info.setSelected(true);
                    tv_tab_abnor_data.setSelected(false);
                    mAction = ACTION_OBD;
                    // The new task replaces the old reference first, so a reply still arriving
                    // from the previous tab is ignored by the handler.
                    mGetDataTask = new GetDataTask(mUserToken, mObjectId, mAction, mPage, mPageSize);
                    mGetDataTask.start();
                }
                else if (tabTag.equals("异常数据"))
                {
                    tv_tab_fault_info.setSelected(false);
                    tv_tab_abnor_data.setSelected(true);
                    mAction = ACTION_PID;
                    mGetDataTask = new GetDataTask(mUserToken, mObjectId, mAction, mPage, mPageSize);
                    mGetDataTask.start();
                }
            }
        });

    }

    private void setupActionBar()
    {
        mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false); // 去掉图标
        mActionBar.setDisplayShowCustomEnabled(true);// 显示自定义视图

        LayoutInflater _li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = _li.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) v.findViewById(R.id.ab_title)).setText("历史故障");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mActionBar.setCustomView(v, layout);
    }

    /**
     * A new adapter is built on every load over the newly received list, and the first day is
     * expanded.
     */
    private void updateViews()
    {
        if (mAction.equals(ACTION_OBD))
        {
            myExListViewAdapter = new MyExListViewAdapter(mHistoryObdList);
            mObdList.setAdapter(myExListViewAdapter);
            mObdList.expandGroup(0);
        }
        else if (mAction.equals(ACTION_PID))
        {
            myExListViewAdapter = new MyExListViewAdapter(mHistoryObdList);
            mPidList.setAdapter(myExListViewAdapter);
            mPidList.expandGroup(0);
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ab_menu_left_btn: // 点击左侧返回按钮
            // The left action-bar button leaves the screen the same way as back.
            exit();
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        exit();
    }

    /**
     * 退出当前页面重新回到列表页面
     */
    private void exit()
    {
        // The slide animation is set right after finish so it applies to this exit.
        this.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Groups are HistoryObdByDay entries labelled by day, and children are the items of each
     * entry's getList. It keeps a reference to the list it was given.
     */
    private class MyExListViewAdapter extends BaseExpandableListAdapter
    {
        private ArrayList<HistoryObdByDay> historyObdByDayList;

        public MyExListViewAdapter(ArrayList<HistoryObdByDay> historyObdByDayList)
        {
            this.historyObdByDayList = historyObdByDayList;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return historyObdByDayList.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent)
        {
            ChildViewHolder childViewHolder;
            // Standard view-holder reuse: a new row is inflated and its views cached in the tag,
            // and a recycled row reads them back from the tag.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.childview_history_fault, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                childViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                childViewHolder.iv_into_icon = (ImageView) convertView.findViewById(R.id.iv_into_icon);
                convertView.setTag(childViewHolder);
            }
            else
            {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            HistoryObdByDay.HistoryObd historyObd = (HistoryObdByDay.HistoryObd) getChild(groupPosition, childPosition);
            childViewHolder.tv_time.setText(historyObd.getTime());
            childViewHolder.tv_desc.setText(historyObd.getDesc());
            // Rows show only time and description, since the arrow icon is always hidden.
            childViewHolder.iv_into_icon.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            int length = 0;
            // An empty day list gives zero children without indexing into it.
            if (historyObdByDayList.size() <= 0)
            {
                length = 0;
            }
            else
            {
                length = historyObdByDayList.get(groupPosition).getList().size();
            }
            return length;

        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return historyObdByDayList.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return historyObdByDayList.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            GroupViewHolder groupViewHolder;
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.groupview_history_fault, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(groupViewHolder);
            }
            else
            {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            HistoryObdByDay historyObdByDay = (HistoryObdByDay) getGroup(groupPosition);
            groupViewHolder.tv_date.setText(historyObdByDay.getDay());
            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1)
        {
            return true;
        }

        class GroupViewHolder
        {
            TextView tv_date;
        }

        class ChildViewHolder
        {
            TextView tv_time;
            TextView tv_desc;
            ImageView iv_into_icon;
        }
    }

    /**
     * Copies all request parameters when it is built, so a later change to mAction or mPage does
     * not affect a request already running. result is written on this thread before the 200
     * message that hands it to the handler.
     */
    private class GetDataTask extends Thread
    {
        private String userToken;
        private String objectId;
        private String action;
        private int page;
        private int pSize;
        private ArrayList<HistoryObdByDay> result;

        public GetDataTask(String userToken, String objectId, String action, int page, int pSize)
        {
            this.userToken = userToken;
            this.objectId = objectId;
            this.action = action;
            this.page = page;
            this.pSize = pSize;
        }

        @Override
        public void run()
        {
            // Sent before the blocking call so the loading dialog appears while the request is
            // running.
            mHandler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.GetHistoryFaultData(userToken, objectId, action, page, pSize);
            if (bundle != null)
            {
                // A "Result" of 0 means failure, with the text in "Reason". Any other value means
                // success, with the day list in "entity". A null bundle is treated as a network
                // failure with a fixed message.
                if (bundle.getInt("Result") == 0)
                {
                    mReason = bundle.getString("Reason");
                    mHandler.sendEmptyMessage(404);
                }
                else
                {
                    result = (ArrayList<HistoryObdByDay>) bundle.getSerializable("entity");
                    // The task itself is the message object, so the handler can check that it is
                    // still the current task.
                    mHandler.obtainMessage(200, this).sendToTarget();
                }
            }
            else
            {
                mReason = "当前网络环境差，请稍候再试!";
                mHandler.sendEmptyMessage(404);
            }
        }
    }

    @Override
    protected void onPause()
    {
        // The analytics agent is told about pause and resume so time spent on this screen is
        // recorded.
        super.onPause();
        // UMeng:
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // UMeng:
        MobclickAgent.onResume(this);
    }
}
