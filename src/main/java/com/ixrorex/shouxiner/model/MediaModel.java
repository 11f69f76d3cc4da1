package com.ixrorex.shouxiner.model;

/** A picked or captured media file (photo or video) on the device. */
public class MediaModel {
	public String fileName;
	/** the file's path */
	public String url;
	/** bytes */
	public long fileSize;
	/** a video's playing time as shown, "" for a photo */
	public String fileLength;
	public boolean isSelected;
	public boolean isVideo;

	public MediaModel() {
	}

	public MediaModel(String fileName, String url, long fileSize, String fileLength, boolean isSelected,
			boolean isVideo) {
		this.fileName = fileName;
		this.url = url;
		this.fileSize = fileSize;
		this.fileLength = fileLength;
		this.isSelected = isSelected;
		this.isVideo = isVideo;
	}
}
