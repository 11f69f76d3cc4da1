/*
 * Loads the user's new ask messages once and shows each one in a list_item_user row. A row holds
 * the replying user's icon and name with an action string chosen by subType, plus the title with
 * the agree count. Tapping a question-type message opens NewAskAnsComDetialActivity. Its vote
 * callback marks the same message object as supported and refreshes the adapter, so the row shows
 * the new count without a reload.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.AskNewMessage;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.List;

/**
 * The user's new ask messages (an answer to their question, a reply, a vote for their answer). A
 * question message opens its answer; a vote cast there updates the row.
 */
public class NewAskMessageListActivity extends ActivityBase {

	private ListView mList;
	private TextView mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_list);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.new_message_title);
		title.setLeftButtonAsFinish(this);
		mEmpty = (TextView) findViewById(R.id.list_empty);
		// The empty view first shows loading text. It is later reused for the server's message, a
		// network error or the real empty text.
		mEmpty.setText(R.string.common_text_loading);
		mList = (ListView) findViewById(R.id.list);
		mList.setEmptyView(mEmpty);
		AppService.getInstance().getAskNewMessageListAsync(new AsyncCallbackWrapper<ApiDataResult<List<AskNewMessage>>>() {
			@Override
			public void onComplete(ApiDataResult<List<AskNewMessage>> result) {
				if (result.resultCode != 0 || result.data == null) {
					mEmpty.setText(result.resultMsg);
				} else {
					mEmpty.setText(R.string.new_message_empty);
					setMessages(result.data);
				}
			}

			@Override
			public void onError(ErrorInfo error) {
				mEmpty.setText(R.string.activity_ask_comments_reply_network_error);
			}
		});
	}

	private void setMessages(List<AskNewMessage> messages) {
		final ArrayAdapter<AskNewMessage> adapter = new ArrayAdapter<AskNewMessage>(this, 0, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused; the icon and both texts are set below, so nothing from
				// an earlier row remains.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.list_item_user, parent, false);
				}
				AskNewMessage m = getItem(position);
				String name = m.replyUser == null ? "" : m.replyUser.userName;
				// Only the two subtypes named here get their own wording; any other subtype reads
				// as an answer.
				int action = m.subType == AskNewMessage.ASK_TYPE_QUESTION_SUPPORTED ? R.string.new_message_supported
						: m.subType == AskNewMessage.ASK_TYPE_QUESTION_BE_REPLY ? R.string.new_message_replied
						: R.string.new_message_answered;
				// The same default avatar is given as placeholder and error image, so a missing or
				// failed icon looks the same.
				ImageManager.displayImage(m.replyUser == null ? null : m.replyUser.icon,
						(ImageView) convertView.findViewById(R.id.item_icon), R.drawable.default_avatar, R.drawable.default_avatar);
				((TextView) convertView.findViewById(R.id.item_text)).setText(getString(action, name));
				((TextView) convertView.findViewById(R.id.item_sub)).setText(
						getString(R.string.new_message_agree_count, m.title, m.agreeCount));
				return convertView;
			}
		};
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final AskNewMessage m = adapter.getItem(position);
				// A tap on a message of any other type does nothing.
				if (m.type == AskNewMessage.ASK_TYPE_QUESTION) {
					// A vote message is about the user's own answer, which they can't vote for.
					NewAskAnsComDetialActivity.start(NewAskMessageListActivity.this, m,
							m.subType != AskNewMessage.ASK_TYPE_QUESTION_SUPPORTED,
							new NewAskAnsComDetialActivity.SupportScuessBacker() {
								@Override
								public void supportOn() {
									// The detail screen may hold this very object and have counted the vote.
									if (!m.hasSupport) {
										// Example: a row showing 3 agrees becomes 4. A second
										// supportOn finds hasSupport already set and leaves it at
										// 4.
										m.hasSupport = true;
										m.agreeCount++;
									}
									adapter.notifyDataSetChanged();
								}
							});
				}
			}
		});
	}
}
