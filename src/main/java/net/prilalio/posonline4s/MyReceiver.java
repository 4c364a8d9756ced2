/*
 * Dispatches push broadcasts by action: registration and rich-push events are only logged, custom
 * messages become a locally built notification, and pushed notifications are read aloud when the
 * settings switch is on. Tapping a notification opens the detail screen. The synthesizer is built
 * and tuned once in the static block and shared by all instances. onReceive creates the date
 * format before openNotificationSelf uses it for the notification id, and both the static block
 * and the manager field need PosOnlineApp.pThis set beforehand.
 */
package net.prilalio.posonline4s;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.rockerhieu.emojicon.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.ui.PushMsgDetailActivity;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private String message;
    private String extras;
    private String titile;
    /** 声音播报 */
    private static SpeechSynthesizer mTts = null;

    SharedPreferences spf;
    /**
     * Formats the time as month, day, hour, minute and second. It is rebuilt on every onReceive,
     * and its parsed value becomes the notification request code and id.
     */
    private SimpleDateFormat sdf;

    /**
     * Used by the static synthesizer. It only logs the init code, adding a second line when the
     * code is not ErrorCode.SUCCESS.
     */
    private static InitListener mTtsInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.d(TAG, "初始化失败,错误码：" + code);
            }
        }
    };
    /**
     * Resolved from the application instance when each receiver object is built, not from the
     * context passed to onReceive.
     */
    private NotificationManager nm = (NotificationManager) PosOnlineApp.pThis
            .getSystemService(Context.NOTIFICATION_SERVICE);

    static {
        // Runs once, on first class load: the speech utility is registered first, then the single
        // synthesizer shared by every instance is created.
        SpeechUtility.createUtility(PosOnlineApp.pThis, "appid=YOUR_APP_ID");
        mTts = SpeechSynthesizer.createSynthesizer(PosOnlineApp.pThis, mTtsInitListener);

        // 设置在线合成发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        // 设置合成语速
        mTts.setParameter(SpeechConstant.SPEED, "50");
        // 设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME, "100");

        mTts.setParameter(SpeechConstant.TTS_BUFFER_TIME, "3000");
        mTts.setParameter(SpeechConstant.STREAM_TYPE, "AudioManager.STREAM_MUSIC");
    }

    /**
     * Passed to each startSpeaking call. Every callback only logs, and onCompleted also logs the
     * error message and description when synthesis ended with an error.
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        //会话结束回调接口，没有错误时，error为null
        public  void onCompleted (SpeechError error){
            if(error != null){
                Log.d(TAG, "onCompleted"+error.getMessage());
                Log.d(TAG, "onCompleted"+error.getErrorDescription());
            }
            Log.d(TAG, "onCompleted");
        }
        //缓冲进度回调
        //percent为缓冲进度0~100，beginPos为缓冲音频在文本中开始位置，endPos表示缓冲音频在文本中结束位置，info为附加信息。
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            Log.d(TAG, "onBufferProgress");
        }
        //开始播放
        public void onSpeakBegin() {
            Log.d(TAG, "onSpeakBegin");
        }
        //暂停播放
        public void onSpeakPaused() {
            Log.d(TAG, "onSpeakPaused");
        }
        //播放进度回调
        //percent为播放进度0~100,beginPos为播放音频在文本中开始位置，endPos表示播放音频在文本中结束位置.
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            Log.d(TAG, "onSpeakProgress");
        }
        //恢复播放回调接口
        public void onSpeakResumed() {
            Log.d(TAG, "onSpeakResumed");
        }
        //会话事件回调接口
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
            Log.d(TAG, "onEvent");
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Must exist before dispatch, because openNotificationSelf formats the current time with
        // it.
        sdf = new SimpleDateFormat("MMddHHmmss");
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + (bundle == null ? "null" : printBundle(bundle)));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {

            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "接收UnRegistration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 接收到透传消息的逻辑
            if (bundle != null) {
                // The fields are filled and then handed straight to openNotificationSelf, which
                // builds and posts the notification.
                titile = bundle.getString(JPushInterface.EXTRA_TITLE);
                message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

                spf = context.getSharedPreferences("MessageTiXing", Context.MODE_PRIVATE);

                 openNotificationSelf(extras, titile, message, context);

            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // 接收到通知的逻辑
            Log.d(TAG, "接收到推送下来的通知");
            // 如果开启了声音播报
            if (SettingsPref.getInstance().getTTSSwitch()) {
                String msg = " 胃您播报, " +  bundle.getString(JPushInterface.EXTRA_ALERT);
                int code = mTts.startSpeaking(msg, mSynListener);
                Log.d(TAG, "mTts close code=" + code);
            } else {
                Log.d(TAG, "mTts close");
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // 点击通知打开的具体应用逻辑
            Log.d(TAG, "用户点击打开了通知");
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
            // All push extras are forwarded unchanged.
            Intent i = new Intent(context, PushMsgDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtras(bundle);
            context.startActivity(i);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // The notification id is stored as an int, so it is read with getInt. Other keys are read
        // as strings, each producing a line like "key:k, value:v".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 自己做Notification显示通知消息
     */
    @SuppressWarnings("deprecation")
    private void openNotificationSelf(String extras, String title, String message, Context context) {
        // Stays 0 if the formatted time cannot be parsed.
        int requestCode = 0;
        Notification notification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
        // Only the message and title travel to the detail screen, under the push library's keys,
        // matching what the tapped-notification branch forwards.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, PushMsgDetailActivity.class);
        bundle.putString(JPushInterface.EXTRA_MESSAGE, message);
        bundle.putString(JPushInterface.EXTRA_TITLE, title);
        i.putExtras(bundle);
        try {
            // The value fits in an int: the largest, 1231235959 for Dec 31 23:59:59, is below
            // 2147483647. Leading zeros drop, so Jan 5 08:03:07 gives 105080307. Messages within
            // one second share a code.
            requestCode = Integer.parseInt(sdf.format(new Date()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With FLAG_UPDATE_CURRENT, a same-code pending intent takes the new extras, and notify
        // with the same id replaces the earlier notification. So two messages in one second leave
        // only the latest.
        PendingIntent pendIntent = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, pendIntent);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        nm.notify(requestCode, notification);
    }

}
