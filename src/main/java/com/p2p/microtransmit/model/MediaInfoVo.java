package com.p2p.microtransmit.model;

import android.graphics.Bitmap;

/**
 * Title, artist and cover of an audio file.
 */
public class MediaInfoVo {
	private String title;
	private String artist;
	/** the cover, null when the file has none */
	private Bitmap album;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public Bitmap getAlbum() {
		return album;
	}

	public void setAlbum(Bitmap album) {
		this.album = album;
	}
}
