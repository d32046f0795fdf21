/*
 * Turns events from the native transfer library into TransMsgHandler messages; an instance is what
 * WcTransJni.j_wc_init receives. Each method builds the matching TransMsgHandler message class,
 * copies its arguments into that message's fields and calls the handler method of the same name.
 * No value is checked or changed except byte-array names, which become Strings. Every method
 * returns 0 whatever happens; with no handler, the only work done is the logging in
 * group_search_end and matched.
 */
package com.p2p.microtransmit.jni;

import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.utils.log.Log;

public class WcTransCallBack {
	/**
	 * Single receiver of all converted events, set once by the constructor; when it is null, every
	 * callback builds no message.
	 */
	private TransMsgHandler transMsgHandler = null;
	public WcTransCallBack(TransMsgHandler transMsgHandler) {
		this.transMsgHandler = transMsgHandler;
	}

	/**
	 * name and device_name are decoded with the platform default charset, and a null array throws
	 * NullPointerException before the handler is reached; head is stored as headindex.
	 */
	public int user_in(long udid, byte[] name, int head, byte[] device_name) {
		if(transMsgHandler != null) {
			String sName = new String(name);
			String sDeviceName = new String(device_name);
			TransMsgHandler.Msg_UserIn msg_UserIn = new TransMsgHandler.Msg_UserIn();
			msg_UserIn.udid = udid;
			msg_UserIn.name = sName;
			msg_UserIn.headindex = head;
			msg_UserIn.devicename = sDeviceName;
			transMsgHandler.user_in(msg_UserIn);
		}
		return 0;
	}

