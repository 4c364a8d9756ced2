/*
 * Holds only the size classes for images.
 */
package net.prilalio.posonline4s.api;

public class ImageUtils {

	/** Avatar/image size class: small, medium, large. */
	public enum ImageSizeType {
		S, M, L
	}
}
