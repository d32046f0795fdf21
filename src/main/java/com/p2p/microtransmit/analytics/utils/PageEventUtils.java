/*
 * Gathers usage analytics, registers the device through TJSendCenter and uploads the stored
 * records to it in packets. Event counts build up in memory until storeToDatabase writes them out;
 * the other records go straight to AnalyticsDBUtils. On upload, each packet's queue index is kept
 * in indexMap with its table and date key, so the send center's success or error callback can
 * delete the matching rows or keep them for a later try. Three boolean flags stop register,
 * modify-register and upload from overlapping, and delayed Handler messages clear those flags if
 * no callback comes within 10 seconds. The "FIRSTIN" preferences hold uid, proofid and ismodified,
 * which startup, registration and modify-registration read and write.
 */
package com.p2p.microtransmit.analytics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.talvetro.trans.TJSendCenter;
import com.talvetro.trans.WcTjMsgHandler;
import com.p2p.microtransmit.analytics.database.AnalyticsDBUtils;
import com.p2p.microtransmit.analytics.vo.DataTableClass;
import com.p2p.microtransmit.analytics.vo.PageEventVo;
import com.p2p.microtransmit.analytics.vo.PageStayVo;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.analytics.vo.SendCountVo;
import com.p2p.microtransmit.analytics.vo.UserLoginVo;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity的Page事件工具类
 *
 */
public class PageEventUtils implements WcTjMsgHandler {

	/**
	 * When the object is built through getInstance this is the application context, so the
	 * singleton keeps no reference to an Activity.
	 */
	private final Context context;
	// 按事件名称累计的事件次数, 调用storeToDatabase()时写入数据库
	private final Map<String, Integer> mMap;
	private final AnalyticsDBUtils dbUtils;
	private final DeviceUtil deviceutil;
	private final TJSendCenter tjSendCenter;
	// 保存tjSendCenter发送数据包的返回值
	private final HashMap<Integer, DataTableClass> indexMap;
	private boolean isUploading = false; // 用于控制同一时间只允许一个上传
	// 用于控制同一时间只允许一个注册
	private boolean isRegistering = false;
	// 用于控制同一时间只允许一个修改注册
	private boolean isModifyRegistering = false;
	/**
	 * Set false when an upload batch starts and true once all five upload steps have queued their
	 * packets; the callbacks quit the send center only when this is true and indexMap is empty.
	 */
	private boolean uploadEnd;

	/**
	 * Created lazily by getInstance; later calls return this object and ignore the context they
	 * pass.
	 */
	private static PageEventUtils mInstance;
	private static final String TAG = PageEventUtils.class.getSimpleName();

