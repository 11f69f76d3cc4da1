/*
 * Loads one question by the id in EXTRA_DATA_QUESTIONID (0 when it is missing) and writes it as
 * plain text into a single TextView that first reads as loading. A refusal replaces that text with
 * the server's message, and a failed call replaces it with a network message.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Question;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * A question (EXTRA_DATA_QUESTIONID) as the server gives it: title, content, asker and answer count.
 */
public class AskQuestionDetailsActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_titled);
		TitleView title = (TitleView) findViewById(R.id.mTitleBar);
		title.setTitle(R.string.question_details_title);
		title.setLeftButtonAsFinish(this);
		final TextView text = (TextView) findViewById(R.id.plain_text);
		text.setText(R.string.common_text_loading);
		AppService.getInstance().getQuestionDetailsAsync(getIntent().getLongExtra("EXTRA_DATA_QUESTIONID", 0),
				new AsyncCallbackWrapper<ApiDataResult<Question>>() {
					@Override
					public void onComplete(ApiDataResult<Question> result) {
						Question q = result.data;
						// A nonzero resultCode or a missing question shows the server's resultMsg
						// instead of the question.
						if (result.resultCode != 0 || q == null) {
							text.setText(result.resultMsg);
						} else {
							// The title, the content and an info line are separated by blank
							// lines; with no sender the name slot in question_details_info is
							// empty.
							text.setText(q.title + "\n\n" + q.content + "\n\n" + getString(R.string.question_details_info,
									q.sender == null ? "" : q.sender.userName, q.answerCount));
						}
					}

					@Override
					public void onError(ErrorInfo error) {
						// Overriding onError replaces the wrapper's logging with a message the
						// user can see.
						text.setText(R.string.activity_ask_comments_reply_network_error);
					}
				});
	}
}
