/*
 * Scans the media store for images whose path lies under the public DCIM Camera folder, newest id
 * first, and posts each existing, non-empty file to the UI handler as a message with code 22 and a
 * "photoVo" bundle entry. For each image, a pooled worker finds or builds a thumbnail and writes
 * its path onto the same value object, so the path may be set after the message was sent. A last
 * message with the same code and no data marks the end of the scan.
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
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 媒体数据库扫描图片
 */
public class ScanImageAsyncTask extends AsyncTask<Void, Void, List<TransFileInfoVo>> {
	/**
	 * Gets both the per-image messages and the end message, and is used without a null check, so
	 * it must be set.
	 */
	public Handler mHandler = null;
	/**
	 * Shared by every worker; inJustDecodeBounds is false, so decodeFile returns a full bitmap,
	 * not only its size.
	 */
	private BitmapFactory.Options opts;
	private Context mContext;
	private ContentResolver cr;
	private ThreadPoolExecutor threadPool;
	
	/**
	 * 构造函数
	 * @param handler handler通信,发送消息更新UI
	 */
	public ScanImageAsyncTask(Context context, Handler handler) {
		super();
		mHandler = handler;
		mContext = context;
		cr = context.getContentResolver();
		// Two core threads, four at most, and a three-slot queue; when four tasks run and three
		// wait, the oldest waiting task is dropped, and that image gets no thumbnail path.
		threadPool = new ThreadPoolExecutor(2, 4, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		// Even core threads exit after three idle seconds, so the pool holds no threads once the
		// scan ends.
		threadPool.allowCoreThreadTimeOut(true);
		
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		
	}

	@Override
	protected List<TransFileInfoVo> doInBackground(Void... params) {
		return searchImages();
	}

	@Override
	protected void onPostExecute(List<TransFileInfoVo> result) {
		super.onPostExecute(result);
		// Reuses code 22 but sets no bundle, which tells this end message apart from the per-image
		// ones.
		Message msg = mHandler.obtainMessage();
		msg.what = 22;
		mHandler.sendMessage(msg);

	}

	private List<TransFileInfoVo> searchImages() {
		 String[] projection = {Media._ID,
			                    Media.TITLE,
			                    Media.DATA,
			                    Media.BUCKET_DISPLAY_NAME,
			                    Media.SIZE,
			                    Media.DATE_ADDED};
		 // The LIKE pattern keeps only paths that begin with the DCIM Camera directory, such as
		 // DCIM/Camera/IMG_1.jpg.
		 Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
				 projection,
				 Images.Media.DATA + " like '"+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
				 +File.separator+"Camera%'",
				 null,
				 Media._ID+" desc");
		 if(cursor != null){
			 while(cursor.moveToNext()){
				 TransFileInfoVo imageVo = new TransFileInfoVo();
				 imageVo.setFileType(0);
				 String filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
				 if(TextUtils.isEmpty(filePath)){
					 continue;
				 }
				 File file = new File(filePath);
				 // A missing or zero-byte file is skipped, so no message is sent for it.
				 if(file.exists() && file.length() > 0){
				 }else{
					 continue;
				 }

				 imageVo.setFilePath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
				 imageVo.setId(cursor.getInt(cursor.getColumnIndex(Media._ID)));
				 imageVo.setFileSize(file.length());
				 imageVo.setFileName(cursor.getString(cursor.getColumnIndex(Media.TITLE)));
                 imageVo.setAddTime(AndroidUtils.parseSecondsToDate(cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED))));
				 // The thumbnail work runs on the pool, so the message below does not wait for it.
				 threadPool.execute(new ThreadPoolRunnable(imageVo)); 
				 
				 Message msg = mHandler.obtainMessage();
				 Bundle bundle = new Bundle();
				 msg.what = 22;
				 bundle.putParcelable("photoVo", imageVo);
				 msg.setData(bundle);
				 mHandler.sendMessage(msg);
			 }
			 cursor.close();
		 }
		 return null;
	}
	
	/**
	 * An existing thumbnail file from the media store is used as is; a missing row, an empty path
	 * or a missing file leads to a new thumbnail. Ids of zero or less get none.
	 */
	class ThreadPoolRunnable implements Runnable {
		
		ThreadPoolRunnable(TransFileInfoVo imageVo){
			this.imageVo = imageVo;
		}
		@Override
		public void run() {
			int imageId = imageVo.getId();
			if (imageId > 0) {
				String[] thumbColumns = new String[] { Thumbnails.DATA};
				String thumbSelection = Thumbnails.IMAGE_ID + "=?";
				String[] thumbSelectionArgs = new String[] {imageId + ""};
				Cursor thumbCursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, thumbSelection, thumbSelectionArgs,null);
				if (thumbCursor != null && thumbCursor.moveToFirst()) {
					String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(Thumbnails.DATA));
					if (!TextUtils.isEmpty(thumbPath)) {
						File thumbfile = new File(thumbPath);
						if (thumbfile.exists()) {
							imageVo.setThumbpath(thumbPath);
						} else {
							thumbPath = createImageThumbnail(imageId, imageVo.getFilePath());
							imageVo.setThumbpath(thumbPath);
						}
					} else {
						thumbPath = createImageThumbnail(imageId, imageVo.getFilePath());
						imageVo.setThumbpath(thumbPath);
					}
					thumbCursor.close();
				} else {
					if (thumbCursor != null) {
						thumbCursor.close();
					}
					String thumbPath = createImageThumbnail(imageId, imageVo.getFilePath());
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
				// Keeps the aspect ratio at width 220: a 4000 by 3000 image gives 3000/4000*220 =
				// 165.
				int bm_h = (int) (((float) h / (float) w) * 220);
				Log.e("bitmapThumb", " bm_h = " + bm_h);
				bm = Util.getImageThumbnail(imagePath, 220,bm_h);
				if (bm != null) {// 创建缩略图
					// The file name is the current time in milliseconds and the image id. The saved
					// path is then recorded against the image id.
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
