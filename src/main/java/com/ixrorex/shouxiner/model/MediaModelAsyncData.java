package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.UploadAttachResult;

/** A media file queued for upload to a group, and the server's answer once sent. */
public class MediaModelAsyncData extends MediaModel {
	public long groupId;
	public boolean isUpLoadSuccessfully;
	public ApiDataResult<UploadAttachResult> upLoadResult;
}
