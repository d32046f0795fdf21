/*
 * Scans the media store for images whose path is not under the DCIM Camera folder, newest id
 * first, and posts each existing, non-empty file to the handler with code 28 under "imageVo". Each
 * value object also carries the name of its parent folder. Pooled workers fill in thumbnail paths
 * on the same objects after the messages have been sent. After the loop, the pool is shut down and
 * one more code 28 message with no data marks the end.
 */
package com.p2p.microtransmit.asynctask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.p2p.database.MediaDBUtil;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 媒体数据库扫描图片,包括文件夹
 */
public class ScanImageFolderAsyncTask extends AsyncTask<Void, Void,
				Map<String, List<TransFileInfoVo>>> {
	/**
	 * Receives the per-image and end messages; it is used without a null check.
	 */
	public Handler Handler = null;
	private BitmapFactory.Options opts;
	private Context mContext;
	private ContentResolver cr;
	private ThreadPoolExecutor threadPool;
	
	/**
	 * 构造函数
	 * @param handler handler通信,发送消息更新UI
	 */
	public ScanImageFolderAsyncTask(Context context, Handler handler) {
		super();
		Handler = handler;
		mContext = context;
		cr = context.getContentResolver();
		// When all four threads are busy and three tasks wait, the oldest waiting task is dropped,
		// and that image keeps no thumbnail path.
		threadPool = new ThreadPoolExecutor(2, 4, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		 
	
	}

	@Override
	protected Map<String, List<TransFileInfoVo>> doInBackground(Void... params) {
		return searchImages();
	}

	@Override
	protected void onPostExecute(Map<String, List<TransFileInfoVo>> result) {
		super.onPostExecute(result);
		Message msg = Handler.obtainMessage();
		msg.what = 28;
		Handler.sendMessage(msg);
	}

	private Map<String, List<TransFileInfoVo>> searchImages() {
		 String[] projection = {Media._ID,Media.TITLE,Media.DATA,Media.BUCKET_DISPLAY_NAME,Media.SIZE};
		 // NOT LIKE is the exact opposite of the camera-only scan, so together the two tasks cover
		 // every image row.
		 Cursor cursor =cr.query(Media.EXTERNAL_CONTENT_URI, projection, Images.Media.DATA  +" not like '"+Environment.
				 getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"Camera%'",
				 null, Media._ID+" desc");
		 // An empty cursor skips the loop, but it is still closed below and the end message is
		 // still sent.
		 if(cursor != null && cursor.getCount() > 0){
			 while(cursor.moveToNext()){
				 TransFileInfoVo imageVo = new TransFileInfoVo();
				 imageVo.setFileType(0);
				 String filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
				 if(TextUtils.isEmpty(filePath)){
					 continue;
				 }
				 File file = new File(filePath);
				 if(file.exists() && file.length() > 0){
				 }else{
					 continue;
				 }
				 // The last directory name, e.g. "Screenshots" for a path like
				 // .../Pictures/Screenshots/a.png.
				 String parentName = file.getParentFile().getName();
				 imageVo.setFilePath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
				 imageVo.setId(cursor.getInt(cursor.getColumnIndex(Media._ID)));
				 imageVo.setFileSize(file.length());
				 imageVo.setFileName(cursor.getString(cursor.getColumnIndex(Media.TITLE)));
				 imageVo.setParentName(parentName);
				 threadPool.execute(new ThreadPoolRunnable(imageVo)); 
				 Message msg = Handler.obtainMessage();
				 msg.what = 28;
				 Bundle bundle = new Bundle();
				 bundle.putParcelable("imageVo", imageVo);
				 msg.setData(bundle);
				 Handler.sendMessage(msg);
			 }
		 }
		 if(cursor != null){
			 cursor.close();
		 }
		 // Tasks already queued or running still finish after this returns; the pool takes no new
		 // work.
		 threadPool.shutdown();
		 return null;
	}
	
	/**
	 * Builds a new thumbnail when the query returns no cursor, or when the path is empty or its
	 * file is missing. A cursor with no row leaves the image without a thumbnail.
	 */
	class ThreadPoolRunnable implements Runnable {
		
		ThreadPoolRunnable(TransFileInfoVo imageVo){
			this.imageVo = imageVo;
		}
		@Override
		public void run() {
			int imageId = imageVo.getId();
			if (imageId > 0) {
				Cursor thumbCursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
						new String[] { Thumbnails.DATA }, Thumbnails.IMAGE_ID
								+ "=?", new String[] { imageId + "" }, null);
				if (thumbCursor != null) {
					if (thumbCursor.moveToFirst()) {
						String thumbPath = thumbCursor.getString(thumbCursor
								.getColumnIndex(Thumbnails.DATA));
						if (!TextUtils.isEmpty(thumbPath)) {
							File thumbfile = new File(thumbPath);
							if (thumbfile.exists()) {
								imageVo.setThumbpath(thumbPath);
							} else {
								thumbPath = createImageThumbnail(imageId,
										imageVo.getFilePath());
								imageVo.setThumbpath(thumbPath);
							}
						} else {
							thumbPath = createImageThumbnail(imageId,
									imageVo.getFilePath());
							imageVo.setThumbpath(thumbPath);
						}
					}
					thumbCursor.close();
				} else {
					String thumbPath = createImageThumbnail(imageId,
							imageVo.getFilePath());
					imageVo.setThumbpath(thumbPath);
				}
			}
		
		}
		private TransFileInfoVo imageVo;
	}
	/**
	 * 生成缩略图
	 * @param imageId
	 * @param imagePath
	 * @return 生成的缩略地址
	 */
	private String createImageThumbnail(int imageId, String imagePath) {
		// Stays null if decoding fails or throws, OutOfMemoryError included, or if the resize
		// gives no bitmap.
		String thumbPath = null;
		Bitmap bm = null;
		try {
			 bm = BitmapFactory.decodeFile(imagePath, opts);  
			 
			if (bm != null) {
				// 获取比率
				int w = bm.getWidth();
				int h = bm.getHeight();
				// Height for a fixed width of 220: a 1080 by 1920 portrait gives 1920/1080*220 ≈
				// 391.1, cut to 391.
				int bm_h = (int) (((float) h / (float) w) * 220);
				Log.e("bitmapThumb", " bm_h = " + bm_h);
				bm = Util.getImageThumbnail(imagePath, 220,bm_h);
				if (bm != null) {// 创建缩略图
					thumbPath = Util.saveBitmaptoThumbnail(bm,System.currentTimeMillis()+"_"+imageId);
					//写入数据库文件
					MediaDBUtil.insertMediaThumbnailTable(mContext,imageId + "", thumbPath);
				}
			}
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return thumbPath;
	}
}
