/*
 * Process-wide singleton that loads the cm native library, owns the one WcCmCallback handed to the
 * native side, and passes each native result to every registered WcCmMsgHandler. Outgoing calls go
 * straight to WcCmjni and return its int. Incoming results arrive through the callback into this
 * object's own WcCmMsgHandler methods, which loop over the handler queue. Handlers may be added
 * and removed while a dispatch loop is running.
 */
package com.talvetro.trans;

import com.talvetro.jni.WcCmCallback;
import com.talvetro.jni.WcCmjni;
import com.p2p.microtransmit.utils.log.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CmSendCenter implements WcCmMsgHandler
{
	/**
	 * Static and public, and assigned in the constructor; initialComment passes it to the native
	 * side.
	 */
	public  static WcCmCallback  mCallback;
	private static CmSendCenter  cmc = null;
	private static Queue <WcCmMsgHandler>  mHandler = null;
	
	/**
	 * Creates the instance on the first call and checks again inside the class lock, so a thread
	 * that waited on the lock reuses the instance built by the thread before it.
	 */
	public static CmSendCenter getInstance()
	{
		if (cmc == null) {
		    synchronized(CmSendCenter.class) {
		    	if (cmc == null) {
		    		cmc = new CmSendCenter();
		    	}
		    }
		}
		return cmc;
	}
	
	public void setWcCmMsgHandler (WcCmMsgHandler handler) {
		// The queue accepts duplicates, so adding the same handler twice makes it receive each
		// event twice; remove drops only one occurrence.
		mHandler.add(handler);
	}
	
	public void removeWcCmMsgHandler(WcCmMsgHandler handler) {
		mHandler.remove(handler);
	}
	
	private CmSendCenter()
	{
		// If loading fails, the constructor throws, cmc stays null, and no WcCmjni method can be
		// resolved.
		System.loadLibrary( "cm" );
		mCallback = new WcCmCallback(this);
		mHandler = new ConcurrentLinkedQueue <WcCmMsgHandler>();
	}
	
	public int initialComment(long userid)
	{
		return WcCmjni.j_comment_init(mCallback, 1, userid);
	}
	
	public int getCommentThreadStatus()
	{
		return WcCmjni.j_commnet_state();
	}
	
	public int quitComment()
	{
		return WcCmjni.j_comment_quit();
	}
	
	public int commentSendFeedBack(int size, byte[] buf)
	{
		Log.e("sendFeedBack","-----sendFeedBack-------");
		return WcCmjni.j_comment_send_feedback(size, buf);
	}

	@Override
	public int Send_Ok_Proc(int index) 
	{
		// Iteration over ConcurrentLinkedQueue is weakly consistent: a handler added or removed
		// while this loop runs may or may not be called for this event.
		for (WcCmMsgHandler handler : mHandler) {
			handler.Send_Ok_Proc(index);
		}
		return index;
	}

	@Override
	public int Send_Error_Proc(int index) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Send_Error_Proc(index);
		}
		return index;
	}

	@Override
	public int Send_FeedBack_Proc(int feedback_suc) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Send_FeedBack_Proc(feedback_suc);
		}
		return 0;
	}

	@Override
	public int Send_Share_Proc(int suc) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Send_Share_Proc(suc);
		}
		return 0;
	}

	@Override
	public int Comment_Share_Proc(int suc)
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Comment_Share_Proc(suc);
		}
		return 0;
	}

	@Override
	public int Change_Name_Proc(int suc) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Change_Name_Proc(suc);
		}
		return 0;
	}

	@Override
	public int Send_Thumbsup_Proc(int suc) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Send_Thumbsup_Proc(suc);
		}
		return 0;
	}

	@Override
	public int Click_Hotlist_Proc(int suc) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Click_Hotlist_Proc(suc);
		}
		return 0;
	}

	@Override
	public int Click_Share_Proc(int suc) 
	{
		for (WcCmMsgHandler handler : mHandler) {
			handler.Click_Share_Proc(suc);
		}
		return 0;
	}
}
