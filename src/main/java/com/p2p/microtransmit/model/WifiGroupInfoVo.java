/*
 * Ties a Wi-Fi group's name, numeric id and member users to the list-row view that shows it, with
 * plain getters and setters.
 */
package com.p2p.microtransmit.model;

import com.p2p.microtransmit.ui.view.LinearItemView;

import java.util.List;

public class WifiGroupInfoVo{
	private String mGroupName;
	private List<UserInfoVo> mGroupUsers;
	private long mGroupId;
	private LinearItemView view;
	
	public String getWifiGroupName() {
		return mGroupName;
	}
	public void setWifiGroupName(String groupName) {
		this.mGroupName = groupName;
	}
	public List<UserInfoVo> getmGroupUsers() {
		return mGroupUsers;
	}
	public void setmGroupUsers(List<UserInfoVo> mUsers) {
		// The null is overwritten on the next line, so the field ends up holding the caller's own
		// list, not a copy.
		mGroupUsers = null;		
		this.mGroupUsers = mUsers;
	}
	public long getWifiGroupId() {
		return mGroupId;
	}
	public void setWifiGroupId(long mId) {
		this.mGroupId = mId;
	}
	public void setWifiView(LinearItemView view) {
		this.view = view;
	}
	public LinearItemView getWifiView(){
		return view;
	}
}
