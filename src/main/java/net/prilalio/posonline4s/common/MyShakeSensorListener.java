/*
 * Receives shake-start, shake-result, button and share-completion callbacks from the sharing SDK's
 * sensor. Every handler takes no action, so registering this listener satisfies the interface
 * without side effects.
 */
package net.prilalio.posonline4s.common;

import android.hardware.SensorEvent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.sensor.UMSensor;

public class MyShakeSensorListener implements UMSensor.OnSensorListener{

	@Override
	public void onStart() {
		// SHAKE 开始摇一摇
		
	}

	@Override
	public void onActionComplete(SensorEvent event) {
		
		// 摇一摇的结果回调
		
	}

	@Override
	public void onButtonClick(UMSensor.WhitchButton btn) {
		
		// 用户开始拍摄和取消时的选择，参数btn将回传用户所选择的动作
		
		switch (btn) {
		// The cancel case and the default case both just break.
		case BUTTON_CANCEL:
			//用户所选的是取消按钮
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		
		// 分享完成之后的回调
		
	}

	
}
