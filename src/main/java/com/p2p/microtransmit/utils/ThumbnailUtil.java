package com.p2p.microtransmit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.p2p.microtransmit.model.MediaInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of pictures, videos and audio covers. Made thumbnails are JPEG files in
 * KeyConstants.THUMBNAILS_PATH; one that is already there is used again.
 */
public class ThumbnailUtil {

	private static final String TAG = "ThumbnailUtil";

	/** Width of a picture thumbnail in pixels. */
	private static final int THUMBNAIL_WIDTH = 220;

	/**
	 * @return the thumbnail of the picture, or null when the picture cannot be read
	 */
	public static String createImageThumbnail(ContentResolver cr, int imageId, String path) {
		File thumbnail = thumbnailFile("image_" + imageId);
		if (thumbnail.isFile()) {
			return thumbnail.getPath();
		}
		return saveThumbnail(decodeImage(path), thumbnail);
	}

	/**
	 * @return the thumbnail of the video (a frame from it), or null when none can be made
	 */
	public static String createVideoThumbnail(ContentResolver cr, int videoId, String path) {
		File thumbnail = thumbnailFile("video_" + videoId);
		if (thumbnail.isFile()) {
			return thumbnail.getPath();
		}
		return saveThumbnail(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND), thumbnail);
	}

	/**
	 * @return the cover file of the album in the media library, or null when it has none
	 */
	public static String getAlbumByAlbumId(ContentResolver cr, int albumId) {
		String albumArt = null;
		Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM_ART },
				MediaStore.Audio.Albums._ID + "=?", new String[] { String.valueOf(albumId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				albumArt = cursor.getString(0);
			}
			cursor.close();
		}
		return albumArt;
	}

	/**
	 * Makes the thumbnail of a received file: a picture, a video frame or an audio cover.
	 *
	 * @return the thumbnail, or null for other kinds of file and when none can be made
	 */
	public static String createThumbnail(Context context, String path, int fileType) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File thumbnail = thumbnailFile("file_" + Integer.toHexString(path.hashCode()));
		Bitmap bitmap;
		switch (fileType) {
		case 1:
			bitmap = decodeImage(path);
			break;
		case 2:
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			break;
		case 3:
			bitmap = getAudioInfoByPath(context, path, THUMBNAIL_WIDTH, THUMBNAIL_WIDTH).getAlbum();
			break;
		default:
			return null;
		}
		return saveThumbnail(bitmap, thumbnail);
	}

	/**
	 * @return the thumbnail of the video at path: the media library's own when it has one,
	 *         otherwise one made from the video; null when the video is not in the media library
	 */
	public static String getVideoThumbnail(ContentResolver cr, String path) {
		int videoId = queryId(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
		if (videoId < 0) {
			return null;
		}
		String thumbnail = queryThumbnail(cr, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.VIDEO_ID,
				videoId);
		if (thumbnail != null) {
			return thumbnail;
		}
		return createVideoThumbnail(cr, videoId, path);
	}

	/**
	 * @return the media library's thumbnail of the picture at path, or null when it has none
	 */
	public static String getImageThumbnailPath(ContentResolver cr, String path) {
		int imageId = queryId(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
		if (imageId < 0) {
			return null;
		}
		return queryThumbnail(cr, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID, imageId);
	}

	/**
	 * Reads the title, artist and cover of an audio file. A missing title is the file name
	 * without its suffix, a missing artist MediaStore.UNKNOWN_STRING, and a missing cover null.
	 * The cover is scaled down to about width x height.
	 *
	 * @return the information, never null
	 */
	public static MediaInfoVo getAudioInfoByPath(Context context, String path, int width, int height) {
		MediaInfoVo info = new MediaInfoVo();
		String title = null;
		String artist = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			info.setAlbum(decodeCover(retriever.getEmbeddedPicture(), width, height));
		} catch (RuntimeException e) {
			Log.e(TAG, "getAudioInfoByPath: cannot read " + path);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				Log.e(TAG, "getAudioInfoByPath: " + e.getMessage());
			}
		}
		if (TextUtils.isEmpty(title)) {
			title = StringUtils.getPathSubName(path);
			String suffix = StringUtils.getPathSuffix(title);
			title = title.substring(0, title.length() - suffix.length());
		}
		if (TextUtils.isEmpty(artist)) {
			artist = MediaStore.UNKNOWN_STRING;
		}
		info.setTitle(title);
		info.setArtist(artist);
		return info;
	}

	private static Bitmap decodeCover(byte[] picture, int width, int height) {
		if (picture == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
	}

	/**
	 * @return the picture scaled to THUMBNAIL_WIDTH wide, or null when it cannot be read
	 */
	private static Bitmap decodeImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_WIDTH) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || bitmap.getWidth() <= THUMBNAIL_WIDTH) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * THUMBNAIL_WIDTH / bitmap.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static File thumbnailFile(String name) {
		return new File(KeyConstants.THUMBNAILS_PATH, name + ".jpg");
	}

	/**
	 * @return the path of the saved thumbnail, or null when bitmap is null or cannot be saved
	 */
	private static String saveThumbnail(Bitmap bitmap, File thumbnail) {
		if (bitmap == null) {
			return null;
		}
		File dir = thumbnail.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.e(TAG, "saveThumbnail: cannot create " + dir);
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(thumbnail);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return thumbnail.getPath();
		} catch (IOException e) {
			Log.e(TAG, "saveThumbnail: " + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "saveThumbnail: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * @return the _ID of the media library row whose DATA is path, or -1
	 */
	private static int queryId(ContentResolver cr, android.net.Uri uri, String path) {
		int id = -1;
		Cursor cursor = cr.query(uri, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * @return the DATA of the thumbnail row for the media id when its file exists, or null
	 */
	private static String queryThumbnail(ContentResolver cr, android.net.Uri uri, String idColumn, int id) {
		String thumbnail = null;
		Cursor cursor = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA }, idColumn + "=?", new String[] { String.valueOf(id) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String data = cursor.getString(0);
				if (!TextUtils.isEmpty(data) && new File(data).exists()) {
					thumbnail = data;
				}
			}
			cursor.close();
		}
		return thumbnail;
	}
}
