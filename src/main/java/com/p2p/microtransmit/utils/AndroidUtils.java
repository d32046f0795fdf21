/*
 * A process-wide helper, created once through getInstance, that holds the application context,
 * default shared preferences, a SoundPool with four preloaded effects and a looping MediaPlayer.
 * Sound and vibration feedback depend on preferences read at each call. Static methods format and
 * parse timestamps with one shared pattern. Instance methods inspect APK archives and open
 * received items: contacts are imported into the address book, and other files go to a viewer
 * through ACTION_VIEW.
 */
package com.p2p.microtransmit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.p2p.database.SQLiteDBUtil;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.p2p.microtransmit.vo.contact.ContactVo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Utility methods for Android
 * 
 */
public final class AndroidUtils {
    
    /**
     * volatile so that the double-checked lock in getInstance publishes the instance only once it
     * is fully built.
     */
    private volatile static AndroidUtils instance;

    private Context context;
    private ContentResolver cr = null;

    // 声音池
    private SoundPool sp = null;
    // 音效编号到音频文件ID的映射
    private HashMap<Integer, Integer> hm;
    // 是否加载完成的标志
    private Boolean isFinishedLoad = false;
    private SharedPreferences spf;
    
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private MediaPlayer mMediaPlayer = null;
    
    private AndroidUtils(Context context) {
        // Keeps the application context, so the singleton holds no activity; the resolver and
        // preferences come from the context that was passed in.
        this.context = context.getApplicationContext();
        this.cr = context.getContentResolver();
        spf = PreferenceManager.getDefaultSharedPreferences(context);
        initSoundPoolPlay();
        initMediaPlayer();
    }

    /**
     * The first caller's context builds the single instance; later calls ignore their argument.
     */
    public static AndroidUtils getInstance(Context context) {
        if (instance == null){
            synchronized (AndroidUtils.class) {
                if (instance == null) {
                    instance = new AndroidUtils(context);
                }
            }
        }
        return instance;
    }
    
    public void ringVibrator(int soundnumber){
	playSound(soundnumber);
	vibrator();
    }
    
