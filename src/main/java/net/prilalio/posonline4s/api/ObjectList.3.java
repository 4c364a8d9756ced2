package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import com.privilin.posonline4s.baidu.R;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.AttentionObject;
import net.prilalio.posonline4s.bean.UserData;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches user lists and followed device data from the server and turns the
 * XML or JSON responses into data objects.
 */
public class ObjectList {

    private ArrayList<UserData> arrayUserData;

    /**
     * Charset used both to URL-encode query values and to read every response body in this class.
     */
    private static String code = "UTF-8";

    private String countRecord;

    /**
     * Returns null for null input and falls back to the raw value if the charset is rejected,
     * which cannot happen for UTF-8. For example, "a b&c" becomes "a+b%26c", so a filter cannot
     * break the query string.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, code);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private String userTitle;
    private String countPage;
    private String currentPage;
    private UserData userInfo;

    /**
     * Fetches one page of users under holdId and appends them to arrayUserData, which is cleared
     * first and returned as the same instance on every call. Returns null if there is no response,
     * if RequestResult starts with a zero byte, or on any parse or IO error. An empty string for
     * Mohu or userType leaves that filter out of the query. A null for either counts as present,
     * and String.format then writes it as the text null.
     */
    public ArrayList<UserData> getUserData3(String holdId, int p, int pagesize,
                                            String userType, String Mohu) {

        // Cleared before the request, so a failed call also leaves the previous page's users gone.
        arrayUserData.clear();
        InputStream inputStream = null;

        String Path = "";
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "UserList1.aspx?";
        // The four branches cover every combination of the key and holdType filters. Only
        // non-empty values are added and URL-encoded; holdId is inserted as given.
        if (!"".equals(Mohu) && "".equals(userType)) {
            Path = String
                    .format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s",
                            Network.PATH, fangfa, mUserAndPwd, holdId, p,
                            pagesize, encodeParam(Mohu));
        } else if (!"".equals(userType) && "".equals(Mohu)) {
            Path = String
                    .format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s",
                            Network.PATH, fangfa, mUserAndPwd, holdId, p,
                            pagesize, encodeParam(userType));
        } else if (!"".equals(userType) && !"".equals(Mohu)) {
            Path = String
                    .format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s",
                            Network.PATH, fangfa, mUserAndPwd, holdId, p,
                            pagesize, encodeParam(Mohu), encodeParam(userType));
        } else {
            Path = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d",
                    Network.PATH, fangfa, mUserAndPwd, holdId, p, pagesize);
        }
        inputStream = Network.getResponse(Path);
        if (inputStream != null) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(inputStream, code);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG: {
                            String name = parser.getName();
                            // A RequestResult whose first byte is zero aborts the parse. Users
                            // already added stay in arrayUserData, but the caller gets null.
                            if (name.equals("RequestResult")) {
                                String string = parser.nextText();
                                byte[] bb = string.getBytes();
                                if (bb[0] == 0) {
                                    Utils.showToast(R.string.network_error);
                                    return null;
                                }
                            } else if (name.equals("PageInfo")) {
                                // PageInfo children are read by position, not by tag name: record
                                // count, page count, one skipped value, current page. If the
                                // server reorders them, the fields get swapped values. An empty
                                // child leaves its field unchanged.
                                parser.nextTag();
                                if (!parser.isEmptyElementTag()) {
                                    countRecord = parser.nextText();
                                }
                                parser.nextTag();
                                if (!parser.isEmptyElementTag()) {
                                    countPage = parser.nextText();
                                }
                                parser.nextTag();
                                if (!parser.isEmptyElementTag()) {
                                    parser.nextText();
                                }
                                parser.nextTag();
                                if (!parser.isEmptyElementTag()) {
                                    currentPage = parser.nextText();
                                }
                                // Steps past the last child so the outer loop resumes after
                                // PageInfo.
                                parser.nextTag();

                            } else if (name.equals("UserInfo")) {
                                // Only the first child of UserInfo is read, as the title. Because
                                // the fields are instance fields, a response without PageInfo or
                                // UserInfo keeps the values from an earlier call.
                                parser.nextTag();
                                if (!parser.isEmptyElementTag()) {
                                    userTitle = parser.nextText();
                                }
                                parser.nextTag();
                            } else if (name.equals("UserList")) {
                                // Records are flat runs of nine child elements directly inside
                                // UserList. The loop stops when the event after a record's last
                                // field is UserList's END_TAG.
                                int et2 = parser.next();
                                while (et2 != XmlPullParser.END_TAG) {
                                    // Each record copies the page info and title read so far.
                                    // PageInfo and UserInfo must therefore come before UserList in
                                    // the response, or these stay null or stale.
                                    userInfo = new UserData();
                                    userInfo.uRecords = countRecord;
                                    userInfo.uUserTitle = userTitle;
                                    userInfo.uPageCount = countPage;
                                    userInfo.uCurrectt = currentPage;
                                    // The nine fields are positional: name, user ID, user name,
                                    // password, parent name, hold ID, one skipped value, user
                                    // type, create time. Inserting a field on the server shifts
                                    // all the later ones.
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uName = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uUserID = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uUserName = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uPassword = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uParentName = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uHoldID = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uUserType = parser.nextText();
                                    }
                                    parser.nextTag();
                                    if (!parser.isEmptyElementTag()) {
                                        userInfo.uCreateTime = parser.nextText();
                                    }
                                    arrayUserData.add(userInfo);
                                    et2 = parser.next();
                                }

                            }

                            break;
                        }
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
                return arrayUserData;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every exit, including the early return inside RequestResult handling.
                Network.clean();
            }
        } else {
            Utils.showToast(R.string.network_error);
        }

        return null;
    }

    /**
     * 添加 关注
     */
    public static Bundle addAttentionSheBei(String userId, String objectId,
                                            String remark) {
        Bundle bundle = new Bundle();
        InputStream inputStream = null;
        // fun=1 adds objectId to the user's followed devices. Only remark is URL-encoded; the IDs
        // go in as given.
        String Url = String.format(
                "%s/AttentionInfo.aspx?fun=%s&userId=%s&objectId=%s&remark=%s",
                Network.PATH2, "1", userId, objectId, encodeParam(remark));

        inputStream = Network.getResponse(Url);
        try {
            if (inputStream != null) {

                String detail = inputStreamTOString(inputStream, code);

                if (detail != null) {
                    try {

                        JSONTokener jsonTokener = new JSONTokener(
                                detail.toString());
                        // The response is expected to be
                        // {"MG":[{"Status":[{"Result":..,"Reason":..}]}, ...]}. A top level that
                        // is not an object, or a missing MG or Status entry, ends in a
                        // ClassCastException or NullPointerException from opt() returning null.
                        // The outer catch turns that into Result "0" with the conversion-failure
                        // reason.
                        JSONObject jsonObj = (JSONObject) jsonTokener
                                .nextValue();

                        // 解数组
                        JSONArray jsonArray = jsonObj.getJSONArray("MG");

                        // 解第一个数组里的第一个对象
                        JSONObject firstObj = (JSONObject) jsonArray.opt(0);
                        JSONArray infoArray = firstObj.getJSONArray("Status");

                        // 返回结果
                        JSONObject info = (JSONObject) infoArray.opt(0);

                        // The returned Bundle always holds Result and Reason. The server's Reason
                        // is copied whatever Result is, and local failures always report Result
                        // "0".
                        String Result = info.getString("Result");
                        bundle.putString("Result", Result);

                        if (Result.equals("0")) {
                            bundle.putString("Reason", info.getString("Reason"));
                        } else
                        {
                            bundle.putString("Reason", info.getString("Reason"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        bundle.putString("Result", "0");
                        bundle.putString("Reason", "解析失败");
                    }
                } else {
                    bundle.putString("Result", "0");
                    bundle.putString("Reason", "解析失败");
                }
            } else {
                bundle.putString("Result", "0");
                bundle.putString("Reason", "连接失败");
            }

        } catch (Exception e) {
            // Catches anything the inner JSONException handler does not, such as a cast failure or
            // null element, so the method never throws.
            e.printStackTrace();
            bundle.putString("Result", "0");
            bundle.putString("Reason", "转换失败");
        }
        return bundle;
    }

    /**
     * 获取 用户关注设备列表
     *
     * @param p      分页页码
     * @param size   分页大小
     */
    public static Bundle getMySheBeiListByObjectID(String userId, int p,
                                                   int size) {
        Bundle bundle = new Bundle();
        InputStream inputStream = null;

        // fun=2 lists the user's followed devices, one page of size entries starting at page p.
        String Url = String.format(
                "%s/AttentionInfo.aspx?fun=%s&userId=%s&p=%d&psize=%d",
                Network.PATH2, "2", userId, p, size);
        inputStream = Network.getResponse(Url);
        try {
            if (inputStream != null) {

                String detail = inputStreamTOString(inputStream, code);

                if (detail != null) {
                    try {
                        ArrayList<AttentionObject> mObjList = new ArrayList<AttentionObject>();

                        JSONTokener jsonTokener = new JSONTokener(
                                detail.toString());
                        JSONObject jsonObj = (JSONObject) jsonTokener
                                .nextValue();

                        // 解数组
                        JSONArray jsonArray = jsonObj.getJSONArray("MG");

                        // 解第一个数组里的第一个对象
                        JSONObject firstObj = (JSONObject) jsonArray.opt(0);
                        JSONArray infoArray = firstObj.getJSONArray("Status");

                        // 返回结果
                        JSONObject info = (JSONObject) infoArray.opt(0);

                        String Result = info.getString("Result");
                        bundle.putString("Result", Result);

                        // Any Result other than "0" is treated as success and the list is read
                        // from MG[1] and the paging from MG[2].
                        if (Result.equals("0")) {
                            bundle.putString("Reason", info.getString("Reason"));
                        } else // 这里是加载的位置
                        {

                            // 获取第2个json数据
                            JSONObject info2 = (JSONObject) jsonArray.opt(1);
                            JSONArray infoArray2 = info2.getJSONArray("Info");

                            final int LENGTH = infoArray2.length();

                            for (int i = 0; i < LENGTH; i++) {
                                JSONObject infoItem = (JSONObject) infoArray2
                                        .opt(i);
                                // getString throws if any key below is absent. One incomplete item
                                // therefore drops the whole list and reports Result "0". If that
                                // happens after shebeiList was stored, the list stays in the
                                // Bundle, so callers must check Result first.
                                AttentionObject mObj = new AttentionObject();
                                mObj.mHoldID = infoItem.getString("HoldID");
                                mObj.mHoldName = infoItem
                                        .getString("HoldName");
                                mObj.mObjectID = infoItem
                                        .getString("ObjectID");
                                mObj.mObjectCode = infoItem
                                        .getString("ObjectCode");
                                mObj.mObjectName = infoItem
                                        .getString("ObjectName");

                                // 服务端类型码转换为本地类型码
                                if (infoItem.getString("ObjectType").equals("1")) {
                                    mObj.mObjectType = "0";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("3")
                                        || infoItem.getString("ObjectType")
                                        .equals("21"))
                                {
                                    mObj.mObjectType = "1";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("7")) {
                                    mObj.mObjectType = "2";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("9")
                                        || infoItem.getString("ObjectType")
                                        .equals("19"))
                                {
                                    mObj.mObjectType = "3";

                                } else if (infoItem.getString("ObjectType")
                                        .equals("15")) {
                                    mObj.mObjectType = "8";

                                } else if (infoItem.getString("ObjectType")
                                        .equals("16")) {
                                    mObj.mObjectType = "9";

                                } else if (infoItem.getString("ObjectType")
                                        .equals("17")
                                        || infoItem.getString("ObjectType")
                                        .equals("20"))
                                {
                                    mObj.mObjectType = "7";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("18")) {
                                    mObj.mObjectType = "6";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("23")) {
                                    mObj.mObjectType = "5";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("22")) {
                                    mObj.mObjectType = "10";
                                } else {
                                    // Any server type not listed above, including an empty string,
                                    // maps to local type 4. Server types 3 and 21 both map to
                                    // local 1, for example.
                                    mObj.mObjectType = "4";
                                }

                                mObj.mSIM = infoItem.getString("SIM");
                                mObj.misAlarm = infoItem.getString("isAlarm");
                                // Server TransType "1" is refined locally. An alarm gives "3",
                                // otherwise a non-zero speed gives "1", otherwise "2". For
                                // example, isAlarm "0" with Speed "35.5" gives "1", and with Speed
                                // "0.00" gives "2". Only the exact strings "0" and "0.00" count as
                                // zero, so "0.0" gives "1".
                                if (infoItem.getString("TransType").equals("1")) {

                                    if (infoItem.getString("isAlarm").equals(
                                            "1")) {// 报警
                                        mObj.mTransType = "3";
                                    } else if (!infoItem.getString("Speed")
                                            .equals("0")
                                            && !infoItem.getString("Speed")
                                            .equals("0.00")
                                            && !infoItem.getString("Speed")
                                            .equals(null)) {
                                        mObj.mTransType = "1";
                                    } else {
                                        mObj.mTransType = "2";
                                    }
                                } else {
                                    // Any other TransType is passed through unchanged.
                                    mObj.mTransType = infoItem
                                            .getString("TransType");
                                }

                                mObj.DiffDay = infoItem.getString("DiffDay");
                                mObj.mGPSTime = infoItem.getString("GPSTime");
                                mObj.mRcvTime = infoItem.getString("RcvTime");
                                mObj.mLon = infoItem.getString("Lon");
                                mObj.mLat = infoItem.getString("Lat");
                                mObj.mSpeed = infoItem.getString("Speed");
                                mObj.mDirect = infoItem.getString("Direct");
                                mObj.mMileage = infoItem.getString("Mileage");
                                mObj.mGPSFlag = infoItem.getString("GPSFlag");
                                mObj.mStatusDes = infoItem
                                        .getString("StatusDes");
                                mObj.mDefenseRadius = infoItem
                                        .getString("DefenseRadius");
                                mObj.mDeLon = infoItem.getString("deLon");
                                mObj.mDeLat = infoItem.getString("deLat");

                                mObjList.add(mObj);

                            }

                            // Stored before the page info is read, so a failure reading MG[2]
                            // still leaves the list in the Bundle.
                            bundle.putParcelableArrayList("shebeiList",
                                    mObjList);
                            // 页码
                            JSONObject info3 = (JSONObject) jsonArray.opt(2);
                            // Paging values are copied as strings exactly as the server sends
                            // them: Records, PCount, PSize and P.
                            JSONArray infoArray3 = info3
                                    .getJSONArray("PageInfo");

                            JSONObject item = (JSONObject) infoArray3.opt(0);

                            bundle.putString("Records",
                                    item.getString("Records"));
                            bundle.putString("PCount", item.getString("PCount"));
                            bundle.putString("PSize", item.getString("PSize"));
                            bundle.putString("P", item.getString("P"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        bundle.putString("Result", "0");
                        bundle.putString("Reason", "解析失败");
                    }
                } else {
                    bundle.putString("Result", "0");
                    bundle.putString("Reason", "解析失败");
                }
            } else {
                // Unlike the other methods here, no response is reported as Result "2", so callers
                // can tell a connection failure apart from a server or parse failure.
                bundle.putString("Result", "2");
                bundle.putString("Reason", "连接失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("Result", "0");
            bundle.putString("Reason", "转换失败");
        }
        return bundle;
    }

    /**
     * 获取 最新关注设备列表通过ObjectIDS
     */
    public static Bundle getZuiJinListByObjectIDS(String objectids,
                                                  String userandpwd) {

        Bundle bundle = new Bundle();
        InputStream inputStream = null;
        // userandpwd is inserted verbatim as a ready-made query fragment, and objectids is not
        // URL-encoded. Both must already be valid in a query string.
        String Url = String.format("%sHotObjectList.aspx?%s&objs=%s",
                Network.PATH2, userandpwd, objectids);
        // 日志中不输出用户名和密码
        Log.d("url", String.format("%sHotObjectList.aspx?objs=%s",
                Network.PATH2, objectids));
        inputStream = Network.getResponse(Url);
        try {
            if (inputStream != null) {

                // Same status layout as the other calls. On success the items come from MG[1] and
                // there is no paging block.
                String detail = inputStreamTOString(inputStream, "UTF-8");

                if (detail != null) {
                    try {
                        ArrayList<AttentionObject> mObjList = new ArrayList<AttentionObject>();

                        JSONTokener jsonTokener = new JSONTokener(
                                detail.toString());
                        JSONObject jsonObj = (JSONObject) jsonTokener
                                .nextValue();

                        // 解数组
                        JSONArray jsonArray = jsonObj.getJSONArray("MG");

                        // 解第一个数组里的第一个对象
                        JSONObject firstObj = (JSONObject) jsonArray.opt(0);
                        JSONArray infoArray = firstObj.getJSONArray("Status");

                        // 返回结果
                        JSONObject info = (JSONObject) infoArray.opt(0);

                        String Result = info.getString("Result");
                        bundle.putString("Result", Result);

                        if (Result.equals("0")) {
                            bundle.putString("Reason", info.getString("Reason"));
                        } else // 这里是加载的位置
                        {
                            // 获取第2个json数据
                            JSONObject info2 = (JSONObject) jsonArray.opt(1);
                            JSONArray infoArray2 = info2.getJSONArray("Info");

                            final int LENGTH = infoArray2.length();

                            for (int i = 0; i < LENGTH; i++) {
                                JSONObject infoItem = (JSONObject) infoArray2
                                        .opt(i);
                                AttentionObject mObj = new AttentionObject();

                                // Unlike the followed-device list, HoldID and DiffDay are not read
                                // here, so those fields stay unset on the returned objects.
                                mObj.mHoldName = infoItem
                                        .getString("HoldName");
                                mObj.mObjectID = infoItem
                                        .getString("ObjectID");
                                mObj.mObjectCode = infoItem
                                        .getString("ObjectCode");
                                mObj.mObjectName = infoItem
                                        .getString("ObjectName");

                                // 服务端类型码转换为本地类型码
                                if (infoItem.getString("ObjectType").equals("1")) {
                                    mObj.mObjectType = "0";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("3")
                                        || infoItem.getString("ObjectType")
                                        .equals("21"))
                                {
                                    mObj.mObjectType = "1";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("7")) {
                                    mObj.mObjectType = "2";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("9")
                                        || infoItem.getString("ObjectType")
                                        .equals("19"))
                                {
                                    mObj.mObjectType = "3";

                                } else if (infoItem.getString("ObjectType")
                                        .equals("15")) {
                                    mObj.mObjectType = "8";

                                } else if (infoItem.getString("ObjectType")
                                        .equals("16")) {
                                    mObj.mObjectType = "9";

                                } else if (infoItem.getString("ObjectType")
                                        .equals("17")
                                        || infoItem.getString("ObjectType")
                                        .equals("20"))
                                {
                                    mObj.mObjectType = "7";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("18")) {
                                    mObj.mObjectType = "6";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("23")) {
                                    mObj.mObjectType = "5";
                                } else if (infoItem.getString("ObjectType")
                                        .equals("22")) {
                                    mObj.mObjectType = "10";
                                } else {
                                    mObj.mObjectType = "4";
                                }

                                mObj.mSIM = infoItem.getString("SIM");
                                if (infoItem.getString("TransType").equals("1")) {

                                    if (infoItem.getString("isAlarm").equals(
                                            "1")) {// 报警
                                        mObj.mTransType = "3";
                                    } else if (!infoItem.getString("Speed")
                                            .equals("0")
                                            && !infoItem.getString("Speed")
                                            .equals("0.00")
                                            && !infoItem.getString("Speed")
                                            .equals(null)) {
                                        mObj.mTransType = "1";
                                    } else {
                                        mObj.mTransType = "2";
                                    }
                                } else {
                                    mObj.mTransType = infoItem
                                            .getString("TransType");
                                }

                                mObj.mGPSTime = infoItem.getString("GPSTime");
                                mObj.mRcvTime = infoItem.getString("RcvTime");
                                mObj.mLon = infoItem.getString("Lon");
                                mObj.mLat = infoItem.getString("Lat");
                                mObj.mSpeed = infoItem.getString("Speed");
                                mObj.mDirect = infoItem.getString("Direct");
                                mObj.mMileage = infoItem.getString("Mileage");
                                mObj.mGPSFlag = infoItem.getString("GPSFlag");
                                mObj.mStatusDes = infoItem
                                        .getString("StatusDes");
                                mObj.misAlarm = infoItem.getString("isAlarm");
                                mObj.mDefenseRadius = infoItem
                                        .getString("DefenseRadius");
                                mObj.mDeLon = infoItem.getString("deLon");
                                mObj.mDeLat = infoItem.getString("deLat");
                                // AlarmDesc is required here. An item without it fails the whole
                                // response through JSONException.
                                mObj.mAlarmDesc = infoItem
                                        .getString("AlarmDesc");
                                mObjList.add(mObj);

                            }
                            // Stored under a different key ("hostList") than the followed-device
                            // list.
                            bundle.putParcelableArrayList("hostList", mObjList);

                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        bundle.putString("Result", "0");
                        bundle.putString("Reason", "解析失败");
                    }
                } else {
                    bundle.putString("Result", "0");
                    bundle.putString("Reason", "解析失败");
                }
            } else {
                bundle.putString("Result", "0");
                bundle.putString("Reason", "连接失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("Result", "0");
            bundle.putString("Reason", "转换失败");
        }
        return bundle;
    }


    /**
     * 解除 当前用户对指定设备的关注
     */
    public static Bundle deleteSheBeiByUserId(String userId, String objectId) {
        Bundle bundle = new Bundle();
        InputStream inputStream = null;

        // fun=3 removes objectId from the user's followed devices. The result is reported in the
        // same Result and Reason form as the add call.
        String Url = String.format(
                "%s/AttentionInfo.aspx?fun=%s&userId=%s&objectId=%s",
                Network.PATH2, "3", userId, objectId);

        inputStream = Network.getResponse(Url);
        try {
            if (inputStream != null) {

                String detail = inputStreamTOString(inputStream, code);

                if (detail != null) {
                    try {

                        JSONTokener jsonTokener = new JSONTokener(
                                detail.toString());
                        JSONObject jsonObj = (JSONObject) jsonTokener
                                .nextValue();

                        // 解数组
                        JSONArray jsonArray = jsonObj.getJSONArray("MG");

                        // 解第一个数组里的第一个对象
                        JSONObject firstObj = (JSONObject) jsonArray.opt(0);
                        JSONArray infoArray = firstObj.getJSONArray("Status");

                        // 返回结果
                        JSONObject info = (JSONObject) infoArray.opt(0);

                        String Result = info.getString("Result");
                        bundle.putString("Result", Result);

                        if (Result.equals("0")) {
                            bundle.putString("Reason", info.getString("Reason"));
                        } else
                        {
                            bundle.putString("Reason", info.getString("Reason"));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        bundle.putString("Result", "0");
                        bundle.putString("Reason", "解析失败");
                    }
                } else {
                    bundle.putString("Result", "0");
                    bundle.putString("Reason", "解析失败");
                }
            } else {
                bundle.putString("Result", "0");
                bundle.putString("Reason", "连接失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("Result", "0");
            bundle.putString("Reason", "转换失败");
        }
        return bundle;
    }


}
