package com.ixrorex.shouxiner.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Records the microphone into an AMR-NB file. The listener, which may be set after startRecord,
 * hears on the main thread: the start, the volume and the whole seconds recorded while recording,
 * and the length in seconds once the recording ends (stopRecord or the maximum length reached).
 */
public class AmrRecorder {

	public interface RecorderListener {
		void onStart();

		/** Natural logarithm of the peak power since the last report. */
		void onVolumeChanged(double volume);

		void onDurationChanged(int duration);

		void onComplete(int duration);

		void onError(String errorText);
	}

	private static final int POLL_INTERVAL = 200;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private RecorderListener mListener;
	private long mStartTime;
	private int mMaxDuration;
	private int mDuration;

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			if (mRecorder == null) {
				return;
			}
			int amplitude = mRecorder.getMaxAmplitude();
			if (mListener != null) {
				mListener.onVolumeChanged(amplitude > 0 ? 2 * Math.log(amplitude) : 0);
			}
			int duration = elapsedSeconds();
			if (duration != mDuration) {
				mDuration = duration;
				if (mListener != null) {
					mListener.onDurationChanged(duration);
				}
			}
			if (duration >= mMaxDuration) {
				stopRecord();
			} else {
				mHandler.postDelayed(this, POLL_INTERVAL);
			}
		}
	};

	public void setRecorderListener(RecorderListener listener) {
		mListener = listener;
	}

	/**
	 * Starts recording into path; it stops by itself after maxDuration seconds.
	 */
	public void startRecord(String path, int maxDuration) {
		mMaxDuration = maxDuration;
		mDuration = 0;
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (final Exception e) {
			recorder.release();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onError(String.valueOf(e.getMessage()));
					}
				}
			});
			return;
		}
		mRecorder = recorder;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onStart();
				}
			}
		});
		mHandler.postDelayed(mPoll, POLL_INTERVAL);
	}

	/**
	 * Ends the recording, if any, and reports its length.
	 */
	public void stopRecord() {
		if (mRecorder == null) {
			return;
		}
		mHandler.removeCallbacks(mPoll);
		final int duration = Math.min(elapsedSeconds(), mMaxDuration);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any data was written
		}
		mRecorder.release();
		mRecorder = null;
		if (mListener != null) {
			mListener.onComplete(duration);
		}
	}

	private int elapsedSeconds() {
		return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
	}
}
