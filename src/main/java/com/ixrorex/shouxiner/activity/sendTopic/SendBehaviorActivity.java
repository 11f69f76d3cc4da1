/*
 * Composes and sends a behavior post for a class group: text content, either several images or one
 * video, praised students, an optional badge and recommendation options. Child screens (group,
 * student and badge pickers, recommend options, media and camera) return through onActivityResult,
 * which stores their results in this activity's fields. The badge choice lives in static fields of
 * BadgeAdapter, which onResume turns into the text box hint. The title bar's right button
 * validates input, builds the content and attachment list and calls the inherited sendTopic, and
 * success or failure comes back through scuess and error.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.BadgeActivity;
import com.ixrorex.shouxiner.activity.SelectRecommendToActivity;
import com.ixrorex.shouxiner.activity.SelectStudentListActivity;
import com.ixrorex.shouxiner.adapter.BadgeAdapter;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VideoListItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendBehaviorActivity extends SendTopicBaseActivity implements
		View.OnClickListener, SendTopicBaseActivity.SendTopicResultListenter {
	private TitleView 				mMTitleBar;
	private LinearLayoutListItemView mMView_GroupName;
	private LinearLayout			mMEdt_Container;
	private LinearLayout			mMLL_Behavior;
	private EditText				mMEdt_Content;
	private VideoListItemView		mMView_Video;
	private LinearLayoutListItemView mMView_Reward;
	private LinearLayoutListItemView mMView_RecommendTo;
	private NoScrollingGridView 	mMGridView;
	private ImageView 				mHonor_icon_image;
	
	/**
	 * Display text for the recommendation targets, returned by SelectRecommendToActivity and shown
	 * on the recommend row.
	 */
	private String 					mRecommendTo = "";
	/**
	 * Current student selection; it is passed to the student and badge pickers under "select" and
	 * replaced by whatever getSelectUser receives back.
	 */
	private ContactUser.SelectListUser mSelectListUser = new ContactUser.SelectListUser();
	private ArrayList<String> 		mStudentList = new ArrayList<String>();
	/** 选中的学生ID，以逗号分隔 */
	private String 					mStudentID = "";
	
	/**
	 * "0" or "1" strings exchanged with the recommend screen; getRecommend derives mUpGroup and
	 * mHomePage from them, and those booleans go to sendTopic.
	 */
	private String mUpGroupChecked = "0";
	private String mHomePageChecked = "0";
	private boolean mUpGroup = false;
	private boolean mHomePage = false;
	/**
	 * Path of the chosen local video. When it is non-empty the post is a video post and the image
	 * grid is ignored on send.
	 */
	private String mVideoUrl;
	
	/**
	 * Passed unchanged to sendTopic; nothing here assigns it.
	 */
	private long mActivityID = 0;
	
	/**
	 * Request codes 0x66 (102) and 0x67 (103). The badge picker also uses EXTRA_CODE_STUDENT, so
	 * its result is parsed by getSelectUser as well.
	 */
	public final static int EXTRA_CODE_RECOMMEND = 0x66;
	public final static int EXTRA_CODE_STUDENT = 0x67;
	private SendTopicImageGridAdapter imageGridAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_behavior);
		// Clears any badge choice left in BadgeAdapter's static fields by an earlier screen before
		// onResume reads them.
		BadgeAdapter.cleanChoose();
		
		this.bindViews();
		setListenter();
		setTitle(mMTitleBar, R.string.send_behavior_activity_title);
		initGroup(mMView_GroupName);
		
		imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true, true);
		mMGridView.setAdapter(imageGridAdapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Shows the chosen badge's icon, loaded through its logo URL, and hides it when no badge
		// is chosen.
		if(!TextUtils.isEmpty(BadgeAdapter.mChooseImageUrl))
		{
			mHonor_icon_image.setVisibility(View.VISIBLE);
			String url = AttachHelper.getMmlogoUrl(BadgeAdapter.mChooseImageUrl);
			ImageManager.displayImage(url, mHonor_icon_image, R.drawable.image_default, R.drawable.image_default);
		}
		else
		{
			mHonor_icon_image.setVisibility(View.GONE);
		}
		
		if(mMEdt_Content != null && !TextUtils.isEmpty(BadgeAdapter.mChooseHonorName))
		{
			String temp = "";
			// A badge of type -1 or -2 turns the hint into a formatted sentence naming the badge;
			// any other type leaves an empty hint. On send the hint is prepended to the typed
			// text, so it works as a fixed prefix.
			if(BadgeAdapter.mChooseHonorType == -1)
			{
				temp = Resource.getResourceString(R.string.honor_text);
				temp = String.format(temp, BadgeAdapter.mChooseHonorName);
			}
			else if(BadgeAdapter.mChooseHonorType == -2)
			{
				temp = Resource.getResourceString(R.string.honor_text_improve);
				temp = String.format(temp, BadgeAdapter.mChooseHonorName);
			}
			mMEdt_Content.setHint(temp);
		}
		else if(mMEdt_Content != null)
		{
			// The default hint marks "no badge chosen", which the send handler tests for.
			mMEdt_Content.setHint(R.string.send_behavior_activity_content_hint);
		}
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews()
	{
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
		mHonor_icon_image = (ImageView) findViewById(R.id.honor_icon_image);
		mMEdt_Container = (LinearLayout) findViewById(R.id.mEdt_Container);
		mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
		mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
		mMView_Video = (VideoListItemView) findViewById(R.id.mView_Video);
		mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
		mMView_Reward = (LinearLayoutListItemView) findViewById(R.id.mView_Reward);
		mMView_RecommendTo = (LinearLayoutListItemView) findViewById(R.id.mView_RecommendTo);
		mMView_Reward.setLeftTextIcon(R.drawable.honor_flower);
	}
	
	/**
	 * 设置监听
	 */
	private void setListenter()
	{
		setSelectGroupListenter(mMView_GroupName);
		mHonor_icon_image.setOnClickListener(this);
		
		// 表扬学生
		mMView_Reward
			.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener()
			{

				@Override
				public void onLinearLayoutListItemClick(Object sender)
				{
					// Students belong to a group, so picking them requires a group; -1 means none
					// is chosen yet.
					if(mGroupId != -1)
					{
						SelectStudentListActivity.intentSelectContantList(SendBehaviorActivity.this,
								mSelectListUser, EXTRA_CODE_STUDENT, mGroupId);
					}
					else
					{
						Toast.makeText(SendBehaviorActivity.this, R.string.send_behavior_activity_please_select_group, Toast.LENGTH_SHORT).show();
					}
				}
			});
		
		// 推荐给
		mMView_RecommendTo
				.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener()
				{

					@Override
					public void onLinearLayoutListItemClick(Object sender)
					{
						// The current "0"/"1" flags are sent to the recommend screen, and the
						// values it returns are handled by getRecommend.
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("EXTRA_RECOMMENDTO_HOMEPAGE_CHECKED", mHomePageChecked);
						map.put("EXTRA_RECOMMENDTO_UPGROUP_CHECKED", mUpGroupChecked);
						IntentUtil.newIntent(SendBehaviorActivity.this, 
								SelectRecommendToActivity.class, map, EXTRA_CODE_RECOMMEND, true);
					}
				});
		
		mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Empty text is rejected only when the hint is the default one; a badge hint alone
				// counts as content.
				String hint = getResourceString(R.string.send_behavior_activity_content_hint);
				if(TextUtils.isEmpty(mMEdt_Content.getText().toString()) && mMEdt_Content.getHint().toString().equals(hint))
				{
					Toast.makeText(SendBehaviorActivity.this, getString(R.string.send_behavior_activity_content_toast),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(mGroupId == -1)
				{
					Toast.makeText(SendBehaviorActivity.this, 
							getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
					return;
				}
				
				String content = mMEdt_Content.getText().toString();
				// Example: with badge hint H and typed text "good", the content is "Hgood"; with
				// the default hint it is just "good".
				if(!mMEdt_Content.getHint().toString().equals(hint))
				{
					content = mMEdt_Content.getHint().toString() + content;
				}
				
				List<ImageItem> list = new ArrayList<ImageItem>();
				// A post carries either images or a single video. The grid's placeholder tile has
				// PhotoPath "add" and is skipped.
				if(TextUtils.isEmpty(mVideoUrl))
				{
					for (ImageItem item : imageGridAdapter.getmDataList())  
					{
						if(item.PhotoPath.equals("add"))
								continue;
						
						list.add(item);
					}
				}
				else
				{
					ImageItem item = new ImageItem();
					item.IsVideo = true;
					item.PhotoPath = mVideoUrl;
					list.add(item);
				}
				
				// The listener is set before sending so that scuess or error reach this activity;
				// both of them stop the loading indicator.
				setSucceedListenter(SendBehaviorActivity.this);
				showLoading(SendBehaviorActivity.this);
				// Sends the group, the fixed values 4 and 1L, the screen title as the topic title,
				// the composed content and attachments, the comma-separated student ids, the
				// recommend flags, mActivityID and the chosen badge id.
				sendTopic(mGroupId, 4, 1L, 
						getString(R.string.send_behavior_activity_title), 
						content, list, mStudentID, mHomePage, 
						mUpGroup, mActivityID, BadgeAdapter.mChooseId);
			}
		});
		
		mMView_Video.setOnVideoListItemClickListener(new VideoListItemView.OnVideoListItemViewClickListener()
		{
			@Override
			public void onVideoListItemViewClick()
			{
				if(!TextUtils.isEmpty(mVideoUrl))
				{
					// The video is a local path, so it is handed to the player as a file URI.
					File file = new File(mVideoUrl);
					IntentUtil.playVideo(SendBehaviorActivity.this, Uri.fromFile(file).toString());
				}
			}
		});
		
		mMView_Video.setOnVideoListItemLongClickListener(new VideoListItemView.OnVideoListItemViewLongClickListener()
		{
			@Override
			public void onVideoListItemViewLongClick()
			{
				// A long press toggles the remove button between shown and hidden.
				mMView_Video.setRemoveButtonVisibility(mMView_Video.getImageRemove()
						.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		
		mMView_Video.setOnRemoveVideoItemClickListener(new VideoListItemView.OnRemoveVideoItemClickListener()
		{
			@Override
			public void onRemoveVideoItemmClick()
			{
				// Clearing mVideoUrl switches sending back to image mode, and the grid is shown
				// again.
				mVideoUrl = null;
				mMView_Video.setVisibility(View.GONE);
				mMGridView.setVisibility(View.VISIBLE);
				mMView_Video.setRemoveButtonVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.honor_icon_image)
		{
			Intent intent = new Intent(this, BadgeActivity.class);
			intent.putExtra("select", mSelectListUser);
			startActivityForResult(intent, EXTRA_CODE_STUDENT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Media picker result: media_type 1 means a video, which replaces all images because a
			// post holds one or the other. Any other type is handled as an image selection.
			case 105:
				if(data != null && resultCode == RESULT_OK)
				{
					Bundle bundle = data.getExtras();
					int type = bundle.getInt("media_type", 0);
					if(1 == type)
					{
						imageGridAdapter.getmDataList().clear();
						imageGridAdapter.notifyDataSetChanged();
						
						mMView_Video.setVisibility(View.VISIBLE);
						mMGridView.setVisibility(View.GONE);
						mVideoUrl = (String)bundle.get("files_path");
						Bitmap bm = ThumbnailUtils.createVideoThumbnail(mVideoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
						mMView_Video.setVideo(bm);
					}
					else
					{
						getSelectImageList(data, resultCode, imageGridAdapter);
					}
				}
				break;
			// Selected students belong to the previous group, so a returned group choice clears
			// them, and the badge choice with them.
			case 101:
				getResultGroupData(mMView_GroupName, resultCode, data);
				if(data != null)
				{
					cleanSelectStudent();
				}
				break;
			case 104:
				getSelectImageList(data, resultCode, imageGridAdapter);
				break;
			// Camera capture: the adapter holds the capture URI. The photo is added only if it
			// resolves to a non-empty file, with ImageId "newid". The URI is then reset so a later
			// result cannot add the same photo again.
			case 50:
				if(imageGridAdapter.uri != null )
				{
					String photoUrl = PhotoUtil.getImageUrlFromActivityResult(this, imageGridAdapter.uri);
					ExifInterface exif = null;
					try 
					{
						exif = new ExifInterface(photoUrl);
					} 
					catch (IOException ex) 
					{
					} 
					if (TextUtils.isEmpty(photoUrl) || new File(photoUrl).length() <= 0)
					{
						break;
					}
					
					ImageItem item = new ImageItem();
					item.ImageId = "newid";
					item.PhotoPath = photoUrl;
					
					imageGridAdapter.getmDataList().add(item);
					imageGridAdapter.notifyDataSetChanged();
					imageGridAdapter.uri = null;
				}
				break;
			case EXTRA_CODE_RECOMMEND:
				getRecommend(resultCode, data);
				break;
			case EXTRA_CODE_STUDENT:
				getSelectUser(data, resultCode);
				break;
		}
	}
	
	private void getRecommend(int resultCode, Intent data)
	{
		// "1" means checked; the recommend row shows the returned display text.
		if(data != null && resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			mHomePageChecked = bundle.getString(
					"RESULT_RECOMMENDTO_HOMEPAGE_CHECKED");
			mUpGroupChecked = bundle.getString(
					"RESULT_RECOMMENDTO_UPGROUP_CHECKED");
			mRecommendTo  = bundle.getString(
					"EXTRA_RECOMMENDTO");
			
			mMView_RecommendTo.setRightText(mRecommendTo);
			
			mUpGroup = mUpGroupChecked.equals("1");
			mHomePage = mHomePageChecked.equals("1");
		}
	}
	
	private void cleanSelectStudent()
	{
		// Also clears the static badge choice, so the next onResume resets the hint and hides the
		// badge icon.
		BadgeAdapter.cleanChoose();
		mStudentID = "";
		if(mStudentList != null)
		{
			mStudentList.clear();
		}
		mMView_Reward.setRightText("");
		
		if(mSelectListUser != null && mSelectListUser.users != null)
		{
			mSelectListUser.users.clear();
		}
	}
	
	private void getSelectUser(Intent data, int resultCode)
	{
		if(data != null && resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			// The returned selection replaces the old one.
			mSelectListUser = (ContactUser.SelectListUser) bundle.get("select");
			
			if(mSelectListUser != null && mSelectListUser.users != null && mSelectListUser.users.size() > 0)
			{
				mStudentList = new ArrayList<>();
				
				String name = "";
				mStudentID = "";
				// Each entry is prepended, so the lists come out in reverse order. Example: users
				// A (uid 1) then B (uid 2) give "B,A," and "2,1,".
				for(int i = 0; i < mSelectListUser.users.size(); i++)
				{
					name = mSelectListUser.users.get(i).userName + ","+ name;
					mStudentID = mSelectListUser.users.get(i).uid+","+mStudentID;
				}
				
				if(!TextUtils.isEmpty(name))
				{
					name = name.substring(0, name.lastIndexOf(",")).trim();
					mMView_Reward.setRightText(name);
				}
				// Drops the trailing comma: "2,1," becomes "2,1". The list is non-empty here, so a
				// comma is always present.
				mStudentID = mStudentID.substring(0, mStudentID.lastIndexOf(",")).trim();
			}
			else
			{
				// An empty selection clears both the row text and the ids.
				mMView_Reward.setRightText("");
				mStudentID = "";
			}
		}
	}

	@Override
	public void scuess(long topicid)
	{
		// A successful send closes the composer.
		stopLoading();
		finish();
	}

	@Override
	public void error()
	{
		// On failure only the loading indicator goes away; the entered content stays so the user
		// can try again.
		stopLoading();
	}
}
