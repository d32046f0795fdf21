/*
 * Declares seven int-returning callbacks. Send_Register_Proc takes the traffic_up and traffic_down
 * longs, and each of the others takes one int.
 */
package com.talvetro.trans;

public interface WcTjMsgHandler {

	int Send_Register_Proc(long traffic_up, long traffic_down);

	int Modify_Register_Proc(int modify_count);

	public int Send_Share_Proc(int share_count);

	public int Comment_Share_Proc(int share_count);
	
	public int Send_Ok_Proc(int send_ok_count);
	
	public int Send_Error_Proc(int send_error_count);

	public int Send_FeedBack_Proc(int feedback_count);
}
