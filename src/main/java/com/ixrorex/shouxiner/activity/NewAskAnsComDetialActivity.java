/*
 * Shows one reply to a question or vote, with its title, author, time, text or voice clip, support
 * button, supporter avatars and a reply box. The data comes from one of two places. Either the
 * `start` helpers pass a serialized `AskNewMessage`, or a `command_argument` extra carries only an
 * id, and the answer details are then fetched through `AppService`. Views are filled only once the
 * message data is present, and supporting an answer updates the count locally and notifies a
 * static listener. A broadcast carrying an answer id applies the same update in any open instance,
 * and the receivers registered in `onCreate` are released in `onDestroy`.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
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
import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncCallback.ErrorInfo;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.AskNewMessage;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.model.Question.AudioInfo;
import com.ixrorex.shouxiner.model.QuestionAnswer;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil.IPlayerListener;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问题回复详细界面
 **/
public class NewAskAnsComDetialActivity extends ActivityBase {

    /**
     * Action string shared by the receiver registered in `initBroadcast` and the intent sent by
     * `flushAgree`; the two must match for remote updates to arrive.
     */
    private static final String FLUSH_ACTIONG_STRING = "f";
    /**
     * Extra key holding the supported answer id inside the refresh broadcast; `FlushBrocast` reads
     * it with a default of 0.
     */
    private static final String ID_KEY = "i";
    /**
     * Extra key for the serialized `AskNewMessage` that the `start` helpers put in the intent.
     */
    private static final String KEY = "p";
    /**
     * Extra key for whether the viewer may support this answer; `getIntentInfo` reads it with a
     * default of true.
     */
    private static final String SUPPORT = "s";
    /**
     * When true, `checkIsQuestionSupport` returns true whatever the message type, so the count
     * moves from the button text to the supporter panel.
     */
    private static final String SELF = "ss";//我关注的问题等的回复 也是显示团

    /**
     * Cap on avatars inflated by `setSupportImgs`, and the threshold above which `setSupportText`
     * shows the extra indicator.
     */
    private static final int MAX_SHOW_SUPPOR_IMG_NUMBER = 5;
    /**
     * Created in `startReceiver` and unregistered from the local broadcast manager in `onDestroy`.
     */
    private MediaPlayerUtil.PlayReceiver playReceiver;

    private TitleView mTitle;

    private RelativeLayout asncom_topbody;                    //上部 content
    private TextView asncom_title;                            //标题
    private View asncom_line;                                //中间线
    private ImageView asncom_img;                            //用户头像
    private TextView asncom_uname;                            //用户名
    private TextView asncom_sign;                            //用户签名
    private TextView asncom_time;                            //发布时间
    private TextView asncom_count;                            //赞数量
    private TextView asncom_normal_content;                    //普通用户回答
    private TextView asncom_expert_content;                    //专家用户回答
    private ImageView asncom_voice;                          //用户语音回答
    private ImageView asncom_voice_icon;
    private TextView asncom_voice_time;                         //用户语音回答时间
    private TextView asncom_loading;
    private RelativeLayout asncom_voice_layout;

    private RelativeLayout ascom_support_body;
    private TextView support_text;
    private TextView support_point;
    private LinearLayout support_img_body;

    private RelativeLayout asncom_bottom;

    private EditText asncom_edittext;

    private TextView anscom_title_text;
    private TextView anscom_title_arrow;

    /**
     * When false, tapping the support button only shows the cannot-agree-with-self toast and sends
     * no request.
     */
    private boolean canSupport;

    /**
     * Static, so all instances share it; each `start` call overwrites it, and the most recent
     * screen's listener is the one `flushSupported` calls.
     */
    private static SupportScuessBacker supportScuessBacker = null;

    /**
     * Registered with the activity context in `initBroadcast`, so it receives the global broadcast
     * sent by `flushAgree`.
     */
    private FlushBrocast flushBrocast = new FlushBrocast();
    private boolean showSupportsView = false;               //关注帖子的评论要显示支持图片

    /**
     * Model that drives every view. It is taken from the intent, or built from the command id and
     * then filled in by `setInfo2View(QuestionAnswer)` after loading.
     */
    private AskNewMessage askNewMessage;
    /**
     * Author of the reply. It is null in the command path until details load, and most rendering
     * steps skip author fields while it is null.
     */
    private Question.AskAuthor userBase;
    /**
     * Reply id. `checkNeedLoadInfo` does nothing unless it is above zero, and `loadingInfo`
     * requests details by it.
     */
    private long qSub_Id;                                        //回答id
    private boolean fromCommandArgument = false;

