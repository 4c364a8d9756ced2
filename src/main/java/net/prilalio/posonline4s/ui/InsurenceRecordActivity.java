/*
 * Shows the insurance records of one vehicle, looked up by an object id, as a list with a
 * formatted total cost. onCreate takes the id from saved state or the launching Intent, builds the
 * views and starts an AsyncLoadInfo worker thread. The worker calls getCurCarBxjlData, which
 * fetches and parses the server's JSON, fills mBxjlList and posts a numeric result code to
 * mHandler. mHandler runs on the main thread and switches the progress dialog, error text, empty
 * text and list for each code. Pull-to-refresh sets mIsPull2Refresh, which changes how every later
 * result is shown.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.InsurenceRecordItemObj;
import net.prilalio.posonline4s.common.UIHelper;
import net.prilalio.posonline4s.widget.Pull2RefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆保险记录
 */
public class InsurenceRecordActivity extends BaseSlideBackActivity implements View.OnClickListener {
    /**
     * Shows the error text for codes 404, 1404, 2404 and, outside pull-to-refresh, 4404.
     */
    private TextView tv_errmsg;
    private LinearLayout ll_bxjl_content;
    private TextView tv_norecord;
    private ListView lv_bx_record;
    private Context mContext;
    private TextView tv_bx_zzc;
    /**
     * Set by the worker thread just before it posts code 200, and read on the main thread when
     * that code is handled.
     */
    private List<InsurenceRecordItemObj> mBxjlList;
    private Intent forwardIntent;
    /**
     * When true, the worker skips code 0, so no progress dialog is shown, and onCreate also queues
     * code 101, which starts a second load.
     */
    private boolean isAddFinished;
    private String mObjectId;
    private LinearLayout ll_bx_data_list_wrapper;
    private Pull2RefreshView mPull2RefreshView;
    private TextView tv_bx_nomore;
    /**
     * Set to true on the first pull-to-refresh and never reset here, so every later load takes the
     * handler's refresh branches.
     */
    private boolean mIsPull2Refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurence_recored);
        initData(savedInstanceState);
        initViews();
        // Code 101 is only handled after onCreate returns, so its load starts after the one
        // started below.
        if (isAddFinished) {
            mHandler.sendEmptyMessage(101);// 添加保险记录完成以后，直接发送消息，获取ObjectId下的保险记录
        }
        new AsyncLoadInfo(mObjectId).start();
    }

    private void initData(Bundle savedInstanceState) {
        mContext = this;
        if (savedInstanceState != null) {
            // On restore a missing id becomes "" rather than null, so the request is still sent
            // instead of failing with code 1404.
            mObjectId = savedInstanceState.getString("mObjectId", "");
            isAddFinished = savedInstanceState.getBoolean("isAddFinished");
        } else {
            Intent fromIntent = getIntent();
            // Null when the extra is absent; getCurCarBxjlData then posts code 1404.
            mObjectId = fromIntent.getStringExtra("mObjectId");
            isAddFinished = fromIntent.getBooleanExtra("isAddFinished", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving both values lets a recreated activity load the same vehicle in the same mode.
        outState.putString("mObjectId", mObjectId);// 保存当前的ObjectID
        outState.putBoolean("isAddFinished", isAddFinished);// 记录当前状态的isAddFinished值
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setUpActionBar();
        tv_errmsg = (TextView) findViewById(R.id.tv_bx_rec_errmsg);
        ll_bxjl_content = (LinearLayout) findViewById(R.id.ll_bxjl_content);
        tv_norecord = (TextView) findViewById(R.id.tv_bx_norecord);
        lv_bx_record = (ListView) findViewById(R.id.lv_bx_record);
        tv_bx_zzc = (TextView) findViewById(R.id.tv_bx_zzc);
        ll_bx_data_list_wrapper = (LinearLayout) findViewById(R.id.ll_bx_data_list_wrapper);

        mPull2RefreshView = (Pull2RefreshView) findViewById(R.id.bx_refreshable_view);
        tv_bx_nomore = (TextView) findViewById(R.id.tv_bx_nomore);
        // The refresh callback hides the "no more" text, waits one second on the thread that calls
        // it, then reloads the same id on a new worker thread.
        mPull2RefreshView.setOnRefreshListener(new Pull2RefreshView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be set before the load starts so the handler ends the refresh instead of
                // showing the progress dialog.
                mIsPull2Refresh = true;
                mHandler.sendEmptyMessage(100);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 调用新线程重新加载一次数据
                new AsyncLoadInfo(mObjectId).start();
            }
        }, 3);
    }

    private void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        // Replaces the default title area with a custom layout that carries its own title and a
        // right-hand "add record" button.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);// set Action Bar show self-define View
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) v.findViewById(R.id.ab_title)).setText("保险记录");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("添加记录");
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the custom view fill the whole action bar.
        actionBar.setCustomView(v, layout);
    }

    /**
     * 加载ListView数据
     */
    protected void getDataAndUpdateUI() {
        // 要为ListView准备一个数据源
        double totalExpenditure = 0;// 保险总支出
        // Each key in from fills the view with the id at the same index in to, so the two arrays
        // must stay the same length and order.
        String[] from = { "tv_bxjl_date", "tv_bxjl_company", "tv_bxjl_cost" }; // 数据源中的key
        int[] to = { R.id.tv_bxjl_date, R.id.tv_bxjl_company, R.id.tv_bxjl_cost };

        // 这里的InsurenceRecordItemObj为JavaBean,对象包含每条list界面所要渲染的数据
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // 对输出数字进行格式化
        DecimalFormat df = new DecimalFormat("#0.00");
        // Runs on the main thread for code 200. For costs "1200" and "350.5" the cells read
        // "1200.00" and "350.50", and the total reads "1550.50". A null or non-numeric cost throws
        // out of the handler.
        for (InsurenceRecordItemObj bxjlItemObj : mBxjlList) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("tv_bxjl_date", bxjlItemObj.mInsureDate);
            m.put("tv_bxjl_company", bxjlItemObj.mInsureCompany);
            m.put("tv_bxjl_cost", df.format(Double.parseDouble(bxjlItemObj.mInsureCost)));
            totalExpenditure += Double.parseDouble(bxjlItemObj.mInsureCost);
            list.add(m);
        }
        // The total is built from the unrounded parsed values and only formatted once, at the end.
        tv_bx_zzc.setText(df.format(totalExpenditure));
        // 2:适配器(上下文,数据源[List<Map<String,Object>>类型],每一条要显示的layout,数据源中的key,组件id[与from的key一一对应])
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.list_item_insurence_record, from, to);
        // 3：ListView关联适配器
        lv_bx_record.setAdapter(adapter);
    }

    /**
     * 保险记录查询(异步查询,UI线程外部调用)，fun=2为查询
     */
    public void getCurCarBxjlData(String objectId) {
        if (objectId != null) {
            // The id is added to the query string as it is. Only spaces are escaped below; other
            // reserved characters are left unchanged.
            String url = Network.PATH2 + "MII/InsureInfo.aspx?fun=2&objectId=" + objectId; // 保险记录查询
            url = url.replace(" ", "%20");
            // Blocking network call; this method must run on a worker thread, as AsyncLoadInfo
            // does.
            InputStream inputStream = Network.getResponse(url);
            // A null stream means no response, so code 2404 is posted.
            if (inputStream == null) {
                UIHelper.ToastMessage(mContext, R.string.network_error);
                mHandler.sendEmptyMessage(2404);
            } else {
                try {
                    String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
                    Log.e("err_jsonStr", jsonStr);
                    Log.e("err_url", url);
                    if (jsonStr != null) {
                        try {
                            // Expects {"MG":{"Status":{"Result":...,"Reason":...},"Info":[...]}}.
                            // A missing key throws JSONException and posts code 404.
                            JSONObject mgValObj = new JSONObject(jsonStr).getJSONObject("MG");
                            JSONObject statusValObj = mgValObj.getJSONObject("Status");
                            // Only "0" counts as failure. Any other Result value is treated as
                            // success and Info is read.
                            if (statusValObj.getString("Result").equals("0")) { // 请求失败
                                Message msg = new Message();
                                msg.obj = statusValObj.getString("Reason");
                                // An exact match on this Reason text selects the empty-list
                                // display (3404). Any other reason is passed in msg.obj and shown
                                // as an error (4404).
                                if (statusValObj.getString("Reason").equals("查不到相关数据")) {
                                    msg.what = 3404; // 查不到相关数据
                                } else {
                                    msg.what = 4404;
                                    Log.e("byjl_url", url);
                                    Log.e("byjl_jsonData", jsonStr);
                                }
                                mHandler.sendMessage(msg);
                            } else {
                                //解析Json,并获取Info的数据
                                JSONArray infoValObj = mgValObj.getJSONArray("Info");
                                //通过Goson及泛型接收json数据
                                Gson gson = new Gson();
                                //快速生成type泛形接收类
                                Type listType = new TypeToken<LinkedList<InsurenceRecordItemObj>>() {
                                }.getType();
                                // The list is assigned before code 200 is posted, so the handler
                                // sees the new data when it renders.
                                mBxjlList = gson.fromJson(infoValObj.toString(), listType);

                                mHandler.sendEmptyMessage(200);// 请求成功
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Log.e("myerr", "JSON解析错误");
                            mHandler.sendEmptyMessage(404);// 解析异常
                        }
                    } else {
                        mHandler.sendEmptyMessage(404);// 解析错误
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(404);// 解析异常
                }
            }
        } else {
            mHandler.sendEmptyMessage(1404);// 设备信息错误
        }
    }

    /**
     * Each instance makes one request on its own thread, using the id captured when it was created
     * rather than the field's later value.
     */
    public class AsyncLoadInfo extends Thread {
        String objectId;

        public AsyncLoadInfo(String objectId) {
            this.objectId = objectId;
        }

        @Override
        public void run() {
            // Gives the worker thread a Looper of its own while getCurCarBxjlData runs, since that
            // method may show a toast from this thread.
            Looper.prepare();
            if (!isAddFinished) {
                mHandler.sendEmptyMessage(0);
            }
            getCurCarBxjlData(objectId);
            // The quit is requested before loop is called, so loop returns at once and the thread
            // ends after a single request.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Created with the activity on the main thread, so it binds to the main Looper and every case
     * below can touch views safely.
     */
    public Handler mHandler = new android.os.Handler(new Handler.Callback() {
        // Shared across messages: created by code 0 and dismissed by the result codes. It stays
        // null when code 0 was skipped or a refresh was in progress.
        ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            // Codes: 0 starts loading, 100 starts a refresh, 101 starts a reload, 200 is success,
            // 404 is a parse failure, 1404 is a missing id, 2404 is no response, 3404 is no data,
            // 4404 is a server failure. Unknown codes are consumed and ignored.
            switch (msg.what) {
                case 0:
                    if (!mIsPull2Refresh) {
                        ll_bxjl_content.setVisibility(View.GONE);
                        progressDialog = ProgressDialog.show(mContext, "", "正在获取车辆保险记录", false, true);
                        progressDialog.setCanceledOnTouchOutside(false);
                    }
                    break;
                case 100:
                    tv_bx_nomore.setVisibility(View.GONE);
                    break;
                case 101:
                    new AsyncLoadInfo(mObjectId).start();
                    break;
                case 200:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    getDataAndUpdateUI();// 渲染界面
                    tv_errmsg.setVisibility(View.GONE);
                    tv_norecord.setVisibility(View.GONE);
                    lv_bx_record.setVisibility(View.VISIBLE);
                    ll_bx_data_list_wrapper.setVisibility(View.VISIBLE);
                    // A first load reveals the hidden content. A refresh leaves it visible, stops
                    // the refresh animation and shows the "no more" text.
                    if (!mIsPull2Refresh) {
                        ll_bxjl_content.setVisibility(View.VISIBLE);
                    } else {
                        // 下拉刷新结束，只有当下拉刷新的时候，才进行
                        mPull2RefreshView.finishRefreshing();
                        tv_bx_nomore.setVisibility(View.VISIBLE);
                    }
                    break;
                case 404:
                    tv_errmsg.setText("解析失败");
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (mIsPull2Refresh) {
                        mPull2RefreshView.finishRefreshing();
                    }
                    break;
                case 1404:
                    tv_errmsg.setText("设备信息有误,请求失败");
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (mIsPull2Refresh) {
                        mPull2RefreshView.finishRefreshing();
                    }
                    break;
                case 2404:
                    tv_errmsg.setText("服务器请求失败");
                    tv_errmsg.setVisibility(View.VISIBLE);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (mIsPull2Refresh) {
                        mPull2RefreshView.finishRefreshing();
                    }
                    break;
                // Hides the list wrapper and shows the empty-record text. Outside a refresh it
                // also makes the content area visible, which code 0 had hidden.
                case 3404: // 查不到相关数据
                    if (!mIsPull2Refresh) {
                        ll_bxjl_content.setVisibility(View.VISIBLE);
                        ll_bx_data_list_wrapper.setVisibility(View.GONE);
                        tv_norecord.setVisibility(View.VISIBLE);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        mPull2RefreshView.finishRefreshing();
                        ll_bx_data_list_wrapper.setVisibility(View.GONE);
                        tv_norecord.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4404:
                    if (!mIsPull2Refresh) {
                        // msg.obj is the server's Reason string set in getCurCarBxjlData.
                        tv_errmsg.setText("请求失败，原因：" + msg.obj.toString());
                        tv_errmsg.setVisibility(View.VISIBLE);
                        ll_bxjl_content.setVisibility(View.GONE);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        mPull2RefreshView.finishRefreshing();
                        // During a refresh the reason goes into the empty-record text, and the
                        // list is hidden so stale rows do not show beside it.
                        tv_norecord.setText("请求失败，原因：" + msg.obj.toString());
                        tv_norecord.setVisibility(View.VISIBLE);
                        lv_bx_record.setVisibility(View.GONE);
                    }
                    break;
            }
            // Returning true marks every message as handled, including codes that no case matches.
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn:
                finish();
                break;
            // Opens the add-record screen for the same vehicle and closes this one, so no stale
            // list stays on the back stack.
            case R.id.ab_menu_right_btn:
                // 跳转到执行保险记录添加的界面
                forwardIntent = new Intent(mContext, InsurenceRecordAddActivity.class);
                forwardIntent.putExtra("mObjectId", mObjectId);
                startActivity(forwardIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so analytics can time the visit to this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
