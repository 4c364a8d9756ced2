/*
 * Shows one vehicle's condition: four gauge pointers (speed, engine speed, fuel, water
 * temperature) that swing by rotation animations, plus text fields and car-picture overlays for
 * doors, lights and windows. loadData starts a GetVOCInfo worker thread, which fetches the data
 * through ObjectList, stores the VOC object and four parsed numbers in activity fields, then posts
 * message codes to mHandler. The handler runs on the main thread and shows the refresh spinner,
 * then either fills the views or toasts the failure reason and zeroes the dashboard. The
 * *AlreadyAngled fields carry each pointer's last angle from one animation to the next. The day or
 * night theme comes from ThemePref before the layout is inflated, and toggling it restarts the
 * activity.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.bean.VOC;
import net.prilalio.posonline4s.pref.ThemePref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.MyToast;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 车况
 */
public class CarConditionActivity extends BaseSlideBackActivity implements View.OnClickListener, OnRefreshListener {
    private Context mContext;
    private ThemePref mThemePref = ThemePref.getInstance();

    private PullToRefreshLayout mPullToRefreshLayout;
    private MyToast mToast;

    /**
     * Credential string passed with the object id to ObjectList.GetVOCOBDinfo; it is read from
     * UserPref on a fresh start and from the saved bundle on recreation.
     */
    private String mUserAndPwd;
    private UserPref mUserPref;
    private GetVOCInfo getVOCInfo;
    private String mObjectId;// 车辆object id
    private ObjectInfo mObjectInfo;
    private VOC mVOC;
    private int mCurThemeId;
    /**
     * 0 selects the night theme and any other value the day theme; the theme button flips it
     * between 0 and 1.
     */
    private int selectTheme;
    private TextView mTitle;

    private ImageView mCarSpeedPointer;// 车速指针
    /**
     * Target angle in degrees from the last updateDashboard call, truncated to int; the other
     * *PointerAngle fields work the same way for their gauges.
     */
    private int mCarSpeedPointerAngle;
    private ImageView mRPMPointer;// 转速指针
    private int mRPMPointerAngle;
    private ImageView mOilPointer;// 油量指针
    private int mOilPointerAngle;
    private ImageView mWaterPointer;// 水温指针
    private int mWaterPointerAngle;

    private TextView mLastDiagnoseInfo;
    private TextView mLastRecvTime;
    private TextView mAccStatus;
    private TextView mVoltage;
    private TextView mTotalMileage;
    private TextView mTotalOil;
    private TextView mAvgOil;
    private TextView mEnduranceMileage;
    private TextView mCarDoor;
    private TextView mCarWindow;
    private TextView mCarGears;
    private TextView mCarLight;

    private Animation mCarSpeedAnim;
    private Animation mRPMAnim;
    private Animation mOilAnim;
    private Animation mWaterAnim;

    /**
     * Used as the Y pivot fraction, while the X pivot is hard-coded to 0.5, so every pointer
     * rotates about the centre of its own image.
     */
    private float pivotValue = 0.5f;
    /**
     * Base offsets added to the gauge angles. toDegrees feeds both the speed and RPM formulas,
     * while toDegrees1 to toDegrees3 are only used by the initial animations. All are 0, so the
     * start-up animations rotate from 0 to 0 and leave the pointers at rest.
     */
    private float toDegrees = 0f;
    private float toDegrees1 = 0f;
    private float toDegrees2 = 0f;
    private float toDegrees3 = 0f;

    /**
     * Angle each pointer was last left at. Each new RotateAnimation starts from here, so a pointer
     * swings from where it stands instead of snapping back to 0 first.
     */
    private float mCarSpeedAlreadyAngled = 0f;//车速已经转动的角度
    private float mRPMAlreadyAngled = 0f;//转速已经转动的角度
    private float mOilAlreadyAngled = 0f;//油量已经转动的角度
    private float mWaterAleadyAngled = 0f;//水温已经转动的角度

    /**
     * Written by the worker thread before it posts message 4 or 5, and read by the handler on the
     * main thread once that message arrives.
     */
    private String mReason = "";
    private float mCarSpeed = 0f;
    private float mRPM = 0f;
    private float mWaterTemp = 0f;
    private float mOil = 0f;

