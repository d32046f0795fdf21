/*
 * Shows received files and contacts in a list, tracks their transfer progress, and prepares media
 * thumbnails once a file finishes. Transfer code calls refreshFileInfo and refreshFileStatus with
 * a file index, and the matching entry is updated. When an entry's position reaches its size, a
 * ThreadPoolRunnable is queued on the small pool. That worker stores image or video ids and
 * thumbnail paths through MediaDBUtil and the history table, then for images and videos posts to
 * H, which refreshes the list on the adapter's thread. getView draws each row from the shared
 * entries, choosing icon, labels, progress bar width and button by file type and progress.
 */
package com.p2p.microtransmit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.database.HistoryDB;
import com.p2p.database.MediaDBUtil;
import com.p2p.database.SQLiteDBUtil;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.p2p.microtransmit.vo.contact.ContactVo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ReceiverListAdapter extends BaseAdapter {
	/**
	 * At most four workers run. Once four are busy and three tasks wait, DiscardOldestPolicy drops
	 * the oldest waiting task to admit the new one. Idle workers end after three
	 * seconds.
	 */
	ThreadPoolExecutor threadpool = new ThreadPoolExecutor(2, 4, 3,
			TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Shared by all adapters, it adds a rising count to each thumbnail name.
	 */
	private static final AtomicInteger thumbSeq = new AtomicInteger();

	/**
	 * Built with the default constructor, this Handler is bound to the looper of the thread that
	 * creates the adapter, so workers can ask for a list refresh without touching views
	 * themselves.
	 */
	android.os.Handler H = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			ReceiverListAdapter.this.notifyDataSetChanged();
		};
	};

	/**
	 * Runs once per finished file on the pool. It reads and writes the entry's thumbpath and
	 * addToPool flag; clearing addToPool on a failure lets a later refreshFileInfo call queue the
	 * file again.
	 */
	class ThreadPoolRunnable implements Runnable {
		private TransFileInfoVo fi;

		ThreadPoolRunnable(TransFileInfoVo fi) {
			this.fi = fi;
		}

		@Override
		public void run() {

			if (fi.getFileType() == 0) {// image
				File imgfile = new File(fi.getFilePath());
				if (imgfile.exists()) {
					BitmapFactory.Options mOps = new BitmapFactory.Options();
					mOps.inJustDecodeBounds = false;

					// Images are decoded in full first, to learn the width and height and to
					// confirm the file decodes; an OutOfMemoryError leaves bm null, which ends the
					// work with addToPool cleared.
					Bitmap bm = null;
					try {
						bm = BitmapFactory
								.decodeFile(fi.getFilePath(), mOps);
					} catch (OutOfMemoryError e) {
					}
					if (bm != null) {
						
						// 从表TABLE_MEDIA_IMAGE_PATH中获取图片id 
						int imageid = MediaDBUtil.queryMediaImagePathTable(
								mContext, fi.getFilePath());
						// An id of 0 means no row exists yet, so one is inserted; if the insert
						// also gives 0, no thumbnail is made.
						if (imageid == 0) {
							// 插入表TABLE_MEDIA_IMAGE_PATH
							imageid = MediaDBUtil.insertMediaImageTable(
									mContext, fi);// 表TABLE_MEDIA_IMAGE_PATH
						}
						if (imageid != 0) {
							
							// 获取表TABLE_MEDIA_THUMBNAIL中缩略图
							String thumbpath = MediaDBUtil
									.queryMediaThumbTableByImageid(mContext,
											imageid);
							File ff = null;
							try {
								ff = new File(thumbpath);
							} catch (Exception e) {
							}
							// A thumbnail is built when none is recorded or the recorded file is
							// gone; otherwise the stored path is reused and only copied into the
							// entry and the history table.
							if (TextUtils.isEmpty(thumbpath) || ff == null || ff.exists() == false) {
								// 生成缩略图
								int w = bm.getWidth();
								int h = bm.getHeight();

								int bm_w = 220;
								// Height keeps the aspect ratio at a fixed width of 220: a 4000 by
								// 3000 photo gives 3000/4000 * 220 = 165.
								int bm_h = (int)(((float)h / (float)w) * bm_w);
								com.p2p.microtransmit.utils.Log.e("bitmapThumb", " bm_h = " +bm_h);
								
								// 压缩照片
								bm = Util.getImageThumbnail(fi.getFilePath(), bm_w, bm_h);
								// The current time in milliseconds and a running count form the
								// thumbnail name, so two saves in the same millisecond pass different names.
								fi.setThumbpath(Util
										.saveBitmaptoThumbnail(
												bm,
												String.valueOf(System
														.currentTimeMillis()) + "_" + thumbSeq.incrementAndGet()));

								// An empty path means saving failed, so no database rows are
								// written.
								if (!TextUtils.isEmpty(fi.getThumbpath())) {
									// 插入表TABLE_MEDIA_THUMBNAIL中缩略图
									MediaDBUtil.insertMediaThumbnailTable(
											mContext, imageid + "",
											fi.getThumbpath());
									SQLiteDBUtil
									.updateReceiveThumbPathHistoryTable(
											historydb, fi.getFileName(),
											fi.getThumbpath());
									//由 H 发消息
								} else {
									fi.setAddToPool(false);
								}
							} else {
								fi.setThumbpath(thumbpath);
								SQLiteDBUtil.updateReceiveThumbPathHistoryTable(
										historydb, fi.getFileName(),
										fi.getThumbpath());
								
							}
						} else {
							fi.setAddToPool(false);
						}
					} else {
						fi.setAddToPool(false);
					}
				}
				// The refresh is posted only while addToPool is still true, so failed images do
				// not trigger a redraw.
				if (fi.isAddToPool() == true) {
					H.sendEmptyMessage(0);
				}
				
			} else if (fi.getFileType() == 1) {// music
				com.p2p.microtransmit.utils.Log.e("typemusic", "-------FILE_TYPE_MUSIC-----------");
				// Music only gets an audio row; no thumbnail is made and no refresh is posted.
				File musicfile = new File(fi.getFilePath());
				if (musicfile.exists()) {
					
					// 插入表TABLE_MEDIA_AUDIO_PATH
					MediaDBUtil.insertMediaAudioTable(mContext,
							fi);
				}
			} else if (fi.getFileType() == 2) {// video
				File videofile = new File(fi.getFilePath());

				if (videofile.exists()) {
					
					// 从表TABLE_MEDIA_VIDEO_PATH中获取视频id 
					int videoid = MediaDBUtil.queryMediaVideoPathTable(
							mContext, fi);
					if (videoid == 0) {
						// 插入表TABLE_MEDIA_VIDEO_PATH
						videoid = MediaDBUtil.insertMediaVideoTable(
								mContext, fi);
					}

					if (videoid != 0) {
						// 获取表TABLE_MEDIA_VIDEO_THUMBNAIL中缩略图
						String videothumbpath = MediaDBUtil
								.queryMediaVideoThumbTableByVideoid(mContext,
										videoid);
						File ff = null;
						try {
							ff = new File(videothumbpath);
						} catch (Exception e) {
						}
						
						// Video thumbnails are requested at 220 by 220; a null bitmap clears
						// addToPool so the file can be queued again.
						if (TextUtils.isEmpty(videothumbpath) || ff == null || ff.exists() == false) {
							// 生成缩略图
							Bitmap bm = Util
									.getVideoThumbnail(fi.getFilePath(),
											220, 220);
							if (bm != null) {
								fi.setThumbpath(Util
										.saveBitmaptoThumbnail(
												bm,
												String.valueOf(System
														.currentTimeMillis()) + "_" + thumbSeq.incrementAndGet()));

								// 插入表TABLE_MEDIA_VIDEO_THUMBNAIL中缩略图
								MediaDBUtil.insertVideoThumbnailTable(
										mContext, videoid + "",
										fi.getThumbpath());
								SQLiteDBUtil
								.updateReceiveThumbPathHistoryTable(
										historydb, fi.getFileName(),
										fi.getThumbpath());
							} else {
								fi.setAddToPool(false);
							}
						} else {
							fi.setThumbpath(videothumbpath);
							SQLiteDBUtil.updateReceiveThumbPathHistoryTable(
									historydb, fi.getFileName(),
									fi.getThumbpath());
						}

					}
				}
				// When videoid is 0 nothing is written and addToPool stays true, so the refresh is
				// still posted.
				if (fi.isAddToPool() == true) {
					H.sendEmptyMessage(0);
				}
			}
		}
	}

	private Context mContext;
	private List<TransFileInfoVo> mTransmissionFileList;
	/**
	 * History database handle passed in by the caller; workers write thumbnail paths into it by
	 * file name.
	 */
	private HistoryDB historydb;

	private ImageLoader imageLoader;
	/**
	 * Screen width in pixels, read once, sets the full width of the progress bar.
	 */
	private int screenWidth;
	DisplayImageOptions options;
	
	public ReceiverListAdapter(Context context,
			List<TransFileInfoVo> fileList, HistoryDB hdb) {

		this.mContext = context;
		
		DisplayMetrics dm =mContext.getResources().getDisplayMetrics(); 
		screenWidth = dm.widthPixels; 
		
		this.mTransmissionFileList = fileList;
		this.historydb = hdb;
		// Lets the core workers end as well after three idle seconds, so the pool holds no threads
		// between transfers.
		threadpool.allowCoreThreadTimeOut(true);

		// Every loader request uses these options: the generic file icon while loading, for an
		// empty URI and on failure, with memory and disk caching and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.share_file_generic)
				.showImageForEmptyUri(R.drawable.share_file_generic)
				.showImageOnFail(R.drawable.share_file_generic)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}
	
	@Override
	public int getCount() {
		return mTransmissionFileList.size();
	}

	@Override
	public TransFileInfoVo getItem(int i) {
		return mTransmissionFileList.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Updates the first non-contact entry whose index equals fileindex. When its position equals
	 * its size and it is not yet queued, the entry is marked and a worker is queued, so repeated
	 * calls at 100 percent queue it once. The list is redrawn even when no entry matches.
	 */
	public void refreshFileInfo(int fileindex, int pos, int fileSize) {

		for (TransFileInfoVo tf : mTransmissionFileList) {
			if (tf.getFileType() == 4)// contact
				continue;

			if (tf.getFileIndex() == fileindex) {
				tf.setFilepos(pos);
				if (tf.getFilepos() == tf.getFileSize()) {// 完成后添加到线程池
					if (tf.isAddToPool() == false) {
						tf.setAddToPool(true);
						threadpool.execute(new ThreadPoolRunnable(tf));
					}
				}
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Sets the transfer status on the first non-contact entry with that index and redraws the
	 * list.
	 */
	public void refreshFileStatus(int fileindex, int state) {
		for (TransFileInfoVo tf : mTransmissionFileList) {
			if (tf.getFileType() == 4)// contact
				continue;

			if (tf.getFileIndex() == fileindex) {
				tf.setTransStatus(state);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Resets every index to -1, so later refresh calls match an entry only when -1 itself is
	 * passed.
	 */
	public void setAllFileIndex() {
		for (TransFileInfoVo tf : mTransmissionFileList) {
			tf.setFileIndex(-1);
		}
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View receiverItemView, ViewGroup viewGroup) {

		ViewHolder holder = null;
		if (receiverItemView == null) {
			holder = new ViewHolder();
			receiverItemView = LayoutInflater.from(mContext).inflate(
					R.layout.share_transfer_recv_item_content, null);
			holder.iconIv = (ImageView) receiverItemView
					.findViewById(R.id.file_icon_iv);
			holder.nameTv = (TextView) receiverItemView
					.findViewById(R.id.file_name_tv);
			holder.descOneTv = (TextView) receiverItemView
					.findViewById(R.id.file_des_one_tv);
			holder.descTwoTv = (TextView) receiverItemView
					.findViewById(R.id.file_des_two_tv);
			holder.percentTv = (TextView) receiverItemView
					.findViewById(R.id.file_des_three_tv);
			holder.operatorBtn = (Button) receiverItemView
					.findViewById(R.id.file_operation_btn);

			holder.progressTv = (TextView) receiverItemView
					.findViewById(R.id.progress_tv);
			holder.mediaIv = (ImageView) receiverItemView
					.findViewById(R.id.media_tag_iv);

			receiverItemView.setTag(holder);
		} else {
			holder = (ViewHolder) receiverItemView.getTag();
		}//end if

		final TransFileInfoVo fileInfo = getItem(i);
		// A recycled row may still have a pending load for its previous item; cancelling it keeps
		// that image from landing in this row.
		imageLoader.cancelDisplayTask(holder.iconIv);

		// Listeners are set on every bind because rows are recycled; each captures the entry for
		// this position. A click runs the type-specific action only while canClick is true, then
		// marks an inbox entry with a nonzero id as read once, in the database and in memory.
		holder.operatorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileInfo.isCanClick()) {
					AndroidUtils.getInstance(mContext).transFileInfoOperators(
							fileInfo);
					if (fileInfo.getFileType() == 4) {
						ReceiverListAdapter.this.notifyDataSetChanged();
					}

					if (fileInfo.getId() != 0) {
						if (fileInfo.getIsRead() == 0) {
							SQLiteDBUtil.updateInboxFileReadState(mContext,
									fileInfo.getId());
							fileInfo.setIsRead(1);
						}
					}
				}
			}
		});

		// The play overlay runs the same action without the canClick check.
		holder.mediaIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidUtils.getInstance(mContext).transFileInfoOperators(
						fileInfo);
				if (fileInfo.getId() != 0) {
					if (fileInfo.getIsRead() == 0) {
						SQLiteDBUtil.updateInboxFileReadState(mContext,
								fileInfo.getId());
						fileInfo.setIsRead(1);
					}
				}
			}
		});

		// 设置播放图标隐藏
		holder.mediaIv.setVisibility(View.GONE);

		Bitmap bm = null;

		switch (fileInfo.getFileType()) {
		case 4:// contact

			// Type 4 entries are ContactVo objects, so the cast relies on that pairing.
			ContactVo contact = (ContactVo) fileInfo;

			bm = getDefaultIconBitmap(R.drawable.share_file_contact);
			if (null != bm) {
				holder.iconIv.setImageBitmap(bm);
			} else {
				holder.iconIv.setImageResource(R.drawable.share_file_contact);
			}

			holder.nameTv.setText(contact.getDisplayName());

			holder.descOneTv.setText(contact.getPhoneNumber());

			holder.descTwoTv.setVisibility(View.GONE);
			holder.percentTv.setVisibility(View.GONE);
			holder.operatorBtn.setVisibility(View.VISIBLE);

			if (contact.getFilepos() == 0) {// 0 没接受

				holder.operatorBtn.setText(R.string.share_transfer_receive);
				holder.operatorBtn
						.setBackgroundResource(R.drawable.share_transfer_info_item_bg);

			} else {// 已接受

				holder.operatorBtn.setText(R.string.share_transfer_received);
				holder.operatorBtn
						.setBackgroundResource(R.drawable.share_transfer_accepted_bg);
			}

			holder.progressTv.getLayoutParams().width = 0; // 0 表示不显示进度条
			break;
		default:

			holder.nameTv.setText(fileInfo.getFileName());
			holder.descTwoTv.setVisibility(View.VISIBLE);
			holder.descTwoTv
					.setText(android.text.format.Formatter.formatFileSize(
							mContext, fileInfo.getFileSize()));// 显示文件大小

			// A size of 0 skips the percentage math, which would otherwise divide by zero.
			if (fileInfo.getFileSize() > 0) {// 不是0文件
				if (fileInfo.getFileSize() == fileInfo.getFilepos()) {// 接收完成
					holder.percentTv.setVisibility(View.GONE);
					holder.progressTv.getLayoutParams().width = 0; // 0 表示不显示进度条
					holder.operatorBtn.setVisibility(View.VISIBLE);

					// Since refreshFileInfo and refreshFileStatus look entries up by index, a
					// finished row stops matching the index it was sent under.
					fileInfo.setFileIndex(-1);// 设置文件索引-1，方便对方下次再次接收
				} else {// 接收或未开始
					// Percent is truncated toward zero: 512 of 2048 bytes gives 25, and on a
					// 1080-pixel screen the bar becomes 1080 * 25 / 100 = 270 pixels wide.
					long percent = fileInfo.getFilepos() * 100
							/ fileInfo.getFileSize();
					
					holder.operatorBtn.setVisibility(View.GONE);
					holder.percentTv.setVisibility(View.VISIBLE);
					holder.percentTv.setText(percent + "%");
					holder.progressTv.getLayoutParams().width = (int) (screenWidth
							* percent / 100);
				}
			} else {
				holder.percentTv.setVisibility(View.GONE);
				holder.progressTv.getLayoutParams().width = 0;
			}

			switch (fileInfo.getFileType()) {
			case 0:// image

				holder.descOneTv
						.setText(String.format(
								mContext.getString(R.string.share_file_type),
								mContext.getString(R.string.share_file_image)));

				holder.operatorBtn
						.setBackgroundResource(R.drawable.share_transfer_open_bg);
				holder.operatorBtn.setText(R.string.share_transfer_open);

				// Finished images load through the image loader as a file URI, preferring the
				// worker's thumbnail and falling back to the full file while no thumbnail path is
				// set.
				if (fileInfo.getFileSize() == fileInfo.getFilepos()) {
					imageLoader.displayImage("file://"
							+ (TextUtils.isEmpty(fileInfo.getThumbpath()) ? fileInfo.getFilePath()
									: fileInfo.getThumbpath()), holder.iconIv,
							options, null, null);
					break;
				}

				bm = getDefaultIconBitmap(R.drawable.share_file_generic);
				if (null != bm) {
					holder.iconIv.setImageBitmap(bm);
				} else {
					holder.iconIv
							.setImageResource(R.drawable.share_file_generic);
				}
				break;
			case 1:// music

				holder.descOneTv
						.setText(String.format(
								mContext.getString(R.string.share_file_type),
								mContext.getString(R.string.share_file_music)));

				holder.operatorBtn
						.setBackgroundResource(R.drawable.share_transfer_play_bg);
				holder.operatorBtn.setText(R.string.share_transfer_play);

				// The play overlay appears only for a non-empty file that has fully arrived.
				if (fileInfo.getFileSize() > 0
						&& fileInfo.getFileSize() == fileInfo.getFilepos()) {
					holder.mediaIv.setVisibility(View.VISIBLE);
				}

				bm = getDefaultIconBitmap(R.drawable.share_file_music);
				if (null != bm) {
					holder.iconIv.setImageBitmap(bm);
				} else {
					holder.iconIv.setImageResource(R.drawable.share_file_music);
				}
				break;
			case 2:// video

				holder.descOneTv
						.setText(String.format(
								mContext.getString(R.string.share_file_type),
								mContext.getString(R.string.share_file_video)));

				holder.operatorBtn
						.setBackgroundResource(R.drawable.share_transfer_play_bg);
				holder.operatorBtn.setText(R.string.share_transfer_play);
				if (fileInfo.getFileSize() > 0
						&& fileInfo.getFileSize() == fileInfo.getFilepos()) {
					holder.mediaIv.setVisibility(View.VISIBLE);
				}

				// The video icon comes from the worker's thumbnail once its path is set, otherwise
				// from the default video drawable.
				if (TextUtils.isEmpty(fileInfo.getThumbpath())) {
					bm = getDefaultIconBitmap(R.drawable.share_file_vedio);
					if (null != bm) {
						holder.iconIv.setImageBitmap(bm);
					} else {
						holder.iconIv
								.setImageResource(R.drawable.share_file_vedio);
					}
				} else {
					imageLoader.displayImage("file://"
							+ fileInfo.getThumbpath(), holder.iconIv, options,
							null, null);
				}
				break;
			case 3:// apk

				holder.descOneTv
						.setText(String.format(
								mContext.getString(R.string.share_file_type),
								mContext.getString(R.string.share_file_apk)));

				holder.operatorBtn
						.setBackgroundResource(R.drawable.share_transfer_install_bg);

				// An app already installed shows the installed label and clears canClick, which
				// makes the operator button do nothing for this entry; nothing here sets it back.
				if (AndroidUtils.getInstance(mContext).checkApkInstall(
						fileInfo.getFilePath())) {
					holder.operatorBtn.setText(R.string.share_transfer_installs);
					fileInfo.setCanClick(false);
				} else {
					holder.operatorBtn.setText(R.string.share_transfer_install);
				}

				if (fileInfo.getFileSize() == fileInfo.getFilepos()) {// 接受完成设置图标
					Drawable d = Util.getApkFileIcon(mContext,
							fileInfo.getFilePath());

					if (d != null) {
						// getApkFileIcon may return any Drawable type, so it is set as a drawable.
						holder.iconIv.setImageDrawable(d);
					} else {
						bm = getDefaultIconBitmap(R.drawable.share_file_apk);
						if (null != bm) {
							holder.iconIv.setImageBitmap(bm);
						} else {
							holder.iconIv
									.setImageResource(R.drawable.share_file_apk);
						}
					}

					// For a finished APK, the app name read from the file replaces the file name
					// when one is found.
					SendAppInfoVo vo = AndroidUtils.getInstance(mContext)
							.getAppInfoByFile(fileInfo.getFilePath());

					if (null != vo && !TextUtils.isEmpty(vo.getAppName()))
						holder.nameTv.setText(vo.getAppName());

					break;
				}

				bm = getDefaultIconBitmap(R.drawable.share_file_apk);
				if (null != bm) {
					holder.iconIv.setImageBitmap(bm);
				} else {
					holder.iconIv.setImageResource(R.drawable.share_file_apk);
				}
				break;
			}
			break;
		}
		return receiverItemView;
	}

	/**
	 * Decodes a drawable resource into a bitmap, returning null when decoding fails or runs out of
	 * memory, so callers fall back to setImageResource.
	 */
	private Bitmap getDefaultIconBitmap(int defaultid) {
		BitmapFactory.Options mOps = new BitmapFactory.Options();
		mOps.inJustDecodeBounds = true;
		mOps.inJustDecodeBounds = false;

		Bitmap defaultbm = null;
		try {
			defaultbm = BitmapFactory.decodeResource(mContext.getResources(),
					defaultid, mOps);
		} catch (OutOfMemoryError e) {
		}

		return defaultbm;
	}

	/**
	 * Child views of one receive row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		ImageView iconIv;
		TextView nameTv;
		TextView descOneTv;
		TextView descTwoTv;
		Button operatorBtn;
		ImageView mediaIv;
		TextView percentTv;

		TextView progressTv;

	}
}
