/*
 * Callback contract for transfer events. TransCenter implements it, so it can receive every event
 * from the native callback, and it passes each event on to other implementations it holds in a
 * queue. Methods fall into groups: peer presence, events for incoming items, events for outgoing
 * items, group membership and matching. Each method takes one nested message class. These are
 * plain mutable holders with public fields and no constructors or checks, so any field the sender
 * does not set keeps the Java default of 0 or null. In them, udid holds a peer id and gid a group
 * id.
 */
package com.p2p.microtransmit.trans;

/**
*  @描述 该接口类主要是给Service去主动做一些连接 查找 以及通讯的过程，当对方断线或者连接都会回调一些成功与失败
*/ 
public interface TransMsgHandler{
    public void user_in(Msg_UserIn a_msg);
    public void user_status(Msg_UserStatus a_msg);
    public void user_leave(Msg_UserLeave a_msg);
    public void user_not_ack(Msg_NotAck a_msg);
    //接受端
    public int  user_not_ack_for_send_item(Msg_SendItemNotAck a_msg);
    public int  item_hdr_in(Msg_ItemHdrIn a_msg);
    public int  item_hdr_end(Msg_ItemHdrEnd a_msg);

    public int  item_recv_process(Msg_ItemRecvProcess a_msg);
    public int  item_recv_end(Msg_ItemRecvEnd a_msg);
    public int  item_rejected(Msg_ItemRejected a_msg);
    public int  item_req_in(Msg_ItemReqIn a_msg);
   
    
    //发送端
    public int  item_send_process(Msg_ItemSendProcess a_msg);
    public int  item_send_end(Msg_ItemSendEnd a_msg);
    public int  recv_needconfirm(Msg_RecvNeedConfirm a_msg);
    public int  recv_confirmfail(Msg_RecvConfirmfail a_msg);

    public int  group_invite_in(Msg_GroupInviteIn a_msg);
    public int  group_apply_in(Msg_GroupApplyIn a_msg);
    public int  group_invite_end(Msg_GroupInviteEnd a_msg);
    public int  group_apply_end(Msg_GroupApplyEnd a_msg);
    public int  group_user_op(Msg_GroupUserOp a_msg);
    public int  group_search_end(Msg_GroupSearchEnd a_msg);

    /**
     * matched has the only message here, Msg_Match, with nothing but a peer id.
     */
    public int  matched(Msg_Match a_msg);

    /**
     * headindex is a plain int; nothing here checks its range.
     */
    public static class Msg_UserIn{
        public long udid;
        public String name;
        public String devicename;
        public int headindex;
    }

    public static class Msg_UserStatus{
        public long udid;
        public int status;
    }

    public static class Msg_UserLeave{
        public long udid;
    }

    public static class Msg_NotAck{
        public long udid;
    }

    public static class Msg_SendItemNotAck{
        public long udid;
        /**
         * Per the inline comments, type carries EnumWCType values; index and type together appear
         * in most item messages.
         */
        public int type; /*EnumWCType*/
        public int index;
    }

    public static class Msg_ItemRecvEnd{
        public long udid;
        public int type; /*EnumWCType*/
        public int index;
        public int errno;
    }

    /**
     * If offset counts bytes done out of size, progress is offset/size, for example 512 of 2048
     * gives 25 percent. Both fields are long, so 512/2048 in integer division gives 0: multiply
     * first or divide in floating point.
     */
    public static class Msg_ItemRecvProcess{
        public long udid;
        public int type; /*EnumWCType*/
        public int index;
        public long offset;
        public long size;
    }

    public static class Msg_ItemRejected{
        public long udid;
        public long gid;
        public int type; /*EnumWCType*/
        public int index;
    }
    public static class Msg_ItemReqIn{
        public long udid;
        /*EnumWCType*/
        public int type;
        public int index;
        public long offset;
    }

    /**
     * Same layout as Msg_ItemRecvProcess, so the same progress arithmetic and integer-division
     * caution apply.
     */
    public static class Msg_ItemSendProcess{
        public long udid;
        /*EnumWCType*/
        public int type;
        public int index;
        public long offset;
        public long size;
    }


    /**
     * Unlike Msg_ItemRecvEnd, this end message also carries gid.
     */
    public static class Msg_ItemSendEnd{
        public long udid;
        public int type; /*EnumWCType*/
        public int index;
        public int errno;
        public long gid;
    }

    public static class Msg_RecvNeedConfirm{
        public long udid;
        public long size;
    }

    public static class Msg_RecvConfirmfail{
        public long udid;
    }
    public static class Msg_ItemHdrIn{
        public long udid;
        public long gid;
        public int index;
        public String name;
        public int type; /*EnumWCType*/
        public int subtype;
        public long size;
    }
    /**
     * TransCenter.transSelectItemsRecv takes a parameter of the same name, file_batch.
     */
    public static class Msg_ItemHdrEnd{
        public long udid;
        public long gid;
        public int count;
        public String name;
        public int file_batch;
    }

    /**
     * Carries only gid, with no udid, unlike Msg_GroupApplyIn and Msg_GroupInviteEnd.
     */
    public static class  Msg_GroupInviteIn{
        public long gid;
    }

    public static class Msg_GroupApplyIn{
        public long gid;
        public long udid;
    }

    public static class Msg_GroupInviteEnd{
        public int code;
        public long gid;
        public long udid;
    }

    public static class Msg_GroupApplyEnd{
        public int code;
        public long gid;
    }

    /**
     * code is a bare int; nothing in this document defines its values.
     */
    public static class Msg_GroupUserOp{
        public long gid;
        public int code;
        public long udid;
    }

    public static class Msg_GroupSearchEnd{
        public long gid;
    }

    public static class Msg_Match{
        public long udid;
    }
}
