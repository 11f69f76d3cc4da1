/*
 * Builds a post from typed text, up to a media limit of images or one video, a group, two
 * recommend flags, chosen students and a badge, then publishes it. The chosen media live in static
 * MediaStoreConstants lists and the chosen badge in static BadgeAdapter fields, so this screen
 * clears both when it opens and when it leaves. Pickers opened from the rows send results back
 * through onActivityResult, which updates fields and views. On send, commit uploads all media
 * first and creates the topic only if every upload succeeded and the loading dialog was not
 * dismissed. It then writes a local copy of the topic and finishes.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.adapter.ImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.async.InsertTopicToDbAsync;
import com.ixrorex.shouxiner.async.MultiFileUpLoadAsyncResult;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.helper.MultiFileUploadHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.model.MediaModelAsyncData;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VideoListItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发送日志
 */
public class SendBehaviorActivity extends ActivityBase implements OnClickListener
{
	/**
	 * Log tag used by the upload and topic-creation steps in commit.
	 */
	private String						TAG				= getClass().getSimpleName();
	public static final String			RESULT_DATA		= "RESULT_DATA";
	private Uri							mUri_Photo;
	private TitleView					mTitleBar;
	private EditText					mEdt_Content;
	private ImageView					mhonorImage;
	private LinearLayoutListItemView	mView_GroupName;
	private LinearLayoutListItemView	mView_RecommendTo;
	private LinearLayoutListItemView	mView_Reward;
	private VideoListItemView			mVideoListItemView;
	private NoScrollingGridView			mGridView;
	private ImageGridAdapter			mAdapter;
	/**
	 * Image paths shown in the grid. The adapter receives this same list through setmDataList. A
	 * camera capture appends one path, while a picker result replaces the whole list.
	 */
	private ArrayList<String>			mDataList		= new ArrayList<String>();

	/**
	 * Request codes for startActivityForResult and IntentUtil.newIntent, each routed to its own
	 * branch in onActivityResult. The badge screen also uses EXTRA_CODE_STUDENT, so its result is
	 * parsed like a student pick.
	 */
	public final static int			EXTRA_CODE_GROUP = 101;
	public final static int			EXTRA_CODE_RECOMMEND = 102;
	public final static int			EXTRA_CODE_STUDENT = 103;
	public final static int 			EXTRA_CODE_IMAGE = 104;
	public final static int			EXTRA_CODE_CAMERA = 105;

	/**
	 * -1 means no group is chosen. While it is -1, commit refuses to send and the reward row shows
	 * a toast instead of opening the student picker.
	 */
	private long						mGroupId		= -1;

	/**
	 * 是否加入班级圈标示
	 */
	private String						mUpGroupChecked = "0";

	/**
	 * 是否加入首页日志标示
	 */
	private String						mHomePageChecked = "0";

	/**
	 * Label returned by the recommend picker, shown on the recommend row only.
	 */
	private String						mRecommendTo	= "";

	/**
	 * Current student selection. It is handed to the student picker and the badge screen, and
	 * replaced by the "select" extra they return.
	 */
	private ContactUser.SelectListUser	mSelectListUser = new ContactUser.SelectListUser();

	/**
	 * 学生ID
	 */
	private String						mStudentID		= "";

	/**
	 * Rebuilt on every non-empty student pick and cleared when the group changes.
	 */
	private ArrayList<String>			mStudentList;

	private ArrayList<String>			mStudentIDList;

	/**
	 * Boolean forms of the "1"/"0" recommend flags. They are sent to createTopicAsync and stored
	 * in the local topic copy.
	 */
	private boolean						mUpGroup		= false;

	private boolean						mHomePage		= false;

    /**
     * Stays 0 in this class and is passed unchanged to createTopicAsync.
     */
    private long						mActivityID		= 0;

    /**
     * Set when the loading dialog is backed out of, and reset at the start of each commit. The
     * upload callback checks it before creating the topic.
     */
    private boolean						mBol_IsCancelCommit	= false;

