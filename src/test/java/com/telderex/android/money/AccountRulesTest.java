package com.telderex.android.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;

import cn.calrilia.android.R;

import com.telderex.android.activity.AccountSetAlipayActivity;
import com.telderex.android.activity.AccountWithdrawCashSuccessActivity;
import com.telderex.android.activity.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: nothing to withdraw, no account to withdraw to, amounts above the balance, bad accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends MoneyBase {

	/** A new user has nothing: zeros, no trades, withdrawing off; with a balance but no Alipay account, withdrawing offers to bind one. */
	@Test
	public void withdrawNeedsBalanceAndAccount() throws Exception {
		Who w = user("新人");
		Activity index = signIn(w), acc = account(index);
		assertEquals("0", text(acc, R.id.available_amount));
		assertFalse(acc.findViewById(R.id.withdraw_cash).isEnabled());
		assertEquals(View.VISIBLE, acc.findViewById(R.id.empty_view).getVisibility());
		balance(w, 500);
		acc = account(index);
		assertEquals("5", text(acc, R.id.available_amount));
		d.click(acc, R.id.withdraw_cash);
		assertNull(shadowOf(acc).getNextStartedActivity());
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(AccountSetAlipayActivity.class, opened(acc).getClass());
	}

	/** An amount above the balance is refused on the screen, and by the backend when the balance fell since the screen opened. */
	@Test
	public void amountAboveBalanceRefused() throws Exception {
		Who w = user("超额");
		balance(w, 20000);
		call(w, "/pay/alipay-account/", "alipay_account=13800000002&alipay_user_name=王五");
		Activity index = signIn(w), acc = account(index);
		d.click(acc, R.id.withdraw_cash);
		Activity cash = opened(acc);
		type(cash, R.id.withdraw_cash_edit_price, "250元");
		assertFalse(cash.findViewById(R.id.withdraw_cash_edit_confirm).isEnabled());
		d.click(cash, R.id.withdraw_cash_edit_confirm);
		assertEquals("提现金额不能超过可提取金额", toast());
		type(cash, R.id.withdraw_cash_edit_price, "150元");
		call(w, "/pay/money/", "money=10000");
		d.click(cash, R.id.withdraw_cash_edit_confirm);
		d.awaitAnswers();
		assertEquals("您输入的价格有误", toast());
		assertNull(shadowOf(cash).getNextStartedActivity());
		assertEquals("100", text(account(index), R.id.available_amount));
	}

	/** The form wants a name; the backend takes only a phone number or an e-mail address as the account, and the form stays. */
	@Test
	public void badAlipayAccountRefused() throws Exception {
		Who w = user("账号");
		Activity acc = account(signIn(w));
		d.click(acc, R.id.set_alipay);
		Activity form = opened(acc);
		d.click(form, R.id.setalipay_accept_state);
		type(form, R.id.alipay_account, "zhang");
		d.click(form, R.id.setalipay_confirm);
		assertEquals("请填写您的真实姓名", toast());
		type(form, R.id.alipay_name, "张三");
		d.click(form, R.id.setalipay_confirm);
		d.awaitAnswers();
		assertEquals("支付宝账号无效", toast());
		assertFalse(form.isFinishing());
		assertTrue(call(w, "/pay/account/?offset=0&num=10", null).contains("\"account\":\"\""));
	}

	/** An emptied amount is none; an amount whose 元 was deleted is taken whole. */
	@Test
	public void amountWithoutSuffixTakenWhole() throws Exception {
		Who w = user("整额");
		balance(w, 20000);
		call(w, "/pay/alipay-account/", "alipay_account=13800000003&alipay_user_name=赵六");
		Activity index = signIn(w), acc = account(index);
		d.click(acc, R.id.withdraw_cash);
		Activity cash = opened(acc);
		type(cash, R.id.withdraw_cash_edit_price, "");
		assertFalse(cash.findViewById(R.id.withdraw_cash_edit_confirm).isEnabled());
		type(cash, R.id.withdraw_cash_edit_price, "150");
		d.click(cash, R.id.withdraw_cash_edit_confirm);
		assertEquals(AccountWithdrawCashSuccessActivity.class, opened(cash).getClass());
		assertEquals("50", text(account(index), R.id.available_amount));
	}

	/** What the user typed on the form stays when he comes back from the agreement, and is what is bound. */
	@Test
	public void typedAccountOutlivesTheAgreement() throws Exception {
		Who w = user("改号");
		call(w, "/pay/alipay-account/", "alipay_account=13800000004&alipay_user_name=钱七");
		Activity acc = account(signIn(w));
		d.click(acc, R.id.set_alipay);
		Activity form = opened(acc);
		assertEquals("13800000004", text(form, R.id.alipay_account));
		type(form, R.id.alipay_account, "qian@example.com");
		d.click(form, R.id.setalipay_accept_desc);
		assertEquals(HtmlActivity.class, opened(form).getClass());
		new Instrumentation().callActivityOnResume(form);
		assertEquals("qian@example.com", text(form, R.id.alipay_account));
		d.click(form, R.id.setalipay_accept_state);
		d.click(form, R.id.setalipay_confirm);
		d.awaitAnswers();
		assertTrue(call(w, "/pay/account/?offset=0&num=10", null).contains("\"account\":\"qian@example.com\""));
	}
}
