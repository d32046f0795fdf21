package com.p2p.microtransmit.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.p2p.microtransmit.DaoMaster;
import com.p2p.microtransmit.DaoSession;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open activities it is given and the database session.
 */
public class MTApplication extends Application {

	/** File name of the transfer records database. */
	private static final String DB_NAME = "microtransmit-db";

	private static MTApplication instance;

	private static DaoSession daoSession;

	private final List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MTApplication getInstance() {
		return instance;
	}

	/**
	 * Keeps the activity in the list of open activities.
	 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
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
