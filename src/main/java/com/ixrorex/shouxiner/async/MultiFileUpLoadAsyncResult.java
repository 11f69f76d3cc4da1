package com.ixrorex.shouxiner.async;

import com.ixrorex.shouxiner.model.MediaModelAsyncData;

import java.util.List;

/** The files handed to MultiFileUploadHelper, each marked with its upload's outcome. */
public class MultiFileUpLoadAsyncResult {
	public List<MediaModelAsyncData> dataList;
}
