/*
 * Shows a page titled with the about_referrer string and, while it observes TransferData, turns
 * incoming group invites into an invite dialog. update wraps a tag-20 group id in a what-103
 * message and posts it to mHandler, which is created on the main thread, so groupInviteInCallBack
 * shows the dialog there. The observer is added in onCreate and removed in onDestroy, and invites
 * that arrive while the activity is stopped are dropped.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.log.Log;

public class ReferrerActivity extends BaseActivity implements IObserver {
	private Context mContext;
	/**
	 * False from onResume until onStop; an invite handled while it is true shows no dialog and is
	 * not queued for later.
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
			default:
				break;
			}
		}
	};    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referrer);
		mContext = this;
		TransferData.getInstance(mContext).registerObserver(this);
		initView();
		initData();
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
	}

	@Override
	protected void onResume() {
		isActivityStop = false;
		super.onResume();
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
	@Override
	protected void initView() {
		initTitle(R.string.about_referrer, 0, -1);
		setTouchView(findViewById(R.id.mainlayout));
	}

	@Override
	protected void initData() {

	}
	@Override
	public void update(int tag, Object params) {
		// Only tag 20 with a non-null payload is handled, and that payload must be a Long or the
		// cast throws; every other tag is ignored.
		if (tag == 20 && params != null) {
			long gid = (Long) params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;
			Log.e("ReferrerActivity", "group invite in ----gid : " + gid);
			mHandler.sendMessage(_msg);
		}		
	}	
	private void groupInviteInCallBack(Message msg) {
		if (!isActivityStop) {
			// obj holds the boxed Long posted by update, so parsing its string form gives back the
			// same id; a gid of 0 or less opens no dialog.
			long gid = Long.valueOf(msg.obj.toString());
			if (gid > 0) {
				mInviteSameDialogUtils.InviteSameDialogShow(this, mContext, gid);
			}
		}
	}

}
