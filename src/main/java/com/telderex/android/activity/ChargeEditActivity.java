/*
 * Edits the billing price for ChargeActivity, which starts it with request code 1. The field holds
 * digits followed by a "元" suffix, the watcher keeps it in that shape and caps it at 999, and
 * confirm accepts only values above zero. Confirm returns the digits under modified_price with
 * result code 1, which ChargeActivity passes back to its handleIntent; back closes without setting
 * a result. onResume loads the extras, selects the digits and raises the soft keyboard.
 */
package com.telderex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.android.R;

import com.telderex.android.normal.NormalActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ChargeEditActivity extends NormalActivity {
	private TextView back;
	private TextView chargeEditConfirm;
	private EditText chargeEditPrice;
	/**
	 * Read from the intent and returned unchanged, so ChargeActivity keeps the same route.
	 */
	private String routeId = null;
	private String routePrice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_edit_price);
		back = (TextView) findViewById(R.id.charge_edit_back_button);
		chargeEditPrice = (EditText) findViewById(R.id.charge_edit_price);
		chargeEditConfirm = (TextView) findViewById(R.id.charge_edit_confirm);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});
		chargeEditConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Strips the suffix to leave only digits, e.g. "25元" becomes "25".
				routePrice = chargeEditPrice.getText().toString();
				routePrice = routePrice.replace("元", "");
				if (Integer.parseInt(routePrice) > 0) {
					hideSoftInput();
					Intent intent = new Intent(ChargeEditActivity.this,
							ChargeActivity.class);
					Bundle bd = new Bundle();
					bd.putString("route_id", routeId);
					bd.putString("modified_price", routePrice);
					intent.putExtras(bd);
					// Result code 1 is the value ChargeActivity.onActivityResult treats as a price
					// change; the intent serves only to carry the extras.
					ChargeEditActivity.this.setResult(1, intent);
					ChargeEditActivity.this.finish();
				} else {
					// Shown when the digits parse to zero or less; the screen stays open.
					Toast.makeText(ChargeEditActivity.this, "收费金额必须大于零",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		chargeEditPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A single remaining character, such as the suffix left after all digits are
				// deleted, is replaced by "0元", with the cursor placed before the suffix.
				if (s.length() == 1) {
					SpannableString ssb = new SpannableString("0元");
					ssb.setSpan(new AbsoluteSizeSpan(70, true), 0, 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.setSpan(new AbsoluteSizeSpan(15, true), 1, 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					chargeEditPrice.setText(ssb);
					chargeEditPrice.setSelection(1);
				} else if (s.length() > 2) {
					String str = s.toString().replace("元", "");
					// Drops one leading zero, so typing 5 after "0元" gives "05元", which becomes
					// "5元".
					if (str.startsWith("0")) {
						SpannableString ssb = new SpannableString(str
								.substring(1) + "元");
						ssb.setSpan(new AbsoluteSizeSpan(70, true), 0, 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.setSpan(new AbsoluteSizeSpan(15, true), 1, 2,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						chargeEditPrice.setText(ssb);
						chargeEditPrice.setSelection(1);
					} else {
						// More than three digits, or a value above 999, is clamped to "999元", with
						// the cursor placed before the suffix.
						if (str.length() > 3 || Integer.valueOf(str) > 999) {
							SpannableString ssb = new SpannableString("999元");
							ssb.setSpan(new AbsoluteSizeSpan(70, true), 0, 3,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(new AbsoluteSizeSpan(15, true), 3, 4,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							chargeEditPrice.setText(ssb);

							chargeEditPrice.setSelection(ssb.length() - 1);
						}
					}
				}
				// Re-reads the field after any rewrite above. Confirm is disabled for empty digits
				// or zero, so "0元" cannot be confirmed.
				String currentPrice = chargeEditPrice.getText().toString().replace("元", "");
				if (currentPrice.length() == 0 || Integer.parseInt(currentPrice) == 0) {
					chargeEditConfirm.setEnabled(false);
				} else {
					chargeEditConfirm.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * Clears focus and asks InputMethodManager to hide the keyboard using the field's window
	 * token; it runs before closing through either back or confirm.
	 */
	private void hideSoftInput() {
		chargeEditPrice.clearFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(chargeEditPrice.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(chargeEditPrice.getWindowToken(), 0);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chargeEditPrice.requestFocus();
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bd = intent.getExtras();
			if (bd.containsKey("route_id")) {
				routeId = bd.getString("route_id");
			}
			// Runs on every resume, so the field is reset to the price passed in the intent each
			// time the screen returns.
			if (bd.containsKey("route_price")) {
				routePrice = bd.getString("route_price");
				
				SpannableString ssb = new SpannableString(routePrice+"元");
				ssb.setSpan(new AbsoluteSizeSpan(70, true), 0, routePrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new AbsoluteSizeSpan(15, true), routePrice.length(), routePrice.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				chargeEditPrice.setText(ssb);
				// select the digits only, leaving the currency suffix out
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						CharSequence cs = chargeEditPrice.getText();
						if (cs instanceof Spannable) {
							Spannable span = (Spannable) cs;
							Selection.setSelection(span, 0, cs.length() - 1);
						}
					}
				}, 200);
			}
		}
		// Runs 300 ms later on the Timer's own thread, not the main thread, and forces the
		// keyboard up for the focused price field.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(chargeEditPrice,
						InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
