/*
 * Runs the one-to-one transfer screen, where the user picks one of two roles. As sender, the
 * device starts its own Wi-Fi hotspot and registers with TransferData. As receiver, it scans for
 * hotspots every few seconds, shows them as items in a RandomGroupView, and joins the one the user
 * taps. WifiHotManager callbacks and TransferData observer updates reach the UI through mHandler,
 * and timers there retry hotspot start and stop until they take effect. When a peer joins, update
 * posts MSG_USER_IN, and userJoinCallBack opens FileTransferActivity with the peer's udid and
 * finishes this screen. The recommend panel instead starts the hotspot and a local HTTP file
 * service, and stops that service when it closes.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.LocalHttpCenter;
import com.p2p.microtransmit.ui.bitmapprocess.JavaBlurProcess;
import com.p2p.microtransmit.ui.view.HeartCircleView;
import com.p2p.microtransmit.ui.view.RandomGroupView;
import com.p2p.microtransmit.ui.view.RandomItemView;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.RingVibrateUtil;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.utils.log.Log;
import com.p2p.microtransmit.wifihot.WifiHotManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OneToOneTransmitActivity extends BaseActivity implements View.OnClickListener ,IObserver,WifiHotManager.WifiBroadCastOperations
{
    
    private Context mContext = null;
    private static String TAG = "OneToOneTransmitActivity";
    
    private ImageView mConnectorHeadIV = null; //连接者头像
    
    private TextView mConnectorNameTv = null;  //连接者昵称
    
    private ImageView mSendHeaderIv; //发送端头像
    
    private ImageView mReceiveHeaderIv; //接收端头像
    
    private TextView mSendNameTv; //发送端昵称
    
    private TextView mReceiveNameTv; //接收端昵称
    
    private TextView mBottomPromptTv; //传输推荐文字提示
    
    private TextView mScanTopTipTv;//扫描页面顶部文字
    
    private TextView mConnectingTipTv;//连接角色文字提示,如:“正在连接Ta...”
    
    private LinearLayout mSendReceiveLayout;
    
    private LinearLayout mReceiveLayout; //发送端完成后，显示发送文件的布局
    
    private LinearLayout mRecScanWifiLayout;
    
    private RelativeLayout mBottomBtnlayout; //底部布局
    
    private RandomGroupView mRanGroupView; //接收端，扫描后，显示的随机软件热点布局
    
    private HeartCircleView mCircleView;//头像动画波纹效果
    
    private ProgressBar mReceiveCircleProgressbar;//发送端准备接收进度条
    
    private ProgressBar mConnectingCircleBar;//连接发送端环进度条
    
    private RingVibrateUtil mRingVibrateUtil;
    
    /**
     * Keeps the head heartbeat loop running: MSG_SHOW_ANIMATOR restarts the animation only while
     * this is true, so clearing it ends the loop after the current pass.
     */
    private boolean isHeartBeat = true;
    
    private UserInfoVo mUserInfo;
    
    private String mNickName = null;
    
    /**
     * Index into KeyConstants.AVATAR_PHOTOS_ARRAY for this user's avatar, read from preferences in
     * initData with 1 as the default.
     */
    private int mHeadIndex = 1;
    
    /**
     * The three timers are null whenever they are not running, and each start or stop method
     * checks for null first. Calling a start method twice therefore schedules only one task.
     */
    private Timer mOpenAPTimer = null;
    
    private Timer mCloseApTimer = null;
    
    private Timer mScanWifiTimer = null;
    
    private WifiHotManager mWifiHotManager; //wifi热点管理类
    
    private String mCurrentSSID;//点击随机热点的SSID
    
    private RandomItemView mCurrentItemView;
    
    private LocalHttpCenter localHttpCenter; //本地http引擎操控类
    
    private TransferData mTransferData;
    
    private String mLocalMacAddress = null; //本机MAC地址
    
    private boolean isClickSend = false;//点击发送按钮,块作为只接收首个连上的设备标记
    
    /**
     * Set only after a hotspot connection succeeds in disPlayWifiConResult. userJoinCallBack reads
     * it to handle a joining peer in receiver mode.
     */
    private boolean isClickConnect = false;
    
    private RelativeLayout mRecommendContainLayout; //推荐软件图标布局
    
    private List<ScanResult> mScanWifiList; //扫描结果，用来和从广播接收到的进行比对[mScanWifiList<->mDisplayWifiList],決定是否更新显示
    
    private List<ScanResult> mDisplayWifiList; //之前显示出来的SSID，用来和新接收到的广播扫描结果进行比较，确定是否更新显示
    
    private FrameLayout mOneToOneRootView;
    
    private Bitmap mBlurBitmap; //高斯模糊后的bitmap
    
    private ImageView mBackgroundBlurIv;
    
    private JavaBlurProcess javaBlurProcess;
    
    private ImageView mItemAnimIv;//item进入被点击状态时，显示、用来移动的ImageView，层次在最顶层
    
    private RelativeLayout mFindConnectRelLayout; //连接发送端时提示层，显示被点击item的头像，进行顶部居中显示
    
    private ImageView mConnectHotWifiImage; //显示连接热点时提示图标，层次最底层
    
    private TextView mConnectHotWifiNameTv; //显示连接热点用户名，层次在最底层
    
    /**
     * Stays 0 until the window first gains focus. The item animations subtract it to turn screen y
     * positions into positions inside the root FrameLayout.
     */
    private int statusBarHeight;
    
    /**
     * Time when the recommend panel was last closed. The bottom button ignores taps within 1300 ms
     * of it.
     */
    private long mCloseTime;//按返回键关闭推荐布局，到再次打开推荐布局时间间隔
    
    private TextView mRecommendOneTips;
    
    /**
     * Message codes handled by mHandler. Values derived with "+ 1" (202, 102, 602 to 604) only
     * need to differ from the other codes.
     */
    private final int MSG_OPEN_HOTWIFI_BYNAME = 201;
    
    private final int MSG_CLOSE_HOTWIFI = MSG_OPEN_HOTWIFI_BYNAME + 1;
    
    private final int MSG_USER_IN = 101;
    
    private final int MSG_USER_LEAVE = MSG_USER_IN + 1;
    
    private final int MSG_INVALIDATE_CIRCLEVIEW = 555;
    
    private final int MSG_DISMISS_BLUR_IMAGE = 601;
    
    private final int MSG_CONNECT_HID = MSG_DISMISS_BLUR_IMAGE +1;   //点击一个热点等待连接显示
    
    private final int MSG_PAUSE_ANIMATOR =MSG_CONNECT_HID +1;  //返回动画结束，恢复扫描动画
    
    private final int MSG_SHOW_ANIMATOR =MSG_PAUSE_ANIMATOR +1; //继续头像心跳动画
    
    private final int MSG_BLUR_BITMAP = 113; //高斯模糊处理后图象
    
    private final int MSG_BLUR_RECOMMENDBITMAP = 112;
    
    /**
     * 处理回调结果
     */
    private final Handler mHandler = new Handler()
    {
        // Runs on the thread that created the Handler, the main thread for an activity field.
        // Timer tasks, worker threads and TransferData callbacks send messages here so that every
        // view change and hotspot step happens on that thread.
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MSG_OPEN_HOTWIFI_BYNAME:
                    // The open-AP timer sends this message every 2 s. While the hotspot is still
                    // off it asks WifiHotManager to start it again. Once it is on, it registers
                    // this device as the host.
                    if (!mWifiHotManager.isApWifiHotEnable())
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mWifiHotManager.startAWifiHot(KeyConstants.SSID
                                        + mNickName);
                            }
                        });
                    }
                    else
                    {
                        // Stops the polling first so the registration below runs only once per
                        // timer start.
                        closeWifiApTimer();
                        long[] udidArray = new long[2];
                        // transGetUid fills udidArray, and only element 0 is used, as this
                        // device's udid. The fixed string is the address this device reports for
                        // itself while it hosts the hotspot. The receiver path reports the IP it
                        // was actually given instead.
                        mTransferData.transGetUid(
                                "192.168.43.1".getBytes(),
                                udidArray);
                        long udid = udidArray[0];
                        String defaultPhoneBrand = DeviceUtils
                                .getPhoneBrandName();
                        // When the device reports no brand name, the nickname is sent in its place
                        // so transSetName never receives null bytes.
                        if (TextUtils.isEmpty(defaultPhoneBrand))
                        {
                            defaultPhoneBrand = mNickName;
                        }
                        Log.e(TAG, "---------1---MSG_OPEN_HOTWIFI_BYNAME------------ ");
                        mTransferData.transSetName(udid,
                                mNickName.getBytes(), mHeadIndex,
                                defaultPhoneBrand.getBytes(),
                                mLocalMacAddress.getBytes(),
                                "192.168.43.1".getBytes());
                        mTransferData.transSetOs(DeviceUtils.getOsType());
                        mTransferData.transSetVersion(DeviceUtils
                                .getSystemVersion().getBytes());
                        Log.e(TAG, "---------2---MSG_OPEN_HOTWIFI_BYNAME------------ ");
                        // Status 1 is set before transHotStartService here. The receiver path in
                        // disPlayWifiConResult starts its services first and sets the status last.
                        mTransferData
                                .transSetStatus(1);
                        mTransferData.transHotStartService();
                    }
                    break;
                
                case MSG_CLOSE_HOTWIFI:
                    // The close-AP timer repeats this every 3 s until the hotspot reports
                    // disabled. It then cancels itself, so the close request is retried until it
                    // takes effect.
                    if (mWifiHotManager.isApWifiHotEnable())
                    {
                        Log.e(TAG, "-----------MSG_CLOSE_HOTWIFI--------------");
                        mWifiHotManager.closeAWifiHot();
                    }
                    else
                    {
                        cancelCloseApTimer();
                    }
                    break;
                
                case MSG_USER_IN:
                    userJoinCallBack(msg);
                    break;
                
                case MSG_USER_LEAVE:
                    userLeaveCallBack(msg);
                    break;
                
                case MSG_INVALIDATE_CIRCLEVIEW:
                    mCircleView.invalidate();
                    break;
                
                //是否有模糊后的数据
                case MSG_BLUR_RECOMMENDBITMAP:
                    // The blurred snapshot is applied only while mBlurBitmap is still set. If
                    // btn_close cleared it before the worker thread finished, the result is
                    // dropped and the closed panel gets no background.
                    if(null != mBlurBitmap)
                    {
                        mBlurBitmap = (Bitmap) msg.obj;
                        mRecommendContainLayout.setBackgroundDrawable(new BitmapDrawable(mBlurBitmap));
                    }
                    break;
                    
                //显示模糊后的背景
                case MSG_BLUR_BITMAP:
                    // blurBackgroudTask stores the blurred bitmap in mBlurBitmap before sending
                    // this message. The image is then darkened by 80 on each colour channel so the
                    // overlay above it stands out.
                    if(null != mBlurBitmap)
                    {
                        mBackgroundBlurIv.setImageBitmap(mBlurBitmap);
                        changeImageViewLight(mBackgroundBlurIv,-80);
                    }
                    break;
                    
                
                // Sent when the tapped item's copy has flown to the avatar position. The copy is
                // hidden and the connecting layer is shown. Item clicks and the left title icon
                // are locked so no second hotspot can be chosen while this one connects.
                case MSG_CONNECT_HID: 
                    mItemAnimIv.clearAnimation();
                    mItemAnimIv.setVisibility(View.GONE);
                    mFindConnectRelLayout.setVisibility(View.VISIBLE);
                    mRanGroupView.setItemClickable(false);
                    leftIconImg.setClickable(false);
                    mConnectingCircleBar.setVisibility(View.VISIBLE);
                    mConnectingTipTv.setVisibility(View.VISIBLE);
                    break;
                    
                // Sent when the blur overlay's fade-out ends in disConnectHotWifi. The bitmap
                // reference is dropped and the ImageView is emptied and hidden, so the large
                // bitmap can be collected.
                case MSG_DISMISS_BLUR_IMAGE:
                    if(null !=mBlurBitmap)
                    {
                        mBlurBitmap = null;
                        System.gc();
                    }
                    mBackgroundBlurIv.setBackgroundDrawable(null);
                    mBackgroundBlurIv.setImageDrawable(null);
                    mBackgroundBlurIv.setVisibility(View.GONE);
                    break;
                    
                // Sent when the return flight in disConnectHotWifi ends. The moving copy is hidden
                // and the scanning heartbeat and ripple view come back.
                case MSG_PAUSE_ANIMATOR:
                    mItemAnimIv.clearAnimation();
                    mItemAnimIv.setVisibility(View.GONE);
                    showHeadHeartBeatAnimation();  
                    mCircleView.setVisibility(View.VISIBLE);
                    break;
                    
                case MSG_SHOW_ANIMATOR:
                    // Each heartbeat pass queues this message 2200 ms after it ends, which forms
                    // the loop. onStop and onItemClick clear isHeartBeat, and the loop then stops
                    // here.
                    if(isHeartBeat)
                    {
                        showHeadHeartBeatAnimation();  
                    }
                    
                    break;
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView must run before initData, because initData writes to mRecommendOneTips. Both
        // must run before any callback can reach the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onetoone_transmit);
        mContext = this;
        initTitle(R.string.title_onetoone_transmit,
                0, -1);
        initView();
        initData();
        mRingVibrateUtil = RingVibrateUtil.getInstance(mContext);
        javaBlurProcess = new JavaBlurProcess();
        mWifiHotManager = WifiHotManager.getInstance(mContext,
                OneToOneTransmitActivity.this);
        mTransferData = TransferData.getInstance(mContext);
        // From here TransferData can call update. Peer join and leave events arrive there and are
        // posted to mHandler. onDestroy removes the observer again.
        mTransferData.registerObserver(OneToOneTransmitActivity.this);
        mLocalMacAddress = mWifiHotManager.getLocalMacAddress();
        // An empty string stands in for a missing MAC so the later getBytes calls in both
        // registration paths never hit null.
        if (TextUtils.isEmpty(mLocalMacAddress))
        {
            mLocalMacAddress = "";
        }
        Log.e(TAG, "----2--- macaddress = " + mLocalMacAddress);
        boolean isCreateSuccess = Util.creatFolder();
        // Without the storage folder, nothing can be received. The screen shows a toast and closes
        // itself.
        if (!isCreateSuccess)
        {
            Toast.makeText(mContext, R.string.no_sdcard_tip, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
        // The "is_onetoone" preference is true while this screen exists and is set back to false
        // in onDestroy.
        spf.setValue("is_onetoone", true);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        boolean result;
        // The back key closes whichever layer is on top, in this order: the recommend panel
        // (treated like a tap on btn_close), then the connecting layer (cancelled through
        // disConnectHotWifi). Only when neither is showing does it finish the activity. It always
        // consumes the back event.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mRecommendContainLayout.getVisibility() == View.VISIBLE)
            {
                onClick(findViewById(R.id.btn_close));
            }
            else if (mFindConnectRelLayout.getVisibility() == View.VISIBLE)
            {
                disConnectHotWifi();
            }
            else
            {
                finish();
            }
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Restores the ripple and heartbeat loop stopped in onStop while scanning without a
        // pending connection.
        if (mRecScanWifiLayout.getVisibility() == View.VISIBLE && mCurrentSSID == null)
        {
            mConnectorHeadIV.clearAnimation();
            mHandler.removeMessages(MSG_SHOW_ANIMATOR);
            mCircleView.setVisibility(View.VISIBLE);
            showHeadHeartBeatAnimation();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop()
    {
        // Clearing the flag keeps a MSG_SHOW_ANIMATOR still in the queue from restarting the
        // heartbeat while the screen is hidden. onRestart starts it again when scanning is still
        // on screen.
        isHeartBeat = false;
        mCircleView.setVisibility(View.GONE);
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        // Teardown detaches from TransferData, cancels the open-AP and scan timers, and
        // unregisters all three WifiHotManager broadcasts. The close-AP timer is not cancelled
        // here.
        mTransferData.removeObserver(OneToOneTransmitActivity.this);
        closeWifiApTimer();
        stopScanWifi();
        mScanWifiList.clear();
        mDisplayWifiList.clear();
        isClickSend = false;
        isClickConnect = false;
        mWifiHotManager.unRegisterWifiScanBroadCast();
        mWifiHotManager.unRegisterWifiStateBroadCast();
        mWifiHotManager.unRegisterWifiConnectBroadCast();
        mItemAnimIv.clearAnimation();
        spf.setValue("is_onetoone", false);
        super.onDestroy();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The height is measured only when focus is gained, after the window is laid out. A tap
        // that happens before that uses 0 in the animation offsets.
        if (hasFocus)
        {
            statusBarHeight = getStatusBarHeight();
        }
    }
    
    private int getStatusBarHeight()
    {
        // 56 px is the fallback when any reflection step fails. The try block reads the int id of
        // status_bar_height from the platform's internal dimen class and converts it to pixels
        // with the activity's resources.
        int height = 56;
        try
        {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            String fieldName = "status_bar_height";
            Field field = c.getField(fieldName);
            int heightId = Integer.parseInt(field.get(o).toString());
            height = this.getResources().getDimensionPixelSize(heightId);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return height;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            // Sender role. isClickSend marks this device as the one whose hotspot peers join. Both
            // avatars are disabled so a role can be chosen only once. The receiver side shows a
            // placeholder and a progress ring until userJoinCallBack fills in the peer.
            case R.id.send_header_iv:
                MobclickAgent.onEvent(mContext, "5000");
                isClickSend = true;
                mSendHeaderIv.setEnabled(false);
                mReceiveHeaderIv.setEnabled(false);
                mSendHeaderIv
                        .setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[mHeadIndex]);
                mSendNameTv.setText(mNickName);
                mSendNameTv.setBackgroundResource(R.drawable.bg_sendname_blue);
                mReceiveHeaderIv
                        .setImageResource(R.drawable.portrait_receiver_default);
                mReceiveNameTv.setText(R.string.waiting_to_be_connect);
                mReceiveCircleProgressbar.setVisibility(View.VISIBLE);
                Log.e(TAG, "---------1---send_header_iv------------ ");
                // A start is requested only when the hotspot is off. openWifiApTimer then polls
                // every 2 s, and MSG_OPEN_HOTWIFI_BYNAME both retries the start and registers the
                // host once the hotspot is up.
                if (!mWifiHotManager.isApWifiHotEnable())
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mWifiHotManager.startAWifiHot(KeyConstants.SSID
                                    + mNickName);
                        }
                    });
                }
                Log.e(TAG, "---------2---send_header_iv------------ ");
                openWifiApTimer();
                break;
                
            // Receiver role. The screen switches to the scanning layout with the heartbeat avatar.
            // Any hotspot of this device is closed and any Wi-Fi link dropped. The lists start
            // empty, so the first scan result fills the view from scratch.
            case R.id.receive_header_iv:
                MobclickAgent.onEvent(mContext, "5001");
                mConnectorHeadIV
                        .setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[mHeadIndex]);
                mConnectorNameTv.setText(mNickName);
                mBottomBtnlayout.setVisibility(View.INVISIBLE);
                mCircleView.setVisibility(View.VISIBLE);
                showHeadHeartBeatAnimation();  
                mSendReceiveLayout.setVisibility(View.GONE);
                mRecScanWifiLayout.setVisibility(View.VISIBLE);
                mRanGroupView.setVisibility(View.VISIBLE);
                if (mWifiHotManager.isApWifiHotEnable())
                {
                    mWifiHotManager.closeAWifiHot();
                }
                mWifiHotManager.disconnectWifi();
                mScanWifiList = new ArrayList<ScanResult>();
                mDisplayWifiList = new ArrayList<ScanResult>();
                startScanWifi();
                break;
            
            case R.id.transmit_recommend_tiplayout:
                // Guard against reopening right after a close. A tap 1000 ms after btn_close is
                // ignored, and a tap 1500 ms after it opens the panel.
                if ((System.currentTimeMillis() - mCloseTime) > 1300)
                {
                    MobclickAgent.onEvent(mContext, "5002");
                    // The root view's drawing cache is copied into mBlurBitmap. The worker thread
                    // blurs a further copy with radius 20, and MSG_BLUR_RECOMMENDBITMAP applies it
                    // as the panel background.
                    mOneToOneRootView.setDrawingCacheEnabled(true); 
                    mBlurBitmap = Bitmap.createBitmap(mOneToOneRootView.getDrawingCache());
                    final Bitmap recommendSource = mBlurBitmap;
                    mOneToOneRootView.destroyDrawingCache(); 

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Bitmap blurred = javaBlurProcess.blur(Bitmap.createBitmap(recommendSource), 20);
                            mHandler.obtainMessage(MSG_BLUR_RECOMMENDBITMAP, blurred).sendToTarget();
                        }
                    }).start();
                    showAndHideRecommend(true);
                    // The hotspot is started when it is off, or when Wi-Fi client mode reports
                    // open. The poll timer then registers the host, and the local HTTP service
                    // starts serving files at once.
                    if(!mWifiHotManager.isApWifiHotEnable()||mWifiHotManager.wifiIsOpen())
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mWifiHotManager.startAWifiHot(KeyConstants.SSID
                                        + mNickName);
                            }
                        });
                    }
                    openWifiApTimer();
                    startHttpService();
                }
                break;
            
            case R.id.btn_close:
                // The close time is recorded for the 1300 ms guard on the bottom button, and the
                // snapshot and HTTP service are released.
                mCloseTime = System.currentTimeMillis();
                showAndHideRecommend(false);
                if(null!=mBlurBitmap)
                {
                    mBlurBitmap = null;
                    System.gc();
                }
                mRecommendContainLayout.setBackgroundDrawable(null);
                stopHttpService();
                // In sender mode the hotspot stays up for the pending peer. Otherwise host polling
                // stops and the close-AP timer retries turning the hotspot off until it is down.
                if (!isClickSend)
                {
                    closeWifiApTimer();
                    startCloseApTimer();
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    protected void initView()
    {
        mSendHeaderIv = (ImageView) findViewById(R.id.send_header_iv);
        mSendHeaderIv.setOnClickListener(this);
        mReceiveHeaderIv = (ImageView) findViewById(R.id.receive_header_iv);
        mReceiveHeaderIv.setOnClickListener(this);
        mSendNameTv = (TextView) findViewById(R.id.send_name_tv);
        mReceiveNameTv = (TextView) findViewById(R.id.receive_name_tv);
        mBottomPromptTv = (TextView) findViewById(R.id.transmit_recommend_tip_tv);
        mRecommendContainLayout = (RelativeLayout) findViewById(R.id.recommend_contain_layout);
        mBottomBtnlayout = (RelativeLayout) findViewById(R.id.transmit_recommend_tiplayout);
        mBottomBtnlayout.setOnClickListener(this);
        mSendReceiveLayout = (LinearLayout) findViewById(R.id.send_receive_layout);
        mReceiveLayout = (LinearLayout) findViewById(R.id.receive_layout);
        mReceiveCircleProgressbar = (ProgressBar) findViewById(R.id.bg_receive_circle_progressbar);
        // The progress ring, scanning layout, hotspot group, ripple view and connecting layer
        // start hidden. The click handlers and callbacks reveal them as the user moves between
        // steps.
        mReceiveCircleProgressbar.setVisibility(View.GONE);
        mRecScanWifiLayout = (LinearLayout) findViewById(R.id.receive_scanwifi_layout);
        mRecScanWifiLayout.setVisibility(View.GONE);
        mConnectorHeadIV = (ImageView) findViewById(R.id.connector_head_iv);
        mConnectorNameTv = (TextView) findViewById(R.id.connector_name_tv);
        mRanGroupView = (RandomGroupView) findViewById(R.id.connector_random_gv);
        mRanGroupView.setVisibility(View.GONE);
        mCircleView = (HeartCircleView) findViewById(R.id.connector_circleview);
        mCircleView.setVisibility(View.GONE);
        mScanTopTipTv = (TextView) findViewById(R.id.scan_top_tip_tv);
        mOneToOneRootView = (FrameLayout) findViewById(R.id.onetoone_microtransmit_activity);
        mBackgroundBlurIv = (ImageView) findViewById(R.id.item_anim_bg_iv);
        mItemAnimIv = (ImageView) findViewById(R.id.item_anim_iv);
        mFindConnectRelLayout = (RelativeLayout) findViewById(R.id.find_connectsender_rellayout);
        mConnectingCircleBar = (ProgressBar) findViewById(R.id.connecthot_circle_progressbar);
        mConnectHotWifiImage = (ImageView) findViewById(R.id.connected_hotimage);
        mConnectHotWifiNameTv = (TextView) findViewById(R.id.find_connect_hotwifiname_tv);
        mConnectingTipTv = (TextView) findViewById(R.id.find_connecting_tip_tv);
        mFindConnectRelLayout.setVisibility(View.INVISIBLE);
        mRecommendOneTips = (TextView) findViewById(R.id.recommend_wifi_ap_name);
        setTouchView(findViewById(R.id.mainlayout));
    }
    
    @Override
    protected void initData()
    {
        // Avatar index and nickname come from preferences. The recommend hint shows
        // KeyConstants.SSID plus the nickname, the same name the hotspot is started with.
        mHeadIndex = spf.getValue("key_user_avatar_index", 1);
        mNickName = spf.getValue("key_user_name", "");
        mRecommendOneTips.setText(KeyConstants.SSID + mNickName); //与随机点击热点接收端保持一致
        mScanWifiList = new ArrayList<ScanResult>();
        mDisplayWifiList = new ArrayList<ScanResult>();
    }
    
    private void showHeadHeartBeatAnimation()
    {
        // Setting the flag here lets any path that calls this method, including onRestart and
        // MSG_PAUSE_ANIMATOR, restart the loop that onStop or onItemClick ended.
        isHeartBeat = true;
        mConnectorHeadIV.clearAnimation();
        mConnectorHeadIV.setVisibility(View.VISIBLE);
        Animation scaleanimation = AnimationUtils.loadAnimation(mContext,
                R.anim.anim_bigheader_scale);
        mConnectorHeadIV.startAnimation(scaleanimation);
        scaleanimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }
            
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            // At the end of one pulse the ripple view is switched to scanning. MSG_SHOW_ANIMATOR
            // is queued for 2200 ms later to start the next pulse, if isHeartBeat still allows it.
            public void onAnimationEnd(Animation animation)
            {
                mCircleView.setScaning(true);
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATOR, 2200);
            }
        });
    }
    
    private void startScanWifi()
    {
        // A scan is first requested 201 ms after the start and then every 3000 ms on a daemon
        // timer thread. Results arrive through disPlayWifiScanResult.
        if (mScanWifiTimer == null)
        {
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    mWifiHotManager.scanWifiHot();
                }
            };
            mScanWifiTimer = new Timer(true);
            mScanWifiTimer.schedule(task,
                    201L,
                    3000L);
        }
    }
    
    private void stopScanWifi()
    {
        if (mScanWifiTimer != null)
        {
            mScanWifiTimer.cancel();
            mScanWifiTimer = null;
        }
    }
    //给被点击的item添加动画之前，先对其模糊处理
    private void blurBackgroudTask()
    {
        // The screen is snapshotted on the main thread before the tapped item starts moving. The
        // blur with radius 20 runs on a worker thread and replaces mBlurBitmap with its result.
        // MSG_BLUR_BITMAP then shows it under the animation.
        mOneToOneRootView.setDrawingCacheEnabled(true);
        mBlurBitmap = Bitmap.createBitmap(mOneToOneRootView.getDrawingCache());
        mOneToOneRootView.destroyDrawingCache();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mBlurBitmap = javaBlurProcess.blur(mBlurBitmap, 20);
                mHandler.sendEmptyMessage(MSG_BLUR_BITMAP);
            }
        }).start();
    }
    
    /**取消至selector状态
     * 
     */
    public void disConnectHotWifi()
    {
        // Clearing mCurrentSSID is what lets a late successful connection be dropped:
        // disPlayWifiConResult disconnects when it sees null. Scanning restarts, and items and the
        // left title icon become clickable again.
        isClickConnect = false;
        mCurrentSSID = null;
        startScanWifi();
        mFindConnectRelLayout.setVisibility(View.GONE);
        mConnectHotWifiImage.setImageResource(R.drawable.portrait_send_default);
        mRanGroupView.setItemClickable(true);
        leftIconImg.setClickable(true);
        // The reverse flight starts at the avatar slot and ends at the item's original place. The
        // start offset is the avatar centre minus the copy's centre. With the avatar at screen x
        // 300 and width 60, and the copy's left at 100 and width 40, x starts at 300 - 100 + 30 -
        // 20 = 210 and moves to 0.
        int[] location = new int[2];
        mConnectHotWifiImage.getLocationOnScreen(location);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(true);
        // The copy shrinks from 2.75 times back to normal size around its own centre. Running
        // together with the 500 ms move, this undoes the forward animation in onItemClick.
        ScaleAnimation scaleAnim = new ScaleAnimation(2.75f, 1.0f, 2.75f,1.0f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 
                0.5f);
        scaleAnim.setDuration(500);
        animSet.addAnimation(scaleAnim);

        TranslateAnimation transAnim = new TranslateAnimation(
                location[0]-mItemAnimIv.getLeft()+mConnectHotWifiImage.getWidth()/2-mItemAnimIv.getWidth()/2, 0,
                location[1]-statusBarHeight-mItemAnimIv.getTop()+mConnectHotWifiImage.getWidth()/2-mItemAnimIv.getHeight()/2, 0);
        transAnim.setDuration(500);
        transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addAnimation(transAnim);
        
        mItemAnimIv.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHandler.sendEmptyMessage(MSG_PAUSE_ANIMATOR);
            }
        });
        // The blur overlay fades out over the same 500 ms. Its end sends MSG_DISMISS_BLUR_IMAGE to
        // free the bitmap, and the move's end sends MSG_PAUSE_ANIMATOR to resume the heartbeat.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f,0.0f);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mHandler.sendEmptyMessage(MSG_DISMISS_BLUR_IMAGE);
            }
        });
        mBackgroundBlurIv.startAnimation(alphaAnim);
        
    }
    
    /**控制推荐图标及底部按钮切换是否可点击
     * 
     * @param show
     */
    private void showAndHideRecommend(boolean show)
    {
        // Opening fades the panel in over 1500 ms and disables the bottom text, both avatars and
        // the left title icon, so neither role can be chosen behind it. Closing hides the panel at
        // once and enables the same views again.
        if (show)
        {
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
            alphaAnim.setDuration(1500);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            mRecommendContainLayout.setVisibility(View.VISIBLE);
            mRecommendContainLayout.startAnimation(alphaAnim);
            mBottomPromptTv.setEnabled(false);
            mSendHeaderIv.setEnabled(false);
            mReceiveHeaderIv.setEnabled(false);
            leftIconImg.setEnabled(false);
        }
        else
        {
            mRecommendContainLayout.setVisibility(View.GONE);
            mBottomPromptTv.setEnabled(true);
            mSendHeaderIv.setEnabled(true);
            mReceiveHeaderIv.setEnabled(true);
            leftIconImg.setEnabled(true);
        }
    }
    
    @Override
    public void disPlayWifiScanResult(List<ScanResult> wifiList)
    {
        // Listening for scan broadcasts stops before the list is merged into the hotspot view.
        mWifiHotManager.unRegisterWifiScanBroadCast();
        refreshRanGroupView(wifiList);
    }
    
    private void refreshRanGroupView(List<ScanResult> results)
    {
        // An empty scan leaves the current items and the top hint unchanged.
        if (results.size() == 0)
        {
            return;
        }
        else
        {
            Log.e("refreshRanGroupView", "---------the results is not null--------- ");
            mScanTopTipTv.setText(R.string.wifihot_click_tip);
            // mDisplayWifiList keeps the same order as the children of mRanGroupView, so index i
            // in the list and child i describe the same hotspot. Both branches below add, remove
            // and replace in step to keep that true.
            mScanWifiList.clear();
            mScanWifiList.addAll(results);
            // First result. Every hotspot becomes an item, with a scale-in animation.
            if (mDisplayWifiList.size() == 0)
            {
                mDisplayWifiList.addAll(mScanWifiList);
                for (int i = 0; i < mScanWifiList.size(); i++)
                {
                    RandomItemView imagechild = new RandomItemView(mContext);
                    imagechild.setScanResult(mScanWifiList.get(i));
                    // The shown name is the SSID after its first underscore: "abc_Tom" shows
                    // "Tom". With no underscore, indexOf gives -1, the substring starts at 0, and
                    // the whole SSID is shown.
                    String ssidName = mScanWifiList.get(i).SSID.substring(mScanWifiList
                            .get(i).SSID.indexOf("_") + 1);
                    imagechild.setHotWifiName(ssidName);
                    mRanGroupView.addView(imagechild, i);
                    Animation scaleanimation = AnimationUtils.loadAnimation(mContext,
                            R.anim.anim_header_scale);
                    imagechild.startAnimation(scaleanimation);
                    Log.e(TAG, "---------refreshRanGroupView  1------");
                }
            }
            else
            {/*先比较，若旧的扫描结果中BSSID已经不存在了，删除相应的view。再与新扫描结果进行对比，若新的中有而旧的中没有的BSSID，则增加相应view,并显示刷新动画
                若新的和旧的中有BSSID相同，则刷新mRandomView对应的数据*/
                for (int j = 0; j < mDisplayWifiList.size(); j++)
                {
                    String cbssid = mDisplayWifiList.get(j).BSSID;
                    boolean isExist = false;
                    for (int k = 0; k < mScanWifiList.size(); k++)
                    {
                        if (mScanWifiList.get(k) != null
                                && mScanWifiList.get(k).BSSID
                                        .equalsIgnoreCase(cbssid))
                        {
                            isExist = true;
                            break;
                        }
                    }
                    // A shown hotspot whose BSSID is missing from the new scan is removed from
                    // both the view and the list. The j-- makes the next pass look again at the
                    // entry that moved into slot j. Example: shown [A,B,C], scanned [A,C,D]. B
                    // goes, C moves to index 1, and j comes back to 1.
                    if (!isExist)
                    {
                        mRanGroupView.removeViewAt(j);
                        mDisplayWifiList.remove(j);
                        j--;
                    }
                }
                Log.e(TAG, "---------refreshRanGroupView  2------");
                // Second pass, matching by BSSID without regard to case. A hotspot already shown
                // gets its ScanResult swapped in place, keeping its slot. A new one is appended to
                // both the list and the view. In the example, A and C are refreshed and D is
                // added, giving [A,C,D].
                for (int i = 0; i < mScanWifiList.size(); i++)
                {
                    String bssid = mScanWifiList.get(i).BSSID;
                    boolean beReplace = false;
                    for (int j = 0; j < mDisplayWifiList.size(); j++)
                    {
                        ScanResult scanResult = mDisplayWifiList.get(j);
                        if (scanResult.BSSID.equalsIgnoreCase(bssid))
                        {
                            mDisplayWifiList.set(j, mScanWifiList.get(i));
                            ((RandomItemView) (mRanGroupView.getChildAt(j)))
                                    .setScanResult(mScanWifiList.get(i));
                            beReplace = true;
                            break;
                        }
                    }
                    Log.e(TAG, "---------refreshRanGroupView  3------");
                    if (!beReplace)
                    {
                        mDisplayWifiList.add(mScanWifiList.get(i));
                        RandomItemView imagechild = new RandomItemView(
                                mContext);
                        imagechild.setScanResult(mScanWifiList.get(i));
                        String ssidName = mScanWifiList.get(i).SSID
                                .substring(mScanWifiList.get(i).SSID
                                        .indexOf("_") + 1);
                        imagechild.setHotWifiName(ssidName);
                        mRanGroupView.addView(imagechild);
                        Animation scaleanimation = AnimationUtils
                                .loadAnimation(mContext,
                                        R.anim.anim_header_scale);
                        imagechild.startAnimation(scaleanimation);
                    }
                }
                Log.e(TAG, "---------refreshRanGroupView  4------");
            }
            for(int i=0;i<mScanWifiList.size();i++)
            {
                Log.e(TAG, " ----scan----SSID = "+mScanWifiList.get(i).SSID+"; BSSID = "+mScanWifiList.get(i).BSSID);
            }
            for(int j=0;j<mDisplayWifiList.size();j++)
            {
                Log.e(TAG, "---display---SSID = "+mDisplayWifiList.get(j).SSID+"; BSSID = "+mDisplayWifiList.get(j).BSSID);
            }
            // The click listener is attached again after every non-empty refresh, covering items
            // added in this pass.
            mRanGroupView.setOnItemClickListener(mRandItemClickListrner);
        }
    }
    
    /**热点item被点击时，连接该热点并显示头像移动动画
     */
    private final RandomGroupView.OnItemClickListener mRandItemClickListrner = new RandomGroupView.OnItemClickListener()
    {
        // The scan timer is stopped first, so the item list cannot change under the tapped item
        // while it connects. The tapped SSID is recorded even when the item is already selected,
        // and only an unselected item starts a connection.
        @Override
        public void onItemClick(View v, int index)
        {
            MobclickAgent.onEvent(mContext, "5003");
            Log.e(TAG, "------mRanGroupView ----onItemClick--");
            stopScanWifi();
            mCurrentItemView = (RandomItemView) mRanGroupView.getChildAt(index);
            mCurrentSSID = mCurrentItemView.getScanResult().SSID;
            if (!mCurrentItemView.isSelected())
            {
                // connectToHotpot runs on a worker thread with the shared password and the latest
                // scan list. The result comes back through disPlayWifiConResult.
                final String ssid = mCurrentSSID;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWifiHotManager.connectToHotpot(ssid,
                                mScanWifiList, KeyConstants.PASSWORD);
                    }
                }).start();
                blurBackgroudTask();
                // The heartbeat loop ends and the ripple hides while the connection is shown. The
                // blurred background fades in over 500 ms.
                isHeartBeat= false;
                mCircleView.setVisibility(View.GONE);
                final AlphaAnimation alphaAnim = new AlphaAnimation(0.0f,1.0f);
                alphaAnim.setDuration(500);
                alphaAnim.setFillAfter(true);
                alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                mBackgroundBlurIv.setVisibility(View.VISIBLE);
                mBackgroundBlurIv.startAnimation(alphaAnim);
                
                // mItemAnimIv is placed exactly over the tapped icon. Its screen y minus
                // statusBarHeight gives the top margin in the root layout, and it shows a bitmap
                // copy of the icon, so the copy can fly while the real item stays in place.
                View iconView = v.findViewById(R.id.hotwifi_head_iv);
                int[] location = new int[2];
                iconView.getLocationOnScreen(location);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
                params.setMargins(location[0], location[1] - statusBarHeight, 0, 0);
                mItemAnimIv.layout(location[0], location[1]-statusBarHeight,
                        location[0]+iconView.getWidth(), location[1]-statusBarHeight+iconView.getHeight());
                mItemAnimIv.setLayoutParams(params);
                iconView.setDrawingCacheEnabled(true); 
                Bitmap bm = Bitmap.createBitmap(iconView.getDrawingCache());
                mItemAnimIv.setImageBitmap(bm);
                
                iconView.destroyDrawingCache();
                
                mConnectHotWifiNameTv.setText(mCurrentItemView.getHotWifiName());
                mConnectHotWifiImage.setImageResource(R.drawable.portrait_send_default);
                // The copy grows to 2.75 times around its centre and moves so its centre lands on
                // mConnectHotWifiImage's centre, both over 500 ms. fillAfter keeps it there until
                // MSG_CONNECT_HID hides it and shows the connecting layer.
                AnimationSet animSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 2.75f,1.0f, 
                        2.75f, Animation.RELATIVE_TO_SELF, 0.5f, 
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(500);
                animSet.addAnimation(scaleAnim);

                int[] avatarLocation = new int[2];
                mConnectHotWifiImage.getLocationOnScreen(avatarLocation);
                TranslateAnimation transAnim = new TranslateAnimation(0, avatarLocation[0]-location[0]-mItemAnimIv.getWidth()/2+mConnectHotWifiImage.getWidth()/2,
                        0, avatarLocation[1]-location[1]-mItemAnimIv.getHeight()/2+mConnectHotWifiImage.getWidth()/2);
                transAnim.setDuration(500);
                transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.addAnimation(transAnim);
                animSet.setFillAfter(true);
                mItemAnimIv.setVisibility(View.VISIBLE);
                mItemAnimIv.startAnimation(animSet);

                animSet.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {}
                    
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {}
                    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mHandler.sendEmptyMessage(MSG_CONNECT_HID);
                    }
                });
            }
        }
    };

    @Override
    public boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo)
    {
        Log.i(TAG, "disPlayWifiConResult------ result = "+result+"; mCurrentSSID ="+mCurrentSSID);
        // A successful connection that arrives after the user cancelled (mCurrentSSID cleared in
        // disConnectHotWifi) is dropped by disconnecting.
        if (result && mCurrentSSID == null)
        {
            mWifiHotManager.disconnectWifi();
        }
        else if (result)
        {
            // Receiver registration. This device registers under the IP WifiHotManager reports for
            // it. Name, avatar, brand (falling back to the nickname), MAC, OS and version are
            // sent. The host service and the receive service are started, and status is set to 1.
            isClickConnect = true;
            String localipaddress = mWifiHotManager.getLocalIpAddress();
            Log.i(TAG, " ip address = "+localipaddress);
            long[] udidArray = new long[2];
            mTransferData.transGetUid(localipaddress.getBytes(), udidArray);
            long udid = udidArray[0];
            String defaultPhoneBrand = DeviceUtils.getPhoneBrandName();
            if (TextUtils.isEmpty(defaultPhoneBrand))
            {
                defaultPhoneBrand = mNickName;
            }
            mTransferData.transSetName(udid, mNickName.getBytes(), mHeadIndex,
                    defaultPhoneBrand.getBytes(), mLocalMacAddress.getBytes(),
                    localipaddress.getBytes());
            mTransferData.transSetOs(DeviceUtils.getOsType());
            mTransferData.transSetVersion(DeviceUtils.getSystemVersion()
                    .getBytes());
            mTransferData.transHotStartService();
            mTransferData.transHotStartServiceRecv();
            mTransferData.transSetStatus(1);
        }
        // Whatever the result, the connect state is reset and the state and connect broadcasts are
        // unregistered. The method always returns false.
        mWifiHotManager.setConnectStatu(false);
        mWifiHotManager.unRegisterWifiStateBroadCast();
        mWifiHotManager.unRegisterWifiConnectBroadCast();
        return false;
    }

    @Override
    public void operationByType(WifiHotManager.OpretionsType type, String SSID)
    {
        Log.i(TAG, "operationByType-----type = "+type);
        // CONNECT retries joining the given SSID with the latest scan list. SCAN requests a new
        // scan. Any other type is ignored.
        if (type == WifiHotManager.OpretionsType.CONNECT)
        {
            mWifiHotManager.connectToHotpot(SSID,
                    mScanWifiList, KeyConstants.PASSWORD);
        }
        else if (type == WifiHotManager.OpretionsType.SCAN)
        {
            mWifiHotManager.scanWifiHot();
        }
    }
    
    private void userJoinCallBack(Message msg)
    {
        
        // Sender mode is checked first, so it wins when both flags are set. The first peer
        // reported after "send" was tapped is shown, and the screen moves on to
        // FileTransferActivity in single-transfer mode with that peer's udid. This screen
        // finishes, so later joins are not handled here.
        if (isClickSend) // send is activetion
        {
            mRingVibrateUtil.ringVibrator(1);
            MobclickAgent.onEvent(mContext, "2001");
            UserInfoVo userInfo = (UserInfoVo) msg.obj;
            Log.e(TAG, "---isClickSend--userIn------------udid ="+userInfo.getUdid()
                    +"; name = "+userInfo.getUserName()+"; headindex = "+userInfo.getAvatarId());
            mUserInfo = userInfo;
            // getAvatarId() is used as an index only when it lies within AVATAR_PHOTOS_ARRAY.
            if (mUserInfo.getAvatarId() >= 0 && mUserInfo.getAvatarId() < KeyConstants.AVATAR_PHOTOS_ARRAY.length)
            {
                mReceiveHeaderIv.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[mUserInfo.getAvatarId()]);
            }
            mReceiveNameTv.setText(mUserInfo.getUserName());
            mReceiveCircleProgressbar.setVisibility(View.GONE);
            Intent intent = new Intent(mContext, FileTransferActivity.class);
            intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE,
                    FileTransferActivity.ACTION_TRANSFER_SINGLE);
            intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID, userInfo.getUdid());
            startActivity(intent);
            finish();
        }
        else if (isClickConnect) //receive is activetion
        {
            // Receiver mode. The connecting layer shows the host's avatar (only when its avatar id
            // is a valid index) and name, and the progress indicators hide.
            mRingVibrateUtil.ringVibrator(1);
            MobclickAgent.onEvent(mContext, "2000");
            UserInfoVo userInfo = (UserInfoVo) msg.obj;
            Log.e(TAG, "--isClickConnect---userIn------------udid ="+userInfo.getUdid()
                    +"; name = "+userInfo.getUserName()+"; headindex = "+userInfo.getAvatarId());
            mUserInfo = userInfo;
            if (mUserInfo.getAvatarId() >= 0 && mUserInfo.getAvatarId() < KeyConstants.AVATAR_PHOTOS_ARRAY.length)
            {
                mConnectHotWifiImage.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[mUserInfo.getAvatarId()]);
            }
            mConnectHotWifiNameTv.setText(mUserInfo.getUserName());
            mConnectingTipTv.setVisibility(View.INVISIBLE);
            mConnectingCircleBar.setVisibility(View.INVISIBLE);
            
            if (userInfo.getAvatarId() >= 0 && userInfo.getAvatarId() < KeyConstants.AVATAR_PHOTOS_ARRAY.length)
            {
                // The host's hotspot item is found by comparing the underscore-stripped SSID with
                // the host's user name, ignoring case. The first match gets the host's avatar.
                for (int i = 0; i < mDisplayWifiList.size(); i++)
                {
                    String ssidName = mDisplayWifiList.get(i).SSID.substring(mDisplayWifiList
                            .get(i).SSID.indexOf("_") + 1);
                    if(ssidName.equalsIgnoreCase(userInfo.getUserName()))
                    {
                        ((RandomItemView) mRanGroupView.getChildAt(i)).setAvatarPhotos(userInfo.getAvatarId());
                        break;
                    }
                }
            }
            // The updated avatar is copied into mItemAnimIv. FileTransferActivity then opens with
            // the host's udid, and this screen finishes.
            mConnectHotWifiImage.setDrawingCacheEnabled(true); 
            Bitmap bm = Bitmap.createBitmap(mConnectHotWifiImage.getDrawingCache());
            mItemAnimIv.setImageBitmap(bm);
            mConnectHotWifiImage.destroyDrawingCache();
            Intent intent = new Intent(mContext, FileTransferActivity.class);
            intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE,
                    FileTransferActivity.ACTION_TRANSFER_SINGLE);
            intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID, userInfo.getUdid());
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * The leave event from update is received here, but the method has no body and the screen does
     * not change.
     */
    private void userLeaveCallBack(Message msg)
    {
        
    }

    @Override
    public void update(int tag, Object params)
    {
        // Tag 1 carries a UserInfoVo for a joining peer. Tag 2 carries a Long udid for a leaving
        // one. Each is posted to mHandler so the UI work runs on the main thread. Other tags and
        // null params are ignored.
        if (tag == 1 && params != null)
        {
            UserInfoVo userInfo = (UserInfoVo) params;
            Message _msg = new Message();
            _msg.what = MSG_USER_IN;
            _msg.obj = userInfo;
            Log.e(TAG, "new user:" + userInfo.getUserName() + " index:"
                    + userInfo.getAvatarId());
            mHandler.sendMessage(_msg);
        }
        else if (tag == 2 && params != null)
        {
            long udid = (Long) params;
            Message _msg = new Message();
            _msg.what = MSG_USER_LEAVE;
            _msg.obj = udid;
            Log.e(TAG, "leave user ----udid : " + udid);
            mHandler.sendMessage(_msg);
        }
    }
    
    private void openWifiApTimer()
    {
        // Sends MSG_OPEN_HOTWIFI_BYNAME after 1000 ms and then every 2000 ms on a daemon timer,
        // until the handler sees the hotspot up and calls closeWifiApTimer.
        if (mOpenAPTimer == null)
        {
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    mHandler.sendEmptyMessage(MSG_OPEN_HOTWIFI_BYNAME);
                }
            };
            mOpenAPTimer = new Timer(true);
            mOpenAPTimer.schedule(task, 1000, 2000);
        }
    }
    
    private void closeWifiApTimer()
    {
        if (mOpenAPTimer != null)
        {
            mOpenAPTimer.cancel();
            mOpenAPTimer = null;
        }
    }
    
    private void startCloseApTimer()
    {
        if (mCloseApTimer == null)
        {
            // Sends MSG_CLOSE_HOTWIFI after 200 ms and then every 3000 ms, until the hotspot is
            // off and the handler cancels it. This Timer is created without the daemon flag,
            // unlike the other two.
            mCloseApTimer = new Timer();
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    mHandler.sendEmptyMessage(MSG_CLOSE_HOTWIFI);
                }
            };
            mCloseApTimer.schedule(task, 200, 3000);
        }
    }
    
    private void cancelCloseApTimer()
    {
        if (mCloseApTimer != null)
        {
            mCloseApTimer.cancel();
            mCloseApTimer = null;
        }
    }
    
    private void startHttpService()
    {
        // The LocalHttpCenter singleton is fetched on first use and then reused. The service is
        // started before its root path is set.
        if (localHttpCenter == null)
        {
            localHttpCenter = LocalHttpCenter.getInstance();
        }
        localHttpCenter.localHttpStart();
        String targetPath = null;
        // Language code 1 chooses the path stored under KEY_HTTP_FILE_PATH, defaulting to
        // /httpfiles/ on the storage root. Any other language uses KEY_EN_HTTP_FILE_PATH,
        // defaulting to /httpfiles_en/.
        if (DeviceUtils.getPhoneLanguage(mContext) == 1)
        {
            targetPath = spf.getValue(
                    KeyConstants.KEY_HTTP_FILE_PATH,
                    KeyConstants.STORAGE_LOCATION_SDCARD + "/httpfiles/");
            
        }
        else
        {
            targetPath = spf.getValue(
                    KeyConstants.KEY_EN_HTTP_FILE_PATH,
                    KeyConstants.STORAGE_LOCATION_SDCARD + "/httpfiles_en/");
        }
        Log.e("httpfilepath", "targetPath = " + targetPath);
        // The length passed is the byte count in the platform's default charset, not the number of
        // characters. A path with multi-byte characters has more bytes than characters.
        byte[] targetPathBytes = targetPath.getBytes();
        localHttpCenter.localHttpSetPath(targetPathBytes, targetPathBytes.length);
    }
    
    private void stopHttpService()
    {
        // Does nothing if the service was never started.
        if (localHttpCenter != null)
        {
            localHttpCenter.localHttpStop();
        }
    }
    
    
    
    private void changeImageViewLight(ImageView imageview,int brightness) {
        
        // Adds the same offset to the R, G and B values of every pixel and leaves alpha unchanged.
        // ColorMatrix clamps results to 0..255. With -80, a channel at 200 becomes 120, and any
        // channel below 80 becomes 0.
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{
                1,0,0,0,brightness, 
                0,1,0,0,brightness, 
                0,0,1,0,brightness, 
                0,0,0,1,0 });
        
        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
    
}
