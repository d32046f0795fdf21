/*
 * Declares the static native entry points into the transfer library, each returning an int.
 * j_wc_init registers the WcTransCallBack that receives events. The remaining calls set identity,
 * status, path and version, select, reject or receive items, start and cancel sends, and manage
 * groups. Parameters such as errnoArray, gidArray, udidarray, outudid, item_index and ihead are
 * arrays, which is the only way these methods can hand values beyond their int result back to
 * Java.
 */
package com.p2p.microtransmit.jni;

public class WcTransJni {

    /**
     * callbacks is the object whose user_, item_, group_ and matched methods turn events into
     * TransMsgHandler messages.
     */
    public native static int j_wc_init(WcTransCallBack callbacks);

    /**
     * Text values are passed as raw byte arrays, so the caller chooses their encoding.
     */
    public native static int j_wc_set_name(long udid, byte[] name, int ihead, byte[] device_name, byte[] device_distinction, byte[] other);

    public native static int j_wc_stop();

    public native static int j_wc_refresh();

    public native static int j_wc_match();

    public native static int j_wc_set_status(int status);

    public native static int j_wc_get_user_info(long udid, byte[] name, int[] ihead, byte[] device_name);

    public native static int j_wc_select_wifi(long udid);

    public native static int j_wc_unselect_wifi();

    public native static int j_wc_set_path(byte[] path);

    /**
     * The type and index pair used here also identifies items in j_wc_unselect_item,
     * j_wc_reject_item and j_wc_select_item_recv.
     */
    public native static int j_wc_select_item(long gid, long udid, int type, byte[] name, byte[] data, int subtype, long size, int[] item_index);


    public native static int j_wc_unselect_item(long udid, int type, int index);

    public native static int j_wc_set_os(int os);

    public native static int j_wc_set_version(byte[] version);


    public native static int j_wc_reject_item(long udid, int type, int index);

    public native static int j_wc_reject_items(long udid, long file_batch);

    public native static int j_wc_send(long gid, long udid, long len);


    public native static int j_wc_cancel_send();

    public native static int j_wc_select_item_recv(long udid, int type, int index);

    public native static int j_wc_select_items_recv(long gid, long udid, int file_batch);

    public native static int j_wc_recv_confirm(int index);

    public native static int j_wc_group_invite(long gid, long udid, int[] errnoArray);

    public native static int j_wc_group_apply(long gid, long[] gidArray, int[] errnoArray);

    public native static int j_wc_group_invite_op(long gid, int op, int[] errnoArray);

    public native static int j_wc_group_apply_op(long gid, long udid, int op, int[] errnoArray);

    public native static int j_wc_shield_user(long gid, long udid);

    public native static int j_wc_unshield_user(long gid, long udid);

    public native static int j_wc_group_create(long[] udidarray, int[] errnoArray);

    public native static int j_wc_group_creator(long gid, int count, long[] udidarray, int[] errnoArray);

    public native static int j_wc_group_members(long gid, int count, long[] udidarray);

    public native static int j_wc_group_search_op(int op, int[] errnoArray);

    public native static int j_wc_group_leave(long gid, int[] errnoArray);

    public native static int j_wc_udid_from_ip(byte[] ip, long[] outudid);

    public native static int j_wc_leave();

    public native static int j_wc_start();

    public native static int j_wc_start_hotpoint();

    public native static int j_wc_start_hotpoint_recv();
}
