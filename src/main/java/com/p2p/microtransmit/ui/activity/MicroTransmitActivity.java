/*
 * Runs the app's home screen: it drives Wi-Fi into client mode, starts the native transfer service
 * with this device's identity, and turns transfer events and accelerometer bumps into dialogs and
 * screen changes. onResume closes any hotspot. It then either starts the service through
 * startJniService or, without a valid connection, turns Wi-Fi off and lets a one-second timer
 * reopen it. TransferData calls update, which repackages each event as a message for mHandler, so
 * dialog and view work runs on the main thread. A bump shows a dialog, requests a shake match 250
 * ms later and arms a three-second timeout that a match callback defuses. An arc animation shows
 * the stored total transfer size against a scale stepped in 500 MiB.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivex.accel.detector.BPBumpDetector;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.service.IAudioPlayerService;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.ui.bitmapprocess.JavaBlurProcess;
import com.p2p.microtransmit.ui.view.MyCircle;
import com.p2p.microtransmit.ui.view.ShakeTipDialog;
import com.p2p.microtransmit.ui.view.WaveView;
import com.p2p.microtransmit.utils.AdSdkUtil;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.IosInviteDialogUtils;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.utils.log.Log;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own ServiceConnection for the audio player service, its own click listener, and an
 * IObserver registered with TransferData from onCreate until onDestroy.
 */
public class MicroTransmitActivity extends BaseActivity implements ServiceConnection, View.OnClickListener, IObserver {
    private RelativeLayout mMainLayout;
    private TextView mCurrentProSize;
    private TextView mEndProSize;
    private MyCircle myCircle;
    private ImageView mUserImage = null;
    /**
     * Arc angle in degrees, 0 to 360. The arc timer thread writes it, and mHandler case 1 reads it
     * when that message is handled, not when it was sent.
     */
    private int mProgress = 1;
    /**
     * Set once the arc animation has passed 360 and is falling back toward the target angle;
     * initArcProgressBar resets it.
     */
    private boolean isDecrease = false;
    private Timer mApWifTimer = null;
    private Timer mArcTimer = null;
    /**
     * Whether Wi-Fi was on when initData ran; onDestroy turns Wi-Fi off only when it was not.
     */
    private boolean isWifiOpen = false;
    private WifiConfiguration mHotConfig;
    private String mCurrentSSID;
    private String mNickName = null;
    private int mHeadIndex = 0;
    private String mLocalMacAddress = null;
    /**
     * True between onStop and the next onResume; the invite callbacks show no dialog while it is
     * set.
     */
    private boolean isActivityStop = false;
    private InviteSameDialogUtils mInviteSameDialogUtils;
    private IosInviteDialogUtils mIosInviteDialogUtils;
    private PopupWindow mShakeTipPopWindow;
    private Bitmap mBlurBitmap;

    private JavaBlurProcess javaBlurProcess;
    private TransferData mTransferData;
    private Context context = null;
    private WifiHotAdmin mWifiHotAdmin;
    private ImageView rightIconImg;
    private WaveView mWaveView;
    private SensorManager sensorManager;
    private ImageView mMusicIcon;
    
    private WifiInfo mCurrentWifiInfo;
    
