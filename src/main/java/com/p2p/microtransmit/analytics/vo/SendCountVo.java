/*
 * Serializable value object for sending statistics: counts of audio, video, app and picture items
 * plus a send date kept as a string. Each field has a plain getter and setter, with no validation
 * or derived values, so the counts can be set to any int, including negatives.
 */
package com.p2p.microtransmit.analytics.vo;

import java.io.Serializable;

/** 发送数据统计 */
public class SendCountVo implements Serializable {

	/**
	 * Fixed serial version so serialized instances stay readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5096929216096317853L;

	/** 音频数量 */
	private int audioCount ;
	
	/** 视频数量*/
	private int vedioCount;
	
	/** 应用数量*/
	private int appCount;
	
	/** 照片数量 */
	private int pictureCount;
	
	/** 发送时间*/
	private String sendDate;

	/** 音频数量 */
	public int getAudioCount() {
		return audioCount;
	}
	public void setAudioCount(int audioCount) {
		this.audioCount = audioCount;
	}

	/** 视频数量*/
	public int getVedioCount() {
		return vedioCount;
	}
	public void setVedioCount(int vedioCount) {
		this.vedioCount = vedioCount;
	}
	
	/** 应用数量*/
	public int getAppCount() {
		return appCount;
	}
	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}
	
	/** 图片数量*/
	public int getPictureCount() {
		return pictureCount;
	}
	public void setPictureCount(int pictureCount) {
		this.pictureCount = pictureCount;
	}
	
	/** 发送时间 */
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	
	
}
