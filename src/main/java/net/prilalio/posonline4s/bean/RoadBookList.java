/*
 * Reads a UTF-8 JSON response and returns an Android Bundle holding a result code plus either a
 * list of road book records or a failure reason. The class is also the container that holds those
 * records. parse reads the whole stream and checks resultcode; for 200 it builds one RoadBook per
 * array element and stores the filled RoadBookList under "roadBookList". Callers read "resultcode"
 * first, then "roadBookList" or "reason" from the returned Bundle.
 */
package net.prilalio.posonline4s.bean;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.util.GlobalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SimpleDateFormat")
public class RoadBookList extends Entity {
	private static final long serialVersionUID = 6260485546567979127L;
	/**
	 * Starts empty and non-null; setRoadBookList replaces it with the caller's list reference, so
	 * later changes made through either reference are shared.
	 */
	private List<RoadBook> roadBookList = new ArrayList<RoadBookList.RoadBook>();

	public List<RoadBook> getRoadBookList() {
		return roadBookList;
	}

	public void setRoadBookList(List<RoadBook> roadBookList) {
		this.roadBookList = roadBookList;
	}

	public int size() {
		return roadBookList.size();
	}

	/**
	 * Throws IndexOutOfBoundsException when pos is negative or not below size().
	 */
	public RoadBook get(int pos) {
		return roadBookList.get(pos);
	}

	public void add(RoadBook roadbook) {
		roadBookList.add(roadbook);
	}

	/**
	 * Appends the other container's records in their order and keeps any duplicates.
	 */
	public void addAll(RoadBookList roadBookList) {
		this.roadBookList.addAll(roadBookList.getRoadBookList());
	}

	public void clear() {
		roadBookList.clear();
	}

	/**
	 * When the stream text is null, the returned Bundle is empty. A JSONException becomes
	 * AppException.json, which passes through the outer catch unchanged; any other exception,
	 * including a date that fails to parse, is wrapped by AppException.network.
	 */
	public static Bundle parse(InputStream inputStream) throws IOException,
			AppException {
		Bundle bundle = new Bundle();
		try {
			String json = ObjectList.inputStreamTOString(inputStream, "UTF-8");
			GlobalLog.D("roadbook list=" + json);
			if (json != null) {
				try {
					// The response must be a JSON object at top level; any other top value makes
					// the cast fail, and the outer catch wraps that failure with
					// AppException.network.
					JSONObject jsonthree = (JSONObject) new JSONTokener(json)
							.nextValue();
					// resultcode is stored before the branch, so every non-empty Bundle that is
					// returned carries it, including those in the reason branch.
					int resultcode = jsonthree.getInt("resultcode");
					bundle.putInt("resultcode", resultcode);
					if (resultcode == 200) {
						JSONArray jsonArray = jsonthree.getJSONArray("result");
						RoadBookList roadBookList = new RoadBookList();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObj = (JSONObject) jsonArray.get(i);
							RoadBook roadBook = new RoadBook();
							roadBook.setTitle(jObj.getString("title"));
							// isNull is true for a missing key and for an explicit JSON null, so
							// in both cases the cover keeps its empty-string default.
							if (!jObj.isNull("frontcover")) {
								roadBook.setFrontcover(jObj
										.getString("frontcover"));
							}
							// These keys are required: a missing key or a non-numeric count throws
							// JSONException and aborts the whole list, not just this record.
							roadBook.setAuthor(jObj.getString("author"));
							roadBook.setIsbn(jObj.getString("isbn"));
							roadBook.setStatus(jObj.getInt("status"));
							roadBook.setViewCount(jObj.getInt("view"));
							roadBook.setCommentCount(jObj.getInt("comment"));
							roadBook.setNiceCount(jObj.getInt("nice"));
							// Each date uses a fresh yyyy-MM-dd formatter; text the pattern cannot
							// parse from its start throws ParseException, which the outer catch
							// prints and then wraps.
							roadBook.setCreatedate(new SimpleDateFormat(
									"yyyy-MM-dd").parse(jObj
									.getString("createdate")));
							roadBook.setStime(new SimpleDateFormat("yyyy-MM-dd")
									.parse(jObj.getString("stime")));
							roadBook.setEtime(new SimpleDateFormat("yyyy-MM-dd")
									.parse(jObj.getString("etime")));
							roadBook.setObjectID(jObj.getInt("objectid"));
							roadBookList.add(roadBook);
						}
						bundle.putSerializable("roadBookList", roadBookList);
					} else {
						bundle.putString("reason", jsonthree.getString("reason"));
					}

				} catch (JSONException e) {
					throw AppException.json(e);
				} finally {
					inputStream.close();
				}
			}
		} catch (Exception e) {
			// The order of these checks matters: an AppException raised in the JSON branch is
			// rethrown as is, and only other failures reach the network wrapping.
			if (e instanceof AppException)
				throw (AppException) e;
			if (e instanceof ParseException)
				e.printStackTrace();
			throw AppException.network(e);
		}
		return bundle;
	}

	/**
	 * Must be Serializable so the parsed list can go into the Bundle. Strings default to empty and
	 * dates to the moment of construction, so a record built without parsing has no null fields.
	 */
	public static class RoadBook implements Serializable {

		private static final long serialVersionUID = -6579787196160118551L;
		private String title = "";
		private String frontcover = "";
		private String author = "";
		private String isbn = "";
		private int status = 0;
		private int viewCount = 0;
		private int commentCount = 0;
		private int niceCount = 0;
		private Date createdate = new Date();
		private Date stime = new Date();
		private Date etime = new Date();
		private int objectID = 0;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getFrontcover() {
			return frontcover;
		}

		public void setFrontcover(String frontcover) {
			this.frontcover = frontcover;
		}

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getIsbn() {
			return isbn;
		}

		public void setIsbn(String isbn) {
			this.isbn = isbn;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getViewCount() {
			return viewCount;
		}

		public void setViewCount(int viewCount) {
			this.viewCount = viewCount;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public int getNiceCount() {
			return niceCount;
		}

		public void setNiceCount(int niceCount) {
			this.niceCount = niceCount;
		}

		public Date getCreatedate() {
			return createdate;
		}

		public void setCreatedate(Date createdate) {
			this.createdate = createdate;
		}

		public Date getStime() {
			return stime;
		}

		public void setStime(Date stime) {
			this.stime = stime;
		}

		public Date getEtime() {
			return etime;
		}

		public void setEtime(Date etime) {
			this.etime = etime;
		}

		public int getObjectID() {
			return objectID;
		}

		public void setObjectID(int objectID) {
			this.objectID = objectID;
		}

	}
}
