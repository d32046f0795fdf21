/*
 * Main screen of the app: it sets up the views, fills in a default nickname, and remembers the
 * hotspot configuration that was active before start. It also switches the device between Wi-Fi
 * and its own hotspot as the screen resumes, the recommend panel opens or closes, and the app
 * exits. A background Timer animates the circular size gauge by changing the shared mProgress and
 * isDecrease fields, and posts UP_PRO and UP_CUR_PRO_SIZE messages to mHandler, which updates the
 * views on the main thread. Opening the recommend panel starts TransCenter's HTTP service and the
 * hotspot; closing it stops the service and schedules the hotspot to close after 5 seconds.
 */
package com.p2p.microtransmit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.trans.TransCenter;
import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.animationlib.easyandroidlib.FadeInAnimation;
import com.p2p.microtransmit.animationlib.easyandroidlib.FadeOutAnimation;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.utils.VersionUtil;
import com.p2p.microtransmit.utils.WcCmMsgHandlerUtil;
import com.p2p.microtransmit.view.MyCircle;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MicroTransmitActivity extends BaseActivity implements View.OnClickListener{
	public static long downloadId=0;
	private Context context=null;
	private LayoutInflater inflater = null;
	private ImageView mUserImage=null;
	private TextView mUserName=null;
	
	/**
	 * Starts at 0, so the first back press always shows the exit toast; a second press within 2500
	 * ms of the stored time exits.
	 */
	private long mExitTime;//退出程序标志位
	/**
	 * Set whenever the recommend panel closes; onClick ignores taps that would reopen it within
	 * 1300 ms of this time.
	 */
	private long mCloseTime;//关闭二维码推荐界面标志位
	/**
	 * Null means no hotspot close is pending; startCloseApTimer only creates one when null, and
	 * cancelCloseApTimer resets it to null.
	 */
	private Timer closeApTimer =null;//此 Timer 可安排任务用于后续执行的后台线程。 
	/**
	 * Holds the latest gauge animation timer so a new initArcProgressBar run can cancel the
	 * previous one.
	 */
	private Timer arcTimer = null;

	
	private MyCircle myCircle;
	private ImageView mMenuInboxLayout;//收货箱布局
	private ImageView mMenuRecommendmicrotransmitLayout;//推荐布局
	private RelativeLayout mRecommendLayout;
	private ImageView rightIconImg;//右上角的按钮（齿轮）
	private TextView mBottomprompt;//界面下面的提示信息
	private ImageView mSendBtnLayout;
	private ImageView mReceiveBtnLayout;
	private TextView mCurrentProSize;
	private TextView mEndProSize;
	private TextView recWifApNameTv;
	private List<RelativeLayout> slidingMenuItems = new ArrayList<RelativeLayout>();
	private PopupWindow pwMyPopWindowShareOut;// 微享出去的弹出窗口
	/**
	 * Gauge angle from 0 to 360 in steps of 5; written on the timer thread and read by mHandler on
	 * the main thread.
	 */
	private int mProgress=1;
	/**
	 * False while the gauge sweeps up to 360, true while it sweeps back down to the real value.
	 */
	private boolean isDecrease = false;
	static float scale; 
	/***********************************************/
	private static final int INIT=0x01;
	private static final int UPDATE=0x02;
	private static final int UP_PRO=0x03;
	private static final int INIT_ARC_PRO=0x04;
	private static final int UP_CUR_PRO_SIZE=0x05;
	private static final int OPEN_WIFI=10;
	
	private int NUM_OF_VISIBLE_LIST_ROWS =2;
	private boolean hasNew=false;
	private boolean hasUpdate =false;//是否有新版本
	private String curUserName;
	private VersionUtil downloadOfUtil;//版本升级工具类
	private long totalSize;
	private WifiConfiguration prevConfig; //启动前的热点配置，退出时恢复
	private WifiConfiguration hotConfig; //当前热点配置，用于检查是否为SSID开头的热点
	
	private PageEventUtils pageEvent;
	
	private WifiHotAdmin wifiApAdmin;//创建热点
	private TransCenter transCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.microtransmi_main);
		context=MicroTransmitActivity.this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);//调节音量控件
		Log.saveLogToFile(context);
		pageEvent = PageEventUtils.getInstance(this);
		pageEvent.onLogin();// 在用户每次打开应用程序的时候，调用此方法
		
		scale = context.getResources().getDisplayMetrics().density;
		
		inflater = getLayoutInflater();		
		
		Util.copyAssets(this);
		
		
		rightIconImg = (ImageView) findViewById(R.id.right_icon);
		rightIconImg.setOnClickListener(this);
		
		downloadOfUtil = new VersionUtil(context);				
		mUserImage = (ImageView) findViewById(R.id.iv_userhead);
		mUserName = (TextView) findViewById(R.id.tv_userName);
		mUserImage.setOnClickListener(this);			
		
		mBottomprompt = (TextView) findViewById(R.id.tv_bottomprompt);
		mBottomprompt.setOnClickListener(this);
		myCircle = (MyCircle) findViewById(R.id.myCircle);
		mRecommendLayout = (RelativeLayout) findViewById(R.id.ll_ercode);
		recWifApNameTv = (TextView) findViewById(R.id.recommend_wifi_ap_tv);
		
		mSendBtnLayout = (ImageView) findViewById(R.id.btnSendLayout);
		mReceiveBtnLayout= (ImageView) findViewById(R.id.btnReceiveLayout);
		mMenuInboxLayout = (ImageView) findViewById(R.id.menuinbox);
		mMenuRecommendmicrotransmitLayout = (ImageView) findViewById(R.id.menurecommendmicrotransmit);
		mCurrentProSize = (TextView) findViewById(R.id.current_progress_size);
		mEndProSize = (TextView) findViewById(R.id.end_progress_size);
		
		// A stored nickname is shown later in onResume; only when none is stored is the host name
		// shown here and saved as the nickname.
		String nickname = spf.getString("nickname", "");
		if (TextUtils.isEmpty(nickname)) {
			nickname = Util.getLocalHostName(context);
			mUserName.setText(nickname);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("nickname", nickname);
			editor.commit();
		}
		wifiApAdmin = WifiHotAdmin.newInstance(context);
		// Read before any hotspot change so that a double back press can restore it.
		prevConfig = wifiApAdmin.getWifiApConfiguration();
		setFirstInStatus();
		// 异步检查是否有升级
		new UpdateStatusSyncTask().execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handleResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			if (mRecommendLayout.getVisibility() == View.VISIBLE){//如果推荐界面显示//关闭二维码推荐界面
                mCloseTime = System.currentTimeMillis();				
				showAndHideRecommend(false);
				handleResult = true;
			}else{
				if (System.currentTimeMillis() - mExitTime > 2500) {
					// 判断两次点击的时间间隔（默认设置为2.5秒）
					Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					// Turns off the hotspot and turns Wi-Fi back on, restores the saved hotspot
					// configuration, and only then exits.
					if(wifiApAdmin.isApEnabled(context)){
						wifiApAdmin.closeWifiAp();
						wifiApAdmin.openWifi();
					}
					if (prevConfig != null) {
						wifiApAdmin.setWifiApConfiguration(prevConfig);
					}
					
					MTApplication.getInstance().AppExit();
					Log.i("MicroTransmitActivity", "out onBackPressed()");
				}
				handleResult = true;
			}
		}else{
			handleResult = super.onKeyDown(keyCode, event);
		}					
		return handleResult;
	}	
	@Override
	protected void onStop() {
		// Saves the collected page events each time the screen leaves the foreground.
		pageEvent.storeToDatabase();
		super.onStop();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	protected void onStart() {
		super.onStart();
	};

	
	@Override
	protected void onDestroy() {
		// Stops a pending hotspot close so it cannot fire after the activity is gone.
		cancelCloseApTimer();
		
		WcCmMsgHandlerUtil wccmMsg = WcCmMsgHandlerUtil.getInstance(this, null);
		wccmMsg.quitJni();	
		Log.stopSaveLogToFile(context);
		// 退出app的时候恢复用户wifi初始设置
		BackWifiInitStatus();
		super.onDestroy();
	};

	@Override 
    protected void onResume(){  
		hasNew  = spf.getBoolean("key_new_files_received", false);
		mHandler.sendEmptyMessage(INIT);
		
		SharedPreferences sp = getSharedPreferences("FIRSTIN", 0); 
		long uid = sp.getLong("uid", 0);//定义用户唯一标识
		Log.e("MicroTransmitActivity"," onResume  uid = "+uid); 
		
		pageEvent.onEvent("100");
		int curPhotoIndex = spf.getInt("headindex", 0);
		curUserName=spf.getString("nickname", "");
		// headindex must be a valid index into AVATAR_PHOTOS_ARRAY, or this throws.
		mUserImage.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[curPhotoIndex]);
		mUserName.setText(curUserName);
		hotConfig = wifiApAdmin.getWifiApConfiguration();
		// If the hotspot is on and its SSID lacks the app's SSID prefix, it is shut down and Wi-Fi
		// restored. If the hotspot is on with the prefix, or with a null config or SSID, it is
		// closed after 5 s. If it is off, Wi-Fi is turned on.
		if(wifiApAdmin.isApEnabled(MicroTransmitActivity.this)&&hotConfig!=null&&hotConfig.SSID!=null&&!hotConfig.SSID.contains(KeyConstant.SSID)){
			wifiApAdmin.closeWifiAp();
			wifiApAdmin.openWifi();
		}else if(wifiApAdmin.isApEnabled(MicroTransmitActivity.this)){
			startCloseApTimer();
		}else{
			wifiApAdmin.openWifi();
		}
		// Shows the same name that startWifiAp later uses for the hotspot, the SSID prefix plus
		// the nickname.
		recWifApNameTv.setText(KeyConstant.SSID+curUserName);
			
		// The delay lets the screen lay out before the gauge animation starts.
		mHandler.sendEmptyMessageDelayed(INIT_ARC_PRO, 500);
		super.onResume(); 
	}
	private void startCloseApTimer(){
		// Repeated calls while a close is pending keep the original 5-second deadline instead of
		// restarting it.
		if(closeApTimer==null){
			closeApTimer = new Timer();
			TimerTask task = new TimerTask(){
				public void run(){
					wifiApAdmin.closeWifiAp();
					wifiApAdmin.openWifi();
				}
			};// 此任务关闭wifi热点并打开wifi
			closeApTimer.schedule(task, DateUtils.SECOND_IN_MILLIS*5);
		}
	}
	private void cancelCloseApTimer(){
		if(closeApTimer!=null){
			closeApTimer.cancel();
			closeApTimer=null;
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; timer and
	 * AsyncTask threads update the views only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				
				break;
			case UPDATE:
				break;
			case UP_PRO:
				myCircle.setProgress(mProgress);
				break;
			case INIT_ARC_PRO:
				initArcProgressBar();
				break;
			case UP_CUR_PRO_SIZE:
				// Carries the boxed Long built in sendUpdateCurSizeText.
				long currentT = (Long)msg.obj;
				String text = Formatter.formatShortFileSize(context, currentT);
				SpannableString ssText = new SpannableString(text);
				// Splits formatted text such as "1.50 MB" into the number "1.50" and the unit
				// "MB", then draws the number at 1.5x and the unit at 0.5x. Because matches()
				// anchors the number at index 0, its length is also its end index. Text that does
				// not match is shown unstyled.
				Pattern pattern = Pattern
						.compile("([.0-9]+)[^a-z0-9A-Z.]*([a-zA-Z]+)");
				Matcher matcher = pattern.matcher(text);
				if (matcher.matches() && matcher.groupCount() == 2) {
					ssText.setSpan(new RelativeSizeSpan(1.5f), text.indexOf(matcher.group(1)),
							matcher.group(1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					ssText.setSpan(new RelativeSizeSpan(0.5f), text.indexOf(matcher.group(2)), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				}
				mCurrentProSize.setText(ssText);
				break;
			
			// Sent 5 s after the panel opens: if Wi-Fi is still on, it is turned off and the
			// hotspot start is posted again.
			case OPEN_WIFI:
				if (wifiApAdmin.wifiIsOpen()) {
					wifiApAdmin.closeWifi();
					mHandler.post(new Runnable(){
						
						@Override
						public void run() {
							wifiApAdmin.startWifiAp(KeyConstant.SSID+curUserName);
						}
					});
					
				}
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuinbox) {// 接受箱界面
			pageEvent.onEvent("101");
			Intent intent = new Intent(context,ReceiveHistoryActivity2.class);
			startActivity(intent);
			
		} else if (v.getId() == R.id.menurecommendmicrotransmit) {// 推荐界面
			pageEvent.onEvent("201");
			Intent intent = new Intent(context,ShareMicroTransmitActivity.class);
			startActivity(intent);
			
		} else if (v.getId() == R.id.right_icon) {// 右上角齿轮
			// The gear toggles the menu, showing it when it is absent or hidden and dismissing it
			// when it is showing.
			if (pwMyPopWindowShareOut == null) {
				initPopupMenu();
			} else if (pwMyPopWindowShareOut.isShowing()) {
				pwMyPopWindowShareOut.dismiss();
			} else {
				initPopupMenu();
			}
		} else if(v.getId() == R.id.iv_userhead){	// 点击头像
			pageEvent.onEvent("102");
			Intent intent = new Intent(this,DeviceNameHeadActivity.class);
			startActivity(intent);
			
		} else if (v.getId() == R.id.btnSendLayout){ //点击“发送”
			Intent intent = new Intent(context,FindReceiverActivity.class);
			startActivity(intent);
			
		} else if (v.getId() == R.id.btnReceiveLayout){ //点击“接收”
			Intent intent = new Intent(context,ReceiverSelectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);			
		} 
		
		
		else if(v.getId() == R.id.tv_bottomprompt){
			//显示二维码推荐界面
			pageEvent.onEvent("103");
			// Blocks the tap that closed the panel from reopening it; for example, a tap 1000 ms
			// after closing is ignored.
			if (System.currentTimeMillis() - mCloseTime > 1300) {
				showAndHideRecommend(true);
			}
		}
		else if (v.getId() == R.id.iv_ercode_closer) {
			//隐藏二维码推荐界面
			mCloseTime = System.currentTimeMillis();
			showAndHideRecommend(false);
		}
		 
	}
	
	private void setFirstInStatus() {
		SharedPreferences sp = getSharedPreferences("FIRSTIN", 0);
		SharedPreferences.Editor editor = sp.edit();
		// Cleared on every launch of this screen.
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}
	
	/**
	 * 初始化圆形进度条
	 */
	private void initArcProgressBar() {
		// Rounds the stored transfer total up to a multiple of 524288000 bytes, with at least one
		// step. For example, 600,000,000 bytes gives a gauge end of 1,048,576,000 and a target
		// angle of (int)(0.5722×360) = 205.
		isDecrease = false;
		mProgress = 0;
		long curSize = spf.getLong("key_trans_file_total_size", 0);
		totalSize = 524288000L;
		while (true) {
			if (totalSize < curSize) {
				totalSize += 524288000L;
			} else {
				break;
			}
		}
		mEndProSize.setText(Formatter.formatShortFileSize(context, totalSize));
		if (totalSize != 0) {
			final int progress = (int) (((float)curSize / (float)totalSize)*360);
			if (arcTimer != null) {
				arcTimer.cancel();
			}
			final java.util.Timer timer = new java.util.Timer();
			arcTimer = timer;
			// Every 10 ms the angle rises by 5 until it reaches 360, then falls until it is at or
			// below the target. It then snaps to the target, sends the exact size, and cancels
			// itself. The size label follows the angle as curSize×mProgress/progress, so it ends
			// at curSize.
			timer.schedule(new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = UP_PRO;
					if (!isDecrease) {
						if (mProgress < 360) {
							// Takes 72 ticks to reach 360 from 0; the tick that turns down
							// subtracts 5 here and another 5 below.
							mProgress += 5;
						} else if (mProgress >= 360) {
							mProgress -= 5;
							isDecrease = true;
						}
					}
					if (isDecrease) {
						if (mProgress <= progress) {
							Message mmsg = new Message();
							mmsg.what = UP_PRO;
							mProgress = progress;
							mHandler.sendMessage(mmsg);
							sendUpdateCurSizeText(curSize);
							mHandler.sendMessage(msg);
							// The timer cancels itself from inside its own task, ending the thread
							// once the final frame is queued.
							timer.cancel();
							return;
						} else {
							mProgress -= 5;
						}
					}
					long currentText;
					// A zero target angle leaves no ratio to scale by, so this branch multiplies
					// curSize by the angle instead.
					if (progress<=0) {
						
						currentText = (long) ((float)curSize * mProgress);
					}else{
						currentText = (long) (curSize * (((float)mProgress / (float)progress)));
					}
					sendUpdateCurSizeText(currentText);
					mHandler.sendMessage(msg);
				}
			}, 0, 10);
		}
	}
	/**
	 * Hands the size to mHandler so it is formatted and set on the main thread.
	 */
	private void sendUpdateCurSizeText(long currentT){
		Message msg = new Message();
		msg.what = UP_CUR_PRO_SIZE;
		msg.obj = currentT;
		mHandler.sendMessage(msg);
	}

	// 初始化弹出菜单中内容(添加条目，监听器)
	private void initPopupMenu() {
		// The popup view and listeners are built only once; later calls only reconfigure and show
		// the same window.
		if (pwMyPopWindowShareOut == null) {
			// 获取自定义布局文件popup_share_out的视图
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.popup_share_out, null,
					false);
			LinearLayout imgSetting = (LinearLayout) customView.findViewById(R.id.popup_setting);
			LinearLayout imgAbout = (LinearLayout) customView.findViewById(R.id.popup_about);
			imgSetting.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,BaseSettingsActivity.class);
					startActivity(intent);
					pwMyPopWindowShareOut.dismiss();
				}
			});
			imgAbout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AboutMicroTransmitActivity.class);
					startActivity(intent);
					pwMyPopWindowShareOut.dismiss();
				}
			});

			int width = Util.dp2Px(context, 120);
			int height = Util.dp2Px(context, 107);
			// 120×107 dp; passing true as the focusable argument lets the window take key and
			// touch focus.
			pwMyPopWindowShareOut = new PopupWindow(customView, width, height, true);
		}
		// 设置背景
		pwMyPopWindowShareOut.setBackgroundDrawable(new BitmapDrawable());
		// 使其获得焦点
		pwMyPopWindowShareOut.setFocusable(true);

		// 设置允许在外点击消失
		pwMyPopWindowShareOut.setOutsideTouchable(true);

		// 刷新状态
		pwMyPopWindowShareOut.update();

		pwMyPopWindowShareOut.showAsDropDown(rightIconImg, 0, 0);
	}
	
	/**
	 * Showing the panel disables every other control and cancels a pending hotspot close. It
	 * starts the HTTP service on a path chosen by language, then brings up the hotspot if it is
	 * off. Hiding re-enables the controls, restarts the 5-second close timer and stops the HTTP
	 * service.
	 */
	private void showAndHideRecommend(boolean isShow){
		if (isShow) {
			new FadeInAnimation(mRecommendLayout).setDuration(1000).animate();
			mBottomprompt.setEnabled(false);
			mUserImage.setEnabled(false);
			rightIconImg.setEnabled(false);
			mSendBtnLayout.setEnabled(false);
			mReceiveBtnLayout.setEnabled(false);
			mMenuInboxLayout.setEnabled(false);
			mMenuRecommendmicrotransmitLayout.setEnabled(false);
			cancelCloseApTimer();
			transCenter = TransCenter.getInstance();
			transCenter.HttpStart();
			String targetPath;
			if (Util.getLocalLanguage(context)==1) {//中文
				targetPath = spf.getString(KeyConstant.KEY_HTTP_FILE_PATH, 
						KeyConstant.STORAGE_LOCATION_SDCARD+"/httpfiles/");	
			}else{//英文
				targetPath = spf.getString(KeyConstant.KEY_EN_HTTP_FILE_PATH, 
						KeyConstant.STORAGE_LOCATION_SDCARD+"/httpfiles_en/");	
			}
			Log.e("httpfilepath", "targetPath = "+targetPath);
			// The path goes to TransCenter as bytes in the default charset, together with their
			// count.
			byte[] pathBytes = targetPath.getBytes();
			transCenter.HttpSetPath(pathBytes,pathBytes.length);
			if(!wifiApAdmin.isApEnabled(context)){//热点未开启时，关闭WIFI并开启热点
				wifiApAdmin.closeWifi();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						wifiApAdmin.startWifiAp(KeyConstant.SSID+curUserName);
					}
				});
				// Retries the hotspot start in case Wi-Fi was still on when the posted start ran.
				mHandler.sendEmptyMessageDelayed(OPEN_WIFI, 5000);
			}
		}else{
			new FadeOutAnimation(mRecommendLayout).setDuration(1000).animate();
			mBottomprompt.setEnabled(true);
			mUserImage.setEnabled(true);
			rightIconImg.setEnabled(true);
			mSendBtnLayout.setEnabled(true);
			mReceiveBtnLayout.setEnabled(true);
			mMenuInboxLayout.setEnabled(true);
			mMenuRecommendmicrotransmitLayout.setEnabled(true);
			startCloseApTimer();
			if (transCenter!=null) {
				transCenter.HttpStop();	
			}
		}
	}
	/**
	 * Runs the version check off the main thread, because isNeedUpdate may block.
	 */
	class UpdateStatusSyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			//检测是否需要升级
			hasUpdate = downloadOfUtil.isNeedUpdate();
			mHandler.sendEmptyMessage(UPDATE);
			return null;
		}
	}
	/**
	 * Puts Wi-Fi back in the on or off state recorded under "isWifiOpen" in the FIRSTIN
	 * preferences, or off if nothing was recorded.
	 */
	private void BackWifiInitStatus(){
		SharedPreferences sp = getSharedPreferences("FIRSTIN", 0);
 		boolean iswifiOpen = sp.getBoolean("isWifiOpen", false);
 		Util.setWifiEnableState(context, iswifiOpen);
	}
	
}
