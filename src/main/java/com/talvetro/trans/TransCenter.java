/*
 * Wraps the native transfer and HTTP libraries behind one lazily created instance and passes
 * native events on to listeners. Creating the instance loads both libraries, builds a WcCallback
 * around it and hands that callback to native init, so getInstance must run before any native call
 * here. Command methods forward directly to WcJni or WcHttp and return their int result. Each
 * MsgHandler callback is relayed to every registered handler.
 */
package com.talvetro.trans;

import com.talvetro.jni.WcCallback;
import com.talvetro.jni.WcHttp;
import com.talvetro.jni.WcJni;
import com.p2p.microtransmit.utils.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TransCenter implements MsgHandler {
	
	/**
	 * Assigned only by getInstance. The static queue and callback are set in the constructor, so
	 * they stay null until the first call.
	 */
	private static TransCenter __tc = null;
	private static WcCallback __callback = null;
	private static Queue<MsgHandler> __handler = null;
	
	/**
	 * Checks, locks on the class, then checks again, so concurrent first calls run the constructor
	 * once.
	 */
	public static TransCenter getInstance()
	{
		if (__tc ==null)
		{
			synchronized (TransCenter.class) { 
				if (__tc ==null)
					__tc = new TransCenter();
			}
		}
		return __tc;
	}

	public void setMsgHandler(MsgHandler handler){
		// The queue accepts duplicates, so a handler added twice receives each event twice, and
		// each removeMsgHandler call drops one copy.
		__handler.add(handler);
	}
	
	public void removeMsgHandler(MsgHandler handler){
		__handler.remove(handler);
	}
	
	/**
	 * The libraries must load before WcJni.j_wc_init runs. The queue is created before init so
	 * that dispatch never meets a null queue.
	 */
	private TransCenter(){
		System.loadLibrary("trans");
		System.loadLibrary("http");
		__handler = new ConcurrentLinkedQueue<MsgHandler>();
		__callback = new WcCallback(this);
		
		WcJni.j_wc_init(__callback);
		Log.e("trancenter", "-----j_wc_init----") ;
	}
	
	public int HttpStart(){
		// The init result is discarded; only the code from j_http_start is returned.
		WcHttp.j_http_init();
		return WcHttp.j_http_start();
	}
	public int HttpStop(){
		return WcHttp.j_http_stop();
	}
	
	public int HttpSetPath(byte[] name, int size){
		return WcHttp.j_http_set_path(name, size);
	}
	
	public int SetName(byte[] name, int size, int platform, byte[] version){
		return WcJni.j_wc_set_name(name, size, platform, version);
	}
	
	public int StartService(){
		return WcJni.j_wc_start();		
	}
	
	public int StopService(){
		return WcJni.j_wc_stop();
	}
	
	public int SelectUser(int user_id){
		return WcJni.j_wc_select(user_id);
	}
	public int UnSelectUser(int user_id){
		return WcJni.j_wc_unselect(user_id);
	}
	
	public int AddFile(byte[] file, byte[] path, int size, int[] user_ids){
		return WcJni.j_wc_addfile(file, path, size, user_ids);
	}
	
	public int AddContact(byte[] filename, int size, int[] user_ids){
		return WcJni.j_wc_add_contract(filename, size, user_ids);
	}
	
	public int StartSend(long minute){
		return WcJni.j_wc_send(minute);
	}
	
	public int StopSend(){
		return WcJni.j_wc_stopsend();
	}
	
	public int SelectWifi(long ip){
		return WcJni.j_wc_select_wifi(ip);
	}
	
	public int UnSelectWifi(){
		return WcJni.j_wc_unselect_wifi();
	}
	
	public int Recv_Confirm(int type){
		return WcJni.j_wc_recv_confirm(type);
	}
	
	@Override
	public void user_in(M_UserIn msg) {
		// ConcurrentLinkedQueue iteration is weakly consistent, so handlers can be added or
		// removed during dispatch without ConcurrentModificationException. Handlers are called in
		// the order they were added, and every callback below relays in the same way.
		for(MsgHandler m:__handler)
			m.user_in(msg);
	}

	@Override
	public void user_leave(M_UserLeave msg) {
		for(MsgHandler m:__handler)
			m.user_leave(msg);
	}

	@Override
	public void file_send(M_FileSend msg) {
		for(MsgHandler m:__handler)
			m.file_send(msg);
	}

	@Override
	public void file_send_process(M_FileSendProcess msg) {
		for(MsgHandler m:__handler)
			m.file_send_process(msg);
	}

	@Override
	public void file_send_error(M_FileSendError msg) {
		for(MsgHandler m:__handler)
			m.file_send_error(msg);
	}
	
	@Override
	public void wifi_conn_ok(M_WifiConnOk msg) {
		for(MsgHandler m:__handler) {
			m.wifi_conn_ok(msg);
		}
	}
	
	@Override
	public void wifi_dissed() {
		for(MsgHandler m:__handler) {
			m.wifi_dissed();
		}
	}

	@Override
	public void file_recv(M_FileRecv msg) {
		for(MsgHandler m:__handler)
			m.file_recv(msg);
	}

	@Override
	public void file_recv_process(M_FileRecvProcess msg) {
		for(MsgHandler m:__handler)
			m.file_recv_process(msg);
	}

	@Override
	public void file_recv_error(M_FileRecvError msg) {
		for(MsgHandler m:__handler) {
			m.file_recv_error(msg);
		}
		
	}

	@Override
	public void file_stop_send() {
		for(MsgHandler m:__handler)
			m.file_stop_send();
	}

	@Override
	public void recv_contact(M_RecvContact msg) {
		for(MsgHandler m:__handler)
			m.recv_contact(msg);
		
	}

	@Override
	public void send_contact(M_SendContact msg) {
		for(MsgHandler m:__handler)
			m.send_contact(msg);
	}

	@Override
	public void recv_finished() {
		for(MsgHandler m:__handler){
			m.recv_finished();
		}
	}

	@Override
	public void send_finished(M_FileSendFinish msg) {
		for(MsgHandler m:__handler) {
			m.send_finished(msg);
		}
	}

	@Override
	public void recv_needconfirm(M_RecvNeedConfirm msg) {
		for(MsgHandler m:__handler){
			m.recv_needconfirm(msg);
		}
	}

	@Override
	public void recv_confirmfail(M_RecvConfirmfail msg) {
		for(MsgHandler m:__handler){
			m.recv_confirmfail(msg);
		}
	}	
	
}
