/*
 * Client-side gateway to the tracking server: each method builds a request URL or POST body from
 * credentials, ids and paging values, calls Network, reads the reply as XML (pull parser) or JSON,
 * and turns it into beans or a Bundle. The instance methods fill shared state: the object-list
 * loaders fill the static mObjects and obdObjects plus the paging counters, getSheBeiData and
 * getSheBeiData1 fill arraySheBeiData, and getUserData2 and getUserData3 fill arrayUserData, so
 * the constructor used decides which list exists. Most static methods return a Bundle holding a
 * Result entry (a string in some methods, an int in others), a Reason text, and the parsed payload
 * under keys chosen per method. The XML loaders step through child elements by position rather
 * than by name, so they depend on the server sending fields in one fixed order. The instance
 * loaders release the connection with Network.clean in a finally block; the static helpers do not
 * call it.
 */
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
import java.io.IOException;
import net.prilalio.posonline4s.pref.UserPref;
import org.xmlpull.v1.XmlPullParserException;
import android.os.Bundle;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import net.prilalio.posonline4s.bean.AttentionObject;
import com.google.gson.Gson;
import net.prilalio.posonline4s.bean.OBDParcelable;
import net.prilalio.posonline4s.bean.SingleTripDriveAnalyseDataObj;
import net.prilalio.posonline4s.bean.TravelRecordsInfoParecable;
import net.prilalio.posonline4s.bean.VOC;
import net.prilalio.posonline4s.ui.TravelDetailActivity;
import net.prilalio.posonline4s.bean.FenceParcelable;
import net.prilalio.posonline4s.bean.VehicleCheck;
import net.prilalio.posonline4s.bean.HistoryObdByDay;
import net.prilalio.posonline4s.common.StringUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import net.prilalio.posonline4s.bean.ViolationQueryParcelable;
import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.util.GlobalLog;
import com.google.gson.reflect.TypeToken;
import java.util.HashMap;
import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.bean.RoadBookComment;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.RoadBookStatus;
import net.prilalio.posonline4s.bean.TravelWithShuoShuo;
import java.io.StringWriter;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.bean.CarInfo;
import net.prilalio.posonline4s.bean.CarSeriers;
import net.prilalio.posonline4s.bean.CarType;
import net.prilalio.posonline4s.bean.EfenceInfo;
import net.prilalio.posonline4s.bean.POIType;
import net.prilalio.posonline4s.bean.PageInfo;
import net.prilalio.posonline4s.bean.TravelShuoShuo;
import org.xmlpull.v1.XmlSerializer;
import net.prilalio.posonline4s.bean.MsgSwitchStatus;
import net.prilalio.posonline4s.bean.RoadBookNice;
import net.prilalio.posonline4s.bean.UnreadMsgCount;

/**
 * Holds the list-screen state (filter, keyword, order, paging) used by the instance loaders, and
 * groups many static request helpers. Those helpers share inputStreamTOString, encodeParam and
 * MD5Encode.
 */
public class ObjectList {
	
	/**
	 * Static, so every ObjectList instance and any screen reading ObjectList.mObjects see the list
	 * that was filled last. The no-argument constructor assigns a new empty list, so creating one
	 * resets what the others read through this field.
	 */
	public static ArrayList<ObjectData> mObjects;	
	/**
	 * Static companion list. The XML loaders add each object to both lists.
	 * getObjectListReturnJson fills only this one when Isobd is non-empty, and only mObjects when
	 * it is empty.
	 */
	public static ArrayList<ObjectData> obdObjects; 
	public static OBDinfo               obDinfo ;
	/**
	 * Page name that getUrl appends to Network.PATH2. The trailing ? lets the credential query
	 * fragment follow directly.
	 */
	private static final String POS = "ObjectList.aspx?";
	/**
	 * Page name that getShowCount appends to Network.PATH, followed directly by the credential
	 * fragment.
	 */
	private static final String STATUSCOUNT = "StateCount.aspx?";
	/**
	 * Charset name used by the XML parsers, by encodeParam and by several response decodings, so
	 * replies are expected in this encoding.
	 */
	private static String code = "UTF-8";
	/**
	 * Title read from UserInfo and copied into each UserData row. It is an instance field, so a
	 * reply without UserInfo leaves rows with the title from an earlier call on the same object.
	 */
	private String userTitle;
	/**
	 * Set by the UserData constructor. getUserData3 overwrites it with each row it parses, so
	 * after that call it holds the last row.
	 */
	private UserData userInfo;
	/**
	 * Created only by the UserData constructor. getUserData2 and getUserData3 clear and refill
	 * this same list object and return it.
	 */
	private ArrayList<UserData> arrayUserData;
	/**
	 * Scratch object for the device parsers, which replace it on every start tag. The value passed
	 * to the SheBeiData constructor is therefore not what ends up in the list.
	 */
	private SheBeiData  sheBeiData;
	/**
	 * Created only by the SheBeiData constructor and never cleared here, so repeated device
	 * lookups on one instance append to the same list.
	 */
	private ArrayList<SheBeiData> arraySheBeiData;
	/**
	 * Sent as Sort whenever an order column is set. The no-argument constructor sets 2 and the
	 * other constructors leave it at 0. getUrl formats it with %s, so it appears as plain digits.
	 */
	private int sort;
	/**
	 * State filter read by getUrl. 0 leaves State out of the query; any other value is sent as
	 * State=<value> unless a keyword is set.
	 */
	public int mFilter;
	/**
	 * Total record count from the last PageInfo that was parsed. It keeps its old value when a
	 * reply has no PageInfo or when the JSON number fails to parse.
	 */
	public int mRecords;
	/**
	 * Static page count, shared like mObjects and taken from the last PageInfo that was parsed.
	 */
	public static int mPageCount;
	/**
	 * Paging strings from the UserList1 PageInfo. They are copied into every UserData row built
	 * afterwards, in this parse or in a later one on the same instance.
	 */
	private String countRecord;
	private String countPage;
	/**
	 * Fourth PageInfo value. The third value is read and discarded by both user loaders.
	 */
	private String currentPage;
	/**
	 * Online count from the last getShowCount call. It is set to 0 when the Online element is
	 * empty.
	 */
	public int onlineCount=0;
	/**
	 * Instance counter. getShowCount writes the alarm text to ObjectListActivity.alarmCount
	 * instead of this field.
	 */
	public int alarmCount=0;
	/**
	 * Constructor for list screens. It replaces both static lists with new empty ones, clears
	 * keyword and order, and sets sort to 2 so that ordered queries send Sort=2.
	 */
	public ObjectList() {
		mObjects = new ArrayList<ObjectData>();
		obdObjects = new ArrayList<ObjectData>();
		mFilter = 0;
		mKey = null;
		mOderState = null;
		sort =2;
	}
	
	/**
	 * Constructor for device lookups. It creates arraySheBeiData for getSheBeiData and
	 * getSheBeiData1, leaves the static lists untouched, and leaves sort at 0.
	 */
	public ObjectList(SheBeiData sheBeiData){
		this.sheBeiData = sheBeiData;
		mFilter = 0;
		mKey = null;
		mOderState = null;
		arraySheBeiData = new ArrayList<SheBeiData>();
	}

	/**
	 * Constructor for user lists. Only userInfo and arrayUserData are set, so the user loaders
	 * work with this instance while arraySheBeiData stays null.
	 */
	public ObjectList(UserData userInfo){
		this.userInfo = userInfo;
		arrayUserData = new ArrayList<UserData>();
	}   
	
	/**
	 * Reads the stream to its end in chunks of up to 1024 bytes, then decodes the whole buffer in
	 * one step, so a multibyte character split across two chunks still decodes correctly. A
	 * 2500-byte body takes at least three reads (1024, 1024, 452 if each read fills). The stream
	 * is left open, and read errors propagate to the caller.
	 */
	public static String inputStreamTOString(InputStream in,String encoding) throws Exception{   
	                ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
	                byte[] data = new byte[1024];   
	                int count = -1;   
	                // read returns -1 only at end of stream. A short read simply writes fewer
	                // bytes to the buffer.
	                while((count = in.read(data,0,1024)) != -1) {
	                	outStream.write(data, 0, count);   
	                }
	                return new String(outStream.toByteArray(),encoding);   
	}
	
