/*
 * Runs the receiving side of a hotspot-based transfer. It scans for nearby hotspots every few
 * seconds and shows up to four of them in fixed slots. When the user picks one, it animates the
 * choice, connects, and then receives files and contacts through TransCenter. Each TransCenter
 * callback is wrapped in a Message with a numeric code and posted to mHandler, which runs the
 * matching H_ method. The same handler also sequences animation steps and delayed Wi-Fi resets.
 * The four parallel slot arrays, displayWifiList, the receive counters and the elapsed-time timer
 * are state shared by these paths; a non-null timer marks a receive session in progress.
 */
package com.p2p.microtransmit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvetro.trans.MsgHandler;
import com.talvetro.trans.TransCenter;
import com.notboringactionbar.AlphaForegroundColorSpan;
import com.p2p.database.HistoryDB;
import com.p2p.database.SQLiteDBUtil;
import com.p2p.microtransmit.adapter.ReceiverListAdapter;
import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.dialogwindows.MyViewFlipper;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.ContactManager;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.view.dialog.CommonDialog;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.p2p.microtransmit.vo.contact.ContactVo;
import com.p2p.microtransmit.wifihot.WifiHotManager;
import com.p2p.microtransmit.wifihot.WifiHotManager.OpretionsType;
import com.p2p.microtransmit.wifihot.WifiHotManager.WifiBroadCastOperations;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiverSelectActivity extends BaseActivity implements OnClickListener,MsgHandler,WifiBroadCastOperations
{

	/**
	 * Log tag shared by most log calls in this activity.
	 */
	private static String TAG = "ReceiverSelectActivity";
	
	private Button disConnectBtn = null;
	private Context context = null;
	private MyViewFlipper myTwoViewFlipper;
	private ImageView receiveWave1;
	private ImageView receiveWave2;
	private ImageView receiveWave3;
	private ImageView reveiverBackBtn;
	private RelativeLayout receiverSelectLayout;
    private RelativeLayout findConnectRelLayout;
    private RelativeLayout receiverself_layout;
    private FrameLayout receiverGridWaveLayout;
    private Button receiverFinish;
    private TextView receiverFileTotalSizeTv;
	private TextView receiverFileCountTv;
	private TextView receiverFileErrorCountTv;
	private TextView receiverFileTimesTv;
	private ListView receiveListView;
	/**
	 * Items shown in the receive list, appended by receiverCallBack. A list position maps to an
	 * index here after subtracting the header views.
	 */
	private List<TransFileInfoVo> listData;
	private ReceiverListAdapter listAdapter;
	private HistoryDB historydb = null;
	private String fromSender = null;
	
	private TransCenter transCenter;
	/**
	 * Full result of the latest non-empty scan, including hotspots that did not fit into a slot.
	 * connectToHotpot looks up the chosen SSID in it.
	 */
	private List<ScanResult> wifiList;
	/**
	 * Always four entries, one per slot; entry i is null or the ScanResult shown in
	 * send_layout[i]. onResume rebuilds it as four nulls.
	 */
	private List<ScanResult> displayWifiList;
	/**
	 * Repeating scan timer; null means no scan schedule is running, which the onResume and
	 * back-key paths check before scheduling one.
	 */
	private Timer scanWifiTimer = null;
	/**
	 * Elapsed-time timer of a receive session. It is created on the first received item and
	 * cancelled when the sender leaves or the activity is destroyed, so several branches use
	 * "timer != null" to mean a transfer is under way.
	 */
	private Timer timer;
	private WifiHotManager wifiHotManager;
	private TextView connectCurrentTipTv;
	private TextView connectTipTv;
	private TextView waitingToRevTv;
	private ImageView connectedHotWifiImage;
	private ProgressBar connectingCircleBar;
	/**
	 * True between onStop and the next onResume; showTipsDialog skips showing while it is set, and
	 * H_Recv_Finished then posts a notification instead.
	 */
	private Boolean isActivityBackstage = false;
	/**
	 * Set when the sender drops the connection, so a finished receive does not raise a
	 * notification afterwards.
	 */
	private Boolean isWifiDismiss = false;
	private Dialog dialog;
	
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;
	/**
	 * SSID of the last clicked slot: KeyConstant.SSID followed by the slot's name text. The
	 * connect thread and message 102 read it.
	 */
	private String mSSID;
	
	private TextView receiverSelfNameTV;
	private ImageView receiverSelfImageIV;
	/**
	 * sendHotNameTv, sendHotImageIV, sendHotTagIv and send_layout are parallel arrays of four
	 * slots, indexed the same way as displayWifiList.
	 */
	private TextView[] sendHotNameTv;
	private ImageView[] sendHotImageIV;
	private ImageView[] sendHotTagIv;
	private LinearLayout [] send_layout;
	
	
	private AndroidUtils androidUtil = null;
	/**
	 * Selection flag per slot; after any slot click handler runs, at most one flag is true.
	 */
	private Boolean[] sendHotSelStatus = new Boolean[]{false,false,false,false};
	/**
	 * Avatar index reported by the sender in H_Wifi_Conn_Ok for each slot; -1 means none is known
	 * yet, and showMoveAnimation then keeps the current avatar.
	 */
	private int[] sendConnectIndex = new int[]{-1,-1,-1,-1};
	/**
	 * receiverFileCount, receiverErrorFileCount, receiverFileTimes (milliseconds) and
	 * receiverFileTotalSize (bytes) are the session totals shown in the header and footer.
	 */
	private int receiverFileCount;
	private int receiverErrorFileCount = 0;
	private long receiverFileTimes;
	private long receiverFileTotalSize;
	/**
	 * While true, the timer task stops adding to receiverFileTimes; the next received item clears
	 * it.
	 */
	private boolean isPause = false;
	/**
	 * Becomes true only once the sender disconnects; until then the finish button shows a wait
	 * dialog instead of leaving. Volatile because it is read and written from UI callbacks that
	 * may interleave with other threads.
	 */
	private volatile boolean senderDisconnect = false;
	private LinearLayout receiverFootLayout;
	private PageEventUtils pageEvent;
	
	private int receiverHeadIndex;
	private String receiverNickName;
	/**
	 * Makes the first progress message after a new item insert the whole list into the history
	 * table once; receiverCallBack sets it back to true.
	 */
	private boolean isFirstFile = true;
	
	//批量导入联系人
    private ContactManager contactManager;
    /**
     * Contacts received in this session; the import header is offered when more than two are held,
     * and the import task removes those already imported.
     */
    private List<ContactVo> contactList;
    private TextView importTv;
    private Button importBtn;
    private ProgressBar importProgress;
    private LinearLayout importAllContact;
	private View mHeader;
	private View mPlaceHolderView;

	private ImageView mBackgroundBlurIv;
	private ImageView mItemAnimIv;
	private int actionBarHeight;
	/**
	 * Cache for getActionBarHeight; 0 means not yet resolved.
	 */
	private int mActionBarHeight;
	private int mActionBarTitleColor;
	private SpannableString mSpannableString;
	private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
	/**
	 * Refreshed whenever the window gains focus; the overlay animations subtract it to turn screen
	 * coordinates into layout coordinates.
	 */
	private int statusBarHeight;
	
	private TypedValue mTypedValue = new TypedValue();
	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	private int mHeaderHeight;
	/**
	 * Most negative translation the scrolling header may reach, so the header never moves further
	 * up than this.
	 */
	private int mMinHeaderTranslation;
	private LinearLayout mHeaderProgressLayout;
	private LinearLayout mHeaderTimeLayout;
	private ImageView mHeaderPicture;
	/**
	 * Scratch rectangle reused by interpolate on every scroll event instead of allocating one each
	 * time.
	 */
	private RectF mRect1 = new RectF();
	private LinearLayout mSendReceiveStateLayout;
	
	private Gson gson = new Gson();
	/**
	 * Builds the whole screen. It wires the four hotspot slots and their click handlers, turns off
	 * the device's own hotspot and Wi-Fi connection, registers with TransCenter, and announces
	 * this receiver's name, avatar and MAC address.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);
		// getActionBarHeight returns 0 on its first call, which this is, so the limit equals minus
		// the header height here; for example, a 240 px header gives -240.
		mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
		
		setContentView(R.layout.receiver_select);
		context = this;
		pageEvent = PageEventUtils.getInstance(this);
		//批量导入联系人
        contactManager = new ContactManager(context);
        contactList = new ArrayList<ContactVo>();
        
        // 动画相关控件
        mBackgroundBlurIv = (ImageView) findViewById(R.id.receive_background_blur_iv);
        mItemAnimIv = (ImageView) findViewById(R.id.item_anim_iv);
		mHeader = findViewById(R.id.receive_header);
		mHeaderProgressLayout = (LinearLayout) findViewById(R.id.header_progress_layout);
		mHeaderTimeLayout = (LinearLayout) findViewById(R.id.header_time_layout);
		mHeaderPicture = (ImageView) findViewById(R.id.receive_header_iv);
		// Opaque white in ARGB.
		mActionBarTitleColor = 0xffffffff;
		mSpannableString = new SpannableString("this is title");
		mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(mActionBarTitleColor);
		
		mSendReceiveStateLayout = (LinearLayout) findViewById(R.id.send_receive_state_layout);
		reveiverBackBtn = (ImageView) findViewById(R.id.receiver_left_btn);
		
		// The nickname falls back to the device's host name when none is stored; the avatar index
		// defaults to 0.
		receiverNickName = spf.getString("nickname", Util.getLocalHostName(context));
		receiverHeadIndex = spf.getInt("headindex", 0);
		receiverSelectLayout = (RelativeLayout) findViewById(R.id.layout_receiver_select);
		
		findConnectRelLayout = (RelativeLayout) findViewById(R.id.findconnectrel);
		
		//当正在连接的时候显示
		disConnectBtn = (Button) findViewById(R.id.disconnect_btn);
		connectingCircleBar = (ProgressBar) findViewById(R.id.connecting_circlebar);
		connectedHotWifiImage = (ImageView) findViewById(R.id.connected_hotwifi_image);
		
		connectTipTv = (TextView) findViewById(R.id.connect_tip);
		waitingToRevTv = (TextView) findViewById(R.id.waiting_rev_tv);
		
		connectCurrentTipTv = (TextView) findViewById(R.id.connect_current_wifi_tip);
		
		// The connecting panel stays hidden until a slot is chosen.
		findConnectRelLayout.setVisibility(View.INVISIBLE);
		
		//接收结束时候的显示
	    receiverFinish = (Button) findViewById(R.id.receiver_title_trans_state_btn);
	    receiverFinish.setOnClickListener(this);
	    
	    
	    receiverGridWaveLayout = (FrameLayout) findViewById(R.id.receiver_inner_grid_wave);
		receiverself_layout = (RelativeLayout) findViewById(R.id.receiver_self_layout);
		receiverSelfImageIV = (ImageView) findViewById(R.id.receiver_self_image);
		receiverSelfNameTV = (TextView) findViewById(R.id.receiver_self_name);
	    
	    //为初始化receiver内部布局
	    receiverNickName = spf.getString("nickname", Util.getLocalHostName(context));
	    receiverHeadIndex = spf.getInt("headindex", 0);
	    
	    // The stored head index is used directly as an array index, so it must lie within
	    // AVATAR_PHOTOS_ARRAY.
	    receiverSelfImageIV.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[receiverHeadIndex]);
	    receiverSelfNameTV.setText(receiverNickName);
		receiverself_layout.setVisibility(View.VISIBLE);
		
	    // Exactly four slots exist; hotspots beyond four in a scan have no place on screen.
	    send_layout = new LinearLayout[4];
		sendHotImageIV = new ImageView[4];
		sendHotNameTv = new TextView[4];
		sendHotTagIv = new ImageView[4];
		
		send_layout[0] = (LinearLayout) findViewById(R.id.layout_send_item1);
		sendHotImageIV[0] = (ImageView) findViewById(R.id.send_hot_image1);
		sendHotNameTv[0] = (TextView) findViewById(R.id.send_hot_name1);
		sendHotTagIv[0] = (ImageView) findViewById(R.id.select_tag_view1);
		// Toggles slot 0. A second click on a selected slot deselects it, releases the link in
		// TransCenter and hides the footer. Otherwise any other selected slot is cleared first
		// (each with its own UnSelectWifi), this slot is marked, the wave rings stop, and the icon
		// flies to the centre; the end of that animation posts 601, which starts connecting.
		send_layout[0].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// mSSID is rebuilt on every click, including a deselect, so later Wi-Fi resets act
				// on the last clicked slot.
				mSSID = KeyConstant.SSID + sendHotNameTv[0].getText().toString();
				if(sendHotSelStatus[0])
				{
					sendHotSelStatus[0] = false;
					sendHotTagIv[0].setImageResource(R.drawable.receiver_unselect_tag);
					
					transCenter.UnSelectWifi();   //取消接收
					
					hideFootLayout();
				}
				else
				{	
					if(sendHotSelStatus[1])
					{
						sendHotSelStatus[1] = false;
						sendHotTagIv[1].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[2])
					{
						sendHotSelStatus[2] = false;
						sendHotTagIv[2].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[3])
					{
						sendHotSelStatus[3] = false;
						sendHotTagIv[3].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					
					sendHotSelStatus[0] = true;
					
					cancelWaveAnimation();
					showMoveAnimation(sendHotImageIV[0], sendConnectIndex[0]);
				}
			}	
		});
		
		// Slots start hidden; refreshWifiList shows them once a scan fills them.
		send_layout[0].setVisibility(View.GONE);
		sendHotImageIV[0].setVisibility(View.GONE);
		sendHotNameTv[0].setVisibility(View.GONE);
		
		Log.i("refreshWifiList", "----ReceiverSelectActivity-----send_layout[0].Visibility "+send_layout[0].getVisibility());
		Log.i("refreshWifiList", "----ReceiverSelectActivity-----sendimage[0].Visibility "+sendHotImageIV[0].getVisibility());
		Log.i("refreshWifiList", "----ReceiverSelectActivity-----sendname[0].Visibility "+sendHotNameTv[0].getVisibility());
		
		
		send_layout[1] = (LinearLayout) findViewById(R.id.layout_send_item2);
		sendHotImageIV[1] = (ImageView) findViewById(R.id.send_hot_image2);
		sendHotNameTv[1] = (TextView) findViewById(R.id.send_hot_name2);
		sendHotTagIv[1] = (ImageView) findViewById(R.id.select_tag_view2);
		
		send_layout[1].setVisibility(View.GONE);
		// Same toggle logic as slot 0, applied to slot 1 and clearing slots 0, 2 and 3.
		send_layout[1].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mSSID = KeyConstant.SSID + sendHotNameTv[1].getText().toString();
				if(sendHotSelStatus[1])
				{
					sendHotSelStatus[1] = false;
					sendHotTagIv[1].setImageResource(R.drawable.receiver_unselect_tag);
					
					transCenter.UnSelectWifi();
					
					hideFootLayout();
				}
				else
				{
					if(sendHotSelStatus[0])
					{
						sendHotSelStatus[0] = false;
						sendHotTagIv[0].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[2])
					{
						sendHotSelStatus[2] = false;
						sendHotTagIv[2].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[3])
					{
						sendHotSelStatus[3] = false;
						sendHotTagIv[3].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					
					sendHotSelStatus[1] = true;
					
					cancelWaveAnimation();
					showMoveAnimation(sendHotImageIV[1], sendConnectIndex[1]);
				}
			}
			
		});
		
		
		send_layout[2] = (LinearLayout) findViewById(R.id.layout_send_item3);
		sendHotImageIV[2] = (ImageView) findViewById(R.id.send_hot_image3);
		sendHotNameTv[2] = (TextView) findViewById(R.id.send_hot_name3);
		sendHotTagIv[2] = (ImageView) findViewById(R.id.select_tag_view3);
		
		send_layout[2].setVisibility(View.GONE);
		
		// Same toggle logic as slot 0, applied to slot 2 and clearing slots 0, 1 and 3.
		send_layout[2].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mSSID = KeyConstant.SSID + sendHotNameTv[2].getText().toString();
				if(sendHotSelStatus[2])
				{
					sendHotSelStatus[2] = false;
					sendHotTagIv[2].setImageResource(R.drawable.receiver_unselect_tag);
					
					transCenter.UnSelectWifi();
					
					hideFootLayout();
				}
				else
				{
					if(sendHotSelStatus[0])
					{
						sendHotSelStatus[0] = false;
						sendHotTagIv[0].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[1])
					{
						sendHotSelStatus[1] = false;
						sendHotTagIv[1].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[3])
					{
						sendHotSelStatus[3] = false;
						sendHotTagIv[3].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					sendHotSelStatus[2] = true;
					
					cancelWaveAnimation();
					showMoveAnimation(sendHotImageIV[2], sendConnectIndex[2]);
				}
			}
		});
		
		send_layout[3] = (LinearLayout) findViewById(R.id.layout_send_item4);
		sendHotImageIV[3] = (ImageView) findViewById(R.id.send_hot_image4);
		sendHotNameTv[3] = (TextView) findViewById(R.id.send_hot_name4);
		sendHotTagIv[3] = (ImageView) findViewById(R.id.select_tag_view4);
		
		send_layout[3].setVisibility(View.GONE);
		
		// Same toggle logic as slot 0, applied to slot 3 and clearing slots 0, 1 and 2.
		send_layout[3].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mSSID = KeyConstant.SSID + sendHotNameTv[3].getText().toString();
				if(sendHotSelStatus[3])
				{
					sendHotSelStatus[3] = false;
					sendHotTagIv[3].setImageResource(R.drawable.receiver_unselect_tag);
					
					transCenter.UnSelectWifi();
					
					hideFootLayout();
				}
				else
				{
					if(sendHotSelStatus[0])
					{
						sendHotSelStatus[0] = false;
						sendHotTagIv[0].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[1])
					{
						sendHotSelStatus[1] = false;
						sendHotTagIv[1].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					if(sendHotSelStatus[2])
					{
						sendHotSelStatus[2] = false;
						sendHotTagIv[2].setImageResource(R.drawable.receiver_unselect_tag);
						
						transCenter.UnSelectWifi();
					}
					sendHotSelStatus[3] = true;
					
					cancelWaveAnimation();
					showMoveAnimation(sendHotImageIV[3], sendConnectIndex[3]);
				}
				
			}
			
		});
		
		// Must exist before InitializeSendLayout, which hands it to the list adapter; onDestroy
		// closes it.
		historydb = new HistoryDB(context);
		
		// One animation set per wave ring; showWaveAnimation starts them staggered through
		// messages 222 and 333.
		aniSet = Util.getNewAnimationSet();
		
		aniSet2 = Util.getNewAnimationSet();
		
		aniSet3 = Util.getNewAnimationSet();
		
		receiveWave1 = (ImageView) findViewById(R.id.receive_wave01);
		receiveWave2 = (ImageView) findViewById(R.id.receive_wave02);
		receiveWave3 = (ImageView) findViewById(R.id.receive_wave03);
		
		// Registers this activity as the target of the manager's scan, connect and operation
		// callbacks.
		wifiHotManager = WifiHotManager.getInstance(this,this);
		// The device cannot join a sender's hotspot while serving its own, so an active hotspot is
		// closed and any current Wi-Fi link dropped before scanning begins.
		if (wifiHotManager.isApWifiHotEnable()) 
		{
			wifiHotManager.closeAWifiHot();
		}
		wifiHotManager.disconnectWifi();
		reveiverBackBtn.setOnClickListener(this);
		disConnectBtn.setOnClickListener(this);
		
		// Builds the list, header and footer views that later handlers update.
		InitializeSendLayout();
		wifiList = new ArrayList<ScanResult>();
		transCenter = TransCenter.getInstance();
		// From here TransCenter callbacks reach this activity; onDestroy removes the registration.
		transCenter.setMsgHandler(this);
		String fullnickname = receiverNickName;
		Log.e(TAG, "------- nickname = "+fullnickname);
		String mac = wifiHotManager.getLocalMacAddress();
		// An absent MAC address becomes an empty string so that getBytes below cannot meet null.
		if (!TextUtils.isEmpty(mac)) 
		{
			mac.replace(":", "");
		}
		else
		{
			mac = "";
		}
		// The name goes out as bytes in the platform default charset, with its byte length rather
		// than its character count; a name with multi-byte characters therefore reports more bytes
		// than characters.
		transCenter.SetName(fullnickname.getBytes(),fullnickname.getBytes().length,receiverHeadIndex,mac.getBytes());
		
		androidUtil = AndroidUtils.getInstance(context);
		
		setupActionBar();
		
	}
	
	/**
	 * Plays the selection animation. It fades in the blurred backdrop, copies the clicked icon
	 * into the mItemAnimIv overlay at the same spot, then scales it to twice its size while moving
	 * it towards the connecting avatar for 500 ms. When it ends, message 601 continues on the
	 * handler.
	 */
	private void showMoveAnimation(View iconView,final int headindex){
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 0.9f);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		mBackgroundBlurIv.setVisibility(View.VISIBLE);
		mBackgroundBlurIv.startAnimation(alphaAnim);
		
		int[] location = new int[2];
		iconView.getLocationOnScreen(location);
		FrameLayout.LayoutParams iconImageLayoutParams = new FrameLayout.LayoutParams(iconView.getWidth(), iconView.getHeight());
		// Screen coordinates include the status and action bars, so both heights are subtracted to
		// place the overlay inside the content frame.
		iconImageLayoutParams.setMargins(location[0], location[1] - actionBarHeight - statusBarHeight, 0, 0);
		mItemAnimIv.layout(location[0], location[1] - actionBarHeight - statusBarHeight, location[0] + iconView.getWidth(), location[1] - actionBarHeight - statusBarHeight + iconView.getHeight());
		mItemAnimIv.setLayoutParams(iconImageLayoutParams);
		// Snapshots the icon through its drawing cache; the copy made by createBitmap stays valid
		// after the cache is destroyed.
		iconView.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(iconView.getDrawingCache());
		mItemAnimIv.setImageBitmap(bm);
		iconView.destroyDrawingCache();
		
		// -1 means the sender's avatar is not known yet, so the placeholder avatar stays.
		if(headindex != -1){
			connectedHotWifiImage.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[headindex]);
		}
		
		AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f,2.0f,1.0f,2.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(500);
		animSet.addAnimation(scaleAnim);
		int[] avatarLocation = new int[2];
		connectedHotWifiImage.getLocationOnScreen(avatarLocation);
		// Offsets from the icon's screen position to the avatar's, plus half the overlay size. For
		// example, an icon at x=100, an avatar at x=300 and an 80 px overlay give a move of
		// 300-100+40 = 240 px.
		TranslateAnimation transAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, avatarLocation[0] - location[0] + mItemAnimIv.getWidth() / 2,
				Animation.ABSOLUTE , 0, Animation.ABSOLUTE, avatarLocation[1] - location[1] + mItemAnimIv.getHeight() / 2);
		transAnim.setDuration(500);
		transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.addAnimation(transAnim);
		mItemAnimIv.setVisibility(View.VISIBLE);
		mItemAnimIv.startAnimation(animSet);
		
		
		animSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {	
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				mHandler.sendEmptyMessage(601);
			}
		});
	}
	
	/**
	 * Shows the three rings and starts the first one now; the handler starts the second after 800
	 * ms (222) and the third after 1600 ms (333).
	 */
	private void showWaveAnimation(){
		receiveWave1.setVisibility(View.VISIBLE);
		receiveWave2.setVisibility(View.VISIBLE);
		receiveWave3.setVisibility(View.VISIBLE);
		receiveWave1.startAnimation(aniSet);
		mHandler.sendEmptyMessageDelayed(222, 800);
		mHandler.sendEmptyMessageDelayed(333, 1600);
	}
	
	/**
	 * Stops all three ring animations and hides the rings.
	 */
	private void cancelWaveAnimation(){
		receiveWave1.clearAnimation();
		receiveWave2.clearAnimation();
		receiveWave3.clearAnimation();
		receiveWave1.setVisibility(View.GONE);
		receiveWave2.setVisibility(View.GONE);
		receiveWave3.setVisibility(View.GONE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The status bar height is read once the window has focus and is used by both overlay
		// animations.
		if(hasFocus){
			statusBarHeight = getStatusBarHeight();
		}
	}
	
	/**
	 * Reads the platform's internal status_bar_height dimension through reflection. Any exception
	 * on that path logs the failure and falls back to 75 px.
	 */
	private int getStatusBarHeight() {
        int result = 0;
        try {
        	Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString()); 
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) { 
        	Log.d(TAG, "get status bar height fail");
            e.printStackTrace(); 
            result = 75;
        } 
        return result;
    }
	
	/**
	 * Sets up the title, the session statistics views, the receive list with a placeholder header,
	 * the collapsing-header scroll behaviour, the footer and the item click that opens a received
	 * file.
	 */
	private void InitializeSendLayout()
	{
		myTwoViewFlipper = (MyViewFlipper) findViewById(R.id.twoviewflipper);
		// The title's back arrow asks whether to quit rather than leaving at once.
		initTitle(R.string.receiver_from_header, 0, -1);
		leftIconImg.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showTipsDialog(R.string.quit_exit_tips, false);
			}
			
		});
		receiverFileTotalSizeTv = (TextView) findViewById(R.id.send_filetotalsize);
		receiverFileCountTv = (TextView) findViewById(R.id.send_count);
		receiverFileErrorCountTv = (TextView) findViewById(R.id.send_file_error_tv);
		receiveListView = (ListView) findViewById(R.id.list);
		listData = new ArrayList<TransFileInfoVo>();
		listAdapter = new ReceiverListAdapter(this,listData,historydb);
		// The placeholder header takes the space under the floating header, so the first real row
		// starts below it; getScrollY adds its height once it scrolls away.
		mPlaceHolderView = getLayoutInflater().inflate(R.layout.actionbar_list_top_padding, receiveListView, false);
		receiveListView.addHeaderView(mPlaceHolderView);
		
		receiveListView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The header follows the list upwards but stops at mMinHeaderTranslation. The
				// ratio runs from 0 at rest to 1 when fully collapsed; for example, scrollY 120
				// with a limit of -240 gives a translation of -120 and a ratio of 0.5.
				final int scrollY = getScrollY();
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));

				final float ratio = clamp(mHeader.getTranslationY()
						/ mMinHeaderTranslation, 0.0f, 1.0f);
				      
				interpolate(mSendReceiveStateLayout,getActionBarIconView(),mSmoothInterpolator.getInterpolation(ratio));
				// Maps the ratio so the title stays invisible until 0.8 and is fully opaque at 1;
				// a ratio of 0.9 gives 5*0.9-4 = 0.5.
				setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
				
				// The title shows the session totals only while the header is fully collapsed.
				if(mHeader.getTranslationY() <= mMinHeaderTranslation)
				{
					setTitleText(true);
				}
				else
				{
					setTitleText(false);
				}
				
			}
		});
		
		receiveListView.setAdapter(listAdapter);
		
		receiverFileTimesTv = (TextView) findViewById(R.id.send_filetimes);
		receiverFootLayout = (LinearLayout) findViewById(R.id.foot_view_layout);
		// The footer starts hidden; hideFootLayout only animates it when the flipper shows the
		// receive page.
		hideFootLayout();
		
		
		receiveListView.setOnItemClickListener(new OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Subtracts the placeholder and any import header so that the position indexes
				// listData; taps on a header return early.
				int index = position - receiveListView.getHeaderViewsCount();
				if (index < 0)
				{
					return;
				}
				Util.openFile(context, listData.get(index).getFilePath());
			}

		});
		
	}
	
	/**
	 * Rebuilds the scan lists with four empty slots, restarts the wave rings and, if none is
	 * running, schedules a scan every 3000 ms after a 201 ms delay.
	 */
	@Override
	protected void onResume() 
	{
		isActivityBackstage = false;
		isWifiDismiss = false;
		wifiList = new ArrayList<ScanResult>();
		displayWifiList = new ArrayList<ScanResult>();
		displayWifiList.add(null);
		displayWifiList.add(null);
		displayWifiList.add(null);
		displayWifiList.add(null);
		
		showWaveAnimation();
		
		if(scanWifiTimer == null)
		{
			TimerTask tasks = new TimerTask() {
				public void run() {
					wifiHotManager.scanWifiHot();
				}
			};
			
			// A daemon timer, so the pending scan task does not keep the process alive on its own.
			scanWifiTimer = new Timer(true); 
			scanWifiTimer.schedule(tasks,201,3000);
			
		}
		
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		Log.e(TAG, "---------onResume---------");
		super.onResume();
	}

	
	@Override
	protected void onPause() 
	{
		// Background music stops whenever the activity leaves the foreground.
		androidUtil.pauseMusic();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Stores the collected page events, then marks the activity as being in the background so
		// that dialogs are suppressed and a finished receive raises a notification.
		pageEvent.storeToDatabase();
		isActivityBackstage = true;
		if (timer == null && isWifiDismiss) {
			
		}
		super.onStop();
	}
	/**
	 * Handles Back, and only its first press, because repeat events are passed on. During a
	 * session it asks whether to quit. On the receive page without a session it flips back to the
	 * scan page and restarts the rings, music and scanning. On the scan page it cancels a pending
	 * connection if the connect panel is showing, and otherwise closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			Log.i(TAG, "into onBackPressed()");
			
			if(timer != null)
			{
				showTipsDialog(R.string.quit_exit_tips,false);
				ret = true;
			}
			else
			{
				if(myTwoViewFlipper.getDisplayedChild()==1)
				{
					// Returning to the scan page starts a fresh wait for a sender.
					senderDisconnect = false;
					myTwoViewFlipper.showPrevious();
					
					showWaveAnimation();
					
					androidUtil.startMusic();
					
					if(scanWifiTimer == null)
					{
						TimerTask task = new TimerTask() {
							public void run() {
								wifiHotManager.scanWifiHot();
							}
						};
						
						scanWifiTimer = new Timer(true); 
						scanWifiTimer.schedule(task, 201,3000);
					}
					ret = true;
				}
				else
				{
					if(findConnectRelLayout.getVisibility() == View.VISIBLE)
					{
						reSetSelectTagStatus();
						
						disConnectHotWifi();
						
						androidUtil.startMusic();
					}
					else
					{
						finish();
					}
				  
					Log.i(TAG, "out onBackPressed()");
					ret = true;
				}
			}
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Undoes a selection. It hides the connect panel, re-enables the grid and back button, and
	 * releases the link in TransCenter. It then plays the reverse of showMoveAnimation: the
	 * overlay shrinks from 2x to 1x while moving back from the avatar, and the backdrop fades out.
	 * Their ends post 602 (restart the rings) and 603 (hide the backdrop).
	 */
	public void disConnectHotWifi()
	{
		findConnectRelLayout.setVisibility(View.GONE);
		
		connectedHotWifiImage.setImageResource(R.drawable.default_avatar);

		receiverGridWaveLayout.setEnabled(true);
		reveiverBackBtn.setClickable(true);
		transCenter.UnSelectWifi();
		
		int[] location = new int[2];
		connectedHotWifiImage.getLocationOnScreen(location);
		
		AnimationSet animSet = new AnimationSet(true);
		animSet.setFillAfter(true);
		ScaleAnimation scaleAnim = new ScaleAnimation(2.0f,1.0f,2.0f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(500);
		animSet.addAnimation(scaleAnim);
		// The start offset is the avatar's layout position relative to the overlay plus half its
		// size and the end offset is 0, so the overlay travels back to where the icon was.
		TranslateAnimation transAnim = new TranslateAnimation(Animation.ABSOLUTE , location[0] - mItemAnimIv.getLeft()+ mItemAnimIv.getWidth() / 2, Animation.ABSOLUTE
				, 0, Animation.ABSOLUTE, location[1] - actionBarHeight - statusBarHeight - mItemAnimIv.getTop() + mItemAnimIv.getHeight() / 2, Animation.ABSOLUTE, 0);
		transAnim.setDuration(500);
		transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		animSet.addAnimation(transAnim);
		mItemAnimIv.startAnimation(animSet);
		animSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {	
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				mHandler.sendEmptyMessage(602);
			}
		});
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0.9f, 0.0f);
		alphaAnim.setDuration(500);
		alphaAnim.setFillAfter(true);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {	
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				mHandler.sendEmptyMessage(603);
			}
		});
		mBackgroundBlurIv.startAnimation(alphaAnim);
		
	}
	
	/**
	 * Clears only the selection flags and tag images. Unlike UnSelectAllWifi, it leaves the slots
	 * visible and does not call TransCenter.
	 */
	private void reSetSelectTagStatus()
	{
		for(int i = 0;i<sendHotSelStatus.length;i++)
		{
			if(sendHotSelStatus[i])
			{
				sendHotSelStatus[i] = false;
				sendHotTagIv[i].setImageResource(R.drawable.receiver_unselect_tag);
			}
		}	
	}
	/**
	 * Fully resets each selected slot: it hides the slot, forgets its avatar, releases it in
	 * TransCenter and empties its displayWifiList entry. It then hides the connect panel and
	 * backdrop. Two seconds later message 101 turns Wi-Fi off, and 102 follows a second after
	 * that.
	 */
	public void UnSelectAllWifi()
	{
		for(int i = 0;i<sendHotSelStatus.length;i++)
		{
			
			if(sendHotSelStatus[i])
			{
				sendHotSelStatus[i] = false;
				sendHotTagIv[i].setImageResource(R.drawable.receiver_unselect_tag);
				sendHotImageIV[i].setImageResource(R.drawable.default_avatar);
				send_layout[i].setVisibility(View.GONE);
				sendConnectIndex[i] = -1;
				transCenter.UnSelectWifi();
				displayWifiList.set(i, null);
			}
		}
		
		findConnectRelLayout.setVisibility(View.GONE);
		mBackgroundBlurIv.setVisibility(View.GONE);
		connectedHotWifiImage.setImageResource(R.drawable.default_avatar);
		
		receiverGridWaveLayout.setEnabled(true);
		reveiverBackBtn.setClickable(true);
		
		mHandler.sendEmptyMessageDelayed(101, 2000);
	}
	@Override
	protected void onDestroy() {
		Log.i("dev_debug", "onDestroy");
		// Adds this session's received bytes to the running total kept in preferences; commit
		// writes synchronously before the activity goes away.
		long oldSize = spf.getLong("key_trans_file_total_size", 0);
		spf.edit().putLong("key_trans_file_total_size", oldSize+receiverFileTotalSize).commit();
		cancelWaveAnimation();
		if(scanWifiTimer!=null)
		{
			scanWifiTimer.cancel();
			scanWifiTimer=null;
		}
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		historydb.close();
		wifiList.clear();
		// Must run before displayWifiList.clear, because it writes into that list by slot index
		// and a cleared list has no such indexes.
		UnSelectAllWifi();
		displayWifiList.clear();
		Log.i(TAG, "---------finish--------------");
		send_layout[0].setVisibility(View.GONE);
		send_layout[1].setVisibility(View.GONE);
		send_layout[2].setVisibility(View.GONE);
		send_layout[3].setVisibility(View.GONE);
		
		// Unregisters all three Wi-Fi broadcasts and detaches from TransCenter so no callback
		// reaches a destroyed activity.
		wifiHotManager.unRegisterWifiScanBroadCast();
		wifiHotManager.unRegisterWifiStateBroadCast();
		wifiHotManager.unRegisterWifiConnectBroadCast();
		transCenter.removeMsgHandler(this);
		
		super.onDestroy();
	}
	
	
	/**
	 * Each MsgHandler callback only packs its message into a Message with a fixed code and posts
	 * it, so all view work happens in mHandler on the thread that built the activity.
	 */
	@Override
	public void user_in(M_UserIn msg) {
		Message _msg = new Message();
		_msg.what = 1;
		_msg.obj = msg;
		Log.e("weichuan", "new user:" + msg.name + " index:" + msg.index);
		mHandler.sendMessage(_msg);
	}

	@Override
	public void user_leave(M_UserLeave msg) {
		Message _msg = new Message();
		_msg.what = 2;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_send_process(M_FileSendProcess msg) {
		Message _msg = new Message();
		_msg.what = 3;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_send_error(M_FileSendError msg) {
		Message _msg = new Message();
		_msg.what = 4;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void wifi_conn_ok(M_WifiConnOk msg) {
		Message _msg = new Message();
		_msg.what = 5;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void wifi_dissed() {
		Message _msg = new Message();
		_msg.what = 6;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_recv(M_FileRecv msg) {
		Message _msg = new Message();
		_msg.what = 7;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_recv_process(M_FileRecvProcess msg) {
		Message _msg = new Message();
		_msg.what = 8;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_recv_error(M_FileRecvError msg) {
		Message _msg = new Message();
		_msg.what = 9;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_stop_send() {
		Message _msg = new Message();
		_msg.what = 11;
		mHandler.sendMessage(_msg);
	}
	@Override
	public void file_send(M_FileSend msg) {
		
	}

	@Override
	public void recv_finished() {
		Message _msg = new Message();
		_msg.what = 12;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void send_finished(M_FileSendFinish msg) {
		// 由发送方调用
		
	}
	
	@Override
	public void recv_needconfirm(M_RecvNeedConfirm msg) {
		Log.i(TAG, "recv_needconfirm");
		Message _msg = new Message();
		_msg.what = 14;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}
	@Override
	public void recv_confirmfail(M_RecvConfirmfail msg) {
		
	}
	@Override
	public void recv_contact(M_RecvContact msg) {
		Log.i(TAG, "recv_contact");
		Message _msg = new Message();
		_msg.what = 16;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}
	@Override
	public void send_contact(M_SendContact msg) {
		
	}

	
	/**
	 * Dispatches on the message code. Codes 1 to 16 come from the TransCenter callbacks above.
	 * Codes 99 to 103 come from the elapsed timer, the receive flow and the Wi-Fi reset. Codes 222
	 * and 333 start the delayed wave rings, and codes 601 to 603 follow animation ends.
	 */
	Handler mHandler = new Handler() {
		  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) 
            {  
	            case 1:
	            	H_User_In(msg);
	            	break;
	            case 2:
	            	H_User_Leave(msg);
	            	break;
	            case 3:
	            	H_File_Send_Process(msg);
	            	break;
	            case 4:
	            	H_File_Send_Error(msg);
	            	break;
	            case 5:
	            	H_Wifi_Conn_Ok(msg);
	            	break;
	            case 6:
	            	H_Wifi_Dissed();
	            	break;
	            case 7:
	            	H_File_Recv(msg);
	            	break;
	            case 8:
	            	H_File_Recv_Process(msg);
	            	break;
	            case 9:
	            	H_File_Recv_Error(msg);
	            	break;
	            case 11:
	            	H_File_Stop_Send();
	            	break;
	            case 12:
	            	H_Recv_Finished();
	            	break;
	            case 13:
	            	H_Send_Finished(msg);
	            	break;
	            case 14:
	            	H_Recv_NeedConfirm(msg);
	            	break;
	            case 16:
	            	H_Recv_Contact(msg);
	            	break;
	            case 99:
	            	// Shows the elapsed receive time as minutes and seconds.
	            	receiverFileTimesTv.setText(DateFormat.format("mm:ss", receiverFileTimes));
	            	break;
	            case 100:
	            	// Posted one second after a finished receive, it shows the footer if the
	            	// earlier attempt left it hidden.
	            	if(receiverFootLayout.getVisibility() == View.GONE)
	            		showFootLayout();
	            	break;
	            
	            // Wi-Fi reset, part one: switch Wi-Fi off, then post part two one second later.
	            case 101:
	            	wifiHotManager.closeWifi();
	            	
	            	mHandler.sendEmptyMessageDelayed(102, 1000);
	            	
	            	break;
	            // Part two removes the saved network entries for mSSID and switches Wi-Fi back on,
	            // so the next scan starts clean.
	            case 102:
	            	wifiHotManager.deleteMoreCon(mSSID);
	            	wifiHotManager.openWifi();
	            	break;
	            case 103:
	            	// Throttled list refresh, posted at most once per second by
	            	// H_File_Recv_Process.
	            	listAdapter.notifyDataSetChanged();
	            	break;
	            case 222:
	            	receiveWave2.startAnimation(aniSet2);
	            	break;
	            case 333:
	            	receiveWave3.startAnimation(aniSet3);
	            	break;
	            // Runs once the icon reaches the centre. It shows the connecting panel, locks the
	            // grid and back button so the choice cannot change mid-connect, and starts the
	            // hotspot connection on a new thread with the chosen SSID and the latest scan
	            // list.
	            case 601:
	            	mItemAnimIv.clearAnimation();
	            	mItemAnimIv.setVisibility(View.GONE);
	            	findConnectRelLayout.setVisibility(View.VISIBLE);
	            	receiverGridWaveLayout.setEnabled(false);
	        		reveiverBackBtn.setClickable(false);

	        		connectingCircleBar.setVisibility(View.VISIBLE);
	        		connectTipTv.setText(R.string.connecting_wifihot);
	        		waitingToRevTv.setVisibility(View.GONE);
	        		disConnectBtn.setVisibility(View.GONE);
	        		new Thread(new Runnable() {
						@Override
						public void run() {
							wifiHotManager.connectToHotpot(mSSID, wifiList,KeyConstant.PASSWORD);
						}
					}).start();
	        		break;
	            // Runs after the reverse animation: hides the overlay and starts the rings again
	            // for a new search.
	            case 602:
	            	mItemAnimIv.clearAnimation();
	            	mItemAnimIv.setVisibility(View.GONE);
	            	showWaveAnimation();
	            	break;
	            // Runs after the backdrop has faded out; clearing the animation and hiding the
	            // view stop its fill-after state.
	            case 603:
	            	mBackgroundBlurIv.clearAnimation();
	            	mBackgroundBlurIv.setVisibility(View.GONE);
	            	break;
            }
        }  
    };
	
	public void H_User_In(Message msg)
	{
		
	}
	
	public void H_User_Leave(Message msg)
	{
		
	}
	public void H_File_Send_Process(Message msg)
	{
		
	}
	public void H_File_Send_Error(Message msg)
	{
	}
	/**
	 * Time of the last throttled list refresh, in milliseconds.
	 */
	private long mLastTime = 0;
	/**
	 * Bytes of the current file already added to receiverFileTotalSize, so each progress message
	 * only adds the difference.
	 */
	private long oneFileCurrentSize;//已接收的一个文件的大小
	/**
	 * The sender has accepted the connection. This stops the music, vibrates, and switches the
	 * panel to the connected state with the sender's name. If the reported avatar index is in
	 * range, it shows that avatar and records it in the first slot whose name matches the sender's
	 * name, ignoring case. Finally it snapshots the avatar into the overlay so the reverse
	 * animation shows the sender's picture.
	 */
	public void H_Wifi_Conn_Ok(Message msg)
	{
		Log.e("H_Wifi_Conn_Ok","-----H_Wifi_Conn_Ok------------");
		androidUtil.pauseMusic();
		
		androidUtil.ringVibrator(1);
		
		M_WifiConnOk _msg = (M_WifiConnOk) msg.obj;
		Log.e("H_Wifi_Conn_Ok","-----H_Wifi_Conn_Ok------------"+"name = "+_msg.name+"; size = "+_msg.size+"; wifiheadindex = "+_msg.wifiheadindex);
		fromSender = _msg.name;
		findConnectRelLayout.setVisibility(View.VISIBLE);
		
		receiverGridWaveLayout.setEnabled(false);
		reveiverBackBtn.setClickable(false);

		connectingCircleBar.setVisibility(View.INVISIBLE);
		connectTipTv.setText(String.format(getString(R.string.connected_wifihot), fromSender));
		waitingToRevTv.setVisibility(View.VISIBLE);
		disConnectBtn.setVisibility(View.VISIBLE);
		
		// The index comes from the other device, so it is checked against the avatar array before
		// use; an out-of-range index leaves the slots untouched.
		if(_msg.wifiheadindex >= 0 && _msg.wifiheadindex < KeyConstant.AVATAR_PHOTOS_ARRAY.length)
		{
			connectedHotWifiImage.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[_msg.wifiheadindex]);
			
			if(sendHotNameTv[0].getText().toString().equalsIgnoreCase(_msg.name))
			{
				sendHotImageIV[0].setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[_msg.wifiheadindex]);
				sendConnectIndex[0] = _msg.wifiheadindex;
				sendHotTagIv[0].setImageResource(R.drawable.receiver_select_done_tag);
			}
			else if(sendHotNameTv[1].getText().toString().equalsIgnoreCase(_msg.name))
			{
				sendHotImageIV[1].setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[_msg.wifiheadindex]);
				sendConnectIndex[1] = _msg.wifiheadindex;
				sendHotTagIv[1].setImageResource(R.drawable.receiver_select_done_tag);
			}
			else if(sendHotNameTv[2].getText().toString().equalsIgnoreCase(_msg.name))
			{
				sendHotImageIV[2].setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[_msg.wifiheadindex]);
				sendConnectIndex[2] = _msg.wifiheadindex;
				sendHotTagIv[2].setImageResource(R.drawable.receiver_select_done_tag);
			}
			else if(sendHotNameTv[3].getText().toString().equalsIgnoreCase(_msg.name))
			{
				sendHotImageIV[3].setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[_msg.wifiheadindex]);
				sendConnectIndex[3] = _msg.wifiheadindex;
				sendHotTagIv[3].setImageResource(R.drawable.receiver_select_done_tag);
			}
		}
		connectedHotWifiImage.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(connectedHotWifiImage.getDrawingCache());
		mItemAnimIv.setImageBitmap(bm);
		connectedHotWifiImage.destroyDrawingCache(); 
	}
	/**
	 * The sender has gone. This marks both disconnect flags, shows a one-button notice, and
	 * restarts the music if the scan page is showing. It resets every slot, plays the reverse
	 * animation and stops the elapsed timer, so the next received item starts a new session with
	 * fresh totals, then shows the footer.
	 */
	public void H_Wifi_Dissed()
	{
		senderDisconnect = true;
		Log.e("H_Wifi_Dissed","-----H_Wifi_Dissed------------");
		isWifiDismiss = true;
		fromSender = null;
		showTipsDialog(R.string.sender_disconnect_msg,true);
		if(myTwoViewFlipper.getDisplayedChild() == 0)
			androidUtil.startMusic();
		UnSelectAllWifi();
		disConnectHotWifi();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(receiverFootLayout.getVisibility() == View.GONE)
			showFootLayout();
	}
	
	
	/**
	 * Type -1 selects the file branch of receiverCallBack.
	 */
	public void H_File_Recv(Message msg)
	{
		receiverCallBack(msg, - 1);
	}
	/**
	 * Receive progress for one file. Each message adds only the bytes since the previous one. For
	 * a 1000-byte file, pos 400 adds 400 and stores it; pos 1000 then adds 600, resets the stored
	 * count to 0 and counts one finished file.
	 */
	public void H_File_Recv_Process(Message msg)
	{
		
		long currenttime = System.currentTimeMillis();
		if(currenttime - mLastTime > 1000)
		{
			mLastTime = currenttime;
			mHandler.sendEmptyMessage(103);
		}
		
		M_FileRecvProcess _msg = (M_FileRecvProcess) msg.obj;
		// isFirstFile is reset for each new item, so the first progress after each item inserts
		// listData into the history table once.
		if (isFirstFile) {
			SQLiteDBUtil.insertReceivesHistoryTable(listData, historydb);
			isFirstFile = false;
		}
		listAdapter.refreshFileInfo(_msg.index, _msg.pos,_msg.size);
		Log.e("H_File_Recv_Process","ReceiveSelectActivity index = "+_msg.index+" ; pos = "+_msg.pos+" ; size = "+_msg.size);
		if (_msg.pos == _msg.size) {
			receiverFileTotalSize += _msg.size - oneFileCurrentSize;
			oneFileCurrentSize = 0;
			receiverFileCount++;
		}
		else
		{
			receiverFileTotalSize += _msg.pos - oneFileCurrentSize;
			oneFileCurrentSize = _msg.pos;
		}
		receiverFileTotalSizeTv.setText(Formatter.formatFileSize(this, receiverFileTotalSize));
		receiverFileCountTv.setText(String.format(getString(R.string.send_count), receiverFileCount));
	}
	/**
	 * Marks the item as failed (status 1) in both the adapter and the history table, and raises
	 * the visible error count.
	 */
	public void H_File_Recv_Error(Message msg)
	{
		M_FileRecvError _msg = (M_FileRecvError) msg.obj;
		Log.e("H_File_Recv_Error","index = "+_msg.index+" ; error = "+_msg.error);
		listAdapter.refreshFileStatus(_msg.index, 1);
		receiverErrorFileCount++;
		receiverFileErrorCountTv.setText(String.format(getString(R.string.receiver_file_error_count), receiverErrorFileCount));
		SQLiteDBUtil.updateReceiveStatusHistoryTable(historydb, _msg.index, 1);
	}
	
	/**
	 * The sender stopped sending. The adapter and history table update their file indexes (the
	 * table with -1), and the elapsed timer is paused but kept, so the session stays open.
	 */
	public void H_File_Stop_Send()
	{
		Log.d(TAG, "--------H_File_Stop_Send---------");
		listAdapter.setAllFileIndex();
		SQLiteDBUtil.updateFileIndexReceiveHistoryTable(historydb, -1);
		if(timer != null){
			isPause = true;
		}
		if(receiverFootLayout.getVisibility() == View.GONE)
			showFootLayout();
	}
	/**
	 * The whole transfer has finished. This saves the list to history, pauses the elapsed timer,
	 * vibrates, shows the footer now and again after a second, and replaces the error count with a
	 * no-error text when nothing failed. It notifies only when the activity is in the background
	 * and the sender has not left, and then offers the bulk contact import.
	 */
	public void H_Recv_Finished()
	{
		Log.d(TAG, "--------H_Recv_Finished---------");
		SQLiteDBUtil.insertReceivesHistoryTable(listData, historydb);
		if(timer != null){
			isPause = true;
		}
		androidUtil.ringVibrator(2);
		if(receiverFootLayout.getVisibility() == View.GONE)
			showFootLayout();
		mHandler.sendEmptyMessageDelayed(100, 1000);
		if(receiverErrorFileCount == 0)
		{
			receiverFileErrorCountTv.setText(getResources().getString(R.string.trans_no_error_file));
		}
		if(isActivityBackstage && !isWifiDismiss){
			showNotification();
		}
		//批量导入
		showOneKeyImportView();
		
	}
	
	
	public void H_Send_Finished(Message msg)
	{
	}
	
	/**
	 * Accepts the incoming transfer (1) only when free external storage is at least the announced
	 * total size; otherwise it rejects it (0) and shows a dialog whose OK button closes the
	 * activity.
	 */
	public void H_Recv_NeedConfirm(Message msg)
	{
		M_RecvNeedConfirm _msg = (M_RecvNeedConfirm) msg.obj;
		
		long SDCardAvailableSize = Util.getAvailableExternalMemorySize();
		Log.d("", "SDCardAvailableSizeInt==size====" + SDCardAvailableSize + ",_msg.size========" + _msg.size);
		if(SDCardAvailableSize >= _msg.size)
		{
			transCenter.Recv_Confirm(1);
		}
		else{
			transCenter.Recv_Confirm(0);
			showMemoryLessDialog();
		}
		
	}
	
	/**
	 * Type 4 selects the contact branch of receiverCallBack.
	 */
	public void H_Recv_Contact(Message msg)
	{
		receiverCallBack(msg, 4);
	}
	
	/**
	 * Keeps hotspots in stable slots across scans. An empty scan hides all slots. If every slot is
	 * empty, the first four results fill them in scan order. Otherwise, slots whose BSSID is
	 * missing from the scan are emptied, matching slots take the new ScanResult, and new hotspots
	 * go into the first free slot, while any that find no free slot are not shown. For example,
	 * slots [A,B,-,-] and a scan of [B,C] become [C,B,-,-].
	 */
	private void refreshWifiList(List<ScanResult> results)
	{
		if(results.size()!=0)
		{
			connectCurrentTipTv.setText(R.string.current_scan_wifi_tip);
			Log.e("refreshWifiList","---------the results is not null--------- ");
			
			boolean allnull = true;
			//先判断displayWifiList中容纳的元素是否都为null
			int i = 0;
			for(i = 0;i < displayWifiList.size();i++)
			{
				if(displayWifiList.get(i) != null)
				{
					allnull = false;
				}
			}
			if(allnull)
			{
				for(i = 0;i < results.size() && i < displayWifiList.size();i++)
				{
					displayWifiList.set(i, results.get(i));
				}
			}
			else
			{
				//一下判断本次扫描到的WIFI是否都存在

				for(int j = 0;j < displayWifiList.size();j++)
				{
					if(displayWifiList.get(j) == null)
						continue;
					String cbssid = displayWifiList.get(j).BSSID;
					boolean isexist = false;
					for(i = 0;i < results.size();i++)
					{
						if(results.get(i) == null)
							continue;
						
						if(results.get(i).BSSID.equalsIgnoreCase(cbssid))
						{
							isexist = true;
							break;
						}
					}
					if(!isexist)
					{
						displayWifiList.set(j, null);
					}
				}
				
				//判断本次扫描结果中，是否为第一次添加
				for(i = 0;i < results.size();i++)
				{
					String bssid = results.get(i).BSSID;
					boolean isexist = false;
					for(int j = 0;j < displayWifiList.size();j++)
					{
						if(displayWifiList.get(j) == null)
							continue;
						if(displayWifiList.get(j).BSSID.equalsIgnoreCase(bssid))
						{
							isexist = true;
							displayWifiList.set(j, results.get(i));
							break;
						}
					}
					if(!isexist)
					{
						for(int j = 0;j < displayWifiList.size();j++)
						{
							if(displayWifiList.get(j) == null)
							{
								displayWifiList.set(j, results.get(i));
								break;
							}
						}
					}
				}			
			}
			// Every result is kept, shown or not, because the connect step searches this list.
			wifiList.clear();
			wifiList.addAll(results);
			for(i = 0;i < displayWifiList.size();i++)
			{
				
				Log.e("refreshWifiList","----ReceiverSelectActivity-----refreshWifiList-------i-- 0 ");
				if(displayWifiList.get(i) != null)
				{
					send_layout[i].setVisibility(View.VISIBLE);
					sendHotImageIV[i].setVisibility(View.VISIBLE);
					sendHotNameTv[i].setVisibility(View.VISIBLE);
					// Shows the SSID text after its first underscore; without an underscore
					// indexOf gives -1 and the whole SSID is shown, for example "x_Ann" shows as
					// "Ann".
					String display_ssid = displayWifiList.get(i).SSID.substring(displayWifiList.get(i).SSID.indexOf("_")+1);
					Log.e("refreshWifiList", "----display_ssid = "+display_ssid);
					sendHotNameTv[i].setText(display_ssid);
				}
				else
				{
					// A slot that empties also loses its selection.
					send_layout[i].setVisibility(View.GONE);
					sendHotSelStatus[i] = false;
					sendHotTagIv[i].setImageResource(R.drawable.receiver_unselect_tag);
				}
			}
		}
		else
		{
			connectCurrentTipTv.setText(R.string.current_no_scan_wifi_tip);
			send_layout[0].setVisibility(View.GONE);
			sendHotSelStatus[0] = false;
			sendHotTagIv[0].setImageResource(R.drawable.receiver_unselect_tag);
			
			send_layout[1].setVisibility(View.GONE);
			sendHotSelStatus[1] = false;
			sendHotTagIv[1].setImageResource(R.drawable.receiver_unselect_tag);
			
			send_layout[2].setVisibility(View.GONE);
			sendHotSelStatus[2] = false;
			sendHotTagIv[2].setImageResource(R.drawable.receiver_unselect_tag);
			
			send_layout[3].setVisibility(View.GONE);
			sendHotSelStatus[3] = false;
			sendHotTagIv[3].setImageResource(R.drawable.receiver_unselect_tag);
		}
	}
	
	/**
	 * Stops listening for scan broadcasts before applying the results.
	 */
	@Override
	public void disPlayWifiScanResult(List<ScanResult> wifiList) 
	{
		Log.i(TAG, "into 扫描结果回调函数");
		wifiHotManager.unRegisterWifiScanBroadCast();
		refreshWifiList(wifiList);
		Log.i(TAG, "out 热点扫描结果 ： = " + wifiList + "; size =" + wifiList.size());
	}
	
	
	/**
	 * Acts on the result only while the connect panel and backdrop are both still visible, that
	 * is, while the user is still waiting for this connection. On success it passes the hotspot
	 * server's IPv4 address to TransCenter, and in either case it resets the manager's connecting
	 * state and stops listening for Wi-Fi state and connect broadcasts. A result arriving after
	 * the user backed out releases the link and clears the selection tags instead.
	 */
	@Override
	public boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo) 
	{
		Log.i(TAG, "into 热点连接回调函数, result = " + result);
		if(findConnectRelLayout.getVisibility() != View.GONE && mBackgroundBlurIv.getVisibility() != View.GONE)
		{
			if(result)
			{
				Log.e("onClick", "---- 0 ---wifi ip----- mSSID =" + mSSID);
				long apwifi = 0;
				String apwifiaddress = wifiHotManager.getHotServerIPAddress();
				Log.e(TAG, "1 ap ip address = " + wifiHotManager.getHotServerIPAddress());
				if (apwifiaddress != null) {
					try {
						InetAddress ia = InetAddress.getByName(apwifiaddress);
						byte[] buffer = ia.getAddress();
						// getAddress returns bytes in network order, and this packs byte 0 into
						// the lowest bits: bytes 1,2,3,4 give 0x04030201.
						apwifi = ((buffer[3] & 0xff) << 24)
								+ ((buffer[2] & 0xff) << 16)
								+ ((buffer[1] & 0xff) << 8) + (buffer[0] & 0xff);
						// A last byte of 128 or more makes the int shift negative and it
						// sign-extends into the long; the mask keeps only the low 32 bits.
						apwifi &= 0xffffffffL;
						transCenter.SelectWifi(apwifi);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}

				}
				Log.e(TAG, "wifi = " + apwifi);
			}
			
			wifiHotManager.setConnectStatu(false);
			wifiHotManager.unRegisterWifiStateBroadCast();
			wifiHotManager.unRegisterWifiConnectBroadCast();
			Log.i(TAG, "out 热点链接回调函数");
		}
		else
		{
			transCenter.UnSelectWifi();
			reSetSelectTagStatus();
		}
		return false;
	}
	
	
	/**
	 * CONNECT joins the named hotspot on the calling thread using the latest scan list; SCAN
	 * starts a new scan; other types only log.
	 */
	@Override
	public void operationByType(final OpretionsType type, final String SSID) 
	{
		Log.i(TAG, "into operationByType！type = " + type);
		if (type == OpretionsType.CONNECT) 
		{
			// 加入网络通信
			wifiHotManager.connectToHotpot(SSID, wifiList,KeyConstant.PASSWORD);
		}
		else if(type == OpretionsType.SCAN)
		{
			wifiHotManager.scanWifiHot();
		}

		Log.i(TAG, "out operationByType！");
	}
	
	/**
	 * The finish button leaves for the history screen only after the sender has disconnected, and
	 * otherwise shows a wait notice. The back arrow closes at once. The disconnect button records
	 * the event, clears the tags, reverses the selection animation and restarts the music.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.receiver_title_trans_state_btn){
			if (!senderDisconnect) {
				showTipsDialog(R.string.sender_wait_msg, false);
			}else{
				Intent intent = new Intent(this, ReceiveHistoryActivity2.class);
				startActivity(intent);
				finish();
			}
		}
		else if(v.getId() == R.id.receiver_left_btn){
			finish();
		} else if (v.getId() == R.id.disconnect_btn) {
			pageEvent.onEvent("900");
			reSetSelectTagStatus();
			disConnectHotWifi();
			androidUtil.startMusic();
		}
	}
	
	/**
	 * With one button, the dialog only dismisses. With two, the positive button dismisses and the
	 * negative one opens the receive history and closes this activity. The dialog is built either
	 * way, but it is shown only while the activity is in the foreground, and each call replaces
	 * the dialog field.
	 */
	private void showTipsDialog(int msgId, final boolean sigleBtn) {
		if(sigleBtn){
			dialog = new CommonDialog.Builder(this).setMessage(msgId)
									.setNegativeButton(R.string.ensure_update_know, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
			
		}else{
			dialog = new CommonDialog.Builder(this).setMessage(msgId)
										.setPositiveButton(R.string.ensure_tips, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
					
										.setNegativeButton(R.string.ensure_update_know, new DialogInterface.OnClickListener() {
						
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(ReceiverSelectActivity.this, ReceiveHistoryActivity2.class);
												startActivity(intent);
												dialog.dismiss();
												finish();
											}
										}).create();
			
		}
		if (!isActivityBackstage){
			dialog.show();
		}
	}
	
	/**
	 * Posts notification id 0, so a later call replaces the earlier one. Tapping it opens this
	 * activity class, and the auto-cancel flag removes it on tap.
	 */
	private void showNotification() {
		int icon = R.drawable.tray_icon_notify;
		CharSequence tickerText = getResources().getString(
				R.string.send_notification_ticker_text);
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = getResources().getString(
				R.string.send_notification_content_title);
		CharSequence contentText = getResources().getString(
				R.string.send_notification_content_text);

		Intent notificationIntent = new Intent(this, getClass());
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentItent);

		notificationManager.notify(0, notification);
	}
	
	/**
	 * Slides the footer in only when the flipper shows the receive page; the footer becomes
	 * visible when the animation starts. On the scan page nothing happens, which is why callers
	 * check for GONE each time.
	 */
	private void showFootLayout(){
		Log.d(TAG, "--------showFootLayout---------");
		Animation showAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		showAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				if(myTwoViewFlipper.getDisplayedChild()==0)
				{
					
				}
				else if (myTwoViewFlipper.getDisplayedChild()==1) 
				{
					receiverFootLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// 从底部进入
		
		if(myTwoViewFlipper.getDisplayedChild()==0)
		{
			
		}
		else if (myTwoViewFlipper.getDisplayedChild()==1) 
		{
			receiverFootLayout.startAnimation(showAnim);
		}
		
	}
	
	/**
	 * Slides the footer out only on the receive page, hiding it both at the start and at the end
	 * of the animation; on the scan page the footer is left as it is.
	 */
	private void hideFootLayout(){

		Animation hideAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		hideAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				if(myTwoViewFlipper.getDisplayedChild()==0)
				{
					
				}
				else if (myTwoViewFlipper.getDisplayedChild()==1) 
				{
					receiverFootLayout.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if(myTwoViewFlipper.getDisplayedChild()==0)
				{
					
				}
				else if (myTwoViewFlipper.getDisplayedChild()==1) 
				{
					receiverFootLayout.setVisibility(View.GONE);
				}
			}
		});
		// 从底部退出
		if(myTwoViewFlipper.getDisplayedChild()==0)
		{
			
		}
		else if (myTwoViewFlipper.getDisplayedChild()==1) 
		{
			receiverFootLayout.startAnimation(hideAnim);
		}
	}
	
	


	
	/**
	 * Adds one received item. The first item of a session resets the byte and time totals, starts
	 * a timer that adds 1000 ms every second unless paused, and records in preferences that new
	 * files arrived. Later items just unpause that timer. A file becomes a TransFileInfoVo at
	 * position 0 with status 0. A contact is parsed from JSON and counted at once, because no
	 * progress messages follow it. The first item also flips to the receive page.
	 */
	private void receiverCallBack(Message msg, int type) {
		hideOneKeyImportView();
		if (timer == null) {
			receiverFileTotalSize = 0;
			receiverFileTimes = 0;
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (!isPause) {
						// Runs on the timer thread; the text itself is updated through message 99
						// on the handler.
						receiverFileTimes += 1000;
						mHandler.sendEmptyMessage(99);
					}
				}
			}, 0, 1000);
			spf.edit()
					.putBoolean("key_new_files_received", true)
					.commit();
		} else {
			isPause = false;
		}
		
		TransFileInfoVo fileInfo = null;
		switch (type) {
			case -1:{
				M_FileRecv _filemsg = (M_FileRecv) msg.obj;
				fileInfo = new TransFileInfoVo();
				fileInfo.setFilePath(_filemsg.path);
				fileInfo.setFileName(_filemsg.name);
				fileInfo.setFileSize(_filemsg.size);
				fileInfo.setFilepos(0);
				fileInfo.setFileIndex(_filemsg.index);
				fileInfo.setFileType(Util.getFileType(_filemsg.path));
				fileInfo.setSendUser(fromSender);
				fileInfo.setTransStatus(0);
			} break;
				
			// The contact's fields are stored in the file fields: the display name as file name,
			// the phone number as path, the contact id as size, type 4, and the raw JSON as
			// thumbpath. If parsing yields null, nothing is added or counted.
			case 4:{
				//批量导入联系人
                M_RecvContact _contactmsg = (M_RecvContact) msg.obj;
                String contactJson = _contactmsg.contact;
                Log.i(TAG, "contactJson = " + contactJson);
                ContactVo contactVo = gson.fromJson(contactJson, ContactVo.class);
                if (contactVo != null) {
                    fileInfo = contactVo;
                    fileInfo.setFileName(contactVo.getDisplayName());
                    fileInfo.setFilePath(contactVo.getPhoneNumber());
                    fileInfo.setFileSize(contactVo.getContactId());
                    fileInfo.setFilepos(0);
                    fileInfo.setFileIndex(_contactmsg.index);
                    fileInfo.setFileType(4);
                    fileInfo.setThumbpath(contactJson);
                    fileInfo.setSendUser(fromSender);
                    fileInfo.setTransStatus(0);

                    receiverFileCount++;
                    // The contact's JSON byte length counts as its transferred size.
                    receiverFileTotalSize += contactJson.getBytes().length;
                    receiverFileTotalSizeTv.setText(Formatter.formatFileSize(this, receiverFileTotalSize));
                    receiverFileCountTv.setText(String.format(getString(R.string.send_count), receiverFileCount));

                    contactList.add(contactVo);
                }
			} break;
		}
		
		if(fileInfo != null){
			listData.add(fileInfo);
			listAdapter.notifyDataSetChanged();
		}
		
		// The first received item switches from the scan page to the receive page and stops the
		// rings.
		if (myTwoViewFlipper.getDisplayedChild() == 0) {
			myTwoViewFlipper.showNext();
			cancelWaveAnimation();
		}
		if(receiverFootLayout.getVisibility() == View.VISIBLE)
			hideFootLayout();
		
		// Makes the next progress message save the grown list to history.
		isFirstFile = true;
	}
	
	/**
	 * 检测SDcard空间不足
	 */
	private void showMemoryLessDialog() {
		// The dialog shown after an incoming transfer was refused for lack of storage; its OK
		// button dismisses it and closes the activity.
		View dialogView = getLayoutInflater().inflate(R.layout.clientsendfile_progressdialog, null);
		final AlertDialog memoryLessDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		
		TextView dialogMsg = (TextView)dialogView.findViewById(R.id.clientsend_dialog_tv);
		dialogMsg.setText(getResources().getString(R.string.trans_sdcard_mem_less));
		
		Button OkBtn = (Button)dialogView.findViewById(R.id.clientsend_dialog_btn);
		OkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				memoryLessDialog.dismiss();
				finish();
			}
		});
		memoryLessDialog.show();
	}
	
	private void setTitleAlpha(float alpha) {
    }
	
	/**
	 * The collapsed header shows the total received size and item count as the title. The expanded
	 * header restores the default title and attaches the quit prompt to the back arrow again each
	 * time.
	 */
	private void setTitleText(boolean isHide)
	{
		if(isHide)
		{
			String titleString = getResources().getString(R.string.receiver_total_size_header)+Formatter.formatFileSize(this, receiverFileTotalSize)
			+ "    "+String.format(getString(R.string.send_count), receiverFileCount);
			initTitleByString(titleString, 0, -1);
		}
		else
		{
			initTitle(R.string.receiver_from_header, 0, -1);
			leftIconImg.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showTipsDialog(R.string.quit_exit_tips, false);
				}
				
			});
		}
	}
	
	/**
	 * Returns max(min(value, third argument), second argument), so the second argument acts as the
	 * lower bound and the third as the upper. The calls here pass 0 and 1; for example, 1.3
	 * becomes 1 and -0.2 becomes 0.
	 */
	public static float clamp(float value, float max, float min) {
		return Math.max(Math.min(value, min), max);
	}
	
	/**
	 * Shrinks and lifts the state layout as the header collapses. scaleX works out to 1 - t, so
	 * t=0.5 gives 0.5, applied to the progress and time rows. translationY is half of
	 * -(top+bottom)*t; for example, top 100 and bottom 200 at t=0.5 give -75. The header's own
	 * translation is subtracted so the layout moves relative to the header.
	 */
	@SuppressLint("NewApi")
	private void interpolate(View targetView, View iconView, float interpolation) {
		getOnScreenRect(this.mRect1, targetView);
		float scaleX = 1.0F + (0.0F / this.mRect1.width() - 1.0F) * interpolation;
		float scaleY = 1.0F + (0.0F / this.mRect1.height() - 1.0F) * interpolation;
		float translationX = 0.5F * (interpolation * 0.0F);
		float translationY = 0.5F * ((0.0F - this.mRect1.top - this.mRect1.bottom) * interpolation);
		targetView.setTranslationX(translationX);
		targetView.setTranslationY(translationY - this.mHeader.getTranslationY());
		mHeaderProgressLayout.setScaleX(scaleX);
		mHeaderTimeLayout.setScaleX(scaleX);
		targetView.setScaleY(scaleY);
	}
	
	private RectF getOnScreenRect(RectF rect, View view) {
		// Fills the rectangle from the view's left, top, right and bottom, which are relative to
		// its parent, and returns the same rectangle.
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		return rect;
	}
	
	/**
	 * Estimates how far the list has scrolled from the first visible child, treating every row as
	 * being as tall as that child. For example, position 2, top -30, height 100 and a 240 px
	 * placeholder give 30+200+240 = 470. An empty list gives 0.
	 */
	public int getScrollY() {
		int scrollY;
		View firstChild = this.receiveListView.getChildAt(0);
		if (firstChild == null) {
			scrollY = 0;
		} else {
			int firstVisiblePosition = this.receiveListView.getFirstVisiblePosition();
			int top = firstChild.getTop();
			int headerHeight = 0;
			if (firstVisiblePosition >= 1) {
				headerHeight = this.mPlaceHolderView.getHeight();
			}
			scrollY = -top + firstChild.getHeight() * firstVisiblePosition + headerHeight;
		}
		return scrollY;
	}
	
	private void setupActionBar() {
	}
	
	private ImageView getActionBarIconView() {
		return (ImageView) findViewById(android.R.id.home);
	}
	
	/**
	 * Later calls return the cached pixel size of the theme's actionBarSize.
	 */
	public int getActionBarHeight() {
		if (mActionBarHeight != 0)
			return mActionBarHeight;
		getTheme().resolveAttribute(
				android.R.attr.actionBarSize, mTypedValue, true);
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data,
				getResources().getDisplayMetrics());
		// the first call only caches the height and reports 0
		return 0;
	}
	
	/**
	 * 批量导入联系人
	 */
	private void showOneKeyImportView() {
	    // The import header is inflated once and reused. It appears only when more than two
	    // contacts are held; removing it before adding keeps it from being attached twice. For
	    // example, three contacts show it with the count 3.
	    if (importAllContact == null) {
    	    importAllContact = (LinearLayout) getLayoutInflater().inflate(R.layout.one_key_import_contact, null);
    	    importTv = (TextView) importAllContact.findViewById(R.id.one_key_import_tv);
    	    importBtn = (Button) importAllContact.findViewById(R.id.one_key_import_btn);
    	    importProgress = (ProgressBar) importAllContact.findViewById(R.id.one_key_import_progressbar);
    	    importBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    new ImportContactListAsyncTask().execute();
                }
            });
	    }
	    
        if (contactList.size() > 2){
            importTv.setText(String.format(getString(R.string.one_key_import_title), contactList.size()));
            
            receiveListView.removeHeaderView(importAllContact);
            receiveListView.addHeaderView(importAllContact);
        }
	}
	
	/**
	 * 移除批量导入联系人控件
	 */
	private void hideOneKeyImportView() {
	    // Called for each newly received item and after an import finishes.
	    receiveListView.removeHeaderView(importAllContact);
	}
	
	/**
	 * Imports the received contacts into the device's address book in the background. It drops
	 * those already imported, shows a toast when none remain, inserts the rest, and on success
	 * marks each one imported in memory and in the database. Afterwards the list refreshes, the
	 * import header is removed and the progress bar is hidden.
	 */
	private class ImportContactListAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            importProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<ContactVo> importedList = null;
            for(ContactVo contactVo : contactList){
                // filepos serves as the imported mark: 0 when received, 1 after a successful
                // import.
                if(contactVo.getFilepos() == 1){
                    if(importedList == null){
                        importedList = new ArrayList<ContactVo>();
                    }
                    importedList.add(contactVo);
                }
            }
            
            if(importedList != null){
                // Removal happens after the loop, because removing while iterating the same list
                // would throw.
                contactList.removeAll(importedList);
            }
            
            if (contactList.size() == 0) {
                // Toasts must be shown from the UI thread, not from doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.contact_imported, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The in-memory and database marks change only if the whole batch insert reports
            // success.
            if (contactManager.insertContactList(contactList)) {
                for (ContactVo contactVo : contactList) {
                    Log.e("dev_debug", "updateConteact:" + contactVo.getId());
                    contactVo.setFilepos(1);
                    SQLiteDBUtil.updateConteactImportState(context,
                            contactVo.getId());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listAdapter.notifyDataSetChanged();
            hideOneKeyImportView();
            importProgress.setVisibility(View.GONE);
        }
    }
}
