/*
 * Shows one tracked object's trips for a single day and lets the user step between days, open a
 * trip, and delete, create or share the note attached to it. GetXSJLThread fetches the trips for
 * the date in tv_time and builds one HashMap row per trip in the static mXsjlListItem while
 * summing static totals. It then posts message 13, so mHandler fills the summary views and
 * installs a new XsjlBaseAdapter. The adapter starts address lookups and note fetches on their own
 * threads, which write into the row maps and post to handlers that redraw the list. Each reload
 * first joins the previous load thread.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.prilalio.posonline4s.api.GetAdressFromLatLon;
import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.POIInfo;
import net.prilalio.posonline4s.bean.TravelRecordsInfoParecable;
import net.prilalio.posonline4s.bean.TravelShuoShuo;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.AsyncImageView;
import net.prilalio.posonline4s.widget.ExtendTextView;
import net.prilalio.posonline4s.widget.RoundImageView;
import net.prilalio.posonline4s.widget.RoundedRectangleBitmapDisplayer;

public class TravelRecordsActivity extends BaseSlideBackActivity
        implements OnClickListener {

    /**
     * The first four views are day summaries: message 13 of mHandler fills them from the static
     * sums, and messages 12 and 14 reset them to "--". tv_time holds the shown date as yyyy-MM-dd,
     * and every load, step, note action and trip click reads the date from it.
     */
    private TextView tv_pjsd, tv_lc, tv_bglyh, tv_zyh, tv_loadprogress, tv_time;// 上面数据

    private ListView lv_xcjl;
    private LinearLayout ll_loading;
    private ProgressBar pb_loading;

    private XsjlBaseAdapter adapter;
    public static ArrayList<HashMap<String, Object>> mListItem;// item里面放的数据
    /**
     * Rows of the current load, one map per trip in the order the server returned them. Each
     * successful load replaces it with a new list and message 14 sets it to null. It is static, so
     * every instance of this activity shares it, and the worker threads check it for null before
     * writing into a row.
     */
    private static ArrayList<HashMap<String, Object>> mXsjlListItem;

    private String reason;
    public String mObjectName;
    public String mObjectId;
    private String mUserAndPwd;
    private String mUserToken;

    /**
     * Day totals, reset at the start of each successful load and summed per trip in GetXSJLThread,
     * then read once by message 13. yh adds each trip's oil value rounded to two decimals, zyh
     * adds the unrounded value, lc adds raw TravelMileage, and hs adds trip minutes rather than
     * hours.
     */
    private static float yh = 0;// 统计的油耗
    private static float zyh = 0;// 总油耗
    private static float lc = 0;// 统计的里程
    private static int hs = 0;// 统计的小时
    /**
     * While one row is built, this holds the hour, minute and second parts of the next trip's
     * StopTime; it is set back to null before the next row starts, so no value leaks from one row
     * to the next.
     */
    private String[] jTime;// 用于计算停留时间的，当前一行程结束时间
    // 做个标记在跳转到其他界面之后，别的地方行程说说发生变化的时候标记变化用户回退到原来界面是否刷新界面。
    public static boolean isNeedUpdate = false;

    /**
     * "#.#" keeps at most one fraction digit and drops trailing zeros, so 12.0 prints as "12" and
     * 3.46 as "3.5"; df2 keeps up to two digits, as in "12.35".
     */
    private DecimalFormat df; // 定义取整格式
    private DecimalFormat df2; // 定义取整两位小数
    /**
     * Parses the raw TravelOil text for the day totals only; with Locale.CHINA a grouped value
     * such as "1,500" still parses to 1500, where Float.parseFloat would throw.
     */
    private NumberFormat nf; // 格式化接口使用

    /**
     * Today's date, taken once in initData with a 1-based month. The date picker and the next-day
     * button compare against it to refuse dates after today, so it does not advance if the screen
     * stays open past midnight.
     */
    private int mYear, mMonth, mDay;
    private Calendar c;

    private Context mContext;
    private UserPref mUserPref;

    /**
     * Holds only the most recently started address lookup; earlier lookups keep running on their
     * own after the field is overwritten.
     */
    private GetAddressInfo getAddressInfo;

    public static ObjectList mObjectList;

    public static ArrayList<ObjectData> objectlist;

    /**
     * Parcelables from the last successful load, in the same order as the rows, so a row position
     * also indexes this list when a click passes the trip on to the next screen.
     */
    private ArrayList<TravelRecordsInfoParecable> xsjlList;

    private DelShuoShuoTask delShuoShuoTask;

    private GetShareUrlTask getShareUrlTask;

    public static int MaxCount;

    public static int mCurPage;
    public static int pageCount;
    /**
     * Set from the "ShowInMap" extra in onCreate. When true, a row click hands its intent back as
     * the result and closes this screen instead of opening a new one.
     */
    private boolean isShowInMap = false;

    public boolean isFirstGo = true;

    /**
     * Image options for the note thumbnails: placeholder, empty and error drawables, disk caching
     * only, EXIF rotation honoured, and RGB_565 bitmaps, which use two bytes per pixel instead of
     * the four of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_holder)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Chosen on each save from the image's format text; a field only because saveBitmapRefrence
     * writes it before compressing.
     */
    private Bitmap.CompressFormat compressFormat;

    /**
     * Main-thread side of GetAddressInfo. Message 2 shows an address dialog, message 0 dismisses
     * it and redraws the list so getView finds the address now stored in the row map, and message
     * 1 toasts the failure text passed in the "POS" entry.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Holds the dialog from the latest message 2; message 0 dismisses that one, and the null
        // check covers the case where no dialog was ever shown.
        private ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // Stays empty when the message carries no bundle, so the toast then shows
                    // empty text.
                    String pos = "";
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        pos = bundle.getString("POS");
                    }
                    Toast.makeText(mContext, pos, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    progressDialog = ProgressDialog.show(mContext, "", "正在解析地址...",
                            true, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;
            }
            return true;
        }
    });

    /**
     * Load lifecycle on the main thread. Message 12 comes at the start of each load, 13 after the
     * rows are built and 14 when the server reports failure; all view changes happen here because
     * the load runs on a worker thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        private ProgressDialog progressDialog;

        @SuppressLint("SimpleDateFormat")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog = ProgressDialog.show(mContext, "",
                            "正在获取OBD数据...", false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;

                case 12:

                    // Message 12 blanks the summary and shows the spinner before the network call
                    // returns.
                    tv_pjsd.setText("--");
                    tv_lc.setText("--");
                    tv_bglyh.setText("--");
                    tv_zyh.setText("--");

                    lv_xcjl.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.VISIBLE);
                    tv_loadprogress.setText("正在加载数据...");
                    // The image bookkeeping is keyed by row position, and positions repeat across
                    // dates, so it must be emptied here or a new day's row would point at files
                    // saved for the old day's row at the same index.
                    imgBitmapData.clear();
                    pendingBitmaps.clear();
                    imgPathList = null;
                    break;
                case 13:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Message 13 is only posted after a new list has been assigned, so the list is
                    // non-null here; an empty list means the server sent no trips and the
                    // no-record text is shown.
                    if (mXsjlListItem.size() > 0) {
                        int i = hs % 60;
                        String j = i < 10 ? 0 + "" + (hs % 60)
                                : (hs % 60) + "";
                        // lc is the raw mileage sum, and dividing by 1000 gives the same unit the
                        // rows label KM: 12500 prints as "12.5".
                        tv_lc.setText(df.format(lc / 1000));
                        // Shows yh, the sum of the values each rounded to two decimals, not the
                        // unrounded zyh.
                        tv_zyh.setText(df.format(yh));
                        if (lc != 0) {
                            // zyh times 1000 restores the raw oil sum, so this equals raw oil over
                            // raw mileage times 100, the same formula each row uses: zyh 1.5 and
                            // lc 12500 give 1.5*1000/12500*100 = 12.
                            tv_bglyh.setText(df.format(zyh * 1000 / lc * 100));
                            if (hs != 0) {
                                // Converts the minute total to hours: lc 12500 and hs 30 give
                                // 12500*60/(30*1000) = 25. hs of zero falls to the "0" branch, so
                                // there is no division by zero.
                                tv_pjsd.setText(
                                        df.format(lc * 60.0f / (hs * 1000)));
                            } else {
                                tv_pjsd.setText("0");
                            }
                        } else {
                            tv_bglyh.setText("0");
                            tv_pjsd.setText("0");
                        }
                        // A new adapter is made on each load, bound to the list the load just
                        // built; the address and note threads capture the list of the adapter
                        // current when they start.
                        adapter = new XsjlBaseAdapter(mContext, mXsjlListItem);
                        lv_xcjl.setAdapter(adapter);
                        lv_xcjl.setVisibility(View.VISIBLE);
                        ll_loading.setVisibility(View.GONE);
                    } else {
                        lv_xcjl.setVisibility(View.GONE);
                        ll_loading.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.GONE);
                        tv_loadprogress.setText("暂无行驶记录");
                    }
                    break;
                case 14:
                    // Nulling the list makes any address or note thread still running skip its
                    // write, since both check mXsjlListItem for null first.
                    mXsjlListItem = null;
                    tv_pjsd.setText("--");
                    tv_lc.setText("--");
                    tv_bglyh.setText("--");
                    tv_zyh.setText("--");

                    lv_xcjl.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                    tv_loadprogress.setText("暂无行驶记录");
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Note-fetch results. Message 200 redraws so getView sees the "TravelShuoShuo" entry just
     * stored in the row and shows the content instead of the spinner; 404 toasts mErrMsg, which
     * the sending thread sets just before posting.
     */
    private Handler mShuoShuoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    break;
                case 200:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 404:
                    Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Note-delete progress. Message 0 shows a dialog the user cannot cancel, 200 reloads the same
     * date so the row comes back from the server without its note, and 404 toasts the reason.
     */
    private Handler mShuoShuoDelHandler = new Handler(new Handler.Callback() {
        private ProgressDialog progressDialog;

        @Override

        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(mContext, "", "请稍后...", false,
                            true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    break;
                case 200:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    getXSJLThread = new GetXSJLThread(
                            tv_time.getText().toString());
                    getXSJLThread.start();
                    break;
                case 404:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Share flow. Message 0 shows a cancelable dialog whose cancel calls interrupt on the share
     * thread; 200 uses the URL that thread stored in mShareUrl to rebuild the share texts and open
     * the share panel; 404 toasts mErrMsg.
     */
    private Handler mGetShareUrlHandler = new Handler(new Handler.Callback() {
        private ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(mContext, "", "正在获取分享内容...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (getShareUrlTask != null) {
                                        getShareUrlTask.interrupt();
                                    }
                                }
                            });
                    break;
                case 200:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The texts set in initData carry a default link; only after a successful
                    // fetch does the trip's own URL replace it.
                    shareTargetUrl = mShareUrl;
                    shareWeiboText = shareMsgContext + "赶紧戳点进去看看:" + shareTargetUrl + ", @安全自由行";
                    setUMShareConfig(shareTitle, shareMsgContext,
                            new UMImage(mContext, R.drawable.ic_share_logo), shareTargetUrl,
                            shareWeiboText);
                    mUMController.openShare((Activity) mContext, false);
                    break;
                case 404:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * The latest load thread. A new GetXSJLThread reads this field in its field initializer, which
     * runs while it is being constructed and so before the assignment that stores the new thread
     * here; that is why "previous" is always the older thread.
     */
    private GetXSJLThread getXSJLThread;

    private GetShuoShuoTask getShuoShuoTask;
    /**
     * Written by each note-fetch thread. The copy that matters is the one the thread also puts
     * into its row map, which is what getView reads.
     */
    private TravelShuoShuo travelShuoShuo;
    private String shareTargetUrl;
    private String shareTitle;
    private String shareMsgContext;
    private String shareWeiboText;
    private String mShareUrl;
    private String mErrMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_records);
        // initData must run before initViews: the date text is built from mYear, mMonth and mDay,
        // and the action bar title from mObjectName.
        initData(savedInstanceState);
        initViews();
        // The "ShowInMap" extra is read before the first load so a click on any row already uses
        // the right mode; without the extra the flag stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ShowInMap")) {
            if (bundle.getBoolean("ShowInMap")) {
                isShowInMap = true;
            } else {
                isShowInMap = false;
            }
        }
        // The first load always uses today's date, as written into tv_time by initViews.
        getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
        getXSJLThread.start();

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // Another screen sets the static flag when notes change; reloading only then, and clearing
        // it afterwards, keeps an ordinary return from refetching the day.
        if (isNeedUpdate) {
            getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
            getXSJLThread.start();
            isNeedUpdate = false;
        }
        super.onResume();
    }

    /**
     * Sets up formats, today's date, the ids used by every request and the default share content;
     * called once from onCreate before any view is touched.
     */
    private void initData(Bundle savedInstanceState) {
        mContext = this;
        mUserPref = UserPref.getInstance();

        df = new DecimalFormat("#.#"); // 四舍五入

        df2 = new DecimalFormat("#.##"); // 四舍五入

        nf = NumberFormat.getNumberInstance(Locale.CHINA);

        nf.setMaximumFractionDigits(2);

        c = Calendar.getInstance(); // 获取日期

        mYear = c.get(Calendar.YEAR);

        // Calendar months are 0-based, so March reads as 2 and is stored as 3 to match the
        // yyyy-MM-dd text.
        mMonth = c.get(Calendar.MONTH) + 1;

        mDay = c.get(Calendar.DAY_OF_MONTH);

        mObjectList = new ObjectList();

        // After recreation the saved bundle supplies all four values, and each falls back to "" if
        // missing; a fresh start reads three from UserPref and the name from the "ObjectName"
        // extra.
        if (savedInstanceState != null) {
            mObjectName = savedInstanceState.getString("mObjectName", "");
            mObjectId = savedInstanceState.getString("mObjectId", "");
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mUserToken = savedInstanceState.getString("mUserToken", "");
        } else {
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mObjectId = mUserPref.getUserObjectid();
            mUserToken = mUserPref.getUserToken();
            mObjectName = getIntent().getStringExtra("ObjectName");
        }

        // Default share content used until a trip's own URL is fetched; the share handler rebuilds
        // the Weibo text from the same parts once a URL arrives.
        shareTargetUrl = "http://download.example";
        shareTitle = "分享我的行程";
        shareMsgContext = "我正在通过#安全自由行#分享我的行程信息。这一路，车车状况表现的非常好，啦啦啦！";
        shareWeiboText = shareMsgContext + "赶紧戳点进去看看:" + shareTargetUrl + ", @安全自由行";
        setUMShareConfig(shareTitle, shareMsgContext,
                new UMImage(mContext, R.drawable.ic_share_logo), shareTargetUrl, shareWeiboText);

    }

    // 保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in initData, which is what lets the screen keep its object
        // and login after being recreated.
        outState.putString("mUserAndPwd", mUserAndPwd);
        outState.putString("mObjectName", mObjectName);
        outState.putString("mObjectId", mObjectId);
        outState.putString("mUserToken", mUserToken);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
        tv_pjsd = (TextView) findViewById(R.id.tv_pjsd);
        tv_lc = (TextView) findViewById(R.id.tv_lc);
        tv_bglyh = (TextView) findViewById(R.id.tv_bglyh);
        tv_zyh = (TextView) findViewById(R.id.tv_zyh);

        lv_xcjl = (ListView) findViewById(R.id.lv_xcjl);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_loadprogress = (TextView) findViewById(R.id.tv_loadprogress);
        // 时间
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Zero-pads month and day so the text has the yyyy-MM-dd form that getNearTime and
        // addDayTime parse: month 3 and day 7 append "-03-07".
        StringBuilder time = new StringBuilder();
        time.append(mYear);
        if (mMonth < 10) {
            time.append("-0" + mMonth);
        } else {
            time.append("-" + mMonth);
        }
        if (mDay < 10) {
            time.append("-0" + mDay);
        } else {
            time.append("-" + mDay);
        }
        tv_time.setText(time.toString());
        // The two buttons and the date text route to onClick; the date text opens the picker.
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        tv_time.setOnClickListener(this);
    }

    /**
     * Replaces the bar's content with a custom layout stretched to the full bar and titled with
     * mObjectName, so the name must be known before this runs.
     */
    private void setupActionBar() {

        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.actionbar_right_refresh_layout, null);

        ((TextView) v.findViewById(R.id.ab_title))
                .setText("行程记录 - " + mObjectName);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        actionBar.setCustomView(v, layout);

    }

    /*
     * 比较开始时间和结束时间
     */

    private String bijiaotime(String stime, String etime) {
        // Returns the minutes from one "HH:mm" to another as text. An end hour below the start
        // hour is taken as the next day: 23:40 to 00:10 gives 30. Minutes borrow an hour: 08:50 to
        // 09:20 gives 70-50 = 20, and 08:10 to 10:40 gives 30 + 2*60 = 150. If either text does
        // not split into exactly two parts, as with "", the result is "0"; non-numeric parts throw
        // NumberFormatException, which the caller catches.
        String[] stimearray = stime.split(":");
        String[] etimearray = etime.split(":");
        int fenzhong = 0;
        if (etimearray.length == 2 && stimearray.length == 2) {
            int ehour = Integer.parseInt(etimearray[0]);
            int shour = Integer.parseInt(stimearray[0]);
            int emintor = Integer.parseInt(etimearray[1]);
            int smintor = Integer.parseInt(stimearray[1]);
            if (ehour < shour) {
                ehour = ehour + 24;
            }
            if (emintor >= smintor) {
                fenzhong = emintor - smintor;
                if (ehour > shour) {
                    fenzhong = fenzhong + (ehour - shour) * 60;
                }

            } else {

                fenzhong = (emintor + 60) - smintor;

                if ((ehour - 1) > shour) {
                    fenzhong = fenzhong + ((ehour - 1) - shour) * 60;
                }

            }
        }

        return "" + fenzhong;

    }

    /**
     * 日期+1
     *
     * @param time 时间
     * @return 返回时间
     */
    @SuppressLint("SimpleDateFormat")
    private String addDayTime(String time) {
        // Parses a yyyy-MM-dd text and moves one day forward, rolling into the next month or year
        // as Calendar does. If parsing fails the calendar still holds the current moment, so the
        // result is tomorrow's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(time);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        return sdf.format(calendar.getTime());
    }

    /**
     * Moves a yyyy-MM-dd text back (type 0) or forward (any other type) by the given days, with
     * Calendar handling month and year boundaries, so stepping back from the first of a month
     * gives the last day of the month before. A text that fails to parse is replaced by today.
     */
    private String getNearTime(String time, int day, int type) {
        String pattern = "yyyy-MM-dd";
        DateFormat fmt = new SimpleDateFormat(pattern);
        Date d = new Date();
        try {
            d = fmt.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        if (type == 0) {
            calendar.add(Calendar.DAY_OF_MONTH, -day);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, day);
        }
        Date d2 = calendar.getTime();
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        return sf.format(d2);
    }

    /**
     * The picker opens on today's date, not on the date shown, and picking a day after the
     * creation-time date only shows a toast.
     */
    @SuppressLint("SimpleDateFormat")
    private void showRQDialog() {

        Calendar cdar = Calendar.getInstance();

        int thisYear = cdar.get(Calendar.YEAR);

        int thisMonth = cdar.get(Calendar.MONTH);

        int thisDay = cdar.get(Calendar.DAY_OF_MONTH);

        // monthOfYear is 0-based, so month 2 and day 5 become "03" and "05". A future year or
        // month shows the toast and then falls out of the branches without loading; a future day
        // in the current month returns early.
        OnDateSetListener dateSetListener = new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String month;
                if ((monthOfYear + 1) > 9) {
                    month = (monthOfYear + 1) + "";
                } else {
                    month = "0" + (monthOfYear + 1);
                }
                String day;
                if ((dayOfMonth) > 9) {
                    day = (dayOfMonth) + "";
                } else {
                    day = "0" + (dayOfMonth);
                }
                if (year > mYear) {
                    Toast.makeText(mContext, "亲，别闹！我们不能穿越啊！", Toast.LENGTH_SHORT).show();
                } else if (year == mYear) {
                    if ((monthOfYear + 1) > mMonth) {
                        Toast.makeText(mContext, "亲，别闹！我们不能穿越啊！", Toast.LENGTH_SHORT).show();
                    } else if ((monthOfYear + 1) == mMonth) {
                        if (dayOfMonth > mDay) {
                            Toast.makeText(mContext, "亲，别闹！我们不能穿越啊！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tv_time.setText(year + "-" + month + "-" + day);
                        getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
                        getXSJLThread.start();
                    } else {
                        tv_time.setText(year + "-" + month + "-" + day);
                        getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
                        getXSJLThread.start();
                    }
                } else {
                    tv_time.setText(year + "-" + month + "-" + day);
                    getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
                    getXSJLThread.start();
                }
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                thisYear, thisMonth, thisDay);
        datePickerDialog.show();

    }

    /**
     * Every branch that changes the date writes it into tv_time first, because each new load
     * thread reads its date from there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn:
                finish();
                break;
            case R.id.ab_menu_right_btn:
                getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
                getXSJLThread.start();
                break;
            case R.id.tv_time:
                showRQDialog();
                break;
            case R.id.btn_left: // 前一天
                String lefttime = tv_time.getText().toString();
                tv_time.setText(getNearTime(lefttime, 1, 0));
                getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
                getXSJLThread.start();
                break;
            case R.id.btn_right: // 后一天
                // 限制跨天日期
                String righttime = tv_time.getText().toString();
                // The next-day step is refused only when the shown text equals today's zero-padded
                // parts, so any earlier date can step forward by one day; a text with fewer than
                // three parts skips the check.
                String[] time = righttime.split("-");
                if (time.length > 2) {
                    String month;
                    if (mMonth < 10) {
                        month = "0" + mMonth;
                    } else {
                        month = "" + mMonth;
                    }
                    String day;
                    if (mDay < 10) {
                        day = "0" + mDay;
                    } else {
                        day = "" + mDay;
                    }
                    if (time[0].equals(mYear + "") && time[1].equals(month)
                            && time[2].equals(day)) {
                        Toast.makeText(mContext, "亲，别闹！我们真的无法提供穿越服务啊",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                tv_time.setText(getNearTime(righttime, 1, 1));
                getXSJLThread = new GetXSJLThread(tv_time.getText().toString());
                getXSJLThread.start();
                break;
            default:
                break;

        }

    }

    /**
     * 行驶记录
     *
     * @ClassName XsjlBaseAdapter
     */
    private class XsjlBaseAdapter extends BaseAdapter {
        /**
         * Draws one trip per row from the maps built by GetXSJLThread, reading everything by key.
         * It trims the unit suffixes the loader appended, starts address and note threads for rows
         * that still lack them, and wires the row, note and two button clicks. getItem returns the
         * position itself, not the row map.
         */
        private Context mContext;

        private ArrayList<HashMap<String, Object>> mListItem;

        public XsjlBaseAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) {
            this.mContext = context;
            this.mListItem = listItem;
        }

        public final class XsjlViewHolder {
            public TextView tv_stime, tv_etime, tv_sadress, tv_eadress, tv_xclc,
                    tv_tldj, tv_xcyh, tv_xcbglyh;
            public TextView tv_xctitile;
            public TextView tv_xchs;
            public TextView tv_xcpjsd, tv_xcjl_item_overspeed_count,
                    tv_xcjl_item_decelerate_count, tv_xcjl_item_accelerate_count,
                    tv_xcjl_item_stopaccon_count;
            public RelativeLayout rl_xcjl_item_frame;
            public LinearLayout rl_rdb_travel_shuoshuo_frame;
            public TextView tv_rdb_travel_shuoshuo_into;
            public ProgressBar pb_shuoshuo_loading;
            public RelativeLayout rl_shuoshuo_content;
            public ExtendTextView tv_rdb_travel_shuoshuo_idea;
            public GridView gv_rdb_shuoshuo_photo_thumbnail;
            public GridView gv_rdb_shuoshuo_pois;
            public TextView tv_item_left_btn;
            public TextView tv_item_right_btn;

        }

        @Override
        public int getCount() {
            return mListItem.size();
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            XsjlViewHolder xsjlViewHolder = null;
            if (convertView == null) {
                xsjlViewHolder = new XsjlViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_travel_records, null);
                xsjlViewHolder.tv_stime = (TextView) convertView
                        .findViewById(R.id.tv_stime);
                xsjlViewHolder.tv_etime = (TextView) convertView
                        .findViewById(R.id.tv_etime);
                xsjlViewHolder.tv_sadress = (TextView) convertView
                        .findViewById(R.id.tv_sadress);
                xsjlViewHolder.tv_eadress = (TextView) convertView
                        .findViewById(R.id.tv_eadress);
                xsjlViewHolder.tv_xclc = (TextView) convertView
                        .findViewById(R.id.tv_xclc);
                xsjlViewHolder.tv_tldj = (TextView) convertView
                        .findViewById(R.id.tv_tldj);
                xsjlViewHolder.tv_xcyh = (TextView) convertView
                        .findViewById(R.id.tv_xcyh);
                xsjlViewHolder.tv_xcbglyh = (TextView) convertView
                        .findViewById(R.id.tv_xcbglyh);
                xsjlViewHolder.tv_xctitile = (TextView) convertView
                        .findViewById(R.id.tv_xctitile);
                xsjlViewHolder.tv_xchs = (TextView) convertView
                        .findViewById(R.id.tv_xchs);
                xsjlViewHolder.tv_xcpjsd = (TextView) convertView.findViewById(R.id.tv_xcpjsd);
                xsjlViewHolder.tv_xcjl_item_overspeed_count = (TextView) convertView
                        .findViewById(R.id.tv_xcjl_item_overspeed_count);
                xsjlViewHolder.tv_xcjl_item_decelerate_count = (TextView) convertView
                        .findViewById(R.id.tv_xcjl_item_decelerate_count);
                xsjlViewHolder.tv_xcjl_item_accelerate_count = (TextView) convertView
                        .findViewById(R.id.tv_xcjl_item_accelerate_count);
                xsjlViewHolder.tv_xcjl_item_stopaccon_count = (TextView) convertView
                        .findViewById(R.id.tv_xcjl_item_stopaccon_count);
                xsjlViewHolder.rl_xcjl_item_frame = (RelativeLayout) convertView
                        .findViewById(R.id.rl_xcjl_item_frame);

                // 行程说说相关视图
                xsjlViewHolder.rl_rdb_travel_shuoshuo_frame = (LinearLayout) convertView
                        .findViewById(R.id.rl_rdb_travel_shuoshuo_frame);

                xsjlViewHolder.pb_shuoshuo_loading = (ProgressBar) convertView
                        .findViewById(R.id.pb_shuoshuo_loading);

                xsjlViewHolder.rl_shuoshuo_content = (RelativeLayout) convertView
                        .findViewById(R.id.rl_shuoshuo_content);

                xsjlViewHolder.tv_rdb_travel_shuoshuo_idea = (ExtendTextView) convertView
                        .findViewById(R.id.tv_rdb_travel_shuoshuo_idea);

                xsjlViewHolder.tv_rdb_travel_shuoshuo_into = (TextView) convertView
                        .findViewById(R.id.tv_rdb_travel_shuoshuo_into);

                xsjlViewHolder.gv_rdb_shuoshuo_photo_thumbnail = (GridView) convertView
                        .findViewById(R.id.gv_rdb_shuoshuo_photo_thumbnail);

                xsjlViewHolder.gv_rdb_shuoshuo_pois = (GridView) convertView
                        .findViewById(R.id.gv_rdb_shuoshuo_pois);

                xsjlViewHolder.tv_item_left_btn = (TextView) convertView.findViewById(R.id.tv_item_left_btn);

                xsjlViewHolder.tv_item_right_btn = (TextView) convertView.findViewById(R.id.tv_item_right_btn);

                convertView.setTag(xsjlViewHolder);
            } else {
                xsjlViewHolder = (XsjlViewHolder) convertView.getTag();
            }
            // 把该item对应的数据添加到holder中
            final HashMap<String, Object> map = mListItem.get(position);
            // StartTime and StopTime already hold "HH:mm" or "", as cut by the loader, so they are
            // shown unchanged.
            xsjlViewHolder.tv_stime.setText(map.get("StartTime").toString());
            xsjlViewHolder.tv_etime.setText(map.get("StopTime").toString());

            if (map.get("Enabled").toString().equals("0")) {
                xsjlViewHolder.tv_xctitile.setText("行程正在进行");
                xsjlViewHolder.tv_xctitile.setTextColor(Color.RED);
            } else {
                xsjlViewHolder.tv_xctitile.setText("行程结束");
                xsjlViewHolder.tv_xctitile.setTextColor(Color.rgb(110, 110, 110));
            }
            // Each substring drops the suffix the loader appended: four characters of "Km/h"
            // ("25Km/h" shows "25"), one of "H" ("1:05H" shows "1:05") and two of "KM" ("12.5KM"
            // shows "12.5").
            xsjlViewHolder.tv_xcpjsd.setText(
                    map.get("TravelPJSD").toString().substring(0, map.get("TravelPJSD").toString().length() - 4));
            xsjlViewHolder.tv_xchs.setText(
                    map.get("useTime").toString().substring(0, map.get("useTime").toString().length() - 1));
            xsjlViewHolder.tv_xclc.setText(
                    map.get("TravelMileage").toString().substring(0, map.get("TravelMileage").toString().length() - 2));
            // The loader stores each row's gap on the row after it, so reading position + 1 shows
            // this row's own gap: the time between this trip's start and the next listed trip's
            // stop. The last row has no follower and shows the no-stop text.
            if (mListItem.size() > (position + 1)) {
                xsjlViewHolder.tv_tldj.setText(mListItem.get(position + 1).get("OneStopTime").toString());
            } else {
                xsjlViewHolder.tv_tldj.setText("无停留时间");
            }

            // The loader always puts a "TravelOil" value, so the "--" branch covers only maps
            // without it; the substring drops the trailing "L".
            if (map.get("TravelOil") != null) {
                xsjlViewHolder.tv_xcyh
                        .setText(map.get("TravelOil").toString().substring(0, map.get("TravelOil").toString().length() - 1));
            } else {
                xsjlViewHolder.tv_xcyh.setText("--");
            }
            // The seven characters cut are "L/100Km", so "12L/100Km" shows "12". The key is
            // missing only when the division in the loader threw, and the row then shows "--".
            if (map.get("TravelOilMbg") != null) {
                xsjlViewHolder.tv_xcbglyh.setText(
                        map.get("TravelOilMbg").toString().substring(0, map.get("TravelOilMbg").toString().length() - 7));
            } else {
                xsjlViewHolder.tv_xcbglyh.setText("--");
            }
            // A lookup starts only when the stored address is empty and both coordinates are
            // non-empty; unparsable coordinates leave 0,0 and are still looked up. Because the map
            // value stays empty until the thread writes it, every redraw of the row in the
            // meantime starts another lookup.
            if (map.get("StartLon") != null && map.get("StartLat") != null
                    && "".equals(map.get("StartAddress").toString())
                    && !"".equals(map.get("StartLat").toString()) && !"".equals(map.get("StartLon").toString())) {
                xsjlViewHolder.tv_sadress.setText("正在解析地址...");
                double lat = 0;
                double lon = 0;
                try {
                    lat = Double.parseDouble(map.get("StartLat").toString());
                    lon = Double.parseDouble(map.get("StartLon").toString());
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                getAddressInfo = new GetAddressInfo(lat, lon, position, 1, false);
                getAddressInfo.start();
            } else {
                xsjlViewHolder.tv_sadress.setText(map.get("StartAddress").toString());
            }
            // Unlike the start address, this test does not check the stop coordinates for null
            // first.
            if ("".equals(map.get("StopAddress").toString())
                    && !"".equals(map.get("StopLat").toString()) && !"".equals(map.get("StopLon").toString())) {
                xsjlViewHolder.tv_eadress.setText("正在解析地址...");
                // Reads the static list rather than the adapter's own, which is the same list
                // while no newer load has replaced it.
                if (mXsjlListItem.size() > position) {
                    if (mXsjlListItem.get(position).get("StopAddress").toString()
                            .equals("")) {
                        double lat = 0;
                        double lon = 0;
                        try {
                            lat = Double.parseDouble(map.get("StopLat").toString());
                            lon = Double.parseDouble(map.get("StopLon").toString());
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                        getAddressInfo = new GetAddressInfo(lat, lon, position, 2, false);
                        getAddressInfo.start();
                    }
                }
            } else {
                xsjlViewHolder.tv_eadress.setFocusable(false);
                xsjlViewHolder.tv_eadress.setText(map.get("StopAddress").toString());
            }
            xsjlViewHolder.tv_xcjl_item_overspeed_count
                    .setText(map.get("OverSpeed").toString());
            xsjlViewHolder.tv_xcjl_item_decelerate_count
                    .setText(map.get("Decelerate").toString());
            xsjlViewHolder.tv_xcjl_item_accelerate_count
                    .setText(map.get("Accelerate").toString());
            xsjlViewHolder.tv_xcjl_item_stopaccon_count.setText(
                    map.get("StopAcc").toString());

            // The row map travels as the tag, and the click handler reads the times from the tag
            // and the speed from the captured map, which are the same object.
            xsjlViewHolder.rl_xcjl_item_frame.setTag(map);
            xsjlViewHolder.rl_xcjl_item_frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();
                    // Drops "Km/h" the same way getView does, so the detail screen gets the number
                    // as shown in the row.
                    String pjsd = map.get("TravelPJSD").toString()
                            .substring(0, map.get("TravelPJSD").toString().length() - 4);
                    String stime = data.get("StartTime").toString();
                    String etime = data.get("StopTime").toString();
                    Intent intent;
                    // An Enabled of "1" opens the detail screen with the name and speed; any other
                    // value opens the track playback. Both receive isHuiFang, ObjectId and the
                    // trip's parcelable taken at the same position.
                    if (xsjlList.get(position).Enabled.equals("1")) {
                        intent = new Intent(mContext, TravelDetailActivity.class);// 行程重播
                        intent.putExtra("mObjectName", mObjectName);
                        intent.putExtra("avgSpeed", pjsd);
                    } else {
                        intent = new Intent(mContext, PlayBackTrackActivity.class);// 轨迹回放
                    }
                    intent.putExtra("isHuiFang", true);
                    intent.putExtra("ObjectId", mObjectId);
                    if (xsjlList != null) {
                        TravelRecordsInfoParecable xsjlInfoParecable = xsjlList
                                .get(position);
                        intent.putExtra("xsjlInfoParecable", xsjlInfoParecable);
                    }
                    // 处理开始时间
                    int sTime = 0;

                    // Start text is the shown date plus "_" and a zero-padded "HH:mm": "08:05"
                    // gives "date_08:05", with no seconds. An empty start gives "date_00:00:00"
                    // and leaves sTime at 0.
                    if (stime.equals("")) {

                        intent.putExtra("sTime", tv_time.getText().toString() + "_00:00:00");
                    } else {
                        String dStr = "00:00:00";
                        String[] dSstr = stime.split(":");
                        if (dSstr.length > 0) {
                            try {
                                sTime = Integer.parseInt(dSstr[0]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dSstr.length > 1) {
                            if (sTime < 10) {
                                dStr = "0" + sTime;
                            } else {
                                dStr = "" + sTime;
                            }
                            if (Integer.parseInt(dSstr[1]) < 10) {
                                dStr = dStr + ":0" + Integer.parseInt(dSstr[1]);
                            } else {
                                dStr = dStr + ":" + Integer.parseInt(dSstr[1]);
                            }
                        }
                        intent.putExtra("sTime", tv_time.getText().toString() + "_" + dStr);
                    }

                    if (etime.equals("")) {
                        // 没有结束时间时，按开始时间估算结束时间
                        if (sTime < 20) {
                            // With no end time the end is guessed from the start hour without zero
                            // padding: start hour 8 gives "_12:59:59", 3 gives "_7:59:59", 21
                            // gives "_22:59:59", and 23 gives "_23:59:59". An empty start counts
                            // as hour 0, giving "_4:59:59".
                            intent.putExtra("eTime", tv_time.getText().toString() + "_" + (sTime + 4) + ":59:59");
                        } else if (sTime > 19 && sTime < 23) {
                            intent.putExtra("eTime", tv_time.getText().toString() + "_" + (sTime + 1) + ":59:59");
                        } else {
                            intent.putExtra("eTime", tv_time.getText().toString() + "_23:59:59");
                        }

                    } else {
                        // An end hour below the start hour means the trip crossed midnight, so the
                        // date moves one day forward: start 23 and end 1 give the next day's
                        // "_01:xx". A text without a colon keeps "00:00:00".
                        String dStr = "00:00:00";
                        String[] dSstr = etime.split(":");
                        int eTime = 0;
                        String dayTime = tv_time.getText().toString();
                        if (dSstr.length > 1) {
                            try {

                                eTime = Integer.parseInt(dSstr[0]);
                                if (eTime < sTime) {
                                    dayTime = addDayTime(dayTime);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if (eTime < 10) {
                                dStr = "0" + Integer.parseInt(dSstr[0]);
                            } else {
                                dStr = "" + Integer.parseInt(dSstr[0]);
                            }
                            if (Integer.parseInt(dSstr[1]) < 10) {
                                dStr = dStr + ":0" + Integer.parseInt(dSstr[1]);
                            } else {
                                dStr = dStr + ":" + Integer.parseInt(dSstr[1]);
                            }
                        }
                        intent.putExtra("eTime", dayTime + "_" + dStr);
                    }
                    //判断为自由行时的行程（在地图上）
                    if (isShowInMap) {
                        // In map mode the caller receives the intent with all its extras but
                        // without "time"; otherwise the date is added and the chosen screen is
                        // opened.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        intent.putExtra("time", tv_time.getText().toString());
                        startActivity(intent);

                    }
                }
            });

            // The left button deletes the note after a confirmation when IncludeSay is "1";
            // otherwise it opens the note editor for this trip, but only when TravelID is
            // non-zero.
            xsjlViewHolder.tv_item_left_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.get("IncludeSay").equals("1")) { //已有说说,删除

                        new AlertDialog.Builder(mContext)
                                .setMessage("您确定要删除该说说？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                int travelId = (Integer) map.get("TravelID");
                                                delShuoShuoTask = new DelShuoShuoTask(
                                                        mUserToken, mObjectId, travelId);
                                                delShuoShuoTask.start();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create()
                                .show();
                    } else {// 有行程号，就可以创建说说喽
                        // The loader stores 0 when the trip came with an empty TravelID, and this
                        // check treats such a trip as not yet ended.
                        int travleId = (Integer) map.get("TravelID");
                        if (travleId != 0) {
                            Intent _intent = new Intent(mContext, ShuoShuoActivity.class);
                            _intent.putExtra("TravelID", travleId);
                            startActivity(_intent);
                        } else {
                            Toast.makeText(mContext, "该行程还未结束,暂不可创建说说", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Captured per row so each share button asks for its own trip's URL.
            final int travelId = (Integer) map.get("TravelID");
            xsjlViewHolder.tv_item_right_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShareUrlTask = new GetShareUrlTask(mObjectId, travelId);
                    getShareUrlTask.start();

                }
            });

            // The note frame appears only for IncludeSay "1"; other rows hide it. Rows are
            // recycled views, so every visibility set here must be set on both paths.
            if (map.get("IncludeSay").equals("1")) {

                xsjlViewHolder.rl_rdb_travel_shuoshuo_frame.setVisibility(View.VISIBLE);
                TravelShuoShuo travelShuoShuo = (TravelShuoShuo) map.get("TravelShuoShuo");

                // With the detail stored, the row shows the delete label and icon, the text, and
                // image and POI grids that are hidden when their lists are empty.
                if (travelShuoShuo != null) {// 获取到说说详情数据

                    xsjlViewHolder.tv_item_left_btn.setText("删除");
                    xsjlViewHolder.tv_item_left_btn.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_shuoshuo_del),
                            null, null, null);

                    xsjlViewHolder.tv_rdb_travel_shuoshuo_idea.setText(travelShuoShuo.getSay());

                    ArrayList<TravelShuoShuo.Img> imgList = travelShuoShuo.getImgs();

                    if (imgList.size() != 0) {
                        // The row position goes with the image adapter so that saved image paths
                        // are grouped under this row in imgBitmapData.
                        ImageAdapter imageAdapter = new ImageAdapter(position, imgList);
                        xsjlViewHolder.gv_rdb_shuoshuo_photo_thumbnail
                                .setAdapter(imageAdapter);
                        xsjlViewHolder.gv_rdb_shuoshuo_photo_thumbnail
                                .setVisibility(View.VISIBLE);
                    } else {
                        xsjlViewHolder.gv_rdb_shuoshuo_photo_thumbnail
                                .setVisibility(View.GONE);
                    }

                    ArrayList<POIInfo> poiList = travelShuoShuo.getPois();
                    if (poiList.size() != 0) {
                        POIAdapter poiAdapter = new POIAdapter(poiList);
                        xsjlViewHolder.gv_rdb_shuoshuo_pois.setAdapter(poiAdapter);
                        xsjlViewHolder.gv_rdb_shuoshuo_pois.setVisibility(View.VISIBLE);
                    } else {
                        xsjlViewHolder.gv_rdb_shuoshuo_pois.setVisibility(View.GONE);
                    }
                    xsjlViewHolder.pb_shuoshuo_loading.setVisibility(View.GONE);
                    xsjlViewHolder.rl_shuoshuo_content.setVisibility(View.VISIBLE);
                } else {
                    // Without the detail the spinner shows and a fetch starts; its message 200
                    // redraws the list, and this row then takes the branch above. Each redraw
                    // before then starts another fetch.
                    xsjlViewHolder.tv_item_left_btn.setVisibility(View.VISIBLE);
                    xsjlViewHolder.pb_shuoshuo_loading.setVisibility(View.VISIBLE);
                    xsjlViewHolder.rl_shuoshuo_content.setVisibility(View.GONE);

                    getShuoShuoTask = new GetShuoShuoTask(mUserToken, mObjectId, travelId, position);
                    getShuoShuoTask.start();

                }

                // The tag is null while the detail is missing, and a click then opens nothing.
                // imgBitmapData holds a row's paths only after all of its images were saved.
                xsjlViewHolder.rl_rdb_travel_shuoshuo_frame.setTag(travelShuoShuo);
                xsjlViewHolder.rl_rdb_travel_shuoshuo_frame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TravelShuoShuo travelShuoShuo = (TravelShuoShuo) v.getTag();
                        if (travelShuoShuo == null) {
                            return;
                        }
                        Intent _intent = new Intent(mContext, ShuoShuoActivity.class);
                        _intent.putExtra("imgPaths", imgBitmapData.get(position));
                        _intent.putExtra("travelShuoShuo", travelShuoShuo);
                        _intent.putExtra("poiImgBaseUrl", Network.PATH2 + "imgs/pois/");
                        _intent.putExtra("modify", true);
                        mContext.startActivity(_intent);

                    }
                });
            } else {
                xsjlViewHolder.rl_rdb_travel_shuoshuo_frame.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private class GetXSJLThread extends Thread {
        String time;
        // The load started before this one. This one waits for it to end, so that two loads never
        // fill the static list and sums at once.
        private Thread previous = getXSJLThread;

        /**
         * Only stores the date text; construction must happen before the field getXSJLThread is
         * overwritten, or "previous" would be this thread itself.
         */
        public GetXSJLThread(String time) {
            this.time = time;
        }

        @Override
        public void run() {
            try {
                // Joining waits until the older load has posted its final message, so message 12
                // of this load always follows message 13 or 14 of the previous one.
                if (previous != null) {
                    previous.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            previous = null;

            // Clears the summary and image bookkeeping on the main thread before the network call.
            mHandler.sendEmptyMessage(12);

            // A Result of "0" is the failure case, reported by message 14; any other value is
            // treated as success.
            Bundle bundle = ObjectList.getXsjl(mUserAndPwd, mObjectId, time);
            if (bundle.getString("Result").equals("0")) {
                reason = bundle.getString("Reason");
                mHandler.sendEmptyMessage(14);
            } else {

                // The new list is filled on this worker thread and only shown when message 13
                // arrives. The address and shuoshuo threads write into the list they started from.
                mXsjlListItem = new ArrayList<HashMap<String, Object>>();
                // 清零
                yh = 0;
                lc = 0;
                hs = 0;
                zyh = 0;
                jTime = null;
                // A missing "xsjlList" still leads to message 13 with an empty list, which shows
                // the no-record text.
                xsjlList = bundle.getParcelableArrayList("xsjlList");
                if (xsjlList != null) {
                    // Carries the gap computed on one row over to the next row, where it is stored
                    // as OneStopTime; the first row stores "" and the adapter never shows it.
                    String stopEvents = "";
                    for (int i = 0; i < xsjlList.size(); i++) {
                        TravelRecordsInfoParecable info = xsjlList.get(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // ////////////计算每个行程中的时间/////////////////////////
                        String stime = "";
                        // StartTime is split on a space and then on ":", and only a time with
                        // three parts gives "HH:mm": "... 08:05:30" becomes "08:05". str_stime
                        // then holds those time parts for the gap step; without a space it keeps
                        // one element and the gap is skipped.
                        String[] str_stime = info.StartTime.split(" ");
                        if (str_stime.length > 1) {
                            str_stime = str_stime[1].split(":");
                            if (str_stime.length > 2) {
                                stime = str_stime[0] + ":" + str_stime[1];
                            }
                        }
                        // Only a following trip gives a gap, taken from that trip's StopTime; the
                        // last trip leaves jTime null.
                        if ((i + 1) < xsjlList.size()) {
                            String[] str_jtime = xsjlList.get(i + 1).StopTime.split(" ");
                            if (str_jtime.length > 1) {
                                str_jtime = str_jtime[1].split(":");
                                if (str_jtime.length > 2) {
                                    jTime = str_jtime;

                                } else {
                                    jTime = null;
                                }
                            } else {
                                jTime = null;
                            }
                        } else {
                            jTime = null;
                        }
                        map.put("StartTime", stime);
                        String[] str_etime = info.StopTime.split(" ");
                        String etime = "";
                        if (str_etime.length > 1) {
                            str_etime = str_etime[1].split(":");
                            if (str_etime.length > 2) {
                                etime = str_etime[0] + ":" + str_etime[1];
                            }
                        }
                        // 计算时间开始
                        String useTime;
                        // Minutes become "h:mmH": 65 gives "1:05H", 125 gives "2:05H" and 0 gives
                        // "0:00H"; a minute value that fails to parse stores "00:00H" and adds
                        // nothing to hs.
                        int usefengzhong = 0;
                        try {
                            usefengzhong = Integer.parseInt(bijiaotime(stime, etime));
                            hs = hs + usefengzhong;
                            if (usefengzhong / 60.0 == 0) {
                                useTime = (usefengzhong / 60) + ":" + "00H";
                            } else if (usefengzhong / 60.0 > 0) {
                                useTime = (usefengzhong / 60) + ":"
                                        + (usefengzhong % 60 > 9 ? (usefengzhong) % 60
                                        : "0" + (usefengzhong % 60)) + "H";
                            } else {
                                useTime = "0:" + usefengzhong % 60 + "H";
                            }
                            map.put("useTime", useTime);
                        } catch (NumberFormatException e3) {
                            e3.printStackTrace();
                            useTime = "00:00H";
                            map.put("useTime", "00:00H");
                        }

                        // The gap is this trip's start minus the next trip's stop, in whole hours
                        // and minutes, and a negative minute part borrows an hour: start 10:05 and
                        // stop 08:50 give hour 2, min -45, so 1 hour 15 minutes. Hour 1 with min
                        // -45 gives 15 minutes, and any gap of zero or below gives the no-stop
                        // text.
                        if (jTime != null && str_stime != null) {
                            String otime = "";// 用于接收计算出来的时间
                            if (jTime.length > 1 && str_stime.length > 1) {
                                // 后面的一行时间减去前面的
                                try {
                                    int hour = Integer.parseInt(str_stime[0]) - Integer.parseInt(jTime[0]);
                                    int min = Integer.parseInt(str_stime[1]) - Integer.parseInt(jTime[1]);
                                    if (min > 0) {
                                        if (hour > 0) {
                                            otime = "停留" + hour + "小时" + min + "分钟";
                                        } else if (hour == 0) {
                                            otime = "停留" + min + "分钟";
                                        } else {
                                            otime = "无停留时间";
                                        }
                                    } else if (min == 0) {
                                        if (hour > 0) {
                                            otime = "停留" + hour + "小时";
                                        } else {
                                            otime = "无停留时间";
                                        }
                                    } else {
                                        if (hour > 1) {
                                            otime = "停留" + (hour - 1) + "小时" + (min + 60) + "分钟";
                                        } else if (hour == 1) {
                                            otime = "停留" + (min + 60) + "分钟";
                                        } else {
                                            otime = "无停留时间";
                                        }

                                    }
                                } catch (NumberFormatException e) {
                                    jTime = null;
                                    e.printStackTrace();
                                }
                            }
                            // The row takes the gap held over from the previous row, and this
                            // row's gap is held for the next.
                            map.put("OneStopTime", stopEvents);
                            stopEvents = otime;
                            jTime = null;
                        } else {
                            // Reached by the last row and by rows whose times lacked parts: a gap
                            // held over is stored once and cleared, otherwise the no-stop text is
                            // stored.
                            if (!"".equals(stopEvents)) {
                                map.put("OneStopTime", stopEvents);
                                stopEvents = ("");
                            } else {
                                map.put("OneStopTime", "无停留时间");
                            }
                            jTime = null;
                        }
                        // 是否完成

                        map.put("Enabled", info.Enabled);
                        // 结束时间
                        map.put("StopTime", etime);
                        // 开始地点
                        map.put("StartAddress", info.StartAddress);
                        // 结束地点
                        map.put("StopAddress", info.StopAddress);
                        map.put("StopLon", info.StopLon);
                        map.put("StopLat", info.StopLat);
                        map.put("StartLon", info.StartLon);
                        map.put("StartLat", info.StartLat);
                        float oil = 0;
                        try {
                            oil = Float.parseFloat(info.TravelOil) / 1000;
                        } catch (NumberFormatException e2) {
                            e2.printStackTrace();
                        }
                        // 油耗
                        if (oil != 0) {
                            // Raw TravelOil divided by 1000 with one decimal: "1500" gives "1.5L";
                            // zero or unparsable text gives "0L".
                            map.put("TravelOil", df.format(oil) + "L");
                        } else {
                            map.put("TravelOil", 0 + "L");
                        }

                        // 计算公里数
                        float mg = 0;
                        // Mileage is divided by 1000 like oil, and the speed is that over the
                        // trip's hours: 12500 over 30 minutes gives 12.5 / 0.5 = 25, stored as
                        // "25Km/h". Zero minutes leaves the speed at 0.
                        try {
                            mg = Float.parseFloat(info.TravelMileage) / 1000;
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                        // 计算平均速度
                        float pjSpeed = 0;
                        float xiaoshi = (float) (usefengzhong / 60.0);
                        if (xiaoshi != 0) {
                            pjSpeed = mg / xiaoshi;
                        }
                        double d = pjSpeed;
                        map.put("TravelPJSD", df.format(d) + "Km/h");
                        // 补充里程
                        map.put("TravelMileage", df.format(mg) + "KM");
                        // Totals: oil is parsed with nf and divided by 1000, yh adds it rounded to
                        // two decimals (1.2345 adds 1.23) and zyh adds it unrounded; lc adds the
                        // raw mileage.
                        try {
                            try {
                                Number number;
                                number = nf.parse(info.TravelOil);
                                float value = number.floatValue();
                                value = (value / 1000);
                                yh = yh + (Math.round(value * 100)) / 100f;
                                zyh = zyh + value;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            try {
                                lc = lc + Float.parseFloat(info.TravelMileage); // 补充里程
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // The per-row rate uses raw oil over raw mileage times 100: 1500 and
                            // 12500 give "12L/100Km". Zero mileage stores "0L/100Km", and an
                            // unparsable mileage throws here into the outer catch, which stores
                            // the same text.
                            if (Float.parseFloat(info.TravelMileage) > 0) {
                                try {
                                    map.put("TravelOilMbg",
                                            df2.format(
                                                    (Float.parseFloat(info.TravelOil)
                                                            / Float.parseFloat(info.TravelMileage)) * 100)
                                                    + "L/100Km");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                map.put("TravelOilMbg", "0L/100Km");
                            }
                        } catch (NumberFormatException e) {
                            map.put("TravelOilMbg", "0L/100Km");
                            e.printStackTrace();
                        }

                        // An empty TravelID becomes 0, which the left button reads as an
                        // unfinished trip.
                        int travelID = 0;
                        if (!info.TravelID.equals("")) {

                            travelID = Integer.parseInt(info.TravelID);
                        }
                        map.put("OverSpeed", info.OverSpeed);
                        map.put("Accelerate", info.Celerate);
                        map.put("Decelerate", info.Decelerate);
                        map.put("StopAcc", info.StopACC);
                        map.put("TravelID", travelID);
                        map.put("IncludeSay", info.IncludeSay);

                        mXsjlListItem.add(map);
                    }
                }
                // Sent after every row is in the list, so the main thread builds the adapter only
                // from a finished list.
                mHandler.sendEmptyMessage(13);
            }
        }
    }

    // flag为1代表查询起始地址，其他代表结束地址
    private class GetAddressInfo extends Thread {
        /**
         * Looks up an address for one coordinate pair on its own thread. Flag 1 writes
         * StartAddress and any other flag writes StopAddress, in the row at the given position.
         * Success posts message 0 so the list redraws with the stored address, and an empty result
         * posts message 1 with the failure text.
         */
        double lat, lon;
        int position;
        int flag;
        boolean isShowDialog;
        // The rows shown when the lookup starts; a reload meanwhile doesn't get this row's address.
        ArrayList<HashMap<String, Object>> items = adapter.mListItem;

        public GetAddressInfo(double lat, double lon, int position, int flag,
                              boolean isShowDialog) {
            this.lat = lat;
            this.lon = lon;
            this.position = position;
            this.flag = flag;
            this.isShowDialog = isShowDialog;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            Looper.prepare();
            if (isShowDialog) {
                handler.sendEmptyMessage(2);
            }
            // Longitude is passed first here, while the constructor takes latitude first.
            String pos = GetAdressFromLatLon.getAdressFromLonLat(lon, lat);

            if (!pos.equals("")) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                msg.what = 0;
                bundle.putString("POS", pos);
                msg.setData(bundle);
                // 修改值
                if (flag == 1) {
                    // Writes only when the static list is still non-null and the captured list
                    // still has the position; a load that failed meanwhile has nulled the static
                    // list, and the write is skipped.
                    if (mXsjlListItem != null && items.size() > position) {
                        items.get(position).put("StartAddress", pos);
                    }
                } else {
                    if (mXsjlListItem != null && items.size() > position) {
                        items.get(position).put("StopAddress", pos);
                    }
                }
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                String str = "加载失败";
                msg.what = 1;
                bundle.putString("POS", str);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Deletes the note of one trip. A null bundle is reported as a network failure, an int Result
     * of 1 triggers a reload of the shown date, and any other Result passes the server's reason to
     * the toast.
     */
    private class DelShuoShuoTask extends Thread {

        private String userToken;
        private String objectId;
        private int travelId;


        public DelShuoShuoTask(String userToken, String objectId, int travelId) {
            this.userToken = userToken;
            this.objectId = objectId;
            this.travelId = travelId;
        }

        @Override
        public void run() {
            // Message 0 goes out before the blocking call, so the dialog is up while the request
            // runs.
            mShuoShuoDelHandler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.detShuoShuoPost(userToken, objectId, travelId);
            if (bundle == null) {
                mErrMsg = "Oops...网络不给力啊!";
                mShuoShuoDelHandler.sendEmptyMessage(404);
            } else {
                if (bundle.getInt("Result") == 1) {
                    mShuoShuoDelHandler.sendEmptyMessage(200);
                } else {
                    mErrMsg = bundle.getString("Reason");
                    mShuoShuoDelHandler.sendEmptyMessage(404);
                }
            }
        }
    }

    /**
     * Fetches a share URL for one trip and hands it to the main thread through mShareUrl before
     * message 200; a null bundle or a Result other than 1 sets mErrMsg and posts 404.
     */
    private class GetShareUrlTask extends Thread {

        private String objectId;
        private int travelId;

        public GetShareUrlTask(String objectId, int travelId) {
            this.objectId = objectId;
            this.travelId = travelId;
        }

        @Override
        public void run() {
            mGetShareUrlHandler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.getShareUrl(objectId, travelId);
            if (bundle == null) {
                mErrMsg = "获取分享内容失败, 请检查网络设置!";
                mGetShareUrlHandler.sendEmptyMessage(404);
            } else {
                if (bundle.getInt("Result") == 1) {
                    mShareUrl = bundle.getString("url");
                    mGetShareUrlHandler.sendEmptyMessage(200);
                } else {
                    mErrMsg = bundle.getString("Reason");
                    mGetShareUrlHandler.sendEmptyMessage(404);
                }

            }
        }
    }

    /**
     * Fetches one trip's note detail and stores it under "TravelShuoShuo" in the row it was
     * started for, then posts 200 so getView shows it. A null bundle or a Result other than 1
     * posts 404 with mErrMsg set.
     */
    private class GetShuoShuoTask extends Thread {

        private String userToken;
        private String objectId;
        private int travelId;
        private int position;
        // The rows shown when the fetch starts, as in GetAddressInfo.
        private ArrayList<HashMap<String, Object>> items = adapter.mListItem;

        private GetShuoShuoTask(String userToken, String objectId, int travelId, int mPosition) {
            this.userToken = userToken;
            this.objectId = objectId;
            this.travelId = travelId;
            this.position = mPosition;
        }

        @Override
        public void run() {
            mShuoShuoHandler.sendEmptyMessage(0);
            Bundle bundle = ObjectList.getShuoShuoForSingleTravel(userToken, objectId, travelId);
            if (bundle == null) {
                mErrMsg = "Oops...网络不给力啊!";
                mShuoShuoHandler.sendEmptyMessage(404);
            } else {
                if (bundle.getInt("Result") == 1) {
                    // Result is read as an int here, while the day load reads its Result as a
                    // string.
                    travelShuoShuo = (TravelShuoShuo) bundle.getSerializable("Entity");

                    // Same guard as the address lookup: the write happens only while the static
                    // list is non-null and the captured list still has the position.
                    if (mXsjlListItem != null && items.size() > position) {
                        items.get(position).put("TravelShuoShuo", travelShuoShuo);
                    }
                    mShuoShuoHandler.sendEmptyMessage(200);
                } else {
                    mErrMsg = bundle.getString("Reason");
                    mShuoShuoHandler.sendEmptyMessage(404);
                }
            }

        }
    }

    /**
     * Pairs with the MobclickAgent.onResume call in onResume, so each visible period is reported
     * as one session.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Grid adapter for one row's note images; childPosition is that row's position and groups the
     * saved files under the row.
     */
    class ImageAdapter extends BaseAdapter {

        private ArrayList<TravelShuoShuo.Img> imgList;
        private int childPosition;

        public ImageAdapter(int position, ArrayList<TravelShuoShuo.Img> imgList) {
            this.imgList = imgList;
            this.childPosition = position;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position).getData();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int curPos, View convertView, ViewGroup parent) {
            View view = convertView;
            final ImgViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ImgViewHolder();
                holder.imageView = (RoundImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ImgViewHolder) view.getTag();
            }
            // The Img is set as the image view's tag before loading starts, and the load
            // listener's view is this same image view, so the tag read on completion is the Img
            // for this request.
            holder.imageView.setTag(imgList.get(curPos));
            imageLoader.displayImage(imgList.get(curPos).getData(),
                    holder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                            TravelShuoShuo.Img _data = (TravelShuoShuo.Img) view.getTag();
                            // imgPathList is cleared on reload with imgBitmapData. Each image URI
                            // is therefore saved at most once per load.
                            if (imgPathList == null) {
                                // saveBitmapRefrence gets imgList.size() so it knows when all of
                                // this row's images have been recorded; each URI is added to
                                // imgPathList so a redraw of the grid does not record it twice.
                                imgPathList = new ArrayList<>();
                                imgPathList.add(imageUri);
                                saveBitmapRefrence(childPosition, loadedImage, _data.getData(), _data.getFormat(), imgList.size());
                            } else {
                                if (!imgPathList.contains(imageUri)) {
                                    saveBitmapRefrence(childPosition, loadedImage, _data.getData(), _data.getFormat(), imgList.size());
                                    imgPathList.add(imageUri);
                                }

                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Progress in percent: 512 of 2048 bytes gives 25.
                            holder.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    }
            );

            return view;
        }
    }

    static class ImgViewHolder {

        RoundImageView imageView;
        ProgressBar progressBar;

    }

    /**
     * Scratch reference to the batch being filled in saveBitmapRefrence; it points at the list
     * stored in pendingBitmaps.
     */
    private ArrayList<String> imgBitmaps = new ArrayList<>();

    /**
     * Row position to the paths of all that row's saved images, filled only once every image of
     * the row has been recorded; the note frame click passes the entry for its row.
     */
    private HashMap<Integer, ArrayList<String>> imgBitmapData = new HashMap<>();

    /**
     * Row position to the paths recorded so far for a row whose images are still loading.
     */
    private HashMap<Integer, ArrayList<String>> pendingBitmaps = new HashMap<>();

    private int size = 0;

    /**
     * Image URIs already recorded in this load; null until the first image completes, and reset to
     * null by message 12.
     */
    private ArrayList<String> imgPathList;

    /**
     * 保存图片到本地
     */
    public void saveBitmapRefrence(int curPos, Bitmap bitmap, String imgUrl, String imgFormat, int imgListSize) {

        // Without mounted external storage nothing is written or recorded, so that row never
        // reaches its full count and never gets an imgBitmapData entry.
        if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, "sdcard不存在！", Toast.LENGTH_SHORT).show();
        } else {
            // 获取SD卡路径
            String filePath = Environment.getExternalStorageDirectory() + "/"
                    + getResources().getString(com.rockerhieu.emojicon.R.string.app_name) + "/cache/";

            // The file name is the MD5 of the image URL plus "_s." and the format, so the same URL
            // always maps to the same file, and an existing file is not written again.
            String imgFileName = CryptoUtils.MD5Encode(imgUrl);

            String imgFilePath = filePath + imgFileName + "_s." + imgFormat;

            if (!new File(imgFilePath).exists()) {
                // 判断路径是否存在
                final File fileP = new File(filePath);
                // mkdirs creates the whole cache path, including the app folder, on first use.
                if (!fileP.exists()) {
                    fileP.mkdirs();
                }

                // 先得到保存格式
                if (imgFormat.endsWith("jpg")) {
                    // Only a format ending in "png" is saved as PNG; "jpg" and every other value
                    // are saved as JPEG, at quality 100.
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else if (imgFormat.endsWith("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                } else {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                }

                // 保存图片到SD卡中
                File tmpfile = new File(imgFilePath);
                // A failed write is toasted, but the path is still recorded below, so a row's list
                // can name a file that does not exist.
                try {
                    FileOutputStream fos = new FileOutputStream(tmpfile);
                    if (bitmap.compress(compressFormat, 100, fos)) {
                        fos.flush();
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, e + "找不到路径", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, e + "文件保存失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Each row collects its own batch in pendingBitmaps. It is filed under the row's curPos
            // once size reaches imgListSize.
            imgBitmaps = pendingBitmaps.get(curPos);
            // The batch for this row is created on its first image; each row has its own batch, so
            // rows whose images load at the same time do not mix their paths.
            if (imgBitmaps == null) {
                imgBitmaps = new ArrayList<>();
                pendingBitmaps.put(curPos, imgBitmaps);
            }
            imgBitmaps.add(imgFilePath);
            size = imgBitmaps.size();
            // When the count matches the row's image total the batch moves to imgBitmapData: a row
            // of 3 images is filed on the third recorded path and dropped from pendingBitmaps.
            if (size == imgListSize) {
                imgBitmapData.put(curPos, imgBitmaps);
                pendingBitmaps.remove(curPos);
                imgBitmaps = new ArrayList<>();
                size = 0;
            }
        }
    }

    /**
     * Shows a note's points of interest as a name and an icon in a grid; getItem returns the
     * POIInfo itself.
     */
    class POIAdapter extends BaseAdapter {
        ArrayList<POIInfo> poiList;
        Resources res;

        public POIAdapter(ArrayList<POIInfo> poiList) {
            this.poiList = poiList;
        }

        @Override
        public int getCount() {
            return poiList.size();
        }

        @Override
        public Object getItem(int pos) {
            return poiList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            POIViewHolder pViewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_view_rdb_shuoshuo_pois, null);
                pViewHolder = new POIViewHolder();

                pViewHolder.ivPoiIcon = (AsyncImageView) convertView.findViewById(R.id.iv_rdb_shuoshuo_poi_icon);
                pViewHolder.tvPoiName = (TextView) convertView.findViewById(R.id.tv_rdb_shuoshuo_poi_name);

                convertView.setTag(pViewHolder);
            } else {
                pViewHolder = (POIViewHolder) convertView.getTag();
            }

            pViewHolder.tvPoiName.setText(poiList.get(pos).getName());
            // The icon URL is the base Network.PATH2 + "imgs/pois/" plus the point's tag and
            // ".png", the same base the note frame passes on to the editor as poiImgBaseUrl.
            pViewHolder.ivPoiIcon.setImage(Network.PATH2 + "imgs/pois/" + poiList.get(pos).getTag() + ".png",
                    R.drawable.img_holder, new RoundedRectangleBitmapDisplayer(0));

            return convertView;
        }

    }

    static class POIViewHolder {
        AsyncImageView ivPoiIcon;
        TextView tvPoiName;
    }

}
