package net.prilalio.posonline4s.bean;

import android.os.Bundle;

import java.io.IOException;
import java.text.ParseException;

import net.prilalio.posonline4s.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserInfo extends Base {

	private static final long serialVersionUID = 1283891533951641841L;

    private String userid;
	private String alias;
	private String level;
	private String photo;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}


	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public static Bundle parse(String jsonStr) throws IOException, AppException {

		Bundle resultbundle = new Bundle();
		try {
			if (jsonStr != null) {
				JSONObject jsonObject = (JSONObject) new JSONTokener(jsonStr)
						.nextValue();

				int resultcode = jsonObject.getInt("resultcode");

				resultbundle.putInt("resultcode", resultcode);
				if (resultcode == 200) {
					JSONArray result = jsonObject.getJSONArray("result");
					JSONObject obj = (JSONObject) result.get(0);
					UserInfo entity = new UserInfo();

					entity.setUserid(obj.getString("userid"));
					entity.setAlias(obj.getString("alias"));
					entity.setLevel(obj.getString("level"));
					entity.setPhoto(obj.getString("photo"));

					resultbundle.putSerializable("entity", entity);

				} else {
					resultbundle.putString("reason",
							jsonObject.getString("reason"));
				}

			}

		} catch (JSONException je) {

			throw AppException.json(je);

		} catch (Exception e) {

			if (e instanceof AppException) {
				throw (AppException) e;
			}

			if (e instanceof ParseException) {

				e.printStackTrace();

			}
			throw AppException.network(e);
		}
		return resultbundle;
	}
}
