/*
 * Relays native comment results to the WcCmMsgHandler passed in, with one method per event, each
 * forwarding its single int unchanged. CmSendCenter builds this object with itself as the handler
 * and gives it to WcCmjni.j_comment_init. The handler's return value is dropped and each method
 * returns 0. A null handler makes every method a no-op.
 */
package com.talvetro.jni;

import com.talvetro.trans.WcCmMsgHandler;

public class WcCmCallback 
{
	private WcCmMsgHandler mHandler = null;
	
	public WcCmCallback(WcCmMsgHandler handler) 
	{
		mHandler = handler;
	}
	
	public int send_ok_proc( final int index ) {
		if( mHandler != null ) {
			mHandler.Send_Ok_Proc(index);
		}
		return 0;
	}
	
	public int send_error_proc( final int index ) {
		if( mHandler != null ) {
			mHandler.Send_Error_Proc(index);
		}
		return 0;
	}
	
	public int send_feedback_proc(final int suc ) {
		if( mHandler != null ) {
			mHandler.Send_FeedBack_Proc(suc);
		}
		return 0;
	}
	
	public int send_share_proc(final int suc ) {
		if( mHandler != null ) {
			mHandler.Send_Share_Proc(suc);
		}
		return 0;
	}
	
	public int comment_share_proc( final int suc ) {
		if( mHandler != null ) {
			mHandler.Comment_Share_Proc(suc);
		}
		return 0;
	}
	
	public int change_name_proc( final int suc ) {
		if( mHandler != null ) {
			mHandler.Change_Name_Proc(suc);
		}
		return 0;
	}
	
	/**
	 * The praise event is delivered to the handler's Send_Thumbsup_Proc.
	 */
	public int send_praise_proc( final int suc ) {
		if( mHandler != null ) {
			mHandler.Send_Thumbsup_Proc(suc);
		}
		return 0;
	}
	
	public int click_hotlist_proc( final int suc) {
		if( mHandler != null ) {
			mHandler.Click_Hotlist_Proc(suc);
		}
		return 0;
	}
	
	public int click_share_proc( final int suc ) {
		if( mHandler != null ) {
			mHandler.Click_Share_Proc(suc);
		}
		return 0;
	}
	
}