    public void vibrator(){
	// Vibration is off unless key_vibrator has been set to true.
	boolean isVibrator = spf.getBoolean("key_vibrator", false);
	if(isVibrator){
	    Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);  
        long[] pattern = {100, 400, 100, 400};   //停止 开启 停止 开启  
        if (vibrator != null){
        	vibrator.vibrate(pattern, -1);   //-1 表示不重复
        }
	}
    }
    
    public void initSoundPoolPlay() {
	sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	hm = new HashMap<Integer, Integer>();
	// Keys 1 to 4 are the sound numbers that playSound accepts; the values are the SoundPool
	// sample ids returned by load.
	hm.put(1, sp.load(context, R.raw.reveive_file, 0));	
	hm.put(2, sp.load(context, R.raw.jinggao, 0));	
	hm.put(3, sp.load(context, R.raw.error_tip, 0));	
	hm.put(4, sp.load(context, R.raw.finish_tip, 0));	
	sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	    @Override
	    public void onLoadComplete(
		    SoundPool soundPool,
		    int sampleId,
		    int status){
		// Set by the first load to complete for any sample, whatever its status, so other samples
		// may still be loading when playback is first allowed.
		isFinishedLoad = true;
	    }
	});
    }
	
    public void playSound(int soundnumber) {
	// Sound is on unless key_ringtone has been set to false; soundnumber must be one of the keys 1
	// to 4 put into hm.
	boolean isRingtone = spf.getBoolean("key_ringtone", true);
	if(isRingtone){
	    // 得到AudioManager的实例
	    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	    // 按当前音量与最大音量的比例播放
	    float currentStreamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxStreamVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Scales playback by the stream's own volume: at level 5 of 15, both channels play at
	    // about 0.33.
	    float setVolume = currentStreamVolume / maxStreamVolume;

	    // Until a sample has finished loading, the call plays nothing.
	    if (isFinishedLoad) {
	        sp.play(hm.get(soundnumber), setVolume, setVolume, 1,0, 1);
	    }
	}
    }
    
    public static String getCurrentDate(){
	String datatime = getCurrentDateTime();
	 // Keeps the first ten characters of the full timestamp, the date part of yyyy-MM-dd HH:mm:ss.
	 return datatime.substring(0, "yyyy-MM-dd".length());
    }
    
    public static String getCurrentDateTime(){
	Date date = new Date(System.currentTimeMillis());
	return SDF.format(date);
    }
    
    // 注意，以后使用parseCurrentDate，取决于数据库是否是这个时间格式
    public static Date parseCurrentDate(String date) throws ParseException{
	if(TextUtils.isEmpty(date)){
	    return null;
	}
	// A ten-character value is taken as a date alone and parsed as midnight of that day; null or
	// empty input returns null before any parsing.
	if(date.length() == "yyyy-MM-dd".length()){
	    return SDF.parse(date + " 00:00:00");
	}
	return SDF.parse(date);
    }
    
    public static String parseSecondsToDate(long time){
	// time is in seconds; multiplying by 1000 gives the milliseconds Date expects, and only the
	// date part is returned.
	Date date = new Date(time * 1000);
	return SDF.format(date).substring(0, "yyyy-MM-dd".length());
    }
    
    /**
     * 通过apk路径获取 安装包信息
     */
    public SendAppInfoVo getAppInfoByFile(String apkPath) {
	SendAppInfoVo appInfoVo = null;
	if (!TextUtils.isEmpty(apkPath)) {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
	    if (info != null) {
		ApplicationInfo appInfo = info.applicationInfo;
		if (appInfo != null) {
		    // Pointing both source dirs at the archive lets loadLabel read the label from the
		    // uninstalled APK's resources. The method returns null for an empty path or an archive
		    // the package manager cannot read.
		    appInfo.sourceDir = apkPath;
		    appInfo.publicSourceDir = apkPath;

		    appInfoVo = new SendAppInfoVo();
		    appInfoVo.setPackageName(appInfo.packageName);
		    appInfoVo.setAppName(appInfo.loadLabel(pm).toString());
		    appInfoVo.setAppSendDate(getCurrentDate());
		}
	    }
	}
	return appInfoVo;
    }
    
    /**
     * 判断apk 是否已安装
     */
    public boolean checkApkInstall(String apkPath){
	boolean isInstall = false;
	if (!TextUtils.isEmpty(apkPath)) {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageArchiveInfo(apkPath,PackageManager.GET_ACTIVITIES);
	    if (info != null) {
		ApplicationInfo appInfo = info.applicationInfo;
		if (appInfo != null) {
		    appInfo.sourceDir = apkPath;
		    appInfo.publicSourceDir = apkPath;
		    String packageName = appInfo.packageName;
		    if (!TextUtils.isEmpty(packageName)) {
			try {
			    // Succeeds only if the archive's package name is known to the package manager;
			    // NameNotFoundException leaves the result false.
			    context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			    isInstall = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		    }
		}
	    }    
	}
	return isInstall;
    }
    
    
    /**
     * 进行文件操作，包括联系人，音乐，图片，文件
     */
    public boolean transFileInfoOperators(TransFileInfoVo fileVo) {
	boolean isSuccess = true;
	// Type 4 items are contacts; any other type is opened with a viewer.
	if(fileVo.getFileType() == 4){
	    if(fileVo instanceof ContactVo){
		ContactManager contactManager = new ContactManager(context);
		if(contactManager.insertContacts((ContactVo)fileVo)){
		    // After a successful import, filepos is set to 1 and the database row is marked as
		    // imported.
		    fileVo.setFilepos(1L);
		    android.util.Log.e("carey_debug", "updateConteact:"+fileVo.getId());
		    SQLiteDBUtil.updateConteactImportState(context, fileVo.getId());
		}else{
		    Toast.makeText(context, R.string.transmit_file_type_contact_faild,Toast.LENGTH_SHORT).show();
		    isSuccess = false;
		}
	    }else{
		// A type-4 item that is not a ContactVo counts as a failure.
		isSuccess = false;
	    }
	}else{
	    String fileName = fileVo.getFilePath();
	    if(!TextUtils.isEmpty(fileName)){
		File file = new File(fileName);
		// A missing file or an empty path skips the viewer but still returns true.
		if(file.exists()){
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    // Needed because startActivity is called on the application context, not on an
		    // activity.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // Type 3 opens the package installer, and types 0, 1 and 2 map to image, audio and
		    // video; any other type gets neither data nor a MIME type.
		    if(fileVo.getFileType() == 3){
		        intent.setDataAndType(Uri.fromFile(file),  "application/vnd.android.package-archive");
		    }else {
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
			    if (fileVo.getFileType() == 1){
			        intent.setDataAndType(Uri.fromFile(file), "audio/*");
			    } else if (fileVo.getFileType() == 0) {
			        intent.setDataAndType(Uri.fromFile(file), "image/*");
			    } else if (fileVo.getFileType() == 2) {
			        intent.setDataAndType(Uri.fromFile(file), "video/*");
			    }
		    }
		    context.startActivity(intent);
		}
	    }
	}
	return isSuccess;
    }
    
    private void initMediaPlayer(){
        mMediaPlayer = MediaPlayer.create(context, R.raw.component_spin);
        mMediaPlayer.setLooping(true);
    }
    
    public void pauseMusic(){
    }
    
    public void startMusic(){
    }

}
