package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.service.XmppPushService;

/**
 * The launcher: a plain sign-in form. When a user signed in before, that user is signed in again at once;
 * a refused sign-in shows the server's message on the form.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mAccount;
	private EditText mPassword;
	private Button mSubmit;
	private TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPassword = (EditText) findViewById(R.id.login_password);
		mSubmit = (Button) findViewById(R.id.login_submit);
		mMessage = (TextView) findViewById(R.id.login_message);
		mSubmit.setOnClickListener(this);

		String lastAccount = AppConfig.getInstance().getLastUserAccount();
		if (!TextUtils.isEmpty(lastAccount)) {
			mAccount.setText(lastAccount);
			setSigningIn();
			AppService.getInstance().autoLoginByLastUserAsync(true, new LoginCallback());
		}
	}

	@Override
	public void onClick(View v) {
		setSigningIn();
		AppService.getInstance().loginAsync(mAccount.getText().toString().trim(), mPassword.getText().toString(),
				true, new LoginCallback());
	}

	private void setSigningIn() {
		mSubmit.setEnabled(false);
		mMessage.setText(R.string.login_signing_in);
	}

	/**
	 * The one place the app goes on from after sign-in: starts the push service, the question plaza and the
	 * video guide, then leaves the launcher.
	 */
	protected void onSignedIn() {
		XmppPushService.start(this);
		startActivity(new Intent(this, AskPlazaActivity.class));
		VideoGuideActivity.startVideoGuide(this);
		finish();
	}

	private class LoginCallback implements IAsyncCallback<ApiResult> {
		@Override
		public void onComplete(ApiResult result) {
			mSubmit.setEnabled(true);
			if (result.resultCode == 0) {
				mMessage.setText(getString(R.string.login_signed_in, AppService.getInstance().getCurrentUser().userName));
				onSignedIn();
			} else {
				mMessage.setText(result.resultMsg);
			}
		}

		@Override
		public void onError(ErrorInfo error) {
			mSubmit.setEnabled(true);
			mMessage.setText(R.string.login_network_error);
		}
	}
}
