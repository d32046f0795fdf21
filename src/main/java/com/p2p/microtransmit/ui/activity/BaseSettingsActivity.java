/*
 * Settings screen that shows the user's avatar, name and device brand, how much external storage
 * is used with an animated progress bar, and ringtone and vibration switches stored in shared
 * preferences. On each resume it reads the local IP and MAC from WifiHotAdmin, gets the device id
 * from TransferData and sends it the nickname, avatar index and brand. The activity is registered
 * as a TransferData observer from onCreate to onDestroy. update turns observer events into Handler
 * messages, and handleMessage shows the invite dialogs and toasts from them.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.ui.view.SwitchButton;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.IosInviteDialogUtils;
import com.p2p.microtransmit.utils.log.Log;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;
import com.umeng.analytics.MobclickAgent;

public class BaseSettingsActivity extends BaseActivity implements View.OnClickListener, IObserver {
    private Context mContext;
    private SwitchButton ringtone,vibrator;   //铃声和震动控制
    private TextView ringtoneStatus,vibratorStatus; //设置开关与关闭的状态
    private ImageView userAvatar;
    private TextView userName;
    private TextView userBrand;
    private ProgressBar storageProgress;
    /**
     * Target percentage of external storage in use, from 0 to 100. The handler steps the bar
     * toward it.
     */
    private int currentProgress;
    private WifiHotAdmin mWifiHotAdmin;
    /**
     * Set in onStop and cleared in onResume. The two invite callbacks drop their events while it
     * is true.
     */
    private boolean isActivityStop = false;
    private InviteSameDialogUtils mInviteSameDialogUtils;
    private IosInviteDialogUtils mIosInviteDialogUtils;
    /**
     * Drives both the progress animation (what 0) and the observer events that update re-posts as
     * 103, 108 and 1001.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Moves the bar up by one per message until it reaches currentProgress. The
                    // bar never moves backwards.
                    if (currentProgress > storageProgress.getProgress()) {
                        storageProgress.setProgress(storageProgress.getProgress() + 1);
                        // The delay shrinks as the bar fills. At 20 it waits (100-20)/4 = 20 ms,
                        // at 96 it waits 1 ms, and from 97 up integer division makes it 0.
                        mHandler.sendEmptyMessageDelayed(0, (100 - storageProgress.getProgress())/4);
                    }
                    break;

                case 103:  //群组邀请回调
                    groupInviteInCallBack(msg);
                    break;
                case 108:
                    groupUserOpCallBack(msg);
                    break;

                case 1001: //ios 侧的邀请回调
                    iosOneInviteInCallBack(msg);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_settings);
        initTitle(R.string.base_setting_title, BACK_ICON, NO_ICON);
        mContext = BaseSettingsActivity.this;
        // Paired with removeObserver in onDestroy, so update calls arrive for the activity's whole
        // lifetime, including while it is stopped.
        TransferData.getInstance(mContext).registerObserver(this);
        initView();
        initData();
        mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(mContext);
        mIosInviteDialogUtils = IosInviteDialogUtils.getInstance(mContext);
        // Created after initView and initData. It is first used in onResume, which runs after
        // onCreate has returned.
        mWifiHotAdmin = WifiHotAdmin.newInstance(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index 1 is the fallback avatar. The stored index picks directly from
        // AVATAR_PHOTOS_ARRAY.
        int userAvatarIndex = spf.getValue("key_user_avatar_index", 1);
        String userNameStr = spf.getValue("key_user_name","");
        userAvatar.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[userAvatarIndex]);
        userName.setText(userNameStr);
        userBrand.setText(DeviceUtils.getPhoneBrandName());
        isActivityStop = false;

        // The same preference values are read again to build the name record sent to TransferData.
        int mHeadIndex = spf.getValue("key_user_avatar_index", 1);
        String mNickName = spf.getValue("key_user_name", "");
        String mLocalMacAddress = mWifiHotAdmin.getLocalMacAddress();
        // A missing MAC becomes an empty string so that getBytes below has a value to work on.
        if(TextUtils.isEmpty(mLocalMacAddress)){
            mLocalMacAddress = "";
        }
        Log.i("BaseSettingsActivity", " mac address = " + mLocalMacAddress);
        String localipaddress = mWifiHotAdmin.getLocalIpAddress();
        Log.i("BaseSettingsActivity", " ip address = " + localipaddress);
        // Without a local IP address the device id can't be looked up, so a toast is shown and
        // nothing is sent to TransferData.
        if(TextUtils.isEmpty(localipaddress)){
            Toast.makeText(mContext, R.string.noconnect_wifi_network, Toast.LENGTH_SHORT).show();
        }else{
            // transGetUid fills this array from the IP bytes. Only the first element is used, as
            // the device id.
            long[] udidArray = new long[2];
            TransferData.getInstance(mContext).transGetUid(localipaddress.getBytes(), udidArray);
            long udid = udidArray[0];
            String brandName = DeviceUtils.getPhoneBrandName();
            // The nickname is sent in the brand's place when the device reports no brand name.
            if(TextUtils.isEmpty(brandName)){
                brandName = mNickName;
            }
            Log.e("BaseSettingsActivity", "---set Name  and Avator index ------------ ");
            TransferData.getInstance(mContext).transSetName(udid, mNickName.getBytes(), mHeadIndex, brandName.getBytes()
                    , mLocalMacAddress.getBytes(), localipaddress.getBytes());
            MobclickAgent.onResume(this);
        }
    }

    protected void onPause()
    {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call made in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so invite messages handled from this point on are dropped.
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
        ringtone = (SwitchButton)findViewById(R.id.base_settings_ringtone_ck);
        vibrator = (SwitchButton)findViewById(R.id.base_settings_vibrator_ck);
        ringtoneStatus = (TextView)findViewById(R.id.base_settings_ringtone_status);
        vibratorStatus = (TextView)findViewById(R.id.base_settings_vibrator_status);
        userAvatar = (ImageView)findViewById(R.id.base_settings_user_avatar);
        userName = (TextView)findViewById(R.id.base_settings_user_name);
        userBrand = (TextView)findViewById(R.id.base_settings_user_brand);
        TextView storage = (TextView)findViewById(R.id.base_settings_storage);
        TextView usedStorage = (TextView)findViewById(R.id.base_settings_used_storage);
        TextView availableStorage = (TextView)findViewById(R.id.base_settings_available_storage);
        // Total minus available gives the used space. For example, 64 GB total with 16 GB free
        // shows 48 GB used and a target of 100*48/64 = 75.
        long storageSize = DeviceUtils.getTotalExternalMemorySize();
        long availableSize = DeviceUtils.getAvailableExternalMemorySize();
        long usedSize = storageSize - availableSize;
        storage.setText(Html.fromHtml(getString(R.string.base_settings_storage, Formatter.formatShortFileSize(mContext, storageSize))));
        availableStorage.setText(getString(R.string.base_settings_available_storage, Formatter.formatShortFileSize(mContext, availableSize)));
        usedStorage.setText(getString(R.string.base_settings_used_storage, Formatter.formatShortFileSize(mContext, usedSize)));
        storageProgress = (ProgressBar)findViewById(R.id.base_settings_storage_progress);
        // A total of zero would divide by zero, so the bar target falls back to 0.
        if (storageSize == 0) {
            currentProgress = 0;
        } else {
            currentProgress = (int) (100 * usedSize / storageSize);
        }
        // Starts the step-by-step fill from the bar's current value.
        mHandler.sendEmptyMessage(0);

        // Makes the main layout respond to the swipe-back gesture from BaseActivity.
        setTouchView(findViewById(R.id.mainlayout));
    }

    @Override
    protected void initData() {
        // The switches work inverted: a stored true (enabled) leaves the switch unchecked, and
        // each listener stores the negation of isChecked. By default the ringtone is on and
        // vibration is off.
        boolean ringtoneChecked = spf.getValue("key_ringtone", true);
        ringtone.setChecked(!ringtoneChecked);
        ringtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    ringtoneStatus.setText(R.string.base_settings_status_on);
                    MobclickAgent.onEvent(mContext, "401");//打开铃声

                } else {
                    MobclickAgent.onEvent(mContext, "402");//关闭铃声
                    ringtoneStatus.setText(R.string.base_settings_status_off);
                }
                // Stores enabled as !isChecked, matching the inverted setChecked above.
                spf.setValue("key_ringtone", !isChecked);
            }
        });

        boolean vibratorChecked = spf.getValue("key_vibrator", false);
        vibrator.setChecked(!vibratorChecked);
        vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    vibratorStatus.setText(R.string.base_settings_status_on);
                    MobclickAgent.onEvent(mContext, "403");//打开震动
                } else {
                    vibratorStatus.setText(R.string.base_settings_status_off);
                    MobclickAgent.onEvent(mContext, "404");//关闭震动
                }
                spf.setValue("key_vibrator", !isChecked);

            }
        });

        // The initial labels are set here because setChecked ran before the listeners were
        // attached, so no listener fired for the loaded values.
        ringtoneStatus.setText(ringtoneChecked ? R.string.base_settings_status_on : R.string.base_settings_status_off);
        vibratorStatus.setText(!vibratorChecked ? R.string.base_settings_status_off : R.string.base_settings_status_on);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the avatar row and the about row open another screen. Clicks with any other id do
        // nothing.
        if(v.getId() == R.id.lay_base_settings_avatar) {
            intent = new Intent(this, UpdateNameHeadActivity.class);
        } else if(v.getId() == R.id.lay_base_settings_about) {
            intent = new Intent(this, AboutActivity.class);
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void update(int tag, Object params) {
        // Each of these tags, when it has a non-null payload, is wrapped in a Message and posted
        // to mHandler. Tag 20 carries a Long group id (what 103), 24 carries a group-user
        // operation (108) and 11 carries an item header (1001). Any other tag is ignored.
        if (tag == 20 && params != null) {
            long gid = (Long) params;
            Message _msg = new Message();
            _msg.what = 103;
            _msg.obj = gid;
            Log.e("BaseSettingsActivity"  , "group invite in ----gid : " + gid);
            mHandler.sendMessage(_msg);
        }else if (tag == 24 && params != null) {
            TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;
            Message _msg = new Message();
            _msg.what = 108;
            _msg.obj = msg;
            Log.e("BaseSettingsActivity"  , "group user op ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
            mHandler.sendMessage(_msg);
        }else if(tag == 11 && params != null){
            TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) params;
            Message _msg = new Message();
            _msg.what = 1001;
            _msg.obj = msg;
            Log.e("BaseSettingsActivity" , "ios invite  ----gid : " + msg.gid + "; udid = " + msg.udid + "; name = " + msg.name + "; type = " + msg.type);
            mHandler.sendMessage(_msg);
        }
    }

    private void groupInviteInCallBack(Message msg) {
        if(!isActivityStop) {
            // The id was boxed as a Long in update, and parsing its string form recovers it. An id
            // of 0 or below shows no dialog.
            long gid = Long.valueOf(msg.obj.toString());
            if (gid > 0) {
                mInviteSameDialogUtils.InviteSameDialogShow(this, mContext, gid);
             }
        }
    }

    private void groupUserOpCallBack(Message msg) {
        TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp)msg.obj;
        // These single-element arrays act as out-parameters for transGroupCreator. Only the
        // creator id is read afterwards.
        long[] creatorUdidArray = new long[1];
        int[] response = new int[1];
        TransferData.getInstance(mContext).transGroupCreator(groupUserOp.gid, 1, creatorUdidArray, response);
        long creatorUdid = creatorUdidArray[0];

        //当离开群组者为创建者时，提示并关闭邀请对话框
        if(creatorUdid == groupUserOp.udid) {
            Toast.makeText(mContext, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
            // Dismisses only when the helper holds a current dialog. Unlike the invite callbacks,
            // this path also runs while the activity is stopped.
            if(mInviteSameDialogUtils.getCurrentDialog() != null) {
                mInviteSameDialogUtils.getCurrentDialog().dismiss();
            }
        }
    }

    private void iosOneInviteInCallBack(Message msg){
        if (!isActivityStop) {
            TransMsgHandler.Msg_ItemHdrIn iosInviteMsg = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
            // name holds a decimal number. Only 0 shows the invite dialog, and any other value is
            // just logged. A non-numeric name opens no dialog.
            int operate;
            try {
                operate = Integer.valueOf(iosInviteMsg.name);
            } catch (NumberFormatException e) {
                return;
            }
            Log.e("BaseSettingsActivity", "operate = " + operate);
            if(operate == 0) {
                mIosInviteDialogUtils.iosInviteDialogShow(this,mContext,iosInviteMsg.udid);
            }
        }
    }

}
