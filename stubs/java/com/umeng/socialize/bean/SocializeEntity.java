// Stand-in for the Umeng social SDK's SocializeEntity: what one share service will share.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

public class SocializeEntity {
	private final String mDescriptor;
	private String mShareContent;
	private UMImage mMedia;
	private String mAppWebSite;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}

	public String getDescriptor() {
		return mDescriptor;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public UMImage getMedia() {
		return mMedia;
	}

	public void setMedia(UMImage media) {
		mMedia = media;
	}

	public String getAppWebSite() {
		return mAppWebSite;
	}

	public void setAppWebSite(String url) {
		mAppWebSite = url;
	}
}
