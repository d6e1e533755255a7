/*
 * Takes a withdrawal amount in whole units, checks it against a limit from the launching intent
 * and submits it through AccountWithDrawCashTask. Each onResume reads the "max_amount" and
 * "alipay_account" extras, resets the field to "0元", selects the digit after 200 ms and forces the
 * keyboard open after 300 ms. A TextWatcher rewrites the text to drop a leading zero and to cap
 * the value at 99999, and enables confirm only for amounts from 1 to maxAmount. Confirm checks the
 * range again and calls withDrawCash, which on success opens the success screen with the account
 * string.
 */
package com.telderex.android.activity;

import android.content.Context;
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

import com.telderex.android.api.account.AccountWithDrawCashTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.NormalActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for entering a withdrawal amount in whole units. The field always holds digits followed
 * by a one-character "元" suffix, and every parse below drops that suffix.
 */
public class AccountWithDrawCashActivity extends NormalActivity {
    private TextView back;
    private TextView withdrawCashEditConfirm;
    private EditText withdrawCashEditPrice;
    /**
     * Account string from the "alipay_account" extra, forwarded unchanged to the success screen;
     * stays null when the extra is absent.
     */
    private String alipayAccount = null;
    /**
     * Upper bound read in onResume; it stays 0 when "max_amount" is absent, so no positive amount
     * passes and confirm never enables.
     */
    private int maxAmount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_withdraw_cash_edit_price);
        back = (TextView) findViewById(R.id.withdraw_cash_edit_back_button);
        withdrawCashEditPrice = (EditText) findViewById(R.id.withdraw_cash_edit_price);
        withdrawCashEditConfirm = (TextView) findViewById(R.id.withdraw_cash_edit_confirm);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	hideSoftInput();
                finish();
            }
        });
        // Checks the range again before sending: a zero amount gets the "must be greater than
        // zero" toast, and an amount above maxAmount gets the "cannot exceed the available amount"
        // toast.
        withdrawCashEditConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String withdrawCashAmount = withdrawCashEditPrice.getText().toString();
                // Drops the suffix: "150元" gives 150. Digits left without the suffix are read
                // as they are.
                int cashAmount = parseAmount(withdrawCashAmount);
                if (cashAmount > 0) {
                    if (cashAmount > maxAmount) {
                        Toast.makeText(AccountWithDrawCashActivity.this, "提现金额不能超过可提取金额", Toast.LENGTH_LONG).show();
                    } else {
                    	hideSoftInput();
                        withDrawCash(cashAmount);
                    }
                } else {
                    Toast.makeText(AccountWithDrawCashActivity.this, "提现金额必须大于零", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each setText inside this callback calls it again with the rewritten text; each rewrite
        // yields "0元", a digit string without a leading zero, or "99999元", which end the chain
        // once no branch matches.
        withdrawCashEditPrice.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length 1 means the digits or the suffix were deleted: deleting the 5 from "5元"
                // leaves "元", and deleting the suffix leaves "5". Either way the field resets to
                // "0元" with the cursor after the zero.
                if (s.length() == 1) {
                    SpannableString routePriceSpann = new SpannableString("0元");
                    // The first span enlarges the digit to 70dip and the second shrinks the
                    // suffix to 15dip.
                    routePriceSpann.setSpan(new AbsoluteSizeSpan(70, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    routePriceSpann.setSpan(new AbsoluteSizeSpan(15, true), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AccountWithDrawCashActivity.this.withdrawCashEditPrice.setText(routePriceSpann);
                    AccountWithDrawCashActivity.this.withdrawCashEditPrice.setSelection(1);
                } else if (s.length() > 2) {
                    String str = s.toString().replace("元", "");
                    if (str.startsWith("0")) {
                        SpannableString routePriceSpann = new SpannableString(str.substring(1) + "元");
                        routePriceSpann.setSpan(new AbsoluteSizeSpan(70, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        routePriceSpann.setSpan(new AbsoluteSizeSpan(15, true), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AccountWithDrawCashActivity.this.withdrawCashEditPrice.setText(routePriceSpann);
                        AccountWithDrawCashActivity.this.withdrawCashEditPrice.setSelection(1);
                    } else if (parseAmount(str) > 99999) {
                        SpannableString routePriceSpann = new SpannableString("99999元");
                        routePriceSpann.setSpan(new AbsoluteSizeSpan(70, true), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        routePriceSpann.setSpan(new AbsoluteSizeSpan(15, true), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        AccountWithDrawCashActivity.this.withdrawCashEditPrice.setText(routePriceSpann);
                        AccountWithDrawCashActivity.this.withdrawCashEditPrice.setSelection(routePriceSpann.length() - 1);
                    }
                }
                // Reads the field back after any rewrite, so the button follows the final text.
                // With maxAmount 200, "150元" enables confirm, while "0元" and "250元" disable it.
                String currentPrice = AccountWithDrawCashActivity.this.withdrawCashEditPrice.getText().toString();
                currentPrice = String.valueOf(parseAmount(currentPrice));
                if (Integer.parseInt(currentPrice) == 0) {
                    AccountWithDrawCashActivity.this.withdrawCashEditConfirm.setEnabled(false);
                } else if (Integer.parseInt(currentPrice) > maxAmount) {
                	AccountWithDrawCashActivity.this.withdrawCashEditConfirm.setEnabled(false);
                }else {
                    AccountWithDrawCashActivity.this.withdrawCashEditConfirm.setEnabled(true);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
    
	/**
	 * Drops focus, then asks the input method to hide, using the field's window token for both
	 * calls.
	 */
	private void hideSoftInput() {
		withdrawCashEditPrice.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
    	imm.hideSoftInputFromInputMethod(withdrawCashEditPrice.getWindowToken(), 0);   
        imm.hideSoftInputFromWindow(withdrawCashEditPrice.getWindowToken(),0);
	}

    /**
     * Removes every suffix character and returns 0 when nothing is left. More than nine digits
     * return Integer.MAX_VALUE, so Integer.parseInt only sees values up to 999999999, inside the
     * int range. Any leftover non-digit makes Integer.parseInt throw.
     */
    private static int parseAmount(String text) {
        String digits = text.replace("元", "");
        if (digits.length() == 0) {
            return 0;
        }
        if (digits.length() > 9) {
            return Integer.MAX_VALUE;
        }
        return Integer.parseInt(digits);
    }

    /**
     * onStart, onRestart, onPause, onStop and onDestroy only call through to NormalActivity; the
     * per-visit setup lives in onResume.
     */
    protected void onStart() {
        super.onStart();
    }

    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Runs on every return to the screen, so the limit is reread and the field reset to "0元" each
     * time extras are present.
     */
    protected void onResume() {
        super.onResume();
        withdrawCashEditPrice.requestFocus();
        Intent intent = getIntent();
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle bd = intent.getExtras();
            if (bd.containsKey("max_amount")) {
                // The extra must be a decimal string, or Integer.parseInt throws.
                maxAmount = Integer.parseInt(bd.getString("max_amount"));
            }
            if (bd.containsKey("alipay_account")) {
                alipayAccount = bd.getString("alipay_account");
            }
            SpannableString routePriceSpann = new SpannableString("0元");
            routePriceSpann.setSpan(new AbsoluteSizeSpan(70, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            routePriceSpann.setSpan(new AbsoluteSizeSpan(15, true), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setting "0元" fires the watcher, which leaves the text as it is and disables confirm
            // because the amount is 0.
            withdrawCashEditPrice.setText(routePriceSpann);
            // After 200 ms the digits but not the suffix are selected (range 0..1 for "0元"), so
            // the first key typed replaces the zero and gives, for example, "5元".
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CharSequence cs = withdrawCashEditPrice.getText();
                    if (cs instanceof Spannable) {
                        Spannable span = (Spannable) cs;
                        Selection.setSelection(span, 0, cs.length()-1);
                    }
                }
            }, 200);
        }
        // The keyboard is forced open 300 ms later on the Timer's own thread, whether or not the
        // intent carried extras.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
                imm.showSoftInput(withdrawCashEditPrice, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    /**
     * Sends the amount times 100 as the "money" parameter, so 150 becomes "15000"; the 99999 cap
     * keeps the product inside the int range.
     */
    private void withDrawCash(final int money) {
        HashMap<String, String> params = new HashMap();
        params.put("money", String.valueOf(money * 100));
        new AccountWithDrawCashTask(AccountWithDrawCashActivity.this, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
            // On success the account string is passed on and this screen finishes, so back does
            // not return to the filled-in form.
            public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                Intent withdrawCashSuccessIntent = new Intent(AccountWithDrawCashActivity.this, AccountWithdrawCashSuccessActivity.class);
                Bundle bd = new Bundle();
                bd.putString("alipay_account", alipayAccount);
                withdrawCashSuccessIntent.putExtras(bd);
                AccountWithDrawCashActivity.this.startActivity(withdrawCashSuccessIntent);
                AccountWithDrawCashActivity.this.finish();
            }

            // On failure the result's message is toasted and the screen stays open for another
            // try.
            public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                AccountWithDrawCashActivity.this.showToast(result.getMessage());
            }
        }).execute(new HashMap[]{params});
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
