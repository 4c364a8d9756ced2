/*
 * Keeps one cached value, a comma-joined history of searched names, in the "cache" preferences
 * file through a shared PrefUtils. Callers get the object from getInstance, which rebuilds that
 * PrefUtils on each call, and may wrap writes in beginTransaction and commit.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/**
 * SharedPreferences 缓存中心
 */
public class CachePref
{
    private static final String  PREF_FILE_NAME = "cache"; // SharedPreferences文件名

    private static CachePref     mInstance      = null;
    private static Context       mContext       = null;
    private static PrefUtils     mPrefUtils     = null;

    private final String SEARCHED_OBJECT_NAME   = "SearchedCarName";


    private CachePref()
    {
    }


    /**
     * Every call, not just the first, replaces the static PrefUtils with a new one bound to the
     * application context, so all instance methods use whichever PrefUtils the latest call built.
     */
    public static CachePref getInstance()
    {
        mContext = PosOnlineApp.pThis;
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);

        if (mInstance == null)
        {
            synchronized (CachePref.class)
            {
                if (mInstance == null)
                {
                    mInstance = new CachePref();
                }
            }
        }
        return mInstance;
    }

    // SharedPreferences事务
    public void beginTransaction()
    {
        mPrefUtils.beginTransaction();
    }

    // 提交SharedPreferences事务
    public void commit()
    {
        mPrefUtils.commit();
    }

    // 获取SearchedObjectName
    public String getSearchedObjectName()
    {
        return mPrefUtils.getPrefString(SEARCHED_OBJECT_NAME, "");
    }

    // 设置SearchedObjectName
    public void setSearchedObjectName(String SearchedObjectName)
    {
        mPrefUtils.setPrefString(SEARCHED_OBJECT_NAME, SearchedObjectName);
    }


    /**
     * 新增一个搜索历史记录
     * @param newObjectName 新增的搜索记录
     */
    public void addSearchedObjectName(String newObjectName)
    {
        // Neither separators nor duplicates are checked: with an empty history, adding "A" then
        // "B" stores ",A" and then ",A,B".
        String curAll = getSearchedObjectName();
        setSearchedObjectName(curAll + "," + newObjectName);
    }
}
