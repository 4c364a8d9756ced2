package net.prilalio.posonline4s.api;
import android.util.Log;
import android.util.Xml;
import com.privilin.posonline4s.baidu.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import net.prilalio.posonline4s.bean.OBDinfo;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.SheBeiData;
import net.prilalio.posonline4s.bean.UserData;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.ObjectListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class ObjectList {
	
	public static ArrayList<ObjectData> mObjects;	
	public static ArrayList<ObjectData> obdObjects; 
	public static OBDinfo               obDinfo ;
	private static final String POS = "ObjectList.aspx?";
	private static final String STATUSCOUNT = "StateCount.aspx?";
	private static String code = "UTF-8";
	private String userTitle;
	private UserData userInfo;
	private ArrayList<UserData> arrayUserData;
	private SheBeiData  sheBeiData;
	private ArrayList<SheBeiData> arraySheBeiData;
	private int sort;
	public int mFilter;
	public int mRecords;
	/**
	 * Static, so the last page count read by any instance is the one every caller sees.
	 */
	public static int mPageCount;
	private String countRecord;
	private String countPage;
	private String currentPage;
	public int onlineCount=0;
	public int alarmCount=0;
	public ObjectList() {
		// Both lists are static, so each instance built here replaces the lists every other
		// instance and caller is using. The other constructors leave them and sort untouched, so
		// sort stays 0 there.
		mObjects = new ArrayList<ObjectData>();
		obdObjects = new ArrayList<ObjectData>();
		mFilter = 0;
		mKey = null;
		mOderState = null;
		sort =2;
	}
	
	public ObjectList(SheBeiData sheBeiData){
		this.sheBeiData = sheBeiData;
		mFilter = 0;
		mKey = null;
		mOderState = null;
		arraySheBeiData = new ArrayList<SheBeiData>();
	}

	public ObjectList(UserData userInfo){
		this.userInfo = userInfo;
		arrayUserData = new ArrayList<UserData>();
	}   
	
	/**
	 * All bytes are collected before decoding, so a multi-byte character split across two
	 * 1024-byte reads still decodes correctly. The stream is not closed here; callers release it
	 * through Network.clean.
	 */
	public static String inputStreamTOString(InputStream in,String encoding) throws Exception{   
	                ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
	                byte[] data = new byte[1024];   
	                int count = -1;   
	                while((count = in.read(data,0,1024)) != -1) {
	                	outStream.write(data, 0, count);   
	                }
	                return new String(outStream.toByteArray(),encoding);   
	}
	
	/**
	 * Returns false on no response, a failed request result or any parse error, true once the
	 * document end is reached.
	 */
	public boolean getShowCount(String mUserAndPwd)
	{
		String url = String.format("%s%s%s",Network.PATH,  STATUSCOUNT,mUserAndPwd);
		InputStream inputStream = Network.getResponse(url);
		if(inputStream == null){
			            return false;
		}
		    XmlPullParser parser = Xml.newPullParser();           
		    try { 
		            String temp = null;
		            parser.setInput(inputStream, code);
		            int eventType = parser.getEventType();
		            while(eventType != XmlPullParser.END_DOCUMENT){
		            	switch(eventType){
		            	case  XmlPullParser.START_TAG:{
		            		 temp = parser.getName();
		            		 if (temp.equals("RequestResult")) {
				                    if (parser.nextText().getBytes()[0] == 0)
				                        return false;
				                } 
		            		 else if (temp.equals("Online")) {	    
		            			  if (!parser.isEmptyElementTag()) {	
		            				  String onlinecount= parser.nextText();
		            				  ObjectListActivity.onlineCount=onlinecount;
		            				  // The activity string is assigned before parsing, so a
		            				  // non-numeric count leaves it updated while the call returns
		            				  // false.
		            				  onlineCount=Integer.parseInt(onlinecount);
		            			  }
		            			  else {
		            				  ObjectListActivity.onlineCount="0";
		            				  onlineCount=0;
		            			  }
		            		  }
		            		 else if (temp.equals("Offline")) {	    
		            			  if (!parser.isEmptyElementTag()) {
		            				  
		            			  }
		            		  }
		            		 else if (temp.equals("Alarm")) {	    
		            			  if (!parser.isEmptyElementTag()) {	
		            				  				    
		            				  // Only the activity's string is updated for alarms.
		            				  ObjectListActivity.alarmCount= parser.nextText();
		            				  
		            			  }
		            		  }
				                break;
		            		
				            }
				            case XmlPullParser.END_TAG:
						            	
						            break;
		            	}
		            	eventType=parser.next();
		            }
		            return true;
		        } catch (Exception e) {
			            e.printStackTrace();
			        } finally {
			            // Runs on every return inside the try, including the early false.
			            Network.clean();
			        }
	
		       
		return false;
	}
	
	public boolean getObjectList1(int curPage, String mUserAndPwd,String Isobd) {
		// This path clears both lists and adds every record to both.
		mObjects.clear();
        obdObjects.clear();
		String url = getUrl(curPage, mUserAndPwd, Isobd);
		InputStream inputStream = Network.getResponse(url);
		if(inputStream == null){
			 Utils.showToast(R.string.network_error);
			 return false;
		}
				        
	    XmlPullParser parser = Xml.newPullParser();           
	    try {                
	            String temp = null;
	            parser.setInput(inputStream, code);
	            int eventType = parser.getEventType();
	            while(eventType != XmlPullParser.END_DOCUMENT){
	            		switch(eventType){
	            		case XmlPullParser.START_TAG:{
	            			temp = parser.getName();
	            			
	            			if (temp.equals("RequestResult")) {
			                    if (parser.nextText().getBytes()[0] == 0)
			                        Utils.showToast(R.string.request_error);
			                } else if (temp.equals("PageInfo")) {
			                    // PageInfo is read as exactly two children in order: the record
			                    // count, then the page count.
			                    parser.nextTag();
			                    mRecords = Integer.parseInt(parser.nextText());
			                    parser.nextTag();
			                    mPageCount = Integer.parseInt(parser.nextText());
			                    parser.nextTag();
			                } else if (temp.equals("ObjectInfo")) {
			                    // child elements are read in a fixed order
			                    eventType = parser.next();
			                    // One pass reads a whole ObjectInfo record, and the final next()
			                    // should land on its end tag. Adding, removing or reordering a
			                    // child on the server shifts every later field.
			                    while (eventType != XmlPullParser.END_TAG) {
			                        ObjectData obj = new ObjectData();
			                        if (!parser.isEmptyElementTag())
			                            obj.mHoldID = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mHoldName = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mObjectID = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mObjectCode = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mObjectName = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag()){
			                            obj.mObjectType = parser.nextText();
				                        // Server type codes are folded into local codes, and any
				                        // unlisted code becomes "4", so "21" gives "1" and "99"
				                        // gives "4". This table is repeated in the JSON path and
				                        // both copies must change together.
				                        if(obj.mObjectType.equals("1")){
				                        	obj.mObjectType="0";
				                        }else if(obj.mObjectType.equals("3")||obj.mObjectType.equals("21")){
				                        	obj.mObjectType="1";
				                        }else if(obj.mObjectType.equals("7")){
				                        	obj.mObjectType="2";
				                        }else if(obj.mObjectType.equals("9")||obj.mObjectType.equals("19")){
				                        	obj.mObjectType="3";
				                        }else if(obj.mObjectType.equals("15")){
				                        	obj.mObjectType="8";
				                        }else if(obj.mObjectType.equals("16")){
				                        	obj.mObjectType="9";
				                        }else if(obj.mObjectType.equals("17")||obj.mObjectType.equals("20")){
				                        	obj.mObjectType="7";
				                        }else if(obj.mObjectType.equals("18")){
				                        	obj.mObjectType="6";
				                        }else if(obj.mObjectType.equals("23")){
				                        	obj.mObjectType="5";
				                        }else if(obj.mObjectType.equals("22")){
				                        	obj.mObjectType="10";
				                        }else {
				                        	obj.mObjectType="4";
				                        }
			                        }
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mSIM = parser.nextText();
			                        parser.nextTag();
			                        // The element between SIM and TransType is read and dropped.
			                        if (!parser.isEmptyElementTag())
			                            parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mTransType = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mGPSTime = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mRcvTime = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mLon = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mLat = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mSpeed = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mDirect = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mMileage = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mGPSFlag = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                            obj.mStatusDes = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag()){
			                            obj.misAlarm = parser.nextText();
				                        // The state is rebuilt only when the isAlarm element has
				                        // text, using mSpeed read earlier: for transport "1",
				                        // alarm "1" gives "3", a speed starting with "0" (such as
				                        // "0" or "0.0") gives "2", anything else "1"; every other
				                        // transport type becomes "0". A null mTransType or mSpeed
				                        // here throws, which ends parsing with false and leaves
				                        // the lists holding the objects read so far.
				                        if(obj.mTransType.equals("1")){
				                        	if(obj.misAlarm.equals("1")){
				                        		obj.mTransType="3";
				                        	}else if(obj.mSpeed.startsWith("0")||obj.mSpeed.equals(null)){
				                        		obj.mTransType="2";
				                        	}else{
				                        		obj.mTransType="1";
				                        	}
				                        }else{
				                        	obj.mTransType="0";
				                        }
			                        }
			                        
			                       
			                        parser.nextTag();				                        
			                        if (!parser.isEmptyElementTag())
			                        	obj.mAlarmDesc = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                        	obj.mDefenseRadius = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                        	obj.mDeLon = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                        	obj.mDeLat = parser.nextText();
			                        parser.nextTag();
			                        if (!parser.isEmptyElementTag())
			                        	obj.mIsAttention = parser.nextText();
			                       
			                        mObjects.add(obj);
			                        obdObjects.add(obj);
			                        
			                        eventType = parser.next();
			                    }   
			                }
			                break;
	            		}
	            		case XmlPullParser.END_TAG:{
	            			break;
	            		}
	            		}
	            		eventType=parser.next();
	            }
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            Network.clean();
	        }
		return false;
	}
	public String mKey;
	public String mOderState;
	// builds the list query from key, state filter, order and OBD flag
	private String getUrl(int curPage, String mUserAndPwd,String Isobd) {
		String url;
		// Isobd is appended only when non-empty; a null Isobd also takes that branch and is
		// formatted as "null".
		if("".equals(Isobd))
		{
			// Order and Sort are added only when an order state is set; sort is formatted with %s,
			// so the default 2 becomes "2".
			if (mOderState == null) {

				// A search key takes precedence, so State is never sent together with Key. mKey is
				// inserted as is, so it must already be valid in a query string.
				if (mKey != null) {
					url = String
							.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Key=%s",
									Network.PATH2, POS, mUserAndPwd,
									curPage, LoginActivity.mPageSize, mKey);
				} else {
					// A filter of 0 means no State parameter. For example, page 3, a page size of
					// 20 and filter 2, with no key or order, give
					// "...ObjectList.aspx?<credentials>&lbsNew=1&P=3&PageSize=20&State=2".
					if (mFilter == 0) {
						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d",
										Network.PATH2, POS, mUserAndPwd,
										curPage, LoginActivity.mPageSize);
					} else {
						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&State=%d",
										Network.PATH2, POS, mUserAndPwd,
										curPage, LoginActivity.mPageSize, mFilter);
					}
				}
			} else {
				if (mKey != null) {

					url = String
							.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Key=%s&Order=%s&Sort=%s",
									Network.PATH2,
									POS,
									mUserAndPwd,
									curPage,
									LoginActivity.mPageSize,
									mKey,
									mOderState,
									sort);

				} else {
					if (mFilter == 0) {

						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Order=%s&Sort=%s",
										Network.PATH2,
										POS,
										mUserAndPwd,
										curPage,
										LoginActivity.mPageSize,
										mOderState,
										sort);
					} else {

						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&State=%d&Order=%s&Sort=%s",
										Network.PATH2,
										POS,
										mUserAndPwd,
										curPage,
										LoginActivity.mPageSize,
										mFilter,
										mOderState,
										sort);
					}
				}
			}
		}
		else
		{
			if (mOderState == null) {

				if (mKey != null) {
					url = String
							.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Key=%s&Isobd=%s",
									Network.PATH2, POS, mUserAndPwd,
									curPage, LoginActivity.mPageSize, mKey,Isobd);
				} else {
					if (mFilter == 0) {
						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Isobd=%s",
										Network.PATH2, POS, mUserAndPwd,
										curPage, LoginActivity.mPageSize,Isobd);
					} else {
						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&State=%d&Isobd=%s",
										Network.PATH2, POS, mUserAndPwd,
										curPage, LoginActivity.mPageSize, mFilter,Isobd);
					}
				}
			} else {
				if (mKey != null) {

					url = String
							.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Key=%s&Order=%s&Sort=%s&Isobd=%s",
									Network.PATH2,
									POS,
									mUserAndPwd,
									curPage,
									LoginActivity.mPageSize,
									mKey,
									mOderState,
									sort,
									Isobd);

				} else {
					if (mFilter == 0) {

						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Order=%s&Sort=%s&Isobd=%s",
										Network.PATH2,
										POS,
										mUserAndPwd,
										curPage,
										LoginActivity.mPageSize,
										mOderState,
										sort,
										Isobd);
					} else {

						url = String
								.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&State=%d&Order=%s&Sort=%s&Isobd=%s",
										Network.PATH2,
										POS,
										mUserAndPwd,
										curPage,
										LoginActivity.mPageSize,
										mFilter,
										mOderState,
										sort,
										Isobd);
					}
				}
			}
		}
		return url;
	}
	
	public boolean getObjectListReturnJson(int curPage, String mUserAndPwd,String Isobd) {
		// Only the list this call fills is cleared, so the plain and OBD lists can hold different
		// pages at the same time.
		if("".equals(Isobd))
			mObjects.clear();
		else
			obdObjects.clear();
		String url = getUrl(curPage, mUserAndPwd,Isobd);
		// Asks the service for JSON instead of the XML read by getObjectList1.
		url	+= "&resulttype=1";

		InputStream inputStream = Network.getResponse(url);
		if(inputStream == null){
			Utils.showToast(R.string.network_error);
			// The stream is released here because this return comes before the try whose finally
			// does it.
			Network.clean();
			return false;
		}



		try {                

			String detail = inputStreamTOString(inputStream, "UTF-8");  
			Log.d("detail", detail);
			if(detail == null){
				return false;
			}
			try {
				// MG[0] holds the status, MG[2] the objects, MG[3] the page info
				JSONObject jsonObj = (JSONObject) new JSONTokener(detail).nextValue();
				JSONArray jsonMGs = jsonObj.getJSONArray("MG");
				JSONObject jsonMG1 = (JSONObject) jsonMGs.opt(0);
				JSONArray jsonContants = jsonMG1.getJSONArray("Status");
				JSONObject jsonContant = (JSONObject) jsonContants.opt(0);
				String temp = jsonContant.getString("Result");
				if(temp.equals("0")){
					return false;
				}
				// A response holding only the status block still succeeds, with an empty list.
				if(jsonMGs.length()>2) {
					JSONObject jsonMG3 = (JSONObject) jsonMGs.opt(2);
					JSONArray jsonObjects = jsonMG3.getJSONArray("Info");
					int count = jsonObjects.length();
					for(int i=0; i<count; i++){
						jsonContant = (JSONObject) jsonObjects.opt(i);
						ObjectData obj = new ObjectData();
						// getString throws when a key is missing, which ends the whole call with
						// false after the earlier objects were added.
						obj.mHoldID = jsonContant.getString("HoldID");
						obj.mHoldName = jsonContant.getString("HoldName");
						obj.mObjectID = jsonContant.getString("ObjectID");
						obj.mObjectName = jsonContant.getString("ObjectName");
						obj.mObjectType = jsonContant.getString("ObjectType");
						if(obj.mObjectType.equals("1")){
							obj.mObjectType="0";
						}else if(obj.mObjectType.equals("3")||obj.mObjectType.equals("21")){
							obj.mObjectType="1";
						}else if(obj.mObjectType.equals("7")){
							obj.mObjectType="2";
						}else if(obj.mObjectType.equals("9")||obj.mObjectType.equals("19")){
							obj.mObjectType="3";
						}else if(obj.mObjectType.equals("15")){
							obj.mObjectType="8";
						}else if(obj.mObjectType.equals("16")){
							obj.mObjectType="9";
						}else if(obj.mObjectType.equals("17")||obj.mObjectType.equals("20")){
							obj.mObjectType="7";
						}else if(obj.mObjectType.equals("18")){
							obj.mObjectType="6";
						}else if(obj.mObjectType.equals("23")){
							obj.mObjectType="5";
						}else if(obj.mObjectType.equals("22")){
							obj.mObjectType="10";
						}else {
							obj.mObjectType="4";
						}
						obj.mTransType = jsonContant.getString("TransType");
						obj.mGPSTime = jsonContant.getString("GPSTime");
						obj.mRcvTime = jsonContant.getString("RcvTime");
						obj.mLon = jsonContant.getString("Lon");
						obj.mLat = jsonContant.getString("Lat");
						obj.mSpeed = jsonContant.getString("Speed");
						obj.misAlarm = jsonContant.getString("isAlarm");


						// Same state rule as the XML path; Speed and isAlarm must be read before
						// this step. For example TransType "1", isAlarm "0", Speed "0.0" gives
						// "2".
						if(obj.mTransType.equals("1")){
							if(obj.misAlarm.equals("1")){
								obj.mTransType="3";
							}else if(obj.mSpeed.equals(null)||obj.mSpeed.startsWith("0")){
								obj.mTransType="2";
							}else{
								obj.mTransType="1";
							}
						}else{
							obj.mTransType="0";
						}

						obj.mDirect = jsonContant.getString("Direct");
						obj.mGPSFlag = jsonContant.getString("GPSFlag");
						obj.mStatusDes = jsonContant.getString("StatusDes");
						obj.mAlarmDesc = jsonContant.getString("AlarmDesc");
						// DiffDay is set only by the JSON path, while mObjectCode, mSIM and
						// mMileage are set only by the XML path.
						obj.DiffDay = jsonContant.getString("DiffDay");
						obj.mIsAttention = jsonContant.getString("IsAttention");

						if("".equals(Isobd))
							mObjects.add(obj);
						else
							obdObjects.add(obj);
					}
				}
				if(jsonMGs.length()>3) {
					JSONObject jsonMG4 = (JSONObject) jsonMGs.opt(3);
					JSONArray jsonPages = jsonMG4.getJSONArray("PageInfo");
					int count = jsonPages.length();
					if(count>0){
						jsonContant = (JSONObject) jsonPages.opt(0);
						// A bad count is only logged, so mRecords and mPageCount keep their
						// previous values and the call still returns true.
						try{
							mRecords = Integer.parseInt(jsonContant.getString("Records"));
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							mPageCount = Integer.parseInt(jsonContant.getString("PCount"));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Network.clean();
		}
		return false;
	}
	
	
		
}
