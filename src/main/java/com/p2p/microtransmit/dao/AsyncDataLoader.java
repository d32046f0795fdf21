/*
 * Loads media, installed apps, contacts and received-file records off the main thread and hands
 * them to a caller-supplied Handler as Messages. One shared instance owns a ten-thread pool, so
 * separate load calls run at the same time and their messages may interleave, and the what code
 * tells them apart. The picture, audio, video and app loaders post one message per item with the
 * item in obj. Each then posts a final message with the same what and no obj, which the receiver
 * can treat as the end of that load. The contact and inbox loaders instead post a whole list in
 * one message, and the last method writes a generated thumbnail path back to the database.
 */
package com.p2p.microtransmit.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.DataTimeUtil;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.ThumbnailUtil;
import com.p2p.microtransmit.utils.log.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步数据加载器
 */
public class AsyncDataLoader {
	/**
	 * Created lazily by getInstance and never reset once set.
	 */
	private static AsyncDataLoader mInstance;
	/**
	 * Fixed pool of ten threads shared by every load; further tasks queue while all ten are busy.
	 */
	private final ExecutorService mPool;
	private final ContentResolver mContentResolver;
	/**
	 * Application context, so the singleton does not keep whichever Activity first called
	 * getInstance.
	 */
	private final Context mContext;
	private final String TAG = "AsyncDataLoader";
	private AsyncDataLoader(Context context) {
		mContext = context.getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		mPool = Executors.newFixedThreadPool(10);
	}

