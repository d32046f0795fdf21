/*
 * Declares the native entry points behind TJSendCenter, which loads the tj library that resolves
 * them. j_tj_init registers the WcTjCallback that later receives results. Most data goes in
 * through set_* calls, each paired with a send_* call. Because the send_* calls take no arguments,
 * they can only work from state the native side keeps between the two calls.
 */
package com.talvetro.jni;

public class WcTjjni 
{
	public native static int j_tj_init(final WcTjCallback pcallback,final int version,final long uid);
	public native static int j_tj_is_running();
	public native static int j_tj_quit();
	/**
	 * Each text field is a byte array preceded by its own length int; the lengths are supplied by
	 * the caller, not read from the arrays.
	 */
	public native static int j_tj_send_register(final int device_len, final byte[] device,final int syshw_len, final byte[] syshw,final int operator_len,final byte[] operator,final int channel_len,final byte[]channel,final int os_len,final byte[]osversion,final int plat,final short appversion,final int reg_type,final int reg_info_len,final byte[]reg_info);
	/**
	 * Takes plat before udid, while TJSendCenter.modifyRegister takes udid first and reorders the
	 * two in its call.
	 */
	public native static int j_tj_modify_register(final int plat,final long udid,final long proof_id,final int os_ver_len,final byte[] os_ver,final int reg_type,final int reg_info_len,final byte[] reg_info);
	public native static int j_tj_set_login(final int index,final int network,final int time);
	public native static int j_tj_send_login();
	/**
	 * Part of the dayclick group: a time in seconds set here, events added through
	 * j_tj_set_dayclick_event, then a send through j_tj_send_dayclick. TJSendCenter calls these
	 * setPageEventDate, setPageEvent and sendPageEvent.
	 */
	public native static int j_tj_set_dayclick_time(final int seconds);
	public native static int j_tj_set_dayclick_event(final int index,final int event_no,final int count);
	public native static int j_tj_send_dayclick();
	public native static int j_tj_send_page_time();
	public native static int j_tj_set_page_time_time(final int seconds);
	public native static int j_tj_set_page_time(final int page_no,final int time);
	public native static int j_tj_set_sendinfo(final int index,final int time,final int vidnum,final int musnum,final int picnum,final int appnum);
	public native static int j_tj_send_sendinfo();
	public native static int j_tj_set_appinfo(final int index,final int applen,final int time,final byte[]app,final int packlen,final byte[]pack);
	public native static int j_tj_send_appinfo();
	public native static int j_tj_set_usedappinfo(final int index,final int applen,final int time,final byte[]app,final int packlen,final byte[]pack);
	public native static int j_tj_send_usedappinfo();
	public native static int j_tj_set_instappinfo(final int index,final int applen,final int time,final byte[]app,final int packlen,final byte[]pack);
	public native static int j_tj_send_instappinfo();
	public native static int j_tj_send_share(final byte[] sharename, final short appversion,final int index,final int time,final int record);
	public native static int j_tj_send_feedback(final int size, final byte[] buf );
	public native static int j_tj_send_comment_share( final long userId,final long replydId,final int time ,final int sourceAppId,final short appversion,final byte[] message,final int message_len);
	public native static int j_tj_send_click_hotlist(final long userId);
}
