package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.FenceParcelable;
import net.prilalio.posonline4s.bean.VehicleCheck;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.pref.UserPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static helpers that call the server, parse the JSON reply and pack the outcome into a Bundle.
 */
public class ObjectList {
    private static String code = "UTF-8";

    /**
     * 车辆综合检测
     */
    public static Bundle GetVehicleCheck(String token, String objectID,
                                         String provider) {
        InputStream inputStream = null;
        Bundle bundle = new Bundle();
        String URL = String
                .format("%s4/vehicleCheck.aspx?token=%s&objectId=%s&action=%s",
                        Network.PATH2, token, objectID, provider);
        inputStream = Network.getResponse(URL);

        try {
            if (inputStream != null) {
                String detail = inputStreamTOString(inputStream, code);
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        Integer resultcode = localObject.getInt("resultcode");
                        if (resultcode != 200) {
                            bundle.putInt("Result", 0);
                            bundle.putString("Reason", localObject.getString("reason"));
                        } else {
                            int Result = 1;
                            bundle.putInt("Result", Result);
                            Gson gson = new Gson();
                            JSONArray array = localObject.getJSONArray("result");
                            VehicleCheck vehicleCheck = gson.fromJson(array.get(0).toString(), VehicleCheck.class);
                            vehicleCheck.setGrade("100");
                            bundle.putSerializable("entity", vehicleCheck);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bundle.putInt("Result", 0);
                        bundle.putString("Reason", "解析失败");
                    }
                } else {
                    bundle.putInt("Result", 0);
                    bundle.putString("Reason", "解析失败");
                }

            } else {
                bundle.putInt("Result", 0);
                bundle.putString("Reason", "连接失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundle.putInt("Result", 0);
            bundle.putString("Reason", "转换失败");
        }
        return bundle;
    }

    /**
     * 历史故障数据
     *
     * @param token    用户登录ticket
     * @param objectID 车机ID
     * @param provider 终端类型
     * @param p        页数
     * @param psize    每页显示行数
     */
    public static Bundle GetHistoryFaultData(String token, String objectID,
                                             String provider, int p, int psize) {
        InputStream inputStream = null;
        Bundle bundle = new Bundle();
        String URL = String
                .format("%s4/historyFault.aspx?token=%s&objectId=%s&action=%s&p=%d&psize=%d",
                        Network.PATH2, token, objectID, provider, p, psize);
        inputStream = Network.getResponse(URL);

        try {
            if (inputStream != null) {
                String detail = inputStreamTOString(inputStream, code);
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        Integer resultcode = localObject.getInt("resultcode");
                        if (resultcode != 200) {
                            bundle.putInt("Result", 0);
                            bundle.putString("Reason", localObject.getString("reason"));
                        } else {
                            int Result = 0;
                            bundle.putInt("Result", Result);
                            bundle.putString("Reason", "没有故障");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bundle.putInt("Result", 0);
                        bundle.putString("Reason", "解析失败");
                    }
                } else {
                    bundle.putInt("Result", 0);
                    bundle.putString("Reason", "解析失败");
                }

            } else {
                bundle.putInt("Result", 0);
                bundle.putString("Reason", "连接失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            bundle.putInt("Result", 0);
            bundle.putString("Reason", "转换失败");
        }
        return bundle;
    }

    public static Bundle submitAdvice(String usernameAndPwd, String t, String v,
                                      String s, String c) {
        InputStream is = null;
        Bundle bundle = new Bundle();
        String replaceBlank = StringUtils.replaceBlank(c, " ");
        String URL = String
                .format("%s2/NewOBDInfo.aspx?%s&t=%s&v=%s&p=1&s=%s&c=%s&fun=8",
                        Network.PATH, usernameAndPwd, t, v, s, replaceBlank);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, code);
                if (detail != null) {
                    try {
                        ArrayList<String> objectList = new ArrayList<String>();
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) localObject.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        String Reason;
                        bundle.putString("Result", Result);
                        if (Result.equals("0")) {
                            Reason = mgInfo.getString("Reason");
                            bundle.putString("Reason", Reason);
                        } else {
                            Reason = mgInfo.getString("Reason");
                            bundle.putString("Reason", Reason);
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
     * 获取围栏列表：getAreaFenceList
     *
     * @param logintype  登录状态
     * @param objectid   设备OBJECTID
     * @param UserAndPwd 用户登录名和密码
     */
    public static Bundle getAreaFenceList(String logintype, String objectid,
                                          String UserAndPwd) {

        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=list&objectid=%s",
                        Network.PATH2, UserAndPwd, logintype, objectid);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                Log.d("detail", detail);
                if (detail != null) {
                    try {
                        ArrayList<FenceParcelable> fenceList = new ArrayList<FenceParcelable>();
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONArray mgStatusArray = localObject
                                .getJSONArray("MG");
                        JSONObject mg0 = (JSONObject) mgStatusArray.opt(0);
                        JSONArray statusArray = mg0.getJSONArray("Status");
                        JSONObject status0 = (JSONObject) statusArray.opt(0);
                        String result = status0.getString("Result");
                        bundle.putString("Result", result);
                        if (!"0".equals(result)) {
                            String count = status0.getString("count");
                            bundle.putString("count", count);

                            JSONObject mg1 = (JSONObject) mgStatusArray.opt(1);
                            JSONArray infoArray = mg1.getJSONArray("Info");
                            int length = infoArray.length();
                            for (int i = 0; i < length; i++) {
                                FenceParcelable fenceInfo = new FenceParcelable();
                                JSONObject infoItem = (JSONObject) infoArray
                                        .opt(i);
                                fenceInfo.areaid = infoItem.getString("areaid");
                                fenceInfo.areaname = infoItem
                                        .getString("areaname");
                                fenceInfo.arealon = infoItem
                                        .getString("arealon");
                                fenceInfo.arealat = infoItem
                                        .getString("arealat");
                                fenceInfo.address = infoItem
                                        .getString("Address");
                                fenceInfo.radius = infoItem.getString("radius");
                                fenceInfo.alarmtype = infoItem
                                        .getString("alarmtype");
                                fenceInfo.createdate = infoItem
                                        .getString("createdate");
                                fenceInfo.alarmtypeid = infoItem
                                        .getString("alarmtypeid");
                                fenceInfo.PolygonType = infoItem.getString("PolygonType");
                                fenceList.add(fenceInfo);
                            }

                            bundle.putParcelableArrayList("fenceList",
                                    fenceList);
                        } else {
                            String Reason = status0.getString("Reason");
                            bundle.putString("Reason", Reason);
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
     * 与设备绑定围栏：binding
     *
     * @param logintype 登录状态
     * @param objectid  设备OBJECTID
     * @param areaid    围栏ID
     * @param alarmtype 报警类型
     */
    public static Bundle binding(String UserAndPwd, String logintype,
                                 String objectid, String areaid, String alarmtype) {

        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=bind&objectid=%s&areaid=%s&alarmtype=%s",
                        Network.PATH2, UserAndPwd, logintype, objectid, areaid, alarmtype);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        ArrayList<String> objectList = new ArrayList<String>();
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) localObject.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        String Reason;
                        bundle.putString("Result", Result);
                        Reason = mgInfo.getString("Reason");
                        bundle.putString("Reason", Reason);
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
     * 与设备解除围栏绑定：jiechuBinding
     *
     * @param logintype 登录状态
     * @param objectid  设备OBJECTID
     * @param areaid    围栏ID
     */
    public static Bundle jiechuBinding(String UserAndPwd, String logintype,
                                       String objectid, String areaid) {

        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=unbind&objectid=%s&areaid=%s",
                        Network.PATH2, UserAndPwd, logintype, objectid, areaid);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) localObject.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        String Reason;
                        bundle.putString("Result", Result);
                        Reason = mgInfo.getString("Reason");
                        bundle.putString("Reason", Reason);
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
     * 创建围栏
     *
     * @return 返回值有areaId
     */
    public static Bundle createFence(String UserAndPwd, String logintype,
                                     String areaname, double arealon, double arealat, int radius) {
        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        try {
            areaname = URLEncoder.encode(areaname, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=add&areaname=%s&arealon=%s&arealat=%s&radius=%d",
                        Network.PATH2, UserAndPwd, logintype, areaname, arealon + "",
                        arealat + "", radius);
        is = Network.getResponse(URL);
        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) localObject.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        bundle.putString("Result", Result);
                        if (Result.equals("1")) {
                            String areaid = mgInfo.getString("areaid");
                            bundle.putString("areaid", areaid);
                        }
                        String Reason = mgInfo.getString("Reason");
                        bundle.putString("Reason", Reason);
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
     * 删除围栏：deleteFence
     *
     * @param logintype 登录状态
     * @param areaid    围栏ID
     */
    public static Bundle deleteFence(String UserAndPwd, String logintype,
                                     String areaid) {
        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=delete&areaid=%s",
                        Network.PATH2, UserAndPwd, logintype, areaid);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) localObject.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        String Reason;
                        bundle.putString("Result", Result);
                        Reason = mgInfo.getString("Reason");
                        bundle.putString("Reason", Reason);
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
     * 更新围栏：updateFence
     *
     * @param logintype 登录状态
     * @param areaid    围栏ID
     * @param areaname  围栏名称
     */
    public static Bundle updateFence(String UserAndPwd, String logintype,
                                     String areaid, String areaname, String arealon, String arealat,
                                     String radius, String alarmtype) {
        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        try {
            areaname = URLEncoder.encode(areaname, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=edit&areaid=%s&areaname=%s&arealon=%s&arealat=%s&radius=%s&alarmtype=%s",
                        Network.PATH2, UserAndPwd, logintype, areaid, areaname, arealon,
                        arealat, radius, alarmtype);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) localObject.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        String Reason;
                        bundle.putString("Result", Result);
                        Reason = mgInfo.getString("Reason");
                        bundle.putString("Reason", Reason);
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

    public static Bundle GjycWzfxGet(String logintype, String action,
                                     String objectid, String opt) {

        InputStream is = null;
        Bundle bundle = new Bundle();
        String UserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        String URL = String
                .format("%s4sservice/setInPrivate.aspx?%s&logintype=%s&action=%s&objectid=%s&opt=%s",
                        Network.PATH, UserAndPwd, logintype, action, objectid, opt);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        JSONObject localObject = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONArray mgStatusArray = localObject
                                .getJSONArray("MG");
                        JSONObject mg0 = (JSONObject) mgStatusArray.opt(0);
                        JSONArray statusArray = mg0.getJSONArray("Status");
                        JSONObject status0 = (JSONObject) statusArray.opt(0);
                        String result = status0.getString("Result");
                        bundle.putString("Result", result);
                        if (action.equals("get")) {
                            String Reason = status0.getString("Reason");
                            bundle.putString("Reason", Reason);
                            JSONObject mg1 = (JSONObject) mgStatusArray.opt(1);
                            JSONArray infoArray = mg1.getJSONArray("Info");
                            if (infoArray.length() > 0) {
                                JSONObject infoItem = (JSONObject) infoArray
                                        .opt(0);
                                bundle.putString("ObjectID",
                                        infoItem.getString("ObjectID"));
                                bundle.putString("TrackHideFlag",
                                        infoItem.getString("TrackHideFlag"));
                                bundle.putString("ShareFlag",
                                        infoItem.getString("ShareFlag"));
                            }
                        } else {
                            String Reason = status0.getString("Reason");
                            bundle.putString("Reason", Reason);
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
