// Stand-in for the Umeng social SDK's UMSensor: the shake-to-share listener types.
package com.umeng.socialize.sensor;

import android.hardware.SensorEvent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public abstract class UMSensor {
	public enum WhitchButton {
		BUTTON_CANCEL, BUTTON_SHARE
	}

	public interface OnSensorListener {
		void onStart();

		void onActionComplete(SensorEvent event);

		void onButtonClick(WhitchButton button);

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
