package com.p2p.microtransmit.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.p2p.microtransmit.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the videos of "extra_play_list" (file paths), starting at "extra_play_index". The media
 * controller has play/pause, seek, and next/previous for the list; when a video ends the next one
 * starts, and after the last the screen closes. The title shows the file name of the video
 * playing.
 */
public class VideoPlayerActivity extends BaseActivity {
	private VideoView mVideoView;
	private TextView mVideoName;
	private ArrayList<String> mPlayList;
	private int mPlayIndex;
	// Where playback stood when the screen was left, so it goes on from there on return.
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mVideoView = (VideoView) findViewById(R.id.v_vidio_player);
		mVideoName = (TextView) findViewById(R.id.tv_video_player_name);
		ImageView back = (ImageView) findViewById(R.id.iv_video_player_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MediaController mediaController = new MediaController(this);
		mediaController.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayIndex + 1 < mPlayList.size()) {
					play(mPlayIndex + 1);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayIndex > 0) {
					play(mPlayIndex - 1);
				}
			}
		});
		mVideoView.setMediaController(mediaController);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mPlayIndex + 1 < mPlayList.size()) {
					play(mPlayIndex + 1);
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void initData() {
		mPlayList = getIntent().getStringArrayListExtra("extra_play_list");
		if (mPlayList == null) {
			mPlayList = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("extra_play_index", 0);
		if (index >= 0 && index < mPlayList.size()) {
			play(index);
		} else {
			finish();
		}
	}

	private void play(int index) {
		mPlayIndex = index;
		String path = mPlayList.get(index);
		mVideoName.setText(new File(path).getName());
		mVideoView.setVideoPath(path);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPosition > 0) {
			mVideoView.seekTo(mPosition);
			mVideoView.start();
		}
	}
}
