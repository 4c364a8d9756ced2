/*
 * Shows a splash screen that fades in over two seconds, then decides where the app goes next.
 * initData reads preferences and the local user table to decide whether the last user can log in
 * again. When the fade ends, redirectTo either opens the guide or login screen at once, or runs
 * handleLogin. A successful login stores the user, credentials, token and current vehicle, then
 * posts message 2000 to mHandler, which requests the user's profile; every outcome of that request
 * posts 200, which saves any profile and calls goAction or opens the add-vehicle screen. A failed
 * login goes straight to goAction.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.bean.User;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.common.FileUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.LoadPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.VersionUtils;
import net.prilalio.posonline4s.widget.MyToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Numeric user id as text and the auth token, both taken from the login reply; getUserInfo
     * sends both, so it must run after that reply.
     */
    private String mUserID;
    private String mUserToken;
    /**
     * Profile parsed from the user-info reply; it stays null when that request fails or returns a
     * code other than 200, and the handler then skips saving it.
     */
    private UserInfo mUserInfo;

    /**
     * Stored user row for the last login id, loaded in initData and reused by handleLogin for its
     * mobile and plain password.
     */
    private User mLastLoginedUser;
    /**
     * Mobile and MD5 hash of the stored plain password as sent to the login call; the hash is also
     * written into the saved user row.
     */
    private String mTelNum, mEncodedPwd;
    /**
     * True only when initData finds a stored user with both a mobile and a plain password, and the
     * launch does not follow a logout.
     */
    private boolean isCurUserCanAutoLogin;
    /**
     * Chooses the guide screen over login or main in redirectTo and goAction; initData assigns
     * false on both of its branches.
     */
    private boolean isCurVerFirstOpen;

    /**
     * Read by goAction: every failure path sets it false, and only the profile step sets it true,
     * after confirming there is a vehicle.
     */
    private boolean isAutoLoginSuccess = false;
    /**
     * Set when the login reply lists no vehicle and none was remembered; it sends the user to the
     * add-vehicle screen instead of goAction.
     */
    private boolean isNoObject;

    /**
     * Device id sent with the login request.
     */
    private String mMobileIMEI;

    private Context mContext;

    private PrefUser mCurUser;
    private UserPref mUserPref;
    private LoadPref mLoadPref;
    private String platform = "Android";

    /**
     * initData has to finish before the fade ends, because redirectTo reads the flags it sets. The
     * 2000 ms fade from half to full opacity is what delays navigation, and onAnimationEnd is the
     * only caller of redirectTo.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View view = getLayoutInflater().inflate(R.layout.activity_splash, null);
        setContentView(view);

        initData(savedInstanceState);
        initViews();

        AlphaAnimation aa = new AlphaAnimation(0.5F, 1.0F);
        aa.setDuration(2000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }
        });
    }

    /**
     * Computes the launch flags. A stored first-load flag or a changed version code counts as a
     * new version, and the current code is saved so that the next launch takes the else branch.
     */
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        mUserPref = UserPref.getInstance();
        mCurUser = mUserPref.getCurUser();

        int curVersionCode = VersionUtils.getVersionCode();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mMobileIMEI = tm.getDeviceId();
        mLoadPref = LoadPref.getInstance();
        if (mLoadPref.isFristLoad() || mLoadPref.getVersionCode() != curVersionCode) {//版本更新了
            isCurVerFirstOpen = false;
            mLoadPref.beginTransaction().setFirstLoad(false).setVersionCode(curVersionCode).commit();//保存当前版本号
        } else {
            isCurVerFirstOpen = false;
        }

        // The logout flag is cleared as soon as it is read, so only the first launch after a
        // logout skips auto-login.
        boolean isFromLogout = LoadPref.getInstance().isLastFromLogout();

        if (isFromLogout) {//如果是从登出过来的话
            isCurUserCanAutoLogin = false;
            LoadPref.getInstance().beginTransaction().setLastFromLogout(false).commit();
        } else {
            // The last login id is the user's mobile, which handleLogin stores and which is also
            // the key of the user table. An empty id, a missing row, a row without mobile or plain
            // password, or a query error all turn auto-login off.
            String lastLoginedUserId = mLoadPref.getLastLoginUserId();
            if (!StringUtils.isEmpty(lastLoginedUserId)) {
                try {
                    mLastLoginedUser = User.getDao(PosOnlineApp.getHelper()).queryForId(lastLoginedUserId);
                    if (mLastLoginedUser != null) {
                        if (!StringUtils.isEmpty(mLastLoginedUser.getUserMobile()) &&
                                !StringUtils.isEmpty(mLastLoginedUser.getUserPwdPlain())) {
                            isCurUserCanAutoLogin = true;
                        } else {
                            isCurUserCanAutoLogin = false;
                        }
                    } else {
                        isCurUserCanAutoLogin = false;
                    }
                } catch (SQLException e) {
                    isCurUserCanAutoLogin = false;
                    e.printStackTrace();
                }
            } else {
                isCurUserCanAutoLogin = false;
            }
        }
    }

    private void initViews() {

    }

    /**
     * Uses only the first file listed in the app cache folder "wellcomeback". Its name gives a day
     * range through getTime; when StringUtils.getToday() falls inside that range, inclusive at
     * both ends, the image becomes the view's background, otherwise the view is left unchanged.
     */
    private void check(LinearLayout view) {
        String path = FileUtils.getAppCache(this, "wellcomeback");
        List<File> files = FileUtils.listPathFiles(path);
        if (!files.isEmpty()) {
            File f = files.get(0);
            long[] time = getTime(f.getName());
            long today = StringUtils.getToday();
            if (today >= time[0] && today <= time[1]) {
                view.setBackgroundDrawable(Drawable.createFromPath(f.getAbsolutePath()));
            }

        }
    }

    /**
     * Parses a file name of the form start-end.ext into {start, end}: "100-200.png" gives {100,
     * 200}, and a single number such as "150.png" gives {150, 150}. Any parse failure, including a
     * name with no dot, is swallowed and leaves zero in each slot not yet filled, so "abc.png"
     * gives {0, 0}.
     */
    private long[] getTime(String time) {
        long[] res = new long[2];
        try {
            String[] t = time.substring(0, time.indexOf(".")).split("-");
            res[0] = Long.parseLong(t[0]);
            if (t.length >= 2) {
                res[1] = Long.parseLong(t[1]);
            } else {
                res[1] = Long.parseLong(t[0]);
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * 跳转到下一个页面，可自动登录时先登录
     */
    private void redirectTo() {
        // With auto-login, the next screen is chosen later by goAction or the handler; otherwise
        // the splash finishes now and slides in the guide or login screen.
        if (isCurUserCanAutoLogin) {
            handleLogin();
        } else {
            Intent to = new Intent();
            if (isCurVerFirstOpen) {
                to.setClass(mContext, GuideActivity.class);
            } else {
                to.setClass(mContext, LoginActivity.class);
            }

            startActivity(to);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
        }
    }

    /**
     * Logs in with the stored mobile and the MD5 of the stored plain password. Its only caller is
     * redirectTo, and only when the auto-login flag is set, which initData does only after loading
     * a non-null row.
     */
    private void handleLogin() {
        if (mLastLoginedUser != null) {
            mTelNum = mLastLoginedUser.getUserMobile();
            mEncodedPwd = CryptoUtils.MD5Encode(mLastLoginedUser.getUserPwdPlain());
            ApiClient.loginInternel(mTelNum, mEncodedPwd, mMobileIMEI,
                    mContext.getPackageName(), VersionUtils.getVersionNameStr(),
                    platform, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply counts as success only when it has an error field equal
                                // to 0. Any other reply, a JSON or database exception, or a
                                // network error ends in goAction with isAutoLoginSuccess false.
                                if (response.has("error") && response.getInt("error") == 0) {//如果登录成功

                                    int defaultObjectId;

                                    // The result object becomes a User whose password fields are
                                    // set to the hash that was sent and the stored plain password,
                                    // so the saved row can auto-login next time.
                                    User user = JSON.parseObject(
                                            response.getJSONObject("result").toString(), User.class);
                                    user.setUserPwd(mEncodedPwd);
                                    user.setUserPwdPlain(mLastLoginedUser.getUserPwdPlain());//不加密
                                    // objectId holds a JSON array of ids as a string, and the
                                    // first entry is the default vehicle: ["17","42"] gives 17,
                                    // and an empty array gives -1.
                                    List<String> objectIds = JSON.parseArray(
                                            user.getObjectId(), String.class);

                                    defaultObjectId = objectIds.size() <= 0 ? -1 : Integer
                                            .parseInt(objectIds.get(0));

                                    mUserToken = user.getAuthToken();
                                    mUserID = user.getUserId() + "";
                                    Dao<User, String> userDaoUser = User.getDao(PosOnlineApp
                                            .getHelper());
                                    // The row is looked up by the mobile used to log in, then
                                    // updated if found or created if not.
                                    if (userDaoUser.queryForId(mTelNum) != null) {// 更新
                                        userDaoUser.update(user);
                                    } else {// 插入
                                        userDaoUser.createIfNotExists(user);
                                    }

                                    // 保存用户名和密码
                                    String userAndPwd = ("UserName=" + user.getUserMobile()
                                            + "&" + "Pwd=" + user.getUserPwd()).replace(" ", "%20");
                                    // userAndPwd is a query string of the form
                                    // UserName=<mobile>&Pwd=<hash> with spaces replaced by %20;
                                    // StatisticalReportActivity appends it to the report URL. The
                                    // setters that follow are grouped between beginTransaction and
                                    // commit.
                                    mUserPref.beginTransaction();
                                    mUserPref.setUserNameAndPassword(userAndPwd);
                                    String objectIdkey = mUserID;
                                    // The last vehicle is remembered per user id, and an empty
                                    // value means none is remembered. In that case the first
                                    // listed vehicle becomes current, or isNoObject is set when
                                    // the list is empty; a remembered vehicle always takes
                                    // precedence over the list.
                                    String lastObjectId = mUserPref
                                            .getUserLastObjectId(objectIdkey);
                                    if (lastObjectId.equals("")) {
                                        if (defaultObjectId == -1) { //如果没有车辆
                                            isNoObject = true;
                                        } else {
                                            mUserPref.setUserObjectid(defaultObjectId + "");//默认第一个车辆
                                        }
                                    } else { // 因为之前定位的是某个车辆
                                        mUserPref.setUserObjectid(lastObjectId);
                                    }
                                    mUserPref.setUserId(mUserID);
                                    // The new current user keeps the plain password, and the same
                                    // entry is added to the saved user list.
                                    PrefUser newUser = new PrefUser();
                                    newUser.setUserName(user.getUserMobile());
                                    newUser.setPassword(user.getUserPwdPlain());
                                    mUserPref.setAllowAutoLogin(true);
                                    mUserPref.setCurUser(newUser);
                                    mUserPref.addUser(newUser);
                                    mUserPref.setUserHoldId(user.getHoldid());
                                    mUserPref.setUserToken(user.getAuthToken());
                                    // StatisticalReportActivity checks this value to load the user
                                    // report rather than the vehicle page.
                                    mUserPref.setUserType("1");// 1 通过用户手机号登录
                                    // 2利用objectId来登录
                                    mUserPref.commit();

                                    // The mobile is stored as the last login id so that initData
                                    // finds this row on the next launch.
                                    LoadPref.getInstance().beginTransaction()
                                            .setLastLoginUserId(user.getUserMobile()).commit();

                                    // The token is handed to ApiClient for later requests.
                                    ApiClient.setToken(user.getAuthToken());

                                    // Message 2000 moves the profile request onto the handler;
                                    // navigation then waits for message 200.
                                    mHandler.sendEmptyMessage(2000);
                                } else {// 登录失败
                                    isAutoLoginSuccess = false;
                                    goAction();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isAutoLoginSuccess = false;
                                goAction();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                isAutoLoginSuccess = false;
                                goAction();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isAutoLoginSuccess = false;
                            goAction();
                        }
                    });
        }
    }

    /**
     * Runs the two post-login steps in order: 2000 starts the profile request, and 200, which
     * every outcome of that request posts, ends the splash. It is created with the activity on the
     * main thread, so messages run on that thread's looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200: // 从getuserInfo过来的
                    // Profile fields are saved only when the profile reply had result code 200.
                    if (mUserInfo != null) {
                        mUserPref.beginTransaction();
                        mUserPref.setUserAlias(mUserInfo.getAlias());
                        mUserPref.setUserLevel(mUserInfo.getLevel());
                        mUserPref.setUserAvaterURL(mUserInfo.getPhoto());
                        mUserPref.commit();
                    }
                    // With no vehicle, the user goes to the add-vehicle screen, flagged as coming
                    // from login, and goAction is skipped.
                    if (isNoObject) {
                        MyToast.getInstance(mContext).toastMsg("您还没有车辆，请添加车辆!");
                        Intent forwardIntent = new Intent(mContext,
                                CarManAddCarActivity.class);
                        forwardIntent.putExtra("isFromLogin", true);
                        startActivity(forwardIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);

                    } else {
                        isAutoLoginSuccess = true;
                        goAction();
                    }
                    break;
                case 2000: // 登录成功后获取用户信息
                    getUserInfo();
                    break;

                default:
                    break;
            }
            return true;
        }
    });
    /**
     * 获取用户信息的异步处理.
     */
    private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responsedString,
                              Throwable throwable) {
            // A failed request still posts 200, so the splash always moves on.
            mHandler.sendEmptyMessage(200);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responsedString) {
            try {
                // A result code other than 200, or a parse exception, leaves mUserInfo null but
                // still posts 200.
                Bundle bundle = UserInfo.parse(responsedString);
                int resultcode = bundle.getInt("resultcode");
                if (resultcode == 200) {
                    mUserInfo = (UserInfo) bundle.getSerializable("entity");
                    mHandler.sendEmptyMessage(200);
                } else {
                    mHandler.sendEmptyMessage(200);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(200);
            } catch (AppException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(200);
            }
        }
    };

    /**
     * 请求用户信息
     */
    protected void getUserInfo() {
        OApiClient.getUserInfo(PosOnlineApp.pThis, mUserID, mUserToken, textHttpResponseHandler);
    }

    /**
     * Picks the next screen from two flags. On auto-login success it opens the guide, passing the
     * success and no-vehicle flags, or MainActivity as the root of a new task, since NEW_TASK with
     * CLEAR_TASK removes earlier activities. On failure it opens the guide or login, and the
     * splash always finishes.
     */
    private void goAction() {
        Intent intent = new Intent();
        if (isAutoLoginSuccess) {
            if (isCurVerFirstOpen) {
                intent.putExtra("isAutoLoginSuccess", true);
                intent.setClass(mContext, GuideActivity.class);
                intent.putExtra("isNoObject", isNoObject);
            } else {
                intent.setClass(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

        } else {
            if (isCurVerFirstOpen) {
                intent.setClass(mContext, GuideActivity.class);
            } else {
                intent.setClass(mContext, LoginActivity.class);
            }
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
    }

    /**
     * Reports the pause to the analytics and push libraries; onResume makes the matching calls.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }


}
