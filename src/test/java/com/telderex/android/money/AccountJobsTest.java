/*
 * Drives the account screens. Each test creates a user and sets its balance and backend records by
 * direct calls, then signs in and opens the account screen. From there it walks the Alipay binding
 * and withdrawal forms. Balances are set in fen, and the screen shows whole 元.
 */
package com.telderex.android.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import cn.calrilia.android.R;

import com.telderex.android.activity.AccountSetAlipayActivity;
import com.telderex.android.activity.AccountSetAlipaySuccessActivity;
import com.telderex.android.activity.AccountWithDrawCashActivity;
import com.telderex.android.activity.AccountWithdrawCashSuccessActivity;
import com.telderex.android.view.PinnedHeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs: the account, binding an Alipay account, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends MoneyBase {

	/** Balance, income, spending and the trades, ten a page, the next page on scrolling to the end. */
	@Test
	public void accountShowsBalanceAndPagesTrades() throws Exception {
		Who w = user("账户");
		// 20099 fen is about 200 元.
		balance(w, 20099);
		call(w, "/pay/alipay-account/", "alipay_account=13800000000&alipay_user_name=张三");
		// Twelve withdrawals of 100 to 1200 fen, which total 7800 fen, or 78 元.
		for (int i = 1; i <= 12; i++)
			call(w, "/pay/money/", "money=" + i * 100);
		Activity acc = account(signIn(w));
		assertEquals("122", text(acc, R.id.available_amount)); // 20099 - 7800 fen, whole 元
		assertEquals("0", text(acc, R.id.account_in));
		// The 78 元 taken out by the twelve withdrawals.
		assertEquals("78", text(acc, R.id.account_out));
		assertEquals("0", text(acc, R.id.account_spend));
		assertTrue(acc.findViewById(R.id.withdraw_cash).isEnabled());
		PinnedHeaderListView list = acc.findViewById(R.id.account_detail_list);
		assertEquals(10, list.getAdapter().getCount() - 2 - 1); // less the top and footer views and the section header
		// Position 2 is the newest trade, the last withdrawal of 1200 fen, shown as -12.
		View first = row(acc, R.id.account_detail_list, 2);
		assertEquals("提现", text(first, R.id.detail_name));
		assertEquals("-12", text(first, R.id.detail_price));
		// After scrolling to the end, the idle scroll state is fired by hand so that the list asks
		// for the next page.
		list.setSelection(list.getCount() - 1);
		d.pumpUntil(() -> !list.isLayoutRequested());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		d.awaitAnswers();
		assertEquals(12, list.getAdapter().getCount() - 2 - 1);
		// Once all twelve trades are loaded, the load-more view is hidden.
		assertEquals(View.GONE, acc.findViewById(R.id.load_more_view).getVisibility());
	}

	/** The account and the holder's name are bound after the agreement is ticked, and shown again on the form. */
	@Test
	public void bindAlipayAccount() throws Exception {
		Who w = user("绑定");
		Activity index = signIn(w), acc = account(index);
		d.click(acc, R.id.set_alipay);
		Activity form = opened(acc);
		assertEquals(AccountSetAlipayActivity.class, form.getClass());
		type(form, R.id.alipay_account, "zhang@example.com");
		type(form, R.id.alipay_name, "张三");
		// Confirm stays disabled until the agreement is ticked, even with both fields filled.
		assertFalse(form.findViewById(R.id.setalipay_confirm).isEnabled());
		d.click(form, R.id.setalipay_accept_state);
		assertTrue(form.findViewById(R.id.setalipay_confirm).isEnabled());
		d.click(form, R.id.setalipay_confirm);
		Activity done = opened(form);
		assertEquals(AccountSetAlipaySuccessActivity.class, done.getClass());
		assertEquals("zhang@example.com", text(done, R.id.alipay_account));
		assertEquals("张三", text(done, R.id.alipay_name));
		d.click(done, R.id.alipay_success_go_my_account);
		assertTrue(done.isFinishing());
		// The account screen is opened again from index, because the success screen finishes on
		// its button.
		acc = account(index);
		d.click(acc, R.id.set_alipay);
		Activity again = opened(acc);
		// The bound values are loaded back into the form when it reopens.
		assertEquals("zhang@example.com", text(again, R.id.alipay_account));
		assertEquals("张三", text(again, R.id.alipay_name));
	}

	/** With an account bound, a whole amount up to the balance is taken out and shown pending in the trades. */
	@Test
	public void withdrawCash() throws Exception {
		Who w = user("提现");
		// 30050 fen shows as "300" whole 元.
		balance(w, 30050);
		call(w, "/pay/alipay-account/", "alipay_account=13800000001&alipay_user_name=李四");
		Activity index = signIn(w), acc = account(index);
		assertEquals("300", text(acc, R.id.available_amount));
		d.click(acc, R.id.withdraw_cash);
		Activity cash = opened(acc);
		assertEquals(AccountWithDrawCashActivity.class, cash.getClass());
		// The amount is typed with its 元 suffix, as the form presents it.
		type(cash, R.id.withdraw_cash_edit_price, "120元");
		assertTrue(cash.findViewById(R.id.withdraw_cash_edit_confirm).isEnabled());
		d.click(cash, R.id.withdraw_cash_edit_confirm);
		Activity done = opened(cash);
		assertEquals(AccountWithdrawCashSuccessActivity.class, done.getClass());
		assertTrue(text(done, R.id.withdraw_cash_desc).contains("13800000001"));
		d.click(done, R.id.withdraw_cash_success_go_my_account);
		acc = account(index);
		// 30050 - 12000 = 18050 fen, shown as 180.
		assertEquals("180", text(acc, R.id.available_amount));
		assertEquals("120", text(acc, R.id.account_out));
		View trade = row(acc, R.id.account_detail_list, 2);
		assertEquals("-120", text(trade, R.id.detail_price));
		// A new withdrawal is listed as pending in the trades.
		assertTrue(text(trade, R.id.detail_sub_name).contains("处理中"));
	}
}
