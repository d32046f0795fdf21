/*
 * Process-wide singleton that loads the tj native library, wraps part of WcTjjni with String or
 * int arguments, and passes native results on to registered WcTjMsgHandlers. Initial hands
 * mCallback to the native side. Results then flow from that callback into this object's
 * WcTjMsgHandler methods and on to each queued handler. Reporting calls come as set/send pairs:
 * for example, setLogin fills in values and the argument-less sendLogin relies on what the set
 * call left in native state.
 */
package com.talvetro.trans;

import com.talvetro.jni.WcTjCallback;
import com.talvetro.jni.WcTjjni;
import com.p2p.microtransmit.utils.log.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TJSendCenter implements WcTjMsgHandler
{
	public  static  WcTjCallback  mCallback;
	private static  TJSendCenter     tjc = null;
	/**
	 * A concurrent queue, so registering a handler during a dispatch loop does not throw
	 * ConcurrentModificationException.
	 */
	private static  Queue <WcTjMsgHandler>  mHandler = null;

	
	public static TJSendCenter getInstance()
	{
		if (tjc == null) {
		    synchronized(TJSendCenter.class) {
		    	if (tjc == null) {
		    		tjc = new TJSendCenter();
		    	}
		    }
		}
		return tjc;
	}
	
	public void setWcTjMsgHandler (WcTjMsgHandler handler) {
		mHandler.add(handler);
	}
	
	private TJSendCenter()
	{
		// Loading here is what binds the WcTjjni native methods; if it fails, the constructor
		// throws and tjc stays null.
		System.loadLibrary( "tj" );
		mCallback = new WcTjCallback(this);
		mHandler = new ConcurrentLinkedQueue <WcTjMsgHandler>();
	}

	
	
	public int Initial(int version,long uid)
	{     
		Log.e("Initial","---Initial---uid = " + uid);
		return WcTjjni.j_tj_init(mCallback, version, uid);
	}
	
	public int isRunning()
	{
		return WcTjjni.j_tj_is_running();
	}
	
	public int Quit()
	{
		return WcTjjni.j_tj_quit();
	}
	
	/**
	 * Each String is turned into bytes with the default charset, while every length comes from the
	 * caller, so for non-ASCII text the two can differ. For example, "é" is one char but two UTF-8
	 * bytes. A null String throws NullPointerException before the native call.
	 */
	public int sendRegister(int device_len,String device,int syshw_len,String syshw,int oper_len,String oper,int channel_len,String channel,int os_len,String osversion,int plat,short appversion,int reg_type,int reg_info_len,String reg_info)
	{
			return WcTjjni.j_tj_send_register(device_len, device.getBytes(), syshw_len, syshw.getBytes(), oper_len, oper.getBytes(), channel_len, channel.getBytes(), os_len, osversion.getBytes(), plat, appversion, reg_type, reg_info_len, reg_info.getBytes());
	}
	
	public int modifyRegister(long udid,int plat,long proof_id,int os_ver_len,String os_ver,int reg_type,int reg_info_len,String reg_info)
	{
		 // Reorders the arguments: udid comes first here but second in the native signature, after
		 // plat.
		 return WcTjjni.j_tj_modify_register(plat, udid, proof_id, os_ver_len, os_ver.getBytes(), reg_type, reg_info_len, reg_info.getBytes());
	}
	
	public int setLogin(int index,int  network,int time)
	{
		return WcTjjni.j_tj_set_login(index, network, time);
	}
	
	public int sendLogin()
	{
		return WcTjjni.j_tj_send_login();
	}
	
	/**
	 * Calls the native dayclick time setter; it pairs with setPageEvent, and sendPageEvent sends
	 * the result.
	 */
	public int setPageEventDate(int seconds)
	{
		return WcTjjni.j_tj_set_dayclick_time(seconds);
	}
	
	public int setPageEvent(int index,int event_no,int count)
	{
		return WcTjjni.j_tj_set_dayclick_event(index, event_no, count);
	}
	
	public int sendPageEvent()
	{
		return WcTjjni.j_tj_send_dayclick();
	}
	
	public int sendPageStayTime()
	{
		return WcTjjni.j_tj_send_page_time();
	}
	
	/**
	 * Sets the time for the page-time report; setPageStayTime supplies per-page values and
	 * sendPageStayTime sends them.
	 */
	public int setPageStayTimeDate(int seconds)
	{
		return WcTjjni.j_tj_set_page_time_time(seconds);
	}
	
	public int setPageStayTime(int page_no,int time)
	{
		return WcTjjni.j_tj_set_page_time(page_no, time);
	}
	
	public int setSendInfo(int index,int time,int vidnum,int musnum,int picnum,int appnum)
	{
		return WcTjjni.j_tj_set_sendinfo(index, time, vidnum, musnum, picnum, appnum);
	}
	
	public int sendSendInfo()
	{
		return WcTjjni.j_tj_send_sendinfo();
	}
	
	public int setAppInfo(int index,int applen,int time,byte [] app,int packlen,byte [] pack)
	{
		return WcTjjni.j_tj_set_appinfo(index,applen,time, app, packlen, pack);
	}
	
	public int sendAppInfo()
	{
		return WcTjjni.j_tj_send_appinfo();
	}
	
	
    /**
     * Returns the index it was given, unlike the other dispatchers here, which return 0;
     * WcTjCallback ignores the value either way.
     */
    @Override
	public int Send_Ok_Proc(int index) 
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Send_Ok_Proc(index);
    	}
		return index;
	}
	
    @Override
	public int Send_Error_Proc(int index)
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Send_Error_Proc(index);
    	}
		return index;
	}

    @Override
	public int Send_Register_Proc(long udid, long proof_id) 
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Send_Register_Proc(udid, proof_id);
    	}
		return 0;
	}
	
    @Override
	public int Modify_Register_Proc(int suc) 
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Modify_Register_Proc(suc);
    	}
	    return 0;
	}

    @Override
	public int Send_FeedBack_Proc(int feedback_suc) 
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Send_FeedBack_Proc(feedback_suc);
    	}
		return 0;
	}

    @Override
	public int Send_Share_Proc(int suc) 
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Send_Share_Proc(suc);
    	}
    	return 0;
	}

    @Override
	public int Comment_Share_Proc(int suc)
	{
    	for (WcTjMsgHandler handler : mHandler) {
    		handler.Comment_Share_Proc(suc);
    	}
    	return 0;
	}
}
