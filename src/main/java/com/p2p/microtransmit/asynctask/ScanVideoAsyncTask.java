/*
 * Reads every video row in the media store, keeps files that exist and are not empty, and resolves
 * a thumbnail for each on the same thread before sending it. Each video goes to the handler as a
 * code 24 message with a "videoVo" bundle entry of file type 2, with its MIME type and any
 * thumbnail path already set. A last code 24 message with no data, sent from onPostExecute, marks
 * the end.
 */
package com.p2p.microtransmit.asynctask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.p2p.database.MediaDBUtil;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体数据库扫描视频文件
 */
public class ScanVideoAsyncTask extends AsyncTask<Void, Void, List<TransFileInfoVo>> {
    /**
     * Used without a null check for both message kinds.
     */
    public Handler mHandler = null;
    private Context mContext = null;

    public ScanVideoAsyncTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<TransFileInfoVo> doInBackground(Void... params) {

        return getAllVideoFileInfo();
    }

    @Override
    protected void onPostExecute(List<TransFileInfoVo> result) {
        super.onPostExecute(result);


        // Sets no bundle, so the receiver can tell the end of the scan from a video.
        Message msg = mHandler.obtainMessage();
        msg.what = 24;
        mHandler.sendMessage(msg);


    }

    /**
     * Public, so it can be called directly, but it then runs its queries on the caller's thread;
     * it always returns null and reports only through the handler.
     */
    public ArrayList<TransFileInfoVo> getAllVideoFileInfo() {
        Cursor vcursor = null;
        String[] projction = new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE};
        ContentResolver cr = mContext.getContentResolver();
        vcursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projction, null, null, null);
        if(vcursor != null && vcursor.getCount() > 0){
           // One thumbnail query per video, matched on VIDEO_ID, with the id passed as a bound
           // argument.
           String[] thumbprojection = { MediaStore.Video.Media.DATA,MediaStore.Video.Thumbnails.VIDEO_ID};
           String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
            while(vcursor.moveToNext()){
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is not in
                // the projection.
                String filePath = vcursor.getString(vcursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if(TextUtils.isEmpty(filePath)){
                    continue;
                }
                File videoFile = new File(filePath);
                if(videoFile.exists() && videoFile.length() > 0){
                }else{
                    continue;
                }
                int id = vcursor.getInt(vcursor.getColumnIndex(MediaStore.Video.Media._ID));
                TransFileInfoVo mediaFileInfo = new TransFileInfoVo();
                mediaFileInfo.setFileType(2);
                mediaFileInfo.setId(id);
                mediaFileInfo.setFilePath(filePath);
                mediaFileInfo.setFileSize(videoFile.length());
                String name = vcursor.getString(vcursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                mediaFileInfo.setFileName(name);
                mediaFileInfo.setMimeType(vcursor.getString(vcursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                // This runs before the message is sent, so the value object already has any
                // thumbnail path when it is posted.
                Cursor thumbCursor =  cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbprojection
                        , selection, new String[]{ id + "" }, null);
                if(thumbCursor != null){
                       // If no thumbnail row exists or its path is empty, no thumbnail is made and
                       // the path stays unset.
                       if(thumbCursor.moveToFirst()){
                           String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        if(!TextUtils.isEmpty(thumbPath)){
                            File thumbfile = new File(thumbPath);
                            if(thumbfile.exists()){
                                mediaFileInfo.setThumbpath(thumbPath);
                            }else{
                                // A fixed 220 by 220 size, unlike the image tasks, which keep the
                                // aspect ratio.
                                Bitmap bm = Util.getVideoThumbnail(filePath, 220, 220);
                                if(bm != null){
                                    // The file name is only the current time in milliseconds; the
                                    // new path is then recorded against the video id.
                                    thumbPath = Util.saveBitmaptoThumbnail(bm,System.currentTimeMillis()+"");
                                    MediaDBUtil.insertVideoThumbnailTable(mContext,id+"",thumbPath);
                                    mediaFileInfo.setThumbpath(thumbPath);
                                }
                            }
                        }
                    }
                    thumbCursor.close();
                }
                Message msg =mHandler.obtainMessage();
                msg.what = 24;
                Bundle bundle = new Bundle();
                bundle.putParcelable("videoVo", mediaFileInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
        if(vcursor != null){
            vcursor.close();
        }
        return null;
    }


}
