/*
 * When Wi-Fi reports a connected and available network, restarts the transfer service with this
 * device's identity. Each broadcast rereads the avatar index, the nickname and the is_transfering
 * and is_onetoone flags from shared preferences. Nothing is restarted while either flag is true,
 * or when the connected SSID contains KeyConstants.SSID. The restart stops the service and derives
 * a user id from the local IP. It then registers name, avatar, phone name, MAC, IP, OS type,
 * system version and status, and starts the service again.
 */
package com.p2p.microtransmit.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;

public class StartServiceBroadcast extends BroadcastReceiver {

    private SharedPreferencesUtil sharedPrefs;
    private WifiHotAdmin mWifiHotAdmin;
    private TransferData mTransferData;
    private String mNickName = null;
    private int mHeadIndex = 0;
    private String mLocalMacAddress = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("StartServiceBroadcast", "------------onReceive----------action=" + intent.getAction());

        sharedPrefs = SharedPreferencesUtil.getInstance(context);
        mWifiHotAdmin = WifiHotAdmin.newInstance(context);
        mTransferData = TransferData.getInstance(context);
        // Defaults apply when nothing was saved: avatar index 1 and an empty nickname.
        mHeadIndex = sharedPrefs.getValue("key_user_avatar_index", 1);
        mNickName = sharedPrefs.getValue("key_user_name", "");
        boolean  isTransfering= sharedPrefs.getValue("is_transfering", false);
        boolean  isOnetoone= sharedPrefs.getValue("is_onetoone", false);

        Log.i("StartServiceBroadcast"," isTransfering = " + isTransfering);
        Log.i("StartServiceBroadcast"," isOnetoone = " + isOnetoone);

        mLocalMacAddress = mWifiHotAdmin.getLocalMacAddress();
        // A null or empty MAC becomes an empty string, so the getBytes call made for transSetName
        // never runs on null.
        if (TextUtils.isEmpty(mLocalMacAddress)) {
            mLocalMacAddress = "";
        }
        Log.i("StartServiceBroadcast"," mac address = " + mLocalMacAddress);

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            boolean isConnected = false;
            // Other actions, or an intent with no network info, do nothing beyond the reads and
            // logging above.
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                State state = networkInfo.getState();
                isConnected = state == State.CONNECTED;
                Log.e("StartServiceBroadcast","isConnected = " + isConnected);

                if (isConnected && networkInfo.isAvailable() && !isTransfering && !isOnetoone) {

                    String currentConnect = mWifiHotAdmin.getCurrentConnectedWifiInfo().getSSID();
                    if(currentConnect.contains(KeyConstants.SSID)){//连接上热点之后，不再启动服务
                        return;
                    }
                    // Locks on this receiver object so the stop, register and start sequence below
                    // is not interleaved with another onReceive on the same object.
                    synchronized (this) {
                        mTransferData.transStopService();
                        String localip = mWifiHotAdmin.getLocalIpAddress();
                        Log.i("StartServiceBroadcast"," ip address = " + localip);
                        // Without a local IP no user id can be derived, so the service stays
                        // stopped after the transStopService call above.
                        if (localip != null) {
                            long[] mUinArray = new long[2];
                            // transGetUid fills the two-element array from the IP bytes; only the
                            // first element is used, as the id passed to transSetName.
                            mTransferData.transGetUid(localip.getBytes(), mUinArray);
                            long u_in = mUinArray[0];

                            //手机型号
                            String phoneName = DeviceUtils.getPhoneBrandName();
                            // When the brand name is empty, the nickname is sent as the phone
                            // name, and that may itself be empty.
                            if (TextUtils.isEmpty(phoneName)) {
                                phoneName =  mNickName ;
                            }

                            Log.e("StartServiceBroadcast", "---------startservice-----------");

                            // getBytes() uses the platform default charset.
                            mTransferData.transSetName(u_in, mNickName.getBytes(), mHeadIndex,
                                    phoneName.getBytes(), mLocalMacAddress.getBytes(), localip.getBytes());
                            mTransferData.transSetOs(DeviceUtils.getOsType());
                            mTransferData.transSetVersion(DeviceUtils.getSystemVersion().getBytes());
                            mTransferData.transSetStatus(1);
                            mTransferData.transStartService();
                        }
                    }
                }
            }
        }
    }

}
