/*
 * Runs the peer-discovery screen for the current Wi-Fi network. The screen has a radar with the
 * user's own avatar, a grid of active groups found by a periodic search, a slide-up panel for
 * inviting online users, and a join overlay; shaking the phone asks for a one-to-one match.
 * TransferData is the backend: the activity registers as its observer, and update() turns each tag
 * into a Handler message, so every change to the lists and views happens in handleMessage on the
 * main thread. onCreate builds the views before initData fills them. onResume reloads users and
 * starts the group-scan timer and the accelerometer listener; onPause and onStop undo those, and
 * onDestroy ends the search and unregisters. Sending invites successfully, an accepted join
 * request, or a shake match each open FileTransferActivity and finish this screen.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivex.accel.detector.BPBumpDetector;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.model.WifiGroupInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.ui.adapter.InvitePersonListAdapter;
import com.p2p.microtransmit.ui.bitmapprocess.JavaBlurProcess;
import com.p2p.microtransmit.ui.view.LineBreakLayout;
import com.p2p.microtransmit.ui.view.LinearItemView;
import com.p2p.microtransmit.ui.view.RadarView;
import com.p2p.microtransmit.ui.view.ShakeTipDialog;
import com.p2p.microtransmit.utils.CommonAnimUtils;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.IosInviteDialogUtils;
import com.p2p.microtransmit.utils.RingVibrateUtil;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.utils.log.Log;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionActivity extends BaseActivity implements OnClickListener,IObserver {
	private static final String TAG = "ConnectionActivity";

	private Context mContext;
	private LayoutInflater mInflater;

	private Button mCreateInviteBtn, mCanelJoinBtn;
	private LinearItemView mCurrentItemView;
	private Button mInviteAllSelBtn;
	private Button mInviteBtn;
	private LineBreakLayout mActiveWifiGroupLayout;
	private LinearLayout mActiveWifiGroupLayout_parent;
	private FrameLayout mRadarLayout;

	/**
	 * The show and hide animations are created on first use and then reused, so the listener
	 * attached when each is created stays in place.
	 */
	private AlphaAnimation showJoinBackAnim = null;
	private TranslateAnimation showJoinBottomAnim = null;
	private AlphaAnimation showInviteBackAnim = null;
	private AlphaAnimation hideInviteBackAnim = null;

	private TextView mNickNameTv, mInviteCurWifiTv, mInviteNumTv,mJoinTipTv;
	private ImageView mHeaderImageIv;
	private RelativeLayout mMainLayout;

	private FrameLayout mJoinContainLayout,mInviteContainLayout;
	private LinearLayout mJoinBackLayout,mInviteBackLayout;
	private LinearLayout mJoinBottomLayout,mInviteBottomLayout;
	private LinearLayout mInviteDownwardLayout;
	private ProgressBar mBackgroundCircle;
	
	private RadarView mSearchRadarView;

	/**
	 * Tracks the select-all button's toggle state; its label is switched to match in onClick.
	 */
	private boolean isInviteAllSelected = false;
	private WifiHotAdmin mWifiHotAdmin;
	private WifiInfo mCurrentWifiInfo;
	private String mCurrentSSID;

	/**
	 * Holds one entry per group id the search has found. An entry's index here is unrelated to its
	 * cell position in mActiveWifiGroupLayout; the entry holds a reference to its own cell
	 * instead.
	 */
	private final List<WifiGroupInfoVo> mWifiGroupList = new ArrayList<WifiGroupInfoVo>();
	private ListView mInvitePersonListView;
	private InvitePersonListAdapter mListPersonAdapter;
	/**
	 * The adapter is built on this exact list object, so the list is only cleared and mutated,
	 * never reassigned; otherwise the adapter would keep showing a stale list.
	 */
	private List<UserInfoVo> mWifiOnlineUserList;
	private int mInviteJoinGroupType;
	private TransferData mTransferData;
	/**
	 * onResume replaces this with a fresh copy of TransferData's user list. The copy holds the
	 * same UserInfoVo objects, so status and selection changes made here are visible through both
	 * lists.
	 */
	private List<UserInfoVo> mWifiUserList;
	/**
	 * Holds the users ticked for invitation. Each member's selected flag must stay true while it
	 * is in this list, because the adapter draws from the flags and the invite button sends to
	 * this list.
	 */
	private List<UserInfoVo> mInviteUserList;
	private RingVibrateUtil mRingVibrateUtil;
	private InviteSameDialogUtils mInviteSameDialogUtils;
	private IosInviteDialogUtils mIosInviteDialogUtils;
	
	/**
	 * Display density; the dp sizes below are multiplied by it to get pixels.
	 */
	private static float scale;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private final int mHeaderImageHW = 44;
	private final int mNickBackHeight = 30;

	private CommonAnimUtils mAnimUtils;

	/**
	 * Width and height of the radar area in pixels. The height follows the same weight split that
	 * updateLayoutHeight applies.
	 */
	private int mRadarLayoutWidth = 0;
	private int mRadarLayoutHeight = 0;

	private String mNickName = null;
	private int mHeadIndex = 0; 
	
	private long mCreateGid = 0;
	private Timer mScanGroupTimer = null;
	/**
	 * Group id returned by the last join request. Cancel uses it if no apply-end reply has arrived
	 * yet.
	 */
	private long mNoResponseLeaveGid = 0;
	/**
	 * Set to true once a reply to the join request arrives, and back to false when a new group is
	 * tapped. It decides which gid the cancel button leaves.
	 */
	private boolean  isApplyInCallBack = false;

	private final boolean isShaking = false;
	private Vibrator vibrator;

	private Timer mShakeTimer;
	private int statusBarHeight;
	private SensorManager sensorManager;
	/**
	 * True while the invite panel is sliding away. The swipe, back-key and touch paths check it so
	 * the hide is not started twice.
	 */
	private  boolean hideAnimRunning=false;
	
	private PopupWindow mShakeTipPopWindow;
	/**
	 * Persisted under "popshowed" so the shake tip popup appears only once per install.
	 */
	private boolean  mShowed = false;
	
	/**
	 * Written on a worker thread by blurBackgroudTask, then read on the main thread after message
	 * 2000 arrives.
	 */
	private Bitmap mBlurBitmap;
	private JavaBlurProcess javaBlurProcess;
	private BPBumpDetector detector;
	private ShakeTipDialog mShakeDialog = null;
	/**
	 * Marks that the pending shake match has been answered or ended, so the 3-second timer task
	 * posts nothing.
	 */
	private boolean isShakeCallBack = false;

	/**
	 * Created on the main thread, so every message below runs there. Codes 101 to 108, 1001 and
	 * 1002 come from update(). 111 and 112 come from animation ends, 113 repositions the avatar,
	 * 2001 then 2000 blur the screen and show the tip, and 3001 is the shake timeout.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				userJoinCallBack(msg);
				break;
			case 102:
				userLeaveCallBack(msg);
				break;
			case 103:
				groupInviteInCallBack(msg);
				break;
			case 104:
				groupInviteEndCallBack(msg);
				break;
			case 105:
				groupSearchEndCallBack(msg);
				break;
			case 106:
				groupApplyEndCallBack(msg);
				break;
			case 107:
				userStatusChangeCallBack(msg);
				break;
			case 108:
				groupUserOpCallBack(msg);
				break;
			case 111: {
				// join animation finished: apply to join the selected group
				mJoinBackLayout.clearAnimation();
				mJoinBottomLayout.clearAnimation();
				int[] applyResponse = new int[1];
				// Uses the group cell the user tapped. The apply is only sent once the overlay's
				// slide-in has finished.
				long gid = mCurrentItemView.getWifiGroupInfoVo().getWifiGroupId();
				long[] freshGid = new long[1];
				mTransferData.transGroupApply(gid, freshGid, applyResponse);
				// Saved so that cancel can still leave this group before any apply-end reply
				// arrives.
				mNoResponseLeaveGid = freshGid[0];
				break;
			}
			case 112:
				// Drops the finished animations from the invite layouts after either the show or
				// the hide ends.
				mInviteBackLayout.clearAnimation();
				mInviteBottomLayout.clearAnimation();
				break;
			case 113: {
				// place own avatar and nickname at the bottom center of the radar
				int mLeft = mRadarLayoutWidth/2 - (int) (mHeaderImageHW/2*scale);
				int mTop = mRadarLayoutHeight - statusBarHeight/2 - (int) (mHeaderImageHW/2*scale);
				RelativeLayout.LayoutParams hParams = new RelativeLayout.LayoutParams((int) (mHeaderImageHW*scale), (int) (mHeaderImageHW*scale));
				hParams.setMargins(mLeft, mTop, 0, 0);
				mHeaderImageIv.setLayoutParams(hParams);
				RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (mNickBackHeight*scale));
				// The nickname strip sits 34 dp above the avatar; in the example that is 1072 -
				// 102 = 970 px, with a height of 90 px.
				nParams.setMargins(0, mTop - (int) (34*scale), 0, 0);
				nParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				int padlr = (int) (6*scale);
				mNickNameTv.setLayoutParams(nParams);
				mNickNameTv.setPadding(padlr, 0, padlr, padlr);
				break;
			}
			case 1001:
				iosOneInviteInCallBack(msg);
				break;
			case 1002:
				oneToOneMatch(msg);
				break;
			case 2000:
				showTipPopupWindow();
				break;
			case 2001:
				blurBackgroudTask();
				break;
			case 3001:
				// shake match timed out without an answer
				endShakeMatch();
				Toast.makeText(mContext, R.string.no_matched_friend, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection);
		mContext = this;
		// Must be set before any layout math. The 113 handler and updateLayoutHeight both use it.
		scale = mContext.getResources().getDisplayMetrics().density;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		
		mRadarLayoutWidth = mScreenWidth;
		// Matches the branch in updateLayoutHeight for three or fewer groups, which is the
		// starting state with one row of empty cells.
		mRadarLayoutHeight = (int) (mScreenHeight/2.06*1.26);
		statusBarHeight=getStatusBarHeight();
		mInflater = getLayoutInflater();
		
		initTitle(0, 0, -1);

		mAnimUtils = new CommonAnimUtils();
		detector = new BPBumpDetector();
		// Runs before initData, because initData writes into the views that initView looks up.
		initView();
		
		mRingVibrateUtil = RingVibrateUtil.getInstance(mContext);
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
		mIosInviteDialogUtils = IosInviteDialogUtils.getInstance(mContext);
		
		mTransferData = TransferData.getInstance(mContext);
		// Callbacks only post messages, and the handler runs them on the main thread after
		// onCreate returns, so the lists created in initData exist by the time any message is
		// handled.
		mTransferData.registerObserver(this);
		mWifiHotAdmin = WifiHotAdmin.newInstance(mContext);
		
		initData();
		
		// finish() does not stop the rest of onCreate, so the blur helper and the popup flag are
		// still set up.
		if (!Util.creatFolder()) {
			Toast.makeText(mContext, R.string.no_sdcard_tip, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		javaBlurProcess = new JavaBlurProcess();
		mShowed = spf.getValue("popshowed", false);
	}

	@Override
	protected void onResume(){
		// Posted rather than done inline. The avatar position is then computed from the current
		// radar size when the message is handled.
		mHandler.sendEmptyMessage(113);
		mCurrentWifiInfo = mWifiHotAdmin.getCurrentConnectedWifiInfo();
		// Counts as connected only when the supplicant has COMPLETED and a BSSID is known.
		// Otherwise the SSID is cleared, and the invite panel shows the no-Wi-Fi text instead of a
		// network name.
		if(mCurrentWifiInfo !=null && mCurrentWifiInfo.getSupplicantState() == SupplicantState.COMPLETED && mCurrentWifiInfo.getBSSID()!=null){
			mCurrentSSID = mCurrentWifiInfo.getSSID();
			startScanGroup();
		}else{
			mCurrentSSID = null;
			Toast.makeText(mContext, R.string.noconnect_wifi_network, Toast.LENGTH_SHORT).show();
		}
		mWifiOnlineUserList.clear();
		mWifiUserList.clear();
		// Takes a shallow copy of the backend's user list. The two clear() calls above empty the
		// online list and the previous copy before it is replaced.
		mWifiUserList = new ArrayList<UserInfoVo>(mTransferData.getUserInfoList());
		if(mWifiUserList!=null && mWifiUserList.size()>0){
			Log.e(TAG,"-----list size = "+mWifiUserList.size());
			// Rebuilds the online list from users whose status is 1, the same value
			// userStatusChangeCallBack treats as online.
			for(int i=0;i<mWifiUserList.size();i++){
				if(mWifiUserList.get(i).getUserStatus()==1){
					mWifiOnlineUserList.add(mWifiUserList.get(i));
				}
			}
		}
		mListPersonAdapter.notifyDataSetChanged();
		// Registered on every resume and unregistered in onPause, so shakes are detected only
		// while the screen is in front.
		initSensorManager();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		if(sensorManager!=null){
			sensorManager.unregisterListener(sensorEventListener);
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop(){
		// Stops the periodic search started in onResume; onResume starts it again when the screen
		// returns.
		stopScanGroup();
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		int[] stopResponse = new int[1];
		// Sends search op 4. The scan timer sends op 3.
		mTransferData.transGroupSearchOp(4, stopResponse);
		mTransferData.removeObserver(this);
	
		mActiveWifiGroupLayout.removeAllViews();
		mWifiGroupList.clear();
		// Clears the selected flags on the user objects, since they are shared through the copied
		// lists and would otherwise show as ticked the next time they are listed.
		for(int i = 0;i<mInviteUserList.size();i++){
			mInviteUserList.get(i).setSelected(false);
		}
		mWifiOnlineUserList.clear();
		mWifiUserList.clear();
		
		if(sensorManager!=null){
			sensorManager.unregisterListener(sensorEventListener);
		}
		// Cancels any pending shake timer and closes the dialog, so no 3001 message or open dialog
		// outlives the activity.
		endShakeMatch();
		mShakeDialog = null;
		if(mBlurBitmap!=null){
			mBlurBitmap = null;
			System.gc();
		}
		
		super.onDestroy();
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is read again here; onCreate has already set it from the same display.
		mScreenWidth = dm.widthPixels;
		
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.microtransmit_title_layout);
		mRadarLayout = (FrameLayout) findViewById(R.id.fl_radar);
		titleLayout.setBackgroundColor(Color.TRANSPARENT);

		mActiveWifiGroupLayout = (LineBreakLayout)findViewById(R.id.llayout_connection_active_wifigroup);
		mActiveWifiGroupLayout.setmCellWidth(106);
		mActiveWifiGroupLayout.setmCellHeight(122);

		mActiveWifiGroupLayout_parent = (LinearLayout)findViewById(R.id.llayout_connection_parent);
		mCreateInviteBtn = (Button) findViewById(R.id.btn_conection_create);
		mCreateInviteBtn.setOnClickListener(this);

		mSearchRadarView = (RadarView) findViewById(R.id.search_device_view);
		// Turns drawing back on for the radar view, so its onDraw runs even if the view is marked
		// as not drawing.
		mSearchRadarView.setWillNotDraw(false);
        mSearchRadarView.setScaning(true);

		mJoinContainLayout = (FrameLayout) findViewById(R.id.join_contain_layout);
		mJoinBackLayout = (LinearLayout) findViewById(R.id.join_back_layout);
		mJoinBottomLayout = (LinearLayout) findViewById(R.id.join_bottom_layout);
		
		mBackgroundCircle = (ProgressBar) findViewById(R.id.join_circle_progressbar);
		mJoinTipTv = (TextView) findViewById(R.id.join_tip_tv);
		mCanelJoinBtn = (Button) findViewById(R.id.cancel_join_btn);
		mCanelJoinBtn.setOnClickListener(this);
		
		mInviteContainLayout = (FrameLayout) findViewById(R.id.invite_contain_layout);
		mInviteBackLayout = (LinearLayout) findViewById(R.id.invite_background_layout);
		mInviteBackLayout.setOnClickListener(this);
		mInviteBottomLayout = (LinearLayout) findViewById(R.id.invite_bottom_layout); 
		mInviteDownwardLayout = (LinearLayout) findViewById(R.id.invite_downward_layout);
		// The handle strip closes the panel through downTouchListener, either by a downward swipe
		// or on finger-up.
		mInviteDownwardLayout.setOnTouchListener(downTouchListener);
		mInviteCurWifiTv = (TextView) findViewById(R.id.invite_currentwifi_tip);
		mInviteNumTv = (TextView) findViewById(R.id.invite_number_tip);
		mInvitePersonListView = (ListView) findViewById(R.id.invite_person_listview);

		mInviteAllSelBtn = (Button) findViewById(R.id.invite_allselect_btn);
		mInviteAllSelBtn.setOnClickListener(this);

		mInviteBtn = (Button) findViewById(R.id.invite_btn);
		mInviteBtn.setOnClickListener(this);
		mMainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		mHeaderImageIv = (ImageView) findViewById(R.id.header_iv);
		mNickNameTv = (TextView) findViewById(R.id.nickname_tv);
		
		setTouchView(findViewById(R.id.mainlayout));
		setTouchView(mSearchRadarView);
	}

	private VelocityTracker mVelocityTracker;
	/**
	 * Obtains a tracker on the first event of a gesture and feeds it every event after that.
	 * recycleVelocityTracker releases it on ACTION_UP.
	 */
	private void createVelocityTracker(MotionEvent event) {
		if(mVelocityTracker==null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	

	private void  recycleVelocityTracker(){
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}
	
	private float yDown,yMove;
	/**
	 * Closes the invite panel on a downward drag longer than 50 px that moves faster than 50 px/s.
	 * For example, a DOWN at y=400 and a MOVE at 470 with a speed of 300 px/s gives a distance of
	 * 70 and closes the panel. Any ACTION_UP also closes it. Returning true keeps the MOVE and UP
	 * events coming to this view.
	 */
	private final OnTouchListener downTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			createVelocityTracker(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				yMove = event.getRawY();
				int distanceY = (int) (yMove - yDown); 
				int ySpeed = getScrollVelocity();
				// hideAnimRunning stops repeated MOVE events from starting the hide again while it
				// is still running.
				if(distanceY>50 && ySpeed>50 && !hideAnimRunning && mInviteContainLayout.getVisibility()==View.VISIBLE){
					MobclickAgent.onEvent(mContext,"4005");
					showAndHideInviteLayout(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				recycleVelocityTracker();
				if(!hideAnimRunning && mInviteContainLayout.getVisibility()==View.VISIBLE){
					MobclickAgent.onEvent(mContext,"4005");
					showAndHideInviteLayout(false);
				}
				break;
			}
			return true;
		}
	};

	private int getScrollVelocity() {
		// A unit of 1000 gives pixels per second. The absolute value drops the direction, which is
		// why the sign check is done on distanceY instead.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getYVelocity();
		return Math.abs(velocity);
	}

	@Override
	protected void initData() {
		 // The avatar index is read with a default of 1 and then used directly as an index into
		 // AVATAR_PHOTOS_ARRAY.
		 mHeadIndex =  spf.getValue("key_user_avatar_index", 1);
		 mNickName = spf.getValue("key_user_name", "");
		 mHeaderImageIv.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[mHeadIndex]);
		 mNickNameTv.setText(mNickName);
	
		mWifiOnlineUserList = new ArrayList<UserInfoVo>();
		mWifiUserList = new ArrayList<UserInfoVo>();
		mInviteUserList = new ArrayList<UserInfoVo>();
		// The adapter and the click handler both index mWifiOnlineUserList, so list position and
		// row position match.
		mListPersonAdapter = new InvitePersonListAdapter(mContext, mWifiOnlineUserList);
		mInvitePersonListView.setAdapter(mListPersonAdapter);
		mInvitePersonListView.setOnItemClickListener(onPersonListItemClickListener);
		
		// Starts with one row of three empty cells. groupSearchEndCallBack fills empty cells
		// before adding new ones, and cells with no group ignore taps.
		for(int i=0;i<3;i++){
			LinearItemView lineItemView = new LinearItemView(mContext);
			mActiveWifiGroupLayout.addView(lineItemView);
			AlphaAnimation itemAnimation = new AlphaAnimation(0, 1);
			itemAnimation.setDuration(800);
			itemAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			lineItemView.startAnimation(itemAnimation);
			mActiveWifiGroupLayout.setOnItemClickListener(mLineItemClickListener);
		}
	}

	/**
	 * Reads the platform's internal status_bar_height dimen through reflection to get the resource
	 * id, then resolves it to pixels. On any exception it falls back to 56.
	 */
	private int getStatusBarHeight(){
		int height = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			height = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
			height = 56;
		}
		return height;
	}
	
	/**
	 * Ends a pending shake match. isShakeCallBack is set first so a timer task still pending posts
	 * nothing; then the timer stops and the dialog closes.
	 */
	private void endShakeMatch() {
		isShakeCallBack = true;
		if(mShakeTimer!=null){
			mShakeTimer.cancel();
			mShakeTimer = null;
		}
		if(mShakeDialog !=null && mShakeDialog.isShowing()){
			mShakeDialog.dismiss();
			mShakeDialog = null;
		}
	}

	/**
	 * Uses the fastest accelerometer rate, so BPBumpDetector sees every sample.
	 */
	private void initSensorManager() {
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	/**
	 * Arms a one-shot 3000 ms timeout for the current shake request. If isShakeCallBack is still
	 * false when it fires, message 3001 ends the match and shows a toast. endShakeMatch cancels
	 * the timer and clears the reference.
	 */
	private void shakingOverTimer(){
		mShakeTimer = new Timer();
		mShakeTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				if(!isShakeCallBack){
					Message msg = new Message();
					msg.what = 3001;
					mHandler.sendMessage(msg);
				}
			}}, 3000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first cancels a join in progress, through the same path as the cancel button, which
		// also leaves the group. Next it closes the invite panel and records the close time. Only
		// then does it finish the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mJoinContainLayout.getVisibility()==View.VISIBLE){
				onClick(mCanelJoinBtn);
				return true;
			}
			if(!hideAnimRunning && mInviteContainLayout.getVisibility()==View.VISIBLE ){
				mCloseTime = System.currentTimeMillis();
				showAndHideInviteLayout(false);
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Time the invite panel was last closed by back or cancel. The create button ignores taps
	 * within 1300 ms of it; for example, a tap 1000 ms after closing is dropped, so the panel does
	 * not reopen at once.
	 */
	private long mCloseTime;
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_conection_create) {
			if((System.currentTimeMillis()-mCloseTime)>1300){
				MobclickAgent.onEvent(mContext,"4000");
				showAndHideInviteLayout(true);
			} 		
			
		}else if (v.getId() == R.id.cancel_join_btn) {
			MobclickAgent.onEvent(mContext,"4002");
			mCloseTime = System.currentTimeMillis();
			int[] responseleave = new int[1];
			long gid = mCurrentItemView.getWifiGroupInfoVo().getWifiGroupId();
			// Once the apply-end reply has arrived, it leaves the tapped group's id; before that,
			// it leaves the id that the join request returned.
			if(isApplyInCallBack){
				mTransferData.transGroupPersonLeave(gid, responseleave);
			}else{
				mTransferData.transGroupPersonLeave(mNoResponseLeaveGid, responseleave);
			}
			showAndHideJoinLayout(false);
		}else if (v.getId() == R.id.invite_background_layout) {
			showAndHideInviteLayout(false);
		}else if(v.getId()== R.id.invite_downward_layout){
			MobclickAgent.onEvent(mContext,"4005");
			showAndHideInviteLayout(false);
			
		}else if (v.getId() == R.id.invite_allselect_btn) {
			MobclickAgent.onEvent(mContext,"4003");
			if (isInviteAllSelected == false) {
				isInviteAllSelected = true;
				((Button) v).setText(R.string.invite_cancel_allselect);
				// Only unselected users are added, so users already ticked by hand are not put
				// into mInviteUserList twice.
				for (int i = 0; i < mWifiOnlineUserList.size(); i++) {
					if (mWifiOnlineUserList.get(i).isSelected() == false) {
						mWifiOnlineUserList.get(i).setSelected(true);
						mInviteUserList.add(mWifiOnlineUserList.get(i));
					}
				}
			} else {
				isInviteAllSelected = false;
				((Button) v).setText(R.string.invite_allselect);
				for (int i = 0; i < mWifiOnlineUserList.size(); i++) {
					mWifiOnlineUserList.get(i).setSelected(false);
				}
				mInviteUserList.clear();
			}
			mListPersonAdapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.invite_btn) {
			MobclickAgent.onEvent(mContext,"4004");
			if (mInviteUserList.size() == 0) {	
				Toast.makeText(mContext, R.string.invite_personlist_empty, Toast.LENGTH_SHORT).show();
			} else {
				// transGroupCreate writes the new group id into gidArray[0], and a response of 0
				// means success. Each selected user is then invited to that id and unticked, and
				// the transfer screen opens in multi mode for the group.
				long[] gidArray = new long[2];
				int[] createresponse = new int[1];
				mTransferData.transGroupCreate(gidArray, createresponse);
				mCreateGid = gidArray[0];
				Log.e(TAG, "----createresponse[0] = "+createresponse[0]);
				if(createresponse[0]==0){
					for(int i = 0;i<mInviteUserList.size();i++){
						int[] response = new int[1];
						mTransferData.transGroupInvite(mCreateGid, mInviteUserList.get(i).getUdid(), response);
						mInviteUserList.get(i).setSelected(false);
					}
					Intent intent = new Intent(mContext,FileTransferActivity.class);
					intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE,FileTransferActivity.ACTION_TRANSFER_MULIT);
					intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID,mCreateGid);
					startActivity(intent);
					finish();
					mListPersonAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext, R.string.create_group_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The position is the cell's child index in the grid. Empty placeholder cells have no
	 * WifiGroupInfoVo and are ignored. A real cell resets isApplyInCallBack and opens the join
	 * overlay; the apply itself is sent from message 111 when the overlay animation ends.
	 */
	private final LineBreakLayout.OnItemClickListener mLineItemClickListener = new LineBreakLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View v,int prosition) {
				Log.e(TAG,"------LineBreakLayout ----onItemClick--");
				mCurrentItemView = (LinearItemView) mActiveWifiGroupLayout.getChildAt(prosition);
				if(mCurrentItemView.getWifiGroupInfoVo()!=null){
					MobclickAgent.onEvent(mContext,"4001");
					isApplyInCallBack = false;
					String groupName = mCurrentItemView.getWifiGroupName();
					String  jointip = String.format(getString(R.string.joining_group_tip), groupName);
					mJoinTipTv.setText(jointip);
					setCreateJoinGroupType(1);
					showAndHideJoinLayout(true);
				}
			}
	};
	
	/**
	 * Toggles one user in and out of the invite list, keeping the selected flag and list
	 * membership in step.
	 */
	private final OnItemClickListener onPersonListItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.e(TAG,"------onPersonListItemClickListener-------position = "+position);
			UserInfoVo userInfo = mWifiOnlineUserList.get(position);
			if(userInfo.isSelected()==true){
				mInviteUserList.remove(userInfo);
				userInfo.setSelected(false);
			}else{
				userInfo.setSelected(true);
				mInviteUserList.add(userInfo);
			}
			mListPersonAdapter.notifyDataSetChanged();
		}
	};


	
	/**
	 * Copies a snapshot of the main layout before its drawing cache is destroyed. It blurs the
	 * copy with radius 20 off the main thread, then posts 2000 so the popup is shown on the main
	 * thread with the blurred image as its background.
	 */
	private void blurBackgroudTask() {
		mMainLayout.setDrawingCacheEnabled(true);
		mBlurBitmap = Bitmap.createBitmap(mMainLayout.getDrawingCache());
		mMainLayout.destroyDrawingCache();
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBlurBitmap = javaBlurProcess.blur(mBlurBitmap, 20F);
				mHandler.sendEmptyMessage(2000);
			}
		}).start();
	}
	
	/**
	 * The popup is built on first use. The close button and the back key both dismiss it and null
	 * the reference, so the next call builds it again. Writing "popshowed" means the first-online
	 * path in userStatusChangeCallBack will not show it again.
	 */
	private void showTipPopupWindow() {
		if (mShakeTipPopWindow== null) {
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

			mShakeTipPopWindow= new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			v.setOnKeyListener(new OnKeyListener() {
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
		} else {
			mShakeTipPopWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		
	    mShakeTipPopWindow.setFocusable(true);
	    mShakeTipPopWindow.setOutsideTouchable(true);        
	    mShakeTipPopWindow.update();
	    mShakeTipPopWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
	    
	    spf.setValue("popshowed", true);
	    mShowed = true;
	}
	
	/**
	 * Runs only if no scan timer exists, so repeated resumes do not stack timers. The timer thread
	 * is a daemon. It first runs after 201 ms and then every 5000 ms, refreshing and sending
	 * search op 3; results come back as tag 25 and are handled as message 105.
	 */
	private void startScanGroup() {
		if (mScanGroupTimer == null) {
			TimerTask task = new TimerTask() {
				public void run() {
					mTransferData.transRefresh();
					int startResponse[] = new int[1];
					mTransferData.transGroupSearchOp(3, startResponse);
					Log.e(TAG,"-------startResponse[0] = "+startResponse[0]);
					Log.w("carey_debug","transGroupSearchOp time="+ System.currentTimeMillis());
				}
			};
			mScanGroupTimer = new Timer(true);
			mScanGroupTimer.schedule(task, 201, 5000);
		}
	}

	private void stopScanGroup() {
		if (mScanGroupTimer != null) {
			mScanGroupTimer.cancel();
			mScanGroupTimer = null;
		}
	}
	
	private void setCreateJoinGroupType(int type) {
		mInviteJoinGroupType = type;
	}

	/**
	 * With more than three groups, the grid gets a weight of 1.12 and the radar 0.9; otherwise 0.6
	 * and 1.26. Either way the radar height is recomputed and the avatar moved again. The cell
	 * count is then grown to full rows: ceil(n/3) rows, at least one, times 3. For example, with 4
	 * groups and 4 cells, it adds 2 empty cells to fill 2 rows. Cells are only added here, never
	 * removed.
	 */
	private void updateLayoutHeight(){
		int rawnumber = 0;
		if(mWifiGroupList.size()>3){
			mActiveWifiGroupLayout_parent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1.12f));
			mRadarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,0.9f));
			mRadarLayoutHeight = (int) (mScreenHeight/2.22*0.9);
		}else{
			mActiveWifiGroupLayout_parent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,0.6f));
			mRadarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1.26f));
			mRadarLayoutHeight = (int) (mScreenHeight/2.06*1.26);
		}

		mHandler.sendEmptyMessage(113);

		int number = mWifiGroupList.size();
		int remainder = number%3;
		int times = number/3;
		if(remainder==0){
			rawnumber = times;
		}else{
			rawnumber = times+1;
		}
		if(rawnumber==0){
			rawnumber=1;
		}
		int viewsnumber = rawnumber*3;
		for(int i=mActiveWifiGroupLayout.getChildCount() ;i<viewsnumber;i++){
			LinearItemView lineItemView = new LinearItemView(mContext);
			mActiveWifiGroupLayout.addView(lineItemView);
			Log.e(TAG,"-----------updateLayoutHeight --------");
			AlphaAnimation itemAnimation = new AlphaAnimation(0, 1);
			itemAnimation.setDuration(800);
			itemAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			lineItemView.startAnimation(itemAnimation);
		}
		mActiveWifiGroupLayout.setOnItemClickListener(mLineItemClickListener);
	}
	
	/**
	 * While the join overlay is up, the create button, the radar sweep and the title's left icon
	 * are disabled. Hiding only sets the overlay to GONE, with no animation.
	 */
	private void showAndHideJoinLayout(boolean isShow) {
		if (isShow) {
			showJoinAndTopLayout();
			mBackgroundCircle.setVisibility(View.VISIBLE);
			mCreateInviteBtn.setEnabled(false);
			mSearchRadarView.setScaning(false);
			leftIconImg.setEnabled(false);
		} else {
			mJoinContainLayout.setVisibility(View.GONE);
			mCreateInviteBtn.setEnabled(true);
			mSearchRadarView.setScaning(true);
			leftIconImg.setEnabled(true);
		}
	}
	
	/**
	 * Does nothing if the overlay is already visible, so a second tap does not restart the
	 * animation or send a second apply. The bottom sheet slides up from one full height below its
	 * place, and its end posts 111, which sends the apply.
	 */
	private synchronized void showJoinAndTopLayout() {
		if (mJoinContainLayout.getVisibility() == View.GONE) {
			if (showJoinBackAnim == null) {
				showJoinBackAnim = new AlphaAnimation(0, 1);
				showJoinBackAnim.setDuration(500);
				showJoinBackAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			}
			mJoinContainLayout.setVisibility(View.VISIBLE);
			mJoinBackLayout.setVisibility(View.VISIBLE);
			mJoinBackLayout.startAnimation(showJoinBackAnim);

			if (showJoinBottomAnim == null) {
				showJoinBottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
				showJoinBottomAnim.setDuration(500);
				showJoinBottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				showJoinBottomAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.sendEmptyMessage(111);
					}
				});
			}
			mJoinBottomLayout.setVisibility(View.VISIBLE);
			mJoinBottomLayout.startAnimation(showJoinBottomAnim);
		} 
	}

	private void showAndHideInviteLayout(boolean isShow) {
		if (isShow) {
			// Shows the online count and the connected SSID, or the no-Wi-Fi string when onResume
			// found no completed connection.
			String personNum = new StringBuilder(String.valueOf(mWifiOnlineUserList.size())).toString();
			String currentWifiTip,wifiName,numTip;
			if(TextUtils.isEmpty(mCurrentSSID)){
				wifiName = getResources().getString(R.string.no_connect_wifi);
			}else{
				wifiName = mCurrentSSID;
			}
			currentWifiTip = String.format(getString(R.string.invite_currentwifi_tip), wifiName);
			mInviteCurWifiTv.setText(currentWifiTip);
			numTip = String.format(getString(R.string.invite_number_tip), personNum);
			mInviteNumTv.setText(numTip);

			showInviteAndTopLayout();
			mCreateInviteBtn.setEnabled(false);
			mSearchRadarView.setScaning(false);
			leftIconImg.setEnabled(false);
		} else {
			hideInviteAndTopLayout();
			mCreateInviteBtn.setEnabled(true);
			mSearchRadarView.setScaning(true);
			leftIconImg.setEnabled(true);
		}
	}

	/**
	 * Runs only when the panel is GONE. The fade and the slide both take 500 ms, and the slide's
	 * end posts 112 to clear the animations.
	 */
	private synchronized void showInviteAndTopLayout() {
		if (mInviteContainLayout.getVisibility() == View.GONE) {
			if (showInviteBackAnim == null) {
				showInviteBackAnim = new AlphaAnimation(0, 1);
				showInviteBackAnim.setDuration(500);
				showInviteBackAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			}
			mInviteContainLayout.setVisibility(View.VISIBLE);
			mInviteBackLayout.setVisibility(View.VISIBLE);
			mInviteBackLayout.startAnimation(showInviteBackAnim);
			mInviteBottomLayout.setVisibility(View.VISIBLE);
			mAnimUtils.showBottomMenu(mInviteBottomLayout, 500L, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.sendEmptyMessage(112);
				}
			});
		}
	}

	/**
	 * Sets hideAnimRunning for the length of the slide-down. The layouts are set to GONE only
	 * after the animation ends, so the panel stays visible while it slides out.
	 */
	private void hideInviteAndTopLayout() {
		if (mInviteContainLayout.getVisibility() == View.VISIBLE) {
			hideAnimRunning =true;
			if (hideInviteBackAnim == null) {
				hideInviteBackAnim = new AlphaAnimation(1, 0);
				hideInviteBackAnim.setDuration(500);
				hideInviteBackAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			}
			mInviteBackLayout.startAnimation(hideInviteBackAnim);
			mAnimUtils.hideBottomMenu(mInviteBottomLayout, 500L, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.sendEmptyMessage(112);
					mInviteContainLayout.setVisibility(View.GONE);
					mInviteBottomLayout.setVisibility(View.GONE);
					mInviteBackLayout.setVisibility(View.GONE);
					hideAnimRunning = false;
				}
			});
		}
	}

	/**
	 * Replaces an existing entry with the same udid, or else appends one. The online list is not
	 * touched here; it only changes through status messages and onResume.
	 */
	private void userJoinCallBack(Message msg){
		UserInfoVo userInfo = (UserInfoVo) msg.obj;
		Log.e(TAG,"-----userJoinCallBack------------udid = "+userInfo.getUdid()+"; name = "+userInfo.getUserName()+"; headindex = "+userInfo.getAvatarId());
		boolean isExist = false;
		for(int i=0;i<mWifiUserList.size();i++){
			if(userInfo.getUdid()== mWifiUserList.get(i).getUdid()){
				isExist = true;
				mWifiUserList.set(i, userInfo);
				break;
			}
		}
		if(isExist==false){
			mWifiUserList.add(userInfo);
		}
	}
	
	/**
	 * Removes the first entry with this udid from the user, online and invite lists and refreshes
	 * the count text.
	 */
	private void userLeaveCallBack(Message msg){
		// msg.obj is the boxed udid that update() posts, and it is parsed back from its string
		// form.
		long udid = Long.valueOf(msg.obj.toString());
		Log.e(TAG,"-------userLeaveCallBack--------udid = "+udid);
		int i;
		for(i=0;i<mWifiOnlineUserList.size();i++){
			if( mWifiOnlineUserList.get(i).getUdid()==udid){
				mWifiOnlineUserList.remove(i);
				break;
			}
		}
		for(i=0;i<mWifiUserList.size();i++){
			if( mWifiUserList.get(i).getUdid()==udid){
				mWifiUserList.remove(i);
				break;
			}
		}
		for(i=0;i<mInviteUserList.size();i++){
			if( mInviteUserList.get(i).getUdid()==udid){
				mInviteUserList.get(i).setSelected(false);
				mInviteUserList.remove(i);
				break;
			}
		}
		
		String personNum = new StringBuilder(String.valueOf(mWifiOnlineUserList.size())).toString();
		String numTip = String.format(getString(R.string.invite_number_tip), personNum);
		mInviteNumTv.setText(numTip);
		mListPersonAdapter.notifyDataSetChanged();
	}
	
	private boolean isFirstInOnline = false;
	/**
	 * Any status other than 1 is treated as offline. When the first user comes online while the
	 * online list is empty and the tip popup has never been shown, 2001 starts the blur and then
	 * the tip. A user can only enter the online list if they are already in mWifiUserList, and an
	 * entry already there is not added twice.
	 */
	private synchronized void userStatusChangeCallBack(Message msg){
		TransMsgHandler.Msg_UserStatus status_msg = (TransMsgHandler.Msg_UserStatus) msg.obj;
		boolean isOnlineStatus = false;
		int i;
		if(status_msg.status == 1){
			isOnlineStatus = true;
			if(mWifiOnlineUserList.isEmpty()){
				isFirstInOnline = true;
			}
			if(mShowed==false && isFirstInOnline){
				mHandler.sendEmptyMessage(2001);
			}
			isFirstInOnline = false;
		}
		
		for(i=0;i<mWifiUserList.size();i++){
			// Updates every matching entry rather than only the first.
			if(mWifiUserList.get(i).getUdid()==status_msg.udid ){
				Log.e(TAG,"-----------userStatusChangeCallBack --------exist");
				mWifiUserList.get(i).setUserStatus(status_msg.status);
			}
		}
		
		if(isOnlineStatus){
			Log.e(TAG,"-----------userStatusChangeCallBack --------OnlineStatus");
			UserInfoVo userInfo = null;
			for(i=0;i<mWifiUserList.size();i++){
				if( mWifiUserList.get(i).getUdid()==status_msg.udid){
					userInfo = mWifiUserList.get(i);
					break;
				}
			}
			
			if(userInfo!=null){
				boolean isExistInOnline = false;
				for(int j=0;j<mWifiOnlineUserList.size();j++){
					if(mWifiOnlineUserList.get(j).getUdid() == userInfo.getUdid()){
						isExistInOnline = true;
						mWifiOnlineUserList.get(j).setUserStatus(1);
						break;
					}
				}
				if(isExistInOnline==false){
					mWifiOnlineUserList.add(userInfo);
				}
			}
		}else{
			Log.e(TAG,"-----------userStatusChangeCallBack --------offlineStatus ");
			int j;
			for(j=0;j<mWifiOnlineUserList.size();j++){
				if(mWifiOnlineUserList.get(j).getUdid()==status_msg.udid ){
					mWifiOnlineUserList.remove(j);
					break;
				}
			}
		}
	
		
		String personNum = new StringBuilder(String.valueOf(mWifiOnlineUserList.size())).toString();
		String numTip = String.format(getString(R.string.invite_number_tip), personNum);
		mInviteNumTv.setText(numTip);
		mListPersonAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the group-invite dialog only for a positive group id.
	 */
	private void groupInviteInCallBack(Message msg){
		long gid = Long.valueOf(msg.obj.toString());
		if(gid>0){
			mInviteSameDialogUtils.InviteSameDialogShow(this, mContext, gid);
		}	
	}
	
	/**
	 * Looks up the other user's name by udid, then shows the accept toast when the code is 1 and
	 * the refusal toast otherwise.
	 */
	private void groupInviteEndCallBack(Message msg){
		TransMsgHandler.Msg_GroupInviteEnd _msg = (TransMsgHandler.Msg_GroupInviteEnd) msg.obj;
		String oppsiteName = null;
		for (int i = 0; i < mWifiUserList.size(); i++) {
			if (mWifiUserList.get(i).getUdid() == _msg.udid) {
				oppsiteName = mWifiUserList.get(i).getUserName();
				break;
			}
		}
		if(_msg.code==1){
			Toast.makeText(mContext, String.format(getString(R.string.invite_agree_join),oppsiteName), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, String.format(getString(R.string.invite_refuse_join),oppsiteName), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void iosOneInviteInCallBack(Message msg){
		TransMsgHandler.Msg_ItemHdrIn msg_iosInviteInfo = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
		// The name field holds an integer string; any other text opens no dialog. Only operation
		// 0 opens the dialog.
		int operate;
		try {
			operate = Integer.valueOf(msg_iosInviteInfo.name);
		} catch (NumberFormatException e) {
			return;
		}
		Log.e(TAG, "operate = "+operate);
		if(operate == 0){
			mIosInviteDialogUtils.iosInviteDialogShow(this, mContext, msg_iosInviteInfo.udid);
		}
	}

	/**
	 * Handles one search result for a group id. For a new group it asks for the creator (flag 2)
	 * and names the group after that user. It then reads up to 8 member udids. With members, an
	 * existing group gets a new user list and a refreshed cell; a new group takes the first empty
	 * cell, or else a new cell is appended and the grid re-laid-out. With no members, a known
	 * group's cell and entry are removed; an unknown group is ignored.
	 */
	private void groupSearchEndCallBack(Message msg){
		long gid = Long.valueOf(msg.obj.toString());
		Log.e(TAG,"-----------groupSearchEndCallBack --------gid = "+gid);
		boolean isExist = false;
		int existIndex = 0;
		int i=0;
		for(;i<mWifiGroupList.size();i++){
			if(gid == mWifiGroupList.get(i).getWifiGroupId()){
				isExist = true;
				existIndex = i;
				break;
			}
		}
		String groupName = null;
		if(isExist==false){
			long[] creatorUdidArray = new long[1];
			int[] response= new int[1];
			mTransferData.transGroupCreator(gid, 2, creatorUdidArray, response);
			long creatorUdid = creatorUdidArray[0];
			Log.e(TAG,"-----------groupSearchEndCallBack --------creatorUdid = "+creatorUdid);
			UserInfoVo uiv = mTransferData.getUserInfoByUdid(creatorUdid);
			if(uiv!=null){
				groupName = uiv.getUserName();
				Log.e(TAG,"------2-----groupSearchEndCallBack --------groupName = "+groupName);
			}
		}
		
		// The buffer has room for 8 udids; transGroupMembers returns how many it filled.
		long[] userArray = new long[8];
		int user_count = mTransferData.transGroupMembers(gid, 2, userArray);
		if(user_count>0){
			List<UserInfoVo> mGroupUsers = new ArrayList<UserInfoVo>();
			for(i=0;i<user_count;i++){
				Log.e(TAG,"-----------groupSearchEndCallBack --------userArray["+i +"] = "+userArray[i]);
				// Members TransferData does not know are skipped, so mGroupUsers may hold fewer
				// than user_count users.
				UserInfoVo uiv = mTransferData.getUserInfoByUdid(userArray[i]);
				if(uiv!=null){
					mGroupUsers.add(uiv);
				}
			}
			
			if(isExist){
				mWifiGroupList.get(existIndex).setmGroupUsers(mGroupUsers);
				WifiGroupInfoVo v = mWifiGroupList.get(existIndex);
				if(v != null) {
					LinearItemView itemView = v.getWifiView();
					if(itemView != null) {
						itemView.refreshGroupImageView();
					}
				}
			}else{
				WifiGroupInfoVo wGroupInfo = new WifiGroupInfoVo();
				wGroupInfo.setWifiGroupId(gid);
				wGroupInfo.setWifiGroupName(groupName);
				wGroupInfo.setmGroupUsers(mGroupUsers);
				mWifiGroupList.add(wGroupInfo);

			    boolean isExistNull=false;
				for(i=0;i<mActiveWifiGroupLayout.getChildCount();i++){
					LinearItemView childView = (LinearItemView) mActiveWifiGroupLayout.getChildAt(i);
					if(childView.getWifiGroupInfoVo()==null){
						Log.e(TAG,"-----------groupSearchEndCallBack -----null---");
						childView.setWifiGroupInfoVo(wGroupInfo);
						childView.setWifiGroupName(groupName);
						childView.refreshGroupImageView();
						wGroupInfo.setWifiView(childView);
						isExistNull = true;
						break;
					}
				}
				
				if(isExistNull==false){	
					LinearItemView lineItemView = new LinearItemView(mContext);
					lineItemView.setWifiGroupInfoVo(wGroupInfo);
					lineItemView.setWifiGroupName(wGroupInfo.getWifiGroupName());
					lineItemView.refreshGroupImageView();
					wGroupInfo.setWifiView(lineItemView);
					mActiveWifiGroupLayout.addView(lineItemView);
					Log.e(TAG,"-----------groupSearchEndCallBack -----not null---");
					AlphaAnimation itemAnimation = new AlphaAnimation(0, 1);
					itemAnimation.setDuration(800);
					itemAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					lineItemView.startAnimation(itemAnimation);
					updateLayoutHeight();
				}
			}
		}else{
			Log.e(TAG,"user count is 0");
			LinearItemView itemView = null;
			if(isExist){
				WifiGroupInfoVo v = mWifiGroupList.get(existIndex);
				if(v != null) {
					itemView = v.getWifiView();
					if(itemView != null) {
						v.setWifiView(null);
						// Removing the cell shifts later cells down one index. That is safe for
						// taps, since the click listener looks cells up by child index at tap
						// time.
						mActiveWifiGroupLayout.removeView(itemView);
					}
					mWifiGroupList.remove(existIndex);
				}
				updateLayoutHeight();
			}
		}
		
	}

	/**
	 * Setting isApplyInCallBack first means a later cancel leaves the tapped group's id. A code of
	 * 1 means the join was accepted: it rings and opens the group transfer screen. Any other code
	 * shows the creator's refusal, leaves the group and closes the overlay.
	 */
	private void groupApplyEndCallBack(Message msg){
		isApplyInCallBack = true;
		TransMsgHandler.Msg_GroupApplyEnd groupApplyEndInfo = (TransMsgHandler.Msg_GroupApplyEnd) msg.obj;
		long[] creatorUdidArray = new long[1];
		int[] response= new int[1];
		mTransferData.transGroupCreator(groupApplyEndInfo.gid, 1, creatorUdidArray, response);
		long creatorUdid = creatorUdidArray[0];
		String creatorName = null;
		for(int i = 0; i< mWifiUserList.size(); i++){
			if(mWifiUserList.get(i).getUdid()==creatorUdid){
				creatorName = mWifiUserList.get(i).getUserName(); 
				break;
			}
		}
			
		if(groupApplyEndInfo.code == 1){
			mRingVibrateUtil.ringVibrator(1);
			Intent intent = new Intent(mContext,FileTransferActivity.class);
			intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE,FileTransferActivity.ACTION_TRANSFER_MULIT);
			intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID,groupApplyEndInfo.gid);
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(mContext, String.format(getString(R.string.refuse_apply_join),creatorName), Toast.LENGTH_SHORT).show();
			int[] responseleave = new int[1]; 
			mTransferData.transGroupPersonLeave(groupApplyEndInfo.gid, responseleave);
			showAndHideJoinLayout(false);
		}
	}
	
	/**
	 * Acts only when the user named in the op is the group's creator (flag 1). It shows a toast,
	 * and for code 6 also closes any open group-invite dialog.
	 */
	private void groupUserOpCallBack(Message msg){
		TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) msg.obj;
		long[] creatorUdidArray = new long[1];
		int[] response= new int[1];
		mTransferData.transGroupCreator(groupUserOp.gid, 1, creatorUdidArray, response);
		long creatorUdid = creatorUdidArray[0];
		if(creatorUdid== groupUserOp.udid){
			Toast.makeText(mContext, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
			Log.e(TAG,"------dialog.dimiss-----------");
			if(groupUserOp.code == 6){
				Log.e(TAG,"------dialog.dimiss-------2----");
				if(mInviteSameDialogUtils.getCurrentDialog()!=null){
					mInviteSameDialogUtils.getCurrentDialog().dismiss();
				}
			}
		}
	}

	
	/**
	 * Shares its teardown, endShakeMatch, with the 3001 timeout. A udid of 0 opens nothing; the
	 * dialog is closed either way.
	 */
	private void oneToOneMatch(Message msg){
		endShakeMatch();
		TransMsgHandler.Msg_Match matchMsg = (TransMsgHandler.Msg_Match) msg.obj; 
		if(matchMsg.udid!=0){
			MobclickAgent.onEvent(mContext,"4007");
			Intent intent = new Intent(mContext,FileTransferActivity.class);
			intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE,FileTransferActivity.ACTION_TRANSFER_SINGLE);
			intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID,matchMsg.udid );
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * May be called from any thread, which is why each case only builds a message for the
	 * main-thread handler. The mapping is: tag 1 to 101, 2 to 102, 10 to 107, 20 to 103, 22 to
	 * 104, 25 to 105, 23 to 106, 24 to 108, 11 to 1001, and 26 to 1002. Unlisted tags and null
	 * params are ignored.
	 */
	@Override
	public void update(int tag, Object params) {
		if (tag == 1 && params!=null) {
			UserInfoVo userInfo = (UserInfoVo) params;
			Message _msg = new Message();
			_msg.what = 101;
			_msg.obj = userInfo;
			Log.e(TAG, "new user:" + userInfo.getUserName()+ " index:" + userInfo.getAvatarId());
			mHandler.sendMessage(_msg);
		} else if (tag == 2  && params!=null) {
			long udid = (Long)params;
			Message _msg = new Message();
			_msg.what = 102;
			_msg.obj = udid;
			Log.e(TAG, "leave user ----udid : " + udid);
			mHandler.sendMessage(_msg);
		} else if (tag == 10 && params!=null) {
				TransMsgHandler.Msg_UserStatus msg = (TransMsgHandler.Msg_UserStatus) params;
				Message _msg = new Message();
				_msg.what = 107;
				_msg.obj = msg;
			Log.e(TAG, "user status ----udid = " + msg.udid + "; status = " + msg.status);
			mHandler.sendMessage(_msg);
		} else if (tag == 20 && params!=null) {
			long gid = (Long)params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;
			Log.e(TAG, "group invite in ----gid : " + gid);
			mHandler.sendMessage(_msg);
		} else if (tag == 22 && params!=null) {
			TransMsgHandler.Msg_GroupInviteEnd msg = (TransMsgHandler.Msg_GroupInviteEnd) params;
			Message _msg = new Message();
			_msg.what = 104;
			_msg.obj = msg;
			Log.e(TAG, "group invite in ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
			mHandler.sendMessage(_msg);
		} else if (tag == 25 && params!=null) {
			long gid = (Long)params;
			Message _msg = new Message();
			_msg.what = 105;
			_msg.obj = gid;
			Log.e(TAG, "search end ----gid : " + gid);
			Log.w("carey_debug", "TAG_GROUP_SEARCH_END time="+ System.currentTimeMillis());
			mHandler.sendMessage(_msg);
		} else if (tag == 23 && params!=null) {
			TransMsgHandler.Msg_GroupApplyEnd msg = (TransMsgHandler.Msg_GroupApplyEnd) params;
			Message _msg = new Message();
			_msg.what = 106;
			_msg.obj = msg;
			Log.e(TAG, "group apply in ----gid : " + msg.gid + "; code = " + msg.code);
			mHandler.sendMessage(_msg);
		} else if (tag == 24 && params!=null) {
			TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;
			Message _msg = new Message();
			_msg.what = 108;
			_msg.obj = msg;
			Log.e(TAG, "group user op ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
			mHandler.sendMessage(_msg);
		}else if (tag == 11 && params!=null) {
			TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) params;
			Message _msg = new Message();
			_msg.what = 1001;
			_msg.obj = msg;
			Log.e(TAG, "ios invite  ----gid : " + msg.gid + "; udid = " + msg.udid+"; name = "+msg.name+"; type = "+msg.type);
			mHandler.sendMessage(_msg);
		}else if (tag == 26 && params!=null) {
			TransMsgHandler.Msg_Match msg = (TransMsgHandler.Msg_Match) params;
			Message _msg = new Message();
			_msg.what = 1002;
			_msg.obj = msg;
			Log.e(TAG, "one to one match  ---- udid = " + msg.udid);
			mHandler.sendMessage(_msg);
		}
	}

	/**
	 * BPBumpDetector decides when a sample counts as a shake. A shake starts a match only while no
	 * shake dialog is showing. It resets isShakeCallBack, vibrates for 200 ms, sends the match
	 * request, shows a non-cancelable dialog (reusing the old one if it exists), and arms the
	 * 3-second timeout. The reply arrives as message 1002, or the timeout as 3001.
	 */
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if(detector.processEvent(event)){
		   		if(mShakeDialog==null || !mShakeDialog.isShowing()){
					isShakeCallBack = false;
					vibrator.vibrate(200);
					mTransferData.transShakeMatch();
					if(mShakeDialog==null){
						mShakeDialog = new ShakeTipDialog(mContext);
						mShakeDialog.setMessage(mContext.getResources().getString(R.string.shaking_match_friend));
						mShakeDialog.show();
						mShakeDialog.setCancelable(false);
					}else{
						mShakeDialog.show();
					}
					shakingOverTimer();
					MobclickAgent.onEvent(mContext,"4006");
					
				}
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	private final List<float[]> mSensorEventList = new ArrayList<float[]>(3);

}
