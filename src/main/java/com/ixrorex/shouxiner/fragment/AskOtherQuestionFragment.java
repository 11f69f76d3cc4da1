/*
 * Shows one user's questions in a pull-to-refresh list, loading them page by page from
 * AppService.getUserQuestionList. onCreateView reads the uid, builds the adapters and starts the
 * first load. Each result either replaces the list (page 0) or appends to it, then posts two
 * messages to UIHandler: one redraws the list and one ends the refresh indicator 300 ms later.
 * mPageIndex, mTotalRecordCount, mPosition and the load flags are shared by the scroll, refresh
 * and callback paths. The fragment also pushes the support count to its header and host activity,
 * and stops audio through a local broadcast when it stops.
 */
package com.ixrorex.shouxiner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.AskOtherActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.QuestionOtherList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.util.ArrayList;
import java.util.List;

public class AskOtherQuestionFragment extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Message codes for UIHandler: FINISH ends the refresh indicator, UPDATE redraws the adapter.
	 */
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	/**
	 * Fragment参数
	 */
	private static final String UID = "UID";

	private Activity mActivity;
	private long mUid;
	private PullToRefreshListView mPullToRefreshListView = null;
	private QuestionItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;

	private View mHeaderView = null;
	private View mFooterView = null;
	private TextView mTv_SupportCount = null; // 点赞数

	/**
	 * Zero-based, so page n covers records n*mPageSize up to (n+1)*mPageSize.
	 */
	private int mPageIndex = 0; // 分页查询页数
	private int mPageSize = 10; // 分页查询每页记录数
	/**
	 * -1 means no page 0 has arrived since the last reset; it is passed along with every request.
	 */
	private int mTotalRecordCount = -1; // 历史数据总记录数，由后台返回
	/**
	 * Blocks repeat loads from the last-item event until a page with data arrives, a load fails or
	 * refreshList clears it.
	 */
	private boolean mIsOnLastItemLoad = false; // 是否最后一个item触碰事件
	
	private int mSuppoerCount = 0;	// 点赞数
	/**
	 * True while loads come from bottom scrolling, so UIHandler jumps the list back to mPosition
	 * after appending.
	 */
	private boolean mListViewScrollState = false;	// ListView滚动状态
	/**
	 * Adapter count before the new page is appended, so the selection lands on the first new item.
	 */
	private int mPosition = 0;	// Item位置
	/**
	 * Replaced by the server's list whenever page 0 arrives.
	 */
	private List<Question> mQuestions= new ArrayList<Question>();
    private UIHandler mUIHandler = new UIHandler();//全局handler，用来在UI线程中更新adapter
    
    private MediaPlayerUtil.PlayReceiver playReceiver ;

	/**
	 * The uid travels in the arguments Bundle, which onCreateView reads back.
	 */
	public static AskOtherQuestionFragment newInstance(long uid) {
		AskOtherQuestionFragment fragment = new AskOtherQuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(UID, uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_other_ask, null);

		initView(view);
		setListener();

		// 设置ListView不同状态时显示的View Adapter
		mUid = getArguments().getLong(UID);
		// The adapter starts on the empty mQuestions; page 0 later swaps in the server list
		// through setData.
		mListViewAdapter = new QuestionItemAdapter(mActivity, mQuestions, mUid, false, mPullToRefreshListView);
		mListViewAdapter.setShowDeleteBtn(true);
		// Shown in place of the question adapter when a load leaves no items.
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);
		// The indicator stays on until the FINISH message from the load's callback.
		mPullToRefreshListView.setRefreshing();
		getQuestionList();
		
		// Registered once per view, matching the unregister in onDestroyView.
		startReceiver();
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The broadcast carries the same action the receiver from startReceiver listens for.
		stopPlayer();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registered again by the next onCreateView.
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null && getActivity() instanceof AskOtherActivity) {
			mActivity = null;
		} 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			super.onSaveInstanceState(outState);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
        // Results that arrive after the fragment is detached are ignored.
        if (isAdded()) {
        	switch (requestCode) {
            case 0: // 回复提问后返回界面
            	if (resultCode == Activity.RESULT_OK) {// 将回复的数据修改后刷新item
            		//更新ListView中单个item的数据
            		mListViewAdapter.updateItem();
            		mListViewAdapter.notifyDataSetChanged();
                } 
                break;

            case 2: // 提问详情界面返回
            	// Any result other than RESULT_OK or -100 refreshes the item; either of those two
            	// removes it instead.
            	if (resultCode != Activity.RESULT_OK && resultCode != -100) {
            		mListViewAdapter.updateItemData();  // item更新
                }else {	// item删除
                	//更新ListView中单个item的数据
            		mListViewAdapter.deleteItem();
            		mListViewAdapter.notifyDataSetChanged();
                }
                break;
            
            case 200:// 发完提问后
            	if (resultCode==Activity.RESULT_OK) {//重新请求ask列表数据
            		refreshList();
                }
                break;
        	}
        	//对编辑了回答进入这里进行刷新操作
        	if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode, resultCode)) {
    			mListViewAdapter.updateItemData();
    		}
        }
        
	}
	
	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_AskList);
		addHeaderView();
		addFooterView();
	}

	private void setListener() {
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
	}

	/**
	 * 滑动到最后一项显示时调用
	 */
	@Override
	public void onLastItemVisible() {
		// One bottom-load at a time, and none without a network.
		if (mIsOnLastItemLoad == false && DeviceHelper.networkConnected()) {
			mIsOnLastItemLoad = true;
			// Example with mPageSize 10 and 25 records: on page 0, 10 < 25 so page 1 loads; on
			// page 2, 30 >= 25 so the footer shows. That branch leaves mIsOnLastItemLoad set, so
			// later bottom hits do nothing until refreshList clears it.
			if ((mPageIndex + 1) * mPageSize >= mTotalRecordCount) {
				mFooterView.setVisibility(View.VISIBLE);
			}else {
				mListViewScrollState = true;
				//设置刷新位置
				if (mListViewAdapter != null) {
					mPageIndex++;
					// Taken before the append, so it indexes the first item of the next page.
					mPosition = mListViewAdapter.getCount();
				}
				getQuestionList();
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 0 and turns off the scroll jump. It leaves mIsOnLastItemLoad
		// as it is.
		mPageIndex = 0;
		mTotalRecordCount = -1;
		mListViewScrollState = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}
	
	/**
	 * 刷新Ask列表
	 */
	private void refreshList() {
		// Unlike onRefresh, this also resets mPosition and clears the bottom-load flag. It leaves
		// mListViewScrollState unchanged.
		mPageIndex = 0;
		mPosition = 0;
		mTotalRecordCount = -1;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}
 
	/**
     * 添加headerView
     */
    private void addHeaderView() {
    	//导入布局
		mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_support_answer, null);
		mTv_SupportCount = (TextView) mHeaderView.findViewById(R.id.support_count);
		// Because of this header, UIHandler adds getHeaderViewsCount when it selects an item.
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
	}
    
    /**
     * 添加FooterView
     */
    private void addFooterView() {
  		mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
  		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
  		// Stays hidden until onLastItemVisible finds no further pages.
  		mFooterView.setVisibility(View.GONE);
  	}
    
    /**
     * 获取Ask列表
     */
    private void getQuestionList() {
        AppService.getInstance().getUserQuestionList(mUid, mPageIndex, mPageSize, mTotalRecordCount, 
        		new AsyncCallbackWrapper<ApiDataResult<QuestionOtherList>>() {
			@Override
			public void onComplete(
					ApiDataResult<QuestionOtherList> result) {
				
				// Callbacks that arrive after detach do nothing, so views and mActivity are not
				// touched.
				if (!isAdded())		{
					return;
				}
				
				// A nonzero resultCode is a server-side failure, and its message is shown as a
				// toast.
				if (result.resultCode != 0) {
					Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
					questionListFailed();
					return;
				}
				
				//当前页数据为空时不处理
				if (result.data == null || result.data.questions == null) {
					questionListFailed();
					return;
				}
				
				// Cleared only when data arrives, so the next bottom hit can load again.
				mIsOnLastItemLoad = false;
				
				updateSupprtCount(result.data.answerAgreeCount);
				
				//初始创建或刷新
				if (mPageIndex == 0) {
					mPosition = 0;
					mTotalRecordCount = result.data.totalRecordCount;
					mQuestions = result.data.questions;
					mListViewAdapter.setData(mQuestions);
					mPullToRefreshListView.setAdapter(mListViewAdapter);
				} else {//上拉加载更多
					mListViewAdapter.appendData(result.data.questions);
				}
				
				//handler发送消息更新UI
				mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
			    // The delay lets the redraw from the message above run before the indicator is
			    // dismissed.
			    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
				
				super.onComplete(result);
			}
			
			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				questionListFailed();
				super.onError(error);
			}
        });
    }

    /**
     * A page that did not come is asked for again at the next bottom hit; the refresh indicator ends
     * either way.
     */
    private void questionListFailed() {
    	// Steps back so the next bottom hit asks for the same page again: a failed page 2 sets 1,
    	// and the next increment requests 2.
    	if (mPageIndex > 0) {
    		mPageIndex--;
    	}
    	mIsOnLastItemLoad = false;
    	//handler发送消息更新UI
    	mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
    }

    @SuppressLint("HandlerLeak")
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				// An empty result shows the empty adapter instead of a blank list.
				if (mListViewAdapter.getCount() > 0) {
					mListViewAdapter.notifyDataSetChanged();
					
					if (mListViewScrollState) {
						ListView listView = mPullToRefreshListView.getRefreshableView();
						// Example: mPosition 10 with one header selects row 11, the first appended
						// question.
						listView.setSelection(mPosition + listView.getHeaderViewsCount());
					}
				} else {
					mPullToRefreshListView.setAdapter(mEmptyAdapter);
				}
				break;

			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}

	}
    
    /**
     * 更新点赞数量
     */
    private void updateSupprtCount(int supportCount) {
		mSuppoerCount = supportCount;
		// The "" + turns the int into text for setText.
		mTv_SupportCount.setText("" + mSuppoerCount);
		// The host activity hears the count only if it implements the listener.
		if (mActivity instanceof onGetSupportCountListener) {
			((onGetSupportCountListener) mActivity).onGetSuppoerCount(mSuppoerCount);
		}
	}
    
    
    /**
     * Host activities implement this to receive the support count each time a page with data
     * arrives.
     */
    public interface onGetSupportCountListener {
    	void onGetSuppoerCount(int supportCount);
    }
    

    private void startReceiver() {
    	playReceiver = new MediaPlayerUtil.PlayReceiver();
    	IntentFilter playFilter = new IntentFilter();
    	// Must equal the action sent by stopPlayer, or the stop broadcast never reaches the
    	// receiver.
    	playFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
    	BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playFilter);
    }

	private void stopPlayer() {
		Intent i = new Intent();
		i.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
	}
}
