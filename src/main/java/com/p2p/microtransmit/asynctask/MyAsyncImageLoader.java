/*
 * Loads thumbnails for transfer-list items off the UI thread and puts them into ImageViews. One
 * shared loader instance holds a context, a 10-thread pool and the screen width. displayImage
 * starts one AsyncTask per request. The task picks a bitmap by file type, scales it to 40% of the
 * screen width, and on the UI thread recycles the view's previous bitmap before showing the new
 * one or a per-type default image.
 */
package com.p2p.microtransmit.asynctask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载多媒体视频，音频，图片，APP图标
 * 
 */

public class MyAsyncImageLoader {

	/**
	 * Static, so it is shared by the singleton and every task; each getInstances call overwrites
	 * it.
	 */
	private static Context mContext; // 上下文变量

	/**
	 * Tasks on API 11 and later run here, so up to 10 images decode in parallel.
	 */
	private ExecutorService mPool = Executors.newFixedThreadPool(10); // 线程池

	/**
	 * Screen width in pixels, read once when the singleton is built; every thumbnail target width
	 * is derived from it.
	 */
	private int windows_width = 0;

	private static MyAsyncImageLoader myAsyncImageLoader = null;

	// ***************************************************
	// 单例模式实现
	// ***************************************************
	private MyAsyncImageLoader() {

		// Runs only on the first getInstances call, while mContext still holds the caller's raw
		// context; that context must be an Activity or the cast throws ClassCastException.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
		windows_width = metric.widthPixels;
	}

	/** 获取异步下载图片的实例 */
	public static MyAsyncImageLoader getInstances(Context context) {

		mContext = context;

		if (myAsyncImageLoader == null) {
			synchronized (MyAsyncImageLoader.class) {
				if (myAsyncImageLoader == null) {
					myAsyncImageLoader = new MyAsyncImageLoader();
				}
			}
		}
		// Swapped to the application context only after construction, because the constructor
		// needs the Activity's window manager.
		mContext = context.getApplicationContext();
		return myAsyncImageLoader;
	}

	/**
	 * Fires and forgets a new task per call. On API 11 and later it uses the shared pool; older
	 * versions use AsyncTask's default execute.
	 */
	public void displayImage(ImageView imageView, TransFileInfoVo fileInfo) {

		if (Build.VERSION.SDK_INT >= 11) {
			new MyAsyncImageLoader.MyScanImageAsyncTask(imageView, fileInfo).executeOnExecutor(mPool);
		} else {
			new MyAsyncImageLoader.MyScanImageAsyncTask(imageView, fileInfo).execute();
		}
	}

	/**
	 * Inner (non-static) task so it can read windows_width from the loader.
	 */
	class MyScanImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView mImageView = null; // 显示图片的控件

		private TransFileInfoVo mFileInfo = null;

		public MyScanImageAsyncTask(ImageView imageView, TransFileInfoVo fileInfo) {
			super();
			mImageView = imageView;
			mFileInfo = fileInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			Bitmap retBitmap = null;

			if (mFileInfo == null || mImageView == null) {
				return retBitmap;
			}
			retBitmap = getDisplayBitmap();
			return retBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Recycles whatever bitmap the view is showing before replacing it, so the old pixels
			// are freed first.
			recycleBitmap();

			if (result != null) {
				mImageView.setImageBitmap(result);
			} else {
				setDefaultImage();
			}
			super.onPostExecute(result);
		}

