/*
 * Maps one row of the ORMLite "user" table, keyed by the mobile number. getDao hands out the DAO
 * through the app's open helper. The same setters let the login reply's fields be copied in before
 * the row is saved.
 */
package net.prilalio.posonline4s.bean;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * 登录过的用户: the login reply's "result" (read by fastjson through the setters) plus the
 * passwords typed in, stored in the local database under the mobile number.
 */
@DatabaseTable(tableName = "user")
public class User {

	/**
	 * id = true makes userMobile the primary key, so two rows never share a number and queryForId
	 * takes this value.
	 */
	@DatabaseField(id = true)
	private String userMobile;// 手机号, the table's id
	@DatabaseField
	private int userId;
	@DatabaseField
	private String authToken;
	@DatabaseField
	private int holdid;// 组织id
	@DatabaseField
	private String objectId;// JSON array text of the user's object ids, e.g. ["123"]
	@DatabaseField
	private String userPwd;// MD5 of the password
	@DatabaseField
	private String userPwdPlain;// the password as typed; "" after logout or a password change

	/**
	 * The DAO key type String must match the id field userMobile. ORMLite finds or builds the DAO
	 * for User through the given helper.
	 */
	public static Dao<User, String> getDao(OrmLiteSqliteOpenHelper helper) throws SQLException {
		return helper.getDao(User.class);
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public int getHoldid() {
		return holdid;
	}

	public void setHoldid(int holdid) {
		this.holdid = holdid;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserPwdPlain() {
		return userPwdPlain;
	}

	public void setUserPwdPlain(String userPwdPlain) {
		this.userPwdPlain = userPwdPlain;
	}
}
