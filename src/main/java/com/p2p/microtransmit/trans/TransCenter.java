/*
 * Two-way bridge between Java and the native transfer library. The singleton constructor loads
 * "wctrans", wraps this instance in a WcTransCallBack and passes it to j_wc_init; native events
 * then arrive at this class's TransMsgHandler methods. Outgoing calls (identity, service start and
 * stop, item selection and sending, group operations, matching) pass their arguments to WcTransJni
 * and return its status. Each incoming event goes to every handler added through setMsgHandler, in
 * insertion order, on the thread that delivers the callback. The int-returning events always
 * return 0, whatever the handlers return.
 */
package com.p2p.microtransmit.trans;

import com.p2p.microtransmit.jni.WcTransCallBack;
import com.p2p.microtransmit.jni.WcTransJni;
import com.p2p.microtransmit.utils.log.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TransCenter implements TransMsgHandler{
    private static volatile TransCenter mTranCenter = null;
    /**
     * A static field keeps a strong Java reference to the callback object given to j_wc_init for
     * as long as the class is loaded.
     */
    private static WcTransCallBack mWcTransCallback = null;
	/**
	 * The static handler queue is created in the constructor. setMsgHandler is an instance method,
	 * so it can only run after getInstance, and by then the queue exists. Because the queue is
	 * concurrent, handlers can be added while an event is being dispatched; a loop already running
	 * may or may not see the new handler.
	 */
	private static Queue<TransMsgHandler> mQueueHandler = null;

    public static TransCenter getInstance(){
        if(mTranCenter == null){
            synchronized(TransCenter.class) {
                if(mTranCenter == null) {
                    mTranCenter = new TransCenter();
                }
            }
        }

        return mTranCenter;
    }

    /**
     * Duplicates are skipped through contains, which compares with equals. Nothing in this class
     * removes a handler. ConcurrentLinkedQueue.add throws NullPointerException for a null handler.
     */
    public void setMsgHandler(TransMsgHandler a_hdl){
        if(mQueueHandler.contains(a_hdl) == false)
        {
            mQueueHandler.add(a_hdl);
        }
    }

    private TransCenter(){
        System.loadLibrary("wctrans");
		// The queue and the callback must exist before j_wc_init is called. An event the native
		// side delivers during or right after init would otherwise iterate over a null queue.
		mQueueHandler = new ConcurrentLinkedQueue<TransMsgHandler>();
        mWcTransCallback = new WcTransCallBack(this);
        WcTransJni.j_wc_init(mWcTransCallback);
        Log.e("trancenter", "-----TransCenter----");
		
    } 

    /**
     * The result is written into a_uid, so the caller needs an array of length at least 1; the
     * return value is only the native status.
     */
    public int transGetUid(byte[] a_net_addr, long[] a_uid){
        return WcTransJni.j_wc_udid_from_ip(a_net_addr,a_uid);
    }

    public int transSetName(long a_uid, byte[] a_name, int a_name_index
            , byte[] a_device_name, byte[] a_mac, byte[] a_ip){
        return WcTransJni.j_wc_set_name(a_uid, a_name, a_name_index
                , a_device_name, a_mac, a_ip);
    }

    public int transSetOs(int a_os){
        return WcTransJni.j_wc_set_os(a_os);
    }

    public int transSetVersion(byte[] a_version){
        return WcTransJni.j_wc_set_version(a_version);
    }

    public int transSetStatus(int a_status){
        return WcTransJni.j_wc_set_status(a_status);
    }

    public int transSetPath(byte[] a_path){
        return WcTransJni.j_wc_set_path(a_path);
    }

    public int transStartService(){
        return WcTransJni.j_wc_start();
    }

    public int transHotStartService(){
        return WcTransJni.j_wc_start_hotpoint();
    }

    public int transHotStartServiceRecv(){
        return WcTransJni.j_wc_start_hotpoint_recv();
    }

    public int transStopService(){
        return WcTransJni.j_wc_stop();
    }

    public int transRefresh(){
        return WcTransJni.j_wc_refresh();
    }

    public int transShieldUser(long a_gid, long a_uid){
        return WcTransJni.j_wc_shield_user(a_gid, a_uid);
    }

    public int transUnShieldUser(long a_gid, long a_uid){
        return WcTransJni.j_wc_unshield_user(a_gid, a_uid);
    }

    /**
     * a_index is an array passed through to native code; this method does not read it.
     */
    public int transSelectItem(long a_gid, long a_uid, int a_type, byte[] a_hdr, byte[] a_data
            , int a_subtype, long a_size, int[] a_index){
        return WcTransJni.j_wc_select_item(a_gid, a_uid, a_type, a_hdr, a_data
                , a_subtype, a_size, a_index);
    }

    /***
     * 根据GID发送数据
     * @param a_gid 组ID
     * @param a_uid 用户ID
     * @param a_size 数据大小
     */
    public int transStartSend(long a_gid, long a_uid, long a_size){
        return WcTransJni.j_wc_send(a_gid, a_uid, a_size);
    }

    public int transSelectItemsRecv(long a_gid, long a_uid, int file_batch){
        return WcTransJni.j_wc_select_items_recv(a_gid, a_uid, file_batch);
    }

    /**
     * The group id comes back through the a_gid array, not the return value, which is a status.
     */
    public int transGroupCreate(long[] a_uids, int[] a_gid){
        return WcTransJni.j_wc_group_create(a_uids, a_gid);
    }

    public int transGroupMembers(long a_gid, int a_uid_cnt, long[] a_uids){
        return WcTransJni.j_wc_group_members(a_gid, a_uid_cnt, a_uids);
    }

    /**
     * a_ret and the other array arguments go to native code as they are; anything the native side
     * writes to them is the caller's to read after the call.
     */
    public int transGroupCreator(long a_gid, int a_uid_cnt, long[] a_uids, int[] a_ret){
        return WcTransJni.j_wc_group_creator(a_gid, a_uid_cnt, a_uids, a_ret);
    }

    public int transGroupInvite(long a_gid, long a_uid, int[] a_ret){
        return WcTransJni.j_wc_group_invite(a_gid, a_uid, a_ret);
    }

    public int transGroupInviteOp(long a_gid, int a_agree, int[] a_ret){
        return WcTransJni.j_wc_group_invite_op(a_gid, a_agree, a_ret);
    }

    public int transGroupPersonLeave(long a_gid, int[] a_ret){
        return WcTransJni.j_wc_group_leave(a_gid, a_ret);
    }

    public int transGroupSearchOp(int a_op, int[] a_ret){
        return WcTransJni.j_wc_group_search_op(a_op, a_ret);
    }

    public int transGroupApply(long a_gid, long[] fresh_gid, int[] a_ret){
        return WcTransJni.j_wc_group_apply(a_gid, fresh_gid, a_ret);
    }

    public int   transGroupApplyOp(long a_gid, long a_uid, int a_agree, int[] a_ret){
        return WcTransJni.j_wc_group_apply_op(a_gid, a_uid, a_agree, a_ret);
    }

    public int   transShakeMatch(){
        return WcTransJni.j_wc_match();
    }

    /**
     * If a handler throws, the loop stops: later handlers miss this event and the exception goes
     * back to whoever called user_in.
     */
    public void user_in(Msg_UserIn a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.user_in(a_msg);
		}
    }

    public void user_status(Msg_UserStatus a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.user_status(a_msg);
		}
    }
    public void user_leave(Msg_UserLeave a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.user_leave(a_msg);
		}
    }
    public void user_not_ack(Msg_NotAck a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.user_not_ack(a_msg);
		}
    }
    /**
     * The handlers' int results are discarded, so the native side receives 0 however many handlers
     * there are, including none.
     */
    public int user_not_ack_for_send_item(Msg_SendItemNotAck a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.user_not_ack_for_send_item(a_msg);
		}
        return 0;
    }
    public int item_hdr_in(Msg_ItemHdrIn a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_hdr_in(a_msg);
		}
        return 0;
    }
    public int item_hdr_end(Msg_ItemHdrEnd a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_hdr_end(a_msg);
		}
        return 0;
    }
    public int item_recv_process(Msg_ItemRecvProcess a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_recv_process(a_msg);
            // This logs inside the loop, so it writes one line per registered handler: two
            // handlers give two lines per progress event, and no handlers give none.
            Log.d("TransCenter", "TransCenter item_recv_process=========");
		}
        return 0;
    }

    public int item_recv_end(Msg_ItemRecvEnd a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_recv_end(a_msg);
		}
        return 0;
    }
    public int item_rejected(Msg_ItemRejected a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_rejected(a_msg);
		}
        return 0;
    }
    public int item_req_in(Msg_ItemReqIn a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_req_in(a_msg);
		}
        return 0;
    }
    public int item_send_process(Msg_ItemSendProcess a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_send_process(a_msg);
		}
        return 0;
    }
    public int item_send_end(Msg_ItemSendEnd a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.item_send_end(a_msg);
		}
        return 0;
    }
    public int recv_needconfirm(Msg_RecvNeedConfirm a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.recv_needconfirm(a_msg);
		}
        return 0;
    }
    public int recv_confirmfail(Msg_RecvConfirmfail a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.recv_confirmfail(a_msg);
		}
        return 0;
    }

    public int  group_invite_in(Msg_GroupInviteIn a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.group_invite_in(a_msg);
		}
        return 0;
    }

    public int  group_apply_in(Msg_GroupApplyIn a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.group_apply_in(a_msg);
		}
        return 0;
    }

    public int  group_invite_end(Msg_GroupInviteEnd a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.group_invite_end(a_msg);
		}
        return 0;
    }

    public int  group_apply_end(Msg_GroupApplyEnd a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.group_apply_end(a_msg);
		}
        return 0;
    }

    public int  group_user_op(Msg_GroupUserOp a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.group_user_op(a_msg);
		}
        return 0;
    }

    public int  group_search_end(Msg_GroupSearchEnd a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.group_search_end(a_msg);
		}
        return 0;
    }

    /**
     * Dispatched the same way as every other event. With no handlers registered, the event is
     * dropped silently and 0 is still returned.
     */
    public int  matched(Msg_Match a_msg){
		for(TransMsgHandler a_hdl:mQueueHandler)
		{
			a_hdl.matched(a_msg);
		}
        return 0;
    }
}
