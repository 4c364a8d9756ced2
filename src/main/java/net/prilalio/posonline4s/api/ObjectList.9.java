package net.prilalio.posonline4s.api;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.bean.CarInfo;
import net.prilalio.posonline4s.bean.CarSeriers;
import net.prilalio.posonline4s.bean.CarType;
import net.prilalio.posonline4s.bean.EfenceInfo;
import net.prilalio.posonline4s.bean.POIType;
import net.prilalio.posonline4s.bean.PageInfo;
import net.prilalio.posonline4s.bean.TravelShuoShuo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each call does one blocking request and returns a Bundle. "Result" is 1 on success, and "Reason"
 * holds the server's "reason" or a fixed failure text. Exceptions after the request are caught and
 * turned into "Result"/"Reason".
 */
public class ObjectList {
	/**
	 * Charset used to decode replies in the methods that pass this field. The later methods pass
	 * "UTF-8" directly.
	 */
	private static String code = "UTF-8";

	/**POI统计方式分类:POI类型列表**/
	public static Bundle getPOITypeList(String mUserToken) {
		Bundle bundle = new Bundle();
		String url = String.format("%s?token=%s", URLs.GET_POI_TYPES, mUserToken);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, code);
				if (detail != null) {
					try {
						// The body must be a JSON object. An array or bare value fails this cast
						// with ClassCastException, which reaches the outer catch ("转换失败"), not the
						// JSONException catch.
						JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
						// getInt also accepts a numeric string, so "200" and 200 both count as
						// success.
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();
							ArrayList<POIType> list = gson.fromJson(
									jsonTemp.toString(),
									new TypeToken<ArrayList<POIType>>() {
									}.getType());
							bundle.putSerializable("List", list);
						} else {
							bundle.putString("Reason", jsonObject.getString("reason"));
						}
					} catch (JSONException e) {
						// Only JSONException lands here, from a missing key or bad syntax. Errors
						// thrown by Gson while mapping fields go to the outer catch instead.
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
	
	/**获取车辆管理列表**/
	public static Bundle getVehicleList(String mUserToken,String userid,String mAction,int mPno,int mPsize) {
		Bundle bundle = new Bundle();
		// Values are inserted without URL encoding. An action or userid holding '&', '=' or spaces
		// changes the query. %d needs the page number and size as ints.
		String url = String.format(
				"%s?token=%s&action=%s&p=%d&psize=%d&userid=%s",
				URLs.GET_VEHICLE_MANAGE,

				mUserToken,
				mAction,
				mPno,
				mPsize,
				userid
				);
	Log.d("url",url);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, code);
				Log.d("detail",detail);
				if (detail != null) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();
							ArrayList<CarInfo> list = gson.fromJson(
									jsonTemp.toString(),
									new TypeToken<ArrayList<CarInfo>>() {
									}.getType());
							bundle.putSerializable("List", list);
							// "Result" is already 1 at this point. A missing "pageinfo" throws
							// JSONException, and the catch then overwrites "Result" with 0 and
							// sets "Reason".
							PageInfo pageInfo = gson.fromJson(jsonObject.getJSONObject("pageinfo").toString(),PageInfo.class);
							bundle.putSerializable("PageInfo", pageInfo);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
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
	
	/**删除车辆**/
	public static Bundle delVehicle(String mUserToken,String mAction,String mDelObjectId){
		Bundle bundle = new Bundle();
		// Uses the same endpoint as the vehicle list. mAction picks the operation, and
		// mDelObjectId is inserted unencoded.
		String url = String.format(
				"%s?token=%s&action=%s&objectid=%s",
				URLs.GET_VEHICLE_MANAGE,
				mUserToken,
				mAction,
				mDelObjectId
				
				);
	Log.e("url",url);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, code);
				Log.e("detail",detail);
				if (detail != null) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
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
	
	/**车辆品牌列表**/
	public static Bundle getCarBrandList() {
		Bundle bundle = new Bundle();
		// fun=1 asks for brands. The series and type lists use fun=2 and fun=3 on the same
		// endpoint.
		String url = String.format("%s?fun=1", URLs.GET_VEHICLE_BRAND_LIST);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, code);
				if (detail != null) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();
							ArrayList<CarBrand> list = gson.fromJson(
									jsonTemp.toString(),
									new TypeToken<ArrayList<CarBrand>>() {
									}.getType());
							bundle.putSerializable("List", list);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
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
	
	/**车系列表**/
	public static Bundle getCarSeriersList(int brandId) {
		Bundle bundle = new Bundle();
		// brandId is a value from the brand list returned by getCarBrandList.
		String url = String.format("%s?fun=2&brandId=%d", URLs.GET_VEHICLE_BRAND_LIST,brandId);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, code);
				if (detail != null) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();
							ArrayList<CarSeriers> list = gson.fromJson(
									jsonTemp.toString(),
									new TypeToken<ArrayList<CarSeriers>>() {
									}.getType());
							bundle.putSerializable("List", list);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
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
	
	/**车型列表**/
	public static Bundle getCarTypeList(int seriersId) {
		Bundle bundle = new Bundle();
		// The query key is "seriesId", spelled differently from the parameter name.
		String url = String.format("%s?fun=3&seriesId=%d", URLs.GET_VEHICLE_BRAND_LIST,seriersId);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, code);
				if (detail != null) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();
							ArrayList<CarType> list = gson.fromJson(
									jsonTemp.toString(),
									new TypeToken<ArrayList<CarType>>() {
									}.getType());
							bundle.putSerializable("List", list);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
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
	
	/**提交车辆信息**/
	public static Bundle postCarInfo(String xmlData) {
		Bundle bundle = new Bundle();
		String url = String.format(
				"%s",
				URLs.GET_VEHICLE_MANAGE
				);
		// The XML in xmlData is the request body. The URL carries no query parameters.
		InputStream returnedInputStream = Network.postRequestCommitByXML(url, xmlData);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");
				Log.d("url",url);
				Log.d("detail",detail);
				if (detail != null) {
					// With no JSONException catch here, any parse error in the reply is reported
					// as "转换失败", not "解析失败".
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);	
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
						}					
				}
				else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}				
			}
			 else {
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
	
	/**获取具体行程说说信息**/
	public static Bundle getShuoShuoForSingleTravel(String userToken,String objectId,int travelId) {
		Bundle bundle = new Bundle();
		String url = String.format(
				"%s?token=%s&objectid=%s&travelid=%d",
				URLs.ROADBOOK_SHUOSHUO,
				userToken,
				objectId,
				travelId
				);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");
				if (detail != null) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);	
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();	
							// Only the first element of "result" is used. An empty array makes
							// get(0) throw, and with no inner catch here the outer catch reports
							// "转换失败".
							TravelShuoShuo travelShuoShuo = gson.fromJson(jsonTemp.get(0).toString(),TravelShuoShuo.class);
							bundle.putSerializable("Entity", travelShuoShuo);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
						}					
				}
				else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}				
			}
			 else {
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
	
	/**删除具体行程说说信息**/
	public static Bundle detShuoShuoPost(String userToken,String objectId,int travelId) {
		Bundle bundle = new Bundle();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("objectid", objectId);
		// travelId is stored boxed as an Integer in the parameter map.
		params.put("travelid", travelId);
		
		InputStream returnedInputStream = Network.postResponse(
				URLs.ROADBOOK_DEL_SHUOSHUO, params);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");
				if (detail != null) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);	
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
						}					
				}
				else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}				
			}
			 else {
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
	
	/**获取电子围栏信息**/
	public static Bundle getEfenceInfo(String userAndPwd,String userType,String action,String areaid,String alarmTypeID) {
		Bundle bundle = new Bundle();	
		
		// Every "Pwd" in the string becomes "passwd", values included, so "userid=a&Pwd=b" becomes
		// "userid=a&passwd=b". userAndPwd must not be null: this call is outside the try, so a
		// null throws to the caller instead of coming back in the Bundle.
		userAndPwd=userAndPwd.replace("Pwd", "passwd");
		// userAndPwd goes into the query as it is, so it must already be key=value pairs joined by
		// '&'. The other values are not encoded either.
		String url = String.format(
				"%s?%s&logintype=%s&action=%s&areaid=%s&areatype=%s",
				URLs.AREA_MANAGE,
				userAndPwd,
				userType,
				action,
				areaid,
				alarmTypeID
				);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");
				if (detail != null) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);	
							JSONArray jsonTemp = jsonObject.getJSONArray("result");
							Gson gson = new Gson();							
							// Only the first element of "result" is used. An empty array throws
							// and is reported as "转换失败".
							EfenceInfo efenceInfo = gson.fromJson(jsonTemp.get(0).toString(),EfenceInfo.class);
							bundle.putSerializable("Entity", efenceInfo);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
						}					
				}
				else {
					bundle.putInt("Result", 0);
					bundle.putString("Reason", "解析失败");
				}				
			}
			 else {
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
	
	
	/**获取分享行程信息地址**/
	public static Bundle getShareUrl(String objectId,int travelId) {
		Bundle bundle = new Bundle();	
		String url = String.format(
				"%s?objectid=%s&travelid=%d",
				URLs.SHARE_TRAVEL,
				objectId,
				travelId
				);
		InputStream returnedInputStream = Network.getResponse(url);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");
				if (detail != null) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						if (jsonObject.getInt("resultcode") == 200) {  
							bundle.putInt("Result", 1);	
							JSONArray jsonTemp = jsonObject.getJSONArray("result");						
							// The first element of "result" must be a JSON object with a "url"
							// string. Otherwise the cast or lookup throws and the outer catch
							// handles it.
							String shareUrl = ((JSONObject) jsonTemp.get(0)).getString("url");
							bundle.putString("url", shareUrl);
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
						}					
				}
				else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}				
			}
			 else {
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
	
	/**提交修改个人信息**/
	public static Bundle updateUserInfo(Context mContext,String userId,String alias,int level,String photo) {
		Bundle bundle = new Bundle();
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    
	    try {
			// The document is built in memory and posted as one string after endDocument.
			serializer.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			/**<root><userid>...</userid><alias>...</alias><level>...</level><photo>...</photo>
			 * </root>
			 * 
			 * **/
			serializer.startDocument("UTF-8", true);

			// 文档开头

			serializer.startTag(null, "root");

			serializer.startTag(null, "userid");
			// String concatenation turns a null userId into the text "null". The same holds for
			// alias and photo below.
			serializer.text(userId + "");
			serializer.endTag(null, "userid");

			serializer.startTag(null, "alias");
			serializer.text(alias + "");
			serializer.endTag(null, "alias");

			serializer.startTag(null, "level");
			// A level of 0 is sent as an empty <level></level> element. Any other value is sent as
			// its decimal text, e.g. 3 becomes "3".
			if(level==0){
				serializer.text("");
			}else{
				serializer.text(level + "");
			}
			serializer.endTag(null, "level");

			serializer.startTag(null, "photo");
			serializer.text(photo + "");
			serializer.endTag(null, "photo");
			
			serializer.endTag(null, "root");

			// 文档结尾

			serializer.endDocument();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    // If serialization threw above, only the exception is logged, and whatever the writer
	    // holds so far is still posted.
	    String xmlData = writer.toString();
		InputStream returnedInputStream = Network.postRequestCommitByXML(
				URLs.USER_INFO, xmlData);
		
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");	
				Log.e("detail", detail);
				if (detail != null) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						// This compares resultcode as a string. getString also turns a numeric 200
						// into "200".
						if (jsonObject.getString("resultcode").equals("200")) {  
							bundle.putInt("Result", 1);	
						} else {
							bundle.putInt("Result", 0);
							bundle.putString("Reason", jsonObject.getString("reason"));
						}					
				}
				else {
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}				
			}
			 else {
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
