/*
 * Shows a paged, pull-to-refresh list of questions under a sliding three-part filter bar
 * (category, hot, sort), with a list header that holds up to four daily items in a ViewPager and a
 * new-message banner. onCreateView wires the views and local broadcast receivers, then starts
 * async requests for categories, questions, dailies and the new-message count. Each reply arrives
 * in an AsyncCallbackWrapper callback that updates fields and posts to UIHandler, which refreshes
 * the adapter and ends the refresh spinner. onRefresh, onLastItemVisible, refreshList and the
 * question callback share the paging fields, and every question request sends the current filter
 * fields. Receivers registered in onCreateView are unregistered in onDestroy.
 */
package com.ixrorex.shouxiner.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.activity.AskPlazaActivity;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.activity.NewAskMessageListActivity;
import com.ixrorex.shouxiner.adapter.AskDailyAdapter;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.AskCategory;
import com.ixrorex.shouxiner.model.AskDaily;
import com.ixrorex.shouxiner.model.AskDailyList;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.QuestionList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.AskListItemPopupWindowView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own gesture listener (fed from list touches to slide the filter bar), as the
 * item-click and dismiss listener of the three filter popups, and as the refresh and last-item
 * listener of the pull-to-refresh list.
 */
public class AskPlazaQuestionFragment extends FragmentBase implements
		GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		PopupWindow.OnDismissListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String UID = "UID";
	private static final String CATEGORYID = "CATEGORYID";
	/**
	 * What UIHandler handles: the first code refreshes the adapter right away, the second ends the
	 * refresh indicator after a delay.
	 */
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
	/**
	 * Used both as the page size of the daily request and as the cap in setDailyAdapter, so the
	 * pager never holds more than four pages.
	 */
	private static final int DAILY_MAX_SIZE = 4;

	private PullToRefreshListView mPullToRefreshListView = null;
	
	private LinearLayoutAskBarView mAskBarView = null;
	private RelativeLayout mHiddenShowView = null;

	private QuestionItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;
	private View mHeaderView = null;
	private View mFooterView = null;
	
	private ViewPager mAskDailyViewPager = null;
	private AskDailyAdapter mDailyAdapter = null;
	private PageIndicator mDailyPageIndicator = null;
	private LinearLayout mDailyLayout = null;
	private LinearLayout mDailyContainer = null;
	private RelativeLayout mMoreDaily = null;
	
	private LinearLayout mNewMessageLayout = null;
	private TextView mNewMessage = null;

	private MediaPlayerUtil.PlayReceiver playReceiver;
	private ModifyReceiver mNewMessageReceiver;

	/**
	 * Zero-based index of the last question page requested; compared with mTotalPageCount in
	 * onLastItemVisible and rolled back by questionListFailed.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 10;
	/**
	 * Set true only when a further page is requested from onLastItemVisible and reset by
	 * onRefresh; while true, UIHandler scrolls to mPosition after the adapter updates.
	 */
	private boolean mListViewScrollState = false;
	/**
	 * Row count before a page is appended, so the list can jump to the first new row.
	 */
	private int mPosition = 0;
	private long mTotalPageCount = 0;
	/**
	 * Guards against a second page request while one is running; cleared by a successful reply, by
	 * questionListFailed and by refreshList.
	 */
	private boolean mIsOnLastItemLoad = false;
	/**
	 * Replaced by the server's list whenever page 0 arrives.
	 */
	private List<Question> mQuestions = new ArrayList<Question>();
	private long mUid;
	private Activity mActivity = null;

	private UIHandler mUIHandler = new UIHandler();
	private GestureDetector mGestureDetector;
	/**
	 * Created in initView only when the activity is already known; each click handler checks for
	 * null before showing one.
	 */
	AskListItemPopupWindowView mListItem1Window = null;
	ListItemPopupWindowView mListItem2Window = null;
	ListItemPopupWindowView mListItem3Window = null;

	private List<AskCategory> mCategoryList = new ArrayList<AskCategory>();
	private List<String> mHotList = new ArrayList<String>();
	private List<String> mSortList = new ArrayList<String>();
	/**
	 * The three filters sent with each question request; -1 means no filter. mCategoryIndex holds
	 * a category id, while hot and sort hold the chosen popup row plus one.
	 */
	private int mCategoryIndex = -1;
	private int mHotIndex = -1;
	private int mSortIndex = -1;
	/**
	 * Category from the fragment arguments, picked in the bar once the category list has loaded.
	 */
	private int mCategoryId = -1;

	/**
	 * Direction of the previous scroll step. The first step in a new direction only flips this
	 * flag; a second step the same way moves the bar, so a single jitter does not toggle it.
	 */
	private boolean isUp = false;

	/**
	 * Set when a scroll step moves less than 2 px, so the next fling is skipped instead of
	 * toggling the bar.
	 */
	private boolean ignoreFling = false;
	private boolean mCanHideBar = true;

	/**
	 * Which bar item (1 to 3) opened the last popup, 0 before any; onItemClick and onDismiss use
	 * it to know which list and bar item a position refers to.
	 */
	private int mChooseIndex = 0;
	/**
	 * Whether the popup of the item in mChooseIndex is taken as open; flips when the same item is
	 * tapped again.
	 */
	private boolean mExpanded = false;

	/**
	 * Replaced by a new set on each show or hide; the isRunning checks make a show cancel a
	 * running hide and the reverse.
	 */
	private AnimatorSet mAppShowAction;
	private AnimatorSet mAppHiddenAction;

	/**
	 * Keeps the user id and starting category in the arguments so they are still there when the
	 * fragment is recreated; for example newInstance(5, -1) opens with no category filter.
	 */
	public static AskPlazaQuestionFragment newInstance(long uid, int categoryId) {

		AskPlazaQuestionFragment fragment = new AskPlazaQuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(UID, uid);
		bundle.putInt(CATEGORYID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for initView, addHeaderView and the click handlers, all of which run after
		// onAttach.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_ask_plaza_question, null);
		initView(view);
		setListener();
		// The arguments are read after the views exist but before any request is made, so the
		// first requests already use this user and category.
		mUid = getArguments().getLong(UID);
		mCategoryId = getArguments().getInt(CATEGORYID);

		// Listens for the count broadcast that getAskNewMessage sends, so the banner updates when
		// the count comes in.
		mNewMessageReceiver = new ModifyReceiver();
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
				mNewMessageReceiver,
				new IntentFilter("com.ixrorex.shouxiner.ask.new.message"));
		mGestureDetector = new GestureDetector(mActivity, this);
		// The adapter starts out with the same mQuestions list; page 0 replaces it through
		// setData.
		mListViewAdapter = new QuestionItemAdapter(mActivity, mQuestions, mUid,
				mPullToRefreshListView);
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);
		// Shows the spinner at once; the question reply or failure ends it through UIHandler.
		mPullToRefreshListView.setRefreshing();
		// The category request is async, while initFilterData fills the hot and sort lists at
		// once. The first question request therefore goes out with no filters, and the category
		// reply may trigger a second one through refreshList once the starting category is found.
		getQuestionCategoryList();
		initFilterData();
		getQuestionList();
		getAskDailyList();
		getAskNewMessage();

		// Registers the play receiver that onDestroy unregisters.
		startReceiver();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the daily auto-scroll paused in onPause, but only when the daily pager already
		// has an adapter.
		if (!mDailyPageIndicator.getPollingFlag() && mAskDailyViewPager.getAdapter() != null) {
			mDailyPageIndicator.startPolling();
		}
		// Counts above 99 are shown as "99+", so 150 shows "99+" and 7 shows "7"; a count of zero
		// hides the banner.
		int newAskCount = RuntimeConfig.getInstance().getAskNewCount();
		if (newAskCount != 0) {
			if (newAskCount > 99) {
				mNewMessage
						.setText(getString(R.string.activity_ask_new_message, "99+"));
			} else {
				mNewMessage.setText(getString(R.string.activity_ask_new_message,
						"" + newAskCount));
			}
			mNewMessageLayout.setVisibility(View.VISIBLE);
		} else {
			mNewMessageLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the daily auto-scroll while the fragment is not in the foreground.
		mDailyPageIndicator.stopPolling();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Broadcasts the play-receiver action when the fragment leaves the screen.
		stopPlayer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers from onCreateView and startReceiver.
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(
				mNewMessageReceiver);
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
		// Clears the stored activity only when the host is AskPlazaActivity; with any other host
		// the reference is kept.
		if (getActivity() != null && getActivity() instanceof AskPlazaActivity) {
			mActivity = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Calls super only for a non-null bundle.
		if (outState != null) {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset on every returning result before any branch runs.
		mCanHideBar = true;
		if (isAdded()) {
			// Request codes of the screens this fragment may have started; they are compared with
			// requestCode below.
			final int AskQuestionUpdate = 0;
			final int AskQuestionDelete = 2;
			final int DailyDetailNeedUpdate = 200;

			final int CategoryChangedNeedUpdate = 300;

			switch (requestCode) {
			case AskQuestionUpdate:
				if (resultCode == Activity.RESULT_OK) {
					mListViewAdapter.updateItem();
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
			case AskQuestionDelete:
				// The delete screen counts as a delete on RESULT_OK or on -100; any other result
				// only reloads the item's data.
				if (resultCode != Activity.RESULT_OK
						&& resultCode != -100) {
					mListViewAdapter.updateItemData();
					break;
				}
				mListViewAdapter.deleteItem();
				mListViewAdapter.notifyDataSetChanged();
				break;
			// Both update codes show the filter bar again before reloading from page 0.
			case DailyDetailNeedUpdate:
				if (resultCode == Activity.RESULT_OK) {
					mHiddenShowView.setVisibility(View.VISIBLE);
					refreshList();
				}
				break;
			case CategoryChangedNeedUpdate:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null
							&& bundle.getBoolean(
									"EXTRA_DATA_NEED_UPDATE_QUESTION",
									false)) {
						mHiddenShowView.setVisibility(View.VISIBLE);
						refreshList();
					}
				}
				break;
			}
			// Checked after the switch for every request code, so a flagged result from the answer
			// editor reloads the item data even when a case above already handled it.
			if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode,
					resultCode)) {
				mListViewAdapter.updateItemData();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull resets paging to the first page and hides the end-of-list footer, then reloads
		// questions, dailies and the message count together.
		mPageIndex = 0;
		mTotalPageCount = 0;
		mListViewScrollState = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
		getAskDailyList();
		getAskNewMessage();
	}

	@Override
	public void onLastItemVisible() {
		// Does nothing while a page is loading or when offline.
		if (mIsOnLastItemLoad || !DeviceHelper.networkConnected())
			return;

		mIsOnLastItemLoad = true;

		// On the last page (for example index 2 of 3 pages, or index 0 when there is only one
		// page) the footer is shown and no request is made. The load flag stays set, so further
		// bottom hits do nothing until a refresh.
		if (mPageIndex == mTotalPageCount - 1) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {

			mListViewScrollState = true;
			if (mListViewAdapter != null) {
				mPageIndex++;
				// Records the row count before the append, so with 10 rows loaded the list later
				// jumps to row 10, the first new one.
				mPosition = mListViewAdapter.getCount();
			}
			getQuestionList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list of whichever popup was opened last, as recorded in
		// mChooseIndex.
		switch (mChooseIndex) {
		case 1:
			if (isAdded()) {
				// Picking the "all" entry (id -1) restores the plain category label and clears the
				// category filter; any other entry sends its id.
				if (mCategoryList
						.get(position)
						.name
						.equals(getResources().getString(
								R.string.activity_ask_catetory_all))) {
					mAskBarView.setText1(getResources().getString(
							R.string.activity_ask_category));
					mCategoryIndex = -1;
				} else {
					mAskBarView.setText1(mCategoryList.get(position).name);
					mCategoryIndex = mCategoryList.get(position).id;
				}
			}
			cleanAskFilterBar();
			refreshList();
			break;
		case 2:
			if (isAdded()) {
				if (mHotList
						.get(position)
						.equals(getResources().getString(
								R.string.activity_ask_hot_no))) {
					mAskBarView.setText2(getResources().getString(
							R.string.activity_ask_hot));
					mHotIndex = -1;
				} else {
					// Hot and sort exclude each other: picking a hot option resets the sort popup
					// and label. Row 0 becomes hot filter 1, and row 3, the "no" option, clears
					// it.
					mAskBarView.setText2(mHotList.get(position));
					mListItem3Window.cleanItemState();
					mAskBarView.setText3(getResources().getString(
							R.string.activity_ask_sort));
					mHotIndex = position + 1;
					mSortIndex = -1;
				}
			}
			cleanAskFilterBar();
			refreshList();
			break;
		case 3:
			if (isAdded()) {
				if (mSortList
						.get(position)
						.equals(getResources().getString(
								R.string.activity_ask_sort_no))) {
					mAskBarView.setText3(getResources().getString(
							R.string.activity_ask_sort));
					mSortIndex = -1;
				} else {
					// Mirrors the hot case: picking a sort option clears the hot filter and its
					// popup. Row 2 becomes sort filter 3.
					mAskBarView.setText3(mSortList.get(position));
					mListItem2Window.cleanItemState();
					mAskBarView.setText2(getResources().getString(
							R.string.activity_ask_hot));
					mSortIndex = position + 1;
					mHotIndex = -1;
				}
			}
			cleanAskFilterBar();
			refreshList();
			break;
		}

	}

	@Override
	public void onDismiss() {
		// Turns the bar item whose popup closed back to gray with a down arrow.
		switch (mChooseIndex) {
		case 1:
			mAskBarView.setIcon1FontColor(getResources().getColor(
					R.color.gray9));
			mAskBarView.setText1FontColor(getResources().getColor(
					R.color.gray9));
			mAskBarView.setFontArrow1(getString(R.string.text_arrow_down));

			break;
		case 2:
			mAskBarView.setIcon2FontColor(getResources().getColor(
					R.color.gray9));
			mAskBarView.setText2FontColor(getResources().getColor(
					R.color.gray9));
			mAskBarView.setFontArrow2(getString(R.string.text_arrow_down));

			break;
		case 3:
			mAskBarView.setIcon3FontColor(getResources().getColor(
					R.color.gray9));
			mAskBarView.setText3FontColor(getResources().getColor(
					R.color.gray9));
			mAskBarView.setFontArrow3(getString(R.string.text_arrow_down));

			break;

		}

		// Undoes the 0.95 window dimming applied when the popup opened.
		mExpanded = false;
		if (mActivity != null) {
			WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
			params.alpha = 1.0f;
			mActivity.getWindow().setAttributes(params);
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling that follows a sub-2-pixel scroll step is skipped once. Otherwise a downward
		// fling (positive velocityY) shows the bar and an upward one hides it; returning false
		// leaves the fling to the list.
		if (ignoreFling) {
			ignoreFling = false;
		} else {
			if (velocityY > 0) {
				showFilterBar();

			} else if (velocityY < 0) {
				hideFilterBar();
			}

		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent visibleEvent,
			float xDistance, float yDistance) {

		// yDistance is positive when the content moves up. Two steps of 5 px up in a row set isUp
		// and then hide the bar; steps within plus or minus 2 px change nothing but arm
		// ignoreFling.
		if (yDistance > 2.0f) {
			if (isUp == false) {

				isUp = true;
			} else {
				this.hideFilterBar();
			}
		} else if (yDistance < -2.0f) {
			if (isUp == true) {
				isUp = false;
			} else {
				this.showFilterBar();
			}
		}
		if (Math.abs(yDistance) < 2.0f) {
			ignoreFling = true;
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listView_AskList);
		mAskBarView = (LinearLayoutAskBarView) view.findViewById(R.id.mLBV_ToolBar);
		mHiddenShowView = (RelativeLayout)view.findViewById(R.id.hiddenshowview);

		// The popups need an activity context, so they are skipped if the fragment is not attached
		// yet.
		if (mActivity != null) {
			mListItem1Window = new AskListItemPopupWindowView(mActivity);
			mListItem2Window = new ListItemPopupWindowView(mActivity);
			mListItem3Window = new ListItemPopupWindowView(mActivity);
		}

		addHeaderView();
		addFooterView();
	}

	private void setListener() {
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		ListView lv = mPullToRefreshListView.getRefreshableView();
		// Passes every list touch to the gesture detector. Its callbacks here all return false, so
		// the list keeps its own scrolling.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}

		});

		// Pads the list top by 51 dp so the first row starts below the overlaid filter bar; with
		// clipping off, rows still draw through the padding as they scroll.
		lv.setClipToPadding(false);
		int listViewPadding = UnitUtil.dip2px(51);
		lv.setPadding(lv.getPaddingLeft(),
				lv.getPaddingTop() + listViewPadding,
				lv.getPaddingRight(), lv.getPaddingBottom());

		mPullToRefreshListView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					private int lastposition = 0;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// At the very top (first item 0 and its view flush with the top) the bar
						// is always shown. Further down it hides when the first visible item
						// increases and shows when it decreases.
						View firstView = view.getChildAt(firstVisibleItem);
						if ((firstVisibleItem == 0)
								&& ((firstView == null || firstView.getTop() == 0))) {
							showFilterBar();

						}
						if (firstVisibleItem > 0) {
							if (firstVisibleItem > lastposition) {
								hideFilterBar();
							}

							if (firstVisibleItem < lastposition) {
								showFilterBar();

							}
						}
						lastposition = firstVisibleItem;

					}
				});
		mMoreDaily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isAdded()){
				Intent intent = new Intent(mActivity, DailyActivity.class);
				mActivity.startActivity(intent);
				}
			}
		});

		mNewMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAdded()) {
					Intent intent = new Intent(mActivity,
							NewAskMessageListActivity.class);
					mActivity.startActivity(intent);

					// Opening the message list clears the stored count and takes the same amount
					// off the badge of tab 3.
					int count = RuntimeConfig.getInstance().getAskNewCount();
					RuntimeConfig.getInstance().setAskNewCount(0);
					TabbarService.setTabItemNewCount(3, 0 - count, false);
				}
			}
		});


		// Creates empty sets so the isRunning checks in showFilterBar and hideFilterBar work
		// before any animation has run.
		mAppShowAction = new AnimatorSet();
		mAppHiddenAction = new AnimatorSet();
	}

	/**
	 * Restarts paging from page 0 with the current filters and clears the load guard and footer;
	 * unlike onRefresh it does not reload dailies or the message count.
	 */
	private void refreshList() {
		mPageIndex = 0;
		mPosition = 0;
		mTotalPageCount = 0;
		mCanHideBar = true;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();

	}

	private void showFilterBar() {
		if (mAppHiddenAction.isRunning()) {
			mAppHiddenAction.cancel();
		}
		if (!mAppShowAction.isRunning()) {

			// Animates from wherever the bar is now to 0 over 400 ms, so a hide cut short midway
			// shows again from that point.
			ObjectAnimator animateHeader = ObjectAnimator.ofFloat(
					mHiddenShowView, "translationY", new float[] {
							mHiddenShowView.getTranslationY(), 0 });
			ArrayList<Animator> animators = new ArrayList<Animator>();
			animators.add(animateHeader);

			mAppShowAction = new AnimatorSet(); // a used set would replay its earlier animators too
			mAppShowAction.setDuration(400);
			mAppShowAction.playTogether(animators);
			mAppShowAction.start();
		}
	}

	private void hideFilterBar() {
		if (mAppShowAction.isRunning()) {
			mAppShowAction.cancel();
		}
		if (!mAppHiddenAction.isRunning()) {

			// Slides the bar up by its own height, taking it fully out of view.
			ObjectAnimator animateHeader = ObjectAnimator.ofFloat(
					mHiddenShowView, "translationY", new float[] {
							mHiddenShowView.getTranslationY(),
							-mHiddenShowView.getHeight() });
			ArrayList<Animator> animators = new ArrayList<Animator>();
			animators.add(animateHeader);

			mAppHiddenAction = new AnimatorSet();
			mAppHiddenAction.setDuration(400);
			mAppHiddenAction.playTogether(animators);
			mAppHiddenAction.start();
		}
	}

	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_ask_header, null);
		mDailyContainer = (LinearLayout) mHeaderView
				.findViewById(R.id.ask_daily_layout);
		mMoreDaily = (RelativeLayout) mHeaderView.findViewById(R.id.more_daily);
		// The daily section and banner stay hidden until their requests return data.
		mDailyContainer.setVisibility(View.GONE);
		mAskDailyViewPager = (ViewPager) mHeaderView
				.findViewById(R.id.daily_viewpager);

		mDailyLayout = (LinearLayout) mHeaderView
				.findViewById(R.id.daily_layout);
		mNewMessageLayout = (LinearLayout) mHeaderView.findViewById(R.id.new_message_layout);
		mNewMessage = (TextView) mHeaderView.findViewById(R.id.new_message_text);
		mNewMessageLayout.setVisibility(View.GONE);
		// The indicator draws dots for the pager in mDailyLayout and runs its auto-scroll polling.
		mDailyPageIndicator = new PageIndicator(App.getAppContext(),
				mAskDailyViewPager, mDailyLayout);
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
	}

	private void addFooterView() {
		// Added once and only made visible when the bottom is reached on the last page.
		mFooterView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_last_item, null);
		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
	}

	private void initFilterData() {
		if (isAdded()) {
			// Order matters because onItemClick sends row plus one: answer=1, follow=2, watch=3.
			// The "no" entry is last and clears the filter.
			mHotList.add(getResources()
					.getString(R.string.activity_ask_hot_answer));
			mHotList.add(getResources()
					.getString(R.string.activity_ask_hot_follow));
			mHotList.add(getResources()
					.getString(R.string.activity_ask_hot_watch));
			mHotList.add(getResources()
					.getString(R.string.activity_ask_hot_no));

			// The same rule holds for sort: newest=1, oldest=2, random=3, and the last entry
			// clears it.
			mSortList.add(getResources().getString(
					R.string.activity_ask_sort_newest));
			mSortList.add(getResources().getString(
					R.string.activity_ask_sort_oldest));
			mSortList.add(getResources().getString(
					R.string.activity_ask_sort_random));
			mSortList.add(getResources()
					.getString(R.string.activity_ask_sort_no));
		}

	}

	/**
	 * Resets all three bar items to gray with down arrows after a choice.
	 */
	private void cleanAskFilterBar() {
		mAskBarView.setIcon1FontColor(getResources().getColor(
				R.color.gray9));
		mAskBarView.setIcon2FontColor(getResources().getColor(
				R.color.gray9));
		mAskBarView.setIcon3FontColor(getResources().getColor(
				R.color.gray9));
		mAskBarView.setText1FontColor(getResources().getColor(
				R.color.gray9));
		mAskBarView.setText2FontColor(getResources().getColor(
				R.color.gray9));
		mAskBarView.setText3FontColor(getResources().getColor(
				R.color.gray9));
		mAskBarView.setFontArrow1(getString(R.string.text_arrow_down));
		mAskBarView.setFontArrow2(getString(R.string.text_arrow_down));
		mAskBarView.setFontArrow3(getString(R.string.text_arrow_down));

	}

	public void changeCategory(int categoryId) {
		if (isAdded()) {
			// Searches the loaded categories for the id. If there is no match, or the list has not
			// loaded yet, the label and filter stay as they were, but the list still reloads.
			for (int i = mCategoryList.size() - 1; i >= 0; i--) {
				AskCategory cat = mCategoryList.get(i);
				if (cat.id == categoryId) {
					mAskBarView.setText1(cat.name);
					mCategoryIndex = categoryId;
					break;
				}
			}
		}
		cleanAskFilterBar();
		refreshList();
	}

	/**
	 * 获取问题分类列表
	 */
	private void getQuestionCategoryList() {
		// Passed unchanged as the first argument of the category request.
		final int category = 1;

		AppService.getInstance().getAsksCategoryListAsync(category,
				new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {

					@Override
					public void onComplete(
							ApiDataResult<List<AskCategory>> result) {
						if (isAdded()) {
							// The "all" entry with id -1 is added first so it is row 0 of the
							// category popup; it maps back to no filter in onItemClick.
							AskCategory all = new AskCategory();
							all.id = -1;
							all.name = getResources().getString(
									R.string.activity_ask_catetory_all);
							mCategoryList.add(all);
						}

						if (result != null && result.data != null) {
							mCategoryList.addAll(result.data);
						}

						// The bar becomes clickable only after the category request ends (success
						// or error), so the popups never open on an empty category list.
						setFilterListener();
						// Selects the starting category from the arguments. With id -1 it matches
						// the "all" entry, keeps the plain label and still reloads through
						// refreshList.
						for (int i = 0; i < mCategoryList.size(); i++) {
							if (mCategoryList.get(i).id == mCategoryId) {
								if (mCategoryId == -1) {
									mAskBarView
											.setText1(getResources()
													.getString(
															R.string.activity_ask_category));
									mCategoryIndex = -1;
								} else {
									mAskBarView.setText1(mCategoryList.get(i).name);
									mCategoryIndex = mCategoryList.get(i).id;
								}
								cleanAskFilterBar();
								refreshList();
								break;
							}
						}

						super.onComplete(result);
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						if (isAdded()) {
							// On failure only the "all" entry is offered, so the category popup
							// can still open.
							AskCategory all = new AskCategory();
							all.id = -1;
							all.name = getResources().getString(
									R.string.activity_ask_catetory_all);
							mCategoryList.add(all);
						}
						setFilterListener();
						super.onError(error);
					}
				});
	}

	private void setFilterListener() {
		if (mAskBarView != null) {
			mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
				@Override
				public void onItem1Click() {

					// Highlights item 1 in orange and points its arrow up, with the other two
					// items gray and pointing down.
					mAskBarView.setIcon1FontColor(getResources().getColor(
							R.color.orange5));
					mAskBarView.setIcon2FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setIcon3FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setText1FontColor(getResources().getColor(
							R.color.orange5));
					mAskBarView.setText2FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setText3FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setFontArrow1(getString(R.string.text_arrow_up));
					mAskBarView.setFontArrow2(getString(R.string.text_arrow_down));
					mAskBarView.setFontArrow3(getString(R.string.text_arrow_down));

					// mChooseIndex still holds the previous item here. A different item counts as
					// opening; tapping the same item again toggles mExpanded and its arrow.
					if (mChooseIndex != 1) {
						mExpanded = true;
					} else {

						if (mExpanded) {
							mAskBarView.setFontArrow1(getString(R.string.text_arrow_down));
						} else {
							mAskBarView.setFontArrow1(getString(R.string.text_arrow_up));
						}
						mExpanded = !mExpanded;

					}
					if (mActivity != null && mListItem1Window != null) {
						WindowManager.LayoutParams params = mActivity.getWindow()
								.getAttributes();
						// Dims the window while the popup shows; onDismiss restores alpha 1.0. The
						// fragment is passed as both the item-click and dismiss listener.
						params.alpha = 0.95f;
						mActivity.getWindow().setAttributes(params);

						mListItem1Window.showTitleWindow(mAskBarView,
								AskPlazaQuestionFragment.this,
								AskPlazaQuestionFragment.this, mCategoryList);
					}
					// Recorded last so the comparison above sees the item chosen before.
					mChooseIndex = 1;
				}
			});
			mAskBarView.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener() {

				@Override
				public void onItem2Click() {

					// Item 2 works like item 1 but opens the hot list.
					mAskBarView.setIcon1FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setIcon2FontColor(getResources().getColor(
							R.color.orange5));
					mAskBarView.setIcon3FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setText1FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setText2FontColor(getResources().getColor(
							R.color.orange5));
					mAskBarView.setText3FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setFontArrow1(getString(R.string.text_arrow_down));
					mAskBarView.setFontArrow2(getString(R.string.text_arrow_up));
					mAskBarView.setFontArrow3(getString(R.string.text_arrow_down));
					if (mChooseIndex != 2) {
						mExpanded = true;
					} else {

						if (mExpanded) {
							mAskBarView.setFontArrow2(getString(R.string.text_arrow_down));
						} else {
							mAskBarView.setFontArrow2(getString(R.string.text_arrow_up));
						}
						mExpanded = !mExpanded;

					}
					if (mActivity != null && mListItem2Window != null) {
						WindowManager.LayoutParams params = mActivity.getWindow()
								.getAttributes();
						params.alpha = 0.95f;
						mActivity.getWindow().setAttributes(params);
						mListItem2Window.showTitleWindow(mAskBarView,
								AskPlazaQuestionFragment.this,
								AskPlazaQuestionFragment.this, mHotList);
					}
					mChooseIndex = 2;
				}
			});
			mAskBarView.setOnItem3ClickListener(new LinearLayoutAskBarView.OnItem3ClickListener() {

				@Override
				public void onItem3Click() {

					// Item 3 works like item 1 but opens the sort list.
					mAskBarView.setIcon1FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setIcon2FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setIcon3FontColor(getResources().getColor(
							R.color.orange5));
					mAskBarView.setText1FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setText2FontColor(getResources().getColor(
							R.color.gray9));
					mAskBarView.setText3FontColor(getResources().getColor(
							R.color.orange5));
					mAskBarView.setFontArrow1(getString(R.string.text_arrow_down));
					mAskBarView.setFontArrow2(getString(R.string.text_arrow_down));
					mAskBarView.setFontArrow3(getString(R.string.text_arrow_up));
					if (mChooseIndex != 3) {
						mExpanded = true;
					} else {

						if (mExpanded) {
							mAskBarView.setFontArrow3(getString(R.string.text_arrow_down));
						} else {
							mAskBarView.setFontArrow3(getString(R.string.text_arrow_up));
						}
						mExpanded = !mExpanded;

					}
					if (mActivity != null && mListItem3Window != null) {
						WindowManager.LayoutParams params = mActivity.getWindow()
								.getAttributes();
						params.alpha = 0.95f;
						mActivity.getWindow().setAttributes(params);
						mListItem3Window.showTitleWindow(mAskBarView,
								AskPlazaQuestionFragment.this,
								AskPlazaQuestionFragment.this, mSortList);
					}
					mChooseIndex = 3;
				}
			});
		}
	}

	/**
	 * 获取问题列表
	 */
	private void getQuestionList() {
		// Sends the current page index, page size and all three filters; the reply either fills
		// the list or goes through questionListFailed.
		AppService.getInstance().getQuestionListAsync(mPageIndex, mPageSize,
				mCategoryIndex, mHotIndex, mSortIndex,
				new AsyncCallbackWrapper<ApiDataResult<QuestionList>>() {

					@Override
					public void onComplete(ApiDataResult<QuestionList> result) {
						if(isAdded()){
							// A non-zero result code shows the server message and is handled as a
							// failure, which also rolls back the page index.
							if (result.resultCode != 0) {
								Toast.makeText(mActivity, result.resultMsg,
										Toast.LENGTH_SHORT).show();
								questionListFailed();
								return;
							}

							if ((result.data == null)
									|| (result.data.questions == null)) {
								questionListFailed();
								return;
							}

							// Page 0 replaces the list and sets the adapter again, which also
							// swaps out the empty-state adapter if it was showing; later pages are
							// appended.
							mTotalPageCount = result.data.totalPageCount;
							mIsOnLastItemLoad = false;
							if (mPageIndex == 0) {
								mPosition = 0;
								mQuestions = result.data.questions;
								mListViewAdapter.setData(mQuestions);
								mPullToRefreshListView
										.setAdapter(mListViewAdapter);
							} else {
								mListViewAdapter.appendData(result.data.questions);

							}

							// The adapter updates at once; the spinner ends 300 ms later.
							mUIHandler
									.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
							mUIHandler
									.sendEmptyMessageDelayed(
											HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
											300);
							// Only a successful, attached reply reaches the wrapper's onComplete.
							super.onComplete(result); }
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						questionListFailed();
						super.onError(error);
					}

				});
	}

	/**
	 * A page that did not come is asked for again at the next bottom hit. A failed request still
	 * has to end the refresh indicator, or the spinner stays visible.
	 */
	private void questionListFailed() {
		// A failed later page is requested again at the next bottom hit. The index never goes
		// below 0.
		if (mPageIndex > 0) {
			mPageIndex--;
		}
		mIsOnLastItemLoad = false;
		// The delay of 300 ms matches the success path.
		mUIHandler
				.sendEmptyMessageDelayed(
						HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
						300);
	}

	/**
	 * Keeps at most the first four items; six dailies give four pages and four dots.
	 */
	private void setDailyAdapter(List<AskDaily> dailies) {
		int size;
		if (dailies.size() > DAILY_MAX_SIZE) {
			size = DAILY_MAX_SIZE;
		} else {
			size = dailies.size();
		}
		List<AskDaily> items = new ArrayList<AskDaily>();
		for (int i = 0; i < size; i++) {
			AskDaily daily = dailies.get(i);
			items.add(daily);
		}
		mDailyAdapter = new AskDailyAdapter(items, mActivity);
		// Keeps every page alive, since there are at most four.
		mAskDailyViewPager.setOffscreenPageLimit(items.size());
		mAskDailyViewPager.setAdapter(mDailyAdapter);

		mDailyPageIndicator.setPoint(items.size());
	}

	private void getAskDailyList() {

		// Asks for the first page of dailies, limited to DAILY_MAX_SIZE.
		AppService.getInstance().getDailyListAsync(0, DAILY_MAX_SIZE,
				new AsyncCallbackWrapper<ApiDataResult<AskDailyList>>() {

					@Override
					public void onComplete(ApiDataResult<AskDailyList> result) {
						if(isAdded()){
							// An error code only shows a toast; the pager keeps whatever it showed
							// before.
							if (result.resultCode != 0) {
								Toast.makeText(mActivity, result.resultMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								if (isAdded()) {
									if ((result.data != null)
											&& (result.data.askDailies != null) && (result.data.askDailies.size() > 0)) {
										setDailyAdapter(result.data.askDailies);
										mDailyContainer
												.setVisibility(View.VISIBLE);
										mDailyPageIndicator.startPolling();
									} else {
										// An empty reply keeps an already filled pager visible;
										// only when nothing was ever shown does it hide the
										// section and stop polling.
										if (mDailyAdapter != null
												&& mDailyAdapter.getCount() > 0) {
											mDailyContainer
													.setVisibility(View.VISIBLE);
										} else {
											mDailyContainer
													.setVisibility(View.GONE);
											mDailyPageIndicator.stopPolling();
										}

									}

								}
								super.onComplete(result); }
						}
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						// Same rule as an empty reply: earlier dailies stay on screen.
						if (mDailyAdapter != null && mDailyAdapter.getCount() > 0) {
							mDailyContainer.setVisibility(View.VISIBLE);
						} else {
							mDailyContainer.setVisibility(View.GONE);
							mDailyPageIndicator.stopPolling();
						}
						super.onError(error);
					}

				});

	}

	/**
	 * 获取“提问新消息”显示
	 */
	private void getAskNewMessage() {
		AppService.getInstance().getNewMessageCountAsync(true, false, false,
				false, new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>() {
					@Override
					public void onComplete(ApiDataResult<NewMessageCount> result) {

						if(isAdded()){
							// A null result, an error code or a zero count returns early, so the
							// banner and badge are left as they were.
							if (result == null || result.resultCode != 0) {
								return;
							}

							if ((result.data == null)
									|| (result.data.asksCount == 0)) {
								return;
							}

							// Stores the count for onResume, broadcasts it to ModifyReceiver so
							// the banner updates, and sets the badge of tab 3.
							RuntimeConfig.getInstance().setAskNewCount(
									result.data.asksCount);
                            Intent i = new Intent();
                            i.setAction("com.ixrorex.shouxiner.ask.new.message");
                            i.putExtra("com.ixrorex.shouxiner.ask.data", result.data.asksCount);
                            BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);

							TabbarService.setTabItemNewCount(3,
									result.data.asksCount); }

					}
				});
	}

	/**
	 * Updates the banner from the broadcast count, capped at "99+" like onResume; a missing extra
	 * reads as 0 and hides the banner.
	 */
	class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isAdded()){
				String action = intent.getAction();
	
				if ("com.ixrorex.shouxiner.ask.new.message".equals(action)) {
					int newCount = intent.getIntExtra(
							"com.ixrorex.shouxiner.ask.data", 0);
					if (newCount != 0) {
						if (newCount > 99) {
							mNewMessage.setText(getString(
									R.string.activity_ask_new_message, "99+"));
						} else {
							mNewMessage.setText(getString(
									R.string.activity_ask_new_message, ""
											+ newCount));
						}
						mNewMessageLayout.setVisibility(View.VISIBLE);
					} else {
						mNewMessageLayout.setVisibility(View.GONE);
					}
	
				}				
			}
		}
	}

	/**
	 * Registers the media player's receiver for the same action that stopPlayer broadcasts.
	 */
	private void startReceiver() {
		playReceiver = new MediaPlayerUtil.PlayReceiver();
		IntentFilter playFilter = new IntentFilter();
		playFilter
				.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
				playReceiver, playFilter);
	}

	private void stopPlayer() {
		Intent i = new Intent();
		i.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
	}

	/**
	 * Created with the fragment, so it runs on the looper of the thread that builds the fragment;
	 * the network callbacks post to it.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				// An empty result swaps in the empty-state adapter. Otherwise, after a next-page
				// load, it selects mPosition plus the header count, for example 10 + 1 = 11 with
				// one header.
				if (mListViewAdapter.getCount() > 0) {
					mListViewAdapter.notifyDataSetChanged();
					if (mListViewScrollState) {
						ListView listView = mPullToRefreshListView.getRefreshableView();
						listView.setSelection(mPosition + listView.getHeaderViewsCount());
					}
				} else {
					mPullToRefreshListView.setAdapter(mEmptyAdapter);
				}

				break;
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				// Ends the pull-to-refresh spinner started by setRefreshing or a pull.
				mPullToRefreshListView.onRefreshComplete();
				break;
			}

		}

	}
}
