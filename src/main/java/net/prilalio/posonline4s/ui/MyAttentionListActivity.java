/*
 * Shows the signed-in user's followed objects as a paged list from a remote list service, with
 * pull-to-refresh, loading of further pages on scroll, unfollowing per row, and selection that
 * stores the chosen object id and closes the hosting activity group. Page 1 is fetched by a worker
 * thread or by a refresh task, and each builds row maps from the returned objects. Results reach
 * the UI through mHandler messages: 0 opens progress, 1 or 2 shows the failure view, 3 binds the
 * list and 4 follows an appended page. The row maps in sArrayList, the objects in
 * objectCountAttentionlist and the paging counters are static, so the adapter's own unfollow
 * handler shares them, and a later instance in the same process reuses a non-empty list instead of
 * fetching again. Both lists change together by index, so row n always pairs with object n.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.AttentionObject;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyAttentionListView;

/***
 * 目标列表页面
 */
public class MyAttentionListActivity extends Activity implements OnClickListener {
    //TOAST信息
    private String result;
    //用户ID
    private static String mUserId;
    //定位ID
    private  String mObjectId;
    //定位对象列表
    public static ArrayList<AttentionObject> objectCountAttentionlist = new ArrayList<AttentionObject>();
    /**
     * Raw objects of the most recent page returned by any fetch. Each fetch overwrites it before
     * copying its entries into the shared lists, so it holds at most one page.
     */
    ArrayList<AttentionObject> objectAttentionlist = new ArrayList<AttentionObject>();

    /**
     * Row maps bound to the adapter, one per object, with keys ObjectID, CarIcon, Miaoshu,
     * ObjectName, StatusDes, Speed, time, DiffDay and TransType; index n matches
     * objectCountAttentionlist index n.
     */
    public static ArrayList<HashMap<String, Object>> sArrayList;
    //总页数
    static int spageCount ;
    //每页显示
    static int mPageSize;
    /**
     * 1-based number of the last page merged into the list. It is compared with spageCount to
     * decide whether the load-more footer stays and how many records the counter shows.
     */
    public static int sCurPage=1;
    /**
     * Total record count from the server's Records field; it is also decremented locally after
     * each successful unfollow.
     */
    public static int sMaxCount=0;
    public static String mUserAndPwd="";
    private TextView tv_title;

    //返回，获取下来设备无数据提示
    private TextView iv_return, tv_isHas;
    /**
     * Failure layout shown in place of the list: handler cases 1 and 2 show it and case 3 hides it
     * again.
     */
    private RelativeLayout rl_loadshibai;
    //设备列表，调度
    private MyAttentionListView lv_sblist;
    //匹配器
    static BaseAdaterCar baseAdaterCar;
    //去抓取设备数据
    getMuBiaoListThread getBiaoListThread;
    private Context mContext;

    //页数
    static TextView tv_Page;
    //定位数据类
    private UserPref mUserPref;
    private SettingsPref mSettingsPref;
    //搜索缓存
    SharedPreferences sp;
    /**
     * Editor on the searchcarname preferences, used to write the comma-separated recently viewed
     * ids under the key zuijinchakan.
     */
    SharedPreferences.Editor editor;
    /**
     * Set in onScroll to the first visible position plus the visible count minus 2;
     * onScrollStateChanged compares it with the adapter count to detect the end of the list.
     */
    private int lastVisibleIndex;

    //是否已经完成
    public boolean isFinishMore = true;
    private static SimpleDateFormat sdf;

