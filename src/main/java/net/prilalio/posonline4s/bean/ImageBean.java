/*
 * Mutable summary of one photo folder, built through setters. It holds the folder name, the
 * picture count and the path of its top picture.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 相册: folder name, picture count and the first picture's path.
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = -6529372052418219047L;

	private String folderName = "";
	/**
	 * imageCounts stays 0 until setImageCounts is called. Nothing here checks it against the
	 * folder's contents.
	 */
	private int imageCounts;
	private String topImagePath = "";

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
}
