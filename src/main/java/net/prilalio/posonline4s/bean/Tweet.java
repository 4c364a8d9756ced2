/*
 * Plain Serializable holder for one posted entry's fields, filled through the setters. Only id is
 * package-visible, so code in this package can assign it without a setter.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

/**
 * 动弹: one entry of a TweetList; TweetList.parse sets id directly.
 */
public class Tweet implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -3468526498516474325L;

	/**
	 * Package-private and without a setter, so only classes in this package can assign it.
	 */
	int id;
	private String face;
	private String body;
	private String author;
	private int authorId;
	private int commentCount;
	private String pubDate;
	private String imgSmall;
	private String imgBig;
	private int appClient;

	public void setFace(String face) {
		this.face = face;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setImgSmall(String imgSmall) {
		this.imgSmall = imgSmall;
	}

	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}

	public void setAppClient(int appClient) {
		this.appClient = appClient;
	}
}
