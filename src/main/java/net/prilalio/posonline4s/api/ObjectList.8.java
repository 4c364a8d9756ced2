package net.prilalio.posonline4s.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.bean.RoadBookComment;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.RoadBookStatus;
import net.prilalio.posonline4s.bean.TravelWithShuoShuo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Static helpers for the roadbook and device endpoints. Each one returns a Bundle whose "Result"
 * is 1 for success or 0 for failure, with a text "Reason" on failure. getRoadbookUserState uses a
 * boolean "RequestSuccess" instead. In UpdateSBMValue, and in some failure paths of
 * postRoadbookForPublic, "Result" is stored as a String, so callers must read it with the matching
 * getter.
 */
public class ObjectList
{

	/**
	 * Charset passed to inputStreamTOString by UpdateSBMValue and getIntroURL. The other methods
	 * pass the same literal.
	 */
	private static String code = "UTF-8";
	
	/**
	 * 按照日期范围查询行程
	 * 
	 * @param passWord
	 * @param sTime
	 * @param eTime
	 */
	public static Bundle queryTravelWithShuoshuoByDate(String passWord, String objectId,
			String sTime, String eTime)
	{
		Bundle mBundle = new Bundle();
		//test=0 实际的请求URL
		String url = String.format("%sroadbook/travel.aspx?objectid=%s&%s&stime=%s&etime=%s&test=0", Network.PATH2,
				objectId, passWord, sTime, eTime);

		
		Log.e("url", url);
		InputStream is = Network.getResponse(url);
		try
		{
			if (is != null)
			{
				String result = inputStreamTOString(is, "UTF-8");
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(
							result.toString()).nextValue();
					// resultcode is compared as the text "200" here. Several later methods read it
					// with getInt instead.
					String resultCode = jsonPare.getString("resultcode");
					if (resultCode.equals("200"))
					{
						// Result is set to 1 before the null check on "result". The else branch
						// below overwrites it with 0.
						mBundle.putInt("Result", 1);
						if (!jsonPare.isNull("result"))
						{
							JSONArray jsonArray = jsonPare
									.getJSONArray("result");
							ArrayList<HashMap<String, Object>> rList = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < jsonArray.length(); i++)
							{
								JSONObject jsonRecord = (JSONObject) jsonArray
										.get(i);
								HashMap<String, Object> tmp = new HashMap<String, Object>();

								// Every day entry gets "date". "travel" is put only when the day's
								// travel array is present and non-empty, so readers must handle a
								// missing key.
								tmp.put("date", jsonRecord.get("date"));

								// 行程
								if (!jsonRecord.isNull("travel")
										&& !(jsonRecord.getJSONArray("travel")
												.length() == 0))
								{
									JSONArray travelArray = jsonRecord.getJSONArray("travel");
									ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
									for (int j = 0; j < travelArray.length(); j++)
									{
										JSONObject travelObject = (JSONObject) travelArray.get(j);
										
										HashMap<String, Object> tmpTravel = new HashMap<String, Object>();
										// JSONObject.get throws when a key is absent. A missing
										// travel field therefore ends in the outer catch, and the
										// whole call returns "转换失败" rather than a partial list.
										tmpTravel.put("travelid", travelObject.get("travelid"));
										tmpTravel.put("stime", travelObject.get("stime"));

										tmpTravel.put("etime", travelObject.get("etime"));

										tmpTravel.put("startpos", travelObject.get("startpos"));

										tmpTravel.put("endpos", travelObject.get("endpos"));

										// "say", "images" and "pois" are read only when say is
										// non-blank. A trip with blank say keeps only its id,
										// times and positions, even if the server sent images or
										// POIs.
										if (!travelObject.isNull("say") && !travelObject.get("say").toString().trim().equals(""))
										{					
											tmpTravel.put("say", travelObject.get("say"));
											
											// 图片
											if (!travelObject.isNull("imgs"))
											{
												JSONArray imgArray = travelObject.getJSONArray("imgs");
												if (imgArray.length() != 0)
												{
													ArrayList<HashMap<String, Object>> imgList = new ArrayList<HashMap<String, Object>>();
													for (int k = 0; k < imgArray.length(); k++)
													{
														JSONObject imgObject = (JSONObject) imgArray.get(k);
														HashMap<String, Object> tmpImage = new HashMap<String, Object>();
														// lng, lat and tag are optional per image. data and
														// format below are required and throw if absent.
														if (!imgObject.isNull("lng"))
														{
															tmpImage.put("lng", imgObject.get("lng"));
														}
														if (!imgObject.isNull("lat"))
														{
															tmpImage.put("lat", imgObject.get("lat"));
														}
														if (!imgObject.isNull("tag"))
														{
															tmpImage.put("tag", imgObject.get("tag"));
														}
														// The server field "data" is exposed to callers
														// under the key "url".
														tmpImage.put("url", imgObject.get("data"));
														tmpImage.put("format", imgObject.get("format"));
														imgList.add(tmpImage);
													}
													// "images" is put only for a non-empty array. The
													// same rule applies to "pois" below.
													tmpTravel.put("images", imgList);
												}
											}

											// POI
											if (!travelObject.isNull("pois"))
											{
												JSONArray poiArray = travelObject.getJSONArray("pois");
												if (poiArray.length() != 0)
												{
													ArrayList<HashMap<String, Object>> poilList = new ArrayList<HashMap<String, Object>>();
													for (int k = 0; k < poiArray.length(); k++)
													{
														JSONObject poiObject = (JSONObject) poiArray
																.get(k);
														HashMap<String, Object> tmpPOI = new HashMap<String, Object>();
														tmpPOI.put("name", poiObject.get("name"));
														tmpPOI.put("lng", poiObject.get("lng"));
														tmpPOI.put("lat", poiObject.get("lat"));
														tmpPOI.put("tag", poiObject.get("tag"));
														tmpPOI.put("address", poiObject.get("address"));
														tmpPOI.put("comment", poiObject.get("comment"));
														poilList.add(tmpPOI);
													}
													tmpTravel.put("pois", poilList);
												}
											}
										}

										arrayList.add(tmpTravel);
									}

									tmp.put("travel", arrayList);
								}
								rList.add(tmp);
							}
							// An empty "result" array still succeeds, with an empty list.
							mBundle.putSerializable("roadbookList", rList);
							return mBundle;
						} else
						{
							mBundle.putInt("Result", 0);
							mBundle.putString("Reason", "无返回结果");
							return mBundle;
						}
					} else
					{
						mBundle.putInt("Result", 0);
						mBundle.putString("Reason",
								jsonPare.getString("reason"));
						return mBundle;
					}
				} else
				{
					mBundle.putInt("Result", 0);
					mBundle.putString("Reason", "解析失败");
					return mBundle;
				}
			} else
			{
				mBundle.putInt("Result", 0);
				mBundle.putString("Reason", "连接失败");
				return mBundle;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mBundle.putInt("Result", 0);
			mBundle.putString("Reason", "转换失败");
			return mBundle;
		}
	}

	/**
	 * 按照日期范围查询行程2
	 * 
	 * @param passWord
	 * @param sTime
	 * @param eTime
	 */
	public static Bundle queryTravelWithShuoshuoByDate2(String passWord, String objectId,
			String sTime, String eTime)
	{
		Bundle mBundle = new Bundle();
		
		//test=0 实际的请求URL
		String url = String.format("%sroadbook/travel.aspx?objectid=%s&%s&stime=%s&etime=%s&test=0", Network.PATH2,
				objectId, passWord, sTime, eTime);

		Log.d("url", url);
		InputStream is = Network.getResponse(url);
		try
		{
			if (is != null)
			{
				String result = inputStreamTOString(is, "UTF-8");
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(
							result.toString()).nextValue();
					String resultCode = jsonPare.getString("resultcode");
					if (resultCode.equals("200"))
					{
						if (!jsonPare.isNull("result"))
						{	
							// Unlike the first variant, Result is set to 1 only once "result" is
							// known to be non-null.
							mBundle.putInt("Result", 1);
							JSONArray resultArr = jsonPare
									.getJSONArray("result");
							// Gson maps each result element onto TravelWithShuoShuo, so field
							// names must match that bean.
							ArrayList<TravelWithShuoShuo> travelWithShuoShuoList = new Gson()
					.fromJson(
							resultArr.toString(),
							new TypeToken<ArrayList<TravelWithShuoShuo>>(){}.getType());
							mBundle.putSerializable("List", travelWithShuoShuoList);
							return mBundle;
						} else
						{
							mBundle.putInt("Result", 0);
							mBundle.putString("Reason", "无返回结果");
							return mBundle;
						}
					} else
					{
						mBundle.putInt("Result", 0);
						mBundle.putString("Reason",
								jsonPare.getString("reason"));
						return mBundle;
					}
				} else
				{
					mBundle.putInt("Result", 0);
					mBundle.putString("Reason", "解析失败");
					return mBundle;
				}
			} else
			{
				mBundle.putInt("Result", 0);
				mBundle.putString("Reason", "连接失败");
				return mBundle;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mBundle.putInt("Result", 0);
			mBundle.putString("Reason", "转换失败");
			return mBundle;
		}
	}
	
	
	/**
	 * 获取行程把报列表
	 */
	@SuppressLint("DefaultLocale")
	public static Bundle getRoadbookList(String token, String userId,
			int mPage, int mPageSize, boolean isPublic) throws AppException
	{
		Bundle mBundle = null;
		try
		{
			String postUrl = String
					.format("%sroadbook/list.aspx?%s&uid=%s&public=%d&page=%d&records=%d",
							Network.PATH2, token, userId, isPublic ? 1 : 0,
							mPage, mPageSize);
			
			
			Log.d("url", postUrl);
			InputStream resStream = Network.getResponse(postUrl);
			if (resStream != null)
			{
				mBundle = RoadBookList.parse(resStream);
			} else
			{
				mBundle = new Bundle();
				mBundle.putInt("Result", 0);
				mBundle.putString("Reason", "连接失败");
			}
		} catch (Exception e)
		{
			// AppException is rethrown unchanged. Any other exception is wrapped as a network
			// error. Unlike the other methods, failures here are thrown instead of reported in the
			// Bundle.
			if (e instanceof AppException)
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return mBundle;
	}
	
	/**
	 * 获取行程把的用户操作状态
	 */
	public static Bundle getRoadbookUserState(String token, String isbn)
	{
		Bundle mBundle = new Bundle();
		String postUrl = String.format("%s?uid=%s&isbn=%s", URLs.ROADBOOK_STATE, token, isbn);
		InputStream is = Network.getResponse(postUrl);
		
		// If the stream is null, the Bundle comes back empty with no "RequestSuccess" key, so
		// getBoolean yields its default of false.
		if (is != null)
		{
			try
			{
				String result = inputStreamTOString(is, "UTF-8");
				Log.d("url", postUrl);
				Log.d("detail",result);
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(
							result.toString()).nextValue();
					int resultCode = jsonPare.getInt("resultcode");
					if (resultCode == 200)
					{
						// This is set to true before "result" is checked, and the else branch
						// below flips it to false.
						mBundle.putBoolean("RequestSuccess", true);
						if(!jsonPare.isNull("result"))
						{
							JSONArray resultObj = jsonPare
							.getJSONArray("result");
							// Only the first element of "result" is used. An empty array throws,
							// which the catch reports as "转换失败".
							RoadBookStatus roadBookStatus = new Gson().fromJson(resultObj.get(0).toString(),RoadBookStatus.class);
							mBundle.putSerializable("Entity", roadBookStatus);	
						}
						else
						{
							mBundle.putBoolean("RequestSuccess", false);
							mBundle.putString("Reason", "无返回结果");
						}
					} else
					{
						mBundle.putBoolean("RequestSuccess", false);
						mBundle.putString("Reason", jsonPare.getString("reason"));
					}
				} else
				{
					mBundle.putBoolean("RequestSuccess", false);
					mBundle.putString("Reason", "解析失败");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				mBundle.putBoolean("RequestSuccess", false);
				mBundle.putString("Reason", "转换失败");
			}
		}
		return mBundle;
	}
	
	/**
	 * post行程把的用户操作
	 */
	@SuppressLint("DefaultLocale")
	public static Bundle postRoadbookUserState(String token, String isbn, String action)
	{
		Bundle mBundle = new Bundle();
		HashMap<String, Object> mPostValues = new HashMap<String, Object>();
		mPostValues.put("uid", token);
		mPostValues.put("isbn", isbn);
		mPostValues.put("action", action);
		// The three values are sent as POST fields to the same endpoint that getRoadbookUserState
		// queries with GET.
		InputStream is = Network.postResponse(URLs.ROADBOOK_STATE, mPostValues);
		try
		{
			if (is != null)
			{
				String result = inputStreamTOString(is, "UTF-8");
				Log.e("detail", result);
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(result.toString()).nextValue();
					int resultCode = jsonPare.getInt("resultcode");
					if (resultCode == 200)
					{
						mBundle.putInt("Result", 1);
					} else
					{
						mBundle.putInt("Result", 0);
						mBundle.putString("Reason", jsonPare.getString("reason"));
					}
				} else
				{
					mBundle.putInt("Result", 0);
					mBundle.putString("Reason", "解析失败");
				}
			} else
			{
				mBundle.putInt("Result", 0);
				mBundle.putString("Reason", "连接失败");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mBundle.putInt("Result", 0);
			// An exception while parsing is reported as "连接失败" here, not "转换失败".
			mBundle.putString("Reason", "连接失败");
		}
		return mBundle;
	}
	/**
	 * 获取行程把评论列表
	 */
	public static Bundle getRoadbookCommentList(String mUserToken, String isbn, int mPage, int mPageSize)
	{
		Bundle mBundle = new Bundle();
		String postUrl = String.format("%s?token=%s&isbn=%s&p=%d&psize=%d", URLs.ROADBOOK_COMMENT, mUserToken, isbn, mPage, mPageSize);
		InputStream is = Network.getResponse(postUrl);
		
		Log.d("url", postUrl);
		try
		{
			if (is != null)
			{
				String result = inputStreamTOString(is, "UTF-8");
				
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(result.toString()).nextValue();
					String resultCode = jsonPare.getString("resultcode");
					if (resultCode.equals("200"))
					{
						if(!jsonPare.isNull("result"))
						{
							mBundle.putInt("Result", 1);
							JSONArray resultArr = jsonPare
							.getJSONArray("result");
							// An empty array leaves Result 1 with no "List" key, so callers must
							// treat a missing list as no comments.
							if(resultArr.length()!=0)
							{
								ArrayList<RoadBookComment> roadBookCommentList = new Gson()
								.fromJson(resultArr.toString(),
										new TypeToken<ArrayList<RoadBookComment>>()
										{
										}.getType());
								mBundle.putSerializable("List", roadBookCommentList);							
							}
						}
						else
						{
							mBundle.putInt("Result", 0);
							mBundle.putString("Reason", "无返回结果");
						}
					} else
					{
						mBundle.putInt("Result", 0);
						// "ResultCode" is present only when the server returns a code other than
						// 200.
						mBundle.putString("ResultCode", resultCode);
						mBundle.putString("Reason", jsonPare.getString("reason"));
					}
				} else
				{
					mBundle.putInt("Result", 0);
					mBundle.putString("Reason", "解析失败");
				}
			} else
			{
				mBundle.putInt("Result", 0);
				mBundle.putString("Reason", "连接失败");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mBundle.putInt("Result", 0);
			mBundle.putString("Reason", "转换失败");
		}
		return mBundle;
	}
	
	/**
	 * 行程把提交评论
	 */
	public static Bundle postComment(String xmlData)
	{
		Bundle mBundle = new Bundle();
		InputStream is = Network.postRequestCommitByXML(
				URLs.ROADBOOK_COMMENT,
				xmlData);
		try
		{
			// A null stream returns an empty Bundle with no "Result" key.
			if (is != null)
			{
				String result = inputStreamTOString(is, "UTF-8");
				Log.d("url", URLs.ROADBOOK_COMMENT);
				Log.d("detial", result);
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(
							result.toString()).nextValue();
					int resultCode = jsonPare.getInt("resultcode");
					if (resultCode == 200)
					{
						mBundle.putInt("Result", 1);
					} else
					{
						mBundle.putInt("Result", 0);
						mBundle.putString("Reason", jsonPare.getString("reason"));
					}
				} else
				{
					mBundle.putInt("Result", 0);
					mBundle.putString("Reason", "解析失败");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mBundle.putInt("Result", 0);
			mBundle.putString("Reason", "转换失败");
		}
		return mBundle;
	}

	/**
	 * 把行程发布到公开栏
	 * 
	 * @param passWord
	 */
	public static Bundle postRoadbookForPublic(String passWord, String isbn)
	{
		Bundle mBundle = new Bundle();
		String url = String.format("%sroadbook/postroadbook.aspx?%s&isbn=%s", Network.PATH2, passWord, isbn);
		InputStream is = Network.getResponse(url);
		try
		{
			if (is != null)
			{
				String result = inputStreamTOString(is, "UTF-8");
				if (result != null)
				{
					JSONObject jsonPare = (JSONObject) new JSONTokener(
							result.toString()).nextValue();
					// This endpoint's code is read from "resultCode" (camel case) and copied into
					// the Bundle under the same key.
					int resultCode = jsonPare.getInt("resultCode");
					mBundle.putInt("resultCode", resultCode);
					if (resultCode == 200)
					{
						// Server-decided outcomes store Result as an int. The local failure paths
						// below store it as the String "0".
						mBundle.putInt("Result", 1);
						mBundle.putString("Reason", "保存成功");
					} else
					{
						mBundle.putInt("Result", 0);
						mBundle.putString("Reason", jsonPare.getString("reason"));
					}
				} else
				{
					mBundle.putString("Result", "0");
					mBundle.putString("Reason", "解析失败");
				}
			} else
			{
				mBundle.putString("Result", "0");
				mBundle.putString("Reason", "连接失败");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			mBundle.putString("Result", "0");
			mBundle.putString("Reason", "转换失败");
		}
		return mBundle;
	}
	
	/**
	 * 修改设备编号
	 * @param objectId
	 * @param ObjectName
	 */
	public static Bundle UpdateSBMValue(String objectId, String ObjectName) {
		Bundle bundle = new Bundle();
		// fun=6 selects the operation on Login.aspx. vehicleNum carries the new name unencoded.
		String url = String.format("%sLogin.aspx?fun=6&objectId=%s&vehicleNum=%s",Network.PATH2, objectId,ObjectName);
		Log.d("url",url);
		InputStream is = Network.getResponse(url);
		try {
			if (is != null) {
				String result = inputStreamTOString(is, code);
				if (result != null) {
					try {
						JSONObject jsonPare = (JSONObject) new JSONTokener(
								result.toString()).nextValue();
						// The status sits at MG[0].Status[0]. opt returns null for an empty array,
						// which leads to a NullPointerException that the outer catch reports as
						// "转换失败".
						JSONObject jsonMG = (JSONObject) jsonPare.getJSONArray(
								"MG").opt(0);
						JSONObject jsonStatus = (JSONObject) jsonMG.getJSONArray(
								"Status").opt(0);
						// Result is copied through as the server's text, so it may hold values
						// other than "0" and "1".
						String Result = jsonStatus.getString("Result");
						bundle.putString("Result", Result);
						if (Result.equals("0")) {
							bundle.putString("Reason",
									jsonStatus.getString("Reason"));
						} else {
							bundle.putString("Reason",
									jsonStatus.getString("Reason"));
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
	 * Fetches the intro page address for the given app name and version. On success it returns
	 * Result 1 and "introURL".
	 */
	public static Bundle getIntroURL(String mUserToken, String mPostAppName,String mPostVer)
	{
		Bundle bundle = new Bundle();
		String postUrl  = String.format("%s?token=%s&app=%s&v=%s",URLs.GET_INTRO_URL,mUserToken,mPostAppName,mPostVer);
		InputStream is;
		is = Network.getResponse(postUrl);
		try {
			if (is != null) {
				String result = inputStreamTOString(is, code);
				if (result != null) {
					try {
						JSONObject jsonPare = (JSONObject) new JSONTokener(
								result.toString()).nextValue();
						int Result = jsonPare.getInt("resultcode");
						
						if(Result==200)
						{
							bundle.putInt("Result", 1);
							JSONArray jsonResult  = jsonPare.getJSONArray("result");
							// Only the first result element is read, and its "url" is required.
							JSONObject jsonResultObject = (JSONObject) jsonResult.get(0);
							String introURL  =  jsonResultObject.getString("url");
							bundle.putString("introURL",introURL);
						}else
						{
							// On a non-200 code, "Result" is never put. Only "Reason" is set.
							bundle.putString("Reason", jsonPare.getString("reason"));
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
	
}
