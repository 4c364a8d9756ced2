// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: silent; reports each text to its listener as spoken.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static final String TAG = "SpeechSynthesizer";
	private static SpeechSynthesizer sSynthesizer;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<String, String>();

	private SpeechSynthesizer() {
	}

	/** The engine; its listener hears on the main thread whether the utility was created first. */
	public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (sSynthesizer == null) {
			sSynthesizer = new SpeechSynthesizer();
		}
		if (listener != null) {
			final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS
					: ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
			sSynthesizer.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(code);
				}
			});
		}
		return sSynthesizer;
	}

	public boolean setParameter(String key, String value) {
		if (key == null) {
			return false;
		}
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	/** Plays no sound: begin, buffer, progress and completion follow on the main thread. */
	public int startSpeaking(final String text, final SynthesizerListener listener) {
		if (text == null || text.length() == 0) {
			return ErrorCode.ERROR_INVALID_PARAM;
		}
		Log.i(TAG, "speak [" + mParams.get(SpeechConstant.VOICE_NAME) + "]: " + text);
		if (listener != null) {
			final int end = text.length();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSpeakBegin();
					listener.onBufferProgress(100, 0, end, null);
					listener.onSpeakProgress(100, 0, end);
					listener.onCompleted(null);
				}
			});
		}
		return ErrorCode.SUCCESS;
	}
}
