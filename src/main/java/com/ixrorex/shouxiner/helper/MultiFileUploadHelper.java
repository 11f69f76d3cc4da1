package com.ixrorex.shouxiner.helper;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;

import java.io.File;
import java.util.List;

/**
 * Uploads files one after another through AppService.uploadAttachAsync and marks each with its result; the
 * caller is told once all are done (or, after cancelUpload, once the upload under way ends).
 */
public class MultiFileUploadHelper {
	private volatile boolean mCancelled;

	public void multiFileUpLoadAsync(List<MediaModelAsyncData> list, IAsyncComplete<MultiFileUpLoadAsyncResult> complete) {
		mCancelled = false;
		MultiFileUpLoadAsyncResult result = new MultiFileUpLoadAsyncResult();
		result.dataList = list;
		upload(result, 0, complete);
	}

	/** Uploads nothing more; the files not yet sent stay marked as not uploaded. */
	public void cancelUpload() {
		mCancelled = true;
	}

	private void upload(final MultiFileUpLoadAsyncResult result, final int index,
			final IAsyncComplete<MultiFileUpLoadAsyncResult> complete) {
		if (mCancelled || index >= result.dataList.size()) {
			complete.onComplete(result);
			return;
		}
		final MediaModelAsyncData item = result.dataList.get(index);
		AppService.getInstance().uploadAttachAsync(new File(item.url),
				new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
					@Override
					public void onComplete(ApiDataResult<UploadAttachResult> r) {
						item.upLoadResult = r;
						item.isUpLoadSuccessfully = r.resultCode == 0 && r.data != null;
						upload(result, index + 1, complete);
					}

					@Override
					public void onError(ErrorInfo error) {
						item.isUpLoadSuccessfully = false;
						upload(result, index + 1, complete);
					}
				});
	}
}