	/**
	 * Fetches the per-status counts for the credential fragment in mUserAndPwd and pushes them
	 * into ObjectListActivity's static text fields and into onlineCount. Returns false on no
	 * response, on RequestResult 0 or when any parse step throws. Returns true once the document
	 * has been read to its end.
	 */
	public boolean getShowCount(String mUserAndPwd)
	{
		String url = String.format("%s%s%s",Network.PATH,  STATUSCOUNT,mUserAndPwd);
		// Network.getResponse gives null when there is no response. The return below happens
		// before the try, so Network.clean is not run on this path.
		InputStream inputStream = Network.getResponse(url);
		if(inputStream == null){
			            return false;
		}
		    XmlPullParser parser = Xml.newPullParser();           
		    try { 
		            String temp = null;
		            // The parser decodes the stream with code, so the reply is expected in that
		            // charset.
		            parser.setInput(inputStream, code);
		            int eventType = parser.getEventType();
		            while(eventType != XmlPullParser.END_DOCUMENT){
		            	switch(eventType){
		            	case  XmlPullParser.START_TAG:{
		            		 temp = parser.getName();
		            		 // A RequestResult of 0 ends the parse at once with false. The finally
		            		 // block still runs Network.clean.
		            		 if (temp.equals("RequestResult")) {
				                    if ("0".equals(parser.nextText()))
				                        return false;
				                } 
		            		 else if (temp.equals("Online")) {	    
		            			  // An empty <Online/> has no text to read, so the else branch
		            			  // stores zero in both the activity field and onlineCount.
		            			  if (!parser.isEmptyElementTag()) {	
		            				  String onlinecount= parser.nextText();
		            				  ObjectListActivity.onlineCount=onlinecount;
		            				  // parseInt throws on non-numeric text. The catch below turns
		            				  // that into a false return, but the activity field has
		            				  // already been set at that point.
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
		            			  // The alarm text is stored as it arrives. An empty Alarm element
		            			  // leaves the previous activity value in place.
		            			  if (!parser.isEmptyElementTag()) {	
		            				  				    
		            				  ObjectListActivity.alarmCount= parser.nextText();
		            				  
		            			  }
		            		  }
				                break;
		            		
				            }
				            case XmlPullParser.END_TAG:
						            	
						            break;
		            	}
		            	// Advances after each event. For elements read with nextText the parser
		            	// already sits on their end tag, so this step moves on to what follows.
		            	eventType=parser.next();
		            }
		            // True once END_DOCUMENT is reached, even if the reply held no count elements
		            // at all.
		            return true;
		        } catch (Exception e) {
			            e.printStackTrace();
			        } finally {
			            Network.clean();
			        }
	
		       
		return false;
	}
	
	/**
	 * Loads one page of objects as XML into both static lists. Both lists are cleared first, so a
	 * failed request leaves them empty rather than showing the previous page. Returns false on no
	 * response (with a toast) or on any parse exception. A RequestResult of 0 only shows a toast,
	 * and parsing continues.
	 */
	public boolean getObjectList1(int curPage, String mUserAndPwd,String Isobd) {
		mObjects.clear();
        obdObjects.clear();
		// getUrl adds the keyword, state filter, order and OBD flag from this instance's fields.
		String url = getUrl(curPage, mUserAndPwd, Isobd);
		InputStream inputStream = Network.getResponse(url);
		if(inputStream == null){
			 // No response shows the network-error toast. The method returns before the try, so
			 // Network.clean is not reached.
			 Utils.showToast(R.string.network_error);
			 return false;
		}
				        
	    XmlPullParser parser = Xml.newPullParser();           
	    try {                
	            String temp = null;
	            parser.setInput(inputStream, code);
	            int eventType = parser.getEventType();
	            // Generic event loop. Only start tags do work; the ObjectInfo branch runs its own
	            // inner loop over the object fields.
	            while(eventType != XmlPullParser.END_DOCUMENT){
	            		switch(eventType){
	            		case XmlPullParser.START_TAG:{
	            			temp = parser.getName();
	            			
	            			if (temp.equals("RequestResult")) {
			                    // A result of 0 shows the request-error toast but does not stop
			                    // the parse, so the method can still return true with whatever
			                    // objects follow.
			                    if ("0".equals(parser.nextText()))
			                        Utils.showToast(R.string.request_error);
			                } else if (temp.equals("PageInfo")) {
			                    // PageInfo children are read by position, record count first and
			                    // then page count; their element names are not checked.
			                    parser.nextTag();
			                    // A non-numeric record count throws and ends the whole parse with
			                    // false. The object lists then hold only the objects added before
			                    // that point.
			                    mRecords = Integer.parseInt(parser.nextText());
			                    parser.nextTag();
			                    mPageCount = Integer.parseInt(parser.nextText());
			                    parser.nextTag();
			                } else if (temp.equals("ObjectInfo")) {
			                    // child elements are read in a fixed order
			                    eventType = parser.next();
			                    // Each pass reads one object's fields in the order below. The loop
			                    // stops when the event after an object is an end tag rather than
			                    // the start of another field group.
			                    while (eventType != XmlPullParser.END_TAG) {
			                        // A new ObjectData is created on each pass, and that same
			                        // instance is added to both mObjects and obdObjects at the end
			                        // of the pass.
			                        ObjectData obj = new ObjectData();
			                        // Every field follows one pattern: read the text unless the
			                        // element is empty, which leaves the field unset, then nextTag
			                        // to the following start tag.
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
				                        // Server type codes are folded into local codes: 1→0, 3 or
				                        // 21→1, 7→2, 9 or 19→3, 15→8, 16→9, 17 or 20→7, 18→6,
				                        // 23→5, 22→10. Every other code, including unknown ones,
				                        // becomes 4. An empty ObjectType element skips the mapping
				                        // and leaves the field null.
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
			                        // The text of this element is read and discarded. The position
			                        // still has to be consumed so that the later fields line up.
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
			                        // An empty isAlarm element skips the status derivation, so
			                        // mTransType then keeps the raw value the server sent.
			                        if (!parser.isEmptyElementTag()){
			                            obj.misAlarm = parser.nextText();
				                        // Status is derived here, so TransType and Speed must
				                        // already have been read above. TransType 1 becomes 3 when
				                        // isAlarm is 1, otherwise 2 when Speed starts with 0,
				                        // otherwise 1; any other TransType becomes 0. Examples:
				                        // TransType 1, isAlarm 0, Speed 0.00 gives 2; Speed 45
				                        // gives 1; TransType 2 gives 0.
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
			                        
			                       
			                        // The fields after the status follow the same read-then-step
			                        // pattern: alarm description, defense radius, fence longitude
			                        // and latitude, and attention flag.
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
			                       
			                        // The object is added only after IsAttention, the last field.
			                        // An exception midway leaves this object out and aborts the
			                        // rest of the page.
			                        mObjects.add(obj);
			                        obdObjects.add(obj);
			                        
			                        // Steps past IsAttention's end tag. A start tag here begins
			                        // the next object; an end tag ends the loop.
			                        eventType = parser.next();
			                    }   
			                }
			                break;
	            		}
	            		case XmlPullParser.END_TAG:{
	            			break;
	            		}
	            		}
	            		// In the ObjectInfo case this advances past the end tag that stopped the
	            		// inner loop.
	            		eventType=parser.next();
	            }
	            // True means the document was read to its end, even when RequestResult was 0 or no
	            // objects were found.
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            Network.clean();
	        }
		// Reached only after an exception, once the finally block has run Network.clean.
		return false;
	}
	/**
	 * Search keyword sent as Key=, or left out when null. It is inserted into the URL exactly as
	 * stored, with no encoding step.
	 */
	public String mKey;
	/**
	 * Order column. When it is non-null both Order and Sort are sent; when it is null neither is
	 * sent.
	 */
	public String mOderState;
	// builds the list query from key, state filter, order and OBD flag
	private String getUrl(int curPage, String mUserAndPwd,String Isobd) {
		// Picks one of twelve query templates. Isobd decides whether Isobd= is added, mOderState
		// whether Order and Sort are added, and mKey whether Key is added, in which case mFilter
		// is ignored; otherwise State is added when mFilter is non-zero. Example: Isobd "", order
		// and key null, mFilter 2, page 3 gives PATH2 + ObjectList.aspx? + credentials +
		// &lbsNew=1&P=3&PageSize=<LoginActivity.mPageSize>&State=2.
		String url;
		// Only the exact empty string leaves Isobd out. A null Isobd takes the else branch, where
		// %s prints it as the text null.
		if("".equals(Isobd))
		{
			if (mOderState == null) {

				// A keyword takes precedence: with mKey set, State is not sent even when mFilter
				// is non-zero.
				if (mKey != null) {
					url = String
							.format("%s%s%s&lbsNew=1&P=%d&PageSize=%d&Key=%s",
									Network.PATH2, POS, mUserAndPwd,
									curPage, LoginActivity.mPageSize, mKey);
				} else {
					// mFilter 0 means no state filter is sent.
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

					// sort is formatted through %s, so an instance made with the no-argument
					// constructor sends Sort=2.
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
	
	/**
	 * JSON variant of the page load. It asks for resulttype=1 and fills mObjects when Isobd is
	 * empty or obdObjects otherwise, clearing only that list. Returns false on no response, on a
	 * Result of 0 or on malformed JSON. An empty page still returns true.
	 */
	public boolean getObjectListReturnJson(int curPage, String mUserAndPwd,String Isobd) {
		if("".equals(Isobd))
			mObjects.clear();
		else
			obdObjects.clear();
		String url = getUrl(curPage, mUserAndPwd,Isobd);
		// resulttype=1 is appended after getUrl's query, so the same filters apply while the reply
		// comes back as JSON instead of XML.
		url	+= "&resulttype=1";

		InputStream inputStream = Network.getResponse(url);
		if(inputStream == null){
			Utils.showToast(R.string.network_error);
			// This early return calls Network.clean itself, because the finally block below is not
			// reached from here.
			Network.clean();
			return false;
		}



		try {                

			String detail = inputStreamTOString(inputStream, "UTF-8");  
			// Logs the full response body under the tag detail.
			Log.d("detail", detail);
			if(detail == null){
				return false;
			}
			try {
				// MG[0] holds the status, MG[2] the objects, MG[3] the page info
				JSONObject jsonObj = (JSONObject) new JSONTokener(detail).nextValue();
				// getJSONArray and getString throw JSONException when a key is missing. The inner
				// catch turns that into a false return.
				JSONArray jsonMGs = jsonObj.getJSONArray("MG");
				// opt returns null for a missing index, so an empty MG array makes the next call
				// throw a NullPointerException, which the outer catch turns into false.
				JSONObject jsonMG1 = (JSONObject) jsonMGs.opt(0);
				JSONArray jsonContants = jsonMG1.getJSONArray("Status");
				JSONObject jsonContant = (JSONObject) jsonContants.opt(0);
				String temp = jsonContant.getString("Result");
				// Result 0 returns false. The list cleared at the start stays empty.
				if(temp.equals("0")){
					return false;
				}
				// Objects and page info are both optional. A reply holding only MG[0] and MG[1]
				// returns true with an empty list, and MG[1] is never read.
				if(jsonMGs.length()>2) {
					JSONObject jsonMG3 = (JSONObject) jsonMGs.opt(2);
					JSONArray jsonObjects = jsonMG3.getJSONArray("Info");
					int count = jsonObjects.length();
					for(int i=0; i<count; i++){
						jsonContant = (JSONObject) jsonObjects.opt(i);
						ObjectData obj = new ObjectData();
						// Every key is read with getString, so one missing key aborts the loop
						// through JSONException. Objects already added stay in the list, but the
						// method returns false.
						obj.mHoldID = jsonContant.getString("HoldID");
						obj.mHoldName = jsonContant.getString("HoldName");
						obj.mObjectID = jsonContant.getString("ObjectID");
						obj.mObjectName = jsonContant.getString("ObjectName");
						obj.mObjectType = jsonContant.getString("ObjectType");
						// The same type-code folding as the XML loaders: 1→0, 3/21→1, 7→2, 9/19→3,
						// 15→8, 16→9, 17/20→7, 18→6, 23→5, 22→10, anything else→4.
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


						// The status rule from the XML loaders, applied on every item here because
						// both inputs are required keys. TransType 1 becomes 3 on alarm, 2 when
						// Speed starts with 0, otherwise 1; any other TransType becomes 0.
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
						// DiffDay is set only by this JSON path; the XML loaders leave it unset.
						obj.DiffDay = jsonContant.getString("DiffDay");
						obj.mIsAttention = jsonContant.getString("IsAttention");

						// The target list is the same one that was cleared at the start, chosen by
						// whether Isobd is empty.
						if("".equals(Isobd))
							mObjects.add(obj);
						else
							obdObjects.add(obj);
					}
				}
				// Page info sits at MG[3]. Its two numbers are parsed separately, so a bad Records
				// value does not stop PCount from being read.
				if(jsonMGs.length()>3) {
					JSONObject jsonMG4 = (JSONObject) jsonMGs.opt(3);
					JSONArray jsonPages = jsonMG4.getJSONArray("PageInfo");
					int count = jsonPages.length();
					if(count>0){
						jsonContant = (JSONObject) jsonPages.opt(0);
						try{
							// On a parse failure the previous mRecords value stays, and the method
							// still returns true.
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
				// Malformed JSON returns false. The finally block still releases the connection.
				return false;
			}

			// Reached after any Result other than 0, whether or not objects or page info were
			// present.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Network.clean();
		}
		return false;
	}

    // Fetches and parses object, device and user lists from the server's XML responses.

    public boolean getObjectList(int curPage, String mUserAndPwd, String Isobd) {

        // XML page loader with a different element layout from getObjectList1: each field here is
        // followed by two nextTag calls before the next read. Field order, type folding and status
        // derivation are the same. Both static lists are cleared and filled with the same objects.
        // Returns true after the document is read, and false on no response or any exception.
        mObjects.clear();
        obdObjects.clear();
        String url = getUrl(curPage, mUserAndPwd, Isobd);

        // A null response shows the network-error toast and returns false without calling
        // Network.clean.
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
                                // Compares the first byte of the text with the character 0, so any
                                // text starting with 0 counts as failure. Empty text makes
                                // getBytes()[0] throw, which ends the parse with false.
                                int retValue = p.nextText().getBytes()[0];
                                if ('0' == retValue) {
                                    Utils.showToast(R.string.request_error);
                                }
                            } else if (tagName.equals("PageInfo")) {
                                // 记录数，然后是总页数
                                p.nextTag();

                                // Record count, then two tag steps, then the page count, then one
                                // more step. A non-numeric value throws and returns false.
                                mRecords = Integer.parseInt(p.nextText());
                                p.nextTag();
                                p.nextTag();
                                mPageCount = Integer.parseInt(p.nextText());
                                p.nextTag();
                            } else if (tagName.equals("ObjectInfo")) {
                                // The loop below keeps reading objects until it meets an end tag
                                // where a field's start tag was expected.
                                event = p.next();//文档读到 <ObjectInfo>
                                while (event != XmlPullParser.END_TAG){
                                    // A new ObjectData is created on each pass, and the instance
                                    // goes into both static lists at the end of the pass.
                                    obj = new ObjectData();
                                    if (!p.isEmptyElementTag()){
                                        obj.mHoldID = p.nextText();// hold id
                                    }
                                    // The two nextTag calls between fields are part of the layout
                                    // this loader expects. Adding or removing one shifts every
                                    // later value into the wrong field.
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
                                        // Type folding identical to getObjectList1. An empty
                                        // ObjectType leaves the field null.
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
                                    // This value is read and dropped; the step keeps the later
                                    // fields aligned.
                                    if (!p.isEmptyElementTag()){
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
                                        // Status needs mTransType and mSpeed from above. With
                                        // TransType 1 the result is 3 on alarm, 2 when the speed
                                        // text starts with 0, otherwise 1; any other TransType
                                        // becomes 0. Example: TransType 1 with isAlarm 1 gives 3
                                        // whatever the speed.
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
                                    // Added only after the last field has been read, so an
                                    // exception mid-object drops it and the method returns false.
                                    mObjects.add(obj);
                                    obdObjects.add(obj);
                                    // Moves past the final end tag. The next event decides whether
                                    // another object follows.
                                    event = p.next();
                                } //end while
                            }

                            break;
                    }
                    event = p.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from a failed parseInt to a null field in the status step,
                // returns false. Objects parsed before it stay in both lists.
                return false;
            } finally {
                Network.clean();
            }
        }
        // Reached only when the parse finished without an exception.
        return true;
    }

    /**
     * Fetches one device's details from ObjectInfo.aspx (fun=1) with the stored credentials,
     * appends them to arraySheBeiData and returns that list. Returns null on no response, on
     * RequestResult 0 (with a toast) or on malformed XML. Other runtime exceptions propagate to
     * the caller. Needs an instance made with the SheBeiData constructor.
     */
    public ArrayList<SheBeiData> getSheBeiData(String objectID) {
        // UserPref supplies the credentials as a ready query fragment, which is inserted right
        // after the page name.
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "ObjectInfo.aspx?";
        // objectID is inserted into the URL as given, without encoding.
        String url = String.format("%s%s%s&fun=1&objectId=%s", Network.PATH, fangfa,
                mUserAndPwd, objectID);
        InputStream in = Network.getResponse(url);
        // Null on no response; Network.clean is not called on this path.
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
                        // A new SheBeiData is created on every start tag, so only the one built
                        // when ObjectInfo starts carries parsed data.
                        sheBeiData = new SheBeiData();
                        if (tagName.equals("RequestResult")) {

                            // The first byte is compared with the character 0: text such as 0 or
                            // 00 gives a toast and null. An empty RequestResult makes the array
                            // access throw, and that exception is not among the ones caught here.
                            int retValue = p.nextText().getBytes()[0];
                            if ('0' == retValue) {
                                Utils.showToast(R.string.network_error);
                                return null;
                            }
                        }
                        // This is not an else-if: after a passing RequestResult the name check
                        // here simply fails.
                        if (tagName.equals("ObjectInfo")) {
                            sheBeiData = new SheBeiData();
                            event = p.next();
                            // Reads shebeiID, shebeiName, shebeiNumber, shebeiPhone, createTime,
                            // overTime, contactMan, contactPhone, loginPwd, shebeiType, belongUser
                            // and remark in that order, with two nextTag steps between fields. The
                            // server must send them in the same order.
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
                                // The device is added after remark. Any exception before this
                                // point leaves it out.
                                arraySheBeiData.add(sheBeiData);
                                // One more tag step and a next() come before the loop test decides
                                // whether another device follows.
                                p.nextTag();
                                event = p.next();

                            } // end while
                        }
                        break;
                }
                event = p.next();
            }

        } catch (XmlPullParserException e) {
            // XML errors are logged and give null. The finally block still calls Network.clean.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Network.clean();
        }
        // The list belongs to the instance, so it also contains devices from earlier calls on this
        // object.
        return arraySheBeiData;
    }

    /**
     * Static form used by ObjectListActivity after a follow. It reads the device with getSheBeiData1
     * (userId is not sent). The caller takes Result "0" as success and then reads "data".
     */
    public static Bundle getSheBeiData(String userId, String objectID) {
        // Wraps getSheBeiData1 in a Bundle. data holds the list even when it is null or empty.
        Bundle bundle = new Bundle();
        // The cast selects the SheBeiData constructor, which is the one that creates
        // arraySheBeiData. The null device is replaced during parsing.
        ArrayList<SheBeiData> list = new ObjectList((SheBeiData) null).getSheBeiData1(objectID);
        boolean ok = list != null && !list.isEmpty();
        bundle.putString("Result", ok ? "0" : "1");
        // A null list from a network or RequestResult failure and an empty list both lead to the
        // same fixed failure text.
        bundle.putString("Reason", ok ? "" : "获取设备信息失败");
        bundle.putSerializable("data", list);
        return bundle;
    }

    /**
     * Same request and result handling as getSheBeiData, but fields are separated by a single
     * nextTag and no extra step follows remark, so it expects a more compact element layout. The
     * static getSheBeiData wrapper uses this one.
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
                            if ('0' == retValue) {
                                Utils.showToast(R.string.network_error);
                                return null;
                            }
                        }
                        if (tagName.equals("ObjectInfo")) {
                            sheBeiData = new SheBeiData();
                            event = p.next();
                            // Field order matches getSheBeiData, from shebeiID to remark.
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
                                // Appended to the instance list, which this method does not clear.
                                arraySheBeiData.add(sheBeiData);
                                // After remark's end tag, next() either starts another device or
                                // reaches the closing tag of ObjectInfo.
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
     * Loads one page of users under holdId from UserList1.aspx into arrayUserData, which is
     * cleared first, and returns it. Returns null on no response or on a RequestResult starting
     * with 0. XML and I/O errors are only logged, so a partial list can be returned. Needs an
     * instance made with the UserData constructor.
     */
    public ArrayList<UserData> getUserData2(String holdId,int p,int pageSize,String holdType,String key) {
        arrayUserData.clear();// 防止数据多次增值
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "UserList1.aspx?";
        String url;
        // Four URL shapes, chosen by which of key and holdType are empty: key only, holdType only,
        // both, or neither. The key is URL-encoded and holdType is inserted as given. Example: key
        // "a b" with holdType "" adds &key=a+b.
        if (!"".equals(key) && "".equals(holdType)){ // 按关键字查询
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize,encodeParam(key));
        }else if (!"".equals(holdType) && "".equals(key) ){ // 按类型查询
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&holdType=%s", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize,holdType);
        }else if (!"".equals(holdType) && !"".equals(key) ){ // 按关键字和类型查询
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d&key=%s&holdType=%s", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize,encodeParam(key),holdType);
        }else{
             // With both filters empty only holdId and paging are sent.
             url = String.format("%s%s%s&HoldID=%s&P=%d&PageSize=%d", Network.PATH,fangfa,mUserAndPwd,holdId,p,pageSize);
        }

        InputStream in = Network.getResponse(url);
        if (null == in) {
            // Toast and null. The return happens before the try, so Network.clean is skipped.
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
                            // The first byte is compared with the character 0. A match gives the
                            // network-error toast and null, and the finally block then releases
                            // the connection.
                            int retValue = pa.nextText().getBytes()[0];
                            if ('0' == retValue) {
                                Utils.showToast(R.string.network_error);
                                return null;
                            }
                        } else if (tagName.equals("PageInfo")) {//文档读到<PageInfo>
                            // PageInfo children by position: record count, page count, an unused
                            // value, then current page, with two tag steps between each.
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
                                // The third PageInfo value is read and dropped.
                                pa.nextText();
                            }
                            pa.nextTag();
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                currentPage = pa.nextText();// 当前页数
                            }
                            pa.nextTag();
                        } else if (tagName.equals("UserInfo")) {//文档读到<UserInfo>
                            // Only the first child of UserInfo is used, as the title.
                            pa.nextTag();
                            if (!pa.isEmptyElementTag()){
                                userTitle = pa.nextText();
                            }
                            pa.nextTag();
                            pa.nextTag();
                        } else if (tagName.equals("UserList")) {//文档读到<UserList>
                            event = pa.next();
                            // Paging values and title are copied into each row, so PageInfo and
                            // UserInfo must come before UserList. Otherwise the rows get the
                            // values left over from the previous call.
                            while (event != XmlPullParser.END_TAG) {//文档只要不读到</UserList>就一直循环
                                // This local shadows the userInfo field. getUserData3 writes the
                                // field instead.
                                UserData userInfo = new UserData();
                                userInfo.uRecords = countRecord;
                                userInfo.uUserTitle = userTitle;
                                userInfo.uPageCount = countPage;
                                userInfo.uCurrectt = currentPage;
                                // Nine fields in order: uName, uUserID, uUserName, uPassword,
                                // uParentName, uHoldID, one dropped value, uUserType and
                                // uCreateTime, with two tag steps between them.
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
                                    // The seventh value is read and dropped to keep the positions
                                    // aligned.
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
                                // A final step past the create-time end tag before the row is
                                // stored.
                                pa.nextTag();
                                arrayUserData.add(userInfo);

                                event = pa.next();

                            } // end while
                        }
                        break;
                }
                // Advances the outer loop. After UserList this moves past the tag that closed the
                // row loop.
                event = pa.next();
            }// end while

        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Network.clean();
        }
        // Also returned after XML or I/O errors, holding whatever rows were added before the
        // failure.
        return arrayUserData;
    }

    // Fetches user lists and followed device data from the server and turns the
    // XML or JSON responses into data objects.

    private static String encodeParam(String value) {
        // URL-encodes value with the code charset for use in a query string. Spaces become + and
        // non-ASCII characters become %XX byte escapes, so "a b" becomes "a+b". null comes back as
        // null, which String.format then prints as null.
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, code);
        } catch (UnsupportedEncodingException e) {
            // If the charset were unsupported, the raw value is sent unchanged.
            return value;
        }
    }

    /**
     * Same query as getUserData2, but holdType is URL-encoded too and fields are separated by
     * single nextTag steps. The list is returned only when the whole document parses. No response,
     * a RequestResult starting with 0, an XML error or an I/O error each give null. Rows are
     * stored through the userInfo field, so after the call that field holds the last row.
     */
    public ArrayList<UserData> getUserData3(String holdId, int p, int pagesize,
                                            String userType, String Mohu) {

        arrayUserData.clear();
        InputStream inputStream = null;

        String Path = "";
        String mUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        String fangfa = "UserList1.aspx?";
        // Mohu is the keyword, sent as key=. The branch choice mirrors getUserData2.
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
        // Network.getResponse returns null when it gets no response; the else branch at the end
        // handles that case.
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
                            // A RequestResult whose first character is 0 aborts the parse. Users
                            // already added stay in arrayUserData, but the caller gets null.
                            if (name.equals("RequestResult")) {
                                String string = parser.nextText();
                                byte[] bb = string.getBytes();
                                // Compared with the character 0 as in the other loaders. An empty
                                // RequestResult throws, and that exception is not caught here.
                                if (bb[0] == '0') {
                                    Utils.showToast(R.string.network_error);
                                    return null;
                                }
                            } else if (name.equals("PageInfo")) {
                                // Record count, page count, a dropped value and current page, one
                                // tag step apart.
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
                                parser.nextTag();

                            } else if (name.equals("UserInfo")) {
                                // The title comes from the first UserInfo child.
                                parser.nextTag();
                                if (!parser.isEmptyElementTag()) {
                                    userTitle = parser.nextText();
                                }
                                parser.nextTag();
                            } else if (name.equals("UserList")) {
                                // et2 drives the row loop. The outer eventType picks up again
                                // after the tag that ended it.
                                int et2 = parser.next();
                                while (et2 != XmlPullParser.END_TAG) {
                                    // Paging values and title come from fields set earlier in this
                                    // parse or in a previous one.
                                    userInfo = new UserData();
                                    userInfo.uRecords = countRecord;
                                    userInfo.uUserTitle = userTitle;
                                    userInfo.uPageCount = countPage;
                                    userInfo.uCurrectt = currentPage;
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
                                    // The row is stored after uCreateTime. next() then starts
                                    // another row or meets the closing tag.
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
                // On success the list is returned. The XmlPullParserException catch has no return
                // of its own, so that path falls through to the null at the end.
                return arrayUserData;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                Network.clean();
            }
        } else {
            // No response: a toast, and null from the final return.
            Utils.showToast(R.string.network_error);
        }

        return null;
    }

    /**
     * 添加 关注
     */
    public static Bundle addAttentionSheBei(String userId, String objectId,
                                            String remark) {
        // Follows a device for userId through AttentionInfo.aspx fun=1 and copies the server's
        // Result and Reason into the bundle. Local failures put Result 0 with a Chinese reason:
        // 连接失败 for no response, 解析失败 for bad JSON, 转换失败 for other exceptions. So 0 covers both a
        // refusal from the server and a local error.
        Bundle bundle = new Bundle();
        InputStream inputStream = null;
        // Here Network.PATH2 is followed by a slash, unlike the object-list pages. remark is
        // URL-encoded; userId and objectId are inserted as given.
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
                        // nextValue is cast to JSONObject. A body that is a JSON array or plain
                        // text throws ClassCastException, which the outer catch reports as 转换失败.
                        JSONObject jsonObj = (JSONObject) jsonTokener
                                .nextValue();

                        // 解数组
                        JSONArray jsonArray = jsonObj.getJSONArray("MG");

                        // 解第一个数组里的第一个对象
                        JSONObject firstObj = (JSONObject) jsonArray.opt(0);
                        JSONArray infoArray = firstObj.getJSONArray("Status");

                        // 返回结果
                        JSONObject info = (JSONObject) infoArray.opt(0);

                        // Result is copied through unchanged. A missing Reason throws, and the
                        // catch then overwrites Result with 0.
                        String Result = info.getString("Result");
                        bundle.putString("Result", Result);

                        // Both branches store the server's Reason, so callers read the message the
                        // same way either way.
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

    /**
     * 获取 用户关注设备列表
     *
     * @param p      分页页码
     * @param size   分页大小
     */
    public static Bundle getMySheBeiListByObjectID(String userId, int p,
                                                   int size) {
        // Fetches one page of followed devices through AttentionInfo.aspx fun=2. When Result is
        // not 0 it stores shebeiList, built as AttentionObject parcelables from MG[1], and the
        // page fields Records, PCount, PSize and P from MG[2]. No response gives Result 2,
        // distinct from the 0 used for server and parse failures.
        Bundle bundle = new Bundle();
        InputStream inputStream = null;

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

                        // The server's Result is stored first. The catch overwrites it with 0 if a
                        // later read fails.
                        String Result = info.getString("Result");
                        bundle.putString("Result", Result);

                        if (Result.equals("0")) {
                            bundle.putString("Reason", info.getString("Reason"));
                        } else // 这里是加载的位置
                        {

                            // 获取第2个json数据
                            JSONObject info2 = (JSONObject) jsonArray.opt(1);
                            // Device entries are expected at MG[1] under Info. If MG is shorter,
                            // the null element throws a NullPointerException that the outer catch
                            // reports as 转换失败.
                            JSONArray infoArray2 = info2.getJSONArray("Info");

                            final int LENGTH = infoArray2.length();

                            // Each item needs every key read below. One missing key discards the
                            // whole list through the catch.
                            for (int i = 0; i < LENGTH; i++) {
                                JSONObject infoItem = (JSONObject) infoArray2
                                        .opt(i);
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
                                    // Same folding as the list loaders: 1→0, 3/21→1, 7→2, 9/19→3,
                                    // 15→8, 16→9, 17/20→7, 18→6, 23→5, 22→10, anything else→4.
                                    // ObjectType is fetched again for each comparison.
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
                                mObj.misAlarm = infoItem.getString("isAlarm");
                                // Here a TransType other than 1 keeps its raw server value. Moving
                                // means Speed is neither 0 nor 0.00, so 0.5 gives 1 here. Example:
                                // TransType 1, isAlarm 0, Speed 0.00 gives 2.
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

                                // DiffDay and Mileage are required keys in this reply.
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

                            // The list is stored before the page info, so a missing PageInfo still
                            // leaves shebeiList in the bundle while Result becomes 0.
                            bundle.putParcelableArrayList("shebeiList",
                                    mObjList);
                            // 页码
                            JSONObject info3 = (JSONObject) jsonArray.opt(2);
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
                // Result 2 marks no response in this method only; the other failure paths use 0.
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

        // Fetches current data for a list of object ids through HotObjectList.aspx, with
        // objs=objectids, and stores AttentionObject parcelables under hostList. No paging is
        // read. Each item carries AlarmDesc but not HoldID or DiffDay.
        Bundle bundle = new Bundle();
        InputStream inputStream = null;
        // userandpwd is inserted as given, so it must already be a query fragment. objectids is
        // not encoded.
        String Url = String.format("%sHotObjectList.aspx?%s&objs=%s",
                Network.PATH2, userandpwd, objectids);
        // 日志中不输出用户名和密码
        Log.d("url", String.format("%sHotObjectList.aspx?objs=%s",
                Network.PATH2, objectids));
        inputStream = Network.getResponse(Url);
        try {
            if (inputStream != null) {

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

                            // Every key read below is required. A missing one discards the list
                            // and sets Result 0.
                            for (int i = 0; i < LENGTH; i++) {
                                JSONObject infoItem = (JSONObject) infoArray2
                                        .opt(i);
                                AttentionObject mObj = new AttentionObject();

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
                                // Status rule as in getMySheBeiListByObjectID: 3 on alarm, 1 for a
                                // speed other than 0 or 0.00, otherwise 2. A TransType other than
                                // 1 keeps its raw value.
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
                                mObj.mAlarmDesc = infoItem
                                        .getString("AlarmDesc");
                                mObjList.add(mObj);

                            }
                            // hostList is present only when Result is not 0 and every item parsed.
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
        // Unfollows a device through AttentionInfo.aspx fun=3. The bundle holds only Result and
        // Reason, taken from the server or from the local failure cases.
        Bundle bundle = new Bundle();
        InputStream inputStream = null;

        // Neither id is encoded before it goes into the URL.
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

                        // A missing Reason sends the reply to the catch, which sets Result 0 even
                        // when the server reported success.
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


	/**
	 * 查询车辆的OBD油耗
	 * @param objectId 车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getOilByObjectID(String objectId, String startTime, String stopTime) {
		// Requests OBD fuel records (OBDInfo.aspx, fun 24) for a time range and stores obdList
		// when Result is not 0. Each entry takes StartTime, TravelMileage and TravelOil as
		// required keys. KM100Oil and OilMoney are optional and default to an empty string.
		Bundle bd = new Bundle();
		// The path is Network.PATH followed by 2/OBDInfo.aspx. Both times go into the URL
		// unencoded.
		String url = String.format("%s2/OBDInfo.aspx?fun=%s&ObjectId=%s&startTime=%s&stopTime=%s", Network.PATH, "24", objectId, startTime,
				stopTime);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<OBDParcelable> mInfoList = new ArrayList<OBDParcelable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						// Result 0 copies the server's Reason, which is required on this path.
						if (result.equals("0")) {
							bd.putString("Reason", o1.getString("Reason"));
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								JSONObject o2 = (JSONObject) a2.opt(i);
								OBDParcelable info = new OBDParcelable();
								info.Time = o2.getString("StartTime");
								info.Mileage = o2.getString("TravelMileage");
								info.Oil = o2.getString("TravelOil");
								// isNull is true both for a missing key and for a JSON null, so
								// either gives an empty string instead of aborting the list.
								info.KM100Oil = o2.isNull("KM100Oil") ? "" : o2.getString("KM100Oil");
								info.OilMoney = o2.isNull("OilMoney") ? "" : o2.getString("OilMoney");
								mInfoList.add(info);
							}
							bd.putParcelableArrayList("obdList", mInfoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 查询车辆的油箱历史记录
	 * @param nameandpwd 登录用的用户名和密码
	 * @param objectId	车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getOilStockByObjectID(String nameandpwd, String objectId, String startTime, String stopTime) {
		// Requests fuel-tank history for whole days: the start gets 00:00:00 appended and the stop
		// 23:59:59. Entries carry ObjectID, CreateTime and P2FA. Failures give Result 0; except
		// for no response and unexpected exceptions, the reason is 没有获取到数据.
		Bundle bd = new Bundle();
		// The time bounds add spaces, and replace turns every space in the URL into %20, including
		// any in the credential fragment or objectId. Example: a start day D becomes
		// stime=D%2000:00:00.
		String url = String.format("%sgetOilStock.aspx?%s&objectid=%s&stime=%s 00:00:00&etime=%s 23:59:59", Network.PATH2, nameandpwd, objectId,
				startTime, stopTime).replace(" ", "%20");
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<OBDParcelable> mInfoList = new ArrayList<OBDParcelable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							// A Reason that is missing or JSON null falls back to the fixed
							// no-data text.
							bd.putString("Reason", !o1.isNull("Reason") ? o1.getString("Reason") : "没有获取到数据");
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								JSONObject o2 = (JSONObject) a2.opt(i);
								OBDParcelable info = new OBDParcelable();
								info.ObjectID = o2.getString("ObjectID");
								info.CreateTime = o2.getString("CreateTime");
								info.P2FA = o2.getString("P2FA");
								mInfoList.add(info);
							}
							// The list is stored under oilstocklist only when every entry parsed.
							bd.putParcelableArrayList("oilstocklist", mInfoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "没有获取到数据");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "没有获取到数据");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 获得单次行程的驾驶分析数据
	 * @param nameandpwd 登录用的用户名和密码
	 * @param objectId 车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getDriveAnalyseDataForSingleTrip(String nameandpwd, String objectId, String startTime, String stopTime) {
		// Fetches driving-analysis data for one trip from getSDBA.aspx. On resultcode 200 it
		// stores the parsed SingleTripDriveAnalyseDataObj in the static
		// TravelDetailActivity.analyseDataObj, not in the bundle. The bundle carries resultcode
		// (the server's value or 0) and, on failure, a Reason. Callers must check resultcode and
		// then read the static field.
		Bundle bd = new Bundle();
		// Underscores become spaces and then %20, so X_08:30 becomes X%2008:30. Callers can
		// therefore pass times with _ in place of the space.
		startTime = startTime.replace("_"," ");
		stopTime = stopTime.replace("_"," ");
		String url = String.format("%sgetSDBA.aspx?%s&ObjectId=%s&sTime=%s&eTime=%s", Network.PATH2, nameandpwd, objectId,
				startTime,stopTime).replace(" ", "%20");
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					Object json = new JSONTokener(response.toString()).nextValue();
					JSONObject jo = (JSONObject) json;
					// resultcode is compared as a string. A reply without it throws, and the outer
					// catch reports that as 转换失败, since this method has no separate JSON catch.
					String resultcode = jo.getString("resultcode");
					if(resultcode.equals("200")){
						// Only the first element of result is used. Gson maps its keys onto the
						// bean by field name.
						JSONObject o2 = (JSONObject) jo.getJSONArray("result").opt(0);
						Gson gson = new Gson();
						TravelDetailActivity.analyseDataObj = gson.fromJson(o2.toString(),SingleTripDriveAnalyseDataObj.class);
						bd.putString("resultcode", resultcode);
					} else {
						// Non-200 replies copy the server's resultcode and reason, so callers see
						// the server's own code.
						bd.putString("resultcode", resultcode);
						bd.putString("Reason", jo.getString("reason"));
					}
				} else {
					bd.putString("resultcode", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("resultcode", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("resultcode", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 获取单次行程的OBD诊断信息
	 * @param nameandpwd 登录用的用户名和密码
	 * @param objectId 车辆对象ID
	 * @param startTime	起始时间
	 * @param stopTime	终止时间
	 */
	public static Bundle getOBDInfoForSingleTravel(String nameandpwd, String objectId, String startTime, String stopTime) {
		// Fetches OBD PID samples for one trip from getOBDPIDInfo.aspx, with the same time
		// handling as getDriveAnalyseDataForSingleTrip, and stores them under singleTravelCKlist
		// when Result is not 0.
		Bundle bd = new Bundle();
		startTime = startTime.replace("_"," ");
		stopTime = stopTime.replace("_"," ");
		String url = String.format("%sgetOBDPIDInfo.aspx?%s&ObjectId=%s&sTime=%s&eTime=%s", Network.PATH2, nameandpwd, objectId,
				startTime,stopTime).replace(" ", "%20");
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<OBDParcelable> mInfoList = new ArrayList<OBDParcelable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							// A Reason that is missing or null gives the fixed no-data text.
							bd.putString("Reason", !o1.isNull("Reason") ? o1.getString("Reason") : "没有获取到数据");
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								JSONObject o2 = (JSONObject) a2.opt(i);
								OBDParcelable info = new OBDParcelable();
 								info.P04A = o2.getString("P04A");
 								info.P0CAB = o2.getString("P0CAB");
 								info.P05A = o2.getString("P05A");
								info.P42AB = o2.getString("P42AB");
								// The JSON key P0DA is stored in the bean field PODA. All six keys
								// are required for each entry.
								info.PODA = o2.getString("P0DA");
								info.CreateTime = o2.getString("CreateTime");
								mInfoList.add(info);
							}
							bd.putParcelableArrayList("singleTravelCKlist", mInfoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	/**
	 * 按天查询行驶记录
	 * @param userAndPwd 登录用的用户名和密码
	 * @param ObjectId 车辆对象ID
	 * @param time 查询日期
	 */
	public static Bundle getXsjl(String userAndPwd, String ObjectId, String time) {
		// Lists one day's trips from TravelListByDay.aspx as TravelRecordsInfoParecable under
		// xsjlList. Every key is required except Enabled, which defaults to 1 when missing or
		// null. One missing key drops the whole list and gives Result 0.
		Bundle bd = new Bundle();
		// time goes into stime unencoded, so it must already be safe for a URL.
		String url = String
				.format("%sTravelListByDay.aspx?%s&ObjectId=%s&stime=%s", Network.PATH2, userAndPwd, ObjectId, time);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				if (response != null) {
					try {
						ArrayList<TravelRecordsInfoParecable> xsjlList = new ArrayList<TravelRecordsInfoParecable>();
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							bd.putString("Reason", o1.getString("Reason"));
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							for (int i = 0; i < cout; i++) {
								TravelRecordsInfoParecable xsjlInfo = new TravelRecordsInfoParecable();
								JSONObject o2 = (JSONObject) a2.opt(i);
								xsjlInfo.StartTime = o2.getString("StartTime");
								xsjlInfo.StartAddress = o2.getString("StartAddress");
								xsjlInfo.StartLon = o2.getString("StartLon");
								xsjlInfo.StartLat = o2.getString("StartLat");
								xsjlInfo.StopTime = o2.getString("StopTime");
								xsjlInfo.StopLon = o2.getString("StopLon");
								xsjlInfo.StopLat = o2.getString("StopLat");
								xsjlInfo.StopAddress = o2.getString("StopAddress");
								xsjlInfo.TravelMileage = o2.getString("TravelMileage");
								xsjlInfo.TravelOil = o2.getString("TravelOil");
								xsjlInfo.Distance = o2.getString("Distance");
								xsjlInfo.Enabled = o2.isNull("Enabled") ? "1" : o2.getString("Enabled");
								xsjlInfo.TotalTime = o2.getString("TotalTime");
								xsjlInfo.OverSpeed = o2.getString("OverSpeed");
								xsjlInfo.Celerate = o2.getString("Celerate");
								xsjlInfo.Decelerate = o2.getString("Decelerate");
								// The reply key StopAcc maps to the bean field StopACC.
								xsjlInfo.StopACC = o2.getString("StopAcc");
								xsjlInfo.MaxSpeed = o2.getString("MaxSpeed");
								xsjlInfo.StaticImg = o2.getString("StaticImg");
								xsjlInfo.TravelID = o2.getString("TravelID");
								xsjlInfo.IncludeSay = o2.getString("IncludeSay");							
								xsjlList.add(xsjlInfo);
							}
							// Stored only after every record parsed; a partial list is never
							// placed in the bundle.
							bd.putParcelableArrayList("xsjlList", xsjlList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	
	/**
	 * 查询行程统计
	 * @param nameandpwd 用户名和密码
	 * @param objectId 车辆对象ID
	 * @param stime 起始时间
	 * @param etime 终止时间
	 */
	public static Bundle GetTravelInfo(String nameandpwd, String objectId,String stime,String etime) {
		// Reads trip statistics for a range from travelinfo.aspx and copies the first result's
		// values into the bundle as strings. Result is 1 only when resultcode is 200 and result
		// holds an entry. A 200 with a null or empty result leaves no Result key at all, so
		// getString returns null for it. No response gives Result 2.
		Bundle bd = new Bundle();
		String url = String
				.format("%stravelinfo.aspx?objectId=%s&%s&stime=%s&etime=%s", Network.PATH2, objectId,
						nameandpwd,stime,etime);
		// stime and etime are inserted unencoded. The credential fragment sits between objectId
		// and the times.
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				Log.d("detail", response);
				if (response != null) {
					try {
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						// resultcode is read as an int. A non-numeric value throws JSONException
						// and gives Result 0.
						int resultcode=jo.getInt("resultcode");
						if (resultcode == 200) {
							if(!jo.isNull("result")){
								JSONArray ja = jo.getJSONArray("result");
								int cout = ja.length();
								if (cout > 0) {
									JSONObject o1 = (JSONObject) ja.get(0);
									// get(...).toString() accepts numbers and strings alike. A
									// missing key throws and sets Result 0 after some values were
									// already stored.
									bd.putString("stime", o1.get("starttime").toString());
									bd.putString("etime",o1.get("endtime").toString());
									bd.putString("travel_records", o1.get("travel_records").toString());
									bd.putString("travel_mileage", o1.get("travel_mileage").toString());
									// Two bundle keys differ from the JSON names: travel_duration
									// comes from travel_times and travel_avg_oil_cost from
									// travel_oil_avg_cost.
									bd.putString("travel_duration",o1.get("travel_times").toString());
									bd.putString("travel_oil", o1.get("travel_oil").toString());
									bd.putString("travel_oil_cost", o1.get("travel_oil_cost").toString());
									bd.putString("travel_avg_oil_cost", o1.get("travel_oil_avg_cost").toString());
									bd.putString("travel_avg_speed", o1.get("travel_avg_speed").toString());
									bd.putString("travel_avg_oil", o1.get("travel_avg_oil").toString());
									bd.putString("travel_overspeed", o1.get("travel_overspeed").toString());
									bd.putString("travel_slowdwon", o1.get("travel_slowdwon").toString());
									bd.putString("travel_speedup", o1.get("travel_speedup").toString());
									bd.putString("travel_stop", o1.get("travel_stop").toString());									
									// Result is written last, so it is 1 only after all fourteen
									// values were read.
									bd.putString("Result", "1");			
								}
							}	
						}
						 else {
								bd.putString("Result", "0");
								bd.putString("Reason", jo.getString("reason"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				// Result 2 marks no response here, separate from the 0 used for parse failures.
				bd.putString("Result", "2");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}
	/**
	 * 获取车辆的VOC信息
	 * @param nameandpwd 用户名密码
	 * @param objectId 车辆对象ID
	 */
	public static Bundle GetVOCOBDinfo(String nameandpwd, String objectId) {
		// Fetches the vehicle's VOC record from getVOC.aspx. When Result is not 0 and Info has an
		// entry, Gson parses the first entry into a VOC stored under voc. An empty Info leaves
		// only Result and no voc.
		Bundle bd = new Bundle();
		String url = String
				.format("%sgetVOC.aspx?%s&objectId=%s", Network.PATH2, nameandpwd, objectId);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String response = inputStreamTOString(in, code);
				// Logs the full response under the tag mylog.
				Log.d("mylog", response);
				if (response != null) {
					try {
						Object json = new JSONTokener(response.toString()).nextValue();
						JSONObject jo = (JSONObject) json;
						JSONArray ja = jo.getJSONArray("MG");
						JSONObject m1 = (JSONObject) ja.opt(0);
						JSONArray a1 = m1.getJSONArray("Status");
						JSONObject o1 = (JSONObject) a1.opt(0);
						String result = o1.getString("Result");
						bd.putString("Result", result);
						if (result.equals("0")) {
							bd.putString("Reason", o1.getString("Reason"));
						} else {
							JSONObject m2 = (JSONObject) ja.opt(1);
							JSONArray a2 = m2.getJSONArray("Info");
							int cout = a2.length();
							if (cout > 0) {
								// The JSON object's text is fed back to Gson, which maps its keys
								// onto VOC fields by name.
								String voc_string = a2.opt(0).toString();
								Gson gson = new Gson();
								VOC voc = gson.fromJson(voc_string, VOC.class);
								bd.putSerializable("voc", voc);
							} 
						}
					} catch (JSONException e) {
						e.printStackTrace();
						bd.putString("Result", "0");
						bd.putString("Reason", "解析失败");
					}
				} else {
					bd.putString("Result", "0");
					bd.putString("Reason", "解析失败");
				}
			} else {
				bd.putString("Result", "0");
				bd.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bd.putString("Result", "0");
			bd.putString("Reason", "转换失败");
		}
		return bd;
	}

    // Static helpers that call the server, parse the JSON reply and pack the outcome into a Bundle.

    /**
     * 车辆综合检测
     */
    public static Bundle GetVehicleCheck(String token, String objectID,
                                         String provider) {
        // Runs a vehicle check through 4/vehicleCheck.aspx with a token and stores Result as an
        // int: 1 with the first result parsed into VehicleCheck under entity, or 0 with a reason.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        // getInt's value is boxed into an Integer and unboxed again by the != 200
                        // comparison. A missing resultcode throws and is reported as 解析失败.
                        Integer resultcode = reply.getInt("resultcode");
                        if (resultcode != 200) {
                            bundle.putInt("Result", 0);
                            bundle.putString("Reason", reply.getString("reason"));
                        } else {
                            int Result = 1;
                            bundle.putInt("Result", Result);
                            Gson gson = new Gson();
                            JSONArray array = reply.getJSONArray("result");
                            // An empty result array makes get(0) throw JSONException. The catch
                            // then replaces Result 1 with 0.
                            VehicleCheck vehicleCheck = gson.fromJson(array.get(0).toString(), VehicleCheck.class);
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
        // Fetches one page of historical fault records, grouped per day, as HistoryObdByDay
        // objects through Gson. On resultcode 200, Result is 1 when at least one day came back and
        // 0 for an empty list, and Reason is the fixed no-fault text. The list goes under entity
        // in both cases.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        Integer resultcode = reply.getInt("resultcode");
                        if (resultcode != 200) {
                            bundle.putInt("Result", 0);
                            bundle.putString("Reason", reply.getString("reason"));
                        } else {
                            // The TypeToken keeps the element type, so Gson builds HistoryObdByDay
                            // objects instead of generic maps.
                            ArrayList<HistoryObdByDay> days = new Gson().fromJson(reply.getJSONArray("result").toString(),
                                    new TypeToken<ArrayList<HistoryObdByDay>>() {}.getType());
                            // An empty list gives Result 0 together with the reason 没有故障, so
                            // callers can show the no-fault message directly.
                            int Result = days.isEmpty() ? 0 : 1;
                            bundle.putInt("Result", Result);
                            bundle.putString("Reason", "没有故障");
                            bundle.putSerializable("entity", days);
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
     * Sends feedback text through NewOBDInfo.aspx fun 8, with p fixed at 1, and returns the
     * server's Result and Reason. c is passed through StringUtils.replaceBlank with a space and
     * then URL-encoded. t, v and s go in unencoded.
     */
    public static Bundle submitAdvice(String usernameAndPwd, String t, String v,
                                      String s, String c) {
        InputStream is = null;
        Bundle bundle = new Bundle();
        String replaceBlank = StringUtils.replaceBlank(c, " ");
        String URL = String
                .format("%s2/NewOBDInfo.aspx?%s&t=%s&v=%s&p=1&s=%s&c=%s&fun=8",
                        Network.PATH, usernameAndPwd, t, v, s, encodeParam(replaceBlank));
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, code);
                if (detail != null) {
                    try {
                        ArrayList<String> objectList = new ArrayList<String>();
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) reply.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        // Both branches store the server's Reason. A missing Reason sends the
                        // reply to the catch, which sets Result 0.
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

        // Lists the fences bound to a device through AreaManage.aspx action=list. The credential
        // fragment's UserName and Pwd names are first renamed to username and passwd. When Result
        // is not 0 the bundle also gets count and fenceList; otherwise it gets the server's
        // Reason.
        InputStream is = null;
        Bundle bundle = new Bundle();
        // Example: UserName=a&Pwd=b becomes username=a&passwd=b. replace acts on every occurrence
        // anywhere in the string.
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        String URL = String
                .format("%sAreaManage.aspx?%s&logintype=%s&action=list&objectid=%s",
                        Network.PATH2, UserAndPwd, logintype, objectid);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                // Logs the whole response under the tag detail.
                Log.d("detail", detail);
                if (detail != null) {
                    try {
                        ArrayList<FenceParcelable> fenceList = new ArrayList<FenceParcelable>();
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONArray mgStatusArray = reply
                                .getJSONArray("MG");
                        JSONObject mg0 = (JSONObject) mgStatusArray.opt(0);
                        JSONArray statusArray = mg0.getJSONArray("Status");
                        JSONObject status0 = (JSONObject) statusArray.opt(0);
                        String result = status0.getString("Result");
                        bundle.putString("Result", result);
                        if (!"0".equals(result)) {
                            // count is copied exactly as the server sent it, regardless of how
                            // many entries are parsed below.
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
                                // Besides PolygonType, Address is the only capitalised key. All
                                // ten keys are required, so one missing key drops the list and
                                // sets Result 0.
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

                            // The list is stored only after every entry parsed.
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

        // Binds fence areaid to a device with the given alarm type (action=bind) and returns the
        // server's Result and Reason.
        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        // logintype, objectid, areaid and alarmtype are inserted unencoded after the renamed
        // credential fragment.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) reply.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        String Reason;
                        bundle.putString("Result", Result);
                        // Reason is required even on success. Without it the catch sets Result 0.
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

        // Removes a fence binding (action=unbind). The bundle holds the same two entries as in
        // binding.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) reply.getJSONArray(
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
        // Creates a circular fence (action=add) at the given point and radius. Returns Result and
        // Reason and, when Result is 1, the new areaid.
        InputStream is = null;
        Bundle bundle = new Bundle();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        try {
            // The name is URL-encoded with the utf8 charset alias. If that threw, the unencoded
            // name would be sent.
            areaname = URLEncoder.encode(areaname, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The coordinates go through double-to-string conversion, so 116.25 is sent as 116.25.
        // radius is sent as a whole number via %d.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) reply.getJSONArray(
                                "MG").opt(0);
                        JSONArray MgStatusArray = mp.getJSONArray("Status");
                        JSONObject mgInfo = (JSONObject) MgStatusArray.opt(0);
                        String Result = mgInfo.getString("Result");
                        bundle.putString("Result", Result);
                        // Only Result 1 carries areaid. A missing areaid or Reason makes the catch
                        // set Result 0.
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
        // Deletes a fence by areaid (action=delete) and returns the server's Result and Reason.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) reply.getJSONArray(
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
        // Edits a fence (action=edit) with name, position, radius and alarm type. Only the name is
        // URL-encoded; the other values are inserted as the strings given.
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
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONObject mp = (JSONObject) reply.getJSONArray(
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
     * Calls 4sservice/setInPrivate.aspx with the stored credentials, renamed as in the fence
     * calls. For action get it also copies ObjectID, TrackHideFlag and ShareFlag from the first
     * Info entry; other actions return only Result and Reason.
     */
    public static Bundle GjycWzfxGet(String logintype, String action,
                                     String objectid, String opt) {

        InputStream is = null;
        Bundle bundle = new Bundle();
        String UserAndPwd = UserPref.getInstance().getUserNameAndPassword();
        UserAndPwd = UserAndPwd.replace("UserName", "username").replace("Pwd",
                "passwd");
        // action, objectid and opt are inserted unencoded.
        String URL = String
                .format("%s4sservice/setInPrivate.aspx?%s&logintype=%s&action=%s&objectid=%s&opt=%s",
                        Network.PATH, UserAndPwd, logintype, action, objectid, opt);
        is = Network.getResponse(URL);

        try {
            if (is != null) {
                String detail = inputStreamTOString(is, "UTF-8");
                if (detail != null) {
                    try {
                        JSONObject reply = (JSONObject) new JSONTokener(
                                detail.toString()).nextValue();
                        JSONArray mgStatusArray = reply
                                .getJSONArray("MG");
                        JSONObject mg0 = (JSONObject) mgStatusArray.opt(0);
                        JSONArray statusArray = mg0.getJSONArray("Status");
                        JSONObject status0 = (JSONObject) statusArray.opt(0);
                        String result = status0.getString("Result");
                        bundle.putString("Result", result);
                        if (action.equals("get")) {
                            String Reason = status0.getString("Reason");
                            bundle.putString("Reason", Reason);
                            // For get, MG must have a second element. If it does not, mg1 is null,
                            // and the NullPointerException lands in the outer catch as 转换失败.
                            JSONObject mg1 = (JSONObject) mgStatusArray.opt(1);
                            JSONArray infoArray = mg1.getJSONArray("Info");
                            // An empty Info still returns the server's Result and Reason, just
                            // without the three flags.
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

	/**
	 * 车辆信息查询设置可见权限
	 * 
	 * */
	public static Bundle setWzfxGet(String logintype,String objectid,String VehPosFlag,
			String VehConditionFlag,String VehExamineFlag ) {
		// Posts visibility flags for a vehicle through Network.testPost, passing username and
		// password as separate values rather than as a query fragment. Returns the server's Result
		// and Reason, or Result 0 with a fixed reason on an empty reply or on failure.
		Bundle mbundle = new Bundle();
		// The stored fragment is first renamed to the username and passwd forms.
		String string=UserPref.getInstance().getUserNameAndPassword().replace("UserName","username").replace("Pwd","passwd");
		String username="";String pwd="";
		// Splits on & and then on =, taking the text after the first = in each of the first two
		// pieces. Example: username=a&passwd=b gives username a and password b. With fewer than
		// two pieces both stay empty.
		String[] up=string.split("&");
		int len=up.length;
		if(len>1){
			String[] u=up[0].split("=");
			int ulen=u.length;
			if(ulen>1){
				username=u[1];
			}
			
			// Only the text between the first and second = is kept for the password.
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
			// Null and empty replies are both treated as no data.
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
					
					// Result and Reason both come from the server. A missing Reason makes the
					// catch set Result 0.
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
		// Sends one setting (Setting.aspx fun=4, with paramType and paramValue) for a device and
		// returns the server's Result and Reason. The values are not encoded.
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
		// Command.aspx on Network.PATH2 with fun=1; monitorBoore is sent as monitorBoor.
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
						// Result 0 copies the server's reason. Any other value goes on to read the
						// echoed monitor value.
						if (result.equals("0")) {
							String reason = statusdata.getString("Reason");
							mbundle.putString("Reason", reason);
						} else {
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray infoArray = jinfo1.getJSONArray("Info");
							// An empty Info leaves monitorBoor out, even though Result is not 0.
							if (infoArray.length() > 0) {
								JSONObject statusdata1 = (JSONObject) infoArray.opt(0);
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
	
	/**
	 * Sends the defense command (Command.aspx fun=2) on Network.PATH, not on PATH2 as setJianTing
	 * does. When Result is not 0 it returns the first Info entry's defense value.
	 */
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
							JSONArray infoArray = jinfo1.getJSONArray("Info");
							// An empty Info leaves defense out of the bundle.
							if (infoArray.length() > 0) {
								JSONObject statusdata1 = (JSONObject) infoArray.opt(0);
								String defenseValue = statusdata1.getString("defense");
								mbundle.putString("defense", defenseValue);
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
	
	 /**
	  * Returns the MD5 digest of origin's bytes, taken in the platform default charset, as 32
	  * upper-case hex digits, or null if MD5 is unavailable. Each byte is masked to 0–255 before
	  * hex conversion: byte -1 gives ff, and byte 10 gives a, which is padded to 0a.
	  */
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
				// & 0xFF turns the signed byte into 0–255, so negative bytes do not print as
				// ffffffxx.
				stmp = (Integer.toHexString(temp[i] & 0XFF));
				// Single-digit values get a leading zero, so every byte takes exactly two
				// characters.
				if (stmp.length() == 1) {
					hs = hs + "0" + stmp;
				} else {
					hs = hs + stmp;
				}
			}
			// Upper-cased at the end, so 0a becomes 0A.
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
		// Sets a new password through setUserInfo.aspx. The URL-encoded new value is sent as np
		// after the current credential fragment. Returns the server's Result and Reason.
		Bundle mbundle = new Bundle();
		String strUrl = String
				.format("%ssetUserInfo.aspx?%s&np=%s",Network.PATH2,userAndPwd,encodeParam(p));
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
		// Queries traffic violations through tools/wzcxquery.aspx for a vehicle; plate, VIN and
		// engine code are inserted unencoded. When Result is not 0 the records go under wzcxlist.
		// Result 0 without a Reason uses a fixed no-record text, and an empty reply body is also
		// reported as no records.
		Bundle bundle = new Bundle();
		
		String nameandpwd = UserPref.getInstance().getUserNameAndPassword();

		String url = String.format("%stools/wzcxquery.aspx?%s&objectid=%s&carcode=%s&vin=%s&enginecode=%s",Network.PATH2,nameandpwd,objectid,carcode,vin,enginecode);
		InputStream in = Network.getResponse(url);
		try {
			if (in != null) {
				String strjson = inputStreamTOString(in, "UTF-8");
				// Logs the full body at error level.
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
						// Result 0 with a missing or null Reason falls back to the fixed no-record
						// text.
						if (result.equals("0")) {
							String reason = statusdata.isNull("Reason") ? "您的车暂无违章记录" : statusdata.getString("Reason");
							bundle.putString("Reason", reason);
						} else {
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray infoArray = jinfo1.getJSONArray("Info");
							for (int i = 0, len = infoArray.length(); i < len; i++) {
								ViolationQueryParcelable fence = new ViolationQueryParcelable();
								JSONObject statusdata1 = (JSONObject) infoArray.opt(i);
								// Ten required keys per record. Any missing key drops the list and
								// sets Result 0.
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
					// An empty body counts as no violations, not as a parse failure.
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
		// Sends a parameter command (setParam.aspx action=set) with the stored credentials. With
		// usertype 2 the password part is replaced by its MD5. pvalue is URL-encoded, pname is
		// not. Returns the server's Result and Reason.
		Bundle bundle=new Bundle();
		String nuserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			/**
			 * usertype 为 2 时，密码需要使用md5加密后，作为接口的参数。
			 * */
		if (usertype.equals("2")) {
			if (nuserAndPwd != null && !nuserAndPwd.equals("")) {
				
				// Splitting on = gives three pieces for a two-pair fragment, and only the third
				// piece is hashed. Example: UserName=a&Pwd=b splits into UserName, a&Pwd and b,
				// and becomes UserName=a&Pwd=<MD5 of b>. Pieces beyond the third are dropped.
				String[] user = nuserAndPwd.split("=");
	
				if (user != null && user.length >2) {
					nuserAndPwd  =user[0]+"="+user[1]+"="+MD5Encode(user[2]);
				
				}
			}
		}
		
		// objectid goes before the credential fragment. action=set is fixed here.
		String strUrl = String
				.format("%ssetParam.aspx?objectid=%s&%s&action=set&pname=%s&pvalue=%s",Network.PATH2,objectId,nuserAndPwd,pname,encodeParam(pvalue));
		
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
		// Reads all parameters of a device (setParam.aspx action=getall) and writes them directly
		// into mObject; the bundle holds only Result and Reason. Missing or null keys get
		// defaults: -1 for most fields, and an empty string for AA, T, IsMG and Brand.
		Bundle bundle = new Bundle();
		String nuserAndPwd = UserPref.getInstance().getUserNameAndPassword();

		if (logintype.equals("2")) {
			if (nuserAndPwd != null && !nuserAndPwd.equals("")) {
				
				String[] user = nuserAndPwd.split("=");
	
				if (user != null && user.length >2) {
					nuserAndPwd  =user[0]+"="+user[1]+"="+MD5Encode(user[2]);
				
				}
			}
		}
		
		// Credential handling matches setOrder: login type 2 hashes the password piece.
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
							// When Result is not 0, the values come from the first entry of
							// MG[1].Info. An empty Info leaves mObject unchanged.
							JSONObject jinfo1 = (JSONObject) info.opt(1);
							JSONArray infoArray = jinfo1.getJSONArray("Info");
							if (infoArray.length() > 0) {
							
								JSONObject statusdata1 = (JSONObject) infoArray.opt(0);
								
								// isNull covers both absent keys and JSON null.
								// get(...).toString() accepts numbers as well as strings.
								mObject.SF = statusdata1.isNull("SF") ? "-1" : statusdata1.get("SF").toString();
								mObject.JT = statusdata1.isNull("JT") ? "-1" : statusdata1.get("JT").toString();
								mObject.close = statusdata1.isNull("CLOSE") ? "-1" : statusdata1.get("CLOSE").toString(); 
								// AA is stored in Num, AH6 in SpeedFZ, DH in dh and CLOSE in
								// close.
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


	/**
	 * Fetches unread counts per message type (getMessageBox.aspx action=unread). On Result 0 the
	 * reason is the fixed no-new-messages text. Otherwise the first Info entry's seven counts are
	 * stored as strings, each defaulting to 0.
	 */
	public static Bundle getTotalMessage(String userAndPwd, String logintype,
			String mObjectid) {

		InputStream iStream = null;
		Bundle bundle = new Bundle();
		// Renames UserName and Pwd to username and passwd, as the fence calls do.
		userAndPwd = userAndPwd.replace("UserName", "username");
		userAndPwd = userAndPwd.replace("Pwd", "passwd");
		String url = String.format(
				"%sgetMessageBox.aspx?%s&logintype=%s&objectid=%s&action=unread",
				Network.PATH2, userAndPwd, logintype, mObjectid);
		iStream = Network.getResponse(url);// 连接服务器,发送GET请求。
		try {
			String jsonStr = null;
			if (iStream != null) {
				jsonStr = inputStreamTOString(iStream, "UTF-8");

				if (jsonStr != null) {
					try {
						new ArrayList<>();
						JSONTokener jsonParser = new JSONTokener(
								jsonStr.toString());
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						JSONArray mg = object.getJSONArray("MG");
						JSONObject mg_0 = (JSONObject) mg.opt(0);
						JSONArray status = mg_0.getJSONArray("Status");
						JSONObject status_0 = (JSONObject) status.opt(0);
						String result = status_0.getString("Result");
						bundle.putString("Result", result);
						// Result 0 does not copy the server's reason; the fixed text replaces it.
						if (result.equals("0")) {

							bundle.putString("Reason", "无最新消息");

						} else {
							JSONObject mg_1 = (JSONObject) mg.opt(1);
							JSONArray info = mg_1.getJSONArray("Info");
							if (info.length() > 0) {

								JSONObject objectdata = (JSONObject) info
										.opt(0);

								// Missing or null counts become 0, so callers can parse every key
								// as a number.
								bundle.putString("AreaMsg",
										objectdata.isNull("AreaMsg") ? "0"
												: objectdata.get("AreaMsg")
														.toString());
								bundle.putString("AlarmMsg",
										objectdata.isNull("AlarmMsg") ? "0"
												: objectdata.get("AlarmMsg")
														.toString());
								bundle.putString("SysMsg",
										objectdata.isNull("SysMsg") ? "0"
												: objectdata.get("SysMsg")
														.toString());
								bundle.putString("StartMsg",
										objectdata.isNull("StartMsg") ? "0"
												: objectdata.get("StartMsg")
														.toString());
								bundle.putString("OBDMsg",
										objectdata.isNull("OBDMsg") ? "0"
												: objectdata.get("OBDMsg")
														.toString());
								bundle.putString("4SMsg",
										objectdata.isNull("4SMsg") ? "0"
												: objectdata.get("4SMsg")
														.toString());
								bundle.putString("NotifierMsg",
										objectdata.isNull("NotifierMsg") ? "0"
												: objectdata.get("NotifierMsg")
														.toString());

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else

				{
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
	 * Fetches one page of messages for an action and status. Each Info entry is mapped according
	 * to action: getstart, getobd, getalarm_ex, get4s, getnotifier and getsys each read different
	 * keys, and any other action adds empty MessageParcelable entries. Paging comes from MG[2].
	 */
	public static Bundle getMessageList(String userAndPwd, String logintype,
			String objectid, String action, String status, int p, int psize) {

		InputStream iStream = null;
		Bundle bundle = new Bundle();
		userAndPwd = userAndPwd.replace("UserName", "username");
		userAndPwd = userAndPwd.replace("Pwd", "passwd");
		String url;
			// action, status and the paging numbers go into the query after the renamed credential
			// fragment.
			url = String
					.format("%sgetMessageBox.aspx?%s&logintype=%s&objectid=%s&action=%s&status=%s&p=%d&psize=%d",
							Network.PATH2, userAndPwd, logintype, objectid, action,
							status, p, psize);
		iStream = Network.getResponse(url);// 连接服务器,发送GET请求。
		try {
			String jsonStr = null;
			if (iStream != null) {
				jsonStr = inputStreamTOString(iStream, "UTF-8");
				// credentials are masked before logging
				Log.e("url", url.replace(userAndPwd, "***"));
				if (jsonStr != null) {
					try {
						ArrayList<MessageParcelable> cs = new ArrayList<MessageParcelable>();
						JSONTokener jsonParser = new JSONTokener(
								jsonStr.toString());
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						JSONArray mg = object.getJSONArray("MG");
						JSONObject mg_0 = (JSONObject) mg.opt(0);
						JSONArray status_1 = mg_0.getJSONArray("Status");
						JSONObject status_0 = (JSONObject) status_1.opt(0);
						String result = status_0.getString("Result");
						bundle.putString("Result", result);
						// Any Result other than 0 means the message array and page info are
						// present.
						if (!result.equals("0")) {

							JSONObject mg_1 = (JSONObject) mg.opt(1);
							JSONArray info = mg_1.getJSONArray("Info");
							int count = info.length();

							for (int i = 0; i < count; i++) {
								MessageParcelable messageinfo = new MessageParcelable();
								JSONObject info_child = (JSONObject) info
										.opt(i);
								// getstart: the title is VehicleNum, a full-width comma, then
								// EventDesc in 【】, as in V，【E】. The content is Addr; Lat and Lon
								// are optional.
								if (action.equals("getstart")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = info_child
											.getString("VehicleNum")
											+ "，"
											+ "【"
											+ info_child.getString("EventDesc")
											+ "】";
									messageinfo.msgContent = info_child
											.getString("Addr");
									messageinfo.msgTime = info_child
											.getString("Time");
									messageinfo.lat = info_child.isNull("Lat") ? ""
											: info_child.getString("Lat");
									messageinfo.lon = info_child.isNull("Lon") ? ""
											: info_child.getString("Lon");

								} else if (action.equals("getobd")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									// getobd: the title is prefixed with 故障码：, the content with
									// 故障描述：.
									messageinfo.titile = "故障码："
											+ info_child.getString("OBDCode");
									messageinfo.msgContent = "故障描述："
											+ info_child.getString("OBDDesc");
									messageinfo.msgTime = info_child
											.getString("Time");

								} else if (action.equals("getalarm_ex")) {
									// getalarm_ex uses AlarmID as the record id and RcvTime as the
									// time. It builds the content as VehicleNum，AlarmType，目前在Addr
									// and keeps the parts separately too.
									messageinfo.RecID = info_child
											.getString("AlarmID");
									messageinfo.titile = info_child
											.getString("AlarmType");
									messageinfo.msgContent = info_child
											.getString("VehicleNum")
											+ "，"
											+ info_child
													.getString("AlarmType")
											+ "，目前在"
											+ info_child.getString("Addr");
									messageinfo.vehicleNum = info_child
											.getString("VehicleNum");
									messageinfo.alarmType = info_child
											.getString("AlarmType");
									messageinfo.addr = info_child
											.getString("Addr");
									messageinfo.msgTime = info_child
											.getString("RcvTime");
									messageinfo.lat = info_child.isNull("Lat") ? ""
											: info_child.getString("Lat");
									messageinfo.lon = info_child.isNull("Lon") ? ""
											: info_child.getString("Lon");
									messageinfo.polygonID = info_child
											.getString("PolygonID");
								} else if (action.equals("get4s")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									// get4s and getnotifier share one layout: MsgType in 【】 as the
									// title and MsgContent as the body.
									messageinfo.titile = "【"
											+ info_child.getString("MsgType")
											+ "】";
									messageinfo.msgContent = info_child
											.getString("MsgContent");
									messageinfo.msgTime = info_child
											.getString("Time");
								} else if (action.equals("getnotifier")) {
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = "【"
											+ info_child.getString("MsgType")
											+ "】";
									messageinfo.msgContent = info_child
											.getString("MsgContent");
									messageinfo.msgTime = info_child
											.getString("Time");
								} else if (action.equals("getsys")) {
									// getsys differs in using MsgType without brackets and Content
									// instead of MsgContent.
									messageinfo.RecID = info_child
											.getString("RecID");
									messageinfo.titile = info_child
											.getString("MsgType");
									messageinfo.msgContent = info_child
											.getString("Content");
									messageinfo.msgTime = info_child
											.getString("Time");
								}

								cs.add(messageinfo);
							}
							bundle.putParcelableArrayList("messagelist", cs);

							// Page info at MG[2] is required. If it is missing, the catch sets
							// Result 0 after messagelist has already been stored.
							JSONObject mg_3 = (JSONObject) mg.opt(2);
							JSONArray PageInfo = mg_3.getJSONArray("PageInfo");
							JSONObject mg_page = (JSONObject) PageInfo.opt(0);
							bundle.putString("Records",
									mg_page.getString("Records"));
							bundle.putString("PCount",
									mg_page.getString("PCount"));
							bundle.putString("PSize",
									mg_page.getString("PSize"));
							bundle.putString("P", mg_page.getString("P"));
						} else {

							// On Result 0 the reason is Version when present, else Reason, else an
							// empty string.
							bundle.putString(
									"Reason",
									status_0.isNull("Version") ? status_0
											.isNull("Reason") ? "" : status_0
											.getString("Reason") : status_0
											.getString("Version"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else

				{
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
	 * 获取车辆参数
	 */
	public static Bundle getSetCS(String logintype, String ObjectId) {

		// Reads the device configuration from getParam.aspx and copies nineteen values from the
		// first Info entry into the bundle as strings; each is empty when missing or null.
		InputStream iStream = null;
		Bundle bundle = new Bundle();
		String userAndPwd = UserPref.getInstance().getUserNameAndPassword();
		 if (logintype.equals("2")
				&& !(userAndPwd == null || userAndPwd.equals(""))) {

			// With login type "2", the password (the third "="-separated piece) is sent as its MD5,
			// as setOrder does.
			String[] uarray = userAndPwd.split("=");
			if (uarray != null && uarray.length > 2) {
				userAndPwd = uarray[0] + "=" + uarray[1] + "=" + MD5Encode(uarray[2]);
			}
		}

		// objectid comes before the credential fragment, which may have been rewritten above.
		String url = String.format("%sgetParam.aspx?objectid=%s&%s", Network.PATH2,
				ObjectId, userAndPwd);
		iStream = Network.getResponse(url);// 连接服务器,发送GET请求。

		try {
			String jsonStr = null;
			if (iStream != null) {
				jsonStr = inputStreamTOString(iStream, "UTF-8");

				if (jsonStr != null) {
					try {
						new ArrayList<>();
						JSONTokener jsonParser = new JSONTokener(
								jsonStr.toString());
						JSONObject object = (JSONObject) jsonParser
								.nextValue();
						JSONArray mg = object.getJSONArray("MG");
						JSONObject mg_0 = (JSONObject) mg.opt(0);
						JSONArray status = mg_0.getJSONArray("Status");
						JSONObject status_0 = (JSONObject) status.opt(0);
						String result = status_0.getString("Result");
						bundle.putString("Result", result);
						if (result.equals("0")) {
							// When Reason is missing or null, Desc is used instead. If Desc is
							// missing too, the catch sets Result 0 with 解析失败.
							if (status_0.isNull("Reason")) {
								bundle.putString("Reason",
										status_0.getString("Desc"));
							} else {
								bundle.putString("Reason",
										status_0.getString("Reason"));
							}
						} else {
							JSONObject mg_1 = (JSONObject) mg.opt(1);
							JSONArray info = mg_1.getJSONArray("Info");
							// An empty Info leaves only Result in the bundle.
							if (info.length() > 0) {

								JSONObject objectdata = (JSONObject) info
										.opt(0);
								bundle.putString(
										"IMEI",
										objectdata.isNull("IMEI") ? ""
												: objectdata.get("IMEI").toString());
								bundle.putString("V",
										objectdata.isNull("V") ? ""
												: objectdata.get("V")
														.toString());
								bundle.putString(
										"DOMAIN",
										objectdata.isNull("DOMAIN") ? ""
												: objectdata.get("DOMAIN")
														.toString());
								bundle.putString("IP",
										objectdata.isNull("IP") ? ""
												: objectdata.get("IP")
														.toString());
								bundle.putString("PORT",
										objectdata.isNull("PORT") ? ""
												: objectdata.get("PORT")
														.toString());
								bundle.putString("APN",
										objectdata.isNull("APN") ? ""
												: objectdata.get("APN")
														.toString());
								bundle.putString("Speed",
										objectdata.isNull("Speed") ? ""
												: objectdata.get("Speed")
														.toString());
								bundle.putString("SF",
										objectdata.isNull("SF") ? ""
												: objectdata.get("SF")
														.toString());
								bundle.putString("BB",
										objectdata.isNull("BB") ? ""
												: objectdata.get("BB")
														.toString());
								bundle.putString("JT",
										objectdata.isNull("JT") ? ""
												: objectdata.get("JT")
														.toString());
								bundle.putString(
										"CLOSE",
										objectdata.isNull("CLOSE") ? ""
												: objectdata.get("CLOSE")
														.toString());
								bundle.putString("OBD",
										objectdata.isNull("OBD") ? "" : objectdata.get("OBD").toString());
								bundle.putString("NUM",
										objectdata.isNull("NUM") ? "" : objectdata.get("NUM").toString());
								bundle.putString("CSQ",
										objectdata.isNull("CSQ") ? "" : objectdata.get("CSQ").toString());
								bundle.putString("SMS",
										objectdata.isNull("SMS") ? "" : objectdata.get("SMS").toString());
								bundle.putString("GPRS",
										objectdata.isNull("GPRS") ? "" : objectdata.get("GPRS").toString());
								// The key P-ACC keeps its hyphen in the bundle, so callers must
								// use it as written.
								bundle.putString("P-ACC",
										objectdata.isNull("P-ACC") ? "" : objectdata.get("P-ACC").toString());
								bundle.putString(
										"ACC",
										objectdata.isNull("ACC") ? "" : objectdata.get("ACC")
														.toString());
								bundle.putString("T", objectdata.isNull("T") ? "" : objectdata.get("T").toString());

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} else

				{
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
	 * 发表说说
	 */
	public static Bundle postShuoshuo(String xmlData) {
		// POSTs prebuilt XML to roadbook/saysay.aspx and reports success as int Result 1. The
		// inner outcomes use putInt, while the no-response and exception paths use putString("0").
		// Bundle.getInt returns its default 0 for those string entries, so an int reader still
		// sees failure.
		Bundle bundle = new Bundle();
		InputStream returnedInputStream = Network.postRequestCommitByXML(String
				.format("%sroadbook/saysay.aspx", Network.PATH2),
				xmlData);
		try {
			if (returnedInputStream != null) {

				String stringData = inputStreamTOString(returnedInputStream,
						"UTF-8");

				if (stringData != null) {
					JSONTokener jsonParser = new JSONTokener(
							stringData.toString());
					JSONObject mg = (JSONObject) jsonParser.nextValue();
					// A missing resultcode or a non-JSON body goes to the outer catch, since there
					// is no JSON-specific catch here.
					int resultcode = mg.getInt("resultcode");
					if (resultcode == 200) {
						bundle.putInt("Result", 1);
						bundle.putString("Reason", "发表成功!");

					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", mg.getString("reason"));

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
	 * 保存路书
	 */
	public static Bundle postRoadbook(String xmlData) {
		// Same flow as postShuoshuo, for roadbook/save.aspx, and the resultcode is also written to
		// GlobalLog.
		Bundle bundle = new Bundle();
		InputStream returnedInputStream = Network.postRequestCommitByXML(String
				.format("%sroadbook/save.aspx", Network.PATH2),
				xmlData);
		try {
			if (returnedInputStream != null) {

				String stringData = inputStreamTOString(returnedInputStream,
						"UTF-8");

				if (stringData != null) {
					JSONTokener jsonParser = new JSONTokener(
							stringData.toString());
					JSONObject mg = (JSONObject) jsonParser.nextValue();
					int resultcode = mg.getInt("resultcode");
					GlobalLog.D("save roadbook resultcode="+resultcode);
					if (resultcode == 200) {
						bundle.putInt("Result", 1);
						bundle.putString("Reason", "保存成功");

					} else {
						bundle.putInt("Result", 0);
						bundle.putString("Reason", mg.getString("reason"));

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
	 * 按照日期范围查询行程
	 * 
	 * @param passWord
	 * @param sTime
	 * @param eTime
	 */
	public static Bundle queryTravelWithShuoshuoByDate(String passWord, String objectId,
			String sTime, String eTime)
	{
		// Fetches trips with notes for a date range and rebuilds them as nested HashMaps. Each day
		// map holds date and, when there are trips, a travel list. Each trip map holds travelid,
		// stime, etime, startpos and endpos and, when say is non-blank, say with optional images
		// and pois lists. The whole list goes under roadbookList.
		Bundle mBundle = new Bundle();
		//test=0 实际的请求URL
		String url = String.format("%sroadbook/travel.aspx?objectid=%s&%s&stime=%s&etime=%s&test=0", Network.PATH2,
				objectId, passWord, sTime, eTime);

		// Only the part before ? is logged, so the credential query is not written to the log.
		Log.e("url", url.split("\\?", 2)[0]);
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
						// Result 1 is set before the result check and overwritten with 0 when
						// result is null.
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
										tmpTravel.put("travelid", travelObject.get("travelid"));
										tmpTravel.put("stime", travelObject.get("stime"));

										tmpTravel.put("etime", travelObject.get("etime"));

										tmpTravel.put("startpos", travelObject.get("startpos"));

										tmpTravel.put("endpos", travelObject.get("endpos"));

										// Images and POIs are read only inside this branch, so a
										// trip without a say has neither, even if the server sent
										// them.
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
														// lng, lat and tag are optional for each image. The
														// image address is read from data into url, and
														// format is required.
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
														tmpImage.put("url", imgObject.get("data"));
														tmpImage.put("format", imgObject.get("format"));
														imgList.add(tmpImage);
													}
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
														// All six POI keys are required. A missing one
														// aborts the parse, and the catch returns Result 0
														// with 转换失败.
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
							// The list holds HashMaps whose values are whatever JSONObject.get
							// returned for each key.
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
		// Same request as queryTravelWithShuoshuoByDate, but Gson maps the result array onto
		// TravelWithShuoShuo objects stored under List.
		Bundle mBundle = new Bundle();
		
		//test=0 实际的请求URL
		String url = String.format("%sroadbook/travel.aspx?objectid=%s&%s&stime=%s&etime=%s&test=0", Network.PATH2,
				objectId, passWord, sTime, eTime);

		// Logs only the page address, without the query.
		Log.d("url", url.split("\\?", 2)[0]);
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
							mBundle.putInt("Result", 1);
							JSONArray resultArr = jsonPare
									.getJSONArray("result");
							// The TypeToken preserves the element type so Gson builds
							// TravelWithShuoShuo instances.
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
		// Fetches a page of roadbooks and hands the stream to RoadBookList.parse, returning its
		// bundle. No response gives Result 0. Any exception is rethrown as AppException: an
		// AppException passes through unchanged, and others are wrapped with AppException.network.
		Bundle mBundle = null;
		try
		{
			// isPublic is sent as public=1 or 0. token is inserted as a ready query fragment.
			String postUrl = String
					.format("%sroadbook/list.aspx?%s&uid=%s&public=%d&page=%d&records=%d",
							Network.PATH2, token, userId, isPublic ? 1 : 0,
							mPage, mPageSize);
			
			Log.d("url", postUrl);
			InputStream resStream = Network.getResponse(postUrl);
			if (resStream != null)
			{
				// Parsing, and the keys of the returned bundle, are decided by RoadBookList.parse.
				mBundle = RoadBookList.parse(resStream);
			} else
			{
				mBundle = new Bundle();
				mBundle.putInt("Result", 0);
				mBundle.putString("Reason", "连接失败");
			}
		} catch (Exception e)
		{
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
		// Fetches the user's state for a roadbook isbn and reports it through a boolean
		// RequestSuccess, plus a RoadBookStatus under Entity on success. With no response the
		// bundle is returned empty, so getBoolean gives false and Reason is null.
		Bundle mBundle = new Bundle();
		String postUrl = String.format("%s?uid=%s&isbn=%s", URLs.ROADBOOK_STATE, token, isbn);
		InputStream is = Network.getResponse(postUrl);
		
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
						// RequestSuccess is set to true first and switched back to false when
						// result is null.
						mBundle.putBoolean("RequestSuccess", true);
						if(!jsonPare.isNull("result"))
						{
							JSONArray resultObj = jsonPare
							.getJSONArray("result");
							// Only the first element of result is parsed into RoadBookStatus.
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
		// POSTs uid, isbn and action as form values to the roadbook state page. Returns int Result
		// 1 on resultcode 200, otherwise 0 with the server's reason. Exceptions are reported as
		// 连接失败 here.
		Bundle mBundle = new Bundle();
		HashMap<String, Object> mPostValues = new HashMap<String, Object>();
		mPostValues.put("uid", token);
		mPostValues.put("isbn", isbn);
		mPostValues.put("action", action);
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
			mBundle.putString("Reason", "连接失败");
		}
		return mBundle;
	}
	/**
	 * 获取行程把评论列表
	 */
	public static Bundle getRoadbookCommentList(String mUserToken, String isbn, int mPage, int mPageSize)
	{
		// Fetches a page of comments for a roadbook. Result is 1 when result is present, with List
		// only when the array is non-empty. On any other resultcode the bundle also carries
		// ResultCode as the server's string.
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
							// An empty array keeps Result 1 but leaves List out, so callers must
							// handle a missing List.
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
						// ResultCode lets callers react to specific server codes besides the
						// reason text.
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
		// POSTs a comment XML to the roadbook comment page. Returns int Result 1 on resultcode
		// 200. With no response the bundle is returned empty, so getInt reads 0.
		Bundle mBundle = new Bundle();
		InputStream is = Network.postRequestCommitByXML(
				URLs.ROADBOOK_COMMENT,
				xmlData);
		try
		{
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
		// Publishes a roadbook. Unlike the other roadbook calls it reads the key resultCode with a
		// capital C and copies it into the bundle as an int.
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
					// If only resultcode in lower case is present, getInt throws and the outer
					// catch sets Result 0.
					int resultCode = jsonPare.getInt("resultCode");
					mBundle.putInt("resultCode", resultCode);
					if (resultCode == 200)
					{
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
		// Renames a device and returns the server's Result and Reason. The new name is
		// URL-encoded, so spaces and non-ASCII text reach the server intact.
		Bundle bundle = new Bundle();
		// fun=6 selects the operation on Login.aspx. vehicleNum carries the new name.
		String url = String.format("%sLogin.aspx?fun=6&objectId=%s&vehicleNum=%s",Network.PATH2, objectId,encodeParam(ObjectName));
		Log.d("url",url);
		InputStream is = Network.getResponse(url);
		try {
			if (is != null) {
				String result = inputStreamTOString(is, code);
				if (result != null) {
					try {
						JSONObject jsonPare = (JSONObject) new JSONTokener(
								result.toString()).nextValue();
						JSONObject jsonMG = (JSONObject) jsonPare.getJSONArray(
								"MG").opt(0);
						JSONObject jsonStatus = (JSONObject) jsonMG.getJSONArray(
								"Status").opt(0);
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
	
	public static Bundle getIntroURL(String mUserToken, String mPostAppName,String mPostVer)
	{
		// Asks for an intro page address for an app name and version. On 200 it puts int Result 1
		// and introURL from the first result. Other resultcodes store only Reason, so
		// getInt("Result") reads its default 0.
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
							JSONObject jsonResultObject = (JSONObject) jsonResult.get(0);
							String introURL  =  jsonResultObject.getString("url");
							bundle.putString("introURL",introURL);
						}else
						{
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


	/**POI统计方式分类:POI类型列表**/
	public static Bundle getPOITypeList(String mUserToken) {
		// Fetches the POI categories as POIType objects under List on resultcode 200. Otherwise
		// only Reason is stored, and Result is left absent.
		Bundle bundle = new Bundle();
		String url = String.format("%s?token=%s", URLs.GET_POI_TYPES, mUserToken);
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
							ArrayList<POIType> list = gson.fromJson(
									jsonTemp.toString(),
									new TypeToken<ArrayList<POIType>>() {
									}.getType());
							bundle.putSerializable("List", list);
						} else {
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
	
	/**获取车辆管理列表**/
	public static Bundle getVehicleList(String mUserToken,String userid,String mAction,int mPno,int mPsize) {
		// Fetches a page of managed vehicles: a CarInfo list under List and the pageinfo object as
		// PageInfo, both only on resultcode 200. A missing pageinfo sends the reply to the catch,
		// which sets Result 0 after List was already stored.
		Bundle bundle = new Bundle();
		String url = String.format(
				"%s?token=%s&action=%s&p=%d&psize=%d&userid=%s",
				URLs.GET_VEHICLE_MANAGE,

				mUserToken,
				mAction,
				mPno,
				mPsize,
				userid
				);
	// Logs only the page address, leaving out the token query.
	Log.d("url",url.split("\\?", 2)[0]);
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
		// Deletes a vehicle by id through the vehicle-management page with the given action.
		// Returns int Result 1 on success, otherwise 0 with a reason.
		Bundle bundle = new Bundle();
		String url = String.format(
				"%s?token=%s&action=%s&objectid=%s",
				URLs.GET_VEHICLE_MANAGE,
				mUserToken,
				mAction,
				mDelObjectId
				
				);
	Log.e("url",url.split("\\?", 2)[0]);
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
		// Brand list (fun=1) as CarBrand objects under List. The URL needs no credentials.
		Bundle bundle = new Bundle();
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
		// Series for a brand (fun=2 with brandId) as CarSeriers objects under List.
		Bundle bundle = new Bundle();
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
		// Models for a series (fun=3; seriersId is sent as seriesId) as CarType objects under
		// List.
		Bundle bundle = new Bundle();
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
		// POSTs vehicle XML to the vehicle-management page. Returns int Result 1 on 200, otherwise
		// 0 with the server's reason.
		Bundle bundle = new Bundle();
		// Formatting with a lone %s just copies the page address.
		String url = String.format(
				"%s",
				URLs.GET_VEHICLE_MANAGE
				);
		InputStream returnedInputStream = Network.postRequestCommitByXML(url, xmlData);
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");
				Log.d("url",url);
				Log.d("detail",detail);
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
	
	/**获取具体行程说说信息**/
	public static Bundle getShuoShuoForSingleTravel(String userToken,String objectId,int travelId) {
		// Fetches the note attached to one trip and parses the first result into TravelShuoShuo
		// under Entity.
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
							// An empty result throws on get(0), and the outer catch reports 转换失败.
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
		// POSTs token, objectid and travelid as form values to delete a trip's note. travelid is
		// stored in the map as an Integer.
		Bundle bundle = new Bundle();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", userToken);
		params.put("objectid", objectId);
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
		// Fetches one fence's details, parsing the first result into EfenceInfo under Entity. Only
		// Pwd is renamed to passwd here; UserName is left as it is, unlike the AreaManage helpers
		// above.
		Bundle bundle = new Bundle();	
		
		userAndPwd=userAndPwd.replace("Pwd", "passwd");
		// alarmTypeID is sent under the name areatype.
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
		// Asks for a share address for one trip and stores it as url. Neither objectId nor
		// travelId is tied to credentials here.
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
		// Builds an XML document with a root element holding userid, alias, level and photo, POSTs
		// it to the user-info page, and returns int Result 1 when resultcode, compared as a
		// string, is 200.
		Bundle bundle = new Bundle();
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    
	    try {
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
			// Concatenating with an empty string writes a null value as the text null.
			serializer.text(userId + "");
			serializer.endTag(null, "userid");

			serializer.startTag(null, "alias");
			serializer.text(alias + "");
			serializer.endTag(null, "alias");

			serializer.startTag(null, "level");
			// Level 0 is sent as an empty element.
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
			// Serializer errors are only logged; whatever had been written is still posted.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    // writer now holds the full document, including the XML declaration.
	    String xmlData = writer.toString();
		InputStream returnedInputStream = Network.postRequestCommitByXML(
				URLs.USER_INFO, xmlData);
		
		try {
			if (returnedInputStream != null) {
				String detail = inputStreamTOString(returnedInputStream, "UTF-8");	
				Log.e("detail", detail);
				if (detail != null) {
					JSONObject jsonObject = (JSONObject) new JSONTokener(detail.toString()).nextValue();						
						// resultcode is compared as text. A numeric 200 in the JSON also matches,
						// because getString converts numbers to strings.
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

    // Requests remote data, parses the JSON reply and returns the outcome packed into a Bundle
    // ("Result" is 1 on success, otherwise 0 with a "Reason").

    public static String getAddrDescByCoordinate(String lat, String lng) {
        // Reverse-geocodes a point and returns the raw response text, or a fixed Chinese message
        // on failure, so callers cannot tell an address from an error by type. The URL orders the
        // pair as lng,lat: lat 30 and lng 120 give pos=120,30.
        final String url = String.format(Network.BASE + "getPos1/Geocoder.v2.aspx?pos=%s,%s", lng, lat);
        Log.d("url", url);
        String ret = "";
        InputStream returnedInputStream = Network.getResponse(url);
        try {
            if (returnedInputStream != null) {
                ret = inputStreamTOString(returnedInputStream, "UTF-8");
            } else {
                // No response returns the connection-failure text in place of an address.
                ret = "地址解析服务器连接失败";
            }

        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret = "解析失败";
            } catch (Exception e1) {
            }
        }
        return ret;
    }

    /**
     * Fetches one vehicle's details and parses the first result into CarInfo under Entity.
     */
    public static Bundle getCarInfoByObjectId(String mObjectId, String mUserToken) {
        Bundle ret = new Bundle();
        final String url = String.format("%s?objectid=%s&token=%s", URLs.GET_VEHICLE, mObjectId, mUserToken);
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
                            CarInfo entity = null;
                            // An empty result makes get(0) throw JSONException, which sets Result
                            // 0 after Result 1 was written.
                            JSONObject obj = (JSONObject) jsonArray.get(0);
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
        // Token-based unread counts: the first result is parsed into UnreadMsgCount under Entity.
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

    /**
     * Token-based message page. Actions are grouped: getstart, getonline, getpower, getshake and
     * getother share the event layout; getobd uses the fault layout; getarea_ex the fence-alarm
     * layout; get4s, getnotifier and getsys a text layout with url. Other actions add empty
     * entries. On 200 it stores List plus Records, PCount and PSize from pageinfo.
     */
    public static Bundle getMessageListV4(String userToken, String objectid, String action, String status, int start,
                                          int size) {
        Bundle ret = new Bundle();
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
                                JSONObject info_child = (JSONObject) jsonArray.opt(i);
                                if (action.equals("getstart") || action.equals("getonline")
                                        || action.equals("getpower")
                                        || action.equals("getshake")
                                        || action.equals("getother")) {
                                    entity.RecID = info_child.getString("recid");
                                    entity.Objectid = info_child.getString("objectid");
                                    // The title is vehiclenum, a full-width comma, then eventdesc
                                    // in 【】. Keys are lower case in this API.
                                    entity.titile = info_child.getString("vehiclenum") + "，【"
                                            + info_child.getString("eventdesc") + "】";
                                    entity.msgContent = info_child.getString("addr");
                                    entity.msgTime = info_child.getString("time");
                                    entity.lat = info_child.isNull("lat") ? "" : info_child
                                            .getString("lat");
                                    entity.lon = info_child.isNull("lon") ? "" : info_child
                                            .getString("lon");
                                } else if (action.equals("getobd")) {
                                    entity.RecID = info_child.getString("recid");
                                    entity.Objectid = info_child.getString("objectid");
                                    // The fault title combines vehiclenum and obdcode.
                                    entity.titile = info_child.getString("vehiclenum") + ", 故障码："
                                            + info_child.getString("obdcode");
                                    entity.msgContent = "故障描述：" + info_child.getString("obddesc");
                                    entity.msgTime = info_child.getString("time");
                                } else if (action.equals("getarea_ex")) {
                                    // Fence alarms use alarmid as the record id and rcvtime as the
                                    // time.
                                    entity.RecID = info_child.getString("alarmid");
                                    entity.Objectid = info_child.getString("objectid");
                                    entity.titile = info_child.getString("alarmtype");
                                    entity.msgContent = info_child.getString("vehiclenum") + "，"
                                            + info_child.getString("alarmtype") + "，目前在"
                                            + info_child.getString("addr");
                                    entity.vehicleNum = info_child.getString("vehiclenum");
                                    entity.alarmType = info_child.getString("alarmtype");
                                    entity.addr = info_child.getString("addr");

                                    entity.msgTime = info_child.getString("rcvtime");
                                    entity.lat = info_child.isNull("lat") ? "" : info_child
                                            .getString("lat");
                                    entity.lon = info_child.isNull("lon") ? "" : info_child
                                            .getString("lon");
                                    // direct is optional and defaults to an empty string.
                                    entity.Direct = info_child.isNull("direct") ? "" : info_child
                                            .getString("direct");
                                    entity.polygonID = info_child.getString("polygonid");

                                } else if (action.equals("get4s")
                                        || action.equals("getnotifier")
                                        || action.equals("getsys")) {
                                    entity.RecID = info_child.getString("recid");
                                    entity.titile = "【" + info_child.getString("msgtype") + "】";
                                    entity.msgContent = info_child.getString("msgcontent");
                                    // url is required for the text layout; a missing one aborts
                                    // the whole list.
                                    entity.url = info_child.getString("url");
                                    entity.msgTime = info_child.getString("time");
                                }
                                alMsgs.add(entity);
                            }

                            ret.putParcelableArrayList("List", alMsgs);
                            // pageinfo is required. Without it the catch sets Result 0 after List
                            // was already stored.
                            JSONObject pageInfo = jsonObject.getJSONObject("pageinfo");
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
     * Reads the user's message switch settings into MsgSwitchStatus under Entity.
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
     * POSTs token, user id, action and the ten switch values from mMsgSwitchStatus as form fields.
     * Returns int Result 1 on 200.
     */
    public static Bundle postMsgSwitchStatus(String mUserToken, String mUserId, String mAction,
                                             MsgSwitchStatus mMsgSwitchStatus) {
        Bundle ret = new Bundle();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", mUserToken);
        map.put("userid", mUserId);
        map.put("action", mAction);

        // The form field names are lower case and must match what the server expects.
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
        InputStream returnedInputStream = Network.postResponse(URLs.GET_MESSAGEBOX, map);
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
     * Fetches a page of likes for a roadbook: List only when the result array is non-empty, and
     * pageInfo on every 200 reply. resultcode is compared as a string.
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
                        String result = jsonObject.getString("resultcode");
                        if (result.equals("200")) {
                            ret.putInt("Result", 1);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty array keeps Result 1 but leaves List out.
                            if (jsonArray.length() != 0) {
                                Gson gson = new Gson();
                                ArrayList<RoadBookNice> entity = null;
                                entity = gson.fromJson(jsonArray.toString(),
                                        new TypeToken<ArrayList<RoadBookNice>>() {
                                        }.getType());
                                ret.putSerializable("List", entity);
                            }
                            // A missing pageinfo sends the reply to the catch, which sets Result 0
                            // even after List was stored.
                            ret.putSerializable("pageInfo", new Gson().fromJson(
                                    jsonObject.getJSONObject("pageinfo").toString(), PageInfo.class));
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
