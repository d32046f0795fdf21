/*
 * Shows the installed version on an About screen, looks for a newer build in a remote config on
 * worker threads, and downloads and installs it through the system DownloadManager. Worker threads
 * never touch views: initCompareVersion and download post integer codes to handler, which updates
 * the UI, and its code 12 calls downloadFile to enqueue the APK into weichuan/update on external
 * storage. The fields version, apkName, apkSize, the static apkPath, ISDOWNLADING and the static
 * MicroTransmitActivity.downloadId are shared by the worker threads, the handler and the
 * receivers. CompleteReceiver opens the installer when that download finishes. The receivers are
 * registered in initData and released in onDestroy, and the download observer is registered in
 * onResume and released in onPause.
 */
package com.p2p.microtransmit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.VersionUtil;
import com.p2p.microtransmit.wifihot.WifiHotManager;

import java.io.File;
import java.util.List;

/**
 * Description:关于微传界面
 */
public class AboutMicroTransmitActivity extends BaseActivity
        implements WifiHotManager.WifiBroadCastOperations {
    /**
     * microCustomBack is bound to the feedback row in initView, so clicks on it open FeedBack.
     * versionUpdate is the row that starts the update check.
     */
    private RelativeLayout microCustomBack, versionUpdate;
    /**
     * 开启关闭wifi和热点的管理类
     */
    private WifiHotManager wifiHotM;
    /**
     * 版本更新
     */
    private TextView versionNumber, remoteVersionTv;
    private ImageView updateRedPoint;
    /**
     * The activity itself; receivers are registered on it, so they must be unregistered in
     * onDestroy.
     */
    private Context context;
    /**
     * 下载管理类
     */
    private DownloadManager downloadManager;
    /**
     * 判断手机的网络状态是否改变
     */
    private NetworkStateBroadCast networkStateBroadCast;
    /**
     * 更新apk的工具类
     */
    private VersionUtil downloadOfUtil;
    /**
     * 读取网络配置文件的线程
     */
    private Thread thread;
    /**
     * 版本信息
     */
    private String version, apkName, versoinNum;
    /**
     * apk的本地保存路径
     */
    public static String apkPath;
    /**
     * 下载内容的URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    /**
     * 是否需要更新
     */
    private boolean isNeedUpdate;
    /**
     * 对选择对话框的管理
     */
    private Dialog shareDialog;
    /**
     * 下载apk的是否完成
     */
    private CompleteReceiver completeReceiver;
    /**
     * 更新提示信息
     */
    private TextView updateText;
    private DownloadChangeObserver downloadObserver;
    /**
     * True while the tracked download is enqueued, paused, pending or running. It goes false on
     * success, on failure or on the completion broadcast. The version click handler reads it so
     * that a second download is not started.
     */
    private boolean ISDOWNLADING = false;
    /**
     * Zero means the remote size is not yet known. It is filled by initCompareVersion, or lazily
     * in download, and compared with the local file length to tell a complete APK from a partial
     * one.
     */
    private int apkSize = 0;// apk的大小
    /**
     * Records the screen-view and click events and writes them out in onStop.
     */
    private PageEventUtils pageEvent;

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features requested after content is set. The helpers are created before initData because it
     * registers completeReceiver and networkStateBroadCast. initView must run before initData,
     * which writes to updateRedPoint and versionNumber.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.micro_transmit_about);
        context = AboutMicroTransmitActivity.this;
        pageEvent = PageEventUtils.getInstance(this);
        initTitle(R.string.microtransmit_about_microtransmit, 0, -1);
        downloadOfUtil = new VersionUtil(context);
        networkStateBroadCast = new NetworkStateBroadCast();
        downloadObserver = new DownloadChangeObserver();
        completeReceiver = new CompleteReceiver();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // This activity is passed as the wifi callback, but its three callback methods below do
        // nothing.
        wifiHotM = WifiHotManager.getInstance(context, (WifiHotManager.WifiBroadCastOperations) this);
        initView();
        initData();
        addListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Sets the red dot from the util's own answer before any network check refreshes it
        // through handler codes 7, 8 or 9.
        isNeedUpdate = downloadOfUtil.isNeedUpdate();
        // The leading space separates the version from the label text; for example a version of
        // 1.2 becomes " V1.2".
        versoinNum = " V" + downloadOfUtil.getVersion(this);
        context.registerReceiver(completeReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStateBroadCast, mFilter);
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        // The check runs here only on a non-wifi active network. The connectivity receiver
        // registered just above starts the same check whenever a connectivity broadcast reports an
        // available network.
        if (net != null) {
            // 非wifi网络且可以联网时检测版本
            if (net.getType() != ConnectivityManager.TYPE_WIFI) {
                if (downloadOfUtil.hasNetwork())
                    startThread(initDataRunnable);
            }
        }
        // With no network, openWifi runs on a worker thread: it turns wifi off if it is on, closes
        // the hotspot, waits 1.5 s and then turns wifi back on.
        if (!downloadOfUtil.hasNetwork())
            startThread(openWifi);
        if (isNeedUpdate)
            updateRedPoint.setVisibility(View.VISIBLE);
        else
            updateRedPoint.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(versoinNum)) {
            versionNumber.setText(getResources().getString(R.string.microtransmit_apk_version).toString() + versoinNum);
        }
        versionNumber.setTextColor(getResources().getColor(R.color.txt_title));
    }

    /**
     * 为控件添加监听事件
     */
    private void addListener() {
        microCustomBack.setOnClickListener(listener);
        versionUpdate.setOnClickListener(listener);
    }

    /**
     * 控件监听事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.microtransmit_versoin_update:
                    Log.d("guohuaichao", "ISDOWNLADING==" + ISDOWNLADING);
                    pageEvent.onEvent("301");
                    // 检测更新
                    queryDownloadStatus(MicroTransmitActivity.downloadId);
                    if (!ISDOWNLADING) {
                        // download does network and file work, so it runs on a new thread and
                        // reports back through handler.
                        startThread(runnable);
                    } else {
                        // 任务重复点击
                        Toast.makeText(AboutMicroTransmitActivity.this,
                                getResources().getString(R.string.microtransmit_downloading).toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.microtransmit_feedback:         //用户反馈
                    pageEvent.onEvent("302");
                    Intent intent = new Intent(AboutMicroTransmitActivity.this, FeedBack.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    /**
     * 检测是否需要下载
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            download();
        }
    };
    /**
     * 版本更新
     */
    Runnable initDataRunnable = new Runnable() {

        @Override
        public void run() {
            initCompareVersion();
        }
    };
    /**
     * The pause gives the wifi and hotspot shutdown time to take effect before wifi is reopened;
     * if interrupted, the trace is printed and wifi is reopened anyway.
     */
    Runnable openWifi = new Runnable() {

        @Override
        public void run() {
            if (wifiHotM.getWifiIsOpen()) {
                wifiHotM.closeWifi();
            }
            wifiHotM.closeAWifiHot();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            wifiHotM.openWifi();
        }
    };

    private void initView() {
        microCustomBack = (RelativeLayout) findViewById(R.id.microtransmit_feedback);
        versionUpdate = (RelativeLayout) findViewById(R.id.microtransmit_versoin_update);
        versionNumber = (TextView) findViewById(R.id.microtransmit_versoin_number);
        updateRedPoint = (ImageView) findViewById(R.id.microtransmit_upgrade_red_point);
        remoteVersionTv = (TextView) findViewById(R.id.microtransmit_remote_versoin);
        updateText = (TextView) findViewById(R.id.microtransmit_update_text);
    }

    /**
     * 版本更新
     * <p/>
     */
    private void initCompareVersion() {
        // Runs on a worker thread. needUpdate returning NEEDUPDATE posts 8 and NOUPDATE posts 7;
        // any other string posts 9. The Bundle is sent empty.
        Message msg = new Message();
        Bundle data = new Bundle();
        String[] config = downloadOfUtil.getUndateConfig();
        // config[0] is the remote version shown by handler, and config[1] is the APK file name
        // that download and downloadFile use.
        version = config[0];
        Log.d("guohuaichao", "versionversion=" + version + "-apkName=" + apkName);
        apkName = config[1];
        if (version != null && !version.equals(" ") && apkName != null && apkName
                .equals(" ")) {
        }
        // Caching the size here lets download skip a second lookup.
        apkSize = downloadOfUtil.getApkSize();
        String updateState = downloadOfUtil.needUpdate();
        int initMessageState = 0;
        if (updateState.equals("NEEDUPDATE"))
            initMessageState = 8;
        else if (updateState.equals("NOUPDATE")) {
            initMessageState = 7;
        } else {
            initMessageState = 9;
        }
        msg.what = initMessageState;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 线程启动
     * <p/>
     */
    private void startThread(Runnable runnable) {
        // Each call replaces the thread field with a new thread; earlier threads keep running on
        // their own.
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 检测更新并判断是否需要下载安装包
     * <p/>
     */
    private void download() {
        // Runs on a worker thread and posts one code to handler. The codes are: 6 to install an
        // existing complete APK, 22 after deleting a partial file, 12 to start a download, 2 for
        // no update, 3 when fetching the config fails, 4 for any other answer and 5 with no
        // network. The code stays 0, which handler ignores, if the NEEDUPDATE branch throws.
        int downloadOfStateDialog = 0;
        Message msg = new Message();
        Bundle data = new Bundle();
        if (downloadOfUtil.hasNetwork()) {
            String[] array = {};
            array = downloadOfUtil.getUndateConfig();
            // A name already set by initCompareVersion is kept; the fresh config only fills it
            // when it is null or a single space.
            if (apkName == null || apkName.equals(" "))
                apkName = array[1];
            String updateState = downloadOfUtil.needUpdate();
            if (updateState.equals("NEEDUPDATE")) {
                String SDCard = "" + Environment.getExternalStorageDirectory();
                String path = "weichuan", updatePath = "update";
                String pathName = SDCard + "/" + path + "/";
                String pathName1 = SDCard + "/" + path + "/" + updatePath + "/";
                // For example, with a storage root of /storage/emulated/0 and apkName a.apk,
                // apkPath becomes /storage/emulated/0/weichuan/update/a.apk. It is the same folder
                // that downloadFile targets.
                apkPath = pathName1 + apkName;
                try {
                    File file = new File(pathName);
                    File file1 = new File(pathName1);
                    // mkdir creates only one level, so weichuan must exist before update can be
                    // created inside it.
                    if (!file.exists()) {// 判断手机是否存在此文件夹,如果不存在则在手机根目录下创建此文件
                        file.mkdir();
                        file1.mkdir();
                    } else {
                        if (file.exists()) {// 判断手机是否存在此文件夹
                            if (!file1.exists()) {// 判断手机是否存在此文件夹
                                file1.mkdir();// 若不存在则在weichuan文件夹下创建update文件夹
                            }
                        }
                    }
                    if (apkSize == 0) {
                        apkSize = downloadOfUtil.getApkSize();
                    }
                    File file11 = new File(apkPath);
                    // File.length is 0 for a missing file, so a missing APK falls through to the
                    // last branch.
                    int s = Integer.parseInt(String.valueOf(file11.length()));
                    // For example, with apkSize 5000000, a 5000000-byte file gives code 6. A
                    // 3000000-byte file is treated as partial, deleted, and reported with code 22.
                    // The next click then finds no file and gets code 12.
                    if (file11.exists() && s == apkSize) {
                        downloadOfStateDialog = 6;
                    } else if (file11.exists() && s != apkSize) {
                        boolean isDeleteOk = file11.delete();
                        Thread.sleep(1000);
                        if (isDeleteOk) {
                            String tipString = getResources().getString(R.string.microtransmit_apk_delete_ok).toString() + apkPath;
                            data.putString("value", tipString);
                            downloadOfStateDialog = 22;
                        } else {
                            // Code 12 leads to downloadFile, which only enqueues when no file
                            // exists at apkPath. If the delete failed, nothing is enqueued and
                            // message 10 goes out with no toast text.
                            downloadOfStateDialog = 12;
                        }
                    } else {
                        data.putString("value", getResources()
                                .getString(R.string.microtransmit_downloaded_info).toString());
                        downloadOfStateDialog = 12;
                    }
                } catch (Exception e) {
                }
            } else if (updateState.equals("NOUPDATE")) {
                data.putString("value", getResources()
                        .getString(R.string.microtransmit_update_no).toString());
                downloadOfStateDialog = 2;
            } else if (updateState.equals("GETFAIL")) {
                data.putString("value", getResources()
                        .getString(R.string.microtransmit_get_fail).toString());
                downloadOfStateDialog = 3;
            } else {
                data.putString("value", getResources()
                        .getString(R.string.microtransmit_crash).toString());
                downloadOfStateDialog = 4;
            }
        } else {
            data.putString("value", getResources()
                    .getString(R.string.microtransmit_nosysnet).toString());
            downloadOfStateDialog = 5;
        }
        msg.what = downloadOfStateDialog;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 通过DownloadManager下载更新安装包
     * <p/>
     */
    @SuppressLint("NewApi")
    private void downloadFile() {
        Message msg = new Message();
        Bundle data = new Bundle();
        String pathForService = "https://downloads.example/p2p";
        String downloadPath = pathForService + "/" + apkName;
        Uri uri = Uri.parse(downloadPath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);// 允许移动网络和wifi下载
        request.setVisibleInDownloadsUi(false);// 在系统下载界面中隐藏
        // A request is enqueued only when apkName is set and no file is already at apkPath.
        if (!(apkName == null || apkName.equals(" "))) {
            File file = new File(apkPath);
            if (!file.exists() && request != null) {
                request.setDestinationInExternalPublicDir("/weichuan/update", apkName);
                // The id is kept in MicroTransmitActivity's static field, so it outlives this
                // screen; queryDownloadStatus and CompleteReceiver match against it.
                MicroTransmitActivity.downloadId = downloadManager.enqueue(request);
                ISDOWNLADING = true;
                data.putString("value", getResources()
                        .getString(R.string.microtransmit_downloaded_info).toString());
            }
        }
        // Code 10 is posted even when nothing was enqueued; handler then only shows a toast if
        // value was set.
        msg.what = 10;
        msg.setData(data);
        handler.sendMessage(msg);
        if (shareDialog != null)
            shareDialog.dismiss();
    }

    /**
     * handler处理子线程传递过来的消息
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // 对UI控件的更新只能由主线程(UI线程)创建出来的,
        // 若在其他线程中更新UI控件就会抛出异常
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1:
                case 3:// 获取网络配置文件失败
                case 4:// 获取原因不明
                case 5:// 系统网络未连接
                // Shared path for codes 1, 3, 4, 5 and 10: it shows the remote version if one was
                // read and toasts the value string when one is present.
                case 10: {// 开启下载任务
                    String tip = data.getString("value");
                    if (!TextUtils.isEmpty(version)) {
                        remoteVersionTv.setText("V" + version);
                    }
                    if (tip != null && !tip.equals("")) {
                        Toast.makeText(AboutMicroTransmitActivity.this, tip,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // No newer build exists, so the installed version is shown in the remote-version
                // field.
                case 2: // 不需要更新
                {
                    String tip = data.getString("value");
                    if (!TextUtils.isEmpty(versoinNum)) {
                        remoteVersionTv.setText(versoinNum);
                    }
                    if (tip != null && !tip.equals("")) {
                        Toast.makeText(AboutMicroTransmitActivity.this, tip,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                // The complete APK is already on disk, so the package installer is opened on
                // apkPath directly.
                case 6: {
                    Toast.makeText(AboutMicroTransmitActivity.this,
                            getResources().getString(R.string.is_install).toString(),
                            Toast.LENGTH_SHORT).show();
                    Intent intentss = new Intent();
                    intentss.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentss.setAction("android.intent.action.VIEW");
                    intentss.setDataAndType(Uri.fromFile(new File(apkPath)),
                            "application/vnd.android.package-archive");
                    startActivity(intentss);
                }
                break;
                // Codes 7, 8 and 9 come from initCompareVersion, so each connectivity change that
                // starts that check also produces one of these toasts.
                case 7: // 不需要更新
                    isNeedUpdate = false;
                    if (!TextUtils.isEmpty(versoinNum)) {
                        remoteVersionTv.setText(versoinNum);
                    }
                    updateRedPoint.setVisibility(View.INVISIBLE);
                    Toast.makeText(AboutMicroTransmitActivity.this,
                            getResources().getString(R.string.microtransmit_update_no).toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:// 需要更新
                    isNeedUpdate = true;
                    updateRedPoint.setVisibility(View.VISIBLE);
                    updateText.setText(getResources()
                            .getString(R.string.update_about_microtransmit)
                            .toString());
                    if (!TextUtils.isEmpty(version)) {
                        remoteVersionTv.setText("V" + version);
                    }
                    // Refreshes ISDOWNLADING so a later click on the version row sees the current
                    // download state.
                    queryDownloadStatus(MicroTransmitActivity.downloadId);
                    Toast.makeText(
                            AboutMicroTransmitActivity.this,
                            getResources().getString(R.string.color_update_ok)
                                    .toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 9:// 更新时出现异常现象
                    if (!TextUtils.isEmpty(versoinNum)) {
                        remoteVersionTv.setText(versoinNum);
                    }
                    isNeedUpdate = false;
                    updateRedPoint.setVisibility(View.INVISIBLE);
                    Toast.makeText(AboutMicroTransmitActivity.this, getResources()
                            .getString(R.string.microtransmit_get_fail).toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 25:
                    Toast.makeText(AboutMicroTransmitActivity.this, getResources()
                            .getString(R.string.microtransmit_get_fail).toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // Enqueuing through DownloadManager is cheap enough to do here on the main
                    // thread.
                    downloadFile();
                    // 下载安装包
                    break;
                case 22:// 查看删除这个文件是否成功
                    // Shows the path of the deleted partial APK for longer than the other
                    // messages.
                    String tip = data.getString("value");
                    Toast.makeText(AboutMicroTransmitActivity.this, tip,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示扫描到的内容 我们不应该在此做连接，所以这里不进行实现
     */
    @Override
    public void disPlayWifiScanResult(List<ScanResult> wifiScanList) {

    }

    /**
     * 展示连接完成的信息 这里不进行具体实现
     */
    @Override
    public boolean disPlayWifiConResult(boolean wifiConnnectState,
                                        WifiInfo mWifiInfo) {
        return false;

    }

    /**
     * 显示操作结果 不进行相关的实现
     */
    @Override
    public void operationByType(WifiHotManager.OpretionsType type, String mWifiInfo) {

    }

    /**
     * Watching the downloads provider and its child rows lets any change to a download refresh
     * ISDOWNLADING while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageEvent.onEvent("300");
        getContentResolver().registerContentObserver(CONTENT_URI, true,
                downloadObserver);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume so that no updates are delivered while paused.
        getContentResolver().unregisterContentObserver(downloadObserver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Writes out the page events gathered since the screen opened.
        pageEvent.storeToDatabase();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in initData, so they are released here.
        super.onDestroy();
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        if (networkStateBroadCast != null) {
            unregisterReceiver(networkStateBroadCast);
        }
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }

    }

    // 下载内容变化时刷新下载状态
    @SuppressLint("NewApi")
    class DownloadChangeObserver extends ContentObserver {
        /**
         * Passing handler makes onChange run on the main thread, the same thread that reads and
         * writes ISDOWNLADING.
         */
        public DownloadChangeObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            queryDownloadStatus(MicroTransmitActivity.downloadId);
        }
    }

    /**
     * Every connectivity broadcast that reports an available network starts a fresh version check
     * on a new thread.
     */
    class NetworkStateBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("guohuaichao",
                    "NetworkStateBroadCast");
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("ghc2", "network is changed");
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (downloadOfUtil.hasNetwork())
                        startThread(initDataRunnable);
                }
            }
        }
    }

    /**
     * Looks up one download by id and updates ISDOWNLADING from its status. An unknown id returns
     * no rows, which leaves the flag unchanged. The cursor is closed on every path that gets one.
     */
    private void queryDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        if (downloadManager == null || query == null) {
            return;
        }
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Paused and pending fall through to the running case, so all three mark the download
            // as in progress.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.v("guohuaichao", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("guohuaichao", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    ISDOWNLADING = true;
                    Log.v("guohuaichao", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.v("guohuaichao", "STATUS_SUCCESSFUL");
                    ISDOWNLADING = false;
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.v("guohuaichao", "STATUS_FAILED");
                    ISDOWNLADING = false;
                    // A failed entry is removed from DownloadManager, and the flag is cleared so
                    // the next click can enqueue again.
                    downloadManager.remove(downloadId);
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Reacts to the system broadcast sent when any download finishes, then opens the installer for
     * this screen's APK.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long completeDownloadId = 0;
            // A missing extra gives 0.
            completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Broadcasts for other downloads are ignored by comparing the id with the one saved by
            // downloadFile.
            if (completeDownloadId != MicroTransmitActivity.downloadId)
                return;
            queryDownloadStatus(completeDownloadId);
            File changeNameFile = new File(apkPath);
            if (action
                    .equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                ISDOWNLADING = false;
                // Opens the installer only when the file actually landed at apkPath; the broadcast
                // context needs FLAG_ACTIVITY_NEW_TASK to start it.
                if (changeNameFile.exists()) {
                    Intent intentss = new Intent();
                    intentss.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentss.setAction("android.intent.action.VIEW");
                    intentss.setDataAndType(Uri.fromFile(changeNameFile),
                            "application/vnd.android.package-archive");
                    context.startActivity(intentss);
                    isNeedUpdate = true;
                }
            }
        }
    }
}
