/*
 * Callback for a tapped image, which receives that image's URL as a string.
 */
package net.prilalio.posonline4s.common;

/**
 * 图片单击
 */
public interface OnWebViewImageListener {
	public void onImageClick(String imgUrl);
}
