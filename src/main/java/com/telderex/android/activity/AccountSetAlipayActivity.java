/*
 * Collects an alipay account and real name, optionally prefilled from the launching intent, and
 * submits them with AccountSetAlipayTask. Every click goes through the single onClick switch. Back
 * finishes, the agreement text opens the agreement page in HtmlActivity, the check image toggles
 * whether confirm is enabled, and confirm validates both fields before submitting. On success the
 * submitted values are forwarded to AccountSetAlipaySuccessActivity and this screen finishes; on
 * failure the server message is toasted and the form stays open.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.api.account.AccountSetAlipayTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.HashMap;

public class AccountSetAlipayActivity extends NormalActivity implements
		View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private TextView back;
	private ImageView alipayAcceptState;
	private TextView alipayAcceptDesc;
	private TextView alipayConfirm;
	private EditText alipayAccount;
	private EditText alipayName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_setalipay);
		back = (TextView) findViewById(R.id.setalipay_back_button);
		back.setOnClickListener(this);
		alipayAcceptState = (ImageView) findViewById(R.id.setalipay_accept_state);
		alipayAcceptState.setOnClickListener(this);
		alipayAcceptDesc = (TextView) findViewById(R.id.setalipay_accept_desc);
		alipayAcceptDesc.setOnClickListener(this);
		alipayConfirm = (TextView) findViewById(R.id.setalipay_confirm);
		alipayConfirm.setOnClickListener(this);
		alipayAccount = (EditText) findViewById(R.id.alipay_account);
		alipayName = (EditText) findViewById(R.id.alipay_name);

		// Filled in once on first creation, so returning from the agreement page keeps any typed
		// text.
		Bundle extras = getIntent().getExtras();
		if (savedInstanceState == null && extras != null) {
			alipayAccount.setText(extras.getString("alipay_account"));
			alipayName.setText(extras.getString("alipay_name"));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setalipay_back_button:
			finish();
			break;
		case R.id.setalipay_accept_desc:
			// The agreement title and a URL read from the alipay_pay_page config property are
			// passed as the title and url extras.
			Intent scIntent = new Intent(this, HtmlActivity.class);
			Bundle scBd = new Bundle();
			scBd.putString("title", "支付宝服务协议");
			scBd.putString("url",
					ConfigManager.getInstance(this).getProperty("alipay_pay_page"));
			scIntent.putExtras(scBd);
			startActivity(scIntent);
			break;
		case R.id.setalipay_accept_state:
			// The image's tag stores the checked state as "yes" or "no"; each tap flips the image,
			// the tag and the confirm button's enabled state together.
			if ("yes".equals(v.getTag().toString())) {
				((ImageView) v).setImageResource(R.drawable.chk_blank);
				((ImageView) v).setTag("no");
				alipayConfirm.setEnabled(false);
			} else {
				((ImageView) v).setImageResource(R.drawable.chk_selected);
				((ImageView) v).setTag("yes");
				alipayConfirm.setEnabled(true);
			}
			break;
		case R.id.setalipay_confirm:
			String account = alipayAccount.getText().toString();
			String name = alipayName.getText().toString();

			// Each field must be non-empty, and the first empty one is reported with a long toast
			// before anything is sent. TextUtils.isEmpty does not trim, so whitespace-only text
			// passes.
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(this, "请填写您的支付宝账号", Toast.LENGTH_LONG).show();
				return;
			}

			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请填写您的真实姓名", Toast.LENGTH_LONG).show();
				return;
			}

			commitAlipayAccount(account, name);

			break;
		}
	}

	/**
	 * The name is sent under alipay_user_name. These final parameters shadow the EditText fields
	 * of the same names, so the callback forwards the submitted strings, not the live field
	 * contents.
	 */
	private void commitAlipayAccount(final String alipayAccount,
			final String alipayName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("alipay_account", alipayAccount);
		params.put("alipay_user_name", alipayName);

		new AccountSetAlipayTask(AccountSetAlipayActivity.this,
				new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

					@Override
					public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
						Intent successIntent = new Intent(
								AccountSetAlipayActivity.this,
								AccountSetAlipaySuccessActivity.class);
						Bundle bd = new Bundle();
						bd.putString("alipay_account", alipayAccount);
						bd.putString("alipay_name", alipayName);
						successIntent.putExtras(bd);
						startActivity(successIntent);
						// Finishing here means going back from the success screen skips this form.
						AccountSetAlipayActivity.this.finish();
					}

					@Override
					public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
						showToast(result.getMessage());
					}
				}).execute(params);
	}

}
