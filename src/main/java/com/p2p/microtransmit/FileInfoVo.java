/*
 * Holds one transferable item (a file, app, contact or music entry) as a serializable bean with
 * paired getters and setters. Several boxed numeric getters replace a null field with a fixed
 * default, so callers can unbox their results without a null check. The app icon field is
 * transient, so Java serialization skips it.
 */
package com.p2p.microtransmit;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Date;

/**
 * 存放到数据库中的对象集合
 * 该处是POJO类(plain ordinary java object 简单java对象,实际意义就是JavaBean)
 */
public class FileInfoVo implements Serializable{
	private Long id;
	private String filePath;
	private String thumbpath;
	private String fileName;
	/**
	 * Starts at 1001. The full constructor has no parameter for it, so only setFileState changes
	 * it.
	 */
	private int fileState=1001;
	/**
	 * Defaults to true. Like fileState, it is not a constructor argument and changes only through
	 * setCanClick.
	 */
	private boolean canClick=true;
	/**
	 * Boxed so that an unset size can be null. getFileSize and getFilepos turn that null into 0.
	 */
	private Long fileSize;
	private Long filepos;
	private String usernames;
	//用户们的名称
	private String userIds;
	//用户们的ID
	private Integer avatarId;
	private int transmitType;
	private int fileType;
	private String contactPhoneNumber;
	private String contactName;
	private Integer contactImportStatus;
	// 导入状态，0没有导入，1（默认）已经导入
	private String dataOne;
	private String dataTwo;
	private String dataThree;
	private String dataFour;
	private String dataFive;
	private Integer readStatus;
	//   是否读取 0已读取 1（默认）未读取
	private String fileIndex;
	private java.util.Date insertTime;
	//时间。
	private String parentName;

	private String addTime;

	private int itemType;

	private String mimeType;

	private int fileTransmitStatus;

	/**
	 * Starts false and is changed only through setCurrentPlayMusic.
	 */
	private boolean isCurrentPlayMusic = false;

	private String packageName;

	private int versionCode;

	private String versionName;

	public FileInfoVo() {

	}

	/**
	 * Copies each argument into the field of the same name. It leaves fileState, canClick,
	 * parentName, addTime, mimeType, isCurrentPlayMusic, packageName, versionCode, versionName and
	 * appIcon at their declared defaults.
	 */
	public FileInfoVo(Long id, String filePath, String thumbpath,
			String fileName, Long fileSize, Long filepos, String usernames,
			String userIds, Integer avatarId, int transmitType, int fileType,
			String contactPhoneNumber, String contactName,
			Integer contactImportStatus, String dataOne, String dataTwo,
			String dataThree, String dataFour, String dataFive,
			Integer readStatus, String fileIndex, Date insertTime,
			int itemType, int fileTransmitStatus) {
		this.id = id;
		this.filePath = filePath;
		this.thumbpath = thumbpath;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.filepos = filepos;
		this.usernames = usernames;
		this.userIds = userIds;
		this.avatarId = avatarId;
		this.transmitType = transmitType;
		this.fileType = fileType;
		this.contactPhoneNumber = contactPhoneNumber;
		this.contactName = contactName;
		this.contactImportStatus = contactImportStatus;
		this.dataOne = dataOne;
		this.dataTwo = dataTwo;
		this.dataThree = dataThree;
		this.dataFour = dataFour;
		this.dataFive = dataFive;
		this.readStatus = readStatus;
		this.fileIndex = fileIndex;
		this.insertTime = insertTime;
		this.itemType = itemType;
		this.fileTransmitStatus = fileTransmitStatus;
	}

	public Long getId() {
		return id;
	}
        
        public void setId(Long id){
            this.id=id;
        }
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getThumbpath() {
		return thumbpath;
	}
	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Long getFileSize() {
		// The int 0 and the Long field are promoted to long and boxed again. A null size comes
		// back as 0L, and a stored 2048 comes back as 2048.
		return fileSize==null?0:fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	public Long getFilepos() {
		// Same null-to-0L rule as getFileSize. An unset position reads as 0, not null.
		return filepos==null?0:filepos;
	}
	public void setFilepos(Long filepos) {
		this.filepos = filepos;
	}
	public String getUsernames() {
		return usernames;
	}
	public void setUsernames(String usernames) {
		this.usernames = usernames;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	public Integer getAvatarId() {
		// A null avatarId is reported as 0, so unboxing the result cannot throw.
		return avatarId==null?0:avatarId;
	}
	public void setAvatarId(Integer avatarId) {
		this.avatarId = avatarId;
	}
	public int getTransmitType() {
		return transmitType;
	}
	public void setTransmitType(int transmitType) {
		this.transmitType = transmitType;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}
	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public Integer getContactImportStatus() {
        // A null status reads as 1, the same value the field comment gives as the default. A
        // record never given a status therefore reports 1.
        return contactImportStatus==null?1:contactImportStatus;
	}
	public void setContactImportStatus(Integer contactImportStatus) {
		this.contactImportStatus = contactImportStatus;
	}
	public String getDataOne() {
		return dataOne;
	}
	public void setDataOne(String dataOne) {
		this.dataOne = dataOne;
	}
	public String getDataTwo() {
		return dataTwo;
	}
	public void setDataTwo(String dataTwo) {
		this.dataTwo = dataTwo;
	}
	public String getDataThree() {
		return dataThree;
	}
	public void setDataThree(String dataThree) {
		this.dataThree = dataThree;
	}
	public String getDataFour() {
		return dataFour;
	}
	public void setDataFour(String dataFour) {
		this.dataFour = dataFour;
	}
	public String getDataFive() {
		return dataFive;
	}
	public void setDataFive(String dataFive) {
		this.dataFive = dataFive;
	}
	public Integer getReadStatus() {
        // A null readStatus reads as 1, the value the field comment calls the default.
        return readStatus==null?1:readStatus;
	}
	public void setReadStatus(Integer readStatus) {
		this.readStatus = readStatus;
	}
	public String getFileIndex() {
		return fileIndex;
	}
	public void setFileIndex(String fileIndex) {
		this.fileIndex = fileIndex;
	}
	public java.util.Date getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(java.util.Date insertTime) {
		this.insertTime = insertTime;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public int getFileTransmitStatus() {
		return fileTransmitStatus;
	}

	public void setFileTransmitStatus(int fileTransmitStatus) {
		this.fileTransmitStatus = fileTransmitStatus;
	}
	public int getFileState() {
		return fileState;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}
	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	/**
	 * 为应用添加包名信息
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * Returns null after the object has been deserialized, because the field is transient. The
	 * icon has to be set again with setAppIcon.
	 */
	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
	/**
	 * The transient modifier keeps the Drawable out of Java serialization, so FileInfoVo can still
	 * be serialized even though it holds this icon.
	 */
	private transient Drawable appIcon;

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public boolean isCanClick() {
		return canClick;
	}
	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	public void setMimeType(
			String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean isCurrentPlayMusic() {
		return isCurrentPlayMusic;
	}

	/**
	 * Sets only this object's flag. Nothing in this class clears the flag on other instances.
	 */
	public void setCurrentPlayMusic(boolean isCurrentPlayMusic) {
		this.isCurrentPlayMusic = isCurrentPlayMusic;
	}



}
