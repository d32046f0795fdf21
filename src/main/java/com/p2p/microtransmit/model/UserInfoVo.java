/*
 * Plain mutable holder for one network user; each setter stores its argument as given, with no
 * checks, so a new object has udid 0, null name and brand, both flags false and status 0.
 */
package com.p2p.microtransmit.model;

/**
 * A user found on the network.
 */
public class UserInfoVo {
	private long udid;
	private String userName;
	private int avatarId;
	private String phoneBrand;
	/** true while the user is shielded from a send */
	private boolean disable;
	private boolean selected;
	/** the status the engine reports, 1 = online */
	private int userStatus;

	public long getUdid() {
		return udid;
	}

	public void setUdid(long udid) {
		this.udid = udid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}

	public String getPhoneBrand() {
		return phoneBrand;
	}

	public void setPhoneBrand(String phoneBrand) {
		this.phoneBrand = phoneBrand;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getUserStatus() {
		return userStatus;
	}

	/**
	 * Any int is accepted here; only 1 means online, so the default 0 reads as not online.
	 */
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
}
