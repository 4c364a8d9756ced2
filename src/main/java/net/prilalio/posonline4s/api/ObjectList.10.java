package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import net.prilalio.posonline4s.bean.CarInfo;
import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.bean.MsgSwitchStatus;
import net.prilalio.posonline4s.bean.RoadBookNice;
import net.prilalio.posonline4s.bean.UnreadMsgCount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// Requests remote data, parses the JSON reply and returns the outcome packed into a Bundle
// ("Result" is 1 on success, otherwise 0 with a "Reason").
public class ObjectList {
    /**
     * Charset used to decode replies. Some methods pass the literal "UTF-8" instead of this field,
     * so changing the field alone does not change them.
     */
    private static String code = "UTF-8";

    public static String getAddrDescByCoordinate(String lat, String lng) {
        // The query puts longitude before latitude, the reverse of the parameter order.
        final String url = String.format("http://geocoder.example/getPos1/Geocoder.v2.aspx?pos=%s,%s", lng, lat);
        Log.d("url", url);
        String ret = "";
        // A null stream means the request got no reply; this method then returns a fixed failure
        // text instead of an address.
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                ret = inputStreamTOString(returnedInputStream, "UTF-8");
            } else {
                ret = "地址解析服务器连接失败";
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret = "解析失败";
            } catch (Exception e1) {
            }
        }
        // Returns either the raw reply body or one of two fixed failure texts, so the return type
        // does not tell callers which one they got.
        return ret;
    }

    /**
     * Reads one vehicle record. Besides "Result", the Bundle holds "Entity" (a CarInfo) on success
     * or "Reason" on failure.
     */
    public static Bundle getCarInfoByObjectId(String mObjectId, String mUserToken) {
        Bundle ret = new Bundle();
        // The ids and token go into the query exactly as given, with no encoding.
        final String url = String.format("%s?objectid=%s&token=%s", URLs.GET_VEHICLE, mObjectId, mUserToken);
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                // Failure reasons tell the stages apart: "连接失败" means no stream, "解析失败" means a
                // null body or a JSONException, and "转换失败" means any other exception.
                String detail = inputStreamTOString(returnedInputStream, code);
                if (detail != null) {
                    JSONObject jsonObject = null;
                    try {
                        // A reply whose top level is not a JSON object causes a ClassCastException
                        // here. That lands in the outer catch, so the reason is "转换失败" rather than
                        // "解析失败".
                        jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
                        int result = jsonObject.getInt("resultcode");
                        if (result == 200) {
                            // "Result" is set to 1 before the entity is read. A later failure puts
                            // 0 under the same key, which replaces the 1, so a partly read reply
                            // never reports success.
                            ret.putInt("Result", 1);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            Gson gson = new Gson();
                            CarInfo entity = null;
                            // Only the first element is used and any others are ignored. An empty
                            // array throws a JSONException here, so the reason is "解析失败".
                            JSONObject obj = (JSONObject) jsonArray.get(0);
                            // Gson signals malformed fields with its own exceptions, not
                            // JSONException, so they reach the outer catch and set "转换失败".
                            entity = gson.fromJson(obj.toString(), CarInfo.class);
                            ret.putSerializable("Entity", entity);
                        } else {
                            ret.putInt("Result", 0);
                            ret.putString("Reason", jsonObject.getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret.putInt("Result", 0);
                        ret.putString("Reason", "解析失败");
                    }

                } else {
                    ret.putInt("Result", 0);
                    ret.putString("Reason", "解析失败");
                }
            } else {
                ret.putInt("Result", 0);
                ret.putString("Reason", "连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt("Result", 0);
            ret.putString("Reason", "转换失败");
        }
        return ret;
    }

    /**
     * 获取未读消息数
     *
     * @param action 消息类别
     */
    public static Bundle getTotalMessageV4(String mUserToken, String action, String mObjectId) {
        // Same flow as getCarInfoByObjectId, except the single "Entity" is an UnreadMsgCount.
        Bundle ret = new Bundle();
        final String url = String.format("%s?token=%s&action=%s&objectid=%s", URLs.GET_MESSAGEBOX, mUserToken, action,
                mObjectId);
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                String detail = inputStreamTOString(returnedInputStream, code);
                if (detail != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
                        int result = jsonObject.getInt("resultcode");
                        if (result == 200) {
                            ret.putInt("Result", 1);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            Gson gson = new Gson();
                            UnreadMsgCount entity = null;
                            JSONObject obj = (JSONObject) jsonArray.get(0);
                            entity = gson.fromJson(obj.toString(), UnreadMsgCount.class);
                            ret.putSerializable("Entity", entity);
                        } else {
                            ret.putInt("Result", 0);
                            ret.putString("Reason", jsonObject.getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret.putInt("Result", 0);
                        ret.putString("Reason", "解析失败");
                    }

                } else {
                    ret.putInt("Result", 0);
                    ret.putString("Reason", "解析失败");
                }
            } else {
                ret.putInt("Result", 0);
                ret.putString("Reason", "连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt("Result", 0);
            ret.putString("Reason", "转换失败");
        }
        return ret;
    }

    public static Bundle getMessageListV4(String userToken, String objectid, String action, String status, int start,
                                          int size) {
        Bundle ret = new Bundle();
        // "start" and "size" are sent as the server's "p" and "psize" parameters and are not
        // checked here.
        final String url = String.format("%s?token=%s&objectid=%s&action=%s&status=%s&p=%d&psize=%d",
                URLs.GET_MESSAGEBOX, userToken, objectid, action, status, start, size);
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                String detail = inputStreamTOString(returnedInputStream, "UTF-8");
                if (detail != null) {
                    JSONObject jsonObject = null;
                    try {
                        ArrayList<MessageParcelable> alMsgs = new ArrayList<MessageParcelable>();
                        jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
                        int result = jsonObject.getInt("resultcode");
                        if (result == 200) {
                            ret.putInt("Result", 1);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            MessageParcelable entity = null;
                            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                entity = new MessageParcelable();
                                // If an element is not a JSON object, this gives null and the
                                // field reads below throw a NullPointerException. That ends in
                                // "转换失败".
                                JSONObject info_child = (JSONObject) jsonArray.opt(i);
                                // The action decides which reply fields each message is built
                                // from. An action not listed here still adds an empty
                                // MessageParcelable for every element.
                                if (action.equals("getstart") || action.equals("getonline")
                                        || action.equals("getpower")
                                        || action.equals("getshake")
                                        || action.equals("getother")) {
                                    // These fields are read with getString, so one record missing
                                    // any of them fails the whole page with "解析失败".
                                    entity.RecID = info_child.getString("recid");
                                    entity.Objectid = info_child.getString("objectid");
                                    entity.titile = info_child.getString("vehiclenum") + "，【"
                                            + info_child.getString("eventdesc") + "】";
                                    entity.msgContent = info_child.getString("addr");
                                    entity.msgTime = info_child.getString("time");
                                    // isNull is true both for an absent key and for a JSON null,
                                    // so coordinates become "" in both cases rather than the text
                                    // "null".
                                    entity.lat = info_child.isNull("lat") ? "" : info_child
                                            .getString("lat");
                                    entity.lon = info_child.isNull("lon") ? "" : info_child
                                            .getString("lon");
                                } else if (action.equals("getobd")) {
                                    entity.RecID = info_child.getString("recid");
                                    entity.Objectid = info_child.getString("objectid");
                                    entity.titile = info_child.getString("vehiclenum") + ", 故障码："
                                            + info_child.getString("obdcode");
                                    entity.msgContent = "故障描述：" + info_child.getString("obddesc");
                                    entity.msgTime = info_child.getString("time");
                                } else if (action.equals("getarea_ex")) {
                                    // Area alarms take their id from "alarmid" and their time from
                                    // "rcvtime", unlike the other message kinds.
                                    entity.RecID = info_child.getString("alarmid");
                                    entity.Objectid = info_child.getString("objectid");
                                    entity.titile = info_child.getString("alarmtype");
                                    entity.msgContent = info_child.getString("vehiclenum") + "，"
                                            + info_child.getString("alarmtype") + "，目前在"
                                            + info_child.getString("addr");
                                    // The parts of the composed text are also kept as separate
                                    // fields, so callers need not split msgContent.
                                    entity.vehicleNum = info_child.getString("vehiclenum");
                                    entity.alarmType = info_child.getString("alarmtype");
                                    entity.addr = info_child.getString("addr");

                                    entity.msgTime = info_child.getString("rcvtime");
                                    entity.lat = info_child.isNull("lat") ? "" : info_child
                                            .getString("lat");
                                    entity.lon = info_child.isNull("lon") ? "" : info_child
                                            .getString("lon");
                                    entity.Direct = info_child.isNull("direct") ? "" : info_child
                                            .getString("direct");
                                    // Unlike lat, lon and direct, "polygonid" is required; if it
                                    // is absent, the whole page fails.
                                    entity.polygonID = info_child.getString("polygonid");

                                } else if (action.equals("get4s")
                                        || action.equals("getnotifier")
                                        || action.equals("getsys")) {
                                    entity.RecID = info_child.getString("recid");
                                    entity.titile = "【" + info_child.getString("msgtype") + "】";
                                    entity.msgContent = info_child.getString("msgcontent");
                                    entity.url = info_child.getString("url");
                                    entity.msgTime = info_child.getString("time");
                                }
                                alMsgs.add(entity);
                            }

                            // The list is stored before "pageinfo" is read. If "pageinfo" is
                            // missing, "Result" becomes 0 but "List" stays in the Bundle.
                            ret.putParcelableArrayList("List", alMsgs);
                            JSONObject pageInfo = jsonObject.getJSONObject("pageinfo");
                            // The pageinfo keys are capitalised. Their values are read with
                            // getString, so numeric counts reach callers as strings.
                            ret.putString("Records", pageInfo.getString("Records"));
                            ret.putString("PCount", pageInfo.getString("PCount"));
                            ret.putString("PSize", pageInfo.getString("PSize"));

                        } else {
                            ret.putInt("Result", 0);
                            ret.putString("Reason", jsonObject.getString("reason"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret.putInt("Result", 0);
                        ret.putString("Reason", "解析失败");
                    }

                } else {
                    ret.putInt("Result", 0);
                    ret.putString("Reason", "解析失败");
                }
            } else {
                ret.putInt("Result", 0);
                ret.putString("Reason", "连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt("Result", 0);
            ret.putString("Reason", "转换失败");
        }
        return ret;
    }

    /**
     * Reads the message switch settings. On success the single "Entity" is a MsgSwitchStatus.
     */
    public static Bundle getMsgSwitchStatus(String mUserToken, String mUserId, String mAction) {
        Bundle ret = new Bundle();
        final String url = String.format("%s?token=%s&userid=%s&action=%s", URLs.GET_MESSAGEBOX, mUserToken, mUserId,
                mAction);
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                String detail = inputStreamTOString(returnedInputStream, code);
                if (detail != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
                        int result = jsonObject.getInt("resultcode");
                        if (result == 200) {
                            ret.putInt("Result", 1);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            Gson gson = new Gson();
                            MsgSwitchStatus entity = null;
                            JSONObject obj = (JSONObject) jsonArray.get(0);
                            entity = gson.fromJson(obj.toString(), MsgSwitchStatus.class);
                            ret.putSerializable("Entity", entity);
                        } else {
                            ret.putInt("Result", 0);
                            ret.putString("Reason", jsonObject.getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret.putInt("Result", 0);
                        ret.putString("Reason", "解析失败");
                    }

                } else {
                    ret.putInt("Result", 0);
                    ret.putString("Reason", "解析失败");
                }
            } else {
                ret.putInt("Result", 0);
                ret.putString("Reason", "连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt("Result", 0);
            ret.putString("Reason", "转换失败");
        }
        return ret;
    }

    /**
     * Writes the switch settings. The GET and the POST share one endpoint and are told apart only
     * by "action".
     */
    public static Bundle postMsgSwitchStatus(String mUserToken, String mUserId, String mAction,
                                             MsgSwitchStatus mMsgSwitchStatus) {
        Bundle ret = new Bundle();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", mUserToken);
        map.put("userid", mUserId);
        map.put("action", mAction);

        // mMsgSwitchStatus must not be null. This runs before any try block, so a null argument
        // throws straight to the caller and no Bundle is returned.
        map.put("startmsg", mMsgSwitchStatus.getStartmsg());
        map.put("offlinemsg", mMsgSwitchStatus.getOfflinemsg());
        map.put("obdmsg", mMsgSwitchStatus.getObdmsg());
        map.put("lowpowermsg", mMsgSwitchStatus.getLowpowermsg());
        map.put("areamsg", mMsgSwitchStatus.getAreamsg());
        map.put("shockmsg", mMsgSwitchStatus.getShockmsg());
        map.put("othermsg", mMsgSwitchStatus.getOthermsg());
        map.put("fourservicemsg", mMsgSwitchStatus.getFourservicemsg());
        map.put("notifiermsg", mMsgSwitchStatus.getNotifiermsg());
        map.put("sysmsg", mMsgSwitchStatus.getSysmsg());
        // A null stream here also means no reply and is reported as "连接失败".
        InputStream returnedInputStream = Network.postResponse(URLs.GET_MESSAGEBOX, map);
        try {
            if (returnedInputStream != null) {
                String detail = inputStreamTOString(returnedInputStream, code);
                if (detail != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
                        int result = jsonObject.getInt("resultcode");
                        // On success only "Result" is set; this method never returns an entity.
                        if (result == 200) {
                            ret.putInt("Result", 1);
                        } else {
                            ret.putInt("Result", 0);
                            ret.putString("Reason", jsonObject.getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret.putInt("Result", 0);
                        ret.putString("Reason", "解析失败");
                    }

                } else {
                    ret.putInt("Result", 0);
                    ret.putString("Reason", "解析失败");
                }
            } else {
                ret.putInt("Result", 0);
                ret.putString("Reason", "连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt("Result", 0);
            ret.putString("Reason", "转换失败");
        }
        return ret;
    }

    /**
     * Reads one page of RoadBookNice entries. "startIndex" and "reqRecords" are sent as "p" and
     * "psize".
     */
    public static Bundle getNiceList(String mUserToken, String isbn, int startIndex, int reqRecords) {
        Bundle ret = new Bundle();
        final String url = String.format("%s?token=%s&isbn=%s&p=%d&psize=%d", URLs.ROADBOOK_NICE, mUserToken, isbn,
                startIndex, reqRecords);
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                String detail = inputStreamTOString(returnedInputStream, code);
                Log.d("detail", detail);
                if (detail != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
                        // getString turns a numeric 200 into "200", so both a number and a string
                        // "200" count as success.
                        String result = jsonObject.getString("resultcode");
                        if (result.equals("200")) {
                            ret.putInt("Result", 1);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty array still gives "Result" 1 but puts no "List" key, so
                            // callers must handle a missing list on success.
                            if (jsonArray.length() != 0) {
                                Gson gson = new Gson();
                                ArrayList<RoadBookNice> entity = null;
                                // The TypeToken subclass keeps the element type through erasure,
                                // so Gson builds RoadBookNice objects rather than generic maps.
                                entity = gson.fromJson(jsonArray.toString(),
                                        new TypeToken<ArrayList<RoadBookNice>>() {
                                        }.getType());
                                ret.putSerializable("List", entity);
                            }
                        } else {
                            ret.putInt("Result", 0);
                            ret.putString("Reason", jsonObject.getString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret.putInt("Result", 0);
                        ret.putString("Reason", "解析失败");
                    }

                } else {
                    ret.putInt("Result", 0);
                    ret.putString("Reason", "解析失败");
                }
            } else {
                ret.putInt("Result", 0);
                ret.putString("Reason", "连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret.putInt("Result", 0);
            ret.putString("Reason", "转换失败");
        }
        return ret;
    }
}