    /**
     * Callback the caller can pass to learn that a support succeeded, whether from this screen's
     * request or from a matching broadcast.
     */
    public interface SupportScuessBacker {
        public void supportOn();
    }

    /**
     * Stores the listener statically before launching, because a `HashMap` of intent extras cannot
     * carry it. The `SELF` extra is left out, so it reads as false.
     */
    public static void start(Context context, AskNewMessage bean, boolean canSupport, SupportScuessBacker listener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY, bean);
        map.put(SUPPORT, canSupport);
        supportScuessBacker = listener;

        IntentUtil.newIntent(context, NewAskAnsComDetialActivity.class, map);
    }

    /**
     * Launch for the viewer's own followed items. Support is disabled, the supporter panel is
     * forced on through `SELF`, and any earlier listener is cleared.
     */
    public static void start(Context context, AskNewMessage bean) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY, bean);
        map.put(SUPPORT, false);
        map.put(SELF, true);
        supportScuessBacker = null;

        IntentUtil.newIntent(context, NewAskAnsComDetialActivity.class, map);
    }

    /**
     * The order matters. Intent data must be read before `checkNeedLoadInfo` uses it, and both
     * `initTitle` and `initView` must bind views before any rendering writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentInfo();
        setContentView(R.layout.activity_ask_anscom_detial_layout);
        initTitle();
        initView();
        checkNeedLoadInfo();
        initBroadcast();
        startReceiver();
    }

    /**
     * Stops any voice playback whenever the screen is no longer visible, by broadcasting to the
     * player receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }

    /**
     * A command argument wins over the normal extras. Its `id` (default 0) becomes the reply id
     * and the message is treated as a question, so it will be loaded from the network. An id of 0
     * means nothing loads and the loading text stays up.
     */
    private void getIntentInfo() {
        CommandArgument commandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (commandArgument != null) {
            fromCommandArgument = true;
            qSub_Id = commandArgument.getArg("id", 0).longValue();
            askNewMessage = new AskNewMessage();
            askNewMessage.subId = qSub_Id;
            askNewMessage.type = AskNewMessage.ASK_TYPE_QUESTION;
            canSupport = true;
            userBase = null;
            // No caller waits on a vote cast from a command address.
            supportScuessBacker = null;
        } else {
            // Normal path: the serialized message is required here, since its author and subId are
            // read without a null check.
            fromCommandArgument = false;
            canSupport = getIntent().getBooleanExtra(SUPPORT, true);
            showSupportsView = getIntent().getBooleanExtra(SELF, false);
            askNewMessage = (AskNewMessage) getIntent().getSerializableExtra(KEY);
            userBase = askNewMessage.replyUser;
            qSub_Id = askNewMessage.subId;
        }
    }

    /**
     * Only question replies are fetched. Other types render at once from the intent data and hide
     * the loading text. `bottomEditSet` is not reached on that path, so the reply bar keeps its
     * layout default.
     */
    private void checkNeedLoadInfo() {
        if (qSub_Id > 0) {
            if (askNewMessage.type == AskNewMessage.ASK_TYPE_QUESTION) { // only question need load info
                loadingInfo();
            } else {
                setInfo2View();
                setClick();
                asncom_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates a custom center title with a text and an arrow toggle. The loading text is shown
     * until one of the rendering paths hides it.
     */
    private void initTitle() {
        mTitle = (TitleView) findViewById(R.id.mTitleBar);

        // Inflated with a null parent because `TitleView` takes the view as a custom center
        // button.
        final View title = getLayoutInflater().inflate(R.layout.activity_ask_anscom_detial_title_layout, null);
        anscom_title_text = (TextView) title.findViewById(R.id.anscom_title_text);
        anscom_title_text.setTextColor(getResources().getColor(R.color.srs_text));
        anscom_title_arrow = (TextView) title.findViewById(R.id.anscom_title_arrow);
        anscom_title_arrow.setTextColor(getResources().getColor(R.color.srs_text));
        asncom_loading = (TextView) findViewById(R.id.asncom_loading);

        mTitle.setCenterButtonAsCustomView(title);
        mTitle.setLeftButtonAsFinish(NewAskAnsComDetialActivity.this);

        asncom_loading.setVisibility(View.VISIBLE);
    }

    private void initView() {
        asncom_topbody = (RelativeLayout) findViewById(R.id.asncom_topbody);
        asncom_title = (TextView) findViewById(R.id.asncom_title);
        asncom_line = findViewById(R.id.asncom_line);
        asncom_img = (ImageView) findViewById(R.id.asncom_img);
        asncom_uname = (TextView) findViewById(R.id.asncom_uname);
        asncom_sign = (TextView) findViewById(R.id.asncom_sign);
        asncom_time = (TextView) findViewById(R.id.asncom_time);
        asncom_count = (TextView) findViewById(R.id.asncom_count);
        asncom_normal_content = (TextView) findViewById(R.id.asncom_normal_content);
        asncom_expert_content = (TextView) findViewById(R.id.asncom_expert_content);
        asncom_voice_layout = (RelativeLayout) findViewById(R.id.voice_answer_layout);
        asncom_voice = (ImageView) findViewById(R.id.voice_answer);
        asncom_voice_icon = (ImageView) findViewById(R.id.voice_answer_icon);
        asncom_voice_time = (TextView) findViewById(R.id.voice_answer_time);

        ascom_support_body = (RelativeLayout) findViewById(R.id.ascom_support_body);
        support_text = (TextView) findViewById(R.id.support_text);
        support_point = (TextView) findViewById(R.id.support_point);
        support_img_body = (LinearLayout) findViewById(R.id.support_img_body);

        asncom_bottom = (RelativeLayout) findViewById(R.id.asncom_bottom);
        asncom_edittext = (EditText) findViewById(R.id.asncom_edittext);
    }

    /**
     * Called after rendering. Tapping the title text or the arrow collapses or expands the top
     * body, and tapping the question title opens the parent question or vote.
     */
    private void setClick() {
        anscom_title_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topBodyControl();
            }
        });
        anscom_title_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topBodyControl();
            }
        });
        asncom_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toDetial();
            }
        });
    }

    /**
     * Flips between GONE and VISIBLE and keeps the arrow text in step; any other visibility state
     * is left unchanged.
     */
    private void topBodyControl() {
        if (asncom_topbody.getVisibility() == View.GONE) {
            anscom_title_arrow.setText(getString(R.string.text_arrow_up));
            asncom_topbody.setVisibility(View.VISIBLE);

        } else if (asncom_topbody.getVisibility() == View.VISIBLE) {
            anscom_title_arrow.setText(getString(R.string.text_arrow_down));
            asncom_topbody.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views from `askNewMessage` and `userBase`, skipping author fields that are null.
     * Vote replies hide the count button and pin the time to the right edge.
     */
    private void setInfo2View() {
        if (askNewMessage != null && askNewMessage.title != null) {
            anscom_title_text.setText(askNewMessage.title);
            asncom_title.setText(askNewMessage.title);
        }

        if (userBase != null && userBase.icon != null) {
            ImageManager.displayImage(userBase.icon, asncom_img, R.drawable.default_avatar, R.drawable.default_avatar);
            asncom_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    start2User(userBase.uid);
                }
            });
        }
        if (userBase != null && userBase.userName != null) {
            asncom_uname.setText(userBase.userName);
        }

        if (userBase != null && userBase.sign != null) {
            asncom_sign.setText(userBase.sign);
        }
        if (askNewMessage != null) {
            asncom_time.setText(Convert.getDiffTime(askNewMessage.time));
        }
        if (askNewMessage.type == AskNewMessage.ASK_TYPE_VOTE) {
            asncom_count.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) asncom_time.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            asncom_time.setLayoutParams(params);
        }

        // The button shows a label, plus the count on a second line unless the supporter panel
        // shows it; for example, an `agreeCount` of 3 gives the label, a newline, and 3. A count
        // of 0 shows only the label.
        String temp = getString(R.string.newms_support_only);

        if (askNewMessage.agreeCount != 0 && !checkIsQuestionSupport()) {
            temp += "\n" + askNewMessage.agreeCount;
        }
        // The tag on the count button is the in-flight flag for a support request; it starts false
        // so taps are accepted.
        asncom_count.setTag(false);
        asncom_count.setText(temp);


        // Voice takes priority over text. With audio, both text views are hidden; otherwise the
        // text goes to the normal or expert view by author identity.
        if (askNewMessage != null && userBase != null) {
            if (askNewMessage.audio != null) {
                asncom_expert_content.setVisibility(View.GONE);
                asncom_normal_content.setVisibility(View.GONE);
                asncom_voice_layout.setVisibility(View.VISIBLE);

                // Duration in seconds becomes minutes and seconds: 75 gives 1'15", 60 gives 1',
                // and 0 gives 0".
                long min = askNewMessage.audio.duration / 60;
                long sec = askNewMessage.audio.duration % 60;

                String time = "";

                if (min != 0) {
                    time += min + "'";
                }

                if (sec != 0 || min == 0) {
                    time += sec + "\"";
                }

                asncom_voice_time.setText(time);

                ViewGroup.LayoutParams params = asncom_voice.getLayoutParams();
                // Bubble width grows with length. Clips of 30 s or less get 150. Longer clips get
                // 150 plus (duration − 30) × `UnitUtil.px2dip(3f)`, capped at 500, or at 370 on
                // screens under 800 wide; for example, 40 s gives 150 plus ten times that factor.
                int maxWidth = 500;

                if (ScreenUtil.getScreenWidth(this) < 800) {
                    maxWidth = 370;
                }

                int view_width = maxWidth;

                if (askNewMessage.audio.duration <= 30) {
                    view_width = 150;
                } else if (askNewMessage.audio.duration > 30) {
                    view_width = (int) (150 + (askNewMessage.audio.duration - 30) * UnitUtil.px2dip(3f));

                    if (view_width > maxWidth) {
                        view_width = maxWidth;
                    }
                }

                params.width = view_width;
                asncom_voice.setLayoutParams(params);

                if (userBase.asksIdentity == Question.AskAuthor.ASK_AUTHOR_NORMAL) {
                    asncom_voice.setBackgroundResource(R.drawable.normal_voice_answer_bg);
                    asncom_voice_icon.setBackgroundResource(R.drawable.normal_voice_answer_icon_3);
                } else if (userBase.asksIdentity == Question.AskAuthor.ASK_AUTHOR_EXPERT) {
                    asncom_voice.setBackgroundResource(R.drawable.expert_voice_answer_bg);
                    asncom_voice_icon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
                }

                // Each render attaches a new listener holding this clip and author type, so
                // playback state lives in that listener.
                asncom_voice.setOnClickListener(new OnVoiceClickListener(askNewMessage.audio, userBase.asksIdentity));
            } else if (askNewMessage.content != null) {
                asncom_voice_layout.setVisibility(View.GONE);
                if (userBase.asksIdentity == Question.AskAuthor.ASK_AUTHOR_NORMAL) {
                    asncom_normal_content.setVisibility(View.VISIBLE);
                    asncom_expert_content.setVisibility(View.GONE);
                    asncom_normal_content.setText(askNewMessage.content);
                } else if (userBase.asksIdentity == Question.AskAuthor.ASK_AUTHOR_EXPERT) {
                    asncom_normal_content.setVisibility(View.GONE);
                    asncom_expert_content.setVisibility(View.VISIBLE);
                    asncom_expert_content.setText(askNewMessage.content);
                }
            }
        }

        // The background reflects the current support state, and the handler decides what a tap
        // does from that state and `canSupport`.
        asncom_count.setBackgroundResource(askNewMessage.hasSupport ? R.drawable.vote_btn_done : R.drawable.vote_btn);
        asncom_count.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isSupporting = false;
                if (asncom_count.getTag() != null) {
                    isSupporting = (boolean) asncom_count.getTag();
                }
                // While a request is in flight, taps do nothing. Already supported shows a toast.
                // Otherwise the request is sent only if the viewer may support.
                if (!isSupporting) {
                    if (askNewMessage.hasSupport == true) {
                        Toast.makeText(getApplicationContext(), getString(R.string.activity_ask_question_cant_agree_again), Toast.LENGTH_SHORT).show();
                    } else {
                        if (canSupport) {
                            support2Web();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.activity_ask_question_cant_agree_self), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

        // The reply hint is formatted with the author's name, so the string resource must hold a
        // format specifier.
        if (userBase != null) {
            String hitString = getString(R.string.newmsg_edit_hint);
            asncom_edittext.setHint(String.format(hitString, userBase.userName));
        }
    }

    /**
     * Marks the button busy before the request and clears the mark on both success and error, so a
     * failed call does not lock the button. A result code of 0 counts as success.
     */
    private void support2Web() {
        asncom_count.setTag(true);
        AppService.getInstance().followQuestionAnswerAsync(askNewMessage.subId, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                asncom_count.setTag(false);
                if (result.resultCode != 0) {
                    Toast.makeText(getApplicationContext(), result.resultMsg, Toast.LENGTH_SHORT).show();
                } else {
                    supportFlush();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                asncom_count.setTag(false);
                Toast.makeText(getApplicationContext(), getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies a successful support locally. It marks the button done and adds one to the count. It
     * then notifies the static listener and puts the current user at the front of the supporter
     * avatars.
     */
    private void supportFlush() {
        asncom_count.setBackgroundResource(R.drawable.vote_btn_done);
        String temp = getString(R.string.newms_support_only);
        askNewMessage.agreeCount = askNewMessage.agreeCount + 1;
        if (!checkIsQuestionSupport()) {
            temp += "\n" + askNewMessage.agreeCount;
        }
        asncom_count.setText(temp);
        askNewMessage.hasSupport = true;

        asncom_count.setTag(false);
        flushSupported();
        flushSupport(getLoginUser(), askNewMessage.agreeCount);
    }

    /**
     * Opens the parent by `askNewMessage.id`, which in the loaded path is the question id rather
     * than the reply id; types other than vote and question do nothing.
     */
    private void toDetial() {
        if (askNewMessage.type == AskNewMessage.ASK_TYPE_VOTE) {
            toVote(this, askNewMessage.id);
        } else if (askNewMessage.type == AskNewMessage.ASK_TYPE_QUESTION) {
            toQuestion(this, askNewMessage.id);
        }
    }

    /**
     * Launches the vote detail screen; the extra name must match what that screen reads.
     */
    public static void toVote(Context context, long voteId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("EXTRA_DATA_VOTEID", voteId);
        IntentUtil.newIntent(context, VoteDetailsActivity.class, map);
    }

    /**
     * Launches the question detail screen with the question id under its expected extra name.
     */
    public static void toQuestion(Context context, long questionId) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("EXTRA_DATA_QUESTIONID", questionId);
        IntentUtil.newIntent(context, AskQuestionDetailsActivity.class, map);
    }

    /**
     * Opens the given user's home page; it is used by the avatar tap.
     */
    public void start2User(long uid) {
        Intent intent = new Intent();
        intent.setClass(NewAskAnsComDetialActivity.this, MyHomePageActivity.class);
        intent.putExtra("EXTRA_DATA_UID", uid);
        startActivity(intent);
    }

    /**
     * Notifies whichever listener the latest `start` call stored, if any.
     */
    private void flushSupported() {
        if (supportScuessBacker != null) {
            supportScuessBacker.supportOn();
        }
    }

    /**
     * Fetches reply details. A network error still renders from the data already held. A nonzero
     * result code shows the server message and leaves the loading text visible. Success with null
     * data renders nothing.
     */
    public void loadingInfo() {
        AppService.getInstance().getQuestionAnswerDetails(qSub_Id, new IAsyncCallback<ApiDataResult<QuestionAnswer>>() {

            @Override
            public void onError(ErrorInfo error) {
                setInfo2View(null);
            }

            @Override
            public void onComplete(ApiDataResult<QuestionAnswer> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(NewAskAnsComDetialActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
                if (result.resultCode == 0 && result.data != null) {
                    setInfo2View(result.data);
                }
            }
        });
    }

    /**
     * Copies the loaded reply into `askNewMessage` and `userBase`, takes the parent question's id
     * and title, and sets up the supporter panel. It then renders, wires clicks, hides the loading
     * text and configures the reply bar. Given null, only the rendering steps run.
     */
    private void setInfo2View(QuestionAnswer questionAnswer) {
        if (questionAnswer != null) {
            askNewMessage.audio = questionAnswer.audio;
            askNewMessage.content = questionAnswer.content;
            askNewMessage.hasSupport = questionAnswer.isAgree;
            askNewMessage.agreeCount = questionAnswer.agreeCount;
            askNewMessage.replyUser = questionAnswer.sender;
            askNewMessage.subId = questionAnswer.id;
            askNewMessage.time = questionAnswer.time;
            askNewMessage.id = questionAnswer.questionInfo.id;
            askNewMessage.title = questionAnswer.questionInfo.title;
            userBase = questionAnswer.sender;
            setSupport(questionAnswer.agreeUsers, askNewMessage.agreeCount);
        }

        setInfo2View();
        setClick();
        asncom_loading.setVisibility(View.GONE);
        bottomEditSet();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here, matching the registerReceiver and startReceiver in onCreate.
        destoryBroadcast();
        // Releases the voice player receiver from the local broadcast manager, where
        // `startReceiver` registered it.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
        super.onDestroy();
    }

    /**
     * Uses the activity context's global `registerReceiver`, not the local manager, to match
     * `sendBroadcast` in `flushAgree`.
     */
    public void initBroadcast() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FLUSH_ACTIONG_STRING);
        registerReceiver(flushBrocast, intentFilter);
    }

    public void destoryBroadcast() {
        unregisterReceiver(flushBrocast);
    }

    /**
     * Lets other screens report that reply `id` was supported; every open instance showing that
     * subId then updates its count and panel.
     */
    public static void flushAgree(Activity mActivity, long id) {
        Intent intent = new Intent(FLUSH_ACTIONG_STRING);
        intent.putExtra(ID_KEY, id);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Forwards the broadcast id (0 if absent) to `flushById`, which ignores ids that do not match
     * the shown reply.
     */
    class FlushBrocast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            flushById(intent.getLongExtra(ID_KEY, 0));
        }
    }

    /**
     * Same local update as `supportFlush`, applied only when the broadcast id equals the shown
     * reply's subId. Each matching broadcast adds one to the count.
     */
    private void flushById(long id) {
        if (asncom_count != null && askNewMessage != null && askNewMessage.subId == id) {
            asncom_count.setBackgroundResource(R.drawable.vote_btn_done);
            String temp = getString(R.string.newms_support_only);
            askNewMessage.agreeCount = askNewMessage.agreeCount + 1;
            if (!checkIsQuestionSupport()) {
                temp += "\n" + askNewMessage.agreeCount;
            }
            asncom_count.setText(temp);
            askNewMessage.hasSupport = true;

            asncom_count.setTag(false);
            flushSupported();
            flushSupport(getLoginUser(), askNewMessage.agreeCount);
        }
    }

    /**
     * Copies the logged-in user's identity and avatar fields into a `User`, so it can be added to
     * the supporter list shown here.
     */
    private User getLoginUser() {
        LoginUser user = AppService.getInstance().getCurrentUser();

        User bean = new User();
        bean.uid = user.uid;
        bean.jid = user.jid;
        bean.userName = user.userName;
        bean.icon = user.icon;
        bean.gender = user.gender;

        return bean;
    }

    /**
     * Runs only when the supporter panel applies. The panel is hidden when the list is null or
     * empty or the count is 0. Tapping it opens the full supporter list stored in the avatar
     * container's tag.
     */
    private void setSupport(List<User> users, int agreeCount) {
        if (checkIsQuestionSupport()) {
            if (users == null) {
                ascom_support_body.setVisibility(View.GONE);
            } else if (users.size() == 0 || agreeCount == 0) {
                ascom_support_body.setVisibility(View.GONE);
            } else {
                ascom_support_body.setVisibility(View.VISIBLE);
                setSupportImgs(users);
                setSupportText(agreeCount);
            }

            // The listener is attached even when the panel is hidden, and it does nothing until a
            // list has been stored in the tag.
            ascom_support_body.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (support_img_body.getTag() != null) {
                        SupportUsersActivity.start(NewAskAnsComDetialActivity.this, (List<User>) support_img_body.getTag());
                    }
                }
            });
        }
    }

    /**
     * True when the `SELF` launch flag is set, or when this is a question reply with the supported
     * subtype. It decides between the count on the button and the count in the panel.
     */
    private boolean checkIsQuestionSupport() {
        return showSupportsView || (askNewMessage.type == AskNewMessage.ASK_TYPE_QUESTION && askNewMessage.subType == AskNewMessage.ASK_TYPE_QUESTION_SUPPORTED);
    }

    /**
     * Puts the given user in front of the stored supporters. For example, a stored list [A, B]
     * plus user C gives [C, A, B]; with no stored list, only C is shown. It then refreshes the
     * avatars and the text and makes the panel visible.
     */
    private void flushSupport(User user, int agreeCount) {
        if (checkIsQuestionSupport()) {
            List<User> newList = new ArrayList<User>();
            newList.add(user);
            if (support_img_body.getTag() != null) {
                List<User> old = ((List<User>) support_img_body.getTag());
                newList.addAll(old);
            }

            setSupportImgs(newList);
            setSupportText(agreeCount);

            if (ascom_support_body.getVisibility() != View.VISIBLE) {
                ascom_support_body.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes earlier avatars first so repeated calls do not pile up. At most five are inflated,
     * but the full list goes into the tag so the panel tap can show everyone.
     */
    private void setSupportImgs(List<User> users) {
        final LayoutInflater inflater = getLayoutInflater();

        int lengh = users.size();
        if (lengh > MAX_SHOW_SUPPOR_IMG_NUMBER) {
            lengh = MAX_SHOW_SUPPOR_IMG_NUMBER;
        }

        support_img_body.removeAllViews();

        for (int i = 0; i < lengh; i++) {
            final View view = inflater.inflate(R.layout.support_img_layout,
                    null);
            RoundImageView imageView = (RoundImageView) view
                    .findViewById(R.id.support_img);
            ImageManager.displayImage(users.get(i).icon,
                    imageView, R.drawable.default_avatar,
                    R.drawable.default_avatar);
            support_img_body.addView(view);
        }

        support_img_body.setTag(users);
    }

    /**
     * Shows the count followed by the suffix string. The indicator appears when the count exceeds
     * five (6 shows it, 5 hides it), which signals that more supporters exist than avatars shown.
     */
    private void setSupportText(int size) {
        support_text.setText(size + getString(R.string.news_support_number));
        if (size > MAX_SHOW_SUPPOR_IMG_NUMBER) {
            support_point.setVisibility(View.VISIBLE);
        } else {
            support_point.setVisibility(View.GONE);
        }
    }

    /**
     * On each touch down, hides the soft keyboard when the helper judges the touch to be outside
     * the focused input. The event is always passed on, so normal handling continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();

            if (SoftInputMethodUtil.isHideInput(view, ev)) {
                SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The reply bar is shown only for question replies of the replied or answered subtypes whose
     * author is not the current user. Other types hide it, while the viewer's own answers keep the
     * layout's visibility.
     */
    private void bottomEditSet() {
        if (askNewMessage.type == AskNewMessage.ASK_TYPE_QUESTION && (askNewMessage.subType == AskNewMessage.ASK_TYPE_QUESTION_BE_REPLY || askNewMessage.subType == AskNewMessage.ASK_TYPE_QUESTION_SUBTYPE_ANSWERED)) {
            if (userBase != null && userBase.uid != AppService.getInstance().getCurrentUser().uid) {
                asncom_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            asncom_bottom.setVisibility(View.GONE);
        }

        // Enter-key down hides the keyboard, clears the box and sends the text as an answer to the
        // parent question, addressed to the author. Returning false lets the key event continue
        // normally.
        asncom_edittext.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    final View view = getWindow().peekDecorView();
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    Toast.makeText(getApplicationContext(), getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
                    String comment = asncom_edittext.getText().toString();
                    asncom_edittext.setText("");
                    answerQuestion(askNewMessage.id, comment, userBase.uid);
                }
                return false;
            }
        });

    }

    /**
     * Sends the answer with 0 as the second argument. A null or failed result shows the server
     * message or a network error. On success, a novice-task award in the result is shown in a
     * dialog.
     */
    private void answerQuestion(long qid, String content, long replyUid) {

        AppService.getInstance().answerQuestionAsync(qid,
                0,
                content,
                replyUid,
                new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {
                    @Override
                    public void onComplete(ApiDataResult<NoviceTaskBase> result) {
                        if (result == null || result.resultCode != 0) {
                            Toast.makeText(NewAskAnsComDetialActivity.this,
                                    result != null ? result.resultMsg : getString(R.string.activity_ask_comments_reply_network_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            //显示新手任务完成信息
                            if (result.data != null && result.data.userTaskAward != null) {
                                NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(NewAskAnsComDetialActivity.this,
                                        result.data.userTaskAward);
                                noviceTaskDialog.show();

                            }
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        Toast.makeText(NewAskAnsComDetialActivity.this, getString(R.string.activity_ask_comments_reply_network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * One listener per rendered clip. It plays through the shared `MediaPlayerUtil` instance and
     * switches the icon between a playback animation and a still frame by author type.
     */
    public class OnVoiceClickListener implements OnClickListener, IPlayerListener {
        /**
         * Set when playback starts and cleared by a tap or by `onFinished`, so the next tap either
         * stops or starts.
         */
        private boolean isPlaying = false;
        public String playingUrl = "";
        private MediaPlayerUtil mPlayer = MediaPlayerUtil.getInstance();

        private AudioInfo mAudioInfo;
        private int mAuthorType;

        public OnVoiceClickListener(AudioInfo audioInfo, int authorType) {
            mAudioInfo = audioInfo;
            mAuthorType = authorType;
        }


        /**
         * Records which file is playing, starts playback and the icon animation, and keeps the
         * screen on until `onFinished` clears the flag.
         */
        private void play() {
            isPlaying = true;
            playingUrl = mAudioInfo.filePath;
            mPlayer.play(mAudioInfo.filePath, this, mAudioInfo.duration);
            startAnim();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        /**
         * A tap while playing stops playback. Because `playingUrl` is this clip's path, it then
         * returns rather than restarting. Otherwise it plays the cached file, or downloads the AMR
         * file into a file created for the author's uid and plays it once the download completes.
         */
        @Override
        public void onClick(View view) {
            if (isPlaying) {
                isPlaying = false;
                mPlayer.stop();
                stopAnim();

                if (playingUrl.equals(mAudioInfo.filePath)) {
                    return;
                }
            }

            // 如果存在，直接播放
            if (mAudioInfo.hasLocalCache()) {
                play();
            }
            // 下载再播放
            else {
                final File file = LocalStorageHelper.createChatAudioFile(userBase.uid);
                // If no file can be created, only a toast is shown and nothing plays.
                if (file == null) {
                    Toast.makeText(NewAskAnsComDetialActivity.this, "error", Toast.LENGTH_SHORT).show();
                } else {
                    DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudioInfo.url), file, new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void result) {
                            mAudioInfo.filePath = file.getPath();
                            play();
                        }
                    });
                }
            }
        }


        /**
         * Shows the position reported by the player in the same minutes-and-seconds format.
         */
        @Override
        public void change(long location) {
            asncom_voice_time.setText(genDurationString(location));
        }

        @Override
        public void error() {
            Toast.makeText(NewAskAnsComDetialActivity.this, "playError", Toast.LENGTH_SHORT).show();
        }

        /**
         * Resets the state so the next tap plays again, restores the full duration text and the
         * still icon, and releases the keep-screen-on flag.
         */
        @Override
        public void onFinished(MediaPlayer mp) {
            isPlaying = false;
            asncom_voice_time.setText(genDurationString(mAudioInfo.duration));
            stopAnim();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * Same formatting as the initial label: 125 gives 2'5", 120 gives 2', and 0 gives 0".
         */
        private String genDurationString(long duration) {
            long min = duration / 60;
            long sec = duration % 60;

            String time = "";

            if (min != 0) {
                time += min + "'";
            }

            if (sec != 0 || min == 0) {
                time += sec + "\"";
            }
            return time;
        }

        /**
         * The cast relies on the icon's background being an `AnimationDrawable`. For author types
         * other than normal or expert, the background is not replaced before the cast.
         */
        private void startAnim() {
            if (mAuthorType == Question.AskAuthor.ASK_AUTHOR_NORMAL) {
                asncom_voice_icon.setBackgroundResource(R.drawable.play_normal_anim);
            } else if (mAuthorType == Question.AskAuthor.ASK_AUTHOR_EXPERT) {
                asncom_voice_icon.setBackgroundResource(R.drawable.play_expert_anim);
            }
            AnimationDrawable anim = (AnimationDrawable) asncom_voice_icon.getBackground();
            anim.start();
        }

        /**
         * Restores the still icon matching the author type, the same one `setInfo2View` sets
         * initially.
         */
        private void stopAnim() {
            if (mAuthorType == Question.AskAuthor.ASK_AUTHOR_NORMAL) {
                asncom_voice_icon.setBackgroundResource(R.drawable.normal_voice_answer_icon_3);
            } else if (mAuthorType == Question.AskAuthor.ASK_AUTHOR_EXPERT) {
                asncom_voice_icon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
            }
        }
    }

    /**
     * 开启内部广播接收器,销毁语音播放器。
     */
    private void startReceiver() {
        // The action string must equal the one `stopPlayer` sends, so that leaving the screen
        // reaches this receiver.
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter playFilter = new IntentFilter();
        playFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playFilter);
    }

    /**
     * Broadcasts on the local manager to the `PlayReceiver` registered in `startReceiver`; it is
     * called from `onStop`.
     */
    private void stopPlayer() {
        Intent i = new Intent();
        i.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
    }
}
