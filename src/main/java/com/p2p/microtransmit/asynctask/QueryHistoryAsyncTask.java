/*
 * Reads the inbox history table on a background thread and posts each usable row to the handler as
 * message 26, with the file info parcelled under "inboxVo". Along the way it deletes zero-length
 * files and collects the ids of rows whose file is gone. Those rows are then removed in one call.
 * When the scan finishes, onPostExecute sends a final message 26 with no data attached.
 */
package com.p2p.microtransmit.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.p2p.database.HistoryDB;
import com.p2p.database.SQLiteDBUtil;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.List;

/**
 * 查询收件箱历史记录，异步使用
 * 
 * 
 */

public class QueryHistoryAsyncTask extends AsyncTask<Void, Void, List<TransFileInfoVo>> {

	/**
	 * Public and shared with the receiver; it must be non-null before execute, since both the
	 * background scan and onPostExecute call it.
	 */
	public Handler Handler = null;//消息处理Handle

	private Context context = null;

	public QueryHistoryAsyncTask(Context context, Handler handler) {
		this.context = context;
		Handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<TransFileInfoVo> doInBackground(Void... params) {
		
		// All per-row messages are sent from this background thread; the handler's own looper
		// decides where they are handled.
		return getAllHistoryFiles(context);
	}
	
	@Override
	protected void onPostExecute(List<TransFileInfoVo> result) {
		// Has the same what code as the row messages but carries no bundle, so the receiver must
		// check for data to tell the end marker from a row. The result is ignored; it is always
		// null.
		Message msg = Handler.obtainMessage();
		msg.what = 26;
		Handler.sendMessage(msg);
	}


	/** 获取数据库当前所有收件箱的数据*/
	public List<TransFileInfoVo> getAllHistoryFiles(Context context){
		
		HistoryDB db = new HistoryDB(context);
		Cursor cursor = db.query("receive_history", new String[] { "*" },
				null, null, null, null, null);

		StringBuffer ids = new StringBuffer();
		if(cursor != null){

			while(cursor.moveToNext()){
				
				//从cursor中读取数据
				
				int fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
				int fileId = cursor.getInt(cursor.getColumnIndex("_id"));
				String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
				
				//类型4不检查文件，直接发送
				if(fileType == 4){
					TransFileInfoVo historyFileVo = new TransFileInfoVo();

					historyFileVo.setId(fileId);
					historyFileVo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
					historyFileVo.setFilePath(filePath);
					historyFileVo.setFileSize(cursor.getInt(cursor.getColumnIndex("filesize")));
					historyFileVo.setFilepos(cursor.getInt(cursor.getColumnIndex("filepos")));
					historyFileVo.setFileType(fileType);
					historyFileVo.setThumbpath(cursor.getString(cursor.getColumnIndex("filethumbpath")));
					historyFileVo.setSendUser(cursor.getString(cursor.getColumnIndex("fromname")));
					historyFileVo.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
					
					Message msg = Handler.obtainMessage();
					msg.what = 26;
					Bundle bundle = new Bundle();
					bundle.putParcelable("inboxVo", historyFileVo);
					msg.setData(bundle);
					Handler.sendMessage(msg);
					
					continue;
				}
				
				//文件不存在或大小为0时，记录id以便删除
				
				if(!TextUtils.isEmpty(filePath)){
					File file = new File(filePath);
					if(file != null && file.exists()){
						
						// An existing empty file is deleted from disk and its row queued for
						// deletion.
						if(file.length() == 0){
							
							file.delete();
							ids.append(fileId).append(",");
							
						}else{
							
							TransFileInfoVo historyFileVo = new TransFileInfoVo();
							
							historyFileVo.setId(fileId);
							historyFileVo.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
							historyFileVo.setFilePath(filePath);
							historyFileVo.setFileSize(cursor.getInt(cursor.getColumnIndex("filesize")));
							historyFileVo.setSendUser(cursor.getString(cursor.getColumnIndex("fromname")));
							historyFileVo.setFileType(fileType);
							historyFileVo.setThumbpath(cursor.getString(cursor.getColumnIndex("filethumbpath")));
							historyFileVo.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
							
							Message msg = Handler.obtainMessage();
							msg.what = 26;
							Bundle bundle = new Bundle();
							bundle.putParcelable("inboxVo", historyFileVo);
							msg.setData(bundle);
							Handler.sendMessage(msg);
						}
						
					}else{
						
						// The file no longer exists, so only the database row is queued for
						// deletion.
						ids.append(fileId).append(",");
					}
				}
				
				
			}
			cursor.close();
		}
		// Closed before the deletion call, which receives the context rather than this connection.
		db.close();
		if(ids.length() > 0){
			// Drops the trailing comma, for example "3,7," becomes "3,7", before the ids are
			// passed on as one string.
			ids.deleteCharAt(ids.length()-1);
			SQLiteDBUtil.deleteInboxFileByIds(context,ids.toString()); 
		}
		
		return null;
	}

}
