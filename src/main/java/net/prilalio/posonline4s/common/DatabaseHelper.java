/*
 * Opens the SQLite file through ORMLite and keeps the User table in it. onCreate makes the table
 * on first open, and onUpgrade rebuilds it from scratch whenever DATABASE_VERSION rises.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import net.prilalio.posonline4s.bean.User;

import java.sql.SQLException;

/**
 * The app's local database: the accounts that have logged in on this device.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "posonline4s.db";
	/**
	 * Raise this after changing User's columns; the upgrade then drops every stored account.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, User.class);
		} catch (SQLException e) {
			// These callbacks cannot throw SQLException, so it is wrapped. Opening the database
			// then fails instead of going on without the table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.createTable(connectionSource, User.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