    /**
     * Created during construction on the main thread, so it uses that thread's looper and the view
     * updates below run there. Code 1 shows the spinner, 5 means the fetch succeeded and 4 means
     * it failed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mPullToRefreshLayout.setRefreshing(true);
                    break;
                case 5:
                    mPullToRefreshLayout.setRefreshComplete();
                    updateViews();
                    break;
                case 4:
                    mPullToRefreshLayout.setRefreshComplete();
                    mToast.toastMsg(mReason);
                    // On failure, speed, rpm and fuel drop to 0, and water temperature is clamped
                    // up to MinWaterTemp inside updateDashboard.
                    updateDashboard(0, 0, 0, 0);
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Only STATE_OPEN is compared here, against the door, light and window strings from VOC.
     */
    private String STATE_NOSUPPORT = "不支持";
    private String STATE_OPEN = "开";
    private String STATE_CLOSE = "关";
    /**
     * Clamp range for the water gauge; the lower bound is also the value used when the temperature
     * can't be parsed.
     */
    private int MinWaterTemp = 26;
    private int MaxWaterTemp = 134;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the theme index comes from the saved bundle. Otherwise it comes from the
        // preference, which defaults to 0 (night).
        if (savedInstanceState != null) {
            selectTheme = savedInstanceState.getInt("selectTheme");
        } else {
            selectTheme = ThemePref.getInstance().getSelectCarConditionTheme(0);
        }

        if (selectTheme == 0) {
            mCurThemeId = R.style.CarCondition_Theme_Night;
        } else {
            mCurThemeId = R.style.CarCondition_Theme_Day;
        }
        // setTheme must run before setContentView so the inflated views resolve their attributes
        // from the chosen theme.
        setTheme(mCurThemeId);
        setContentView(R.layout.activity_car_condition);

        // Order matters here. loadData needs the object id and credentials from initData, and the
        // handler it triggers touches views that initViews must already have found.
        initData(savedInstanceState);

        initViews();// 初始化views

