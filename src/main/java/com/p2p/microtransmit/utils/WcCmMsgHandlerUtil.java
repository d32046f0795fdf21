/*
 * Singleton bridge between CmSendCenter and the app. getInstance stores the current activity,
 * application context and handler in static fields. initJni starts CmSendCenter with the stored
 * uid, registers this object as its callback and listens for connectivity changes; quitJni undoes
 * all three. Every callback returns 0: feedback ids are forwarded to the activity handler, and
 * share results pass through a 500 ms delayed handler before becoming broadcasts. The connectivity
 * receiver restarts CmSendCenter when a network returns after one was lost.
 */
package com.p2p.microtransmit.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.talvetro.trans.CmSendCenter;
import com.talvetro.trans.WcCmMsgHandler;
import com.p2p.microtransmit.utils.log.Log;

public class WcCmMsgHandlerUtil implements WcCmMsgHandler {


	/**
	 * Loaded lazily from the "FIRSTIN" preferences and only used to read the uid.
	 */
	private SharedPreferences mPreferences = null;

	// 当前activity的实例
	private static Activity mActivity;
	// 上下文环境
	private static Context mContext;
	// CmSendCenter对象
	private static CmSendCenter cmSendCenter;
	//单例模式1：将构造函数私有化, 并且在类的内部实现实例化。
	private static WcCmMsgHandlerUtil mInstance = null;
	// activity发送过来得Handler
	private static Handler mActivityHandler = null;
	// 网络连接服务
	private ConnectivityManager connectivityManager;
	// 用户的uid
	private long uid;
	/**
	 * True after a start or restart and false once no network is available, so the receiver
	 * restarts only on the first available network after a loss.
	 */
	private boolean initCmSendCenterSucc = false;

	private WcCmMsgHandlerUtil() {

	}

	/**
	 * 获取实例
	 * 
	 * @param activity
	 *            当前的activity
	 * @param handler
	 *            当前activity的handler
	 */
	public static WcCmMsgHandlerUtil getInstance(Activity activity,
			Handler handler) {

		// Every call overwrites the static activity and context, even when the instance already
		// exists; a null handler keeps the previous one.
		mActivity = activity;
		mContext = activity.getApplicationContext();
		if (null != handler) {
			mActivityHandler = handler;
		}
		if (mInstance == null) {
			//双重验证机制，让不加锁变为局部加锁，增加效率。
			synchronized (WcCmMsgHandlerUtil.class) {
				if (mInstance == null) {
					mInstance = new WcCmMsgHandlerUtil();
				}
			}
		}
		return mInstance;

	}

	/**
	 * 
	 * CmSendCenter jni 各种初始化
	 * 
	 */
	public WcCmMsgHandlerUtil initJni() {
		// 如果jni对象处于关闭状态，则初始化jni对象
		if (null != cmSendCenter) {
			// Restarts when no center exists yet or getCommentThreadStatus returns 0; any other
			// status leaves it running. mInstance is returned for chaining.
			if (cmSendCenter.getCommentThreadStatus() == 0) {
				initCmSendCenter();
			}
		} else {
			initCmSendCenter();
		}
		return mInstance;
	}

