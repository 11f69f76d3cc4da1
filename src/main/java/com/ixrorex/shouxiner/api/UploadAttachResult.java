package com.ixrorex.shouxiner.api;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * An uploaded file: the address it is served from.
 */
public class UploadAttachResult implements IJsonModel, Serializable {
	public String url;
}
