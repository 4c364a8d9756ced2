/*
 * Shows and saves a vehicle's maintenance reminder. It loads the last maintenance record and the
 * next reminder for one object id from the server. The user picks a remaining mileage from a popup
 * list or a custom dialog, and a date from a date picker, and both are posted back. Network work
 * runs on plain worker threads (AsyncLoadInfo for loading, SyncDataToServer for saving) that only
 * send numbered messages to mHandler, which turns each code into a toast, a UI update or closing
 * the screen. The loaded result reaches the main thread through the shared field mByObjectData,
 * which is set before code 200 is sent.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ByObjectData;
import net.prilalio.posonline4s.bean.HomePageRefresh;
import net.prilalio.posonline4s.common.DimenUtils;
import net.prilalio.posonline4s.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 保养提醒设置
 * 
 */

public class MaintenanceActivity extends BaseSlideBackActivity implements View.OnClickListener {

    private EditText btn_mileage, btn_nexttime;// 里程数，日期
    private Button btn_yes;// 按钮
    /**
     * Last dialog built by onCreateDialog; it is reset to null on each call, so an id other than 0
     * returns null.
     */
    private Dialog mdialog;
    private TextView tv_lastmileage, tv_lastmoney, tv_lasttime;
    /**
     * Calendar taken when the date dialog is built; it supplies the dialog's initial year, month
     * and day.
     */
    private Calendar c;
    private View popupView;// 弹出框自定义布局
    private PopupWindow mPopupWindow;// 弹出框控件
    private ListView lv_mileage_list;// 弹出框中listview
    private LinearLayout ll_lastbyinfo_content_wrapper;
    /**
     * Rebuilt on each tap of the right action bar button, always carrying the current object id to
     * the record screen.
     */
    private Intent forwardIntent;


    private Context mContext;
    /**
     * Object id sent with both server requests; when it is null, loading and saving skip the
     * network and report code 1404.
     */
    private String mObjectId;

