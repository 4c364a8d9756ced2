package net.prilalio.posonline4s.api;

import android.util.Xml;
import com.privilin.posonline4s.baidu.R;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.SheBeiData;
import net.prilalio.posonline4s.bean.UserData;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches and parses object, device and user lists from the server's XML responses.
 */
public class ObjectList {

    public int mRecords;
    public static int mPageCount;
    public static ArrayList<ObjectData> mObjects;
    private static String code = "UTF-8";
    public static ArrayList<ObjectData> obdObjects;
    private ArrayList<SheBeiData> arraySheBeiData;
    private ArrayList<UserData> arrayUserData;
    private SheBeiData sheBeiData;
    private UserData userInfo;
    private String currentPage;// 当前页面
    private String userTitle;// 哪一级用户
    private String countPage;// 总页数
    private String countRecord; // 总共有多少条


    public boolean getObjectList(int curPage, String mUserAndPwd, String Isobd) {

        // Both static lists are cleared in place rather than replaced, so any holder of these
        // references sees the emptied and refilled contents. They must already be non-null when
        // this is called. Clearing happens before the request, so a network or parse failure
        // leaves them empty or partly filled.
        mObjects.clear();
        obdObjects.clear();
        String url = getUrl(curPage, mUserAndPwd, Isobd);

        // With no response this shows a toast and returns false without reaching Network.clean,
        // because the try and its finally sit only inside the else branch.
        InputStream in = Network.getResponse(url);
        if (null == in) {
            Utils.showToast(R.string.network_error);
            return false;
        } else {
            XmlPullParser p = Xml.newPullParser();
            try {
                p.setInput(in, code);
                int event = p.getEventType();
                String tagName = null;
                ObjectData obj;

                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {

                        case XmlPullParser.START_TAG:
                            tagName = p.getName();
                            if (tagName.equals("RequestResult")) {
                                int retValue = p.nextText().getBytes()[0];
                                if (0 == retValue) {
                                    Utils.showToast(R.string.request_error);
                                }
                            } else if (tagName.equals("PageInfo")) {
                                // 记录数，然后是总页数
                                p.nextTag();

                                // Record count comes first, then page count after two tag steps.
                                // Integer.parseInt throws on empty or non-numeric text, and the
                                // catch below turns that into a false return. mPageCount is static
                                // and shared by all instances, while mRecords belongs to this one.
                                mRecords = Integer.parseInt(p.nextText());
                                p.nextTag();
                                p.nextTag();
                                mPageCount = Integer.parseInt(p.nextText());
                                p.nextTag();
                            } else if (tagName.equals("ObjectInfo")) {
                                event = p.next();//文档读到 <ObjectInfo>
                                // Fields are taken by position, not by tag name. Each record is a
                                // fixed run of elements in exactly this order, so adding, dropping
                                // or reordering one on the server shifts every later field. The
                                // loop ends when the event after a record is an end tag.
                                while (event != XmlPullParser.END_TAG){
                                    obj = new ObjectData();
                                    if (!p.isEmptyElementTag()){
                                        obj.mHoldID = p.nextText();// hold id
                                    }
                                    // The two nextTag calls between fields are part of that
                                    // positional layout; changing their count changes which
                                    // element every later field reads. The isEmptyElementTag check
                                    // keeps nextText off self-closing fields, which keep their
                                    // default value.
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mHoldName = p.nextText();// hold name
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mObjectID = p.nextText();// 车辆id
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mObjectCode = p.nextText();
                                    }
                                    p.nextTag();// 名称
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mObjectName = p.nextText();
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mObjectType = p.nextText();
                                        // Server type codes are folded into a smaller local set.
                                        // For example "1" becomes "0", "3" or "21" becomes "1",
                                        // and "9" or "19" becomes "3". Any code not listed,
                                        // including one the server adds later, becomes "4". A
                                        // self-closing type element skips this mapping and leaves
                                        // mObjectType as the new ObjectData had it.
                                        if (obj.mObjectType.equals("1")) {
                                            obj.mObjectType = "0";
                                        } else if (obj.mObjectType.equals("3") || obj.mObjectType.equals("21")) {
                                            obj.mObjectType = "1";
                                        } else if (obj.mObjectType.equals("7")) {
                                            obj.mObjectType = "2";
                                        } else if (obj.mObjectType.equals("9") || obj.mObjectType.equals("19")) {
                                            obj.mObjectType = "3";
                                        } else if (obj.mObjectType.equals("15")) {
                                            obj.mObjectType = "8";
                                        } else if (obj.mObjectType.equals("16")) {
                                            obj.mObjectType = "9";
                                        } else if (obj.mObjectType.equals("17") || obj.mObjectType.equals("20")) {
                                            obj.mObjectType = "7";
                                        } else if (obj.mObjectType.equals("18")) {
                                            obj.mObjectType = "6";
                                        } else if (obj.mObjectType.equals("23")) {
                                            obj.mObjectType = "5";
                                        }else if (obj.mObjectType.equals("22")) {
                                            obj.mObjectType = "10";
                                        }else {
                                            obj.mObjectType = "4";
                                        }
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mSIM = p.nextText();
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        // This field is read and discarded only to keep the
                                        // position of the fields after it.
                                        p.nextText();
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mTransType = p.nextText(); // 接入协议类
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mGPSTime = p.nextText();// 发送时间
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mRcvTime = p.nextText(); // 服务器接收时间
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mLon = p.nextText();;// 经度
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mLat = p.nextText();;// 纬度
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mSpeed = p.nextText();// 速度
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mDirect = p.nextText();// 方向
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mMileage = p.nextText();// 里程
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mGPSFlag = p.nextText();// GPS 状态
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mStatusDes = p.nextText();// 状态描述
                                    }

                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.misAlarm = p.nextText();// isAlarm 是否在报警时间内
                                        // mTransType is overwritten here, so the protocol value
                                        // read above becomes a status code. Protocol "1" with
                                        // isAlarm "1" gives "3". Protocol "1" with a speed
                                        // starting with "0", such as "0" or "0.0", gives "2". Any
                                        // other protocol "1" gives "1", and any other protocol
                                        // gives "0". This only happens when the isAlarm element
                                        // has content; a self-closing one leaves the raw protocol
                                        // value in mTransType.
                                        if (obj.mTransType.equals("1")) {
                                            if (obj.misAlarm.equals("1")) {
                                                obj.mTransType = "3";// 报警
                                            } else if (obj.mSpeed.startsWith("0")
                                                    || obj.mSpeed
                                                    .equals(null)) {
                                                obj.mTransType = "2";// 静止
                                            } else {
                                                obj.mTransType = "1";// 正常
                                            }
                                        } else {
                                            obj.mTransType = "0";// 离线
                                        }
                                    }


                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mAlarmDesc = p.nextText();// 报警描述
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mDefenseRadius = p.nextText();// 防区半径
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mDeLon = p.nextText();// 围栏的经度
                                    }
                                    p.nextTag();
                                    p.nextTag();
                                    if (!p.isEmptyElementTag()){
                                        obj.mDeLat = p.nextText();// 围栏的纬度
                                    }
                                    p.nextTag();
                                    p.nextTag();//<IsAttention>
                                    if (!p.isEmptyElementTag()){
                                        obj.mIsAttention = p.nextText();// 是否关注
                                    }
                                    p.nextTag();// </IsAttention>
                                    // The same ObjectData instance goes into both lists, so a
                                    // change made through one list is visible through the other.
                                    mObjects.add(obj);
                                    obdObjects.add(obj);
                                    event = p.next();
                                } //end while
                            }

