// Stand-in for the iFlytek speech SDK's SpeechConstant: the parameter names used here.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String VOICE_NAME = "voice_name";
	public static final String SPEED = "speed";
	public static final String VOLUME = "volume";
	public static final String TTS_BUFFER_TIME = "tts_buffer_time";
	public static final String STREAM_TYPE = "stream_type";
}