	/**
	 * The no-argument Handler runs on the Looper of the thread that builds this object, and each
	 * message is a 10-second timeout: 0 ends an upload batch and quits the send center even if
	 * packets are still listed in indexMap, 1 and 2 let a new register or modify-register start.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				isUploading = false;
				analyticsQuit();
			} else if (msg.what == 1) {
				isRegistering = false;
			} else if (msg.what == 2) {
				isModifyRegistering = false;
			}
		}
	};

	/**
	 * Double-checked creation under the class lock means at most one instance is made through this
	 * path, even if several threads call it at once.
	 */
	public static PageEventUtils getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (PageEventUtils.class) {
				if (mInstance == null) {
					mInstance = new PageEventUtils(ctx.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	public PageEventUtils(Context ctx) {
		context = ctx;
		mMap = new HashMap<String, Integer>();
		indexMap = new HashMap<Integer, DataTableClass>();
		dbUtils = AnalyticsDBUtils.getInstance(ctx);
		deviceutil = DeviceUtil.getInstance(ctx);
		tjSendCenter = TJSendCenter.getInstance();
		// The Send_*_Proc and Modify_Register_Proc methods below are the callbacks that this
		// registration makes available to the send center.
		tjSendCenter.setWcTjMsgHandler(this); // 动态注册回调接口
	}

	// 将缓存在map中的数据存放到数据库中,然后清空内存
	public void storeToDatabase() {
		Log.i(TAG, "storeToDatabase");
		// The map is cleared after storing so the same counts are not written again on the next
		// call.
		dbUtils.storePageEvent(mMap);
		mMap.clear();
	}

	/**
	 * 启动Analytics中心
	 */
	public synchronized void startAnalyticsCenter() {
		SharedPreferences spf = context.getSharedPreferences("FIRSTIN",
				Context.MODE_PRIVATE);
		long uid = spf.getLong("uid", 0); // 获取注册接口返回的uid
		// Defaults to true, so modifyRegister is only called once sendRegister has stored false
		// for a registertype of 255.
		boolean ismodified = spf.getBoolean("ismodified", true);
		Log.e(TAG, "---------uid = " + uid);

		// The send center is started only when isRunning() returns 0; the stored uid is passed in,
		// which is still 0 before the first registration.
		if (tjSendCenter.isRunning() == 0) {
			Log.e(TAG, "---is not Running------");
			tjSendCenter.Initial(1, uid); // 启动Analytics发送中心线程
		}

		// With no uid yet, no upload starts here; Send_Register_Proc starts it once a nonzero uid
		// comes back.
		if (uid == 0) { // 没有注册
			sendRegister();
		} else {
			if (!ismodified) {
				modifyRegister();
			}
			uploadAnalyticsData();
		}
	}
	
	/**
	 * 退出Analytics中心
	 */	
	public void analyticsQuit() {
		tjSendCenter.Quit(); //退出Analytics发送中心线程
	}

	/**
	 * 发送注册
	 */
	public synchronized void sendRegister() {
		Log.e(TAG, "---sendRegister------isRegistering=" + isRegistering);

		// While a registration is pending, further calls do nothing until Send_Register_Proc or
		// the 10-second message 1 clears the flag.
		if (!isRegistering) {
			isRegistering = true;

			// Dots are removed from the version name and the rest is parsed as a short, e.g.
			// "1.2.3" becomes 123; the name must therefore contain only digits and dots and give
			// at most 32767.
			short appversion = Short.valueOf(deviceutil.getAppVersionName(
					context).replace(".", "")); // 应用程序版本号
			Log.e(TAG, "appversion = " + appversion);
			int plat = deviceutil.getPlatFormType(); // 操作系统平台
			String channel = deviceutil.getChannelName(context); // 获得渠道名称
			String deviceid = deviceutil.getDeviceId(); // 获得设备号码
			String devicemodel = deviceutil.getDeviceModel(); // 获得设备型号
			String simoperator = deviceutil.getSimOperatorName(); // 获得运营商
			String systemversion = deviceutil.getSystemVersion(); // 获得系统版本号
			int registertype = -1;
			String registercode = null;

			// 获得硬件唯一标识码
			Map map = deviceutil.getUniqueSerialCode();
			// 遍历HashMap
			Iterator iter = map.entrySet().iterator();
			// Only the last entry of the map is kept. If the map is empty, registertype stays -1
			// and registercode stays null, and the length() calls below need it to be non-null.
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter
						.next();
				registertype = (Integer) entry.getKey();
				registercode = String.valueOf(entry.getValue());
			}
			// Storing false here makes the next startAnalyticsCenter call, once a uid exists, send
			// a modifyRegister.
			if (registertype == 255) {
				SharedPreferences preferences = context.getSharedPreferences(
						"FIRSTIN", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences
						.edit();
				editor.putBoolean("ismodified", false);
				editor.commit();
			}

			Log.e(TAG, "registertype = " + registertype
					+ " ; registercode =" + registercode
					+ " ; registercode.length =" + registercode.length());
			// Each string goes with its length in chars (String.length()), not its length in
			// bytes.
			tjSendCenter.sendRegister((deviceid.length()), deviceid,
					(devicemodel.length()), devicemodel,
					(simoperator.length()), simoperator, (channel.length()),
					channel, (systemversion.length()), systemversion,
					plat, appversion, registertype,
					(registercode.length()), registercode);
			// Clears isRegistering after 10 seconds if no callback has come, so a later call can
			// try again.
			mHandler.sendEmptyMessageDelayed(1, 10 * 1000);
		}
	}

	/**
	 * 发送修改注册
	 */	
	public synchronized void modifyRegister() {
		Log.e(TAG, "---modifyRegister------isModifyRegistering=" + isModifyRegistering);

		if (!isModifyRegistering) {
			isModifyRegistering = true;
			SharedPreferences preferences = context.getSharedPreferences(
					"FIRSTIN", Context.MODE_PRIVATE);
			// The uid and proofid were stored by Send_Register_Proc; before any registration both
			// read as 0.
			long udid = preferences.getLong("uid", 0); // 获取注册接口返回的uid
			long proofid = preferences.getLong("proofid", 0); // 获取注册接口返回的proofid
			int plat = deviceutil.getPlatFormType(); // 操作系统平台
			String systemversion = deviceutil.getSystemVersion(); // 获得系统版本号
			int registertype = -1;
			String registercode = null;
			// 获得硬件唯一标识码
			Map map = deviceutil.getUniqueSerialCode();
			// 遍历HashMap
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter
						.next();
				registertype = (Integer) entry.getKey();
				registercode = String.valueOf(entry.getValue());
			}
			Log.e(TAG, "registertype = " + registertype
					+ " ; registercode =" + registercode
					+ " ; registercode.length =" + registercode.length());
			tjSendCenter.modifyRegister(udid, plat, proofid,
					(systemversion.length()), systemversion, registertype,
					(registercode.length()), registercode);
			// Clears isModifyRegistering after 10 seconds if Modify_Register_Proc has not come.
			mHandler.sendEmptyMessageDelayed(2, 10 * 1000);
		}
	}

	/**
	 * 累计一次事件
	 * 
	 * @param event
	 *            String 事件名称
	 */
	public void onEvent(String event) {
		Log.i(TAG, "onEvent = " + event);
		// Counts per event name, e.g. calling onEvent("x") twice leaves {"x": 2} until
		// storeToDatabase runs.
		if (mMap.get(event) != null) {
			mMap.put(event, mMap.get(event)+1);
		} else {
			mMap.put(event, 1);
		}
	}

	public void onSend(SendCountVo sendCountVo) {
		Log.i(TAG, "onSend");
		dbUtils.storeSendCount(sendCountVo);
	}

	public void onSendApp(List<SendAppInfoVo> sendAppList) {
		Log.i(TAG, "onSendApp");
		dbUtils.storeSendAppInfo(sendAppList);
	}

	public void onLogin() {
		Log.i(TAG, "onLogin");
		UserLoginVo userLoginVo = new UserLoginVo();
		userLoginVo.setLoginDateTime(AndroidUtils.getCurrentDateTime());
		userLoginVo.setLoginNetwork(DeviceUtil.getInstance(context)
				.getNetworkType());
		dbUtils.storeUserLogin(userLoginVo);
	}

	/**
	 * The record is stamped with the current date, which uploadPageStayData later uses to group
	 * records into one packet per date.
	 */
	public void onStop(int pageNum, long stayMs) {
		PageStayVo pageStayVo = new PageStayVo();
		pageStayVo.setPageNum(pageNum);
		pageStayVo.setStayMs(stayMs);
		pageStayVo.setStayDate(AndroidUtils.getCurrentDate());
		dbUtils.storePageStay(pageStayVo);
	}	

	/**
	 * 将数据库中的统计数据上传到服务器
	 */
	public synchronized void uploadAnalyticsData() {
		Log.i(TAG, "------uploadAnalyticsData------isUploading = " + isUploading);
		if (!isUploading) {
			// Removes any timeout still pending from a previous batch, so it cannot end this new
			// one.
			mHandler.removeMessages(0);
			isUploading = true;
			Log.i(TAG, "uploadAnalyticsData");
			// Entries left from an earlier batch are dropped, so late callbacks for them find
			// nothing and delete no rows.
			indexMap.clear();
			uploadEnd = false;

			uploadPageEvent(); // 上传页面事件
			uploadSendCount(); // 上传传输次数
			uploadSendAppInfo(); // 上传传输应用程序
			uploadPageStayData(); // 上传页面停留时长
			uploadUserLogin(); // 上传用户登录
			uploadEnd = true;
			// If nothing was queued, because every table was empty or every send returned -1, the
			// batch ends at once. Otherwise message 0 ends it after 10 seconds whether or not
			// every callback has come.
			if (indexMap.size() == 0) {
				isUploading = false;
				analyticsQuit();
			} else {
				mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
			}
		}
	}

	public void uploadPageStayData() {
		Map<String, List<PageStayVo>> allPageStay = dbUtils
				.getAllPageStay();

		Log.i(TAG, "uploadPageStayData");
		if (allPageStay == null || allPageStay.isEmpty()) {
			return;
		}
		Iterator<String> iterator = allPageStay.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Log.i(TAG, "date = " + key);
			int seconds = 0;
			try {
				// The date key is turned into epoch seconds and cast to int; if parsing fails the
				// value stays 0.
				seconds = (int) (AndroidUtils.parseCurrentDate(key).getTime() / 1000);
			} catch (Exception e) {
			}
			Log.e("uploadPageStayData", "seconds = " + seconds);
			// The date is set first, then each record for that date is added, then
			// sendPageStayTime queues the packet and returns its index.
			tjSendCenter.setPageStayTimeDate(seconds);
			List<PageStayVo> pageStayList = allPageStay.get(key);
			if (pageStayList != null && !pageStayList.isEmpty()) {
				for (PageStayVo pageStayVo : pageStayList) {
					Log.i(TAG, "PageNum=" + pageStayVo.getPageNum());
					Log.i(TAG, "StayMs=" + pageStayVo.getStayMs());
					Log.i(TAG, "StayDate=" + pageStayVo.getStayDate());
					// The long stay time is cast to int, so values above 2147483647 ms wrap
					// around.
					tjSendCenter.setPageStayTime(pageStayVo.getPageNum(), (int)pageStayVo.getStayMs());
				}
			}

			int sendindex = tjSendCenter.sendPageStayTime(); // 上传页面停留时长
			Log.i(TAG, "uploadPageStayData sendindex=" + sendindex);
			// A result of -1 records nothing, so that date's rows stay in the database and go out
			// with a later upload.
			if (sendindex != -1) {
				DataTableClass datatable = new DataTableClass();
				datatable.setData(key);
				datatable
						.setTablename("table_page_stay");
				indexMap.put(sendindex, datatable);
			}
		}
	}

	private void uploadPageEvent() {
		Map<String, List<PageEventVo>> allEvent = dbUtils
				.getAllPageEvent();
		Log.i(TAG, "uploadPageEvent");
		if (allEvent == null || allEvent.isEmpty()) {
			return;
		}
		Log.i(TAG, "uploadPageEvent no empty");
		Iterator<String> iterator = allEvent.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Log.i(TAG, "date = " + key);
			int seconds = 0;
			try {
				seconds = (int) (AndroidUtils.parseCurrentDate(key).getTime() / 1000);
			} catch (Exception e) {
			}
			Log.e("uploadPageEvent", "seconds = " + seconds);
			// All events for one date key go into a single packet, using the same set-date,
			// add-items, send order as the page-stay upload.
			tjSendCenter.setPageEventDate(seconds);
			List<PageEventVo> eventList = allEvent.get(key);
			if (eventList != null && !eventList.isEmpty()) {
				for (PageEventVo pageEventVo : eventList) {
					Log.i(TAG, "eventNo=" + pageEventVo.getEventNo());
					Log.i(TAG, "eventCount=" + pageEventVo.getEventCount());
					Log.i(TAG, "eventDate=" + pageEventVo.getEventDate());
					tjSendCenter.setPageEvent(0, pageEventVo.getEventNo(), pageEventVo.getEventCount());
				}
			}

			int sendindex = tjSendCenter.sendPageEvent();
			Log.i(TAG, "uploadPageEvent sendindex=" + sendindex);
			// Table name and date key are kept so Send_Ok_Proc can delete exactly this date's
			// page-event rows.
			if (sendindex != -1) {
				DataTableClass datatable = new DataTableClass();
				datatable.setData(key);
				datatable
						.setTablename("table_page_event");
				indexMap.put(sendindex, datatable);
			}
		}
	}