	/**
	 * The context passed on later calls is ignored once the instance exists. The outer null check
	 * skips locking after creation, and the inner check under the class lock stops two racing
	 * first callers from each building an instance.
	 */
	public static AsyncDataLoader getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AsyncDataLoader.class) {
				if (mInstance == null) {
					mInstance = new AsyncDataLoader(context);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 异步获取图片列表
	 */
	public void loadPictures(final Handler handler, final boolean isCamera) {

		// Runs on a pool thread; the Handler passed in decides which thread receives the messages.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// 设置数据列表
  				String[] projection = new String[] { MediaStore.Images.ImageColumns._ID,
						MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
						MediaStore.Images.ImageColumns.DATE_ADDED};
				// Selects images whose DATA path starts with KeyConstants.CAMERA_PATH when
				// isCamera is true, or every other image when false. For example, isCamera false
				// produces "DATA not like '<CAMERA_PATH>%'".
				String where =  MediaStore.Images.ImageColumns.DATA + (isCamera ?" ":" not ") +  "like '"
							+ KeyConstants.CAMERA_PATH + "%'";
				// On devices whose brand name equals one fixed value, the prefix becomes a fixed
				// folder under external storage, with the same like/not like choice.
				if(DeviceUtils.getPhoneBrandName().equals("vivo")){
					where =  MediaStore.Images.ImageColumns.DATA + (isCamera ?" ":" not ") +  "like '"
					+ Environment.getExternalStorageDirectory()+"/\u76f8\u673a/\u7167\u7247%'";
				}
				// Newest first by DATE_ADDED, so the receiver gets items in that order, one
				// message each.
				Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, where, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                Message msg;
				if (cursor != null) {
					FileInfoVo imageVo;
					String[] thumprojection = new String[] { MediaStore.Images.Thumbnails.DATA };
					String thumwhere = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";

					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String picPath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
							// Rows with no path, a missing file or an empty file are skipped
							// without any message.
							if (!TextUtils.isEmpty(picPath)) {
								imageVo = new FileInfoVo();
								imageVo.setFileType(1);

								File pictureFile = new File(picPath);
							
								if (pictureFile.exists() && pictureFile.length() > 0) {
									int imageId = cursor.getInt(cursor
											.getColumnIndex(MediaStore.Images.ImageColumns._ID));
									imageVo.setFilePath(cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
									imageVo.setFileSize(pictureFile.length());
									imageVo.setFileName(cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.ImageColumns.TITLE)));
									// DATE_ADDED is stored in seconds, hence the seconds-based
									// conversion.
									imageVo.setAddTime(DataTimeUtil.parseSecondsToDate(cursor.getLong(cursor
											.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED))));
									imageVo.setParentName(cursor.getString(cursor
											.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
									// Looks up an existing thumbnail row for this image id; its
									// path is kept only if that file still exists on disk.
									Cursor cursorThum = mContentResolver.query(
											MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
											thumprojection, thumwhere, new String[] { imageId + "" }, null);
									if (cursorThum != null) {
										if (cursorThum.moveToNext()) {
											String thumbpath = cursorThum.getString(cursorThum
													.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
											if (!TextUtils.isEmpty(thumbpath)) {
												File file = new File(thumbpath);
												if (file.exists())
													imageVo.setThumbpath(thumbpath);
											}
										}
										// Closed inside the loop because a new thumbnail cursor is
										// opened for every image.
										cursorThum.close();
									}
									// Falls back to generating a thumbnail when the media store
									// had none or its file was gone.
									if (TextUtils.isEmpty(imageVo.getThumbpath()))
										imageVo.setThumbpath(ThumbnailUtil.createImageThumbnail(mContentResolver,
												imageId, imageVo.getFilePath()));

									// what is 1000 for camera images and 1001 for the rest, with
									// the FileInfoVo in obj.
									msg = handler.obtainMessage();
									msg.what = isCamera ? 1000 : 1001;
									msg.obj = imageVo;
									handler.sendMessage(msg);

								}
							}
						}

					}
					cursor.close();
				}
				// End marker with the same what but obj left null. It is sent even when the query
				// returned null or no rows, so the receiver learns the load finished.
				msg = handler.obtainMessage();
				msg.what = isCamera ? 1000 : 1001;
				handler.sendMessage(msg);

			}
		});
	}
	
	
	/**
	 * 从媒体库中查询音频（手机中所有音频）
	 */
	public void loadAudios(final Handler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
			  
				// Every audio row in external storage is queried below with no filter and no sort
				// order, so results arrive in provider order.
				String[] projection = new String[] { 
						MediaStore.Audio.AudioColumns._ID,
						MediaStore.Audio.AudioColumns.TITLE, 
						MediaStore.Audio.AudioColumns.DATA,
						MediaStore.Audio.AudioColumns.ALBUM_ID,
						MediaStore.Audio.AudioColumns.SIZE,
						MediaStore.Audio.AudioColumns.DISPLAY_NAME };
				// 查询所有音乐文件
				Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, null);
                Message msg;
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String musicpath=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
						if (TextUtils.isEmpty(musicpath)) continue;
						File musicfile = new File(musicpath);
						// Only files over 1024 bytes are kept; a file of exactly 1024 bytes is
						// skipped, as is a missing one.
						if(musicfile.exists() && musicfile.length() >1024){							
							FileInfoVo fileInfo = new FileInfoVo();
							fileInfo.setFileType(3);
							fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
							fileInfo.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
							// The thumbnail is album art found by album id, not an image made from
							// the audio file.
							fileInfo.setThumbpath(ThumbnailUtil.getAlbumByAlbumId(mContentResolver, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID))));
							fileInfo.setFileSize(musicfile.length());
							msg = handler.obtainMessage();
							// 1002 for each audio item; the final 1002 message below carries no
							// obj.
							msg.what = 1002;
							msg.obj = fileInfo;
							handler.sendMessage(msg);
						
						}
					}
					cursor.close();
				}
				// Audio end marker, sent after the cursor is closed or when the query returned
				// null.
				msg = handler.obtainMessage();
				msg.what = 1002;
				handler.sendMessage(msg);
			}
		});

	}
	
	/**
	 * 查询视频列表
	 */
	public void loadVideos(final Handler handler) {
		mPool.execute(new Runnable() {	
			@Override
			public void run() {
				// SIZE is projected, but the size recorded below is the file length read from
				// disk.
				String[] mediaColumns = {  
				          MediaStore.Video.VideoColumns._ID,
				          MediaStore.Video.VideoColumns.DISPLAY_NAME,
				          MediaStore.Video.VideoColumns.DATA,  //视频的data是视频的路径    
				          MediaStore.Video.VideoColumns.MIME_TYPE,                
				          MediaStore.Video.VideoColumns.SIZE,    
				};
				Cursor cursor =   mContentResolver.query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI
	                    ,mediaColumns, null, null, null);    
		        
				 if(cursor!=null){  
					String[] thumprojection = new String[] { MediaStore.Video.Thumbnails.DATA };
					String thumwhere = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
			
					while(cursor.moveToNext()){ 
						// getColumnIndexOrThrow throws IllegalArgumentException if the column is
						// absent, whereas getColumnIndex returns -1.
						String filePath=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
							if (!TextUtils.isEmpty(filePath)) {
								File mediaFile=new File(filePath);      
										if(mediaFile.exists() && mediaFile.length()>0){            
											int videoId=cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
											FileInfoVo mediaFileInfo=new FileInfoVo();
											mediaFileInfo.setFileType(2);
											mediaFileInfo.setFilePath(filePath);
											mediaFileInfo.setFileSize(mediaFile.length());
											mediaFileInfo.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)));        
											mediaFileInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)));
											// Same thumbnail lookup as for images, keyed by
											// VIDEO_ID and opened once per video.
											Cursor cursorThum =  mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
													thumprojection , thumwhere, new String[]{videoId + ""}, null);    
											if(cursorThum!=null){     
												if(cursorThum.moveToFirst()){        
													String thumbpath=cursorThum.getString(cursorThum.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));      
													if(!TextUtils.isEmpty(thumbpath)){
														File file = new File(thumbpath);
														if(file.exists()){
															mediaFileInfo.setThumbpath(thumbpath);
														}
													}        
												}     
												cursorThum.close();    
											}      
											if(TextUtils.isEmpty(mediaFileInfo.getThumbpath())){	
												// Generates a video thumbnail when no usable one was
												// found in the media store.
												mediaFileInfo.setThumbpath(ThumbnailUtil.createVideoThumbnail(mContentResolver, videoId, filePath));
											}
											// 1003 for each video with its FileInfoVo; the
											// trailing 1003 message has no obj.
											Message msg = handler.obtainMessage();
											msg.what = 1003;
											msg.obj = mediaFileInfo;
											handler.sendMessage(msg);
										}
							}
					}
					cursor.close();
				}  
				Message msg = handler.obtainMessage();
				msg.what = 1003;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 下载的应用
	 */
	public void loadApps(final Handler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager = mContext.getPackageManager();
						
				// Flag value 0 requests no extra package data; only basic fields are read below.
				List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

				if (packageInfoList != null && !packageInfoList.isEmpty()) {
					FileInfoVo transFileInfoVo;
					ApplicationInfo applicationInfo;
					String sourceDir;
					for (PackageInfo packageInfo : packageInfoList) {
						if (packageInfo != null) {
							applicationInfo = packageInfo.applicationInfo;
							if (applicationInfo != null) {
								// Keeps only packages without the FLAG_SYSTEM bit, that is, apps
								// not part of the system image.
								if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
									transFileInfoVo = new FileInfoVo();
									transFileInfoVo
											.setFileType(4);
									transFileInfoVo.setVersionName(packageInfo.versionName);
									transFileInfoVo.setVersionCode(packageInfo.versionCode);
									transFileInfoVo.setPackageName(packageInfo.packageName);
									sourceDir = applicationInfo.sourceDir;
									// Copies sourceDir into publicSourceDir on this
									// ApplicationInfo object before the label and icon are loaded
									// from it.
									applicationInfo.publicSourceDir = sourceDir;
									transFileInfoVo.setFilePath(sourceDir);
									transFileInfoVo.setFileName(applicationInfo.loadLabel(packageManager).toString());
									transFileInfoVo.setAppIcon(applicationInfo.loadIcon(packageManager));															
									// Size is the length of the package file at sourceDir, which
									// File.length reports as 0 if the file cannot be read.
									transFileInfoVo.setFileSize(new File(sourceDir).length());
									
									Message msg = handler.obtainMessage();
									// 1004 for each app, then a final 1004 without obj, sent even
									// if the package list is null or empty.
									msg.what = 1004;
									msg.obj = transFileInfoVo;
									handler.sendMessage(msg);
								}
							}
						}
					}
				}
				Message msg = handler.obtainMessage();
				msg.what = 1004;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 所有联系人
	 */
	public void loadContacts(final Handler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// ContactManager queries the contacts provider synchronously, so it is built and
				// run on the pool thread.
				ContactManager cm = new ContactManager(mContext);
				// Unlike the media loaders, one 1005 message carries the whole list and no end
				// marker follows.
				Message msg = handler.obtainMessage();
				msg.obj =cm.getAllContacts();
				msg.what = 1005;
				handler.sendMessage(msg);
			}
		});

	}
	
	
	/**
	 * 接收的文件
	 */
	@SuppressLint("NewApi")
	public void getInboxData(final Handler handler){
		mPool.execute(new Runnable() {
			@Override
			public void run() {
					// The argument is an SQL tail beginning with WHERE. It selects rows with
					// TRANSMIT_TYPE 2 and FILE_TRANSMIT_STATUS other than 1, newest INSERT_TIME
					// first.
					List<FileInfoVo> fileInfoVos = DBService.getInstance(mContext).queryFile("WHERE TRANSMIT_TYPE = 2" + // 传输标识
							" AND FILE_TRANSMIT_STATUS != 1" +
							" ORDER BY INSERT_TIME DESC");
					// A null result sends no message at all, so the receiver gets nothing rather
					// than an empty list.
					if (fileInfoVos != null) {
						Message msg = handler.obtainMessage();
						msg.what = 26;
						msg.obj = fileInfoVos;
						handler.sendMessage(msg);
					}
			}
		});
	}
	
	/**
	 * Builds a thumbnail for a file record off the main thread and writes the resulting path back
	 * to the database.
	 */
	public void createFileThumbnailAndSaveToDB(final FileInfoVo fileInfoVo){
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				String thumbnailPath = ThumbnailUtil.createThumbnail(mContext, fileInfoVo.getFilePath(), fileInfoVo.getFileType());
				// A null path leaves both the object and its database row unchanged.
				if (thumbnailPath != null) {
					Log.d(TAG, "createFileThumbnailAndSaveToDB---thumbnailPath========"+thumbnailPath);
					// Changes the caller's FileInfoVo from the pool thread before persisting it.
					fileInfoVo.setThumbpath(thumbnailPath);
						DBService.getInstance(mContext).updateFile(fileInfoVo);
					}
				
			}
		});
	}
	
}
