/*
 * Shows a one-time full-screen intro video from the app's assets, then either a teacher guide
 * panel or closes. startVideoGuide decides whether to launch from two markers: feature-guide flag
 * 128 in AppConfig and the showVideo preference. onCreate records both, so once they are stored,
 * later calls no longer launch it. The MediaPlayer is created in initView, given the asset in
 * playVideo, attached to the SurfaceView once its surface exists, and released in onStop. Video
 * completion or the next button leads to toNextPage, and the two teacher-panel buttons either open
 * help or just finish.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * 视频引导页
 */
public class VideoGuideActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
	/**
	 * Opened with AssetManager.openFd, which works only for assets stored uncompressed in the APK;
	 * otherwise it throws and playVideo swallows the error.
	 */
	private static final String VIDEO_NAME = "guide_android.mp4";
	private SurfaceView mVideoView = null;
	private MediaPlayer mMediaPlayer = null;

	private RelativeLayout video_body;
	private RelativeLayout teacher_guide_body;

	private ImageView guid_bg;
	private ImageView next_now;
	private ImageView next_later;
	private ImageView button;

	/**
	 * Private preferences file holding the showVideo key; an absent key reads as true, so a fresh
	 * install shows the video.
	 */
	private static final String SP_NAME = "guide_config";
	private static final String KEY = "showVideo";

	/**
	 * Launches when flag 128 is not yet set or the preference is still true, so it is skipped only
	 * when both say the video was shown. No FLAG_ACTIVITY_NEW_TASK is added, so the context should
	 * be an Activity.
	 */
	public static void startVideoGuide(Context context) {
		if (!AppConfig.getInstance().isContainFeatureGuideFlag(128) || showVideo(context)) {
			Intent intent = new Intent(context, VideoGuideActivity.class);
			context.startActivity(intent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the guide as seen before anything plays, so leaving mid-video still counts; saving
		// happens only when setFeatureGuideFlag returns true.
		if(AppConfig.getInstance().setFeatureGuideFlag(128))
			AppConfig.getInstance().save();
		setHasShowVideo();
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_guide);
		// initView creates mMediaPlayer, so it must run before playVideo uses it.
		initView();
		playVideo();
	}

	private void initView() {
		video_body = (RelativeLayout) findViewById(R.id.video_body);
		teacher_guide_body = (RelativeLayout) findViewById(R.id.teacher_guide_body);
		button = (ImageView) findViewById(R.id.next_bt);
		guid_bg = (ImageView) findViewById(R.id.guid_bg);
		next_now = (ImageView) findViewById(R.id.next_now);
		next_later = (ImageView) findViewById(R.id.next_later);

		ImageManager.displayImage("drawable://" + R.drawable.teacher_vguide_bg, guid_bg, R.drawable.teacher_vguide_bg, R.drawable.teacher_vguide_bg);
		mVideoView = (SurfaceView) findViewById(R.id.screen_video);
		// The surface is created asynchronously after layout, so the display is attached in
		// surfaceCreated rather than here.
		mVideoView.getHolder().addCallback(this);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toNextPage();
			}

		});
		next_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				start2Help();
			}

		});
		next_later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				start2Main();
			}

		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Going to the background during the video ends the guide, while the teacher panel stays
		// open until one of its buttons is pressed.
		if(teacher_guide_body.getVisibility() != View.VISIBLE){
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Until the player has this holder it has nowhere to draw frames, so only audio would be
		// played.
		mMediaPlayer.setDisplay(mVideoView.getHolder());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			try {
				// stop throws IllegalStateException in some player states, such as unprepared;
				// that is ignored so surface teardown cannot crash the screen.
				mMediaPlayer.stop();
			} catch (Exception exception) {
			}
		}
	}

	/** 播放视频 */
	private void playVideo() {
		// Any failure here, such as a missing or compressed asset, is swallowed and leaves the
		// player unprepared; the screen then moves on only through the next button.
		try {
			AssetFileDescriptor mVideo = getVideo();
			// The offset and length select this asset inside the shared APK file descriptor; the
			// descriptor alone would read from the start of the APK. The player keeps its own copy.
			try {
				mMediaPlayer.setDataSource(mVideo.getFileDescriptor(),
						mVideo.getStartOffset(), mVideo.getLength());
			} finally {
				mVideo.close();
			}
			mMediaPlayer.prepare();
		} catch (Exception exception) {

		}
	}

	/** 获得视频文件 */
	private AssetFileDescriptor getVideo() throws IOException {
		return getAssets().openFd(VIDEO_NAME);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer
	 * )
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// The isPlaying check keeps start from being issued twice.
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaPlayer.OnCompletionListener#onCompletion(android.
	 * media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Reaching the end of the video has the same effect as pressing the next button.
		toNextPage();
	}

	/**
	 * 切换到下一个页面
	 */
	private void toNextPage() {
		// Because isTeacher returns true, this swaps the video body for the teacher guide panel
		// instead of closing.
		if (isTeacher()) {
			teacher_guide_body.setVisibility(View.VISIBLE);
			video_body.setVisibility(View.GONE);
		} else {
			start2Main();
		}
	}

	/**
	 * 进入主界面
	 */
	private void start2Main() {
		// Only finishes, returning to whichever screen started the guide.
		finish();
	}
	
	/**
	 * 进入帮助界面
	 */
	private void start2Help() {
		// The title is passed to the page opened by showScheme; this guide finishes right after.
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("title", Resource.getResourceString(R.string.setting_help));
		SchemeParserManager.showScheme(this, "https://www.app.example/res/mobilemall/helpl.html", config);
		finish();
	}

	/** 设置为已经显示过视频 */
	private void setHasShowVideo() {
		SharedPreferences mSharedPreferences = getSharedPreferences(SP_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		// false means already shown; commit writes synchronously, so the value is on disk before
		// the video starts.
		edit.putBoolean(KEY, false);
		edit.commit();
	}

	/**
	 * 判断是否显示视频欢迎页
	 */
	private static boolean showVideo(Context context) {

		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				SP_NAME, MODE_PRIVATE);
		return mSharedPreferences.getBoolean(KEY, true);
	}

	/** 是否是教师 */
	private boolean isTeacher() {
		return true;
	}

	/**
	 * Back is ignored: the guide closes only through its buttons, video completion or onStop.
	 */
	@Override
	public void onBackPressed() {
	}

}
