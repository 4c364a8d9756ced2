/*
 * Keeps the launch-related values (first-launch flag, last version code, last signed-in user id,
 * last exit by logout) in the "load" preference file through PrefUtils. getInstance() hands out
 * one shared LoadPref, and every getter and setter goes through the static mPrefUtils. Setters
 * return this, so several writes can be chained between beginTransaction() and commit().
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/**
 * 应用启动相关的SharedPreferences
 */
public class LoadPref
{
    // 本地数据文件名
    private static final String PREF_FILE_NAME       = "load";

    private static LoadPref     mInstance            = null;

    private static Context      mContext             = null;
    private static PrefUtils    mPrefUtils           = null;

    private final String        FIRST_LOAD           = "firstLoad"; // 是否第一次启动
    private final String        VERSION_CODE         = "versionCode"; // 上次启动的版本号
    private final String        LAST_LOGIN_USERID    = "lastLoginUserId"; // 最后一个登入的账户
    private final String        LAST_FROM_LOGOUT     = "lastFromLogout"; // 上次是否因注销退出

    private LoadPref()
    {
    }


    public static LoadPref getInstance()
    {
        mContext = PosOnlineApp.pThis;
        // Runs on every call, before the null check, so each getInstance() makes a new PrefUtils
        // on PosOnlineApp.pThis, and every LoadPref reference, old or new, uses that one from then
        // on.
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);

        if (mInstance == null)
        {
            synchronized (LoadPref.class)
            {
                if (mInstance == null)
                {
                    mInstance = new LoadPref();
                }
            }
        }
        return mInstance;
    }

    // SharedPreferences事务
    public LoadPref beginTransaction()
    {
        // The chained writes and commit() go to whichever PrefUtils is current when each is
        // called, so a chain started here should run to commit() without calling getInstance() in
        // between.
        mPrefUtils.beginTransaction();
        return this;
    }

    // 提交SharedPreferences事务
    public void commit()
    {
        mPrefUtils.commit();
    }

    // 是否第一次启动
    public boolean isFristLoad()
    {
        // Defaults to true, so an install with nothing stored counts as a first launch.
        return mPrefUtils.getPrefBoolean(FIRST_LOAD, true);
    }

    public LoadPref setFirstLoad(boolean isFirstLoad)
    {
        mPrefUtils.setPrefBoolean(FIRST_LOAD, isFirstLoad);
        return this;
    }

    // 上次启动的版本号
    public int getVersionCode()
    {
        // 0 when no version has been stored yet.
        return mPrefUtils.getPrefInt(VERSION_CODE, 0);
    }

    public LoadPref setVersionCode(int versionCode)
    {
        mPrefUtils.setPrefInt(VERSION_CODE, versionCode);
        return this;
    }

    // 最后一个登入的账户
    public String getLastLoginUserId()
    {
        // Empty string when nobody has signed in before.
        return mPrefUtils.getPrefString(LAST_LOGIN_USERID, "");
    }

    public LoadPref setLastLoginUserId(String lastLoginUserId)
    {
        mPrefUtils.setPrefString(LAST_LOGIN_USERID, lastLoginUserId);
        return this;
    }

    // 上次是否因注销退出
    public boolean isLastFromLogout()
    {
        return mPrefUtils.getPrefBoolean(LAST_FROM_LOGOUT, false);
    }

    public LoadPref setLastFromLogout(boolean isLastFromLogout)
    {
        mPrefUtils.setPrefBoolean(LAST_FROM_LOGOUT, isLastFromLogout);
        return this;
    }
}
