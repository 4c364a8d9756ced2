/*
 * Holds login state in the "user" preferences file. Most entries are plain values such as the
 * token, user ID, type and profile fields. Two are encoded strings: the current user as
 * "name/password", and a saved account list of "name/password" entries joined by ";". getUserList
 * decodes that list, and addUser, delUser and setTargetUserPassword each load it, change it in
 * memory and write it back whole through setUsers. Setters return this for chaining between
 * beginTransaction and commit, and SettingsPref reads getUserID here to choose its own file.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import java.util.ArrayList;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.common.PrefUtils;
import net.prilalio.posonline4s.common.StringUtils;

/**
 * 用户信息的SharedPreferences
 */
public class UserPref
{
    // 本地数据文件名
    private static final String PREF_FILE_NAME        = "user";

    private static UserPref     mInstance             = null;

    private static Context      mContext              = null;
    private static PrefUtils    mPrefUtils            = null;

    private final String        USER_TOKEN            = "userToken"; // token
    private final String        USER_TYPE             = "usertype"; // 4S店账号 0 1
    /**
     * SettingsPref.getInstance reads this entry to name its per-user settings file, so changing it
     * switches which file later SettingsPref calls use.
     */
    private final String        USER_ID               = "USERID"; // "USERID"
    private final String        LAST_LOGINED_USERID   = "LAST_LOGINED_USERID"; // 最后一个登入的账户
    private final String        CUR_USER              = "curUser"; // 当前登陆的用户
    private final String        USERS                 = "users"; // 所有用户信息
    private final String        USER_OBJECTID         = "mUserObjectId"; // 用户的obj
    private final String        USER_ALIAS            = "userAlias"; // 用户昵称
    private final String        USER_LEVEL            = "userLevel"; // 用户级别
    private final String        USER_AVATER_URL       = "userAvaterUrl"; // 用户头像地址
    private final String        USERNAME_AND_PASSWORD = "USERANDPWD"; // 用户账号和密码
    private final String        USER_HOLDID           = "USERHOLDID"; // 接口参数:deptId：组织id
    private final String        USER_BINDID           = "USERBINDID"; // 接口参数:userId：用户id
    private final String        ALLOW_AUTO_LOGIN      = "allowAutoLogin"; // 是否允许自动登录

    private UserPref()
    {
    }


    /**
     * Every call replaces the static PrefUtils with one bound to the "user" file, so references
     * obtained earlier share the newest one.
     */
    public static UserPref getInstance()
    {
        mContext = PosOnlineApp.pThis;
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);