        loadData();
    }

    /**
     * 初始化数据
     */
    private void initData(Bundle savedInstanceState) {
        mContext = this;
        mToast = MyToast.getInstance(mContext);
        mUserPref = UserPref.getInstance();
        // Restoring from the bundle keeps the same vehicle and object info after the system
        // recreates the activity. Missing strings default to "".
        if (savedInstanceState != null) {
            mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
            mObjectId = savedInstanceState.getString("mObjectId", "");
            mObjectInfo = (ObjectInfo) savedInstanceState.getSerializable("mObjectInfo");
        } else {
            mUserAndPwd = mUserPref.getUserNameAndPassword();
            mObjectId = mUserPref.getUserObjectid();
            mObjectInfo = (ObjectInfo) getIntent().getSerializableExtra("mObjectInfo");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("themeId", mCurThemeId);
        outState.putString("mUserAndPwd", mUserAndPwd);
        outState.putString("mObjectId", mObjectId);
        outState.putSerializable("mObjectInfo", mObjectInfo);
        outState.putInt("selectTheme", selectTheme);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setupActionBar();

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Every child is pullable, so a pull on any part of the screen calls onRefreshStarted.
        ActionBarPullToRefresh.from(this).listener(this).allChildrenArePullable().setup(mPullToRefreshLayout);
        mLastDiagnoseInfo = (TextView) findViewById(R.id.last_diagnose_info);
        mLastRecvTime = (TextView) findViewById(R.id.last_recv_time);
        mAccStatus = (TextView) findViewById(R.id.tv_acc_status);
        mVoltage = (TextView) findViewById(R.id.tv_voltage_val);
        mTotalMileage = (TextView) findViewById(R.id.tv_total_mileage);
        mTotalOil = (TextView) findViewById(R.id.tv_total_oil);
        mAvgOil = (TextView) findViewById(R.id.tv_avg_oil);
        mEnduranceMileage = (TextView) findViewById(R.id.tv_endurance_mileage);
        mCarDoor = (TextView) findViewById(R.id.tv_car_door);
        mCarWindow = (TextView) findViewById(R.id.tv_car_window);
        mCarGears = (TextView) findViewById(R.id.tv_car_gears);
        mCarLight = (TextView) findViewById(R.id.tv_car_light);

        mCarSpeedPointer = (ImageView) findViewById(R.id.iv_car_speed_pointer);
        mRPMPointer = (ImageView) findViewById(R.id.iv_rpm_pointer);
        mOilPointer = (ImageView) findViewById(R.id.iv_oil_pointer);
        mWaterPointer = (ImageView) findViewById(R.id.iv_water_pointer);

        // Must come after the four pointer views are found, because each init method attaches its
        // animation to one of them.
        initAnims();
    }

    /**
     * 设置actionbar
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Custom title bar view that replaces the default home display; the right button gets its
        // label here.
        View v = layoutInflater.inflate(R.layout.actionbar_simple_layout, null);
        mTitle = (TextView) v.findViewById(R.id.ab_title);
        mTitle.setText("车况");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("历史故障");
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    private void initAnims() {
        initSpeedAnim();
        initRPMAnim();
        initOilAnim();
        initWaterAnim();
    }

    private void initSpeedAnim() {
        // Rotates from the stored angle to the base offset. setFillAfter keeps the pointer at its
        // end angle, and adding the offset records that position for the next update.
        mCarSpeedAnim = new RotateAnimation(mCarSpeedAlreadyAngled, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotValue);
        mCarSpeedAnim.setDuration(1500);
        mCarSpeedPointer.setAnimation(mCarSpeedAnim);
        mCarSpeedAnim.startNow();
        mCarSpeedAnim.setFillAfter(true);
        mCarSpeedAlreadyAngled += toDegrees;

    }

    private void initRPMAnim() {
        mRPMAnim = new RotateAnimation(mRPMAlreadyAngled, toDegrees1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotValue);
        mRPMAnim.setDuration(1500);
        mRPMPointer.setAnimation(mRPMAnim);
        mRPMAnim.startNow();
        mRPMAnim.setFillAfter(true);
        mRPMAlreadyAngled += toDegrees1;
    }

    private void initOilAnim() {
        mOilAnim = new RotateAnimation(mOilAlreadyAngled, toDegrees2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotValue);
        mOilAnim.setDuration(1500);
        mOilPointer.setAnimation(mOilAnim);
        mOilAnim.startNow();
        mOilAnim.setFillAfter(true);
        mOilAlreadyAngled += toDegrees2;
    }

    private void initWaterAnim() {
        mWaterAnim = new RotateAnimation(mWaterAleadyAngled, toDegrees3, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotValue);
        mWaterAnim.setDuration(1500);
        mWaterPointer.setAnimation(mWaterAnim);
        mWaterAnim.startNow();
        mWaterAnim.setFillAfter(true);
        mWaterAleadyAngled += toDegrees3;
    }

    private void loadData() {
        // Each call starts a new worker thread, so the network fetch never runs on the main
        // thread.
        getVOCInfo = new GetVOCInfo(mObjectId);
        getVOCInfo.start();
    }

    /**
     * 更新视图
     */
    private void updateViews() {
        // Runs only after message 5, when the worker has set mVOC and the four gauge values.
        mLastRecvTime.setText("上次更新时间: " + mVOC.getPIDUpdateTime());
        mLastDiagnoseInfo.setText(Html.fromHtml(String.format(getString(R.string.last_diagnose_info_html),
                mVOC.getPIDUpdateTime(), mVOC.getMain_Grade(), mVOC.getBDCount())));
        // Acc codes 0 to 3 map to RUN, STOP, ALARM and OFFLINE; any other value leaves the
        // previous text in place.
        if (mVOC.getAcc().equals("0"))
            mAccStatus.setText("RUN");
        else if (mVOC.getAcc().equals("1"))
            mAccStatus.setText("STOP");
        else if (mVOC.getAcc().equals("2"))
            mAccStatus.setText("ALARM");
        else if (mVOC.getAcc().equals("3"))
            mAccStatus.setText("OFFLINE");
        mVoltage.setText(mVOC.getP42AB() + "V");
        mTotalMileage.setText(mVOC.getTotal_Mileage());
        mTotalOil.setText(mVOC.getTotal_Oil());
        mAvgOil.setText(mVOC.getTotal_AvgOil());
        mEnduranceMileage.setText(mVOC.getEnd_Mileage());
        mCarDoor.setText(mVOC.getCar_Door());
        mCarWindow.setText(mVOC.getCar_Window());
        mCarGears.setText(mVOC.getCar_Gears());
        mCarLight.setText(mVOC.getCar_Light());

        // A zero speed or rpm reaches updateDashboard as 0, which swings that pointer back to its
        // rest angle.
        if (mCarSpeed != 0 && mRPM != 0) {
            updateDashboard(mCarSpeed, mRPM, mOil, mWaterTemp);
        } else if (mCarSpeed == 0 && mRPM != 0) {
            updateDashboard(0, mRPM, mOil, mWaterTemp);
        } else if (mCarSpeed != 0 && mRPM == 0) {
            updateDashboard(mCarSpeed, 0, mOil, mWaterTemp);
        } else {
            updateDashboard(0, 0, mOil, mWaterTemp);
        }

        // The door overlay always shows an open or closed picture. The light and window overlays
        // show a picture only when open; passing -1 clears their background.
        if (STATE_OPEN.equals(mVOC.getCar_Door())) {
            setImageViewRes(R.id.car_bg_font_left, R.drawable.car_bg_door_open);
        } else {
            setImageViewRes(R.id.car_bg_font_left, R.drawable.car_bg_door_close);
        }
        if (STATE_OPEN.equals(mVOC.getCar_Light())) {
            setImageViewRes(R.id.car_bg_light, R.drawable.car_bg_light_open);
        } else {
            setImageViewRes(R.id.car_bg_light, -1);
        }

        Log.d("mylog", "getCar_Window()=" + mVOC.getCar_Window() + ",getCar_Gears()=" + mVOC.getCar_Gears());
        if (STATE_OPEN.equals(mVOC.getCar_Window())) {
            Log.d("mylog", "car_bg_window_open id=" + R.drawable.car_bg_window_open);
            setImageViewRes(R.id.car_bg_window, R.drawable.car_bg_window_open);
        } else {
            Log.d("mylog", "car_bg_window_close");
            setImageViewRes(R.id.car_bg_window, -1);
        }


    }

    /**
     * 更新仪表板
     */
    private void updateDashboard(float carSpeed, float rpm, float oil, float waterTemp) {
        GlobalLog.D("rpm=" + rpm + ",oil=" + oil + ",waterTemp=" + waterTemp + ",carSpeed=" + carSpeed);

        int temp = 0;
        // 车速
        mCarSpeedPointerAngle = (int) ((toDegrees + (carSpeed / 200 * 180)));
        // Both branches end the animation at the new angle. For a left turn the end is written as
        // the old angle minus the truncated difference: from 90 to 54, temp = 36 and the end is 90
        // − 36 = 54.
        if (mCarSpeedPointerAngle > mCarSpeedAlreadyAngled) {//此时需要右转
            mCarSpeedAnim = new RotateAnimation(mCarSpeedAlreadyAngled, mCarSpeedPointerAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, pivotValue);
        } else {//左转
            temp = (int) (mCarSpeedAlreadyAngled - mCarSpeedPointerAngle);
            mCarSpeedAnim = new RotateAnimation(mCarSpeedAlreadyAngled, mCarSpeedAlreadyAngled - temp,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotValue);
        }
        // Recorded before the animation runs, so the next update starts from this target even if
        // the current swing is cut short.
        mCarSpeedAlreadyAngled = mCarSpeedPointerAngle;
        mCarSpeedAnim.setDuration(1 * 1000);
        mCarSpeedPointer.setAnimation(mCarSpeedAnim);
        mCarSpeedAnim.startNow();
        mCarSpeedAnim.setFillAfter(true);

        // 转速
        mRPMPointerAngle = (int) ((toDegrees + (rpm / 10000 * 200)));
        if (mRPMPointerAngle > mRPMAlreadyAngled) {
            mRPMAnim = new RotateAnimation(mRPMAlreadyAngled, mRPMPointerAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, pivotValue);
        } else {
            temp = (int) (mRPMAlreadyAngled - mRPMPointerAngle);
            mRPMAnim = new RotateAnimation(mRPMAlreadyAngled, mRPMAlreadyAngled - temp, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, pivotValue);
        }
        mRPMAlreadyAngled = mRPMPointerAngle;
        mRPMAnim.setDuration(2 * 1000);
        mRPMPointer.setAnimation(mRPMAnim);
        mRPMAnim.startNow();
        mRPMAnim.setFillAfter(true);

        // 油量
        mOilPointerAngle = (int) ((toDegrees2 + (oil / 100 * 180)));
        if (mOilPointerAngle < 0)
            mOilPointerAngle = 0;
        if (mOilPointerAngle > 180)
            mOilPointerAngle = 180;
        // When the angle is unchanged, no new object is built, and the previous mOilAnim is set
        // and restarted below.
        if (mOilPointerAngle != mOilAlreadyAngled) {
            mOilAnim = new RotateAnimation(mOilAlreadyAngled, mOilPointerAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, pivotValue);
        }
        mOilAlreadyAngled = mOilPointerAngle;
        mOilAnim.setDuration(1 * 1000);
        mOilPointer.setAnimation(mOilAnim);
        mOilAnim.startNow();
        mOilAnim.setFillAfter(true);

        // 水温
        if (waterTemp < MinWaterTemp)
            waterTemp = MinWaterTemp;
        if (waterTemp > MaxWaterTemp)
            waterTemp = MaxWaterTemp;
        mWaterPointerAngle = (int) (waterTemp - 40) * 180 / 80;
        mWaterAnim = new RotateAnimation(mWaterAleadyAngled, mWaterPointerAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, pivotValue);
        mWaterAleadyAngled = mWaterPointerAngle;
        mWaterAnim.setDuration(1 * 1000);
        mWaterPointer.setAnimation(mWaterAnim);
        mWaterAnim.startNow();
        mWaterAnim.setFillAfter(true);
    }

    /**
     * 获取车辆status
     */
    private class GetVOCInfo extends Thread {
        /**
         * Object id captured when the thread is created; the credentials are read from the
         * activity field when run executes.
         */
        String objectId;

        public GetVOCInfo(String objectId) {
            this.objectId = objectId;
        }

        @Override
        public void run() {
            // Gives the worker a looper of its own. The quit at the end is called before loop, so
            // loop returns at once and the thread ends.
            Looper.prepare();
            // The spinner is switched on through the handler, because views may only be touched on
            // the main thread.
            mHandler.sendEmptyMessage(1);
            Bundle bundle = ObjectList.GetVOCOBDinfo(mUserAndPwd, objectId);
            // A Result of "0" signals failure, and Reason carries the text that the handler
            // toasts.
            if (bundle.get("Result").equals("0")) {
                // failed
                mReason = bundle.getString("Reason");
                mHandler.sendEmptyMessage(4);
            } else {
                // Each gauge string is parsed on its own. An unparsable value falls back to 0,
                // except water temperature, which falls back to MinWaterTemp so the gauge sits at
                // its lower clamp.
                mVOC = (VOC) bundle.getSerializable("voc");
                try {
                    mCarSpeed = Float.parseFloat(mVOC.getSpeed());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mCarSpeed = 0;
                }
                try {
                    mRPM = Float.parseFloat(mVOC.getP0CAB());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mRPM = 0;
                }
                try {
                    mWaterTemp = Float.parseFloat(mVOC.getP05A());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mWaterTemp = MinWaterTemp;
                }
                try {
                    mOil = Float.parseFloat(mVOC.getP2FA());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mOil = 0;
                }

                // Sent only after all four numbers are stored, so updateViews always sees a
                // complete set.
                mHandler.sendEmptyMessage(5);
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; exit then adds the slide-out-down transition.
        super.onBackPressed();
        exit();
    }

    private void exit() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn:
                exit();
                break;
            case R.id.ab_menu_right_btn:
                startActivity(new Intent(mContext, HistoryFaultActivity.class));
                break;

            // Opens the diagnosis screen only when the object info is loaded, the vehicle's isobd
            // value is not −1 (the dialog for that case says OBD isn't supported), and mVOC has
            // arrived. Otherwise it shows a retry toast or that dialog.
            case R.id.last_diagnose_info:
                if (mObjectInfo == null) {
                    Toast.makeText(mContext, "正在加载数据，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    if (mObjectInfo.getIsobd() == -1) {
                        new SimpleDialogBuilder(mContext).setTitle(R.string.prompt).setMessage("该车辆不支持OBD检测")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        break;
                    } else {
                        if (mVOC != null) {
                            Intent intent = new Intent(this, CarDiagnoseActivity.class);
                            intent.putExtra("mVOC", mVOC);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "正在加载数据，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.tv_cc_update_btn:
                loadData();
                break;
            case R.id.iv_theme_change_btn:
                // Flips the theme index between 0 and 1 and commits it. The restarted instance has
                // no saved state, so onCreate reads the new value from the preference.
                int i = 0;
                if (selectTheme == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                mThemePref.setSelectCarConditionTheme(i).commit();

                reload();
                break;
            default:
                break;
        }

    }

    /**
     * Restarts the activity with its original intent, so the mObjectInfo extra carries over. The
     * NO_ANIMATION flag and the zero transitions hide the swap.
     */
    protected void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * android-pulltorefresh lib
     */
    @Override
    public void onRefreshStarted(View view) {
        // A pull gesture triggers a fresh fetch on a new worker thread.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call below, so the analytics library records each visible
        // session of this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @SuppressWarnings("deprecation")
    private void setImageViewRes(int layoutId, int resId) {
        if (resId != -1) {
            findViewById(layoutId).setBackgroundResource(resId);
        } else {
            findViewById(layoutId).setBackgroundDrawable(null);
        }
    }
}
