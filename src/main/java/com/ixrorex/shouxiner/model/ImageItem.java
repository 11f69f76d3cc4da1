package com.ixrorex.shouxiner.model;

import java.io.Serializable;

/** An image (or the one video) attached to a topic being written. */
public class ImageItem implements Serializable {
	public String ImageId;
	public String PhotoPath;
	public boolean IsVideo;
}
