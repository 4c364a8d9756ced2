// Stand-in for the iFlytek speech SDK's SpeechUtility: holds the app's engine settings ("appid=...").
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility sUtility;

	private final String mParams;

	private SpeechUtility(String params) {
		mParams = params;
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (sUtility == null) {
			sUtility = new SpeechUtility(params);
		}
		return sUtility;
	}

	public static synchronized SpeechUtility getUtility() {
		return sUtility;
	}
}
