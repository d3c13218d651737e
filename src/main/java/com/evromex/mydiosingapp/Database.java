package com.evromex.mydiosingapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evromex.library.Helper;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Wraps a prebuilt main.db copied from the assets. onCreate and onUpgrade are empty because the
 * schema comes from that file.
 */
public final class Database extends SQLiteOpenHelper {

	final String TAG = "Database";

	private static String DB_PATH = Helper.getPathInternal()+"/databases/";
	private static String DB_NAME = "main.db";
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public Database(Context context) {

		// Version 1. Since onUpgrade is empty, raising the version changes nothing in the copied
		// file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		if (checkDataBase()) {
			// do nothing - database already exist
		} else {
			// By calling this method and empty database will be created into
			// the default system path of your application so we are gonna be
			// able to overwrite that database with our database.

			this.getReadableDatabase().close();

			// Overwrites the empty file that getReadableDatabase just created with the asset copy.
			Helper.copyFileFromAsset(DB_NAME, DB_PATH+DB_NAME);
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// Opening read-only is the existence test. Any SQLiteException, including one from a
			// corrupt file, counts as missing and causes a fresh copy.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	/**
	 * Opens the database read-only.
	 * */
	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		// Closes the handle from openDataBase first, then the helper's own connections.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
