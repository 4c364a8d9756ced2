/*
 * Stores two integer theme IDs for the car-condition screen, its normal theme and its
 * selected-button theme, in the "theme" preferences file through a shared PrefUtils. THEME_NIGHT
 * and THEME_DAY name the values 0 and 1, and getInstance rebuilds the PrefUtils on every call.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/**
 * 主题设置的SharedPreferences
 */
public class ThemePref
{
    // 本地数据文件名
    private static final String PREF_FILE_NAME = "theme";

    public static final int THEME_NIGHT = 0; //黑色主题（夜间主题）
    public static final int THEME_DAY = 1; //白色主题（白天主题）

    private static ThemePref    mInstance             = null;

    private static Context      mContext              = null;
    private static PrefUtils    mPrefUtils            = null;

    private final String        CAR_CONDITION_THEME   = "car_condition_theme"; // 车况主题
    private final String        CAR_CONDITION_SELECT_THEME   = "car_condition_select_theme"; // 车况主题选中时的状态

    private ThemePref()
    {
    }


    /**
     * Each call replaces the static PrefUtils, so every ThemePref reference uses the one made by
     * the latest call.
     */
    public static ThemePref getInstance()
    {
        mContext = PosOnlineApp.pThis;
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);

        if (mInstance == null)
        {
            synchronized (ThemePref.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ThemePref();
                }
            }
        }
        return mInstance;
    }

    // SharedPreferences事务
    public ThemePref beginTransaction()
    {
        mPrefUtils.beginTransaction();
        return this;
    }

    // 提交SharedPreferences事务
    public ThemePref commit()
    {
        mPrefUtils.commit();
        return this;
    }

    // 获取车况页面的主题颜色
    public int getCarConditionTheme(int defaultThemeId)
    {
        // There is no default of its own: the caller's defaultThemeId, for example THEME_DAY, is
        // returned when nothing is stored.
        return mPrefUtils.getPrefInt(CAR_CONDITION_THEME, defaultThemeId);
    }

    // 设置车况页面的主题颜色
    public ThemePref setCarConditionTheme(int newThemeId)
    {
        mPrefUtils.setPrefInt(CAR_CONDITION_THEME, newThemeId);
        return this;
    }

    //选中一个车按钮时的背景色
    public int getSelectCarConditionTheme(int defaultThemeId)
    {
        return mPrefUtils.getPrefInt(CAR_CONDITION_SELECT_THEME, defaultThemeId);
    }

    //选中一个车按钮时的背景色
    public ThemePref setSelectCarConditionTheme(int newThemeId)
    {
        // Unlike setCarConditionTheme, which only calls setPrefInt, this setter opens and commits
        // its own transaction, so the caller does not need to call beginTransaction and commit
        // around it.
        mPrefUtils.beginTransaction();
        mPrefUtils.setPrefInt(CAR_CONDITION_SELECT_THEME, newThemeId);
        mPrefUtils.commit();
        return this;
    }

}