		/**
		 * Shows a built-in resource for file types 0 to 3; any other type leaves the view
		 * unchanged.
		 */
		private void setDefaultImage() {
			switch (mFileInfo.getFileType()) {
			case 0: // 图片类型
				mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), 2130837603));
				break;
			case 3: // 应用类型
				mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), 2130837599));
				break;
			case 2: // 视频类型
				mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), 2130837606));
				break;
			case 1:
				mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), 2130837601));
				break;

			default:
				break;
			}
		}

		/**
		 * Chooses the source by file type. For example, on a 1080-pixel-wide screen every scaled
		 * result is 432 pixels wide. A missing picture or video file returns its default resource
		 * unscaled, and unknown types return null.
		 */
		private Bitmap getDisplayBitmap() {

			Bitmap bm = null;

			switch (mFileInfo.getFileType()) {

			case 0: // 图片类型
			{
				File file = new File(mFileInfo.getFilePath());
				if (file != null && file.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					opts.inJustDecodeBounds = false;
					try {
						// Reads the stored thumbnail path, not the original file; an
						// OutOfMemoryError is swallowed and leaves bm null.
						bm = BitmapFactory.decodeFile(mFileInfo.getThumbpath(), opts);
					} catch (OutOfMemoryError ex) {

					}
					if (bm != null) {
						bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
					} else {
						// 没有缩略图时从原图生成
						bm = getScanBitmap();
						if (bm != null) {
							bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
						}
					}
				} else {
					bm = BitmapFactory.decodeResource(mContext.getResources(), 2130837603);
				}
				break;
			}
			// A non-bitmap icon (for example a vector or layered drawable) falls back to the
			// default app resource, which is then scaled.
			case 3: // 应用类型
			{
				Drawable drawable = Util.getApkFileIcon(mContext, mFileInfo.getFilePath());
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					bm = bd.getBitmap();
					bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
				} else {
					bm = BitmapFactory.decodeResource(mContext.getResources(), 2130837599);
					bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
				}
				break;

			}
			// Videos have no fallback to the original file: a missing thumbnail gives the scaled
			// default video resource.
			case 2: // 视频类型
			{
				File videofile = new File(mFileInfo.getFilePath());
				if (videofile != null && videofile.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					opts.inJustDecodeBounds = false;
					try {
						bm = BitmapFactory.decodeFile(mFileInfo.getThumbpath(), opts);
					} catch (OutOfMemoryError ex) {

					}
					if (bm != null) {
						bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
					} else {
						bm = BitmapFactory.decodeResource(mContext.getResources(), 2130837606);
						bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
					}
				} else {
					bm = BitmapFactory.decodeResource(mContext.getResources(), 2130837606);
				}
			}
				break;
			// Type 1 never reads the file; it always shows the scaled default resource.
			case 1:
				bm = BitmapFactory.decodeResource(mContext.getResources(), 2130837601);
				bm = resizeScaleImage(bm, (int) (windows_width * 0.4));
				break;

			default:
				break;
			}
			return bm;
		}

		// 图片更新之前，先把之前的图片进行recycle操作。
		private void recycleBitmap() {
			Drawable current = mImageView.getDrawable();
			if (!(current instanceof BitmapDrawable)) {
				return;
			}
			Bitmap mBitmap = ((BitmapDrawable) current).getBitmap();
			if (mBitmap != null && mBitmap.isRecycled() == false) {
				mBitmap.recycle();
			}
		}

		/**
		 * Decodes the full original image only to learn its aspect ratio, then asks Util for a
		 * thumbnail 220 pixels wide. For example, 1920x1080 gives bm_h = 1080/1920*220 = 123.75,
		 * truncated to 123. Returns null if the file is missing or decoding fails.
		 */
		private Bitmap getScanBitmap() {
			Bitmap bm = null;
			File file = new File(mFileInfo.getFilePath());
			if (file != null && file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inJustDecodeBounds = false;
				try {
					bm = BitmapFactory.decodeFile(mFileInfo.getFilePath(), opts);
				} catch (OutOfMemoryError ex) {

				}
				if (bm != null) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					int bm_h = (int) (((float) h / w) * 220);
					bm = Util.getImageThumbnail(mFileInfo.getFilePath(), 220, bm_h);
				}
			}
			return bm;
		}

		/**
		 * Keeps the aspect ratio while scaling to width w. For example, 200x100 with w=432 gives
		 * newHeight 216 and a 2.16 scale on both axes; createBitmap filters the result. A
		 * zero-width input would divide by zero.
		 */
		private Bitmap resizeScaleImage(Bitmap bitmap, int w) {

			Bitmap BitmapOrg = bitmap;

			int width = BitmapOrg.getWidth();
			int height = BitmapOrg.getHeight();

			Log.e("p2pgame", "resize w:" + width + " h:" + height);

			int newWidth = w;
			int newHeight = (int) ((float) height / width * w);

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);

			Log.e("p2pgame", "resize w:" + width + " h:" + height + " after w:" + resizedBitmap.getWidth() + " h:" + resizedBitmap.getHeight());
			return resizedBitmap;

		}

	}

}