	private FileHelper					mFileHelper	= new FileHelper();

	/**
	 * One helper per screen, so the loading dialog can cancel the upload that commit started.
	 */
	private MultiFileUploadHelper		mMultiFileUpLoadAsync	= new MultiFileUploadHelper();

	/**
	 * cleanChoose runs before the views are read, so a badge left from an earlier screen is not
	 * shown. bindViews must come before setTitle and setListenter because both dereference the
	 * bound view fields.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_behavior);
		BadgeAdapter.cleanChoose();
		bindViews();
		setTitle();
		setListenter();
		initView();
	}

    /**
     * Runs again after BadgeActivity returns, because that screen writes the static BadgeAdapter
     * fields. The badge icon and the content hint are rebuilt from them each time. The hint
     * matters later: commit compares it with the default hint to decide whether text is required
     * and what to prepend.
     */
    @Override protected void onResume()
    {
        super.onResume();

		if(!TextUtils.isEmpty(BadgeAdapter.mChooseImageUrl)) {
			mhonorImage.setVisibility(View.VISIBLE);
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(BadgeAdapter.mChooseImageUrl),
					mhonorImage, R.drawable.image_default,
					R.drawable.image_default);
		}else{
			mhonorImage.setVisibility(View.GONE);
		}

		if(mEdt_Content != null && !TextUtils.isEmpty(BadgeAdapter.mChooseHonorName)){
			String custHintText = "";

			// Honor type -1 formats honor_text with the badge name, and -2 formats
			// honor_text_improve. Any other type leaves the hint as an empty string.
			if(BadgeAdapter.mChooseHonorType == -1){
				custHintText = String.format(Resource.getResourceString(R.string.honor_text),
						BadgeAdapter.mChooseHonorName);
			}else if(BadgeAdapter.mChooseHonorType == -2){
				custHintText = String.format(Resource.getResourceString(R.string.honor_text_improve),
						BadgeAdapter.mChooseHonorName);
			}

			mEdt_Content.setHint(custHintText);

		}else if(mEdt_Content != null){
			mEdt_Content.setHint(R.string.send_behavior_activity_content_hint);
		}
	}

	/**
	 * Drops the image loader's memory cache and the static badge choice, so the next compose
	 * screen starts without a badge.
	 */
	@Override
	protected void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		BadgeAdapter.cleanChoose();
		super.onDestroy();
	}

	/**
	 * Clears both the selected and the temporary static media lists, so items picked on an earlier
	 * screen do not get uploaded from this one.
	 */
	private void initView()
	{
		MediaStoreConstants.resetMediaConstntsSelectItemAndList();
		MediaStoreConstants.resetMediaConstntsTempItemAndList();
	}

	private void initData()
	{
		mSelectListUser.users = new ArrayList<>();
	}

	private void setTitle()
	{
		mTitleBar.setTitle(R.string.send_behavior_activity_title);
		mTitleBar.setLeftButtonAsFinish(this);
		// Resets the shared media selection before finishing when the title bar's back button is
		// pressed.
		mTitleBar.setLeftButtonOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
                MediaStoreConstants.resetMediaConstntsSelectItemAndList();
				finish();
			}
		});

		mTitleBar.setRightButtonText(getResourceString(R.string.common_text_send));
		mTitleBar.setRightButtonOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				commit();
			}
		});
	}

	/**
	 * Besides finding views, preselects the last used group when its member type is non-zero. The
	 * id comes from UserConfig rather than from the Group object. The grid adapter is built over
	 * mDataList, so both point to one list until a picker replaces it.
	 */
	private void bindViews()
	{
		mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
		mEdt_Content = (EditText)findViewById(R.id.mEdt_Content);
		mhonorImage = (ImageView)findViewById(R.id.honor_icon_image);
		mhonorImage.setOnClickListener(this);
		mView_GroupName = (LinearLayoutListItemView)findViewById(R.id.mView_GroupName);
		mView_RecommendTo = (LinearLayoutListItemView)findViewById(R.id.mView_RecommendTo);
		mView_Reward = (LinearLayoutListItemView)findViewById(R.id.mView_Reward);
		mVideoListItemView = (VideoListItemView)findViewById(R.id.mView_Video);
		mGridView = (NoScrollingGridView)findViewById(R.id.mGridView);
		Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		// With a null group or member type 0, mGroupId stays -1 and the user must pick a group
		// before sending.
		if (lastGroup != null && lastGroup.memberType != 0)
		{
			mView_GroupName.setRightText(lastGroup.nickName);
			mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		}
		mAdapter = new ImageGridAdapter(this, mDataList, true,true);
		mGridView.setAdapter(mAdapter);

        mView_Reward.setLeftTextIcon(R.drawable.honor_flower);
    }

	private void setListenter()
	{
		mView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener()
		{
			@Override public void onLinearLayoutListItemClick(Object arg)
			{
				HashMap<String, Object> intentValueMap = new HashMap<String, Object>();
				// Passes the current group name so the picker can show the existing choice.
				intentValueMap.put("EXTRA_GROUP_NAME", mView_GroupName.getRightText());
				IntentUtil.newIntent(SendBehaviorActivity.this, SelectGroupActivity.class, intentValueMap, EXTRA_CODE_GROUP, true);
			}
		});

		mView_RecommendTo.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener()
		{
			@Override public void onLinearLayoutListItemClick(Object arg)
			{
				HashMap<String, Object> intentValueMap = new HashMap<String, Object>();
				// Sends the current "0"/"1" flags so the recommend picker opens with them already
				// set.
				intentValueMap.put("EXTRA_RECOMMENDTO_HOMEPAGE_CHECKED", mHomePageChecked);
				intentValueMap.put("EXTRA_RECOMMENDTO_UPGROUP_CHECKED", mUpGroupChecked);
				IntentUtil.newIntent(SendBehaviorActivity.this, SelectRecommendToActivity.class, intentValueMap, EXTRA_CODE_RECOMMEND, true);
			}
		});

		mView_Reward.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener()
		{
			@Override public void onLinearLayoutListItemClick(Object arg)
			{
				// The student picker needs a group id. Without one, a toast asks the user to
				// choose a group first.
				if (mGroupId != -1){

					SelectStudentListActivity.intentSelectContantList(SendBehaviorActivity.this,
							mSelectListUser, EXTRA_CODE_STUDENT, mGroupId);
				}else{
					Toast.makeText(
							SendBehaviorActivity.this,
							R.string.send_behavior_activity_please_select_group,
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mVideoListItemView.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener() {
			@Override
			public void onVideoListItemViewClick() {

				// Plays the shared selected video through a file URI built from its stored path.
				if(MediaStoreConstants.SelectedVideoItem != null) {
					File video = new File(MediaStoreConstants.SelectedVideoItem.url);
					IntentUtil.playVideo(SendBehaviorActivity.this,Uri.fromFile(video).toString());
				}
			}
		});

		mVideoListItemView.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener() {
			@Override
			public void onVideoListItemViewLongClick() {

				// A long press toggles the remove button between visible and gone.
				int visibility = mVideoListItemView.getImageRemove().getVisibility();
				mVideoListItemView.setRemoveButtonVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
			}
		});

		mVideoListItemView.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener() {
			@Override
			public void onRemoveVideoItemmClick() {

				// Removing the video clears the shared item and brings back the image grid. The
				// video row and the grid are shown one at a time.
				MediaStoreConstants.SelectedVideoItem = null;
				mVideoListItemView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mVideoListItemView.setRemoveButtonVisibility(View.GONE);
			}
		});

	}

	/**
	 * && binds tighter than ||, so the dialog appears when there are selected images, a video, or
	 * typed text. Confirming resets the shared media and finishes. Cancelling only dismisses the
	 * dialog. With nothing entered, the media is reset and the screen finishes at once.
	 */
	@Override
	public void onBackPressed() {

		if(MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0
				|| MediaStoreConstants.SelectedVideoItem != null
				|| !TextUtils.isEmpty(mEdt_Content.getText().toString())){

			new  AlertDialog.Builder(this)
					.setMessage(R.string.alert_create_topic_close)
					.setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

                            MediaStoreConstants.resetMediaConstntsSelectItemAndList();
							finish();

						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel , new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.create()
					.show();
		} else {

            MediaStoreConstants.resetMediaConstntsSelectItemAndList();
			finish();
		}
	}

	/**
	 * Tapping the badge icon opens BadgeActivity with the current selection. Its result comes back
	 * under EXTRA_CODE_STUDENT, and the badge itself is picked up in onResume.
	 */
	@Override public void onClick(View v)
	{
		if(v.getId() == R.id.honor_icon_image){
			Intent intent = new Intent(this, BadgeActivity.class);
			intent.putExtra("select", mSelectListUser);
			startActivityForResult(intent, EXTRA_CODE_STUDENT);
		}
	}

	/**
	 * Routes each result by request code. Codes not listed here go to the superclass.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
            case 50:
            {
				// 卸载程序再安装时，拍照后立即点返回会闪退,所以这里判断一下防止闪退

                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }

                // Without a stored capture URI there is no file to add, so the result is ignored.
                if(MediaStoreConstants.URI_CameraPhoto == null){
                    return;
                }
                File file = new File(MediaStoreConstants.URI_CameraPhoto.getPath());

				if(mDataList == null){
					mDataList = new ArrayList<>();
				}

                // The path loses any "file:" text and goes into the grid list and both static
                // lists. commit uploads from SelectedImageList, so this is what makes the photo
                // part of the post.
                mDataList.add(file.getPath().replace("file:", ""));

                MediaModel mediaModel = new MediaModel(file.getName(), file.getPath().replace("file:", ""), file.length(), "", true, false);

                MediaStoreConstants.SelectedImageList.add(mediaModel);
                MediaStoreConstants.TempImageList.add(mediaModel);

                mAdapter.setmDataList(mDataList);
                mAdapter.notifyDataSetChanged();
                break;
            }

			case EXTRA_CODE_GROUP: // 选班级
				if (data != null && resultCode == Activity.RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					long groupID = bundle.getLong("RESULT_GROUP_ID");
					String groupName = bundle.getString("RESULT_GROUP_NAME");
					mView_GroupName.setRightText(groupName);
					// Only a different group clears the chosen student ids, names and reward text,
					// because those students belong to the old group.
					if(mGroupId != groupID){
						mGroupId = groupID;
						mStudentID = "";
						if(mStudentList != null) {
							mStudentList.clear();
						}
						mView_Reward.setRightText("");
					}
					// The selected-user list is emptied even when the same group comes back.
					if(mSelectListUser != null && mSelectListUser.users != null){
						mSelectListUser.users.clear();
					}
				}
				break;

			case EXTRA_CODE_RECOMMEND: // 选推荐
				if (data != null && resultCode == Activity.RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					// The picker returns the flags as strings. Only "1" sets the matching boolean
					// to true, and any other value sets it to false.
					mHomePageChecked = bundle.getString("RESULT_RECOMMENDTO_HOMEPAGE_CHECKED");
					mUpGroupChecked = bundle.getString("RESULT_RECOMMENDTO_UPGROUP_CHECKED");
					mRecommendTo = bundle.getString("EXTRA_RECOMMENDTO");
					mView_RecommendTo.setRightText(mRecommendTo);
					if (mUpGroupChecked.equals("1"))
					{
						mUpGroup = true;
					} else
					{
						mUpGroup = false;
					}
					if (mHomePageChecked.equals("1"))
					{
						mHomePage = true;
					} else
					{
						mHomePage = false;
					}
				}
				break;

			case EXTRA_CODE_STUDENT: // 选学生
				if (data != null && resultCode == Activity.RESULT_OK)
				{
					getSelectUser(data);

				}
				break;

			// The picker returns the full list of image paths, which replaces mDataList. The video
			// row is hidden and then shown again only if the shared video item has a path. Its
			// size label is fileSize / 1024 in whole KB, so 2,560,000 bytes shows as 2500.
			case EXTRA_CODE_IMAGE:
				if(data != null && resultCode == Activity.RESULT_OK){

					Bundle bundle = data.getExtras();

					if(mDataList == null){
						mDataList = new ArrayList<>();
					}

					mDataList = bundle.getStringArrayList("RESULT_IMAGES");
					mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();
					mVideoListItemView.setVisibility(View.GONE);

					if (MediaStoreConstants.SelectedVideoItem != null && !TextUtils.isEmpty(MediaStoreConstants.SelectedVideoItem.url)) {

						mVideoListItemView.setVisibility(View.VISIBLE);
						Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(MediaStoreConstants.SelectedVideoItem.url, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
						mVideoListItemView.setVideo(videoBitmap);
						mVideoListItemView.setFileLengthText(MediaStoreConstants.SelectedVideoItem.fileLength);
						mVideoListItemView.setLeftText(getString(R.string.video_fragment_kb, MediaStoreConstants.SelectedVideoItem.fileSize / 1024));
					}
				}
				break;

			// Results from the capture screen carry "files_path" and "media_type". Type 0 adds a
			// photo. Any other type sets the video and hides the image grid. Results without
			// extras are ignored.
			case EXTRA_CODE_CAMERA:{

				if(data == null || data.getExtras() == null){
					break;
				}

				if(resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();

					String filePaths = bundle.getString("files_path");
					int mediaType = bundle.getInt("media_type");

					if (!TextUtils.isEmpty(filePaths)) {
						File file = new File(filePaths);
						if(file.exists()){

							// Stores the file URI in the shared field and passes it to
							// MediaStoreConstants.updateMedia before the photo or video branch.
							MediaStoreConstants.URI_CameraPhoto = Uri.fromFile(file);
							MediaStoreConstants.updateMedia(SendBehaviorActivity.this, MediaStoreConstants.URI_CameraPhoto.toString());

							if (mediaType == 0) { //拍照

								MediaModel model = new MediaModel(file.getName(), file.getPath().replace("file:", ""), file.length(), "", true, false);
								MediaStoreConstants.SelectedImageList.add(model);
								MediaStoreConstants.TempImageList.add(model);

								if (mDataList == null) {
									mDataList = new ArrayList<>();
								}

								mDataList.add(filePaths);
								mAdapter.setmDataList(mDataList);
								mAdapter.notifyDataSetChanged();
							} else { //摄像

								// A new video replaces any earlier one, so at most one video is
								// kept.
								MediaStoreConstants.SelectedVideoItem = new MediaModel(file.getName(), file.getPath().replace("file:", ""), file.length(), "", true, true);
								mAdapter.setmDataList(mDataList);
								mAdapter.notifyDataSetChanged();
								mVideoListItemView.setVisibility(View.GONE);

								if (MediaStoreConstants.SelectedVideoItem != null && !TextUtils.isEmpty(MediaStoreConstants.SelectedVideoItem.url)) {

									mVideoListItemView.setVisibility(View.VISIBLE);
									mGridView.setVisibility(View.GONE);
									Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(MediaStoreConstants.SelectedVideoItem.url, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
									mVideoListItemView.setVideo(videoBitmap);
									mVideoListItemView.setFileLengthText(MediaStoreConstants.SelectedVideoItem.fileLength);
									mVideoListItemView.setLeftText(getString(R.string.video_fragment_kb, MediaStoreConstants.SelectedVideoItem.fileSize / 1024));
								}
							}
						}
					}
				}

				// Result code -2 is handled like the image picker result. data is known to be
				// non-null here because of the check at the top of this case.
				if(resultCode == -2) { //选择图片返回

					Bundle bundle = data.getExtras();

					if (mDataList == null) {
						mDataList = new ArrayList<>();
					}

					mDataList = bundle.getStringArrayList("RESULT_IMAGES");
					mAdapter.setmDataList(mDataList);
					mAdapter.notifyDataSetChanged();
					mVideoListItemView.setVisibility(View.GONE);

					if (MediaStoreConstants.SelectedVideoItem != null && !TextUtils.isEmpty(MediaStoreConstants.SelectedVideoItem.url)) {

						mVideoListItemView.setVisibility(View.VISIBLE);
						Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(MediaStoreConstants.SelectedVideoItem.url, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
						mVideoListItemView.setVideo(videoBitmap);
						mVideoListItemView.setFileLengthText(MediaStoreConstants.SelectedVideoItem.fileLength);
						mVideoListItemView.setLeftText(getString(R.string.video_fragment_kb, MediaStoreConstants.SelectedVideoItem.fileSize / 1024));
					}
				}

				break;
			}


			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Builds the reward label and mStudentID by prepending each user, so the order is reversed.
	 * For users A (uid 1) and B (uid 2), the names run "A," then "B,A,", and cutting at the last
	 * comma gives "B,A". The ids likewise give "2,1". A missing or empty selection clears both.
	 */
	private void getSelectUser(Intent data)
	{
		if(data == null){
			return;
		}
		mSelectListUser = (ContactUser.SelectListUser)data.getExtras().get("select");
		if (mSelectListUser != null && mSelectListUser.users != null && mSelectListUser.users.size() > 0)
		{
			mStudentList = new ArrayList<String>();
			mStudentIDList = new ArrayList<String>();
			String name = "";
			mStudentID = "";
			for (int i = 0; i < mSelectListUser.users.size(); i++)
			{
				name = mSelectListUser.users.get(i).userName + "," + name;
				mStudentID = String.valueOf(mSelectListUser.users.get(i).uid) + "," + mStudentID;
			}
			if (!TextUtils.isEmpty(name))
			{
				// lastIndexOf finds the trailing comma added after the first user, so only that
				// comma is cut.
				mView_Reward.setRightText(name.substring(0, name.lastIndexOf(",")).trim());
			}
			mStudentID = mStudentID.substring(0, mStudentID.lastIndexOf(",")).trim();
		} else{
			mView_Reward.setRightText("");
			mStudentID = "";
		}

	}


	/**
	 * Checks content and group, turns the selected media into upload items, trims them to the
	 * limit and starts the upload. The callback then creates the topic, stores a local copy,
	 * resets the shared media and finishes. The loading dialog is shown only after the upload has
	 * started.
	 */
	private void commit()
	{
        mBol_IsCancelCommit = false;

		String content_hint = getResourceString(R.string.send_behavior_activity_content_hint);

		// Text is required only while the hint is the default. With a badge hint, an empty body
		// can be sent.
		if (TextUtils.isEmpty(mEdt_Content.getText().toString())
				&& mEdt_Content.getHint().toString().equals(content_hint))
		{
			Toast.makeText(this, getString(R.string.send_behavior_activity_content_toast), Toast.LENGTH_SHORT).show();
			return;
		}
		if(mGroupId == -1){
			Toast.makeText(SendBehaviorActivity.this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 上传相册/视频媒体
		final ArrayList<MediaModelAsyncData> mAsyncDataList = new ArrayList<>();
		// Each selected image becomes an upload item tagged with the group. The video, if any, is
		// appended last with isVideo set.
		for(int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++) {
			MediaModelAsyncData mediaModelAsyncData = new MediaModelAsyncData();
			MediaModel mediaModel = MediaStoreConstants.SelectedImageList.get(i);
			mediaModelAsyncData.fileLength = mediaModel.fileLength;
			mediaModelAsyncData.fileName = mediaModel.fileName;
			mediaModelAsyncData.fileSize = mediaModel.fileSize;
			mediaModelAsyncData.url = mediaModel.url;
			mediaModelAsyncData.isUpLoadSuccessfully = false;
			mediaModelAsyncData.groupId = mGroupId;
			mAsyncDataList.add(mediaModelAsyncData);
		}

		if(MediaStoreConstants.SelectedVideoItem != null) {
			MediaModelAsyncData mediaModelAsyncData = new MediaModelAsyncData();
			mediaModelAsyncData.fileLength = MediaStoreConstants.SelectedVideoItem.fileLength;
			mediaModelAsyncData.fileName = MediaStoreConstants.SelectedVideoItem.fileName;
			mediaModelAsyncData.fileSize = MediaStoreConstants.SelectedVideoItem.fileSize;
			mediaModelAsyncData.url = MediaStoreConstants.SelectedVideoItem.url;
			mediaModelAsyncData.isVideo = true;
			mediaModelAsyncData.isUpLoadSuccessfully = false;
			mediaModelAsyncData.groupId = mGroupId;
			mAsyncDataList.add(mediaModelAsyncData);
		}


		// Items are dropped from the end down to MAX_MEDIA_LIMIT. The video is added last, so it
		// is the first item removed when the list is over the limit.
		if(mAsyncDataList.size() > MediaStoreConstants.MAX_MEDIA_LIMIT){

			for(int i = mAsyncDataList.size() - 1; i >= MediaStoreConstants.MAX_MEDIA_LIMIT; i--){
				mAsyncDataList.remove(i);
			}
		}



        mMultiFileUpLoadAsync.multiFileUpLoadAsync(mAsyncDataList, new IAsyncComplete<MultiFileUpLoadAsyncResult>()
		{
			// Counts an upload only when it is marked successful and returned attachment data.
			// That data is collected for createTopicAsync and the local copy.
			@Override public void onComplete(MultiFileUpLoadAsyncResult result)
			{
				final ArrayList uploadAttachResultList = new ArrayList();

				if (result != null)
				{
					if (result.dataList != null && result.dataList.size() > 0)
					{
						for (int i = 0; i < result.dataList.size(); i++)
						{
							if (result.dataList.get(i).upLoadResult != null
									&& result.dataList.get(i).upLoadResult.data != null
									&& result.dataList.get(i).isUpLoadSuccessfully)
							{
								uploadAttachResultList.add(result.dataList.get(i).upLoadResult.data);
							}
						}
					}
				}

				// Sending is all or nothing. If three items were queued and two came back, a toast
				// is shown, the counts are logged and no topic is created.
				if (!(mAsyncDataList.size() == uploadAttachResultList.size()))
				{
					Toast.makeText(SendBehaviorActivity.this, getString(R.string.common_text_upload_attach_failure),
							Toast.LENGTH_SHORT).show();
					Log.e(TAG, getString(R.string.common_text_upload_attach_failure) + ":附件数量:"
							+ mAsyncDataList.size() + ",成功上传数量:" + uploadAttachResultList.size());
					stopLoading();
					return;
				}

				// Cancellation is checked only once the upload finishes, so a dismissed dialog
				// still blocks topic creation.
				if (mBol_IsCancelCommit)
				{
					Log.d(TAG, "2.取消执行createTopicAsync!");
					stopLoading();
					return;
				}
				Log.d(TAG, "3.正常执行createTopicAsync!");

				Log.d(TAG, "4.createTopicAsync,mGroupId=" + mGroupId
						+ ",Content=" + mEdt_Content.getText().toString()
						+ ",Attach Number=" + uploadAttachResultList.size());

                // a custom hint (chosen honor) is prepended to the content
                String content_hint = getResourceString(R.string.send_behavior_activity_content_hint);
                String topicContent = mEdt_Content.getText().toString();
                if(!mEdt_Content.getHint().toString().equals(content_hint)) {
                    topicContent = mEdt_Content.getHint().toString() + mEdt_Content.getText().toString();
                }

				// The literals 4 and 1L are repeated as topicType and topicSubType in the local
				// copy below, so they must change together.
				AppService.getInstance().createTopicAsync(mGroupId,
						4, 1L,
                        getString(R.string.send_behavior_activity_title), topicContent,
						uploadAttachResultList, mStudentID, mHomePage,
						mUpGroup, mActivityID, BadgeAdapter.mChooseId,
						new IAsyncCallback<ApiDataResult<CreateTopicResult>>()
						{
							@Override
							public void onComplete(ApiDataResult<CreateTopicResult> result)
							{
								// A resultCode of 0 counts as success. Any other code shows
								// resultMsg and keeps the screen open with its selections intact.
								if (result.resultCode == 0)
								{
									// A failure while writing the local copy is only logged. The
									// post is still treated as sent, and the screen resets and
									// finishes.
									try
									{
										final InsertTopicToDbAsync.TopicSyncData topicSyncData = new InsertTopicToDbAsync.TopicSyncData();
										topicSyncData.topicId = result.data.topicid;
										topicSyncData.groupId = mGroupId;
										topicSyncData.toHomePage = mHomePage;
										topicSyncData.toUpGroup = mUpGroup;
										topicSyncData.topicType = 4;
										topicSyncData.topicSubType = 1;
										topicSyncData.topicTitle = getString(R.string.send_behavior_activity_title);

										// The local copy stores only the typed text, without the
										// badge hint sent to the server. The awards come from the
										// reward row's label.
										topicSyncData.topicContent = mEdt_Content.getText().toString();
										topicSyncData.awards = mView_Reward.getRightText().toString();
										topicSyncData.attachList = uploadAttachResultList;
										InsertTopicToDbAsync.insertTopicToDb(SendBehaviorActivity.this,
												topicSyncData);
									} catch (Exception e)
									{
										Log.e(TAG, "createTopicAsync 发生异常:" + e.getMessage());
										stopLoading();
									}

                                    MediaStoreConstants.resetMediaConstntsSelectItemAndList();
                                    MediaStoreConstants.resetMediaConstntsTempItemAndList();

									// Badge type -2 gets its own success toast.
									if(BadgeAdapter.mChooseHonorType == -2){
										Toast.makeText(SendBehaviorActivity.this, getString(R.string.honor_improve_toast),
												Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(SendBehaviorActivity.this, getString(R.string.common_text_commit_data_complete),
												Toast.LENGTH_SHORT).show();
									}

									stopLoading();
									finish();
								} else
								{
									Toast.makeText(SendBehaviorActivity.this,
                                            getString(R.string.common_text_commit_data_failure, result.resultMsg), Toast.LENGTH_SHORT).show();
								}
								stopLoading();
							}

							// On a request error, the message is shown and the loading dialog
							// closed. The selections stay, so the user can send again.
							@Override
							public void onError(IAsyncCallback.ErrorInfo error)
							{
								Log.d(TAG, "createTopicAsync 错误:" + error.error.getMessage());
								Toast.makeText(SendBehaviorActivity.this, getString(R.string.common_text_commit_data_failure,
										String.valueOf(error.error.getMessage())), Toast.LENGTH_SHORT).show();
								stopLoading();
							}
						});
			}
		});
		// Backing out of the loading dialog sets the cancel flag and stops the upload.
		showLoading(this, getString(R.string.common_text_upload_attach), new Loading.OnReturnListenter()
		{
			@Override
			public void back()
			{
                mBol_IsCancelCommit = true;
                mMultiFileUpLoadAsync.cancelUpload();
                Log.d(TAG, "1.取消 createTopicAsync!");
			}
		});
	}

}
