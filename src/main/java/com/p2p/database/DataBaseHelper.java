/*
 * Defines the SQLite schema for the app's file-transfer history: one table for sent files and one
 * for received files, created together on first open and both dropped and recreated when the
 * schema version changes.
 */
package com.p2p.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper
{	
	private static String CREATE_SENDHOSTROY_TABLE = 
			" create table if not exists send_history( "
			+ "_id integer  primary key autoincrement,"
			+ "filelocalpath text,"
			+ "filename text,"
			+ "filesize integer,"
			+ "fileindex integer,"
			+ "filepos integer, "
			+ "filetouser integer, "
			+ "toname text,"
			+ "filestatus integer)";
	
	private static String CREATE_RECEIVEHISTORY_TABLE = 
			" create table if not exists receive_history( "
			+ "_id integer  primary key autoincrement,"
			+ "filepath text,"
			+ "filename text,"
			+ "filesize integer,"
			+ "fileindex integer,"
			+ "filepos integer,"
			+ "filetype integer,"
			+ "fromname text, "
			+ "filestatus integer,"
			+ "filethumbpath text,"
			+ "isRead integer)";
	
	public DataBaseHelper(Context context)
	{
		// Opens the database file FileHistoryDB at schema version 21 with the default cursor
		// factory. Raising this number makes onUpgrade run, which discards every stored history
		// row.
		super(context, "FileHistoryDB", null, 21);

	}	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL(CREATE_SENDHOSTROY_TABLE);
		db.execSQL(CREATE_RECEIVEHISTORY_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS send_history");
		db.execSQL("drop table if exists receive_history");
		// Rebuilds the tables from the same two create statements, so after an upgrade the schema
		// matches them and both tables are empty.
		onCreate(db);
	}
}
