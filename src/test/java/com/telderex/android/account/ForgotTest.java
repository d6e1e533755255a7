/*
 * Drives the forgot-password flow from the login screen against the backend: one test resets a
 * registered user's password with the code the backend sent and checks that only the new password
 * then signs in; the other checks the refusals for an unregistered phone and for a wrong code.
 */
package com.telderex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.telderex.android.StandIn;
import com.telderex.android.activity.ForgotActivity;
import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.ResetPasswordSuccessActivity;

import org.junit.Test;

public class ForgotTest extends AppCase {

	/**
	 * Opens ForgotActivity from the login screen's link; the login screen stays open underneath,
	 * and the first test types into it again after the reset screens finish.
	 */
	private Activity forgotScreen(Activity login) {
		driver.click(login, R.id.login_forgot_psw_button);
		return driver.next(login);
	}

	/** Reset code, new password (ForgotRequestTask), the success screen, then login works with the new password only. */
	@Test
	public void resetPasswordThenLoginWithTheNewOne() throws Exception {
		String phone = phone();
		StandIn.register(phone, "secret1", "老孙");
		Activity login = loginScreen();
		Activity forgot = forgotScreen(login);
		assertEquals(ForgotActivity.class, forgot.getClass());
		type(forgot, R.id.forgot_phone_edittext, phone);
		driver.click(forgot, R.id.forgot_validate_button);
		// Waits for the request task to end so that the toast checked next is its answer and not
		// an earlier one.
		driver.awaitAnswers();
		assertEquals("发送验证码成功", toast());
		// Reads the code the backend recorded for this phone, as the user would read it from the
		// SMS.
		type(forgot, R.id.forgot_validate_edittext, StandIn.code(phone));
		type(forgot, R.id.forgot_new_psw_edittext, "newpass1");
		driver.click(forgot, R.id.forgot_submit_button);
		Activity done = driver.next(forgot);
		assertEquals(ResetPasswordSuccessActivity.class, done.getClass());
		assertEquals("重置密码成功", toast());
		driver.click(done, R.id.reset_psw_success_submit_button);
		// The success button finishes both reset screens, which leaves the login screen that
		// opened them on top.
		assertTrue(done.isFinishing() && forgot.isFinishing());

		type(login, R.id.login_phone_edittext, phone);
		type(login, R.id.login_psw_edittext, "secret1");
		driver.click(login, R.id.login_login_button);
		driver.awaitAnswers();
		// The old password is refused: no screen starts, and the toast is the app's feedback text
		// for code 2009.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(ActionFeedbackUtils.getFeedback(2009), toast());
		type(login, R.id.login_psw_edittext, "newpass1");
		driver.click(login, R.id.login_login_button);
		assertEquals(IndexActivity.class, driver.next(login).getClass());
	}

	/** A phone nobody registered gets no code, and a wrong code resets nothing: the app's texts show. */
	@Test
	public void unknownPhoneAndWrongCodeAreRefused() throws Exception {
		String phone = phone(), unknown = phone();
		StandIn.register(phone, "secret1", "老李");
		Activity forgot = forgotScreen(loginScreen());
		type(forgot, R.id.forgot_phone_edittext, unknown);
		driver.click(forgot, R.id.forgot_validate_button);
		driver.awaitAnswers();
		assertEquals(ActionFeedbackUtils.getFeedback(2007), toast());
		type(forgot, R.id.forgot_phone_edittext, phone);
		driver.click(forgot, R.id.forgot_validate_button);
		driver.awaitAnswers();
		String code = StandIn.code(phone);
		// Any six digits other than the real code: 000000, or 000001 when the backend happened to
		// send 000000.
		type(forgot, R.id.forgot_validate_edittext, code.equals("000000") ? "000001" : "000000");
		type(forgot, R.id.forgot_new_psw_edittext, "newpass1");
		driver.click(forgot, R.id.forgot_submit_button);
		driver.awaitAnswers();
		assertNull(shadowOf(forgot).getNextStartedActivity());
		assertEquals("验证码错误", toast());
	}
}
