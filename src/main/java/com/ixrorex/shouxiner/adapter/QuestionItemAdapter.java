/*
 * Binds a list of Question objects to question rows of the ListView inside a pull-to-refresh list.
 * getView reuses a holder kept in each row's tag and fills the title, content, counts and buttons
 * through the holder's view* methods. It then shows the question's hot answer either as a voice
 * bubble or as a text line. A tap on a row body or its answer button stores that position in
 * mDeletePosition, and deleteItem, updateItemData and the detail callback all act on that stored
 * position. Voice state is shared through mPlayingURL and mIsPlaying, the setShow* flags decide
 * which controls appear, and each setting takes effect on the next bind.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.activity.AskDaoActivity;
import com.ixrorex.shouxiner.activity.AskPlazaActivity;
import com.ixrorex.shouxiner.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.NewAskAnsComDetialActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.VoiceHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.IPlayListener;
import com.ixrorex.shouxiner.listenter.OnAskVoiceClickListener;
import com.ixrorex.shouxiner.listenter.UserIconClickListenter;
import com.ixrorex.shouxiner.model.AskNewMessage;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IPlayListener so that a voice click listener holding this adapter can report when
 * playback starts and stops.
 */
public class QuestionItemAdapter extends BaseAdapter implements IPlayListener {

	/**
	 * Backing list, shared with the caller by reference. The constructor swaps null for a new
	 * empty list, and clearData and appendData change it in place, so the list the caller passed
	 * in changes too.
	 */
	private List<Question> mQuestionList = null;
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Holder of the row bound most recently. getView overwrites it on every call, so code that
	 * needs a particular row's holder later must capture it at bind time, as the voice click
	 * listener does.
	 */
	private QuestionViewHolder mViewHolder = null;
	/**
	 * Position of the last tapped row body or answer button. deleteItem, updateItemData and
	 * getQuestionDetailsById all index mQuestionList with it.
	 */
	private int mDeletePosition = 0;
	/**
	 * Index that updateItem marks as forwarded.
	 */
	private int mUpdatePosition = 0;
	/**
	 * Uid of the user logged in when the adapter was built, or 0 when no user was logged in.
	 * viewDelete compares each question's sender with this value.
	 */
	private long mCurrentLoginUid;
	/**
	 * When true, rows show the agree or answer count, and the hot-answer area opens the answer
	 * detail screen.
	 */
	private boolean mShowAgreeMeCount = false;
	private boolean mCanTouchAvatar = true;
	private boolean mShowDeleteBtn = false;
	private boolean mShowFromBtn = true;
	private boolean mShowDaoListBtn = true;
	private boolean mShowForwardBtn = true;
	private boolean mShowFollowBtn = true;
	private boolean mShowAnswerBtn = true;
	private long mUid;
	private ListView mListView;
	/**
	 * URL of the last voice clip the user tapped. It starts empty, so no row matches until the
	 * first tap. Together with mIsPlaying it decides whether a row gets the animated icon or the
	 * static one.
	 */
	private String mPlayingURL = "";
	private boolean mIsPlaying = false;

	/**
	 * Distinct single bits (1, 2, 4 up to 0x40), so several sources can be OR-ed into one int and
	 * tested separately.
	 */
	public static final int FROM_WENDAO = 0x0001;
	public static final int FROM_WENZHONG = 0x0002;
	public static final int FROM_WENWEN = 0x0004;
	public static final int FROM_MY_FOLLOW = 0x0008;
	public static final int FROM_MY_FORWARD = 0x0010;
	public static final int FROM_MY_ANSWER = 0x0020;
	public static final int FROM_MY_CREATE = 0x0040;

	/**
	 * Delegates with uid -1 and leaves mCanTouchAvatar at its default of true.
	 */
	public QuestionItemAdapter(Activity activity, List<Question> dataList, PullToRefreshListView questionListView) {
		this(activity, dataList, -1, questionListView);
	}

	public QuestionItemAdapter(Activity activity, List<Question> dataList, long uid, boolean canTouchAvatar,
			PullToRefreshListView questionListView) {
		this(activity, dataList, uid, questionListView);
		this.mCanTouchAvatar = canTouchAvatar;
	}