    private final boolean isShaking = false;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private Vibrator vibrator;
    private boolean mShowed = false;
    /**
     * Scale maximum for the arc, a multiple of 500 MiB set by initArcProgressBar.
     */
    private long totalSize;
    private ShakeTipDialog mShakeDialog = null;
    private BPBumpDetector detector;
    /**
     * Cleared when a bump starts a shake match and set by the match callback or by the timeout.
     * The three-second timer posts "no match" only while it is still false.
     */
    private boolean isShakeCallBack = false;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 come from the arc timer, 3 from onResume, 11 from the Wi-Fi timer,
            // 1001, 1002, 108, 107 and 103 from update, 2000 and 2001 from the tip popup path, and
            // 3001 and 3002 from the shake path.
            switch (msg.what) {
            case 1:
                myCircle.setProgress(mProgress);
                break;
            case 2:
                // Formats the byte count, enlarging the number and shrinking the unit. For "1.5
                // MB" the groups are "1.5" and "MB", giving 1.5x size on 0..3 and 0.5x on 4..6.
                // Because matches() anchors the whole text, group 1 starts at index 0, so its
                // length also serves as its end index. Text that does not fit the pattern is shown
                // without spans.
                long currentT = (Long)msg.obj;
                String text = Formatter.formatShortFileSize(context,currentT);
                SpannableString spannableStr = new SpannableString(text);
                Pattern p = Pattern.compile("([.0-9]+)[^a-z0-9A-Z.]*([a-zA-Z]+)");
                Matcher m = p.matcher(text);
                if (m.matches()) {
                    if (2 == m.groupCount()) {
                        spannableStr.setSpan(new RelativeSizeSpan(1.5f), text.indexOf(m.group(1)), m.group(1).length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(new RelativeSizeSpan(0.5f), text.indexOf(m.group(2)), text.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                mCurrentProSize.setText(spannableStr);
                break;
            case 3:
                initArcProgressBar();
                break;
            case 11:
                // Each Wi-Fi timer tick shuts an active hotspot and asks Wi-Fi to open. Once Wi-Fi
                // reports open, the tick cancels the timer and the retries stop.
                if (mWifiHotAdmin.isApEnabled(context)) {
                    mWifiHotAdmin.closeWifiAp();
                }
                if (!mWifiHotAdmin.wifiIsOpen()) {
                    mWifiHotAdmin.openWifi();
                } else {
                    cancelApWifiTimer();
                }
                break;
            case 1001:
                iosOneInviteInCallBack(msg);
                break;
            case 1002:
                oneToOneMatch(msg);
                break;
            case 108:
                groupUserOpCallBack(msg);
                break;
            case 107:
                userStatusChangeCallBack(msg);
                break;
            case 103:
                groupInviteInCallBack(msg);
                break;
            case 2000:
                showTipPopupWindow();
                break;
            case 2001:
                blurBackgroudTask();
                break;
            case 3001:
                // Shake timeout: marks the shake as answered, drops the timer and the dialog, and
                // tells the user no friend matched.
                isShakeCallBack = true;
                if (null != mShakeTimer) {
                    mShakeTimer.cancel();
                    mShakeTimer = null;
                }
                if (mShakeDialog != null && mShakeDialog.isShowing()) {
                    mShakeDialog.dismiss();
                    mShakeDialog = null;
                }
                Toast.makeText(context, R.string.no_matched_friend, Toast.LENGTH_SHORT).show();
                break;
            case 3002:
                // Arrives 250 ms after a bump. It sends the match request and then starts the
                // three-second timeout.
                mTransferData.transShakeMatch();
                shakingOverTimer();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microtransmit);
        context = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // initView must run before initData, which sets the wave view that initView looks up.
        // initData also creates mWifiHotAdmin, which onResume relies on.
        initView();
        initData();
        initTransFerJni();
        javaBlurProcess = new JavaBlurProcess();
        mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(context);
        mIosInviteDialogUtils = IosInviteDialogUtils.getInstance(context);
        detector = new BPBumpDetector();
        Log.saveLogToFile(context);
        Util.copyAssets(context);
        setFirstInStatus();
    }
    
    @Override
    protected void onResume() {
        // Rebuilds the arc animation half a second after every resume, through message 3 on the
        // main thread.
        mHandler.sendEmptyMessageDelayed(3, 500);
        
        mHotConfig = mWifiHotAdmin.getWifiApConfiguration();
        // Both branches close any running hotspot. The first is taken when the hotspot's SSID does
        // not contain KeyConstants.SSID, and it differs only in its log line.
        if (mWifiHotAdmin.isApEnabled(context) && mHotConfig != null && mHotConfig.SSID != null
                && !mHotConfig.SSID.contains(KeyConstants.SSID)) {
            mWifiHotAdmin.closeWifiAp();
            Log.e("MicroTransmitActivity", "-----onResume--1---");
        } else if (mWifiHotAdmin.isApEnabled(context)) {
            Log.e("MicroTransmitActivity", "-----onResume--2---");
            mWifiHotAdmin.closeWifiAp();
        }
        isActivityStop = false;
        boolean isConnected = mWifiHotAdmin.isConnectedValidWifi();
        Log.e("MicroTransmitActivity", "----onResume-----3 ------isConnected = " + mWifiHotAdmin.isConnectedValidWifi());
        // Without a valid connection, Wi-Fi is torn down and the timer reopens it. With one, the
        // transfer service is started or its status refreshed.
        if (!isConnected) {
            mWifiHotAdmin.disconnectWifi();
            mWifiHotAdmin.closeWifi();
            startApWifiTimer();
        } else {
            startJniService();
        }
        // The sensor listener is registered on every resume and unregistered in onStop, so bumps
        // are detected only between the two.
        initSensorManager();// Shaking
        mShowed = (Boolean)spf.getValue("popshowed", false);
        // The binder arrives asynchronously after onStart, so a resume before onServiceConnected
        // hides the music icon.
        if (service != null) {
            try {
                if (service.isPlaying()) {
                    mMusicIcon.setVisibility(View.VISIBLE);
                } else {
                    mMusicIcon.setVisibility(View.GONE);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            mMusicIcon.setVisibility(View.GONE);
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); 
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2.5 seconds exit. The first shows a toast and records the time.
        // The second stops the transfer thread, shuts any hotspot, restores the hotspot
        // configuration saved in initData and finishes. Presses at 0 s and 2 s exit; at 0 s and 3
        // s the second press shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2500) {
                Toast.makeText(this, R.string.application_exit_tips, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                mTransferData.transThreadStopService();
                if (mWifiHotAdmin.isApEnabled(context)) {
                    mWifiHotAdmin.closeWifiAp();
                }
                
                if (null != mPrevConfig) {
                    mWifiHotAdmin.setWifiApConfiguration(mPrevConfig);
                }
                finish();
            }
            return true;
        } else {
            return (super.onKeyDown(keyCode, event));
        }
    }
    /**
     * Starts at most one timer. The first tick comes after one second and then every second, each
     * posting message 11 until that handler cancels the timer.
     */
    private void startApWifiTimer(){
        if (mApWifTimer == null) {
            mApWifTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(11);
                }
            };
            mApWifTimer.schedule(timerTask,1000,1000);
        }
    }
    
    /**
     * A second call finds no timer and does nothing. It is called from the Wi-Fi tick and from
     * onStop.
     */
    private void cancelApWifiTimer() {
        if (mApWifTimer != null) {
            mApWifTimer.cancel();
            mApWifTimer = null;
        }
    }
    
    @Override
    protected void initView() {
        mMainLayout = (RelativeLayout) findViewById(R.id.microtransmit_mainlayout);
        mUserImage = (ImageView) findViewById(R.id.iv_userimage);
        mUserImage.setOnClickListener(this);
        rightIconImg = (ImageView) findViewById(R.id.microtransmit_right_icon);
        mWaveView = (WaveView) findViewById(R.id.wave_view);
        myCircle = (MyCircle) findViewById(R.id.progress_circle);
        mCurrentProSize = (TextView) findViewById(R.id.tv_current_size);
        mEndProSize = (TextView) findViewById(R.id.tv_end_size);
        mMusicIcon = (ImageView) findViewById(R.id.iv_music);
    }

    @Override
    protected void initData() {
        mWaveView.setProgress(16);

        mWifiHotAdmin = WifiHotAdmin.newInstance(context);
        // The hotspot configuration as found at startup; onKeyDown writes it back on exit when it
        // is not null.
        mPrevConfig = mWifiHotAdmin.getWifiApConfiguration();
        isWifiOpen = mWifiHotAdmin.wifiIsOpen();
    }

    private void initTransFerJni() {
        // Undone in onDestroy; between the two, update receives TransferData events.
        mTransferData = TransferData.getInstance(context);
        mTransferData.registerObserver(this);
    }

    /**
     * Publishes this device's identity to the native transfer service once Wi-Fi has completed
     * association and has a BSSID. A running state of -1 or 1 leads to a full start on a worker
     * thread, and state 1 first stops the running service. Any other state only sets status 1.
     * Without a completed connection, mCurrentSSID is cleared and nothing starts.
     */
    private void startJniService() {
        // The avatar index defaults to 1 and the nickname to empty when neither is stored yet.
        mHeadIndex = spf.getValue("key_user_avatar_index", 1);
        mNickName = spf.getValue("key_user_name", "");
        mLocalMacAddress = mWifiHotAdmin.getLocalMacAddress();
        // An absent MAC becomes the empty string, so the getBytes call on the worker thread has a
        // value.
        if (TextUtils.isEmpty(mLocalMacAddress)) {
            mLocalMacAddress = "";
        }
        Log.i("MicroTransmitActivity", " mac address = " + mLocalMacAddress);
        Log.e("MicroTransmitActivity", "---------1---startJniService------------ ");
        mCurrentWifiInfo = mWifiHotAdmin.getCurrentConnectedWifiInfo();
        if (mCurrentWifiInfo != null && mCurrentWifiInfo.getSupplicantState() == SupplicantState.COMPLETED && mCurrentWifiInfo.getBSSID() != null) {
            mCurrentSSID = mCurrentWifiInfo.getSSID();
            Log.e("MicroTransmitActivity", "---------2---startJniService------------ status = " +mTransferData.getJniRunningState());
            if (mTransferData.getJniRunningState() == -1 || mTransferData.getJniRunningState() == 1) {
                if (mTransferData.getJniRunningState() == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("MicroTransmitActivity", "---------3---stopservice------------ ");
                            // The running service is stopped first, then restarted below with a
                            // freshly read IP, name and avatar.
                            mTransferData.transStopService();
                            String addr = mWifiHotAdmin.getLocalIpAddress();
                            Log.i("MicroTransmitActivity", "-----3------ ip address = " + addr);
                            // Without an IP address the service is not started, and this method
                            // does not retry.
                            if (TextUtils.isEmpty(addr)) {
                                Log.i("MicroTransmitActivity", "-----3------ ip address is null----return----");
                                return;
                            }
                            long udid = 0;
                            long unicastIp[] = new long[2];
                            // transGetUid fills the two-element array from the IP text; only
                            // element 0 is used, as the device id.
                            mTransferData.transGetUid(addr.getBytes(), unicastIp);
                            udid = unicastIp[0];
                            String phoneName = DeviceUtils.getPhoneBrandName();
                            // A device with no brand name advertises the nickname in its place.
                            if (TextUtils.isEmpty(phoneName)) {
                                phoneName = mNickName;
                            }
                            Log.e("MicroTransmitActivity", "---------4---startJniService------------ ");
                            // Name, OS, version and status 1 are all set before transStartService,
                            // in the same order in both branches.
                            mTransferData.transSetName(udid, mNickName.getBytes(), mHeadIndex, phoneName.getBytes(),
                                    mLocalMacAddress.getBytes(), addr.getBytes());
                            mTransferData.transSetOs(DeviceUtils.getOsType());
                            mTransferData.transSetVersion(DeviceUtils.getSystemVersion().getBytes());
                            mTransferData.transSetStatus(1);
                            mTransferData.transStartService();
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String addr = mWifiHotAdmin.getLocalIpAddress();
                            Log.i("MicroTransmitActivity", " ------5----ip address = " + addr);
                            if (TextUtils.isEmpty(addr)) {
                                Log.i("MicroTransmitActivity", "-----5 ----- ip address is null----return----");
                                return;
                            }
                            long udid = 0;
                            long unicastIp[] = new long[2];
                            mTransferData.transGetUid(addr.getBytes(), unicastIp);
                            udid = unicastIp[0];
                            
                            String phoneName = DeviceUtils.getPhoneBrandName();
                            if (TextUtils.isEmpty(phoneName)) {
                                phoneName = mNickName;
                            }
                            Log.e("MicroTransmitActivity", "---------5---startJniService------------ ");
                            mTransferData.transSetName(udid, mNickName.getBytes(), mHeadIndex, phoneName.getBytes(),
                                    mLocalMacAddress.getBytes(), addr.getBytes());
                            mTransferData.transSetOs(DeviceUtils.getOsType());
                            mTransferData.transSetVersion(DeviceUtils.getSystemVersion().getBytes());
                            mTransferData.transSetStatus(1);
                            mTransferData.transStartService();
                        }
                    }).start();
                }
            } else {
                // For other running states the service is left as it is and only marked with
                // status 1.
                mTransferData.transSetStatus(1);
            }
        } else {
            mCurrentSSID = null;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each branch logs an analytics event and opens one screen. The one-to-one branch also
        // stops the transfer thread before leaving.
        if (v.getId() == R.id.iv_history) {
            MobclickAgent.onEvent(context, "113");
            Intent i = new Intent(context, TransmitFileActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.iv_share) {
            MobclickAgent.onEvent(context, "109");
            Intent j = new Intent(context, ShareMicroTransmitActivity.class);
            startActivity(j);
        } else if (v.getId() == R.id.iv_music) {
            MobclickAgent.onEvent(context, "114");
            Intent musicIntent = new Intent(context, AudioPlayerActivity.class);
            startActivity(musicIntent);
        } else if (v.getId() == R.id.iv_onetoone) {
            MobclickAgent.onEvent(context, "112");
            mTransferData.transThreadStopService();
            Intent intent = new Intent(context, OneToOneTransmitActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_manytomany) {
            MobclickAgent.onEvent(context, "111");
            Intent intent = new Intent(context, ConnectionActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.microtransmit_right_icon) {
            MobclickAgent.onEvent(context, "104");
            Intent intentset = new Intent(context, BaseSettingsActivity.class);
            startActivity(intentset);
        }
    }
    /**
     * Snapshots the main layout's drawing cache on the main thread, where view access belongs. It
     * then blurs the snapshot with radius 20 on a worker thread and posts 2000 to show the tip
     * over it.
     */
    private void blurBackgroudTask() {
        mMainLayout.setDrawingCacheEnabled(true);
        mBlurBitmap = Bitmap.createBitmap(mMainLayout.getDrawingCache());
        mMainLayout.destroyDrawingCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blurred result replaces the snapshot before message 2000 is sent, so
                // showTipPopupWindow sees the blurred bitmap.
                mBlurBitmap = javaBlurProcess.blur(mBlurBitmap, 20.0F);
                mHandler.sendEmptyMessage(2000);
            }
        }).start();
    }

