/*
 * Runs the sender's receiver-discovery screen. It opens a Wi-Fi hotspot named from
 * KeyConstant.SSID plus the nickname, registers with TransCenter as its message handler and starts
 * its service, then shows up to four peers in fixed slots as TransCenter reports them. Each
 * TransCenter callback wraps its payload in a Message with a what code from 1 to 9 and posts it to
 * mHandler, so the H_ methods that change slot views run on mHandler's thread rather than the
 * caller's. Slot index i is shared by the view arrays, inUserList, userSelStatusArray and
 * userSelectIndex, while selectUserList carries the picked peers to FileSelectActivity. A timer
 * started in onResume keeps re-checking the hotspot until onDestroy or the next step cancels it.
 */
package com.p2p.microtransmit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.trans.MsgHandler;
import com.talvetro.trans.TransCenter;
import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.UserInfoVo;
import com.p2p.microtransmit.wifihot.WifiHotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindReceiverActivity extends BaseActivity implements
		View.OnClickListener, MsgHandler, WifiHotManager.WifiBroadCastOperations {
	private static String TAG = "FindReceiverActivity";
	private Context context = null;
	private ImageView findBackBtn;
	private Button findNextBtn;
	/**
	 * Bottom bar showing the selected count; ShowOrHideFootLayout shows and hides it with
	 * animations.
	 */
	private RelativeLayout findReceiverBottomLayout = null;// 显示选择
	private TextView findReceiverTip = null;
	private TextView findHotWifiTv = null;
	private TextView findSelectedCount = null;
	private Button allSelect_Btn = null;
	/**
	 * Whether the select-all button is in its deselect-all state; onClick toggles it and
	 * H_User_Leave resets it when the last peer leaves.
	 */
	private Boolean isAllSelect = false;
	/**
	 * Per-slot views, four entries each, indexed by the peer's TransCenter index 0 to 3.
	 */
	private LinearLayout[] userContainLayout;
	private ImageView[] userImageArray;
	private TextView[] userNameArray;
	private ImageView[] userSelectTag;
	private ImageView findSelfImage;
	private TextView findSelfName;
	private String senderNickName = null;
	private int senderHeadIndex = 0;
	/**
	 * Peers chosen as receivers, in selection order; handed to FileSelectActivity as a Parcelable
	 * list.
	 */
	private ArrayList<UserInfoVo> selectUserList = null;
	/**
	 * Peer occupying each of the four slots, or null for an empty slot; set by H_User_In and
	 * cleared by H_User_Leave.
	 */
	private ArrayList<UserInfoVo> inUserList = null;
	private ImageView findWave1;
	private ImageView findWave2;
	private ImageView findWave3;
	private WifiHotManager wifiHotM;
	private PageEventUtils pageEvent;
	private AnimationSet aniSet;// 动画集合1
	private AnimationSet aniSet2;// 动画集合2
	private AnimationSet aniSet3;// 动画集合3
	private AndroidUtils androidUtil = null;
	private TransCenter transCenter;
	/**
	 * Null when no timer runs; onResume only creates one while this is null.
	 */
	private Timer openWifiAPTimer = null;// 打开热点定时器

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_receiver);
		context = FindReceiverActivity.this;
		pageEvent = PageEventUtils.getInstance(this);
		findBackBtn = (ImageView) findViewById(R.id.findBackBtn);
		findBackBtn.setFocusable(false);
		findBackBtn.setFocusableInTouchMode(false);
		findBackBtn.setOnClickListener(this);
		findNextBtn = (Button) findViewById(R.id.findNextBtn);
		findNextBtn.setOnClickListener(this);
		// Nickname comes from the inherited preferences spf, defaulting to the local host name; it
		// names the hotspot and is sent to TransCenter.
		senderNickName = spf.getString("nickname",
				Util.getLocalHostName(context));
		senderHeadIndex = spf.getInt("headindex", 0);
		findReceiverTip = (TextView) findViewById(R.id.find_receiver_tip);
		findHotWifiTv = (TextView) findViewById(R.id.find_hotWifi);
		findHotWifiTv.setText("\"" + senderNickName + "\"");

		findReceiverBottomLayout = (RelativeLayout) findViewById(R.id.receiverBottomLayout);
		findSelectedCount = (TextView) findViewById(R.id.selectedCount);
		// The count text starts at 0 and is refreshed by ShowOrHideFootLayout.
		findSelectedCount.setText(String.format(
				getString(R.string.selectedCount), 0));
		
		// The bar starts hidden; hideFootLayout's end callback also keeps it gone while nothing is
		// selected.
		findReceiverBottomLayout.setVisibility(View.GONE);
		hideFootLayout();
		allSelect_Btn = (Button) findViewById(R.id.allSelectBtn);
		// Select-all stays disabled until H_User_In sees the first peer.
		allSelect_Btn.setEnabled(false);
		allSelect_Btn.setOnClickListener(this);
		allSelect_Btn.setVisibility(View.GONE);
		allSelect_Btn.setClickable(false);
		userContainLayout = new LinearLayout[4];
		userImageArray = new ImageView[4];
		userNameArray = new TextView[4];
		userSelectTag = new ImageView[4];
		userSelectIndex = new int[4];
		findSelfImage = (ImageView) findViewById(R.id.find_self_image);
		findSelfName = (TextView) findViewById(R.id.find_self_name);
		selectUserList = new ArrayList<UserInfoVo>();
		inUserList = new ArrayList<UserInfoVo>();
		// Four null placeholders let H_User_In call inUserList.set for indexes 0 to 3;
		// ArrayList.set throws for an index at or past the size.
		inUserList.add(null);
		inUserList.add(null);
		inUserList.add(null);
		inUserList.add(null);
		senderNickName = spf.getString("nickname",
				Util.getLocalHostName(context));
		senderHeadIndex = spf.getInt("headindex", 0);
		// The stored head index picks the avatar; the default 0 picks the first entry.
		findSelfImage
				.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[senderHeadIndex]);
		findSelfName.setText(senderNickName);

		userContainLayout[0] = (LinearLayout) findViewById(R.id.find_image1_layout);
		userImageArray[0] = (ImageView) findViewById(R.id.find_item_image_1);
		userNameArray[0] = (TextView) findViewById(R.id.find_name_1);
		userSelectTag[0] = (ImageView) findViewById(R.id.find_selected_tag_1);
		userContainLayout[0].setVisibility(View.GONE);
		// Toggles slot 0: deselecting tells TransCenter and drops the slot's peer from
		// selectUserList, selecting tells TransCenter and appends the slot's current peer. Slots 1
		// to 3 repeat this with their own index.
		userContainLayout[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userSelStatusArray[0]) {
					userSelStatusArray[0] = false;
					transCenter.UnSelectUser(userSelectIndex[0]);
					userSelectTag[0].setBackgroundResource(R.drawable.receiver_bottom_off);
					if (inUserList.get(0) != null) {
						selectUserList.remove(inUserList.get(0));
					}
				} else {
					userSelStatusArray[0] = true;
					transCenter.SelectUser(userSelectIndex[0]);
					userSelectTag[0].setBackgroundResource(R.drawable.receiver_bottom_on);
					selectUserList.add(inUserList.get(0));
				}
				// Refreshes the count and shows or hides the bottom bar after every toggle.
				ShowOrHideFootLayout();
			}
		});
		userContainLayout[1] = (LinearLayout) findViewById(R.id.find_image2_layout);
		userImageArray[1] = (ImageView) findViewById(R.id.find_item_image_2);
		userNameArray[1] = (TextView) findViewById(R.id.find_name_2);
		userSelectTag[1] = (ImageView) findViewById(R.id.find_selected_tag_2);
		userContainLayout[1].setVisibility(View.GONE);
		userContainLayout[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userSelStatusArray[1]) {
					userSelStatusArray[1] = false;
					transCenter.UnSelectUser(userSelectIndex[1]);
					userSelectTag[1].setBackgroundResource(R.drawable.receiver_bottom_off);
					if (inUserList.get(1) != null) {
						selectUserList.remove(inUserList.get(1));
					}
				} else {
					userSelStatusArray[1] = true;
					transCenter.SelectUser(userSelectIndex[1]);
					userSelectTag[1].setBackgroundResource(R.drawable.receiver_bottom_on);
					selectUserList.add(inUserList.get(1));
				}
				ShowOrHideFootLayout();
			}
		});
		userContainLayout[2] = (LinearLayout) findViewById(R.id.find_image3_layout);
		userImageArray[2] = (ImageView) findViewById(R.id.find_item_image_3);
		userNameArray[2] = (TextView) findViewById(R.id.find_name_3);
		userSelectTag[2] = (ImageView) findViewById(R.id.find_selected_tag_3);
		userContainLayout[2].setVisibility(View.GONE);
		userContainLayout[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userSelStatusArray[2]) {
					userSelStatusArray[2] = false;
					transCenter.UnSelectUser(userSelectIndex[2]);
					userSelectTag[2].setBackgroundResource(R.drawable.receiver_bottom_off);
					if (inUserList.get(2) != null) {
						selectUserList.remove(inUserList.get(2));
					}
				} else {
					userSelStatusArray[2] = true;
					transCenter.SelectUser(userSelectIndex[2]);
					userSelectTag[2].setBackgroundResource(R.drawable.receiver_bottom_on);
					selectUserList.add(inUserList.get(2));
				}
				ShowOrHideFootLayout();
			}
		});

		userContainLayout[3] = (LinearLayout) findViewById(R.id.find_image4_layout);
		userImageArray[3] = (ImageView) findViewById(R.id.find_item_image_4);
		userNameArray[3] = (TextView) findViewById(R.id.find_name_4);
		userSelectTag[3] = (ImageView) findViewById(R.id.find_selected_tag_4);
		userContainLayout[3].setVisibility(View.GONE);
		userContainLayout[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userSelStatusArray[3]) {
					userSelStatusArray[3] = false;
					transCenter.UnSelectUser(userSelectIndex[3]);
					userSelectTag[3].setBackgroundResource(R.drawable.receiver_bottom_off);
					if (inUserList.get(3) != null) {
						selectUserList.remove(inUserList.get(3));
					}
				} else {
					userSelStatusArray[3] = true;
					transCenter.SelectUser(userSelectIndex[3]);
					userSelectTag[3].setBackgroundResource(R.drawable.receiver_bottom_on);
					selectUserList.add(inUserList.get(3));
				}
				ShowOrHideFootLayout();
			}
		});
		// Three separate animation sets so each wave ring can run with its own start time.
		aniSet = Util.getNewAnimationSet();
		aniSet2 = Util.getNewAnimationSet();
		aniSet3 = Util.getNewAnimationSet();
		findWave1 = (ImageView) findViewById(R.id.wave1);
		findWave2 = (ImageView) findViewById(R.id.wave2);
		findWave3 = (ImageView) findViewById(R.id.wave3);
		// Registers this activity for hotspot broadcasts; the WifiBroadCastOperations callbacks
		// below take no action.
		wifiHotM = WifiHotManager.getInstance(FindReceiverActivity.this, this);
		transCenter=TransCenter.getInstance();
		transCenter.setMsgHandler(this);;
		
		String mac=wifiHotM.getLocalMacAddress();
		// Colons are stripped from the MAC; with no MAC an empty string is sent.
		if(!TextUtils.isEmpty(mac))
			mac=mac.replace(":","");
		else
			mac="";
		Log.e(TAG,"----2--- mac = "+mac);

		// The length is the byte count of the default-charset encoding, which can exceed the
		// character count for non-ASCII nicknames.
		transCenter.SetName(senderNickName.getBytes(), senderNickName.getBytes().length, senderHeadIndex, mac.getBytes());
		transCenter.StartService();
		androidUtil = AndroidUtils.getInstance(context);
	}

	private Boolean[] userSelStatusArray = { false, false, false, false };

	private int[] userSelectIndex;

	/**
	 * Selecting marks every visible, unselected slot that holds a peer and appends it; deselecting
	 * unmarks only visible selected slots at TransCenter but empties selectUserList entirely.
	 * Example: with slots 0 and 2 visible and slot 0 already selected, select-all adds slot 2
	 * only.
	 */
	public void selectAllReceiverOrNot(Boolean isallselect) {
		if (isallselect) {
			for (int i = 0; i < 4; i++) {
				if (!userSelStatusArray[i] && userContainLayout[i].getVisibility() == View.VISIBLE) {
					if (inUserList.get(i) != null) {
						userSelStatusArray[i] = true;
						transCenter.SelectUser(userSelectIndex[i]);
						userSelectTag[i].setBackgroundResource(R.drawable.receiver_bottom_on);
						selectUserList.add(inUserList.get(i));
					}
				}
			}
		} else {
			for (int i = 0; i < 4; i++) {
				if (userSelStatusArray[i] && userContainLayout[i].getVisibility() == View.VISIBLE) {
					userSelStatusArray[i] = false;
					transCenter.UnSelectUser(userSelectIndex[i]);
					userSelectTag[i].setBackgroundResource(R.drawable.receiver_bottom_off);
				}
			}
			selectUserList.clear();
		}
	}

	/**
	 * Codes 111, 222 and 333 come from this class's timer and delayed messages; codes 1 to 9 come
	 * from the TransCenter callbacks below.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111:
				// periodic check: restart the hotspot unless it is already up with wifi off
				if (!wifiHotM.isApWifiHotEnable() || wifiHotM.wifiIsOpen()) {
					// The restart is queued as its own message rather than run inside this one.
					mHandler.post(new Runnable() {
						public void run() {
							wifiHotM.startAWifiHot(KeyConstant.SSID
									+ senderNickName);
						}
					});
				}
				break;
			case 222:
				// The second and third wave rings start 800 and 1600 ms after the first, as
				// scheduled by showWaveAnimation.
				findWave2.startAnimation(aniSet2);
				break;
			case 333:
				findWave3.startAnimation(aniSet3);
				break;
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
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// 播放搜索袁术好拉动画
		showWaveAnimation();
		// The page event is recorded here and flushed in onStop.
		pageEvent.onEvent("600");

		// Starts the hotspot at once rather than waiting for the first timer tick.
		if (!wifiHotM.isApWifiHotEnable()) {
			mHandler.post(new Runnable() {
				public void run() {
					wifiHotM.startAWifiHot(KeyConstant.SSID + senderNickName);
				}
			});
		}
		// Timer(true) runs on a daemon thread, so the task only sends 111 and the hotspot check
		// itself runs on mHandler. First tick after 200 ms, then every 5000 ms. The null check
		// keeps repeated resumes from stacking timers, and a timer cancelled by the next step is
		// recreated on return.
		if (openWifiAPTimer == null) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(111);
				}

			};
			openWifiAPTimer = new Timer(true);
			openWifiAPTimer.schedule(task, 200, 5000);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {

		// Flushes the page events recorded with onEvent.
		pageEvent.storeToDatabase();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; onDestroy does the TransCenter teardown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean result = true;
			finish();
			Log.i(TAG, "out onBackPressed()");
			return result;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Staggers the three rings: wave1 now, wave2 at 800 ms and wave3 at 1600 ms through messages
	 * 222 and 333.
	 */
	private void showWaveAnimation() {
		findWave1.startAnimation(aniSet);
		mHandler.sendEmptyMessageDelayed(222, 800);
		mHandler.sendEmptyMessageDelayed(333, 1600);
	}

	private void cancelWaveAnimation() {
		findWave1.clearAnimation();
		findWave2.clearAnimation();
		findWave3.clearAnimation();
	}

	@Override
	protected void onDestroy() {

		// Unselects every still-selected slot at TransCenter before StopService and
		// removeMsgHandler run, so selections are released while this handler is still registered.
		if (userSelStatusArray[0]) {
			userSelStatusArray[0] = false;
			transCenter.UnSelectUser(userSelectIndex[0]);
			userSelectTag[0].setBackgroundResource(R.drawable.receiver_bottom_off);
		}
		if (userSelStatusArray[1]) {
			userSelStatusArray[1] = false;
			transCenter.UnSelectUser(userSelectIndex[1]);
			userSelectTag[1].setBackgroundResource(R.drawable.receiver_bottom_off);
		}
		if (userSelStatusArray[2]) {
			userSelStatusArray[2] = false;
			transCenter.UnSelectUser(userSelectIndex[2]);
			userSelectTag[2].setBackgroundResource(R.drawable.receiver_bottom_off);
		}
		if (userSelStatusArray[3]) {
			userSelStatusArray[3] = false;
			transCenter.UnSelectUser(userSelectIndex[3]);
			userSelectTag[3].setBackgroundResource(R.drawable.receiver_bottom_off);
		}
		cancelWaveAnimation();
		inUserList.clear();
		selectUserList.clear();
		Log.e(TAG, "----onDestroy-------");
		transCenter.StopService();
		transCenter.removeMsgHandler(this);
		// Stops the hotspot re-checks; nulling the field lets a later onResume build a new timer.
		if (openWifiAPTimer != null) {
			openWifiAPTimer.cancel();
			openWifiAPTimer = null;
		}
		super.onDestroy();

	}

	/**
	 * Empty callbacks are ignored on this screen; only the callbacks that post a Message reach
	 * mHandler.
	 */
	@Override
	public void file_send(M_FileSend msg) {

	}

	@Override
	public void file_send_process(M_FileSendProcess msg) {
		// Each posting callback wraps its payload in a Message whose code must match its case in
		// mHandler, here 3 for H_File_Send_Process.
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
	public void user_in(M_UserIn msg) {
		// Code 1 leads to H_User_In, which fills the peer's slot.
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
	public void wifi_conn_ok(M_WifiConnOk msg) {
		Message _msg = new Message();
		_msg.what = 5;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);

	}

	@Override
	public void wifi_dissed() {

		// A disconnect carries no payload, so only the code 6 is set.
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

	}

	@Override
	public void recv_needconfirm(M_RecvNeedConfirm msg) {

	}

	@Override
	public void recv_confirmfail(M_RecvConfirmfail msg) {

	}

	@Override
	public void recv_finished() {

	}

	@Override
	public void recv_contact(M_RecvContact msg) {

	}

	@Override
	public void send_finished(M_FileSendFinish msg) {

	}

	@Override
	public void send_contact(M_SendContact msg) {

	}

	// 用户进入
	public void H_User_In(Message msg) {
		// Vibrates on every arrival, even for an index outside the four slots.
		androidUtil.ringVibrator(1);
		M_UserIn _msg = (M_UserIn) msg.obj;
		Log.e("H_User_In", "++++++++++++++++++++++++++++ headindex = "
				+ _msg.headindex + "; name = " + _msg.name);

		// Only indexes 0 to 3 map to a slot; other peers only enable select-all and refresh the
		// bar.
		if (_msg.index >= 0 && _msg.index < 4) {
				int i = _msg.index;
				Log.e("H_User_In", "--------in----- i = " + i);
				userContainLayout[i].setVisibility(View.VISIBLE);
				userNameArray[i].setText(_msg.name);
				// Head indexes 0 to 8 pick an avatar; any other value leaves the slot's previous
				// image.
				if (_msg.headindex >= 0 && _msg.headindex < 9) {
					userImageArray[i].setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[_msg.headindex]);
				}
				userSelectIndex[i] = _msg.index;
				// New peers are selected automatically: TransCenter is told, the slot is marked
				// and the peer is appended. Example: index 2 with headindex 5 shows slot 2 with
				// avatar 5 and raises the count by one.
				UserInfoVo userinfo = new UserInfoVo();
				userinfo.setAvatarPhotos(_msg.headindex);
				userinfo.setUserName(_msg.name);
				userinfo.setUserId(_msg.index);
				userinfo.setIsOnLine(1);
				userinfo.setIsSelected(1);
				// 进入
				inUserList.set(_msg.index, userinfo);
				transCenter.SelectUser(userinfo.getUserId());
				userSelStatusArray[i] = true;
				userSelectTag[i].setBackgroundResource(R.drawable.receiver_bottom_on);
				selectUserList.add(userinfo);
				findSelectedCount.setText(String.format(getString(R.string.selectedCount), selectUserList.size()));
			
		}
		allSelect_Btn.setEnabled(true);
		ShowOrHideFootLayout();
	}

	// 用户离开
	public void H_User_Leave(Message msg) {
		M_UserLeave _msg = (M_UserLeave) msg.obj;
		// Resets slot j to unselected, hidden, with the first avatar and a placeholder name.
		if (_msg.index >= 0 && _msg.index < 4) {
			int j = _msg.index;
			Log.e("H_User_Leave", "--------leave-----j = " + j);
			userSelStatusArray[j] = false;
			userSelectTag[j].setBackgroundResource(R.drawable.receiver_bottom_off);
			userContainLayout[j].setVisibility(View.GONE);
			userImageArray[j].setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[0]);
			userNameArray[j].setText("Name");
			// Entries carry their slot index as user id, so a match clears slot j.
			for (int i = 0; i < inUserList.size(); i++) {
				if (inUserList.get(i) != null && j == inUserList.get(i).getUserId()) {
					inUserList.set(j, null);
				}
			}
			// Matching selected peers are released at TransCenter and removed from the selection.
			for (int i = 0; i < selectUserList.size(); i++) {
				if (selectUserList.get(i) != null && j == selectUserList.get(i).getUserId()) {
					transCenter.UnSelectUser(userSelectIndex[j]);
					selectUserList.remove(selectUserList.get(i));
				}
			}
			userSelectIndex[j] = 0;
		}
		// When all four slots are empty, the select-all button is disabled and returned to its
		// select state.
		boolean allnull = true;
		for (int i = 0; i < inUserList.size(); i++) {
			if (inUserList.get(i) != null) {
				allnull = false;
			}
		}
		if (allnull) {
			isAllSelect = false;
			allSelect_Btn.setEnabled(false);
			allSelect_Btn.setText(getResources().getString(R.string.allSelect));

		}
		ShowOrHideFootLayout();
	}

	// 显示或者春隐藏底部view
	public void ShowOrHideFootLayout() {
		// The bar animates only on a change: it hides when the count reaches 0 while visible, and
		// shows when the count becomes non-zero while gone.
		findSelectedCount.setText(String.format(getString(R.string.selectedCount), selectUserList.size()));
		if (selectUserList.size() == 0) {
			if (findReceiverBottomLayout.getVisibility() == View.VISIBLE){
				hideFootLayout();
			}
				
		} else {
			if (findReceiverBottomLayout.getVisibility() == View.GONE){
				showFootLayout();
			}
				
		}
	}

	/**
	 * Targets of handler codes 3 to 9; they take no action, so file and connection events change
	 * nothing on this screen.
	 */
	public void H_File_Send_Process(Message msg) {
	}

	public void H_File_Send_Error(Message msg) {
	}

	public void H_Wifi_Conn_Ok(Message msg) {

	}

	public void H_Wifi_Dissed() {

	}
	
	public void H_File_Recv(Message msg) {

	}

	public void H_File_Recv_Process(Message msg) {
	}

	public void H_File_Recv_Error(Message msg) {
	}

	@Override
	public void disPlayWifiScanResult(List<ScanResult> wifiList) {

	}

	@Override
	public boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo) {
		// Returns false without acting on the connection result.
		return false;
	}

	@Override
	public void operationByType(WifiHotManager.OpretionsType type, String SSID) {

	}

	private void showFootLayout() {
		Log.d(TAG, "--------showFootLayout---------");
		Animation showAnim = AnimationUtils.loadAnimation(context,
				R.anim.layout_show);
		showAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Visibility flips to VISIBLE when the animation starts, so the bar is drawn while
				// it animates in.
				findReceiverBottomLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		findReceiverBottomLayout.startAnimation(showAnim);
	}

	private void hideFootLayout() {
		Animation hideAnim = AnimationUtils.loadAnimation(context,
				R.anim.layout_hide);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is applied only when the animation ends and only if the selection is still
				// empty, so a pick made during the hide keeps the bar.
				if (selectUserList.size() == 0) {
					findReceiverBottomLayout.setVisibility(View.GONE);
				}
			}
		});
		findReceiverBottomLayout.startAnimation(hideAnim);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.allSelectBtn) {
			// isAllSelect alternates the button between select-all and deselect-all; the page
			// event is logged only when selecting.
			if (!isAllSelect) {
				isAllSelect = true;
				allSelect_Btn.setText(getResources().getString(R.string.allDeselect));
				selectAllReceiverOrNot(true);
				pageEvent.onEvent("601");
			} else {
				isAllSelect = false;
				allSelect_Btn.setText(getResources().getString(R.string.allSelect));
				selectAllReceiverOrNot(false);
			}
			ShowOrHideFootLayout();
		} else if (viewId == R.id.findBackBtn) {
			// 待选择界面返回
			finish();
		} else if (viewId == R.id.findNextBtn) {
			// Iterates a copy so null entries can be removed from selectUserList without a
			// ConcurrentModificationException.
			for(UserInfoVo userinfovo:new ArrayList<UserInfoVo>(selectUserList)){
				if(userinfovo==null){
					selectUserList.remove(userinfovo);
				}
				
			}
			//最后按整个下一步的时候，没有选择对象的时候，提示一下
			if(selectUserList.size()!=0){
				// Stops the waves and hotspot re-checks before leaving; onResume restarts both on
				// return.
				cancelWaveAnimation();
				if (openWifiAPTimer != null) {
					openWifiAPTimer.cancel();
					openWifiAPTimer = null;
				}
				Intent intent = new Intent(context, FileSelectActivity.class);
				// putParcelableArrayListExtra takes a list of Parcelable elements, so UserInfoVo
				// is Parcelable.
				intent.putParcelableArrayListExtra("selectuserlist", selectUserList);
				startActivity(intent);
				overridePendingTransition(R.anim.move_in_right, R.anim.move_out_left);
			}else {
				// With nothing selected the screen stays put and a toast asks for a receiver.
				Toast.makeText(context, getResources().getString(R.string.select_receiver_tip),Toast.LENGTH_LONG).show();
			}
		}
	}
}
