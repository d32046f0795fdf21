/*
 * Serializable value object for one login record: a network-state code as an int and the login
 * date-time as an unparsed string.
 */
package com.p2p.microtransmit.analytics.vo;

import java.io.Serializable;

public class UserLoginVo implements Serializable{

	private static final long serialVersionUID = 1809543724682396480L;
	
	/**
	 * Plain int code; no range or meaning is enforced here.
	 */
	private int loginNetwork;

	private String loginDateTime;
	
	/** 网络情况 */
	public int getLoginNetwork() {
		return loginNetwork;
	}
	public void setLoginNetwork(int loginNetwork) {
		this.loginNetwork = loginNetwork;
	}
	
	/** 登陆时间 */
	public String getLoginDateTime() {
		return loginDateTime;
	}
	public void setLoginDateTime(String loginDateTime) {
		this.loginDateTime = loginDateTime;
	}
	
	

}
