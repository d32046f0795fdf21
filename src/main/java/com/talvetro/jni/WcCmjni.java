/*
 * Declares the native comment entry points. They resolve only after CmSendCenter's constructor
 * loads the cm library, and calling one before that throws UnsatisfiedLinkError.
 */
package com.talvetro.jni;

public class WcCmjni 
{
	public native static int j_commnet_state();
	/**
	 * Registers the callback whose methods receive results; CmSendCenter passes version 1 and the
	 * user id.
	 */
	public native static int  j_comment_init( final WcCmCallback pcallback,final int version ,final long userid);
	/**
	 * Byte arrays are paired with separate length ints such as path_len; each length is chosen by
	 * the caller, not taken from the array.
	 */
	public native static int  j_comment_send_file( final int user, final int file , final int size, final int type, final byte[]initfile,final int path_len,final byte[]path);
	public native static int  j_comment_send_feedback( final int size, final byte[] buf );
	public native static int  j_comment_share_add_file(final int type, final int index,final int size,final int format ,final byte[]initfile,final int path_len,final byte[]path,final int name_len,final int init_version);
	public native static int  j_comment_share_add_msg( final byte[] data, final int len, final int index,final int type, final int init_version,final int source);
	public native static int  j_comment_send_share( final int index );
	public native static int  j_comment_send_comment_share( final long userId,final long replydId,final int time ,final int sourceAppId,final short appVersion,final byte[] message,final int message_len);
	public native static int  j_comment_click_share( final long userId);
	public native static int  j_comment_change_name(final int size, final byte[] height, final int source);
	public native static int  j_comment_thumbs_up(final long userId,final int source);
	public native static int  j_comment_click_hotlist(final int index,final long userId);
	/**
	 * CmSendCenter.quitComment calls this and returns its int result unchanged.
	 */
	public native static int  j_comment_quit();
}
