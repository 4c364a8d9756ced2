/*
 * Wraps one named preferences file. Getters read it directly. Setters either commit at once or,
 * after beginTransaction, add to a shared Editor that commit saves in one write and then drops.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file. Between beginTransaction() and commit() the
 * writes are collected and saved together; outside a transaction each write is saved at once.
 */
public class PrefUtils {

	private final SharedPreferences mPrefs;
	/**
	 * Non-null only inside a transaction. Reads during a transaction still return the old values
	 * until commit.
	 */
	private SharedPreferences.Editor mEditor;

	public PrefUtils(Context context, String fileName) {
		mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void beginTransaction() {
		// Calling this again discards any writes not yet committed, because the old editor is
		// replaced.
		mEditor = mPrefs.edit();
	}

	public boolean commit() {
		if (mEditor == null) {
			// With no transaction open, every write was already saved, so there is nothing to do.
			return true;
		}
		boolean ok = mEditor.commit();
		mEditor = null;
		return ok;
	}

	public String getPrefString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setPrefString(String key, String value) {
		if (mEditor != null) {
			mEditor.putString(key, value);
		} else {
			// The immediate commit blocks until the write is done; its result is not returned.
			mPrefs.edit().putString(key, value).commit();
		}
	}

	public int getPrefInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setPrefInt(String key, int value) {
		if (mEditor != null) {
			mEditor.putInt(key, value);
		} else {
			mPrefs.edit().putInt(key, value).commit();
		}
	}

	public boolean getPrefBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setPrefBoolean(String key, boolean value) {
		if (mEditor != null) {
			mEditor.putBoolean(key, value);
		} else {
			mPrefs.edit().putBoolean(key, value).commit();
		}
	}
}
