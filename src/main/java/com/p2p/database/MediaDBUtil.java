/*
 * Registers received image, video and audio files with the Android MediaStore on external storage
 * and looks up their media ids and thumbnail paths. Each insert method writes a file path through
 * the ContentResolver and returns the new row id read from the returned content URI, or 0 when the
 * provider returns null. Each query method selects by exact path or by owning media id, reads only
 * the first matching row and returns 0 or null when nothing matches. The id from an image or video
 * insert or path query is the key that the thumbnail insert and lookup methods use.
 */
package com.p2p.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

public class MediaDBUtil 
{
	
	private static String TAG  = MediaDBUtil.class.getSimpleName();

	/**
	 * Adds a thumbnail row that links datapath to the image row imageid, which is passed as a
	 * string. Returns the thumbnail's own row id, or 0 if the insert yields no URI.
	 */
	public static int insertMediaThumbnailTable(Context context, String imageid, String datapath)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(Media.DATA, datapath);
		values.put(Thumbnails.IMAGE_ID, imageid);
		Uri thumb_uri = resolver.insert(uri, values);
		Log.e(TAG, " thumb_uri = " + thumb_uri);
		if (thumb_uri == null) {
			return 0;
		}
		// The text Util.getPathName takes from the URI must be a plain integer. Otherwise
		// Integer.parseInt throws NumberFormatException and the call fails instead of returning 0.
		int thumb_id = Integer.parseInt(Util.getPathName(thumb_uri.toString()));
		Log.e(TAG, " thumb_id = " + thumb_id);
		return thumb_id;
	}
	
	public static int insertMediaImageTable(Context context, TransFileInfoVo receivefile)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		String filepath = receivefile.getFilePath();
		String filename = receivefile.getFileName();
		values.put(Images.Media.DATA, filepath);
		values.put(Images.Media.DISPLAY_NAME, filename);
		// Every image inserted here gets the same fixed bucket display name, whatever folder
		// filepath points to.
		values.put(Images.Media.BUCKET_DISPLAY_NAME, "weichuan");
		Uri image_uri = resolver.insert(uri, values);
		Log.e(TAG, " image_uri = " + image_uri);
		int imageid = 0;
		if (image_uri != null) {
			imageid = Integer.parseInt(Util.getPathName(image_uri.toString()));
			Log.e(TAG, " imageid = " + imageid);
		}
		
		return imageid;
	}
	
	/**
	 * Finds the image row whose DATA column equals receivefilePath exactly and returns its _id.
	 * Returns 0 when there is no cursor or no match; the path read back is only logged.
	 */
	public static int queryMediaImagePathTable(Context context, String receivefilePath )
	{
		String filepath = null;
		int imageid = 0;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String [] projection = new String[] { ImageColumns._ID, ImageColumns.DATA };
		String SelectionArgs = ImageColumns.DATA + "=?";
		String[] Projection = new String[]{receivefilePath};
		Cursor cursor = resolver.query(
				uri, 
				projection, 
				SelectionArgs, 
				Projection, 
				null);
		if (cursor != null) 
		{	
			// Only the first row is read. If several rows share the path, the one the provider
			// returns first wins.
			if (cursor.moveToFirst()) 
			{
				filepath = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
				imageid = cursor.getInt(cursor.getColumnIndex(ImageColumns._ID));
				Log.e(TAG, "--1----filepath- = " + filepath + "; imageid = " + imageid);
			}
			cursor.close();
		}
		
		Log.e(TAG, "---2---filepath- = " + filepath + "; imageid = " + imageid);
		return imageid;
	}

	/**
	 * Returns the DATA path of the first thumbnail row whose IMAGE_ID equals imageid, or null if
	 * there is none. The id fills the ? placeholder as its decimal string, so 42 becomes "42".
	 */
	public static String queryMediaThumbTableByImageid(Context context, int imageid) 
	{
		String filepath = null;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Thumbnails.EXTERNAL_CONTENT_URI;
		String[] thumbprojection = new String[]{BaseColumns._ID, 
				Thumbnails.IMAGE_ID, Thumbnails.DATA };
		String thumbSelectionArgs = Thumbnails.IMAGE_ID + "=?";
		String[] thumbProjection = new String[]{imageid + ""};
		Cursor cursor = resolver.query(
				uri, 
				thumbprojection, 
				thumbSelectionArgs, 
				thumbProjection, 
				null);
		if (cursor != null) 
		{	
			if (cursor.moveToFirst()) 
			{
				filepath = cursor.getString(cursor.getColumnIndex(Thumbnails.DATA));
				Log.e(TAG, "----queryMediaThumbTableByImageid------filepath- = " + filepath + "; imageid = " + imageid);
			}
			cursor.close();
		}
		Log.e(TAG, "-----queryMediaThumbTableByImageid-----filepath- = " + filepath + "; imageid = " + imageid);
		return filepath;
	}
	
	public static int insertMediaVideoTable(Context context, TransFileInfoVo receivefile)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		String filepath = receivefile.getFilePath();
		String filename = receivefile.getFileName();
		values.put(Video.Media.DATA, filepath);
		values.put(Video.Media.DISPLAY_NAME, filename);
		// Uses the same fixed bucket display name as the image insert.
		values.put(Video.Media.BUCKET_DISPLAY_NAME, "weichuan");
		Uri video_uri = resolver.insert(uri, values);
		Log.e(TAG, " video_uri = " + video_uri);
		int videoid = 0; 
		if (video_uri != null) {
			videoid = Integer.parseInt(Util.getPathName(video_uri.toString()));
			Log.e(TAG, " videoid = " + videoid);
			
		}
		return videoid;
	}
	
	/**
	 * Links videothumbpath to the video row videoid and returns the new thumbnail row id, or 0
	 * when the insert yields no URI.
	 */
	public static int insertVideoThumbnailTable(Context context, String videoid, String videothumbpath) 
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(Video.Thumbnails.DATA, videothumbpath);
		values.put(Video.Thumbnails.VIDEO_ID, videoid);
		Uri videothumb_uri = resolver.insert(uri, values);
		Log.e(TAG, " videothumb_uri = " + videothumb_uri);
		if (videothumb_uri == null) {
			return 0;
		}
		int videothumb_id = Integer.parseInt(Util.getPathName(videothumb_uri.toString()));
		Log.e(TAG, " videothumb_id = " + videothumb_id);
		return videothumb_id;
	}

	/**
	 * Takes the path from receivefile rather than from a bare string, and returns the matching
	 * video _id or 0.
	 */
	public static int queryMediaVideoPathTable(Context context, TransFileInfoVo receivefile) 
	{
		String filepath = null;
		int videoid = 0;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
		String [] projection = new String[] { VideoColumns._ID, VideoColumns.DATA };
		String SelectionArgs = VideoColumns.DATA + "=?";
		String[] Projection = new String[]{receivefile.getFilePath()};
		Cursor cursor = resolver.query(
				uri, 
				projection, 
				SelectionArgs, 
				Projection, 
				null);
		if (cursor != null) 
		{	
			if (cursor.moveToFirst()) 
			{
				filepath = cursor.getString(cursor.getColumnIndex(VideoColumns.DATA));
				videoid = cursor.getInt(cursor.getColumnIndex(VideoColumns._ID));
				Log.e(TAG, "--1----filepath- = " + filepath + "; videoid = " + videoid);
			}
			cursor.close();
		}
		Log.e(TAG, "---2---filepath- = " + filepath + "; videoid = " + videoid);
		return videoid;
	}
	
	/**
	 * Returns the thumbnail path for the video row videoid, or null when none matches. It follows
	 * the image thumbnail lookup but queries the video thumbnail table.
	 */
	public static String queryMediaVideoThumbTableByVideoid(Context context, int videoid) 
	{
		String filepath = null;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
		String[] thumbprojection = new String[]{BaseColumns._ID, 
				Video.Thumbnails.VIDEO_ID, Video.Thumbnails.DATA };
		String thumbSelectionArgs = Video.Thumbnails.VIDEO_ID + "=?";
		String[] thumbProjection = new String[]{videoid + ""};
		Cursor cursor = resolver.query(
				uri, 
				thumbprojection, 
				thumbSelectionArgs, 
				thumbProjection, 
				null);
		if (cursor != null) 
		{	
			if (cursor.moveToFirst()) 
			{
				filepath = cursor.getString(cursor.getColumnIndex(Video.Thumbnails.DATA));
				Log.e(TAG, "----queryMediaVideoThumbTableByImageid------filepath- = " + filepath + "; videoid = " + videoid);
			}
			cursor.close();
		}
		Log.e(TAG, "-----queryMediaVideoThumbTableByImageid-----filepath- = " + filepath + "; videoid = " + videoid);
		return filepath;
	}

	/**
	 * Inserts an audio row with only a path and a display name. Unlike the image and video
	 * inserts, it sets no bucket name.
	 */
	public static int insertMediaAudioTable(Context context, TransFileInfoVo receivefile)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
		ContentValues values = new ContentValues();
		String filepath = receivefile.getFilePath();
		String filename = receivefile.getFileName();
		values.put(Audio.Media.DATA, filepath);
		values.put(Audio.Media.DISPLAY_NAME, filename);
		Uri audio_uri = resolver.insert(uri, values);
		Log.e(TAG, " audioid = " + audio_uri);
		int audioid = 0;
		if (audio_uri != null) {
			audioid = Integer.parseInt(Util.getPathName(audio_uri.toString()));
			Log.e(TAG, " audioid = " + audioid);
		}
		return audioid;
	}
}
