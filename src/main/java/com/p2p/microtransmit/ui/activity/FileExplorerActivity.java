/*
 * Shows a swipeable viewer over a list of files passed in the launching intent, with one page per
 * file and separate layouts for pictures, video, audio, contacts and apps. A single VideoView is
 * shared by all pages and is moved into the frame of whichever video or audio page is playing. A
 * Timer posts ticks to mHandler to advance the current audio seek bar. Page-change callbacks stop
 * playback and detach the player, and once scrolling settles they click the play button of a video
 * or audio page. Playback first stops the bound audio service through a static binder, and
 * contacts imported from the pages are returned in the activity result on back.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.devadvance.circularseekbar.CircularSeekBar.OnCircularSeekBarChangeListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.service.IAudioPlayerService;
import com.p2p.microtransmit.ui.bitmapprocess.JavaBlurProcess;
import com.p2p.microtransmit.utils.FileUtil;
import com.p2p.microtransmit.utils.log.Log;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoView;

/**
 * Acts as its own ServiceConnection for the audio player service and as the click listener for the
 * back view.
 */
public class FileExplorerActivity extends BaseActivity implements ServiceConnection, OnClickListener {
	private ViewPager mViewPage;
	/**
	 * Holds only the incoming files of types 1 to 5, in their original order, and the page index
	 * equals the list index.
	 */
	private ArrayList<FileInfoVo> mExplorerList;
	private int mWidth;
	private int mHeight;
	private Gson gson;

	private DisplayImageOptions pictureOptions;

	private Context mContext;
	private ImageLoader imageLoader;
	private ExplorerAdapter mExplorerAdapter;
	private LayoutInflater mInflater;
	/**
	 * One instance serves the whole activity. A view can have only one parent, so clearVideoView
	 * must detach it before it is added to another page's frame.
	 */
	private VideoView mVideoView;
	/**
	 * Seek bar of the audio page that owns the player, or null when no audio is loaded. Play
	 * handlers also treat null as the signal to attach the player and set a new path.
	 */
	private CircularSeekBar mCurSeekBar;
	/**
	 * Play control of the page that owns the player; it is shown again on pause or on completion.
	 */
	private View mCurrentPlayBtn;
	private View mCurrentThumbnail;

	/**
	 * Ids of contacts imported during this session, kept as strings and returned under
	 * "fileExplorerFilelist".
	 */
	private final ArrayList<String> mImportedContactIds = new ArrayList<String>();

	/**
	 * Index of the selected page in mExplorerList. It also works as a view id, because
	 * instantiateItem sets each page view's id to its position.
	 */
	private int mPicturePosition = 0;
	private Timer mSeekTimer;
	private boolean mServiceBound;
	/**
	 * Static, so it is shared by every instance of this activity and survives the instance that
	 * bound it until onDestroy or a disconnect clears it.
	 */
	private static IAudioPlayerService service = null;

	@Override
	public void onClick(View v) {
		// Returns the imported contact ids with result code 2, the same result the back key
		// produces.
		if (v.getId() == R.id.iv_explorer_back) {
			Intent mIntent = new Intent();
			mIntent.putStringArrayListExtra("fileExplorerFilelist", mImportedContactIds);
			setResult(2, mIntent);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file_explorer);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWidth = metric.widthPixels;
		mHeight = metric.heightPixels;

		mContext = this;
		mInflater = getLayoutInflater();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// initView has to run first, because initData fills the list and notifies the adapter that
		// initView creates.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void initView() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		// Shows a default picture when the uri is empty or loading fails, caches in memory and on
		// disk, and applies EXIF rotation. RGB_565 uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		pictureOptions = new DisplayImageOptions.Builder().
				showImageForEmptyUri(R.drawable.default_picture)
				.showImageOnFail(R.drawable.default_picture)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Config.RGB_565)
				.build();

		gson = new Gson();

