/*
 * Builds a page of tweets, plus counts and an optional notice, from an XML stream in a single
 * pull-parser pass. Start tags open a Tweet or Notice, or fill a field of whichever one is open.
 * The closing tweet tag appends the open Tweet and clears it. The stream is closed in finally once
 * parsing begins, and XML errors are raised as AppException.
 */
package net.prilalio.posonline4s.bean;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class TweetList extends Entity {
	private List<Tweet> tweetlist = new ArrayList<Tweet>();

	/*** 最新 */
	public static final int CATALOG_LASTEST = 0;

	/*** 热门 */
	public static final int CATALOG_HOT = -1;

	/**
	 * Both counts stay 0 when their tags are absent.
	 */
	private int pageSize;

	private int tweetCount;

	public int getPageSize() {
		return pageSize;
	}


	public int getTweetCount() {
		return tweetCount;
	}


	public List<Tweet> getTweetlist() {
		return tweetlist;
	}


	public static TweetList parse(InputStream inputStream) throws IOException,
			AppException {
		TweetList tweetlist = new TweetList();
		Tweet tweet = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but tag is only used in the two
				// tag cases below.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// tweetCount, pageSize and tweet are matched before any open Tweet is checked,
					// so they are recognized even inside a tweet. A notice tag inside an open
					// tweet falls into the tweet branch and is ignored.
					if (tag.equalsIgnoreCase("tweetCount")) {
						tweetlist.tweetCount = StringUtils.toInt(
								xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("pageSize")) {
						tweetlist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
					} else if (tag.equalsIgnoreCase("tweet")) {
						tweet = new Tweet();
					} else if (tweet != null) {
						if (tag.equalsIgnoreCase("id")) {
							tweet.id = StringUtils.toInt(
									xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("portrait")) {
							tweet.setFace(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("body")) {
							tweet.setBody(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("author")) {
							tweet.setAuthor(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("authorid")) {
							tweet.setAuthorId(StringUtils.toInt(
											xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("commentCount")) {
							tweet.setCommentCount(StringUtils.toInt(
											xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("pubDate")) {
							tweet.setPubDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("imgSmall")) {
							tweet.setImgSmall(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("imgBig")) {
							tweet.setImgBig(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("appclient")) {
							tweet.setAppClient(StringUtils.toInt(
											xmlParser.nextText(), 0));
						}
					} else if (tag.equalsIgnoreCase("notice")) {

						tweetlist.setNotice(new Notice());

					} else if (tweetlist.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							tweetlist
									.getNotice()
									.setAtmeCount(
											StringUtils.toInt(
													xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							tweetlist
									.getNotice()
									.setMsgCount(
											StringUtils.toInt(
													xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							tweetlist.getNotice().setReviewCount(
									StringUtils.toInt(xmlParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							tweetlist.getNotice().setNewFansCount(
									StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				// nextText leaves the parser on the field's end tag and the next() below steps
				// past it, so only ends of elements not read with nextText, such as tweet, reach
				// this case.
				case XmlPullParser.END_TAG:
					if (tag.equalsIgnoreCase("tweet") && tweet != null) {
						tweetlist.getTweetlist().add(tweet);
						// Clearing the reference stops later field tags from writing into a Tweet
						// already in the list; a tweet that never closes is dropped.
						tweet = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return tweetlist;
	}
}
