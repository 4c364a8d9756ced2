// Stand-in for the Umeng social SDK's UMServiceFactory: one share service per descriptor.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new Service(descriptor);
			sServices.put(descriptor, service);
		}
		return service;
	}

	private static class Service implements UMSocialService {
		private final SocializeEntity mEntity;

		Service(String descriptor) {
			mEntity = new SocializeEntity(descriptor);
		}

		@Override
		public SocializeEntity getEntity() {
			return mEntity;
		}

		@Override
		public void setShareContent(String content) {
			mEntity.setShareContent(content);
		}

		@Override
		public void setShareMedia(UMImage media) {
			mEntity.setMedia(media);
		}

		@Override
		public void setShareImage(UMImage image) {
			mEntity.setMedia(image);
		}

		@Override
		public void setAppWebSite(String url) {
			mEntity.setAppWebSite(url);
		}

		/**
		 * This stub ignores forceLogin and the shared image and hands only the text, with the app
		 * link appended, to the system chooser, unlike the Umeng SDK, which opens its own share
		 * panel.
		 */
		@Override
		public void openShare(Activity activity, boolean forceLogin) {
			String text = mEntity.getShareContent() == null ? "" : mEntity.getShareContent();
			String url = mEntity.getAppWebSite();
			if (url != null && url.length() > 0 && !text.contains(url)) {
				text = text.length() == 0 ? url : text + " " + url;
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(send, "分享到"));
		}
	}
}