	/**
	 * Main constructor, which the other two reach. questionListView must be non-null because
	 * getRefreshableView is called on it, and only that inner ListView is kept, for the voice
	 * click listener.
	 */
	public QuestionItemAdapter(Activity activity, List<Question> dataList, long uid,
			PullToRefreshListView questionListView) {
		this.mContext = activity;
		this.mActivity = activity;
		if (dataList == null) {
			dataList = new ArrayList<Question>();
		}
		this.mQuestionList = dataList;
		this.mUid = uid;
		this.mListView = questionListView.getRefreshableView();
		// The login is read only once here, so a later login or logout does not change
		// mCurrentLoginUid.
		if (AppService.getInstance().getCurrentUser() != null) {
			LoginUser user = AppService.getInstance().getCurrentUser();
			mCurrentLoginUid = user.uid;
		} else {
			mCurrentLoginUid = 0;
		}
	}

	/**
	 * Empties the list in place. The ListView redraws only after notifyDataSetChanged is called.
	 */
	public void clearData() {
		if (mQuestionList != null) {
			mQuestionList.clear();
		}
	}

	/**
	 * Replaces the list reference. A null argument is ignored, which keeps the old list instead of
	 * clearing it.
	 */
	public void setData(List<Question> dataList) {
		if (dataList != null) {
			mQuestionList = dataList;
		}
	}

	/**
	 * Appends at the end. A null argument makes addAll throw NullPointerException.
	 */
	public void appendData(List<Question> dataList) {
		if (mQuestionList != null) {
			mQuestionList.addAll(dataList);
		}
	}

	/**
	 * Single-item variant. A null question is skipped.
	 */
	public void appendData(Question dataList) {
		if (mQuestionList != null) {
			if (dataList != null) {
				mQuestionList.add(dataList);
			}
		}
	}

	/**
	 * Removes the last tapped row. An empty list returns early, but a stored index past the end
	 * still throws IndexOutOfBoundsException, for example when the list shrank after the tap.
	 */
	public void deleteItem() {
		if (mQuestionList == null || mQuestionList.size() == 0) {
			return;
		}
		mQuestionList.remove(mDeletePosition);
	}

	/**
	 * Marks the question as forwarded on the client side and adds one to its count, so 7 becomes
	 * 8. It does not redraw the list.
	 */
	public void updateItem() {
		if (mQuestionList == null || mQuestionList.size() == 0) {
			return;
		}
		Question question = mQuestionList.get(mUpdatePosition);
		question.isForward = true;
		question.forwardCount++;
	}

	/**
	 * Requests fresh data for the last tapped question. getQuestionDetailsById copies the reply
	 * into that row when it arrives.
	 */
	public void updateItemData() {
		if (mQuestionList == null || mQuestionList.size() == 0) {
			return;
		}
		getQuestionDetailsById(mQuestionList.get(mDeletePosition).id);
	}

	@Override
	public int getCount() {
		return mQuestionList == null ? 0 : mQuestionList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a non-null list, an out-of-range position throws instead of returning null.
		return mQuestionList == null ? null : mQuestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes whenever rows are inserted or removed
		// above it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the list offers no recycled view, and stores the holder in the
		// tag so reused rows skip findViewById. The holder's mPosition keeps the position from
		// creation and is not updated on reuse.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_question_item, null);
			mViewHolder = new QuestionViewHolder(convertView, position);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (QuestionViewHolder) convertView.getTag();
		}

		long currentLoginId = 0;
		if (AppService.getInstance().getCurrentUser() != null) {
			LoginUser user = AppService.getInstance().getCurrentUser();
			currentLoginId = user.uid;
		}

