/*
 * Shows the images of a topic being written, as ImageItem objects whose PhotoPath is displayed as
 * a file URI, followed by an optional add cell. getmDataList hands out the adapter's own list,
 * which SendTopicBaseActivity.getSelectImageList changes in place before calling
 * notifyDataSetChanged. When camera is set, the add cell starts a photo for request 50 and keeps
 * the Uri in the public uri field.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.PhotoUtil;

import java.util.List;

/**
 * The images of a topic being written, and after them an "add" cell. With camera the add cell takes a photo
 * into uri for request 50.
 */
public class SendTopicImageGridAdapter extends BaseAdapter {
	/** where the camera writes the photo being taken */
	public Uri uri;
	private Activity mActivity;
	/**
	 * Never replaced after construction, so every change goes through the list that getmDataList
	 * returns.
	 */
	private List<ImageItem> mDataList;
	private boolean mShowAdd;
	private boolean mCamera;

	public SendTopicImageGridAdapter(Activity activity, List<ImageItem> dataList, boolean showAdd, boolean camera) {
		mActivity = activity;
		mDataList = dataList;
		mShowAdd = showAdd;
		mCamera = camera;
	}

	public List<ImageItem> getmDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		// The list must be non-null here; for example, 2 images with the add cell give 3 cells.
		return mDataList.size() + (mShowAdd ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Only the add cell's position, which equals the list size, gives null.
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh view per call, so add cell state is never reused in an image cell.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.item_image_grid, parent, false);
		ImageItem item = (ImageItem) getItem(position);
		if (item != null) {
			ImageManager.displayImage("file://" + item.PhotoPath, (ImageView) view.findViewById(R.id.grid_image),
					R.drawable.image_default, R.drawable.image_default);
			return view;
		}
		TextView add = (TextView) view.findViewById(R.id.grid_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCamera) {
					// Keeps the Uri in the field for the activity's request 50 result handling to
					// read; nothing is stored when camera is false.
					uri = PhotoUtil.takePhoto(mActivity, 50);
				}
			}
		});
		return view;
	}
}
