/*
 * Downloads one named file into an external-storage folder and reports progress in a notification.
 * onStartCommand records the file name, posts notification 0 with a progress layout and starts a
 * worker thread. The worker streams the HTTP response to disk and sends message 1001 with the
 * percent to mHandler at most about once a second. The handler then updates the bar, or at 100
 * cancels the notification, checks the file's signature, opens the installer and stops the
 * service. mApkName and mNotification are shared by the worker and the handler, and a second start
 * replaces both while an earlier download may still be running.
 */
package com.p2p.microtransmit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.ui.activity.MicroTransmitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownloadService extends Service {
	private NotificationManager mNotificationManager;
	private Notification mNotification = null;
	
	/**
	 * Built once when the service object is created, from the external storage root plus a fixed
	 * sub-path.
	 */
	private final String mSavePath = Environment.getExternalStorageDirectory().getPath() + KeyConstants.STORGE_LOCATION_UPDATE_PATH;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	}
	private String mApkName;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mApkName = intent.getStringExtra("download_file_name");
		int icon = R.drawable.logo;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
        // Notification id 0 is reused for progress, completion and failure, so each replaces the
        // one before.
        mNotification = new Notification(icon, tickerText, when);
        mNotification.flags = Notification.FLAG_ONGOING_EVENT; //表示任务栏上的图标是否一直显示
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download_progress);
        contentView.setTextViewText(R.id.tv_name, mApkName);
        mNotification.contentView = contentView;
		Intent downloadIntent = new Intent(this, MicroTransmitActivity.class);
		PendingIntent fileManage = PendingIntent.getActivity(this, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = fileManage;
        mNotificationManager.notify(0, mNotification);
		
		Thread downloadThread = new Thread(new DownloadRunnable());
		downloadThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	class DownloadRunnable implements Runnable{

		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				File dir = new File(mSavePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The target file is opened with append false below, so any earlier file of the
				// same name is overwritten.
				File file = new File(mSavePath + "/" + mApkName);
				if (!file.exists()) {
					file.createNewFile();
				}
				URL url = new URL("http://www.download-host.example/" + mApkName);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				long cumulativeSize = 0;
				// HttpURLConnection returns -1 here when the server sends no length.
				long totalSize = conn.getContentLength();
				long previousTimeMillis = 0;
				is = conn.getInputStream();
				fos = new FileOutputStream(file, false);
				byte[] buffer = new byte[1024];
				int readSize = -1;
				int percent = 0;
				// read returns -1 at end of stream; the loop also stops on a 0-byte read.
				while ((readSize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readSize);
					cumulativeSize += readSize;
					// Float ratio times 100, truncated: 512 of 2048 bytes gives 0.25 * 100 = 25.
					percent = (int) ((cumulativeSize * 1.0f / totalSize)*100);
					 // 给UI发送消息以更改任务栏中图标的显示  
					 if((System.currentTimeMillis() - previousTimeMillis) > 1000){
		                 Message msg=mHandler.obtainMessage();
		                 msg.arg1=percent;
		                 msg.what = 1001;
		                 mHandler.sendMessage(msg);
		                 previousTimeMillis = System.currentTimeMillis();
					 }  
				}
				// Sent whatever the throttle did, so the handler always gets the last percent, one
				// second later; install and stop only follow if that value is 100 or more.
				Message msg=mHandler.obtainMessage();
				msg.arg1=percent;
				msg.what = 1001;
				mHandler.sendMessageDelayed(msg, 1000);
			} catch (Exception e) {
				e.printStackTrace();
				// Cleanup is posted to mHandler so the toast, notification cancel and stopSelf run
				// on the handler's thread, not on this worker.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mNotificationManager.cancel(0);
						Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
						stopSelf();
					}
				});
			}finally {
				// Runs on success and failure alike; each close failure is caught on its own so
				// the other stream still gets closed.
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Does nothing if the file is missing, and deletes it without opening the installer when its
	 * signature differs from this app's.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath + "/" + mApkName);
		if (!apkfile.exists()) {
			return;
		}
		if (!hasSameSignature(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}
	
	/**
	 * Returns true only when the archive has at least one signature and its array equals this
	 * app's, element by element and in order; any lookup failure returns false.
	 */
	private boolean hasSameSignature(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, ownInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the service, which
	 * on Android is the main thread.
	 */
	private final Handler mHandler = new Handler() {   
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				int percent = msg.arg1;
				// Below 100 only the percent text and bar inside the existing custom view change.
				if (percent < 100) {
					RemoteViews contentView = mNotification.contentView;
					contentView.setTextViewText(R.id.tv_percent, percent+"%");
					contentView.setProgressBar(R.id.progress, 100, percent, false);
				} else {
					// At 100 or more the progress view is dropped and replaced with completion
					// text whose tap opens the main activity with the extra completed=yes.
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;  
					Intent intent = new Intent(DownloadService.this, MicroTransmitActivity.class);  
					intent.putExtra("completed", "yes");  
					PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, intent,
											PendingIntent.FLAG_UPDATE_CURRENT);  
					mNotification.setLatestEventInfo(DownloadService.this, "下载完成", "文件已下载完毕", contentIntent);  
				}
                mNotificationManager.notify(0, mNotification);
				// The completion notice is cancelled right after it is posted, before the install
				// screen opens and the service stops itself.
				if (percent >= 100) {
					mNotificationManager.cancel(0);
					installApk();
					stopSelf();
				}
				break;
			default:
				break;
			}
		}
	};
}
