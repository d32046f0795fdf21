/*
 * Shows the about screen with the installed version, checks a remote version record in the
 * background and offers an update download, and raises transfer invitation dialogs while visible.
 * The check runs through VersionUpdateTask, whose result goes to displayUpdateState: silently on
 * creation, and with a progress bar, toasts or a dialog when the user taps the update entry.
 * Observer events from TransferData reach update, become handler messages and are handled by the
 * three callbacks on the handler's thread. isActivityStop, set by onStop and cleared by onResume,
 * stops invite dialogs from opening while the screen is hidden.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.service.DownloadService;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.ui.view.CommonDialog;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.IosInviteDialogUtils;
import com.p2p.microtransmit.utils.NetWorkUtils;
import com.p2p.microtransmit.utils.VersionUtils;
import com.p2p.microtransmit.utils.log.Log;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener,IObserver {
	private Context mContext ;
	private VersionUtils mVersionUtils;
	private ProgressBar mNetWorkProgress;
	private TextView newVersionName;
	private View newVersionTips;
	private InviteSameDialogUtils mInviteSameDialogUtils;
	private IosInviteDialogUtils mIosInviteDialogUtils;
	/**
	 * True from onStop until the next onResume, and the invite callbacks skip their dialogs while
	 * it is set. It starts false, so events that arrive before the first onResume are still shown.
	 */
	private boolean isActivityStop = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mContext = this;
		
		// Paired with removeObserver in onDestroy.
		TransferData.getInstance(mContext).registerObserver(this);	//注册观察者

		// Created before initView, which reads the installed version name from it, and before
		// initData starts the remote check.
		mVersionUtils = new VersionUtils(mContext);
		initTitle(R.string.about_title, 0, -1);
		initView();
		initData();
		
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
		mIosInviteDialogUtils  = IosInviteDialogUtils.getInstance(mContext);
	}
	
	@Override
	protected void onResume(){
		isActivityStop = false;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop(){
		isActivityStop = true;
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		TransferData.getInstance(mContext).removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void initView() {
		mNetWorkProgress = (ProgressBar) findViewById(R.id.version_update_progress);
		mNetWorkProgress.setVisibility(View.GONE);
		( (TextView)findViewById(R.id.version_number)).setText(new StringBuilder( getString(R.string.app_name)).append(" V").append(mVersionUtils.getAppVersionName()).toString());
		newVersionName = (TextView)findViewById(R.id.version_number_new);
		newVersionTips = findViewById(R.id.version_tips_new);
		setTouchView(findViewById(R.id.mainlayout));
	}

	@Override
	public void initData() {
		// The check runs only with a connection and with showTips false, so on success the user
		// sees at most the new version name and the tips marker, never a toast or dialog. With no
		// connection nothing is checked.
		if(NetWorkUtils.isNetworkConnected(mContext)){
			new VersionUpdateTask(false).execute();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.version_update:
			MobclickAgent.onEvent(mContext,"301");
			// Tapping the entry hides the new-version marker that the silent check may have shown.
			if(newVersionTips.getVisibility() == View.VISIBLE){
				newVersionTips.setVisibility(View.GONE);
			}
			// An empty remote version name means no check has succeeded yet, so a fresh check
			// runs. Otherwise the result already fetched is shown again without another network
			// call.
			if(TextUtils.isEmpty(mVersionUtils.getVersionName())){
				if(NetWorkUtils.isNetworkConnected(mContext)){
					new VersionUpdateTask(true).execute();
				}else{
					Toast.makeText(mContext, R.string.about_check_update_network, Toast.LENGTH_SHORT).show();
				}
			}else{
				displayUpdateState(true);
			}
			break;
		case R.id.micro_custom_back:
			MobclickAgent.onEvent(mContext,"302");
	
			Intent intent_fb = new Intent(mContext, FeedBackActivity.class);
			startActivity(intent_fb);

			break;
		}
	}


	class VersionUpdateTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * True for a check the user started, which shows the progress bar and lets
		 * displayUpdateState show a dialog or toast. False keeps the check silent.
		 */
		private final boolean showTips;

		public VersionUpdateTask(boolean showTips) {
			this.showTips = showTips;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(showTips){
				mNetWorkProgress.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(showTips){
				mNetWorkProgress.setVisibility(View.GONE);
			}
			// Nothing fetched: no "Vnull" label and no "latest version" toast.
			if(result){
				displayUpdateState(showTips);
			}else if(showTips){
				Toast.makeText(mContext, R.string.about_check_update_network, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread, and the Boolean from initRemoteVersionInfo decides in
			// onPostExecute, on the main thread, whether anything is shown.
			return mVersionUtils.initRemoteVersionInfo();
		}

	}
	
	/**
	 * Writes the remote version name, then branches on isNeedUpdate. With showTips, an available
	 * update opens a dialog and no update shows a toast. Without showTips, an update only reveals
	 * the tips marker and no update shows nothing more.
	 */
	private void displayUpdateState(boolean showTips){
		newVersionName.setText("V"+mVersionUtils.getVersionName());
		if(mVersionUtils.isNeedUpdate()){
			if(showTips){
				new CommonDialog.Builder(mContext)
		        .setMessage(R.string.about_has_new_version).setNegativeButton(R.string.update, new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
				    dialog.cancel();
		
				    Intent intent = new Intent(mContext,
						DownloadService.class);
				    intent.putExtra("download_file_name",
						mVersionUtils.getApkName());
				    startService(intent);
			      }
		          }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			      @Override
			       public void onClick(DialogInterface dialog, int which) {
				     dialog.cancel();
			       }
		       }).create().show();
			}else{
				newVersionTips.setVisibility(View.VISIBLE);
			}
		}else{
			if(showTips){
				Toast.makeText(mContext, R.string.about_laster_version, Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 103 :																//一对多邀请
				groupInviteInCallBack(msg);
				break;
			case 108 :																//创建人从群里消失
				groupUserOpCallBack(msg);
				break;
			case 1001:																//iOS 设备单一文件邀请
				iosOneInviteInCallBack(msg);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void update(int type, Object obj) {
		// Maps observer types to handler codes: 20 becomes 103 carrying the group id, 24 becomes
		// 108 and 11 becomes 1001, both carrying the message object. A null obj or any other type
		// is dropped.
		if(type == 20 && obj != null){
			long gid = (Long) obj;
			Message _msg = new Message();
			_msg.what = 103 ;
			_msg.obj = gid ;
			Log.e("AboutActivity", "group invite in ----gid : "+gid);
			mHandler.sendMessage(_msg);
			
		}else if(type == 24 && obj != null){
			TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) obj;
			Message _msg = new Message();
			_msg.what = 108 ;
			_msg.obj = msg ;
			Log.e("AboutActivity", "group user op ----gid : "+msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
			mHandler.sendMessage(_msg);
		}else if(type == 11 && obj != null){		//iOS 设备单一文件邀请
			TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) obj;
			Message _msg = new Message();
			_msg.what = 1001 ;
			_msg.obj = msg ;
			Log.e("AboutActivity", "ios invite  ----gid : "+msg.gid + "; udid = " + msg.udid + "; name = " + msg.name +"; type = " + msg.type);
			mHandler.sendMessage(_msg);
		}
	}


	
	private void groupInviteInCallBack(Message msg) {										//一对多邀请
		if(!isActivityStop){
			// msg.obj holds the Long boxed in update, and only a positive id opens the invite
			// dialog, so an id of 0 or below is ignored.
			long gid = Long.valueOf(msg.obj.toString());
			if(gid > 0) mInviteSameDialogUtils.InviteSameDialogShow(AboutActivity.this,mContext,gid);
		}
	}
	
	private void iosOneInviteInCallBack(Message msg) {			//iOS 设备单一文件邀请
		if(!isActivityStop){
			TransMsgHandler.Msg_ItemHdrIn iosInviteMsg = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
			// name carries a number here, and only 0 opens the iOS invite dialog. A non-numeric
			// name opens no dialog.
			int  operate;
			try {
				operate = Integer.valueOf(iosInviteMsg.name);
			} catch (NumberFormatException e) {
				return;
			}
			Log.e("AboutActivity", "operate = "+ operate);
			if(operate == 0){
				 mIosInviteDialogUtils.iosInviteDialogShow(AboutActivity.this,mContext,iosInviteMsg.udid);
			}
		}
	}
	
	private void groupUserOpCallBack(Message msg) {
		// This callback does not check isActivityStop, so a creator leaving is handled even while
		// the screen is hidden.
		TransMsgHandler.Msg_GroupUserOp groupUserOp =  (TransMsgHandler.Msg_GroupUserOp) msg.obj;
		// transGroupCreator fills these one-element arrays as out-parameters. The creator id is
		// read from slot 0, which stays 0 if nothing is written.
		long[] creatorUdidArray = new long[1];
		int[] response = new int[1];
		TransferData.getInstance(mContext).transGroupCreator(groupUserOp.gid,1,creatorUdidArray,response);
		long creatorUdid = creatorUdidArray[0];
		// Only when the user who left is the group's creator does a toast appear and the open
		// invite dialog close; any other departure changes nothing.
		if(creatorUdid == groupUserOp.udid){
			Toast.makeText(mContext, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
			if(mInviteSameDialogUtils.getCurrentDialog() != null) mInviteSameDialogUtils.getCurrentDialog().dismiss();
		}
	}
}
