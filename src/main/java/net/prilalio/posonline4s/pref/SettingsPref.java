/*
 * Stores per-user settings in a preferences file named "settings_" followed by the current user
 * ID: page size, map refresh interval and satellite mode, message and do-not-disturb switches,
 * TTS, and a first-swipe hint flag. getInstance picks that file anew on each call, and every
 * setter returns this so writes can be chained between beginTransaction and commit.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/**
 * 用户设置的SharedPreferences
 */
public class SettingsPref
{
    // 本地数据文件名前缀
    private static final String PREF_FILE_NAME = "settings_";

    private static SettingsPref           mInstance   = null;

    private static Context                mContext    = null;
    private static PrefUtils              mPrefUtils  = null;

    private final String                  PAGESIZE    = "PageSize"; // 返回数据条数的上限值
    private final String                  MAP_REFRESH_TIME_INTERVAL = "refreshTime"; // 地图刷新时间间隔，单位秒
    private final String                  MAP_SATELLITE = "map_satellite"; // 地图为卫星地图
    private final String                  DO_NOT_DISTURB     = "DoNotDisturb"; //免打扰设置
    private final String                  RECEIVE_SYS_MSG    = "ReceiveSysMsg"; //接收系统消息设置
    private final String                  RECEIVE_4S_MSG     = "Receive4sMsg"; //接收4S消息设置
    private final String                  TTS_SWITCH         = "TTSSwitch"; //TTS总开关
    private final String                  SLIDE_BACK_SHOW_CASE = "SlideBackShowCase"; // 首次侧滑显示提示界面

    private SettingsPref()
    {
    }


    /**
     * The file name is read from UserPref at call time, so for user ID "42" the file is
     * "settings_42". Calling this after the stored user ID changes redirects all later reads and
     * writes, even through references obtained earlier, because the PrefUtils field is static. The
     * call also runs UserPref.getInstance, which rebuilds UserPref's own PrefUtils.
     */
    public static SettingsPref getInstance()
    {
        mContext = PosOnlineApp.pThis;
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME + UserPref.getInstance().getUserID());

        if (mInstance == null)
        {
            synchronized (SettingsPref.class)
            {
                if (mInstance == null)
                {
                    mInstance = new SettingsPref();
                }
            }
        }
        return mInstance;
    }

    // SharedPreferences事务
    public SettingsPref beginTransaction()
    {
        mPrefUtils.beginTransaction();
        return this;
    }

    // 提交SharedPreferences事务
    public SettingsPref commit()
    {
        mPrefUtils.commit();
        return this;
    }

    // 获取PageSize
    public int getPageSize()
    {
        // Falls back to 10 when no page size has been stored.
        return mPrefUtils.getPrefInt(PAGESIZE, 10);
    }

    // 设置PageSize
    public SettingsPref setPageSize(int PageSize)
    {
        mPrefUtils.setPrefInt(PAGESIZE, PageSize);
        return this;
    }

    public int getRefreshTimeInterval()
    {
        // The interval is in seconds, per the field comment, and reads 30 when it was never set.
        return mPrefUtils.getPrefInt(MAP_REFRESH_TIME_INTERVAL, 30);
    }

    public SettingsPref setRefreshTimeInterval(int timeInterval)
    {
        mPrefUtils.setPrefInt(MAP_REFRESH_TIME_INTERVAL, timeInterval);
        return this;
    }

    public boolean getDoNoDisturb()
    {
        return mPrefUtils.getPrefBoolean(DO_NOT_DISTURB, false);
    }

    public SettingsPref setDoNoDisturb(boolean newVal)
    {
        mPrefUtils.setPrefBoolean(DO_NOT_DISTURB, newVal);
        return this;
    }
    public boolean getReceiveSysMsg()
    {
        return mPrefUtils.getPrefBoolean(RECEIVE_SYS_MSG, false);
    }

    public SettingsPref setReceiveSysMsg(boolean newVal)
    {
        mPrefUtils.setPrefBoolean(RECEIVE_SYS_MSG, newVal);
        return this;
    }
    public boolean getReceive4sMsg()
    {
        return mPrefUtils.getPrefBoolean(RECEIVE_4S_MSG, false);
    }

    public SettingsPref setReceive4sMsg(boolean newVal)
    {
        mPrefUtils.setPrefBoolean(RECEIVE_4S_MSG, newVal);
        return this;
    }

    public boolean getTTSSwitch()
    {
        // This is the only switch here whose default is true: TTS counts as on until false is
        // stored, while every other boolean in this class defaults to false.
        return mPrefUtils.getPrefBoolean(TTS_SWITCH, true);
    }
    public SettingsPref setTTSSwitch(boolean newVal)
    {
        mPrefUtils.setPrefBoolean(TTS_SWITCH, newVal);
        return this;
    }

    // 地图是否为卫星地图
    public boolean isMapSatellite()
    {
        return mPrefUtils.getPrefBoolean(MAP_SATELLITE, false);
    }
    public SettingsPref setMapSatellite(boolean newVal)
    {
        mPrefUtils.setPrefBoolean(MAP_SATELLITE, newVal);
        return this;
    }

    // 是否显示过首次侧滑提示
    public boolean isSlideBackShowCaseShowed()
    {
        // Reads false until setSlideBackShowCase(true) is stored in this user's settings file.
        return mPrefUtils.getPrefBoolean(SLIDE_BACK_SHOW_CASE, false);
    }
    public SettingsPref setSlideBackShowCase(boolean newVal)
    {
        mPrefUtils.setPrefBoolean(SLIDE_BACK_SHOW_CASE, newVal);
        return this;
    }


}
