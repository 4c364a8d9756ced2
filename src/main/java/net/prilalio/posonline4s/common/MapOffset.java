/*
 * Loads map offset strings from an XML resource into a static 56×41 table indexed by whole-degree
 * longitude and latitude. Init walks the parser's tokens. For each "item" tag, the first attribute
 * holds "lon-lat", which minus the base values picks the cell, and the second attribute is stored
 * there as text.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.privilin.posonline4s.baidu.R;

import org.xmlpull.v1.XmlPullParser;

public class MapOffset {
	public static final int BASELAT = 15;
	public static final int BASELON = 75;
	public static String mMap[][] = new String[56][41];
	
	public static boolean isInited = false;
	public static void Init(Context context) {
		XmlResourceParser xml = context.getResources().getXml(R.xml.mapoffset);
		try {
			int i = xml.getEventType();
			while (i != XmlPullParser.END_DOCUMENT) {
				switch (i){
				case XmlPullParser.START_TAG:{
					String tag = xml.getName();
					if(tag.equals("item")){
						String strCorr = xml.getAttributeValue(0);
						String strOffs = xml.getAttributeValue(1);
						String strs[] = strCorr.split("-");
						// Attributes are read by position, not by name. An item "116-39" lands at
						// mMap[41][24] (116−75, 39−15); the table covers longitudes 75–130 and
						// latitudes 15–55.
						int j = Integer.parseInt(strs[0]) - BASELON;
						int k = Integer.parseInt(strs[1]) - BASELAT;
						mMap[j][k] = strOffs;
						xml.nextToken();
					}
				}
				default:
					break;
				}
				i = xml.nextToken();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isInited = true;
		}
	}
}