    /**
     * Created while the activity is constructed on the main thread, so its callback runs there
     * even when worker threads post to it. Code 0 shows progress, 200 fills views from loaded
     * data, 2200 closes after a save, and every other handled code shows a toast and dismisses the
     * progress dialog.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        // Only code 0 creates this dialog; the other codes dismiss it only if it was created.
        ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(mContext, "", "", false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 2404:// 没网络，或者请求无反应，服务器抽疯
                    Toast.makeText(mContext, "服务器请求失败", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4404:// 有网络请求，但是服务器返回请求失败
                    // msg.obj holds the server's Reason string, which both requests set before
                    // sending 4404.
                    Toast.makeText(mContext, "请求失败，原因：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 502:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "您还未填写必要信息", Toast.LENGTH_SHORT).show();
                    break;
                case 503:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "提醒日期不能早于当前日期", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The loading thread assigned mByObjectData before sending this code, so it is
                    // filled by the time it is read here.
                    setDataAndUpdateUI();
                    break;
                case 404:
                    Toast.makeText(mContext, "解析失败", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 1404:
                    Toast.makeText(mContext, "设备信息有误,请求失败", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 2200:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Closes the screen and posts to the refresh_home_page tag so home page
                    // subscribers reload with the new reminder.
                    finish();
                    EventBus.getDefault().post(new HomePageRefresh(), "refresh_home_page");
                    Toast.makeText(mContext, "保养提醒设置成功！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Info part of the load response mapped by Gson; only setDataAndUpdateUI reads it.
     */
    private ByObjectData mByObjectData;
    /**
     * Mileage and date passed in by the caller; they pre-fill the inputs until non-empty server
     * values replace them.
     */
    private String mNextMaintainMileage;
    private String mNextMaintainDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        // initData must run first because initViews reads the values it restores; the load thread
        // starts last because its result writes into the views.
        initData(savedInstanceState);
        initViews();
        new AsyncLoadInfo(mObjectId).start();
    }

    public void initData(Bundle savedInstanceState) {
        mContext = this;
        // After recreation the saved bundle wins over the intent. The two-argument getString gives
        // an empty string for missing keys, while getStringExtra can give null, which is why
        // initViews checks both.
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString("mObjectId", "");
            mNextMaintainMileage = savedInstanceState.getString("mNextMaintainMileage", "");
            mNextMaintainDate = savedInstanceState.getString("mNextMaintainDate", "");
        } else {
            Intent fromIntent = getIntent();
            mObjectId = fromIntent.getStringExtra("mObjectId");
            mNextMaintainMileage = fromIntent.getStringExtra("mNextMaintainMileage");
            mNextMaintainDate = fromIntent.getStringExtra("mNextMaintainDate");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the id and the passed-in reminder values so a recreated activity can reload the
        // same object.
        outState.putString("mObjectId", mObjectId);
        outState.putString("mNextMaintainMileage", mNextMaintainMileage);
        outState.putString("mNextMaintainDate", mNextMaintainDate);
        super.onSaveInstanceState(outState);
    }

    /**
     * 界面初始化
     */
    private void initViews() {
        setUpActionBar();
        btn_mileage = (EditText) findViewById(R.id.btn_mileage);
        btn_nexttime = (EditText) findViewById(R.id.btn_nexttime);
        btn_yes = (Button) findViewById(R.id.btn_yes);
        tv_lasttime = (TextView) findViewById(R.id.tv_lasttime);
        tv_lastmileage = (TextView) findViewById(R.id.tv_lastmileage);
        tv_lastmoney = (TextView) findViewById(R.id.tv_lastmoney);
        // The popup's list is filled from the mileage string array; its width is 160 dp converted
        // to pixels and its height wraps the list.
        popupView = LayoutInflater.from(this).inflate(R.layout.list_remain_mileage, null);
        lv_mileage_list = (ListView) popupView.findViewById(R.id.lv_mailage_list);

        String[] dataSource = getResources().getStringArray(R.array.mileage);// 填充listview数据源

        lv_mileage_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_remain_mileage_, dataSource));
        mPopupWindow = new PopupWindow(popupView, DimenUtils.dip2px(this, 160), LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        ll_lastbyinfo_content_wrapper = (LinearLayout) findViewById(R.id.ll_lastbyinfo_content_wrapper);

        // Adds the 公里 suffix; setCurCarByData strips the last two characters again before sending.
        if (mNextMaintainMileage != null && !mNextMaintainMileage.equals("")) {
            btn_mileage.setText(mNextMaintainMileage + "公里");
        }
        if (mNextMaintainDate != null && !mNextMaintainDate.equals("")) {
            btn_nexttime.setText(mNextMaintainDate);
        }


        btn_mileage.setOnClickListener(this);
        btn_nexttime.setOnClickListener(this);
        btn_yes.setOnClickListener(this);

        // A touch that reaches the popup's root view, rather than being handled by the list,
        // closes the popup.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                return true;
            }
        });

        lv_mileage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CharSequence txt = ((TextView) view).getText();

                // The 自定义 entry asks for a free value in a dialog instead of using the entry text;
                // other entries are copied into the mileage field as they are.
                if (txt.toString().equals("自定义")) {
                    final EditText inputServer = new EditText(mContext);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("请输入剩余公里数:").setView(inputServer).setNegativeButton("取消",
                            null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String customStr = inputServer.getText().toString();
                            try {
                                // The typed text gets the 公里 suffix whatever it contains. For
                                // example 8000 becomes 8000公里, while an empty entry becomes just
                                // 公里, which strips to an empty string on save and gives code 502.
                                btn_mileage.setText(customStr + "公里");
                            } catch (NumberFormatException e) {
                                Toast.makeText(mContext, "格式输入错误,请重新输入", Toast.LENGTH_SHORT).show();
                                mPopupWindow.showAsDropDown(btn_mileage, -1, -10);
                            }
                        }
                    });
                    builder.show();
                    // The popup closes as soon as the dialog is shown, not when the dialog is
                    // answered.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                } else {
                    // The entry text is used directly, so on save its last two characters are
                    // stripped as well.
                    btn_mileage.setText(txt);
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            }
        });
    }

    private void setUpActionBar() {
        // Replaces the default action bar content with a custom layout holding the title 保养提醒 and
        // a right-hand 保养记录 button, stretched to fill the bar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View v = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.actionbar_simple_layout, null);
        TextView tv_ab_title = (TextView) v.findViewById(R.id.ab_title);
        tv_ab_title.setText("保养提醒");
        TextView btn_ab_menu_right = (TextView) v.findViewById(R.id.ab_menu_right_btn);
        btn_ab_menu_right.setText("保养记录");
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    /**
     * Runs on the main thread after code 200. The last-maintenance block is shown only when both
     * its date and mileage are non-empty and is hidden otherwise; an empty cost shows as 0元.
     * Non-empty server values for remaining mileage and next date replace what initViews put in
     * the inputs.
     */
    protected void setDataAndUpdateUI() {
        if (!mByObjectData.mLastMaintainDate.equals("") && !mByObjectData.mLastMaintainMile.equals("")) {
            tv_lasttime.setText(mByObjectData.mLastMaintainDate);
            tv_lastmileage.setText(mByObjectData.mLastMaintainMile + "公里");
            if (mByObjectData.mLastMaintainCost.equals("")) {// 当后台返回费用为空时,
                tv_lastmoney.setText("0元");
            } else {
                tv_lastmoney.setText( mByObjectData.mLastMaintainCost + "元");
            }
        } else {
            ll_lastbyinfo_content_wrapper.setVisibility(View.GONE);
        }
        if (!mByObjectData.mSurplusMileage.equals("")) {
            btn_mileage.setText(mByObjectData.mSurplusMileage + "公里");
        }
        if (!mByObjectData.mNextMaintainDate.equals("")) {
            btn_nexttime.setText(mByObjectData.mNextMaintainDate);
        }
    }

    /**
     * 获取默认车辆保养提醒信息
     * 
     * @param objectId
     */
    public void getCurCarBytxData(String objectId) {
        // Blocking call run on the AsyncLoadInfo thread. It requests fun=1 for the object, reads
        // the body as UTF-8 and checks MG.Status.Result: "0" sends 4404 with MG.Status.Reason, any
        // other value maps MG.Info to ByObjectData and sends 200.
        if (objectId != null) {
            // 设备id不为空，再发送请求,否则无需请求
            String Path = Network.PATH2 + "MII/MaintenanceInfo.aspx?" + "fun=1&" + "objectId=" + objectId;
            // Only spaces are escaped; for example an id of ab 12 becomes ab%2012 in the query.
            Path = Path.replace(" ", "%20");
            InputStream inputStream = Network.getResponse(Path);

            if (inputStream == null)// 当前无网络或者请求服务器无响应
            {
                UIHelper.ToastMessage(mContext, R.string.network_error);
                mHandler.sendEmptyMessage(2404);
            } else {
                // A JSON error, a null body or any other exception while reading or mapping sends
                // 404, so every failure path ends in a code that dismisses the progress dialog.
                try {
                    String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            JSONObject mgValObj = jsonObj.getJSONObject("MG");
                            JSONObject statusValObj = mgValObj.getJSONObject("Status");
                            String resultVal = statusValObj.getString("Result");
                            if (resultVal.equals("0")) {// 请求失败了,准备退出
                                Message msg = new Message();
                                msg.what = 4404;
                                msg.obj = statusValObj.getString("Reason");
                                mHandler.sendMessage(msg);
                            } else {
                                JSONObject infoValObj = mgValObj.getJSONObject("Info");// 获取InfoObj
                                Gson gson = new Gson();
                                ByObjectData byObjectData = gson.fromJson(infoValObj.toString(), ByObjectData.class);
                                mByObjectData = byObjectData;
                                mHandler.sendEmptyMessage(200);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Log.e("myerr", "JSON解析错误");
                            mHandler.sendEmptyMessage(404);
                        }
                    } else {
                        mHandler.sendEmptyMessage(404);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(404);
                }
            }
        } else {
            // 当前无设备id
            mHandler.sendEmptyMessage(1404);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ab_menu_left_btn:
                finish();
                break;

            case R.id.btn_yes:
                // Saving performs network I/O, so it runs on its own thread and reports back only
                // through mHandler.
                new SyncDataToServer(mObjectId).start();
                break;

            case R.id.btn_nexttime:
                showRQDialog();
                break;

            case R.id.btn_mileage:
                // Offsets of -1 and -10 pixels place the popup under the mileage field, slightly
                // left and overlapping its bottom edge.
                mPopupWindow.showAsDropDown(v, -1, -10);
                break;
            case R.id.ab_menu_right_btn:
                forwardIntent = new Intent(this, MaintenanceRecordActivity.class);
                forwardIntent.putExtra("mObjectId", mObjectId);
                startActivity(forwardIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 保存数据
     */
    @SuppressLint("SimpleDateFormat")
    public void setCurCarByData(String objectId) {
        if (objectId != null) {
            // The field normally ends in 公里, so the last two characters are removed: 12000公里
            // becomes 12000. A one-character text fails the check and is kept whole, and an empty
            // text stays empty.
            String mailage = btn_mileage.getText().toString();
            if (mailage.length() - 2 >= 0) {
                mailage = mailage.substring(0, mailage.length() - 2);
            } else {
                mailage = mailage.substring(0, mailage.length());
            }
            String time = btn_nexttime.getText().toString();
            // Both values must be non-empty before any date check or request; otherwise code 502
            // is sent.
            if (mailage.equals("") || time.equals("")) {//输入框不能为空
                mHandler.sendEmptyMessage(502);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date userPickDate = null;
                Date today = null;
                try {
                    userPickDate = sdf.parse(time);
                    // Formatting and reparsing the current time drops the time of day, so a pick
                    // of today parses to the same midnight, is not before it and is accepted; only
                    // earlier days give 503. A text that does not parse sends 404 and returns
                    // before any request.
                    today = sdf.parse(sdf.format(new Date()));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    mHandler.sendEmptyMessage(404);
                    return;
                }
                if (userPickDate.before(today)) {//选择时间不能早于当前时间
                    mHandler.sendEmptyMessage(503);
                } else {
                    // Sends fun=5 with the object id, the stripped mileage and the yyyy-MM-dd
                    // date; as in loading, only spaces are escaped.
                    String Path = Network.PATH2 + "MII/MaintenanceInfo.aspx?" + "fun=5&" + "objectId=" + objectId
                            + "&mile=" + mailage + "&time=" + time;
                    Path = Path.replace(" ", "%20");

                    InputStream inputStream = Network.getResponse(Path);

                    if (inputStream == null)// 当前无网络或者请求服务器无响应
                    {
                        UIHelper.ToastMessage(mContext, R.string.network_error);
                        mHandler.sendEmptyMessage(2404);
                    }

                    else {
                        try {
                            String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
                            if (jsonStr != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(jsonStr);
                                    JSONObject mgValObj = jsonObj.getJSONObject("MG");
                                    JSONObject statusValObj = mgValObj.getJSONObject("Status");
                                    String resultVal = statusValObj.getString("Result");
                                    // A Result of "0" reports the server's Reason and logs the URL
                                    // and raw response; any other Result counts as success and
                                    // sends 2200.
                                    if (resultVal.equals("0")) {// 请求失败了,准备退出
                                        Message msg = new Message();
                                        msg.what = 4404;
                                        msg.obj = statusValObj.getString("Reason");
                                        mHandler.sendMessage(msg);
                                        Log.e("Byjlinfo_url", Path);
                                        Log.e("Byjlinfo_jsonData", jsonStr);
                                    } else {
                                        mHandler.sendEmptyMessage(2200);
                                    }
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    Log.e("myerr", "JSON解析错误");
                                    mHandler.sendEmptyMessage(404);
                                }
                            } else {
                                mHandler.sendEmptyMessage(404);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(404);
                        }
                    }
                }
            }
        } else {
            mHandler.sendEmptyMessage(1404);
        }
    }

    // 显示输入日期的对话框
    private void showRQDialog() {
        // Uses the activity's managed dialog with id 0; managed dialogs are built once by
        // onCreateDialog and then reused, so the initial date is fixed when the dialog is first
        // shown.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        mdialog = null;
        switch (id) {
            case 0:
                c = Calendar.getInstance();
                // 直接创建一个DatePickerDialog对话框实例，并将它返回
                mdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    // 绑定监听器
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and months and days below 10
                        // get a leading zero so the text matches yyyy-MM-dd. For example
                        // monthOfYear 2 and day 7 give -03-07, while monthOfYear 10 and day 15
                        // give -11-15.
                        if (monthOfYear + 1 > 9) {
                            if (dayOfMonth > 9) {
                                btn_nexttime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            } else {
                                btn_nexttime.setText(year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth);
                            }
                        } else {
                            if (dayOfMonth > 9) {
                                btn_nexttime.setText(year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth);
                            } else {
                                btn_nexttime.setText(year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth);
                            }
                        }

                    }
                }

                // 设置初始日期
                        , c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return mdialog;
    }

    /**
     * Runs setCurCarByData off the main thread with the id captured at construction; results come
     * back only as mHandler messages.
     */
    public class SyncDataToServer extends Thread {
        String objectId;

        public SyncDataToServer(String objectId) {
            this.objectId = objectId;
        }

        @Override
        public void run() {
            // prepare gives this thread its own looper for the duration of the call; quitting it
            // before loop makes loop return at once, so the thread ends right after the work.
            Looper.prepare();
            setCurCarByData(objectId);
            Looper.myLooper().quit();
            Looper.loop();
        }

    }

    /**
     * Loading counterpart of SyncDataToServer; it sends code 0 first so the progress dialog
     * appears before the request, then runs getCurCarBytxData.
     */
    public class AsyncLoadInfo extends Thread {
        String objectId;

        public AsyncLoadInfo(String objectId) {
            this.objectId = objectId;
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler.sendEmptyMessage(0);
            getCurCarBytxData(objectId);
            Looper.myLooper().quit();
            Looper.loop();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng analytics page session together with the activity's pause.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng analytics page session each time the activity resumes, pairing with
        // onPause.
        MobclickAgent.onResume(this);
    }

}
