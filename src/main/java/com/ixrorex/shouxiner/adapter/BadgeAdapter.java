/*
 * Shows badges as rows of name and icon, and holds the current badge choice in static fields. The
 * choice therefore lives apart from any adapter instance, and other screens can read it. choose
 * copies a badge's id, icon, name and type into those fields; cleanChoose resets them to 0 and
 * null.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Badge;

import java.util.List;

/**
 * The badges to pick from. The chosen badge is kept in the statics, where the send screens read it.
 */
public class BadgeAdapter extends BaseAdapter {
	/**
	 * 0 means no badge is chosen, as cleanChoose sets it. These statics are shared by the whole
	 * process and stay set until the next choose or cleanChoose.
	 */
	public static long mChooseId;
	public static String mChooseImageUrl;
	public static String mChooseHonorName;
	public static int mChooseHonorType;

	private Context mContext;
	private List<Badge> mList;

	public BadgeAdapter(Context context, List<Badge> list) {
		mContext = context;
		mList = list;
	}

	public static void choose(Badge badge) {
		mChooseId = badge.id;
		mChooseImageUrl = badge.icon;
		mChooseHonorName = badge.name;
		mChooseHonorType = badge.type;
	}

	public static void cleanChoose() {
		mChooseId = 0;
		mChooseImageUrl = null;
		mChooseHonorName = null;
		mChooseHonorType = 0;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the badge id, so an item click listener receives the badge's id directly.
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given; the name and icon are set again below, so no
		// earlier badge shows through.
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_badge, parent, false);
		Badge badge = mList.get(position);
		((TextView) view.findViewById(R.id.badge_name)).setText(badge.name);
		// Passes the icon value through AttachHelper.getMmlogoUrl before loading it; image_default
		// is given for both drawable arguments.
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(badge.icon), (ImageView) view.findViewById(R.id.badge_icon),
				R.drawable.image_default, R.drawable.image_default);
		return view;
	}
}