    //正在加载
    public View mLoadMoreView;
    public ImageView mLoadMoreGif;
    /**
     * Frame animation taken from the footer image's drawable. It runs while a page loads and is
     * stopped when the footer is removed or a load fails.
     */
    private AnimationDrawable mLoadMoreAnim;
    /**
     * 消息处理器
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Kept inside the callback so that cases 1 to 3 dismiss the dialog opened by the most
        // recent case 0.
        ProgressDialog progressDialog;
        @Override
        public boolean handleMessage(Message msg) {
            // Codes: 0 opens progress before a full fetch, 1 is a failed fetch with its reason in
            // result, 2 is a failure without a toast, 3 binds a fresh first page, 4 follows an
            // appended page, 14 only refreshes the adapter.
            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(MyAttentionListActivity.this, "", "正在加载数据...", false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The fetch thread writes result before it sends message 1, so the toast shows
                    // the server's Reason text.
                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_SHORT).show();
                    lv_sblist.setVisibility(View.GONE);
                    rl_loadshibai.setVisibility(View.VISIBLE);
                    break;
                //没有得到数据时
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    lv_sblist.setVisibility(View.GONE);
                    rl_loadshibai.setVisibility(View.VISIBLE);
                    break;
                //显示列表
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    rl_loadshibai.setVisibility(View.GONE);
                    lv_sblist.setVisibility(View.VISIBLE);
                    loadSheBeiData();
                    break;
                case 4:
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreAnim.start();
                    // The counter shows the records loaded so far: full pages until the last one
                    // is in, then the exact total. Example: 10 per page, 3 pages, 25 records;
                    // sCurPage 2 gives 20/25, sCurPage 3 gives 25/25.
                    int curdata;
                    if (sCurPage != spageCount) {
                        curdata = sCurPage * mPageSize;
                    } else {
                        curdata = sMaxCount;
                    }
                    tv_Page.setText(String.format("%d/%d" + getString(R.string.records), curdata, sMaxCount));
                    // loadMoreData posted its append Runnable to this same handler before sending
                    // message 4, so the rows are already in the list when the adapter is notified
                    // here.
                    baseAdaterCar.notifyDataSetChanged();
                    // Clears the guard so the next stop at the end of the list may schedule
                    // another page.
                    isFinishMore = true;
                    break;
                case 14:
                    baseAdaterCar.notifyDataSetChanged();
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
        setContentView(R.layout.layout_object_list_attentioned);
        // 异常退出或被系统回收后保存和获取数据
        initData(savedInstanceState);
        initViews();
        setStup();

        // A non-empty static list from an earlier instance is bound at once without a network
        // call; a missing or empty list starts a fresh first-page fetch.
        if (sArrayList != null) {
            if (sArrayList.size() > 0 && objectCountAttentionlist != null) {
                if (lv_sblist.getVisibility() == View.GONE) {
                    rl_loadshibai.setVisibility(View.GONE);
                    lv_sblist.setVisibility(View.VISIBLE);
                }
                loadSheBeiData();
            } else {
                getBiaoListThread = new getMuBiaoListThread();
                getBiaoListThread.start();
            }

        } else {
            //还没有列表时获取
            getBiaoListThread = new getMuBiaoListThread();
            getBiaoListThread.start();
        }
        //下拉刷新
        downXiaLa();
    }
    /**
     * Creates the preference handles, then loads the session values from the saved Bundle after a
     * restart, or else from user and settings preferences. When restoring, a missing page size
     * defaults to 10.
     */
    private void initData(Bundle savedInstanceState) {
        mContext = this;
        mUserPref = UserPref.getInstance();
        mSettingsPref = SettingsPref.getInstance();
        sp = getSharedPreferences("searchcarname", 0);
        editor = sp.edit();
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getString("mUserId", "mUserId");
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mPageSize = savedInstanceState.getInt("mPageSize", 10);
            mObjectId = savedInstanceState.getString("mObjectId", "");
        } else {
            mUserId = mUserPref.getUserID();
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mPageSize = mSettingsPref.getPageSize();
            mObjectId = mUserPref.getUserObjectid();
        }
    }

    /**
     * Saves under the same keys exactly the four values initData reads back; the static lists and
     * counters are not put in the Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mObjectId", mObjectId);
        outState.putString("mUserId", mUserId);
        outState.putString("mUserAndPwd", mUserAndPwd);
        outState.putInt("mPageSize", mPageSize);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the views and inflates the load-more footer. The footer is not attached here;
     * loadSheBeiData or a refresh adds it only while more pages remain.
     */
    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_return = (TextView) findViewById(R.id.tv_return);
        tv_title.setText(getString(R.string.object_list_focused));
        tv_isHas = (TextView) findViewById(R.id.tv_isHas);
        rl_loadshibai = (RelativeLayout) findViewById(R.id.rl_loadshibai);
        // 动画
        mLoadMoreView = getLayoutInflater().inflate(
                R.layout.loading_item_in_list_view, null);
        mLoadMoreGif = (ImageView) mLoadMoreView
                .findViewById(R.id.iv_loading_gif);
        // The cast requires the footer image's drawable to be an AnimationDrawable.
        mLoadMoreAnim = (AnimationDrawable) mLoadMoreGif.getDrawable();
        //设备列表
        lv_sblist = (MyAttentionListView) findViewById(R.id.lv_list);
        //页数
        tv_Page = (TextView) findViewById(R.id.tv_Page);
    }

    //下拉刷新
    private void downXiaLa() {
        // A pull fetches page 1 again in an AsyncTask. doInBackground builds new row and object
        // lists off the main thread, and onPostExecute swaps them in and resets paging. The list's
        // refresh state is ended in every case, even when the request failed.
        lv_sblist.setonRefreshListener(new MyAttentionListView.OnRefreshListener() {
            public void onRefresh() {
                new AsyncTask<Void, Void, Boolean>() {
                    ArrayList<HashMap<String, Object>> newRows;
                    ArrayList<AttentionObject> newObjects;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // 获取最新数据
                        try {
                            // Holds the refresh for one second before the request; an interrupted
                            // sleep is only logged and the fetch still runs.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //规定开始第一条数据为1
                        sCurPage = 1;
                        // 重新获取数据
                        boolean success;
                        // A Result of "0" marks failure; any other value comes with PCount,
                        // Records and a shebeiList of objects.
                        Bundle bundlelist = ObjectList.getMySheBeiListByObjectID(mUserId, sCurPage, mPageSize);
                        if (!bundlelist.getString("Result").equals(
                                "0")) {

                            // If PCount is not numeric, neither count changes. If only Records
                            // fails, spageCount is already updated. In both cases the rows are
                            // still built.
                            try {
                                //总页数
                                spageCount = Integer.parseInt(bundlelist
                                        .getString("PCount"));
                                //总条数
                                sMaxCount = Integer.parseInt(bundlelist
                                        .getString("Records"));

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // The new rows are built apart here. onPostExecute refills the shared
                            // list in place; the current adapter keeps a reference to this same
                            // list object, so notifyDataSetChanged shows the new rows.
                            newRows = new ArrayList<HashMap<String, Object>>();
                            newObjects = new ArrayList<AttentionObject>();
                            objectAttentionlist = bundlelist.getParcelableArrayList("shebeiList");
                            if (objectAttentionlist != null) {
                                for (int i = 0; i < objectAttentionlist.size(); i++) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    AttentionObject curObject = objectAttentionlist.get(i);
                                    // When the first cell of MainActivity's icon table is 0,
                                    // initCarArray is called before any icon is read.
                                    if (MainActivity.mCarIcon[0][0] == 0) {
                                        MainActivity.initCarArray();
                                    }

                                    map.put("ObjectID", curObject.mObjectID);

                                    try {
                                        int transType = Integer
                                                .parseInt(curObject.mTransType);
                                        int objectType = Integer
                                                .parseInt(curObject.mObjectType);

                                        // The icon comes from row objectType, column transType
                                        // while both are below 11 and 4. Larger values, or strings
                                        // that are not numbers, use row 4, column 0. Example: type
                                        // 2, trans 1 uses mCarIcon[2][1]; type 12 uses
                                        // mCarIcon[4][0].
                                        if (objectType < 11
                                                && transType < 4) {
                                            map.put("CarIcon",
                                                    MainActivity.mCarIcon[objectType][transType]);
                                        } else {
                                            map.put("CarIcon",
                                                    MainActivity.mCarIcon[4][0]);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        map.put("CarIcon",
                                                MainActivity.mCarIcon[4][0]);
                                    }

                                    // Rewrites the flag on the object itself, so
                                    // objectCountAttentionlist keeps the display text and not the
                                    // server value. A flag containing 30 becomes [GPS]; anything
                                    // else becomes the base station label.
                                    if (curObject.mGPSFlag.contains("30")) {
                                        curObject.mGPSFlag = "[GPS]";
                                    } else {
                                        curObject.mGPSFlag = getResources()
                                                .getString(R.string.base_station);
                                    }

                                    // The des resource is a format string filled with GPS time,
                                    // direction and the rewritten flag, in that order.
                                    map.put("Miaoshu",
                                            String.format(getResources()
                                                            .getString(R.string.des),
                                                    curObject.mGPSTime,
                                                    curObject.mDirect, curObject.mGPSFlag));
                                    //车牌号
                                    map.put("ObjectName", curObject.mObjectName);
                                    map.put("StatusDes", curObject.mStatusDes);
                                    // 大于0是行驶中  否则就是离线的处理成静止
                                    map.put("Speed", curObject.mSpeed);
                                    map.put("time", curObject.mGPSTime);
                                    // mTransType = 0时即为离线没有速度只有天数
                                    map.put("DiffDay", curObject.DiffDay);
                                    map.put("TransType", curObject.mTransType);
                                    //设备列表(超级大列表)
                                    newRows.add(map);
                                    newObjects.add(curObject);
                                }
                            }
                            success = true;
                        } else {
                            success = false;
                            MyAttentionListActivity.this.result = bundlelist
                                    .getString("Reason");
                        }
                        return success;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            if (sArrayList == null) {
                                sArrayList = newRows;
                            } else {
                                sArrayList.clear();
                                sArrayList.addAll(newRows);
                            }
                            // The object list is replaced outright. Item clicks read it by index,
                            // so its order must match the refilled rows.
                            objectCountAttentionlist = newObjects;
                            //如果请求成功了(规定开始第一条数据为1)
                            sCurPage = 1;
                            int curdata;
                            // With more pages, the footer is added once, and the footer count
                            // check prevents adding it twice. With a single page, the footer is
                            // removed and the counter shows the exact total.
                            if (sCurPage != spageCount) {
                                curdata = sCurPage * mPageSize;
                                if (lv_sblist.getFooterViewsCount() == 0) {
                                    lv_sblist.addFooterView(mLoadMoreView);
                                }
                            } else {
                                //最后一页
                                sCurPage = spageCount;
                                curdata = sMaxCount;
                                // 显示总数
                                mLoadMoreAnim.stop();
                                lv_sblist.removeFooterView(mLoadMoreView);
                            }
                            // With zero pages, the branch above has already added the footer,
                            // because 1 differs from 0. It is taken off again here only when rows
                            // exist, and the counter is forced to 0.
                            if (spageCount == 0) {
                                curdata = 0;
                                if (lv_sblist != null && sArrayList.size() > 0) {
                                    mLoadMoreAnim.stop();
                                    lv_sblist.removeFooterView(mLoadMoreView);
                                }
                            }
                            tv_Page.setText(String.format("%d/%d"
                                            + getString(R.string.records), curdata,
                                    sMaxCount));
                            // 重新设置位置
                            MyAttentionListView.firstItemIndex = 0;
                            // A refresh never binds a new adapter; it only notifies one that
                            // loadSheBeiData created earlier.
                            if (baseAdaterCar != null) {
                                baseAdaterCar.notifyDataSetChanged();
                            }
                        }
                        lv_sblist.onRefreshComplete();
                    }
                }.execute(new Void[]{null});
            }
        });
    }

    //设置监听
    private void setStup() {
        // Wires the back button, the paging scroll listener, the retry text that starts a full
        // fetch, and item selection.
        iv_return.setOnClickListener(this);
        //滚动
        lv_sblist.setOnScrollListener(new onScrollListner());
        //重新获得设备
        tv_isHas.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取设备
                getBiaoListThread = new getMuBiaoListThread();
                getBiaoListThread.start();
            }
        });
        lv_sblist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // List positions run one ahead of the object list, so index pos - 1 is read, and
                // the bound pos < size + 1 keeps that index below the size. Example: with 10
                // objects, pos 10 selects object 9 and pos 11 is ignored.
                if (objectCountAttentionlist != null && pos < objectCountAttentionlist.size() + 1) {
                    // The recent-view history is one comma-separated string. The chosen id is
                    // prepended only if absent; when more than nine entries are stored, the string
                    // is first replaced by ObjectListActivity.deleteLastValue's result.
                    String _chakan = sp.getString("zuijinchakan", "");
                    // An empty history splits into one empty element, so the first pick A is
                    // stored as "A,". A later pick B gives "B,A,".
                    String[] arrayhistory = _chakan.split(",");
                    mObjectId = objectCountAttentionlist.get(pos - 1).mObjectID;
                    if (arrayhistory != null) {
                        if (!ObjectListActivity.isContainsValue(arrayhistory, mObjectId)) {
                            if (arrayhistory.length > 9) {
                                _chakan = ObjectListActivity.deleteLastValue(arrayhistory);
                            }
                            if (mObjectId != null) {
                                editor.putString("zuijinchakan", mObjectId + "," + _chakan);
                                editor.commit();
                            }
                        }
                    }
                    //点击设备列表之后
                    Intent intent = new Intent(
                            ObjectListActivityGroup.instance,
                            MainActivity.class);
                    // 保存用户最后点击
                    String userIdKey = mUserPref.getUserID();
                    // The chosen id is saved both as the user's last object, keyed by the user id,
                    // and as the current object id. The group then gets RESULT_OK with an intent
                    // naming MainActivity and no extras, and isClickList is set to true before it
                    // finishes.
                    mUserPref.beginTransaction()
                            .setUserLastObjectId(userIdKey, objectCountAttentionlist.get(pos - 1).mObjectID)
                            .setUserObjectid(objectCountAttentionlist.get(pos - 1).mObjectID)
                            .commit();

                    // 选中车辆返回主页面
                    ObjectListActivityGroup.instance.setResult(RESULT_OK,intent);
                    ObjectListActivityGroup.isClickList = true;
                    //返回
                    ObjectListActivityGroup.instance.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back button sets isClickList to false before finishing the hosting group; a list
        // selection sets it to true.
        switch (v.getId()) {
            // 返回键
            case R.id.tv_return:
                ObjectListActivityGroup.isClickList = false;
                ObjectListActivityGroup.instance.finish();
                break;
            default:
                break;
        }
    }

    /***
     * 加载设备列表信息到界面
     */
    private void loadSheBeiData() {

        // Creates a new adapter over the shared row list, adjusts the footer for the paging state
        // and sets the counter. The adapter keeps this list object, so later in-place changes only
        // need notifyDataSetChanged.
        if (sArrayList != null) {
            baseAdaterCar = new BaseAdaterCar(sArrayList, MyAttentionListActivity.this);
            // Footer rules: with no pages or on the last page, it is removed. Otherwise it is
            // added once, and the footer count check keeps a second copy from stacking.
            if (spageCount == 0) {
                if (lv_sblist != null && mLoadMoreView != null) {
                    mLoadMoreAnim.stop();
                    lv_sblist.removeFooterView(mLoadMoreView);
                }
            } else if (sCurPage == spageCount) {
                mLoadMoreAnim.stop();
                lv_sblist.removeFooterView(mLoadMoreView);
            } else if (lv_sblist.getFooterViewsCount() == 0){
                lv_sblist.addFooterView(mLoadMoreView);
            }
            //设备列表显示的个数
            int curdata;
            // Counter: 0 with no pages, sCurPage * mPageSize while pages remain, otherwise the
            // total. Example: 10 per page, page 1 of 3, 25 records shows 10/25.
            if (spageCount == 0) {
                curdata = 0;
            } else if (sCurPage != spageCount) {
                curdata = sCurPage * mPageSize;
            } else if(spageCount ==1){
                curdata = sMaxCount;
            }else {
                //最后一页
                curdata = sMaxCount;
            }

            tv_Page.setText(String.format("%d/%d"
                    + getString(R.string.records), curdata, sMaxCount));
            //开始加载设备列表
            lv_sblist.setAdapter(baseAdaterCar);
            lv_sblist.setLayoutAnimation(ObjectListActivityGroup.getListAnim());
        }
    }

    /**
     * Shows the footer animation, then fetches the page after sCurPage on a worker thread. No
     * request is made once sCurPage has reached spageCount.
     */
    public void loadMoreData() {
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreAnim.start();
        new Thread() {
            public void run() {
                if (sCurPage < spageCount) {
                    // Asks for sCurPage + 1 and advances sCurPage only after a successful
                    // response, so a failed page is requested again on the next attempt.
                    Bundle bundlelist = ObjectList.getMySheBeiListByObjectID(mUserId,
                            sCurPage+ 1, mPageSize);
                    if (!bundlelist
                            .getString("Result")
                            .equals("0")) {
                        try {
                            //总页数
                            spageCount = Integer.parseInt(bundlelist
                                    .getString("PCount"));
                            //总条数
                            sMaxCount = Integer.parseInt(bundlelist
                                    .getString("Records"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        // Rows are built into local lists on this worker thread and merged on the
                        // main thread, so the adapter's list is only changed there.
                        final ArrayList<HashMap<String, Object>> moreRows = new ArrayList<HashMap<String, Object>>();
                        final ArrayList<AttentionObject> moreObjects = new ArrayList<AttentionObject>();
                        objectAttentionlist = bundlelist.getParcelableArrayList("shebeiList");
                        if (objectAttentionlist != null) {
                            for (int i = 0; i < objectAttentionlist.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                AttentionObject curObject = objectAttentionlist.get(i);
                                if (MainActivity.mCarIcon[0][0] == 0) {
                                    MainActivity.initCarArray();
                                }

                                map.put("ObjectID", curObject.mObjectID);

                                try {
                                    int transType = Integer
                                            .parseInt(curObject.mTransType);
                                    int objectType = Integer
                                            .parseInt(curObject.mObjectType);

                                    if (objectType < 11
                                            && transType < 4) {
                                        map.put("CarIcon",
                                                MainActivity.mCarIcon[objectType][transType]);
                                    } else {
                                        map.put("CarIcon",
                                                MainActivity.mCarIcon[4][0]);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    map.put("CarIcon",
                                            MainActivity.mCarIcon[4][0]);
                                }

                                if (curObject.mGPSFlag.contains("30")) {
                                    curObject.mGPSFlag = "[GPS]";
                                } else {
                                    curObject.mGPSFlag = getResources()
                                            .getString(R.string.base_station);
                                }

                                map.put("Miaoshu",
                                        String.format(getResources()
                                                        .getString(R.string.des),
                                                curObject.mGPSTime,
                                                curObject.mDirect, curObject.mGPSFlag));
                                map.put("ObjectName", curObject.mObjectName);
                                map.put("StatusDes", curObject.mStatusDes);
                                // 大于0是行驶中  否则就是离线的处理成静止
                                map.put("Speed", curObject.mSpeed);
                                map.put("time", curObject.mGPSTime);
                                // mTransType = 0时即为离线没有速度只有天数
                                map.put("DiffDay", curObject.DiffDay);
                                map.put("TransType", curObject.mTransType);
                                //设备列表(超级大列表)
                                moreRows.add(map);
                                moreObjects.add(curObject);
                            }
                        }
                        // Posted to the same handler before message 4, so the append runs first
                        // and case 4 already sees the new rows when it notifies the adapter.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (sArrayList == null) {
                                    sArrayList = new ArrayList<HashMap<String, Object>>();
                                }
                                sArrayList.addAll(moreRows);
                                objectCountAttentionlist.addAll(moreObjects);
                            }
                        });
                        // Incremented before message 4 is sent, so case 4 uses the new page number
                        // when it computes the counter.
                        sCurPage++;
                        mHandler.sendEmptyMessage(4);
                    } else {
                        // On failure the footer stays visible but stops animating, and the guard
                        // is cleared so a later scroll can retry.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadMoreAnim.stop();
                                isFinishMore = true;
                            }
                        });
                    }
                }

            }
        }.start();
    }

    //设备列表填充器
    public static class BaseAdaterCar extends BaseAdapter {

        /**
         * The caller's list object itself, so rows the activity adds or removes appear after
         * notifyDataSetChanged.
         */
        ArrayList<HashMap<String, Object>> arrayMap;
        Context mcontext;

        public BaseAdaterCar(ArrayList<HashMap<String, Object>> arrayMap,
                             Context mcontext) {
            this.arrayMap = arrayMap;
            this.mcontext = mcontext;

        }

        @Override
        public int getCount() {
            return arrayMap.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they shift when a row above is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MubiaoViewHolder mubiaoViewHolder;

            // A row is inflated once and keeps its child views in a holder stored as the view's
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                mubiaoViewHolder = new MubiaoViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(
                        R.layout.list_item_object_list, null);
                // 图标
                mubiaoViewHolder.caricon = (ImageView) convertView
                        .findViewById(R.id.CarIcon);
                // 车牌
                mubiaoViewHolder.tv_objectname = (TextView) convertView
                        .findViewById(R.id.tv_objectname);
                // 描述
                mubiaoViewHolder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);

                // 状态描述
                mubiaoViewHolder.tv_miaoshu = (TextView) convertView
                        .findViewById(R.id.tv_miaoshu);

                // 箭头
                mubiaoViewHolder.iv_into = (ImageView) convertView
                        .findViewById(R.id.iv_into);
                // 速度或者离线
                mubiaoViewHolder.tv_speed = (TextView) convertView
                        .findViewById(R.id.tv_speed);

                mubiaoViewHolder.btn_attention = (Button) convertView.findViewById(R.id.btn_attention);

                convertView.setTag(mubiaoViewHolder);
            } else {
                mubiaoViewHolder = (MubiaoViewHolder) convertView.getTag();
            }
            // The background here and the click listener below are set on every bind, so a
            // recycled row never keeps the listener of the row it showed before.
            mubiaoViewHolder.btn_attention.setBackgroundResource(R.drawable.delete_list_item_attention);
            // 列表信息显示
            if (arrayMap.size() >= position) {
                // CarIcon holds an int resource id stored as an Integer, so it is turned into a
                // string and parsed back.
                String icon_str = arrayMap.get(position).get("CarIcon")
                        .toString();
                if (icon_str != null) {
                    mubiaoViewHolder.caricon.setImageResource(Integer
                            .parseInt(icon_str)); // 图标
                }

                mubiaoViewHolder.tv_objectname.setText(arrayMap.get(position)
                        .get("ObjectName").toString());// 车牌
                mubiaoViewHolder.tv_status.setText(arrayMap.get(position)
                        .get("StatusDes").toString());// 描述
                mubiaoViewHolder.tv_miaoshu.setText(arrayMap.get(position)
                        .get("Miaoshu").toString());// 状态描述
                int transType = 0;
                try {
                    transType = Integer.parseInt(arrayMap.get(position)
                            .get("TransType").toString());
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                // Transport type 0 shows days offline from DiffDay, or 静止 when that is 0 or less,
                // e.g. DiffDay 3 gives 离线3天. A TransType that fails to parse counts as 0. Other
                // types show the speed plus Km/h, or 静止 at exactly 0.
                if (transType == 0) {
                    // DiffDay is cast to String here, so it must be stored in the map as a string.
                    int day = Integer.parseInt((String) arrayMap.get(position)
                            .get("DiffDay"));
                    if (day > 0) {
                        mubiaoViewHolder.tv_speed
                                .setText("离线" + day + "天");
                    } else {
                        mubiaoViewHolder.tv_speed.setText("静止");
                    }
                } else {
                    try {
                        float speed = Float.parseFloat(arrayMap.get(position)
                                .get("Speed").toString());
                        if (speed == 0) {
                            mubiaoViewHolder.tv_speed.setText("静止");
                        } else {
                            mubiaoViewHolder.tv_speed
                                    .setText(arrayMap.get(position).get("Speed")
                                            .toString() + "Km/h");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                mubiaoViewHolder.btn_attention.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mcontext)
                                .setTitle("操作提示")
                                .setMessage("是否将该设备取消关注")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // position is captured as a final value from this bind, so
                                        // the thread targets the row this button was bound to at
                                        // that time.
                                        AddAttentionThread addAttentionThread = new AddAttentionThread(arrayMap.get(position).get("ObjectID").toString(), position);
                                        addAttentionThread.start();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show();
                    }
                });
            }
            return convertView;
        }

        /*****
         * 删除列表中的设备关注
         *****/
        int postionindex;
        // 设备是否操作成功
        String result = "";
        /**
         * Calls the unfollow service with the activity's static user id and reports back through
         * the adapter handler. On success it stores the row index in postionindex, which message 2
         * reads.
         */
        public class AddAttentionThread extends Thread{
            String objectid;
            int postion;

            public AddAttentionThread(String objectid, int postion) {
                this.objectid = objectid;
                this.postion = postion;
            }

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                Bundle bundle = ObjectList.deleteSheBeiByUserId(mUserId, objectid);
                // Here too a Result of "0" means failure, and Reason holds the message to show.
                if (bundle.getString("Result").equals("0")) {
                    //取消关注失败的提示信息
                    result = bundle.getString("Reason");
                    handler.sendEmptyMessage(1);
                } else {
                    postionindex = postion;
                    // 成功
                    handler.sendEmptyMessage(2);
                }
            }
        }

        //删除设备关注进程信息传递
        public Handler handler = new Handler(new Handler.Callback() {
            // Opened by message 0 and dismissed by message 1 or 2.
            ProgressDialog progressDialog;

            @Override
            public boolean handleMessage(Message msg) {
                // Message 0 opens progress on the adapter's context. Message 1 closes it and
                // toasts result. Message 2 closes it and removes the row locally without fetching
                // again.
                if (msg.what == 0) {
                    progressDialog = ProgressDialog.show(mcontext, "", "正在删除设备,请稍候...", false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                } else if (msg.what == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    //显示提示信息
                    Utils.showToast(result);
                } else if (msg.what == 2) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The bounds check skips the removal when the list has shrunk past the index,
                    // for example after a refresh between the request and the reply.
                    if (sArrayList != null && sArrayList.size() > postionindex) {
                        sArrayList.remove(postionindex);
                        baseAdaterCar.notifyDataSetChanged();
                        // Only the total shrinks; spageCount and sCurPage stay, so before the last
                        // page the counter keeps showing sCurPage * mPageSize. Example: 25 records
                        // on page 3 of 3 shows 24/24 after one removal.
                        sMaxCount--;

                        //删除数据源
                        if (objectCountAttentionlist.size() > postionindex) {
                            objectCountAttentionlist.remove(postionindex);
                        }

                        int curdata;
                        if (sCurPage != spageCount) {
                            curdata = sCurPage * mPageSize;
                        } else {
                            //最后一页
                            sCurPage = spageCount;
                            curdata = sMaxCount;
                        }

                        // Reads the records label through ObjectListActivityGroup.instance rather
                        // than the adapter's own context.
                        tv_Page.setText(String.format("%d/%d" + ObjectListActivityGroup.instance.getString(R.string.records), curdata, sMaxCount));
                    }
                }
                return true;
            }
        });
        /**
         * Holder for one row's child views, created once per inflated row and kept as its tag.
         */
        public final class MubiaoViewHolder {
            public ImageView caricon;
            public TextView tv_objectname;
            public TextView tv_status;
            public TextView tv_miaoshu;
            public ImageView iv_into;
            public TextView tv_speed;
            public Button btn_attention;
        }

    }
    //抓取设备列表任务
    private class getMuBiaoListThread extends Thread {

        /**
         * Full load of page 1: opens progress, then replaces both shared lists with new ones built
         * on this thread. It sends 3 to bind them, or 1 with the reason on failure.
         */
        public void run() {
            mHandler.sendEmptyMessage(0);
            // 从第一页重新获取数据
            Bundle bundlelist = ObjectList.getMySheBeiListByObjectID(mUserId, 1, mPageSize);
            if (!bundlelist.getString("Result").equals("0")) {

                try {
                    //总页数
                    spageCount = Integer.parseInt(bundlelist
                            .getString("PCount"));
                    //总条数
                    sMaxCount = Integer.parseInt(bundlelist
                            .getString("Records"));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // New list objects are assigned here rather than refilled, so an adapter still
                // holding the old list sees no change until message 3 makes loadSheBeiData bind a
                // new one.
                sArrayList = new ArrayList<HashMap<String, Object>>();
                objectCountAttentionlist = new ArrayList<AttentionObject>();
                objectAttentionlist = bundlelist.getParcelableArrayList("shebeiList");
                if (objectAttentionlist != null) {
                    for (int i = 0; i < objectAttentionlist.size(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        AttentionObject curObject = objectAttentionlist.get(i);
                        if (MainActivity.mCarIcon[0][0] == 0) {
                            MainActivity.initCarArray();
                        }

                        map.put("ObjectID", curObject.mObjectID);

                        try {
                            int transType = Integer
                                    .parseInt(curObject.mTransType);
                            int objectType = Integer
                                    .parseInt(curObject.mObjectType);


                            if (objectType < 11
                                    && transType < 4) {
                                map.put("CarIcon",
                                        MainActivity.mCarIcon[objectType][transType]);
                            } else {
                                map.put("CarIcon",
                                        MainActivity.mCarIcon[4][0]);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            map.put("CarIcon",
                                    MainActivity.mCarIcon[4][0]);
                        }

                        if (curObject.mGPSFlag.contains("30")) {
                            curObject.mGPSFlag = "[GPS]";
                        } else {
                            curObject.mGPSFlag = getResources()
                                    .getString(R.string.base_station);
                        }

                        map.put("Miaoshu",
                                String.format(getResources().getString(R.string.des),
                                        curObject.mGPSTime,
                                        curObject.mDirect, curObject.mGPSFlag));
                        //车牌号
                        map.put("ObjectName", curObject.mObjectName);
                        map.put("StatusDes", curObject.mStatusDes);
                        // 大于0是行驶中  否则就是离线的处理成静止
                        map.put("Speed", curObject.mSpeed);
                        map.put("time", curObject.mGPSTime);
                        // mTransType = 0时即为离线没有速度只有天数
                        map.put("DiffDay", curObject.DiffDay);
                        map.put("TransType", curObject.mTransType);
                        //设备列表(超级大列表)
                        sArrayList.add(map);
                        objectCountAttentionlist.add(curObject);
                    }
                }
                mHandler.sendEmptyMessage(3);
            } else {
                result = bundlelist
                        .getString("Reason");
                //失败提示信息
                mHandler.sendEmptyMessage(1);
            }
        }
    }
    // 设置监听指定的listview
    public class onScrollListner implements OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Publishes the first visible position to the list widget's static field, which the
            // refresh code also resets to 0.
            MyAttentionListView.firstItemIndex = firstVisibleItem;
            // Example: first item 5 with 7 visible gives 10, which equals getCount when 10 rows
            // are loaded and so triggers the end check.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;

            // A total two above the record count means every record is present alongside two
            // non-record items, so a footer that is still visible is removed.
            if (totalItemCount == (sMaxCount + 2)
                    && mLoadMoreView.getVisibility() == View.VISIBLE) {
                mLoadMoreAnim.stop();
                lv_sblist.removeFooterView(mLoadMoreView);
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // On coming to rest at the end with pages remaining, the footer animates and
            // loadMoreData is scheduled after 2000 ms. On the last page the footer is removed
            // instead.
            if (baseAdaterCar != null && scrollState == SCROLL_STATE_IDLE
                    && lastVisibleIndex == baseAdaterCar.getCount()) {
                if (sCurPage != spageCount) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreAnim.start();
                    // isFinishMore lets only one delayed load be pending at a time; message 4 or a
                    // failed load sets it back.
                    if (isFinishMore) {
                        isFinishMore = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreData();
                            }
                        }, 2000);
                    }
                } else {
                    mLoadMoreAnim.stop();
                    lv_sblist.removeFooterView(mLoadMoreView);
                }
            }
        }
    }
    /**
     * Pairs with onResume so the MobclickAgent analytics library records when this screen is in
     * use.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