		// A null entry skips all binding, so the recycled view keeps showing whatever it held
		// before.
		Question question = mQuestionList.get(position);
		if (question != null) {
			// 不可点击头像时，第一个item 不显示上边界
			if (!mCanTouchAvatar && position == 0) {
				mViewHolder.mViewTop.setVisibility(View.GONE);
			} else {
				mViewHolder.mViewTop.setVisibility(View.VISIBLE);
			}
			// Rebinds every part of the row, because a recycled convertView may still show another
			// question.
			mViewHolder.viewContent(question.content);
			mViewHolder.viewTitle(question.title);
			mViewHolder.viewAgreeCount(question);
			mViewHolder.viewAnswerButton(question);
			mViewHolder.viewFollowButton(question);
			mViewHolder.viewForwardButton(question);
			mViewHolder.viewAuthor(question);
			mViewHolder.viewDelete(question);
			mViewHolder.viewFrom(question);
			mViewHolder.viewMenu(question);
			// A new listener is built on each bind and captures this position's question, so a
			// reused row never follows the question it showed before.
			mViewHolder.mFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					followQuestion(question);
				}
			});
			mViewHolder.mAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The editor's result refreshes the row last opened (updateItemData).
					mDeletePosition = position;
					NewAskAnswerEditActivity.start(mActivity, question.id, question.title);
				}
			});

			// 显示最热回答
			if (question.hotAnswer != null && question.hotAnswer.author != null) {
				Question.AskAuthor author = question.hotAnswer.author;

				mViewHolder.mCommentLayout.setVisibility(View.VISIBLE);

				// A voice hot answer shows the avatar and the voice bubble and hides the text line
				// and the name. The text branch below does the reverse.
				if (question.hotAnswer.audio != null) {
					Question.AudioInfo audio = question.hotAnswer.audio;

					mViewHolder.mTextAnswer.setVisibility(View.GONE);
					mViewHolder.mVoiceAnswerLayout.setVisibility(View.VISIBLE);
					mViewHolder.mAuthorName.setVisibility(View.GONE);
					mViewHolder.mAuthorIcon.setVisibility(View.VISIBLE);
					ImageManager.displayImage(AttachHelper.getBigUrl(author.icon), mViewHolder.mAuthorIcon,
							R.drawable.def_user_icon, R.drawable.def_user_icon);
					mViewHolder.mAuthorIcon.setOnClickListener(new UserIconClickListenter(mContext, author.uid));

					VoiceHelper.setSize(mActivity, mViewHolder.mVoiceAnswerTime, mViewHolder.mVoiceAnswer,
							audio.duration);
					mViewHolder.mVoiceAnswerIcon.setTag(audio.url);

					// A row whose clip is not mPlayingURL gets the static icon. The matching row
					// gets the animation only while mIsPlaying is true, and the static icon
					// otherwise. Expert authors follow the same logic with expert drawables, and
					// any other identity leaves the recycled row's backgrounds as they were.
					if (author.asksIdentity == Question.AskAuthor.ASK_AUTHOR_NORMAL) {
						mViewHolder.mVoiceAnswer.setBackgroundResource(R.drawable.normal_voice_answer_bg);
						if (!mPlayingURL.equals(audio.url)) {
							mViewHolder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.normal_voice_answer_icon_3);
						} else {
							if (mIsPlaying) {
								mViewHolder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.play_normal_anim);
								// The cast requires the animation resource to inflate to an
								// AnimationDrawable, and start must follow setBackgroundResource
								// so that it runs the new background.
								AnimationDrawable anim = (AnimationDrawable) mViewHolder.mVoiceAnswerIcon
										.getBackground();
								anim.start();
							} else {
								mViewHolder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.normal_voice_answer_icon_3);
							}
						}
					} else if (author.asksIdentity == Question.AskAuthor.ASK_AUTHOR_EXPERT) {
						mViewHolder.mVoiceAnswer.setBackgroundResource(R.drawable.expert_voice_answer_bg);
						if (!mPlayingURL.equals(question.hotAnswer.audio.url)) {
							mViewHolder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
						} else {
							if (mIsPlaying) {
								mViewHolder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.play_expert_anim);
								AnimationDrawable anim = (AnimationDrawable) mViewHolder.mVoiceAnswerIcon
										.getBackground();
								anim.start();
							} else {
								mViewHolder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
							}
						}
					}

					// Built at bind time so it keeps this row's holder, position and question
					// after mViewHolder moves on. The adapter itself is passed in, and its onPlay
					// and onFinish methods flip mIsPlaying.
					final View.OnClickListener onClickListener = new OnAskVoiceClickListener(mActivity, question, mViewHolder,
							mListView, position, this,author.asksIdentity);

					mViewHolder.mVoiceAnswer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the tapped clip before delegating, so the next redraw can
							// match rows against it.
							mPlayingURL = question.hotAnswer.audio.url;
							onClickListener.onClick(v);
						}
					});
				} else {
					mViewHolder.mTextAnswer.setVisibility(View.VISIBLE);
					mViewHolder.mVoiceAnswerLayout.setVisibility(View.GONE);
					mViewHolder.mAuthorName.setVisibility(View.VISIBLE);
					mViewHolder.mAuthorIcon.setVisibility(View.GONE);
					
					String userNametext = mContext.getString(R.string.activity_ask_qaitem_username, author.userName);
					String content = TextUtil.removeEmptyChar(question.hotAnswer.content);

					mViewHolder.mAuthorName.setText(userNametext);
					mViewHolder.mAuthorName.setOnClickListener(new UserIconClickListenter(mContext, author.uid));

					// Built only when a reply target exists. It begins with userNametext, so the
					// span offsets below are counted from that text's length.
					String replyContent = question.hotAnswer.replyto == null ? null : userNametext
							+ mContext.getString(R.string.activity_ask_question_answer_reply,
									question.hotAnswer.replyto.userName, content);
					if (author.asksIdentity == Question.AskAuthor.ASK_AUTHOR_NORMAL) {
						mViewHolder.mAuthorName.setTextColor(mContext.getResources().getColor(R.color.srs_name_text));
						// A reply target with uid 0 counts as no reply, so the row shows the name
						// followed by the content.
						if (question.hotAnswer.replyto == null || question.hotAnswer.replyto.uid == 0) {
							mViewHolder.mTextAnswer.setText(userNametext + content);
						} else {
							mViewHolder.mTextAnswer.setText(replyContent, TextView.BufferType.SPANNABLE);
							Spannable span = (Spannable) mViewHolder.mTextAnswer.getText();
							int replyNamelength = question.hotAnswer.replyto.userName.length();

							// Colors the name being replied to. The span starts 3 characters after
							// userNametext and runs for the length of that name, so a 5-character
							// userNametext and the name "Bob" color characters 8 to 11. A change
							// to the text before the name in the reply string resource moves the
							// colored range.
							span.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(
									R.color.srs_name_text)), userNametext.length() + 3, replyNamelength + 3
									+ userNametext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else if (author.asksIdentity == Question.AskAuthor.ASK_AUTHOR_EXPERT) {
						// Differs from the normal branch only in the orange name color. The reply
						// span uses the same color.
						mViewHolder.mAuthorName.setTextColor(mContext.getResources().getColor(R.color.orange));
						if (question.hotAnswer.replyto == null || question.hotAnswer.replyto.uid == 0) {
							mViewHolder.mTextAnswer.setText(userNametext + content);
						} else {
							mViewHolder.mTextAnswer.setText(replyContent, TextView.BufferType.SPANNABLE);
							Spannable span = (Spannable) mViewHolder.mTextAnswer.getText();
							int replyNamelength = question.hotAnswer.replyto.userName.length();
							// 部分文字颜色改变
							span.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(
									R.color.srs_name_text)), userNametext.length() + 3, replyNamelength + 3
									+ userNametext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}

				// 跳转到详情页回答
				if (mShowAgreeMeCount) {
					// Builds an answered-question message from the hot answer, so the detail
					// screen opens on that specific answer.
					mViewHolder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AskNewMessage msg = new AskNewMessage();
							msg.type = AskNewMessage.ASK_TYPE_QUESTION;
							msg.subType = AskNewMessage.ASK_TYPE_QUESTION_SUBTYPE_ANSWERED;
							msg.id = question.id;
							msg.subId = question.hotAnswer.id;
							msg.title = question.title;
							msg.content = question.hotAnswer.content;
							NewAskAnsComDetialActivity.start(mContext, msg);
						}
					});
					
					//点赞我的只有最热回答可点击
					if (question.hotAnswer.audio != null) {
						// A non-clickable bubble no longer takes the touch, so a tap reaches the
						// comment layout and opens the detail screen.
						mViewHolder.mVoiceAnswer.setClickable(false);
					}

				}
			} else {
				// With no hot answer or no author, the whole answer area is hidden.
				mViewHolder.mCommentLayout.setVisibility(View.GONE);
			}

			// Only the first attachment is displayed, even when there are several.
			if (question.attachs != null && question.attachs.size() > 0) {
				mViewHolder.mImage.setVisibility(View.VISIBLE);
				ImageManager.displayImage(AttachHelper.getBigUrl(question.attachs.get(0)), mViewHolder.mImage,
						R.drawable.image_default, R.drawable.image_error);
			} else {
				mViewHolder.mImage.setVisibility(View.GONE);
			}

			mViewHolder.mTopPadding.setVisibility(View.GONE);

			mViewHolder.mItemClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!DeviceHelper.isFastDoubleClick()) {
						// Stored so that deleteItem or updateItemData later acts on this row.
						mDeletePosition = position;

						Intent intent = new Intent(mContext, AskQuestionDetailsActivity.class);
						intent.putExtra("EXTRA_DATA_QUESTIONID", question.id);
						intent.putExtra("EXTRA_DATA_COMMENT", false);
						// Request code 2 lets the starting activity recognize this result in
						// onActivityResult.
						mActivity.startActivityForResult(intent, 2);
					}
				}
			});
		}
		return convertView;
	}

	// 关注问题
	private void followQuestion(final Question question) {
		AppService.getInstance().followQuestionAsync(question.id, new AsyncCallbackWrapper<ApiResult>() {
			public void onComplete(ApiResult result) {
				if (result.resultCode == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.activity_ask_follow_success),
							Toast.LENGTH_SHORT).show();
					question.isFollowed = true;
					question.followCount++;
					notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
				super.onComplete(result);
			}
		});
	}

	// 获取问题详情通过id
	private void getQuestionDetailsById(long qid) {
		AppService.getInstance().getQuestionDetailsAsync(qid, new AsyncCallbackWrapper<ApiDataResult<Question>>() {
			@Override
			public void onComplete(ApiDataResult<Question> result) {
				if (result != null && result.data != null) {
					Question question = result.data;

					Question originQuestion = mQuestionList.get(mDeletePosition);
					originQuestion.answerCount = question.answerCount;
					originQuestion.followCount = question.followCount;
					originQuestion.forwardCount = question.forwardCount;
					originQuestion.isFollowed = question.isFollowed;
					originQuestion.isForward = question.isForward;

					notifyDataSetChanged();
					super.onComplete(result);
				}
			}
		});
	}

	/**
	 * Returns the on-screen row for a data position, or a newly built detached row when that
	 * position is scrolled off screen. Subtracting the header count turns the first visible index
	 * into a data index, and it is clamped to 0 while headers are visible. With 1 header, first
	 * visible 3 and 5 children, data rows 2 to 6 are on screen and data row 4 is child 2. With
	 * first visible 0, data row 0 is child 1.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int headerCount = listView.getHeaderViewsCount();// 处理header偏移
		final int firstListItemPosition = listView.getFirstVisiblePosition() >= headerCount ? listView
				.getFirstVisiblePosition() - headerCount : 0;
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			// The cast holds only when the ListView wraps its adapter in a HeaderViewListAdapter,
			// as it does when headers or footers are added. Otherwise it throws
			// ClassCastException.
			return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			if (listView.getFirstVisiblePosition() >= headerCount) {
				return listView.getChildAt(childIndex);
			} else {
				return listView.getChildAt(headerCount - listView.getFirstVisiblePosition() + childIndex);
			}
		}
	}

	@Override
	public void onPlay() {
		this.mIsPlaying = true;
	}

	@Override
	public void onFinish() {
		this.mIsPlaying = false;
	}

	/**
	 * Caches one row's views and binds them. It reads the outer adapter's flags and mContext.
	 */
	public class QuestionViewHolder {
		public int mPosition = 0;
		public View mViewTop = null;
		public TextView mTitle = null;
		public TextView mAgreeCount = null;
		public TextView mContent = null;
		public Button mAnswer = null;
		public Button mFollow = null;
		public Button mForward = null;
		public IcomoonTextView mMenu = null;
		public TextView mFrom = null;
		public ImageView mImage = null;
		public RelativeLayout mCommentLayout = null;
		public TextView mDelete = null;
		public LinearLayout mItemClick = null;
		public View mTopPadding = null;
		public TextView mAuthorName = null;
		public RoundImageView mAuthorIcon = null;
		public TextView mTextAnswer = null;
		public RelativeLayout mVoiceAnswerLayout = null;
		public ImageView mVoiceAnswer = null;
		public ImageView mVoiceAnswerIcon = null;
		public TextView mVoiceAnswerTime = null;

		public QuestionViewHolder(View view, int position) {
			mPosition = position;
			mViewTop = view.findViewById(R.id.qaitem_view_top);
			mTitle = (TextView) view.findViewById(R.id.qaitem_title);
			mAgreeCount = (TextView) view.findViewById(R.id.qaitem_agree_count);
			mAnswer = (Button) view.findViewById(R.id.qaitem_answerbtn);
			mFollow = (Button) view.findViewById(R.id.qaitem_follow);
			mForward = (Button) view.findViewById(R.id.qaitem_forward);
			mMenu = (IcomoonTextView) view.findViewById(R.id.qaitem_menu);
			mFrom = (TextView) view.findViewById(R.id.qaitem_from);
			mContent = (TextView) view.findViewById(R.id.qaitem_content_text);
			mImage = (ImageView) view.findViewById(R.id.qaitem_content_imageview);
			mCommentLayout = (RelativeLayout) view.findViewById(R.id.qaitem_comment_layout);
			mDelete = (TextView) view.findViewById(R.id.qaitem_delete);
			mItemClick = (LinearLayout) view.findViewById(R.id.qaitem_layout);
			mTopPadding = view.findViewById(R.id.qaitem_toppadding);
			mAuthorName = (TextView) view.findViewById(R.id.qaitem_answer_username);
			mAuthorIcon = (RoundImageView) view.findViewById(R.id.qaitem_answer_usericon);
			mTextAnswer = (TextView) view.findViewById(R.id.qaitem_text_answer);
			mVoiceAnswerLayout = (RelativeLayout) view.findViewById(R.id.voice_answer_layout);
			mVoiceAnswer = (ImageView) view.findViewById(R.id.voice_answer);
			mVoiceAnswerIcon = (ImageView) view.findViewById(R.id.voice_answer_icon);
			mVoiceAnswerTime = (TextView) view.findViewById(R.id.voice_answer_time);

			// Each required view is checked once at inflate time, so a layout missing an id fails
			// immediately with a labelled NullPointerException. mMenu, mFrom, mContent and mImage
			// are not checked.
			if (mViewTop == null) {
				throw new NullPointerException("R.id.view_top is null");
			}
			if (mTitle == null) {
				throw new NullPointerException("R.id.title is null");
			}
			if (mAgreeCount == null) {
				throw new NullPointerException("R.id.agree_count is null");
			}
			if (mAnswer == null) {
				throw new NullPointerException("R.id.mAnswer is null");
			}
			if (mFollow == null) {
				throw new NullPointerException("R.id.follow is null");
			}
			if (mForward == null) {
				throw new NullPointerException("R.id.forward is null");
			}
			if (mCommentLayout == null) {
				throw new NullPointerException("R.id.comment_layout is null");
			}
			if (mDelete == null) {
				throw new NullPointerException("R.id.delete is null");
			}
			if (mItemClick == null) {
				throw new NullPointerException("R.id.itemclick is null");
			}
			if (mTopPadding == null) {
				throw new NullPointerException("R.id.toppading is null");
			}
			if (mAuthorName == null) {
				throw new NullPointerException("R.id.author_name is null");
			}
			if (mAuthorIcon == null) {
				throw new NullPointerException("R.id.author_headset is null");
			}
			if (mTextAnswer == null) {
				throw new NullPointerException("R.id.normal_text_answer is null");
			}
			if (mVoiceAnswerLayout == null) {
				throw new NullPointerException("R.id.voice_answer_layout is null");
			}
			if (mVoiceAnswer == null) {
				throw new NullPointerException("R.id.voice_answer is null");
			}
			if (mVoiceAnswerIcon == null) {
				throw new NullPointerException("R.id.voice_answer_icon is null");
			}
			if (mVoiceAnswerTime == null) {
				throw new NullPointerException("R.id.voice_answer_time is null");
			}
		}

		/**
		 * Hides the name on every bind. The hot-answer branch in getView runs later and shows the
		 * name again only for text answers.
		 */
		private void viewAuthor(final Question question) {
			mAuthorName.setVisibility(View.GONE);
		}

		/**
		 * A title that is null after cleanup keeps the view's existing text. Titles are bold and
		 * cut to three lines with a trailing ellipsis.
		 */
		private void viewTitle(final String qTitle) {

			String title = TextUtil.removeEmptyChar(qTitle);
			mTitle.getPaint().setFakeBoldText(true);
			if (title != null) {
				mTitle.setText(title);
			}
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
			mTitle.setMaxLines(3);
		}

		/**
		 * A null or empty string hides the content view. Any other value is cleaned and shown.
		 */
		private void viewContent(final String qContent) {
			if (qContent == null || qContent.length() <= 0) {
				mContent.setVisibility(View.GONE);
			} else {
				mContent.setText(TextUtil.removeEmptyChar(qContent));
				mContent.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Needs mShowAgreeMeCount. DAO rows always qualify and show the answer count. Other rows
		 * need a hot answer with an author and show that answer's agree count, so hotAnswer is
		 * non-null whenever it is read below.
		 */
		private void viewAgreeCount(final Question question) {
			boolean showAgreeCount = false;
			if (mShowAgreeMeCount) {
				if (question.type == Question.TYPE.DAO) {
					showAgreeCount = true;
				} else if (question.hotAnswer != null && question.hotAnswer.author != null) {
					showAgreeCount = true;
				}
			}

			if (showAgreeCount) {
				ViewUtil.showView(mAgreeCount);
				String agreeCount;
				if (question.type == Question.TYPE.DAO) {
					agreeCount = TextUtil.humanNumber(question.answerCount);
					mAgreeCount.setText(mContext.getString(R.string.activity_ask_dao_answer_question, agreeCount));
				} else {
					agreeCount = TextUtil.humanNumber(question.hotAnswer.agreeCount);
					mAgreeCount.setText(mContext.getString(R.string.activity_ask_answer_agree_me, agreeCount));
				}
			} else {
				ViewUtil.hideView(mAgreeCount);
			}
		}

		/**
		 * The answer, follow and forward buttons share one rule: hidden for DAO rows or when their
		 * flag is off, otherwise labelled with the formatted count.
		 */
		private void viewAnswerButton(final Question question) {
			if (question.type == Question.TYPE.DAO || !mShowAnswerBtn) {
				ViewUtil.hideView(mAnswer);
			} else {
				ViewUtil.showView(mAnswer);
				String answer = TextUtil.humanNumber(question.answerCount);
				mAnswer.setText(mContext.getString(R.string.activity_ask_answer_btn, answer));
			}
		}

		private void viewFollowButton(final Question question) {
			if (question.type == Question.TYPE.DAO || !mShowFollowBtn) {
				ViewUtil.hideView(mFollow);
			} else {
				ViewUtil.showView(mFollow);
				String follow = TextUtil.humanNumber(question.followCount);
				mFollow.setText(mContext.getString(R.string.activity_ask_follow, follow));
			}
		}

		private void viewForwardButton(final Question question) {
			if (question.type == Question.TYPE.DAO || !mShowForwardBtn) {
				ViewUtil.hideView(mForward);
			} else {
				ViewUtil.showView(mForward);
				String forward = TextUtil.humanNumber(question.forwardCount);
				mForward.setText(mContext.getString(R.string.activity_ask_forward, forward));
			}
		}

		/**
		 * Shown only when enabled and when the sender is the user who was logged in at
		 * construction. Confirming removes the question by object rather than by index, so it does
		 * not rely on mDeletePosition.
		 */
		private void viewDelete(final Question question) {
			if (!mShowDeleteBtn || question.sender == null
					|| question.sender.uid != mCurrentLoginUid){
				ViewUtil.hideView(mDelete);
			}else{
				ViewUtil.showView(mDelete);
				mDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> itemList = new ArrayList<String>();
						itemList.add(Resource.getResourceString(R.string.alert_dialog_ok));
						// Checked before building the dialog, because a dialog cannot attach its
						// window to an activity that is finishing.
						if (mActivity == null || mActivity.isFinishing()) {
							return;
						}
						SelectDialog selectDialog = new SelectDialog(mActivity, R.style.transparentFrameWindowStyle,
								new SelectDialog.SelectDialogListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position_i, long id) {
										switch (position_i) {
										case 0:
											// With a null callback, the row disappears right away
											// without waiting for the server's answer.
											AppService.getInstance().deleteQuestionAsync(question.id, null);
											mQuestionList.remove(question);
											
											notifyDataSetChanged();

											Intent intent = new Intent();
											intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
											BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
											break;
										default:
											break;
										}
									}
								}, itemList);
						selectDialog.show();
					}
				});
			}
		}

		public void viewFrom(final Question question) {
			if (mShowFromBtn) {
				ViewUtil.showView(mFrom);
			} else {
				ViewUtil.hideView(mFrom);
				return;
			}
			// Only types 4 and 2 have a source to show and open; other types clear what a recycled
			// view had.
			if (question.type == Question.TYPE.DAO) {
				mFrom.setText(R.string.activity_ask_from_dao);
				mFrom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, AskDaoActivity.class);
						mContext.startActivity(intent);
					}
				});
			} else if (question.type == Question.TYPE.NORMAL) {
				// NORMAL questions must have a non-null category, or this line throws.
				mFrom.setText(mContext.getString(R.string.activity_ask_from_zhong, question.category.name));
				mFrom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inside the plaza screen it switches category in place instead of opening
						// another copy of the screen. The int cast keeps only the low 32 bits of
						// the id.
						if (mActivity instanceof AskPlazaActivity) {
							((AskPlazaActivity) mActivity).changeCategory((int) question.category.id);
						} else {
							Intent intent = new Intent(mActivity, AskPlazaActivity.class);
							intent.putExtra("EXTRA_DATA_CATEGORYID", (int) question.category.id);
							mActivity.startActivity(intent);
						}
					}
				});
			} else {
				mFrom.setText("");
				mFrom.setOnClickListener(null);
			}
		}

		/**
		 * Shown only for DAO questions when mShowDaoListBtn is on. It opens the same screen as the
		 * DAO source label.
		 */
		public void viewMenu(final Question question) {
			if (question.type != Question.TYPE.DAO || !mShowDaoListBtn) {
				ViewUtil.hideView(mMenu);
				return;
			} else {
				ViewUtil.showView(mMenu);
			}
			mMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AskDaoActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Grid adapter over image URLs. Tapping a cell opens ImagesActivity with the whole list and
	 * the index of the tapped image.
	 */
	class ImageGridAdapter extends BaseAdapter {

		private List<String> mImageList;
		private Context mContext;
		private ImageGridViewHolder mViewHolder;

		public ImageGridAdapter(Context context, List<String> imageList) {
			this.mContext = context;
			this.mImageList = imageList;
		}

		@Override
		public int getCount() {
			return mImageList == null ? 0 : mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList == null ? null : mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_image_item, parent, false);
				// If the layout lacks imageOne, the holder constructor throws and getView returns
				// null for that cell.
				try {
					mViewHolder = new ImageGridViewHolder(convertView);
					convertView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				mViewHolder = (ImageGridViewHolder) convertView.getTag();
			}

			String url = AttachHelper.getMlogoUrl(mImageList.get(position));
			ImageManager.displayImage(url, mViewHolder.mImageView, R.drawable.image_default, R.drawable.image_error);
			mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copied into a new ArrayList because putStringArrayListExtra accepts only an
					// ArrayList, while mImageList is declared as a List.
					ArrayList<String> dataList = new ArrayList<String>();
					dataList.addAll(mImageList);
					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images", dataList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ImageGridViewHolder {
		ImageView mImageView;

		public ImageGridViewHolder(View view) {
			mImageView = (ImageView) view.findViewById(R.id.imageOne);
			if (mImageView == null) {
				throw new NullPointerException("R.id.imageOnt is null");
			}
		}
	}

	/**
	 * The flags are read only while binding, so a change shows on rows already on screen only
	 * after notifyDataSetChanged.
	 */
	public void setShowAgreeMeCount(boolean mShowAgreeCount) {
		this.mShowAgreeMeCount = mShowAgreeCount;
	}

	/**
	 * Its only effect in this class is to hide the top view of the first row when it is false.
	 */
	public void setCanTouchAvatar(boolean mCanTouchAvatar) {
		this.mCanTouchAvatar = mCanTouchAvatar;
	}

	public void setShowDeleteBtn(boolean mShowDeleteBtn) {
		this.mShowDeleteBtn = mShowDeleteBtn;
	}

	public void setShowFromBtn(boolean mShowFromBtn) {
		this.mShowFromBtn = mShowFromBtn;
	}

	public void setShowDaoListBtn(boolean mShowDaoListBtn) {
		this.mShowDaoListBtn = mShowDaoListBtn;
	}

	public void setShowForwardBtn(boolean mShowForwardBtn) {
		this.mShowForwardBtn = mShowForwardBtn;
	}

	public void setShowFollowBtn(boolean mShowFollowBtn) {
		this.mShowFollowBtn = mShowFollowBtn;
	}

	public void setShowAnswerBtn(boolean mShowAnswerBtn) {
		this.mShowAnswerBtn = mShowAnswerBtn;
	}
}
