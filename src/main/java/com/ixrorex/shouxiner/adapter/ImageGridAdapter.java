/*
 * Shows the image file paths of a topic being written in a grid, optionally followed by an add
 * cell. getItem returns null for the add cell, and getView uses that null to draw it. When camera
 * is set, a tap on the add cell starts a photo for request 50 and keeps the returned Uri in
 * MediaStoreConstants.URI_CameraPhoto.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.util.PhotoUtil;

import java.util.ArrayList;

/**
 * The picked images (file paths) of a topic being written, and after them an "add" cell. With camera the
 * add cell takes a photo into MediaStoreConstants.URI_CameraPhoto for request 50.
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * May be null, which getCount treats as empty; setmDataList swaps it without calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> mDataList;
	private boolean mShowAdd;
	private boolean mCamera;

	public ImageGridAdapter(Activity activity, ArrayList<String> dataList, boolean showAdd, boolean camera) {
		mActivity = activity;
		mDataList = dataList;
		mShowAdd = showAdd;
		mCamera = camera;
	}

	public void setmDataList(ArrayList<String> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// For example, 3 paths with the add cell give 4 cells, and 3 without it.
		return (mDataList == null ? 0 : mDataList.size()) + (mShowAdd ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Each position before the add cell returns its path, and the add cell gives null: with 3
		// paths and the add cell, position 3 is null.
		return position < getCount() - (mShowAdd ? 1 : 0) ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new view on every call instead of reusing convertView, so the add cell's
		// visibility and listener never carry over to an image cell.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.item_image_grid, parent, false);
		String path = (String) getItem(position);
		if (path != null) {
			ImageManager.displayImage("file://" + path, (ImageView) view.findViewById(R.id.grid_image),
					R.drawable.image_default, R.drawable.image_default);
			return view;
		}
		TextView add = (TextView) view.findViewById(R.id.grid_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera) {
					// Stores the Uri in the static so the code handling request 50 can find where
					// the photo was written; with camera false the tap does nothing.
					MediaStoreConstants.URI_CameraPhoto = PhotoUtil.takePhoto(mActivity, 50);
				}
			}
		});
		return view;
	}
}