	/**
	 * Forwards udid and the raw status int unchanged.
	 */
	public int user_status(long udid, int status) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_UserStatus msg_UserStatus = new TransMsgHandler.Msg_UserStatus();
			msg_UserStatus.udid = udid;
			msg_UserStatus.status = status;
			transMsgHandler.user_status(msg_UserStatus);
		}
		return 0;
	}

	/**
	 * Only udid is carried; leaving and not answering are separate messages for the same udid.
	 */
	public int user_leave(long udid) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_UserLeave msg_UserLeave = new TransMsgHandler.Msg_UserLeave();
			msg_UserLeave.udid = udid;
			transMsgHandler.user_leave(msg_UserLeave);
		}
		return 0;
	}

	public int user_not_ack(long udid) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_NotAck msg_NotAck = new TransMsgHandler.Msg_NotAck();
			msg_NotAck.udid = udid;
			transMsgHandler.user_not_ack(msg_NotAck);
		}
		return 0;
	}

	/**
	 * Unlike user_not_ack, this also carries the item's type and index besides udid.
	 */
	public int user_not_ack_for_send_item(long udid, int type, int index) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_SendItemNotAck msg_SendItemNotAck = new TransMsgHandler.Msg_SendItemNotAck();
			msg_SendItemNotAck.udid = udid;
			msg_SendItemNotAck.type = type;
			msg_SendItemNotAck.index = index;
			transMsgHandler.user_not_ack_for_send_item(msg_SendItemNotAck);
		}
		return 0;
	}

	/**
	 * Header of one incoming item: gid, udid, type, subtype, size and index are copied as given,
	 * and name is decoded as in user_in. item_recv_process, item_recv_end and item_rejected carry
	 * the same udid, type and index fields.
	 */
	public int item_hdr_in(long gid, long udid, int type, byte[] name, long size, int subtype, int index) {
		if(transMsgHandler != null) {
			String sName = new String(name);
			TransMsgHandler.Msg_ItemHdrIn msg_ItemHdrIn = new TransMsgHandler.Msg_ItemHdrIn();
			msg_ItemHdrIn.gid = gid;
			msg_ItemHdrIn.udid = udid;
			msg_ItemHdrIn.type = type;
			msg_ItemHdrIn.name = sName;
			msg_ItemHdrIn.size = size;
			msg_ItemHdrIn.subtype = subtype;
			msg_ItemHdrIn.index = index;
			transMsgHandler.item_hdr_in(msg_ItemHdrIn);
		}
		return 0;
	}

	/**
	 * Ends a header batch; count and file_batch pass through unchanged, and name is decoded with
	 * the default charset.
	 */
	public int item_hdr_end(long gid, long udid, int file_batch, byte[] name, int count) {
		if(transMsgHandler != null) {
			String sName = new String(name);
			TransMsgHandler.Msg_ItemHdrEnd msg_ItemHdrEnd = new TransMsgHandler.Msg_ItemHdrEnd();
			msg_ItemHdrEnd.gid = gid;
			msg_ItemHdrEnd.udid = udid;
			msg_ItemHdrEnd.name = sName;
			msg_ItemHdrEnd.count = count;
			msg_ItemHdrEnd.file_batch = file_batch;
			transMsgHandler.item_hdr_end(msg_ItemHdrEnd);
		}
		return 0;
	}

	/**
	 * offset and size are copied raw, so any progress figure is left to the handler; for example,
	 * offset 512 of size 2048 is one quarter. The error-level and debug-level log lines come
	 * before and after the handler call.
	 */
	public int item_recv_process(long udid, int type, int index, long offset, long size) {
		if(transMsgHandler != null) {
			Log.e("WcTransCallBack","item_recv_process in");
			TransMsgHandler.Msg_ItemRecvProcess msg_ItemRecvProcess = new TransMsgHandler.Msg_ItemRecvProcess();
			msg_ItemRecvProcess.udid = udid;
			msg_ItemRecvProcess.type = type;
			msg_ItemRecvProcess.index = index;
			msg_ItemRecvProcess.offset = offset;
			msg_ItemRecvProcess.size = size;
			transMsgHandler.item_recv_process(msg_ItemRecvProcess);
			Log.d("WcTransCallBack","WcTransCallBack item_recv_process=========");
		}
		return 0;
	}

	/**
	 * errno is copied as received and not interpreted here.
	 */
	public int item_recv_end(long udid, int type, int index, int errno) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_ItemRecvEnd msg_ItemRecvEnd = new TransMsgHandler.Msg_ItemRecvEnd();
			msg_ItemRecvEnd.udid = udid;
			msg_ItemRecvEnd.type = type;
			msg_ItemRecvEnd.index = index;
			msg_ItemRecvEnd.errno = errno;
			transMsgHandler.item_recv_end(msg_ItemRecvEnd);
		}
		return 0;
	}

	/**
	 * Unlike item_recv_end, this carries gid as well as udid, type and index.
	 */
	public int item_rejected(long gid, long udid, int type, int index) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_ItemRejected msg_ItemRejected = new TransMsgHandler.Msg_ItemRejected();
			msg_ItemRejected.gid = gid;
			msg_ItemRejected.udid = udid;
			msg_ItemRejected.type = type;
			msg_ItemRejected.index = index;
			transMsgHandler.item_rejected(msg_ItemRejected);
		}
		return 0;
	}

	/**
	 * offset is copied unchanged along with udid, type and index.
	 */
	public int item_req_in(long udid,int type,int index,long offset) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_ItemReqIn msg_ItemReqIn = new TransMsgHandler.Msg_ItemReqIn();
			msg_ItemReqIn.udid = udid;
			msg_ItemReqIn.type = type;
			msg_ItemReqIn.index = index;
			msg_ItemReqIn.offset = offset;
			transMsgHandler.item_req_in(msg_ItemReqIn);
		}
		return 0;
	}

	/**
	 * Send-side counterpart of item_recv_process with the same five fields, but without logging.
	 */
	public int item_send_process(long udid,int type,int index,long offset,long size) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_ItemSendProcess msg_ItemSendProcess = new TransMsgHandler.Msg_ItemSendProcess();
			msg_ItemSendProcess.udid = udid;
			msg_ItemSendProcess.type = type;
			msg_ItemSendProcess.index = index;
			msg_ItemSendProcess.offset = offset;
			msg_ItemSendProcess.size = size;
			transMsgHandler.item_send_process(msg_ItemSendProcess);
		}
		return 0;
	}

	/**
	 * Carries gid, which item_recv_end lacks, plus errno as received.
	 */
	public int item_send_end(long gid, long udid,int type,int index,int errno) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_ItemSendEnd msg_ItemSendEnd = new TransMsgHandler.Msg_ItemSendEnd();
			msg_ItemSendEnd.gid = gid;
			msg_ItemSendEnd.udid = udid;
			msg_ItemSendEnd.type = type;
			msg_ItemSendEnd.index = index;
			msg_ItemSendEnd.errno = errno;
			transMsgHandler.item_send_end(msg_ItemSendEnd);
		}
		return 0;
	}

	/**
	 * Copies udid and size into the message; no answer is given here.
	 */
	public int recv_needconfirm(long udid,long size) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_RecvNeedConfirm msg_RecvNeedConfirm = new TransMsgHandler.Msg_RecvNeedConfirm();
			msg_RecvNeedConfirm.udid = udid;
			msg_RecvNeedConfirm.size = size;
			transMsgHandler.recv_needconfirm(msg_RecvNeedConfirm);
		}
		return 0;
	}

	/**
	 * Only udid is passed on.
	 */
	public int recv_confirmfail(long udid) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_RecvConfirmfail msg_RecvConfirmfail = new TransMsgHandler.Msg_RecvConfirmfail();
			msg_RecvConfirmfail.udid = udid;
			transMsgHandler.recv_confirmfail(msg_RecvConfirmfail);
		}
		return 0;
	}

	/**
	 * Carries only gid, with no udid.
	 */
	public int group_invite_in(long gid) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_GroupInviteIn msg_GroupInviteIn = new TransMsgHandler.Msg_GroupInviteIn();
			msg_GroupInviteIn.gid = gid;
			transMsgHandler.group_invite_in(msg_GroupInviteIn);
		}
		return 0;
	}

	public int group_apply_in(long gid,long udid) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_GroupApplyIn msg_GroupApplyIn = new TransMsgHandler.Msg_GroupApplyIn();
			msg_GroupApplyIn.gid = gid;
			msg_GroupApplyIn.udid = udid;
			transMsgHandler.group_apply_in(msg_GroupApplyIn);
		}
		return 0;
	}

	/**
	 * code is passed on unchanged for the handler to read.
	 */
	public int group_invite_end(long gid,long udid,int code) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_GroupInviteEnd msg_GroupInviteEnd = new TransMsgHandler.Msg_GroupInviteEnd();
			msg_GroupInviteEnd.gid = gid;
			msg_GroupInviteEnd.udid = udid;
			msg_GroupInviteEnd.code = code;
			transMsgHandler.group_invite_end(msg_GroupInviteEnd);
		}
		return 0;
	}

	/**
	 * Carries gid and code but no udid.
	 */
	public int group_apply_end(long gid,int code) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_GroupApplyEnd msg_GroupApplyEnd = new TransMsgHandler.Msg_GroupApplyEnd();
			msg_GroupApplyEnd.gid = gid;
			msg_GroupApplyEnd.code = code;
			transMsgHandler.group_apply_end(msg_GroupApplyEnd);
		}
		return 0;
	}

	/**
	 * code is forwarded raw together with gid and udid.
	 */
	public int group_user_op(long gid, long udid,int code) {
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_GroupUserOp msg_GroupUserOp = new TransMsgHandler.Msg_GroupUserOp();
			msg_GroupUserOp.gid = gid;
			msg_GroupUserOp.udid = udid;
			msg_GroupUserOp.code = code;
			transMsgHandler.group_user_op(msg_GroupUserOp);
		}
		return 0;
	}

	/**
	 * The first log line runs before the null check, so it appears even when no handler is set.
	 */
	public int group_search_end(long gid) {
		Log.e("WcTransCallBack","------------group_search_end-----------");
		if(transMsgHandler != null) {
			Log.e("WcTransCallBack","------------group_search_end-----------");
			TransMsgHandler.Msg_GroupSearchEnd msg_GroupSearchEnd = new TransMsgHandler.Msg_GroupSearchEnd();
			msg_GroupSearchEnd.gid = gid;
			transMsgHandler.group_search_end(msg_GroupSearchEnd);
		}
		return 0;
	}

	/**
	 * Logs before the null check, then forwards only udid.
	 */
	public int matched(long udid) {
		Log.e("WcTransCallBack","------------matched-----------");
		if(transMsgHandler != null) {
			TransMsgHandler.Msg_Match msg_Match = new TransMsgHandler.Msg_Match();
			msg_Match.udid = udid;
			transMsgHandler.matched(msg_Match);
		}
		return 0;
	}
}