        if (mInstance == null)
        {
            synchronized (UserPref.class)
            {
                if (mInstance == null)
                {
                    mInstance = new UserPref();
                }
            }
        }
        return mInstance;
    }

    // SharedPreferences事务
    public UserPref beginTransaction()
    {
        mPrefUtils.beginTransaction();
        return this;
    }

    // 提交SharedPreferences事务
    public void commit()
    {
        mPrefUtils.commit();
    }

    // 获取mUserObjectId
    public String getUserObjectid()
    {
        return mPrefUtils.getPrefString(USER_OBJECTID, "");
    }

    // 设置mUserObjectId
    public UserPref setUserObjectid(String mUserObjectId)
    {
        mPrefUtils.setPrefString(USER_OBJECTID, mUserObjectId);
        return this;
    }

    // 获取UserType
    public String getUserType()
    {
        // Unlike the other strings here, the type falls back to "1" rather than an empty string
        // when nothing is stored.
        return mPrefUtils.getPrefString(USER_TYPE, "1");
    }

    // 设置UserType
    public UserPref setUserType(String UserType)
    {
        mPrefUtils.setPrefString(USER_TYPE, UserType);
        return this;
    }

    // 获取UserId
    public String getUserID()
    {
        return mPrefUtils.getPrefString(USER_ID, "");
    }

    // 设置UserId
    public UserPref setUserId(String userId)
    {
        mPrefUtils.setPrefString(USER_ID, userId);
        return this;
    }

    // 获取userToken
    public String getUserToken()
    {
        return mPrefUtils.getPrefString(USER_TOKEN, "");
    }

    // 设置userToken
    public UserPref setUserToken(String userToken)
    {
        mPrefUtils.setPrefString(USER_TOKEN, userToken);
        return this;
    }

    /**
     * 获取所有用户
     *
     * @return 所有用户列表
     */
    public ArrayList<PrefUser> getUserList()
    {
        // An absent or empty entry makes this return null rather than an empty list, and every
        // list-based method below checks for that null.
        String usersStr = mPrefUtils.getPrefString(USERS, "");
        ArrayList<PrefUser> userInfoList;
        if (StringUtils.isEmpty(usersStr))
        {
            return null;
        }
        else
        {
            userInfoList = new ArrayList<PrefUser>();
            // Entries are split on ";", and each entry is split on "/" with limit -1, taking
            // element 0 as the name and element 1 as the password. For example, "a/1;b/2" gives
            // user a with password 1 and user b with password 2. The -1 limit keeps trailing empty
            // parts, so "bob/" yields bob with password "".
            if (!usersStr.contains(";"))
            {
                String[] singleUserInfo = usersStr.split("/", -1);
                PrefUser usersInfo = new PrefUser();
                usersInfo.setUserName(singleUserInfo[0]);
                usersInfo.setPassword(singleUserInfo[1]);
                userInfoList.add(usersInfo);
            }
            else
            {
                String[] users = usersStr.split(";");
                String[] singleUserInfo;
                PrefUser usersInfo;
                for (String s : users)
                {
                    singleUserInfo = s.split("/", -1);
                    usersInfo = new PrefUser();
                    usersInfo.setUserName(singleUserInfo[0]);
                    usersInfo.setPassword(singleUserInfo[1]);
                    userInfoList.add(usersInfo);
                }
            }
        }
        return userInfoList;
    }

    /**
     * 获取当前用户
     *
     * @return 当前用户信息
     */
    public PrefUser getCurUser()
    {
        String curUserInfo = mPrefUtils.getPrefString(CUR_USER, "");
        PrefUser curUser;
        if (StringUtils.isEmpty(curUserInfo))
        {
            return null;
        }
        else
        {
            curUser = new PrefUser();
            // This split has no limit, so trailing empty parts are dropped. "bob/" gives ["bob"],
            // and the length check below then sets an empty password; any value with more than one
            // "/" also ends with an empty password.
            String[] curUserInfoARR = curUserInfo.split("/");
            curUser.setUserName(curUserInfoARR[0]);
            if(curUserInfoARR.length == 2) {
                curUser.setPassword(curUserInfoARR[1]);
            }
            else {
                curUser.setPassword("");
            }
        }
        return curUser;
    }

    /**
     * 设置当前用户
     *
     * @param curUser 当前用户
     */
    public UserPref setCurUser(PrefUser curUser)
    {
        // A null user writes nothing and returns null instead of this.
        if (curUser == null)
        {
            return null;
        }
        else
        {
            // Stored in the same "name/password" form that getCurUser splits apart.
            String curUserInfo = curUser.getUserName() + "/" + curUser.getPassword();
            mPrefUtils.setPrefString(CUR_USER, curUserInfo);
        }
        return this;
    }

    /**
     * 增加用户
     *
     * @param newUser 新增用户信息
     */
    public UserPref addUser(PrefUser newUser)
    {
        if (newUser == null)
        {
            return null;
        }
        else
        {
            ArrayList<PrefUser> curUserList = getUserList();
            // A missing or empty stored list starts a fresh one, so the first account can be
            // saved.
            if (curUserList == null)
            {
                curUserList = new ArrayList<PrefUser>();
            }
            // Duplicate detection uses PrefUser's equals, and the whole list is rewritten even
            // when nothing was added.
            if (!curUserList.contains(newUser))
            {
                curUserList.add(newUser);
            }
            setUsers(curUserList);
        }
        return this;
    }

    /**
     * 删除用户
     *
     * @param userName 要被删除的用户账号
     */
    public UserPref delUser(String userName)
    {
        ArrayList<PrefUser> curUserList = getUserList();
        if (curUserList == null)
        {
            return null;
        }
        else
        {
            // Only the first entry whose name equals userName is removed, and the list is written
            // back only when such an entry exists; with no stored list the method returns null.
            for (PrefUser userInfo : curUserList)
            {
                if (userInfo.getUserName().equals(userName))
                {
                    curUserList.remove(userInfo);
                    setUsers(curUserList);
                    // 列表已被修改，不能继续迭代
                    break;
                }
            }
        }
        return this;
    }

    /**
     * 更新所有用户列表
     */
    public UserPref setUsers(ArrayList<PrefUser> userList)
    {
        if (userList != null)
        {
            // Builds the same format getUserList parses: users a/1 and b/2 become "a/1;b/2", with
            // ";" only before entries after the first. An empty list stores an empty string, which
            // getUserList then reports as null; a null list writes nothing and returns null.
            String usersInfo = "";
            for (int index = 0; index < userList.size(); index++)
            {
                String singleUserInfo;
                PrefUser userInfo = userList.get(index);
                if (index == 0)
                {
                    singleUserInfo = userInfo.getUserName() + "/" + userInfo.getPassword();
                }
                else
                {
                    singleUserInfo = ";" + userInfo.getUserName() + "/" + userInfo.getPassword();
                }
                usersInfo += singleUserInfo;
            }
            mPrefUtils.setPrefString(USERS, usersInfo);
        }
        else
        {
            return null;
        }
        return this;
    }

    /**
     * 设置用户密码 设置当前用户密码，并设置用户列表中对应用户密码
     *
     * @param newUser 新用户
     */
    public UserPref setUserPassword(PrefUser newUser)
    {
        // The current user is updated first, then the matching account in the saved list; if no
        // saved entry has that name, only the current user changes.
        setCurUser(newUser);
        setTargetUserPassword(newUser);
        return this;
    }

    /**
     * 设置用户列表中对应用户 newUser 是否存在于用户列表 -> 替换为 newUser
     *
     * @param newUser 要设置密码的用户信息
     */
    public UserPref setTargetUserPassword(PrefUser newUser)
    {
        ArrayList<PrefUser> curUserList = getUserList();
        if (curUserList == null)
        {
            return null;
        }
        else
        {
            // Every entry with a matching name is replaced by newUser, and the list is written
            // back once per match; with no match nothing is written.
            for (int index = 0; index < curUserList.size(); index++)
            {
                if (curUserList.get(index).getUserName().equals(newUser.getUserName()))
                {
                    curUserList.set(index, newUser);
                    setUsers(curUserList);
                }
            }
        }
        return this;
    }

    /**
     * 获取所有用户账户
     *
     * @return 所有用户账户 List
     */
    public ArrayList<String> getUserNameList()
    {
        ArrayList<PrefUser> curUserList = getUserList();
        ArrayList<String> userNameList;
        // Keeps the null result of getUserList for a missing list, so callers must check for null
        // rather than an empty list.
        if (curUserList == null)
        {
            return null;
        }
        else
        {
            userNameList = new ArrayList<String>();
            for (PrefUser userInfo : curUserList)
            {
                userNameList.add(userInfo.getUserName());
            }
        }
        return userNameList;
    }

    /**
     * 获取用户密码
     *
     * @param userName 用户账号 -> 用户密码
     * @return 用户密码
     */
    public String getUserPassword(String userName)
    {
        ArrayList<PrefUser> curUserList = getUserList();
        if (curUserList == null)
        {
            return null;
        }
        else
        {
            String password = "";
            // The loop does not stop at a match, so with duplicate names the last entry's password
            // wins. An unknown name gives "", and a missing list gives null.
            for (PrefUser userInfo : curUserList)
            {
                if (userInfo.getUserName().equals(userName))
                {
                    password = userInfo.getPassword();
                }
            }
            return password;
        }
    }

    // 获取UserHoldId
    public int getUserHoldId()
    {
        // Stored as an int with default 0, while the user and bind IDs are strings.
        return mPrefUtils.getPrefInt(USER_HOLDID, 0);
    }

    // 设置UserHoldId
    public UserPref setUserHoldId(int UserHoldId)
    {
        mPrefUtils.setPrefInt(USER_HOLDID, UserHoldId);
        return this;
    }

    // 获取UserBindId
    public String getUserBindId()
    {
        return mPrefUtils.getPrefString(USER_BINDID, "");
    }

    // 设置UserBindId
    public UserPref setUserBindId(String UserBindId)
    {
        mPrefUtils.setPrefString(USER_BINDID, UserBindId);
        return this;
    }

    // 获取UserNameAndPassword
    public String getUserNameAndPassword()
    {
        return mPrefUtils.getPrefString(USERNAME_AND_PASSWORD, "");
    }

    // 设置UserNameAndPassword
    public UserPref setUserNameAndPassword(String UserNameAndPassword)
    {
        mPrefUtils.setPrefString(USERNAME_AND_PASSWORD, UserNameAndPassword);
        return this;
    }

    // 获取用户最后一次登入时 mUserObjectId (传入用户当前登录账号)
    public String getUserLastObjectId(String userIdKey)
    {
        // The entry name is the caller's key plus "_USEROBJECTID", so key "42" reads
        // "42_USEROBJECTID". Each account keeps its own value beside the single USER_OBJECTID
        // entry.
        return mPrefUtils.getPrefString(userIdKey + "_USEROBJECTID", "");
    }

    // 设置用户当前登录账号对应 mUserObjectId
    public UserPref setUserLastObjectId(String userIdKey, String lastObjectId)
    {
        mPrefUtils.setPrefString(userIdKey + "_USEROBJECTID", lastObjectId);
        return this;
    }

    // 获取 允许自动登录标记
    public Boolean isAllowAutoLogin()
    {
        return mPrefUtils.getPrefBoolean(ALLOW_AUTO_LOGIN, false);
    }

    // 设置 允许自动登录标记
    public UserPref setAllowAutoLogin(Boolean isAllowAutoLogin)
    {
        mPrefUtils.setPrefBoolean(ALLOW_AUTO_LOGIN, isAllowAutoLogin);
        return this;
    }

    // 获取Jpush标识
    public String getUserJpushInfo(String userIdKey)
    {
        // The caller's key is used as the entry name with nothing added. It therefore shares the
        // file's namespace with the fixed keys above and must not equal any of them or end in
        // "_USEROBJECTID".
        return mPrefUtils.getPrefString(userIdKey, "");
    }

    // 设置Jpush标识
    public UserPref setUserJpushInfo(String userIdKey, String userJpushInfo)
    {
        mPrefUtils.setPrefString(userIdKey, userJpushInfo);
        return this;
    }

    // 获取用户头像URL
    public String getUserAvaterURL()
    {
        return mPrefUtils.getPrefString(USER_AVATER_URL, "");
    }

    // 设置用户头像URL
    public UserPref setUserAvaterURL(String newURL)
    {
        mPrefUtils.setPrefString(USER_AVATER_URL, newURL);
        return this;
    }

    // 获取用户昵称
    public String getUserAlias()
    {
        return mPrefUtils.getPrefString(USER_ALIAS, "");
    }

    // 设置用户昵称
    public UserPref setUserAlias(String newAlias)
    {
        mPrefUtils.setPrefString(USER_ALIAS, newAlias);
        return this;
    }

    // 获取用户等级
    public String getUserLevel()
    {
        return mPrefUtils.getPrefString(USER_LEVEL, "");
    }

    // 设置用户等级
    public UserPref setUserLevel(String newLevel)
    {
        mPrefUtils.setPrefString(USER_LEVEL, newLevel);
        return this;
    }

    // 获取最后一个登入的账户
    public String getLastLoginedUserId()
    {
        // This is a separate entry from USER_ID, so changing or clearing the current user ID
        // leaves it untouched.
        return mPrefUtils.getPrefString(LAST_LOGINED_USERID, "");
    }

    // 设置最后一个登入的账户
    public UserPref setLastLoginedUserId(String lastLoginedUserId)
    {
        mPrefUtils.setPrefString(LAST_LOGINED_USERID, lastLoginedUserId);
        return this;
    }

}
