/*
 * Holds one picture folder's name, image count, file list and two image paths as plain mutable
 * fields, with no checks and no derived values. pictureCounts is set separately from pictureList,
 * so the two only agree if the caller keeps them in step.
 */
package com.p2p.microtransmit.model;

import com.p2p.microtransmit.FileInfoVo;

import java.util.List;

public class PictureFolderVo{
	private String folderName;  //文件夹名字
	private int pictureCounts;  //文件夹下图片总数
	private List<FileInfoVo> pictureList;  //当前文件夹下文件列表
	private String topThumbPath;//缩略图
	private int selectState = 0;
	public void setTopThumbPath(String path) {
		this.topThumbPath = path;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	
	public int getPictureCounts() {
		return pictureCounts;
	}
	public void setPictureCounts(int pictureCounts) {
		this.pictureCounts = pictureCounts;
	}
	public List<FileInfoVo> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<FileInfoVo> pictureList) {
		this.pictureList = pictureList;
	}
	public void setTopPicturePath(String path) {
		this.topPicturePath = path;
	}
	/**
	 * Declared after its setter, which is legal because field scope covers the whole class body.
	 */
	private String topPicturePath;//图片顶部图标的path
}
