/*
 * Lets the user change the stored nickname and avatar index, and reacts to group and one-to-one
 * invite events while shown. Nickname edits are debounced through mHandler. Each change cancels
 * any pending message 10 and posts a new one 500 ms later, which writes the text to
 * "key_user_name", or the local host name if the text is empty. Avatar taps write position + 1 to
 * "key_user_avatar_index". TransferData observer events arrive in update and are wrapped as
 * messages 103, 108 or 1001 for mHandler; the registration made in onCreate is removed in
 * onDestroy.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.utils.CustomLengthFilter;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.IosInviteDialogUtils;
import com.p2p.microtransmit.utils.log.Log;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改昵称和头像页面
 */
public class UpdateNameHeadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IObserver {

	private GridView mHadGrid;// 头像选择

	// 个人资料
	private EditText mNickNameEt;// 个人资料
	/**
	 * Limit handed to CustomLengthFilter in initView for the nickname field.
	 */
	private final int NAME_MAX_LENGHT = 12;// 昵称输入最大长度

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Zero-based grid position of the selected avatar, which is the stored index minus one; -1
	 * means no cell is marked.
	 */
	private int currentSelPostion = -1;
	/**
	 * True from onStop until the next onResume; while set, invite dialogs are not opened, but the
	 * group user-op toast is still shown.
	 */
	private boolean isActivityStop = false;
	private InviteSameDialogUtils mInviteSameDialogUtils;
	private IosInviteDialogUtils mIosInviteDialogUtils;
	/**
	 * Drawable ids from AVATAR_PHOTOS_ARRAY without its first entry, so grid position p shows
	 * array entry p + 1, matching the stored index p + 1.
	 */
	private int[] userPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_namehead_activity);
		initTitle(R.string.update_name_head_title, 0, -1);
		mContext = this;
		TransferData.getInstance(mContext).registerObserver(this);

		// Skips element 0: an array of 13 gives 12 photos, and position 0 shows array[1]. The
		// array must hold at least one entry, or the size is negative.
		userPhotos = new int[KeyConstants.AVATAR_PHOTOS_ARRAY.length - 1];
		for (int i = 0; i < userPhotos.length; i++) {
			userPhotos[i] = KeyConstants.AVATAR_PHOTOS_ARRAY[i + 1];
		}

		// initView must run before initData, because initData calls setText on mNickNameEt. That
		// setText also fires the watcher, so opening the screen schedules a save of the current
		// name.
		initView();
		initData();
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
		mIosInviteDialogUtils = IosInviteDialogUtils.getInstance(mContext);
	}

	@Override
	protected void onResume() {
		isActivityStop = false;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
		inflater = getLayoutInflater();

		mHadGrid = (GridView) findViewById(R.id.gd_head);
		mHadGrid.setAdapter(new UserPhotoAdapter());
		mHadGrid.setOnItemClickListener(this);

		// 个人资料
		mNickNameEt = (EditText) findViewById(R.id.edit_nickname_et);
		mNickNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the last edit within 500 ms is saved: typing "a" then "b" quickly cancels
				// the "a" message and stores "ab" once.
				mHandler.removeMessages(10);
				Message msg = mHandler.obtainMessage();
				msg.what = 10;
				msg.obj = s.toString();
				mHandler.sendMessageDelayed(msg, 500);
			}
		});

		InputFilter[] filters = { new CustomLengthFilter(NAME_MAX_LENGHT) };
		mNickNameEt.setFilters(filters);

		setTouchView(findViewById(R.id.mainlayout));
	}

	@Override
	protected void initData() {
		// 存储的头像索引从1开始，而头像列表位置从0开始，故需要-1
		currentSelPostion = spf.getValue("key_user_avatar_index", 1);
		// With the default stored index of 1, selection starts at grid position 0.
		currentSelPostion--;

		String userNameStr = spf.getValue("key_user_name", "");
		mNickNameEt.setText(userNameStr);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: {// 昵称修改
				// Event "503" is reported once per debounced save, not once per keystroke.
				MobclickAgent.onEvent(mContext, "503");
				if (msg.obj == null) {
					spf.setValue("key_user_name", DeviceUtils.getLocalHostName());
				} else {
					String userName = msg.obj.toString();
					// An empty name is never stored; the local host name is written in its place.
					if (userName.length() > 0) {
						spf.setValue("key_user_name", userName.toString());
					} else {
						spf.setValue("key_user_name", DeviceUtils.getLocalHostName());
					}
				}
			}
				break;
			case 103: // 收到群组邀请
				groupInviteInCallBack(msg);

				break;
			case 108:
				groupUserOpCallBack(msg);
				break;
			// IOS 单聊被邀请回调
			case 1001:
				iosOneInviteInCallBack(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the cell that is already selected does nothing and writes nothing.
		if (position != currentSelPostion) {
			MobclickAgent.onEvent(mContext, "502");
			// 改变点击背景
			ImageView seldp = (ImageView) view.findViewById(R.id.user_photo_image_sel);
			seldp.setVisibility(View.VISIBLE);
			// 把上一次点击的对号去掉
			if (currentSelPostion != -1) {
				// getChildAt takes the index among the shown cells; a cell scrolled away has none.
				View viewlast = mHadGrid.getChildAt(currentSelPostion - mHadGrid.getFirstVisiblePosition());
				// Null when the previously selected cell is scrolled out of view. Its mark is then
				// cleared by getView when the cell is rebound.
				if (viewlast != null) {
					ImageView seldplast = (ImageView) viewlast.findViewById(R.id.user_photo_image_sel);
					seldplast.setVisibility(View.GONE);
				}
			}
			// getView reads this value, so recycled cells show the check only at the new position.
			currentSelPostion = position;
			// 改变SP索引的值，进而改变头像,索引从1起始
			spf.setValue("key_user_avatar_index", currentSelPostion + 1);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void update(int tag, Object params) {
		// Tag 20 carries a Long group id, tag 24 a Msg_GroupUserOp and tag 11 a Msg_ItemHdrIn. Any
		// other tag, or a null params, is ignored.
		if (tag == 20 && params != null) {
			// 收到群组邀请
			long gid = (Long) params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;

			Log.e("UpdateNameHeadActivity", "group invite in ----gid : " + gid);

			mHandler.sendMessage(_msg);

		} else if (tag == 24 && params != null) {
			// 群组操作回调 （T出去等）
			TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;

			Message _msg = new Message();
			_msg.what = 108;
			_msg.obj = msg;
			Log.e("UpdateNameHeadActivity", "group user op ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);

			mHandler.sendMessage(_msg);
		}
		// IOS 一对一邀请回调
		else if (tag == 11 && params != null) {

			TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) params;
			Message _msg = new Message();
			_msg.what = 1001;
			_msg.obj = msg;
			Log.e("UpdateNameHeadActivity", "ios invite  ----gid : " + msg.gid + "; udid = " + msg.udid + "; name = " + msg.name + "; type = " + msg.type);

			mHandler.sendMessage(_msg);
		}
	}

	private void groupInviteInCallBack(Message msg) {
		if (!isActivityStop) {
			// obj was set to a Long in update; it is read back through its string form.
			long gid = Long.valueOf(msg.obj.toString());
			// gid > 0 为创建或则加入群组的群ID
			if (gid > 0) {
				mInviteSameDialogUtils.InviteSameDialogShow(this, mContext, gid);
			}
		}
	}

	private void groupUserOpCallBack(Message msg) {
		TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) msg.obj;
		long creatorUdid[] = new long[1];
		int res[] = new int[1];

		// The one-element arrays act as out parameters filled by transGroupCreator. The result
		// code in res is not read here.
		TransferData.getInstance(mContext).transGroupCreator(groupUserOp.gid, 1, creatorUdid, res);

		long creatorUdidNum = creatorUdid[0];

		// When the user in the operation is the group's creator, the toast is shown and any open
		// invite dialog is closed. This check runs even while the activity is stopped.
		if (creatorUdidNum == groupUserOp.udid) {
			Toast.makeText(mContext, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
			if (mInviteSameDialogUtils.getCurrentDialog() != null) {
				mInviteSameDialogUtils.getCurrentDialog().dismiss();
			}
		}
	}

	private void iosOneInviteInCallBack(Message msg) {
		if (!isActivityStop) {
			TransMsgHandler.Msg_ItemHdrIn iosInviteMsg = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
			// The name field carries the operation as a decimal string, and only 0 opens the
			// invite dialog. Non-numeric text opens no dialog.
			int operate;
			try {
				operate = Integer.valueOf(iosInviteMsg.name);
			} catch (NumberFormatException e) {
				return;
			}
			Log.e("UpdateNameHeadActivity", "operate = " + operate);
			if (operate == 0) {
				mIosInviteDialogUtils.iosInviteDialogShow(this, mContext, iosInviteMsg.udid);
			}
		}
	}

	class UserPhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userPhotos.length;
		}

		@Override
		public Integer getItem(int position) {
			// Returns a drawable resource id, which getView passes to setImageResource.
			return userPhotos[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dialog_user_photo_grid_item, null);
				viewHolder.photoIv = (ImageView) convertView.findViewById(R.id.user_photo_image);
				viewHolder.photoSel = (ImageView) convertView.findViewById(R.id.user_photo_image_sel);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Cleared first because a recycled convertView may still show the check from another
			// position.
			viewHolder.photoSel.setVisibility(View.GONE);

			if (currentSelPostion == position) {
				viewHolder.photoSel.setVisibility(View.VISIBLE);
			}

			viewHolder.photoIv.setImageResource(getItem(position));
			return convertView;
		}

		public class ViewHolder {
			ImageView photoIv;
			ImageView photoSel;
		}
	}
}
