package com.ixrorex.shouxiner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one audio file at a time. The listener hears the position each second, an error, and the
 * end, which also comes when playback is stopped or replaced by another file.
 */
public class MediaPlayerUtil implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public interface IPlayerListener {
		/** Position in seconds. */
		void change(long location);

		void error();

		void onFinished(MediaPlayer mp);
	}

	/**
	 * Stops playback on any broadcast it is registered for (screens send one when they stop).
	 */
	public static class PlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getInstance().stop();
		}
	}

	private static MediaPlayerUtil sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private IPlayerListener mListener;
	private long mDuration;

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && mListener != null) {
				mListener.change(Math.min(mPlayer.getCurrentPosition() / 1000, mDuration));
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public static synchronized MediaPlayerUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayerUtil();
		}
		return sInstance;
	}

	/**
	 * Stops what is playing and plays path; duration (seconds) bounds the positions reported.
	 */
	public void play(String path, final IPlayerListener listener, long duration) {
		stop();
		mListener = listener;
		mDuration = duration;
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			mHandler.postDelayed(mProgress, 1000);
		} catch (Exception e) {
			release();
			// Posted so the caller has finished starting before it hears of the failure.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.error();
					listener.onFinished(null);
				}
			});
		}
	}

	public void stop() {
		MediaPlayer player = mPlayer;
		IPlayerListener listener = mListener;
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
		}
		release();
		if (listener != null) {
			listener.onFinished(player);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		IPlayerListener listener = mListener;
		stop();
		if (listener != null) {
			listener.error();
		}
		return true;
	}

	private void release() {
		mHandler.removeCallbacks(mProgress);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mListener = null;
	}
}
