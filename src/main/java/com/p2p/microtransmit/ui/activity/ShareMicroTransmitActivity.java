/*
 * Offers two share choices that each open RecommendMicroTransmitActivity with a different type_id,
 * and while it is in the foreground keeps turning the device's Wi-Fi hotspot off. A Timer started
 * in onResume and cancelled in onPause posts message 202 to mHandler, which closes the hotspot or,
 * once it is off, cancels the timer. As a TransferData observer, update turns group invites, group
 * user operations and iOS invites into messages 103, 108 and 1001 so their dialogs and toasts run
 * on the main thread.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.IosInviteDialogUtils;
import com.p2p.microtransmit.utils.log.Log;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ShareMicroTransmitActivity extends BaseActivity implements View.OnClickListener, IObserver  {
	private Context mContext;
	/**
	 * Non-null only while a close task is scheduled; start and cancel both test it, so repeated
	 * calls never stack a second timer.
	 */
	private Timer mCloseApTimer = null;
	private WifiHotAdmin mWifiHotAdmin;
	private InviteSameDialogUtils mInviteSameDialogUtils;
	private boolean isActivityStop = false;
	private IosInviteDialogUtils mIosInviteDialogUtils;
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 202:
				// While the hotspot reads as on, each tick closes it; the first tick that finds it
				// off stops the timer. Example: with the hotspot on at resume, the 200 ms tick
				// closes it, and if the 3200 ms tick finds it off, the timer is cancelled.
				if (mWifiHotAdmin.isApEnabled(mContext)) {
					Log.e("ShareMicroTransmitActivity", "-----------MSG_CLOSE_HOTWIFI--------------");
					mWifiHotAdmin.closeWifiAp();
				} else {
					cancelCloseApTimer();
				}
				break;
			case 1001:
				iosOneInviteInCallBack(msg);
				break;
			case 103:
				groupInviteInCallBack(msg);
				break;
			case 108:
				groupUserOpCallBack(msg);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_microtransmit);
		mContext = this;
		TransferData.getInstance(mContext).registerObserver(this);
		initView();
		initData();
		initTitle(R.string.recommend_microtransmit_title, 0, -1);
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
		mIosInviteDialogUtils = IosInviteDialogUtils.getInstance(mContext);
		
		mWifiHotAdmin = WifiHotAdmin.newInstance(mContext);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.share_item1:
			MobclickAgent.onEvent(mContext, "202");
			intent = new Intent(this, RecommendMicroTransmitActivity.class);
			// type_id is 0 for share_item1 and 1 for share_item2, and each click also logs its own
			// analytics event id; any other view leaves intent null and starts nothing.
			intent.putExtra("type_id", 0);
			break;
		case R.id.share_item2:
			MobclickAgent.onEvent(mContext, "203");
			intent = new Intent(this, RecommendMicroTransmitActivity.class);
			intent.putExtra("type_id", 1);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void initView() {
		setTouchView(findViewById(R.id.mainlayout));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		isActivityStop = false;
		// 统计时长
		MobclickAgent.onResume(this); 
		startCloseApTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 统计时长
		MobclickAgent.onPause(this);
		cancelCloseApTimer();
		super.onPause();
	}
	@Override
	protected void onStop() {
		isActivityStop = true;
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		TransferData.getInstance(mContext).removeObserver(this);
		super.onDestroy();
	}

	// 启动热点关闭定时任务
	private void startCloseApTimer() {
		if (mCloseApTimer == null) {
			mCloseApTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(202);
				}
			};
			// First run after 200 ms, then every 3000 ms, until onPause or the handler cancels it.
			mCloseApTimer.schedule(task, 200, 3000);
		}
	}

	// 终止热点关闭定时任务
	private void cancelCloseApTimer() {
		if (mCloseApTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared to let the next
			// onResume create a new one.
			mCloseApTimer.cancel();
			mCloseApTimer = null;
		}
	}
	
	
	private void groupInviteInCallBack(Message msg) {
		if (!isActivityStop) {
			long gid = Long.valueOf(msg.obj.toString());
			if (gid > 0) {
				mInviteSameDialogUtils.InviteSameDialogShow(this, mContext, gid);
			}
		}
	}
	
	private void groupUserOpCallBack(Message msg) {
		// Unlike the invite path, this runs even while the activity is stopped.
		TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) msg.obj;
		long[] creatorUdidArray = new long[1];
		int[] response = new int[1];
		// The one-element arrays serve as out parameters; creatorUdidArray[0] is read after the
		// call and response is not read here.
		TransferData.getInstance(mContext).transGroupCreator(groupUserOp.gid, 1, creatorUdidArray, response);
		long creatorUdid = creatorUdidArray[0];
		// If the user in the operation is the group's creator, the leave tip is shown and any open
		// invite dialog is dismissed; e.g. creator udid 42 with an op for udid 42 shows the toast,
		// an op for udid 43 does nothing.
		if (creatorUdid == groupUserOp.udid) {
			Toast.makeText(mContext, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
			if (mInviteSameDialogUtils.getCurrentDialog() != null) {
				mInviteSameDialogUtils.getCurrentDialog().dismiss();
			}
			return;
		}
	}
	private void iosOneInviteInCallBack(Message msg) {
		if (!isActivityStop) {
			TransMsgHandler.Msg_ItemHdrIn iosInviteMsg = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
			// The message's name field holds an integer operation code. A non-numeric name opens
			// no dialog. Only code 0 opens the iOS invite dialog.
			int operate;
			try {
				operate = Integer.valueOf(iosInviteMsg.name);
			} catch (NumberFormatException e) {
				return;
			}
			Log.e("ShareMicroTransmitActivity", "operate = " + operate);
			if (operate == 0) {
				mIosInviteDialogUtils.iosInviteDialogShow(this, mContext, iosInviteMsg.udid);
			}
		}
	}
	@Override
	public void update(int tag, Object params) {
		// Each handled tag needs a non-null payload of the type it is cast to: a Long for 20, a
		// Msg_GroupUserOp for 24, a Msg_ItemHdrIn for 11; any other tag is ignored.
		if (tag == 20 && params != null) {
			long gid = (Long) params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;
			Log.e("ShareMicroTransmitActivity", "group invite in ----gid : "+ gid);
			mHandler.sendMessage(_msg);
		} else  if (tag == 24 && params != null) {
			TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;
			Message _msg = new Message();
			_msg.what = 108;
			_msg.obj = msg;
			Log.e("ShareMicroTransmitActivity", "group user op ----gid : "	+ msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
			mHandler.sendMessage(_msg);
		} else if (tag == 11 && params != null) {
			TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) params;
			Message _msg = new Message();
			_msg.what = 1001;
			_msg.obj = msg;
			Log.e("ShareMicroTransmitActivity", "ios invite  ----gid : " + msg.gid+"; udid = " + msg.udid
						+"; name = " + msg.name+"; type = " + msg.type);
			mHandler.sendMessage(_msg);
		}
	}
}
