/*
 * Sends a command of a numeric type, with optional info text, to an object on the server and
 * reports whether the server accepted it by scanning the XML reply for its first RequestResult.
 */
package net.prilalio.posonline4s.api;

import android.util.Xml;

import com.privilin.posonline4s.baidu.R;

import java.io.InputStream;

import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;

import org.xmlpull.v1.XmlPullParser;

public class SendCommond {

	private static final String POS = "Directive.aspx?";

	/**
	 * Returns true only when a RequestResult is found whose text does not start with '0'. No
	 * response, a '0' result, a parse error or a missing RequestResult all give false.
	 */
	public boolean SendCommondToDevice(String mID, int type, String info) {
		boolean result;
		String str = UserPref.getInstance().getUserNameAndPassword();
		String uploadPath;
		// When info is null, the Info parameter is left out of the URL entirely.
		if (info != null) {
			uploadPath = String.format(Network.PATH + POS + "%s"
					+ "&ObjectID=%s&CmdType=%d&Info=%s", str, mID, type, info);
		} else {
			uploadPath = String.format(Network.PATH + POS + "%s"
					+ "&ObjectID=%s&CmdType=%d", str, mID, type);
		}
		InputStream inputStream = Network.getResponse(uploadPath);
		if (inputStream == null) {
			Utils.showToast(R.string.network_error);
			result = false;
		} else {
			XmlPullParser pullParser = Xml.newPullParser();
			try {
				pullParser.setInput(inputStream, "UTF-8");
				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String node = pullParser.getName();
						if (node.equals("RequestResult")) {
							if (pullParser.nextText().getBytes()[0] == '0') {
								result = false;
								Utils.showToast(R.string.network_error);
								return result;
							} else {
								result = true;
								return result;
							}
						}
						break;
					}
					eventType = pullParser.next();
				}
				// Reaching the end of the document without a RequestResult counts as failure.
				result = false;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				// Also runs when the loop returns early with a result.
				Network.clean();
			}
		}

		return result;
	}

}
