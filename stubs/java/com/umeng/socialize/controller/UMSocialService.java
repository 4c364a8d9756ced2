// Stand-in for the Umeng social SDK's UMSocialService: holds the share text and image; openShare offers them to the system share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;

public interface UMSocialService {
	SocializeEntity getEntity();

	void setShareContent(String content);

	void setShareMedia(UMImage media);

	void setShareImage(UMImage image);

	void setAppWebSite(String url);

	void openShare(Activity activity, boolean forceLogin);
}
