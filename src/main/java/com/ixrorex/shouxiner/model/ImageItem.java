package com.ixrorex.shouxiner.model;

/** An image (or the one video) attached to a topic being written. */
public class ImageItem {
	public String ImageId;
	public String PhotoPath;
	public boolean IsVideo;
}
