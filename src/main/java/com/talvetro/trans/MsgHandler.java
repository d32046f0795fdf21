/*
 * Defines the seventeen events that WcCallback delivers, along with the thirteen plain data
 * holders it fills for them. Each message class is a mutable set of public fields, and a new one
 * is built for every event. Because these classes are nested in an interface, they are implicitly
 * public and static. The three events wifi_dissed, file_stop_send and recv_finished take no
 * message at all.
 */
package com.talvetro.trans;

public interface MsgHandler {
	public void user_in( M_UserIn m );
	public void user_leave( M_UserLeave m );
	public void file_send( M_FileSend m );
	public void file_send_process( M_FileSendProcess m );
	public void file_send_error( M_FileSendError m );
	public void wifi_conn_ok( M_WifiConnOk m );
	public void wifi_dissed();
	public void file_recv( M_FileRecv m );
	public void file_recv_process( M_FileRecvProcess m );
	public void file_recv_error( M_FileRecvError m );
	public void file_stop_send();
	public void recv_contact( M_RecvContact m );
	public void send_contact( M_SendContact m );
	public void recv_needconfirm( M_RecvNeedConfirm m );
	public void send_finished( M_FileSendFinish m );
	public void recv_finished();
	public void recv_confirmfail( M_RecvConfirmfail m );
	
	static class M_UserIn {
		public int index;
		public String name;
		public int headindex;
	}
	
	static class M_UserLeave {
		public int index;
	}
	
	static class M_FileSend {
		public int user;
		public int file;
		public int size;
	}
	
	static class M_FileSendProcess {
		public int user;
		public int file;
		public int pos;
		public int size;
	}
	
	static class M_FileSendError {
		public int user;
		public int file;
		public int error;
	}
	
	static class M_WifiConnOk {
		public String name;
		public int size;
		public int wifiheadindex;
	}
	
	/**
	 * path and name arrive as separately decoded Strings. index is the same kind of field that the
	 * receive progress and error messages carry.
	 */
	static class M_FileRecv {
		public String path;
		public String name;
		public int size;
		public int index;
	}
	
	static class M_FileRecvProcess {
		public int index;
		public int pos;
		public int size;
	}
	
	static class M_FileRecvError {
		public int index;
		public int error;
	}
	
	static class M_RecvContact {
		public String contact;
		public int index;
	}
	
	static class M_SendContact {
		public int index;
		public int userindex;
	}
	
	/**
	 * The only long field among these messages.
	 */
	static class M_RecvNeedConfirm {
		public long size;
	}
	
	/**
	 * WcCallback.send_finished stores its user argument here.
	 */
	static class M_FileSendFinish {
		public int index;
	}
	
	static class M_RecvConfirmfail {
		public int userindex;
	}
}