	private void uploadSendAppInfo() {
		Log.i(TAG, "uploadSendAppInfo");
		Map<String, List<SendAppInfoVo>> allSendAppInfoMap = dbUtils
				.getAllSendAppInfo();
		if (allSendAppInfoMap == null || allSendAppInfoMap.isEmpty()) {
			return;
		}
		Log.i(TAG, "uploadSendAppInfo no empty");
		Iterator<String> iterator = allSendAppInfoMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Log.i(TAG, "sendAppDate = " + key);
			int seconds = 0;
			try {
				seconds = (int) (AndroidUtils.parseCurrentDate(key).getTime() / 1000);
			} catch (Exception e) {
			}
			List<SendAppInfoVo> sendAppInfoList = allSendAppInfoMap.get(key);
			// A date with no records is skipped and sends no packet, whereas the other
			// date-grouped uploads still call their send method.
			if (sendAppInfoList == null || sendAppInfoList.isEmpty()) {
				continue;
			}
			for (SendAppInfoVo sendAppInfoVo : sendAppInfoList) {
				Log.i(TAG, "getPackageName=" + sendAppInfoVo.getPackageName());
				Log.i(TAG, "getAppName=" + sendAppInfoVo.getAppName());
				Log.i(TAG, "getAppSendDate=" + sendAppInfoVo.getAppSendDate());
				// Lengths are byte counts of the same getBytes() arrays that are passed, and each
				// item carries the seconds of its date key.
				tjSendCenter.setAppInfo(0, sendAppInfoVo.getAppName().getBytes().length, seconds, 
						sendAppInfoVo.getAppName().getBytes(),
						sendAppInfoVo.getPackageName().getBytes().length,
						sendAppInfoVo.getPackageName().getBytes());
			}

			int sendindex = tjSendCenter.sendAppInfo();
			Log.i(TAG, "uploadSendAppInfo sendindex=" + sendindex);
			if (sendindex != -1) {
				DataTableClass datatable = new DataTableClass();
				datatable.setData(key);
				datatable.setTablename("table_send_app_info");
				indexMap.put(sendindex, datatable);
			}
		}
	}

	private void uploadSendCount() {
		Log.i(TAG, "uploadSendCount");
		List<SendCountVo> sendCountList = dbUtils.getAllSendCount();
		if (sendCountList == null || sendCountList.isEmpty()) {
			return;
		}
		Log.i(TAG, "uploadSendCount no empty");
		// One packet is sent per record, keyed by the record's send date; if two records share a
		// date, the success of either deletes by that date.
		for (SendCountVo sendCountVo : sendCountList) {
			Log.i(TAG, "appCount:" + sendCountVo.getAppCount());
			Log.i(TAG, "audioCount:" + sendCountVo.getAudioCount());
			Log.i(TAG, "vedioCount:" + sendCountVo.getVedioCount());
			Log.i(TAG, "PictureCount:" + sendCountVo.getPictureCount());
			Log.i(TAG, "sendDate:" + sendCountVo.getSendDate());
			int seconds = 0;
			try {
				seconds = (int) (AndroidUtils.parseCurrentDate(
						sendCountVo.getSendDate()).getTime() / 1000);
			} catch (Exception e) {
			}
			tjSendCenter.setSendInfo(0, seconds, sendCountVo.getVedioCount(),
					sendCountVo.getAudioCount(), sendCountVo.getPictureCount(),
					sendCountVo.getAppCount());
			int sendindex = tjSendCenter.sendSendInfo();
			Log.i(TAG, "uploadSendCount sendindex=" + sendindex);
			if (sendindex != -1) {
				DataTableClass datatable = new DataTableClass();
				datatable.setData(sendCountVo.getSendDate());
				datatable.setTablename("table_send_count");
				indexMap.put(sendindex, datatable);
			}
		}
	}

	private void uploadUserLogin() {
		Log.i(TAG, "uploadUserLogin");
		Map<String, List<UserLoginVo>> userLoginListMap = dbUtils
				.getAllUserLogin();
		if (userLoginListMap == null || userLoginListMap.isEmpty()) {
			return;
		}
		Log.i(TAG, "uploadUserLogin no empty");
		Iterator<String> iterator = userLoginListMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Log.i(TAG, "loginDate = " + key);
			List<UserLoginVo> loginList = userLoginListMap.get(key);
			if (loginList != null && !loginList.isEmpty()) {
				for (UserLoginVo userloginVo : loginList) {
					int seconds = 0;
					try {
						// Each login carries its own timestamp parsed from its date-time, falling
						// back to 0 if parsing fails; the packet is still grouped per date key.
						seconds = (int) (AndroidUtils
								.parseCurrentDate(userloginVo.getLoginDateTime())
								.getTime() / 1000);
					} catch (Exception e) {
					}
					Log.i(TAG, "LoginDateTime =" + userloginVo.getLoginDateTime());
					Log.i(TAG, "getLoginNetwork ="
							+ userloginVo.getLoginNetwork());
					tjSendCenter.setLogin(1, userloginVo.getLoginNetwork(),	seconds);
				}
			}

			// One packet covers every login under this date key.
			int sendindex = tjSendCenter.sendLogin();
			Log.i(TAG, "uploadUserLogin sendindex=" + sendindex);
			if (sendindex != -1) {
				DataTableClass datatable = new DataTableClass();
				datatable.setData(key);
				datatable.setTablename("table_user_login");
				indexMap.put(sendindex, datatable);
			}
		}
	}

	/**
	 * 统计数据上传时,调用的成功回调接口
	 * 
	 * @param index
	 *            int 数据包所在的队列中的位置
	 */
	@Override
	public synchronized int Send_Ok_Proc(int index) {
		// An index not in the map, for example from a batch whose entries were cleared, deletes
		// nothing but still reaches the quit check below.
		DataTableClass datatable = indexMap.get(index);
		if (datatable != null) {
			Log.e(TAG, "-----index = " + index + " ; data = " + datatable.getData() 
					+ "; table = " + datatable.getTablename());
			// Table names are the same strings that the upload methods stored, so each success
			// deletes only the rows of that table for the stored date.
			if (datatable.getTablename().equalsIgnoreCase(
					"table_page_event")) {
				indexMap.remove(index);
				dbUtils.deletePageEventByDate(datatable.getData());
			} else if (datatable.getTablename().equalsIgnoreCase(
					"table_send_app_info")) {
				indexMap.remove(index);
				dbUtils.deleteSendAppInfo(datatable.getData());
			} else if (datatable.getTablename().equalsIgnoreCase(
					"table_send_count")) {
				indexMap.remove(index);
				dbUtils.deleteSendCountByDate(datatable.getData());
			} else if (datatable.getTablename().equalsIgnoreCase(
					"table_user_login")) {
				indexMap.remove(index);
				dbUtils.deleteUserLogin(datatable.getData());
			} else if (datatable.getTablename().equalsIgnoreCase(
					"table_page_stay")) {
				indexMap.remove(index);
				dbUtils.deletePageStay(datatable.getData());
			}
		}
		// 如果已经上传完毕并且hash表中没有送数据包， 则结束队列发送
		if (uploadEnd && indexMap.size() == 0) {
			isUploading = false;
			analyticsQuit();
			Log.e(TAG, "----Send_Ok_Proc---quit-----------");
		}
		return 0;
	}

	/**
	 * 统计数据上传时,调用的失败回调接口
	 * 
	 * @param index
	 *            int 数据包所在的队列中的位置
	 */
	@Override
	public synchronized int Send_Error_Proc(int index) {
		Log.e(TAG, "-----index = " + index);
		// The entry is removed without deleting any rows, so failed data stays stored and is sent
		// again on the next upload.
		indexMap.remove(index);
		// The same end-of-batch rule as Send_Ok_Proc applies, so errors and successes together
		// finish the batch.
		if (uploadEnd && indexMap.size() == 0) {
			isUploading = false;
			analyticsQuit();
			Log.e(TAG, "----Send_Error_Proc---quit-----------");
		}
		return 0;
	}

	/**
	 * 注册时,调用的回调接口
	 * 
	 * @param udid
	 *            long 用户编号
	 * @param proofid
	 *            long 注册返回的proofid
	 */
	@Override
	public int Send_Register_Proc(long udid, long proofid) {
		Log.e(TAG, "-----udid = " + udid + "; proofid = " + proofid);
		// A udid of 0 stores nothing and starts no upload, so the next startAnalyticsCenter tries
		// to register again.
		if (udid != 0) {
			// 之前未注册的情况， sharedpreference中的uid为0, 用返回的udid覆盖
			SharedPreferences preferences = context.getSharedPreferences(
					"FIRSTIN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences
					.edit();
			editor.putInt("regsuccess", 1);
			editor.putLong("uid", udid);
			editor.putLong("proofid", proofid);
			editor.commit();			
			// The upload starts as soon as the uid is saved, so startAnalyticsCenter does not need
			// to run again to send the backlog.
			uploadAnalyticsData(); // 注册成功后上传
		}
		// The flag is cleared whatever the result, so a retry is not blocked until the 10-second
		// message comes.
		isRegistering = false;
		return 0;
	}

	/**
	 * 修改注册信息时,调用的回调接口
	 * 
	 * @param suc
	 *            int 是否修改成功
	 */
	@Override
	public int Modify_Register_Proc(int suc) {
		// A nonzero result stores ismodified as true, so later startAnalyticsCenter calls stop
		// sending modifyRegister; a zero result leaves it false for another try.
		if (suc != 0) {
			SharedPreferences preferences = context.getSharedPreferences(
					"FIRSTIN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences
					.edit();
			editor.putBoolean("ismodified", true);
			editor.commit();
		}
		isModifyRegistering = false;
		return 0;
	}

	/**
	 * 发送意见反馈时,调用的回调接口
	 * 
	 * @param feedback_suc
	 *            int 是否上传成功
	 */
	@Override
	public int Send_FeedBack_Proc(int feedback_suc) {
		// Feedback, share and comment results are not used here; these callbacks only return 0.
		return 0;
	}

	/**
	 * 发送分享列表时,调用的回调接口
	 * 
	 * @param suc
	 *            int 是否上传成功
	 */
	@Override
	public int Send_Share_Proc(int suc) {
		return 0;
	}

	/**
	 * 发送分享评论时,调用的回调接口
	 * 
	 * @param suc
	 *            int 是否上传成功
	 */
	@Override
	public int Comment_Share_Proc(int suc) {
		return 0;
	}

}
