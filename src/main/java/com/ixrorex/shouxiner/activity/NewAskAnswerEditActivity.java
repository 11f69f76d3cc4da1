/*
 * Lets the user answer a question by typing text or recording a voice clip, then sends the answer
 * and closes with RESULT_OK. start() launches the screen for a result with the question id and
 * title. onCreate reads them, builds the title bar and views, and wires the listeners. The switch
 * buttons toggle between text mode and audio mode, and mRecordState moves through UNRECORD,
 * RECORDING and RECORDED as the record button and AmrRecorder callbacks fire. changeTitleRight
 * binds the send button to send2Web, which goes either straight to answerQuestion or through an
 * upload first. mAudioFile and mAudioDuration are shared by recording, preview, playback and
 * upload, and are cleared on discard or destroy.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.media.AmrRecorder;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;

/**
 * The text field and the recorded file are alternative payloads; which one is sent depends on
 * which mode is showing when send is pressed.
 */
public class NewAskAnswerEditActivity extends ActivityBase {
	
    private TitleView mTitle;
    private EditText ansedit_edit;
    private TextView  ansedit_title,anscom_title_text,anscom_title_arrow;
    private RelativeLayout ansedit_body,ansedit_topbody;
	/**
	 * Read from the launching intent, with 0 when the extra is missing, and passed unchanged to
	 * the answer request.
	 */
	private long questionId;
	private String titleString;	
	/**
	 * start() writes these intent extra keys and getInfo() reads them, so both must use these same
	 * constants.
	 */
	private static final String Q_ID = "q";
    private static final String TITLE = "t";
    /**
     * The global-layout listener resizes the text field only while this is true, which is the
     * first layout pass; later passes, such as keyboard changes, leave the height alone.
     */
    private boolean fixEdit=true;

	//语音模块
	private MediaPlayerUtil.PlayReceiver playReceiver;
	private IcomoonTextView mSwitchToTextBtn;
	private IcomoonTextView mSwitchToAudioBtn;
	private TextView mRecordBtn;
	private RelativeLayout mAudioLayout;
    private RelativeLayout mAudioPreviewLayout;
	private RoundImageView mHeaderView;
	private ImageView mAudioView;
    private ImageView mAudioIconView;
	private TextView mAudioDurationTv;
	private ImageView mAudioDeleteView;
	/**
	 * One recorder serves the whole screen; startRecord installs a new listener on it each time,
	 * and onDestroy clears it.
	 */
	private AmrRecorder mAmrRecorder = new AmrRecorder();
	/**
	 * Passed to the recorder as the limit and used for the countdown; updateVoiceDuration treats
	 * it as seconds, so 600 gives a 10-minute cap.
	 */
	private final static int RECORD_MAX_DURATION = 600;
	/**
	 * The current recording, or null when none is kept. Playback and upload read it;
	 * deleteAudioFile removes it after a delete, a too-short clip, a recorder error or destroy.
	 */
	private File mAudioFile;
	/**
	 * In UNRECORD a tap on the record button starts recording, and in RECORDING a tap stops it.
	 * RECORDED disables the button until the clip is deleted.
	 */
	private final static int RECORD_STATE_UNRECORD = 0;
	private final static int RECORD_STATE_RECORDING = 1;
	private final static int RECORD_STATE_RECORDED = 2;
	private int mRecordState = RECORD_STATE_UNRECORD;

	/**
	 * Length in seconds of the kept clip, set only when a recording completes at more than 2; 0
	 * means there is nothing to play.
	 */
	private int mAudioDuration;
	private LinearLayout mVoice_layout;
	private ImageView mIcon, mVoice;
	private TextView mLabel;

    /**
     * Uses REQUEST_CODE so the caller can later pass its onActivityResult codes to
     * checkNeedFlushResult.
     */
    public static void start(Activity mActivity, long questionId, String title) {
        Intent intent = new Intent(mActivity, NewAskAnswerEditActivity.class);
        intent.putExtra(Q_ID, questionId);
        intent.putExtra(TITLE, title);
        mActivity.startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_answer_edit_layout);

        // getInfo must run first because initTitle and initView both display titleString.
        getInfo();
        initTitle();
        initView();
		setClick();

