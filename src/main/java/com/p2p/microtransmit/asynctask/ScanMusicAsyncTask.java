/*
 * Reads every audio row in the media store on the background thread and posts each existing file
 * over 1 KB to the handler as a code 23 message with an "audioVo" bundle entry of file type 1. No
 * thumbnails are made. After the loop, one more code 23 message with no data marks the end.
 */
package com.p2p.microtransmit.asynctask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.ArrayList;

/**
 * 媒体数据库扫描音频文件
 */
public class ScanMusicAsyncTask extends AsyncTask<Void, ArrayList<TransFileInfoVo>, ArrayList<TransFileInfoVo>> {
    /**
     * Used without a null check for both message kinds.
     */
    public Handler handler;
    private ContentResolver cr;

    /**
     * 构造函数
     * @param context
     * @param handler
     */
    public ScanMusicAsyncTask(Context context, Handler handler) {
        this.handler = handler;
        cr = context.getContentResolver();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<TransFileInfoVo> doInBackground(Void... params) {

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID
                , MediaStore.Audio.Media.TITLE
                , MediaStore.Audio.Media.DATA
                , MediaStore.Audio.Media.ALBUM_ID
                , MediaStore.Audio.Media.SIZE
                , MediaStore.Audio.Media.DISPLAY_NAME
        };

        // No selection or sort order, so all external audio rows are read in the provider's
        // default order.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                String musicpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (musicpath == null) {
                    continue;
                }
                File musicfile = new File(musicpath);
                // Also drops small files: a 1024-byte file is skipped, and a 1025-byte file is
                // kept.
                if (!musicfile.exists() || musicfile.length() <= 1024) {
                    continue;
                }
                TransFileInfoVo audioFileInfo = new TransFileInfoVo();
                audioFileInfo.setFileType(1);
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                // The name shown is the display name, which usually includes the extension, not
                // the title.
                String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                audioFileInfo.setId(id);
                audioFileInfo.setFileName(filename);
                String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                audioFileInfo.setFilePath(filepath);
                //-----------文件大小------------------
                audioFileInfo.setFileSize(musicfile.length());

                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                msg.what = 23;
                bundle.putParcelable("audioVo", audioFileInfo);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<TransFileInfoVo> result) {
        super.onPostExecute(result);
        // Sets no bundle, which tells the end of the scan apart from the per-file messages that
        // share code 23.
        Message msg = handler.obtainMessage();
        msg.what = 23;
        handler.sendMessage(msg);

    }
}
