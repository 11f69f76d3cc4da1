/*
 * Holds the shared steps of the topic writing screens that extend it. Subclasses set up the group
 * row with initGroup and setSelectGroupListenter, then pass the picker's answer to
 * getResultGroupData from onActivityResult. Picked images come back through getSelectImageList
 * into a SendTopicImageGridAdapter. sendTopic uploads each image and creates the topic on the
 * server only when every upload succeeded. It then stores the topic locally and reports the new id
 * to the listener set with setSucceedListenter; each failure goes through failed instead.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.content.Intent;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.async.InsertTopicToDbAsync;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.helper.MultiFileUploadHelper;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the topic writing screens: the group row (request 101), picked images, and sendTopic, which uploads
 * every image (all or none) and then creates the topic and keeps it in the local database.
 */
public class SendTopicBaseActivity extends ActivityBase {
	/**
	 * Reports the outcome of sendTopic: scuess gets the created topic's id, and error is called
	 * after a failed upload or creation.
	 */
	public interface SendTopicResultListenter {
		void scuess(long topicid);

		void error();
	}

	/** -1 until a group is chosen */
	protected long mGroupId = -1;
	protected ArrayList<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Stays null until setSucceedListenter is called; while it is null, sendTopic's outcome is
	 * only shown as a toast.
	 */
	private SendTopicResultListenter mListenter;

	protected void setTitle(TitleView titleView, int resId) {
		titleView.setTitle(resId);
		titleView.setLeftButtonAsFinish(this);
		// Sets the right button to the common send text; its click handler is left to the
		// subclass.
		titleView.setRightButtonText(getResourceString(R.string.common_text_send));
	}

	/** Shows the last selected group, unless the user is an ordinary member (0) of it. */
	protected void initGroup(LinearLayoutListItemView view) {
		Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		// A group in which the user's memberType is 0 is not preselected, and mGroupId then stays
		// -1. The id is taken from UserConfig, not from lastGroup.
		if (lastGroup != null && lastGroup.memberType != 0) {
			view.setRightText(lastGroup.nickName);
			mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		}
	}

	protected void setSelectGroupListenter(final LinearLayoutListItemView view) {
		view.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("EXTRA_GROUP_NAME", view.getRightText());
				// Starts SelectGroupActivity for request 101 with the row's current text as
				// EXTRA_GROUP_NAME. The answer arrives in the subclass's onActivityResult, which
				// hands it to getResultGroupData.
				IntentUtil.newIntent(SendTopicBaseActivity.this, SelectGroupActivity.class, map, 101, true);
			}
		});
	}

	protected void getResultGroupData(LinearLayoutListItemView view, int resultCode, Intent data) {
		// A cancelled pick (no data, or a result other than RESULT_OK) leaves the group as it was.
		// A result that lacks RESULT_GROUP_ID sets mGroupId to -1.
		if (data != null && resultCode == RESULT_OK) {
			mGroupId = data.getLongExtra("RESULT_GROUP_ID", -1);
			view.setRightText(data.getStringExtra("RESULT_GROUP_NAME"));
		}
	}

	/** A picker's images (RESULT_IMAGES) replace the list; a captured photo (files_path) is added. */
	protected void getSelectImageList(Intent data, int resultCode, SendTopicImageGridAdapter adapter) {
		if (data == null || resultCode != RESULT_OK) {
			return;
		}
		ArrayList<String> paths = data.getStringArrayListExtra("RESULT_IMAGES");
		// Without RESULT_IMAGES the result is a single camera photo, and its path is added to the
		// images already shown; a picker's list replaces them instead. For example, two images
		// plus a photo make three, but two images followed by a pick of one leave one.
		if (paths == null) {
			paths = new ArrayList<String>();
			paths.add(data.getStringExtra("files_path"));
		} else {
			adapter.getmDataList().clear();
		}
		for (String path : paths) {
			ImageItem item = new ImageItem();
			item.PhotoPath = path;
			// Adds to the adapter's own list, so the grid, and any caller holding that list, see
			// the change.
			adapter.getmDataList().add(item);
		}
		adapter.notifyDataSetChanged();
	}

	protected void setSucceedListenter(SendTopicResultListenter listenter) {
		mListenter = listenter;
	}

	public void sendTopic(final long groupId, final int type, final long subType, final String title,
			final String content, List<ImageItem> items, final String studentIds, final boolean toHomePage,
			final boolean toUpGroup, final long activityId, final long honorId) {
		// Builds one upload entry per image, in item order, each tagged with the group id; the
		// file name is the last part of the path.
		final ArrayList<MediaModelAsyncData> uploads = new ArrayList<MediaModelAsyncData>();
		for (ImageItem item : items) {
			MediaModelAsyncData data = new MediaModelAsyncData();
			data.url = item.PhotoPath;
			data.fileName = new File(item.PhotoPath).getName();
			data.isVideo = item.IsVideo;
			data.groupId = groupId;
			uploads.add(data);
		}
		new MultiFileUploadHelper().multiFileUpLoadAsync(uploads, new IAsyncComplete<MultiFileUpLoadAsyncResult>() {
			@Override
			public void onComplete(MultiFileUpLoadAsyncResult result) {
				final List<UploadAttachResult> attachs = new ArrayList<UploadAttachResult>();
				for (MediaModelAsyncData data : result.dataList) {
					if (data.isUpLoadSuccessfully) {
						attachs.add(data.upLoadResult.data);
					}
				}
				// All or none: if any upload failed the counts differ (3 images with 2 uploaded,
				// for example), and no topic is created.
				if (attachs.size() != uploads.size()) {
					failed(getString(R.string.common_text_upload_attach_failure));
					return;
				}
				// Passes the attachments in the order result.dataList returned them;
				// createTopicAsync sends their urls comma joined.
				AppService.getInstance().createTopicAsync(groupId, type, subType, title, content, attachs, studentIds,
						toHomePage, toUpGroup, activityId, honorId, new IAsyncCallback<ApiDataResult<CreateTopicResult>>() {
							@Override
							public void onComplete(ApiDataResult<CreateTopicResult> result) {
								if (result.resultCode != 0) {
									failed(getString(R.string.common_text_commit_data_failure, result.resultMsg));
									return;
								}
								// Once the server has accepted the topic, a local copy with the
								// new id and the sent fields is written through
								// InsertTopicToDbAsync before the listener hears of success.
								InsertTopicToDbAsync.TopicSyncData topic = new InsertTopicToDbAsync.TopicSyncData();
								topic.topicId = result.data.topicid;
								topic.groupId = groupId;
								topic.toHomePage = toHomePage;
								topic.toUpGroup = toUpGroup;
								topic.topicType = type;
								topic.topicSubType = (int) subType;
								topic.topicTitle = title;
								topic.topicContent = content;
								topic.attachList = attachs;
								InsertTopicToDbAsync.insertTopicToDb(SendTopicBaseActivity.this, topic);
								Toast.makeText(SendTopicBaseActivity.this, R.string.common_text_commit_data_complete,
										Toast.LENGTH_SHORT).show();
								if (mListenter != null) {
									mListenter.scuess(result.data.topicid);
								}
							}

							@Override
							public void onError(ErrorInfo error) {
								// String.valueOf turns a null exception message into "null"
								// instead of passing null to the format.
								failed(getString(R.string.common_text_commit_data_failure, String.valueOf(error.error.getMessage())));
							}
						});
			}
		});
	}

	/**
	 * Ends every failure path: it shows the message as a toast, then tells the listener, if one is
	 * set.
	 */
	private void failed(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		if (mListenter != null) {
			mListenter.error();
		}
	}
}
