/*
 * Stores a saved account's name and password through setters, and defines identity by name alone.
 */
package net.prilalio.posonline4s.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 保存在UserPref中的用户: account and password. Two entries are the same user when the account
 * is the same, so UserPref.addUser keeps one entry per account.
 */
public class PrefUser implements Serializable {

	private static final long serialVersionUID = -2786133926472951078L;

	private String userName = "";
	private String password = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean equals(Object obj) {
		// TextUtils.equals treats two null names as equal, and the password is ignored. For
		// example, users "a"/"x" and "a"/"y" are equal.
		return obj instanceof PrefUser && TextUtils.equals(userName, ((PrefUser) obj).userName);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal names give equal hashes, and a null name hashes to 0.
		return userName == null ? 0 : userName.hashCode();
	}
}
