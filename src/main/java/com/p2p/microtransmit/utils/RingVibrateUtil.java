/*
 * Process-wide singleton that plays one of three preloaded notification sounds and optionally
 * vibrates, each gated by a boolean in the default SharedPreferences. Construction loads the
 * sounds into a SoundPool keyed 1 to 3. A load-complete callback sets isFinishedLoad, and
 * playSound stays silent until it is set. ringVibrator plays the sound and then vibrates.
 */
package com.p2p.microtransmit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.p2p.microtransmit.R;

import java.util.HashMap;

public final class RingVibrateUtil
{
  /**
   * volatile makes the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile RingVibrateUtil instance = null;  
  private final Context context;
  private SoundPool sp = null; 
  private HashMap<Integer, Integer> hm;
  private Boolean isFinishedLoad = false;
  private final SharedPreferences spf;

  private RingVibrateUtil(Context ctx) {
     // Keeps only the application context, so the singleton does not hold on to an Activity.
     this.context = ctx.getApplicationContext();
     this.spf = PreferenceManager.getDefaultSharedPreferences(ctx);
     initSoundPoolPlay();
  }

  public static RingVibrateUtil getInstance(Context ctx) {
	  
	  if(null == instance){
		
		  synchronized (RingVibrateUtil.class) {
			  
			  if(null == instance){
				  instance =  new RingVibrateUtil(ctx);
				
			  }
		   }
		 
	   }
	
      return instance;
  }
  
  @SuppressWarnings("deprecation")
public void initSoundPoolPlay() {
			// At most 4 sounds can play at once, on the music stream.
			sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

			hm = new HashMap<Integer, Integer>();
			
			hm.put(1, sp.load(context, R.raw.connectsuccess, 0));
			hm.put(2, sp.load(context, R.raw.deliverimage, 0));
			hm.put(3, sp.load(context, R.raw.transmitsuccess, 0));
		
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					// Set on the first completion callback for any sample, whatever its status, so
					// the other samples may still be loading.
					isFinishedLoad = true;
				}
			});
	}

  public void ringVibrator(int type){
	  
		playSound(type);
		vibrator();
	}

	public void vibrator(){
		
		// Vibration is off unless the preference was set to true.
		boolean isVibrator = spf.getBoolean("key_vibrator", false);
		
		if(isVibrator){
			
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//获取系统震动服务
			// Durations are in milliseconds: wait 100, vibrate 400, pause 100, vibrate 400, for
			// one second in total.
			long[] pattern = {100,400,100,400};   // 停止 开启 停止 开启
			if(vibrator != null)
				vibrator.vibrate(pattern,-1);           //按上面的模式震动，不重复
		}
	}
	
	/**
	 * 播放声音
	 * @param soundnumber
	 */
	public void playSound(int soundnumber) {
		
		// Sound is on by default.
		boolean isRingtone = spf.getBoolean("key_ringtone", true);
		
		if(isRingtone){
			        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);   
			 
			        //私有变量的范围为0-1，根据音量计算私有变量值

			        float currentStreamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); 

			        float maxStreamVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 

			        // Matches playback loudness to the music stream volume; for example, a current
			        // volume of 7 out of a maximum of 15 gives about 0.47.
			        float setVolume = currentStreamVolume/maxStreamVolume; 

			        // soundnumber must be 1, 2 or 3, the keys put in initSoundPoolPlay. The sound
			        // is played once at normal rate with priority 1.
			        if (isFinishedLoad) 
			 
			        //播放SoundPool中指定的声音，根据指定播放声音的参数播放声音，如，音量、速率、优先级
			        sp.play(hm.get(soundnumber), setVolume, setVolume, 1, 0, 1); 
		}
	}

}
