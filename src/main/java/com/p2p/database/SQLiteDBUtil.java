/*
 * Reads and writes the receive_history table through a HistoryDB object. Status, thumbnail path,
 * index, read and import values are updated per row or across the whole table, and newly received
 * files are inserted in one transaction. The helpers that are given a db do nothing and return
 * false when it is null or closed. The Context-based helpers open their own HistoryDB, run one
 * statement and close it.
 */
package com.p2p.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.util.List;

public class SQLiteDBUtil {
	
	private static String TAG = SQLiteDBUtil.class.getSimpleName();

	private static int SendHistoryCount = 100;
	private static int ReceiveHistoryCount = 1000;
	/**
	 * 按文件索引更新接收记录的文件状态
	 */
	public static boolean updateReceiveStatusHistoryTable(HistoryDB db, int fileindex, int status)
	{
		boolean isUpdateSuccess = false;
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			 values.put("filestatus", status);
			 int result  = db.update(
					 "receive_history", //表名
					 values, //要修改的值
					 " fileindex = ?",//修改条件
					 new String[]{fileindex + ""});//修改条件的参数
			 // Any result except -1 counts as success, so an update that matches no row (result 0)
			 // still returns true. The other update helpers follow the same rule.
			 if (result != -1) 
			 {
				isUpdateSuccess = true;
			} else {
				isUpdateSuccess = false;
			}
			 
			 Log.e(TAG, "updateReceiveStatusHistoryTable " + "------ isUpdateSuccess = " + isUpdateSuccess);
		}
		return isUpdateSuccess;
	}
	
	public static boolean updateReceiveThumbPathHistoryTable(HistoryDB db, String filename, String filethumbpath)
	{
		boolean isUpdateSuccess = false;
		// A null or empty filename or thumbnail path returns false without touching the database.
		// Otherwise every row with that filename gets the new thumbnail path.
		if (!TextUtils.isEmpty(filename) &&
				!TextUtils.isEmpty(filethumbpath)) {
			if (db != null && db.isOpen()) {
				ContentValues values = new ContentValues();
				 values.put("filethumbpath", filethumbpath);
				 int result  = db.update(
						 "receive_history", //表名
						 values, //要修改的值
						 " filename = ?",//修改条件
						 new String[]{filename});//修改条件的参数
				 if (result != -1) 
				 {
					isUpdateSuccess = true;
				} else {
					isUpdateSuccess = false;
				}
				 
				 Log.e(TAG, "updateReceiveThumbPathHistoryTable " + "------ isUpdateSuccess = " + isUpdateSuccess);
			}
		}
		return isUpdateSuccess;
	}
	
	public static boolean updateFileIndexReceiveHistoryTable(HistoryDB db, int fileindex) 
	{
		boolean isUpdateSuccess = false;
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			 values.put("fileindex", fileindex);
			 // With no where clause, this sets fileindex on every row of receive_history, not on
			 // one record.
			 int result  = db.update(
					 "receive_history", //表名
					 values, //要修改的值
					 null, //修改条件
					 null);//修改条件的参数
			 if (result != -1) 
			 {
				isUpdateSuccess = true;
			} else {
				isUpdateSuccess = false;
			}
			 
			 Log.e(TAG, "updateFileIndexHistoryTable " + "----- isUpdateSuccess = " + isUpdateSuccess);
		}
		return isUpdateSuccess;
	}
	
 	/**
 	 * Sets isRead to 1 only on the row with this _id.
 	 */
 	public static void updateInboxFileReadState(Context context, int id){
 		HistoryDB db = new HistoryDB(context);
 		ContentValues values = new ContentValues();
         values.put("isRead", 1);
         db.update("receive_history", values, "_id=?", new String[]{id+""});
         db.close();
 	}
 	
 	public static void deleteInboxFileByIds(Context context, String ids){
 		HistoryDB db = new HistoryDB(context);
 		// ids is placed into the IN list exactly as given, so it must already be a comma-separated
 		// list of row ids such as "3,7,9".
 		String sql = "DELETE FROM receive_history WHERE _id IN (" + ids + ")";
 		db.execSQL(sql);
 		db.close();
 	}
 	
	 
	//接收保存文件信息
	public static boolean insertReceivesHistoryTable(List<TransFileInfoVo> receivefiles, HistoryDB db)
	{
		 boolean isSuccess = false;
		 SQLiteDatabase database = db.getDB();
		 if(database != null)
		 {
			 database.beginTransaction(); // 手动设置开始事务
			 try
			 {
				 for (TransFileInfoVo fileInfoClass : receivefiles) 
				 {
					 // Only entries whose id is still 0 are inserted, so calling again with the
					 // same list adds no duplicate rows. Each new row starts with filestatus 0,
					 // and its insert result is written back as the entry's id.
					 if (fileInfoClass.getId() == 0) {
						 ContentValues values = new ContentValues();
						 values.put("filepath", fileInfoClass.getFilePath());
						 values.put("filename", fileInfoClass.getFileName());
						 values.put("filesize", fileInfoClass.getFileSize());
						 values.put("fileindex", fileInfoClass.getFileIndex());
						 values.put("filepos", fileInfoClass.getFilepos());
						 values.put("filetype", fileInfoClass.getFileType());
						 values.put("fromname", fileInfoClass.getSendUser());
						 values.put("filestatus", 0);
						 values.put("filethumbpath", fileInfoClass.getThumbpath());
						 fileInfoClass.setId((int) database.insert("receive_history", null, values));
					 }
				 }
				 database.setTransactionSuccessful(); // 设置事务标志为成功 程序执行到endTransaction()
				 isSuccess = true;
			 }
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
			 finally
			 {
				 // Runs on every path. If setTransactionSuccessful was not reached, for example
				 // because a null list made the loop throw, endTransaction rolls back every insert
				 // of this call and false is returned.
				 database.endTransaction(); // 处理完成
			 }
		 } 
		 return isSuccess;
   }
	
	/**
	 * Sets filepos to 1 for the single row with this _id.
	 */
	public static void updateConteactImportState(Context context,int id){
 		HistoryDB db = new HistoryDB(context);
 		ContentValues values = new ContentValues();
         values.put("filepos", 1);
         db.update("receive_history", values, "_id=?", new String[]{id+""});
         db.close();
 	}
	
	
}