	/**
	 *
	 * 将JNI对象关闭，并移除Handler对象，取消注册网络状态变化广播监听
	 *
	 */
	public void quitJni() {
		// Does nothing before initJni. The unregister failure that comes from a receiver that was
		// never registered is caught and logged.
		if (null != cmSendCenter) {
			// 关闭jni对象
			cmSendCenter.quitComment();
			// 移除Handler对象
			cmSendCenter.removeWcCmMsgHandler(this);

			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 *
	 * 初始化CmSendCenter侦听
	 *
	 */
	private void initCmSendCenter() {
		// 初始化cmsendCenter对象
		cmSendCenter = CmSendCenter.getInstance();
		// 设置Handler对象
		cmSendCenter.setWcCmMsgHandler(this);
		if (mPreferences == null) {
			mPreferences = mContext.getSharedPreferences("FIRSTIN", 0);
		}
		// Falls back to 0 when no uid is stored.
		uid = mPreferences.getLong("uid", 0);
		// 初始化Jni
		cmSendCenter.initialComment(uid);
		initCmSendCenterSucc = true;
		// 注册网络状态变化侦听器
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application context, the same one quitJni unregisters from.
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public int Send_Ok_Proc(int msgid) {
		// 消息发送成功
		return 0;
	}

	@Override
	public int Send_Error_Proc(int msgid) {
		// 消息发送失败
		return 0;
	}

	@Override
	public int Send_FeedBack_Proc(int fb_msgid) {
		// 将反馈结果转发给activity
		Message msg = new Message();
		// Needs a non-null handler from an earlier getInstance call; the feedback id travels in
		// arg1 under what 100.
		msg.what = 100;
		msg.arg1 = fb_msgid;
		mActivityHandler.sendMessage(msg);
		return 0;
	}

	@Override
	public int Send_Share_Proc(int fb_msgid) {
		// 发送我的分享
		Message msg = new Message();
		msg.what = 1;
		msg.obj = fb_msgid;
		// The result is boxed into obj as an Integer and handled by mHandler case 1 after 500 ms.
		mHandler.sendMessageDelayed(msg, 500);
		return 0;
	}

	@Override
	public int Comment_Share_Proc(int fb_msgid) {
		// 其他用户点评分享通道
		return 0;
	}

	@Override
	public int Change_Name_Proc(int flag) {
		// 更改用户名
		return 0;
	}

	@Override
	public int Send_Thumbsup_Proc(int thumbsup) {
		// 发送自己点赞结果

		if (1 == thumbsup) {
			// Only logs; the two branches differ just in which string resource is written.
			Log.d("WcCmMsgHandlerUtil", mContext.getResources().getString(2131362014));
		} else {
			Log.d("WcCmMsgHandlerUtil", mContext.getResources().getString(2131362015));
		}

		return 0;
	}

	@Override
	public int Click_Hotlist_Proc(int flag) {
		return 0;
	}

	@Override
	public int Click_Share_Proc(int flag) {
		// 响应分享动作
		return 0;
	}

	/**
	 *
	 * 网络状态发生变化的广播接收
	 *
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("WcCmMsgHandlerUtil", "network is changed");
				// 获得网络连接服务
				connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();

				if (info != null && info.isAvailable()) {
					// Restarts only after a loss: it quits, re-reads the uid and initialises
					// again.
					if (!initCmSendCenterSucc) {
						String name = info.getTypeName();
						Log.d("WcCmMsgHandlerUtil", "name = " + name);
						cmSendCenter.quitComment();

						// 如果有网络连接
						uid = mPreferences.getLong("uid", 0);
						cmSendCenter.initialComment(uid);
						initCmSendCenterSucc = true;
					}

				} else {
					Log.d("WcCmMsgHandlerUtil", "no network is available");
					initCmSendCenterSucc = false;
				}

			}
		}
	};

	// 发送我的分享消息处理Handler
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Log.i("trace_debug", "WcCmMsgHandlerUtil: uploading end");
				int rlt = (Integer) msg.obj;
				Intent sendshareIntent = new Intent();
				sendshareIntent.setAction("com.p2p.microtransmit.ACTION_UPLOADING");
				// A result of 1 counts as success and first sends the refresh broadcast, then the
				// upload broadcast with "sendShareSuccess"; any other value sends only
				// "sendShareFail".
				if (1 == rlt) {
					sendshareIntent.putExtra("sendShare",
							"sendShareSuccess");
					sendRefreshShareListBroadcast();

				} else {
					sendshareIntent.putExtra("sendShare",
							"sendShareFail");

				}
				mContext.sendBroadcast(sendshareIntent);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 发送刷新列表的广播
	 */
	private void sendRefreshShareListBroadcast() {
		Intent sendshareIntent = new Intent();
		sendshareIntent
				.setAction("com.p2p.microtransmit.ACTION_REFRESH_SHAREINFOLIST");
		mContext.sendBroadcast(sendshareIntent);
	}


	/**
	 * Passes straight through, so initJni must have created cmSendCenter first.
	 */
	public void commentSendFeedBack(int type, byte[] data) {
		cmSendCenter.commentSendFeedBack(type, data);
	}

}