                            break;
                    }
                    // After the inner loop the parser sits on that closing end tag; this advance
                    // moves past it and past every event the switch ignores.
                    event = p.next();
                }
            } catch (Exception e) {
                // Any exception, including NumberFormatException and runtime errors from an
                // unexpected layout, ends parsing with false. Entries added before the error stay
                // in both lists.
                e.printStackTrace();
                return false;
            } finally {
                Network.clean();
            }
        }
        return true;
    }

    /**
     * Loads the device records for one object id. Returns null when no response arrives, when
     * RequestResult fails its check, or on an XML or IO error; other runtime exceptions propagate
     * to the caller. The result list is never cleared here, so records append to any left by
     * earlier calls on this instance, and it must be non-null before the first call.
     */
    public ArrayList<SheBeiData> getSheBeiData(String objectID) {
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "ObjectInfo.aspx?";
        // Only the credentials string from UserPref and the object id vary; fun=1 is fixed for
        // this request.
        String url = String.format("%s%s%s&fun=1&objectId=%s", Network.PATH, fangfa,
                mUserAndPwd, objectID);
        InputStream in = Network.getResponse(url);
        if (null == in) {
            return null;
        }

        XmlPullParser p = Xml.newPullParser();
        try {
            p.setInput(in, code);
            int event = p.getEventType();
            String tagName = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = p.getName();
                        sheBeiData = new SheBeiData();
                        if (tagName.equals("RequestResult")) {

                            int retValue = p.nextText().getBytes()[0];
                            if (0 == retValue) {
                                Utils.showToast(R.string.network_error);
                                return null;
                            }
                        }
                        if (tagName.equals("ObjectInfo")) {
                            sheBeiData = new SheBeiData();
                            event = p.next();
                            while (event != XmlPullParser.END_TAG) {
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiID = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiName = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiNumber = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiPhone = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.createTime = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.overTime = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.contactMan = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.contactPhone = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.loginPwd = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiType = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.belongUser = p.nextText();
                                }
                                p.nextTag();
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.remark = p.nextText();
                                }
                                // The record is added after the remark field; one nextTag and one
                                // next follow, and the loop ends only if the event reached then is
                                // an end tag.
                                arraySheBeiData.add(sheBeiData);
                                p.nextTag();
                                event = p.next();

                            } // end while
                        }
                        break;
                }
                event = p.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Network.clean();
        }
        return arraySheBeiData;
    }

    /**
     * Same request and return rules as getSheBeiData, but it advances one tag between fields
     * instead of two, so it reads a response whose fields are laid out with one step between them.
     * Results append to the same arraySheBeiData list as getSheBeiData.
     */
    public ArrayList<SheBeiData> getSheBeiData1(String objectID) {
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "ObjectInfo.aspx?";
        String url = String.format("%s%s%s&fun=1&objectId=%s", Network.PATH, fangfa,
                mUserAndPwd, objectID);
        InputStream in = Network.getResponse(url);
        if (null == in) {
            return null;
        }

        XmlPullParser p = Xml.newPullParser();
        try {
            p.setInput(in, code);
            int event = p.getEventType();
            String tagName = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = p.getName();
                        sheBeiData = new SheBeiData();
                        if (tagName.equals("RequestResult")) {

                            int retValue = p.nextText().getBytes()[0];
                            if (0 == retValue) {
                                Utils.showToast(R.string.network_error);
                                return null;
                            }
                        }
                        if (tagName.equals("ObjectInfo")) {
                            sheBeiData = new SheBeiData();
                            event = p.next();
                            while (event != XmlPullParser.END_TAG) {
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiID = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiName = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiNumber = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiPhone = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.createTime = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.overTime = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.contactMan = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.contactPhone = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.loginPwd = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.shebeiType = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.belongUser = p.nextText();
                                }
                                p.nextTag();
                                if (!p.isEmptyElementTag()){
                                    sheBeiData.remark = p.nextText();
                                }
                                arraySheBeiData.add(sheBeiData);
                                event = p.next();

                            } // end while
                        }
                        break;
                }
                event = p.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Network.clean();
        }
        return arraySheBeiData;
    }

    /**
     * Loads one page of users under holdId, with p as the page number and pageSize as its size.
     * Returns null when no response arrives or RequestResult fails its check. On an XML or IO
     * error it returns whatever was parsed before the error instead of null.
     */
    public ArrayList<UserData> getUserData2(String holdId,int p,int pageSize,String holdType,String key) {
        arrayUserData.clear();// 防止数据多次增值
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "UserList1.aspx?";
        String url;
        // Only the empty string counts as an absent filter. A null key or holdType is not empty,
        // and String.format writes it as the text "null". When both are empty, neither parameter
        // is sent.
        if (!"".equals(key) && "".equals(holdType)){ // 按关键字查询
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize,key);
        }else if (!"".equals(holdType) && "".equals(key) ){ // 按类型查询
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize,holdType);
        }else if (!"".equals(holdType) && !"".equals(key) ){ // 按关键字和类型查询
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize,key,holdType);
        }else{
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize);
        }

        InputStream in = Network.getResponse(url);
        if (null == in) {
            Utils.showToast(R.string.network_error);
            return null;
        }

        XmlPullParser pa = Xml.newPullParser();
        try {
            pa.setInput(in, code);
            int event = pa.getEventType();
            String tagName = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = pa.getName();
                        if (tagName.equals("RequestResult")) {
                            int retValue = pa.nextText().getBytes()[0];
                            if (0 == retValue) {
                                Utils.showToast(R.string.network_error);
                                return null;
                            }
                        } else if (tagName.equals("PageInfo")) {//文档读到<PageInfo>
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                countRecord = pa.nextText();// 总共有多少条记录
                            }
                            pa.nextTag();
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                countPage = pa.nextText();//总页数
                            }

                            pa.nextTag();
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                pa.nextText();
                            }
                            pa.nextTag();
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                currentPage = pa.nextText();// 当前页数
                            }
                            pa.nextTag();
                        } else if (tagName.equals("UserInfo")) {//文档读到<UserInfo>
                            // Only the first child of UserInfo is read, as the user title; the
                            // parser then steps two tags on.
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                userTitle = pa.nextText();
                            }
                            pa.nextTag();
                            pa.nextTag();
                        } else if (tagName.equals("UserList")) {//文档读到<UserList>
                            event = pa.next();
                            while (event != XmlPullParser.END_TAG) {//文档只要不读到</UserList>就一直循环
                                UserData userInfo = new UserData();
                                // Every user copies the page info and title read so far. PageInfo
                                // and UserInfo must therefore come before UserList in the
                                // response, or the users get the values from an earlier call or
                                // none.
                                userInfo.uRecords = countRecord;
                                userInfo.uUserTitle = userTitle;
                                userInfo.uPageCount = countPage;
                                userInfo.uCurrectt = currentPage;
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uName = pa.nextText();
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uUserID = pa.nextText();//用户ID
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uUserName = pa.nextText();
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uPassword = pa.nextText();//密码
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uParentName = pa.nextText();
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uHoldID = pa.nextText();
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    // Read and discarded only to keep the position of the fields
                                    // after it.
                                    pa.nextText();
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uUserType = pa.nextText();
                                }
                                pa.nextTag();
                                pa.nextTag();
                                if (!pa.isEmptyElementTag()){
                                    userInfo.uCreateTime = pa.nextText();// 创建时间
                                }
                                pa.nextTag();
                                // Each user gets its own UserData, unlike the device loops, so
                                // entries in the list are independent objects.
                                arrayUserData.add(userInfo);

                                event = pa.next();

                            } // end while
                        }
                        break;
                }
                event = pa.next();
            }// end while

        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on parse failure alike once a response stream was obtained.
            Network.clean();
        }
        return arrayUserData;
    }

}
