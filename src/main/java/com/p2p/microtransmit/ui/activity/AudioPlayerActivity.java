/*
 * Runs the music player screen as a client of AudioPlayerService, which onCreate starts so that
 * playback outlives the binding. Each onStart reads the playlist, index and source from the intent
 * and binds. onServiceConnected then registers mCallBack and either hands over a new playlist and
 * starts it or shows the track already playing. The service drives the screen back through
 * mCallBack, while the buttons and seek bar call the service. onStop unbinds, pauses playback for
 * the file-transmit source and unregisters the callback.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.model.MediaInfoVo;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.service.IAudioPlayerService;
import com.p2p.microtransmit.service.RemoteCallBack;
import com.p2p.microtransmit.ui.bitmapprocess.JavaBlurProcess;
import com.p2p.microtransmit.utils.ThumbnailUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 音乐播放器
 */
public class AudioPlayerActivity extends BaseActivity implements
		ServiceConnection, View.OnClickListener, CircularSeekBar.OnCircularSeekBarChangeListener {

	private ImageView mAlbum;
	private TextView mTitle;
	private TextView mAudioName;
	private ImageView mPlayerListBtn;
	private CircularSeekBar mSeekBar;
	private Button mLastBtn, mPlayBtn, mNextBtn;

	/**
	 * Binder proxy that is set in onServiceConnected and cleared in onServiceDisconnected. The
	 * button and seek handlers call it directly.
	 */
	private IAudioPlayerService service;
	/**
	 * Created on the activity's thread, and the callbacks post to it so that view changes run on
	 * that thread.
	 */
	private final Handler handler = new Handler();

	private Context mContext;
	private List<String> mPlayList;
	/**
	 * mPlayIndex is the start index passed to the service and is later updated from
	 * onDataSourceChange. mWidth and mHeight are the screen size in pixels, passed to
	 * ThumbnailUtil.
	 */
	private int mPlayIndex, mWidth, mHeight;
	private View mContentLayout;
	
	/**
	 * Static, so it outlives this instance: an intent without a playlistFrom extra keeps the
	 * source of the previous one. onStop, the list button and onMusicCompletion all read it.
	 */
	private static String mPlayListFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_audio_player);

		DisplayMetrics metric = new DisplayMetrics();

		// windows manager
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// display's width
		mWidth = metric.widthPixels;
		// display's height
		mHeight = metric.heightPixels;

		mContext = this;
		initView();
		// Started as well as bound, so unbinding in onStop does not by itself end the service.
		startService(new Intent(this, AudioPlayerService.class));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that initData, run from the next onStart, reads the new
		// playlist extras instead of the launch ones.
		setIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initData runs first, so mPlayList and mPlayListFrom are ready when onServiceConnected
		// later reads them.
		initData();
		
		// 绑定service
		if (super.bindService(new Intent(this, AudioPlayerService.class), this,
				Context.BIND_AUTO_CREATE)) {
			Log.d("AudioPlayerActivity", " done");
		} else {
			Log.e("AudioPlayerActivity", " failed");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// service stays non-null after unbindService, because onServiceDisconnected is only called
		// when the connection is lost, so the calls below still go through the previous proxy.
		unbindService(this);
		// Playback started from the file-transmit source stops when the screen is left, while
		// other sources keep playing in the service.
		if("from_file_transmit".equals(mPlayListFrom) && service != null){
			try {
				service.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		try {
			// The next onStart registers again, so each connection keeps one callback.
			if (service != null) {
				service.unregisterCallback(mCallBack);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		// 上一首、播放/暂停、下一首
		mLastBtn = (Button) findViewById(R.id.btn_media_prev);
		mPlayBtn = (Button) findViewById(R.id.btn_media_play);
		mNextBtn = (Button) findViewById(R.id.btn_media_next);
		mTitle = (TextView) findViewById(R.id.tv_audio_player_title);
		mAudioName = (TextView) findViewById(R.id.tv_audio_player_name);
		mSeekBar = (CircularSeekBar) findViewById(R.id.cs_audio_play_seekbar);
		mContentLayout = findViewById(R.id.lay_audio_player_content);
		mAlbum = (ImageView) findViewById(R.id.iv_audio_play_album);
		mPlayerListBtn = (ImageView) findViewById(R.id.iv_audio_player_list);

		mSeekBar.setOnSeekBarChangeListener(this);
		mLastBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent mIntent = getIntent();
		// 获取路径列表
		mPlayList = mIntent.getStringArrayListExtra("extrax_path_list");
		// 获取索引
		mPlayIndex = mIntent.getIntExtra("extrax_cur_index", 0);
		String list_from = mIntent.getStringExtra("playlistFrom");
		// An empty or missing extra keeps the earlier source, and only from_inbox shows the
		// playlist button.
		if(!TextUtils.isEmpty(list_from)){
			mPlayListFrom = list_from;
		}
		
		if("from_inbox".equals(mPlayListFrom)){
			mPlayerListBtn.setVisibility(View.VISIBLE);
		}else if("from_file_transmit".equals(mPlayListFrom)){
			mPlayerListBtn.setVisibility(View.GONE);
		}else{
			mPlayerListBtn.setVisibility(View.GONE);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When this is the only activity in its task, the main screen is opened first so that
			// Back leads there instead of leaving the app. Every other key goes to the default
			// handling.
			if (isTaskRoot()) {
				Intent mainActivityIntent = new Intent(mContext, MicroTransmitActivity.class);
				startActivity(mainActivityIntent);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_audio_player_back:
			if (isTaskRoot()) {
				Intent mainActivityIntent = new Intent(mContext, MicroTransmitActivity.class);
				startActivity(mainActivityIntent);
			}
			finish();
			break;
		case R.id.iv_audio_player_list:
				Intent inboxIntent = new Intent(mContext,TransmitFileActivity.class);
				inboxIntent.putExtra("musicPlayList", "musicPlayList");
				startActivity(inboxIntent);
				MobclickAgent.onEvent(mContext, "1113");

			break;
		case R.id.btn_media_prev:
			try {
				service.prev();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			MobclickAgent.onEvent(mContext, "1114");
			break;
		case R.id.btn_media_play:
			try {
				// Toggles from the service's own playing state rather than from the button,
				// showing pause after resuming and play after pausing.
				if (!service.isPlaying()) {
					service.resume();
					mPlayBtn.setBackgroundResource(R.drawable.media_pause_selector);
				} else {
					service.pause();
					mPlayBtn.setBackgroundResource(R.drawable.media_play_selector);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_media_next:
			try {
				service.next();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			MobclickAgent.onEvent(mContext, "1115");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***
	 * Service 的回调
	 */

	@Override
	public void onServiceConnected(ComponentName name, IBinder iservice) {
		Log.d("AudioPlayerActivity", "Connected to service " + name);
		service = IAudioPlayerService.Stub.asInterface(iservice);
		try {
			service.registerCallback(mCallBack);
			// With a non-empty list, the service gets the list, index and source and starts
			// playing. With no list, the current path, if any, fills the views.
			if (mPlayList != null && mPlayList.size() > 0) {
				try {
					service.setData(mPlayList, mPlayIndex,mPlayListFrom);
					service.play();
					// Handed over once: coming back to this screen shows what the service plays.
					getIntent().removeExtra("extrax_path_list");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				final String path = service.getCurrent();
				if (path != null) {
					handler.post(new Runnable() {
						public void run() {
							MediaInfoVo albumInfo = ThumbnailUtil.getAudioInfoByPath(mContext, path, mWidth, mHeight);
							// Without album art, a default cover and background are used; with
							// art, the background is that art blurred by JavaBlurProcess with 80f.
							if (albumInfo.getAlbum() == null) {
								albumInfo.setAlbum(BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_content));
								mContentLayout.setBackgroundResource(R.drawable.bg_audio_centent);
							} else {
								JavaBlurProcess processbitmap = new JavaBlurProcess();
								Bitmap result = processbitmap.blur(Bitmap.createBitmap(albumInfo.getAlbum()), 80f);
								mContentLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
							}
							// 封面
							mAlbum.setImageBitmap(albumInfo.getAlbum());
							// 文件名称
							mTitle.setText(albumInfo.getTitle());
							// 音频文件的名字(歌手名-文件名)
							mAudioName.setText(albumInfo.getArtist() + "-"+ albumInfo.getTitle());
						}
					});
				}
			}
		} catch (RemoteException e) {
			Log.wtf("AudioPlayerActivity", "Failed", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Nulling the proxy makes onStop skip the pause and unregister calls.
		service = null;
	}

	/***
	 * SeekBar 更改回调
	 */
	@Override
	public void onProgressChanged(CircularSeekBar circularSeekBar,
			int progress, boolean fromUser) {
	}

	/**
	 * Seeks once, when the finger lifts. onProgressChanged does nothing, so progress set from
	 * onProgressChange never goes back to the service as a seek.
	 */
	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
		try {
			service.seek(seekBar.getProgress());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
	}

	/**
	 * Callbacks from the service. The first two post their view changes to handler, while the last
	 * two change the play button and the service state directly.
	 */
	private final RemoteCallBack mCallBack = new RemoteCallBack.Stub() {

		@Override
		public void onDataSourceChange(final String path, final int index)
				throws RemoteException {
			handler.post(new Runnable() {
				public void run() {
					MediaInfoVo info = ThumbnailUtil.getAudioInfoByPath(mContext, path, mWidth, mHeight);
					if (info.getAlbum() == null) {
						info.setAlbum(BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_content));
						mContentLayout.setBackgroundResource(R.drawable.bg_audio_centent);
					} else {
						JavaBlurProcess processbitmap = new JavaBlurProcess();
						Bitmap result = processbitmap.blur(Bitmap.createBitmap(info.getAlbum()), 80f);
						mContentLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
					}
					mAlbum.setImageBitmap(info.getAlbum());
					mTitle.setText(info.getTitle());
					mAudioName.setText(info.getArtist() + "-"+ info.getTitle());
					// Kept in step with the service, so mPlayIndex reflects the track now shown.
					mPlayIndex = index;
				}

			});
		}

		// 歌曲播放进度变化回调
		@Override
		public void onProgressChange(final int max, final int progress)
				throws RemoteException {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Max is set before progress so the ring is drawn against the new track's
					// length; for example, max 200 with progress 50 fills a quarter.
					mSeekBar.setMax(max);
					mSeekBar.setProgress(progress);
				}

			});

		}

		@Override
		public void onMusicCompletion() throws RemoteException {
			
			// Inbox playlists go on to the next track, and any other source pauses and shows the
			// play icon.
			if("from_inbox".equals(mPlayListFrom)){
				try {
					service.next();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				service.pause();
				mPlayBtn.setBackgroundResource(R.drawable.media_play_selector);
			}
		}

		@Override
		public void onPlayStatusChange(final int type) throws RemoteException {
			// 0 shows the pause icon, as after a resume, and 1 shows the play icon. Any other
			// value leaves the button unchanged.
			if (type == 0) {
				mPlayBtn.setBackgroundResource(R.drawable.media_pause_selector);
			} else if (type == 1) {
				mPlayBtn.setBackgroundResource(R.drawable.media_play_selector);
			}
		}
	};
}
