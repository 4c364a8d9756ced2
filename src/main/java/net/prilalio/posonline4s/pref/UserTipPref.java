/*
 * Keeps three "don't show again" flags in the "user_tips" preferences file through a shared
 * PrefUtils. The flags cover the maintenance-reminder route messages for a non-compliant route, a
 * successful publish and a successful save. Callers get the object from getInstance, which
 * rebuilds that PrefUtils on every call, and chain setters between beginTransaction and commit.
 * commit returns nothing, so it ends a chain.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/**
 * 用户提示设置
 */
public class UserTipPref
{
    // 本地数据文件名
    private static final String  PREF_FILE_NAME            = "user_tips";

    private static UserTipPref   mInstance                 = null;

    private static Context       mContext                  = null;
    private static PrefUtils     mPrefUtils                = null;

    private final String         PUBLISH_RDB_DONT_ALERT    = "publish_rdb_dont_alert";
    private final String         PUBLISH_SCCESS_DONT_ALERT = "publish_sccess_dont_alert";
    private final String         SAVE_SCCESS_DONT_ALERT    = "save_sccess_dont_alert";


    private UserTipPref() {}


    /**
     * Every call replaces the static PrefUtils, so references obtained earlier also use the newest
     * one.
     */
    public static UserTipPref getInstance()
    {
        mContext = PosOnlineApp.pThis;
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);

        if (mInstance == null)
        {
            synchronized (UserTipPref.class)
            {
                if (mInstance == null)
                {
                    mInstance = new UserTipPref();
                }
            }
        }
        return mInstance;
    }

    // SharedPreferences事务
    public UserTipPref beginTransaction()
    {
        mPrefUtils.beginTransaction();
        return this;
    }

    // 提交SharedPreferences事务
    public void commit()
    {
        mPrefUtils.commit();
    }


    /******* 保养提醒路径不合规不再提示 Start ****/
    public Boolean getPUBLISH_RDB_DONT_ALERT()
    {
        // Each flag reads false until a setter stores true, so no tip counts as suppressed by
        // default; the getter returns a boxed Boolean.
        return mPrefUtils.getPrefBoolean(PUBLISH_RDB_DONT_ALERT, false);
    }

    /**
     * Returns this so several flags can be set in one chain before commit.
     */
    public UserTipPref setPUBLISH_RDB_DONT_ALERT(Boolean newVal)
    {
        mPrefUtils.setPrefBoolean(PUBLISH_RDB_DONT_ALERT, newVal);
        return this;
    }
    /******* 保养提醒路径不合规不再提示 End ****/


    /******* 保养提醒路径发布成功不再提示 Start ****/
    public Boolean getPUBLISH_SCCESS_DONT_ALERT()
    {
        return mPrefUtils.getPrefBoolean(PUBLISH_SCCESS_DONT_ALERT, false);
    }

    public UserTipPref setPUBLISH_SCCESS_DONT_ALERT(Boolean newVal)
    {
        mPrefUtils.setPrefBoolean(PUBLISH_SCCESS_DONT_ALERT, newVal);
        return this;
    }
    /******* 保养提醒路径发布成功不再提示 End ****/

    /******* 保养提醒路径保存成功不再提示 Start ****/
    public Boolean getSAVE_SCCESS_DONT_ALERT()
    {
        return mPrefUtils.getPrefBoolean(SAVE_SCCESS_DONT_ALERT, false);
    }

    public UserTipPref setSAVE_SCCESS_DONT_ALERT(Boolean newVal)
    {
        mPrefUtils.setPrefBoolean(SAVE_SCCESS_DONT_ALERT, newVal);
        return this;
    }
    /******* 保养提醒路径保存成功不再提示 End ****/
}