    /**
     * Builds the full-screen tip once and reuses it until the close button or the back key
     * dismisses it and clears the field. Writing popshowed makes later resumes load mShowed as
     * true, so userStatusChangeCallBack no longer requests the tip.
     */
    private void showTipPopupWindow() {
        if (mShakeTipPopWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shake_firsttip_popuwindow, null);
            Button close = (Button) v.findViewById(R.id.shake_close_btn);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShakeTipPopWindow.dismiss();
                    mShakeTipPopWindow = null;
                }
            });
            mShakeTipPopWindow = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            // A back press while the focusable popup holds focus reaches this listener, which
            // dismisses the popup and consumes the key.
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mShakeTipPopWindow.dismiss();
                        mShakeTipPopWindow = null;
                        return true;
                    }
                    return false;
                }
            });
        }
        if (mBlurBitmap != null) {
            mShakeTipPopWindow.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
        } else{
            mShakeTipPopWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mShakeTipPopWindow.setFocusable(true);
        mShakeTipPopWindow.setOutsideTouchable(true);
        mShakeTipPopWindow.update();
        mShakeTipPopWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
        spf.setValue("popshowed",true);
    }

    /**
     * Animates the arc from 0 up to 360 degrees and back down to the angle for the stored total
     * transfer size, moving 5 degrees every 10 ms on a timer thread while the size text counts
     * along. The scale is the smallest multiple of 500 MiB that is at least the stored size: 700
     * MiB gives 1000 MiB and a target of 252 degrees.
     */
    private void initArcProgressBar(){
        isDecrease = false;
        mProgress = 0;
        final long curSize = (Long)spf.getValue("key_trans_file_total_size",0l);
        totalSize = 500 * 1024 * 1024;
        // The loop adds 500 MiB while the scale is still below curSize, so a size of exactly 1000
        // MiB stops at 1000 MiB and any size up to 500 MiB keeps 500 MiB.
        while (totalSize < curSize) {
            totalSize += 500 * 1024 * 1024;
        }
        mEndProSize.setText(Formatter.formatShortFileSize(context, totalSize));
        if (totalSize != 0) {
            // The float division keeps the fraction from truncating to 0; the int cast then
            // truncates the angle.
            final int progress = (int) ((curSize / (float) (totalSize)) * 360);
            // A resume during a running animation cancels it, so only one timer drives mProgress.
            if (mArcTimer != null) {
                mArcTimer.cancel();
            }
            final Timer timer = new Timer();
            // The task cancels its own local timer rather than mArcTimer, so it stops itself even
            // after the field is reassigned.
            mArcTimer = timer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    // Climb phase: +5 per tick up to 360, then one step back and a switch to the
                    // descent phase.
                    if (!isDecrease) {
                        if (mProgress < 360) {
                            mProgress += 5;
                        } else if (mProgress >= 360) {
                            mProgress -= 5;
                            isDecrease = true;
                        }
                    }
                    if (isDecrease) {
                        // Descent phase: -5 per tick while above the target. At or below it, the
                        // angle snaps to the target, the exact stored size is shown, the final
                        // angle is posted and the timer stops.
                        if (mProgress > progress) {
                            mProgress -= 5;
                        } else if(mProgress <= progress){
                            Message mmsg = new Message();
                            mmsg.what = 1;
                            mProgress = progress;
                            mHandler.sendMessage(mmsg);
                            sendUpdateCurSizeText(curSize);
                            mHandler.sendMessage(msg);
                            timer.cancel();
                            return;
                        }
                    }
                    long currentText;
                    // The shown size is curSize scaled by mProgress/progress, so it overshoots
                    // curSize while the arc is above the target and lands on curSize at the end.
                    // When the target is 0, as for sizes under 1/360 of 500 MiB, the text is
                    // curSize times the angle, which stays 0 for a stored size of 0.
                    if (progress <= 0) {
                        currentText = (long) ((curSize) * ((float) mProgress));
                    } else {
                        currentText = (long) ((curSize) * ((float) mProgress / progress));
                    }
                    sendUpdateCurSizeText(currentText);
                    mHandler.sendMessage(msg);
                }
            };
            timer.schedule(task, 0,10);
        }
    }

    /**
     * Boxes the count as a Long in msg.obj; mHandler case 2 unboxes it as exactly that type.
     */
    private void sendUpdateCurSizeText(long currentT) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = currentT;
        mHandler.sendMessage(msg);
    }
    
    @Override
    protected void onStart() {
        AdSdkUtil.start(this);
        
        super.onStart();
        // Binds the player service only while no binder is held. service is static, so one binding
        // serves every instance; the instance that binds unbinds at destroy and clears it.
        if (service == null) {
            if (super.bindService(new Intent(this, AudioPlayerService.class), this, BIND_AUTO_CREATE)) {
                mServiceBound = true;
                Log.d("MicroTransmitActivity", " done");
            } else {
                Log.e("MicroTransmitActivity", " failed");
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch that reaches the activity goes to AdSdkUtil before normal handling.
        AdSdkUtil.touch(event);
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onStop() {
        // Stops the Wi-Fi reopen loop, marks the activity as stopped so invite callbacks show no
        // dialogs, and ends bump detection. onResume clears the flag and registers the sensor
        // again.
        cancelApWifiTimer();
        isActivityStop = true;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: stops log saving, drops the TransferData observer, turns Wi-Fi off if
        // it was off at startup, and unbinds the player service only if this instance bound it,
        // clearing the shared static binder.
        Log.stopSaveLogToFile(context);
        mTransferData.removeObserver(this);
        if (!isWifiOpen) {
            mWifiHotAdmin.closeWifi();
        }
        isWifiOpen = false;
        if(mBlurBitmap != null){
            // Dropping the reference lets the blurred bitmap be collected; System.gc only requests
            // a collection.
            mBlurBitmap = null;
            System.gc();
        }
        if (mServiceBound) {
            unbindService(this);
            service = null;
        }
        super.onDestroy();
    }

    private void groupInviteInCallBack(Message msg) {
        // Ignored while stopped. gid arrives as a Long and is read back through its string form,
        // and only positive ids open the invite dialog.
        if (!isActivityStop) {
            long gid = Long.valueOf(msg.obj.toString());
            if (gid > 0) {
                mInviteSameDialogUtils.InviteSameDialogShow(null,context,gid);
            }
        }
    }

    private void groupUserOpCallBack(Message msg) {
        // transGroupCreator writes the group's creator id and a type into the one-element arrays.
        // When the acting user is the creator, a toast appears for any code, and code 6 also
        // closes an open invite dialog.
        TransMsgHandler.Msg_GroupUserOp msg_opinvite = (TransMsgHandler.Msg_GroupUserOp) msg.obj;
        long[] creatorUdid = new long[1];
        int[] type = new int[1];
        mTransferData.transGroupCreator(msg_opinvite.gid, 1,creatorUdid,type);
        if (creatorUdid[0] == msg_opinvite.udid) {
            Toast.makeText(context, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
            if (msg_opinvite.code == 6 && 
                    mInviteSameDialogUtils.getCurrentDialog() != null) {
                mInviteSameDialogUtils.getCurrentDialog().dismiss();
            }
        }
    }

    private void iosOneInviteInCallBack(Message msg) {
        if (!isActivityStop) {
            TransMsgHandler.Msg_ItemHdrIn iosInviteMsg = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
            // The invite's name field carries a decimal number. Only 0 opens the iOS invite
            // dialog, and a non-numeric name opens none.
            int operate;
            try {
                operate = Integer.valueOf(iosInviteMsg.name);
            } catch (NumberFormatException e) {
                return;
            }
            Log.e("MicroTransmitActivity", "operate = " + operate);
            if (operate == 0) {
                mIosInviteDialogUtils.iosInviteDialogShow(null, context, iosInviteMsg.udid);
            }
        }
    }
    
    private void oneToOneMatch(Message msg) {
        // Marks the shake as answered first, so a pending timeout posts no "no match", then closes
        // the shake dialog. A non-zero udid opens a single-peer transfer with that peer. A udid of
        // 0 ends with the dialog closed and no toast.
        isShakeCallBack = true;
        if (null != mShakeTimer) {
            mShakeTimer.cancel();
            mShakeTimer = null;
        }
        if (mShakeDialog != null && mShakeDialog.isShowing()) {
            mShakeDialog.dismiss();
            mShakeDialog = null;
        }
        TransMsgHandler.Msg_Match ioMatchMsg = (TransMsgHandler.Msg_Match) msg.obj;
        if (ioMatchMsg.udid != 0) {
            MobclickAgent.onEvent(context, "116");
            Intent intent = new Intent(context,FileTransferActivity.class);
            intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE, FileTransferActivity.ACTION_TRANSFER_SINGLE);
            intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID, ioMatchMsg.udid);
            startActivity(intent);
        }
    }

    private void userStatusChangeCallBack(Message msg) {
        TransMsgHandler.Msg_UserStatus status_msg = (TransMsgHandler.Msg_UserStatus) msg.obj;
        // Only status 1 counts. The first such event after launch asks for the blurred tip if it
        // was never shown. isFirstInOnline is cleared either way, so later status events never
        // show the tip.
        if (status_msg.status == 1) {
            if (!mShowed && isFirstInOnline) {
                mHandler.sendEmptyMessage(2001);
            }
            isFirstInOnline = false;
        }
    }

    @Override
    public void update(int tag, Object params) {
        if ((tag == 20) && params != null) {
            long gid = (Long)params;
            Message message = new Message();
            message.what = 103;
            message.obj = gid;
            Log.e("MicroTransmitActivity", "group invite in ----gid : " + gid);
            mHandler.sendMessage(message);
        } else if ((tag == 24) && params != null) {
            TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;
            Message message = new Message();
            message.what = 108;
            message.obj = msg;
            Log.e("MicroTransmitActivity", "group user op ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
            mHandler.sendMessage(message);
        } else if ((tag == 11) && params != null) {
            TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) params;
            Message message = new Message();
            message.what = 1001;
            message.obj = msg;
            Log.e("MicroTransmitActivity", "ios invite  ----gid : " + msg.gid + "; udid = " + msg.udid + "; name = " + msg.name + "; type = " + msg.type);
            mHandler.sendMessage(message);
        } else if ((tag == 26) && params != null) {
            TransMsgHandler.Msg_Match msg = (TransMsgHandler.Msg_Match) params;
            Message message = new Message();
            message.what = 1002;
            message.obj = msg;
            Log.e("MicroTransmitActivity", "one to one match  ---- udid = " + msg.udid);
            mHandler.sendMessage(message);
        } else if ((tag == 10) && params != null) {
            TransMsgHandler.Msg_UserStatus msg = (TransMsgHandler.Msg_UserStatus) params;
            Message message = new Message();
            message.what = 107;
            message.obj = msg;
            Log.e("MicroTransmitActivity", "user status ----udid = " + msg.udid + "; status = " + msg.status);
            mHandler.sendMessage(message);
        }
    }
    
    private void setFirstInStatus() {
        // Records in preferences that the app has been opened, on every create.
        spf.setValue("isFirstIn", false);
    }
    
    private void initSensorManager() {
        // Looks up the vibrator used for bump feedback and registers the accelerometer listener at
        // the fastest sampling rate; onStop unregisters it.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
    }
    
    private final List<float[]> mSensorEventList = new ArrayList<float[]>(3);
    /**
     * True until the first "online" status event, which is the only one that can offer the tip.
     */
    private boolean isFirstInOnline = true;
    private WifiConfiguration mPrevConfig;

    /**
     * One-shot three-second timeout for the current shake. It is replaced on each match request
     * and cancelled by a match or by the timeout handler.
     */
    private Timer mShakeTimer;
    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Bumps while the dialog is showing are ignored, so one shake sends one match request.
            // A new bump resets isShakeCallBack, vibrates for 200 ms and shows the dialog, which
            // is created once, non-cancelable and reused. It then posts 3002 after 250 ms.
            if (detector.processEvent(event)) {
                if (mShakeDialog == null || !mShakeDialog.isShowing()) {
                    Log.e("Bump", "-------------------------bump----------------------------");
                    isShakeCallBack = false;
                    vibrator.vibrate(200);
                    if (mShakeDialog == null) {
                        mShakeDialog = new ShakeTipDialog(context);
                        mShakeDialog.setMessage(context.getResources()
                                .getString(R.string.shaking_match_friend));
                        mShakeDialog.show();
                        mShakeDialog.setCancelable(false);
                    } else {
                        mShakeDialog.show();
                    }
                    mHandler.sendEmptyMessageDelayed(3002, 250);
                    MobclickAgent.onEvent(context, "115");
                }
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            
        }
    };
    
    private void shakingOverTimer() {
        mShakeTimer = new Timer();
        mShakeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on a timer thread and only posts 3001; the dialog and toast work happens in
                // mHandler. If a match arrived within the 3 s, isShakeCallBack is true and nothing
                // is posted.
                if (!isShakeCallBack) {
                    Message msg = new Message();
                    msg.what = 3001;
                    mHandler.sendMessage(msg);
                }
            }
        }, 3000);
    }
    
    /*
     * Service connection and Service binder.
     */
    
    private static IAudioPlayerService service = null;
    /**
     * True only in the instance whose bindService succeeded; that instance alone unbinds.
     */
    private boolean mServiceBound;
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the binder in the static field, so a later instance sees it in onStart and skips
        // binding.
        MicroTransmitActivity.service = IAudioPlayerService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the shared binder when the service connection drops; onResume then hides the
        // music icon.
        service = null;
    }

}
