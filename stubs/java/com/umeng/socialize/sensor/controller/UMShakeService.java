// Stand-in for the Umeng social SDK's UMShakeService: shake-to-share settings and screenshots.
package com.umeng.socialize.sensor.controller;

import com.umeng.scrshot.UMScrShotController;
import com.umeng.socialize.sensor.beans.ShakeMsgType;

public interface UMShakeService extends UMScrShotController {
	void setShareContent(String content);

	void setShakeMsgType(ShakeMsgType type);
}
