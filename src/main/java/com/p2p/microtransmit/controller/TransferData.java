/*
 * Bridges a native transfer engine (TransCenter) and the app's UI and storage. It is a
 * process-wide singleton that registers itself as the engine's message handler. It forwards
 * outgoing calls to TransCenter unchanged and turns incoming callbacks into observer notifications
 * identified by integer tags. It tracks online users and the files still in transfer, keyed by
 * index text. mJniRunningState gates the flow: while it is -1, observers receive nothing and
 * user_in is ignored. Completed files are saved through DBService, announced to the media scanner,
 * and added to a running byte total kept in shared preferences.
 */
package com.p2p.microtransmit.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.TransCenter;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;
import com.p2p.microtransmit.utils.StringUtils;
import com.p2p.microtransmit.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TransferData implements TransMsgHandler
{
	// Replaced with the application context on every getInstance call, so it never holds an
	// Activity; fileScan and the DBService calls rely on it being set.
	private static Context mContext = null;
	private static volatile TransferData mInstance = null;
	// -1 means stopped, 2 means started by transStartService and 1 means started by
	// transHotStartService; the value 1 also changes how send_file_hdr_in keys its entries.
	private volatile int mJniRunningState = -1;
	// A concurrent queue lets observers register or unregister while notifyObservers is iterating,
	// without a ConcurrentModificationException.
	private final Queue<IObserver> mObserverList = new ConcurrentLinkedQueue<IObserver>();
	// Users currently shown as present; it holds separate objects from mUserInfoMap, and
	// user_leave removes entries from this list only.
	private final List<UserInfoVo> mUserInfoList = new ArrayList<UserInfoVo>();
	// Lookup cache by udid that item_hdr_in uses to attach sender name, id and avatar to incoming
	// files.
	private final HashMap<Long, UserInfoVo> mUserInfoMap = new HashMap<Long, UserInfoVo>();
	// In-progress incoming files keyed by their index as decimal text; LinkedHashMap keeps arrival
	// order for the lists built from it.
	private volatile LinkedHashMap<String, FileInfoVo> mTransferRecvFileMaps = new LinkedHashMap<String, FileInfoVo>();
	private volatile LinkedHashMap<String, FileInfoVo> mTransferSendFileMaps = new LinkedHashMap<String, FileInfoVo>();
	private final TransCenter mTransCenter;
	
	// Runs once under getInstance's lock: it makes this object the engine's callback target, then
	// passes the storage root, with a trailing slash, as bytes.
	private TransferData() {
		mTransCenter = TransCenter.getInstance();
		mTransCenter.setMsgHandler(this);
		mTransCenter.transSetPath((KeyConstants.STORAGE_LOCATION_SDCARD + "/").getBytes());
	}
	
	// Double-checked locking on the volatile mInstance, so only the first caller builds the
	// instance and later callers skip the lock.
	public static TransferData getInstance(Context ctx) {
		mContext = ctx.getApplicationContext();
		if (null == mInstance) {
			synchronized (TransferData.class) {
				if (null == mInstance) {
					mInstance = new TransferData();
				}
			}
		}
		return mInstance;
	}
	
	public void registerObserver(IObserver observer) {
		mObserverList.add(observer);
	}
	
	public void removeObserver(IObserver observer) {
		if(mObserverList.contains(observer)) {
			mObserverList.remove(observer);
		}
	}
	
	// Does nothing while the engine is stopped (-1), so callbacks that arrive after a stop do not
	// reach the UI; observers are called on the caller's thread in registration order.
	public void notifyObservers(int tag,Object object) {
		if (mJniRunningState!=-1) {
			Iterator<IObserver> iter = mObserverList.iterator();
			synchronized (iter) {
				while (iter.hasNext()) {
					IObserver observer = iter.next();
					observer.update(tag,object);
				}
			}
		}
	}
	
	public int transGetUid(byte[] a_ip,long[] a_udid_ret){
		return mTransCenter.transGetUid(a_ip, a_udid_ret);
	}

	public int transSetOs(int os){
		return mTransCenter.transSetOs(os);
	}

	public int transSetVersion(byte[] version){
		return mTransCenter.transSetVersion(version);
	}

	public int transSetStatus(int status){
		return mTransCenter.transSetStatus(status);
	}

	public int transSetName(long a_udid,byte[] a_name,int a_head,byte[] a_dev,byte[] a_mac,byte[] a_gateway_ip){
		return mTransCenter.transSetName(a_udid, a_name, a_head, a_dev, a_mac, a_gateway_ip);
	}
	
	public int transSelectItem(long gid,long a_udid, int a_type,byte[] a_name, byte[] a_detail, int a_subtype, long a_size,int[] a_index_ret){
		return mTransCenter.transSelectItem(gid,a_udid, a_type, a_name, a_detail, a_subtype, a_size, a_index_ret);
	}

	public int transStartSend(long gid, long a_udid,long a_size){
		return mTransCenter.transStartSend(gid, a_udid,a_size);
	}

	// Resets the user list and both transfer maps without the tag-9 notifications that
	// clearTransferData sends, marks the state as 2, then starts the engine; it always returns 0
	// whatever the engine does.
	public int transStartService(){
		//启动服务的时候清空缓存数据
		Log.e("jordan_debug", "transStartService  time="+System.currentTimeMillis());
		mJniRunningState = 2;
		mUserInfoList.clear();
		mTransferRecvFileMaps.clear();
		mTransferSendFileMaps.clear();
		mTransCenter.transStartService();
		return 0;
	}

	public int transHotStartService(){
		Log.e("jordan_debug", "transHotStartService  time="+System.currentTimeMillis());
		mJniRunningState = 1;
		return mTransCenter.transHotStartService();
	}

	public int transHotStartServiceRecv(){
		return mTransCenter.transHotStartServiceRecv();
	}

	// The state becomes -1 only after clearTransferData, because notifyObservers drops every event
	// while the state is -1, so the tag-9 messages for interrupted files could not reach
	// observers.
	public void transStopService(){
		//停止服务的时候清空缓存数据
		Log.e("jordan_debug", "transStopService  time="+System.currentTimeMillis());
		mTransCenter.transStopService();
		clearTransferData();
		mJniRunningState = -1;
	}
	
	 // The engine stop runs on its own thread while local data is cleared at once, so this returns
	 // without waiting for the engine to finish stopping.
	 public void transThreadStopService(){
		Log.e("jordan_debug", "transThreadStopService time="+System.currentTimeMillis());
		new Thread(new Runnable(){
			@Override
			public void run() {
				mTransCenter.transStopService();
			}
		}).start();
		clearTransferData();
		mJniRunningState = -1;
	}
	
	public int transShieldUser(long a_gid,long a_udid){
		 return mTransCenter.transShieldUser(a_gid, a_udid);
	}
	public int transUnShieldUser(long a_gid,long a_udid){
		return mTransCenter.transUnShieldUser(a_gid, a_udid);
	}

	public int transGroupCreate(long[] a_gid_set,int[] a_code_set){
		return mTransCenter.transGroupCreate(a_gid_set, a_code_set);
	}

	public int transGroupMembers(long a_gid,int a_group_type,long[] a_users_ret){
		return mTransCenter.transGroupMembers(a_gid, a_group_type, a_users_ret);
	}

	public int transGroupCreator(long a_gid,int a_group_type,long[] a_creator_ret,int[] a_code_ret){
		return mTransCenter.transGroupCreator(a_gid, a_group_type, a_creator_ret, a_code_ret);
	}

	public int transGroupInvite(long a_gid,long a_udid,int[] a_code_ret){
		return mTransCenter.transGroupInvite(a_gid, a_udid, a_code_ret);
	}

	public int transGroupInviteOp(long a_gid,int a_op_code,int[] a_code_ret){
		return mTransCenter.transGroupInviteOp(a_gid, a_op_code, a_code_ret);
	}

	// Sets status 1 and flushes every in-flight transfer (tag 9, saved with transmit status 1,
	// maps cleared) before the engine leaves the group.
	public int transGroupPersonLeave(long a_gid,int[] a_code_ret){
		transSetStatus(1);
		dataProcessing();
		return mTransCenter.transGroupPersonLeave(a_gid, a_code_ret);
	}

	public int transGroupSearchOp(int a_op_code,int[] a_code_ret){
		return mTransCenter.transGroupSearchOp(a_op_code, a_code_ret);
	}

	public int transGroupApply(long a_gid,long[] fresh_gid,int[] a_code_ret){
		return mTransCenter.transGroupApply(a_gid, fresh_gid, a_code_ret);
	}

	public int transGroupApplyOp(long a_gid,long a_udid, int a_op_code,int[] a_code_ret){
		return mTransCenter.transGroupApplyOp(a_gid,a_udid, a_op_code, a_code_ret);
	}

	public int transRefresh(){
		return mTransCenter.transRefresh();
	}
	
	public int transShakeMatch(){
		return mTransCenter.transShakeMatch();
	}
	
	// Empties the user list, then marks, reports and drops all in-flight files through
	// dataProcessing.
	public void clearTransferData(){
		Log.d("TransferData", "clearTransferData==============");
		mUserInfoList.clear();
		dataProcessing();
	}
	
	// Returns the live list rather than a copy, so callers see later changes and any change they
	// make reaches this object.
	public List<UserInfoVo> getUserInfoList(){
		return mUserInfoList;
	}
	
	public UserInfoVo getUserInfoByUdid(long udid){
		UserInfoVo mVo = mUserInfoMap.get(udid);
		if(mVo == null){
			mVo = null;
		}
		return mVo;	
	}
	
	// Builds a new list in arrival order on each call; the FileInfoVo objects inside are shared
	// with the map.
	public List<FileInfoVo> getRecvFileInfoVos(){
		List<FileInfoVo> mList = new ArrayList<FileInfoVo>();
		Iterator iter01 = mTransferRecvFileMaps.values().iterator();  
	    while (iter01.hasNext()) {
	    	FileInfoVo vo = (FileInfoVo)iter01.next();
	    	mList.add(vo);
	    }

		return mList;
	}
	
	public List<FileInfoVo> getSendFileInfoVos(){
		List<FileInfoVo> mList = new ArrayList<FileInfoVo>();
		Iterator iter02 = mTransferSendFileMaps.values().iterator();  
	    while (iter02.hasNext()) {
	    	FileInfoVo vo = (FileInfoVo)iter02.next();
	    	mList.add(vo);
	    }
		return mList;
	}
	
	public int getJniRunningState(){
		return mJniRunningState;
	} 
	
	// Outgoing files of type 5 are saved and counted at once and never tracked. Other types are
	// tracked until send progress completes. In hot-start state (1) the key is the text before the
	// first comma, so an index "3,4,5" is stored under "3".
	public void send_file_hdr_in(List<FileInfoVo> mList){
		Log.d("TransferData", "addSendFileHeader=========");
		for(FileInfoVo vo:mList){
			vo.setTransmitType(1);
			vo.setItemType(1);
			vo.setReadStatus(1);
			if(vo.getFileType()== 5){
				DBService.getInstance(mContext).saveFile(vo, false);
				notifyObservers(8, vo);
				updateTransFileToalSize(vo.getFileSize());
			}else{
				String fileindex = vo.getFileIndex();
				if(mJniRunningState == 1){
					String[] mString = fileindex.split(",");
					if(mString.length > 0){
						mTransferSendFileMaps.put(mString[0], vo);
					}
				}else{
					mTransferSendFileMaps.put(fileindex, vo);
				}
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void user_in(Msg_UserIn msg) {
		if (mJniRunningState==-1) {
			return;
		}
		boolean isExist = false;
		Log.e("TransferData", "-------user_in---------udid = "+msg.udid);
		Log.e("jordan_debug", "user_in udid="+msg.udid+" msg.name="+msg.name+ " time="+System.currentTimeMillis());
		UserInfoVo uiv = mUserInfoMap.get(msg.udid);
		if (null == uiv) {
			UserInfoVo userInfoVo = new UserInfoVo();
			userInfoVo.setAvatarId(msg.headindex);
			userInfoVo.setDisable(false);
			userInfoVo.setPhoneBrand(msg.devicename);
			userInfoVo.setUdid(msg.udid);
			userInfoVo.setUserName(msg.name);
			userInfoVo.setSelected(false);
			mUserInfoMap.put(msg.udid, userInfoVo);
		}else if(!msg.name.isEmpty()){
			uiv.setAvatarId(msg.headindex);
			uiv.setDisable(false);
			uiv.setPhoneBrand(msg.devicename);
			uiv.setUdid(msg.udid);
			uiv.setUserName(msg.name);
			uiv.setSelected(false);
		}
			
		// Example: a listed udid 42 named "A" that arrives with name "B" has its list entry
		// rewritten and sends tag 1; arriving again with "B" or with an empty name changes
		// nothing.
		for (int i = 0 ; i < mUserInfoList.size(); i++) {
			if (mUserInfoList.get(i).getUdid() == msg.udid) {
				isExist = true;
				if(msg.name.isEmpty()){
				}else{
					if(msg.name.equals(mUserInfoList.get(i).getUserName())){
					}else{
						mUserInfoList.get(i).setAvatarId(msg.headindex);
						mUserInfoList.get(i).setPhoneBrand(msg.devicename);
						mUserInfoList.get(i).setUdid(msg.udid);
						mUserInfoList.get(i).setUserName(msg.name);
						mUserInfoList.get(i).setSelected(false);	
						//通知UI改变用户名字
						notifyObservers(1, mUserInfoList.get(i));
					}
				}
				break;
			}
		}

		// A user not yet listed is added as a new object even when the message name is empty.
		if (!isExist) {	//该用户不在用户列表里
			UserInfoVo userInfoVo = new UserInfoVo();
			userInfoVo.setAvatarId(msg.headindex);
			userInfoVo.setDisable(false);
			userInfoVo.setPhoneBrand(msg.devicename);
			userInfoVo.setUdid(msg.udid);
			userInfoVo.setUserName(msg.name);
			userInfoVo.setSelected(false);
			mUserInfoList.add(userInfoVo);
			notifyObservers(1, userInfoVo);
		}
	}
	
	@Override
	public void user_status(Msg_UserStatus msg) {
		Log.e("TransferData", "user_status==============");
		// Every list entry with a matching udid is updated; observers get tag 10 even when no
		// entry matched.
		for (int i = 0 ; i < mUserInfoList.size(); i++) {
			if (mUserInfoList.get(i).getUdid() == msg.udid) {
				mUserInfoList.get(i).setUserStatus(msg.status);
			}
		}
		Log.e("TransferData", "user_status==========2====");
		notifyObservers(10, msg);
	}
	
	@Override
	public void user_leave(Msg_UserLeave msg) {
		Log.e("TransferData", "user_leave============== udid = "+msg.udid);
		// Observers are notified before the list entry is removed.
		notifyObservers(2, msg.udid);
		for(UserInfoVo userInfo : mUserInfoList){
			if (userInfo.getUdid() == msg.udid) {
				mUserInfoList.remove(userInfo);
				// Stopping right after the removal keeps the for-each loop from advancing over a
				// list it has just changed.
				break;
			}
		}
	}
	
	@Override
	public  void user_not_ack(Msg_NotAck msg){
		
	}
	
	@Override
	public int user_not_ack_for_send_item(Msg_SendItemNotAck msg){
		return 0;
	}
	
	@Override
	public int item_hdr_in(Msg_ItemHdrIn msg) {
		Log.d("TransferData", "item_hdr_in=========index===="+msg.index);
		FileInfoVo fileInfoVo = new FileInfoVo();
		if (msg.type == 1) {
			fileInfoVo.setFileType(msg.subtype);
		} else if (msg.type == 2) {
			fileInfoVo.setFileType(5);	
		}else if(msg.type == 3){
			fileInfoVo.setFileType(7);
		}else if(msg.type == 4){
			notifyObservers(11, msg);
			return 0;
		}
		
		fileInfoVo.setFileIndex(msg.index+"");
		fileInfoVo.setFileName(msg.name);
		fileInfoVo.setFilePath(KeyConstants.STORAGE_LOCATION_SDCARD + "/" + msg.name);
		fileInfoVo.setFilepos(0L);
		fileInfoVo.setFileSize(msg.size);
		
		// The sender fields stay unset when the udid has not been seen by user_in.
		UserInfoVo ui = getUserInfoByUdid(msg.udid);
		if (ui!=null) {
			fileInfoVo.setUsernames(ui.getUserName());
			fileInfoVo.setUserIds(ui.getUdid()+"");
			fileInfoVo.setAvatarId(ui.getAvatarId());
		}
		 
		fileInfoVo.setTransmitType(2);
		if (fileInfoVo.getFileType()==7) {
			fileInfoVo.setItemType(3);
		}else{
			fileInfoVo.setItemType(2);
		}
		fileInfoVo.setReadStatus(1);
		if (fileInfoVo.getFileType() != 5 && fileInfoVo.getFileType() != 7) {
			mTransferRecvFileMaps.put(fileInfoVo.getFileIndex(), fileInfoVo);
		} else {
			DBService.getInstance(mContext).saveFile(fileInfoVo, false);
			notifyObservers(8, fileInfoVo);
			updateTransFileToalSize(msg.size);
		}
		notifyObservers(5, null);
		return 0;
	}
	
	@Override
	public int item_hdr_end(Msg_ItemHdrEnd msg) {
		Log.d("TransferData", "item_hdr_end=========");
		mTransCenter.transSelectItemsRecv(msg.gid,msg.udid, msg.file_batch);
		List<FileInfoVo> mList = new ArrayList<FileInfoVo>();
		Iterator iter01 = mTransferRecvFileMaps.values().iterator();  
	    while (iter01.hasNext()) {
	    	FileInfoVo vo = (FileInfoVo)iter01.next();
	    	mList.add(vo);
	    }
		notifyObservers(6, mList);
		return 0;
	}
	
	@Override
	public int item_recv_process(Msg_ItemRecvProcess msg) {
		Log.d("TransferData", "item_recv_process=========msg.index="+msg.index);
		notifyObservers(3, msg);
		FileInfoVo fileInfoVo = mTransferRecvFileMaps.get(msg.index+"");
		if (fileInfoVo!=null) {
			fileInfoVo.setFilepos(msg.offset);
			if (msg.offset == msg.size) {
				DBService.getInstance(mContext).saveFile(fileInfoVo, false);
				fileScan(fileInfoVo.getFilePath());
				mTransferRecvFileMaps.remove(msg.index+"");
				updateTransFileToalSize(msg.size);
			}
		}
		return 0;
	}
	
	@Override
	public int item_recv_end(Msg_ItemRecvEnd msg) {
		Log.d("TransferData", "item_recv_end=========msg.errno===="+msg.errno);
		FileInfoVo fileInfoVo = mTransferRecvFileMaps.get(msg.index+"");
		if (msg.errno == 0 && fileInfoVo != null  && fileInfoVo.getFilepos() < fileInfoVo.getFileSize()) {
			Log.d("TransferData", "item_recv_end=========fileInfoVo.getFilepos() < fileInfoVo.getFileSize()");
			Msg_ItemRecvProcess msg_ItemRecvProcess = new Msg_ItemRecvProcess();
			msg_ItemRecvProcess.udid = msg.udid;
			msg_ItemRecvProcess.type = msg.type;
			msg_ItemRecvProcess.index = msg.index;
			msg_ItemRecvProcess.offset = fileInfoVo.getFileSize();
			msg_ItemRecvProcess.size = fileInfoVo.getFileSize();
			notifyObservers(3, msg_ItemRecvProcess);
			fileInfoVo.setFilepos(fileInfoVo.getFileSize());
			DBService.getInstance(mContext).saveFile(fileInfoVo, false);
			fileScan(fileInfoVo.getFilePath());
			mTransferRecvFileMaps.remove(msg.index+"");
			updateTransFileToalSize(fileInfoVo.getFileSize());
		}
		return 0;
	}
	
	@Override
	public int item_rejected(Msg_ItemRejected msg) {
		return 0;
	}
	
	@Override
	public int item_req_in(Msg_ItemReqIn msg) {
		return 0;
	}
	
	@Override
	public int item_send_process(Msg_ItemSendProcess msg) {
		Log.d("TransferData", "item_send_process=========msg.index="+msg.index+",msg.offset========="+msg.offset+",msg.size==========="+msg.size);
		notifyObservers(4, msg);
		FileInfoVo fileInfoVo = mTransferSendFileMaps.get(msg.index+"");
		if (fileInfoVo == null) {
			Iterator iter = mTransferSendFileMaps.values().iterator();  
		    while (iter.hasNext()) {
		    	FileInfoVo fileVo = (FileInfoVo)iter.next();
		    	String indexArray[] = fileVo.getFileIndex().split(",");
		    	if(StringUtils.contains(indexArray, msg.index+"")){
		    		// The stored position only moves forward, so progress for a sub-item with a
		    		// smaller offset does not lower it.
		    		if (msg.offset > fileVo.getFilepos()) {
		    			fileVo.setFilepos(msg.offset);
		    		}
		    		if (fileVo.getFilepos() == fileVo.getFileSize() || msg.offset == fileVo.getFileSize()) {
		    			fileVo.setTransmitType(1);
		    			fileVo.setItemType(1);
		    			// Removing through the iterator keeps the scan over the live map valid;
		    			// the loop stops after the first matching entry.
		    			iter.remove();
		    			DBService.getInstance(mContext).saveFile(fileVo, false);
						fileScan(fileVo.getFilePath());
						updateTransFileToalSize(msg.size);
		    		}
		    		break;
		    	}
		    }
		}else{
			fileInfoVo.setFilepos(msg.offset);
			if (msg.offset == msg.size) {
				fileInfoVo.setTransmitType(1);
				fileInfoVo.setItemType(1);
				mTransferSendFileMaps.remove(msg.index+"");
				DBService.getInstance(mContext).saveFile(fileInfoVo, false);
				fileScan(fileInfoVo.getFilePath());
				updateTransFileToalSize(msg.size);
			}
		}
		return 0;
	}
	
	@Override
	public int item_send_end(Msg_ItemSendEnd msg) {
		Log.d("TransferData", "item_send_end=========");
		notifyObservers(7, msg);
		return 0;
	}
	
	@Override
	public int recv_needconfirm(Msg_RecvNeedConfirm msg){
		return 0;
	}
	
	@Override
	public int recv_confirmfail(Msg_RecvConfirmfail msg){
		return 0;
	}
	
	@Override
	public int group_invite_in(Msg_GroupInviteIn msg){
		notifyObservers(20, msg.gid);
		return 0;
	}

	@Override
	public int group_apply_in(Msg_GroupApplyIn msg){
		notifyObservers(21, msg);
		return 0;
	}
	
	@Override
	public int group_invite_end(Msg_GroupInviteEnd msg){
		notifyObservers(22, msg);
		return 0;
	}
	
	@Override
	public int group_apply_end(Msg_GroupApplyEnd msg){
		notifyObservers(23, msg);
		return 0;
	}
	
	@Override
	public int group_user_op(Msg_GroupUserOp msg){
		Log.i("TransferData", "group_user_op msg.code="+msg.code+"| msg.udid="+msg.udid+"|msg.gid="+msg.gid);
		notifyObservers(24, msg);
		if(msg.code == 6){
			userLeaveNotifyUI(msg.udid);
		}
		return 0;
	}
	
	@Override
	public int group_search_end(Msg_GroupSearchEnd msg){
		notifyObservers(25, msg.gid);
		return 0;
	}
	
	@Override
	public int matched(Msg_Match msg){
		notifyObservers(26, msg);
		return 0;
	}

	private void fileScan(String file) {
		Uri uri =Uri.parse("file://" +file);
		Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		mContext.sendBroadcast(intent);
	}
	
	// Each pending file, incoming or outgoing, gets transmit status 1 and is saved, and its index
	// is sent as tag 9; any exception is printed and swallowed, so dataProcessing still clears
	// both maps.
	private void stopServiceNotifyUI(){
		try {
			Log.d("TransferData", "stopServiceNotifyUI================mTransferRecvFileMaps.size==="+mTransferRecvFileMaps.size()+",mTransferSendFileMaps.size===="+mTransferSendFileMaps.size());
			Iterator iter01 = mTransferRecvFileMaps.values().iterator();  
		    while (iter01.hasNext()) {
		    	FileInfoVo fileInfoVo = (FileInfoVo)iter01.next();
		    	fileInfoVo.setFileTransmitStatus(1);	
		    	String fileindex = fileInfoVo.getFileIndex();
		    	notifyObservers(9,fileindex);
		    	DBService.getInstance(mContext).saveFile(fileInfoVo, false);
		    }
		    Iterator iter02 = mTransferSendFileMaps.values().iterator();  
		    while (iter02.hasNext()) {
		    	FileInfoVo fileInfoVo = (FileInfoVo)iter02.next();
		    	fileInfoVo.setFileTransmitStatus(1);
		    	String fileindex = fileInfoVo.getFileIndex();
		    	notifyObservers(9,fileindex);
		    	DBService.getInstance(mContext).saveFile(fileInfoVo, false);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Matches files whose user ids text equals the udid in decimal. Each match gets status 1 and a
	// tag-9 message with its old index, and then its index text is replaced by "9999"; the entries
	// stay in both maps under their old keys.
	private void userLeaveNotifyUI(long udid){
		try {
			Log.d("TransferData", "userLeaveNotifyUI================");
			Iterator iter01 = mTransferRecvFileMaps.values().iterator();  
		    while (iter01.hasNext()) {
		    	FileInfoVo fileInfoVo = (FileInfoVo)iter01.next();
		    	if((udid+"").equals(fileInfoVo.getUserIds())){
		    		fileInfoVo.setFileTransmitStatus(1);	
			    	String fileindex = fileInfoVo.getFileIndex();
			    	notifyObservers(9,fileindex);
			    	fileInfoVo.setFileIndex("9999");
		    	}
		    }
		    Iterator iter02 = mTransferSendFileMaps.values().iterator(); 
		    while (iter02.hasNext()) {
		    	FileInfoVo fileInfoVo = (FileInfoVo)iter02.next();
		    	if((udid+"").equals(fileInfoVo.getUserIds())){
		    		fileInfoVo.setFileTransmitStatus(1);
			    	String fileindex = fileInfoVo.getFileIndex();
			    	notifyObservers(9,fileindex);
			    	fileInfoVo.setFileIndex("9999");
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// The notification must run before the clears, since afterwards there is nothing left to
	// report or save.
	private void dataProcessing(){
		stopServiceNotifyUI();
    	mTransferRecvFileMaps.clear();
	    mTransferSendFileMaps.clear();
	}
	
	// Adds to a running byte total that starts at 0 when absent; example: stored 1000 plus a
	// 500-byte file stores 1500.
	private void updateTransFileToalSize(long size){
		SharedPreferencesUtil mSpu = SharedPreferencesUtil.getInstance(mContext);
		long allSize = mSpu.getValue("key_trans_file_total_size", 0l);
		mSpu.setValue("key_trans_file_total_size", allSize+size);
	}

	
}
