package net.prilalio.posonline4s.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.ViolationQueryParcelable;
import net.prilalio.posonline4s.pref.UserPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObjectList {
	private static String code="UTF-8";
	
	
	/**
	 * 车辆信息查询设置可见权限
	 * 
	 * */
	public static Bundle setWzfxGet(String logintype,String objectid,String VehPosFlag,
			String VehConditionFlag,String VehExamineFlag ) {
		Bundle mbundle = new Bundle();
		String string=UserPref.getInstance().getUserNameAndPassword().replace("UserName","username").replace("Pwd","passwd");
		String username="";String pwd="";
		String[] up=string.split("&");
		int len=up.length;
		if(len>1){
			String[] u=up[0].split("=");
			int ulen=u.length;
			if(ulen>1){
				username=u[1];
			}
			
			String[] p=up[1].split("=");
			int plen=p.length;
			if(plen>1){
				pwd=p[1];
			}
			
		}
		
		String url = Network.PATH+"4sservice/setInPrivate.aspx";
		
		String strj;
		try {
			strj = Network.testPost(url,username,pwd,logintype,objectid,VehPosFlag,VehConditionFlag,VehExamineFlag);
			if (!(strj == null || strj.equals("")))
			{
			
				try {
					JSONObject oo = null;
					oo = (JSONObject) new JSONTokener(strj.toString())
							.nextValue();
					JSONArray jarr = oo.getJSONArray("MG");
					JSONArray st = ((JSONObject) jarr.opt(0))
							.getJSONArray("Status");
					JSONObject statusdata = (JSONObject) st.opt(0);
					String result = statusdata.getString("Result");
					
					mbundle.putString("Result", result);
					String reason = statusdata.getString("Reason");
					mbundle.putString("Reason", reason);
				} catch (JSONException e) {
					e.printStackTrace();
				
					mbundle.putString("Result", "0");
					mbundle.putString("Reason", "解析失败");
				}
			} else {
				mbundle.putString("Result", "0");
				mbundle.putString("Reason", "未能获取到数据");


			}
		} catch (Exception e1) {
			e1.printStackTrace();
			mbundle.putString("Result", "0");
			mbundle.putString("Reason", "转换失败");
		
	}	
		return mbundle; }
	
	
	/**
	 * 车辆设置传值
	 */
	public static Bundle setZhiLingValue(String userId, String objectId,
			String ParamType, String ParamValue) {
		Bundle mbundle = new Bundle();
		
		String strUrl = String
		.format("%sSetting.aspx?fun=4&objectId=%s&userId=%s&paramType=%s&paramValue=%s", Network.PATH, objectId,userId,ParamType,ParamValue);
		
		InputStream in = Network.getResponse(strUrl);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				if (strjson != null) {
					try {
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();

						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						String result = statusdata.getString("Result");
						mbundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						} else {
						
							 String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						}
					} catch (JSONException e) {
					
						e.printStackTrace();
					
						mbundle.putString("Result", "0");
						mbundle.putString("Reason", "解析失败");
					}
				} else {
					mbundle.putString("Result", "0");
					mbundle.putString("Reason", "解析失败");
				
				}
			} else {
				mbundle.putString("Result", "0");
				mbundle.putString("Reason", "连接失败");
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		
			mbundle.putString("Result", "0");
			mbundle.putString("Reason", "转换失败");
		}
		return mbundle;
		
	}
	
	

	
	
	
	

	
	public static Bundle setJianTing(String objectId, Context mContext,String monitorBoore,String userId) {
		Bundle mbundle = new Bundle();
		String strUrl = String.format("%sCommand.aspx?fun=1&objectId=%s&userId=%s&monitorBoor=%s",
				Network.PATH2,objectId,userId,monitorBoore);
		InputStream in = Network.getResponse(strUrl);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				if (strjson != null) {
					try {
						ArrayList<ArrayList<Object>> dataList = new ArrayList<ArrayList<Object>>();
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();
						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						String result = statusdata.getString("Result");
						mbundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						} else {
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray iii = jinfo1.getJSONArray("Info");
							if (iii.length() > 0) {
								JSONObject statusdata1 = (JSONObject) iii.opt(0);
								String monitorBoor1 = statusdata1.getString("monitorBoor");
								mbundle.putString("monitorBoor", monitorBoor1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mbundle.putString("Result", "0");
						mbundle.putString("Reason", "解析失败");
					}

				} else {
					mbundle.putString("Result", "0");
					mbundle.putString("Reason", "解析失败");
				}

			} else {
				mbundle.putString("Result", "0");
				mbundle.putString("Reason", "连接失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			mbundle.putString("Result", "0");
			mbundle.putString("Reason", "转换失败");
		}
		return mbundle;
	}
	
	
	public static Bundle setSheFang(String objectId, Context mContext,String defense,String userId) {
		Bundle mbundle = new Bundle();
		String strUrl = String.format("%sCommand.aspx?fun=2&objectId=%s&userId=%s&defense=%s",
				Network.PATH,objectId,userId,defense);
		
		InputStream in = Network.getResponse(strUrl);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				if (strjson != null) {
					try {
						ArrayList<ArrayList<Object>> dataList = new ArrayList<ArrayList<Object>>();
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();
						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						String result = statusdata.getString("Result");
						mbundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						} else {
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray iii = jinfo1.getJSONArray("Info");
							if (iii.length() > 0) {
								JSONObject statusdata1 = (JSONObject) iii.opt(0);
								String monitorBoor1 = statusdata1.getString("defense");
								mbundle.putString("defense", monitorBoor1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mbundle.putString("Result", "0");
						mbundle.putString("Reason", "解析失败");
					}

				} else {
					mbundle.putString("Result", "0");
					mbundle.putString("Reason", "解析失败");
				}

			} else {
				mbundle.putString("Result", "0");
				mbundle.putString("Reason", "连接失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			mbundle.putString("Result", "0");
			mbundle.putString("Reason", "转换失败");
		}
		return mbundle;
	}
	
	 @SuppressLint("DefaultLocale")
	public static String MD5Encode(String origin) {   
	        String resultString = null;   
	        
	        try {   
	            MessageDigest md = MessageDigest.getInstance("MD5");   
	            md.update(origin.getBytes());   
	            byte[] temp = md.digest();
	
    			String hs = "";
			String stmp = "";
			for (int i = 0; i < temp.length; i++) {
				stmp = (Integer.toHexString(temp[i] & 0XFF));
				if (stmp.length() == 1) {
					hs = hs + "0" + stmp;
				} else {
					hs = hs + stmp;
				}
			}
			resultString = hs.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	
	
	/**
	 * 更改密码
	 * @param userAndPwd
	 * @param p  新密码
	 * @param usertype
	 * @return
	 */
	public static Bundle updatePwd(String userAndPwd,String p,String usertype) {
		Bundle mbundle = new Bundle();
		String strUrl = String
				.format("%ssetUserInfo.aspx?%s&np=%s",Network.PATH2,userAndPwd,p);
		InputStream in = Network.getResponse(strUrl);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, code);
				if (strjson != null) {
					try {
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();
						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						String result = statusdata.getString("Result");
					
						mbundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						} else {
							String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					
						mbundle.putString("Result", "0");
						mbundle.putString("Reason", "解析失败");
					}
				} else {
					mbundle.putString("Result", "0");
					mbundle.putString("Reason", "解析失败");
	
				}
			} else {
				mbundle.putString("Result", "0");
				mbundle.putString("Reason", "连接失败");

			}
		} catch (Exception e) {
			e.printStackTrace();
	
			mbundle.putString("Result", "0");
			mbundle.putString("Reason", "转换失败");
		}
		return mbundle;
		
	}
	/**
	 * 违章查询 
	 * */
	public static Bundle getWZCXList(String objectid,String carcode,String vin,String enginecode)
	{
		Bundle bundle = new Bundle();
		
		String nameandpwd = UserPref.getInstance().getUserNameAndPassword();

		String url = String.format("%stools/wzcxquery.aspx?%s&objectid=%s&carcode=%s&vin=%s&enginecode=%s",Network.PATH2,nameandpwd,objectid,carcode,vin,enginecode);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				Log.e("detail", strjson);
				if (strjson != null && !strjson.equals("")) {
					try {
						ArrayList<ViolationQueryParcelable> dataList = new ArrayList<ViolationQueryParcelable>();
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();
						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						String result = statusdata.getString("Result");
						
						bundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.isNull("Reason") ? "您的车暂无违章记录" : statusdata.getString("Reason");
							bundle.putString("Reason", reason);
						} else {
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray iii = jinfo1.getJSONArray("Info");
							for (int i = 0, len = iii.length(); i < len; i++) {
								ViolationQueryParcelable fence = new ViolationQueryParcelable();
								JSONObject statusdata1 = (JSONObject) iii.opt(i);
								fence.objectid = statusdata1.getString("objectid");
								fence.carCode = statusdata1.getString("carCode");
								fence.lateFee = statusdata1.getString("lateFee");
								fence.peccancyCity = statusdata1.getString("peccancyCity");
								fence.peccancyID = statusdata1.getString("peccancyID");
								fence.peccancyLocation = statusdata1.getString("peccancyLocation");
								fence.peccancyProvince = statusdata1.getString("peccancyProvince");
								fence.peccancyReason = statusdata1.getString("peccancyReason");
								fence.peccancyTime = statusdata1.getString("peccancyTime");
								fence.penalty = statusdata1.getString("penalty");
								dataList.add(fence);
							}
									
							bundle.putParcelableArrayList("wzcxlist", dataList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "无违章记录");
				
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
	 * 下指令
	 * @param objectId
	 * @param pname
	 * @param pvalue
	 * @param usertype
	 * @return
	 */
	public static Bundle setOrder(String objectId,String pname,String pvalue,String usertype) {
		Bundle bundle=new Bundle();
		String nuserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			/**
			 * usertype 为 2 时，密码需要使用md5加密后，作为接口的参数。
			 * */
		if (usertype.equals("2")) {
			if (nuserAndPwd != null && !nuserAndPwd.equals("")) {
				
				String[] user = nuserAndPwd.split("=");
	
				
				if (user != null && user.length >2) {
					nuserAndPwd  =user[0]+"="+user[1]+"="+MD5Encode(user[2]);
				
				}
			}
		}
		
		String strUrl = String
				.format("%ssetParam.aspx?objectid=%s&%s&action=set&pname=%s&pvalue=%s",Network.PATH2,objectId,nuserAndPwd,pname,pvalue);
		
		
		
		InputStream in = Network.getResponse(strUrl);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				if (strjson != null) {
					try {
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();
						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						
						String result = statusdata.getString("Result");
						
						bundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							bundle.putString("Reason", reason);
						} else {
							 String reason = statusdata.getString("Reason");
							 bundle.putString("Reason", reason);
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
	 * 获取指令状态 把值赋给改对象车
	 */
	public static Bundle getOrderStatus(String logintype,ObjectData mObject) {
		Bundle bundle = new Bundle();
		String nuserAndPwd = UserPref.getInstance().getUserNameAndPassword();

		if (logintype.equals("2")) {
			if (nuserAndPwd != null && !nuserAndPwd.equals("")) {
				
				String[] user = nuserAndPwd.split("=");
	
				
				if (user != null && user.length >2) {
					nuserAndPwd  =user[0]+"="+user[1]+"="+user[2];
				
				}
			}
		}
		
		String strUrl = String.format("%ssetParam.aspx?objectid=%s&%s&action=getall",Network.PATH2,mObject.mObjectID,nuserAndPwd);
		
		InputStream in = Network.getResponse(strUrl);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				if (strjson != null) {
					try {
						ArrayList<ArrayList<Object>> dataList = new ArrayList<ArrayList<Object>>();
						JSONObject mg = (JSONObject) new JSONTokener(strjson
								.toString()).nextValue();
						JSONArray info = mg.getJSONArray("MG");
						JSONObject jinfo = (JSONObject) info.opt(0);
						JSONArray status = jinfo.getJSONArray("Status");
						JSONObject statusdata = (JSONObject) status.opt(0);
						String result = statusdata.getString("Result");
						bundle.putString("Result", result);
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							bundle.putString("Reason", reason);
						} else {
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray iii = jinfo1.getJSONArray("Info");
							if (iii.length() > 0) {
							
								
								JSONObject statusdata1 = (JSONObject) iii.opt(0);
								
								mObject.SF = statusdata1.isNull("SF") ? "-1" : statusdata1.get("SF").toString();
								mObject.JT = statusdata1.isNull("JT") ? "-1" : statusdata1.get("JT").toString();
								mObject.close = statusdata1.isNull("CLOSE") ? "-1" : statusdata1.get("CLOSE").toString(); 
								mObject.Num = statusdata1.isNull("AA") ? "" : statusdata1.get("AA").toString();
								mObject.SpeedFZ = statusdata1.isNull("AH6") ? "-1" : statusdata1.get("AH6").toString();
								mObject.T = statusdata1.isNull("T") ? "" : statusdata1.get("T").toString();
								mObject.isMG = statusdata1.isNull("IsMG") ? "" : statusdata1.get("IsMG").toString();
								mObject.Brand = statusdata1.isNull("Brand") ? "" : statusdata1.get("Brand").toString(); //品牌
								if(statusdata1.isNull("BB")){
									mObject.BB = "-1";
								}else{
									mObject.BB = statusdata1.get("BB").toString();
								}
							
								if(statusdata1.isNull("ACC")){
									mObject.ACC = "-1";
								}else{
									mObject.ACC = statusdata1.get("ACC").toString();
								}
								
								if(statusdata1.isNull("DH")){
									mObject.dh = "-1";
								}else{
									mObject.dh = statusdata1.get("DH").toString();
								}
								
								if(statusdata1.isNull("TC")){
									mObject.tc = "-1";
								}else{
									mObject.tc = statusdata1.get("TC").toString();
								}
								
								if(statusdata1.isNull("AS")){
									mObject.as = "-1";
								}else{
									mObject.as = statusdata1.get("AS").toString();
								}
								
								if(statusdata1.isNull("TC")){
									mObject.tc = "-1";
								}else{
									mObject.tc = statusdata1.get("TC").toString();
								}
								
								if(statusdata1.isNull("DD")){
									mObject.DD = "-1";
								}else{
									mObject.DD = statusdata1.get("DD").toString();
								}
							}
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
