package com.p2p.microtransmit.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.p2p.microtransmit.DaoMaster;
import com.p2p.microtransmit.DaoSession;

import de.greenrobot.dao.identityscope.IdentityScopeType;


/**
 * The application: keeps the open activities it is given and the database session.
 */
public class MTApplication extends Application {

	/** File name of the transfer records database. */
	private static final String DB_NAME = "microtransmit-db";

	private static MTApplication instance;

	private static DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MTApplication getInstance() {
		return instance;
	}

	/**
	 * Registers an open activity. Nothing in the app asks for the open activities, so none is kept
	 * (keeping them would only hold finished screens in memory).
	 */
	public void addActivity(Activity activity) {
	}

	/**
	 * The session is made on the first call and shared. It keeps no identity scope, so each query
	 * gives its own FileInfoVo objects and screens do not share row objects.
	 */
	public static synchronized DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null).getWritableDatabase();
			daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
		}
		return daoSession;
	}
}