        //绘制完body之后，修正EditView的高度，适配所有型号的手机
        ansedit_body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
			if(fixEdit){
				fixEditHeight();//调整Edittext的高度
				fixEdit=false;
			}
            }
        });
        // The keyboard is requested 500 ms later on the main thread.
        showSIM();
        //初始化语音需要的广播
		startReceiver();
    }

	@Override
    protected void onStop(){
    	super.onStop();
		// Broadcasts a stop to the player so a preview does not keep playing once the screen is
		// hidden.
		stopPlayer();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in startReceiver.
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
		// A recording still running is ended without reporting to this closed screen.
		mAmrRecorder.setRecorderListener(null);
		mAmrRecorder.stopRecord();
		//删除未上传的语音文件
		deleteAudioFile();
	}

	private void getInfo() {
		questionId = getIntent().getLongExtra(Q_ID, 0);
		titleString = getIntent().getStringExtra(TITLE);
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitleBar);
        //标题控制
        LayoutInflater inflater = getLayoutInflater();
        // Tapping either the text or the arrow of this custom center view calls topBodyControl.
        View title = inflater.inflate(R.layout.activity_ask_anscom_detial_title_layout, null);
        anscom_title_text = (TextView) title.findViewById(R.id.anscom_title_text);
        anscom_title_text.setText(titleString);
        anscom_title_text.setTextColor(getResources().getColor(R.color.srs_text));
        anscom_title_arrow = (TextView)title.findViewById(R.id.anscom_title_arrow);
        anscom_title_arrow.setTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setCenterButtonAsCustomView(title);
        mTitle.setLeftButtonAsFinish(this);
		// The send button starts greyed and without a listener; changeTitleRight enables it once
		// there is text or a kept recording.
		mTitle.setRightButtonTextSize(25);
		mTitle.setRightButtonText(getString(R.string.send_back_right));
        mTitle.setLeftButtonText(getString(R.string.send_back_left));
        mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
        mTitle.setFixRightButtonPadingTop();
        mTitle.setRightButtonOnClickListener(null);
	}

	private void initView(){
        ansedit_body=(RelativeLayout)findViewById(R.id.ansedit_body);
        ansedit_topbody = (RelativeLayout) findViewById(R.id.ansedit_topbody);
        ansedit_title = (TextView) findViewById(R.id.ansedit_title);
        ansedit_title.setText(titleString);
        ansedit_edit = (EditText) findViewById(R.id.ansedit_edit);


		//语音模块
		mSwitchToAudioBtn = (IcomoonTextView)findViewById(R.id.switch_audio);
		mAudioLayout = (RelativeLayout)findViewById(R.id.audio_layout);
		mSwitchToTextBtn = (IcomoonTextView)findViewById(R.id.switch_text);
		mRecordBtn = (TextView)findViewById(R.id.record_btn);

		mAudioPreviewLayout = (RelativeLayout)findViewById(R.id.voice_preview_layout);
		mHeaderView = (RoundImageView)findViewById(R.id.author_headset);

        mAudioView = (ImageView)findViewById(R.id.voice_answer);
        mAudioIconView = (ImageView)findViewById(R.id.voice_answer_icon);
        mAudioDurationTv = (TextView)findViewById(R.id.voice_answer_time);
        mAudioDeleteView = (ImageView)findViewById(R.id.voice_delete);

		//录制语音时的显示
        mVoice_layout=(LinearLayout)findViewById(R.id.voice_layout);
        mIcon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
        mLabel = (TextView) findViewById(R.id.id_recorder_dialog_label);

        // Shows the current user's avatar beside the audio preview, so AppService must hold a
        // current user before this screen opens.
        ImageManager.displayImage(AttachHelper.getMmlogoUrl(AppService.getInstance().getCurrentUser().icon), mHeaderView, R.drawable.default_avatar, R.drawable.default_avatar);
 
 	}

	private void setClick(){
        //隐藏消息体
		anscom_title_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                topBodyControl();
            }
        });
        anscom_title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                topBodyControl();
            }
        });
        ansedit_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });


        //文字变化时更新发送按钮状态
        ansedit_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s,final int start,final int before,final int count) {
				checkHasContent();
			}
			@Override
			public void beforeTextChanged(final CharSequence s,final int start,final int count,final int after) {
				checkHasContent();
			}
			@Override
			public void afterTextChanged(final Editable s) {
				checkHasContent();
			}
		});
        //点击语音按钮
        mSwitchToAudioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mSwitchToAudioBtn.setVisibility(View.GONE);
                ansedit_edit.setVisibility(View.GONE);
				mAudioLayout.setVisibility(View.VISIBLE);
				if(mRecordState == RECORD_STATE_RECORDED){
					mAudioPreviewLayout.setVisibility(View.VISIBLE);
                    changeTitleRight(true);
				}
                else{
                    changeTitleRight(false);
                }
				hideSIM();
			}
		});
        // Hides the audio panel but keeps any recording; send then depends only on whether the
        // text field has content.
        mSwitchToTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mAudioLayout.setVisibility(View.GONE);
				mSwitchToAudioBtn.setVisibility(View.VISIBLE);
				ansedit_edit.setVisibility(View.VISIBLE);
                mAudioPreviewLayout.setVisibility(View.GONE);
                if(TextUtils.isEmpty(ansedit_edit.getText())){
                    changeTitleRight(false);
                }
                else{
                    changeTitleRight(true);
                }
                showSIM();
            }
        });
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While recording, the title's back button is greyed and unbound, and
                // onBackPressed is ignored too. A manual stop or a recording that can't start
                // restores both.
                if(mRecordState == RECORD_STATE_UNRECORD) {
                    mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.white3));
                    mTitle.setLeftButtonOnClickListener(null);
                    startRecord();
                }else if(mRecordState == RECORD_STATE_RECORDING){
                    mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.srs_text));
                    mTitle.setLeftButtonAsFinish(NewAskAnswerEditActivity.this);
                    mTitle.setLeftButtonText(getString(R.string.send_back_left));
                    stopRecord(false);
                }
            }
        });
        // One listener instance keeps its own isPlaying flag across taps on the preview bubble.
        mAudioView.setOnClickListener(new NewAskAnswerEditActivity.OnVoiceClickListener());
        mAudioDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //弹出删除对话框
                IPhoneStyleDialog dialog = new IPhoneStyleDialog(NewAskAnswerEditActivity.this, null, getString(R.string.ask_audio_delete), getString(R.string.novice_cancel), getString(R.string.circle_delete));
                // Only the second, delete button gets an action. It returns the record button to
                // its first look and re-enables it, undoing what stopRecord disabled.
                dialog.setListener(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除录音文件，生成控件为未录制状态
                        mRecordState = RECORD_STATE_UNRECORD;
                        //删除录音文件
                        deleteAudioFile();
                        mAudioPreviewLayout.setVisibility(View.GONE);
                        mRecordBtn.setText(getString(R.string.ask_start_record));
                        mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
                        mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
                        mRecordBtn.setEnabled(true);
                        mRecordBtn.setClickable(true);
                        changeTitleRight(false);
                    }
                });
                dialog.show();
            }
        });
    }

	//处理消息体的出现和消失
	private void topBodyControl() {
        // Toggles based on the current visibility, and the arrow shows which way the next tap will
        // go. INVISIBLE matches neither branch and is left unchanged.
        if (ansedit_topbody.getVisibility() == View.GONE) {
			anscom_title_arrow.setText(getString(R.string.text_arrow_up));
            ansedit_topbody.setVisibility(View.VISIBLE);
		}
        else if(ansedit_topbody.getVisibility() == View.VISIBLE){
			anscom_title_arrow.setText(getString(R.string.text_arrow_down));
            ansedit_topbody.setVisibility(View.GONE);
		}
    }

	//设置Edit大小
    private void fixEditHeight() {
		// Example: a 1600 px body with a 120 px title bar gives the field 1480 px. This runs once,
		// from the layout listener, after both views are measured.
		int body_height = ansedit_body.getMeasuredHeight();
		int title_height = mTitle.getMeasuredHeight();
        ansedit_edit.setHeight(body_height - title_height);
    }

	//当使用文字发送时，对Title上的有效按钮颜色进行设置
	private void changeTitleRight(boolean isable){
		// This is the only place that binds send. With true, the right button gets a listener that
		// calls send2Web; with false, the listener is removed and the text greyed, so a tap does
		// nothing.
		if(isable) {
            mTitle.changeRightButtonTextColor(getResources().getColor(R.color.srs_text));
            mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    send2Web();
                }
            });
		}
		else{
            mTitle.changeRightButtonTextColor(getResources().getColor(R.color.white3));
            mTitle.setRightButtonOnClickListener(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, SoftInputMethodUtil decides from the focused view and the event
		// whether to hide the keyboard. The event is delivered normally either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (SoftInputMethodUtil.isHideInput(v, ev)) {
				SoftInputMethodUtil.HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void checkHasContent(){
		boolean isable;
		// Whitespace-only text counts as empty; for example "   " disables send.
		if(ansedit_edit.getText().toString().trim().length()==0){
			isable=false;
		}
		else{
			isable=true;
		}
		changeTitleRight(isable);
	}

	private void send2Web(){
		// Sends the untrimmed text with 0 as replayUid; in audio mode answerQuestionWithType
		// ignores this text.
		String content = ansedit_edit.getText().toString();
		answerQuestionWithType(questionId, content, 0);
	}

    /**
     * 提交回答
     * @param questionId:问题id
     * @param content:回答
     * @param replayUid 回复者id
     */
	private void answerQuestionWithType(final long questionId, final String content, final long replayUid){
		// A visible audio-switch button means text mode is showing, so the text goes out as result
		// type 0. Otherwise the recording is uploaded first and its URL is sent as type 1.
		if(mSwitchToAudioBtn.getVisibility() ==View.VISIBLE){
			answerQuestion(questionId, 0, content, replayUid);
		}
		else{
            // In audio mode, send is enabled after a kept recording, which is when mAudioFile is
            // set.
            AppService.getInstance().uploadAttachAsync(mAudioFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                @Override
                public void onError(ErrorInfo error) {
                    Toast.makeText(NewAskAnswerEditActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(ApiDataResult<UploadAttachResult> result) {
                    // An upload counts only if it returns a non-empty URL. Anything else shows the
                    // same failure toast and keeps the recording so it can be sent again.
                    if (result.data != null && !TextUtils.isEmpty(result.data.url)) {
                        // The local file stays until the answer is accepted (the closed screen
                        // deletes it), so a failed upload or answer can be sent again.
                        answerQuestion(questionId, 1, result.data.url, replayUid);
                    } else {
                        Toast.makeText(NewAskAnswerEditActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
		}
	}


    private void answerQuestion(final long questionId, final int resultType, final String result, final long replayUid) {
        // On resultCode 0 the screen finishes with RESULT_OK, after the task-award dialog if the
        // server sent one. Other codes show the server message and keep the draft.
        AppService.getInstance().answerQuestionAsync(questionId, resultType, result, replayUid,new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
            @Override
            public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                if (result != null && result.resultCode == 0) {
                    // Both dialog buttons end the same way, so the award is shown but never
                    // changes the result.
                    if (result.data != null && result.data.userTaskAward != null) {
                        NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(NewAskAnswerEditActivity.this, result.data.userTaskAward);
                        noviceTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                            @Override
                            public void cancel() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void confirm() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                        noviceTaskDialog.show();
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                } else {
                    // A null result falls back to the network-error text.
                    String msg = result != null ? result.resultMsg : getString(R.string.activity_ask_comments_reply_network_error);
                    Toast.makeText(NewAskAnswerEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                Toast.makeText(NewAskAnswerEditActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //判断提交完成后是否需要刷新
    public static boolean checkNeedFlushResult(int requestCode, int resultCode) {
        // True only for this screen's request code together with RESULT_OK, which is set only
        // after an accepted answer.
        return requestCode == REQUEST_CODE && resultCode == RESULT_OK;
    }
    /**
     * Shared by start and checkNeedFlushResult, so callers must not use 1 for another request they
     * also check here.
     */
    private final static int REQUEST_CODE = 1;

    //强制打开键盘
    private void showSIM(){
	   	// Delayed so the request comes after the field is laid out. The same call also runs when
	   	// switching back to text mode.
	   	ansedit_edit.postDelayed(new Runnable() {
	   		@Override
	   		public void run() {
			   	InputMethodManager inputManager = (InputMethodManager)ansedit_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			   	inputManager.showSoftInput(ansedit_edit, 0);
	   		}
	   	}, 500);
    }

	// 强制隐藏键盘
	private void hideSIM() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ansedit_edit.getWindowToken(), 0);
	}

    private void startRecord(){
		//判断录音权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					0);
			resetRecord();
		}
		else {
			// State and buttons switch to recording before the file exists, so each failure path
			// below calls resetRecord to undo them. Switching to text is blocked while recording.
			mRecordState = RECORD_STATE_RECORDING;
			mRecordBtn.setText(getString(R.string.ask_end_record));
			mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.gray3));
			mSwitchToTextBtn.setEnabled(false);
			mSwitchToTextBtn.setClickable(false);
			//创建录音文件
			mAudioFile = LocalStorageHelper.createChatAudioFile(AppService.getInstance().getCurrentUser().uid);
			if (mAudioFile == null) {
				Toast.makeText(NewAskAnswerEditActivity.this, "error", Toast.LENGTH_SHORT).show();
				resetRecord();
			} else {
				//开始正式录音，最大时间通过RECORD_MAX_DURATION定义
				mAmrRecorder.startRecord(mAudioFile.getPath(), RECORD_MAX_DURATION);
				// onComplete covers both a manual stop and the recorder ending on its own;
				// stopRecord(true) there avoids stopping the recorder a second time.
				mAmrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {
					@Override
					public void onStart() {
						showRecordingPopup();
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}

					@Override
					public void onVolumeChanged(double volume) {
						// Maps the volume to one of 7 meter images in steps of 0.2. For example,
						// 18.5 is at least 18.4 but below 18.6, giving level 4; anything under
						// 18.0 stays at 1.
						int level = 1;
						if(volume >=19.0f)
							level = 7;
						else if(volume >=18.8f)
							level = 6;
						else if(volume >=18.6f)
							level = 5;
						else if(volume >=18.4f)
							level = 4;
						else if(volume >=18.2f)
							level = 3;
						else if(volume >=18.0f)
							level = 2;

						updateVoiceLevel(level);
					}

					@Override
					public void onDurationChanged(int duration) {
						updateVoiceDuration(duration);
					}

					@Override
					public void onComplete(int duration) {
						// Clears the flag set in onStart. On the short path the record button
						// stays disabled for 1 s, until mHandler re-enables it and hides the
						// popup.
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						//录音时间太短，生成未录制状态，删除录音文件
						if(duration<=2){
							showTooShortPopup();
							mRecordState = RECORD_STATE_UNRECORD;
							deleteAudioFile();
							mRecordBtn.setText(getString(R.string.ask_start_record));
							mRecordBtn.setTextColor(getResources().getColor(R.color.srs_text));
							mRecordBtn.setBackgroundResource(R.drawable.answer_record_btn);
							mHandler.sendEmptyMessageDelayed(0, 1000);
                            changeTitleRight(false);
						}
						//录音正常，生成已录制状态
						else{
							// Must be stored before showAudioPreviewLayout, which labels and sizes
							// the bubble from it.
							mAudioDuration = duration;
							mVoice_layout.setVisibility(View.GONE);
							mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.srs_text));
							mTitle.setLeftButtonAsFinish(NewAskAnswerEditActivity.this);
							mTitle.setLeftButtonText(getString(R.string.send_back_left));
							// The recorder has already finished, so only the UI moves to RECORDED;
							// after a manual stop this repeats what stopRecord(false) already set.
							stopRecord(true);
                            //显示音频预览
							showAudioPreviewLayout();
							changeTitleRight(true);
						}
					}

					@Override
					public void onError(String errorText) {
						// On a recorder error the partial file is removed and the screen goes back
						// to the unrecorded state with back and text switching usable again.
						mVoice_layout.setVisibility(View.GONE);
						deleteAudioFile();
						resetRecord();
					}
				});
			}
		}
    }

	/**
	 * Marks the clip as kept and disables the record button until it is deleted. With isAuto false
	 * it also stops the recorder, which then reports onComplete to decide whether the clip is long
	 * enough.
	 */
	private void stopRecord(boolean isAuto) {
		mRecordState = RECORD_STATE_RECORDED;
		mRecordBtn.setText(getString(R.string.ask_recorded));
		mRecordBtn.setTextColor(getResources().getColor(R.color.white1));
		mRecordBtn.setBackgroundResource(R.drawable.answer_record_unable_btn);
		mRecordBtn.setEnabled(false);
		mRecordBtn.setClickable(false);
		mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.srs_text));
		mSwitchToTextBtn.setEnabled(true);
		mSwitchToTextBtn.setClickable(true);
		//是否手动停止
		if(!isAuto)
			mAmrRecorder.stopRecord();
	}

	// 录音未能开始时，回到未录制状态，返回和切换文字可用
	private void resetRecord() {
		// Called when permission is missing, when no file can be created, or when the recorder
		// reports an error.
		mRecordState = RECORD_STATE_UNRECORD;
		mRecordBtn.setText(getString(R.string.ask_start_record));
		mSwitchToTextBtn.setTextColor(getResources().getColor(R.color.srs_text));
		mSwitchToTextBtn.setEnabled(true);
		mSwitchToTextBtn.setClickable(true);
		mTitle.changeLeftButtonTextColor(getResources().getColor(R.color.srs_text));
		mTitle.setLeftButtonAsFinish(NewAskAnswerEditActivity.this);
		mTitle.setLeftButtonText(getString(R.string.send_back_left));
	}

	/**
	 * Any message re-enables the record button and hides the popup. It is posted with a 1 s delay
	 * after a too-short clip so the warning stays visible.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//改变录制按钮状态
			mRecordBtn.setEnabled(true);
			mRecordBtn.setClickable(true);
			mVoice_layout.setVisibility(View.GONE);
		}
	};

	private void showRecordingPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.VISIBLE);
		mLabel.setVisibility(View.VISIBLE);
		mIcon.setImageResource(R.drawable.recorder);
		// The countdown starts at 10 minutes, matching 600 / 60 from RECORD_MAX_DURATION.
		mLabel.setText(getString(R.string.ask_recording_duration_min, 10));
		mLabel.setBackgroundDrawable(null);
	}

	private void updateVoiceLevel(int level) {
		// Looks up drawables named v1 to v7 by name, so one must exist for every level
		// onVolumeChanged can produce; a missing name gives id 0.
		int resId = getResources().getIdentifier("v" + level, "drawable", getPackageName());
		mVoice.setImageResource(resId);
	}
	private void updateVoiceDuration(int duration) {
		// Shows whole minutes while 60 s or more remain, and seconds after that. At duration 125,
		// 475 s remain and 7 minutes is shown; at 570, 30 seconds is shown.
		int leftSeconds = RECORD_MAX_DURATION - duration;
		if (leftSeconds >= 60) {
			mLabel.setText(getString(R.string.ask_recording_duration_min, leftSeconds / 60));
		} else {
			mLabel.setText(getString(R.string.ask_recording_duration_sec, leftSeconds % 60));
		}
	}

	private void showTooShortPopup() {
		mVoice_layout.setVisibility(View.VISIBLE);
		mIcon.setVisibility(View.VISIBLE);
		mVoice.setVisibility(View.GONE);
		mLabel.setVisibility(View.VISIBLE);
		mIcon.setImageResource(R.drawable.voice_to_short);
		mLabel.setText(R.string.chat_voice_too_short);
		mLabel.setBackgroundDrawable(null);
	}

	private void deleteAudioFile() {
		try {
			// A failed delete is ignored, but the field and duration are cleared regardless, so
			// playback and upload see no recording.
			if (mAudioFile != null && mAudioFile.exists()) {
				mAudioFile.delete();
			}
		} catch (Exception e) {
		}
		mAudioFile = null;
		mAudioDuration = 0;
	}

    private void showAudioPreviewLayout(){
        mAudioPreviewLayout.setVisibility(View.VISIBLE);
		//设置播放状态下的时间
		String t = "";
		// Uses ' for minutes and " for seconds and leaves out zero parts: 75 s shows 1'15" and 60
		// s shows 1'.
		long min = mAudioDuration / 60;
		long sec = mAudioDuration % 60;
		if (min != 0)
			t += min + "'";
		if (sec != 0)
			t += sec + "\"";
		mAudioDurationTv.setText(t);
//        设置播放条长度
		ViewGroup.LayoutParams params = mAudioView.getLayoutParams();
		// Bubble width in pixels is 150 up to 30 s, then grows by UnitUtil.px2dip(3) per extra
		// second. It is capped at 700, or at 470 on screens narrower than 800 px.
		int max_width=700;//默认的最大长度
		if(ScreenUtil.getScreenWidth(this)<800){//较低分辨率的最大长度
			max_width=470;
		}
		int view_width=max_width;
		if(mAudioDuration<=30){//不足30秒时
			view_width=150;
		}
		else if(mAudioDuration>30){//超过半分钟时
			view_width=150+(mAudioDuration-30)*UnitUtil.px2dip(3);
			if(view_width>max_width)
				view_width=max_width;
		}
		params.width=view_width;
		mAudioView.setLayoutParams(params);

    }

    //初始化播放时需要的广播
	private void startReceiver(){
		// The action string must match the one in stopPlayer, which is how a playing preview is
		// told to stop.
		playReceiver = new MediaPlayerUtil.PlayReceiver();
		IntentFilter playFilter = new IntentFilter();
		playFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playFilter);
	}

	//结束播放时，需要通过广播来停止MediaPlayer
	private void stopPlayer(){
		Intent i = new Intent();
		i.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
	}

	/**
	 * Handles taps on the preview bubble and, as the player listener, receives progress, error and
	 * finish callbacks; isPlaying tracks whether this listener started playback.
	 */
	public class OnVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener{

		private boolean isPlaying = false;

		private MediaPlayerUtil mPlayer;
		public OnVoiceClickListener() {
			// Uses the shared player from MediaPlayerUtil.getInstance.
			mPlayer = MediaPlayerUtil.getInstance();
		}
		private void play(){
				isPlaying = true;
				// Passes the stored duration with the path, and keeps the screen on until
				// onFinished.
				mPlayer.play(mAudioFile.getPath(), this, mAudioDuration);
				startAnim();
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		@Override
		public void onClick(View view){
			// Fast repeated taps are dropped; otherwise a tap toggles between stopping and
			// starting playback.
			if(!DeviceHelper.isFastDoubleClick())
			if(isPlaying){
				isPlaying = false;
				mPlayer.stop();
				stopAnim();
			}
			else {
				// Nothing plays unless a recording is kept.
				if (mAudioFile != null && mAudioDuration != 0) {
					play();
				}
			}
		}

		@Override
		public void change(long location){
			// Shows the current position in the same style as the preview label, for example 75 as
			// 1'15".
			mAudioDurationTv.setText(genDurationString(location));
		}

		@Override
		public void error(){
			Toast.makeText(NewAskAnswerEditActivity.this, "playError", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinished(MediaPlayer mp){
			isPlaying = false;
			// Restores the full length once playback ends.
			mAudioDurationTv.setText(genDurationString(mAudioDuration));
			stopAnim();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		private String genDurationString(long duration){
			long min = duration / 60;
			long sec = duration % 60;
			String t = "";
			if (min != 0)
				t += min + "'";
			// Unlike showAudioPreviewLayout, seconds are shown when minutes are zero, so position
			// 0 reads 0" instead of an empty label.
			if (sec != 0 || min == 0)
				t += sec + "\"";
			return t;
		}

		private void startAnim(){
			// The animation must be set as the background before it can be cast and started;
			// stopAnim swaps back to a still icon.
			mAudioIconView.setBackgroundResource(R.drawable.play_expert_anim);
			AnimationDrawable anim = (AnimationDrawable)mAudioIconView.getBackground();
			anim.start();
		}

		private void stopAnim(){
			mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
		}
	}

	@Override
	public void onBackPressed(){
		// Back is ignored only during RECORDING; otherwise the default finish applies with no
		// result set.
		if(mRecordState != RECORD_STATE_RECORDING) {
			super.onBackPressed();
		}
	}


}
