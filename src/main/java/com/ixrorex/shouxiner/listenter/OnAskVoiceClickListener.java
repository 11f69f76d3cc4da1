/*
 * Plays a question row's hot voice answer, one answer at a time across all rows, tracked through
 * the static sPlaying. Clicking the answer already playing asks MediaPlayerUtil to stop. Otherwise
 * the local copy is played; if there is none, the AMR variant is first downloaded into the
 * author's audio folder and its path is recorded on the shared AudioInfo. The player then calls
 * onFinished, which clears sPlaying and resets the row icon, or error, which shows a toast.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.io.File;

/**
 * Plays a question row's hot voice answer: downloads it once, plays it, and a tap while it plays stops it.
 * The row's icon is animated while it plays, and the list is told through IPlayListener.
 */
public class OnAskVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {
	/** The answer playing now, from whichever row. */
	private static OnAskVoiceClickListener sPlaying;

	private Activity mActivity;
	private Question.AudioInfo mAudio;
	private long mAuthorUid;
	private QuestionItemAdapter.QuestionViewHolder mHolder;
	private IPlayListener mPlayListener;
	private int mAuthorType;

	public OnAskVoiceClickListener(Activity activity, Question question, QuestionItemAdapter.QuestionViewHolder holder,
			ListView listView, int position, IPlayListener playListener, int authorType) {
		mActivity = activity;
		// This holds the question's own AudioInfo object, so a filePath set after a download is
		// seen by later clicks on the same question.
		mAudio = question.hotAnswer.audio;
		mAuthorUid = question.hotAnswer.author.uid;
		mHolder = holder;
		mPlayListener = playListener;
		mAuthorType = authorType;
	}

	@Override
	public void onClick(View v) {
		// Matching is by url rather than by listener instance, so any listener for the playing
		// answer stops it.
		if (sPlaying != null && sPlaying.mAudio.url.equals(mAudio.url)) {
			MediaPlayerUtil.getInstance().stop();
			return;
		}
		if (mAudio.hasLocalCache()) {
			play();
			return;
		}
		// The file is named by the current time, so it does not overwrite earlier downloads.
		final File file = LocalStorageHelper.createChatAudioFile(mAuthorUid);
		if (file == null) {
			error();
			return;
		}
		DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudio.url), file, new AsyncCallbackWrapper<Void>() {
			@Override
			public void onComplete(Void result) {
				mAudio.filePath = file.getPath();
				play();
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				error();
				super.onError(error);
			}
		});
	}

	private void play() {
		MediaPlayerUtil.getInstance().play(mAudio.filePath, this, mAudio.duration);
		// Set only once play has been requested, so a later click on this answer takes the stop
		// branch above.
		sPlaying = this;
		mPlayListener.onPlay();
		// The holder may show another row by now: its icon carries the url of the answer it shows.
		if (mAudio.url.equals(mHolder.mVoiceAnswerIcon.getTag())) {
			mHolder.mVoiceAnswerIcon.setBackgroundResource(mAuthorType == Question.AskAuthor.ASK_AUTHOR_EXPERT ? R.drawable.play_expert_anim
					: R.drawable.play_normal_anim);
			((AnimationDrawable) mHolder.mVoiceAnswerIcon.getBackground()).start();
		}
	}

	/**
	 * Playback position updates are not used.
	 */
	@Override
	public void change(long location) {
	}

	@Override
	public void error() {
		// Also called directly for a failed download or a folder that can't be made, not only for
		// player errors.
		Toast.makeText(mActivity, R.string.ask_voice_play_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinished(MediaPlayer mp) {
		// If a newer answer has taken sPlaying, it is left in place.
		if (sPlaying == this) {
			sPlaying = null;
		}
		mPlayListener.onFinish();
		// onFinish above runs in every case; only the icon reset depends on the holder still
		// showing this answer.
		if (mAudio.url.equals(mHolder.mVoiceAnswerIcon.getTag())) {
			mHolder.mVoiceAnswerIcon.setBackgroundResource(mAuthorType == Question.AskAuthor.ASK_AUTHOR_EXPERT ? R.drawable.expert_voice_answer_icon_3
					: R.drawable.normal_voice_answer_icon_3);
		}
	}
}