		mViewPage = (ViewPager) findViewById(R.id.vp_explorer);
		mExplorerAdapter = new ExplorerAdapter();
		mExplorerList = new ArrayList<FileInfoVo>();
		mViewPage.setAdapter(mExplorerAdapter);
		// Keeps two pages on each side alive, so up to five page views can exist at once;
		// clearVideoView walks all of them.
		mViewPage.setOffscreenPageLimit(2);
		mViewPage.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stops and detaches the player, then resets the seek bar to 0 and drops it. The
				// next audio play press on any page therefore loads its own file.
				mVideoView.stopPlayback();
				clearVideoView();
				mPicturePosition = position;
				cancelSeekTimer();
				if (mCurSeekBar != null) {
					mCurSeekBar.setProgress(0);
					mCurSeekBar = null;
				}
				MobclickAgent.onEvent(mContext, "1105");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// An offset of 0 pixels means the pages are aligned. The message posted here
				// triggers autoplay 500 ms later.
				if (positionOffsetPixels == 0) {
					mHandler.sendEmptyMessageDelayed(2, 500);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		mVideoView = new VideoView(mContext);
		mVideoView.setBackgroundColor(0);
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Only audio playback has a current seek bar. Its max becomes the duration
						// in ms, and any earlier timer is cancelled so exactly one ticks every
						// 1000 ms, starting at once.
						if (mCurSeekBar != null) {
							mCurSeekBar.setMax(mp.getDuration());
							cancelSeekTimer();
							mSeekTimer = new Timer();
							mSeekTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									// The task runs on the timer thread, so the seek bar update is
									// handed to mHandler, which runs on the main thread that
									// created it.
									mHandler.sendEmptyMessage(1);
								}
							}, 0, 1000);
						}
					}
				});

		mVideoView.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Shows the play control again and clears the seek bar fill so the page
						// looks stopped.
						mCurrentPlayBtn.setVisibility(View.VISIBLE);
						if (mCurSeekBar != null) {
							mCurSeekBar.setCircleFillColor(0);
						}
					}
				});

		mVideoView.setOnErrorListener(new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Toast.makeText(mContext, R.string.file_error, Toast.LENGTH_LONG).show();
						// Returning true marks the error as handled, so MediaPlayer does not also
						// call the completion listener.
						return true;
					}
				});
		mVideoView.setOnTouchListener(mTouchListener);
	}

	@Override
	protected void onDestroy() {
		// Cancels the seek timer, and unbinds and clears the static binder only if this instance
		// made the bind in onStart.
		cancelSeekTimer();
		if (mServiceBound) {
			unbindService(this);
			service = null;
		}
		super.onDestroy();
	}

	/**
	 * Can be called repeatedly; after the first call the field is null and the method does
	 * nothing.
	 */
	private void cancelSeekTimer() {
		if (mSeekTimer != null) {
			mSeekTimer.cancel();
			mSeekTimer = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Reads the file list and the index of the file to open first, which counts positions
			// in this unfiltered list.
			List<FileInfoVo> filelist = (List<FileInfoVo>) bundle.get("filelist");
			int currentPostion = bundle.getInt("currentItem");
			if (filelist != null) {
				for (int i = 0; i < filelist.size(); i++) {
					FileInfoVo fileInfoVo = filelist.get(i);
					// Entries of other types are dropped, so the start index is remapped to the
					// filtered list. Example: incoming types [1, 7, 2] with currentItem 2 give two
					// pages, and mPicturePosition becomes 1. If currentItem points at a dropped
					// entry, the position stays 0.
					if (fileInfoVo.getFileType() == 4
							|| fileInfoVo.getFileType() == 3
							|| fileInfoVo.getFileType() == 5
							|| fileInfoVo.getFileType() == 1
							|| fileInfoVo.getFileType() == 2) {
						mExplorerList.add(fileInfoVo);
						if (i == currentPostion) {
							mPicturePosition = mExplorerList.size() - 1;
						}
					}
				}
				mExplorerAdapter.notifyDataSetChanged();
			}
			// Runs even when the list is null, and then selects page 0.
			mViewPage.setCurrentItem(mPicturePosition);
		}
	}

	class ExplorerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mExplorerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View itemView = mInflater.inflate(R.layout.file_explorer_item, null);
			// mHandler later finds this page with mViewPage.findViewById(position).
			itemView.setId(position);
			FrameLayout videoLayout = (FrameLayout) itemView.findViewById(R.id.lay_explorer_video);
			FrameLayout audioLayout = (FrameLayout) itemView.findViewById(R.id.lay_explorer_audio);
			PhotoView photoView = (PhotoView) itemView.findViewById(R.id.iv_image_item);
			LinearLayout contactView = (LinearLayout) itemView.findViewById(R.id.ll_contact_item);
			LinearLayout appView = (LinearLayout) itemView.findViewById(R.id.ll_app_item);

			final FileInfoVo fileInfoVo = mExplorerList.get(position);
			if (fileInfoVo.getFileType() == 2) {// 视频
				videoLayout.setVisibility(View.VISIBLE);
				final View videoPalyLayout = videoLayout.findViewById(R.id.lay_explorer_video_play);
				final FrameLayout videoPlayFrame = (FrameLayout) videoLayout.findViewById(R.id.lay_explorer_video_frame);
				final Button videoPlayBtn = (Button) videoLayout.findViewById(R.id.btn_explorer_video_play);
				final ImageView iv_video_thumbnail = (ImageView) videoLayout.findViewById(R.id.iv_video_thumbnail);

				String bitmappath = fileInfoVo.getThumbpath();
				// Loads the video thumbnail from its file path, or hides the thumbnail when there
				// is none.
				if (!TextUtils.isEmpty(bitmappath)) {
					imageLoader.displayImage("file://" + bitmappath, iv_video_thumbnail);
				} else {
					iv_video_thumbnail.setVisibility(View.GONE);
				}

				videoPlayBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						videoPlayBtn.setVisibility(View.VISIBLE);
						// isFirstPlayVideo is false only after a tap pauses playback, so a later
						// press resumes without re-attaching. clearVideoView sets it back to true
						// on page change.
						if (isFirstPlayVideo) {
							mCurrentPlayBtn = videoPalyLayout;
							mCurrentThumbnail = iv_video_thumbnail;
							try {
								// addView throws if the player still has a parent, for example
								// after an autoplay click followed by a manual one. The exception
								// is printed and the existing attachment stays.
								videoPlayFrame.addView(mVideoView);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mVideoView.setVideoPath(fileInfoVo.getFilePath());
						}
						startPlay();
						videoPalyLayout.setVisibility(View.GONE);
						MobclickAgent.onEvent(mContext, "1109");
					}
				});
			} else if (fileInfoVo.getFileType() == 3) {// 音频
				audioLayout.setVisibility(View.VISIBLE);
				final FrameLayout audioPlayFrame = (FrameLayout) audioLayout.findViewById(R.id.lay_explorer_aideo_frame);
				final Button audioPlayBtn = (Button) audioLayout.findViewById(R.id.btn_explorer_audio_play);
				final ImageView audioAlbum = (CircleImageView)audioLayout.findViewById(R.id.iv_explorer_audio_album);
				TextView audioName = (TextView) audioLayout.findViewById(R.id.tv_explorer_audio_name);
				audioName.setText(fileInfoVo.getFileName());

				final CircularSeekBar circularSeekBar = (CircularSeekBar)audioLayout.findViewById(R.id.cs_explorer_audio_seekbar);
				circularSeekBar.setOnSeekBarChangeListener(new OnCircularSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(CircularSeekBar seekBar) {
						// Dropping the thumb on a page with no audio loaded attaches the player
						// here and loads this file. It then seeks to the thumb position and starts
						// playback if it is not already playing.
						if (mCurSeekBar == null) {
							mCurSeekBar = circularSeekBar;
							mCurrentPlayBtn = audioPlayBtn;
							try {
								audioPlayFrame.addView(mVideoView);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mVideoView.setVideoPath(fileInfoVo.getFilePath());
						}
						audioPlayBtn.setVisibility(View.GONE);
						if (mCurSeekBar != null) {
							mCurSeekBar.setCircleFillColor(0);
						}
						// Progress is in milliseconds, because onPrepared sets max to the duration
						// and the timer sets progress from getCurrentPosition.
						mVideoView.seekTo(seekBar.getProgress());
						if (!mVideoView.isPlaying()) {
							startPlay();
						}
					}

					@Override
					public void onStartTrackingTouch(CircularSeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
					}

				});
				String thumbpath =fileInfoVo.getThumbpath();
				// Uses a blurred copy of the thumbnail as the page background, blur strength 80f.
				// The default drawable is used when there is no path or the file cannot be
				// decoded.
				if(TextUtils.isEmpty(thumbpath)){

					audioLayout.setBackgroundResource(R.drawable.bg_audio_centent);
				}else{
					Bitmap thumBitmap = BitmapFactory.decodeFile(thumbpath);
					if(thumBitmap!=null){

						JavaBlurProcess mJavaBlurProcess = new JavaBlurProcess();
				        Bitmap blurBitmap =  mJavaBlurProcess.blur(Bitmap.createBitmap(thumBitmap), 80f);
				        audioLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
					}else{
						audioLayout.setBackgroundResource(R.drawable.bg_audio_centent);
					}
				}
		        imageLoader.displayImage("file://" + thumbpath, audioAlbum);

				audioAlbum.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the album art pauses playback, shows the play button and gives
						// the seek bar a translucent dark fill.
						audioPlayBtn.setVisibility(View.VISIBLE);
						if (mCurSeekBar != null) {
							mCurSeekBar.setCircleFillColor(0x46000000);
						}
						if (mVideoView.isPlaying()) {
							mVideoView.pause();
							MobclickAgent.onEvent(mContext, "1106");
						}
					}
				});
				
				audioPlayBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same attach-and-load step as the seek bar handler, run only while no
						// audio page owns the player.
						if (mCurSeekBar == null) {
							mCurSeekBar = circularSeekBar;
							mCurrentPlayBtn = v;
							try {
								audioPlayFrame.addView(mVideoView);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mVideoView.setVideoPath(fileInfoVo.getFilePath());
						}
						v.setVisibility(View.GONE);
						if (mCurSeekBar != null) {
							mCurSeekBar.setCircleFillColor(0);
						}
						startPlay();
						MobclickAgent.onEvent(mContext, "1107");
					}
				});
			} else if (fileInfoVo.getFileType() == 1) {// 图片
				photoView.setVisibility(View.VISIBLE);
				// PhotoView lets the user zoom the picture, and pictureOptions supplies the
				// fallback image.
				imageLoader.displayImage("file://" + fileInfoVo.getFilePath(), photoView, pictureOptions, null, null);
			} else if (fileInfoVo.getFileType() == 5) {
				contactView.setVisibility(View.VISIBLE);

				TextView tv_contact_name = (TextView) itemView.findViewById(R.id.tv_contact_name);
				TextView tv_contact_phonenum = (TextView) itemView.findViewById(R.id.tv_contact_phonenum);
				Button btn_contact_call = (Button) itemView.findViewById(R.id.btn_contact_call);
				final Button btn_contact_import = (Button) itemView.findViewById(R.id.btn_contact_import);

				try {
					// The contact is stored as JSON in the file name. Any failure in parsing or
					// binding is printed, and the contact layout stays visible with empty fields.
					final ContactVo contact = gson.fromJson(fileInfoVo.getFileName(), ContactVo.class);
					final String phoneNum = contact.getPhoneNumber();
					tv_contact_name.setText(contact.getDisplayName());
					tv_contact_phonenum.setText(phoneNum);
					btn_contact_call.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// ACTION_CALL dials at once instead of opening the dialer, which
							// Android allows only with the call-phone permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
							startActivity(intent);
							MobclickAgent.onEvent(mContext, "1110");
						}
					});
					// Status 2 marks an imported contact. The button gets the pressed style, and
					// canClick is cleared so the import cannot run twice.
					if (fileInfoVo.getContactImportStatus().intValue() == 2) {
						btn_contact_import.setBackgroundResource(R.drawable.filebrowers_button_press);
						btn_contact_import.setText(R.string.trans_operator_imported);
						btn_contact_import.setTextColor(getResources().getColor(R.color.filebrowers_btn_nc_text_color));
						fileInfoVo.setCanClick(false);
					} else {
						btn_contact_import.setBackgroundResource(R.drawable.filebrowers_btn_selector);
						btn_contact_import.setText(R.string.trans_operator_import);
						btn_contact_import.setTextColor(getResources().getColor(R.color.filebrowers_btn_text_color));
					}
					btn_contact_import.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// On success, the import and read statuses are set to 2 and saved
							// through DBService, and the button switches to the imported style.
							// The id is then added once, because canClick is cleared. On failure a
							// toast is shown, and the analytics event is logged in both cases.
							if (fileInfoVo.isCanClick()) {
								contact.setId(fileInfoVo.getId());
								contact.setFileType(5);
								if (FileUtil.transFileInfoOperators(contact, mContext)) {
									fileInfoVo.setContactImportStatus(2);
									fileInfoVo.setReadStatus(2);
									DBService.getInstance(mContext).updateFile(fileInfoVo);
									btn_contact_import.setBackgroundResource(R.drawable.filebrowers_button_press);
									btn_contact_import.setTextColor(getResources().getColor(R.color.filebrowers_btn_nc_text_color));
									btn_contact_import.setText(R.string.trans_operator_imported);
									fileInfoVo.setCanClick(false);
									mImportedContactIds.add(fileInfoVo.getId() + "");
								} else {
									Toast.makeText(mContext, R.string.contact_import_fail, Toast.LENGTH_SHORT).show();
								}
							}
							MobclickAgent.onEvent(mContext, "1111");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fileInfoVo.getFileType() == 4) {
				appView.setVisibility(View.VISIBLE);

				ImageView iv_app_icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
				TextView tv_app_name = (TextView) itemView.findViewById(R.id.tv_app_name);
				Button btn_app_install = (Button) itemView.findViewById(R.id.btn_app_install);

				// The icon is read from the package file, with a default when that yields null.
				Drawable iconDrawable = FileUtil.getApkFileIcon(mContext, fileInfoVo.getFilePath());
				if (iconDrawable != null) {
					iv_app_icon.setImageDrawable(iconDrawable);
				} else {
					iv_app_icon.setImageResource(R.drawable.default_app);
				}
				tv_app_name.setText(fileInfoVo.getFileName());

				// An installed package gets the pressed-style button with no click listener.
				// Otherwise a click opens the file through FileUtil with type 4.
				if (FileUtil.checkApkInstall(fileInfoVo.getFilePath(), mContext)) {
					btn_app_install.setText(R.string.trans_operator_installed);
					btn_app_install.setBackgroundResource(R.drawable.filebrowers_button_press);
					btn_app_install.setTextColor(getResources().getColor(R.color.filebrowers_btn_nc_text_color));
				} else {
					btn_app_install.setText(R.string.trans_operator_install);
					btn_app_install.setBackgroundResource(R.drawable.filebrowers_btn_selector);
					btn_app_install.setTextColor(getResources().getColor(R.color.filebrowers_btn_text_color));
					btn_app_install.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							FileUtil.openFile(mContext, fileInfoVo.getFilePath(), fileInfoVo.getFileType());
							MobclickAgent.onEvent(mContext, "1112");
						}
					});
				}
			}
			// -1 for both width and height is MATCH_PARENT.
			container.addView(itemView, -1, -1);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back view. All other keys get the default
		// handling.
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putStringArrayListExtra("fileExplorerFilelist", mImportedContactIds);
			setResult(2, mIntent);
			this.finish();
			bool = true;

		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Pixels a touch may move on either axis and still count as a tap.
	 */
	private final int threshold = 20;
	private int startX;
	private int startY;
	private float mLastMotionX, mLastMotionY;
	private boolean isClick = true;
	private boolean isFirstPlayVideo = true;

	/**
	 * 视频区域的触摸处理，点击时暂停播放
	 */
	private final OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;

			case MotionEvent.ACTION_UP:
				// Example: down at (100,100) and up at (115,125) gives dy 25, which is over 20, so
				// the gesture is not treated as a tap.
				if (Math.abs(x - startX) > threshold || Math.abs(y - startY) > threshold) {
					isClick = false;
				}
				mLastMotionX = 0f;
				mLastMotionY = 0f;
				startX = 0;
				// A tap during playback pauses it. isFirstPlayVideo is cleared so the next play
				// press resumes this file instead of re-attaching the player.
				if (isClick && mVideoView.isPlaying()) {
					mVideoView.pause();
					isFirstPlayVideo = false;
					mCurrentPlayBtn.setVisibility(View.VISIBLE);
					if (mCurrentThumbnail != null) {
						mCurrentThumbnail.setVisibility(View.GONE);
					}
					MobclickAgent.onEvent(mContext, "1108");
				}
				// Reset for the next gesture, because a drag sets the flag to false.
				isClick = true;
				break;

			case MotionEvent.ACTION_MOVE:
				float distanceX = x - mLastMotionX;
				Math.abs(distanceX);
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			}
			// The listener consumes every event, so the VideoView's own touch handling never runs.
			return true;
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent every 1000 ms by the seek timer while an audio seek bar is current.
			case 1:
				if (mCurSeekBar != null) {
					mCurSeekBar.setProgress(mVideoView.getCurrentPosition());
				}
				break;
			case 2:
				// Autoplay after scrolling settles. A video page allows sensor rotation and clicks
				// its play button, an audio page clicks play and locks portrait, and other pages
				// only lock portrait.
				FileInfoVo fileInfoVo = mExplorerList.get(mPicturePosition);
				View currentView = mViewPage.findViewById(mPicturePosition);
				if (fileInfoVo.getFileType() == 2) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					Button videoButton = (Button) currentView.findViewById(R.id.btn_explorer_video_play);
					videoButton.performClick();
				} else if (fileInfoVo.getFileType() == 3) {
					Button audioButton = (Button) currentView.findViewById(R.id.btn_explorer_audio_play);
					audioButton.performClick();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			}
		}
	};

	/**
	 * Hides the owning page's play control, clears the seek bar fill and restores the thumbnail.
	 * It then empties the video and audio frames of every live page, which detaches the player
	 * wherever it sits.
	 */
	private void clearVideoView() {
		if (mCurrentPlayBtn != null) {
			mCurrentPlayBtn.setVisibility(View.GONE);
			if (mCurSeekBar != null) {
				mCurSeekBar.setCircleFillColor(0);
			}
			if (mCurrentThumbnail != null) {
				mCurrentThumbnail.setVisibility(View.VISIBLE);
			}
		}
		int pageCount = mViewPage.getChildCount();
		for (int i = 0; i < pageCount; i++) {
			View page = mViewPage.getChildAt(i);
			View videoFrame = page.findViewById(R.id.lay_explorer_video_frame);
			if (videoFrame != null) {
				((FrameLayout) videoFrame).removeAllViews();
			}
			View audioFrame = page.findViewById(R.id.lay_explorer_aideo_frame);
			if (audioFrame != null) {
				((FrameLayout) audioFrame).removeAllViews();
			}
		}
		// Lets the next video play press attach the player and set the path again.
		isFirstPlayVideo = true;
	}

	private void startPlay() {
		try {
			// Stops the background audio service before local playback, so two sources do not play
			// at once. A RemoteException from the binder is printed, and playback still starts.
			if (service != null && service.isPlaying()) {
				service.stop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mVideoView.start();
	}

	/**
	 * service is static and shared by all instances of this activity, so a bind is only requested
	 * while it is still null. The instance that binds unbinds at destroy and clears it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (service == null) {
			mServiceBound = super.bindService(new Intent(this, AudioPlayerService.class), this, BIND_AUTO_CREATE);
			if (mServiceBound) {
				Log.d("FileExplorerActivity", " done");
			} else {
				Log.e("FileExplorerActivity", " failed");
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder in the service interface and stores it statically for startPlay.
		FileExplorerActivity.service = IAudioPlayerService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared on disconnect, so startPlay skips the service until it is bound again.
		FileExplorerActivity.service = null;
	}
}
