/*
 * Turns flat callback arguments into MsgHandler message objects and passes each one to the single
 * handler given at construction. Each data-carrying method copies its ints into a new M_* object,
 * decodes any byte arrays to Strings with the platform default charset, and then calls the
 * matching MsgHandler method. Three events (wifi_dissed, stopped and recv_finished) carry no data
 * and call a no-argument handler method. When the handler is null, nothing is built or forwarded.
 * Every method returns 0 either way, so a caller cannot tell from the result whether the event was
 * delivered.
 */
package com.talvetro.jni;

import com.talvetro.trans.MsgHandler;
import com.p2p.microtransmit.utils.log.Log;

public class WcCallback {
	/**
	 * Set once by the constructor and never reassigned here; a null value turns every callback
	 * into a no-op.
	 */
	private MsgHandler msgH = null;
	public WcCallback( MsgHandler msgh ) {
		msgH = msgh;
	}
	
	public int user_in( final int index, final byte[] name, final int headindex)
	{
		if( msgH != null ) {
			// new String(byte[]) decodes the whole array with the default charset, so any zero
			// bytes in it, including a C-style terminator, become characters of the String.
			String _name = new String (name);
			MsgHandler.M_UserIn msg = new MsgHandler.M_UserIn();
			msg.index = index;
			msg.name = _name;
			msg.headindex = headindex;
			msgH.user_in( msg );
		}
		return 0;
	}
	
	public int user_leave(final int index) 
	{		
		if( msgH != null ) {
			MsgHandler.M_UserLeave msg = new MsgHandler.M_UserLeave();
			msg.index = index;
			msgH.user_leave( msg );
		}
		return 0;
	}
	
	public int file_send (final int user, final int file, final int size)
	{
		if( msgH != null ) {
			Log.e("tag","-------------file send-----------------");
			MsgHandler.M_FileSend msg = new MsgHandler.M_FileSend();
			msg.user = user;
			msg.file = file;
			msg.size = size;
			msgH.file_send( msg );
		}
		return 0;
	}
	
	public int file_send_process (final int user, final int file, final int pos, final int size)
	{
		if( msgH != null  ) {
			MsgHandler.M_FileSendProcess msg = new MsgHandler.M_FileSendProcess();
			msg.user = user;
			msg.file = file;
			msg.pos = pos;
			msg.size = size;
			msgH.file_send_process( msg );
		}
		return 0;
	}
	
	public int file_send_error(final int user, final int file, final int error)
	{
		if( msgH != null ) {
			MsgHandler.M_FileSendError msg = new MsgHandler.M_FileSendError();
			msg.user = user;
			msg.file = file;
			msg.error = error;
			msgH.file_send_error( msg );
		}
		return 0;
	}
	
	/**
	 * Decodes the name the same way as user_in, and logs it before it is forwarded.
	 */
	public int wifi_conn_ok(final byte[] name,final int size,final int wifiheadindex)
	{
		if( msgH != null ) {
		    String _name = new String(name);
			Log.e("wifi_conn_ok","---wifi_conn_ok----- _name = " + _name);
			MsgHandler.M_WifiConnOk msg = new MsgHandler.M_WifiConnOk();
			msg.name = _name;
			msg.size = size;
			msg.wifiheadindex = wifiheadindex;
			msgH.wifi_conn_ok( msg );
		}
		return 0;
	}
	public int wifi_dissed()
	{
		if( msgH != null ) {
			msgH.wifi_dissed();
		}
		return 0;
	}
	
	/**
	 * The two arrays are decoded separately and are not joined here, so the handler receives path
	 * and name as distinct fields.
	 */
	public int file_recv (final byte[] path,final byte[] name, final int size,final int index)
	{
		if( msgH != null ) {
			String spath = new String(path);
			String sname = new String(name);
			MsgHandler.M_FileRecv msg = new MsgHandler.M_FileRecv();
			msg.path = spath;
			msg.name = sname;
			msg.size = size;
			msg.index = index;
			msgH.file_recv( msg );
		}
		return 0;
	}
	
	public int file_recv_process (final int index, final int pos, final int size)
	{
		if( msgH != null ) {
			MsgHandler.M_FileRecvProcess msg = new MsgHandler.M_FileRecvProcess();
			msg.index = index;
			msg.pos = pos;
			msg.size = size;
			msgH.file_recv_process( msg );
		}
		return 0;
	}
	
	public int file_recv_error( final int index, final int error)
	{		
		if( msgH != null ) {
			MsgHandler.M_FileRecvError msg = new MsgHandler.M_FileRecvError();
			msg.index = index;
			msg.error = error;
			msgH.file_recv_error( msg );
		}
		return 0;
	}

	public int recv_contact(final byte[] contact,final int index)
	{
		if (msgH != null) {
			 String scontact = new String(contact);
			 MsgHandler.M_RecvContact msg = new MsgHandler.M_RecvContact();
			 msg.contact = scontact;
			 msg.index = index;
			 msgH.recv_contact(msg);
		}
	    return 0;
	}
	
	public int send_contact(final int userindex,final int index)
	{
		if (msgH != null) {
			MsgHandler.M_SendContact msg = new MsgHandler.M_SendContact();
			msg.index = index;
			msg.userindex = userindex;
			msgH.send_contact(msg);
		}
		return 0;
	}
	
	/**
	 * Forwards to the handler's file_stop_send, without a message object.
	 */
	public int stopped()
	{
		if( msgH != null ) {
			msgH.file_stop_send();
		}
		return 0;
	}
	public int recv_finished()
	{
		if (msgH != null) {
			msgH.recv_finished();
		}
		return 0;
	}
	/**
	 * The user argument is stored in the message's index field, so handlers read the user value
	 * from M_FileSendFinish.index.
	 */
	public int send_finished(final int user)
	{
		if (msgH != null) {
			MsgHandler.M_FileSendFinish msg = new MsgHandler.M_FileSendFinish();
			msg.index = user;
			msgH.send_finished(msg);
		}
		return 0;
	}
	
	/**
	 * This is the only callback here that takes a long, matching M_RecvNeedConfirm.size, so sizes
	 * above Integer.MAX_VALUE reach the handler intact.
	 */
	public int recv_needconfirm(long size)
	{
		if (msgH != null) {
			MsgHandler.M_RecvNeedConfirm msg = new MsgHandler.M_RecvNeedConfirm();
			msg.size = size;
			Log.e("send","---------recv_needconfirm-----------");
			msgH.recv_needconfirm(msg);
		}
		return 0;
	}
	
	public int recv_confirmfail(final int userindex)
	{
		if (msgH != null) {
			MsgHandler.M_RecvConfirmfail msg = new MsgHandler.M_RecvConfirmfail();
			msg.userindex = userindex;
			Log.e("send","---------recv_confirmfail-----------");
			msgH.recv_confirmfail(msg);
		}
		return 0;
	}

}
