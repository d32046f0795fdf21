/*
 * Declares nine callbacks that each take one count and return an int. Five of them share names and
 * signatures with WcTjMsgHandler, so one class can implement both.
 */
package com.talvetro.trans;

public interface WcCmMsgHandler {

	public int Click_Hotlist_Proc(int hotlist_count);

	public int Click_Share_Proc(int share_count);
	
	public int Send_Share_Proc(int share_count);

	public int Comment_Share_Proc(int share_count);
	
	public int Send_Thumbsup_Proc(int thumbsup_count);
	
	public int Send_Ok_Proc(int send_ok_count);
	
	public int Send_Error_Proc(int send_error_count);

	public int Change_Name_Proc(int change_name_count);

	public int Send_FeedBack_Proc(int feedback_count);
}
