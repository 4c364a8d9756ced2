/*
 * Base for screens that share content: a support FragmentActivity with one Umeng share controller
 * per instance. Subclasses set the content through setUMShareConfig() before opening the share
 * panel.
 */
package net.prilalio.posonline4s.ui;

import android.support.v4.app.FragmentActivity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Base of the app's screens: a support FragmentActivity with the share service.
 */
public class BaseActivity extends FragmentActivity {

	protected UMSocialService mUMController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Sets what mUMController.openShare() shares: the text (with the link when there is one) and
	 * the image. The title and the Weibo text are for platforms that show them separately; the
	 * share service here carries one text, so the Weibo text is used only when text is empty.
	 */
	public void setUMShareConfig(String title, String text, UMImage image, String targetUrl, String weiboText) {
		// title is not used here. For example, text "" with weiboText "Hi" shares "Hi".
		String content = text == null || text.length() == 0 ? weiboText : text;
		mUMController.setShareContent(content);
		mUMController.setAppWebSite(targetUrl);
		// A null image leaves any image set earlier on the controller in place.
		if (image != null) {
			mUMController.setShareImage(image);
		}
	}
}
