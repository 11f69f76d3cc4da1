/*
 * Inflates a row layout for one video and gives setters for its thumbnail, two texts and the
 * remove button's visibility, plus three listener setters. The click and long-click listeners go
 * on the thumbnail and the remove listener goes on the remove button. Each setter wraps the given
 * interface in a view listener that forwards the event with no arguments.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

/**
 * The video attached to a topic: thumbnail, size and length, and a remove button (hidden until shown).
 */
public class VideoListItemView extends LinearLayout {
	public interface OnVideoListItemViewClickListener {
		void onVideoListItemViewClick();
	}

	public interface OnVideoListItemViewLongClickListener {
		void onVideoListItemViewLongClick();
	}

	public interface OnRemoveVideoItemClickListener {
		void onRemoveVideoItemmClick();
	}

	private ImageView mImageVideo;
	private TextView mImageRemove;
	private TextView mLeftText;
	private TextView mFileLengthText;

	public VideoListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is attached to this view, so the four ids below are looked up in it; an id
		// the layout lacks leaves its field null.
		LayoutInflater.from(context).inflate(R.layout.view_video_list_item, this, true);
		mImageVideo = (ImageView) findViewById(R.id.video_image);
		mImageRemove = (TextView) findViewById(R.id.video_remove);
		mLeftText = (TextView) findViewById(R.id.video_left_text);
		mFileLengthText = (TextView) findViewById(R.id.video_length);
	}

	public void setOnVideoListItemClickListener(final OnVideoListItemViewClickListener listener) {
		mImageVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so a null passed to the setter
				// fails at the first tap rather than when it is set.
				listener.onVideoListItemViewClick();
			}
		});
	}

	public void setOnVideoListItemLongClickListener(final OnVideoListItemViewLongClickListener listener) {
		mImageVideo.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onVideoListItemViewLongClick();
				// Returning true consumes the long press, so no click is delivered when the finger
				// lifts.
				return true;
			}
		});
	}

	public void setOnRemoveVideoItemClickListener(final OnRemoveVideoItemClickListener listener) {
		mImageRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRemoveVideoItemmClick();
			}
		});
	}

	/**
	 * Hands out the remove button itself, for callers that need more than its visibility.
	 */
	public TextView getImageRemove() {
		return mImageRemove;
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setRemoveButtonVisibility(int visibility) {
		mImageRemove.setVisibility(visibility);
	}

	public void setVideo(Bitmap bitmap) {
		mImageVideo.setImageBitmap(bitmap);
	}

	public void setLeftText(String text) {
		mLeftText.setText(text);
	}

	public void setFileLengthText(String text) {
		mFileLengthText.setText(text);
	}
}
