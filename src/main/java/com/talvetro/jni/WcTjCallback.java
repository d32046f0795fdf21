/*
 * Relays native results to the WcTjMsgHandler supplied; TJSendCenter sets this to itself before
 * passing the object to WcTjjni.j_tj_init. Each method forwards its arguments unchanged, drops the
 * handler's result and returns 0. When the handler is null, every method does nothing.
 */
package com.talvetro.jni;

import com.talvetro.trans.WcTjMsgHandler;

public class WcTjCallback 
{
    private WcTjMsgHandler mHandler = null;
	
	public WcTjCallback(WcTjMsgHandler handler) 
	{
		mHandler = handler;
	}
	
	public int send_ok_proc( final int index) {
		if( mHandler != null ) {
		    mHandler.Send_Ok_Proc(index);
		}
		return 0;
	}
	
	public int send_error_proc( final int index) {
		if( mHandler != null ) {
		    mHandler.Send_Error_Proc(index);
		}
		return 0;
	}
	
	/**
	 * This is the only callback carrying two longs, in the same udid and proof_id form that
	 * j_tj_modify_register takes.
	 */
	public int send_register_proc( final long udid,final long proof_id) {
		if( mHandler != null ) {
		    mHandler.Send_Register_Proc(udid,proof_id);
		}
		return 0;
	}
	
	public int modify_register_proc(int suc) {
		if( mHandler != null ) {
		    mHandler.Modify_Register_Proc(suc);
		}
		return 0;
	}
	
	public int send_feedback_proc(final int suc) {
		if( mHandler != null ) {
		    mHandler.Send_FeedBack_Proc(suc);
		}
		return 0;
	}
	
	public int send_share_proc(final int suc) {
		if( mHandler != null ) {
		    mHandler.Send_Share_Proc(suc);
		}
		return 0;
	}
	
	public int comment_share_proc(final int suc) {
		if( mHandler != null ) {
		    mHandler.Comment_Share_Proc(suc);
		}
		return 0;
	}
}
