/*
 * Hosts a two-tab screen, a record list and an inbox that are each an embedded activity, with its
 * own buttons that drive the TabWidget and a music icon tied to a bound audio player service. A
 * button click clicks a tab indicator, and onTabChanged then restyles the buttons through
 * setTabBg. Binding happens in onStart and the binder lands in a static field shared by all
 * instances, which onResume reads to show or hide the music icon and refresh the static play
 * index. As a TransferData observer, update posts group invites and group user operations to
 * mHandler for handling on the main thread.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.application.MTApplication;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.service.IAudioPlayerService;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.log.Log;
import com.umeng.analytics.MobclickAgent;

public class TransmitFileActivity extends TabActivity implements
		ServiceConnection, View.OnClickListener, TabHost.OnTabChangeListener, IObserver {
	private Context mContext;
	private LinearLayout mLocationLayout;
	private TextView mLine;
	private ImageView mMusicIcon;
	private Button mRecordTab;
	private Button mInboxTab;

	private TabHost tabHost;
	private TabWidget tabWidget;
	/**
	 * False from onResume until onStop; a group invite handled while it is true opens no dialog.
	 */
	private boolean isActivityStop = false;
	private InviteSameDialogUtils mInviteSameDialogUtils;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103:
				groupInviteInCallBack(msg);
				break;
			case 108:
				groupUserOpCallBack(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmitfile);
		mContext = this;
		TransferData.getInstance(mContext).registerObserver(this);
		MTApplication.getInstance().addActivity(this);
		initView();
		initData();
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
	}

	protected void initView() {
		mRecordTab = (Button) findViewById(R.id.btn_record_tab);
		mInboxTab = (Button) findViewById(R.id.btn_inbox_tab);
		mLocationLayout = (LinearLayout) findViewById(R.id.location_layout);
		mLine = (TextView) findViewById(R.id.tv_line);
		mMusicIcon = (ImageView) findViewById(R.id.iv_music);

		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		// onTabChanged matches the ids "tab1" and "tab2"; indices 0 and 1 follow the order of
		// these addTab calls and are the ones onClick and selectMusicTab use.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator("First")
				.setContent(
						new Intent(this, TransmitRecordActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("Second")
				.setContent(
						new Intent(this, InboxActivity.class)));
		tabHost.setOnTabChangedListener(this);
		
		// setTabBg is also called directly, so the buttons are styled for tab 0 even if selecting
		// the tab that is already current reports no change.
		tabHost.setCurrentTab(0);
		setTabBg(0);
	}

	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_music:
			Intent musicIntent = new Intent(mContext, AudioPlayerActivity.class);
			startActivity(musicIntent);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_record_tab:
			MobclickAgent.onEvent(mContext, "1008");
			// Clicking the indicator makes the TabHost switch tabs, which calls onTabChanged and
			// restyles the buttons.
			tabWidget.getChildAt(0).performClick();
			break;
		case R.id.btn_inbox_tab:
			MobclickAgent.onEvent(mContext, "1009");
			tabWidget.getChildAt(1).performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equalsIgnoreCase("tab1")) {
			setTabBg(0);
		} else if (tabId.equalsIgnoreCase("tab2")) {
			setTabBg(1);
		}
	}

	private void setTabBg(int tabId) {
		// Any value other than 0 styles the inbox tab; the location layout and the line are shown
		// only on the record tab.
		if (tabId == 0) {
			mRecordTab.setBackgroundResource(R.drawable.btn_record_tab_click);
			mRecordTab.setTextColor(getResources().getColor(R.color.font_color_white));
			mInboxTab.setBackgroundResource(R.drawable.btn_inbox_tab_normal);
			mInboxTab.setTextColor(getResources().getColor(R.color.font_color_tab_normal));
			mLocationLayout.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
		} else {
			mRecordTab.setBackgroundResource(R.drawable.btn_record_tab_normal);
			mRecordTab.setTextColor(getResources().getColor(R.color.font_color_tab_normal));
			mInboxTab.setBackgroundResource(R.drawable.btn_inbox_tab_click);
			mInboxTab.setTextColor(getResources().getColor(R.color.font_color_white));
			mLocationLayout.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(int tag, Object params) {
		// Tag 20 needs a Long payload and tag 24 a Msg_GroupUserOp; every other tag, including 11,
		// is ignored here.
		if (tag == 20 && params != null) {
			long gid = (Long) params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;
			Log.e("TransmitFileActivity", "group invite in ----gid : " + gid);
			mHandler.sendMessage(_msg);
		} else {
			if (tag == 24 && params != null) {
				TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;
				Message _msg = new Message();
				_msg.what = 108;
				_msg.obj = msg;
				Log.e("TransmitFileActivity", "group user op ----gid : "
						+ msg.gid + "; udid = " + msg.udid + "; code = "
						+ msg.code);
				mHandler.sendMessage(_msg);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the next onResume, through selectMusicTab, read the
		// extras of the latest launch instead of the first.
		setIntent(intent);
	}

	private void selectMusicTab() {
		String musicPlayList = getIntent().getStringExtra("musicPlayList");
		// The extra must equal the literal "musicPlayList"; it is never cleared, so every later
		// resume with the same intent switches to tab 1 again and sends the broadcast again.
		if (!TextUtils.isEmpty(musicPlayList)
				&& "musicPlayList".equals(musicPlayList)) {
			tabHost.setCurrentTab(1);
			setTabBg(1);
			// 发送广播，通知选中音乐标签
			Intent selectMusicTabIntent = new Intent();
			selectMusicTabIntent.setAction("select_musictab_action");
			selectMusicTabIntent.putExtra("musicPlayList", "musicPlayList");
			mContext.sendBroadcast(selectMusicTabIntent);
		}
		// Refreshes the shared play index; while the service is not connected it keeps its old
		// value, -1 at first.
		if (service != null) {
			try {
				// 更新当前正在播放的音乐索引
				currentPlayAudioIndex = service.getPlayIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		isActivityStop = false;
		// 统计时长
		MobclickAgent.onResume(this);
		// A null service, as before the first connection arrives, hides the icon;
		// onServiceConnected does not touch the icon, so it is set again only on a later resume.
		if (service != null) {
			try {
				// 更新TransmitFile全局小音乐图标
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
		selectMusicTab();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 统计时长
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// service is static and shared by every instance, so binding is skipped when another
		// instance has already connected. The instance that binds unbinds at destroy.
		if (service == null) {
			if (super.bindService(new Intent(this, AudioPlayerService.class),
					this, Context.BIND_AUTO_CREATE)) {
				mServiceBound = true;
				Log.d("TransmitFileActivity", " done");
			} else {
				Log.e("TransmitFileActivity", " failed");
			}
		}
	}
	@Override
	protected void onStop() {
		isActivityStop = true;
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		TransferData.getInstance(mContext).removeObserver(this);
		// Clearing the static field here lets the next instance's onStart bind again.
		if (mServiceBound) {
			unbindService(this);
			service = null;
		}
		super.onDestroy();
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
		// Runs even while stopped. The one-element arrays are out parameters for
		// transGroupCreator, and only the creator udid is read; if it equals the op's udid, for
		// example both 42, the leave tip shows and any open invite dialog is dismissed.
		TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) msg.obj;
		long[] creatorUdidArray = new long[1];
		int[] response = new int[1];
		TransferData.getInstance(mContext).transGroupCreator(groupUserOp.gid, 1, creatorUdidArray, response);
		long creatorUdid = creatorUdidArray[0];
		if (creatorUdid == groupUserOp.udid) {
			Toast.makeText(mContext, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
			if (mInviteSameDialogUtils.getCurrentDialog() != null) {
				mInviteSameDialogUtils.getCurrentDialog().dismiss();
			}
		}
	}

	/** 记录当前正在播放音乐的index */
	public static int currentPlayAudioIndex = -1;
	/** 音乐播放的interface */
	private static IAudioPlayerService service = null;
	/**
	 * True only after bindService succeeded in this instance; onDestroy checks it, so an instance
	 * that found service already set never unbinds.
	 */
	private boolean mServiceBound;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is stored in a static field. It remains set across instances until the
		// service disconnects or the instance that bound it is destroyed.
		TransmitFileActivity.service = IAudioPlayerService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the static field makes the next onStart of any instance bind again, and
		// onResume hides the music icon in the meantime.
		TransmitFileActivity.service = null;
	}
}
