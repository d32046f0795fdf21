/*
 * Handles playback commands sent as start intents and also returns the same player object to
 * clients that bind. The player is built in onCreate, which runs before either onStartCommand or
 * onBind, so both always see it.
 */
package com.p2p.microtransmit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AudioPlayerService extends Service {
	public static String KEY_CMD = "command";
	public static String CMD_PLAY = "play";
	public static String CMD_NEXT = "pause";
	public static String CMD_PREV = "prev";
	private IAudioPlayerServiceImpl service;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("AudioPlayerService", "onCreate()");
		service=new IAudioPlayerServiceImpl(this);//新建接口的实现
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Catching here also covers the null intent that a START_STICKY restart can deliver, since
		// getStringExtra on null throws.
		try {
			String cmd = intent.getStringExtra(KEY_CMD);
			if (cmd != null) {
				// A command string equal to CMD_NEXT's value calls next(); an unknown or missing
				// command does nothing.
				if (cmd.equals(CMD_NEXT)) {
					service.next();
				}else if (cmd.equals(CMD_PLAY)) {
					// The play command toggles: it pauses while playing, otherwise resumes.
					if (service.isPlaying()) {
						service.pause();
					}else {
						service.resume();
					}
				}else if (cmd.equals(CMD_PREV)) {
					service.prev();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("AudioPlayerService", "onDestroy()");
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("AudioPlayerService", "onBind(" + intent + ")");
		// The player object is handed out as the binder itself.
		return service;
	}
}
